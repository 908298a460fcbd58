package obnorix.SAML.IDP;

import support.ArrayHelper;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLID;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TSBSAMLSessionEvent;

public class TElSAMLIdentityProvider extends TElSAMLBaseProvider {
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();

    public final boolean destroySession(TElSAMLSession session) {
        boolean result;
        String __cookie;
        Object[] tmparg;
        TElSAMLSession __sess;
        String[] tmparr;
        String[] tmp1;
        result = true;
        // Debug lines are written only when a dumper exists and its level is non-zero.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            tmparr = new String[1];
            ArrayHelper.initStrings(tmparr, 0);
            tmparr[0] = "";
            ArrayHelper.concat("S URL: ", session.getURL(), tmparr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DestroySession", tmparr[0]);
            tmparr = new String[1];
            ArrayHelper.initStrings(tmparr, 0);
            tmparr[0] = "";
            ArrayHelper.concat("S Session: ", session.getSession(), tmparr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DestroySession", tmparr[0]);
            tmparr = new String[1];
            ArrayHelper.initStrings(tmparr, 0);
            tmparr[0] = "";
            ArrayHelper.concat("S Expires: ", SBDateUtils.dateTimeToString(session.getExpires()), tmparr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DestroySession", tmparr[0]);
        }
        // Lookup and removal go by the session ID string. An unknown ID changes nothing and
        // returns false.
        __sess = FSessionMgr.remove(session.getSession());
        if (__sess != null) {
            // expire the session cookie on the client
            tmparr = new String[1];
            ArrayHelper.initStrings(tmparr, 0);
            tmparr[0] = "";
            tmp1 = new String[5];
            ArrayHelper.initStrings(tmp1, 0);
            tmp1[0] = FSessionCookieName;
            tmp1[1] = "=";
            tmp1[2] = __sess.getSession();
            // Path=/ with an Expires at the Unix epoch makes the client drop the cookie at once.
            tmp1[3] = "; Path=/; Expires=";
            tmp1[4] = TElHTTPUtils.dateTimeToHTTPTime(SBDateUtils.unixTimeToDateTime(0L));
            ArrayHelper.concatArray(tmparr, tmp1);
            __cookie = tmparr[0];
            // FCurrentResponse must be set whenever a known session is destroyed.
            FCurrentResponse.getCookies().add(__cookie);
            tmparr = new String[1];
            ArrayHelper.initStrings(tmparr, 0);
            tmparr[0] = __cookie;
            SBUtils.releaseString(tmparr);
            changeSessionStage(TSBSAMLIDPStage.idpsFinish);
            if (FOnSessionDestroy.method.target != null)
                FOnSessionDestroy.invoke(this,((TElSAMLIDPSession)( __sess)));
            // The session is freed right after the event, so handlers must not keep a reference to
            // it.
            tmparg = new Object[] {__sess};SBUtils.freeAndNil(tmparg);__sess = (TElSAMLSession) tmparg[0];
        } else result = false;
        return result;
    }

    public final TElSAMLSession findSession(TElSAMLID session, String sessionIndex) {
        TElSAMLSession result;
        String tmp;
        int i;
        result = null;
        // The finally block releases the lock on every exit, including the early return inside the
        // loop.
        FSessionMgr.lock();
        try {for (i = 0; i <= FSessionMgr.getCount() - 1; i++) if (FSessionMgr.getSession(i) instanceof TElSAMLIDPSession) {
        // A non-empty sessionIndex equal to the stored index selects this entry at once. Otherwise
        // the entry must match by name ID or by policy identifier.
        if ((sessionIndex == null) || (sessionIndex.length() <= 0) || (!SBStrUtils.stringEquals(((TElSAMLIDPSession)( FSessionMgr.getSession(i))).getSessionIndex(), sessionIndex))) {
        // Exceptions from compareTo are swallowed, so a name ID that cannot be compared falls
        // through to the policy-identifier check.
        try {if ((session != null) && (((TElSAMLIDPSession)( FSessionMgr.getSession(i))).getNameID() != null) && (session.compareTo(((TElSAMLIDPSession)( FSessionMgr.getSession(i))).getNameID()))) {
        result = FSessionMgr.getSession(i);
        return result;
        } }catch (Throwable ee) { }if (session instanceof TElSAMLNameIDElement) {
        tmp = ((TElSAMLIDPSession)( FSessionMgr.getSession(i))).getNameIDPolicyIdentifier();
        // Only a name ID element can match by policy identifier, and an empty stored identifier
        // never matches.
        if ((tmp == null) || (tmp.length() <= 0) || (!SBStrUtils.stringEquals(((TElSAMLNameIDElement)( session)).getValue(), ((TElSAMLIDPSession)( FSessionMgr.getSession(i))).getNameIDPolicyIdentifier()))) 
            continue;
        } else continue;
        }
        result = FSessionMgr.getSession(i);
        break;
        } }
        finally {
        FSessionMgr.unlock();
        }return result;
    }

}
