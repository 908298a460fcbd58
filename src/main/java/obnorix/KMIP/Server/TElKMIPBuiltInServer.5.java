package obnorix.KMIP.Server;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCheckRequest;
import obnorix.KMIP.TElKMIPUsageLimitsAttribute;

public class TElKMIPBuiltInServer extends TElKMIPBaseServer {

    @Override
    public void doCheck(TElKMIPCheckRequest Request, TSBInteger Response) {
        String ID;
        int i;
        boolean Archived;
        int Idx;
        long UsageLimits;
        String ObjNotFound = "Object not found";
        String ObjArchived = "Object is archived";
        short ObjType = 0;
        int UsageMask;
        TElKMIPAttribute A;
        int LeaseTime;
        TElKMIPUsageLimitsAttribute UA;
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCheck", "Execution of the request to check for the use of a Managed Object according to values specified in the request");
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCheck", ("UniqueIdentifier: ") + (Request.getUniqueIdentifier()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCheck", ("Usage Limits Count: ") + (SBStrUtils.intToStr(Request.getUsageLimitsCount())));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCheck", ("Cryptographic Usage Mask: ") + (SBStrUtils.intToStr(Request.getCryptographicUsageMask())));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCheck", ("Lease Time: ") + (SBStrUtils.intToStr(Request.getLeaseTime())));
            }
        }
        // Response starts at 0 and only the failure paths overwrite it; both check calls leave it
        // at 0.
        TSBInteger.assign(0).fpcDeepCopy(Response);
        ID = Request.getUniqueIdentifier();
        // The placeholder replaces the ID only when the request carries none and
        // FCanUseIDPlaceholder is set.
        if (((ID == null) || (ID.length() == 0)) && FCanUseIDPlaceholder)
            ID = FIDPlaceholder;
        if ((ID == null) || (ID.length() == 0))
            TSBInteger.assign(failureResponse(Request.getOperation(), 1, "UniqueIdentifier is empty", Request.getUniqueID(), null)).fpcDeepCopy(Response);
        else {
            short[] ObjTypeOut = {0};
            boolean[] ArchivedOut = {false};
            // findObject returns -1 when no object matches; type and archived state come back
            // through the one-element arrays.
            Idx = findObject(ID, ObjTypeOut, ArchivedOut);
            ObjType = ObjTypeOut[0];
            Archived = ArchivedOut[0];
            if (Idx == -1)
                TSBInteger.assign(failureResponse(Request.getOperation(), 1, ObjNotFound, Request.getUniqueID(), null)).fpcDeepCopy(Response);
            else if (Archived)
                TSBInteger.assign(failureResponse(Request.getOperation(), 13, ObjArchived, Request.getUniqueID(), null)).fpcDeepCopy(Response);
            else {
                // Checking cryptographic usage mask
                UsageMask = 0;
                try {
                    // A zero or negative requested mask skips the usage-mask test entirely.
                    if (Request.getCryptographicUsageMask() > 0) {
                        i = getIntegerAttributeValue(ObjType, Idx, "Cryptographic Usage Mask", 0);
                        // Only bits 0x1 through 0x80000 are compared. Any requested bit missing
                        // from the object's mask reports the whole requested mask, e.g. request
                        // 0x3 against object 0x1 gives UsageMask = 3. An object without the
                        // attribute reads as 0, so any requested bit fails.
                        if (((Request.getCryptographicUsageMask() & 0x1) != 0) && ((i & 0x1) == 0) || ((Request.getCryptographicUsageMask() & 0x2) != 0) && ((i & 0x2) == 0) || ((Request.getCryptographicUsageMask() & 0x4) != 0) && ((i & 0x4) == 0) || ((Request.getCryptographicUsageMask() & 0x8) != 0) && ((i & 0x8) == 0) || ((Request.getCryptographicUsageMask() & 0x10) != 0) && ((i & 0x10) == 0) || ((Request.getCryptographicUsageMask() & 0x20) != 0) && ((i & 0x20) == 0) || ((Request.getCryptographicUsageMask() & 0x40) != 0) && ((i & 0x40) == 0) || ((Request.getCryptographicUsageMask() & 0x80) != 0) && ((i & 0x80) == 0) || ((Request.getCryptographicUsageMask() & 0x100) != 0) && ((i & 0x100) == 0) || ((Request.getCryptographicUsageMask() & 0x200) != 0) && ((i & 0x200) == 0) || ((Request.getCryptographicUsageMask() & 0x400) != 0) && ((i & 0x400) == 0) || ((Request.getCryptographicUsageMask() & 0x800) != 0) && ((i & 0x800) == 0) || ((Request.getCryptographicUsageMask() & 0x1000) != 0) && ((i & 0x1000) == 0) || ((Request.getCryptographicUsageMask() & 0x2000) != 0) && ((i & 0x2000) == 0) || ((Request.getCryptographicUsageMask() & 0x4000) != 0) && ((i & 0x4000) == 0) || ((Request.getCryptographicUsageMask() & 0x8000) != 0) && ((i & 0x8000) == 0) || ((Request.getCryptographicUsageMask() & 0x10000) != 0) && ((i & 0x10000) == 0) || ((Request.getCryptographicUsageMask() & 0x20000) != 0) && ((i & 0x20000) == 0) || ((Request.getCryptographicUsageMask() & 0x40000) != 0) && ((i & 0x40000) == 0) || ((Request.getCryptographicUsageMask() & 0x80000) != 0) && ((i & 0x80000) == 0))
                            UsageMask = Request.getCryptographicUsageMask();
                    }
                } catch (Throwable ignored) {
                    // If reading the mask throws, the requested mask counts as not allowed.
                    UsageMask = Request.getCryptographicUsageMask();
                }
                // Checking usage limits
                UsageLimits = 0;
                if (Request.getUsageLimitsCount() > 0) {
                    A = getKMIPAttribute(ObjType, Idx, "Usage Limits", 0);
                    if ((A != null) && (A instanceof TElKMIPUsageLimitsAttribute)) {
                        UA = (TElKMIPUsageLimitsAttribute) A;
                        // This is skipped when ULTotal is 0. Otherwise it fails when the requested
                        // count exceeds ULCount, e.g. ULCount 5 with a request of 6.
                        if ((UA.getULTotal() > 0) && (Request.getUsageLimitsCount() > UA.getULCount()))
                            UsageLimits = Request.getUsageLimitsCount();
                    }
                }
                // Checking lease time
                LeaseTime = 0;
                if (Request.getLeaseTime() > 0) {
                    try {
                        i = getIntegerAttributeValue(ObjType, Idx, "Lease Time", 0);
                        // An object lease of 0 or less never fails. Otherwise it fails when the
                        // request asks for more, e.g. 7200 against 3600.
                        if ((i > 0) && (Request.getLeaseTime() > i))
                            LeaseTime = Request.getLeaseTime();
                    }
                    catch (Throwable e) {}
                }
                // Any nonzero value means a check failed, and the call reports status 1 with the
                // failing values. Otherwise the call reports status 0.
                if ((UsageMask != 0) || (LeaseTime != 0) || (UsageLimits != 0))
                    check(1, ID, UsageMask, UsageLimits, LeaseTime, Request.getUniqueID(), null, null);
                else
                    check(0, ID, Request.getUniqueID(), null, null);
            }
        }
    }

}
