package com.zenvotro.whiteboardsharedlet;

/**
 * Listens for colour swatch choices on WBControl.
 */
public interface ColorSelectionListener
{
    public void colorSelected (ColorSelectionEvent ce);
}
