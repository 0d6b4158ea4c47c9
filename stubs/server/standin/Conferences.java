/*
 * Stand-in for the conference management server's database (users, machines and conferences),
 * which can't be had here. One in-memory store shared by the stand-in servers of this package:
 * ManagementServer (the SOAP side) reads and changes it; ConferenceServer reads it, e.g.
 * password(id) when a client enters a conference.
 *
 * It starts from the data file stubs/server/standin/management-data.properties, found under
 * the working directory (the project root when run by Maven or from the README's command),
 * or at the path given by the system property "standin.data". reset() reloads it.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeSet;

public final class Conferences {

    /** A conference; field names are the attribute names of the server's {@code <conf>} reply. */
    public static final class Conference {
        public String confid;
        public String username = "";        // the user who created it
        public String topic = "";
        public String content = "";
        public String begintime = "";       // yyyy-MM-dd HH:mm:ss
        public String endtime = "";         // yyyy-MM-dd HH:mm:ss
        public String conftype = "publicconf"; // a value starting with "i": registered users only
        public String confshow = "1";
        public String attendnum = "10";
        public String chairmanpwd = "";
        public String confuserpwd = "";     // empty: no password to enter
        public String bandwidth = "256";
        public String encrypt = "0";
        public String currentPersonNum = "0";
        public String allowvistor = "1";
        public String confmonitor = "0";
        public String flashuse = "0";

        public boolean isRegisteredOnly() {
            return conftype != null && conftype.startsWith("i");
        }
    }

    /** A user of the management server. */
    public static final class User {
        public String username;
        public String password = "";
        public String realname = "";
        public String mobile = "";
    }

    /** A conference server machine; an empty jabberdip means "the address the server was given". */
    public static final class Machine {
        public String machineid;
        public String machinename = "";
        public String machinejabberdip = "";
    }

    private static final Map<String, Conference> conferences = new LinkedHashMap<String, Conference>();
    private static final Map<String, User> users = new LinkedHashMap<String, User>();
    private static final List<Machine> machines = new ArrayList<Machine>();
    private static final Random random = new Random();
    private static boolean loaded;

    private Conferences() {
    }

    /** The data file: system property "standin.data", else stubs/server/standin/management-data.properties under user.dir. */
    public static File dataFile() {
        String path = System.getProperty("standin.data");
        if (path != null) {
            return new File(path);
        }
        return new File(System.getProperty("user.dir"),
                "stubs" + File.separator + "server" + File.separator + "standin" + File.separator + "management-data.properties");
    }

    /** Drops everything and reloads the data file. */
    public static synchronized void reset() {
        conferences.clear();
        users.clear();
        machines.clear();
        Properties p = new Properties();
        File f = dataFile();
        try (Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
            p.load(r);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in data file " + f.getAbsolutePath(), e);
        }
        // keys: user.<name>.<field>, machine.<id>.<field>, conf.<id>.<field>
        TreeSet<String> keys = new TreeSet<String>();
        for (Enumeration<?> e = p.propertyNames(); e.hasMoreElements();) {
            keys.add((String) e.nextElement());
        }
        for (String key : keys) {
            int a = key.indexOf('.');
            int b = key.lastIndexOf('.');
            if (a < 0 || b <= a) {
                continue;
            }
            String kind = key.substring(0, a);
            String id = key.substring(a + 1, b);
            String field = key.substring(b + 1);
            String value = p.getProperty(key).trim();
            if (kind.equals("user")) {
                User u = users.get(id);
                if (u == null) {
                    u = new User();
                    u.username = id;
                    users.put(id, u);
                }
                setField(u, field, value);
            } else if (kind.equals("machine")) {
                Machine m = null;
                for (Machine x : machines) {
                    if (x.machineid.equals(id)) {
                        m = x;
                    }
                }
                if (m == null) {
                    m = new Machine();
                    m.machineid = id;
                    machines.add(m);
                }
                setField(m, field, value);
            } else if (kind.equals("conf")) {
                Conference c = conferences.get(id);
                if (c == null) {
                    c = new Conference();
                    c.confid = id;
                    conferences.put(id, c);
                }
                setField(c, field, value);
            }
        }
        loaded = true;
    }

    private static void setField(Object o, String field, String value) {
        try {
            o.getClass().getField(field).set(o, value);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("unknown field '" + field + "' in the stand-in data file");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void ensureLoaded() {
        if (!loaded) {
            reset();
        }
    }

    /** The conference with this id, or null. The object is the stored one. */
    public static synchronized Conference get(String confid) {
        ensureLoaded();
        return confid == null ? null : conferences.get(confid);
    }

    /** The password to enter this conference ("" = none), or null if there is no such conference. */
    public static synchronized String password(String confid) {
        Conference c = get(confid);
        return c == null ? null : c.confuserpwd;
    }

    /** The chair password of this conference, or null if there is no such conference. */
    public static synchronized String chairPassword(String confid) {
        Conference c = get(confid);
        return c == null ? null : c.chairmanpwd;
    }

    /** All conferences, in file/creation order. */
    public static synchronized List<Conference> all() {
        ensureLoaded();
        return new ArrayList<Conference>(conferences.values());
    }

    /** All conference ids, in file/creation order. */
    public static synchronized List<String> ids() {
        ensureLoaded();
        return new ArrayList<String>(conferences.keySet());
    }

    /** Stores a new conference under a new 6-digit id and returns that id. */
    public static synchronized String add(Conference c) {
        ensureLoaded();
        String id;
        do {
            id = String.valueOf(100000 + random.nextInt(900000));
        } while (conferences.containsKey(id));
        c.confid = id;
        conferences.put(id, c);
        return id;
    }

    /** Removes a conference; returns it, or null if there was none. */
    public static synchronized Conference remove(String confid) {
        ensureLoaded();
        return conferences.remove(confid);
    }

    /** The user with this name, or null. */
    public static synchronized User user(String username) {
        ensureLoaded();
        return username == null ? null : users.get(username);
    }

    /** The login names of all users. */
    public static synchronized List<String> userNames() {
        ensureLoaded();
        return new ArrayList<String>(users.keySet());
    }

    /** True if the user exists and the password is his. */
    public static synchronized boolean checkUser(String username, String password) {
        User u = user(username);
        return u != null && u.password.equals(password);
    }

    /** The conference server machines. */
    public static synchronized List<Machine> machines() {
        ensureLoaded();
        return new ArrayList<Machine>(machines);
    }
}
