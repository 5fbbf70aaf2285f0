// Stand-in for the host platform's request replyer; the in-memory session sends no requests.
package com.zenvotro.gxo;

public interface GMS_MessageReplyer
{
}
