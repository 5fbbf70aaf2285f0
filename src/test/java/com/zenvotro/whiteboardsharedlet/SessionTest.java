/*
 * Checks that joiners replay the drawing history, using a fresh Board for each test. It also
 * drives the whiteboard session logic directly through raw Client objects on an in-memory session
 * table. Each Client publishes on the private stream and records what arrives on the public
 * stream. That lets a test read which message types the session logic sent back, and to whom. Each
 * session-logic test calls startSessionLogic first and then creates its clients on the same table.
 */
package com.zenvotro.whiteboardsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvotro.concepts.User;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.naming.Context;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.whiteboardsharedlet.Board.Participant;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The session logic keeps the history and answers joiners, who replay it. */
public class SessionTest
{
    /**
     * A new Board for each test; close releases it after each test.
     */
    private final Board board = new Board();

    @After
    public void close()
    {
        board.close();
    }

    @Test
    public void lateJoinerSeesWhatWasDrawnBeforeAndGetsAnEnabledPalette()
    {
        Participant alice = board.join("alice");
        alice.choose("line");
        alice.drag(100, 100, 200, 150);
        alice.choose("oval");
        alice.drag(300, 100, 350, 150);

        Participant carol = board.join("carol");
        // Carol's replay puts the newest drawing, the oval, first, with the line behind it at
        // alice's bounds, and her palette comes up enabled, the select-cut tool included.
        assertEquals(2, carol.drawings().size());
        assertTrue(carol.drawings().get(0) instanceof Oval);
        assertTrue(carol.drawings().get(1) instanceof Line);
        assertEquals(alice.drawings().get(1).getBounds(), carol.drawings().get(1).getBounds());
        assertTrue(carol.button("pen").isEnabled());
        assertTrue(carol.button("selectcut").isEnabled());
    }

    /** Own component IDs replayed to a rejoining user raise its count, so its new IDs are not taken for known ones. */
    @Test
    public void replayedOwnDrawingsKeepNewIdsFresh()
    {
        Participant alice = board.join("alice");
        Participant bob = board.join("bob");
        alice.choose("line");
        alice.drag(100, 100, 200, 150);

        // Alice joining again receives her own line; her next line must get a new ID, or bob would
        // see one drawing instead of two.
        Participant aliceAgain = board.join("alice");
        assertEquals(1, aliceAgain.drawings().size());
        aliceAgain.choose("line");
        aliceAgain.drag(100, 300, 200, 350);
        assertEquals(2, bob.drawings().size());
    }

    /** A raw participant of the session: it records what reaches it on the public stream. */
    static class Client implements GMS_MessageListener
    {
        final User user;
        final GMS_StreamPublisher publisher;
        final List<GMS_Message> received = new ArrayList<>();

        /**
         * Receives on the public stream and sends on the private stream, under a new User of this
         * name.
         */
        Client(Hashtable session, String name)
        {
            user = new User(name);
            CommunicationService service = new CommunicationService(session, user);
            service.createStream("application/x-sharedlet-whiteboard/public").createSubscriber().setMessageListener(this);
            publisher = service.createStream("application/x-sharedlet-whiteboard/private").createPublisher();
        }

        void request() throws Exception
        {
            // Type code 3 marks a request, and the message carries the requesting User as its
            // object.
            GMS_ObjectMessage m = (GMS_ObjectMessage) publisher.createMessage((short) 0, (short) 3);
            m.setProperty("messagetype", "request");
            m.setObject(user);
            publisher.broadcast(m);
            Board.deliver();
        }

        /**
         * Takes properties as name, value pairs; an odd count throws on the last name's missing
         * value.
         */
        void send(String... properties) throws Exception
        {
            GMS_Message m = publisher.createMessage((short) 0, (short) 1);
            for (int i = 0; i < properties.length; i += 2)
                m.setProperty(properties[i], properties[i + 1]);
            publisher.broadcast(m);
            Board.deliver();
        }

        /** The message types received, in order, and forgets them. */
        List<String> types() throws Exception
        {
            List<String> types = new ArrayList<>();
            for (GMS_Message m : received)
                types.add((String) m.getProperty("messagetype"));
            // Clearing after reading makes each call report only what arrived since the previous
            // call.
            received.clear();
            return types;
        }

        public void onMessage(GMS_Message m)
        {
            received.add(m);
        }

        /**
         * These tests use no direct requests, so incoming ones are ignored.
         */
        public void onRequest(GMS_Message m, GMS_MessageReplyer r)
        {
        }
    }

    /** A new in-memory session with the whiteboard's session logic started on it, as the example host does. */
    static Hashtable startSessionLogic()
    {
        Hashtable session = new Hashtable();
        Context ctx = new Context();
        // The logic's own service is bound with no user, under the name given to the context.
        ctx.bind("services/CommunicationService", new CommunicationService(session, null));
        new WhiteboardSessionLogic().init(ctx);
        return session;
    }

    @Test
    public void sessionLogicRelaysRecordsClearsAndAnswersTheRequesterAlone() throws Exception
    {
        Hashtable session = startSessionLogic();
        Client a = new Client(session, "a"), b = new Client(session, "b");

        // The update answer goes to the requester alone, while the clear that follows reaches both
        // clients.
        a.request();
        assertEquals(List.of("update", "clear"), a.types());
        assertEquals(List.of("clear"), b.types());

        // line and moving are relayed to every client, the sender included.
        a.send("messagetype", "line", "userid", "a", "componentid", "a_1");
        a.send("messagetype", "moving", "userid", "a", "componentid", "a_1", "gxo_message_type", "text");
        assertEquals(List.of("line", "moving"), b.types());
        assertEquals(List.of("line", "moving"), a.types());

        b.request();
        assertEquals(List.of(), a.types());
        GMS_ObjectMessage update = (GMS_ObjectMessage) b.received.get(0);
        assertEquals(List.of("update"), b.types());
        // The update's object is a pair of vectors holding property names and values; both
        // recorded messages are flattened into them, each closed by an EndOfMsg name. The first
        // messagetype value is line and the last is moving.
        Vector names = (Vector) ((Vector) update.getObject()).elementAt(0);
        Vector values = (Vector) ((Vector) update.getObject()).elementAt(1);
        assertEquals(2, names.stream().filter("EndOfMsg"::equals).count());
        assertEquals("line", values.get(names.indexOf("messagetype")));
        assertEquals("moving", values.get(names.lastIndexOf("messagetype")));

        // A clear is relayed and empties the history, so c's update has no names.
        a.send("messagetype", "clear", "userid", "a");
        assertEquals(List.of("clear"), b.types());
        Client c = new Client(session, "c");
        c.request();
        update = (GMS_ObjectMessage) c.received.get(0);
        assertEquals(List.of("update"), c.types());
        assertTrue(((Vector) ((Vector) update.getObject()).elementAt(0)).isEmpty());
    }

    /** The relayed copy carries the sender's properties but not the transport's own message type. */
    @Test
    public void relayedCopyLeavesOutTheTransportMessageType() throws Exception
    {
        Hashtable session = startSessionLogic();
        Client a = new Client(session, "a");

        // The message is sent with the transport's gxo_message_type set; the copy that comes back
        // to a keeps userid but has no gxo_message_type.
        a.send("messagetype", "moving", "userid", "a", "gxo_message_type", "text");
        GMS_Message copy = a.received.get(0);
        assertEquals("a", copy.getProperty("userid"));
        assertNull(copy.getProperty("gxo_message_type"));
    }
}
