/*
 * Draws a black-bordered overlay around an embedded object, with eight small blue handle panels on
 * its edges and corners, and lets the user drag them to reshape that object. The constructor
 * builds the handles, attaches them to listeners and puts the overlay on top in the object's
 * parent. follow sizes the overlay to the object, and each drag handler resizes the overlay and
 * re-places the handles with locateRects. On mouse release the object gets the overlay's bounds
 * minus the handle margin. The offsets saved on press are shared by all eight handles.
 */
package coma;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

//-------------------------//
//   Class: ObjectResizer  //
//-------------------------//

public class ObjectResizer extends JPanel {
  
  /**
   * Handle edge length in pixels, which is also the margin the overlay adds on each side of the
   * followed component.
   */
  private final int handleSize = 5;
  private JPanel JPANEL_N;
  private JPanel JPANEL_S;
  private JPanel JPANEL_W;
  private JPanel JPANEL_E;
  private JPanel JPANEL_SE;
  private JPanel JPANEL_SW;
  private JPanel JPANEL_NE;
  private JPanel JPANEL_NW;
  private EmbeddedObject owner;
  private Component ownerParent;
  /**
   * Press point inside the grabbed handle, in that handle's coordinates. Only the handles that
   * move the top or left edge read these.
   */
  private int offsetX,offsetY;
  
  //-- Parametric Constructor --//
  public ObjectResizer(EmbeddedObject owner) {
    // The listener fields are assigned before this constructor body runs, so they are already
    // non-null when the handles register them below.
    super();
    setOpaque(false);
    this.owner = owner;
    
    JPANEL_N  = new JPanel();
    JPANEL_S  = new JPanel();
    JPANEL_W  = new JPanel();
    JPANEL_E  = new JPanel();
    JPANEL_SE = new JPanel();
    JPANEL_SW = new JPanel();
    JPANEL_NE = new JPanel();
    JPANEL_NW = new JPanel();
    
    setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
    
    Color color = new Color(102, 153, 255);
    JPANEL_N.setBackground(color);
    JPANEL_S.setBackground(color);
    JPANEL_W.setBackground(color);
    JPANEL_E.setBackground(color);
    JPANEL_SE.setBackground(color);
    JPANEL_SW.setBackground(color);
    JPANEL_NE.setBackground(color);
    JPANEL_NW.setBackground(color);
    
    JPANEL_N.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
    JPANEL_S.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
    JPANEL_W.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
    JPANEL_E.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
    JPANEL_SE.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
    JPANEL_SW.setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
    JPANEL_NE.setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
    JPANEL_NW.setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
    
    add(JPANEL_N);
    add(JPANEL_S);
    add(JPANEL_W);
    add(JPANEL_E);
    add(JPANEL_SE);
    add(JPANEL_SW);
    add(JPANEL_NE);
    add(JPANEL_NW);
    
    // With no layout manager, the handles stay exactly where locateRects puts them with setBounds.
    setLayout(null);
    // add listeners
    
    
    removeDefaultListeners(JPANEL_E);
    
    // All handles share one press/release listener, but each has its own drag listener that moves
    // only its own edges.
    JPANEL_E.addMouseListener(resizerMouseListener);
    JPANEL_E.addMouseMotionListener(resize_E_MouseMotionListener);
    JPANEL_S.addMouseListener(resizerMouseListener);
    JPANEL_S.addMouseMotionListener(resize_S_MouseMotionListener);
    JPANEL_N.addMouseListener(resizerMouseListener);
    JPANEL_N.addMouseMotionListener(resize_N_MouseMotionListener);
    JPANEL_W.addMouseListener(resizerMouseListener);
    JPANEL_W.addMouseMotionListener(resize_W_MouseMotionListener);
    JPANEL_SE.addMouseListener(resizerMouseListener);
    JPANEL_SE.addMouseMotionListener(resize_SE_MouseMotionListener);
    JPANEL_SW.addMouseListener(resizerMouseListener);
    JPANEL_SW.addMouseMotionListener(resize_SW_MouseMotionListener);
    JPANEL_NE.addMouseListener(resizerMouseListener);
    JPANEL_NE.addMouseMotionListener(resize_NE_MouseMotionListener);
    JPANEL_NW.addMouseListener(resizerMouseListener);
    JPANEL_NW.addMouseMotionListener(resize_NW_MouseMotionListener);
   
    // Adding the overlay to the object's parent and setting its z-order to 0 paints it in front of
    // its siblings, so the handles stay clickable.
    ownerParent = owner.getParent();
    ((Container)ownerParent).add(this);
    ((Container)ownerParent).setComponentZOrder(this, 0);
    
    follow(owner.getComponent());
  }
  
  //--- Remove ObjectResizer's default listeners --//
  private void  removeDefaultListeners(JPanel panel) {
    // Reads and removes the listeners of this overlay itself; the panel argument is not used.
    MouseListener[] ml = getListeners(MouseListener.class);
    for (int i=0; i<ml.length; i++){
      removeMouseListener(ml[i]);
    }
    
    MouseMotionListener[] mml = getListeners(MouseMotionListener.class);
    for (int i=0; i<mml.length; i++){
      removeMouseMotionListener(mml[i]);
    }
  }

  
  //-------------------------------------//
  //-- Locates Rectangles in their Position --//
  private void locateRects() {
    int w = getWidth();
    int h = getHeight();
    // Centres the edge handles. For example, a 110×60 overlay gives xPos = (110-5)/2 = 52 and yPos
    // = (60-5)/2 = 27, while the corner handles sit flush at 0 or at w-5 and h-5.
    int xPos = (w-handleSize)/2;
    int yPos = (h-handleSize)/2;
    JPANEL_N.setBounds(xPos, 0, handleSize, handleSize);
    JPANEL_NE.setBounds(w-handleSize, 0, handleSize, handleSize);
    JPANEL_NW.setBounds(0, 0, handleSize, handleSize);
    JPANEL_S.setBounds(xPos, h-handleSize, handleSize, handleSize);
    JPANEL_SE.setBounds(w-handleSize, h-handleSize, handleSize, handleSize);
    JPANEL_SW.setBounds(0, h-handleSize, handleSize, handleSize);
    JPANEL_W.setBounds(0, yPos, handleSize, handleSize);
    JPANEL_E.setBounds(w-handleSize, yPos, handleSize, handleSize);
  }
  //----------------------------------------//
  
  //----------------------------------------//
  //--- Eliminate ObjectResizer panel from container --//
  void delete(){
    // Goes from the highest index down, so the indexes still to be removed stay valid as the list
    // shrinks.
    for(int i=getComponentCount()-1; i>=0; i--){
      remove(getComponent(i));
    }
    ((Container)ownerParent).remove(this);
    // Repainting the parent clears the area the overlay covered.
    ownerParent.repaint();
  }
  //----------------------------------------//
  
  //-------------------------------------//
  //  --- Follow On Parent Object ---    //
  public void follow(Component owner){
    // Grows the component's bounds by handleSize on every side. A component at (20,30,100,50)
    // gives an overlay at (15,25,110,60), so the handles sit just outside it.
    Rectangle rect = owner.getBounds();
    setBounds(rect.x-handleSize, rect.y-handleSize, rect.width+handleSize+handleSize, rect.height+handleSize+handleSize);
    locateRects();
    setVisible(true);
  }
  //-------------------------------------//
  
  //-------------------------------------//
  //--- Source Code below: Listeners Initialization ---//
  //-------------------------------------//
  private MouseListener resizerMouseListener = new MouseListener(){
    public void mouseClicked(MouseEvent e){
    }
    public void mousePressed(MouseEvent e){
      // Saved for the W, N and corner drags, which measure movement from this press point.
      offsetX = e.getX();
      offsetY = e.getY();
    }
    public void mouseReleased(MouseEvent e){
      Rectangle r = getBounds();
      //** attach component to ObjectResizer position and shape (must correct borders...)
      owner.setBounds(r.x+handleSize, r.y+handleSize, r.width-handleSize-handleSize, r.height-handleSize-handleSize);
      // Revalidates the parent so its layout picks up the owner's new bounds.
      owner.getParent().validate();
    }
    public void mouseEntered(MouseEvent e){
    }
    public void mouseExited(MouseEvent e){
    }
  };

  //-------------------------------------//
  private MouseMotionListener resize_E_MouseMotionListener = new MouseMotionListener(){
    public void mouseDragged(MouseEvent e){
      Rectangle r = getBounds();
      // The event x is relative to the handle on the right edge, so width grows by that amount on
      // each event. A drag reported at x=3 widens the overlay by 3, and the handle then moves with
      // the new edge.
      setBounds(r.x, r.y, r.width+e.getX(), r.height);
      locateRects();
    }
    public void mouseMoved(MouseEvent e){};
  };

  //-------------------------------------//
  private MouseMotionListener resize_W_MouseMotionListener = new MouseMotionListener(){
    public void mouseDragged(MouseEvent e){
      Rectangle r = getBounds();
      // The drag offset is the movement since the press (e.g. press at 2, event at -3 gives -5).
      // Shifting x by it and shrinking width by the same amount keeps the right edge fixed.
      int x = getX()+(e.getX()-offsetX);
      setBounds(x, r.y, r.width-(e.getX()-offsetX), r.height);
      locateRects();
    }
    public void mouseMoved(MouseEvent e){};
  };

  //-------------------------------------//
  private MouseMotionListener resize_S_MouseMotionListener = new MouseMotionListener(){
    public void mouseDragged(MouseEvent e){
      Rectangle r = getBounds();
      // Height grows by the event y measured within the bottom handle, in the same way as the east
      // drag grows width.
      setBounds(r.x, r.y, r.width, r.height+e.getY());
      locateRects();
    }
    public void mouseMoved(MouseEvent e){};
  };

  //-------------------------------------//
  private MouseMotionListener resize_N_MouseMotionListener = new MouseMotionListener(){
    public void mouseDragged(MouseEvent e){
      Rectangle r = getBounds();
      // Moves the top edge by the vertical movement since the press and changes height by the
      // opposite amount, so the bottom edge stays put.
      int y = getY()+(e.getY()-offsetY);
      setBounds(r.x, y, r.width, r.height-(e.getY()-offsetY));
      locateRects();
    }
    public void mouseMoved(MouseEvent e){};
  };

  //-------------------------------------//
  private MouseMotionListener resize_NE_MouseMotionListener = new MouseMotionListener(){
    public void mouseDragged(MouseEvent e){
      Rectangle r = getBounds();
      int y = getY()+(e.getY()-offsetY);
      // Combines the north rule for y and height with the east rule for width.
      setBounds(r.x, y, r.width+e.getX(), r.height-(e.getY()-offsetY));
      locateRects();
    }
    public void mouseMoved(MouseEvent e){};
  };

  //-------------------------------------//
  private MouseMotionListener resize_NW_MouseMotionListener = new MouseMotionListener(){
    public void mouseDragged(MouseEvent e){
      Rectangle r = getBounds();
      int x = getX()+(e.getX()-offsetX);
      int y = getY()+(e.getY()-offsetY);
      // Moves the top and left edges together and keeps the bottom-right corner fixed.
      setBounds(x, y, r.width-(e.getX()-offsetX), r.height-(e.getY()-offsetY));
      locateRects();
    }
    public void mouseMoved(MouseEvent e){};
  };

  //-------------------------------------//
  private MouseMotionListener resize_SE_MouseMotionListener = new MouseMotionListener(){
    public void mouseDragged(MouseEvent e){
      Rectangle r = getBounds();
      // Both the width and the height grow by the event position inside the corner handle.
      setBounds(r.x, r.y, r.width+e.getX(), r.height+e.getY());
      locateRects();
    }
    public void mouseMoved(MouseEvent e){};
  };

  //-------------------------------------//
  private MouseMotionListener resize_SW_MouseMotionListener = new MouseMotionListener(){
    public void mouseDragged(MouseEvent e){
      Rectangle r = getBounds();
      int x = getX()+(e.getX()-offsetX);
      int y = getY()+(e.getY()-offsetY);
      // The left edge follows the west rule and the height grows as in the south drag. The top
      // edge stays at r.y.
      setBounds(x, r.y, r.width-(e.getX()-offsetX), r.height+e.getY());
      locateRects();
    }
    public void mouseMoved(MouseEvent e){};
  };

}
