package app.signing;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;

/**
 * Maps a named key parameter, given as text, onto the matching setter of a key material object,
 * parsing the text as Int32, byte array or boolean as the setter needs.
 */
public final class KeyDerivationSettings extends ConfigPropertyHandler {
	public CertificateSpec configStore;

	// Parses an Int32 key parameter value; a value that cannot be parsed raises an error.
	private static long readInt32(String value) {
	    // Any failure, runtime exceptions included, is reported as the formatted Int32 error, and
	    // the original exception is not attached.
	    try {
	        // The result is a long, and every caller narrows it with (int), which keeps only the
	        // low 32 bits.
	        return ParamUtils.parseInt32(value);
	    } catch (Throwable e) {
	        ParamUtils.formatError("Invalid Int32 value (%s)", new Object[]{value});
	        // formatError always throws
	        throw null;
	    }
	}

	// Parses a byte array key parameter value; a value that cannot be parsed raises an error.
	private static byte[] readBytes(String value) {
	    // Any failure is reported as the byte array error, and the original exception is not
	    // attached.
	    try {
	        return ParamUtils.hexToBytes(value);
	    } catch (Throwable e) {
	        ParamUtils.formatError("Invalid Byte Array value [%s]", new Object[]{value});
	        // formatError always throws
	        throw null;
	    }
	}

	// Sets a named parameter on the key material; unknown parameters are ignored when accNotErrorForUnknown is set.
	public static void setKeyParameter(TElKeyMaterial key, String keyParameter, String value, boolean accNotErrorForUnknown) {
	    // The subtype checks must come before any more general type. All public-key kinds sit
	    // under this branch. Symmetric and HMAC material come next. Any other key type always
	    // raises "Unsupported key type" (0x100002), whatever accNotErrorForUnknown says.
	    if (key instanceof TElPublicKeyMaterial) {
	        // Inside each branch the repeated instanceof test always holds, so the conditional
	        // casts never yield null.
	        if (key instanceof TElRSAKeyMaterial) {
	            // Names are matched without regard to case, and the first match wins. The value is
	            // parsed only after a name matches, so a bad value is reported only for a known
	            // parameter.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "StrLabel")) {
	                ((key instanceof TElRSAKeyMaterial ? (TElRSAKeyMaterial)key : null)).setStrLabel(value);
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "SaltSize")) {
	                ((key instanceof TElRSAKeyMaterial ? (TElRSAKeyMaterial)key : null)).setSaltSize((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "MGFAlgorithm")) {
	                ((key instanceof TElRSAKeyMaterial ? (TElRSAKeyMaterial)key : null)).setMGFAlgorithm((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "TrailerField")) {
	                ((key instanceof TElRSAKeyMaterial ? (TElRSAKeyMaterial)key : null)).setTrailerField((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "RawPublicKey")) {
	                ((key instanceof TElRSAKeyMaterial ? (TElRSAKeyMaterial)key : null)).setRawPublicKey(TypeConverter.parseBoolean(value));
	            } else {
	                // With accNotErrorForUnknown set, an unknown name is skipped without a trace
	                // and its value is never parsed. Otherwise it raises 0x100004.
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    // throw null ends this path for the compiler. If raiseError ever returned,
	                    // a NullPointerException would surface here instead of falling through as
	                    // though the name had been accepted.
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElDSAKeyMaterial) {
	            // X and Y are also accepted by the EC, DH, ElGamal and GOST branches. Each branch
	            // sends the name to its own key type's setter, so one name sets a different field
	            // on each type.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "StrictKeyValidation")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setStrictKeyValidation(TypeConverter.parseBoolean(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "P")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setP(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Q")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setQ(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "G")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setG(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Y")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "X")) {
	                ((key instanceof TElDSAKeyMaterial ? (TElDSAKeyMaterial)key : null)).setX(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElECKeyMaterial) {
	            // In this branch, M, K1 to K4, H, FieldType and Curve are parsed as Int32. The
	            // coordinate and curve values (D, N, A, B, X, Y, Q, QX, QY, Base, P, CurveOID,
	            // Seed) are parsed as byte arrays.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "CompressPoints")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setCompressPoints(TypeConverter.parseBoolean(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "HybridPoints")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setHybridPoints(TypeConverter.parseBoolean(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "FieldType")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setFieldType((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "M")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setM((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "K1")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setK1((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "K2")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setK2((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "K3")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setK3((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "K4")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setK4((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "D")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setD(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "N")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setN(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "H")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setH((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "A")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setA(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "B")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setB(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "X")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setX(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Y")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Q")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setQ(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "QX")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setQX(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "QY")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setQY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Base")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setBase(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "P")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setP(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Curve")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setCurve((int) readInt32(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "CurveOID")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setCurveOID(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Seed")) {
	                ((key instanceof TElECKeyMaterial ? (TElECKeyMaterial)key : null)).setSeed(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElDHKeyMaterial) {
	            // PreserveGroupParameters is the only boolean here. The other DH values are byte
	            // arrays.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "P")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setP(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "G")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setG(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "X")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setX(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Y")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "PeerY")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setPeerY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "PreserveGroupParameters")) {
	                ((key instanceof TElDHKeyMaterial ? (TElDHKeyMaterial)key : null)).setPreserveGroupParameters(TypeConverter.parseBoolean(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElElGamalKeyMaterial) {
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "P")) {
	                ((key instanceof TElElGamalKeyMaterial ? (TElElGamalKeyMaterial)key : null)).setP(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "G")) {
	                ((key instanceof TElElGamalKeyMaterial ? (TElElGamalKeyMaterial)key : null)).setG(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "X")) {
	                ((key instanceof TElElGamalKeyMaterial ? (TElElGamalKeyMaterial)key : null)).setX(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Y")) {
	                ((key instanceof TElElGamalKeyMaterial ? (TElElGamalKeyMaterial)key : null)).setY(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElSRPKeyMaterial ) {
				// SRP material accepts no parameter at all. With accNotErrorForUnknown set the
				// call does nothing, and otherwise it always raises 0x100004.
				if (!accNotErrorForUnknown) {
					ParamUtils.raiseError(0x100004, "Unsupported key parameter");
					throw null;
				}
			}
			else if (key instanceof TElEdDSAKeyMaterial) {
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "PublicShare")) {
	                ((key instanceof TElEdDSAKeyMaterial ? (TElEdDSAKeyMaterial)key : null)).setPublicShare(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "SecretShare")) {
	                ((key instanceof TElEdDSAKeyMaterial ? (TElEdDSAKeyMaterial)key : null)).setSecretShare(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElGOST94KeyMaterial) {
	            // For GOST 94, the parameter sets are passed as byte arrays, the same as the key
	            // values.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Y")) {
	                ((key instanceof TElGOST94KeyMaterial ? (TElGOST94KeyMaterial)key : null)).setY(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "X")) {
	                ((key instanceof TElGOST94KeyMaterial ? (TElGOST94KeyMaterial)key : null)).setX(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "ParamSet")) {
	                ((key instanceof TElGOST94KeyMaterial ? (TElGOST94KeyMaterial)key : null)).setParamSet(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "DigestParamSet")) {
	                ((key instanceof TElGOST94KeyMaterial ? (TElGOST94KeyMaterial)key : null)).setDigestParamSet(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "EncryptionParamSet")) {
	                ((key instanceof TElGOST94KeyMaterial ? (TElGOST94KeyMaterial)key : null)).setEncryptionParamSet(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else if (key instanceof TElGOST2001KeyMaterial) {
	            // GOST 2001 uses Q and D where GOST 94 uses Y and X. ParamSet and the other
	            // parameter-set names are shared by the two branches.
	            if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Q")) {
	                ((key instanceof TElGOST2001KeyMaterial ? (TElGOST2001KeyMaterial)key : null)).setQ(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "D")) {
	                ((key instanceof TElGOST2001KeyMaterial ? (TElGOST2001KeyMaterial)key : null)).setD(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "ParamSet")) {
	                ((key instanceof TElGOST2001KeyMaterial ? (TElGOST2001KeyMaterial)key : null)).setParamSet(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "DigestParamSet")) {
	                ((key instanceof TElGOST2001KeyMaterial ? (TElGOST2001KeyMaterial)key : null)).setDigestParamSet(readBytes(value));
	            } else if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "EncryptionParamSet")) {
	                ((key instanceof TElGOST2001KeyMaterial ? (TElGOST2001KeyMaterial)key : null)).setEncryptionParamSet(readBytes(value));
	            } else {
	                if (!accNotErrorForUnknown) {
	                    ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                    throw null;
	                }
	            }
	        } else {
	            // A public-key subtype with no branch above lands here. accNotErrorForUnknown
	            // covers only unknown names, never an unknown key type.
	            ParamUtils.raiseError(0x100002, "Unsupported key type");
	            throw null;
	        }

	    } else if (key instanceof TElSymmetricKeyMaterial) {
	        // Symmetric material takes only IV. Any other name follows the same
	        // accNotErrorForUnknown rule as the public-key branches.
	        if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "IV")) {
	            ((key instanceof TElSymmetricKeyMaterial ? (TElSymmetricKeyMaterial)key : null)).setIV(readBytes(value));
	        } else {
	            if (!accNotErrorForUnknown) {
	                ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                throw null;
	            }
	        }
	    } else if (key instanceof TElHMACKeyMaterial) {
	        // HMAC material takes only Nonce.
	        if (ParamUtils.equalsIgnoreCaseNullable(keyParameter, "Nonce")) {
	            ((key instanceof TElHMACKeyMaterial ? (TElHMACKeyMaterial)key : null)).setNonce(readBytes(value));
	        } else {
	            if (!accNotErrorForUnknown) {
	                ParamUtils.raiseError(0x100004, "Unsupported key parameter");
	                throw null;
	            }
	        }
	    } else {
	        // A key that is neither public-key, symmetric nor HMAC material always raises
	        // 0x100002, whatever accNotErrorForUnknown says.
	        ParamUtils.raiseError(0x100002, "Unsupported key type");
	        throw null;
	    }
	}
}
