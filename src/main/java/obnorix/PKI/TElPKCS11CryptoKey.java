/*
 * Wraps key objects that live in a PKCS#11 module and are reached through a session handle plus
 * one or two object handles: FHandle for the working object and FPubHandle for an associated
 * public key object. Keys are made on the token by generateRSA, generateDSA, generateECDSA and
 * generateSecretKey, or are created from caller data by importPublic, importSecret and setValue.
 * Each of these builds attribute lists, lets the provider's attributes-prepared handler edit them,
 * and calls the module inside the provider's enterCS/leaveCS section. reloadPublicKeyInfo then
 * copies the public components (RSA modulus and exponent, DSA parameters, EC curve and point) from
 * the token into fields, and getKeyProp, exportPublic, equals and matches read those fields. The
 * session handle must name a session the module knows, because getSession looks it up on every
 * token access. setKeyProp reloads only once a session handle and an object handle are both set.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.JNI;
import obnorix.Base.EElCryptoKeyError;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.ProgressFuncCopy;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBRSA;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECDomainParameters;
import obnorix.Base.TSBMathProgressFunc;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressFunc;

/**
 * Key whose material lives on a PKCS#11 token. The generate methods set FHandle to the private key
 * object, FPubHandle to the public key object, and FSessionHandle to the session that created
 * them.
 *
 * --------------------------------------------------------------------------------
 * <interface name="TElPKCS11CryptoKey" type="Class">
 * <description>
 * <p>
 * <i>TElPKCS11CryptoKey</i> is a base class for cryptographic key in the
 * PKCS#11 library.
 * </p>
 * </description>
 * <remarks>
 * <p>
 * TElPKCS11CryptoKey is the class that is an ancestor for other
 * PKCS#11 cryptokey-derived classes.
 * </p>
 * <p>
 * This class features all the properties and methods of its parent. Behavior
 * of some components is different, and certain methods make no sense.
 * </p>
 * </remarks>
 * --------------------------------------------------------------------------------
 *
 * A key held through a PKCS#11 session: FHandle is the working object (private, secret or public),
 * FPubHandle an associated public key object, and FSessionHandle the session that holds them.
 *
 * PKCS#11 token key. FHandle and FPubHandle are the private and public object handles, and 0 means
 * none.
 */
class TElPKCS11CryptoKey extends TElCustomCryptoKey
{
	/**
	 * Number of attribute templates the smart import may try, numbered 0 and 1. chooseNextTemplate
	 * returns this value to stop the retries, because importSecret rethrows once the index reaches
	 * its own count of 2.
	 */
	static int SMART_MODE_TPL_COUNT = 2;
	
	static byte ASN1_OBJECT_TAG = 6;
	
	/**
	 * The private key handle
	 */
	protected long FHandle;
	
	/**
	 * The public key handle
	 */
	protected long FPubHandle;
	
	/**
	 * Session that owns FHandle and FPubHandle. getSession scans the module's sessions for this
	 * value, so 0 after reset() matches nothing unless the module lists a session with handle 0.
	 */
	protected long FSessionHandle;
	
	/**
	 * CKA_ID value. Generate and import templates copy it when it is non-empty, and getKeyProp
	 * reads it from the token when it is still empty. reset() does not clear it, so an ID set
	 * before generate() survives the reset() inside generate().
	 */
	protected byte[] FKeyID;
	
	/**
	 * Kept only for getIV/setIV. No token operation in this class reads it.
	 */
	protected byte[] FIV;
	
	/**
	 * getIsExportable is true exactly when this is non-empty. exportSecret copies from it and
	 * clearSecret empties it. Apart from empty arrays, only clone() writes it here.
	 */
	protected byte[] FPrivateKeyBlob;
	
	/**
	 * Encoded public key. For RSA it is rebuilt from FRSAM/FRSAE by reloadPublicKeyInfo and
	 * recalculatePublicKeyBlob. importPublic stores the caller's bytes here unchanged, and getBits
	 * reads RSA or DSA lengths only while it is non-empty.
	 */
	protected byte[] FPublicKeyBlob;
	
	/**
	 * Algorithm code that selects the branches in this class. Code comments mark 29697 as RSA,
	 * 29698 as DSA, 29701 and 29702 as EC and 29703 as DH. reset() sets 32767.
	 */
	protected int FAlgorithm;
	
	/**
	 * Passed as the final flag to SBRSA encode and decode calls, and set through
	 * SB_KEYPROP_RSA_RAWKEY.
	 */
	protected boolean FRawPublicKey;
	
	//RSA-specific params
	protected byte[] FRSAM; // RSA params
	
	/**
	 * Public exponent. reloadPublicKeyInfo replaces an empty or zero value with the provider's
	 * default exponent.
	 */
	protected byte[] FRSAE;
	
	/**
	 * getBits reports a DSA key's size as this buffer's length times 8.
	 */
	protected byte[] FDSAP; // DSA params
	
	/**
	 * DSA subprime. getKeyProp derives SB_KEYPROP_DSA_QBITS from its length.
	 */
	protected byte[] FDSAQ;
	
	protected byte[] FDSAG;
	
	/**
	 * DSA public value. reloadPublicKeyInfo reads it only from FPubHandle, so it stays empty when
	 * there is no public object.
	 */
	protected byte[] FDSAY;
	
	/**
	 * CKA_SUBJECT value. It is handled like FKeyID: copied into templates when non-empty, fetched
	 * lazily by getKeyProp, and left alone by reset().
	 */
	protected byte[] FKeySubject;
	
	/**
	 * True after importPublic deferred creating a token object. getPublic then creates a session
	 * object from FPublicKeyBlob, and getIsPublic reports this flag when neither handle is set.
	 */
	protected boolean FInMemoryPublicKey;
	
	/**
	 * The curve OID
	 */
	protected byte[] FCurveOID;
	
	/**
	 * EC public point as raw bytes, with no OCTET STRING wrapper. importPublic and importSecret
	 * wrap it with tag 4 before writing CKA_EC_POINT, and reloadPublicKeyInfo unwraps the token's
	 * value into it.
	 */
	protected byte[] FECQ; // EC params
	
	/**
	 * EC private scalar. It is set through setKeyProp, for example by importSecret from the OCTET
	 * STRING in the key blob.
	 */
	protected byte[] FECD;
	
	/**
	 * X coordinate decoded from FECQ by updateECDomainParameters. It stays empty if decoding
	 * reports a zero length.
	 */
	protected byte[] FECQX;
	
	protected byte[] FECQY;
	
	/**
	 * Created once in the constructor and freed in Destroy. reset() and updateECDomainParameters
	 * only reset its contents, so the object must exist before either is called.
	 */
	protected TElECDomainParameters FECDomainParameters;
	
	/**
	 * Derived from FECQ's first byte in updateECDomainParameters, and used with FECHybridPoints
	 * when getKeyProp encodes the base point.
	 */
	protected boolean FECCompressPoints;
	
	protected boolean FECHybridPoints;
	
	/**
	 * Ownership flag. When true, dropObject removes FHandle's object from the session; when false
	 * it only forgets the handle. acquireObject and generateSecretKey set it, and
	 * reloadPublicKeyInfo clears it.
	 */
	protected boolean FDisposeTokenObject;
	
	protected TElPKCS11CryptoKeyContainer FKeyContainer;
	
	public TElPKCS11CryptoKey(TElCustomCryptoProvider aCryptoProvider)
	{
		// The parent constructor runs first. The domain parameters must then exist before reset(),
		// because reset() calls FECDomainParameters.reset().
		super(aCryptoProvider);
		FHandle = 0;
		FSessionHandle = 0;
		FECDomainParameters = new TElECDomainParameters();
		// Puts every handle and buffer into its empty state. FHandle is already 0 here, so no
		// object is dropped.
		reset();
	}
	
	/**
	 * Sets nothing, so all fields keep their Java defaults and FECDomainParameters stays null.
	 */
	public TElPKCS11CryptoKey()
	{
	}
	
	/**
	 * Releases the token object before freeing local state, then hands each buffer to
	 * SBUtils.releaseArrays through a one-element holder. Whatever the helper leaves in a holder
	 * is written back to the field.
	 */
	@Override
	public void Destroy()
	{
		// reset() runs first so dropObject can still reach the session and remove an owned object
		// while FCryptoProvider is still set.
		reset();
		// freeAndNil takes an Object[] holder so it can replace the reference. The field is then
		// read back from slot 0.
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
		// Parent cleanup runs last, after every field owned by this class has been released.
		super.Destroy();
	}
	
	/**
	 * Operations never run asynchronously here, so there is never a finished async operation to
	 * report.
	 */
	@Override
	public boolean asyncOperationFinished()
	{
		return false;
	}
	
	@Override
	public void cancelPreparation()
	{
	}
	
	/**
	 * The algorithm is fixed by the generate or import call that created the key, so changing it
	 * afterwards is rejected.
	 */
	@Override
	public void changeAlgorithm(int algorithm)
	{
		throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
	}
	
	/**
	 * Clears the whole key, private handle included, because reset() drops any owned object and
	 * zeroes every handle.
	 */
	@Override
	public void clearPublic()
	{
		reset();
	}
	
	/**
	 * Only the exportable blob is emptied. Token objects and handles stay, so getIsSecret can
	 * still be true afterwards.
	 */
	@Override
	public void clearSecret()
	{
		FPrivateKeyBlob = new byte[0];
	}
	
	/**
	 * Asks the provider for a fresh key of the same algorithm, deep-copies every buffer, and then
	 * shares the token objects rather than copying them. The way the handles are handed over
	 * depends on whether this key's session is on-demand.
	 */
	@Override
	public TElCustomCryptoKey clone(TElCPParameters aCPParameters)
	{
		TElCustomCryptoKey result = null;
		TElPKCS11CryptoKey clone;
		// The cast assumes the provider's createKey returns a TElPKCS11CryptoKey for this
		// algorithm.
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
		// Uses the clone's own domain parameter object, which its constructor created, and copies
		// values into it.
		clone.FECDomainParameters.assign(FECDomainParameters);
		clone.FECCompressPoints = FECCompressPoints;
		clone.FECHybridPoints = FECHybridPoints;
		clone.FECQX = SBBufferUtils.cloneArray(FECQX);
		clone.FECQY = SBBufferUtils.cloneArray(FECQY);
		// getSession throws if FSessionHandle names no session, so cloning a key that has no
		// session fails here.
		if (!getSession().getIsOnDemandSession())
		{
			// The session handle is set before the object handles on purpose. setKeyProp reloads
			// public info for a key handle only when FSessionHandle is already non-zero, so the
			// second call triggers reloadPublicKeyInfo on the clone.
			clone.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FSessionHandle));
			clone.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FHandle));
			clone.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FPubHandle));
		}
		else
		{
			// For on-demand sessions the handles are copied directly, so no reload happens. An
			// object the clone owned is dropped first so it is not leaked.
			if (clone.FDisposeTokenObject)
				clone.dropObject();
			
			// Handles are set directly and no reload runs, so the in-memory flag is cleared
			// explicitly.
			clone.FInMemoryPublicKey = false;
			clone.FSessionHandle = FSessionHandle;
			clone.FHandle = FHandle;
			clone.FPubHandle = FPubHandle;
		}
		return result;
	}
	
	/**
	 * Returns a full clone, so the result shares the private handle too and not only the public
	 * part.
	 */
	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters ACPParameters)
	{
		TElCustomCryptoKey result = clone(ACPParameters);
		return result;
	}
	
	/**
	 * Objects are created on the token as they are made, so there is nothing to commit.
	 */
	@Override
	public void commit(TElCPParameters ACPParameters)
	{
	}
	
	/**
	 * Regenerates this key on the token, keeping its algorithm, session and curve. Progress
	 * reporting is not passed on to the PKCS#11 calls.
	 */
	@Override
	public void generate(int aBits, TElCPParameters ACPParameters, TSBProgressFunc aProgress, DestructibleObject aState)
	{
		long SessionHandle = 0;
		int Algorithm = 0;
		byte[] CurveOID = null;
		ProgressFuncCopy.copyProgressFunc(aProgress);
		// A limit of 0 disables the check. Example: a limit of 2048 with aBits 4096 throws, while
		// aBits 2048 passes.
		if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && (FCryptoProvider.getOptions().getMaxPublicKeySize() < aBits))
			throw new EElPKCS11CryptoProviderError(88071, "Public key is too long");
		
		// Algorithm, session and curve are captured first because reset() below clears all three.
		Algorithm = FAlgorithm;
		SessionHandle = FSessionHandle;
		CurveOID = FCurveOID;
		// Drops any owned object and empties the fields so the generate methods start clean.
		// FKeyID and FKeySubject survive and go into the new templates.
		reset();
		// The first switch uses the offset from 29697, so 0 is RSA and 1 is DSA. The second uses
		// the offset from 29698, so 3 and 4 are the EC codes 29701 and 29702. Each matched case
		// returns.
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
		// Other algorithms become a secret key when symmetric, or when they are MAC algorithms the
		// provider supports for operation 8. Everything else, including any public-key code not
		// matched above, is rejected.
		if ((SBConstants.isSymmetricKeyAlgorithm(Algorithm)) || ((SBConstants.isMACAlgorithm(Algorithm)) && (FCryptoProvider.isOperationSupported(8, Algorithm, 0, null, ACPParameters))))
		{
			generateSecretKey(aBits, SessionHandle, ACPParameters);
		}
		else
			throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
		
	}
	
	/**
	 * Looks up the bit size for the owner's FCurveOID in the provider's EC parameter directory.
	 * The scope object only carries the owner reference.
	 */
	public static final int getECKeyBits(PKCS11KeyScopeA vars)
	{
		return SBCryptoProvPKCS11.pkcs11ECParamsDirectory().getKeyBits(vars.owner.FCurveOID);
	}
	
	/**
	 * Decides whether importSecret retries with the next template. Only the listed error codes,
	 * and only with FSmartKeyImport on, give templateIndex + 1. Anything else returns
	 * SMART_MODE_TPL_COUNT, which ends the loop and rethrows. Example: index 0 failing with code
	 * 19 and smart import on gives 1; a second failure at 1 gives 2, which equals the count, so
	 * the error is rethrown.
	 */
	public static final int chooseNextTemplate(PKCS11KeyAttributesState vars, int templateIndex, EElPKCS11Error error)
	{
		/**
		 * Only retry with the next template on errors that may be caused by the template itself
		 */
		if ((error.getErrorCode() != 7 && error.getErrorCode() != 19 && error.getErrorCode() != 18 && error.getErrorCode() != 208 && error.getErrorCode() != 209)
				|| !((TElPKCS11CryptoProviderOptions)((TElPKCS11CryptoProvider)vars.owner.FCryptoProvider).getOptions()).FSmartKeyImport)
			return SMART_MODE_TPL_COUNT;
		
		return templateIndex + 1;
	}
	
	/**
	 * Template 0 leaves the private attributes as importSecret built them. Template 1 flips the
	 * presence of attributes 259 and 354: if importSecret added both because a SENSITIVE parameter
	 * was given, both are removed; otherwise both are added, 259 with Sensitive and 354 with its
	 * negation. The two list arguments are not read.
	 */
	public static final void setupSmartModeTemplate(PKCS11KeyAttributesState vars, int templateIndex, TElPKCS11AttributeList pubAttrs, TElPKCS11AttributeList prAttrs)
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
	 * Gives a symmetric or MAC key its token object by creating a generic secret key from value.
	 * For public-key algorithms nothing is created and FHandle stays 0. Other algorithms throw.
	 */
	public static final void acquireObject(PKCS11KeyScopeB vars, boolean token, byte[] value)
	{
		byte[] emptyValue = new byte[0];
		TElPKCS11CryptoKey key = vars.owner;
		// Precondition: there must be no current object. setValue calls dropObject first so this
		// holds.
		if (key.FHandle != 0)
			throw new EElPKCS11CryptoProviderError(88108, "Object already acquired");
		
		TElPKCS11SessionInfo session = key.getSession();
		// Public-key algorithms pass through without creating an object; they get their objects
		// from the import methods instead.
		if (!SBConstants.isSymmetricKeyAlgorithm(vars.owner.FAlgorithm) && !SBConstants.isMACAlgorithm(vars.owner.FAlgorithm))
		{
			if (!SBConstants.isPublicKeyAlgorithm(vars.owner.FAlgorithm))
				throw new EElPKCS11CryptoProviderError(88081, vars.owner.getAlgorithm(), "Unsupported algorithm (%d)", vars.owner.getAlgorithm());
			
		}
		else
		{
			// The attribute list is built for the module's platform layout (alignment, pointer and
			// long sizes), as every list in this class is.
			TElPKCS11CryptoProvider provider = (TElPKCS11CryptoProvider)vars.owner.FCryptoProvider;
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
					// A missing or empty value is replaced by 32 zero bytes, so a token object is
					// always created with a 32-byte value in that case.
					byte[] zeroValue = (byte[])ArrayHelper.resize(emptyValue, new byte[32], false, true);
					SBBufferUtils.fillByteArray(zeroValue, 0, 32, (byte)0);
					value = zeroValue;
				}
				attrs.add(17L, value);
				// Lets the provider's handler edit the template before the object exists.
				vars.owner.doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey, null, attrs);
				((TElPKCS11CryptoProvider)vars.owner.FCryptoProvider).enterCS();
				try
				{
					// The object is added inside the provider's critical section. token comes from
					// the caller, and setValue passes false, so that object lives in the session
					// only.
					objectIndex = session.addObject(TSBPKCS11ObjectType.otSecretKey, token, true, true, attrs);
				}
				finally
				{
					((TElPKCS11CryptoProvider)vars.owner.FCryptoProvider).leaveCS();
				}
				// Marks the object as owned so dropObject and reset() remove it later.
				vars.owner.FDisposeTokenObject = true;
			}
			finally
			{
				Object[] attrsRef = new Object[] {attrs};
				SBUtils.freeAndNil(attrsRef);
				attrs = (TElPKCS11AttributeList)attrsRef[0];
			}
			// The index is turned into a handle only after the try block completes, so a failed
			// addObject leaves FHandle at 0.
			vars.owner.FHandle = session.getObject(objectIndex).getHandle();
		}
	}
	
	/**
	 * Makes a session-only secret key object whose key type fits the requested algorithm and mode
	 * but whose value is copied from this generic secret key. The handle is returned and not
	 * stored, so the caller owns the new object and must remove it.
	 */
	public final long createRealSymmetricKeyCopy(int algorithm, int mode)
	{
		// isGenericSecret acquires FHandle and checks the secret key's type. A zero or unknown
		// handle fails inside the session lookup.
		if (!isGenericSecret())
			throw new EElPKCS11CryptoProviderError(88103, "Object is not a generic secret key");
		
		TElPKCS11SessionInfo session = getSession();
		session.getObjectByHandle(FHandle);
		// getValue re-checks the algorithm class and reads the secret value from the token.
		byte[] value = SBBufferUtils.cloneArray(getValue());
		// Modes 0 and 2 are looked up as encryption and every other mode as decryption. Example:
		// mode 1 gives encryptionMode false.
		boolean encryptionMode = mode == 0 || mode == 2;
		// A negative index means the converter has no mapping for this algorithm and mode.
		int algorithmIndex = SBPKCS11Base.pkcs11AlgorithmConverter().find(algorithm, mode, 1, encryptionMode);
		if (algorithmIndex < 0)
			throw new EElPKCS11CryptoProviderError(88081, algorithm, "Unsupported algorithm (%d)", algorithm);
		
		TElPKCS11AlgorithmInfo algorithmInfo = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(algorithmIndex);
		TElPKCS11AttributeList attrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformAlignment(), ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformPointerSize(), ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getPlatformLongIntSize(), ((TElPKCS11CryptoProvider)FCryptoProvider).FModule.getAnsiCPaddingMode());
		long handle;
		try
		{
			// The key type comes from the converter entry rather than the generic secret type, so
			// the copy is usable with the mechanism the algorithm needs.
			attrs.add(256L, algorithmInfo.getKeyMechanism());
			attrs.add(17L, value);
			doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey, null, attrs);
			((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
			try
			{
				// Session object, not a token object (second argument false). It is not registered
				// as owned by this key.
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
	 * Hook run by every create and generate path just before its templates are serialized, so any
	 * change the provider's handler makes to pubAttrs or prAttrs reaches the token. It does
	 * nothing when the provider is not a PKCS#11 provider or no handler is assigned.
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
	 * Releases FHandle. A handle this key does not own is only forgotten, while an owned one is
	 * removed from the session inside the provider's critical section. FPubHandle and
	 * FSessionHandle are left untouched.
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
						// Cleared in finally, so even a failed removeObject leaves the key without
						// a handle and no longer owning the object.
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
	

	/**
	 * Compares full key material, private components included. The algorithm must match, and
	 * either side being secret but not exportable throws rather than returning false. RSA compares
	 * MGF, key format, M, E and D; DSA compares P, Q, G, X and Y; EC compares the curve and, when
	 * both sides have it, the point.
	 */
	@Override
	public boolean equals(TElCustomCryptoKey Key, boolean ComparePrivate, TElCPParameters CryptoParams)
	{
		boolean Result = false;
		SBUtils.emptyArray();
		SBUtils.emptyArray();
		// Keys of different algorithms are never equal, and algorithms without a branch below also
		// give false.
		if (Key.getAlgorithm() == getAlgorithm())
		{
			// getIsExportable depends only on FPrivateKeyBlob, so a token private key with an
			// empty blob makes this throw.
			if (((Key.getIsSecret()) && !(Key.getIsExportable())) || ((getIsSecret()) && !(getIsExportable())))
			{
				{
					throw new EElPKCS11CryptoProviderError(88107, "Failed to export secret key");
				}
			}
			// RSA key
			if (getAlgorithm() == 29697)
			{
				// MGF algorithm and key format buffers are compared by content
				boolean Matches = SBBufferUtils.compareContent(Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null)) && SBBufferUtils.compareContent(Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
				byte[] M = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), null);
				// Lengths are compared before compareMem, with null treated as length 0, so
				// compareMem only runs over buffers of equal length. Example: FRSAM and M both
				// null gives two zero lengths and a zero-length compare, which matches.
				Matches = Matches && ((M == null) ? 0 : M.length) == ((FRSAM == null) ? 0 : FRSAM.length) && (SBBufferUtils.compareMem(FRSAM, 0, M, 0, ((FRSAM == null) ? 0 : FRSAM.length)));
				byte[] E = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), null);
				Matches = Matches && ((E == null) ? 0 : E.length) == ((FRSAE == null) ? 0 : FRSAE.length) && (SBBufferUtils.compareMem(FRSAE, 0, E, 0, ((FRSAE == null) ? 0 : FRSAE.length)));
				byte[] D = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D), null);
				byte[] OwnD = getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D), null);
				if (Matches && ((D == null) ? 0 : D.length) == ((OwnD == null) ? 0 : OwnD.length) && (SBBufferUtils.compareMem(OwnD, 0, D, 0, ((OwnD == null) ? 0 : OwnD.length))))
				{
					Result = true;
				}
			}
			// DSA key
			else if (getAlgorithm() == 29698)
			{
				byte[] P = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
				// The DSA chain uses the same length-then-bytes rule as the RSA branch, and each
				// step only runs while Matches is still true.
				boolean Matches = ((P == null) ? 0 : P.length) == ((FDSAP == null) ? 0 : FDSAP.length) && (SBBufferUtils.compareMem(FDSAP, 0, P, 0, ((FDSAP == null) ? 0 : FDSAP.length)));
				byte[] Q = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
				Matches = Matches && ((Q == null) ? 0 : Q.length) == ((FDSAQ == null) ? 0 : FDSAQ.length) && (SBBufferUtils.compareMem(FDSAQ, 0, Q, 0, ((FDSAQ == null) ? 0 : FDSAQ.length)));
				byte[] G = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
				Matches = Matches && ((G == null) ? 0 : G.length) == ((FDSAG == null) ? 0 : FDSAG.length) && (SBBufferUtils.compareMem(FDSAG, 0, G, 0, ((FDSAG == null) ? 0 : FDSAG.length)));
				byte[] X = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
				byte[] OwnX = getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
				Matches = Matches && ((X == null) ? 0 : X.length) == ((OwnX == null) ? 0 : OwnX.length) && (SBBufferUtils.compareMem(OwnX, 0, X, 0, ((OwnX == null) ? 0 : OwnX.length)));
				byte[] Y = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
				if (Matches && ((Y == null) ? 0 : Y.length) == ((FDSAY == null) ? 0 : FDSAY.length) && (SBBufferUtils.compareMem(FDSAY, 0, Y, 0, ((FDSAY == null) ? 0 : FDSAY.length))))
				{
					Result = true;
				}
			}
			// EC keys
			else if (FAlgorithm == 29701 || FAlgorithm == 29702)
			{
				// EC equality needs the same curve OID bytes, as stored, without normalization.
				byte[] curveOID = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
				Result = SBBufferUtils.compareContent(FCurveOID, curveOID);
				if (!Result)
				{
					return Result;
				}

				byte[] q = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
				// The point decides only when both sides have one. If either is missing, the curve
				// match alone gives the result.
				if ((q != null) && (q.length > 0) && (FECQ != null) && (FECQ.length > 0))
				{
					return SBBufferUtils.compareContent(q, FECQ);
				}

				return Result;
			}
		}
		return Result;
	}

	/**
	 * Uses a size-query protocol: a zero Size or an empty buffer only reports the bytes needed,
	 * and otherwise the data is copied to Buffer at Index after a capacity check. EC exports the
	 * raw point, DSA exports Y as a DER INTEGER, and every other algorithm exports FPublicKeyBlob.
	 */
	@Override
	public void exportPublic(byte[][] Buffer, int Index, int[] Size, TElCPParameters CryptoParams)
	{
		byte[] byteBuffer = new byte[0];
		if (FAlgorithm == 29701 || FAlgorithm == 29702)
		{
			// Query call: Size returns FECQ's length and nothing is copied.
			if (Size[0] == 0 || Buffer[0] == null || Buffer[0].length == 0)
			{
				Size[0] = (FECQ == null) ? 0 : FECQ.length;
			}
			else
			{
				// Example: a 65-byte point with Size 64 throws, while Size 100 copies 65 bytes and
				// sets Size to 65.
				if (((FECQ == null) ? 0 : FECQ.length) > Size[0])
				{
					{
						throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
					}
				}
				Size[0] = (FECQ == null) ? 0 : FECQ.length;
				SBBufferUtils.sbMove(FECQ, 0, Buffer[0], Index, Size[0]);
			}
		}
		else if (FAlgorithm == 29698)
		{
			// Y is wrapped in an ASN.1 tag with id 2 (INTEGER). A first encode into an empty
			// buffer gives the size Sz.
			TElASN1SimpleTag evTag = TElASN1SimpleTag.createInstance();
			try
			{
				evTag.setTagId((byte)2);
				evTag.setContent(FDSAY);
				byte[][] TmpBuffer = new byte[1][];
				ArrayHelper.initElement(TmpBuffer, 0);
				TmpBuffer[0] = byteBuffer;
				int[] TmpSize = {0};
				evTag.saveToBuffer(TmpBuffer, TmpSize);
				byte[] Buf = TmpBuffer[0];
				int Sz = TmpSize[0];
				// The DSA branch looks only at Size. Zero asks for Sz, a smaller non-zero value
				// throws, and otherwise the tag is encoded again into an Sz-byte buffer and copied
				// out.
				if (Size[0] == 0 || Size[0] < Sz)
				{
					if (Size[0] == 0)
					{
						Size[0] = Sz;
					}
					else
					{
						{
							throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
						}
					}
				}
				else
				{
					// A correctly sized buffer is prepared for the second encode. Its output
					// length replaces Size.
					byte[] Resized = (byte[]) ArrayHelper.resizeArray(Buf, new byte[Sz], false, true);
					byte[][] OutBuffer = new byte[1][];
					ArrayHelper.initElement(OutBuffer, 0);
					OutBuffer[0] = Resized;
					int[] OutSize = {Size[0]};
					evTag.saveToBuffer(OutBuffer, OutSize);
					Buf = OutBuffer[0];
					Size[0] = OutSize[0];
					SBBufferUtils.sbMove(Buf, 0, Buffer[0], Index, Size[0]);
				}
			}
			finally
			{
				Object[] ITmp1 = {evTag};
				SBUtils.freeAndNil(ITmp1);
				evTag = (TElASN1SimpleTag)ITmp1[0];
			}
		}
		else
		{
			// Rebuilds the blob for RSA from FRSAM and FRSAE with the raw-key flag.
			// recalculatePublicKeyBlob leaves other algorithms' blobs as they are.
			recalculatePublicKeyBlob(FRawPublicKey);
			if (Size[0] == 0 || Buffer[0] == null || Buffer[0].length == 0)
			{
				Size[0] = (FPublicKeyBlob == null) ? 0 : FPublicKeyBlob.length;
			}
			else
			{
				if (((FPublicKeyBlob == null) ? 0 : FPublicKeyBlob.length) > Size[0])
				{
					{
						throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
					}
				}
				Size[0] = (FPublicKeyBlob == null) ? 0 : FPublicKeyBlob.length;
				SBBufferUtils.sbMove(FPublicKeyBlob, 0, Buffer[0], Index, Size[0]);
			}
		}
	}

	/**
	 * A non-exportable key reports Size 0 and returns without throwing. An exportable one follows
	 * the same query-then-copy protocol as exportPublic.
	 */
	@Override
	public void exportSecret(byte[][] Buffer, int Index, int[] Size, TElCPParameters CryptoParams)
	{
		if (!(getIsExportable()))
		{
			Size[0] = 0;
		}
		else
		{
			if (Size[0] == 0 || Buffer[0] == null || Buffer[0].length == 0)
			{
				Size[0] = (FPrivateKeyBlob == null) ? 0 : FPrivateKeyBlob.length;
			}
			else
			{
				if (((FPrivateKeyBlob == null) ? 0 : FPrivateKeyBlob.length) > Size[0])
				{
					{
						throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
					}
				}
				Size[0] = (FPrivateKeyBlob == null) ? 0 : FPrivateKeyBlob.length;
				SBBufferUtils.sbMove(FPrivateKeyBlob, 0, Buffer[0], Index, Size[0]);
			}
		}
	}

    /**
     * Builds DSA domain parameters in software with SBDSA.generateEx (160-bit q), then asks the
     * token to make a key pair on those parameters. Only p, q and g reach the token; the software
     * y and x are not sent. The handles, and the public values read back by reloadPublicKeyInfo,
     * become this key's state.
     */
    public final void generateDSA(int size, long sessionHandle, TElCPParameters parameters) {
        try {
            byte[] p = new byte[0];
            byte[] q = new byte[0];
            byte[] g = new byte[0];
            byte[] y = new byte[0];
            byte[] x = new byte[0];
            // With SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT true, the generated handles are not
            // registered with the session info below.
            boolean unmanagedMode = parameters == null ? false
                    : SBCryptoProvUtils.getBoolFromBuffer(
                            parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)),
                            false);
            TElPKCS11Module module = getModule();
            byte[][] args_p = new byte[1][];
            ArrayHelper.clearElement(args_p, 0);
            args_p[0] = p;
            int[] len_p = new int[1];
            int[] query_p = {0};
            byte[][] args_q = new byte[1][];
            ArrayHelper.clearElement(args_q, 0);
            args_q[0] = q;
            int[] len_q = {0};
            byte[][] args_g = new byte[1][];
            ArrayHelper.clearElement(args_g, 0);
            args_g[0] = g;
            int[] len_g = {0};
            byte[][] args_y = new byte[1][];
            ArrayHelper.clearElement(args_y, 0);
            args_y[0] = y;
            int[] len_y = {0};
            byte[][] args_x = new byte[1][];
            ArrayHelper.clearElement(args_x, 0);
            args_x[0] = x;
            int[] len_x = {0};
            // the first pass with empty buffers obtains the buffer lengths
            SBDSA.generateEx(size, 160, args_p, query_p, args_q, len_q, args_g, len_g, args_y, len_y, args_x, len_x,
                    new TSBMathProgressFunc(), null);
            // The first call above passed empty buffers and only reports the required size of each
            // component in the length holders.
            byte[] p1 = args_p[0];
            int size_p = query_p[0];
            byte[] q1 = args_q[0];
            int size_q = len_q[0];
            byte[] g1 = args_g[0];
            int size_g = len_g[0];
            byte[] y1 = args_y[0];
            int size_y = len_y[0];
            byte[] x1 = args_x[0];
            int size_x = len_x[0];
            // len_p is set to size_p so the second call is told how much room the p buffer has.
            // The first call used query_p for that slot.
            byte[] p_buf = new byte[size_p];
            len_p[0] = size_p;
            byte[] p2 = (byte[]) ArrayHelper.copyArray(p1, p_buf, false, true);
            byte[] q2 = (byte[]) ArrayHelper.copyArray(q1, new byte[size_q], false, true);
            byte[] g2 = (byte[]) ArrayHelper.copyArray(g1, new byte[size_g], false, true);
            byte[] y2 = (byte[]) ArrayHelper.copyArray(y1, new byte[size_y], false, true);
            byte[] x2 = (byte[]) ArrayHelper.copyArray(x1, new byte[size_x], false, true);
            byte[][] args_p2 = new byte[1][];
            ArrayHelper.clearElement(args_p2, 0);
            args_p2[0] = p2;
            byte[][] args_q2 = new byte[1][];
            ArrayHelper.clearElement(args_q2, 0);
            args_q2[0] = q2;
            int[] len_q2 = {size_q};
            byte[][] args_g2 = new byte[1][];
            ArrayHelper.clearElement(args_g2, 0);
            args_g2[0] = g2;
            int[] len_g2 = {size_g};
            byte[][] args_y2 = new byte[1][];
            ArrayHelper.clearElement(args_y2, 0);
            args_y2[0] = y2;
            int[] len_y2 = {size_y};
            byte[][] args_x2 = new byte[1][];
            ArrayHelper.clearElement(args_x2, 0);
            args_x2[0] = x2;
            int[] len_x2 = {size_x};
            TSBMathProgressFunc progressFunc = new TSBMathProgressFunc();
            // Second pass into buffers of the reported sizes. It fills the components and may
            // report final lengths smaller than the buffers.
            SBDSA.generateEx(size, 160, args_p2, len_p, args_q2, len_q2, args_g2, len_g2, args_y2, len_y2, args_x2, len_x2,
                    progressFunc, null);
            byte[] p3 = args_p2[0];
            int size_p2 = len_p[0];
            byte[] q3 = args_q2[0];
            int size_q2 = len_q2[0];
            byte[] g3 = args_g2[0];
            int size_g2 = len_g2[0];
            byte[] y3 = args_y2[0];
            int size_y2 = len_y2[0];
            byte[] x3 = args_x2[0];
            int size_x2 = len_x2[0];
            // Each component is cut to the length reported by the second pass.
            byte[] p_out = (byte[]) ArrayHelper.copyArray(p3, new byte[size_p2], false, true);
            byte[] q_out = (byte[]) ArrayHelper.copyArray(q3, new byte[size_q2], false, true);
            byte[] g_out = (byte[]) ArrayHelper.copyArray(g3, new byte[size_g2], false, true);
            byte[] y_out = (byte[]) ArrayHelper.copyArray(y3, new byte[size_y2], false, true);
            byte[] x_out = (byte[]) ArrayHelper.copyArray(x3, new byte[size_x2], false, true);
            // The mechanism structure uses the same platform layout as the attribute lists so its
            // native image matches the module.
            SB_CK_MECHANISM mechanism = new SB_CK_MECHANISM(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            TElPKCS11AttributeList pub_list = new TElPKCS11AttributeList(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            TElPKCS11AttributeList priv_list = new TElPKCS11AttributeList(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            try {
                // CKM_DSA_KEY_PAIR_GEN
                mechanism.mechanism = 16L;
                mechanism.pParameter = SBDynStruct.nullPtr();
                mechanism.ulParameterLen = 0L;
                JNI.Pointer mech = mechanism.getPointer();
                // public key template: token, private, no encrypt, verify, no wrap, domain parameters
                pub_list.add(1L, true);
                // The public template carries the software-generated p, q and g, so the token
                // builds its pair on those domain parameters.
                pub_list.add(2L, true);
                pub_list.add(260L, false);
                pub_list.add(266L, true);
                pub_list.add(262L, false);
                pub_list.add(304L, p_out);
                pub_list.add(305L, q_out);
                pub_list.add(306L, g_out);
                // private key template: token, private, sensitive, no decrypt, sign, no unwrap
                priv_list.add(1L, true);
                priv_list.add(2L, true);
                priv_list.add(259L, true);
                priv_list.add(261L, false);
                priv_list.add(264L, true);
                priv_list.add(263L, false);
                // The same CKA_ID and CKA_SUBJECT go on both templates so the pair can be matched
                // later, for example by getPublic's lookup by subject or ID.
                byte[] keyID = FKeyID;
                if (keyID != null && keyID.length > 0) {
                    pub_list.add(258L, keyID);
                    priv_list.add(258L, FKeyID);
                }
                byte[] keySubject = FKeySubject;
                if (keySubject != null && keySubject.length > 0) {
                    pub_list.add(257L, keySubject);
                    priv_list.add(257L, FKeySubject);
                }
                // The handler may still edit both templates here, before their sizes are measured.
                doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, pub_list, priv_list);
                int[] pub_len_holder = {0};
                // Serializing into a null pointer only measures the bytes needed. The real
                // serialization into native memory follows.
                pub_list.serialize(null, pub_len_holder);
                int pub_len = pub_len_holder[0];
                int[] priv_len_holder = {0};
                priv_list.serialize(null, priv_len_holder);
                int priv_len = priv_len_holder[0];
                long pub_handle;
                long priv_handle;
                // Native memory for the public template. It is freed in finally after the private
                // one, in reverse order of allocation.
                JNI.Pointer pub_attrs = JNI.Pointer.getInstance(pub_len);
                try {
                    pub_list.serialize(pub_attrs, new int[]{pub_len});
                    JNI.Pointer priv_attrs = JNI.Pointer.getInstance(priv_len);
                    try {
                        priv_list.serialize(priv_attrs, new int[]{priv_len});
                        ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();
                        try {
                            long hlibrary = module.getHLib();
                            long hlibrary2 = module.getHLib();
                            long pub_count = pub_list.getCount();
                            long priv_count = priv_list.getCount();
                            long[] pub_key = new long[1];
                            pub_key[0] = 0L;
                            long[] priv_key = new long[]{0L};
                            // The key pair is generated inside the provider's critical section, so
                            // other token calls through the provider do not interleave with it.
                            long error = SBPKCS11Base.c_GenerateKeyPair(hlibrary2,
                                    sessionHandle,
                                    mech,
                                    pub_attrs,
                                    pub_count,
                                    priv_attrs,
                                    priv_count,
                                    pub_key,
                                    priv_key);
                            // The handles are read out before the error check. They are used only
                            // if the check below does not throw.
                            pub_handle = pub_key[0];
                            priv_handle = priv_key[0];
                            // pkcs11CheckError raises an exception for a failing return code, so
                            // the fields below are assigned only after a successful generation.
                            SBPKCS11Base.pkcs11CheckError(hlibrary, 59, error);
                        } finally {
                            ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
                        }
                    } finally {
                        priv_attrs.free();
                    }
                } finally {
                    pub_attrs.free();
                }
                // State is assigned after the native memory is freed and only on success, so a
                // failure leaves the key as reset() left it.
                FAlgorithm = 29698;
                FHandle = priv_handle;
                FPubHandle = pub_handle;
                FSessionHandle = sessionHandle;
                // In managed mode both handles are recorded as generated objects of the session,
                // when the session info is found.
                if (!unmanagedMode) {
                    TElPKCS11SessionInfo sessionInfo = module.getSessionByHandle(sessionHandle);
                    if (sessionInfo != null) {
                        sessionInfo.addGeneratedObject(pub_handle);
                        sessionInfo.addGeneratedObject(priv_handle);
                    }
                }
                // Reads P, Q and G from the private object and Y from the public object into the
                // DSA fields, and clears FDisposeTokenObject.
                reloadPublicKeyInfo();
            } finally {
                // The lists and the mechanism are freed through holders, whether or not generation
                // succeeded.
                Object[] args_pub = {pub_list};
                SBUtils.freeAndNil(args_pub);
                pub_list = (TElPKCS11AttributeList) args_pub[0];
                Object[] args_priv = {priv_list};
                SBUtils.freeAndNil(args_priv);
                priv_list = (TElPKCS11AttributeList) args_priv[0];
                Object[] args_mech = {mechanism};
                SBUtils.freeAndNil(args_mech);
                mechanism = (SB_CK_MECHANISM) args_mech[0];
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Generates an EC key pair on the token for curveOID. The curve goes into the public template
     * as a DER OBJECT IDENTIFIER, and afterwards the curve and point are read back from the token
     * by reloadPublicKeyInfo.
     */
    public final void generateECDSA(byte[] curveOID, long sessionHandle, TElCPParameters parameters) {
        try {
            byte[] emptyArray2 = new byte[0];
            // Same free-object switch as in generateDSA: true skips registering the handles with
            // the session.
            boolean unmanagedMode = parameters == null ? false
                    : SBCryptoProvUtils.getBoolFromBuffer(
                            parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)),
                            false);
            TElPKCS11Module module = getModule();
            SB_CK_MECHANISM mechanism = new SB_CK_MECHANISM(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            TElPKCS11AttributeList pub_list = new TElPKCS11AttributeList(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            TElPKCS11AttributeList priv_list = new TElPKCS11AttributeList(module.getPlatformAlignment(),
                    module.getPlatformPointerSize(),
                    module.getPlatformLongIntSize(),
                    module.getAnsiCPaddingMode());
            try {
                // CKM_EC_KEY_PAIR_GEN
                mechanism.mechanism = 4160L;
                // No mechanism parameter, so the curve is given only through the public template.
                mechanism.pParameter = SBDynStruct.nullPtr();
                mechanism.ulParameterLen = 0L;
                JNI.Pointer mech = mechanism.getPointer();
                // public key template: token, private, verify, curve parameters
                pub_list.add(1L, true);
                pub_list.add(2L, true);
                pub_list.add(266L, true);
                // normalizeCurveOID adds the tag and length bytes if the caller passed bare OID
                // content.
                pub_list.add(384L, normalizeCurveOID(curveOID));
                // private key template: token, private, sensitive, sign
                priv_list.add(1L, true);
                priv_list.add(2L, true);
                priv_list.add(259L, true);
                priv_list.add(264L, true);
                byte[] keyID = FKeyID;
                if (keyID != null && keyID.length > 0) {
                    pub_list.add(258L, keyID);
                    priv_list.add(258L, FKeyID);
                }
                byte[] keySubject = FKeySubject;
                if (keySubject != null && keySubject.length > 0) {
                    pub_list.add(257L, keySubject);
                    priv_list.add(257L, FKeySubject);
                }
                doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, pub_list, priv_list);
                int[] pub_len_holder = {0};
                pub_list.serialize(null, pub_len_holder);
                int pub_len = pub_len_holder[0];
                int[] priv_len_holder = {0};
                priv_list.serialize(null, priv_len_holder);
                int priv_len = priv_len_holder[0];
                long pub_handle;
                long priv_handle;
                JNI.Pointer pub_attrs = JNI.Pointer.getInstance(pub_len);
                try {
                    pub_list.serialize(pub_attrs, new int[]{pub_len});
                    JNI.Pointer priv_attrs = JNI.Pointer.getInstance(priv_len);
                    try {
                        priv_list.serialize(priv_attrs, new int[]{priv_len});
                        ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();
                        try {
                            long hlibrary = module.getHLib();
                            long hlibrary2 = module.getHLib();
                            long pub_count = pub_list.getCount();
                            long priv_count = priv_list.getCount();
                            long[] pub_key = new long[1];
                            pub_key[0] = 0L;
                            long[] priv_key = new long[]{0L};
                            long err = SBPKCS11Base.c_GenerateKeyPair(hlibrary2,
                                    sessionHandle,
                                    mech,
                                    pub_attrs,
                                    pub_count,
                                    priv_attrs,
                                    priv_count,
                                    pub_key,
                                    priv_key);
                            pub_handle = pub_key[0];
                            priv_handle = priv_key[0];
                            SBPKCS11Base.pkcs11CheckError(hlibrary, 59, err);
                        } finally {
                            ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
                        }
                    } finally {
                        priv_attrs.free();
                    }
                } finally {
                    pub_attrs.free();
                }
                // The stored code is 29702 whichever of the two EC codes generate() was called
                // with.
                FAlgorithm = 29702;
                FHandle = priv_handle;
                FPubHandle = pub_handle;
                FSessionHandle = sessionHandle;
                // FCurveOID is emptied here. reloadPublicKeyInfo fills it from the token's EC
                // parameters when the token returns a non-empty value.
                FCurveOID = SBBufferUtils.cloneArray(emptyArray2);
                if (!unmanagedMode) {
                    TElPKCS11SessionInfo sessionInfo = module.getSessionByHandle(sessionHandle);
                    if (sessionInfo != null) {
                        sessionInfo.addGeneratedObject(pub_handle);
                        sessionInfo.addGeneratedObject(priv_handle);
                    }
                }
                // Reloads the curve OID and point, then decodes the point into FECQX and FECQY.
                reloadPublicKeyInfo();
            } finally {
                Object[] args_pub = {pub_list};
                SBUtils.freeAndNil(args_pub);
                pub_list = (TElPKCS11AttributeList) args_pub[0];
                Object[] args_priv = {priv_list};
                SBUtils.freeAndNil(args_priv);
                priv_list = (TElPKCS11AttributeList) args_priv[0];
                Object[] args_mech = {mechanism};
                SBUtils.freeAndNil(args_mech);
                mechanism = (SB_CK_MECHANISM) args_mech[0];
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

  /**
   * The value of this property specifies the handle of a PKCS#11 object if the key resides on the token.
   */
  @Override
  public java.lang.String getKeyHandle()
  {
    // Returns an empty string when no private or working object is attached, otherwise the handle
    // rendered by the provider utilities.
    return (FHandle == 0) ? "" : obnorix.Base.SBCryptoProvUtils.getStringFromInt64(FHandle);
  }

  @Override
  public byte[] getKeyAttribute(byte[] OID, obnorix.Base.TSBBoolean Index, byte[] CPMethodCode)
  {
    // Key attributes are not stored for this key type, so every lookup returns an empty array.
    return new byte[0];
  }

  @Override
  public int getAlgorithm()
  {
    return FAlgorithm;
  }

  @Override
  public int getBits()
  {
    // Result is 0 unless one of the branches below sets it.
    int dblLen;
    PKCS11KeyScopeA nestedVars;
    nestedVars = new PKCS11KeyScopeA();
    nestedVars.owner = this;
    dblLen = 0;
    // 0x7405 and 0x7406 equal 29701 and 29702, the EC codes. EC size comes from the curve
    // directory, not from any buffer.
    if ((FAlgorithm == 0x7405) || (FAlgorithm == 0x7406))
      dblLen = getECKeyBits(nestedVars);
    else
    {
      // RSA (0x7401 = 29697) and DSA (0x7402 = 29698) sizes are read only while FPublicKeyBlob is
      // non-empty. Otherwise, and for every other algorithm, the result is 0.
      if ((FPublicKeyBlob != null) && (FPublicKeyBlob.length > 0))
      {
        switch(FAlgorithm)
        {
          case 0x7401:
            if (FRSAM != null)
              dblLen = FRSAM.length;
            // The size is the byte length times 8. After trimParams strips leading zeros, a
            // 256-byte modulus gives 2048.
            dblLen = dblLen * 8;
            break;
          case 0x7402:
            if (FDSAP != null)
              dblLen = FDSAP.length;
            dblLen = dblLen * 8;
            break;
        }
      }
    }
    return dblLen;
  }

  @Override
  public byte[] getIV()
  {
    return FIV;
  }

  @Override
  public boolean getIsExportable()
  {
    // Exportability is about the local blob only. Token attributes are not read.
    return (FPrivateKeyBlob != null) && (FPrivateKeyBlob.length > 0);
  }

  @Override
  public boolean getIsPersistent()
  {
    // Reported as persistent whatever the token flags of the objects are.
    return true;
  }

  @Override
  public boolean getIsPublic()
  {
    // Depends only on the object classes behind the handles, except that with no handles it falls
    // back to FInMemoryPublicKey.
    boolean bResult = false;
    TElPKCS11SessionInfo aSession;
    aSession = null;
    bResult = false;
    // With no working object, the answer comes from FPubHandle's object class, or from the
    // in-memory flag when that handle is 0 too.
    if (FHandle == 0)
    {
      if (FPubHandle == 0)
        bResult = FInMemoryPublicKey;
      else
      {
        aSession = getSession();
        TElPKCS11Object obj;
        obj = aSession.acquireObject(FPubHandle);
        try
        {
          bResult = obj instanceof TElPKCS11PublicKeyObject;
        }
        finally
        {
          // Every acquireObject is paired with a releaseObject in finally, so the session's hold
          // on the object is dropped even when a check throws.
          aSession.releaseObject(new TElPKCS11Object[] {obj});
        }
      }
    }
    else
    {
      aSession = getSession();
      TElPKCS11Object obj;
      obj = aSession.acquireObject(FHandle);
      try
      {
        // For non-RSA keys, a private FHandle counts as public only through FPubHandle. For RSA, a
        // private object also counts, and reloadPublicKeyInfo likewise reads the modulus and
        // exponent from FHandle itself.
        if (FAlgorithm != 0x7401)
        {
          bResult = obj instanceof TElPKCS11PublicKeyObject;
          if (!bResult)
          {
            if (FPubHandle != 0)
            {
              // check pub handle if has been supplied
              bResult = aSession.getObjectByHandle(FPubHandle) instanceof TElPKCS11PublicKeyObject;
            }
          }
        }
        else
          bResult = (obj instanceof TElPKCS11PublicKeyObject) || (obj instanceof TElPKCS11PrivateKeyObject);
      }
      finally
      {
        aSession.releaseObject(new TElPKCS11Object[] {obj});
      }
    }
    return bResult;
  }

  @Override
  public boolean getIsSecret()
  {
    // True only when FHandle names a private key or secret key object. Public objects and a zero
    // handle give false.
    boolean bResult = false;
    TElPKCS11SessionInfo aSession;
    aSession = null;
    bResult = false;
    if (FHandle != 0)
    {
      aSession = getSession();
      TElPKCS11Object obj;
      obj = aSession.acquireObject(FHandle);
      try
      {
        bResult = (obj instanceof TElPKCS11PrivateKeyObject) || (obj instanceof TElPKCS11SecretKeyObject);
      }
      finally
      {
        aSession.releaseObject(new TElPKCS11Object[] {obj});
      }
    }
    return bResult;
  }

  @Override
  public boolean getIsValid()
  {
    // Validity is not checked against the token.
    return true;
  }

  @Override
  public TElCustomCryptoKeyContainer getKeyContainer()
  {
    // No container object is kept for these keys.
    return null;
  }

  public final void generateRSA(int bits, long session, TElCPParameters parameters)
  {
    // Generates an RSA pair on the token with a 65537 public exponent and the requested modulus
    // size. Both objects are token objects and the private one is private, and the flow is the
    // same as generateDSA: edit hook, measure, serialize, generate in the critical section, check,
    // assign, register, reload.
    try
    {
      long Result;
      SB_CK_MECHANISM Mechanism;
      TElPKCS11AttributeList PublicKeyTemplate;
      TElPKCS11AttributeList PrivateKeyTemplate;
      JNI.Pointer pMechanism;
      JNI.Pointer PublicKeyTemplatePtr;
      int[] PublicKeyTemplateSize;
      JNI.Pointer PrivateKeyTemplatePtr;
      int[] PrivateKeyTemplateSize;
      long[] pPublicKey;
      long[] pPrivateKey;
      int uBits;
      long eIndex;
      boolean bFreeObject;
      TElPKCS11Module pModule;
      // Same free-object switch as the other generate methods: true skips registering with the
      // session info.
      bFreeObject = ((parameters == null) ? (boolean)false : SBCryptoProvUtils.getBoolFromBuffer(parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)),false));
      pModule = getModule();
      Mechanism = new SB_CK_MECHANISM(pModule.getPlatformAlignment(), pModule.getPlatformPointerSize(), pModule.getPlatformLongIntSize(), pModule.getAnsiCPaddingMode());
      PublicKeyTemplate = new TElPKCS11AttributeList(pModule.getPlatformAlignment(), pModule.getPlatformPointerSize(), pModule.getPlatformLongIntSize(), pModule.getAnsiCPaddingMode());
      PrivateKeyTemplate = new TElPKCS11AttributeList(pModule.getPlatformAlignment(), pModule.getPlatformPointerSize(), pModule.getPlatformLongIntSize(), pModule.getAnsiCPaddingMode());
      try
      {
        // Mechanism code 0 with no parameter.
        Mechanism.mechanism = 0;
        Mechanism.pParameter = SBDynStruct.nullPtr();
        Mechanism.ulParameterLen = 0;
        pMechanism = Mechanism.getPointer();
        // set modulus size
        uBits = bits;
        // CKA_TOKEN
        PublicKeyTemplate.add(1,true);
        // modulus size in bits
        PublicKeyTemplate.add((long)0x121,uBits);
        // public exponent
        eIndex = 0x10001;
        // eIndex is 0x10001, which is 65537, written through addIntegerOptEnc rather than as a
        // plain byte array.
        PublicKeyTemplate.addIntegerOptEnc((long)0x122,eIndex);
        // CKA_ENCRYPT
        PublicKeyTemplate.add(0x104,true);
        // CKA_VERIFY
        PublicKeyTemplate.add(0x10A,true);
        // The ID goes on both templates, and the subject is added to both further down, so the two
        // objects share them.
        if ((FKeyID != null) && (FKeyID.length > 0))
          PublicKeyTemplate.add(0x102,FKeyID);
        PrivateKeyTemplate.add(1,true);
        // CKA_PRIVATE
        PrivateKeyTemplate.add(2,true);
        if ((FKeyID != null) && (FKeyID.length > 0))
          PrivateKeyTemplate.add(0x102,FKeyID);
        // Attributes 0x105 and 0x108 go only on the private template.
        PrivateKeyTemplate.add(0x105,true);
        PrivateKeyTemplate.add(0x108,true);
        if ((FKeySubject != null) && (FKeySubject.length > 0))
        {
          PublicKeyTemplate.add(0x101,FKeySubject);
          PrivateKeyTemplate.add(0x101,FKeySubject);
        }
        // The handler sees both templates after the defaults and before measuring, so it can add
        // to or override any of them.
        doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair,PublicKeyTemplate,PrivateKeyTemplate);
        // first pass only measures the serialized templates
        PublicKeyTemplateSize = new int[] {0};
        // Passing a null pointer only reports each template's serialized size into the one-element
        // holder.
        PublicKeyTemplate.serialize(SBDynStruct.nullPtr(),PublicKeyTemplateSize);
        PrivateKeyTemplateSize = new int[] {0};
        PrivateKeyTemplate.serialize(SBDynStruct.nullPtr(),PrivateKeyTemplateSize);
        // Both native buffers are allocated at the measured sizes and freed in nested finally
        // blocks, even if generation fails.
        PublicKeyTemplatePtr = JNI.Pointer.getInstance(PublicKeyTemplateSize[0]);
        try
        {
          PrivateKeyTemplatePtr = JNI.Pointer.getInstance(PrivateKeyTemplateSize[0]);
          try
          {
            PublicKeyTemplate.serialize(PublicKeyTemplatePtr,new int[] {PublicKeyTemplateSize[0]});
            PrivateKeyTemplate.serialize(PrivateKeyTemplatePtr,new int[] {PrivateKeyTemplateSize[0]});
            ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
            try
            {
              pPublicKey = new long[] {0};
              pPrivateKey = new long[] {0};
              // Handles come back through one-element arrays. The error check on the next line
              // decides whether they are used.
              Result = SBPKCS11Base.c_GenerateKeyPair(pModule.getHLib(),session,pMechanism,PublicKeyTemplatePtr,PublicKeyTemplate.getCount(),PrivateKeyTemplatePtr,PrivateKeyTemplate.getCount(),pPublicKey,pPrivateKey);
              SBPKCS11Base.pkcs11CheckError(pModule.getHLib(),59,Result);
            }
            finally
            {
              ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
            }
          }
          finally
          {
            PrivateKeyTemplatePtr.free();
          }
        }
        finally
        {
          PublicKeyTemplatePtr.free();
        }
        // Fields are assigned only after the check passed. reset() in generate() has already
        // cleared everything else.
        FAlgorithm = 0x7401;
        FHandle = pPrivateKey[0];
        FPubHandle = pPublicKey[0];
        FSessionHandle = session;
        // unless free objects were requested, register both generated objects with the session
        if (!bFreeObject)
        {
          TElPKCS11SessionInfo sessionInfo;
          // Registration happens only when the session info is found, so an unknown session handle
          // silently skips it.
          sessionInfo = pModule.getSessionByHandle(session);
          if (sessionInfo != null)
          {
            sessionInfo.addGeneratedObject(pPublicKey[0]);
            sessionInfo.addGeneratedObject(pPrivateKey[0]);
          }
        }
        // Reads the modulus and exponent from the new private object and builds FPublicKeyBlob
        // from them.
        reloadPublicKeyInfo();
      }
      finally
      {
        Object[] tmp_0 = new Object[]{PublicKeyTemplate};
        SBUtils.freeAndNil(tmp_0);
        PublicKeyTemplate = (TElPKCS11AttributeList)tmp_0[0];
        Object[] tmp_1 = new Object[]{PrivateKeyTemplate};
        SBUtils.freeAndNil(tmp_1);
        PrivateKeyTemplate = (TElPKCS11AttributeList)tmp_1[0];
        Object[] tmp_2 = new Object[]{Mechanism};
        SBUtils.freeAndNil(tmp_2);
        Mechanism = (SB_CK_MECHANISM)tmp_2[0];
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  public final void generateSecretKey(int bits, long session, TElCPParameters parameters)
  {
    // Generates a secret key on the token with mechanism 0x1080 and a template of uncommented
    // attribute codes, using a length of bits / 8 bytes. The new object is owned by this key, so
    // dropObject removes it later.
    try
    {
      SB_CK_MECHANISM Mechanism;
      TElPKCS11SessionInfo pSession;
      TElPKCS11AttributeList AttributeList;
      JNI.Pointer pMechanism;
      JNI.Pointer AttributeListPtr;
      int[] AttributeListSize;
      TElPKCS11Module pModule;
      long Result;
      long pKey;
      long[] pKeyRef;
      int objIndex;
      boolean bFreeObject;
      // Same free-object switch: true keeps the raw handle and skips registering it with the
      // session.
      bFreeObject = ((parameters == null) ? (boolean)false : SBCryptoProvUtils.getBoolFromBuffer(parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)),false));
      // Any owned object is dropped first so it is not orphaned when FHandle is overwritten below.
      if (FHandle != 0)
        dropObject();
      pModule = getModule();
      pSession = null;
      {
        // Scans the module's sessions for the given handle, like getSession but for an explicit
        // handle rather than FSessionHandle.
        for(int i = 0; i <= (pModule.getSessionCount() - 1); i++)
        {
          if (pModule.getSession(i).getHandle() == session)
          {
            pSession = pModule.getSession(i);
            break;
          }
        }
      }
      // Checked before any native memory is allocated, so an unknown session fails without cleanup
      // work.
      if (pSession == null)
        throw new EElPKCS11CryptoProviderError(88104,"PKCS#11 session not found");
      Mechanism = new SB_CK_MECHANISM(pModule.getPlatformAlignment(), pModule.getPlatformPointerSize(), pModule.getPlatformLongIntSize(), pModule.getAnsiCPaddingMode());
      AttributeList = new TElPKCS11AttributeList(pModule.getPlatformAlignment(), pModule.getPlatformPointerSize(), pModule.getPlatformLongIntSize(), pModule.getAnsiCPaddingMode());
      try
      {
        // The template's meaning comes only from the attribute codes used here. The inline
        // comments next to those lines sit one attribute apart from their code.
        Mechanism.mechanism = 0x1080;
        Mechanism.pParameter = SBDynStruct.nullPtr();
        Mechanism.ulParameterLen = 0;
        pMechanism = Mechanism.getPointer();
        // The first attribute is false, so unlike the key-pair methods this creates a session
        // object rather than a token object.
        AttributeList.add(1,false);
        // Token
        AttributeList.add(2,true);
        // Private
        AttributeList.add(0,(long)0x04);
        // Class
        AttributeList.add(0x104,true);
        // Encrypt
        AttributeList.add(0x105,true);
        // Decrypt
        if ((FKeyID != null) && (FKeyID.length > 0))
          AttributeList.add(0x102,FKeyID);
        if ((FKeySubject != null) && (FKeySubject.length > 0))
          AttributeList.add(0x101,FKeySubject);
        // key length in bytes
        AttributeList.add(0x161,bits >>> 3);
        // The single template is passed in the pubAttrs slot of the hook. The private slot is
        // null.
        doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKey,AttributeList,null);
        // first pass only measures the serialized template
        AttributeListSize = new int[] {0};
        // Sizes the serialized template before allocating native memory for it.
        AttributeList.serialize(null,AttributeListSize);
        AttributeListPtr = JNI.Pointer.getInstance(AttributeListSize[0]);
        try
        {
          AttributeList.serialize(AttributeListPtr,new int[] {AttributeListSize[0]});
          ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
          try
          {
            pKeyRef = new long[] {0};
            // The key is generated inside the provider's critical section. Its handle is copied
            // out before the error check.
            Result = SBPKCS11Base.c_GenerateKey(pModule.getHLib(),session,pMechanism,AttributeListPtr,AttributeList.getCount(),pKeyRef);
            pKey = pKeyRef[0];
            // Raises on a failing return code, so no field changes after a failed generation.
            SBPKCS11Base.pkcs11CheckError(pModule.getHLib(),58,Result);
          }
          finally
          {
            ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
          }
        }
        finally
        {
          AttributeListPtr.free();
        }
        // objIndex is used only in managed mode, where the object is registered and its session
        // index recorded.
        objIndex = 0;
        if (!bFreeObject)
          objIndex = pSession.addGeneratedObject(pKey);
        // Set even in free-object mode, so this key removes the object later in both modes.
        FDisposeTokenObject = true;
      }
      finally
      {
        Object[] tmp_3 = new Object[]{AttributeList};
        SBUtils.freeAndNil(tmp_3);
        AttributeList = (TElPKCS11AttributeList)tmp_3[0];
        Object[] tmp_4 = new Object[]{Mechanism};
        SBUtils.freeAndNil(tmp_4);
        Mechanism = (SB_CK_MECHANISM)tmp_4[0];
      }
      // Free mode keeps the raw handle. Managed mode reads the handle back through the session's
      // object list at the recorded index.
      if (bFreeObject)
        FHandle = pKey;
      else
        FHandle = pSession.getObject(objIndex).getHandle();
      // Session and algorithm are stored after the handle, and only once everything above has
      // succeeded.
      FSessionHandle = session;
      FAlgorithm = 0x7022;
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  //--------------------------------------------------------------------------------
  // <interface name="TElPKCS11CryptoKey.GetKeyProp" type="Method">
  // <description>
  // <p>
  // Returns key properties based on a buffer ID.
  // </p>
  // </description>
  // <param name="Prop">
  // <p>
  // Key property.
  // </p>
  // </param>
  // <param name="Buffer">
  // <p>
  // The buffer where the key property value will be placed.
  // </p>
  // </param>
  // <example>
  // <code>
  // // The example below shows the use of a property identifier to retrieve key
  // properties:
  // var
  // Result : ByteArrayConst;
  // Value : integer;
  // begin
  // Key.GetKeyProp(SB_KEYPROP_PKCS11_KEY_HANDLE, Result);
  // ShowMessage('Key Handle: ' + BuildBigEndian(Result, 0, 8));
  // Key.GetKeyProp(SB_KEYPROP_PKCS11_PUBKEY_HANDLE, Result);
  // ShowMessage('Key public part Handle: ' + BuildBigEndian(Result, 0, 8));
  // Key.GetKeyProp(SB_KEYPROP_DSA_P, Result);
  // ShowMessage('[bits]: ' + IntToStr(ByteArrayConst.length(Result) * 8));
  // Key.GetKeyProp(SB_KEYPROP_RSA_M, Result);
  // ShowMessage('[bits]: ' + IntToStr(ByteArrayConst.length(Result) * 8));
  // Key.GetKeyProp(SB_KEYPROP_RSA_E, Result);
  // ShowMessage('[bits]: ' + IntToStr(ByteArrayConst.length(Result) * 8));
  // Key.GetKeyProp(SB_KEYPROP_EC_CURVE_INT, Result);
  // Value := BigEndianToInteger(Result);
  // ShowMessage('EC Curve ID: ' + IntToHex(Value, 8));
  // end;
  // </code>
  // </example>
  //--------------------------------------------------------------------------------
  @Override
  public byte[] getKeyProp(byte[] i_Prop, byte[] Buffer)
  {
    // Empty fallback used by the branches that have no value, such as unknown EC field types or
    // missing domain values.
    byte[] result = new byte[0];

    // Each branch compares the requested id with a constant by content. A match replaces Buffer,
    // and an unknown id returns the caller's Buffer unchanged.
    if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInt64(FHandle);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInt64(FSessionHandle);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInt64(FPubHandle);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_KEYFORMAT))
    {
      // The key format is always reported as PKCS#1, whatever algorithm the key has.
      Buffer = TByteArrayConst.assign_2(SBCryptoProvPKCS11.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
    {
      // Booleans and integers come back as buffers built by SBCryptoProvUtils, so callers decode
      // them with the matching helpers.
      Buffer = SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_RSA_M))
    {
      Buffer = SBBufferUtils.cloneArray(FRSAM);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_RSA_E))
    {
      Buffer = SBBufferUtils.cloneArray(FRSAE);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_DSA_P))
    {
      Buffer = SBBufferUtils.cloneArray(FDSAP);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_DSA_Q))
    {
      Buffer = SBBufferUtils.cloneArray(FDSAQ);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_DSA_G))
    {
      Buffer = SBBufferUtils.cloneArray(FDSAG);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_DSA_Y))
    {
      Buffer = SBBufferUtils.cloneArray(FDSAY);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_DSA_QBITS))
    {
      // Q bit count is the byte length times 8. Example: a 20-byte FDSAQ gives 160.
      Buffer = SBCryptoProvUtils.getBufferFromInteger((FDSAQ != null ? FDSAQ.length : 0) << 3);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
    {
      // The hash algorithm is always reported as the SHA-1 OID.
      Buffer = TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_CURVE))
    {
      Buffer = SBBufferUtils.cloneArray(FCurveOID);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_Q))
    {
      Buffer = SBBufferUtils.cloneArray(FECQ);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_D))
    {
      Buffer = SBBufferUtils.cloneArray(FECD);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getCurve());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE))
    {
      // Known field types map to their OIDs. Any other value returns the empty array.
      switch (FECDomainParameters.getFieldType())
      {
        case 24577: // prime field
          Buffer = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_FP);
          break;
        case 24578: // binary field
          Buffer = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_F2M);
          break;
        default:
          // unknown field type
          Buffer = result;
          break;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldType());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldBits());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getSubgroupBits());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_FIELD))
    {
      // Only the custom field code maps to an OID. Other fields give the empty array.
      switch (FECDomainParameters.getField())
      {
        case 24832: // custom field
          Buffer = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_CUSTOM);
          break;
        default:
          // unknown field
          Buffer = result;
          break;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getField());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_P))
    {
      // EC domain buffers are copied when present and otherwise come back as the empty array, so a
      // caller never gets null for them.
      if ((FECDomainParameters.getP() != null) && (FECDomainParameters.getP().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getP());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_M))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getM());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_K1))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK1());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_K2))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK2());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_K3))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK3());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_A))
    {
      if ((FECDomainParameters.getA() != null) && (FECDomainParameters.getA().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getA());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_B))
    {
      if ((FECDomainParameters.getB() != null) && (FECDomainParameters.getB().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getB());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_N))
    {
      if ((FECDomainParameters.getN() != null) && (FECDomainParameters.getN().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getN());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_H))
    {
      Buffer = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getH());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_SEED))
    {
      Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getSeed());
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_X))
    {
      if ((FECDomainParameters.getX() != null) && (FECDomainParameters.getX().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getX());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_Y))
    {
      if ((FECDomainParameters.getY() != null) && (FECDomainParameters.getY().length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECDomainParameters.getY());
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_BP))
    {
      // The base point is encoded only when both coordinates exist, using this key's current
      // compression and hybrid flags.
      if (((FECDomainParameters.getX() != null) && (FECDomainParameters.getX().length > 0)) &&
          ((FECDomainParameters.getY() != null) && (FECDomainParameters.getY().length > 0)))
      {
        byte[] x = FECDomainParameters.getX();
        byte[] y = FECDomainParameters.getY();

        // first pass with an empty buffer obtains the required size
        byte[][] point = new byte[1][];
        ArrayHelper.initArrays(point, 0);
        point[0] = result;
        int[] size = {0};
        // First pass into an empty buffer. It only reports the encoded size in size[0].
        SBECCommon.pointToBuffer(x, y, FECDomainParameters, point, size, FECCompressPoints, FECHybridPoints);
        Buffer = point[0];
        int needed = size[0];
        // A zero size means nothing can be encoded, and Buffer keeps whatever the first pass left.
        if (needed != 0)
        {
          // The second pass writes into a buffer of exactly the reported size, and the output is
          // trimmed to the length it reports.
          byte[] sized = (byte[])ArrayHelper.resizeArray(Buffer, new byte[needed], false, true);
          byte[][] point2 = new byte[1][];
          ArrayHelper.initArrays(point2, 0);
          point2[0] = sized;
          int[] size2 = {needed};
          SBECCommon.pointToBuffer(FECDomainParameters.getX(), FECDomainParameters.getY(), FECDomainParameters,
             point2, size2, FECCompressPoints, FECHybridPoints);
          Buffer = (byte[])ArrayHelper.resizeArray(point2[0], new byte[size2[0]],
             false, true);
        }
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_QX))
    {
      if ((FECQX != null) && (FECQX.length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECQX);
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_QY))
    {
      if ((FECQY != null) && (FECQY.length > 0))
      {
        Buffer = SBBufferUtils.cloneArray(FECQY);
      }
      else
      {
        Buffer = result;
      }
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))
    {
      Buffer = SBCryptoProvUtils.getBufferFromBool(FECCompressPoints);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))
    {
      Buffer = SBCryptoProvUtils.getBufferFromBool(FECHybridPoints);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_PKCS11_ID) || SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_ID))
    {
      // The ID is fetched from the token only when none is cached. The result is cached in FKeyID,
      // so later calls skip the token.
      if ((FKeyID == null) || (FKeyID.length == 0))
      {
        // Prefers the working object, then the public object. With neither, nothing is fetched and
        // an empty or null ID is copied out.
        long hObject = (FHandle != 0L) ? FHandle : ((FPubHandle != 0L) ? FPubHandle : 0L);
        try
        {
          // The read uses the provider's FSessionHandle, not this key's session handle.
          if (hObject != 0L)
          {
            // 258 = CKA_ID
            FKeyID = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class,
                ((TElPKCS11CryptoProvider) FCryptoProvider).FModule,
                ((TElPKCS11CryptoProvider) FCryptoProvider).FSessionHandle, hObject, 258L);
          }
        }
        catch (Exception __ex)
        {
          // An exception is rethrown only when the default handler asks for it. Otherwise it is
          // dropped and the cached ID stays as it was.
          if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
          {
            throw __ex;
          }
        }
      }
      Buffer = SBBufferUtils.cloneArray(FKeyID);
    }
    else if (SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT) || SBBufferUtils.compareContent(i_Prop, SBCryptoProv.SB_KEYPROP_SUBJECT))
    {
      if ((FKeySubject == null) || (FKeySubject.length == 0))
      {
        // Same lazy lookup as the ID branch, for the subject, with the same handle preference and
        // exception handling.
        long hObject = (FHandle != 0L) ? FHandle : ((FPubHandle != 0L) ? FPubHandle : 0L);
        try
        {
          if (hObject != 0L)
          {
            // 257 = CKA_SUBJECT
            FKeySubject = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class,
                ((TElPKCS11CryptoProvider) FCryptoProvider).FModule,
                ((TElPKCS11CryptoProvider) FCryptoProvider).FSessionHandle, hObject, 257L);
          }
        }
        catch (Exception __ex)
        {
          if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
          {
            throw __ex;
          }
        }
      }
      Buffer = SBBufferUtils.cloneArray(FKeySubject);
    }
    // Every matched branch has assigned a fresh buffer, so the caller never receives a field's own
    // array.
    return Buffer;
  }

  // <exclude/>
  @Override
  public int getMode()
  {
    // Cipher modes are not supported for these keys.
    throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
  }

     /**
      * Every token access goes through here. It throws unless the provider is a PKCS#11 provider
      * with a loaded module.
      */
     public final TElPKCS11Module getModule() {
            TElPKCS11CryptoProvider provider = FCryptoProvider instanceof TElPKCS11CryptoProvider? (TElPKCS11CryptoProvider) FCryptoProvider : null;
           TElPKCS11Module module = (provider != null) && (provider.FModule != null) ? provider.FModule : null;
            if (module == null) {
                    throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
            }

            return module;
     }

    public final TElPKCS11SessionInfo getSession() {
        TElPKCS11SessionInfo result = null;
        TElPKCS11Module m = null;
        m = getModule();

        // Linear search by handle, with the first match winning.
        for (int i = 0, ub = m.getSessionCount() - 1; i <= ub; i++) {
            if (m.getSession(i).getHandle() == FSessionHandle) {
                result = m.getSession(i);
                break;
            }
        }
        // A key without a matching session fails here, so every method that calls getSession fails
        // the same way.
        if (result == null) {
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
        }

        return result;
    }

    /**
     * Returns a key for the public part, or null when none can be found. An in-memory public key
     * is first turned into a session object, and a lone public handle is promoted to FHandle; in
     * both cases this key itself is returned. For a private object, a new key is created that
     * points at the matching public object.
     */
    public final TElCustomCryptoKey getPublic() {
        TElCustomCryptoKey result;

        result = null;
        // importPublic below sees FORCE_OBJECT_CREATION true and PERSISTENT false, so it creates a
        // session object from FPublicKeyBlob and sets FPubHandle.
        if (FInMemoryPublicKey) {
            TElCPParameters parameters = new TElCPParameters();
            try {
                parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION),
                        SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
                parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT),
                        SBCryptoProvUtils.getBufferFromBool(false), (byte) 0);
                // FPubHandle is still 0 at this point, because only the deferred path of
                // importPublic sets the in-memory flag, so importPublic's existing-object check
                // passes.
                importPublic(FPublicKeyBlob, 0, FPublicKeyBlob != null ? FPublicKeyBlob.length : 0, parameters);
                // The new public object becomes the working object, and this key is returned.
                FHandle = FPubHandle;
            } finally {
                Object[] Temp = new Object[]{parameters};
                SBUtils.freeAndNil(Temp);
                parameters = (TElCPParameters) Temp[0];
            }
            result = this;
        } else if (FHandle != 0) {
            // Looks at the class of FHandle's object to find where the public key lives.
            TElPKCS11SessionInfo session = getSession();
            // public key object acquired separately for a private key; released below
            TElPKCS11Object o = null;
            TElPKCS11Object pubKey;

            // k is released in finally whichever branch runs.
            TElPKCS11Object k = session.acquireObject(FHandle);
            try {
                // A public working object is its own public part.
                if (k instanceof TElPKCS11PublicKeyObject) {
                    pubKey = k;
                } else if (k instanceof TElPKCS11PrivateKeyObject) {
                    // A private key is matched to a public object by subject when it has one,
                    // otherwise by key ID, and otherwise through FPubHandle. o stays null if none
                    // of these applies.
                    if (((TElPKCS11PrivateKeyObject) k).getSubject() != null && ((TElPKCS11PrivateKeyObject) k).getSubject().length > 0) {
                        o = session.acquireObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, ((TElPKCS11PrivateKeyObject) k).getSubject(), ((TElPKCS11PrivateKeyObject) k).getKeyID());
                    } else if (((TElPKCS11PrivateKeyObject) k).getKeyID() != null && ((TElPKCS11PrivateKeyObject) k).getKeyID().length > 0) {
                        o = session.acquireObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, ((TElPKCS11PrivateKeyObject) k).getSubject(), ((TElPKCS11PrivateKeyObject) k).getKeyID());
                    } else if (FPubHandle != 0) {
                        o = session.acquireObject(FPubHandle);
                    }
                    // pubKey may be null here, and then the method returns null.
                    pubKey = o;
                } else {
                    throw new EElPKCS11CryptoProviderError(88102, "Object is not a private key");
                }
                if (pubKey != null) {
                    // The new key gets only the public object's handle, through setKeyProp. Its
                    // session handle comes from whatever createKey gives it.
                    result = getCryptoProvider().createKey(FAlgorithm, 0, null);
                    if (result != null) {
                        ((TElPKCS11CryptoKey) result).setKeyProp(
                                TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
                                SBCryptoProvUtils.getBufferFromInt64(pubKey.getHandle()));
                    }
                }
            } finally {
                // Both acquired objects are released. o may be null when no public object was
                // looked up.
                session.releaseObject(new TElPKCS11Object[]{k});
                session.releaseObject(new TElPKCS11Object[]{o});
            }
        } else if (FPubHandle != 0) {
            // No working object but a public one: the public handle becomes FHandle and this key
            // is returned.
            FHandle = FPubHandle;
            result = this;
        }

        return result;
    }

    @Override
    public byte[] getValue() {

        byte[] result;
        // Only symmetric or MAC keys have a readable value. Other algorithms throw.
        if (!(SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) || SBConstants.isMACAlgorithm(FAlgorithm))) {
            throw new EElPKCS11CryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
        }

        // A key with no object returns an empty array rather than throwing.
        if (FHandle == 0) {
            result = SBUtils.emptyArray();
        } else {
            TElPKCS11SecretKeyObject k = null;

            // The object is acquired from this key's session and released in finally. A non-secret
            // object throws.
            TElPKCS11Object o = getSession().acquireObject(FHandle);
            try {
                if (o instanceof TElPKCS11SecretKeyObject) {
                    k = (TElPKCS11SecretKeyObject) o;
                } else {
                    throw new EElPKCS11CryptoProviderError(88102, "Object is not a secret key");
                }

                // 17 = CKA_VALUE
                result = SBBufferUtils.cloneArray(k.getAttribute(17L));
            } finally {
                // getSession() is called again for the release and resolves to the same session by
                // FSessionHandle.
                getSession().releaseObject(new TElPKCS11Object[]{o});
            }
        }

        return result;
    }

    @Override
    public void importPublic(byte[] buffer, int offset, int size, TElCPParameters parameters) {
        TElPKCS11AttributeList pubAttrs;
        boolean persistent;
        boolean forceCreate;
        TElPKCS11SessionInfo session;
        byte[] modulusVal = new byte[0];
        byte[] publicExponentVal = new byte[0];
        byte[] algIdVal = new byte[0];
        int modulusLen;
        int publicExponentLen;
        int i;

        // The return value is discarded.
        SBUtils.emptyArray();
        // FPublicKeyBlob is resized to size bytes, and the caller's bytes from offset are copied
        // in. This happens before the existing-object check, so the blob is replaced even when
        // that check throws.
        byte[] blob = (byte[]) ArrayHelper.resizeArray(FPublicKeyBlob, new byte[size], false, true);
        FPublicKeyBlob = blob;
        SBBufferUtils.sbMove(buffer, offset, blob, 0, blob != null ? blob.length : 0);
        // For RSA, decodes the modulus and exponent from the new blob into FRSAM and FRSAE. Other
        // algorithms are untouched here.
        refreshPublicKeyValues();
        // A key may hold only one public object, so importing over an existing FPubHandle is
        // rejected.
        if (FPubHandle != 0) {
            throw new EElPKCS11CryptoProviderError(88079, "Cannot import public key to an existing key object");
        }
        session = getSession();
        // Both flags default to false when the parameter is absent.
        persistent = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), false);
        forceCreate = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION), false);
        // Creates the object now when persistent, when delayed import is off, or when forced.
        // Otherwise only the in-memory flag is set. Example: persistent false,
        // FDelayedPublicKeyImport true and force false keep the key in memory until getPublic.
        if (persistent || !(((TElPKCS11CryptoProviderOptions) (((TElPKCS11CryptoProvider) FCryptoProvider).getOptions())).FDelayedPublicKeyImport) || forceCreate) {
            pubAttrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformAlignment(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformPointerSize(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getPlatformLongIntSize(), ((TElPKCS11CryptoProvider) FCryptoProvider).FModule.getAnsiCPaddingMode());
            try {
                // The PKCS#11-specific label wins. The generic label is used only when it is
                // empty.
                byte[] bytes1 = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), SBUtils.emptyArray());
                if (bytes1 == null || bytes1.length == 0) {
                    bytes1 = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL), SBUtils.emptyArray());
                }
                if (bytes1 != null && bytes1.length > 0) {
                    pubAttrs.add(3L, bytes1); // CKA_LABEL
                }
                // The ID follows the same fallback, and may then be generated by the provider when
                // AutoGenerateKeyIDs is on.
                bytes1 = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
                if (bytes1 == null || bytes1.length == 0) {
                    bytes1 = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
                }
                if (bytes1 == null || bytes1.length == 0) {
                    if (FCryptoProvider.getOptions().getAutoGenerateKeyIDs()) {
                        bytes1 = ((TElPKCS11CryptoProvider) FCryptoProvider).generateKeyID();
                    }
                }
                if (bytes1 != null && bytes1.length > 0) {
                    pubAttrs.add(258L, bytes1); // CKA_ID
                }
                // A private copy of the caller's range, decoded by the RSA branch.
                byte[] buf = SBBufferUtils.cloneArray(buffer, offset, size);
                switch (FAlgorithm) {
                    case 29697: { // RSA
                        // Decoding is two-pass: the first call with empty buffers reports the
                        // modulus and exponent sizes.
                        pubAttrs.add(256L, 0L); // CKA_KEY_TYPE = CKK_RSA
                        // first pass only obtains the component sizes
                        byte[][] modulusRef = new byte[1][];
                        ArrayHelper.resetElement(modulusRef, 0);
                        modulusRef[0] = modulusVal;
                        int[] modulusLenRef = new int[1];
                        int[] modulusSizeRef = {0};
                        byte[][] exponentRef = new byte[1][];
                        ArrayHelper.resetElement(exponentRef, 0);
                        exponentRef[0] = publicExponentVal;
                        int[] exponentSizeRef = {0};
                        byte[][] algIdRef = new byte[1][];
                        ArrayHelper.resetElement(algIdRef, 0);
                        algIdRef[0] = algIdVal;
                        SBRSA.decodePublicKey(buf, modulusRef, modulusSizeRef, exponentRef, exponentSizeRef, algIdRef, true);
                        modulusVal = modulusRef[0];
                        modulusLen = modulusSizeRef[0];
                        publicExponentVal = exponentRef[0];
                        publicExponentLen = exponentSizeRef[0];
                        algIdVal = algIdRef[0];
                        // Buffers of the reported sizes are prepared, and their capacities passed
                        // as the length holders for the second call.
                        byte[] newModulus = new byte[modulusLen];
                        modulusLenRef[0] = modulusLen;
                        modulusVal = (byte[]) ArrayHelper.resizeArray(modulusVal, newModulus, false, true);
                        publicExponentVal = (byte[]) ArrayHelper.resizeArray(publicExponentVal, new byte[publicExponentLen], false, true);
                        byte[][] modulusRef2 = new byte[1][];
                        ArrayHelper.resetElement(modulusRef2, 0);
                        modulusRef2[0] = modulusVal;
                        byte[][] exponentRef2 = new byte[1][];
                        ArrayHelper.resetElement(exponentRef2, 0);
                        exponentRef2[0] = publicExponentVal;
                        int[] exponentLenRef = {publicExponentLen};
                        byte[][] algIdRef2 = new byte[1][];
                        ArrayHelper.resetElement(algIdRef2, 0);
                        algIdRef2[0] = algIdVal;
                        // The second call fills the modulus and exponent and reports their final
                        // lengths.
                        SBRSA.decodePublicKey(buf, modulusRef2, modulusLenRef, exponentRef2, exponentLenRef, algIdRef2, true);
                        modulusVal = modulusRef2[0];
                        modulusLen = modulusLenRef[0];
                        publicExponentVal = exponentRef2[0];
                        publicExponentLen = exponentLenRef[0];
                        // truncateZeros cuts each component to its reported length before it goes
                        // into the template.
                        byte[] modulus = SBCryptoProvPKCS11.truncateZeros(modulusVal, modulusLen);
                        byte[] publicExponent = SBCryptoProvPKCS11.truncateZeros(publicExponentVal, publicExponentLen);
                        pubAttrs.add(288L, modulus); // CKA_MODULUS
                        pubAttrs.add(290L, publicExponent); // CKA_PUBLIC_EXPONENT
                        pubAttrs.add(260L, true); // CKA_ENCRYPT
                        break;
                    }
                    case 29698: { // DSA
                        // Every caller parameter is applied through setKeyProp, which is how P, Q
                        // and G reach FDSAP, FDSAQ and FDSAG. Handle parameters here would also
                        // trigger a reload.
                        if (parameters != null) {
                            int ubp = parameters.getCount() - 1;
                            i = -1;
                            if (ubp >= 0) {
                                do {
                                    i++;
                                    byte[] ca0 = parameters.getOID(i);
                                    byte[] ca1 = parameters.getValue(i);
                                    setKeyProp(ca0, ca1);
                                } while (ubp > i);
                            }
                        }
                        // The buffer is unwrapped from its ASN.1 attribute encoding, and its
                        // content becomes Y.
                        byte[] dsaY = SBASN1Tree.unformatAttributeValue(SBBufferUtils.cloneArray(buffer, offset, size), new int[1]);
                        setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), dsaY);
                        pubAttrs.add(256L, 1L); // CKA_KEY_TYPE = CKK_DSA
                        pubAttrs.add(304L, FDSAP); // CKA_PRIME
                        pubAttrs.add(305L, FDSAQ); // CKA_SUBPRIME
                        pubAttrs.add(306L, FDSAG); // CKA_BASE
                        pubAttrs.add(17L, FDSAY); // CKA_VALUE
                        break;
                    }

                    // The curve must already be in FCurveOID or arrive as an SB_KEYPROP_EC_CURVE
                    // parameter, because the template normalizes FCurveOID.
                    case 29701:
                    case 29702: { // EC
                        if (parameters != null) {
                            int ubp = parameters.getCount() - 1;
                            i = -1;
                            if (ubp >= 0) {
                                do {
                                    i++;
                                    byte[] ca0 = parameters.getOID(i);
                                    byte[] ca1 = parameters.getValue(i);
                                    setKeyProp(ca0, ca1);
                                } while (ubp > i);
                            }
                        }
                        // The raw buffer becomes FECQ.
                        byte[] buffer1 = SBBufferUtils.cloneArray(buffer, offset, size);
                        setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), buffer1);
                        // The point is wrapped as an OCTET STRING (tag 4) for the token's point
                        // attribute.
                        byte[] tba = SBASN1Tree.formatAttributeValue(4, FECQ);
                        pubAttrs.add(256L, 3L); // CKA_KEY_TYPE = CKK_EC
                        pubAttrs.add(384L, normalizeCurveOID(FCurveOID)); // CKA_EC_PARAMS
                        pubAttrs.add(385L, tba); // CKA_EC_POINT
                        break;
                    }
                    // Algorithms without a branch are rejected before any object is created. The
                    // attribute list is still freed in finally.
                    default: {
                        throw new EElPKCS11CryptoProviderError(88085, "Unsupported public key format");
                    }
                }

                pubAttrs.add(266L, true); // CKA_VERIFY

                // The handler sees the finished public template, with its key type, components and
                // verify flag.
                doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey, pubAttrs, null);

                ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();
                try {
                    // Created inside the critical section. The token flag equals persistent, and
                    // the private flag is false.
                    FPubHandle = session.getObject(session.addObject(TSBPKCS11ObjectType.otPublicKey, persistent, false, true, pubAttrs)).getHandle();
                } finally {
                    ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
                }

                // The public part now lives in a token or session object, so the in-memory flag is
                // cleared.
                FInMemoryPublicKey = false;

            } finally {
                Object[] Temp = new Object[]{pubAttrs};
                SBUtils.freeAndNil(Temp);
                pubAttrs = (TElPKCS11AttributeList) Temp[0];
            }
        } else {
            // Deferred: only the local blob and fields hold the key until getPublic forces an
            // object.
            FInMemoryPublicKey = true;
        }
    }
	
	/**
	 * Limit compared against the template index in importSecret's retry loop. Indexes 0 and 1 are
	 * tried.
	 */
	static int importSecret$$406$SB_SMART_MODE_TPL_COUNT = 2;
	
	/**
	 * Creates a private key object, and by default a matching public (or, for DH, domain
	 * parameters) object, from an encoded key blob. Label and ID are shared by both templates.
	 * Each algorithm decodes its own components, and the private object can be created with
	 * smart-mode template retries.
	 */
	@Override
	public void importSecret(byte[] buf, int offset, int size,
		TElCPParameters parameters) {
		try {
			byte[] R = new byte[0];
			byte[] S = new byte[0];
			byte[] rd = new byte[0];
			byte[] Q = new byte[0];
			byte[] A = new byte[0];
			byte[] P = new byte[0];
			byte[] G = new byte[0];
			byte[] X = new byte[0];
			// Carries the owner, the private attribute list and the Sensitive flag for the
			// smart-mode helpers.
			PKCS11KeyAttributesState nestedVars = new PKCS11KeyAttributesState();
			boolean PublicKeyFirst;
			TElASN1ConstrainedTag ASN1Tag;
			byte[] S2;
			TElPKCS11SessionInfo Sess;
			{
				nestedVars.savedAttrs = null;
				nestedVars.savedSensitive = false;
				nestedVars.owner = this;
				byte[] ID;
				byte[] Label;
				S2 = SBUtils.emptyArray();
				Label = SBUtils.emptyArray();
				PublicKeyFirst = SBCryptoProvUtils.getBoolParameter(parameters,
						TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBLIC_KEY_FIRST),
						false);
				TElPKCS11CryptoKey $self = nestedVars.owner;
				// The key must not already have a working object.
				if ($self.FHandle != 0) {
					throw new EElPKCS11CryptoProviderError(
						88079, "Cannot import secret key to an existing key object");
				}
				Sess = nestedVars.owner.getSession();
				// Attrs holds the private object's template, and PublicAttrs that of the public or
				// domain object.
				nestedVars.Attrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).FModule.getPlatformAlignment(), ((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).FModule.getPlatformPointerSize(), ((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).FModule.getPlatformLongIntSize(), ((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).FModule.getAnsiCPaddingMode());
				TElPKCS11AttributeList PublicAttrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).FModule.getPlatformAlignment(), ((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).FModule.getPlatformPointerSize(), ((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).FModule.getPlatformLongIntSize(), ((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).FModule.getAnsiCPaddingMode());
				try {
					{
						Label = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), SBUtils.emptyArray());
						if ((Label == null) || Label.length == 0) {
							Label = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL), SBUtils.emptyArray());
						}
						if (Label != null && Label.length > 0) {
							// CKA_LABEL
							nestedVars.Attrs.add(3L, (byte[]) (Label));
							PublicAttrs.add(3L, (byte[]) (Label));
						}
					}
					{
						ID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
						if ((ID == null) || ID.length == 0) {
							ID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
						}
						if ((ID == null) || ID.length == 0) {
							if (nestedVars.owner.FCryptoProvider.getOptions().getAutoGenerateKeyIDs()) {
								ID = ((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).generateKeyID();
							}
						}
						if (ID != null && ID.length > 0) {
							// CKA_ID
							nestedVars.Attrs.add(258L, (byte[]) (ID));
							PublicAttrs.add(258L, (byte[]) (ID));
						}
					}
					// Attributes 259 and 354 are added only when the caller gave SENSITIVE, and
					// always as opposites. Example: SENSITIVE false gives 259 false and 354 true.
					if ((parameters != null) && parameters.indexOf(
						TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE)) >= 0) {
						nestedVars.Sensitive = SBCryptoProvUtils.getBoolParameter(parameters,
								TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE),
								true);
						// CKA_SENSITIVE and CKA_EXTRACTABLE
						nestedVars.Attrs.add(259L, (boolean) (nestedVars.Sensitive));
						nestedVars.Attrs.add(354L, (boolean) (!nestedVars.Sensitive));
					}
					// Defaults when absent: session object (Persistent false), private object
					// (Private true), and a public object is created (AddPublic true).
					boolean Persistent = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), false);
					boolean Private = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE), true);
					boolean AddPublic = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC), true);
					// A private copy of the caller's range that both decode passes read.
					byte[] KeyBlob = SBBufferUtils.cloneArray(buf, offset, size);
					switch ((nestedVars.owner.FAlgorithm)) {
					// RSA decodes eight components with a size-query pass followed by a fill pass.
					case 29697: {
						// RSA: CKA_KEY_TYPE = CKK_RSA
						nestedVars.Attrs.add(256L, 0L);
						PublicAttrs.add(256L, 0L);
						// first call with empty buffers to obtain the component sizes
						byte[][] X0 = {R};
						int[] X1 = {0};
						byte[][] X2 = {S};
						int[] X3 = {0};
						byte[][] X4 = {rd};
						int[] X5 = {0};
						byte[][] X6 = {Q};
						int[] X7 = {0};
						byte[][] X8 = {A};
						int[] X9 = {0};
						byte[][] X10 = {P};
						int[] X11 = {0};
						byte[][] X12 = {G};
						int[] X13 = {0};
						byte[][] X14 = {X};
						int[] X15 = {0};
						// First pass: every buffer is empty, so only the length holders are
						// filled.
						SBRSA.decodePrivateKey(KeyBlob, X0, X1, X2, X3, X4, X5, X6, X7, X8, X9, X10, X11, X12, X13, X14, X15);
						int len = X1[0];
						byte[] start = new byte[len];
						start = (byte[]) (ArrayHelper.resizeArray(X0[0], start,
							false, true));
						int len2 = X3[0];
						byte[] start2 = new byte[len2];
						start2 = (byte[]) (ArrayHelper.resizeArray(X2[0], start2,
							false, true));
						int len3 = X5[0];
						byte[] start3 = new byte[len3];
						start3 = (byte[]) (ArrayHelper.resizeArray(X4[0], start3,
							false, true));
						int len4 = X7[0];
						byte[] start4 = new byte[len4];
						start4 = (byte[]) (ArrayHelper.resizeArray(X6[0], start4,
							false, true));
						int len5 = X9[0];
						byte[] start5 = new byte[len5];
						start5 = (byte[]) (ArrayHelper.resizeArray(X8[0], start5,
							false, true));
						int len6 = X11[0];
						byte[] start6 = new byte[len6];
						start6 = (byte[]) (ArrayHelper.resizeArray(X10[0], start6,
							false, true));
						int len7 = X13[0];
						byte[] start7 = new byte[len7];
						start7 = (byte[]) (ArrayHelper.resizeArray(X12[0], start7,
							false, true));
						int len8 = X15[0];
						byte[] start8 = new byte[len8];
						start8 = (byte[]) (ArrayHelper.resizeArray(X14[0], start8,
							false, true));
						
						byte[][] Y0 = {start};
						int[] Y1 = {len};
						byte[][] Y2 = {start2};
						int[] Y3 = {len2};
						byte[][] Y4 = {start3};
						int[] Y5 = {len3};
						byte[][] Y6 = {start4};
						int[] Y7 = {len4};
						byte[][] Y8 = {start5};
						int[] Y9 = {len5};
						byte[][] Y10 = {start6};
						int[] Y11 = {len6};
						byte[][] Y12 = {start7};
						int[] Y13 = {len7};
						byte[][] Y14 = {start8};
						int[] Y15 = {len8};
						// Second pass into buffers of the reported sizes. The holders end with the
						// actual lengths.
						SBRSA.decodePrivateKey(KeyBlob, Y0, Y1, Y2, Y3, Y4, Y5, Y6, Y7, Y8, Y9, Y10, Y11, Y12, Y13, Y14, Y15);
						// Each component is cut to its reported length before it is stored.
						byte[] Modulus = SBCryptoProvPKCS11.truncateZeros(Y0[0],
							Y1[0]);
						byte[] Exp = SBCryptoProvPKCS11.truncateZeros(Y2[0],
							Y3[0]);
						byte[] D = SBCryptoProvPKCS11.truncateZeros(Y4[0],
							Y5[0]);
						byte[] P0 = SBCryptoProvPKCS11.truncateZeros(Y6[0],
							Y7[0]);
						byte[] Q0 = SBCryptoProvPKCS11.truncateZeros(Y8[0],
							Y9[0]);
						byte[] DP0 = SBCryptoProvPKCS11.truncateZeros(Y10[0],
							Y11[0]);
						byte[] DQ0 = SBCryptoProvPKCS11.truncateZeros(Y12[0],
							Y13[0]);
						byte[] InvQ0 = SBCryptoProvPKCS11.truncateZeros(Y14[0],
							Y15[0]);
						// The eight decoded components go into the private template in decoding
						// order, under attributes 288 to 296.
						nestedVars.Attrs.add(288L, (byte[]) (Modulus));
						nestedVars.Attrs.add(290L, (byte[]) (Exp));
						nestedVars.Attrs.add(291L, (byte[]) (D));
						nestedVars.Attrs.add(292L, (byte[]) (P0));
						nestedVars.Attrs.add(293L, (byte[]) (Q0));
						nestedVars.Attrs.add(294L, (byte[]) (DP0));
						nestedVars.Attrs.add(295L, (byte[]) (DQ0));
						nestedVars.Attrs.add(296L, (byte[]) (InvQ0));
						// Attributes 261 and 264 are set only on the private template.
						nestedVars.Attrs.add(261L, true);
						nestedVars.Attrs.add(264L, true);
						// The public template gets only the modulus, the exponent and its two
						// usage flags.
						PublicAttrs.add(288L,
							(byte[]) (Modulus));
						PublicAttrs.add(290L,
							(byte[]) (Exp));
						PublicAttrs.add(260L, true);
						PublicAttrs.add(266L, true);
					}
					break;
					// DSA decodes five components, which later code uses as P, Q, G, Y and X, with
					// the same two-pass pattern.
					case 29698: {
						// DSA: CKA_KEY_TYPE = CKK_DSA
						nestedVars.Attrs.add(256L, 1L);
						PublicAttrs.add(256L, 1L);
						// first call with empty buffers to obtain the component sizes
						byte[][] P1 = {R};
						int[] P2 = {0};
						byte[][] P3 = {S};
						int[] P4 = {0};
						byte[][] P5 = {rd};
						int[] P6 = {0};
						byte[][] P7 = {Q};
						int[] P8 = {0};
						byte[][] P9 = {A};
						int[] P10 = {0};
						SBDSA.decodePrivateKey(KeyBlob, P1, P2, P3, P4, P5, P6, P7, P8, P9, P10);
						int len = P2[0];
						byte[] start = new byte[len];
						start = (byte[]) (ArrayHelper.resizeArray(P1[0], start,
							false, true));
						int len2 = P4[0];
						byte[] start2 = new byte[len2];
						start2 = (byte[]) (ArrayHelper.resizeArray(P3[0], start2,
							false, true));
						int len3 = P6[0];
						byte[] start3 = new byte[len3];
						start3 = (byte[]) (ArrayHelper.resizeArray(P5[0], start3,
							false, true));
						int len4 = P8[0];
						byte[] start4 = new byte[len4];
						start4 = (byte[]) (ArrayHelper.resizeArray(P7[0], start4,
							false, true));
						// The private value's buffer is made at least 20 bytes. Example: XLen 18
						// gives Pad 2, and XLen 20 or more gives Pad 0.
						int len5 = P10[0];
						// the private value gets room for at least 20 bytes
						int Pad = (len5 < 0x14) ? (0x14 - len5) : (0);
						byte[] start5 = new byte[len5 + Pad];
						start5 = (byte[]) (ArrayHelper.resizeArray(P9[0], start5,
							false, true));
						
						byte[][] D1 = {start};
						int[] D2 = {len};
						byte[][] D3 = {start2};
						int[] D4 = {len2};
						byte[][] D5 = {start3};
						int[] D6 = {len3};
						byte[][] D7 = {start4};
						int[] D8 = {len4};
						byte[][] D9 = {start5};
						int[] D10 = {len5};
						// Second pass. D10 passes len5 as the X capacity, and the buffer holds Pad
						// extra bytes beyond it.
						SBDSA.decodePrivateKey(KeyBlob, D1, D2, D3, D4, D5, D6, D7, D8, D9, D10);
						byte[] P0 = D1[0];
						int PLen = D2[0];
						byte[] Q1 = D3[0];
						int QLen = D4[0];
						byte[] G1 = D5[0];
						int GLen = D6[0];
						byte[] Y0 = D7[0];
						int YLen = D8[0];
						byte[] X0 = D9[0];
						int XLen = D10[0];
						// left-pad the private value with zeros
						SBBufferUtils.sbMove((byte[]) (X0),
							(int) (0), (byte[]) (X0),
							(int) (Pad), (int) (XLen));
						SBBufferUtils.fillChar((byte[]) (X0),
							(int) (Pad), (byte) 0, (int) (0));
						// Each component is cut to its reported length. The private template gets
						// P, Q, G and the padded X.
						nestedVars.Attrs.add(304L,
							(byte[]) (SBBufferUtils.cloneArray(
								P0, 0, PLen)));
						nestedVars.Attrs.add(305L,
							(byte[]) (SBBufferUtils.cloneArray(
								Q1, 0, QLen)));
						nestedVars.Attrs.add(306L,
							(byte[]) (SBBufferUtils.cloneArray(
								G1, 0, GLen)));
						// X is taken as XLen + Pad bytes after being moved right by Pad, so a
						// short value is stored at 20 bytes.
						nestedVars.Attrs.add(17L,
							(byte[]) (SBBufferUtils.cloneArray(
								X0, 0, XLen + Pad)));
						PublicAttrs.add(304L,
							(byte[]) (SBBufferUtils.cloneArray(
								P0, 0, PLen)));
						PublicAttrs.add(305L,
							(byte[]) (SBBufferUtils.cloneArray(
								Q1, 0, QLen)));
						PublicAttrs.add(306L,
							(byte[]) (SBBufferUtils.cloneArray(
								G1, 0, GLen)));
						// The public template stores Y under the same value attribute that holds X
						// in the private template.
						PublicAttrs.add(17L,
							(byte[]) (SBBufferUtils.cloneArray(
								Y0, 0, YLen)));
						nestedVars.Attrs.add(264L,
							true);
						PublicAttrs.add(266L, true);
					}
					break;
					// EC reads a DER private key structure. Both templates take the curve from
					// FCurveOID, which caller parameters can set before the blob is parsed.
					case 29701:
					case 29702: {
						// EC
						byte[] R0;
						byte[] S0;
						// Caller parameters are applied first so a curve given there is in
						// FCurveOID before the templates are built.
						int cnt = parameters.getCount() - 1;
						if (cnt >= 0) {
							for (int i = 0; i <= cnt; i++) {
								nestedVars.owner.setKeyProp(
									parameters.getOID(i),
									parameters.getValue(i));
							}
						}
						TElASN1ConstrainedTag ASN1TagInner = TElASN1ConstrainedTag.createInstance();
						try {
							SBBufferUtils.sbMove((byte[]) (buf), (int) (offset),
								(byte[]) (ArrayHelper.resizeArray(S2,
									new byte[(int) (size)], false, true)),
								(int) (0), (int) (size));
							// The blob must parse as ASN.1 with exactly one top-level element.
							if (!ASN1TagInner.loadFromBuffer((byte[]) (buf),
								offset, size)) {
								throw new EElCryptoKeyError(
									88070,
									"Invalid secret key");
							}
							if (ASN1TagInner.getCount() != 1) {
								throw new EElCryptoKeyError(
									88070,
									"Invalid secret key");
							}
							ASN1Tag = (TElASN1ConstrainedTag) (ASN1TagInner
								.getField(0));
							// That element must be a SEQUENCE (0x30) with at least three fields:
							// an INTEGER, an OCTET STRING and a constructed context tag [1]
							// (0xA1).
							if (!ASN1Tag.checkType((byte) 0x30, true)
								|| (ASN1Tag.getCount() < 3)
								|| !ASN1Tag.getField(0).checkType((byte) 0x02,
									false)
								|| !ASN1Tag.getField(1).checkType((byte) 0x04,
									false)
								|| !ASN1Tag.getField(2).checkType((byte) 0xA1,
									true)
							) {
								throw new EElCryptoKeyError(
									88070,
									"Invalid secret key");
							}
							// The version INTEGER must equal 1.
							if (SBASN1Tree.asn1ReadInteger(
								(TElASN1SimpleTag) ASN1Tag.getField(0)) != 1) {
								throw new EElCryptoKeyError(
									88070,
									"Invalid secret key");
							}
							// The OCTET STRING content is the private scalar.
							S0 = SBBufferUtils
								.cloneArray(
									((TElASN1SimpleTag) (ASN1Tag.getField(1)))
										.getContent());
							// The [1] tag must hold a BIT STRING (0x03) carrying the public point.
							TElASN1ConstrainedTag ASN1Tag2 = (TElASN1ConstrainedTag) (ASN1Tag
								.getField(2));
							if ((~ASN1Tag2.getCount() == 1)
								|| !ASN1Tag2.getField(0).checkType((byte) 0x03,
									false)
							) {
								throw new EElCryptoKeyError(
									88070,
									"Invalid secret key");
							}
							// Trimming leading zeros removes the BIT STRING's leading unused-bits
							// byte when it is 0, leaving the point bytes.
							R0 = SBBufferUtils
								.trimLeadingZeros(((TElASN1SimpleTag) (ASN1Tag2
									.getField(0))).getContent());
							// The scalar and point are also kept in FECD and FECQ through
							// setKeyProp.
							nestedVars.owner.setKeyProp(
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_EC_D),
								(byte[]) (S0));
							nestedVars.owner.setKeyProp(
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q),
								(byte[]) (R0));
						} finally {
							{
								Object[] o = {ASN1TagInner};
								SBUtils.freeAndNil(o);
								ASN1TagInner = (TElASN1ConstrainedTag) (o[0]);
							}
						}
						// CKA_KEY_TYPE = CKK_EC
						nestedVars.Attrs.add(256L, 3L);
						PublicAttrs.add(256L, 3L);
						// Both templates get the curve in normalized DER OBJECT IDENTIFIER form.
						byte[] i = nestedVars.owner.normalizeCurveOID(
							nestedVars.owner.FCurveOID);
						nestedVars.Attrs.add(384L,
							(byte[]) (i));
						nestedVars.Attrs.add(17L,
							(byte[]) (S0));
						nestedVars.Attrs.add(264L,
							true);
						i = nestedVars.owner.normalizeCurveOID(
							nestedVars.owner.FCurveOID);
						PublicAttrs.add(384L,
							(byte[]) (i));
						PublicAttrs.add(385L,
							SBASN1Tree.formatAttributeValue((int) (4),
								(byte[]) (R0)));
						PublicAttrs.add(266L, true);
					}
					break;
					// DH drops the label and ID already in PublicAttrs, so the domain parameters
					// object gets only the key type, P and G.
					case 29703: {
						// DH: CKA_KEY_TYPE = CKK_DH
						PublicAttrs.clear();
						nestedVars.Attrs.add(256L, 2L);
						PublicAttrs.add(256L, 2L);
						// P and G come only from caller parameters. When they are missing, empty
						// arrays are written.
						nestedVars.Attrs.add(304L,
							SBCryptoProvUtils.getBufferTypeParameter(parameters,
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_DH_P),
								SBUtils.emptyArray()));
						nestedVars.Attrs.add(306L,
							SBCryptoProvUtils.getBufferTypeParameter(parameters,
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_DH_G),
								SBUtils.emptyArray()));
						// The whole input range is the private value, with no ASN.1 parsing.
						nestedVars.Attrs.add(17L,
							(byte[]) (SBBufferUtils.cloneArrayPtr((byte[]) buf,
								(int) (offset), (int) (size))));
						PublicAttrs.add(304L,
							SBCryptoProvUtils.getBufferTypeParameter(parameters,
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_DH_P),
								SBUtils.emptyArray()));
						PublicAttrs.add(306L,
							SBCryptoProvUtils.getBufferTypeParameter(parameters,
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_DH_G),
								SBUtils.emptyArray()));
						nestedVars.Attrs.add(268L,
							true);
						
					}
					break;
					}
					((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).enterCS();
					try {
						// With PUBLIC_KEY_FIRST, the public or domain object is made before the
						// private one, inside the same critical section.
						if (AddPublic && PublicKeyFirst) {
							TSBPKCS11CryptoObjectOperation Op;
							// DH creates a domain parameters object. Every other algorithm creates
							// a public key object.
							if (nestedVars.owner.FAlgorithm == 29703) {
								Op = TSBPKCS11CryptoObjectOperation.pcooCreateDomainParams;
							} else {
								Op = TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey;
							}
							nestedVars.owner.doAttributesPrepared(Op,
								PublicAttrs, null);
							TSBPKCS11ObjectType ObjType;
							if (nestedVars.owner.FAlgorithm == 29703) {
								ObjType = TSBPKCS11ObjectType.otDomainParameters;
							} else {
								ObjType = TSBPKCS11ObjectType.otPublicKey;
							}
							// The public object is never private (third argument false), and it is
							// a token object only when Persistent is set.
							long PubHandle = Sess.getObject(
								Sess.addObject(ObjType, Persistent, false,
									true, PublicAttrs)).getHandle();
							nestedVars.owner.FPubHandle = PubHandle;
						}
						int PrivObjIndex;
						// Without smart import the private object is created in one attempt, and
						// any error propagates.
						if (!((TElPKCS11CryptoProviderOptions) (((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).getOptions()))
							.FSmartKeyImport) {
							nestedVars.owner.doAttributesPrepared(
								TSBPKCS11CryptoObjectOperation.pcooCreatePrivateKey,
								null, nestedVars.Attrs);
							PrivObjIndex = Sess.addObject(TSBPKCS11ObjectType.otPrivateKey,
								Persistent, Private, true, nestedVars.Attrs);
						} else {
							// try the smart-mode templates one after another until the token accepts one
							int tplIndex = 0;
							// Retry loop: try the current template and stop on success. On a
							// PKCS#11 error, chooseNextTemplate picks the next index or ends the
							// loop by rethrowing. Any other exception propagates at once.
							while (true) {
								try {
									{
										// Template 1 flips attributes 259 and 354 in Attrs before
										// the second attempt.
										setupSmartModeTemplate(
											nestedVars, tplIndex,
											nestedVars.Attrs, PublicAttrs);
										nestedVars.owner.doAttributesPrepared(
											TSBPKCS11CryptoObjectOperation.pcooCreatePrivateKey,
											null, nestedVars.Attrs);
										PrivObjIndex = Sess.addObject(
											TSBPKCS11ObjectType.otPrivateKey,
											Persistent, Private, true, nestedVars.Attrs);
										break;
									}
								} catch (EElPKCS11Error E) {
									{
										EElPKCS11Error TmpE = (E);
										tplIndex = chooseNextTemplate(
											nestedVars, tplIndex, TmpE);
										// The original PKCS#11 error is rethrown once no template
										// is left.
										if ((tplIndex < 0)
											|| (tplIndex >= importSecret$$406$SB_SMART_MODE_TPL_COUNT)) {
											throw TmpE;
										}
									}
								} catch (Exception Ex) {
									throw Ex;
								}
							}
						}
						// The private object's handle becomes FHandle only after it was created
						// successfully.
						long PrivHandle = Sess.getObject(PrivObjIndex).getHandle();
						nestedVars.owner.FHandle = PrivHandle;
						// Default order: the public or domain object is created after the private
						// one.
						if (AddPublic && !PublicKeyFirst) {
							TSBPKCS11CryptoObjectOperation Op;
							if (nestedVars.owner.FAlgorithm == 29703) {
								Op = TSBPKCS11CryptoObjectOperation.pcooCreateDomainParams;
							} else {
								Op = TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey;
							}
							nestedVars.owner.doAttributesPrepared(Op,
								PublicAttrs, null);
							TSBPKCS11ObjectType ObjType;
							if (nestedVars.owner.FAlgorithm == 29703) {
								ObjType = TSBPKCS11ObjectType.otDomainParameters;
							} else {
								ObjType = TSBPKCS11ObjectType.otPublicKey;
							}
							long PubHandle = Sess.getObject(
								Sess.addObject(ObjType, Persistent, false,
									true, PublicAttrs)).getHandle();
							nestedVars.owner.FPubHandle = PubHandle;
						}
					} finally {
						((TElPKCS11CryptoProvider) (nestedVars.owner.FCryptoProvider)).leaveCS();
					}
				} finally {
					{
						// Both templates are freed whatever happened. Objects already created stay
						// on the session.
						Object[] o = {nestedVars.Attrs};
						SBUtils.freeAndNil(o);
						nestedVars.Attrs = (TElPKCS11AttributeList) (o[0]);
					}
					{
						Object[] o = {PublicAttrs};
						SBUtils.freeAndNil(o);
						PublicAttrs = (TElPKCS11AttributeList) (o[0]);
					}
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow(undeclared$);
		}
	}
	/**
	 * ASN.1 OBJECT IDENTIFIER tag, used by normalizeCurveOID to recognize and build DER-encoded
	 * curve OIDs.
	 */
	static byte OID_TAG = 6;

	/**
	 * True only when FHandle names a secret key object with PKCS#11 key type 16. Other object
	 * classes give false, and a zero or unknown handle fails in the session lookup.
	 */
	public final boolean isGenericSecret() {
		boolean result;
		TElPKCS11Object Obj;
		Obj = getSession().acquireObject(FHandle);
		try  
		{  	
			// 16 is CKK_GENERIC_SECRET
			if (Obj instanceof TElPKCS11SecretKeyObject)  
				result = ((TElPKCS11SecretKeyObject)(Obj)).getPKCS11KeyType() == 16L;  
			else  
				result = false; 
		}   	
		finally  
		{  	
			getSession().releaseObject(new TElPKCS11Object[]{Obj});  
		}   	
		return result;
	}
	/**
	 * Compares only public material: RSA MGF, key format, modulus and exponent; DSA P, Q, G and Y;
	 * EC curve and point. Unlike equals it never reads private components and never throws for
	 * non-exportable keys.
	 */
	@Override
	public boolean matches(TElCustomCryptoKey key, TElCPParameters parameters)
	{
		boolean result;
		byte[] curveOID1, curveOID2, Q1, Q2;
		byte[] values0;
		SBUtils.emptyArray();

		result = false;
		// Different algorithms never match, and algorithms without a case below give false.
		if (key.getAlgorithm() == getAlgorithm())
			switch(getAlgorithm())
			{
			case 29697:
				// The RSA chain starts from the MGF and key format comparison, and each later step
				// runs only while result is still true.
				result = SBBufferUtils.compareContent(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null)) && 
					SBBufferUtils.compareContent(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), null);
				if (result)
				{
					// Lengths must be equal before the bytes are compared. Null counts as length
					// 0.
					result = (values0 != null? values0.length : 0) == (FRSAM != null? FRSAM.length : 0) && SBBufferUtils.compareMem(FRSAM, 0, values0, 0, FRSAM != null? FRSAM.length : 0);
				}

				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), null);
				if (result)
				{
					result = (values0 != null? values0.length : 0) == (FRSAE != null? FRSAE.length : 0) && SBBufferUtils.compareMem(FRSAE, 0, values0, 0, FRSAE != null? FRSAE.length : 0);
				}
				break;
			case 29698:
				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
				// DSA starts with P and continues with Q, G and Y under the same rule.
				result = (values0 != null? values0.length : 0) == (FDSAP != null? FDSAP.length : 0) && SBBufferUtils.compareMem(FDSAP, 0, values0, 0, FDSAP != null? FDSAP.length : 0);

				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
				if (result)
				{
					result = (values0 != null? values0.length : 0) == (FDSAQ != null? FDSAQ.length : 0) && SBBufferUtils.compareMem(FDSAQ, 0, values0, 0, FDSAQ != null? FDSAQ.length : 0);
				}

				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
				if (result)
				{
					result = (values0 != null? values0.length : 0) == (FDSAG != null? FDSAG.length : 0) && SBBufferUtils.compareMem(FDSAG, 0, values0, 0, FDSAG != null? FDSAG.length : 0);
				}

				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
				if (result)
				{
					result = (values0 != null? values0.length : 0) == (FDSAY != null? FDSAY.length : 0) && SBBufferUtils.compareMem(FDSAY, 0, values0, 0, FDSAY != null? FDSAY.length : 0);
				}
				break;
			default:
				// EC inside the default case: the curve must match, and the points are compared
				// only when both exist.
				if (FAlgorithm == 29701 || FAlgorithm == 29702)
				{
					curveOID1 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
					curveOID2 = FCurveOID;
					result = SBBufferUtils.compareContent(curveOID2, curveOID1);
					if (result)
					{
						Q1 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
						if (Q1 != null && Q1.length > 0)
						{
							Q2 = FECQ;
							if (Q2 != null && Q2.length > 0)
								result = SBBufferUtils.compareContent(Q1, Q2);
						}
					}
				}
				break;
			}
		return result;
	}

	/**
	 * Returns the curve OID in DER form. Input that already starts with tag 6 followed by a length
	 * byte equal to the remaining length is copied as is. Anything else is treated as bare OID
	 * content and prefixed with the tag and its length.
	 */
	public final byte[] normalizeCurveOID(byte[] keyCurveOID)
	{
		byte[] result;
		result = new byte[0];

		int length1stash = 0;

		// Example: {6, 8, followed by 8 bytes} is already DER and is returned unchanged.
		if ((keyCurveOID != null && keyCurveOID.length >= 2) && ((OID_TAG & 0xff) == (keyCurveOID[0] & 0xff) && (((keyCurveOID[1] & 0xff)) == ((keyCurveOID != null? keyCurveOID.length : 0) - 2))))
			result = SBBufferUtils.cloneArray(keyCurveOID);
		else
		{
			// Example: 8 bare bytes become 10 bytes starting {6, 8}. Null or empty input becomes
			// {6, 0}.
			length1stash = keyCurveOID != null? keyCurveOID.length : 0;
			result = (byte[])(ArrayHelper.resize(result, new byte[length1stash + 2], false, true)); 
			result[0] =(byte)(OID_TAG & 0xff);
			result[1] =(byte)(length1stash & 0xff);

			SBBufferUtils.sbMove(keyCurveOID, 0, result, 2, keyCurveOID != null? keyCurveOID.length : 0);
		}

		return result;
	}
	/**
	 * Turns a session key into a token key by copying its object(s) to the token and switching the
	 * handles to the copies. The session originals are not removed here.
	 */
	@Override
	public void persistentiate(TElCPParameters parameters)
	{
		TElPKCS11SessionInfo ses;
		TElPKCS11Object Obj, PObj;

		TElPKCS11Object[] dupObj;
		TElPKCS11Object[] dupPObj;
		dupObj = new TElPKCS11Object[]{null};
		dupPObj = new TElPKCS11Object[]{null};

		ses = getSession();
		// There must be a working object to copy.
		if (FHandle == 0)
			throw new EElPKCS11CryptoProviderError(88097 , "Key material has not been initialized");

		Obj = ses.acquireObject(FHandle);
		try  
		{  	
			// A key whose object is already on the token is rejected rather than copied again.
			if (Obj.getToken())
				throw new EElPKCS11CryptoProviderError(88109 , "Object is already persistent");

			((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
			try  
			{  	
				ses.copyObject(Obj, true, true, true, null, dupObj);

				// FHandle switches to the token copy before the public object is handled, so a
				// later failure still leaves the new private handle in place.
				FHandle = dupObj[0].getHandle();

				// in the event it turned to be impossible to duplicate public blob, we just
				// stick to copy private value
				if (FPubHandle != 0)
				{
					PObj = ses.acquireObject(FPubHandle);
					try  
					{  	
						// A public object already on the token is not copied, so dupPObj stays
						// null.
						if (!PObj.getToken())
							ses.copyObject(PObj, true, true, true, null, dupPObj);

						// With no public copy, FPubHandle takes the private copy's handle, even if
						// the original public object was already a token object.
						FPubHandle = dupPObj[0] == null ? dupObj[0].getHandle() : dupPObj[0].getHandle();
					}   	
					finally  
					{  	
						ses.releaseObject(new TElPKCS11Object[]{PObj});  
						ses.releaseObject(new TElPKCS11Object[]{dupPObj[0]});  
					}   	
				}
				// In the case we're failed to create persistent public object, we
				// 'clone' private key as public.

			}   	
			finally  
			{  	
				((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
			}   	

		}   	
		finally  
		{  	
			// The original object and its copy are both released. dupObj[0] may be null if
			// copyObject threw.
			ses.releaseObject(new TElPKCS11Object[]{Obj});  
			ses.releaseObject(new TElPKCS11Object[]{dupObj[0]});  
		}   	
	}
	/**
	 * These keys have no local padding or signing setup. Both preparation calls are rejected.
	 */
	@Override
	public void prepareForEncryption(boolean usePadding)
	{
		throw new EElPKCS11CryptoProviderError(88066,  "Unsupported feature");
	}
	@Override
	public void prepareForSigning(boolean isPSS)
	{
		throw new EElPKCS11CryptoProviderError(88066,  "Unsupported feature");
	}
	/**
	 * Rebuilds FPublicKeyBlob from FRSAM and FRSAE for RSA keys. Other algorithms keep their blob
	 * as it is.
	 */
	public final void recalculatePublicKeyBlob(boolean includeParams)
	{
		int[] keyBlobLen;
		byte[][] keyBlob = new byte[1][];

		// 29697 is RSA, per the code comments elsewhere in this class.
		if (FAlgorithm == 29697)
		{
			keyBlobLen = new int[]{0};
			ArrayHelper.initElements(keyBlob, 0);
			keyBlob[0] = FPublicKeyBlob;

			// The first pass only reports the required blob size.
			SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), keyBlob, keyBlobLen, false);
			// The blob is sized to the length reported by the first pass before the real encode.
			FPublicKeyBlob = keyBlob[0];
			FPublicKeyBlob = (byte[])(ArrayHelper.resize(FPublicKeyBlob, new byte[keyBlobLen[0]], false, true));

			ArrayHelper.initElements(keyBlob, 0);
			keyBlob[0] = FPublicKeyBlob;
			// The second pass applies includeParams. The first pass always passed false, so the
			// size it reported is used only as the buffer capacity.
			boolean encodePublicKeyLocal3 = SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION),keyBlob, keyBlobLen, includeParams);
			FPublicKeyBlob = keyBlob[0];
			if (!encodePublicKeyLocal3)
				throw new EElCryptoKeyError(88094, "Primitive operation failed");

			// The blob is cut to the length the second pass reports.
			FPublicKeyBlob = (byte[])(ArrayHelper.resize(FPublicKeyBlob, new byte[keyBlobLen[0]], false, true));
		}
	}

	/**
	 * Decodes FRSAM and FRSAE from FPublicKeyBlob for RSA keys. Any decode failure empties both
	 * values instead of throwing. Other algorithms and an empty blob change nothing.
	 */
	public final void refreshPublicKeyValues()
	{
		int[] ESize = new int[]{0};
		int[] MSize = new int[]{0};
		byte[] QX;
		byte[][] bM = new byte[1][];
		byte[][] bE = new byte[1][];
		byte[][] bQ = new byte[1][];

		byte[] empty1 = new byte[0];
		byte[] empty3 = new byte[0];

		if (FPublicKeyBlob != null && FPublicKeyBlob.length > 0)
		{
			switch(getAlgorithm())
			{
			case 29697:
				// The first pass only reports the sizes of the modulus and the exponent.
				ArrayHelper.initElements(bM, 0);
				bM[0] = empty1;
				ArrayHelper.initElements(bE, 0);
				bE[0] = empty1;
				ArrayHelper.initElements(bQ, 0);
				bQ[0] = empty3; 
				// First pass with empty buffers. It only reports the modulus and exponent sizes.
				SBRSA.decodePublicKey(FPublicKeyBlob, bM, MSize, bE, ESize, bQ, this.FRawPublicKey);
				QX = bQ[0];

				// A zero size for either part is treated as a blob of another kind, and both
				// values are emptied.
				if (MSize[0] <= 0 || ESize[0] <= 0)
				{
					// Incompatible type
					FRSAM = new byte[0];
					FRSAE = new byte[0];
					return;
				}
				// The buffers are sized to the reported lengths and handed to the second pass,
				// which fills them.
				FRSAM = (byte[])(ArrayHelper.resize(FRSAM, new byte[MSize[0]], false, true));
				FRSAE = (byte[])(ArrayHelper.resize(FRSAE, new byte[ESize[0]], false, true));

				ArrayHelper.initElements(bM, 0);
				bM[0] = FRSAM;
				ArrayHelper.initElements(bE, 0);
				bE[0] = FRSAE;
				ArrayHelper.initElements(bQ, 0);
				bQ[0] = QX;

				// A failed second decode empties both values. Success cuts them to the final
				// lengths.
				if (!SBRSA.decodePublicKey(FPublicKeyBlob, bM, MSize, bE, ESize, bQ, FRawPublicKey))
				{
					FRSAM = new byte[0];
					FRSAE = new byte[0];
				}
				else
				{
					FRSAM = (byte[])(ArrayHelper.resize(bM[0], new byte[MSize[0]], false, true));
					FRSAE = (byte[])(ArrayHelper.resize(bE[0], new byte[ESize[0]], false, true));

					// Leading zero bytes are stripped from the modulus and exponent.
					trimParams();
				}
				break;
			}
		}
	}


	/**
	 * Copies the public components from the token objects into this key's fields by algorithm. It
	 * runs after every generate and whenever setKeyProp supplies the needed handles.
	 */
	public final void reloadPublicKeyInfo() {
		// Ownership is cleared, so a later dropObject only forgets FHandle instead of removing the
		// object.
		if (FDisposeTokenObject) {
			FDisposeTokenObject = false;
		}

		byte[] LModulus;
		byte[] LExponent;
		byte[] LP;
		byte[] LQ;
		byte[] LGen;
		byte[] LY;
		byte[] LOID;
		byte[] LQBuf;
		byte[][] lqBufR;
		int[] lqntLenR;
		byte[][] lqBufR1;
		int[] lqntLenR1;
		int blobSize;
		// The key now reflects token objects, not an in-memory public key.
		FInMemoryPublicKey = false;
		// Each branch reads its attributes inside the provider's critical section and updates the
		// fields afterwards.
		switch (FAlgorithm) {
		case 29697: // RSA
			((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
			try {
				// RSA reads the modulus and exponent from FHandle itself, so this works when
				// FHandle is the private object.
				LModulus = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						288L /* CKA_MODULUS */,
						SBUtils.emptyArray()
				);
				LExponent = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						290L /* CKA_PUBLIC_EXPONENT */,
						SBUtils.emptyArray()
				);
			} finally {
				((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
			}
			FRSAM = LModulus;
			FRSAE = LExponent;
			// Fall back to the configured default exponent when the token reports none or zero.
			if ((LExponent == null) || (LExponent.length == 0) || ((LExponent != null) && (LExponent.length == 1) && ((LExponent[0] & 0xFF) == 0))) {
				FRSAE = SBBufferUtils.cloneArray(((TElPKCS11CryptoProviderOptions)getCryptoProvider().getOptions()).getDefaultRSAPublicExponent());
			}
			// Leading zeros are stripped before encoding, so the blob and getBits see minimal
			// lengths.
			trimParams();

			// First pass only reports the size of the encoded key.
			lqBufR = new byte[1][];
			ArrayHelper.initializeArray(lqBufR, 0);
			lqBufR[0] = FPublicKeyBlob;
			lqntLenR = new int[] {0};
			// First pass only reports the encoded size, which is then used to size FPublicKeyBlob.
			SBRSA.encodePublicKey(
					FRSAM,
					FRSAE,
					TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION),
					lqBufR,
					lqntLenR,
					FRawPublicKey);
			FPublicKeyBlob = lqBufR[0];
			blobSize = lqntLenR[0];
			FPublicKeyBlob = (byte[])ArrayHelper.resizeArray(FPublicKeyBlob, new byte[blobSize], false, true);
			lqBufR1 = new byte[1][];
			ArrayHelper.initializeArray(lqBufR1, 0);
			lqBufR1[0] = FPublicKeyBlob;
			lqntLenR1 = new int[] {blobSize};
			// The second pass fills the sized blob and reports the final length, and the blob is
			// trimmed to it.
			SBRSA.encodePublicKey(
					FRSAM,
					FRSAE,
					TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION),
					lqBufR1,
					lqntLenR1,
					FRawPublicKey);
			FPublicKeyBlob = lqBufR1[0];
			FPublicKeyBlob = (byte[])ArrayHelper.resizeArray(FPublicKeyBlob, new byte[lqntLenR1[0]], false, true);
			break;
		case 29698: // DSA
			((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
			try {
				// P, Q and G are read from FHandle.
				LP = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						304L /* CKA_PRIME */,
						SBUtils.emptyArray()
				);
				LQ = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						305L /* CKA_SUBPRIME */,
						SBUtils.emptyArray()
				);
				LGen = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						306L /* CKA_BASE */,
						SBUtils.emptyArray()
				);
				// Y comes only from the public object. Without FPubHandle it is empty.
				LY = (FPubHandle != 0) ? TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FPubHandle,
						17L /* CKA_VALUE */,
						SBUtils.emptyArray()
				) : SBUtils.emptyArray();
			} finally {
				((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
			}
			FDSAP = LP;
			FDSAQ = LQ;
			FDSAG = LGen;
			FDSAY = LY;
			// Leading zeros are stripped from all four DSA values.
			trimDSAParams();
			break;
		case 29701: // EC keys
		case 29702:
			((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
			try {
				// The EC parameters are read from FHandle.
				LOID = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						384L /* CKA_EC_PARAMS */,
						SBUtils.emptyArray()
				);
				// The attribute encoding is removed from the parameters. An empty reply keeps the
				// current FCurveOID.
				if ((LOID != null) && (LOID.length > 0)) {
					FCurveOID = SBASN1Tree.unformatAttributeValue(
							(byte[])LOID,
							(int[])((new int[1])));
				}
				LQBuf = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						385L /* CKA_EC_POINT */,
						SBUtils.emptyArray()
				);
				// The point is read from the working object first, and from the public object only
				// when the first read returned nothing.
				if (((LQBuf == null) || (LQBuf.length == 0)) && (FPubHandle != 0)) {
					LQBuf = TElPKCS11Utils.getBufferTypeAttribute(
							TElPKCS11Utils.class,
							((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
							FSessionHandle,
							FPubHandle,
							385L /* CKA_EC_POINT */,
							SBUtils.emptyArray()
					);
				}
			} finally {
				((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
			}
			// The OCTET STRING wrapper is removed, leaving the raw point bytes.
			FECQ = SBASN1Tree.unformatAttributeValue((byte[])LQBuf, (int[])((new int[1])));

			// Reinitializes the domain parameters from the curve and decodes the point into
			// coordinates and format flags.
			updateECDomainParameters();
			break;
		// Other algorithms load nothing. Only the ownership and in-memory flags were cleared
		// above.
		default:
		}
	}

	/**
	 * Clears handles, blobs, EC state and the algorithm after dropping any owned object. FKeyID,
	 * FKeySubject and the RSA and DSA component buffers are not cleared, so IDs and subjects set
	 * before generate() reach the new templates.
	 */
	@Override
	public void reset() {
		// An owned object is removed from the session before its handle is zeroed. A non-owned
		// handle is just forgotten.
		if (FHandle != 0) {
			dropObject();
		}
		FHandle = 0L;
		FPubHandle = 0;
		FSessionHandle = 0L;
		// Local blobs become empty arrays, not null, so the length checks elsewhere read 0.
		FPrivateKeyBlob = new byte[0];
		FPublicKeyBlob = new byte[0];
		FRawPublicKey = false;
		// generate() saves FAlgorithm before calling reset(), so the value set here does not
		// affect its dispatch.
		FAlgorithm = 32767;
		FDisposeTokenObject = false;
		FIV = new byte[0];
		FInMemoryPublicKey = false;
		FCurveOID = SBUtils.emptyArray();
		FECQ = new byte[0];
		FECD = new byte[0];
		// The domain parameter object is reset, not replaced, so it must already exist.
		FECDomainParameters.reset();
		FECCompressPoints = false;
		FECHybridPoints = false;
		FECQX = new byte[0];
		FECQY = new byte[0];
	}

	/**
	 * Stores a copy, so later changes to the caller's array do not affect the key.
	 */
	@Override
	public void setIV(byte[] value) {
		FIV = SBBufferUtils.cloneArray(value);
	}

	/**
	 * Ignored, matching getKeyAttribute, which always returns an empty array.
	 */
	@Override
	public void setKeyAttribute(byte[] id, byte[] value, boolean replace) {
	}

	/**
	 * Handle properties update the handles and reload public info once enough of them are set. The
	 * other recognized properties replace a buffer or flag with a copy. Unknown ids are ignored,
	 * and RSA modulus and exponent cannot be set this way.
	 */
	@Override
	public void setKeyProp(byte[] id, byte[] value) {
		// A key handle reloads only when a session is already set. Example: setting the session
		// and then the key handle reloads on the second call.
		if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE)) {
			FHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
			if ((FSessionHandle != 0) && (FHandle != 0)) {
				reloadPublicKeyInfo();
			}
		} else
			if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE)) {
				// A session handle reloads only when a key handle is already set, so either order
				// reloads exactly once both are non-zero.
				FSessionHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
				if ((FSessionHandle == 0) || (FHandle == 0)) {
					return;
				}
				reloadPublicKeyInfo();
			} else
				if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE)) {
					// A public handle reloads when a session and at least one of the two object
					// handles are set.
					FPubHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
					if ((FSessionHandle == 0) || ((FHandle == 0) && (FPubHandle == 0))) {
						return;
					}
					reloadPublicKeyInfo();
				} else
					if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)) {
						// The flag defaults to false when the buffer does not decode.
						FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(value, false);
					} else
						if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_DSA_P)) {
							FDSAP = SBBufferUtils.cloneArray(value);
						} else
							if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_DSA_Q)) {
								FDSAQ = SBBufferUtils.cloneArray(value);
							} else
								if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_DSA_G)) {
									FDSAG = SBBufferUtils.cloneArray(value);
								} else
									if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_DSA_Y)) {
										FDSAY = SBBufferUtils.cloneArray(value);
									} else
										if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_PKCS11_ID) || SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_ID)) {
											// Both the PKCS#11-specific and the generic ID
											// properties write FKeyID. The subject below works the
											// same way.
											FKeyID = SBBufferUtils.cloneArray(value);
										} else
											if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT) || SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_SUBJECT)) {
												FKeySubject = SBBufferUtils.cloneArray(value);
											} else
												if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_CURVE)) {
													FCurveOID = SBBufferUtils.cloneArray(value);
												} else
													if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_Q)) {
														FECQ = SBBufferUtils.cloneArray(value);
													} else
														if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_D)) {
															FECD = SBBufferUtils.cloneArray(value);
														}
	}

	/**
	 * Cipher modes cannot be set on these keys.
	 */
	@Override
	public void setMode(final int value) {
		throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
	}

	/**
	 * Replaces the secret value by creating a new session secret key object with value. A null or
	 * empty value gives a 32-byte zero value.
	 */
	@Override
	public void setValue(final byte[] value) {
		PKCS11KeyScopeB o = new PKCS11KeyScopeB();
		o.owner = this;
		// Only symmetric and MAC keys have a settable value.
		if (!SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) && !SBConstants.isMACAlgorithm(FAlgorithm)) {
			throw new EElPKCS11CryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
		}

		// An owned object is removed first, because acquireObject requires FHandle to be 0.
		if (FHandle != 0L) {
			dropObject();
		}

		// token false: the new object lives in the session only.
		acquireObject(o, false, value);
	}

	/**
	 * Strips leading zero bytes from each DSA value so lengths and comparisons use minimal
	 * encodings.
	 */
	public final void trimDSAParams() {
		FDSAP = SBCryptoProvPKCS11.trimParam(FDSAP);
		FDSAQ = SBCryptoProvPKCS11.trimParam(FDSAQ);
		FDSAG = SBCryptoProvPKCS11.trimParam(FDSAG);
		FDSAY = SBCryptoProvPKCS11.trimParam(FDSAY);
	}

	/**
	 * Strips leading zero bytes from the RSA modulus and exponent, which getBits, equals and
	 * matches rely on.
	 */
	public final void trimParams() {
		FRSAM = SBCryptoProvPKCS11.trimParam(FRSAM);
		FRSAE = SBCryptoProvPKCS11.trimParam(FRSAE);
	}

	/**
	 * Token keys need no parameter update.
	 */
	@Override
	public void update(TElCPParameters params) {
	}

	/**
	 * Resets the domain parameters, applies FCurveOID, and decodes FECQ into X and Y coordinates
	 * with a size-query pass and a fill pass. The point format flags are then set from the
	 * encoding's first byte.
	 */
	public final void updateECDomainParameters() {
		// Earlier curve data is cleared first, so an empty FCurveOID leaves the parameters in
		// their reset state.
		FECDomainParameters.reset();
		if ((FCurveOID != null) && (FCurveOID.length > 0)) {
			FECDomainParameters.setCurveOID(FCurveOID);
		}

		if ((FECQ != null) && (FECQ.length > 0)) {
			// The first byte of the encoded point selects the flags after decoding.
			final int cpType = FECQ[0] & 255;
			int FECQXLen;
			int FECQY_Len;
			byte[][] lqBufR;
			int[] lqntLenR;
			byte[][] lqBufR1;
			int[] lqntLenR1;

			// First pass only reports the coordinate lengths.
			lqBufR = new byte[1][];
			ArrayHelper.initializeArray(lqBufR, 0);
			lqBufR[0] = FECQX;
			lqntLenR = new int[] {0};
			lqBufR1 = new byte[1][];
			ArrayHelper.initializeArray(lqBufR1, 0);
			lqBufR1[0] = FECQY;
			lqntLenR1 = new int[] {0};
			// First pass with the current buffers and zero capacities. It reports the coordinate
			// lengths.
			SBECCommon.bufferToPoint(
					(byte[])FECQ,
					(TElECDomainParameters)FECDomainParameters,
					lqBufR,
					lqntLenR,
					lqBufR1,
					lqntLenR1
					);
			FECQX = lqBufR[0];
			FECQXLen = lqntLenR[0];
			FECQY = lqBufR1[0];
			FECQY_Len = lqntLenR1[0];
			// If either length is 0 the point could not be decoded, and the coordinates and flags
			// keep their previous values.
			if ((FECQXLen == 0) || (FECQY_Len == 0)) {
				return;
			}

			// The coordinate buffers are sized to the reported lengths before the second decode
			// fills them.
			FECQX = (byte[])ArrayHelper.resizeArray(FECQX, new byte[FECQXLen], false, true);
			FECQY = (byte[])ArrayHelper.resizeArray(FECQY, new byte[FECQY_Len], false, true);
			lqBufR = new byte[1][];
			ArrayHelper.initializeArray(lqBufR, 0);
			lqBufR[0] = FECQX;
			lqntLenR = new int[] {FECQXLen};
			lqBufR1 = new byte[1][];
			ArrayHelper.initializeArray(lqBufR1, 0);
			lqBufR1[0] = FECQY;
			lqntLenR1 = new int[] {FECQY_Len};
			SBECCommon.bufferToPoint(
					(byte[])FECQ,
					(TElECDomainParameters)FECDomainParameters,
					lqBufR,
					lqntLenR,
					lqBufR1,
					lqntLenR1
					);
			FECQX = lqBufR[0];
			FECQXLen = lqntLenR[0];
			FECQY = lqBufR1[0];
			FECQY_Len = lqntLenR1[0];
			// Trim the coordinates to the lengths reported by the second pass.
			FECQX = (byte[])ArrayHelper.resizeArray(FECQX, new byte[FECQXLen], false, true);
			FECQY = (byte[])ArrayHelper.resizeArray(FECQY, new byte[FECQY_Len], false, true);
			// Prefix 2 or 3 marks a compressed point, and 6 or 7 a hybrid point, which sets both
			// flags. Any other prefix, such as 4, clears both.
			switch (cpType) {
			case 2:
			case 3:
				FECCompressPoints = true;
				break;
			case 6:
			case 7:
				FECCompressPoints = true;
				FECHybridPoints = true;
				break;
			default:
				FECCompressPoints = false;
				FECHybridPoints = false;
			}
		}
	}

	// Throws any throwable without declaring it as checked.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Generic types are erased, so the cast has no effect at run time and the original
		// throwable propagates unchanged, checked or not. The RuntimeException return type only
		// lets callers write throw rethrow(x).
		throw (T) thrown;
	}

	/**
	 * Invoker for a method that takes a provider and returns a key, built on the generic
	 * virtual-method invoker.
	 */
	public static final class CryptoKeyInvoker extends VirtualClassMethodInvoker {
		public CryptoKeyInvoker(MethodRecord fnRecord) {
			super(fnRecord);
		}

		public CryptoKeyInvoker(Object instance, String fnName, Class[] fnParamTypes) {
			super(instance, fnName, fnParamTypes);
		}

		public CryptoKeyInvoker() {
			super();
		}

		/**
		 * Passes the provider as the only argument and casts the result, so the invoked method
		 * must return a TElPKCS11CryptoKey.
		 */
		public final TElPKCS11CryptoKey invoke(final TElCustomCryptoProvider provider) {
			return (TElPKCS11CryptoKey)invokeObjectFunc(new Object[] {
					provider
			});
		}
	}
}
