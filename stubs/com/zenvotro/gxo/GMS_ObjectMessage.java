// Stand-in for the host platform's object message (type 3): properties and one object.
package com.zenvotro.gxo;

public class GMS_ObjectMessage extends GMS_Message
{
  private Object m_object;

  public Object getObject() throws GXO_Exception
  {
    return m_object;
  }

  public void setObject(Object object) throws GXO_Exception
  {
    m_object = object;
  }
}
