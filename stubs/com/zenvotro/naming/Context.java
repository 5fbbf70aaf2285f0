// Stand-in for the host platform's naming context: the names the host bound, looked up by the sharedlet.
package com.zenvotro.naming;

import java.util.Hashtable;

public class Context
{
  private Hashtable m_bindings = new Hashtable();

  public void bind(String name, Object object)
  {
    m_bindings.put(name, object);
  }

  public Object lookup(String name) throws NamingException
  {
    Object object = m_bindings.get(name);
    if (object == null)
      throw new NamingException("not bound: " + name);
    return object;
  }
}
