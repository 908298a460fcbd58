package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerPreparedHeadersEvent;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPCredentialList;
import obnorix.KMIP.TElKMIPMACVerifyRequest;
import obnorix.KMIP.TElKMIPSignatureVerifyRequest;
import obnorix.KMIP.TElKMIPValidateRequest;
import obnorix.PKI.TElCertificateRequest;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;

/**
 * Holds the event handlers of a simple KMIP server. Each do* method forwards to its handler only
 * when one is assigned, so with no handler every out-parameter keeps the value the caller passed
 * in. The doCustom* methods cast owner to TElKMIPServer to send the response, so owner must be
 * one.
 */
public class TElKMIPSimpleServer extends TSBBaseObject {
    protected TSBSimpleHTTPSServerPreparedHeadersEvent FOnPreparedHeaders = new TSBSimpleHTTPSServerPreparedHeadersEvent();
    protected TSBTCPServerDisconnectEvent FOnDisconnect = new TSBTCPServerDisconnectEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TSBTCPServerInternalExceptionEvent FOnException = new TSBTCPServerInternalExceptionEvent();
    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
    protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
    protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
    protected TSBTCPServerListeningStartedEvent FOnListeningStarted = new TSBTCPServerListeningStartedEvent();
    protected TSBTCPServerListeningStoppedEvent FOnListeningStopped = new TSBTCPServerListeningStoppedEvent();
    protected TSBKMIPOperationAttemptEvent FOnOperationAttempt = new TSBKMIPOperationAttemptEvent();
    protected TSBKMIPBuiltInGenerateCertificateEvent FOnGenerateCertificate = new TSBKMIPBuiltInGenerateCertificateEvent();
    protected TSBKMIPBuiltInGenerateKeyEvent FOnGenerateKey = new TSBKMIPBuiltInGenerateKeyEvent();
    protected TSBKMIPBuiltInGenerateKeyPairEvent FOnGenerateKeyPair = new TSBKMIPBuiltInGenerateKeyPairEvent();
    protected TSBKMIPBuiltInListEvent FOnList = new TSBKMIPBuiltInListEvent();
    protected TSBKMIPBuiltInGetObjectEvent FOnGetObject = new TSBKMIPBuiltInGetObjectEvent();
    protected TSBKMIPBuiltInEncryptEvent FOnEncrypt = new TSBKMIPBuiltInEncryptEvent();
    protected TSBKMIPBuiltInDecryptEvent FOnDecrypt = new TSBKMIPBuiltInDecryptEvent();
    protected TSBKMIPBuiltInHashEvent FOnHash = new TSBKMIPBuiltInHashEvent();
    protected TSBKMIPBuiltInMACEvent FOnMAC = new TSBKMIPBuiltInMACEvent();
    protected TSBKMIPBuiltInObtainLeaseEvent FOnObtainLease = new TSBKMIPBuiltInObtainLeaseEvent();
    protected TSBKMIPSimpleServerDeleteAttributeEvent FOnDeleteAttribute = new TSBKMIPSimpleServerDeleteAttributeEvent();
    protected TSBKMIPSimpleServerValidateEvent FOnValidate = new TSBKMIPSimpleServerValidateEvent();

    /**
     * Runs a signature verification in three steps: before, verify, after. It sends exactly one
     * response through owner: a rejection, a base failure, or a verification result.
     */
    public final void doCustomSignatureVerify(DestructibleObject owner, long handle, TElKMIPSignatureVerifyRequest request, TSBInteger operationStatus) {
        int hashAlgorithm;
        TSBBoolean reject = new TSBBoolean();
        TElKMIPBuiltInBeforeVerifyEventParams bvParams;
        TSBPublicKeyVerificationResult vres = TSBPublicKeyVerificationResult.pkvrSuccess;
        // Reject starts false, so a before step that leaves it alone lets the request go on to
        // verification.
        TSBBoolean.assign(false).fpcDeepCopy(reject);

        byte[] cv;
        cv = request.getCorrelationValue();
        hashAlgorithm = SBKMIPCommon.hashAlgorithmFromKMIP(request.getCryptographicParameters().getHashAlgorithm());
        bvParams = new TElKMIPBuiltInBeforeVerifyEventParams();
        try {
            bvParams.CorrelationValue = cv;
            // Each params object gets its own holder values, and the results are copied back after
            // the call, so a step can change the flags but not the caller's holders directly.
            bvParams.Reject = TSBBoolean.assign(reject);

            doBeforeVerify(owner, handle, request.getUniqueIdentifier(), hashAlgorithm, bvParams);

            // From here on, the correlation value set by the before step replaces the one from the
            // request and is the one the after step receives.
            cv = SBBufferUtils.cloneArray(bvParams.CorrelationValue);
            TSBBoolean.assign(bvParams.Reject).fpcDeepCopy(reject);
        } finally {
            // The params object is released in finally, so it is released even when the step
            // throws.
            Object[] objRef = {bvParams};
            SBUtils.freeAndNil(objRef);
        }

        // A true reject answers with code 12 and returns before the verify and after steps run.
        if (!TSBBoolean.not(reject)) {
            TSBInteger.assign(((TElKMIPServer) owner).failureResponse(request.getOperation(),
                    12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }

        // Status 5 and a failed result are preset. A verify step that leaves them unchanged makes
        // the request end in a failure response with status 5.
        TSBInteger.assign(5).fpcDeepCopy(operationStatus);
        vres = TSBPublicKeyVerificationResult.pkvrFailure;
        TElKMIPBuiltInVerifyEventParams ieParams = new TElKMIPBuiltInVerifyEventParams();
        try {
            ieParams.ValidationResult = vres;
            ieParams.OperationStatus = TSBInteger.assign(operationStatus);

            doVerify(owner, handle, request.getUniqueIdentifier(), hashAlgorithm, request.getData(), request.getSignatureData(),
                    request.getInitIndicator(), request.getFinalIndicator(), ieParams);

            vres = ieParams.ValidationResult;
            TSBInteger.assign(ieParams.OperationStatus).fpcDeepCopy(operationStatus);
        } finally {
            Object[] objRef = {ieParams};
            SBUtils.freeAndNil(objRef);
        }

        // The after step sees the result and status left by the verify step and may override both.
        TElKMIPBuiltInAfterVerifyEventParams aeParams = new TElKMIPBuiltInAfterVerifyEventParams();
        try {
            aeParams.ValidationResult = vres;
            aeParams.CorrelationValue = cv;
            aeParams.OperationStatus = TSBInteger.assign(operationStatus);

            doAfterVerify(owner, handle, request.getUniqueIdentifier(), aeParams);

            vres = aeParams.ValidationResult;
            SBBufferUtils.cloneArray(aeParams.CorrelationValue);
            TSBInteger.assign(aeParams.OperationStatus).fpcDeepCopy(operationStatus);
        } finally {
            Object[] objRef = {aeParams};
            SBUtils.freeAndNil(objRef);
        }

        // A nonzero status from either step sends a base failure response carrying that status and
        // no verification result.
        if (!TSBInteger.equal(operationStatus, 0)) {
            ((TElKMIPServer) owner).baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
            return;
        }

        // the verification result's ordinal selects the reported validity indicator
        switch (vres.fpcOrdinal()) {
            case 0:
                ((TElKMIPServer) owner).signatureVerify(0, request.getUniqueIdentifier(), 1, SBUtils.emptyArray(), SBUtils.emptyArray(), request.getUniqueID(), null, null);
                break;
            case 2:
                ((TElKMIPServer) owner).signatureVerify(0, request.getUniqueIdentifier(), 3, SBUtils.emptyArray(), SBUtils.emptyArray(), request.getUniqueID(), null, null);
                break;
            // Every ordinal other than 0 and 2 reports indicator 2.
            default:
                ((TElKMIPServer) owner).signatureVerify(0, request.getUniqueIdentifier(), 2, SBUtils.emptyArray(), SBUtils.emptyArray(), request.getUniqueID(), null, null);
                break;
        }
    }

    /**
     * Validates the listed objects through the OnValidate handler and answers with a validity
     * indicator or a failure.
     */
    public final void doCustomValidate(DestructibleObject owner, long handle, TElKMIPValidateRequest request, TSBInteger operationStatus) {
        TSBCertificateValidity vres;
        TElStringList uids;
        int i;

        vres = TSBCertificateValidity.cvOk;
        // Status 5 and cvInvalid are preset. With no OnValidate handler, or one that leaves them
        // alone, the request fails with status 5.
        TSBInteger.assign(5).fpcDeepCopy(operationStatus);
        vres = TSBCertificateValidity.cvInvalid;
        uids = new TElStringList();
        try {
            // Identifiers are copied in request order. A count of zero gives the handler an empty
            // list.
            for (i = 0; i <= (request.getUniqueIdentifiersCount() - 1); i++) {
                uids.add(request.getUniqueIdentifiersItem(i));
            }

            if (FOnValidate.method.code != null) {
                TElKMIPSimpleServerValidateEventParams validateParams = new TElKMIPSimpleServerValidateEventParams();
                try {
                    validateParams.Validity = vres;
                    validateParams.OperationStatus = TSBInteger.assign(operationStatus);

                    FOnValidate.invoke(owner, handle, uids, validateParams);

                    vres = validateParams.Validity;
                    TSBInteger.assign(validateParams.OperationStatus).fpcDeepCopy(operationStatus);
                } finally {
                    Object[] objRef = {validateParams};
                    SBUtils.freeAndNil(objRef);
                }
            }
        } finally {
            // The list is released before the response is sent, so the handler must not keep a
            // reference to it after returning.
            Object[] objRef = {uids};
            SBUtils.freeAndNil(objRef);
        }

        // Any nonzero status set by the handler turns the answer into a base failure response with
        // that status.
        if (!TSBInteger.equal(operationStatus, 0)) {
            ((TElKMIPServer) owner).baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
            return;
        }

        // Ordinal 0 reports 1, ordinal 1 reports 3, and every other ordinal reports 2.
        switch (vres.fpcOrdinal()) {
            case 0:
                ((TElKMIPServer) owner).validate(0, 1, request.getUniqueID(), null, null);
                break;
            case 1:
                ((TElKMIPServer) owner).validate(0, 3, request.getUniqueID(), null, null);
                break;
            default:
                ((TElKMIPServer) owner).validate(0, 2, request.getUniqueID(), null, null);
                break;
        }
    }

    /**
     * Runs a MAC verification in the same three steps as signature verification: before, verify,
     * after.
     */
    public final void doCustomVerifyMAC(DestructibleObject owner, long handle, TElKMIPMACVerifyRequest request, TSBInteger operationStatus) {
        int algorithm;
        TSBBoolean reject = new TSBBoolean();
        TSBBoolean isValid = new TSBBoolean();
        TElKMIPBuiltInBeforeVerifyMACEventParams bvParams;
        TElKMIPBuiltInVerifyMACEventParams vParams;
        // Reject starts false, so a before step that leaves it alone lets the request go on.
        TSBBoolean.assign(false).fpcDeepCopy(reject);

        byte[] cv;
        cv = request.getCorrelationValue();
        algorithm = SBKMIPCommon.hmacAlgorithmFromKMIP(request.getCryptographicParameters().getCryptographicAlgorithm());
        bvParams = new TElKMIPBuiltInBeforeVerifyMACEventParams();
        try {
            bvParams.CorrelationValue = cv;
            bvParams.Reject = TSBBoolean.assign(reject);

            doBeforeVerifyMAC(owner, handle, request.getUniqueIdentifier(), algorithm, bvParams);

            // The correlation value from the before step is passed to the verify step.
            cv = SBBufferUtils.cloneArray(bvParams.CorrelationValue);
            TSBBoolean.assign(bvParams.Reject).fpcDeepCopy(reject);
        } finally {
            Object[] objRef = {bvParams};
            SBUtils.freeAndNil(objRef);
        }

        // A true reject answers with code 12 and skips the verify and after steps.
        if (!TSBBoolean.not(reject)) {
            TSBInteger.assign(((TElKMIPServer) owner).failureResponse(request.getOperation(),
                    12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }

        // Status 5 is preset. A verify step that leaves it unchanged makes the request end in a
        // failure response with status 5.
        TSBInteger.assign(5).fpcDeepCopy(operationStatus);
        // IsValid starts false, so a MAC the verify step never marks valid is reported as invalid.
        TSBBoolean.assign(false).fpcDeepCopy(isValid);
        vParams = new TElKMIPBuiltInVerifyMACEventParams();
        try {
            vParams.OperationStatus = TSBInteger.assign(operationStatus);
            vParams.CorrelationValue = cv;
            vParams.IsValid = TSBBoolean.assign(isValid);

            doVerifyMAC(owner, handle, request.getUniqueIdentifier(), algorithm, request.getData(), request.getMacData(),
                    request.getInitIndicator(), request.getFinalIndicator(), vParams);

            TSBBoolean.assign(vParams.IsValid).fpcDeepCopy(isValid);
            // The correlation value from the verify step is the one the after step receives.
            cv = SBBufferUtils.cloneArray(vParams.CorrelationValue);
            TSBInteger.assign(vParams.OperationStatus).fpcDeepCopy(operationStatus);
        } finally {
            Object[] objRef = {vParams};
            SBUtils.freeAndNil(objRef);
        }

        TElKMIPBuiltInAfterVerifyMACEventParams avParams = new TElKMIPBuiltInAfterVerifyMACEventParams();
        try {
            avParams.OperationStatus = TSBInteger.assign(operationStatus);
            avParams.CorrelationValue = cv;
            // The after step sees the validity and status left by the verify step and may override
            // both.
            avParams.IsValid = TSBBoolean.assign(isValid);

            doAfterVerifyMAC(owner, handle, request.getUniqueIdentifier(), avParams);

            TSBBoolean.assign(avParams.IsValid).fpcDeepCopy(isValid);
            SBBufferUtils.cloneArray(avParams.CorrelationValue);
            TSBInteger.assign(avParams.OperationStatus).fpcDeepCopy(operationStatus);
        } finally {
            Object[] objRef = {avParams};
            SBUtils.freeAndNil(objRef);
        }

        // A nonzero status from either step sends a base failure response instead of a MAC result.
        if (!TSBInteger.equal(operationStatus, 0)) {
            ((TElKMIPServer) owner).baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
            return;
        }

        // A false flag reports indicator 2 and a true flag reports indicator 1.
        if (!TSBBoolean.assign(isValid)) {
            ((TElKMIPServer) owner).macVerify(0, request.getUniqueIdentifier(), 2, SBUtils.emptyArray(), request.getUniqueID(), null, null);
        } else {
            ((TElKMIPServer) owner).macVerify(0, request.getUniqueIdentifier(), 1, SBUtils.emptyArray(), request.getUniqueID(), null, null);
        }
    }

    public final void doDecrypt(DestructibleObject owner, long handle, String uniqueIdentifier, byte[] data, byte[] initVector, boolean initIndicator, boolean finalIndicator, TSBSymmetricCryptoMode mode, int algorithm, TSBSymmetricCipherPadding padding, TElKMIPBuiltInDecryptEventParams params) {
        if (FOnDecrypt.method.code != null) {
            FOnDecrypt.invoke(owner, handle, uniqueIdentifier, data, initVector, initIndicator, finalIndicator, mode, algorithm, padding, params);
        }
    }
    public final void doDeleteAttribute(DestructibleObject owner, long handle, String uniqueIdentifier, String attributeName, int attributeIndex, TSBKMIPSimpleServerDeleteAttributeEventParams params) {
        if (FOnDeleteAttribute.method.code != null) {
            FOnDeleteAttribute.invoke(owner, handle, uniqueIdentifier, attributeName, attributeIndex, params);
        }
    }
    public final void doDisconnect(DestructibleObject owner) {
        if (FOnDisconnect.method.code != null) {
            FOnDisconnect.invoke(owner);
        }
    }
    public final void doEncrypt(DestructibleObject owner, long handle, String uniqueIdentifier, byte[] data, boolean initIndicator, boolean finalIndicator, TSBSymmetricCryptoMode mode, int algorithm, TSBSymmetricCipherPadding padding, boolean isLinGenKey, TElKMIPBuiltInEncryptEventParams params) {
        if (FOnEncrypt.method.code != null) {
            FOnEncrypt.invoke(owner, handle, uniqueIdentifier, data, initIndicator, finalIndicator, mode, algorithm, padding, isLinGenKey, params);
        }
    }
    public final void doException(DestructibleObject owner, Exception e) {
        if (FOnException.method.code != null) {
            FOnException.invoke(owner, e);
        }
    }
    public final void doExtensionsPrepared(DestructibleObject owner, TSBSSLExtensionDisposition disposition) {
        if (FOnExtensionsPrepared.method.code != null) {
            FOnExtensionsPrepared.invoke(owner, disposition);
        }
    }
    public final void doExtensionsReceived(DestructibleObject owner, TSBSSLExtensionDisposition disposition) {
        if (FOnExtensionsReceived.method.code != null) {
            FOnExtensionsReceived.invoke(owner, disposition);
        }
    }
    public final void doGenerateCertificate(DestructibleObject owner, long handle, String uniqueIdentifier, TElX509Certificate certificate, TElCertificateRequest request, TSBString outputUniqueIdentifier, TSBInteger operationStatus) {
        if (FOnGenerateCertificate.method.code != null) {
            FOnGenerateCertificate.invoke(owner, handle, uniqueIdentifier, certificate, request, outputUniqueIdentifier, operationStatus);
        }
    }
    public final void doGenerateKey(DestructibleObject owner, long handle, int keyAlgorithm, int keyLength, String parametersUniqueIdentifier, TSBString outputUniqueIdentifier, TSBInteger operationStatus) {
        if (FOnGenerateKey.method.code != null) {
            FOnGenerateKey.invoke(owner, handle, keyAlgorithm, keyLength, parametersUniqueIdentifier, outputUniqueIdentifier, operationStatus);
        }
    }
    public final void doGenerateKeyPair(DestructibleObject owner, long handle, int keyAlgorithm, int keyLength, int usageMask, String domainParametersUniqueIdentifier, TSBString privateOutputUniqueIdentifier, TSBString publicOutputUniqueIdentifier, TSBInteger operationStatus) {
        if (FOnGenerateKeyPair.method.code != null) {
            FOnGenerateKeyPair.invoke(owner, handle, keyAlgorithm, keyLength, usageMask, domainParametersUniqueIdentifier, privateOutputUniqueIdentifier, publicOutputUniqueIdentifier, operationStatus);
        }
    }
    public final void doGetObject(DestructibleObject owner, long handle, String uniqueIdentifier, TElKMIPBuiltInGetObjectEventParams params) {
        if (FOnGetObject.method.code != null) {
            FOnGetObject.invoke(owner, handle, uniqueIdentifier, params);
        }
    }
    public final void doHash(DestructibleObject owner, long handle, int algorithm, byte[] data, boolean initIndicator, boolean finalIndicator, TElKMIPBuiltInHashEventParams params) {
        if (FOnHash.method.code != null) {
            FOnHash.invoke(owner, handle, algorithm, data, initIndicator, finalIndicator, params);
        }
    }
    /**
     * Returns an empty array when no OnKeyNeeded handler is assigned. Otherwise it returns
     * whatever the handler returns.
     */
    public final byte[] doKeyNeeded(DestructibleObject owner, final byte[] clientKeyExchangePublicValue, TSBInteger operationStatus) {
        byte[] result = new byte[0];
        if (FOnKeyNeeded.method.code != null) {
            result = FOnKeyNeeded.invoke(owner, clientKeyExchangePublicValue, operationStatus);
        }
        return result;
    }
    public final void doList(DestructibleObject owner, long handle, short objectType, short state, boolean newestFirst, int offset, int maximumItems, TElStringList objectIds, TSBInteger objectCount, TSBInteger operationStatus) {
        if (FOnList.method.code != null) {
            FOnList.invoke(owner, handle, objectType, state, newestFirst, offset, maximumItems, objectIds, objectCount, operationStatus);
        }
    }
    public final void doListeningStarted(DestructibleObject owner, String address, int port) {
        if (FOnListeningStarted.method.code != null) {
            // The handler receives this server as sender, not owner.
            FOnListeningStarted.invoke(this, address, port);
        }
    }
    public final void doListeningStopped(DestructibleObject owner, String address, int port) {
        if (FOnListeningStopped.method.code != null) {
            // The handler receives this server as sender, not owner.
            FOnListeningStopped.invoke(this, address, port);
        }
    }
    public final void doMAC(DestructibleObject owner, long handle, String uniqueIdentifier, int algorithm, byte[] data, boolean initIndicator, boolean finalIndicator, TElKMIPBuiltInMACEventParams params) {
        if (FOnMAC.method.code != null) {
            FOnMAC.invoke(owner, handle, uniqueIdentifier, algorithm, data, initIndicator, finalIndicator, params);
        }
    }
    public final void doObtainLease(DestructibleObject owner, long handle, String uniqueIdentifier, TSBKMIPBuiltInObtainLeaseEventParams params) {
        if (FOnObtainLease.method.code != null) {
            FOnObtainLease.invoke(owner, handle, uniqueIdentifier, params);
        }
    }
    public final void doOpenConnection(DestructibleObject owner) {
        if (FOnOpenConnection.method.code != null) {
            FOnOpenConnection.invoke(owner);
        }
    }
    /**
     * With no handler, allow keeps the value the caller set, so the caller's default decides
     * whether the operation goes ahead.
     */
    public final void doOperationAttempt(DestructibleObject owner, long handle, int operation, TElKMIPCredentialList credentialList, TSBBoolean allow) {
        if (FOnOperationAttempt.method.code != null) {
            FOnOperationAttempt.invoke(owner, handle, operation, credentialList, allow);
        }
    }
    public final void doPreparedHeaders(DestructibleObject owner, long handle, TElStringList headers) {
        if (FOnPreparedHeaders.method.code != null) {
            FOnPreparedHeaders.invoke(owner, handle, headers);
        }
    }
}
