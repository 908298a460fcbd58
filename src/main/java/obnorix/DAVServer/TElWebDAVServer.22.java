package obnorix.DAVServer;

import java.util.Collections;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElDirInfo;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVServer extends TElTransportControlBase {
    protected TElMemoryStream FResponse = new TElMemoryStream();

    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;

    protected TElWebDAVCustomLockList FGlobalLockList;

    protected String FRespXML;


    /**
     * Handles a DELETE request. Only one status is set per call, and every early return is inside
     * the try, so the URL list and strings are always released.
     */
    public final void processDeleteReq() {
        TElStringList list;
        TElVFSEntryInformationList dirs;
        TSBBoolean exists;
        String parentURL;
        TSBInteger perms;
        TSBWebDAVDepth depth;
        TSBFileType fileType;
        TElWebDAVLock lock_;
        ArrayList lockedUrls;
        String s;

        exists = new TSBBoolean();
        perms = new TSBInteger();
        depth = TSBWebDAVDepth.wddZero;
        s = "";

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessDeleteReq", "" +
                                                                                                                                                   "FCurrentRequest URL: " + FCurrentRequest.getURL());
        }

        dirs = new TElVFSEntryInformationList();
        list = new TElStringList();
        parentURL = "";
        try {

            // A missing resource gives 404. If the flag filled in by resourceExists comes back
            // set, the result is 403 and nothing is deleted.
            if (!resourceExists(FCurrentRequest.getURL(), exists)) {
                doStatusCode(404);
            } else if (TSBBoolean.assign(exists)) {
                doStatusCode(403);
            } else {
                parentURL = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
                // The unbind privilege is checked on the parent URL, not the target. If
                // doGetUserPrivileges returns false, deletion goes ahead without this check.
                if (doGetUserPrivileges(parentURL, perms) && TSBInteger.not_equal(TSBInteger.and(perms, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)) {
                    reportNeedPrivileges(parentURL, SBWebDAVServer.wdpUnbind);
                } else {

                    fileType = resourceType(FCurrentRequest.getURL());
                    // ordinal 2 is a folder; anything else is deleted as a single resource
                    if (fileType.fpcOrdinal() != 2) {
                        list.add(FCurrentRequest.getURL());
                    } else {
                        try {
                            // A Depth header that cannot be parsed falls back to infinity, unless
                            // the default handler asks for the exception to be rethrown.
                            depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Depth"));
                        } catch (Exception __ex) {
                            if (SBBaseClasses.defaultExceptionHandler(__ex)) {
                                throw __ex;
                            }
                            depth = TSBWebDAVDepth.wddInfinity; // default value
                        }
                        // folders can only be deleted with infinite depth
                        if (depth.fpcOrdinal() != 2) {
                            doStatusCode(400);
                            return;
                        }

                        // The folder itself is listed with a trailing slash, matching the form
                        // used for subfolder entries below.
                        list.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()));

                        try {
                            // Entry names are appended to the folder URL, and subfolders get a
                            // trailing slash. A nonzero result aborts with 500 before anything is
                            // deleted.
                            if (FFSAdapter.enumDirectoryEntries(FCurrentRequest.getURL(), "*", true, dirs) == 0) {
                                for (int tmpForVar1 = 0, tmpUpToVar1 = dirs.getCount() - 1; tmpForVar1 <= tmpUpToVar1; tmpForVar1++) {
                                    if (dirs.getItem(tmpForVar1).getFileType().fpcOrdinal() != 2) {
                                        list.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()) + SBWebDAVCommon.urlFixSlashes(dirs.getItem(tmpForVar1).getFullName()));
                                    } else {
                                        list.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()) + SBWebDAVCommon.urlFixSlashes(dirs.getItem(tmpForVar1).getFullName()) + "/");
                                    }
                                }
                            } else {
                                doStatusCode(500);
                                return;
                            }
                        } finally {
                            SBUtils.freeAndNil(new Object[]{dirs});
                        }
                        // The loop below deletes in list order, so this comparator decides which
                        // entries are removed first.
                        Collections.sort(list, new TURLDeleteCompare());
                    }
                    if (FGlobalLockList != null) {
                        // The If header carries the lock tokens handed to unlockURL. The lock list
                        // stays entered until the finally block calls done.
                        s = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
                        FGlobalLockList.enter(false);
                        lockedUrls = null;
                        boolean unlocked;
                        try {
                            // The single-element arrays act as out parameters. unlockURL may
                            // extend FRespXML.
                            ArrayList[] lockedUrlsRef = {null};
                            int[] statusRef = {0};
                            String[] respXMLRef = {FRespXML};
                            unlocked = unlockURL(FCurrentRequest.getURL(), s, lockedUrlsRef, new TElWebDAVLock[]{null}, statusRef, respXMLRef);
                            lockedUrls = lockedUrlsRef[0];
                            FRespXML = respXMLRef[0];
                            if (!unlocked) {
                                doStatusCode(statusRef[0]);
                            } else {
                                // Only locks whose URL equals the request URL are dropped here.
                                // Locks on entries inside the folder stay, and the loop below
                                // checks them.
                                for (int tmpForVar2 = 0, tmpUpToVar2 = lockedUrls.getCount() - 1; tmpForVar2 <= tmpUpToVar2; tmpForVar2++) {
                                    if (ArrayHelper.compare(((TElWebDAVLock) lockedUrls.getItem(tmpForVar2)).getURL(), FCurrentRequest.getURL()) == 0) {
                                        FGlobalLockList.remove(((TElWebDAVLock) lockedUrls.getItem(tmpForVar2)));
                                    }

                                }


                            }
                        } finally {
                            FGlobalLockList.done();
                            SBUtils.freeAndNil(new Object[]{lockedUrls});
                        }
                        // Returning after the finally block means the lock list is released and
                        // lockedUrls freed before leaving.
                        if (!unlocked) {
                            return;
                        }
                    }

                    // An entry is deleted if it has no lock, or if urlChild holds for its lock URL
                    // against the request URL. Other entries are skipped with 423, and the loop
                    // keeps going.
                    for (int tmpForVar3 = 0, tmpUpToVar3 = list.getCount() - 1; tmpForVar3 <= tmpUpToVar3; tmpForVar3++) {
                        lock_ = urlLocked(list.getString(tmpForVar3));
                        if ((lock_ == null) || (SBWebDAVCommon.urlChild(lock_.getURL(), FCurrentRequest.getURL()))) {
                            // A failed delete does not stop the loop. It adds a 500 response for
                            // that href.
                            if (resourceDelete(list.getString(tmpForVar3)) != 0) {
                                FRespXML = "" + (FRespXML == null ? "" : FRespXML) + "" + "" +
                                                   "<d:response><d:href>" +
                                                   list.getString(tmpForVar3) + "</d:href>" +
                                                   "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                            }
                        } else {
                            // The href reported is the lock's URL, not the entry's URL.
                            FRespXML = "" + (FRespXML == null ? "" : FRespXML) + "" + "" +
                                               "<d:response><d:href>" + lock_.getURL() +
                                               "</d:href>" +
                                               "<d:status>HTTP/1.1 423 Locked</d:status>" +
                                               "<d:error><d:lock-token-submitted/></d:error></d:response>";
                        }
                    }
                    // Any text in FRespXML, including text added by unlockURL, turns the reply
                    // into a 207 multistatus. Otherwise the reply is 204.
                    if ((FRespXML == null ? 0 : FRespXML.length()) <= 0) {
                        doStatusCode(204);
                    } else {
                        FRespXML = "" + "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                                           "<d:multistatus xmlns:d=\"DAV:\">" +
                                           FRespXML + "</d:multistatus>";
                        doStatusCode(207);
                    }
                }

            }

        } finally {
            SBUtils.freeAndNil(new Object[]{list});
            SBUtils.releaseString(new String[]{s});
            SBUtils.releaseString(new String[]{parentURL});
        }
    }


    /**
     * Handles a free-busy REPORT on a folder resource by passing the requested time range to the
     * OnCalculateFreeBusy handler.
     */
    public final void processFreeBusyReport(TElXMLDOMElement _base) {
        TElWebDAVFreeBusyRequest req;
        TSBFileType fileType;
        TSBInteger perms;
        TElDirInfo cal;

        perms = new TSBInteger();
        fileType = TSBFileType.sftUnknown;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "" +
                                                                                                                                                        "Base LocalName: " + _base.getLocalName());


            // At trace level the whole report body is written to the dump.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "" +
                                                                                                                                                        "Base: " + _base.getInnerXML());


            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "" +
                                                                                                                                                        "FCurrentRequest URL: " + FCurrentRequest.getURL());
        }
        // the report needs an assigned handler and a folder (ordinal 2) resource
        if ((getCalDAVOptions().getOnCalculateFreeBusy().method.handler == null) || (resourceType(FCurrentRequest.getURL()).fpcOrdinal() != 2)) {
            doStatusCode(403);
        } else {
            // Perms starts at -1, so every bit is set. If doGetUserPrivileges returns true but
            // leaves perms unchanged, -1 and 256 gives 256, and the check passes.
            TSBInteger.assign(-1).fpcDeepCopy(perms);
            // Access needs bit 256 on the target URL itself. A false return from
            // doGetUserPrivileges skips the check.
            if (!doGetUserPrivileges(FCurrentRequest.getURL(), perms) || !TSBInteger.not_equal(TSBInteger.and(perms, 256), 256)) {
                req = new TElWebDAVFreeBusyRequest();
                try {
                    if (!req.loadFromXML(_base)) {
                        doStatusCode(400);
                    } else {
                        // A null result from the handler becomes 500.
                        cal = getCalDAVOptions().getOnCalculateFreeBusy().invoke(this, FCurrentRequest.getURL(), req.getTimeRange().getStart(), req.getTimeRange().getEnd_());
                        if (cal != null) {
                            try {
                                // The handler's result is written to the response body as
                                // text/calendar, then freed even if saving throws.
                                cal.saveToStream(FResponse);
                                FCurrentResponse.setContentType("text/calendar");
                                doStatusCode(200);
                            } finally {
                                SBUtils.freeAndNil(new Object[]{cal});
                            }
                        } else {
                            doStatusCode(500);
                        }
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[]{req});
                }
            } else {
                reportNeedPrivileges(FCurrentRequest.getURL(), (short) 256);
            }
        }
    }
}
