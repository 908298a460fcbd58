/*
 * Runs an OAuth 2 authorization through a configured TElHTTPSClient and keeps the resulting
 * access, ID and refresh tokens with their expiry. authorize picks a path from the grant type's
 * ordinal. Ordinals 0 and 1 go through startAuthorization, which first tries a stored refresh
 * token and otherwise returns a URL for the OnLaunchBrowser handler to open while a local redirect
 * receiver waits for the browser to come back. Ordinals 2 and 3 post a token request directly,
 * with no browser. Each path builds a TElOAuth2Client from the stored settings, posts the requests
 * it yields, feeds the response headers and body back into it, and treats any further request it
 * returns as failure. Responses are read from an output stream that checkHttpClient attaches, and
 * closeSession and setHttpClient detach it again.
 */
package obnorix.HTTPClient;

import java.util.Date;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.EElOAuth2Error;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2RedirectReceiver;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.Base.TSBOAuth2PKCEMode;

public class TElSimpleOAuth2Client extends TSBBaseObject {

    /**
     * Extra parameters applied to every TElOAuth2Client built by createOAuthClient. The field
     * stays null while no parameter is set, and setCustomParam frees the list again once it
     * becomes empty.
     */
    protected TElStringList FCustomParams;
    /**
     * Memory stream that checkHttpClient creates and this object owns. A stream the caller
     * attached to the HTTP client is only detached by closeSession, never freed here.
     */
    protected TElStream FHttpOutput;
    protected TSBSimpleOAuth2LaunchBrowserEvent FOnLaunchBrowser = new TSBSimpleOAuth2LaunchBrowserEvent();
    protected TSBSimpleOAuth2WaitEvent FOnWait = new TSBSimpleOAuth2WaitEvent();
    protected String FAccessToken = SBStrUtils.EmptyString;
    protected String FAuthURL = SBStrUtils.EmptyString;
    protected boolean FAutoRefresh = false;
    protected String FCacheControl = SBStrUtils.EmptyString;
    protected String FClientID = SBStrUtils.EmptyString;
    protected String FClientSecret = SBStrUtils.EmptyString;
    /**
     * An empty date means no known expiry, so getAccessToken never treats the token as expired.
     */
    protected Date FExpiresAt = SBUtils.emptyDateTime();
    protected int FExpiresIn = 0;
    protected TSBOAuth2GrantType FGrantType = TSBOAuth2GrantType.oauthAuthorizationCode;
    protected TElHTTPSClient FHttpClient = null;
    protected String FIdToken = SBStrUtils.EmptyString;
    /**
     * Set only between startAuthorization and the end of a browser flow. completeAuthorization
     * needs it and frees it on success, and cancelAuthorization drops it.
     */
    protected TElOAuth2Client FOAuthClient = null;
    protected String FPassword = SBStrUtils.EmptyString;
    protected TSBOAuth2PKCEMode FPKCEMode = TSBOAuth2PKCEMode.pkceNone;
    protected String FRedirectURL = SBStrUtils.EmptyString;
    protected String FRefreshToken = SBStrUtils.EmptyString;
    protected String FScope = SBStrUtils.EmptyString;
    protected String FState = SBStrUtils.EmptyString;
    /**
     * Budget for waiting on the browser redirect, measured as SBUtils.getTickCount differences.
     * setTimeout ignores values of zero or below.
     */
    protected int FTimeout = 120000;
    protected String FTokenType = SBStrUtils.EmptyString;
    protected String FTokenURL = SBStrUtils.EmptyString;
    protected String FUsername = SBStrUtils.EmptyString;
    /**
     * User-supplied pages served by the redirect receiver. When a list holds only whitespace, the
     * built-in HTML page is served instead.
     */
    protected TElStringList FFailureResponse;
    protected TElStringList FSuccessResponse;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Only the two response-page lists are created here. FCustomParams, FHttpOutput and
     * FOAuthClient stay null until a call needs them.
     */
    public TElSimpleOAuth2Client() {
        super();
        FFailureResponse = new TElStringList();
        FSuccessResponse = new TElStringList();
    }

    @Override
    public void Destroy() {
        // Cancelling first frees any half-finished TElOAuth2Client. Closing the session detaches
        // and frees the owned output stream before the lists and strings are released.
        cancelAuthorization();
        closeSession();
        final Object[] tempRef = {FCustomParams};
        SBUtils.freeAndNil(tempRef);
        FCustomParams = (TElStringList) tempRef[0];
        final Object[] tempRef2 = {FFailureResponse};
        SBUtils.freeAndNil(tempRef2);
        FFailureResponse = (TElStringList) tempRef2[0];
        final Object[] tempRef3 = {FSuccessResponse};
        SBUtils.freeAndNil(tempRef3);
        FSuccessResponse = (TElStringList) tempRef3[0];
        // Each string field goes through the same wrap, release and copy-back steps, because
        // releaseString works on a one-element array.
        final String[] tempVar = new String[1];
        ArrayHelper.initStrings(tempVar, 0);
        final String[] tempVar2 = tempVar;
        tempVar2[0] = FAccessToken;
        SBUtils.releaseString(tempVar2);
        FAccessToken = tempVar2[0];
        final String[] tempVar3 = new String[1];
        ArrayHelper.initStrings(tempVar3, 0);
        final String[] tempVar4 = tempVar3;
        tempVar4[0] = FAuthURL;
        SBUtils.releaseString(tempVar4);
        FAuthURL = tempVar4[0];
        final String[] tempVar5 = new String[1];
        ArrayHelper.initStrings(tempVar5, 0);
        final String[] tempVar6 = tempVar5;
        tempVar6[0] = FCacheControl;
        SBUtils.releaseString(tempVar6);
        FCacheControl = tempVar6[0];
        final String[] tempVar7 = new String[1];
        ArrayHelper.initStrings(tempVar7, 0);
        final String[] tempVar8 = tempVar7;
        tempVar8[0] = FClientID;
        SBUtils.releaseString(tempVar8);
        FClientID = tempVar8[0];
        final String[] tempVar9 = new String[1];
        ArrayHelper.initStrings(tempVar9, 0);
        final String[] tempVar10 = tempVar9;
        tempVar10[0] = FClientSecret;
        SBUtils.releaseString(tempVar10);
        FClientSecret = tempVar10[0];
        final String[] tempVar11 = new String[1];
        ArrayHelper.initStrings(tempVar11, 0);
        final String[] tempVar12 = tempVar11;
        tempVar12[0] = FRedirectURL;
        SBUtils.releaseString(tempVar12);
        FRedirectURL = tempVar12[0];
        final String[] tempVar13 = new String[1];
        ArrayHelper.initStrings(tempVar13, 0);
        final String[] tempVar14 = tempVar13;
        tempVar14[0] = FRefreshToken;
        SBUtils.releaseString(tempVar14);
        FRefreshToken = tempVar14[0];
        final String[] tempVar15 = new String[1];
        ArrayHelper.initStrings(tempVar15, 0);
        final String[] tempVar16 = tempVar15;
        tempVar16[0] = FScope;
        SBUtils.releaseString(tempVar16);
        FScope = tempVar16[0];
        final String[] tempVar17 = new String[1];
        ArrayHelper.initStrings(tempVar17, 0);
        final String[] tempVar18 = tempVar17;
        tempVar18[0] = FState;
        SBUtils.releaseString(tempVar18);
        FState = tempVar18[0];
        final String[] tempVar19 = new String[1];
        ArrayHelper.initStrings(tempVar19, 0);
        final String[] tempVar20 = tempVar19;
        tempVar20[0] = FTokenType;
        SBUtils.releaseString(tempVar20);
        FTokenType = tempVar20[0];
        final String[] tempVar21 = new String[1];
        ArrayHelper.initStrings(tempVar21, 0);
        final String[] tempVar22 = tempVar21;
        tempVar22[0] = FTokenURL;
        SBUtils.releaseString(tempVar22);
        FTokenURL = tempVar22[0];
        super.Destroy();
    }

    /**
     * Returns false only when the user cancels or the redirect carries no code or token. The
     * direct path either completes or throws, so for it the result is always true.
     */
    public final boolean authorize() {
        boolean result = false;
        switch (FGrantType.fpcOrdinal()) {
            case 0: {
                result = performAuthorizationCodeFlow();
                break;
            }
            case 1: {
                result = performImplicitFlow();
                break;
            }
            // Ordinal 2 has no break and falls into ordinal 3, so both run performSimpleFlow.
            case 2: {
            }
            case 3: {
                performSimpleFlow();
                result = true;
                break;
            }
            default: {
                throw new EElSimpleOAuth2ClientError(2569, "Invalid or inappropriate grant type");
            }
        }
        return result;
    }

    /**
     * Clears the current token data but keeps FRefreshToken, so the next startAuthorization can
     * still try a refresh instead of a browser round trip.
     */
    public final void cancelAuthorization() {
        FAccessToken = SBStrUtils.EmptyString;
        FExpiresAt = SBUtils.emptyDateTime();
        FExpiresIn = 0;
        FIdToken = SBStrUtils.EmptyString;
        FTokenType = SBStrUtils.EmptyString;
        final Object[] tempRef = {FOAuthClient};
        SBUtils.freeAndNil(tempRef);
        FOAuthClient = (TElOAuth2Client) tempRef[0];
    }

    /**
     * Must run before any post, since every path reads the response body from FHttpOutput. A new
     * memory stream is attached only when the client has no output stream, and it is reused if one
     * was already created.
     */
    public final void checkHttpClient() {
        if (FHttpClient == null) {
            throw new EElSimpleOAuth2ClientError(2561, "Property TElSimpleOAuth2Client.HTTPClient does not point to a transport component");
        }
        if (FHttpClient.getOutputStream() == null) {
            if (FHttpOutput == null) {
                FHttpOutput = new TElMemoryStream();
            }
            FHttpClient.setOutputStream(FHttpOutput);
        }
    }

    public final void clearCustomParams() {
        if (FCustomParams != null) {
            FCustomParams.clear();
        }
    }

    /**
     * The owned stream is freed only if the client still points at it. The client's output is then
     * set to null in every case, so a later checkHttpClient attaches a fresh stream.
     */
    public final void closeSession() {
        if (FHttpClient != null) {
            FHttpClient.close(false);
            if (FHttpClient.getOutputStream() == FHttpOutput) {
                final Object[] tempRef = {FHttpOutput};
                SBUtils.freeAndNil(tempRef);
                FHttpOutput = (TElStream) tempRef[0];
            }
            FHttpClient.setOutputStream(null);
        }
    }

    /**
     * Exchanges a code for tokens and needs the FOAuthClient left by startAuthorization. On
     * success the token fields are copied, the OAuth client is freed and the session is closed. If
     * process returns another request, error 2564 is thrown and FOAuthClient stays set.
     */
    public final void completeAuthorization(String authorizationCode) {
        byte[] buffer = new byte[0];
        TElOAuth2Request request = null;
        TElOAuth2Request response = null;
        if (FOAuthClient == null) {
            throw new EElSimpleOAuth2ClientError(2562, "Authorization not started; call StartAuthorization() method first");
        }
        if (SBStrUtils.stringIsEmpty(authorizationCode)) {
            throw new EElSimpleOAuth2ClientError(2563, "Authorization code could not be empty");
        }
        request = new TElOAuth2Request();
        try {
            TElStringList post = new TElStringList();
            try {
                final String[] tempVar = new String[1];
                ArrayHelper.initStrings(tempVar, 0);
                final String[] tempVar2 = tempVar;
                tempVar2[0] = "";
                final String[] tempVar3 = new String[3];
                ArrayHelper.initStrings(tempVar3, 0);
                final String[] tempVar4 = tempVar3;
                // The code is wrapped in a request line as if the browser had hit the redirect
                // URL. For example, code abc gives GET /?code=abc HTTP/1.1, and process turns that
                // into the token request.
                tempVar4[0] = "GET /?code=";
                tempVar4[1] = SBEncoding.urlEncode(authorizationCode);
                tempVar4[2] = " HTTP/1.1";
                ArrayHelper.concat(tempVar2, tempVar4);
                post.add(tempVar2[0]);
                final Object[] tempRef = {request};
                SBUtils.freeAndNil(tempRef);
                request = (TElOAuth2Request) tempRef[0];
                // Processed with an empty body. The returned request carries the token URL,
                // headers and form body to post.
                response = FOAuthClient.process(post, SBUtils.emptyArray());
            } finally {
                final Object[] tempRef = {post};
                SBUtils.freeAndNil(tempRef);
                post = (TElStringList) tempRef[0];
            }
            // The request headers go into the client's custom headers for this post only and are
            // cleared in the finally, so they do not reach later requests.
            FHttpClient.getRequestParameters().getCustomHeaders().assign(response.getHeader());
            // Clearing first makes the stream hold only this response body.
            SBStreams.streamClear(FHttpOutput);
            try {
                FHttpClient.post(response.getURL(), response.getBody());
            } finally {
                FHttpClient.getRequestParameters().getCustomHeaders().clear();
            }
            // The buffer is sized to the whole stream. For an empty body it stays zero-length and
            // process gets no bytes.
            buffer = (byte[]) ArrayHelper.resize(buffer, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
            if ((buffer != null ? buffer.length : 0) > 0) {
                FHttpOutput.setPosition(0);
                final byte[][] tempVar7 = new byte[1][];
                ArrayHelper.initByteArrays(tempVar7, 0);
                final byte[][] tempVar8 = tempVar7;
                tempVar8[0] = buffer;
                SBStreams.streamRead(FHttpOutput, tempVar8, 0, buffer != null ? buffer.length : 0);
                buffer = tempVar8[0];
                SBStreams.streamClear(FHttpOutput);
            }
            final Object[] responseRef = {response};
            SBUtils.freeAndNil(responseRef);
            response = (TElOAuth2Request) responseRef[0];
            // A null result means the exchange is complete. Any request means another step is
            // wanted, which this method treats as failure.
            request = FOAuthClient.process(FHttpClient.getResponseHeaders(), buffer);
            if (request != null) {
                throw new EElSimpleOAuth2ClientError(2564, "Authorization failed");
            }
            final byte[][] tempVar9 = new byte[1][];
            ArrayHelper.initByteArrays(tempVar9, 0);
            final byte[][] tempVar10 = tempVar9;
            tempVar10[0] = buffer;
            SBUtils.releaseArray(tempVar10);
        } finally {
            final Object[] responseRef = {response};
            SBUtils.freeAndNil(responseRef);
            response = (TElOAuth2Request) responseRef[0];
            final Object[] requestRef = {request};
            SBUtils.freeAndNil(requestRef);
            request = (TElOAuth2Request) requestRef[0];
        }
        FAccessToken = FOAuthClient.getAccessToken();
        FExpiresAt = FOAuthClient.getExpiresAt();
        FExpiresIn = FOAuthClient.getExpiresIn();
        FIdToken = FOAuthClient.getIDToken();
        FTokenType = FOAuthClient.getTokenType();
        // A response without a refresh token keeps the previous one.
        if (!SBStrUtils.stringIsEmpty(FOAuthClient.getRefreshToken())) {
            FRefreshToken = FOAuthClient.getRefreshToken();
        }
        final Object[] clientRef = {FOAuthClient};
        SBUtils.freeAndNil(clientRef);
        FOAuthClient = (TElOAuth2Client) clientRef[0];
        closeSession();
    }

    /**
     * Returns a new client that the caller owns and must free. URL parameters are switched off,
     * and custom parameters are applied last, after all the stored settings.
     */
    public TElOAuth2Client createOAuthClient() {
        TElOAuth2Client result = null;
        result = new TElOAuth2Client();
        result.setAuthURL(FAuthURL);
        result.setCacheControl(FCacheControl);
        result.setClientID(FClientID);
        result.setClientSecret(FClientSecret);
        result.setGrantType(FGrantType);
        result.setPassword(FPassword);
        result.setPKCEMode(FPKCEMode);
        result.setRedirectURL(FRedirectURL);
        result.setScope(FScope);
        result.setTokenURL(FTokenURL);
        result.setUserName(FUsername);
        result.setUseURLParams(false);
        result.applyCustomParams(FCustomParams);
        return result;
    }

    /**
     * The failure page is installed up front, so any redirect that handleRedirectComplete does not
     * recognise as success shows it. The completion handler is named here by a string, so that
     * literal and the method name must stay in step.
     */
    public TElOAuth2RedirectReceiver createRedirectReceiver() {
        TElOAuth2RedirectReceiver result = null;
        result = new TElOAuth2RedirectReceiver();
        if (!SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(FFailureResponse.getText()))) {
            result.setResponsePage(FFailureResponse);
        } else {
            result.getResponsePage().setText("<html><head><title>Authorization failed</title></head><body><center>" + "<h1 style=\"color:red\">Authorization failed</h1>Please close the tab or window</center></body></html>");
        }
        result.setOnComplete(new TNotifyEvent(this, "handleRedirectComplete", new Class<?>[]{EventSender.class}));
        if (FHttpClient != null) {
            // The receiver uses IPv6 whenever the HTTP client does.
            result.setUseIPv6(FHttpClient.getUsingIPv6());
        }
        return result;
    }

    /**
     * Opening the URL is left entirely to the handler. With none set, the flows fail with error
     * 2565 after the receiver is already active, and their finally blocks free it.
     */
    public void doLaunchBrowser(String url) {
        if (FOnLaunchBrowser.method.method != null) {
            FOnLaunchBrowser.invoke(this, url);
        } else {
            throw new EElSimpleOAuth2ClientError(2565, "No TElSimpleOAuth2Client.OnLaunchBrowser event handler available");
        }
    }

    /**
     * Without a handler this returns at once, so the flows call receive again right away until the
     * timeout. A handler can set cancel to abort the wait.
     */
    public void doWait(int timeout, TSBBoolean cancel) {
        if (FOnWait.method.method != null) {
            FOnWait.invoke(this, timeout, cancel);
        }
    }

    /**
     * With AutoRefresh off, an expired token raises error 2568, but an empty token is returned as
     * it is. With AutoRefresh on, an empty or expired token triggers authorize, which may open the
     * browser. Example: an expiry ten seconds in the past with AutoRefresh on reruns the flow, and
     * a false result raises 2567.
     */
    public final String getAccessToken() {
        if (!FAutoRefresh) {
            if (!SBUtils.isEmptyDateTime(FExpiresAt) && SBUtils.dateTimeCompare(FExpiresAt, SBUtils.dateTimeUtcNow()) < 0) {
                throw new EElSimpleOAuth2ClientError(2568, "Current access token has expired at %s (UTC)", SBUtils.dateTimeToString(FExpiresAt));
            }
        } else if (SBStrUtils.stringIsEmpty(FAccessToken) || !SBUtils.isEmptyDateTime(FExpiresAt) && SBUtils.dateTimeAfter(SBUtils.dateTimeUtcNow(), FExpiresAt)) {
            if (!authorize()) {
                throw new EElSimpleOAuth2ClientError(2567, "The user has cancelled the autothorization process");
            }
        }
        return FAccessToken;
    }

    public String getAuthURL() {
        return FAuthURL;
    }

    public boolean getAutoRefresh() {
        return FAutoRefresh;
    }

    public String getCacheControl() {
        return FCacheControl;
    }

    public String getClientID() {
        return FClientID;
    }

    public String getClientSecret() {
        return FClientSecret;
    }

    /**
     * Returns an empty string when no custom parameter has been set.
     */
    public final String getCustomParam(String paramName) {
        return (FCustomParams != null) ? FCustomParams.value(paramName) : SBStrUtils.EmptyString;
    }

    public Date getExpiresAt() {
        return FExpiresAt;
    }

    public int getExpiresIn() {
        return FExpiresIn;
    }

    public TElStringList getFailureResponse() {
        return FFailureResponse;
    }

    public TSBOAuth2GrantType getGrantType() {
        TSBOAuth2GrantType result = TSBOAuth2GrantType.oauthAuthorizationCode;
        result = FGrantType;
        return result;
    }

    public TElHTTPSClient getHTTPClient() {
        TElHTTPSClient result = null;
        result = FHttpClient;
        return result;
    }

    public String getIDToken() {
        return FIdToken;
    }

    /**
     * Returns a deep copy, so changing it has no effect until it is passed to setOnLaunchBrowser.
     * getOnWait behaves the same way.
     */
    public TSBSimpleOAuth2LaunchBrowserEvent getOnLaunchBrowser() {
        TSBSimpleOAuth2LaunchBrowserEvent result = new TSBSimpleOAuth2LaunchBrowserEvent();
        FOnLaunchBrowser.fpcDeepCopy(result);
        return result;
    }

    public TSBSimpleOAuth2WaitEvent getOnWait() {
        TSBSimpleOAuth2WaitEvent result = new TSBSimpleOAuth2WaitEvent();
        FOnWait.fpcDeepCopy(result);
        return result;
    }

    public TSBOAuth2PKCEMode getPKCEMode() {
        TSBOAuth2PKCEMode result = TSBOAuth2PKCEMode.pkceNone;
        result = FPKCEMode;
        return result;
    }

    public String getPassword() {
        return FPassword;
    }

    public String getRedirectURL() {
        return FRedirectURL;
    }

    public String getRefreshToken() {
        return FRefreshToken;
    }

    public String getScope() {
        return FScope;
    }

    public String getState() {
        return FState;
    }

    public TElStringList getSuccessResponse() {
        TElStringList result = null;
        result = FSuccessResponse;
        return result;
    }

    public int getTimeout() {
        return FTimeout;
    }

    public String getTokenType() {
        return FTokenType;
    }

    public String getTokenURL() {
        return FTokenURL;
    }

    public String getUsername() {
        return FUsername;
    }

    /**
     * Called through the receiver's OnComplete event to choose the page sent back to the browser.
     * For ordinal 0, the success page replaces the failure page only when a code arrived. For
     * ordinal 1, the success page is served if the receiver's getAccessToken returns. On error
     * 174082 instead, a script page reloads the URL with # replaced by ?, so the fragment reaches
     * the receiver as a query on the second request performImplicitFlow waits for.
     */
    public void handleRedirectComplete(EventSender sender) {
        TElOAuth2RedirectReceiver receiver = null;
        receiver = (TElOAuth2RedirectReceiver) sender;
        try {
            switch (FGrantType.fpcOrdinal()) {
                case 0: {
                    if (!SBStrUtils.stringIsEmpty(receiver.getAuthorizationCode())) {
                        if (!SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(FSuccessResponse.getText()))) {
                            receiver.setResponsePage(FSuccessResponse);
                        } else {
                            receiver.getResponsePage().setText("<html><head><title>Authorization succeeded</title></head><body><center>" + "<h1 style=\"color:green\">Authorization succeeded</h1>Please close the tab or window</center></body></html>");
                        }
                    }
                    break;
                }
                case 1: {
                    try {
                        receiver.getAccessToken();
                        if (!SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(FSuccessResponse.getText()))) {
                            receiver.setResponsePage(FSuccessResponse);
                        } else {
                            receiver.getResponsePage().setText("<html><head><title>Authorization succeeded</title></head><body><center>" + "<h1 style=\"color:green\">Authorization succeeded</h1>Please close the tab or window</center></body></html>");
                        }
                    } catch (EElOAuth2Error e) {
                        if (e.getErrorCode() == 174082) {
                            // page that reloads itself with the URL fragment turned into a query string
                            receiver.getResponsePage().setText("<html><head><link rel=\"icon\" href=\"data:,\"></head><body>" + "<script>function sendAnchor() { var newurl = document.URL.replace(\"#\", \"?\"); " + "setTimeout(() => { window.location.href = newurl; }, 500); } window.onload = sendAnchor;</script>" + "</body></html>");
                        } else {
                            // Other OAuth errors leave the inner catch but are swallowed by the
                            // outer one, so the failure page stays in place.
                            throw e;
                        }
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            // errors while preparing the response page are ignored
        }
    }

    /**
     * Returns true without opening a browser when startAuthorization already refreshed the tokens
     * and returned an empty URL.
     */
    public final boolean performAuthorizationCodeFlow() {
        boolean result = true;
        TSBBoolean cancel = new TSBBoolean();
        int t = 0;
        String url = startAuthorization();
        if (!SBStrUtils.stringIsEmpty(url)) {
            checkHttpClient();
            TElOAuth2RedirectReceiver receiver = createRedirectReceiver();
            try {
                // The receiver starts listening on the redirect URL before the browser is
                // launched, so the redirect cannot arrive before anything is listening.
                receiver.activate(FRedirectURL);
                doLaunchBrowser(url);
                t = (int) SBUtils.getTickCount();
                TSBBoolean.assign(false).fpcDeepCopy(cancel);
                do {
                    if (receiver.receive()) {
                        if (!SBStrUtils.stringIsEmpty(receiver.getAuthorizationCode())) {
                            break;
                        }
                        // A redirect without a code ends the flow with false rather than an
                        // exception.
                        return false;
                    } else {
                        // Remaining budget: with the default 120000 and 30000 ticks elapsed, to is
                        // 90000. The wait handler gets this value.
                        int to = FTimeout - SBUtils.tickDiff(t, (int) SBUtils.getTickCount());
                        doWait(to, cancel);
                        // Cancel is checked before the timeout, so a cancel during the final wait
                        // returns false instead of throwing 2566.
                        if (TSBBoolean.assign(cancel)) {
                            return false;
                        }
                        if (to <= 0) {
                            throw new EElSimpleOAuth2ClientError(2566, "Timeout exceeded while waiting for authorization code");
                        }
                    }
                }
                while (true);
                // Reached only after a code arrived. The finally below frees the receiver on every
                // path, including the early returns.
                completeAuthorization(receiver.getAuthorizationCode());
                result = true;
            } finally {
                final Object[] tempRef = {receiver};
                SBUtils.freeAndNil(tempRef);
                receiver = (TElOAuth2RedirectReceiver) tempRef[0];
            }
        }
        return result;
    }

    /**
     * Expects two requests. The first is answered by handleRedirectComplete with the reload
     * script. The receiver is then reset and reactivated to catch the reloaded request carrying
     * the token in its query.
     */
    public final boolean performImplicitFlow() {
        boolean result = true;
        TSBBoolean cancel = new TSBBoolean();
        int t = 0;
        String url = startAuthorization();
        if (!SBStrUtils.stringIsEmpty(url)) {
            checkHttpClient();
            TElOAuth2RedirectReceiver receiver = createRedirectReceiver();
            try {
                receiver.activate(FRedirectURL);
                doLaunchBrowser(url);
                t = (int) SBUtils.getTickCount();
                TSBBoolean.assign(false).fpcDeepCopy(cancel);
                while (true) {
                    if (receiver.receive()) {
                        // t is not restarted, so both requests share one FTimeout budget.
                        receiver.reset();
                        receiver.activate(FRedirectURL);
                        do {
                            if (receiver.receive()) {
                                if (!SBStrUtils.stringIsEmpty(receiver.getAccessToken())) {
                                    FAccessToken = receiver.getAccessToken();
                                    FExpiresIn = receiver.getExpiresIn();
                                    if (FExpiresIn != 0) {
                                        // Expiry is counted from the time of receipt. For example,
                                        // 3600 gives the current UTC time plus one hour. Zero
                                        // leaves FExpiresAt empty, as cancelAuthorization set it.
                                        FExpiresAt = SBUtils.dateTimeAddSeconds(SBUtils.dateTimeUtcNow(), FExpiresIn);
                                    }
                                    FScope = receiver.getScope();
                                    FState = receiver.getState();
                                    FTokenType = receiver.getTokenType();
                                    // No post happens in this flow, so the headers are cleared and
                                    // the owned output stream is detached and freed here.
                                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                                    FHttpClient.setOutputStream(null);
                                    final Object[] tempRef = {FHttpOutput};
                                    SBUtils.freeAndNil(tempRef);
                                    FHttpOutput = (TElStream) tempRef[0];
                                    result = true;
                                    break;
                                }
                                return false;
                            } else {
                                int to = FTimeout - SBUtils.tickDiff(t, (int) SBUtils.getTickCount());
                                doWait(to, cancel);
                                if (TSBBoolean.assign(cancel)) {
                                    return false;
                                }
                                if (to <= 0) {
                                    throw new EElSimpleOAuth2ClientError(2566, "Timeout exceeded while waiting for authorization code");
                                }
                            }
                        }
                        while (true);
                        // Leaves the outer loop once the inner loop has stored a token.
                        break;
                    } else {
                        int to = FTimeout - SBUtils.tickDiff(t, (int) SBUtils.getTickCount());
                        doWait(to, cancel);
                        if (TSBBoolean.assign(cancel)) {
                            return false;
                        }
                        if (to <= 0) {
                            throw new EElSimpleOAuth2ClientError(2566, "Timeout exceeded while waiting for authorization code");
                        }
                    }
                }
                result = true;
            } finally {
                final Object[] tempRef = {receiver};
                SBUtils.freeAndNil(tempRef);
                receiver = (TElOAuth2RedirectReceiver) tempRef[0];
                // Unlike the code flow, the OAuth client is freed here on every exit, because no
                // code exchange follows.
                final Object[] tempRef2 = {FOAuthClient};
                SBUtils.freeAndNil(tempRef2);
                FOAuthClient = (TElOAuth2Client) tempRef2[0];
            }
        }
        return result;
    }

    /**
     * Posts the single token request built by client.start straight to the token endpoint, using a
     * local client instead of FOAuthClient. Throws 2564 if the response does not complete the
     * exchange.
     */
    public final void performSimpleFlow() {
        byte[] buffer = new byte[0];
        TElOAuth2Request response = null;
        TElOAuth2Client client = null;
        // Closing first frees any leftover owned stream, so checkHttpClient attaches a fresh empty
        // one when the client has none.
        closeSession();
        checkHttpClient();
        FHttpClient.setUseOAuth2(false);
        client = createOAuthClient();
        try {
            response = client.start();
            try {
                FHttpClient.getRequestParameters().getCustomHeaders().assign(response.getHeader());
                SBStreams.streamClear(FHttpOutput);
                try {
                    FHttpClient.post(response.getURL(), response.getBody());
                } finally {
                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                }
                buffer = (byte[]) ArrayHelper.resize(buffer, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
                if ((buffer != null ? buffer.length : 0) > 0) {
                    SBStreams.streamRewind(FHttpOutput);
                    final byte[][] tempVar3 = new byte[1][];
                    ArrayHelper.initByteArrays(tempVar3, 0);
                    final byte[][] tempVar4 = tempVar3;
                    tempVar4[0] = buffer;
                    SBStreams.streamRead(FHttpOutput, tempVar4, 0, buffer != null ? buffer.length : 0);
                    buffer = tempVar4[0];
                    SBStreams.streamClear(FHttpOutput);
                }
                // Detached before processing, so the client no longer refers to the stream that
                // the finally frees.
                FHttpClient.setOutputStream(null);
                final Object[] tempRef = {response};
                SBUtils.freeAndNil(tempRef);
                response = (TElOAuth2Request) tempRef[0];
                response = client.process(FHttpClient.getResponseHeaders(), buffer);
                if (response != null) {
                    throw new EElSimpleOAuth2ClientError(2564, "Authorization failed");
                }
                FAccessToken = client.getAccessToken();
                FExpiresAt = client.getExpiresAt();
                FExpiresIn = client.getExpiresIn();
                // This path copies the scope from the client but, unlike the browser flows, copies
                // no ID token or refresh token.
                FScope = client.getScope();
                FTokenType = client.getTokenType();
            } finally {
                final byte[][] tempVar5 = new byte[1][];
                ArrayHelper.initByteArrays(tempVar5, 0);
                final byte[][] tempVar6 = tempVar5;
                tempVar6[0] = buffer;
                SBUtils.releaseArray(tempVar6);
                final Object[] tempRef = {FHttpOutput};
                SBUtils.freeAndNil(tempRef);
                FHttpOutput = (TElStream) tempRef[0];
                final Object[] tempRef2 = {response};
                SBUtils.freeAndNil(tempRef2);
                response = (TElOAuth2Request) tempRef2[0];
            }
        } finally {
            final Object[] tempRef = {client};
            SBUtils.freeAndNil(tempRef);
            client = (TElOAuth2Client) tempRef[0];
        }
    }

    public void setAccessToken(String value) {
        FAccessToken = value;
    }

    public void setAuthURL(String value) {
        FAuthURL = value;
    }

    public void setAutoRefresh(boolean value) {
        FAutoRefresh = value;
    }

    public void setCacheControl(String value) {
        FCacheControl = value;
    }

    public void setClientID(String value) {
        FClientID = value;
    }

    public void setClientSecret(String value) {
        FClientSecret = value;
    }

    /**
     * An empty name raises EElOAuth2Error 174086. An empty value with no list yet does nothing, so
     * no list is created. The list is freed whenever it ends up empty, keeping null as the
     * no-parameters state.
     */
    public final void setCustomParam(String paramName, String paramValue) {
        if (SBStrUtils.stringIsEmpty(paramName)) {
            throw new EElOAuth2Error(174086, "Name of custom parameter must not be empty");
        }
        if (FCustomParams == null) {
            if (SBStrUtils.stringIsEmpty(paramValue)) {
                return;
            }
            FCustomParams = new TElStringList();
        }
        FCustomParams.setValue(paramName, paramValue);
        if (FCustomParams.getCount() == 0) {
            final Object[] tempRef = {FCustomParams};
            SBUtils.freeAndNil(tempRef);
            FCustomParams = (TElStringList) tempRef[0];
        }
    }

    public void setExpiresAt(Date value) {
        FExpiresAt = value;
    }

    /**
     * Copies the lines rather than keeping the reference. Null clears the list, so the built-in
     * failure page is used.
     */
    public final void setFailureResponse(TElStringList value) {
        if (value != null) {
            FFailureResponse.assign(value);
        } else {
            FFailureResponse.clear();
        }
    }

    public void setGrantType(TSBOAuth2GrantType value) {
        FGrantType = value;
    }

    /**
     * Before switching clients, the owned stream is detached from the old client and freed, so the
     * new client gets a fresh one from checkHttpClient.
     */
    public final void setHttpClient(TElHTTPSClient value) {
        if ((FHttpClient != null) && (FHttpOutput != null)) {
            if (FHttpClient.getOutputStream() == FHttpOutput) {
                FHttpClient.setOutputStream(null);
            }
            final Object[] tempRef = {FHttpOutput};
            SBUtils.freeAndNil(tempRef);
            FHttpOutput = (TElStream) tempRef[0];
        }
        FHttpClient = value;
    }

    public void setOnLaunchBrowser(TSBSimpleOAuth2LaunchBrowserEvent value) {
        // The handler is copied in, so later changes to value do not affect this object.
        value.fpcDeepCopy(FOnLaunchBrowser);
    }

    public void setOnWait(TSBSimpleOAuth2WaitEvent value) {
        value.fpcDeepCopy(FOnWait);
    }

    public void setPKCEMode(TSBOAuth2PKCEMode value) {
        FPKCEMode = value;
    }

    public void setPassword(String value) {
        FPassword = value;
    }

    public void setRedirectURL(String value) {
        FRedirectURL = value;
    }

    public void setRefreshToken(String value) {
        FRefreshToken = value;
    }

    public void setScope(String value) {
        FScope = value;
    }

    public void setState(String value) {
        FState = value;
    }

    public final void setSuccessResponse(TElStringList value) {
        if (value != null) {
            FSuccessResponse.assign(value);
        } else {
            FSuccessResponse.clear();
        }
    }

    public final void setTimeout(int value) {
        // Zero or negative values are ignored and the previous timeout is kept.
        if (value > 0) {
            FTimeout = value;
        }
    }

    public void setTokenURL(String value) {
        FTokenURL = value;
    }

    public void setUsername(String value) {
        FUsername = value;
    }

    /**
     * Returns the browser URL for ordinals 0 and 1, or an empty string when a stored refresh token
     * produced new tokens. Earlier token state is always cancelled and the session closed first.
     * When a URL is returned, FOAuthClient stays set for completeAuthorization or
     * performImplicitFlow.
     */
    public final String startAuthorization() {
        byte[] buffer = new byte[0];
        String result = SBStrUtils.EmptyString;
        TElOAuth2Request request = null;
        cancelAuthorization();
        closeSession();
        // Only ordinals 0 and 1 use a browser, and any other grant type raises 2569 here.
        if ((FGrantType.fpcOrdinal() != 0) && (FGrantType.fpcOrdinal() != 1)) {
            throw new EElSimpleOAuth2ClientError(2569, "Invalid or inappropriate grant type");
        }
        checkHttpClient();
        FHttpClient.setUseOAuth2(false);
        FOAuthClient = createOAuthClient();
        // A stored refresh token is tried first. If it does not yield tokens, the same
        // FOAuthClient goes on below to start a full authorization.
        if (!SBStrUtils.stringIsEmpty(FRefreshToken)) {
            FOAuthClient.setRefreshToken(FRefreshToken);
            request = FOAuthClient.refresh();
            try {
                FHttpClient.getRequestParameters().getCustomHeaders().assign(request.getHeader());
                SBStreams.streamClear(FHttpOutput);
                try {
                    FHttpClient.post(request.getURL(), request.getBody());
                } finally {
                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                }
                buffer = (byte[]) ArrayHelper.resize(buffer, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
                if ((buffer != null ? buffer.length : 0) > 0) {
                    SBStreams.streamRewind(FHttpOutput);
                    final byte[][] tempVar3 = new byte[1][];
                    ArrayHelper.initByteArrays(tempVar3, 0);
                    final byte[][] tempVar4 = tempVar3;
                    tempVar4[0] = buffer;
                    SBStreams.streamRead(FHttpOutput, tempVar4, 0, buffer != null ? buffer.length : 0);
                    buffer = tempVar4[0];
                    SBStreams.streamClear(FHttpOutput);
                }
                final Object[] tempRef = {request};
                SBUtils.freeAndNil(tempRef);
                request = (TElOAuth2Request) tempRef[0];
                request = FOAuthClient.process(FHttpClient.getResponseHeaders(), buffer);
                // a further request means the refresh did not complete; a new authorization is started below
                if (request == null) {
                    FAccessToken = FOAuthClient.getAccessToken();
                    FExpiresAt = FOAuthClient.getExpiresAt();
                    FExpiresIn = FOAuthClient.getExpiresIn();
                    FIdToken = FOAuthClient.getIDToken();
                    FTokenType = FOAuthClient.getTokenType();
                    if (!SBStrUtils.stringIsEmpty(FOAuthClient.getRefreshToken())) {
                        FRefreshToken = FOAuthClient.getRefreshToken();
                    }
                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                    FHttpClient.setOutputStream(null);
                    final Object[] clientRef = {FOAuthClient};
                    SBUtils.freeAndNil(clientRef);
                    FOAuthClient = (TElOAuth2Client) clientRef[0];
                    final Object[] outputRef = {FHttpOutput};
                    SBUtils.freeAndNil(outputRef);
                    FHttpOutput = (TElStream) outputRef[0];
                    // result is still empty here, which tells the callers that no browser step is
                    // needed.
                    return result;
                }
            } finally {
                final Object[] tempRef = {request};
                SBUtils.freeAndNil(tempRef);
                request = (TElOAuth2Request) tempRef[0];
            }
        }
        // The start request is used only for its URL and is freed right after.
        request = FOAuthClient.start();
        try {
            result = request.getURL();
            return result;
        } finally {
            final Object[] tempRef = {request};
            SBUtils.freeAndNil(tempRef);
            request = (TElOAuth2Request) tempRef[0];
        }
    }

}
