/*
 * Stand-in for the app's own REST backend, which can't be had: the endpoints of SignplyApi,
 * SignplyLegacyApi and IncreasedTimeoutSignplyApi (data/remote), served by BackendServer. Users,
 * tokens, notifications, articles and actions are kept in memory; the JSON field names are those
 * of the app's models in data/remote/model.
 */
package com.symedor.signply.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symedor.signply.stub.BackendServer.Fail;
import com.symedor.signply.stub.BackendServer.Part;
import com.symedor.signply.stub.BackendServer.Reply;
import com.symedor.signply.stub.BackendServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SignplyRoutes {

    /** Signatures a new user on the free plan may make. */
    public static final int FREE_SIGNATURES = 10;
    /** Validations a user on the free plan may run; past them the server answers 403. */
    public static final int FREE_VALIDATIONS = 10;
    /** Action type that the app registers for a signed document. */
    static final int ACTION_SIGNATURE = 0;

    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Set<String> BOOLEAN_FIELDS = Set.of("signAllPages", "signatureGPS", "signatureLTV",
            "signatureUserCertificateActivated", "signatureRequestCustomText", "uploadSignedDocumentGoogleDrive");
    /** Fields that only the server itself changes. */
    private static final Set<String> READ_ONLY_FIELDS = Set.of("id", "email", "availableSignatures", "performedSignatures",
            "performedValidations", "lastSignatureAtUTC", "planExpiresAtUTC", "subscriptionCode", "lastAccessAtUTC",
            "disabled", "disabledAtUTC", "platform");
    /** Allowed values of the option fields, as the app's Constants lists them. */
    private static final Map<String, Set<String>> CHOICES = Map.of(
            "plan", Set.of("free", "premium"),
            "signatureBoxType", Set.of("rectangle", "square"),
            "signatureThickness", Set.of("medium", "thin", "bold"),
            "signatureColor", Set.of("black", "gray", "blue"),
            "actionAfterSigning", Set.of("none", "open_document", "share_document", "send_by_email"));

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, List<JsonObject>> notifications = new HashMap<>();
    private final Map<String, List<JsonObject>> actions = new HashMap<>();
    private final List<JsonObject> articles = new ArrayList<>();
    /** Validations by devices without a signed-in user, and documents each validator has checked. */
    private final Map<String, Integer> deviceValidations = new HashMap<>();
    private final Map<String, Set<String>> validatedDocuments = new HashMap<>();
    private int nextNotificationId = 1;

    SignplyRoutes(BackendServer server) {
        server.route("POST", "v12/SignIn", this::signIn);
        server.route("POST", "v12/RefreshToken", this::refreshToken);
        server.route("GET", "v12/Article", this::articles);
        server.route("GET", "v11/User/{id}", r -> Reply.json(ownUser(r)));
        server.route("PATCH", "v11/User/{id}", this::patchUser);
        server.route("GET", "v11/User/{id}/Notification", r -> Reply.json(notificationsOf(ownUser(r))));
        server.route("POST", "v11/User/{userId}/NotificationReading", this::readNotification);
        server.route("POST", "v12/User/{id}/SubscriptionCode", this::subscriptionCode);
        server.route("POST", "v12/User/{userId}/Action", this::registerActions);
        server.route("POST", "v11/Document/Conversion", this::conversion);
        server.route("POST", "v12/Document/Validation", this::validation);
        addArticle("en", "sign", "Sign a document", "Place a drawn signature on any page of a PDF", 3);
        addArticle("en", "validate", "Validate signatures", "Check who signed a PDF and whether it changed since", 2);
        addArticle("es", "sign", "Firmar un documento", "Coloca una firma manuscrita en cualquier página de un PDF", 3);
        addArticle("es", "validate", "Validar firmas", "Comprueba quién firmó un PDF y si ha cambiado desde entonces", 2);
    }

    // Sign-in and tokens

    /** Creates or finds the user named by the identity token (an OpenID JWT, or an e-mail address). */
    private Reply signIn(Request r) {
        JsonObject body = r.json().getAsJsonObject();
        String jwt = string(body, "jwt") != null ? string(body, "jwt") : string(body, "idToken");
        if (jwt == null || jwt.isBlank()) throw new Fail(400, "jwt is required");
        JsonObject claims = claims(jwt);
        String email = string(claims, "email") != null ? string(claims, "email")
                : string(claims, "preferred_username") != null ? string(claims, "preferred_username") : string(claims, "upn");
        if (email == null || !email.contains("@")) throw new Fail(401, "the identity token names no e-mail address");
        JsonObject user = userByEmail(email);
        if (user == null) {
            user = newUser(email, claims, body);
            users.put(user.get("id").getAsString(), user);
            addNotification(user.get("id").getAsString(), "Welcome",
                    "Hello " + (user.get("username").isJsonNull() ? email : user.get("username").getAsString())
                            + ", your account is ready: you have " + FREE_SIGNATURES + " free signatures.");
        }
        if (user.get("disabled").getAsBoolean()) throw new Fail(403, "user disabled");
        if (string(body, "country") != null) user.addProperty("country", string(body, "country"));
        if (string(body, "language") != null) user.addProperty("language", string(body, "language"));
        user.addProperty("lastAccessAtUTC", now());
        return Reply.json(tokens(user));
    }

    private Reply refreshToken(Request r) {
        JsonObject body = r.json().getAsJsonObject();
        String refresh = string(body, "refreshToken");
        String userId = refresh == null ? null : refreshTokens.remove(refresh);
        if (userId == null || !users.containsKey(userId)) throw new Fail(401, "unknown refresh token");
        // The old access token ends with its refresh token.
        accessTokens.values().removeIf(userId::equals);
        return Reply.json(tokens(users.get(userId)));
    }

    private JsonObject tokens(JsonObject user) {
        String id = user.get("id").getAsString();
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(token, id);
        refreshTokens.put(refresh, id);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("username", user.get("username"));
        answer.add("surname", user.get("surname"));
        answer.addProperty("validity", LocalDateTime.now(ZoneOffset.UTC).plusHours(1).format(UTC));
        answer.addProperty("refreshToken", refresh);
        answer.addProperty("id", id);
        answer.add("email", user.get("email"));
        return answer;
    }

    /** The JWT's payload claims, unverified; a plain e-mail address stands for {"email": it}. */
    static JsonObject claims(String jwt) {
        String[] pieces = jwt.split("\\.");
        if (pieces.length >= 2) {
            try {
                byte[] payload = Base64.getUrlDecoder().decode(pieces[1].replace('=', ' ').trim());
                JsonElement parsed = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8));
                if (parsed.isJsonObject()) return parsed.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not a JWT: read as an address below
            }
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("email", jwt.trim());
        return claims;
    }

    private JsonObject newUser(String email, JsonObject claims, JsonObject request) {
        String given = string(claims, "given_name");
        String family = string(claims, "family_name");
        String name = string(claims, "name");
        if (given == null && name != null) {
            int space = name.indexOf(' ');
            given = space < 0 ? name : name.substring(0, space);
            family = space < 0 ? null : name.substring(space + 1);
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", UUID.randomUUID().toString());
        u.addProperty("email", email);
        u.addProperty("username", given);
        u.addProperty("surname", family);
        u.addProperty("country", string(request, "country") == null ? "" : string(request, "country"));
        u.addProperty("plan", "free");
        u.addProperty("platform", string(request, "platform") == null ? "android" : string(request, "platform"));
        u.addProperty("language", string(request, "language") == null ? "en" : string(request, "language"));
        u.add("messagingToken", null);
        u.addProperty("availableSignatures", FREE_SIGNATURES);
        u.addProperty("performedSignatures", 0);
        u.addProperty("performedValidations", 0);
        u.add("lastSignatureAtUTC", null);
        u.add("planExpiresAtUTC", null);
        u.addProperty("signAllPages", false);
        u.addProperty("signatureBoxType", "rectangle");
        u.addProperty("signatureColor", "black");
        u.addProperty("signatureGPS", false);
        u.addProperty("signatureLTV", false);
        u.addProperty("signatureUserCertificateActivated", false);
        u.add("signatureUserCertificateAlias", null);
        u.addProperty("signatureRequestCustomText", false);
        u.add("signatureCustomText", null);
        u.addProperty("signatureThickness", "medium");
        u.add("subscriptionCode", null);
        u.addProperty("actionAfterSigning", "none");
        u.addProperty("uploadSignedDocumentGoogleDrive", false);
        u.addProperty("lastAccessAtUTC", now());
        u.addProperty("disabled", false);
        u.add("disabledAtUTC", null);
        u.add("company", null);
        return u;
    }

    /** The live record of the user with this address, or null. */
    public JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (u.get("email").getAsString().equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    /** The user that the request's access token names, or null without a valid token. */
    JsonObject tokenUser(Request r) {
        String token = r.bearer();
        String id = token == null ? null : accessTokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** The user of the path's {id} or {userId}, who must be the token's user. */
    private JsonObject ownUser(Request r) {
        JsonObject caller = tokenUser(r);
        if (caller == null) throw new Fail(401, "missing or expired access token");
        String id = r.param("id") != null ? r.param("id") : r.param("userId");
        if (!users.containsKey(id)) throw new Fail(404, "no user " + id);
        if (!caller.get("id").getAsString().equals(id)) throw new Fail(403, "not your user");
        return caller;
    }

    // User

    /** Applies a list of {op, path, value} entries; all are checked before any is applied. */
    private Reply patchUser(Request r) {
        JsonObject user = ownUser(r);
        JsonArray entries = r.json().getAsJsonArray();
        Map<String, JsonElement> changes = new LinkedHashMap<>();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            String op = string(entry, "op") == null ? "replace" : string(entry, "op").toLowerCase();
            String path = string(entry, "path");
            String field = path == null ? null : fieldName(user, path.replaceFirst("^/", ""));
            if (field == null || READ_ONLY_FIELDS.contains(field)) throw new Fail(400, "cannot patch " + path);
            if (!op.equals("replace") && !op.equals("add") && !op.equals("remove")) throw new Fail(400, "unknown op " + op);
            String value = op.equals("remove") ? null : string(entry, "value");
            changes.put(field, typed(field, value));
        }
        changes.forEach(user::add);
        return Reply.status(200);
    }

    /** The user field that the patch path names, matched without regard to case. */
    private static String fieldName(JsonObject user, String path) {
        for (String key : user.keySet()) if (key.equalsIgnoreCase(path)) return key;
        return null;
    }

    private static JsonElement typed(String field, String value) {
        if (BOOLEAN_FIELDS.contains(field)) {
            if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                throw new Fail(400, field + " takes true or false");
            }
            return new com.google.gson.JsonPrimitive(Boolean.parseBoolean(value));
        }
        Set<String> choices = CHOICES.get(field);
        if (choices != null && !choices.contains(value)) throw new Fail(400, field + " takes one of " + choices);
        return value == null ? com.google.gson.JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(value);
    }

    private Reply subscriptionCode(Request r) {
        JsonObject user = ownUser(r);
        String code = string(r.json().getAsJsonObject(), "subscriptionCode");
        if (code == null || code.isBlank()) throw new Fail(400, "subscriptionCode is required");
        user.addProperty("subscriptionCode", code.trim());
        return Reply.status(200);
    }

    /** Records the actions; each signature uses one of a free user's signatures. */
    private Reply registerActions(Request r) {
        JsonObject user = ownUser(r);
        JsonArray list = r.json().getAsJsonObject().getAsJsonArray("actions");
        if (list == null) throw new Fail(400, "actions is required");
        int signatures = 0;
        for (JsonElement e : list) {
            JsonObject action = e.getAsJsonObject();
            if (string(action, "deviceUUID") == null || !action.has("type")) throw new Fail(400, "type and deviceUUID are required");
            if (action.get("type").getAsInt() == ACTION_SIGNATURE) signatures++;
        }
        boolean free = "free".equals(user.get("plan").getAsString());
        int available = user.get("availableSignatures").getAsInt();
        if (free && signatures > available) throw new Fail(403, "no signatures left on the free plan");
        String id = user.get("id").getAsString();
        for (JsonElement e : list) {
            JsonObject action = e.getAsJsonObject().deepCopy();
            if (string(action, "createdAtUtc") == null) action.addProperty("createdAtUtc", now());
            actions.computeIfAbsent(id, k -> new ArrayList<>()).add(action);
            if (action.get("type").getAsInt() == ACTION_SIGNATURE) user.addProperty("lastSignatureAtUTC", string(action, "createdAtUtc"));
        }
        if (free) user.addProperty("availableSignatures", available - signatures);
        user.addProperty("performedSignatures", user.get("performedSignatures").getAsInt() + signatures);
        return Reply.status(200);
    }

    /** The actions registered for a user, oldest first. */
    public List<JsonObject> actionsOf(String userId) {
        return actions.getOrDefault(userId, List.of());
    }

    // Notifications

    /** Adds an unread notification for the user and returns its id. */
    public int addNotification(String userId, String title, String body) {
        JsonObject n = new JsonObject();
        n.addProperty("notificationId", nextNotificationId++);
        n.addProperty("title", title);
        n.addProperty("body", body);
        n.add("imageUrl", null);
        n.add("action", null);
        n.add("actionData", null);
        n.addProperty("readed", false);
        n.addProperty("createdAtUTC", now());
        notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(n);
        return n.get("notificationId").getAsInt();
    }

    public List<JsonObject> notificationsOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>(notifications.getOrDefault(user.get("id").getAsString(), List.of()));
        list.sort(Comparator.comparing((JsonObject n) -> n.get("createdAtUTC").getAsString()).reversed());
        return list;
    }

    /** The body is the bare notification id. */
    private Reply readNotification(Request r) {
        JsonObject user = ownUser(r);
        int id = r.json().getAsInt();
        for (JsonObject n : notifications.getOrDefault(user.get("id").getAsString(), List.of())) {
            if (n.get("notificationId").getAsInt() == id) {
                n.addProperty("readed", true);
                return Reply.status(200);
            }
        }
        throw new Fail(404, "no notification " + id);
    }

    // Articles

    /** Adds an article in a language; the image is a one-colour PNG drawn from the tag. */
    public void addArticle(String language, String tag, String title, String subtitle, int priority) {
        JsonObject a = new JsonObject();
        a.addProperty("uuid", UUID.nameUUIDFromBytes((language + "/" + tag).getBytes(StandardCharsets.UTF_8)).toString());
        a.addProperty("tag", tag);
        a.addProperty("title", title);
        a.addProperty("subtitle", subtitle);
        a.addProperty("url", "https://help.example/" + language + "/" + tag);
        a.addProperty("base64Image", Base64.getEncoder().encodeToString(PdfFiles.png(tag.hashCode())));
        a.addProperty("priority", priority);
        a.addProperty("language", language);
        articles.add(a);
    }

    private Reply articles(Request r) {
        String language = r.query("language");
        if (language == null || language.isBlank()) throw new Fail(400, "language is required");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articles) if (a.get("language").getAsString().equalsIgnoreCase(language)) list.add(a);
        list.sort(Comparator.comparingInt((JsonObject a) -> a.get("priority").getAsInt()).reversed());
        return Reply.json(list);
    }

    // Documents

    /** Answers a PDF made from the upload: a PDF as it is, text and office text as pages. */
    private Reply conversion(Request r) {
        Part file = r.part("file");
        if (file == null || file.data().length == 0) throw new Fail(400, "file is required");
        if (r.field("deviceUUID") == null) throw new Fail(400, "deviceUUID is required");
        String name = file.fileName() == null ? "document" : file.fileName();
        byte[] pdf = PdfFiles.isPdf(file.data()) ? file.data()
                : PdfFiles.convert(name, file.contentType(), file.data());
        String pdfName = name.replaceFirst("\\.[^.]*$", "") + ".pdf";
        return Reply.bytes("application/pdf", pdf).header("Content-Disposition", "attachment; filename=\"" + pdfName + "\"");
    }

    /**
     * type=1 answers an HTML report of the PDF's signatures, type=3 the same report as a PDF.
     * 204: no signatures; 409: the password does not open the file; 415: not a PDF; 403: a free
     * user (or a device without a user) past FREE_VALIDATIONS. A document that the same user
     * or device validated before (such as a report downloaded after validating) does not count again.
     */
    private Reply validation(Request r) {
        String type = r.query("type");
        if (!"1".equals(type) && !"3".equals(type)) throw new Fail(400, "type must be 1 or 3");
        Part file = r.part("file");
        String device = r.field("deviceUUID");
        if (file == null || file.data().length == 0) throw new Fail(400, "file is required");
        if (device == null) throw new Fail(400, "deviceUUID is required");
        String password = r.field("filePassword") == null ? "" : r.field("filePassword");
        JsonObject user = tokenUser(r);
        String validator = user == null ? "device:" + device : user.get("id").getAsString();
        boolean seen = validatedDocuments.getOrDefault(validator, Set.of()).contains(sha256(file.data()));
        if (!seen) {
            int done = user == null ? deviceValidations.getOrDefault(device, 0) : user.get("performedValidations").getAsInt();
            boolean free = user == null || "free".equals(user.get("plan").getAsString());
            if (free && done >= FREE_VALIDATIONS) throw new Fail(403, "reached the validations of the free plan");
        }
        if (!PdfFiles.isPdf(file.data())) throw new Fail(415, "not a PDF");
        PdfFiles.Report report = PdfFiles.validate(file.fileName(), file.data(), password);
        if (!report.opened()) throw new Fail(409, "the document needs its password");
        if (!seen) {
            validatedDocuments.computeIfAbsent(validator, k -> new HashSet<>()).add(sha256(file.data()));
            if (user == null) deviceValidations.merge(device, 1, Integer::sum);
            else user.addProperty("performedValidations", user.get("performedValidations").getAsInt() + 1);
        }
        if (report.signatures().isEmpty()) return Reply.status(204);
        return "1".equals(type)
                ? Reply.bytes("text/html; charset=utf-8", report.html().getBytes(StandardCharsets.UTF_8))
                : Reply.bytes("application/pdf", PdfFiles.textPdf(report.lines()));
    }

    // Helpers

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(UTC);
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
