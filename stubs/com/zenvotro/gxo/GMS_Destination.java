// Stand-in for the host platform's message destination: the subscribers of one participant.
package com.zenvotro.gxo;

public class GMS_Destination
{
  final String m_userID;

  GMS_Destination(String userID)
  {
    m_userID = userID;
  }
}
