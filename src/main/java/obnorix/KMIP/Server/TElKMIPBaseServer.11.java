package obnorix.KMIP.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPProtocolVersion;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPSignResponse;
import obnorix.KMIP.TElKMIPSignatureVerifyResponse;
import obnorix.KMIP.TElKMIPValidateResponse;

/**
 * Each public method appends one batch item to FResponseMessage for the operation it names. The
 * item's index comes from addBatchItem, and nothing here relies on the request order.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {
    protected ArrayList FRequests = new ArrayList();

    /**
     * Stays at version 0.0 until something else assigns it. Destroy releases it together with the
     * response message and the request list.
     */
    protected TElKMIPProtocolVersion FRequestProtocolVersion = new TElKMIPProtocolVersion(0, 0);

    protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

    /**
     * Sign, signatureVerify and validate all follow the same order: log the inputs, add the item,
     * fill the common and operation fields, then check the item with isSet. The check only sees
     * values stored before it, so it must stay last.
     */
    public final void sign(int resultStatus, String uniqueIdentifier, byte[] signatureData, byte[] correlationValue, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
        // Nothing is logged unless a dumper is installed and its level ordinal is non-zero. Null
        // arrays are logged with length 0 rather than dereferenced.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", "Creating response message with result of " +
                            "signing operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", "UniqueIdentifier: " + uniqueIdentifier);
            // The signature bytes go out at trace level, one step more verbose than the other
            // fields, so debug output alone never contains them.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", "Signature Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", signatureData, 0,
                    signatureData != null ? signatureData.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", correlationValue, 0,
                    correlationValue != null ? correlationValue.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", uniqueID, 0,
                    uniqueID != null ? uniqueID.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", asynchronousCorrelationValue, 0,
                    asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
        }
        // 33: Sign operation
        int idx = FResponseMessage.addBatchItem(33, resultStatus);

        // Only the common batch item setters go through the base type. The Sign fields below need
        // the cast, which relies on addBatchItem(33, ...) returning a TElKMIPSignResponse at idx.
        // Any other type there ends in a ClassCastException.
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);

        ((TElKMIPSignResponse) FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
        ((TElKMIPSignResponse) FResponseMessage.getBatchItem(idx)).setSignatureData(signatureData);
        ((TElKMIPSignResponse) FResponseMessage.getBatchItem(idx)).setCorrelationValue(correlationValue);
        // A null extension is skipped, so the item keeps whatever extension it already had. The
        // asynchronous correlation value below is set unconditionally, even when it is null.
        if (messageExtension != null) {
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        }
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        // The item is added to FResponseMessage before this check, so the error is built from the
        // message and the index of the item that failed. A caller that catches it must not assume
        // the message is unchanged.
        if (!FResponseMessage.getBatchItem(idx).isSet()) {
            throw BatchItemErrorFactory.create(FResponseMessage, idx,
                    "Required parameters are not specified");
        }
    }

    public final void signatureVerify(int resultStatus, String uniqueIdentifier, int validityIndicator, byte[] data, byte[] correlationValue, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify",
                    "Creating response message with result of signature verify operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify",
                    "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify",
                    "UniqueIdentifier: " + uniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify",
                    "Validity Indicator: " + SBStrUtils.intToStr(validityIndicator));
            // The verified data is logged at trace level for the same reason as the signature data
            // in sign.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", data, 0,
                    data != null ? data.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", correlationValue, 0,
                    correlationValue != null ? correlationValue.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", uniqueID, 0,
                    uniqueID != null ? uniqueID.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify",
                    "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", asynchronousCorrelationValue, 0,
                    asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
        }
        // 34: SignatureVerify operation
        int idx = FResponseMessage.addBatchItem(34, resultStatus);

        // The same cast rule holds here: addBatchItem(34, ...) must yield a
        // TElKMIPSignatureVerifyResponse at idx.
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);

        ((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
        ((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx)).setValidityIndicator(validityIndicator);
        ((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx)).setData(data);
        ((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx)).setCorrelationValue(correlationValue);
        if (messageExtension != null) {
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        }
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        if (!FResponseMessage.getBatchItem(idx).isSet()) {
            throw BatchItemErrorFactory.create(FResponseMessage, idx,
                    "Required parameters are not specified");
        }
    }

    public final void validate(int resultStatus, int validityIndicator, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Validate",
                    "Creating response message with result for Validate request");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Validate",
                    "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Validate",
                    "ValidityIndicator: " + SBStrUtils.intToStr(validityIndicator));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Validate", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Validate", uniqueID, 0,
                    uniqueID != null ? uniqueID.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Validate", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Validate", asynchronousCorrelationValue, 0,
                    asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
        }
        // 23: Validate operation
        int idx = FResponseMessage.addBatchItem(23, resultStatus);

        // Validate carries no UniqueIdentifier; only the validity indicator goes through the cast
        // to TElKMIPValidateResponse.
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);

        ((TElKMIPValidateResponse)FResponseMessage.getBatchItem(idx)).setValidityIndicator(validityIndicator);
        if (messageExtension != null) {
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        }
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        if (!FResponseMessage.getBatchItem(idx).isSet()) {
            throw BatchItemErrorFactory.create(FResponseMessage, idx,
                    "Required parameters are not specified");
        }
    }

    public final void check(int resultStatus, String uniqueIdentifier, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
        // This overload passes zero for the three fields it leaves out and forwards everything
        // else unchanged.
        check(resultStatus, uniqueIdentifier, 0, 0L, 0, uniqueID, messageExtension,
                asynchronousCorrelationValue);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // freeAndNil takes each reference through a one-element array and clears it there
        Object[] protocolVersionRef = {FRequestProtocolVersion};
        SBUtils.freeAndNil(protocolVersionRef);
        // The field must be read back from the array. Otherwise it would still point at the old
        // object after freeAndNil has cleared the array slot.
        FRequestProtocolVersion = (TElKMIPProtocolVersion) protocolVersionRef[0];
        Object[] responseMessageRef = {FResponseMessage};
        SBUtils.freeAndNil(responseMessageRef);
        FResponseMessage = (TElKMIPResponseMessage) responseMessageRef[0];
        Object[] requestsRef = {FRequests};
        SBUtils.freeAndNil(requestsRef);
        FRequests = (ArrayList) requestsRef[0];
        // The base destructor runs only after all three owned fields have been released.
        super.Destroy();
    }

    public final void addAttestationType(int attestationType) {
        // Attestation types go straight onto the response message, not onto any single batch item.
        FResponseMessage.addAttestationType(attestationType);
    }

    /**
     * Builds a failure batch item from a reason code alone. Every path ends in one failureResponse
     * call with a null final argument, and the method always returns 0.
     */
    public final int baseFailureResponse(int resultStatus, int reasonCode, byte[] uniqueID) {
        // Known result reasons 1..21 get their own message; anything else is reported as 256 (general failure)
        switch (reasonCode) {
            case 1:
                failureResponse(resultStatus, reasonCode, "Object not found", uniqueID, null);
                break;
            case 2:
                failureResponse(resultStatus, reasonCode, "Response too large", uniqueID, null);
                break;
            case 3:
                failureResponse(resultStatus, reasonCode, "Error checking authentication", uniqueID, null);
                break;
            case 4:
                failureResponse(resultStatus, reasonCode, "Invalid message", uniqueID, null);
                break;
            case 5:
                failureResponse(resultStatus, reasonCode, "Operation not supported", uniqueID, null);
                break;
            case 6:
                failureResponse(resultStatus, reasonCode, "Missing data", uniqueID, null);
                break;
            case 7:
                failureResponse(resultStatus, reasonCode, "Invalid field", uniqueID, null);
                break;
            case 8:
                failureResponse(resultStatus, reasonCode, "Feature not suported", uniqueID, null);
                break;
            case 9:
                failureResponse(resultStatus, reasonCode, "Rejected by user", uniqueID, null);
                break;
            case 10:
                failureResponse(resultStatus, reasonCode, "Cryptographic failure", uniqueID, null);
                break;
            case 11:
                failureResponse(resultStatus, reasonCode, "Illegal operation", uniqueID, null);
                break;
            case 12:
                failureResponse(resultStatus, reasonCode, "Permission denied", uniqueID, null);
                break;
            case 13:
                failureResponse(resultStatus, reasonCode, "Object is archived", uniqueID, null);
                break;
            case 14:
                failureResponse(resultStatus, reasonCode, "Index out of bounds", uniqueID, null);
                break;
            case 15:
                failureResponse(resultStatus, reasonCode, "Application namespace not supported", uniqueID, null);
                break;
            case 16:
                failureResponse(resultStatus, reasonCode, "Key format type not supported", uniqueID, null);
                break;
            case 17:
                failureResponse(resultStatus, reasonCode, "Key compression type not supported", uniqueID, null);
                break;
            case 18:
                failureResponse(resultStatus, reasonCode, "Encoding option error", uniqueID, null);
                break;
            case 19:
                failureResponse(resultStatus, reasonCode, "Key value not present", uniqueID, null);
                break;
            case 20:
                failureResponse(resultStatus, reasonCode, "Attestation Required", uniqueID, null);
                break;
            case 21:
                failureResponse(resultStatus, reasonCode, "Attestation Failed", uniqueID, null);
                break;
            default:
                // The caller's reasonCode is replaced here and not kept. For example, 22 or 0 both
                // produce a response with reason 256 and the text "Internal error".
                failureResponse(resultStatus, 256, "Internal error", uniqueID, null);
                break;
        }
        return 0;
    }

}
