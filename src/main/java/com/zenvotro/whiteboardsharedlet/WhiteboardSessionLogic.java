/*
 * A server-side session for the whiteboard that relays drawing messages between clients and keeps
 * a history of them. init finds or creates a public stream to publish on and a private stream to
 * listen on, registering itself as the private stream's listener, so it must run before any
 * message arrives. Each text message updates m_msgs, cleared by a "clear" message and appended
 * otherwise, and a copy is then broadcast to all clients. An object message of type "request"
 * receives a reply with the flattened history, sent only to the requesting user. The first such
 * request also triggers a single broadcast clear.
 */
package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GMS_UserDestinationSelector;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.util.misc.LogManager;

import java.util.Enumeration;
import java.util.Vector;

public class WhiteboardSessionLogic implements SharedletSessionLogic, GMS_MessageListener
{
  /**
   * Text messages received since the last "clear" message, in arrival order; createResponse reads
   * them.
   */
  private Vector m_msgs = new Vector(); //Remember the gnerated shapes

  /**
   * Set to false inside broadcastCleanMsg, so only the first request ever causes a clear
   * broadcast.
   */
  private boolean m_isFirst = true; //True: until the first clear message is sent
  private CommunicationService m_commService;

  private GMS_Stream m_streamForPublic;
  private GMS_StreamPublisher m_publisherForPublic;
  private GMS_StreamSubscriber m_subscriberForPrivate;

  public WhiteboardSessionLogic()
  {
  }

  public void init(Context ctx)
  {
      try
      {

        CommunicationService commService =
              (CommunicationService) ctx.lookup("services/CommunicationService");
        m_streamForPublic =
              commService.findStream("application/x-sharedlet-whiteboard/public");

        // Find-or-create means every session that uses this stream name shares one public stream.
        if (m_streamForPublic == null) {
          m_streamForPublic =
                commService.createStream("application/x-sharedlet-whiteboard/public");
        }
        m_publisherForPublic = m_streamForPublic.createPublisher();
        GMS_Stream s =
              commService.findStream("application/x-sharedlet-whiteboard/private");
        if (s == null) {
          s = commService.createStream("application/x-sharedlet-whiteboard/private");
        }
        m_subscriberForPrivate = s.createSubscriber();
        // From here on, messages on the private stream arrive in onMessage.
        m_subscriberForPrivate.setMessageListener(this);
      }
      catch (Exception e) {
          // A failure at any step is only logged, and the fields after that step stay null.
          LogManager.err("WhiteboardSharedlet", "Unable to get comm service", e);
      }
  }
  public void onMessage(GMS_Message m)
  {
      try {
          //If it's the text message, it contains the action commands to draw the
          //shapes on the client side. Also remember the commands on the server side.
          if (m instanceof GMS_TextMessage){
              GMS_TextMessage msg = (GMS_TextMessage)m;
              String messageType =
                    (String) msg.getProperty("messagetype");
              // A clear message empties the history and is not stored, but it is still rebroadcast
              // so that clients clear as well.
              if (messageType.equals("clear") ) {
                  m_msgs.removeAllElements();
              }
              else {
                  m_msgs.addElement(msg);
              }
              broadcastMessage(msg);
          }

          //If it's the passive join request, send the previous shapes info to the client.
          if (m instanceof GMS_ObjectMessage) {
              GMS_ObjectMessage msg = (GMS_ObjectMessage)m;
              String messageType =
                    (String) msg.getProperty("messagetype");
              // Unlike the text branch, this match ignores case, so "Request" also counts.
              if (messageType.equalsIgnoreCase("request")) {
                  // The payload must be a User; its ID picks the single destination on the public
                  // stream that receives the reply.
                  User user = (User)(msg.getObject());
                  GMS_UserDestinationSelector selector =
                        (GMS_UserDestinationSelector) m_publisherForPublic.createDestinationSelector(
                        "GMS_UserDestinationSelector");
                  selector.setUserID(user.getUserID());
                  GMS_Destination dst = m_streamForPublic.findDestination(selector);
                  GMS_ObjectMessage response =
                        (GMS_ObjectMessage) m_publisherForPublic.createMessage(
                        (short) 0,
                        (short) 3);
                  response.setProperty("messagetype", "update");
                  Vector v = createResponse();
                  response.setObject(v);
                  // Sent only to the requester's destination, not broadcast.
                  m_publisherForPublic.sendMessage(response,dst);
                  // The clear goes out after the history reply, and only on the first request
                  // handled by this session.
                  if (m_isFirst)   broadcastCleanMsg(user);
              }
          }
      }
      catch (GXO_Exception e) {
          LogManager.err("WhiteboardSharedletSessionLogic","error on message" ,e );
      }
  }

  public void onRequest(GMS_Message m, GMS_MessageReplyer mr)
  {

  }


  //create a vector containing all the text messages which are sent by clients
    /*v: [propertyName vector, property vector]
    */
  public Vector createResponse()
  {
        // Returns [names, values] as two parallel flat vectors. For example, two stored messages,
        // each with properties messagetype and x, give names [messagetype, x, EndOfMsg,
        // messagetype, x, EndOfMsg], with values at the same positions; the property order inside
        // each message follows getPropertyNames.
        Vector v = new Vector();
        Vector propertyName = new Vector();
        Vector property = new Vector();
        try {
            for (int i = 0; i < m_msgs.size(); i++) {
                GMS_TextMessage msg = (GMS_TextMessage)m_msgs.elementAt(i);
                Enumeration propertyNames = msg.getPropertyNames(); //find out the property names in every msg
                while (propertyNames.hasMoreElements())
                {
                    String name = (String)propertyNames.nextElement();
                    propertyName.addElement(name);
                    property.addElement(msg.getProperty(name));
                }
                // The "EndOfMsg" marker in both vectors shows where one message's properties end.
                propertyName.addElement("EndOfMsg");
                property.addElement("EndOfMsg");
            }
        }
        catch (GXO_Exception e){
            // After an error the vectors built so far are still returned, so the reply can hold
            // part of the history.
            LogManager.err("WhiteboardSharedletSessionLogic","error on createResponse" ,e );
        }
        v.addElement(propertyName);
        v.addElement(property);
        return v;
    }


  /*Broadcast a clear message once, on the first update request.
   */
  private void broadcastCleanMsg(User user)
  {
    try{
      // The flag is cleared before the message is created, so a failed broadcast is not retried on
      // a later request.
      m_isFirst=false;
      GMS_TextMessage msg =
        (GMS_TextMessage)m_publisherForPublic.createMessage((short) 2,
                                      (short) 1);
      msg.setProperty("messagetype","clear");
      // The clear message carries the ID of the user whose request caused it.
      msg.setProperty("userid",user.getUserID().getID());

      m_publisherForPublic.broadcast(msg);
    }
    catch (GXO_Exception ex) {
      LogManager.err("Whiteboard Session Logic Server", "Unable to broadcast", ex);
    }
  }

    /*Copy a client text message into a new message and broadcast it to all clients.
      A clear message is created with a different delivery mode than other messages.
  */
    public void broadcastMessage(GMS_TextMessage message)
    {
        try{
            GMS_TextMessage msg = null;
            String messageType = (String) message.getProperty("messagetype");
                // Clear messages use 2 as the first createMessage argument and other messages use
                // 1; the second argument is 1 in both cases.
                if (messageType.equals("clear") )
                    msg = (GMS_TextMessage)m_publisherForPublic.createMessage((short) 2,
                                     (short) 1);
                else
                    msg = (GMS_TextMessage)m_publisherForPublic.createMessage((short) 1,
                                     (short) 1);

            //Copy all the things in old message to the new broadcast message.
            for (Enumeration propertyNames = message.getPropertyNames();
                 propertyNames.hasMoreElements(); ) {

                String name = (String) propertyNames.nextElement();
                //Don't copy the real message type
                if (!name.equals("gxo_message_type"))
                    msg.setProperty(name, message.getProperty(name));
            }
            m_publisherForPublic.broadcast(msg);
        }
        catch (GXO_Exception ex){
            LogManager.err("Whiteboard Session Logic Server", "Unable to broadcast", ex);
        }
    }

  /**
   * Suspend, shutdown and resume do nothing, so the streams and the history stay as they are.
   */
  public void suspend() {}
  public void shutdown() {}
  public void resume() {}
}
