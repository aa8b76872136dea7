package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory store: named tables of records, each record an ordered map of string fields,
 * plus a few settings and uploaded files. Loaded from a plain-text seed (see seed.txt).
 * All access from the server goes through one lock (the store itself).
 */
public final class Store {

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Set<String> masterTables = new LinkedHashSet<>();
    private final Map<String, Long> counters = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    // ------------------------------------------------------------------ tables

    /** The live list of records of a table (created empty when absent). */
    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized Set<String> tableNames() {
        return tables.keySet();
    }

    /** First record whose field equals value (ignoring case), or null. */
    public synchronized Map<String, String> find(String table, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Map<String, String> r : table(table)) {
            if (value.equalsIgnoreCase(r.getOrDefault(field, ""))) {
                return r;
            }
        }
        return null;
    }

    /** All records whose field equals value (ignoring case). */
    public synchronized List<Map<String, String>> findAll(String table, String field, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) {
            if (value != null && !value.isEmpty() && value.equalsIgnoreCase(r.getOrDefault(field, ""))) {
                out.add(r);
            }
        }
        return out;
    }

    public synchronized Map<String, String> insert(String table, Map<String, String> record) {
        table(table).add(record);
        return record;
    }

    /** Next numeric id for table.field: one above both the highest stored and the last issued. */
    public synchronized String nextId(String table, String field) {
        long max = counters.getOrDefault(table + "." + field, 0L);
        for (Map<String, String> r : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(r.getOrDefault(field, "0").trim()));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not count
            }
        }
        counters.put(table + "." + field, max + 1);
        return String.valueOf(max + 1);
    }

    /** Names of the tables that masterdata returns, in seed order. */
    public synchronized Set<String> masterTables() {
        return masterTables;
    }

    // ------------------------------------------------------------------ lookups used by tests

    public synchronized String setting(String key) {
        return settings.getOrDefault(key, "");
    }

    public synchronized void setSetting(String key, String value) {
        settings.put(key, value);
    }

    public Map<String, String> domain(String nameOrId) {
        Map<String, String> d = find("domain", "domainName", nameOrId);
        return d != null ? d : find("domain", "domainId", nameOrId);
    }

    public Map<String, String> user(String userName) {
        return find("user", "userName", userName);
    }

    public Map<String, String> patient(String patientId) {
        Map<String, String> p = find("patient", "patientid", patientId);
        return p != null ? p : find("patient", "domainwisepid", patientId);
    }

    public Map<String, String> consultation(String consultationId) {
        return find("consultation", "consultationId", consultationId);
    }

    public Map<String, String> slot(String slotId) {
        return find("slot", "id", slotId);
    }

    /** The OTP last issued to a mobile number, or null. */
    public String otp(String mobile) {
        Map<String, String> o = find("otp", "mobile", mobile);
        return o == null ? null : o.get("otp");
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    // ------------------------------------------------------------------ passwords

    /** SHA-512 hex of text, as the app's Utilss.hashCal makes it. */
    public static String sha512(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored form of a password: a value that already is a SHA-512 hex (what the app sends
     * after salting with SECRET_KEY) is kept, any other text is salted with secretKey and hashed.
     */
    public String passwordHash(String password) {
        if (password == null) {
            return "";
        }
        if (password.matches("[0-9a-f]{128}")) {
            return password;
        }
        return sha512(password + setting("secretKey"));
    }

    // ------------------------------------------------------------------ seed

    private static final Pattern DATE = Pattern.compile("\\{today([+-]\\d+)?(?::([^}]+))?}");

    /**
     * Reads seed lines: "set key=value" for a setting, "table field=value|field=value" for a
     * record, "master.table ..." for a master-list record. '#' starts a comment line.
     * {today}, {today+N}, {today-N} become yyyy-MM-dd dates; {today+N:pattern} uses that pattern.
     */
    public static Store load(Reader reader) throws IOException {
        Store s = new Store();
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int sp = line.indexOf(' ');
            String head = sp < 0 ? line : line.substring(0, sp);
            String rest = sp < 0 ? "" : expandDates(line.substring(sp + 1).trim());
            if (head.equals("set")) {
                int eq = rest.indexOf('=');
                s.settings.put(rest.substring(0, eq).trim(), rest.substring(eq + 1).trim());
                continue;
            }
            Map<String, String> rec = new LinkedHashMap<>();
            for (String part : rest.split("\\|")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    rec.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
            String table = head;
            if (head.startsWith("master.")) {
                table = head.substring("master.".length());
                s.masterTables.add(table);
            }
            s.table(table).add(rec);
        }
        for (Map<String, String> u : s.table("user")) {
            u.put("password", s.passwordHash(u.getOrDefault("password", "")));
        }
        return s;
    }

    static String expandDates(String text) {
        Matcher m = DATE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            if (m.group(1) != null) {
                c.add(Calendar.DATE, Integer.parseInt(m.group(1)));
            }
            String pattern = m.group(2) != null ? m.group(2) : "yyyy-MM-dd";
            m.appendReplacement(sb, Matcher.quoteReplacement(new SimpleDateFormat(pattern).format(c.getTime())));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The default seed: the file named by the system property stubserver.seed, else
     * stubs/server/seed.txt under the working directory or one of its parents, else seed.txt in
     * the working directory, else a seed.txt resource.
     */
    public static Store loadDefault() throws IOException {
        String prop = System.getProperty("stubserver.seed");
        List<Path> candidates = new ArrayList<>();
        if (prop != null && !prop.isEmpty()) {
            candidates.add(Paths.get(prop));
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            candidates.add(dir.resolve(Paths.get("stubs", "server", "seed.txt")));
        }
        candidates.add(Paths.get("seed.txt"));
        for (Path p : candidates) {
            if (Files.isRegularFile(p)) {
                return load(new StringReader(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)));
            }
        }
        InputStream in = Store.class.getResourceAsStream("/seed.txt");
        if (in == null) {
            in = Store.class.getResourceAsStream("seed.txt");
        }
        if (in == null) {
            throw new IOException("seed.txt not found (set -Dstubserver.seed=PATH)");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return load(r);
        }
    }
}
