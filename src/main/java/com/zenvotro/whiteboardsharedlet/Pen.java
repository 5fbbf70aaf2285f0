package com.zenvotro.whiteboardsharedlet;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Vector;

/**
 * A freehand stroke: segments in board coordinates, as drawn or received. It is drawn relative to
 * getOffset, the top-left corner of all segment points, so it moves with its location.
 */
public class Pen extends Shape
{
    private Vector m_lines = new Vector ();

    public void addLine (LineCoordinate line)
    {
        m_lines.addElement (line);
    }

    public Vector getLines ()
    {
        return m_lines;
    }

    /**
     * The rectangle that all segment points span.
     */
    private Rectangle getExtent ()
    {
        LineCoordinate l = (LineCoordinate) m_lines.elementAt (0);
        Rectangle extent = new Rectangle (l.m_x1, l.m_y1, 0, 0);
        for (int i=0 ; i<m_lines.size() ; i++)
        {
            l = (LineCoordinate) m_lines.elementAt (i);
            extent.add (l.m_x1, l.m_y1);
            extent.add (l.m_x2, l.m_y2);
        }
        return extent;
    }

    public Point getOffset ()
    {
        return getExtent().getLocation ();
    }

    /**
     * The width that the segment points span; WBLogic sizes the pen from it.
     */
    public int getWidth ()
    {
        return getExtent().width;
    }

    /**
     * The height that the segment points span.
     */
    public int getHeight ()
    {
        return getExtent().height;
    }

    /**
     * The bounds on the board. Swing paints children through this form, which would otherwise
     * take the segments' extent from getWidth and getHeight.
     */
    public Rectangle getBounds (Rectangle rv)
    {
        if (rv == null)
            return getBounds ();
        rv.setBounds (getBounds ());
        return rv;
    }

    double distance (int x, int y)
    {
        Point offset = getOffset ();
        double distance = Double.MAX_VALUE;
        for (int i=0 ; i<m_lines.size() ; i++)
        {
            LineCoordinate l = (LineCoordinate) m_lines.elementAt (i);
            distance = Math.min (distance, Line2D.ptSegDist (l.m_x1 - offset.x, l.m_y1 - offset.y, l.m_x2 - offset.x, l.m_y2 - offset.y, x, y));
        }
        return distance;
    }

    /**
     * g is already moved by the stroke margin, which handDrawing adds itself.
     */
    void draw (Graphics2D g)
    {
        Point offset = getOffset ();
        int w = (getLineWidth() - 1) / 2;
        for (int i=0 ; i<m_lines.size() ; i++)
        {
            LineCoordinate l = (LineCoordinate) m_lines.elementAt (i);
            handDrawing (g, l.m_x1 - offset.x - w, l.m_y1 - offset.y - w, l.m_x2 - offset.x - w, l.m_y2 - offset.y - w, getLineWidth());
        }
    }

    /**
     * Draws one segment lineWidth thick. The points are the segment's ends moved up-left by
     * (lineWidth-1)/2, so the stroke is centred on the ends themselves.
     */
    public static void handDrawing (Graphics g, int x1, int y1, int x2, int y2, int lineWidth)
    {
        Graphics2D g2 = (Graphics2D) g.create ();
        g2.setStroke (new BasicStroke (lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        float w = (lineWidth - 1) / 2f;
        g2.draw (new Line2D.Float (x1 + w, y1 + w, x2 + w, y2 + w));
        g2.dispose ();
    }

    public Object clone ()
    {
        Pen pen = (Pen) super.clone ();
        pen.m_lines = new Vector (m_lines);
        return pen;
    }
}
