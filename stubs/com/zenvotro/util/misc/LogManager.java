// Stand-in for the host platform's log: every entry goes to standard error.
package com.zenvotro.util.misc;

public class LogManager
{
  public static void err(String source, String message)
  {
    System.err.println(source + ": " + message);
  }

  public static void err(String source, String message, Throwable t)
  {
    err(source, message + ": " + t);
  }

  public static void err(int level, String source, String message)
  {
    err(source, "[" + level + "] " + message);
  }
}
