/*
 * Returns the raw bytes of one named parameter of the key material held in `key`. The name is
 * checked in three stages. The handle and label names come first and are read from the material's
 * crypto key properties. Next the material is matched against the known public-key types, then the
 * symmetric and HMAC types. Finally the name is matched against that type's own list. Each type
 * accepts only its own set of names, so the same name can reach different getters. A name or type
 * that matches nothing ends in `Helpers.raiseError`, and the error codes differ by case.
 */
package sb24a;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;

/**
 * Holds no state besides `key`, which is read again on every call, so nothing is cached between
 * lookups.
 */
public final class KeyParamProvider extends CryptoObject {
	/**
	 * Must hold a non-null `key` member before `getKeyParameter` is called. Otherwise the first
	 * check raises error 1048578.
	 */
	public KeyHolder key;

	// Helpers.raiseError never returns normally; it always throws.
	public final byte[] getKeyParameter(String ParamName) {
		// Both the holder and its material are checked, so a holder with a null `key` member fails
		// the same way as no holder. Code 1048578 is also used below for an unknown public-key
		// type.
		if (key == null || key.key == null)
			Helpers.raiseError(1048578,"No key provided");
		// These three names are tested before any type dispatch, so they apply to every material
		// type. They also take precedence: "Handle" never reaches the per-type lists. If
		// `getCryptoKey()` returns null, the call does not raise an error and falls through to the
		// final return.
		if (SBStrUtils.stringEquals(ParamName, "Handle", true)) {
			// `getKeyProp` is passed an empty array as its second argument along with the property
			// id taken from `SBCryptoProv`.
			if (key.key.getCryptoKey() != null)
				return key.key.getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE.Data, SBUtils.emptyArray());
		} else if (SBStrUtils.stringEquals(ParamName, "PubHandle", true)) {
			// Same pattern as "Handle", using the public-key handle property id.
			if (key.key.getCryptoKey() != null)
				return key.key.getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE.Data, SBUtils.emptyArray());
		} else if (SBStrUtils.stringEquals(ParamName, "Label", true)) {
			// Same pattern again, using the label property id.
			if (key.key.getCryptoKey() != null)
				return key.key.getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL.Data, SBUtils.emptyArray());
		} else {
			// Every concrete branch below ends in `raiseError` with code 1048580 once its names
			// are exhausted. So an unknown name for a recognised type always raises an error and
			// never reaches the final return.
			if (key.key instanceof TElPublicKeyMaterial) {
				if (key.key instanceof TElRSAKeyMaterial) {
					if (SBStrUtils.stringEquals(ParamName, "PublicModulus", true)) {
						// The ternary always selects `key.key` here, because the enclosing
						// `instanceof` test already passed, so the cast cannot fail.
						return ((TElRSAKeyMaterial)((key.key instanceof TElRSAKeyMaterial) ? key.key : null)).getPublicModulus();
					}
					if (SBStrUtils.stringEquals(ParamName, "PublicExponent", true)) {
						return ((TElRSAKeyMaterial)((key.key instanceof TElRSAKeyMaterial) ? key.key : null)).getPublicExponent();
					}
					if (SBStrUtils.stringEquals(ParamName, "PrivateExponent", true)) {
						return ((TElRSAKeyMaterial)((key.key instanceof TElRSAKeyMaterial) ? key.key : null)).getPrivateExponent();
					}
					Helpers.raiseError(1048580,"Unsupported key parameter");
				} else if (key.key instanceof TElDSAKeyMaterial) {
					// DSA material accepts P, Q, G, Y and X. For example, "X" with DSA material
					// calls `TElDSAKeyMaterial.getX`, while the same name with EC material calls
					// `TElECKeyMaterial.getX`.
					if (SBStrUtils.stringEquals(ParamName, "P", true)) {
						return ((TElDSAKeyMaterial)((key.key instanceof TElDSAKeyMaterial) ? key.key : null)).getP();
					}
					if (SBStrUtils.stringEquals(ParamName, "Q", true)) {
						return ((TElDSAKeyMaterial)((key.key instanceof TElDSAKeyMaterial) ? key.key : null)).getQ();
					}
					if (SBStrUtils.stringEquals(ParamName, "G", true)) {
						return ((TElDSAKeyMaterial)((key.key instanceof TElDSAKeyMaterial) ? key.key : null)).getG();
					}
					if (SBStrUtils.stringEquals(ParamName, "Y", true)) {
						return ((TElDSAKeyMaterial)((key.key instanceof TElDSAKeyMaterial) ? key.key : null)).getY();
					}
					if (SBStrUtils.stringEquals(ParamName, "X", true)) {
						return ((TElDSAKeyMaterial)((key.key instanceof TElDSAKeyMaterial) ? key.key : null)).getX();
					}
					Helpers.raiseError(1048580,"Unsupported key parameter");
				} else if (key.key instanceof TElECKeyMaterial) {
					// EC material has the longest list of accepted names, 13 in all.
					if (SBStrUtils.stringEquals(ParamName, "D", true)) {
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getD();
					}
					if (SBStrUtils.stringEquals(ParamName, "N", true)) {
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getN();
					}
					if (SBStrUtils.stringEquals(ParamName, "A", true)) {
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getA();
					}
					if (SBStrUtils.stringEquals(ParamName, "B", true)) {
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getB();
					}
					if (SBStrUtils.stringEquals(ParamName, "X", true)) {
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getX();
					}
					if (SBStrUtils.stringEquals(ParamName, "Y", true)) {
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getY();
					}
					if (SBStrUtils.stringEquals(ParamName, "Q", true)) {
						// "Q" goes to `getQ`, which is a separate getter from the coordinate
						// getters `getQX` and `getQY` checked next.
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getQ();
					}
					if (SBStrUtils.stringEquals(ParamName, "QX", true)) {
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getQX();
					}
					if (SBStrUtils.stringEquals(ParamName, "QY", true)) {
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getQY();
					}
					if (SBStrUtils.stringEquals(ParamName, "Base", true)) {
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getBase();
					}
					if (SBStrUtils.stringEquals(ParamName, "P", true)) {
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getP();
					}
					if (SBStrUtils.stringEquals(ParamName, "CurveOID", true)) {
						// The curve OID is returned as bytes, like every other value in this
						// method.
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getCurveOID();
					}
					if (SBStrUtils.stringEquals(ParamName, "Seed", true)) {
						return ((TElECKeyMaterial)((key.key instanceof TElECKeyMaterial) ? key.key : null)).getSeed();
					}
					Helpers.raiseError(1048580,"Unsupported key parameter");
				} else if (key.key instanceof TElDHKeyMaterial) {
					// DH material accepts P, G, X and Y like ElGamal, plus "PeerY", which only
					// this branch knows.
					if (SBStrUtils.stringEquals(ParamName, "P", true)) {
						return ((TElDHKeyMaterial)((key.key instanceof TElDHKeyMaterial) ? key.key : null)).getP();
					}
					if (SBStrUtils.stringEquals(ParamName, "G", true)) {
						return ((TElDHKeyMaterial)((key.key instanceof TElDHKeyMaterial) ? key.key : null)).getG();
					}
					if (SBStrUtils.stringEquals(ParamName, "X", true)) {
						return ((TElDHKeyMaterial)((key.key instanceof TElDHKeyMaterial) ? key.key : null)).getX();
					}
					if (SBStrUtils.stringEquals(ParamName, "Y", true)) {
						return ((TElDHKeyMaterial)((key.key instanceof TElDHKeyMaterial) ? key.key : null)).getY();
					}
					if (SBStrUtils.stringEquals(ParamName, "PeerY", true)) {
						return ((TElDHKeyMaterial)((key.key instanceof TElDHKeyMaterial) ? key.key : null)).getPeerY();
					}
					Helpers.raiseError(1048580,"Unsupported key parameter");
				} else if (key.key instanceof TElElGamalKeyMaterial) {
					// ElGamal material accepts exactly P, G, X and Y. "PeerY" here raises error
					// 1048580.
					if (SBStrUtils.stringEquals(ParamName, "P", true)) {
						return ((TElElGamalKeyMaterial)((key.key instanceof TElElGamalKeyMaterial) ? key.key : null)).getP();
					}
					if (SBStrUtils.stringEquals(ParamName, "G", true)) {
						return ((TElElGamalKeyMaterial)((key.key instanceof TElElGamalKeyMaterial) ? key.key : null)).getG();
					}
					if (SBStrUtils.stringEquals(ParamName, "X", true)) {
						return ((TElElGamalKeyMaterial)((key.key instanceof TElElGamalKeyMaterial) ? key.key : null)).getX();
					}
					if (SBStrUtils.stringEquals(ParamName, "Y", true)) {
						return ((TElElGamalKeyMaterial)((key.key instanceof TElElGamalKeyMaterial) ? key.key : null)).getY();
					}
					Helpers.raiseError(1048580,"Unsupported key parameter");
				} else if (key.key instanceof TElSRPKeyMaterial) {
					// SRP material accepts Salt, N, G, X, A, A_small, K, B, B_small, V, U and S.
					if (SBStrUtils.stringEquals(ParamName, "Salt", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getSalt();
					}
					if (SBStrUtils.stringEquals(ParamName, "N", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getN();
					}
					if (SBStrUtils.stringEquals(ParamName, "G", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getG();
					}
					if (SBStrUtils.stringEquals(ParamName, "X", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getX();
					}
					if (SBStrUtils.stringEquals(ParamName, "A", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getA();
					}
					// Two spellings are accepted: "A_small" and "Asmall" both reach `getA_small`.
					if (SBStrUtils.stringEquals(ParamName, "A_small", true) || SBStrUtils.stringEquals(ParamName, "Asmall", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getA_small();
					}
					if (SBStrUtils.stringEquals(ParamName, "K", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getK();
					}
					if (SBStrUtils.stringEquals(ParamName, "B", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getB();
					}
					// As with A_small, both "B_small" and "Bsmall" reach `getB_small`.
					if (SBStrUtils.stringEquals(ParamName, "B_small", true) || SBStrUtils.stringEquals(ParamName, "Bsmall", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getB_small();
					}
					if (SBStrUtils.stringEquals(ParamName, "V", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getV();
					}
					if (SBStrUtils.stringEquals(ParamName, "U", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getU();
					}
					if (SBStrUtils.stringEquals(ParamName, "S", true)) {
						return ((TElSRPKeyMaterial)((key.key instanceof TElSRPKeyMaterial) ? key.key : null)).getS();
					}
					Helpers.raiseError(1048580,"Unsupported key parameter");
				} else if (key.key instanceof TElEdDSAKeyMaterial) {
					// EdDSA material accepts only PublicShare and SecretShare. Any other name
					// raises error 1048580.
					if (SBStrUtils.stringEquals(ParamName, "PublicShare", true)) {
						return ((TElEdDSAKeyMaterial)((key.key instanceof TElEdDSAKeyMaterial) ? key.key : null)).getPublicShare();
					}
					if (SBStrUtils.stringEquals(ParamName, "SecretShare", true)) {
						return ((TElEdDSAKeyMaterial)((key.key instanceof TElEdDSAKeyMaterial) ? key.key : null)).getSecretShare();
					}
					Helpers.raiseError(1048580,"Unsupported key parameter");
				} else if (key.key instanceof TElGOST94KeyMaterial) {
					// GOST94 material accepts P, Q, A, Y and X, plus the three parameter-set
					// names.
					if (SBStrUtils.stringEquals(ParamName, "P", true)) {
						return ((TElGOST94KeyMaterial)((key.key instanceof TElGOST94KeyMaterial) ? key.key : null)).getP();
					}
					if (SBStrUtils.stringEquals(ParamName, "Q", true)) {
						return ((TElGOST94KeyMaterial)((key.key instanceof TElGOST94KeyMaterial) ? key.key : null)).getQ();
					}
					if (SBStrUtils.stringEquals(ParamName, "A", true)) {
						return ((TElGOST94KeyMaterial)((key.key instanceof TElGOST94KeyMaterial) ? key.key : null)).getA();
					}
					if (SBStrUtils.stringEquals(ParamName, "Y", true)) {
						return ((TElGOST94KeyMaterial)((key.key instanceof TElGOST94KeyMaterial) ? key.key : null)).getY();
					}
					if (SBStrUtils.stringEquals(ParamName, "X", true)) {
						return ((TElGOST94KeyMaterial)((key.key instanceof TElGOST94KeyMaterial) ? key.key : null)).getX();
					}
					// The three parameter-set names are also accepted in the GOST2001 branch, each
					// through that class's own getter.
					if (SBStrUtils.stringEquals(ParamName, "ParamSet", true)) {
						return ((TElGOST94KeyMaterial)((key.key instanceof TElGOST94KeyMaterial) ? key.key : null)).getParamSet();
					}
					if (SBStrUtils.stringEquals(ParamName, "DigestParamSet", true)) {
						return ((TElGOST94KeyMaterial)((key.key instanceof TElGOST94KeyMaterial) ? key.key : null)).getDigestParamSet();
					}
					if (SBStrUtils.stringEquals(ParamName, "EncryptionParamSet", true)) {
						return ((TElGOST94KeyMaterial)((key.key instanceof TElGOST94KeyMaterial) ? key.key : null)).getEncryptionParamSet();
					}
					Helpers.raiseError(1048580,"Unsupported key parameter");
				} else if (key.key instanceof TElGOST2001KeyMaterial) {
					// GOST2001 material accepts Q, D and the three parameter-set names.
					if (SBStrUtils.stringEquals(ParamName, "Q", true)) {
						return ((TElGOST2001KeyMaterial)((key.key instanceof TElGOST2001KeyMaterial) ? key.key : null)).getQ();
					}
					if (SBStrUtils.stringEquals(ParamName, "D", true)) {
						return ((TElGOST2001KeyMaterial)((key.key instanceof TElGOST2001KeyMaterial) ? key.key : null)).getD();
					}
					if (SBStrUtils.stringEquals(ParamName, "ParamSet", true)) {
						return ((TElGOST2001KeyMaterial)((key.key instanceof TElGOST2001KeyMaterial) ? key.key : null)).getParamSet();
					}
					if (SBStrUtils.stringEquals(ParamName, "DigestParamSet", true)) {
						return ((TElGOST2001KeyMaterial)((key.key instanceof TElGOST2001KeyMaterial) ? key.key : null)).getDigestParamSet();
					}
					if (SBStrUtils.stringEquals(ParamName, "EncryptionParamSet", true)) {
						return ((TElGOST2001KeyMaterial)((key.key instanceof TElGOST2001KeyMaterial) ? key.key : null)).getEncryptionParamSet();
					}
					Helpers.raiseError(1048580,"Unsupported key parameter");
				} else Helpers.raiseError(1048578,"Unsupported key type");
			} else {
				// The remaining material types are not public-key material. Only symmetric and
				// HMAC material are recognised, each with a single accepted name.
				if (key.key instanceof TElSymmetricKeyMaterial) {
					// "IV" is the only name accepted for symmetric material.
					if (SBStrUtils.stringEquals(ParamName, "IV", true)) {
						return ((TElSymmetricKeyMaterial)((key.key instanceof TElSymmetricKeyMaterial) ? key.key : null)).getIV();
					}
					Helpers.raiseError(1048580,"Unsupported key parameter");
				} else if (key.key instanceof TElHMACKeyMaterial) {
					// "Nonce" is the only name accepted for HMAC material.
					if (SBStrUtils.stringEquals(ParamName, "Nonce", true)) {
						return ((TElHMACKeyMaterial)((key.key instanceof TElHMACKeyMaterial) ? key.key : null)).getNonce();
					}
					Helpers.raiseError(1048580,"Unsupported key parameter");
				} else Helpers.raiseError(1048577,"Unsupported key parameter");
			}
		}
		// Every type branch above returns or raises an error. So this line is reached only when
		// "Handle", "PubHandle" or "Label" was requested and `getCryptoKey()` returned null.
		return Helpers.copyBytes(0, (byte[])null);
	}
}
