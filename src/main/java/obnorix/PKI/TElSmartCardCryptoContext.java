/*
 * Base for cryptographic contexts whose key and operation live on a smart card. Each constructor
 * records the key, algorithm, operation and provider, then calls init, which sorts the algorithm
 * into a context type, applies every supplied parameter through setContextProp and hands off to
 * the subclass's prepareOperation. The hash algorithm, input-is-hash flag, hash function OID,
 * algorithm prefix flag and padding scheme can be read back through getContextProp. Destroy
 * releases the key, when this context was told to, and any hash context, through their own
 * providers. Block size, digest size, key size and mode are either rejected or fixed.
 */
package obnorix.PKI;

import obnorix.Base.JNI;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;

public abstract class TElSmartCardCryptoContext extends TElCustomCryptoContext {
	protected long FCardHandle;
	protected TSBSmartCardCryptoContextType FContextType;
	protected int FHashAlgorithm;
	protected TElCustomCryptoContext FHashContext;
	protected byte[] FHashFuncOID;
	protected boolean FInputIsHash;
	protected byte[] FMechanismParameter;
	protected JNI.Pointer FMechanismParameterPin;
	protected String FReaderName;
	protected byte[] FSignSource;
	protected byte[] FSignature;
	protected byte[] FSpool;
	protected boolean FUseOAEP;
	protected boolean FUsePSS;
	protected TElCustomCryptoKey FKey;
	protected int FAlgorithm;
	protected TSBSmartCardCryptoContextOperation FOperation;
	protected boolean FUseAlgorithmPrefix;
	protected long FActualKeyHandle;
	protected boolean FReleaseKeyHandle;
	protected boolean FReleaseKeyObject;
	/**
	 * Paired with FOperationResult, which starts at -1 in both constructors.
	 */
	protected boolean FOperationDone;
	protected int FOperationResult;

	protected int FMode;
	protected boolean FReleaseCardHandle;
	protected int FSpecSignMechanism;

	public TElSmartCardCryptoContext() {
	}
	
	/**
	 * init must stay last: prepareOperation is abstract and reads the fields set above, and it
	 * runs before any field initializers of the subclass.
	 */
	public TElSmartCardCryptoContext(int algo, int altFlags, TElCustomCryptoKey key, TSBSmartCardCryptoContextOperation op, TElCustomCryptoProvider provider, TElCPParameters parameters) {
		FKey = key;
		FAlgorithm = algo;
		FOperation = op;
		FProvider = provider;
		FUseAlgorithmPrefix = true;
		FActualKeyHandle = 0;
		FReleaseKeyHandle = false;
		FReleaseKeyObject = false;
		FOperationDone = false;
		FOperationResult = -1;
		init(parameters);
	}
	
	/**
	 * The algorithm is found from the OID, and the caller's value is kept in FMode; every other
	 * field is set as in the other constructor, plus the card-handle flag and a sign mechanism of
	 * -1.
	 */
	public TElSmartCardCryptoContext(byte[] oid, byte[] altOIDKey, int callerDefined, TElCustomCryptoKey key, TSBSmartCardCryptoContextOperation op, TElCustomCryptoProvider provider, TElCPParameters parameters) {
		int alg;
		
		alg = SBConstants.getAlgorithmByOID(oid, true);
		
		FKey = key;
		FAlgorithm = alg;
		FOperation = op;
		FProvider = provider;
		FMode = callerDefined;
		FUseAlgorithmPrefix = true;
		FActualKeyHandle = 0;
		FReleaseKeyHandle = false;
		FReleaseKeyObject = false;
		FOperationDone = false;
		FReleaseCardHandle = false;
		FOperationResult = -1;
		FSpecSignMechanism = -1;
		
		init(parameters);
	}
	
	@Override
	public void Destroy() {
		// The key is released only when FReleaseKeyObject is set; otherwise whoever supplied it
		// keeps it.
		if (FReleaseKeyObject) {
			if (FKey != null) {
				TElCustomCryptoProvider cpr = FKey.getCryptoProvider();
				// releaseKey takes a one-element array so the provider can replace the reference,
				// and the result is written back to FKey.
				TElCustomCryptoKey[] k = new TElCustomCryptoKey[] { FKey };
				cpr.releaseKey(k);
				FKey = k[0];
			}
		}
	
		// A hash context with no provider is not released here.
		if ((FHashContext != null) && ((FHashContext.getCryptoProvider()) != null)) {
			TElCustomCryptoProvider cpr = (FHashContext.getCryptoProvider());
			TElCustomCryptoContext[] ctx = new TElCustomCryptoContext[] { FHashContext };
			cpr.releaseCryptoContext(ctx);
			FHashContext = ctx[0];
		}
		
		super.Destroy();
	}
	
	@Override
	public TElCustomCryptoContext clone(TElCPParameters parameters) {		
		// Cloning is always refused, whatever the parameters.
		throw new EElSmartCardCryptoProviderError(88093, "Cannot clone a context");
	}
	
	@Override
	public int getAlgorithm() {
		return FAlgorithm;
	}
	
	@Override
	public int getAlgorithmClass() {
		return FProvider.getAlgorithmClass(FAlgorithm);
	}
	
	@Override
	public int getBlockSize() {
		throw new EElSmartCardCryptoProviderError(88066, "Unsupported feature");
	}
	
	@Override
	public int getDigestSize() {
		throw new EElSmartCardCryptoProviderError(88066, "Unsupported feature");
	}
	
	@Override
	public byte[] getContextProp(byte[] id, byte[] altDefault) {
		// An unknown id returns altDefault unchanged.
		byte[] res = altDefault;
		
		if ((SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))) {
			res = SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix);
			return res;
		}
	
		if ((SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))) {
			res = SBConstants.getOIDByAlgorithm(FHashAlgorithm);
			return res;
		}
		
		if ((SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))) {
			res = SBCryptoProvUtils.getBufferFromBool(FInputIsHash);
			return res;
		}
		
		if ((SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))) {
			res = SBBufferUtils.cloneArray(FHashFuncOID);
			return res;
		}
		
		if ((SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))) {
			// OAEP is checked before PSS; setContextProp never leaves both set, and with neither
			// set PKCS#1 is reported.
			if (FUseOAEP) {
				res = TByteArrayConst.assign_2(SBCryptoProv.SB_ALGSCHEME_OAEP);
			} else if (FUsePSS) {
				res = TByteArrayConst.assign_2(SBCryptoProv.SB_ALGSCHEME_PSS);
			} else {
				res = TByteArrayConst.assign_2(SBCryptoProv.SB_ALGSCHEME_PKCS1);
			}
			return res;
		}
		return res;
	}
	
	@Override
	public int getKeySize() {
		// With no key the size is 0, not an error.
		if (FKey == null) {
			return 0;
		} else {
			return FKey.getBits();
		}
    }
	
	public final int getUsedHashFunction() {
		return FHashAlgorithm;
	}
	
	/**
	* Retrieves the OID of the hash function used by the context.
	*/
	public final byte[] getUsedHashFunctionOID() {
		byte[] result;
		
		// An explicit, non-empty OID wins; a null or empty one falls back to the OID derived from
		// FHashAlgorithm.
		if ((FHashFuncOID != null) && (FHashFuncOID.length > 0)) {
			result = SBBufferUtils.cloneArray(FHashFuncOID);
		} else {
			result = SBConstants.getOIDByHashAlgorithm(getUsedHashFunction());
		}
		
		return result;
	}

	public final void init(TElCPParameters parameters) {		
		// The checks run in order and the first match wins, so an algorithm in several classes
		// gets the earliest type.
		if (SBConstants.isPublicKeyAlgorithm(FAlgorithm)) {
			FContextType = TSBSmartCardCryptoContextType.scctPKICrypto;
		} else if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm)) {
			FContextType = TSBSmartCardCryptoContextType.scctSymCrypto;
		} else if (SBConstants.isHashAlgorithm(FAlgorithm)) {
			FContextType = TSBSmartCardCryptoContextType.scctHash;
		} else if (SBConstants.isMACAlgorithm(FAlgorithm)) {
			FContextType = TSBSmartCardCryptoContextType.scctHMAC;
		} else {
			FContextType = TSBSmartCardCryptoContextType.scctUndefined;
		}
		
		if (parameters != null) {
			int i;
			int i_high;
				
            // The do-while starts at -1 and pre-increments, so a count of 3 visits indices 0, 1
            // and 2, and a count of 0 gives i_high -1 and skips the loop. A later entry with the
            // same OID overrides an earlier one.
            i = -1;
            i_high = parameters.getCount() - 1;
            if (!(i_high < 0)) {
                do {
                	i++;
                    setContextProp(parameters.getOID(i), parameters.getValue(i));
                } while (!(i == i_high));
            }
		}
	
		// Cleared before prepareOperation so that the subclass decides whether a hash context is
		// created.
		FHashContext = null;
		prepareOperation();
	}
	
	public abstract void prepareOperation();
	
	@Override
	public void setBlockSize(int value) {
		throw new EElSmartCardCryptoProviderError(88066, "Unsupported feature");
	}
	
	@Override
	public void setContextProp(byte[] id, byte[] value) {
		if ((SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))) {
			// The value is an OID, turned into an algorithm constant here.
			FHashAlgorithm = SBConstants.getAlgorithmByOID(value, false);
			return;
		}
	
		if ((SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))) {
			FInputIsHash = SBCryptoProvUtils.getBoolFromBuffer(value, false);
			return;
		}
		
		if ((SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))) {
			// Stored as a copy, so later changes to the caller's buffer have no effect.
			FHashFuncOID = SBBufferUtils.cloneArray(value);
			return;
		}
		
		if ((SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))) {
			FUseAlgorithmPrefix = SBCryptoProvUtils.getBoolFromBuffer(value, false);
			return;
		}
	
		if ((SBBufferUtils.compareContent(id, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))) {
			// The two flags are always set together, so at most one of OAEP and PSS is on.
			if ((SBBufferUtils.compareContent(value, SBCryptoProv.SB_ALGSCHEME_PKCS1))) {
				FUseOAEP = false;
				FUsePSS = false;
			} else if ((SBBufferUtils.compareContent(value, SBCryptoProv.SB_ALGSCHEME_OAEP))) {
				FUseOAEP = true;
				FUsePSS = false;
			} else if ((SBBufferUtils.compareContent(value, SBCryptoProv.SB_ALGSCHEME_PSS))) {
				FUseOAEP = false;
				FUsePSS = true;
			} else {
				// A scheme value that is not recognised throws, with the value written out as text
				// in the message.
				throw new EElSmartCardCryptoProviderError(88083, "Unsupported property value (%s)", SBBufferUtils.binaryToString(value));
			}
		
			// Ids matching none of the checks above fall through and are silently ignored.
			return;
		}
	}
	
	@Override
	public void setDigestSize(int value) {
		throw new EElSmartCardCryptoProviderError(88066, "Unsupported feature");
	}
	
	@Override
	public void setKeySize(int value) {
		throw new EElSmartCardCryptoProviderError(88091, "Cannot modify read-only property");
	}
	
	public final void setMechanismParameter(byte[] value) {
		// The previous native pointer is freed before being replaced, so each call owns exactly
		// one.
		if (FMechanismParameterPin != null) {
			FMechanismParameterPin.free();
		}
		
		// A null value gives length 0 here instead of failing on value.length.
		FMechanismParameter = SBBufferUtils.cloneArray(value, 0, value != null ? value.length : 0);
		
		// A native pointer is kept to the stored copy, not to the caller's array.
		FMechanismParameterPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(FMechanismParameter));
	}
	
	@Override
	public int getMode() {
		// Reports 0, and setMode refuses changes.
		return 0;
	}
	
	@Override
	public void setMode(int value) {
		throw new EElSmartCardCryptoProviderError("Cannot modify read-only property");
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper() {
	}
}
