// Stands in for the app's PHP backend: an in-memory server for tests and local runs.
// Run alone with: java stubs/LastExpenseServer.java 8080
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class LastExpenseServer {
    private static final List<String> USER_FIELDS = List.of("users_id", "first_name", "second_name", "last_name",
            "id_number", "kra_pin", "date_of_birth", "Gender", "Address", "CellPhone", "username", "EmpType");
    private static final List<String> REGISTER_FIELDS = List.of("first_name", "second_name", "last_name",
            "id_number", "kra_pin", "date_of_birth", "Address", "CellPhone", "username", "Gender", "password");
    private static final List<String> BENEFICIARY_FIELDS = List.of("BeneficiaryName", "BeneficiaryPhone", "Percent",
            "Relationship", "BeneficiaryKra", "BeneficiaryEmail");
    private static final List<String> DEPENDANT_FIELDS = List.of("DependantName", "Relationship", "Gender",
            "date_of_birth", "id_number", "CellPhone");
    private static final Set<String> API_SCRIPTS = Set.of("register", "login", "reset", "changePassword",
            "EditProfile", "updateProfileSessionHandler", "addPolicy", "getPolicies", "addBeneficiary",
            "getBeneficiaries", "addDependant", "getDependants");
    private static final Set<String> UPLOADS = Set.of("uploadPrincipalDoc", "uploadDependantDoc", "sendClaimEmail");
    private static final Pattern API = Pattern.compile("/api/LastExpense/(\\w+)\\.php");
    private static final Pattern UPLOAD = Pattern.compile("/ServiceAPI/LastExpenseMinet/(\\w+)\\.php");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern PARAM = Pattern.compile("(?i);\\s*(name|filename)=(?:\"([^\"]*)\"|([^;\\s]*))");
    private static final String STRING = "\"([^\"\\\\]*+(?:\\\\(?:[\"\\\\/bfnrt]|u[0-9a-fA-F]{4})[^\"\\\\]*+)*+)\"";
    private static final Pattern MEMBER = Pattern.compile("\\s*" + STRING + "\\s*:\\s*(?:" + STRING
            + "|(true|false|null|-?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?))\\s*([,}])");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(?:u(\\p{XDigit}{4})|(.))");
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    public final List<Map<String, String>> policies = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> beneficiaries = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> dependants = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> claims = new CopyOnWriteArrayList<>();
    public final List<String[]> outbox = new CopyOnWriteArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;
    private int nextUser = 1;
    private int nextCart = 1001;
    private int nextFile = 1;

    private record Part(String name, String filename, byte[] data) {
    }

    private LastExpenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static LastExpenseServer start(int port) {
        try {
            return new LastExpenseServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start server on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        LastExpenseServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("LastExpenseServer listening on http://localhost:" + s.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher api = API.matcher(path);
        Matcher upload = UPLOAD.matcher(path);
        boolean isApi = api.matches() && API_SCRIPTS.contains(api.group(1));
        boolean isUpload = upload.matches() && UPLOADS.contains(upload.group(1));
        try {
            byte[] file = path.startsWith("/Certs/") ? files.get(path.substring("/Certs/".length())) : null;
            if (file != null && ex.getRequestMethod().equals("GET")) {
                send(ex, 200, contentType(path), file);
            } else if (!isApi && !isUpload) {
                send(ex, 404, answer(1, "Not found"));
            } else if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 200, answer(1, "POST required"));
            } else {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<String, Object> answer;
                try {
                    answer = isApi ? api(api.group(1), type, body) : upload(upload.group(1), type, body);
                } catch (IllegalArgumentException e) {
                    answer = answer(1, e.getMessage());
                    if (isUpload) {
                        answer.put("filename", "");
                    }
                }
                send(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            send(ex, 500, answer(1, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(String script, String contentType, byte[] body) {
        String text = new String(body, UTF_8);
        boolean json = contentType.toLowerCase().startsWith("application/json");
        Map<String, String> p = json ? parseJson(text) : parseForm(text);
        synchronized (this) {
            return switch (script) {
                case "register" -> {
                    required(p, REGISTER_FIELDS);
                    check(byUsername(p.get("username")) == null, "Email address already registered");
                    Map<String, String> user = new ConcurrentHashMap<>();
                    REGISTER_FIELDS.forEach(k -> user.put(k, p.get(k)));
                    user.put("EmpType", "");
                    user.put("users_id", String.valueOf(nextUser++));
                    users.put(user.get("users_id"), user);
                    yield answer(0, "Registration successful. You can now sign in");
                }
                case "login" -> {
                    Map<String, String> user = byUsername(p.get("username"));
                    check(user != null && user.get("password").equals(p.get("password")),
                            "Invalid username or password");
                    yield profile(answer(0, "Welcome " + user.get("first_name")), user);
                }
                case "reset" -> {
                    Map<String, String> user = byUsername(p.get("username"));
                    check(user != null, "No account is registered with that email address");
                    StringBuilder password = new StringBuilder();
                    while (password.length() < 10) {
                        password.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
                    }
                    user.put("password", password.toString());
                    outbox.add(new String[] {user.get("username"), password.toString()});
                    yield answer(0, "A new password has been sent to " + user.get("username"));
                }
                case "changePassword" -> {
                    Map<String, String> user = byUsername(p.get("username"));
                    check(user != null, "Unknown user");
                    required(p, List.of("password"));
                    user.put("password", p.get("password"));
                    yield answer(0, "Password changed successfully");
                }
                case "EditProfile" -> {
                    Map<String, String> user = byId(p.get("users_id"));
                    Map<String, String> other = byUsername(p.get("username"));
                    check(user != null, "Unknown user");
                    required(p, List.of("username"));
                    check(other == null || other == user, "Email address already registered");
                    for (String k : List.of("EmpType", "id_number", "date_of_birth", "CellPhone", "username")) {
                        user.put(k, p.getOrDefault(k, ""));
                    }
                    yield answer(0, "Profile updated successfully");
                }
                case "updateProfileSessionHandler" -> {
                    Map<String, String> user = byUsername(p.get("username"));
                    check(user != null, "Unknown user");
                    yield profile(answer(0, "Profile loaded"), user);
                }
                case "addPolicy" -> {
                    check(byId(p.get("users_id")) != null, "Unknown user");
                    required(p, List.of("Items", "Premiums"));
                    StringBuilder session = new StringBuilder();
                    while (session.length() < 16) {
                        session.append(Character.forDigit(random.nextInt(16), 16));
                    }
                    policies.add(stored(p, List.of("users_id", "Items", "Premiums"),
                            "CartID", String.valueOf(nextCart++), "SessionID", session.toString()));
                    yield answer(0, p.get("Items") + " policy added to your account");
                }
                case "addBeneficiary" -> {
                    check(byId(p.get("users_id")) != null, "Unknown user");
                    required(p, BENEFICIARY_FIELDS);
                    beneficiaries.add(stored(p, BENEFICIARY_FIELDS, "users_id", p.get("users_id")));
                    yield answer(0, "Beneficiary added successfully");
                }
                case "addDependant" -> {
                    check(byId(p.get("users_id")) != null, "Unknown user");
                    required(p, DEPENDANT_FIELDS);
                    dependants.add(stored(p, DEPENDANT_FIELDS, "users_id", p.get("users_id")));
                    yield answer(0, "Dependant added successfully");
                }
                case "getPolicies" -> list(policies, p.get("users_id"), "policies");
                case "getBeneficiaries" -> list(beneficiaries, p.get("users_id"), "beneficiaries");
                default -> list(dependants, p.get("users_id"), "dependants");
            };
        }
    }

    private Map<String, Object> upload(String script, String contentType, byte[] body) {
        Matcher b = BOUNDARY.matcher(contentType);
        check(contentType.toLowerCase().startsWith("multipart/form-data") && b.find(), "Expected multipart/form-data");
        Map<String, String> sender = new LinkedHashMap<>();
        List<Part> docs = new ArrayList<>();
        for (Part part : multipart(body, b.group(1) != null ? b.group(1) : b.group(2))) {
            if (part.filename() != null) {
                docs.add(part);
            } else if ("sender_information".equals(part.name())) {
                sender = parseJson(new String(part.data(), UTF_8));
            }
        }
        synchronized (this) {
            check(!isEmpty(sender.get("Principal")), "Principal is required");
            check(byId(sender.get("Principal")) != null, "Unknown Principal");
            int n = docs.size();
            if (script.equals("uploadPrincipalDoc")) {
                check(n == 2, "Exactly two documents are required, got " + n);
            } else if (script.equals("uploadDependantDoc")) {
                required(sender, List.of("dependant"));
                check(n == 1, "Exactly one death certificate file is required, got " + n);
            } else {
                required(sender, List.of("BeneficiaryName", "BeneficiaryKra", "Description"));
                check(n == 2 || n == 3, "Two or three documents are required, got " + n);
            }
            List<String> names = new ArrayList<>();
            for (Part doc : docs) {
                names.add(nextFile++ + "_" + doc.filename().replaceAll(".*[/\\\\]", ""));
                files.put(names.get(names.size() - 1), doc.data());
            }
            Map<String, Object> answer = answer(0, switch (script) {
                case "uploadPrincipalDoc" -> "Documents uploaded successfully";
                case "uploadDependantDoc" -> "Death certificate uploaded successfully";
                default -> "Claim sent successfully with " + n + " documents";
            });
            if (script.equals("sendClaimEmail")) {
                Map<String, Object> claim = new LinkedHashMap<>(sender);
                claim.put("files", List.copyOf(names));
                claims.add(Collections.unmodifiableMap(claim));
            }
            answer.put("filename", names.get(names.size() - 1));
            return answer;
        }
    }

    /** Splits a multipart/form-data body into its parts. */
    private static List<Part> multipart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            pos += delimiter.length - 2;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return parts;
            }
            int lineEnd = indexOf(body, "\r\n".getBytes(ISO_8859_1), pos);
            int headEnd = lineEnd < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), lineEnd);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            check(next >= 0, "Malformed multipart body");
            String name = null;
            String filename = null;
            for (String line : new String(body, lineEnd, headEnd - lineEnd, UTF_8).split("\r\n")) {
                Matcher m = PARAM.matcher(line);
                while (line.toLowerCase().startsWith("content-disposition:") && m.find()) {
                    String value = m.group(2) != null ? m.group(2) : m.group(3);
                    if (m.group(1).equalsIgnoreCase("name")) {
                        name = value;
                    } else {
                        filename = value;
                    }
                }
            }
            parts.add(new Part(name, filename, Arrays.copyOfRange(body, headEnd + 4, next)));
            pos = next + 2;
        }
        throw new IllegalArgumentException("Malformed multipart body");
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String contentType(String name) {
        return switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase()) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "pdf" -> "application/pdf";
            default -> "application/octet-stream";
        };
    }

    private static void send(HttpExchange ex, int code, Map<String, Object> answer) throws IOException {
        send(ex, code, "application/json", json(answer).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private Map<String, String> byId(String id) {
        return id == null ? null : users.get(id);
    }

    private Map<String, String> byUsername(String username) {
        return users.values().stream().filter(u -> u.get("username").equalsIgnoreCase(username))
                .findFirst().orElse(null);
    }

    private static Map<String, Object> list(List<Map<String, String>> source, String usersId, String key) {
        List<Map<String, String>> items = new ArrayList<>();
        for (Map<String, String> item : source) {
            if (item.get("users_id").equals(usersId)) {
                items.add(new LinkedHashMap<>(item));
                items.get(items.size() - 1).remove("users_id");
            }
        }
        Map<String, Object> answer = answer(0, items.size() + " " + key);
        answer.put(key, items);
        return answer;
    }

    private static Map<String, Object> profile(Map<String, Object> answer, Map<String, String> user) {
        USER_FIELDS.forEach(k -> answer.put(k, user.getOrDefault(k, "")));
        return answer;
    }

    private static Map<String, String> stored(Map<String, String> p, List<String> fields, String... extra) {
        Map<String, String> map = new LinkedHashMap<>();
        fields.forEach(k -> map.put(k, p.get(k)));
        for (int i = 0; i < extra.length; i += 2) {
            map.put(extra[i], extra[i + 1]);
        }
        return Collections.unmodifiableMap(map);
    }

    private static Map<String, Object> answer(int status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    /** Fails the request (status 1 with this message) unless the condition holds. */
    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    private static void required(Map<String, String> p, List<String> fields) {
        fields.forEach(k -> check(!isEmpty(p.get(k)), k + " is required"));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isBlank();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return map;
    }

    /** Parses a flat JSON object of string, number, boolean and null values; null members are left out. */
    static Map<String, String> parseJson(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        String s = text.strip();
        check(s.length() > 1 && s.startsWith("{") && s.endsWith("}"), "Malformed JSON");
        if (s.substring(1, s.length() - 1).isBlank()) {
            return map;
        }
        Matcher m = MEMBER.matcher(s);
        for (int at = 1; at < s.length(); at = m.end()) {
            check(m.region(at, s.length()).lookingAt() && (m.group(4).equals(",") ^ m.end() == s.length()),
                    "Malformed JSON");
            if (m.group(2) != null || !m.group(3).equals("null")) {
                map.put(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
            }
        }
        return map;
    }

    private static String unescape(String s) {
        return ESCAPE.matcher(s).replaceAll(r -> Matcher.quoteReplacement(String.valueOf(r.group(1) != null
                ? (char) Integer.parseInt(r.group(1), 16)
                : "\b\f\n\r\t\"\\/".charAt("bfnrt\"\\/".indexOf(r.group(2))))));
    }

    /** Writes maps, collections, strings, numbers, booleans and null as JSON. */
    static String json(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        StringJoiner j;
        if (v instanceof Map<?, ?> m) {
            j = new StringJoiner(",", "{", "}");
            m.forEach((k, x) -> j.add(json(String.valueOf(k)) + ":" + json(x)));
        } else if (v instanceof Collection<?> c) {
            j = new StringJoiner(",", "[", "]");
            c.forEach(x -> j.add(json(x)));
        } else {
            StringBuilder b = new StringBuilder("\"");
            for (char c : v.toString().toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
            }
            return b.append('"').toString();
        }
        return j.toString();
    }
}
