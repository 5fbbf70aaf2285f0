package com.zenvotro.whiteboardsharedlet;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * An oval outline inside the rectangle spanned by the two end points.
 */
public class Oval extends Shape
{
    double distance (int x, int y)
    {
        return Math.abs (signedDistance (getFigure (), x, y));
    }

    /**
     * The distance from the oval inside r along the ray from its centre: positive outside,
     * negative inside. A flat oval is its diameter.
     */
    static double signedDistance (Rectangle r, int x, int y)
    {
        double a = r.width / 2.0;
        double b = r.height / 2.0;
        if (a == 0 || b == 0)
            return Line2D.ptSegDist (r.x, r.y, r.x + r.width, r.y + r.height, x, y);

        double dx = x - (r.x + a);
        double dy = y - (r.y + b);
        double d = Math.hypot (dx / a, dy / b);  // 1 on the oval
        if (d == 0)
            return -Math.min (a, b);
        return Math.hypot (dx, dy) * (1 - 1 / d);
    }

    void draw (Graphics2D g)
    {
        Rectangle r = getFigure ();
        g.drawOval (r.x, r.y, r.width, r.height);
    }
}
