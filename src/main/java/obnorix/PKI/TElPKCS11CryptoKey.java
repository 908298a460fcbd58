package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.ProgressFuncCopy;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECDomainParameters;
import obnorix.Base.TSBProgressFunc;

class TElPKCS11CryptoKey extends TElCustomCryptoKey
{
	static int SMART_MODE_TPL_COUNT = 2;
	
	static byte ASN1_OBJECT_TAG = 6;
	
	protected long FHandle;
	
	protected long FPubHandle;
	
	protected long FSessionHandle;
	
	protected byte[] FKeyID;
	
	protected byte[] FIV;
	
	protected byte[] FPrivateKeyBlob;
	
	protected byte[] FPublicKeyBlob;
	
	protected int FAlgorithm;
	
	protected boolean FRawPublicKey;
	
	protected byte[] FRSAM;
	
	protected byte[] FRSAE;
	
	protected byte[] FDSAP;
	
	protected byte[] FDSAQ;
	
	protected byte[] FDSAG;
	
	protected byte[] FDSAY;
	
	protected byte[] FKeySubject;
	
	protected boolean FInMemoryPublicKey;
	
	protected byte[] FCurveOID;
	
	protected byte[] FECQ;
	
	protected byte[] FECD;
	
	protected byte[] FECQX;
	
	protected byte[] FECQY;
	
	protected TElECDomainParameters FECDomainParameters;
	
	protected boolean FECCompressPoints;
	
	protected boolean FECHybridPoints;
	
	protected boolean FDisposeTokenObject;
	
	protected TElPKCS11CryptoKeyContainer FKeyContainer;
	
	public TElPKCS11CryptoKey(TElCustomCryptoProvider aCryptoProvider)
	{
		super(aCryptoProvider);
		FHandle = 0;
		FSessionHandle = 0;
		FECDomainParameters = new TElECDomainParameters();
		reset();
	}
	
	public TElPKCS11CryptoKey()
	{
	}
	
	@Override
	public void Destroy()
	{
		// reset() runs first, then the owned buffers are released, and super.Destroy() runs last.
		reset();
		// freeAndNil and releaseArrays work through holder arrays, so each field is reassigned
		// from its holder afterwards.
		Object[] domainParamsRef = new Object[] {FECDomainParameters};
		SBUtils.freeAndNil(domainParamsRef);
		FECDomainParameters = (TElECDomainParameters)domainParamsRef[0];
		byte[][] privateKeyBlobRef = new byte[][] {FPrivateKeyBlob};
		byte[][] publicKeyBlobRef = new byte[][] {FPublicKeyBlob};
		byte[][] rsaMRef = new byte[][] {FRSAM};
		byte[][] rsaERef = new byte[][] {FRSAE};
		byte[][] dsaPRef = new byte[][] {FDSAP};
		byte[][] dsaQRef = new byte[][] {FDSAQ};
		byte[][] dsaGRef = new byte[][] {FDSAG};
		byte[][] dsaYRef = new byte[][] {FDSAY};
		SBUtils.releaseArrays(privateKeyBlobRef, publicKeyBlobRef, rsaMRef, rsaERef, dsaPRef, dsaQRef, dsaGRef, dsaYRef);
		FPrivateKeyBlob = privateKeyBlobRef[0];
		FPublicKeyBlob = publicKeyBlobRef[0];
		FRSAM = rsaMRef[0];
		FRSAE = rsaERef[0];
		FDSAP = dsaPRef[0];
		FDSAQ = dsaQRef[0];
		FDSAG = dsaGRef[0];
		FDSAY = dsaYRef[0];
		byte[][] ivRef = new byte[][] {FIV};
		byte[][] keyIDRef = new byte[][] {FKeyID};
		byte[][] keySubjectRef = new byte[][] {FKeySubject};
		byte[][] curveOIDRef = new byte[][] {FCurveOID};
		byte[][] ecQRef = new byte[][] {FECQ};
		byte[][] ecDRef = new byte[][] {FECD};
		SBUtils.releaseArrays(ivRef, keyIDRef, keySubjectRef, curveOIDRef, ecQRef, ecDRef);
		FIV = ivRef[0];
		FKeyID = keyIDRef[0];
		FKeySubject = keySubjectRef[0];
		FCurveOID = curveOIDRef[0];
		FECQ = ecQRef[0];
		FECD = ecDRef[0];
		super.Destroy();
	}
	
	@Override
	public boolean asyncOperationFinished()
	{
		// Operations on this key always report as not finished asynchronously.
		return false;
	}
	
	@Override
	public void cancelPreparation()
	{
	}
	
	@Override
	public void changeAlgorithm(int algorithm)
	{
		// Changing the algorithm is never supported.
		throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
	}
	
	@Override
	public void clearPublic()
	{
		reset();
	}
	
	@Override
	public void clearSecret()
	{
		// Only the private blob is emptied. Handles and public parts are kept, unlike clearPublic,
		// which resets everything.
		FPrivateKeyBlob = new byte[0];
	}
	
	@Override
	public TElCustomCryptoKey clone(TElCPParameters aCPParameters)
	{
		TElCustomCryptoKey result = null;
		TElPKCS11CryptoKey clone;
		clone = (TElPKCS11CryptoKey)(getCryptoProvider().createKey(FAlgorithm, 0, aCPParameters));
		result = clone;
		clone.FPrivateKeyBlob = SBBufferUtils.cloneArray(FPrivateKeyBlob);
		clone.FPublicKeyBlob = SBBufferUtils.cloneArray(FPublicKeyBlob);
		clone.FRawPublicKey = FRawPublicKey;
		clone.FIV = SBBufferUtils.cloneArray(FIV);
		clone.FRSAM = SBBufferUtils.cloneArray(FRSAM);
		clone.FRSAE = SBBufferUtils.cloneArray(FRSAE);
		clone.FDSAP = SBBufferUtils.cloneArray(FDSAP);
		clone.FDSAQ = SBBufferUtils.cloneArray(FDSAQ);
		clone.FDSAG = SBBufferUtils.cloneArray(FDSAG);
		clone.FDSAY = SBBufferUtils.cloneArray(FDSAY);
		clone.FKeyID = SBBufferUtils.cloneArray(FKeyID);
		clone.FKeySubject = SBBufferUtils.cloneArray(FKeySubject);
		clone.FInMemoryPublicKey = FInMemoryPublicKey;
		clone.FCurveOID = SBBufferUtils.cloneArray(FCurveOID);
		clone.FECQ = SBBufferUtils.cloneArray(FECQ);
		clone.FECD = SBBufferUtils.cloneArray(FECD);
		clone.FECDomainParameters.assign(FECDomainParameters);
		clone.FECCompressPoints = FECCompressPoints;
		clone.FECHybridPoints = FECHybridPoints;
		clone.FECQX = SBBufferUtils.cloneArray(FECQX);
		clone.FECQY = SBBufferUtils.cloneArray(FECQY);
		// On a regular session, the handles pass to the clone through key properties. On an
		// on-demand session, they are copied into the fields directly.
		if (!getSession().getIsOnDemandSession())
		{
			clone.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FSessionHandle));
			clone.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FHandle));
			clone.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FPubHandle));
		}
		else
		{
			// Releases any object the new key already owns before its handles are overwritten.
			if (clone.FDisposeTokenObject)
				clone.dropObject();
			
			clone.FInMemoryPublicKey = false;
			clone.FSessionHandle = FSessionHandle;
			clone.FHandle = FHandle;
			clone.FPubHandle = FPubHandle;
		}
		return result;
	}
	
	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters ACPParameters)
	{
		TElCustomCryptoKey result = clone(ACPParameters);
		return result;
	}
	
	@Override
	public void commit(TElCPParameters ACPParameters)
	{
	}
	
	@Override
	public void generate(int aBits, TElCPParameters ACPParameters, TSBProgressFunc aProgress, DestructibleObject aState)
	{
		long SessionHandle = 0;
		int Algorithm = 0;
		byte[] CurveOID = null;
		ProgressFuncCopy.copyProgressFunc(aProgress);
		// A maximum of zero or less means no limit. For example, with a maximum of 2048, asking
		// for 4096 bits throws.
		if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && (FCryptoProvider.getOptions().getMaxPublicKeySize() < aBits))
			throw new EElPKCS11CryptoProviderError(88071, "Public key is too long");
		
		// Algorithm, session and curve are captured before reset(), so generation uses the values
		// held on entry whatever reset() leaves in the fields.
		Algorithm = FAlgorithm;
		SessionHandle = FSessionHandle;
		CurveOID = FCurveOID;
		reset();
		if (Algorithm >= 29697)
		{
			switch (Algorithm - 29697)
			{
				case 0:
					/**
					 * RSA
					 */
					generateRSA(aBits, SessionHandle, ACPParameters);
					return;
				
				case 1:
				{
					generateDSA(aBits, SessionHandle, ACPParameters);
					return;
				}
				
			}
			// The second switch is offset from 29698, not 29697, so cases 3 and 4 match algorithms
			// 29701 and 29702. Both generate an EC key from the curve OID.
			switch (Algorithm - 29698)
			{
				case 3:
				case 4:
				{
					generateECDSA(CurveOID, SessionHandle, ACPParameters);
					return;
				}
				
			}
		}
		// Symmetric algorithms are always generated here. MAC algorithms are generated only when
		// the provider supports operation 8 for them.
		if ((SBConstants.isSymmetricKeyAlgorithm(Algorithm)) || ((SBConstants.isMACAlgorithm(Algorithm)) && (FCryptoProvider.isOperationSupported(8, Algorithm, 0, null, ACPParameters))))
		{
			generateSecretKey(aBits, SessionHandle, ACPParameters);
		}
		else
			throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
		
	}
	
	public static final int getECKeyBits(SBCryptoProvPKCS11GetBitsVars vars)
	{
		return SBCryptoProvPKCS11.pkcs11ECParamsDirectory().getKeyBits(vars.self.FCurveOID);
	}
	
	/**
	 * Returning SMART_MODE_TPL_COUNT ends the template retries. With a count of 2, a failure on
	 * template 0 moves to template 1, and a failure on template 1 yields 2, which stops.
	 */
	public static final int chooseNextTemplate(SBCryptoProvPKCS11ImportSecretVars vars, int templateIndex, EElPKCS11Error error)
	{
		/**
		 * Only retry with the next template on errors that may be caused by the template itself
		 */
		if ((error.getErrorCode() != 7 && error.getErrorCode() != 19 && error.getErrorCode() != 18 && error.getErrorCode() != 208 && error.getErrorCode() != 209)
				|| !((TElPKCS11CryptoProviderOptions)((TElPKCS11CryptoProvider)vars.self.FCryptoProvider).getOptions()).FSmartKeyImport)
			return SMART_MODE_TPL_COUNT;
		
		return templateIndex + 1;
	}
	
	/**
	 * Template 0 is used unchanged. Template 1 flips attributes 259 and 354: each one is removed
	 * if present, or added if absent. 259 takes Sensitive and 354 takes its negation.
	 */
	public static final void setupSmartModeTemplate(SBCryptoProvPKCS11ImportSecretVars vars, int templateIndex, TElPKCS11AttributeList pubAttrs, TElPKCS11AttributeList prAttrs)
	{
		if (templateIndex == 1)
		{
			/**
			 * Toggle the sensitivity-related attributes
			 */
			int index = vars.Attrs.indexOf(259L);
			if (index < 0)
				vars.Attrs.add(259L, vars.Sensitive);
			else
				vars.Attrs.remove(index);
			
			index = vars.Attrs.indexOf(354L);
			if (index < 0)
				vars.Attrs.add(354L, !vars.Sensitive);
			else
				vars.Attrs.remove(index);
			
		}
	}
	
	/**
	 * A key can acquire an object only once. A nonzero FHandle throws.
	 */
	public static final void acquireObject(SBCryptoProvPKCS11SetValueVars vars, boolean token, byte[] value)
	{
		byte[] emptyValue = new byte[0];
		TElPKCS11CryptoKey key = vars.self;
		if (key.FHandle != 0)
			throw new EElPKCS11CryptoProviderError(88108, "Object already acquired");
		
		TElPKCS11SessionInfo session = key.getSession();
		if (!SBConstants.isSymmetricKeyAlgorithm(vars.self.FAlgorithm) && !SBConstants.isMACAlgorithm(vars.self.FAlgorithm))
		{
			// Public-key algorithms pass through without creating any object, so FHandle stays 0
			// for them.
			if (!SBConstants.isPublicKeyAlgorithm(vars.self.FAlgorithm))
				throw new EElPKCS11CryptoProviderError(88081, vars.self.getAlgorithm(), "Unsupported algorithm (%d)", vars.self.getAlgorithm());
			
		}
		else
		{
			TElPKCS11CryptoProvider provider = (TElPKCS11CryptoProvider)vars.self.FCryptoProvider;
			TElPKCS11AttributeList attrs = new TElPKCS11AttributeList(provider.FModule.getPlatformAlignment(), provider.FModule.getPlatformPointerSize(), provider.FModule.getPlatformLongIntSize(), provider.FModule.getAnsiCPaddingMode());
			int objectIndex;
			try
			{
				attrs.add(256L, 16L);
				/**
				 * Without a value, the key is created with a zero-filled 32-byte value
				 */
				if (value == null || value.length <= 0)
				{
					// A null or empty value becomes 32 zero bytes.
					byte[] zeroValue = (byte[])ArrayHelper.resize(emptyValue, new byte[32], false, true);
					SBBufferUtils.fillByteArray(zeroValue, 0, 32, (byte)0);
					value = zeroValue;
				}
				attrs.add(17L, value);
				vars.self.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey, null, attrs);
				((TElPKCS11CryptoProvider)vars.self.FCryptoProvider).enterCS();
				try
				{
					objectIndex = session.addObject(TSBPKCS11ObjectType.otSecretKey, token, true, true, attrs);
				}
				finally
				{
					((TElPKCS11CryptoProvider)vars.self.FCryptoProvider).leaveCS();
				}
				// Marks the object as owned by this key, so dropObject removes it from the
				// session.
				vars.self.FDisposeTokenObject = true;
			}
			finally
			{
				Object[] attrsRef = new Object[] {attrs};
				SBUtils.freeAndNil(attrsRef);
				attrs = (TElPKCS11AttributeList)attrsRef[0];
			}
			// The handle is read only after addObject succeeded. If creation throws, FHandle stays
			// 0.
			vars.self.FHandle = session.getObject(objectIndex).getHandle();
		}
	}
	
	/**
	 * Requires a generic secret key. The new object is a session object (token false), and its
	 * handle is returned, not stored. The caller must remove it, and FHandle is unchanged.
	 */
	public final long createRealSymmetricKeyCopy(int algorithm, int mode)
	{
		if (!isGenericSecret())
			throw new EElPKCS11CryptoProviderError(88103, "Object is not a generic secret key");
		
		TElPKCS11SessionInfo session = getSession();
		session.getObjectByHandle(FHandle);
		byte[] value = SBBufferUtils.cloneArray(getValue());
		// Modes 0 and 2 are looked up as encryption. Any other mode is looked up as decryption.
		boolean encryptionMode = mode == 0 || mode == 2;
		int algorithmIndex = SBPKCS11Base.pkcs11AlgorithmConverter().find(algorithm, mode, 1, encryptionMode);
		if (algorithmIndex < 0)
			throw new EElPKCS11CryptoProviderError(88081, algorithm, "Unsupported algorithm (%d)", algorithm);
		
		TElPKCS11AlgorithmInfo algorithmInfo = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(algorithmIndex);
		TElPKCS11AttributeList attrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformAlignment(), ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformPointerSize(), ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformLongIntSize(), ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getAnsiCPaddingMode());
		long handle;
		try
		{
			attrs.add(256L, algorithmInfo.getKeyMechanism());
			attrs.add(17L, value);
			doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey, null, attrs);
			((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
			try
			{
				handle = session.getObject(session.addObject(TSBPKCS11ObjectType.otSecretKey, false, true, true, attrs)).getHandle();
			}
			finally
			{
				((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
			}
		}
		finally
		{
			Object[] attrsRef = new Object[] {attrs};
			SBUtils.freeAndNil(attrsRef);
			attrs = (TElPKCS11AttributeList)attrsRef[0];
		}
		return handle;
	}
	
	/**
	 * Gives the provider's handler a chance to edit the attributes before the object is created.
	 * Non-PKCS11 providers and unset handlers make this a no-op.
	 */
	public final void doAttributesPrepared(TSBPKCS11CryptoObjectOperation operation, TElPKCS11AttributeList pubAttrs, TElPKCS11AttributeList prAttrs)
	{
		TElCustomCryptoProvider provider = FCryptoProvider;
		if (provider instanceof TElPKCS11CryptoProvider)
		{
			TElPKCS11CryptoProvider pkcs11Provider = (TElPKCS11CryptoProvider)provider;
			if (pkcs11Provider.FOnAttributesPrepared.method.method != null)
				pkcs11Provider.FOnAttributesPrepared.invoke(this, this, operation, pubAttrs, prAttrs);
			
		}
	}
	
	/**
	 * If the key does not own the object, only the handle is forgotten and the object stays in the
	 * session.
	 */
	public final void dropObject()
	{
		if (FHandle != 0)
		{
			if (!FDisposeTokenObject)
			{
				FHandle = 0;
			}
			else
			{
				TElPKCS11SessionInfo session = getSession();
				((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
				try
				{
					TElPKCS11Object object = session.acquireObject(FHandle);
					try
					{
						session.removeObject(object);
					}
					finally
					{
						// Cleared in finally, so a failed removal is never retried on the same
						// handle.
						FHandle = 0;
						FDisposeTokenObject = false;
					}
				}
				finally
				{
					((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
				}
			}
		}
	}
	
}
