package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPGetRequest;
import obnorix.KMIP.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIP.TElKMIPHashRequest;
import obnorix.KMIP.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIP.TElKMIPLocateRequest;
import obnorix.KMIP.TElKMIPObject;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPObjectTypeAttribute;
import obnorix.KMIP.TElKMIPUtils;

/**
 * Turns KMIP requests into before, main and after handler calls and answers through TElKMIPServer.
 * Every serv argument is cast to TElKMIPServer, so any other DestructibleObject throws
 * ClassCastException.
 */
public class TElKMIPSimpleServer extends TSBBaseObject 
{
	/**
	 * Used only by doCustomGetUsageAllocation. With no method assigned, that operation always
	 * fails with status 5.
	 */
	protected TSBKMIPSimpleServerGetUsageAllocationEvent FOnGetUsageAllocation = new TSBKMIPSimpleServerGetUsageAllocationEvent();

	/**
	 * Sends either one Get response or one failure response. Status 12 means the before handler
	 * rejected the request, 10 means the object type and material do not match, and 7 means
	 * conversion failed or the type is unknown.
	 */
	public final void doCustomGetObject(DestructibleObject serv, long objId, TElKMIPGetRequest args, TSBInteger retValue)
	{
		TSBBoolean reject = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(reject);

		doBeforeGetObject(serv, objId, args.getUniqueIdentifier(), reject);
		// True when the handler set reject. A rejected request never reaches doGetObject.
		if (!TSBBoolean.not(reject))
		{
			TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 12, "Rejected by user", args.getUniqueID(), null)).fpcDeepCopy(retValue);
			return;
		}
		
		// A handler must set the status to 0 for success. Left at 5, the request fails with the
		// same code doCustomJoinSplitKey uses for unsupported operations.
		TSBInteger.assign(5).fpcDeepCopy(retValue);

		short objType;
		TElKeyMaterial key;
		TElX509Certificate cert;
		TElKMIPBuiltInGetObjectEventParams ep = new TElKMIPBuiltInGetObjectEventParams();
		try
		{
			ep.ObjectType = 0;
			ep.Key = null;
			ep.Cert = null;

			ep.OperationStatus = TSBInteger.assign(retValue);

			doGetObject(serv, objId, args.getUniqueIdentifier(), ep);

			TSBInteger.assign(ep.OperationStatus).fpcDeepCopy(retValue);

			objType = ep.ObjectType;
			// The key and cert are copied because the finally below frees the handler-supplied
			// ep.Key and ep.Cert.
			key = ep.Key == null ? null : (TElKeyMaterial) ep.Key.clone();
			cert = ep.Cert == null ? null : new TElX509Certificate(null);
			if (ep.Cert != null)
				ep.Cert.clone(cert, true);
		}
		finally
		{
			if (ep.Cert != null)
			{
				Object[] holder = {ep.Cert};
				SBUtils.freeAndNil(holder);
				ep.Cert = (TElX509Certificate) holder[0];
			}

			if (ep.Key != null)
			{
				Object[] holder = {ep.Key};
				SBUtils.freeAndNil(holder);
				ep.Key = (TElKeyMaterial) holder[0];
			}

			{
				Object[] holder = {ep};
				SBUtils.freeAndNil(holder);
				ep = (TElKMIPBuiltInGetObjectEventParams) holder[0];
			}
		}

		// This runs even when doGetObject reported failure, and it may still change retValue
		// before the check below.
		doAfterGetObject(serv, objId, args.getUniqueIdentifier(), objType, key, cert, retValue);

		try
		{
			if (!TSBInteger.equal(retValue, 0))
			{
				((TElKMIPServer) serv).baseFailureResponse(args.getOperation(), TSBInteger.assign(retValue), args.getUniqueID());
				return;
			}

			String uid = args.getUniqueIdentifier();
			TElKMIPObject obj;
			// 1 needs a certificate, 2 symmetric material, 3 public-key material with getPublicKey
			// set, and 4 public-key material with getSecretKey set.
			switch (objType)
			{
				case 1:
				{
					if (cert == null)
					{
						TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 10, "Object type does not match type of cryptographic object provided", args.getUniqueID(), null)).fpcDeepCopy(retValue);
						return;
					}
					else
					{
						try
						{
							obj = TElKMIPUtils.setCertificate(cert, args.getKeyFormatType());
						}
						catch (Exception e)
						{
							TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 7, e.getMessage(), args.getUniqueID(), null)).fpcDeepCopy(retValue);
							return;
						}
						finally
						{
							// Writing holder[0] back into cert lets the outer finally see the
							// cleared reference, so it does not free the cert a second time.
							Object[] holder = {cert};
							SBUtils.freeAndNil(holder);
							cert = (TElX509Certificate) holder[0];
						}
					}
				}
					break;
				case 2:
				{
					if (key == null || (!(key instanceof TElSymmetricKeyMaterial ) ))
					{
						TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 10, "Object type does not match type of cryptographic object provided", args.getUniqueID(), null)).fpcDeepCopy(retValue);
						return;
					}
					else
					{
						try
						{
							obj = TElKMIPUtils.setSymmetricKey((TElSymmetricKeyMaterial) key, args.getKeyFormatType());
						}
						catch (Exception e)
						{
							TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 7, e.getMessage(), args.getUniqueID(), null)).fpcDeepCopy(retValue);
							return;
						}
						finally
						{
							Object[] holder = {key};
							SBUtils.freeAndNil(holder);
							key = (TElKeyMaterial) holder[0];
						}
					}
				}
					break;
				case 3:
				{
					if (key == null || (!(key instanceof TElPublicKeyMaterial ) ) || (!((TElPublicKeyMaterial) key).getPublicKey() ))
					{
						TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 10, "Object type does not match type of cryptographic object provided", args.getUniqueID(), null)).fpcDeepCopy(retValue);
						return;
					}
					else
					{
						try
						{
							obj = TElKMIPUtils.setPublicKey((TElPublicKeyMaterial) key, args.getKeyFormatType());
						}
						catch (Exception e)
						{
							TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 7, e.getMessage(), args.getUniqueID(), null)).fpcDeepCopy(retValue);
							return;
						}
						finally
						{
							Object[] holder = {key};
							SBUtils.freeAndNil(holder);
							key = (TElKeyMaterial) holder[0];
						}
					}
				}
					break;
				case 4:
				{
					if (key == null || (!(key instanceof TElPublicKeyMaterial ) ) || (!((TElPublicKeyMaterial) key).getSecretKey() ))
					{
						TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 10, "Object type does not match type of cryptographic object provided", args.getUniqueID(), null)).fpcDeepCopy(retValue);
						return;
					}
					else
					{
						try
						{
							obj = TElKMIPUtils.setPrivateKey((TElPublicKeyMaterial) key, args.getKeyFormatType());
						}
						catch (Exception e)
						{
							TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 7, e.getMessage(), args.getUniqueID(), null)).fpcDeepCopy(retValue);
							return;
						}
						finally
						{
							Object[] holder = {key};
							SBUtils.freeAndNil(holder);
							key = (TElKeyMaterial) holder[0];
						}
					}
				}
					break;
				default:
					TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 7, "Object Type is not recognized", args.getUniqueID(), null)).fpcDeepCopy(retValue);
					return;
			}

			((TElKMIPServer) serv).getObject(0, objType, uid, obj, args.getUniqueID(), null, null);
		}
		finally
		{
			// Frees the copies left over on early returns, such as a non-zero status or a type
			// mismatch.
			if (key != null)
			{
				Object[] holder = {key};
				SBUtils.freeAndNil(holder);
				key = (TElKeyMaterial) holder[0];
			}

			if (cert != null)
			{
				Object[] holder = {cert};
				SBUtils.freeAndNil(holder);
				cert = (TElX509Certificate) holder[0];
			}
		}
	}


	public final void doCustomGetUsageAllocation(DestructibleObject serv, long objId, TElKMIPGetUsageAllocationRequest args, TSBInteger retValue)
	{
		// Without an assigned event the status stays 5 and the failure branch runs.
		TSBInteger.assign(5).fpcDeepCopy(retValue);
		{
			if (((TSBKMIPSimpleServerGetUsageAllocationEvent) FOnGetUsageAllocation).method.b != null)
				FOnGetUsageAllocation .invoke( serv, objId, args.getUniqueIdentifier(), args.getUsageLimitsCount(), retValue);
		}

		if (!TSBInteger.equal(retValue, 0))
		{
			((TElKMIPServer) serv).baseFailureResponse(args.getOperation(), TSBInteger.assign(retValue), args.getUniqueID());
			return;
		}
		else
		{
			((TElKMIPServer) serv).getUsageAllocation(0, args.getUniqueIdentifier(), args.getUniqueID(), null, null);
			return;
		}
	}


	public final void doCustomHash(DestructibleObject serv, long objId, TElKMIPHashRequest args, TSBInteger retValue)
	{
		TSBBoolean reject = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(reject);

		// The algorithm is mapped once, and the same value goes to both doBeforeHash and doHash.
		int hashAlg = SBKMIPCommon.hashAlgorithmFromKMIP(args.getCryptographicParameters().getHashAlgorithm());

		byte[] corrVal = args.getCorrelationValue();

		TElKMIPBuiltInBeforeHashEventParams bHashParams = new TElKMIPBuiltInBeforeHashEventParams();
		try
		{
			bHashParams.CorrelationValue = corrVal;
			bHashParams.Reject = TSBBoolean.assign(reject);

			doBeforeHash(serv, objId, hashAlg, bHashParams);

			// The before handler may replace the correlation value. It is cloned before the params
			// object is freed, and the copy is carried into doHash and doAfterHash, so each stage
			// sees the previous stage's result.
			corrVal = SBBufferUtils.cloneArray(bHashParams.CorrelationValue);

			TSBBoolean.assign(bHashParams.Reject).fpcDeepCopy(reject);
		}
		finally
		{
			Object[] holder = {bHashParams};
			SBUtils.freeAndNil(holder);
			bHashParams = (TElKMIPBuiltInBeforeHashEventParams) holder[0];
		}

		if (!TSBBoolean.not(reject))
		{
			TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 12, "Rejected by user", args.getUniqueID(), null)).fpcDeepCopy(retValue);
			return;
		}
		
		TSBInteger.assign(5).fpcDeepCopy(retValue);

		byte[] hashVal;
		TElKMIPBuiltInHashEventParams hashParams = new TElKMIPBuiltInHashEventParams();
		try
		{
			hashParams.CorrelationValue = corrVal;
			// Starts empty, so a handler that sets no data yields an empty hash, not null.
			hashParams.HashData = SBUtils.emptyArray();
			hashParams.OperationStatus = TSBInteger.assign(retValue);

			doHash(serv, objId, hashAlg, args.getData(), args.getInitIndicator(), args.getFinalIndicator(), hashParams);

			hashVal = SBBufferUtils.cloneArray(hashParams.HashData);
			corrVal = SBBufferUtils.cloneArray(hashParams.CorrelationValue);

			TSBInteger.assign(hashParams.OperationStatus).fpcDeepCopy(retValue);
		}
		finally
		{
			Object[] holder = {hashParams};
			SBUtils.freeAndNil(holder);
			hashParams = (TElKMIPBuiltInHashEventParams) holder[0];
		}

		// Runs whatever doHash returned, so doAfterHash can turn a failure into success or the
		// reverse.
		TElKMIPBuiltInAfterHashEventParams aHashParams = new TElKMIPBuiltInAfterHashEventParams();
		try
		{
			aHashParams.OperationStatus = TSBInteger.assign(retValue);
			aHashParams.CorrelationValue = corrVal;
			aHashParams.HashData = hashVal;

			doAfterHash(serv, objId, aHashParams);

			hashVal = SBBufferUtils.cloneArray(aHashParams.HashData);
			corrVal = SBBufferUtils.cloneArray(aHashParams.CorrelationValue);

			TSBInteger.assign(aHashParams.OperationStatus).fpcDeepCopy(retValue);
		}
		finally
		{
			Object[] holder = {aHashParams};
			SBUtils.freeAndNil(holder);
			aHashParams = (TElKMIPBuiltInAfterHashEventParams) holder[0];
		}

		if (!TSBInteger.equal(retValue, 0))
		{
			((TElKMIPServer) serv).baseFailureResponse(args.getOperation(), TSBInteger.assign(retValue), args.getUniqueID());
			return;
		}

		((TElKMIPServer) serv).hash(0, hashVal, corrVal, args.getUniqueID(), null, null);
	}


	public final void doCustomJoinSplitKey(DestructibleObject serv, long objId, TElKMIPJoinSplitKeyRequest args, TSBInteger retValue)
	{
		// Always fails with status 5. No handler is consulted.
		TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 5, "Operation not supported", args.getUniqueID(), null)).fpcDeepCopy(retValue);
	}


	public final void doCustomLocate(DestructibleObject serv, long objId, TElKMIPLocateRequest args, TSBInteger retValue)
	{
		TElStringList objects = null;

		TSBInteger objectCount = new TSBInteger();
		TSBBoolean reject = new TSBBoolean();

		short objType = 0;

		short storageStatus = 0;

		boolean objectGroupMember = false;

		TElKMIPAttribute attr;

		attr = args.getAttributes().getItemByName("Object Type", 0);

		if (attr != null)
		{
			int locateOT = ((TElKMIPObjectTypeAttribute) attr).getValue();
			// Values outside 1..4 leave objType at 0, which is the same as having no Object Type
			// attribute.
			switch (locateOT)
			{
				case 1:
					objType = 1;
					break;
				case 2:
					objType = 2;
					break;
				case 3:
					objType = 3;
					break;
				case 4:
					objType = 4;
					break;
			}
		}
		else
		{
			objType = 0;
		}

		// Bits 1 and 2 together map to 0, bit 2 alone to 2, and anything else to 1. For example,
		// mask 3 gives 0, mask 2 gives 2, and mask 0 or 1 gives 1.
		if (((args.getStorageStatusMask() & 1 )!= 0 ) && ((args.getStorageStatusMask() & 2) != 0))
		{
			storageStatus = 0;
		}
		else
		{
			if (((args.getStorageStatusMask() & 2 )!= 0 ))
			{
				storageStatus = 2;
			}
			else
			{
				storageStatus = 1;
			}
		}

		// Only the value 1 counts as group membership. Any other value is treated as false.
		if (args.getObjectGroupMember() == 1)
		{
			objectGroupMember = true;
		}
		else
		{
			objectGroupMember = false;
		}

		attr = args.getAttributes().getItemByName("Object Group", 0);
		if (attr != null)
		{
			((TElKMIPObjectGroupAttribute) attr).getValue();
		}

		TSBBoolean.assign(false).fpcDeepCopy(reject);

		doBeforeList(serv, objId, objType, storageStatus, objectGroupMember, reject);

		if (!TSBBoolean.not(reject))
		{
			TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 12, "Rejected by user", args.getUniqueID(), null)).fpcDeepCopy(retValue);
			return;
		}
		else
		{
			TSBInteger.assign(5).fpcDeepCopy(retValue);

			TSBInteger.assign(0).fpcDeepCopy(objectCount);

			try
			{
				objects = new TElStringList();

				// doList gets the request's offset and maximum, and it fills both objects and
				// objectCount. objectCount starts at 0 if the handler leaves it unset.
				doList(serv, objId, objType, storageStatus, objectGroupMember, args.getOffsetItems(), args.getMaximumItems(), objects, objectCount, retValue);

				// The after handler sees the listed names and can edit them or the status before
				// the check.
				doAfterList(serv, objId, objType, storageStatus, objectGroupMember, objects, retValue);

				if (!TSBInteger.equal(retValue, 0))
				{
					((TElKMIPServer) serv).baseFailureResponse(args.getOperation(), TSBInteger.assign(retValue), args.getUniqueID());
					return;
				}

				((TElKMIPServer) serv).locate(0, objects, TSBInteger.assign(objectCount), args.getUniqueID(), null, null);
			}
			finally
			{
				// The list is freed on every path, including rejection-free failures and after
				// locate returns.
				if (objects != null)
				{
					Object[] holder = {objects};
					SBUtils.freeAndNil(holder);
					objects = (TElStringList) holder[0];
				}
			}
		}
	}
}
