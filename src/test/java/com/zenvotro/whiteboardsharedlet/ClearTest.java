package com.zenvotro.whiteboardsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Clear all, after a confirmation, on every board and in the session's history. */
public class ClearTest extends TwoParticipants
{
    /** Presses the clear button and answers the confirmation dialog. */
    private void clearAll(String answer)
    {
        AbstractButton clear = alice.button("clear");
        SwingUtilities.invokeLater(clear::doClick);
        Board.answerDialog(answer);
        Board.deliver();
    }

    @Test
    public void confirmedClearEmptiesEveryBoardAndTheHistory()
    {
        alice.choose("line");
        alice.drag(100, 100, 200, 150);
        bob.choose("rect");
        bob.drag(300, 100, 400, 200);

        clearAll("Cancel");
        assertEquals(2, alice.drawings().size());
        assertEquals(2, bob.drawings().size());

        clearAll("OK");
        assertEquals(List.of(), alice.drawings());
        assertEquals(List.of(), bob.drawings());
        assertEquals(List.of(), board.join("carol").drawings());
    }

    /** A clear from elsewhere leaves nothing to select: the select tools fall back to none and are disabled. */
    @Test
    public void remoteClearResetsTheSelectTools()
    {
        alice.choose("line");
        alice.drag(100, 100, 200, 150);
        bob.choose("select");
        bob.click(150, 125);

        clearAll("OK");
        assertFalse(bob.button("select").isEnabled());
        bob.drag(150, 125, 180, 140);
        assertEquals(List.of(), bob.drawings());
        bob.choose("line");
        bob.drag(100, 100, 200, 150);
        alice.only(Line.class);
    }
}
