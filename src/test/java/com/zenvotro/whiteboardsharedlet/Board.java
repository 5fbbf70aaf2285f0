package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.host.WhiteboardHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Test helper: one example host session, whose participants' views are driven as a user drives
 * them, on the event thread.
 */
class Board
{
    final WhiteboardHost host = onEdt(WhiteboardHost::new);
    private final List<JFrame> frames = new ArrayList<>();

    /** Opens a participant's window the way the example host does and waits for the board state. */
    Participant join(String name)
    {
        JFrame frame = onEdt(() -> host.join(name));
        frames.add(frame);
        deliver();
        return new Participant(frame);
    }

    void close()
    {
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
            return null;
        });
    }

    static <T> T onEdt(Callable<T> task)
    {
        List<T> result = new ArrayList<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.add(task.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result.get(0);
    }

    static void run(Runnable task)
    {
        onEdt(() -> {
            task.run();
            return null;
        });
    }

    /** Lets every queued message reach its listeners: each pass on the event thread is one hop. */
    static void deliver()
    {
        for (int i = 0; i < 6; i++)
            run(() -> {});
    }

    /** All components of that type below c, in tree order. */
    static <T> List<T> all(Container c, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    /** The showing buttons, menu items and check boxes with that action command, in all windows. */
    static List<AbstractButton> buttons(String command)
    {
        List<AbstractButton> found = new ArrayList<>();
        for (Window w : Window.getWindows())
            for (AbstractButton b : all(w, AbstractButton.class))
                if (b.isShowing() && command.equals(b.getActionCommand()))
                    found.add(b);
        return found;
    }

    /** Answers the showing dialog by its button (for example "OK" or "Cancel"). */
    static void answerDialog(String text)
    {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            boolean answered = onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                        for (AbstractButton b : all(w, AbstractButton.class))
                            if (text.equals(b.getText())) {
                                b.doClick();
                                return true;
                            }
                return false;
            });
            if (answered)
                return;
            Thread.yield();
        }
        throw new AssertionError("no dialog");
    }

    /** One participant's window: its palette, its board and its capability check box. */
    static class Participant
    {
        final JFrame frame;
        final WBControl control;
        final WBCanvas canvas;
        final JCheckBox capable;

        Participant(JFrame frame)
        {
            this.frame = frame;
            control = all(frame, WBControl.class).get(0);
            canvas = all(frame, WBCanvas.class).get(0);
            capable = all(frame, JCheckBox.class).get(0);
        }

        /** Clicks a palette button by its action command, opening the advanced rows when it is there. */
        void choose(String command)
        {
            run(() -> {
                if (find(command) == null)
                    expand();
                find(command).doClick();
            });
            deliver();
        }

        /** The palette control with that action command, or null while its row is closed; on the event thread. */
        AbstractButton find(String command)
        {
            return all(control, AbstractButton.class).stream().filter(b -> command.equals(b.getActionCommand())).findFirst().orElse(null);
        }

        /** The palette control with that action command. */
        AbstractButton button(String command)
        {
            return onEdt(() -> find(command));
        }

        /** Clicks the colour swatch at that place in the palette: 0 black, 1 red, ... 5 blue, as WBControl orders them. */
        void pickColor(int index)
        {
            run(() -> {
                expand();
                clickOn(swatches().get(index), 2, 2);
            });
            deliver();
        }

        List<JLabel> swatches()
        {
            return all(control, JLabel.class).stream().filter(l -> l.getIcon() != null).toList();
        }

        /** Opens the palette's advanced rows with the arrow bar, unless they are open. */
        void expand()
        {
            if (swatches().isEmpty())
                clickOn(control.m_arrowButton, 5, 5);
        }

        /** Opens the line width popup and chooses its item: 0 for width 1, then 3, 5 and 9. */
        void pickLineWidth(int index)
        {
            choose(WBControl.LINEWIDTHPOPUP);
            run(() -> buttons("linewidth").get(index).doClick());
            deliver();
        }

        /** What is drawn or written on the board, front first. */
        List<Component> drawings()
        {
            return onEdt(() -> {
                List<Component> drawings = new ArrayList<>();
                for (Component c : canvas.getComponents())
                    if (!(c instanceof JPanel))
                        drawings.add(c);
                return drawings;
            });
        }

        <T> T only(Class<T> type)
        {
            List<Component> drawings = drawings();
            if (drawings.size() != 1 || !type.isInstance(drawings.get(0)))
                throw new AssertionError("expected one " + type.getSimpleName() + " but found " + drawings);
            return type.cast(drawings.get(0));
        }

        /** Presses the left button at the first point, drags through the others, releases at the last. */
        void drag(int... xy)
        {
            run(() -> {
                mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1], MouseEvent.BUTTON1);
                for (int i = 2; i < xy.length; i += 2)
                    mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], MouseEvent.NOBUTTON);
                mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], MouseEvent.BUTTON1);
            });
            deliver();
        }

        /** A left click on the board. */
        void click(int x, int y)
        {
            run(() -> {
                mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1);
                mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1);
                mouse(MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON1);
            });
            deliver();
        }

        /** A right click on the board, which opens its popup. */
        void rightClick(int x, int y)
        {
            run(() -> mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3));
            deliver();
        }

        /** Right-clicks the board at (x, y), reads which popup items are enabled, and closes the popup. */
        List<String> popupAt(int x, int y)
        {
            rightClick(x, y);
            return onEdt(() -> {
                List<String> enabled = new ArrayList<>();
                for (String command : new String[] {"cut", "copy", "paste", "uncut", "front", "back"})
                    if (buttons(command).get(0).isEnabled())
                        enabled.add(command);
                MenuSelectionManager.defaultManager().clearSelectedPath();
                return enabled;
            });
        }

        /** Right-clicks the board at (x, y) and chooses the popup item with that command. */
        void popup(int x, int y, String command)
        {
            rightClick(x, y);
            run(() -> buttons(command).get(0).doClick());
            deliver();
        }

        /** Sends a mouse event to what a user's mouse reaches at (x, y) on the board. */
        void mouse(int id, int x, int y, int button)
        {
            Component target = canvas;
            for (Component c : canvas.getComponents())
                if (c.isVisible() && c.getBounds().contains(x, y) && c.getMouseListeners().length > 0) {
                    target = c;
                    break;
                }
            Point p = SwingUtilities.convertPoint(canvas, x, y, target);
            int modifiers = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED
                    ? (button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK) : 0;
            target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, p.x, p.y, 1,
                    button == MouseEvent.BUTTON3, button));
        }

        /** Types the text into the board's current text box, key by key. */
        void type(String text)
        {
            run(() -> {
                TextWriter box = all(canvas, TextWriter.class).stream().filter(TextWriter::getStatus).findFirst().get();
                for (char ch : text.toCharArray()) {
                    box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
                    box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
                }
            });
            deliver();
        }

        /** Ctrl and a letter, pressed and released on the board. */
        void shortcut(char letter)
        {
            run(() -> {
                for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED})
                    canvas.dispatchEvent(new KeyEvent(canvas, id, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, letter, KeyEvent.CHAR_UNDEFINED));
            });
            deliver();
        }
    }

    /** A left click on any component. */
    static void clickOn(Component c, int x, int y)
    {
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1));
    }
}
