// Stand-in for the host platform's stream subscriber: it hands each message to its listener.
package com.zenvotro.gxo;

public class GMS_StreamSubscriber
{
  final String m_userID;
  private GMS_MessageListener m_listener;

  GMS_StreamSubscriber(String userID)
  {
    m_userID = userID;
  }

  public void setMessageListener(GMS_MessageListener listener)
  {
    m_listener = listener;
  }

  void deliver(GMS_Message m)
  {
    if (m_listener != null)
      m_listener.onMessage(m);
  }
}
