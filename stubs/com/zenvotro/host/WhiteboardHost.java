// Example host: a stand-in for the collaboration host program that loads the whiteboard. It makes
// one in-memory session, starts the whiteboard's session logic on it and opens one window per
// participant, with a check box that grants or revokes that participant's "whiteboard" capability.
package com.zenvotro.host;

import com.zenvotro.concepts.User;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.whiteboardsharedlet.WBCanvas;
import com.zenvotro.whiteboardsharedlet.WBControl;
import com.zenvotro.whiteboardsharedlet.WhiteboardSessionLogic;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WhiteboardHost
{
  public static final String MIME = "application/x-sharedlet-whiteboard";

  /** The in-memory session: stream names and their subscribers. */
  private final Hashtable m_session = new Hashtable();
  private int m_windows = 0;

  public WhiteboardHost()
  {
    Context ctx = new Context();
    ctx.bind("services/CommunicationService", new CommunicationService(m_session, null));
    new WhiteboardSessionLogic().init(ctx);
  }

  /** Opens one participant's window; call it on the event thread, at any time. */
  public JFrame join(String userName)
  {
    User user = new User(userName);
    final CapabilitiesManager capabilities = new CapabilitiesManager();
    capabilities.setCapable(MIME, "whiteboard", true);
    Context ctx = new Context();
    ctx.bind("services/CommunicationService", new CommunicationService(m_session, user));
    ctx.bind("services/SessionManager", new SessionManager(user));
    ctx.bind("services/CapabilitiesManager", capabilities);
    ContextManager.setInitialContext(ctx);

    final WBControl control = new WBControl();
    ctx.bind("sharedlets/" + MIME + "/views/com.zenvotro.whiteboardsharedlet.WBControl", control);
    final WBCanvas canvas = new WBCanvas();

    final JCheckBox capable = new JCheckBox("whiteboard control", true);
    capable.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        capabilities.setCapable(MIME, "whiteboard", capable.isSelected());
      }
    });

    JPanel palette = new JPanel(new BorderLayout());
    palette.add(view(control), BorderLayout.NORTH);
    JFrame frame = new JFrame(userName);
    frame.getContentPane().add(palette, BorderLayout.WEST);
    frame.getContentPane().add(new JScrollPane(view(canvas)), BorderLayout.CENTER);
    frame.getContentPane().add(capable, BorderLayout.SOUTH);
    frame.addWindowListener(new WindowAdapter() {
      public void windowIconified(WindowEvent e)
      {
        control.deactivate();
        canvas.deactivate();
      }

      public void windowDeiconified(WindowEvent e)
      {
        control.activate();
        canvas.activate();
      }
    });
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setBounds(40 * m_windows, 40 * m_windows, 700, 500);
    m_windows++;
    frame.setVisible(true);
    return frame;
  }

  private static Component view(SharedletView view)
  {
    return ((JavaViewRenderer) view.getRenderer("application/java")).getComponent();
  }

  /** The participants' user names come from the arguments, two by default. */
  public static void main(String[] args)
  {
    final String[] names = args.length > 0 ? args : new String[] {"alice", "bob"};
    EventQueue.invokeLater(new Runnable() {
      public void run()
      {
        WhiteboardHost host = new WhiteboardHost();
        for (int i = 0; i < names.length; i++)
          host.join(names[i]);
      }
    });
  }
}
