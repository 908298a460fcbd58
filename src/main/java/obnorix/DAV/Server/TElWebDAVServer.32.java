package obnorix.DAV.Server;

import support.ArrayHelper;
import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAV.EElVCardCalError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElDirInfo;
import obnorix.DAV.TElDirInfoPropertiesList;
import obnorix.DAV.TElVCalendar;
import obnorix.DAV.TElVCard;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;

/**
 * WebDAV server control. This part handles COPY and MOVE requests against the file system adapter,
 * with optional CardDAV and CalDAV validation of the copied data.
 */
public class TElWebDAVServer extends TElTransportControlBase {
    /**
     * Shared lock list. When it is null, no If-header lock check is made for the source.
     */
    protected TElWebDAVCustomLockList FGlobalLockList;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElCustomFileSystemAdapter FFSAdapter;
    /**
     * Response body built up while a request is handled, sent with the status.
     */
    protected String FRespXML;
    protected TElWebDAVPrincipal FPrincipal;
    
    // COPY & MOVE
    protected TSBWebDAVBeforeRenameResourceEvent FOnBeforeRenameResource = new TSBWebDAVBeforeRenameResourceEvent();

    protected TSBWebDAVRenameResourceEvent FOnRenameResource = new TSBWebDAVRenameResourceEvent();

    protected TSBWebDAVAfterRenameResourceEvent FOnAfterRenameResource = new TSBWebDAVAfterRenameResourceEvent();

    protected TSBWebDAVBeforeCopyResourceEvent FOnBeforeCopyResource = new TSBWebDAVBeforeCopyResourceEvent();

    protected TSBWebDAVCopyResourceEvent FOnCopyResource = new TSBWebDAVCopyResourceEvent();

    protected TSBWebDAVAfterCopyResourceEvent FOnAfterCopyResource = new TSBWebDAVAfterCopyResourceEvent();
    
    /**
     * Handles both COPY and MOVE. DeleteOnFinish selects MOVE: the Rename events are raised
     * instead of the Copy events, and each copied source is queued in todeleteList and deleted at
     * the end. Any path that gets past the Before event ends in the outer finally, which raises
     * the After event and then sends status. The earlier returns send their own status code and
     * raise no After event.
     */
    public final void processCopyReq(boolean DeleteOnFinish) throws Exception
    {
        try {
            ProcessCopyReqNestedVars frame = new ProcessCopyReqNestedVars();
            TSBString valstr = new TSBString();
            TSBBoolean destinationCreated = new TSBBoolean();
            TSBInteger srcPrivileges = new TSBInteger();
            TSBInteger destPrivileges = new TSBInteger();
            TSBInteger parentPrivileges = new TSBInteger();
            TSBInteger destParentPrivileges = new TSBInteger();
            TSBBoolean isAddressBook = new TSBBoolean();
            TSBBoolean isCalendar = new TSBBoolean();
            TSBString contentType = new TSBString();
            TSBBoolean propertyRead = new TSBBoolean();
            TSBBoolean uidUnique = new TSBBoolean();
            TSBInteger deststatus = new TSBInteger();
            TSBInteger error = new TSBInteger();
            TSBInteger status = new TSBInteger();
            String[] privURLs = new String[0];
            // Empty arrays, used only as the copy source for the privilege report buffers.
            ArrayHelper.initStrings(privURLs, 0);
            short[] privFlags = new short[0];
            TSBWebDAVDepth depth = TSBWebDAVDepth.wddZero;
            frame.self = this;
            TElDumper dumper = SBDumper.Dumper;
            // The debug lines are built only when a dumper exists and its level is above the
            // lowest one.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                String[] line = new String[1];
                ArrayHelper.initStrings(line, 0);
                line[0] = "";
                ArrayHelper.concat("DeleteOnFinish: ", SBUtils.sbBoolToStr(DeleteOnFinish), line);
                SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer",
                        "TElWebDAVServer", "ProcessCopyReq", line[0]);
                String[] urlLine = new String[1];
                ArrayHelper.initStrings(urlLine, 0);
                urlLine[0] = "";
                ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), urlLine);
                SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer",
                        "TElWebDAVServer", "ProcessCopyReq", urlLine[0]);
            }
            //check Destination-URL
            String destHeader = "";
            String dest;
            try {
                // A missing or malformed Destination header does not throw out of the method
                // unless defaultExceptionHandler asks for a rethrow. dest then becomes empty and
                // the request gets 400.
                destHeader = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Destination");
                dest = prepareDestURL(frame, SBEncoding.urlDecode(destHeader, false));
            } catch (Exception e) {
                // When defaultExceptionHandler returns true the exception is rethrown. Otherwise
                // the header is treated as absent.
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                    throw e;
                }
                dest = "";
            }
            // An empty destination, whether absent or failing to parse, is a bad request.
            if ((dest == null) || (dest.length() == 0)) {
                doStatusCode(400);
                return;
            }
            // Copying or moving a resource onto its own path is refused with 403 before any
            // handler runs.
            if (SBWebDAVCommon.urlComparePaths(FCurrentRequest.getURL(), dest)) {
                doStatusCode(403);//the URL cant be equal to destination!
                return;
            }
            //check Depth
            try {
                depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(),
                        "Depth"));
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                    throw e;
                }
                // A missing or unparsable Depth header counts as infinity.
                depth = TSBWebDAVDepth.wddInfinity;
            }
            // A Depth header that parses to the value with ordinal 1 is rejected with 400.
            if (depth.fpcOrdinal() == 1)
            {
                doStatusCode(400);
                return;
            }
            //check Overwrite
            boolean overwrite;
            try {
                // Only a value comparing equal to "F" turns overwrite off. An absent header or any
                // other value, including one that cannot be read, allows overwriting.
                overwrite = ArrayHelper.compare(
                        TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Overwrite"), "F") != 0;
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                    throw e;
                }
                overwrite = true;
            }
            //Special: check if we can copy (and delete, if requested)
            TSBInteger.assign(1).fpcDeepCopy(deststatus);
            if (!DeleteOnFinish) {
                if (FOnBeforeCopyResource.method.handler != null) {
                    FOnBeforeCopyResource.invoke(this, FCurrentRequest.getURL(), dest, deststatus);
                    // Returning here skips the outer try, so neither the After event nor the
                    // finally status is involved.
                    if (TSBInteger.equal(deststatus, 3)) {
                        doStatusCode(503);
                        return;
                    }
                }
            } else {
                if (FOnBeforeRenameResource.method.handler != null) {
                    FOnBeforeRenameResource.invoke(this, FCurrentRequest.getURL(), dest, deststatus);
                    if (TSBInteger.equal(deststatus, 3)) {
                        doStatusCode(503);
                        return;
                    }
                }
            }
            try {
                if (TSBInteger.equal(deststatus, 2)) {
                    // the whole operation is left to the event handlers
                    TSBInteger.assign(0).fpcDeepCopy(error);
                    // When the Rename handler is assigned, the break skips the fallback assignment
                    // below, so error keeps whatever the handler set. A MOVE with no Rename
                    // handler and a COPY with no Copy handler both end with error 103474.
                    renameOrCopy:
                    {
                        if (DeleteOnFinish) {
                            if (FOnRenameResource.method.handler != null) {
                                FOnRenameResource.invoke(this, FCurrentRequest.getURL(), dest, overwrite, error);
                                break renameOrCopy;
                            }
                        }
                        if (!DeleteOnFinish) {
                            if (FOnCopyResource.method.handler != null) {
                                FOnCopyResource.invoke(this, FCurrentRequest.getURL(), dest, overwrite, depth, error);
                            } else {
                                TSBInteger.assign(103474).fpcDeepCopy(error);
                            }
                        } else {
                            TSBInteger.assign(103474).fpcDeepCopy(error);
                        }
                    }
                    (!TSBInteger.equal(error, 0)
                            ? TSBInteger.assign(SBWebDAVServer.webDAVFileErrorToStatusCode(TSBInteger.assign(error)))
                            : TSBInteger.assign(201)).fpcDeepCopy(status);
                } else if (!resourceExists(FCurrentRequest.getURL(), destinationCreated)) {
                    TSBInteger.assign(404).fpcDeepCopy(status);
                } else if (TSBBoolean.assign(destinationCreated)) {
                    TSBInteger.assign(403).fpcDeepCopy(status);
                } else {
                    // status starts at 0. The privilege breaks at the end of the privileges block
                    // leave it at 0, so the status sent then is 0, and the response is whatever
                    // reportNeedPrivileges produced.
                    TSBInteger.assign(0).fpcDeepCopy(status);
                    TElVFSEntryInformationList items = new TElVFSEntryInformationList();
                    TElStringList allItems = new TElStringList();
                    TElStringList todeleteList = new TElStringList();
                    int deleteIndex = -1;
                    String parent = "";
                    String destparent = "";
                    String ifstr = "";
                    String destItem = "";
                    try {
                        copyWork:
                        {
                            boolean destExists;
                            // A source of type ordinal 2 may not be copied into one of its own
                            // descendants. Example: /a/ to /a/b/ is refused with 403.
                            if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() != 2
                                    || !SBWebDAVCommon.urlChild(FCurrentRequest.getURL(), dest)) {
                                //now check destination
                                destExists = resourceExists(dest, destinationCreated);
                                // The destinationCreated flag from resourceExists on the
                                // destination also refuses the request with 403.
                                if (TSBBoolean.assign(destinationCreated)) {
                                    TSBInteger.assign(403).fpcDeepCopy(status);
                                    break copyWork;
                                }
                                // An existing destination with Overwrite set to "F" is refused
                                // with 412 before any privilege or lock check.
                                if (!overwrite && destExists) {
                                    TSBInteger.assign(412).fpcDeepCopy(status);
                                    break copyWork;
                                }
                            } else {
                                //deny copying the collection into itself
                                TSBInteger.assign(403).fpcDeepCopy(status);
                                break copyWork;
                            }
                            parent = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
                            destparent = SBWebDAVCommon.urlExtractParent(dest);

                            // CardDAV takes precedence, so with both enabled only address books
                            // are checked. An address book is recognised from the configured URL
                            // list, then from the event. A calendar is recognised only through the
                            // event.
                            if (getCardDAVOptions().getUseCardDAV())
                            {
                                TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(destparent) >= 0)
                                        .fpcDeepCopy(isAddressBook);
                                if (TSBBoolean.not(isAddressBook)
                                        && getCardDAVOptions().getOnCheckIfAddressBook().method.handler != null) {
                                    getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, destparent, isAddressBook);
                                }
                            } else if (getCalDAVOptions().getUseCalDAV()) {
                                TSBBoolean.assign(false).fpcDeepCopy(isCalendar);
                                if (getCalDAVOptions().getOnCheckIfCalendar().method.handler != null) {
                                    getCalDAVOptions().getOnCheckIfCalendar().invoke(this, destparent, isCalendar);
                                }
                            }

                            // report the privileges the user lacks for this operation
                            privileges:
                            {
                                // MOVE checks run only when the privileges of both parents can be
                                // read. If either read fails, the COPY checks below are applied
                                // instead. When a MOVE passes these checks, the break skips the
                                // source read and destination write checks.
                                if (DeleteOnFinish && doGetUserPrivileges(parent, parentPrivileges)
                                        && doGetUserPrivileges(destparent, destParentPrivileges)) {
                                    // Replacing an existing destination during a MOVE also needs
                                    // unbind on the destination parent. A new destination needs
                                    // only bind there, plus unbind on the source parent.
                                    if (destExists) {
                                        if (!TSBInteger.not_equal(TSBInteger.and(parentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)
                                                && !TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                                SBWebDAVServer.wdpBind)
                                                && !TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)) {
                                            break privileges;
                                        }
                                        String[] urlBuffer = new String[3];
                                        ArrayHelper.initStrings(urlBuffer, 0);
                                        // The buffers are sized for the most privileges this
                                        // branch can report, then trimmed to count. Example: if
                                        // only bind on destparent is missing, count is 1 and the
                                        // report holds just destparent with wdpBind.
                                        String[] urls = (String[]) ArrayHelper.copyArray(privURLs, urlBuffer, false, true);
                                        short[] flags = (short[]) ArrayHelper.copyArray(privFlags, new short[3], false, true);
                                        int count;
                                        if (!TSBInteger.not_equal(TSBInteger.and(parentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)) {
                                            count = 0;
                                        } else {
                                            urls[0] = parent;
                                            flags[0] = SBWebDAVServer.wdpUnbind;
                                            count = 1;
                                        }
                                        if (TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                                SBWebDAVServer.wdpBind)) {
                                            urls[count] = destparent;
                                            flags[count] = SBWebDAVServer.wdpBind;
                                            count++;
                                        }
                                        if (TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)) {
                                            urls[count] = destparent;
                                            flags[count] = SBWebDAVServer.wdpUnbind;
                                            count++;
                                        }
                                        String[] trimmedBuffer = new String[count];
                                        ArrayHelper.initStrings(trimmedBuffer, 0);
                                        String[] neededURLs = (String[]) ArrayHelper.copyArray(urls, trimmedBuffer, false, true);
                                        short[] neededFlags = (short[]) ArrayHelper.copyArray(flags, new short[count], false, true);
                                        reportNeedPrivileges(neededURLs, neededFlags);
                                    } else {
                                        if (!TSBInteger.not_equal(TSBInteger.and(parentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)
                                                && !TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                                SBWebDAVServer.wdpBind)) {
                                            break privileges;
                                        }
                                        String[] urlBuffer = new String[2];
                                        ArrayHelper.initStrings(urlBuffer, 0);
                                        String[] urls = (String[]) ArrayHelper.copyArray(privURLs, urlBuffer, false, true);
                                        short[] flags = (short[]) ArrayHelper.copyArray(privFlags, new short[2], false, true);
                                        int count;
                                        if (!TSBInteger.not_equal(TSBInteger.and(parentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)) {
                                            count = 0;
                                        } else {
                                            urls[0] = parent;
                                            flags[0] = SBWebDAVServer.wdpUnbind;
                                            count = 1;
                                        }
                                        if (TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                                SBWebDAVServer.wdpBind)) {
                                            urls[count] = destparent;
                                            flags[count] = SBWebDAVServer.wdpBind;
                                            count++;
                                        }
                                        String[] trimmedBuffer = new String[count];
                                        ArrayHelper.initStrings(trimmedBuffer, 0);
                                        String[] neededURLs = (String[]) ArrayHelper.copyArray(urls, trimmedBuffer, false, true);
                                        short[] neededFlags = (short[]) ArrayHelper.copyArray(flags, new short[count], false, true);
                                        reportNeedPrivileges(neededURLs, neededFlags);
                                    }
                                    break copyWork;
                                }
                                // If the source privileges cannot be read, no privilege check is
                                // made for a COPY and the copy goes ahead.
                                if (!doGetUserPrivileges(FCurrentRequest.getURL(), srcPrivileges)) {
                                    break privileges;
                                }
                                // A COPY to a new destination needs read on the source and bind on
                                // the destination parent. Over an existing one it needs read on
                                // the source and both write-content and write-props on the
                                // destination itself.
                                if (!destExists) {
                                    doGetUserPrivileges(destparent, destParentPrivileges);
                                    if (!TSBInteger.not_equal(TSBInteger.and(srcPrivileges, SBWebDAVServer.wdpRead),
                                            SBWebDAVServer.wdpRead)
                                            && !TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                            SBWebDAVServer.wdpBind)) {
                                        break privileges;
                                    }
                                    String[] urlBuffer = new String[2];
                                    ArrayHelper.initStrings(urlBuffer, 0);
                                    String[] urls = (String[]) ArrayHelper.copyArray(privURLs, urlBuffer, false, true);
                                    short[] flags = (short[]) ArrayHelper.copyArray(privFlags, new short[2], false, true);
                                    int count;
                                    if (!TSBInteger.not_equal(TSBInteger.and(srcPrivileges, SBWebDAVServer.wdpRead),
                                            SBWebDAVServer.wdpRead)) {
                                        count = 0;
                                    } else {
                                        urls[0] = FCurrentRequest.getURL();
                                        flags[0] = SBWebDAVServer.wdpRead;
                                        count = 1;
                                    }
                                    if (TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                            SBWebDAVServer.wdpBind)) {
                                        urls[count] = destparent;
                                        flags[count] = SBWebDAVServer.wdpBind;
                                        count++;
                                    }
                                    String[] trimmedBuffer = new String[count];
                                    ArrayHelper.initStrings(trimmedBuffer, 0);
                                    String[] neededURLs = (String[]) ArrayHelper.copyArray(urls, trimmedBuffer, false, true);
                                    short[] neededFlags = (short[]) ArrayHelper.copyArray(flags, new short[count], false, true);
                                    reportNeedPrivileges(neededURLs, neededFlags);
                                } else {
                                    doGetUserPrivileges(dest, destPrivileges);
                                    if (!TSBInteger.not_equal(TSBInteger.and(srcPrivileges, SBWebDAVServer.wdpRead),
                                            SBWebDAVServer.wdpRead)
                                            && (!TSBInteger.not_equal(TSBInteger.and(destPrivileges, SBWebDAVServer.wdpWriteContent),
                                            SBWebDAVServer.wdpWriteContent)
                                            && !TSBInteger.not_equal(TSBInteger.and(destPrivileges, SBWebDAVServer.wdpWriteProps),
                                            SBWebDAVServer.wdpWriteProps))) {
                                        break privileges;
                                    }
                                    String[] urlBuffer = new String[3];
                                    ArrayHelper.initStrings(urlBuffer, 0);
                                    String[] urls = (String[]) ArrayHelper.copyArray(privURLs, urlBuffer, false, true);
                                    short[] flags = (short[]) ArrayHelper.copyArray(privFlags, new short[3], false, true);
                                    int count;
                                    if (!TSBInteger.not_equal(TSBInteger.and(srcPrivileges, SBWebDAVServer.wdpRead),
                                            SBWebDAVServer.wdpRead)) {
                                        count = 0;
                                    } else {
                                        urls[0] = FCurrentRequest.getURL();
                                        flags[0] = SBWebDAVServer.wdpRead;
                                        count = 1;
                                    }
                                    if (TSBInteger.not_equal(TSBInteger.and(destPrivileges, SBWebDAVServer.wdpWriteContent),
                                            SBWebDAVServer.wdpWriteContent)) {
                                        urls[count] = dest;
                                        flags[count] = SBWebDAVServer.wdpWriteContent;
                                        count++;
                                    }
                                    if (TSBInteger.not_equal(TSBInteger.and(destPrivileges, SBWebDAVServer.wdpWriteProps),
                                            SBWebDAVServer.wdpWriteProps)) {
                                        urls[count] = dest;
                                        flags[count] = SBWebDAVServer.wdpWriteProps;
                                        count++;
                                    }
                                    String[] trimmedBuffer = new String[count];
                                    ArrayHelper.initStrings(trimmedBuffer, 0);
                                    String[] neededURLs = (String[]) ArrayHelper.copyArray(urls, trimmedBuffer, false, true);
                                    short[] neededFlags = (short[]) ArrayHelper.copyArray(flags, new short[count], false, true);
                                    reportNeedPrivileges(neededURLs, neededFlags);
                                }
                                break copyWork;
                            }

                            // check the locks held on the source against the If header
                            if (FGlobalLockList != null) {
                                ifstr = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
                                TElWebDAVCustomLockList lockList = FGlobalLockList;
                                lockList.enter(false);
                                ArrayList bodyLocks = null;
                                int lockResult;
                                try {
                                    String url = FCurrentRequest.getURL();
                                    ArrayList[] lists = new ArrayList[]{null};
                                    TElWebDAVLock[] locks = new TElWebDAVLock[]{null};
                                    // status and FRespXML are passed in and out through
                                    // one-element arrays. When the If check fails, the status and
                                    // response body set by unlockURL are the ones sent.
                                    int[] statusOut = new int[]{status.value};
                                    String[] respXML = new String[1];
                                    ArrayHelper.initStrings(respXML, 0);
                                    respXML[0] = FRespXML;
                                    boolean unlocked = unlockURL(url, ifstr, lists, locks, statusOut, respXML);
                                    bodyLocks = lists[0];
                                    status.value = statusOut[0];
                                    FRespXML = respXML[0];
                                    lockResult = !unlocked ? 2 : 0;
                                } finally {
                                    FGlobalLockList.done();
                                    Object[] yyy_o = new Object[1];
                                    yyy_o[0] = bodyLocks;
                                    SBUtils.freeAndNil(yyy_o);
                                }
                                if (lockResult != 0) {
                                    break copyWork;
                                }
                            }

                            // Only a source of type ordinal 2 with depth ordinal 2 is copied
                            // recursively. Every other case, including depth zero on that type,
                            // takes the single-resource branch below.
                            if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2 && depth.fpcOrdinal() == 2) {
                                // copy the collection together with all its members
                                allItems.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()));
                                int enumResult;
                                try {
                                    // The enumeration is recursive, so nested members are listed
                                    // too. Any nonzero result ends the request with 500 and copies
                                    // nothing.
                                    if (FFSAdapter.enumDirectoryEntries(FCurrentRequest.getURL(), "*", true, items) != 0) {
                                        TSBInteger.assign(500).fpcDeepCopy(status);
                                        enumResult = 2;
                                    } else {
                                        int lastEntry = items.getCount() - 1;
                                        for (int index = 0; index <= lastEntry; index++) {
                                            String itemURL;
                                            // Members of type ordinal 2 get a trailing slash, the
                                            // same form used for the source root. For a fixed
                                            // entry name x under /a, the result is /a/x or /a/x/.
                                            if (items.getItem(index).getFileType().fpcOrdinal() != 2) {
                                                String[] yyy_s = new String[1];
                                                ArrayHelper.initStrings(yyy_s, 0);
                                                yyy_s[0] = "";
                                                ArrayHelper.concat(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()),
                                                        SBWebDAVCommon.urlFixSlashes(items.getItem(index).getFullName()), yyy_s);
                                                itemURL = yyy_s[0];
                                            } else {
                                                String[] yyy_s = new String[1];
                                                ArrayHelper.initStrings(yyy_s, 0);
                                                yyy_s[0] = "";
                                                String[] yyy_s2 = new String[3];
                                                ArrayHelper.initStrings(yyy_s2, 0);
                                                yyy_s2[0] = SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL());
                                                yyy_s2[1] = SBWebDAVCommon.urlFixSlashes(items.getItem(index).getFullName());
                                                yyy_s2[2] = "/";
                                                ArrayHelper.concatAll(yyy_s, yyy_s2);
                                                itemURL = yyy_s[0];
                                            }
                                            allItems.add(itemURL);
                                        }
                                        enumResult = 0;
                                    }
                                } finally {
                                    // items is freed whether or not enumeration succeeded, and it
                                    // is not used after this point.
                                    Object[] yyy_o = new Object[1];
                                    yyy_o[0] = items;
                                    SBUtils.freeAndNil(yyy_o);
                                }
                                if (enumResult != 0) {
                                    break copyWork;
                                }
                                Collections.sort(allItems, new TURLCopyCompare());
                                int count = allItems.getCount();
                                for (int index = 0; index < count; index++) {
                                    // destItem maps each source member onto the destination tree.
                                    // It is also the URL handed to the UID-uniqueness event and
                                    // checked for locks.
                                    destItem = SBWebDAVCommon.urlCalculateDestPath(FCurrentRequest.getURL(), dest,
                                            allItems.getString(index));
                                    // CardDAV and CalDAV checks stop the whole request at the
                                    // first bad item. Items copied before it stay copied, and for
                                    // a MOVE their sources are still deleted in the finally below.
                                    if (getCardDAVOptions().getUseCardDAV()) {
                                        if (TSBBoolean.assign(isAddressBook)) {
                                            doReadProperty(this, allItems.getString(index), "DAV:", "",
                                                    TSBInteger.assign(deststatus), contentType, null, propertyRead);
                                            // An item whose content type cannot be read ends the
                                            // request with 500.
                                            if (TSBBoolean.not(propertyRead)) {
                                                TSBInteger.assign(500).fpcDeepCopy(status);
                                                break copyWork;
                                            }
                                            // Only the exact content type text/vcard is accepted
                                            // into an address book. Anything else gets 423 with a
                                            // supported-address-data error.
                                            if (!SBStrUtils.stringEquals(TSBString.assign(contentType), "text/vcard")) {
                                                FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:supported-address-data/></D:error>";
                                                TSBInteger.assign(423).fpcDeepCopy(status);
                                                break copyWork;
                                            }
                                            TElDirInfo info = new TElVCard();
                                            try {
                                                try {
                                                    TElMemoryStream stream = new TElMemoryStream();
                                                    try {
                                                        readAllFile(allItems.getString(index), TSBInteger.assign(deststatus), stream);
                                                        // Writing leaves the stream at its end, so it is
                                                        // rewound before parsing.
                                                        stream.setPosition(0L);
                                                        info.loadFromStream(stream);
                                                    } finally {
                                                        Object[] yyy_o = {stream};
                                                        SBUtils.freeAndNil(yyy_o);
                                                    }
                                                } catch (EElVCardCalError e) {
                                                    TElDumper exceptionDumper = SBDumper.Dumper;
                                                    if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
                                                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                                getInternalObjectID(), "DAVServer", "SBWebDAVServer",
                                                                "TElWebDAVServer", "ProcessCopyReq", e);
                                                    }
                                                    // Parse error code 1 is reported as
                                                    // supported-address-data, and any other code as
                                                    // valid-address-data. Both end with 423.
                                                    if (e.getErrorCode() == 1) {
                                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:supported-address-data/></D:error>";
                                                    } else {
                                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:valid-address-data/></D:error>";
                                                    }
                                                    TSBInteger.assign(423).fpcDeepCopy(status);
                                                    break copyWork;
                                                }
                                                TElDirInfoPropertiesList property = info.getProperty("UID");
                                                // Uniqueness is checked only when the card has a UID
                                                // and the handler is assigned. uidUnique is preset
                                                // to false, so the handler must set it to true or
                                                // the copy is refused with 423.
                                                if (property != null
                                                        && getCardDAVOptions().getOnCheckUIDUniqueness().method.handler != null) {
                                                    TSBBoolean.assign(false).fpcDeepCopy(uidUnique);
                                                    TSBCheckUIDUniquenessEvent onCheckUIDUniqueness = getCardDAVOptions()
                                                            .getOnCheckUIDUniqueness();
                                                    onCheckUIDUniqueness.invoke(this, destItem, FPrincipal, property, uidUnique);
                                                    if (TSBBoolean.not(uidUnique)) {
                                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:no-uid-conflict/></D:error>";
                                                        TSBInteger.assign(423).fpcDeepCopy(status);
                                                        break copyWork;
                                                    }
                                                }
                                            } finally {
                                                Object[] yyy_o = {info};
                                                SBUtils.freeAndNil(yyy_o);
                                            }
                                        }
                                    } else if (getCalDAVOptions().getUseCalDAV() && TSBBoolean.assign(isCalendar)) {
                                        doReadProperty(this, allItems.getString(index), "DAV:", "",
                                                TSBInteger.assign(deststatus), contentType, null, propertyRead);
                                        if (TSBBoolean.not(propertyRead)) {
                                            TSBInteger.assign(500).fpcDeepCopy(status);
                                            break copyWork;
                                        }
                                        // Only the exact content type text/calendar is accepted
                                        // into a calendar.
                                        if (!SBStrUtils.stringEquals(TSBString.assign(contentType), "text/calendar")) {
                                            FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:supported-address-data/></D:error>";
                                            TSBInteger.assign(423).fpcDeepCopy(status);
                                            break copyWork;
                                        }
                                        TElDirInfo info = new TElVCalendar();
                                        try {
                                            try {
                                                TElMemoryStream stream = new TElMemoryStream();
                                                try {
                                                    readAllFile(allItems.getString(index), TSBInteger.assign(deststatus), stream);
                                                    stream.setPosition(0L);
                                                    info.loadFromStream(stream);
                                                } finally {
                                                    Object[] yyy_o = {stream};
                                                    SBUtils.freeAndNil(yyy_o);
                                                }
                                            } catch (EElVCardCalError e) {
                                                TElDumper exceptionDumper = SBDumper.Dumper;
                                                if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
                                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                            getInternalObjectID(), "DAVServer", "SBWebDAVServer",
                                                            "TElWebDAVServer", "ProcessCopyReq", e);
                                                }
                                                if (e.getErrorCode() == 1) {
                                                    FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:supported-address-data/></D:error>";
                                                } else {
                                                    FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:valid-address-data/></D:error>";
                                                }
                                                TSBInteger.assign(423).fpcDeepCopy(status);
                                                break copyWork;
                                            }
                                            TElDirInfoPropertiesList property = info.getProperty("UID");
                                            if (property != null
                                                    && getCalDAVOptions().getOnCheckUIDUniqueness().method.handler != null) {
                                                // uidUnique is preset to false, so the handler must
                                                // set it to true or the copy is refused with 423.
                                                TSBBoolean.assign(false).fpcDeepCopy(uidUnique);
                                                TSBCheckUIDUniquenessEvent onCheckUIDUniqueness = getCalDAVOptions()
                                                        .getOnCheckUIDUniqueness();
                                                onCheckUIDUniqueness.invoke(this, destItem, FPrincipal, property, uidUnique);
                                                if (TSBBoolean.not(uidUnique)) {
                                                    FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:no-uid-conflict/></D:error>";
                                                    TSBInteger.assign(423).fpcDeepCopy(status);
                                                    break copyWork;
                                                }
                                            }
                                        } finally {
                                            Object[] yyy_o = {info};
                                            SBUtils.freeAndNil(yyy_o);
                                        }
                                    }
                                    // a failed item adds its own response and the copy goes on with the next one
                                    itemCopy:
                                    {
                                        // Any lock on the destination item blocks it, whatever the
                                        // If header held. The response names the locked URL with
                                        // 423.
                                        TElWebDAVLock lock = urlLocked(destItem);
                                        if (lock != null) {
                                            String[] yyy_s = new String[1];
                                            ArrayHelper.initStrings(yyy_s, 0);
                                            yyy_s[0] = FRespXML;
                                            String[] yyy_s2 = new String[6];
                                            ArrayHelper.initStrings(yyy_s2, 0);
                                            yyy_s2[0] = FRespXML;
                                            yyy_s2[1] = "<d:response><d:href>";
                                            yyy_s2[2] = lock.getURL();
                                            yyy_s2[3] = "</d:href>";
                                            yyy_s2[4] = "<d:status>HTTP/1.1 423 Locked</d:status>";
                                            yyy_s2[5] = "<d:error><d:lock-token-submitted/></d:error></d:response>";
                                            ArrayHelper.concatAll(yyy_s, yyy_s2);
                                            FRespXML = yyy_s[0];
                                            break itemCopy;
                                        }
                                        // resourceCopy queues the source in todeleteList on a
                                        // MOVE. A nonzero result marks this item with 500 and goes
                                        // on to the next one.
                                        if (resourceCopy(frame, allItems.getString(index), destItem, DeleteOnFinish,
                                                todeleteList, overwrite) != 0) {
                                            String[] yyy_s = new String[1];
                                            ArrayHelper.initStrings(yyy_s, 0);
                                            yyy_s[0] = FRespXML;
                                            String[] yyy_s2 = new String[5];
                                            ArrayHelper.initStrings(yyy_s2, 0);
                                            yyy_s2[0] = FRespXML;
                                            yyy_s2[1] = "<d:response><d:href>";
                                            yyy_s2[2] = allItems.getString(index);
                                            yyy_s2[3] = "</d:href>";
                                            yyy_s2[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                                            ArrayHelper.concatAll(yyy_s, yyy_s2);
                                            FRespXML = yyy_s[0];
                                            break itemCopy;
                                        }
                                        // The recursive branch walks every registered property.
                                        // The single-resource branch walks the property list built
                                        // for the source.
                                        int lastProperty = getPropertiesCount() - 1;
                                        for (int propIndex = 0; propIndex <= lastProperty; propIndex++) {
                                            TElWebDAVProperty propertyByIndex = getPropertyByIndex(propIndex);
                                            int nsCompare = ArrayHelper.compare(propertyByIndex.getNS(), "DAV:");
                                            propertyCopy:
                                            {
                                                // displayname is not copied. It is set to the
                                                // resource name of the destination item.
                                                if (nsCompare == 0 && ArrayHelper.compare(propertyByIndex.getName(),
                                                        "displayname") == 0) {
                                                    TSBString.assign(SBWebDAVCommon.urlExtractResourceName(destItem))
                                                            .fpcDeepCopy(valstr);
                                                } else if (ArrayHelper.compare(propertyByIndex.getNS(), "DAV:") != 0
                                                        || ArrayHelper.compare(propertyByIndex.getName(), "getetag") != 0) {
                                                    // Properties whose copy flag is off are neither read
                                                    // nor written, but the MOVE removal below still
                                                    // applies to them.
                                                    boolean copy = propertyByIndex.getCopy();
                                                    if (propertyByIndex.getCopy()
                                                            && !propertyByIndex.read(allItems.getString(index),
                                                            TSBInteger.assign(deststatus), valstr)) {
                                                        // Windows-specific properties that can't be read are skipped
                                                        if (ArrayHelper.compare(propertyByIndex.getNS(),
                                                                "urn:schemas-microsoft-com:") == 0) {
                                                            if (ArrayHelper.compare(propertyByIndex.getName(),
                                                                    "Win32FileAttributes") == 0) {
                                                                break propertyCopy;
                                                            }
                                                            if (ArrayHelper.compare(propertyByIndex.getName(),
                                                                    "Win32CreationTime") == 0) {
                                                                break propertyCopy;
                                                            }
                                                            if (ArrayHelper.compare(propertyByIndex.getName(),
                                                                    "Win32LastAccessTime") == 0) {
                                                                break propertyCopy;
                                                            }
                                                            if (ArrayHelper.compare(propertyByIndex.getName(),
                                                                    "Win32LastModifiedTime") == 0) {
                                                                break propertyCopy;
                                                            }
                                                        }
                                                        String[] yyy_s = new String[1];
                                                        ArrayHelper.initStrings(yyy_s, 0);
                                                        yyy_s[0] = FRespXML;
                                                        String[] yyy_s2 = new String[5];
                                                        ArrayHelper.initStrings(yyy_s2, 0);
                                                        yyy_s2[0] = FRespXML;
                                                        yyy_s2[1] = "<d:response><d:href>";
                                                        yyy_s2[2] = allItems.getString(index);
                                                        yyy_s2[3] = "</d:href>";
                                                        yyy_s2[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                                                        ArrayHelper.concatAll(yyy_s, yyy_s2);
                                                        FRespXML = yyy_s[0];
                                                        break itemCopy;
                                                    }
                                                    if (!copy) {
                                                        break propertyCopy;
                                                    }
                                                } else {
                                                    // getetag is never copied. The destination gets a
                                                    // fresh random 20-character value.
                                                    TSBString.assign(SBWebDAVCommon.generateRandomStr(20)).fpcDeepCopy(valstr);
                                                }
                                                if (!propertyByIndex.write(destItem, TSBInteger.assign(deststatus),
                                                        TSBString.assign(valstr))) {
                                                    String[] yyy_s = new String[1];
                                                    ArrayHelper.initStrings(yyy_s, 0);
                                                    yyy_s[0] = FRespXML;
                                                    String[] yyy_s2 = new String[5];
                                                    ArrayHelper.initStrings(yyy_s2, 0);
                                                    yyy_s2[0] = FRespXML;
                                                    yyy_s2[1] = "<d:response><d:href>";
                                                    yyy_s2[2] = allItems.getString(index);
                                                    yyy_s2[3] = "</d:href>";
                                                    yyy_s2[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                                                    ArrayHelper.concatAll(yyy_s, yyy_s2);
                                                    FRespXML = yyy_s[0];
                                                    break itemCopy;
                                                }
                                            }
                                            // This also runs after a property was skipped by the
                                            // propertyCopy break. On a MOVE with
                                            // DeleteWithProperties set, each property is removed
                                            // from the source once the destination is of type
                                            // ordinal 1.
                                            if (resourceType(destItem).fpcOrdinal() == 1 && DeleteOnFinish
                                                    && getDeleteWithProperties()) {
                                                propertyByIndex.remove(allItems.getString(index),
                                                        TSBInteger.assign(deststatus));
                                            }
                                        }
                                    }
                                }
                                //Now, the operation has ended, send the reply
                                String respXML = FRespXML;
                                // Any per-item failure recorded above turns the reply into a 207
                                // multistatus. When nothing was recorded, the status falls through
                                // to 201 or 204.
                                if ((respXML != null) && (respXML.length() > 0))
                                {
                                    String[] yyy_s = new String[1];
                                    ArrayHelper.initStrings(yyy_s, 0);
                                    yyy_s[0] = FRespXML;
                                    String[] yyy_s2 = new String[3];
                                    ArrayHelper.initStrings(yyy_s2, 0);
                                    yyy_s2[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\">";
                                    yyy_s2[1] = FRespXML;
                                    yyy_s2[2] = "</d:multistatus>";
                                    ArrayHelper.concatAll(yyy_s, yyy_s2);
                                    FRespXML = yyy_s[0];
                                    TSBInteger.assign(207).fpcDeepCopy(status);
                                    // Breaking here skips the 201 or 204 below, so the 207 is
                                    // kept.
                                    break copyWork;
                                }
                            } else {
                                // copy a single resource with its properties
                                TElWebDAVLock lock = urlLocked(dest);
                                if (lock != null) {
                                    String[] yyy_s = new String[1];
                                    ArrayHelper.initStrings(yyy_s, 0);
                                    yyy_s[0] = FRespXML;
                                    String[] yyy_s2 = new String[4];
                                    ArrayHelper.initStrings(yyy_s2, 0);
                                    yyy_s2[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:lock-token-submitted><D:href>";
                                    yyy_s2[1] = lock.getURL();
                                    yyy_s2[2] = "</D:href></D:lock-token-submitted>";
                                    yyy_s2[3] = "</D:error>";
                                    ArrayHelper.concatAll(yyy_s, yyy_s2);
                                    FRespXML = yyy_s[0];
                                    TSBInteger.assign(423).fpcDeepCopy(status);
                                    break copyWork;
                                }
                                // A failed resourceCopy gives a plain 500 with no body.
                                if (resourceCopy(frame, FCurrentRequest.getURL(), dest, DeleteOnFinish, todeleteList,
                                        overwrite) != 0) {
                                    TSBInteger.assign(500).fpcDeepCopy(status);
                                    break copyWork;
                                }
                                ArrayList propList = new ArrayList();
                                try {
                                    buildPropnameList(FCurrentRequest.getURL(), propList);
                                    int lastProperty = propList.getCount() - 1;
                                    for (int propIndex = 0; propIndex <= lastProperty; propIndex++) {
                                        TElWebDAVProperty item = (TElWebDAVProperty) propList.getItem(propIndex);
                                        int nsCompare = ArrayHelper.compare(item.getNS(), "DAV:");
                                        propertyCopy:
                                        {
                                            if (nsCompare == 0 && ArrayHelper.compare(item.getName(), "displayname") == 0) {
                                                TSBString.assign(SBWebDAVCommon.urlExtractResourceName(dest)).fpcDeepCopy(valstr);
                                            } else if (ArrayHelper.compare(item.getNS(), "DAV:") != 0
                                                    || ArrayHelper.compare(item.getName(), "getetag") != 0) {
                                                boolean copy = item.getCopy();
                                                if (item.getCopy() && !item.read(FCurrentRequest.getURL(),
                                                        TSBInteger.assign(deststatus), valstr)) {
                                                    // Windows-specific properties that can't be read are skipped
                                                    if (ArrayHelper.compare(item.getNS(), "urn:schemas-microsoft-com:") == 0) {
                                                        if (ArrayHelper.compare(item.getName(), "Win32FileAttributes") == 0) {
                                                            break propertyCopy;
                                                        }
                                                        if (ArrayHelper.compare(item.getName(), "Win32CreationTime") == 0) {
                                                            break propertyCopy;
                                                        }
                                                        if (ArrayHelper.compare(item.getName(), "Win32LastAccessTime") == 0) {
                                                            break propertyCopy;
                                                        }
                                                        if (ArrayHelper.compare(item.getName(), "Win32LastModifiedTime") == 0) {
                                                            break propertyCopy;
                                                        }
                                                    }
                                                    // The first property that cannot be read or written
                                                    // ends the request with a one-entry 207 multistatus
                                                    // for the source URL. The resource itself has
                                                    // already been copied.
                                                    String[] yyy_s = new String[1];
                                                    ArrayHelper.initStrings(yyy_s, 0);
                                                    yyy_s[0] = FRespXML;
                                                    String[] yyy_s2 = new String[5];
                                                    ArrayHelper.initStrings(yyy_s2, 0);
                                                    yyy_s2[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\"><d:response><d:href>";
                                                    yyy_s2[1] = FCurrentRequest.getURL();
                                                    yyy_s2[2] = "</d:href>";
                                                    yyy_s2[3] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                                                    yyy_s2[4] = "</d:multistatus>";
                                                    ArrayHelper.concatAll(yyy_s, yyy_s2);
                                                    FRespXML = yyy_s[0];
                                                    TSBInteger.assign(207).fpcDeepCopy(status);
                                                    break copyWork;
                                                }
                                                if (!copy) {
                                                    break propertyCopy;
                                                }
                                            } else {
                                                TSBString.assign(SBWebDAVCommon.generateRandomStr(20)).fpcDeepCopy(valstr);
                                            }
                                            if (!item.write(dest, TSBInteger.assign(deststatus), TSBString.assign(valstr))) {
                                                String[] yyy_s = new String[1];
                                                ArrayHelper.initStrings(yyy_s, 0);
                                                yyy_s[0] = FRespXML;
                                                String[] yyy_s2 = new String[5];
                                                ArrayHelper.initStrings(yyy_s2, 0);
                                                yyy_s2[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\"><d:response><d:href>";
                                                yyy_s2[1] = FCurrentRequest.getURL();
                                                yyy_s2[2] = "</d:href>";
                                                yyy_s2[3] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                                                yyy_s2[4] = "</d:multistatus>";
                                                ArrayHelper.concatAll(yyy_s, yyy_s2);
                                                FRespXML = yyy_s[0];
                                                TSBInteger.assign(207).fpcDeepCopy(status);
                                                break copyWork;
                                            }
                                        }
                                        // The source properties are removed on a MOVE only when
                                        // the destination is of type ordinal 1 and
                                        // DeleteWithProperties is set.
                                        if (resourceType(dest).fpcOrdinal() == 1 && DeleteOnFinish && getDeleteWithProperties())
                                        {
                                            item.remove(FCurrentRequest.getURL(), TSBInteger.assign(deststatus));
                                        }
                                    }
                                } finally {
                                    Object[] yyy_o = {propList};
                                    SBUtils.freeAndNil(yyy_o);
                                }
                            }
                            (!overwrite || !destExists ? TSBInteger.assign(201) : TSBInteger.assign(204))
                                    .fpcDeepCopy(status);
                        }
                    } finally {
                        // delete the sources collected while copying
                        if (todeleteList.getCount() > 0) {
                            // Deletion order comes from TURLDeleteCompare, not from the order in
                            // which items were copied.
                            Collections.sort(todeleteList, new TURLDeleteCompare());
                            int lastDelete = todeleteList.getCount() - 1;
                            if (lastDelete >= 0) {
                                // deleteIndex starts at -1 and is incremented before use, so the
                                // loop visits indices 0 through lastDelete. For three queued URLs
                                // it deletes indices 0, 1 and 2.
                                do {
                                    deleteIndex++;
                                    resourceDelete(todeleteList.getString(deleteIndex), TSBInteger.assign(deststatus));
                                } while (lastDelete > deleteIndex);
                            }
                            Object[] yyy_o = {todeleteList};
                            SBUtils.freeAndNil(yyy_o);
                        }
                        Object[] yyy_o = {allItems};
                        SBUtils.freeAndNil(yyy_o);
                        String[] yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        yyy_s[0] = parent;
                        SBUtils.releaseString(yyy_s);
                        yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        yyy_s[0] = destparent;
                        SBUtils.releaseString(yyy_s);
                        yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        yyy_s[0] = ifstr;
                        SBUtils.releaseString(yyy_s);
                        SBUtils.releaseString(valstr);
                        yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        // dest is taken back from the buffer after release, and that value is what
                        // the After events receive.
                        yyy_s[0] = dest;
                        SBUtils.releaseString(yyy_s);
                        dest = yyy_s[0];
                        yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        yyy_s[0] = destItem;
                        SBUtils.releaseString(yyy_s);
                        yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        yyy_s[0] = destHeader;
                        SBUtils.releaseString(yyy_s);
                    }
                }
            } finally {
                // The After event is raised on every path past the Before check, including
                // failures and exceptions. The handler receives status before it is sent.
                if (DeleteOnFinish) {
                    if (FOnAfterRenameResource.method.handler != null) {
                        FOnAfterRenameResource.invoke(this, FCurrentRequest.getURL(), dest, status);
                    }
                } else {
                    if (FOnAfterCopyResource.method.handler != null) {
                        FOnAfterCopyResource.invoke(this, FCurrentRequest.getURL(), dest, status);
                    }
                }
                // Because this is in a finally, a status is sent even when an exception escapes
                // the copy.
                doStatusCode(TSBInteger.assign(status));
            }
        } catch (Throwable undeclared) {
            // Every throwable leaves through rethrow, so checked exceptions from the helpers need
            // no declaration.
            throw rethrow(undeclared);
        }
    }
}
