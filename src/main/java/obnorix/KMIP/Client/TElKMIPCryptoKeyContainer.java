/*
 * Implements a key container on top of the KMIP session held by the owning TElKMIPCryptoProvider.
 * Every add or generate call follows the same pattern: build a temporary provider key or object,
 * fill it by import, setValue, putData or generate, read its handle or identifier, then release
 * the temporary so that only the string is returned. Listing calls go through
 * conditionallyListObjects, which refreshes the session's object list and filters it with
 * keyObjectConditionFunc or nonKeyObjectConditionFunc. open must be called before almost
 * everything else, because FOpened gates those methods and FReadOnly gates the writing ones. Keys
 * and objects handed out by acquireKey/acquireObject are tied to this container and must come back
 * through releaseKey/releaseObject.
 */
package obnorix.KMIP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBProgressFunc;
import obnorix.Base.TSBString;

/**
 * A single unnamed container that maps container operations onto the provider's KMIP session; it
 * keeps only the open flag, the read-only flag and a lock.
 */
class TElKMIPCryptoKeyContainer extends TElCustomCryptoKeyContainer
{
	/**
	 * Set by open and cleared by close; checkOpened tests it at the start of most methods.
	 */
	protected boolean FOpened;
	/**
	 * Copied from the readOnly argument of open; checkNotReadOnly tests it before adding,
	 * generating or removing keys.
	 */
	protected boolean FReadOnly;
	/**
	 * Taken exclusively by lock (waitToWrite) and released by unlock (done); freed in Destroy.
	 */
	protected TElSharedResource FLock;
	
	/**
	 * The container starts closed and writable, so open must succeed before the other methods stop
	 * throwing the not-opened error.
	 */
	public TElKMIPCryptoKeyContainer(TElCustomCryptoProvider provider)
	{
		super(provider);
		FOpened = false;
		FReadOnly = false;
		FLock = new TElSharedResource();
	}
	
	/**
	 * Only clears the open flag; the session and the lock are left as they are. A second close
	 * throws 88116, because checkOpened runs first.
	 */
	@Override
	public void close(TElCPParameters parameters)
	{
		checkOpened();
		
		FOpened = false;
	}
	
	/**
	 * Always throws 88066; the one container is reached through open instead.
	 */
	@Override
	public void createNew(boolean reserved, String KMIPSessionHandle, TSBKeyContainerAccessMode accessMode, TElCPParameters parameters)
	{
		throw new EElKMIPCryptoProviderError(88066, "Feature not available");
	}
	
	/**
	 * The symmetric test runs first, then the public-key test; an algorithm that passes neither
	 * throws 88103. The returned string comes from addSymmetricKey or addPublicKey.
	 */
	@Override
	public String addKey(TElCustomCryptoKey key, TElCPParameters parameters)
	{
		checkOpened();
		checkNotReadOnly();
		
		if (!(SBConstants.isSymmetricKeyAlgorithm(key.getAlgorithm())))
		{
			if (!(SBConstants.isPublicKeyAlgorithm(key.getAlgorithm())))
				throw new EElKMIPCryptoProviderError(88103, "Wrong key type");
			else
				return addPublicKey(key, parameters);
		}
		else
			return addSymmetricKey(key, parameters);
	}
	
	/**
	 * Requires an open, writable container, then delegates to addPublicKeyPair, which fills both
	 * handle out-parameters.
	 */
	@Override
	public void addKeyPair(TElCustomCryptoKey pubKey, TElCustomCryptoKey key, TSBString publicKeyHandle, TSBString privateKeyHandle, TElCPParameters parameters)
	{
		checkOpened();
		checkNotReadOnly();
		
		addPublicKeyPair(pubKey, key, publicKeyHandle, privateKeyHandle, parameters);
	}
	
	/**
	 * Serializes the object into an in-memory stream and hands it to the stream overload; the
	 * stream is freed in finally even when adding throws.
	 */
	@Override
	public String addObject(TElCustomCryptoObject object, TElCPParameters parameters)
	{
		String result;
		
		checkOpened();
		
		TElStream stm;
		stm = new TElMemoryStream();
		try
		{
			object.getData(stm);
			// Rewinds after getData has written, so the stream overload reads the bytes just
			// written rather than starting from the end position.
			stm.setPosition(0L);
			result = addObject(object.getObjectType(), stm, SBStreams.streamSize(stm), parameters);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{stm});
		}
		return result;
	}
	
	/**
	 * Adds an object with empty content by passing an empty array with startIndex 0 and count 0 to
	 * the byte overload.
	 */
	@Override
	public String addObject(byte[] objectType, TElCPParameters parameters)
	{
		checkOpened();
		
		return addObject(objectType, SBUtils.emptyArray(), 0, 0, parameters);
	}
	
	/**
	 * Reads at most count bytes from the stream's current position; a negative count means
	 * everything that remains. For example, with 100 bytes left, count 40 gives a 40-byte buffer
	 * and count -1 gives a 100-byte buffer.
	 */
	@Override
	public String addObject(byte[] objectType, TElStream stream, long count, TElCPParameters parameters)
	{
		byte[] value;
		
		{
			long li_4;
			
			li_4 = count;
			value = (byte[])(new byte[0]);
			value = (byte[])ArrayHelper.resizeArray(value, new byte[(int)(((li_4 >= 0) ? SBUtils.min(SBStreams.streamBytesRemaining(stream), li_4) : SBStreams.streamBytesRemaining(stream)))], false, true);
		}
		try
		{
			// The whole buffer is forwarded and then released in finally, whether or not the add
			// succeeds.
			stream.read(value, 0, (value != null) ? value.length : 0);
			return addObject(objectType, value, 0, (value != null) ? value.length : 0, parameters);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{value});
		}
	}
	
	/**
	 * Chooses by object type: X.509 certificates go to createCertificateObject, data objects go to
	 * createDataObject, and any other type throws 88123.
	 */
	@Override
	public String addObject(byte[] objectType, byte[] value, int startIndex, int count, TElCPParameters parameters)
	{
		String result;
		
		checkOpened();
		
		if (SBBufferUtils.compareContent(objectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
			result = createCertificateObject(value, startIndex, count, parameters);
		else
			if (SBBufferUtils.compareContent(objectType, SBCryptoProv.SB_OBJTYPE_DATA))
				result = createDataObject(value, startIndex, count, parameters);
			else
				throw new EElKMIPCryptoProviderError(88123, "Unsupported object type");
		return result;
	}
	
	/**
	 * Creates a provider object, marks it as a certificate, sets its key ID from the SB_KEYPROP_ID
	 * parameter (empty when that parameter is absent), stores the certificate bytes and returns
	 * the handle. The temporary object is released in finally, so the caller gets only the handle
	 * string.
	 */
	public final String createCertificateObject(byte[] cert, int startIndex, int count, TElCPParameters parameters)
	{
		checkOpened();
		checkNotReadOnly();
		
		TElKMIPCryptoProvider prov;
		TElCustomCryptoObject co;
		
		prov = (TElKMIPCryptoProvider)(FCryptoProvider);
		co = prov.createObject(parameters);
		try
		{
			((TElKMIPCryptoObject)(co)).FObjectClass = TSBKMIPCryptoObjectType.cotCert;
			((TElKMIPCryptoObject)(co)).FKeyID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
			// The class and key ID are assigned before putData, and the handle is read only after
			// the data has been stored.
			co.putData(cert, startIndex, count);
			return co.getObjectHandle();
		}
		finally
		{
			prov.releaseObject(new TElCustomCryptoObject[]{co});
		}
	}
	
	/**
	 * Always throws 88066, so adding an object of the data type always fails.
	 */
	public final String createDataObject(byte[] content, int startIndex, int count, TElCPParameters parameters)
	{
		throw new EElKMIPCryptoProviderError(88066, "Feature not available");
	}
	
	/**
	 * Resolves the handle through acquireKey, which asks the session for the key's algorithm, and
	 * then passes the resulting key to the provider's deleteKey.
	 */
	@Override
	public void removeKey(String keyHandle, TElCPParameters parameters)
	{
		checkOpened();
		checkNotReadOnly();
		
		TElCustomCryptoKey key;
		
		// An unknown handle makes acquireKey throw 88117, so nothing reaches deleteKey.
		key = acquireKey(keyHandle, null);
		((TElCustomCryptoProvider)(FCryptoProvider)).deleteKey(new TElCustomCryptoKey[]{key});
	}
	
	/**
	 * Passes the key straight to the provider's deleteKey; unlike releaseKey, it does not check
	 * which container the key came from.
	 */
	@Override
	public void removeKey(TElCustomCryptoKey key, TElCPParameters parameters)
	{
		checkOpened();
		checkNotReadOnly();
		
		((TElCustomCryptoProvider)(FCryptoProvider)).deleteKey(new TElCustomCryptoKey[]{key});
	}
	
	/**
	 * acquireObject only wraps the handle in a new provider object without querying the session,
	 * so any problem with the handle shows up in the provider's deleteObject.
	 */
	@Override
	public void removeObject(String objectHandle, TElCPParameters parameters)
	{
		checkOpened();
		
		TElCustomCryptoObject co;
		
		co = acquireObject(objectHandle, null);
		((TElCustomCryptoProvider)(FCryptoProvider)).deleteObject(new TElCustomCryptoObject[]{co});
	}
	
	@Override
	public void removeObject(TElCustomCryptoObject object, TElCPParameters parameters)
	{
		checkOpened();
		
		((TElCustomCryptoProvider)(FCryptoProvider)).deleteObject(new TElCustomCryptoObject[]{object});
	}
	
	/**
	 * Lists every key handle with no group reference and no filter, then acquires and removes each
	 * key. An exception for a single key is swallowed so that the remaining keys are still
	 * processed.
	 */
	@Override
	public void clearKeys()
	{
		checkOpened();
		
		TElStringList list;
		int i;
		int tmp__3;
		TElCustomCryptoKey key;
		
		list = new TElStringList();
		try
		{
			listKeys(list, "", null);
			// This is the last index; it is -1 for an empty list, so the loop body never runs.
			tmp__3 = (list.getCount() - 1);
			i = -1;
			if (tmp__3 >= 0)
			{
				while (true)
				{
					i++;
					try
					{
						// failures on single keys are ignored
						try
						{
							key = acquireKey(list.getString(i), null);
							if (key != null)
							{
								try
								{
									removeKey(key, null);
								}
								catch (Throwable e)
								{
								}
							}
						}
						catch (Throwable e)
						{
						}
					}
					finally
					{
						// The exit test sits in finally, so the index advances past a key whose
						// acquire or remove failed. The loop runs i from 0 up to the last index.
						if (!(tmp__3 > i))
							break;
					}
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{list});
		}
	}
	
	/**
	 * Works like clearKeys, but for non-key objects. An empty objectType makes
	 * nonKeyObjectConditionFunc accept every non-key object.
	 */
	@Override
	public void clearObjects()
	{
		checkOpened();
		
		TElStringList list;
		int i;
		int tmp__3;
		TElCustomCryptoObject co;
		
		list = new TElStringList();
		try
		{
			listObjects(list, SBUtils.emptyArray(), "", null);
			tmp__3 = (list.getCount() - 1);
			i = -1;
			if (tmp__3 >= 0)
			{
				while (true)
				{
					i++;
					try
					{
						// failures on single objects are ignored
						try
						{
							co = acquireObject(list.getString(i), null);
							if (co != null)
							{
								try
								{
									removeObject(co, null);
								}
								catch (Throwable e)
								{
								}
							}
						}
						catch (Throwable e)
						{
						}
					}
					finally
					{
						if (!(tmp__3 > i))
							break;
					}
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{list});
		}
	}
	
	/**
	 * Asks the session for the key's algorithm, creates a provider key of that algorithm with mode
	 * 0, stores the handle as the KMIP unique identifier property and links the key to this
	 * container. The caller must hand the key back through releaseKey, which accepts only keys
	 * carrying that link.
	 */
	@Override
	public TElCustomCryptoKey acquireKey(String keyHandle, TElCPParameters parameters)
	{
		checkOpened();
		
		TElCustomCryptoKey key;
		TElKMIPCryptoProvider prov;
		TElKMIPSession sess;
		int alg;
		
		prov = (TElKMIPCryptoProvider)(FCryptoProvider);
		sess = (TElKMIPSession)(prov.FKMIPSession);
		// The session lives in the provider's FKMIPSession field; without it, the container cannot
		// resolve any handle.
		if (sess == null)
			throw new EElKMIPCryptoProviderError(88104, "KMIP session not found");
		alg = sess.getKeyAlgorithm(keyHandle);
		// This check treats the value 32767 as meaning that no key exists for the handle.
		if (alg == 32767)
			throw new EElKMIPCryptoProviderError(88117, "No key with the provided handle found");
		key = prov.createKey(alg, 0, parameters);
		try
		{
			key.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENTIFIER), SBUtils.bytesOfString(keyHandle));
			((TElKMIPCryptoKey)(key)).FKeyContainer = this;
		}
		catch (Throwable exception_3)
		{
			// On failure, the half-built key is released before the exception is rethrown, so it
			// never reaches the caller.
			prov.releaseKey(new TElCustomCryptoKey[]{key});
			throw exception_3;
		}
		return key;
	}
	
	/**
	 * Creates a provider object that carries the handle as its KMIP unique identifier and links it
	 * to this container. The session is not consulted, so this method does not validate the
	 * handle.
	 */
	@Override
	public TElCustomCryptoObject acquireObject(String objectHandle, TElCPParameters parameters)
	{
		checkOpened();
		
		TElCustomCryptoObject co;
		
		co = FCryptoProvider.createObject(parameters);
		try
		{
			co.setObjectProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENTIFIER), SBUtils.bytesOfString(objectHandle));
			((TElKMIPCryptoObject)(co)).setKeyContainer(this);
		}
		catch (Throwable exception_4)
		{
			((TElCustomCryptoProvider)(FCryptoProvider)).releaseObject(new TElCustomCryptoObject[]{co});
			// Releases the object before rethrowing, so no half-initialized object escapes.
			throw exception_4;
		}
		return co;
	}
	
	/**
	 * keys[0] is an in/out slot. The key must be a KMIP key acquired from this container, or 88118
	 * is thrown. The link is cleared before the provider releases the key, and the slot is then
	 * overwritten with whatever the provider's release left in it.
	 */
	@Override
	public void releaseKey(TElCustomCryptoKey[] keys)
	{
		checkOpened();
		
		TElCustomCryptoKey key;
		TElCustomCryptoKey[] keyRef;
		
		key = keys[0];
		if (!((key instanceof TElKMIPCryptoKey) && ((((TElKMIPCryptoKey)(key)).FKeyContainer == this))))
			throw new EElKMIPCryptoProviderError(88118, "Key does not originate from this key container object");
		((TElKMIPCryptoKey)(key)).FKeyContainer = null;
		keyRef = new TElCustomCryptoKey[]{key};
		((TElCustomCryptoProvider)(FCryptoProvider)).releaseKey(keyRef);
		keys[0] = keyRef[0];
	}
	
	/**
	 * This is the same in/out protocol as releaseKey, with 88121 for an object that this container
	 * did not acquire.
	 */
	@Override
	public void releaseObject(TElCustomCryptoObject[] objects)
	{
		checkOpened();
		
		TElCustomCryptoObject object;
		TElCustomCryptoObject[] objectRef;
		
		object = objects[0];
		if (!((object instanceof TElKMIPCryptoObject) && ((((TElKMIPCryptoObject)(object)).getKeyContainer() == this))))
			throw new EElKMIPCryptoProviderError(88121, "Object was not acquired from this container");
		((TElKMIPCryptoObject)(objects[0])).setKeyContainer(null);
		objectRef = new TElCustomCryptoObject[]{objects[0]};
		((TElCustomCryptoProvider)(FCryptoProvider)).releaseObject(objectRef);
		objects[0] = objectRef[0];
	}
	
	/**
	 * Copies a single asymmetric key into the session. It builds an import parameter set (the
	 * create-public flag from the provider options, ID and SUBJECT when non-empty, and the
	 * algorithm's domain parameters), exports the key material and imports it into a temporary
	 * provider key. A key that holds a secret part returns the temporary key's handle; a
	 * public-only key returns its KMIP public unique identifier, which is an empty string when
	 * that property is unset.
	 */
	public final String addPublicKey(TElCustomCryptoKey key, TElCPParameters parameters)
	{
		String result;
		
		checkOpened();
		checkNotReadOnly();
		
		byte[] key_part2;
		byte[] key_part3;
		byte[] algParam;
		byte[] paramAcc;
		byte[] public_key_uid;
		TElKMIPCryptoProvider prov;
		byte[] buf;
		int len;
		TElCustomCryptoKey tmpkey;
		TElCPParameters algParamColl;
		
		algParam = SBUtils.emptyArray();
		key_part2 = SBUtils.emptyArray();
		key_part3 = SBUtils.emptyArray();
		buf = SBUtils.emptyArray();
		public_key_uid = SBUtils.emptyArray();
		prov = (TElKMIPCryptoProvider)(FCryptoProvider);
		algParamColl = new TElCPParameters();
		try
		{
			// The create-public flag is added on every call and reflects getCreatePublicKeyObjects
			// of the provider options at the time of the call.
			algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_CREATE_PUBLIC), SBCryptoProvUtils.getBufferFromBool(((TElKMIPCryptoProviderOptions)(prov.getOptions())).getCreatePublicKeyObjects()), (byte) 0);
			if (parameters != null)
			{
				paramAcc = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));
				if ((paramAcc != null) && (paramAcc.length > 0))
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), paramAcc, (byte) 0);
				paramAcc = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT));
				if ((paramAcc != null) && (paramAcc.length > 0))
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT), paramAcc, (byte) 0);
			}
			// The 29703 case copies DH_P and DH_G, the 29698 case copies DSA P, Q and G, and the
			// 29701, 29702 and 29705 cases copy the integer curve property. Any other algorithm
			// adds no domain parameters. The arrays kept here are the ones released in finally.
			switch (key.getAlgorithm())
			{
				case 29703:
				{
					algParam = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), null));
					key_part2 = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), null));
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), algParam, (byte) 0);
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), key_part2, (byte) 0);
					break;
				}
				case 29698:
				{
					algParam = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null));
					key_part2 = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null));
					key_part3 = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null));
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), algParam, (byte) 0);
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), key_part2, (byte) 0);
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), key_part3, (byte) 0);
					break;
				}
				case 29701:
				case 29702:
				case 29705:
				{
					algParam = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null));
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), algParam, (byte) 0);
					break;
				}
			}
			// the first export call queries the size, the second one fills the buffer
			byte[][] bufRef;
			int[] lenRef;
			// The choice of export depends on whether the key holds a secret part: secret keys
			// export their secret material, and other keys export only the public part.
			if (!(key.getIsSecret()))
			{
				bufRef = new byte[][]{buf};
				lenRef = new int[]{0};
				// The first call passes length 0 to learn the size. The buffer is then sized to
				// that length, the second call fills it, and the buffer is trimmed to the length
				// the second call reports. For example, if the first call reports 270 and the
				// second writes 268, the buffer ends at 268 bytes.
				key.exportPublic(bufRef, 0, lenRef, null);
				buf = bufRef[0];
				len = lenRef[0];
				buf = (byte[])ArrayHelper.resizeArray(buf, new byte[len], false, true);
				bufRef = new byte[][]{buf};
				lenRef = new int[]{len};
				key.exportPublic(bufRef, 0, lenRef, null);
				buf = bufRef[0];
				len = lenRef[0];
				buf = (byte[])ArrayHelper.resizeArray(buf, new byte[len], false, true);
			}
			else
			{
				bufRef = new byte[][]{buf};
				lenRef = new int[]{0};
				key.exportSecret(bufRef, 0, lenRef, null);
				buf = bufRef[0];
				len = lenRef[0];
				buf = (byte[])ArrayHelper.resizeArray(buf, new byte[len], false, true);
				bufRef = new byte[][]{buf};
				lenRef = new int[]{len};
				key.exportSecret(bufRef, 0, lenRef, null);
				buf = bufRef[0];
				len = lenRef[0];
				buf = (byte[])ArrayHelper.resizeArray(buf, new byte[len], false, true);
			}
			// The temporary key uses the source key's algorithm with mode 0; the import below
			// decides what it holds.
			tmpkey = prov.createKey(key.getAlgorithm(), 0, null);
			try
			{
				if (key.getIsSecret())
				{
					tmpkey.importSecret(buf, 0, len, algParamColl);
					result = tmpkey.getKeyHandle();
				}
				else
				{
					tmpkey.importPublic(buf, 0, len, algParamColl);
					// The public identifier is read with an empty default, so a missing property
					// yields an empty result string instead of an exception.
					public_key_uid = tmpkey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER), SBUtils.emptyArray());
					result = SBUtils.stringOfBytes(public_key_uid);
				}
			}
			finally
			{
				// The temporary key is always released, so only the handle or identifier string
				// survives this method.
				prov.releaseKey(new TElCustomCryptoKey[]{tmpkey});
			}
		}
		finally
		{
			// The parameter set and every buffer are released here even when export or import
			// throws.
			SBUtils.freeAndNil(new Object[]{algParamColl});
			SBUtils.releaseArrays(new byte[][]{buf}, new byte[][]{public_key_uid}, new byte[][]{algParam}, new byte[][]{key_part2}, new byte[][]{key_part3});
		}
		return result;
	}
	
	/**
	 * Creates a provider key with the same algorithm and mode, copies the raw key value into it,
	 * adds the SB_KEYPROP_ID parameter when it is non-empty, and returns the new key's handle. The
	 * temporary key is released in finally.
	 */
	public final String addSymmetricKey(TElCustomCryptoKey key, TElCPParameters parameters)
	{
		checkOpened();
		checkNotReadOnly();
		
		TElCustomCryptoKey tmpKey;
		TElKMIPCryptoProvider prov;
		
		prov = (TElKMIPCryptoProvider)(FCryptoProvider);
		tmpKey = prov.createKey(key.getAlgorithm(), key.getMode(), null);
		try
		{
			tmpKey.setValue(key.getValue());
			if (parameters != null)
			{
				byte[] parameters_2;
				
				parameters_2 = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));
				if ((parameters_2 != null) && (parameters_2.length > 0))
					tmpKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), parameters_2);
			}
			return tmpKey.getKeyHandle();
		}
		finally
		{
			prov.releaseKey(new TElCustomCryptoKey[]{tmpKey});
		}
	}
	
	/**
	 * Always throws 88122; this container cannot be cloned.
	 */
	@Override
	public TElCustomCryptoKeyContainer clone(TElCPParameters parameters)
	{
		throw new EElKMIPCryptoProviderError(88122, "Cannot clone this container");
	}
	
	/**
	 * Does nothing; getIsPersistent already reports true.
	 */
	@Override
	public void persistentiate(TElCPParameters parameters)
	{
		;
	}
	
	/**
	 * Always throws 88066.
	 */
	@Override
	public void delete(TElCPParameters parameters)
	{
		throw new EElKMIPCryptoProviderError(88066, "Feature not available");
	}
	
	/**
	 * Only access-mode ordinals 0 and 2 are supported, which is the same set that open accepts.
	 */
	@Override
	public boolean supportsAccessMode(TSBKeyContainerAccessMode accessMode)
	{
		boolean result;
		
		switch (accessMode.fpcOrdinal())
		{
			case 0:
			case 2:
				result = true;
				break;
			default:
				result = false;
		}
		return result;
	}
	
	/**
	 * Always reports kcamInstant, whatever mode was passed to open.
	 */
	@Override
	public TSBKeyContainerAccessMode getAccessMode()
	{
		return TSBKeyContainerAccessMode.kcamInstant;
	}
	
	/**
	 * Takes an exclusive hold on FLock and must be paired with unlock. Both methods require an
	 * open container, so a close between them makes unlock throw before FLock.done runs.
	 */
	@Override
	public void lock()
	{
		checkOpened();
		
		FLock.waitToWrite();
	}
	
	@Override
	public void unlock()
	{
		checkOpened();
		
		FLock.done();
	}
	
	/**
	 * The single container has no identifier, so an empty string is returned.
	 */
	@Override
	public String getID()
	{
		return "";
	}
	
	@Override
	public boolean getIsPersistent()
	{
		return true;
	}
	
	/**
	 * Only a null or empty container name is accepted; any other name throws 88114. The
	 * access-mode ordinal must be 0 or 2, or 88115 is thrown. The flags change only after both
	 * checks pass, so a failed open leaves the earlier state as it was. Opening an already open
	 * container simply overwrites the read-only flag.
	 */
	@Override
	public void open(String KMIPSessionHandle, TSBKeyContainerAccessMode accessMode, boolean readOnly, TElCPParameters parameters)
	{
		if (!((KMIPSessionHandle == null) || KMIPSessionHandle.length() == 0))
			throw new EElKMIPCryptoProviderError(88114, "Key container not found");
		switch (accessMode.fpcOrdinal())
		{
			case 0:
			case 2:
				;
				break;
			default:
				throw new EElKMIPCryptoProviderError(88115, "Unsupported key container access mode");
		}
		
		FOpened = true;
		FReadOnly = readOnly;
	}
	
	/**
	 * Passes an empty object type and selects keyObjectConditionFunc by name and parameter types.
	 * The Class array must match that method's signature; if no method is bound,
	 * conditionallyListObjects matches nothing. listParams is the handle of a reference object,
	 * and its object group narrows the result.
	 */
	@Override
	public int listKeys(TElStringList keyHandles, String listParams, int startIndex, int maxCount, TElCPParameters parameters)
	{
		return conditionallyListObjects(keyHandles, SBUtils.emptyArray(), listParams, startIndex, maxCount,
											new TSBKMIPConditionalListFunc(this, "keyObjectConditionFunc", new Class[]{DestructibleObject.class, TElKMIPCryptoKeyContainerObjectContext.class, byte[].class, String.class, TSBObject.class, TElCPParameters.class}),
											parameters);
	}
	
	/**
	 * Uses the same mechanism as listKeys, but with nonKeyObjectConditionFunc, and forwards
	 * objectType so the caller can narrow the list to certificates or data objects.
	 */
	@Override
	public int listObjects(TElStringList objectHandles, byte[] objectType, String listParams, int startIndex, int maxCount, TElCPParameters parameters)
	{
		return conditionallyListObjects(objectHandles, objectType, listParams, startIndex, maxCount,
											new TSBKMIPConditionalListFunc(this, "nonKeyObjectConditionFunc", new Class[]{DestructibleObject.class, TElKMIPCryptoKeyContainerObjectContext.class, byte[].class, String.class, TSBObject.class, TElCPParameters.class}),
											parameters);
	}
	
	@Override
	public int listKeys(TElStringList keyHandles, String listParams, TElCPParameters parameters)
	{
		// Starts at the first match with maxCount -1, which conditionallyListObjects treats as no
		// limit.
		return listKeys(keyHandles, listParams, 0, -1, parameters);
	}
	
	@Override
	public int listObjects(TElStringList objectHandles, byte[] objectType, String listParams, TElCPParameters parameters)
	{
		// Lists from the first match with no upper limit (-1).
		return listObjects(objectHandles, objectType, listParams, 0, -1, parameters);
	}
	
	/**
	 * Only symmetric algorithms are accepted here; anything else throws 88103, and key pairs go
	 * through generateKeyPair.
	 */
	@Override
	public String generateKey(int algorithm, int mode, TElCPParameters parameters)
	{
		checkOpened();
		checkNotReadOnly();
		
		if (!(SBConstants.isSymmetricKeyAlgorithm(algorithm)))
			throw new EElKMIPCryptoProviderError(88103, "Wrong key type");
		return generateSymmetricKey(algorithm, mode, parameters);
	}
	
	/**
	 * Only public-key algorithms are accepted; the handles are written by generatePublicKeyPair.
	 */
	@Override
	public void generateKeyPair(int algorithm, int mode, TSBString publicKeyHandle, TSBString privateKeyHandle, TElCPParameters parameters)
	{
		checkOpened();
		checkNotReadOnly();
		
		if (!(SBConstants.isPublicKeyAlgorithm(algorithm)))
			throw new EElKMIPCryptoProviderError(88103, "Wrong key type");
		generatePublicKeyPair(algorithm, mode, publicKeyHandle, privateKeyHandle, parameters);
	}
	
	/**
	 * The key is created with mode 0, while the requested mode goes to generate. The parameters
	 * are passed both to createKey and to generate. The temporary key is released after its handle
	 * has been read.
	 */
	public final String generateSymmetricKey(int algorithm, int mode, TElCPParameters parameters)
	{
		checkOpened();
		checkNotReadOnly();
		
		TElKMIPCryptoProvider prov;
		TElCustomCryptoKey key;
		
		prov = (TElKMIPCryptoProvider)(FCryptoProvider);
		key = prov.createKey(algorithm, 0, parameters);
		try
		{
			key.generate(mode, parameters, new TSBProgressFunc(), null);
			return key.getKeyHandle();
		}
		finally
		{
			prov.releaseKey(new TElCustomCryptoKey[]{key});
		}
	}
	
	/**
	 * Both handles are set to empty strings first, so they stay empty if generation throws. The
	 * private handle comes from the generated key's FUniqueIdentifier and the public handle from
	 * its FPublicUniqueIdentifier. Unlike generateSymmetricKey, createKey receives no parameters
	 * here.
	 */
	public final void generatePublicKeyPair(int algorithm, int mode, TSBString publicKeyHandle, TSBString privateKeyHandle, TElCPParameters parameters)
	{
		checkOpened();
		checkNotReadOnly();
		
		TElKMIPCryptoProvider prov;
		TElCustomCryptoKey key;
		
		TSBString.assign("").fpcDeepCopy(publicKeyHandle);
		TSBString.assign("").fpcDeepCopy(privateKeyHandle);
		prov = (TElKMIPCryptoProvider)(FCryptoProvider);
		key = prov.createKey(algorithm, 0, null);
		try
		{
			key.generate(mode, parameters, new TSBProgressFunc(), null);
			TSBString.assign(((TElKMIPCryptoKey)(key)).FUniqueIdentifier).fpcDeepCopy(privateKeyHandle);
			TSBString.assign(((TElKMIPCryptoKey)(key)).FPublicUniqueIdentifier).fpcDeepCopy(publicKeyHandle);
		}
		finally
		{
			prov.releaseKey(new TElCustomCryptoKey[]{key});
		}
	}
	
	/**
	 * No container properties are stored, so every property reads back as the caller's default.
	 */
	@Override
	public byte[] getContainerProp(byte[] propOID, byte[] defaultValue)
	{
		byte[] result;
		
		result = defaultValue;
		return result;
	}
	
	/**
	 * Ignores the value; a later getContainerProp still returns the caller's default.
	 */
	@Override
	public void setContainerProp(byte[] propOID, byte[] value)
	{
		;
	}
	
	/**
	 * Always reports the attribute as not public and returns the caller's default.
	 */
	@Override
	public byte[] getContainerAttribute(byte[] attributeOID, TSBBoolean isPublic, byte[] defaultValue)
	{
		byte[] result;
		
		TSBBoolean.assign(false).fpcDeepCopy(isPublic);
		result = defaultValue;
		return result;
	}
	
	/**
	 * Ignores the attribute, in line with getContainerAttribute.
	 */
	@Override
	public void setContainerAttribute(byte[] attributeOID, byte[] value, boolean isPublic)
	{
		;
	}
	
	/**
	 * Does nothing; the container keeps no local state to refresh.
	 */
	@Override
	public void update(TElCPParameters parameters)
	{
		;
	}
	
	/**
	 * Does nothing; there are no pending changes to write.
	 */
	@Override
	public void commit(TElCPParameters parameters)
	{
		;
	}
	
	/**
	 * Reflects the readOnly argument of the last successful open.
	 */
	@Override
	public boolean getIsReadOnly()
	{
		return FReadOnly;
	}
	
	/**
	 * Stores a private key and its public part. Both handles are set to empty strings first, and
	 * the private key must not be null (88070). The secret material is exported and imported into
	 * a temporary key, whose handle becomes the private handle; the public handle is taken from
	 * its KMIP public unique identifier. When that identifier is empty, the public part of pubKey
	 * (or of key itself) is imported into the same temporary key.
	 */
	public final void addPublicKeyPair(TElCustomCryptoKey pubKey, TElCustomCryptoKey key, TSBString publicKeyHandle, TSBString privateKeyHandle, TElCPParameters parameters)
	{
		checkOpened();
		checkNotReadOnly();
		
		byte[] keyValue;
		TElCustomCryptoKey tmpKey;
		byte[] key_part2;
		byte[] algParam;
		byte[] paramAcc;
		byte[] public_key_uid;
		TElKMIPCryptoProvider prov;
		int len;
		TElCustomCryptoKey finalPubKey;
		TElCPParameters algParamColl;
		
		algParam = SBUtils.emptyArray();
		key_part2 = SBUtils.emptyArray();
		keyValue = SBUtils.emptyArray();
		public_key_uid = SBUtils.emptyArray();
		TSBString.assign("").fpcDeepCopy(publicKeyHandle);
		TSBString.assign("").fpcDeepCopy(privateKeyHandle);
		prov = (TElKMIPCryptoProvider)(FCryptoProvider);
		if (key == null)
			throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
		// without a separate public key, the key itself is used when it holds a public part
		finalPubKey = null;
		if (pubKey != null)
			finalPubKey = pubKey;
		else if (key.getIsPublic())
			finalPubKey = key;
		algParamColl = new TElCPParameters();
		try
		{
			// The import parameters are built the same way as in addPublicKey, but the domain
			// parameters come from getKeypairProp, so values missing on the public key are taken
			// from the private key.
			algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_CREATE_PUBLIC), SBCryptoProvUtils.getBufferFromBool(((TElKMIPCryptoProviderOptions)(prov.getOptions())).getCreatePublicKeyObjects()), (byte) 0);
			if (parameters != null)
			{
				paramAcc = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));
				if ((paramAcc != null) && (paramAcc.length > 0))
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), paramAcc, (byte) 0);
				paramAcc = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT));
				if ((paramAcc != null) && (paramAcc.length > 0))
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT), paramAcc, (byte) 0);
			}
			switch (key.getAlgorithm())
			{
				case 29703:
				{
					algParam = SBBufferUtils.cloneArray(getKeypairProp(finalPubKey, key, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P)));
					key_part2 = SBBufferUtils.cloneArray(getKeypairProp(finalPubKey, key, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G)));
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), algParam, (byte) 0);
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), key_part2, (byte) 0);
					break;
				}
				case 29698:
				{
					byte[] dsaP = SBBufferUtils.cloneArray(getKeypairProp(finalPubKey, key, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P)));
					byte[] dsaQ = SBBufferUtils.cloneArray(getKeypairProp(finalPubKey, key, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q)));
					byte[] dsaG = SBBufferUtils.cloneArray(getKeypairProp(finalPubKey, key, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G)));
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), dsaP, (byte) 0);
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), dsaQ, (byte) 0);
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), dsaG, (byte) 0);
					break;
				}
				case 29701:
				case 29702:
				case 29705:
				{
					byte[] curveParam = SBBufferUtils.cloneArray(getKeypairProp(finalPubKey, key, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)));
					algParamColl.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), curveParam, (byte) 0);
					break;
				}
			}
			// the first export call queries the size, the second one fills the buffer
			byte[][] keyValueRef;
			int[] lenRef;
			keyValueRef = new byte[][]{keyValue};
			lenRef = new int[]{0};
			// The secret material is exported with the same two calls: size query first, then
			// fill, then trim to the reported length.
			key.exportSecret(keyValueRef, 0, lenRef, null);
			keyValue = keyValueRef[0];
			len = lenRef[0];
			keyValue = (byte[])ArrayHelper.resizeArray(keyValue, new byte[len], false, true);
			keyValueRef = new byte[][]{keyValue};
			lenRef = new int[]{len};
			key.exportSecret(keyValueRef, 0, lenRef, null);
			keyValue = keyValueRef[0];
			len = lenRef[0];
			keyValue = (byte[])ArrayHelper.resizeArray(keyValue, new byte[len], false, true);
			tmpKey = prov.createKey(key.getAlgorithm(), 0, null);
			try
			{
				tmpKey.importSecret(keyValue, 0, len, algParamColl);
				// The private handle is written right after the secret import, before the public
				// identifier is examined.
				TSBString.assign(tmpKey.getKeyHandle()).fpcDeepCopy(privateKeyHandle);
				public_key_uid = tmpKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER), SBUtils.emptyArray());
				TSBString.assign(SBUtils.stringOfBytes(public_key_uid)).fpcDeepCopy(publicKeyHandle);
				// The second import runs only when the secret import produced no public identifier
				// and a public source exists; otherwise the public handle stays as it was read.
				if (SBStrUtils.stringIsEmpty(TSBString.assign(publicKeyHandle)) && (finalPubKey != null))
				{
					keyValue = (byte[])(new byte[0]);
					keyValueRef = new byte[][]{keyValue};
					lenRef = new int[]{0};
					finalPubKey.exportPublic(keyValueRef, 0, lenRef, null);
					keyValue = keyValueRef[0];
					len = lenRef[0];
					keyValue = (byte[])ArrayHelper.resizeArray(keyValue, new byte[len], false, true);
					keyValueRef = new byte[][]{keyValue};
					lenRef = new int[]{len};
					finalPubKey.exportPublic(keyValueRef, 0, lenRef, null);
					keyValue = keyValueRef[0];
					len = lenRef[0];
					keyValue = (byte[])ArrayHelper.resizeArray(keyValue, new byte[len], false, true);
					// The public part goes into the same temporary key with the same parameter
					// set, and the identifier is read again afterwards.
					tmpKey.importPublic(keyValue, 0, len, algParamColl);
					public_key_uid = tmpKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER), SBUtils.emptyArray());
					TSBString.assign(SBUtils.stringOfBytes(public_key_uid)).fpcDeepCopy(publicKeyHandle);
				}
			}
			finally
			{
				// The temporary key is released whether or not either import succeeds.
				prov.releaseKey(new TElCustomCryptoKey[]{tmpKey});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{algParamColl});
			SBUtils.releaseArrays(new byte[][]{public_key_uid}, new byte[][]{keyValue}, new byte[][]{algParam}, new byte[][]{key_part2});
		}
	}
	
	// takes the property from the public key, falling back to the private key
	private static byte[] getKeypairProp(TElCustomCryptoKey pubKey, TElCustomCryptoKey key, byte[] propOID)
	{
		byte[] result;
		
		// For example, if pubKey is null or returns an empty array, the key's value is used; if
		// both keys are null, the result is an empty array.
		result = SBUtils.emptyArray();
		if (pubKey != null)
			result = pubKey.getKeyProp(propOID, null);
		if (((result == null) || (result.length == 0)) && (key != null))
			result = key.getKeyProp(propOID, null);
		return result;
	}
	
	/**
	 * Called first by nearly every method, so on a closed container the not-opened error (88116)
	 * takes precedence over the read-only error.
	 */
	public final void checkOpened()
	{
		if (!FOpened)
			throw new EElKMIPCryptoProviderError(88116, "Container not opened");
	}
	
	/**
	 * Throws 88148 after a read-only open; all add, generate and removeKey paths call it after
	 * checkOpened.
	 */
	public final void checkNotReadOnly()
	{
		if (FReadOnly)
			throw new EElKMIPCryptoProviderError(88148, "Container is read-only");
	}
	
	/**
	 * Predicate for listKeys. It accepts a key object only when objectType is empty, which is what
	 * listKeys always passes; a non-empty objectType leaves the result false. The non-empty ID and
	 * SUBJECT filters must match exactly. refObjHandle here receives the reference object's group
	 * value resolved by conditionallyListObjects.
	 */
	public final boolean keyObjectConditionFunc(DestructibleObject sender, TElKMIPCryptoKeyContainerObjectContext objCtx, byte[] objectType, String refObjHandle, TSBObject aux, TElCPParameters filterParams)
	{
		boolean result;
		
		result = false;
		// aux is reset to an empty object for every candidate, whatever the outcome.
		aux.fpcDeepCopy(new TSBObject());
		if ((objectType == null) || (objectType.length <= 0))
		{
			result = objCtx.isKeyObject();
			if (result && (filterParams != null))
			{
				byte[] param;
				
				param = SBCryptoProvUtils.getBufferTypeParameter(filterParams, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
				if ((param != null) && (param.length > 0))
					result = SBBufferUtils.compareContent(objCtx.getKeyID(), param);
				if (result)
				{
					param = SBCryptoProvUtils.getBufferTypeParameter(filterParams, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT), SBUtils.emptyArray());
					if ((param != null) && (param.length > 0))
						result = SBBufferUtils.compareContent(objCtx.getSubject(), param);
				}
			}
		}
		// This check costs one session attribute query for each key that has passed so far.
		if (result && !(SBStrUtils.stringIsEmpty(refObjHandle)))
		{
			TElKMIPSession sess;
			
			sess = (TElKMIPSession)(((TElKMIPCryptoProvider)(FCryptoProvider)).FKMIPSession);
			if (sess == null)
				throw new EElKMIPCryptoProviderError(88104, "KMIP session not found");
			// the key must share the object group with the reference or be linked to it
			if (!(SBStrUtils.stringEquals(SBUtils.stringOfBytes(sess.getAttributeValue(objCtx.getUniqueIdentifier(), SBUtils.bytesOfString("Object Group"), SBUtils.emptyArray())), refObjHandle)) &&
				(objCtx.getLinks().indexOf(refObjHandle) <= -1))
				result = false;
		}
		return result;
	}
	
	/**
	 * Predicate for listObjects. It rejects key objects, and a non-empty objectClass narrows the
	 * result to certificates or data objects, while any other class rejects everything. For
	 * example, the X.509 type with a data object gives false, and an empty objectClass accepts
	 * both certificates and data objects.
	 */
	public final boolean nonKeyObjectConditionFunc(DestructibleObject sender, TElKMIPCryptoKeyContainerObjectContext objCtx, byte[] objectClass, String refObjHandle, TSBObject aux, TElCPParameters filterParams)
	{
		boolean result;
		
		aux.fpcDeepCopy(new TSBObject());
		result = !(objCtx.isKeyObject());
		if (result && (objectClass != null) && (objectClass.length > 0))
		{
			if (SBBufferUtils.compareContent(objectClass, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
				result = objCtx.isCertificateObject();
			else if (SBBufferUtils.compareContent(objectClass, SBCryptoProv.SB_OBJTYPE_DATA))
				result = objCtx.isDataObject();
			else
				result = false;
		}
		// Only certificates are checked against the SB_OBJPROP_ID, SUBJECT and ISSUER filters,
		// each only when it is non-empty; data objects skip all three.
		if (result && objCtx.isCertificateObject() && (filterParams != null))
		{
			byte[] param1;
			
			param1 = SBCryptoProvUtils.getBufferTypeParameter(filterParams, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
			if ((param1 != null) && (param1.length > 0))
				result = SBBufferUtils.compareContent(objCtx.getKeyID(), param1);
			if (result)
			{
				byte[] param2;
				
				param2 = SBCryptoProvUtils.getBufferTypeParameter(filterParams, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT), SBUtils.emptyArray());
				if ((param2 != null) && (param2.length > 0))
					result = SBBufferUtils.compareContent(objCtx.getSubject(), param2);
				if (result)
				{
					byte[] param3;
					
					param3 = SBCryptoProvUtils.getBufferTypeParameter(filterParams, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ISSUER), SBUtils.emptyArray());
					if ((param3 != null) && (param3.length > 0))
						result = SBBufferUtils.compareContent(objCtx.getIssuer(), param3);
				}
			}
		}
		// With a reference, the object passes if its unique identifier equals refObjHandle, or if
		// it is a certificate whose links contain refObjHandle.
		if (result && !(SBStrUtils.stringIsEmpty(refObjHandle)))
		{
			if (!(SBStrUtils.stringEquals(objCtx.getUniqueIdentifier(), refObjHandle)) &&
				!(objCtx.isCertificateObject() && (objCtx.getLinks().indexOf(refObjHandle) > -1)))
				result = false;
		}
		return result;
	}
	
	/**
	 * Refreshes the session's object list into object contexts, runs the predicate on each, and
	 * applies paging. Matches before startIndex are counted but skipped, and at most maxCount
	 * handles are added. For example, with 5 matches, startIndex 2 and maxCount 2, matches 0 and 1
	 * are skipped, 2 and 3 are added, and 4 is only counted, so the result is 2. A null
	 * objectHandles just counts.
	 */
	public final int conditionallyListObjects(TElStringList objectHandles, byte[] objectType, String listParams, int startIndex, int maxCount, TSBKMIPConditionalListFunc predicate, TElCPParameters filterParams)
	{
		int result;
		
		// The predicate is copied into a local record, and only that copy is invoked below.
		TSBKMIPConditionalListFunc condFunc = new TSBKMIPConditionalListFunc();
		predicate.fpcDeepCopy(condFunc);
		
		checkOpened();
		TElKMIPCryptoProvider prov;
		prov = (TElKMIPCryptoProvider)(FCryptoProvider);
		TElKMIPSession sess;
		sess = (TElKMIPSession)(prov.FKMIPSession);
		if (sess == null)
			throw new EElKMIPCryptoProviderError(88104, "KMIP session not found");
		
		result = 0;
		ArrayList allObjects;
		allObjects = new ArrayList();
		try
		{
			sess.refreshObjectList(allObjects);
			String cppref;
			int i;
			int tmp__7;
			cppref = "";
			// With empty listParams, cppref stays empty and both predicates skip their reference
			// check; otherwise it holds the reference object's Object Group value.
			if (!(SBStrUtils.stringIsEmpty(listParams)))
			{
				cppref = SBUtils.stringOfBytes(sess.getAttributeValue(listParams, SBUtils.bytesOfString("Object Group"), SBUtils.emptyArray()));
			}
			int matchingCount;
			matchingCount = 0;
			tmp__7 = (allObjects.getCount() - 1);
			i = -1;
			if (tmp__7 >= 0)
			{
				while (true)
				{
					i++;
					if ((condFunc.method.method != null) && condFunc.invoke(this, (TElKMIPCryptoKeyContainerObjectContext)(allObjects.getItem(i)), objectType, cppref, TSBObject.assign((Object) null), filterParams))
					{
						// matches before startIndex are skipped, a negative maxCount means no limit
						if ((startIndex <= matchingCount) && ((maxCount > result) || (maxCount < 0)))
						{
							if (objectHandles != null)
								objectHandles.add(((TElKMIPCryptoKeyContainerObjectContext)(allObjects.getItem(i))).getUniqueIdentifier());
							result = (result + 1);
						}
						matchingCount = (matchingCount + 1);
					}
					if (!(tmp__7 > i))
						break;
				}
			}
		}
		finally
		{
			// The contexts filled by refreshObjectList are owned here. Each one is freed and the
			// list cleared, even when a predicate throws.
			int i;
			int tmp__11;
			tmp__11 = (allObjects.getCount() - 1);
			i = -1;
			if (tmp__11 >= 0)
			{
				while (true)
				{
					i++;
					((TElKMIPCryptoKeyContainerObjectContext)(allObjects.getItem(i))).Free();
					if (!(tmp__11 > i))
						break;
				}
			}
			allObjects.clear();
		}
		return result;
	}
	
	/**
	 * Leaves FLock null and both flags false; the provider constructor is the one that creates the
	 * lock.
	 */
	public TElKMIPCryptoKeyContainer(){}
	/**
	 * Looks up create__fpcvirtualclassmethod__ with (Class, TElCustomCryptoProvider) parameters on
	 * _class and invokes it through CreateInvoker with provider, so the class passed in chooses
	 * which factory runs.
	 */
	public static TElKMIPCryptoKeyContainer create(Class _class, TElCustomCryptoProvider provider)
	{
		CreateInvoker virtual_invoker = new CreateInvoker();
		new CreateInvoker(_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(virtual_invoker);
		return virtual_invoker.invoke(provider);
	}
	
	/**
	 * The factory used for this class; it builds a closed, writable container for the provider.
	 */
	public static TElKMIPCryptoKeyContainer create__fpcvirtualclassmethod__(Class _class, TElCustomCryptoProvider provider)
	{
		return new TElKMIPCryptoKeyContainer(provider);
	}
	
	/**
	 * A typed wrapper over VirtualClassMethodInvoker whose invoke casts the call's result to this
	 * container type.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		public CreateInvoker(Object clazz, String methodName, Class[] paramTypes)
		{
			super(clazz, methodName, paramTypes);
		}
		public CreateInvoker(){}
		public final TElKMIPCryptoKeyContainer invoke(TElCustomCryptoProvider provider)
		{
			return (TElKMIPCryptoKeyContainer)(invokeObjectFunc(new Object[]{provider}));
		}
		
	}
	@Override
	public void Destroy()
	{
		// freeAndNil works on an array slot, so the field is reassigned from the slot afterwards
		// and then holds what freeAndNil left there.
		Object[] lockRef = {FLock};
		SBUtils.freeAndNil(lockRef);
		FLock = (TElSharedResource)(lockRef[0]);
		// The lock is freed before the base class is destroyed.
		super.Destroy();
	}
	
	static
	{
		// Runs the class's typed-constant initializer once, when the class is initialized; the
		// helper has an empty body.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper(){}
}
