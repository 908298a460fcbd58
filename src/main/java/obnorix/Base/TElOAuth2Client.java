/*
 * Drives the client side of OAuth 2.0 exchanges as a state machine that builds outgoing HTTP
 * requests and reads the server's replies, without doing any network I/O itself. start picks a
 * flow from the grant type ordinal and produces either an authorization URL or a token-endpoint
 * form body. The caller sends that request and passes the response headers and content to process,
 * which reads the redirect URL or JSON reply into the token fields and may return a follow-up
 * token request. refresh builds a refresh_token request that the next process call consumes. All
 * methods share the F-prefixed fields as mutable state, so calls must follow the order start,
 * process (once or twice), then refresh.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElOAuth2Client extends TSBBaseObject
{
    /**
     * Value for an optional Cache-Control header on token-endpoint requests; the constructor
     * leaves it unset, so it is null until setCacheControl is called, and each builder adds the
     * header only when it is non-empty.
     */
    protected String FCacheControl;
    protected String FAccessToken;
    protected String FAuthURL;
    protected String FClientID;
    /**
     * Sent either inside a Basic Authorization header or as a client_secret form field, depending
     * on FUseURLParams and the flow.
     */
    protected String FClientSecret;
    /**
     * Authorization code read from the redirect by processUrlResponse; process uses empty versus
     * non-empty to tell whether the pending reply is the redirect or the token endpoint's JSON,
     * and clears it before the JSON step.
     */
    protected String FCode;
    /**
     * PKCE verifier created by getCodeChallenge while the authorization URL is built, then sent
     * back as code_verifier in the token request; start empties it, so no verifier is sent when
     * PKCE is off.
     */
    protected String FCodeVerifier;
    /**
     * Set to true by process once an implicit redirect or a JSON token reply has been read; start
     * and refresh reset it.
     */
    protected boolean FComplete;
    /**
     * Extra name=value pairs appended after the built-in parameters of every request; null means
     * there are none, and this object frees the list in Destroy.
     */
    protected TElStringList FCustomParams;
    /**
     * UTC moment stamped by the constructor, start and refresh; expiry is computed from this
     * stamp, not from when the reply arrives.
     */
    protected java.util.Date FExpiresStart;
    /**
     * Defaults to one year after FExpiresStart and moves to FExpiresStart plus expires_in seconds
     * only when the server reports a positive lifetime.
     */
    protected java.util.Date FExpiresAt;
    protected int FExpiresIn;
    protected TSBOAuth2GrantType FGrantType;
    /**
     * When non-empty it replaces the standard grant_type value in every token request, see
     * getGrantTypeStr.
     */
    protected String FGrantTypeString;
    protected String FIdToken;
    /**
     * Regenerated by startHybridFlow on every call and sent as the nonce parameter; start clears
     * it.
     */
    protected String FNonce;
    /**
     * Bit flags: 0x1 URL-encodes scope, 0x2 makes ensureOpenIdScope add openid, and 0x4 is read by
     * process in the hybrid early-finish test.
     */
    protected int FOptions;
    protected String FPassword;
    protected TSBOAuth2PKCEMode FPKCEMode;
    protected String FRedirectURL;
    /**
     * Besides holding the token, a non-empty value tells process that the pending reply answers a
     * refresh request, so it must be empty before any other kind of reply is processed.
     */
    protected String FRefreshToken;
    protected String FScope;
    /**
     * When non-empty, every redirect or JSON reply must echo it exactly; raiseUrlError overwrites
     * it with the state the server returned.
     */
    protected String FState;
    protected String FTokenType;
    protected String FTokenURL;
    /**
     * Chooses where client credentials go in password and client-credentials requests: false uses
     * a Basic Authorization header, true puts client_id and client_secret in the form body.
     */
    protected boolean FUseURLParams;
    protected String FUserName;

    /**
     * Object-returning form of the six-argument process: it collects method, URL and body through
     * one-element holders into a fresh request. When the inner call reports the exchange finished,
     * the request is passed to freeAndNil and whatever that leaves in the holder is returned in
     * place of a follow-up request. On any exception the request is freed before rethrowing.
     */
    public final TElOAuth2Request process(TElStringList HTTPResponseHeaders, byte[] Content)/* throws(TElOAuth2Error) */
    {
        TElOAuth2Request result = new TElOAuth2Request();
        try
        {
            int[] method = new int[1];
            String[] url = new String[1];
            ArrayHelper.initStrings(url, 0);
            // Headers are written straight into the request's own list rather than through a
            // holder.
            TElStringList header = result.FHeader;
            byte[][] body = new byte[1][];
            ArrayHelper.initByteArrays(body, 0);
            boolean done = process(HTTPResponseHeaders, Content, method, url, header, body);
            result.FMethod = method[0];
            result.FURL = url[0];
            result.FBody = body[0];
            if (done)
            {
                Object[] resultRef = {result};
                SBUtils.freeAndNil(resultRef);
                result = (TElOAuth2Request)resultRef[0];
            }
            return result;
        }
        catch (Throwable e)
        {
            Object[] resultRef = {result};
            SBUtils.freeAndNil(resultRef);
            throw e;
        }
    }

    /**
     * Wraps the four-argument refresh the same way, but always returns the filled request; the
     * EElOAuth2Error for a missing refresh token propagates after the request is freed.
     */
    public final TElOAuth2Request refresh()/* throws(TElOAuth2Error) */
    {
        TElOAuth2Request result = new TElOAuth2Request();
        try
        {
            int[] method = new int[1];
            String[] url = new String[1];
            ArrayHelper.initStrings(url, 0);
            TElStringList header = result.FHeader;
            byte[][] body = new byte[1][];
            ArrayHelper.initByteArrays(body, 0);
            refresh(method, url, header, body);
            result.FMethod = method[0];
            result.FURL = url[0];
            result.FBody = body[0];
            return result;
        }
        catch (Throwable e)
        {
            Object[] resultRef = {result};
            SBUtils.freeAndNil(resultRef);
            throw e;
        }
    }

    /**
     * Same wrapping for start; for redirect-based flows the returned request carries only a method
     * code and the authorization URL, with an empty body.
     */
    public final TElOAuth2Request start()/* throws(TElOAuth2Error) */
    {
        TElOAuth2Request result = new TElOAuth2Request();
        try
        {
            int[] method = new int[1];
            String[] url = new String[1];
            ArrayHelper.initStrings(url, 0);
            TElStringList header = result.FHeader;
            byte[][] body = new byte[1][];
            ArrayHelper.initByteArrays(body, 0);
            start(method, url, header, body);
            result.FMethod = method[0];
            result.FURL = url[0];
            result.FBody = body[0];
            return result;
        }
        catch (Throwable e)
        {
            Object[] resultRef = {result};
            SBUtils.freeAndNil(resultRef);
            throw e;
        }
    }

    /**
     * Consumes the reply to the last request and decides the next step from two fields: a
     * non-empty FRefreshToken means the reply answers a refresh, and for code-based grants an
     * empty FCode means the reply is still the authorization redirect. Returns true when the
     * exchange is finished, or for hybrid grants needs no token request, and false when the
     * outputs hold a token request to send. Outputs start as method 0, empty URL and empty body,
     * which is also what an unmatched grant ordinal returns.
     */
    public final boolean process(TElStringList HTTPResponseHeaders, byte[] Content, int[] Method, String[] URL, TElStringList Header, byte[] [] Body)/* throws(TElOAuth2Error) */
    {
        URL[0] = null;
        Body[0] = null;
        Method[0] = 0;

        StringBuilder FullURL = new StringBuilder();
        Method[0] = 0;
        URL[0] = SBStrUtils.EmptyString;
        Body[0] = new byte[0];

        // The refresh token is cleared before reading the JSON reply, so it stays set only if this
        // reply carries a new one, and the next call is not taken for another refresh.
        if (!SBStrUtils.stringIsEmpty(FRefreshToken))
            FRefreshToken = SBStrUtils.EmptyString;
        else
            // 0: authorization code, 1: implicit, 2: password, 3: client credentials, 4-6: hybrid
            switch (FGrantType.fpcOrdinal())
            {
                // Implicit tokens arrive in the redirect fragment, so there is no token request
                // and the flow ends here.
                case 1:
                    processUrlResponse(HTTPResponseHeaders);
                    FComplete = true;
                    return true;

                // Password and client-credentials replies come straight from the token endpoint
                // and fall through to JSON parsing.
                case 2:
                case 3:
                    break;

                case 0:
                case 4:
                case 5:
                case 6:
                // First pass for code-based grants: pull the code, plus any tokens a hybrid
                // fragment carries, out of the redirect, then build the form-encoded token request
                // to FTokenURL with method code 2.
                if (SBStrUtils.stringIsEmpty(FCode))
                {
                    processUrlResponse(HTTPResponseHeaders);
                    Method[0] = 2;
                    URL[0] = FTokenURL;

                    SBOAuth2.setHeaderByName(Header, "Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    if (!SBStrUtils.stringIsEmpty(FCacheControl))
                        SBOAuth2.setHeaderByName(Header, "Cache-Control", FCacheControl);

                    // grant_type, code and redirect_uri are always sent, even when empty. Unlike
                    // the password and client-credentials builders, this request ignores
                    // FUseURLParams and always carries client credentials in the body, with the
                    // secret only after a client ID.
                    this.appendParam(FullURL, "grant_type", this.getGrantTypeStr("authorization_code"));
                    this.appendParam(FullURL, "code", FCode);
                    this.appendParam(FullURL, "redirect_uri", FRedirectURL);

                    if (!SBStrUtils.stringIsEmpty(FClientID))
                    {
                        this.appendParam(FullURL, "client_id", FClientID);
                        if (!SBStrUtils.stringIsEmpty(FClientSecret))
                            this.appendParam(FullURL, "client_secret", FClientSecret);
                    }

                    if (!SBStrUtils.stringIsEmpty(FState))
                        this.appendParam(FullURL, "state", FState);

                    // FCodeVerifier is non-empty only if getCodeChallenge ran while the
                    // authorization URL was built, tying this request to that challenge.
                    if (!SBStrUtils.stringIsEmpty(FCodeVerifier))
                        this.appendParam(FullURL, "code_verifier", FCodeVerifier);

                    this.appendCustomParams(FullURL);

                    // The body has no leading '?' because FullURL started empty and appendParam
                    // inserts '&' only between parameters.
                    String BodyStr = FullURL.toString();
                    Object[] FullURLRef = {FullURL};
                    SBUtils.freeAndNil(FullURLRef);
                    FullURL = (StringBuilder)FullURLRef[0];
                    Body[0] = SBUtils.bytesOfString(BodyStr);
                    String[] BodyStrRef = new String[1];
                    ArrayHelper.initStrings(BodyStrRef, 0);
                    BodyStrRef[0] = BodyStr;
                    SBUtils.releaseString(BodyStrRef);
                    // Content-Length is the length of the byte array just produced, not of the
                    // string, so it matches what is sent.
                    SBOAuth2.setHeaderByName(Header, "Content-Length", SBStrUtils.intToStr(Body[0] != null ? Body[0].length : 0));
                    // True only for hybrid ordinals 4 and 6 when the redirect already carried an
                    // access token and option bit 0x4 is clear; the wrapper then discards the
                    // built request. Ordinal 5 always asks for the token request. Example: ordinal
                    // 6, access_token present, FOptions 0x3 gives 0x3 & 0x4 = 0, so true.
                    return ((FGrantType.fpcOrdinal() == 4) ||
                    (FGrantType.fpcOrdinal() == 6))
                          && (!SBStrUtils.stringIsEmpty(FAccessToken)) && ((FOptions & 0x4)
                          != 0x4);
                }
                else
                    FCode = SBStrUtils.EmptyString;
                // Reached on the second pass after FCode was cleared just above, so the reply is
                // read as the token endpoint's JSON.
                break;

                default:
                    return false;
            }
        // Shared tail for refresh, password, client-credentials and second-pass code replies; any
        // format or server error thrown here leaves FComplete false.
        processJsonResponse(HTTPResponseHeaders, Content);
        FComplete = true;
        return true;
    }

    /**
     * Builds a refresh_token request to FTokenURL with method code 2 and a form-encoded body.
     * Requires a stored refresh token and otherwise throws before touching any state. Resets the
     * access token, token type and expiry and restamps FExpiresStart, so the next process call
     * measures expires_in from now; FRefreshToken itself is kept because process uses it to
     * recognise the reply.
     */
    public final void refresh(int[] method, String[] URL, TElStringList Header, byte[][] Body)/* throws(TElOAuth2Error) */
    {
        URL[0] = null;
        Body[0] = null;
        method[0] = 0;
        if (SBStrUtils.stringIsEmpty(FRefreshToken))
            throw new EElOAuth2Error(174085, "No refresh token returned by authorization server");
        else
        {
            FAccessToken = SBStrUtils.EmptyString;
            FComplete = false;
            FExpiresIn = 0;
            FExpiresStart = SBDateUtils.dateTimeUtcNow();
            FExpiresAt = SBDateUtils.dateTimeAddYears(FExpiresStart, 1);
            FTokenType = SBStrUtils.EmptyString;

            method[0] = 2;
            URL[0] = FTokenURL;
            StringBuilder FullURL = new StringBuilder();

            SBOAuth2.setHeaderByName(Header, "Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            if (!SBStrUtils.stringIsEmpty(FCacheControl))
                SBOAuth2.setHeaderByName(Header, "Cache-Control", FCacheControl);

            this.appendParam(FullURL, "grant_type", this.getGrantTypeStr("refresh_token"));
            this.appendParam(FullURL, "refresh_token", FRefreshToken);

            // Client credentials always go in the body here, whatever FUseURLParams says.
            if (!SBStrUtils.stringIsEmpty(FClientID))
            {
                this.appendParam(FullURL, "client_id", FClientID);
                if (!SBStrUtils.stringIsEmpty(FClientSecret))
                    this.appendParam(FullURL, "client_secret", FClientSecret);
            }

            this.appendCustomParams(FullURL);

            String BodyStr = FullURL.toString();
            Object[] FullURLRef = {FullURL};
            SBUtils.freeAndNil(FullURLRef);
            FullURL = (StringBuilder)FullURLRef[0];
            Body[0] = SBUtils.bytesOfString(BodyStr);
            String[] BodyStrRef = new String[1];
            ArrayHelper.initStrings(BodyStrRef, 0);
            BodyStrRef[0] = BodyStr;
            SBUtils.releaseString(BodyStrRef);
            SBOAuth2.setHeaderByName(Header, "Content-Length", SBStrUtils.intToStr(Body[0] != null ? Body[0].length : 0));
        }
    }

    /**
     * Clears every token-related field and restamps the expiry window, then dispatches on the
     * grant type ordinal. FState, credentials, scope and custom parameters are kept, so the same
     * settings can start several exchanges. Authorization-code, implicit and hybrid grants produce
     * only a method code and an authorization URL with an empty body; password and
     * client-credentials grants also fill Header and Body. An ordinal outside 0 to 6 leaves method
     * 0 and an empty URL.
     */
    public final void start(int[] method, String[] URL, TElStringList Header, byte[][] Body)/* throws(TElOAuth2Error) */
    {
        URL[0] = null;
        Body[0] = null;
        method[0] = 0;
        FAccessToken = SBStrUtils.EmptyString;
        FCode = SBStrUtils.EmptyString;
        FCodeVerifier = SBStrUtils.EmptyString;
        FComplete = false;
        FExpiresStart = SBDateUtils.dateTimeUtcNow();
        FExpiresAt = SBDateUtils.dateTimeAddYears(FExpiresStart, 1);
        FExpiresIn = 0;
        FIdToken = SBStrUtils.EmptyString;
        FNonce = SBStrUtils.EmptyString;
        FRefreshToken = SBStrUtils.EmptyString;
        FTokenType = SBStrUtils.EmptyString;

        method[0] = 0;
        URL[0] = SBStrUtils.EmptyString;
        Body[0] = new byte[0];

        switch (FGrantType.fpcOrdinal())
        {
            // Each branch uses its own one-element holders and copies them out afterwards, so a
            // flow method that throws leaves the caller's outputs at the neutral values set above.
            case 0:
            {
                int[] flowMethod = new int[1];
                String[] flowURL = new String[1];
                ArrayHelper.initStrings(flowURL, 0);
                startAuthorizationCodeFlow(flowMethod, flowURL);
                method[0] = flowMethod[0];
                URL[0] = flowURL[0];
                break;
            }
            case 1:
            {
                int[] flowMethod = new int[1];
                String[] flowURL = new String[1];
                ArrayHelper.initStrings(flowURL, 0);
                startImplicitFlow(flowMethod, flowURL);
                method[0] = flowMethod[0];
                URL[0] = flowURL[0];
                break;
            }
            case 2:
            {
                int[] flowMethod = new int[1];
                String[] flowURL = new String[1];
                ArrayHelper.initStrings(flowURL, 0);
                byte[][] flowBody = new byte[1][];
                ArrayHelper.initByteArrays(flowBody, 0);
                // Header is passed straight through, so these flows write Content-Type,
                // Authorization and Content-Length into the caller's list.
                startResourceOwnerPasswordFlow(flowMethod, flowURL, Header, flowBody);
                method[0] = flowMethod[0];
                URL[0] = flowURL[0];
                Body[0] = flowBody[0];
                break;
            }
            case 3:
            {
                int[] flowMethod = new int[1];
                String[] flowURL = new String[1];
                ArrayHelper.initStrings(flowURL, 0);
                byte[][] flowBody = new byte[1][];
                ArrayHelper.initByteArrays(flowBody, 0);
                startClientCredentialsFlow(flowMethod, flowURL, Header, flowBody);
                method[0] = flowMethod[0];
                URL[0] = flowURL[0];
                Body[0] = flowBody[0];
                break;
            }
            case 4:
            case 5:
            case 6:
            {
                int[] flowMethod = new int[1];
                String[] flowURL = new String[1];
                ArrayHelper.initStrings(flowURL, 0);
                startHybridFlow(flowMethod, flowURL);
                method[0] = flowMethod[0];
                URL[0] = flowURL[0];
                break;
            }
        };
    }

    /**
     * Turns a JSON error reply into an exception and never returns normally. The error member must
     * be a string; error_description and error_uri are optional but must be strings when present,
     * otherwise a format error is thrown instead. The server error carries the code, description,
     * URI and the state this client holds, since the reply's state is not read here.
     */
    public static final void raiseJsonError(ProcessJsonVars vars, TElJsonObject Root)/* throws(TElOAuth2Error) */
    {
        String Code;
        String Msg = SBStrUtils.EmptyString;
        String Err = SBStrUtils.EmptyString;

        int LocPos = Root.indexOf("error");
        if (LocPos < 0)
        // No error specifier received
            throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "No error specifier received");

        TElJsonEntity Entry = Root.valueAtIndex(LocPos);
        TElJsonValue Value = null;
        if (Entry instanceof TElJsonValue)
            Value = (TElJsonValue)Entry;
        else
        // Invalid error specifier value type
            throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid error specified value type");

        if (!Value.getIsString())
            throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid error specified value type");

        Code = Value.getAsString();

        // Without error_description the message stays empty, because Err is still empty at that
        // point.
        LocPos = Root.indexOf("error_description");
        if (LocPos >= 0)
        {
            Entry = Root.valueAtIndex(LocPos);
            if (Entry instanceof TElJsonValue)
                Value = (TElJsonValue)Entry;
            else
            // Invalid error description value type
                throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid error description value type");

            if (Value.getIsString())
                Msg = Value.getAsString();
            else
            // Invalid error description value type
                throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid error description value type");
        }
        else
            Msg = Err;

        LocPos = Root.indexOf("error_uri");
        if (LocPos >= 0)
        {
            Entry = Root.valueAtIndex(LocPos);
            if (Entry instanceof TElJsonValue)
                Value = (TElJsonValue)Entry;
            else
            // Invalid error URI value type
                throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid error URI value type");

            if (Value.getIsString())
                Err = Value.getAsString();
            else
            // Invalid error URI value type
                throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid error URI value type");
        }

        throw new EElOAuth2ServerError(Code, Msg, Err, vars.self.FState);
    }

    /**
     * URL counterpart of raiseJsonError: error, error_description, error_uri and state are read
     * from the parameter string and URL-decoded. The returned state replaces FState before the
     * exception is built; because processUrlResponse has already required a match when FState was
     * set, this changes FState only when it was empty.
     */
    public static final void raiseUrlError(ProcessUrlVars vars, String query)/* throws(TElOAuth2Error) */
    {
        String Code = SBEncoding.urlDecode(SBOAuth2.getQueryParam(query, "error"), false);
        String Msg = SBEncoding.urlDecode(SBOAuth2.getQueryParam(query, "error_description"), false);
        String Err = SBEncoding.urlDecode(SBOAuth2.getQueryParam(query, "error_uri"), false);
        String St = SBEncoding.urlDecode(SBOAuth2.getQueryParam(query, "state"), false);
        vars.self.FState = St;
        throw new EElOAuth2ServerError(Code, Msg, Err, vars.self.getState());
    }

    /**
     * Creates a fresh PKCE verifier and returns the matching challenge. The verifier is 32 random
     * bytes in URL-safe base64 (44 standard base64 characters before the URL-safe conversion) and
     * is stored in FCodeVerifier for the later token request. For PKCE mode ordinal 2 the
     * challenge is the URL-safe base64 of the digest of the verifier's bytes; for any other mode
     * it is the verifier itself. Each call replaces the verifier, so only the most recently built
     * URL matches.
     */
    public static final String getCodeChallenge(StartCodeVars vars)
    {
        byte[] Tmp = new byte[0];
        String[] VerifierRef = new String[1];
        ArrayHelper.initStrings(VerifierRef, 0);
        VerifierRef[0] = vars.self.FCodeVerifier;
        SBUtils.releaseString(VerifierRef);
        vars.self.FCodeVerifier = VerifierRef[0];

        // setLength grows the empty array to 32 bytes before it is filled with random data.
        Tmp = (byte[])ArrayHelper.setLength(Tmp, new byte[32], false, true);
        SBRandom.sbRndGenerate(Tmp, 32);
        String Encoded = SBEncoding.base64EncodeArray(Tmp, false);
        byte[][] TmpRef = new byte[1][];
        ArrayHelper.initByteArrays(TmpRef, 0);
        TmpRef[0] = Tmp;
        SBUtils.releaseArray(TmpRef);
        vars.self.FCodeVerifier = SBEncoding.base64ToBase64Url(Encoded);
        String[] EncodedRef = new String[1];
        ArrayHelper.initStrings(EncodedRef, 0);
        EncodedRef[0] = Encoded;
        SBUtils.releaseString(EncodedRef);

        String Tmp2;
        // PKCE mode ordinal 2 uses an SHA-256 challenge
        if (vars.self.FPKCEMode.fpcOrdinal() == 2)
        {
            TElHashFunction H = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
            try
            {
                byte[] VerifierBytes = SBUtils.bytesOfString(vars.self.FCodeVerifier);
                H.update(VerifierBytes);
                byte[][] VerifierBytesRef = new byte[1][];
                ArrayHelper.initByteArrays(VerifierBytesRef, 0);
                VerifierBytesRef[0] = VerifierBytes;
                SBUtils.releaseArray(VerifierBytesRef);
                // finish returns the digest of the bytes passed to update; H is freed in the
                // finally block even if hashing throws.
                byte[] Digest = H.finish();
                String DigestStr = SBEncoding.base64EncodeArray(Digest, false);
                byte[][] DigestRef = new byte[1][];
                ArrayHelper.initByteArrays(DigestRef, 0);
                DigestRef[0] = Digest;
                SBUtils.releaseArray(DigestRef);
                Tmp2 = SBEncoding.base64ToBase64Url(DigestStr);
                String[] DigestStrRef = new String[1];
                ArrayHelper.initStrings(DigestStrRef, 0);
                DigestStrRef[0] = DigestStr;
                SBUtils.releaseString(DigestStrRef);
            }
            finally
            {
                Object[] HRef = {H};
                SBUtils.freeAndNil(HRef);
            }

        }
        else
            Tmp2 = vars.self.FCodeVerifier;

        return Tmp2;
    }

    /**
     * Defaults select the resource-owner password grant, no PKCE, URL-encoded scope and openid
     * insertion, and leave FCacheControl null. The expiry window starts now and reaches one year
     * ahead until a reply reports expires_in.
     */
    public TElOAuth2Client()
    {
        super();
        FAccessToken = SBStrUtils.EmptyString;
        FAuthURL = SBStrUtils.EmptyString;
        FClientID = SBStrUtils.EmptyString;
        FClientSecret = SBStrUtils.EmptyString;
        FCode = SBStrUtils.EmptyString;
        FCodeVerifier = SBStrUtils.EmptyString;
        FComplete = false;
        FCustomParams = null;
        FExpiresStart = SBDateUtils.dateTimeUtcNow();
        FExpiresAt = SBDateUtils.dateTimeAddYears(FExpiresStart, 1);
        FExpiresIn = 0;
        FGrantType = TSBOAuth2GrantType.oauthResourceOwnerPassword;
        FGrantTypeString = SBStrUtils.EmptyString;
        FIdToken = SBStrUtils.EmptyString;
        FNonce = SBStrUtils.EmptyString;
        FOptions = 0x1/*URL-encode scope*/ | 0x2/*ensure openid scope*/;
        FPassword = SBStrUtils.EmptyString;
        FPKCEMode = TSBOAuth2PKCEMode.pkceNone;
        FRedirectURL = SBStrUtils.EmptyString;
        FRefreshToken = SBStrUtils.EmptyString;
        FScope = SBStrUtils.EmptyString;
        FState = SBStrUtils.EmptyString;
        FTokenType = SBStrUtils.EmptyString;
        FTokenURL = SBStrUtils.EmptyString;
        FUseURLParams = false;
        FUserName = SBStrUtils.EmptyString;
    }

    /**
     * Frees the custom-parameter list before the base class teardown.
     */
    @Override
    public void Destroy()
    {
        Object[] ParamsRef = {FCustomParams};
        SBUtils.freeAndNil(ParamsRef);
        FCustomParams = (TElStringList)ParamsRef[0];
        super.Destroy();
    }

    /**
     * Appends every custom pair in list order through appendParam, so values are URL-encoded and a
     * name equal to a built-in parameter is sent a second time rather than replacing it. Does
     * nothing when no list exists.
     */
    public final void appendCustomParams(StringBuilder FullURL)/* throws(TElOAuth2Error) */
    {
        if (FCustomParams != null)
        {
            for (int Last = this.FCustomParams.getCount() - 1, I = 0; I <= Last; I++)
            {
                this.appendParam(FullURL, this.FCustomParams.name(I), this.FCustomParams.value(I));
            }
        }
    }

    /**
     * Adds name=value to a query or form string. '&' is inserted only when the buffer is non-empty
     * and does not end in '?', so both a bare form body and a URL ending in '?' start cleanly.
     * Example: 'AuthURL?' followed by response_type=code and client_id=app gives
     * 'AuthURL?response_type=code&client_id=app'. The name is never encoded.
     */
    public final void appendParam(StringBuilder Buffer, String ParamName, String ParamValue)/* throws(TElOAuth2Error) */
    {
        int L = Buffer.length();
        if (L != 0)
            if (Buffer.charAt(L - 1) != '?')
                Buffer.append('&');

        Buffer.append(ParamName);
        Buffer.append('=');

        // Scope is left unencoded unless option 0x1 is set
        if (!SBStrUtils.stringEqualsIgnoreCase(ParamName, "scope") || ((FOptions & 0x1) == 0x1))
            Buffer.append(SBEncoding.urlEncode(ParamValue));
        else
            Buffer.append(ParamValue);
    }

    /**
     * Replaces all custom parameters by loading Params into this object's own list through assign,
     * creating the list first if needed; passing null removes them all.
     */
    public final void applyCustomParams(TElStringList Params)
    {
        if (Params != null)
        {
            if (this.FCustomParams == null)
                this.FCustomParams = new TElStringList();
            this.FCustomParams.assign(Params);
        }
        else
            this.clearCustomParams();
    }

    public final void clearCustomParams()
    {
        Object[] ParamsRef = {this.FCustomParams};
        SBUtils.freeAndNil(ParamsRef);
        this.FCustomParams = (TElStringList)ParamsRef[0];
    }

    /**
     * With option 0x2 set, makes sure openid is among the space-separated scopes: returns the
     * input unchanged if any part equals openid ignoring case, prefixes 'openid ' otherwise, and
     * returns 'openid' for an empty scope. Examples: 'email profile' becomes 'openid email
     * profile'; 'OpenID email' is unchanged. With 0x2 clear the input is returned as given, even
     * when empty.
     */
    public final String ensureOpenIdScope(String Scope)/* throws(TElOAuth2Error) */
    {
        String[] Parts = new String[0];
        ArrayHelper.initStrings(Parts, 0);

        if ((FOptions & 0x2) != 0)
            if (!SBStrUtils.stringIsEmpty(Scope))
            {
                Parts = SBStrUtils.stringSplit(Scope, ' ', true);
                for (int Last = ((Parts != null) ? Parts.length : 0) - 1, I = 0; I <= Last; I++)
                    if (SBStrUtils.stringEqualsIgnoreCase(Parts[I], "openid"))
                        return Scope;

                String[] Joined = new String[1];
                ArrayHelper.initStrings(Joined, 0);
                Joined[0] = "";
                ArrayHelper.concatStrings("openid ", Scope, Joined);
                Scope = Joined[0];
            }
            else
                Scope = "openid";

        return Scope;
    }

    /**
     * Returns the lower-cased text form of 8 fresh random bytes, giving a new random nonce on each
     * call.
     */
    public final String generateNonce()
    {
        byte[] Tmp = (byte[])ArrayHelper.setLength(new byte[0], new byte[8], false, true);
        SBRandom.sbRndGenerate(Tmp, 0, Tmp != null ? Tmp.length : 0);
        return SBStrUtils.stringToLower(SBBufferUtils.binaryToString(Tmp));
    }

    public String getAccessToken()
    {
        return FAccessToken;
    }

    public String getAuthURL()
    {
        return FAuthURL;
    }

    public String getCacheControl()
    {
        return FCacheControl;
    }

    public String getClientID()
    {
        return FClientID;
    }

    public String getClientSecret()
    {
        return FClientSecret;
    }

    /**
     * start and refresh reset this flag; the hybrid early finish in process returns true without
     * setting it.
     */
    public boolean getComplete()
    {
        return FComplete;
    }

    /**
     * Empty string when no list exists; otherwise the list's value lookup for Name.
     */
    public final String getCustomParam(String Name)
    {
        return (this.FCustomParams != null) ? this.FCustomParams.value(Name) : SBStrUtils.EmptyString;
    }

    public java.util.Date getExpiresAt()
    {
        return FExpiresAt;
    }

    /**
     * Seconds from the last reply; 0 when the reply did not report a lifetime, or in a redirect
     * when the value is not an integer.
     */
    public int getExpiresIn()
    {
        return FExpiresIn;
    }

    public TSBOAuth2GrantType getGrantType()
    {
        TSBOAuth2GrantType codeGrant = TSBOAuth2GrantType.oauthAuthorizationCode;
        return FGrantType;
    }

    /**
     * Returns FGrantTypeString when it is set and non-empty, otherwise DefaultValue; every
     * token-request builder passes its standard grant name, e.g. 'password', so one override
     * string replaces them all.
     */
    public final String getGrantTypeStr(String DefaultValue)
    {
        return (FGrantTypeString != null && FGrantTypeString.length() > 0) ? FGrantTypeString : DefaultValue;
    }

    public String getGrantTypeString()
    {
        return FGrantTypeString;
    }

    public String getIDToken()
    {
        return FIdToken;
    }

    public int getOptions()
    {
        return FOptions;
    }

    public TSBOAuth2PKCEMode getPKCEMode()
    {
        TSBOAuth2PKCEMode noPKCE = TSBOAuth2PKCEMode.pkceNone;
        return FPKCEMode;
    }

    public String getPassword()
    {
        return FPassword;
    }

    public String getRedirectURL()
    {
        return FRedirectURL;
    }

    public String getRefreshToken()
    {
        return FRefreshToken;
    }

    public String getScope()
    {
        return FScope;
    }

    public String getState()
    {
        return FState;
    }

    public String getTokenType()
    {
        return FTokenType;
    }

    public String getTokenURL()
    {
        return FTokenURL;
    }

    public boolean getUseURLParams()
    {
        return FUseURLParams;
    }

    public String getUserName()
    {
        return FUserName;
    }

    /**
     * Parses Content as the JSON object root of a token reply. Requires a Content-Type header
     * whose value, as reduced by getHeaderParam, matches one of five JSON or JavaScript media
     * types ignoring case; anything else throws a format error naming the type.
     * processJsonResponse frees the returned object when done.
     */
    public final TElJsonObject parseJsonResponse(TElStringList HTTPResponseHeaders, byte[] Content)/* throws(TElOAuth2Error) */
    {
        String CType = SBOAuth2.getHeaderByName(HTTPResponseHeaders, "Content-Type");
        if (SBStrUtils.stringIsEmpty(CType))
            throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "No content type specified in the response header");

        CType = SBOAuth2.getHeaderParam(CType, SBStrUtils.EmptyString);
        if (SBStrUtils.stringEquals(CType, "application/js", true) ||
                SBStrUtils.stringEquals(CType, "application/json", true) ||
                SBStrUtils.stringEquals(CType, "application/javascript", true) ||
                SBStrUtils.stringEquals(CType, "application/x-javascript", true) ||
                SBStrUtils.stringEquals(CType, "text/javascript", true))
        {
            try
            {
                TElJsonObject result = null;
                TElJsonEntity Parsed = TElJsonEntity.read(Content);
                // A valid JSON array or scalar is freed and rejected, since token replies must be
                // objects.
                if (Parsed instanceof TElJsonObject)
                    result = (TElJsonObject)Parsed;
                else
                {
                    Object[] ParsedRef = {Parsed};
                    SBUtils.freeAndNil(ParsedRef);
                    Parsed = (TElJsonEntity)ParsedRef[0];
                    throw new EElOAuth2Error(174082, "JSON root entity must be an object");
                }
                return result;
            }
            catch (Exception e)
            {
                // Exceptions, including the non-object error just above, go to
                // defaultExceptionHandler; when it returns false they are rewrapped as a format
                // error carrying the original message, otherwise rethrown unchanged.
                if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                {
                    String msg = e.getMessage();
                    throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", msg);

                }
                throw e;
            }

        }

        throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", CType);
    }

    /**
     * Reads a token endpoint's JSON reply into the client's fields in a fixed order: state check,
     * error check, then access_token and token_type as required strings, then optional expires_in,
     * refresh_token, scope and id_token. Fields already assigned stay set if a later check throws;
     * a bad token_type after a good access_token leaves FAccessToken filled. The parsed root is
     * freed in every case.
     */
    public final void processJsonResponse(TElStringList HTTPResponseHeaders, byte[] Content)/* throws(TElOAuth2Error) */
    {
        int I;

        ProcessJsonVars vars = new ProcessJsonVars();

        vars.self = this;
        TElJsonObject Root = this.parseJsonResponse(HTTPResponseHeaders, Content);
        try
        {
            // Check state
            if (!SBStrUtils.stringIsEmpty(vars.self.FState))
            {
                // When FState is set the reply must contain state as a string exactly equal to it,
                // otherwise a format error is thrown.
                I = Root.indexOf("state");
                if (I < 0)
                    throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid state parameter value");

                TElJsonEntity Entry = Root.valueAtIndex(I);
                TElJsonValue Value = null;
                if (Entry instanceof TElJsonValue)
                    Value = (TElJsonValue)Entry;
                else
                    throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid state parameter value");

                if (!Value.getIsString())
                    throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid state parameter value");

                if (!SBStrUtils.stringEquals(Value.getAsString(), vars.self.FState))
                    throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid state parameter value");

            }

            // Check for error
            if (Root.indexOf("error") >= 0)
                raiseJsonError(vars, Root);

            // access_token
            I = Root.indexOf("access_token");
            if (I < 0)
                throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "No access token returned by authorization server");

            TElJsonEntity Entry = Root.valueAtIndex(I);
            TElJsonValue Value = null;
            if (Entry instanceof TElJsonValue)
                Value = (TElJsonValue)Entry;
            else
                throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid access token value type");

            if (!Value.getIsString())
                throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid access token value type");

            {
                String accessToken = Value.getAsString();
                vars.self.FAccessToken = accessToken;
            }

            // token_type
            I = Root.indexOf("token_type");
            if (I < 0)
                throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "No token type returned by authorization server");

            Value = null;
            Entry = Root.valueAtIndex(I);
            if (Entry instanceof TElJsonValue)
                Value = (TElJsonValue)Entry;
            else
                throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid token type value type");

            if (!Value.getIsString())
                throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid token type value type");

            {
                String tokenType = Value.getAsString();
                vars.self.FTokenType = tokenType;
            }

            // expires
            I = Root.indexOf("expires_in");
            if (I >= 0)
            {
                Entry = Root.valueAtIndex(I);
                if (Entry instanceof TElJsonValue)
                    Value = (TElJsonValue)Entry;
                else
                    throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid expires value type");
                try
                {
                    // The number is rounded to an int, e.g. 3599.6 becomes 3600; if getAsNumber
                    // throws, defaultExceptionHandler decides between a format error and
                    // rethrowing.
                    int expiresIn = (int)ArrayHelper.round(Value.getAsNumber());
                    vars.self.FExpiresIn = expiresIn;
                }
                catch (Exception e)
                {
                    if (!SBBaseClasses.defaultExceptionHandler(e, vars.self.getInternalObjectID()))
                        throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid expires value type");
                    throw e;
                }

                // Zero or negative lifetimes leave FExpiresAt at its default. Example: start stamp
                // T and expires_in 3600 give FExpiresAt of T plus one hour.
                if (vars.self.FExpiresIn > 0)
                {
                    java.util.Date expiresAt = SBDateUtils.dateTimeAddSeconds(vars.self.FExpiresStart, vars.self.FExpiresIn);
                    vars.self.FExpiresAt = expiresAt;
                }
            }

            // refresh_token, optional
            I = Root.indexOf("refresh_token");
            // A refresh_token in the reply replaces the stored one only when present.
            if (I >= 0)
            {
                Entry = Root.valueAtIndex(I);
                if (Entry instanceof TElJsonValue)
                    Value = (TElJsonValue)Entry;
                else
                    throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid refresh token value type");

                if (!Value.getIsString())
                    throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid refresh token value type");

                {
                    String refreshToken = Value.getAsString();
                    vars.self.FRefreshToken = refreshToken;
                }
            }

            // scope, optional
            I = Root.indexOf("scope");
            if (I >= 0)
            {
                Entry = Root.valueAtIndex(I);
                if (Entry instanceof TElJsonValue)
                    Value = (TElJsonValue)Entry;
                else
                    throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid scope value type");

                if (!Value.getIsString())
                    throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "Invalid scope value type");

                {
                    String scope = Value.getAsString();
                    vars.self.FScope = scope;
                }
            }

            // id_token, optional
            TElJsonEntity vleft = (TElJsonEntity) Root.getValueIfExists("id_token");

            String idToken;
            if (vleft != null) { // Ensure that entry value is not nil, otherwise do not assign
                idToken = ((TElJsonValue) vleft).getAsString();
                vars.self.FIdToken = idToken;
            }

        }
        finally
        {
            Object[] RootRef = {Root};
            SBUtils.freeAndNil(RootRef);
            Root = (TElJsonObject)RootRef[0];
        }
    }

    /**
     * Extracts the authorization result from the redirect the server issued. The redirect target
     * comes from the first header line: a line starting 'GET ' yields its text up to the last
     * space, a line starting 'HTTP/1.' requires status 302 and a Location header, and any other
     * line is used as the URL as it stands. Code grants (ordinal 0) read the query, all others the
     * fragment. After the state and error checks, fields are assigned in a fixed order.
     */
    public final void processUrlResponse(TElStringList HTTPResponseHeaders)/* throws(TElOAuth2Error) */
    {
        String ResultURL;

        String UnsafeParams;

        String Params;

        ProcessUrlVars vars = new ProcessUrlVars();
        vars.self = this;
        // An empty or missing header list fails with the same message as a missing Location.
        if ((HTTPResponseHeaders == null) || (HTTPResponseHeaders.getCount() == 0))
            throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "No Location field in the response");

        // There must be HTTP Response
        UnsafeParams = HTTPResponseHeaders.getString(0);
        if (!SBStrUtils.stringStartsWith(UnsafeParams, "HTTP/1.", true))
        {
            if (SBStrUtils.stringStartsWith(UnsafeParams, "GET ", true))
                UnsafeParams = SBStrUtils.stringTrim(
                        SBStrUtils.stringSubstring(
                                UnsafeParams,
                                5,
                                SBStrUtils.stringLastIndexOf(UnsafeParams, ' ') - 5)
                );
        }
        else
        {
            // The status code is the text between the first and second spaces, e.g. '302' in
            // 'HTTP/1.1 302 Found'; a non-numeric code parses as 0 and fails, while a line with no
            // second space skips the check.
            int L = SBStrUtils.stringIndexOf(UnsafeParams, ' ');
            if (L >= 1)
            {
                int L2 = SBStrUtils.stringIndexOf(UnsafeParams, ' ', L + 1);
                if (L2 >= 1)
                {
                    L = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(UnsafeParams, L + 1, L2 - L - 1), 0);
                    if (L != 302)
                        throw new EElOAuth2Error(174081, L, "Invalid HTTP response code received (%d) while %d expected", L, 302);

                }
            }
            UnsafeParams = SBOAuth2.getHeaderByName(HTTPResponseHeaders, "Location");
            if (SBStrUtils.stringIsEmpty(UnsafeParams))
                throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "No Location field in the response");

        }

        // There must be a parameters in fragment or query of the URL
        switch (vars.self.FGrantType.fpcOrdinal())
        {
            case 0:
                Params = SBOAuth2.getQueryFromURL(UnsafeParams);
                break;
            default:
                Params = SBOAuth2.getFragmentFromURL(UnsafeParams);
                break;
        };
        // A URL whose query or fragment comes back empty means the server sent no result.
        if (SBStrUtils.stringIsEmpty(Params))
            throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "No authorization result data");

        Params = SBStrUtils.stringRemove(Params, 1, 1);

        // check state, if necessary
        if (!SBStrUtils.stringIsEmpty(vars.self.FState))
        {
            // An absent or different state rejects the redirect before any field is read.
            UnsafeParams = SBOAuth2.getQueryParam(Params, "state");
            if (!SBStrUtils.stringIsEmpty(UnsafeParams) && SBStrUtils.stringEquals(UnsafeParams, vars.self.FState))
            {
            }
            else
                throw new EElOAuth2Error(174083, "Invalid state parameter value");

        }

        // Check for error
        if (!SBStrUtils.stringIsEmpty(SBOAuth2.getQueryParam(Params, "error")))
            raiseUrlError(vars, Params);


        // code, access_token, token_type, id_token and expires_in are assigned on every call, so a
        // parameter missing from this redirect still overwrites its field; an expires_in that is
        // not an integer becomes 0.
        UnsafeParams = SBOAuth2.getQueryParam(Params, "code");
        {
            String code = SBEncoding.urlDecode(UnsafeParams, false);
            vars.self.FCode = code;
        }

        UnsafeParams = SBOAuth2.getQueryParam(Params, "access_token");
        {
            String accessToken = SBEncoding.urlDecode(UnsafeParams, false);
            vars.self.FAccessToken = accessToken;
        }

        UnsafeParams = SBOAuth2.getQueryParam(Params, "token_type");
        {
            String tokenType = SBEncoding.urlDecode(UnsafeParams, false);
            vars.self.FTokenType = tokenType;
        }

        UnsafeParams = SBOAuth2.getQueryParam(Params, "id_token");
        {
            String idToken = SBEncoding.urlDecode(UnsafeParams, false);
            vars.self.FIdToken = idToken;
        }

        UnsafeParams = SBOAuth2.getQueryParam(Params, "expires_in");
        {
            int expiresIn = SBStrUtils.strToIntDef(UnsafeParams, 0);
            vars.self.FExpiresIn = expiresIn;
        }

        // Positive lifetimes move the expiry relative to the FExpiresStart stamped by start.
        if (vars.self.FExpiresIn > 0)
        {
            java.util.Date expiresAt = SBDateUtils.dateTimeAddSeconds(vars.self.FExpiresStart, vars.self.FExpiresIn);
            vars.self.FExpiresAt = expiresAt;
        }

        // refresh_token, optional
        ResultURL = SBOAuth2.getQueryParam(Params, "refresh_token");
        ResultURL = SBEncoding.urlDecode(ResultURL, false);
        // refresh_token and scope replace stored values only when non-empty after decoding.
        if (!SBStrUtils.stringIsEmpty(ResultURL))
        {
            String refreshToken = ResultURL;
            vars.self.FRefreshToken = refreshToken;
        }

        // scope, optional
        ResultURL = SBOAuth2.getQueryParam(Params, "scope");
        ResultURL = SBEncoding.urlDecode(ResultURL, false);
        if (!SBStrUtils.stringIsEmpty(ResultURL))
        {
            String scope = ResultURL;
            vars.self.FScope = scope;
        }


    }

    public void setAuthURL(String Value)
    {
        FAuthURL = Value;
    }

    public void setCacheControl(String Value)
    {
        FCacheControl = Value;
    }

    public void setClientID(String Value)
    {
        FClientID = Value;
    }

    public void setClientSecret(String Value)
    {
        FClientSecret = Value;
    }

    /**
     * Sets or updates one custom parameter; an empty Name throws. With no list yet, an empty Value
     * returns without creating a list. After setValue, a list left with no entries is freed.
     */
    public final void setCustomParam(String Name, String Value)/* throws(TElOAuth2Error) */
    {
        if (SBStrUtils.stringIsEmpty(Name))
            throw new EElOAuth2Error(174086, "Name of custom parameter must not be empty");

        if (this.FCustomParams == null)
        {
            if (SBStrUtils.stringIsEmpty(Value))
                return;
            this.FCustomParams = new TElStringList();
        }

        this.FCustomParams.setValue(Name, Value);
        if (this.FCustomParams.getCount() == 0)
        {
            Object[] ParamsRef = {this.FCustomParams};
            SBUtils.freeAndNil(ParamsRef);
            this.FCustomParams = (TElStringList)ParamsRef[0];
        }
    }

    /**
     * Read by start, process and processUrlResponse, so changing it mid-exchange changes how
     * replies are parsed.
     */
    public void setGrantType(TSBOAuth2GrantType Value)
    {
        FGrantType = Value;
    }

    public void setGrantTypeString(String Value)
    {
        FGrantTypeString = Value;
    }

    /**
     * Replaces all option bits at once; the constructor's 0x1 and 0x2 defaults must be included to
     * keep them.
     */
    public void setOptions(int Value)
    {
        FOptions = Value;
    }

    /**
     * Read when the authorization-code URL is built; ordinal 0 means no challenge is sent.
     */
    public void setPKCEMode(TSBOAuth2PKCEMode Value)
    {
        FPKCEMode = Value;
    }

    public void setPassword(String Value)
    {
        FPassword = Value;
    }

    public void setRedirectURL(String Value)
    {
        FRedirectURL = Value;
    }

    /**
     * A non-empty value lets refresh run without a prior exchange and makes the next process call
     * treat its reply as a refresh answer.
     */
    public void setRefreshToken(String Value)
    {
        FRefreshToken = Value;
    }

    public void setScope(String Value)
    {
        FScope = Value;
    }

    /**
     * Sent in authorization URLs and then required to match in replies.
     */
    public void setState(String Value)
    {
        FState = Value;
    }

    public void setTokenURL(String Value)
    {
        FTokenURL = Value;
    }

    public void setUseURLParams(boolean Value)
    {
        FUseURLParams = Value;
    }

    public void setUserName(String Value)
    {
        FUserName = Value;
    }

    /**
     * Builds the code-grant authorization URL: FAuthURL plus '?', then response_type=code,
     * client_id even if empty, optional redirect_uri, scope and state, PKCE parameters when
     * enabled, and custom parameters; method code 1 and no body. Example: client 'app', state
     * 'xyz', no redirect, scope or PKCE gives
     * 'AuthURL?response_type=code&client_id=app&state=xyz'.
     */
    public final void startAuthorizationCodeFlow(int[] Method, String[] URL)/* throws(TElOAuth2Error) */
    {
        StartCodeVars vars = new StartCodeVars();
        URL[0] = null;
        Method[0] = 0;

        vars.self = this;

        StringBuilder FullURL = new StringBuilder();
        Method[0] = 1;
        FullURL.append(vars.self.FAuthURL);
        FullURL.append('?');


        String Tmp = null;

        this.appendParam(FullURL, "response_type", "code");
        this.appendParam(FullURL, "client_id", vars.self.FClientID);

        if (!SBStrUtils.stringIsEmpty(vars.self.FRedirectURL))
            this.appendParam(FullURL, "redirect_uri", vars.self.FRedirectURL);

        // Grant ordinal 0 sends the scope as configured and omits it when empty; any other ordinal
        // routes it through ensureOpenIdScope and sends the result when non-empty.
        if (vars.self.FGrantType.fpcOrdinal() != 0)
        {
            Tmp = this.ensureOpenIdScope(vars.self.FScope);
            if (!SBStrUtils.stringIsEmpty(Tmp))
                this.appendParam(FullURL, "scope", Tmp);
            String[] TmpRef = new String[1];
            ArrayHelper.initStrings(TmpRef, 0);
            TmpRef[0] = Tmp;
            SBUtils.releaseString(TmpRef);
        }
        else
        if (!SBStrUtils.stringIsEmpty(vars.self.FScope))
            this.appendParam(FullURL, "scope", vars.self.FScope);


        if (!SBStrUtils.stringIsEmpty(vars.self.FState))
            this.appendParam(FullURL, "state", vars.self.FState);

        // Any non-zero PKCE mode adds a code_challenge and stores a new verifier for the token
        // request that process builds later; only mode 2 also sends code_challenge_method.
        if (vars.self.FPKCEMode.fpcOrdinal() != 0)
        {
            Tmp = getCodeChallenge(vars);
            this.appendParam(FullURL, "code_challenge", Tmp);
            String[] TmpRef = new String[1];
            ArrayHelper.initStrings(TmpRef, 0);
            TmpRef[0] = Tmp;
            SBUtils.releaseString(TmpRef);
            if (vars.self.FPKCEMode.fpcOrdinal() == 2)
                this.appendParam(FullURL, "code_challenge_method", "S256");

        }

        this.appendCustomParams(FullURL);

        URL[0] = FullURL.toString();
        Object[] FullURLRef = {FullURL};
        SBUtils.freeAndNil(FullURLRef);
        FullURL = (StringBuilder)FullURLRef[0];
    }

    /**
     * Builds a form-encoded client_credentials request to FTokenURL with method code 2, writing
     * Content-Type, optional Cache-Control, optional Authorization and Content-Length into Header.
     * Body parameters are grant_type, client credentials when FUseURLParams is set, optional
     * scope, and custom parameters.
     */
    public final void startClientCredentialsFlow(int[] Method, String[] URL, TElStringList Header, byte[][] Body)/* throws(TElOAuth2Error) */
    {
        URL[0] = null;
        Body[0] = null;
        Method[0] = 0;
        StringBuilder FullURL = new StringBuilder();
        Method[0] = 2;
        URL[0] = FTokenURL;

        SBOAuth2.setHeaderByName(Header, "Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        if (!SBStrUtils.stringIsEmpty(FCacheControl))
            SBOAuth2.setHeaderByName(Header, "Cache-Control", FCacheControl);

        // Basic authentication joins ID and secret with a colon and base64-encodes the result;
        // 'app' and 's3' give 'Basic YXBwOnMz'. An empty secret still yields 'app:' here, whereas
        // the body form omits an empty secret.
        if ((!FUseURLParams) && (!SBStrUtils.stringIsEmpty(FClientID)))
        {
            String[] Credentials = new String[1];
            ArrayHelper.initStrings(Credentials, 0);
            Credentials[0] = "";
            String[] Parts = new String[3];
            ArrayHelper.initStrings(Parts, 0);
            Parts[0] = FClientID;
            Parts[1] = ":";
            Parts[2] = FClientSecret;
            ArrayHelper.concatArray(Credentials, Parts);
            String Encoded = SBEncoding.base64EncodeString(Credentials[0], false);
            String[] AuthValue = new String[1];
            ArrayHelper.initStrings(AuthValue, 0);
            AuthValue[0] = "";
            ArrayHelper.concatStrings("Basic ", Encoded, AuthValue);
            SBOAuth2.setHeaderByName(Header, "Authorization", AuthValue[0]);
            String[] EncodedRef = new String[1];
            ArrayHelper.initStrings(EncodedRef, 0);
            EncodedRef[0] = Encoded;
            SBUtils.releaseString(EncodedRef);
        }

        this.appendParam(FullURL, "grant_type", this.getGrantTypeStr("client_credentials"));

        if (this.FUseURLParams && !SBStrUtils.stringIsEmpty(this.FClientID))
        {
            this.appendParam(FullURL, "client_id", this.FClientID);
            if (!SBStrUtils.stringIsEmpty(this.FClientSecret))
                this.appendParam(FullURL, "client_secret", this.FClientSecret);
        }

        // Scope is sent exactly as configured, without ensureOpenIdScope.
        if (!SBStrUtils.stringIsEmpty(this.FScope))
            this.appendParam(FullURL, "scope", this.FScope);

        this.appendCustomParams(FullURL);

        String BodyStr = FullURL.toString();
        Object[] FullURLRef = {FullURL};
        SBUtils.freeAndNil(FullURLRef);
        FullURL = (StringBuilder)FullURLRef[0];
        Body[0] = SBUtils.bytesOfString(BodyStr);
        String[] BodyStrRef = new String[1];
        ArrayHelper.initStrings(BodyStrRef, 0);
        BodyStrRef[0] = BodyStr;
        SBUtils.releaseString(BodyStrRef);
        SBOAuth2.setHeaderByName(Header, "Content-Length", SBStrUtils.intToStr(Body[0] != null ? Body[0].length : 0));
    }

    /**
     * Builds the hybrid authorization URL: response_type from the ordinal (4 'code token', 5 'code
     * id_token', 6 'code id_token token'), then client_id, optional redirect_uri and state, scope,
     * a fresh nonce kept in FNonce, and custom parameters; method code 1 and no body. Any other
     * ordinal leaves out response_type.
     */
    public final void startHybridFlow(int[] Method, String[] URL)/* throws(TElOAuth2Error) */
    {
        URL[0] = null;
        Method[0] = 0;
        StringBuilder FullURL = new StringBuilder();
        Method[0] = 1;
        FullURL.append(FAuthURL);
        FullURL.append('?');

        switch (FGrantType.fpcOrdinal())
        {
            case 4:
                this.appendParam(FullURL, "response_type", "code token");
                break;

            case 5:
                this.appendParam(FullURL, "response_type", "code id_token");
                break;

            case 6:
                this.appendParam(FullURL, "response_type", "code id_token token");
                break;
        };

        this.appendParam(FullURL, "client_id", FClientID);

        if (!SBStrUtils.stringIsEmpty(FRedirectURL))
            this.appendParam(FullURL, "redirect_uri", FRedirectURL);

        if (!SBStrUtils.stringIsEmpty(FState))
            this.appendParam(FullURL, "state", FState);

        String ScopesStr = ensureOpenIdScope(FScope);
        if (!SBStrUtils.stringIsEmpty(FScope))
            this.appendParam(FullURL, "scope", ScopesStr);
        String[] ScopesRef = new String[1];
        ArrayHelper.initStrings(ScopesRef, 0);
        ScopesRef[0] = ScopesStr;
        SBUtils.releaseString(ScopesRef);

        FNonce = generateNonce();
        this.appendParam(FullURL, "nonce", FNonce);

        this.appendCustomParams(FullURL);

        URL[0] = FullURL.toString();
        Object[] FullURLRef = {FullURL};
        SBUtils.freeAndNil(FullURLRef);
        FullURL = (StringBuilder)FullURLRef[0];
    }

    /**
     * Builds the implicit-grant authorization URL with response_type=token, client_id, optional
     * redirect_uri and state, scope and custom parameters; method code 1 and no body. For ordinal
     * 1 the scope is sent as configured and only when non-empty; other ordinals route it through
     * ensureOpenIdScope and always send it.
     */
    public final void startImplicitFlow(int[] Method, String[] URL)/* throws(TElOAuth2Error) */
    {
        URL[0] = null;
        Method[0] = 0;
        StringBuilder FullURL = new StringBuilder();
        Method[0] = 1;
        FullURL.append(FAuthURL);
        FullURL.append('?');

         this.appendParam(FullURL,"response_type","token");

        this.appendParam(FullURL, "client_id", FClientID);

        if (!SBStrUtils.stringIsEmpty(FRedirectURL))
            this.appendParam(FullURL, "redirect_uri", FRedirectURL);

        if (!SBStrUtils.stringIsEmpty(FState))
            this.appendParam(FullURL, "state", FState);

        if (FGrantType.fpcOrdinal() != 1)
        {
            String ScopesStr = ensureOpenIdScope(FScope);
            this.appendParam(FullURL, "scope", ScopesStr);
            String[] ScopesRef = new String[1];
            ArrayHelper.initStrings(ScopesRef, 0);
            ScopesRef[0] = ScopesStr;
            SBUtils.releaseString(ScopesRef);
        }
        else
        if (!SBStrUtils.stringIsEmpty(FScope))
            this.appendParam(FullURL, "scope", FScope);

        this.appendCustomParams(FullURL);

        URL[0] = FullURL.toString();
        Object[] FullURLRef = {FullURL};
        SBUtils.freeAndNil(FullURLRef);
        FullURL = (StringBuilder)FullURLRef[0];
    }

    /**
     * Same request shape as the client-credentials builder plus username and password fields,
     * which pass through utf8Encode and then the URL encoding in appendParam. Order: grant_type,
     * username, password, optional body credentials, optional scope, custom parameters; username
     * and password are sent even when empty.
     */
    public final void startResourceOwnerPasswordFlow(int[] Method, String[] URL, TElStringList Header, byte[][] Body)/* throws(TElOAuth2Error) */
    {
        URL[0] = null;
        Body[0] = null;
        Method[0] = 0;
        StringBuilder FullURL = new StringBuilder();
        Method[0] = 2;
        URL[0] = FTokenURL;

        SBOAuth2.setHeaderByName(Header, "Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        if (!SBStrUtils.stringIsEmpty(FCacheControl))
            SBOAuth2.setHeaderByName(Header, "Cache-Control", FCacheControl);

        if ((!FUseURLParams) && (!SBStrUtils.stringIsEmpty(FClientID)))
        {
            String[] Credentials = new String[1];
            ArrayHelper.initStrings(Credentials, 0);
            Credentials[0] = "";
            String[] Parts = new String[3];
            ArrayHelper.initStrings(Parts, 0);
            Parts[0] = FClientID;
            Parts[1] = ":";
            Parts[2] = FClientSecret;
            ArrayHelper.concatArray(Credentials, Parts);
            String Encoded = SBEncoding.base64EncodeString(Credentials[0], false);
            String[] AuthValue = new String[1];
            ArrayHelper.initStrings(AuthValue, 0);
            AuthValue[0] = "";
            ArrayHelper.concatStrings("Basic ", Encoded, AuthValue);
            SBOAuth2.setHeaderByName(Header, "Authorization", AuthValue[0]);
            String[] EncodedRef = new String[1];
            ArrayHelper.initStrings(EncodedRef, 0);
            EncodedRef[0] = Encoded;
            SBUtils.releaseString(EncodedRef);
        }

        this.appendParam(FullURL, "grant_type", this.getGrantTypeStr("password"));
        this.appendParam(FullURL, "username", SBOAuth2.utf8Encode(FUserName));
        this.appendParam(FullURL, "password", SBOAuth2.utf8Encode(FPassword));

        if (FUseURLParams && !SBStrUtils.stringIsEmpty(FClientID))
        {
            this.appendParam(FullURL, "client_id", FClientID);
            if (!SBStrUtils.stringIsEmpty(FClientSecret))
                this.appendParam(FullURL, "client_secret", FClientSecret);
        }

        if (!SBStrUtils.stringIsEmpty(FScope))
            this.appendParam(FullURL, "scope", FScope);

        this.appendCustomParams(FullURL);

        String BodyStr = FullURL.toString();
        Object[] FullURLRef = {FullURL};
        SBUtils.freeAndNil(FullURLRef);
        FullURL = (StringBuilder)FullURLRef[0];
        Body[0] = SBUtils.bytesOfString(BodyStr);
        String[] BodyStrRef = new String[1];
        ArrayHelper.initStrings(BodyStrRef, 0);
        BodyStrRef[0] = BodyStr;
        SBUtils.releaseString(BodyStrRef);
        SBOAuth2.setHeaderByName(Header, "Content-Length", SBStrUtils.intToStr(Body[0] != null ? Body[0].length : 0));
    }

     static {
        // The helper has an empty body, so class loading does nothing more here.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
