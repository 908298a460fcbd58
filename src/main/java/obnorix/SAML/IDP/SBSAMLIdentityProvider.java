/*
 * Static helpers for the SAML identity provider package: two single-byte option flags, message
 * texts, HTML page templates, and conversions between the session stage enum and its text name.
 * The stage conversions work in opposite directions, one switching on the enum ordinal and the
 * other comparing text without regard to case. The URL helper reduces an endpoint value to its
 * path, passing the string to SBStrUtils.parseURL only when the string is not already an absolute
 * path. No state is shared; every member is a static constant or a stateless static method.
 */
package obnorix.SAML.IDP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public final class SBSAMLIdentityProvider {
    /**
     * The two flags are distinct single-bit byte values, 0x1 and 0x2.
     */
    public final static byte idcoMicrosoft = ((byte)(0x1));
    public final static byte idcoGoogleNoLogout = ((byte)(0x2));

    /**
     * Package-private message texts with no other logic.
     */
    final static String SNoSessionManager = ((String)("SessionManager property is not assigned"));
    final static String SNoArtifactStorage = ((String)("ArtifactStorage property is not assigned"));
    final static String SNoAuthSource = ((String)("AuthSource property is not assigned"));
    final static String SNoEndpointToSendResponse = ((String)("Can't find endpoint to send response to"));
    final static String SInternalError = ((String)("Internal error"));
    final static String SWrongBinding = ((String)("Wrong binding type"));
    final static String SSPNotFound = ((String)("Failed to find SP in known list"));
    final static String SAuthnContextClassRefIsNotPassive = ((String)("This AuthnContextClassRef value is not for passive authentication"));





    final static String SServerName = ((String)("ObnoRix SAML IDP"));
    /**
     * The form posts to the %URL% placeholder with two fields, login and password; the template
     * itself fills nothing in.
     */
    final static String SAuthFormTemplate = ((String)("<html><head><title>ObnoRix SAML Login</title></head><body><center><h1>Enter login credentials</h1><form action=\"%URL%\" method=\"post\">Login:<br/><input type=\"text\" name=\"login\"/><br/>Password:<br/><input type=\"password\" name=\"password\"/><br/><input type=\"submit\" value=\"Login\"/></form></center></body></html>"));
    final static String SIDPSSOPageContent = ((String)("<html><head><title>ObnoRix SAML IdP</title></head><body>IDP SSO stub page</body></html>"));
    final static String SIdentTypeNotSupported = ((String)("Identifier type if not supported by the storage"));

    /**
     * Maps ordinals 0 to 13 to fixed names, for example ordinal 3 gives ChallengePrepared; any
     * other ordinal skips every case and returns the empty string. A null val throws
     * NullPointerException at the ordinal call.
     */
    public static final String idPSessionStageEnumToStr(final TSBSAMLIDPStage val)
    {
        String result = "";
        switch (val.fpcOrdinal())
        {
            case 0:
                result = "Start";
                break;
            case 1:
                result = "IdPSSOReceived";
                break;
            case 2:
                result = "AuthnRequestReceived";
                break;
            case 3:
                result = "ChallengePrepared";
                break;
            case 4:
                result = "CredentialsReceived";
                break;
            case 5:
                result = "ResponsePrepared";
                break;
            case 6:
                result = "LoggedIn";
                break;
            case 7:
                result = "LogoutRequestReceived";
                break;
            case 8:
                result = "LogoutResponsePrepared";
                break;
            case 9:
                result = "ArtifactResolveReceived";
                break;
            case 10:
                result = "ArtifactResponsePrepared";
                break;
            case 11:
                result = "AttributeQueryReceived";
                break;
            case 12:
                result = "AttributeResponsePrepared";
                break;
            case 13:
                result = "Finish";
                break;
        }
        return result;
    }

    /**
     * Matching ignores case, so startup and START both give idpsStart. Each of the five Prepared
     * stages also accepts a Sent spelling, for example ResponseSent gives idpsResponsePrepared.
     * Finish has no branch of its own: it and any unmatched text reach the final else and give
     * idpsFinish, so the idpsStart default is never the value returned.
     */
    public static final TSBSAMLIDPStage idPSessionStageStrToEnum(final String val)
    {
        TSBSAMLIDPStage result = TSBSAMLIDPStage.idpsStart;
        if (SBStrUtils.stringEqualsIgnoreCase(val, "Start")) {
            result = TSBSAMLIDPStage.idpsStart;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "IdPSSOReceived")) {
            result = TSBSAMLIDPStage.idpsIdPSSORecv;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "AuthnRequestReceived")) {
            result = TSBSAMLIDPStage.idpsAuthnRequestRecv;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "ChallengePrepared") || SBStrUtils.stringEqualsIgnoreCase(val, "ChallengeSent")) {
            result = TSBSAMLIDPStage.idpsChallengePrepared;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "CredentialsReceived")) {
            result = TSBSAMLIDPStage.idpsCredentialsRecv;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "ResponsePrepared") || SBStrUtils.stringEqualsIgnoreCase(val, "ResponseSent")) {
            result = TSBSAMLIDPStage.idpsResponsePrepared;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "LoggedIn")) {
            result = TSBSAMLIDPStage.idpsLoggedIn;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "LogoutRequestReceived")) {
            result = TSBSAMLIDPStage.idpsLogoutRequestRecv;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "LogoutResponsePrepared") || SBStrUtils.stringEqualsIgnoreCase(val, "LogoutResponseSent")) {
            result = TSBSAMLIDPStage.idpsLogoutResponsePrepared;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "ArtifactResolveReceived")) {
            result = TSBSAMLIDPStage.idpsArtifactResolveRecv;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "ArtifactResponsePrepared") || SBStrUtils.stringEqualsIgnoreCase(val, "ArtifactResponseSent")) {
            result = TSBSAMLIDPStage.idpsArtifactResponsePrepared;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "AttributeQueryReceived")) {
            result = TSBSAMLIDPStage.idpsAttributeQueryRecv;
        } else if (SBStrUtils.stringEqualsIgnoreCase(val, "AttributeResponsePrepared") || SBStrUtils.stringEqualsIgnoreCase(val, "AttributeResponseSent")) {
            result = TSBSAMLIDPStage.idpsAttributeResponsePrepared;
        } else {
            result = TSBSAMLIDPStage.idpsFinish;
        }
        return result;
    }

    /**
     * A value beginning with a slash, such as /sso/login, comes back unchanged. Null, empty or any
     * other value goes to SBStrUtils.parseURL, and only the path component it reports is returned;
     * scheme, user, password, host, port, query and fragment are read but not used.
     */
    public static final String urlExtractPath(final String url) {
        String result = url;
        // a value that is not already an absolute path is parsed as a full URL
        if ((url == null) || (url.length() <= 0) || (url.charAt(0) != '/'))
        {
            String scheme = "";
            String user = "";
            String pass = "";
            String host = "";
            short port = 0;
            String path = "";
            String query = "";
            String hash = "";
            // Each one-element array serves as an out parameter for parseURL; the locals are
            // copied in before the call and read back after it.
            final String[] scheme_ref = new String[1];
            final String[] user_ref = new String[1];
            final String[] pass_ref = new String[1];
            final String[] host_ref = new String[1];
            final short[] port_ref = new short[1];
            final String[] path_ref = new String[1];
            final String[] query_ref = new String[1];
            final String[] hash_ref = new String[1];
            scheme_ref[0] = scheme;
            user_ref[0] = user;
            pass_ref[0] = pass;
            host_ref[0] = host;
            port_ref[0] = port;
            path_ref[0] = path;
            query_ref[0] = query;
            hash_ref[0] = hash;
            SBStrUtils.parseURL(url, true, /*out */scheme_ref, /*out */user_ref, /*out */pass_ref, /*out */host_ref, /*out */port_ref, /*out */path_ref, /*out */query_ref, /*out */hash_ref);
            scheme = scheme_ref[0];
            user = user_ref[0];
            pass = pass_ref[0];
            host = host_ref[0];
            port = port_ref[0];
            path = path_ref[0];
            query = query_ref[0];
            hash = hash_ref[0];
            // The path is taken from path_ref before the release calls below, so the result does
            // not depend on what happens to the arrays afterwards.
            result = path;
            // Every String array is passed to releaseString; port_ref holds a short and is not
            // passed.
            SBUtils.releaseString(scheme_ref);
            SBUtils.releaseString(user_ref);
            SBUtils.releaseString(pass_ref);
            SBUtils.releaseString(host_ref);
            SBUtils.releaseString(path_ref);
            SBUtils.releaseString(query_ref);
            SBUtils.releaseString(hash_ref);
        }
        return result;
    }
}
