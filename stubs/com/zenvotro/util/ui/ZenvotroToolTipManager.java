// Stand-in for the host platform's tool tip manager: while the mouse rests on a registered
// component for the initial delay, the component's tool tip text shows below it; it hides when
// the mouse leaves or presses.
package com.zenvotro.util.ui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

public class ZenvotroToolTipManager extends MouseAdapter implements ActionListener
{
  private Timer m_timer = new Timer(750, this);
  private JComponent m_component;
  private Popup m_popup;

  public ZenvotroToolTipManager()
  {
    m_timer.setRepeats(false);
  }

  public void setInitialDelay(int milliseconds)
  {
    m_timer.setInitialDelay(milliseconds);
  }

  public void registerComponent(JComponent component)
  {
    component.addMouseListener(this);
  }

  public void mouseEntered(MouseEvent e)
  {
    m_component = (JComponent) e.getSource();
    m_timer.restart();
  }

  public void mouseExited(MouseEvent e)
  {
    hideTip();
  }

  public void mousePressed(MouseEvent e)
  {
    hideTip();
  }

  /** The delay has passed with the mouse still on the component. */
  public void actionPerformed(ActionEvent e)
  {
    String text = m_component.getToolTipText();
    if (text == null || !m_component.isShowing())
      return;
    JToolTip tip = m_component.createToolTip();
    tip.setTipText(text);
    Point p = m_component.getLocationOnScreen();
    m_popup = PopupFactory.getSharedInstance().getPopup(m_component, tip, p.x, p.y + m_component.getHeight());
    m_popup.show();
  }

  private void hideTip()
  {
    m_timer.stop();
    if (m_popup != null)
      m_popup.hide();
    m_popup = null;
  }
}
