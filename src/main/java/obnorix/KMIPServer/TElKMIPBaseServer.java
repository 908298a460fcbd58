/*
 * Turns parsed KMIP request messages into response messages and leaves the per-operation work to
 * subclass handlers. process rejects a whole message on certain load results, on a protocol major
 * version mismatch or on failed authentication. Otherwise it copies each batch item into
 * FRequests, checks it, offers it to doRequest and dispatches it by request class to an abstract
 * do handler. Handlers can answer through the result builders; each appends one batch item with an
 * operation code and status to the shared FResponseMessage and throws when isSet fails. initServer
 * must set the protocol version first, because process throws otherwise.
 */
package obnorix.KMIPServer;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPActivateRequest;
import obnorix.KMIPCommon.TElKMIPActivateResponse;
import obnorix.KMIPCommon.TElKMIPAddAttributeRequest;
import obnorix.KMIPCommon.TElKMIPAddAttributeResponse;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;
import obnorix.KMIPCommon.TElKMIPArchiveResponse;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPAttributesList;
import obnorix.KMIPCommon.TElKMIPCancelRequest;
import obnorix.KMIPCommon.TElKMIPBatchItemFactory;
import obnorix.KMIPCommon.TElKMIPCancelResponse;
import obnorix.KMIPCommon.TElKMIPCapabilityInformationList;
import obnorix.KMIPCommon.TElKMIPCertifyRequest;
import obnorix.KMIPCommon.TElKMIPCertifyResponse;
import obnorix.KMIPCommon.TElKMIPCheckResponse;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPCreateResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPDecryptResponse;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeResponse;
import obnorix.KMIPCommon.TElKMIPDeriveKeyResponse;
import obnorix.KMIPCommon.TElKMIPDestroyResponse;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsResponse;
import obnorix.KMIPCommon.TElKMIPEncryptResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributeListResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;
import obnorix.KMIPCommon.TElKMIPProtocolVersionList;
import obnorix.KMIPCommon.TElKMIPGetResponse;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationResponse;
import obnorix.KMIPCommon.TElKMIPHashResponse;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPObject;
import java.util.Date;
import obnorix.KMIPCommon.TElKMIPMACResponse;
import obnorix.KMIPCommon.TElKMIPMACVerifyResponse;
import obnorix.KMIPCommon.TElKMIPModifyAttributeResponse;
import obnorix.KMIPCommon.TElKMIPObtainLeaseResponse;
import obnorix.KMIPCommon.TElKMIPExtensionInformationList;
import obnorix.KMIPCommon.TElKMIPProfileInformationList;
import obnorix.KMIPCommon.TElKMIPQueryResponse;
import obnorix.KMIPCommon.TElKMIPRNGParametersList;
import obnorix.KMIPCommon.TElKMIPValidationInformationList;
import obnorix.KMIPCommon.TElKMIPReCertifyResponse;
import obnorix.KMIPCommon.TElKMIPRecoverResponse;
import obnorix.KMIPCommon.TElKMIPRegisterResponse;
import obnorix.KMIPCommon.TElKMIPRekeyResponse;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse;
import obnorix.KMIPCommon.TElKMIPRNGSeedResponse;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPRevokeResponse;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPCheckRequest;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPCreateRequest;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPCredentialList;
import obnorix.KMIPCommon.TElKMIPDecryptRequest;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest;
import obnorix.KMIPCommon.TElKMIPDeriveKeyRequest;
import obnorix.KMIPCommon.TElKMIPDestroyRequest;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIPCommon.TElKMIPEncryptRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributeListRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributesRequest;
import obnorix.KMIPCommon.TElKMIPGetRequest;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIPCommon.TElKMIPHashRequest;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPLocateRequest;
import obnorix.KMIPCommon.TElKMIPMACRequest;
import obnorix.KMIPCommon.TElKMIPMACVerifyRequest;
import obnorix.KMIPCommon.TElKMIPModifyAttributeRequest;
import obnorix.KMIPCommon.TElKMIPNonce;
import obnorix.KMIPCommon.TElKMIPObtainLeaseRequest;
import obnorix.KMIPCommon.TElKMIPPollRequest;
import obnorix.KMIPCommon.TElKMIPProtocolVersion;
import obnorix.KMIPCommon.TElKMIPQueryRequest;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;
import obnorix.KMIPCommon.TElKMIPReCertifyRequest;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;
import obnorix.KMIPCommon.TElKMIPRegisterRequest;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPRekeyRequest;
import obnorix.KMIPCommon.TElKMIPRequestBatchItem;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;
import obnorix.KMIPCommon.TElKMIPValidateRequest;
import obnorix.KMIPCommon.TElKMIPValidateResponse;
import obnorix.KMIPCommon.TElKMIPRequestMessage;

/**
 * Builds KMIP response batch items in FResponseMessage. Each public method appends exactly one
 * item, fills it from its arguments and rejects it if required fields are missing.
 *
 * Abstract base whose methods each append one response batch item to FResponseMessage. Items
 * accumulate in call order, so calling several of these methods builds a multi-item response.
 *
 * Abstract base for KMIP servers. Each public builder appends exactly one batch item to the shared
 * FResponseMessage, so repeated calls add more items to the same message.
 *
 * Base for KMIP servers that build responses. Each public method appends one batch item to
 * FResponseMessage, so calling several of them yields a multi-item response in call order.
 *
 * Abstract base for KMIP server responders. Each public method adds one batch item to the shared
 * response message and fills in the fields of that operation's result.
 *
 * Base class for KMIP servers. It holds the response message that the operation methods fill with
 * batch items.
 *
 * Abstract base for KMIP servers. Each of these methods appends one batch item to
 * FResponseMessage, so several calls build a multi-item response.
 *
 * Abstract base that builds one KMIP response message. Each public method appends one batch item
 * to FResponseMessage, so several calls in a row produce a multi-item batch in call order.
 *
 * Abstract base for a KMIP server. Subclasses supply the do* handlers, and the public helpers
 * below append response batch items to FResponseMessage, which the server owns along with the
 * parsed requests in FRequests.
 *
 * Abstract base for a KMIP server. Subclasses supply the do* handlers, and process() builds one
 * response from them. Every call to process() resets and refills the fields below, so calls must
 * not overlap on one instance.
 *
 * Abstract base for building the server's response. Each operation method appends exactly one
 * batch item to FResponseMessage and fills it from its arguments.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
	/**
	 * Set by process on every call. It is true only when the request's batch error continuation
	 * option is 2, with which a failed item stops the batch without an undo call, and its batch
	 * order option is true. For example, option 2 with batch order false gives false, and option 1
	 * gives false whatever the order flag is.
	 */
	protected boolean FCanUseIDPlaceholder;
	/**
	 * Holds the identifier from the last successful creating or re-identifying result in the
	 * current batch. process resets it to the empty string at the start of each call. The create,
	 * create key pair, derive key, certify, re-certify, recover, register, rekey and rekey key
	 * pair builders overwrite it only on status 0, and locate sets it to a single found identifier
	 * or clears it.
	 */
	protected String FIDPlaceholder;
	/**
	 * Protocol version of the request being processed. It starts as 0.0, and process copies the
	 * incoming version into it before comparing it with FResponseMessage's version. A differing
	 * major version rejects the whole message, and equal minor versions decide whether load result
	 * 2 is reported as an error. Destroy frees it.
	 */
	protected obnorix.KMIPCommon.TElKMIPProtocolVersion FRequestProtocolVersion = new obnorix.KMIPCommon.TElKMIPProtocolVersion(0, 0);
  /**
   * Every call to query appends a new batch item here, so a single message can carry several
   * responses.
   */
	// The structure that contains the response data that will 
	// be returned to a client.
	protected obnorix.KMIPCommon.TElKMIPResponseMessage FResponseMessage = new obnorix.KMIPCommon.TElKMIPResponseMessage();
	/**
	 * Request objects for the current message, added by process one per batch item in batch order
	 * through the batch item factory. clearRequests frees and removes them at the start of every
	 * process call, and getRequests reads them by index.
	 */
	protected ArrayList FRequests = new ArrayList();

/**
 * Runs once when the class is loaded, before any instance is created.
 */
static 
{
fpc_init_typed_consts_helper(); }

/// <param name="uniqueIdentifier"> Unique Identifier of the activated object. </param>
/// <param name="uniqueId"> Unique ID assigned by the server at object creation / registration. </param>
/// <param name="asyncCorrelationValue"> Asynchronous Correlation Value of this batch item. </param>
public final void activateObject(int resultStatus, String uniqueIdentifier, byte[] uniqueId, obnorix.KMIPCommon.TElKMIPMessageExtension extension, byte[] asyncCorrelationValue)  
{
	int I;
	// Logging happens only when a global dumper is installed and its level ordinal is non-zero.
	// Otherwise none of the string building below runs, and the response item is built the same
	// way either way.
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", "Creating response message with result for Activate request");
		// Each log line is assembled in a one-element String array that ArrayHelper.concatStrings
		// works on. Element 0 is then read back and handed to the dumper as the finished text.
		String[] statusText = new String[1];
		ArrayHelper.initStrings(statusText, 0);
		statusText[0] = "";
		ArrayHelper.concatStrings(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", statusText[0]);
		String[] identifierText = new String[1];
		ArrayHelper.initStrings(identifierText, 0);
		identifierText[0] = "";
		ArrayHelper.concatStrings(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", identifierText[0]);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", "UniqueID:");
		// A null uniqueId is dumped with length 0 instead of being dereferenced; the same length
		// guard protects every binary dump in this class.
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", asyncCorrelationValue, 0, asyncCorrelationValue != null ? asyncCorrelationValue.length : 0);
	}
	// 18 is the Activate operation code
	I = FResponseMessage.addBatchItem(18, resultStatus);
	// The cast on the next line relies on addBatchItem having created an Activate response for
	// code 18; an item of any other class would make Java throw ClassCastException there.
	FResponseMessage.getBatchItems(I).setUniqueID(uniqueId);
	((TElKMIPActivateResponse)FResponseMessage.getBatchItems(I)).setUniqueIdentifier(uniqueIdentifier);
	// The extension is set only when one is given, so a null argument leaves the new item's own
	// extension untouched instead of writing null into it.
	if (extension != null)
		FResponseMessage.getBatchItems(I).setMessageExtension(extension);
	// The asynchronous correlation value is written even when null, unlike the extension above.
	FResponseMessage.getBatchItems(I).setAsynchronousCorrelationValue(asyncCorrelationValue);
	// isSet runs only after every field has been written, and by then addBatchItem has already
	// appended the item. The error is built from FResponseMessage and the item's index I.
	if (!FResponseMessage.getBatchItems(I).isSet())
		throw BatchItemError.Create(FResponseMessage, I, "Required parameters are not specified");
}

/// <param name="uniqueIdentifier"> Unique Identifier of the object. </param>
/// <param name="attribute"> An object with the attribute to be added. </param>
/// <param name="asyncCorrelationValue"> The server inserts the Asynchronous Correlation Value if a response to
/// this batch item is not immediately available (i.e., the server has returned a Pending
/// result and will perform the remainder of the operation asynchronously. This field
/// can then be used by the client to correlate an asynchronous response with the original
/// request). </param>
public final void addAttribute(int resultStatus, String uniqueIdentifier, obnorix.KMIPCommon.TElKMIPAttribute attribute, byte[] uniqueId, obnorix.KMIPCommon.TElKMIPMessageExtension extension, byte[] asyncCorrelationValue)  
{
	// Appends an Add Attribute result item (operation 13) that carries the object's identifier and
	// the single attribute passed in. The attribute is handed to setAttribute, whereas templates
	// elsewhere are passed to assign on the response's own template object. FIDPlaceholder is not
	// changed here.
	int I;
	// Same dumper guard as every builder: with no dumper or a zero level ordinal, all log
	// formatting is skipped.
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", "Creating response message with information about added attribute to requested object");
		String[] statusText = new String[1];
		ArrayHelper.initStrings(statusText, 0);
		statusText[0] = "";
		ArrayHelper.concatStrings(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", statusText[0]);
		String[] identifierText = new String[1];
		ArrayHelper.initStrings(identifierText, 0);
		identifierText[0] = "";
		ArrayHelper.concatStrings(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", identifierText[0]);
		// The attribute is printed through the shared KMIP attribute dumper under the same module,
		// unit, class and method tags as the other lines of this method.
		SBKMIPAttributes.dumperKMIPAttribute(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", attribute);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", "UniqueID:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", asyncCorrelationValue, 0, asyncCorrelationValue != null ? asyncCorrelationValue.length : 0);
	}
	// 13 is the Add Attribute operation code
	I = FResponseMessage.addBatchItem(13, resultStatus);
	// The batch item's own unique ID is set before the typed payload fields. Those fields are
	// reached by casting the item at the same index to TElKMIPAddAttributeResponse.
	FResponseMessage.getBatchItems(I).setUniqueID(uniqueId);
	((TElKMIPAddAttributeResponse)FResponseMessage.getBatchItems(I)).setUniqueIdentifier(uniqueIdentifier);
	((TElKMIPAddAttributeResponse)FResponseMessage.getBatchItems(I)).setAttribute(attribute);
	// A null extension keeps whatever the new item already holds.
	if (extension != null)
		FResponseMessage.getBatchItems(I).setMessageExtension(extension);
	// Passed to the setter even when null, unlike the extension.
	FResponseMessage.getBatchItems(I).setAsynchronousCorrelationValue(asyncCorrelationValue);
	// A failed isSet check throws after the item was appended, so the caller sees an exception
	// rather than a returned error flag.
	if (!FResponseMessage.getBatchItems(I).isSet())
		throw BatchItemError.Create(FResponseMessage, I, "Required parameters are not specified");
}

/// <param name="uniqueId"> Unique ID assigned by the server at object creation / registration. </param>
/// <param name="asyncCorrelationValue"> The server inserts the Asynchronous Correlation Value if a response to
/// this batch item is not immediately available (i.e., the server has returned a Pending
/// result and will perform the remainder of the operation asynchronously. This field
/// can then be used by the client to correlate an asynchronous response with the original
/// request). </param>
public final void archiveObject(int resultStatus, String uniqueIdentifier, byte[] uniqueId, obnorix.KMIPCommon.TElKMIPMessageExtension extension, byte[] asyncCorrelationValue)  
{
	// Appends an Archive result item (operation 21) naming the archived object. Its body matches
	// activateObject apart from the code, the payload class and the log text, and it does not
	// update FIDPlaceholder.
	int I;
	// Logging is skipped entirely when no dumper is installed or its level ordinal is 0.
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "Creating response message with result for Archive request");
		String[] statusText = new String[1];
		ArrayHelper.initStrings(statusText, 0);
		statusText[0] = "";
		ArrayHelper.concatStrings(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", statusText[0]);
		String[] identifierText = new String[1];
		ArrayHelper.initStrings(identifierText, 0);
		identifierText[0] = "";
		ArrayHelper.concatStrings(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", identifierText[0]);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "UniqueID:");
		// Binary values are dumped with an explicit offset 0 and the array length, so a null array
		// prints as zero bytes.
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", asyncCorrelationValue, 0, asyncCorrelationValue != null ? asyncCorrelationValue.length : 0);
	}
	// 21 is the Archive operation code
	I = FResponseMessage.addBatchItem(21, resultStatus);
	// Code 21 must pair with the TElKMIPArchiveResponse cast below; a mismatch would surface as
	// ClassCastException.
	FResponseMessage.getBatchItems(I).setUniqueID(uniqueId);
	((TElKMIPArchiveResponse)FResponseMessage.getBatchItems(I)).setUniqueIdentifier(uniqueIdentifier);
	// Only a non-null extension is applied to the item.
	if (extension != null)
		FResponseMessage.getBatchItems(I).setMessageExtension(extension);
	FResponseMessage.getBatchItems(I).setAsynchronousCorrelationValue(asyncCorrelationValue);
	// Runs last, so it sees every value this method wrote, and it throws with the index of an item
	// that is already in the message.
	if (!FResponseMessage.getBatchItems(I).isSet())
		throw BatchItemError.Create(FResponseMessage, I, "Required parameters are not specified");
}

/// <param name="asyncCorrelationValue"> The server inserts the Asynchronous Correlation Value if a response to
/// this batch item is not immediately available (i.e., the server has returned a Pending
/// result and will perform the remainder of the operation asynchronously. This field
/// can then be used by the client to correlate an asynchronous response with the original
/// request). </param>
/// <param name="uniqueId"> Unique ID of the batch item. </param>
public final void cancel(int resultStatus, byte[] asyncCorrelationValue, int cancellationResult, byte[] uniqueId, obnorix.KMIPCommon.TElKMIPMessageExtension extension)  
{
	// Appends a Cancel result item (operation 25) with the cancellation result code. Its parameter
	// order differs from the other builders, with asyncCorrelationValue second. That value is
	// passed to setAsynchronousCorrelationValue twice: first through the Cancel-typed reference
	// and again through the generic one at the end.
	int I;
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "Creating response message with result for Cancel request");
		String[] statusText = new String[1];
		ArrayHelper.initStrings(statusText, 0);
		statusText[0] = "";
		ArrayHelper.concatStrings(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", statusText[0]);
		// The cancellation result is logged as a plain number, with no name lookup.
		String[] cancellationText = new String[1];
		ArrayHelper.initStrings(cancellationText, 0);
		cancellationText[0] = "";
		ArrayHelper.concatStrings(cancellationText, "Cancellation Result: ", SBStrUtils.intToStr(cancellationResult));
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", cancellationText[0]);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "UniqueID:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", asyncCorrelationValue, 0, asyncCorrelationValue != null ? asyncCorrelationValue.length : 0);
	}
	// 25 is the Cancel operation code
	I = FResponseMessage.addBatchItem(25, resultStatus);
	// setUniqueID runs first; the two Cancel payload setters follow through casts on the same
	// index I.
	FResponseMessage.getBatchItems(I).setUniqueID(uniqueId);
	((TElKMIPCancelResponse)FResponseMessage.getBatchItems(I)).setAsynchronousCorrelationValue(asyncCorrelationValue);
	((TElKMIPCancelResponse)FResponseMessage.getBatchItems(I)).setCancellationResult(cancellationResult);
	// Optional extension, applied only when non-null.
	if (extension != null)
		FResponseMessage.getBatchItems(I).setMessageExtension(extension);
	// Second write of the same correlation value, this time through the generic batch item
	// reference.
	FResponseMessage.getBatchItems(I).setAsynchronousCorrelationValue(asyncCorrelationValue);
	// Throws once all fields are written if the item still reports missing required values.
	if (!FResponseMessage.getBatchItems(I).isSet())
		throw BatchItemError.Create(FResponseMessage, I, "Required parameters are not specified");
}

/// <param name="uniqueIdentifier"> Unique Identifier to be assigned 
/// to the newly created Certificate object. </param>
/// <param name="uniqueId"> Unique ID assigned by the server at object creation / registration. </param>
/// <param name="asyncCorrelationValue"> The server inserts the Asynchronous Correlation Value if a response to
/// this batch item is not immediately available (i.e., the server has returned a Pending
/// result and will perform the remainder of the operation asynchronously. This field
/// can then be used by the client to correlate an asynchronous response with the original
/// request). </param>
public final void certify(int resultStatus, String uniqueIdentifier, obnorix.KMIPCommon.TElKMIPTemplateAttribute attribute, byte[] uniqueId, obnorix.KMIPCommon.TElKMIPMessageExtension extension, byte[] asyncCorrelationValue)  
{
	// Appends a Certify result item (operation 6) with the new certificate's identifier and an
	// optional template, and records that identifier in FIDPlaceholder on a success status. The
	// identifier is recorded only after the required-field check passes, so a call that throws
	// leaves the placeholder from earlier in the batch in place.
	int I;
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Creating response message with information about generate a Certificate object for a public key");
		String[] statusText = new String[1];
		ArrayHelper.initStrings(statusText, 0);
		statusText[0] = "";
		ArrayHelper.concatStrings(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", statusText[0]);
		String[] identifierText = new String[1];
		ArrayHelper.initStrings(identifierText, 0);
		identifierText[0] = "";
		ArrayHelper.concatStrings(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", identifierText[0]);
		// The template heading and its attributes are logged only when the template exists and
		// holds at least one attribute. An empty template prints nothing, not even the heading.
		if (attribute != null && attribute.getCount() > 0)
		{
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Template Attributes:");
			for (I = 0; I <= attribute.getCount() - 1; I++)
				SBKMIPAttributes.dumperKMIPAttribute(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", attribute.getItems(I));
		}
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "UniqueID:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", asyncCorrelationValue, 0, asyncCorrelationValue != null ? asyncCorrelationValue.length : 0);
	}
	// 6 is the Certify operation code
	I = FResponseMessage.addBatchItem(6, resultStatus);
	// The item's own unique ID is set before the Certify payload is filled through casts on index
	// I.
	FResponseMessage.getBatchItems(I).setUniqueID(uniqueId);
	((TElKMIPCertifyResponse)FResponseMessage.getBatchItems(I)).setUniqueIdentifier(uniqueIdentifier);
	// A null template leaves the response's template object as it is. Otherwise assign is called
	// on that object, so the response keeps its own template reference instead of taking the
	// caller's.
	if (attribute != null)
		((TElKMIPCertifyResponse)FResponseMessage.getBatchItems(I)).getTemplateAttribute().assign(attribute);
	// Optional extension, applied only when non-null.
	if (extension != null)
		FResponseMessage.getBatchItems(I).setMessageExtension(extension);
	FResponseMessage.getBatchItems(I).setAsynchronousCorrelationValue(asyncCorrelationValue);
	// Required-field check; on failure the method throws before the placeholder update below.
	if (!FResponseMessage.getBatchItems(I).isSet())
		throw BatchItemError.Create(FResponseMessage, I, "Required parameters are not specified");
	// Only status 0 updates the placeholder; any other status, such as 1, leaves the value from an
	// earlier item untouched.
	if (resultStatus == 0)
		FIDPlaceholder = uniqueIdentifier;
}

  /**
   * Appends a Check result item (operation 9) reporting the object's identifier, cryptographic
   * usage mask, usage limits count and lease time. When resultStatus is 1, this builder also sets
   * result reason 12 on the item, so callers cannot choose the reason for a failed Check. Every
   * other status leaves the reason unset. The five-argument overload further down sends zeros for
   * the three numeric fields.
   */
  public final void check(int resultStatus, String uniqueIdentifier, int cryptographicUsageMask, long usageLimitsCount, int leaseTime, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    // Logging guard; when it fails, every log write below is skipped and only the response item is
    // built.
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "Creating response message with information about check for the use of a Managed Object");
      String[] text1 = new String[1];
      ArrayHelper.initStrings(text1, 0);
      text1[0] = "";
      ArrayHelper.concat(text1, "ResultStatus: ", obnorix.Base.SBStrUtils.intToStr(resultStatus));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", text1[0]);
      String[] text2 = new String[1];
      ArrayHelper.initStrings(text2, 0);
      text2[0] = "";
      ArrayHelper.concat(text2, "UniqueIdentifier: ", uniqueIdentifier);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", text2[0]);
      String[] text3 = new String[1];
      ArrayHelper.initStrings(text3, 0);
      text3[0] = "";
      ArrayHelper.concat(text3, "CryptographicUsageMask: ", obnorix.Base.SBStrUtils.intToStr(cryptographicUsageMask));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", text3[0]);
      String[] text4 = new String[1];
      ArrayHelper.initStrings(text4, 0);
      text4[0] = "";
      ArrayHelper.concat(text4, "UsageLimitsCount: ", obnorix.Base.SBStrUtils.intToStr(usageLimitsCount));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", text4[0]);
      String[] text5 = new String[1];
      ArrayHelper.initStrings(text5, 0);
      text5[0] = "";
      ArrayHelper.concat(text5, "LeaseTime: ", obnorix.Base.SBStrUtils.intToStr(leaseTime));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", text5[0]);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "UniqueID:");
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", uniqueId, 0, (uniqueId != null)?uniqueId.length:0);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "Asynchronous Correlation Value:");
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null)?asynchronousCorrelationValue.length:0);
    }

    // operation 9: Check
    int __index = FResponseMessage.addBatchItem(9, resultStatus);
    FResponseMessage.getBatchItem(__index).setUniqueID(uniqueId);
    // Only status 1 triggers the extra reason; a status of 0 or 2 produces an item with no reason
    // from this method.
    if (resultStatus == 1)
      FResponseMessage.getBatchItem(__index).setResultReason(12);

    ((TElKMIPCheckResponse)FResponseMessage.getBatchItem(__index)).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPCheckResponse)FResponseMessage.getBatchItem(__index)).setCryptographicUsageMask(cryptographicUsageMask);
    ((TElKMIPCheckResponse)FResponseMessage.getBatchItem(__index)).setUsageLimitsCount(usageLimitsCount);
    ((TElKMIPCheckResponse)FResponseMessage.getBatchItem(__index)).setLeaseTime(leaseTime);

    // Optional extension, applied only when given.
    if (messageExtension != null)
      FResponseMessage.getBatchItem(__index).setMessageExtension(messageExtension);

    // The correlation value is set even when null.
    FResponseMessage.getBatchItem(__index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

    // Throws when required values are missing, after the item was appended.
    if (!FResponseMessage.getBatchItem(__index).isSet())
      throw BatchItemError.makeException(FResponseMessage, __index, "Required parameters are not specified");
  }

  /**
   * Appends a Create Key Pair result item (operation 2) with both key identifiers and optional
   * template attributes for each key. On status 0, the private key's identifier, not the public
   * key's, becomes FIDPlaceholder. The two templates are handled independently: either may be
   * null, in which case that side's template in the response is left as created.
   */
  public final void createKeyPair(int resultStatus, String privateKeyUniqueIdentifier, String publicKeyUniqueIdentifier, TElKMIPTemplateAttribute privateKeyTemplateAttribute, TElKMIPTemplateAttribute publicKeyTemplateAttribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    // Logging guard: the identifier and template dumps below run only with an installed dumper
    // whose level ordinal is non-zero.
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "Creating response message with information about the new key pair");
      String[] text1 = new String[1];
      ArrayHelper.initStrings(text1, 0);
      text1[0] = "";
      ArrayHelper.concat(text1, "ResultStatus: ", obnorix.Base.SBStrUtils.intToStr(resultStatus));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", text1[0]);
      String[] text2 = new String[1];
      ArrayHelper.initStrings(text2, 0);
      text2[0] = "";
      ArrayHelper.concat(text2, "PrivateKeyUniqueIdentifier: ", privateKeyUniqueIdentifier);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", text2[0]);
      String[] text3 = new String[1];
      ArrayHelper.initStrings(text3, 0);
      text3[0] = "";
      ArrayHelper.concat(text3, "PublicKeyUniqueIdentifier: ", publicKeyUniqueIdentifier);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", text3[0]);
      // Private key template attributes are listed only when present and non-empty; a null or
      // empty template prints no heading.
      if ((privateKeyTemplateAttribute != null) && (privateKeyTemplateAttribute.getCount() > 0))
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "PrivateKey Template Attributes:");
        // stop_i is fixed before the first pass, so the loop visits indexes 0 to count minus 1 as
        // counted when the loop starts. With two attributes it logs items 0 and 1.
        for (int i = 0, stop_i = privateKeyTemplateAttribute.getCount() - 1; i <= stop_i; i++)
          obnorix.KMIPCommon.SBKMIPAttributes.dumperKMIPAttribute(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", privateKeyTemplateAttribute.getItem(i));
      }

      // The public key template gets the same present-and-non-empty treatment, with its own
      // heading.
      if ((publicKeyTemplateAttribute != null) && (publicKeyTemplateAttribute.getCount() > 0))
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "PublicKey Template Attributes:");
        for (int i = 0, stop_i = publicKeyTemplateAttribute.getCount() - 1; i <= stop_i; i++)
          obnorix.KMIPCommon.SBKMIPAttributes.dumperKMIPAttribute(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", publicKeyTemplateAttribute.getItem(i));
      }

      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "UniqueID:");
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", uniqueId, 0, (uniqueId != null)?uniqueId.length:0);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "Asynchronous Correlation Value:");
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null)?asynchronousCorrelationValue.length:0);
    }

    // operation 2: CreateKeyPair
    int __index = FResponseMessage.addBatchItem(2, resultStatus);
    // Both identifiers are written unconditionally, even if null, while the templates below are
    // written only when non-null.
    FResponseMessage.getBatchItem(__index).setUniqueID(uniqueId);
    ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(__index)).setPrivateKeyUniqueIdentifier(privateKeyUniqueIdentifier);
    ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(__index)).setPublicKeyUniqueIdentifier(publicKeyUniqueIdentifier);
    // assign is called on the response's own private key template object, so the response does not
    // take the caller's reference.
    if (privateKeyTemplateAttribute != null)
      ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(__index)).getPrivateKeyTemplateAttribute().assign(privateKeyTemplateAttribute);

    // Same for the public key template; passing only one template fills only that side.
    if (publicKeyTemplateAttribute != null)
      ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(__index)).getPublicKeyTemplateAttribute().assign(publicKeyTemplateAttribute);

    // Optional extension, applied only when non-null.
    if (messageExtension != null)
      FResponseMessage.getBatchItem(__index).setMessageExtension(messageExtension);

    FResponseMessage.getBatchItem(__index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

    // Required-field check; a throw here skips the placeholder update.
    if (!FResponseMessage.getBatchItem(__index).isSet())
      throw BatchItemError.makeException(FResponseMessage, __index, "Required parameters are not specified");

    // A successful key pair makes the private key's identifier the placeholder. For example,
    // private "p1" and public "q1" with status 0 leave FIDPlaceholder equal to "p1".
    if (resultStatus == 0)
      FIDPlaceholder = privateKeyUniqueIdentifier;

  }

  /**
   * Appends a Create result item (operation 1) with the object type, the new object's identifier
   * and an optional template, and remembers the identifier in FIDPlaceholder on status 0.
   * objectType is an int written straight into the payload, with no check against known object
   * types.
   */
  public final void createObject(int resultStatus, int objectType, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    // Logging guard; objectType is logged as a plain number.
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Creating response message with information about the new object");
      String[] text1 = new String[1];
      ArrayHelper.initStrings(text1, 0);
      text1[0] = "";
      ArrayHelper.concat(text1, "ResultStatus: ", obnorix.Base.SBStrUtils.intToStr(resultStatus));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", text1[0]);
      String[] text2 = new String[1];
      ArrayHelper.initStrings(text2, 0);
      text2[0] = "";
      ArrayHelper.concat(text2, "ObjectType: ", obnorix.Base.SBStrUtils.intToStr(objectType));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", text2[0]);
      String[] text3 = new String[1];
      ArrayHelper.initStrings(text3, 0);
      text3[0] = "";
      ArrayHelper.concat(text3, "UniqueIdentifier: ", uniqueIdentifier);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", text3[0]);
      // Template attributes are logged only when the template is present and non-empty.
      if ((templateAttribute != null) && (templateAttribute.getCount() > 0))
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Template Attributes:");
        for (int i = 0, stop_i = templateAttribute.getCount() - 1; i <= stop_i; i++)
          obnorix.KMIPCommon.SBKMIPAttributes.dumperKMIPAttribute(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", templateAttribute.getItem(i));
      }

      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "UniqueID:");
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", uniqueId, 0, (uniqueId != null)?uniqueId.length:0);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Asynchronous Correlation Value:");
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null)?asynchronousCorrelationValue.length:0);
    }

    // operation 1: Create
    int __index = FResponseMessage.addBatchItem(1, resultStatus);
    // The item unique ID is set first, then the three Create payload fields through casts on
    // __index.
    FResponseMessage.getBatchItem(__index).setUniqueID(uniqueId);
    ((TElKMIPCreateResponse)FResponseMessage.getBatchItem(__index)).setObjectType(objectType);
    ((TElKMIPCreateResponse)FResponseMessage.getBatchItem(__index)).setUniqueIdentifier(uniqueIdentifier);
    // A null template leaves the response's template as created; otherwise assign is called on
    // that object.
    if (templateAttribute != null)
      ((TElKMIPCreateResponse)FResponseMessage.getBatchItem(__index)).getTemplateAttribute().assign(templateAttribute);

    // Optional extension, applied only when non-null.
    if (messageExtension != null)
      FResponseMessage.getBatchItem(__index).setMessageExtension(messageExtension);

    FResponseMessage.getBatchItem(__index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

    // Throws when required values are missing, before the placeholder can change.
    if (!FResponseMessage.getBatchItem(__index).isSet())
      throw BatchItemError.makeException(FResponseMessage, __index, "Required parameters are not specified");

    // Only a success status records the identifier. For example, status 0 with "obj-7" sets
    // FIDPlaceholder to "obj-7", while status 1 keeps the earlier value.
    if (resultStatus == 0)
      FIDPlaceholder = uniqueIdentifier;

  }

    /**
     * Completes Create Split Key operation
     * <p>
     *     Adds a Create Split Key batch item for provided elements to the response message<br/>
     *     * ResultStatus provides the result for create split key operation<br/>
     *     * UniqueIdentifiers contains list of identifiers of split keys created<br/>
     *     * TemplateAttribute provides list of attributes assigned to the object<br/>
     *     * UniqueID is optional unique identifier of the response item<br/>
     *     * MessageExtension is optional parameter of response item that allows to include objects that are not defined in official namespaces<br/>
     *     * AsynchronousCorrelationValue contain correlation value for asynchronous operation.
     * </p>
     */
    public final void createSplitKey(int resultStatus, String []uniqueIdentifiers,
        TElKMIPTemplateAttribute templateAttribute, byte []uniqueId,
        TElKMIPMessageExtension messageExtension, byte []asynchronousCorrelationValue)
    {
        // Appends a Create Split Key result item (operation 40) that lists each split key
        // identifier in the order given, plus an optional template. Unlike createObject, it never
        // touches FIDPlaceholder, even on success. A null identifier array is treated like an
        // empty one, both in the log and in the response.
        int idx; 
        // Loop counter for adding identifiers to the response, kept separate from idx, which holds
        // the item index during that loop.
        int uidIdx; 
        // Log text built up across the identifier loop.
        String uidArray; 

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "CreateSplitKey", "Creating response message with information about the new split key");
            String[] statusText = new String[1];
            ArrayHelper.initStrings(statusText, 0);
            statusText[0] = "";
            ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr((int)(resultStatus)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", 
                statusText[0]);
            // A null array and a zero-length array both give length 0 here and log
            // "UniqueIdentifiers: empty".
            if ((uniqueIdentifiers != null? uniqueIdentifiers.length : 0) <= 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                    "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", "UniqueIdentifiers: empty");
            else
            {            
                uidArray = "UniqueIdentifiers: "; 
                // The loop stops at length minus 2 and puts ", " after each element it appends;
                // the last identifier is appended after the loop without a separator. With a
                // single identifier the bound is -1 and the loop does not run.
                for (idx = 0; idx <= (uniqueIdentifiers != null? uniqueIdentifiers.length : 0) - 2; idx++)
                {
                    String[] joined = new String[1];
                    ArrayHelper.initStrings(joined, 0);
                    joined[0] = uidArray;
                    String[] parts = new String[3];
                    ArrayHelper.initStrings(parts, 0);
                    parts[0] = uidArray;
                    parts[1] = uniqueIdentifiers[idx];
                    parts[2] = ", ";
                    ArrayHelper.concatAll(joined, parts);
                    uidArray = joined[0];
                }
                // Handles the last identifier; the array is non-empty in this branch, so index
                // length minus 1 is valid.
                String[] joined = new String[1];
                ArrayHelper.initStrings(joined, 0);
                joined[0] = uidArray;
                ArrayHelper.concat(joined, uidArray, uniqueIdentifiers[(uniqueIdentifiers != null? uniqueIdentifiers.length : 0) - 1]);
                uidArray = joined[0];
    
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                    "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", uidArray);
            }
    
            // Template attributes are logged only when present and non-empty.
            if ((templateAttribute != null) && (templateAttribute.getCount() > 0))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                    "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", "Template Attributes:");
                
                // idx is the loop counter here; addBatchItem overwrites it below with the item
                // index.
                for (idx = 0; idx <= templateAttribute.getCount() - 1; idx++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, 
                        "KMIPServer",
                        "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", 
                        templateAttribute.getAttributeItem(idx));
            }
    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", 
                uniqueId, 0, 
                uniqueId != null? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey",
                "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", 
                asynchronousCorrelationValue, 0, 
                asynchronousCorrelationValue != null? asynchronousCorrelationValue.length : 0);
        }

        // Code 40 must match the TElKMIPCreateSplitKeyResponse cast used below; otherwise the cast
        // throws ClassCastException.
        idx = FResponseMessage.addBatchItem(40, (int)(resultStatus));
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
        // Each identifier is added separately in array order. For a null array the bound is 0
        // minus 1, so the loop body never runs and the response gets no identifiers.
        for (uidIdx = 0; uidIdx <= (uniqueIdentifiers != null? uniqueIdentifiers.length : 0) - 1; uidIdx++)
            ((TElKMIPCreateSplitKeyResponse)(FResponseMessage.getBatchItem(idx))).
                addUniqueIdentifier(uniqueIdentifiers[uidIdx]);
        // assign is called on the response's own template only when a template is given.
        if (templateAttribute != null)
            ((TElKMIPCreateSplitKeyResponse)(FResponseMessage.getBatchItem(idx))).
                getTemplateAttribute().assign(templateAttribute);
        // Optional extension, applied only when non-null.
        if (messageExtension != null)
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        // The async correlation value is set even when null.
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        // Required-field check after all writes; an empty identifier list reaches this check like
        // any other.
        if (!FResponseMessage.getBatchItem(idx).isSet())
            throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
    }

    /**
     * Completes Decrypt operation
     * <p>
     *     Adds a Decrypt batch item for provided elements to the response message<br/>
     *     * ResultStatus provides the result for decrypt operation<br/>
     *     * UniqueIdentifier identifies the object used for decryption<br/>
     *     * Data contains the decrypted data<br/>
     *     * CorrelationValue contains the correlation value of the operation<br/>
     *     * UniqueID is optional unique identifier of the response item<br/>
     *     * MessageExtension is optional parameter of response item that allows to include objects that are not defined in official namespaces<br/>
     *     * AsynchronousCorrelationValue contain correlation value for asynchronous operation.
     * </p>
     */
    public final void decrypt(int resultStatus, String uniqueIdentifier,
        byte []data, byte []correlationValue, byte []uniqueId, 
        TElKMIPMessageExtension messageExtension,
        byte []asynchronousCorrelationValue)
    {
        // Appends a Decrypt result item (operation 32) with the key's identifier, the resulting
        // data and a correlation value. The correlation value and the IDs are dumped in full at
        // debug level, and FIDPlaceholder is untouched.
        int idx; 

        // Logging guard.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "Decrypt", "Creating response message with result of decryption operation");
            String[] statusText = new String[1];
            ArrayHelper.initStrings(statusText, 0);
            statusText[0] = "";
            ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr((int)(resultStatus)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "Decrypt", statusText[0]);
            String[] identifierText = new String[1];
            ArrayHelper.initStrings(identifierText, 0);
            identifierText[0] = "";
            ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "Decrypt", identifierText[0]);
            // The data heading uses the trace level rather than debug, so whether it appears
            // depends on how the dumper treats that level.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", 
                "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Data:");
            // only the size of the decrypted data is dumped
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", 
                "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", 
                SBStrUtils.intToStr(data != null ? data.length : 0) + " bytes");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", "CorrelationValue:");
            // The correlation value is dumped byte by byte, unlike the data.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", 
                correlationValue, 0, 
                correlationValue != null ? correlationValue.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", 
                uniqueId, 0, 
                uniqueId != null ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", 
                asynchronousCorrelationValue, 0, 
                asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
        }

        // Code 32 pairs with the TElKMIPDecryptResponse casts below.
        idx = FResponseMessage.addBatchItem(32, (int)(resultStatus));
        // The item unique ID is set first, then the identifier, data and correlation value in the
        // payload.
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
        ((TElKMIPDecryptResponse)(FResponseMessage.getBatchItem(idx))).
            setUniqueIdentifier(uniqueIdentifier);
        ((TElKMIPDecryptResponse)(FResponseMessage.getBatchItem(idx))).
            setData(data);
        ((TElKMIPDecryptResponse)(FResponseMessage.getBatchItem(idx))).
            setCorrelationValue(correlationValue);
        // Optional extension, applied only when non-null.
        if (messageExtension != null)
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        // The async correlation value is written even when null.
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        // Throws after all writes if required values are missing.
        if (!FResponseMessage.getBatchItem(idx).isSet())
            throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
    }

  
    /**
     * Completes Delete Attribute operation
     * <p>
     *     Adds a Delete Attribute batch item for provided elements to the response message<br/>
     *     * ResultStatus provides the result for delete attribute operation<br/>
     *     * UniqueIdentifier Specifies the object for which the attribute was deleted<br/>
     *     * Attribute provides the attribute removed from the object<br/>
     *     * UniqueID is optional unique identifier of the response item<br/>
     *     * MessageExtension is optional parameter of response item that allows to include objects that are not defined in official namespaces<br/>
     *     * AsynchronousCorrelationValue contain correlation value for asynchronous operation.
     * </p>
     */
    public final void deleteAttribute(int resultStatus, String uniqueIdentifier,
        TElKMIPAttribute attribute, byte []uniqueId, 
        TElKMIPMessageExtension messageExtension,
        byte []asynchronousCorrelationValue)
    {
        // Appends a Delete Attribute result item (operation 15) carrying the object's identifier
        // and the attribute passed in. The attribute goes to setAttribute directly, as in
        // addAttribute and modifyAttribute, not through assign. FIDPlaceholder is not changed.
        int idx; 

        // Logging guard.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "DeleteAttribute", "Creating response message with information about deleted "
                + "attribute of requested object");
            String[] statusText = new String[1];
            ArrayHelper.initStrings(statusText, 0);
            statusText[0] = "";
            ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr((int)(resultStatus)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "DeleteAttribute", statusText[0]);
            String[] identifierText = new String[1];
            ArrayHelper.initStrings(identifierText, 0);
            identifierText[0] = "";
            ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "DeleteAttribute",
                identifierText[0]);
            // A single attribute goes to the shared attribute dumper rather than through a counted
            // loop.
            SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, 
                "KMIPServer",
                "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", 
                attribute);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeleteAttribute", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeleteAttribute", 
                uniqueId, 0, 
                uniqueId != null ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", 
                "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeleteAttribute", 
                asynchronousCorrelationValue, 0, 
                asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
        }

        // Code 15 pairs with the TElKMIPDeleteAttributeResponse cast below; the call spans two
        // lines only for layout.
        idx = FResponseMessage.addBatchItem(15,
            (int)(resultStatus));
        // Unique ID of the batch item itself, separate from the object's identifier in the
        // payload.
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
        ((TElKMIPDeleteAttributeResponse)(FResponseMessage.getBatchItem(idx))).
            setUniqueIdentifier(uniqueIdentifier);
        ((TElKMIPDeleteAttributeResponse)(FResponseMessage.getBatchItem(idx))).
            setAttribute(attribute);
        // Optional extension, applied only when non-null.
        if (messageExtension != null)
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        // The async correlation value is written even when null.
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);

        // Required-field check after every write.
        if (!FResponseMessage.getBatchItem(idx).isSet())
            throw BatchItemError.create(FResponseMessage, idx, 
                "Required parameters are not specified");
    }

    /**
     * Completes Derive Key operation
     * <p>
     *     Adds a Derive Key batch item for provided elements to the response message<br/>
     *     * ResultStatus provides the result for derive key operation<br/>
     *     * UniqueIdentifier identifies the derived object; on success it is kept as the ID placeholder<br/>
     *     * TemplateAttribute provides list of attributes assigned to the object<br/>
     *     * UniqueID is optional unique identifier of the response item<br/>
     *     * MessageExtension is optional parameter of response item that allows to include objects that are not defined in official namespaces<br/>
     *     * AsynchronousCorrelationValue contain correlation value for asynchronous operation.
     * </p>
     */
    public final void deriveKey(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute,
        byte []uniqueId, TElKMIPMessageExtension messageExtension, byte []asynchronousCorrelationValue)
    {
        // Appends a Derive Key result item (operation 5) with the derived object's identifier and
        // optional template attributes. The placeholder write happens only after the
        // required-field check passes.
        int idx; 

        // Logging guard.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey",
                "Creating response message with information about derive a Symmetric Key or Secret Data object from keys or Secret Data objects");
            String[] statusText = new String[1];
            ArrayHelper.initStrings(statusText, 0);
            statusText[0] = "";
            ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr((int)(resultStatus)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", statusText[0]);
            String[] identifierText = new String[1];
            ArrayHelper.initStrings(identifierText, 0);
            identifierText[0] = "";
            ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", identifierText[0]);
    
            // Template attributes are logged only when present and non-empty.
            if ((templateAttribute != null) && (templateAttribute.getCount() > 0))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                    "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", "Template Attributes:");
                
                // idx counts log entries here and is overwritten by addBatchItem below.
                for (idx = 0; idx <= templateAttribute.getCount() - 1; idx++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, 
                        "KMIPServer",
                        "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey",
                        templateAttribute.getAttributeItem(idx));
            }
    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", 
                uniqueId, 0, 
                uniqueId != null? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey",
                "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", 
                asynchronousCorrelationValue, 0, 
                asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
        }

        // Code 5 pairs with the TElKMIPDeriveKeyResponse cast below.
        idx = FResponseMessage.addBatchItem(5, (int)(resultStatus));
        // The item unique ID is set first.
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
        ((TElKMIPDeriveKeyResponse)(FResponseMessage.getBatchItem(idx))).
            setUniqueIdentifier(uniqueIdentifier);
        // A null template leaves the response template as created.
        if (templateAttribute != null)
            ((TElKMIPDeriveKeyResponse)(FResponseMessage.getBatchItem(idx))).
                getTemplateAttribute().assign(templateAttribute);
        // Optional extension, applied only when non-null.
        if (messageExtension != null)
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        // Throws before the placeholder line when required values are missing.
        if (!FResponseMessage.getBatchItem(idx).isSet())
            throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");

        // Only status 0 updates it; any other status leaves FIDPlaceholder as it was.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier; 
    }


    /**
     * Completes Destroy operation
     * <p>
     *     Adds a Destroy batch item for provided elements to the response message<br/>
     *     * ResultStatus provides the result for provided operation<br/>
     *     * UniqueIdentifier specifies the object that was destroyed<br/>
     *     * UniqueID is optional unique identifier of the response item<br/>
     *     * MessageExtension is optional parameter of response item that allows to include objects that are not defined in official namespaces<br/>
     *     * AsynchronousCorrelationValue contain correlation value for asynchronous operation.
     * </p>
     */
    public final void destroyObject(int resultStatus, String uniqueIdentifier,
        byte []uniqueId, TElKMIPMessageExtension messageExtension,
        byte []asynchronousCorrelationValue)
    {
        // Appends a Destroy result item (operation 20) naming the destroyed object. It does not
        // clear or change FIDPlaceholder, so an identifier stored by an earlier item in the batch
        // survives a Destroy of that same object.
        int idx; 

        // Logging guard.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject", "Creating response message with result for Destroy request");
            String[] statusText = new String[1];
            ArrayHelper.initStrings(statusText, 0);
            statusText[0] = "";
            ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr((int)(resultStatus)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject", statusText[0]);
            String[] identifierText = new String[1];
            ArrayHelper.initStrings(identifierText, 0);
            identifierText[0] = "";
            ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject", identifierText[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject", 
                uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject",
                "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject", 
                asynchronousCorrelationValue, 0,
                asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
        }

        // Code 20 pairs with the TElKMIPDestroyResponse cast below.
        idx = FResponseMessage.addBatchItem(20, (int)(resultStatus));
        // The item unique ID is set, then the identifier in the payload.
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
        ((TElKMIPDestroyResponse)(FResponseMessage.getBatchItem(idx))).
            setUniqueIdentifier(uniqueIdentifier);
        // Optional extension, applied only when non-null.
        if (messageExtension != null)
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        // The async correlation value is written even when null.
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);

        // Required-field check after every write.
        if (!FResponseMessage.getBatchItem(idx).isSet())
            throw BatchItemError.create(FResponseMessage, idx, 
                "Required parameters are not specified");
    }

    /**
     * Appends a Discover Versions result item (operation 30) whose payload lists the supported
     * protocol versions. The given list is passed to assign on the response's own protocol version
     * list rather than being stored as a reference. The parameters carry an a prefix here, but
     * each plays the same role as in the other builders.
     */
    public final void discoverVersions(int aresultStatus,
    									  TElKMIPProtocolVersionList aprotocolVersions,
    									  byte[] auniqueID,
    									  TElKMIPMessageExtension amessageExtensions,
    									  byte[] aasynchronousCorrelationValue) 
    {	
    	// Holds the index addBatchItem returns; all later writes go through it.
    	int itemIndex;        
		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Creating response message with result for Discover Versions request");
			// The status is logged with plain string concatenation instead of the ArrayHelper
			// buffers used by the earlier builders.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "ResultStatus: "+ SBStrUtils.intToStr(aresultStatus));
			// Scratch text for the per-version log lines.
			String s;
			// Dumping Protocol Versions if not empty
			if (aprotocolVersions == null)
			{
				// Null and empty lists both log "Protocol Versions: NULL", so the log does not
				// tell them apart.
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions: NULL");
			}
			else
			if (aprotocolVersions.getCount() <= 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions: NULL");
			}
			else
			{
			 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions:");
			 // Each version logs two lines, Major first and then Minor. A list holding 1.4 and 2.0
			 // logs "Major: 1", "Minor: 4", "Major: 2", "Minor: 0".
			 for(int i = 0; i < aprotocolVersions.getCount(); i++)
			 {
				 s = "Major: " + SBStrUtils.intToStr(aprotocolVersions.getItems(i).getMajor());
				 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", s);
				 s = "Minor: " + SBStrUtils.intToStr(aprotocolVersions.getItems(i).getMinor());
				 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", s);
			 }
			}
			 // Dumping UniqueID
			 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "UniqueID:");
			 // Binary dump in which null shows as zero bytes.
			 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", auniqueID, 0, (auniqueID != null)?auniqueID.length:0);
			 // Dumping Asynchronous Correlation Value
			 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Asynchronous Correlation Value:");
			 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", aasynchronousCorrelationValue, 0, (aasynchronousCorrelationValue != null)?aasynchronousCorrelationValue.length:0);
		}
		 		
	   	// Creating batch item with new operation type
	     itemIndex= FResponseMessage.addBatchItem(30, aresultStatus);
	     // Setting parameters for DiscoverVersions response 
	     FResponseMessage.getBatchItems(itemIndex).setUniqueID(auniqueID);
	     ((TElKMIPDiscoverVersionsResponse)(FResponseMessage.getBatchItems(itemIndex))).getProtocolVersions().assign(aprotocolVersions);
	          
	     // Optional extension, applied only when non-null.
	     if(amessageExtensions != null) 			
	     	FResponseMessage.getBatchItems(itemIndex).setMessageExtension(amessageExtensions);
	     // The async correlation value is written even when null.
	     FResponseMessage.getBatchItems(itemIndex).setAsynchronousCorrelationValue(aasynchronousCorrelationValue);
	   	
	     // Required-field check; the item is already in the message when this throws.
	     if (!FResponseMessage.getBatchItems(itemIndex).isSet())
	     {
	    	 throw (BatchItemError.create(FResponseMessage, itemIndex, "Required parameters are not specified"));
	     }
    }
    
    /**
     * Appends an Encrypt result item (operation 31) with the key identifier, the encrypted data,
     * the IV, counter or nonce, and a correlation value. Unlike decrypt, whose log gives only the
     * data length, this method dumps the full data bytes at trace level.
     */
    public final void encrypt(int aresultStatus,
    							 String auniqueIdentifier,
    							 byte[] adata,
    							 byte[] aiVCounterNonce,
    							 byte[] acorrelationValue,
    							 byte[] auniqueID,
    							 TElKMIPMessageExtension amessageExtensions,
    							 byte[] aasynchronousCorrelationValue) 
    {
    	// Index of the new item.
    	int itemIndex;        
		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Creating response message with result of encryption operation");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "ResultStatus: "+ SBStrUtils.intToStr(aresultStatus));
			// The identifier is joined with +, so a null identifier logs as "UniqueIdentifier:
			// null".
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "UniqueIdentifier: " + auniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Data:");
			// Full data dump at trace level; a null array dumps zero bytes.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", adata, 0, (adata != null)?adata.length:0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "IV/Counter/Nonce:");
			// The IV, counter or nonce is dumped at debug level, unlike the data.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", aiVCounterNonce, 0, (aiVCounterNonce != null)?aiVCounterNonce.length:0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", acorrelationValue, 0, (acorrelationValue != null)?acorrelationValue.length:0);
			 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "UniqueID:");
			 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", auniqueID, 0, (auniqueID != null)?auniqueID.length:0);
			 // Dumping Asynchronous Correlation Value
			 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Asynchronous Correlation Value:");
			 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", aasynchronousCorrelationValue, 0, (aasynchronousCorrelationValue != null)?aasynchronousCorrelationValue.length:0);
		}
    	
    	// Creating batch item with new operation type
         itemIndex= FResponseMessage.addBatchItem(31, aresultStatus);
         // Setting parameters for Encrypt response 
         FResponseMessage.getBatchItems(itemIndex).setUniqueID(auniqueID);
         ((TElKMIPEncryptResponse)(FResponseMessage.getBatchItems(itemIndex))).setUniqueIdentifier(auniqueIdentifier);          
         ((TElKMIPEncryptResponse)(FResponseMessage.getBatchItems(itemIndex))).setData(adata);
         ((TElKMIPEncryptResponse)(FResponseMessage.getBatchItems(itemIndex))).setIVCounterNonce(aiVCounterNonce);
         ((TElKMIPEncryptResponse)(FResponseMessage.getBatchItems(itemIndex))).setCorrelationValue(acorrelationValue);
         
            // This brace-less if governs only the setMessageExtension call after the blank line;
            // the correlation value line below runs whatever the extension is.
            if(amessageExtensions != null) 
        		
           FResponseMessage.getBatchItems(itemIndex).setMessageExtension(amessageExtensions);
             // The async correlation value is set even when null.
             FResponseMessage.getBatchItems(itemIndex).setAsynchronousCorrelationValue(aasynchronousCorrelationValue);
           	
             // Throws when required values are missing.
             if (!FResponseMessage.getBatchItems(itemIndex).isSet())
             {
            	 throw (BatchItemError.create(FResponseMessage, itemIndex, "Required parameters are not specified"));
             }
    }
    
    /**
     * Appends a failed result item for any operation code: the status is fixed at 1, and the item
     * carries a result reason and message instead of a payload. process uses operation 0 for
     * whole-message errors and an item's operation for per-item ones, and checkRequestOperation
     * passes the item's operation and unique ID. The reason is not written to the log, and no
     * asynchronous correlation value is set on the item.
     */
    public final void failureResponse(int aoperation,
										 int aresultReason,
										 String aresultMessage,
										 byte[] auniqueID,
										 TElKMIPMessageExtension amessageExtensions) 
    {
    	// Index of the failure item.
    	int itemIndex;
		// Logging guard; the operation and message are logged, but the reason code is not.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", "Creating response message with error information");
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", "Operation: "+ SBStrUtils.intToStr(aoperation));
		 // A null message logs as "ResultMessage: null" through + concatenation.
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", "ResultMessage: " + aresultMessage);
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", "UniqueID:");
		 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", auniqueID, 0, (auniqueID != null)?auniqueID.length:0);
		}
        // Creating batch item with "Operation Failed" result status
        itemIndex= FResponseMessage.addBatchItem(aoperation, 1);
        // Setting parameters for response 
        FResponseMessage.getBatchItems(itemIndex).setResultReason(aresultReason);
        // The message is written even when null or empty.
        FResponseMessage.getBatchItems(itemIndex).setResultMessage(aresultMessage);
        // A null unique ID is passed on as is; process passes null for every failure it creates
        // itself.
        FResponseMessage.getBatchItems(itemIndex).setUniqueID(auniqueID);
        // Brace-less if that covers only the extension setter two lines down.
        if(amessageExtensions != null) 
    		
       FResponseMessage.getBatchItems(itemIndex).setMessageExtension(amessageExtensions);
        // Checking if all required parameters are ok
        if (!FResponseMessage.getBatchItems(itemIndex).isSet())
        {
       	 // When this runs inside process's batch loop, a throw reaches that loop's catch block,
       	 // which appends another failure item with operation 0.
       	 throw (BatchItemError.create(FResponseMessage, itemIndex, "Required parameters are not specified"));
        }
    }
    
    /**
     * Appends a Get Attribute List result item (operation 12) with the object's identifier and the
     * names of its attributes, added one by one in array order. A null names array is treated as
     * empty, both in the log and in the response.
     */
    public final void getAttributeList(int aresultStatus,
									   String auniqueIdentifier,
									   String[] attributeNames,
									   byte[] auniqueID,
									   TElKMIPMessageExtension amessageExtensions,
									   byte[] aasynchronousCorrelationValue) 
    {
       // Index of the new item.
       int itemIndex;
       // Loop counter shared by the log loop and the response loop.
       int I;
       // Logging guard.
       if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
       {
       	
       
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "Creating response message with attribute names of requested object");
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "ResultStatus: "+ SBStrUtils.intToStr(aresultStatus));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "UniqueIdentifier: " + auniqueIdentifier);
        
        // Null and zero-length arrays both log "Attribute Names: empty".
        if (attributeNames == null || attributeNames.length <= 0)
        {
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "Attribute Names: empty");
        }
        else
        {
        	// The names are joined with ", " between them: the loop appends every name but the
        	// last with a separator, and the last is appended alone. For {"Name", "State"} the
        	// loop runs once and the line reads "Attribute Names: Name, State"; a single name
        	// gives "Attribute Names: Name".
        	String attrNames = "Attribute Names: ";
        	for (I = 0; I <= attributeNames.length - 2; I++)
        		attrNames += attributeNames[I] + ", ";
        	// The length is at least 1 in this branch, so index length minus 1 exists and no
        	// separator follows the last name.
        	attrNames += attributeNames[attributeNames.length - 1];
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", attrNames);
        }
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "UniqueID:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", auniqueID, 0, (auniqueID != null)?auniqueID.length:0);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "Asynchronous Correlation Value:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", aasynchronousCorrelationValue, 0, (aasynchronousCorrelationValue != null)?aasynchronousCorrelationValue.length:0);
       }
       // Creating batch item with new operation type
       itemIndex= FResponseMessage.addBatchItem(12, aresultStatus);            
       // Setting parameters for response 
       FResponseMessage.getBatchItems(itemIndex).setUniqueID(auniqueID);
       ((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItems(itemIndex))).setUniqueIdentifier(auniqueIdentifier);      
       // For a null array the bound is -1 and nothing is added; otherwise each name goes in once,
       // in order.
       for (I = 0; I <= ((((attributeNames != null)?attributeNames.length:0) - 1)); I++)                          
       	((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItems(itemIndex))).addAttributeName(attributeNames[I]);
       
        // Optional extension; the brace-less if covers only the next line.
        if(amessageExtensions != null)         
       FResponseMessage.getBatchItems(itemIndex).setMessageExtension(amessageExtensions);

       // The async correlation value is written even when null.
       FResponseMessage.getBatchItems(itemIndex).setAsynchronousCorrelationValue(aasynchronousCorrelationValue);            
           // Checking if all required parameters are ok
           if (!FResponseMessage.getBatchItems(itemIndex).isSet())             
           {
              // Throws after the item was appended if required values are missing.
              throw (BatchItemError.create(FResponseMessage, itemIndex, "Required parameters are not specified"));
           }        
    }
    
    /**
     * Appends a Get Attributes result item (operation 11) with the object's identifier and its
     * attribute list. The list is passed to assign on the response's own attribute list, but only
     * when it is non-null. Unlike the template logs elsewhere, the log reports only how many
     * attributes there are, not their contents.
     */
    public final void getAttributes(int aresultStatus,
									String auniqueIdentifier,
									TElKMIPAttributesList attributes,
									byte[] auniqueID,
									TElKMIPMessageExtension amessageExtensions,
									byte[] aasynchronousCorrelationValue) 
    {
    	// Index of the new item.
    	int itemIndex;
		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Creating response message with information about attributes of requested object");
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "ResultStatus: "+ SBStrUtils.intToStr(aresultStatus));
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "UniqueIdentifier: " + auniqueIdentifier);
		 // A null list logs "Attributes: NULL", while an empty list logs "Attributes Count: 0".
		 if (attributes == null)
		 {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Attributes: NULL");
		 }
		 else
		{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Attributes Count: "+ SBStrUtils.intToStr(attributes.getCount()));
		}
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "UniqueID:");
		 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", auniqueID, 0, (auniqueID != null)?auniqueID.length:0);
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Asynchronous Correlation Value:");
		 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", aasynchronousCorrelationValue, 0, (aasynchronousCorrelationValue != null)?aasynchronousCorrelationValue.length:0);
		}
    	    	
    	// Creating batch item with new operation type
        itemIndex= FResponseMessage.addBatchItem(11, aresultStatus);               
        // Setting parameters for response 
        FResponseMessage.getBatchItems(itemIndex).setUniqueID(auniqueID);
        ((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItems(itemIndex))).setUniqueIdentifier(auniqueIdentifier);
        // A null list leaves the response's attribute list as created.
        if(attributes != null) 
        	((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItems(itemIndex))).getAttributes().assign(attributes);
        
        // Optional extension, applied only when non-null.
        if(amessageExtensions != null)
           FResponseMessage.getBatchItems(itemIndex).setMessageExtension(amessageExtensions);
                
        // The async correlation value is written even when null.
        FResponseMessage.getBatchItems(itemIndex).setAsynchronousCorrelationValue(aasynchronousCorrelationValue);
        
        // Checking if all required parameters are ok
        if (!FResponseMessage.getBatchItems(itemIndex).isSet())
        {
            // Required-field check after every write.
            throw (BatchItemError.create(FResponseMessage, itemIndex, "Required parameters are not specified"));
        }
    }

	/* Creates response for a Get request */
	public final void getObject(int AResultStatus, int AObjectType, String AUniqueIdentifier, TElKMIPObject AReturnedObject, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue) {

		// Appends a Get result item (operation 10) with the object type, the identifier and the
		// returned managed object. The object is handed to setReturnedObject directly instead of
		// being assigned into an existing one. The whole object is dumped at debug level, not at
		// trace level as encrypt and decrypt data are.
		int BatchItemIndex;

		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Creating response message with information about the returned object");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "ResultStatus: "+ SBStrUtils.intToStr(AResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "ObjectType: "+ SBStrUtils.intToStr(AObjectType));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "UniqueIdentifier: "+ AUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Returned Object:");
			// The returned object goes through the shared KMIP object dumper.
			SBKMIPCommon.dumperKMIPObject(TSBDumperDetailLevel.ddlDebug, "KMIPServer" ,"SBKMIPServer" , "TElKMIPBaseServer", "GetObject", AReturnedObject);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
		}

		// Code 10 pairs with the TElKMIPGetResponse casts below.
		BatchItemIndex = FResponseMessage.addBatchItem(10, AResultStatus);
		// The batch item unique ID is set before the payload fields.
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(AUniqueID);
		((TElKMIPGetResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setObjectType(AObjectType);
		((TElKMIPGetResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setUniqueIdentifier(AUniqueIdentifier);
		((TElKMIPGetResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setReturnedObject(AReturnedObject);
		// Optional extension, applied only when non-null.
		if (AMessageExtension != null)
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(AMessageExtension);
		// The async correlation value is written even when null.
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

		// Required-field check; the item is already appended when it throws.
		if (!FResponseMessage.getBatchItem(BatchItemIndex).isSet()) {
			throw BatchItemError.create(FResponseMessage, BatchItemIndex, "Required parameters are not specified");
		}
	}

	/* Creates response for a GetUsageAllocation request */
	public final void getUsageAllocation(int AResultStatus, String AUniqueIdentifier, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue) {

		// Appends a Get Usage Allocation result item (operation 17) whose payload carries only the
		// object's identifier. It writes no count or template fields and leaves FIDPlaceholder
		// alone.
		int BatchItemIndex;

		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "Creating response message with result for Usage Allocation request");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "ResultStatus: "+ SBStrUtils.intToStr(AResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "UniqueIdentifier: "+ AUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
		}

		// Code 17 pairs with the TElKMIPGetUsageAllocationResponse cast below.
		BatchItemIndex = FResponseMessage.addBatchItem(17, AResultStatus);
		// The item unique ID is set first.
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(AUniqueID);
		((TElKMIPGetUsageAllocationResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setUniqueIdentifier(AUniqueIdentifier);
		// Optional extension, applied only when non-null.
		if (AMessageExtension != null)
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(AMessageExtension);
		// The async correlation value is written even when null.
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

		// Required-field check.
		if (!FResponseMessage.getBatchItem(BatchItemIndex).isSet()) {
			throw BatchItemError.create(FResponseMessage, BatchItemIndex, "Required parameters are not specified");
		}
	}

	/* Creates response for a Hash request */
	public final void hash(int AResultStatus, byte[] AData, byte[] ACorrelationValue, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue) {
		// Appends a Hash result item (operation 39) with the hash output and a correlation value.
		// It is one of the few builders with no object identifier, and the data is dumped in full
		// at trace level.
		int BatchItemIndex;

		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Creating response message with result of the hash operation");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "ResultStatus: "+ SBStrUtils.intToStr(AResultStatus));
			// The data heading and bytes use the trace level; the other lines use debug.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", AData, 0, AData != null ? AData.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", ACorrelationValue, 0, ACorrelationValue != null ? ACorrelationValue.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
		}

		// Code 39 pairs with the TElKMIPHashResponse casts below.
		BatchItemIndex = FResponseMessage.addBatchItem(39, AResultStatus);
		// The item unique ID is set before the data and correlation value.
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(AUniqueID);
		((TElKMIPHashResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setData(AData);
		((TElKMIPHashResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setCorrelationValue(ACorrelationValue);
		// Optional extension, applied only when non-null.
		if (AMessageExtension != null)
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(AMessageExtension);
		// The async correlation value is written even when null.
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

		// Required-field check after all writes.
		if (!FResponseMessage.getBatchItem(BatchItemIndex).isSet()) {
			throw BatchItemError.create(FResponseMessage, BatchItemIndex, "Required parameters are not specified");
		}
	}

	/* Creates response for a JoinSplitKey request */
	public final void joinSplitKey(int AResultStatus, String AUniqueIdentifier, TElKMIPTemplateAttribute ATemplateAttribute, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue) {
		// Appends a Join Split Key result item (operation 41) with the joined object's identifier
		// and optional template attributes. Even on success it does not set FIDPlaceholder, unlike
		// createObject and deriveKey.
		int I;
		int BatchItemIndex;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Creating response message with result of combine a list of Split Keys into a single Managed Cryptographic Object");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "ResultStatus: "+ SBStrUtils.intToStr(AResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "UniqueIdentifier: "+ AUniqueIdentifier);
			// The template is logged only when present and non-empty.
			if ((ATemplateAttribute != null) && (ATemplateAttribute.getCount() > 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Template Attributes:");
				for (I = 0; I <= (ATemplateAttribute.getCount()- 1); I++)
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", ATemplateAttribute.getItem(I));
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
		}

		// Code 41 pairs with the TElKMIPJoinSplitKeyResponse casts below.
		BatchItemIndex = FResponseMessage.addBatchItem(41, AResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(AUniqueID);
		((TElKMIPJoinSplitKeyResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setUniqueIdentifier(AUniqueIdentifier);
		// A null template leaves the response template as created.
		if (ATemplateAttribute != null)
			((TElKMIPJoinSplitKeyResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).getTemplateAttribute().assign(ATemplateAttribute);
		// Optional extension, applied only when non-null.
		if (AMessageExtension != null)
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(AMessageExtension);
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

		// Required-field check.
		if (!FResponseMessage.getBatchItem(BatchItemIndex).isSet()) {
			throw BatchItemError.create(FResponseMessage, BatchItemIndex, "Required parameters are not specified");
		}
	}

	/* Creates response for a Locate request */
	public final void locate(int AResultStatus, int ALocatedItems, String[] AUniqueIdentifiers, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue) {
		// Appends a Locate result item (operation 8) with the number of located items and the list
		// of identifiers, then updates FIDPlaceholder from the result. ALocatedItems and the
		// identifier array are written independently, so nothing here checks that the count equals
		// the array length.
		int I;
		int BatchItemIndex;

		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "Creating response message with information about found objects");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "ResultStatus: "+ SBStrUtils.intToStr(AResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "LocatedItems: "+ SBStrUtils.intToStr(ALocatedItems));
			// Null and empty arrays both log "UniqueIdentifiers: empty".
			if ((AUniqueIdentifiers != null ? AUniqueIdentifiers.length : 0) <= 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate",  "UniqueIdentifiers: empty");
			else {
				// The identifiers are joined with ", " by plain concatenation. For {"a", "b", "c"}
				// the loop adds "a, " and "b, ", and the line after it adds "c", giving
				// "UniqueIdentifiers: a, b, c".
				String dumperBuffer = "UniqueIdentifiers: ";
				for (I = 0; I <= (AUniqueIdentifiers.length - 2); I++)
					dumperBuffer = dumperBuffer + AUniqueIdentifiers[I] + ", ";
				dumperBuffer = dumperBuffer + AUniqueIdentifiers[AUniqueIdentifiers.length - 1];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", dumperBuffer);
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
		}

		// Code 8 pairs with the TElKMIPLocateResponse casts below.
		BatchItemIndex = FResponseMessage.addBatchItem(8, AResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(AUniqueID);
		((TElKMIPLocateResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setLocatedItems(ALocatedItems);
		// Each identifier is added in array order; a null array gives a bound of -1 and adds none.
		for (I = 0; I <= ((AUniqueIdentifiers != null ? AUniqueIdentifiers.length : 0) - 1); I++)
			((TElKMIPLocateResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).addUniqueIdentifier(AUniqueIdentifiers[I]);
		if (AMessageExtension != null)
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(AMessageExtension);
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

		// The check throws before the placeholder update, so a failed call leaves FIDPlaceholder
		// as it was.
		if (!FResponseMessage.getBatchItem(BatchItemIndex).isSet()) {
			throw BatchItemError.create(FResponseMessage, BatchItemIndex, "Required parameters are not specified");
		}

		// Exactly one identifier on success becomes the placeholder, and every other case clears
		// it to the empty string. Status 0 with {"a"} stores "a". Status 0 with {"a", "b"} or with
		// no identifiers, or any non-zero status, stores "".
		if ((AResultStatus == 0) && ((AUniqueIdentifiers != null ? AUniqueIdentifiers.length : 0) == 1))
			FIDPlaceholder = AUniqueIdentifiers[0];
		else FIDPlaceholder = "";
	}
	/**
	 * Appends a MAC result item (operation 35) with the key identifier, the MAC data and a
	 * correlation value. CorrelationValue belongs to the payload, while CorrelationValueAsync is
	 * the value passed to the generic asynchronous correlation setter at the end.
	 */
	public final void mac(int ResultStatus, String UniqueIdentifier, byte[]  MACData, byte[]  CorrelationValue, byte[]  UniqueID, TElKMIPMessageExtension MessageExtension, byte[]  CorrelationValueAsync)
	{
		// Item index, assigned from addBatchItem below.
		int i = 0;
		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "Creating response message with result of perform message authentication (MAC) code operation");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", identifierText[0]);
			// The MAC data goes out at trace level; the remaining lines use debug.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "MAC Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", MACData, 0, MACData != null ? MACData.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", CorrelationValue, 0, CorrelationValue != null ? CorrelationValue.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", CorrelationValueAsync, 0, CorrelationValueAsync != null ? CorrelationValueAsync.length : 0);
		}
		// 35: MAC operation
		i = FResponseMessage.addBatchItem(35, ResultStatus);
		// Code 35, set on the line above, pairs with the TElKMIPMACResponse casts below.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPMACResponse)FResponseMessage.getBatchItem(i)).setUniqueIdentifier(UniqueIdentifier);
		((TElKMIPMACResponse)FResponseMessage.getBatchItem(i)).setMACData(MACData);
		((TElKMIPMACResponse)FResponseMessage.getBatchItem(i)).setCorrelationValue(CorrelationValue);
		// Optional extension, applied only when non-null.
		if (MessageExtension != null) {
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
		// The asynchronous value, not the payload's correlation value, goes to the generic setter.
		FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(CorrelationValueAsync);
		// Required-field check; in this group of builders the error comes from
		// TElKMIPBatchItemError.create.
		if (!FResponseMessage.getBatchItem(i).isSet()) {
			throw TElKMIPBatchItemError.create(FResponseMessage, i, "Required parameters are not specified");
		}
	}
	/**
	 * Appends a MAC Verify result item (operation 36) with the key identifier, an integer validity
	 * indicator and a correlation value. As in mac, CorrelationValue fills the payload and
	 * CorrelationValueAsync is the asynchronous correlation value.
	 */
	public final void macVerify(int ResultStatus, String UniqueIdentifier, int ValidityIndicator, byte[]  CorrelationValue, byte[]  UniqueID, TElKMIPMessageExtension MessageExtension, byte[]  CorrelationValueAsync)
	{
		// Item index, assigned from addBatchItem below.
		int i = 0;
		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "Creating response message with result of perform message authentication code (MAC) verify operation");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", identifierText[0]);
			// The validity indicator is logged as a plain number.
			String[] validityText = new String[1];
			ArrayHelper.initElement(validityText, 0);
			validityText[0] = "";
			ArrayHelper.concat(validityText, "Validity Indicator: ", SBStrUtils.intToStr(ValidityIndicator));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", validityText[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", CorrelationValue, 0, CorrelationValue != null ? CorrelationValue.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", CorrelationValueAsync, 0, CorrelationValueAsync != null ? CorrelationValueAsync.length : 0);
		}
		// 36: MAC verify operation
		i = FResponseMessage.addBatchItem(36, ResultStatus);
		// The item unique ID is set before the three payload fields.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPMACVerifyResponse)FResponseMessage.getBatchItem(i)).setUniqueIdentifier(UniqueIdentifier);
		((TElKMIPMACVerifyResponse)FResponseMessage.getBatchItem(i)).setValidityIndicator(ValidityIndicator);
		((TElKMIPMACVerifyResponse)FResponseMessage.getBatchItem(i)).setCorrelationValue(CorrelationValue);
		// Optional extension, applied only when non-null.
		if (MessageExtension != null) {
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
		// The async value is written even when null.
		FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(CorrelationValueAsync);
		// Required-field check.
		if (!FResponseMessage.getBatchItem(i).isSet()) {
			throw TElKMIPBatchItemError.create(FResponseMessage, i, "Required parameters are not specified");
		}
	}
	/**
	 * Appends a Modify Attribute result item (operation 14) with the object's identifier and the
	 * attribute passed in. Its last parameter, CorrelationValue, is the one passed to
	 * setAsynchronousCorrelationValue and logged as "Asynchronous Correlation Value"; no separate
	 * payload correlation field is written here.
	 */
	public final void modifyAttribute(int ResultStatus, String UniqueIdentifier, TElKMIPAttribute Attribute, byte[]  UniqueID, TElKMIPMessageExtension MessageExtension, byte[]  CorrelationValue)
	{
		// Item index, assigned from addBatchItem below.
		int i = 0;
		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "Creating response message with information about modified attribute of requested object");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", identifierText[0]);
			// The attribute is printed by the shared attribute dumper.
			SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", Attribute);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", CorrelationValue, 0, CorrelationValue != null ? CorrelationValue.length : 0);
		}
		// 14: Modify Attribute operation
		i = FResponseMessage.addBatchItem(14, ResultStatus);
		// The item unique ID is set, then the identifier and attribute in the payload.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPModifyAttributeResponse)FResponseMessage.getBatchItem(i)).setUniqueIdentifier(UniqueIdentifier);
		((TElKMIPModifyAttributeResponse)FResponseMessage.getBatchItem(i)).setAttribute(Attribute);
		// Optional extension, applied only when non-null.
		if (MessageExtension != null) {
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
		// CorrelationValue lands on the item's asynchronous correlation value.
		FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(CorrelationValue);
		// Required-field check.
		if (!FResponseMessage.getBatchItem(i).isSet()) {
			throw TElKMIPBatchItemError.create(FResponseMessage, i, "Required parameters are not specified");
		}
	}
	/**
	 * Appends an Obtain Lease result item (operation 16) with the object's identifier, the lease
	 * time and the last change date. As in modifyAttribute, the parameter named CorrelationValue
	 * is the item's asynchronous correlation value.
	 */
	public final void obtainLease(int ResultStatus, String UniqueIdentifier, int LeaseTime, java.util.Date LastChangeDate, byte[]  UniqueID, TElKMIPMessageExtension MessageExtension, byte[]  CorrelationValue)
	{
		// Item index, assigned from addBatchItem below.
		int i = 0;
		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "Creating response message with information about new Lease Time for requested object");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", identifierText[0]);
			String[] leaseTimeText = new String[1];
			ArrayHelper.initElement(leaseTimeText, 0);
			leaseTimeText[0] = "";
			ArrayHelper.concat(leaseTimeText, "LeaseTime: ", SBStrUtils.intToStr(LeaseTime));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", leaseTimeText[0]);
			String[] changeDateText = new String[1];
			ArrayHelper.initElement(changeDateText, 0);
			changeDateText[0] = "";
			// The date is turned into text only for the log; the response gets the Date object
			// itself.
			ArrayHelper.concat(changeDateText, "LastChangeDate: ", SBUtils.dateTimeToString(LastChangeDate));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", changeDateText[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", CorrelationValue, 0, CorrelationValue != null ? CorrelationValue.length : 0);
		}
		// 16: Obtain Lease operation
		i = FResponseMessage.addBatchItem(16, ResultStatus);
		// The item unique ID is set first, then the identifier, lease time and date.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPObtainLeaseResponse)FResponseMessage.getBatchItem(i)).setUniqueIdentifier(UniqueIdentifier);
		((TElKMIPObtainLeaseResponse)FResponseMessage.getBatchItem(i)).setLeaseTime(LeaseTime);
		((TElKMIPObtainLeaseResponse)FResponseMessage.getBatchItem(i)).setLastChangeDate(LastChangeDate);
		// Optional extension, applied only when non-null.
		if (MessageExtension != null) {
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
		// CorrelationValue goes to the asynchronous correlation setter.
		FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(CorrelationValue);
		// Required-field check.
		if (!FResponseMessage.getBatchItem(i).isSet()) {
			throw TElKMIPBatchItemError.create(FResponseMessage, i, "Required parameters are not specified");
		}
	}
  
  /**
   * Appends a Query result item (operation 24) describing what the server supports. Arrays of
   * codes and names are added element by element in array order, and a null array adds nothing.
   * The information lists are passed to assign on the response's own lists. Almost all of its
   * length is logging, which runs only under the dumper guard.
   */
  public final void query(int resultStatus, int[] operations, int[] objectTypes, String vendorIdentification, String serverInformation, String[] applicationNamespaces, TElKMIPExtensionInformationList extensionInformations, int[] attestationTypes, TElKMIPRNGParametersList rNGParameters, TElKMIPProfileInformationList profileInformations, TElKMIPValidationInformationList validationInformations, TElKMIPCapabilityInformationList capabilityInformations, int[] clientRegistrationMethods, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    // Counter shared by every logging and filling loop below.
    int i;
    // One-element buffer, replaced by a fresh array for every log line.
    String[] msg;
    // Logging guard; when it fails, only the item-building code after this block runs.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", "Creating response message with result for Query request");

      msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      ArrayHelper.concat(msg, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", msg[0]);

      // Non-null, non-empty arrays are listed; null or empty ones log "Operations: empty".
      if ((operations != null ? operations.length : 0) > 0)
      {
        String s = "Operations: ";
        // The loop covers every code but the last and puts ", " after each. The ternary gives -1
        // for null, although this branch is reached only for a non-empty array.
        for (i = 0; i <= (operations != null ? operations.length - 2 : -1); i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = s;
          String[] parts = new String[3];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = s;
          parts[1] = SBStrUtils.intToStr(operations[i]);
          parts[2] = ", ";
          ArrayHelper.concatAll(msg, parts);
          s = msg[0];
        }
        msg = new String[1];
        ArrayHelper.initStrings(msg, 0);
        msg[0] = s;
        // The last code is appended without a separator; the length is at least 1 here.
        ArrayHelper.concat(msg, s, SBStrUtils.intToStr(operations[(operations != null ? operations.length : 0) - 1]));
        s = msg[0];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", s);
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Operations: empty");
      }
      // Object types follow the same listing rule.
      if ((objectTypes != null ? objectTypes.length : 0) > 0)
      {
        String s = "ObjectTypes: ";
        for (i = 0; i <= (objectTypes != null ? objectTypes.length - 2 : -1); i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = s;
          String[] parts = new String[3];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = s;
          parts[1] = SBStrUtils.intToStr(objectTypes[i]);
          parts[2] = ", ";
          ArrayHelper.concatAll(msg, parts);
          s = msg[0];
        }
        msg = new String[1];
        ArrayHelper.initStrings(msg, 0);
        msg[0] = s;
        ArrayHelper.concat(msg, s, SBStrUtils.intToStr(objectTypes[(objectTypes != null ? objectTypes.length : 0) - 1]));
        s = msg[0];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", s);
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "ObjectTypes: empty");
      }
      // The vendor identification is logged as given.
      msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      ArrayHelper.concat(msg, "Vendor Identification: ", vendorIdentification);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", msg[0]);
      msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      ArrayHelper.concat(msg, "Server Information: ", serverInformation);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", msg[0]);
      // Namespaces use the same comma-joined layout as the codes above.
      if ((applicationNamespaces != null ? applicationNamespaces.length : 0) > 0)
      {
        String s = "Application Namespaces: ";
        for (i = 0; i <= (applicationNamespaces != null ? applicationNamespaces.length - 2 : -1); i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = s;
          String[] parts = new String[3];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = s;
          parts[1] = applicationNamespaces[i];
          parts[2] = ", ";
          ArrayHelper.concatAll(msg, parts);
          s = msg[0];
        }
        msg = new String[1];
        ArrayHelper.initStrings(msg, 0);
        msg[0] = s;
        ArrayHelper.concat(msg, s, applicationNamespaces[(applicationNamespaces != null ? applicationNamespaces.length : 0) - 1]);
        s = msg[0];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", s);
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Application Namespaces: empty");
      }
      // Null and empty extension lists both log "Extension Informations: NULL".
      if (extensionInformations != null && extensionInformations.getCount() > 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Extension Informations:");
        // Each entry logs three lines: name, tag and type.
        for (i = 0; i <= extensionInformations.getCount() - 1; i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Name: ", extensionInformations.get(i).getExtensionName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Tag: ", SBStrUtils.intToStr(extensionInformations.get(i).getExtensionTag()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Type: ", SBStrUtils.intToStr(extensionInformations.get(i).getExtensionType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
        }
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Extension Informations: NULL");
      }

      // Attestation types are listed with the same comma layout.
      if ((attestationTypes != null ? attestationTypes.length : 0) > 0)
      {
        String s = "Attestation Types: ";
        for (i = 0; i <= (attestationTypes != null ? attestationTypes.length - 2 : -1); i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = s;
          String[] parts = new String[3];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = s;
          parts[1] = SBStrUtils.intToStr(attestationTypes[i]);
          parts[2] = ", ";
          ArrayHelper.concatAll(msg, parts);
          s = msg[0];
        }
        msg = new String[1];
        ArrayHelper.initStrings(msg, 0);
        msg[0] = s;
        ArrayHelper.concat(msg, s, SBStrUtils.intToStr(attestationTypes[(attestationTypes != null ? attestationTypes.length : 0) - 1]));
        s = msg[0];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", s);
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Attestation Types: empty");
      }
      // Each RNG parameter entry logs eight lines, from algorithm to prediction resistance; null
      // and empty lists both log "RNG Parameters: NULL".
      if (rNGParameters != null && rNGParameters.getCount() > 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "RNG Parameters:");
        for (i = 0; i <= rNGParameters.getCount() - 1; i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "RNG Algorithm: ", SBStrUtils.intToStr(rNGParameters.get(i).getRNGAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Cryptographic Algorithm: ", SBStrUtils.intToStr(rNGParameters.get(i).getCryptographicAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Cryptographic Length: ", SBStrUtils.intToStr(rNGParameters.get(i).getCryptographicLength()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Hashing Algorithm: ", SBStrUtils.intToStr(rNGParameters.get(i).getHashingAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "DRBG Algorithm: ", SBStrUtils.intToStr(rNGParameters.get(i).getDRBGAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Recommended Curve: ", SBStrUtils.intToStr(rNGParameters.get(i).getRecommendedCurve()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "FIPS186 Variation: ", SBStrUtils.intToStr(rNGParameters.get(i).getFIPS186Variation()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          // The boolean is printed through sbBoolToStr rather than intToStr.
          ArrayHelper.concat(msg, "Prediction Resistance: ", SBUtils.sbBoolToStr(rNGParameters.get(i).getPredictionResistance()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
        }
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "RNG Parameters: NULL");
      }

      // Each profile logs three lines: name, server URI and server port.
      if (profileInformations != null && profileInformations.getCount() > 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Profile Informations:");
        for (i = 0; i <= profileInformations.getCount() - 1; i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Profile Name: ", SBStrUtils.intToStr(profileInformations.get(i).getProfileName()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Server URI: ", profileInformations.get(i).getServerURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Server Port: ", SBStrUtils.intToStr(profileInformations.get(i).getServerPort()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
        }
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Profile Informations: NULL");
      }

      // Each validation entry logs ten lines, covering the authority, version, type, level,
      // certificate and vendor fields.
      if (validationInformations != null && validationInformations.getCount() > 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Validation Informations:");
        for (i = 0; i <= validationInformations.getCount() - 1; i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Authority Type: ", SBStrUtils.intToStr(validationInformations.get(i).getValidationAuthorityType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Authority Country: ", validationInformations.get(i).getValidationAuthorityCountry());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Authority URI: ", validationInformations.get(i).getValidationAuthorityURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Version Major: ", SBStrUtils.intToStr(validationInformations.get(i).getValidationVersionMajor()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Version Minor: ", SBStrUtils.intToStr(validationInformations.get(i).getValidationVersionMinor()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Type: ", SBStrUtils.intToStr(validationInformations.get(i).getValidationType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Level: ", SBStrUtils.intToStr(validationInformations.get(i).getValidationLevel()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Certificate Identifier: ", validationInformations.get(i).getValidationCertificateIdentifier());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Certificate URI: ", validationInformations.get(i).getValidationCertificateURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Vendor URI: ", validationInformations.get(i).getValidationVendorURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
        }
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Validation Informations: NULL");
      }

      // Each capability entry logs seven lines: three flags printed with sbBoolToStr and four
      // codes with intToStr.
      if (capabilityInformations != null && capabilityInformations.getCount() > 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Capability Informations:");
        for (i = 0; i <= capabilityInformations.getCount() - 1; i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Streaming Capability: ", SBUtils.sbBoolToStr(capabilityInformations.get(i).getStreamingCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Asynchronous Capability: ", SBUtils.sbBoolToStr(capabilityInformations.get(i).getAsynchronousCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Attestation Capability: ", SBUtils.sbBoolToStr(capabilityInformations.get(i).getAttestationCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Unwrap Mode: ", SBStrUtils.intToStr(capabilityInformations.get(i).getUnwrapMode()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Destroy Action: ", SBStrUtils.intToStr(capabilityInformations.get(i).getDestroyAction()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "Shredding Algorithm: ", SBStrUtils.intToStr(capabilityInformations.get(i).getShreddingAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat(msg, "RNG Mode: ", SBStrUtils.intToStr(capabilityInformations.get(i).getRNGMode()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
            "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
            "Query", msg[0]);
        }
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Capability Informations: NULL");
      }

      // Client registration methods use the same comma layout; null or empty logs "Client
      // Registration Methods: empty".
      if ((clientRegistrationMethods != null ? clientRegistrationMethods.length : 0) > 0)
      {
        String s = "Client Registration Methods: ";
        for (i = 0; i <= (clientRegistrationMethods != null ? clientRegistrationMethods.length - 2 : -1); i++)
        {
          msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = s;
          String[] parts = new String[3];
          ArrayHelper.initStrings(parts, 0);
          parts[0] = s;
          parts[1] = SBStrUtils.intToStr(clientRegistrationMethods[i]);
          parts[2] = ", ";
          ArrayHelper.concatAll(msg, parts);
          s = msg[0];
        }
        msg = new String[1];
        ArrayHelper.initStrings(msg, 0);
        msg[0] = s;
        ArrayHelper.concat(msg, s, SBStrUtils.intToStr(clientRegistrationMethods[(clientRegistrationMethods != null ? clientRegistrationMethods.length : 0) - 1]));
        s = msg[0];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", s);
      }
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
          "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
          "Query", "Client Registration Methods: empty");
      }

      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", "UniqueID:");
      // Unique ID dump in which null shows as zero bytes.
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);

      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", "Asynchronous Correlation Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,
        "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "Query", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    }
    // 24 is the KMIP Query operation code
    int itemIndex = FResponseMessage.addBatchItem(24, resultStatus);
    // The item unique ID is set first; the payload fields follow in the same order as the
    // parameters.
    FResponseMessage.BatchItems(itemIndex).setUniqueID(uniqueID);
    // Operation codes are added one at a time; a null array gives a bound of -1 and adds none.
    for (i = 0; i <= (operations != null ? operations.length - 1 : -1); i++)
    {
      ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).addOperation(operations[i]);
    }
    // Object types follow the same rule.
    for (i = 0; i <= (objectTypes != null ? objectTypes.length - 1 : -1); i++)
    {
      ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).addObjectType(objectTypes[i]);
    }
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).setVendorIdentification(vendorIdentification);
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).setServerInformation(serverInformation);
    // Namespaces go through add on the response's namespace list, one per array element.
    for (i = 0; i <= (applicationNamespaces != null ? applicationNamespaces.length - 1 : -1); i++)
    {
      ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getApplicationNamespaces().add(applicationNamespaces[i]);
    }
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getExtensionInformations().assign(extensionInformations);
    // Attestation types follow the same rule.
    for (i = 0; i <= (attestationTypes != null ? attestationTypes.length - 1 : -1); i++)
    {
      ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).addAttestationType(attestationTypes[i]);
    }
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getRNGParameters().assign(rNGParameters);
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getProfileInformations().assign(profileInformations);
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getValidationInformations().assign(validationInformations);
    ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).getCapabilityInformations().assign(capabilityInformations);
    // Client registration methods follow the same rule.
    for (i = 0; i <= (clientRegistrationMethods != null ? clientRegistrationMethods.length - 1 : -1); i++)
    {
      ((TElKMIPQueryResponse)(FResponseMessage.BatchItems(itemIndex))).addClientRegistrationMethod(clientRegistrationMethods[i]);
    }
    // Optional extension; only the next line depends on it.
    if (messageExtension != null)
      FResponseMessage.BatchItems(itemIndex).setMessageExtension(messageExtension);
    // The async correlation value is written even when null.
    FResponseMessage.BatchItems(itemIndex).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
    // Required-field check; this builder raises its error through KMIPServerErrors.createError.
    if (!FResponseMessage.BatchItems(itemIndex).isSet())
      throw KMIPServerErrors.createError(FResponseMessage, itemIndex, "Required parameters are not specified");
  }
	


	/**
	 * Appends a Re-certify result item (operation 7) with the new certificate's identifier and
	 * optional template attributes. On status 0 it records the identifier in FIDPlaceholder after
	 * the required-field check.
	 */
	public final void reCertify(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute,
			byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
	{
		// Logging guard.
		if ((SBDumper.Dumper != null) && 
		    (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", "Creating response message with information " + 
				"about renew an existing certificate for the same key pair");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", identifierText[0]);
			
			// The template is logged only when present and non-empty.
			if ((templateAttribute != null) && (templateAttribute.getCount() > 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
					"SBKMIPServer", "TElKMIPBaseServer",
					"ReCertify", "Template Attributes:");
				// Loop-local counter; the bound is re-read from getCount on each pass.
				for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
						"SBKMIPServer", "TElKMIPBaseServer",
						"ReCertify", templateAttribute.getItem(i));
				}
			}
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", 
				"ReCertify", asynchronousCorrelationValue, 0, 
				(asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
		}
		
		// Code 7 pairs with the TElKMIPReCertifyResponse casts below.
		int idx = FResponseMessage.addBatchItem(7, resultStatus);

		// The item unique ID is set before the payload identifier.
		FResponseMessage.getBatchItem(idx).setUniqueID( uniqueID );
		((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(idx)).setUniqueIdentifier( uniqueIdentifier );
		// A null template leaves the response template as created; otherwise assign is called on
		// it.
		if (templateAttribute != null) {
			((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(idx)).
				getTemplateAttribute().assign(templateAttribute);
		}
		// Optional extension, applied only when non-null.
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
		}
		// The async correlation value is written even when null.
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
	        
		// Throws before the placeholder update.
		if (!FResponseMessage.getBatchItem(idx).isSet()) {
			throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
		}
		// Only status 0 updates the placeholder.
		if (resultStatus == 0) {
			FIDPlaceholder = uniqueIdentifier;
		}
	}


	/**
	 * Appends a Recover result item (operation 22) naming the recovered object and, on status 0,
	 * records that identifier in FIDPlaceholder. archiveObject, by contrast, never touches the
	 * placeholder.
	 */
	public final void recoverObject(int resultStatus, String uniqueIdentifier, byte[] uniqueID,
		TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		// Logging guard.
		if ((SBDumper.Dumper != null) && 
		    (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", "Creating response message with result for Recover request");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", identifierText[0]);
			
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", 
				"RecoverObject", asynchronousCorrelationValue, 0, 
				(asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
		}
		
		// Code 22 pairs with the TElKMIPRecoverResponse cast below.
		int idx = FResponseMessage.addBatchItem(22, resultStatus);
		// The item unique ID is set first.
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		((TElKMIPRecoverResponse)FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
	        
		// Optional extension, applied only when non-null.
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
		}
		// The async correlation value is written even when null.
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
	        
		// Throws before the placeholder update.
		if (!FResponseMessage.getBatchItem(idx).isSet()) {
			throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
		}
		// Only status 0 updates the placeholder.
		if (resultStatus == 0) {
			this.FIDPlaceholder = uniqueIdentifier;
		}
	}


	/**
	 * Appends a Register result item (operation 3) with the registered object's identifier and an
	 * optional template. On success it records the identifier in FIDPlaceholder after the
	 * required-field check.
	 */
	public final void registerObject(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute,
			byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
	{
		// Logging guard.
		if ((SBDumper.Dumper != null) && 
		    (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", 
				"RegisterObject", "Creating response message with information about the registered object");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", 
				"RegisterObject", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RegisterObject", identifierText[0]);
	            
			// The template is logged only when present and non-empty.
			if ((templateAttribute != null) && (templateAttribute.getCount() > 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
					"SBKMIPServer", "TElKMIPBaseServer", 
					"RegisterObject", "Template Attributes:");
				// The bound is re-read on each pass.
				for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
						"SBKMIPServer", "TElKMIPBaseServer",
						"RegisterObject", templateAttribute.getItem(i));
				}
			}
	            

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer", 
				"SBKMIPServer", "TElKMIPBaseServer", 
				"RegisterObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer", 
				"SBKMIPServer", "TElKMIPBaseServer",
				"RegisterObject", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RegisterObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", 
				"RegisterObject", asynchronousCorrelationValue, 0, 
				(asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
		}
        
		// Code 3 pairs with the TElKMIPRegisterResponse casts below.
		int idx = FResponseMessage.addBatchItem(3, resultStatus);
		// The item unique ID is set first.
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		((TElKMIPRegisterResponse)FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
		
		// A null template leaves the response template as created.
		if (templateAttribute != null) {
			((TElKMIPRegisterResponse)FResponseMessage.getBatchItem(idx)).
				getTemplateAttribute().assign(templateAttribute);
		}
	        
		// Optional extension, applied only when non-null.
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
		}
		// The async correlation value is written even when null.
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
	        
		// Throws before the placeholder update.
		if (!FResponseMessage.getBatchItem(idx).isSet()) {
			throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
		}
	        
		// Only status 0 updates the placeholder. For example, status 0 with "reg-1" sets
		// FIDPlaceholder to "reg-1".
		if (resultStatus == 0) {
			this.FIDPlaceholder = uniqueIdentifier;
		}
	}


	/**
	 * Appends a Rekey result item (operation 4) with the replacement key's identifier and optional
	 * template attributes. On success it records that identifier in FIDPlaceholder.
	 */
	public final void rekey(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute,
		byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		// Logging guard.
		if ((SBDumper.Dumper != null) && 
		    (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey", 
				"Creating response message with information about replacement " +
				"key for an existing symmetric key");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey",
				statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey",
				identifierText[0]);
	            
			// The template is logged only when present and non-empty.
			if ((templateAttribute != null) && (templateAttribute.getCount() > 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
					"SBKMIPServer", "TElKMIPBaseServer", "Rekey", 
					"Template Attributes:");
				for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
						"SBKMIPServer", "TElKMIPBaseServer", "Rekey",
						templateAttribute.getItem(i));
				}
			}
	            
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"Rekey", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey",
				uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey",
				"Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey", 
				asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ?
				asynchronousCorrelationValue.length : 0);
		}
        
		// Code 4 pairs with the TElKMIPRekeyResponse casts below.
		int idx = FResponseMessage.addBatchItem(4, resultStatus);
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		((TElKMIPRekeyResponse)FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
	        
		// This brace-less if covers the whole cast-and-assign statement spread over the next two
		// lines.
		if (templateAttribute != null)
			((TElKMIPRekeyResponse)FResponseMessage.getBatchItem(idx)).
				getTemplateAttribute().assign(templateAttribute);
	        
		// Optional extension; the brace-less if covers only the next line.
		if (messageExtension != null)
			FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
	        
		// Throws before the placeholder update.
		if (!FResponseMessage.getBatchItem(idx).isSet())
			throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
	        
		// Only status 0 updates the placeholder.
		if (resultStatus == 0)
			FIDPlaceholder = uniqueIdentifier;
	}

	/**
	 * Appends a Rekey Key Pair result item (operation 29) with both new key identifiers and
	 * optional templates for each key. As in createKeyPair, the private key's identifier becomes
	 * FIDPlaceholder on status 0.
	 */
	public final void rekeyKeyPair(int ResultStatus, String PrivateKeyUniqueIdentifier, String PublicKeyUniqueIdentifier, TElKMIPTemplateAttribute PrivateKeyTemplateAttribute, TElKMIPTemplateAttribute PublicKeyTemplateAttribute, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
	{
		// The dumper is read once into a local for the guard; the writes below read
		// SBDumper.Dumper again.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Creating response message with information about replacement key pair for an existing public/private key pair");
			
			// each log line is built in a one-element string buffer by the runtime helper
			String[] statusLine = new String[1];
			ArrayHelper.initStrings(statusLine, 0);
			statusLine[0] = "";
			ArrayHelper.concat(statusLine, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", statusLine[0]);
			
			String[] privateIdLine = new String[1];
			ArrayHelper.initStrings(privateIdLine, 0);
			privateIdLine[0] = "";
			ArrayHelper.concat(privateIdLine, "PrivateKeyUniqueIdentifier: ", PrivateKeyUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", privateIdLine[0]);
			
			String[] publicIdLine = new String[1];
			ArrayHelper.initStrings(publicIdLine, 0);
			publicIdLine[0] = "";
			ArrayHelper.concat(publicIdLine, "PublicKeyUniqueIdentifier: ", PublicKeyUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", publicIdLine[0]);
			
			// The private key template is logged only when present and non-empty.
			if ((PrivateKeyTemplateAttribute != null) && (PrivateKeyTemplateAttribute.getCount() > 0))
			{
				
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PrivateKey Template Attributes:");
				
				// The bound is fixed before the loop starts.
				int loopToken27 = PrivateKeyTemplateAttribute.getCount() - 1;
				for (int i = 0; i <= loopToken27; i++) 
				{
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", PrivateKeyTemplateAttribute.getItem(i));
				}
			}
			
			// The public key template is logged under its own heading on the same condition.
			if ((PublicKeyTemplateAttribute != null) && (PublicKeyTemplateAttribute.getCount() > 0))
			{
				
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PublicKey Template Attributes:");
				
				int loopToken28 = PublicKeyTemplateAttribute.getCount() - 1;
				for (int i = 0; i <= loopToken28; i++) 
				{
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", PublicKeyTemplateAttribute.getItem(i));
				}
			}
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", UniqueID, 0, UniqueID != null? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null? AsynchronousCorrelationValue.length : 0);
		}
		int i = FResponseMessage.addBatchItem(29, ResultStatus); // 29: Rekey Key Pair operation
		// The item unique ID is set first, then both identifiers are written unconditionally.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPRekeyKeyPairResponse) (FResponseMessage.getBatchItem(i))).setPrivateKeyUniqueIdentifier(PrivateKeyUniqueIdentifier);
		((TElKMIPRekeyKeyPairResponse) (FResponseMessage.getBatchItem(i))).setPublicKeyUniqueIdentifier(PublicKeyUniqueIdentifier);
		// The private key template is assigned only when given.
		if (PrivateKeyTemplateAttribute != null)
		{
			((TElKMIPRekeyKeyPairResponse) (FResponseMessage.getBatchItem(i))).getPrivateKeyTemplateAttribute().assign(PrivateKeyTemplateAttribute);
		}
		// The public key template is handled independently of the private one.
		if (PublicKeyTemplateAttribute != null)
		{
			((TElKMIPRekeyKeyPairResponse) (FResponseMessage.getBatchItem(i))).getPublicKeyTemplateAttribute().assign(PublicKeyTemplateAttribute);
		}
		// Optional extension, applied only when non-null.
		if (MessageExtension != null)
		{
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
        // The async correlation value is written even when null.
        FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// Throws before the placeholder update.
		if (!FResponseMessage.getBatchItem(i).isSet())
		{
			throw BatchItemError.Create(FResponseMessage, i, "Required parameters are not specified");
		}
		// The private identifier becomes the placeholder; the public one is not remembered.
		if (ResultStatus == 0)
		{
			FIDPlaceholder = PrivateKeyUniqueIdentifier;
		}
	}

	/**
	 * Appends a Revoke result item (operation 19) naming the revoked object. No revocation reason
	 * or date is written here, and FIDPlaceholder is not changed.
	 */
	public final void revokeObject(int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
	{
		// The dumper is read once for the guard.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Creating response message with result for Revoke request");
			
			String[] statusLine = new String[1];
			ArrayHelper.initStrings(statusLine, 0);
			statusLine[0] = "";
			ArrayHelper.concat(statusLine, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", statusLine[0]);
			
			String[] identifierLine = new String[1];
			ArrayHelper.initStrings(identifierLine, 0);
			identifierLine[0] = "";
			ArrayHelper.concat(identifierLine, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", identifierLine[0]);
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", UniqueID, 0, UniqueID != null? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null? AsynchronousCorrelationValue.length : 0);
		}
		int i = FResponseMessage.addBatchItem(19, ResultStatus); // 19: Revoke operation
		// The item unique ID is set, then the identifier.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPRevokeResponse) (FResponseMessage.getBatchItem(i))).setUniqueIdentifier(UniqueIdentifier);
		// Optional extension, applied only when non-null.
		if (MessageExtension != null)
		{
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
        // The async correlation value is written even when null.
        FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// Required-field check.
		if (!FResponseMessage.getBatchItem(i).isSet())
		{
			throw BatchItemError.Create(FResponseMessage, i, "Required parameters are not specified");
		}
	}

	/**
	 * Appends an RNG Retrieve result item (operation 37) carrying the generated bytes; there is no
	 * object identifier. The bytes are dumped in full at trace level.
	 */
	public final void rngRetrieve(int ResultStatus, byte[] Data, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
	{
		// The dumper is read once for the guard.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Creating response message with Random Number Generator (RNG) output");
			
			String[] statusLine = new String[1];
			ArrayHelper.initStrings(statusLine, 0);
			statusLine[0] = "";
			ArrayHelper.concat(statusLine, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", statusLine[0]);
			
			// The data heading and bytes use the trace level.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", Data, 0, Data != null? Data.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", UniqueID, 0, UniqueID != null? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null? AsynchronousCorrelationValue.length : 0);
		}
		int i = FResponseMessage.addBatchItem(37, ResultStatus); // 37: RNG Retrieve operation
		// The item unique ID is set before the data.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPRNGRetrieveResponse) (FResponseMessage.getBatchItem(i))).setData(Data);
		// Optional extension, applied only when non-null.
		if (MessageExtension != null)
		{
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
        FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// Required-field check.
		if (!FResponseMessage.getBatchItem(i).isSet())
		{
			throw BatchItemError.Create(FResponseMessage, i, "Required parameters are not specified");
		}
	}

	/**
	 * Appends an RNG Seed result item (operation 38) that reports DataLength as an int, the amount
	 * of seed data the log text says was used; no seed bytes are echoed.
	 */
	public final void rngSeed(int ResultStatus, int DataLength, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
	{
		// The dumper is read once for the guard.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Creating response message with amount of seed data used");
			
			String[] statusLine = new String[1];
			ArrayHelper.initStrings(statusLine, 0);
			statusLine[0] = "";
			ArrayHelper.concat(statusLine, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", statusLine[0]);
			
			String[] lengthLine = new String[1];
			ArrayHelper.initStrings(lengthLine, 0);
			lengthLine[0] = "";
			// DataLength is logged as a plain number.
			ArrayHelper.concat(lengthLine, "DataLength: ", SBStrUtils.intToStr(DataLength));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", lengthLine[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", UniqueID, 0, UniqueID != null? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null? AsynchronousCorrelationValue.length : 0);
		}
		int i = FResponseMessage.addBatchItem(38, ResultStatus); // 38: RNG Seed operation
		// The item unique ID is set, then the length.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPRNGSeedResponse) (FResponseMessage.getBatchItem(i))).setDataLength(DataLength);
		// Optional extension, applied only when non-null.
		if (MessageExtension != null)
		{
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
        FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// Required-field check.
		if (!FResponseMessage.getBatchItem(i).isSet())
		{
			throw BatchItemError.Create(FResponseMessage, i, "Required parameters are not specified");
		}
	}

	/**
	 * Appends a Sign result item (operation 33) with the key identifier, the signature bytes and a
	 * correlation value. The signature is dumped in full at trace level. CorrelationValue fills
	 * the payload, while AsynchronousCorrelationValue goes to the generic setter.
	 */
	public final void sign(int ResultStatus, String UniqueIdentifier, byte[] SignatureData, byte[] CorrelationValue, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
	{
		// The dumper is read once for the guard.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", "Creating response message with result of signing operation");
			
			String[] statusLine = new String[1];
			ArrayHelper.initStrings(statusLine, 0);
			statusLine[0] = "";
			ArrayHelper.concat(statusLine, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", statusLine[0]);
			
			String[] identifierLine = new String[1];
			ArrayHelper.initStrings(identifierLine, 0);
			identifierLine[0] = "";
			ArrayHelper.concat(identifierLine, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", identifierLine[0]);
			
			// The signature heading and bytes use the trace level.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", "Signature Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", SignatureData, 0, SignatureData != null? SignatureData.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", CorrelationValue, 0, CorrelationValue != null? CorrelationValue.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", UniqueID, 0, UniqueID != null? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Sign", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null? AsynchronousCorrelationValue.length : 0);
		}
		int i = FResponseMessage.addBatchItem(33, ResultStatus); // 33: Sign operation
		// The item unique ID is set first, then the three payload fields.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPSignResponse) (FResponseMessage.getBatchItem(i))).setUniqueIdentifier(UniqueIdentifier);
		((TElKMIPSignResponse) (FResponseMessage.getBatchItem(i))).setSignatureData(SignatureData);
		((TElKMIPSignResponse) (FResponseMessage.getBatchItem(i))).setCorrelationValue(CorrelationValue);
		// Optional extension, applied only when non-null.
		if (MessageExtension != null)
		{
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
        
        // The async correlation value is written even when null.
        FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// Required-field check.
		if (!FResponseMessage.getBatchItem(i).isSet())
		{
			throw BatchItemError.Create(FResponseMessage, i, "Required parameters are not specified");
		}
	}
	/**
	 * Returns the stored request at index, or null when index is at or past the count; with two
	 * stored requests, getRequests(2) returns null. process calls it with the value add_2 returns
	 * and assigns the incoming batch item into the result.
	 */
	public final TElKMIPRequestBatchItem getRequests(int index) 
	{
		return ((FRequests.getCount() <= index) ? ((TElKMIPRequestBatchItem) null) : ((TElKMIPRequestBatchItem) FRequests.getItem(index))); 
	}
	/**
	 * Returns the live response field, unlike process, which returns a separate message filled
	 * through assign. Items appended later are visible through this reference.
	 */
	public TElKMIPResponseMessage getResponseMessage() { return FResponseMessage; }

	/**
	 * Called by process once per batch item that passes checkRequestOperation, before the item's
	 * type-specific handler, with the flag reset to false. If the subclass leaves it false, the
	 * item goes on to its handler. If the subclass sets it to true, process appends a failure item
	 * with reason 12 and "Rejected by user" and skips the handler.
	 */
	public abstract void doRequest(int aOperation, TElKMIPCredentialList aCredentialList, TSBBoolean accepted);
	/**
	 * process calls each type-specific handler with the request taken from the incoming message
	 * and the shared success flag, which arrives true. Setting the flag to false marks the item
	 * failed, and that stops the batch unless the continuation option is 1. Handlers can add their
	 * result items by calling the matching builder.
	 */
	public abstract void doActivateObject(TElKMIPActivateRequest request, TSBBoolean handled);
	public abstract void doAddAttribute(TElKMIPAddAttributeRequest request, TSBBoolean handled);
	/**
	 * Called once per message, after the whole-message checks pass, with the message's credentials
	 * and a flag that starts false. Only setting the flag to true lets the batch loop run.
	 */
	public abstract void doAuthenticationValidate(TElKMIPCredentialList request, TSBBoolean handled);
	public abstract void doCancel(TElKMIPCancelRequest request, TSBBoolean handled);
	public abstract void doCertify(TElKMIPCertifyRequest request, TSBBoolean handled);
	public abstract void doCheck(TElKMIPCheckRequest request, TSBBoolean handled);
	public abstract void doCreateObject(TElKMIPCreateRequest request, TSBBoolean handled);
	public abstract void doCreateKeyPair(TElKMIPCreateKeyPairRequest request, TSBBoolean handled);
	public abstract void doCreateSplitKey(TElKMIPCreateSplitKeyRequest request, TSBBoolean handled);
	public abstract void doDecrypt(TElKMIPDecryptRequest request, TSBBoolean handled);
	public abstract void doDeleteAttribute(TElKMIPDeleteAttributeRequest request, TSBBoolean handled);
	public abstract void doDeriveKey(TElKMIPDeriveKeyRequest request, TSBBoolean handled);
	public abstract void doDestroyObject(TElKMIPDestroyRequest request, TSBBoolean handled);
	public abstract void doDiscoverVersions(TElKMIPDiscoverVersionsRequest request, TSBBoolean handled);
	public abstract void doEncrypt(TElKMIPEncryptRequest request, TSBBoolean handled);
	public abstract void doGetAttributeList(TElKMIPGetAttributeListRequest request, TSBBoolean handled);
	public abstract void doGetAttributes(TElKMIPGetAttributesRequest request, TSBBoolean handled);
	public abstract void doGetObject(TElKMIPGetRequest request, TSBBoolean handled);
	public abstract void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest request, TSBBoolean handled);
	public abstract void doHash(TElKMIPHashRequest request, TSBBoolean handled);
	public abstract void doJoinSplitKey(TElKMIPJoinSplitKeyRequest request, TSBBoolean handled);
	public abstract void doLocate(TElKMIPLocateRequest request, TSBBoolean handled);
	public abstract void doMAC(TElKMIPMACRequest request, TSBBoolean handled);
	public abstract void doMACVerify(TElKMIPMACVerifyRequest request, TSBBoolean handled);
	public abstract void doModifyAttribute(TElKMIPModifyAttributeRequest request, TSBBoolean handled);
	public abstract void doObtainLease(TElKMIPObtainLeaseRequest request, TSBBoolean handled);
	public abstract void doPoll(TElKMIPPollRequest request, TSBBoolean handled);
	public abstract void doQuery(TElKMIPQueryRequest request, TSBBoolean handled);
	public abstract void doReCertify(TElKMIPReCertifyRequest request, TSBBoolean handled);
	public abstract void doRegisterObject(TElKMIPRegisterRequest request, TSBBoolean handled);
	public abstract void doRekey(TElKMIPRekeyRequest request, TSBBoolean handled);
	public abstract void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest request, TSBBoolean handled);
	public abstract void doRNGRetrieve(TElKMIPRNGRetrieveRequest request, TSBBoolean handled);
	public abstract void doRNGSeed(TElKMIPRNGSeedRequest request, TSBBoolean handled);
	public abstract void doRecoverObject(TElKMIPRecoverRequest request, TSBBoolean handled);
	public abstract void doRevokeObject(TElKMIPRevokeRequest request, TSBBoolean handled);
	public abstract void doSign(TElKMIPSignRequest request, TSBBoolean handled);
	public abstract void doSignatureVerify(TElKMIPSignatureVerifyRequest request, TSBBoolean handled);
	public abstract void doValidate(TElKMIPValidateRequest request, TSBBoolean handled);
	public abstract void doArchiveObject(TElKMIPArchiveRequest request, TSBBoolean handled);
	/**
	 * Called with FResponseMessage only when an item has failed and the continuation option is 3,
	 * right before the batch loop stops.
	 */
	public abstract void doUndoResponeses(TElKMIPResponseMessage resp);
	/**
	 * Called at the start of every process call that gets past the initialisation check, after the
	 * previous response items and requests have been cleared.
	 */
	public abstract void doStartProcess();
	/**
	 * Called at the end of process with the final success flag, after the result items for the
	 * message have been appended.
	 */
	public abstract void doFinishProcess(TSBBoolean handled);

	/**
	 * Forwards the attestation type to the response message; clearAttestationTypes is its
	 * counterpart.
	 */
	public final void addAttestationType(int atype){ FResponseMessage.addAttestationType(atype); }

	/**
	 * Shorter Check overload that sends caseName as the identifier and zero for the usage mask,
	 * usage limits count and lease time. Because it goes through the full overload, a status of 1
	 * still gets result reason 12.
	 */
	public final void check(int resultStatus, String caseName, byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
	{
		check(resultStatus, caseName, 0, 0L, 0, uniqueId, extension, asynchronousCorrelationValue);
	}

	/**
	 * Appends a Signature Verify result item (operation 34). The parameters map by position onto
	 * the item: caseId is the identifier, compromissionId the validity indicator,
	 * compromissionTime the data, errorMsg the correlation value and vStatus the batch item's own
	 * unique ID. This matches the label the log writes for each of them.
	 */
	public final void signatureVerify(int resultStatus, String caseId, int compromissionId, byte[] compromissionTime, byte[] errorMsg, byte[] vStatus, TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
	{
		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			// Only the data bytes use the trace level.
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "Creating response message with result of signature verify operation");
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "" + "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "" + "UniqueIdentifier: " + caseId);
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "" + "Validity Indicator: " + SBStrUtils.intToStr(compromissionId));
			SBDumper.Dumper.writeString(ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "Data:");
			SBDumper.Dumper.writeBinary(ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", compromissionTime, 0, compromissionTime != null ? compromissionTime.length : 0);
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", errorMsg, 0, errorMsg != null ? errorMsg.length : 0);
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "UniqueID:");
			SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", vStatus, 0, vStatus != null ? vStatus.length : 0);
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
		}

		// Code 34 pairs with the TElKMIPSignatureVerifyResponse casts below.
		int idx_SignatureVerify = FResponseMessage.addBatchItem(34, resultStatus);

		// vStatus becomes the item unique ID and is written before the payload fields.
		FResponseMessage.getBatchItem(idx_SignatureVerify).setUniqueID(vStatus);
		((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx_SignatureVerify)).setUniqueIdentifier(caseId);
		((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx_SignatureVerify)).setValidityIndicator(compromissionId);
		((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx_SignatureVerify)).setData(compromissionTime);
		((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx_SignatureVerify)).setCorrelationValue(errorMsg);

		// Optional extension, applied only when non-null.
		if (extension != null)
		{
			FResponseMessage.getBatchItem(idx_SignatureVerify).setMessageExtension(extension);
		}

		// The async correlation value is written even when null.
		FResponseMessage.getBatchItem(idx_SignatureVerify).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

		// Required-field check.
		if (!FResponseMessage.getBatchItem(idx_SignatureVerify).isSet())
			throw BatchItemError.create(FResponseMessage, idx_SignatureVerify, "Required parameters are not specified");

	}

	/**
	 * Appends a Validate result item (operation 23) whose payload carries only a validity
	 * indicator, taken from resultReason. compromissionTime is used as the batch item's own unique
	 * ID, and no object identifier is written.
	 */
	public final void validate(int resultStatus, int resultReason, byte[] compromissionTime, TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
	{
		// Logging guard.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "Creating response message with result for Validate request");
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "" + "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			// resultReason is logged under the "ValidityIndicator" label, matching how it is
			// stored.
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "" + "ValidityIndicator: " + SBStrUtils.intToStr(resultReason));
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "UniqueID:");
			SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", compromissionTime, 0, compromissionTime != null ? compromissionTime.length : 0);
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
		}

		// Code 23 pairs with the TElKMIPValidateResponse cast below.
		int idx_Validate = FResponseMessage.addBatchItem(23, resultStatus);

		// compromissionTime becomes the item unique ID.
		FResponseMessage.getBatchItem(idx_Validate).setUniqueID(compromissionTime);
		((TElKMIPValidateResponse) FResponseMessage.getBatchItem(idx_Validate)).setValidityIndicator(resultReason);

		// Optional extension, applied only when non-null.
		if (extension != null)
			FResponseMessage.getBatchItem(idx_Validate).setMessageExtension(extension);

		// The async correlation value is written even when null.
		FResponseMessage.getBatchItem(idx_Validate).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

		// Required-field check.
		if (!FResponseMessage.getBatchItem(idx_Validate).isSet())
			throw BatchItemError.create(FResponseMessage, idx_Validate, "Required parameters are not specified");

	}

	/**
	 * Forwards to the response message and undoes earlier addAttestationType calls.
	 */
	public final void clearAttestationTypes(){ FResponseMessage.clearAttestationTypes(); }



	/**
	 * Alias for getRequests, with the same null result past the end.
	 */
	public final TElKMIPRequestBatchItem getRequest(int Index)
	{
		return getRequests(Index)	;
	}

	/**
	 * Frees every stored request, then empties the list; process calls it before copying in the
	 * items of a new message.
	 */
	public final void clearRequests()
	{
		// With an empty list the bound is -1 and the do-while is skipped. Without this guard, the
		// do-while body would run once and read index 0 of an empty list.
		int fpcUpperBound = FRequests.getCount() - 1;
		if (0 <= fpcUpperBound)
		{
			// The counter starts at -1 and is incremented before use, so the first item freed is
			// index 0. With three items it frees 0, 1 and 2 and stops when the counter reaches the
			// bound 2.
			int fpcCounter = -1;
			do
			{
				fpcCounter++;
				((EventSender) FRequests.getItem(fpcCounter)).Free();
			}
			while (!(fpcUpperBound <= fpcCounter));
		}
		// Entries are removed only after all of them have been freed.
		FRequests.clear();
	}
	/**
	 * Returns true when a request item may go on to doRequest and its handler. Otherwise it
	 * appends one failure item that echoes the item's operation and unique ID, and returns false.
	 * Load results 5 and 3 are answered with reason 4 and fixed messages. Load result 2 gives
	 * reason 7 with the item's own load error message, but only when the response and request
	 * minor versions are equal. Any other load result passes.
	 */
	public final boolean checkRequestOperation(TElKMIPRequestBatchItem request)
	{
		// The checks run in this order, so an item reporting 5 never reaches the other branches.
		if (request.getLoadResult() == 5)
		{
			failureResponse(request.getOperation(), 4, "Message cannot be parsed", request.getUniqueID(), null);
		}
		else
		if (request.getLoadResult() == 3)
		{
			failureResponse(request.getOperation(), 4, "The same field is contained in a header/batch item/payload more than once", request.getUniqueID(), null);
		}
		else
		if ((request.getLoadResult() == 2) && (FResponseMessage.getProtocolVersion().getMinor() == FRequestProtocolVersion.getMinor()))
		{
			// Example: a response version of 1.4 and a request at 1.4 with load result 2 yield a
			// failure item, while a request at 1.3 with the same load result returns true and is
			// dispatched normally.
			failureResponse(request.getOperation(), 7, request.getLoadErrorMessage(), request.getUniqueID(), null);
		}
		else
		{
			// Only this fall-through branch returns true; each failure branch falls to the return
			// false below.
			return true;
		}
		return false;
	}

	/**
	 * Frees the request protocol version, the response message and the request list, then runs the
	 * base class teardown. Each freeAndNil call gets a one-element array, and the field is
	 * reassigned from element 0 afterwards, so it holds whatever freeAndNil leaves there.
	 */
	@Override
	public void Destroy()
	{
		Object[] tempVar = { FRequestProtocolVersion };
		SBUtils.freeAndNil(tempVar);
		FRequestProtocolVersion = (TElKMIPProtocolVersion) tempVar[0];
		Object[] tempVar2 = { FResponseMessage };
		SBUtils.freeAndNil(tempVar2);
		FResponseMessage = (TElKMIPResponseMessage) tempVar2[0];
		Object[] tempVar3 = { FRequests };
		SBUtils.freeAndNil(tempVar3);
		FRequests = (ArrayList) tempVar3[0];

		// The base class teardown runs last, after this class's fields are released.
		super.Destroy();
	}

	/**
	* Initializes the server with the given protocol version (major and minor).
	* If a correlation pair (nonce) is given, it is copied into the response message.
	*/

	public void initServer(int major, int minor, TElKMIPNonce correlationPair)
	{
		// process throws "Server must be initialized" unless the response protocol version reports
		// isSet, so this has to run before the first process call. The major version set here is
		// what every incoming request is compared against.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Initialization of the server");
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "" + "Protocol Version: " + SBStrUtils.intToStr(major) + "." + SBStrUtils.intToStr(minor));
			if (correlationPair != null)
			{
				SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce ID:");
				SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", correlationPair.getID(), 0, correlationPair.getID() != null ? correlationPair.getID().length : 0);
				SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce Value:");
				SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", correlationPair.getValue(), 0, correlationPair.getValue() != null ? correlationPair.getValue().length : 0);
			}
		}
		// Major and minor are set separately; process rejects every message whose major version
		// differs from this value.
		FResponseMessage.getProtocolVersion().setMajor(major);
		FResponseMessage.getProtocolVersion().setMinor(minor);
		// A null nonce leaves the response's nonce as it was; otherwise assign is called on it.
		if (correlationPair != null)
		{
			FResponseMessage.getNonce().assign(correlationPair);
		}
	}

  /*
   * Processes a client request message: validates it, dispatches each batch item to its
   * handler and returns a copy of the built response.
   */
  public TElKMIPResponseMessage process(TElKMIPRequestMessage msg) {
    // success is the flag object passed to every handler; it starts true and is reset to true
    // after each batch item. checkRes and reqRes are reset to false before each use.
    TSBBoolean success = new TSBBoolean();
    TSBBoolean checkRes = new TSBBoolean();
    TSBBoolean reqRes = new TSBBoolean();
    // err and errcode describe a whole-message failure; errcode is set to 4 before the batch loop
    // so that the catch block reports reason 4.
    String err = "";
    int errcode = 0;
    // Factory for request instances, created only when authentication passes and freed in the
    // finally block.
    TElKMIPBatchItemFactory factory = null;

    // Logs the incoming header fields; skipped when there is no dumper.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Process request from client");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "TimeStamp: " + SBUtils.dateTimeToString(msg.getTimeStamp()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Load Result: " + SBStrUtils.intToStr(msg.getLoadResult()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Load Error Message: " + msg.getLoadErrorMessage());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Maximum Response Size: " + SBStrUtils.intToStr(msg.getMaximumResponseSize()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Asynchronous Indicator: " + SBUtils.sbBoolToStr(msg.getAsynchronousIndicator()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Attestation Capable Indicator: " + SBUtils.sbBoolToStr(msg.getAttestationCapableIndicator()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Error Continuation Option: " + SBStrUtils.intToStr(msg.getBatchErrorContinuationOption()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Order Option: " + SBUtils.sbBoolToStr(msg.getBatchOrderOption()));
      SBKMIPCommon.dumperKMIPCredentials(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", msg.getAuthentications());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Count: " + SBStrUtils.intToStr(msg.getBatchCount()));
    }

    // This check runs before any state is reset, so calling process on a server without a protocol
    // version leaves the previous response, requests and placeholder untouched.
    if (!FResponseMessage.getProtocolVersion().isSet())
      throw new EElKMIPError("Server must be initialized");

    // The flag object itself is kept and only its value is overwritten through fpcDeepCopy, so
    // handlers receive the same object for the whole call.
    TSBBoolean.assign(true).fpcDeepCopy(success);
    // The placeholder is cleared for every message, so identifiers never carry over from the
    // previous one.
    FIDPlaceholder = "";
    // Placeholder use is allowed only when continuation option 2 and batch order are both
    // requested. For example, option 1 gives false whatever the order flag is.
    if ((msg.getBatchErrorContinuationOption() == 2) &&
        (msg.getBatchOrderOption()))
      FCanUseIDPlaceholder = true;
    else
      FCanUseIDPlaceholder = false;

    // Items from the previous call are removed, so this response holds only items added during
    // this call.
    FResponseMessage.clearBatchItems();

    // Each response gets a fresh timestamp.
    FResponseMessage.setTimeStamp(SBUtils.dateTimeNow());

    // Requests from the previous message are freed before the loop adds this message's copies.
    clearRequests();
    // The request version has to be copied before the comparisons that follow use it.
    FRequestProtocolVersion.assign(msg.getProtocolVersion());

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoStartProcess");

    // doStartProcess runs before any rejection check, so it is called even for messages rejected
    // as a whole. An exception from it, or from doAuthenticationValidate, leaves process without
    // calling doFinishProcess, because the try block covers only the batch loop.
    doStartProcess();
    // Whole-message rejection happens for load result 3 or 5, for a major version that differs
    // from the server's, or for load result 2 with equal minor versions. Example: a server at 1.4
    // and a request at 2.0 fail on the major version, while a server at 1.4 and a request at 1.3
    // with load result 2 pass this test.
    if ((msg.getLoadResult() == 3) ||
        (msg.getLoadResult() == 5) ||
        ((FResponseMessage.getProtocolVersion().getMajor() != FRequestProtocolVersion.getMajor()) ||
        ((msg.getLoadResult() == 2) &&
        (FResponseMessage.getProtocolVersion().getMinor() == FRequestProtocolVersion.getMinor())))) {
      // Reasons are chosen in the order 5, 3, 2, then major mismatch, so a message with load
      // result 5 and a wrong major version is reported as unparseable.
      if (msg.getLoadResult() == 5) {
        errcode = 4;
        err = "Message cannot be parsed";
      } else
        if (msg.getLoadResult() == 3) {
          errcode = 4;
          err = "The same field is contained in a header/batch item/payload more than once";
        } else
          if (msg.getLoadResult() == 2) {
            // Load result 2 reaches here only with equal minor versions, and the request's own
            // load error text becomes the message.
            err = msg.getLoadErrorMessage();
            errcode = 7;
          } else {
            // The remaining case is a major version mismatch.
            errcode = 4;
            err = "Protocol major version mismatch";
          }
      // Operation 0 and no unique ID mark the failure as belonging to the whole message; no batch
      // item is dispatched and no handler runs.
      failureResponse(0, errcode, err, null, null);
      // doFinishProcess will receive this false value.
      TSBBoolean.assign(false).fpcDeepCopy(success);
    } else {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoAuthenticationValidate");

      // Authentication fails unless doAuthenticationValidate sets the flag to true.
      TSBBoolean.assign(false).fpcDeepCopy(checkRes);
      doAuthenticationValidate(msg.getAuthentications(), checkRes);
      // TSBBoolean.assign(checkRes) yields the flag's value as a Java boolean for the condition.
      if (TSBBoolean.assign(checkRes)) {
        // Set before the loop so that any exception caught below is reported with reason 4.
        errcode = 4;
        // One factory per process call, used to create the request copies.
        factory = new TElKMIPBatchItemFactory();
        try {
          // The upper bound is fixed once; a message with zero items runs no iterations and keeps
          // success true.
          for (int i = 0, stop = msg.getBatchCount() - 1; i <= stop; i++) {
            // Each item, including one that later fails checkRequestOperation, gets a request
            // instance created by the factory from its operation code. That instance is filled
            // through assign from the incoming item and kept in FRequests, so the list grows by
            // one entry per item in batch order.
            getRequests(FRequests.add_2(factory.createRequestInstance(msg.getBatchItem(i).getOperation(), true))).assign(msg.getBatchItem(i));
            // For a failing item, checkRequestOperation has already appended the failure item;
            // here only success is cleared.
            if (!checkRequestOperation(msg.getBatchItem(i)))
              TSBBoolean.assign(false).fpcDeepCopy(success);
            else {
              if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoRequest");

              // Reset before every doRequest call, so a value left by an earlier item cannot carry
              // over.
              TSBBoolean.assign(false).fpcDeepCopy(reqRes);
              // doRequest gets the operation code and the message's credentials, not the request
              // object.
              doRequest(msg.getBatchItem(i).getOperation(), msg.getAuthentications(), reqRes);
              // A rejected item gets reason 12 with "Rejected by user" and skips its handler.
              // success is not cleared, so the loop moves on to the next item whatever the
              // continuation option.
              if (TSBBoolean.assign(reqRes))
                failureResponse(msg.getBatchItem(i).getOperation(), 12, "Rejected by user", null, null);
              else {
                // The first matching instanceof decides the handler. Handlers receive the item
                // from the incoming message, not the copy stored in FRequests, together with the
                // shared success flag.
                if (msg.getBatchItem(i) instanceof TElKMIPCreateRequest)
                  doCreateObject((TElKMIPCreateRequest) (msg.getBatchItem(i)), success);
                else
                  if (msg.getBatchItem(i) instanceof TElKMIPCreateKeyPairRequest)
                    doCreateKeyPair((TElKMIPCreateKeyPairRequest) (msg.getBatchItem(i)), success);
                  else
                    if (msg.getBatchItem(i) instanceof TElKMIPRegisterRequest)
                      doRegisterObject((TElKMIPRegisterRequest) (msg.getBatchItem(i)), success);
                    else
                      if (msg.getBatchItem(i) instanceof TElKMIPRekeyRequest)
                        doRekey((TElKMIPRekeyRequest) (msg.getBatchItem(i)), success);
                      else
                        if (msg.getBatchItem(i) instanceof TElKMIPRekeyKeyPairRequest)
                          doRekeyKeyPair((TElKMIPRekeyKeyPairRequest) (msg.getBatchItem(i)), success);
                        else
                          if (msg.getBatchItem(i) instanceof TElKMIPDeriveKeyRequest)
                            doDeriveKey((TElKMIPDeriveKeyRequest) (msg.getBatchItem(i)), success);
                          else
                            if (msg.getBatchItem(i) instanceof TElKMIPCertifyRequest)
                              doCertify((TElKMIPCertifyRequest) (msg.getBatchItem(i)), success);
                            else
                              if (msg.getBatchItem(i) instanceof TElKMIPReCertifyRequest)
                                doReCertify((TElKMIPReCertifyRequest) (msg.getBatchItem(i)), success);
                              else
                                if (msg.getBatchItem(i) instanceof TElKMIPLocateRequest)
                                  doLocate((TElKMIPLocateRequest) (msg.getBatchItem(i)), success);
                                else
                                  if (msg.getBatchItem(i) instanceof TElKMIPCheckRequest)
                                    doCheck((TElKMIPCheckRequest) (msg.getBatchItem(i)), success);
                                  else
                                    if (msg.getBatchItem(i) instanceof TElKMIPGetRequest)
                                      doGetObject((TElKMIPGetRequest) (msg.getBatchItem(i)), success);
                                    else
                                      if (msg.getBatchItem(i) instanceof TElKMIPGetAttributesRequest)
                                        doGetAttributes((TElKMIPGetAttributesRequest) (msg.getBatchItem(i)), success);
                                      else
                                        if (msg.getBatchItem(i) instanceof TElKMIPGetAttributeListRequest)
                                          doGetAttributeList((TElKMIPGetAttributeListRequest) (msg.getBatchItem(i)), success);
                                        else
                                          if (msg.getBatchItem(i) instanceof TElKMIPAddAttributeRequest)
                                            doAddAttribute((TElKMIPAddAttributeRequest) (msg.getBatchItem(i)), success);
                                          else
                                            if (msg.getBatchItem(i) instanceof TElKMIPModifyAttributeRequest)
                                              doModifyAttribute((TElKMIPModifyAttributeRequest) (msg.getBatchItem(i)), success);
                                            else
                                              if (msg.getBatchItem(i) instanceof TElKMIPDeleteAttributeRequest)
                                                doDeleteAttribute((TElKMIPDeleteAttributeRequest) (msg.getBatchItem(i)), success);
                                              else
                                                if (msg.getBatchItem(i) instanceof TElKMIPObtainLeaseRequest)
                                                  doObtainLease((TElKMIPObtainLeaseRequest) (msg.getBatchItem(i)), success);
                                                else
                                                  if (msg.getBatchItem(i) instanceof TElKMIPGetUsageAllocationRequest)
                                                    doGetUsageAllocation((TElKMIPGetUsageAllocationRequest) (msg.getBatchItem(i)), success);
                                                  else
                                                    if (msg.getBatchItem(i) instanceof TElKMIPActivateRequest)
                                                      doActivateObject((TElKMIPActivateRequest) (msg.getBatchItem(i)), success);
                                                    else
                                                      if (msg.getBatchItem(i) instanceof TElKMIPRevokeRequest)
                                                        doRevokeObject((TElKMIPRevokeRequest) (msg.getBatchItem(i)), success);
                                                      else
                                                        if (msg.getBatchItem(i) instanceof TElKMIPDestroyRequest)
                                                          doDestroyObject((TElKMIPDestroyRequest) (msg.getBatchItem(i)), success);
                                                        else
                                                          if (msg.getBatchItem(i) instanceof TElKMIPArchiveRequest)
                                                            doArchiveObject((TElKMIPArchiveRequest) (msg.getBatchItem(i)), success);
                                                          else
                                                            if (msg.getBatchItem(i) instanceof TElKMIPRecoverRequest)
                                                              doRecoverObject((TElKMIPRecoverRequest) (msg.getBatchItem(i)), success);
                                                            else
                                                              if (msg.getBatchItem(i) instanceof TElKMIPValidateRequest)
                                                                doValidate((TElKMIPValidateRequest) (msg.getBatchItem(i)), success);
                                                              else
                                                                if (msg.getBatchItem(i) instanceof TElKMIPQueryRequest)
                                                                  doQuery((TElKMIPQueryRequest) (msg.getBatchItem(i)), success);
                                                                else
                                                                  if (msg.getBatchItem(i) instanceof TElKMIPDiscoverVersionsRequest)
                                                                    doDiscoverVersions((TElKMIPDiscoverVersionsRequest) (msg.getBatchItem(i)), success);
                                                                  else
                                                                    if (msg.getBatchItem(i) instanceof TElKMIPCancelRequest)
                                                                      doCancel((TElKMIPCancelRequest) (msg.getBatchItem(i)), success);
                                                                    else
                                                                      if (msg.getBatchItem(i) instanceof TElKMIPPollRequest)
                                                                        doPoll((TElKMIPPollRequest) (msg.getBatchItem(i)), success);
                                                                      else
                                                                        if (msg.getBatchItem(i) instanceof TElKMIPEncryptRequest)
                                                                          doEncrypt((TElKMIPEncryptRequest) (msg.getBatchItem(i)), success);
                                                                        else
                                                                          if (msg.getBatchItem(i) instanceof TElKMIPDecryptRequest)
                                                                            doDecrypt((TElKMIPDecryptRequest) (msg.getBatchItem(i)), success);
                                                                          else
                                                                            if (msg.getBatchItem(i) instanceof TElKMIPSignRequest)
                                                                              doSign((TElKMIPSignRequest) (msg.getBatchItem(i)), success);
                                                                            else
                                                                              if (msg.getBatchItem(i) instanceof TElKMIPSignatureVerifyRequest)
                                                                                doSignatureVerify((TElKMIPSignatureVerifyRequest) (msg.getBatchItem(i)), success);
                                                                              else
                                                                                if (msg.getBatchItem(i) instanceof TElKMIPMACRequest)
                                                                                  doMAC((TElKMIPMACRequest) (msg.getBatchItem(i)), success);
                                                                                else
                                                                                  if (msg.getBatchItem(i) instanceof TElKMIPMACVerifyRequest)
                                                                                    doMACVerify((TElKMIPMACVerifyRequest) (msg.getBatchItem(i)), success);
                                                                                  else
                                                                                    if (msg.getBatchItem(i) instanceof TElKMIPRNGRetrieveRequest)
                                                                                      doRNGRetrieve((TElKMIPRNGRetrieveRequest) (msg.getBatchItem(i)), success);
                                                                                    else
                                                                                      if (msg.getBatchItem(i) instanceof TElKMIPRNGSeedRequest)
                                                                                        doRNGSeed((TElKMIPRNGSeedRequest) (msg.getBatchItem(i)), success);
                                                                                      else
                                                                                        if (msg.getBatchItem(i) instanceof TElKMIPHashRequest)
                                                                                          doHash((TElKMIPHashRequest) (msg.getBatchItem(i)), success);
                                                                                        else
                                                                                          if (msg.getBatchItem(i) instanceof TElKMIPCreateSplitKeyRequest)
                                                                                            doCreateSplitKey((TElKMIPCreateSplitKeyRequest) (msg.getBatchItem(i)), success);
                                                                                          else
                                                                                            if (msg.getBatchItem(i) instanceof TElKMIPJoinSplitKeyRequest)
                                                                                              doJoinSplitKey((TElKMIPJoinSplitKeyRequest) (msg.getBatchItem(i)), success);
                                                                                            else {
                                                                                              // An item whose class matches none of the checks
                                                                                              // above gets reason 5 with "Unknown Operation" and
                                                                                              // clears success.
                                                                                              failureResponse(msg.getBatchItem(i).getOperation(), 5, "Unknown Operation", null, null);
                                                                                              TSBBoolean.assign(false).fpcDeepCopy(success);
                                                                                            }
              }
            }
            // A failed item stops the batch unless the continuation option is 1; option 3 undoes the responses first
            if (TSBBoolean.not(success) && msg.getBatchErrorContinuationOption() != 1) {
              // The undo hook receives the live FResponseMessage, so any change it makes is in the
              // message that process later passes to assign for its return value.
              if (msg.getBatchErrorContinuationOption() == 3)
                doUndoResponeses(FResponseMessage);
              // Stops the batch; items after this one get no result items at all.
              break;
            }
            // Reset for the next item. Under continuation option 1, a failure of the last item is
            // therefore not visible to doFinishProcess, which receives true.
            TSBBoolean.assign(true).fpcDeepCopy(success);

          }
        } catch (Exception e) {
          // The exception message is logged at error level before being turned into a result item.
          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", e.getMessage());

          // Any exception inside the loop, including a builder's required-parameter error thrown
          // from within a handler, becomes one failure item with operation 0, reason errcode (4)
          // and the exception's message. The remaining items are skipped.
          failureResponse(0, errcode, e.getMessage(), null, null);
          TSBBoolean.assign(false).fpcDeepCopy(success);
        } finally {
          // The factory is freed whether the loop ended normally, broke or threw.
          Object[] factoryRef = {factory};
          SBUtils.freeAndNil(factoryRef);
          factory = (TElKMIPBatchItemFactory) factoryRef[0];
        }
      } else {
        // A rejected authentication gives one failure item with reason 3 and operation 0, and no
        // batch item is processed.
        errcode = 3;
        failureResponse(0, errcode, "Error checking authentication", null, null);
        TSBBoolean.assign(false).fpcDeepCopy(success);
      }
    }

    // The final flag is logged before the subclass sees it.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoFinishProcess with Success = " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));

    // Called once per process call that gets this far, with the final success flag.
    doFinishProcess(success);

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Response message:");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "TimeStamp: " + SBUtils.dateTimeToString(FResponseMessage.getTimeStamp()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce ID:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getID(), 0, ((FResponseMessage.getNonce().getID() == null) ? 0 : FResponseMessage.getNonce().getID().length));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getValue(), 0, ((FResponseMessage.getNonce().getValue() == null) ? 0 : FResponseMessage.getNonce().getValue().length));
      // This count is the request's batch count, not the number of items in the response.
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Count: " + SBStrUtils.intToStr(msg.getBatchCount()));
    }

    // The caller gets a separate message object filled from FResponseMessage through assign.
    // FResponseMessage stays with the server and is reachable through getResponseMessage until the
    // next process call clears its items.
    TElKMIPResponseMessage result = new TElKMIPResponseMessage();
    result.assign(FResponseMessage);
    return result;
  }
}
