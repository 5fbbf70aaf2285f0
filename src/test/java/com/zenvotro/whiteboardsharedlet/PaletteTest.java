/*
 * Checks alice's and bob's palettes and canvases directly: hover borders and tool tips, expanding
 * and collapsing the swatch area, and which tools and font combo are enabled. It also covers the
 * capability toggle, window iconifying, and the IDs and renderers the views give the host.
 * Synthetic mouse and window events are dispatched inside Board.run. tipShowing searches every
 * window for a showing tool tip, because the tip appears only after a delay.
 */
package com.zenvotro.whiteboardsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvotro.sharedlet.JavaViewRenderer;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.junit.Test;

/** The palette, the capability, deactivation and what the views show the host. */
public class PaletteTest extends TwoParticipants
{
    private static void hover(Component c, int id)
    {
        // Sends an enter or exit event at 3,3 inside the component, with no button or modifiers,
        // on the event thread.
        Board.run(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 3, 3, 0, false)));
    }

    @Test
    public void paletteHoversExpandsOpensPopupsShowsTipsAndEnablesWhatApplies() throws Exception
    {
        AbstractButton pen = alice.button("pen");
        hover(pen, MouseEvent.MOUSE_ENTERED);
        assertTrue(pen.getBorder() instanceof BevelBorder);
        // The button is not registered with the shared tool-tip manager, yet its tip must still
        // show; the loop polls every 50 ms for up to 4 seconds.
        assertFalse(List.of(pen.getMouseListeners()).contains(ToolTipManager.sharedInstance()));
        long end = System.currentTimeMillis() + 4000;
        while (!tipShowing("Pen") && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(tipShowing("Pen"));
        hover(pen, MouseEvent.MOUSE_EXITED);
        assertTrue(pen.getBorder() instanceof EmptyBorder);

        assertEquals(List.of(), alice.swatches());
        // Clicking the arrow button expands the palette: eight swatches appear and the preferred
        // height becomes 150. A second click at the end collapses it back to 40.
        Board.run(() -> Board.clickOn(alice.control.m_arrowButton, 5, 5));
        assertEquals(8, alice.swatches().size());
        assertEquals(150, alice.control.getPreferredSize().height);
        AbstractButton oval = alice.button("oval");
        // Hovering the oval tool also raises the border of its popup arrow button.
        hover(oval, MouseEvent.MOUSE_ENTERED);
        assertTrue(alice.button(WBControl.OVALPOPUP).getBorder() instanceof BevelBorder);

        // Both select tools stay disabled while the board is empty, and the font combo is enabled
        // only while the text tool is chosen.
        assertFalse(alice.button("select").isEnabled());
        assertFalse(alice.button("selectcut").isEnabled());
        assertFalse(Board.all(alice.control, JComboBox.class).get(0).isEnabled());
        alice.choose("text");
        assertTrue(Board.all(alice.control, JComboBox.class).get(0).isEnabled());
        alice.choose(WBControl.RECTPOPUP);
        AbstractButton rect = alice.button("rect");
        // The rectangle popup opens below the rect button: the gap between their screen tops is at
        // least the button's height.
        int below = Board.onEdt(() -> Board.buttons(WBControl.RECT).get(0).getLocationOnScreen().y - rect.getLocationOnScreen().y);
        assertTrue(below >= rect.getHeight());
        Board.run(() -> Board.buttons(WBControl.RECT).get(0).doClick());
        assertFalse(Board.all(alice.control, JComboBox.class).get(0).isEnabled());
        alice.drag(100, 100, 200, 150);
        // After the first drawing, the select tool becomes enabled.
        assertTrue(alice.button("select").isEnabled());

        Board.run(() -> Board.clickOn(alice.control.m_arrowButton, 5, 5));
        assertEquals(List.of(), alice.swatches());
        assertEquals(40, alice.control.getPreferredSize().height);
    }

    private static boolean tipShowing(String text)
    {
        return Board.onEdt(() -> {
            for (Window w : Window.getWindows())
                for (JToolTip tip : Board.all(w, JToolTip.class))
                    if (tip.isShowing() && text.equals(tip.getTipText()))
                        return true;
            return false;
        });
    }

    @Test
    public void revokedCapabilityLocksThePaletteAndFinishesTheStroke()
    {
        // The pen stroke is pressed and dragged but never released; turning the capability off in
        // the same run ends it, so alice receives one pen.
        bob.choose("pen");
        bob.expand();
        Board.run(() -> {
            bob.mouse(MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1);
            bob.mouse(MouseEvent.MOUSE_DRAGGED, 120, 110, MouseEvent.NOBUTTON);
            bob.mouse(MouseEvent.MOUSE_DRAGGED, 140, 100, MouseEvent.NOBUTTON);
            bob.capable.doClick();
        });
        Board.deliver();
        alice.only(Pen.class);
        assertFalse(bob.button("pen").isEnabled());
        // With the capability off, the pen button is disabled, the palette is collapsed and a
        // further drag sends nothing.
        assertEquals(List.of(), bob.swatches());
        bob.drag(300, 300, 350, 350);
        assertEquals(1, alice.drawings().size());

        // Turning the capability back on re-enables the palette, and a drag reaches alice again.
        Board.run(bob.capable::doClick);
        assertTrue(bob.button("pen").isEnabled());
        bob.drag(300, 300, 350, 350);
        assertEquals(2, alice.drawings().size());
    }

    @Test
    public void deactivationFinishesTheMoveDropsTheSelectionAndLocksTextBoxes()
    {
        alice.choose("text");
        alice.click(300, 300);
        alice.type("note");
        bob.choose("line");
        bob.drag(100, 100, 200, 150);
        bob.choose("select");
        bob.click(150, 125);
        // Iconifying bob's window mid-drag ends the move: the line, moved by 20,10 from 100,100,
        // is at 120,110 on alice's board, and bob's selection is gone.
        Board.run(() -> {
            bob.mouse(MouseEvent.MOUSE_PRESSED, 150, 125, MouseEvent.BUTTON1);
            bob.mouse(MouseEvent.MOUSE_DRAGGED, 170, 135, MouseEvent.NOBUTTON);
            bob.frame.dispatchEvent(new WindowEvent(bob.frame, WindowEvent.WINDOW_ICONIFIED));
        });
        Board.deliver();
        assertEquals(new java.awt.Point(120, 110), alice.drawings().get(0).getLocation());
        assertEquals(List.of(), bob.popupAt(150, 125));

        // Alice's note is at index 1, behind bob's newer line; in text mode it is editable until
        // bob's window is iconified again.
        bob.choose("text");
        TextWriter note = (TextWriter) bob.drawings().get(1);
        assertTrue(note.isEditable());
        Board.run(() -> bob.frame.dispatchEvent(new WindowEvent(bob.frame, WindowEvent.WINDOW_ICONIFIED)));
        assertFalse(note.isEditable());
    }

    @Test
    public void viewsAnswerTheHostWithTheirIdsRenderersAndCanvasState()
    {
        assertEquals("Whiteboard Control", alice.control.getID());
        assertEquals("Whiteboard Canvas", alice.canvas.getID());
        // Only application/java yields a renderer, which wraps the view itself; text/html yields
        // null.
        assertSame(alice.control, ((JavaViewRenderer) alice.control.getRenderer("application/java")).getComponent());
        assertSame(alice.canvas, ((JavaViewRenderer) alice.canvas.getRenderer("application/java")).getComponent());
        assertNull(alice.control.getRenderer("text/html"));
        assertNull(alice.canvas.getRenderer("text/html"));

        WBCanvas canvas = alice.canvas;
        Board.run(() -> canvas.setMode(WBCanvas.SHAPE_MODE));
        // setMode(7) leaves the mode at SHAPE_MODE.
        Board.run(() -> canvas.setMode(7));
        assertEquals(WBCanvas.SHAPE_MODE, canvas.getMode());

        List<Component> hidden = new ArrayList<>();
        Component label = new JLabel("active"), border = new BorderComponent();
        for (Component c : new Component[] {label, border})
            c.addComponentListener(new ComponentAdapter() {
                public void componentHidden(ComponentEvent e)
                {
                    hidden.add(e.getComponent());
                }
            });
        // The label is added twice and the border once; refresh hides the border first and then
        // the label, with one event each, and both end up visible again.
        Board.run(() -> {
            canvas.addActiveComponent(label);
            canvas.addActiveComponent(border);
            canvas.addActiveComponent(label);
            canvas.refresh();
        });
        Board.deliver();
        assertEquals(List.of(border, label), hidden);
        assertTrue(label.isVisible() && border.isVisible());
    }
}
