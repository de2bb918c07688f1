/*
 * Stand-in for the chat server (talk.google.com), which can't be had here: a small XMPP server on
 * this machine for the tests and for a run. It requires TLS (its certificate, xmpp-server.p12, is
 * made out to gmail.com), logs in with X-OAUTH2 (an account and the token given to it), binds a
 * resource, answers the client's queries with empty results, and delivers chat messages to the
 * logged-in accounts.
 */
package xmppserver;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class XmppServer {

    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final ServerSocket server;
    private final SSLContext tls;
    private volatile boolean running = true;

    public XmppServer(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = XmppServer.class.getResourceAsStream("xmpp-server.p12");
        keys.load(in, "changeit".toCharArray());
        in.close();
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread("xmpp-accept") {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket socket = server.accept();
                        new Thread("xmpp-session") {
                            @Override
                            public void run() {
                                new Session(socket).serve();
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Lets the account log in with this token. */
    public void addAccount(String account, String token) {
        tokens.put(account, token);
    }

    public boolean isLoggedIn(String account) {
        return sessions.containsKey(account);
    }

    /** Sends a chat message to the account, if it is logged in. */
    public boolean deliver(String from, String to, String id, String body) throws IOException {
        Session session = sessions.get(to);
        if (session == null) {
            return false;
        }
        session.write("<message from='" + escape(from) + "/phone' to='" + escape(to) + "' type='chat' id='"
                + escape(id) + "'><body>" + escape(body) + "</body></message>");
        return true;
    }

    public void stop() throws IOException {
        running = false;
        server.close();
        for (Session session : sessions.values()) {
            session.close();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    private final class Session {
        private Socket socket;
        private OutputStream out;
        private String account;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void write(String xml) throws IOException {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private XmlPullParser open() throws Exception {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = socket.getOutputStream();
            while (parser.next() != XmlPullParser.START_TAG || !"stream".equals(parser.getName())) {
                // up to the client's stream header
            }
            return parser;
        }

        private void header(String features) throws IOException {
            write("<?xml version='1.0'?><stream:stream xmlns='jabber:client' "
                    + "xmlns:stream='http://etherx.jabber.org/streams' id='s1' from='gmail.com' version='1.0'>"
                    + "<stream:features>" + features + "</stream:features>");
        }

        /** Reads up to the next element directly inside the stream and returns its name. */
        private String nextElement(XmlPullParser parser) throws Exception {
            int event;
            while ((event = parser.next()) != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_DOCUMENT
                        || (event == XmlPullParser.END_TAG && "stream".equals(parser.getName()))) {
                    return null;
                }
            }
            return parser.getName();
        }

        /** The element's text, up to its end tag (skipping children). */
        private String text(XmlPullParser parser) throws Exception {
            StringBuilder text = new StringBuilder();
            int depth = 1;
            while (depth > 0) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                }
            }
            return text.toString();
        }

        void serve() {
            try {
                XmlPullParser parser = open();
                header("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>");
                if (!"starttls".equals(nextElement(parser))) {
                    close();
                    return;
                }
                write("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
                SSLSocket secure = (SSLSocket) tls.getSocketFactory()
                        .createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                secure.setUseClientMode(false);
                secure.startHandshake();
                socket = secure;

                parser = open();
                header("<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>X-OAUTH2</mechanism>"
                        + "</mechanisms>");
                if (!"auth".equals(nextElement(parser))) {
                    close();
                    return;
                }
                String[] credentials = new String(Base64.getDecoder().decode(text(parser).trim()),
                        StandardCharsets.UTF_8).split("\u0000");
                String user = credentials.length > 2 ? credentials[1] : "";
                String token = credentials.length > 2 ? credentials[2] : "";
                if (!token.equals(tokens.get(user))) {
                    write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure></stream:stream>");
                    close();
                    return;
                }
                write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");

                parser = open();
                header("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
                        + "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>");
                String name;
                while ((name = nextElement(parser)) != null) {
                    if (!"iq".equals(name)) {
                        text(parser);
                        continue;
                    }
                    String id = parser.getAttributeValue(null, "id");
                    String type = parser.getAttributeValue(null, "type");
                    String child = nextChild(parser);
                    String resource = "bind".equals(child) ? text(parser).trim() : null;
                    if (child != null && !"bind".equals(child)) {
                        text(parser);
                    }
                    finishElement(parser);
                    if ("result".equals(type) || "error".equals(type)) {
                        continue;
                    }
                    if ("bind".equals(child)) {
                        account = user;
                        sessions.put(account, this);
                        write("<iq type='result' id='" + escape(id) + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>"
                                + "<jid>" + escape(user) + "/" + escape(resource.isEmpty() ? "r" : resource)
                                + "</jid></bind></iq>");
                    } else if ("query".equals(child)) {
                        write("<iq type='result' id='" + escape(id) + "'><query xmlns='jabber:iq:roster'/></iq>");
                    } else {
                        write("<iq type='result' id='" + escape(id) + "'/>");
                    }
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                if (account != null) {
                    sessions.remove(account);
                }
                close();
            }
        }

        /** The name of the first child element of the current one, or null when it has none. */
        private String nextChild(XmlPullParser parser) throws Exception {
            int event;
            while ((event = parser.next()) != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_TAG) {
                    return null;
                }
            }
            return parser.getName();
        }

        /** Reads up to the end tag of the stanza whose children have been read. */
        private void finishElement(XmlPullParser parser) throws Exception {
            if (parser.getEventType() == XmlPullParser.END_TAG && "iq".equals(parser.getName())) {
                return;
            }
            while (!(parser.next() == XmlPullParser.END_TAG && "iq".equals(parser.getName()))) {
                // the stanza's remaining content
            }
        }
    }
}
