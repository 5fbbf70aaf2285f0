/*
 * A Swing panel that serves as the whiteboard's view and renders itself through a Java view
 * renderer for the "application/java" MIME type. Its XY layout places the drawn components, and a
 * popup menu holds six edit commands, which are tracked by command name so they can be enabled and
 * wired to listeners. The panel keeps a vector of active components, which it hides while it
 * paints everything else into an off-screen background image. The constructor builds the popup
 * first, then looks up the control view in the naming context and hands it and this canvas to a
 * new WBLogic.
 */
package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.naming.NamingException;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.misc.LogManager;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuListener;

public class WBCanvas extends JPanel implements SharedletView
{

  private XYLayout m_xYLayout;
  private JPopupMenu m_popup;
  private Hashtable m_commandName2MenuItem;
  private com.zenvotro.sharedlet.SharedletViewRenderer m_myRenderer;
  private String m_myName;
  private WBLogic m_wbLogic;
  private Image m_background;
  /**
   * Active interactive components: BorderComponent instances sit at the front and others at the
   * back, with no duplicates.
   */
  private Vector m_activeComponents = new Vector();
  static final int TEXT_MODE = 0;
  static final int SHAPE_MODE = 1;
  private int m_mode = TEXT_MODE;
  /**
   * Parallel to m_itemShortcuts and to the labels in initialPopupMenu, so index i names the same
   * command in all three; for example index 4 is "front", 'F', "Move to Front".
   */
  private String m_itemActionCommands[] = {"cut", "copy", "paste", "uncut", "front", "back"};
  private char m_itemShortcuts[] = {'X', 'C', 'V', 'Z', 'F', 'B'};

  public WBCanvas()
  {

    m_myName = "Whiteboard Canvas";

    m_myRenderer =
            new com.zenvotro.sharedlet.JavaViewRenderer(this, this);

    // Must run before anything calls setPopupMenuItemEnabled or addActionListener, because it
    // creates the command-to-item map they read.
    initialPopupMenu();

    m_xYLayout = new XYLayout();
    this.setLayout(m_xYLayout);
    this.setPreferredSize(new Dimension(1000, 800));
    this.setBackground(Color.white);
    this.setBorder(null);
    this.setDoubleBuffered(true);

    Context ctx = ContextManager.getInitialContext();
    WBControl controlView=null;
    try {
      // If the lookup fails, controlView stays null and WBLogic is still built with it.
      controlView = (WBControl) ctx.lookup("sharedlets/application/x-sharedlet-whiteboard/views/com.zenvotro.whiteboardsharedlet.WBControl");
    }
    catch (NamingException e) {
      LogManager.err("whiteboard canvas","Unable to get whiteboard control view",e);
    }

    m_wbLogic = new WBLogic(controlView, this);
  }

  public String getID()
  {
    return m_myName;
  }

  public SharedletViewRenderer getRenderer(String MIMEType)
  {
    if (MIMEType.equals("application/java"))
      return m_myRenderer;
    else
      return null;
  }

  //*-------------Popup Menu
  public void initialPopupMenu()
  {
    //popupItems and m_itemActionCommands must be corresponding.
    String popupItems[] = {"Cut", "Copy", "Paste", "Uncut", "Move to Front", "Move to Back"};
    m_popup = new JPopupMenu();

    //Maps between command names and menu items
    m_commandName2MenuItem = new Hashtable();
    for (int i = 0; i < popupItems.length; i++) {
      JMenuItem item = new JMenuItem(popupItems[i]);

      item.setActionCommand(m_itemActionCommands[i]);
      item.setAccelerator(KeyStroke.getKeyStroke(m_itemShortcuts[i], java.awt.event.InputEvent.CTRL_MASK));
      m_commandName2MenuItem.put(m_itemActionCommands[i], item);

      // The separator goes in before "front", which splits the four edit commands from the two
      // ordering commands.
      if (m_itemActionCommands[i].equals("front")) {
        m_popup.addSeparator();
      }

      m_popup.add(item);
      // This works only because the item was put into the map just above; the lookup would return
      // null before the put.
      this.setPopupMenuItemEnabled(m_itemActionCommands[i], false);  //all items start disabled
    }
    m_popup.pack();
  }

  public void addActionListener(ActionListener al)
  {
    for (int i = 0; i < m_itemActionCommands.length; i++) {
      JMenuItem item = (JMenuItem) m_commandName2MenuItem.get(m_itemActionCommands[i]);
      item.addActionListener(al);
      // The keystroke is bound on key release, with the same command string as the menu item, so
      // the listener cannot tell a shortcut from a menu click. WHEN_IN_FOCUSED_WINDOW fires it
      // even when another component in the window has focus. A second registration for the same
      // keystroke replaces the first, so only the last listener added owns each shortcut.
      registerKeyboardAction(al, m_itemActionCommands[i],
                             KeyStroke.getKeyStroke(m_itemShortcuts[i], java.awt.event.InputEvent.CTRL_MASK, true), WHEN_IN_FOCUSED_WINDOW);
    }
  }

  public void removeActionListener(ActionListener al)
  {
    for (Enumeration enumeration = m_commandName2MenuItem.keys();
         enumeration.hasMoreElements(); ) {
      JMenuItem item = (JMenuItem) m_commandName2MenuItem.get(enumeration.nextElement());
      item.removeActionListener(al);
    }
    // The shortcuts registered for this listener in addActionListener go too.
    for (int i = 0; i < m_itemShortcuts.length; i++) {
      // Built exactly as in addActionListener, with CTRL and on-release, because a keystroke with
      // any other flag would not find the binding.
      KeyStroke shortcut = KeyStroke.getKeyStroke(m_itemShortcuts[i], java.awt.event.InputEvent.CTRL_MASK, true);
      // A binding is removed only when it is held by this listener, so a shortcut owned by another
      // listener stays.
      if (getActionForKeyStroke(shortcut) == al)
        unregisterKeyboardAction(shortcut);
    }
  }

  public void addPopupMenuListener(PopupMenuListener pl)
  {
    m_popup.addPopupMenuListener(pl);
  }

  public void removePopupMenuListener(PopupMenuListener pl)
  {
    m_popup.removePopupMenuListener(pl);
  }

  public void showPopup(int x, int y)
  {
    m_popup.show(this, x, y);
  }

  /* Enable or disable menu items.
   * Get the JMenuItem by the command name and enable or
   * disable it.
   * @param command, the action command.
   * @param enable, the boolean to enable/disable the menu item.
  */
  public void setPopupMenuItemEnabled(String command, boolean enable)
  {
    // The command must be one of the six keys in the map, since any other name yields a null item.
    JMenuItem item = (JMenuItem) m_commandName2MenuItem.get(command);
    item.setEnabled(enable);
  }

  //Create an memory image and put the background items onto that image.
  public void createBackground()
  {
    int width = this.getPreferredSize().width;
    int height = this.getPreferredSize().height;
    // createImage returns null while the panel is not displayable, and then no background is
    // drawn.
    m_background = this.createImage(width, height);

    if (m_background != null) {
      Graphics bg = m_background.getGraphics();

      //Hide all the active shapes
      for (int i = 0; i < m_activeComponents.size(); i++) {
        Component c = (Component) m_activeComponents.elementAt(i);
        if (c != null) {
          // Hidden so that super.paint below draws only the non-active components into the image.
          c.setVisible(false);
        }
      }

      //Draw all the background objects
      super.paint(bg);
      bg.dispose();

      //Show all the shapes
      for (int i = 0; i < m_activeComponents.size(); i++) {
        Component c = (Component) m_activeComponents.elementAt(i);
        if (c != null) {
          // Restored right after the snapshot, so the active components are hidden only while the
          // background is painted.
          c.setVisible(true);
        }
      }
    }
  }

  public void refresh()
  {
    createBackground();
    repaint();
  }

  public void setMode(int mode)
  {
    // Only the two mode constants are accepted; any other value leaves m_mode unchanged.
    if (mode == SHAPE_MODE)
      m_mode = SHAPE_MODE;
    if (mode == TEXT_MODE)
      m_mode = TEXT_MODE;
  }

  public int getMode()
  {
    return m_mode;
  }

  //Maintain an active components vector to work on the interactive objects.
  public void addActiveComponent(Component c)
  {
    if (!m_activeComponents.contains(c)) {
      // Border components go to index 0 so they come first when the vector is walked; a component
      // already present is ignored.
      if (c instanceof BorderComponent)
        m_activeComponents.insertElementAt(c, 0);
      else
        m_activeComponents.addElement(c);
    }
  }

  public void removeActiveComponent(Component c)
  {
    if (m_activeComponents.contains(c))
      m_activeComponents.removeElement(c);
  }

  public void clearActiveComponents()
  {
    // Empties the vector without changing the components' visibility.
    m_activeComponents.removeAllElements();
  }

  public void deactivate()
  {
    if (m_wbLogic != null) {
      // Deactivation is passed on to WBLogic, and the canvas itself keeps no state to release.
      m_wbLogic.deactivate();
    }
  }

  public void activate() {}
  public void loadDocument(URL url) {}
}
