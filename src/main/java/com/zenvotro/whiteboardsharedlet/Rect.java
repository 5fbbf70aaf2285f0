package com.zenvotro.whiteboardsharedlet;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A rectangle outline spanned by the two end points.
 */
public class Rect extends Shape
{
    double distance (int x, int y)
    {
        return Math.abs (signedDistance (getFigure (), x, y));
    }

    /**
     * Outside r, the distance to it; inside, minus the distance to the nearest edge.
     */
    static double signedDistance (Rectangle r, int x, int y)
    {
        int dx = Math.max (r.x - x, x - (r.x + r.width));
        int dy = Math.max (r.y - y, y - (r.y + r.height));
        if (dx <= 0 && dy <= 0)
            return Math.max (dx, dy);
        return Math.hypot (Math.max (dx, 0), Math.max (dy, 0));
    }

    void draw (Graphics2D g)
    {
        Rectangle r = getFigure ();
        g.drawRect (r.x, r.y, r.width, r.height);
    }
}
