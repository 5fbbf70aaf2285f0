// Stand-in for the host platform's session participant.
package com.zenvotro.concepts;

public class User
{
  private UserID m_userID;

  public User(String id)
  {
    m_userID = new UserID(id);
  }

  public UserID getUserID()
  {
    return m_userID;
  }
}
