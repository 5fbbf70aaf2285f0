package com.zenvotro.whiteboardsharedlet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A drawing on the board: a lightweight component that paints one figure in its colour and line
 * width. The end points are in the shape's own coordinates; WBLogic leaves a margin of
 * (lineWidth-1)/2 around them for the stroke, so the figure is drawn moved by that margin.
 */
public abstract class Shape extends Component
{
    /**
     * How far beyond half the line width a point still counts as on the figure.
     */
    static final int s_slack = 3;

    private Color m_color = Color.black;
    private int m_lineWidth = 1;
    private Point m_firstPoint = new Point ();
    private Point m_secondPoint = new Point ();
    /**
     * True while the shape is selected; a selected shape is drawn with a dashed frame.
     */
    private boolean m_status = false;

    public void setColor (Color color)
    {
        m_color = color;
    }

    public Color getColor ()
    {
        return m_color;
    }

    public void setLineWidth (int lineWidth)
    {
        m_lineWidth = lineWidth;
    }

    public int getLineWidth ()
    {
        return m_lineWidth;
    }

    public void setEndPoint (int x1, int y1, int x2, int y2)
    {
        m_firstPoint = new Point (x1, y1);
        m_secondPoint = new Point (x2, y2);
    }

    public Point getFirstPoint ()
    {
        return new Point (m_firstPoint);
    }

    public Point getSecondPoint ()
    {
        return new Point (m_secondPoint);
    }

    /**
     * The rectangle with the end points as opposite corners.
     */
    Rectangle getFigure ()
    {
        Rectangle r = new Rectangle (m_firstPoint);
        r.add (m_secondPoint);
        return r;
    }

    public void setStatus (boolean selected)
    {
        m_status = selected;
        repaint ();
    }

    /**
     * location is on the board.
     */
    public boolean isInBounds (Point location)
    {
        return getBounds().contains (location);
    }

    /**
     * location is relative to the shape's own location; it is on the figure when it lies within
     * half the line width and s_slack of it.
     */
    public boolean isOnObject (Point location)
    {
        int w = (m_lineWidth - 1) / 2;
        return distance (location.x - w, location.y - w) <= m_lineWidth / 2.0 + s_slack;
    }

    /**
     * The distance of a point from the figure, both in end point coordinates; 0 inside a filled one.
     */
    abstract double distance (int x, int y);

    /**
     * Draws the figure; g is moved by the stroke margin and carries the colour and line width.
     */
    abstract void draw (Graphics2D g);

    public void paint (Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g.create ();
        int w = (m_lineWidth - 1) / 2;
        g2.setColor (m_color);
        g2.setStroke (new BasicStroke (m_lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.translate (w, w);
        draw (g2);
        g2.dispose ();

        if (m_status)
        {
            Graphics2D frame = (Graphics2D) g.create ();
            frame.setColor (Color.gray);
            frame.setStroke (new BasicStroke (1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {2, 2}, 0));
            Rectangle r = getBounds ();
            frame.drawRect (0, 0, r.width - 1, r.height - 1);
            frame.dispose ();
        }
    }

    /**
     * A new shape of the same kind with the same points, colour, line width and bounds.
     */
    public Object clone ()
    {
        Shape shape;
        try
        {
            shape = getClass().getDeclaredConstructor().newInstance ();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException (e);
        }
        shape.setColor (m_color);
        shape.setLineWidth (m_lineWidth);
        shape.setEndPoint (m_firstPoint.x, m_firstPoint.y, m_secondPoint.x, m_secondPoint.y);
        shape.setBounds (getBounds ());
        return shape;
    }
}
