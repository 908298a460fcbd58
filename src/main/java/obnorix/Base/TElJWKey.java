/*
 * Holds one JSON Web Key of elliptic-curve, octet-sequence or RSA type as raw byte arrays, along
 * with its id, use and algorithm, and converts it to and from key-material objects, JWK JSON, PEM
 * text and password-encrypted strings. The key type is the shared state that steers everything.
 * setKeyType empties the members of the other types, validate checks the members the current type
 * needs and derives the public and secret flags and the bit size, and the algorithm getters infer
 * a default from type and size when none is stored. loadFromKeyMaterial, loadFromJSON and
 * loadFromString begin with clear, fill the fields and reach validate on most paths, while the
 * save methods read the same fields back out. Generated keys pass through a temporary key-material
 * object that is loaded and then freed.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElJWKey extends DestructibleObject {
	
	/**
	 * Written as the kid member; clear resets it to the empty string, so a key without kid has an
	 * empty id rather than null.
	 */
	protected String FKeyID;
	
	/**
	 * Drives the algorithm getters. Use ordinal 1 lets getSignAlgorithm return the stored sign
	 * algorithm, and use ordinal 2 is the only use for which getKeyAlgorithm returns anything but
	 * Unknown.
	 */
	protected TSBJWKeyUse FKeyUse;
	
	/**
	 * Both algorithm fields are parsed from the same alg member in loadFromJSON; a stored value
	 * with ordinal 0 makes the matching getter infer one from type and size instead.
	 */
	protected TSBJWKeyAlgorithm FKeyAlgorithm;
	
	protected TSBJWSignAlgorithm FSignAlgorithm;
	
	protected TSBJWKeyType FKeyType;
	
	/**
	 * Recomputed by validate: bytes of k or n times 8, or the ECCurveBits entry for the curve. For
	 * example, a 32-byte k gives 256.
	 */
	protected int FBits;
	
	/**
	 * FPublic and FSecret are derived, not read from input: validate sets them from which members
	 * are non-empty.
	 */
	protected boolean FPublic;
	
	protected boolean FSecret;
	
	/**
	 * Ordinal 0 means no curve. getSignAlgorithm then falls back to FBits, and saveToECKey refuses
	 * to write the key.
	 */
	protected TSBJWECCurve FECCurve;
	
	/**
	 * Elliptic-curve members saved as x, y and d; setKeyType empties all three and the curve when
	 * the type changes away from elliptic curve.
	 */
	protected byte[] FECX;
	
	protected byte[] FECY;
	
	protected byte[] FECD;
	
	/**
	 * Octet-sequence key bytes saved as k; setKeyType empties them whenever the type changes to
	 * another type.
	 */
	protected byte[] FKey;
	
	/**
	 * RSA members, saved by saveToJSON as n, e, d, p, q, dp, dq and qi in the order the fields are
	 * declared from here down.
	 */
	protected byte[] FModulus;
	
	protected byte[] FExponent;
	
	protected byte[] FPrivateExponent;
	
	protected byte[] FFirstPrimeFactor;
	
	protected byte[] FSecondPrimeFactor;
	
	protected byte[] FFirstFactorCRTExponent;
	
	protected byte[] FSecondFactorCRTExponent;
	
	protected byte[] FFirstCRTCoefficient;
	
	/**
	 * Copy of key material taken by assignFromKeyMaterial; this object owns it and clear frees it.
	 */
	protected TElKeyMaterial FImportedKey;
	
	/**
	 * Source of the crypto provider manager returned by getCPM; it may be null.
	 */
	protected TElJWCryptoBase FCrypto;

	static {
		fpc_init_typed_consts_helper();
	}

	
	/**
	 * Does not call clear, so the enum and array fields stay null until clear or a load method
	 * runs.
	 */
	public TElJWKey() {
		
	}
	
	/**
	 * clear runs after FCrypto is set, so a fresh key has every enum at Unknown and every array
	 * empty.
	 */
	public TElJWKey(TElJWCryptoBase crypto) {
		FCrypto = crypto;
		clear();
	}
	
	/**
	 * Has an empty body; the static initializer calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * clear also frees the imported key material, so destroying the key releases it.
	 */
	@Override
	public void Destroy() {
		clear();
	}
	
	
	/**
	 * Copies field references only: byte arrays end up shared with the source key, and
	 * FImportedKey and FCrypto are left unchanged. loadFromJSON uses this to take over the key it
	 * picks from a key set.
	 */
	public final void assign(TElJWKey key) {
		FKeyID = key.FKeyID;
		FKeyUse = key.FKeyUse;
		FKeyAlgorithm = key.FKeyAlgorithm;
		FSignAlgorithm = key.FSignAlgorithm;
		FKeyType = key.FKeyType;
		FBits = key.FBits;
		FPublic = key.FPublic;
		FSecret = key.FSecret;
		FECCurve = key.FECCurve;
		FECX = key.FECX;
		FECY = key.FECY;
		FECD = key.FECD;
		FKey = key.FKey;
		FModulus = key.FModulus;
		FExponent = key.FExponent;
		FPrivateExponent = key.FPrivateExponent;
		FFirstPrimeFactor = key.FFirstPrimeFactor;
		FSecondPrimeFactor = key.FSecondPrimeFactor;
		FFirstFactorCRTExponent = key.FFirstFactorCRTExponent;
		FSecondFactorCRTExponent = key.FSecondFactorCRTExponent;
		FFirstCRTCoefficient = key.FFirstCRTCoefficient;
	}
	
	
	/**
	 * Keeps a copy of the material and fills only the public parts. For RSA it takes the modulus,
	 * exponent and size, for EC the curve and public point, and for symmetric material only the
	 * type; private values are not copied into the arrays.
	 */
	public final void assignFromKeyMaterial(TElKeyMaterial keyMaterial) {
		clear();
		// The copy is held in FImportedKey and is freed by the next clear.
		FImportedKey = (TElKeyMaterial) (keyMaterial.clone());
		if (FImportedKey instanceof TElRSAKeyMaterial) {
			FModulus = ((TElRSAKeyMaterial) FImportedKey).getPublicModulus();
			FExponent = ((TElRSAKeyMaterial) FImportedKey).getPublicExponent();
			FKeyType = TSBJWKeyType.jwkRSA;
			FBits = ((TElRSAKeyMaterial) FImportedKey).getBits();
		} else if (FImportedKey instanceof TElECKeyMaterial) {
			// Switching from Unknown to elliptic curve empties k and the RSA members, which clear
			// has already emptied.
			setKeyType(TSBJWKeyType.jwkEllipticCurve);
			// Translates the material's numeric curve code into the curve enum. Any other code
			// throws after clear, leaving the key cleared but still holding the copy.
			switch (((TElECKeyMaterial) FImportedKey).getCurve()) {
				case 25101 : 
					FECCurve = TSBJWECCurve.jwecP256;
					break;
				case 25102 : 
					FECCurve = TSBJWECCurve.jwecP384;
					break;
				case 25103 : 
					FECCurve = TSBJWECCurve.jwecP521;
					break;
				case 25159 : 
					FECCurve = TSBJWECCurve.jwecBP256R1;
					break;
				case 25163 : 
					FECCurve = TSBJWECCurve.jwecBP384R1;
					break;
				case 25165 : 
					FECCurve = TSBJWECCurve.jwecBP512R1;
					break;
				default: 
					throw new EElJWCryptoError("Unsupported key format");
			}
			
			if (((TElECKeyMaterial) FImportedKey).getPublicKey()) {
				FECX = ((TElECKeyMaterial) FImportedKey).getQX();
				FECY = ((TElECKeyMaterial) FImportedKey).getQY();
			}
			
			FKeyType = TSBJWKeyType.jwkEllipticCurve;
			// The bit size comes from the table indexed by curve ordinal, not from the point data.
			FBits = SBJWCrypto.ECCurveBits[FECCurve.fpcOrdinal()];
		} else if (keyMaterial instanceof TElSymmetricKeyMaterial) 
			setKeyType(TSBJWKeyType.jwkOctetSequence);
		
	}
	
	
	/**
	 * Returns the key to its empty state. Arrays become zero-length rather than null, so length
	 * checks elsewhere see empty instead of failing.
	 */
	public final void clear() {
		FKeyID = SBStrUtils.EmptyString;
		FKeyUse = TSBJWKeyUse.jwuseUnknown;
		FKeyAlgorithm = TSBJWKeyAlgorithm.jwkalUnknown;
		FSignAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
		FKeyType = TSBJWKeyType.jwkUnknown;
		FBits = 0;
		FPublic = false;
		FSecret = false;
		FECCurve = TSBJWECCurve.jwecUnknown;
		FECX = new byte[0];
		FECY = new byte[0];
		FECD = new byte[0];
		FKey = new byte[0];
		FModulus = new byte[0];
		FExponent = new byte[0];
		FPrivateExponent = new byte[0];
		FFirstPrimeFactor = new byte[0];
		FSecondPrimeFactor = new byte[0];
		FFirstFactorCRTExponent = new byte[0];
		FSecondFactorCRTExponent = new byte[0];
		FFirstCRTCoefficient = new byte[0];
		if (FImportedKey != null) 
				{
			// One-element holder so freeAndNil can replace the reference; reading it back stores
			// the result in FImportedKey.
			Object[] tempVar = new Object[1];
			tempVar[0] = FImportedKey;
			SBUtils.freeAndNil(tempVar);
			FImportedKey = (TElKeyMaterial) tempVar[0];
		}
		
	}
	
	
	public int getBits() {
		return FBits;
	}
	
	
	/**
	 * Returns null when the key was built without a crypto object; generate and loadFromString
	 * pass this value on to the key-material and factory constructors.
	 */
	public final TElCustomCryptoProviderManager getCPM() {
		TElCustomCryptoProviderManager result;
		result = ((FCrypto == null)) ? (TElCustomCryptoProviderManager) null : FCrypto.getCPM();
		return result;
	}
	
	
	public TSBJWECCurve getECCurve() {
		TSBJWECCurve result = TSBJWECCurve.jwecUnknown;
		result = FECCurve;
		return result;
	}
	
	
	public byte[] getECD() {
		byte[] result;
		result = FECD;
		return result;
	}
	
	
	public byte[] getECX() {
		byte[] result;
		result = FECX;
		return result;
	}
	
	
	public byte[] getECY() {
		byte[] result;
		result = FECY;
		return result;
	}
	
	
	public byte[] getExponent() {
		byte[] result;
		result = FExponent;
		return result;
	}
	
	
	public byte[] getFirstCRTCoefficient() {
		byte[] result;
		result = FFirstCRTCoefficient;
		return result;
	}
	
	
	public byte[] getFirstFactorCRTExponent() {
		byte[] result;
		result = FFirstFactorCRTExponent;
		return result;
	}
	
	
	public byte[] getFirstPrimeFactor() {
		byte[] result;
		result = FFirstPrimeFactor;
		return result;
	}
	
	
	public boolean getIsPublic() {
		boolean result;
		result = FPublic;
		return result;
	}
	
	
	public boolean getIsSecret() {
		boolean result;
		result = FSecret;
		return result;
	}
	
	
	/**
	 * Returns the stored algorithm or infers one. Unlike getKeyAlgorithm, a use other than ordinal
	 * 1 does not return at once; it only replaces the stored value with Unknown before the
	 * ordinal-0 test, so inference below can still run.
	 */
	public final TSBJWSignAlgorithm getSignAlgorithm() {
		TSBJWSignAlgorithm result;
		result = (FKeyUse.fpcOrdinal() != 1) ? TSBJWSignAlgorithm.jwsalUnknown : FSignAlgorithm;
		if (result.fpcOrdinal() != 0) 
			return result;
		
		// Type ordinal 1 is elliptic curve. A known curve fixes the algorithm, for example the
		// P384 curve gives ES384, and with no curve only sizes 256, 384 and 512 map, so 521 bits
		// stays Unknown.
		switch (FKeyType.fpcOrdinal()) {
			case 1 : 
				switch (FECCurve.fpcOrdinal()) {
					case 0 : 
						// no curve known: pick the algorithm by key size
						switch (FBits) {
							case 256 : 
								result = TSBJWSignAlgorithm.jwsalES256;
								break;
							case 384 : 
								result = TSBJWSignAlgorithm.jwsalES384;
								break;
							case 512 : 
								result = TSBJWSignAlgorithm.jwsalES512;
								break;
							default:
								break;
						}
						break;
					case 1 : 
						result = TSBJWSignAlgorithm.jwsalES256;
						break;
					case 2 : 
						result = TSBJWSignAlgorithm.jwsalES384;
						break;
					case 3 : 
						result = TSBJWSignAlgorithm.jwsalES512;
						break;
					case 4 : 
						result = TSBJWSignAlgorithm.jwsalBP256R1;
						break;
					case 5 : 
						result = TSBJWSignAlgorithm.jwsalBP384R1;
						break;
					case 6 : 
						result = TSBJWSignAlgorithm.jwsalBP512R1;
						break;
					default:
						break;
                        
				}
				break;
			// Octet sequence is chosen by key size. A 32-byte key (256 bits) gives HS256, while a
			// 20-byte key (160 bits) matches no case and stays Unknown.
			case 2 : 
				switch (FBits) {
					case 256 : 
						result = TSBJWSignAlgorithm.jwsalHS256;
						break;
					case 384 : 
						result = TSBJWSignAlgorithm.jwsalHS384;
						break;
					case 512 : 
						result = TSBJWSignAlgorithm.jwsalHS512;
						break;
					default:
						break;
                        
				}
				break;
			// For RSA the result is RS256 regardless of modulus size.
			case 3 : 
				result = TSBJWSignAlgorithm.jwsalRS256;
				break;
			default:
				break;
		}
		return result;
	}
	
	
	/**
	 * Only use ordinal 2 gets past the first test; any other use returns Unknown without looking
	 * at the stored algorithm.
	 */
	public final TSBJWKeyAlgorithm getKeyAlgorithm() {
		TSBJWKeyAlgorithm result;
		if (FKeyUse.fpcOrdinal() != 2) 
			return TSBJWKeyAlgorithm.jwkalUnknown;
		
		result = FKeyAlgorithm;
		if (result.fpcOrdinal() != 0) 
			return result;
		
		// Inferred wrap size follows FBits. 128 gives A128KW, 192 gives A192KW and anything above
		// gives A256KW, so an EC key on a 384-bit curve yields ECDH-ES with A256KW.
		switch (FKeyType.fpcOrdinal()) {
			case 1 : 
				if (FBits < 192) 
					result = TSBJWKeyAlgorithm.jwkalECDH_ES_A128KW;
				else if (FBits == 192) 
					result = TSBJWKeyAlgorithm.jwkalECDH_ES_A192KW;
				else 
					result = TSBJWKeyAlgorithm.jwkalECDH_ES_A256KW;
				break;
			case 2 : 
				if (FBits < 192) 
					result = TSBJWKeyAlgorithm.jwkalA128KW;
				else if (FBits == 192) 
					result = TSBJWKeyAlgorithm.jwkalA192KW;
				else 
					result = TSBJWKeyAlgorithm.jwkalA256KW;
				break;
			case 3 : 
				result = TSBJWKeyAlgorithm.jwkalRSA_OAEP;
				break;
			default:
				break;
		}
		return result;
	}
	
	
	public String getKeyID() {
		String result;
		result = FKeyID;
		return result;
	}
	
	public void setKeyID(String value) {
		FKeyID = value;
	}
	
	
	public TSBJWKeyType getKeyType() {
		TSBJWKeyType result = TSBJWKeyType.jwkUnknown;
		result = FKeyType;
		return result;
	}
	
	
	public TSBJWKeyUse getKeyUse() {
		TSBJWKeyUse result = TSBJWKeyUse.jwuseUnknown;
		result = FKeyUse;
		return result;
	}
	
	public void setKeyUse(TSBJWKeyUse value) {
		FKeyUse = value;
	}
	
	
	public byte[] getKeyValue() {
		byte[] result;
		result = FKey;
		return result;
	}
	
	
	public byte[] getModulus() {
		byte[] result;
		result = FModulus;
		return result;
	}
	
	
	public byte[] getPrivateExponent() {
		byte[] result;
		result = FPrivateExponent;
		return result;
	}
	
	
	public byte[] getSecondFactorCRTExponent() {
		byte[] result;
		result = FSecondFactorCRTExponent;
		return result;
	}
	
	
	public byte[] getSecondPrimeFactor() {
		byte[] result;
		result = FSecondPrimeFactor;
		return result;
	}
	
	
	/**
	 * Tests whether this key can serve a request. Unknown requested values act as wildcards, and
	 * bits 0 skips the size test.
	 */
	public final boolean isCompatible(TSBJWKeyUse keyUse, TSBJWKeyType keyType, int bits) {
		boolean result;
		// A use mismatch counts only when both uses are known. A type mismatch counts whenever the
		// requested type is known, even if this key's type is Unknown.
		result = !(((keyUse.fpcOrdinal() != 0) && (FKeyUse.fpcOrdinal() != 0) && (FKeyUse.fpcOrdinal() != keyUse.fpcOrdinal())) || ((keyType.fpcOrdinal() != 0) && (FKeyType.fpcOrdinal() != keyType.fpcOrdinal())));
		if (result) {
			if (bits > 0) 
				// RSA keys may be larger than requested, other key types must match exactly
				return (FKeyType.fpcOrdinal() != TSBJWKeyType.jwkRSA.fpcOrdinal()) ? (FBits == bits) : (FBits >= bits);
			
			if (bits < 0) 
				return false;
			
		}
		return result;
	}
	
	
	/**
	 * Fields of other types are emptied only when the type actually changes; setting the same type
	 * keeps every value. Example: switching from elliptic curve to RSA empties the curve, x, y, d
	 * and k but keeps the RSA members.
	 */
	public final void setKeyType(TSBJWKeyType value) {
		if (value.fpcOrdinal() != FKeyType.fpcOrdinal()) {
			// Clear key parameters that do not belong to the new key type
			if (value.fpcOrdinal() != TSBJWKeyType.jwkEllipticCurve.fpcOrdinal()) 
				{
				FECCurve = TSBJWECCurve.jwecUnknown;
				FECX = new byte[0];
				FECY = new byte[0];
				FECD = new byte[0];
			}
			
			if (value.fpcOrdinal() != TSBJWKeyType.jwkOctetSequence.fpcOrdinal()) 
				FKey = new byte[0];
			
			if (value.fpcOrdinal() != TSBJWKeyType.jwkRSA.fpcOrdinal()) 
					{
				FModulus = new byte[0];
				FExponent = new byte[0];
				FPrivateExponent = new byte[0];
				FFirstPrimeFactor = new byte[0];
				FSecondPrimeFactor = new byte[0];
				FFirstFactorCRTExponent = new byte[0];
				FSecondFactorCRTExponent = new byte[0];
				FFirstCRTCoefficient = new byte[0];
			}
		}
		
		FKeyType = value;
	}
	
	/**
	 * Throws when cond is true, naming the JSON member that is empty; every caller passes an
	 * emptiness test as cond.
	 */
	public static final void checkNotEmpty(JWCryptoValidateNestedVars nested, String valueName, boolean cond) {
		if (cond) 
				throw new EElJWCryptoError(SBStrUtils.format("Value \"%s\" must not be empty", new Object[] {valueName}));
		
	}
	
	/**
	 * Checks run in order: own type known, then expected type, then use, then the members of the
	 * type. The first failure throws, and FPublic, FSecret and FBits are recomputed on success.
	 */
	public final void validate(TSBJWKeyUse keyUse, TSBJWKeyType keyType) {
		int n;
		JWCryptoValidateNestedVars nested = new JWCryptoValidateNestedVars();
		if (FKeyType.fpcOrdinal() == TSBJWKeyType.jwkUnknown.fpcOrdinal()) 
			throw new EElJWCryptoError("Invalid key type");
		
		if ((keyType.fpcOrdinal() != TSBJWKeyType.jwkUnknown.fpcOrdinal()) && (keyType.fpcOrdinal() != FKeyType.fpcOrdinal())) 
				throw new EElJWCryptoError(SBStrUtils.format("Expected key with value \"%s\" set to \"%s\"", new Object[] {"kty", SBJWCrypto.SKeyTypeValues[keyType.fpcOrdinal()]}));
		
		// An Unknown own use adopts the requested use. A known own use must equal any known
		// requested use, or the call throws.
		n = FKeyUse.fpcOrdinal();
		if (n == TSBJWKeyUse.jwuseUnknown.fpcOrdinal()) {
			if (keyUse.fpcOrdinal() != TSBJWKeyUse.jwuseUnknown.fpcOrdinal()) 
				FKeyUse = keyUse;
			
		} else {
			if ((keyUse.fpcOrdinal() != TSBJWKeyUse.jwuseUnknown.fpcOrdinal()) && (keyUse.fpcOrdinal() != FKeyUse.fpcOrdinal())) 
					throw new EElJWCryptoError(SBStrUtils.format("Expected key with value \"%s\" set to \"%s\"", new Object[] {"use", SBJWCrypto.SKeyUseValues[keyUse.fpcOrdinal()]}));
			
		}
		
		switch (FKeyType.fpcOrdinal()) {
			case 1 : 
				// Requires a curve. A key with x counts as public and one with d as secret; with
				// neither, it is rejected.
				checkNotEmpty(nested, "crv", getECCurve().fpcOrdinal() == TSBJWECCurve.jwecUnknown.fpcOrdinal());
				FPublic = (FECX != null) && (FECX.length > 0);
				FSecret = (FECD != null) && (FECD.length > 0);
				if ((!FSecret) && (!FPublic)) 
					throw new EElJWCryptoError("Incomplete key information");
				
				FBits = SBJWCrypto.ECCurveBits[FECCurve.fpcOrdinal()];
				break;
			case 2 : 
				// A symmetric key is always both public and secret. Its size is the byte count
				// times 8, so 16 bytes gives 128.
				checkNotEmpty(nested, "k", (FKey == null) || (FKey.length == 0));
				FPublic = true;
				FSecret = true;
				FBits = 8 * ((FKey == null) ? 0 : FKey.length);
				break;
			
			case 3 : 
				checkNotEmpty(nested, "n", (FModulus == null) || (FModulus.length == 0));
				checkNotEmpty(nested, "e", (FExponent == null) || (FExponent.length == 0));
				FPublic = true;
				FSecret = (FPrivateExponent != null) && (FPrivateExponent.length > 0);
				// If d is present together with any one of p, q, dp, dq or qi, all five must be
				// present. For example, d and p without q fails on q.
				if (FSecret && ((FFirstFactorCRTExponent != null) && (FFirstFactorCRTExponent.length > 0) || (FSecondFactorCRTExponent != null) && (FSecondFactorCRTExponent.length > 0) || (FFirstCRTCoefficient != null) && (FFirstCRTCoefficient.length > 0) || (FFirstPrimeFactor != null) && (FFirstPrimeFactor.length > 0) || (FSecondPrimeFactor != null) && (FSecondPrimeFactor.length > 0))) {
					checkNotEmpty(nested, "p", (FFirstPrimeFactor == null) || (FFirstPrimeFactor.length == 0));
					checkNotEmpty(nested, "q", (FSecondPrimeFactor == null) || (FSecondPrimeFactor.length == 0));
					checkNotEmpty(nested, "dp", (FFirstFactorCRTExponent == null) || (FFirstFactorCRTExponent.length == 0));
					checkNotEmpty(nested, "dq", (FSecondFactorCRTExponent == null) || (FSecondFactorCRTExponent.length == 0));
					checkNotEmpty(nested, "qi", (FFirstCRTCoefficient == null) || (FFirstCRTCoefficient.length == 0));
				}
				
				// Size is the modulus byte count times 8, so a 256-byte n gives 2048.
				FBits = 8 * ((FModulus == null) ? 0 : FModulus.length);
				break;
			
		}
	}
	
	
	/**
	 * Dispatches on the material's class after clear. Only the symmetric path validates here; an
	 * unsupported class throws and leaves the key cleared.
	 */
	public final void loadFromKeyMaterial(TElKeyMaterial keyMaterial) {
		clear();
		if (keyMaterial instanceof TElRSAKeyMaterial) 
			loadFromRSAKey((TElRSAKeyMaterial) keyMaterial);
		else if (keyMaterial instanceof TElECKeyMaterial) 
			loadFromECKey((TElECKeyMaterial) keyMaterial);
		else if (keyMaterial instanceof TElSymmetricKeyMaterial) {
			setKeyType(TSBJWKeyType.jwkOctetSequence);
			FKey = ((TElSymmetricKeyMaterial) keyMaterial).getKey();
			validate(TSBJWKeyUse.jwuseUnknown, TSBJWKeyType.jwkOctetSequence);
		} else 
			throw new EElJWCryptoError("Unsupported key format");
		
	}
	
	
	/**
	 * Fills the RSA members from key material. Private material is exported as a blob and decoded
	 * into the eight components; the type is then set directly to RSA and the size read from the
	 * material.
	 */
	public final void loadFromRSAKey(TElRSAKeyMaterial keyMaterial) {
		TSBInteger size = new TSBInteger();
		byte[] blob = new byte[0];
		int blobSize;
		// Material without a secret part contributes only n and e.
		if (!keyMaterial.getSecretKey()) {
			FModulus = keyMaterial.getPublicModulus();
			FExponent = keyMaterial.getPublicExponent();
		} else {
			// each call is made twice: first to learn the needed sizes, then to fill the buffers
			TSBInteger.assign(0).fpcDeepCopy(size);
			// The fill call may report a different size, so the buffer is resized again
			// afterwards; a size of zero or less means nothing usable was exported.
			keyMaterial.saveSecret(blob, 0, size);
			blob = (byte[]) ArrayHelper.resize(blob, new byte[TSBInteger.assign(size)], false, true);
			keyMaterial.saveSecret(blob, 0, size);
			blob = (byte[]) ArrayHelper.resize(blob, new byte[TSBInteger.assign(size)], false, true);
			if (TSBInteger.lower_or_equal(size, 0)) 
				throw new EElJWCryptoError("Unsupported key format");
			
			blobSize = TSBInteger.assign(size);
			// One-element holders let decodePrivateKey hand back arrays, and the matching int
			// arrays receive the lengths.
			byte[][] mod_ = new byte[1][];
			ArrayHelper.initialize(mod_, 0);
			mod_[0] = FModulus;
			int[] modLen = new int[] {0};
			byte[][] exp_ = new byte[1][];
			ArrayHelper.initialize(exp_, 0);
			exp_[0] = FExponent;
			int[] expLen = new int[] {0};
			byte[][] priv = new byte[1][];
			ArrayHelper.initialize(priv, 0);
			priv[0] = FPrivateExponent;
			int[] privLen = new int[] {0};
			byte[][] p_ = new byte[1][];
			ArrayHelper.initialize(p_, 0);
			p_[0] = FFirstPrimeFactor;
			int[] pLen = new int[] {0};
			byte[][] q_ = new byte[1][];
			ArrayHelper.initialize(q_, 0);
			q_[0] = FSecondPrimeFactor;
			int[] qLen = new int[] {0};
			byte[][] dp_ = new byte[1][];
			ArrayHelper.initialize(dp_, 0);
			dp_[0] = FFirstFactorCRTExponent;
			int[] dpLen = new int[] {0};
			byte[][] dq_ = new byte[1][];
			ArrayHelper.initialize(dq_, 0);
			dq_[0] = FSecondFactorCRTExponent;
			int[] dqLen = new int[] {0};
			byte[][] inv_ = new byte[1][];
			ArrayHelper.initialize(inv_, 0);
			inv_[0] = FFirstCRTCoefficient;
			int[] invLen = new int[] {0};
			// The first call's result is not checked; it serves to report each component's length
			// into the length holders.
			keyMaterial.decodePrivateKey(blob, 0, blobSize, mod_, 0, modLen, exp_, 0, expLen, priv, 0, privLen, p_, 0, pLen, q_, 0, qLen, dp_, 0, dpLen, dq_, 0, dqLen, inv_, 0, invLen);
			
			// Each buffer is replaced with one of its reported length before the filling call.
			FModulus = (byte[]) ArrayHelper.resize(mod_[0], new byte[modLen[0]], false, true);
			FExponent = (byte[]) ArrayHelper.resize(exp_[0], new byte[expLen[0]], false, true);
			FPrivateExponent = (byte[]) ArrayHelper.resize(priv[0], new byte[privLen[0]], false, true);
			FFirstPrimeFactor = (byte[]) ArrayHelper.resize(p_[0], new byte[pLen[0]], false, true);
			FSecondPrimeFactor = (byte[]) ArrayHelper.resize(q_[0], new byte[qLen[0]], false, true);
			FFirstFactorCRTExponent = (byte[]) ArrayHelper.resize(dp_[0], new byte[dpLen[0]], false, true);
			FSecondFactorCRTExponent = (byte[]) ArrayHelper.resize(dq_[0], new byte[dqLen[0]], false, true);
			FFirstCRTCoefficient = (byte[]) ArrayHelper.resize(inv_[0], new byte[invLen[0]], false, true);
			
			// Fresh holders point at the resized arrays so the second decode writes into buffers
			// of the right size.
			mod_ = new byte[1][];
			ArrayHelper.initialize(mod_, 0);
			mod_[0] = FModulus;
			exp_ = new byte[1][];
			ArrayHelper.initialize(exp_, 0);
			exp_[0] = FExponent;
			priv = new byte[1][];
			ArrayHelper.initialize(priv, 0);
			priv[0] = FPrivateExponent;
			p_ = new byte[1][];
			ArrayHelper.initialize(p_, 0);
			p_[0] = FFirstPrimeFactor;
			q_ = new byte[1][];
			ArrayHelper.initialize(q_, 0);
			q_[0] = FSecondPrimeFactor;
			dp_ = new byte[1][];
			ArrayHelper.initialize(dp_, 0);
			dp_[0] = FFirstFactorCRTExponent;
			dq_ = new byte[1][];
			ArrayHelper.initialize(dq_, 0);
			dq_[0] = FSecondFactorCRTExponent;
			inv_ = new byte[1][];
			ArrayHelper.initialize(inv_, 0);
			inv_[0] = FFirstCRTCoefficient;
			
			// If decoding fails, the key falls back to the material's getters for n, e and d, and
			// the prime and CRT members are emptied.
			if (!keyMaterial.decodePrivateKey(blob, 0, TSBInteger.assign(size), mod_, 0, modLen, exp_, 0, expLen, priv, 0, privLen, p_, 0, pLen, q_, 0, qLen, dp_, 0, dpLen, dq_, 0, dqLen, inv_, 0, invLen)) 
					{
				FModulus = keyMaterial.getPublicModulus();
				FExponent = keyMaterial.getPublicExponent();
				FPrivateExponent = keyMaterial.getPrivateExponent();
				FFirstPrimeFactor = new byte[0];
				FSecondPrimeFactor = new byte[0];
				FFirstFactorCRTExponent = new byte[0];
				FSecondFactorCRTExponent = new byte[0];
				FFirstCRTCoefficient = new byte[0];
			} else {
				FModulus = (byte[]) ArrayHelper.resize(mod_[0], new byte[modLen[0]], false, true);
				FExponent = (byte[]) ArrayHelper.resize(exp_[0], new byte[expLen[0]], false, true);
				FPrivateExponent = (byte[]) ArrayHelper.resize(priv[0], new byte[privLen[0]], false, true);
				FFirstPrimeFactor = (byte[]) ArrayHelper.resize(p_[0], new byte[pLen[0]], false, true);
				FSecondPrimeFactor = (byte[]) ArrayHelper.resize(q_[0], new byte[qLen[0]], false, true);
				FFirstFactorCRTExponent = (byte[]) ArrayHelper.resize(dp_[0], new byte[dpLen[0]], false, true);
				FSecondFactorCRTExponent = (byte[]) ArrayHelper.resize(dq_[0], new byte[dqLen[0]], false, true);
				FFirstCRTCoefficient = (byte[]) ArrayHelper.resize(inv_[0], new byte[invLen[0]], false, true);
			}
			
			// The exported secret blob is handed to releaseArray through a holder once its
			// contents are decoded.
			byte[][] tempVar = new byte[1][];
			ArrayHelper.initialize(tempVar, 0);
			tempVar[0] = blob;
			SBUtils.releaseArray(tempVar);
		}
		
		// Assigned directly rather than through setKeyType, so no fields are emptied here.
		FKeyType = TSBJWKeyType.jwkRSA;
		FBits = keyMaterial.getBits();
	}
	
	
	/**
	 * Public point and d are copied only when the material reports having them, so a private-only
	 * key leaves x and y empty. An unknown curve code throws after the type switch.
	 */
	public final void loadFromECKey(TElECKeyMaterial keyMaterial) {
		setKeyType(TSBJWKeyType.jwkEllipticCurve);
		switch (keyMaterial.getCurve()) {
			case 25101 : 
				FECCurve = TSBJWECCurve.jwecP256;
				break;
			case 25102 : 
				FECCurve = TSBJWECCurve.jwecP384;
				break;
			case 25103 : 
				FECCurve = TSBJWECCurve.jwecP521;
				break;
			case 25159 : 
				FECCurve = TSBJWECCurve.jwecBP256R1;
				break;
			case 25163 : 
				FECCurve = TSBJWECCurve.jwecBP384R1;
				break;
			case 25165 : 
				FECCurve = TSBJWECCurve.jwecBP512R1;
				break;
			default: 
				throw new EElJWCryptoError("Unsupported key format");
                
		}
		if (keyMaterial.getPublicKey()) {
			FECX = keyMaterial.getQX();
			FECY = keyMaterial.getQY();
		}
		
		if (keyMaterial.getSecretKey()) 
			FECD = keyMaterial.getD();
		
		setKeyType(TSBJWKeyType.jwkEllipticCurve);
		// Size comes from the curve table, as in assignFromKeyMaterial.
		FBits = SBJWCrypto.ECCurveBits[FECCurve.fpcOrdinal()];
	}
	
	
	/**
	 * Throws when cond is true, naming the JSON member this key cannot represent.
	 */
	public static final void checkNotSupported(JWCryptoLoadFromJSONNestedVars nested, String valueName, boolean cond) {
		if (cond) 
				throw new EElJWCryptoError(SBStrUtils.format("Key contains value \"%s\" which is not supported", new Object[] {valueName}));
		
	}
	
	/**
	 * Tries curve ordinals 1 to 6 against SECCurveValues and stops at the first match; no match
	 * leaves the curve Unknown, which validate then rejects as an empty crv.
	 */
	public static final void setECCurveValue(JWCryptoLoadFromJSONNestedVars nested, String valueStr) {
		nested.owner.FECCurve = TSBJWECCurve.jwecUnknown;
		for (int i = 1; i <= 6; i++) {
			TSBJWECCurve curve = TSBJWECCurve.fpcValueOf(i);
			if (SBStrUtils.stringEquals(valueStr, SBJWCrypto.SECCurveValues[curve.fpcOrdinal()], true)) 
							{
				nested.owner.FECCurve = curve;
				return;
			}
		}
	}
	
	/**
	 * Uses setKeyType, so a type read from JSON also empties the members of other types.
	 */
	public static final void setKeyTypeValue(JWCryptoLoadFromJSONNestedVars nested, String valueStr) {
		nested.owner.setKeyType(SBJWCrypto.parseKeyType(valueStr));
	}
	
	/**
	 * Only use ordinals 1 and 2 are matched; any other string leaves the use Unknown.
	 */
	public static final void setKeyUseValue(JWCryptoLoadFromJSONNestedVars nested, String valueStr) {
		nested.owner.FKeyUse = TSBJWKeyUse.jwuseUnknown;
		for (int i = 1; i <= 2; i++) {
			TSBJWKeyUse use = TSBJWKeyUse.fpcValueOf(i);
			if (SBStrUtils.stringEquals(valueStr, SBJWCrypto.SKeyUseValues[use.fpcOrdinal()], true)) 
							{
				nested.owner.FKeyUse = use;
				return;
			}
		}
	}
	
	/**
	 * Loads either a single JWK or a document with a keys array. Both paths end in validate with
	 * the requested use and type.
	 */
	public final void loadFromJSON(TElJsonObject json, TSBJWKeyUse keyUse, TSBJWKeyType keyType) {
		JWCryptoLoadFromJSONNestedVars nested = new JWCryptoLoadFromJSONNestedVars();
		nested.owner = this;
		clear();
		if (!json.valueExists("keys")) {
			FKeyID = SBJWCrypto.getJSONValueIfExists(json, "kid", SBStrUtils.EmptyString);
			setKeyUseValue(nested, SBJWCrypto.getJSONValueIfExists(json, "use", SBStrUtils.EmptyString));
			// With no use given, alg decides it. A recognised sign algorithm makes it a signature
			// key, otherwise a recognised key algorithm makes it an encryption key, and otherwise
			// it stays Unknown.
			if (json.valueExists("alg")) {
				String algStr = json.getStringValue("alg");
				FKeyAlgorithm = SBJWCrypto.parseKeyAlgorithm(algStr);
				FSignAlgorithm = SBJWCrypto.parseJWSignAlgorithm(algStr);
				if (FKeyUse.fpcOrdinal() == TSBJWKeyUse.jwuseUnknown.fpcOrdinal()) 
					if (FSignAlgorithm.fpcOrdinal() == TSBJWSignAlgorithm.jwsalUnknown.fpcOrdinal()) {
						if (FKeyAlgorithm.fpcOrdinal() != TSBJWKeyAlgorithm.jwkalUnknown.fpcOrdinal()) 
							FKeyUse = TSBJWKeyUse.jwuseEncryption;
						
					} else 
						FKeyUse = TSBJWKeyUse.jwuseSignature;
					
			}
			
			// The type is read before the type-specific members, because setKeyType would empty
			// members read earlier.
			setKeyTypeValue(nested, SBJWCrypto.getJSONValue(json, "kty"));
			switch (FKeyType.fpcOrdinal()) {
				case 1 : 
					setECCurveValue(nested, SBJWCrypto.getJSONValue(json, "crv"));
					FECX = SBJWCrypto.getJSONByteArrayUrl(json, "x", true);
					FECY = SBJWCrypto.getJSONByteArrayUrl(json, "y", true);
					FECD = SBJWCrypto.getJSONByteArrayUrl(json, "d", false);
					validate(keyUse, keyType);
					break;
				case 2 : 
					FKey = SBJWCrypto.getJSONByteArrayUrl(json, "k", true);
					validate(keyUse, keyType);
					break;
				case 3 : 
					// The oth member is refused before any RSA value is read.
					checkNotSupported(nested, "oth", json.valueExists("oth"));
					FModulus = SBJWCrypto.getJSONByteArrayUrlInt(json, "n", true);
					FExponent = SBJWCrypto.getJSONByteArrayUrlInt(json, "e", true);
					FPrivateExponent = SBJWCrypto.getJSONByteArrayUrlInt(json, "d", false);
					FFirstPrimeFactor = SBJWCrypto.getJSONByteArrayUrlInt(json, "p", false);
					FSecondPrimeFactor = SBJWCrypto.getJSONByteArrayUrlInt(json, "q", false);
					FFirstFactorCRTExponent = SBJWCrypto.getJSONByteArrayUrlInt(json, "dp", false);
					FSecondFactorCRTExponent = SBJWCrypto.getJSONByteArrayUrlInt(json, "dq", false);
					FFirstCRTCoefficient = SBJWCrypto.getJSONByteArrayUrlInt(json, "qi", false);
					validate(keyUse, keyType);
					break;
				
				default:
					throw new EElJWCryptoError("Unsupported key format");
			}
		} else {
			// The set is loaded with the requested use. The best match for that use and type with
			// no id is copied in, and then the set is freed.
			TElJWKeySet keyset = new TElJWKeySet(FCrypto);
			try {
				keyset.loadFromJSON(json, keyUse);
				TElJWKey jwk = keyset.getBetterKey(SBStrUtils.EmptyString, keyUse, keyType, 0, 0);
				if (jwk != null) 
					assign(jwk);
				
			} finally {
				Object[] tempVar = new Object[1];
				tempVar[0] = keyset;
				SBUtils.freeAndNil(tempVar);
				keyset = (TElJWKeySet) tempVar[0];
			}
			// If no key matched, the type is still Unknown from clear, so this throws Invalid key
			// type.
			validate(keyUse, keyType);
		}
	}
	
	
	/**
	 * Accepts a PEM certificate, a PEM key, a JWK JSON text, a password-encrypted compact string,
	 * or raw text taken as octet-sequence key bytes.
	 */
	public final void loadFromString(String value, String password, TSBJWKeyUse keyUse, TSBJWKeyType keyType) {
		byte[] pem;
		TElJsonObject json;
		TElPublicKeyMaterial pk;
		TElX509Certificate cert;
	    try {
	        clear();
	        // The certificate test must come first, because certificate PEM also contains the
	        // plain begin marker tested next. A position of 1 or more counts as found.
	        if (SBStrUtils.stringIndexOf(value, "-----BEGIN CERTIFICATE") >= 1) {
	            pem = SBStrUtils.strToUTF8(value);
	            cert = new TElX509Certificate(null);
	            try {
	                SBX509.raiseX509Error(cert.loadFromBufferPEM(pem, 0, (pem == null) ? 0 : pem.length, password));
	                loadFromKeyMaterial(cert.getKeyMaterial());
	            } finally {
	                SBUtils.freeAndNil(new Object[]{cert});
	            }
	        } else if (SBStrUtils.stringIndexOf(value, "-----BEGIN") >= 1) {
	            pem = SBStrUtils.strToUTF8(value);
	            TElPublicKeyCryptoFactory keyFactory = new TElPublicKeyCryptoFactory(getCPM(), null);
	            try {
	                pk = keyFactory.createKeyInstance(pem, 0, (pem == null) ? 0 : pem.length, password);
	                try {
	                    loadFromKeyMaterial(pk);
	                } finally {
	                    SBUtils.freeAndNil(new Object[]{pk});
	                }
	            } finally {
	                SBUtils.freeAndNil(new Object[]{keyFactory});
	            }
	        } else {
	            // No brace means the text is not JSON.
	            if (SBStrUtils.stringIndexOf(value, '{') < 1) {
	                // anything but a password-protected compact token is taken as raw key bytes
	                if (SBJWCrypto.isCompactSerialized(value) != 5 || SBStrUtils.stringIsEmpty(password)) {
	                    setOctetSequence(SBStrUtils.strToUTF8(value), TSBJWKeyUse.jwuseUnknown);
	                    return;
	                }
	                // Decrypting needs the password and the provider manager; a null result is
	                // rejected below.
	                json = SBJWCrypto.jwDecrypt(value, password, getCPM());

	                if (json == null)
	                    throw new Exception("Invalid key information");

	                try {
	                    loadFromJSON(json, keyUse, keyType);
	                } finally {
	                    SBUtils.freeAndNil(new Object[]{json});
	                }
	            } else {
	                // JSON text is parsed and loaded; the parsed object is freed in finally.
	                json = SBJWCrypto.getJSONObject(TElJsonEntity.read(value), true);

	                try {
	                    loadFromJSON(json, keyUse, keyType);
	                } finally {
	                    SBUtils.freeAndNil(new Object[]{json});
	                }
	            }
	            // Skips the validate below, since loadFromJSON and setOctetSequence have already
	            // validated.
	            return;
	        }
	        // Reached only by the two PEM paths, so the requested use and type are checked against
	        // the loaded material.
	        validate(keyUse, keyType);
	    } catch (Throwable e) {
	        // rethrow never returns; the outer throw only satisfies the compiler's flow check, and
	        // checked exceptions pass through undeclared.
	        throw rethrow(e);
	    }
	}
	
	/**
	 * Dispatches on the target's class. Each branch demands the matching key type; a symmetric
	 * target only receives k.
	 */
	public final void saveToKeyMaterial(TElKeyMaterial key, boolean secret) {
		JWCryptoSaveToKeyMaterialNestedVars nested = new JWCryptoSaveToKeyMaterialNestedVars();
		nested.owner = this;
		if (!(key instanceof TElRSAKeyMaterial)) {
			if (!(key instanceof TElECKeyMaterial)) {
				if (!(key instanceof TElSymmetricKeyMaterial)) 
						throw new EElJWCryptoError("Unsupported key format");
				
				if (FKeyType.fpcOrdinal() != TSBJWKeyType.jwkOctetSequence.fpcOrdinal()) 
					throw new EElJWCryptoError("Invalid key type");
				
				((TElSymmetricKeyMaterial) key).setKey(FKey);
			} else 
				saveToECKey(nested, (TElECKeyMaterial) key, secret);
			
		} else 
			saveToRSAKey(nested, (TElRSAKeyMaterial) key, secret);
		
	}

	
	/**
	 * Static helper reached through saveToKeyMaterial; nested.owner is the key being written.
	 */
	public static final void saveToECKey(JWCryptoSaveToKeyMaterialNestedVars nested, TElECKeyMaterial key, boolean secret) {
		TElJWKey jwk = nested.owner;
		if (jwk.FKeyType.fpcOrdinal() != TSBJWKeyType.jwkEllipticCurve.fpcOrdinal()) 
			throw new EElJWCryptoError("Invalid key type");
		
		key.clear();
		// Reverses the code-to-curve mapping of loadFromECKey; with no curve it throws before
		// anything is imported.
		switch (jwk.FECCurve.fpcOrdinal()) {
			case 0 : 
				throw new EElJWCryptoError("Unsupported key format");
			case 1 : 
				key.setCurve(25101);
				break;
			case 2 : 
				key.setCurve(25102);
				break;
			case 3 : 
				key.setCurve(25103);
				break;
			case 4 : 
				key.setCurve(25159);
				break;
			case 5 : 
				key.setCurve(25163);
				break;
			case 6 : 
				key.setCurve(25165);
				break;
			default: 
				break;
                
		}
		// Both coordinates are required before the public point is imported.
		if ((jwk.FECX == null) || (jwk.FECX.length == 0) || (jwk.FECY == null) || (jwk.FECY.length == 0)) 
			throw new EElJWCryptoError("Incomplete key information");
		
		key.importPublicKey(jwk.FECX, 0, (jwk.FECX == null) ? 0 : jwk.FECX.length, jwk.FECY, 0, (jwk.FECY == null) ? 0 : jwk.FECY.length);
		if (!secret) 
				{
			if ((jwk.FECD == null) || (jwk.FECD.length == 0)) 
				throw new EElJWCryptoError("Incomplete key information");
			
			key.setD(jwk.FECD);
		}
		
	}
	
	
	/**
	 * Picks the richest available form. With any CRT member it encodes a full private key, else
	 * with p or q it builds one from the primes, else with d it encodes from n, e and d, and
	 * otherwise it loads a public key.
	 */
	public static final void saveToRSAKey(JWCryptoSaveToKeyMaterialNestedVars nested, TElRSAKeyMaterial key, boolean secret) {
		TSBInteger size = new TSBInteger();
		byte[] blob = new byte[0];
		byte[][] blobRef;
		int[] blobSize;
		byte[] encBlob;
		TElJWKey jwk = nested.owner;
		if (jwk.FKeyType.fpcOrdinal() != TSBJWKeyType.jwkRSA.fpcOrdinal()) 
			throw new EElJWCryptoError("Invalid key type");
		
		key.clear();
		if ((jwk.FModulus == null) || (jwk.FModulus.length == 0) || (jwk.FExponent == null) || (jwk.FExponent.length == 0)) 
			throw new EElJWCryptoError("Incomplete key information");
		
		// full private key with CRT parameters
		if (
			    (!secret) && 
			(((jwk.FFirstFactorCRTExponent != null) && (jwk.FFirstFactorCRTExponent.length > 0)) || 
			((jwk.FSecondFactorCRTExponent != null) && (jwk.FSecondFactorCRTExponent.length > 0)) || 
			((jwk.FFirstCRTCoefficient != null) && (jwk.FFirstCRTCoefficient.length > 0)))) 
				{
			// Each encode is called twice: the first call reports the needed size into blobSize,
			// and the second fills a buffer of that size and must succeed.
			blobRef = new byte[1][];
			ArrayHelper.initialize(blobRef, 0);
			blobRef[0] = blob;
			blobSize = new int[] {0};
			SBRSA.encodePrivateKey(jwk.FModulus, jwk.FExponent, jwk.FPrivateExponent, jwk.FFirstPrimeFactor, jwk.FSecondPrimeFactor, jwk.FFirstFactorCRTExponent, jwk.FSecondFactorCRTExponent, jwk.FFirstCRTCoefficient, blobRef, blobSize);
			encBlob = (byte[]) ArrayHelper.resize(blobRef[0], new byte[blobSize[0]], false, true);
			blobRef = new byte[1][];
			ArrayHelper.initialize(blobRef, 0);
			blobRef[0] = encBlob;
			if (!SBRSA.encodePrivateKey(jwk.FModulus, jwk.FExponent, jwk.FPrivateExponent, jwk.FFirstPrimeFactor, jwk.FSecondPrimeFactor, jwk.FFirstFactorCRTExponent, jwk.FSecondFactorCRTExponent, jwk.FFirstCRTCoefficient, blobRef, blobSize)) 
				throw new EElJWCryptoError("Invalid key information");
			
			// The blob is passed with its reported size and the method returns, so the later forms
			// are skipped.
			key.loadSecret(blobRef[0], 0, blobSize[0]);
			return;
		}
		
		// private key built from the prime factors
		if (
			    (!secret) && 
			(((jwk.FFirstPrimeFactor != null) && (jwk.FFirstPrimeFactor.length > 0)) || 
			((jwk.FSecondPrimeFactor != null) && (jwk.FSecondPrimeFactor.length > 0)))) 
				{
			// The prime-based path asks the material itself to encode. The size goes into the
			// TSBInteger, and the buffer is resized between the two calls.
			TSBInteger.assign(0).fpcDeepCopy(size);
			byte[] syncBlob = new byte[0];
			key.encodePrivateKey(jwk.FModulus, 0, (jwk.FModulus == null) ? 0 : jwk.FModulus.length, jwk.FExponent, 0, (jwk.FExponent == null) ? 0 : jwk.FExponent.length, jwk.FPrivateExponent, 0, (jwk.FPrivateExponent == null) ? 0 : jwk.FPrivateExponent.length, jwk.FFirstPrimeFactor, 0, (jwk.FFirstPrimeFactor == null) ? 0 : jwk.FFirstPrimeFactor.length, jwk.FSecondPrimeFactor, 0, (jwk.FSecondPrimeFactor == null) ? 0 : jwk.FSecondPrimeFactor.length, syncBlob, 0, size);
			syncBlob = (byte[]) ArrayHelper.resize(syncBlob, new byte[TSBInteger.assign(size)], false, true);
			if (!key.encodePrivateKey(jwk.FModulus, 0, (jwk.FModulus == null) ? 0 : jwk.FModulus.length, jwk.FExponent, 0, (jwk.FExponent == null) ? 0 : jwk.FExponent.length, jwk.FPrivateExponent, 0, (jwk.FPrivateExponent == null) ? 0 : jwk.FPrivateExponent.length, jwk.FFirstPrimeFactor, 0, (jwk.FFirstPrimeFactor == null) ? 0 : jwk.FFirstPrimeFactor.length, jwk.FSecondPrimeFactor, 0, (jwk.FSecondPrimeFactor == null) ? 0 : jwk.FSecondPrimeFactor.length, syncBlob, 0, size)) 
				throw new EElJWCryptoError("Invalid key information");
			
			// The buffer is trimmed to the reported size once more before loading.
			key.loadSecret((byte[]) ArrayHelper.resize(syncBlob, new byte[TSBInteger.assign(size)], false, true), 0, TSBInteger.assign(size));
			return;
		}
		
		// private key from modulus and exponents only
		if ((!secret) && (jwk.FPrivateExponent != null) && (jwk.FPrivateExponent.length > 0)) {
			// Same two-pass pattern with the shorter encodePrivateKey overload, which takes only
			// n, e and d.
			blobRef = new byte[1][];
			ArrayHelper.initialize(blobRef, 0);
			blobRef[0] = blob;
			blobSize = new int[] {0};
			SBRSA.encodePrivateKey(jwk.FModulus, jwk.FExponent, jwk.FPrivateExponent, blobRef, blobSize);
			encBlob = (byte[]) ArrayHelper.resize(blobRef[0], new byte[blobSize[0]], false, true);
			blobRef = new byte[1][];
			ArrayHelper.initialize(blobRef, 0);
			blobRef[0] = encBlob;
			if (!SBRSA.encodePrivateKey(jwk.FModulus, jwk.FExponent, jwk.FPrivateExponent, blobRef, blobSize)) 
				throw new EElJWCryptoError("Invalid key information");
			
			key.loadSecret((byte[]) ArrayHelper.resize(blobRef[0], new byte[blobSize[0]], false, true), 0, blobSize[0]);
			return;
		}
		
		// Public fallback: n and e are encoded under the RSA encryption OID and loaded as a public
		// key.
		blobRef = new byte[1][];
		ArrayHelper.initialize(blobRef, 0);
		blobRef[0] = blob;
		blobSize = new int[] {0};
		SBRSA.encodePublicKey(jwk.FModulus, jwk.FExponent, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), blobRef, blobSize, false);
		encBlob = (byte[]) ArrayHelper.resize(blobRef[0], new byte[blobSize[0]], false, true);
		blobRef = new byte[1][];
		ArrayHelper.initialize(blobRef, 0);
		blobRef[0] = encBlob;
		if (!SBRSA.encodePublicKey(jwk.FModulus, jwk.FExponent, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), blobRef, blobSize, false)) 
			throw new EElJWCryptoError("Invalid key information");
		
		key.loadPublic((byte[]) ArrayHelper.resize(blobRef[0], new byte[blobSize[0]], false, true), 0, blobSize[0]);
	}
	
	/**
	 * Builds the JWK object. thumbprintOnly leaves out kid, use and alg; publicOnly leaves out the
	 * private EC and RSA members but still writes k.
	 */
	public final TElJsonObject saveToJSON(boolean publicOnly, boolean thumbprintOnly) {
		TElJsonObject result = new TElJsonObject();
		if (!thumbprintOnly) 
				{
			SBJWCrypto.saveStringToJSON(result, "kid", FKeyID);
			SBJWCrypto.saveStringToJSON(result, "use", SBJWCrypto.SKeyUseValues[FKeyUse.fpcOrdinal()]);
			switch (FKeyUse.fpcOrdinal()) {
				case 1 : 
					// alg is taken from the getter, so an inferred algorithm is written when none
					// was stored.
					SBJWCrypto.saveStringToJSON(result, "alg", SBJWCrypto.SSignAlgorithmValues[getSignAlgorithm().fpcOrdinal()]);
					break;
				case 2 : 
					SBJWCrypto.saveStringToJSON(result, "alg", SBJWCrypto.SKeyAlgorithmValues[getKeyAlgorithm().fpcOrdinal()]);
					break;
				default:
					break;
                    
			}
		}
		
		SBJWCrypto.saveStringToJSON(result, "kty", SBJWCrypto.SKeyTypeValues[FKeyType.fpcOrdinal()]);
		switch (FKeyType.fpcOrdinal()) {
			case 1 : 
				SBJWCrypto.saveStringToJSON(result, "crv", SBJWCrypto.SECCurveValues[FECCurve.fpcOrdinal()]);
				SBJWCrypto.saveByteArrayUrlToJSON(result, "x", FECX);
				SBJWCrypto.saveByteArrayUrlToJSON(result, "y", FECY);
				if (!publicOnly) 
					SBJWCrypto.saveByteArrayUrlToJSON(result, "d", FECD);
				
				break;
			case 2 : 
				SBJWCrypto.saveByteArrayUrlToJSON(result, "k", FKey);
				break;
			case 3 : 
				SBJWCrypto.saveByteArrayUrlIntToJSON(result, "n", FModulus);
				SBJWCrypto.saveByteArrayUrlIntToJSON(result, "e", FExponent);
				if (!publicOnly) 
						{
					SBJWCrypto.saveByteArrayUrlIntToJSON(result, "d", FPrivateExponent);
					SBJWCrypto.saveByteArrayUrlIntToJSON(result, "p", FFirstPrimeFactor);
					SBJWCrypto.saveByteArrayUrlIntToJSON(result, "q", FSecondPrimeFactor);
					SBJWCrypto.saveByteArrayUrlIntToJSON(result, "dp", FFirstFactorCRTExponent);
					SBJWCrypto.saveByteArrayUrlIntToJSON(result, "dq", FSecondFactorCRTExponent);
					SBJWCrypto.saveByteArrayUrlIntToJSON(result, "qi", FFirstCRTCoefficient);
				}
				
				break;
			
		}
		
		return result;
	}
	
	
	/**
	 * flattenedOnly is passed to saveToJSON as thumbprintOnly. A non-empty password encrypts the
	 * JSON text, and an empty one returns it as plain text.
	 */
	public final String saveToString(String password, boolean publicOnly, boolean flattenedOnly) {
		String result;
		TElJsonObject jwk = saveToJSON(publicOnly, flattenedOnly);
		try {
			result = (!SBStrUtils.stringIsEmpty(password)) ? SBJWCrypto.jwEncrypt(jwk.getText(), password, getCPM()) : jwk.getText();
		} finally {
			// The temporary JSON object is freed even if encryption throws.
			Object[] tempVar = new Object[1];
			tempVar[0] = jwk;
			SBUtils.freeAndNil(tempVar);
			jwk = (TElJsonObject) tempVar[0];
		}
		return result;
	}
	
	
	/**
	 * The use is set before validate, so validate checks the key against this use. An empty key
	 * fails with an empty k.
	 */
	public final void setOctetSequence(byte[] key, TSBJWKeyUse keyUse) {
		FKeyUse = keyUse;
		setKeyType(TSBJWKeyType.jwkOctetSequence);
		FKey = key;
		validate(keyUse, TSBJWKeyType.jwkOctetSequence);
	}

	
	/**
	 * Unknown curve is rejected before any material is created. Each known ordinal is mapped to
	 * the same curve code that saveToECKey uses.
	 */
	public final void generate(TSBJWECCurve curve) {
		TElECKeyMaterial ecKey;
		if (curve.fpcOrdinal() == TSBJWECCurve.jwecUnknown.fpcOrdinal()) 
			throw new EElJWCryptoError("Invalid curve");
		
		ecKey = new TElECKeyMaterial(getCPM(), null);
		try {
			switch (curve.fpcOrdinal()) {
				case 1 : 
					ecKey.setCurve(25101);
					break;
				case 2 : 
					ecKey.setCurve(25102);
					break;
				case 3 : 
					ecKey.setCurve(25103);
					break;
				case 4 : 
					ecKey.setCurve(25159);
					break;
				case 5 : 
					ecKey.setCurve(25163);
					break;
				case 6 : 
					ecKey.setCurve(25165);
					break;
                    
			}
			ecKey.generate();
			// loadFromECKey copies the generated point and d, and sets the size, before the
			// material is freed.
			loadFromECKey(ecKey);
		} finally {
			Object[] tempVar = new Object[1];
			tempVar[0] = ecKey;
			SBUtils.freeAndNil(tempVar);
			ecKey = (TElECKeyMaterial) tempVar[0];
		}
	}
	
	
	/**
	 * Creates a fresh key of the given type; setKeyType first empties the fields of other types.
	 */
	public final void generate(TSBJWKeyType keyType, int bits) {
		TElRSAKeyMaterial rsaKey;
		TElECKeyMaterial ecKey;
		int len;
		if (keyType.fpcOrdinal() == TSBJWKeyType.jwkUnknown.fpcOrdinal()) 
			throw new EElJWCryptoError("Invalid key type");
		
		setKeyType(keyType);
		switch (keyType.fpcOrdinal()) {
			case 2 : 
				// Rounds up to whole bytes. For example, bits 100 gives (100+7)/8 = 13 bytes, and
				// FBits becomes 104.
				len = (bits + 7) / 8;
				FKey = new byte[len];
				SBRandom.sbRndGenerate(FKey, 0, len);
				FBits = len * 8;
				break;
			case 1 : 
				ecKey = new TElECKeyMaterial(getCPM(), null);
				try {
					// Only 256, 384 and 521 are accepted, using the curve codes that the P256,
					// P384 and P521 curves map to elsewhere; any other size throws.
					switch (bits) {
						case 256 : 
							ecKey.setCurve(25101);
							break;
						case 384 : 
							ecKey.setCurve(25102);
							break;
						case 521 : 
							ecKey.setCurve(25103);
							break;
						default: 
							throw new EElJWCryptoError("Unsupported key format");
                            
					}
					ecKey.generate();
					loadFromECKey(ecKey);
				} finally {
					Object[] tempVar = new Object[1];
					tempVar[0] = ecKey;
					SBUtils.freeAndNil(tempVar);
					ecKey = (TElECKeyMaterial) tempVar[0];
				}
				break;
			case 3 : 
				rsaKey = new TElRSAKeyMaterial(getCPM(), null);
				try {
					// The bit count goes straight to RSA generation, and loadFromRSAKey then
					// copies the components and the size.
					rsaKey.generate(bits);
					loadFromRSAKey(rsaKey);
				} finally {
					Object[] tempVar_2 = new Object[1];
					tempVar_2[0] = rsaKey;
					SBUtils.freeAndNil(tempVar_2);
					rsaKey = (TElRSAKeyMaterial) tempVar_2[0];
				}
				break;
            
		}
	}
	
	// passes any throwable on unchanged, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets any throwable, checked or not, leave a method that declares
		// none.
		throw (T) thrown;
	}
}
