// Stand-in for the host platform's participant identifier.
package com.zenvotro.concepts;

public class UserID
{
  private String m_id;

  public UserID(String id)
  {
    m_id = id;
  }

  public String getID()
  {
    return m_id;
  }
}
