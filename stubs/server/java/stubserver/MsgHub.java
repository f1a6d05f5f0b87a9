// Stand-in for the app's WebSocket message server (the com.jalvivik.amsg protocol); part of the
// stub server in this folder.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Speaks the JSON of com.jalvivik.amsg.msg.Message ({msgId, msgType, msgBody, fromUser, toUser,
 * toAppId, feedBackTime, sendTime}) at ws://host:port/websocket. A client logs in under an alias
 * (the driver's oid) with 510 and gets 508, or 509 for an unknown alias; the older connection of
 * the same alias gets 511. Text messages (101) carry feedBackTime 30 and are kept until the
 * client acknowledges them (530 with the msgId as body); a driver who is offline gets them on the
 * next alias login that asks for offline messages. 500 logs the alias out.
 */
final class MsgHub extends WebSocketServer {
    static final int TEXT = 101, LOGOUT = 500, CONNECT = 502, LOGIN_OK = 508, LOGIN_FAILED = 509,
            SET_TARGET = 510, RELOGIN = 511, FEEDBACK = 530;
    static final int FEEDBACK_SECONDS = 30;

    private static final class Sent {
        final String msgId, alias;
        final JSONObject message;
        boolean delivered, acked;

        Sent(String msgId, String alias, JSONObject message) {
            this.msgId = msgId;
            this.alias = alias;
            this.message = message;
        }
    }

    /** Set when the server socket could not be opened. */
    volatile Exception startFailure;
    /** Which aliases may log in; asked before this hub's lock is taken. */
    Predicate<String> knownAlias = a -> true;
    private final Map<String, WebSocket> byAlias = new HashMap<>();
    private final Map<WebSocket, String> aliasOf = new HashMap<>();
    private final List<Sent> sent = new ArrayList<>();
    private int counter = 0;

    MsgHub(int port) {
        super(new InetSocketAddress(port));
    }

    private synchronized String nextMsgId() {
        return "stub-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "-1-" + String.format("%08d", ++counter);
    }

    private JSONObject message(int type, String toUser, String body, int feedBackTime) {
        JSONObject m = new JSONObject(true);
        m.put("msgId", nextMsgId());
        m.put("msgType", type);
        m.put("msgBody", body);
        m.put("fromUser", "system");
        m.put("toUser", toUser);
        m.put("toAppId", "appsrv01");
        m.put("feedBackTime", feedBackTime);
        m.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return m;
    }

    private static boolean send(WebSocket conn, JSONObject message) {
        if (conn == null || !conn.isOpen()) return false;
        try {
            conn.send(message.toJSONString());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ used by the backend

    /** Sends a text message (101) whose body is {@code body} to the alias; kept until acknowledged. */
    synchronized String push(String alias, JSONObject body) {
        JSONObject m = message(TEXT, alias, body.toJSONString(), FEEDBACK_SECONDS);
        Sent s = new Sent(m.getString("msgId"), alias, m);
        sent.add(s);
        s.delivered = send(byAlias.get(alias), m);
        return s.msgId;
    }

    /** As when the same account logs in on another phone: 511 to the alias' connection. */
    synchronized boolean reloginElsewhere(String alias) {
        WebSocket conn = byAlias.remove(alias);
        if (conn == null) return false;
        aliasOf.remove(conn);
        return send(conn, relogin(alias, "Android"));
    }

    private JSONObject relogin(String alias, String device) {
        JSONObject body = new JSONObject(true);
        body.put("userAccount", alias);
        body.put("clientDeviceType", device);
        return message(RELOGIN, alias, body.toJSONString(), -1);
    }

    synchronized List<String> onlineAliases() {
        return new ArrayList<>(byAlias.keySet());
    }

    synchronized JSONArray messages() {
        JSONArray list = new JSONArray();
        for (Sent s : sent) {
            JSONObject j = new JSONObject(true);
            j.put("msgId", s.msgId);
            j.put("driverId", s.alias);
            j.put("body", JSON.parseObject(s.message.getString("msgBody")));
            j.put("delivered", s.delivered);
            j.put("acked", s.acked);
            list.add(j);
        }
        return list;
    }

    synchronized void clear() {
        sent.clear();
    }

    /** Whether the server socket is bound (Java-WebSocket 1.3.0 binds on its own thread and tells no one). */
    boolean listening() {
        try {
            ServerSocketChannel server = (ServerSocketChannel) field("server").get(this);
            return server != null && server.socket().isBound();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = WebSocketServer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Stops the server and frees its port. Java-WebSocket 1.3.0 closes its server channel after its
     * selector thread has ended, and a channel still registered with a selector keeps its socket
     * open until that selector closes; so the selector is closed here too. Connections whose
     * closing handshake was cut short by the stop are closed as well, so their clients notice.
     */
    void shutdown() {
        List<WebSocket> open = new ArrayList<>(connections());
        try {
            stop(1000);
            for (WebSocket conn : open) conn.closeConnection(1001, "server stopped");   // its socket too
            Selector selector = (Selector) field("selector").get(this);
            if (selector != null) selector.close();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException | ReflectiveOperationException e) {
            System.err.println("stub message server: " + e);
        }
    }

    // ------------------------------------------------------------------ the socket side

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/websocket")) {
            conn.close(1008, "no such path");
            return;
        }
        send(conn, message(CONNECT, null, "", -1));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JSONObject m;
        try {
            m = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return;
        }
        int type = m.getIntValue("msgType");
        if (type == SET_TARGET) {
            JSONObject body = parseBody(m.getString("msgBody"));
            String alias = m.getString("fromUser") != null ? m.getString("fromUser") : body.getString("userAccount");
            boolean known = knownAlias.test(alias);            // outside this hub's lock
            aliasLogin(conn, alias, known, body);
        } else if (type == FEEDBACK) {
            acknowledge(m.getString("msgBody"));
        } else if (type == LOGOUT) {
            unbind(conn);
        }
    }

    private static JSONObject parseBody(String body) {
        try {
            JSONObject b = body == null || body.isEmpty() ? null : JSON.parseObject(body);
            return b == null ? new JSONObject() : b;
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    private synchronized void aliasLogin(WebSocket conn, String alias, boolean known, JSONObject body) {
        if (!known) {
            send(conn, message(LOGIN_FAILED, alias, "", -1));
            return;
        }
        String device = body.getString("clientDeviceType") == null ? "Android" : body.getString("clientDeviceType");
        WebSocket older = byAlias.get(alias);
        if (older != null && older != conn) {
            aliasOf.remove(older);
            send(older, relogin(alias, device));
        }
        unbind(conn);
        byAlias.put(alias, conn);
        aliasOf.put(conn, alias);
        send(conn, message(LOGIN_OK, alias, "", -1));
        if (!body.containsKey("sendOfflineMessage") || body.getBooleanValue("sendOfflineMessage")) {
            for (Sent s : sent)
                if (s.alias.equals(alias) && !s.acked) s.delivered |= send(conn, s.message);
        }
    }

    private synchronized void acknowledge(String msgId) {
        for (Sent s : sent) if (s.msgId.equals(msgId)) s.acked = true;
    }

    private synchronized void unbind(WebSocket conn) {
        String alias = aliasOf.remove(conn);
        if (alias != null && byAlias.get(alias) == conn) byAlias.remove(alias);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        unbind(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) startFailure = ex;              // only the server socket itself fails without one
    }
}
