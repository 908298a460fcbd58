/*
 * A plain stand-in for the Microsoft identity platform's login host (a sign-in service), served by
 * BackendServer so that the app's login host setting points at this machine: the authorize page
 * hands out a one-time code for the address it is given (login_hint), and the token endpoint
 * exchanges that code for an unsigned OpenID id_token naming the address. Nothing is verified.
 */
package com.symedor.signply.stub;

import com.symedor.signply.stub.BackendServer.Fail;
import com.symedor.signply.stub.BackendServer.Reply;
import com.symedor.signply.stub.BackendServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MicrosoftLoginRoutes {

    private final Map<String, String> codes = new HashMap<>();

    MicrosoftLoginRoutes(BackendServer server) {
        server.route("GET", "organizations/oauth2/v2.0/authorize", this::authorize);
        server.route("POST", "organizations/oauth2/v2.0/token", this::token);
    }

    /** A one-time authorization code for this address, as the authorize page hands it out. */
    public synchronized String issueCode(String email) {
        String code = UUID.randomUUID().toString();
        codes.put(code, email);
        return code;
    }

    /** With login_hint: redirects to redirect_uri with a code; without it: a form that asks for the address. */
    private Reply authorize(Request r) {
        String redirect = r.query("redirect_uri");
        if (redirect == null || !"code".equals(r.query("response_type"))) throw new Fail(400, "response_type=code and redirect_uri are required");
        String email = r.query("login_hint");
        if (email == null || !email.contains("@")) {
            StringBuilder form = new StringBuilder("<form method=\"get\"><input name=\"login_hint\" type=\"email\">");
            r.query.forEach((k, v) -> form.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(v.get(0)).append("\">"));
            return Reply.bytes("text/html; charset=utf-8", form.append("<button>Sign in</button></form>").toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(302, null, new byte[0]).header("Location", redirect + "?code=" + issueCode(email));
    }

    private synchronized Reply token(Request r) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), BackendServer.decode(pair.substring(eq + 1)));
        }
        if (!"authorization_code".equals(form.get("grant_type"))) throw new Fail(400, "unsupported_grant_type");
        String email = codes.remove(String.valueOf(form.get("code")));
        if (email == null) throw new Fail(400, "invalid_grant");
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"iss\":\"local\",\"preferred_username\":\"" + email + "\",\"name\":\"" + email.substring(0, email.indexOf('@')) + "\"}";
        String idToken = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
        return Reply.json(Map.of("token_type", "Bearer", "id_token", idToken));
    }
}
