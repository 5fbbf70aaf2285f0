// Stand-in for the host platform's message stream: one named stream of the in-memory session, as
// seen by one participant (null for the session logic), whose subscribers it makes.
package com.zenvotro.gxo;

import com.zenvotro.concepts.User;

import java.util.Vector;

public class GMS_Stream
{
  private final Vector m_subscribers;
  private final User m_user;

  public GMS_Stream(Vector subscribers, User user)
  {
    m_subscribers = subscribers;
    m_user = user;
  }

  public GMS_StreamPublisher createPublisher()
  {
    return new GMS_StreamPublisher(m_subscribers);
  }

  public GMS_StreamSubscriber createSubscriber()
  {
    GMS_StreamSubscriber subscriber =
          new GMS_StreamSubscriber(m_user == null ? null : m_user.getUserID().getID());
    m_subscribers.addElement(subscriber);
    return subscriber;
  }

  public GMS_Destination findDestination(GMS_UserDestinationSelector selector) throws GXO_Exception
  {
    if (selector.m_userID == null)
      throw new GXO_Exception("the selector names no user");
    return new GMS_Destination(selector.m_userID.getID());
  }
}
