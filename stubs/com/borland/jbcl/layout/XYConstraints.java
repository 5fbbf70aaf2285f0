// Stand-in for the XYLayout constraints of a UI library that no registry serves: a component's
// place and size; a width or height below 1 means its preferred one.
package com.borland.jbcl.layout;

public class XYConstraints
{
  int m_x, m_y, m_width, m_height;

  public XYConstraints(int x, int y, int width, int height)
  {
    m_x = x;
    m_y = y;
    m_width = width;
    m_height = height;
  }

  public void setX(int x)
  {
    m_x = x;
  }

  public void setY(int y)
  {
    m_y = y;
  }

  public void setWidth(int width)
  {
    m_width = width;
  }

  public void setHeight(int height)
  {
    m_height = height;
  }
}
