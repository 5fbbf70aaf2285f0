/*
 * Checks editing on alice's board against bob's copies: moving a selected drawing, restyling it
 * from the palette, cutting by tool, popup or shortcut, and the canvas's action listeners.
 * drawings() lists the front, newest drawing at index 0. The locations helper turns that order
 * into a list of points, so one assertion can compare both boards.
 */
package com.zenvotro.whiteboardsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvotro.whiteboardsharedlet.Board.Participant;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Selecting, moving, restyling, cutting and the board popup, here and on every board. */
public class EditTest extends TwoParticipants
{
    @Test
    public void selectedComponentMovesAndItsFinalPlaceIsShared()
    {
        alice.choose("line");
        alice.drag(100, 100, 200, 150);
        alice.choose("select");
        // The line starts at 100,100; pressing on it at 150,125 and dragging to 180,145 moves it
        // by 30,20, to 130,120.
        alice.drag(150, 125, 165, 135, 180, 145);

        assertEquals(new Point(130, 120), bob.only(Line.class).getLocation());
        // A fresh layout pass must not put alice's moved line back at its old place.
        Board.run(() -> {
            alice.canvas.invalidate();
            alice.frame.validate();
        });
        assertEquals(new Point(130, 120), alice.only(Line.class).getLocation());
    }

    @Test
    public void swatchAndLineWidthRestyleTheSelectionOrTheNextDrawing()
    {
        alice.choose("rect");
        alice.drag(100, 100, 200, 160);
        alice.choose("select");
        // 100,130 is on the rectangle's left stroke, which selects it, so the swatch and width
        // choices below restyle it rather than the next drawing.
        alice.click(100, 130);
        alice.pickColor(5);
        alice.pickLineWidth(3);
        Rect theirs = bob.only(Rect.class);
        assertEquals(Color.blue, theirs.getColor());
        assertEquals(9, theirs.getLineWidth());
        // With width 9 the bounds grow to 96 through 206 and 96 through 166, against 99 through
        // 203 with width 3.
        assertEquals(new Rectangle(96, 96, 110, 70), theirs.getBounds());
        assertEquals(theirs.getBounds(), alice.only(Rect.class).getBounds());

        // Clicking empty board drops the selection, so the red picked next leaves the blue
        // rectangle alone; the next line takes the red and keeps width 9.
        alice.click(400, 400);
        alice.pickColor(1);
        assertEquals(Color.blue, theirs.getColor());
        alice.choose("line");
        alice.drag(300, 300, 350, 320);
        Line line = (Line) bob.drawings().get(0);
        assertEquals(Color.red, line.getColor());
        assertEquals(9, line.getLineWidth());
    }

    /** An eraser stroke's white has no swatch: selecting it keeps the palette's colour, and a swatch still restyles. */
    @Test
    public void selectingAnEraserStrokeKeepsTheSwatchesWorking()
    {
        alice.choose("eraser");
        alice.drag(200, 200, 260, 200);
        alice.choose("select");
        // 230,200 is on the eraser stroke; its white matches no swatch, so the palette stays
        // black.
        alice.click(230, 200);
        assertEquals(Color.black, alice.control.getColor());
        alice.pickColor(1);
        alice.choose("line");
        alice.drag(100, 100, 200, 150);
        Line line = (Line) bob.drawings().get(0);
        assertEquals(Color.red, line.getColor());
        alice.choose("select");
        alice.click(150, 125);
        // With the red line selected, swatch 5 turns it blue.
        alice.pickColor(5);
        assertEquals(Color.blue, line.getColor());
    }

    /** Line width is only for outlines: selecting an outline turns the chooser on, a filled shape off. */
    @Test
    public void lineWidthChooserFollowsTheSelectedShapeKind()
    {
        alice.choose(WBControl.RECTPOPUP);
        Board.run(() -> Board.buttons(WBControl.FILLEDRECT).get(0).doClick());
        alice.drag(100, 100, 200, 160);
        alice.choose("line");
        alice.drag(300, 100, 400, 200);
        alice.choose("select");
        // 350,150 is on the outline line, which enables the width chooser; 150,130 is inside the
        // filled rectangle, which disables it.
        alice.click(350, 150);
        assertTrue(alice.button(WBControl.LINEWIDTHPOPUP).isEnabled());
        alice.click(150, 130);
        assertFalse(alice.button(WBControl.LINEWIDTHPOPUP).isEnabled());
    }

    @Test
    public void cutToolRemovesWhatIsPressedAndReleasedOn()
    {
        alice.choose("line");
        alice.drag(100, 100, 200, 150);
        alice.choose("rect");
        alice.drag(300, 100, 400, 200);
        alice.choose("selectcut");

        // Pressing on the line and releasing at 300,150, on the rectangle's left edge, removes
        // neither drawing.
        alice.drag(150, 125, 300, 150);
        assertEquals(2, bob.drawings().size());
        // A press and release at one point on the line cuts it on both boards.
        alice.drag(150, 125);
        bob.only(Rect.class);
        alice.only(Rect.class);
    }

    @Test
    public void popupCutsCopiesPastesUncutsAndReorders()
    {
        alice.choose("line");
        alice.drag(100, 100, 200, 150);
        alice.choose("oval");
        alice.drag(120, 80, 220, 180);
        alice.choose("select");
        // Before anything is selected, the popup over the line offers no entries.
        assertEquals(List.of(), alice.popupAt(150, 125));

        alice.click(150, 125);
        assertEquals(List.of("cut", "copy", "front"), alice.popupAt(150, 125));
        alice.popup(150, 125, "copy");
        // The two pastes of the copied line land at 105,105 and then 110,110, each in front, so
        // the list reads newest first, ahead of the oval and the original line.
        alice.shortcut('V');
        alice.shortcut('V');
        assertEquals(List.of(new Point(110, 110), new Point(105, 105), new Point(120, 80), new Point(100, 100)), locations(bob));
        assertEquals(locations(alice), locations(bob));

        // front brings the original line at 100,100 to index 0; the X shortcut then cuts it,
        // leaving three drawings and a popup of paste and uncut.
        alice.popup(150, 125, "front");
        assertEquals(new Point(100, 100), locations(bob).get(0));
        alice.shortcut('X');
        assertEquals(3, bob.drawings().size());
        assertEquals(List.of("paste", "uncut"), alice.popupAt(150, 125));
        // uncut restores the line, again in front.
        alice.popup(150, 125, "uncut");
        assertEquals(new Point(100, 100), locations(bob).get(0));

        // 170,81 is on the top of the oval, whose box starts at 120,80; the B shortcut sends it to
        // the back, index 3.
        alice.click(170, 81);
        alice.shortcut('B');
        assertEquals(new Point(120, 80), locations(bob).get(3));
        assertEquals(locations(alice), locations(bob));
    }

    /** Once the selected text box is cut, a swatch is kept for new drawings. */
    @Test
    public void swatchAfterCuttingTheSelectedTextBoxIsKeptForNewDrawings()
    {
        alice.choose("text");
        alice.click(100, 100);
        alice.type("hi");
        alice.choose("select");
        // 105,105 is inside the text box opened at 100,100, so it is selected before the X
        // shortcut cuts it.
        alice.click(105, 105);
        alice.shortcut('X');
        alice.pickColor(1);
        alice.choose("line");
        alice.drag(300, 300, 350, 320);
        assertEquals(Color.red, bob.only(Line.class).getColor());
    }

    /** A listener taken off the board no longer hears the shortcuts. */
    @Test
    public void removedListenerHearsNoShortcut()
    {
        List<String> heard = new ArrayList<>();
        ActionListener listener = e -> heard.add(e.getActionCommand());
        // Adding and removing the same listener in one event-thread run must leave the C shortcut
        // unheard.
        Board.run(() -> {
            alice.canvas.addActionListener(listener);
            alice.canvas.removeActionListener(listener);
        });
        alice.shortcut('C');
        assertEquals(List.of(), heard);
    }

    /**
     * The location of each drawing in drawings() order, front first.
     */
    static List<Point> locations(Participant p)
    {
        List<Point> locations = new ArrayList<>();
        for (Component c : p.drawings())
            locations.add(c.getLocation());
        return locations;
    }
}
