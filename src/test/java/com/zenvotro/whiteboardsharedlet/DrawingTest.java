/*
 * Drives alice's board through the Board participant helpers and checks the drawing that reaches
 * bob's board. It compares bounds, colour, line width and pen segments between the two boards.
 * Where a test needs a stroke left unreleased, it sends raw mouse events inside Board.run and
 * reads the state afterwards. The pixel and segments helpers turn a painted canvas and a pen
 * stroke into values an assertion can compare.
 */
package com.zenvotro.whiteboardsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvotro.whiteboardsharedlet.Board.Participant;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.junit.Test;

/** Drawings follow the mouse and appear at the same place on every board. */
public class DrawingTest extends TwoParticipants
{
    @Test
    public void outlineShapeFollowsTheMouseAndIsSharedInItsColourAndWidth()
    {
        alice.choose("rect");
        alice.pickColor(1);
        alice.pickLineWidth(1);
        // The stroke is pressed and dragged but not released, so the outline already exists on
        // alice's board mid-stroke; swatch 1 is red and line-width choice 1 gives width 3.
        Board.run(() -> {
            alice.mouse(MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1);
            alice.mouse(MouseEvent.MOUSE_DRAGGED, 150, 120, MouseEvent.NOBUTTON);
        });
        // Mid-drag bounds 99,99,54,24 run from 99 to 153 and from 99 to 123: a pixel before the
        // press at 100,100 and three past the mouse at 150,120.
        assertEquals(new Rectangle(99, 99, 54, 24), alice.only(Rect.class).getBounds());
        // Continuing from the last mouse place to 200,160 releases the stroke; the final bounds,
        // 99 to 203 and 99 to 163, keep the same margins.
        alice.drag(150, 120, 200, 160);

        Rect mine = alice.only(Rect.class);
        Rect theirs = bob.only(Rect.class);
        assertEquals(new Rectangle(99, 99, 104, 64), mine.getBounds());
        assertEquals(mine.getBounds(), theirs.getBounds());
        assertEquals(Color.red, theirs.getColor());
        assertEquals(3, theirs.getLineWidth());
    }

    @Test
    public void filledShapeIsChosenFromThePopupAndDrawnFilled()
    {
        alice.choose("oval");
        // Line-width choice 3 is made here, yet the filled oval is drawn with width 1.
        alice.pickLineWidth(3);
        alice.choose(WBControl.OVALPOPUP);
        Board.run(() -> Board.buttons(WBControl.FILLEDOVAL).get(0).doClick());
        Board.deliver();
        // Once the filled oval is picked, the palette's oval button carries the foval icon.
        JButton oval = (JButton) Board.buttons("foval").get(0);
        assertEquals("foval", ((ImageIcon) oval.getIcon()).getDescription());

        alice.drag(100, 100, 160, 140);
        FilledOval theirs = bob.only(FilledOval.class);
        // Dragging from 100,100 to 160,140 gives 62 by 42: x runs 100 to 161 and y 100 to 141,
        // with no stroke margin before the press point.
        assertEquals(new Rectangle(100, 100, 62, 42), theirs.getBounds());
        assertEquals(alice.only(FilledOval.class).getBounds(), theirs.getBounds());
        assertEquals(1, theirs.getLineWidth());
    }

    @Test
    public void penAndEraserStrokesAreSharedSegmentBySegment()
    {
        alice.choose("pen");
        // Four mouse points make three segments, each starting where the previous one ended.
        alice.drag(50, 50, 60, 55, 80, 70, 100, 70);
        Pen theirs = bob.only(Pen.class);
        assertEquals(segments(alice.only(Pen.class)), segments(theirs));
        assertEquals(List.of("50,50,60,55", "60,55,80,70", "80,70,100,70"), segments(theirs));
        // The bounds span x 50 to 100 and y 50 to 70 inclusive, hence 51 by 21.
        assertEquals(new Rectangle(50, 50, 51, 21), theirs.getBounds());
        assertEquals(alice.only(Pen.class).getBounds(), theirs.getBounds());
        // 90,70 lies on the last segment, so bob's painted board is black there.
        assertEquals(Color.black, pixel(bob, 90, 70));

        alice.choose("eraser");
        alice.drag(200, 200, 210, 200, 220, 205);
        // Index 0 is the newest drawing, the eraser stroke: a Pen drawn in white with the eraser's
        // fixed width.
        Pen eraser = (Pen) bob.drawings().get(0);
        assertEquals(Color.white, eraser.getColor());
        assertEquals(WBLogic.s_eraserSize, eraser.getLineWidth());
        assertEquals(alice.drawings().get(0).getBounds(), eraser.getBounds());
    }

    /** The colour at (x, y) of the board as it paints itself. */
    static Color pixel(Participant p, int x, int y)
    {
        // The image has the canvas's size, so x and y must lie inside it or getRGB throws.
        BufferedImage image = new BufferedImage(p.canvas.getWidth(), p.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        // The canvas paints into the image inside Board.run, and the pixel is read only after that
        // returns.
        Board.run(() -> {
            Graphics g = image.getGraphics();
            p.canvas.paint(g);
            g.dispose();
        });
        return new Color(image.getRGB(x, y));
    }

    /**
     * Lists a pen's segments as x1,y1,x2,y2 strings in stroke order, casting each element of
     * getLines to LineCoordinate.
     */
    static List<String> segments(Pen pen)
    {
        List<String> segments = new ArrayList<>();
        for (Object o : pen.getLines()) {
            LineCoordinate l = (LineCoordinate) o;
            segments.add(l.m_x1 + "," + l.m_y1 + "," + l.m_x2 + "," + l.m_y2);
        }
        return segments;
    }

    /** The selector picks a shape only on its figure: an outline by its stroke, a filled shape inside too. */
    @Test
    public void selectorPicksAShapeOnlyOnItsFigure()
    {
        alice.choose("rect");
        alice.pickColor(1);
        alice.drag(100, 100, 200, 160);
        alice.choose("line");
        alice.pickColor(5);
        alice.drag(300, 100, 400, 200);
        alice.choose(WBControl.RECTPOPUP);
        Board.run(() -> Board.buttons(WBControl.FILLEDRECT).get(0).doClick());
        alice.pickColor(3);
        alice.drag(100, 300, 200, 360);
        alice.choose("select");

        // 150,130 is inside the red outline rectangle but off its stroke, so nothing is selected
        // and the popup has no entries.
        alice.click(150, 130);
        assertEquals(List.of(), alice.popupAt(150, 130));
        // 101,130 is on the rectangle's left stroke; selecting it sets the palette colour to the
        // shape's red and the popup offers cut.
        alice.click(101, 130);
        assertEquals(Color.red, alice.control.getColor());
        assertTrue(alice.popupAt(101, 130).contains("cut"));
        // 350,150 lies on the blue line from 300,100 to 400,200, and 150,330 lies inside the green
        // filled rectangle.
        alice.click(350, 150);
        assertEquals(Color.blue, alice.control.getColor());
        alice.click(150, 330);
        assertEquals(Color.green, alice.control.getColor());
        // 350,170 is 20 pixels below the line, so the click selects nothing.
        alice.click(350, 170);
        assertEquals(List.of(), alice.popupAt(350, 170));
    }
}
