// Stand-in for the host platform's capabilities manager: the capabilities one participant holds,
// granted or revoked by the host.
package com.zenvotro.sharedlet;

import java.util.Hashtable;
import java.util.Vector;

public class CapabilitiesManager
{
  private Hashtable m_capable = new Hashtable();
  private Vector m_listeners = new Vector();

  public boolean isCapable(String mime, String capability)
  {
    return m_capable.containsKey(mime + " " + capability);
  }

  public void addCapabilityListener(CapabilityListener listener)
  {
    m_listeners.addElement(listener);
  }

  /** The host grants or revokes; each listener of that MIME type is told. */
  public void setCapable(String mime, String capability, boolean enabled)
  {
    if (enabled)
      m_capable.put(mime + " " + capability, Boolean.TRUE);
    else
      m_capable.remove(mime + " " + capability);
    for (int i = 0; i < m_listeners.size(); i++) {
      CapabilityListener listener = (CapabilityListener) m_listeners.elementAt(i);
      if (listener.getSharedletMIME().equals(mime))
        listener.capabilityChanged(capability, enabled);
    }
  }
}
