/*
 * Drives a shared whiteboard by turning local mouse, key, toolbar and popup events on a canvas
 * into drawing, text, selection, cut, paste and stacking changes. Each change is sent to other
 * participants as a property-keyed message on a private stream, and the same kinds of messages
 * received on a public stream are applied locally. Components are tracked in two hashtables that
 * map each component to a string ID of the form userID_count and back, plus a table of the
 * XYConstraints holding their layout bounds. A transparent panel laid over the canvas catches
 * mouse events for every tool but text, and whether it is present shifts the canvas index where
 * drawings start. Startup sends a request, waits for an update object message with the initial
 * state, and replays it through the normal handler; only then are UI listeners attached and
 * controls enabled from the whiteboard capability.
 */
package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CapabilityListener;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.util.misc.LogManager;
import com.borland.jbcl.layout.XYConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.Caret;

/**
    A class to provide logic for the whiteboard sharedlet.
*/
public class WBLogic implements ActionListener,MouseListener,MouseMotionListener,ColorSelectionListener,PopupMenuListener,GMS_MessageListener,CapabilityListener
{
    /**
     * Action-command strings for tools and menu items. The same strings go out as the MESSAGE_TYPE
     * of outgoing messages, and processMsg compares incoming types against them, so a change here
     * must be matched by every participant.
     */
    public static final String TOOL_TEXT = "text";
    public static final String TOOL_SELECT = "select";
    public static final String TOOL_SELECTANDCUT = "selectcut";
    public static final String TOOL_CUT = "cut";
    public static final String TOOL_COPY = "copy";
    public static final String TOOL_PASTE = "paste";

    /**
     * Restores the last cut object from the cut clipboard. It is only a local command: peers
     * receive the restored object as a drawing or text message from remotePasteComponent, never
     * under this string.
     */
    public static final String TOOL_UNDELETE = "uncut";
    public static final String TOOL_MOVETOFRONT = "front";
    public static final String TOOL_MOVETOBACK = "back";
    public static final String TOOL_LINE = "line";
    public static final String TOOL_RECT = "rect";
    public static final String TOOL_PEN = "pen";
    public static final String TOOL_OVAL = "oval";
    public static final String TOOL_FILLEDRECT = "frect";
    public static final String TOOL_FILLEDOVAL = "foval";
    public static final String TOOL_CLEAR = "clear";
    /**
     * The eraser is built as a pen stroke that is drawn and broadcast in white at s_eraserSize, so
     * receivers rebuild it like any other pen.
     */
    public static final String TOOL_ERASER = "eraser";

    /**
     * Used three ways: as action commands from the control bar, as message types for a style
     * change to one text box, and as property keys in TEXTCHANGED messages. Style flags travel as
     * "1" or "0".
     */
    public static final String FONTNAME = "fontname";
    public static final String FONTSIZE = "fontsize";
    public static final String FONTBOLD = "bold";
    public static final String FONTITALIC = "italic";
    public static final String FONTUNDERLINE = "underline";

    /**
     * These serve both as message types for a change to one component and as property keys
     * carrying width and packed RGB in drawing and text messages.
     */
    public static final String LINEWIDTHSELECTED = "linewidth";
    public static final String COLORSELECTED = "color";

    /**
     * MESSAGE_TYPE selects the handler in processMsg, and COMPONENTID names the target.
     * MESSAGE_PARAMETER holds the single new value of a style change. USERID is stamped on every
     * outgoing text message by broadcastMessage.
     */
    public static final String MESSAGE_TYPE = "messagetype";
    public static final String COMPONENTID = "componentid";
    public static final String MESSAGE_PARAMETER = "message_parameter";
    public static final String MOVING = "moving";
    public static final String TEXTCHANGED = "textchanged";
    public static final String TEXTINPUT = "textinput";
    public static final String USERID = "userid";

    private WBControl m_wbControl;
    WBCanvas  m_wbCanvas;
    
    /**
     * Drawings occupy canvas indexes m_start up to m_totalComponent-1, so m_totalComponent equal
     * to m_start means the canvas holds no drawing or text. Every add or remove of a drawing must
     * go through increComponentNum or decreComponentNum to keep this true.
     */
    private int m_totalComponent = 1; // it has mouseActionReceiver on the canvas to begin with
    int m_start = 1;  // the index that the first drawing is added
                      //  when the mouseActionReceiver is added on the canvas, it is the first component on canvas. But 
                      // when the mouseActionReceiver is removed from the canvas, the first drawing component is
                      // added to the canvas. So the drawing can be added to different location in component list. 

    private Hashtable m_component2XYConstraints = new Hashtable();
    /**
     * Transparent panel laid over the whole canvas so mouse presses for drawing and selection
     * reach this class instead of the components beneath. It is removed while the text tool is
     * active so clicks reach the text boxes directly.
     */
    JPanel m_mouseActionReceiver;
    /**
     * Its layout constraints, reused each time the panel is re-added and kept at the canvas size
     * by the resize listener.
     */
    XYConstraints m_mouseActionXYC;
	
	private Vector m_msgList = new Vector();
	/**
	 * Holds every text box added here so editability and caret can be switched for all of them at
	 * once. Entries are removed on cut, on clear and when a box is left empty.
	 */
	private Vector m_textAreaList = new Vector();

    private CommunicationService m_commService;

    /**
     * Set once in initialManagers. The private publisher also builds every outgoing message,
     * including the one rebuilt in initialWBState, so a failed lookup leaves sending unusable.
     */
    private GMS_Stream m_streamForPublic;
    private GMS_Stream m_streamForPrivate;
    private GMS_StreamPublisher m_publisherForPrivate;
    private GMS_StreamSubscriber m_subscriberForPublic;

    private CapabilitiesManager m_capabilitiesManager;
    private User m_myUser;
    private String m_myUserID;
    /**
     * True only while the local user holds the whiteboard capability. actionPerformed and the
     * mouse handlers do nothing while it is false.
     */
    private boolean m_controlable = false;
    /**
     * Stays false until the first update object message arrives, so text messages that come before
     * the initial state are dropped. Once set it is never reset.
     */
    private boolean m_isReady = false;

    /**
     * Line width in pixels used for eraser strokes, both when drawing locally and in the broadcast
     * properties.
     */
    static final int s_eraserSize = 9;

    /**
     * Kept in step in both directions by every add and remove. IDs are the creating user's ID, an
     * underscore and that user's counter, for example user42_3.
     */
    private Hashtable m_component2ComponentID = new Hashtable();
    private Hashtable m_componentID2Component = new Hashtable();

    /**
     * Last counter used for IDs this client created. processMsg raises it when a replayed or
     * echoed message carries a higher count under the local user's ID, so a new ID does not reuse
     * one already seen. clearAll resets it to zero.
     */
    private int m_myComponentCount = 0;
    /**
     * Local tool, default color, width and font, the selection, the active text box, the stroke
     * being drawn and both clipboards.
     */
    private WBData m_myData;
    /**
     * Scratch table for the next outgoing message. Each sender clears it, fills it and calls
     * broadcastMessage, so two senders must not fill it at the same time.
     */
    private Hashtable m_msgProperties = new Hashtable();    
    private Shape m_newDrawingShape = null;
    /**
     * Component under the pointer when the select-and-cut tool was pressed. The cut happens on
     * release only if the same component is under the pointer again.
     */
    private Component m_cutSelectedComponent = null;
    /**
     * m_drawing is set by drawingNewShape during a drag and m_moved by dragging a selection.
     * drawOrMoving sends the pending gesture and clears the flag.
     */
    private boolean m_drawing = false;
    private boolean m_moved = false;
    private boolean m_isTyping = false;   // check if some body is typing, keystroke events
    /**
     * Set on press when the pointer is already inside the selected component. Only then does a
     * click run selection again, so pressing on the selection to drag it does not first change it.
     */
    private boolean m_selectedBeforePress = false;
    /**
     * Private lock object for drawOrMoving, so sending a finished gesture is not done twice by
     * concurrent callers.
     */
    private Object m_drawOrMovingLock = new String();

    private TextWriter m_activedTextchat = null;     // the text being edited, broadcast when another tool or text is chosen

    /**
     * Builds local state, lays the receiver panel over the canvas, connects to the services, sends
     * the initial-state request and disables the controls. UI listeners are attached only later in
     * initialWBState, so no local input is handled before the state arrives.
     */
    public WBLogic (WBControl wbCn, WBCanvas wbCa)
    {
        m_myData = new WBData ();

        m_wbCanvas = wbCa;
        m_wbControl = wbCn;

        m_mouseActionReceiver = new JPanel ();
        m_mouseActionReceiver.setOpaque(false);
        // Sized to the canvas as it is now; the resize listener below keeps it matching later
        // sizes.
        m_mouseActionXYC = new XYConstraints(0, 0, m_wbCanvas.getWidth(), m_wbCanvas.getHeight());
        // Index 0 makes the panel the first child, which Swing paints last and offers mouse events
        // to first, so it sits above every drawing.
        m_wbCanvas.add (m_mouseActionReceiver, m_mouseActionXYC, 0);
        m_mouseActionReceiver.setBounds (0, 0, m_wbCanvas.getWidth(), m_wbCanvas.getHeight());
        m_wbCanvas.addComponentListener(new ComponentAdapter ()
        {
            // keep the mouse action receiver covering the whole canvas
            public void componentResized (ComponentEvent ce)
            {
                m_mouseActionXYC.setWidth (m_wbCanvas.getWidth());
                m_mouseActionXYC.setHeight (m_wbCanvas.getHeight());
                m_mouseActionReceiver.setBounds (0, 0, m_wbCanvas.getWidth(), m_wbCanvas.getHeight());
            }
        });

        // The services must be resolved first, because the request in requestInitWBState is built
        // and sent by the private publisher.
        initialManagers ();
        requestInitWBState ();  // just a request, not actual receive

        m_wbControl.setControlEnabled (false);   // before got initial state and capablities information
    }

    /**
     * Resolves the communication, session and capability services from the initial naming context,
     * finds or creates the two whiteboard streams, subscribes this object to the public one and
     * records the local user. Any failure is only logged and leaves the remaining fields null.
     */
    private void initialManagers () // get access to CommunicationService, SessionManager, CapabilitiesManager
    {
        try
        {
            Context ctx = ContextManager.getInitialContext  () ;
            CommunicationService commService = (CommunicationService) ctx.lookup( "services/CommunicationService" ) ;
            // A null result means the stream does not exist yet, and this client creates it.
            m_streamForPublic = commService.findStream("application/x-sharedlet-whiteboard/public");
            if (m_streamForPublic == null)
                m_streamForPublic = commService.createStream("application/x-sharedlet-whiteboard/public");

            m_subscriberForPublic = m_streamForPublic.createSubscriber ();
            // From here on every message on the public stream is delivered to onMessage.
            m_subscriberForPublic.setMessageListener (this);

            // messages are received on the public stream and sent on the private stream

            m_streamForPrivate = commService.findStream("application/x-sharedlet-whiteboard/private");
            if (m_streamForPrivate == null)
                m_streamForPrivate = commService.createStream("application/x-sharedlet-whiteboard/private");

            m_publisherForPrivate = m_streamForPrivate.createPublisher ();

            SessionManager sessionManager = (SessionManager) ctx.lookup("services/SessionManager");
            m_myUser = sessionManager.getMyUser ();
            // The ID string is compared with the USERID property of incoming messages and prefixes
            // every component ID this client creates.
            m_myUserID = m_myUser.getUserID().getID();

            m_capabilitiesManager = (CapabilitiesManager) ctx.lookup ("services/CapabilitiesManager");
            // Registration makes capabilityChanged run when the whiteboard capability is granted
            // or withdrawn.
            m_capabilitiesManager.addCapabilityListener (this);
        }
        catch (Exception e)
        {
            LogManager.err ("whiteboardSharedlet", "Unable to get comm service", e);
        }
    }

    private void requestInitWBState ()  // just send a request, when receive intial state, use different method to process
    {
        try
        {
            // The cast relies on this createMessage call returning an object message, unlike the
            // text messages created with the other type code elsewhere.
            GMS_ObjectMessage requestMsg = (GMS_ObjectMessage)m_publisherForPrivate.createMessage ((short)0, (short)3);
            // The request carries the local User object. The reply expected is an object message
            // with MESSAGE_TYPE "update", which onMessage hands to initialWBState.
            requestMsg.setProperty (MESSAGE_TYPE, "request");
            requestMsg.setObject (m_myUser);
            m_publisherForPrivate.broadcast (requestMsg);
        }
        catch (GXO_Exception e)
        {
            LogManager.err ("WhiteboardSharedlet", "Unable to update sessionLogic state", e);
        }
    }

    /**
     * Replays the initial state. The object is a Vector of two parallel Vectors, property names
     * and property values, in which each message's properties are followed by the name EndOfMsg.
     * Each group is loaded into one reused text message, handed to processMsg and then cleared;
     * for example names [messagetype, componentid, userid, EndOfMsg, ...] rebuild one message of
     * three properties.
     */
    private void initialWBState (GMS_ObjectMessage initMsg)
    {
        if (initMsg != null)
        {
            try
            {
                Vector v = (Vector) initMsg.getObject ();
                if (v != null)
                {
                    Vector msgPropertyName = (Vector)v.elementAt(0);
                    Vector msgProperty = (Vector)v.elementAt(1);

                    // reconstruct a message to resuse the methods of processMsg (GMS_Message m)
                    GMS_TextMessage msg = (GMS_TextMessage)m_publisherForPrivate.createMessage ((short)0, (short)1);
                    // Names and values share indexes; the value at an EndOfMsg index is never
                    // read.
                    for (int i=0 ; i<msgPropertyName.size() ; i++)
                    {
                        String name = (String)msgPropertyName.elementAt (i);
                        if (name.equals("EndOfMsg"))   
                        { 
                            // Calling processMsg directly skips the echo filter in onMessage, so
                            // the local user's own earlier drawings are rebuilt too and their IDs
                            // raise m_myComponentCount.
                            this.processMsg (msg);
                            msg.clearProperties();
                        }
                        else
                            msg.setProperty (name,  (String)msgProperty.elementAt (i));
                    }
                }
            }
            catch (GXO_Exception ge)
            {
                LogManager.err (10,"whiteboard", "can not read the initial update msg or create a new msg " + ge);
            }

            setTextAreasEditable (false);  // they are set editable again in capabilityChanged
            // Listeners are attached only here, after the state is rebuilt, so local input is
            // ignored until then.
            addListener ();

            // Controls stay disabled for users without the whiteboard capability; with it,
            // select-and-cut is still disabled when the canvas holds no drawing.
            if (m_capabilitiesManager.isCapable("application/x-sharedlet-whiteboard", "whiteboard"))
            {
                m_controlable = true;
                m_wbControl.setControlEnabled(true);
                if (m_totalComponent == m_start)
                    m_wbControl.setSelectAndCutEnabled (false);
            }
        }
    }

    /**
     * Entry point for every message on the public stream. Text messages are ignored until an
     * update object message has set m_isReady; object messages of any other type are ignored.
     */
    public void onMessage (GMS_Message m)
    {
        try
        {
            if (m instanceof GMS_TextMessage)
            {
                // get initial state through update msgs first
                if (!m_isReady)
                    return;

                GMS_TextMessage msg = (GMS_TextMessage) m;

                // USERID is stamped on every text message by broadcastMessage, which lets a client
                // recognise its own broadcasts when they come back on the public stream.
                String userID = (String) msg.getProperty (USERID);

                String messageType = (String) msg.getProperty (MESSAGE_TYPE);

                // don't process the self generated message, except moving message which is processed to keep the bounds synchronized

                if (userID.equals(m_myUserID))
                {
                    // Own drawings, text and style changes were applied locally when they were
                    // made, so their echoes are dropped; only moves are applied again.
                    if (!messageType.equals(MOVING))
                        return;
                }

                processMsg (m);
            }
            else if (m instanceof GMS_ObjectMessage)
            {
                GMS_ObjectMessage msg = (GMS_ObjectMessage)m;

                String messageType = (String)msg.getProperty (MESSAGE_TYPE);

                // m_isReady is set before the replay and never cleared, so every later text
                // message is processed.
                if (messageType.equalsIgnoreCase("update"))
                {
                    m_isReady = true;
                    processMsg (m);
                }
            }
        }
        catch (GXO_Exception e)
        {
            LogManager.err("whiteboardsharedlet", "error on message", e);
        }		
    }

    /**
     * Dispatches on MESSAGE_TYPE to one handler per message kind and is shared by live messages
     * and the replayed initial state. Each branch returns once handled, and an unknown type falls
     * through doing nothing.
     */
    private void processMsg (GMS_Message m)
    {
        try
        {
            if (m instanceof GMS_ObjectMessage)
            {
                GMS_ObjectMessage msg = (GMS_ObjectMessage)m;

                String messageType = (String)msg.getProperty (MESSAGE_TYPE);

                if (messageType.equalsIgnoreCase("update"))
                    initialWBState (msg);
            }
            else if (m instanceof GMS_TextMessage)
            {
                GMS_TextMessage msg = (GMS_TextMessage) m;

                String messageType = (String) msg.getProperty (MESSAGE_TYPE);
                String userID = (String) msg.getProperty (USERID);
                String componentID = (String) msg.getProperty (COMPONENTID);
                // For a component created under the local user's ID, the number after the last
                // underscore is parsed, e.g. user42_7 gives 7, and the counter is raised to at
                // least that so the next local ID becomes user42_8. lastIndexOf lets user IDs that
                // contain underscores still parse.
                if (userID.equals(m_myUserID) && (componentID != null))
                {
                    int index = componentID.lastIndexOf ("_");
                    int count = Integer.parseInt (componentID.substring(index+1, componentID.length()));
                    if (m_myComponentCount < count)
                        m_myComponentCount = count;
                }

                if (messageType.equals(COLORSELECTED))
                {
                    // The parameter is the signed packed RGB integer from Color.getRGB on the
                    // sender, e.g. -65536 for opaque red; new Color(int) ignores the alpha byte.
                    Color colorChoice = new Color (Integer.parseInt ((String) msg.getProperty (MESSAGE_PARAMETER)));
                    colorChangedMsg (colorChoice, componentID);
                    return;
                }
                
                if (messageType.equals(LINEWIDTHSELECTED))
                {
                    int lineWidth = Integer.parseInt ((String) msg.getProperty (MESSAGE_PARAMETER));
                    lineWidthChangedMsg (lineWidth, componentID);
                    return;
                }

                // Pen and eraser both arrive here; newDrawingMsg picks the segment or two-point
                // format from the type.
                if (messageType.equals(TOOL_LINE) || messageType.equals(TOOL_RECT) || messageType.equals(TOOL_OVAL) || messageType.equals(TOOL_FILLEDRECT) || messageType.equals(TOOL_FILLEDOVAL) ||
                    messageType.equals(TOOL_PEN) || messageType.equals(TOOL_ERASER))
                {
                    newDrawingMsg (msg, messageType, componentID);
                    return;
                }

                // TEXTCHANGED both creates a text box that is not known here yet and replaces the
                // text of one that is.
                if (messageType.equals(TEXTCHANGED))
                {
                    newTextMsg (msg, componentID);
                    return;
                }

                if (messageType.equals(FONTNAME) || messageType.equals(FONTSIZE) || messageType.equals(FONTBOLD) || messageType.equals(FONTITALIC) || messageType.equals(FONTUNDERLINE))
                {
                    fontChangedMsg (msg, messageType, componentID);
                    return;
                }

                if (messageType.equals(MOVING))
                {
                    movingMsg (msg, componentID);
                    return;
                }

                // Stacking is by canvas index, so the message only needs the component ID, not a
                // position.
                if (messageType.equals(TOOL_MOVETOFRONT) || messageType.equals(TOOL_MOVETOBACK))
                {
                    Component c = (Component)m_componentID2Component.get (componentID);
                    if (c != null)
                        moveToFrontOrBack (messageType, c);
                    else		
                        LogManager.err ("whiteboardsharedlet onMessage", "no such component exist on this machine to bring it front or put it back, componentID: " + componentID);
                    return;
                }

                if (messageType.equals(TOOL_CUT))
                {
                    if (m_componentID2Component.containsKey (componentID))
                        cutObject (componentID);
                    else
                        LogManager.err ("whiteboardsharedlet onMessage", "no such component exist on this machine to cut it, componentID: " + componentID);
                    return;
                }

                if (messageType.equals(TOOL_CLEAR))
                {
                    clearAll ();

                    // With nothing left to select, select-and-cut is disabled, a select tool falls
                    // back to "none" and the cursor is reset.
                    if (m_controlable)
                    {
                        m_wbControl.setSelectAndCutEnabled (false);
                    }
                    
                    if (m_myData.getCurrentTool().equals(TOOL_SELECT) || m_myData.getCurrentTool().equals(TOOL_SELECTANDCUT))
                      {
			  m_myData.setCurrentTool ("none");
                      }
                    setCanvasCursor ();
                }
            }
        }
        catch (GXO_Exception e)
        {
            LogManager.err ("whiteboard", "WBLogic, error on message", e);
        }
    }

    /**
     * Request-reply messages are not used by the whiteboard; the listener interface requires this
     * method.
     */
    public void onRequest (GMS_Message m, GMS_MessageReplyer r)
    {
        // do nothing
    }

    /**
     * Applies a remote color change. If the local user has the same component selected with the
     * select tool, or active with the text tool, the control bar is also updated to show the new
     * color.
     */
    private void colorChangedMsg (Color colorChoice, String componentID)
    {
        Component selectedComponent = (Component) m_componentID2Component.get (componentID);
        if (selectedComponent != null)
        {
            // make the color change on controlbar for the local client, if this component is being selected or in text editing
            if ((m_myData.getSelectedComponent() != null) && (selectedComponent == m_myData.getSelectedComponent()))
            {
                if (m_myData.getCurrentTool().equals(TOOL_SELECT))
                   m_wbControl.setColor (colorChoice);
            }
            else if ((m_myData.getTextArea() != null) && (selectedComponent == m_myData.getTextArea()))
            {
                if (m_myData.getCurrentTool().equals(TOOL_TEXT))
                    m_wbControl.setColor (colorChoice);
            }
            setComponentColor (selectedComponent, colorChoice);
        }
        else
            LogManager.err ("whiteboard", "WBLogic, no such component to make a color change, componentID = " + componentID);
    }

    /**
     * Applies a remote width change and mirrors it on the control bar when the local user has the
     * same component selected with the select tool.
     */
    private void lineWidthChangedMsg (int lineWidth, String componentID)
    {
        Component selectedComponent = (Component) m_componentID2Component.get (componentID);
        if (selectedComponent != null)
        {
            //make the line width change on controlbar for the local client, if this component is being selected
            if ((m_myData.getSelectedComponent() != null) && (selectedComponent == m_myData.getSelectedComponent()))
            {
                if (m_myData.getCurrentTool().equals(TOOL_SELECT))
                    m_wbControl.setLineWidth (lineWidth);
            }
            lineWidthChanged (selectedComponent, lineWidth);
        }
        else
            LogManager.err ("whiteboardsharedlet onMessage", "no such component to make a line width change, componentID = " + componentID);
    }

    /**
     * Rebuilds a drawing from its properties. Pen and eraser carry linecounts and per-segment keys
     * line<i>_fx, _fy, _sx and _sy; other shapes carry first_x, first_y, second_x and second_y. An
     * ID that is already known is refused, so a repeated message does not add a duplicate.
     */
    private void newDrawingMsg (GMS_TextMessage msg, String messageType, String componentID)
    {
        if (m_componentID2Component.containsKey(componentID))
        {
            LogManager.err ("whiteboardsharedlet onMessage", "this componentID already exist on this computer, componentID = " + componentID);
            return;
        }

        try
        {
            Color colorChoice = new Color (Integer.parseInt ((String) msg.getProperty (COLORSELECTED)));
            int lineWidth = Integer.parseInt ((String) msg.getProperty (LINEWIDTHSELECTED));

            Point destination;
            // destination_x is present only when the sender knew the final location, as for pastes
            // and undeletes; without it the location is derived from the coordinates.
            if (msg.getProperty("destination_x") != null)
            {
                int x = Integer.parseInt ((String) msg.getProperty("destination_x"));
                int y = Integer.parseInt ((String) msg.getProperty("destination_y"));
                destination = new Point (x, y);
            }
            else
                destination = null;

            Shape newShape = null;

            if (messageType.equals(TOOL_PEN) || messageType.equals(TOOL_ERASER))
            {
                Vector v = new Vector ();
                // Segment keys are numbered from 0, so linecounts "2" means line0_* and line1_*
                // are read.
                int lineCounts = Integer.parseInt((String) msg.getProperty ("linecounts"));
                for (int i=0 ; i<lineCounts ; i++)
                {
                    int x1 = Integer.parseInt((String) msg.getProperty("line" + i + "_fx"));
                    int y1 = Integer.parseInt((String) msg.getProperty("line" + i + "_fy"));
                    int x2 = Integer.parseInt((String) msg.getProperty("line" + i + "_sx"));
                    int y2 = Integer.parseInt((String) msg.getProperty("line" + i + "_sy"));
                    LineCoordinate l = new LineCoordinate (x1, y1, x2, y2);
                    v.addElement (l);
                }
                newShape = createNewShape (v, lineWidth, colorChoice, destination);
            }
            else
            {
                int x1 = Integer.parseInt ((String) msg.getProperty ("first_x"));
                int y1 = Integer.parseInt ((String) msg.getProperty ("first_y"));
                int x2 = Integer.parseInt ((String) msg.getProperty ("second_x"));
                int y2 = Integer.parseInt ((String) msg.getProperty ("second_y"));
                
                newShape = createNewShape (messageType, x1, y1, x2, y2, lineWidth, colorChoice, destination);
            }
            // Only a successfully created shape is entered in both ID maps.
            if (newShape != null)
            {
                m_componentID2Component.put (componentID, newShape);
                m_component2ComponentID.put (newShape, componentID);
            }
            else
                LogManager.err ("whiteboardsharedlet onMessage", "can not create new drawing sent from remote user with componentID: " + componentID);
        }
        catch (GXO_Exception e)
        {
            LogManager.err ("whiteboard", "WBLogic, error on new drawing message", e);
        }
    }

    /**
     * Creates the text box the first time its ID is seen, from the position, size, font and color
     * properties, then sets the text in both the new and the existing case.
     */
    private void newTextMsg (GMS_TextMessage msg, String componentID)
    {
        TextWriter textArea;
        try
        {
            String textInput = (String)msg.getProperty (TEXTINPUT);

            if (!m_componentID2Component.containsKey (componentID))
            {
                int x = Integer.parseInt ((String) msg.getProperty ("destination_x"));
                int y = Integer.parseInt ((String) msg.getProperty ("destination_y"));
                int width = Integer.parseInt ((String) msg.getProperty ("width"));
                int height = Integer.parseInt ((String) msg.getProperty ("height"));
                Point destination = new Point (x, y);

                String fontType = (String) msg.getProperty (FONTNAME);
                int fontSize = Integer.parseInt((String)msg.getProperty(FONTSIZE));
                // Flags travel as "1" or "0"; any value above zero counts as set.
                boolean bold = ((Integer.parseInt((String)msg.getProperty(FONTBOLD)))>0);
                boolean italic = ((Integer.parseInt((String)msg.getProperty(FONTITALIC)))>0);
		boolean underline = ((Integer.parseInt((String)msg.getProperty(FONTUNDERLINE)))>0);

                // Bold and italic map onto AWT style bits, e.g. both set give Font.BOLD +
                // Font.ITALIC = 3.
                Font f0 = new Font(fontType, (bold? Font.BOLD : 0)+ 
                    (italic? Font.ITALIC: 0)+(underline? 0 : 0), fontSize);

                Color colorChoice = new Color (Integer.parseInt ((String) msg.getProperty (COLORSELECTED)));

                textArea = new TextWriter();
                textArea.setBackground(Color.white);
                textArea.setForeground(colorChoice);
                // Remote text boxes are transparent and start with a hidden caret.
                textArea.setOpaque(false);
                textArea.setFont (f0);
                Caret ct = textArea.getCaret();
                ct.setVisible(false);

                // addNewTextComponent stores -1 width and height in the constraints; the explicit
                // bounds set next apply the sender's size.
                addNewTextComponent (textArea, componentID, destination);
                textArea.setBounds (x, y, width, height);
            }
            else
                textArea = (TextWriter) m_componentID2Component.get (componentID);

            textArea.setText (textInput);
            textArea.repaint (10);
        }
        catch (GXO_Exception e)
        {
            LogManager.err ("whiteboard", "WBLogic, error on new text message", e);
        }
    }

    /**
     * Rebuilds the text box font from its current name, size and styles with one attribute
     * replaced by MESSAGE_PARAMETER. If the local user has this box active under the select or
     * text tool, the matching control on the control bar is updated too.
     */
    private void fontChangedMsg (GMS_Message msg, String messageType, String componentID)
    {
        try
        {
            String fontParameter = (String) msg.getProperty (MESSAGE_PARAMETER);

            Font f0;
            TextWriter textArea = (TextWriter)m_componentID2Component.get (componentID);
            if (textArea != null)
            {
                f0 = textArea.getFont ();
                String name = f0.getName();
                int size = f0.getSize();
                boolean bold = f0.isBold();
                boolean italic = f0.isItalic();
                // Underline is read from the font's attribute map, because Font has no accessor
                // for it.
                boolean underline = TextAttribute.UNDERLINE_ON.equals(f0.getAttributes().get(TextAttribute.UNDERLINE));
                boolean selectedSameObject = false;

                if ((m_myData.getTextArea() != null) && (m_myData.getTextArea() == textArea))
                {
                    String currentTool = m_myData.getCurrentTool();
                    if ((currentTool != null) && ((currentTool.equals(TOOL_SELECT)) || (currentTool.equals(TOOL_TEXT))))
                        selectedSameObject = true;
                }

                // Only the attribute named by messageType changes; the others keep the values read
                // above.
                if (messageType.equals(FONTNAME))
                {
                    name = fontParameter;
                    if (selectedSameObject)
                        m_wbControl.setFontNameSelectedItem (name);
                }

                if (messageType.equals(FONTSIZE))
                {
                    size = Integer.parseInt(fontParameter);
                    if (selectedSameObject)
                        m_wbControl.setFontSizeSelectedItem (fontParameter);
                }

                if (messageType.equals(FONTBOLD))
                {
                    bold = (Integer.parseInt(fontParameter)> 0);
                    if (selectedSameObject)
                        m_wbControl.setFontPropertySelected (FONTBOLD, bold);
                }

                if (messageType.equals(FONTITALIC))
                {
                    italic = (Integer.parseInt(fontParameter)> 0);
                    if (selectedSameObject)
                        m_wbControl.setFontPropertySelected (FONTITALIC, italic);
                }

                if (messageType.equals(FONTUNDERLINE))
                {
                    underline = (Integer.parseInt(fontParameter)> 0);
                    if (selectedSameObject)
                       m_wbControl.setFontPropertySelected (FONTUNDERLINE, underline);
                }

                f0 = new Font(name, (bold? Font.BOLD : 0)+ (italic? Font.ITALIC: 0)+
                     (underline? 0 : 0), size);

                textArea.setFont (f0);
                textArea.repaint (10);
            }
            else
                LogManager.err ("whiteboardsharedlet", "wblogic, no such component exist on this machine to make a font change, componentID: " + componentID);
        }
        catch (GXO_Exception e)
        {
            LogManager.err ("whiteboard", "WBLogic, error on font message", e);
        }
    }
	
    /**
     * Moves the component to the absolute destination in the message, keeping its size. Own MOVING
     * echoes also arrive here, so the sender ends at the position its last move message reported.
     */
    private void movingMsg (GMS_TextMessage msg, String componentID)
    {
        try
        {
            Component c = (Component)m_componentID2Component.get (componentID);

            int x = Integer.parseInt ((String) msg.getProperty ("destination_x"));
            int y = Integer.parseInt ((String) msg.getProperty ("destination_y"));

            if (c != null)
            {
                moveComponent (c, new Point(x, y));
                m_wbCanvas.repaint (10);
            }
            else
                LogManager.err ("whiteboardsharedlet onMessage", "no such component exist on this machine to make a moving, componentID: " + componentID);
        }
        catch (GXO_Exception e)
        {
            LogManager.err ("whiteboard", "WBLogic, error on moving message", e);
        } 
    }

    /**
     * Registers this object for control bar actions and color picks, canvas actions, canvas mouse
     * and popup events, and mouse events on the receiver panel that covers the canvas.
     */
    private void addListener ()
    {
        m_wbControl.addActionListener (this);
        m_wbControl.addColorSelectionListener (this);
        m_wbCanvas.addActionListener (this);
        m_wbCanvas.addMouseListener (this);
        m_wbCanvas.addMouseMotionListener (this);
        m_wbCanvas.addPopupMenuListener (this);
        m_mouseActionReceiver.addMouseListener (this);
	m_mouseActionReceiver.addMouseMotionListener (this);
    }

    private void removeListener ()
    {
        m_wbControl.removeActionListener (this);
        m_wbControl.removeColorSelectionListener (this);
        m_wbCanvas.removeActionListener (this);
        m_wbCanvas.removeMouseListener (this);
        m_wbCanvas.removeMouseMotionListener (this);
        m_wbCanvas.removePopupMenuListener (this);
        m_mouseActionReceiver.removeMouseListener (this);
        m_mouseActionReceiver.removeMouseMotionListener (this);
    }

    /**
     * Copies every entry of m_msgProperties into a new text message, stamps USERID and sends it on
     * the private stream; a failure is only logged. The table is left as it is, which is why each
     * sender clears it first.
     */
    private void broadcastMessage ()
    {
        try
        {
            GMS_TextMessage msg = (GMS_TextMessage)m_publisherForPrivate.createMessage ((short)0, (short)1);

            Enumeration enumeration = m_msgProperties.keys ();
            while (enumeration.hasMoreElements())
            {
                final String property = (String) enumeration.nextElement ();
                msg.setProperty (property, (String) m_msgProperties.get(property));
            }
            msg.setProperty (USERID, m_myUserID);
            m_publisherForPrivate.broadcast(msg);
        }
        catch (GXO_Exception ex)
        {
            LogManager.err ("whiteboard", "Unable to broadcast", ex);
        }
    }

    /**
     * Routes tool and menu commands from the control bar and the canvas popup. Every command is
     * ignored without the capability.
     */
    public void actionPerformed (ActionEvent ae)
    {
        String commandType = ae.getActionCommand ();

        if (!m_controlable)
            return;

        if (commandType.equals(TOOL_LINE) || commandType.equals(TOOL_RECT) || commandType.equals(TOOL_PEN) || commandType.equals(TOOL_OVAL) || commandType.equals(TOOL_FILLEDRECT) || commandType.equals(TOOL_FILLEDOVAL) || commandType.equals(TOOL_ERASER) || commandType.equals(TOOL_SELECT) || commandType.equals(TOOL_SELECTANDCUT))
        {
            // Any text typed into the active box is sent before the tool changes.
            broadcastActivedTextchat ();
            drawAndSelectCommand (commandType);
        }
        else if (commandType.equals(TOOL_TEXT))
        {
            m_wbCanvas.setCursor (new Cursor(Cursor.TEXT_CURSOR));
            m_mouseActionReceiver.setCursor (new Cursor(Cursor.TEXT_CURSOR));
            textCommand (commandType);
        }
        else
        {
            String currentTool = m_myData.getCurrentTool();
            // Cut, copy and front/back act on the selection and need the select tool; paste and
            // undelete work under any tool except text.
            if(m_controlable && commandType.equals(TOOL_CUT) && currentTool.equals(TOOL_SELECT))
                cutAction (m_myData.getSelectedComponent());
            else if (commandType.equals(TOOL_COPY) && currentTool.equals(TOOL_SELECT))
                copyAction ();
            else if (commandType.equals(TOOL_PASTE) && !currentTool.equals(TOOL_TEXT))
                pasteAction ();
            else if (commandType.equals(TOOL_UNDELETE) && !currentTool.equals(TOOL_TEXT))
                undeleteAction ();
            else if (currentTool.equals(TOOL_SELECT) && (commandType.equals(TOOL_MOVETOFRONT) || commandType.equals(TOOL_MOVETOBACK)))
                moveToFrontOrBackAction (commandType);
            else if (commandType.equals(TOOL_CLEAR))
                clearAction ();
            else if (commandType.equals(LINEWIDTHSELECTED))
                lineWidthSelected (m_wbControl.getLineWidth());
            else if (commandType.equals(FONTNAME))
                fontAction (commandType, m_wbControl.getFontType());
            else if (commandType.equals(FONTSIZE))
                fontAction (commandType, m_wbControl.getFontSize());
            else if (commandType.equals(FONTBOLD) || commandType.equals(FONTITALIC) || commandType.equals(FONTUNDERLINE))
            {
                // Style toggles are sent as "1" or "0" from the button state, the encoding
                // fontAction and remote clients parse.
                if (m_wbControl.isFontPropertySelected (commandType))
                    fontAction (commandType, "1");
                else
                    fontAction (commandType, "0");
            }
        }
    }

    /**
     * Switches to a drawing or select tool. The selection is kept only for the select tool, all
     * text boxes are locked, the control bar is set up for the tool, and the receiver panel is put
     * back so mouse events reach this class.
     */
    private void drawAndSelectCommand (String commandType)
    {
        m_myData.setCurrentTool (commandType);
        setCanvasCursor ();

        if (!commandType.equals(TOOL_SELECT))
            m_myData.clearSelectedComponent();

        if (m_myData.getSelectedComponent() == null)
            m_myData.setTextArea (null);

        setTextAreasEditable (false);    //for drawing command, textArea is disabled

        if (commandType.equals(TOOL_SELECT)||commandType.equals(TOOL_SELECTANDCUT))
            m_wbControl.setLineWidthChooserEnabled(false);
        else
        {
            m_wbControl.setColor (m_myData.getColor());
            // Filled shapes are drawn at width 1 and the eraser at its fixed size, so the width
            // chooser is off for them.
            if (commandType.equals(TOOL_FILLEDOVAL) || commandType.equals(TOOL_FILLEDRECT) || commandType.equals(TOOL_ERASER))
                m_wbControl.setLineWidthChooserEnabled (false);
            else
            {
                m_wbControl.setLineWidthChooserEnabled (true);
                m_wbControl.setLineWidth (m_myData.getLineWidth());
            }
        }

        // Adding the receiver here puts it back above every drawing after text mode removed it.
        addMouseActionReceiver ();

        if (m_myData.getSelectedComponent() == null)
            m_wbControl.setFontChooserEnabled (false);

    }

    /**
     * Adds the receiver at index 0 only if it is absent. m_start and m_totalComponent move
     * together so drawings keep the range m_start..m_totalComponent-1; e.g. with 3 drawings and no
     * receiver, m_start 0 and total 3 become 1 and 4.
     */
    private void addMouseActionReceiver ()
    {
        if (m_start == 0)
        {
            m_wbCanvas.add (m_mouseActionReceiver, m_mouseActionXYC, 0);
            m_mouseActionReceiver.setBounds (0, 0, m_wbCanvas.getWidth(), m_wbCanvas.getHeight());
            m_start = 1;
            m_totalComponent++;
        }
    }
    /**
     * Mirror of addMouseActionReceiver; e.g. m_start 1 and total 4 become 0 and 3, and drawings
     * shift down to index 0.
     */
    private void removeMouseActionReceiver ()
    {
        if (m_start == 1)
        {
            m_wbCanvas.remove (m_mouseActionReceiver);
            m_start = 0;
            m_totalComponent--;
        }
    }

    /**
     * Enters text mode: unlocks the text boxes, removes the receiver so clicks reach them, and
     * loads the stored default font and color into the control bar.
     */
    private void textCommand (String commandType)
    {
        m_myData.setCurrentTool (commandType);
        m_myData.clearSelectedComponent();

        setTextAreasEditable (true);    //for text command, textArea is editable

        // Without the receiver, presses on a text box go to the box itself and reach this class
        // through its own mouse listener.
        removeMouseActionReceiver ();		

        m_wbControl.setFontChooserEnabled(true);
        m_wbControl.setLineWidthChooserEnabled(false);
        m_wbControl.setFontNameSelectedItem (m_myData.getFontType());
        m_wbControl.setFontSizeSelectedItem (Integer.toString(m_myData.getFontSize()));
        m_wbControl.setFontPropertySelected (FONTBOLD, m_myData.getBold());
        m_wbControl.setFontPropertySelected (FONTITALIC, m_myData.getItalic());
        m_wbControl.setFontPropertySelected (FONTUNDERLINE, m_myData.getUnderline());
        m_wbControl.setColor (m_myData.getColor());

    }

    /**
     * Sets editability of every text box and collapses its selection.
     */
    private void setTextAreasEditable (boolean enabled)
    {
        m_wbCanvas.requestFocus ();  // clicking buttons on ControlBar, the TextArea lost focus

        for (int i=0 ; i<m_textAreaList.size(); i++)  // null entries are dropped from the list
        {
            TextWriter textArea = (TextWriter)m_textAreaList.elementAt(i);
            if (textArea != null)
            {
                textArea.setEditable(enabled);
		textArea.setSelectionStart(0);
        	textArea.setSelectionEnd(0); 
                // The caret is hidden in both cases; textAction and focusGained show it again for
                // the box being edited.
                Caret t = textArea.getCaret ();
                t.setVisible (false);
            }
            else
            {
                m_textAreaList.removeElementAt (i);
                i--;
            }
        }
    }

    /**
     * Same walk as setTextAreasEditable, but toggles the enabled state and leaves selections as
     * they are.
     */
    private void setTextAreasEnabled (boolean enabled)
    {
        m_wbCanvas.requestFocus ();  // clicking buttons on ControlBar, the TextArea lost focus

        for (int i=0 ; i<m_textAreaList.size(); i++)  // null entries are dropped from the list
        {
            TextWriter textArea = (TextWriter)m_textAreaList.elementAt(i);
            if (textArea != null)
            {
                textArea.setEnabled(enabled);
                Caret t = textArea.getCaret ();
                t.setVisible (false);
            }
            else
            {
                m_textAreaList.removeElementAt (i);
                i--;
            }
        }
    }

    /**
     * Stores the new color as the default for new drawings and text, then recolors and broadcasts
     * the selected component, or otherwise the active text box. With neither, only the default
     * changes and nothing is sent.
     */
    public void colorSelected (ColorSelectionEvent ce)
    {
        Color colorChoice = m_wbControl.getColor ();
        m_myData.setColor (colorChoice);

        Component selectedComponent = m_myData.getSelectedComponent();

        m_msgProperties.clear ();
        m_msgProperties.put (MESSAGE_TYPE, COLORSELECTED);
        m_msgProperties.put (MESSAGE_PARAMETER, Integer.toString(colorChoice.getRGB()));

        // The selected component takes priority over the active text box.
        if (selectedComponent != null)
        {
            String componentID = (String)m_component2ComponentID.get (selectedComponent);
            m_msgProperties.put (COMPONENTID, componentID);
            setComponentColor (selectedComponent, colorChoice);
            broadcastMessage ();
        }
        else	// this match: no selectedComponent and m_myData.getTextArea() != null
        {
            TextWriter textArea = m_myData.getTextArea();
            if (textArea != null)
            {
                String componentID = (String)m_component2ComponentID.get (textArea);
                m_msgProperties.put (COMPONENTID, componentID);
                setComponentColor (textArea, colorChoice);
                broadcastMessage ();
                // Focus goes back to the text box so typing can continue after picking a color on
                // the control bar.
                if (textArea.getStatus() && m_myData.getCurrentTool().equals(TOOL_TEXT))
                    textArea.requestFocus ();
            }
        }
    }

    /**
     * Text boxes take the color as their foreground; shapes keep it in their own color field.
     */
    private void setComponentColor (Component c, Color newColor)
    {
        if (c instanceof TextWriter)
            ((TextWriter)c).setForeground (newColor);
        else
        {
            if (!((Shape)c).getColor().equals(Color.white))  // white shapes (eraser strokes) keep their color
                ((Shape)c).setColor (newColor);
        }
        c.repaint (10);
    }

    /**
     * Stores the width as the default for new drawings. Only a selection that is a Line, Pen, Oval
     * or Rect is resized and broadcast.
     */
    public void lineWidthSelected (int lineWidth)
    {
        m_myData.setLineWidth (lineWidth);

        Component c = m_myData.getSelectedComponent();

        // Without a matching selection the new width only affects later drawings and nothing is
        // sent.
        if ((c!= null) && (c instanceof Line || c instanceof Pen || c instanceof Oval || c instanceof Rect))
        {
            lineWidthChanged (c, lineWidth);

            String componentID = (String) m_component2ComponentID.get (c);

            m_msgProperties.clear ();
			
            m_msgProperties.put (MESSAGE_TYPE, LINEWIDTHSELECTED);
            m_msgProperties.put (COMPONENTID, componentID);
            m_msgProperties.put (MESSAGE_PARAMETER, Integer.toString(lineWidth));

            broadcastMessage ();
        }
    }

    /**
     * Changes a shape's stroke width and resizes its box so the shape stays in place: each side
     * moves out by the change in half-width. E.g. width 1 to 5: ow 0 and nw 2, so x and y move by
     * -2 and width and height grow by 4.
     */
    public void lineWidthChanged (Component c, int lineWidth)
    {
        int oldLineWidth = ((Shape)c).getLineWidth();

        ((Shape)c).setLineWidth(lineWidth);

        Rectangle r = ((Shape)c).getBounds();

        // Half-widths use integer division, e.g. width 4 gives 1 and width 5 gives 2.
        int ow = (oldLineWidth-1)/2;
        int nw = (lineWidth-1)/2;

        r.x = r.x + ow - nw;
        r.y = r.y + ow - nw;
        r.width += lineWidth - oldLineWidth;
        r.height += lineWidth - oldLineWidth;

        // Constraints are changed along with the bounds, so a later layout of the canvas keeps the
        // new size.
        XYConstraints xyConstraints = (XYConstraints)m_component2XYConstraints.get (c);

        xyConstraints.setX (r.x);
        xyConstraints.setY (r.y);
        xyConstraints.setHeight (r.height);
        xyConstraints.setWidth (r.width);

		((Shape)c).setBounds (r.x, r.y, r.width, r.height);
        ((Shape)c).repaint (10);
    }

    public void mouseEntered (MouseEvent e)
    {
    }

    public void mouseExited (MouseEvent e)
    {
    }

    /**
     * A left click with the select tool runs selection again only when the press landed inside the
     * current selection; otherwise pressSelectAction has already chosen.
     */
    public void mouseClicked (MouseEvent e)
    {
        if (m_controlable)
        {
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)  //mouse right button popup
                checkPopup (e);

            if ((e.getModifiers()&InputEvent.BUTTON1_MASK)!=0) // mouse left button
            {
                Point location = getPositionOnCanvas(e);
                if (m_myData.getCurrentTool().equals(TOOL_SELECT) && m_selectedBeforePress)
                    selectAction (location);
            }
        }
    }

    /**
     * Starts a gesture: drawing and select tools record the press as both anchor points, select
     * resolves what was hit, select-and-cut remembers the component hit, and the text tool opens
     * or creates a text box.
     */
    public void mousePressed (MouseEvent e)
    {
        if (m_controlable)
        {
            String myCurrentTool = m_myData.getCurrentTool ();

            if ((e.getModifiers()&InputEvent.BUTTON1_MASK)!=0) // mouse left button
            {
                Point location = getPositionOnCanvas(e);
                if (myCurrentTool.equals(TOOL_LINE) || myCurrentTool.equals(TOOL_RECT) || myCurrentTool.equals(TOOL_PEN) || myCurrentTool.equals(TOOL_OVAL) || myCurrentTool.equals(TOOL_FILLEDRECT) || myCurrentTool.equals(TOOL_FILLEDOVAL) || myCurrentTool.equals(TOOL_ERASER) || myCurrentTool.equals(TOOL_SELECT) || myCurrentTool.equals(TOOL_SELECTANDCUT))
                {
                    if (!m_drawing && !m_moved) // while drawing or moving, keep the last points so the action continues
                    {
                        m_myData.setFirstPoint (location);
                        m_myData.setSecondPoint (location);
                    }
                    // Select and select-and-cut are handled at press time; drawing starts only
                    // once the drag begins.
                    if (myCurrentTool.equals(TOOL_SELECT))
                        pressSelectAction (location);
                    if (myCurrentTool.equals(TOOL_SELECTANDCUT))
                        cutSelection (location);
                }
                if (myCurrentTool.equals(TOOL_TEXT))
                    textAction (location);
            }
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK)!=0)  //mouse right button
                checkPopup (e);
        }
    }

    /**
     * Shapes are redrawn from the fixed first point to the pointer; pen and eraser add a segment
     * from the last point and advance it; select moves the selection by the pointer's change. The
     * right and middle buttons are ignored.
     */
    public void mouseDragged (MouseEvent e)
    {
        if (m_controlable && ((e.getModifiers() & InputEvent.BUTTON3_MASK)==0) && ((e.getModifiers()&InputEvent.BUTTON2_MASK)==0)) //not mouse right (button3) and middle button (button2)
        {
            Point location = getPositionOnCanvas(e);

            String currentTool = m_myData.getCurrentTool();

            //when mouse dragged, redraw the shape up to the new position
            if (currentTool.equals(TOOL_LINE) || currentTool.equals(TOOL_RECT) || currentTool.equals(TOOL_OVAL) || currentTool.equals(TOOL_FILLEDRECT) || currentTool.equals(TOOL_FILLEDOVAL))
            {
                Point firstPoint = m_myData.getFirstPoint();
                drawingNewShape (firstPoint.x, firstPoint.y, location.x, location.y);
                m_myData.setSecondPoint (location);
            }

            // E.g. last point (10,10) and pointer (14,12) add the segment (10,10)-(14,12), and
            // (14,12) becomes the next segment's start.
            if (currentTool.equals(TOOL_PEN) || currentTool.equals(TOOL_ERASER))
            {
                Point secondPoint = m_myData.getSecondPoint();	
                drawingNewShape (secondPoint.x, secondPoint.y, location.x, location.y);
                m_myData.setSecondPoint (location);
            }

            if (currentTool.equals(TOOL_SELECT) && m_myData.getSelectedComponent() != null)
            {
                Component selectedComponent = m_myData.getSelectedComponent();
                Point secondPoint = m_myData.getSecondPoint ();

                // only move when the drag started inside the selected component
                if (selectedComponent instanceof Shape)
                {
                    // The check uses the last pointer position, so the drag must keep starting
                    // from inside the component to move it.
                    if (!((Shape)selectedComponent).isInBounds (secondPoint))
                        return;
                }

                if (selectedComponent instanceof TextWriter)
                {
                     if (!((TextWriter)selectedComponent).isInBounds (secondPoint))
                         return;
                }

                // The pointer's change since the last event moves the component, e.g. a pointer
                // going from (20,20) to (25,18) shifts a component at (100,50) to (105,48).
                Point location_p = new Point(selectedComponent.getLocation());

                location_p.translate (location.x-secondPoint.x, location.y-secondPoint.y);

                moveComponent(selectedComponent, location_p);

                m_myData.setSecondPoint (location);

                // m_moved makes the release send the final position once, rather than one message
                // per drag event.
                m_moved = true;

                selectedComponent.repaint (10);
 
            }
        }
    }
    
    /**
     * Keeps the size and sets the new top-left in both the constraints and the bounds.
     */
    private void moveComponent(Component selectedComponent,Point destination)
    {
       Rectangle r = selectedComponent.getBounds();

       XYConstraints xyConstraints = (XYConstraints)m_component2XYConstraints.get (selectedComponent);
       xyConstraints.setX(destination.x);
       xyConstraints.setY(destination.y);
        
       selectedComponent.setBounds (destination.x, destination.y, r.width, r.height);
    }

    // this method only used when received a message about new drawing component
    private Shape createNewShape (String tool, int x1, int y1, int x2, int y2, int lineWidth, Color colorChoice, Point destination)  
    {
        // Filled shapes are built with width 1, whatever width the message carries.
        if (tool.equals(TOOL_FILLEDRECT) || tool.equals(TOOL_FILLEDOVAL))
            lineWidth = 1;

        // Bounds cover both points plus the stroke, e.g. points (10,20) and (40,30) at width 3
        // give width 30+1+2=33 and height 10+1+2=13, and w of 1 moves the top-left to (9,19).
        int width = Math.abs(x1 - x2) + 1 + (lineWidth - 1);
        int height = Math.abs(y1 - y2) + 1 + (lineWidth - 1);
        int w = (lineWidth - 1) / 2;

        Point location;

        if (destination == null)
        {
            location = new Point (Math.min(x1, x2), Math.min(y1, y2));
            location.x -= w;
            location.y -= w;
        }
        else
            location = new Point (destination);

        // Points are made relative to the smaller coordinates, so (10,20) and (40,30) become (0,0)
        // and (30,10).
        Shape newShape = m_myData.createNewShape (tool, x1-Math.min(x1, x2), y1-Math.min(y1, y2), x2-Math.min(x1, x2), y2-Math.min(y1, y2));

        if (newShape != null)
        {
            newShape.setColor (colorChoice);
            newShape.setLineWidth (lineWidth);
                
            // One extra pixel is added in each direction for the component, so 33 by 13 becomes 34
            // by 14.
            XYConstraints xyConstraints = new XYConstraints (location.x, location.y, width+1, height+1);
            m_component2XYConstraints.put (newShape, xyConstraints);

            // Inserting at m_start makes the new drawing the first one in index order, which Swing
            // paints above older drawings.
            m_wbCanvas.add (newShape, xyConstraints, m_start);     //need to specify the position to add, normal is m_start
            newShape.setBounds (location.x, location.y, width+1, height+1);

            increComponentNum ();
        }
        return newShape;
    }

    /**
     * Called once for each drawing or text box added; the first addition enables select-and-cut
     * for a controlling user.
     */
    private void increComponentNum ()  // when add an component to wbCanvas
    {
        if (m_totalComponent - m_start == 0) // there is no drawing component on canvas before, the select and cut button is disabled
        {
            if (m_controlable)
                m_wbControl.setSelectAndCutEnabled (true);
        }
        m_totalComponent++;
    }

    /**
     * Called once for each removal. When the last drawing goes, select-and-cut is disabled and a
     * select tool falls back to "none" with the default cursor.
     */
    private void decreComponentNum ()  // when remove an component from wbCanvas
    {
        m_totalComponent--;

        if (m_totalComponent - m_start == 0)
        {
            if (m_controlable)
                m_wbControl.setSelectAndCutEnabled (false);

            if (m_myData.getCurrentTool().equals(TOOL_SELECT)||m_myData.getCurrentTool().equals(TOOL_SELECTANDCUT))
            {
				m_myData.setCurrentTool ("none");
                m_wbCanvas.setCursor (Cursor.getDefaultCursor());
                m_mouseActionReceiver.setCursor (Cursor.getDefaultCursor());
            }
        }
    }

    //create only pen component
    private Shape createNewShape (Vector lines, int lineWidth, Color colorChoice, Point destination)
    {
        // The first segment creates the pen and the rest are appended, so the list must hold at
        // least one segment.
        LineCoordinate l = (LineCoordinate)lines.elementAt(0);
        Shape newShape = m_myData.createNewShape (TOOL_PEN, l.m_x1, l.m_y1, l.m_x2, l.m_y2);

        if (newShape != null)
        {
            newShape.setColor (colorChoice);
            newShape.setLineWidth (lineWidth);

            for (int i=1 ; i<lines.size() ; i++)
                ((Pen)newShape).addLine ((LineCoordinate)lines.elementAt(i));

            int w = (lineWidth-1) / 2; // offset reserved for the line width

            // The pen's size and offset come from its segments; the stroke adds lineWidth-1 to
            // each dimension, e.g. 4 for width 5, and w moves the top-left up and left by 2.
            int width = ((Pen)newShape).getWidth() + (lineWidth-1);
            int height = ((Pen)newShape).getHeight() + (lineWidth-1);

            Point location;

            if (destination==null)
            {
                Point p = ((Pen)newShape).getOffset();
                location = new Point (p.x-w, p.y-w);
            }
            else
                location = new Point (destination);

            XYConstraints xyConstraints = new XYConstraints (location.x, location.y, width+1, height+1);
            m_component2XYConstraints.put (newShape, xyConstraints);
            m_wbCanvas.add (newShape, xyConstraints, m_start);
            newShape.setBounds (location.x, location.y, width+1, height+1);

            increComponentNum();

        }
        return newShape;
    }

    /**
     * Finishes a local drawing on release. It assigns the next own ID, registers it in both maps
     * and broadcasts color, width, geometry and type. With no shape in progress, nothing is sent
     * and the scratch table is cleared.
     */
    private void drawingAction (String currentTool)
    {
        Shape newShape = null;

        m_msgProperties.clear ();
        m_msgProperties.put (COLORSELECTED, Integer.toString(m_myData.getColor().getRGB()));
        m_msgProperties.put (LINEWIDTHSELECTED, Integer.toString(m_myData.getLineWidth()));

        if (currentTool.equals(TOOL_PEN))
            newShape = m_myData.getNewDrawingShape();

        if (currentTool.equals(TOOL_ERASER))
        {
            newShape = m_myData.getNewDrawingShape();
            // The eraser goes out as white at s_eraserSize, overriding the defaults put above.
            m_msgProperties.put (COLORSELECTED, Integer.toString(Color.white.getRGB()));
            m_msgProperties.put (LINEWIDTHSELECTED, Integer.toString(WBLogic.s_eraserSize));
        }

        if (newShape != null)
        {
            // Segments are in canvas coordinates as drawingNewShape added them; clearLines then
            // empties the stored stroke for the next one.
            Vector v = ((Pen)newShape).getLines();

            for (int i=0 ; i<v.size() ; i++)
            {
                LineCoordinate l = (LineCoordinate) v.elementAt (i);
                m_msgProperties.put ("line"+i+"_fx", Integer.toString(l.m_x1));
                m_msgProperties.put ("line"+i+"_fy", Integer.toString(l.m_y1));
                m_msgProperties.put ("line"+i+"_sx", Integer.toString(l.m_x2));
                m_msgProperties.put ("line"+i+"_sy", Integer.toString(l.m_y2));
            }
            m_msgProperties.put ("linecounts", Integer.toString(v.size()));
            m_myData.clearLines ();
        }

        // Two-point shapes send the press and last drag points; receivers derive the location from
        // them.
        if (currentTool.equals(TOOL_LINE) || currentTool.equals(TOOL_RECT) || currentTool.equals(TOOL_OVAL) || currentTool.equals(TOOL_FILLEDRECT) || currentTool.equals(TOOL_FILLEDOVAL) )
        {
            Point firstPoint = m_myData.getFirstPoint();
            Point secondPoint = m_myData.getSecondPoint();
            newShape = m_myData.getNewDrawingShape();

            m_msgProperties.put ("first_x", Integer.toString(firstPoint.x));
            m_msgProperties.put ("first_y", Integer.toString(firstPoint.y));
            m_msgProperties.put ("second_x", Integer.toString(secondPoint.x));
            m_msgProperties.put ("second_y", Integer.toString(secondPoint.y));
        }

        if (newShape != null)
        {
            newShape.repaint (10);

            // The counter advances only when a shape exists, e.g. count 4 yields the ID user42_5.
            m_myComponentCount++;
            String componentID = m_myUserID + "_" + m_myComponentCount;
            m_component2ComponentID.put (newShape, componentID);
            m_componentID2Component.put (componentID, newShape);

            m_msgProperties.put (MESSAGE_TYPE, currentTool);
            m_msgProperties.put (COMPONENTID, componentID);
            broadcastMessage ();

            // Clearing the shape in progress makes the next drag start a new one in
            // drawingNewShape.
            m_myData.setNewDrawingShape (null);
        }
        else
        {
            m_msgProperties.clear ();
            LogManager.err ("whiteboardsharedlet", "can not generate new drawing on local machine, drawing type: " + currentTool);
        }
    }

    /**
     * Ends a gesture: finishes any drawing or move and, with select-and-cut, cuts the component
     * under the pointer when it matches the one pressed.
     */
    public void mouseReleased (MouseEvent e)
    {
        Point location = getPositionOnCanvas(e);

        if (m_controlable)
        {
            if ((e.getModifiers()&InputEvent.BUTTON3_MASK)!=0)
                checkPopup (e);
            if ((e.getModifiers()&InputEvent.BUTTON1_MASK)!=0)
            {
                drawOrMoving ();
				if (m_myData.getCurrentTool().equals(TOOL_SELECTANDCUT))
                    selectAndCutAction (location);
            }
        }
    }

    private void drawOrMoving () // this method can be called in more than one thread
    {
        // A mouse release and a capability change can both reach here; the lock keeps them from
        // sending the same gesture twice.
        synchronized (m_drawOrMovingLock)
        {
            String currentTool = m_myData.getCurrentTool();
            if (m_drawing)
            {
                drawingAction (currentTool);
                m_drawing = false;
                m_wbCanvas.repaint (10);
            }
            // A move is sent only while the select tool is still active and something is selected;
            // otherwise m_moved stays set.
            if (m_moved && currentTool.equals(TOOL_SELECT) && m_myData.getSelectedComponent() != null)
            {
                Component selectedComponent = m_myData.getSelectedComponent();
                String componentID = (String)m_component2ComponentID.get (selectedComponent);

                Point destination = selectedComponent.getLocation();

                m_msgProperties.clear ();
				
                m_msgProperties.put (MESSAGE_TYPE, MOVING);
                m_msgProperties.put (COMPONENTID, componentID);
                m_msgProperties.put ("destination_x", Integer.toString(destination.x));
                m_msgProperties.put ("destination_y", Integer.toString(destination.y));

                broadcastMessage ();
                m_moved = false;
            }
        }
    }

    public void mouseMoved (MouseEvent e)
    {
    }

    /**
     * Shows the popup only on the platform's popup trigger and never in text mode. Any pending
     * gesture is sent first. Items that need a selection are disabled when there is none, and
     * undelete and paste follow whether the cut and copy clipboards hold anything.
     */
    public void checkPopup (MouseEvent e)
    {
        Point location = getPositionOnCanvas(e);

        if (e.isPopupTrigger ())
        {
            drawOrMoving ();
            if (!m_myData.getCurrentTool().equals(TOOL_TEXT))
            {
                m_wbCanvas.showPopup (location.x, location.y);
                if (m_myData.getSelectedComponent() == null)
                {
                    m_wbCanvas.setPopupMenuItemEnabled (TOOL_CUT, false);
                    m_wbCanvas.setPopupMenuItemEnabled (TOOL_UNDELETE, false);
                    m_wbCanvas.setPopupMenuItemEnabled (TOOL_COPY, false);
                    m_wbCanvas.setPopupMenuItemEnabled (TOOL_PASTE, false);
                    m_wbCanvas.setPopupMenuItemEnabled (TOOL_MOVETOFRONT, false);
                    m_wbCanvas.setPopupMenuItemEnabled (TOOL_MOVETOBACK, false);
                }

                // These two checks run after the block above, so undelete and paste can be enabled
                // again even with no selection.
                Clipboard cutClipboard = m_myData.getCutClipboard();
                if (cutClipboard.isEmpty ())
                    m_wbCanvas.setPopupMenuItemEnabled (TOOL_UNDELETE, false);
                else
                    m_wbCanvas.setPopupMenuItemEnabled (TOOL_UNDELETE, true);

                Clipboard copyClipboard = m_myData.getCopyClipboard();
                if (copyClipboard.isEmpty ())
                    m_wbCanvas.setPopupMenuItemEnabled (TOOL_PASTE, false);
                else
                    m_wbCanvas.setPopupMenuItemEnabled (TOOL_PASTE, true);
            }
        }
    }

    /**
     * Paints one segment straight onto the canvas graphics and records it in m_myData.
     */
    private void instantDrawing (int x1, int y1, int x2, int y2)
    {
        if (!m_drawing)
            m_drawing = true;

        String currentTool = m_myData.getCurrentTool();
        int lineWidth;
        Color color;

        if (currentTool.equals(TOOL_ERASER))
        {
            lineWidth = s_eraserSize;
            color = Color.white;
        }
        else
        {
            lineWidth = m_myData.getLineWidth();
            color = m_myData.getColor();
        }

        Graphics g = m_wbCanvas.getGraphics();
        g.setColor(color);

        // Both ends are moved up and left by half the width so the stroke is centered on the
        // pointer path, e.g. width 9 shifts them by 4.
        Pen.handDrawing (g, x1-(lineWidth-1)/2, y1-(lineWidth-1)/2, x2-(lineWidth-1)/2, y2-(lineWidth-1)/2, lineWidth);

        m_myData.addLine (x1, y1, x2, y2);
    }
    /**
     * Creates the shape in progress on the first drag event and updates it on later ones.
     * Two-point shapes are resized to span both points; pens grow to cover all their segments. The
     * shape is added at m_start so it shows above older drawings while being drawn.
     */
    private void drawingNewShape (int x1, int y1, int x2, int y2)
    {
        if (!m_drawing)
            m_drawing = true;

        String currentTool = m_myData.getCurrentTool();
        int lineWidth;

        // Width used for the bounds: 1 for filled shapes, the eraser size for the eraser,
        // otherwise the chosen width.
        if (currentTool.equals(TOOL_FILLEDRECT)||currentTool.equals(TOOL_FILLEDOVAL))
            lineWidth = 1;
        else if (currentTool.equals(TOOL_ERASER))
            lineWidth = s_eraserSize;
        else
            lineWidth = m_myData.getLineWidth();

        int width = Math.abs(x1 - x2) + 1 + (lineWidth - 1);
        int height = Math.abs(y1 - y2) + 1 + (lineWidth - 1);
        int w = (lineWidth - 1) / 2;

        Point location = new Point (Math.min(x1, x2), Math.min(y1, y2));
        location.x -= w;
        location.y -= w;
		
        Shape newDrawingShape = m_myData.getNewDrawingShape();

        if (newDrawingShape==null)
        {
            newDrawingShape = m_myData.createNewShape (x1, y1, x2, y2);

            if (newDrawingShape != null)
            {
                if (currentTool.equals(TOOL_ERASER))
                    newDrawingShape.setColor(Color.white);
                else
                    newDrawingShape.setColor(m_myData.getColor());

                newDrawingShape.setLineWidth(lineWidth);
	            
                XYConstraints xyConstraints = new XYConstraints (location.x, location.y, width+1, height+1);
				m_component2XYConstraints.put (newDrawingShape, xyConstraints);
				  
                m_wbCanvas.add (newDrawingShape, xyConstraints, m_start);
          
                increComponentNum ();  
            }
        }
        else	//newDrawingShape is not null, add points to the old drawing
        {
            // For pens the box comes from the offset and extent of all segments, not only the
            // newest one.
            if (currentTool.equals(TOOL_PEN) || currentTool.equals(TOOL_ERASER))
            {
                ((Pen)newDrawingShape).addLine (new LineCoordinate(x1, y1, x2, y2));
                
                Point p = ((Pen)newDrawingShape).getOffset();

                location.x = p.x;
                location.y = p.y;
                width = ((Pen)newDrawingShape).getWidth();
                height = ((Pen)newDrawingShape).getHeight();

                location.x -= w;
                location.y -= w;
                width += (lineWidth-1);
                height += (lineWidth-1);
            }

            // An existing shape is resized through its stored constraints, so a later layout of
            // the canvas keeps the new bounds.
            XYConstraints xyConstraints = (XYConstraints)m_component2XYConstraints.get (newDrawingShape);

            xyConstraints.setX (location.x);
            xyConstraints.setY (location.y);
            xyConstraints.setHeight (height+1);
            xyConstraints.setWidth (width+1);
        }

        // End points are stored relative to the box, e.g. a drag from (50,40) to (20,60) gives
        // (30,0) and (0,20).
        newDrawingShape.setEndPoint (x1-Math.min(x1, x2), y1-Math.min(y1, y2), x2-Math.min(x1, x2), y2-Math.min(y1, y2));	            
        newDrawingShape.setBounds (location.x, location.y, width+1, height+1);
        newDrawingShape.repaint (10);	        
    }

    /**
     * Events from the receiver panel or a text box carry coordinates relative to that component;
     * its location is added so every handler works in canvas coordinates. E.g. a press at (3,4) in
     * a box at (100,50) becomes (103,54).
     */
    private Point getPositionOnCanvas (MouseEvent e)
    {
        Component mouseOnComponent = (Component)e.getSource();
        Point mousePressedPoint = e.getPoint();
        if (mouseOnComponent != m_wbCanvas)
        {
            Point componentLocation = mouseOnComponent.getLocation();
            mousePressedPoint.translate (componentLocation.x, componentLocation.y);
        }
        return mousePressedPoint;
    }

    /**
     * Per-text-box key listener. Each key release while the text tool is editing this box
     * broadcasts its full text, font, color, position and size, so other participants see typing
     * as it happens.
     */
    class MyKeyListener extends KeyAdapter
    {
        private TextWriter m_textArea;
        private boolean m_resize;   // the margins are set once, on the first non-empty text

        public MyKeyListener (TextWriter textArea)
        {
            m_resize = true;
            m_textArea = textArea;
        }

        public void keyReleased (KeyEvent ke)
        {
            Object o = ke.getSource();

            if (o instanceof TextWriter)
            {
                if (o == m_textArea)
                {
                    // Releases are sent only for the box that m_myData holds as active, and only
                    // in text mode.
                    TextWriter textArea = m_myData.getTextArea();
                    if (m_myData.getCurrentTool().equals(TOOL_TEXT))
                    {
                        if (textArea == m_textArea)
                        {
                           String componentID = (String) m_component2ComponentID.get (m_textArea);

                           m_msgProperties.clear ();
                           
		                   setTextMsgProperties (m_textArea);		
                           m_msgProperties.put (COMPONENTID, componentID);
	        
                           Point location = m_textArea.getLocation();
                           m_msgProperties.put ("destination_x", Integer.toString(location.x));
                           m_msgProperties.put ("destination_y", Integer.toString(location.y));
	
                           if (m_textArea.getText().length() > 0)
                           {
                               if (m_resize)
                               {
                                   // Wider margins are set once the box has text; revalidate lets
                                   // the layout resize it.
                                   m_textArea.setMargin (new Insets (1, 4, 1, 6));
                                   m_textArea.revalidate();
                                   m_resize = false;
                               }
                           }
                           m_textArea.repaint (10);
                           broadcastMessage ();
                       }
                    }
                }
            }
        }

        public void keyTyped (KeyEvent ke) //when keyinput detected, track it so the edited text is broadcast later
        {
            m_isTyping = true;
        }
    }

    private void broadcastActivedTextchat()  // broadcast the m_activedTextChat
    {
        // Sends only if a key was typed since the last send. An empty box is not sent, and in that
        // case m_activedTextchat stays set.
        if (!m_isTyping) 
            return;

        m_isTyping = false;

        // The active box is cleared after a send, so the same edit is not sent again on the next
        // tool change.
        if (m_activedTextchat != null)
        {
            if (m_activedTextchat.getText().length() == 0)
                return;

            m_msgProperties.clear ();
            setTextMsgProperties (m_activedTextchat);
            String componentID = (String)m_component2ComponentID.get (m_activedTextchat);
            m_msgProperties.put (COMPONENTID, componentID);

            Point location = m_activedTextchat.getLocation();
            m_msgProperties.put ("destination_x", Integer.toString(location.x));
            m_msgProperties.put ("destination_y", Integer.toString(location.y));

            m_activedTextchat=null;
            broadcastMessage ();
	}
    }

    /**
     * Fills the TEXTCHANGED properties that newTextMsg reads; each caller adds the position and
     * component ID. Color is the foreground's packed RGB and style flags are "1" or "0".
     */
    private void setTextMsgProperties (TextWriter textArea)
    {
        Font f0 = textArea.getFont();

        m_msgProperties.put (MESSAGE_TYPE, TEXTCHANGED);
        m_msgProperties.put (FONTNAME, f0.getName());
        m_msgProperties.put (FONTSIZE, Integer.toString(f0.getSize()));
        m_msgProperties.put (FONTBOLD, (f0.isBold()?"1":"0"));
        m_msgProperties.put (FONTITALIC, (f0.isItalic()?"1":"0"));
        m_msgProperties.put (FONTUNDERLINE, (TextAttribute.UNDERLINE_ON.equals(f0.getAttributes().get(TextAttribute.UNDERLINE))?"1":"0"));
        m_msgProperties.put (COLORSELECTED, Integer.toString(textArea.getForeground().getRGB()));
        m_msgProperties.put (TEXTINPUT, textArea.getText());

        Rectangle r = textArea.getBounds ();
        m_msgProperties.put ("width", Integer.toString(r.width));
        m_msgProperties.put ("height", Integer.toString(r.height));
    }

    /**
     * Removes a text box left empty when it loses focus: it is dropped from the list, maps,
     * constraints and canvas, and a cut is broadcast so peers remove it too. A box without an ID
     * is only dropped from the list.
     */
    private void clearBlankText (TextWriter textArea)
    {
        if (textArea.getText().length() == 0)
        {
            m_textAreaList.removeElement (textArea);

            if (m_component2ComponentID.containsKey (textArea))
            {    //delete the empty text area and tell the others
                String componentID = (String)m_component2ComponentID.get (textArea);
                m_component2ComponentID.remove(textArea);
                m_componentID2Component.remove(componentID);
                m_component2XYConstraints.remove (textArea);
                m_wbCanvas.remove (textArea);

                decreComponentNum ();

                m_wbCanvas.repaint (10);

                if (m_myData.getTextArea() == textArea)
                    m_myData.setTextArea (null);

                m_msgProperties.clear ();
                m_msgProperties.put (MESSAGE_TYPE, TOOL_CUT);
                m_msgProperties.put (COMPONENTID, componentID);
                broadcastMessage ();
            }
        }
    }

    /**
     * Same cleanup for every empty box but without broadcasting. The index steps back after each
     * removal so the element that moves into the freed slot is not skipped.
     */
    private void clearBlankText ()
    {
        for (int i=0 ; i<m_textAreaList.size() ; i++)
        {
            TextWriter textArea = (TextWriter)m_textAreaList.elementAt(i);

            if (textArea.getText().length() == 0)
            {
                m_textAreaList.removeElement (textArea);
                i--;
                if (m_component2ComponentID.containsKey (textArea))
                {    //delete text area
                    String componentID = (String)m_component2ComponentID.get (textArea);
                    m_component2ComponentID.remove(textArea);
                    m_componentID2Component.remove(componentID);
							
                    m_wbCanvas.remove (textArea);

                    decreComponentNum ();

                    m_wbCanvas.repaint (10);

                    if (m_myData.getTextArea() == textArea)
                        m_myData.setTextArea (null);
                }
            }
        }
    }

    /**
     * Scans drawings in index order from m_start, topmost first, for a text box containing the
     * point; the first hit becomes the active, editable box. With no hit, a new box is created at
     * the point under the next own ID. In both cases the previous box's pending edit is sent
     * before switching.
     */
    private void textAction (Point location)
    {
        int i;
        for (i=m_start ; i<m_totalComponent; i++)
        {
            Component c = m_wbCanvas.getComponent (i);
            if (c instanceof TextWriter)
            {
                if (((TextWriter)c).isInBounds(location))
                {
                    m_myData.setTextArea ((TextWriter)c);
                    setFontOnControlPanel ();
                    m_myData.refreshMyFont ();	            	                 
                    Caret t = ((TextWriter)c).getCaret ();
                    t.setVisible (true);
                    ((TextWriter)c).setEditable (true);
                    ((TextWriter)c).requestFocus ();
                    broadcastActivedTextchat(); 
                    m_activedTextchat = (TextWriter)c;
                    break;
                }
            }
        }

        if (i>=m_totalComponent)  // no existing text was clicked, so create a new one
        {
            // The new box is not broadcast yet; peers learn of it from its first key release.
            TextWriter textArea = m_myData.createNewTextArea(location);

            m_myComponentCount++;
            String componentID = m_myUserID + "_" + m_myComponentCount;
            addNewTextComponent (textArea, componentID, location);  
  
            Caret t = textArea.getCaret ();
            t.setVisible (true);
            textArea.requestFocus ();
            setFontOnControlPanel ();
            broadcastActivedTextchat ();
            m_activedTextchat = textArea;
        }
        m_wbCanvas.repaint (10);
    }

    /**
     * Focus handling shared by all text boxes.
     */
    class MyFocusListener implements FocusListener
    {
        public void focusLost (FocusEvent fe)
        {		
            TextWriter textArea = (TextWriter)fe.getSource();
			
			// Losing focus deletes the box if it is still empty.
			clearBlankText (textArea);
			Caret t = textArea.getCaret ();
			t.setVisible (false);
        }

        public void focusGained(FocusEvent fe)
        {
            TextWriter textArea = (TextWriter)fe.getSource();
            if (m_controlable)
            {
                // A box shows the caret only in text mode; otherwise focus goes back to the canvas
                // so keystrokes do not reach the box.
                if (textArea.getStatus() && m_myData.getCurrentTool() == TOOL_TEXT)
                {
                    Caret t = textArea.getCaret ();
                    t.setVisible (true);
                    textArea.repaint (100);
                }
                else
                    m_wbCanvas.requestFocus ();
            }		      	
        }
    }

    /**
     * Registers a text box under its ID, wires its mouse, key and focus listeners, and adds it at
     * m_start. Editability follows the capability.
     */
    private void addNewTextComponent (TextWriter textArea, String componentID, Point location)
    {
        if (textArea != null)
        {
            m_component2ComponentID.put (textArea, componentID);
            m_componentID2Component.put (componentID, textArea);

            // Mouse events from text boxes also arrive at this class; getPositionOnCanvas converts
            // their coordinates.
            textArea.addMouseListener (this);
            textArea.addMouseMotionListener (this);
            textArea.addKeyListener (new MyKeyListener(textArea));

            if (m_controlable)
                textArea.setEditable(true);
            else
                textArea.setEditable(false);

            // Width and height of -1 are stored in the constraints; callers that know the size set
            // the bounds afterwards.
            XYConstraints xyConstraints = new XYConstraints (location.x, location.y, -1, -1);
            m_component2XYConstraints.put (textArea, xyConstraints);

            m_wbCanvas.add (textArea, xyConstraints, m_start);
            increComponentNum();

            m_textAreaList.addElement (textArea);

            textArea.addFocusListener (new MyFocusListener());
            textArea.setCursor (new Cursor(Cursor.TEXT_CURSOR));
        }
    }

    /**
     * Hit test and menu update for a click on the current selection.
     */
    private void selectAction (Point location)
    {
        int i = searchComponent (location);
        selectResult(i);
    
    }

    /**
     * Updates the popup menu and control bar after a hit test. position is the canvas index found,
     * or m_totalComponent when nothing was hit, which clears the selection.
     */
    private void selectResult(int position)
    {
       if (position >= m_totalComponent)
            m_myData.clearSelectedComponent();

        Component selectedComponent = m_myData.getSelectedComponent();
        if (selectedComponent != null)
        {
            m_wbCanvas.setPopupMenuItemEnabled (TOOL_CUT, true);
            m_wbCanvas.setPopupMenuItemEnabled (TOOL_COPY, true);
            // Front is offered unless the component is already at m_start, the topmost drawing,
            // and back unless it is last; e.g. with m_start 1 and total 4, index 1 disables front
            // and index 3 disables back.
            if (position > m_start)
                m_wbCanvas.setPopupMenuItemEnabled (TOOL_MOVETOFRONT, true);
            else
                m_wbCanvas.setPopupMenuItemEnabled (TOOL_MOVETOFRONT, false);

            if (position < m_totalComponent-1)
                m_wbCanvas.setPopupMenuItemEnabled (TOOL_MOVETOBACK, true);
            else
                m_wbCanvas.setPopupMenuItemEnabled (TOOL_MOVETOBACK, false);

            // Width and color come from a shape; a text box loads its font and color through
            // setFontOnControlPanel instead.
            if (selectedComponent instanceof Line || selectedComponent instanceof Pen || selectedComponent instanceof Oval || selectedComponent instanceof Rect)
            {
                m_wbControl.setLineWidth (((Shape)selectedComponent).getLineWidth());
                m_wbControl.setLineWidthChooserEnabled (true);
            }
            else
                m_wbControl.setLineWidthChooserEnabled (false);

            if (selectedComponent instanceof Shape)
                m_wbControl.setColor (((Shape)selectedComponent).getColor());
			else
				setFontOnControlPanel();

		}
        else
            m_wbControl.setLineWidthChooserEnabled (false);

        if (m_myData.getTextArea() == null)
            m_wbControl.setFontChooserEnabled (false);
        else
            m_wbControl.setFontChooserEnabled (true);

        m_wbCanvas.repaint (10);
    }

    /**
     * Copies the active text box's color, font name, size and styles to the control bar; does
     * nothing without one.
     */
    private void setFontOnControlPanel ()
    {
        TextWriter textArea = m_myData.getTextArea();

        if (textArea != null)
        {
            Font f = textArea.getFont();
            String ftype = f.getName();
            int fsize=f.getSize();
            boolean fbold=f.isBold();
            boolean fitalic=f.isItalic();
            boolean funderline=TextAttribute.UNDERLINE_ON.equals(f.getAttributes().get(TextAttribute.UNDERLINE));

            m_wbControl.setColor (textArea.getForeground());
            m_wbControl.setFontNameSelectedItem(ftype);
            m_wbControl.setFontSizeSelectedItem(Integer.toString(fsize));
            m_wbControl.setFontPropertySelected (FONTBOLD, fbold);
            m_wbControl.setFontPropertySelected (FONTITALIC, fitalic);
            m_wbControl.setFontPropertySelected (FONTUNDERLINE, funderline);		
        }
    }

    /**
     * Adds a component at a canvas index and records its constraints. Text boxes get -1 width and
     * height in the constraints, shapes their given size, and both get explicit bounds. An index
     * of -1 appends at the end. Callers adjust the component count themselves.
     */
    private void addComponent (Object c, int x, int y, int width, int height, int position)
    {
        XYConstraints xyConstraints;

        if (c instanceof TextWriter)
        {
	        xyConstraints = new XYConstraints (x, y, -1, -1);
           	m_wbCanvas.add ((Component)c, xyConstraints, position);
        }
        else
        {
        	xyConstraints = new XYConstraints (x, y, width, height);
        	m_wbCanvas.add ((Component)c, xyConstraints, position);

        }
        ((Component)c).setBounds (x, y, width, height);
        m_component2XYConstraints.put ((Component)c, xyConstraints);

	}

    /**
     * Popup visibility changes need no handling; menu choices arrive through actionPerformed.
     */
    public void popupMenuWillBecomeVisible (PopupMenuEvent e)
    {
    }

    public void popupMenuWillBecomeInvisible (PopupMenuEvent e)
    {
    }

    public void popupMenuCanceled (PopupMenuEvent e)
    {
    }

    /**
     * Records the topmost component under the press for select-and-cut. A shape needs the point
     * inside its bounds and, relative to them, on the shape as isOnObject reports; a text box
     * needs only its bounds.
     */
    private void cutSelection (Point location)
    {
        m_cutSelectedComponent = null;

        for (int i=m_start ; i<m_totalComponent ; i++)
        {
            Component c = m_wbCanvas.getComponent (i);

            if (c instanceof Shape)
            {
                if (((Shape)c).isInBounds(location))
                {
                    Point relativeLocation = new Point();
                    relativeLocation.x = location.x - ((Shape)c).getLocation().x;
                    relativeLocation.y = location.y - ((Shape)c).getLocation().y;
				
                    // The point is made relative to the shape's top-left before asking isOnObject.
                    if (((Shape)c).isOnObject (relativeLocation))
                    {
                        m_cutSelectedComponent = c;
                        break;
                    }
                }
            }
            else if (c instanceof TextWriter)
            {
                if (((TextWriter)c).isInBounds (location))
                {
                    m_cutSelectedComponent = c;
                    break;
                }
            }
        }
    }

    private void pressSelectAction (Point location)
    {
        // The current selection is kept when the press is inside its bounds, even if another
        // component lies above it there.
        m_selectedBeforePress = false;
		
        Component selectedComponent = m_myData.getSelectedComponent();  //keep first selection, and avoid wrong selection of some
																		//component far from the first click point
        if (selectedComponent != null)
        {
            if (selectedComponent instanceof Shape)
            {
                if (((Shape)selectedComponent).isInBounds (location))
                {
                    m_selectedBeforePress = true;
                	return;               
                }
            }
            else
            {
               if (((TextWriter)selectedComponent).isInBounds (location))
               {
                   m_selectedBeforePress = true;
                   return;               
               }
            }              
        }
        //if the previous selected one is null or not near the current one, search to find a nearest component
        int i=searchComponent (location);

        selectResult(i);
    }

    /**
     * Hit test in index order from m_start, so the topmost drawing wins. It selects the hit in
     * m_myData and returns its index, or m_totalComponent when nothing is hit.
     */
    private int searchComponent (Point location)
    {
            int i=m_totalComponent + 1;
        for (i = m_start ; i<m_totalComponent ; i++)
        {
            Component c = m_wbCanvas.getComponent (i);
            if (c instanceof Shape)
            {
                if (((Shape)c).isInBounds (location))
                    {
                        Point relativeLocation = new Point();
                        relativeLocation.x=location.x-((Shape)c).getLocation().x;
                        relativeLocation.y=location.y-((Shape)c).getLocation().y;

                        if(((Shape)c).isOnObject(relativeLocation))
                            {
                                m_myData.selectShapeComponent ((Shape)c);
                                return i;
                            }
                    
                    }
            }
            else if (c instanceof TextWriter)
            {
                if (((TextWriter)c).isInBounds (location))
                {
                    m_myData.selectTextComponent ((TextWriter)c);
                    return i;
                }
            }
        }
        return i;

    }
        
    /**
     * Runs the same hit test on release as cutSelection did on press.
     */
    private void selectAndCutAction (Point location)
    {
        Component selectedComponent = null;

        for (int i=m_start ; i<m_totalComponent ; i++)
        {
            Component c = m_wbCanvas.getComponent (i);

            if (c instanceof Shape)
            {
                if (((Shape)c).isInBounds(location))
                {
                    Point relativeLocation = new Point();
                    relativeLocation.x=location.x-((Shape)c).getLocation().x;
                    relativeLocation.y=location.y-((Shape)c).getLocation().y;
                    if (((Shape)c).isOnObject(relativeLocation))
                    {
                        selectedComponent = c;
                        break;
                    }
                }
            }
            else if (c instanceof TextWriter)
            {
                if (((TextWriter)c).isInBounds (location))
                {
                    selectedComponent = c;
                    break;
                }
            }
        }
        // A press and release over different components cut nothing. If both found nothing,
        // cutAction receives null and does nothing.
        if (m_cutSelectedComponent == selectedComponent)
        {
            cutAction (selectedComponent);
        }
              
        m_cutSelectedComponent = null;
    }

    /**
     * Cuts the given component: it goes into the cut clipboard for undelete, is removed locally by
     * ID and the cut is broadcast.
     */
    private void cutAction (Component selectedComponent)
    {
        if (selectedComponent != null)
        {
            // The clipboard is filled before removal, so undelete can restore the same object
            // later.
            m_myData.cut (selectedComponent);

            String componentID = (String)m_component2ComponentID.get (selectedComponent);
			
            cutObject (componentID);
	        
            m_msgProperties.clear ();
            m_msgProperties.put (MESSAGE_TYPE, TOOL_CUT);
            m_msgProperties.put (COMPONENTID, componentID);
            broadcastMessage ();

            m_wbCanvas.setPopupMenuItemEnabled (TOOL_CUT, false);
        }
    }

    /**
     * Removes a component from the canvas, constraints, selection, text list and both maps,
     * adjusting the count; used for local cuts and for cuts received from others.
     */
    private void cutObject (String componentID)
    {
        Component selectedComponent = (Component)m_componentID2Component.get (componentID);

        m_wbCanvas.remove (selectedComponent);
        m_component2XYConstraints.remove (selectedComponent);
        decreComponentNum ();

        if (m_myData.getSelectedComponent()!=null && m_myData.getSelectedComponent()==selectedComponent)
            m_myData.clearSelectedComponent ();
        // A cut text box stops being the current one, so no later colour or font change is sent
        // for it.
        if (m_myData.getTextArea() == selectedComponent)
            m_myData.setTextArea (null);

        // Only text boxes are kept in m_textAreaList.
        if (selectedComponent instanceof TextWriter)
            m_textAreaList.removeElement (selectedComponent);

        m_component2ComponentID.remove (selectedComponent);
        m_componentID2Component.remove (componentID);

        m_wbCanvas.repaint (10);

    }

    /**
     * Delegates to m_myData, which owns the copy clipboard that pasteAction reads.
     */
    private void copyAction ()
    {
        m_myData.copy ();
    }

    /**
     * Restores the last cut object under a fresh own ID at its old bounds and announces it to
     * peers as a new drawing or text box.
     */
    private void undeleteAction()
    {
        Object o = m_myData.getDeletedObject ();
		
        if (o != null)
        {
            increComponentNum ();
			
            m_myComponentCount++;
            String componentID = m_myUserID + "_" + m_myComponentCount;
            m_component2ComponentID.put (o, componentID);
            m_componentID2Component.put (componentID, o);

            Rectangle bound = ((Component)o).getBounds ();
            // It goes in at m_start, above all other drawings.
            addComponent (o, bound.x, bound.y, bound.width, bound.height,  m_start);

            m_wbCanvas.repaint (10);
	
            if (o instanceof TextWriter)
                m_textAreaList.addElement (o);

            remotePasteComponent (componentID);

        }
    }

    /**
     * Describes an existing component as a creation message with an explicit destination, so
     * receivers place it exactly. Pens send all segments, other shapes their two points, and text
     * boxes the full text properties.
     */
    private void remotePasteComponent (String componentID)
    {
        m_msgProperties.clear ();
        Component c = (Component)m_componentID2Component.get (componentID);

        if (c != null)
        {
            m_msgProperties.put (COMPONENTID, componentID);
            Point location = c.getLocation ();
            m_msgProperties.put ("destination_x", Integer.toString(location.x));
            m_msgProperties.put ("destination_y", Integer.toString(location.y));

            if (c instanceof TextWriter)
                setTextMsgProperties ((TextWriter)c);
            else
            {
                m_msgProperties.put (COLORSELECTED, Integer.toString(((Shape)c).getColor().getRGB()));
                m_msgProperties.put (LINEWIDTHSELECTED, Integer.toString(((Shape)c).getLineWidth()));

                if (c instanceof Pen)
                {
                    Vector v = ((Pen)c).getLines();

                    m_msgProperties.put ("linecounts", Integer.toString(v.size()));

                    for (int i=0 ; i<v.size() ; i++)
                    {
                        LineCoordinate l = (LineCoordinate) v.elementAt (i);
                        m_msgProperties.put ("line"+i+"_fx", Integer.toString(l.m_x1));
                        m_msgProperties.put ("line"+i+"_fy", Integer.toString(l.m_y1));
                        m_msgProperties.put ("line"+i+"_sx", Integer.toString(l.m_x2));
                        m_msgProperties.put ("line"+i+"_sy", Integer.toString(l.m_y2));
                    }

                    m_msgProperties.put (MESSAGE_TYPE, TOOL_PEN);
                }
                else	//c is other shape
                {
                    Point firstPoint = ((Shape)c).getFirstPoint();
                    Point secondPoint = ((Shape)c).getSecondPoint();

                    m_msgProperties.put ("first_x", Integer.toString(firstPoint.x));
                    m_msgProperties.put ("first_y", Integer.toString(firstPoint.y));
                    m_msgProperties.put ("second_x", Integer.toString(secondPoint.x));
                    m_msgProperties.put ("second_y", Integer.toString(secondPoint.y));

                    // The checks are not exclusive; the last one that matches sets the type.
                    if (c instanceof Line)
                        m_msgProperties.put (MESSAGE_TYPE, TOOL_LINE);
                    if (c instanceof Rect)
                        m_msgProperties.put (MESSAGE_TYPE, TOOL_RECT);
                    if (c instanceof Oval)
                        m_msgProperties.put (MESSAGE_TYPE, TOOL_OVAL);
                    if (c instanceof FilledRect)
                        m_msgProperties.put (MESSAGE_TYPE, TOOL_FILLEDRECT);
                    if (c instanceof FilledOval)
                        m_msgProperties.put (MESSAGE_TYPE, TOOL_FILLEDOVAL);
                }
            }

            broadcastMessage ();
        }
    }

    /**
     * Pastes a clone of the copied object under a new own ID, shifted 5 pixels right and down and
     * wrapped within the canvas, then broadcasts it.
     */
    private void pasteAction ()
    {
        Object c = m_myData.getPasteObject();

        Rectangle bound = null;
        Object o = null;

        if (c != null)
        {
            if (c instanceof Shape)
            {
                o = ((Shape)c).clone ();
            
                if (o != null)
                {
                    bound = ((Shape)c).getBounds ();
				                    
                    // The clipboard object's own bounds are set to the shifted box, so each
                    // repeated paste lands 5 pixels further on. E.g. x 98 on a 100-wide canvas
                    // becomes 103 % 100 = 3. A canvas of width or height 0 falls back to its
                    // preferred size.
                    if (m_wbCanvas.getWidth() != 0)
                        bound.x = (bound.x + 5) % m_wbCanvas.getWidth();
                    else 
                        bound.x = (bound.x + 5) % m_wbCanvas.getPreferredSize().width;
                    if (m_wbCanvas.getHeight() != 0)
                        bound.y = (bound.y + 5) % m_wbCanvas.getHeight();
                    else 
                        bound.y = (bound.y + 5) % m_wbCanvas.getPreferredSize().height;

                    
                    ((Shape)c).setBounds (bound);
	                ((Shape)o).setStatus (false);
                }
            }
            else
            {
               // A cloned text box gets its mouse and key listeners here, since it is not added
               // through addNewTextComponent.
               o = ((TextWriter)c).clone ();

               if (o != null)
               {
                   bound=((TextWriter)c).getBounds ();

                   if (m_wbCanvas.getWidth() != 0)
                       bound.x = (bound.x + 5) % m_wbCanvas.getWidth();
                   else 
                       bound.x = (bound.x + 5) % m_wbCanvas.getPreferredSize().width;
                   if (m_wbCanvas.getHeight() != 0)
                       bound.y = (bound.y + 5) % m_wbCanvas.getHeight();
                   else 
                       bound.y = (bound.y + 5) % m_wbCanvas.getPreferredSize().height;

                   ((TextWriter)c).setBounds (bound);
                   ((TextWriter)o).setStatus (false);
                   ((TextWriter)o).addMouseListener (this);
                   ((TextWriter)o).addMouseMotionListener (this);
                   ((TextWriter)o).addKeyListener (new MyKeyListener((TextWriter)o));
                   ((TextWriter)o).setOpaque (false);

                   // The clone joins the text list so it is locked and unlocked with the others.
                   m_textAreaList.addElement (o);
               }
            }

            // The count, the new ID and both maps are updated before broadcasting, because
            // remotePasteComponent looks the component up by ID.
            if (o != null)
            {
                addComponent (o, bound.x, bound.y, bound.width, bound.height, m_start);
                increComponentNum ();
            
                m_myComponentCount++;
                String componentID = m_myUserID + "_" + m_myComponentCount;
                m_component2ComponentID.put (o, componentID);
                m_componentID2Component.put (componentID, o);

                m_wbCanvas.repaint (10);

                // broadcast the paste
                remotePasteComponent (componentID);
            }
        }
    }

    /**
     * Restacks the selection locally, broadcasts the change and swaps which of the front and back
     * menu items is enabled.
     */
    private void moveToFrontOrBackAction (String commandType)
    {
        Component selectedComponent = m_myData.getSelectedComponent ();

        if (selectedComponent != null)
        {
            String componentID = (String)m_component2ComponentID.get (selectedComponent);
            m_msgProperties.clear();

            m_msgProperties.put (MESSAGE_TYPE, commandType);
            m_msgProperties.put (COMPONENTID, componentID);

            if (commandType.equals(TOOL_MOVETOFRONT))
            {
                m_wbCanvas.setPopupMenuItemEnabled (TOOL_MOVETOFRONT, false);
                m_wbCanvas.setPopupMenuItemEnabled (TOOL_MOVETOBACK, true);
            }
            else
            {
                m_wbCanvas.setPopupMenuItemEnabled (TOOL_MOVETOFRONT, true);
                m_wbCanvas.setPopupMenuItemEnabled (TOOL_MOVETOBACK, false);
            }

            moveToFrontOrBack (commandType, selectedComponent);

            broadcastMessage();
        }
    }

    /**
     * Re-adds the component at m_start to bring it in front of all drawings, or at -1 to append it
     * behind them. The count is unchanged because it is removed and added again.
     */
    private void moveToFrontOrBack (String commandType, Component selectedComponent)
    {
        Rectangle r = selectedComponent.getBounds();

        m_wbCanvas.remove (selectedComponent);
        m_component2XYConstraints.remove (selectedComponent);

        // Bounds were read before removal and are restored by addComponent.
        if (commandType.equals(TOOL_MOVETOFRONT))
            addComponent (selectedComponent,r.x,r.y,r.width,r.height, m_start);
        else		//commandType.equals(TOOL_MOVETOBACK)
            addComponent (selectedComponent,r.x,r.y,r.width,r.height, -1);

	        m_wbCanvas.repaint(10);
    }

    /**
     * In text mode the change also becomes the default for new text boxes. The active text box, if
     * any, is restyled and the change is broadcast with the parameter as a string.
     */
    private void fontAction (String commandType, String fontParameter)
    {
        // Outside text mode only the active box changes and the defaults stay as they were.
        if (m_myData.getCurrentTool().equals(TOOL_TEXT))
        {
            if (commandType.equals(FONTNAME))
                m_myData.setFontType (fontParameter);

            if (commandType.equals(FONTSIZE))
                m_myData.setFontSize(Integer.parseInt(fontParameter));

            if (commandType.equals(FONTBOLD))
                m_myData.setBold (Integer.parseInt(fontParameter)>0);

            if (commandType.equals(FONTITALIC))
                m_myData.setItalic (Integer.parseInt(fontParameter)>0);

            if (commandType.equals(FONTUNDERLINE))
                m_myData.setUnderline (Integer.parseInt(fontParameter)>0);
        }

        TextWriter textArea = m_myData.getTextArea();
        if (textArea != null)
        {
            fontChanged(commandType, textArea, fontParameter);

            textArea.repaint (10);
			
            String componentID = (String)m_component2ComponentID.get (textArea);
            m_msgProperties.clear ();
            m_msgProperties.put (MESSAGE_TYPE, commandType);
            m_msgProperties.put (COMPONENTID, componentID);
            m_msgProperties.put (MESSAGE_PARAMETER, fontParameter);

            broadcastMessage ();

            if (textArea.getStatus() && m_myData.getCurrentTool().equals(TOOL_TEXT))
                textArea.requestFocus ();
        }
    }

    /**
     * Rebuilds the box's font from its current name, size and styles with the one attribute named
     * by commandType replaced.
     */
    private void fontChanged (String commandType, TextWriter textArea, String fontParameter)
    {
        Font f = textArea.getFont();

        String ftype = f.getName();
        int fsize=f.getSize();
        boolean fbold=f.isBold();
        boolean fitalic = f.isItalic();
        boolean funderline = TextAttribute.UNDERLINE_ON.equals(f.getAttributes().get(TextAttribute.UNDERLINE));

        if (commandType.equals(FONTNAME))
            ftype = fontParameter;
        if (commandType.equals(FONTSIZE))
            fsize = Integer.parseInt(fontParameter);

        if (commandType.equals(FONTBOLD))
            fbold = (Integer.parseInt(fontParameter)>0);

        if (commandType.equals(FONTITALIC))
            fitalic = (Integer.parseInt(fontParameter)>0);

        if (commandType.equals(FONTUNDERLINE))
            funderline = (Integer.parseInt(fontParameter)>0);

        Font f0 = new Font(ftype, (fbold? Font.BOLD : 0)+
                           (fitalic? Font.ITALIC: 0)+(funderline? 0 : 0), fsize);

        textArea.setFont(f0);
   }

    /**
     * Asks for confirmation before clearing the board for everyone.
     */
    public void clearAction ()
    {
        m_wbControl.setClearButtonSelected (true);

        Frame rootFrame = (Frame)SwingUtilities.getRoot (m_wbCanvas);

        int option = JOptionPane.showConfirmDialog (rootFrame, "Are you sure you want to clear all?","Warning", JOptionPane.OK_CANCEL_OPTION);

        if (option == JOptionPane.OK_OPTION)
        {
            // The capability is checked after the dialog closes; without it nothing is cleared and
            // the controls are disabled.
            if (m_controlable)
            {
                clearAll ();

                m_wbControl.setClearButtonSelected (false);
                m_wbControl.setSelectAndCutEnabled (false);

                if (m_myData.getCurrentTool().equals(TOOL_SELECT) || m_myData.getCurrentTool().equals(TOOL_SELECTANDCUT))
                    m_myData.setCurrentTool ("none");
                setCanvasCursor ();

                m_msgProperties.clear ();
		
                m_msgProperties.put (MESSAGE_TYPE, TOOL_CLEAR);
            
                broadcastMessage ();
            }
            else
            {
                m_wbControl.setClearButtonSelected (false);
                m_wbControl.setControlEnabled (false);
            }
        }
        else
        {
            m_wbControl.setClearButtonSelected (false);
            if (!m_controlable)
                m_wbControl.setControlEnabled (false);

            TextWriter textArea = m_myData.getTextArea();
            if (textArea != null && textArea.getStatus() && m_myData.getCurrentTool().equals(TOOL_TEXT))
                textArea.requestFocus ();
        }
    }

    /**
     * Removes every child including the receiver, empties all maps and lists and resets the ID
     * counter, then re-adds the receiver if it was present, so m_totalComponent ends equal to
     * m_start.
     */
    private void clearAll ()
    {
        m_wbCanvas.removeAll ();
        m_component2XYConstraints.clear ();

        m_componentID2Component.clear();
        m_component2ComponentID.clear();

        m_activedTextchat = null;

        m_textAreaList.removeAllElements ();
        m_myComponentCount = 0;

        // The receiver is restored only if it was present before, so text mode stays without it.
        if (m_start == 1)
        {
            m_wbCanvas.add (m_mouseActionReceiver, m_mouseActionXYC, 0);
            m_mouseActionReceiver.setBounds (0, 0, m_wbCanvas.getWidth(), m_wbCanvas.getHeight());
            m_totalComponent = 1;
        }
        else
           m_totalComponent = 0;
        m_myData.clearSelectedComponent();
        m_myData.setTextArea (null);

        m_wbCanvas.repaint (10);
    }
	
    /**
     * Sets the cursor for the current tool on both the canvas and the receiver, since the receiver
     * covers the canvas when present. Nothing changes without the capability.
     */
    private void setCanvasCursor ()
    {
        if (m_controlable)
        {
            String commandType = m_myData.getCurrentTool();
            if (commandType == null)
            {
                m_wbCanvas.setCursor (Cursor.getDefaultCursor());
                m_mouseActionReceiver.setCursor (Cursor.getDefaultCursor());
                return;
            }
            if (commandType.equals(TOOL_SELECTANDCUT))
            {
                m_wbCanvas.setCursor (new Cursor(Cursor.HAND_CURSOR));
                m_mouseActionReceiver.setCursor (new Cursor(Cursor.HAND_CURSOR));
            }
            else if (commandType.equals(TOOL_PEN) || commandType.equals(TOOL_LINE) || commandType.equals(TOOL_RECT) || commandType.equals(TOOL_OVAL) || commandType.equals(TOOL_FILLEDOVAL) || commandType.equals(TOOL_FILLEDRECT))
            {
                m_wbCanvas.setCursor (new Cursor(Cursor.CROSSHAIR_CURSOR));
                m_mouseActionReceiver.setCursor (new Cursor(Cursor.CROSSHAIR_CURSOR));
            }
            else if (commandType.equals(TOOL_TEXT))
            {
                m_wbCanvas.setCursor (new Cursor(Cursor.TEXT_CURSOR));
                m_mouseActionReceiver.setCursor (new Cursor(Cursor.TEXT_CURSOR));
            }
            else
            {
                m_wbCanvas.setCursor (Cursor.getDefaultCursor());
                m_mouseActionReceiver.setCursor (Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Identifies the whiteboard; the same prefix names both streams and the capability checked in
     * initialWBState.
     */
    public String getSharedletMIME()
    {
        return "application/x-sharedlet-whiteboard";
    }

    /**
     * Mode, role and remote capability changes do not affect the whiteboard.
     */
    public void modeChanged (short newMode) {}

    public void roleChanged( String newRole ) {}

    public void remoteCapabilityChanged(String capability, boolean enabled, UserID userid) {}

    /**
     * Applies a grant or loss of the whiteboard capability, toggling the controls and text box
     * editability.
     */
    public void capabilityChanged (String capability, boolean enabled)
    {
        if (capability.equals("whiteboard"))
        {
            m_controlable = enabled;
            m_wbControl.setControlEnabled (enabled);
            setTextAreasEditable (enabled);
            if (enabled)
            {
                if (m_totalComponent == m_start)  // no drawing on the canvas, so nothing to select or cut
                    m_wbControl.setSelectAndCutEnabled (false);

                // In text mode the receiver stays off so clicks reach the text boxes; any other
                // tool needs it.
                if (m_myData.getCurrentTool().equals(TOOL_TEXT))
                    removeMouseActionReceiver ();
                else
                    addMouseActionReceiver ();
            }
            else
            {
                drawOrMoving ();  // a drawing or move in progress is finished and broadcast

                addMouseActionReceiver ();  // not controlble, so disable all operation
                m_myData.clearSelectedComponent ();
                m_myData.setTextArea (null);
                m_wbControl.switchOffAdvancedPanel ();
		        m_wbCanvas.repaint (10);
            }
        }
    }

    /**
     * Sends any pending gesture and drops the selection, active box and editability, leaving the
     * board's contents in place.
     */
    public void deactivate ()
    {
        drawOrMoving ();
    	m_myData.clearSelectedComponent();
    	m_myData.setTextArea(null);
        setTextAreasEditable (false);
    }
}
