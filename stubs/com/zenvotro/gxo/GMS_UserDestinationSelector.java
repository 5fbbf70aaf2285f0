// Stand-in for the host platform's selector of one participant as a message's destination.
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

public class GMS_UserDestinationSelector
{
  UserID m_userID;

  public void setUserID(UserID userID)
  {
    m_userID = userID;
  }
}
