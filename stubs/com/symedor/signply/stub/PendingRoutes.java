/*
 * Stand-in for the servers that hand documents to a device, which can't be had: the pending
 * documents service of PendingDocumentApi (menos/device/new, menos/document/...) that a QR code
 * links the device to, and the external web of ExternalWebDocumentService (download a document,
 * upload it signed, report events). Served by BackendServer; documents are kept in memory.
 */
package com.symedor.signply.stub;

import com.google.gson.JsonObject;
import com.symedor.signply.stub.BackendServer.Fail;
import com.symedor.signply.stub.BackendServer.Part;
import com.symedor.signply.stub.BackendServer.Reply;
import com.symedor.signply.stub.BackendServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.symedor.signply.stub.SignplyRoutes.string;

public final class PendingRoutes {

    /** Codes of the pending documents service's {code, error} answers. */
    static final int OK = 0, UNKNOWN_SESSION = 1, UNKNOWN_DEVICE = 2, UNKNOWN_DOCUMENT = 3, NOT_PENDING = 4, NOT_A_PDF = 5;

    /**
     * A document sent to a device: its state moves from pending to signed, rejected, deleted or error.
     * Its id has no '-': the old app names its file "id-timestamp" and splits at the first '-'.
     */
    public static final class PendingDocument {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String device;
        final String name;
        final byte[] pdf;
        final boolean autoOpen;
        final String created = SignplyRoutes.now();
        public String state = "pending";
        public String reason;
        public byte[] signed;
        /** Handed to the device already: each document is listed once. */
        public boolean delivered;

        PendingDocument(String device, String name, byte[] pdf, boolean autoOpen) {
            this.device = device;
            this.name = name;
            this.pdf = pdf;
            this.autoOpen = autoOpen;
        }
    }

    /** A document offered to the app by a web page's deep link. */
    public static final class WebDocument {
        final String authorization;
        final byte[] pdf;
        public byte[] signed;
        public final List<JsonObject> events = new ArrayList<>();

        WebDocument(String authorization, byte[] pdf) {
            this.authorization = authorization;
            this.pdf = pdf;
        }
    }

    /** QR sessions opened for linking a device: session id to the alias the sender chose. */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final Map<String, PendingDocument> documents = new LinkedHashMap<>();
    private final Map<String, WebDocument> webDocuments = new HashMap<>();

    PendingRoutes(BackendServer server) {
        server.route("POST", "menos/device/new", this::associate);
        server.route("GET", "menos/document/device/{idDevice}", this::list);
        server.route("DELETE", "menos/document/delete", r -> finish(r, "deleted", "reason"));
        server.route("PUT", "menos/document/reject", r -> finish(r, "rejected", "reason"));
        server.route("POST", "menos/document/error", r -> finish(r, "error", "error"));
        server.route("POST", "menos/document/signed", r -> finish(r, "signed", "document"));
        server.route("GET", "web/{id}/document", r -> Reply.bytes("application/pdf", webDocument(r).pdf));
        server.route("POST", "web/{id}/document", this::webUpload);
        server.route("POST", "web/{id}/event", this::webEvent);
    }

    /** Opens a session for the QR code that links a device; returns the session id. */
    public String openDeviceSession(String alias) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, alias);
        return session;
    }

    /** Sends a PDF to a linked device; returns the document id. */
    public String sendToDevice(String idDevice, String name, byte[] pdf, boolean autoOpen) {
        if (!devices.containsKey(idDevice)) throw new IllegalArgumentException("no device " + idDevice);
        PendingDocument d = new PendingDocument(idDevice, name, pdf, autoOpen);
        documents.put(d.id, d);
        return d.id;
    }

    public PendingDocument pendingDocument(String idDocument) {
        return documents.get(idDocument);
    }

    /** Offers a PDF to the app's external web flow; its URLs are web/{id}/document and web/{id}/event. */
    public String addWebDocument(String authorization, byte[] pdf) {
        String id = UUID.randomUUID().toString();
        webDocuments.put(id, new WebDocument(authorization, pdf));
        return id;
    }

    public WebDocument webDocument(String id) {
        return webDocuments.get(id);
    }

    private static Reply answer(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", error);
        return Reply.json(o);
    }

    /** Links the device that read a session's QR code; the session is used up. */
    private Reply associate(Request r) {
        JsonObject body = r.json().getAsJsonObject();
        JsonObject options = body.has("options") && body.get("options").isJsonObject() ? body.getAsJsonObject("options") : null;
        String session = string(options, "sessionId");
        String receiver = string(body, "idReceiver");
        if (receiver == null) throw new Fail(400, "idReceiver is required");
        JsonObject o = new JsonObject();
        if (session == null || sessions.remove(session) == null) {
            o.addProperty("idDevice", "");
            o.addProperty("code", UNKNOWN_SESSION);
            o.addProperty("error", "The QR code has expired or was already used");
            return Reply.json(o);
        }
        String idDevice = UUID.randomUUID().toString();
        devices.put(idDevice, string(body, "alias") == null ? receiver : string(body, "alias"));
        o.addProperty("idDevice", idDevice);
        o.addProperty("code", OK);
        o.addProperty("error", "");
        return Reply.json(o);
    }

    /**
     * The device's next pending document not handed to it yet (a page of at most one: the apps ask
     * again until the list is empty), its PDF and its configuration (an INI file) in Base64.
     */
    private Reply list(Request r) {
        String device = r.param("idDevice");
        JsonObject o = new JsonObject();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        o.add("documents", list);
        if (!devices.containsKey(device)) {
            o.addProperty("code", UNKNOWN_DEVICE);
            o.addProperty("error", "Unknown device");
            return Reply.json(o);
        }
        for (PendingDocument d : documents.values()) {
            if (!d.device.equals(device) || !d.state.equals("pending") || d.delivered) continue;
            d.delivered = true;
            String ini = "[Process]\ndocument-title=" + d.name + "\nwidget-type=fixed\nwidget-fixed-page=1\n"
                    + "widget-fixed-x=0\nwidget-fixed-y=0\nwidget-width=150\nwidget-height=75\n";
            JsonObject e = new JsonObject();
            e.addProperty("idDocument", d.id);
            e.addProperty("document", Base64.getEncoder().encodeToString(d.pdf));
            e.addProperty("configuration", Base64.getEncoder().encodeToString(ini.getBytes(StandardCharsets.UTF_8)));
            e.addProperty("timestamp_create", d.created);
            e.addProperty("autoOpen", d.autoOpen ? "1" : "0");
            list.add(e);
            break;
        }
        o.addProperty("code", OK);
        o.addProperty("error", "");
        return Reply.json(o);
    }

    /** Ends a pending document of the device: deleted, rejected, error (with a text) or signed (with the PDF). */
    private Reply finish(Request r, String state, String field) {
        JsonObject body = r.json().getAsJsonObject();
        String device = string(body, "idDevice");
        String value = string(body, field);
        if (device == null || string(body, "idDocument") == null || value == null || string(body, "timestamp_device") == null) {
            throw new Fail(400, "timestamp_device, idDevice, idDocument and " + field + " are required");
        }
        if (!devices.containsKey(device)) return answer(UNKNOWN_DEVICE, "Unknown device");
        PendingDocument d = documents.get(string(body, "idDocument"));
        if (d == null || !d.device.equals(device)) return answer(UNKNOWN_DOCUMENT, "Unknown document");
        if (!d.state.equals("pending")) return answer(NOT_PENDING, "The document is already " + d.state);
        if (state.equals("signed")) {
            byte[] pdf;
            try {
                pdf = Base64.getMimeDecoder().decode(value);
            } catch (IllegalArgumentException e) {
                return answer(NOT_A_PDF, "The document is not Base64");
            }
            if (!PdfFiles.isPdf(pdf)) return answer(NOT_A_PDF, "The document is not a PDF");
            d.signed = pdf;
        } else {
            d.reason = value;
        }
        d.state = state;
        return answer(OK, "");
    }

    private WebDocument webDocument(Request r) {
        WebDocument d = webDocuments.get(r.param("id"));
        if (d == null) throw new Fail(404, "no document " + r.param("id"));
        if (!d.authorization.equals(r.header("Authorization"))) throw new Fail(401, "wrong Authorization");
        return d;
    }

    private Reply webUpload(Request r) {
        WebDocument d = webDocument(r);
        Part file = r.part("file");
        if (file == null || !PdfFiles.isPdf(file.data())) throw new Fail(415, "a PDF file part is required");
        d.signed = file.data();
        return Reply.status(200);
    }

    private Reply webEvent(Request r) {
        WebDocument d = webDocument(r);
        JsonObject event = r.json().getAsJsonObject();
        if (string(event, "event") == null) throw new Fail(400, "event is required");
        event.addProperty("receivedAtUTC", SignplyRoutes.now());
        d.events.add(event);
        return Reply.status(200);
    }
}
