/*
 * Holds the header values of an HTTP request plus a username and password, exposed through plain
 * getters and setters. assign layers a copy of every field from another instance on top of the
 * base-class copy. clone_2 builds a new instance through assign. Destroy frees the ranges object
 * and blanks the strings before the base teardown. Dates start at the epoch, Date(0), and most
 * strings start empty.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElHTTPCustomRequestParams extends TElHTTPParams {
    protected String FUserAgent = "";
    protected String FReferer = "";
    protected String FAccept = "";
    protected String FAcceptLanguage = "";
    protected String FAcceptCharset = "";
    protected String FConnection = "";
    /**
     * Owned by this object: created here, filled rather than replaced by assign, and freed in
     * Destroy; there is no setter.
     */
    protected TElHTTPRanges FAcceptRanges = new TElHTTPRanges();
    protected String FAuthorization = "";
    protected String FHost = "";
    protected String FFrom = "";
    /**
     * Mutable Date objects; assign and the setters store the reference, so mutating a Date passed
     * in or returned also changes this object and any copy made by assign.
     */
    protected Date FIfModifiedSince = new Date(0);
    protected Date FIfUnmodifiedSince = new Date(0);
    protected String FIfMatch = SBStrUtils.EmptyString, FIfNoneMatch = SBStrUtils.EmptyString;
    protected String FUsername = "";
    protected String FPassword = "";

    @Override
    public void assign(DestructibleObject obj) {
        super.assign(obj);
        // Fields are copied only when the source is this class or a subclass; any other
        // DestructibleObject gets just the base-class copy.
        if (obj instanceof TElHTTPCustomRequestParams) {
            TElHTTPCustomRequestParams src = (TElHTTPCustomRequestParams)obj;
            FAccept = src.FAccept;
            FAcceptCharset = src.FAcceptCharset;
            FAcceptLanguage = src.FAcceptLanguage;
            FAuthorization = src.FAuthorization;
            FConnection = src.FConnection;
            // Copied into this object's own ranges instance, so source and copy never hold the
            // same ranges object.
            FAcceptRanges.assign(src.FAcceptRanges);
            FHost = src.FHost;
            FFrom = src.FFrom;
            FIfMatch = src.FIfMatch;
            FIfModifiedSince = src.FIfModifiedSince;
            FIfNoneMatch = src.FIfNoneMatch;
            FIfUnmodifiedSince = src.FIfUnmodifiedSince;
            FUsername = src.FUsername;
            FPassword = src.FPassword;
            FReferer = src.FReferer;
            FUserAgent = src.FUserAgent;

        }
    }

    @Override
    public DestructibleObject clone_2() {
        TElHTTPCustomRequestParams result;

        // Always creates this exact class, so a subclass that needs its own type back must
        // override clone_2.
        result = new TElHTTPCustomRequestParams();
        result.assign(this);

        return result;

    }

    @Override
    public void Destroy() {
        Object[] tempRef1 = new Object[1];

        tempRef1[0] = FAcceptRanges;
        // freeAndNil takes a one-slot array so it can change the reference; the field keeps
        // whatever it leaves there.
        SBUtils.freeAndNil(tempRef1);
        FAcceptRanges = (TElHTTPRanges) tempRef1[0];

        // Strings, the password included, are blanked before the base teardown.
        FAccept = "";
        FAcceptCharset = "";
        FAcceptLanguage = "";
        FAuthorization = "";
        FConnection = "";
        FFrom = "";
        FHost = "";
        FPassword = "";
        FReferer = "";
        FUserAgent = "";
        FUsername = "";
        String[] tempRef = new String[1];

        // FIfMatch and FIfNoneMatch go through releaseString instead, using the same one-slot
        // array pattern.
        tempRef[0] = FIfMatch;
        SBUtils.releaseString(tempRef);
        FIfMatch = tempRef[0];
        tempRef = new String[1];

        tempRef[0] = FIfNoneMatch;
        SBUtils.releaseString(tempRef);
        FIfNoneMatch = tempRef[0];

        super.Destroy();
    }

    public String getAccept() {
        return FAccept;
    }

    public void setAccept(String value) {
        FAccept = value;
    }

    public String getAcceptCharset() {
        return FAcceptCharset;
    }

    public void setAcceptCharset(String value) {
        FAcceptCharset = value;
    }

    public String getAcceptLanguage() {
        return FAcceptLanguage;
    }

    public void setAcceptLanguage(String value) {
        FAcceptLanguage = value;
    }

    /**
     * Returns the live ranges object; callers edit it in place and must not use it after Destroy.
     */
    public TElHTTPRanges getAcceptRanges() {
        return FAcceptRanges;
    }

    public String getAuthorization() {
        return FAuthorization;
    }

    public void setAuthorization(String value) {
        FAuthorization = value;
    }

    public String getConnection() {
        return FConnection;
    }

    public void setConnection(String value) {
        FConnection = value;
    }

    public String getFrom() {
        return FFrom;
    }

    public void setFrom(String value) {
        FFrom = value;
    }

    public String getHost() {
        return FHost;
    }

    public void setHost(String value) {
        FHost = value;
    }

    public String getIfMatch() {
        return FIfMatch;
    }

    public void setIfMatch(String value) {
        FIfMatch = value;
    }

    public Date getIfModifiedSince() {
        return FIfModifiedSince;
    }

    public void setIfModifiedSince(Date value) {
        FIfModifiedSince = value;
    }

    public String getIfNoneMatch() {
        return FIfNoneMatch;
    }

    public void setIfNoneMatch(String value) {
        FIfNoneMatch = value;
    }

    public Date getIfUnmodifiedSince() {
        return FIfUnmodifiedSince;
    }

    public void setIfUnmodifiedSince(Date value) {
        FIfUnmodifiedSince = value;
    }

    public String getPassword() {
        return FPassword;
    }

    public void setPassword(String value) {
        FPassword = value;
    }

    public String getReferer() {
        return FReferer;
    }

    public void setReferer(String value) {
        FReferer = value;
    }

    public String getUserAgent() {
        return FUserAgent;
    }

    public void setUserAgent(String value) {
        FUserAgent = value;
    }

    public String getUsername() {
        return FUsername;
    }

    public void setUsername(String value) {
        FUsername = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
