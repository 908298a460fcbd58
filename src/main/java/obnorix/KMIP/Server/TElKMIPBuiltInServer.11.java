package obnorix.KMIP.Server;

import helpers.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPDestroyRequest;
import obnorix.KMIP.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIP.TElKMIPProtocolVersionList;

/**
 * Handles Destroy and Discover Versions requests against the objects held in FStorage.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{
@Override
public void doDestroyObject( TElKMIPDestroyRequest ARequest, TSBInteger ResultCode )
{
    TSBBoolean Reject = new TSBBoolean();
    
    TElDumper Dumper = SBDumper.Dumper;
    // Debug output is written only when a dumper exists and its level is non-zero.
    if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0))
    {
        Dumper.writeString(
            TSBDumperDetailLevel.ddlDebug,
            this.getInternalObjectID( ),
            "KMIPServer",
            "SBKMIPBuiltInServer",
            "TElKMIPBuiltInServer",
            "DoDestroyObject",
            "Execution of the request to indicate to the server that the key material for the specified Managed Object SHALL be destroyed"
            );
        String[] dumpBuf = new String[1];
        ArrayHelper.initStrings(dumpBuf, 0);
        dumpBuf[0] = "";
        ArrayHelper.concatTwo("UniqueIdentifier: ", ARequest.getUniqueIdentifier(), dumpBuf);
        Dumper.writeString(
            TSBDumperDetailLevel.ddlDebug,
            this.getInternalObjectID( ),
            "KMIPServer",
            "SBKMIPBuiltInServer",
            "TElKMIPBuiltInServer",
            "DoDestroyObject",
            dumpBuf[0]);
    }
    
    // ResultCode starts at 0 because the removal path reads it later to choose between success and
    // failure.
    TSBInteger.assign(0).fpcDeepCopy(ResultCode);
    
    String ObjID = ARequest.getUniqueIdentifier();
    
    // The placeholder replaces an empty identifier only when FCanUseIDPlaceholder is set.
    // Otherwise an empty identifier fails below with code 1.
    if ( ( ObjID == null || ObjID.length() == 0 ) && FCanUseIDPlaceholder )
    {
        ObjID = FIDPlaceholder;
    }
    
    int Result = 0;
    
    if(ObjID == null || ObjID.length() == 0)
    {
        Result = failureResponse(ARequest.getOperation(), 1,
            "UniqueIdentifier is empty", ARequest.getUniqueID(), null);
    }
    else
    {
        short[] ObjType = {0};
        boolean[] Archived = {false};
        // On success Result holds the object's position, not a result code. It is passed to
        // getObjectState and the storage removal calls, and -1 means not found.
        Result = findObject(ObjID, ObjType, Archived);
        short localObjType = ObjType[0];
        boolean localArchived = Archived[0];
        if(Result == -1)
        {
            Result = failureResponse(ARequest.getOperation(), 1, "Object not found", ARequest.getUniqueID(), null);
        }
        else if(localArchived)
        {
            Result = failureResponse(ARequest.getOperation(), 13, "Object is archived", ARequest.getUniqueID(), null);
        }
        else
        {
            // Destroying the object is only allowed if its state is Pre-Active,
            // Deactivated or Compromised. We get its current state and then
            // go either immediately to the appropriate processing, or
            // consult the end-user code for additional checks.
            int ObjState = 0;
            try
            {
                // If reading the state throws, ObjState stays 0, which is neither 5 nor 1, 3 or 4,
                // so the request fails with the "not in Pre-Active, Deactivated or Compromised
                // state" response.
                ObjState = getObjectState(localObjType, Result);
            }
            catch (Throwable E)
            {
                // the state stays 0 when it cannot be read
            }
            
            if(ObjState == 5)
            {
                Result = failureResponse(ARequest.getOperation(), 12,
                    "Object exists, but has already been destroyed", ARequest.getUniqueID(), null);
            }
            else if((ObjState != 1) && (ObjState != 3) && (ObjState != 4))
            {
                Result = failureResponse(ARequest.getOperation(), 12,
                    "Object is not in Pre-Active, Deactivated or Compromised state",
                    ARequest.getUniqueID(), null);
            }
            else
            {
                try
                {
                    getIntegerAttributeValue( localObjType,
                                        Result,
                                        "Object Type",
                                        0 );
                }
                catch (Throwable E)
                {
                    // the attribute value is not needed here
                }
                // Reject is cleared first, so a handler that leaves it untouched lets the removal
                // proceed.
                TSBBoolean.assign(false).fpcDeepCopy(Reject);
                doBeforeRemoveObject(ObjID, Reject);
                
                if(TSBBoolean.assign(Reject))
                {
                    Result = failureResponse(ARequest.getOperation(), 12,
                        "Rejected by user", ARequest.getUniqueID(), null);
                }
                else
                {
                    // Now switch to removing the object.
                    String ExceptionText = "";
                    try
                    {
                        // Negative object types fall back to removeObject, as do types other than
                        // 0 and 1.
                        if (localObjType >= 0)
                        {
                            switch (localObjType)
                            {
                                case 0:
                                    FStorage.remove(Result);
                                    break;
                                case 1:
                                    FStorage.removeKey(Result);
                                    break;
                                default:
                                    FStorage.removeObject(Result);
                                    break;
                            }
                        }
                        else
                            FStorage.removeObject(Result);
                    }
                    catch(Exception E)
                    {
                        // A removal exception becomes result code 10. Its message, when non-empty,
                        // is used as the failure text.
                        TSBInteger.assign(10).fpcDeepCopy(ResultCode);
                        ExceptionText = E.getMessage();
                    }
                    
                    // The after-remove handler runs even when removal threw, and it sees
                    // ResultCode (0 or 10). Whatever it leaves there decides the response below.
                    doAfterRemoveObject(ObjID, ResultCode);
                    
                    // This path returns before the final assignment, so the storage index held in
                    // Result never reaches ResultCode.
                    if( !TSBInteger.equal(ResultCode, 0) )
                    {
                        if(!SBStrUtils.stringIsEmpty(ExceptionText))
                        {
                            failureResponse(ARequest.getOperation(), TSBInteger.assign(ResultCode), ExceptionText, ARequest.getUniqueID(), null);
                        }
                        else
                        {
                            baseFailureResponse(ARequest.getOperation(), TSBInteger.assign(ResultCode), ARequest.getUniqueID());
                        }
                    }
                    else
                    {
                        // The success response is sent only if ResultCode is still 0 after the
                        // after-remove handler.
                        destroyObject(0, ObjID, ARequest.getUniqueID(), null, null);
                    }
                    // ResultCode already holds the outcome of the removal
                    return;
                }
            }
        }
    }
    
    // On every failure path above, ResultCode takes the value returned by failureResponse.
    TSBInteger.assign(Result).fpcDeepCopy(ResultCode);
}
@Override
public void doDiscoverVersions( TElKMIPDiscoverVersionsRequest ARequest, TSBInteger ResultCode )
{
    TElDumper Dumper = SBDumper.Dumper;
    if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0))
    {
        Dumper.writeString(
            TSBDumperDetailLevel.ddlDebug,
            this.getInternalObjectID( ),
            "KMIPServer",
            "SBKMIPBuiltInServer",
            "TElKMIPBuiltInServer",
            "DoDiscoverVersions",
            "Execution of the request to determine a list of protocol versions that is supported by the server"
            );
        int versionCount = ARequest.getProtocolVersions().getCount();
        if (versionCount <= 0)
            Dumper.writeString(
            TSBDumperDetailLevel.ddlDebug,
            this.getInternalObjectID( ),
            "KMIPServer",
            "SBKMIPBuiltInServer",
            "TElKMIPBuiltInServer",
            "DoDiscoverVersions",
            "Protocol Versions: empty"
            );
        else
        {
            Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID( ),
                "KMIPServer",
                "SBKMIPBuiltInServer",
                "TElKMIPBuiltInServer",
                "DoDiscoverVersions",
                "Protocol Versions:"
                );
            for(int i = 0; i <= ( ARequest.getProtocolVersions().getCount() -1); i++)
            {
                String[] dumpBuf = new String[1];
                ArrayHelper.initStrings(dumpBuf, 0);
                dumpBuf[0] = "";
                String[] parts = new String[3];
                ArrayHelper.initStrings(parts, 0);
                parts[0] = SBStrUtils.intToStr(ARequest.getProtocolVersions().getItem(i).getMajor());
                parts[1] = ".";
                parts[2] = SBStrUtils.intToStr(ARequest.getProtocolVersions().getItem(i).getMinor());
                ArrayHelper.concatAll(dumpBuf, parts);
                SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID( ),
                "KMIPServer",
                "SBKMIPBuiltInServer",
                "TElKMIPBuiltInServer",
                "DoDiscoverVersions",
                dumpBuf[0]
                );
            }
        }
    }
    
    
    TSBInteger.assign(0).fpcDeepCopy(ResultCode);
    TElKMIPProtocolVersionList RVs = new TElKMIPProtocolVersionList();
    try
    {
        int rvInner;
        // A request listing no versions gets the server's current protocol version back.
        if( ARequest.getProtocolVersions().getCount() <= 0 )
        {
            rvInner = RVs.add();
            RVs.getItem(rvInner).setMajor(FResponseMessage.getProtocolVersion().getMajor());
            RVs.getItem(rvInner).setMinor(FResponseMessage.getProtocolVersion().getMinor());
        }
        else
        {
            // Only the server's own version can appear in the reply. It is added once per matching
            // request entry, so a duplicated entry yields a duplicate, and no match yields an
            // empty list.
            for(int i = 0; i <= (ARequest.getProtocolVersions().getCount() -1); i++)
                if(FResponseMessage.getProtocolVersion().getMajor() == ARequest.getProtocolVersions().getItem(i).getMajor()
                    && FResponseMessage.getProtocolVersion().getMinor() == ARequest.getProtocolVersions().getItem(i).getMinor())
                {
                    rvInner = RVs.add();
                    RVs.getItem(rvInner).setMajor(FResponseMessage.getProtocolVersion().getMajor());
                    RVs.getItem(rvInner).setMinor(FResponseMessage.getProtocolVersion().getMinor());
                }
        }
        
        discoverVersions(0, RVs, ARequest.getUniqueID(), null, null);
    }
    finally
    {
        // The list is released on both normal and exceptional exit, after discoverVersions has
        // used it.
        Object[] RVsRef = {RVs};
        SBUtils.freeAndNil(RVsRef);
    }
}
/**
 * doDestroyObject removes entries from this storage by the position findObject returned.
 */
protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();
}
