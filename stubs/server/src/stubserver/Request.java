package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed call: the fields of the query string, of a form body (urlencoded or multipart) or
 * of a JSON object body, all as strings. Where a field comes twice the first value is kept.
 */
public final class Request {

    /** An uploaded multipart file. */
    public static final class Upload {
        public final String field;
        public final String fileName;
        public final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    public final String host;
    public final String body;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** The body as parsed JSON when it is JSON, else null. */
    public final Object json;

    Request(String method, String path, String query, String host, String contentType, byte[] raw) {
        this.method = method;
        this.path = path == null ? "" : path;
        this.host = host;
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/")) {
            this.body = "";
            parseMultipart(contentType, raw);
        } else {
            this.body = new String(raw, StandardCharsets.UTF_8);
        }
        parseForm(query);
        Object parsed = null;
        String trimmed = body.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                parsed = Json.parse(trimmed);
            } catch (IllegalArgumentException ignored) {
                parsed = null;
            }
        }
        this.json = parsed;
        if (parsed instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) parsed).entrySet()) {
                params.putIfAbsent(String.valueOf(e.getKey()).trim(), Json.text(e.getValue()));
            }
        } else if (parsed == null && !trimmed.isEmpty()) {
            parseForm(trimmed);
        }
    }

    /** A field's value, "" when absent. */
    public String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** The first non-empty value among the given field names, "" when none. */
    public String first(String... keys) {
        for (String k : keys) {
            String v = params.get(k);
            if (v != null && !v.isEmpty() && !v.equals("null")) {
                return v;
            }
        }
        return "";
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    /** The action field, from the form, the query string or a JSON body. */
    public String action() {
        return p("action").trim();
    }

    /**
     * The host-like first path segment without its ".telehealth..." suffix: the domain (or, for
     * AppConfig, the access code) that the app puts into the URL. "" when the path has none.
     */
    public String pathDomain() {
        String p = path.startsWith("/") ? path.substring(1) : path;
        int slash = p.indexOf('/');
        String seg = slash < 0 ? p : p.substring(0, slash);
        int dot = seg.indexOf('.');
        return dot > 0 ? seg.substring(0, dot) : "";
    }

    /** The JSON body's list under key, or null. */
    @SuppressWarnings("unchecked")
    public List<Object> jsonList(String key) {
        if (json instanceof Map && ((Map<?, ?>) json).get(key) instanceof List) {
            return (List<Object>) ((Map<?, ?>) json).get(key);
        }
        return null;
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (text.startsWith("?")) {
            text = text.substring(1);
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.putIfAbsent(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String contentType, byte[] raw) {
        int bi = contentType.toLowerCase().indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = contentType.substring(bi + 9).trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            start = skipCrlf(raw, start);
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(raw, delim, dataStart);
            if (next < 0) {
                break;
            }
            int dataEnd = next;
            if (dataEnd >= 2 && raw[dataEnd - 2] == '\r' && raw[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(raw, dataStart, Math.max(0, dataEnd - dataStart));
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    uploads.putIfAbsent(name, new Upload(name, fileName, data.toByteArray()));
                    params.putIfAbsent(name, fileName);
                } else {
                    params.putIfAbsent(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        String lower = headers.toLowerCase();
        int i = 0;
        while ((i = lower.indexOf(key + "=", i)) >= 0) {
            char before = i == 0 ? ' ' : lower.charAt(i - 1);
            if (before == ' ' || before == ';') {
                int s = i + key.length() + 1;
                if (s < headers.length() && headers.charAt(s) == '"') {
                    int e = headers.indexOf('"', s + 1);
                    return headers.substring(s + 1, e < 0 ? headers.length() : e);
                }
                int e = s;
                while (e < headers.length() && ";\r\n".indexOf(headers.charAt(e)) < 0) {
                    e++;
                }
                return headers.substring(s, e).trim();
            }
            i++;
        }
        return null;
    }

    private static int skipCrlf(byte[] raw, int i) {
        if (i + 1 < raw.length && raw[i] == '\r' && raw[i + 1] == '\n') {
            return i + 2;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
