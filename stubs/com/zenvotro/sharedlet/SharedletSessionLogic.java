// Stand-in for the host platform's session logic interface: the sharedlet's server side.
package com.zenvotro.sharedlet;

import com.zenvotro.naming.Context;

public interface SharedletSessionLogic
{
  void init(Context ctx);

  void suspend();

  void resume();

  void shutdown();
}
