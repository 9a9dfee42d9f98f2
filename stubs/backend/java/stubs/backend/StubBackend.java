/*
 * Stand-in for the app's backend, which can't be had: the web service behind Conexion's WS_URL and
 * GATEWAY_URL (gateway paths under /sc), and the S3 bucket that AmazonS3Uploader puts its files in.
 * Written from the app's own calls (wsclient, helpers/AmazonS3Uploader, entities/responses). Users,
 * the menu, the forms, messages, dashboards and seed data are read from stubs/backend/data at start;
 * tokens, sessions and everything posted live in memory. Replies are always HTTP 200 with the error
 * in `state`/`state_description`, as the app reads them.
 */
package stubs.backend;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubBackend {

    /** State codes: the app's Response holds the same values for the ones it knows; 2404 and 2411 are this server's own. */
    static final int OK = 2200, DUPLICATE = 2303, TOKEN_LEFT = 2402, NOT_AUTHORIZED = 2403, NOT_FOUND = 2404,
            BAD_CREDENTIALS = 2410, WRONG_PASSWORD = 2411, OUT_DATE = 2426;
    static final String DATE = "dd/MM/yyyy HH:mm:ss", DATE_ISO = "yyyy-MM-dd HH:mm:ss";
    /** What posted(kind) can read back. */
    static final List<String> KINDS = List.of("answers", "formGroups", "tasks", "tracking", "support", "recover", "pushTokens");
    /** h1..h6 of a dependency row, in the order of DependenciaFormulario. */
    static final List<String> H = List.of("NtFormInputResponse", "NtFormChoiceResponse", "NtFormImageResponse",
            "NtFormListResponse", "NtFormStringResponse", "NtFormChoiceOptionResponse");
    /** Element kinds in the order NtFormObject.getType tests them: lookup list, kind key, id key, the name a dependency gives. */
    static final String[][] LISTS = {{"inputList", "input_id", "input_id", "NtFormInputResponse"},
            {"choiceList", "choice_id", "choice_id", "NtFormChoiceResponse"}, {"consultaList", "consulta_id", "consulta_id", "NtFormConsultResponse"},
            {"listList", "list_id", "list_id", "NtFormListResponse"}, {"stringList", "string_id", "string_id", "NtFormStringResponse"},
            {"imageList", "imageUrl", "imageId", "NtFormImageResponse"}, {null, "workflowName", "workflowName", null}};
    /** What the service sends for the flags that a form's data leaves out, by element kind. */
    static final String DEFAULTS = """
            {"detail": {"defaultValues": false, "disableDraft": false, "formReusableResponse": false, "formOptionResumeActive": false,
               "minimizeWorkflowPreviousResponsesApps": false, "disableDateTimeOnImages": false, "formOnline": 0,
               "formOnlineResponse": false, "formGeolocalizacion": 0, "urlPdf": null, "urlResponse": null},
             "input_id": {"obligatorio": 0, "inputReusableResponse": false, "inputHidden": false, "inputUserInteraction": true,
               "inputSendResponse": true, "inputIndicator": false, "tipoLimite": 0, "inputImageFromGallery": 0, "inputValue": null},
             "choice_id": {"obligatorio": 0, "choiceReusableResponse": false, "choiceShowHide": false, "choiceHidden": false,
               "choiceUserInteraction": true, "choiceSendResponse": false, "choiceIndicator": false, "choiceGeoTimestamp": false,
               "choiceGeoCounter": false, "choiceViewWithSearchEngine": false},
             "option": {"choiceOptionSelected": false},
             "list_id": {"obligatorio": 0, "list_multiple": 0, "listReusableResponse": false, "listHidden": false, "listUserInteraction": true,
               "listSendResponse": true, "listIndicator": false, "listGeo": false, "item": [], "allItems": [], "hijo": []},
             "string_id": {"stringUserInteraction": true, "stringIndicator": false},
             "imageUrl": {"imageUserInteraction": true, "imageIndicator": false, "imageType": 0}}""";

    private final Path data;
    private final ObjectMapper json = JsonMapper.builder().enable(JsonReadFeature.ALLOW_SINGLE_QUOTES)
            .enable(JsonWriteFeature.ESCAPE_NON_ASCII).build();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService pool;

    private ArrayNode users, messages, dashboards, sessions;
    private ObjectNode menu;
    private final Map<String, ObjectNode> forms = new HashMap<>();
    private final Set<String> outdated = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> revoked = new HashSet<>();
    private final Map<String, ArrayNode> posted = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> s3Keys = new HashMap<>();
    private final Map<String, Object[]> signed = new HashMap<>();
    private long signedUrlLife = 600_000;
    private int nextId;

    public StubBackend() {
        this(Paths.get("stubs/backend/data"));
    }

    public StubBackend(Path data) {
        this.data = data;
    }

    /**
     * Loads the data folder and listens on 127.0.0.1 (port 0 = a free one). Sets the app's settings
     * velvelio.ws_url, velvelio.gateway_url, velvelio.s3_endpoint and velvelio.photo_url (profile photos, read from
     * the bucket) to this server. Returns the port.
     */
    public synchronized int start(int port) throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.start();
        int bound = server.getAddress().getPort();
        System.setProperty("velvelio.ws_url", "http://127.0.0.1:" + bound);
        System.setProperty("velvelio.gateway_url", "http://127.0.0.1:" + bound + "/sc");
        System.setProperty("velvelio.s3_endpoint", "http://127.0.0.1:" + bound);
        System.setProperty("velvelio.photo_url", "http://127.0.0.1:" + bound + "/velvelio/");
        return bound;
    }

    /** Stops listening; the settings keep pointing here, so the app then finds the server unreachable. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = new StubBackend(Paths.get(args.length > 1 ? args[1] : "stubs/backend/data"));
        int port = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in backend on http://127.0.0.1:" + port + " (gateway /sc). Point the app here with"
                + " -Dvelvelio.ws_url=http://127.0.0.1:" + port + " -Dvelvelio.gateway_url=http://127.0.0.1:" + port
                + "/sc -Dvelvelio.s3_endpoint=http://127.0.0.1:" + port + " -Dvelvelio.photo_url=http://127.0.0.1:" + port + "/velvelio/");
    }

    // ------------------------------------------------------------ what tests read and change

    /** What was posted, one of KINDS: answers, formGroups, tasks, tracking, support, recover, pushTokens. */
    public synchronized List<JsonNode> posted(String kind) {
        List<JsonNode> copy = new ArrayList<>();
        posted.get(kind).forEach(n -> copy.add(n.deepCopy()));
        return copy;
    }

    /** An object put through the S3 stand-in, by its path ("velvelio/user_upload/..."), or null. */
    public synchronized byte[] object(String key) {
        return objects.get(key);
    }

    /** The stored user: {password, funcionalidades, profile}, or null. */
    public synchronized JsonNode user(String username) {
        ObjectNode u = findUser(username);
        return u == null ? null : u.deepCopy();
    }

    /** Adds a form to a service, its detail copied from an existing form. */
    public synchronized void addForm(String serviceHash, String formHash, String title, String detailOf) {
        ObjectNode form = findService(serviceHash).withArray("forms").addObject();
        form.put("formTitle", title).put("formHash", formHash).put("formCode", formHash.toUpperCase())
                .put("formAdminCreator", "Administrador").put("formIconUrl", "").put("formType", 1)
                .put("formDateCreation", now(DATE)).put("formDateExpiration", "Sin fecha límite de atención");
        ObjectNode file = forms.get(detailOf).deepCopy();
        ((ObjectNode) file.get("detail")).put("formTitle", title);
        forms.put(formHash, file);
    }

    /**
     * Assigns the user a workflow step on a form: a new "workf" form beside it, whose detail opens
     * with the workflow's information. limit is "dd/MM/yyyy HH:mm" or null. Returns its hash.
     */
    public synchronized String assignWorkflow(String username, String formHash, String limit) {
        ObjectNode[] at = locate(formHash);
        String hash = "workf-" + nextId++ + "-" + formHash;
        ObjectNode form = at[2].withArray("forms").addObject().setAll(at[3].deepCopy());
        form.put("formHash", hash).put("formTitle", "Workflow: " + at[3].path("formTitle").asText())
                .put("formDateCreation", now(DATE)).putNull("formLastUpdate")
                .put("formDateExpiration", limit == null ? "Sin fecha límite de atención" : "Fecha límite de atención: " + limit)
                .putArray("users").add(username);
        ObjectNode file = forms.get(formHash).deepCopy();
        ObjectNode info = ((ObjectNode) file.get("detail")).withArray("nt_form_object").insertObject(0);
        info.put("workflowUser", "Tú").put("workflowDate", now(DATE)).put("workflowName", form.path("formTitle").asText())
                .put("workflowLastElement", 1).put("workflowLimitDate", limit == null ? "" : limit.substring(0, 10))
                .put("workflowLimitTime", limit == null ? "" : limit.substring(11));
        forms.put(hash, file);
        return hash;
    }

    public synchronized void addMessage(String creator, String text) {
        int id = 1;
        for (JsonNode m : messages) id = Math.max(id, m.path("messageId").asInt() + 1);
        messages.addObject().put("messageId", id).put("messageCreator", creator).put("messageText", text)
                .put("messageReleaseDate", now(DATE)).put("messageCreatorImage", "");
    }

    public synchronized void addDashboard(String username, String title) {
        ObjectNode d = dashboards.addObject().put("title", title).put("description", title).put("creatorUserName", "Administrador")
                .put("createdAt", now(DATE)).put("dateOfAssignment", now(DATE)).put("dateRange", "Últimos 30 días")
                .put("refreshTime", "60").put("url", "{base}/web/dashboards/" + title.replaceAll("\\W+", "-"));
        d.putArray("users").add(username);
    }

    /** A session of the user on another device. */
    public synchronized void addSession(String username, String platform, String phone) {
        sessions.addObject().put("username", username).put("platform", platform).put("appVersion", "1.0")
                .put("createdAt", now(DATE)).put("dateOfLastRequest", now(DATE)).put("app", "Velvelio")
                .put("phone", phone).put("phoneOsVersion", "");
    }

    /** Marks an app version as outdated: login and checkSession from it get the upgrade state. */
    public synchronized void markVersionOutdated(String versionApp) {
        outdated.add(versionApp);
    }

    /** Sets a flag of the user's profile, as the service's administrator would (e.g. useStructFileSystemApp). */
    public synchronized void setProfileFlag(String username, String flag, boolean value) {
        ((ObjectNode) findUser(username).get("profile")).put(flag, value);
    }

    /** How long the signed URLs made from now on serve their file; below zero, they are refused at once. */
    public synchronized void setSignedUrlLife(long millis) {
        signedUrlLife = millis;
    }

    /** Ends the user's sessions: their tokens get the "token left" state from then on. */
    public synchronized void revokeSessions(String username) {
        tokens.forEach((token, name) -> {
            if (name.equals(username)) revoked.add(token);
        });
    }

    // ------------------------------------------------------------ data

    private void load() throws IOException {
        users = (ArrayNode) read("users.json").get("users");
        menu = (ObjectNode) read("menu.json");
        messages = (ArrayNode) read("messages.json").get("messages");
        dashboards = (ArrayNode) read("dashboards.json").get("dashboards");
        ObjectNode seed = (ObjectNode) read("seed.json");
        sessions = (ArrayNode) seed.get("sessions");
        seed.get("outdatedVersions").forEach(v -> outdated.add(v.asText()));
        KINDS.forEach(k -> posted.put(k, json.createArrayNode()));
        posted.get("answers").addAll((ArrayNode) seed.get("answers"));
        nextId = 1000;
        for (JsonNode a : posted.get("answers")) nextId = Math.max(nextId, a.path("ntFormResponseId").asInt() + 1);
        try (Stream<Path> files = Files.list(data.resolve("forms"))) {
            for (Path f : (Iterable<Path>) files::iterator)
                forms.put(f.getFileName().toString().replace(".json", ""), (ObjectNode) json.readTree(f.toFile()));
        }
        Path dir = data.resolve("objects");
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files::iterator)
                if (Files.isRegularFile(f)) objects.put(dir.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
        }
    }

    private JsonNode read(String name) throws IOException {
        return json.readTree(data.resolve(name).toFile());
    }

    private ObjectNode findUser(String username) {
        for (JsonNode u : users)
            if (u.path("profile").path("username").asText().equals(username)) return (ObjectNode) u;
        return null;
    }

    private ObjectNode findService(String serviceHash) {
        for (JsonNode p : menu.withArray("platforms"))
            for (JsonNode c : p.withArray("categorys"))
                for (JsonNode s : c.withArray("services"))
                    if (s.path("service_hash").asText().equals(serviceHash)) return (ObjectNode) s;
        throw new IllegalArgumentException("No service " + serviceHash);
    }

    /** {platform, category, service, form} of a form in the whole menu, or null. */
    private ObjectNode[] locate(String formHash) {
        return locate(menu.withArray("platforms"), formHash);
    }

    private static ObjectNode[] locate(ArrayNode platforms, String formHash) {
        for (JsonNode p : platforms)
            for (JsonNode c : p.withArray("categorys"))
                for (JsonNode s : c.withArray("services"))
                    for (JsonNode f : s.withArray("forms"))
                        if (f.path("formHash").asText().equals(formHash))
                            return new ObjectNode[]{(ObjectNode) p, (ObjectNode) c, (ObjectNode) s, (ObjectNode) f};
        return null;
    }

    private static boolean visible(JsonNode node, String username) {
        if (!node.has("users")) return true;
        for (JsonNode u : node.get("users")) if (u.asText().equals(username)) return true;
        return false;
    }

    private static ArrayNode visible(ArrayNode list, String username) {
        ArrayNode out = list.arrayNode();
        for (JsonNode n : list) if (visible(n, username)) out.add(((ObjectNode) n.deepCopy()).without("users"));
        return out;
    }

    /** The menu as the user sees it: forms assigned to others left out, the form URLs and answer counts filled in. */
    private ArrayNode menuOf(String username) {
        ArrayNode platforms = menu.withArray("platforms").deepCopy();
        for (JsonNode p : platforms)
            for (JsonNode c : p.withArray("categorys"))
                for (JsonNode s : c.withArray("services"))
                    for (Iterator<JsonNode> it = s.withArray("forms").iterator(); it.hasNext(); ) {
                        ObjectNode f = (ObjectNode) it.next();
                        if (!visible(f, username)) {
                            it.remove();
                            continue;
                        }
                        f.remove("users");
                        String hash = f.path("formHash").asText();
                        if (!f.has("formContentURLJSON")) f.put("formContentURLJSON", "/velvelio/ntform/json/" + hash);
                        if (!f.has("formContentURLJSONDependencias")) f.put("formContentURLJSONDependencias", "/velvelio/ntform/dependencias/" + hash);
                        if (!f.has("formOptionResumeURLJSON")) f.put("formOptionResumeURLJSON", "/velvelio/ntform/optionresume/" + hash);
                        f.put("numRespuestas", answers(username, hash).size());
                    }
        return platforms;
    }

    private List<JsonNode> answers(String username, String formHash) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode a : posted.get("answers"))
            if (a.path("username").asText().equals(username) && (formHash == null || a.path("form_token").asText().equals(formHash)))
                out.add(a);
        return out;
    }

    private JsonNode answer(String id) {
        for (JsonNode a : posted.get("answers")) if (a.path("ntFormResponseId").asText().equals(id)) return a;
        return null;
    }

    private static String kind(JsonNode element) {
        for (String[] l : LISTS) if (element.has(l[1])) return l[1];
        return null;
    }

    /** The element of a form by its kind key and id, or a missing node. */
    private static JsonNode element(JsonNode detail, String key, String id) {
        for (JsonNode e : detail.path("nt_form_object")) if (e.path(key).asText().equals(id)) return e;
        return MissingNode.getInstance();
    }

    /** The form's detail as the app reads it: the lookup lists built from nt_form_object where the data leaves them out. */
    private ObjectNode detail(String username, ObjectNode[] at, ObjectNode file) throws IOException {
        ObjectNode d = file.get("detail").deepCopy();
        ObjectNode form = at[3];
        d.put("state", OK).put("state_description", "OK");
        String[][] fromMenu = {{"formTitle", "formTitle"}, {"code", "formCode"}, {"creatorName", "formAdminCreator"},
                {"creationDate", "formDateCreation"}, {"expirationDate", "formDateExpiration"}};
        for (String[] k : fromMenu) if (!d.has(k[0])) d.set(k[0], form.get(k[1]));
        d.put("numRespuestas", answers(username, form.path("formHash").asText()).size()).put("formServerTime", now(DATE));
        for (String[] l : LISTS) {
            if (l[0] == null || d.has(l[0])) continue;
            ArrayNode list = d.putArray(l[0]);
            for (JsonNode e : d.withArray("nt_form_object")) if (l[1].equals(kind(e))) list.add(e);
        }
        fillDefaults(d);
        return d;
    }

    /**
     * Fills the flags the data leaves out, and the dependency counts: an option or item with
     * dependencias gets dependenciaNumHijos; each element they name gets dependenciaNumPadres and
     * padresId (the app hides such elements until a parent shows them).
     */
    private void fillDefaults(ObjectNode d) throws IOException {
        JsonNode defaults = json.readTree(DEFAULTS);
        setMissing(d, defaults.get("detail"));
        List<ObjectNode> elements = new ArrayList<>(), parents = new ArrayList<>();
        d.path("nt_form_object").forEach(e -> elements.add((ObjectNode) e));
        for (String[] l : LISTS) if (l[0] != null) d.path(l[0]).forEach(e -> elements.add((ObjectNode) e));
        Map<String, List<String>> parentsOf = new HashMap<>();
        for (ObjectNode e : elements) {
            e.path("choice_option").forEach(o -> parents.add(setMissing((ObjectNode) o, defaults.get("option"))));
            e.path("item").forEach(i -> parents.add((ObjectNode) i));
            e.path("allItems").forEach(all -> all.path("items").forEach(i -> parents.add((ObjectNode) i)));
        }
        for (ObjectNode p : parents) {
            String id = p.has("choice_option_id") ? p.path("choice_option_id").asText() : p.path("item_id").asText();
            if (!p.has("dependenciaNumHijos")) p.put("dependenciaNumHijos", p.path("dependencias").size());
            for (JsonNode dep : p.path("dependencias")) {
                List<String> of = parentsOf.computeIfAbsent(dep.path("elementoNombre").asText() + ":" + dep.path("elementoId").asText(), k -> new ArrayList<>());
                if (!of.contains(id)) of.add(id);
            }
        }
        for (ObjectNode e : elements) {
            String[] l = LISTS[LISTS.length - 1];
            for (String[] k : LISTS) if (k[1].equals(kind(e))) { l = k; break; }
            if (l[0] == null) continue;
            setMissing(e, defaults.get(l[1]));
            if (e.has("obligatorio") && !e.has("obligatorioBoolean") && !l[1].equals("string_id") && !l[1].equals("imageUrl"))
                e.put("obligatorioBoolean", e.path("obligatorio").asInt() > 0);
            padres(e, parentsOf.get(l[3] + ":" + e.path(l[2]).asText()));
            e.path("choice_option").forEach(o -> padres((ObjectNode) o, parentsOf.get("NtFormChoiceOptionResponse:" + o.path("choice_option_id").asText())));
        }
    }

    private static ObjectNode setMissing(ObjectNode node, JsonNode defaults) {
        defaults.fields().forEachRemaining(f -> {
            if (!node.has(f.getKey())) node.set(f.getKey(), f.getValue().deepCopy());
        });
        return node;
    }

    private static void padres(ObjectNode e, List<String> parents) {
        if (!e.has("dependenciaNumPadres")) e.put("dependenciaNumPadres", parents == null ? 0 : parents.size());
        if (!e.has("padresId") && parents != null) e.put("padresId", String.join(",", parents));
        if (!e.has("dependenciaNumHijos")) e.put("dependenciaNumHijos", 0);
    }

    /** hli rows (parent list items) and hco rows (parent choice options) from the elements' dependencias. */
    private ObjectNode dependencies(ObjectNode file) {
        ObjectNode r = json.createObjectNode();
        ArrayNode hli = r.putArray("hli"), hco = r.putArray("hco");
        Set<String> seen = new HashSet<>();
        if (file == null) return r;
        JsonNode d = file.get("detail");
        List<JsonNode> elements = new ArrayList<>();
        d.path("nt_form_object").forEach(elements::add);
        d.path("listList").forEach(elements::add);
        d.path("choiceList").forEach(elements::add);
        for (JsonNode e : elements) {
            for (JsonNode item : e.path("item")) dependencyRow(hli, seen, "hli", item.path("item_id").asText(), item.path("dependencias"));
            for (JsonNode all : e.path("allItems"))
                for (JsonNode item : all.path("items")) dependencyRow(hli, seen, "hli", item.path("item_id").asText(), item.path("dependencias"));
            for (JsonNode o : e.path("choice_option")) dependencyRow(hco, seen, "hco", o.path("choice_option_id").asText(), o.path("dependencias"));
        }
        return r;
    }

    private static void dependencyRow(ArrayNode rows, Set<String> seen, String tag, String parent, JsonNode deps) {
        if (deps.isEmpty() || !seen.add(tag + parent)) return;
        String[] h = new String[H.size()];
        for (JsonNode dep : deps) {
            int i = H.indexOf(dep.path("elementoNombre").asText());
            if (i >= 0) h[i] = (h[i] == null ? "" : h[i] + ",") + dep.path("elementoId").asText();
        }
        ObjectNode row = rows.addObject();
        for (int i = 0; i < h.length; i++) if (h[i] != null) row.put("h" + (i + 1), h[i]);
        row.put("p", parent);
    }

    // ------------------------------------------------------------ HTTP

    private static class Req {
        String method, path, query, host, token;
        Headers headers;
        byte[] body;
        ObjectNode user;

        String username() {
            return user.path("profile").path("username").asText();
        }
    }

    private record Reply(int status, String type, byte[] body, String etag) {
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod();
            q.path = ex.getRequestURI().getPath();
            q.query = ex.getRequestURI().getRawQuery();
            q.headers = ex.getRequestHeaders();
            q.host = "http://" + q.headers.getFirst("Host");
            q.body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(200, "application/json", ("{\"state\":2500,\"state_description\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(UTF_8), null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        if (reply.etag() != null) ex.getResponseHeaders().set("ETag", reply.etag());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private static String[] match(Req q, String path, String method, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(path);
        if (!q.method.equals(method) || !m.matches()) return null;
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) groups[i] = m.group(i + 1);
        return groups;
    }

    private Reply route(Req q) throws IOException {
        if (q.method.equals("PUT")) return s3Put(q);
        String p = q.path.startsWith("/sc/") ? q.path.substring(3) : q.path;
        String[] g;
        if (match(q, p, "POST", "/resources/ntnearwaylogin") != null) return login(q);
        if (match(q, p, "POST", "/velvelio/ntuser/recoverpassword") != null) return recover(q);
        if ((g = match(q, p, "GET", "/signed/([^/]+)")) != null) return signedFile(g[0]);
        if ((g = match(q, p, "GET", "/web/(.+)")) != null) return page(q, g[0]);
        // An object is always served as 200 application/octet-stream. A key that is not stored
        // falls through to the token check and the JSON routes and gets a JSON reply at HTTP 200
        // in this stub, unlike S3, which answers a missing key with an HTTP error status.
        if (q.method.equals("GET") && objects.containsKey(p.substring(1)))
            return new Reply(200, "application/octet-stream", objects.get(p.substring(1)), null);

        Reply denied = authenticate(q);
        if (denied != null) return denied;
        String user = q.username();
        if ((g = match(q, p, "POST", "/velvelio/ntuser/checkUserSessionAndAppInfo/([^/]+)")) != null) return checkSession(q, g[0]);
        if ((g = match(q, p, "GET", "/velvelio/ntsmartphone/update_android_token/(.+)")) != null)
            return record(q, "pushTokens", obj().put("username", user).put("token", g[0]), "Token registrado");
        if (match(q, p, "GET", "/velvelio/ntuser/profile") != null) return reply(q, ok("Perfil").set("user", q.user.get("profile")));
        if (match(q, p, "GET", "/velvelio/menu/usuario") != null) return reply(q, ok("Menú").set("platforms", menuOf(user)));
        if ((g = match(q, p, "GET", "/velvelio/ntform/findFormWithItemList/tokenPlatform/([^/]+)/tokenCategory/([^/]+)/tokenService/([^/]+)/tokenForm/([^/]+)/[^/]+/[^/]+")) != null)
            return formDetail(q, g[3], g, null);
        if ((g = match(q, p, "GET", "/velvelio/ntform/json/([^/]+)")) != null) return formDetail(q, g[0], null, null);
        if ((g = match(q, p, "GET", "/static/forms/([^/]+)/([^/]+)/structure_app\\.json")) != null) return formDetail(q, g[0], null, g[1]);
        if ((g = match(q, p, "GET", "/velvelio/ntform/dependencias/([^/]+)")) != null)
            return reply(q, dependencies(locate(menuOf(user), g[0]) == null ? null : forms.get(g[0])));
        if ((g = match(q, p, "GET", "/velvelio/ntform/optionresume/([^/]+)")) != null) {
            ObjectNode file = locate(menuOf(user), g[0]) == null ? null : forms.get(g[0]);
            return reply(q, obj().set("ntListChoiceOptionResume", file == null ? json.createArrayNode() : file.withArray("optionResume")));
        }
        if ((g = match(q, p, "GET", "/velvelio/ntform/canRespond/([^/]+)")) != null)
            return new Reply(200, "text/plain", (answers(user, g[0]).isEmpty() ? "true" : "false").getBytes(UTF_8), null);
        if (match(q, p, "GET", "/velvelio/ntmessage/smartphone") != null) return reply(q, ok("Mensajes").set("message", visible(messages, user)));
        if (match(q, p, "GET", "/velvelio/dashboard/user") != null)
            return reply(q, ok("Dashboards").set("dashboard", allowed(q, "dashboards") ? visible(dashboards, user) : json.createArrayNode()));
        if (match(q, p, "GET", "/velvelio/ntuser/sessions") != null) return sessions(q);
        if ((g = match(q, p, "POST", "/velvelio/ntform/createResponse/tokenPlatform/([^/]+)/tokenCategory/([^/]+)/tokenService/([^/]+)/tokenForm/([^/]+)")) != null)
            return createResponse(q, g);
        if (match(q, p, "POST", "/velvelio/ntform/createNtFormGroupsResponse") != null) return formGroup(q);
        if (match(q, p, "POST", "/velvelio/nttask/create") != null) return tasks(q);
        if (match(q, p, "POST", "/velvelio/ntuser/updateprofile") != null) return updateProfile(q);
        if (match(q, p, "POST", "/velvelio/ntuser/updatepassword") != null) return updatePassword(q);
        if (match(q, p, "POST", "/velvelio/ntuser/updatephotoprofile") != null) return updatePhoto(q);
        if ((g = match(q, p, "GET", "/velvelio/nttracking/ntformtrackingabierto/([^/]+)/([^/]+)")) != null)
            return record(q, "tracking", point(user, g[0], g[1], now(DATE_ISO), "online"), "Punto registrado");
        if ((g = match(q, p, "GET", "/velvelio/ntubicar/smartphone/([^/]+)/([^/]+)/([^/]+)")) != null)
            return record(q, "tracking", point(user, g[1], g[2], now(DATE_ISO), "ubicar").put("ubicarId", g[0]), "Ubicación registrada");
        if (match(q, p, "POST", "/velvelio/nttracking/offlineTrackingLocation") != null) {
            JsonNode points = body(q, ISO_8859_1).path("offlinePoints");
            for (JsonNode pt : points)
                posted.get("tracking").add(point(user, pt.path("lat").asText(), pt.path("lon").asText(), pt.path("date").asText(), "offline"));
            return reply(q, ok(points.size() + " puntos recibidos"));
        }
        if (match(q, p, "POST", "/velvelio/ntmessage/suggestion") != null)
            return record(q, "support", obj().put("username", user).put("messageText", body(q, ISO_8859_1).path("messageText").asText())
                    .put("date", now(DATE)), "Mensaje enviado, gracias");
        if (match(q, p, "GET", "/velvelio/ntcredentials/channel") != null) {
            String key = "AKSTUB" + hex(8).toUpperCase(), secret = hex(20);
            s3Keys.put(key, user);
            return reply(q, ok("Credenciales").put("accessKeyID", key).put("accessKey", secret));
        }
        if ((g = match(q, p, "GET", "/velvelio/pdf/getPdfUrl/([^/]+)")) != null) return pdfUrl(q, g[0]);
        if ((g = match(q, p, "GET", "/velvelio/archives/signed-url/([^/]+)/([^/]+)")) != null) return archiveUrl(q, g[0], g[1]);
        return reply(q, state(NOT_FOUND, "Servicio no encontrado: " + p));
    }

    /** Finds the user by the token header's value (whatever its name); records the request on the session. */
    private Reply authenticate(Req q) throws IOException {
        for (List<String> values : q.headers.values())
            for (String v : values) if (tokens.containsKey(v)) q.token = v;
        if (q.token == null) return reply(q, state(NOT_AUTHORIZED, "Sesión no válida: inicie sesión nuevamente"));
        if (revoked.contains(q.token)) return reply(q, state(TOKEN_LEFT, "Su sesión fue cerrada: inicie sesión nuevamente"));
        q.user = findUser(tokens.get(q.token));
        for (JsonNode s : sessions)
            if (q.token.equals(s.path("token").asText())) ((ObjectNode) s).put("dateOfLastRequest", now(DATE));
        return null;
    }

    private static boolean allowed(Req q, String funcionalidad) {
        for (JsonNode f : q.user.path("funcionalidades")) if (f.asText().equals(funcionalidad)) return true;
        return false;
    }

    private ArrayNode funcionalidades(ObjectNode user) {
        ArrayNode out = json.createArrayNode();
        user.path("funcionalidades").forEach(f -> out.addObject().put("nombre", f.asText()));
        return out;
    }

    // ------------------------------------------------------------ endpoints

    private Reply login(Req q) throws IOException {
        ObjectNode b = body(q, UTF_8);
        if (outdated.contains(b.path("versionApp").asText())) return reply(q, state(OUT_DATE, "Hay una nueva versión de la aplicación: actualícela para continuar"));
        ObjectNode u = findUser(b.path("username").asText());
        if (u == null || !u.path("password").asText().equals(b.path("currentPass").asText())) return reply(q, state(BAD_CREDENTIALS, "Usuario o contraseña incorrectos"));
        JsonNode profile = u.get("profile");
        String token = hex(16);
        tokens.put(token, profile.path("username").asText());
        sessions.addObject().put("username", profile.path("username").asText()).put("token", token).put("platform", "Android")
                .put("appVersion", b.path("versionApp").asText()).put("createdAt", now(DATE)).put("dateOfLastRequest", now(DATE))
                .put("app", b.path("app").asText()).put("phone", b.path("phoneModel").asText()).put("phoneOsVersion", b.path("versionOS").asText());
        ObjectNode r = ok("Bienvenido " + profile.path("name").asText());
        r.putObject("user_login").put("token", token).put("name", profile.path("name").asText())
                .put("last_name", profile.path("lastname").asText()).put("user_type", profile.path("userType").asInt());
        r.set("funcionalidades", funcionalidades(u));
        return reply(q, r);
    }

    private Reply recover(Req q) throws IOException {
        ObjectNode b = body(q, UTF_8);
        ObjectNode u = findUser(b.path("username").asText());
        if (u == null) return reply(q, state(NOT_FOUND, "No existe una cuenta con el usuario " + b.path("username").asText()));
        String email = u.path("profile").path("email").asText();
        posted.get("recover").addObject().put("username", b.path("username").asText()).put("versionApp", b.path("versionApp").asText()).put("date", now(DATE));
        return reply(q, ok("Enviamos las instrucciones para recuperar su contraseña a " + email.replaceAll("(?<=.).(?=[^@]*@)", "*")));
    }

    private Reply checkSession(Req q, String version) throws IOException {
        if (outdated.contains(version) || outdated.contains(body(q, UTF_8).path("versionApp").asText()))
            return reply(q, state(OUT_DATE, "Hay una nueva versión de la aplicación: actualícela para continuar"));
        for (JsonNode s : sessions) if (q.token.equals(s.path("token").asText())) ((ObjectNode) s).put("appVersion", version);
        return reply(q, ok("Sesión válida").set("funcionalidades", funcionalidades(q.user)));
    }

    /** The detail by the menu's tokens (path), by the form's JSON URL, or as a static file (version). */
    private Reply formDetail(Req q, String formHash, String[] path, String version) throws IOException {
        ObjectNode[] at = locate(menuOf(q.username()), formHash);
        ObjectNode file = forms.get(formHash);
        boolean found = at != null && file != null;
        String[] keys = {"platform_hash", "category_hash", "service_hash"};
        for (int i = 0; found && path != null && i < 3; i++) found = at[i].path(keys[i]).asText().equals(path[i]);
        if (found && version != null)
            found = at[3].path("formVersion").asText().equals("/static/forms/" + formHash + "/" + version + "/")
                    && ("?" + q.query).equals(at[0].path("platform_signature").asText()) && q.headers.getFirst("nw-app") != null;
        return reply(q, found ? detail(q.username(), at, file) : state(NOT_FOUND, "El formulario no existe o no está asignado"));
    }

    private Reply sessions(Req q) throws IOException {
        ArrayNode out = json.createArrayNode();
        for (JsonNode s : sessions) {
            boolean current = q.token.equals(s.path("token").asText());
            if (!s.path("username").asText().equals(q.username()) || !(current || allowed(q, "view_other_sessions"))) continue;
            ObjectNode copy = s.deepCopy();
            copy.remove(List.of("username", "token"));
            out.add(copy.put("currentSession", String.valueOf(current)));
        }
        return reply(q, ok("Sesiones").set("session", out));
    }

    private Reply createResponse(Req q, String[] path) throws IOException {
        ObjectNode b = body(q, UTF_8);
        String user = q.username(), formHash = path[3];
        ObjectNode[] at = locate(menuOf(user), formHash);
        String[] keys = {"platform_hash", "category_hash", "service_hash"};
        for (int i = 0; at != null && i < 3; i++) if (!at[i].path(keys[i]).asText().equals(path[i])) at = null;
        if (at == null) return reply(q, state(NOT_FOUND, "El formulario no existe o no está asignado"));
        for (JsonNode a : answers(user, formHash))
            if (a.path("bdOfflineId").equals(b.path("bdOfflineId")) && a.path("fechaHora").equals(b.path("fechaHora")))
                return reply(q, state(DUPLICATE, "La respuesta ya había sido recibida").put("ntFormResponseId", a.path("ntFormResponseId").asText()));
        String id = String.valueOf(nextId++);
        ObjectNode answer = b.deepCopy().put("ntFormResponseId", id).put("username", user).put("form_token", formHash).put("receivedAt", now(DATE));
        posted.get("answers").add(answer);
        ObjectNode r = ok("Respuesta recibida").put("ntFormResponseId", id);
        ObjectNode file = forms.get(formHash);
        JsonNode detail = file == null ? json.createObjectNode() : file.get("detail");
        if (file != null && file.has("autoresponse")) {
            ArrayNode auto = r.putArray("autoresponse");
            file.get("autoresponse").fields().forEachRemaining(cfg -> {
                JsonNode choice = element(detail, "choice_id", cfg.getKey());
                for (JsonNode picked : b.path("choiceResponseList"))
                    if (picked.path("choice_id").asText().equals(cfg.getKey()))
                        auto.addObject().put("au_choice_id", cfg.getKey()).put("au_choice_titulo", choice.path("choice_titulo").asText())
                                .put("au_choice_option_titulo", picked.path("nombre").asText())
                                .put("au_correcta_incorrecta", picked.path("choice_option_id").asText().equals(cfg.getValue().path("correcta").asText()) ? "1" : "0")
                                .put("au_respuesta", cfg.getValue().path("respuesta").asText());
            });
        }
        if (file != null && file.has("consulta")) {
            String key = value(answer, file.get("consulta").path("inputId").asText());
            JsonNode rows = file.get("consulta").path("rows").get(key == null ? "" : key.trim().toUpperCase());
            r.set("consultResponse", rows != null ? rows : json.createArrayNode().add(obj().put("colname", "Resultado").put("value", "Sin resultados para " + key)));
        }
        if (!detail.path("urlPdf").asText("").isEmpty()) r.put("urlPDF", "/velvelio/pdf/getPdfUrl/" + id);
        return reply(q, r);
    }

    private static String value(JsonNode answer, String inputId) {
        for (JsonNode i : answer.path("inputResponseList")) if (i.path("input_id").asText().equals(inputId)) return i.path("input_respuesta").asText();
        return null;
    }

    private Reply formGroup(Req q) throws IOException {
        ObjectNode b = body(q, UTF_8);
        String user = q.username(), token = b.path("ntFormGroupsToken").asText();
        boolean found = false;
        for (JsonNode p : menuOf(user))
            for (JsonNode c : p.path("categorys"))
                for (JsonNode s : c.path("services")) found |= s.path("ntFormGroups").path("token").asText().equals(token);
        if (!found) return reply(q, state(NOT_FOUND, "La visita no existe o no está asignada"));
        for (JsonNode r : b.path("ntFormResponseIdList")) {
            JsonNode a = answer(r.path("ntFormResponseId").asText());
            if (a == null || !a.path("username").asText().equals(user))
                return reply(q, state(NOT_FOUND, "La respuesta " + r.path("ntFormResponseId").asText() + " no existe"));
        }
        String id = String.valueOf(nextId++);
        posted.get("formGroups").add(b.deepCopy().put("ntFormResponseId", id).put("username", user).put("receivedAt", now(DATE)));
        return reply(q, ok("Visita recibida").put("ntFormResponseId", id));
    }

    private Reply tasks(Req q) throws IOException {
        JsonNode list = json.readTree(new String(q.body, ISO_8859_1));
        ArrayNode stored = posted.get("tasks");
        for (JsonNode t : list) {
            for (Iterator<JsonNode> it = stored.iterator(); it.hasNext(); ) {
                JsonNode old = it.next();
                if (old.path("username").asText().equals(q.username()) && old.path("taskId").equals(t.path("taskId"))) it.remove();
            }
            stored.add(((ObjectNode) t.deepCopy()).put("username", q.username()));
        }
        return reply(q, ok(list.size() + " tareas sincronizadas"));
    }

    private Reply updateProfile(Req q) throws IOException {
        ObjectNode b = body(q, ISO_8859_1), profile = (ObjectNode) q.user.get("profile");
        for (String f : List.of("name", "lastname", "email", "phone")) if (b.hasNonNull(f)) profile.put(f, b.get(f).asText());
        return reply(q, ok("Perfil actualizado"));
    }

    private Reply updatePassword(Req q) throws IOException {
        ObjectNode b = body(q, ISO_8859_1);
        if (!q.user.path("password").asText().equals(b.path("currentPass").asText())) return reply(q, state(WRONG_PASSWORD, "La contraseña actual no es correcta"));
        if (b.path("newPass").asText().isEmpty()) return reply(q, state(WRONG_PASSWORD, "La nueva contraseña no puede estar vacía"));
        q.user.put("password", b.path("newPass").asText());
        return reply(q, ok("Contraseña actualizada"));
    }

    private Reply updatePhoto(Req q) throws IOException {
        String photo = body(q, ISO_8859_1).path("photo").asText();
        if (!objects.containsKey("velvelio/" + photo)) return reply(q, state(NOT_FOUND, "La foto no se encuentra en el almacenamiento"));
        ((ObjectNode) q.user.get("profile")).put("photo", photo);
        return reply(q, ok("Foto actualizada"));
    }

    private Reply pdfUrl(Req q, String id) throws IOException {
        JsonNode a = answer(id);
        if (a == null || !a.path("username").asText().equals(q.username())) return reply(q, state(NOT_FOUND, "La respuesta no existe"));
        ObjectNode file = forms.get(a.path("form_token").asText());
        JsonNode detail = file == null ? json.createObjectNode() : file.get("detail");
        ObjectNode[] at = locate(a.path("form_token").asText());
        List<String> lines = new ArrayList<>(List.of(at == null ? "" : at[3].path("formTitle").asText(), "Respuesta " + id + " - " + a.path("fechaHora").asText(), ""));
        for (JsonNode i : a.path("inputResponseList"))
            lines.add(element(detail, "input_id", i.path("input_id").asText()).path("input_etiqueta").asText(i.path("input_id").asText()) + ": " + i.path("input_respuesta").asText());
        for (JsonNode c : a.path("choiceResponseList"))
            lines.add(element(detail, "choice_id", c.path("choice_id").asText()).path("choice_titulo").asText() + ": " + c.path("nombre").asText());
        for (JsonNode l : a.path("listResponseList"))
            lines.add(element(detail, "list_id", l.path("listId").asText()).path("list_titulo").asText() + ": " + l.path("nombre").asText());
        return reply(q, ok("PDF").put("data", sign(q, pdf(lines), "application/pdf")));
    }

    /** A file input of an earlier answer: ridEncoded is the answer's id in base64url. */
    private Reply archiveUrl(Req q, String ridEncoded, String inputId) throws IOException {
        JsonNode a;
        try {
            a = answer(new String(Base64.getUrlDecoder().decode(ridEncoded), UTF_8));
        } catch (IllegalArgumentException e) {
            a = null;
        }
        String key = a == null ? null : value(a, inputId);
        if (key == null || !objects.containsKey(key)) return reply(q, state(NOT_FOUND, "El archivo no existe"));
        return reply(q, ok("Archivo").put("data", sign(q, objects.get(key), key.endsWith(".pdf") ? "application/pdf" : "application/octet-stream")));
    }

    /** A URL that serves the bytes without the app's headers for ten minutes, or as setSignedUrlLife says. */
    private String sign(Req q, byte[] content, String type) {
        String signature = hex(16);
        signed.put(signature, new Object[]{content, type, System.currentTimeMillis() + signedUrlLife});
        return q.host + "/signed/" + signature;
    }

    private Reply signedFile(String signature) {
        Object[] s = signed.get(signature);
        if (s == null || (long) s[2] < System.currentTimeMillis()) return new Reply(403, "text/plain", "Firma no válida".getBytes(UTF_8), null);
        return new Reply(200, (String) s[1], (byte[]) s[0], null);
    }

    /**
     * The pages that the WebViews open (web forms, a service's top button, dashboards). A service's
     * page links each of its forms that the user sees with nearwayapps://loadForm=<formHash>.
     */
    private Reply page(Req q, String name) {
        String token = q.headers.getFirst("nw_auth_token"), user = token == null ? null : tokens.get(token);
        StringBuilder links = new StringBuilder();
        for (JsonNode p : user == null ? json.createArrayNode() : menuOf(user))
            for (JsonNode c : p.path("categorys"))
                for (JsonNode s : c.path("services"))
                    if (s.path("topButtonToLoadUrl").path("url").asText().endsWith("/web/" + name))
                        for (JsonNode f : s.path("forms"))
                            links.append("<p><a href=\"nearwayapps://loadForm=").append(f.path("formHash").asText()).append("\">")
                                    .append(f.path("formTitle").asText()).append("</a></p>");
        String html = "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>"
                + (user == null ? "" : "<p>" + user + "</p>") + links + "</body></html>";
        return new Reply(200, "text/html; charset=UTF-8", html.getBytes(UTF_8), null);
    }

    /** PutObject: the object's path is /{bucket}/{key}; the reply carries the body's MD5 as ETag. */
    private Reply s3Put(Req q) {
        String auth = String.valueOf(q.headers.getFirst("Authorization"));
        Matcher m = Pattern.compile("(?:Credential=|^AWS )([^/:\\s]+)").matcher(auth);
        // Only the access key ID, taken from a SigV4 Credential= or a SigV2 "AWS key:" header, is
        // checked against the keys the credentials endpoint handed out. This stub never verifies
        // the request signature, unlike S3, which recomputes it and refuses a mismatch with 403
        // SignatureDoesNotMatch.
        if (!m.find() || !s3Keys.containsKey(m.group(1)))
            return new Reply(403, "application/xml", "<Error><Code>InvalidAccessKeyId</Code></Error>".getBytes(UTF_8), null);
        byte[] content = q.body;
        // x-amz-content-sha256 only decides whether the body is chunked. The payload hash it
        // carries is never compared with the body here, unlike S3, which rejects a mismatch.
        if (String.valueOf(q.headers.getFirst("x-amz-content-sha256")).startsWith("STREAMING-")
                || String.valueOf(q.headers.getFirst("Content-Encoding")).contains("aws-chunked")) content = unchunk(content);
        // The object is kept under the path without its leading slash, bucket first. The upload's
        // Content-Type and metadata are dropped, so a later GET returns application/octet-stream,
        // unlike S3, which serves the type the object was stored with.
        objects.put(q.path.substring(1), content);
        try {
            return new Reply(200, "application/xml", new byte[0], "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content)) + "\"");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The aws-chunked body: "size-in-hex;chunk-signature=...\r\n", the bytes, "\r\n", ending with size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int eol = at;
            while (eol < body.length - 1 && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            // Everything after the first semicolon of a chunk header is discarded, so chunk
            // signatures are never checked in this stub, unlike S3, which verifies each one
            // against the previous signature.
            int size = Integer.parseInt(new String(body, at, eol - at, ISO_8859_1).split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            at = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------ helpers

    private ObjectNode body(Req q, Charset charset) throws IOException {
        JsonNode n = json.readTree(new String(q.body, charset));
        return n instanceof ObjectNode o ? o : obj();
    }

    private ObjectNode obj() {
        return json.createObjectNode();
    }

    private ObjectNode state(int state, String description) {
        return obj().put("state", state).put("state_description", description);
    }

    private ObjectNode ok(String description) {
        return state(OK, description);
    }

    private Reply record(Req q, String kind, ObjectNode entry, String description) throws IOException {
        posted.get(kind).add(entry.put("date", entry.has("date") ? entry.get("date").asText() : now(DATE)));
        return reply(q, ok(description));
    }

    private ObjectNode point(String user, String lat, String lon, String date, String source) {
        return obj().put("username", user).put("lat", lat).put("lon", lon).put("date", date).put("source", source);
    }

    /** JSON, ASCII only, with "{base}" in the data replaced by this server's address. */
    private Reply reply(Req q, JsonNode node) throws IOException {
        return new Reply(200, "application/json; charset=UTF-8", json.writeValueAsString(node).replace("{base}", q.host).getBytes(UTF_8), null);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String now(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** A one-page PDF (Helvetica, WinAnsi) with one line per string. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td");
        for (String l : lines) text.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) out.append(String.format("%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(ISO_8859_1);
    }
}
