// Stand-in for the XYLayout of a UI library that no registry serves: it places each component at
// its XYConstraints. It keeps the very constraints object given to add, so later changes to that
// object show at the next layout.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

public class XYLayout implements LayoutManager2
{
  private Hashtable m_constraints = new Hashtable();

  public void addLayoutComponent(Component comp, Object constraints)
  {
    if (constraints instanceof XYConstraints)
      m_constraints.put(comp, constraints);
  }

  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
    m_constraints.remove(comp);
  }

  public void layoutContainer(Container parent)
  {
    Insets insets = parent.getInsets();
    for (int i = 0; i < parent.getComponentCount(); i++) {
      Component c = parent.getComponent(i);
      XYConstraints xyc = (XYConstraints) m_constraints.get(c);
      if (xyc != null) {
        Dimension d = sizeOf(c, xyc);
        c.setBounds(insets.left + xyc.m_x, insets.top + xyc.m_y, d.width, d.height);
      }
    }
  }

  private static Dimension sizeOf(Component c, XYConstraints xyc)
  {
    Dimension d = c.getPreferredSize();
    return new Dimension(xyc.m_width < 1 ? d.width : xyc.m_width, xyc.m_height < 1 ? d.height : xyc.m_height);
  }

  /** The extent of all placed components. */
  public Dimension preferredLayoutSize(Container parent)
  {
    Dimension size = new Dimension();
    for (int i = 0; i < parent.getComponentCount(); i++) {
      Component c = parent.getComponent(i);
      XYConstraints xyc = (XYConstraints) m_constraints.get(c);
      if (xyc != null) {
        Dimension d = sizeOf(c, xyc);
        size.width = Math.max(size.width, xyc.m_x + d.width);
        size.height = Math.max(size.height, xyc.m_y + d.height);
      }
    }
    Insets insets = parent.getInsets();
    size.width += insets.left + insets.right;
    size.height += insets.top + insets.bottom;
    return size;
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return preferredLayoutSize(parent);
  }

  public Dimension maximumLayoutSize(Container parent)
  {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container parent)
  {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container parent)
  {
    return 0.5f;
  }

  public void invalidateLayout(Container target)
  {
  }
}
