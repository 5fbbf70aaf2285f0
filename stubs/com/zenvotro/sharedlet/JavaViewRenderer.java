// Stand-in for the host platform's renderer of a Java view: it holds the component that the host
// shows for the view.
package com.zenvotro.sharedlet;

import java.awt.Component;

public class JavaViewRenderer implements SharedletViewRenderer
{
  private Component m_component;

  /** The views pass themselves as both the component and the view. */
  public JavaViewRenderer(Component component, SharedletView view)
  {
    m_component = component;
  }

  public Component getComponent()
  {
    return m_component;
  }
}
