/*
 * Runs a multi-step user authentication in which each user has an ordered list of method names
 * ("password", "otp-h", "otp-t", "dcauth" or listener-defined ones) separated by ";" or ",".
 * beginAuthentication builds the list, starts the first method and serializes an AuthLog into
 * userState.authData. Each client response is then passed with that XML to verifyAuthResponse,
 * which checks the current method, drops it from the list on a final result, starts the next one
 * and writes the updated log back. Results are 0 for more steps needed, 1 for success and 2 for
 * failure, mirrored in userState.port beside the remaining methods in query and the tried methods
 * in path. Local accounts come from userStore, while unknown users and custom methods are left to
 * the AuthenticatorEvents listener, which can also rewrite method lists and results; dcauth
 * exchanges serialized DC state through TElBasicDCAuthenticator and validates server certificates
 * with authState.
 */
package app.signing;

import java.util.Date;

import app.crypto.support.DestructibleObject;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBBoolean;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElBasicDCAuthenticator;
import obnorix.DC.TElDCAuthenticatorProcessResult;
import obnorix.DC.TSBAuthResult;
import obnorix.DC.TSBDCAuthStartEvent;

/**
 * Implements the DC auth-start callback itself, so each authenticator it builds reports its base
 * URL back into settings.label.
 */
public final class AuthHandler extends BaseComponent implements TSBDCAuthStartEvent.Callback {

    /**
     * Receives attempt, verification and result events; being public, it can also be replaced
     * after construction.
     */
    public AuthenticatorEvents listener;

    /**
     * Carries the live attempt: password holds the current method name, domain the start data of
     * that method, authData the serialized AuthLog, and path, query and port the tried methods,
     * remaining methods and last result.
     */
    public final AuthInfoData userState;

    /**
     * label is the DC base URL (rewritten by the auth-start callback), title and subject the key
     * ID and secret, and a level of 4 selects JSON instead of XML for DC state.
     */
    public final ExternalCryptoData settings;

    /**
     * Local accounts; every lookup scans it in order and stops at the first name match.
     */
    public final UserCollection userStore;

    /**
     * Collects the server certificates obtained during dcauth verification; cleared by resetState.
     */
    public final CertificateSpecList sessionCache;

    /**
     * Passed as the delta of every OTP check; set and read through the Delta property.
     */
    public int deltaSeconds;

    /**
     * Optional client certificate; when set, it is the only entry of the storage and so matches
     * signing index 0.
     */
    public CertificateSpec certEntry;

    /**
     * Reference time for TOTP checks, set through the BaseTime property; resetState does not touch
     * it.
     */
    public Date baseTime;

    /**
     * Time at which dcauth server chains are validated; the zero date set by resetState means the
     * current UTC time.
     */
    public Date lastAuthTime;

    /**
     * Method list for users not found in userStore; "password" after resetState.
     */
    public String defaultMethods;

    public AuthHandler(Object owner, Object errorLog) {
        super(owner, errorLog);
        // The listener is only picked up when the owner implements AuthenticatorEvents. Otherwise
        // it stays null and every event and listener-based check is skipped.
        if (owner instanceof AuthenticatorEvents) {
            this.listener = ((AuthenticatorEvents) owner);
        }

        this.userState = new AuthInfoData();
        // userStoreRef and userStore name the same collection.
        this.userStoreRef = (this.userStore = new UserCollection());
        this.settings = new ExternalCryptoData();
        this.sessionCache = new CertificateSpecList();
        this.certEntry = null;
        // resetState also creates authState, which setProperty and getProperty need before any
        // other call.
        this.resetState();
    }

    /**
     * Points at the userStore collection from construction.
     */
    public UserCollection userStoreRef;

    /**
     * Chain validator used after dcauth and also the first handler of named properties; resetState
     * replaces it with a new instance.
     */
    public CertChainValidator authState;

    /**
     * Names known to authState take precedence over Delta and BaseTime. Delta is parsed as a long
     * and narrowed to int, so 4294967301 becomes 5; a parse failure is reported as an Int32 format
     * error. Any other name goes to the base class.
     */
    @Override
    public final void setProperty(String name, String value) {
        if(authState.hasValue(name)) {
            authState.setValue(name, value);
        }
        else if(ValueUtils.equal(name, "Delta")) {
            try {
                deltaSeconds = (int)ValueUtils.toLong(value);
            }
            catch (Throwable e) {
                ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[] { value });
            }
        }
        else if(ValueUtils.equal(name, "BaseTime")) {
            baseTime = ValueUtils.parseDateTime(value);
        }
        else {
            super.setProperty(name, value);
        }
    }

    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();
        this.resetState();
    }

    @Override
    public final String getProperty(String name) {
        if(authState.hasValue(name)) {
            return authState.getValue(name);
        }
        else if(ValueUtils.equal(name, "Delta")) {
            return Long.toString(deltaSeconds);
        }
        else if(ValueUtils.equal(name, "BaseTime")) {
            return ValueUtils.formatDateTime(baseTime);
        }
        else {
            return super.getProperty(name);
        }
    }

    /**
     * Starts the method named in userState.password for a user and returns the data the client
     * needs for it; pars only reaches the attempt-start event. Built-in methods return an empty
     * string, and of them only dcauth produces start data, which goes into userState.domain. Any
     * other name is started by the listener, which fills userState.domain and the returned data.
     * Callers read userState.password and userState.domain afterwards to build the log record.
     */
    public final String authenticateMethod(String userName, String pars) {
        try {
            AuthInfoData info = userState;
            String domain = "" ;
            String resultPars = "" ;
            info.domain = domain; //  clean method parameters before attempting a new method

            if (listener != null) {
                listener.fireAuthAttemptStart(userName, info.password, pars);
            }

            // The four built-in names are compared case-insensitively; only other names go to
            // fireCustomAuthStart.
            if ("dcauth".equals(userState.password) ||
                    SBStrUtils.stringEquals(userState.password, "password", true) || SBStrUtils.stringEquals(userState.password, "otp-h", true) ||
                    SBStrUtils.stringEquals(userState.password, "otp-t", true) ||
                    SBStrUtils.stringEquals(userState.password, "dcauth", true)) {
                if ("dcauth".equals(userState.password)) {
                    AuthInfoData info1 = userState;
                    // The auth-start callback can write back into settings.label while
                    // startAuthentication runs.
                    String baseUrl =  settings.label;
                    TElMemoryCertStorage clientStorage = new TElMemoryCertStorage(null);
                    TElBasicDCAuthenticator keyAuthenticator = new TElBasicDCAuthenticator();
                    String stateData = null;

                    Throwable localException = null;
                    try {
                        keyAuthenticator.setKeyID(settings.title);
                        keyAuthenticator.setKeySecret(settings.subject);
                        // Routes the authenticator's start event to tsbdcAuthStartEventCallback on
                        // this object.
                        keyAuthenticator.setOnAuthStart(new TSBDCAuthStartEvent(this));
                        if (certEntry != null) {
                            clientStorage.add(certEntry.certificate, false);
                        }
                        keyAuthenticator.setCertStorage(clientStorage);
                        // Index 0 is the certEntry certificate when one is set; with no certEntry
                        // the storage stays empty.
                        keyAuthenticator.setSigningCertIndex(0);
                        try {
                            TElDCAsyncState startResp = keyAuthenticator.startAuthentication(SBStrUtils.strToUTF8(baseUrl));
                            TElMemoryStream mem = new TElMemoryStream();
                            // A settings.level of 4 means JSON, anything else XML; verifyDcAuth
                            // applies the same test to load responses, so both directions share
                            // one encoding.
                            startResp.saveToStream(mem, ((settings.level == 4) ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding()));
                            // saveToStream leaves the position at the end, so the stream is
                            // rewound before its whole content is read back into an array of its
                            // length.
                            mem.setPosition(0L);
                            byte[] bs = ValueUtils.resizeBytes((int)mem.getLength(), ((byte[])null));
                            mem.read(bs, 0, ((bs != null) ? bs.length : 0));
                            stateData = SBStrUtils.utf8ToStr(bs);
                        }
                        catch (Exception e) {
                            // Any failure of the start or the serialization is rethrown with this
                            // message.
                            CodeUtils.throwWithMessage(e, "Failed to process the request");
                        }
                    }
                    catch (Throwable localException7) {
                        localException = localException7;
                    }
                    if (localException != null) {
                        throw localException;
                    }
                    // The serialized DC state becomes the method parameters that callers record in
                    // the log entry.
                    info1.domain = stateData;
                }
            } else {
                // For custom methods, the listener returns parameters into userState.domain and
                // data for the caller; without a listener both stay empty.
                AuthenticatorEvents listener = this.listener;
                if (listener != null) {
                    String[] outPars = new String[] { "" };
                    String[] outData = new String[] { "" };
                    listener.fireCustomAuthStart(userName, userState.password, outPars, outData);
                    this.userState.domain = ValueUtils.unpackStringRef(outPars);
                    resultPars = ValueUtils.unpackStringRef(outData);
                }
            }

            return resultPars;
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns 1 when the first account with this name accepts the password, else 2. The listener
     * is asked only when no account matches, so a known account with a wrong password fails with
     * no fallback.
     */
    public final int verifyPassword(String userName, String password) {
        int res = 2;
        boolean found = false;
        
        for (int i = 0; i <= (userStore.items.size() - 1); i++) {
            if (SBStrUtils.stringEquals(userName, userStore.getEntry(i).account.getName(), false)) {
                found = true;
                if (userStore.getEntry(i).account.isValidPassword(password)) {
                    res = 1;
                }
                break;
            }
        }

        if (!found) {
            AuthenticatorEvents listener = this.listener;
            if (listener != null) {
                boolean[] verified = new boolean[] { false };
                listener.fireAuthVerify(userName, "password", password, "", verified);
                if (ValueUtils.unpackBoolRef(verified)) {
                    res = 1;
                }
            }
        }

        return res;
    }

    /**
     * HOTP check with the same lookup rule as verifyPassword: a matching account decides alone (1
     * or 2), and only an unknown user is passed to the listener as method "otp-h".
     */
    public final int verifyOtpSimple(String userName, String passcode) {
        try {
            int res = 2;
            boolean found = false;

            for (int i = 0; i <= (userStore.items.size() - 1); i++) {
                if (SBStrUtils.stringEquals(userName, userStore.getEntry(i).account.getName(), false)) {
                    found = true;

                    {
                        Throwable localException = null;
                        try {
                            OtpAuthenticator otpAuth = new OtpAuthenticator(null, null);
                            otpAuth.delta = deltaSeconds;
                            byte[] secret = userStore.getEntry(i).account.getKeySecret();
                            if (otpAuth.verifyHotp(userStore.getEntry(i).account.getPasswordLen(), userStore.getEntry(i).account.getOTPValue(), passcode, secret)) {
                                res = 1;
                            }
                        }
                        catch (Throwable localException4) {
                            localException = localException4;
                        }
                        // Errors from the OTP check propagate to the caller instead of yielding 2.
                        if (localException != null) {
                            throw localException;
                        }
                    }

                    break;
                }
            }

            if (!found) {
                AuthenticatorEvents listener = this.listener;
                if (listener != null) {
                    boolean[] verified = new boolean[] { false };
                    listener.fireAuthVerify(userName, "otp-h", passcode, "", verified);
                    if (ValueUtils.unpackBoolRef(verified)) {
                        res = 1;
                    }
                }
            }

            return res;
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * TOTP counterpart of verifyOtpSimple, falling back to the listener as method "otp-t" for
     * unknown users.
     */
    public final int verifyOtpHashed(String userName, String passcode) {
        try {
            int res = 2;
            boolean found = false;

            for (int i = 0; i <= (userStore.items.size() - 1); i++) {
                if (SBStrUtils.stringEquals(userName, userStore.getEntry(i).account.getName(), false)) {
                    found = true;

                    {
                        Throwable localException = null;
                        try {
                            OtpAuthenticator otpAuth = new OtpAuthenticator(null, null);
                            otpAuth.delta = deltaSeconds;
                            // The TOTP reference time is baseTime from the BaseTime property,
                            // passed through a format and parse round trip.
                            otpAuth.timeReference = ValueUtils.parseDateTime(ValueUtils.formatDateTime(baseTime));
                            // The account stores its hash algorithm as an id, which is mapped to a
                            // name for the check.
                            if (otpAuth.verifyTotp(userStore.getEntry(i).account.getKeySecret(), userStore.getEntry(i).account.getPasswordLen(), userStore.getEntry(i).account.getOTPValue(), CryptoMappings.hashAlgorithmNameFromId(userStore.getEntry(i).account.getHashAlgorithm()), passcode)) {
                                res = 1;
                            }
                        }
                        catch (Throwable localException4) {
                            localException = localException4;
                        }
                        if (localException != null) {
                            throw localException;
                        }
                    }

                    break;
                }
            }

            if (!found) {
                AuthenticatorEvents listener = this.listener;
                if (listener != null) {
                    boolean[] verified = new boolean[] { false };
                    listener.fireAuthVerify(userName, "otp-t", passcode, "", verified);
                    if (ValueUtils.unpackBoolRef(verified)) {
                        res = 1;
                    }
                }
            }

            return res;
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Checks one client response against the first method of the state in authData and advances
     * that state. Both arguments must be non-empty, and authData is the XML that
     * beginAuthentication or the previous call left in userState.authData. Returns 0 when another
     * step is needed, 1 on success and 2 on failure, and updates userState.authData, password,
     * path, query and port for the next call.
     */
    public final int verifyAuthResponse(String authData, String response) {
        try {
            int res = 0;
            String method = null;
            String nextMethods = null;

            if (SBStrUtils.stringIsEmpty(response)) {
                ValueUtils.throwHexError(50331649, "No input data");
            }

            if (SBStrUtils.stringIsEmpty(authData)) {
                ValueUtils.throwHexError(1048580, "Authentication state is not set");
            }

            AuthLog state = new AuthLog();
            {
                Throwable localException = null;
                try {
                    state.parseXml(authData);
                    nextMethods = state.authMethods;
                    // Commas are read as semicolons, and the first method is the text before the
                    // first separator: for "password,otp-t" the separator sits at 1-based position
                    // 9 and the first 8 characters give "password".
                    method = SBStrUtils.stringReplace(nextMethods, ",", ";");
                    int p = SBStrUtils.stringIndexOf(method, ';');
                    if (p >= 1) {
                        method = SBStrUtils.stringSubstring(method, 1, (p - 1));
                    }

                    if(SBStrUtils.stringEquals(method, "password", true)) {
                        res = verifyPassword(state.userId, response);
                    } else if(SBStrUtils.stringEquals(method, "otp-h", true)) {
                        res = verifyOtpSimple(state.userId, response);
                    } else if(SBStrUtils.stringEquals(method, "otp-t", true)) {
                        res = verifyOtpHashed(state.userId, response);
                    } else if(SBStrUtils.stringEquals(method, "dcauth", true)) {
                        res = verifyDcAuth(response);
                    }
                    else {
                        // Unrecognised methods fail unless the listener verifies them; it also
                        // receives the method data stored when the method was started.
                        res = 2;
                        if (listener != null) {
                            boolean[] verified = new boolean[] { false };
                            listener.fireAuthVerify(state.userId, method, response, state.authMethodData, verified);
                            if (ValueUtils.unpackBoolRef(verified)) {
                                res = 1;
                            }
                        }
                    }

                    // Stores the response and outcome on the log record opened when this method
                    // started.
                    state.completeLastRecord(response, res);

                    // Only a result of 0 keeps the method in place; verifyDcAuth returns 0 when
                    // further authentication is needed, so dcauth is then started again. For
                    // "password;otp-t" the separator at 9 removes 9 characters and leaves "otp-t";
                    // a single method leaves the list empty.
                    if (res != 0) {
                        String rest = SBStrUtils.stringReplace(nextMethods, ",", ";");
                        int restPos = SBStrUtils.stringIndexOf(rest, ';');
                        if (restPos >= 1) {
                            nextMethods = SBStrUtils.stringRemove(rest, 1, restPos);
                        }
                        else {
                            nextMethods = "";
                        }
                    }

                    // a successful step with methods left continues the authentication
                    if (!SBStrUtils.stringIsEmpty(nextMethods) && (res == 1)) {
                        res = 0;
                    }

                    // The listener may replace both the result and the remaining list, but asking
                    // to continue with no methods left is rejected.
                    if (listener != null) {
                        int[] outRes = new int[] { res };
                        String[] outMethod = new String[] { nextMethods };
                        listener.fireAuthAttemptResult(state.userId, method, outRes, outMethod);
                        res = ValueUtils.unpackIntRef(outRes);
                        nextMethods = ValueUtils.unpackStringRef(outMethod);
                        if ((res == 0) && SBStrUtils.stringIsEmpty(nextMethods)) {
                            ValueUtils.throwHexError(1048578, "Can\'t continue authentication with empty authentication methods list");
                        }
                    }

                    AuthInfoData info = this.userState;
                    String str = SBStrUtils.stringReplace(nextMethods, ",", ";");
                    int pos = SBStrUtils.stringIndexOf(str, ';');
                    // The next current method is the first of the remaining list, or empty when
                    // none remain; authenticateMethod reads it from userState.password.
                    String password = str;
                    if (pos >= 1) {
                        password = SBStrUtils.stringSubstring(str, 1, (pos - 1));
                    }
                    info.password = password;
                    state.authMethods = nextMethods;
                    // Only a continuing attempt starts the next method and opens a new log record
                    // with its start time, name, parameters and data.
                    if (res == 0) {
                        String methodData = authenticateMethod(state.userId, nextMethods);
                        state.authMethodData = methodData;
                        // createAnotherLogEntry
                        AuthInfoData stateInfo = userState;
                        String pwd = stateInfo.password;
                        String domain = stateInfo.domain;
                        AuthenticationInfo info2 = new AuthenticationInfo();
                        info2.startTime = ValueUtils.formatDateTime(SBDateUtils.dateTimeUtcNow());
                        info2.authMethod = pwd;
                        info2.authMethodPars = domain;
                        info2.authMethodData = methodData;
                        state.logRecords.addRecord(info2);
                    }
                    // The caller must pass this updated XML as authData in the next call.
                    userState.authData = state.toXmlString();
                }
                catch (Throwable localException6) {
                    localException = localException6;
                }
                if (localException != null) {
                    throw localException;
                }
            }

            // path accumulates the tried methods behind semicolons: after beginAuthentication sets
            // it to "", a password step gives ";password", and an otp-t step then gives
            // ";password;otp-t".
            String prefix = userState.path;
            if (prefix != null) {
                prefix = prefix + ";";
            } else {
                prefix = ";";
            }
            userState.path = (prefix.concat((method != null) ? method : ""));
            userState.query = nextMethods;
            // port holds the same result code that is returned.
            userState.port = res;
            userState.scheme = "";
            return res;
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Feeds a serialized DC response into a new authenticator configured like the one in
     * authenticateMethod and maps its outcome: success gives 1, further authentication needed
     * gives 0, and any other result or none gives 2. The server certificates it obtained are
     * copied into sessionCache, and their chain is validated by authState.
     */
    public final int verifyDcAuth(String response) {
        try {
            int res = 0;

            Throwable localException = null;
            TElMemoryCertStorage clientStorage = new TElMemoryCertStorage(null);
            TElBasicDCAuthenticator keyAuthenticator = new TElBasicDCAuthenticator();
            try {
                keyAuthenticator.setKeyID(settings.title);
                keyAuthenticator.setKeySecret(settings.subject);
                keyAuthenticator.setOnAuthStart(new TSBDCAuthStartEvent(this));
                if (certEntry != null) {
                    clientStorage.add(certEntry.certificate, false);
                }
                keyAuthenticator.setCertStorage(clientStorage);
                keyAuthenticator.setSigningCertIndex(0);
                try {
                    // The response text is UTF-8 encoded and loaded in the same JSON or XML format
                    // that authenticateMethod wrote.
                    byte[] rawResp = SBStrUtils.strToUTF8(response);
                    TElDCAsyncState respState = new TElDCAsyncState();
                    TElMemoryStream mem = new TElMemoryStream();
                    Throwable localException3 = null;
                    try {
                        mem.write(rawResp, 0, ((rawResp != null) ? rawResp.length : 0));
                        // Rewound after writing so loadFromStream reads from the start.
                        mem.setPosition(0L);
                        respState.loadFromStream(mem, ((settings.level == 4) ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding()));
                        TSBAuthResult asyncResult = keyAuthenticator.continueAuthentication(respState, new TElDCAuthenticatorProcessResult());
                        if (asyncResult != null) {
                            if(asyncResult == TSBAuthResult.arSuccess) {
                                res = 1;
                            }
                            else if (asyncResult != TSBAuthResult.arFurtherAuthNeeded) {
                                res = 2;
                            }
                        } else {
                            res = 2;
                        }
                        // Copied whatever the result, before the chain check.
                        StorageCopyUtils.copyCertificates(keyAuthenticator.getServerCertStorage(), this.sessionCache, true, true);
                    }
                    catch (Throwable localException5) {
                        localException3 = localException5;
                    }
                    if (localException3 != null) {
                        throw localException3;
                    }
                    // A zero lastAuthTime, as left by resetState, means the chain is checked at
                    // the current UTC time.
                    Date verTime = (ValueUtils.isZeroDate(lastAuthTime) ? SBDateUtils.dateTimeUtcNow() : lastAuthTime);
                    authState.validateChain(keyAuthenticator.getServerCertStorage(), verTime);
                }
                catch (Exception e) {
                    // Exceptions from loading, continuing or validating are rethrown with this
                    // message.
                    CodeUtils.throwWithMessage(e, "Failed to process the request");
                }
            }
            catch (Throwable localException7) {
                localException = localException7;
            }
            if (localException != null) {
                throw localException;
            }

            return res;
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Starts an attempt for a user and returns 0 when steps follow, or 1 when the method list is
     * empty and nothing is asked. The list is built from the user's account, or from
     * defaultMethods for unknown users, and is then offered to the listener. The first method is
     * started and recorded in a new AuthLog whose XML lands in userState.authData for
     * verifyAuthResponse.
     */
    public final int beginAuthentication(String userName) {
        try {
            if (SBStrUtils.stringIsEmpty(userName)) {
                ValueUtils.throwHexError(50331649, "The user ID is not set");
            }

            String startMethods = "";
            boolean found = false;

            for (int i = 0; i <= (userStore.items.size() - 1); i++) {
                if (SBStrUtils.stringEquals(userName, userStore.getEntry(i).account.getName(), false)) {
                    found = true;
                    // hasPassword returns a string here, and a non-empty one puts "password"
                    // first.
                    if (!SBStrUtils.stringIsEmpty(userStore.getEntry(i).hasPassword())) {
                        startMethods = "password";
                    }
                    // OTP algorithm 1 adds otp-h and 2 adds otp-t after any password, giving for
                    // example "password;otp-t"; other values add nothing.
                    if (userStore.getEntry(i).account.getOTPAlgorithm() == 1) {
                        if (!SBStrUtils.stringIsEmpty(startMethods)) {
                            startMethods = startMethods + ";";
                        }
                        startMethods = startMethods.concat("otp-h");
                    }
                    else if (userStore.getEntry(i).account.getOTPAlgorithm() == 2) {
                        if (!SBStrUtils.stringIsEmpty(startMethods)) {
                            startMethods = startMethods + ";";
                        }
                        startMethods = startMethods.concat("otp-t");
                    }
                    break;
                }
            }

            // A known account without password or OTP keeps its empty list; only unknown users
            // fall back to defaultMethods, which clearDefaultMethods empties.
            if (SBStrUtils.stringIsEmpty(startMethods) && !found) {
                startMethods = defaultMethods;
            }

            if (listener != null) {
                String[] methods = new String[] { startMethods };
                listener.fireAuthStart(userName, methods);
                startMethods = ValueUtils.unpackStringRef(methods);
            }

            // An empty list means no step is needed: no method is started and 1 is returned.
            boolean noInteraction = SBStrUtils.stringIsEmpty(startMethods);

            // The first method becomes the current one read by authenticateMethod; for "otp-h"
            // alone no separator is found and the whole string is used.
            String str = SBStrUtils.stringReplace(startMethods, ",", ";");
            int pos = SBStrUtils.stringIndexOf(str, ';');
            String password = str;
            if (pos >= 1) {
                password = SBStrUtils.stringSubstring(str, 1, (pos - 1));
            }
            userState.password = password;
            AuthLog state = new AuthLog(userName, SBDateUtils.dateTimeUtcNow());

            Throwable localException = null;
            try {
                String nextMethods = null;
                state.authMethods = startMethods;
                if (!noInteraction) {
                    nextMethods = SBStrUtils.stringReplace(startMethods, ",", ";");
                    int p = SBStrUtils.stringIndexOf(nextMethods, ';');
                    String nextMethod;
                    if (p >= 1) {
                        // The methods after the first, such as "otp-t" from "password;otp-t", are
                        // handed to authenticateMethod as its pars; its returned data then
                        // replaces nextMethod.
                        nextMethod = SBStrUtils.stringRemove(nextMethods, 1, p);
                    }
                    else {
                        nextMethod = "";
                    }
                    state.authMethodData = (nextMethod = authenticateMethod(userName, nextMethod));
                    // createAnotherLogEntry
                    AuthInfoData info = userState;
                    String pwd = info.password;
                    String domain = info.domain;
                    AuthenticationInfo info2 = new AuthenticationInfo();
                    info2.startTime = ValueUtils.formatDateTime(SBDateUtils.dateTimeUtcNow());
                    info2.authMethod = pwd;
                    info2.authMethodPars = domain;
                    info2.authMethodData = nextMethod;
                    state.logRecords.addRecord(info2);
                }
                userState.authData = state.toXmlString();
            }
            catch (Throwable localException4) {
                localException = localException4;
            }
            if (localException != null) {
                throw localException;
            }

            userState.userName = userName;
            userState.path = "";
            userState.query = startMethods;
            // port and the return value agree: 1 only for an empty list.
            userState.port = (noInteraction?1:0);
            userState.scheme = "";
            return (noInteraction?1:0);
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds a new chain validator and clears user state, settings, accounts, server certificates
     * and certEntry. defaultMethods returns to "password", lastAuthTime to the zero date and
     * deltaSeconds to 0, while listener and baseTime are left as they are. Runs from the
     * constructor and reset5.
     */
    public final void resetState() {
        authState = new CertChainValidator();
        userState.reset();
        settings.resetFields();
        AuthHelper.clearState(userStore);
        this.sessionCache.clearElements();
        this.certEntry = null;
        this.defaultMethods = "password";
        this.lastAuthTime = ValueUtils.dateFromDouble(0.0);
        deltaSeconds = 0;
    }

    public final void clearRefreshFlag(boolean b) {
        this.authState.refreshFlag = false;
    }

    public final void setFlagValue(int value) {
        this.authState.flagValue = 1;
    }

    public final void disableUpdates(boolean b) {
        this.authState.updatesEnabled = false;
    }

    public final void clearDefaultMethods(String s) {
        this.defaultMethods = "";
    }

    /**
     * Sets the time used for dcauth chain validation; see verifyDcAuth for the zero-date case.
     */
    public final void setLastAuthTime(String s) {
        this.lastAuthTime = ValueUtils.parseDateTime(s);
    }

    @Override
    public final void tsbdcAuthStartEventCallback(DestructibleObject param, byte[] baseUrl, Date date, TSBBoolean result) {
        settings.label = SBStrUtils.utf8ToStr(baseUrl);
        result.value = true;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception, checked or not,
        // propagates unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
