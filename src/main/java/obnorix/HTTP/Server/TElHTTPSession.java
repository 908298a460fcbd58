/*
 * Holds the per-client state of an HTTP server session: a random ID with an absolute expiry time,
 * login status and an attempt counter, plus an OAuth2 working set made of the authorization code,
 * access and refresh tokens with their own expiry, state, redirect URL, confirmation postfix, CSRF
 * value and grant type. The constructor sets every string to empty, both dates to the empty
 * date-time and the grant type to authorization code. generate then assigns the ID and the session
 * expiry. isExpired and isAccessTokenExpired compare the stored dates with the current UTC time,
 * and resetOAuth2 clears only the OAuth2 working set. Destroy frees an owned tag and releases the
 * string fields it names, then runs the base teardown.
 */
package obnorix.HTTP.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBOAuth2GrantType;

public class TElHTTPSession extends TSBBaseObject {

    protected String FSessionID;
    protected String FUsername;
    protected String FRedirectURL;
    protected String FAuthCode;
    protected String FAccessToken;
    protected String FState;
    protected String FRefreshToken;
    protected String FConfirmPostfix;
    protected String FCSRFValue;
    /**
     * Absolute session expiry in UTC, set by generate. The empty date-time means the session has
     * no expiry, and isExpired then reports false.
     */
    protected Date FExpires;
    /**
     * Access-token expiry, changed only through setTokenExpires and resetOAuth2. As with FExpires,
     * the empty date-time disables the check in isAccessTokenExpired.
     */
    protected Date FTokenExpires;
    protected boolean FAuthenticated;
    protected boolean FOAuth2Authenticated;
    protected TSBOAuth2GrantType FGrantType;
    /**
     * Object freed by Destroy, but only while FOwnTag is true.
     */
    protected DestructibleObject FTag;
    protected boolean FOwnTag;
    /**
     * Starts at 0 and is changed only through setAuthAttempts. resetOAuth2 leaves it as it is.
     */
    protected int FAuthAttempts;

    static {
        TElHTTPSession.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElHTTPSession() {
        super();
        FSessionID = SBStrUtils.EmptyString;
        FUsername = SBStrUtils.EmptyString;
        FRedirectURL = SBStrUtils.EmptyString;
        FAuthCode = SBStrUtils.EmptyString;
        FAccessToken = SBStrUtils.EmptyString;
        FState = SBStrUtils.EmptyString;
        FRefreshToken = SBStrUtils.EmptyString;
        FConfirmPostfix = SBStrUtils.EmptyString;
        FCSRFValue = SBStrUtils.EmptyString;
        // Unset dates hold the empty date-time rather than null, so the expiry checks can test
        // them with isEmptyDateTime.
        FExpires = SBDateUtils.emptyDateTime();
        FTokenExpires = SBDateUtils.emptyDateTime();
        FAuthenticated = false;
        FOAuth2Authenticated = false;
        FGrantType = TSBOAuth2GrantType.oauthAuthorizationCode;
        FTag = null;
        // Ownership defaults to true, so a tag is freed with the session unless setOwnTag(false)
        // is called first.
        FOwnTag = true;
        FAuthAttempts = 0;
    }

    @Override
    public void Destroy() {
        // Frees the tag only when this session owns it and it is set. The one-element holder lets
        // freeAndNil replace the reference, and the field is written back from it.
        if (FOwnTag && FTag != null) {
            Object[] tagHolder = {FTag};
            SBUtils.freeAndNil(tagHolder);
            FTag = (DestructibleObject) tagHolder[0];
        }
        // releaseString takes a one-element array so it can change the reference it is given. Each
        // field is written back from its holder, and the same four steps repeat for every string
        // field that follows.
        String[] sessionIdHolder = new String[1];
        ArrayHelper.initStringArray(sessionIdHolder, 0);
        sessionIdHolder[0] = FSessionID;
        SBUtils.releaseString(sessionIdHolder);
        FSessionID = sessionIdHolder[0];
        String[] usernameHolder = new String[1];
        ArrayHelper.initStringArray(usernameHolder, 0);
        usernameHolder[0] = FUsername;
        SBUtils.releaseString(usernameHolder);
        FUsername = usernameHolder[0];
        String[] redirectUrlHolder = new String[1];
        ArrayHelper.initStringArray(redirectUrlHolder, 0);
        redirectUrlHolder[0] = FRedirectURL;
        SBUtils.releaseString(redirectUrlHolder);
        FRedirectURL = redirectUrlHolder[0];
        String[] authCodeHolder = new String[1];
        ArrayHelper.initStringArray(authCodeHolder, 0);
        authCodeHolder[0] = FAuthCode;
        SBUtils.releaseString(authCodeHolder);
        FAuthCode = authCodeHolder[0];
        String[] accessTokenHolder = new String[1];
        ArrayHelper.initStringArray(accessTokenHolder, 0);
        accessTokenHolder[0] = FAccessToken;
        SBUtils.releaseString(accessTokenHolder);
        FAccessToken = accessTokenHolder[0];
        String[] stateHolder = new String[1];
        ArrayHelper.initStringArray(stateHolder, 0);
        stateHolder[0] = FState;
        SBUtils.releaseString(stateHolder);
        FState = stateHolder[0];
        String[] confirmPostfixHolder = new String[1];
        ArrayHelper.initStringArray(confirmPostfixHolder, 0);
        confirmPostfixHolder[0] = FConfirmPostfix;
        SBUtils.releaseString(confirmPostfixHolder);
        FConfirmPostfix = confirmPostfixHolder[0];
        String[] csrfValueHolder = new String[1];
        ArrayHelper.initStringArray(csrfValueHolder, 0);
        csrfValueHolder[0] = FCSRFValue;
        SBUtils.releaseString(csrfValueHolder);
        FCSRFValue = csrfValueHolder[0];
        // The base teardown runs last, after this class has released its own fields.
        super.Destroy();
    }

    /**
     * Replaces any previous ID with 32 random characters and restarts the expiry from now. For
     * example, aTimeout = 300000 puts the expiry five minutes after the current UTC time. aTimeout
     * = 0 sets it to now, so the session counts as expired as soon as the clock passes that
     * instant.
     */
    public final void generate(int aTimeout) {
        FSessionID = SBRandom.sbRndString(32);
        FExpires = SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), aTimeout);
    }

    public String getAccessToken() {
        return FAccessToken;
    }

    public int getAuthAttempts() {
        return FAuthAttempts;
    }

    public String getAuthCode() {
        return FAuthCode;
    }

    public boolean getAuthenticated() {
        return FAuthenticated;
    }

    public String getCSRFValue() {
        return FCSRFValue;
    }

    public String getConfirmPostfix() {
        return FConfirmPostfix;
    }

    public Date getExpires() {
        return FExpires;
    }

    public TSBOAuth2GrantType getGrantType() {
        TSBOAuth2GrantType defaultGrantType = TSBOAuth2GrantType.oauthAuthorizationCode;
        return FGrantType;
    }

    public boolean getOAuth2Authenticated() {
        return FOAuth2Authenticated;
    }

    public boolean getOwnTag() {
        return FOwnTag;
    }

    public String getRedirectURL() {
        return FRedirectURL;
    }

    public String getRefreshToken() {
        return FRefreshToken;
    }

    public String getSessionID() {
        return FSessionID;
    }

    public String getState() {
        return FState;
    }

    @Override
    public Object getTag() {
        return super.getTag();
    }

    public Date getTokenExpires() {
        return FTokenExpires;
    }

    public String getUsername() {
        return FUsername;
    }

    /**
     * True only when a token expiry is set and lies before the current UTC time. For example, an
     * expiry of 12:00 checked at 12:01 returns true. With the empty date-time the result is false
     * at any time.
     */
    public final boolean isAccessTokenExpired() {
        return !SBDateUtils.isEmptyDateTime(FTokenExpires) && SBDateUtils.dateTimeBefore(FTokenExpires, SBDateUtils.utcNow());
    }

    /**
     * Same rule as for the token, applied to the session expiry that generate set. A session that
     * was never generated keeps the empty date-time and so never reports expired.
     */
    public final boolean isExpired() {
        return !SBDateUtils.isEmptyDateTime(FExpires) && SBDateUtils.dateTimeBefore(FExpires, SBDateUtils.utcNow());
    }

    /**
     * Clears only the OAuth2 state. The session ID, user name, FAuthenticated, session expiry,
     * grant type, tag and attempt count are kept, so the session itself stays valid.
     */
    public final void resetOAuth2() {
        FAuthCode = SBStrUtils.EmptyString;
        FAccessToken = SBStrUtils.EmptyString;
        FState = SBStrUtils.EmptyString;
        FRefreshToken = SBStrUtils.EmptyString;
        FTokenExpires = SBDateUtils.emptyDateTime();
        FOAuth2Authenticated = false;
        FRedirectURL = SBStrUtils.EmptyString;
        FConfirmPostfix = SBStrUtils.EmptyString;
        FCSRFValue = SBStrUtils.EmptyString;
    }

    public void setAccessToken(String aValue) {
        FAccessToken = aValue;
    }

    public void setAuthAttempts(int aValue) {
        FAuthAttempts = aValue;
    }

    public void setAuthCode(String aValue) {
        FAuthCode = aValue;
    }

    public void setAuthenticated(boolean aValue) {
        FAuthenticated = aValue;
    }

    public void setCSRFValue(String aValue) {
        FCSRFValue = aValue;
    }

    public void setConfirmPostfix(String aValue) {
        FConfirmPostfix = aValue;
    }

    public void setGrantType(TSBOAuth2GrantType aValue) {
        FGrantType = aValue;
    }

    public void setOAuth2Authenticated(boolean aValue) {
        FOAuth2Authenticated = aValue;
    }

    public void setOwnTag(boolean aValue) {
        FOwnTag = aValue;
    }

    public void setRedirectURL(String aValue) {
        FRedirectURL = aValue;
    }

    public void setRefreshToken(String aValue) {
        FRefreshToken = aValue;
    }

    public void setSessionID(String aValue) {
        FSessionID = aValue;
    }

    public void setState(String aValue) {
        FState = aValue;
    }

    @Override
    public void setTag(Object aValue) {
        super.setTag(aValue);
    }

    /**
     * Passing the empty date-time turns off the access-token expiry check.
     */
    public void setTokenExpires(Date aValue) {
        FTokenExpires = aValue;
    }

    public void setUsername(String aValue) {
        FUsername = aValue;
    }
}
