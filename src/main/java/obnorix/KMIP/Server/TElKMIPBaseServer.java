/*
 * Builds KMIP response messages on the server side and drives request handling. process() checks a
 * parsed request message, authenticates it through abstract hooks, copies each batch item into
 * FRequests and dispatches it by request class to a do* hook. The response builders, such as
 * activateObject or locate, each append one batch item with a fixed operation code to the shared
 * FResponseMessage and throw when the item lacks required fields. failureResponse adds a status-1
 * item, and checkRequestOperation and process treat its nonzero return as a failed item.
 * initServer must set the response protocol version first, because process throws until it is set.
 */
package obnorix.KMIP.Server;

import app.crypto.support.ArrayHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPActivateRequest;
import obnorix.KMIP.TElKMIPActivateResponse;
import obnorix.KMIP.TElKMIPAddAttributeRequest;
import obnorix.KMIP.TElKMIPAddAttributeResponse;
import obnorix.KMIP.TElKMIPArchiveRequest;
import obnorix.KMIP.TElKMIPArchiveResponse;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPCancelRequest;
import obnorix.KMIP.TElKMIPBatchItemFactory;
import obnorix.KMIP.TElKMIPCancelResponse;
import obnorix.KMIP.TElKMIPCapabilityInformationList;
import obnorix.KMIP.TElKMIPCertifyRequest;
import obnorix.KMIP.TElKMIPCertifyResponse;
import obnorix.KMIP.TElKMIPCheckResponse;
import obnorix.KMIP.TElKMIPCreateKeyPairResponse;
import obnorix.KMIP.TElKMIPCreateResponse;
import obnorix.KMIP.TElKMIPCreateSplitKeyResponse;
import obnorix.KMIP.TElKMIPDecryptResponse;
import obnorix.KMIP.TElKMIPDeleteAttributeResponse;
import obnorix.KMIP.TElKMIPDeriveKeyResponse;
import obnorix.KMIP.TElKMIPDestroyResponse;
import obnorix.KMIP.TElKMIPDiscoverVersionsResponse;
import obnorix.KMIP.TElKMIPEncryptResponse;
import obnorix.KMIP.TElKMIPGetAttributeListResponse;
import obnorix.KMIP.TElKMIPGetAttributesResponse;
import obnorix.KMIP.TElKMIPGetResponse;
import obnorix.KMIP.TElKMIPGetUsageAllocationResponse;
import obnorix.KMIP.TElKMIPHashResponse;
import obnorix.KMIP.TElKMIPJoinSplitKeyResponse;
import obnorix.KMIP.TElKMIPLocateResponse;
import obnorix.KMIP.TElKMIPMACResponse;
import obnorix.KMIP.TElKMIPMACVerifyResponse;
import obnorix.KMIP.TElKMIPExtensionInformationList;
import obnorix.KMIP.TElKMIPCheckRequest;
import obnorix.KMIP.TElKMIPCreateKeyPairRequest;
import obnorix.KMIP.TElKMIPCreateRequest;
import obnorix.KMIP.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIP.TElKMIPCredentialList;
import obnorix.KMIP.TElKMIPDecryptRequest;
import obnorix.KMIP.TElKMIPDeleteAttributeRequest;
import obnorix.KMIP.TElKMIPDeriveKeyRequest;
import obnorix.KMIP.TElKMIPDestroyRequest;
import obnorix.KMIP.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIP.TElKMIPEncryptRequest;
import obnorix.KMIP.TElKMIPGetAttributeListRequest;
import obnorix.KMIP.TElKMIPGetAttributesRequest;
import obnorix.KMIP.TElKMIPGetRequest;
import obnorix.KMIP.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIP.TElKMIPHashRequest;
import obnorix.KMIP.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIP.TElKMIPLocateRequest;
import obnorix.KMIP.TElKMIPMACRequest;
import obnorix.KMIP.TElKMIPMACVerifyRequest;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPObject;
import obnorix.KMIP.TElKMIPObjectFactory;
import obnorix.KMIP.TElKMIPModifyAttributeResponse;
import obnorix.KMIP.TElKMIPObtainLeaseResponse;
import obnorix.KMIP.TElKMIPProfileInformationList;
import obnorix.KMIP.TElKMIPModifyAttributeRequest;
import obnorix.KMIP.TElKMIPNonce;
import obnorix.KMIP.TElKMIPObtainLeaseRequest;
import obnorix.KMIP.TElKMIPPollRequest;
import obnorix.KMIP.TElKMIPProtocolVersion;
import obnorix.KMIP.TElKMIPProtocolVersionList;
import obnorix.KMIP.TElKMIPQueryResponse;
import obnorix.KMIP.TElKMIPRNGParametersList;
import obnorix.KMIP.TElKMIPReCertifyResponse;
import obnorix.KMIP.TElKMIPRecoverResponse;
import obnorix.KMIP.TElKMIPRegisterResponse;
import obnorix.KMIP.TElKMIPRekeyResponse;
import obnorix.KMIP.TElKMIPRNGRetrieveResponse;
import obnorix.KMIP.TElKMIPRNGSeedResponse;
import obnorix.KMIP.TElKMIPRekeyKeyPairResponse;
import obnorix.KMIP.TElKMIPQueryRequest;
import obnorix.KMIP.TElKMIPRNGRetrieveRequest;
import obnorix.KMIP.TElKMIPRNGSeedRequest;
import obnorix.KMIP.TElKMIPReCertifyRequest;
import obnorix.KMIP.TElKMIPRecoverRequest;
import obnorix.KMIP.TElKMIPRegisterRequest;
import obnorix.KMIP.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIP.TElKMIPRekeyRequest;
import obnorix.KMIP.TElKMIPRequestBatchItem;
import obnorix.KMIP.TElKMIPResponseBatchItem;
import obnorix.KMIP.TElKMIPRequestMessage;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPRevokeResponse;
import obnorix.KMIP.TElKMIPSignResponse;
import obnorix.KMIP.TElKMIPSignatureVerifyResponse;
import obnorix.KMIP.TElKMIPRevokeRequest;
import obnorix.KMIP.TElKMIPSignRequest;
import obnorix.KMIP.TElKMIPSignatureVerifyRequest;
import obnorix.KMIP.TElKMIPTemplateAttribute;
import java.util.Date;
import obnorix.KMIP.TElKMIPValidationInformationList;
import obnorix.KMIP.TElKMIPValidateResponse;
import app.crypto.support.DestructibleObject;
import obnorix.KMIP.TElKMIPValidateRequest;

/**
 * Each public method appends one new batch item to the shared FResponseMessage, so repeated calls
 * add more items rather than replacing earlier ones.
 *
 * <p>Base class of a KMIP server. Each operation optionally dumps its inputs and then fills a batch item in the response message.</p>
 *
 * Base for KMIP servers that build a response message one item at a time. Each public method
 * appends exactly one batch item to FResponseMessage, and first logs its inputs when a dumper is
 * active.
 *
 * TElKMIPBaseServer extends TSBBaseObject and
 * implements interface embracing set of functions of KMIP server.<p>
 *
 * Base for KMIP servers that builds a response message one batch item per call. Each public method
 * adds the item for one operation, fills it from its arguments and rejects it when required fields
 * are missing.
 *
 * Base for KMIP servers that build one response message. Each public method appends one batch item
 * to FResponseMessage, so calling several methods produces a multi-item response in call order.
 *
 * Abstract base for KMIP server classes; it collects response batch items in FResponseMessage and
 * checks that each added item has its required parameters.
 *
 * Base for KMIP servers. Each response method appends one batch item to FResponseMessage, so
 * several calls build one message with several items in call order. FIDPlaceholder keeps the
 * identifier from the last call whose status was 0.
 *
 * KMIP server base class. These members build the response messages for
 * the key pair rekey, revoke, RNG retrieve and RNG seed operations,
 * dumping their contents when debug output is enabled.
 *
 * Each public method appends one batch item to FResponseMessage for the operation it names. The
 * item's index comes from addBatchItem, and nothing here relies on the request order.
 *
 * Base for a KMIP server. process() turns one request message into one response message, and
 * subclasses supply the do* hooks that authenticate, authorize and carry out each batch item.
 *
 * Base for KMIP servers that build replies into FResponseMessage. Each public operation method
 * appends exactly one batch item for its operation code. That item carries the given result state,
 * UniqueID, optional extension and correlation value. It then throws if the item is incomplete.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{

	/**
	 * Protocol version of the message being processed. It starts at 0.0 and process() overwrites
	 * it from each incoming message before any checks run. checkRequestOperation and process
	 * compare its major and minor numbers with the response version set by initServer. That
	 * comparison decides whether a load result of 2 is reported as an error or passed over.
	 */
	protected TElKMIPProtocolVersion FRequestProtocolVersion = new TElKMIPProtocolVersion(0, 0);
	/**
     * Message to be sent to the client
     */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
	/**
	 * True only while the current request message has batch error continuation option 2 and the
	 * batch order option set; process() recomputes it for every message. The FIDPlaceholder field
	 * below is emptied by process. The create, create key pair, register, rekey, rekey key pair,
	 * certify, re-certify, derive and recover builders overwrite it when their status is 0, and
	 * locate rewrites it on every call.
	 */
	protected boolean FCanUseIDPlaceholder;
	/**
	 * Written by locate: the single located identifier on success, otherwise "".
	 */
    ////////////
    //Fields
    ////////////
	protected String FIDPlaceholder;
	/**
	 * Holds copies of the request batch items of the message being processed, one entry per item,
	 * each created by TElKMIPBatchItemFactory and filled with assign. clearRequests frees and
	 * empties the list at the start of every process call. getRequests reads entries by index and
	 * returns null past the end.
	 */
	protected ArrayList FRequests = new ArrayList();
	/**
	 * Stored and returned through setConnectionId and getConnectionId; nothing else in this class
	 * reads it.
	 */
	protected long FConnectionId = 0;
	/**
	 * When true, checkRequestOperation refuses with reason 12 the operation codes used here by the
	 * create, register, rekey, derive, certify, attribute add/modify/delete, activate, revoke,
	 * destroy, archive, recover and split-key builders. Other operations pass through and are
	 * dispatched.
	 */
	protected boolean FReadOnly = false;

	/**
	 * Appends an Activate batch item with operation code 18, status AState and AUniqueIdentifier
	 * in its payload. AUniqueID becomes the item's batch unique ID, which getResponseByUniqueID
	 * later matches on. The dump only reads the arguments, so turning the dumper on does not
	 * change the item. When the item is incomplete, the error from BatchItemErrorFactory is thrown
	 * after the item has been added, and the message keeps it.
	 */
	public final void activateObject(int AState, String AUniqueIdentifier, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue)
	{
		// The dumper is read once into a local for the guard; the writes inside the block go back
		// to SBDumper.Dumper each time.
		TElDumper dumper = SBDumper.Dumper;
		// Nothing is logged when no dumper is installed or when its level ordinal is 0, so none of
		// the text in the block is built in that case.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", "Creating response message with result for Activate request");
			// The one-element array is the slot that ArrayHelper.concat fills with the prefixed
			// line; writeString then reads the line back from index 0.
			String[] resultStatus = new String[1];
			ArrayHelper.initStrings(resultStatus, 0);
			resultStatus[0] = "";
			ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(AState), resultStatus);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", resultStatus[0]);
			String[] uniqueIdentifier = new String[1];
			ArrayHelper.initStrings(uniqueIdentifier, 0);
			uniqueIdentifier[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", AUniqueIdentifier, uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", uniqueIdentifier[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", "UniqueID:");
			// Binary values are written with an explicit length. A null AUniqueID is passed with
			// length 0 rather than dereferenced, so a missing batch ID does not break the dump.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", AUniqueID, 0, (AUniqueID != null) ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", AAsynchronousCorrelationValue, 0, (AAsynchronousCorrelationValue != null) ? AAsynchronousCorrelationValue.length : 0);
		}
		// addBatchItem returns the index of the new item, and every call below uses that index.
		// Items accumulate, so a second call adds a second Activate item instead of replacing the
		// first.
		int bi = FResponseMessage.addBatchItem(18, AState);
		// The batch unique ID is set on the generic item before the typed cast sets the payload
		// identifier. The cast assumes code 18 produced a TElKMIPActivateResponse; any other class
		// would throw ClassCastException.
		FResponseMessage.getBatchItem(bi).setUniqueID(AUniqueID);
		((TElKMIPActivateResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(AUniqueIdentifier);
		// A message extension is stored only when non-null, so null leaves the item's default in
		// place. The asynchronous correlation value is stored unconditionally, even when null.
		if (AMessageExtension != null)
		{
			FResponseMessage.getBatchItem(bi).setMessageExtension(AMessageExtension);
		}
		FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);
		// isSet runs only after every field has been filled. Whatever the item class counts as
		// required is judged against the final state, not against the individual arguments.
		if (!FResponseMessage.getBatchItem(bi).isSet())
		{
			// The throw leaves the incomplete item in FResponseMessage. When this runs inside a
			// do* hook called by process, the catch there adds one more failure item after it.
			throw BatchItemErrorFactory.create(FResponseMessage, bi, "Required parameters are not specified");
		}
	}

	/**
	 * Appends an Add Attribute batch item (code 13) holding the target object's identifier and the
	 * attribute that was added. It follows the same order as activateObject: dump, add the item,
	 * fill the payload, set the optional extension and the correlation value, then check
	 * completeness. It never changes FIDPlaceholder.
	 */
	public final void addAttribute(int AState, String AUniqueIdentifier, TElKMIPAttribute AAttribute, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", "Creating response message with information about added attribute to requested object");
			String[] resultStatus = new String[1];
			ArrayHelper.initStrings(resultStatus, 0);
			resultStatus[0] = "";
			ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(AState), resultStatus);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", resultStatus[0]);
			String[] uniqueIdentifier = new String[1];
			ArrayHelper.initStrings(uniqueIdentifier, 0);
			uniqueIdentifier[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", AUniqueIdentifier, uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", uniqueIdentifier[0]);
			// The attribute is dumped as a whole through SBKMIPAttributes.dumperKMIPAttribute,
			// which receives AAttribute exactly as passed.
			SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", AAttribute);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", AUniqueID, 0, (AUniqueID != null) ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", AAsynchronousCorrelationValue, 0, (AAsynchronousCorrelationValue != null) ? AAsynchronousCorrelationValue.length : 0);
		}
		// Code 13 has to match the TElKMIPAddAttributeResponse casts that follow. It is also in
		// the read-only reject list of checkRequestOperation, so in read-only mode process never
		// reaches doAddAttribute.
		int bi = FResponseMessage.addBatchItem(13, AState);
		FResponseMessage.getBatchItem(bi).setUniqueID(AUniqueID);
		((TElKMIPAddAttributeResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(AUniqueIdentifier);
		((TElKMIPAddAttributeResponse)FResponseMessage.getBatchItem(bi)).setAttribute(AAttribute);
		if (AMessageExtension != null)
		{
			FResponseMessage.getBatchItem(bi).setMessageExtension(AMessageExtension);
		}
		FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);
		// Checked after the identifier, attribute, extension and correlation value are stored. A
		// failure throws with the item already appended.
		if (!FResponseMessage.getBatchItem(bi).isSet())
		{
			throw BatchItemErrorFactory.create(FResponseMessage, bi, "Required parameters are not specified");
		}
	}

	/**
	 * Appends an Archive batch item (code 21) for AUniqueIdentifier with status AState. Unlike
	 * certify or registerObject, it leaves FIDPlaceholder untouched even on success.
	 */
	public final void archiveObject(int AState, String AUniqueIdentifier, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "Creating response message with result for Archive request");
			String[] resultStatus = new String[1];
			ArrayHelper.initStrings(resultStatus, 0);
			resultStatus[0] = "";
			ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(AState), resultStatus);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", resultStatus[0]);
			String[] uniqueIdentifier = new String[1];
			ArrayHelper.initStrings(uniqueIdentifier, 0);
			uniqueIdentifier[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", AUniqueIdentifier, uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", uniqueIdentifier[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", AUniqueID, 0, (AUniqueID != null) ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", AAsynchronousCorrelationValue, 0, (AAsynchronousCorrelationValue != null) ? AAsynchronousCorrelationValue.length : 0);
		}
		// Code 21 selects the Archive response class that the next cast expects. Archive is also
		// among the operations that read-only mode refuses before dispatch.
		int bi = FResponseMessage.addBatchItem(21, AState);
		FResponseMessage.getBatchItem(bi).setUniqueID(AUniqueID);
		((TElKMIPArchiveResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(AUniqueIdentifier);
		if (AMessageExtension != null)
		{
			FResponseMessage.getBatchItem(bi).setMessageExtension(AMessageExtension);
		}
		FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);
		// A failed check throws out of the method, and the Archive item stays in FResponseMessage.
		if (!FResponseMessage.getBatchItem(bi).isSet())
		{
			throw BatchItemErrorFactory.create(FResponseMessage, bi, "Required parameters are not specified");
		}
	}

	/**
	 * Appends a Cancel batch item (code 25) that reports ACancellationResult for the asynchronous
	 * operation named by AAsynchronousCorrelationValue. The parameter order differs from the other
	 * builders: the correlation value comes second and the batch unique ID fourth, so positional
	 * calls must follow that order.
	 */
	public final void cancel(int AState, byte[] AAsynchronousCorrelationValue, int ACancellationResult, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "Creating response message with result for Cancel request");
			String[] resultStatus = new String[1];
			ArrayHelper.initStrings(resultStatus, 0);
			resultStatus[0] = "";
			ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(AState), resultStatus);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", resultStatus[0]);
			String[] cancellationResult = new String[1];
			ArrayHelper.initStrings(cancellationResult, 0);
			cancellationResult[0] = "";
			// The cancellation result is logged as a plain integer through intToStr.
			ArrayHelper.concat("Cancellation Result: ", SBStrUtils.intToStr(ACancellationResult), cancellationResult);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", cancellationResult[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", AUniqueID, 0, (AUniqueID != null) ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", AAsynchronousCorrelationValue, 0, (AAsynchronousCorrelationValue != null) ? AAsynchronousCorrelationValue.length : 0);
		}
		// Index of the new Cancel item, reused by every setter below.
		int bi = FResponseMessage.addBatchItem(25, AState);
		FResponseMessage.getBatchItem(bi).setUniqueID(AUniqueID);
		((TElKMIPCancelResponse)FResponseMessage.getBatchItem(bi)).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);
		((TElKMIPCancelResponse)FResponseMessage.getBatchItem(bi)).setCancellationResult(ACancellationResult);
		if (AMessageExtension != null)
		{
			FResponseMessage.getBatchItem(bi).setMessageExtension(AMessageExtension);
		}
		// The correlation value is stored twice: once in the Cancel payload through the cast
		// above, and here on the batch item, as every builder does for its own item.
		FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(bi).isSet())
		{
			throw BatchItemErrorFactory.create(FResponseMessage, bi, "Required parameters are not specified");
		}
	}

	/**
	 * Appends a Certify batch item (code 6) naming the new certificate object, with the template
	 * attributes when ATemplateAttribute is given. On status 0 it also records AUniqueIdentifier
	 * in FIDPlaceholder. That step runs after the completeness check, so a thrown error leaves the
	 * placeholder unchanged.
	 */
	public final void certify(int AState, String AUniqueIdentifier, TElKMIPTemplateAttribute ATemplateAttribute, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Creating response message with information about generate a Certificate object for a public key");
			String[] resultStatus = new String[1];
			ArrayHelper.initStrings(resultStatus, 0);
			resultStatus[0] = "";
			ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(AState), resultStatus);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", resultStatus[0]);
			String[] uniqueIdentifier = new String[1];
			ArrayHelper.initStrings(uniqueIdentifier, 0);
			uniqueIdentifier[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", AUniqueIdentifier, uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", uniqueIdentifier[0]);
			// The template is dumped attribute by attribute only when it is non-null and holds at
			// least one entry. A null or empty template produces no heading at all.
			if ((ATemplateAttribute != null) && (ATemplateAttribute.getCount() > 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Template Attributes:");
				// upperBound is Count-1, so a template of three attributes dumps indexes 0, 1 and
				// 2.
				for (int i = 0, upperBound = ATemplateAttribute.getCount() - 1; i <= upperBound; i++)
				{
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", ATemplateAttribute.getItem(i));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", AUniqueID, 0, (AUniqueID != null) ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", AAsynchronousCorrelationValue, 0, (AAsynchronousCorrelationValue != null) ? AAsynchronousCorrelationValue.length : 0);
		}
		// Code 6 selects the Certify response class used by the casts below.
		int bi = FResponseMessage.addBatchItem(6, AState);
		FResponseMessage.getBatchItem(bi).setUniqueID(AUniqueID);
		((TElKMIPCertifyResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(AUniqueIdentifier);
		// The template is transferred with assign onto the item's own template object rather than
		// by setting a reference. A null template skips the call.
		if (ATemplateAttribute != null)
		{
			((TElKMIPCertifyResponse)FResponseMessage.getBatchItem(bi)).getTemplateAttribute().assign(ATemplateAttribute);
		}
		if (AMessageExtension != null)
		{
			FResponseMessage.getBatchItem(bi).setMessageExtension(AMessageExtension);
		}
		FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(bi).isSet())
		{
			throw BatchItemErrorFactory.create(FResponseMessage, bi, "Required parameters are not specified");
		}
		// Only status 0 updates FIDPlaceholder. Any other status keeps the value from the previous
		// successful builder, or the empty string that process sets.
		if (AState == 0)
		{
			FIDPlaceholder = AUniqueIdentifier;
		}
	}

	/**
	 * Runs once when the class loads and calls fpc_init_typed_consts_helper, whose body in this
	 * class is empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}



    /**
     * Appends a Check batch item (code 9) with the object identifier, usage mask, usage limits
     * count and lease time. When resultStatus is 1 it also sets result reason 12, which
     * baseFailureResponse labels Permission denied; other statuses leave the reason unset. The
     * five-argument overload near the end of the class calls this method with zeros for the mask,
     * the count and the lease.
     */
    public final void check(int resultStatus, String uniqueIdentifier, int cryptographicUsageMask, long usageLimitsCount, int leaseTime, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "Creating response message with information about check for the use of a Managed Object");
            String[] resultStatusText = new String[1];
            ArrayHelper.initStringArray(resultStatusText, 0);
            resultStatusText[0] = "";
            ArrayHelper.concatTo("ResultStatus: ", SBStrUtils.intToStr(resultStatus), resultStatusText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", resultStatusText[0]);
            String[] uniqueIdentifierText = new String[1];
            ArrayHelper.initStringArray(uniqueIdentifierText, 0);
            uniqueIdentifierText[0] = "";
            ArrayHelper.concatTo("UniqueIdentifier: ", uniqueIdentifier, uniqueIdentifierText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", uniqueIdentifierText[0]);
            String[] usageMaskText = new String[1];
            ArrayHelper.initStringArray(usageMaskText, 0);
            usageMaskText[0] = "";
            ArrayHelper.concatTo("CryptographicUsageMask: ", SBStrUtils.intToStr(cryptographicUsageMask), usageMaskText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", usageMaskText[0]);
            String[] usageLimitsText = new String[1];
            ArrayHelper.initStringArray(usageLimitsText, 0);
            usageLimitsText[0] = "";
            // usageLimitsCount is a long but goes through the same intToStr helper as the int
            // values.
            ArrayHelper.concatTo("UsageLimitsCount: ", SBStrUtils.intToStr(usageLimitsCount), usageLimitsText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", usageLimitsText[0]);
            String[] leaseTimeText = new String[1];
            ArrayHelper.initStringArray(leaseTimeText, 0);
            leaseTimeText[0] = "";
            ArrayHelper.concatTo("LeaseTime: ", SBStrUtils.intToStr(leaseTime), leaseTimeText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", leaseTimeText[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", uniqueId, 0, (uniqueId != null) ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
        }

        // Code 9 selects the Check response class that the four payload casts below rely on.
        int batchId = FResponseMessage.addBatchItem(9, resultStatus);
        FResponseMessage.getBatchItem(batchId).setUniqueID(uniqueId);

        // Status 1 is the same failure status that failureResponse uses. Here the reason is fixed
        // at 12 instead of being passed in, so a failed Check always carries that reason.
        if (resultStatus == 1) {
            FResponseMessage.getBatchItem(batchId).setResultReason(12);
        }

        (((TElKMIPCheckResponse)FResponseMessage.getBatchItem(batchId))).setUniqueIdentifier(uniqueIdentifier);
        (((TElKMIPCheckResponse)FResponseMessage.getBatchItem(batchId))).setCryptographicUsageMask(cryptographicUsageMask);
        (((TElKMIPCheckResponse)FResponseMessage.getBatchItem(batchId))).setUsageLimitsCount(usageLimitsCount);
        (((TElKMIPCheckResponse)FResponseMessage.getBatchItem(batchId))).setLeaseTime(leaseTime);

        // A null extension is skipped; the correlation value on the next line is stored even when
        // null.
        if (messageExtension != null)
            FResponseMessage.getBatchItem(batchId).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(batchId).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        // Completeness is judged after the reason, the payload, the extension and the correlation
        // value are all in place.
        if (!FResponseMessage.getBatchItem(batchId).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, batchId, "Required parameters are not specified");

    }

    /**
     * Appends a Create Key Pair batch item (code 2) carrying both new key identifiers and, when
     * supplied, each key's template attributes. On status 0 FIDPlaceholder takes the private key
     * identifier; the public key identifier is never stored there.
     */
    public final void createKeyPair(int resultStatus, String privateKeyUniqueIdentifier, String publicKeyUniqueIdentifier, TElKMIPTemplateAttribute privateKeyTemplateAttribute, TElKMIPTemplateAttribute publicKeyTemplateAttribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "Creating response message with information about the new key pair");
            String[] resultStatusText = new String[1];
            ArrayHelper.initStringArray(resultStatusText, 0);
            resultStatusText[0] = "";
            ArrayHelper.concatTo("ResultStatus: ", SBStrUtils.intToStr(resultStatus), resultStatusText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", resultStatusText[0]);
            String[] privateKeyIdText = new String[1];
            ArrayHelper.initStringArray(privateKeyIdText, 0);
            privateKeyIdText[0] = "";
            ArrayHelper.concatTo("PrivateKeyUniqueIdentifier: ", privateKeyUniqueIdentifier, privateKeyIdText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", privateKeyIdText[0]);
            String[] publicKeyIdText = new String[1];
            ArrayHelper.initStringArray(publicKeyIdText, 0);
            publicKeyIdText[0] = "";
            ArrayHelper.concatTo("PublicKeyUniqueIdentifier: ", publicKeyUniqueIdentifier, publicKeyIdText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", publicKeyIdText[0]);

            // Each template is dumped under its own heading only when non-null and non-empty. A
            // null private template does not stop the public one from being dumped.
            if ((privateKeyTemplateAttribute != null) && (privateKeyTemplateAttribute.getCount() > 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "PrivateKey Template Attributes:");
                for (int i = 0, stop = privateKeyTemplateAttribute.getCount() - 1; i <= stop; i++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", privateKeyTemplateAttribute.getItem(i));
            }

            if ((publicKeyTemplateAttribute != null) && (publicKeyTemplateAttribute.getCount() > 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "PublicKey Template Attributes:");
                for (int i = 0, stop = publicKeyTemplateAttribute.getCount() - 1; i <= stop; i++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", publicKeyTemplateAttribute.getItem(i));
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", uniqueId, 0, (uniqueId != null) ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
        }

        // Code 2 selects the key-pair response class. That class's setters store both identifiers,
        // which are taken as given and may be null.
        int batchId = FResponseMessage.addBatchItem(2, resultStatus);
        FResponseMessage.getBatchItem(batchId).setUniqueID(uniqueId);

        (((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(batchId))).setPrivateKeyUniqueIdentifier(privateKeyUniqueIdentifier);
        (((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(batchId))).setPublicKeyUniqueIdentifier(publicKeyUniqueIdentifier);
        // The two templates are assigned independently, so a caller may pass one and null for the
        // other.
        if (privateKeyTemplateAttribute != null)
            (((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(batchId))).getPrivateKeyTemplateAttribute().assign(privateKeyTemplateAttribute);
        if (publicKeyTemplateAttribute != null)
            (((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(batchId))).getPublicKeyTemplateAttribute().assign(publicKeyTemplateAttribute);

        if (messageExtension != null)
            FResponseMessage.getBatchItem(batchId).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(batchId).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        if (!FResponseMessage.getBatchItem(batchId).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, batchId, "Required parameters are not specified");

        // Runs only after a complete item with status 0. An exception from the check above skips
        // it.
        if (resultStatus == 0)
            FIDPlaceholder = privateKeyUniqueIdentifier;

    }

    /**
     * Appends a Create batch item (code 1) with the object type as an integer, the new identifier
     * and the optional template. On status 0 the identifier becomes FIDPlaceholder.
     */
    public final void createObject(int resultStatus, int objectType, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Creating response message with information about the new object");
            String[] resultStatusText = new String[1];
            ArrayHelper.initStringArray(resultStatusText, 0);
            resultStatusText[0] = "";
            ArrayHelper.concatTo("ResultStatus: ", SBStrUtils.intToStr(resultStatus), resultStatusText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", resultStatusText[0]);
            String[] objectTypeText = new String[1];
            ArrayHelper.initStringArray(objectTypeText, 0);
            objectTypeText[0] = "";
            ArrayHelper.concatTo("ObjectType: ", SBStrUtils.intToStr(objectType), objectTypeText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", objectTypeText[0]);
            String[] uniqueIdentifierText = new String[1];
            ArrayHelper.initStringArray(uniqueIdentifierText, 0);
            uniqueIdentifierText[0] = "";
            ArrayHelper.concatTo("UniqueIdentifier: ", uniqueIdentifier, uniqueIdentifierText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", uniqueIdentifierText[0]);

            // Template attributes are listed only for a non-null, non-empty template; otherwise
            // the dump goes straight to the binary IDs.
            if ((templateAttribute != null) && (templateAttribute.getCount() > 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Template Attributes:");
                for (int i = 0, stop = templateAttribute.getCount() - 1; i <= stop; i++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", templateAttribute.getItem(i));
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", uniqueId, 0, (uniqueId != null) ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
        }

        // Code 1 is the first entry of checkRequestOperation's read-only list, so in read-only
        // mode process does not call doCreateObject for Create requests.
        int batchId = FResponseMessage.addBatchItem(1, resultStatus);
        FResponseMessage.getBatchItem(batchId).setUniqueID(uniqueId);

        (((TElKMIPCreateResponse)FResponseMessage.getBatchItem(batchId))).setObjectType(objectType);
        (((TElKMIPCreateResponse)FResponseMessage.getBatchItem(batchId))).setUniqueIdentifier(uniqueIdentifier);
        if (templateAttribute != null)
            (((TElKMIPCreateResponse)FResponseMessage.getBatchItem(batchId))).getTemplateAttribute().assign(templateAttribute);

        if (messageExtension != null)
            FResponseMessage.getBatchItem(batchId).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(batchId).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        if (!FResponseMessage.getBatchItem(batchId).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, batchId, "Required parameters are not specified");

        // FIDPlaceholder changes only after a complete item with status 0.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier;

    }
	
	/**
	 * <p>Creates a response message with information about the new split key.</p>
	 */
	public final void createSplitKey(int resultStatus, String[] uniqueIdentifiers, TElKMIPTemplateAttribute attribute, byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asyncCorrelationValue) {
		// Appends a Create Split Key batch item (code 40) that lists every split key identifier in
		// array order, with the template when given; it never updates FIDPlaceholder. i and j
		// advance together in both loops below, so j always equals i and indexes
		// uniqueIdentifiers.
		int i, j;
		// Together with the next line, this is the same dumper and nonzero-level guard that the
		// other builders write as one condition.
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Creating response message with information about the new split key");
				String[] tmparr = new String[1];
				ArrayHelper.fillEmpty(tmparr, 0);
				tmparr[0] = "";
				ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), tmparr);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", tmparr[0]);
				// A null or zero-length array is logged as "UniqueIdentifiers: empty"; otherwise
				// the identifiers are joined with ", ".
				if ((uniqueIdentifiers != null) && (uniqueIdentifiers.length > 0)) {
					String str = "UniqueIdentifiers: ";
					j = -1;
					// The loop stops at length-2 so that every identifier but the last gets a
					// trailing separator. For {a, b, c} it builds "UniqueIdentifiers: a, b, " and
					// the step after the loop adds c. With a single identifier the loop does not
					// run.
					for (i = 0; i <= ((null != (uniqueIdentifiers) ?  (((String[])uniqueIdentifiers).length) : 0) - 2); i++) {
						j++;
						String[] tmparr1 = new String[1];
						ArrayHelper.fillEmpty(tmparr1, 0);
						tmparr1[0] = str;
						// The three-part array holds the text so far, the next identifier and the
						// separator. concatAll joins them into tmparr1[0], which becomes the new
						// str.
						String[] tmparr2 = new String[3];
						ArrayHelper.fillEmpty(tmparr2, 0);
						tmparr2[0] = str;
						tmparr2[1] = uniqueIdentifiers[j];
						tmparr2[2] = ", ";
						ArrayHelper.concatAll(tmparr1, tmparr2);
						str = tmparr1[0];
					}
					String[] tmparr3 = new String[1];
					ArrayHelper.fillEmpty(tmparr3, 0);
					tmparr3[0] = str;
					// The last element, at index length-1, is appended without a separator. The
					// branch already requires a non-empty array, so the index is at least 0.
					ArrayHelper.concat(str, uniqueIdentifiers[(null != (uniqueIdentifiers) ?  (((String[])uniqueIdentifiers).length) : 0) - 1], tmparr3);
					str = tmparr3[0];
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", str);
				}
				else {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "UniqueIdentifiers: empty");
				}
				if ((attribute != null) && (attribute.getCount() > 0)) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Template Attributes:");
					for (i = 0; i <= attribute.getCount() - 1; i++) {
						SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", attribute.getItem(i));
					}
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "UniqueID:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", uniqueId, 0, null != (uniqueId) ? (((byte[])uniqueId).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Asynchronous Correlation Value:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", asyncCorrelationValue, 0, null != (asyncCorrelationValue) ? (((byte[])asyncCorrelationValue).length) : 0);
			}
		}

		int index;
		// Code 40 selects the split-key response class that the loop below casts to. Create Split
		// Key is in the read-only reject list.
		index = FResponseMessage.addBatchItem(40, resultStatus);
		FResponseMessage.getBatchItem(index).setUniqueID(uniqueId);
		j = -1;
		// A null array gives an upper bound of -1, so nothing is added. Otherwise
		// addUniqueIdentifier is called once per element in array order.
		for (i = 0; i <= ((null != (uniqueIdentifiers) ?  (((String[])uniqueIdentifiers).length) : 0) - 1); i++) {
			j++;
			((TElKMIPCreateSplitKeyResponse)FResponseMessage.getBatchItem(index)).addUniqueIdentifier(uniqueIdentifiers[j]);
		}
		// The template is assigned only when supplied; null leaves the item's template as created.
		if (attribute != null) {
			((TElKMIPCreateSplitKeyResponse)FResponseMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if (extension != null) {
			FResponseMessage.getBatchItem(index).setMessageExtension(extension);
		}
		FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(asyncCorrelationValue);
		// Checked after the identifier list, template, extension and correlation value are set.
		// Failure throws with the item already appended.
		if (!FResponseMessage.getBatchItem(index).isSet()) {
			throw BatchItemErrorFactory.create(FResponseMessage, index, "Required parameters are not specified");
		}
	}

	/**
	 * <p>Creates a response message with result of decryption operation.</p>
	 */
	public final void decrypt(int resultStatus, String uniqueIdentifier, byte[] data, byte[] correlationValue, byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asyncCorrelationValue) {
		// Appends a Decrypt batch item (code 32) holding the object identifier, the decrypted data
		// and the correlation value. index receives the new item's position in FResponseMessage.
		int index;
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Creating response message with result of decryption operation");
				String[] tmparr = new String[1];
				ArrayHelper.fillEmpty(tmparr, 0);
				tmparr[0] = "";
				ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), tmparr);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", tmparr[0]);
				String[] tmparr1 = new String[1];
				ArrayHelper.fillEmpty(tmparr1, 0);
				tmparr1[0] = "";
				ArrayHelper.concat("UniqueIdentifier: ", uniqueIdentifier, tmparr1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", tmparr1[0]);
				// The decrypted data is tagged ddlTrace, while the other values are tagged
				// ddlDebug, so the payload bytes carry a different detail level from the rest of
				// the dump.
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Data:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", data, 0, null != (data) ? (((byte[])data).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "CorrelationValue:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", correlationValue, 0, null != (correlationValue) ? (((byte[])correlationValue).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "UniqueID:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", uniqueId, 0, null != (uniqueId) ? (((byte[])uniqueId).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Asynchronous Correlation Value:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", asyncCorrelationValue, 0, null != (asyncCorrelationValue) ? (((byte[])asyncCorrelationValue).length) : 0);
			}
		}

		// Code 32 selects the Decrypt response class used by the three payload casts below.
		index = FResponseMessage.addBatchItem(32, resultStatus);
		FResponseMessage.getBatchItem(index).setUniqueID(uniqueId);
		((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(index)).setData(data);
		((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(index)).setCorrelationValue(correlationValue);
		if (extension != null) {
			FResponseMessage.getBatchItem(index).setMessageExtension(extension);
		}
		FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(asyncCorrelationValue);
		// Runs after data, correlation value, extension and async value are stored. An incomplete
		// item throws but stays in the message.
		if (!FResponseMessage.getBatchItem(index).isSet()) {
			throw BatchItemErrorFactory.create(FResponseMessage, index, "Required parameters are not specified");
		}
	}

	/**
	 * <p>Creates a response message with information about deleted attribute of requested object.</p>
	 */
	public final void deleteAttribute(int resultStatus, String uniqueIdentifier, TElKMIPAttribute attribute, byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asyncCorrelationValue) {
		// Appends a Delete Attribute batch item (code 15) naming the object and the removed
		// attribute. In read-only mode, process refuses Delete Attribute requests before
		// doDeleteAttribute is called.
		int index;
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", "Creating response message with information about deleted attribute of requested object");
				String[] tmparr = new String[1];
				ArrayHelper.fillEmpty(tmparr, 0);
				tmparr[0] = "";
				ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), tmparr);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", tmparr[0]);
				String[] tmparr1 = new String[1];
				ArrayHelper.fillEmpty(tmparr1, 0);
				tmparr1[0] = "";
				ArrayHelper.concat("UniqueIdentifier: ", uniqueIdentifier, tmparr1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", tmparr1[0]);
				// The deleted attribute is dumped as one unit through SBKMIPAttributes, not field
				// by field.
				SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", attribute);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", "UniqueID:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", uniqueId, 0, null != (uniqueId) ? (((byte[])uniqueId).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", "Asynchronous Correlation Value:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", asyncCorrelationValue, 0, null != (asyncCorrelationValue) ? (((byte[])asyncCorrelationValue).length) : 0);
			}
		}

		// Code 15 selects the delete-attribute response class for the casts that follow.
		index = FResponseMessage.addBatchItem(15, resultStatus);
		FResponseMessage.getBatchItem(index).setUniqueID(uniqueId);
		((TElKMIPDeleteAttributeResponse)FResponseMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPDeleteAttributeResponse)FResponseMessage.getBatchItem(index)).setAttribute(attribute);
		if (extension != null) {
			FResponseMessage.getBatchItem(index).setMessageExtension(extension);
		}
		FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(asyncCorrelationValue);
		if (!FResponseMessage.getBatchItem(index).isSet()) {
			throw BatchItemErrorFactory.create(FResponseMessage, index, "Required parameters are not specified");
		}
	}

	/**
	 * <p>Creates a response message with information about derive a Symmetric Key or Secret Data object from keys or Secret Data objects.</p>
	 */
	public final void deriveKey(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute attribute, byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asyncCorrelationValue) {
		// Appends a Derive Key batch item (code 5) naming the derived object and its optional
		// template. On status 0 the identifier is also recorded in FIDPlaceholder, after the
		// completeness check.
		int index;
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Creating response message with information about derive a Symmetric Key or Secret Data object from keys or Secret Data objects");
				String[] tmparr = new String[1];
				ArrayHelper.fillEmpty(tmparr, 0);
				tmparr[0] = "";
				ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), tmparr);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", tmparr[0]);
				String[] tmparr1 = new String[1];
				ArrayHelper.fillEmpty(tmparr1, 0);
				tmparr1[0] = "";
				ArrayHelper.concat("UniqueIdentifier: ", uniqueIdentifier, tmparr1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", tmparr1[0]);
				// Attributes are dumped one call per index from 0 to Count-1, and only for a
				// non-empty template.
				if ((attribute != null) && (attribute.getCount() > 0)) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Template Attributes:");
					for (int i = 0; i <= attribute.getCount() - 1; i++) {
						SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", attribute.getItem(i));
					}
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "UniqueID:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", uniqueId, 0, null != (uniqueId) ? (((byte[])uniqueId).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Asynchronous Correlation Value:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", asyncCorrelationValue, 0, null != (asyncCorrelationValue) ? (((byte[])asyncCorrelationValue).length) : 0);
			}
		}

		// Code 5 selects the Derive Key response class. Derive Key is also in the read-only reject
		// list.
		index = FResponseMessage.addBatchItem(5, resultStatus);
		FResponseMessage.getBatchItem(index).setUniqueID(uniqueId);
		((TElKMIPDeriveKeyResponse)FResponseMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		if (attribute != null) {
			((TElKMIPDeriveKeyResponse)FResponseMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if (extension != null) {
			FResponseMessage.getBatchItem(index).setMessageExtension(extension);
		}
		FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(asyncCorrelationValue);
		// Must pass before FIDPlaceholder is touched, so an incomplete item never changes it.
		if (!FResponseMessage.getBatchItem(index).isSet()) {
			throw BatchItemErrorFactory.create(FResponseMessage, index, "Required parameters are not specified");
		}
		// Remember the identifier of the derived object on success
		if (resultStatus == 0) {
			FIDPlaceholder = uniqueIdentifier;
		}
	}

	/**
	 *Adds a batch item with the result of a Destroy request to the response message.
	 *
	 *@param resultStatus                                          Response result status.
	 *@param uniqueIdentifier                                      Object unique identifier.
	 *@param uniqueId                                              Batch item unique ID.
	 *@param messageExtension                                      Message extension.
	 *@param asynchronousCorrelationValue                          Asynchronous correlation value.
	 */
	public final void destroyObject(int resultStatus, String uniqueIdentifier, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
	{
		// Typed view of the new item, so the payload identifier is set through a single cast.
		TElKMIPDestroyResponse batchItm;
		int itemIdx;

		// Read once for the guard; the writes inside use SBDumper.Dumper directly.
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] stringBuilder;

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "Creating response message with result for Destroy request");

			// stringBuilder is reallocated before each line, so every line starts from a fresh
			// empty slot before concat fills it.
			stringBuilder = new String[1];
			ArrayHelper.initElement(stringBuilder, 0);
			stringBuilder[0] = "";
			ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), stringBuilder);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", stringBuilder[0]);

			stringBuilder = new String[1];
			ArrayHelper.initElement(stringBuilder, 0);
			stringBuilder[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", uniqueIdentifier, stringBuilder);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", stringBuilder[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "UniqueID:");

			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "Asynchronous Correlation Value:");

			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
		}

		// 20 = Destroy operation
		itemIdx = this.FResponseMessage.addBatchItem(20, resultStatus);

		// The batch unique ID is set on the generic item before the typed view is taken.
		this.FResponseMessage.getBatchItem(itemIdx).setUniqueID(uniqueId);

		// The cast assumes code 20 produced a TElKMIPDestroyResponse. destroyObject never changes
		// FIDPlaceholder, whatever the status.
		batchItm = (TElKMIPDestroyResponse)this.FResponseMessage.getBatchItem(itemIdx);
		batchItm.setUniqueIdentifier(uniqueIdentifier);

		if (messageExtension != null) {
			this.FResponseMessage.getBatchItem(itemIdx).setMessageExtension(messageExtension);
		}

		this.FResponseMessage.getBatchItem(itemIdx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

		// A failed check throws and leaves the Destroy item in the message.
		if (!this.FResponseMessage.getBatchItem(itemIdx).isSet()) {
			throw BatchItemErrorFactory.create(this.FResponseMessage, itemIdx, "Required parameters are not specified");
		}
	}

	/**
	 *Adds a batch item with the result of a Discover Versions request to the response message.
	 *
	 *@param resultStatus                                          Response result status.
	 *@param protocolVersions                                      Protocol versions.
	 *@param uniqueId                                              Batch item unique ID.
	 *@param messageExtension                                      Message extension.
	 *@param asynchronousCorrelationValue                          Asynchronous correlation value.
	 */
	public final void discoverVersions(int resultStatus, TElKMIPProtocolVersionList protocolVersions, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
	{
		// Typed view of the Discover Versions item, used once to reach its version list.
		TElKMIPDiscoverVersionsResponse batchItm;
		int itemIdx;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] stringBuilder;
			// tmpForVar holds Count-1 as the loop's upper bound; its initial 0 matters only when
			// the list is null or empty.
			int tmpForVar = 0;

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Creating response message with result for Discover Versions request");

			stringBuilder = new String[1];
			ArrayHelper.initElement(stringBuilder, 0);
			stringBuilder[0] = "";
			ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), stringBuilder);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", stringBuilder[0]);

			// A null list and an empty list both log "Protocol Versions: NULL".
			if (protocolVersions != null && protocolVersions.getCount() > 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions:");
				tmpForVar = protocolVersions.getCount() - 1;
				// Always true after the count check above. For two versions, the loop writes Major
				// and Minor for index 0 and then for index 1.
				if (tmpForVar >= 0)
				{
					for (int tmpFor = 0; tmpFor <= tmpForVar; tmpFor++)
					{
						stringBuilder = new String[1];
						ArrayHelper.initElement(stringBuilder, 0);
						stringBuilder[0] = "";
						ArrayHelper.concat("Major: ", SBStrUtils.intToStr(protocolVersions.getItem(tmpFor).getMajor()), stringBuilder);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
														"SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", stringBuilder[0]);
						stringBuilder = new String[1];
						ArrayHelper.initElement(stringBuilder, 0);
						stringBuilder[0] = "";
						ArrayHelper.concat("Minor: ", SBStrUtils.intToStr(protocolVersions.getItem(tmpFor).getMinor()), stringBuilder);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
														"SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", stringBuilder[0]);
					}
				}
			}
			else
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions: NULL");

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "UniqueID:");

			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Asynchronous Correlation Value:");

			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
		}

		// 30 = Discover Versions operation
		itemIdx = this.FResponseMessage.addBatchItem(30, resultStatus);

		// Sets the batch unique ID first, in the same order as the other builders.
		this.FResponseMessage.getBatchItem(itemIdx).setUniqueID(uniqueId);

		batchItm = (TElKMIPDiscoverVersionsResponse)this.FResponseMessage.getBatchItem(itemIdx);
		// The response's own version list is filled from protocolVersions through assign, rather
		// than by storing the caller's list object.
		batchItm.getProtocolVersions().assign(protocolVersions);

		if (messageExtension != null) {
			this.FResponseMessage.getBatchItem(itemIdx).setMessageExtension(messageExtension);
		}
		this.FResponseMessage.getBatchItem(itemIdx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

		if (!this.FResponseMessage.getBatchItem(itemIdx).isSet()) {
			throw BatchItemErrorFactory.create(this.FResponseMessage, itemIdx, "Required parameters are not specified");
		}
	}

	/**
	 *Adds a batch item with the result of an encryption operation to the response message.
	 *
	 *@param resultStatus                                          Response result status.
	 *@param uniqueIdentifier                                      Object unique identifier.
	 *@param data                                                  Encrypted data.
	 *@param iVCounterNonce                                        IV/Counter/Nonce.
	 *@param correlationValue                                      Correlation value.
	 *@param uniqueId                                              Batch item unique ID.
	 *@param messageExtension                                      Message extension.
	 *@param asynchronousCorrelationValue                          Asynchronous correlation value.
	 */
	public final void encrypt(int resultStatus, String uniqueIdentifier, byte[] data, byte[] iVCounterNonce, byte[] correlationValue, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
	{
		// Typed view of the Encrypt item, used for the payload fields below.
		TElKMIPEncryptResponse batchItm;
		int itemIdx;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] stringBuilder;

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Creating response message with result of encryption operation");

			stringBuilder = new String[1];
			ArrayHelper.initElement(stringBuilder, 0);
			stringBuilder[0] = "";
			ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), stringBuilder);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", stringBuilder[0]);

			stringBuilder = new String[1];
			ArrayHelper.initElement(stringBuilder, 0);
			stringBuilder[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", uniqueIdentifier, stringBuilder);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", stringBuilder[0]);

			// The ciphertext is tagged ddlTrace, unlike the IV, the correlation value and the IDs,
			// which are tagged ddlDebug.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Data:");

			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "Encrypt", data, 0, data != null ? data.length : 0);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "IV/Counter/Nonce:");

			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "Encrypt", iVCounterNonce, 0, iVCounterNonce != null ? iVCounterNonce.length : 0);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "CorrelationValue:");

			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "Encrypt", correlationValue, 0, correlationValue != null ? correlationValue.length : 0);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "UniqueID:");

			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "Encrypt", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Asynchronous Correlation Value:");

			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "Encrypt", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
		}

		// 31 = Encrypt operation
		itemIdx = this.FResponseMessage.addBatchItem(31, resultStatus);

		// Code 31 comes from the call above; the batch unique ID goes on before the typed view is
		// taken.
		this.FResponseMessage.getBatchItem(itemIdx).setUniqueID(uniqueId);
		batchItm = (TElKMIPEncryptResponse)this.FResponseMessage.getBatchItem(itemIdx);

		batchItm.setUniqueIdentifier(uniqueIdentifier);

		// The data, the IV/counter/nonce and the correlation value are stored as given, null
		// included; only the extension has a null check.
		batchItm.setData(data);
		batchItm.setIVCounterNonce(iVCounterNonce);
		batchItm.setCorrelationValue(correlationValue);

		if (messageExtension != null) {
			this.FResponseMessage.getBatchItem(itemIdx).setMessageExtension(messageExtension);
		}
		this.FResponseMessage.getBatchItem(itemIdx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

		if (!this.FResponseMessage.getBatchItem(itemIdx).isSet()) {
			throw BatchItemErrorFactory.create(this.FResponseMessage, itemIdx, "Required parameters are not specified");
		}
	}

	/**
	 *Adds a batch item with error information to the response message.
	 *
	 *@param operation                                             Operation code.
	 *@param resultReason                                          Result reason.
	 *@param resultMessage                                         Result message.
	 *@param messageId                                             Batch item unique ID.
	 *@param messageExtension                                      Message extension.
	 *@return the result reason.
	 */
	public final int failureResponse(int operation, int resultReason, String resultMessage, byte[] messageId, TElKMIPMessageExtension messageExtension)
	{
		// result mirrors resultReason. For any nonzero reason, callers such as
		// checkRequestOperation and process see a nonzero value and treat the item as failed.
		int result = 0;
		int itemIdx;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] stringBuilder;

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", "Creating response message with error information");

			stringBuilder = new String[1];
			ArrayHelper.initElement(stringBuilder, 0);
			stringBuilder[0] = "";
			// The dump logs the operation and the message text; resultReason itself is not logged.
			ArrayHelper.concat("Operation: ", SBStrUtils.intToStr(operation), stringBuilder);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", stringBuilder[0]);

			stringBuilder = new String[1];
			ArrayHelper.initElement(stringBuilder, 0);
			stringBuilder[0] = "";
			ArrayHelper.concat("ResultMessage: ", resultMessage, stringBuilder);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", stringBuilder[0]);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", messageId, 0, messageId != null ? messageId.length : 0);
		}

		// 1 = failure result status
		itemIdx = FResponseMessage.addBatchItem(operation, 1);

		// The item has status 1 from the call above. Reason, message and batch ID are then
		// attached. Unlike the success builders, no asynchronous correlation value is set.
		FResponseMessage.getBatchItem(itemIdx).setResultReason(resultReason);
		FResponseMessage.getBatchItem(itemIdx).setResultMessage(resultMessage);
		FResponseMessage.getBatchItem(itemIdx).setUniqueID(messageId);
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(itemIdx).setMessageExtension(messageExtension);
		}
		// Set before the completeness check, but that check throws instead of returning, so
		// callers only see this value when the item is complete.
		result = resultReason;

		if (!FResponseMessage.getBatchItem(itemIdx).isSet()) {
			throw BatchItemErrorFactory.create(FResponseMessage, itemIdx, "Required parameters are not specified");
		}

		return result;
	}

	/**
	 * Appends a Get Attribute List batch item (code 12) with the object identifier and every name
	 * from AttributeNames in index order. Both the dump and the copy loop call getCount on
	 * AttributeNames without a null check, so callers pass a list, possibly empty.
	 */
	public final void getAttributeList( int ResultStatus, String UniqueIdentifier, TElStringList AttributeNames, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue )
	{
		// LError only assembles the dump line listing the names; it plays no part in the response.
		String LError = null;
		int LBatchItemID = 0;

		//Dump information about parameters that will be sent to the client
		if ( SBDumper.Dumper != null &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		 {
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "Creating response message with attribute names of requested object" );
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", ("ResultStatus: " + SBStrUtils.intToStr( ResultStatus )));
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", ("UniqueIdentifier: " + UniqueIdentifier));

			 LError = "";
			 // An empty list logs "Attribute Names: empty"; the += appends to the empty string
			 // assigned just above.
			 if ( AttributeNames.getCount() <= 0 )
				LError += "Attribute Names: empty";    
			 else
			 {
				LError = "Attribute Names: ";
				// Stops before the last index so every name but the last is followed by ", ".
				// Names x and y give "Attribute Names: x, y".
				for (int lcv = 0; lcv < (AttributeNames.getCount() - 1);lcv++ ) {
					LError += AttributeNames.getString(lcv) + ", ";
				}
					
				// Safe only because this branch runs with Count at least 1, so index Count-1
				// exists.
				LError += AttributeNames.getString(AttributeNames.getCount() - 1);
			 }
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", LError );
			
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "UniqueID:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", UniqueID, 0, (UniqueID != null ? UniqueID.length : 0) );
			
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "Asynchronous Correlation Value:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0) );
		 }//if

		 //Add new batch item to the response
		 LBatchItemID = FResponseMessage.addBatchItem( 12, ResultStatus );
		 
		 FResponseMessage.getBatchItem(LBatchItemID).setUniqueID(UniqueID);
		 ((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setUniqueIdentifier(UniqueIdentifier);         
		 
											 
		 // Names are copied in index order. With an empty list nothing is added and the item
		 // carries only the identifier and the common fields.
		 for (int i=0; i<=(AttributeNames.getCount() - 1); i++)
		 {			
			 ((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItem(LBatchItemID))).addAttributeName(AttributeNames.getString(i));			
		 }
		 
		 if ( MessageExtension != null ) 
			FResponseMessage.getBatchItem(LBatchItemID).setMessageExtension(MessageExtension);

		 FResponseMessage.getBatchItem(LBatchItemID).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);

		 //Raise an exception if required field was not set
		 if ( !FResponseMessage.getBatchItem(LBatchItemID).isSet() )
			throw BatchItemErrorFactory.create( FResponseMessage, LBatchItemID, "Required parameters are not specified" );
	}

	/**
	 * Appends a Get Attributes batch item (code 11) with the object identifier and, when
	 * Attributes is given, its contents assigned into the item's own attribute list.
	 */
	public final void getAttributes( int ResultStatus, String UniqueIdentifier, TElKMIPAttributesList Attributes, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue )
	{
		int LBatchItemID = 0;

		//Dump information about parameters that will be sent to the client
		if ( SBDumper.Dumper != null &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		 {
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Creating response message with information about attributes of requested object" );
			
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", ("ResultStatus: " + SBStrUtils.intToStr(ResultStatus)));
			
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", ("UniqueIdentifier: " + UniqueIdentifier) );
			
			
			 // Only the number of attributes is logged, not the attributes themselves; null is
			 // logged as "Attributes: NULL".
			 if ( Attributes == null )
				SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Attributes: NULL" );
			
			 else
			 {
				
				SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", ("Attributes Count: " + SBStrUtils.intToStr(Attributes.getCount())) );
			 }
		
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "UniqueID:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", UniqueID, 0, (UniqueID != null ? UniqueID.length : 0) );
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Asynchronous Correlation Value:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0) );
		
		 }//if

		 //Add new batch item to the response
		 LBatchItemID = FResponseMessage.addBatchItem( 11, ResultStatus );
		 
		 FResponseMessage.getBatchItem(LBatchItemID).setUniqueID(UniqueID);
		 ((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setUniqueIdentifier(UniqueIdentifier);
		 
		 // A null list skips assign and leaves the item's attribute list as created.
		 if ( Attributes != null )
		 {
			((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItem(LBatchItemID))).getAttributes().assign(Attributes);
		 }

		 if ( MessageExtension != null )
			FResponseMessage.getBatchItem(LBatchItemID).setMessageExtension(MessageExtension);

		 FResponseMessage.getBatchItem(LBatchItemID).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);

		 //Raise an exception if required field was not set
		 if ( !FResponseMessage.getBatchItem(LBatchItemID).isSet() )
		 throw BatchItemErrorFactory.create( FResponseMessage, LBatchItemID, "Required parameters are not specified" );
	}

	/**
	 * Appends a Get batch item (code 10) with the object type, the identifier and the returned
	 * object. The object is rebuilt rather than attached: TElKMIPObjectFactory creates a fresh
	 * instance of the matching kind from ReturnedObject, and assign then fills it from
	 * ReturnedObject.
	 */
	public final void getObject( int ResultStatus, int ObjectType, String UniqueIdentifier, TElKMIPObject ReturnedObject, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue )
	{
		int LBatchItemID = 0;
		// The factory exists only for this call and is freed in the finally block below.
		TElKMIPObjectFactory LBatchItemFactory = null;
		
		//Dump information about parameters that will be sent to the client
		if ( SBDumper.Dumper != null &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		 {	 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Creating response message with information about the returned object" );
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", ("ResultStatus: " + SBStrUtils.intToStr(ResultStatus)));
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", ("ObjectType: " + SBStrUtils.intToStr(ObjectType)) );
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", ("UniqueIdentifier: " + UniqueIdentifier) );
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Returned Object:" );
			 // The returned object is dumped through SBKMIPCommon whatever its kind.
			 SBKMIPCommon.dumperKMIPObject( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", ReturnedObject);
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "UniqueID:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", UniqueID, 0, (UniqueID != null ? UniqueID.length : 0) );
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Asynchronous Correlation Value:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0) );
		}//if

		//Add new batch item to the response
		LBatchItemID = FResponseMessage.addBatchItem( 10, ResultStatus );
		
		FResponseMessage.getBatchItem(LBatchItemID).setUniqueID(UniqueID);
		((TElKMIPGetResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setObjectType(ObjectType);
		((TElKMIPGetResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setUniqueIdentifier(UniqueIdentifier);

		// If createInstance or assign throws, the finally block still frees the factory, and the
		// half-filled Get item remains in the message.
		LBatchItemFactory = new TElKMIPObjectFactory();
		try
		 {
			 ((TElKMIPGetResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setReturnedObject(LBatchItemFactory.createInstance(ReturnedObject));
			 ((TElKMIPGetResponse)(FResponseMessage.getBatchItem(LBatchItemID))).getReturnedObject().assign( ReturnedObject );
		  } finally {
			 // freeAndNil works on a one-element array, so the reference is read back from index 0
			 // afterwards.
			 Object[] factoryRef = { LBatchItemFactory };
			 SBUtils.freeAndNil(factoryRef);
			 LBatchItemFactory = (TElKMIPObjectFactory) factoryRef[0];
			 }

		  if ( MessageExtension != null )
		  FResponseMessage.getBatchItem(LBatchItemID).setMessageExtension(MessageExtension);

		  FResponseMessage.getBatchItem(LBatchItemID).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);

		  //Raise an exception if required field was not set
		  if ( !FResponseMessage.getBatchItem(LBatchItemID).isSet() )
		  throw BatchItemErrorFactory.create( FResponseMessage, LBatchItemID, "Required parameters are not specified" );
	}
	


	/**
	 * Appends a Get Usage Allocation batch item (code 17). Apart from the common fields, it
	 * carries only the object identifier.
	 */
	public final void getUsageAllocation( int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue )
	{
		int LBatchItemID = 0;
		
		//Dump information about parameters that will be sent to the client
		if ( SBDumper.Dumper != null &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		 {
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "Creating response message with result for Usage Allocation request" );
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", ("ResultStatus: " + SBStrUtils.intToStr(ResultStatus)));
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", ("UniqueIdentifier: " + UniqueIdentifier));
			
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "UniqueID:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", UniqueID, 0, (UniqueID != null ? UniqueID.length : 0) );
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "Asynchronous Correlation Value:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0) );
		}//if

		//Add new batch item to the response
		LBatchItemID = FResponseMessage.addBatchItem( 17, ResultStatus );
		
		// The batch ID goes on the generic item; the identifier goes through the typed cast on the
		// next line.
		FResponseMessage.getBatchItem(LBatchItemID).setUniqueID(UniqueID);
		((TElKMIPGetUsageAllocationResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setUniqueIdentifier(UniqueIdentifier);

		if ( MessageExtension != null )
			FResponseMessage.getBatchItem(LBatchItemID).setMessageExtension(MessageExtension);

		FResponseMessage.getBatchItem(LBatchItemID).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);

		//Raise an exception if required field was not set
		if ( !FResponseMessage.getBatchItem(LBatchItemID).isSet() )
			throw BatchItemErrorFactory.create( FResponseMessage, LBatchItemID, "Required parameters are not specified" );
	}

	
	
	
	/**
	 * Appends a Hash batch item (code 39) with the digest and the correlation value. The byte
	 * array named UniqueIdentifier here is the batch unique ID: it is logged under "UniqueID:" and
	 * stored with setUniqueID, and the payload holds no object identifier.
	 */
	public final void hash(int ResultStatus, byte[]  Data, byte[]  CorrelationValue, 
                        byte[]  UniqueIdentifier, TElKMIPMessageExtension MessageExtension, byte[]  AsynchronousCorrelationValue)
    {
		int BatchItem;

		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Creating response message with result of the hash operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "ResultStatus: " + SBStrUtils.intToStr(ResultStatus));
            // The hashed data is tagged ddlTrace, like the other payload bytes in this class.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", Data, 0, (Data != null)?Data.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", CorrelationValue, 0, (CorrelationValue != null)?CorrelationValue.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", UniqueIdentifier, 0, (UniqueIdentifier != null)?UniqueIdentifier.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null)?AsynchronousCorrelationValue.length : 0);
        }
		
		BatchItem = FResponseMessage.addBatchItem(39, ResultStatus);
        // The parameter named UniqueIdentifier becomes the batch unique ID here.
        FResponseMessage.getBatchItem(BatchItem).setUniqueID(UniqueIdentifier);
        ((TElKMIPHashResponse)(FResponseMessage.getBatchItem(BatchItem))).setData(Data);
        ((TElKMIPHashResponse)(FResponseMessage.getBatchItem(BatchItem))).setCorrelationValue(CorrelationValue);
        if (MessageExtension != null)
            FResponseMessage.getBatchItem(BatchItem).setMessageExtension(MessageExtension);
        FResponseMessage.getBatchItem(BatchItem).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);


		if (!FResponseMessage.getBatchItem(BatchItem).isSet())
			throw BatchItemErrorFactory.create(FResponseMessage, BatchItem, "Required parameters are not specified");

    } 
	
	
	/**
	 * Appends a Join Split Key batch item (code 41) naming the single object built from the parts,
	 * with an optional template. UniqueIdentifierStruct is the batch unique ID. FIDPlaceholder is
	 * not changed here, even on success.
	 */
	public final void joinSplitKey(int ResultStatus, String UniqueIdentifier, TElKMIPTemplateAttribute TemplateAttribute, 
        								byte[]  UniqueIdentifierStruct, TElKMIPMessageExtension MessageExtension, byte[]  AsynchronousCorrelationValue)
    {
		int BatchItem;
		int i;

		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Creating response message with result of combine a list of Split Keys into a single Managed Cryptographic Object");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "ResultStatus: " + SBStrUtils.intToStr(ResultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "UniqueIdentifier: " + UniqueIdentifier);
            
            if (TemplateAttribute != null && TemplateAttribute.getCount() > 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Template Attributes:");
                for (i = 0; i <= TemplateAttribute.getCount() - 1; i++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", TemplateAttribute.getItem(i));
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", UniqueIdentifierStruct, 0, (UniqueIdentifierStruct != null)?UniqueIdentifierStruct.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null)?AsynchronousCorrelationValue.length : 0);
        }

		BatchItem = FResponseMessage.addBatchItem(41, ResultStatus);
        // UniqueIdentifierStruct fills the batch ID, and the string UniqueIdentifier goes into the
        // payload on the next line.
        FResponseMessage.getBatchItem(BatchItem).setUniqueID(UniqueIdentifierStruct);
        ((TElKMIPJoinSplitKeyResponse)(FResponseMessage.getBatchItem(BatchItem))).setUniqueIdentifier(UniqueIdentifier);
        // The template is assigned only when supplied.
        if (TemplateAttribute != null)
            ((TElKMIPJoinSplitKeyResponse)(FResponseMessage.getBatchItem(BatchItem))).getTemplateAttribute().assign(TemplateAttribute);
        if (MessageExtension != null)
            FResponseMessage.getBatchItem(BatchItem).setMessageExtension(MessageExtension);
        FResponseMessage.getBatchItem(BatchItem).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);


		if (!FResponseMessage.getBatchItem(BatchItem).isSet())
			throw BatchItemErrorFactory.create(FResponseMessage, BatchItem, "Required parameters are not specified");
    } 
	
	
	/**
	 * Appends a Locate batch item (code 8) with LocatedItems and each identifier in
	 * UniqueIdentifier, then always rewrites FIDPlaceholder. The dump tolerates a null list, but
	 * the copy loop and the final check call getCount directly, so callers pass a list, possibly
	 * empty.
	 */
	public final void locate(int ResultStatus, TElStringList UniqueIdentifier, int LocatedItems, 
        							byte[]  UniqueIdentifierStruct, TElKMIPMessageExtension MessageExtension, byte[]  AsynchronousCorrelationValue)
	{
		int BatchItem;
		int i;
		String S;

		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "Creating response message with information about found objects");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "ResultStatus: " + SBStrUtils.intToStr(ResultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "LocatedItems: " + SBStrUtils.intToStr(LocatedItems));
            // The identifiers are joined into one line; p and q give "UniqueIdentifiers: p, q". A
            // null or empty list logs "UniqueIdentifiers: empty".
            if (UniqueIdentifier != null && UniqueIdentifier.getCount() > 0)
            {
                S = "";
                // Runs up to Count-2 so the last identifier, appended after the loop, gets no
                // trailing separator.
                for (i = 0; i <= UniqueIdentifier.getCount() - 2; i++)
                    S = S + UniqueIdentifier.getString(i) + ", ";
                S = S + UniqueIdentifier.getString(UniqueIdentifier.getCount() - 1);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "UniqueIdentifiers: " + S);
            }
            else
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "UniqueIdentifiers: empty");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", UniqueIdentifierStruct, 0, (UniqueIdentifierStruct != null)?UniqueIdentifierStruct.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null)?AsynchronousCorrelationValue.length : 0);
        }

		BatchItem = FResponseMessage.addBatchItem(8, ResultStatus);
        FResponseMessage.getBatchItem(BatchItem).setUniqueID(UniqueIdentifierStruct);
        ((TElKMIPLocateResponse)(FResponseMessage.getBatchItem(BatchItem))).setLocatedItems(LocatedItems);
        // LocatedItems is stored as given and is not derived from the list length; the identifiers
        // are added in index order.
        for (i = 0; i <= UniqueIdentifier.getCount() - 1; i++)
            ((TElKMIPLocateResponse)(FResponseMessage.getBatchItem(BatchItem))).addUniqueIdentifier(UniqueIdentifier.getString(i));
        if (MessageExtension != null)
            FResponseMessage.getBatchItem(BatchItem).setMessageExtension(MessageExtension);
        FResponseMessage.getBatchItem(BatchItem).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);


    	if (!FResponseMessage.getBatchItem(BatchItem).isSet())
      		throw BatchItemErrorFactory.create(FResponseMessage, BatchItem, "Required parameters are not specified");
    	
    	// The placeholder is set only when the status is 0 and exactly one identifier was found.
    	// No hit, two or more hits, or any nonzero status reset it to the empty string, so an
    	// identifier left by an earlier builder does not survive this call.
    	if ((ResultStatus == 0) && (UniqueIdentifier.getCount() == 1))
      		FIDPlaceholder = UniqueIdentifier.getString(0);
    	else
      		FIDPlaceholder = "";
	}
	
	
	/**
	 * Appends a MAC batch item (code 35) with the key identifier, the MAC data and the correlation
	 * value. UniqueIdentifierStruct is the batch unique ID.
	 */
	public final void mac(int ResultStatus, String UniqueIdentifier, byte[]  MACData, byte[]  CorrelationValue, 
									byte[]  UniqueIdentifierStruct, TElKMIPMessageExtension MessageExtension, byte[]  AsynchronousCorrelationValue)
	{
		int BatchItem;
		
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "Creating response message with result of perform message authentication (MAC) code operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "ResultStatus: " + SBStrUtils.intToStr(ResultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "UniqueIdentifier: " + UniqueIdentifier);
            // The MAC data is tagged ddlTrace, unlike the surrounding ddlDebug lines.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "MAC Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", MACData, 0, (MACData != null)?MACData.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", CorrelationValue, 0, (CorrelationValue != null)?CorrelationValue.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", UniqueIdentifierStruct, 0, (UniqueIdentifierStruct != null)?UniqueIdentifierStruct.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null)?AsynchronousCorrelationValue.length : 0);
        }

		// Code 35 selects the MAC response class for the three payload casts below.
		BatchItem = FResponseMessage.addBatchItem(35, ResultStatus);
        FResponseMessage.getBatchItem(BatchItem).setUniqueID(UniqueIdentifierStruct);
        ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(BatchItem))).setUniqueIdentifier(UniqueIdentifier);
        ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(BatchItem))).setMACData(MACData);
        ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(BatchItem))).setCorrelationValue(CorrelationValue);
        if (MessageExtension != null)
            FResponseMessage.getBatchItem(BatchItem).setMessageExtension(MessageExtension);
        FResponseMessage.getBatchItem(BatchItem).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);


		if (!FResponseMessage.getBatchItem(BatchItem).isSet())
			throw BatchItemErrorFactory.create(FResponseMessage, BatchItem, "Required parameters are not specified");
	}

    /**
     * Appends a MAC Verify batch item with the key identifier, the validity indicator as an
     * integer and the correlation value. No MAC data is placed on this response item.
     */
    public final void macVerify(int aResultStatus, String aUniqueIdentifier, int aValidityIndicator, byte[] aCorrelationValue/*array*/, byte[] aUniqueID/*array*/, TElKMIPMessageExtension aMessageExtension, byte[] aAsynchronousCorrelationValue/*array*/) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {

            // <debug>
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "Creating response message with result of perform message authentication code (MAC) verify operation");
            String[] resultStatusLine = new String[1];
            ArrayHelper.initStrings(resultStatusLine, 0);
            resultStatusLine[0] = "";
            ArrayHelper.concatInto("ResultStatus: ", SBStrUtils.intToStr(aResultStatus), resultStatusLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", resultStatusLine[0]);
            String[] uniqueIdentifierLine = new String[1];
            ArrayHelper.initStrings(uniqueIdentifierLine, 0);
            uniqueIdentifierLine[0] = "";
            ArrayHelper.concatInto("UniqueIdentifier: ", aUniqueIdentifier, uniqueIdentifierLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", uniqueIdentifierLine[0]);
            String[] validityIndicatorLine = new String[1];
            ArrayHelper.initStrings(validityIndicatorLine, 0);
            validityIndicatorLine[0] = "";
            // The validity indicator is logged as its integer value.
            ArrayHelper.concatInto("Validity Indicator: ", SBStrUtils.intToStr(aValidityIndicator), validityIndicatorLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", validityIndicatorLine[0]);

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", aCorrelationValue, 0,  (aCorrelationValue != null ? aCorrelationValue.length : 0));

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", aUniqueID, 0,  (aUniqueID != null ? aUniqueID.length : 0));

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", aAsynchronousCorrelationValue, 0,  (aAsynchronousCorrelationValue != null ? aAsynchronousCorrelationValue.length : 0));
            // </debug>
        }

        // 36: MAC verify response payload
        int idx = FResponseMessage.addBatchItem(36, aResultStatus);
        // The batch unique ID is set before the typed payload fields, as in every builder.
        FResponseMessage.getBatchItem(idx).setUniqueID(aUniqueID);
        ((TElKMIPMACVerifyResponse) (FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(aUniqueIdentifier);
        ((TElKMIPMACVerifyResponse) (FResponseMessage.getBatchItem(idx))).setValidityIndicator(aValidityIndicator);
        ((TElKMIPMACVerifyResponse) (FResponseMessage.getBatchItem(idx))).setCorrelationValue(aCorrelationValue);
        if (aMessageExtension != null) {
            FResponseMessage.getBatchItem(idx).setMessageExtension(aMessageExtension);
        }
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);

        if (!FResponseMessage.getBatchItem(idx).isSet()) {
            throw BatchItemErrorFactory.create(FResponseMessage, idx, "Required parameters are not specified");
        }
    }

    /**
     * Appends a Modify Attribute batch item holding the object identifier and the attribute in its
     * modified form. Its code, 14, is in the read-only reject list of checkRequestOperation.
     */
    public final void modifyAttribute(int aResultStatus, String aUniqueIdentifier, TElKMIPAttribute aAttribute, byte[] aUniqueID/*array*/, TElKMIPMessageExtension aMessageExtension, byte[] aAsynchronousCorrelationValue/*array*/) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {

            // <debug>
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "Creating response message with information about modified attribute of requested object");
            String[] resultStatusLine = new String[1];
            ArrayHelper.initStrings(resultStatusLine, 0);
            resultStatusLine[0] = "";
            ArrayHelper.concatInto("ResultStatus: ", SBStrUtils.intToStr(aResultStatus), resultStatusLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", resultStatusLine[0]);
            String[] uniqueIdentifierLine = new String[1];
            ArrayHelper.initStrings(uniqueIdentifierLine, 0);
            uniqueIdentifierLine[0] = "";
            ArrayHelper.concatInto("UniqueIdentifier: ", aUniqueIdentifier, uniqueIdentifierLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", uniqueIdentifierLine[0]);
            // The attribute is dumped as one unit through SBKMIPAttributes.
            SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", aAttribute);

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", aUniqueID, 0,  (aUniqueID != null ? aUniqueID.length : 0));

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", aAsynchronousCorrelationValue, 0,  (aAsynchronousCorrelationValue != null ? aAsynchronousCorrelationValue.length : 0));
            // </debug>
        }

        // 14: modify attribute response payload
        int idx = FResponseMessage.addBatchItem(14, aResultStatus);
        // The next two casts assume code 14 produced a TElKMIPModifyAttributeResponse.
        FResponseMessage.getBatchItem(idx).setUniqueID(aUniqueID);
        ((TElKMIPModifyAttributeResponse) (FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(aUniqueIdentifier);
        ((TElKMIPModifyAttributeResponse) (FResponseMessage.getBatchItem(idx))).setAttribute(aAttribute);
        if (aMessageExtension != null) {
            FResponseMessage.getBatchItem(idx).setMessageExtension(aMessageExtension);
        }
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);

        if (!FResponseMessage.getBatchItem(idx).isSet()) {
            throw BatchItemErrorFactory.create(FResponseMessage, idx, "Required parameters are not specified");
        }
    }

    /**
     * Appends an Obtain Lease batch item with the identifier, the lease time and the last change
     * date. None of these is checked here; completeness is left to isSet.
     */
    public final void obtainLease(int aResultStatus, String aUniqueIdentifier, int aLeaseTime, Date aLastChangeDate, byte[] aUniqueID/*array*/, TElKMIPMessageExtension aMessageExtension, byte[] aAsynchronousCorrelationValue/*array*/) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {

            // <debug>
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "Creating response message with information about new Lease Time for requested object");
            String[] resultStatusLine = new String[1];
            ArrayHelper.initStrings(resultStatusLine, 0);
            resultStatusLine[0] = "";
            ArrayHelper.concatInto("ResultStatus: ", SBStrUtils.intToStr(aResultStatus), resultStatusLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", resultStatusLine[0]);
            String[] uniqueIdentifierLine = new String[1];
            ArrayHelper.initStrings(uniqueIdentifierLine, 0);
            uniqueIdentifierLine[0] = "";
            ArrayHelper.concatInto("UniqueIdentifier: ", aUniqueIdentifier, uniqueIdentifierLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", uniqueIdentifierLine[0]);
            String[] leaseTimeLine = new String[1];
            ArrayHelper.initStrings(leaseTimeLine, 0);
            leaseTimeLine[0] = "";
            ArrayHelper.concatInto("LeaseTime: ", SBStrUtils.intToStr(aLeaseTime), leaseTimeLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", leaseTimeLine[0]);
            String[] lastChangeDateLine = new String[1];
            ArrayHelper.initStrings(lastChangeDateLine, 0);
            lastChangeDateLine[0] = "";
            // The date is converted to text by SBDateUtils.dateTimeToString before it is logged.
            ArrayHelper.concatInto("LastChangeDate: ", SBDateUtils.dateTimeToString(aLastChangeDate), lastChangeDateLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", lastChangeDateLine[0]);

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", aUniqueID, 0,  (aUniqueID != null ? aUniqueID.length : 0));

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", aAsynchronousCorrelationValue, 0,  (aAsynchronousCorrelationValue != null ? aAsynchronousCorrelationValue.length : 0));
            // </debug>
        }

        // 16: obtain lease response payload
        int idx = FResponseMessage.addBatchItem(16, aResultStatus);
        // The lease time and date are set through the typed cast after the batch ID.
        FResponseMessage.getBatchItem(idx).setUniqueID(aUniqueID);
        ((TElKMIPObtainLeaseResponse) (FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(aUniqueIdentifier);
        ((TElKMIPObtainLeaseResponse) (FResponseMessage.getBatchItem(idx))).setLeaseTime(aLeaseTime);
        ((TElKMIPObtainLeaseResponse) (FResponseMessage.getBatchItem(idx))).setLastChangeDate(aLastChangeDate);
        if (aMessageExtension != null) {
            FResponseMessage.getBatchItem(idx).setMessageExtension(aMessageExtension);
        }
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);

        if (!FResponseMessage.getBatchItem(idx).isSet()) {
            throw BatchItemErrorFactory.create(FResponseMessage, idx, "Required parameters are not specified");
        }
    }

    /**
     * Appends a Query batch item (code 24) describing what the server supports: operations, object
     * types, vendor and server text, namespaces, extension, RNG, profile, validation and
     * capability lists, attestation types and client registration methods. The arrays are added
     * element by element and skip null. The list objects are transferred with assign onto the
     * item's own lists.
     */
    public final void query(int AResultStatus, int[] AOperations,
    				   int[] AObjectTypes, String AVendorIdentification,
    				   String AServerInformation, String[] AApplicationNamespaces,
    				   TElKMIPExtensionInformationList AExtensionInformations,
    				   int[] AAttestationTypes, TElKMIPRNGParametersList ARNGParameters,
    				   TElKMIPProfileInformationList AProfileInformations,
    				   TElKMIPValidationInformationList AValidationInformations,
    				   TElKMIPCapabilityInformationList ACapabilityInformations,
    				   int[] AClientRegistrationMethods, byte[] AUniqueID,
    				   TElKMIPMessageExtension AMessageExtension,
    				   byte[] AAsynchronousCorrelationValue)
    {
    	// The whole dump block is skipped unless a dumper with a nonzero level is present, which
    	// keeps the long formatting loops off the normal path.
    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	    {
	        SBDumper.Dumper.
	            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	            		"Creating response message with result for Query request");
	        String[] s1 = new String[1];
	        ArrayHelper.initStrings(s1, 0);
	        s1[0] = "";
	        ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(AResultStatus), s1);
	        SBDumper.Dumper.
	        	writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        			"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        			s1[0]);
	        
	        // Each integer array is logged as one comma-separated line, or "... empty" when it is
	        // null or zero-length.
	        if (AOperations != null && AOperations.length > 0)
	        {
	        	String s2 = "Operations: ";
            	// i is declared outside the loop because the step after the loop uses it. When the
            	// loop ends, i equals length-1 and indexes the last element. For operations {1, 2,
            	// 3}, the loop adds "1, " and "2, " and leaves i at 2 for the final 3; with one
            	// element the loop is skipped and i stays 0.
            	int i;
            	// all items but the last are followed by a separator
            	for (i = 0; i <= AOperations.length - 2; i++)
            	{
            		s1 = new String[1];
            		ArrayHelper.initStrings(s1, 0);
            		s1[0] = s2;
            		String[] parts = new String[3];
            		ArrayHelper.initStrings(parts, 0);
            		parts[0] = s2;
            		parts[1] = SBStrUtils.intToStr(AOperations[i]);
            		parts[2] = ", ";
            		ArrayHelper.concatAll(s1, parts);
            		s2 = s1[0];
            	}
            	s1 = new String[1];
            	ArrayHelper.initStrings(s1, 0);
            	s1[0] = s2;
            	// The finished line is read from s1[0] by the write below; s2 keeps the text
            	// without the last element.
            	ArrayHelper.concat(s2, SBStrUtils.intToStr(AOperations[i]), s1);
	            SBDumper.Dumper.
	            	writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	            			"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	            			s1[0]);
	        }
	        else
	        {
            	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Operations: empty");
	        }
	        
	        if (AObjectTypes != null && AObjectTypes.length > 0)
	        {
	        	String s2 = "ObjectTypes: ";
            	int i;
            	for (i = 0; i <= AObjectTypes.length - 2; i++)
            	{
            		s1 = new String[1];
            		ArrayHelper.initStrings(s1, 0);
            		s1[0] = s2;
            		String[] parts = new String[3];
            		ArrayHelper.initStrings(parts, 0);
            		parts[0] = s2;
            		parts[1] = SBStrUtils.intToStr(AObjectTypes[i]);
            		parts[2] = ", ";
            		ArrayHelper.concatAll(s1, parts);
            		s2 = s1[0];
            	}
            	s1 = new String[1];
            	ArrayHelper.initStrings(s1, 0);
            	s1[0] = s2;
            	ArrayHelper.concat(s2, SBStrUtils.intToStr(AObjectTypes[i]), s1);
	            SBDumper.Dumper.
		            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		            		s1[0]);
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"ObjectTypes: empty");
	        }
	        
	        // The vendor and server strings are each logged on their own prefixed line.
	        s1 = new String[1];
	        ArrayHelper.initStrings(s1, 0);
	        s1[0] = "";
	        ArrayHelper.concat("Vendor Identification: ", AVendorIdentification, s1);
	        SBDumper.Dumper.
	            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	            		s1[0]);
	        
	        s1 = new String[1];
	        ArrayHelper.initStrings(s1, 0);
	        s1[0] = "";
	        ArrayHelper.concat("Server Information: ", AServerInformation, s1);
	        SBDumper.Dumper.
		        writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        		s1[0]);
	        
	        
	        if (AApplicationNamespaces != null && AApplicationNamespaces.length > 0)
	        {
	        	String s2 = "Application Namespaces: ";
            	int i;
            	for (i = 0; i <= AApplicationNamespaces.length - 2; i++)
            	{
            		s1 = new String[1];
            		ArrayHelper.initStrings(s1, 0);
            		s1[0] = s2;
            		String[] parts = new String[3];
            		ArrayHelper.initStrings(parts, 0);
            		parts[0] = s2;
            		parts[1] = AApplicationNamespaces[i];
            		parts[2] = ", ";
            		ArrayHelper.concatAll(s1, parts);
            		s2 = s1[0];
            	}
            	s1 = new String[1];
            	ArrayHelper.initStrings(s1, 0);
            	s1[0] = s2;
            	ArrayHelper.concat(s2, AApplicationNamespaces[i], s1);
	            SBDumper.Dumper.
		            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		            		s1[0]);
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Application Namespaces: empty");
	        }
	        
	        // List inputs are logged as one block of fields per item. Both a null list and an
	        // empty list log "... NULL".
	        if (AExtensionInformations != null && AExtensionInformations.getCount() > 0)
	        {
	        	SBDumper.Dumper.
	        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        				"Extension Informations:");
	        	// Each extension prints three lines: name, tag and type, with the tag and type as
	        	// integers.
	        	for (int i = 0; i <= AExtensionInformations.getCount() - 1; i++)
	        	{
	        		s1 = new String[1];
	        		ArrayHelper.initStrings(s1, 0);
	        		s1[0] = "";
	                ArrayHelper.concat("Name: ", AExtensionInformations.getItem(i).getExtensionName(), s1);
	                SBDumper.Dumper.
		                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		                		s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Tag: ", SBStrUtils.intToStr(AExtensionInformations.getItem(i).getExtensionTag()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Type: ", SBStrUtils.intToStr(AExtensionInformations.getItem(i).getExtensionType()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	        	}
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Extension Informations: NULL");
	        }
	        
	        
	        if (AAttestationTypes != null && AAttestationTypes.length > 0)
	        {
	        	String s2 = "Attestation Types: ";
            	int i;
            	for (i = 0; i <= AAttestationTypes.length - 2; i++)
            	{
            		s1 = new String[1];
            		ArrayHelper.initStrings(s1, 0);
            		s1[0] = s2;
            		String[] parts = new String[3];
            		ArrayHelper.initStrings(parts, 0);
            		parts[0] = s2;
            		parts[1] = SBStrUtils.intToStr(AAttestationTypes[i]);
            		parts[2] = ", ";
            		ArrayHelper.concatAll(s1, parts);
            		s2 = s1[0];
            	}
            	s1 = new String[1];
            	ArrayHelper.initStrings(s1, 0);
            	s1[0] = s2;
            	ArrayHelper.concat(s2, SBStrUtils.intToStr(AAttestationTypes[i]), s1);
	            SBDumper.Dumper.
		            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		            		s1[0]);
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Attestation Types: empty");
	        }
	        
	        
	        // Each RNG parameter entry prints seven lines, from algorithm to prediction
	        // resistance.
	        if (ARNGParameters != null && ARNGParameters.getCount() > 0)
	        {
	        	SBDumper.Dumper.
	        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        				"RNG Parameters:");
	        	for (int i = 0; i <= ARNGParameters.getCount() - 1; i++)
	        	{
	        		s1 = new String[1];
	        		ArrayHelper.initStrings(s1, 0);
	        		s1[0] = "";
	        		ArrayHelper.concat("RNG Algorithm: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getRNGAlgorithm()), s1);
	                SBDumper.Dumper.
		                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		                		s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Cryptographic Algorithm: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getCryptographicAlgorithm()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Cryptographic Length: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getCryptographicLength()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Hash Algorithm: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getHashAlgorithm()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("DRBG Algorithm: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getDRBGAlgorithm()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Recommended Curve: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getRecommendedCurve()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("FIPS186 Variation: ", SBStrUtils.intToStr(ARNGParameters.getItem(i).getFIPS186Variation()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                // Boolean fields go through SBUtils.sbBoolToStr; integer fields go through
	                // intToStr.
	                ArrayHelper.concat("Prediction Resistance: ", SBUtils.sbBoolToStr(ARNGParameters.getItem(i).getPredictionResistance()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	        	}
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"RNG Parameters: NULL");
	        }
	        
	        
	        // Each profile entry prints its name code, server URI and port.
	        if (AProfileInformations != null && AProfileInformations.getCount() > 0)
	        {
	        	SBDumper.Dumper.
	        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        				"Profile Informations:");
	        	for (int i = 0; i <= AProfileInformations.getCount() - 1; i++)
	        	{
	        		s1 = new String[1];
	        		ArrayHelper.initStrings(s1, 0);
	        		s1[0] = "";
	        		ArrayHelper.concat("Profile Name: ", SBStrUtils.intToStr(AProfileInformations.getItem(i).getProfileName()), s1);
	                SBDumper.Dumper.
		                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		                		s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                // The server URI is logged as text, as returned by the entry.
	                ArrayHelper.concat("Server URI: ", AProfileInformations.getItem(i).getServerURI(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Server Port: ", SBStrUtils.intToStr(AProfileInformations.getItem(i).getServerPort()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	        	}
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Profile Informations: NULL");
	        }
	        
	        
	        if (AValidationInformations != null && AValidationInformations.getCount() > 0)
	        {
	        	SBDumper.Dumper.
	        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        				"Validation Informations:");
	        	for (int i = 0; i <= AValidationInformations.getCount() - 1; i++)
	        	{
	        		s1 = new String[1];
	        		ArrayHelper.initStrings(s1, 0);
	        		s1[0] = "";
	        		ArrayHelper.concat("Authority Type: ", SBStrUtils.intToStr(AValidationInformations.getItem(i).getValidationAuthorityType()), s1);
	                SBDumper.Dumper.
		                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		                		s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Authority Country: ", AValidationInformations.getItem(i).getValidationAuthorityCountry(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Authority URI: ", AValidationInformations.getItem(i).getValidationAuthorityURI(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Version Major: ", SBStrUtils.intToStr(AValidationInformations.getItem(i).getValidationVersionMajor()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Version Minor: ", SBStrUtils.intToStr(AValidationInformations.getItem(i).getValidationVersionMinor()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Type: ", SBStrUtils.intToStr(AValidationInformations.getItem(i).getValidationType()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Level: ", SBStrUtils.intToStr(AValidationInformations.getItem(i).getValidationLevel()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Certificate Identifier: ", AValidationInformations.getItem(i).getValidationCertificateIdentifier(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Certificate URI: ", AValidationInformations.getItem(i).getValidationCertificateURI(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Vendor URI: ", AValidationInformations.getItem(i).getValidationVendorURI(), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	        	}
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Validation Informations: NULL");
	        }
	        
	        
	        // Each capability entry prints three booleans and four integer modes.
	        if (ACapabilityInformations != null && ACapabilityInformations.getCount() > 0)
	        {
	        	SBDumper.Dumper.
	        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
	        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
	        				"Capability Informations:");
	        	for (int i = 0; i <= ACapabilityInformations.getCount() - 1; i++)
	        	{
	        		s1 = new String[1];
	        		ArrayHelper.initStrings(s1, 0);
	        		s1[0] = "";
	        		ArrayHelper.concat("Streaming Capability: ", SBUtils.sbBoolToStr(ACapabilityInformations.getItem(i).getStreamingCapability()), s1);
	                SBDumper.Dumper.
		                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		                		s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Asynchronous Capability: ", SBUtils.sbBoolToStr(ACapabilityInformations.getItem(i).getAsynchronousCapability()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Attestation Capability: ", SBUtils.sbBoolToStr(ACapabilityInformations.getItem(i).getAttestationCapability()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Unwrap Mode: ", SBStrUtils.intToStr(ACapabilityInformations.getItem(i).getUnwrapMode()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Destroy Action: ", SBStrUtils.intToStr(ACapabilityInformations.getItem(i).getDestroyAction()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("Shredding Algorithm: ", SBStrUtils.intToStr(ACapabilityInformations.getItem(i).getShreddingAlgorithm()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	                s1 = new String[1];
	                ArrayHelper.initStrings(s1, 0);
	                s1[0] = "";
	                ArrayHelper.concat("RNG Mode: ", SBStrUtils.intToStr(ACapabilityInformations.getItem(i).getRNGMode()), s1);
	                SBDumper.Dumper.
		        		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		        				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		        				s1[0]);
	        	}
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Capability Informations: NULL");
	        }
	        
	        
	        // Client registration methods are joined with the same last-index technique as the
	        // operations line above.
	        if (AClientRegistrationMethods != null && AClientRegistrationMethods.length > 0)
	        {
	        	String s2 = "Client Registration Methods: ";
            	int i;
            	for (i = 0; i <= AClientRegistrationMethods.length - 2; i++)
            	{
            		s1 = new String[1];
            		ArrayHelper.initStrings(s1, 0);
            		s1[0] = s2;
            		String[] parts = new String[3];
            		ArrayHelper.initStrings(parts, 0);
            		parts[0] = s2;
            		parts[1] = SBStrUtils.intToStr(AClientRegistrationMethods[i]);
            		parts[2] = ", ";
            		ArrayHelper.concatAll(s1, parts);
            		s2 = s1[0];
            	}
            	s1 = new String[1];
            	ArrayHelper.initStrings(s1, 0);
            	s1[0] = s2;
            	ArrayHelper.concat(s2, SBStrUtils.intToStr(AClientRegistrationMethods[i]), s1);
	            SBDumper.Dumper.
		            writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
		            		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
		            		s1[0]);
	        }
	        else
	        {
	        	SBDumper.Dumper.
            		writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            				"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            				"Client Registration Methods: empty");
	        }
	        
	        
    	    // The batch unique ID and correlation value close the dump, as in the other builders.
    	    SBDumper.Dumper.
                writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
                		"UniqueID:");
    	    SBDumper.Dumper.
                writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                		"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", 
                		AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
    	    SBDumper.Dumper.
            	writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            			"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
            			"Asynchronous Correlation Value:");
    	    SBDumper.Dumper.
    	    	writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
    	    			"KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",
    	    			AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
	    }	       

	    // 24 is the KMIP Query operation
	    int index = FResponseMessage.addBatchItem(24, AResultStatus);
	    // Code 24 comes from the call above; the batch ID is set before any payload field.
	    FResponseMessage.getBatchItem(index).setUniqueID(AUniqueID);

	    // A null array gives an upper bound of -1, so each of these loops adds nothing instead of
	    // failing.
	    for (int i = 0; i <= (AOperations != null ? AOperations.length : 0) - 1; i++)
	        ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).addOperation(AOperations[i]);

	    for (int i = 0; i <= (AObjectTypes != null ? AObjectTypes.length : 0) - 1; i++)
	        ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).addObjectType(AObjectTypes[i]);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).setVendorIdentification(AVendorIdentification);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).setServerInformation(AServerInformation);

	    // Namespaces go straight into the item's namespace list through add, one per array
	    // element.
	    for (int i = 0; i <= (AApplicationNamespaces != null ? AApplicationNamespaces.length : 0) - 1; i++)
	        ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getApplicationNamespaces().add(AApplicationNamespaces[i]);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getExtensionInformations().assign(AExtensionInformations);

	    for (int i = 0; i <= (AAttestationTypes != null ? AAttestationTypes.length : 0) - 1; i++)
	        ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).addAttestationType(AAttestationTypes[i]);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getRNGParameters().assign(ARNGParameters);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getProfileInformations().assign(AProfileInformations);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getValidationInformations().assign(AValidationInformations);

	    ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).getCapabilityInformations().assign(ACapabilityInformations);

	    // Client registration methods are added last among the array inputs, in array order.
	    for (int i = 0; i <= (AClientRegistrationMethods != null ? AClientRegistrationMethods.length : 0) - 1; i++)
	        ((TElKMIPQueryResponse)FResponseMessage.getBatchItem(index)).addClientRegistrationMethod(AClientRegistrationMethods[i]);

	    if (AMessageExtension != null)
	        FResponseMessage.getBatchItem(index).setMessageExtension(AMessageExtension);

	    FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

	    // Checked once the Query payload, extension and correlation value are complete.
	    if (!(FResponseMessage.getBatchItem(index).isSet()))
		{
	        /*raise*/ throw BatchItemErrorFactory.create(FResponseMessage, index, "Required parameters are not specified");
	    }
    }

    ////////////
    //Methods
    ////////////

    ///////
    //Response messages
    ///////
    public final void reCertify(final int resultStatus, final String uniqueIdentifier, final TElKMIPTemplateAttribute templateAttribute,
        byte[] uniqueID, final TElKMIPMessageExtension messageExtension, final byte[] asynchronousCorrelationValue)
    {
    	// Appends a Re-Certify batch item (code 7) with the renewed certificate identifier and an
    	// optional template. On status 0 it stores the identifier in FIDPlaceholder.
    	TElDumper dumper = SBDumper.Dumper;
    	if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Creating response message with information about renew an existing certificate for the same key pair");
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "UniqueIdentifier: " + uniqueIdentifier);
    		if (templateAttribute != null && templateAttribute.getCount() > 0) {
    			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Template Attributes:");
    			for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
    				SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", templateAttribute.getItem(i));
    			}
    		}
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "UniqueID:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Asynchronous Correlation Value:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    	}
        // Code 7 is the Re-Certify response class that the casts below assume, and it is in the
        // read-only reject list.
        int bi = FResponseMessage.addBatchItem(
            7, resultStatus);
        FResponseMessage.getBatchItem(bi).setUniqueID(
            uniqueID);
        ((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(
            uniqueIdentifier);
        // A null template skips assign and leaves the item's template as created.
        if (templateAttribute != null)
            ((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(bi)).getTemplateAttribute().assign(templateAttribute);
        if (messageExtension != null)
            FResponseMessage.getBatchItem(bi).setMessageExtension(
                messageExtension);
        FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);
        if (!FResponseMessage.getBatchItem(bi).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, bi,
                "Required parameters are not specified");
        // Runs only after a complete item; status 0 is the only value that updates the
        // placeholder.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier;
    }

    public final void recoverObject(final int resultStatus, final String uniqueIdentifier,
        byte[] uniqueID, final TElKMIPMessageExtension messageExtension, final byte[] asynchronousCorrelationValue)
    {
    	// Appends a Recover batch item (code 22) for the given identifier. On status 0 the
    	// identifier becomes FIDPlaceholder.
    	TElDumper dumper = SBDumper.Dumper;
    	if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "Creating response message with result for Recover request");
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "UniqueIdentifier: " + uniqueIdentifier);
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "UniqueID:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "Asynchronous Correlation Value:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    	}
        // Code 22 selects the Recover response class; read-only mode refuses Recover before
        // dispatch.
        int bi = FResponseMessage.addBatchItem(
            22, resultStatus);
        FResponseMessage.getBatchItem(bi).setUniqueID(
            uniqueID);
        ((TElKMIPRecoverResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(
            uniqueIdentifier);
        if (messageExtension != null)
            FResponseMessage.getBatchItem(bi).setMessageExtension(
                messageExtension);
        FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);
        if (!FResponseMessage.getBatchItem(bi).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, bi,
                "Required parameters are not specified");
        // Same rule as the other successful creators: status 0 with a complete item updates
        // FIDPlaceholder.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier;
    }

    public final void registerObject(final int resultStatus, final String uniqueIdentifier,
        final TElKMIPTemplateAttribute templateAttribute, byte[] uniqueID, 
        final TElKMIPMessageExtension messageExtension,
        final byte[] asynchronousCorrelationValue)
    {
    	// Appends a Register batch item (code 3) naming the registered object with an optional
    	// template. On status 0 it records the identifier in FIDPlaceholder.
    	TElDumper dumper = SBDumper.Dumper;
    	if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "Creating response message with information about the registered object");
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "UniqueIdentifier: " + uniqueIdentifier);
    		if (templateAttribute != null && templateAttribute.getCount() > 0) {
    			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "Template Attributes:");
    			for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
    				SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", templateAttribute.getItem(i));
    			}
    		}
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "UniqueID:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "Asynchronous Correlation Value:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    	}
        // Code 3 selects the Register response class used by the casts below.
        int bi = FResponseMessage.addBatchItem(
            3, resultStatus);
        FResponseMessage.getBatchItem(bi).setUniqueID(
            uniqueID);
        ((TElKMIPRegisterResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(
            uniqueIdentifier);
        if (templateAttribute != null)
            ((TElKMIPRegisterResponse)FResponseMessage.getBatchItem(bi)).getTemplateAttribute().assign(templateAttribute);
        if (messageExtension != null)
            FResponseMessage.getBatchItem(bi).setMessageExtension(
                messageExtension);
        FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);
        if (!FResponseMessage.getBatchItem(bi).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, bi,
                "Required parameters are not specified");
        // Reached only when isSet passed; a nonzero status keeps the previous placeholder.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier;
    }

    public final void rekey(final int resultStatus, final String uniqueIdentifier,
        final TElKMIPTemplateAttribute templateAttribute, byte[] uniqueID, 
        final TElKMIPMessageExtension messageExtension,
        final byte[] asynchronousCorrelationValue)
    {
    	// Appends a Rekey batch item (code 4) with the replacement key identifier and an optional
    	// template. On status 0 the identifier becomes FIDPlaceholder.
    	TElDumper dumper = SBDumper.Dumper;
    	if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Creating response message with information about replacement key for an existing symmetric key");
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "UniqueIdentifier: " + uniqueIdentifier);
    		if (templateAttribute != null && templateAttribute.getCount() > 0) {
    			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Template Attributes:");
    			for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
    				SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", templateAttribute.getItem(i));
    			}
    		}
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "UniqueID:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Asynchronous Correlation Value:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    	}
        // Code 4 selects the Rekey response class, which is also in the read-only reject list.
        int bi = FResponseMessage.addBatchItem(
            4, resultStatus);
        FResponseMessage.getBatchItem(bi).setUniqueID(
            uniqueID);
        ((TElKMIPRekeyResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(
            uniqueIdentifier);
        if (templateAttribute != null)
            ((TElKMIPRekeyResponse)FResponseMessage.getBatchItem(bi)).getTemplateAttribute().assign(templateAttribute);
        if (messageExtension != null)
            FResponseMessage.getBatchItem(bi).setMessageExtension(
                messageExtension);
        FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);
        if (!FResponseMessage.getBatchItem(bi).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, bi,
                "Required parameters are not specified");
        // The replacement key's identifier is recorded only after a complete item with status 0.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier;
    }

	/**
	 * Appends a Rekey Key Pair batch item (code 29) with both replacement key identifiers and
	 * optional per-key templates. It builds the same fields as createKeyPair, but under a
	 * different operation code.
	 */
	public final void rekeyKeyPair(int aResultStatus, String aPrivateKeyUniqueIdentifier, String aPublicKeyUniqueIdentifier, TElKMIPTemplateAttribute aPrivateKeyTemplateAttribute, TElKMIPTemplateAttribute aPublicKeyTemplateAttribute, byte [] aUniqueID, TElKMIPMessageExtension aMessageExtension, byte [] aAsynchronousCorrelationValue){
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Creating response message with information about replacement key pair for an existing public/private key pair");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "ResultStatus: " + SBStrUtils.intToStr(aResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PrivateKeyUniqueIdentifier: " + aPrivateKeyUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PublicKeyUniqueIdentifier: " + aPublicKeyUniqueIdentifier);
			if(aPrivateKeyTemplateAttribute != null && aPrivateKeyTemplateAttribute.getCount() > 0){
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PrivateKey Template Attributes:");
				// These loops use i < Count, the same range as the <= Count-1 form used elsewhere.
				for(int i = 0; i < aPrivateKeyTemplateAttribute.getCount(); i++){
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", aPrivateKeyTemplateAttribute.getItem(i));
				}
			}
			if(aPublicKeyTemplateAttribute != null && aPublicKeyTemplateAttribute.getCount() > 0){
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PublicKey Template Attributes:");
				for(int i = 0; i < aPublicKeyTemplateAttribute.getCount(); i++){
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", aPublicKeyTemplateAttribute.getItem(i));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", aUniqueID, 0, (aUniqueID!=null)?aUniqueID.length:0);	
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", aAsynchronousCorrelationValue, 0, (aAsynchronousCorrelationValue!=null)?aAsynchronousCorrelationValue.length:0);
		}
		// Code 29 selects the key-pair rekey response class that both identifier casts rely on.
		int BatchItemIndex = FResponseMessage.addBatchItem(29, aResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(aUniqueID);
		((TElKMIPRekeyKeyPairResponse)FResponseMessage.getBatchItem(BatchItemIndex)).setPrivateKeyUniqueIdentifier(aPrivateKeyUniqueIdentifier);
		((TElKMIPRekeyKeyPairResponse)FResponseMessage.getBatchItem(BatchItemIndex)).setPublicKeyUniqueIdentifier(aPublicKeyUniqueIdentifier);
		// The private and public templates are assigned independently; either may be null.
		if(aPrivateKeyTemplateAttribute != null){
			((TElKMIPRekeyKeyPairResponse)FResponseMessage.getBatchItem(BatchItemIndex)).getPrivateKeyTemplateAttribute().assign(aPrivateKeyTemplateAttribute);		
		}
		if(aPublicKeyTemplateAttribute != null){
			((TElKMIPRekeyKeyPairResponse)FResponseMessage.getBatchItem(BatchItemIndex)).getPublicKeyTemplateAttribute().assign(aPublicKeyTemplateAttribute);		
		}
		if(aMessageExtension != null){
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(aMessageExtension);
		}
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);
		if(!FResponseMessage.getBatchItem(BatchItemIndex).isSet()){
			throw BatchItemErrorFactory.create(FResponseMessage,BatchItemIndex,"Required parameters are not specified");
		}
		// on success the private key identifier becomes the ID placeholder
		if(aResultStatus == 0){
			FIDPlaceholder = aPrivateKeyUniqueIdentifier;
		}
	}
	/**
	 * Appends a Revoke batch item (code 19) for the given identifier. It does not change
	 * FIDPlaceholder.
	 */
	public final void revokeObject(int aResultStatus, String aUniqueIdentifier, byte [] aUniqueID, TElKMIPMessageExtension aMessageExtension, byte [] aAsynchronousCorrelationValue){
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Creating response message with result for Revoke request");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "ResultStatus: " + SBStrUtils.intToStr(aResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "UniqueIdentifier: " + aUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", aUniqueID, 0, (aUniqueID!=null)?aUniqueID.length:0);	
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", aAsynchronousCorrelationValue, 0, (aAsynchronousCorrelationValue!=null)?aAsynchronousCorrelationValue.length:0);
		}
		// Code 19 selects the Revoke response class; Revoke is also in the read-only reject list.
		int BatchItemIndex = FResponseMessage.addBatchItem(19, aResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(aUniqueID);
		((TElKMIPRevokeResponse)FResponseMessage.getBatchItem(BatchItemIndex)).setUniqueIdentifier(aUniqueIdentifier);
		if(aMessageExtension != null){
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(aMessageExtension);
		}
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);
		if(!FResponseMessage.getBatchItem(BatchItemIndex).isSet()){
			throw BatchItemErrorFactory.create(FResponseMessage,BatchItemIndex,"Required parameters are not specified");
		}
	}
	/**
	 * Appends an RNG Retrieve batch item (code 37) carrying the random bytes. The payload has no
	 * object identifier.
	 */
	public final void rngRetrieve(int aResultStatus, byte [] aData, byte [] aUniqueID, TElKMIPMessageExtension aMessageExtension, byte [] aAsynchronousCorrelationValue){
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Creating response message with Random Number Generator (RNG) output");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "ResultStatus: " + SBStrUtils.intToStr(aResultStatus));
			// The random output is tagged ddlTrace, like other payload data.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", aData, 0, (aData!=null)?aData.length:0);	
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", aUniqueID, 0, (aUniqueID!=null)?aUniqueID.length:0);	
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", aAsynchronousCorrelationValue, 0, (aAsynchronousCorrelationValue!=null)?aAsynchronousCorrelationValue.length:0);
		}
		// The data is stored as given, null included.
		int BatchItemIndex = FResponseMessage.addBatchItem(37, aResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(aUniqueID);
		((TElKMIPRNGRetrieveResponse)FResponseMessage.getBatchItem(BatchItemIndex)).setData(aData);
		if(aMessageExtension != null){
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(aMessageExtension);
		}
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);
		if(!FResponseMessage.getBatchItem(BatchItemIndex).isSet()){
			throw BatchItemErrorFactory.create(FResponseMessage,BatchItemIndex,"Required parameters are not specified");
		}
	}

	/**
	 * Appends an RNG Seed batch item (code 38) reporting only how much seed data was used, as an
	 * integer.
	 */
	public final void rngSeed(int aResultStatus, int aDataLength, byte [] aUniqueID, TElKMIPMessageExtension aMessageExtension, byte [] aAsynchronousCorrelationValue){
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Creating response message with amount of seed data used");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "ResultStatus: " + SBStrUtils.intToStr(aResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "DataLength: " + SBStrUtils.intToStr(aDataLength));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", aUniqueID, 0, (aUniqueID!=null)?aUniqueID.length:0);	
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", aAsynchronousCorrelationValue, 0, (aAsynchronousCorrelationValue!=null)?aAsynchronousCorrelationValue.length:0);
		}
		// The data length is set through the typed cast after the batch ID.
		int BatchItemIndex = FResponseMessage.addBatchItem(38, aResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(aUniqueID);
		((TElKMIPRNGSeedResponse)FResponseMessage.getBatchItem(BatchItemIndex)).setDataLength(aDataLength);
		if(aMessageExtension != null){
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(aMessageExtension);
		}
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);
		if(!FResponseMessage.getBatchItem(BatchItemIndex).isSet()){
			throw BatchItemErrorFactory.create(FResponseMessage,BatchItemIndex,"Required parameters are not specified");
		}
	}

    /**
     * Appends a Sign batch item (code 33) with the key identifier, the signature bytes and the
     * correlation value.
     */
    public final void sign(int resultStatus, String uniqueIdentifier, byte[] signatureData, byte[] correlationValue, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", "Creating response message with result of " +
                            "signing operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "Sign", "UniqueIdentifier: " + uniqueIdentifier);
            // The signature bytes are tagged ddlTrace, while the identifiers are tagged ddlDebug.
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

        // The batch unique ID goes on first; the three payload fields follow through the typed
        // cast.
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);

        ((TElKMIPSignResponse) FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
        ((TElKMIPSignResponse) FResponseMessage.getBatchItem(idx)).setSignatureData(signatureData);
        ((TElKMIPSignResponse) FResponseMessage.getBatchItem(idx)).setCorrelationValue(correlationValue);
        if (messageExtension != null) {
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        }
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        if (!FResponseMessage.getBatchItem(idx).isSet()) {
            throw BatchItemErrorFactory.create(FResponseMessage, idx,
                    "Required parameters are not specified");
        }
    }

    /**
     * Appends a Signature Verify batch item (code 34) with the key identifier, the validity
     * indicator, any returned data and the correlation value.
     */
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
            // The validity indicator is logged as its integer value.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
                    "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify",
                    "Validity Indicator: " + SBStrUtils.intToStr(validityIndicator));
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

        // The payload setters after this line assume code 34 produced a
        // TElKMIPSignatureVerifyResponse.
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

    /**
     * Appends a Validate batch item (code 23) whose payload is only the validity indicator.
     */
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

        // The batch unique ID is set before the validity indicator.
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

    /**
     * Short form of check that delegates with usage mask 0, usage limits count 0 and lease time 0,
     * so the status 1 rule for reason 12 applies here too.
     */
    public final void check(int resultStatus, String uniqueIdentifier, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
        check(resultStatus, uniqueIdentifier, 0, 0L, 0, uniqueID, messageExtension,
                asynchronousCorrelationValue);
    }

    /**
     * Empty; the static block calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Releases the request protocol version, the response message and the request list, then calls
     * the base Destroy last. Each field afterwards holds whatever freeAndNil left in its array
     * slot.
     */
    @Override
    public void Destroy() {
        // freeAndNil takes each reference through a one-element array and clears it there
        Object[] protocolVersionRef = {FRequestProtocolVersion};
        SBUtils.freeAndNil(protocolVersionRef);
        FRequestProtocolVersion = (TElKMIPProtocolVersion) protocolVersionRef[0];
        Object[] responseMessageRef = {FResponseMessage};
        SBUtils.freeAndNil(responseMessageRef);
        FResponseMessage = (TElKMIPResponseMessage) responseMessageRef[0];
        Object[] requestsRef = {FRequests};
        SBUtils.freeAndNil(requestsRef);
        FRequests = (ArrayList) requestsRef[0];
        super.Destroy();
    }

    /**
     * Forwards to FResponseMessage, so attestation types belong to the whole response message, not
     * to any batch item.
     */
    public final void addAttestationType(int attestationType) {
        FResponseMessage.addAttestationType(attestationType);
    }

    /**
     * Adds a failure item whose message text is chosen by reasonCode. resultStatus is passed on as
     * failureResponse's operation argument. Any reason outside 1..21, including 0 and negatives,
     * goes to the default branch.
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
                failureResponse(resultStatus, 256, "Internal error", uniqueID, null);
                break;
        }
        // Returns 0 in every branch, whatever failureResponse returned, so a caller cannot tell
        // from the result that a failure item was added.
        return 0;
    }
	
	/**
	 * Decides whether one request item may run, checking in this order. Load result 5 gives reason
	 * 4 "cannot be parsed", and load result 3 gives reason 4 for a duplicate field. Load result 2
	 * gives reason 7 with the load error text, but only when the response and request minor
	 * versions match. Otherwise read-only mode refuses modifying operations with reason 12. Each
	 * refusal appends a failure item and returns its reason; 0 means the item may continue.
	 */
	public final int checkRequestOperation(TElKMIPRequestBatchItem Request)
	{
		int Result;
		Result = 0;
		// Each branch stores failureResponse's return, which equals the reason passed, so the
		// result is 4, 7 or 12 on refusal.
		if (Request.getLoadResult() == 5)
			Result = failureResponse(Request.getOperation(), 4, "Message cannot be parsed", Request.getUniqueID(), null);
		else
			if (Request.getLoadResult() == 3)
				Result = failureResponse(Request.getOperation(), 4, "The same field is contained in a header/batch item/payload more than once", Request.getUniqueID(), null);
			else
				if (Request.getLoadResult() == 2 && FResponseMessage.getProtocolVersion().getMinor() == FRequestProtocolVersion.getMinor())
					Result = failureResponse(Request.getOperation(), 7, Request.getLoadErrorMessage(), Request.getUniqueID(), null);
				else
					if (FReadOnly)
						// operations that would modify the storage
						switch(Request.getOperation())
						{
							// These are the codes that this class's builders use for Create,
							// Create Key Pair, Register, Rekey, Derive Key, Certify, Re-Certify,
							// Add, Modify and Delete Attribute, Activate, Revoke, Destroy,
							// Archive, Recover, Rekey Key Pair, Create Split Key and Join Split
							// Key.
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 13:
							case 14:
							case 15:
							case 18:
							case 19:
							case 20:
							case 21:
							case 22:
							case 29:
							case 40:
							case 41:
								// Reason 12 is the one that baseFailureResponse labels Permission
								// denied; the message here names read-only storage instead.
								Result = failureResponse(Request.getOperation(), 12, "Storage is read-only", Request.getUniqueID(), null);
								break;
							// Every other operation, including reads such as Get (10), Locate (8)
							// or Query (24), passes with result 0.
							default:
								break;
						}
			// 0 when no rule matched, including when FReadOnly is false and the load result is
			// fine.
			return Result;
	}
	
	/**
	 * Forwards to the response message, which owns the attestation type list.
	 */
	public final void clearAttestationTypes()
	{
		FResponseMessage.clearAttestationTypes();
	}
	
	/**
	 * Frees each stored request, then empties the list.
	 */
	public final void clearRequests()
	{
		  int I = 0;
		  I = -1;
		  while (FRequests.getCount() - 1 > I)
		    ((DestructibleObject)FRequests.getItem(++I)).Free();
		  FRequests.clear();
	}
	
	/**
	 * Hooks a subclass implements. process() calls each do<Operation> hook with the request item
	 * and operationStatus. Leaving the status at 0 lets processing go on; any other value counts
	 * as a failed item under the batch error continuation rules.
	 */
	public abstract void doActivateObject(TElKMIPActivateRequest Request, TSBInteger Result);
	public abstract void doAddAttribute(TElKMIPAddAttributeRequest Request, TSBInteger Result);
	public abstract void doArchiveObject(TElKMIPArchiveRequest Request, TSBInteger Result);
	/**
	 * process presets Valid to false and continues only when this hook sets it true. Left false,
	 * no request is copied and one reason-3 failure item is added.
	 */
	public abstract void doAuthenticationValidate(TElKMIPCredentialList Credential, TSBBoolean Valid);
	public abstract void doCancel(TElKMIPCancelRequest Request, TSBInteger Result);
	public abstract void doCertify(TElKMIPCertifyRequest Request, TSBInteger Result);
	public abstract void doCheck(TElKMIPCheckRequest Request, TSBInteger Result);
	public abstract void doCreateKeyPair(TElKMIPCreateKeyPairRequest Request, TSBInteger Result);
	public abstract void doCreateObject(TElKMIPCreateRequest Request, TSBInteger Result);
	public abstract void doCreateSplitKey(TElKMIPCreateSplitKeyRequest Request, TSBInteger Result);
	public abstract void doDecrypt(TElKMIPDecryptRequest Request, TSBInteger Result);
	public abstract void doDeleteAttribute(TElKMIPDeleteAttributeRequest Request, TSBInteger Result);
	public abstract void doDeriveKey(TElKMIPDeriveKeyRequest Request, TSBInteger Result);
	public abstract void doDestroyObject(TElKMIPDestroyRequest Request, TSBInteger Result);
	public abstract void doDiscoverVersions(TElKMIPDiscoverVersionsRequest Request, TSBInteger Result);
	public abstract void doEncrypt(TElKMIPEncryptRequest Request, TSBInteger Result);
	/**
	 * Receives the final operationStatus once all items are handled, or once processing stopped
	 * early or failed.
	 */
	public abstract void doFinishProcess(int ExitStatus);
	public abstract void doGetAttributeList(TElKMIPGetAttributeListRequest Request, TSBInteger Result);
	public abstract void doGetAttributes(TElKMIPGetAttributesRequest Request, TSBInteger Result);
	public abstract void doGetObject(TElKMIPGetRequest Request, TSBInteger Result);
	public abstract void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest Request, TSBInteger Result);
	public abstract void doHash(TElKMIPHashRequest Request, TSBInteger Result);
	public abstract void doJoinSplitKey(TElKMIPJoinSplitKeyRequest Request, TSBInteger Result);
	public abstract void doLocate(TElKMIPLocateRequest Request, TSBInteger Result);
	public abstract void doMAC(TElKMIPMACRequest Request, TSBInteger Result);
	public abstract void doMACVerify(TElKMIPMACVerifyRequest Request, TSBInteger Result);
	public abstract void doModifyAttribute(TElKMIPModifyAttributeRequest Request, TSBInteger Result);
	public abstract void doObtainLease(TElKMIPObtainLeaseRequest Request, TSBInteger Result);
	/**
	 * process calls this before dispatching each item that passed checkRequestOperation, with the
	 * item's operation code and the message credentials; the canExecute handling in process shows
	 * how the flag is read.
	 */
	public abstract void doOperationAttempt(int Operation, TElKMIPCredentialList Credential, TSBBoolean Allowed);
	public abstract void doPoll(TElKMIPPollRequest Request, TSBInteger Result);
	public abstract void doQuery(TElKMIPQueryRequest Request, TSBInteger Result);
	public abstract void doRNGRetrieve(TElKMIPRNGRetrieveRequest Request, TSBInteger Result);
	public abstract void doRNGSeed(TElKMIPRNGSeedRequest Request, TSBInteger Result);
	public abstract void doReCertify(TElKMIPReCertifyRequest Request, TSBInteger Result);
	public abstract void doRecoverObject(TElKMIPRecoverRequest Request, TSBInteger Result);
	public abstract void doRegisterObject(TElKMIPRegisterRequest Request, TSBInteger Result);
	public abstract void doRekey(TElKMIPRekeyRequest Request, TSBInteger Result);
	public abstract void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest Request, TSBInteger Result);
	public abstract void doRevokeObject(TElKMIPRevokeRequest Request, TSBInteger Result);
	public abstract void doSign(TElKMIPSignRequest Request, TSBInteger Result);
	public abstract void doSignatureVerify(TElKMIPSignatureVerifyRequest Request, TSBInteger Result);
	/**
	 * Called near the start of each process call, after the response items and requests are
	 * cleared and the request version is copied.
	 */
	public abstract void doStartProcess();
	/**
	 * Called only when an item fails under batch error continuation option 3, just before the loop
	 * stops. It receives FResponseMessage with the items built so far, including the failure.
	 */
	public abstract void doUndoResponeses(TElKMIPResponseMessage ResponseMessage);
	public abstract void doValidate(TElKMIPValidateRequest Request, TSBInteger Result);
	
	public long getConnectionId()
	{
		return FConnectionId;
	}
	
	public boolean getReadOnly()
	{
		return FReadOnly;
	}
	
	/**
	 * Delegates to getRequests with the same index.
	 */
	public final TElKMIPRequestBatchItem getRequest(int Index)
	{
		return getRequests(Index);
	}
	
	/**
	 * Returns null for an index at or past the end instead of throwing.
	 */
	public final TElKMIPRequestBatchItem getRequests(int Index)
	{
		return (TElKMIPRequestBatchItem)((FRequests.getCount() <= Index) ? null : FRequests.getItem(Index));
	}
	
	/**
	 * Scans response items in order and returns the first whose batch unique ID matches UniqueID
	 * according to SBBufferUtils.compareMem; null when none match or there are no items.
	 */
	public final TElKMIPResponseBatchItem getResponseByUniqueID(byte[] UniqueID)
	{
		TElKMIPResponseBatchItem Result;
		  Result = null;
		  // The bound is computed once before the scan, so it covers the items present when the
		  // search starts.
		  for (int stop = FResponseMessage.getBatchCount() - 1, I = 0 ; stop >= I ; I++)
		    if (SBBufferUtils.compareMem(FResponseMessage.getBatchItem(I).getUniqueID(), UniqueID))
		    {
		      Result = FResponseMessage.getBatchItem(I);
		      break;
		    }
		  return Result;
	}
	
	/**
	 * Returns the live response message that the builders write into. process returns a separate
	 * object instead.
	 */
	public TElKMIPResponseMessage getResponseMessage()
	{
		return FResponseMessage;
	}
	
	/**
	 * Sets the protocol version stamped on every response and, when given, the authenticated
	 * nonce. process() throws "Server must be initialized" until the version is set, so this must
	 * run first. A later call changes the version used for the next message.
	 */
	public void initServer(int MajorVersion, int MinorVersion, TElKMIPNonce AuthenticatedNonce)
	{
		  if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		  {
		    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Initialization of the server");
		    String[] Message = new String[1];
		    ArrayHelper.initStrings(Message, 0);
		    Message[0] = "";
		    String[] Parts = new String[4];
		    ArrayHelper.initStrings(Parts, 0);
		    Parts[0] = "Protocol Version: ";
		    Parts[1] = SBStrUtils.intToStr(MajorVersion);
		    Parts[2] = ".";
		    Parts[3] = SBStrUtils.intToStr(MinorVersion);
		    // Joins four parts, so major 1 and minor 2 log as "Protocol Version: 1.2".
		    ArrayHelper.concatStrings(Message, Parts);
		    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", Message[0]);
		    if (AuthenticatedNonce != null)
		    {
		      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce ID:");
		      byte[] NonceID = AuthenticatedNonce.getID();
		      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", NonceID, 0, (NonceID != null) ? NonceID.length : 0);
		      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce Value:");
		      byte[] NonceValue = AuthenticatedNonce.getValue();
		      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", NonceValue, 0, (NonceValue != null) ? NonceValue.length : 0);
		    }
		  }
		  // These values persist across process calls because process clears only batch items, not
		  // the version.
		  FResponseMessage.getProtocolVersion().setMajor(MajorVersion);
		  FResponseMessage.getProtocolVersion().setMinor(MinorVersion);
		  // A null nonce leaves the response nonce as it was.
		  if (AuthenticatedNonce != null)
		    FResponseMessage.getNonce().assign(AuthenticatedNonce);
	}

    /**
     * Another accessor that delegates to getRequests.
     */
    public final TElKMIPRequestBatchItem getRequestItem(int index)
    {
        return getRequests(index);
    }

    /**
     * Plain setter for FConnectionId.
     */
    public void setConnectionId(long value)
    {
        FConnectionId = value;
    }

    /**
     * Takes effect from the next item that checkRequestOperation checks.
     */
    public void setReadOnly(boolean value)
    {
        FReadOnly = value;
    }

    /**
     * Handles one request message end to end. It resets per-message state and rejects an unusable
     * message with one failure item, then authenticates. For each batch item it copies the item
     * into FRequests, runs checkRequestOperation and the permission hook, and dispatches the item
     * to the matching do* hook. The returned message is a new object filled from FResponseMessage
     * with assign.
     */
    public TElKMIPResponseMessage process(TElKMIPRequestMessage message)
    {
        // operationStatus carries each item's result from checkRequestOperation or the do* hook; 0
        // means success.
        TSBInteger operationStatus = new TSBInteger();
        // validAuth and canExecute are wrapper flags that the hooks can set; both are preset to
        // false before use.
        TSBBoolean validAuth = new TSBBoolean();
        TSBBoolean canExecute = new TSBBoolean();

        TElDumper dmp = SBDumper.Dumper;
        if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
        {
            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Process request from client");
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "TimeStamp: " + SBDateUtils.dateTimeToString(message.getTimeStamp()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Load Result: " + SBStrUtils.intToStr(message.getLoadResult()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Load Error Message: " + message.getLoadErrorMessage());
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Maximum Response Size: " + SBStrUtils.intToStr(message.getMaximumResponseSize()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Asynchronous Indicator: " + SBUtils.sbBoolToStr(message.getAsynchronousIndicator()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Attestation Capable Indicator: " + SBUtils.sbBoolToStr(message.getAttestationCapableIndicator()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Batch Error Continuation Option: " + SBStrUtils.intToStr(message.getBatchErrorContinuationOption()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Batch Order Option: " + SBUtils.sbBoolToStr(message.getBatchOrderOption()));
            }
            // The credentials are dumped through SBKMIPCommon before any check.
            SBKMIPCommon.dumperKMIPCredentials(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", message.getAuthentications());
            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Batch Count: " + SBStrUtils.intToStr(message.getBatchCount()));
        }

        // The response version is set only by initServer. Without it, nothing is reset, no hook
        // runs and the exception propagates to the caller.
        if (!FResponseMessage.getProtocolVersion().isSet())
        {

            throw new EElKMIPError("Server must be initialized");
        }

        // Status starts at 0, so a message with no batch items reaches doFinishProcess with 0.
        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
        FIDPlaceholder = "";
        // The placeholder is emptied for every message, so identifiers from an earlier message are
        // not carried over.
        if ((message.getBatchErrorContinuationOption() == 2) && message.getBatchOrderOption())
        {

            FCanUseIDPlaceholder = true;
        }
        else
        {

            FCanUseIDPlaceholder = false;
        }

        // Clearing here means FResponseMessage holds only this message's items. The timestamp is
        // the processing time, not the request's.
        FResponseMessage.clearBatchItems();
        FResponseMessage.setTimeStamp(SBDateUtils.dateTimeNow());
        // Frees the previous message's request copies before new ones are added.
        clearRequests();

        // Copied before doStartProcess and before the version comparisons below and in
        // checkRequestOperation.
        FRequestProtocolVersion.assign(message.getProtocolVersion());

        dmp = SBDumper.Dumper;
        if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
        {

            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoStartProcess");
        }

        // Initialize processing
        doStartProcess();

        // if shouldn't do anything - that's it
        if ((message.getLoadResult() != 3) && (message.getLoadResult() != 5) && (FResponseMessage.getProtocolVersion().getMajor() == FRequestProtocolVersion.getMajor()) && ((message.getLoadResult() != 2) || (FResponseMessage.getProtocolVersion().getMinor() != FRequestProtocolVersion.getMinor())))
        {

            // Reached when the load result is neither 3 nor 5, the major versions match, and a
            // load result of 2 comes only with differing minor versions. A request at 1.3 against
            // a response at 1.4 with load result 2 proceeds to the items; at 1.4 against 1.4 it is
            // rejected instead.
            dmp = SBDumper.Dumper;
            if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
            {

                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoAuthenticationValidate");
            }

            // check the authentication data
            TSBBoolean.assign(false).fpcDeepCopy(validAuth);
            // The hook sees the whole message's credentials once; failure here refuses every item
            // together.
            doAuthenticationValidate(message.getAuthentications(), validAuth);
            if (TSBBoolean.assign(validAuth))
            {

                // One factory serves every item and is freed in the finally block.
                TElKMIPBatchItemFactory requestFactory = new TElKMIPBatchItemFactory();
                    try
                    {
                    // Items are handled in message order; the loop can end early through the break
                    // statements below.
                    for( int i = 0; i <= message.getBatchCount() - 1; i++ )
                    {

                        // Add a request

                        // Fill new request
                        getRequests(FRequests.add_2(requestFactory.createRequestInstance(message.getBatchItem(i).getOperation(), true))).assign(message.getBatchItem(i));

                        // check the common params that each request must have
                        TSBInteger.assign(checkRequestOperation(message.getBatchItem(i))).fpcDeepCopy(operationStatus);

                        // act according to what's in it
                        if (TSBInteger.equal(operationStatus, 0))
                        {

                            dmp = SBDumper.Dumper;
                            if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
                            {

                                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoRequest");
                            }

                            // canExecute is the handler's reject flag, preset to false: the item is
                            // refused with reason 12 only when doOperationAttempt sets it to true.
                            TSBBoolean.assign(false).fpcDeepCopy(canExecute);
                            doOperationAttempt(message.getBatchItem(i).getOperation(), message.getAuthentications(), canExecute);
                            if (TSBBoolean.assign(canExecute))
                            {

                                // The refusal's reason 12 becomes operationStatus, so the
                                // continuation rules below treat a refused item the same as a
                                // failed one.
                                TSBInteger.assign(failureResponse(message.getBatchItem(i).getOperation(), 12, "Rejected by user", message.getBatchItem(i).getUniqueID(), null)).fpcDeepCopy(operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCreateRequest)
                            {

                                // The chain tests request classes in turn and the first match
                                // wins. The hook writes its outcome into operationStatus and is
                                // expected to add the response through the builders.
                                doCreateObject((TElKMIPCreateRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCreateKeyPairRequest)
                            {

                                doCreateKeyPair((TElKMIPCreateKeyPairRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRegisterRequest)
                            {

                                doRegisterObject((TElKMIPRegisterRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRekeyRequest)
                            {

                                doRekey((TElKMIPRekeyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRekeyKeyPairRequest)
                            {

                                doRekeyKeyPair((TElKMIPRekeyKeyPairRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPDeriveKeyRequest)
                            {

                                doDeriveKey((TElKMIPDeriveKeyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCertifyRequest)
                            {

                                doCertify((TElKMIPCertifyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPReCertifyRequest)
                            {

                                doReCertify((TElKMIPReCertifyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPLocateRequest)
                            {

                                // Locate hooks typically end in locate(), which rewrites
                                // FIDPlaceholder for this message.
                                doLocate((TElKMIPLocateRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCheckRequest)
                            {

                                doCheck((TElKMIPCheckRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPGetRequest)
                            {

                                doGetObject((TElKMIPGetRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPGetAttributesRequest)
                            {

                                doGetAttributes((TElKMIPGetAttributesRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPGetAttributeListRequest)
                            {

                                doGetAttributeList((TElKMIPGetAttributeListRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPAddAttributeRequest)
                            {

                                doAddAttribute((TElKMIPAddAttributeRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPModifyAttributeRequest)
                            {

                                doModifyAttribute((TElKMIPModifyAttributeRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPDeleteAttributeRequest)
                            {

                                doDeleteAttribute((TElKMIPDeleteAttributeRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPObtainLeaseRequest)
                            {

                                doObtainLease((TElKMIPObtainLeaseRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPGetUsageAllocationRequest)
                            {

                                doGetUsageAllocation((TElKMIPGetUsageAllocationRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPActivateRequest)
                            {

                                doActivateObject((TElKMIPActivateRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRevokeRequest)
                            {

                                doRevokeObject((TElKMIPRevokeRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPDestroyRequest)
                            {

                                doDestroyObject((TElKMIPDestroyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPArchiveRequest)
                            {

                                doArchiveObject((TElKMIPArchiveRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRecoverRequest)
                            {

                                doRecoverObject((TElKMIPRecoverRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPValidateRequest)
                            {

                                doValidate((TElKMIPValidateRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPQueryRequest)
                            {

                                doQuery((TElKMIPQueryRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPDiscoverVersionsRequest)
                            {

                                doDiscoverVersions((TElKMIPDiscoverVersionsRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCancelRequest)
                            {

                                doCancel((TElKMIPCancelRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPPollRequest)
                            {

                                // Poll has a hook but no response builder in this class.
                                doPoll((TElKMIPPollRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPEncryptRequest)
                            {

                                doEncrypt((TElKMIPEncryptRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPDecryptRequest)
                            {

                                doDecrypt((TElKMIPDecryptRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPSignRequest)
                            {

                                doSign((TElKMIPSignRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPSignatureVerifyRequest)
                            {

                                doSignatureVerify((TElKMIPSignatureVerifyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPMACRequest)
                            {

                                doMAC((TElKMIPMACRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPMACVerifyRequest)
                            {

                                doMACVerify((TElKMIPMACVerifyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRNGRetrieveRequest)
                            {

                                doRNGRetrieve((TElKMIPRNGRetrieveRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRNGSeedRequest)
                            {

                                doRNGSeed((TElKMIPRNGSeedRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPHashRequest)
                            {

                                doHash((TElKMIPHashRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCreateSplitKeyRequest)
                            {

                                doCreateSplitKey((TElKMIPCreateSplitKeyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPJoinSplitKeyRequest)
                            {

                                doJoinSplitKey((TElKMIPJoinSplitKeyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else
                            {

                                // An item of none of the listed classes gets reason 5, "Unknown
                                // Operation", which then stops the loop unless continuation option
                                // 1 is set.
                                TSBInteger.assign(failureResponse(message.getBatchItem(i).getOperation(), 5, "Unknown Operation", message.getBatchItem(i).getUniqueID(), null)).fpcDeepCopy(operationStatus);
                            }

                        }

                        // With continuation option 1, failures never stop the loop. With any other
                        // option, the loop stops at the first failed item, and option 3 also calls
                        // doUndoResponeses first.
                        if ((TSBInteger.not_equal(operationStatus, 0) && (message.getBatchErrorContinuationOption() != 1)))
                        {

                            // Any option other than 1 and 3, such as 2, stops without the undo
                            // hook.
                            if (message.getBatchErrorContinuationOption() != 3)
                            {

                                break;
                            }

                            // Runs before the break, so the hook sees the failure item that was
                            // just added.
                            doUndoResponeses(FResponseMessage);
                            break;
                        }

                        // Restore success to process next request
                        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
                    }

                }
                catch (Exception e)
                {
                    // Any exception from the loop, including the required-parameter errors thrown
                    // by the builders, ends the batch and becomes one failure item.
                    dmp = SBDumper.Dumper;
                    if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
                    {

                        dmp.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", e.getMessage());
                    }

                    // Uses operation 0 and reason 4 with the exception message; items added before
                    // the exception stay in the response.
                    TSBInteger.assign(failureResponse(0, 4, e.getMessage(), null, null)).fpcDeepCopy(operationStatus);
                }
                finally
                {

                    // Frees the factory on every path through the loop, normal or exceptional.
                    SBUtils.freeAndNil(new Object[] {requestFactory});
                }

            }
            else
            {

                // Authentication failure yields one item with operation 0 and reason 3; no request
                // is copied or dispatched.
                TSBInteger.assign(failureResponse(0, 3, "Error checking authentication", null, null)).fpcDeepCopy(operationStatus);
            }

        }
        else
        {

            // Unparseable (5) is tested before duplicate field (3). Any other load result apart
            // from 2 means the major versions differed. A load result of 2 that reaches this point
            // is reported with reason 7.
            if (message.getLoadResult() == 5)
            {

                TSBInteger.assign(failureResponse(0, 4, "Message cannot be parsed", null, null)).fpcDeepCopy(operationStatus);
            }
            else if (message.getLoadResult() == 3)
            {

                TSBInteger.assign(failureResponse(0, 4, "The same field is contained in a header/batch item/payload more than once", null, null)).fpcDeepCopy(operationStatus);
            }
            else if (message.getLoadResult() != 2)
            {

                // Only a major version difference reaches this branch, because load results 3 and
                // 5 were handled above.
                TSBInteger.assign(failureResponse(0, 4, "Protocol major version mismatch", null, null)).fpcDeepCopy(operationStatus);
            }
            else
            {

                // The load error text from the message becomes the failure item's message.
                TSBInteger.assign(failureResponse(0, 7, message.getLoadErrorMessage(), null, null)).fpcDeepCopy(operationStatus);
            }

        }

        // operationStatus here is 0 when every item succeeded or failures were allowed to
        // continue. It is the stopping item's status when the loop broke, 4 after an exception, 3
        // after failed authentication, and the rejection reason for an unusable message.
        // doFinishProcess receives it right after this dump.
        dmp = SBDumper.Dumper;
        if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
        {

            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Calling DoFinishProcess with OperationStatus = " + SBStrUtils.intToStr(operationStatus.value));
        }

        // Finish processing
        doFinishProcess(operationStatus.value);

        // Runs after doFinishProcess, so the dump shows the response as the hook left it.
        dmp = SBDumper.Dumper;
        if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
        {

            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Response message:");
            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "TimeStamp: " + SBDateUtils.dateTimeToString(FResponseMessage.getTimeStamp()));
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce ID:");
                dmp.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getID(), 0, (FResponseMessage.getNonce().getID() == null)?0:FResponseMessage.getNonce().getID().length);
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce Value:");
                dmp.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getValue(), 0, (FResponseMessage.getNonce().getValue() == null)?0:FResponseMessage.getNonce().getValue().length);
            }
            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Batch Count: " + SBStrUtils.intToStr(message.getBatchCount()));
        }

        // The caller gets a separate message object filled by assign, so the next process call,
        // which clears FResponseMessage, works on the server's own object rather than the returned
        // one.
        TElKMIPResponseMessage result = new TElKMIPResponseMessage();
        result.assign(FResponseMessage);

        return result;
    }
}
