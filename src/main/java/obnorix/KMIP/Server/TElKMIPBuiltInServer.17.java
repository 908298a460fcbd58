package obnorix.KMIP.Server;
import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPCryptographicParametersAttribute;
import obnorix.KMIP.TElKMIPMACRequest;

/**
* Built-in KMIP server.
*/
public class TElKMIPBuiltInServer extends TElKMIPBaseServer 
{

	/**
	 * When assigned, these three hooks take over from FSavingHashList for storing, finding and
	 * removing in-progress hash functions.
	 */
	protected TSBKMIPBuiltInNewSavingHashEvent FOnNewSavingHash = new TSBKMIPBuiltInNewSavingHashEvent();
	protected TSBKMIPBuiltInGetSavingHashHashFuncEvent FOnGetSavingHashHashFunc = new TSBKMIPBuiltInGetSavingHashHashFuncEvent();
	protected TSBKMIPBuiltInRemoveSavingHashEvent FOnRemoveSavingHash = new TSBKMIPBuiltInRemoveSavingHashEvent();
	
	/**
	 * Holds in-progress hash functions keyed by correlation value between requests of one MAC
	 * stream.
	 */
	protected TElKMIPSavingHashList FSavingHashList;
	
	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();
	
	/**
	* Executes a request to perform message authentication code (MAC) operation on the provided data using a Managed Cryptographic Object as the key for the MAC operation
	*/
	@Override
	public void doMAC(TElKMIPMACRequest request, TSBInteger operationStatus)
	{
		byte[] macData;
		int O;
		TElHashFunction hashFunc;
		int algorithm;
		TSBBoolean rejected = new TSBBoolean();
		String errorMessage = "";
		macData = new byte[0];
		byte[] correlationValue;
		int cryptographicUsageMask;
		// Request details are dumped only at a nonzero dumper level. The raw data is written at
		// trace level only.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", "Execution of the request to perform message authentication code (MAC) operation on the provided data using a Managed Cryptographic Object as the key for the MAC operation");
			String[] uniqueIdentifierLine = new String[1];
			ArrayHelper.initString(uniqueIdentifierLine, 0);
			uniqueIdentifierLine[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), uniqueIdentifierLine);
			SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", uniqueIdentifierLine[0]);
			SBKMIPAttributes.dumperKMIPCryptographicParameters(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", request.getCryptographicParameters());
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", "Data:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", request.getData(), 0, request.getData() != null ? request.getData().length : 0);
			SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", "Correlation Value:");
			SBDumper.Dumper.writeBinary(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", request.getCorrelationValue(), 0, request.getCorrelationValue() != null ? request.getCorrelationValue().length : 0);
			String[] initIndicatorLine = new String[1];
			ArrayHelper.initString(initIndicatorLine, 0);
			initIndicatorLine[0] = "";
			ArrayHelper.concat("Init Indicator: ", SBUtils.sbBoolToStr(request.getInitIndicator()), initIndicatorLine);
			SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", initIndicatorLine[0]);
			String[] finalIndicatorLine = new String[1];
			ArrayHelper.initString(finalIndicatorLine, 0);
			finalIndicatorLine[0] = "";
			ArrayHelper.concat("Final Indicator: ", SBUtils.sbBoolToStr(request.getFinalIndicator()), finalIndicatorLine);
			SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", finalIndicatorLine[0]);
		}
		
		// Status starts at 0; each early exit overwrites it with the failure response result.
		TSBInteger.assign(0).fpcDeepCopy(operationStatus);
		
		String uniqueIdentifier = request.getUniqueIdentifier();
		// The ID placeholder stands in for an empty identifier only when its use is enabled.
		if (((uniqueIdentifier == null || uniqueIdentifier.length() == 0)) && FCanUseIDPlaceholder)
		{
			uniqueIdentifier = FIDPlaceholder;
		}
		
		if (uniqueIdentifier == null || uniqueIdentifier.length() == 0)
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		short[] handle = new short[] {0};
		boolean[] archived = new boolean[] {false};
		// findObject returns -1 when nothing matches; the handle and archived flag come back
		// through one-element arrays.
		O = findObject(uniqueIdentifier, handle, archived);
		short objHandle = handle[0];
		boolean objArchived = archived[0];
		if (O == -1)
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		if (objArchived)
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		else
		{
			// state 2 is Active; a failed lookup counts as not active
			boolean isActive;
			try
			{
				isActive = getObjectState(objHandle, O) == 2;
			}
			catch (Throwable E)
			{
				isActive = false;
			}
			if (!isActive)
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object is not in Active state", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
				return;
			}
		}
		// An empty date skips the check; a start date still in the future rejects the request.
		Date date = getDateTimeAttributeValue(objHandle, O, "Process Start Date", 0);
		if ((!SBDateUtils.isEmptyDateTime(date)) && (SBDateUtils.dateTimeAfter(date, SBDateUtils.dateTimeNow())))
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object Process Start Date is less than current date", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		// Once this date has passed, the object can no longer be used for MAC.
		date = getDateTimeAttributeValue(objHandle, O, "Protect Stop Date", 0);
		if ((!SBDateUtils.isEmptyDateTime(date)) && (SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeNow(), date)))
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object Process Stop Date is greater than current date", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		// object type 2 is a symmetric key; a failed lookup counts as a mismatch
		boolean isSymmetricKey;
		try
		{
			isSymmetricKey = getIntegerAttributeValue(objHandle, O, "Object Type", 0) == 2;
		}
		catch (Throwable E)
		{
			isSymmetricKey = false;
		}
		if (!isSymmetricKey)
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be used for generate MAC", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		try
		{
			// A failed read counts as an empty mask, which fails the MAC Generate check below.
			cryptographicUsageMask = getIntegerAttributeValue(objHandle, O, "Cryptographic Usage Mask", 0);
		}
		catch (Throwable E)
		{
			cryptographicUsageMask = 0;
		}
		// 0x80: MAC Generate usage
		if ((cryptographicUsageMask & 0x80) == 0)
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be used for generate MAC", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		correlationValue = request.getCorrelationValue();
		// A correlation value combined with Init Indicator is refused, and so is Final Indicator
		// without a correlation value. So a stream starts with Init and no correlation value, and
		// must finish with the correlation value returned earlier.
		if (((correlationValue == null || correlationValue.length == 0)) || (!request.getInitIndicator()))
		{
			correlationValue = request.getCorrelationValue();
			if (((correlationValue == null || correlationValue.length == 0)) && (request.getFinalIndicator()))
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 4, "Incorrect parameters", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
				return;
			}
		}
		else
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 4, "Incorrect parameters", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		correlationValue = request.getCorrelationValue();
		// A continuing stream reuses the saved hash function. The algorithm is not looked up again
		// and reaches doBeforeMAC as 0.
		if (correlationValue != null && correlationValue.length > 0)
		{
			if (FOnGetSavingHashHashFunc.method.code != null)
			{
				hashFunc = FOnGetSavingHashHashFunc.invoke(correlationValue);
			}
			else
			{
				hashFunc = FSavingHashList.getHashFuncByCorrelationValue(correlationValue);
			}
			if (hashFunc == null)
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 1, "No outstanding operation with the specified Correlation Value exists", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
				return;
			}
			algorithm = 0;
		}
		else
		{
			if (request.getInitIndicator())
			{
				correlationValue = generateCorrelationValue();
			}
			if (request.getCryptographicParameters() == null)
			{
				// With no parameters in the request, the object's own Cryptographic Parameters
				// attribute supplies the algorithm. It is freed once the algorithm is read.
				TElKMIPCryptographicParametersAttribute cryptographicParameters = (TElKMIPCryptographicParametersAttribute)getKMIPAttribute(objHandle, O, "Cryptographic Parameters", 0);
				if (cryptographicParameters == null)
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 7, "Cryptographic parameters not set", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
					return;
				}
				algorithm = SBKMIPCommon.hmacAlgorithmFromKMIP(cryptographicParameters.getCryptographicAlgorithm());
				SBUtils.freeAndNil(new Object[] {cryptographicParameters});
			}
			else
			{
				algorithm = SBKMIPCommon.hmacAlgorithmFromKMIP(request.getCryptographicParameters().getCryptographicAlgorithm());
			}
			// 32767 is what this code treats as a cryptographic algorithm with no HMAC mapping.
			if (algorithm == 32767)
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 7, "Illegal HMAC algorithm", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
				return;
			}
			// The key material at storage index O must be symmetric, or no HMAC key can be built
			// from it.
			if (!(FStorage.getKeys(O) instanceof TElSymmetricKeyMaterial))
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 10, "Object type does not match type of cryptographic object provided", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
				return;
			}
			TElHMACKeyMaterial key = new TElHMACKeyMaterial(null);
			// The key bytes are cloned, so the HMAC key does not share the stored object's buffer.
			key.setKey(SBBufferUtils.cloneArray(((TElSymmetricKeyMaterial)(FStorage.getKeys(O))).getKey()));
			hashFunc = new TElHashFunction(algorithm, key);
		}
		
		TSBBoolean.assign(false).fpcDeepCopy(rejected);
		TElKMIPBuiltInBeforeMACEventParams eventParams = new TElKMIPBuiltInBeforeMACEventParams();
		try
		{
			eventParams.CorrelationValue = correlationValue;
			eventParams.Reject = TSBBoolean.assign(rejected);
			doBeforeMAC(uniqueIdentifier, algorithm, eventParams);
			// The before-event handler may replace the correlation value or set Reject; the value
			// is cloned back before use.
			correlationValue = SBBufferUtils.cloneArray(eventParams.CorrelationValue);
			TSBBoolean.assign(eventParams.Reject).fpcDeepCopy(rejected);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {eventParams});
		}
		if (!TSBBoolean.assign(rejected))
		{
			try
			{
				// Registering before any data is fed lets the next request with this correlation
				// value find the same hash function.
				if (request.getInitIndicator())
				{
					if (FOnNewSavingHash.method.code != null)
					{
						FOnNewSavingHash.invoke(correlationValue, hashFunc);
					}
					else
					{
						FSavingHashList.add(correlationValue, hashFunc);
					}
				}
				if (request.getData() != null && request.getData().length > 0)
				{
					// With no correlation value the request is one-shot, so the MAC is finished at
					// once. Otherwise the data only feeds the running hash, and the MAC comes with
					// the Final request.
					if (correlationValue == null || correlationValue.length == 0)
					{
						hashFunc.update(request.getData(), 0, request.getData() != null ? request.getData().length : 0);
						macData = hashFunc.finish();
					}
					else
					{
						hashFunc.update(request.getData(), 0, request.getData() != null ? request.getData().length : 0);
					}
				}
				else
				{
					macData = SBUtils.emptyArray();
				}
				// Finishing and unregistering happen together, so the correlation value cannot be
				// used after the Final request.
				if (request.getFinalIndicator())
				{
					macData = hashFunc.finish();
					if (FOnRemoveSavingHash.method.code != null)
					{
						FOnRemoveSavingHash.invoke(correlationValue);
					}
					else
					{
						FSavingHashList.removeByCorrelationValue(correlationValue);
					}
				}
			}
			catch (Exception E)
			{
				// Status 10 and the message are only recorded here; the failure response is built
				// after the after-event, which may still change the status.
				TSBInteger.assign(10).fpcDeepCopy(operationStatus);
				errorMessage = E.getMessage();
			}
			finally
			{
				// A hash function tied to a correlation value stays alive, owned by the saving
				// list or the hooks, for later requests. Only a one-shot hash function is freed
				// here.
				if ((correlationValue == null || correlationValue.length == 0))
				{
					SBUtils.freeAndNil(new Object[] {hashFunc});
				}
			}
		}
		else
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		
		TElKMIPBuiltInAfterMACEventParams afterEventParams = new TElKMIPBuiltInAfterMACEventParams();
		try
		{
			afterEventParams.CorrelationValue = correlationValue;
			afterEventParams.MACData = macData;
			// The handler may replace the correlation value, the MAC data and the status; the
			// copies taken back are what the response uses.
			afterEventParams.OperationStatus = TSBInteger.assign(operationStatus);
			doAfterMAC(uniqueIdentifier, afterEventParams);
			correlationValue = SBBufferUtils.cloneArray(afterEventParams.CorrelationValue);
			macData = SBBufferUtils.cloneArray(afterEventParams.MACData);
			TSBInteger.assign(afterEventParams.OperationStatus).fpcDeepCopy(operationStatus);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {afterEventParams});
		}
		if (!TSBInteger.equal(operationStatus, 0))
		{
			if (!SBStrUtils.stringIsEmpty(errorMessage))
			{
				failureResponse(request.getOperation(), TSBInteger.assign(operationStatus), errorMessage, request.getUniqueID(), null);
			}
			else
			{
				baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
			}
			return;
		}
		// A stream that is not yet final answers with the correlation value and an empty MAC. A
		// finished or one-shot request answers with the MAC and no correlation value.
		if ((correlationValue != null && correlationValue.length > 0) && (!request.getFinalIndicator()))
		{
			mac(0, uniqueIdentifier, SBUtils.emptyArray(), correlationValue, request.getUniqueID(), null, null);
		}
		else
		{
			mac(0, uniqueIdentifier, macData, SBUtils.emptyArray(), request.getUniqueID(), null, null);
		}
	}
    
}
