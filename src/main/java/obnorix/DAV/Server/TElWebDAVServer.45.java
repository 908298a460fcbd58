package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVLock;

/**
 * WebDAV server control that keeps a global lock list and answers whether a URL is locked and
 * whether an unlock request may proceed.
 */
public class TElWebDAVServer extends TElTransportControlBase {
    protected TElWebDAVCustomLockList FGlobalLockList;

    /**
     * Returns the first lock in lockList whose token appears in the If: header under a resource
     * whose path matches URL, or null when none does. Resources and their states are searched in
     * header order.
     */
    public final TElWebDAVLock unlockTokenProvided(String URL, TElWebDAVIfHeader ifHeader, ArrayList lockList) {

        TElWebDAVLock Result = null;
        TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            dumper = SBDumper.Dumper;
            String className = "DAVServer";
            String subSystem = "SBWebDAVServer";
            String clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "URL: " + URL);
            if (ifHeader != null) {
                dumper = SBDumper.Dumper;
                className = "DAVServer";
                subSystem = "SBWebDAVServer";
                clazz = "TElWebDAVServer";
                dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "IfHeader URL: " + ifHeader.getURL());
                dumper = SBDumper.Dumper;
                className = "DAVServer";
                subSystem = "SBWebDAVServer";
                clazz = "TElWebDAVServer";
                dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "IfHeader Count: " + SBStrUtils.intToStr(ifHeader.getCount()));
            }
            if (lockList != null) {
                dumper = SBDumper.Dumper;
                className = "DAVServer";
                subSystem = "SBWebDAVServer";
                clazz = "TElWebDAVServer";
                dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "LockList Count: " + SBStrUtils.intToStr(lockList.getCount()));
            }
        }
        for (int resIdx = 0; resIdx < ifHeader.getCount(); resIdx++) {
            // Paths are compared with urlComparePaths rather than plain string equality, so
            // resources whose path does not match URL are skipped entirely.
            if (SBWebDAVCommon.urlComparePaths(ifHeader.getResourceByIndex(resIdx).getURI(), URL)) {
                for (int stateIdx = 0; stateIdx < ifHeader.getResourceByIndex(resIdx).getCount(); stateIdx++) {
                    // Only states whose type has ordinal 0 are looked up in the lock list; states
                    // of any other type are ignored here.
                    if (ifHeader.getResourceByIndex(resIdx).getStateByIndex(stateIdx).getAType().fpcOrdinal() == 0) {
                        Result = SBWebDAVServer.findLockInList(lockList, ifHeader.getResourceByIndex(resIdx).getStateByIndex(stateIdx).getValue());
                        if (Result != null) {
                            // The first hit wins, so an earlier token in the header takes
                            // precedence over later ones.
                            return Result;
                        }
                    }
                }
            }
        }
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
            dumper = SBDumper.Dumper;
            String className = "DAVServer";
            String subSystem = "SBWebDAVServer";
            String clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "Result URL: " + Result.getURL());
            dumper = SBDumper.Dumper;
            className = "DAVServer";
            subSystem = "SBWebDAVServer";
            clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "Result Token: " + Result.getToken());
            dumper = SBDumper.Dumper;
            className = "DAVServer";
            subSystem = "SBWebDAVServer";
            clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "Result Scope: " + SBStrUtils.intToStr(Result.getScope().fpcOrdinal()));
        }
        return Result;

    }

    /**
     * Array parameters are single-slot out values. On return, lock[0] holds the matched lock or
     * null, statusCode[0] is 0, 400, 412 or 207, and XMLStr[0] holds a multistatus body only when
     * the status is 207. A true result means nothing blocks the unlock.
     */
    public final boolean unlockURL(String URL, String token, ArrayList lockList[], final TElWebDAVLock[] lock, /* Ref */ int statusCode[], String XMLStr[]) {
        boolean Result = false;
        TElWebDAVIfHeader ifHeader = null;
        TElWebDAVLock sourceLock = null;

        try {
            boolean sourceTokenNotLost = true;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            TElDumper dumper = SBDumper.Dumper;
            if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                dumper = SBDumper.Dumper;
                String className = "DAVServer";
                String subSystem = "SBWebDAVServer";
                String clazz = "TElWebDAVServer";
                dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "URL: " + URL);
                dumper = SBDumper.Dumper;
                className = "DAVServer";
                subSystem = "SBWebDAVServer";
                clazz = "TElWebDAVServer";
                dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "Token: " + token);
            }

            /* Clear out parameters */
            lock[0] = null;
            // These are reset before any early return. lockList[0] is not reset, so on the 400 and
            // 412 paths it still holds whatever the caller passed in.
            statusCode[0] = 0;
            XMLStr[0] = "";

            ifHeader = new TElWebDAVIfHeader(URL);
            try {

                /* Parse and evaluate the If: header */
                if (!SBWebDAVServer.emptyLockToken(token)) {
                    // A header that fails to parse gives 400 and false. A header that parses but
                    // fails evaluation gives 412 and false.
                    if (!ifHeader.process(token)) {
                        statusCode[0] = 400; //400
                        return Result;
                    }

                    if (!evaluateIfHeader(ifHeader)) {
                        statusCode[0] = 412;   //412
                        return Result;
                    }
                }

                /* Check if that URL is locked */
                lockList[0] = FGlobalLockList.findAll(URL);
                // No lock covers URL, so the call succeeds with statusCode left at 0.
                if (lockList[0].getCount() == 0) {
                    Result = true; // URL didn't contain any locks - unlock succeeded
                } else {
                    // Assume failure until a provided token is shown to match a lock.
                    sourceTokenNotLost = false;
                    sourceLock = null;
                    /* Perform unlock operation only on not-empty lock tokens. In case of empty tokens
                        perform "locked status" check only. No unlock is performed */
                    if (!SBWebDAVServer.emptyLockToken(token)) {
                        /* If token is specified along with URL - check if it is lost. If it is lost,
                                    perform the same checks as for empty token input. */
                        sourceLock = unlockTokenProvided(URL, ifHeader, lockList[0]);
                        lock[0] = sourceLock; // in case of failure sourceLock is surely nil, meaning the output parameter is surely nil
                        sourceTokenNotLost = sourceLock != null;

                        if (sourceTokenNotLost) {
                            // Even with a matching token, any listed lock that is in use and not
                            // yet unlocked turns the outcome into the 423 report.
                            for (int i = 0; i < lockList[0].getCount(); i++) {
                                if (((TElWebDAVLock) lockList[0].getItem(i)).getInUse() && !((TElWebDAVLock) lockList[0].getItem(i)).getUnlocked()) {
                                    sourceTokenNotLost = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (sourceTokenNotLost) {
                        /* Token matched a lock and no listed lock is still in use - unlock succeeded */
                        Result = true;
                    } else {

                        /* Locked resource exists - add the 423 status */

                        XMLStr[0] = "";
                        // One response element is written per lock found for URL, not only for the
                        // blocking ones.
                        for (int i = 0; i < lockList[0].getCount(); i++) {
                            String href = ((TElWebDAVLock) lockList[0].getItem(i)).getURL();
                            if (href != null) {
                                // The ampersand must be replaced first, or the ampersands
                                // introduced by the lt and gt entities would be escaped again. For
                                // example, "a&b<c" becomes "a&amp;b&lt;c".
                                href = href.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                            }
                            XMLStr[0] = XMLStr[0] + "<d:response>" +
                                    "<d:href>" + href + "</d:href>" +
                                    "<d:status>HTTP/1.1 423 Locked</d:status>" +
                                    "<d:error><d:lock-token-submitted/></d:error>" +
                                    "</d:response>";
                        }
                        // The prefix d is bound to the DAV: namespace, which every element built
                        // above relies on.
                        XMLStr[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                                "<d:multistatus xmlns:d=\"DAV:\">" +
                                XMLStr[0] +
                                "</d:multistatus>";
                        statusCode[0] = 207; //207

                    }

                }


                return Result;
            } finally {
                // freeAndNil works through a one-element array, so the emptied reference is copied
                // back afterwards. Because this runs in finally, the header is released on every
                // return path.
                Object[] headerRef = {ifHeader};
                SBUtils.freeAndNil(headerRef);
                ifHeader = (TElWebDAVIfHeader) headerRef[0];
                dumper = SBDumper.Dumper;
                // Debug output is written in finally so it shows the final out values, including
                // those of the early 400 and 412 returns.
                if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                    String className = "DAVServer";
                    String subSystem = "SBWebDAVServer";
                    String clazz = "TElWebDAVServer";
                    if (lockList[0] != null) {
                        dumper = SBDumper.Dumper;
                        className = "DAVServer";
                        subSystem = "SBWebDAVServer";
                        clazz = "TElWebDAVServer";
                        dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "LockList: " + SBStrUtils.intToStr(lockList[0].getCount()));

                        for (int i = 0; i < lockList[0].getCount(); i++) {
                            dumper = SBDumper.Dumper;
                            className = "DAVServer";
                            subSystem = "SBWebDAVServer";
                            clazz = "TElWebDAVServer";
                            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "Item URL: " + ((TElWebDAVLock) lockList[0].getItem(i)).getURL());

                        }
                    }

                    if (lock[0] != null) {
                        dumper = SBDumper.Dumper;
                        className = "DAVServer";
                        subSystem = "SBWebDAVServer";
                        clazz = "TElWebDAVServer";
                        dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "Lock URL: " + lock[0].getURL());

                    }

                    dumper = SBDumper.Dumper;
                    className = "DAVServer";
                    subSystem = "SBWebDAVServer";
                    clazz = "TElWebDAVServer";
                    dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "StatusCode: " + SBStrUtils.intToStr(statusCode[0]));

                    dumper = SBDumper.Dumper;
                    className = "DAVServer";
                    subSystem = "SBWebDAVServer";
                    clazz = "TElWebDAVServer";
                    dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "XMLStr: " + XMLStr[0]);

                    dumper = SBDumper.Dumper;
                    className = "DAVServer";
                    subSystem = "SBWebDAVServer";
                    clazz = "TElWebDAVServer";
                    dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "Result: " + SBUtils.sbBoolToStr(Result));

                }
            }
        } catch (Throwable thrown) {
            // Lets checked throwables from the body pass through unchanged without a throws
            // clause.
            throw rethrowUnchecked(thrown);
        }

    }

    /**
     * Returns the first lock that findFirst reports for URL, or null when there is none or the
     * global list is absent.
     */
    public final TElWebDAVLock urlLocked(String URL) {
        TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            dumper = SBDumper.Dumper;
            String className = "DAVServer";
            String subSystem = "SBWebDAVServer";
            String clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "URLLocked", "URL: " + URL);
        }

        TElWebDAVLock Result = null;

        if (FGlobalLockList != null) {
            // Every enter is paired with done in the finally below, so the list is released even
            // if the search throws.
            FGlobalLockList.enter(true);
            DestructibleObject tmpJob = null;
            try {
                DestructibleObject[] jobRef = {null};
                Result = FGlobalLockList.findFirst(jobRef, URL);
                // The search handle is copied out so the finally block can close it. It stays null
                // if findFirst throws, and it is still passed to findClose in that case.
                tmpJob = jobRef[0];
            } finally {
                FGlobalLockList.findClose(tmpJob);
                FGlobalLockList.done();
            }
        }
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
            dumper = SBDumper.Dumper;
            String className = "DAVServer";
            String subSystem = "SBWebDAVServer";
            String clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "URLLocked", "Result URL: " + Result.getURL());

            dumper = SBDumper.Dumper;
            className = "DAVServer";
            subSystem = "SBWebDAVServer";
            clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "URLLocked", "Result Token: " + Result.getToken());

            dumper = SBDumper.Dumper;
            className = "DAVServer";
            subSystem = "SBWebDAVServer";
            clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "URLLocked", "Result Scope: " + SBStrUtils.intToStr(Result.getScope().fpcOrdinal()));
        }


        return Result;

    }

    // Rethrows any throwable without it having to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the original throwable is thrown as-is. The
        // declared return type only lets callers write "throw rethrowUnchecked(...)".
        throw (T) thrown;
    }

}
