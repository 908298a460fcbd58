package obnorix.DAV.Server;

import runtime.FileHandle;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAV.EElVCardCalError;
import obnorix.DAV.TElDirInfoPropertiesList;
import obnorix.DAV.TElVCalendar;
import obnorix.DAV.TElVCard;
import obnorix.DAV.TElWebDAVLock;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;

public class TElWebDAVServer extends TElTransportControlBase {
    protected FileHandle FCurrentFile;
    protected TElWebDAVLock FCurrentLock;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TElWebDAVCustomLockList FGlobalLockList;
    protected TElWebDAVPrincipal FPrincipal;
    protected String FRespXML;
    protected boolean FSkipData;
    protected TSBString FPutURL = new TSBString();
    protected TSBInteger FPutAction = new TSBInteger();
    protected TSBBoolean FPutVCard = new TSBBoolean();
    protected TSBBoolean FPutCal = new TSBBoolean();
    protected TSBWebDAVUploadResourceCompletedEvent FOnUploadResourceCompleted = new TSBWebDAVUploadResourceCompletedEvent();
    protected TSBWebDAVAfterUploadResourceEvent FOnAfterUploadResource = new TSBWebDAVAfterUploadResourceEvent();
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElHashFunction FCurrentHash;

    /*
     * Handles a PUT request: validates the uploaded vCard or calendar data (size, UID
     * uniqueness, date-time and attendee limits), stores it and reports the status.
     */
    public final void processPutReq(){
        try {
            ProcessPutVars vars = new ProcessPutVars();
            TSBBoolean exists = new TSBBoolean();
            TSBInteger storedStatus = new TSBInteger();
            TSBInteger statusCode = new TSBInteger();
            String etag;
            vars.self = this;
            TElDumper dumper = SBDumper.Dumper;
            // Logging happens only when a dumper exists and its level is above the lowest.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", "FCurrentRequest URL: " + FCurrentRequest.getURL());
            // Captured before FPutAction can be reset to 1, so the lock release at the end still
            // sees the action this request started with.
            int initialAction = TSBInteger.assign(FPutAction);
            TSBInteger.assign(201).fpcDeepCopy(statusCode);
            boolean uidConflict;
            // set when the request ends early with an error response
            boolean transferred = false;
            try {
                // With FSkipData set, no validation, storing or ETag happens, but the file
                // handling, handler calls and status code still run.
                if ( ! FSkipData ) {
                    if (TSBBoolean.assign(FPutVCard)) {
                        // A limit of zero or less means no limit; otherwise the body may equal the
                        // limit. With a limit of 1000, a 1000-byte body passes and a 1001-byte
                        // body is rejected.
                        if ((!(getCardDAVOptions().getMaxResourceSize() > 0) || getCardDAVOptions().getMaxResourceSize() >= SBStreams.streamSize(FData))) {
                            FData.setPosition(0);

                            // The whole body is hashed before parsing; the digest becomes the
                            // ETag, and it is finished only when the status is still 201.
                            FCurrentHash.updateStream(FData, 0);
                            // Rewinds again after the hash pass so the parser reads the body from
                            // its first byte.
                            FData.setPosition(0);
                            TElVCard vcard = new TElVCard();
                            try {
                                try {
                                    vcard.loadFromStream(FData);
                                } catch (EElVCardCalError v) {
                                    dumper = SBDumper.Dumper;
                                    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                                        dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", v);
                                    // Error code 1 reports unsupported data; any other parse error
                                    // reports invalid data.
                                    if ( v.getErrorCode() != 1 )
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:valid-address-data/></D:error>";
                                    else
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:supported-address-data/></D:error>";
                                    // Every rejection in this method answers 423 with a DAV error
                                    // body in FRespXML.
                                    TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                    transferred = true;
                                }
                                if (!transferred) {
                                    TElDirInfoPropertiesList uidProp = vcard.getProperty("UID") ;
                                    if ((uidProp != null) && getCardDAVOptions().getOnCheckUIDUniqueness().method.target != null) {
                                        TSBBoolean.assign(false).fpcDeepCopy(exists);
                                        getCardDAVOptions().getOnCheckUIDUniqueness().invoke(this, TSBString.assign(FPutURL), FPrincipal, uidProp, exists);
                                        // A handler must set exists to true to accept the UID;
                                        // left false, including when the handler ignores it, it
                                        // counts as a conflict.
                                        if (TSBBoolean.not(exists))
                                            uidConflict = true;
                                        else
                                            uidConflict = false;
                                    } else {
                                        uidConflict = false;
                                    }
                                    if ( ! (uidConflict) ) {
                                        // the UID is absent, not checked or reported as unique
                                        FData.setPosition(0);
                                        // writeDataToFile receives the current status of 201 and
                                        // returns the final one; only a returned 201 leads to an
                                        // ETag.
                                        TSBInteger.assign(writeDataToFile(vars, FData, TSBInteger.assign(statusCode))).fpcDeepCopy(statusCode);
                                    } else {
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:no-uid-conflict/></D:error>";
                                        TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                        transferred = true;
                                    }
                                }
                            }
                            finally {
                                // Frees the card through an array so the local reference is nulled
                                // as well.
                                Object[] objects = new Object[]{
                                        vcard
                                };
                                SBUtils.freeAndNil(objects);
                                vcard = (TElVCard)objects[0];
                            }
                        } else {
                            FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:max-resource-size/></D:error>";
                            TSBInteger.assign(423).fpcDeepCopy(statusCode);
                            transferred = true;
                        }
                    } else if (TSBBoolean.assign(FPutCal)) {
                        if ((!(getCalDAVOptions().getMaxResourceSize() > 0) || getCalDAVOptions().getMaxResourceSize() >= SBStreams.streamSize(FData))) {
                            FData.setPosition(0);
                            FCurrentHash.updateStream(FData, 0);
                            FData.setPosition(0);
                            TElVCalendar vcal = new TElVCalendar();
                            try {
                                try {
                                    vcal.loadFromStream(FData);
                                } catch (EElVCardCalError v) {
                                    dumper = SBDumper.Dumper;
                                    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                                        dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", v);
                                    if ( v.getErrorCode() != 1 )
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:valid-address-data/></D:error>";
                                    else
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:supported-address-data/></D:error>";
                                    TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                    transferred = true;
                                }
                                if (!transferred) {
                                    TElDirInfoPropertiesList uidProp = vcal.getProperty("UID");
                                    if ((uidProp != null) && getCalDAVOptions().getOnCheckUIDUniqueness().method.target != null) {
                                        TSBBoolean.assign(false).fpcDeepCopy(exists);
                                        getCalDAVOptions().getOnCheckUIDUniqueness().invoke(this, TSBString.assign(FPutURL), FPrincipal, uidProp, exists);
                                        if (TSBBoolean.not(exists))
                                            uidConflict = true;
                                        else
                                            uidConflict = false;
                                    } else {
                                        uidConflict = false;
                                    }
                                    if (!uidConflict ) {
                                        final int limitCheck = checkDateTimeLimits(vcal);
                                        // A negative result names the min-date-time condition, a
                                        // positive one max-date-time; zero means within both
                                        // limits.
                                        String limitName = limitCheck < 0 ? "min-date-time" : limitCheck > 0 ? "max-date-time" : "";
                                        if (limitCheck == 0) {
                                            int[] attendeeCnt = {0};
                                            getAttendeeCount(vcal, attendeeCnt);
                                            // Unlike the size limit, no value means unlimited
                                            // here: any count above the option is rejected, so
                                            // with a limit of 0 an event with one attendee fails.
                                            if (getCalDAVOptions().getMaxAttendeesPerInstance() < attendeeCnt[0]) {
                                                FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:max-attendees-per-instance/></D:error>";
                                                TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                                transferred = true;
                                            } else {
                                                // the UID is absent, not checked or reported as unique, and the limits are met
                                                FData.setPosition(0);
                                                TSBInteger.assign(writeDataToFile(vars, FData, TSBInteger.assign(statusCode))).fpcDeepCopy(statusCode);
                                            }
                                        } else {
                                            FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:"+limitName+"/></D:error>";
                                            TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                            transferred = true;
                                        }
                                    } else {
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:no-uid-conflict/></D:error>";
                                        TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                        transferred = true;

                                    }
                                }
                            }
                            finally {
                                // Frees the calendar through an array so the local reference is
                                // nulled as well.
                                Object[] objects2 = new Object[]{
                                        vcal
                                };
                                SBUtils.freeAndNil(objects2);
                                vcal = (TElVCalendar)objects2[0];
                            }
                        } else {
                            FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:max-resource-size/></D:error>";
                            TSBInteger.assign(423).fpcDeepCopy(statusCode);
                            transferred = true;
                        }
                    }
                    // True only when no check rejected the body and any write kept 201; a skipped
                    // or rejected body gets no ETag.
                    if (TSBInteger.equal(statusCode, 201)) {
                        byte[] digest = FCurrentHash.finish();
                        TElWebDAVProperty prop = getProperty("DAV:", "getetag") ;
                        etag = SBBufferUtils.binaryToString(digest);
                        prop.write(TSBString.assign(FPutURL), TSBInteger.assign(FPutAction), etag);
                        // The ETag value is sent inside double quotes, while the stored property
                        // holds it bare.
                        FCurrentResponse.getCustomHeaders().add("ETag: \"" + etag + "\"");
                        // The string and digest are released only after both the property and the
                        // header have used them.
                        String[] etagRef = new String[]{ etag };
                        SBUtils.releaseString(etagRef);
                        byte[][] digestRef = new byte[][]{ digest };
                        SBUtils.releaseArray(digestRef);
                    }
                }
                if (!transferred) {
                    if (FCurrentFile != null) {
                        // For action 2 the file is left open and the completion handler is told
                        // instead, with a stored status starting at 0.
                        if (!TSBInteger.equal(FPutAction, 2))
                            FFSAdapter.fileClose(FCurrentFile);
                        else if (FOnUploadResourceCompleted.method.target != null) {
                            TSBInteger.assign(0).fpcDeepCopy(storedStatus);
                            FOnUploadResourceCompleted.invoke(this, TSBString.assign(FPutURL), storedStatus);
                        }
                        FCurrentFile = null;
                        // Clears the per-upload state so a later request starts from action 1 with
                        // no open file.
                        TSBInteger.assign(1).fpcDeepCopy(FPutAction);
                    }
                }
            }
            finally {
                // Runs even when validation or writing throws, so the after-upload handler and the
                // status code always see the final status.
                if (FOnAfterUploadResource.method.target != null)
                    FOnAfterUploadResource.invoke(this, FCurrentRequest.getURL(), statusCode);
                doStatusCode(TSBInteger.assign(statusCode));
            }
            // Uses the action captured on entry, because FPutAction is reset to 1 further up; the
            // current lock's use ends only when the upload finished without an error response.
            if (!transferred && (initialAction == 1)) {
                if (FGlobalLockList != null && FCurrentLock != null) {
                    FGlobalLockList.enter(false);
                    try {
                        FCurrentLock.endUse();
                    }
                    finally {
                        FGlobalLockList.done();
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Any throwable, checked ones included, leaves through rethrow, so the method declares
            // no exceptions.
            throw rethrow(undeclared);
        }
    }

}
