/*
 * Stand-in for the conference management server (its SOAP 1.1 web service), which can't be had
 * here. It answers the app's getWebServiceResult(tradeCode, xml, webservicepass) calls, POSTed to
 * /Conf/services/ConferenceWebService and /Conf/services/UserWebService (any query string, e.g.
 * ?wsdl), from the users and conferences held by Conferences (loaded from
 * stubs/server/standin/management-data.properties):
 *   10000 server list, 11000 login and/or conference list, 8000 one conference by id,
 *   1000 create, 3000 modify, 4000 delete, 300 a user's real name.
 * Errors are answered as <result code='N'/>: 4012 wrong user or password, 2007 no such conference.
 *
 * Alone, from the project root (after compiling it into a folder):
 *   java -cp OUTDIR standin.ManagementServer [port, default 8080] [conference server address, default 127.0.0.1]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public final class ManagementServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final String conferenceServerAddress;

    private ManagementServer(HttpServer http, ExecutorService executor, String conferenceServerAddress) {
        this.http = http;
        this.executor = executor;
        this.conferenceServerAddress = conferenceServerAddress;
    }

    /** Starts on this port (0 = any free port), listing 127.0.0.1 as the conference server. */
    public static ManagementServer start(int port) throws IOException {
        return start(port, "127.0.0.1");
    }

    /**
     * Starts on this port (0 = any free port). conferenceServerAddress is the machinejabberdip
     * of the listed machines (the XMPP host the app then connects to). The data are reloaded
     * from the data file (Conferences.reset()).
     */
    public static ManagementServer start(int port, String conferenceServerAddress) throws IOException {
        Conferences.reset();
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "management-server");
            t.setDaemon(true);
            return t;
        });
        ManagementServer server = new ManagementServer(http, executor, conferenceServerAddress);
        HttpHandler handler = server::handle;
        http.createContext("/Conf/services/ConferenceWebService", handler);
        http.createContext("/Conf/services/UserWebService", handler);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The conference the server holds under this id, or null. */
    public Conferences.Conference conference(String confid) {
        return Conferences.get(confid);
    }

    /** The ids of the conferences the server holds. */
    public List<String> conferenceIds() {
        return Conferences.ids();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String address = args.length > 1 ? args[1] : "127.0.0.1";
        ManagementServer server = start(port, address);
        System.out.println("Management server stand-in on port " + server.getPort()
                + ", conference server " + address + ", data " + Conferences.dataFile().getAbsolutePath());
    }

    // ---- HTTP / SOAP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST a SOAP 1.1 request");
                return;
            }
            byte[] body = readAll(ex);
            Element method;
            try {
                Document doc = parse(body);
                method = firstChildElement(firstByLocalName(doc.getDocumentElement(), "Body"));
            } catch (Exception e) {
                method = null;
            }
            if (method == null || !"getWebServiceResult".equals(localName(method))) {
                send(ex, 400, "text/plain", "not a getWebServiceResult SOAP request");
                return;
            }
            String ns = method.getNamespaceURI() == null ? "" : method.getNamespaceURI();
            String result = answer(childText(method, "tradeCode"), childText(method, "xml"));
            String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<getWebServiceResultResponse xmlns=\"" + esc(ns) + "\">"
                    + "<getWebServiceResultResult>" + esc(result) + "</getWebServiceResultResult>"
                    + "</getWebServiceResultResponse></soap:Body></soap:Envelope>";
            send(ex, 200, "text/xml; charset=utf-8", reply);
        } finally {
            ex.close();
        }
    }

    // ---- trade codes ----

    /** The result string for one call. Error replies start with "<re" and hold one quoted code. */
    String answer(String tradeCode, String xml) {
        Element p;
        try {
            p = parse(xml == null ? new byte[0] : xml.trim().getBytes(StandardCharsets.UTF_8)).getDocumentElement();
        } catch (Exception e) {
            return code(-1);
        }
        switch (tradeCode == null ? "" : tradeCode.trim()) {
            case "10000":
                return serverList();
            case "11000":
                return loginOrList(p);
            case "8000":
                return oneConference(p);
            case "1000":
                return create(p);
            case "3000":
                return modify(p);
            case "4000":
                return delete(p);
            case "300":
                return userInfo(p);
            default:
                return code(-1);
        }
    }

    private String serverList() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><machinelist>");
        for (Conferences.Machine m : Conferences.machines()) {
            String ip = m.machinejabberdip.isEmpty() ? conferenceServerAddress : m.machinejabberdip;
            sb.append("<machine machineid=\"").append(esc(m.machineid))
                    .append("\" machinename=\"").append(esc(m.machinename))
                    .append("\" machinejabberdip=\"").append(esc(ip))
                    .append("\" machineparentmid=\"0\" machinepersonnum=\"100\" machineonlinenum=\"0\"/>");
        }
        return sb.append("</machinelist>").toString();
    }

    private String loginOrList(Element p) {
        String user = p.getAttribute("username");
        if (!user.isEmpty() && !Conferences.checkUser(user, p.getAttribute("userpasswd"))) {
            return code(4012);
        }
        return confList(Conferences.all());
    }

    private String oneConference(Element p) {
        Conferences.Conference c = Conferences.get(p.getAttribute("confid"));
        if (c == null) {
            return code(2007);
        }
        return confList(java.util.Collections.singletonList(c));
    }

    private String create(Element p) {
        String user = p.getAttribute("username");
        if (!Conferences.checkUser(user, p.getAttribute("userpassword"))) {
            return code(4012);
        }
        Conferences.Conference c = new Conferences.Conference();
        c.username = user;
        c.topic = p.getAttribute("topic");
        c.content = p.getAttribute("content");
        c.begintime = p.getAttribute("begintime");
        c.endtime = p.getAttribute("endtime");
        c.attendnum = p.getAttribute("attendnum");
        c.chairmanpwd = p.getAttribute("chairmanpwd");
        c.confuserpwd = p.getAttribute("confuserpwd");
        if (p.hasAttribute("confshow")) {
            c.confshow = p.getAttribute("confshow");
        }
        if (p.hasAttribute("bandwidth")) {
            c.bandwidth = p.getAttribute("bandwidth");
        }
        if (p.hasAttribute("encrypt")) {
            c.encrypt = p.getAttribute("encrypt");
        }
        String id = Conferences.add(c);
        return "<result code='1'><confid>" + id + "</confid></result>";
    }

    private String modify(Element p) {
        if (!Conferences.checkUser(p.getAttribute("username"), p.getAttribute("userpassword"))) {
            return code(4012);
        }
        synchronized (Conferences.class) {
            Conferences.Conference c = Conferences.get(p.getAttribute("confid"));
            if (c == null) {
                return code(2007);
            }
            c.chairmanpwd = p.getAttribute("chairmanpwd");
            c.confuserpwd = p.getAttribute("confuserpwd");
            if (!p.getAttribute("end_time").isEmpty()) {
                c.endtime = p.getAttribute("end_time");
            }
            if (!p.getAttribute("attendnum").isEmpty()) {
                c.attendnum = p.getAttribute("attendnum");
            }
        }
        return code(1);
    }

    private String delete(Element p) {
        if (!Conferences.checkUser(p.getAttribute("username"), p.getAttribute("userpassword"))) {
            return code(4012);
        }
        return Conferences.remove(p.getAttribute("confid")) == null ? code(2007) : code(1);
    }

    /** query='username' key=NAME: that user; an empty key: every user. */
    private String userInfo(Element p) {
        String key = p.getAttribute("key");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><userlist>");
        for (String name : key.isEmpty() ? Conferences.userNames() : java.util.Collections.singletonList(key)) {
            Conferences.User u = Conferences.user(name);
            if (u != null) {
                sb.append("<User username=\"").append(esc(u.username))
                        .append("\" realname=\"").append(esc(u.realname))
                        .append("\" mobile=\"").append(esc(u.mobile)).append("\"/>");
            }
        }
        return sb.append("</userlist>").toString();
    }

    private static String confList(List<Conferences.Conference> list) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><conflist>");
        synchronized (Conferences.class) {
            for (Conferences.Conference c : list) {
                sb.append("<conf");
                attr(sb, "confid", c.confid);
                attr(sb, "username", c.username);
                attr(sb, "topic", c.topic);
                attr(sb, "content", c.content);
                attr(sb, "begintime", c.begintime);
                attr(sb, "endtime", c.endtime);
                attr(sb, "conftype", c.conftype);
                attr(sb, "confshow", c.confshow);
                attr(sb, "attendnum", c.attendnum);
                attr(sb, "chairmanpwd", c.chairmanpwd);
                attr(sb, "confuserpwd", c.confuserpwd);
                attr(sb, "bandwidth", c.bandwidth);
                attr(sb, "encrypt", c.encrypt);
                attr(sb, "currentPersonNum", c.currentPersonNum);
                attr(sb, "allowvistor", c.allowvistor);
                attr(sb, "confmonitor", c.confmonitor);
                attr(sb, "flashuse", c.flashuse);
                sb.append("/>");
            }
        }
        return sb.append("</conflist>").toString();
    }

    private static void attr(StringBuilder sb, String name, String value) {
        sb.append(' ').append(name).append("=\"").append(esc(value == null ? "" : value)).append('"');
    }

    private static String code(int n) {
        return "<result code='" + n + "'/>";
    }

    // ---- helpers ----

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // throws on bad XML, prints nothing
        return b.parse(new ByteArrayInputStream(xml));
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static Element firstByLocalName(Element root, String name) {
        NodeList all = root.getElementsByTagNameNS("*", name);
        return all.getLength() > 0 ? (Element) all.item(0) : null;
    }

    private static Element firstChildElement(Element e) {
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Text of the child element with this local name (children are matched by local name). */
    private static String childText(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
                return n.getTextContent();
            }
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = ex.getRequestBody().read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
