package com.zenvotro.whiteboardsharedlet;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A filled rectangle spanned by the two end points. It is no Rect, since only outlines take a
 * line width.
 */
public class FilledRect extends Shape
{
    double distance (int x, int y)
    {
        return Math.max (0, Rect.signedDistance (getFigure (), x, y));
    }

    void draw (Graphics2D g)
    {
        Rectangle r = getFigure ();
        g.fillRect (r.x, r.y, r.width + 1, r.height + 1);
    }
}
