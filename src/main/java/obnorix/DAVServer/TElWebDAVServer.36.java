package obnorix.DAVServer;

import runtime.EventSender;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVLock;

public class TElWebDAVServer extends TElTransportControlBase {
    /**
     * urlLocked checks this for null, but unlockURL uses it directly, so it must be set before any
     * unlock.
     */
    protected TElWebDAVCustomLockList FGlobalLockList;

    /**
     * Returns null when no state token in header names a lock in lockList.
     */
    public final TElWebDAVLock unlockTokenProvided(String url,
                                                   TElWebDAVIfHeader header, ArrayList lockList) {
        TElWebDAVLock result;
        int lockIndex;
        int resourceIndex;
        String[] message;
        if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockTokenProvided", message[0]);
            if (header != null) {
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "IfHeader URL: ", header.getURL());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer",
                        "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockTokenProvided", message[0]);
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "IfHeader Count: ", SBStrUtils.intToStr(header.getCount()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer",
                        "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockTokenProvided", message[0]);
            }
            if (lockList != null) {
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "LockList Count: ", SBStrUtils.intToStr(lockList.getCount()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer",
                        "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockTokenProvided", message[0]);
            }
        }
        result = null;
        resourceIndex = -1;
        // header must not be null here, because its count is read without the null check used by
        // the logging above. Resources are walked in If-header order, and the first state token
        // that names a lock in lockList wins.
        while ((resourceIndex < (header.getCount() - 1)) && (result == null)) {
            resourceIndex++;
            lockIndex = -1;
            // Only If-header resources whose URI path matches url are searched. Token lists tagged
            // for other resources are ignored.
            if (SBWebDAVCommon.urlComparePaths(header.getResourceByIndex(
                    resourceIndex).getURI(), url)) {
                while (((lockIndex < (header.getResourceByIndex(resourceIndex).
                        getCount() - 1)) && (result == null))) {
                    lockIndex++;
                    // only state tokens (ordinal 0) can refer to a lock
                    if ((header.getResourceByIndex(resourceIndex)
                            .getStateByIndex(lockIndex).getAType().fpcOrdinal() == 0)) {
                        result = SBWebDAVServer.findLockInList(lockList,
                                header.getResourceByIndex(resourceIndex)
                                        .getStateByIndex(lockIndex).getValue());
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        }
        if ((((SBDumper.Dumper != null) && (SBDumper.Dumper.
                getLevel().fpcOrdinal() != 0)) && (result != null))) {
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result URL: ", result.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockTokenProvided", message[0]);
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result Token: ", result.getToken());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockTokenProvided", message[0]);
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result Scope: ", SBStrUtils.intToStr(result.getScope().
                    fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockTokenProvided", message[0]);
        }
        return result;
    }

    /**
     * Outputs come back through one-element arrays. The result is true when no lock is found for
     * url, or when the token names one of those locks and none of them is still in use and not
     * unlocked.
     */
    public final boolean unlockURL(String url, String token, ArrayList[] lockList,
                                   TElWebDAVLock[] sourceLock, int[] statusCode, String[] xmlStr) {
        boolean result = false;
        int i;
        TElWebDAVIfHeader header;
        String[] message;
        String[] parts;
        if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockURL", message[0]);
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Token: ", token);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockURL", message[0]);
        }
        // Outputs are reset before any early return, so callers and the finally block never see
        // stale values. statusCode stays 0 on every true result.
        sourceLock[0] = null;
        statusCode[0] = 0;
        xmlStr[0] = "";
        header = new TElWebDAVIfHeader(url);
        try {
            result = false;
            // An empty token skips If-header parsing entirely. The call then succeeds only when no
            // lock is found for the URL.
            if (!SBWebDAVServer.emptyLockToken(token)) {
                if (!header.process(token)) {
                    statusCode[0] = 400;
                    return false;
                } else {
                    if (!evaluateIfHeader(header)) {
                        statusCode[0] = 412;
                        return false;
                    }
                }
            }
            // lockList[0] is only assigned here. After a 400 or 412 return it still holds whatever
            // the caller passed in, and the finally block logs that value.
            lockList[0] = FGlobalLockList.findAll(url);
            if (lockList[0].getCount() == 0) {
                result = true;
                return result;
            }
            if (!SBWebDAVServer.emptyLockToken(token)) {
                sourceLock[0] = unlockTokenProvided(url, header,
                        lockList[0]);
                result = (sourceLock[0] != null);
                if (result) {
                    i = 0;
                    // Even with a matching token, every lock found for the URL must be either not
                    // in use or already unlocked. A single lock that is in use and not unlocked
                    // sends the whole call into the 207 reply, even when it is the matched lock
                    // itself.
                    while ((i <= (lockList[0].getCount() - 1)) && (result)) {
                        result = !((TElWebDAVLock)(lockList[0].getItem(i))).getInUse() || ((TElWebDAVLock)(lockList[0].getItem(i))).getUnlocked();
                        i++;
                    }
                }
            }
            if (result) {
                return result;
            }
            // Each lock found for the URL adds one response element carrying 423 Locked and a
            // lock-token-submitted error. With locks at /a and /a/b, the body holds two responses
            // inside the single multistatus wrapper added below.
            for (i = 0; i <= (lockList[0].getCount() - 1); i++) {
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = xmlStr[0];
                parts = new String[6];
                ArrayHelper.clear(parts, 0);
                parts[0] = xmlStr[0];
                parts[1] = "<d:response><d:href>";
                parts[2] = ((TElWebDAVLock)(lockList[0].getItem(i))).getURL();
                parts[3] = "</d:href>";
                parts[4] = "<d:status>HTTP/1.1 423 Locked</d:status>";
                parts[5] = "<d:error><d:lock-token-submitted/></d:error></d:response>";
                ArrayHelper.concatAll(message, parts);
                xmlStr[0] = message[0];
            }
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = xmlStr[0];
            parts = new String[3];
            ArrayHelper.clear(parts, 0);
            parts[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\">";
            parts[1] = xmlStr[0];
            parts[2] = "</d:multistatus>";
            ArrayHelper.concatAll(message, parts);
            xmlStr[0] = message[0];
            // Returning false with 207 means xmlStr holds the body to send. The 400 and 412 paths
            // leave xmlStr empty.
            statusCode[0] = 207;
            return false;
        } finally {
            Object[] headerRef = { header };
            SBUtils.freeAndNil(headerRef);
            header = (TElWebDAVIfHeader) headerRef[0];
            if (((SBDumper.Dumper != null) && (SBDumper.Dumper.
                    getLevel().fpcOrdinal() != 0))) {
                if (lockList[0] != null) {
                    message = new String[1];
                    ArrayHelper.clear(message, 0);
                    message[0] = "";
                    ArrayHelper.concat(message, "LockList: ", SBStrUtils.intToStr(lockList[0].
                            getCount()));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                            "DAVServer", "SBWebDAVServer",
                            "TElWebDAVServer", "UnlockURL", message[0]);
                    for (i = 0; i <= (lockList[0].getCount() - 1); i++) {
                        message = new String[1];
                        ArrayHelper.clear(message, 0);
                        message[0] = "";
                        ArrayHelper.concat(message, "Item URL: ",
                                ((TElWebDAVLock)(lockList[0].getItem(i))).getURL());
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                                "DAVServer", "SBWebDAVServer",
                                "TElWebDAVServer", "UnlockURL", message[0]);
                    }
                }
                if (sourceLock[0] != null) {
                    message = new String[1];
                    ArrayHelper.clear(message, 0);
                    message[0] = "";
                    ArrayHelper.concat(message, "Lock URL: ", sourceLock[0].getURL());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                            "DAVServer", "SBWebDAVServer",
                            "TElWebDAVServer", "UnlockURL", message[0]);
                }
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "StatusCode: ", SBStrUtils.intToStr(statusCode[0]));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockURL", message[0]);
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "XMLStr: ", xmlStr[0]);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockURL", message[0]);
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "Result: ", SBUtils.sbBoolToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockURL", message[0]);
            }
        }
    }

    public final TElWebDAVLock urlLocked(String url) {
        EventSender iterator = null;
        TElWebDAVLock result = null;
        String[] message;
        if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "URLLocked", message[0]);
        }
        // Without a global lock list every URL reports as unlocked by returning null.
        if (FGlobalLockList != null) {
            // enter and done bracket the search. findClose and done sit in finally, so the list is
            // released even if findFirst throws, in which case iterator is still null.
            FGlobalLockList.enter(true);
            try {
                EventSender[] iteratorRef = { null };
                result = FGlobalLockList.findFirst(iteratorRef, url);
                iterator = iteratorRef[0];
            }
			finally {
                FGlobalLockList.findClose(iterator);
                FGlobalLockList.done();
            }
        }
        if ((((SBDumper.Dumper != null) && (SBDumper.Dumper.
                getLevel().fpcOrdinal() != 0)) && (result != null))) {
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result URL: ", result.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "URLLocked",
                    message[0]);
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result Token: ", result.getToken());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "URLLocked",
                    message[0]);
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result Scope: ", SBStrUtils.intToStr(result.
                    getScope().fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "URLLocked",
                    message[0]);
        }
        return result;
    }
}
