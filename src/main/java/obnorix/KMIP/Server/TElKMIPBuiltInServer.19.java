package obnorix.KMIP.Server;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPCredentialList;
import obnorix.KMIP.TElKMIPObtainLeaseRequest;
import obnorix.KMIP.TElKMIPPollRequest;
import obnorix.KMIP.TElKMIPQueryRequest;
import obnorix.KMIP.TElKMIPRNGRetrieveRequest;
import obnorix.KMIP.TElKMIPRNGSeedRequest;
import support.ArrayHelper;

/**
* <p>The class represents a built-in KMIP server.</p>
*/
public class TElKMIPBuiltInServer extends TElKMIPBaseServer {

    protected TSBKMIPOperationAttemptEvent FOnOperationAttempt = new TSBKMIPOperationAttemptEvent();

    @Override
    public void doObtainLease(TElKMIPObtainLeaseRequest request, TSBInteger operationStatus) {
        boolean archived;
        short objectType;
        int objectIndex;
        int leaseTime;
        Date lastChangeDate;
        TSBBoolean rejected;
        TSBKMIPBuiltInObtainLeaseEventParams eventParams;
        {
            rejected = new TSBBoolean();
        }
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoObtainLease", "Execution of the request to obtain a new Lease Time for a specified Managed Object");
            String[] message = {""};
            ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoObtainLease", message[0]);
        }
        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
        String data = request.getUniqueIdentifier();
        if (((data == null) || (data.length() == 0)) && FCanUseIDPlaceholder) {
            data = FIDPlaceholder;
        }

        if ((data == null) || (data.length() == 0)) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }

        short[] temp_objectType = new short[1];
        boolean[] temp_archived = new boolean[1];
        objectIndex = findObject(data, temp_objectType, temp_archived);
        objectType = temp_objectType[0];
        archived = temp_archived[0];
        if (objectIndex == -1) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }
        if (archived) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }
        TSBBoolean.assign(false).fpcDeepCopy(rejected);
        doBeforeObtainLease(data, rejected);
        if (TSBBoolean.assign(rejected)) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }
        try {
            leaseTime = getIntegerAttributeValue((short) objectType, (int) objectIndex, "Lease Time",
                (int) 0);
        } catch (Throwable e1) {
            leaseTime = 0;
        }
        try {
            lastChangeDate = getDateTimeAttributeValue((short) objectType, (int) objectIndex, "Last Change Date",
                (int) 0);
        } catch (Throwable e2) {
            lastChangeDate = SBDateUtils.emptyDateTime();
        }
        eventParams = new TSBKMIPBuiltInObtainLeaseEventParams();
        try {
            eventParams.LeaseTime = leaseTime;
            eventParams.LastChangeDate = lastChangeDate;
            eventParams.OperationStatus = TSBInteger.assign(operationStatus);
            doAfterObtainLease(data, (TSBKMIPBuiltInObtainLeaseEventParams) eventParams);
            leaseTime = eventParams.LeaseTime;
            lastChangeDate = eventParams.LastChangeDate;
            TSBInteger.assign(eventParams.OperationStatus).fpcDeepCopy(operationStatus);
        } finally {
            Object[] eventParams_fin = {eventParams};
            SBUtils.freeAndNil(eventParams_fin);
            eventParams = (TSBKMIPBuiltInObtainLeaseEventParams) eventParams_fin[0];
        }
        if (!TSBInteger.equal(operationStatus, 0)) {
            baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
            return;
        }
        obtainLease((int) 0, data, (int) leaseTime, lastChangeDate, request.getUniqueID(), null, null);
    }
    
    @Override
    public void doOperationAttempt(int operation, TElKMIPCredentialList credentials, TSBBoolean reject) {
        if (FOnOperationAttempt.method.handler != null) {
            FOnOperationAttempt.invoke(this, FConnectionId, (int) operation, (TElKMIPCredentialList) credentials, (TSBBoolean) reject);
        }
    }
    
    @Override
    public void doPoll(TElKMIPPollRequest request, TSBInteger operationStatus) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoPoll", "Execution of the request to poll the server in order to obtain the status of an outstanding asynchronous operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoPoll", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoPoll", request.getAsyncCorrelationValue(), 0, (request.getAsyncCorrelationValue() != null ? request.getAsyncCorrelationValue().length : 0));
        }
        TSBInteger.assign(failureResponse(request.getOperation(), (int) 5, "Operation not supported", null, null)).fpcDeepCopy(operationStatus);
    }
    
    @Override
    public void doQuery(TElKMIPQueryRequest request, TSBInteger operationStatus) {
        String records[];
        String querySummary;
        int i;
        int[] operations;
        int[] objectTypes;
        int[] serverInformationTypes;
        int[] credentialTypes;
        querySummary = "";
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoQuery", "Execution of the request to interrogate the server to determine its capabilities and/or protocol mechanisms");
            if (request.getQueryFunctionCount() <= 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoQuery", "Query Functions: empty");
            } else {
                querySummary = "Query Functions: ";
                for (int i1 = 0; i1 <= (request.getQueryFunctionCount() - 2); i1++) {
                    String[] summary = {querySummary};
                    ArrayHelper.concatArray(summary, new String[] {querySummary, SBStrUtils.intToStr(request.getQueryFunction((int) i1)), ", "});
                    querySummary = summary[0];
                }
                String[] summary = {querySummary};
                ArrayHelper.concat(querySummary, SBStrUtils.intToStr(request.getQueryFunction((int) (request.getQueryFunctionCount() - 1))), summary);
                querySummary = summary[0];
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoQuery", querySummary);
            }
        }
        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
        records = new String[0];
        operations = new int[0];
        objectTypes = new int[0];
        credentialTypes = new int[0];
        serverInformationTypes = new int[0];
        for (i = 0; i <= (request.getQueryFunctionCount() - 1); i++) {
            switch (request.getQueryFunction(i)) {
                case (int) 1:
                    // a read-only server reports a smaller set of operations
                    if (!FReadOnly) {
                        operations = (int[]) ArrayHelper.arrcopy(operations, new int[34], false, true);
                        operations[0] = (int) 1;
                        operations[1] = (int) 2;
                        operations[2] = (int) 3;
                        operations[3] = (int) 4;
                        operations[4] = (int) 29;
                        operations[5] = (int) 5;
                        operations[6] = (int) 6;
                        operations[7] = (int) 7;
                        operations[8] = (int) 8;
                        operations[9] = (int) 9;
                        operations[10] = (int) 10;
                        operations[11] = (int) 11;
                        operations[12] = (int) 12;
                        operations[13] = (int) 13;
                        operations[14] = (int) 14;
                        operations[15] = (int) 15;
                        operations[16] = (int) 16;
                        operations[17] = (int) 18;
                        operations[18] = (int) 19;
                        operations[19] = (int) 20;
                        operations[20] = (int) 21;
                        operations[21] = (int) 22;
                        operations[22] = (int) 24;
                        operations[23] = (int) 30;
                        operations[24] = (int) 23;
                        operations[25] = (int) 31;
                        operations[26] = (int) 32;
                        operations[27] = (int) 33;
                        operations[28] = (int) 34;
                        operations[29] = (int) 35;
                        operations[30] = (int) 36;
                        operations[31] = (int) 37;
                        operations[32] = (int) 38;
                        operations[33] = (int) 39;
                    } else {
                        operations = (int[]) ArrayHelper.arrcopy(operations, new int[18], false, true);
                        operations[0] = (int) 8;
                        operations[1] = (int) 9;
                        operations[2] = (int) 10;
                        operations[3] = (int) 11;
                        operations[4] = (int) 12;
                        operations[5] = (int) 16;
                        operations[6] = (int) 24;
                        operations[7] = (int) 30;
                        operations[8] = (int) 23;
                        operations[9] = (int) 31;
                        operations[10] = (int) 32;
                        operations[11] = (int) 33;
                        operations[12] = (int) 34;
                        operations[13] = (int) 35;
                        operations[14] = (int) 36;
                        operations[15] = (int) 37;
                        operations[16] = (int) 38;
                        operations[17] = (int) 39;
                    }
                    break;
                case (int) 2:
                    objectTypes = (int[]) ArrayHelper.arrcopy(objectTypes, new int[4], false, true);
                    objectTypes[0] = (int) 1;
                    objectTypes[1] = (int) 2;
                    objectTypes[2] = (int) 3;
                    objectTypes[3] = (int) 4;
                    break;
                case (int) 7:
                    credentialTypes = (int[]) ArrayHelper.arrcopy(credentialTypes, new int[3], false, true);
                    credentialTypes[0] = (int) 1;
                    credentialTypes[1] = (int) 2;
                    credentialTypes[2] = (int) 3;
                    break;
            }
        }
        query((int) 0, (int[]) operations, (int[]) objectTypes, (String) "", (String) "", (String[]) records, null, (int[]) credentialTypes, null, null, null, null, serverInformationTypes, request.getUniqueID(), null, null);
    }
    
    @Override
    public void doRNGRetrieve(TElKMIPRNGRetrieveRequest request, TSBInteger operationStatus) {
        byte[] data;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRNGRetrieve", "Execution of the request to return output from a Random Number Generator (RNG)");
            String[] message = {""};
            ArrayHelper.concat("Data Length: ", SBStrUtils.intToStr((int) request.getDataLength()), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRNGRetrieve", message[0]);
        }
        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
        data = new byte[0];
        try {
            data = (byte[]) ArrayHelper.arrcopy(data, new byte[request.getDataLength()], false, true);
            SBRandom.sbRndGenerate(data, (int) 0, (data != null ? data.length : 0));
        } catch (Exception e) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 10, e.getMessage(), request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }
        rngRetrieve((int) 0, (byte[]) data, request.getUniqueID(), null, null);
    }
    
    @Override
    public void doRNGSeed(TElKMIPRNGSeedRequest request, TSBInteger operationStatus) {
        int length;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRNGSeed", "Execution of the request to seed a Random Number Generator");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRNGSeed", "Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRNGSeed", request.getData(), 0, (request.getData() != null ? request.getData().length : 0));
        }
        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
        try {
            length = (request.getData() != null ? request.getData().length : 0);
            SBRandom.sbRndSeed(request.getData(), (int) 0, (int) length);
        } catch (Exception e) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 10, e.getMessage(), request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }
        rngSeed((int) 0, (int) length, request.getUniqueID(), null, null);
    }
    
}
