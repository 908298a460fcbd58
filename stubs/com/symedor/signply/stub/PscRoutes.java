/*
 * Stand-in for the remote signing-request server, which can't be had: the PSCService paths
 * (History, DocumentSet, its Resend, Cancel, AuditTrail, Evidences, Error and Document), served
 * by BackendServer. Document sets are kept in memory per OpenID account; creating one uses a
 * credit of the account's packages (AccountRoutes). Recipients sign elsewhere, so their answers
 * come in through recipientSigned / recipientRejected / failed.
 */
package com.symedor.signply.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symedor.signply.stub.BackendServer.Fail;
import com.symedor.signply.stub.BackendServer.Reply;
import com.symedor.signply.stub.BackendServer.Request;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.symedor.signply.stub.SignplyRoutes.string;

public final class PscRoutes {

    /** Statuses as PSCHistoricItemResponse names them. */
    public static final int CREATED = 100, IN_PROCESS = 200, COMPLETED = 300, CANCELLED = 400, REJECTED = 500,
            EXPIRED = 700, ERRONEOUS = 800;
    /** Audit trail event types. */
    static final int EVENT_CREATED = 1, EVENT_SENT = 2, EVENT_RESENT = 3, EVENT_CANCELLED = 4, EVENT_SIGNED = 5,
            EVENT_REJECTED = 6, EVENT_ERROR = 7;
    /** Recipient action statuses, as the participant list reads them (1 created to 8 cancelled). */
    static final int ACTION_PENDING = 2, ACTION_DONE = 7, ACTION_REJECTED = 5;

    private static final class DocumentSet {
        final String id = UUID.randomUUID().toString();
        final String owner;
        final JsonObject request;
        final LocalDateTime created = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
        final Map<String, byte[]> documents = new LinkedHashMap<>();
        final Map<String, Integer> actions = new LinkedHashMap<>();
        final List<JsonObject> trail = new ArrayList<>();
        int status = IN_PROCESS;
        String statusTime = now();
        String errorInfo;

        DocumentSet(String owner, JsonObject request) {
            this.owner = owner;
            this.request = request;
        }

        LocalDateTime expires() {
            return created.plusDays(request.get("expirationDaysTimeout").getAsInt());
        }

        void event(int type, String recipientId, String documentId, String detail) {
            JsonObject e = new JsonObject();
            e.addProperty("eventDateTime", now());
            e.addProperty("eventType", type);
            e.addProperty("recipientId", recipientId);
            e.addProperty("documentId", documentId);
            JsonObject data = new JsonObject();
            if (detail != null) data.addProperty("detail", detail);
            e.add("data", data);
            trail.add(e);
        }

        void status(int status) {
            this.status = status;
            statusTime = now();
        }
    }

    /** Times as the app's remote-request screens read them: UTC with microseconds. */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");

    static String time(LocalDateTime t) {
        return t.format(TIME);
    }

    static String now() {
        return time(LocalDateTime.now(ZoneOffset.UTC).withNano(0));
    }

    private final AccountRoutes accounts;
    private final Map<String, DocumentSet> sets = new LinkedHashMap<>();

    PscRoutes(BackendServer server, AccountRoutes accounts) {
        this.accounts = accounts;
        String base = "PSC/v40/";
        server.route("GET", base + "History", this::history);
        server.route("POST", base + "DocumentSet", this::create);
        server.route("PUT", base + "DocumentSet/Resend/{id}", r -> resendOrCancel(r, false));
        server.route("PUT", base + "DocumentSet/Cancel/{id}", r -> resendOrCancel(r, true));
        server.route("GET", base + "DocumentSet/{id}", r -> Reply.json(detail(set(r))));
        server.route("GET", base + "DocumentSet/AuditTrail/{id}", r -> Reply.json(set(r).trail));
        server.route("GET", base + "DocumentSet/Evidences/{id}", this::evidences);
        server.route("GET", base + "DocumentSet/Error/{id}", this::error);
        server.route("GET", base + "DocumentSet/Document/{id}/{documentId}", this::document);
    }

    /** A recipient signed the set's documents; the set completes when every recipient has. */
    public void recipientSigned(String setId, String recipientId) {
        answer(setId, recipientId, ACTION_DONE);
    }

    /** A recipient refused to sign; the set is rejected. */
    public void recipientRejected(String setId, String recipientId) {
        answer(setId, recipientId, ACTION_REJECTED);
    }

    /** The signing of the set failed with this information. */
    public void failed(String setId, String errorInfo) {
        DocumentSet s = sets.get(setId);
        s.errorInfo = errorInfo;
        s.status(ERRONEOUS);
        s.event(EVENT_ERROR, null, null, errorInfo);
    }

    /** The ids of an account's document sets, oldest first. */
    public List<String> setIds(String account) {
        return sets.values().stream().filter(s -> s.owner.equals(account)).map(s -> s.id).toList();
    }

    private void answer(String setId, String recipientId, int action) {
        DocumentSet s = sets.get(setId);
        if (s == null || !s.actions.containsKey(recipientId)) throw new IllegalArgumentException("no such set or recipient");
        if (!open(s)) throw new IllegalStateException("the set is no longer in process");
        s.actions.put(recipientId, action);
        s.event(action == ACTION_DONE ? EVENT_SIGNED : EVENT_REJECTED, recipientId, null, null);
        if (action == ACTION_REJECTED) s.status(REJECTED);
        else if (!s.actions.containsValue(ACTION_PENDING)) s.status(COMPLETED);
    }

    /** Whether the set still waits for recipients; a set past its expiry date turns expired. */
    private static boolean open(DocumentSet s) {
        if ((s.status == CREATED || s.status == IN_PROCESS) && LocalDateTime.now(ZoneOffset.UTC).isAfter(s.expires())) {
            s.status(EXPIRED);
        }
        return s.status == CREATED || s.status == IN_PROCESS;
    }

    private DocumentSet set(Request r) {
        DocumentSet s = sets.get(r.param("id"));
        if (s == null || !s.owner.equals(AccountRoutes.account(r))) throw new Fail(404, "no document set " + r.param("id"));
        open(s);
        return s;
    }

    /** The account's sets, newest first, filtered by the repeated status values, then paged. */
    private Reply history(Request r) {
        String account = AccountRoutes.account(r);
        int limit = r.query("limit") == null ? 20 : Integer.parseInt(r.query("limit"));
        int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
        List<String> statuses = r.query.getOrDefault("status", List.of()).stream().filter(v -> !v.isBlank()).toList();
        List<DocumentSet> mine = new ArrayList<>();
        for (DocumentSet s : sets.values()) {
            open(s);
            if (s.owner.equals(account) && (statuses.isEmpty() || statuses.contains(String.valueOf(s.status)))) mine.add(s);
        }
        mine.sort(Comparator.comparing((DocumentSet s) -> s.created).reversed());
        List<JsonObject> page = new ArrayList<>();
        for (DocumentSet s : mine.subList(Math.min(offset, mine.size()), Math.min(offset + limit, mine.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.add("documentSetName", s.request.get("documentSetName"));
            o.addProperty("itemDateTime", time(s.created));
            o.addProperty("status", s.status);
            page.add(o);
        }
        return Reply.json(page);
    }

    /** Checks the request (a name, recipients with e-mail, PDF documents), uses a credit, answers 201. */
    private Reply create(Request r) {
        String account = AccountRoutes.account(r);
        JsonObject body = r.json().getAsJsonObject();
        JsonArray recipients = body.getAsJsonArray("recipients");
        JsonArray documents = body.getAsJsonArray("documents");
        if (string(body, "documentSetName") == null || string(body, "senderMail") == null) {
            throw new Fail(400, "documentSetName and senderMail are required");
        }
        if (recipients == null || recipients.isEmpty() || documents == null || documents.isEmpty()) {
            throw new Fail(400, "at least one recipient and one document are required");
        }
        for (String key : Set.of("sendMethod", "expirationDaysTimeout", "reminderDays")) {
            if (!body.has(key)) throw new Fail(400, key + " is required");
        }
        DocumentSet s = new DocumentSet(account, body);
        for (JsonElement d : documents) {
            JsonObject doc = d.getAsJsonObject();
            byte[] pdf = Base64.getMimeDecoder().decode(string(doc, "b64PDFContent") == null ? "" : string(doc, "b64PDFContent"));
            if (!PdfFiles.isPdf(pdf)) throw new Fail(415, "document " + string(doc, "name") + " is not a PDF");
            s.documents.put(string(doc, "id"), pdf);
        }
        for (JsonElement e : recipients) {
            JsonObject recipient = e.getAsJsonObject();
            if (string(recipient, "id") == null || string(recipient, "email") == null || !string(recipient, "email").contains("@")) {
                throw new Fail(400, "each recipient needs an id and an e-mail address");
            }
            s.actions.put(string(recipient, "id"), ACTION_PENDING);
        }
        if (!accounts.useCredit(account)) throw new Fail(402, "no credits left");
        s.event(EVENT_CREATED, null, null, null);
        for (String recipient : s.actions.keySet()) s.event(EVENT_SENT, recipient, null, null);
        sets.put(s.id, s);
        return Reply.status(201);
    }

    /** Resends to the recipients who have not answered, or cancels; only while in process (204). */
    private Reply resendOrCancel(Request r, boolean cancel) {
        DocumentSet s = set(r);
        if (!open(s)) throw new Fail(409, "the document set is no longer in process");
        if (cancel) {
            s.status(CANCELLED);
            s.event(EVENT_CANCELLED, null, null, null);
        } else {
            s.actions.forEach((recipient, action) -> {
                if (action == ACTION_PENDING) s.event(EVENT_RESENT, recipient, null, null);
            });
        }
        return Reply.status(204);
    }

    private JsonObject detail(DocumentSet s) {
        JsonObject o = new JsonObject();
        o.add("senderName", s.request.get("senderName"));
        o.add("senderMail", s.request.get("senderMail"));
        o.add("documentSetName", s.request.get("documentSetName"));
        o.addProperty("documentSetId", s.id);
        o.addProperty("creationDate", time(s.created));
        o.addProperty("expirationDate", time(s.expires()));
        o.add("purgationDate", null);
        o.addProperty("estimatedPurgationDate", time(s.expires().plusDays(30)));
        o.addProperty("purgated", false);
        o.add("sendMethod", s.request.get("sendMethod"));
        int reminderDays = s.request.get("reminderDays").getAsInt();
        o.addProperty("reminderDays", reminderDays);
        o.add("expireDays", s.request.get("expirationDaysTimeout"));
        JsonArray reminders = new JsonArray();
        for (LocalDateTime d = s.created.plusDays(Math.max(1, reminderDays)); reminderDays > 0 && d.isBefore(s.expires());
             d = d.plusDays(reminderDays)) {
            reminders.add(time(d));
        }
        o.add("listDatesReminderDays", reminders);
        o.addProperty("status", s.status);
        o.addProperty("statusTime", s.statusTime);
        JsonArray documents = new JsonArray();
        for (JsonElement d : s.request.getAsJsonArray("documents")) {
            JsonObject doc = new JsonObject();
            doc.add("id", d.getAsJsonObject().get("id"));
            doc.add("name", d.getAsJsonObject().get("name"));
            documents.add(doc);
        }
        o.add("documents", documents);
        JsonArray recipients = new JsonArray();
        for (JsonElement e : s.request.getAsJsonArray("recipients")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject rec = new JsonObject();
            rec.add("recipientid", in.get("id"));
            rec.add("name", in.get("name"));
            rec.add("email", in.get("email"));
            rec.add("cardId", in.get("cardId"));
            rec.add("phoneNumber", in.get("phoneNumber"));
            JsonObject action = new JsonObject();
            action.add("actionType", in.get("actionType"));
            action.add("id", in.get("id"));
            action.addProperty("actionStatus", s.actions.get(string(in, "id")));
            JsonArray actions = new JsonArray();
            actions.add(action);
            rec.add("recipientActions", actions);
            recipients.add(rec);
        }
        o.add("recipients", recipients);
        return o;
    }

    /** The evidence report (the set and its audit trail as a PDF), once the set is completed or rejected. */
    private Reply evidences(Request r) {
        DocumentSet s = set(r);
        if (s.status != COMPLETED && s.status != REJECTED) throw new Fail(409, "evidences exist for completed or rejected sets");
        List<String> lines = new ArrayList<>(List.of("Evidences of " + string(s.request, "documentSetName"),
                "Document set " + s.id + ", sent by " + string(s.request, "senderName") + " <" + string(s.request, "senderMail") + ">",
                "Created " + s.created + ", status " + s.status + " since " + s.statusTime, ""));
        for (JsonObject e : s.trail) {
            lines.add(e.get("eventDateTime").getAsString() + "  event " + e.get("eventType").getAsInt()
                    + (e.get("recipientId").isJsonNull() ? "" : "  recipient " + e.get("recipientId").getAsString()));
        }
        for (Map.Entry<String, byte[]> d : s.documents.entrySet()) {
            lines.add("Document " + d.getKey() + ": SHA-256 " + SignplyRoutes.sha256(d.getValue()));
        }
        return Reply.bytes("application/pdf", PdfFiles.textPdf(lines));
    }

    private Reply error(Request r) {
        DocumentSet s = set(r);
        if (s.status != ERRONEOUS) throw new Fail(404, "the document set has no error");
        JsonObject o = new JsonObject();
        o.addProperty("errorType", 1);
        o.addProperty("documentSetId", s.id);
        o.addProperty("eventDateTime", s.statusTime);
        o.addProperty("errorInfo", s.errorInfo);
        o.add("data", new JsonObject());
        return Reply.json(o);
    }

    private Reply document(Request r) {
        DocumentSet s = set(r);
        byte[] pdf = s.documents.get(r.param("documentId"));
        if (pdf == null) throw new Fail(404, "no document " + r.param("documentId"));
        if (s.status != COMPLETED) throw new Fail(409, "documents can be downloaded once the set is completed");
        return Reply.bytes("application/pdf", pdf);
    }
}
