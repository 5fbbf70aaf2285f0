/*
 * Checks text boxes made on alice's board against bob's copies: their text, colour, font and
 * location, reopening a box by clicking near it, and removing an empty box when it loses focus. It
 * also checks font choice from the palette combos, which chooseFromCombo drives through the
 * combo's popup on an expanded palette.
 */
package com.zenvotro.whiteboardsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvotro.whiteboardsharedlet.Board.Participant;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Test;

/** Text boxes and their fonts, here and on every board. */
public class TextTest extends TwoParticipants
{
    @Test
    public void typedTextAppearsOnEveryBoardAndFollowsEdits()
    {
        alice.choose("text");
        alice.pickColor(5);
        alice.click(100, 100);
        alice.type("hello");

        TextWriter theirs = bob.only(TextWriter.class);
        assertEquals("hello", theirs.getText());
        assertEquals(Color.blue, theirs.getForeground());
        // Without a font choice, text uses plain 12-point Serif.
        assertEquals(new Font("Serif", Font.PLAIN, 12), theirs.getFont());
        assertEquals(alice.only(TextWriter.class).getLocation(), theirs.getLocation());

        alice.choose("line");
        alice.choose("text");
        // 102,103 falls inside the box opened at 100,100, so that box reopens and no second one is
        // made; the typed ! is appended on both boards.
        alice.click(102, 103);
        alice.type("!");
        assertEquals(1, alice.drawings().size());
        assertEquals(alice.only(TextWriter.class).getText(), theirs.getText());
        assertTrue(theirs.getText().contains("!"));
    }

    /** A box left empty is removed when it loses focus; the others are told to cut an ID they never got, which changes nothing. */
    @Test
    public void emptyBoxIsRemovedWhenItLosesFocus()
    {
        alice.choose("line");
        alice.drag(300, 300, 350, 350);
        alice.choose("text");
        alice.click(100, 100);
        TextWriter empty = (TextWriter) alice.drawings().get(0);
        // The box holds no text when focus is lost, so only the earlier line remains on either
        // board.
        Board.run(() -> empty.dispatchEvent(new FocusEvent(empty, FocusEvent.FOCUS_LOST)));
        Board.deliver();
        alice.only(Line.class);
        bob.only(Line.class);
    }

    @Test
    public void fontChoiceChangesTheCurrentBoxEverywhereAndBecomesTheDefault()
    {
        alice.choose("text");
        alice.click(100, 100);
        alice.type("big");
        // Size 20 from the second combo, then bold, apply to the open box on both boards.
        chooseFromCombo(alice, 1, "20");
        alice.choose("bold");
        Font expected = new Font("Serif", Font.BOLD, 20);
        assertEquals(expected, alice.only(TextWriter.class).getFont());
        assertEquals(expected, bob.only(TextWriter.class).getFont());

        // A new box at 300,300 takes the same font; index 0 on bob's board is that newest box.
        alice.click(300, 300);
        alice.type("next");
        assertEquals(expected, bob.drawings().get(0).getFont());
    }

    /** Picks an entry from a font combo (0 name, 1 size) as a user does, with its popup open. */
    static void chooseFromCombo(Participant p, int index, String item)
    {
        // Expands the palette first so the combos are shown, then selects with the popup open and
        // closes it.
        Board.run(() -> {
            p.expand();
            List<JComboBox> combos = Board.all(p.control, JComboBox.class);
            combos.get(index).showPopup();
            combos.get(index).setSelectedItem(item);
            combos.get(index).hidePopup();
        });
        Board.deliver();
    }
}
