/*
 * Stand-in for the account and file servers of the AppCompat screens, which can't be had:
 * UserService (webapi/profile, consumed credits, credit packages; the caller is the bearer of an
 * OpenID access token) and SIGNplyFilePrivateService (conversion to PDF, error reports, redeem
 * codes). Served by BackendServer. Credit packages and redeem codes exist only where a caller of
 * this class adds them: a new account has none.
 */
package com.symedor.signply.stub;

import com.google.gson.JsonObject;
import com.symedor.signply.stub.BackendServer.Fail;
import com.symedor.signply.stub.BackendServer.Part;
import com.symedor.signply.stub.BackendServer.Reply;
import com.symedor.signply.stub.BackendServer.Request;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.symedor.signply.stub.SignplyRoutes.string;

public final class AccountRoutes {

    private static final class CreditPackage {
        final int packageId;
        final String planCode;
        final String planName;
        final String created = SignplyRoutes.now();
        final String expires;
        final int credits;
        int used;

        CreditPackage(int packageId, String planCode, String planName, int credits, int days) {
            this.packageId = packageId;
            this.planCode = planCode;
            this.planName = planName;
            this.credits = credits;
            this.expires = LocalDateTime.now(ZoneOffset.UTC).plusDays(days).withNano(0).toString();
        }

        boolean usable() {
            return used < credits && expires.compareTo(SignplyRoutes.now()) > 0;
        }
    }

    private final Map<String, List<CreditPackage>> packages = new HashMap<>();
    private final Map<String, Integer> customerIds = new HashMap<>();
    /** Redeem codes: code to whether it has been activated. */
    private final Map<String, Boolean> redeemCodes = new HashMap<>();
    /** Files that the app reported as failing, with their detail text. */
    public final List<String> reportedFiles = new ArrayList<>();
    private int nextPackageId = 1;

    AccountRoutes(BackendServer server) {
        server.route("GET", "webapi/profile", this::profile);
        server.route("GET", "webapi/profile/consumedCredits", this::credits);
        server.route("GET", "webapi/packages", this::packages);
        server.route("POST", "SignplyConvert", this::convert);
        server.route("POST", "SignplyPostPDF", this::report);
        server.route("GET", "SignplyQueryActivate/{id}", r -> Reply.status(
                Boolean.TRUE.equals(redeemCodes.get(r.param("id"))) ? 200 : 404));
        server.route("POST", "SignplyActivate", this::activate);
    }

    /** The caller of the OpenID-protected paths: the token's e-mail or subject claim, else the token. */
    static String account(Request r) {
        String token = r.bearer();
        if (token == null) throw new Fail(401, "Bearer token required");
        JsonObject claims = SignplyRoutes.claims(token);
        String email = string(claims, "email");
        return email != null ? email : string(claims, "sub") != null ? string(claims, "sub") : token;
    }

    /** Gives an account a credit package that lasts the given days; returns its id. */
    public int addCreditPackage(String account, String planCode, String planName, int credits, int days) {
        CreditPackage p = new CreditPackage(nextPackageId++, planCode, planName, credits, days);
        packages.computeIfAbsent(account, k -> new ArrayList<>()).add(p);
        return p.packageId;
    }

    /** Uses one credit of the account's oldest usable package; false when none is left. */
    boolean useCredit(String account) {
        for (CreditPackage p : packages.getOrDefault(account, List.of())) {
            if (p.usable()) {
                p.used++;
                return true;
            }
        }
        return false;
    }

    /** Adds a redeem code that the app may activate once. */
    public void addRedeemCode(String code) {
        redeemCodes.putIfAbsent(code, false);
    }

    private Reply profile(Request r) {
        String account = account(r);
        JsonObject claims = SignplyRoutes.claims(r.bearer());
        JsonObject o = new JsonObject();
        o.addProperty("firstName", string(claims, "given_name") == null ? "" : string(claims, "given_name"));
        o.addProperty("lastName", string(claims, "family_name") == null ? "" : string(claims, "family_name"));
        o.addProperty("email", account.contains("@") ? account : string(claims, "email"));
        return Reply.json(o);
    }

    private Reply credits(Request r) {
        int total = 0, consumed = 0;
        for (CreditPackage p : packages.getOrDefault(account(r), List.of())) {
            total += p.credits;
            consumed += p.used;
        }
        JsonObject o = new JsonObject();
        o.addProperty("consumedCredits", consumed);
        o.addProperty("totalCredits", total);
        return Reply.json(o);
    }

    /** The account's packages; spent ones only with includeConsumed=true. */
    private Reply packages(Request r) {
        String account = account(r);
        boolean includeConsumed = "true".equals(r.query("includeConsumed"));
        int customerId = customerIds.computeIfAbsent(account, k -> customerIds.size() + 1);
        List<JsonObject> list = new ArrayList<>();
        for (CreditPackage p : packages.getOrDefault(account, List.of())) {
            boolean spent = !p.usable();
            if (spent && !includeConsumed) continue;
            JsonObject o = new JsonObject();
            o.addProperty("customerId", customerId);
            o.addProperty("packageId", p.packageId);
            o.addProperty("membershipPlanCode", p.planCode);
            o.addProperty("membershipPlanName", p.planName);
            o.addProperty("creationDate", p.created);
            o.addProperty("expirationDate", p.expires);
            o.addProperty("creditAmount", p.credits);
            o.addProperty("spent", spent);
            o.addProperty("availableCredits", p.expires.compareTo(SignplyRoutes.now()) > 0 ? p.credits - p.used : 0);
            list.add(o);
        }
        return Reply.json(list);
    }

    private Reply convert(Request r) {
        Part file = r.part("file");
        if (file == null || file.data().length == 0) throw new Fail(400, "file is required");
        if (r.field("ID") == null) throw new Fail(400, "ID is required");
        String name = file.fileName() == null ? "document" : file.fileName();
        return Reply.bytes("application/pdf", PdfFiles.isPdf(file.data()) ? file.data()
                : PdfFiles.convert(name, file.contentType(), file.data()));
    }

    private Reply report(Request r) {
        Part file = r.part("file");
        Part detail = r.part("detail");
        if (file == null || detail == null) throw new Fail(400, "file and detail are required");
        reportedFiles.add(file.fileName() + " (" + file.data().length + " bytes): " + detail.text().trim());
        return Reply.status(200);
    }

    /** Activates a known redeem code once; anything else is refused. */
    private Reply activate(Request r) {
        String code = string(r.json().getAsJsonObject(), "GUID");
        if (code == null || !redeemCodes.containsKey(code)) throw new Fail(404, "unknown code");
        if (redeemCodes.get(code)) throw new Fail(409, "code already activated");
        redeemCodes.put(code, true);
        return Reply.status(200);
    }
}
