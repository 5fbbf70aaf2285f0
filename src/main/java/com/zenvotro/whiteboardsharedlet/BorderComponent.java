package com.zenvotro.whiteboardsharedlet;

import java.awt.Component;

/**
 * A component on the board's border; WBCanvas keeps these first among its active components.
 */
public class BorderComponent extends Component
{
}
