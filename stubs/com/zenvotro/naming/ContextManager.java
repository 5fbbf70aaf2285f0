// Stand-in for the host platform's context manager: the host sets which context is the initial one.
package com.zenvotro.naming;

public class ContextManager
{
  private static Context s_initialContext = new Context();

  public static Context getInitialContext()
  {
    return s_initialContext;
  }

  public static void setInitialContext(Context ctx)
  {
    s_initialContext = ctx;
  }
}
