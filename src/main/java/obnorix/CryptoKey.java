package obnorix;

import app.signing.Checks;
import app.signing.Copyable;
import app.signing.HashAlgorithms;
import app.signing.KeyMaterialRecord;
import app.signing.OperationException;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;

/**
 * Cryptographic key.
 * <p>
 * This class implements Java-friendly interface to a cryptographic key.
 * </p>
 */
public class CryptoKey implements Cloneable {

	/**
	 * The clone gets a separate record from newInstance plus copyFrom, so it does not share holder
	 * with this key.
	 */
	@Override
	public Object clone() {
		KeyMaterialRecord source = this.holder;
		Copyable copy = source.newInstance();
		copy.copyFrom(source);
		return new CryptoKey((KeyMaterialRecord) copy);
	}

		private KeyMaterialRecord holder;

		public KeyMaterialRecord getHolder() {
			return holder;
		}

		/**
		 * This stores the given record as is, without copying it. CryptoKeyList relies on this to
		 * wrap the records it already holds.
		 */
		public CryptoKey(KeyMaterialRecord holder) {
			this.holder = holder;
		}

		public CryptoKey() {
			holder = new KeyMaterialRecord();
		}

		/**
	 * Algorithm name and options
	 */
	public String getAlgorithm() {
		return holder.getAlgorithmName();
	}

	/**
	 * Algorithm name and options
	 * <p>
	 * Cannot be changed once the key material exists.
	 * </p>
	 */
	public void setAlgorithm(String value) {
		// The inner catch wraps OperationException in ObnoRixException. The outer catch
		// rethrows any throwable unchecked, so this method needs no throws clause. The other
		// setters use the same pattern.
		try {
			try {
				// The algorithm can be set only while holder.key is null. Once key material
				// exists, this throws.
				if (holder.key != null) Checks.throwHexError(0x02900001, "Cannot change algorithm for existing key");
				holder.algorithmName = value;
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	/**
	 * Number of valuable bits in the key
	 */
	public int getBits() {
	// This returns 0 when there is no key material, because instanceof is false for null.
	int retval = 0;
		TElKeyMaterial km = holder.key;
		if (km instanceof TElKeyMaterial) retval = ((TElKeyMaterial)km).getBits();
		return retval;
	}
	/**
	 * Elliptic curve used by elliptic curve key.
	 */
	public String getCurve() {
	// This returns an empty string for absent or non-EC key material.
	String retval = "";
		TElKeyMaterial km = holder.key;
		if (km instanceof TElECKeyMaterial) retval = HashAlgorithms.algorithmNameFromTableId((km instanceof TElECKeyMaterial ? (TElECKeyMaterial)km : null).getCurve());
		return retval;
	}
	/**
	 * Elliptic curve used by elliptic curve key.
	 */
	public void setCurve(String value) {
		try {
			try {
				TElKeyMaterial km = holder.key;
				// The curve name is turned into a table id, and only EC key material receives it.
				if (km instanceof TElECKeyMaterial) {
					(km instanceof TElECKeyMaterial ? (TElECKeyMaterial)km : null).setCurve(HashAlgorithms.keyAlgorithmTableIdByName(value));
				}
				else {
					String oldCurve;
					oldCurve = "";
					if (km instanceof TElECKeyMaterial) oldCurve = HashAlgorithms.algorithmNameFromTableId((km instanceof TElECKeyMaterial ? (TElECKeyMaterial)km : null).getCurve());
					if (oldCurve != null && oldCurve.length() > 0) Checks.throwHexError(0x00100002, "Unsupported key type");
				}
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	/**
	 * Whether the key can be exported.
	 */
	public boolean getExportable() {
	// This returns false when there is no key material.
	boolean retval = false;
		TElKeyMaterial km = holder.key;
		if (km instanceof TElKeyMaterial) retval = ((TElKeyMaterial)km).getExportable();
		return retval;
	}
	/**
	 * Key fingerprint
	 * <p>
	 * Returned as a hex string; empty for keys without a public part.
	 * </p>
	 */
	public String getFingerprint() {
	String RetVal = "";
		TElKeyMaterial km = holder.key;
		// Only public key material has a fingerprint. A null fingerprint is passed to toHex with
		// length 0.
		if (km instanceof TElPublicKeyMaterial) {
			byte[] fp = (km instanceof TElPublicKeyMaterial ? (TElPublicKeyMaterial)km : null).getFingerprint();
			RetVal = Checks.toHex(fp, fp != null ? fp.length : 0);
		}
		return RetVal;
	}
	/**
	 * An optional key ID.
	 */
	public byte[] getID() {
		// This returns the stored array itself, not a copy.
		return holder.keyId;
	}
	/**
	 * Sets the optional key ID.
	 */
	public void setID(byte[] value) throws ObnoRixException {
		try {
			// The input is cloned first, so later changes to the caller's array do not reach the
			// stored ID. A null input stays null.
			holder.keyId = Checks.copyBytes(value != null ? value.clone() : null);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	/**
	 * The initialization vector used (where necessary) with the given key.
	 * <p>
	 * Use this property to pass a known IV to the library.
	 * </p>
	 */
	public byte[] getIV() {
	// Absent or non-symmetric key material returns the resizeBytes(0, null) value instead of an
	// IV.
	byte[] RetVal = Checks.resizeBytes(0, (byte[])null);
		TElKeyMaterial km = holder.key;
		if (km instanceof TElSymmetricKeyMaterial) RetVal = (km instanceof TElSymmetricKeyMaterial ? (TElSymmetricKeyMaterial)km : null).getIV();
		return RetVal;
	}
	/**
	 * The initialization vector used (where necessary) with the given key.
	 * <p>
	 * Use this property to pass a known IV to the library.
	 * </p>
	 */
	public void setIV(byte[] value) {
		try {
			try {
				TElKeyMaterial km = holder.key;
				// Only symmetric key material takes an IV. Any other material, including none,
				// raises the unsupported-key-type error.
				if (km instanceof TElSymmetricKeyMaterial) (km instanceof TElSymmetricKeyMaterial ? (TElSymmetricKeyMaterial)km : null).setIV(SBBufferUtils.cloneArray(value != null ? value.clone() : null));
				else Checks.throwHexError(0x00100002, "Unsupported key type");
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	/**
	 * Key nonce
	 */
	public byte[] getNonce() {
	byte[] RetVal = Checks.resizeBytes(0, (byte[])null);
		TElKeyMaterial km = holder.key;
		if (km instanceof TElHMACKeyMaterial) RetVal = (km instanceof TElHMACKeyMaterial ? (TElHMACKeyMaterial)km : null).getNonce();
		return RetVal;
	}
	/**
	 * Key nonce
	 */
	public void setNonce(byte[] value) {
		try {
			try {
				TElKeyMaterial km = holder.key;
				// Only HMAC key material takes a nonce. Any other material, including none, raises
				// the unsupported-key-type error.
				if (km instanceof TElHMACKeyMaterial) (km instanceof TElHMACKeyMaterial ? (TElHMACKeyMaterial)km : null).setNonce(SBBufferUtils.cloneArray(value != null ? value.clone() : null));
				else Checks.throwHexError(0x00100002, "Unsupported key type");
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	/**
	 * The key bytes.
	 */
	public byte[] getKey() {
		return holder.getKeyBytes();
	}
	/**
	 * The key subject.
	 */
	public byte[] getSubject() {
		return holder.keySubject;
	}
	/**
	 * The key subject.
	 */
	public void setSubject(byte[] value) throws ObnoRixException {
		try {
			// The input is cloned before it is stored, and null stays null.
			holder.keySubject = Checks.copyBytes(value != null ? value.clone() : null);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	/**
	 * Defines if key stores secret key material.
	 */
	public boolean getPrivate() {
		return holder.hasSecretKey();
	}
	/**
	 * Defines if key stores a public key.
	 */
	public boolean getPublic() {
		return holder.hasPublicKey();
	}
	/**
	 * Specifies whether the key is symmetric.
	 * <p>
	 * Returns the key type: True is the key is symmetric, False otherwise.
	 * </p>
	 */
	public boolean getSymmetric() {
	boolean retval = false;
		TElKeyMaterial km = holder.key;
		// HMAC key material also counts as symmetric here.
		retval = km instanceof TElSymmetricKeyMaterial || km instanceof TElHMACKeyMaterial;
		return retval;
	}
	/**
	 * Defines if a key is operational.
	 * <p>
	 * Returns the key validity state.
	 * </p>
	 */
	public boolean getValid() {
	boolean retval = false;
		TElKeyMaterial km = holder.key;
		if (km instanceof TElKeyMaterial) retval = ((TElKeyMaterial)km).getValid();
		return retval;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so checked exceptions pass through
		// undeclared. The return type lets callers write "throw sneakyThrow(e)" so the compiler
		// treats that path as ending.
		throw (T) thrown;
	}

}
