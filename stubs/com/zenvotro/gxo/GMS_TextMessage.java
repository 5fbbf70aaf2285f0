// Stand-in for the host platform's text message (type 1): properties alone.
package com.zenvotro.gxo;

public class GMS_TextMessage extends GMS_Message
{
}
