// Stand-in for the host platform's communication service: one per participant (user null for
// the session logic), all on one in-memory session, which maps each stream name to its subscribers.
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.gxo.GMS_Stream;

import java.util.Hashtable;
import java.util.Vector;

public class CommunicationService
{
  private final Hashtable m_session;
  private final User m_user;

  public CommunicationService(Hashtable session, User user)
  {
    m_session = session;
    m_user = user;
  }

  /** The named stream, or null when nobody created it yet. */
  public GMS_Stream findStream(String name)
  {
    Vector subscribers = (Vector) m_session.get(name);
    return subscribers == null ? null : new GMS_Stream(subscribers, m_user);
  }

  public GMS_Stream createStream(String name)
  {
    if (!m_session.containsKey(name))
      m_session.put(name, new Vector());
    return findStream(name);
  }
}
