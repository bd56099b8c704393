/*
 * Drives Coma through a live frame by sending synthetic mouse and drop events straight to
 * components, and answers its file choosers from a helper thread. It then checks edit mode, the
 * menu, created components, the selection handles, and the XML configuration that is saved and
 * loaded. Each test starts from a frame holding a button and a label, which Coma names object_0
 * and object_1, so objects a test creates are numbered from object_2. Ctrl-click on the content
 * pane toggles edit mode, and most tests enter it first because the menu and drops act only there.
 */
package coma;

import static org.junit.Assert.*;

import de.desy.acop.displayers.AcopChart;
import de.desy.acop.displayers.AcopLabel;
import de.desy.acop.transport.AccessMode;
import de.desy.acop.transport.ConnectionParameters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/* The jobs of Coma, driven as a user drives the example's frame. */
public class ComaTest
{
	/**
	 * These are rebuilt before each test; pane is the frame's content pane, where clicks are
	 * dispatched and components are counted.
	 */
	private JFrame frame;
	private Container pane;
	private JButton button;
	private AcopLabel label;
	private Coma coma;

	/**
	 * Bounds each test to 30 seconds, because the answering thread in menu polls until a dialog
	 * shows and the click waits for that dialog to be answered.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	/**
	 * The components added before Coma is created are the ones named object_0 and object_1, in the
	 * order they were added, as the first test checks.
	 */
	@Before
	public void setUp()
	{
		frame = new JFrame("Coma");
		frame.setSize(600, 400);
		frame.setLayout(new FlowLayout());
		frame.add(button = new JButton("Button"));
		frame.add(label = new AcopLabel());
		coma = new Coma(frame);
		frame.setVisible(true);
		pane = frame.getContentPane();
	}

	/**
	 * The default MenuSelectionManager is shared, so a popup left selected by altClick would
	 * otherwise carry into the next test.
	 */
	@After
	public void tearDown()
	{
		MenuSelectionManager.defaultManager().clearSelectedPath();
		frame.dispose();
	}

	/**
	 * dispatchEvent runs the component's listeners on this thread, skipping the event queue; x and
	 * y are in c's own coordinates, with click count 1 and no popup trigger.
	 */
	private static void mouse(Component c, int id, int modifiers, int x, int y)
	{
		c.dispatchEvent(new MouseEvent(c, id, 0, modifiers, x, y, 1, false));
	}

	private void ctrlClick()
	{
		// Each call toggles edit mode.
		mouse(pane, MouseEvent.MOUSE_CLICKED, InputEvent.CTRL_DOWN_MASK, 300, 300);
	}

	private JPopupMenu altClick()
	{
		mouse(pane, MouseEvent.MOUSE_CLICKED, InputEvent.ALT_DOWN_MASK, 300, 200);
		MenuSelectionManager msm = MenuSelectionManager.defaultManager();
		// The first element of the selected path is the popup just shown; an empty path means no
		// menu opened, and the method then returns null.
		return msm.getSelectedPath().length == 0 ? null : (JPopupMenu)msm.getSelectedPath()[0];
	}

	private void menu(String item)
	{
		// Matches the item by its exact text, and fails the test if no item has it.
		for (Component c : altClick().getComponents())
		{
			if (c instanceof JMenuItem && ((JMenuItem)c).getText().equals(item))
			{
				// The popup is closed first so it does not stay selected while the item's action,
				// possibly a modal chooser, runs inside doClick on this thread.
				MenuSelectionManager.defaultManager().clearSelectedPath();
				((JMenuItem)c).doClick();
				return;
			}
		}
		fail("no menu item " + item);
	}

	private void menu(String item, File f)
	{
		menu(item, f, true);
	}

	// clicks the menu item and answers the file chooser that it opens with the file, approved or cancelled
	private void menu(String item, File f, boolean approve)
	{
		// The thread starts before the click because the click does not return until the chooser
		// is answered; it polls every 50 ms for a showing JDialog.
		new Thread(() -> {
			while (true)
			{
				for (Window w : Window.getWindows())
				{
					if (w.isShowing() && w instanceof JDialog)
					{
						// The chooser is taken as the dialog's first content component, which is
						// where JFileChooser's own dialog places it.
						JFileChooser fc = (JFileChooser)((JDialog)w).getContentPane().getComponent(0);
						// The chooser is answered on the event thread; approving or cancelling
						// closes the dialog and lets the blocked click return.
						SwingUtilities.invokeLater(() -> { fc.setSelectedFile(f);
							if (approve) fc.approveSelection(); else fc.cancelSelection(); });
						return;
					}
				}
				// An interrupt ends the wait without answering.
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		}).start();
		menu(item);
	}

	/**
	 * The selection handles are an ObjectResizer added to the pane beside the components; null
	 * means nothing is selected.
	 */
	private ObjectResizer resizer()
	{
		for (Component c : pane.getComponents())
			if (c instanceof ObjectResizer)
				return (ObjectResizer)c;
		return null;
	}

	/**
	 * Every file made here is removed when the JVM exits.
	 */
	private static File temp() throws Exception
	{
		File f = File.createTempFile("coma", ".xml");
		f.deleteOnExit();
		return f;
	}

	private File config(String objects) throws Exception
	{
		File f = temp();
		// Writes a 500 by 300 configuration around the given object elements, using the header and
		// \n\r line ends that saved files are checked to start with.
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\r<config>\n\r<width> 500</width>\n\r<height> 300</height>\n\r<components>\n\r"
				+ objects + "</components>\n\r</config>\n\r").getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private File save() throws Exception
	{
		File f = temp();
		// Save As... opens a chooser every time, unlike Save after its first file, so this helper
		// can answer one in any test.
		menu("Save As...", f);
		return f;
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void attachTakesTheFramesComponentsAsPersistentObjects() throws Exception
	{
		assertSame(button, coma.findEmbeddedObject("object_0").getComponent());
		assertSame(label, coma.findEmbeddedObject("object_1").getComponent());
		// Save is only in the edit-mode menu, so edit mode is entered first.
		ctrlClick();
		assertTrue(read(save()).contains("<object class = \"javax.swing.JButton\" name = \"object_0\" persistent = \"true\">"));
	}

	@Test
	public void ctrlClickEntersAndLeavesEditMode()
	{
		// Records the button's own listeners: in edit mode none of them remain, and on leaving
		// edit mode all of them are back.
		List<MouseListener> own = Arrays.asList(button.getMouseListeners());
		ctrlClick();
		// With no layout manager, nothing recomputes the bounds that moving and resizing set.
		assertNull(pane.getLayout());
		assertEquals(Cursor.HAND_CURSOR, pane.getCursor().getType());
		for (MouseListener l : button.getMouseListeners())
			assertFalse(own.contains(l));
		ctrlClick();
		assertEquals(Cursor.DEFAULT_CURSOR, pane.getCursor().getType());
		assertTrue(Arrays.asList(button.getMouseListeners()).containsAll(own));
	}

	@Test
	public void altClickInEditModeOpensTheMenu()
	{
		// Outside edit mode, alt-click opens no menu.
		assertNull(altClick());
		ctrlClick();
		List<String> items = new ArrayList<>();
		// Only JMenuItems are listed, so other children of the popup do not count.
		for (Component c : altClick().getComponents())
			if (c instanceof JMenuItem)
				items.add(((JMenuItem)c).getText());
		assertEquals(Arrays.asList("Load...", "Save", "Save As...", "New Acop", "New Gauger", "New Dial Knob", "New Number Label",
				"New Wheel Switch", "New Slider", "New Table", "New Label"), items);
	}

	@Test
	public void newItemsAddTheirDisplayersAtTheTopLeft()
	{
		ctrlClick();
		String[][] items = { { "New Acop", "AcopChart" }, { "New Gauger", "AcopGauger" }, { "New Dial Knob", "AcopDialKnob" },
				{ "New Number Label", "AcopNumberLabel" }, { "New Wheel Switch", "AcopWheelswitch" }, { "New Slider", "AcopSlider" },
				{ "New Table", "AcopTable" }, { "New Label", "AcopLabel" } };
		for (int i = 0; i < items.length; i++)
		{
			menu(items[i][0]);
			// Names count up from object_2; for example, New Dial Knob at i = 2 becomes object_4.
			Component c = coma.findEmbeddedObject("object_" + (i + 2)).getComponent();
			assertEquals(items[i][1], c.getClass().getSimpleName());
			// Each new displayer sits at 10,10, sized to its preferred size.
			assertEquals(new Rectangle(new Point(10, 10), c.getPreferredSize()), c.getBounds());
			// Added while edit mode is on, it gets the hand cursor too.
			assertEquals(Cursor.HAND_CURSOR, c.getCursor().getType());
		}
	}

	@Test
	public void clickSelectsAndDragMovesWithTheHandles()
	{
		ctrlClick();
		Rectangle r = label.getBounds();
		// A click inside the label selects it; the handles frame it with a 5 pixel margin on every
		// side, so a label 120 wide gets handles 130 wide.
		mouse(label, MouseEvent.MOUSE_CLICKED, 0, 5, 5);
		assertEquals(new Rectangle(r.x - 5, r.y - 5, r.width + 10, r.height + 10), resizer().getBounds());
		mouse(label, MouseEvent.MOUSE_PRESSED, 0, 5, 5);
		// The move is measured from the press: 25 − 5 = 20 across and 35 − 5 = 30 down, so the
		// label and its handles both shift by 20,30.
		mouse(label, MouseEvent.MOUSE_DRAGGED, 0, 25, 35);
		mouse(label, MouseEvent.MOUSE_RELEASED, 0, 25, 35);
		assertEquals(new Point(r.x + 20, r.y + 30), label.getLocation());
		assertEquals(new Point(r.x + 15, r.y + 25), resizer().getLocation());
	}

	@Test
	public void draggingAHandleResizesOnRelease()
	{
		ctrlClick();
		Rectangle r = label.getBounds();
		mouse(label, MouseEvent.MOUSE_CLICKED, 0, 5, 5);
		ObjectResizer resizer = resizer();
		// Takes the handle at the bottom-right corner, 2 pixels in from each edge.
		Component se = resizer.getComponentAt(resizer.getWidth() - 2, resizer.getHeight() - 2);
		mouse(se, MouseEvent.MOUSE_PRESSED, 0, 2, 2);
		// The handles grow by 12 by 22, from r.width + 10 to r.width + 22 across, which is the
		// drag point in the handle's own coordinates, not the 10 by 20 moved since the press.
		mouse(se, MouseEvent.MOUSE_DRAGGED, 0, 12, 22);
		// While dragging, only the handles change; the label keeps its size until release.
		assertEquals(r.getSize(), label.getSize());
		assertEquals(new Rectangle(r.x - 5, r.y - 5, r.width + 22, r.height + 32), resizer.getBounds());
		mouse(se, MouseEvent.MOUSE_RELEASED, 0, 12, 22);
		// On release, the label takes the same growth and keeps its top-left corner.
		assertEquals(new Rectangle(r.x, r.y, r.width + 12, r.height + 22), label.getBounds());
	}

	private void drop(String text, int x, int y)
	{
		// Calls the frame's drop target directly with a copy drop at x,y; getTransferable is
		// overridden so the text reaches Coma without a real drag behind the event.
		frame.getDropTarget().drop(new DropTargetDropEvent(frame.getDropTarget().getDropTargetContext(), new Point(x, y),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
		{
			@Override
			public Transferable getTransferable()
			{
				return new StringSelection(text);
			}
		});
	}

	@Test
	public void droppedClassNameCreatesTheComponentInEditModeOnly()
	{
		int count = pane.getComponentCount();
		drop("de.desy.acop.displayers.AcopSlider", 40, 50);
		// Outside edit mode, a drop adds nothing.
		assertEquals(count, pane.getComponentCount());
		ctrlClick();
		// An unknown class name adds nothing either.
		drop("no.such.Displayer", 40, 50);
		assertEquals(count, pane.getComponentCount());
		// The name is trimmed before use, and the new component is placed with its top-left at the
		// drop point and selected at once, so the handles sit 5 pixels out on each side.
		drop(" de.desy.acop.displayers.AcopSlider\n", 40, 50);
		Component c = coma.findEmbeddedObject("object_2").getComponent();
		assertEquals(new Rectangle(40, 50, 150, 150), c.getBounds());
		assertEquals(new Rectangle(35, 45, 160, 160), resizer().getBounds());
		// createObject gives null for a class it cannot load, rather than throwing.
		assertNull(coma.createObject("no.such.Displayer"));
		// the handles of the selection are not counted into the next name
		menu("New Gauger");
		// With the slider holding object_2, the gauger gets object_3.
		assertEquals("AcopGauger", coma.findEmbeddedObject("object_3").getComponent().getClass().getSimpleName());
	}

	@Test
	public void classesOffTheClassPathComeFromTheClassFolderOrJar() throws Exception
	{
		// This class is on no class path of the test, so only Coma's own lookup can find it.
		File src = Files.createTempDirectory("coma").resolve("Knob.java").toFile();
		Files.write(src.toPath(), "package extra; public class Knob extends javax.swing.JPanel {}".getBytes(StandardCharsets.UTF_8));
		File classDir = new File("C:\\tine\\java\\acopbeans-0.0.4.jar");
		// Removes a jar file left at this path by an earlier run; a non-empty folder survives
		// delete and is simply reused.
		classDir.delete();
		// The system compiler, present only when a JDK runs the test, writes extra/Knob.class
		// under that path, making it a class folder.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classDir.getPath(), src.getPath());
		Component c = coma.createObject("extra.Knob").getComponent();
		assertEquals("extra.Knob", c.getClass().getName());
		// The loaded component is also added to the pane.
		assertSame(pane, c.getParent());
		// the same path as the jar that its name gives
		byte[] knob = Files.readAllBytes(new File(classDir, "extra/Knob.class").toPath());
		// Deletes deepest paths first so that folders are empty when they are reached; the same
		// path is then written as a jar holding the class.
		Files.walk(classDir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(classDir)))
		{
			jar.putNextEntry(new JarEntry("extra/Knob.class"));
			jar.write(knob);
		}
		assertEquals("extra.Knob", coma.createObject("extra.Knob").getComponent().getClass().getName());
		// A class found in neither place gives null.
		assertNull(coma.createObject("extra.Dial"));
	}

	@Test
	public void saveWritesTheConfigurationAndAsksForAFileOnlyOnce() throws Exception
	{
		// Connection parameters are saved as a connection element of name, mode, rate and size
		// joined by commas.
		label.setConnectionParameters(new ConnectionParameters("TEST/DEV/PROP", AccessMode.WRITE, 500, 4));
		button.setText("Go");
		ctrlClick();
		File f = temp();
		menu("Save", f);
		String xml = read(f);
		// The saved size is the frame's size at save time; each level is indented 5 more spaces,
		// so width sits at 5 and object fields at 15.
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\r<config>\n\r     <width> 600</width>\n\r     <height> 400</height>"));
		Rectangle b = label.getBounds();
		assertTrue(xml.contains("<object class = \"de.desy.acop.displayers.AcopLabel\" name = \"object_1\" persistent = \"true\">\n\r"
				+ "               <x> " + b.x + "</x>\n\r               <y> " + b.y + "</y>\n\r"
				+ "               <width>" + b.width + "</width>\n\r               <height>" + b.height + "</height>\n\r"
				+ "               <connection>TEST/DEV/PROP,WRITE,500,4</connection>\n\r"));
		// Other changed properties become elements named after the property, typed by the value's
		// class.
		assertTrue(xml.contains("<text type = \"class java.lang.String\">Go</text>"));
		// The connectionParameters property is left out, since the connection element carries it.
		assertFalse(xml.contains("connectionParameters"));
		// Once the first Save has chosen f, later Saves write to f with no chooser; no answering
		// thread is started here, so a chooser would block until the timeout.
		menu("New Gauger");
		menu("Save");
		assertTrue(read(f).contains("de.desy.acop.displayers.AcopGauger"));
		// a cancelled Save As writes nothing
		File other = temp();
		menu("Save As...", other, false);
		// The cancelled file stays as empty as it was created.
		assertEquals(0, other.length());
	}

	@Test
	public void loadPlacesKnownObjectsCreatesNewOnesAndEndsEditMode() throws Exception
	{
		File f = config("<object class = \"de.desy.acop.displayers.AcopLabel\" name = \"object_1\" persistent = \"true\">\n\r"
				+ "<x> 7</x><y> 8</y><width>90</width><height>40</height><connection>A/B/C</connection></object>\n\r"
				+ "<object class = \"de.desy.acop.displayers.AcopGauger\" name = \"object_5\" persistent = \"false\">\n\r"
				+ "<x> 100</x><y> 110</y><width>70</width><height>60</height><connection></connection></object>\n\r");
		ctrlClick();
		menu("Load...", f);
		// The frame takes the file's 500 by 300.
		assertEquals(500, frame.getWidth());
		assertEquals(300, frame.getHeight());
		// object_1 names the existing label, so the label is moved and reconnected instead of a
		// new one being made.
		assertEquals(new Rectangle(7, 8, 90, 40), label.getBounds());
		assertEquals("A/B/C", label.getConnectionParameters().getRemoteName());
		// object_5 matches nothing, so a new gauger is created under that name with the saved
		// bounds.
		Component g = coma.findEmbeddedObject("object_5").getComponent();
		assertEquals("AcopGauger", g.getClass().getSimpleName());
		assertEquals(new Rectangle(100, 110, 70, 60), g.getBounds());
		// Loading ends edit mode: the default cursor returns and alt-click opens no menu.
		assertEquals(Cursor.DEFAULT_CURSOR, pane.getCursor().getType());
		assertNull(altClick());
		// a cancelled Load reads nothing
		ctrlClick();
		// Resized so that a load which did run would show up as the file's 500 width.
		frame.setSize(600, 400);
		menu("Load...", f, false);
		assertEquals(600, frame.getWidth());
	}

	@Test
	public void loadTakesNameBeforeClassAndSkipsUnknownClasses() throws Exception
	{
		// Here name comes before class in the element, and both are still read.
		File f = config("<object name = \"object_4\" persistent = \"false\" class = \"de.desy.acop.displayers.AcopTable\">\n\r"
				+ "<x> 1</x><y> 2</y><width>30</width><height>40</height></object>\n\r"
				+ "<object class = \"no.such.Displayer\" name = \"object_6\" persistent = \"false\">\n\r"
				+ "<x> 3</x><y> 4</y><width>50</width><height>60</height></object>\n\r");
		int count = pane.getComponentCount();
		ctrlClick();
		menu("Load...", f);
		assertEquals(new Rectangle(1, 2, 30, 40), coma.findEmbeddedObject("object_4").getBounds());
		// An object of unknown class is skipped and takes no name.
		assertNull(coma.findEmbeddedObject("object_6"));
		// Only the table is added.
		assertEquals(count + 1, pane.getComponentCount());
		assertEquals(500, frame.getWidth());
		assertEquals(300, frame.getHeight());
	}

	@Test
	public void changedPropertiesAreSavedAndSetBackOnLoad() throws Exception
	{
		label.setBackground(Color.RED);
		ctrlClick();
		File f = save();
		// A Color is saved as its toString text.
		assertTrue(read(f).contains("<background type = \"class java.awt.Color\">java.awt.Color[r=255,g=0,b=0]</background>"));
		label.setBackground(Color.BLUE);
		// Saving leaves edit mode on, so Load... is still in the menu; the load then ends edit
		// mode, which is why ctrl-click is needed before the next save.
		menu("Load...", f);
		assertEquals(Color.RED, label.getBackground());
		// markup in a value, and a value set back to null, which is not saved
		button.setText("<a & \"b\">");
		label.setToolTipText("tip");
		// A property set back to null is not written, so the word tip appears nowhere in the file.
		label.setToolTipText(null);
		ctrlClick();
		f = save();
		assertFalse(read(f).contains("tip"));
		button.setText("Go");
		menu("Load...", f);
		assertEquals("<a & \"b\">", button.getText());
	}

	@Test
	public void connectionsAreSavedAndSetBackForSingleAndMultipleDisplayers() throws Exception
	{
		ctrlClick();
		menu("New Acop");
		// The chart takes an array of parameters; its single entry is saved in the same comma form
		// as the label's.
		AcopChart chart = (AcopChart)coma.findEmbeddedObject("object_2").getComponent();
		chart.setConnectionParameters(new ConnectionParameters[] { new ConnectionParameters("CHART/DEV/PROP", AccessMode.READ, 200, 16) });
		label.setConnectionParameters(new ConnectionParameters("LABEL/DEV/PROP", AccessMode.WRITE, 500, 4));
		File f = save();
		assertTrue(read(f).contains("<connection>CHART/DEV/PROP,READ,200,16</connection>"));
		// Overwritten so that the load is seen to set both back.
		label.setConnectionParameters(new ConnectionParameters("OTHER", AccessMode.READ, 1, 1));
		chart.setConnectionParameters(new ConnectionParameters[] { new ConnectionParameters("OTHER", AccessMode.READ, 1, 1) });
		menu("Load...", f);
		ConnectionParameters cp = label.getConnectionParameters();
		assertEquals("LABEL/DEV/PROP", cp.getRemoteName());
		assertEquals(AccessMode.WRITE, cp.getAccessMode());
		assertEquals(500, cp.getAccessRate());
		assertEquals(4, cp.getPropertySize());
		assertEquals("CHART/DEV/PROP", chart.getConnectionParameters()[0].getRemoteName());
		assertEquals(16, chart.getConnectionParameters()[0].getPropertySize());
	}

	@Test
	public void connectionFieldsDefaultAndAnEmptyConnectionSetsNothing() throws Exception
	{
		ConnectionParameters kept = new ConnectionParameters("KEPT", AccessMode.WRITE, 5, 5);
		label.setConnectionParameters(kept);
		// An empty connection element leaves the label's parameters as they were, the very same
		// object; a connection of only a name fills the rest with READ, 1000 and −1.
		File f = config("<object class = \"de.desy.acop.displayers.AcopLabel\" name = \"object_1\" persistent = \"true\"><connection></connection></object>\n\r"
				+ "<object class = \"de.desy.acop.displayers.AcopChart\" name = \"object_2\" persistent = \"false\"><connection>ONLY/NAME</connection></object>\n\r");
		ctrlClick();
		menu("Load...", f);
		assertSame(kept, label.getConnectionParameters());
		ConnectionParameters cp = ((AcopChart)coma.findEmbeddedObject("object_2").getComponent()).getConnectionParameters()[0];
		assertEquals("ONLY/NAME", cp.getRemoteName());
		assertEquals(AccessMode.READ, cp.getAccessMode());
		assertEquals(1000, cp.getAccessRate());
		assertEquals(-1, cp.getPropertySize());
	}
}
