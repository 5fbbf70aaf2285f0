package com.zenvotro.whiteboardsharedlet;

import java.awt.Color;
import java.util.EventObject;

/**
 * Tells ColorSelectionListeners that a colour swatch was chosen.
 */
public class ColorSelectionEvent extends EventObject
{
    private Color m_color;

    public ColorSelectionEvent (Object source)
    {
        super (source);
    }

    public void setColor (Color color)
    {
        m_color = color;
    }
}
