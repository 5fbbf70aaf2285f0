package com.zenvotro.whiteboardsharedlet;

import java.awt.Point;

import javax.swing.JTextArea;

/**
 * A text box on the board.
 */
public class TextWriter extends JTextArea
{
    /**
     * True while this is the current text box of its WBData.
     */
    private boolean m_status = false;

    /**
     * location is on the board.
     */
    public boolean isInBounds (Point location)
    {
        return getBounds().contains (location);
    }

    public boolean getStatus ()
    {
        return m_status;
    }

    public void setStatus (boolean current)
    {
        m_status = current;
    }

    /**
     * A new text box with the same text, font, colours, opacity and bounds; nothing listens to it
     * yet.
     */
    public Object clone ()
    {
        TextWriter textArea = new TextWriter ();
        textArea.setText (getText());
        textArea.setFont (getFont());
        textArea.setForeground (getForeground());
        textArea.setBackground (getBackground());
        textArea.setOpaque (isOpaque());
        textArea.setBounds (getBounds());
        return textArea;
    }
}
