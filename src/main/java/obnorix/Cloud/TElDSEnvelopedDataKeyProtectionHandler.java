/*
 * Keeps a data key protected inside a PKCS#7 envelopedData blob. setKey encrypts the key for the
 * certificates in the cert storage, using the algorithm, key size and OAEP settings held in
 * fields, and keeps both the blob and the plain key. load takes a stored blob, resets state and
 * records the recipient identifiers the blob names. getKey and keyAvailable decrypt the blob on
 * demand through the cert storage and cache the result. save hands back the blob, and reset or
 * clearCache drop cached material.
 */
package obnorix.Cloud;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

public class TElDSEnvelopedDataKeyProtectionHandler extends TElDSCustomKeyProtectionHandler
{
	/**
	 * Algorithm identifier passed to the encryptor in setKey; the constructor and reset both put
	 * back 28679.
	 */
	protected int FAlgorithm;
	/**
	 * Key size handed to the encryptor; it is 256 after construction or reset.
	 */
	protected int FBitsInKey;
	/**
	 * Plain key; an empty array means it is not yet known, which getKey and keyAvailable treat as
	 * the cue to run decryptKey.
	 */
	protected byte[] FCachedKey;
	/**
	 * Owned TElPKCS7Issuer copies filled by load; reset frees each one.
	 */
	protected ArrayList FCertIDs;
	/**
	 * Certificates used for encryption in setKey and for decryption in decryptKey; not owned, so
	 * Destroy only drops the reference, and reset leaves it set.
	 */
	protected TElCustomCertStorage FCertStorage;
	/**
	 * The envelopedData blob that save returns; load or setKey sets it.
	 */
	protected byte[] FEnvelopedData;
	protected boolean FUseOAEP;
	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Builds an invoker naming create__fpcvirtualclassmethod__ with a Class parameter on cls,
	 * copies it into the empty invoker, and returns what invoke yields.
	 */
	public static TElDSEnvelopedDataKeyProtectionHandler create(Class cls)
	{
		TElDSEnvelopedDataKeyProtectionHandler.CreateInvoker invoker = new TElDSEnvelopedDataKeyProtectionHandler.CreateInvoker();
		new TElDSEnvelopedDataKeyProtectionHandler.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TElDSEnvelopedDataKeyProtectionHandler create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElDSEnvelopedDataKeyProtectionHandler();
	}
	
	static public void fpc_init_typed_consts_helper()
	{
	}
	
	public TElDSEnvelopedDataKeyProtectionHandler()
	{
		super();
		// These are the same defaults that reset restores, so a fresh handler and a reset one
		// start alike.
		FAlgorithm = 28679;
		FBitsInKey = 256;
		FCachedKey = SBUtils.emptyArray();
		FCertIDs = new ArrayList();
		FCertStorage = null;
		FEnvelopedData = SBUtils.emptyArray();
		FUseOAEP = false;
	}
	
	@Override
	public void Destroy()
	{
		// reset runs first so each issuer in FCertIDs is freed before the list itself is released.
		reset();
		Object[] tempVar = new Object[1];
		tempVar[0] = FCertIDs;
		SBUtils.freeAndNil(tempVar);
		FCertIDs = (ArrayList) (tempVar[0]);
		FCertStorage = null;
		byte[][] keyHolder = new byte[1][];
		ArrayHelper.initElements(keyHolder, 0);
		keyHolder[0] = FCachedKey;
		SBUtils.releaseArray(keyHolder);
		FCachedKey = keyHolder[0];
		byte[][] dataHolder = new byte[1][];
		ArrayHelper.initElements(dataHolder, 0);
		dataHolder[0] = FEnvelopedData;
		SBUtils.releaseArray(dataHolder);
		FEnvelopedData = dataHolder[0];
		super.Destroy();
	}
	
	@Override
	public void clearCache()
	{
		// Only the plain key is dropped; the blob stays, so the next getKey decrypts it again.
		FCachedKey = new byte[0];
	}
	
	@Override
	public TElDSCustomKeyProtectionHandler createInstance()
	{
		return new TElDSEnvelopedDataKeyProtectionHandler();
	}
	
	/**
	 * Decrypts FEnvelopedData with the cert storage and stores the plaintext in FCachedKey. The
	 * output buffer starts at the blob's length, and DecBufLen as left by decrypt decides how many
	 * bytes are copied. Any nonzero result throws EElKeyProtectionHandlerError carrying the code
	 * and leaves the cache unchanged. The temporary buffer and the decryptor are released on every
	 * path.
	 */
	final public void decryptKey()
	{
		TSBInteger DecBufLen;
		byte[] DecBuf = new byte[0];
		TElMessageDecryptor Decryptor;
		int r;
		Decryptor = new TElMessageDecryptor();
		try
		{
			Decryptor.setDecryptionOptions((short)1);
			Decryptor.setCertStorage(FCertStorage);
			DecBufLen = TSBInteger.assign(((FEnvelopedData != null) ? FEnvelopedData.length : 0));
			DecBuf = (byte[]) ArrayHelper.resize(DecBuf, new byte[TSBInteger.assign(DecBufLen)], false, true);
			r = Decryptor.decrypt(FEnvelopedData, 0, (FEnvelopedData != null) ? FEnvelopedData.length : 0, DecBuf, 0, DecBufLen);
			if (r != 0)
				throw new EElKeyProtectionHandlerError("Decryption error (%d)", new Object[]{Integer.valueOf(r)});
			FCachedKey = SBBufferUtils.cloneArray(DecBuf, 0, TSBInteger.assign(DecBufLen));
		}
		finally
		{
			byte[][] bufHolder = new byte[1][];
			ArrayHelper.initElements(bufHolder, 0);
			bufHolder[0] = DecBuf;
			SBUtils.releaseArray(bufHolder);
			Object[] tempVar = new Object[1];
			tempVar[0] = Decryptor;
			SBUtils.freeAndNil(tempVar);
			Decryptor = (TElMessageDecryptor) (tempVar[0]);
		}
	}
	
	public int getAlgorithm()
	{
		return FAlgorithm;
	}
	
	public int getBitsInKey()
	{
		return FBitsInKey;
	}
	
	final public TElPKCS7Issuer getCertID(int Index)
	{
		// Index must lie within 0..getCertIDCount()-1; the returned issuer stays owned by this
		// handler and is freed by the next reset or load.
		return (TElPKCS7Issuer) FCertIDs.getItem(Index);
	}
	
	final public int getCertIDCount()
	{
		return FCertIDs.getCount();
	}
	
	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}
	
	@Override
	public String getDescription()
	{
		return "PKCS7-compliant envelopedData key container handler";
	}
	
	@Override
	public byte[] getKey()
	{
		// An empty cache triggers decryption, which may throw; if decryption yields zero bytes,
		// every later call decrypts again.
		if ((FCachedKey == null) || (FCachedKey.length == 0))
		{
			decryptKey();
		}
		return FCachedKey;
	}
	
	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA);
	}
	
	public boolean getUseOAEP()
	{
		return FUseOAEP;
	}
	
	@Override
	public boolean keyAvailable()
	{
		boolean __result = false;
		try
		{
			if ((FCachedKey == null) || (FCachedKey.length <= 0))
			{
				decryptKey();
				// A decryption that succeeds with an empty result still counts as no key.
				if ((FCachedKey != null) && (FCachedKey.length > 0))
				{
					__result = true;
				}
				else
				{
					__result = false;
				}
			}
			else
			{
				__result = true;
			}
		}
		catch (Exception e)
		{
			// Unlike getKey, a failing decryption gives false rather than an exception, unless
			// SBBaseClasses.defaultExceptionHandler returns true, in which case the exception is
			// rethrown.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			__result = false;
		}
		return __result;
	}
	
	/**
	 * Replaces all state with a copy of Buffer and runs a decryption pass only to learn which
	 * recipients the blob is addressed to. The decryptor gets no cert storage here, and its output
	 * is released rather than cached, so getKey decrypts the key later.
	 */
	@Override
	public void load(byte[] Buffer)
	{
		TSBInteger DecBufLen;
		byte[] DecBuf;
		TElMessageDecryptor Decryptor;
		int r;
		int i;
		TElPKCS7Issuer FCertID;
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEnvelopedDataKeyProtectionHandler", "Load", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEnvelopedDataKeyProtectionHandler", "Load", Buffer, 0, (Buffer != null) ? Buffer.length : 0);
		}
		DecBuf = new byte[0];
		// reset runs before the copy, since reset empties FEnvelopedData.
		reset();
		FEnvelopedData = SBBufferUtils.cloneArray(Buffer);
		Decryptor = new TElMessageDecryptor();
		try
		{
			Decryptor.setDecryptionOptions((short)1);
			DecBufLen = TSBInteger.assign(((Buffer != null) ? Buffer.length : 0));
			DecBuf = (byte[]) ArrayHelper.resize(DecBuf, new byte[TSBInteger.assign(DecBufLen)], false, true);
			r = Decryptor.decrypt(Buffer, 0, (Buffer != null) ? Buffer.length : 0, DecBuf, 0, DecBufLen);
			// Only these two result codes reject the blob; any other result, including other
			// nonzero ones, still lets the recipient identifiers be collected.
			if ((r == 8193) || (r == 8198))
				throw new EElKeyProtectionHandlerError("Bad enveloped data");
			for (i = 0; i <= Decryptor.getCertIDCount() - 1; i++)
			{
				FCertID = new TElPKCS7Issuer();
				// Each identifier is copied into a new issuer owned by FCertIDs, because the
				// decryptor and its own list are freed in the finally block.
				FCertID.assign(Decryptor.getCertID(i));
				FCertIDs.add_2(FCertID);
			}
		}
		finally
		{
			byte[][] bufHolder = new byte[1][];
			ArrayHelper.initElements(bufHolder, 0);
			bufHolder[0] = DecBuf;
			SBUtils.releaseArray(bufHolder);
			Object[] tempVar = new Object[1];
			tempVar[0] = Decryptor;
			SBUtils.freeAndNil(tempVar);
			Decryptor = (TElMessageDecryptor) (tempVar[0]);
		}
	}
	
	@Override
	public void reset()
	{
		int i;
		TElPKCS7Issuer FCertID;
		for (i = 0; i <= FCertIDs.getCount() - 1; i++)
		{
			FCertID = (TElPKCS7Issuer) (FCertIDs.getItem(i));
			// The slot is cleared before the issuer is freed, so the list never holds a freed
			// object; clear then drops the emptied slots.
			FCertIDs.setItem(i, null);
			Object[] tempVar = new Object[1];
			tempVar[0] = FCertID;
			SBUtils.freeAndNil(tempVar);
			FCertID = (TElPKCS7Issuer) (tempVar[0]);
		}
		FCertIDs.clear();
		FCachedKey = new byte[0];
		FAlgorithm = 28679;
		FBitsInKey = 256;
		FEnvelopedData = new byte[0];
		FUseOAEP = false;
	}
	
	@Override
	public byte[] save()
	{
		// Returns the held array itself, which stays empty until load or setKey has run.
		return FEnvelopedData;
	}
	
	public void setAlgorithm(int value)
	{
		FAlgorithm = value;
	}
	
	public void setBitsInKey(int value)
	{
		FBitsInKey = value;
	}
	
	public void setCertStorage(TElCustomCertStorage value)
	{
		FCertStorage = value;
	}
	
	/**
	 * Settings must be in place before this call: the encryptor reads cert storage, algorithm, key
	 * size and OAEP from the fields, and later changes to them do not re-encrypt the blob. The
	 * first encrypt result is ignored; only the second, into a buffer of the reported size, is
	 * checked, and a nonzero code throws before either field changes.
	 */
	@Override
	public void setKey(byte[] Data)
	{
		TElMessageEncryptor Encryptor;
		TSBInteger EncBufLen;
		byte[] EncBuf = new byte[0];
		int r;
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEnvelopedDataKeyProtectionHandler", "SetKey", "Key:");
		}
		Encryptor = new TElMessageEncryptor();
		try
		{
			Encryptor.setEncryptionOptions((short)2);
			Encryptor.setCertStorage(FCertStorage);
			Encryptor.setAlgorithm(FAlgorithm);
			Encryptor.setBitsInKey(FBitsInKey);
			Encryptor.setUseUndefSize(false);
			Encryptor.setUseOAEP(FUseOAEP);
			EncBufLen = TSBInteger.assign(0);
			// first call with an empty buffer yields the required output size
			Encryptor.encrypt(Data, 0, (Data != null) ? Data.length : 0, EncBuf, 0, EncBufLen);
			EncBuf = (byte[]) ArrayHelper.resize(EncBuf, new byte[TSBInteger.assign(EncBufLen)], false, true);
			r = Encryptor.encrypt(Data, 0, (Data != null) ? Data.length : 0, EncBuf, 0, EncBufLen);
			if (r != 0)
				throw new EElKeyProtectionHandlerError("Encryption error (%d)", new Object[]{Integer.valueOf(r)});
			FEnvelopedData = SBBufferUtils.cloneArray(EncBuf, 0, TSBInteger.assign(EncBufLen));
			// The caller's array is kept as the cached key, so no decryption is needed until
			// clearCache or reset.
			FCachedKey = Data;
		}
		finally
		{
			byte[][] bufHolder = new byte[1][];
			ArrayHelper.initElements(bufHolder, 0);
			bufHolder[0] = EncBuf;
			SBUtils.releaseArray(bufHolder);
			Object[] tempVar = new Object[1];
			tempVar[0] = Encryptor;
			SBUtils.freeAndNil(tempVar);
			Encryptor = (TElMessageEncryptor) (tempVar[0]);
		}
	}
	
	public void setUseOAEP(boolean value)
	{
		FUseOAEP = value;
	}
	
	/**
	 * Typed wrapper whose invoke casts the invoked method's object result to this handler class.
	 */
	final public static class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord record)
		{
			super(record);
		}
		
		public CreateInvoker(Object invokeTarget, String invokeMethodName, Class[] invokeParameterTypes)
		{
			super(invokeTarget, invokeMethodName, invokeParameterTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		final public TElDSEnvelopedDataKeyProtectionHandler invoke()
		{
			return (TElDSEnvelopedDataKeyProtectionHandler)this.invokeObjectFunc(new Object[0]);
		}
	}
	
}
