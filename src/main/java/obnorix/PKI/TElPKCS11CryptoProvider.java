package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.JNI;
import obnorix.Base.ProgressFuncCloner;
import obnorix.Base.ProgressFuncCopy;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDumper;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBProgressFunc;

/**
 *
 * The entry point class for PKCS#11 functionality.
 *
 */
public class TElPKCS11CryptoProvider extends TElCustomCryptoProvider
{
	protected TElPKCS11Module FModule;

	protected long FSessionHandle;

	protected TSBPKCS11CryptoProviderAttributesPreparedEvent FOnAttributesPrepared = new TSBPKCS11CryptoProviderAttributesPreparedEvent(); /* event */

	ArrayList FKeys;

	TElSharedResource FLock;

	TElSharedResource FTokenLock;

	ArrayList FContainers;

	ArrayList FContexts;

	ArrayList FObjects;

	String FDLLPath;

	static
	{
		initTypedConstants();
	}

	public static void initTypedConstants()
	{
	}

	/**
	 *
	 * Specifies the callback that will be invoked when the default values
	 * for PKCS#11 attributes are prepared.
	 *
	 */
	public void setOnAttributesPrepared(TSBPKCS11CryptoProviderAttributesPreparedEvent value)
	{
		value.fpcDeepCopy(FOnAttributesPrepared);
	}

	public TSBPKCS11CryptoProviderAttributesPreparedEvent getOnAttributesPrepared()
	{
		TSBPKCS11CryptoProviderAttributesPreparedEvent result = new TSBPKCS11CryptoProviderAttributesPreparedEvent();
		FOnAttributesPrepared.fpcDeepCopy(result);
		return result;
	}

	/**
	 *
	 * The PKCS#11 module being used.
	 *
	 */
	public TElPKCS11Module getModule()
	{
		return FModule;
	}

	public TElPKCS11CryptoProvider()
	{
	}

	public TElPKCS11CryptoProvider(TElCustomCryptoProviderOptions options)
	{
		super(options);
	}

	public static TElPKCS11CryptoProvider create(Class c)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPKCS11CryptoProvider create__fpcvirtualclassmethod__(Class c)
	{
		return new TElPKCS11CryptoProvider();
	}

	public static TElPKCS11CryptoProvider create(Class c, TElCustomCryptoProviderOptions options)
	{
		CreateWithOptionsInvoker invoker = new CreateWithOptionsInvoker();
		new CreateWithOptionsInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(invoker);
		return invoker.invoke(options);
	}

	public static TElPKCS11CryptoProvider create__fpcvirtualclassmethod__(Class c, TElCustomCryptoProviderOptions options)
	{
		return new TElPKCS11CryptoProvider(options);
	}

	public static void setAsDefault(Class c)
	{
		TElCustomCryptoProvider.setAsDefault(c);
	}

	public static void setAsDefault__fpcvirtualclassmethod__(Class c)
	{
		TElCustomCryptoProvider.doSetAsDefault(c, TElPKCS11CryptoProvider.class);
	}

	@Override
	public void init()
	{
		FModule = null;
		FLock = new TElSharedResource();
		FTokenLock = new TElSharedResource();
		FKeys = new ArrayList();
		FContainers = new ArrayList();
		FContexts = new ArrayList();
		FObjects = new ArrayList();
		FSessionHandle = 0L;
		FDLLPath = "";
	}

	@Override
	public void deinit()
	{
		clearKeys();
		clearContainers();
		clearContexts();
		clearObjects();
		{
			Object keysRef[] = {FKeys};
			SBUtils.freeAndNil(keysRef);
			FKeys = (ArrayList)keysRef[0];
		}
		{
			Object containersRef[] = {FContainers};
			SBUtils.freeAndNil(containersRef);
			FContainers = (ArrayList)containersRef[0];
		}
		{
			Object contextsRef[] = {FContexts};
			SBUtils.freeAndNil(contextsRef);
			FContexts = (ArrayList)contextsRef[0];
		}
		{
			Object objectsRef[] = {FObjects};
			SBUtils.freeAndNil(objectsRef);
			FObjects = (ArrayList)objectsRef[0];
		}
		if (FModule != null && SBPKCS11Base.ModuleList != null)
			SBPKCS11Base.ModuleList.unloadModule(FModule);

		FModule = null;
		{
			Object lockRef[] = {FLock};
			SBUtils.freeAndNil(lockRef);
			FLock = (TElSharedResource)lockRef[0];
		}
		{
			Object tokenLockRef[] = {FTokenLock};
			SBUtils.freeAndNil(tokenLockRef);
			FTokenLock = (TElSharedResource)tokenLockRef[0];
		}
	}

	public final void enterCS()
	{
		if (((TElPKCS11CryptoProviderOptions)(getOptions())).FThreadSafe)
			FTokenLock.waitToWrite();

	}

	public final void leaveCS()
	{
		if (((TElPKCS11CryptoProviderOptions)(getOptions())).FThreadSafe)
			FTokenLock.done();

	}

	public final void clearKeys()
	{
		FLock.waitToWrite();
		try
		{
			int count = FKeys.getCount();
			for (int i = 0; i < count; i++)
				((TElCustomCryptoKey)FKeys.getItem(i)).Free();
			FKeys.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	public final void clearContainers()
	{
		FLock.waitToWrite();
		try
		{
			int count = FContainers.getCount();
			for (int i = 0; i < count; i++)
			{
				((TElPKCS11CryptoKeyContainer)FContainers.getItem(i)).close(null);
				((TElCustomCryptoKeyContainer)FContainers.getItem(i)).Free();
			}
			FContainers.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	public final void clearContexts()
	{
		FLock.waitToWrite();
		try
		{
			int count = FContexts.getCount();
			for (int i = 0; i < count; i++)
				((TElCustomCryptoContext)FContexts.getItem(i)).Free();
			FContexts.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	public final void clearObjects()
	{
		FLock.waitToWrite();
		try
		{
			int count = FObjects.getCount();
			for (int i = 0; i < count; i++)
				((TElCustomCryptoObject)FObjects.getItem(i)).Free();
			FObjects.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	public final byte[] generateKeyID()
	{
		byte[] t = (byte[])ArrayHelper.resize(new byte[0], new byte[8], false, true);
		try
		{
			SBRandom.sbRndGenerate(t, 0, t != null ? t.length : 0);
			return SBStrUtils.strToUTF8(SBBufferUtils.binaryToString(t));
		}
		finally
		{
			byte[][] idRef = {t};
			SBUtils.releaseArray(idRef);
		}
	}

	public final byte[] addAlgorithmPrefix(byte[] hashAlg, byte[] value)
	{
		byte[] algName = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays((byte)0x06, (byte)((hashAlg != null ? hashAlg.length : 0) & 0xff), hashAlg), SBUtils.bytesOfString("\u0005\0"));
		byte[] algData = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays((byte)0x30, (byte)((algName != null ? algName.length : 0) & 0xff), algName),
			SBBufferUtils.sbConcatArrays((byte)0x04, (byte)((value != null ? value.length : 0) & 0xff), value)
		);
		return SBBufferUtils.sbConcatArrays((byte)0x30, (byte)((algData != null ? algData.length : 0) & 0xff), algData);
	}

	public final void resetDriver()
	{
		if (FModule != null)
			SBPKCS11Base.ModuleList.unloadModule(FModule);

		FModule = null;
		FModule = SBPKCS11Base.ModuleList.loadModule(FDLLPath, TSBPKCS11ProcAccess.ppaAuto, TSBPKCS11ThreadingMode.ptmDefault, false, ((TElPKCS11CryptoProviderOptions)FOptions).getAutoDetectStructAlignment());
	}

	public final void checkDriverAvailability()
	{
		if (FModule == null)
			throw new EElPKCS11CryptoProviderError(88106, "Driver not found");

	}

	public final void acquireSession()
	{
		FModule.getSessionByHandle(FSessionHandle).acquireSession();
	}

	public final void releaseSession()
	{
		FModule.getSessionByHandle(FSessionHandle).releaseSession();
	}

	public final void optionallyAuthenticateOperation(long keyHandle)
	{
		String pin = ((TElPKCS11CryptoProviderOptions)FOptions).FOperationPIN;
		// 514 is the "always authenticate" key attribute
		if (pin == null || pin.length() == 0 || !TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSessionHandle, keyHandle, 514L, false))
			return;

		TElPKCS11SessionInfo session = FModule.getSessionByHandle(FSessionHandle);
		if (session == null)
			return;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "OptionallyAuthenticateOperation", "Providing per-operation PIN");

		String operationPIN = ((TElPKCS11CryptoProviderOptions)FOptions).FOperationPIN;
		int len = 0;
		JNI.Pointer pinPointer;
		if (operationPIN == null || operationPIN.length() <= 0)
			pinPointer = JNI.Pointer.getNull();
		else
		{
			byte[] pinBytes = SBStrUtils.strToUTF8(operationPIN);
			pinPointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(pinBytes));
			if (pinBytes != null)
				len = pinBytes.length;
		}

		int res = (int)SBPKCS11Base.c_Login(FModule.getHLib(), session.getHandle(), 2L, pinPointer, len);
		// 145: user already logged in
		if ((res != 0) && (res != 145))
			SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 18, res);

	}

	public final boolean decryptPKI(TElCustomCryptoContext context, byte[] src, int srcOffset, int srcSize, byte[][] dest, int destOffset, int[] destSize)
	{
		boolean result = false;
		byte[] destBuf = new byte[0];
		checkDriverAvailability();
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		if (ctx.FUseOAEP)
		{
			byte[][] destRef = {dest[0]};
			int[] destSizeRef = {destSize[0]};
			result = decryptPKIOAEP(context, src, srcOffset, srcSize, destRef, destOffset, destSizeRef);
			dest[0] = destRef[0];
			destSize[0] = destSizeRef[0];
			return result;
		}

		if (((ctx.FKey.getBits() - 1) >>> 3) + 1 > destSize[0])
		{
			destSize[0] = ((ctx.FKey.getBits() - 1) >>> 3) + 1;
			return result;
		}

		SB_CK_MECHANISM mech = new SB_CK_MECHANISM(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try
		{
			if (ctx.getAlgorithm() != 29697)
				throw new EElPKCS11CryptoProviderError(88073, "Certificate algorithm (%d) does not support encryption", ctx.getAlgorithm());

			mech.mechanism = 1L;
			mech.pParameter = SBDynStruct.nullPtr();
			mech.ulParameterLen = 0L;
			if (destSize[0] < srcSize || dest[0] == null || dest[0].length == 0)
			{
				destSize[0] = srcSize;
				return false;
			}

			enterCS();
			try
			{
				JNI.Pointer mechPointer = mech.getPointer();
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 33, SBPKCS11Base.c_DecryptInit(FModule.getHLib(), ((TElPKCS11CryptoKey)ctx.FKey).FSessionHandle, mechPointer, ((TElPKCS11CryptoKey)ctx.FKey).FHandle));
				optionallyAuthenticateOperation(((TElPKCS11CryptoKey)ctx.FKey).FHandle);
				byte[] srcBuf;
				if (((TElPKCS11CryptoProviderOptions)getOptions()).getNormalizeSourceLength())
				{
					int kb = ((ctx.FKey.getBits() - 1) >>> 3) + 1;
					if (kb <= srcSize)
					{
						if (kb >= srcSize)
							srcBuf = SBBufferUtils.cloneArrayPtr(src, srcOffset, srcSize);
						else
						{
							// skip leading zero bytes that exceed the key length
							int u = 0;
							while (true)
							{
								int pos = srcOffset + u;
								if ((src[pos] & 0xFF) != 0 || srcSize - u <= kb || u >= srcSize)
								{
									int n = srcSize - u;
									srcBuf = (byte[])ArrayHelper.resize(destBuf, new byte[n], false, true);
									SBBufferUtils.sbMove(src, pos, srcBuf, 0, n);
									break;
								}
								u++;
							}
						}
					}
					else
					{
						srcBuf = (byte[])ArrayHelper.resize(destBuf, new byte[kb], false, true);
						int pad = kb - srcSize;
						SBBufferUtils.fillChar(srcBuf, 0, (byte)(pad & 0xff), 0);
						SBBufferUtils.sbMove(src, srcOffset, srcBuf, pad, srcSize);
					}
				}
				else
					srcBuf = SBBufferUtils.cloneArrayPtr(src, srcOffset, srcSize);

				long outSize = destSize[0];
				JNI.Pointer srcPointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(srcBuf), 0);
				JNI.Pointer destPointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(dest[0]), destOffset);
				long finalRes;
				try
				{
					long[] outSizeRef = {outSize};
					finalRes = SBPKCS11Base.c_Decrypt(FModule.getHLib(), ((TElPKCS11CryptoKey)ctx.FKey).FSessionHandle, srcPointer, srcBuf != null ? srcBuf.length : 0, destPointer, outSizeRef);
					outSize = outSizeRef[0];
				}
				finally
				{
					srcPointer.free();
					destPointer.free();
				}
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 34, finalRes);
				destSize[0] = (int)outSize;
			}
			finally
			{
				leaveCS();
			}
			result = true;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{mech});
		}
		return result;
	}

	public static final void decryptPKIOAEPSetupParams(PKCS11ParsState o)
	{
		o.Pars.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(true), (byte)0x00);
		o.Pars.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(o.TokenCtx.FHashAlgorithm), (byte)0x00);
		o.Pars.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(o.TokenCtx.FInputIsHash), (byte)0x00);
		o.Pars.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), o.TokenCtx.FHashFuncOID, (byte)0x00);
		o.Pars.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign_2(SBCryptoProvPKCS11.SB_ALGSCHEME_OAEP), (byte)0x00);
	}

	public final boolean decryptPKIOAEP(TElCustomCryptoContext context, byte[] src, int srcOffset, int srcSize, byte[][] dest, int destOffset, int[] destSize)
	{
		boolean result = false;
		byte[] k = new byte[0];
		PKCS11ParsState o = new PKCS11ParsState();
		o.savedPars = null;
		o.savedTokenCtx = null;
		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		int needed = (ctx.FKey.getBits() >>> 3) + 1;
		if (destSize[0] < needed)
		{
			destSize[0] = needed;
			return result;
		}

		o.TokenCtx = ctx;
		if (!ctx.FKey.getIsExportable())
			throw new EElPKCS11CryptoProviderError(88107, "Failed to export secret key");

		o.Pars = new TElCPParameters();
		try
		{
			decryptPKIOAEPSetupParams(o);
			TElCustomCryptoProvider prov = returnCryptoProviderManager().getSuitableProvider(2, 29697, 0, o.TokenCtx.FKey, o.Pars);
			TElCustomCryptoKey key = prov.createKey(29697, 0, null);
			try
			{
				// first call obtains the key size, second one the key itself
				byte[][] keyRef = {k};
				int[] keySizeRef = new int[1];
				int[] sizeRef = {0};
				o.TokenCtx.FKey.exportSecret(keyRef, 0, sizeRef, null);
				int keySize = sizeRef[0];
				keySizeRef[0] = keySize;
				k = (byte[])ArrayHelper.resize(keyRef[0], new byte[keySize], false, true);
				byte[][] keyRef2 = {k};
				o.TokenCtx.FKey.exportSecret(keyRef2, 0, keySizeRef, null);
				key.importSecret(keyRef2[0], 0, keySizeRef[0], null);
				byte[][] destRef = {dest[0]};
				int[] destSizeRef = {destSize[0]};
				prov.decrypt(29697, 0, key, src, srcOffset, srcSize, destRef, destOffset, destSizeRef, o.Pars, new TSBProgressFunc(), null);
				dest[0] = destRef[0];
				destSize[0] = destSizeRef[0];
				result = true;
			}
			finally
			{
				prov.releaseKey(new TElCustomCryptoKey[]{key});
			}
		}
		finally
		{
			Object parsRef[] = {o.Pars};
			SBUtils.freeAndNil(parsRef);
			o.Pars = (TElCPParameters)parsRef[0];
		}
		return result;
	}

	public final boolean signPKI(TElCustomCryptoContext context, byte[] src, int srcOffset, int srcSize, byte[][] dest, int destOffset, int[] destSize)
	{
		boolean result;
		byte[] cleartext = new byte[0];
		byte[] signature_r = new byte[0];
		checkDriverAvailability();
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "Starting public key signing operation");

		if (!ctx.FUsePSS)
		{
			SB_CK_MECHANISM mech = new SB_CK_MECHANISM(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
			boolean signed = false;
			long actualSigLen = 0L;
			try
			{
				int keyLen;
				if (ctx.getAlgorithm() == 29697)
				{
					mech.mechanism = 1L;
					keyLen = (ctx.getKeySize() >>> 3) + 1;
					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "The signing key is a " + SBStrUtils.intToStr(ctx.getKeySize()) + "-bit RSA key");
				}
				else if (ctx.getAlgorithm() == 29698)
				{
					mech.mechanism = 17L;
					cleartext = (byte[])ArrayHelper.resize(cleartext, new byte[20], false, true);
					byte[][] sigRef = {signature_r};
					int[] sizeRef = {0};
					SBDSA.encodeSignature(cleartext, cleartext, sigRef, sizeRef);
					signature_r = sigRef[0];
					keyLen = sizeRef[0];
					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "The signing key is a standard legacy DSA key");
				}
				else if (ctx.getAlgorithm() == 29701 || ctx.getAlgorithm() == 29702)
				{
					mech.mechanism = 4161L;
					if (ctx.FKey.getBits() <= 0)
						keyLen = 4096;
					else
						keyLen = (((((ctx.FKey.getBits() - 1) >>> 3) + 9) << 1) + 32);
					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "The signing key is a " + SBStrUtils.intToStr(ctx.FKey.getBits()) + "-bit ECDSA key (0 is a good value in some cases)");
				}
				else
					throw new EElPKCS11CryptoProviderError(88073, "Certificate algorithm (%d) does not support signing", ctx.getAlgorithm());

				if (destSize[0] < keyLen)
				{
					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "The output size of " + SBStrUtils.intToStr(destSize[0]) + " is too small (we need at least " + SBStrUtils.intToStr(keyLen) + "), so returning false and exiting");

					destSize[0] = keyLen;
				}
				else
				{
					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "The output size (" + SBStrUtils.intToStr(destSize[0]) + ") is good");

					mech.pParameter = SBDynStruct.nullPtr();
					mech.ulParameterLen = 0L;
					JNI.Pointer mechPointer = mech.getPointer();
					enterCS();
					try
					{
						if (ctx.FSpecSignMechanism != -1)
						{
							long bufSize = keyLen < 2048 ? 2048 : keyLen;
							cleartext = (byte[])ArrayHelper.resize(cleartext, new byte[(int)bufSize], false, true);
							JNI.Pointer sigPointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(cleartext));
							try
							{
								long[] lenRef = {bufSize};
								long res = SBPKCS11Base.c_SignFinal(FModule.getHLib(), ((TElPKCS11CryptoKey)ctx.FKey).FSessionHandle, sigPointer, lenRef);
								actualSigLen = lenRef[0];
								SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 45, res);
							}
							finally
							{
								sigPointer.free();
							}
						}
						else
						{
							dumper = SBDumper.Dumper;
							if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "Using the general (unspecific) signing mechanism. Calling C_SignInit().");

							SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 42, SBPKCS11Base.c_SignInit(FModule.getHLib(), ((TElPKCS11CryptoKey)ctx.FKey).FSessionHandle, mechPointer, ((TElPKCS11CryptoKey)ctx.FKey).FHandle));
							optionallyAuthenticateOperation(((TElPKCS11CryptoKey)ctx.FKey).FHandle);
							dumper = SBDumper.Dumper;
							if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "Calling C_Sign(): input is " + SBStrUtils.intToStr(srcSize) + ", output is " + SBStrUtils.intToStr(keyLen));
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "To work around issues in certain drivers (akisp11.dll), increasing output size to 2048.");
							}

							long bufSize = keyLen < 2048 ? 2048 : keyLen;
							cleartext = (byte[])ArrayHelper.resize(cleartext, new byte[(int)bufSize], false, true);
							JNI.Pointer srcPointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(src), srcOffset);
							JNI.Pointer sigPointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(cleartext));
							try
							{
								long[] lenRef = {bufSize};
								long res = SBPKCS11Base.c_Sign(FModule.getHLib(), ((TElPKCS11CryptoKey)ctx.FKey).FSessionHandle, srcPointer, srcSize, sigPointer, lenRef);
								actualSigLen = lenRef[0];
								SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 43, res);
							}
							finally
							{
								srcPointer.free();
								sigPointer.free();
							}
							dumper = SBDumper.Dumper;
							if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBCryptoProvPKCS11", "TElPKCS11CryptoProvider", "SignPKI", "C_Sign() completed: output size is " + SBStrUtils.intToStr(actualSigLen));
						}
					}
					finally
					{
						leaveCS();
					}
					signed = true;
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{mech});
			}

			if (!signed)
				result = false;
			else
			{
				if (ctx.getAlgorithm() == 29697)
				{
					int n = (int)actualSigLen;
					SBBufferUtils.sbMove(cleartext, 0, dest[0], destOffset, n);
					destSize[0] = n;
				}
				else if (ctx.getAlgorithm() == 29698)
				{
					if (actualSigLen != 40L)
					{
						destSize[0] = (int)actualSigLen;
						SBBufferUtils.sbMove(cleartext, 0, dest[0], destOffset, destSize[0]);
					}
					else
					{
						// raw r || s value, re-encode it
						signature_r = (byte[])ArrayHelper.resize(signature_r, new byte[20], false, true);
						SBBufferUtils.sbMove(cleartext, 20, signature_r, 0, 20);
						cleartext = (byte[])ArrayHelper.resize(cleartext, new byte[20], false, true);
						byte[][] destRef = {dest[0]};
						int[] destSizeRef = {destSize[0]};
						boolean encoded = SBDSA.encodeSignature(cleartext, signature_r, destRef, destSizeRef);
						dest[0] = destRef[0];
						destSize[0] = destSizeRef[0];
						if (!encoded)
							throw new EElPKCS11CryptoProviderError(88094, "Primitive operation failed");
					}
				}
				else if (ctx.getAlgorithm() == 29701 || ctx.getAlgorithm() == 29702)
				{
					if (ctx.FKey.getBits() != 0 && (((((ctx.FKey.getBits() - 1) >>> 3) + 1) << 1) & 0xFFFFFFFFL) != actualSigLen)
					{
						destSize[0] = (int)actualSigLen;
						SBBufferUtils.sbMove(cleartext, 0, dest[0], destOffset, destSize[0]);
					}
					else
					{
						int half = (int)(actualSigLen >>> 1);
						signature_r = (byte[])ArrayHelper.resize(signature_r, new byte[half], false, true);
						SBBufferUtils.sbMove(cleartext, half, signature_r, 0, half);
						cleartext = (byte[])ArrayHelper.resize(cleartext, new byte[half], false, true);
						byte[][] destRef = {dest[0]};
						int[] destSizeRef = {destSize[0]};
						boolean encoded = SBDSA.encodeSignature(cleartext, signature_r, destRef, destSizeRef);
						dest[0] = destRef[0];
						destSize[0] = destSizeRef[0];
						if (!encoded)
							throw new EElPKCS11CryptoProviderError(88094, "Primitive operation failed");
					}
				}
				else
					throw new EElPKCS11CryptoProviderError(88073, "Invalid algorithm");

				result = true;
			}
		}
		else
		{
			byte[][] destRef = {dest[0]};
			int[] destSizeRef = {destSize[0]};
			result = signPKIPSS(context, src, srcOffset, srcSize, destRef, destOffset, destSizeRef);
			dest[0] = destRef[0];
			destSize[0] = destSizeRef[0];
		}
		return result;
	}

	public static final void signPKIPSSSetupParams(PKCS11ParsStateB o)
	{
		o.Pars.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(true), (byte)0x00);
		o.Pars.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(o.TokenCtx.FHashAlgorithm), (byte)0x00);
		o.Pars.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.getBufferFromBool(true), (byte)0x00);
		o.Pars.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), o.TokenCtx.FHashFuncOID, (byte)0x00);
		o.Pars.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign_2(SBCryptoProvPKCS11.SB_ALGSCHEME_PSS), (byte)0x00);
	}

	public final boolean signPKIPSS(TElCustomCryptoContext context, byte[] src, int srcOffset, int srcSize, byte[][] dest, int destOffset, int[] destSize)
	{
		boolean result = false;
		byte[] k = new byte[0];
		PKCS11ParsStateB o = new PKCS11ParsStateB();
		o.savedPars = null;
		o.savedTokenCtx = null;
		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		int needed = (ctx.FKey.getBits() >>> 3) + 1;
		if (destSize[0] < needed)
		{
			destSize[0] = needed;
			return result;
		}

		o.TokenCtx = ctx;
		if (!ctx.FKey.getIsExportable())
			throw new EElPKCS11CryptoProviderError(88107, "Failed to export secret key");

		o.Pars = new TElCPParameters();
		try
		{
			signPKIPSSSetupParams(o);
			TElCustomCryptoProvider prov = returnCryptoProviderManager().getSuitableProvider(4, 29697, 0, o.TokenCtx.FKey, o.Pars);
			TElCustomCryptoKey key = prov.createKey(29697, 0, null);
			try
			{
				// first call obtains the key size, second one the key itself
				byte[][] keyRef = {k};
				int[] keySizeRef = new int[1];
				int[] sizeRef = {0};
				o.TokenCtx.FKey.exportSecret(keyRef, 0, sizeRef, null);
				int keySize = sizeRef[0];
				keySizeRef[0] = keySize;
				k = (byte[])ArrayHelper.resize(keyRef[0], new byte[keySize], false, true);
				byte[][] keyRef2 = {k};
				o.TokenCtx.FKey.exportSecret(keyRef2, 0, keySizeRef, null);
				key.importSecret(keyRef2[0], 0, keySizeRef[0], null);
				byte[][] destRef = {dest[0]};
				int[] destSizeRef = {destSize[0]};
				prov.sign(29697, key, true, src, srcOffset, srcSize, destRef, destOffset, destSizeRef, o.Pars, new TSBProgressFunc(), null);
				dest[0] = destRef[0];
				destSize[0] = destSizeRef[0];
				result = true;
			}
			finally
			{
				prov.releaseKey(new TElCustomCryptoKey[]{key});
			}
		}
		finally
		{
			Object parsRef[] = {o.Pars};
			SBUtils.freeAndNil(parsRef);
			o.Pars = (TElCPParameters)parsRef[0];
		}
		return result;
	}

	public final void initSigningForImplicitHashing(TElCustomCryptoContext context)
	{
		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		SB_CK_MECHANISM Mech = new SB_CK_MECHANISM(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try
		{
			Mech.mechanism = ctx.FSpecSignMechanism;
			Mech.pParameter = SBDynStruct.nullPtr();
			Mech.ulParameterLen = 0L;
			JNI.Pointer MechPointer = Mech.getPointer();
			enterCS();
			try
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 42, SBPKCS11Base.c_SignInit(FModule.getHLib(), ((TElPKCS11CryptoKey)ctx.FKey).FSessionHandle, MechPointer, ((TElPKCS11CryptoKey)ctx.FKey).FHandle));
				optionallyAuthenticateOperation(((TElPKCS11CryptoKey)ctx.FKey).FHandle);
			}
			finally
			{
				leaveCS();
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Mech});
		}
	}

	public final TElCustomCryptoProviderManager returnCryptoProviderManager()
	{
		TElCustomCryptoProviderManager result;
		result = FCryptoProviderManager;
		if (result == null)
			result = SBCryptoProvManager.defaultCryptoProviderManager();

		return result;
	}

	@Override
	public TElCustomCryptoProviderOptions createOptions()
	{
		return new TElPKCS11CryptoProviderOptions();
	}

	@Override
	public TElCustomCryptoProvider getDefaultInstance()
	{
		return SBCryptoProvPKCS11.pkcs11CryptoProvider();
	}

	@Override
	public TElCustomCryptoProvider clone()
	{
		TElPKCS11CryptoProvider provider = new TElPKCS11CryptoProvider();
		provider.getOptions().assign(getOptions());
		provider.FDLLPath = FDLLPath;
		provider.FModule = SBPKCS11Base.ModuleList.loadModule(FDLLPath, TSBPKCS11ProcAccess.ppaAuto, TSBPKCS11ThreadingMode.ptmDefault, false, false);
		provider.FSessionHandle = FSessionHandle;
		return provider;
	}

	@Override
	public boolean isAlgorithmSupported(int algorithm, int operationMode)
	{
		boolean result = false;
		algorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
		TElPKCS11CryptoProviderOptions options = (TElPKCS11CryptoProviderOptions)FOptions;
		boolean symmetric = SBConstants.isSymmetricKeyAlgorithm(algorithm);
		if ((!symmetric || options.FUseForSymmetricKeyOperations)
			&& ((!SBConstants.isHashAlgorithm(algorithm) && !SBConstants.isMACAlgorithm(algorithm)) || options.FUseForHashingOperations)
			&& (!SBConstants.isPublicKeyAlgorithm(algorithm) || options.FUseForPublicKeyOperations))
		{
			if (options.FIgnoreReportedSupportedAlgorithms)
				return true;

			TElPKCS11SessionInfo session = FModule.getSessionByHandle(FSessionHandle);
			if (session == null)
				throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

			ArrayList algInfos = new ArrayList();
			try
			{
				SBPKCS11Base.pkcs11AlgorithmConverter().find(algorithm, operationMode, algInfos);
				int count = algInfos.getCount();
				for (int i = 0; i < count && !result; i++)
				{
					int mechCount = session.getSlot().getSupportedPKCS11MechanismCount();
					for (int j = 0; j < mechCount; j++)
					{
						if (session.getSlot().getSupportedPKCS11Mechanism(j) == ((TElPKCS11AlgorithmInfo)algInfos.getItem(i)).getMechanism())
						{
							result = true;
							break;
						}
					}
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{algInfos});
			}
		}
		return result;
	}

	@Override
	public boolean isAlgorithmSupported(byte[] oid, byte[] eccCurveOID, int operationMode)
	{
		return isAlgorithmSupported(SBConstants.getAlgorithmByOID(oid, true), operationMode);
	}

	@Override
	public int getAlgorithmClass(int algorithm)
	{
		if (isAlgorithmSupported(algorithm, 0))
			return 3;

		return returnCryptoProviderManager().getAlgorithmClass(algorithm);
	}

	@Override
	public int getAlgorithmClass(byte[] oid, byte[] eccCurveOID)
	{
		if (isAlgorithmSupported(oid, eccCurveOID, 0))
			return 3;

		return returnCryptoProviderManager().getAlgorithmClass(oid, eccCurveOID);
	}

	@Override
	public byte[] getAlgorithmProperty(byte[] oid, byte[] eccCurveOID, int operationMode, byte[] propCode)
	{
		if (isAlgorithmSupported(oid, eccCurveOID, operationMode))
			return SBUtils.emptyArray();

		return returnCryptoProviderManager().getAlgorithmProperty(oid, eccCurveOID, operationMode, propCode);
	}

	@Override
	public byte[] getAlgorithmProperty(int algorithm, int operationMode, byte[] propCode)
	{
		if (isAlgorithmSupported(algorithm, operationMode))
			return SBUtils.emptyArray();

		return returnCryptoProviderManager().getAlgorithmProperty(algorithm, operationMode, propCode);
	}

	@Override
	public boolean isOperationSupported(int operation, int algorithm, int operationMode, TElCustomCryptoKey key, TElCPParameters parameters)
	{
		TElPKCS11CryptoProviderOptions options = (TElPKCS11CryptoProviderOptions)FOptions;
		boolean symmetric = SBConstants.isSymmetricKeyAlgorithm(algorithm);
		// operations 1, 5 and 6 are the non-private public key operations
		if (!((!symmetric || options.FUseForSymmetricKeyOperations)
			&& ((!SBConstants.isHashAlgorithm(algorithm) && !SBConstants.isMACAlgorithm(algorithm)) || options.FUseForHashingOperations)
			&& (!SBConstants.isPublicKeyAlgorithm(algorithm) || options.FUseForPublicKeyOperations)
			&& (!SBConstants.isPublicKeyAlgorithm(algorithm) || (operation != 1 && operation != 5 && operation != 6) || options.FUseForNonPrivateOperations)))
			return false;

		if (options.FIgnoreReportedSupportedAlgorithms)
			return true;

		TElPKCS11SessionInfo session = FModule.getSessionByHandle(FSessionHandle);
		if (session == null)
			throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

		if (operation == 11)
		{
			ArrayList algInfos = new ArrayList();
			try
			{
				SBPKCS11Base.pkcs11AlgorithmConverter().find(algorithm, operationMode, algInfos);
				return algInfos.getCount() > 0;
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{algInfos});
			}
		}

		boolean result = false;
		int u = SBPKCS11Base.pkcs11AlgorithmConverter().find(algorithm, operationMode, operation, true);
		if (u >= 0)
		{
			int mechCount = session.getSlot().getSupportedPKCS11MechanismCount();
			for (int k = 0; k < mechCount; k++)
			{
				if (session.getSlot().getSupportedPKCS11Mechanism(k) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(u).getMechanism())
				{
					result = true;
					break;
				}
			}
		}

		if (!result && operation == 4 && parameters != null)
		{
			boolean inputIsHash = false;
			int implHash = 32767;
			int paramCount = parameters.getCount();
			for (int j = 0; j < paramCount; j++)
			{
				if (SBBufferUtils.compareContent(parameters.getOID(j), SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
					inputIsHash = SBCryptoProvUtils.getBoolFromBuffer(parameters.getValue(j), false);
				else if (SBBufferUtils.compareContent(parameters.getOID(j), SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
					implHash = SBConstants.getAlgorithmByOID(parameters.getValue(j), false);
			}

			if (!inputIsHash && implHash != 32767)
			{
				int sigIndex = SBPKCS11Base.pkcs11AlgorithmConverter().findSignatureAlgorithmInfo(algorithm, implHash);
				if (sigIndex >= 0)
				{
					int mechCount = session.getSlot().getSupportedPKCS11MechanismCount();
					for (int j = 0; j < mechCount; j++)
					{
						if (session.getSlot().getSupportedPKCS11Mechanism(j) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(sigIndex).getMechanism())
						{
							result = true;
							break;
						}
					}
				}
			}
		}

		if (!result)
			return false;

		if ((key != null) && !(key instanceof TElPKCS11CryptoKey))
			return false;

		return true;
	}

	@Override
	public boolean isOperationSupported(int operation, byte[] oid, byte[] eccCurveOID, int operationMode, TElCustomCryptoKey key, TElCPParameters parameters)
	{
		return isOperationSupported(operation, SBConstants.getAlgorithmByOID(oid, true), 0, key, parameters);
	}

	@Override
	public TElCustomCryptoKey createKey(int algorithm, int operationMode, TElCPParameters keyParams)
	{
		algorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
		if (!isAlgorithmSupported(algorithm, operationMode))
			throw new EElPKCS11CryptoProviderError(88081, algorithm, "Unsupported algorithm (%d)", algorithm);

		TElPKCS11CryptoKey result = new TElPKCS11CryptoKey(this);
		result.FAlgorithm = algorithm;
		result.FSessionHandle = FSessionHandle;
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FKeys.add_2(result);
			}
			finally
			{
				FLock.done();
			}
		}
		return result;
	}

	@Override
	public TElCustomCryptoKey createKey(byte[] oid, byte[] eccCurveOID, TElCPParameters keyParams)
	{
		if (!isAlgorithmSupported(oid, eccCurveOID, 0))
			throw new EElPKCS11CryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));

		TElPKCS11CryptoKey result = new TElPKCS11CryptoKey(this);
		result.FAlgorithm = SBConstants.getAlgorithmByOID(oid, false);
		result.FSessionHandle = FSessionHandle;
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FKeys.add_2(result);
			}
			finally
			{
				FLock.done();
			}
		}
		return result;
	}

	@Override
	public TElCustomCryptoObject createObject(TElCPParameters parameters)
	{
		TElPKCS11CryptoObject result = new TElPKCS11CryptoObject(this);
		result.FSessionHandle = FSessionHandle;
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FObjects.add_2(result);
			}
			finally
			{
				FLock.done();
			}
		}
		return result;
	}

	@Override
	public void deleteKey(TElCustomCryptoKey[] key)
	{
		if (!ownsObject(key[0]))
			return;

		FLock.waitToWrite();
		try
		{
			int p = FKeys.indexOf(key[0]);
			if (p >= 0)
				FKeys.removeAt(p);

		}
		finally
		{
			FLock.done();
		}
		TElPKCS11SessionInfo session = ((TElPKCS11CryptoKey)key[0]).getSession();
		enterCS();
		try
		{
			TElPKCS11Object co = session.acquireObject(((TElPKCS11CryptoKey)key[0]).FHandle);
			session.removeObject(co);
		}
		finally
		{
			leaveCS();
		}
		Object keyRef[] = {key[0]};
		SBUtils.freeAndNil(keyRef);
		key[0] = (TElCustomCryptoKey)keyRef[0];
	}

	@Override
	public void deleteObject(TElCustomCryptoObject[] obj)
	{
		if (!ownsObject(obj[0]))
			return;

		FLock.waitToWrite();
		try
		{
			int p = FObjects.indexOf(obj[0]);
			if (p >= 0)
				FObjects.removeAt(p);

		}
		finally
		{
			FLock.done();
		}
		TElPKCS11SessionInfo session = ((TElPKCS11CryptoObject)obj[0]).getSession();
		enterCS();
		try
		{
			TElPKCS11Object co = session.acquireObject(((TElPKCS11CryptoObject)obj[0]).FHandle);
			session.removeObject(co);
		}
		finally
		{
			leaveCS();
		}
		Object objRef[] = {obj[0]};
		SBUtils.freeAndNil(objRef);
		obj[0] = (TElCustomCryptoObject)objRef[0];
	}

	@Override
	public void releaseKey(TElCustomCryptoKey[] key)
	{
		if (!ownsObject(key[0]))
			return;

		FLock.waitToWrite();
		try
		{
			int p = FKeys.indexOf(key[0]);
			if (p >= 0)
				FKeys.removeAt(p);

		}
		finally
		{
			FLock.done();
		}
		((TElPKCS11CryptoKey)key[0]).dropObject();
		Object keyRef[] = {key[0]};
		SBUtils.freeAndNil(keyRef);
		key[0] = (TElCustomCryptoKey)keyRef[0];
	}

	@Override
	public void releaseObject(TElCustomCryptoObject[] obj)
	{
		if (!ownsObject(obj[0]))
			return;

		FLock.waitToWrite();
		try
		{
			int p = FObjects.indexOf(obj[0]);
			if (p >= 0)
				FObjects.removeAt(p);

		}
		finally
		{
			FLock.done();
		}
		((TElPKCS11CryptoObject)obj[0]).dropObject();
		Object objRef[] = {obj[0]};
		SBUtils.freeAndNil(objRef);
		obj[0] = (TElCustomCryptoObject)objRef[0];
	}

	@Override
	public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key)
	{
		if (!ownsObject(key))
			throw new EElPKCS11CryptoProviderError(88070, "Invalid key material");

		TElCustomCryptoKey result = key.clone(null);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				if (FKeys.indexOf(result) < 0)
					FKeys.add_2(result);

			}
			finally
			{
				FLock.done();
			}
		}
		return result;
	}

	@Override
	public TElCustomCryptoObject cloneObject(TElCustomCryptoObject obj)
	{
		if (!ownsObject(obj))
			throw new EElPKCS11CryptoProviderError(88070, "Invalid key material");

		TElCustomCryptoObject result = obj.clone(null);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				if (FObjects.indexOf(result) < 0)
					FObjects.add_2(result);

			}
			finally
			{
				FLock.done();
			}
		}
		return result;
	}

	@Override
	public int listKeyContainers(TElStringList containers, int scope, int machineLocation, TElCPParameters parameters)
	{
		int result = 0;
		if ((scope == 0) && machineLocation > 0)
		{
			if (containers != null)
				containers.add("");

			result = 1;
		}

		return result;
	}

	@Override
	public int listKeyContainers(TElStringList containers, TElCPParameters parameters)
	{
		if (containers != null)
			containers.add("");

		return 1;
	}

	@Override
	public TElCustomCryptoKeyContainer createKeyContainer(boolean destroyOnDestruct, String name, TSBKeyContainerAccessMode accessMode, TElCPParameters parameters)
	{
		throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
	}

	@Override
	public TElCustomCryptoKeyContainer openKeyContainer(String name, TSBKeyContainerAccessMode accessMode, boolean destroyOnDestruct, TElCPParameters parameters)
	{
		if (name != null && name.length() != 0)
			throw new EElPKCS11CryptoProviderError(88114, "Key container not found");

		int mode = accessMode.fpcOrdinal();
		if (mode != 0 && mode != 2)
			throw new EElPKCS11CryptoProviderError(88115, "Unsupported key container access mode");

		TElPKCS11CryptoKeyContainer result = new TElPKCS11CryptoKeyContainer(this);
		try
		{
			result.open(name, accessMode, destroyOnDestruct, parameters);
		}
		catch (Exception E)
		{
			SBUtils.freeAndNil(new Object[]{result});
			throw E;
		}
		FLock.waitToWrite();
		try
		{
			FContainers.add_2(result);
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	@Override
	public void deleteKeyContainer(TElCustomCryptoKeyContainer[] keyContainer)
	{
		throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
	}

	@Override
	public void releaseKeyContainer(TElCustomCryptoKeyContainer[] keyContainer)
	{
		if (!ownsObject(keyContainer[0]))
			return;

		FLock.waitToWrite();
		try
		{
			int p = FContainers.indexOf(keyContainer[0]);
			if (p >= 0)
				FContainers.removeAt(p);

		}
		finally
		{
			FLock.done();
		}
		((TElPKCS11CryptoKeyContainer)keyContainer[0]).close(null);
		Object containerRef[] = {keyContainer[0]};
		SBUtils.freeAndNil(containerRef);
		keyContainer[0] = (TElCustomCryptoKeyContainer)containerRef[0];
	}

	@Override
	public void releaseCryptoContext(TElCustomCryptoContext[] context)
	{
		TElCustomCryptoContext ctx = context[0];
		if (!(ctx instanceof TElPKCS11CryptoContext) || ctx.getCryptoProvider() != this)
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		FLock.waitToWrite();
		try
		{
			int p = FContexts.indexOf(context[0]);
			if (p >= 0)
				FContexts.removeAt(p);

		}
		finally
		{
			FLock.done();
		}
		Object contextRef[] = {context[0]};
		SBUtils.freeAndNil(contextRef);
		context[0] = (TElCustomCryptoContext)contextRef[0];
	}

	@Override
	public TElCustomCryptoContext encryptInit(int algorithm, int operationMode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!isOperationSupported(1, algorithm, operationMode, key, parameters))
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");

		TElPKCS11CryptoContext ctx = new TElPKCS11CryptoContext(algorithm, operationMode, key, TSBPKCS11CryptoContextOperation.ccoEncrypt, this, parameters);
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
				FContexts.add_2(ctx);

			boolean initialized = false;
			try
			{
				enterCS();
				try
				{
					JNI.Pointer ctxPointer = ctx.FMechanism.getPointer();
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 29, SBPKCS11Base.c_EncryptInit(FModule.getHLib(), ctx.FSessionHandle, ctxPointer, ctx.FActualKeyHandle));
				}
				finally
				{
					leaveCS();
				}
				initialized = true;
			}
			finally
			{
				if (!initialized)
					releaseCryptoContext(new TElCustomCryptoContext[]{ctx});
			}
		}
		finally
		{
			FLock.done();
		}
		return ctx;
	}

	@Override
	public TElCustomCryptoContext encryptInit(byte[] algOID, byte[] algParams, int operationMode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		TSBProgressFunc func = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		return encryptInit(SBConstants.getAlgorithmByOID(algOID, false), operationMode, key, parameters, func, progressObj);
	}

	@Override
	public void encryptUpdate(TElCustomCryptoContext context, byte[] src, int srcOffset, int srcSize, byte[][] dest, int destOffset, int[] destSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		if (ctx.FContextType.fpcOrdinal() == 1)
		{
			enterCS();
			try
			{
				JNI.Pointer src1Pointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(src), srcOffset);
				try
				{
					JNI.Pointer to1Encrypt = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(dest[0]), destOffset);
					try
					{
						long[] lenRef = {destSize[0] & 0xFFFFFFFFL};
						long res = SBPKCS11Base.c_EncryptUpdate(FModule.getHLib(), ctx.FSessionHandle, src1Pointer, srcSize, to1Encrypt, lenRef);
						long len = lenRef[0];
						SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 31, res);
						destSize[0] = (int)len;
					}
					finally
					{
						to1Encrypt.free();
					}
				}
				finally
				{
					src1Pointer.free();
				}
			}
			finally
			{
				leaveCS();
			}
		}
		else if (ctx.FContextType.fpcOrdinal() == 2)
		{
			byte[] out = dest[0];
			if (out != null && out.length != 0)
			{
				byte[] spool = ctx.FSpool;
				int spoolLen = spool != null ? spool.length : 0;
				SBBufferUtils.sbMove(src, srcOffset, ctx.FSpool = (byte[])ArrayHelper.resize(spool, new byte[spoolLen + srcSize], false, true), spoolLen, srcSize);
				destSize[0] = 0;
			}
			else
				destSize[0] = 1;
		}
	}

	@Override
	public void encryptFinal(TElCustomCryptoContext context, byte[][] dest, int destOffset, int[] destSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		SBUtils.emptyArray();
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		if (ctx.FContextType.fpcOrdinal() == 1)
		{
			enterCS();
			try
			{
				long len = destSize[0] & 0xFFFFFFFFL;
				JNI.Pointer to2Encrypt = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(dest[0]), destOffset);
				try
				{
					long[] lenRef = {len};
					long res = SBPKCS11Base.c_EncryptFinal(FModule.getHLib(), ctx.FSessionHandle, to2Encrypt, lenRef);
					len = lenRef[0];
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 32, res);
					destSize[0] = (int)len;
				}
				finally
				{
					to2Encrypt.free();
				}
			}
			finally
			{
				leaveCS();
			}
		}
		else if (ctx.FContextType.fpcOrdinal() == 2)
		{
			enterCS();
			try
			{
				byte[] spool = ctx.FSpool;
				long len;
				JNI.Pointer toEncrypt = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(spool));
				try
				{
					// query the required output size first
					long[] lenRef = {0L};
					long res = SBPKCS11Base.c_Encrypt(FModule.getHLib(), ctx.FSessionHandle, toEncrypt, spool != null ? spool.length : 0, JNI.Pointer.getNull(), lenRef);
					len = lenRef[0];
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 30, res);
				}
				finally
				{
					toEncrypt.free();
				}
				int u = destSize[0];
				byte[] out;
				if (u == 0 || (out = dest[0]) == null || out.length == 0)
				{
					destSize[0] = (int)len;
					if (destSize[0] == 0)
						destSize[0] = 1;
				}
				else
				{
					if ((u & 0xFFFFFFFFL) < len)
						throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");

					JNI.Pointer to1Encrypt = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(out), destOffset);
					try
					{
						JNI.Pointer src1Pointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(spool));
						try
						{
							long[] lenRef = {len};
							long rc = SBPKCS11Base.c_Encrypt(FModule.getHLib(), ctx.FSessionHandle, src1Pointer, spool != null ? spool.length : 0, to1Encrypt, lenRef);
							len = lenRef[0];
							SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 30, rc);
						}
						finally
						{
							src1Pointer.free();
						}
					}
					finally
					{
						to1Encrypt.free();
					}
					destSize[0] = (int)len;
				}
			}
			finally
			{
				leaveCS();
			}
		}
	}

	@Override
	public TElCustomCryptoContext decryptInit(int algorithm, int operationMode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!isOperationSupported(2, algorithm, operationMode, key, parameters))
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");

		TElPKCS11CryptoContext ctx = new TElPKCS11CryptoContext(algorithm, operationMode, key, TSBPKCS11CryptoContextOperation.ccoDecrypt, this, parameters);
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
				FContexts.add_2(ctx);

			if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
			{
				enterCS();
				try
				{
					JNI.Pointer ctxPointer = ctx.FMechanism.getPointer();
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 33, SBPKCS11Base.c_DecryptInit(FModule.getHLib(), ctx.FSessionHandle, ctxPointer, ctx.FActualKeyHandle));
				}
				finally
				{
					leaveCS();
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return ctx;
	}

	@Override
	public TElCustomCryptoContext decryptInit(byte[] algOID, byte[] algParams, int operationMode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!isOperationSupported(2, algOID, algParams, operationMode, key, parameters))
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");

		TElPKCS11CryptoContext ctx = new TElPKCS11CryptoContext(algOID, algParams, operationMode, key, TSBPKCS11CryptoContextOperation.ccoDecrypt, this, parameters);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(ctx);
			}
			finally
			{
				FLock.done();
			}
		}
		return ctx;
	}

	@Override
	public void decryptUpdate(TElCustomCryptoContext context, byte[] src, int srcOffset, int srcSize, byte[][] dest, int destOffset, int[] destSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		if (ctx.FContextType.fpcOrdinal() != 2)
		{
			if (ctx.FContextType.fpcOrdinal() != 1)
				throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");

			enterCS();
			try
			{
				JNI.Pointer src1Pointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(src), srcOffset);
				try
				{
					JNI.Pointer to1Encrypt = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(dest[0]), destOffset);
					try
					{
						long[] lenRef = {destSize[0] & 0xFFFFFFFFL};
						long res = SBPKCS11Base.c_DecryptUpdate(FModule.getHLib(), ctx.FSessionHandle, src1Pointer, srcSize, to1Encrypt, lenRef);
						long len = lenRef[0];
						SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 35, res);
						destSize[0] = (int)len;
					}
					finally
					{
						to1Encrypt.free();
					}
				}
				finally
				{
					src1Pointer.free();
				}
			}
			finally
			{
				leaveCS();
			}
			return;
		}

		byte[] out = dest[0];
		if (out != null && out.length != 0)
		{
			byte[] spool = ctx.FSpool;
			int spoolLen = spool != null ? spool.length : 0;
			SBBufferUtils.sbMove(src, srcOffset, ctx.FSpool = (byte[])ArrayHelper.resize(spool, new byte[spoolLen + srcSize], false, true), spoolLen, srcSize);
			destSize[0] = 0;
		}
		else
			destSize[0] = 1;
	}

	@Override
	public void decryptFinal(TElCustomCryptoContext context, byte[][] dest, int destOffset, int[] destSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		byte[] srcBuf = new byte[0];
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		if (ctx.FContextType.fpcOrdinal() == 2)
		{
			// first pass obtains the required output size
			byte[] spool = ctx.FSpool;
			int spoolLen = spool != null ? spool.length : 0;
			byte[][] outRef = {srcBuf};
			int[] sizeRef = {0};
			decryptPKI(ctx, spool, 0, spoolLen, outRef, 0, sizeRef);
			int sl = sizeRef[0];
			int size = destSize[0];
			if (size != 0 && dest[0] != null && dest[0].length != 0)
			{
				if (size < sl)
					throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");

				byte[] spool2 = ctx.FSpool;
				int spool2Len = spool2 != null ? spool2.length : 0;
				byte[][] destRef = {dest[0]};
				int[] destSizeRef = {destSize[0]};
				decryptPKI(ctx, spool2, 0, spool2Len, destRef, destOffset, destSizeRef);
				dest[0] = destRef[0];
				destSize[0] = destSizeRef[0];
				return;
			}

			destSize[0] = sl;
			if (sl == 0)
				destSize[0] = 1;
		}
		else if (ctx.FContextType.fpcOrdinal() == 1)
		{
			enterCS();
			try
			{
				long len = destSize[0] & 0xFFFFFFFFL;
				JNI.Pointer to1Encrypt = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(dest[0]), destOffset);
				try
				{
					long[] lenRef = {len};
					long res = SBPKCS11Base.c_DecryptFinal(FModule.getHLib(), ctx.FSessionHandle, to1Encrypt, lenRef);
					len = lenRef[0];
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 36, res);
					destSize[0] = (int)len;
				}
				finally
				{
					to1Encrypt.free();
				}
			}
			finally
			{
				leaveCS();
			}
		}
		else
			destSize[0] = 0;
	}

	@Override
	public TElCustomCryptoKey decryptKey(byte[] encryptedKey, int encryptedKeyOffset, int encryptedKeySize, byte[] keyAlgOID, byte[] keyAlgParams, TElCustomCryptoKey key, byte[] decryptionAlgOID, byte[] decryptionAlgParams, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		TSBProgressFunc func = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		byte[] keyBuf = new byte[0];
		if (!(key instanceof TElPKCS11CryptoKey))
			throw new EElPKCS11CryptoProviderError(88085, "Unsupported key material");

		// first call obtains the output size
		byte[][] outRef = {keyBuf};
		int[] keySizeRef = new int[1];
		int[] sizeRef = {0};
		decrypt(decryptionAlgOID, decryptionAlgParams, 0, key, encryptedKey, encryptedKeyOffset, encryptedKeySize, outRef, 0, sizeRef, null, new TSBProgressFunc(), null);
		int size = sizeRef[0];
		keySizeRef[0] = size;
		keyBuf = (byte[])ArrayHelper.resize(outRef[0], new byte[size], false, true);
		byte[][] keyRef = {keyBuf};
		decrypt(decryptionAlgOID, decryptionAlgParams, 0, key, encryptedKey, encryptedKeyOffset, encryptedKeySize, keyRef, 0, keySizeRef, parameters, func, progressObj);
		byte[] keyValue = (byte[])ArrayHelper.resize(keyRef[0], new byte[keySizeRef[0]], false, true);
		TElCustomCryptoKey result = returnCryptoProviderManager().getSuitableProvider4(keyAlgOID, keyAlgParams, 0).createKey(keyAlgOID, keyAlgParams, parameters);
		result.setValue(keyValue);
		return result;
	}

	@Override
	public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!isOperationSupported(4, algorithm, 0, key, parameters))
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");

		if (!detached)
			throw new EElPKCS11CryptoProviderError(88066, "Feature not available");

		TElPKCS11CryptoContext ctx = new TElPKCS11CryptoContext(algorithm, 0, key, TSBPKCS11CryptoContextOperation.ccoSignDetached, this, parameters);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(ctx);
			}
			finally
			{
				FLock.done();
			}
		}
		if (ctx.FSpecSignMechanism != -1)
			initSigningForImplicitHashing(ctx);

		return ctx;
	}

	@Override
	public TElCustomCryptoContext signInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!isOperationSupported(4, algOID, algParams, 0, key, parameters))
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");

		if (!detached)
			throw new EElPKCS11CryptoProviderError(88066, "Feature not available");

		TElPKCS11CryptoContext ctx = new TElPKCS11CryptoContext(algOID, algParams, 0, key, TSBPKCS11CryptoContextOperation.ccoSignDetached, this, parameters);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			try
			{
				FContexts.add_2(ctx);
			}
			finally
			{
				FLock.done();
			}
		}
		if (ctx.FSpecSignMechanism != -1)
			initSigningForImplicitHashing(ctx);

		return ctx;
	}

	@Override
	public void signUpdate(TElCustomCryptoContext context, byte[] src, int srcOffset, int srcSize, byte[][] signature, int sigOffset, int[] sigSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		if (ctx.FContextType.fpcOrdinal() != 2)
			return;

		byte[] out = signature[0];
		if (out == null || out.length == 0)
		{
			sigSize[0] = 1;
			return;
		}

		if (!ctx.FInputIsHash)
		{
			if (ctx.FSpecSignMechanism == -1)
				ctx.FHashContext.getCryptoProvider().hashUpdate(ctx.FHashContext, src, srcOffset, srcSize, parameters, new TSBProgressFunc(), null);
			else
			{
				enterCS();
				try
				{
					JNI.Pointer m = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(src), srcOffset);
					try
					{
						SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 44, SBPKCS11Base.c_SignUpdate(FModule.getHLib(), ((TElPKCS11CryptoKey)ctx.FKey).FSessionHandle, m, srcSize));
					}
					finally
					{
						m.free();
					}
				}
				finally
				{
					leaveCS();
				}
			}
			sigSize[0] = 0;
		}
		else
		{
			byte[] spool = ctx.FSpool;
			int spoolLen = spool != null ? spool.length : 0;
			SBBufferUtils.sbMove(src, srcOffset, ctx.FSpool = (byte[])ArrayHelper.resize(spool, new byte[spoolLen + srcSize], false, true), spoolLen, srcSize);
			sigSize[0] = 0;
		}
	}

	@Override
	public void signFinal(TElCustomCryptoContext context, byte[][] signature, int sigOffset, int[] sigSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		byte[] cleartext = new byte[0];
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		if (ctx.FContextType.fpcOrdinal() != 2)
			return;

		if (ctx.FSignSource == null || ctx.FSignSource.length == 0)
		{
			if (!ctx.FInputIsHash)
			{
				TElCustomCryptoContext hashContext = ctx.FHashContext;
				byte[] hash;
				if (hashContext == null)
					hash = SBUtils.emptyArray();
				else
				{
					hash = SBBufferUtils.cloneArray(hashContext.getCryptoProvider().hashFinal(ctx.FHashContext, null, new TSBProgressFunc(), null));
					if (ctx.FHashContext.getCryptoProvider() != null)
					{
						TElCustomCryptoProvider hashProvider = ctx.FHashContext.getCryptoProvider();
						TElCustomCryptoContext[] p = {ctx.FHashContext};
						hashProvider.releaseCryptoContext(p);
						ctx.FHashContext = p[0];
					}
				}
				ctx.FSignSource = SBBufferUtils.cloneArray(hash);
			}
			else
				ctx.FSignSource = SBBufferUtils.cloneArray(ctx.FSpool);

			if (ctx.FUseAlgorithmPrefix && ctx.getAlgorithm() != 29698 && ctx.getAlgorithm() != 29701 && ctx.getAlgorithm() != 29702)
				ctx.FSignSource = addAlgorithmPrefix(ctx.getUsedHashFunctionOID(), ctx.FSignSource);

		}

		// first pass obtains the required signature size
		byte[] src1 = ctx.FSignSource;
		int src1Len = src1 != null ? src1.length : 0;
		byte[][] outRef = {cleartext};
		int[] sizeRef = {0};
		signPKI(ctx, src1, 0, src1Len, outRef, 0, sizeRef);
		int needed = sizeRef[0];
		int size = sigSize[0];
		if (size != 0 && signature[0] != null && signature[0].length != 0)
		{
			if (size < needed)
				throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");

			byte[] src2 = ctx.FSignSource;
			int src2Len = src2 != null ? src2.length : 0;
			byte[][] sigRef = {signature[0]};
			int[] sigSizeRef = {sigSize[0]};
			boolean signed = signPKI(ctx, src2, 0, src2Len, sigRef, sigOffset, sigSizeRef);
			signature[0] = sigRef[0];
			sigSize[0] = sigSizeRef[0];
			if (!signed)
				throw new EElPKCS11CryptoProviderError(88094, "Signing failed");

			return;
		}

		sigSize[0] = needed;
		if (needed == 0)
			sigSize[0] = 1;
	}

	@Override
	public TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!isOperationSupported(7, algorithm, 0, key, parameters))
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");

		TElPKCS11CryptoContext ctx = new TElPKCS11CryptoContext(algorithm, 0, key, TSBPKCS11CryptoContextOperation.ccoHash, this, parameters);
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
				FContexts.add_2(ctx);

			enterCS();
			try
			{
				JNI.Pointer ctxPointer = ctx.FMechanism.getPointer();
				if (!SBConstants.isMACAlgorithm(algorithm))
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 37, SBPKCS11Base.c_DigestInit(FModule.getHLib(), ctx.FSessionHandle, ctxPointer));
				else
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 42, SBPKCS11Base.c_SignInit(FModule.getHLib(), ctx.FSessionHandle, ctxPointer, ctx.FActualKeyHandle));
				optionallyAuthenticateOperation(ctx.FActualKeyHandle);
			}
			finally
			{
				leaveCS();
			}
		}
		finally
		{
			FLock.done();
		}
		return ctx;
	}

	@Override
	public TElCustomCryptoContext hashInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		TSBProgressFunc func = ProgressFuncCloner.cloneProgressFunc(progressFunc);
		int hashAlgorithm = SBConstants.getHashAlgorithmByOID(algOID);
		if (hashAlgorithm == 32767)
			throw new EElPKCS11CryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOID));

		return hashInit(hashAlgorithm, key, parameters, func, progressObj);
	}

	@Override
	public void hashUpdate(TElCustomCryptoContext context, byte[] src, int srcOffset, int srcSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		enterCS();
		try
		{
			TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
			JNI.Pointer m;
			if (ctx.FContextType.fpcOrdinal() != 3)
			{
				if (ctx.FContextType.fpcOrdinal() != 4)
					throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

				m = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(src), srcOffset);
				try
				{
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 44, SBPKCS11Base.c_SignUpdate(FModule.getHLib(), ctx.FSessionHandle, m, srcSize));
				}
				finally
				{
					m.free();
				}
			}
			else
			{
				m = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(src), srcOffset);
				try
				{
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 39, SBPKCS11Base.c_DigestUpdate(FModule.getHLib(), ctx.FSessionHandle, m, srcSize));
				}
				finally
				{
					m.free();
				}
			}
		}
		finally
		{
			leaveCS();
		}
	}

	@Override
	public byte[] hashFinal(TElCustomCryptoContext context, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		byte[] buf = new byte[0];
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		byte[] result;
		enterCS();
		try
		{
			TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
			if (ctx.FContextType.fpcOrdinal() != 3)
			{
				if (ctx.FContextType.fpcOrdinal() != 4)
					throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

				long that = SBUtils.getDigestSizeBits(ctx.FAlgorithm) >>> 3;
				byte[] digest = (byte[])ArrayHelper.resize(buf, new byte[(int)that], false, true);
				JNI.Pointer m = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(digest));
				long c;
				try
				{
					long[] sizeRef = {that};
					long res = SBPKCS11Base.c_SignFinal(FModule.getHLib(), ctx.FSessionHandle, m, sizeRef);
					c = sizeRef[0];
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 45, res);
				}
				finally
				{
					m.free();
				}
				result = SBBufferUtils.cloneArray((byte[])ArrayHelper.resize(digest, new byte[(int)c], false, true));
			}
			else
			{
				long that = SBUtils.getDigestSizeBits(ctx.FAlgorithm) >>> 3;
				byte[] digest = (byte[])ArrayHelper.resize(buf, new byte[(int)that], false, true);
				JNI.Pointer m = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(digest));
				long c;
				try
				{
					long[] sizeRef = {that};
					long res = SBPKCS11Base.c_DigestFinal(FModule.getHLib(), ctx.FSessionHandle, m, sizeRef);
					c = sizeRef[0];
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 41, res);
				}
				finally
				{
					m.free();
				}
				result = SBBufferUtils.cloneArray((byte[])ArrayHelper.resize(digest, new byte[(int)c], false, true));
			}
		}
		finally
		{
			leaveCS();
		}
		return result;
	}

	@Override
	public TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey key, byte[] signature_r, int sigOffset, int sigSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!isOperationSupported(6, algorithm, 0, key, parameters))
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");

		TElCustomCryptoKey pk = ((TElPKCS11CryptoKey)key).getPublic();
		if (pk == null)
			pk = key;

		TElPKCS11CryptoContext ctx = null;
		try
		{
			ctx = new TElPKCS11CryptoContext(algorithm, 0, pk, TSBPKCS11CryptoContextOperation.ccoVerifyDetached, this, parameters);
			ctx.FSignature = SBBufferUtils.cloneArrayPtr(signature_r, sigOffset, sigSize);
			if (key != pk)
				ctx.FReleaseKeyObject = true;

			if (FOptions.getStoreKeys())
			{
				FLock.waitToWrite();
				try
				{
					FContexts.add_2(ctx);
				}
				finally
				{
					FLock.done();
				}
			}
		}
		catch (Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				throw E;

			if (key != pk)
				pk.getCryptoProvider().releaseKey(new TElCustomCryptoKey[]{pk});

		}
		return ctx;
	}

	@Override
	public TElCustomCryptoContext verifyInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, byte[] signature_r, int sigOffset, int sigSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!isOperationSupported(6, algOID, algParams, 0, key, parameters))
			throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");

		TElCustomCryptoKey pk = ((TElPKCS11CryptoKey)key).getPublic();
		if (pk == null)
			pk = key;

		TElPKCS11CryptoContext ctx = null;
		try
		{
			ctx = new TElPKCS11CryptoContext(algOID, algParams, 0, pk, TSBPKCS11CryptoContextOperation.ccoVerifyDetached, this, parameters);
			ctx.FSignature = SBBufferUtils.cloneArrayPtr(signature_r, sigOffset, sigSize);
			if (key != pk)
				ctx.FReleaseKeyObject = true;

			if (FOptions.getStoreKeys())
			{
				FLock.waitToWrite();
				try
				{
					FContexts.add_2(ctx);
				}
				finally
				{
					FLock.done();
				}
			}
		}
		catch (Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				throw E;

			if (key != pk)
				pk.getCryptoProvider().releaseKey(new TElCustomCryptoKey[]{pk});

		}
		return ctx;
	}

	@Override
	public void verifyUpdate(TElCustomCryptoContext context, byte[] src, int srcOffset, int srcSize, byte[][] dest, int destOffset, int[] destSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
		if (ctx.FContextType.fpcOrdinal() != 2)
			return;

		byte[] out = dest[0];
		if (out == null || out.length == 0)
		{
			destSize[0] = 1;
			return;
		}

		if (!ctx.FInputIsHash)
		{
			ctx.FHashContext.getCryptoProvider().hashUpdate(ctx.FHashContext, src, srcOffset, srcSize, parameters, new TSBProgressFunc(), null);
			destSize[0] = 0;
		}
		else
		{
			byte[] spool = ctx.FSpool;
			int spoolLen = spool != null ? spool.length : 0;
			SBBufferUtils.sbMove(src, srcOffset, ctx.FSpool = (byte[])ArrayHelper.resize(spool, new byte[spoolLen + srcSize], false, true), spoolLen, srcSize);
			destSize[0] = 0;
		}
	}

	@Override
	public int verifyFinal(TElCustomCryptoContext context, byte[][] dest, int destOffset, int[] destSize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject progressObj)
	{
		ProgressFuncCopy.copyProgressFunc(progressFunc);
		byte[] cleartext = new byte[0];
		byte[] signature_r = new byte[0];
		if (!(context instanceof TElPKCS11CryptoContext))
			throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

		SB_CK_MECHANISM sMech = new SB_CK_MECHANISM(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try
		{
			SBUtils.emptyArray();
			TElPKCS11CryptoContext ctx = (TElPKCS11CryptoContext)context;
			if (ctx.FOperationDone)
				return ctx.FOperationResult;

			if (ctx.FContextType.fpcOrdinal() != 2)
				throw new EElPKCS11CryptoProviderError(88074, "Invalid context");

			if (ctx.FSignSource == null || ctx.FSignSource.length == 0)
			{
				if (!ctx.FInputIsHash)
				{
					TElCustomCryptoContext hashContext = ctx.FHashContext;
					byte[] hash;
					if (hashContext == null)
						hash = SBUtils.emptyArray();
					else
					{
						hash = SBBufferUtils.cloneArray(hashContext.getCryptoProvider().hashFinal(ctx.FHashContext, null, new TSBProgressFunc(), null));
						if (ctx.FHashContext.getCryptoProvider() != null)
						{
							TElCustomCryptoProvider hashProvider = ctx.FHashContext.getCryptoProvider();
							TElCustomCryptoContext[] p = {ctx.FHashContext};
							hashProvider.releaseCryptoContext(p);
							ctx.FHashContext = p[0];
						}
					}
					ctx.FSignSource = SBBufferUtils.cloneArray(hash);
				}
				else
					ctx.FSignSource = SBBufferUtils.cloneArray(ctx.FSpool);

				if (ctx.FUseAlgorithmPrefix && ctx.getAlgorithm() != 29698 && ctx.getAlgorithm() != 29701 && ctx.getAlgorithm() != 29702)
					ctx.FSignSource = addAlgorithmPrefix(ctx.getUsedHashFunctionOID(), ctx.FSignSource);

			}

			if (ctx.getAlgorithm() == 29697)
				sMech.mechanism = 1L;
			else if (ctx.getAlgorithm() == 29698)
			{
				sMech.mechanism = 17L;
				// first call obtains the sizes of r and s
				byte[][] rRef = {cleartext};
				int[] rSizeRef2 = new int[1];
				int[] rSizeRef = {0};
				byte[][] sRef = {signature_r};
				int[] sSizeRef = {0};
				SBDSA.decodeSignature(ctx.FSignature, rRef, rSizeRef, sRef, sSizeRef);
				int rSize = rSizeRef[0];
				int sSize = sSizeRef[0];
				rSizeRef2[0] = rSize;
				byte[] r1 = (byte[])ArrayHelper.resize(rRef[0], new byte[rSize], false, true);
				byte[] s1 = (byte[])ArrayHelper.resize(sRef[0], new byte[sSize], false, true);
				byte[][] rRef2 = {r1};
				byte[][] sRef2 = {s1};
				boolean decoded = SBDSA.decodeSignature(ctx.FSignature, rRef2, rSizeRef2, sRef2, new int[]{sSize});
				byte[] r = rRef2[0];
				byte[] s = sRef2[0];
				if (!decoded)
					throw new EElPKCS11CryptoProviderError(88110, "Bad signature formatting");

				if (r != null && r.length > 20)
					r = SBBufferUtils.cloneArray(r, r.length - 20, 20);

				if (r == null || r.length < 20)
					r = SBBufferUtils.prefixByteArray(r, 20 - (r != null ? r.length : 0), (byte)0);

				if (s != null && s.length > 20)
					s = SBBufferUtils.cloneArray(s, s.length - 20, 20);

				if (s == null || s.length < 20)
					s = SBBufferUtils.prefixByteArray(s, 20 - (s != null ? s.length : 0), (byte)0);

				SBBufferUtils.sbMove(r, 0, ctx.FSignature = (byte[])ArrayHelper.resize(ctx.FSignature, new byte[40], false, true), 0, 20);
				SBBufferUtils.sbMove(s, 0, ctx.FSignature, 20, 20);
			}
			else if (ctx.getAlgorithm() == 29701 || ctx.getAlgorithm() == 29702)
			{
				sMech.mechanism = 4161L;
				// first call obtains the sizes of r and s
				byte[][] rRef = {cleartext};
				int[] rSizeRef2 = new int[1];
				int[] rSizeRef = {0};
				byte[][] sRef = {signature_r};
				int[] sSizeRef = {0};
				SBDSA.decodeSignature(ctx.FSignature, rRef, rSizeRef, sRef, sSizeRef);
				int rSize = rSizeRef[0];
				int sSize = sSizeRef[0];
				rSizeRef2[0] = rSize;
				byte[] r1 = (byte[])ArrayHelper.resize(rRef[0], new byte[rSize], false, true);
				byte[] s1 = (byte[])ArrayHelper.resize(sRef[0], new byte[sSize], false, true);
				byte[][] rRef2 = {r1};
				byte[][] sRef2 = {s1};
				boolean decoded = SBDSA.decodeSignature(ctx.FSignature, rRef2, rSizeRef2, sRef2, new int[]{sSize});
				byte[] r = rRef2[0];
				byte[] s = sRef2[0];
				if (!decoded)
					throw new EElPKCS11CryptoProviderError(88110, "Bad signature formatting");

				int imax;
				if (ctx.FKey.getBits() <= 0)
					imax = 0;
				else
					imax = ((ctx.FKey.getBits() - 1) >>> 3) + 1;

				if (imax <= 0)
				{
					// key size unknown: strip leading zero bytes
					while (r != null && r.length > 0 && (r[0] & 0xFF) == 0)
						r = SBBufferUtils.cloneArray(r, 1, r.length - 1);

					while (s != null && s.length > 0 && (s[0] & 0xFF) == 0)
						s = SBBufferUtils.cloneArray(s, 1, s.length - 1);

					int rLen = r != null ? r.length : 0;
					SBBufferUtils.sbMove(r, 0, ctx.FSignature = (byte[])ArrayHelper.resize(ctx.FSignature, new byte[(s != null ? s.length : 0) + rLen], false, true), 0, r != null ? r.length : 0);
					SBBufferUtils.sbMove(s, 0, ctx.FSignature, r != null ? r.length : 0, s != null ? s.length : 0);
				}
				else
				{
					if ((r != null ? r.length : 0) > imax)
						r = SBBufferUtils.cloneArray(r, (r != null ? r.length : 0) - imax, imax);

					if ((r != null ? r.length : 0) < imax)
						r = SBBufferUtils.prefixByteArray(r, imax - (r != null ? r.length : 0), (byte)0);

					if ((s != null ? s.length : 0) > imax)
						s = SBBufferUtils.cloneArray(s, (s != null ? s.length : 0) - imax, imax);

					if ((s != null ? s.length : 0) < imax)
						s = SBBufferUtils.prefixByteArray(s, imax - (s != null ? s.length : 0), (byte)0);

					SBBufferUtils.sbMove(r, 0, ctx.FSignature = (byte[])ArrayHelper.resize(ctx.FSignature, new byte[imax << 1], false, true), 0, imax);
					SBBufferUtils.sbMove(s, 0, ctx.FSignature, imax, imax);
				}
			}
			else
				throw new EElPKCS11CryptoProviderError(88073, "Certificate algorithm (%d) does not support signing", ctx.getAlgorithm());

			sMech.pParameter = SBDynStruct.nullPtr();
			sMech.ulParameterLen = 0L;
			JNI.Pointer mechPointer = sMech.getPointer();
			int securityStatus;
			enterCS();
			try
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 48, SBPKCS11Base.c_VerifyInit(FModule.getHLib(), ((TElPKCS11CryptoKey)ctx.FKey).FSessionHandle, mechPointer, ((TElPKCS11CryptoKey)ctx.FKey).FHandle));
				byte[] signSource = SBBufferUtils.cloneArray(ctx.FSignSource);
				byte[] signatureValue = SBBufferUtils.cloneArray(ctx.FSignature);
				JNI.Pointer c = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(signatureValue));
				try
				{
					JNI.Pointer s = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(signSource));
					try
					{
						securityStatus = (int)SBPKCS11Base.c_Verify(FModule.getHLib(), ((TElPKCS11CryptoKey)ctx.FKey).FSessionHandle, s, signSource != null ? signSource.length : 0, c, signatureValue != null ? signatureValue.length : 0);
					}
					finally
					{
						s.free();
					}
				}
				finally
				{
					c.free();
				}
			}
			finally
			{
				leaveCS();
			}

			// 192: signature invalid, 193: signature length out of range
			int result;
			if (securityStatus < 0)
				result = 3;
			else if (securityStatus == 0)
				result = 0;
			else if (securityStatus == 192)
				result = 1;
			else if (securityStatus == 193)
				throw new EElPKCS11CryptoProviderError(88111, "Signature value is too long");
			else
				result = 3;

			ctx.FOperationDone = true;
			ctx.FOperationResult = result;
			return result;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{sMech});
		}
	}

	@Override
	public byte[] getProviderProp(byte[] propCode, byte[] params)
	{
		byte[] result;
		if (!SBBufferUtils.compareContent(propCode, SBCryptoProv.SB_PROVPROP_DLL_PATH))
		{
			if (!SBBufferUtils.compareContent(propCode, SBCryptoProv.SB_PROVPROP_SESSION_HANDLE))
				throw new EElPKCS11CryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(propCode));

			result = SBCryptoProvUtils.getBufferFromInt64(FSessionHandle);
		}
		else
			result = SBStrUtils.strToUTF8(FDLLPath);

		return result;
	}

	@Override
	public void setProviderProp(byte[] propCode, byte[] values)
	{
		if (!SBBufferUtils.compareContent(propCode, SBCryptoProv.SB_PROVPROP_DLL_PATH))
		{
			if (!SBBufferUtils.compareContent(propCode, SBCryptoProv.SB_PROVPROP_SESSION_HANDLE))
				throw new EElPKCS11CryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(propCode));

			long sh = SBCryptoProvUtils.getInt64PropFromBuffer(values, 0);
			if (FSessionHandle != sh)
			{
				FSessionHandle = sh;
				TElPKCS11Module module = FModule;
				if (module != null)
				{
					int sessionCount = module.getSessionCount();
					for (int sti = 0; sti < sessionCount; sti++)
					{
						if (FModule.getSession(sti).getHandle() == FSessionHandle)
						{
							TElPKCS11SlotInfo sl = FModule.getSession(sti).getSlot();
							if (sl == null)
								return;

							if (sl.getSupportedPKCS11MechanismCount() == 0)
								sl.refreshSupportedAlgorithms();

							int mechCount = sl.getSupportedPKCS11MechanismCount();
							for (int i = 0; i < mechCount; i++)
							{
							}
							return;
						}
					}
				}
			}
		}
		else
		{
			String S = SBStrUtils.utf8ToStr(values);
			if (FDLLPath.compareToIgnoreCase(S) != 0)
			{
				FDLLPath = S;
				resetDriver();
			}
		}
	}

	@Override
	public void randomInit(byte[] seed, int seedOffset, int seedLen, TElCPParameters parameters)
	{
		randomSeed(seed, seedOffset, seedLen);
	}

	@Override
	public void randomSeed(byte[] seed, int seedOffset, int seedLen)
	{
		TElPKCS11SessionInfo sn = FModule.getSessionByHandle(FSessionHandle);
		if (sn == null)
			throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

		JNI.Pointer s = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(seed), seedOffset);
		try
		{
			SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 63, SBPKCS11Base.c_SeedRandom(FModule.getHLib(), sn.getHandle(), s, seedLen));
		}
		finally
		{
			s.free();
		}
	}

	@Override
	public int randomGenerate(int desiredLen)
	{
		throw new EElPKCS11CryptoProviderError(88067, "Unsupported operation");
	}

	@Override
	public void randomGenerate(byte[][] dest, int destOffset, int desiredLen)
	{
		TElPKCS11SessionInfo sn = FModule.getSessionByHandle(FSessionHandle);
		if (sn == null)
			throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

		JNI.Pointer d = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(dest[0]), destOffset);
		try
		{
			SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 64, SBPKCS11Base.c_GenerateRandom(FModule.getHLib(), sn.getHandle(), d, desiredLen));
		}
		finally
		{
			d.free();
		}
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateInvoker(Object targetObject, String methodName, Class[] parameterTypes)
		{
			super(targetObject, methodName, parameterTypes);
		}

		public CreateInvoker()
		{
		}

		public final TElPKCS11CryptoProvider invoke()
		{
			return (TElPKCS11CryptoProvider) invokeObjectFunc(new Object[0]);
		}
	}

	public static final class CreateWithOptionsInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithOptionsInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateWithOptionsInvoker(Object targetObject, String methodName, Class[] parameterTypes)
		{
			super(targetObject, methodName, parameterTypes);
		}

		public CreateWithOptionsInvoker()
		{
		}

		public final TElPKCS11CryptoProvider invoke(TElCustomCryptoProviderOptions options)
		{
			return (TElPKCS11CryptoProvider) invokeObjectFunc(new Object[]{options});
		}
	}
}
