// Stand-in for the host platform's image button: a bar drawn from a left, a middle and a right
// image, the middle one stretched across the width, with one image set per state.
package com.zenvotro.util.ui;

import com.zenvotro.util.io.StreamUtil;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ImageButton extends JComponent
{
  private Class m_resourceClass;
  private Image[] m_images = new Image[9];
  private boolean m_toggle = false;
  private short m_state = 0;
  private Vector m_actionListeners = new Vector();

  /** Images are loaded as resources of the given class. */
  public ImageButton(Class resourceClass)
  {
    m_resourceClass = resourceClass;
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e)
      {
        if (m_toggle)
          setState((short) (m_state == 0 ? 1 : 0));
        ActionEvent ae = new ActionEvent(ImageButton.this, ActionEvent.ACTION_PERFORMED, null);
        for (int i = 0; i < m_actionListeners.size(); i++)
          ((ActionListener) m_actionListeners.elementAt(i)).actionPerformed(ae);
      }
    });
  }

  /** Left, middle and right for state 0, then for state 1, then for state 2; null leaves one out. */
  public void setImages(String[] names) throws IOException
  {
    for (int i = 0; i < names.length; i++) {
      if (names[i] != null)
        m_images[i] = new ImageIcon(StreamUtil.inputStreamToBytes(m_resourceClass.getResourceAsStream(names[i]))).getImage();
    }
    repaint();
  }

  public void setToggle(boolean toggle)
  {
    m_toggle = toggle;
  }

  public void setState(short state)
  {
    m_state = state;
    repaint();
  }

  public void addActionListener(ActionListener al)
  {
    m_actionListeners.addElement(al);
  }

  protected void paintComponent(Graphics g)
  {
    Image left = m_images[3 * m_state], middle = m_images[3 * m_state + 1], right = m_images[3 * m_state + 2];
    if (left == null || middle == null || right == null)
      return;
    int leftWidth = left.getWidth(this), rightWidth = right.getWidth(this);
    g.drawImage(left, 0, 0, this);
    g.drawImage(middle, leftWidth, 0, getWidth() - leftWidth - rightWidth, getHeight(), this);
    g.drawImage(right, getWidth() - rightWidth, 0, this);
  }
}
