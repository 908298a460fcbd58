/*
 * Stand-in for Google Drive's REST server, which can't be had: the files paths that the app's
 * GoogleDriveApi (Retrofit) and its Drive v3 client call, served by BackendServer under the same
 * paths (drive/v3/..., upload/drive/v3/...). Files are kept in memory per access token; the
 * listing understands the parts of the query language the app sends (parents, trashed, mimeType,
 * name).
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DriveRoutes {

    static final String FOLDER = "application/vnd.google-apps.folder";
    static final String GOOGLE_DOC = "application/vnd.google-apps.document";

    private static final class DriveFile {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String owner;
        String name;
        String mimeType;
        List<String> parents = new ArrayList<>(List.of("root"));
        boolean trashed;
        byte[] data = new byte[0];

        DriveFile(String owner) {
            this.owner = owner;
        }

        /**
         * Returns these five fields whatever the fields parameter asks for, unlike Drive, which
         * returns only the requested fields.
         */
        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("kind", "drive#file");
            o.addProperty("id", id);
            o.addProperty("name", name);
            o.addProperty("mimeType", mimeType);
            JsonArray p = new JsonArray();
            parents.forEach(p::add);
            o.add("parents", p);
            return o;
        }
    }

    private final Map<String, DriveFile> files = new LinkedHashMap<>();
    /** Resumable uploads begun and not yet sent: upload id to the file they fill. */
    private final Map<String, DriveFile> sessions = new HashMap<>();

    DriveRoutes(BackendServer server) {
        server.route("GET", "drive/v3/files", this::list);
        server.route("POST", "drive/v3/files", r -> Reply.json(store(apply(new DriveFile(owner(r)), metadata(r.body))).json()));
        server.route("GET", "drive/v3/files/{id}", this::get);
        server.route("PATCH", "drive/v3/files/{id}", r -> Reply.json(store(apply(file(r), metadata(r.body))).json()));
        server.route("GET", "drive/v3/files/{id}/export", this::export);
        server.route("POST", "upload/drive/v3/files", r -> upload(r, new DriveFile(owner(r))));
        server.route("PATCH", "upload/drive/v3/files/{id}", r -> upload(r, file(r)));
        server.route("PUT", "upload/drive/v3/files", r -> finishSession(r));
        server.route("PUT", "upload/drive/v3/files/{id}", r -> finishSession(r));
    }

    /** Puts a file in an account's Drive (the account is its access token) and returns its id. */
    public String addFile(String accessToken, String name, String mimeType, String parent, byte[] data) {
        DriveFile f = new DriveFile(accessToken);
        f.name = name;
        f.mimeType = mimeType;
        f.parents = new ArrayList<>(List.of(parent == null ? "root" : parent));
        f.data = data;
        files.put(f.id, f);
        return f.id;
    }

    private static String owner(Request r) {
        String token = r.bearer();
        if (token == null) throw new Fail(401, "Authorization is required");
        return token;
    }

    private DriveFile file(Request r) {
        DriveFile f = files.get(r.param("id"));
        if (f == null || !f.owner.equals(owner(r))) throw new Fail(404, "File not found: " + r.param("id"));
        return f;
    }

    /**
     * Only the first parents, trashed and name clause is read, each mimeType equality counts as an
     * alternative, and negations, other clauses, paging and ordering are ignored, unlike Drive,
     * which applies the whole query.
     */
    private Reply list(Request r) {
        String owner = owner(r);
        String q = r.query("q") == null ? "" : r.query("q");
        Matcher parent = Pattern.compile("'([^']*)'\\s+in\\s+parents").matcher(q);
        Matcher trashed = Pattern.compile("trashed\\s*=\\s*(true|false)").matcher(q);
        Matcher name = Pattern.compile("name\\s*=\\s*'([^']*)'").matcher(q);
        List<String> mimeTypes = new ArrayList<>();
        Matcher mime = Pattern.compile("mimeType\\s*=\\s*'([^']*)'").matcher(q);
        while (mime.find()) mimeTypes.add(mime.group(1));
        String wantedParent = parent.find() ? parent.group(1) : null;
        Boolean wantedTrashed = trashed.find() ? Boolean.valueOf(trashed.group(1)) : null;
        String wantedName = name.find() ? name.group(1) : null;
        JsonArray list = new JsonArray();
        for (DriveFile f : files.values()) {
            if (!f.owner.equals(owner)) continue;
            if (wantedParent != null && !f.parents.contains(wantedParent)) continue;
            if (wantedTrashed != null && f.trashed != wantedTrashed) continue;
            if (wantedName != null && !wantedName.equals(f.name)) continue;
            if (!mimeTypes.isEmpty() && !mimeTypes.contains(f.mimeType)) continue;
            list.add(f.json());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "drive#fileList");
        answer.addProperty("incompleteSearch", false);
        answer.add("files", list);
        return Reply.json(answer);
    }

    private Reply get(Request r) {
        DriveFile f = file(r);
        if (!"media".equals(r.query("alt"))) return Reply.json(f.json());
        if (f.mimeType.startsWith("application/vnd.google-apps.")) throw new Fail(403, "Only files with binary content can be downloaded. Use Export with Docs Editors files.");
        return Reply.bytes(f.mimeType, f.data);
    }

    /** Google Docs export as PDF; the document's text is laid out on pages. */
    private Reply export(Request r) {
        DriveFile f = file(r);
        // Only PDF is served, where Drive exports Docs files to several formats.
        if (!"application/pdf".equals(r.query("mimeType"))) throw new Fail(400, "only application/pdf exports are served");
        if (!f.mimeType.startsWith("application/vnd.google-apps.") || f.mimeType.equals(FOLDER)) {
            throw new Fail(403, "Export only supports Docs Editors files.");
        }
        // The PDF holds the file's name, a blank line and its stored bytes as text, not a
        // rendering of the document.
        List<String> lines = new ArrayList<>(List.of(f.name, ""));
        lines.addAll(List.of(new String(f.data, StandardCharsets.UTF_8).split("\r?\n", -1)));
        return Reply.bytes("application/pdf", PdfFiles.textPdf(lines));
    }

    /** Media uploads: multipart (metadata part, then content), media, or a resumable session. */
    private Reply upload(Request r, DriveFile f) {
        String type = r.query("uploadType");
        if ("multipart".equals(type)) {
            List<Part> parts = r.parts();
            if (parts.size() < 2) throw new Fail(400, "multipart upload needs a metadata part and a media part");
            apply(f, metadata(parts.get(0).data()));
            f.data = parts.get(1).data();
            if (f.mimeType == null) f.mimeType = parts.get(1).contentType();
        } else if ("media".equals(type)) {
            // The request's Content-Type is not kept, so the file ends up
            // application/octet-stream.
            f.data = r.body;
        } else if ("resumable".equals(type)) {
            apply(f, metadata(r.body));
            if (f.mimeType == null) f.mimeType = r.header("X-Upload-Content-Type");
            // The file is listed, empty, once the session starts; Drive creates it only when the
            // upload completes.
            store(f);
            String session = UUID.randomUUID().toString();
            sessions.put(session, f);
            String path = r.path + "?uploadType=resumable&upload_id=" + session;
            return Reply.status(200).header("Location", "http://" + r.header("Host") + "/" + path);
        } else {
            throw new Fail(400, "unknown uploadType " + type);
        }
        return Reply.json(store(f).json());
    }

    private Reply finishSession(Request r) {
        // The whole content must come in one PUT; Content-Range chunks are not handled.
        DriveFile f = sessions.remove(r.query("upload_id") == null ? "" : r.query("upload_id"));
        if (f == null) throw new Fail(404, "no upload session");
        f.data = r.body;
        return Reply.json(store(f).json());
    }

    private DriveFile store(DriveFile f) {
        if (f.name == null) f.name = "Untitled";
        if (f.mimeType == null) f.mimeType = "application/octet-stream";
        files.put(f.id, f);
        return f;
    }

    private static JsonObject metadata(byte[] body) {
        if (body.length == 0) return new JsonObject();
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private DriveFile apply(DriveFile f, JsonObject meta) {
        if (meta.has("name")) f.name = meta.get("name").getAsString();
        if (meta.has("mimeType")) f.mimeType = meta.get("mimeType").getAsString();
        if (meta.has("trashed")) f.trashed = meta.get("trashed").getAsBoolean();
        if (meta.has("parents")) {
            f.parents = new ArrayList<>();
            for (JsonElement p : meta.getAsJsonArray("parents")) f.parents.add(p.getAsString());
        }
        return f;
    }
}
