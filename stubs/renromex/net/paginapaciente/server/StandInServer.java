// Stand-in for the clinic's server (SOAP ws_px_app.php: ExistePx, userBloqueado, saveUserApp; acciones.php:
// get_px_data, registra_actividad) and the Strava and Fitbit web APIs the app calls. One HTTP server on 127.0.0.1
// answering from stand-in-data.json (beside this class on the class path; "{url}" there becomes this server's URL)
// and keeping what is posted.
package renromex.net.paginapaciente.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Serves every path from one handler and answers from the parsed data file. Only the token map and
 * the two posted-data lists change after start.
 */
public class StandInServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String JSON = "application/json";

    /** Posted registra_actividad forms and saveUserApp parameters (px, token, mac, so), in arrival order. */
    public final List<Map<String, String>> actividades = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> apps = new CopyOnWriteArrayList<>();
    /** Valid bearer tokens and the account (strava or fitbit) each opens. */
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;
    /**
     * data is the whole parsed file; strava and fitbit are its two account objects. Tokens are
     * checked by comparing against these instances.
     */
    private final JsonObject data, strava, fitbit;

    private StandInServer(int port) throws IOException {
        // The socket is bound before the data file is read because url() needs the bound port,
        // which is only known after binding when port 0 was asked for.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try (InputStream in = StandInServer.class.getResourceAsStream("stand-in-data.json")) {
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{url}", url())).getAsJsonObject();
        }
        strava = data.getAsJsonObject("strava");
        fitbit = data.getAsJsonObject("fitbit");
        // Seeds the map so that each account's access token from the data file works from the
        // start.
        tokens.put(strava.get("access_token").getAsString(), strava);
        tokens.put(fitbit.get("access_token").getAsString(), fitbit);
        // No executor is set, so the HttpServer default handles exchanges one at a time on the
        // thread that start() creates; the concurrent collections are for callers reading them
        // from other threads.
        server.createContext("/", this::handle);
        server.start();
    }

    /** port 0 takes a free one. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int getPort() {
        // Gives the actually bound port, so it differs from the one passed in when 0 was given.
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        // A delay of 0 stops without waiting for exchanges still in progress.
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // The body is read in full before routing because every branch that uses it needs it as a
        // string.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/epco/webService/ws_px_app.php")) {
            soap(ex, body);
        } else if (path.equals("/epco/acciones.php")) {
            send(ex, 200, "text/html", acciones(form(body)));
        } else if (path.equals("/oauth/token")) {
            Map<String, String> f = form(body);
            // Only the Strava refresh token from the data file is accepted; any other value, or
            // none, gets 400.
            if (!strava.get("refresh_token").getAsString().equals(f.get("refresh_token"))) {
                send(ex, 400, JSON, "{\"message\":\"Bad Request\"}");
                return;
            }
            // Each refresh adds a new random 32-hex-digit token and removes none, so earlier
            // tokens keep working.
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, strava);
            JsonObject o = new JsonObject();
            o.addProperty("token_type", "Bearer");
            o.addProperty("access_token", t);
            // Six hours ahead in epoch seconds; for example, 1000 seconds now gives an expires_at
            // of 22600.
            o.addProperty("expires_at", System.currentTimeMillis() / 1000 + 21600);
            o.addProperty("expires_in", 21600);
            o.addProperty("refresh_token", f.get("refresh_token"));
            send(ex, 200, JSON, o.toString());
        } else if (path.startsWith("/api/v3/") || path.startsWith("/1/user/-/")) {
            // With no Authorization header this yields "null", which matches no token and so gets
            // 401.
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            // A token must belong to the account the path serves: a Strava token on a /1/ Fitbit
            // path gets 401, and so does a Fitbit token on /api/v3/.
            if (tokens.get(auth.replaceFirst("^Bearer ", "")) != (path.startsWith("/1/") ? fitbit : strava)) {
                send(ex, 401, JSON, "{\"message\":\"Authorization Error\"}");
                return;
            }
            JsonElement r = api(path, form(ex.getRequestURI().getRawQuery()));
            send(ex, r == null ? 404 : 200, JSON, r == null ? "{\"message\":\"Record Not Found\"}" : r.toString());
        } else {
            send(ex, 404, "text/html", "Not Found");
        }
    }

    private void soap(HttpExchange ex, String body) throws IOException {
        String op, r;
        Map<String, String> a = new HashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            // getElementsByTagName("*") lists every element below Body in document order. Item 0
            // is therefore the operation, and later items, nested ones flattened, become
            // parameters by local name.
            NodeList n = ((Element) f.newDocumentBuilder().parse(new InputSource(new StringReader(body)))
                    .getElementsByTagNameNS(ENV, "Body").item(0)).getElementsByTagName("*");
            op = n.item(0).getLocalName();
            for (int i = 1; i < n.getLength(); i++) a.put(n.item(i).getLocalName(), n.item(i).getTextContent());
        } catch (Exception e) {
            // Malformed XML or a missing Body ends here as a 500 SOAP Fault.
            fault(ex, "Bad request: " + e);
            return;
        }
        // The px parameter is matched against the patients' clave field; with no match, every
        // known operation answers "0".
        JsonObject p = patient("clave", a.get("px"));
        switch (op) {
            case "ExistePx":
                r = p == null ? "0" : pick(p, "px", "user", "px_name", "px_foto", "px_sexo", "nut_name", "bloqueo_chat");
                break;
            case "userBloqueado":
                r = p == null ? "0" : pick(p, "bloqueo_chat", "page_enabled");
                break;
            case "saveUserApp":
                if (p != null) apps.add(a);
                // The count covers saved registrations of all patients, duplicates included; for
                // example, the second save answers "2".
                r = p == null ? "0" : String.valueOf(apps.size());
                break;
            default:
                fault(ex, "Operation '" + op + "' is not defined");
                return;
        }
        // The response element is named after the operation plus "Response", with <return> as its
        // first child, where the client's parser reads the value.
        soapReply(ex, 200, "<ns1:" + op + "Response xmlns:ns1=\"" + op + "\"><return>" + esc(r) + "</return></ns1:" + op + "Response>");
    }

    private String acciones(Map<String, String> f) {
        // A missing m becomes "null" and falls to the default empty reply.
        switch (String.valueOf(f.get("m"))) {
            case "get_px_data":
                // Here the patient is found by its px field, not by clave as in the SOAP
                // operations.
                JsonObject p = patient("px", f.get("id_paciente"));
                return p == null ? "[]" : "[" + pick(p, "id_empresa") + "]";
            case "registra_actividad":
                for (String k : new String[]{"id_usuario", "id_paciente", "id_empresa", "fecha", "actividad", "duracion", "intensidad", "tipo_acti", "id_firebase"}) {
                    if (f.get(k) == null || f.get(k).isEmpty()) return "0";
                }
                // The whole form is stored, including m and any extra fields, only once all nine
                // required fields are present and non-empty; otherwise the reply is "0".
                actividades.add(f);
                return "1";
            default:
                return "";
        }
    }

    /** The Strava or Fitbit answer for the path, or null when there is none. */
    private JsonElement api(String path, Map<String, String> q) {
        JsonObject o = new JsonObject();
        switch (path) {
            case "/api/v3/athlete":
                return strava.get("athlete");
            // The Strava list ignores every query parameter and returns all activities, with or
            // without a trailing slash.
            case "/api/v3/activities":
            case "/api/v3/activities/":
                return strava.get("activities");
            case "/1/user/-/profile.json":
                o.add("user", fitbit.get("user"));
                return o;
            case "/1/user/-/activities/list.json":
                if (!fitbit.getAsJsonObject("user").get("encodedId").getAsString().equals(q.get("user-id"))) return null;
                // newest first in the data file, as sort=desc asks
                JsonArray list = new JsonArray();
                String before = q.get("beforeDate");
                int skip = Integer.parseInt(q.getOrDefault("offset", "0")), limit = Integer.parseInt(q.getOrDefault("limit", "100"));
                for (JsonElement e : fitbit.getAsJsonArray("activities")) {
                    // startTime and beforeDate are compared as strings, so they must share one
                    // sortable format. skip-- runs only for entries before the date, so the offset
                    // counts only those; for example, offset=1 and limit=2 over three such entries
                    // return the second and third.
                    if ((before == null || e.getAsJsonObject().get("startTime").getAsString().compareTo(before) < 0) && skip-- <= 0 && list.size() < limit) list.add(e);
                }
                o.add("activities", list);
                return o;
        }
        // Any other path is looked up as /api/v3/activities/ followed by a Strava activity id;
        // with no match the result is null, which the handler sends as 404.
        for (JsonElement e : strava.getAsJsonArray("activities")) {
            if (path.equals("/api/v3/activities/" + e.getAsJsonObject().get("id").getAsString())) return e;
        }
        return null;
    }

    private JsonObject patient(String field, String value) {
        for (JsonElement e : data.getAsJsonArray("patients")) {
            // Each patient entry needs the searched field, and the first match wins.
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String pick(JsonObject p, String... keys) {
        JsonObject o = new JsonObject();
        // Builds a new object holding only the named keys.
        for (String k : keys) o.add(k, p.get(k));
        return o.toString();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        // Pairs with no '=' or an empty key are dropped, and a repeated key keeps its last value.
        // A null query gives an empty map.
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void fault(HttpExchange ex, String message) throws IOException {
        // Status 500 is the code on which the client transport reads the error stream and turns
        // the faultstring into an IOException.
        soapReply(ex, 500, "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + esc(message) + "</faultstring></SOAP-ENV:Fault>");
    }

    private static String esc(String s) {
        // "&" is replaced first so the "&lt;" added next is not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static void soapReply(HttpExchange ex, int code, String inner) throws IOException {
        send(ex, code, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
                + "\"><SOAP-ENV:Body>" + inner + "</SOAP-ENV:Body></SOAP-ENV:Envelope>");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        // The length is in UTF-8 bytes, not characters; for example, "ñ" counts as 2.
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
