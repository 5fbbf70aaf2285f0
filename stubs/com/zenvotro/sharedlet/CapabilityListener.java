// Stand-in for the host platform's capability listener.
package com.zenvotro.sharedlet;

public interface CapabilityListener
{
  String getSharedletMIME();

  void capabilityChanged(String capability, boolean enabled);
}
