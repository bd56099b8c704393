/*
 * Wraps one AWT component placed by a Coma owner so it can be dragged and resized while editing,
 * and saved to and restored from XML. Edit mode is layered: setEditMode swaps the component's
 * mouse listeners for a click listener, a click calls activateEditMode to add dragging and a
 * resizer, deactivateEditMode undoes that step, and exitEditMode restores the original listeners
 * and cursor. A property change listener records each property's latest value. saveConfig writes
 * geometry, connection and those values as elements, and loadConfig installs ObjContentHandler to
 * apply them back when read.
 */
package coma;

import com.cosylab.util.CommonException;

import de.desy.acop.displayers.tools.AcopDisplayer;
import de.desy.acop.displayers.tools.MultipleAcopDisplayer;
import de.desy.acop.transport.AccessMode;
import de.desy.acop.transport.ConnectionParameters;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;

public class EmbeddedObject
{
/**
 * Asked to end editing mode before this object starts its own.
 */
private Coma owner;
	private Component c;
	/**
	 * Cursor type saved by setEditMode and restored by exitEditMode; it stays 0, the default
	 * cursor, if setEditMode never ran.
	 */
	private int cursorType;
	/**
	 * Mouse listeners taken off the component by setEditMode. exitEditMode puts them back, and it
	 * checks for null in case setEditMode never ran.
	 */
	private MouseListener[] mouseListeners;
	/**
	 * Motion listeners taken off by activateEditMode. deactivateEditMode reads them only while
	 * editingModeActive is set, which is when this array is filled.
	 */
	private MouseMotionListener[] mouseMotionListeners;
	/**
	 * Made anew on each activation and deleted on deactivation. The drag listener calls follow on
	 * it and is installed only after the resizer exists.
	 */
	private ObjectResizer resizer;
	private boolean editingModeActive;
	private boolean draggingActive;
	/**
	 * Press point in the component's own coordinates, recorded in mousePressed and used by
	 * mouseDragged.
	 */
	private int offsetX;
	private int offsetY;
    private String name;
    /**
     * Latest new value per property name from the component's change events; a repeated name
     * overwrites the earlier value. saveConfig writes these entries.
     */
    private HashMap<String, Object> changedProperties;
    /**
     * Only written as the persistent attribute of the saved object element.
     */
    private boolean persistent;
    private EOpropertyChangeListener propChangeListener;

    public EmbeddedObject(Coma eom, Component c, int index)
    {
        // Index 3 gives the name "object_3".
        String oName = "object_" + index;
        
    	construct(eom, c, oName);
    }
    
    public EmbeddedObject(Coma eom, Component c, String name)
    {
    	construct(eom, c, name);
    }
    
    private void construct(Coma eom, Component c, String name)
    {
       owner = eom;
       this.c = c;
       resizer = null;
       persistent = false;
       this.name = name;
       changedProperties = new HashMap<String, Object>();
       changedProperties.clear();
       propChangeListener = new EOpropertyChangeListener();
       
       // Only changes made after this registration are recorded in changedProperties.
       c.addPropertyChangeListener(propChangeListener);
    }
    

    private void propertyChanged(String propertyName, Object property)
    {
    	changedProperties.put(propertyName, property);
    }
    
    private MouseMotionListener embeddedObjectMouseMotionListener = new MouseMotionListener()
    {
        public void mouseDragged(MouseEvent e)
        {
        	int x;
        	int y;
        	
        	// Event coordinates are relative to the component, so moving by the difference from
        	// the press point keeps the grabbed point under the cursor. Example: component at x =
        	// 100, pressed at 10, dragged event at 15 gives a new x of 105.
        	x = c.getX() + (e.getX() - offsetX);
        	y = c.getY() + (e.getY() - offsetY);

        	c.setLocation(x, y);
        	
        	Container co = c.getParent();
        	//reset z order
        	co.setComponentZOrder(c, 0);
            
            // Keeps the resize handles on the component's new bounds.
            resizer.follow(c);
        }
           
        public void mouseMoved(MouseEvent e)
        {
        	
        }
    };
    
    private MouseListener embeddedObjectMouseListener = new MouseListener()
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
        	// Each click starts editing this object.
        	activateEditMode();
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
        	// Stored so the drag handler can measure movement from the grab point.
        	offsetX = e.getX();
        	offsetY = e.getY();
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
        	draggingActive = false;
        	c.validate();
        }     
    };
    
	public void setEditMode()
	{
		// Every mouse listener is removed, so ordinary clicks no longer reach the component; only
		// this object's click listener stays. Pair with exitEditMode, which reinstalls the saved
		// array.
		mouseListeners = c.getListeners(MouseListener.class);

		int i;
		
		for (i = 0; i < mouseListeners.length; i++)
			c.removeMouseListener(mouseListeners[i]);
		
		c.addMouseListener(embeddedObjectMouseListener);
		cursorType = c.getCursor().getType();
		c.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}
	
	public void activateEditMode()
	{
		// The owner ends editing before this object installs its drag listener and resizer.
		owner.deactivateEditingMode();
    	
		c.setCursor(new Cursor(Cursor.MOVE_CURSOR));
		
		resizer = new ObjectResizer(this);
	    // The component's own motion listeners are swapped out so dragging only moves the
	    // component.
	    mouseMotionListeners = c.getListeners(MouseMotionListener.class);
	    
	    int i;
	    
	    for (i = 0; i < mouseMotionListeners.length; i++)
	    	c.removeMouseMotionListener(mouseMotionListeners[i]);
	    
	    c.addMouseMotionListener(embeddedObjectMouseMotionListener);
	        
        // Guards deactivateEditMode, so it restores listeners and deletes the resizer only once
        // per activation.
        editingModeActive = true;
	}

	public void deactivateEditMode()
	{
		// Does nothing when editing is not active, so it may be called for any object.
		if (editingModeActive)
		{
	        c.removeMouseMotionListener(embeddedObjectMouseMotionListener);
	        for (int i = 0; i < mouseMotionListeners.length; i++)
	        	c.addMouseMotionListener(mouseMotionListeners[i]);
	        
	        resizer.delete();
	        
	        editingModeActive = false;
		}
	}

	public void exitEditMode()
	{
		deactivateEditMode();
		// Ends the edit layer: the click listener goes, then the original mouse listeners and the
		// saved cursor come back.
		c.removeMouseListener(embeddedObjectMouseListener);
		
		if (mouseListeners != null)
			for (int i = 0; i < mouseListeners.length; i++)
				c.addMouseListener(mouseListeners[i]);
		
        c.setCursor(new Cursor(cursorType));
	}
	
	@Override
	public String toString()
	{
		return c.toString();
	}
	
	public Rectangle getBounds()
	{
		return c.getBounds();
	}

	public Component getParent()
	{
		return c.getParent();
	}

	public Component getComponent()
	{
		return c;
	}

	public void setBounds(int x, int y, int width, int height)
	{
		c.setBounds(x, y, width, height);
	}

	private String getConnection()
	{		
		// Builds "remoteName,accessMode,accessRate,propertySize", the same form setConnection
		// reads. A multiple displayer contributes only its first parameters, and a component with
		// no parameters gives "".
		if (c instanceof AcopDisplayer)
		{
			ConnectionParameters cp = ((AcopDisplayer)c).getConnectionParameters();
			if (cp == null) return "";
			return cp.getRemoteName() + "," + cp.getAccessMode() + "," + cp.getAccessRate() + "," + cp.getPropertySize();
		}
		else if (c instanceof MultipleAcopDisplayer)
		{
			ConnectionParameters cp[] = ((MultipleAcopDisplayer)c).getConnectionParameters();
			if (cp == null) return "";
			if (cp.length == 0) return "";
			return cp[0].getRemoteName() + "," + cp[0].getAccessMode() + "," + cp[0].getAccessRate() + "," + cp[0].getPropertySize();
		}
		
		return "";
	}
	
	// format: remoteName[,accessMode[,accessRate[,propertySize]]]
	private void setConnection(String s)
	{
		if (!(c instanceof AcopDisplayer) && !(c instanceof MultipleAcopDisplayer))
			return;

		// An empty string leaves the connection unchanged.
		if (s.length() < 1)
			return;
				
		// Missing fields keep these defaults. For example, "name,WRITE" gives WRITE, a rate of
		// 1000 and a size of -1. Invalid mode or number text makes valueOf or parseInt throw here,
		// outside the try block.
		AccessMode access = AccessMode.READ;
		int rate = 1000;
		int dataSize = -1;
		
		String[] words = s.split(",");
		if (words.length > 1)
			access = AccessMode.valueOf(words[1]);
		if (words.length > 2)
			rate = Integer.parseInt(words[2]);
		if (words.length > 3)
			dataSize = Integer.parseInt(words[3]);
			
		try
		{
			if (c instanceof AcopDisplayer)
				((AcopDisplayer)c).setConnectionParameters(new ConnectionParameters(words[0], access, rate, dataSize));
			else if (c instanceof MultipleAcopDisplayer)
			{
				ConnectionParameters[] cp;
				// A multiple displayer receives a one-element array built from the same fields.
				cp = new ConnectionParameters[1];
				cp[0] = new ConnectionParameters(words[0], access, rate, dataSize);
				
				((MultipleAcopDisplayer)c).setConnectionParameters(cp);
			}
		}
		catch (PropertyVetoException ex)
		{
			ex.printStackTrace();
		}
		catch (CommonException ex)
		{
			ex.printStackTrace();
		}
		
	}

    void saveConfig(IndentFileWriter fw) throws IOException
    {
        // Two indentInc calls here are matched by the two indentDec calls at the end, so the
        // writer's indentation is the same on return. Lines end in "\n\r".
        fw.indentInc();
    	fw.write("<object class = \"" + c.getClass().getName() + "\"" + " name = "
    			+ "\"" + xmlText(getName().trim()) + "\"" + " persistent = "
    			+ "\"" + persistent + "\"" + ">\n\r");

        fw.indentInc();
        
        fw.write("<x> " + Integer.toString(c.getX()).trim() + "</x>\n\r");
        fw.write("<y> " + Integer.toString(c.getY()).trim() + "</y>\n\r");
        fw.write("<width>" + Integer.toString(c.getWidth()).trim() + "</width>\n\r");
        fw.write("<height>" + Integer.toString(c.getHeight()).trim() + "</height>\n\r");
            
        if (c instanceof AcopDisplayer || c instanceof MultipleAcopDisplayer)
        	fw.write("<connection>" + xmlText(getConnection()) + "</connection>\n\r");
        
        // Iteration order of the HashMap is not defined, so property elements may come out in any
        // order.
        Iterator it = changedProperties.keySet().iterator();
        
        while (it.hasNext())
        {
            String propName = (String)it.next();
            Object prop = changedProperties.get(propName);
            // a null value has no type to be set back by
            if (prop == null)
            	continue;
            
            System.out.println(propName + " type = " + prop.getClass());
            // The type attribute takes Class.toString, for example "class java.lang.Integer",
            // whose last word ObjContentHandler uses to decide whether to set the property. The
            // value is the toString text: a Color is written in its
            // "java.awt.Color[r=..,g=..,b=..]" form, which MethodExecutor parses back.
            fw.write("<" + propName + " type = " + "\"" + prop.getClass() + "\"" + ">" + xmlText(prop.toString()) + "</" + propName + ">\n\r");
        }

        fw.indentDec();
        fw.write("</object>\n\r");
        fw.indentDec();
    }

    // the text with the characters that XML gives a meaning written as references
    private static String xmlText(String s)
    {
    	// "&" is replaced first so the ampersands added by the later replacements are not escaped
    	// again. For example, "a<b" becomes "a&lt;b".
    	return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    void loadConfig(XmlProcessor xp, String closingTag)
    {
    	// The new handler receives the parser events for this object's elements and is given
    	// closingTag.
    	ObjContentHandler oh = new ObjContentHandler(xp, closingTag);
    	xp.setContentHandler(oh);
    }

	public String getName()
	{
		return name;
	}
	
	/**
	 * startElement notes the element's type attribute and clears the text buffer, and
	 * closingElement applies the collected text to the component.
	 */
	class ObjContentHandler extends DefaultXmlHandler
	{
        private String dataClass;
        
		ObjContentHandler(XmlProcessor xp, String closingTag)
		{
			super(xp, closingTag);
		}
	
		@Override
	    public void startElement (String namespace, String localName, String qName, Attributes atts)
	    {
			// Reset for each element so an element without a type attribute does not inherit the
			// previous element's type.
			dataClass = "";
			
	        for (int i = 0; i < atts.getLength(); i++)
	        {
	        	if (atts.getLocalName(i).equalsIgnoreCase("type"))
	        		dataClass = atts.getValue(i);
	        }
	        
	        resetCharBuffer();
	    }

	    @Override
	    public void closingElement (String namespace, String localName, String qName)
	    {
	    	{
		    	// Each geometry element sets one coordinate and keeps the other, so x, y, width
		    	// and height may come in any order.
		    	if (localName.equalsIgnoreCase("width"))
		    	{
		    		int d = Integer.parseInt(getCharBuffer().trim());
		    		c.setSize(d, c.getSize().height);
		        	return;
		    	}
		    	
		    	if (localName.equalsIgnoreCase("height"))
		    	{
		    		int d = Integer.parseInt(getCharBuffer().trim());
		    		c.setSize(c.getSize().width, d);
		        	return;
		    	}
		    	
		    	if (localName.equalsIgnoreCase("x"))
		    	{
		    		int d = Integer.parseInt(getCharBuffer().trim());
		    		c.setLocation(d, c.getLocation().y);
		        	return;
		    	}

		    	if (localName.equalsIgnoreCase("y"))
		    	{
		    		int d = Integer.parseInt(getCharBuffer().trim());
		    		c.setLocation(c.getLocation().x, d);
		    		return;
		    	}

		    	if (localName.equalsIgnoreCase("connection"))
		    	{
		    		String s = getCharBuffer().trim();
		    		setConnection(s);
		    		return;
		    	}

		    	// "type" attribute looks like "class x.y.Z": only set when a class name is present
		    	String[] words = dataClass.split(" ");
		    	
            	System.out.println("trying to set property:" + localName);
		    	// "class java.lang.Integer" splits into two words, so the property is set. An
		    	// empty type splits into one word, and that element is skipped.
		    	if (words.length > 1)
		    		setProperty(c, localName, words[words.length-1].trim(), getCharBuffer().trim());    	
	    	}
	    }
	    

	    private void setProperty(Component c, String propertyName, String dataClass, String value)
	    { 
	    	// The element name becomes a setter name, so "background" becomes "setBackground".
	    	String methodName = "set" + String.valueOf(propertyName.charAt(0)).toUpperCase() + propertyName.substring(1);
        	// MethodExecutor invokes each public method with this name and one parameter,
        	// converting the text to that parameter's type.
        	MethodExecutor me = new MethodExecutor(c);
        	// the separator is not expected in the value, so it is passed as a single argument
        	me.executeMethod(methodName, value, String.valueOf((char)255));
	    }
	    
	}
	
	public void setPersistent(boolean b)
	{
		persistent = b;
	}

	class EOpropertyChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
	    	System.out.println("Property: " + evt.getPropertyName() + " changed for object: " + evt.getSource().toString() + ", new value = " + evt.getNewValue());
	    	
	    	// Connection settings are not recorded as properties, because saveConfig writes them
	    	// through the connection element.
	    	if (evt.getPropertyName().equalsIgnoreCase("connectionParameters"))
	    		return;
	    	
	    	if (evt.getPropertyName().equalsIgnoreCase("dataSource"))
	    		return;
	        
	    	propertyChanged(evt.getPropertyName(), evt.getNewValue());
		}
	}

	public void setName(String string)
	{
		name = string;
	}
}
