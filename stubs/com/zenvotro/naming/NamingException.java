// Stand-in for the host platform's naming failure: a name that the host did not bind.
package com.zenvotro.naming;

public class NamingException extends Exception
{
  public NamingException(String message)
  {
    super(message);
  }
}
