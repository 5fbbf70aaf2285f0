// Stand-in for the host platform's message: named properties, in memory.
package com.zenvotro.gxo;

import java.util.Enumeration;
import java.util.Hashtable;

public class GMS_Message
{
  private Hashtable m_properties = new Hashtable();

  /** The value, or null when the property is absent. */
  public Object getProperty(String name) throws GXO_Exception
  {
    return m_properties.get(name);
  }

  public void setProperty(String name, Object value) throws GXO_Exception
  {
    if (name == null || value == null)
      throw new GXO_Exception("a property needs a name and a value");
    m_properties.put(name, value);
  }

  public Enumeration getPropertyNames() throws GXO_Exception
  {
    return m_properties.keys();
  }

  public void clearProperties() throws GXO_Exception
  {
    m_properties.clear();
  }
}
