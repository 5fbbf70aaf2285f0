// Stand-in for the host platform's stream helper.
package com.zenvotro.util.io;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil
{
  /** Reads the stream to its end; a missing stream (an absent resource) can't be read. */
  public static byte[] inputStreamToBytes(InputStream in) throws IOException
  {
    if (in == null)
      throw new IOException("no stream to read");
    try (in) {
      return in.readAllBytes();
    }
  }
}
