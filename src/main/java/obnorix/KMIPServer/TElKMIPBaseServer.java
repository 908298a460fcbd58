package obnorix.KMIPServer;

import app.crypto.support.ArrayHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.TElKMIPActivateResponse;
import obnorix.KMIPCommon.TElKMIPAddAttributeResponse;
import obnorix.KMIPCommon.TElKMIPArchiveResponse;
import obnorix.KMIPCommon.TElKMIPCancelResponse;
import obnorix.KMIPCommon.TElKMIPCertifyResponse;

/**
 * Abstract base for building the server's response. Each operation method appends exactly one
 * batch item to FResponseMessage and fills it from its arguments.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
	protected boolean FCanUseIDPlaceholder;
	/**
	 * Written only by certify, and only after a batch item passed validation with result status 0.
	 * The other methods here leave it unchanged.
	 */
	protected String FIDPlaceholder;
	protected obnorix.KMIPCommon.TElKMIPProtocolVersion FRequestProtocolVersion = new obnorix.KMIPCommon.TElKMIPProtocolVersion(0, 0);
	protected obnorix.KMIPCommon.TElKMIPResponseMessage FResponseMessage = new obnorix.KMIPCommon.TElKMIPResponseMessage();
	protected ArrayList FRequests = new ArrayList();

static 
{
fpc_init_typed_consts_helper(); }

/// <param name="uniqueIdentifier"> Unique Identifier of the activated object. </param>
/// <param name="uniqueId"> Unique ID assigned by the server at object creation / registration. </param>
/// <param name="asyncCorrelationValue"> Asynchronous Correlation Value of this batch item. </param>
public final void activateObject(int resultStatus, String uniqueIdentifier, byte[] uniqueId, obnorix.KMIPCommon.TElKMIPMessageExtension extension, byte[] asyncCorrelationValue)  
{
	// Appends an Activate response item. It throws BatchItemError when the item's isSet check
	// fails.
	int I;
	// Dumping happens only when a dumper exists and its level ordinal is non-zero. A null uniqueId
	// or asyncCorrelationValue is dumped with length 0 rather than failing.
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", "Creating response message with result for Activate request");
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
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", asyncCorrelationValue, 0, asyncCorrelationValue != null ? asyncCorrelationValue.length : 0);
	}
	// 18 is the Activate operation code
	I = FResponseMessage.addBatchItem(18, resultStatus);
	// The cast on the next line works only if addBatchItem created a TElKMIPActivateResponse for
	// code 18. A mismatched code would throw ClassCastException here.
	FResponseMessage.getBatchItems(I).setUniqueID(uniqueId);
	((TElKMIPActivateResponse)FResponseMessage.getBatchItems(I)).setUniqueIdentifier(uniqueIdentifier);
	// A null extension leaves the new item's extension as addBatchItem created it.
	if (extension != null)
		FResponseMessage.getBatchItems(I).setMessageExtension(extension);
	FResponseMessage.getBatchItems(I).setAsynchronousCorrelationValue(asyncCorrelationValue);
	// This check runs after every setter, so it judges the finished item. When it fails, the item
	// is already appended at index I, and this method does not remove it.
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
	// Appends an Add Attribute response that echoes the target identifier and the added attribute.
	// The null handling and the validation order match activateObject.
	int I;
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
		SBKMIPAttributes.dumperKMIPAttribute(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", attribute);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", "UniqueID:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", asyncCorrelationValue, 0, asyncCorrelationValue != null ? asyncCorrelationValue.length : 0);
	}
	// 13 is the Add Attribute operation code
	I = FResponseMessage.addBatchItem(13, resultStatus);
	// Both casts below rely on code 13 producing a TElKMIPAddAttributeResponse.
	FResponseMessage.getBatchItems(I).setUniqueID(uniqueId);
	((TElKMIPAddAttributeResponse)FResponseMessage.getBatchItems(I)).setUniqueIdentifier(uniqueIdentifier);
	((TElKMIPAddAttributeResponse)FResponseMessage.getBatchItems(I)).setAttribute(attribute);
	if (extension != null)
		FResponseMessage.getBatchItems(I).setMessageExtension(extension);
	FResponseMessage.getBatchItems(I).setAsynchronousCorrelationValue(asyncCorrelationValue);
	// A failure here leaves the appended item in FResponseMessage at index I.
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
	// Appends an Archive response item. The dumping, null handling and validation follow the same
	// pattern as activateObject.
	int I;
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
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
		SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", asyncCorrelationValue, 0, asyncCorrelationValue != null ? asyncCorrelationValue.length : 0);
	}
	// 21 is the Archive operation code
	I = FResponseMessage.addBatchItem(21, resultStatus);
	// The cast below relies on code 21 producing a TElKMIPArchiveResponse.
	FResponseMessage.getBatchItems(I).setUniqueID(uniqueId);
	((TElKMIPArchiveResponse)FResponseMessage.getBatchItems(I)).setUniqueIdentifier(uniqueIdentifier);
	if (extension != null)
		FResponseMessage.getBatchItems(I).setMessageExtension(extension);
	FResponseMessage.getBatchItems(I).setAsynchronousCorrelationValue(asyncCorrelationValue);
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
	// Cancel carries no Unique Identifier. The asynchronous correlation value and
	// cancellationResult describe the operation being cancelled.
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
	// The casts below rely on code 25 producing a TElKMIPCancelResponse.
	FResponseMessage.getBatchItems(I).setUniqueID(uniqueId);
	((TElKMIPCancelResponse)FResponseMessage.getBatchItems(I)).setAsynchronousCorrelationValue(asyncCorrelationValue);
	((TElKMIPCancelResponse)FResponseMessage.getBatchItems(I)).setCancellationResult(cancellationResult);
	if (extension != null)
		FResponseMessage.getBatchItems(I).setMessageExtension(extension);
	FResponseMessage.getBatchItems(I).setAsynchronousCorrelationValue(asyncCorrelationValue);
	// A failure here leaves the appended item in FResponseMessage at index I.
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
	// Appends a Certify response item. On success, it also records the new certificate's
	// identifier in FIDPlaceholder.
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
		// Template attributes are dumped only when there is at least one. Null or empty produces
		// no header line.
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
	// The casts below rely on code 6 producing a TElKMIPCertifyResponse.
	FResponseMessage.getBatchItems(I).setUniqueID(uniqueId);
	((TElKMIPCertifyResponse)FResponseMessage.getBatchItems(I)).setUniqueIdentifier(uniqueIdentifier);
	// A null attribute leaves the item's own template attribute object untouched, so no call is
	// made on null.
	if (attribute != null)
		((TElKMIPCertifyResponse)FResponseMessage.getBatchItems(I)).getTemplateAttribute().assign(attribute);
	if (extension != null)
		FResponseMessage.getBatchItems(I).setMessageExtension(extension);
	FResponseMessage.getBatchItems(I).setAsynchronousCorrelationValue(asyncCorrelationValue);
	// When this throws, the placeholder update below never runs. FIDPlaceholder keeps its previous
	// value.
	if (!FResponseMessage.getBatchItems(I).isSet())
		throw BatchItemError.Create(FResponseMessage, I, "Required parameters are not specified");
	// In KMIP, result status 0 is Success. A failed or pending result does not overwrite the
	// placeholder.
	if (resultStatus == 0)
		FIDPlaceholder = uniqueIdentifier;
}
}
