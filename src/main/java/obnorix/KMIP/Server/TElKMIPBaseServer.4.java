package obnorix.KMIP.Server;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.TElKMIPDestroyResponse;
import obnorix.KMIP.TElKMIPDiscoverVersionsResponse;
import obnorix.KMIP.TElKMIPEncryptResponse;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPProtocolVersionList;
import obnorix.KMIP.TElKMIPResponseMessage;

/**
 * Base for KMIP servers that build a response message one item at a time. Each public method
 * appends exactly one batch item to FResponseMessage, and first logs its inputs when a dumper is
 * active.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{

	/**
	 * This message is shared by all methods and is never reset here, so batch items from
	 * successive calls accumulate in call order within one response.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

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
		TElKMIPDestroyResponse batchItm;
		int itemIdx;

		TElDumper dumper = SBDumper.Dumper;
		// Logging runs only when a global dumper exists and its level ordinal is non-zero.
		// Otherwise the method goes straight to building the batch item, and nothing in the
		// guarded block affects the response.
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] stringBuilder;

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "Creating response message with result for Destroy request");

			stringBuilder = new String[1];
			ArrayHelper.initElement(stringBuilder, 0);
			stringBuilder[0] = "";
			// The one-element array is the output slot for concat. It is re-created and cleared
			// before each message, so no earlier text carries over.
			ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), stringBuilder);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", stringBuilder[0]);

			stringBuilder = new String[1];
			ArrayHelper.initElement(stringBuilder, 0);
			stringBuilder[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", uniqueIdentifier, stringBuilder);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", stringBuilder[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "UniqueID:");

			// A null array is dumped with length 0, so logging does not fail when the unique ID is
			// absent.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
											"SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "Asynchronous Correlation Value:");

			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
		}

		// 20 = Destroy operation
		itemIdx = this.FResponseMessage.addBatchItem(20, resultStatus);

		// itemIdx comes from addBatchItem just above and is used for every later lookup, so every
		// field lands on the item created by this call.
		this.FResponseMessage.getBatchItem(itemIdx).setUniqueID(uniqueId);

		// The cast relies on addBatchItem creating a Destroy response for operation code 20.
		// Changing the code passed there makes this cast throw ClassCastException.
		batchItm = (TElKMIPDestroyResponse)this.FResponseMessage.getBatchItem(itemIdx);
		batchItm.setUniqueIdentifier(uniqueIdentifier);

		// A null extension is skipped, so the item keeps its own default rather than being
		// overwritten with null.
		if (messageExtension != null) {
			this.FResponseMessage.getBatchItem(itemIdx).setMessageExtension(messageExtension);
		}

		// Unlike the extension, the asynchronous correlation value is set even when it is null.
		this.FResponseMessage.getBatchItem(itemIdx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

		// The check runs after every field is assigned, so isSet judges the finished item. If it
		// fails, an error built from the message and this item's index is thrown to the caller.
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
		TElKMIPDiscoverVersionsResponse batchItm;
		int itemIdx;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] stringBuilder;
			int tmpForVar = 0;

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Creating response message with result for Discover Versions request");

			stringBuilder = new String[1];
			ArrayHelper.initElement(stringBuilder, 0);
			stringBuilder[0] = "";
			ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), stringBuilder);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", stringBuilder[0]);

			// A null list and an empty list both log as "Protocol Versions: NULL".
			if (protocolVersions != null && protocolVersions.getCount() > 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
												"SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions:");
				// The loop bound is inclusive. With three versions tmpForVar is 2, indices 0 to 2
				// are visited, and six lines are written.
				tmpForVar = protocolVersions.getCount() - 1;
				if (tmpForVar >= 0)
				{
					// Each version produces two lines, Major then Minor, in list order.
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

		this.FResponseMessage.getBatchItem(itemIdx).setUniqueID(uniqueId);

		// The cast relies on addBatchItem creating a Discover Versions response for operation code
		// 30.
		batchItm = (TElKMIPDiscoverVersionsResponse)this.FResponseMessage.getBatchItem(itemIdx);
		// The item's own protocol version list is filled through assign instead of being replaced
		// by the caller's list object.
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

			// The data bytes are dumped at the trace level, while the other fields of this
			// response use the debug level.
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

		this.FResponseMessage.getBatchItem(itemIdx).setUniqueID(uniqueId);
		// The cast relies on addBatchItem creating an Encrypt response for operation code 31.
		batchItm = (TElKMIPEncryptResponse)this.FResponseMessage.getBatchItem(itemIdx);

		batchItm.setUniqueIdentifier(uniqueIdentifier);

		// Data, IV/Counter/Nonce and correlation value are passed through as given, null included.
		// Whether the item is complete is left to the isSet check below.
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

		// The result status was fixed to 1 by addBatchItem above, and the reason and message carry
		// the details of the failure. Unlike the other methods, no asynchronous correlation value
		// is set on failure items.
		FResponseMessage.getBatchItem(itemIdx).setResultReason(resultReason);
		FResponseMessage.getBatchItem(itemIdx).setResultMessage(resultMessage);
		FResponseMessage.getBatchItem(itemIdx).setUniqueID(messageId);
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(itemIdx).setMessageExtension(messageExtension);
		}
		// The result reason is returned so a caller can pass it on in one step. When the isSet
		// check throws, nothing is returned.
		result = resultReason;

		// As in the other methods, validation comes last so isSet sees the reason, message, unique
		// ID and extension already applied.
		if (!FResponseMessage.getBatchItem(itemIdx).isSet()) {
			throw BatchItemErrorFactory.create(FResponseMessage, itemIdx, "Required parameters are not specified");
		}

		return result;
	}
}
