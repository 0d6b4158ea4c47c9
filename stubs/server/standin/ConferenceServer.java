/*
 * Stand-in for the conference server (the XMPP side of the MCU that runs the conferences and
 * commands the media, plus its file service), which can't be had here. A plain XMPP endpoint
 * on 127.0.0.1 (port 5222 unless told otherwise) that the app's Smack client, and plain Smack
 * connections used as peers, talk to:
 *  - stream header from='slavemcu_1.machine1.v2c', no TLS, no SASL; jabber:iq:auth get/set
 *    accepted (so a plain Smack login() with SASL off works), other non-conference IQs answered
 *    with an empty result;
 *  - conference enter (dalsavel:conf:enter) checked against the conferences of Conferences
 *    (2007: no such conference, 10201: wrong conference password), then the user list, the
 *    transport answer, transfer-OK (again 1.5 s later), wanna-enter and device sources;
 *  - participants kept per conference; the others are told when one enters or leaves
 *    (unavailable presence or a dropped socket);
 *  - chat relayed (from = conference/sender name), voice apply/stop/accept/refuse, video
 *    apply/close, chair apply/hand-over, kick, file transmit create/complete/fetch with the
 *    HTTP store of FileStore, shared documents; every other conference IQ is relayed to the
 *    participant addressed (to = .../name) or to all the others, from = conference/sender name.
 * Server IQs are written as compact XML (the client's parser keeps only the last text of an
 * element).
 *
 * Alone, from the project root (after compiling it, with the Smack jar, into a folder):
 *   java -cp OUTDIR:smack-3.1.0.jar standin.ConferenceServer [port, default 5222] [HTTP port, default any]
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public final class ConferenceServer {

    /** The enter error codes sent (the client maps them to its messages). */
    public static final int ERROR_NO_CONFERENCE = 2007;
    public static final int ERROR_WRONG_PASSWORD = 10201;

    public static final String SERVICE = "slavemcu_1.machine1.v2c";
    public static final String FS_SERVICE = "slavefs_1.machine1.v2c";
    public static final String KICK_REASON = "Chair Kick you out!";
    static final long TRANSFER_OK_REPEAT_MS = 1500;

    private static final int[] COLORS = {0x0000ff, 0x00a000, 0xff0000, 0x00a0ff, 0xa000a0, 0xa0a000, 0x0060c0, 0x808080};

    /** A stanza received from a client: the sender's conference JID (or null before entering) and the stanza. */
    public static final class Received {
        public final String from;
        public final String xml;

        Received(String from, String xml) {
            this.from = from;
            this.xml = xml;
        }

        @Override
        public String toString() {
            return from + " " + xml;
        }
    }

    /** A file uploaded through the file transfer. */
    public static final class StoredFile {
        public final String confId;
        public final String fileJid;
        public final String name;
        public final String uploader;
        public final byte[] data;
        final String path;

        StoredFile(String confId, String fileJid, String name, String uploader, byte[] data, String path) {
            this.confId = confId;
            this.fileJid = fileJid;
            this.name = name;
            this.uploader = uploader;
            this.data = data;
            this.path = path;
        }
    }

    private final ServerSocket server;
    private final String host;
    private final FileStore files;
    private final ScheduledExecutorService timer;
    private final Set<Session> sessions = new HashSet<Session>();
    private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private final List<Received> received = new ArrayList<Received>();
    private final Map<String, Pending> pendingUploads = new HashMap<String, Pending>();
    private final Map<String, StoredFile> stored = new LinkedHashMap<String, StoredFile>();
    private int counter;
    private volatile boolean stopped;
    /** A slow server for tests: each new connection waits this long for the stream header (0 = none). */
    public volatile long headerDelayMs;

    private ConferenceServer(String host, int port, int httpPort) throws IOException {
        this.host = host;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        files = new FileStore(host, httpPort, this::uploaded);
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-conference-timer");
            t.setDaemon(true);
            return t;
        });
        Thread t = new Thread(this::acceptLoop, "standin-conference-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Starts on 127.0.0.1:port, with the HTTP file store on any free port. */
    public static ConferenceServer start(int port) throws IOException {
        return start(port, 0);
    }

    /** Starts on 127.0.0.1:port, with the HTTP file store on httpPort (0 = any free port). */
    public static ConferenceServer start(int port, int httpPort) throws IOException {
        return new ConferenceServer("127.0.0.1", port, httpPort);
    }

    public int port() {
        return server.getLocalPort();
    }

    public int httpPort() {
        return files.port();
    }

    /** Closes every connection and both listening sockets. */
    public void stop() {
        stopped = true;
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        dropAll();
        files.stop();
        timer.shutdownNow();
    }

    /** Drops every client socket at once (a reset, as on a lost connection). */
    public void dropAll() {
        List<Session> all;
        synchronized (this) {
            all = new ArrayList<Session>(sessions);
        }
        for (Session s : all) {
            s.drop();
        }
    }

    /** Drops the socket of one participant; true if there was one. */
    public boolean drop(String confId, String name) {
        Session s;
        synchronized (this) {
            Room r = rooms.get(confId);
            s = r == null ? null : r.members.get(name);
        }
        if (s == null) {
            return false;
        }
        s.drop();
        return true;
    }

    /** The names of the participants of a conference, in order of entry. */
    public synchronized List<String> participants(String confId) {
        Room r = rooms.get(confId);
        return r == null ? new ArrayList<String>() : new ArrayList<String>(r.members.keySet());
    }

    /** The name of the conference's chair, or null. */
    public synchronized String chair(String confId) {
        Room r = rooms.get(confId);
        return r == null || r.chair == null ? null : r.chair.name;
    }

    /** The files uploaded so far. */
    public synchronized List<StoredFile> files() {
        return new ArrayList<StoredFile>(stored.values());
    }

    /** Every stanza received so far, in order. */
    public synchronized List<Received> received() {
        return new ArrayList<Received>(received);
    }

    /** Waits for a received stanza containing text; returns the first such, or null after the timeout. */
    public synchronized Received awaitReceived(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Received r : received) {
                if (r.xml.contains(text)) {
                    return r;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Sends a stanza (compact XML) to one participant; false if not present. */
    public synchronized boolean send(String confId, String name, String stanza) {
        Room r = rooms.get(confId);
        Session s = r == null ? null : r.members.get(name);
        if (s == null) {
            return false;
        }
        s.write(stanza);
        return true;
    }

    /** Sends a stanza (compact XML) to every participant of a conference. */
    public synchronized void broadcast(String confId, String stanza) {
        Room r = rooms.get(confId);
        if (r != null) {
            for (Session s : r.members.values()) {
                s.write(stanza);
            }
        }
    }

    /** Sends statusTransferOk to a participant again (StartConf in the room runs on each). */
    public synchronized boolean sendTransferOk(String confId, String name) {
        Room r = rooms.get(confId);
        Session s = r == null ? null : r.members.get(name);
        if (s == null) {
            return false;
        }
        s.push("dalsavel:conf:statusTransferOk", "", "");
        return true;
    }

    /**
     * Stores the pages of a document (images; kept gzip-compressed) and returns its download
     * URL: page n is served at URL + "_" + n. Put it in the downloadurl of a doc:share IQ.
     */
    public String putDocument(String name, byte[]... pages) {
        for (int i = 0; i < pages.length; i++) {
            files.put("/doc/" + name + "_" + i, pages[i]);
        }
        return files.url("/doc/" + name);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        ConferenceServer s = start(port, httpPort);
        System.out.println("Conference server stand-in on 127.0.0.1:" + s.port() + ", file store on port "
                + s.httpPort() + ", data " + Conferences.dataFile().getAbsolutePath());
        Thread.currentThread().join(); // the server threads are daemons
    }

    // ---- connections ----

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket sock = server.accept();
                Session s = new Session(sock);
                synchronized (this) {
                    sessions.add(s);
                }
                Thread t = new Thread(s::run, "standin-conference-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Session {
        final Socket socket;
        Writer out;
        Room room;
        String name;
        String jid;
        String mmid;
        String devMmid;
        String device = "mobi";
        int color;
        boolean speaking;
        boolean transferOk;
        final Map<String, Node> devices = new LinkedHashMap<String, Node>();

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                XmlPullParser p = new MXParser();
                p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                int ev = p.getEventType();
                while (ev != XmlPullParser.START_TAG) {
                    ev = p.next();
                }
                Thread.sleep(headerDelayMs);
                // the stream header; 'from' before 'id' and features without starttls
                write("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                        + " from='" + SERVICE + "' id='" + nextId("s") + "' version='1.0'><stream:features/>");
                while (true) {
                    ev = p.next();
                    if (ev == XmlPullParser.START_TAG) {
                        Node stanza = Node.read(p);
                        try {
                            handle(this, stanza);
                        } catch (RuntimeException e) {
                            e.printStackTrace(); // a stanza the stand-in can't handle; the connection stays
                        }
                    } else if (ev == XmlPullParser.END_TAG || ev == XmlPullParser.END_DOCUMENT) {
                        break; // </stream:stream>
                    }
                }
                write("</stream:stream>");
            } catch (Exception e) {
                // dropped
            } finally {
                close();
                gone(this);
            }
        }

        void write(String xml) {
            synchronized (this) {
                if (out == null) {
                    return;
                }
                try {
                    out.write(xml);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        /** A server IQ of type set to this client: <query xmlns=NS attrs>inner</query>. */
        void push(String ns, String queryAttrs, String inner) {
            write("<iq type='set' id='" + nextId("p") + "' from='" + esc(from()) + "'" + (jid == null ? "" : " to='" + esc(jid) + "'")
                    + "><query xmlns='" + ns + "'" + queryAttrs + ">" + inner + "</query></iq>");
        }

        String from() {
            return room == null ? SERVICE : room.jid;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }

        /** Closes with a reset, as a lost connection. */
        void drop() {
            try {
                socket.setSoLinger(true, 0);
            } catch (IOException e) {
                // closing anyway
            }
            close();
        }
    }

    private static final class Room {
        final String confId;
        final String jid;
        final String fsJid;
        final LinkedHashMap<String, Session> members = new LinkedHashMap<String, Session>();
        Session chair;
        /** device MMID -> the sessions watching it */
        final Map<String, Set<Session>> watchers = new HashMap<String, Set<Session>>();
        /** shared documents: file JID -> the doc:share info, and its current page */
        final LinkedHashMap<String, Node> docs = new LinkedHashMap<String, Node>();
        final Map<String, String> docPages = new HashMap<String, String>();
        int colors;

        Room(String confId) {
            this.confId = confId;
            jid = confId + "@" + SERVICE;
            fsJid = confId + "{" + confId + "}@" + FS_SERVICE;
        }

        Session byJid(String j) {
            if (j == null) {
                return null;
            }
            for (Session s : members.values()) {
                if (j.equals(s.jid)) {
                    return s;
                }
            }
            return null;
        }

        Session owner(String devMmid) {
            for (Session s : members.values()) {
                if (s.devices.containsKey(devMmid)) {
                    return s;
                }
            }
            return null;
        }
    }

    private static final class Pending {
        final Session session;
        final String confId;
        final String name;

        Pending(Session session, String confId, String name) {
            this.session = session;
            this.confId = confId;
            this.name = name;
        }
    }

    private synchronized String nextId(String prefix) {
        return prefix + (++counter);
    }

    private synchronized void gone(Session s) {
        sessions.remove(s);
        leave(s);
        synchronized (s) {
            s.out = null;
        }
    }

    // ---- stanzas ----

    private synchronized void handle(Session s, Node st) {
        received.add(new Received(s.jid, st.toXML("jabber:client")));
        notifyAll();
        if (st.name.equals("iq")) {
            iq(s, st);
        } else if (st.name.equals("presence")) {
            // Only unavailable presence has an effect here, where it takes the sender out of its
            // conference. Available presence is neither answered nor passed to anyone, while an
            // XMPP server per RFC 6121 sends it on to the sender's subscribers.
            if ("unavailable".equals(st.attr("type"))) {
                leave(s);
            }
        } else if (st.name.equals("message")) {
            message(s, st);
        }
    }

    private void iq(Session s, Node iq) {
        String type = iq.attr("type");
        if (!"get".equals(type) && !"set".equals(type)) {
            return; // results and errors (e.g. a peer's feature-not-implemented) are dropped
        }
        Node q = iq.children.isEmpty() ? null : iq.children.get(0);
        String ns = q == null ? null : q.ns;
        String id = iq.attr("id");
        if (ns == null || !ns.startsWith("dalsavel:")) {
            // Any credentials get in: a jabber:iq:auth get is answered here, and a set falls
            // through to the empty result below whatever username or password it carries, while an
            // XEP-0078 server answers wrong credentials with a not-authorized error.
            if ("jabber:iq:auth".equals(ns) && "get".equals(type)) {
                s.write("<iq type='result'" + idAttr(id) + "><query xmlns='jabber:iq:auth'><username>"
                        + esc(q.childText("username")) + "</username><password/><digest/><resource/></query></iq>");
            } else if ("jabber:iq:roster".equals(ns)) {
                s.write("<iq type='result'" + idAttr(id) + "><query xmlns='jabber:iq:roster'/></iq>");
            } else {
                s.write("<iq type='result'" + idAttr(id) + "/>");
            }
            return;
        }
        if (ns.equals("dalsavel:conf:enter")) {
            enter(s, iq, q);
            return;
        }
        Room r = s.room;
        if (r == null) {
            return;
        }
        switch (ns) {
            case "dalsavel:conf:wannaTransportMM":
                transport(s, id);
                break;
            case "dalsavel:share:browse":
                browse(s, id);
                break;
            case "dalsavel:conf:testOver":
                if (!s.transferOk) {
                    transferOk(s);
                }
                break;
            case "dalsavel:conf:statusTransferOk":
            case "dalsavel:conf:sendvideo":
                break;
            case "dalsavel:conf:capability": {
                Node u = q.child("user");
                String v = u == null ? null : u.childText("vSend");
                if (v == null && u != null) {
                    v = u.childText("vsend");
                }
                String xml = "<user jid='" + esc(s.jid) + "'><vsend>" + esc(v == null ? "enable" : v) + "</vsend></user>";
                for (Session o : r.members.values()) {
                    if (o != s) {
                        o.push(ns, "", xml);
                    }
                }
                break;
            }
            case "dalsavel:conf:wannaEnter": {
                if (s.devMmid == null) {
                    s.devMmid = "{" + UUID.randomUUID() + "}";
                }
                Node u = q.child("user");
                Node vd = u == null ? null : u.child("videodevice");
                String devName = vd == null || vd.attr("name") == null ? "Android Camera" : vd.attr("name");
                s.push(ns, "", "<user lid='" + esc(s.jid) + "'><videodevice mmid='" + esc(s.devMmid) + "' name='"
                        + esc(devName) + "'/></user>");
                break;
            }
            case "dalsavel:conf:mmsrc":
                mmsrc(s, q);
                break;
            case "dalsavel:conf:deviceremove":
                for (Node u : q.children) {
                    for (Node m : u.children) {
                        s.devices.remove(m.text);
                        r.watchers.remove(m.text);
                    }
                }
                relay(s, iq);
                break;
            case "dalsavel:voice:apply":
                if (r.chair == null || r.chair == s) {
                    voiceAccept(r, s);
                } else {
                    r.chair.push(ns, "", "<id>" + esc(s.jid) + "</id>");
                }
                break;
            case "dalsavel:voice:stop":
                s.speaking = false;
                for (Session o : r.members.values()) {
                    o.push("dalsavel:voice:mute", "", "<mmid>" + esc(s.mmid) + "</mmid><reason>1</reason>");
                }
                break;
            case "dalsavel:voice:accept":
            case "dalsavel:voice:refuse": {
                Session t = r.byJid(iq.attr("to"));
                if (t == null || r.chair != s) {
                    break;
                }
                if (ns.equals("dalsavel:voice:accept")) {
                    voiceAccept(r, t);
                } else {
                    // never voice:refuse to a client: a refusal is a mute with reason 0
                    t.push("dalsavel:voice:mute", "", "<mmid>" + esc(t.mmid) + "</mmid><reason>0</reason>");
                }
                break;
            }
            case "dalsavel:video:apply":
                videoApply(s, q);
                break;
            case "dalsavel:video:close":
                videoClose(s, q);
                break;
            case "dalsavel:conf:chair":
                chair(s, iq, q);
                break;
            case "dalsavel:conf:kick": {
                Node item = q.child("item");
                Session t = item == null ? null : r.byJid(item.attr("jid"));
                if (t == null || r.chair != s) {
                    break;
                }
                t.push("dalsavel:conf:kick", "", "<user jid='" + esc(t.jid) + "' time='0'/><reason>" + KICK_REASON + "</reason>");
                leave(t);
                break;
            }
            case "dalsavel:file:transmit":
                fileTransmit(s, id, q);
                break;
            case "dalsavel:object:share":
                if ("browse".equals(q.attr("type"))) {
                    s.write("<iq type='result'" + idAttr(id) + " from='" + esc(r.fsJid)
                            + "'><query xmlns='dalsavel:object:share' type='browseend'><info/></query></iq>");
                } else {
                    relay(s, iq);
                }
                break;
            case "dalsavel:doc:share": {
                String t = q.attr("type");
                if ("message".equals(t)) {
                    break; // the page a client shows
                }
                Node info = q.child("info");
                String fileJid = info == null ? null : info.childText("jid");
                if (fileJid != null) {
                    if ("share".equals(t)) {
                        r.docs.put(fileJid, info);
                    } else if ("end".equals(t)) {
                        r.docs.remove(fileJid);
                        r.docPages.remove(fileJid);
                    } else if ("change".equals(t) && info.childText("pageno") != null) {
                        r.docPages.put(fileJid, info.childText("pageno"));
                    }
                }
                relay(s, iq);
                break;
            }
            default:
                relay(s, iq);
                break;
        }
    }

    private void enter(Session s, Node iq, Node q) {
        String id = iq.attr("id");
        String to = iq.attr("to");
        String confId = to == null || to.indexOf('@') < 0 ? null : to.substring(0, to.indexOf('@'));
        String expected = confId == null ? null : Conferences.password(confId);
        String given = q.childText("password");
        int error = 0;
        if (expected == null) {
            error = ERROR_NO_CONFERENCE;
        } else if (!expected.isEmpty() && !expected.equals(given == null ? "" : given)) {
            error = ERROR_WRONG_PASSWORD;
        }
        if (error != 0) {
            s.write("<iq type='error'" + idAttr(id) + " from='" + esc(to == null ? SERVICE : to)
                    + "'><query xmlns='dalsavel:conf:enter'/><error code='" + error + "' type='auth'/></iq>");
            return;
        }
        leave(s);
        Room r = rooms.get(confId);
        if (r == null) {
            r = new Room(confId);
            rooms.put(confId, r);
        }
        String nick = q.childText("nick");
        if (nick == null || nick.isEmpty()) {
            nick = "guest";
        }
        Session old = r.members.get(nick);
        if (old != null) {
            leave(old);
            old.drop();
        }
        s.name = nick;
        s.jid = r.jid + "/" + nick;
        s.mmid = "{" + UUID.randomUUID() + "}";
        s.devMmid = null;
        s.devices.clear();
        s.speaking = false;
        s.transferOk = false;
        String usertype = q.childText("usertype");
        s.device = usertype == null ? "pc" : usertype;
        s.color = COLORS[r.colors++ % COLORS.length];
        s.room = r;
        r.members.put(nick, s);

        Conferences.Conference c = Conferences.get(confId);
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String begin = time(c.begintime, now);
        String end = time(c.endtime, now);
        s.write("<iq type='result'" + idAttr(id) + " from='" + esc(r.jid) + "' to='" + esc(s.jid)
                + "'><query xmlns='dalsavel:conf:enter'><id>" + esc(s.jid) + "</id><videoNum>4</videoNum><curtime>" + now
                + "</curtime><begintime>" + begin + "</begintime><endtime>" + end + "</endtime><sync>none</sync>"
                + "<h323_videocodec>0</h323_videocodec><h323_videosize>0</h323_videosize><h323_bandwidth>0</h323_bandwidth>"
                + "</query></iq>");
        StringBuilder all = new StringBuilder();
        for (Session o : r.members.values()) {
            all.append(userEntry(o));
        }
        s.push("dalsavel:conf:user", "", all.toString());
        for (Session o : r.members.values()) {
            if (o != s) {
                o.push("dalsavel:conf:user", "", userEntry(s));
            }
        }
        if (r.chair != null) {
            s.push("dalsavel:conf:chair", "", esc(r.chair.jid));
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" to yyyyMMddHHmmss; the fallback if it isn't one. */
    private static String time(String t, String fallback) {
        String digits = t == null ? "" : t.replaceAll("[^0-9]", "");
        return digits.length() == 14 ? digits : fallback;
    }

    private String userEntry(Session o) {
        String ctl = "none";
        return "<user jid='" + esc(o.jid) + "' identity='user' device='" + esc(o.device) + "' name='" + esc(o.name)
                + "' voice='" + (o.speaking ? "speaking" : "listen") + "' ctl='" + ctl + "'><videocap>enable</videocap><mmid>"
                + esc(o.mmid) + "</mmid><locate>" + esc(o.room.jid) + "</locate><color>" + o.color + "</color></user>";
    }

    private void transport(Session s, String id) {
        Room r = s.room;
        String ip = s.socket.getLocalAddress().getHostAddress();
        s.write("<iq type='result'" + idAttr(id) + " from='" + esc(r.jid) + "' to='" + esc(s.jid)
                + "'><query xmlns='dalsavel:conf:wannaTransportMM'><protDes mmid='" + esc(s.mmid) + "'><HTTP><addr><ip>" + ip
                + "</ip><normalPort>8085</normalPort></addr></HTTP></protDes></query></iq>");
        StringBuilder devs = new StringBuilder();
        for (Session o : r.members.values()) {
            for (Node d : o.devices.values()) {
                devs.append(d.toXML("dalsavel:conf:mmsrc"));
            }
        }
        if (devs.length() > 0) {
            s.push("dalsavel:conf:mmsrc", "", "<mmsrc>" + devs + "</mmsrc>");
        }
        transferOk(s);
    }

    private void transferOk(final Session s) {
        s.transferOk = true;
        s.push("dalsavel:conf:statusTransferOk", "", "");
        final Room r = s.room;
        try {
            timer.schedule(() -> {
                synchronized (ConferenceServer.this) {
                    if (s.room == r) {
                        s.push("dalsavel:conf:statusTransferOk", "", "");
                    }
                }
            }, TRANSFER_OK_REPEAT_MS, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // stopped
        }
    }

    private void browse(Session s, String id) {
        Room r = s.room;
        if (r.docs.isEmpty()) {
            return;
        }
        StringBuilder infos = new StringBuilder();
        for (Node info : r.docs.values()) {
            infos.append(info.toXML("dalsavel:share:browse"));
        }
        s.write("<iq type='result'" + idAttr(id) + " from='" + esc(r.fsJid) + "'><query xmlns='dalsavel:share:browse' type='doc'>"
                + infos + "</query></iq>");
        for (Map.Entry<String, String> e : r.docPages.entrySet()) {
            if (r.docs.containsKey(e.getKey())) {
                s.push("dalsavel:doc:share", " type='change'", "<info><jid>" + esc(e.getKey()) + "</jid><pageno>"
                        + esc(e.getValue()) + "</pageno><download/></info>");
            }
        }
    }

    private void mmsrc(Session s, Node q) {
        Node src = q.child("mmsrc");
        if (src == null) {
            return;
        }
        StringBuilder devs = new StringBuilder();
        for (Node m : src.children) {
            String value = m.attr("value");
            if (value == null) {
                continue;
            }
            // every attribute the client's device list reads must be there
            if (m.attr("lid") == null) {
                m.attrs.put("lid", s.jid);
            }
            if (m.attr("devicecaption") == null) {
                m.attrs.put("devicecaption", "Camera");
            }
            if (m.attr("devicedefault") == null) {
                m.attrs.put("devicedefault", "false");
            }
            if (m.attr("devicestyle") == null) {
                m.attrs.put("devicestyle", "");
            }
            m.children.clear();
            m.text = null;
            s.devices.put(value, m);
            devs.append(m.toXML("dalsavel:conf:mmsrc"));
        }
        for (Session o : s.room.members.values()) {
            o.push("dalsavel:conf:mmsrc", "", "<mmsrc>" + devs + "</mmsrc>");
        }
    }

    private void voiceAccept(Room r, Session t) {
        t.speaking = true;
        for (Session o : r.members.values()) {
            o.push("dalsavel:voice:accept", "", "<mmid>" + esc(t.mmid) + "</mmid>");
        }
    }

    private void videoApply(Session s, Node q) {
        Room r = s.room;
        String dev = q.childText("providermmid");
        Session owner = dev == null ? null : r.owner(dev);
        if (owner == null) {
            return;
        }
        s.push("dalsavel:video:accept", "", "<id mmid='" + esc(dev) + "'>" + esc(owner.jid) + "</id>");
        s.write("<iq type='set' id='" + nextId("p") + "' from='" + esc(r.jid) + "'><query xmlns='dalsavel:mg:createtransport' dst='"
                + esc(s.mmid) + "'><description><mmtype>video</mmtype><mmid>" + esc(dev)
                + "</mmid><transno>1</transno></description></query></iq>");
        Set<Session> w = r.watchers.get(dev);
        if (w == null) {
            w = new HashSet<Session>();
            r.watchers.put(dev, w);
        }
        boolean first = w.isEmpty();
        w.add(s);
        if (first) {
            owner.push("dalsavel:conf:videostatus", "", "<user jid='" + esc(owner.jid) + "'><mmid value='" + esc(dev)
                    + "'>immediately</mmid></user>");
            owner.write("<iq type='set' id='" + nextId("p") + "' from='" + esc(r.jid)
                    + "'><query xmlns='dalsavel:mg:createtransport' dst='" + esc(owner.mmid) + "'><description><mmtype>video</mmtype><mmid>"
                    + esc(dev) + "</mmid><transno>0</transno></description></query></iq>");
        }
    }

    private void videoClose(Session s, Node q) {
        Room r = s.room;
        String dev = q.childText("providermmid");
        Session owner = dev == null ? null : r.owner(dev);
        if (owner == null) {
            return;
        }
        s.push("dalsavel:video:close", "", "<id mmid='" + esc(dev) + "'>" + esc(owner.jid) + "</id>");
        Set<Session> w = r.watchers.get(dev);
        if (w != null && w.remove(s) && w.isEmpty()) {
            r.watchers.remove(dev);
            owner.push("dalsavel:conf:videostatus", "", "<user jid='" + esc(owner.jid) + "'><mmid value='" + esc(dev)
                    + "'>stop</mmid></user>");
        }
    }

    private void chair(Session s, Node iq, Node q) {
        Room r = s.room;
        Node pass = q.child("pass");
        Node user = q.child("user");
        if (pass != null) {
            String expected = Conferences.chairPassword(r.confId);
            String given = pass.text == null ? "" : pass.text;
            if (expected != null && expected.equals(given)) {
                setChair(r, s);
            } else {
                s.write("<iq type='result'" + idAttr(iq.attr("id")) + " from='" + esc(r.jid)
                        + "'><query xmlns='dalsavel:conf:chair'><x>refuse</x></query></iq>");
            }
        } else if (user != null && r.chair == s) {
            Session t = r.byJid(user.text);
            if (t != null) {
                setChair(r, t);
            }
        }
    }

    private void setChair(Room r, Session t) {
        r.chair = t;
        for (Session o : r.members.values()) {
            o.push("dalsavel:conf:chair", "", esc(t.jid));
        }
    }

    private void fileTransmit(Session s, String id, Node q) {
        Room r = s.room;
        String type = q.attr("type");
        Node info = q.child("info");
        if (info == null) {
            return;
        }
        if ("create".equals(type)) {
            String file = info.childText("file");
            String name = file == null ? "file" : file.substring(file.lastIndexOf('/') + 1);
            String fileJid = r.fsJid + "/" + nextId("file");
            pendingUploads.put(fileJid, new Pending(s, r.confId, name));
            String ip = s.socket.getLocalAddress().getHostAddress();
            s.write("<iq type='result'" + idAttr(id) + " from='" + esc(s.jid) + "'><query xmlns='dalsavel:file:transmit' type='create'><info>"
                    + "<uploadurl>http://" + ip + ":" + files.port() + "/upload</uploadurl><path>files\\" + esc(name)
                    + "</path><jid>" + esc(fileJid) + "</jid><file>" + esc(file) + "</file><time>" + esc(info.childText("time"))
                    + "</time></info></query></iq>");
        } else if ("fetch".equals(type)) {
            String fileJid = info.childText("jid");
            StoredFile f = fileJid == null ? null : stored.get(fileJid);
            if (f == null) {
                s.write("<iq type='error'" + idAttr(id) + " from='" + esc(r.fsJid)
                        + "'><query xmlns='dalsavel:file:transmit' type='fetch'/><error code='404' type='cancel'/></iq>");
                return;
            }
            String ip = s.socket.getLocalAddress().getHostAddress();
            s.write("<iq type='result'" + idAttr(id) + " from='" + esc(r.fsJid) + "'><query xmlns='dalsavel:file:transmit' type='fetch'><info>"
                    + "<jid>" + esc(fileJid) + "</jid><file>" + esc(info.childText("file")) + "</file><downloadurl>http://" + ip + ":"
                    + files.port() + f.path + "</downloadurl></info></query></iq>");
        }
    }

    /** Called by the file store when an upload has arrived. */
    private synchronized void uploaded(String clientJid, String fileJid, byte[] data) {
        Pending p = pendingUploads.remove(fileJid);
        if (p == null) {
            return;
        }
        String path = "/files/" + nextId("f");
        files.put(path, data);
        stored.put(fileJid, new StoredFile(p.confId, fileJid, p.name, p.session.name, data, path));
        notifyAll();
        if (p.session.room != null && p.session.room.confId.equals(p.confId)) {
            p.session.write("<iq type='set' id='" + nextId("p") + "' from='" + esc(p.session.room.fsJid)
                    + "'><query xmlns='dalsavel:file:transmit' type='complete'><jid>" + esc(fileJid) + "</jid></query></iq>");
        }
    }

    /** Relays a stanza to the participant named by the resource of 'to', else to all the others. */
    private void relay(Session s, Node st) {
        Room r = s.room;
        String to = st.attr("to");
        int slash = to == null ? -1 : to.indexOf('/');
        String target = slash < 0 ? null : to.substring(slash + 1);
        st.attrs.put("from", r.jid + "/" + s.name);
        if (target != null) {
            Session t = r.members.get(target);
            if (t != null) {
                st.attrs.put("to", t.jid);
                t.write(st.toXML("jabber:client"));
            }
            return;
        }
        for (Session o : r.members.values()) {
            if (o != s) {
                st.attrs.put("to", o.jid);
                o.write(st.toXML("jabber:client"));
            }
        }
    }

    private void message(Session s, Node m) {
        if (s.room == null || "error".equals(m.attr("type"))) {
            return;
        }
        relay(s, m);
    }

    /** Takes a participant out of its conference and tells the others. */
    private void leave(Session s) {
        Room r = s.room;
        if (r == null) {
            return;
        }
        s.room = null;
        if (r.members.get(s.name) == s) {
            r.members.remove(s.name);
        }
        if (r.chair == s) {
            r.chair = null;
        }
        for (Iterator<Set<Session>> it = r.watchers.values().iterator(); it.hasNext();) {
            Set<Session> w = it.next();
            w.remove(s);
            if (w.isEmpty()) {
                it.remove();
            }
        }
        for (String dev : s.devices.keySet()) {
            r.watchers.remove(dev);
        }
        for (Session o : r.members.values()) {
            o.push("dalsavel:conf:user", " type='remove'", "<user jid='" + esc(s.jid) + "' type='exit'/>");
        }
    }

    private static String idAttr(String id) {
        return id == null ? "" : " id='" + esc(id) + "'";
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    b.append("&amp;");
                    break;
                case '<':
                    b.append("&lt;");
                    break;
                case '>':
                    b.append("&gt;");
                    break;
                case '\'':
                    b.append("&apos;");
                    break;
                case '"':
                    b.append("&quot;");
                    break;
                default:
                    b.append(c);
            }
        }
        return b.toString();
    }

    /** A parsed XML element: name, namespace, attributes, children, text. */
    static final class Node {
        final String name;
        final String ns;
        final LinkedHashMap<String, String> attrs = new LinkedHashMap<String, String>();
        final List<Node> children = new ArrayList<Node>();
        String text;

        Node(String name, String ns) {
            this.name = name;
            this.ns = ns;
        }

        /** Reads the element the parser is on (START_TAG) up to its end tag. */
        static Node read(XmlPullParser p) throws Exception {
            Node n = new Node(p.getName(), p.getNamespace());
            for (int i = 0; i < p.getAttributeCount(); i++) {
                String prefix = p.getAttributePrefix(i);
                String an = prefix == null || prefix.isEmpty() ? p.getAttributeName(i) : prefix + ":" + p.getAttributeName(i);
                n.attrs.put(an, p.getAttributeValue(i));
            }
            StringBuilder text = null;
            while (true) {
                int ev = p.next();
                if (ev == XmlPullParser.START_TAG) {
                    n.children.add(read(p));
                } else if (ev == XmlPullParser.TEXT) {
                    if (text == null) {
                        text = new StringBuilder();
                    }
                    text.append(p.getText());
                } else if (ev == XmlPullParser.END_TAG) {
                    break;
                } else if (ev == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("stream ended inside a stanza");
                }
            }
            n.text = text == null ? null : text.toString();
            return n;
        }

        String attr(String a) {
            return attrs.get(a);
        }

        Node child(String childName) {
            for (Node c : children) {
                if (c.name.equals(childName)) {
                    return c;
                }
            }
            return null;
        }

        String childText(String childName) {
            Node c = child(childName);
            return c == null ? null : c.text;
        }

        /** Compact XML: whitespace-only text beside child elements is left out. */
        String toXML(String parentNs) {
            StringBuilder b = new StringBuilder();
            b.append('<').append(name);
            if (ns != null && !ns.isEmpty() && !ns.equals(parentNs)) {
                b.append(" xmlns='").append(esc(ns)).append('\'');
            }
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                b.append(' ').append(a.getKey()).append("='").append(esc(a.getValue())).append('\'');
            }
            boolean hasText = text != null && !(children.size() > 0 && text.trim().isEmpty());
            if (children.isEmpty() && !hasText) {
                return b.append("/>").toString();
            }
            b.append('>');
            if (hasText) {
                b.append(esc(text));
            }
            String myNs = ns == null || ns.isEmpty() ? parentNs : ns;
            for (Node c : children) {
                b.append(c.toXML(myNs));
            }
            return b.append("</").append(name).append('>').toString();
        }
    }
}
