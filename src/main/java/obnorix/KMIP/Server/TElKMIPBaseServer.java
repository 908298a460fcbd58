package obnorix.KMIP.Server;

import app.crypto.support.ArrayHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPActivateResponse;
import obnorix.KMIP.TElKMIPAddAttributeResponse;
import obnorix.KMIP.TElKMIPArchiveResponse;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCancelResponse;
import obnorix.KMIP.TElKMIPCertifyResponse;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPProtocolVersion;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPTemplateAttribute;

/**
 * Base for KMIP servers that build replies into FResponseMessage. Each public operation method
 * appends exactly one batch item for its operation code. That item carries the given result state,
 * UniqueID, optional extension and correlation value. It then throws if the item is incomplete.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{

	/**
	 * Starts at version 0.0.
	 */
	protected TElKMIPProtocolVersion FRequestProtocolVersion = new TElKMIPProtocolVersion(0, 0);
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
	protected boolean FCanUseIDPlaceholder;
	/**
	 * Set by certify whenever it is called with an AState of 0.
	 */
	protected String FIDPlaceholder;
	protected ArrayList FRequests = new ArrayList();
	protected long FConnectionId = 0;
	protected boolean FReadOnly = false;

	/**
	 * Appends an Activate response item carrying AUniqueIdentifier. AState is stored as the item's
	 * result state.
	 */
	public final void activateObject(int AState, String AUniqueIdentifier, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue)
	{
		TElDumper dumper = SBDumper.Dumper;
		// Logging runs only when a dumper is installed and its level ordinal is non-zero. Every
		// entry below is written at ddlDebug, and none of it affects the response.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", "Creating response message with result for Activate request");
			// A one-element array serves as the output slot for ArrayHelper.concat. It is
			// initialised and set to an empty string before concat fills it.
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
			// A null array is logged with a count of 0, so writeBinary never reads the length of a
			// null buffer.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", AUniqueID, 0, (AUniqueID != null) ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ActivateObject", AAsynchronousCorrelationValue, 0, (AAsynchronousCorrelationValue != null) ? AAsynchronousCorrelationValue.length : 0);
		}
		int bi = FResponseMessage.addBatchItem(18, AState);
		FResponseMessage.getBatchItem(bi).setUniqueID(AUniqueID);
		((TElKMIPActivateResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(AUniqueIdentifier);
		// A null extension leaves the item's extension untouched instead of overwriting it with
		// null.
		if (AMessageExtension != null)
		{
			FResponseMessage.getBatchItem(bi).setMessageExtension(AMessageExtension);
		}
		// This is set unconditionally, so a null correlation value is passed through as null.
		FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);
		// Validation runs only after every field is set, so isSet sees the finished item. The item
		// has already been appended to FResponseMessage by the time this throws.
		if (!FResponseMessage.getBatchItem(bi).isSet())
		{
			throw BatchItemErrorFactory.create(FResponseMessage, bi, "Required parameters are not specified");
		}
	}

	/**
	 * Appends an AddAttribute response item carrying the object identifier and the attribute that
	 * was added.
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
			// The attribute is dumped through the shared KMIP attribute dumper rather than field
			// by field.
			SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", AAttribute);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", AUniqueID, 0, (AUniqueID != null) ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", AAsynchronousCorrelationValue, 0, (AAsynchronousCorrelationValue != null) ? AAsynchronousCorrelationValue.length : 0);
		}
		int bi = FResponseMessage.addBatchItem(13, AState);
		FResponseMessage.getBatchItem(bi).setUniqueID(AUniqueID);
		((TElKMIPAddAttributeResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(AUniqueIdentifier);
		((TElKMIPAddAttributeResponse)FResponseMessage.getBatchItem(bi)).setAttribute(AAttribute);
		if (AMessageExtension != null)
		{
			FResponseMessage.getBatchItem(bi).setMessageExtension(AMessageExtension);
		}
		FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(bi).isSet())
		{
			throw BatchItemErrorFactory.create(FResponseMessage, bi, "Required parameters are not specified");
		}
	}

	/**
	 * Appends an Archive response item for AUniqueIdentifier.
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
		int bi = FResponseMessage.addBatchItem(21, AState);
		FResponseMessage.getBatchItem(bi).setUniqueID(AUniqueID);
		((TElKMIPArchiveResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(AUniqueIdentifier);
		if (AMessageExtension != null)
		{
			FResponseMessage.getBatchItem(bi).setMessageExtension(AMessageExtension);
		}
		FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(bi).isSet())
		{
			throw BatchItemErrorFactory.create(FResponseMessage, bi, "Required parameters are not specified");
		}
	}

	/**
	 * Appends a Cancel response item. The correlation value here identifies the operation being
	 * cancelled, and ACancellationResult is stored alongside it.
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
			// The cancellation result is logged as its raw integer value.
			ArrayHelper.concat("Cancellation Result: ", SBStrUtils.intToStr(ACancellationResult), cancellationResult);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", cancellationResult[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", AUniqueID, 0, (AUniqueID != null) ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", AAsynchronousCorrelationValue, 0, (AAsynchronousCorrelationValue != null) ? AAsynchronousCorrelationValue.length : 0);
		}
		int bi = FResponseMessage.addBatchItem(25, AState);
		FResponseMessage.getBatchItem(bi).setUniqueID(AUniqueID);
		((TElKMIPCancelResponse)FResponseMessage.getBatchItem(bi)).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);
		((TElKMIPCancelResponse)FResponseMessage.getBatchItem(bi)).setCancellationResult(ACancellationResult);
		if (AMessageExtension != null)
		{
			FResponseMessage.getBatchItem(bi).setMessageExtension(AMessageExtension);
		}
		// This writes the same correlation value that the Cancel-specific setter wrote above,
		// through the base item type.
		FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(bi).isSet())
		{
			throw BatchItemErrorFactory.create(FResponseMessage, bi, "Required parameters are not specified");
		}
	}

	/**
	 * Appends a Certify response item with an optional template attribute. On an AState of 0 it
	 * also records the identifier as FIDPlaceholder.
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
			// The template attributes are dumped only when the template is non-null and non-empty.
			// The loop bound is count - 1, inclusive.
			if ((ATemplateAttribute != null) && (ATemplateAttribute.getCount() > 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Template Attributes:");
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
		int bi = FResponseMessage.addBatchItem(6, AState);
		FResponseMessage.getBatchItem(bi).setUniqueID(AUniqueID);
		((TElKMIPCertifyResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(AUniqueIdentifier);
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
		// Only an AState of 0 records this identifier as the ID placeholder. The check runs after
		// the isSet test, so a throw above leaves FIDPlaceholder unchanged. Any other state leaves
		// whatever an earlier call stored.
		if (AState == 0)
		{
			FIDPlaceholder = AUniqueIdentifier;
		}
	}

	/**
	 * Runs once when the class is loaded, before any instance is created.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

}
