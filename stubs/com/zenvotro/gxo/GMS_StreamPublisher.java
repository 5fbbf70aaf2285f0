// Stand-in for the host platform's stream publisher. Delivery is asynchronous: each message is
// queued on the AWT event thread, so listeners get messages one at a time, in send order, after
// the sender has returned.
package com.zenvotro.gxo;

import java.awt.EventQueue;
import java.util.Vector;

public class GMS_StreamPublisher
{
  private final Vector m_subscribers;

  GMS_StreamPublisher(Vector subscribers)
  {
    m_subscribers = subscribers;
  }

  /** Type 1 makes a text message, type 3 an object message; the mode is not used in memory. */
  public GMS_Message createMessage(short mode, short type) throws GXO_Exception
  {
    if (type == 1)
      return new GMS_TextMessage();
    if (type == 3)
      return new GMS_ObjectMessage();
    throw new GXO_Exception("unknown message type " + type);
  }

  public Object createDestinationSelector(String name) throws GXO_Exception
  {
    if (!name.equals("GMS_UserDestinationSelector"))
      throw new GXO_Exception("unknown destination selector " + name);
    return new GMS_UserDestinationSelector();
  }

  public void broadcast(GMS_Message m) throws GXO_Exception
  {
    send(m, null);
  }

  public void sendMessage(GMS_Message m, GMS_Destination destination) throws GXO_Exception
  {
    send(m, destination.m_userID);
  }

  private void send(final GMS_Message m, String userID)
  {
    for (int i = 0; i < m_subscribers.size(); i++) {
      final GMS_StreamSubscriber subscriber = (GMS_StreamSubscriber) m_subscribers.elementAt(i);
      if (userID == null || userID.equals(subscriber.m_userID))
        EventQueue.invokeLater(new Runnable() {
          public void run()
          {
            subscriber.deliver(m);
          }
        });
    }
  }
}
