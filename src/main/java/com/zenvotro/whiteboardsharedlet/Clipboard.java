package com.zenvotro.whiteboardsharedlet;

import java.util.Vector;

/**
 * Holds what was cut or copied, the last one at the end.
 */
public class Clipboard extends Vector
{
}
