// Stand-in for the host platform's messaging failure.
package com.zenvotro.gxo;

public class GXO_Exception extends Exception
{
  public GXO_Exception(String message)
  {
    super(message);
  }
}
