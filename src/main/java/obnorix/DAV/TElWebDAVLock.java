/*
 * Represents one WebDAV write lock: a URL, owner, scope, depth, token and a timeout in seconds,
 * from which an absolute unlock time is computed when the lock is built. Locks are created
 * directly or by loadFromXML from an activelock element, and written back by toXML or saveToXML,
 * where the timeout written is the time left rather than the original value. Expiry is checked on
 * read: getTTL and getUnlocked compare the stored unlock time with the current UTC time, and
 * refresh moves that time forward. beginUse and endUse toggle an in-use flag, while
 * compatibleWith, conflictsWith and locksURL compare scope and URL coverage between locks.
 */
package obnorix.DAV;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVLock extends DestructibleObject {

    protected String FURL;
    protected String FOwner;
    protected TSBWebDAVLockScope FScope;
    protected TSBWebDAVDepth FDepth;
    /**
     * Lock lifetime in seconds as given to the constructor; refresh does not change it, so it can
     * differ from the time actually left.
     */
    protected long FTimeout;
    protected String FToken;
    /**
     * Sticky flag: set by unlock, or by getUnlocked once the unlock time has passed, and never
     * cleared by this class, not even by refresh.
     */
    protected boolean FUnlocked;
    /**
     * Only beginUse, endUse and getInUse touch this flag; no other method checks it.
     */
    protected boolean FInUse;
    /**
     * Absolute UTC expiry, computed as creation time plus FTimeout and moved by refresh.
     */
    protected Date FUnlockTime;

    /**
     * Leaves every field unset, including FDepth, FScope and FUnlockTime, which locksURL,
     * compatibleWith, getTTL and the serializers dereference, so those fields must be filled
     * before such calls.
     */
    public TElWebDAVLock() {
    }

    /**
     * The constructor computes a fresh unlock time, and that value is then overwritten with this
     * lock's own, so the copy expires at the same moment. FUnlocked is not copied, so the copy
     * starts with it false.
     */
    public final DestructibleObject clone_2() {
        TElWebDAVLock result = new TElWebDAVLock(FURL, FOwner, FScope, FDepth, FTimeout, FToken);
        result.FInUse = FInUse;
        result.FUnlockTime = FUnlockTime;
        return result;
    }

    public TElWebDAVLock(String url, String owner, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, long timeout, String token) {
        long dt;
        // Only depth ordinals 0 and 2 are accepted; any other depth, such as ordinal 1, fails with
        // error 178689, which is why locksURL treats ordinal 1 as an internal error.
        switch (depth.fpcOrdinal()) {
            case 0:
                break;
            case 2:
                break;
            default:
                throw new EElWebDAVError(178689, "Invalid depth parameter");
        }

        FURL = url;
        FOwner = owner;
        FScope = scope;
        FDepth = depth;
        FTimeout = timeout;
        FToken = token;

        FUnlocked = false;
        FInUse = false;

        // Arithmetic is in Unix seconds: a lock created at 1000 with timeout 600 unlocks at 1600.
        // The infinite value 4100000000 from stringToTimeout pushes the unlock time that many
        // seconds ahead.
        dt = SBDateUtils.dateTimeToUnixTime(SBDateUtils.utcNow());
        dt += FTimeout;
        FUnlockTime = SBDateUtils.unixTimeToDateTime(dt);
    }

    /**
     * Loads the lock object from the provided XML structure.
     *
     * @param lockInfo   Lock information XML.
     * @return The resulting lock object.
     */
    public static TElWebDAVLock loadFromXML(TElXMLDOMElement lockInfo) {
        TElWebDAVLock result = null;
        TSBWebDAVLockScope scope = TSBWebDAVLockScope.wlsExclusive;
        TSBWebDAVDepth depth = TSBWebDAVDepth.wddZero;
        long timeout;
        TElXMLDOMElement activeLock;
        TElXMLDOMElement tmpNode;
        TElXMLDOMElement hrefNode;
        TElXMLDOMElement lockroot;
        String owNode;
        String scNode;
        String dpNode;
        String tokenNode;
        String lrNode;

        // Every element is matched by local name only, so any namespace prefix is accepted; each
        // missing required element (activelock, lockroot and its href, owner, locktoken,
        // lockscope, depth, timeout) raises error 178178.
        activeLock = SBXMLUtils.findChildElementByLocalName(lockInfo, "activelock");
        if (activeLock == null)
            throw new EElWebDAVError(178178, "Invalid serialized XML structure");

        lockroot = SBXMLUtils.findChildElementByLocalName(activeLock, "lockroot");
        if (lockroot == null)
            throw new EElWebDAVError(178178, "Invalid serialized XML structure");

        tmpNode = SBXMLUtils.findChildElementByLocalName(lockroot, "href");
        if (tmpNode == null)
            throw new EElWebDAVError(178178, "Invalid serialized XML structure");

        // The lock root href is taken as inner XML and used as the lock URL with no further
        // processing.
        lrNode = tmpNode.getInnerXML();

        tmpNode = SBXMLUtils.findChildElementByLocalName(activeLock, "owner");
        if (tmpNode == null)
            throw new EElWebDAVError(178178, "Invalid serialized XML structure");

        hrefNode = SBXMLUtils.findChildElementByLocalName(tmpNode, "href");
        // Owner and token both accept either an href child or plain content:
        // <owner><href>x</href></owner> and <owner>x</owner> both give x.
        owNode = (hrefNode != null) ? hrefNode.getInnerXML() : tmpNode.getInnerXML();

        tmpNode = SBXMLUtils.findChildElementByLocalName(activeLock, "locktoken");
        if (tmpNode == null)
            throw new EElWebDAVError(178178, "Invalid serialized XML structure");

        hrefNode = SBXMLUtils.findChildElementByLocalName(tmpNode, "href");
        tokenNode = (hrefNode != null) ? hrefNode.getInnerXML() : tmpNode.getInnerXML();

        tmpNode = SBXMLUtils.findChildElementByLocalName(activeLock, "lockscope");
        if (tmpNode == null)
            throw new EElWebDAVError(178178, "Invalid serialized XML structure");

        scNode = tmpNode.getInnerXML();
        // The lockscope inner XML goes to strToScope as is; the initial wlsExclusive and wddZero
        // values above are always overwritten.
        scope = SBWebDAVCommon.strToScope(scNode);

        tmpNode = SBXMLUtils.findChildElementByLocalName(activeLock, "depth");
        if (tmpNode == null)
            throw new EElWebDAVError(178178, "Invalid serialized XML structure");
        dpNode = tmpNode.getInnerXML();
        // Whatever depth strToDepth yields must still be ordinal 0 or 2, or the constructor below
        // throws 178689.
        depth = SBWebDAVCommon.strToDepth(dpNode);

        tmpNode = SBXMLUtils.findChildElementByLocalName(activeLock, "timeout");
        if (tmpNode == null)
            throw new EElWebDAVError(178178, "Invalid serialized XML structure");
        timeout = stringToTimeout(tmpNode.getInnerXML());

        // The unlock time is counted from now plus the parsed timeout, so a serialized remaining
        // TTL restarts at the moment of loading, and the in-use and unlocked flags start false.
        result = new TElWebDAVLock(lrNode, owNode, scope, depth, timeout, tokenNode);

        return result;
    }

    /**
     * Retrieves the lock token out of the provided XML, which should contain a lock discovery response.
     *
     * @param xml   Stream that contains XML.
     */
    public static String readTokenFromXML(TElStream xml) {
        String result = null;
        TElXMLDOMDocument xmlDocument = new TElXMLDOMDocument();
        try {
            // Expected path is the root element, then lockdiscovery, activelock and locktoken,
            // each matched by local name; any missing step raises error 178177.
            xmlDocument.loadFromStream(xml);
            if (!xmlDocument.hasChildNodes())
                throw new EElWebDAVError(178177, "Invalid XML structure");
            TElXMLDOMElement xRootNode = xmlDocument.getDocumentElement();
            TElXMLDOMElement lockDiscovery = SBXMLUtils.findChildElementByLocalName(xRootNode, "lockdiscovery");
            if (lockDiscovery == null)
                throw new EElWebDAVError(178177, "Invalid XML structure");
            TElXMLDOMElement activeLock = SBXMLUtils.findChildElementByLocalName(lockDiscovery, "activelock");
            if (activeLock == null)
                throw new EElWebDAVError(178177, "Invalid XML structure");
            TElXMLDOMElement lockToken = SBXMLUtils.findChildElementByLocalName(activeLock, "locktoken");
            if (lockToken == null)
                throw new EElWebDAVError(178177, "Invalid XML structure");
            TElXMLDOMElement tokenHref = SBXMLUtils.findChildElementByLocalName(lockToken, "href");
            // Same href-or-content rule as loadFromXML.
            result = (tokenHref != null) ? tokenHref.getInnerXML() : lockToken.getInnerXML();
        }
        finally {
            Object[] tempVar = {xmlDocument};
            // The document is freed even when loading or a lookup throws.
            SBUtils.freeAndNil(tempVar);
            xmlDocument = (TElXMLDOMDocument) tempVar[0];
        }
        return result;
    }

    /**
     * Converts a string value with a timeout prefixed with "Second-" to a timeout value.
     */
    public static long stringToTimeout(String s) {
        long result = 0;
        try {
            // Lowercasing makes the checks case-insensitive, so Infinite, INFINITY and
            // Second-Infinite all map to the fixed value 4100000000.
            s = SBStrUtils.lowerCase(s);
            // stringIndexOf is 1-based (0 means absent), so a match anywhere counts as infinite.
            // Otherwise the text after the first '-' is read as a 64-bit number, so "Second-3600"
            // gives 3600.
            if ((SBStrUtils.stringIndexOf(s, "infinite") < 1) && (SBStrUtils.stringIndexOf(s, "infinity") < 1))
                result = SBStrUtils.strToInt64(SBStrUtils.stringSubstring(s, SBStrUtils.stringIndexOf(s, '-') + 1));
            else
                result = 4100000000L;
        } catch (Exception e) {
            // Any parse failure lands here; when defaultExceptionHandler returns false it is
            // reported as error 178691, otherwise the original exception propagates unchanged.
            if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw new EElWebDAVError(178691, "Invalid timeout");
            } else
                throw e;
        }

        return result;
    }

    /**
     * Inverse of stringToTimeout for positive values: 3600 gives Second-3600, while 0 or any
     * negative value gives Infinite.
     */
    public static String timeoutToString(int timeout) {
        String result = "";
        if (timeout > 0)
            result = "Second-" + SBStrUtils.intToStr(timeout);
        else
            result = "Infinite";

        return result;
    }


    @Override
    public void Destroy() {
        // Blanks the three string fields before the base teardown; scope, depth, flags and unlock
        // time are left as they are.
        String[] tempVar0 = new String[1];
        ArrayHelper.initStringArray(tempVar0, 0);
        tempVar0[0] = "";
        FURL = tempVar0[0];
        String[] tempVar1 = new String[1];
        ArrayHelper.initStringArray(tempVar1, 0);
        tempVar1[0] = "";
        FOwner = tempVar1[0];
        String[] tempVar2 = new String[1];
        ArrayHelper.initStringArray(tempVar2, 0);
        tempVar2[0] = "";
        FToken = tempVar2[0];
        super.Destroy();
    }

    /**
     * Marks the lock as in use unless it's already used.
     *
     * @return           True if the lock was not in use, false otherwise.
     */
    public final boolean beginUse() {
        // Test-and-set on the flag: the first call returns true, later calls return false until
        // endUse clears it.
        boolean result = false;
        if (!FInUse) {
            result = true;
            FInUse = true;
        }
        return result;
    }

    /**
     * Parameter l       (IN) Lock to check against.
     *
     * @return           True if both locks are shared.
     */
    public final boolean compatibleWith(TElWebDAVLock l) {
        boolean result = false;
        do {
            // Ordinal 1 is required for both scopes; any other scope on either side makes the
            // result false.
            if (!((FScope.fpcOrdinal() == 1)))
                break;
            if (!((l.getScope().fpcOrdinal() == 1)))
                break;
            result = true;
        }
        while (false);
        return result;
    }

    ;

    /**
     * Parameter l       (IN) Lock to check against.
     *
     * @return           True if an exclusive lock mentions the same URL.
     */
    public final boolean conflictsWith(TElWebDAVLock l) {
        boolean result = false;
        do {
            // Only the other lock's scope is checked (ordinal 0), and it is the other lock's depth
            // that decides whether this lock's URL is covered; this lock's own scope does not
            // matter.
            if (!((l.getScope().fpcOrdinal() == 0)))
                break;
            result = l.locksURL(FURL);
        }
        while (false);
        return result;
    }

    public final void endUse() {
        // Clears the flag unconditionally, even if beginUse was never called.
        FInUse = false;
    }

    public TSBWebDAVDepth getDepth() {
        TSBWebDAVDepth result = TSBWebDAVDepth.wddZero;
        result = FDepth;
        return result;
    }

    public final String getIfHeader() {
        String result = "";
        // Token abc becomes (<abc>), and <abc> also becomes (<abc>), so an already bracketed token
        // is not bracketed twice.
        if (!(SBStrUtils.stringStartsWith(FToken, "<")))
            result = "(<" + FToken + ">)";
        else
            result = "(" + FToken + ")";
        return result;
    }

    public boolean getInUse() {
        boolean result = false;
        result = FInUse;
        return result;
    }

    public String getOwner() {
        String result = "";
        result = FOwner;
        return result;
    }

    public TSBWebDAVLockScope getScope() {
        TSBWebDAVLockScope result = TSBWebDAVLockScope.wlsExclusive;
        result = FScope;
        return result;
    }

    public final long getTTL() {
        long result = 0;
        long ct;
        long ut;

        // Seconds left until FUnlockTime, clamped at zero: unlock time 1600 and now 1650 give 0,
        // now 1500 gives 100.
        ct = SBDateUtils.dateTimeToUnixTime(SBDateUtils.utcNow());
        ut = SBDateUtils.dateTimeToUnixTime(FUnlockTime);
        result = (ut - ct);
        if (result < 0)
            result = 0;
        return result;
    }

    public long getTimeout() {
        long result = 0;
        result = FTimeout;
        return result;
    }

    public final String getToIfHeader() {
        String result = "";
        // Same result as getIfHeader.
        result = getIfHeader();
        return result;
    }

    public String getToken() {
        String result = "";
        result = FToken;
        return result;
    }

    public String getURL() {
        String result = "";
        result = FURL;
        return result;
    }

    public Date getUnlockTime() {
        Date result = new Date();
        // The new Date above is discarded; the stored FUnlockTime reference itself is returned.
        result = FUnlockTime;
        return result;
    }

    public final boolean getUnlocked() {
        boolean result = false;
        long ct;
        long ut;

        // Expiry is detected on read: once now reaches the unlock time FUnlocked is set and stays
        // true, even if refresh later extends the time.
        ct = SBDateUtils.dateTimeToUnixTime(SBDateUtils.utcNow());
        ut = SBDateUtils.dateTimeToUnixTime(FUnlockTime);

        if (ut - ct <= 0)
            FUnlocked = true;

        result = FUnlocked;
        return result;
    }

    public final boolean locksURL(String url) {
        boolean result = false;
        // Depth ordinal 0 covers only the exact path; ordinal 2 also covers any URL that urlChild
        // reports for FURL. The two blocks below act as independent ifs, and either match sets the
        // result true.
        switch (FDepth.fpcOrdinal()) {
            case 0:
                result = SBWebDAVCommon.urlComparePaths(FURL, url);
                break;
            case 1:
                throw new EElWebDAVError("Internal error");
            case 2:
                do {
                    if (!(SBWebDAVCommon.urlComparePaths(FURL, url)))
                        break;
                    result = true;
                } while (false);
                do {
                    if (!(SBWebDAVCommon.urlChild(FURL, url)))
                        break;
                    result = true;
                } while (false);
                break;
            default:
                throw new EElWebDAVError("Internal error");
        }

        return result;
    }

    /**
     * Recalculates the expiration time with the given number of seconds.
     *
     * @param timeout   Timeout in seconds to apply.
     */
    public final void refresh(long timeout) {
        long ct;
        long ut;
        // The new unlock time is counted from now, not from the old expiry; FTimeout keeps its
        // original value, and a lock already flagged unlocked stays so.
        ct = SBDateUtils.dateTimeToUnixTime(SBDateUtils.utcNow());
        ut = ct + timeout;
        FUnlockTime = SBDateUtils.unixTimeToDateTime(ut);
    }

    public final void saveToXML(TElXMLDOMDocument xml, TElXMLDOMNode parentNode, boolean useIfForm, boolean encodeURL) {
        String lockinfo = "";

        // The parent node's prefix becomes the tag prefix, and preferRelativeURL is always false
        // here.
        lockinfo = toXML(useIfForm, parentNode.getPrefix(), encodeURL, false);

        // The string is parsed into an element of xml before being attached under parentNode.
        parentNode.appendChild(SBXMLUtils.parseElementFromXMLString(lockinfo, xml));
    }

    /**
     * Returns the lock token enclosed in angle brackets.
     */
    @Override
    public String toString() {
        String result = "";
        // Unlike getIfHeader, no parentheses are added.
        if (!(SBStrUtils.stringStartsWith(FToken, "<")))
            result = "<" + FToken + ">";
        else
            result = FToken;
        return result;
    }

    public final String toXML(boolean useIfForm, String xmlns, boolean encodeURL, boolean preferRelativeURL) {
        String result = "";

        String[] tempVar3 = new String[1];
        String locktoken = "";
        String[] tempVar5 = new String[1];
        String lu;

        // lu is the lockroot href: FURL as stored, or its urlEncodeEx form when encodeURL is set,
        // with preferRelativeURL passed through.
        lu = FURL;
        if (encodeURL)
            lu = SBWebDAVCommon.urlEncodeEx(lu, preferRelativeURL);

        // A null or empty xmlns yields unprefixed tags; otherwise each tag is written as
        // xmlns:name, so with D every element becomes D:activelock, D:depth and so on.
        if ((xmlns == null) || (xmlns.length() <= 0)) {
            // Without useIfForm the locktoken element is still written but its href is empty; only
            // the useIfForm output carries FToken.
            if (!(useIfForm)) {
                ArrayHelper.initStringArray(tempVar3, 0);
                tempVar3[0] = "<locktoken><href></href></locktoken>";

            } else {
                ArrayHelper.initStringArray(tempVar3, 0);
                tempVar3[0] = "";
                String[] tmpStrArray7 = new String[3];
                ArrayHelper.initStringArray(tmpStrArray7, 0);
                tmpStrArray7[0] = "<locktoken><href>";
                tmpStrArray7[1] = FToken;
                tmpStrArray7[2] = "</href></locktoken>";
                ArrayHelper.concatMulti(tempVar3, tmpStrArray7);
            }
            locktoken = tempVar3[0];


            ArrayHelper.initStringArray(tempVar5, 0);
            tempVar5[0] = "";
            String[] tmpStrArray8 = new String[17];
            ArrayHelper.initStringArray(tmpStrArray8, 0);
            tmpStrArray8[0] = "<activelock><locktype><write/></locktype><lockscope><";
            tmpStrArray8[1] = SBWebDAVCommon.scopeToStr(FScope);
            tmpStrArray8[2] = "/></lockscope>";
            tmpStrArray8[3] = "<depth>";
            tmpStrArray8[4] = SBWebDAVCommon.depthToStr(FDepth);
            tmpStrArray8[5] = "</depth>";
            // Owner is always wrapped in href, whichever form it was loaded from.
            tmpStrArray8[6] = "<owner><href>";
            tmpStrArray8[7] = FOwner;
            tmpStrArray8[8] = "</href></owner>";
            tmpStrArray8[9] = "<timeout>";
            // The timeout written is the remaining TTL cast to int, not FTimeout: 0 seconds left
            // gives Infinite, and a TTL above Integer.MAX_VALUE, as after the value 4100000000,
            // wraps negative and also gives Infinite.
            tmpStrArray8[10] = timeoutToString((int) getTTL());
            tmpStrArray8[11] = "</timeout>";
            tmpStrArray8[12] = locktoken;
            tmpStrArray8[13] = "<lockroot><href>";
            tmpStrArray8[14] = lu;
            tmpStrArray8[15] = "</href></lockroot>";
            tmpStrArray8[16] = "</activelock>";
            ArrayHelper.concatMulti(tempVar5, tmpStrArray8);
            result = tempVar5[0];

        } else {
            // Same two token forms as the unprefixed branch, with every tag prefixed.
            if (!(useIfForm)) {
                ArrayHelper.initStringArray(tempVar3, 0);
                tempVar3[0] = "";
                String[] tmpStrArray11 = new String[9];
                ArrayHelper.initStringArray(tmpStrArray11, 0);
                tmpStrArray11[0] = "<";
                tmpStrArray11[1] = xmlns;
                tmpStrArray11[2] = ":locktoken><";
                tmpStrArray11[3] = xmlns;
                tmpStrArray11[4] = ":href></";
                tmpStrArray11[5] = xmlns;
                tmpStrArray11[6] = ":href></";
                tmpStrArray11[7] = xmlns;
                tmpStrArray11[8] = ":locktoken>";
                ArrayHelper.concatMulti(tempVar3, tmpStrArray11);
            } else {
                ArrayHelper.initStringArray(tempVar3, 0);
                tempVar3[0] = "";
                String[] tmpStrArray12 = new String[11];
                ArrayHelper.initStringArray(tmpStrArray12, 0);
                tmpStrArray12[0] = "<";
                tmpStrArray12[1] = xmlns;
                tmpStrArray12[2] = ":locktoken><";
                tmpStrArray12[3] = xmlns;
                tmpStrArray12[4] = ":href>";
                tmpStrArray12[5] = FToken;
                tmpStrArray12[6] = "</";
                tmpStrArray12[7] = xmlns;
                tmpStrArray12[8] = ":href></";
                tmpStrArray12[9] = xmlns;
                tmpStrArray12[10] = ":locktoken>";
                ArrayHelper.concatMulti(tempVar3, tmpStrArray12);
            }
            locktoken = tempVar3[0];


            ArrayHelper.initStringArray(tempVar5, 0);
            tempVar5[0] = "";
            // The sixty pieces produce the same element order as the seventeen-piece unprefixed
            // string above.
            String[] tmpStrArray13 = new String[60];
            ArrayHelper.initStringArray(tmpStrArray13, 0);
            tmpStrArray13[0] = "<";
            tmpStrArray13[1] = xmlns;
            tmpStrArray13[2] = ":activelock><";
            tmpStrArray13[3] = xmlns;
            tmpStrArray13[4] = ":locktype><";
            tmpStrArray13[5] = xmlns;
            tmpStrArray13[6] = ":write/></";
            tmpStrArray13[7] = xmlns;
            tmpStrArray13[8] = ":locktype>";
            tmpStrArray13[9] = "<";
            tmpStrArray13[10] = xmlns;
            tmpStrArray13[11] = ":lockscope><";
            tmpStrArray13[12] = xmlns;
            tmpStrArray13[13] = ":";
            tmpStrArray13[14] = SBWebDAVCommon.scopeToStr(FScope);
            tmpStrArray13[15] = "/></";
            tmpStrArray13[16] = xmlns;
            tmpStrArray13[17] = ":lockscope>";
            tmpStrArray13[18] = "<";
            tmpStrArray13[19] = xmlns;
            tmpStrArray13[20] = ":depth>";
            tmpStrArray13[21] = SBWebDAVCommon.depthToStr(FDepth);
            tmpStrArray13[22] = "</";
            tmpStrArray13[23] = xmlns;
            tmpStrArray13[24] = ":depth>";
            tmpStrArray13[25] = "<";
            tmpStrArray13[26] = xmlns;
            tmpStrArray13[27] = ":owner>";
            tmpStrArray13[28] = "<";
            tmpStrArray13[29] = xmlns;
            tmpStrArray13[30] = ":href>";
            tmpStrArray13[31] = FOwner;
            tmpStrArray13[32] = "</";
            tmpStrArray13[33] = xmlns;
            tmpStrArray13[34] = ":href>";
            tmpStrArray13[35] = "</";
            tmpStrArray13[36] = xmlns;
            tmpStrArray13[37] = ":owner>";
            tmpStrArray13[38] = "<";
            tmpStrArray13[39] = xmlns;
            tmpStrArray13[40] = ":timeout>";
            tmpStrArray13[41] = timeoutToString((int) getTTL());
            tmpStrArray13[42] = "</";
            tmpStrArray13[43] = xmlns;
            tmpStrArray13[44] = ":timeout>";
            tmpStrArray13[45] = locktoken;
            tmpStrArray13[46] = "<";
            tmpStrArray13[47] = xmlns;
            tmpStrArray13[48] = ":lockroot><";
            tmpStrArray13[49] = xmlns;
            tmpStrArray13[50] = ":href>";
            tmpStrArray13[51] = lu;
            tmpStrArray13[52] = "</";
            tmpStrArray13[53] = xmlns;
            tmpStrArray13[54] = ":href></";
            tmpStrArray13[55] = xmlns;
            tmpStrArray13[56] = ":lockroot>";
            tmpStrArray13[57] = "</";
            tmpStrArray13[58] = xmlns;
            tmpStrArray13[59] = ":activelock>";
            ArrayHelper.concatMulti(tempVar5, tmpStrArray13);
            result = tempVar5[0];
        }

        return result;
    }

    /**
     * Marks the lock as unlocked.
     */
    public final void unlock() {
        // Takes effect at once for getUnlocked; the unlock time and in-use flag are left
        // unchanged.
        FUnlocked = true;
    }


    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
