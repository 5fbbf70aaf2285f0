// Stand-in for the host platform's message listener.
package com.zenvotro.gxo;

public interface GMS_MessageListener
{
  void onMessage(GMS_Message m);

  void onRequest(GMS_Message m, GMS_MessageReplyer r);
}
