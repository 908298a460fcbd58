package obnorix.KMIP.Server;

import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIP.TElKMIPHashRequest;
import obnorix.KMIP.TElKMIPJoinSplitKeyRequest;

/**
 * Built-in server whose Hash operation keeps multi-part hash state keyed by correlation value.
 * GetUsageAllocation and JoinSplitKey only log the request and answer with status 5.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{
	// Attributes
	protected TSBKMIPBuiltInNewSavingHashEvent FOnNewSavingHash = new TSBKMIPBuiltInNewSavingHashEvent();
	/**
	 * When assigned, this handler replaces the list lookup for an existing correlation value.
	 */
	protected TSBKMIPBuiltInGetSavingHashHashFuncEvent FOnGetSavingHashHashFunc = new TSBKMIPBuiltInGetSavingHashHashFuncEvent();
	/**
	 * When assigned, this handler replaces list removal after a final hash.
	 */
	protected TSBKMIPBuiltInRemoveSavingHashEvent FOnRemoveSavingHash = new TSBKMIPBuiltInRemoveSavingHashEvent();
	/**
	 * Stores correlation value to hash function pairs. It is used only by the steps whose matching
	 * event has no handler assigned.
	 */
	protected TElKMIPSavingHashList FSavingHashList;

	// Methods
	@Override
	public void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest ARequest, TSBInteger ObjectToFree)
	{
		boolean lEnableDebug;
		String[] lTmp;
		// Logging happens only when a dumper exists and its level ordinal is non-zero.
		lEnableDebug = (SBDumper.Dumper != null);
		if (lEnableDebug)
		{
			lEnableDebug = SBDumper.Dumper.getLevel().fpcOrdinal() != 0;
		}
		if (lEnableDebug)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoGetUsageAllocation", "Execution of the request to obtain an allocation from the current Usage Limits value to allow the client to use the Managed Cryptographic Object for applying cryptographic protection");
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", ARequest.getUniqueIdentifier(), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoGetUsageAllocation", lTmp[0]);
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("Usage Limits Count: ", SBStrUtils.intToStr(ARequest.getUsageLimitsCount()), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoGetUsageAllocation", lTmp[0]);
		}
		
		// Status 5 is returned for every request, after the optional logging.
		TSBInteger.assign(failureResponse(ARequest.getOperation(), 5, 
			"Operation not supported", ARequest.getUniqueID(),  null)).fpcDeepCopy(ObjectToFree);
	}
	
	/**
	 * The result status is written to ObjectToFree, where 0 means success. The response is sent
	 * through hash() or the failure helpers.
	 */
	@Override
	public void doHash(TElKMIPHashRequest ARequest, TSBInteger ObjectToFree)
	{
		// Correlation value management:
		// - if a correlation value is provided and is not empty, find the hash state by the correlation value
		//   - if not found, return an error indicating unexpected correlation value
		//   - if found, continue the hash calculations using the found hash state
		// - else, if Init Indicator is true, generate a new correlation value
		// 
		// Init/final indicators management:
		// - if a correlation value is provided and init indicator is true, an error is returned
		// - if no correlation value is provided and final indicator is true, an error is returned
		// 
		// Cryptographic parameters checking (no correlation value provided):
		// - the KMIP hash algorithm must be within 1..13 and have a corresponding hash function,
		//   otherwise an illegal hash algorithm error is returned
		//
		// Init:
		// - save the correlation value <-> hash function pair
		// - update the hash with the provided data
		//
		// Update (init = false, final = false):
		// - use the hash function found by the correlation value for the provided portion of data
		//
		// Final (init = false, final = true):
		// - update the hash with the provided data, finish the hash calculation,
		//   remove the correlation value <-> hash function pair and return the hash data
		// 
		// Response creation:
		// - if a correlation value is present and final indicator is false, return the correlation value
		//   with an empty hash value
		// - otherwise return the hash value with an empty correlation value
	
		TSBBoolean lIsRejected;
		byte[] lNewCorrelationValue;
		byte[] lHashValue;
		byte[] lReturnCorrelationValue;
		int lHashAlg;
		boolean lEnableDebug;
		String lErrMsg;
		String[] lTmp;
		TElHashFunction lHashFunc;
	
		lErrMsg = "";
		
		lIsRejected = new TSBBoolean();
		lHashValue = new byte[0];
	
		lEnableDebug = SBDumper.Dumper != null;
		if (lEnableDebug)
		{
			lEnableDebug = SBDumper.Dumper.getLevel().fpcOrdinal() != 0;
		}
		if (lEnableDebug)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", "Execution of the request to perform a hash operation on the data provided");
			SBKMIPAttributes.dumperKMIPCryptographicParameters(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", ARequest.getCryptographicParameters());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", ARequest.getData(), 0, ARequest.getData() != null ? ARequest.getData().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", "Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", ARequest.getCorrelationValue(), 0, ARequest.getCorrelationValue() != null ? ARequest.getCorrelationValue().length : 0);
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("Init Indicator: ", SBUtils.sbBoolToStr(ARequest.getInitIndicator()), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", lTmp[0]);
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("Final Indicator: ", SBUtils.sbBoolToStr(ARequest.getFinalIndicator()), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", lTmp[0]);
		}
		
		// ObjectToFree doubles as the operation status. It stays 0 unless an exception or the
		// after-hash event sets it, and any non-zero value produces a failure response below.
		TSBInteger.assign(0).fpcDeepCopy(ObjectToFree);
		lReturnCorrelationValue = new byte[0];
		lHashFunc = null;
	
		// Init together with an existing correlation value is contradictory, so it is rejected
		// with status 4.
		if (((ARequest.getCorrelationValue() != null) && (ARequest.getCorrelationValue().length > 0)) && 
			(ARequest.getInitIndicator()))
		{
			TSBInteger.assign(failureResponse(ARequest.getOperation(), 4, 
				"Incorrect parameters", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
			return;
		}
	
		// Final without a correlation value has no saved state to finish, so it is rejected with
		// status 4.
		if ((!(((ARequest.getCorrelationValue() != null) && (ARequest.getCorrelationValue().length != 0)))) && 
			(ARequest.getFinalIndicator()))
		{
			TSBInteger.assign(failureResponse(ARequest.getOperation(), 4, 
				"Incorrect parameters", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
			return;
		}
	
		lNewCorrelationValue = ARequest.getCorrelationValue();
		if ((ARequest.getCorrelationValue() != null) && (ARequest.getCorrelationValue().length > 0))
		{
			// without a handler assigned, the built-in saving hash list is used
			if (FOnGetSavingHashHashFunc.method.code == null)
			{
				lHashFunc = FSavingHashList.getHashFuncByCorrelationValue(ARequest.getCorrelationValue());
			}
			else
			{
				lHashFunc = FOnGetSavingHashHashFunc.invoke(ARequest.getCorrelationValue());
			}
	
			// A continuing operation does not know the algorithm, so 0 is what the before-hash
			// event receives for update and final requests.
			if (lHashFunc != null)
			{
				// this is update or final
				lHashAlg = 0;
			}
			else
			{
				// An unknown correlation value returns status 1, and no hash function is created.
				TSBInteger.assign(failureResponse(ARequest.getOperation(), 1, "No outstanding operation with the specified Correlation Value exists", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
				return;
			}
		}
		else
		{
			// no correlation value provided
			if (ARequest.getInitIndicator())
			{
				lNewCorrelationValue = generateCorrelationValue();
				// this is new or one-time
			}

			// the KMIP hash algorithm must be within 1..13
			if ((ARequest.getCryptographicParameters() == null) || 
				((ARequest.getCryptographicParameters().getHashAlgorithm() -1 ^ 0x80000000) >= -2147483635))
			{
				TSBInteger.assign(failureResponse(ARequest.getOperation(), 7, "Illegal hash algorithm", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
				return;
			}

			lHashAlg = SBKMIPCommon.hashAlgorithmFromKMIP(ARequest.getCryptographicParameters().getHashAlgorithm());
	
			// 32767 means no corresponding hash algorithm
			if (lHashAlg == 32767)
			{
				TSBInteger.assign(failureResponse(ARequest.getOperation(), 7, "Illegal hash algorithm", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
				return;
			}
	
			// A fresh function is built only when no correlation value was given, meaning a new
			// multi-part or one-time hash.
			lHashFunc = new TElHashFunction(lHashAlg, (TElCustomCryptoProvider)null);
		}
	
		// ok, now either the hash is one-time, or new with the correlation value generated, 
		// or the update or final because a corresponding save value is found (otherwise an error has been returned)
	
		TSBBoolean.assign(false).fpcDeepCopy(lIsRejected);
		// The before-hash event may replace the correlation value or reject the request. The
		// returned value is cloned and decides saving, freeing and the response below.
		TElKMIPBuiltInBeforeHashEventParams newObjectToFree_1 = new TElKMIPBuiltInBeforeHashEventParams();
		try
		{
			newObjectToFree_1.CorrelationValue = lNewCorrelationValue;
			newObjectToFree_1.Reject = TSBBoolean.assign(lIsRejected);
	
			doBeforeHash(lHashAlg, newObjectToFree_1);
	
			lNewCorrelationValue = SBBufferUtils.cloneArray(newObjectToFree_1.CorrelationValue);
			TSBBoolean.assign(newObjectToFree_1.Reject).fpcDeepCopy(lIsRejected);
		} finally {
		  {
		  Object[] tempVar_0 = new Object[]{newObjectToFree_1}; 

		  SBUtils.freeAndNil(tempVar_0); newObjectToFree_1=(TElKMIPBuiltInBeforeHashEventParams)tempVar_0[0];
		  }
		}
	
		if (!TSBBoolean.assign(lIsRejected))
		{
			try
			{
				if (ARequest.getInitIndicator())
				{
					// When no handler is assigned, the built-in list owns the hash function. When
					// a handler is assigned, storage is left to it.
					if (FOnNewSavingHash.method.code == null)
					{
						FSavingHashList.add(lNewCorrelationValue, lHashFunc);
					}
					else
					{
						FOnNewSavingHash.invoke(lNewCorrelationValue, lHashFunc);
					}
				}
	
				if ((ARequest.getData() != null) && (ARequest.getData().length > 0))
				{
					if ((lNewCorrelationValue != null) && (lNewCorrelationValue.length != 0))
					{
						// new or update; always update, because if initializing, 
						// the hash function is already prepared
						lHashFunc.update(ARequest.getData(), 0, ARequest.getData() != null ? ARequest.getData().length : 0);
					}
					else
					{
						// this is one-time; update the hash function and get the hash
						lHashFunc.update(ARequest.getData(), 0, ARequest.getData() != null ? ARequest.getData().length : 0);
						// A one-time hash has no correlation value, so it is finished here and
						// never saved. Its function is freed in the finally block below.
						lHashValue = lHashFunc.finish();
					}
				}
				else
				{
					// With no data the hash value is set to an empty array. A final request still
					// overwrites it below with the finished hash.
					lHashValue = SBUtils.emptyArray();
				}
	
				// A final request always carries a non-empty correlation value, because the check
				// above rejects final without one. So this branch never finishes a one-time hash a
				// second time.
				if (ARequest.getFinalIndicator())
				{
					lHashValue = lHashFunc.finish();
					// The pair is removed only after finish(), so the state stays findable until
					// the last data is hashed.
					if (FOnRemoveSavingHash.method.code == null)
					{
						FSavingHashList.removeByCorrelationValue(lNewCorrelationValue);
					}
					else
					{
						FOnRemoveSavingHash.invoke(lNewCorrelationValue);
					}
				}
			}
			catch (Exception e)
			{
				// Status 10 marks an exception. The message is kept and later reported in place of
				// the base failure text.
				TSBInteger.assign(10).fpcDeepCopy(ObjectToFree);
				lErrMsg = e.getMessage();
			}
			finally
			{
				// a hash function without a correlation value is not saved, so it is freed here
				if (!((lNewCorrelationValue != null) && (lNewCorrelationValue.length != 0)))
				{
					{
					Object[] tempVar_1 = new Object[]{lHashFunc}; 

					SBUtils.freeAndNil(tempVar_1); lHashFunc=(TElHashFunction)tempVar_1[0];
					}
				}
			}
	
			// The after-hash event sees the current status and may change the correlation value,
			// hash data and status. Its outputs are what the response uses.
			TElKMIPBuiltInAfterHashEventParams newObjectToFree_2 = new TElKMIPBuiltInAfterHashEventParams();
			try
			{
				newObjectToFree_2.CorrelationValue = lNewCorrelationValue;
				newObjectToFree_2.HashData = lHashValue;
				newObjectToFree_2.OperationStatus = TSBInteger.assign(ObjectToFree);
	
				doAfterHash(newObjectToFree_2);

				lReturnCorrelationValue = SBBufferUtils.cloneArray(newObjectToFree_2.CorrelationValue);
				lHashValue = SBBufferUtils.cloneArray(newObjectToFree_2.HashData);
				TSBInteger.assign(newObjectToFree_2.OperationStatus).fpcDeepCopy(ObjectToFree);
			} finally {
			  {
			  Object[] tempVar_2 = new Object[]{newObjectToFree_2}; 

			  SBUtils.freeAndNil(tempVar_2); newObjectToFree_2=(TElKMIPBuiltInAfterHashEventParams)tempVar_2[0];
			  }
			}
	
			// A non-zero status returns here before any hash response is sent. A message is used
			// only when one was captured from an exception.
			if (!TSBInteger.equal(ObjectToFree, 0))
			{
				if (!SBStrUtils.stringIsEmpty(lErrMsg))
				{
					failureResponse(ARequest.getOperation(), TSBInteger.assign(ObjectToFree), lErrMsg, ARequest.getUniqueID(), null);
				}
				else
				{
					baseFailureResponse(ARequest.getOperation(), TSBInteger.assign(ObjectToFree), ARequest.getUniqueID());
				}
				return;
			}
	
			// While a correlation value is returned and the request is not final, only the
			// correlation value goes back and the hash stays empty. Otherwise the hash goes back
			// with an empty correlation value.
			if ((lReturnCorrelationValue != null) && (lReturnCorrelationValue.length != 0) && !ARequest.getFinalIndicator())
			{
				// the operation is not finished yet: return the correlation value only
				hash(0, SBUtils.emptyArray(), lReturnCorrelationValue, ARequest.getUniqueID(), 
					null, null);
			}
			else
			{
				hash(0, lHashValue, SBUtils.emptyArray(), ARequest.getUniqueID(), 
					null, null);
			}
		}
		else
		{
			// Status 12 is returned when the before-hash event set Reject.
			TSBInteger.assign(failureResponse(ARequest.getOperation(), 12, "Rejected by user", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
		}
	}

	@Override
	public void doJoinSplitKey(TElKMIPJoinSplitKeyRequest ARequest, TSBInteger ObjectToFree)
	{
		boolean lEnableDebug;
		int i;
		String lStr;
		String[] lTmp;
		String[] lParts;
		lEnableDebug = SBDumper.Dumper != null;
		if (lEnableDebug)
		{
			lEnableDebug = SBDumper.Dumper.getLevel().fpcOrdinal() != 0;
		}
		if (lEnableDebug)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", "Execution of the request to generate a new split key and register all the splits as individual new Managed Cryptographic Objects");
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("Object Type: ", SBStrUtils.intToStr(ARequest.getObjectType()), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", lTmp[0]);
	
			if (ARequest.getUniqueIdentifiersCount() > 0)
			{
				lStr = "UniqueIdentifiers: ";
	
				// Every identifier except the last is appended with ", ". The last one is added
				// below without a separator, so 3 ids give "UniqueIdentifiers: a, b, c".
				for (int stmp = 0, stop = ARequest.getUniqueIdentifiersCount() - 2; stmp <= stop; stmp++)
				{
					i = stmp;
					lTmp = new String[1];
					ArrayHelper.clearStrings(lTmp, 0);
					lTmp[0] = lStr;
					lParts = new String[3];
					ArrayHelper.clearStrings(lParts, 0);
					lParts[0] = lStr;
					lParts[1] = ARequest.tElKMIPJoinSplitKeyRequest$UniqueIdentifiers$public$getter$1976(i);
					lParts[2] = ", ";
					ArrayHelper.concatAll(lTmp, lParts);
					lStr = lTmp[0];
				}
	
				lTmp = new String[1];
				ArrayHelper.clearStrings(lTmp, 0);
				lTmp[0] = lStr;
				ArrayHelper.concat(lStr, ARequest.tElKMIPJoinSplitKeyRequest$UniqueIdentifiers$public$getter$1976(ARequest.getUniqueIdentifiersCount() - 1), lTmp);
				lStr = lTmp[0];
	
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", lStr);
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", "UniqueIdentifiers: empty");
			}
	
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("Secret Data Type: ", SBStrUtils.intToStr(ARequest.getSecretDataType()), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", lTmp[0]);
			if (ARequest.getTemplateAttribute().getCount() > 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", "Template Attributes:");
	
				for (int stmp = 0, stop = ARequest.getTemplateAttribute().getCount() - 1; stmp <= stop; stmp++)
				{
					i = stmp;
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", ARequest.getTemplateAttribute().tElKMIPAttributesList$Items$public$getter$832(i));
				}
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", "Template Attributes: empty");
			}
		}
	
		// Status 5 is returned, and unlike the other unsupported operation no unique ID is passed.
		TSBInteger.assign(failureResponse(ARequest.getOperation(), 5, "Operation not supported", null, null)).fpcDeepCopy(ObjectToFree);
	}
}
