package com.zenvotro.whiteboardsharedlet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * One participant's drawing state: the current tool, the defaults for new drawings and text, the
 * drawing in progress, the selection, the current text box and the clipboards.
 */
public class WBData
{
    /**
     * Never null: "none" is the value WBLogic itself sets when nothing is chosen.
     */
    private String m_currentTool = "none";

    // Defaults for new drawings and text, matching the palette's.
    private Color m_color = Color.black;
    private int m_lineWidth = 1;
    private String m_fontType = "Serif";
    private int m_fontSize = 12;
    private boolean m_bold = false;
    private boolean m_italic = false;
    private boolean m_underline = false;

    private Point m_firstPoint;     // where the mouse was pressed
    private Point m_secondPoint;    // where it was last dragged to

    private Shape m_newDrawingShape = null;
    private Vector m_lines = new Vector();   // hand-drawn segments

    private Component m_selectedComponent = null;
    private TextWriter m_textArea = null;

    private Clipboard m_cutClipboard = new Clipboard();
    private Clipboard m_copyClipboard = new Clipboard();

    public String getCurrentTool () { return m_currentTool; }
    public void setCurrentTool (String tool) { m_currentTool = tool; }

    public Color getColor () { return m_color; }
    public void setColor (Color color) { m_color = color; }
    public int getLineWidth () { return m_lineWidth; }
    public void setLineWidth (int lineWidth) { m_lineWidth = lineWidth; }

    public String getFontType () { return m_fontType; }
    public void setFontType (String fontType) { m_fontType = fontType; }
    public int getFontSize () { return m_fontSize; }
    public void setFontSize (int fontSize) { m_fontSize = fontSize; }
    public boolean getBold () { return m_bold; }
    public void setBold (boolean bold) { m_bold = bold; }
    public boolean getItalic () { return m_italic; }
    public void setItalic (boolean italic) { m_italic = italic; }
    public boolean getUnderline () { return m_underline; }
    public void setUnderline (boolean underline) { m_underline = underline; }

    public Point getFirstPoint () { return m_firstPoint; }
    public void setFirstPoint (Point p) { m_firstPoint = p; }
    public Point getSecondPoint () { return m_secondPoint; }
    public void setSecondPoint (Point p) { m_secondPoint = p; }

    public Shape getNewDrawingShape () { return m_newDrawingShape; }
    public void setNewDrawingShape (Shape shape) { m_newDrawingShape = shape; }

    /**
     * Makes the shape of the current tool and keeps it as the drawing in progress.
     */
    public Shape createNewShape (int x1, int y1, int x2, int y2)
    {
        m_newDrawingShape = createNewShape (m_currentTool, x1, y1, x2, y2);
        return m_newDrawingShape;
    }

    /**
     * Makes the shape of the named tool: pen and eraser give a Pen with that first segment, other
     * tools without a shape null. The drawing in progress is left alone.
     */
    public Shape createNewShape (String tool, int x1, int y1, int x2, int y2)
    {
        Shape shape;
        if (tool.equals(WBLogic.TOOL_LINE))
            shape = new Line ();
        else if (tool.equals(WBLogic.TOOL_RECT))
            shape = new Rect ();
        else if (tool.equals(WBLogic.TOOL_OVAL))
            shape = new Oval ();
        else if (tool.equals(WBLogic.TOOL_FILLEDRECT))
            shape = new FilledRect ();
        else if (tool.equals(WBLogic.TOOL_FILLEDOVAL))
            shape = new FilledOval ();
        else if (tool.equals(WBLogic.TOOL_PEN) || tool.equals(WBLogic.TOOL_ERASER))
        {
            Pen pen = new Pen ();
            pen.addLine (new LineCoordinate (x1, y1, x2, y2));
            return pen;
        }
        else
            return null;
        shape.setEndPoint (x1, y1, x2, y2);
        return shape;
    }

    public void addLine (int x1, int y1, int x2, int y2)
    {
        m_lines.addElement (new LineCoordinate (x1, y1, x2, y2));
    }

    /**
     * Empties this list alone; the pen on the board keeps its own segments.
     */
    public void clearLines ()
    {
        m_lines.removeAllElements ();
    }

    public Component getSelectedComponent () { return m_selectedComponent; }

    /**
     * Selects the shape; no text box stays current.
     */
    public void selectShapeComponent (Shape shape)
    {
        clearSelectedComponent ();
        m_selectedComponent = shape;
        shape.setStatus (true);
        setTextArea (null);
    }

    /**
     * Selects the text box and makes it the current one.
     */
    public void selectTextComponent (TextWriter textArea)
    {
        clearSelectedComponent ();
        m_selectedComponent = textArea;
        setTextArea (textArea);
    }

    /**
     * Drops the selection; the current text box stays.
     */
    public void clearSelectedComponent ()
    {
        if (m_selectedComponent instanceof Shape)
            ((Shape)m_selectedComponent).setStatus (false);
        m_selectedComponent = null;
    }

    public TextWriter getTextArea () { return m_textArea; }

    public void setTextArea (TextWriter textArea)
    {
        if (m_textArea != null)
            m_textArea.setStatus (false);
        m_textArea = textArea;
        if (textArea != null)
            textArea.setStatus (true);
    }

    /**
     * A transparent text box at location in the current font and colour, made the current one.
     */
    public TextWriter createNewTextArea (Point location)
    {
        TextWriter textArea = new TextWriter ();
        textArea.setFont (new Font (m_fontType, (m_bold? Font.BOLD : 0) + (m_italic? Font.ITALIC : 0), m_fontSize));
        textArea.setForeground (m_color);
        textArea.setBackground (Color.white);
        textArea.setOpaque (false);
        textArea.setBounds (new Rectangle (location, textArea.getPreferredSize()));
        setTextArea (textArea);
        return textArea;
    }

    /**
     * Takes the current text box's font as the default for new text.
     */
    public void refreshMyFont ()
    {
        if (m_textArea != null)
        {
            Font f = m_textArea.getFont ();
            m_fontType = f.getName ();
            m_fontSize = f.getSize ();
            m_bold = f.isBold ();
            m_italic = f.isItalic ();
        }
    }

    public Clipboard getCutClipboard () { return m_cutClipboard; }
    public Clipboard getCopyClipboard () { return m_copyClipboard; }

    /**
     * Keeps a cut component for Uncut.
     */
    public void cut (Component c)
    {
        m_cutClipboard.addElement (c);
    }

    /**
     * Takes the last cut component off the cut clipboard, or null when it is empty.
     */
    public Object getDeletedObject ()
    {
        if (m_cutClipboard.isEmpty ())
            return null;
        Object o = m_cutClipboard.lastElement ();
        m_cutClipboard.removeElementAt (m_cutClipboard.size() - 1);
        return o;
    }

    /**
     * Puts a clone of the selected component on the copy clipboard, in place of the last one.
     */
    public void copy ()
    {
        if (m_selectedComponent != null)
        {
            m_copyClipboard.removeAllElements ();
            if (m_selectedComponent instanceof Shape)
                m_copyClipboard.addElement (((Shape)m_selectedComponent).clone ());
            else
                m_copyClipboard.addElement (((TextWriter)m_selectedComponent).clone ());
        }
    }

    /**
     * The copied clone, left on the clipboard, or null when nothing was copied.
     */
    public Object getPasteObject ()
    {
        return m_copyClipboard.isEmpty () ? null : m_copyClipboard.lastElement ();
    }
}
