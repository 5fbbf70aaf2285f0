package com.zenvotro.whiteboardsharedlet;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;

/**
 * A straight line from the first end point to the second.
 */
public class Line extends Shape
{
    double distance (int x, int y)
    {
        Point p1 = getFirstPoint (), p2 = getSecondPoint ();
        return Line2D.ptSegDist (p1.x, p1.y, p2.x, p2.y, x, y);
    }

    void draw (Graphics2D g)
    {
        Point p1 = getFirstPoint (), p2 = getSecondPoint ();
        g.drawLine (p1.x, p1.y, p2.x, p2.y);
    }
}
