package coma;

import de.desy.acop.displayers.AcopChart;
import de.desy.acop.displayers.AcopDialKnob;
import de.desy.acop.displayers.AcopGauger;
import de.desy.acop.displayers.AcopLabel;
import de.desy.acop.displayers.AcopNumberLabel;
import de.desy.acop.displayers.AcopSlider;
import de.desy.acop.displayers.AcopTable;
import de.desy.acop.displayers.AcopWheelswitch;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.LayoutManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class Coma {
    
    
    private LinkedList EmbeddedComponentList = new LinkedList();
    private JFrame parent;
    private Container pane;
    private boolean editingMode;
    private LayoutManager previousLayoutManager;
    private File ConfigFile;
    private DropTarget dropTarget;
    
    private ActionListener menuItem_load_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            loadConfig();
        }
    };
    
    private ActionListener menuItem_save_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            saveConfig();
        }
    };
    
    private ActionListener menuItem_saveAs_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            saveConfigAs();
        }
    };
    
    private ActionListener menuItem_newAcop_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            addNewAcopComponent(new AcopChart());
        }
    };
    private ActionListener menuItem_newGauger_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            addNewAcopComponent(new AcopGauger());
        }
    };
    private ActionListener menuItem_newDialKnob_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            addNewAcopComponent(new AcopDialKnob());
        }
    };
    
    private ActionListener menuItem_newNumberLabel_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            addNewAcopComponent(new AcopNumberLabel());
        }
    };
    private ActionListener menuItem_newLabel_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            addNewAcopComponent(new AcopLabel());
        }
    };
    private ActionListener menuItem_newSlider_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            addNewAcopComponent(new AcopSlider());
        }
    };
    private ActionListener menuItem_newTable_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            addNewAcopComponent(new AcopTable());
        }
    };
    
    private ActionListener menuItem_newWheelSwitch_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            addNewAcopComponent(new AcopWheelswitch());
        }
    };
    
    private void showMenu(int x, int y){
        JPopupMenu pm = new JPopupMenu();
        
        JMenuItem menuItem_load = new JMenuItem("Load...");
        
        JMenuItem menuItem_save = new JMenuItem("Save");
        JMenuItem menuItem_saveAs = new JMenuItem("Save As...");
        JMenuItem menuItem_newAcop = new JMenuItem("New Acop");
        JMenuItem menuItem_newAcopNumberLabel = new JMenuItem("New Number Label");
        JMenuItem menuItem_newAcopWheelSwitch = new JMenuItem("New Wheel Switch");
        JMenuItem menuItem_newAcopSlider = new JMenuItem("New Slider");
        JMenuItem menuItem_newAcopTable = new JMenuItem("New Table");
        JMenuItem menuItem_newAcopLabel = new JMenuItem("New Label");
        JMenuItem menuItem_newDialKnob = new JMenuItem("New Dial Knob");
        JMenuItem menuItem_newGauger = new JMenuItem("New Gauger");
        
        menuItem_load.addActionListener(menuItem_load_listener);
        
        menuItem_save.addActionListener(menuItem_save_listener);
        menuItem_saveAs.addActionListener(menuItem_saveAs_listener);
        menuItem_newAcop.addActionListener(menuItem_newAcop_listener);
        menuItem_newDialKnob.addActionListener(menuItem_newDialKnob_listener);
        menuItem_newGauger.addActionListener(menuItem_newGauger_listener);
        menuItem_newAcopNumberLabel.addActionListener(menuItem_newNumberLabel_listener);
        menuItem_newAcopWheelSwitch.addActionListener(menuItem_newWheelSwitch_listener);
        menuItem_newAcopSlider.addActionListener(menuItem_newSlider_listener);
        menuItem_newAcopTable.addActionListener(menuItem_newTable_listener);
        menuItem_newAcopLabel.addActionListener(menuItem_newLabel_listener);
        
        pm.add(menuItem_load);
        pm.add(menuItem_save);
        pm.add(menuItem_saveAs);
        pm.addSeparator();
        pm.add(menuItem_newAcop);
        pm.add(menuItem_newGauger);
        pm.add(menuItem_newDialKnob);
        pm.add(menuItem_newAcopNumberLabel);
        pm.add(menuItem_newAcopWheelSwitch);
        pm.add(menuItem_newAcopSlider);
        pm.add(menuItem_newAcopTable);
        pm.add(menuItem_newAcopLabel);
        
        pm.show(this.pane, x, y);
    }
    
    private MouseListener containerMouseListener = new MouseListener(){
        
        public void mouseClicked(MouseEvent e){
            // Ctrl toggles first, so a Ctrl+Alt click in view mode both enters edit mode and opens
            // the menu.
            if(e.isControlDown()){
                switchMode();           
            }
            
            
            if(editingMode && e.isAltDown()){
                showMenu(e.getX(), e.getY());
            }
        }
        
        public void mousePressed(MouseEvent e){}
        
        public void mouseReleased(MouseEvent e){}
        
        public void mouseEntered(MouseEvent e){}
        
        public void mouseExited(MouseEvent e){}
    };
    
    public Coma(JFrame parent) {
        dropTarget = new DropTarget(parent, new EmbeddedObjectDropListener());
        this.parent = parent;
        this.pane = parent.getContentPane();
        this.editingMode = false;
        // Saved before edit mode replaces the layout with null.
        this.previousLayoutManager = pane.getLayout();
        this.ConfigFile = null;
        loadEmbeddedComponentsList();
        pane.addMouseListener(containerMouseListener);
    }
    
    public void switchMode(){
        ListIterator it = EmbeddedComponentList.listIterator();
        if(!editingMode){
            System.out.println("---entering edit mode---");
            // A null layout keeps components at the bounds set for them while editing.
            pane.setLayout(null);
            while(it.hasNext()){
                ((EmbeddedObject)it.next()).setEditMode();
            }
            pane.setCursor(new Cursor(Cursor.HAND_CURSOR));
            editingMode = true;
            
        }else if(editingMode){
            exitEditingMode();
        }
        
    }
    
    /**
     * Components already on the pane at construction are wrapped and marked persistent, indexed by
     * their pane position.
     */
    void loadEmbeddedComponentsList(){
        EmbeddedObject eo;
        for ( int i = 0; i < pane.getComponentCount(); i++){
            this.EmbeddedComponentList.add(eo = new EmbeddedObject(this, pane.getComponent(i), i));
            eo.setPersistent(true);
        }
    }
    
    /**
     * Returns the first object whose name matches exactly, with case counted, or null if none
     * matches.
     */
    EmbeddedObject findEmbeddedObject(String name){
        ListIterator it = EmbeddedComponentList.listIterator();
        while(it.hasNext()){
            EmbeddedObject eo = (EmbeddedObject)it.next();
            if (eo.getName().equals(name)){
                return eo;
            }
        }
        return null;
    }
    
    /**
     * Unlike exitEditingMode, this leaves editingMode and the cursor unchanged. It is called just
     * before setEditMode on a single new object.
     */
    public void deactivateEditingMode(){
        ListIterator it = EmbeddedComponentList.listIterator();
        while(it.hasNext()){
            ((EmbeddedObject)it.next()).deactivateEditMode();
        }
    }
    
    public void exitEditingMode(){
        System.out.println("---exiting edit mode---");
        ListIterator it = EmbeddedComponentList.listIterator();
        while(it.hasNext()){
            ((EmbeddedObject)it.next()).exitEditMode();
        }
        pane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        editingMode = false;
    }
    
    private void saveConfig(){
        // With no file chosen yet, Save behaves like Save As.
        if(ConfigFile==null){
            saveConfigAs();
        }else{
            try{
                writeConfigFile();
            }catch(IOException ex){
                ex.printStackTrace();
            }
        }
    }
    
    private void addNewAcopComponent(Component c){
        parent.add(c);
        c.setBounds(10, 10, 150, 150);
        // Only this second call decides the final size, taken from the preferred size after the
        // component is added.
        c.setBounds(10, 10, c.getPreferredSize().width, c.getPreferredSize().height);
        parent.validate();
        // Z-order 0 puts the new component in front of the others.
        pane.setComponentZOrder(c, 0);
        EmbeddedObject eo;
        // The index passed is the list size, so it equals the object's position in the list.
        EmbeddedComponentList.add(eo = new EmbeddedObject(this, c, EmbeddedComponentList.size()));
        deactivateEditingMode();
        eo.setEditMode();
    }
    
    private class EmbeddedObjectDropListener implements DropTargetListener {
        
        private boolean isDragAcceptable(DropTargetDragEvent e){
            return editingMode;
        }
        
        private boolean isDropAcceptable(DropTargetDropEvent e){
            return editingMode;
        }
        
        public void dragEnter(DropTargetDragEvent dtde){
            if(!isDragAcceptable(dtde)){
                dtde.rejectDrag();
            }
        }
        
        public void dragOver(DropTargetDragEvent dtde){
        }
        
        public void dropActionChanged(DropTargetDragEvent dtde){}
        
        public void dragExit(DropTargetEvent dte){}
        
        public void drop(DropTargetDropEvent dtde){
            
            if(!isDropAcceptable(dtde)){
                dtde.rejectDrop();
                return;
            }
            // The drop must be accepted before the transferred data is read.
            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            
            Transferable transferable = dtde.getTransferable();
            DataFlavor[] flavors = transferable.getTransferDataFlavors();
            for(int i=0;i<flavors.length;i++){
                // The dropped string names the class to create. Each string flavor offered creates
                // one object at the drop point, 150 by 150.
                if(flavors[i].equals(DataFlavor.stringFlavor)){
                    try{
                        // the dropped text is taken as the class name of the component to create
                        String s = ((String)transferable.getTransferData(flavors[i])).trim();
                        System.out.println(s);
                        EmbeddedObject eo = createObject(s);
                        if(eo != null){
                            eo.setBounds(dtde.getLocation().x , dtde.getLocation().y, 150, 150);
                            eo.getComponent().getParent().validate();
                            eo.setEditMode();
                            eo.activateEditMode();
                        }
                    }catch(IOException ex){
                        ex.printStackTrace();
                    }catch(UnsupportedFlavorException ex){
                        ex.printStackTrace();
                    }
                }
            }
            // Reported as complete even when creation failed or reading the data threw.
            dtde.dropComplete(true);
        }
    }
    
    /**
     * Returns null and adds nothing when the class cannot be created. Callers set the edit state
     * themselves.
     */
    public EmbeddedObject createObject(String objClassName){
        ObjectCreator oc = new ObjectCreator(pane);
        Component c = (Component)oc.createObject(objClassName);
        if(c == null){
            return null;
        }
        pane.add(c);
        pane.setComponentZOrder(c, 0);
        EmbeddedObject eo;
        EmbeddedComponentList.add(eo = new EmbeddedObject(this, c, EmbeddedComponentList.size()));
        return eo;
    }
    
    private void saveConfigAs(){
        JFileChooser fc = new JFileChooser();
        // Cancelling leaves the current config file unchanged.
        if(fc.showSaveDialog(pane) != JFileChooser.APPROVE_OPTION){
            return;
        }
        // From here on this file is also the target of plain Save.
        ConfigFile = fc.getSelectedFile();
        if(ConfigFile==null){
            return;
        }
        try{
            writeConfigFile();
        }catch(IOException ex){
            ex.printStackTrace();
        }
        
    }
    
    private void writeConfigFile() throws IOException{
        ListIterator it = EmbeddedComponentList.listIterator();
        IndentFileWriter fw = new IndentFileWriter(ConfigFile);
        // Lines end with LF followed by CR.
        fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\r");
        fw.write("<config>\n\r");
        fw.indentInc();
        // The values get a leading space; the loader trims it.
        fw.write("<width> " + Integer.toString(parent.getWidth()).trim() + "</width>\n\r");
        fw.write("<height> " + Integer.toString(parent.getHeight()).trim() + "</height>\n\r");
        fw.write("<components>\n\r");
        while(it.hasNext()){
            ((EmbeddedObject)it.next()).saveConfig(fw);
        }
        fw.write("</components>\n\r");
        fw.indentDec();
        fw.write("</config>\n\r");
        
        fw.close();
    }
    
    private void loadConfig(){
        JFileChooser fc = new JFileChooser();
        if(fc.showOpenDialog(pane) != JFileChooser.APPROVE_OPTION){
            return;
        }
        // The file is remembered before parsing, so a later Save overwrites it even if loading
        // fails.
        ConfigFile = fc.getSelectedFile();
        if(ConfigFile==null){
            return;
        }
        try{
            FileReader fr = new FileReader(ConfigFile);
            XmlProcessor xmlP = new XmlProcessor(new InputSource(fr));
            // This handler stays in control until the closing config tag.
            xmlP.setContentHandler(new EOMcontentHandler(this, xmlP, "config"));
            xmlP.parse();
            parent.validate();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs whether or not loading succeeded, so the frame always returns to view mode.
        exitEditingMode();
        parent.repaint();
    }
    
    
    private class EOMcontentHandler extends DefaultXmlHandler{
        XmlProcessor xp;
        Coma owner;
        
        EOMcontentHandler(Coma owner, XmlProcessor xp, String closingTag){
            super(xp, closingTag);
            this.xp = xp;
            this.owner = owner;
        }
        
        /**
         * Handles object elements only. An object with a name that matches an existing component
         * loads its settings into that component and stops reading further attributes. Otherwise a
         * component is created from the class attribute, whether that attribute comes before or
         * after the name. An object with no name attribute creates nothing.
         */
        public void startElement(String namespace, String localName, String qName, Attributes atts){
            // Reset at every start tag, so the buffer holds only the text of the element now being
            // read.
            this.resetCharBuffer();
            if(localName.equalsIgnoreCase("object")){
                String className = "";
                String objectName = "";
                // set when the name attribute comes before the class attribute
                boolean createLater = false;
                boolean persistant = false;
                for (int i = 0; i<atts.getLength(); i++){
                    if(atts.getLocalName(i).equalsIgnoreCase("class")){
                        if (createLater){
                            EmbeddedObject obj;
                            if((obj = createObject(atts.getValue(i))) != null){
                                obj.setName(objectName);
                            }
                            createLater = false;
                        }else{
                            className = atts.getValue(i);
                        }
                    }
                    if(atts.getLocalName(i).equalsIgnoreCase("name")){
                        EmbeddedObject obj;
                        objectName = atts.getValue(i);
                        if((obj = findEmbeddedObject(atts.getValue(i))) != null){
                            try{
                                obj.loadConfig(xp, "object");
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            return;
                        }
                        System.out.println("Component: " + atts.getValue(i) + " not found. Creating");
                        if(className.length() != 0){
                            if((obj = createObject(className)) != null){
                                obj.setName(objectName);
                            }
                        }else{
                            createLater = true;
                        }
                    }
                }
            }
        }
        
        /**
         * On success, this shows only the new object in edit mode. On failure, a handler that
         * ignores everything up to the closing object tag is installed, and it hands control back
         * to this handler afterwards.
         */
        private EmbeddedObject createObject(String className){
            EmbeddedObject eo = owner.createObject(className);
            
            if(eo!=null){
                eo.loadConfig(xp, "object");
                deactivateEditingMode();
                eo.setEditMode();
            }else{
                // skip the unknown object's elements
                xp.setContentHandler(new DefaultXmlHandler(xp, "object"));
            }
            return eo;
        }
        
        public void closingElement(String namespace, String localName, String qName){
            // Each dimension is set separately, and the other one keeps its current value. For
            // example, "<width> 800</width>" gives setSize(800, current height). Text that is not
            // a number throws NumberFormatException.
            if(localName.equalsIgnoreCase("width")){
                int h = (int)parent.getSize().getHeight();
                parent.setSize(Integer.parseInt(this.getCharBuffer().trim()), h);
            }
            if(localName.equalsIgnoreCase("height")){
                int w  = (int)parent.getSize().getWidth();
                parent.setSize(w, Integer.parseInt(this.getCharBuffer().trim()));
            }
        }
    }
    
}
