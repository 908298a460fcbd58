package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import java.util.Date;
import java.util.Objects;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElElGamalPublicKeyCrypto;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElECDHPublicKeyCrypto;
import obnorix.Base.SBMath;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TLInt;

/**
 * PGP secret key that signs with its own key material. FKeyMaterial is used only when it holds the
 * secret part; otherwise a temporary copy is exported and freed after each signature.
 *
 * Secret key holding key material, an optional attached public key and secret key packet fields.
 * It produces subkey binding, user certification and confirmation signatures.
 *
 * Represents a custom secret key or subkey (only OpenPGP)
 *
 * A container for a custom PGP secret key entity.
 *
 * Secret half of a PGP key: wraps the parsed secret key entity and its public key, and recovers
 * the secret material using the stored passphrase.
 *
 * Most members delegate to FKey or FPublicKey. getTrust, keyFP and keyID need FPublicKey to be
 * non-null, while isEncryptingKey and isSigningKey return false when it is null.
 *
 * Secret key that signs and revokes. Every signing method here throws EElPGPKeyException unless
 * FReadOnly is true. FPacketData is a scratch buffer that is filled by writePacketData and emptied
 * again after each use.
 */
public class TElPGPCustomSecretKey extends DestructibleObject {
	/**
	 * Set by prepareForSigning: true means the prepared material is freed after the next DSA,
	 * ECDSA, ElGamal or EdDSA signature; false keeps FPreparedKM alive for further signatures
	 * until cancelPreparation or Destroy.
	 */
	protected boolean FDestroyPreparedKM;

	/**
	 * Algorithm and bit size remembered by beginGenerate so that endGenerate can hand them to
	 * generate unchanged; nothing else reads them.
	 */
	protected int FGenerationAlgorithm;
	protected int FGenerationBits;

  /**
   * Buffer used as associated data when the secret key material is
   * AEAD-encrypted.
   */
	byte[] FPacketData;

	/**
	 * Material built by prepareForSigning from the public part only; the core sign fills in its
	 * secret part through exportSecretKeyMaterial right before each use, and cancelPreparation or
	 * Destroy free it.
	 */
	protected TElPublicKeyMaterial FPreparedKM = null;
	/**
	 * Non-null from beginGenerate until generate consumes and frees it or cancelGeneration drops
	 * it; a second beginGenerate is refused while it is set.
	 */
	protected TElPublicKeyMaterial FGenerationKM = null;
	/**
	 * Kept in step with FKey: generate, the importKeyMaterial overloads, setTimeStamp and
	 * doSetExpires write to both FKey and FPublicKey.FKey, and beginGenerate, generate and
	 * setExpires read FPublicKey.FReadOnly.
	 */
	protected TElPGPCustomPublicKey FPublicKey;
	/**
	 * Write lock behind acquireLock and releaseLock. It is taken in nested fashion: revoke and the
	 * other signing methods hold it while save calls back into writePacketData and while the core
	 * sign runs, and both of those take it again.
	 */
	TElSharedResource FLock = new TElSharedResource();

	/**
	 * Passphrase from which getSecretData, setSecretData and passphraseValid derive the protection
	 * key; it starts empty, generate clears it before protecting a fresh key, and Destroy wipes
	 * it.
	 */
	String FPassphrase;
	/**
	 * True once FKey holds usable key data. The signing and revoking methods throw while it is
	 * false; generate, beginGenerate, setExpires and setTimeStamp throw while it (or the public
	 * key's flag) is true.
	 */
	boolean FReadOnly;

	/**
	 * With version 3 signatures this makes calculateSignatureHashAlgorithm choose hash algorithm 1
	 * before the key-algorithm override; setUseOldPackets also forwards it to FKey's old-packet
	 * flag.
	 */
	boolean FUseOldPackets;

	/* The secret key entity being stored. */
	protected TElPGPSecretKeyEntity FKey;
	boolean FEnabled;
	/**
	 * -1 means not chosen; getKeyHashAlgorithm then derives a value from the algorithm, the DSA
	 * group order length or the curve. exportSecretKeyMaterial applies it to DSA material only
	 * when it is not -1.
	 */
	int FKeyHashAlgorithm;

	/**
	 * DSA subgroup size handed to DSA generation; 0 lets getQBits read the bit count from the
	 * stored group order instead.
	 */
	protected int FQBits;
	/**
	 * PGP curve number. 0 means derive: getCurve reads the OID for algorithms 18 and 19, and
	 * beginGenerate and generate pick a curve from the requested bit size.
	 */
	protected int FCurve;

	/**
	 * Clone owned by this object. Each importKeyMaterial frees the previous clone before storing a
	 * new one, assign frees and re-clones it, and Destroy frees it.
	 */
	protected TElPublicKeyMaterial FKeyMaterial;
	/**
	 * Random salt from generateSalt; getSalt returns it only for version 6 keys and an empty array
	 * for every other version.
	 */
	byte[] FSalt;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Imports key material into the secret key object.
	 *
	 * @param keyMaterial the key material to import.
	 */
	public final void importKeyMaterial(TElPublicKeyMaterial keyMaterial) {
		// Uses the one object as both secret and public material, so the class-consistency check
		// always passes and, when FPublicKey is set, this object must also carry the public part.
		importKeyMaterial(keyMaterial, keyMaterial);
	}

	/**
	 * Revokes a public key or a public subkey.
	 *
	 * @param key the public key or subkey to revoke.
	 * @param signature the revocation signature to fill in.
	 */
	public final void revoke(TElPGPCustomPublicKey key, TElPGPSignature signature) {
		try {
			// ev receives a copy of each packet's own write handler so it can be restored after
			// the packet has been saved into FPacketData.
			TSBPGPWriteEvent ev = new TSBPGPWriteEvent();
			TElHashFunction Hasher = null;
			TElHashFunction[] hasher = new TElHashFunction[1];

			// Revocation needs key data; FReadOnly is only true after generate or the
			// header-writing importKeyMaterial overload.
			if (!FReadOnly)
				throw new EElPGPKeyException("Key data not set");
			acquireLock();
			try {
				// The version comes from FKey: keys of version 4 to 6 keep it, versions 2 and 3
				// give 3, and a v3 signature carrying any subpacket other than types 2 and 16 is
				// raised to 4.
				signature.setVersion((byte)(calculateSignatureVersion(signature) & 0xff));
				// Only the signature class depends on the revoked key's type; any public key that
				// is neither a primary key nor a subkey is rejected before anything is hashed.
				if (key instanceof TElPGPPublicKey) {
					signature.FSignature.setSignatureClass((byte)32); // key revocation
				} else if (key instanceof TElPGPPublicSubkey) {
					signature.FSignature.setSignatureClass((byte)40); // subkey revocation
				} else {
					throw new EElPGPUserException("Invalid parameter");
				}
				// The signature's own hash is kept if valid, else 8, and then replaced by the
				// key's preferred hash for DSA, EC and EdDSA keys and by 2 for ElGamal keys.
				signature.setHashAlgorithm(calculateSignatureHashAlgorithm(signature));

				// v4 to v6 signatures hash the salt (v6 only) and the key packets, and get a
				// reason-for-revocation subpacket when the caller supplied none.
				if (signature.getVersion() == 4 || (signature.getVersion()&0xff) == 5 || signature.getVersion() == 6) {
					SBPGPMD.mdInitialize(hasher, signature.getHashAlgorithm());
					Hasher = hasher[0];
					FPacketData = new byte[0];

					if ((signature.getVersion()&0xff) == 6)
					{
						// A v6 signature's hashed data starts with its salt, so the salt is placed
						// at the front of the empty buffer before any packet bytes are appended
						// behind it.
						FPacketData = (byte[])ArrayHelper.resize(FPacketData, new byte[signature.getSalt() == null?0:signature.getSalt().length], false, true);
						SBBufferUtils.sbMove(signature.getSalt(), 0, FPacketData, 0, signature.getSalt() == null?0:signature.getSalt().length);
					}

					// write all the info

					if (key instanceof TElPGPPublicSubkey) {
						// For a subkey the primary key packet is saved first and the subkey packet
						// second; both land in FPacketData and enter the hash together in one
						// update.
						TElPGPEntity supkey = ((TElPGPPublicSubkey) key).getSupkey().FKey;

						// Saves the current handler into ev, redirects writes to writePacketData,
						// and restores ev after save so the packet serializes normally again.
						supkey.getOnWrite().fpcDeepCopy(ev);
						supkey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
						// Write flags 3 are set only for this save and reset to 0 immediately
						// after, so later ordinary saves of the packet are unaffected.
						supkey.setWriteFlags(3);
						supkey.save(null, null);
						supkey.setWriteFlags(0);
						supkey.setOnWrite(ev);
					}

					key.FKey.getOnWrite().fpcDeepCopy(ev);
					key.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
					key.FKey.setWriteFlags(3);
					key.FKey.save(null, null);
					key.FKey.setWriteFlags(0);
					key.FKey.setOnWrite(ev);

					// The collected key bytes go into the hash in a single update, and the buffer
					// is emptied so the core sign's own capture starts clean.
					Hasher.update(FPacketData, 0, FPacketData == null ? 0 : FPacketData.length);
					FPacketData = new byte[0];

					TSBPGPSignatureExtension n;
					TElPGPSignatureSubpacket obj;
					int Index;

					n = TSBPGPSignatureExtension.seReasonForRevocation;
					// A reason is added only when none exists, with an empty comment and reason 0,
					// so a caller-supplied reason subpacket is left as it is.
					if (signature.getExtensionByType(n, 0) == null) {
						Index = signature.addExtension(n, true, false);
						obj = signature.getExtensions(Index);
						((TElPGPReasonForRevocationSignatureSubpacket) obj).setComment("");
						((TElPGPReasonForRevocationSignatureSubpacket) obj).setReason(0);
					}
				} else if ((signature.getVersion()&0xff) == 3) {
					// v3 signatures hash only the revoked key packet: no salt and no reason
					// subpacket are involved.
					SBPGPMD.mdInitialize(hasher, signature.getHashAlgorithm());
					Hasher = hasher[0];
					FPacketData = new byte[0];

					// write all the info

					key.FKey.getOnWrite().fpcDeepCopy(ev);
					key.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
					key.FKey.setWriteFlags(3);
					key.FKey.save(null, null);
					key.FKey.setWriteFlags(0);
					key.FKey.setOnWrite(ev);

					Hasher.update(FPacketData, 0, FPacketData == null ? 0 : FPacketData.length);
					FPacketData = new byte[0];
				}

				// Class 255 tells the core sign to keep the class chosen above instead of
				// overwriting it.
				sign(Hasher, signature, 255);

			} finally {
				releaseLock();
			}
		} catch (Throwable error) {
			// Checked exceptions, such as the one Class.forName can raise, leave through rethrow
			// unchanged although this method declares none.
			throw rethrow(error);
		}
	}

	/**
	 * Revokes a certification on a user ID or user attribute with class 48: the key packet and the
	 * user packet are hashed, a reason subpacket is added if missing and, when targetSignature is
	 * given, a target subpacket names the revoked signature by its digest.
	 */
	public final void revoke(TElPGPPublicKey publicKey, TElPGPCustomUser user, TElPGPSignature signature, TElPGPSignature targetSignature) {
		try {
			TSBPGPWriteEvent ev;
			TElHashFunction Hasher = null;
			TElHashFunction[] hasher = new TElHashFunction[1];
			ev = new TSBPGPWriteEvent();

			if (!FReadOnly)
				throw new EElPGPKeyException("Key data not set");
			acquireLock();
			try {
				signature.setVersion((byte)(calculateSignatureVersion(signature) & 0xff));
				signature.FSignature.setSignatureClass((byte)48); // certification revocation
				signature.setHashAlgorithm(calculateSignatureHashAlgorithm(signature));

				if (signature.getVersion() == 4 || (signature.getVersion()&0xff) == 5 || signature.getVersion() == 6) {
					// The hash object is created under the lock because FPacketData, which the
					// captures below fill, is shared per key object.
					SBPGPMD.mdInitialize(hasher, signature.getHashAlgorithm());
					Hasher = hasher[0];
					FPacketData = new byte[0];

					if ((signature.getVersion()&0xff) == 6)
					{
						FPacketData = (byte[])ArrayHelper.resize(FPacketData, new byte[signature.getSalt() == null?0:signature.getSalt().length], false, true);
						SBBufferUtils.sbMove(signature.getSalt(), 0, FPacketData, 0, signature.getSalt() == null?0:signature.getSalt().length);
					}

					// write all the info

					publicKey.FKey.getOnWrite().fpcDeepCopy(ev);
					// Order matters: the key packet bytes come before the user packet bytes in the
					// single hashed buffer, and swapping them changes the digest.
					publicKey.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
					publicKey.FKey.setWriteFlags(3);
					publicKey.FKey.save(null, null);
					publicKey.FKey.setWriteFlags(0);
					publicKey.FKey.setOnWrite(ev);

					TElPGPEntity obj2;
					// Only user ID and user attribute packets can be certified; any other user
					// type aborts after the key packet was captured, and the next method that
					// captures resets FPacketData.
					if (user instanceof TElPGPUserID) {
						TElPGPUserID obj3 = (TElPGPUserID) user;
						obj2 = obj3.FPacket;

					} else if (user instanceof TElPGPUserAttr) {
						TElPGPUserAttr obj3 = (TElPGPUserAttr) user;
						obj2 = obj3.FPacket;

					} else {
						throw new EElPGPUserException("Invalid parameter");
					}

					obj2.getOnWrite().fpcDeepCopy(ev);

					obj2.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
					// v4+ signatures save the user packet with flags 3, whereas the v3 branch
					// below uses flags 1 for the same packet.
					obj2.setWriteFlags(3);
					obj2.save(null, null);
					obj2.setWriteFlags(0);
					obj2.setOnWrite(ev);

					Hasher.update(FPacketData, 0, FPacketData == null ? 0 : FPacketData.length);
					FPacketData = new byte[0];

					TSBPGPSignatureExtension n;
					TElPGPSignatureSubpacket obj;
					int Index;


					n = TSBPGPSignatureExtension.seReasonForRevocation;
					// The reason subpacket is looked up by type at index 0; a caller-provided one
					// is kept with its own reason and comment.
					if (signature.getExtensionByType(n, 0) == null) {
						Index = signature.addExtension(n, true, false);
						obj = signature.getExtensions(Index);
						((TElPGPReasonForRevocationSignatureSubpacket) obj).setComment("");
						((TElPGPReasonForRevocationSignatureSubpacket) obj).setReason(0);
					}

					// The target subpacket identifies the revoked certification by its public key
					// algorithm and a digest of its serialized packet.
					if (targetSignature != null) {
						TSBPGPSignatureExtension en;
						int eIndex;

						en = TSBPGPSignatureExtension.seTarget;
						// An existing target subpacket is reused, and only the first one (index 0)
						// is filled in.
						if (signature.getExtensionCount(en) == 0) {
							signature.addExtension(en, true, false);
						}

						TElPGPTargetSignatureSubpacket SigTarget;
						eIndex = 0;
						SigTarget = (TElPGPTargetSignatureSubpacket) signature.getExtensionByType(en, eIndex);
						SigTarget.setPublicKeyAlgorithm((byte)(targetSignature.FSignature.getPublicKeyAlgorithm()&0xff));
						// The target digest is always made with hash algorithm 8 and recorded as
						// 8, independent of the hash chosen for this signature.
						SigTarget.setHashAlgorithm((byte)8);
						targetSignature.FSignature.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
						targetSignature.FSignature.setWriteFlags(3);
						targetSignature.FSignature.save(null, null);
						targetSignature.FSignature.setWriteFlags(0);
						targetSignature.FSignature.setOnWrite(ev);
						// FPacketData was emptied after the user packet was hashed, so it now
						// holds only the target signature's bytes; they go through mdHash and
						// never reach the main Hasher.
						SigTarget.setHash(SBPGPMD.mdHash(8, FPacketData, FPacketData == null ? 0 : FPacketData.length));
						FPacketData = new byte[0];
					}
				} else if ((signature.getVersion()&0xff) == 3) {
					// v3 certification revocations hash the key packet and then the user packet,
					// without salt, reason or target subpackets.
					SBPGPMD.mdInitialize(hasher, signature.getHashAlgorithm());
					Hasher = hasher[0];
					FPacketData = new byte[0];

					// write all the info

					TElPGPEntity obj4;

					publicKey.FKey.getOnWrite().fpcDeepCopy(ev);
					publicKey.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
					publicKey.FKey.setWriteFlags(3);
					publicKey.FKey.save(null, null);
					publicKey.FKey.setWriteFlags(0);
					publicKey.FKey.setOnWrite(ev);

					if (user instanceof TElPGPUserID) {
						TElPGPUserID obj6 = (TElPGPUserID) user;
						obj4 = obj6.FPacket;

					} else if (user instanceof TElPGPUserAttr) {
						TElPGPUserAttr obj6 = (TElPGPUserAttr) user;
						obj4 = obj6.FPacket;

					} else {
						throw new EElPGPUserException("Invalid parameter");
					}

					obj4.getOnWrite().fpcDeepCopy(ev);

					obj4.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
					// The v3 user packet is written with flags 1 rather than the flags 3 used on
					// the v4+ path.
					obj4.setWriteFlags(1);
					obj4.save(null, null);
					obj4.setWriteFlags(0);
					obj4.setOnWrite(ev);

					Hasher.update(FPacketData, 0, FPacketData == null ? 0 : FPacketData.length);
					FPacketData = new byte[0];

				} else {
					Hasher = null;
				}

				sign(Hasher, signature, 255);

			} finally {
				releaseLock();
			}
		} catch (Throwable error) {
			throw rethrow(error);
		}
	}

	/**
	 * Signs with class 64 and creation time when. Nothing is fed into the hash here, so the digest
	 * covers only what the core sign adds: the signature's hashed fields and, for v4+, the
	 * trailer.
	 */
	public final void sign(Date when, TElPGPSignature signature) {
		TElHashFunction Hasher = null;
		TElHashFunction[] hasher = new TElHashFunction[1];

		// No lock is taken in this method; the only locked section is the one inside the core
		// sign.
		if (!FReadOnly)
			throw new EElPGPKeyException("Key data not set");

		signature.setVersion((byte)(calculateSignatureVersion(signature) & 0xff));
		signature.FSignature.setSignatureClass((byte)64);
		signature.setHashAlgorithm(calculateSignatureHashAlgorithm(signature));

		// The v4+ and v3 branches do the same here; the versions differ only later, in how
		// setSignatureFields stores the time and issuer.
		if (signature.getVersion() == 4 || (signature.getVersion()&0xff) == 5 || signature.getVersion() == 6) {
			signature.setCreationTime(when);
			SBPGPMD.mdInitialize(hasher, signature.getHashAlgorithm());
			Hasher = hasher[0];
		} else if ((signature.getVersion()&0xff) == 3) {
			signature.setCreationTime(when);
			SBPGPMD.mdInitialize(hasher, signature.getHashAlgorithm());
			Hasher = hasher[0];
		} else {
			Hasher = null;
		}

		sign(Hasher, signature, 255);
	}

	/**
	 * Write event handler: appends the written bytes to FPacketData.
	 */
	public final void writePacketData(DestructibleObject sender, DestructibleObject o, byte[] buffer, int offset, int size) {
		// Takes the lock again even though the saving method already holds it. Each call grows the
		// buffer by exactly size bytes at its old end. Example: 10 bytes held and 25 arriving from
		// offset 4 give a 35-byte buffer with buffer[4..28] at positions 10..34.
		acquireLock();
		try {
			int Temp;
			// A null buffer counts as length 0, so the first append after a reset or release still
			// works.
			Temp = (FPacketData == null) ? 0 : FPacketData.length;

			FPacketData = (byte[])ArrayHelper.resize(FPacketData, new byte[Temp+size], false, true);
			SBBufferUtils.sbMove(buffer, offset, FPacketData, Temp, size);

		} finally {
			releaseLock();
		}
	}

	/**
	 * Imports key material into the secret key object.
	 *
	 * @param keyMaterial the key material to import.
	 * @param creationTime timestamp of key creation
	 * @param validityPeriod validity period
	 * @param hashAlgorithm hash algorithm
	 */
	public final void importKeyMaterial(TElPublicKeyMaterial keyMaterial, Date creationTime, int validityPeriod, int hashAlgorithm) {
		// The arguments shift position: validityPeriod lands in the keyPacketVersion slot and
		// hashAlgorithm in the expires slot of the five-argument overload, which uses them as
		// version and expiry.
		importKeyMaterial(keyMaterial, keyMaterial, creationTime, validityPeriod, hashAlgorithm);
	}
    
    /**
     * Core signer. The caller has already fed the signed packets into HashFunc; this method adds
     * the signature's own hashed fields and, for v4+, the trailer, finalizes the digest, signs it
     * with the key's algorithm and stores the resulting values in Signature, which then becomes
     * read-only.
     */
    public final void sign(TElHashFunction HashFunc, TElPGPSignature Signature, int SignatureClass)
    {
        try
        {
            byte[]                      tail;
            byte[]  hash;
            byte[] sigData;
            TSBPGPSignatureMaterial  signatureMaterial;
            TSBPGPWriteEvent        ev;
            TElRSAPublicKeyCrypto   pkaRSA;
            TElDSAPublicKeyCrypto   pkaDSA;
            TElECDSAPublicKeyCrypto pkaECDSA;
            TElEdDSAPublicKeyCrypto pkaEdDSA;
            TElElGamalPublicKeyCrypto   pkaElGamal;
            TElPublicKeyMaterial    keyMat;
            byte[] s;
            byte[] r;

            ev = new TSBPGPWriteEvent();
            signatureMaterial = new TSBPGPSignatureMaterial();
            tail = new byte[0];
            hash = new byte[0];
            sigData = new byte[0];
            r = new byte[0];
            s = new byte[0];
            // Fills creation time, issuer subpacket and key algorithm, unless the signature is
            // already read-only, before its fields are serialized for hashing.
            setSignatureFields(Signature);
            // The recorded hash algorithm is taken from HashFunc itself, so the signature always
            // names the algorithm that actually produced the digest.
            Signature.setHashAlgorithm(SBPGPUtils.translateMDAlgorithmToPGP(HashFunc.getAlgorithm()));
            // Only the low byte of SignatureClass is stored; 255 keeps whatever class the calling
            // method set.
            if (SignatureClass != 255)
                Signature.FSignature.setSignatureClass((byte) (SignatureClass & 255));
            acquireLock();

            try
            {
                // Versions 4, 5 and 6 get the trailer below; 2 and 3 are accepted without it, and
                // any other version is refused before anything is captured.
                boolean isV4Plus = ((Signature.FSignature.getVersion() & 255) == 4) ||
                    ((Signature.FSignature.getVersion() & 255) == 5) || ((Signature.FSignature.getVersion() & 255) == 6);
                if (!isV4Plus && ((Signature.FSignature.getVersion() & 255) != 3)
                        && ((Signature.FSignature.getVersion() & 255) != 2))
                    throw new EElPGPInvalidSignatureException("Unknown PGP signature version");

                /* Exporting signature with NULL parameters only to form its 'tail' */
                FPacketData = new byte[0];
                Signature.FSignature.getOnWrite().fpcDeepCopy(ev);
                Signature.FSignature.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class<?>[]
                        { DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class }));

                // Flags 9 are used for this one save of the signature packet and reset to 0 right
                // after, like the key packet captures in the calling methods.
                Signature.FSignature.setWriteFlags(9);
                Signature.FSignature.save(null, null);
                Signature.FSignature.setWriteFlags(0);
                Signature.FSignature.setOnWrite(ev);
                Object FPacketDataStrObj = FPacketData;
                int FPacketDataLen = 0;
                if(FPacketDataStrObj!=null)
                    FPacketDataLen = ((byte[])FPacketDataStrObj).length;
                
                // The signature's hashed portion follows the caller's packet data in the digest,
                // since the caller fed those bytes earlier.
                HashFunc.update((byte[])FPacketDataStrObj, 0, FPacketDataLen);

                if (isV4Plus)
                {
                    // The trailer is 6 bytes: version, 0xFF and the big-endian length of the
                    // signature bytes just hashed. Example: a v4 signature whose hashed part is
                    // 300 bytes appends 04 FF 00 00 01 2C.
                    tail = (byte[]) ArrayHelper.resizeArray(tail, new byte[6], false, true);

                    FPacketDataStrObj = FPacketData;
                    FPacketDataLen = 0;
                    if(FPacketDataStrObj!=null)
                        FPacketDataLen = ((byte[])FPacketDataStrObj).length;
                    FPacketData = new byte[0];

                    // Version 5 yields 5, exactly 4 yields 4, and the remaining case that reaches
                    // here, 6, yields 6.
                    if ((Signature.FSignature.getVersion() & 255) >= 4)
                    {
                        if ((((Signature.FSignature.getVersion() & 255) - 4) & 255) == 1)
                            tail[0] = 5;
                        else if (Signature.FSignature.getVersion() == 4)
                            tail[0] = 4;
                        else
                            tail[0] = 6;
                    }
                    else
                        tail[0] = 6;
                    tail[1] = (byte)255;
                    tail[2] = (byte) ((FPacketDataLen >>> 24) & 255);
                    tail[3] = (byte) ((FPacketDataLen >>> 16) & 255);
                    tail[4] = (byte) ((FPacketDataLen >>> 8) & 255);
                    tail[5] = (byte) (FPacketDataLen & 255);
                    HashFunc.update(tail, 0, 6);
                }

                /* Calculate hash of the data to be signed */
                hash = SBPGPMD.mdFinalize((new TElHashFunction[]{HashFunc}));
                // The first two digest bytes are stored as the signature's left bits. Example: a
                // digest starting AB CD gives 0xABCD, which as a short is -21555.
                Signature.FSignature.setLeftBits(
                        (short)(((hash[0] & 255) << 8) + (hash[1] & 255)));

                // RSA digests get the PKCS#1 DigestInfo prefix here, which is why the RSA crypto
                // below is told not to add its own prefix.
                if (((FKey.getPublicKeyAlgorithm() & 255) == 1) || ((FKey.getPublicKeyAlgorithm() & 255) == 3))
                    /* add prefix for RSA */
                    hash = SBPGPUtils.addPKCS1Prefix(hash, Signature.getHashAlgorithm());

                int algorithm = getPublicKeyAlgorithm();
                // Algorithms 1 and 3 sign as RSA; 2 is among the algorithms rejected at the end of
                // this chain.
                if ((algorithm == 1) || (algorithm == 3))
                {
                    /* RSA */
                    if (FKeyMaterial != null && FKeyMaterial.getSecretKey())
                        keyMat = FKeyMaterial;
                    else
                        keyMat = exportKeyMaterial(false);
                    // PKCS#1 signing with the input marked as an already prefixed hash.
                    pkaRSA = new TElRSAPublicKeyCrypto(0, null);
                    pkaRSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                    pkaRSA.setUseAlgorithmPrefix(false);
                    pkaRSA.setInputIsHash(true);
                    pkaRSA.setKeyMaterial(keyMat);

                    try
                    {
                        /* get signature length first */
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        // The first signDetached call, with zero output length, only returns the
                        // needed size; the second fills the resized buffer, and the array is
                        // trimmed to the length actually written. The other algorithms below
                        // follow the same two-pass pattern.
                        int sigLen = pkaRSA.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaRSA.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                    }
                    finally
                    {
                        // The crypto object is always freed; the key material only when it was a
                        // temporary export and not the FKeyMaterial clone.
                        SBUtils.freeAndNil(new Object[]{ pkaRSA });
                        if (FKeyMaterial != keyMat)
                            SBUtils.freeAndNil(new Object[]{ keyMat });
                    }

                    // RSA signatures carry a single MPI; the DSA, ECDSA, ElGamal and algorithm-22
                    // paths below produce two.
                    signatureMaterial.Value0 = SBPGPUtils.writeMPInt2(sigData);
                }
                else if (algorithm == 17)
                {
                    /* DSA */
                    if (FPreparedKM != null)
                    {
                        // Prepared material holds only the public part, so the secret value is
                        // decoded from FKey into it now; a prepared object of the wrong class is
                        // rejected before any signing.
                        keyMat = FPreparedKM;
                        if (!(keyMat instanceof TElDSAKeyMaterial))
                            throw new EElPGPInvalidOperationException("Invalid PGP key data");
                        exportSecretKeyMaterial(keyMat);
                    }
                    else
                        if (FKeyMaterial != null && FKeyMaterial.getSecretKey())
                            keyMat = FKeyMaterial;
                        else
                            keyMat = exportKeyMaterial(false);
                    // DSA signs the digest as given; decodeSignature below splits the encoded
                    // result into r and s.
                    pkaDSA = new TElDSAPublicKeyCrypto(4, null);
                    pkaDSA.setInputIsHash(true);
                    pkaDSA.setKeyMaterial(keyMat);

                    try
                    {
                        /* get signature length first */
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        int sigLen = pkaDSA.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaDSA.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        // decodeSignature also runs twice: first with zero lengths to learn the
                        // sizes of r and s, then with arrays resized to those sizes.
                        byte[][] r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        
                        int[] r1LengthRef = new int[]{0};
                        
                        byte[][] s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        int[] s1LengthRef = new int[]{0};
                        
                        pkaDSA.decodeSignature(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, s1LengthRef);
                        
                        r = r1Ref[0];
                        int r1Length = r1LengthRef[0];
                        s = s1Ref[0];
                        int s1Length = s1LengthRef[0];
                        
                        r = (byte[]) ArrayHelper.resizeArray(r, new byte[r1Length], false, true);
                        s = (byte[]) ArrayHelper.resizeArray(s, new byte[s1Length], false, true);
                        
                        r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        r1LengthRef = new int[]{r1Length};
                        s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        pkaDSA.decodeSignature(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, new int[]{s1Length});
                        
                        r = r1Ref[0];
                        s = s1Ref[0];

                        // r and s become two consecutive MPIs in the signature material.
                        signatureMaterial.Value0 = SBPGPUtils.writeMPInt2(r);
                        signatureMaterial.Value1 = SBPGPUtils.writeMPInt2(s);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{ pkaDSA });
                        // Three cleanup cases: prepared material marked for destruction is freed
                        // and the field cleared; prepared material kept for reuse stays; with no
                        // prepared material, a temporary export is freed but FKeyMaterial is not.
                        if (FPreparedKM != null && FDestroyPreparedKM)
                        {
                            Object[] preparedRef = { FPreparedKM };
                            SBUtils.freeAndNil(preparedRef);
                            FPreparedKM = (TElPublicKeyMaterial) preparedRef[0];
                        }
                        else
                            if ((FPreparedKM == null) && (FKeyMaterial != keyMat))
                                SBUtils.freeAndNil(new Object[] { keyMat });
                    }
                }
                else if (algorithm == 19)
                {
                    // Curve 5, which decrypt and exportKeyMaterial treat with raw points, is
                    // refused for algorithm 19 signatures before any material is exported.
                    if (getCurve() == 5)
                        throw new EElPGPUnsupportedAlgorithmException("Invalid signing algorithm");
                    /* ECDSA */
                    if (FPreparedKM != null)
                    {
                        keyMat = FPreparedKM;
                        if (!(keyMat instanceof TElECKeyMaterial))
                            throw new EElPGPInvalidOperationException("Invalid PGP key data");
                        exportSecretKeyMaterial(keyMat);
                    }
                    else
                        if (FKeyMaterial != null && FKeyMaterial.getSecretKey())
                            keyMat = FKeyMaterial;
                        else
                            keyMat = exportKeyMaterial(false);
                    // ECDSA output is decoded into r and s in the same two passes as DSA.
                    pkaECDSA = new TElECDSAPublicKeyCrypto(15, null);
                    pkaECDSA.setInputIsHash(true);
                    pkaECDSA.setKeyMaterial(keyMat);

                    try
                    {
                        /* get signature length first */
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        int sigLen = pkaECDSA.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaECDSA.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        byte[][] r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        
                        int[] r1LengthRef = new int[]{0};
                        
                        byte[][] s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        int[] s1LengthRef = new int[]{0};
                        
                        pkaECDSA.decodeSignature(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, s1LengthRef);
                        
                        r = r1Ref[0];
                        int r1Length = r1LengthRef[0];
                        s = s1Ref[0];
                        int s1Length = s1LengthRef[0];
                        
                        r = (byte[]) ArrayHelper.resizeArray(r, new byte[r1Length], false, true);
                        s = (byte[]) ArrayHelper.resizeArray(s, new byte[s1Length], false, true);
                        
                        r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        r1LengthRef = new int[]{r1Length};
                        s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        pkaECDSA.decodeSignature(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, new int[]{s1Length});
                        
                        r = r1Ref[0];
                        s = s1Ref[0];
                        
                        signatureMaterial.Value0 = SBPGPUtils.writeMPInt2(r);
                        signatureMaterial.Value1 = SBPGPUtils.writeMPInt2(s);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{ pkaECDSA });
                        if (FPreparedKM != null && FDestroyPreparedKM)
                        {
                            Object[] preparedRef = { FPreparedKM };
                            SBUtils.freeAndNil(preparedRef);
                            FPreparedKM = (TElPublicKeyMaterial) preparedRef[0];
                        }
                        else
                            if ((FPreparedKM == null) && (FKeyMaterial != keyMat))
                                SBUtils.freeAndNil(new Object[]{ keyMat });
                    }
                }
                else if (algorithm == 20)
                {
                    /* ElGamal */
                    if (FPreparedKM != null)
                    {
                        // ElGamal never uses FKeyMaterial: without prepared material it always
                        // exports a fresh copy, and the cleanup below frees that copy.
                        keyMat = FPreparedKM;
                        if (!(keyMat instanceof TElElGamalKeyMaterial))
                            throw new EElPGPInvalidOperationException("Invalid PGP key data");
                        exportSecretKeyMaterial(keyMat);
                    }
                    else
                        keyMat = exportKeyMaterial(false);
                    pkaElGamal = new TElElGamalPublicKeyCrypto(14, null);
                    pkaElGamal.setInputIsHash(true);
                    pkaElGamal.setKeyMaterial(keyMat);

                    try
                    {
                        /* get signature length first */
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        int sigLen = pkaElGamal.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaElGamal.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        byte[][] r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        
                        int[] r1LengthRef = new int[]{0};
                        
                        byte[][] s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        int[] s1LengthRef = new int[]{0};
                        
                        // decodeResult splits the ElGamal output into its two values, again as a
                        // size query followed by a fill pass.
                        pkaElGamal.decodeResult(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, s1LengthRef);
                        
                        r = r1Ref[0];
                        int r1Length = r1LengthRef[0];
                        s = s1Ref[0];
                        int s1Length = s1LengthRef[0];
                        
                        r = (byte[]) ArrayHelper.resizeArray(r, new byte[r1Length], false, true);
                        s = (byte[]) ArrayHelper.resizeArray(s, new byte[s1Length], false, true);
                        
                        r1Ref = new byte[1][];
                        ArrayHelper.initElement(r1Ref, 0);
                        r1Ref[0] = r;
                        r1LengthRef = new int[]{r1Length};
                        s1Ref = new byte[1][];
                        ArrayHelper.initElement(s1Ref, 0);
                        s1Ref[0] = s;
                        
                        pkaElGamal.decodeResult(sigData, 0, sigLen, r1Ref, 0, r1LengthRef, s1Ref, 0, new int[]{s1Length});
                        
                        r = r1Ref[0];
                        s = s1Ref[0];

                        signatureMaterial.Value0 = SBPGPUtils.writeMPInt2(r);
                        signatureMaterial.Value1 = SBPGPUtils.writeMPInt2(s);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{ pkaElGamal });
                        if (FPreparedKM != null && FDestroyPreparedKM)
                        {
                            Object[] preparedRef = { FPreparedKM };
                            SBUtils.freeAndNil(preparedRef);
                            FPreparedKM = (TElPublicKeyMaterial) preparedRef[0];
                        }
                        else
                            if (FPreparedKM == null)
                                SBUtils.freeAndNil(new Object[]{ keyMat });
                    }
                }
                else if (algorithm == 22)
                {
                    /* EdDSA, signature stored as two 32-byte halves */
                    if (FPreparedKM != null)
                    {
                        // Same prepared-material rules as DSA, but the object must be EdDSA
                        // material.
                        keyMat = FPreparedKM;
                        if (!(keyMat instanceof TElEdDSAKeyMaterial))
                            throw new EElPGPInvalidOperationException("Invalid PGP key data");
                        exportSecretKeyMaterial(keyMat);
                    }
                    else
                        if (FKeyMaterial != null && FKeyMaterial.getSecretKey())
                            keyMat = FKeyMaterial;
                        else
                            keyMat = exportKeyMaterial(false);
                    // Unlike the DSA and ECDSA paths, input-is-hash is not set for this crypto
                    // object; the digest is passed as its input all the same.
                    pkaEdDSA = new TElEdDSAPublicKeyCrypto();
                    pkaEdDSA.setKeyMaterial(keyMat);

                    try
                    {
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        int sigLen = pkaEdDSA.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaEdDSA.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        // r and s are fixed at 32 bytes each whatever sigLen is; sigData must
                        // therefore hold at least 64 bytes.
                        r = (byte[]) ArrayHelper.resizeArray(r, new byte[32], false, true);
                        s = (byte[]) ArrayHelper.resizeArray(s, new byte[32], false, true);
                        
                        SBBufferUtils.sbMove(sigData, 0, r, 0, 32);
                        SBBufferUtils.sbMove(sigData, 32, s, 0, 32);
                        
                        signatureMaterial.Value0 =  SBPGPUtils.writeMPInt2(r);
                        signatureMaterial.Value1 =  SBPGPUtils.writeMPInt2(s);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{ pkaEdDSA });
                        if ((FPreparedKM != null) && FDestroyPreparedKM)
                        {
                            Object[] preparedRef = { FPreparedKM };
                            SBUtils.freeAndNil(preparedRef);
                            FPreparedKM = (TElPublicKeyMaterial) preparedRef[0];
                        }
                        else
                            if ((FPreparedKM == null) && (FKeyMaterial != keyMat))
                                SBUtils.freeAndNil(new Object[]{ keyMat });
                    }
                }
                else if ((algorithm == 27) || (algorithm == 28))
                {
                    /* Ed25519 (27) or Ed448 (28) */
                    if (FPreparedKM != null)
                    {
                        keyMat = FPreparedKM;
                        if (!(keyMat instanceof TElEdDSAKeyMaterial))
                            throw new EElPGPInvalidOperationException("Invalid PGP key data");
                        exportSecretKeyMaterial(keyMat);
                    }
                    else
                        if (FKeyMaterial != null && FKeyMaterial.getSecretKey())
                            keyMat = FKeyMaterial;
                        else
                            keyMat = exportKeyMaterial(false);
                    // Ed448 needs its OID given to the constructor as well as the variant; Ed25519
                    // uses the default constructor with the variant set.
                    if (algorithm == 27)
                    {
                        pkaEdDSA = new TElEdDSAPublicKeyCrypto();
                        pkaEdDSA.setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
                    }
                    else
                    {
                        pkaEdDSA = new TElEdDSAPublicKeyCrypto(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED448), null);
                        pkaEdDSA.setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
                    }
                    pkaEdDSA.setKeyMaterial(keyMat);

                    try
                    {
                        int digestLen =  (int)((hash != null) ? hash.length : 0);
                       
                        int sigLen = pkaEdDSA.signDetached(hash, 0, digestLen, sigData, 0, 0);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        
                        if (hash != null)
                            digestLen = hash.length;
                         
                        sigLen = pkaEdDSA.signDetached(hash, 0, digestLen, sigData, 0, sigLen);
                        sigData = (byte[]) ArrayHelper.resizeArray(sigData, new byte[sigLen], false, true);
                        // For algorithms 27 and 28 the raw signature bytes are stored as one value
                        // with no MPI framing and no split.
                        signatureMaterial.Value0 =  SBBufferUtils.cloneArray(sigData);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{ pkaEdDSA });
                        if ((FPreparedKM != null) && FDestroyPreparedKM)
                        {
                            Object[] preparedRef = { FPreparedKM };
                            SBUtils.freeAndNil(preparedRef);
                            FPreparedKM = (TElPublicKeyMaterial) preparedRef[0];
                        }
                        else
                            if ((FPreparedKM == null) && (FKeyMaterial != keyMat))
                                SBUtils.freeAndNil(new Object[] { keyMat });
                    }
                }
                else if ((algorithm == 2) || (algorithm == 16) || (algorithm == 18)
                        || (algorithm == 25) || (algorithm == 26))
                    /* known algorithms that cannot produce signatures */
                    throw new EElPGPUnsupportedAlgorithmException("Invalid signing algorithm");
                else
                    throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");

                // The material is attached and the signature made read-only, so a later
                // setSignatureFields call leaves its fields alone.
                Signature.FSignature.setSignatureMaterial(signatureMaterial);
                Signature.FReadOnly = true;
            }
            finally
            {
                // The lock is released first; then the temporary buffers are released even when
                // signing failed.
                releaseLock();
                byte[][] tailRef = new byte[1][];
                ArrayHelper.initElement(tailRef, 0);
                tailRef[0] = tail;
                byte[][] hashRef = new byte[1][];
                ArrayHelper.initElement(hashRef, 0);
                hashRef[0] = hash;
                byte[][] sigDataRef = new byte[1][];
                ArrayHelper.initElement(sigDataRef, 0);
                sigDataRef[0] = sigData;
                byte[][] rRef = new byte[1][];
                ArrayHelper.initElement(rRef, 0);
                rRef[0] = r;
                byte[][] sRef = new byte[1][];
                ArrayHelper.initElement(sRef, 0);
                sRef[0] = s;
                SBUtils.releaseArrays(tailRef, hashRef, sigDataRef, rRef, sRef);
            }
        }
        catch (Throwable e1)
        {
            throw rethrow(e1);
        }
    }

	/**
	 * Binds to a static method by name on a given class and casts what it returns to this type;
	 * create uses it to build instances.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {

		public CreateInvoker(MethodRecord method) {
			super(method);
		}

		public CreateInvoker(Object instance, String name, Class[] params) {
			super(instance, name, params);
		}

		public CreateInvoker() {
		}

		/**
		 * Calls the bound method with no arguments and returns its result as a
		 * TElPGPCustomSecretKey.
		 */
		public final TElPGPCustomSecretKey invoke() {
			return (TElPGPCustomSecretKey) ((Object) invokeObjectFunc(
				(new Object[] {  })));
		}
	}

	/**
	 * Binds an invoker to the method named create__fpcvirtualclassmethod__ on clazz, copies it
	 * into a blank invoker and invokes that copy.
	 */
	public static TElPGPCustomSecretKey create(Class clazz) {
		CreateInvoker invoker = new CreateInvoker();
		(new CreateInvoker(clazz, "create__fpcvirtualclassmethod__", (new Class[] { Class.class })))
			.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	/**
	 * This class's version ignores clazz and returns a plain new instance.
	 */
	public static TElPGPCustomSecretKey create__fpcvirtualclassmethod__(Class clazz) {
		return new TElPGPCustomSecretKey();
	}

	// keyMaterial - secret data
	// publicKeyMaterial - public data
	public final void importKeyMaterial(TElPublicKeyMaterial keyMaterial, TElPublicKeyMaterial publicKeyMaterial) {
		// Both objects must have exactly the same runtime class, not merely compatible types.
		if (publicKeyMaterial.getClass() != keyMaterial.getClass()) {
			throw new EElPGPKeyException("Inconsistent public and secret keys");
		}

		// Only RSA, DSA, ElGamal, EC and EdDSA material is accepted; anything else throws before
		// the lock is taken.
		if (!(keyMaterial instanceof TElRSAKeyMaterial) && !(keyMaterial instanceof TElDSAKeyMaterial)
			&& !(keyMaterial instanceof TElElGamalKeyMaterial) && !(keyMaterial instanceof TElECKeyMaterial)
			&& !(keyMaterial instanceof TElEdDSAKeyMaterial)) {
			throw new EElPGPKeyException("Unsupported key material");
		}

		// When a public key is attached, the public material must actually hold a public part.
		if ((FPublicKey != null) && (!publicKeyMaterial.getPublicKey()))
			throw new EElPGPKeyException("No public key found");

		acquireLock();
		try {
			// The previous clone is freed before the new one is stored. This overload leaves
			// FKey's version, algorithm, protection fields and FReadOnly as they were.
			TElPublicKeyMaterial oldMaterial = FKeyMaterial;
			if (oldMaterial != null) {
				Object[] refs = new Object[] { oldMaterial };
				SBUtils.freeAndNil(refs);
				FKeyMaterial = (TElPublicKeyMaterial) refs[0];
			}

			// A clone is stored, so the caller keeps ownership of keyMaterial and may free it
			// afterwards.
			FKeyMaterial = (TElPublicKeyMaterial) keyMaterial.clone();

			TElPGPCustomPublicKey publicKey = FPublicKey;
			if ((publicKey != null)) {
				// The attached public key imports the public material itself; this object keeps
				// only its clone.
				publicKey.importKeyMaterial(publicKeyMaterial);

				// secret DSA material without public part takes the public parameters from the public key
				if ((!keyMaterial.getPublicKey()) && (keyMaterial instanceof TElDSAKeyMaterial)) {
					FKey.setDSAPublicPrime(SBBufferUtils.cloneArray(FPublicKey.FKey.getDSAPublicPrime()));
					FKey.setDSAPublicGroupOrder(SBBufferUtils.cloneArray(FPublicKey.FKey.getDSAPublicGroupOrder()));
					FKey.setDSAPublicGroupGenerator(SBBufferUtils.cloneArray(FPublicKey.FKey.getDSAPublicGroupGenerator()));
					FKey.setDSAPublicKeyValue(SBBufferUtils.cloneArray(FPublicKey.FKey.getDSAPublicKeyValue()));
				}
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * Makes a key binding signature: a primary secret key signing one of its public subkeys gets
	 * class 0x18, a secret subkey signing its primary public key gets class 0x19, and other
	 * pairings throw. For 0x18 with a signing-capable subkey, embeddedSig is copied into an
	 * embedded-signature subpacket.
	 */
	public final void sign(TElPGPCustomPublicKey targetPublicKey, TElPGPSignature sig, TElPGPSignature embeddedSig) {

		TSBPGPWriteEvent onWrite = new TSBPGPWriteEvent();

		if (!FReadOnly) {
			throw new EElPGPKeyException("Key data not set");
		}

		// Only v4 to v6 keys can bind, and the signature version copies FKey's version directly
		// instead of going through calculateSignatureVersion.
		if (((FKey.getVersion() < 4 || FKey.getVersion() > 6))) {
			throw new EElPGPInvalidKeyException("Invalid key version");
		}

		sig.setVersion((byte) FKey.getVersion());

		// The class depends on the runtime types of both this key and the target.
		if (((this instanceof TElPGPSecretKey) && (targetPublicKey instanceof TElPGPPublicSubkey))) {
			sig.FSignature.setSignatureClass((byte) 0x18);
		} else {
			if (((this instanceof TElPGPSecretSubkey) && (targetPublicKey instanceof TElPGPPublicKey))) {
				sig.FSignature.setSignatureClass((byte) 0x19);
			} else {
				throw new EElPGPUserException("Invalid parameter");
			}
		}

		acquireLock();
		try {
			// The hash algorithm is chosen inside the lock, right before the hash object it names
			// is created.
			int hashAlgorithm = calculateSignatureHashAlgorithm(sig);
			sig.setHashAlgorithm(hashAlgorithm);

			TElHashFunction[] hashes = new TElHashFunction[1];
			// The digest first takes the salt (v6 only), then the primary key packet, then the
			// subkey packet.
			SBPGPMD.mdInitialize(hashes, sig.getHashAlgorithm());
			TElHashFunction hash = hashes[0];

			FPacketData = new byte[0];

			// For v6 the salt leads FPacketData so it is hashed together with the primary key
			// packet.
			if ((sig.getVersion() == 6)) {
				byte[] salt = sig.getSalt();
				FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData,
					new byte[salt != null ? salt.length : 0], false, true);
				SBBufferUtils.sbMove(salt, /*SrcIndex*/0,
					FPacketData, /*DestIndex*/0, /*Size*/salt != null ? salt.length : 0);
			}

			// primary key packet, collected through writePacketData
			TElPGPEntity ownKeyPacket = ((int)sig.FSignature.getSignatureClass() == 0x19) ? targetPublicKey.FKey : FPublicKey.FKey;
			// For 0x19 the signer is the subkey, so targetPublicKey is the primary and goes first;
			// for 0x18 this key's own public packet is the primary. Either way the primary packet
			// enters the hash before the subkey packet.
			ownKeyPacket.getOnWrite().fpcDeepCopy(onWrite);
			ownKeyPacket.setOnWrite((new TSBPGPWriteEvent(this, "writePacketData",
				(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class,
						int.class }))));
			ownKeyPacket.setWriteFlags(3);
			ownKeyPacket.save(/*MinVersion*/null, /*MaxVersion*/null);
			ownKeyPacket.setWriteFlags(0);
			ownKeyPacket.setOnWrite(onWrite);
			// The primary key packet is hashed before the subkey packet, and swapping them changes
			// the digest.
			hash.update(/*Buffer*/FPacketData, /*Index*/0, /*Size*/FPacketData != null ? FPacketData.length : 0);
			FPacketData = new byte[0];

			// The second packet is the subkey side: this key's public packet for 0x19, the target
			// for 0x18.
			TElPGPEntity targetKeyPacket = ((int)sig.FSignature.getSignatureClass() == 0x19) ? FPublicKey.FKey : targetPublicKey.FKey;
			targetKeyPacket.getOnWrite().fpcDeepCopy(onWrite);
			targetKeyPacket.setOnWrite((new TSBPGPWriteEvent(this, "writePacketData",
				(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class,
						int.class }))));
			targetKeyPacket.setWriteFlags(3);
			targetKeyPacket.save(/*MinVersion*/null, /*MaxVersion*/null);
			targetKeyPacket.setWriteFlags(0);
			targetKeyPacket.setOnWrite(onWrite);
			// The subkey packet is hashed in its own update after the primary one; FPacketData is
			// emptied between and after the captures.
			hash.update(/*Buffer*/FPacketData, /*Index*/0, /*Size*/FPacketData != null ? FPacketData.length : 0);
			FPacketData = new byte[0];

			// The embedded signature is added only for class 0x18, only when the subkey's
			// algorithm can sign and only when one was supplied.
			if (((int)sig.FSignature.getSignatureClass() == 0x18&& (SBPGPUtils.algorithmCanSign(targetPublicKey.getPublicKeyAlgorithm())))&&  embeddedSig != null){
				TElPGPEmbeddedSignatureSignatureSubpacket embeddedSigSubpacket =
					(TElPGPEmbeddedSignatureSignatureSubpacket) (sig.getExtensions(sig.addExtension
						(TSBPGPSignatureExtension.seEmbeddedSig, /*Critical*/true, /*Persistent*/false)));
				// The supplied signature's inner packet is copied into a newly added subpacket,
				// which is then hashed along with the other signature fields in the core sign.
				embeddedSigSubpacket.getSignature().assign(embeddedSig.FSignature);
			}
			// The core sign runs while this method still holds the lock and takes it again itself.
			sign(hash, sig, 0xff);
		} finally {
			releaseLock();
		}

	}

	// keyMaterial - secret data
	// publicKeyMaterial - public data
	public final void importKeyMaterial(TElPublicKeyMaterial keyMaterial, TElPublicKeyMaterial publicKeyMaterial,
		java.util.Date creationTime, int keyPacketVersion, int expires) {
		// Besides storing the material like the two-argument overload, this one derives the PGP
		// algorithm number from the material class and, unless keyPacketVersion is -2, rewrites
		// FKey's header fields and marks the key read-only.
		int publicKeyAlgorithm;
		boolean needWriteKeyFields;

		if (publicKeyMaterial.getClass() != keyMaterial.getClass()) {
			throw new EElPGPKeyException("Inconsistent public and secret keys");
		}

		// Mapping: RSA 1, DSA 17, ElGamal 20, EC 19, or 25/26 for v6 keys on the two curves tested
		// below, EdDSA 22, or 27/28 for v6 keys by variant.
		if ((keyMaterial instanceof TElRSAKeyMaterial)) {
			publicKeyAlgorithm = 1;
		} else {
			if ((keyMaterial instanceof TElDSAKeyMaterial)) {
				publicKeyAlgorithm = 17;
			} else {
				if ((keyMaterial instanceof TElElGamalKeyMaterial)) {
					publicKeyAlgorithm = 20;
				} else {
					if ((keyMaterial instanceof TElECKeyMaterial)) {
						// EC material is 25 or 26 only for version 6; the same curves with any
						// other version map to 19.
						if ((keyPacketVersion == 6) && ((((TElECKeyMaterial) keyMaterial).getCurve()) == 25167)) {
							publicKeyAlgorithm = 25;
						} else {
							if ((keyPacketVersion == 6)
								&& ((((TElECKeyMaterial) keyMaterial).getCurve()) == 25168)) {
								publicKeyAlgorithm = 26;
							} else {
								publicKeyAlgorithm = 19;
							}
						}
					} else {
					if ((keyMaterial instanceof TElEdDSAKeyMaterial)) {
						if (keyPacketVersion == 6){
							// For v6, an EdDSA variant whose ordinal is 1 maps to 28 and every
							// other variant to 27.
							if (((TElEdDSAKeyMaterial) keyMaterial).getVariant().fpcOrdinal() != 1) {
								publicKeyAlgorithm = 27;
							} else {
								publicKeyAlgorithm = 28;
							}
						}
						else{
							publicKeyAlgorithm = 22;}
					} else {
						throw new EElPGPKeyException("Unsupported key material");
					}
				}
				}
			}
		}

		// The public-part check comes after the algorithm mapping, so unsupported material is
		// reported before a missing public part.
		if ((FPublicKey != null) && (!publicKeyMaterial.getPublicKey()))
			throw new EElPGPKeyException("No public key found");

		acquireLock();

		// a key packet version of -2 leaves the key packet fields untouched
		needWriteKeyFields = keyPacketVersion != -2;
		try {

			// The old clone is freed before the new one is stored, as in the two-argument
			// overload.
			TElPublicKeyMaterial oldMaterial = FKeyMaterial;
			if (oldMaterial != null) {
				Object[] refs = new Object[] {
					oldMaterial
				};
				SBUtils.freeAndNil(refs);
				FKeyMaterial = (TElPublicKeyMaterial) refs[0];
			}
			FKeyMaterial = (TElPublicKeyMaterial) keyMaterial.clone();
			TElPGPCustomPublicKey publicKey = FPublicKey;
			if (publicKey != null) {
				// The public key receives the same creation time, version and expiry through its
				// own overload.
				publicKey.importKeyMaterial(publicKeyMaterial, creationTime, keyPacketVersion, expires);
				if ((!keyMaterial.getPublicKey())
					&& (keyMaterial instanceof TElDSAKeyMaterial)) {
					FKey.setDSAPublicPrime(SBBufferUtils.cloneArray(FPublicKey.FKey.getDSAPublicPrime()));
					FKey.setDSAPublicGroupOrder(SBBufferUtils.cloneArray(FPublicKey.FKey.getDSAPublicGroupOrder()));
					FKey.setDSAPublicGroupGenerator(SBBufferUtils.cloneArray(FPublicKey.FKey.getDSAPublicGroupGenerator()));
					FKey.setDSAPublicKeyValue(SBBufferUtils.cloneArray(FPublicKey.FKey.getDSAPublicKeyValue()));
				}
			}
			if (needWriteKeyFields) {
				// -1 selects version 6; any other value is written as given.
				if ((keyPacketVersion == -1)) {
					FKey.setVersion(6);
				} else {
					FKey.setVersion(keyPacketVersion);
				}
				// The derived algorithm number is stored in FKey so later calls such as
				// getPublicKeyAlgorithm and sign see it.
				FKey.setPublicKeyAlgorithm((byte) (publicKeyAlgorithm & 0xff));
				// Cipher 3 is recorded, but S2K usage 0, S2K type 0 and empty IV and encrypted key
				// leave the key unprotected; after this call the secret part lives only in the
				// FKeyMaterial clone.
				FKey.setSymmetricAlgorithm((byte) 3);
				FKey.getS2K().setS2KType((byte) 0);
				FKey.setS2KUsage((byte) 0);
				FKey.setIV(SBUtils.emptyArray());
				FKey.setEncryptedKey(SBUtils.emptyArray());
				// A creation time equal to the zero OA date counts as unset and is replaced by the
				// current UTC time.
				if (Objects.equals(SBDateUtils.dateTimeFromOADate(0.0), creationTime)) {
					FKey.setTimestamp(SBDateUtils.utcNow());
				} else {
					FKey.setTimestamp(creationTime);
				}
				FKey.setExpires(expires);
				// FReadOnly is set only when the header was written; with -2 it keeps its earlier
				// value.
				FReadOnly = true;
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * Certifies a user ID or attribute on targetPublicKey: signatureType 0 to 3 selects class 0x10
	 * to 0x13, the key packet and the user packet are hashed, and signedUserID is marked read-only
	 * before the core sign runs.
	 */
	public final void sign(TElPGPPublicKey targetPublicKey, TElPGPCustomUser signedUserID, TElPGPSignature sig,
		int signatureType) {

		TSBPGPWriteEvent onWrite = new TSBPGPWriteEvent();
		if (!FReadOnly) {
			throw new EElPGPKeyException("Key data not set");
		}
		// Negative types are rejected here, types above 3 by the switch default below.
		if (((signatureType < 0))) {
			throw new EElPGPInvalidArgException("Invalid parameter");
		}

		TElHashFunction hash = null;

		int userIDClass = 0;

		// Every case calls calculateSignatureVersion; only the class differs. Example:
		// signatureType 2 gives class 0x12.
		switch (signatureType) {
		case 0:
			sig.setVersion((byte) calculateSignatureVersion(sig));

			userIDClass = 0x10;

			break;
		case 1:
			sig.setVersion((byte) calculateSignatureVersion(sig));

			userIDClass = 0x11;

			break;
		case 2:
			sig.setVersion((byte) calculateSignatureVersion(sig));

			userIDClass = 0x12;

			break;
		case 3:
			sig.setVersion((byte) calculateSignatureVersion(sig));

			userIDClass = 0x13;

			break;
		default:
			throw new EElPGPInvalidArgException("Invalid parameter");
		}

		sig.FSignature.setSignatureClass((byte) userIDClass);

		// The hash algorithm is chosen before the lock, after the class has been set.
		int hashAlgorithm = calculateSignatureHashAlgorithm(sig);
		sig.setHashAlgorithm(hashAlgorithm);

		// The packet capture runs under the lock, but the core sign is called after release and
		// takes the lock itself.
		acquireLock();
		try {
			if ((sig.getVersion() == 4) || (sig.getVersion() == 5) || (sig.getVersion() == 6)) {
				TElHashFunction[] hashes = new TElHashFunction[1];
				SBPGPMD.mdInitialize(hashes, sig.getHashAlgorithm());
				hash = hashes[0];

				FPacketData = new byte[0];

				if ((sig.getVersion() == 6)) {
					byte[] salt = sig.getSalt();
					FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData,
						new byte[salt != null ? salt.length : 0], false, true);
					SBBufferUtils.sbMove(salt, /*SrcIndex*/0,
						FPacketData, /*DestIndex*/0, /*Size*/salt != null ? salt.length : 0);
				}

				// The certified key's packet goes first, then the user packet, into one buffer
				// hashed in a single update.
				TElPGPEntity keyPacket = targetPublicKey.FKey;
				keyPacket.getOnWrite().fpcDeepCopy(onWrite);
				keyPacket.setOnWrite(
					(new TSBPGPWriteEvent(this, "writePacketData",
						(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class,
								int.class }))));
				keyPacket.setWriteFlags(3);
				keyPacket.save(/*MinVersion*/null, /*MaxVersion*/null);
				keyPacket.setWriteFlags(0);
				keyPacket.setOnWrite(onWrite);

				TElPGPEntity userPacket;
				// v4+ signatures accept both user IDs and user attributes.
				if ((signedUserID instanceof TElPGPUserID)) {
					userPacket = ((TElPGPUserID) signedUserID).FPacket;
				} else {
					if (!(signedUserID instanceof TElPGPUserAttr)) {
						throw new EElPGPUserException("Invalid parameter");
					}
					userPacket = ((TElPGPUserAttr) signedUserID).FPacket;
				}
				userPacket.getOnWrite().fpcDeepCopy(onWrite);
				userPacket.setOnWrite(
					(new TSBPGPWriteEvent(this, "writePacketData",
						(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class,
								int.class, int.class }))));
				userPacket.setWriteFlags(3);
				userPacket.save(/*MinVersion*/null, /*MaxVersion*/null);
				userPacket.setWriteFlags(0);
				userPacket.setOnWrite(onWrite);

				// If the version matched neither branch, no data is captured and hash stays null.
				hash.update(/*Buffer*/FPacketData, /*Index*/0, /*Size*/FPacketData != null ? FPacketData.length : 0);
				FPacketData = new byte[0];
			} else {
				if ((sig.getVersion() == 3)) {
					TElHashFunction[] hashes = new TElHashFunction[1];
					SBPGPMD.mdInitialize(hashes, sig.getHashAlgorithm());
					hash = hashes[0];

					FPacketData = new byte[0];

					TElPGPEntity keyPacket = targetPublicKey.FKey;
					keyPacket.getOnWrite().fpcDeepCopy(onWrite);
					keyPacket.setOnWrite(
						(new TSBPGPWriteEvent(this, "writePacketData",
							(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class,
									int.class }))));
					keyPacket.setWriteFlags(3);
					keyPacket.save(/*MinVersion*/null, /*MaxVersion*/null);
					keyPacket.setWriteFlags(0);
					keyPacket.setOnWrite(onWrite);

					// v3 certifications accept only user IDs; user attributes are rejected.
					if (!(signedUserID instanceof TElPGPUserID)) {
						throw new EElPGPUserException("Invalid parameter");
					}
					TElPGPEntity userPacket = ((TElPGPUserID) signedUserID).FPacket;
					userPacket.getOnWrite().fpcDeepCopy(onWrite);
					userPacket.setOnWrite(
						(new TSBPGPWriteEvent(this, "writePacketData",
							(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class,
									int.class, int.class }))));
					// The v3 user packet is saved with flags 1, as in the v3 revocation path.
					userPacket.setWriteFlags(1);
					userPacket.save(/*MinVersion*/null, /*MaxVersion*/null);
					userPacket.setWriteFlags(0);
					userPacket.setOnWrite(onWrite);

					hash.update(/*Buffer*/FPacketData, /*Index*/0, /*Size*/FPacketData != null ? FPacketData.length : 0);
					FPacketData = new byte[0];
				}
			}
		} finally {
			releaseLock();
		}

		// The user is marked read-only before signing, so the flag stays set even if the core sign
		// throws.
		signedUserID.FReadOnly = true;

		sign(hash, sig, 0xff);
	}

	/**
	 * Makes a class 0x50 signature over another signature: the confirmed signature's packet is
	 * hashed and, for v4+, also embedded as a subpacket of the new one.
	 */
	public final void sign(TElPGPSignature confirmedSig, TElPGPSignature sig) throws ClassNotFoundException {

		TSBPGPWriteEvent onWrite = new TSBPGPWriteEvent();
		if (!FReadOnly) {
			throw new EElPGPKeyException("Key data not set");
		}

		// Unlike the certification overload, version, class and hash are chosen inside the lock.
		acquireLock();
		try {
			sig.setVersion((byte) calculateSignatureVersion(sig));
			sig.FSignature.setSignatureClass((byte) 0x50);
			sig.setHashAlgorithm(calculateSignatureHashAlgorithm(sig));

			int version = sig.getVersion() & 0xff;
			TElHashFunction hash = null;

			if ((version == 4) || (sig.getVersion() == 5) || (sig.getVersion() == 6)) {
				TElHashFunction[] hashes = new TElHashFunction[1];
				SBPGPMD.mdInitialize(hashes, sig.getHashAlgorithm());
				hash = hashes[0];

				FPacketData = new byte[0];

				if ((sig.getVersion() == 6)) {
					byte[] salt = sig.getSalt();
					FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData,
						new byte[salt != null ? salt.length : 0], false, true);
					SBBufferUtils.sbMove(salt, /*SrcIndex*/0,
						FPacketData, /*DestIndex*/0, /*Size*/salt != null ? salt.length : 0);
				}

				// The confirmed signature's handler is saved, redirected for the capture and
				// restored, like the key packets elsewhere.
				confirmedSig.FSignature.getOnWrite().fpcDeepCopy(onWrite);
				confirmedSig.FSignature.setOnWrite(
					(new TSBPGPWriteEvent(this, "writePacketData",
						(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class,
								int.class }))));
				// Flags 7 on the v4+ path versus flags 3 on the v3 path decide how the confirmed
				// signature is serialized for hashing.
				confirmedSig.FSignature.setWriteFlags(7);
				confirmedSig.FSignature.save(/*MinVersion*/null, /*MaxVersion*/null);
				confirmedSig.FSignature.setWriteFlags(0);
				confirmedSig.FSignature.setOnWrite(onWrite);

				hash.update(/*Buffer*/FPacketData, /*Index*/0, /*Size*/FPacketData != null ? FPacketData.length : 0);
				FPacketData = new byte[0];

				// The embedded subpacket is added after the confirmed signature was hashed, so it
				// is part of this signature's own fields that the core sign serializes.
				TElPGPEmbeddedSignatureSignatureSubpacket embeddedSigSubpacket =
					(TElPGPEmbeddedSignatureSignatureSubpacket) (sig.getExtensions(sig.addExtension
						(TSBPGPSignatureExtension.seEmbeddedSig, /*Critical*/true, /*Persistent*/false)));
				embeddedSigSubpacket.getSignature().assign(confirmedSig);
			} else {
				// v3 signatures only hash the confirmed signature; no subpacket is added.
				if ((sig.getVersion() == 3)) {
					TElHashFunction[] hashes = new TElHashFunction[1];
					SBPGPMD.mdInitialize(hashes, sig.getHashAlgorithm());
					hash = hashes[0];

					FPacketData = new byte[0];

					confirmedSig.FSignature.getOnWrite().fpcDeepCopy(onWrite);
					confirmedSig.FSignature.setOnWrite(
						(new TSBPGPWriteEvent(this, "writePacketData",
							(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class,
									int.class }))));
					confirmedSig.FSignature.setWriteFlags(3);
					confirmedSig.FSignature.save(/*MinVersion*/null, /*MaxVersion*/null);
					confirmedSig.FSignature.setWriteFlags(0);
					confirmedSig.FSignature.setOnWrite(onWrite);

					hash.update(/*Buffer*/FPacketData, /*Index*/0, /*Size*/FPacketData != null ? FPacketData.length : 0);
					FPacketData = new byte[0];
				}
			}

			sign(hash, sig, 0xff);
		} finally {
			releaseLock();
		}
	}

	/**
	 * Seeds the shared random generator from tick counts and then sets the defaults: empty
	 * passphrase, not read-only, a new secret key entity, enabled, hash algorithm undecided (-1),
	 * no q size or curve, and an empty salt.
	 */
	public TElPGPCustomSecretKey() {
		super();

		byte[] seed = new byte[0];
		try {
			// seeds the random generator with tick counts, each chunk followed by a checksum
			int i = 0;
			// Builds a little over 1 KB of seed: each step appends 8 tick-count bytes (or 4 when i
			// mod 37 is 23 or more) and then a 2-byte checksum of everything so far. Example: at
			// i=0, bytes 0..7 hold the tick count and bytes 8..9 the checksum, so i becomes 10.
			while ((i < 1024)) {
				int next = i + 8;
				seed = (byte[]) ArrayHelper.resizeArray(seed, new byte[next], false, true);
				if ((i % 37 < 11)) {
					SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromInt64LE(SBDateUtils.getTickCount()), 0,
						seed, i, 8);
				} else {
					if ((i % 37 < 23)) {
						SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromInt64LE(SBDateUtils.getTickCount()), 0,
							seed, i, 8);
					} else {
						// The 4-byte step writes the tick count truncated to an int; the array is
						// still 8 bytes longer than i here, so the checksum is taken with 4
						// trailing zero bytes, which the resize to next+2 then cuts off.
						SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromDWordLE((int) SBDateUtils.getTickCount()),
							0, seed, i, 4);
						next = i + 4;
					}
				}
				int checksum = SBPGPUtils.calculateChecksum(seed) & 0xffff;

				i = next + 2;
				seed = (byte[]) ArrayHelper.resizeArray(seed, new byte[i], false, true);
				SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromWordLE((short) checksum), 0, seed, next, 2);
			}
			// The loop ends once i reaches 1024 or more, and exactly i bytes are fed to the
			// generator.
			SBRandom.sbRndSeed(seed, /*Index*/0, /*Size*/i);
			FPassphrase = "";
			FReadOnly = false;
			FKey = new TElPGPSecretKeyEntity();
			FEnabled = true;

			FKeyHashAlgorithm = -1;
			FQBits = 0;
			FCurve = 0;
			FKeyMaterial = null;
			FSalt = SBUtils.emptyArray();

		} finally {
			// The seed is released even when construction fails part way.
			byte[][] refs = new byte[1][];
			ArrayHelper.initArrays(refs, 0);
			refs[0] = seed;
			SBUtils.releaseArray(refs);
		}
	}

	public static void initTypedConstants() {
	}
    
    @Override
    public void Destroy()
    {
        // Frees the owned objects: the secret key entity, prepared and generation material, the
        // attached public key, the key material clone and the lock, then wipes FPacketData and the
        // passphrase before the base destructor runs.
        java.lang.Object[] keyRef = new java.lang.Object[]{FKey};
        obnorix.Base.SBUtils.freeAndNil(keyRef);
        FKey = (TElPGPSecretKeyEntity)keyRef[0];
        if (FPreparedKM != null)
        {
            java.lang.Object[] preparedRef = new java.lang.Object[]{FPreparedKM};
            obnorix.Base.SBUtils.freeAndNil(preparedRef);
            FPreparedKM = (TElPublicKeyMaterial)preparedRef[0];
        }
        if (FGenerationKM != null)
        {
            java.lang.Object[] generationRef = new java.lang.Object[]{FGenerationKM};
            obnorix.Base.SBUtils.freeAndNil(generationRef);
            FGenerationKM = (TElPublicKeyMaterial)generationRef[0];
        }
        java.lang.Object[] publicKeyRef = new java.lang.Object[]{FPublicKey};
        obnorix.Base.SBUtils.freeAndNil(publicKeyRef);
        FPublicKey = (TElPGPCustomPublicKey)publicKeyRef[0];
        if (FKeyMaterial != null)
        {
            java.lang.Object[] materialRef = new java.lang.Object[]{FKeyMaterial};
            obnorix.Base.SBUtils.freeAndNil(materialRef);
            FKeyMaterial = (TElPublicKeyMaterial)materialRef[0];
        }
        java.lang.Object[] lockRef = new java.lang.Object[]{FLock};
        obnorix.Base.SBUtils.freeAndNil(lockRef);
        FLock = (obnorix.Base.TElSharedResource)lockRef[0];
        byte[][] packetDataRef = new byte[1][];
        ArrayHelper.clearElement(packetDataRef, 0);
        packetDataRef[0] = FPacketData;
        obnorix.Base.SBUtils.releaseArray(packetDataRef);
        FPacketData = packetDataRef[0];
        String[] passphraseRef = new String[1];
        ArrayHelper.clearStringElement(passphraseRef, 0);
        passphraseRef[0] = FPassphrase;
        obnorix.Base.SBUtils.releaseString(passphraseRef);
        FPassphrase = passphraseRef[0];
        super.Destroy();
    }
    
    public final void acquireLock()
    {
        // Each caller in this class pairs this with releaseLock in a finally block.
        FLock.waitToWrite();
    }
    
    public boolean asyncOperationFinished()
    {
        boolean result;
        // Reports on the prepared material when present, otherwise on the generation material, and
        // false when neither exists.
        if (FPreparedKM == null)
        {
            if (FGenerationKM == null)
                result = false;
            else
                result = FGenerationKM.getAsyncOperationFinished();
        }
        else
            result = FPreparedKM.getAsyncOperationFinished();
        return result;
    }
    
    public void assign(TElPGPCustomSecretKey src)
    {
        if (!(src instanceof TElPGPCustomSecretKey))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        // FKey and FPublicKey are assigned in place, so this key must already have a public key
        // attached; prepared and generation material are not copied.
        FKey.assign(src.FKey);
        FPublicKey.assign(src.FPublicKey);
        FReadOnly = src.FReadOnly;
        FPassphrase = src.FPassphrase;
        FKeyHashAlgorithm = src.FKeyHashAlgorithm;
        FQBits = src.FQBits;
        FEnabled = src.FEnabled;
        FCurve = src.FCurve;
        
        if (FKeyMaterial != null)
        {
            java.lang.Object[] materialRef = new java.lang.Object[]{FKeyMaterial};
            obnorix.Base.SBUtils.freeAndNil(materialRef);
            FKeyMaterial = (TElPublicKeyMaterial)materialRef[0];
        }
        
        // The old clone was freed above; src's material is cloned only when src has one, so this
        // key may end with none.
        if (src.FKeyMaterial != null)
            FKeyMaterial = (TElPublicKeyMaterial)src.FKeyMaterial.clone();
        FSalt = obnorix.Base.SBBufferUtils.cloneArray(src.FSalt);
    }
    
    public void assignTo(TElPGPCustomSecretKey dest)
    {
        if (!(dest instanceof TElPGPCustomSecretKey))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        // Delegates to dest.assign, so dest becomes a copy of this key.
        dest.assign(this);
    }
    
    public final void beginGenerate(int aBits, int algorithm)
    {
        // Starts generation: after the license checks it refuses read-only keys and a second
        // start, remembers bits and algorithm, and creates FGenerationKM of the matching class,
        // starting its generation where that class supports it.
        SBUtils.checkLicenseKey();
        // Throws when a license key is set but does not include package 2.
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        
        if (FReadOnly || FPublicKey.FReadOnly)
            throw new EElPGPKeyException("Cannot modify key");
        
        // Only one generation may be pending; cancelGeneration or generate clears the field.
        if (FGenerationKM != null)
            throw new EElPGPUserException("Key is already prepared for the cryptographic operation");
        FGenerationBits = aBits;
        FGenerationAlgorithm = algorithm;
        switch (algorithm)
        {
            case 17:
                {
                    TElDSAKeyMaterial dsaMaterial = new TElDSAKeyMaterial();
                    FGenerationKM = dsaMaterial;
                    // FQBits, possibly 0, is passed on as the q size.
                    dsaMaterial.beginGenerate(aBits, FQBits);
                }
                break;
            case 22:
                {
                    TElEdDSAKeyMaterial eddsaMaterial = new TElEdDSAKeyMaterial();
                    FGenerationKM = eddsaMaterial;
                    // The key size is not used for algorithm 22; 0 is passed.
                    eddsaMaterial.beginGenerate(0);
                }
                break;
            case 1:
            case 2:
            case 3:
                // Algorithms 1, 2 and 3 all start RSA generation; 16 and 20 both start ElGamal.
                FGenerationKM = new TElRSAKeyMaterial();
                FGenerationKM.beginGenerate(aBits);
                break;
            case 16:
            case 20:
                FGenerationKM = new TElElGamalKeyMaterial();
                FGenerationKM.beginGenerate(aBits);
                break;
            case 18:
            case 19:
                // An explicit FCurve wins; otherwise the curve is picked from the requested bit
                // size, and its OID is set before generation starts.
                int lCurve = FCurve;
                if (lCurve == 0)
                    lCurve = obnorix.PGP.SBPGPUtils.pgpCurveByBits(aBits);
                TElECKeyMaterial ecMaterial = new TElECKeyMaterial();
                FGenerationKM = ecMaterial;
                ((TElECKeyMaterial)FGenerationKM).setCurveOID(obnorix.PGP.SBPGPUtils.oidByPGPCurve(lCurve));
                ((TElECKeyMaterial)FGenerationKM).beginGenerate(0);
                break;
            case 25:
            case 26:
                // For 25 and 26 the object is only created; no generation is started on it.
                FGenerationKM = new TElECKeyMaterial();
                break;
            case 27:
                // 27 and 28 differ only in the variant set before generation starts.
                FGenerationKM = new TElEdDSAKeyMaterial();
                ((TElEdDSAKeyMaterial)FGenerationKM).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
                ((TElEdDSAKeyMaterial)FGenerationKM).beginGenerate(0);
                break;
            case 28:
                FGenerationKM = new TElEdDSAKeyMaterial();
                ((TElEdDSAKeyMaterial)FGenerationKM).setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
                ((TElEdDSAKeyMaterial)FGenerationKM).beginGenerate(0);
                break;
            default:
                throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
            
        }
    }
    
    public final int calculateSignatureHashAlgorithm(TElPGPSignature signature)
    {
        // The signature's hash is kept if valid (else 8), then forced to 1 for v3 signatures with
        // old packets, and finally overridden by the key algorithm: DSA, ECDSA, EdDSA, Ed25519 and
        // Ed448 keys use getKeyHashAlgorithm, ElGamal uses 2, and other keys such as RSA keep the
        // earlier choice.
        int result = signature.getHashAlgorithm();
        // fall back to hash algorithm 8 when the signature's one is not valid
        if (!SBPGPUtils.isCorrectHashAlgorithm(signature.getHashAlgorithm()))
            result = 8;
        if ((signature.getVersion() & 0xFF) == 3 && getUseOldPackets())
            result = 1;
        
        // The override ignores what the signature asked for. Example: an algorithm-22 key with no
        // explicit key hash always signs with 10, even if the signature named 8.
        switch (FKey.getPublicKeyAlgorithm() & 0xFF)
        {
            case 17:
            case 19:
            case 22:
            case 27:
            case 28:
                result = getKeyHashAlgorithm();
                break;
            case 20:
                result = 2;
                break;
        }
        return result;
    }
    
    public final int calculateSignatureVersion(TElPGPSignature signature)
    {
        int result;
        // Keys of version 6, 5 and 4 sign with the same version, 3 and 2 with version 3, and any
        // other key version throws.
        switch (FKey.getVersion())
        {
            case 6:
                result = 6;
                break;
            case 5:
                result = 5;
                break;
            case 4:
                result = 4;
                break;
            case 3:
            case 2:
                result = 3;
                break;
            default:
                throw new EElPGPInvalidKeyException("Invalid key version");
        }
        
        // Only results below 4 are reconsidered; newer key versions are returned unchanged.
        if (result < 4)
        {
            // an old key still needs a version 4 signature when any subpacket other than types 2 and 16 is present
            int count = signature.getExtensionCount(TSBPGPSignatureExtension.seUndefined);
            // The count returned for seUndefined bounds the scan over getExtensions(i).
            for (int i = 0; i < count; i++)
            {
                if ((signature.getExtensions(i).getSubpacketType() & 0xFF) != 2
                        && (signature.getExtensions(i).getSubpacketType() & 0xFF) != 16)
                    return 4;
            }
        }
        return result;
    }
    
    public final void cancelGeneration()
        throws java.lang.InterruptedException
    {
        // For a primary secret key, a subkey generation started alongside is cancelled and freed
        // first; then the pending operation is cancelled and FGenerationKM is freed in the finally
        // block even if cancelling throws.
        if (FGenerationKM != null)
        {
            try
            {
                if (this instanceof TElPGPSecretKey)
                {
                    if (((TElPGPSecretKey)this).FGeneratedSubkey != null)
                    {
                        ((TElPGPSecretKey)this).FGeneratedSubkey.cancelGeneration();
                        java.lang.Object[] subkeyRef = new java.lang.Object[]{((TElPGPSecretKey)this).FGeneratedSubkey};
                        obnorix.Base.SBUtils.freeAndNil(subkeyRef);
                        ((TElPGPSecretKey)this).FGeneratedSubkey = null;
                    }
                }
                FGenerationKM.cancelAsyncOperation();
            }
            finally
            {
                java.lang.Object[] generationRef = new java.lang.Object[]{FGenerationKM};
                obnorix.Base.SBUtils.freeAndNil(generationRef);
                FGenerationKM = (TElPublicKeyMaterial)generationRef[0];
            }
        }
    }
    
    public void cancelPreparation()
        throws java.lang.InterruptedException
    {
        // Cancels any pending work on the prepared material, frees it and clears the field, so
        // prepareForSigning can run again.
        if (FPreparedKM != null)
        {
            FPreparedKM.cancelAsyncOperation();
            java.lang.Object[] preparedRef = new java.lang.Object[]{FPreparedKM};
            obnorix.Base.SBUtils.freeAndNil(preparedRef);
            FPreparedKM = (TElPublicKeyMaterial)preparedRef[0];
        }
    }
    
    public final void changePassphrase(String newPassphrase, TSBPGPProtectionType protection)
    {
        // Keeps the current cipher and S2K hash and changes only passphrase and protection level.
        if (!FReadOnly)
            throw new EElPGPKeyException("Key data not set");
        
        changeProtection(newPassphrase, protection, getEncryptionAlgorithm(), getHashAlgorithm());
    }
    
    public final void changeProtection(String newPassphrase, TSBPGPProtectionType protection, int cipherAlgorithm, int hashAlgorithm)
    {
        // Re-encrypts the secret data: it is decrypted with the old passphrase, FKey's cipher, IV,
        // S2K and usage fields are rewritten for the new protection, and setSecretData encrypts it
        // with the new passphrase.
        byte[] iv, salt;
        obnorix.PGP.TSBPGPProtectionType realProtection;
        byte[] sd;
        
        iv = new byte[0];
        salt = new byte[0];
        sd = new byte[0];
        
        // Cipher and hash are checked before the lock is taken, so bad arguments change nothing.
        if (!obnorix.PGP.SBPGPUtils.isCorrectSymmetricAlgorithm(cipherAlgorithm))
            throw new obnorix.PGP.EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{Integer.valueOf(cipherAlgorithm)}));
        
        if (!SBPGPUtils.isCorrectHashAlgorithm(hashAlgorithm))
            throw new obnorix.PGP.EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
        
        // getSecretData inside the lock throws on a wrong current passphrase, before any field has
        // been changed.
        acquireLock();
        try
        {
            // change the protection of the secret fields
            // since we store these fields as a byte array, we first need to unlock
            // them and then reset them back in the encrypted form
            sd = getSecretData();
            
            // Old v2 and v3 keys accept only the ciphers listed (0, 1, 3, 4, 7, 9); this is
            // checked after the data was read but before any field changes.
            if ((FKey.getVersion() == 3) || (FKey.getVersion() == 2))
                switch (cipherAlgorithm)
                {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 7:
                    case 9:
                        break;
                    default:
                        throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{Integer.valueOf(cipherAlgorithm)}));
                }
            // The cipher is set with a fresh random IV sized to its block; the protection switch
            // below may replace both.
            FKey.setSymmetricAlgorithm((byte)(cipherAlgorithm & 0xFF));
            // The salt starts at 8 bytes; the v6 cases resize it to 16.
            salt = (byte[])ArrayHelper.resizeArray(salt, new byte[8], false, true);
            
            iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.skGetBlockSize(cipherAlgorithm)], false, true);
            SBRandom.sbRndGenerate(iv, 0, iv != null ? iv.length : 0);
            FKey.setIV(SBStrUtils.copy(iv));
            
            FKey.getS2K().setHashAlgorithm(hashAlgorithm);
            
            // A null or empty passphrase always means no protection, whatever protection was
            // requested.
            if ((newPassphrase == null) || (newPassphrase.length() == 0))
                realProtection = obnorix.PGP.TSBPGPProtectionType.ptNone;
            else
                realProtection = protection;
            
            // ptNone maps to ordinal 0 and ptLow, ptNormal and ptHigh to 1, 2 and 3 in the switch
            // below.
            if ((FKey.getVersion() == 4) || (FKey.getVersion() == 5) || (FKey.getVersion() == 6))
                switch (realProtection.fpcOrdinal())
                {
                    // ptNone clears cipher, usage and IV, so setSecretData later stores the data
                    // in clear.
                    case 0:
                        FKey.setSymmetricAlgorithm((byte)0);
                        FKey.setS2KUsage((byte)0);
                        FKey.setIV(null);
                        break;
                    case 1:

                        {
                            // ptLow with no cipher chosen defaults to 7 for v6 keys and 3 for
                            // older ones, with a fresh IV.
                            if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                            {
                                if (FKey.getVersion() >= 6)
                                    FKey.setSymmetricAlgorithm((byte)7);
                                else
                                    FKey.setSymmetricAlgorithm((byte)3);
                                iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF)], false, true);
                                SBRandom.sbRndGenerate(iv, 0, obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF));
                                FKey.setIV(SBStrUtils.copy(iv));
                            }
                            // Usage 254 makes setSecretData append a 20-byte SHA-1 digest instead
                            // of a 2-byte checksum; S2K type 0 derives the key from the passphrase
                            // without salt.
                            FKey.setS2KUsage((byte)(-2 & 0xFF));
                            FKey.getS2K().setS2KType((byte)0);
                        }
                        break;
                    case 2:

                        {
                            // getVersion reads FKey's version, so this is the v6 branch: usage 253
                            // for AEAD, S2K type 3 with count byte 96, cipher 7 and AEAD algorithm
                            // 2 as defaults, an IV sized by the AEAD nonce, and a 16-byte salt.
                            if (getVersion() == 6)
                            {
                                FKey.setS2KUsage((byte)(-3 & 0xFF));
                                FKey.getS2K().setS2KType((byte)3);
                                FKey.getS2K().setCount((byte)96);
                                if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                                    FKey.setSymmetricAlgorithm((byte)7);
                                if ((FKey.getAEADAlgorithm() & 0xFF) == 0)
                                    FKey.setAEADAlgorithm((byte)2);
                                iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.aeadGetNonceSize(FKey.getAEADAlgorithm() & 0xFF)], false, true);
                                SBRandom.sbRndGenerate(iv, 0, iv != null ? iv.length : 0);
                                FKey.setIV(SBStrUtils.copy(iv));
                                salt = (byte[])ArrayHelper.resizeArray(salt, new byte[16], false, true);
                            } else
                            {
                                // Before v6, ptNormal uses usage 255 with S2K type 3 and the
                                // 8-byte salt; setSecretData then appends a 2-byte checksum.
                                FKey.setS2KUsage((byte)(-1 & 0xFF));
                                FKey.getS2K().setS2KType((byte)3);
                                FKey.getS2K().setCount((byte)96);
                                if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                                    FKey.setSymmetricAlgorithm((byte)3);
                                iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF)], false, true);
                                SBRandom.sbRndGenerate(iv, 0, obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF));
                                FKey.setIV(SBStrUtils.copy(iv));
                            }
                            // Both branches fill the salt randomly at its final length and store
                            // it in the S2K specifier.
                            SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);
                            FKey.getS2K().setSalt(salt);
                        }
                        break;
                    case 3:

                        {
                            // v6 ptHigh uses usage 253 with S2K type 4; no count is set on this
                            // path.
                            if (getVersion() == 6)
                            {
                                FKey.setS2KUsage((byte)(-3 & 0xFF));
                                FKey.getS2K().setS2KType((byte)4);
                                if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                                    FKey.setSymmetricAlgorithm((byte)7);
                                if ((FKey.getAEADAlgorithm() & 0xFF) == 0)
                                    FKey.setAEADAlgorithm((byte)2);
                                iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.aeadGetNonceSize(FKey.getAEADAlgorithm() & 0xFF)], false, true);
                                SBRandom.sbRndGenerate(iv, 0, iv != null ? iv.length : 0);
                                FKey.setIV(SBStrUtils.copy(iv));
                                salt = (byte[])ArrayHelper.resizeArray(salt, new byte[16], false, true);
                            } else
                            {
                                // Before v6, ptHigh combines usage 254 (SHA-1 check) with S2K type
                                // 3, count 96 and a random salt.
                                FKey.setS2KUsage((byte)(-2 & 0xFF));
                                FKey.getS2K().setS2KType((byte)3);
                                FKey.getS2K().setCount((byte)96);
                                if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                                    FKey.setSymmetricAlgorithm((byte)3);
                                iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF)], false, true);
                                SBRandom.sbRndGenerate(iv, 0, obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF));
                                FKey.setIV(SBStrUtils.copy(iv));
                            }
                            SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);
                            FKey.getS2K().setSalt(salt);
                        }
                        break;
                }
            else if ((FKey.getVersion() == 3) || (FKey.getVersion() == 2))
                switch (realProtection.fpcOrdinal())
                {
                    case 0:
                        FKey.setSymmetricAlgorithm((byte)0);
                        FKey.setIV(obnorix.Base.SBUtils.emptyArray());
                        break;
                    case 1:
                    case 2:
                    case 3:
                        // Old keys treat every protected level alike: a cipher, defaulting to 1,
                        // with a fresh IV and no S2K fields.
                        if ((FKey.getSymmetricAlgorithm() & 0xFF) == 0)
                        {
                            FKey.setSymmetricAlgorithm((byte)1);
                            
                            iv = (byte[])ArrayHelper.resizeArray(iv, new byte[obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF)], false, true);
                            SBRandom.sbRndGenerate(iv, 0, obnorix.PGP.SBPGPUtils.skGetBlockSize(FKey.getSymmetricAlgorithm() & 0xFF));
                            FKey.setIV(SBStrUtils.copy(iv));
                        }
                        break;
                    default:
                        throw new EElPGPInvalidDataException("Invalid parameter");
                    
                }
            // The new passphrase must be in place before setSecretData, which derives its key from
            // it.
            setPassphrase(newPassphrase);
            setSecretData(sd);
        }
        finally
        {
            releaseLock();
            byte[][] sdRef = new byte[1][];
            ArrayHelper.clearElement(sdRef, 0);
            sdRef[0] = sd;
            // The plain secret data is released with the extra true flag; iv and salt are released
            // without it.
            obnorix.Base.SBUtils.releaseArray(sdRef, true);
            byte[][] ivRef = new byte[1][];
            ArrayHelper.clearElement(ivRef, 0);
            ivRef[0] = iv;
            byte[][] saltRef = new byte[1][];
            ArrayHelper.clearElement(saltRef, 0);
            saltRef[0] = salt;
            obnorix.Base.SBUtils.releaseArrays(ivRef, saltRef);
        }
    }

	
	public final boolean compare(TElPGPCustomSecretKey K) {
		// Equal only when both keys have the same class name, public key algorithm, key ID and
		// fingerprint, the same curve OID for algorithms 18 and 19, and byte-equal public MPIs;
		// null gives false.
		boolean result = false;
		if (K == null) {
			result = false;
			return result;
		}
		if (K.getClass().getName() != getClass().getName() || K.getPublicKeyAlgorithm() != this.getPublicKeyAlgorithm()) {
			result = false;
			return result;
		}
		// Key IDs are copied into 8-byte arrays before they are compared.
		byte[] keyId = new byte[8];
		byte[] kid = new byte[8];
		ArrayHelper.copyArray(keyID(), keyId);
		ArrayHelper.copyArray(K.keyID(), kid);
		if (!SBPGPUtils.compareKeyID(keyId, kid)) {
			result = false;
			return result;
		}
		if (!SBPGPUtils.compareKeyFP(this.keyFP(), K.keyFP())) {
			result = false;
			return result;
		}
		// Algorithms 18 and 19 also have to share the curve OID
		if ((this.getPublicKeyAlgorithm() == 18 || this.getPublicKeyAlgorithm() == 19)
			&& !SBBufferUtils.compareMem(FKey.getCurveOID(), K.FKey.getCurveOID())) {
			result = false;
			return result;
		}
		// cnt is the index of the last public MPI; when the algorithm has no public MPIs the loop
		// is skipped and the keys count as equal at that point.
		int cnt = SBPGPUtils.algorithmMPIntsPublic(this.getPublicKeyAlgorithm()) - 1;
		if (cnt >= 0) {
			// The do-while starting at i=-1 visits indices 0 to cnt. Example: 4 public MPIs give
			// cnt 3 and compare indices 0, 1, 2 and 3.
			int i = -1;
			do {
				i++;
				byte[] material = FKey.getKeyMaterial(i);
				int sz = material != null ? material.length : 0;
				byte[] material1 = K.FKey.getKeyMaterial(i);
				int sz1 = material1 != null ? material1.length : 0;
				// Lengths are compared first; equal zero-length values count as equal without a
				// byte comparison.
				if (sz != sz1) {
					result = false;
					return result;
				}
				if (sz > 0 && !SBBufferUtils.compareMem(FKey.getKeyMaterial(i), 0, K.FKey.getKeyMaterial(i), 0, sz)) {
					result = false;
					return result;
				}
			} while (cnt > i);
		}
		result = true;
		return result;
	}
	
	/**
	 * Recovers a session key with this secret key: RSA decrypts directly, ECDH, X25519 and X448
	 * derive a key-encryption key and unwrap, and ElGamal decrypts and removes PKCS#1 padding;
	 * signing-only algorithms throw.
	 */
	public final byte[] decrypt(TSBPGPEncryptedSymmetricKey dataSource) {
		try {
			byte[] result;
			byte[] a0 = new byte[0];
			byte[] a1 = new byte[0];
			byte[] a = new byte[0];
			byte[] a2 = new byte[0];
			byte[] hData = new byte[0];
			byte[] unwrappedKey = new byte[0];
			int i, pt, el, cntBlocks;

			try {
				SBUtils.emptyArray();
				pt = getPublicKeyAlgorithm();
				switch (pt) {
				// Algorithms 1 and 2 decrypt as RSA; 3, which sign treats as RSA, is rejected
				// below.
				case 1:
				case 2: {
					// RSA
					byte[] value0 = dataSource.Value0;
					// mpIntSize includes the 2-byte length prefix, so subtracting 2 gives the
					// value length and the clone starts after the prefix. Example: a 256-byte
					// value has mpIntSize 258 and el 256.
					el = SBPGPUtils.mpIntSize(value0, 0, value0 != null ? value0.length : 0) - 2;
					a2 = SBBufferUtils.cloneArray(value0, 2, el);
					TElPublicKeyMaterial tempv;
					// FKeyMaterial is used only when it holds the secret part; otherwise a
					// temporary export is made and freed in the finally block.
					if (!((FKeyMaterial != null && FKeyMaterial.getSecretKey()))) {
						tempv = exportKeyMaterial(false);
					} else {
						tempv = FKeyMaterial;
					}

					TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto(0, null);
					rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
					// Unlike signing, algorithm prefixing is switched on for RSA decryption.
					rsa.setUseAlgorithmPrefix(true);
					rsa.setKeyMaterial(tempv);
					TElPublicKeyCrypto asymmetricCrypto = rsa;

					try {
						// Size query with zero output length first, then decryption into an array
						// of that size.
						i = asymmetricCrypto.decrypt(a2, 0, el, a0, 0, 0);
						a0 = (byte[]) ArrayHelper.copy(a0, new byte[i], false, true);
						i = asymmetricCrypto.decrypt(a2, 0, el, a0, 0, i);
						result = (byte[]) ArrayHelper.copy(a0, new byte[i], false, true);
					} finally {
						Object[] cryptoRef = { asymmetricCrypto };
						SBUtils.freeAndNil(cryptoRef);
						asymmetricCrypto = (TElPublicKeyCrypto) cryptoRef[0];
						if (FKeyMaterial != tempv) {
							Object[] materialRef = { tempv };
							SBUtils.freeAndNil(materialRef);
							tempv = (TElPublicKeyMaterial) materialRef[0];
						}
					}
					break;
				}

				case 3:
				case 17:
				case 22:
				case 27:
				case 28:
					throw new EElPGPUnsupportedAlgorithmException("Invalid encryption algorithm");

				case 18: {
					// ECDH
					if (SBPGPUtils.skGetKeySize(FKey.getKEKSymmetricAlgorithm() & 0xff) > SBPGPMD.mdGetDigestSize(FKey.getKDFHashAlgorithm() & 0xff)) {
						throw new EElPGPException("Invalid key size");
					}

					// Wrapped key data has to be a whole number of 8-byte blocks
					byte[] value1 = dataSource.Value1;
					if (((value1 != null ? value1.length : 0) & 7) != 0) {
						throw new EElPGPException("Invalid PGP key data");
					}

					byte[] value0 = dataSource.Value0;
					// Curve25519 keys carry the ephemeral point as an MPI
					if (getCurve() != 5) {
						// Other curves take the ephemeral point through extractPoint; curve 5
						// keeps the MPI value bytes after the 2-byte prefix.
						a2 = SBPGPUtils.extractPoint(value0, false);
						el = a2 != null ? a2.length : 0;
					} else {
						el = SBPGPUtils.mpIntSize(value0, 0, value0 != null ? value0.length : 0) - 2;
						a2 = SBBufferUtils.cloneArray(value0, 2, el);
					}

					TElPublicKeyMaterial tempv;
					if (!((FKeyMaterial != null && FKeyMaterial.getSecretKey()))) {
						tempv = exportKeyMaterial(false);
					} else {
						tempv = FKeyMaterial;
					}

					byte[] destination;
					try {
						// Curve 5 uses the dedicated pgpc25519Decrypt routine; other curves go
						// through ECDH decryption in two passes.
						if (getCurve() == 5) {
							destination = SBPGPKeys.pgpc25519Decrypt(a2, (TElECKeyMaterial) tempv, true);
						} else {
							// Compute shared
							TElECDHPublicKeyCrypto ec = new TElECDHPublicKeyCrypto(29705, null);
							// The ECDH crypto object is freed in its own finally block, before the
							// outer block frees the temporary material.
							ec.setKeyMaterial(tempv);
							TElPublicKeyCrypto asymmetricCrypto = ec;
							try {
								i = asymmetricCrypto.decrypt(a2, 0, el, a0, 0, 0);
								a0 = (byte[]) ArrayHelper.copy(a0, new byte[i], false, true);
								i = asymmetricCrypto.decrypt(a2, 0, el, a0, 0, i);
								destination = (byte[]) ArrayHelper.copy(a0, new byte[i], false, true);
							} finally {
								Object[] cryptoRef = { asymmetricCrypto };
								SBUtils.freeAndNil(cryptoRef);
								asymmetricCrypto = (TElPublicKeyCrypto) cryptoRef[0];
							}
						}
					} finally {
						if (FKeyMaterial != tempv) {
							Object[] materialRef = { tempv };
							SBUtils.freeAndNil(materialRef);
							tempv = (TElPublicKeyMaterial) materialRef[0];
						}
					}

					// Form curve OID stamp
					byte[] curveOID = FKey.getCurveOID();
					// The KDF parameter block is: OID length, OID, key algorithm, 3, 1, KDF hash,
					// KEK cipher, the 20 bytes of "Anonymous Sender    " and the 20-byte
					// fingerprint, 46 plus the OID length in all. Example: a 9-byte OID gives 55
					// bytes.
					el = curveOID != null ? curveOID.length : 0;
					a2 = (byte[]) ArrayHelper.copy(a2, new byte[46 + el], false, true);
					a2[0] = (byte) (el & 255);
					SBBufferUtils.sbMove(FKey.getCurveOID(), 0, a2, 1, el);
					a2[1 + el] = (byte) (FKey.getPublicKeyAlgorithm() & 255);
					a2[1 + el + 1] = 3;
					a2[1 + el + 2] = 1;
					a2[1 + el + 3] = (byte) (FKey.getKDFHashAlgorithm() & 255);
					a2[1 + el + 4] = (byte) (FKey.getKEKSymmetricAlgorithm() & 255);
					hData = SBUtils.bytesOfString("Anonymous Sender    ");
					SBBufferUtils.sbMove(hData, 0, a2, 1 + el + 5, 20);
					// Exactly 20 fingerprint bytes are copied, so keyFP must return at least that
					// many.
					SBBufferUtils.sbMove(keyFP(), 0, a2, 1 + el + 5 + 20, 20);
					// hData is reused as the 4-byte big-endian counter 1 that precedes the shared
					// secret in the KDF hash.
					hData = (byte[]) ArrayHelper.copy(hData, new byte[4], false, true);
					hData[0] = 0;
					hData[1] = 0;
					hData[2] = 0;
					hData[3] = 1;

					// Form KDF source hashable
					TElHashFunction[] tempx = new TElHashFunction[1];
					SBPGPMD.mdInitialize(tempx, FKey.getKDFHashAlgorithm() & 0xff);

					TElHashFunction hasher = tempx[0];
					// KDF input order: counter, shared secret, parameter block; the digest is then
					// cut to the KEK key size.
					hasher.update(hData, 0, 4);
					hasher.update(destination, 0, destination != null ? destination.length : 0);
					hasher.update(a2, 0, a2.length);

					// Hash and derive
					a2 = SBPGPMD.mdFinalize(new TElHashFunction[] { hasher });
					a2 = (byte[]) ArrayHelper.copy(a2, new byte[SBPGPUtils.skGetKeySize(FKey.getKEKSymmetricAlgorithm() & 0xff)], false, true);

					// Key unwrap with the derived key
					byte[] wrapped = dataSource.Value1;
					TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
					// A single block cipher in ECB mode without padding serves as the primitive
					// for the key unwrap below.
					TElSymmetricCrypto aesUnwrapper = new TElAESSymmetricCrypto(
						SBPGPUtils.translateSKAlgorithmFromPGP(FKey.getKEKSymmetricAlgorithm() & 0xff), TSBSymmetricCryptoMode.cmECB, null);
					aesUnwrapper.setPadding(TSBSymmetricCipherPadding.cpNone);

					try {
						keyMaterial.setKey(a2);
						aesUnwrapper.setKeyMaterial(keyMaterial);
						aesUnwrapper.initializeDecryption();

						// n = cntBlocks - 1 data blocks of 8 bytes follow the 8-byte check value.
						// hData refers to the caller's Value1 array, so the unwrap rewrites those
						// bytes in place.
						cntBlocks = (wrapped != null ? wrapped.length : 0) >>> 3;
						el = cntBlocks - 1;
						a1 = (byte[]) ArrayHelper.copy(a1, new byte[16], false, true);
						a = (byte[]) ArrayHelper.copy(a, new byte[16], false, true);
						hData = dataSource.Value1;

						// Six rounds run j from 5 down to 0, and within each round blocks go from
						// n down to 1, the standard key-unwrap order.
						i = 6;
						do {
							i = i - 1;
							if (el >= 1) {
								int block = cntBlocks;
								do {
									block--;
									// A_i
									SBBufferUtils.sbMove(hData, 0, a1, 0, 8);
									int offset = block << 3;
									// R_i
									SBBufferUtils.sbMove(hData, offset, a1, 8, 8);
									// TA_i
									int t = el * i + block;
									// t = n*j + block is XORed into the low 4 bytes of A. Example:
									// 32 wrapped bytes give n=3; at j=5 the first block handled is
									// 3, so t=18.
									a1[4] = (byte) ((a1[4] & 255) ^ (t >>> 24 & 255));
									a1[5] = (byte) ((a1[5] & 255) ^ (t >>> 16 & 255));
									a1[6] = (byte) ((a1[6] & 255) ^ (t >>> 8 & 255));
									a1[7] = (byte) ((a1[7] & 255) ^ (t & 255));

									byte[][] tempy1 = new byte[1][];
									ArrayHelper.initSlot(tempy1, 0);
									tempy1[0] = a;
									// dec(TA_i ^ (A_i || R_i))
									aesUnwrapper.decrypt(a1, 0, 16, tempy1, 0, 16);
									a = tempy1[0];
									// The first 8 output bytes become the new A at hData[0..7],
									// the last 8 the new R in the block's slot.
									SBBufferUtils.sbMove(a, 0, hData, 0, 8);
									SBBufferUtils.sbMove(a, 8, hData, offset, 8);
								} while (block > 1);
							}
						} while (i > 0);

						byte[][] tempy1 = new byte[1][];
						ArrayHelper.initSlot(tempy1, 0);
						tempy1[0] = a;
						aesUnwrapper.finalizeDecryption(tempy1, 0, 0);
						a = tempy1[0];
					} finally {
						Object[] keyMaterialRef = { keyMaterial };
						SBUtils.freeAndNil(keyMaterialRef);
						keyMaterial = (TElSymmetricKeyMaterial) keyMaterialRef[0];
						Object[] unwrapperRef = { aesUnwrapper };
						SBUtils.freeAndNil(unwrapperRef);
						aesUnwrapper = (TElSymmetricCrypto) unwrapperRef[0];
					}

					// Check the key wrap integrity value (0xA6 bytes)
					i = 0;
					do {
						// After unwrapping, all eight leading bytes must be 0xA6; anything else
						// means a wrong key or damaged data.
						if ((hData[i] & 255) != 166) {
							throw new EElPGPException("Invalid PGP key data");
						}
						i++;
					} while (!(i >= 8));

					// Payload removal
					pt = hData[hData.length - 1] & 0xff;
					// The last unwrapped byte is the padding count; 0, or a count leaving no data,
					// is rejected. Example: 40 unwrapped bytes ending in 05 give 40 - 8 - 5 = 27
					// result bytes.
					if (pt == 0 || hData.length - 8 <= pt) {
						throw new EElPGPException("Invalid PGP key data");
					}

					// The result drops the 8-byte check value and the padding; its bytes are
					// copied from offset 8.
					result = (byte[]) ArrayHelper.copy(destination, new byte[hData.length - 8 - pt], false, true);
					SBBufferUtils.sbMove(hData, 8, result, 0, result != null ? result.length : 0);
					break;
				}

				case 25: {
					// X25519
					TElPublicKeyMaterial tempv;
					// X25519 reads Q from the material as well, so a temporary export must include
					// the public part.
					if (!((FKeyMaterial != null && FKeyMaterial.getSecretKey()))) {
						tempv = exportKeyMaterial(false);
					} else {
						tempv = FKeyMaterial;
					}

					byte[] destination;
					byte[] hkdfInfo;
					try {
						// Decrypt point
						destination = SBPGPKeys.pgpc25519Decrypt(dataSource.Value0, (TElECKeyMaterial) tempv, false);
						hkdfInfo = SBUtils.bytesOfString("OpenPGP X25519");
						// The 96-byte HKDF input is the ephemeral key (32 bytes), this key's
						// public Q (32) and the shared secret (32), with the info string "OpenPGP
						// X25519".
						hData = (byte[]) ArrayHelper.copy(hData, new byte[96], false, true);
						SBBufferUtils.sbMove(dataSource.Value0, 0, hData, 0, 32);
						SBBufferUtils.sbMove(((TElECKeyMaterial) tempv).getQ(), 0, hData, 32, 32);
						SBBufferUtils.sbMove(destination, 0, hData, 64, 32);
					} finally {
						if (FKeyMaterial != tempv) {
							Object[] materialRef = { tempv };
							SBUtils.freeAndNil(materialRef);
							tempv = (TElPublicKeyMaterial) materialRef[0];
						}
					}

					// The KEK is sized for cipher 7 and used with AES; hkdf gets an empty array as
					// its third argument.
					int keySize = SBPGPUtils.skGetKeySize(7);
					a2 = SBPGPUtils.hkdf(hData, hkdfInfo, SBUtils.emptyArray(), keySize);
					TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
					TElSymmetricCrypto aesUnwrapper = new TElAESSymmetricCrypto(SBPGPUtils.translateSKAlgorithmFromPGP(7), TSBSymmetricCryptoMode.cmECB, null);
					aesUnwrapper.setPadding(TSBSymmetricCipherPadding.cpNone);

					try {
						keyMaterial.setKey(a2);
						aesUnwrapper.setKeyMaterial(keyMaterial);
						aesUnwrapper.initializeDecryption();

						// The same in-place unwrap as ECDH, but over Value1 directly and without a
						// block-multiple check here.
						hData = dataSource.Value1;
						cntBlocks = (hData != null ? hData.length : 0) >>> 3;
						el = cntBlocks - 1;
						a1 = (byte[]) ArrayHelper.copy(a1, new byte[16], false, true);
						a = (byte[]) ArrayHelper.copy(a, new byte[16], false, true);

						i = 6;
						do {
							i = i - 1;
							if (el >= 1) {
								int block = cntBlocks;
								do {
									block--;
									// A_i
									SBBufferUtils.sbMove(hData, 0, a1, 0, 8);
									int offset = block << 3;
									// R_i
									SBBufferUtils.sbMove(hData, offset, a1, 8, 8);
									// TA_i
									int t = el * i + block;
									a1[4] = (byte) ((a1[4] & 255) ^ (t >>> 24 & 255));
									a1[5] = (byte) ((a1[5] & 255) ^ (t >>> 16 & 255));
									a1[6] = (byte) ((a1[6] & 255) ^ (t >>> 8 & 255));
									a1[7] = (byte) ((a1[7] & 255) ^ (t & 255));

									byte[][] tempy1 = new byte[1][];
									ArrayHelper.initSlot(tempy1, 0);
									tempy1[0] = a;

									// dec(TA_i ^ (A_i || R_i))
									aesUnwrapper.decrypt(a1, 0, 16, tempy1, 0, 16);
									a = tempy1[0];

									// (TA_i ^ A_i) || R_i
									SBBufferUtils.sbMove(a, 0, hData, 0, 8);
									SBBufferUtils.sbMove(a, 8, hData, offset, 8);
								} while (block > 1);
							}
						} while (i > 0);

						byte[][] tempy1 = new byte[1][];
						ArrayHelper.initSlot(tempy1, 0);
						tempy1[0] = a;
						aesUnwrapper.finalizeDecryption(tempy1, 0, 0);
						a = tempy1[0];
					} finally {
						Object[] keyMaterialRef = { keyMaterial };
						SBUtils.freeAndNil(keyMaterialRef);
						keyMaterial = (TElSymmetricKeyMaterial) keyMaterialRef[0];
						Object[] unwrapperRef = { aesUnwrapper };
						SBUtils.freeAndNil(unwrapperRef);
						aesUnwrapper = (TElSymmetricCrypto) unwrapperRef[0];
					}

					// Check the key wrap integrity value (0xA6 bytes)
					i = 0;
					do {
						if ((hData[i] & 255) != 166)
							throw new EElPGPException("Invalid PGP key data");

						i++;
					} while (!(i >= 8));

					// Payload removal
					destination = (byte[]) ArrayHelper.copy(destination, new byte[hData.length - 8], false, true);
					// Everything after the 8-byte check value is the session key; no padding byte
					// is stripped for X25519.
					SBBufferUtils.sbMove(hData, 8, destination, 0, destination != null ? destination.length : 0);
					result = destination;
					break;
				}

				case 26: {
					// X448
					TElPublicKeyMaterial tempv;
					if (!((FKeyMaterial != null && FKeyMaterial.getSecretKey()))) {
						tempv = exportKeyMaterial(false);
					} else {
						tempv = FKeyMaterial;
					}

					byte[] destination;
					byte[] hkdfInfo;
					try {
						// Decrypt point
						destination = SBPGPKeys.pgpc448Decrypt(dataSource.Value0, (TElECKeyMaterial) tempv);
						hkdfInfo = SBUtils.bytesOfString("OpenPGP X448");
						// Same layout as X25519 with 56-byte parts, 168 bytes in all, and the info
						// string "OpenPGP X448".
						hData = (byte[]) ArrayHelper.copy(hData, new byte[168], false, true);
						SBBufferUtils.sbMove(dataSource.Value0, 0, hData, 0, 56);
						SBBufferUtils.sbMove(((TElECKeyMaterial) tempv).getQ(), 0, hData, 56, 56);
						SBBufferUtils.sbMove(destination, 0, hData, 112, 56);
					} finally {
						if (FKeyMaterial != tempv) {
							Object[] materialRef = { tempv };
							SBUtils.freeAndNil(materialRef);
							tempv = (TElPublicKeyMaterial) materialRef[0];
						}
					}

					int keySize = SBPGPUtils.skGetKeySize(9);
					// The KEK is sized for cipher 9, and this hkdf call takes an extra leading
					// argument, 29445.
					a2 = SBPGPUtils.hkdf(29445, hData, hkdfInfo, SBUtils.emptyArray(), keySize);
					TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
					TElSymmetricCrypto aesUnwrapper = new TElAESSymmetricCrypto(SBPGPUtils.translateSKAlgorithmFromPGP(9), TSBSymmetricCryptoMode.cmECB, null);
					aesUnwrapper.setPadding(TSBSymmetricCipherPadding.cpNone);

					try {
						keyMaterial.setKey(a2);
						aesUnwrapper.setKeyMaterial(keyMaterial);
						aesUnwrapper.initializeDecryption();

						hData = dataSource.Value1;
						cntBlocks = (hData != null ? hData.length : 0) >>> 3;
						el = cntBlocks - 1;
						a1 = (byte[]) ArrayHelper.copy(a1, new byte[16], false, true);
						a = (byte[]) ArrayHelper.copy(a, new byte[16], false, true);

						i = 6;
						do {
							i = i - 1;
							if (el >= 1) {
								int block = cntBlocks;
								do {
									block--;
									// A_i
									SBBufferUtils.sbMove(hData, 0, a1, 0, 8);
									int offset = block << 3;
									// R_i
									SBBufferUtils.sbMove(hData, offset, a1, 8, 8);
									// TA_i
									int t = el * i + block;
									a1[4] = (byte) ((a1[4] & 255) ^ (t >>> 24 & 255));
									a1[5] = (byte) ((a1[5] & 255) ^ (t >>> 16 & 255));
									a1[6] = (byte) ((a1[6] & 255) ^ (t >>> 8 & 255));
									a1[7] = (byte) ((a1[7] & 255) ^ (t & 255));

									byte[][] tempy1 = new byte[1][];
									ArrayHelper.initSlot(tempy1, 0);
									tempy1[0] = a;

									// dec(TA_i ^ (A_i || R_i))
									aesUnwrapper.decrypt(a1, 0, 16, tempy1, 0, 16);
									a = tempy1[0];

									// (TA_i ^ A_i) || R_i
									SBBufferUtils.sbMove(a, 0, hData, 0, 8);
									SBBufferUtils.sbMove(a, 8, hData, offset, 8);
								} while (block > 1);
							}
						} while (i > 0);

						byte[][] tempy1 = new byte[1][];
						ArrayHelper.initSlot(tempy1, 0);
						tempy1[0] = a;
						aesUnwrapper.finalizeDecryption(tempy1, 0, 0);
						a = tempy1[0];
					} finally {
						Object[] keyMaterialRef = { keyMaterial };
						SBUtils.freeAndNil(keyMaterialRef);
						keyMaterial = (TElSymmetricKeyMaterial) keyMaterialRef[0];
						Object[] unwrapperRef = { aesUnwrapper };
						SBUtils.freeAndNil(unwrapperRef);
						aesUnwrapper = (TElSymmetricCrypto) unwrapperRef[0];
					}

					// Check the key wrap integrity value (0xA6 bytes)
					i = 0;
					do {
						if ((hData[i] & 255) != 166)
							throw new EElPGPException("Invalid PGP key data");

						i++;
					} while (!(i >= 8));

					// Payload removal
					destination = (byte[]) ArrayHelper.copy(destination, new byte[hData.length - 8], false, true);
					// As with X25519, the result is everything after the 8-byte check value.
					SBBufferUtils.sbMove(hData, 8, destination, 0, destination != null ? destination.length : 0);
					result = destination;
					break;
				}

				case 16:
				case 20: {
					// ElGamal

					// Split MPIs
					byte[] value0 = dataSource.Value0;
					// i and el are the value lengths of the two ciphertext MPIs, read without
					// their 2-byte prefixes.
					i = SBPGPUtils.mpIntSize(value0, 0, value0 != null ? value0.length : 0) - 2;
					byte[] value1 = dataSource.Value1;
					el = SBPGPUtils.mpIntSize(value1, 0, value1 != null ? value1.length : 0) - 2;
					TElPublicKeyMaterial tempv;
					if (!((FKeyMaterial != null && FKeyMaterial.getSecretKey()))) {
						tempv = exportKeyMaterial(false);
					} else {
						tempv = FKeyMaterial;
					}

					TElElGamalPublicKeyCrypto asymmetricCrypto = new TElElGamalPublicKeyCrypto(14, null);
					asymmetricCrypto.setKeyMaterial(tempv);

					try {
						byte[][] hDataParam = new byte[1][];
						ArrayHelper.initSlot(hDataParam, 0);
						hDataParam[0] = hData;
						int[] sizeParam = { 0 };
						// encodeResult joins the two values into one ciphertext in two passes: a
						// size query, then a fill.
						asymmetricCrypto.encodeResult(dataSource.Value0, 2, i, dataSource.Value1, 2, el, hDataParam, 0, sizeParam);
						hData = hDataParam[0];
						int size = sizeParam[0];
						hData = (byte[]) ArrayHelper.copy(hData, new byte[size], false, true);

						hDataParam = new byte[1][];
						ArrayHelper.initSlot(hDataParam, 0);
						hDataParam[0] = hData;
						sizeParam = new int[] { size };
						asymmetricCrypto.encodeResult(dataSource.Value0, 2, i, dataSource.Value1, 2, el, hDataParam, 0, sizeParam);
						hData = hDataParam[0];
						hData = (byte[]) ArrayHelper.copy(hData, new byte[sizeParam[0]], false, true);

						// The joined ciphertext is decrypted, again as a size query followed by a
						// fill.
						pt = asymmetricCrypto.decrypt(hData, 0, hData != null ? hData.length : 0, unwrappedKey, 0, 0);
						unwrappedKey = (byte[]) ArrayHelper.copy(unwrappedKey, new byte[pt], false, true);
						pt = asymmetricCrypto.decrypt(hData, 0, hData != null ? hData.length : 0, unwrappedKey, 0, pt);
						unwrappedKey = (byte[]) ArrayHelper.copy(unwrappedKey, new byte[pt], false, true);
					} finally {
						Object[] cryptoRef = { asymmetricCrypto };
						SBUtils.freeAndNil(cryptoRef);
						asymmetricCrypto = (TElElGamalPublicKeyCrypto) cryptoRef[0];
						if (FKeyMaterial != tempv) {
							Object[] materialRef = { tempv };
							SBUtils.freeAndNil(materialRef);
							tempv = (TElPublicKeyMaterial) materialRef[0];
						}
					}

					byte[] blockType = new byte[] { 0 };
					// The decrypted block must be PKCS#1 type 2; unformatPKCS1 returns the payload
					// and reports the type it found.
					result = SBPGPUtils.unformatPKCS1(unwrappedKey, blockType);
					pt = blockType[0] & 255;
					if (pt != 2) {
						throw new EElPGPDecryptionFailedException(SBStrUtils.format("Unexpected block type: [%d]", new Object[] { Integer.valueOf(pt) }));
					}
					break;
				}

				default:
					throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
				}
			} finally {
				// The temporaries are released whether decryption succeeded or not; the returned
				// result is not among them.
				byte[][] a1Ref = new byte[1][];
				ArrayHelper.initSlot(a1Ref, 0);
				a1Ref[0] = a1;

				byte[][] aRef = new byte[1][];
				ArrayHelper.initSlot(aRef, 0);
				aRef[0] = a;

				byte[][] a2Ref = new byte[1][];
				ArrayHelper.initSlot(a2Ref, 0);
				a2Ref[0] = a2;

				byte[][] hDataRef = new byte[1][];
				ArrayHelper.initSlot(hDataRef, 0);
				hDataRef[0] = hData;

				byte[][] unwrappedKeyRef = new byte[1][];
				ArrayHelper.initSlot(unwrappedKeyRef, 0);
				unwrappedKeyRef[0] = unwrappedKey;

				SBUtils.releaseArrays(a1Ref, aRef, a2Ref, hDataRef, unwrappedKeyRef);
			}

			return result;
		} catch (Throwable undeclared$) {
			throw rethrow(undeclared$);
		}
	}
	/**
	 * Directly signs a PGP public key with this secret key.
	 *
	 * @param publicKey Key to sign.
	 * @param signature The signature data
	 */

	public final void directSign(TElPGPCustomPublicKey publicKey, TElPGPSignature signature) {
		// Direct-key signature (class 0x1F) over publicKey alone; the signature version copies the
		// public key's version rather than this key's.
		try {
			TSBPGPWriteEvent oldWriteEvent = new TSBPGPWriteEvent();

			if (!(FReadOnly))
				throw new EElPGPKeyException("Key data not set");
			signature.setVersion((byte) (publicKey.getVersion() & 0xFF));
			// 0x1F: signature directly on a key
			signature.FSignature.setSignatureClass((byte) 31);
			signature.setHashAlgorithm(calculateSignatureHashAlgorithm(signature));
			TElHashFunction[] functionLnk = new TElHashFunction[1];
			// The hash object is created before the lock; only the packet capture runs under it,
			// and sign is called after release.
			SBPGPMD.mdInitialize(functionLnk, signature.getHashAlgorithm());
			TElHashFunction HashFunction = functionLnk[0];
			acquireLock();
			try {
				FPacketData = new byte[0];
				// v6 signatures put the salt ahead of the key packet bytes.
				if ((signature.getVersion() & 0xFF) == 6) {

					FPacketData = (byte[]) ArrayHelper.copy(FPacketData, new byte[(signature.getSalt() == null) ? 0 : signature.getSalt().length], false, true);
					SBBufferUtils.sbMove(signature.getSalt(), 0, FPacketData, 0, ((signature.getSalt() == null) ? 0 : signature.getSalt().length));
				}
				publicKey.FKey.getOnWrite().fpcDeepCopy(oldWriteEvent);
				publicKey.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));


				publicKey.FKey.setWriteFlags(0x03);

				publicKey.FKey.save(null, null);
				publicKey.FKey.setWriteFlags(0x00);
				publicKey.FKey.setOnWrite(oldWriteEvent);
				// One update covers salt and key packet together.
				HashFunction.update((FPacketData), 0, ((FPacketData) == null) ? 0 : FPacketData.length);
				FPacketData = new byte[0];
			} finally {
				releaseLock();
			}
			sign(HashFunction, signature, 255);



		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Revokes a public key.
	 *
	 * @param publicKey        The key to be revoked.
	 * @param revocationReason The revocation signature, which receives the revocation reason information.
	 * @param revocationTarget The target signature to be revoked.
	 */

	public final void directRevoke(TElPGPCustomPublicKey publicKey, TElPGPSignature revocationReason,
								   TElPGPSignature revocationTarget) throws ClassNotFoundException {
		// Revokes with class 48 over publicKey's packet only, adding a reason subpacket when none
		// exists and, when revocationTarget is given, a target subpacket with the algorithm-8
		// digest of the target signature's packet.
		byte[] buf;
		TElPGPSignatureSubpacket target = null;
		TSBPGPWriteEvent oldWriteEvent = new TSBPGPWriteEvent();

		if (!(FReadOnly))
			throw new EElPGPKeyException("Key data not set");
		// The version again copies the public key's version, and the hash is chosen through
		// calculateSignatureHashAlgorithm.
		revocationReason.setVersion((byte) (publicKey.getVersion() & 0xFF));
		revocationReason.FSignature.setSignatureClass((byte) 48);
		revocationReason.setHashAlgorithm(calculateSignatureHashAlgorithm(revocationReason));
		TElHashFunction[] functionLnk = new TElHashFunction[1];
		SBPGPMD.mdInitialize(functionLnk, revocationReason.getHashAlgorithm());
		TElHashFunction HashFunction = functionLnk[0];
		acquireLock();
		try {
			FPacketData = new byte[0];
			if ((revocationReason.getVersion() & 0xFF) == 6) {

				FPacketData = (byte[]) ArrayHelper.copy(FPacketData, new byte[(revocationReason.getSalt() == null) ? 0 : revocationReason.getSalt().length], false, true);
				SBBufferUtils.sbMove(revocationReason.getSalt(), 0, FPacketData, 0, ((revocationReason.getSalt() == null) ? 0 : revocationReason.getSalt().length));
			}
			publicKey.FKey.getOnWrite().fpcDeepCopy(oldWriteEvent);
			publicKey.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));

			publicKey.FKey.setWriteFlags(0x03);

			publicKey.FKey.save(null, null);
			publicKey.FKey.setWriteFlags(0x00);
			publicKey.FKey.setOnWrite(oldWriteEvent);
			HashFunction.update((FPacketData), 0, ((FPacketData) == null) ? 0 : FPacketData.length);
			FPacketData = new byte[0];
			TSBPGPSignatureExtension ext = TSBPGPSignatureExtension.seReasonForRevocation;
			// A caller-supplied reason at index 0 is kept as it is.
			target = revocationReason.getExtensionByType(ext, 0);
			if (target == null) {
				revocationReason.addExtension(ext, true, false);
				target = (TElPGPReasonForRevocationSignatureSubpacket) revocationReason.getExtensionByType(ext, 0);
				((TElPGPReasonForRevocationSignatureSubpacket) target).setComment("");
				((TElPGPReasonForRevocationSignatureSubpacket) target).setReason(0);
				// The new reason subpacket is also appended to the signature's subpacket list
				// directly after addExtension.
				revocationReason.FSignature.getSubpackets().add(target);
			}

			if (revocationTarget != null) {
				ext = TSBPGPSignatureExtension.seTarget;
				if (revocationReason.getExtensionCount(ext) == 0)
					revocationReason.addExtension(ext, true, false);
				// An existing target subpacket is reused; only index 0 is filled.
				target = revocationReason.getExtensionByType(ext, 0);
				((TElPGPTargetSignatureSubpacket) target).setPublicKeyAlgorithm((byte) (revocationTarget.FSignature.getPublicKeyAlgorithm() & 0xFF));
				((TElPGPTargetSignatureSubpacket) target).setHashAlgorithm((byte) 8);

				// FPacketData was emptied after the key was hashed, so this capture holds only the
				// target signature's bytes.
				revocationTarget.FSignature.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));

				revocationTarget.FSignature.setWriteFlags(0x03);

				revocationTarget.FSignature.save(null, null);
				revocationTarget.FSignature.setWriteFlags(0x00);
				revocationTarget.FSignature.setOnWrite(oldWriteEvent);
				buf = SBPGPMD.mdHash(8, FPacketData, ((FPacketData) == null) ? 0 : FPacketData.length);
				((TElPGPTargetSignatureSubpacket) target).setHash(buf);
				FPacketData = new byte[0];
			}

		} finally {
			releaseLock();
		}
		// The core sign runs after the lock was released and takes it again itself.
		sign(HashFunction, revocationReason, 255);


	}

	/**
	 * Sets the expiration value on both the secret key and its public key.
	 *
	 * @param value The new expiration value.
	 */

	public final void doSetExpires(int value) {
		// No read-only check here: setExpires adds that check, and refreshKeyExpirationTime calls
		// this directly.
		FKey.setExpires(value);
		FPublicKey.FKey.setExpires(value);
	}

	/**
	 * Completes a PGP key generation started with BeginGenerate().
	 */

	public final void endGenerate(String password, byte primePointer, int primeP) {
		// Requires beginGenerate first. primePointer, masked to 0..255, reaches generate as the
		// key version, primeP as its expires value and password as the passphrase.
		int userName = (int) primePointer & 0xFF;
		if (FGenerationKM == null)
			throw new EElPGPKeyException("Key is not being generated, use BeginGenerate() method");
		generate(password, FGenerationBits, FGenerationAlgorithm, (byte) userName, primeP);
	}

	/**
	 Exports the key as key material.
	 
	 @param publicPartOnly whether only the public part is exported
	 @return the key material, or null if the secret data is missing or the
	 key algorithm is not supported.
	 */
	public final TElPublicKeyMaterial exportKeyMaterial(boolean publicPartOnly) 
	{
		try
		{
			// Builds a new material object from FKey's stored MPIs and, unless publicPartOnly, the
			// decrypted secret data; the caller owns the result and must free it. Returns null
			// when the secret data is shorter than 2 bytes, when the algorithm is 0, and for
			// algorithms not handled below.
			TSBInteger extractedLen = new TSBInteger();
			TElPublicKeyMaterial result = null;
			byte []  buf1 = new byte[0];
			byte []  modulus = new byte[0];
			byte []  exp = new byte[0];
			byte []  expPrivate = new byte[0];
			byte []  p = new byte[0];
			byte []  q = new byte[0];
			byte []  genPoint = new byte[0];
			byte []  privateValue = new byte[0];
			byte []  pubKey = new byte[0];
			byte []  outBuffer = new byte[0];
			int algorithm = 0;
			int Count = 0;

			try {
				buf1 = SBUtils.emptyArray();
				// getSecretData throws on a wrong passphrase, and that exception leaves this
				// method.
				if (!publicPartOnly)
				{
					buf1 = this.getSecretData();
					if (((buf1) == null) || (buf1.length < 2))
						return result;
				}

				algorithm = (this.FKey.getPublicKeyAlgorithm() & 0xff);
				if (algorithm < 1)
					return result;
				// Algorithms 1 to 3 are all read as RSA.
				if (algorithm <= 3)
				{
					modulus = this.FKey.getRSAPublicModulus();
					byte[] rsaModulus = modulus;
					modulus = new byte[0];
					// Public MPIs keep their 2-byte prefix in FKey; Count strips it. Example: a
					// 2048-bit modulus MPI occupies 258 bytes, so Count is 256.
					Count = SBPGPUtils.mpIntSize(rsaModulus, 0, ( ((rsaModulus) != null) ? rsaModulus.length : 0) ) - 2;
					modulus = (byte[])ArrayHelper.resize(modulus, new byte [Count], false, true);
					SBBufferUtils.sbMove(rsaModulus, 2, modulus, 0, Count);
					byte[] rsaExponent = this.FKey.getRSAPublicExponent();
					Count = SBPGPUtils.mpIntSize( rsaExponent, 0, ( ((rsaExponent) != null) ? rsaExponent.length : 0) ) - 2;
					exp = (byte[])ArrayHelper.resize(exp, new byte [Count], false, true);
					SBBufferUtils.sbMove(rsaExponent, 2, exp, 0, Count);
					if (!publicPartOnly)
					{
						// the secret MPIs follow one another in the secret data
						int offset = SBPGPUtils.mpIntSize(buf1, 0, ( ((buf1) != null) ? buf1.length : 0) );
						Count = offset - 2;
						expPrivate = (byte[])ArrayHelper.resize(expPrivate, new byte [Count], false, true);
						SBBufferUtils.sbMove(buf1, 2, expPrivate, 0, Count);
						// The secret MPIs are read in the order d, p, q; the coefficient stored
						// after them is not used here.
						Count = SBPGPUtils.mpIntSize(buf1, offset, ( ((buf1) != null) ? buf1.length : 0) - offset) - 2;
						p = (byte[])ArrayHelper.resize(p, new byte [Count], false, true);
						SBBufferUtils.sbMove(buf1, offset + 2, p, 0, Count);
						offset += Count + 2;
						Count = SBPGPUtils.mpIntSize(buf1, offset, ( ((buf1) != null) ? buf1.length : 0) - offset) - 2;
						q = (byte[])ArrayHelper.resize(q, new byte [Count], false, true);
						SBBufferUtils.sbMove(buf1, offset + 2, q, 0, Count);
						TElRSAKeyMaterial rSAKeyMaterial = new TElRSAKeyMaterial();
						// encodePrivateKey runs twice, first to report the length in extractedLen
						// and then to fill the buffer; loadSecret then parses the encoding into
						// the material.
						TSBInteger.assign(0).fpcDeepCopy(extractedLen);
						rSAKeyMaterial.encodePrivateKey(modulus, 0, ( ((modulus) != null) ? modulus.length : 0), exp, 0, ( ((exp) != null) ? exp.length : 0), expPrivate, 0, ( ((expPrivate) != null) ? expPrivate.length : 0), p, 0, ( ((p) != null) ? p.length : 0), q, 0, ( ((q) != null) ? q.length : 0), outBuffer, 0, extractedLen);
						outBuffer = (byte[])ArrayHelper.resize(outBuffer, new byte [TSBInteger.assign(extractedLen)], false, true);
						rSAKeyMaterial.encodePrivateKey(modulus, 0, ( ((modulus) != null) ? modulus.length : 0), exp, 0, ( ((exp) != null) ? exp.length : 0), expPrivate, 0, ( ((expPrivate) != null) ? expPrivate.length : 0), p, 0, ( ((p) != null) ? p.length : 0), q, 0, ( ((q) != null) ? q.length : 0), outBuffer, 0, extractedLen);
						outBuffer = (byte[])ArrayHelper.resize(outBuffer, new byte [TSBInteger.assign(extractedLen)], false, true);
						rSAKeyMaterial.loadSecret(outBuffer, 0, ( ((outBuffer) != null) ? outBuffer.length : 0));
						result = rSAKeyMaterial;
					}
					else
					{
						// The public-only path needs no secret data and builds the material from
						// modulus and exponent alone.
						TElRSAKeyMaterial rSAKeyMaterial = new TElRSAKeyMaterial();
						rSAKeyMaterial.loadPublic(modulus, 0, ( ((modulus) != null) ? modulus.length : 0), exp, 0, ( ((exp) != null) ? exp.length : 0));
						result = rSAKeyMaterial;
					}

					return result;
				}
				else if ((algorithm == 16) || (algorithm == 20))
				{
					// The ElGamal public values are prime, generator and public value, each with
					// its prefix stripped.
					byte[] elGamalPrime = this.FKey.getElGamalPrime();
					Count = SBPGPUtils.mpIntSize(elGamalPrime, 0, ( ((elGamalPrime) != null) ? elGamalPrime.length : 0) ) - 2;
					p = (byte[])ArrayHelper.resize(p, new byte [Count], false, true);
					SBBufferUtils.sbMove(elGamalPrime, 2, p, 0, Count);
					byte[] elGamalGenerator = this.FKey.getElGamalGroupGenerator();
					Count = SBPGPUtils.mpIntSize(elGamalGenerator, 0, ( ((elGamalGenerator) != null) ? elGamalGenerator.length : 0) ) - 2;
					genPoint = (byte[])ArrayHelper.resize(genPoint, new byte [Count], false, true);
					SBBufferUtils.sbMove(elGamalGenerator, 2, genPoint, 0, Count);
					byte[] elGamalPublic = this.FKey.getElGamalPublicKeyValue();
					Count = SBPGPUtils.mpIntSize(elGamalPublic, 0, ( ((elGamalPublic) != null) ? elGamalPublic.length : 0) ) - 2;
					pubKey = (byte[])ArrayHelper.resize(pubKey, new byte [Count], false, true);
					SBBufferUtils.sbMove(elGamalPublic, 2, pubKey, 0, Count);
					if (publicPartOnly)
					{
						TElElGamalKeyMaterial elGamalKeyMaterial = new TElElGamalKeyMaterial();
						result = elGamalKeyMaterial;
						elGamalKeyMaterial.loadPublic(p, 0, ( ((p) != null) ? p.length : 0), genPoint, 0, ( ((genPoint) != null) ? genPoint.length : 0), pubKey, 0, ( ((pubKey) != null) ? pubKey.length : 0));
					}
					else
					{
						// ElGamal secret data is a single MPI holding the private value.
						Count = SBPGPUtils.mpIntSize(buf1, 0, ( ((buf1) != null) ? buf1.length : 0) ) - 2;
						privateValue = (byte[])ArrayHelper.resize(privateValue, new byte [Count], false, true);
						SBBufferUtils.sbMove(buf1, 2, privateValue, 0, Count);
						TElElGamalKeyMaterial elGamalKeyMaterial = new TElElGamalKeyMaterial();
						result = elGamalKeyMaterial;
						elGamalKeyMaterial.loadSecret(p, 0, ( ((p) != null) ? p.length : 0), genPoint, 0, ( ((genPoint) != null) ? genPoint.length : 0), pubKey, 0, ( ((pubKey) != null) ? pubKey.length : 0), privateValue, 0, ( ((privateValue) != null) ? privateValue.length : 0));
					}

					return result;
				}
				else if (algorithm == 17)
				{
					byte[] dsaPrime = this.FKey.getDSAPublicPrime();
					Count = SBPGPUtils.mpIntSize(dsaPrime, 0, ( ((dsaPrime) != null) ? dsaPrime.length : 0) ) - 2;
					p = (byte[])ArrayHelper.resize(p, new byte [Count], false, true);
					SBBufferUtils.sbMove(dsaPrime, 2, p, 0, Count);
					byte[] dsaOrder = this.FKey.getDSAPublicGroupOrder();
					Count = SBPGPUtils.mpIntSize(dsaOrder, 0, ( ((dsaOrder) != null) ? dsaOrder.length : 0) ) - 2;
					q = (byte[])ArrayHelper.resize(q, new byte [Count], false, true);
					SBBufferUtils.sbMove(dsaOrder, 2, q, 0, Count);
					byte[] dsaGenerator = this.FKey.getDSAPublicGroupGenerator();
					Count = SBPGPUtils.mpIntSize(dsaGenerator, 0, ( ((dsaGenerator) != null) ? dsaGenerator.length : 0) ) - 2;
					genPoint = (byte[])ArrayHelper.resize(genPoint, new byte [Count], false, true);
					SBBufferUtils.sbMove(dsaGenerator, 2, genPoint, 0, Count);
					byte[] dsaPublic = this.FKey.getDSAPublicKeyValue();
					Count = SBPGPUtils.mpIntSize(dsaPublic, 0, ( ((dsaPublic) != null) ? dsaPublic.length : 0) ) - 2;
					pubKey = (byte[])ArrayHelper.resize(pubKey, new byte [Count], false, true);
					SBBufferUtils.sbMove(dsaPublic, 2, pubKey, 0, Count);
					if (publicPartOnly)
					{
						TElDSAKeyMaterial dsaKey = new TElDSAKeyMaterial();
						result = dsaKey;
						dsaKey.importPublicKey(p, 0, ( ((p) != null) ? p.length : 0), q, 0, ( ((q) != null) ? q.length : 0), genPoint, 0, ( ((genPoint) != null) ? genPoint.length : 0), pubKey, 0, ( ((pubKey) != null) ? pubKey.length : 0));
					}
					else
					{
						// DSA secret data is also a single MPI, combined with the four public
						// values into an encoding that loadSecret reads.
						Count = SBPGPUtils.mpIntSize(buf1, 0, ( ((buf1) != null) ? buf1.length : 0) ) - 2;
						privateValue = (byte[])ArrayHelper.resize(privateValue, new byte [Count], false, true);
						SBBufferUtils.sbMove(buf1, 2, privateValue, 0, Count);
						TElDSAKeyMaterial dsaKey = new TElDSAKeyMaterial();
						byte[][] refarg__1 = new byte[][] { outBuffer };
						int[] refarg__2 = {0};
						// Two passes again: the first reports the encoding size in refarg__2, the
						// second fills a buffer of that size.
						dsaKey.encodePrivateKey(p, 0, ( ((p) != null) ? p.length : 0), q, 0, ( ((q) != null) ? q.length : 0), genPoint, 0, ( ((genPoint) != null) ? genPoint.length : 0), pubKey, 0, ( ((pubKey) != null) ? pubKey.length : 0), privateValue, 0, ( ((privateValue) != null) ? privateValue.length : 0),  refarg__1, 0, refarg__2);
						outBuffer =  refarg__1[0];
						Count =  refarg__2[0];
						outBuffer = (byte[])ArrayHelper.resize(outBuffer, new byte [Count], false, true);
						refarg__1 = new byte[][] { outBuffer };
						refarg__2 = new int[] { Count };
						dsaKey.encodePrivateKey(p, 0, ( ((p) != null) ? p.length : 0), q, 0, ( ((q) != null) ? q.length : 0), genPoint, 0, ( ((genPoint) != null) ? genPoint.length : 0), pubKey, 0, ( ((pubKey) != null) ? pubKey.length : 0), privateValue, 0, ( ((privateValue) != null) ? privateValue.length : 0),  refarg__1, 0, refarg__2);
						outBuffer =  refarg__1[0];
						outBuffer = (byte[])ArrayHelper.resize(outBuffer, new byte [refarg__2[0]], false, true);
						dsaKey.loadSecret(outBuffer, 0, ( ((outBuffer) != null) ? outBuffer.length : 0));
						result = dsaKey;
					}

					return result;
				}
				else if ((algorithm == 18) || (algorithm == 19))
				{
					TElECKeyMaterial eCKeyMaterial = new TElECKeyMaterial();
					result = eCKeyMaterial;
					eCKeyMaterial.setCurveOID(this.FKey.getCurveOID());
					byte[] keyMaterial = this.FKey.getKeyMaterial(0);
					// Curve 5 material is switched to raw points before Q and D are set.
					if (this.getCurve() == 5)
						eCKeyMaterial.setRawPoints(true);
					//ECC points
					eCKeyMaterial.setQ(SBPGPUtils.extractPoint(keyMaterial, false));
					if (!publicPartOnly)
					{
						//ECC points
						eCKeyMaterial.setD(SBPGPUtils.extractPoint(buf1, false));
					}

					return result;
				}
				else if (algorithm == 22)
				{
					TElEdDSAKeyMaterial edDSAKeyMaterial = new TElEdDSAKeyMaterial();
					result = edDSAKeyMaterial;
					// The public share comes from the MPI via extractPoint, like the EC point
					// above.
					edDSAKeyMaterial.setPublicShare(SBPGPUtils.extractPoint(this.FKey.getKeyMaterial(0), false));
					if (!publicPartOnly)
					{
						//ECC points
						edDSAKeyMaterial.setSecretShare(SBPGPUtils.extractPoint(buf1, false));
					}

					return result;
				}
				else if ((algorithm == 25) || (algorithm == 26))
				{
					TElECKeyMaterial eCKeyMaterial = new TElECKeyMaterial();
					result = eCKeyMaterial;
					eCKeyMaterial.setRawPoints(true);
					eCKeyMaterial.setCurve((algorithm == 25) ? 25167 : 25168);
					// 25 and 26 store raw values: Q as stored key material 0 and D as the whole
					// secret data, with no MPI framing.
					eCKeyMaterial.setQ(this.FKey.getKeyMaterial(0));
					if (!publicPartOnly)
						eCKeyMaterial.setD(buf1);
					return result;
				}
				else if ((algorithm == 27) || (algorithm == 28))
				{
					TElEdDSAKeyMaterial edDSAKeyMaterial = new TElEdDSAKeyMaterial();
					result = edDSAKeyMaterial;
					// Algorithm 27 selects Ed25519 and 28 Ed448; both take raw public and secret
					// shares.
					if (algorithm == 27)
						edDSAKeyMaterial.setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
					else
						edDSAKeyMaterial.setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
					edDSAKeyMaterial.setPublicShare(this.FKey.getKeyMaterial(0));
					if (!publicPartOnly)
						edDSAKeyMaterial.setSecretShare(buf1);
					return result;
				}

				return null;
			}
			finally
			{
				// The decrypted secret and the intermediates are released on every exit path,
				// including the early returns.
				SBUtils.releaseArrays(new byte [][] { buf1 }, new byte [][] { outBuffer });
				SBUtils.releaseArrays(new byte [][] { modulus }, new byte [][] { exp }, new byte [][] { expPrivate }, new byte [][] { p }, new byte [][] { q }, new byte [][] { genPoint }, new byte [][] { privateValue }, new byte [][] { pubKey });
			}
		}
		catch (Throwable undeclared)
		{
			// checked exceptions of the callees are passed on undeclared
			throw rethrow(undeclared);
		}
	}

    /**
     * Fills an existing material object, normally the prepared one from prepareForSigning, with
     * the secret part decoded from getSecretData. key must already be of the class matching FKey's
     * algorithm; secret data shorter than 2 bytes throws.
     */
    public final void exportSecretKeyMaterial(TElPublicKeyMaterial key) {
        TSBInteger encodedSize = new TSBInteger();
        byte[] secret = getSecretData();
        if (secret != null && secret.length >= 2) {
            byte[] mod = new byte[0], pub_exp = new byte[0], secret_exp = new byte[0], p = new byte[0], q = new byte[0];
            byte[] oid = null, point = null;
            byte[] publicGroupGeneratorValue = new byte[0];
            byte[] publicKeyValue = new byte[0];
            byte[] secretExp = new byte[0];
            byte[] encoded = new byte[0];
            int l = 0;
            try {
                int id = FKey.getPublicKeyAlgorithm() & 255;
                // OpenPGP public-key algorithm identifiers
                switch (id) {
                    case 1:
                    case 2:
                    case 3: {
                        byte[] modulusValue = FKey.getRSAPublicModulus();
                        mod = (byte[]) ArrayHelper.setLength(mod, new byte[SBPGPUtils.mpIntSize(modulusValue, 0, (modulusValue) != null ? ((modulusValue).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(modulusValue, 2, mod, 0, (mod) != null ? ((mod).length) : (0));
                        byte[] exponentValue = FKey.getRSAPublicExponent();
                        pub_exp = (byte[]) ArrayHelper.setLength(pub_exp, new byte[SBPGPUtils.mpIntSize(exponentValue, 0, (exponentValue) != null ? ((exponentValue).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(exponentValue, 2, pub_exp, 0, (pub_exp) != null ? ((pub_exp).length) : (0));
                        // Three consecutive secret MPIs are read here; l tracks the offset where
                        // the next one starts.
                        l = SBPGPUtils.mpIntSize(secret, 0, (secret) != null ? ((secret).length) : (0));
                        p = (byte[]) ArrayHelper.setLength(p, new byte[l - 2], false, true);
                        SBBufferUtils.sbMove(secret, 2, p, 0, (p) != null ? ((p).length) : (0));
                        q = (byte[]) ArrayHelper.setLength(q, new byte[SBPGPUtils.mpIntSize(secret, l, ((secret) != null ? ((secret).length) : (0)) - l) - 2], false, true);
                        SBBufferUtils.sbMove(secret, l + 2, q, 0, (q) != null ? ((q).length) : (0));
                        l = l + ((q) != null ? ((q).length) : (0)) + 2;
                        secret_exp = (byte[]) ArrayHelper.setLength(secret_exp, new byte[SBPGPUtils.mpIntSize(secret, l, ((secret) != null ? ((secret).length) : (0)) - l) - 2], false, true);
                        SBBufferUtils.sbMove(secret, l + 2, secret_exp, 0, (secret_exp) != null ? ((secret_exp).length) : (0));
                        // encodePrivateKey first reports the encoding size, then fills a buffer of
                        // that size, which loadSecret reads into key.
                        TSBInteger.assign(0).fpcDeepCopy(encodedSize);
                        // first call only reports the required buffer size
                        ((TElRSAKeyMaterial)key).encodePrivateKey(mod,
                                0, (mod) != null ? (mod).length : 0, pub_exp,
                                0, (pub_exp) != null ? (pub_exp).length : 0, p,
                                0, (p) != null ? (p).length : 0, q,
                                0, (q) != null ? (q).length : 0, secret_exp,
                                0, (secret_exp) != null ? (secret_exp).length : 0, encoded,
                                0, encodedSize);

						encoded = (byte[]) ArrayHelper.setLength(encoded, new byte[TSBInteger.assign(encodedSize)], false, true);

						((TElRSAKeyMaterial)key).encodePrivateKey(mod,
                                0, (mod) != null ? (mod).length : 0, pub_exp,
                                0, (pub_exp) != null ? (pub_exp).length : 0, p, 0,
                                (p) != null ? (p).length : 0, q, 0, (q) != null ?
                                        (q).length : 0, secret_exp, 0, (secret_exp) != null ?
                                (secret_exp).length : 0, encoded, 0, encodedSize);
                        encoded = (byte[]) ArrayHelper.setLength(encoded, new byte[TSBInteger.assign(encodedSize)], false, true);
                        key.loadSecret(encoded, 0, (encoded) != null ? (encoded).length : 0);
                    } break;
                    // DSA decodes the four public values and the single secret MPI, in the same
                    // order as exportKeyMaterial.
                    case 17: {
                    	byte[] primeValue = FKey.getDSAPublicPrime();
                    	p = (byte[]) ArrayHelper.setLength(p, new byte[SBPGPUtils.mpIntSize(primeValue, 0, (primeValue) != null ? ((primeValue).length) : (0)) - 2], false, true);
                    	SBBufferUtils.sbMove(primeValue, 2, p, 0, (p) != null ? ((p).length) : (0));
                    	byte[] groupOrderValue = FKey.getDSAPublicGroupOrder();
                    	q = (byte[]) ArrayHelper.setLength(q, new byte[SBPGPUtils.mpIntSize(groupOrderValue, 0, (groupOrderValue) != null ? ((groupOrderValue).length) : (0)) - 2], false, true);
                    	SBBufferUtils.sbMove(groupOrderValue, 2, q, 0, (q) != null ? ((q).length) : (0));
                    	byte[] generatorValue = FKey.getDSAPublicGroupGenerator();
                    	publicGroupGeneratorValue = (byte[]) ArrayHelper.setLength(publicGroupGeneratorValue, new byte[SBPGPUtils.mpIntSize(generatorValue, 0, (generatorValue) != null ? ((generatorValue).length) : (0)) - 2], false, true);
                    	SBBufferUtils.sbMove(generatorValue, 2, publicGroupGeneratorValue, 0, (publicGroupGeneratorValue) != null ? ((publicGroupGeneratorValue).length) : (0));
                    	byte[] keyValue = FKey.getDSAPublicKeyValue();
                    	publicKeyValue = (byte[]) ArrayHelper.setLength(publicKeyValue, new byte[SBPGPUtils.mpIntSize(keyValue, 0, (keyValue) != null ? ((keyValue).length) : (0)) - 2], false, true);
                    	SBBufferUtils.sbMove(keyValue, 2, publicKeyValue, 0, (publicKeyValue) != null ? ((publicKeyValue).length) : (0));
                    	secretExp = (byte[]) ArrayHelper.setLength(secretExp, new byte[SBPGPUtils.mpIntSize(secret, 0, (secret) != null ? ((secret).length) : (0)) - 2], false, true);
                    	SBBufferUtils.sbMove(secret, 2, secretExp, 0, (secretExp) != null ? ((secretExp).length) : (0));
                        int[] outBufferSize = {0};
                        byte[][] encodedRef = new byte[1][];
                        ArrayHelper.initArray(encodedRef, 0);
                        encodedRef[0] = encoded;
                        // first call only reports the required buffer size
                        ((TElDSAKeyMaterial)key).encodePrivateKey(p,
                                0, (p) != null ? (p).length : 0, q,
                                0, (q) != null ? (q).length : 0, publicGroupGeneratorValue,

                                0, (publicGroupGeneratorValue) != null ? (publicGroupGeneratorValue).length : 0, publicKeyValue,
                                0, (publicKeyValue) != null ? (publicKeyValue).length : 0, secretExp,
                                0, (secretExp) != null ? (secretExp).length : 0, encodedRef,
                                0, outBufferSize);
                        encoded = encodedRef[0];

						encoded = (byte[]) ArrayHelper.setLength(encoded, new byte[outBufferSize[0]], false, true);

                        encodedRef = new byte[1][];
                        ArrayHelper.initArray(encodedRef, 0);
                        encodedRef[0] = encoded;
						((TElDSAKeyMaterial)key).encodePrivateKey(p,
                                0, (p) != null ? (p).length : 0, q, 0,
                                (q) != null ? (q).length : 0,
                                publicGroupGeneratorValue, 0, (publicGroupGeneratorValue) != null ?
                                (publicGroupGeneratorValue).length : 0, publicKeyValue,
                                0, (publicKeyValue) != null ? (publicKeyValue).length : 0,
                                secretExp, 0,
                                (secretExp) != null ? (secretExp).length : 0,
                                encodedRef, 0, outBufferSize);
                        encoded = encodedRef[0];
                        encoded = (byte[]) ArrayHelper.setLength(encoded, new byte[outBufferSize[0]], false, true);
                        key.loadSecret(encoded, 0, (encoded) != null ? (encoded).length : 0);
                        // Only this DSA path applies the configured key hash, translated to the
                        // library's algorithm number.
                        if (FKeyHashAlgorithm != -1)
                        {
                        	((TElDSAKeyMaterial)key).setHashAlgorithm(SBPGPUtils.translateMDAlgorithmFromPGP(FKeyHashAlgorithm));
                        }
                    } break;

                    case 18:
                    case 19:
                    {
                        // The curve OID goes into the material before the points, and curve 5
                        // switches to raw points.
                        oid = FKey.getCurveOID();
                        ((TElECKeyMaterial)key).setCurveOID(oid);
                        point = FKey.getKeyMaterial(0);
                        if (getCurve() == 5)
                            ((TElECKeyMaterial)key).setRawPoints(true);
                        ((TElECKeyMaterial)key).setQ(SBPGPUtils.extractPoint(point, true));
                        ((TElECKeyMaterial)key).setD(SBPGPUtils.extractPoint(secret, false));
                    }
                    break;

                    case 22:
                    {
                        // Algorithm 22 extracts both shares from MPIs.
                        point = SBPGPUtils.extractPoint(FKey.getKeyMaterial(0), false);
                        ((TElEdDSAKeyMaterial)key).setPublicShare(point);
                        ((TElEdDSAKeyMaterial)key).setSecretShare(SBPGPUtils.extractPoint(secret, false));
                    }
                    break;

                    // 25 to 28 set raw values directly; the secret data is used as the secret
                    // without unwrapping.
                    case 25:
                    {
                        ((TElECKeyMaterial)key).setRawPoints(true);
                        ((TElECKeyMaterial)key).setCurve(25167);
                        ((TElECKeyMaterial)key).setQ(FKey.getKeyMaterial(0));
                        ((TElECKeyMaterial)key).setD(secret);
                    }
                    break;

                    case 26:
                    {
                        ((TElECKeyMaterial)key).setRawPoints(true);
                        ((TElECKeyMaterial)key).setCurve(25168);
                        ((TElECKeyMaterial)key).setQ(FKey.getKeyMaterial(0));
                        ((TElECKeyMaterial)key).setD(secret);
                    }
                    break;

                    case 27:
                    {
                        ((TElEdDSAKeyMaterial)key).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
                        ((TElEdDSAKeyMaterial)key).setPublicShare(FKey.getKeyMaterial(0));
                        ((TElEdDSAKeyMaterial)key).setSecretShare(secret);
                    }
                    break;

                    case 28:
                    {
                        ((TElEdDSAKeyMaterial)key).setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
                        ((TElEdDSAKeyMaterial)key).setPublicShare(FKey.getKeyMaterial(0));
                        ((TElEdDSAKeyMaterial)key).setSecretShare(secret);
                    }
                    break;

                    // ElGamal loads all four values in one call, with no two-pass encoding.
                    case 16:
                    case 20: {
                        byte[] primeValue = FKey.getElGamalPrime();
                        p = (byte[]) ArrayHelper.setLength(p, new byte[SBPGPUtils.mpIntSize(primeValue, 0, (primeValue) != null ? ((primeValue).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(primeValue, 2, p, 0, (p) != null ? ((p).length) : (0));
                        byte[] generatorValue = FKey.getElGamalGroupGenerator();
                        publicGroupGeneratorValue = (byte[]) ArrayHelper.setLength(publicGroupGeneratorValue, new byte[SBPGPUtils.mpIntSize(generatorValue, 0, (generatorValue) != null ? ((generatorValue).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(generatorValue, 2, publicGroupGeneratorValue, 0, (publicGroupGeneratorValue) != null ? ((publicGroupGeneratorValue).length) : (0));
                        byte[] keyValue = FKey.getElGamalPublicKeyValue();
                        publicKeyValue = (byte[]) ArrayHelper.setLength(publicKeyValue, new byte[SBPGPUtils.mpIntSize(keyValue, 0, (keyValue) != null ? ((keyValue).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(keyValue, 2, publicKeyValue, 0, (publicKeyValue) != null ? ((publicKeyValue).length) : (0));
                        secretExp = (byte[]) ArrayHelper.setLength(secretExp, new byte[SBPGPUtils.mpIntSize(secret, 0, (secret) != null ? ((secret).length) : (0)) - 2], false, true);
                        SBBufferUtils.sbMove(secret, 2, secretExp, 0, (secretExp) != null ? ((secretExp).length) : (0));
                        ((TElElGamalKeyMaterial)key).loadSecret(p, 0, (p) != null ? (p).length : 0, publicGroupGeneratorValue,

                                0,
                                (publicGroupGeneratorValue) != null ? (publicGroupGeneratorValue).length : 0, publicKeyValue, 0, (publicKeyValue) != null ? (publicKeyValue).length : 0, secretExp, 0, (secretExp) != null ? (secretExp).length :
                                        0);
                    } break;
                }
            } finally {
                // The decrypted secret and every component copy are released, whether filling
                // succeeded or not.
                byte[][] secretRef = new byte[1][];
                ArrayHelper.initArray(secretRef, 0);
                secretRef[0] = secret;
                byte[][] encodedRef = new byte[1][];
                ArrayHelper.initArray(encodedRef, 0);
                encodedRef[0] = encoded;
                SBUtils.releaseArrays(secretRef, encodedRef);
                byte[][] modRef = new byte[1][];
                ArrayHelper.initArray(modRef, 0);
                modRef[0] = mod;
                byte[][] pubExpRef = new byte[1][];
                ArrayHelper.initArray(pubExpRef, 0);
                pubExpRef[0] = pub_exp;
                byte[][] pRef = new byte[1][];
                ArrayHelper.initArray(pRef, 0);
                pRef[0] = p;
                byte[][] qRef = new byte[1][];
                ArrayHelper.initArray(qRef, 0);
                qRef[0] = q;
                byte[][] secretExpRsaRef = new byte[1][];
                ArrayHelper.initArray(secretExpRsaRef, 0);
                secretExpRsaRef[0] = secret_exp;
                byte[][] generatorRef = new byte[1][];
                ArrayHelper.initArray(generatorRef, 0);
                generatorRef[0] = publicGroupGeneratorValue;
                byte[][] secretExpRef = new byte[1][];
                ArrayHelper.initArray(secretExpRef, 0);
                secretExpRef[0] = secretExp;
                byte[][] publicKeyValueRef = new byte[1][];
                ArrayHelper.initArray(publicKeyValueRef, 0);
                publicKeyValueRef[0] = publicKeyValue;
                SBUtils.releaseArrays(modRef, pubExpRef, pRef, qRef, secretExpRsaRef, generatorRef, secretExpRef, publicKeyValueRef);
            }
        }
        else
            throw new EElPGPKeyException("Invalid PGP key data");
    }
	/**
	 * Creates a key pair for algorithm, writes its public values into both FKey and
	 * FPublicKey.FKey and its secret values as MPIs (followed by a 2-byte checksum for versions
	 * below 6), sets timestamp, expiry, algorithm and version, marks both packets read-only, and
	 * finally protects the secret with passphrase through changeProtection. Material started by
	 * beginGenerate is finished instead of generating anew.
	 */
	public final void generate(String passphrase, int keySize, int algorithm, 
		byte version, int expires)
	{
		try
		{
			TSBInteger secretSize = new TSBInteger();
			int keyVersion = version & 255;
			byte[] publicExponent = new byte[0];
			byte[] modulus = new byte[0];
			byte[] privateExponent = new byte[0];
			byte[] primeP = new byte[0];
			byte[] primeQ = new byte[0];
			byte[] generator = new byte[0];
			byte[] exponent1 = new byte[0];
			byte[] exponent2 = new byte[0];
			byte[] coefficient = new byte[0];
			byte[] publicValue = new byte[0];
			byte[] secretValue = new byte[0];
			byte[] secret = new byte[0];
			byte[] keyData = new byte[0];
			byte[] mpiValue = new byte[0];
			// Same license gate as beginGenerate, checked before any key field is touched.
			SBUtils.checkLicenseKey();
			if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
			{
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
			}
			// Only keys not yet holding data can be generated into; FPublicKey must be attached.
			if (FReadOnly || FPublicKey.FReadOnly)
			{
				throw new EElPGPKeyException("Cannot modify key");
			}
			acquireLock();
			try
			{
				mpiValue = new byte[0];
				// The passphrase starts empty: the secret is stored unprotected first, and
				// changeProtection applies the real passphrase at the end.
				setPassphrase("");
				int curve = 0;
				// RSA for 1 to 3, limited to 512 to 8192 bits.
				if (algorithm >= 1 && algorithm <= 3)
				{
					// RSA
					if (!(keySize <= 8192 && keySize >= 512))
					{
						throw new EElPGPUserException("Invalid key size");
					}
					TLInt[] modulusRef = new TLInt[1];
					SBMath.lCreate(modulusRef);
					TLInt modulusInt = modulusRef[0];
					TLInt[] exponentRef = new TLInt[1];
					SBMath.lCreate(exponentRef);
					TLInt exponentInt = exponentRef[0];
					TLInt[] privateExponentRef = new TLInt[1];
					SBMath.lCreate(privateExponentRef);
					TLInt privateExponentInt = privateExponentRef[0];
					TLInt[] primePRef = new TLInt[1];
					SBMath.lCreate(primePRef);
					TLInt primePInt = primePRef[0];
					TLInt[] primeQRef = new TLInt[1];
					SBMath.lCreate(primeQRef);
					TLInt primeQInt = primeQRef[0];
					TLInt[] coefficientRef = new TLInt[1];
					SBMath.lCreate(coefficientRef);
					TLInt coefficientInt = coefficientRef[0];
					TLInt[] gcdRef = new TLInt[1];
					SBMath.lCreate(gcdRef);
					TLInt gcdInt = gcdRef[0];
					try
					{
						// Pending beginGenerate material is finished; otherwise an RSA key is
						// generated synchronously here.
						TElPublicKeyMaterial material = FGenerationKM;
						if (material == null)
						{
							material = new TElRSAKeyMaterial();
							material.generate(keySize);
						}
						else
						{
							if (!(material instanceof TElRSAKeyMaterial))
							{
								throw new EElPGPKeyException("Invalid data");
							}
							((TElRSAKeyMaterial)material).endGenerate();
						}
						// saveSecret runs twice, first reporting the encoded size and then filling
						// a buffer of that size, which decodePrivateKey then splits into its
						// components.
						TSBInteger.assign(0).fpcDeepCopy(secretSize);
						((TElRSAKeyMaterial)material).saveSecret(secret, 0, secretSize);
						secret = (byte[])ArrayHelper.resize(secret, new byte[TSBInteger.assign(secretSize)], false, true);
						((TElRSAKeyMaterial)material).saveSecret(secret, 0, secretSize);
						TElRSAKeyMaterial rsaMaterial = (TElRSAKeyMaterial)material;
						int secretLength = TSBInteger.assign(secretSize);
						byte[][] modulusOut = new byte[1][];
						ArrayHelper.allocateAt(modulusOut, 0);
						modulusOut[0] = modulus;
						int[] modulusSize = new int[]{0};
						byte[][] publicExponentOut = new byte[1][];
						ArrayHelper.allocateAt(publicExponentOut, 0);
						publicExponentOut[0] = publicExponent;
						int[] publicExponentSize = new int[]{0};
						byte[][] privateExponentOut = new byte[1][];
						ArrayHelper.allocateAt(privateExponentOut, 0);
						privateExponentOut[0] = privateExponent;
						int[] privateExponentSize = new int[]{0};
						byte[][] primePOut = new byte[1][];
						ArrayHelper.allocateAt(primePOut, 0);
						primePOut[0] = primeP;
						int[] primePSize = new int[]{0};
						byte[][] primeQOut = new byte[1][];
						ArrayHelper.allocateAt(primeQOut, 0);
						primeQOut[0] = primeQ;
						int[] primeQSize = new int[]{0};
						byte[][] exponent1Out = new byte[1][];
						ArrayHelper.allocateAt(exponent1Out, 0);
						exponent1Out[0] = exponent1;
						int[] exponent1Size = new int[]{0};
						byte[][] exponent2Out = new byte[1][];
						ArrayHelper.allocateAt(exponent2Out, 0);
						exponent2Out[0] = exponent2;
						int[] exponent2Size = new int[]{0};
						byte[][] coefficientOut = new byte[1][];
						ArrayHelper.allocateAt(coefficientOut, 0);
						coefficientOut[0] = coefficient;
						int[] coefficientSize = new int[]{0};
						// first pass only reports the component sizes
						rsaMaterial.decodePrivateKey(secret, 0, secretLength,
							modulusOut, 0, modulusSize, publicExponentOut, 0, publicExponentSize,
							privateExponentOut, 0, privateExponentSize, primePOut, 0, primePSize,
							primeQOut, 0, primeQSize, exponent1Out, 0, exponent1Size,
							exponent2Out, 0, exponent2Size, coefficientOut, 0, coefficientSize);
						modulus = modulusOut[0];
						int modulusLength = modulusSize[0];
						publicExponent = publicExponentOut[0];
						int publicExponentLength = publicExponentSize[0];
						privateExponent = privateExponentOut[0];
						int privateExponentLength = privateExponentSize[0];
						primeP = primePOut[0];
						int primePLength = primePSize[0];
						primeQ = primeQOut[0];
						int primeQLength = primeQSize[0];
						exponent1 = exponent1Out[0];
						int exponent1Length = exponent1Size[0];
						exponent2 = exponent2Out[0];
						int exponent2Length = exponent2Size[0];
						coefficient = coefficientOut[0];
						int coefficientLength = coefficientSize[0];
						// The component arrays are sized from the first decode pass, and the
						// second pass fills them.
						modulus = (byte[])ArrayHelper.resize(modulus, new byte[modulusLength], false, true);
						publicExponent = (byte[])ArrayHelper.resize(publicExponent, new byte[publicExponentLength], false, true);
						privateExponent = (byte[])ArrayHelper.resize(privateExponent, new byte[privateExponentLength], false, true);
						primeP = (byte[])ArrayHelper.resize(primeP, new byte[primePLength], false, true);
						primeQ = (byte[])ArrayHelper.resize(primeQ, new byte[primeQLength], false, true);
						exponent1 = (byte[])ArrayHelper.resize(exponent1, new byte[exponent1Length], false, true);
						exponent2 = (byte[])ArrayHelper.resize(exponent2, new byte[exponent2Length], false, true);
						coefficient = (byte[])ArrayHelper.resize(coefficient, new byte[coefficientLength], false, true);
						rsaMaterial = (TElRSAKeyMaterial)material;
						secretLength = TSBInteger.assign(secretSize);
						modulusOut = new byte[1][];
						ArrayHelper.allocateAt(modulusOut, 0);
						modulusOut[0] = modulus;
						modulusSize = new int[]{modulusLength};
						publicExponentOut = new byte[1][];
						ArrayHelper.allocateAt(publicExponentOut, 0);
						publicExponentOut[0] = publicExponent;
						publicExponentSize = new int[]{publicExponentLength};
						privateExponentOut = new byte[1][];
						ArrayHelper.allocateAt(privateExponentOut, 0);
						privateExponentOut[0] = privateExponent;
						privateExponentSize = new int[]{privateExponentLength};
						primePOut = new byte[1][];
						ArrayHelper.allocateAt(primePOut, 0);
						primePOut[0] = primeP;
						primePSize = new int[]{primePLength};
						primeQOut = new byte[1][];
						ArrayHelper.allocateAt(primeQOut, 0);
						primeQOut[0] = primeQ;
						primeQSize = new int[]{primeQLength};
						exponent1Out = new byte[1][];
						ArrayHelper.allocateAt(exponent1Out, 0);
						exponent1Out[0] = exponent1;
						exponent1Size = new int[]{exponent1Length};
						exponent2Out = new byte[1][];
						ArrayHelper.allocateAt(exponent2Out, 0);
						exponent2Out[0] = exponent2;
						exponent2Size = new int[]{exponent2Length};
						coefficientOut = new byte[1][];
						ArrayHelper.allocateAt(coefficientOut, 0);
						coefficientOut[0] = coefficient;
						rsaMaterial.decodePrivateKey(secret, 0, secretLength,
							modulusOut, 0, modulusSize, publicExponentOut, 0, publicExponentSize,
							privateExponentOut, 0, privateExponentSize, primePOut, 0, primePSize,
							primeQOut, 0, primeQSize, exponent1Out, 0, exponent1Size,
							exponent2Out, 0, exponent2Size, coefficientOut, 0,
							new int[]{coefficientLength});
						modulus = modulusOut[0];
						modulusLength = modulusSize[0];
						publicExponent = publicExponentOut[0];
						publicExponentLength = publicExponentSize[0];
						privateExponent = privateExponentOut[0];
						privateExponentLength = privateExponentSize[0];
						primeP = primePOut[0];
						primePLength = primePSize[0];
						primeQ = primeQOut[0];
						primeQLength = primeQSize[0];
						exponent1 = exponent1Out[0];
						exponent2 = exponent2Out[0];
						coefficient = coefficientOut[0];
						// The decoded byte strings are loaded into big integers so writeMPInt can
						// produce correctly framed MPIs.
						TLInt[] target = {modulusInt};
						SBMath.pointerToLInt(target, modulus, 0, modulusLength);
						modulusInt = target[0];
						target = new TLInt[]{exponentInt};
						SBMath.pointerToLInt(target, publicExponent, 0, publicExponentLength);
						exponentInt = target[0];
						target = new TLInt[]{privateExponentInt};
						SBMath.pointerToLInt(target, privateExponent, 0, privateExponentLength);
						privateExponentInt = target[0];
						target = new TLInt[]{primePInt};
						SBMath.pointerToLInt(target, primeP, 0, primePLength);
						primePInt = target[0];
						target = new TLInt[]{primeQInt};
						SBMath.pointerToLInt(target, primeQ, 0, primeQLength);
						primeQInt = target[0];
						TLInt[] gcdOut = new TLInt[]{gcdInt};
						TLInt[] coefficientIntOut = new TLInt[]{coefficientInt};
						// The second output of lgcd(p, q) is what gets stored as the fourth secret
						// MPI; the gcd itself is discarded.
						SBMath.lgcd(primePInt, primeQInt, gcdOut, coefficientIntOut);
						gcdInt = gcdOut[0];
						coefficientInt = coefficientIntOut[0];
						// Each public MPI is stored in FKey and a copy in the public key packet,
						// so the two packets do not share arrays.
						mpiValue = SBPGPUtils.writeMPInt(modulusInt);
						FKey.setRSAPublicModulus(mpiValue);
						FPublicKey.FKey.setRSAPublicModulus(SBStrUtils.copy(mpiValue));
						mpiValue = SBPGPUtils.writeMPInt(exponentInt);
						FKey.setRSAPublicExponent(mpiValue);
						FPublicKey.FKey.setRSAPublicExponent(SBStrUtils.copy(mpiValue));
						// secret part: d, p, q, u as consecutive MPIs
						mpiValue = SBPGPUtils.writeMPInt(privateExponentInt);
						// The secret part is built by appending d, p, q and the coefficient one
						// after another into keyData.
						int mpiLength = (mpiValue != null) ? mpiValue.length : 0;
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[mpiLength], false, true);
						SBBufferUtils.sbMove(mpiValue, 0, keyData, 0, mpiLength);
						int keyDataLength = mpiLength;
						mpiValue = SBPGPUtils.writeMPInt(primePInt);
						mpiLength = (mpiValue != null) ? mpiValue.length : 0;
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[keyDataLength + mpiLength], false, true);
						SBBufferUtils.sbMove(mpiValue, 0, keyData, keyDataLength, mpiLength);
						keyDataLength += mpiLength;
						mpiValue = SBPGPUtils.writeMPInt(primeQInt);
						mpiLength = (mpiValue != null) ? mpiValue.length : 0;
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[keyDataLength + mpiLength], false, true);
						SBBufferUtils.sbMove(mpiValue, 0, keyData, keyDataLength, mpiLength);
						keyDataLength += mpiLength;
						mpiValue = SBPGPUtils.writeMPInt(coefficientInt);
						mpiLength = (mpiValue != null) ? mpiValue.length : 0;
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[keyDataLength + mpiLength], false, true);
						SBBufferUtils.sbMove(mpiValue, 0, keyData, keyDataLength, mpiLength);
						keyDataLength += mpiLength;
						// Versions below 6 append the 2-byte big-endian checksum of the secret
						// MPIs. Example: checksum 0x1A2B appends 1A 2B.
						if (keyVersion < 6)
						{
							short checksum = SBPGPUtils.calculateChecksum(keyData);
							keyData = (byte[])ArrayHelper.resize(keyData, new byte[keyDataLength + 2], false, true);
							keyData[keyDataLength] = (byte)((checksum & 65535) >>> 8 & 255);
							keyData[keyDataLength + 1] = (byte)(checksum & 255);
						}
						// importKeyMaterial stores a clone, so the generated material is freed
						// right after; when it came from beginGenerate the field is cleared as
						// well.
						importKeyMaterial(material);
						if (FGenerationKM != null)
						{
							Object[] freed = {FGenerationKM};
							SBUtils.freeAndNil(freed);
							FGenerationKM = (TElPublicKeyMaterial)freed[0];
						}
						else
						{
							Object[] freed = {material};
							SBUtils.freeAndNil(freed);
						}
					}
					finally
					{
						// The big integers are destroyed even when a step above throws.
						SBMath.lDestroy(new TLInt[]{modulusInt});
						SBMath.lDestroy(new TLInt[]{exponentInt});
						SBMath.lDestroy(new TLInt[]{privateExponentInt});
						SBMath.lDestroy(new TLInt[]{primePInt});
						SBMath.lDestroy(new TLInt[]{primeQInt});
						SBMath.lDestroy(new TLInt[]{coefficientInt});
						SBMath.lDestroy(new TLInt[]{gcdInt});
					}
					curve = 0;
				}
				else if (algorithm == 16 || algorithm == 20)
				{
					// ElGamal
					if (!(keySize <= 8192 && keySize >= 512))
					{
						throw new EElPGPUserException("Invalid key size");
					}
					// ElGamal, DSA and EC keys never get version 3: a requested version below 4
					// becomes 6, whereas RSA keeps whatever it was given.
					if (keyVersion < 4)
					{
						keyVersion = 6;
					}
					TLInt[] primeRef = new TLInt[1];
					SBMath.lCreate(primeRef);
					TLInt primeInt = primeRef[0];
					TLInt[] generatorRef = new TLInt[1];
					SBMath.lCreate(generatorRef);
					TLInt generatorInt = generatorRef[0];
					TLInt[] secretRef = new TLInt[1];
					SBMath.lCreate(secretRef);
					TLInt secretInt = secretRef[0];
					TLInt[] publicRef = new TLInt[1];
					SBMath.lCreate(publicRef);
					TLInt publicInt = publicRef[0];
					TElPublicKeyMaterial material = FGenerationKM;
					if (material != null)
					{
						if (!(material instanceof TElElGamalKeyMaterial))
						{
							throw new EElPGPKeyException("Invalid data");
						}
						((TElElGamalKeyMaterial)material).endGenerate();
					}
					else
					{
						material = new TElElGamalKeyMaterial();
						material.generate(keySize);
					}
					// Copies of the ElGamal values are taken before the material is freed below.
					primeP = SBStrUtils.copy(((TElElGamalKeyMaterial)material).getP());
					generator = SBStrUtils.copy(((TElElGamalKeyMaterial)material).getG());
					publicValue = SBStrUtils.copy(((TElElGamalKeyMaterial)material).getY());
					secretValue = SBStrUtils.copy(((TElElGamalKeyMaterial)material).getX());
					importKeyMaterial(material);
					if (FGenerationKM == null)
					{
						Object[] freed = {material};
						SBUtils.freeAndNil(freed);
					}
					else
					{
						Object[] freed = {FGenerationKM};
						SBUtils.freeAndNil(freed);
						FGenerationKM = (TElPublicKeyMaterial)freed[0];
					}
					// The values are reloaded as big integers only to be written out as MPIs.
					TLInt[] target = new TLInt[]{primeInt};
					SBMath.pointerToLInt(target, primeP, 0, (primeP != null) ? primeP.length : 0);
					primeInt = target[0];
					target = new TLInt[]{generatorInt};
					SBMath.pointerToLInt(target, generator, 0, (generator != null) ? generator.length : 0);
					generatorInt = target[0];
					target = new TLInt[]{publicInt};
					SBMath.pointerToLInt(target, publicValue, 0, (publicValue != null) ? publicValue.length : 0);
					publicInt = target[0];
					target = new TLInt[]{secretInt};
					SBMath.pointerToLInt(target, secretValue, 0, (secretValue != null) ? secretValue.length : 0);
					secretInt = target[0];
					mpiValue = SBPGPUtils.writeMPInt(primeInt);
					FKey.setElGamalPrime(mpiValue);
					FPublicKey.FKey.setElGamalPrime(SBStrUtils.copy(mpiValue));
					mpiValue = SBPGPUtils.writeMPInt(generatorInt);
					FKey.setElGamalGroupGenerator(mpiValue);
					FPublicKey.FKey.setElGamalGroupGenerator(SBStrUtils.copy(mpiValue));
					mpiValue = SBPGPUtils.writeMPInt(publicInt);
					FKey.setElGamalPublicKeyValue(mpiValue);
					FPublicKey.FKey.setElGamalPublicKeyValue(SBStrUtils.copy(mpiValue));
					mpiValue = SBPGPUtils.writeMPInt(secretInt);
					int mpiLength = (mpiValue != null) ? mpiValue.length : 0;
					keyData = (byte[])ArrayHelper.resize(keyData, new byte[mpiLength], false, true);
					SBBufferUtils.sbMove(mpiValue, 0, keyData, 0, mpiLength);
					// The ElGamal secret is the single private-value MPI, with the same checksum
					// rule as RSA.
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[mpiLength + 2], false, true);
						keyData[mpiLength] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[mpiLength + 1] = (byte)(checksum & 255);
					}
					SBMath.lDestroy(new TLInt[]{primeInt});
					SBMath.lDestroy(new TLInt[]{generatorInt});
					SBMath.lDestroy(new TLInt[]{secretInt});
					SBMath.lDestroy(new TLInt[]{publicInt});
					curve = 0;
				}
				else if (algorithm == 17)
				{
					// DSA
					if (keySize <= 8192 && keySize % 128 == 0)
					{
						// DSA accepts up to 8192 bits in multiples of 128.
						if (keyVersion < 4)
						{
							keyVersion = 6;
						}
						TElPublicKeyMaterial material = FGenerationKM;
						if (material == null)
						{
							TElDSAKeyMaterial dsaMaterial = new TElDSAKeyMaterial();
							material = dsaMaterial;
							dsaMaterial.generate(keySize, FQBits);
						}
						else
						{
							if (!(material instanceof TElDSAKeyMaterial))
							{
								throw new EElPGPKeyException("Invalid data");
							}
							((TElDSAKeyMaterial)material).endGenerate();
						}
						// The secret encoding is produced in two passes and then decoded back into
						// prime, order, generator, public and secret values.
						TSBInteger.assign(0).fpcDeepCopy(secretSize);
						((TElDSAKeyMaterial)material).saveSecret(secret, 0, secretSize);
						secret = (byte[])ArrayHelper.resize(secret, new byte[TSBInteger.assign(secretSize)], false, true);
						((TElDSAKeyMaterial)material).saveSecret(secret, 0, secretSize);
						TElDSAKeyMaterial dsaMaterial = (TElDSAKeyMaterial)material;
						int secretLength = TSBInteger.assign(secretSize);
						byte[][] primePOut = new byte[1][];
						ArrayHelper.allocateAt(primePOut, 0);
						primePOut[0] = primeP;
						int[] primePSize = new int[]{0};
						byte[][] primeQOut = new byte[1][];
						ArrayHelper.allocateAt(primeQOut, 0);
						primeQOut[0] = primeQ;
						int[] primeQSize = new int[]{0};
						byte[][] generatorOut = new byte[1][];
						ArrayHelper.allocateAt(generatorOut, 0);
						generatorOut[0] = generator;
						int[] generatorSize = new int[]{0};
						byte[][] publicValueOut = new byte[1][];
						ArrayHelper.allocateAt(publicValueOut, 0);
						publicValueOut[0] = publicValue;
						int[] publicValueSize = new int[]{0};
						byte[][] secretValueOut = new byte[1][];
						ArrayHelper.allocateAt(secretValueOut, 0);
						secretValueOut[0] = secretValue;
						int[] secretValueSize = new int[]{0};
						// first pass only reports the component sizes
						dsaMaterial.decodePrivateKey(secret, 0, secretLength,
							primePOut, 0, primePSize, primeQOut, 0, primeQSize,
							generatorOut, 0, generatorSize, publicValueOut, 0, publicValueSize,
							secretValueOut, 0, secretValueSize);
						primeP = primePOut[0];
						int primePLength = primePSize[0];
						primeQ = primeQOut[0];
						int primeQLength = primeQSize[0];
						generator = generatorOut[0];
						int generatorLength = generatorSize[0];
						publicValue = publicValueOut[0];
						int publicValueLength = publicValueSize[0];
						secretValue = secretValueOut[0];
						int secretValueLength = secretValueSize[0];
						primeP = (byte[])ArrayHelper.resize(primeP, new byte[primePLength], false, true);
						primeQ = (byte[])ArrayHelper.resize(primeQ, new byte[primeQLength], false, true);
						generator = (byte[])ArrayHelper.resize(generator, new byte[generatorLength], false, true);
						publicValue = (byte[])ArrayHelper.resize(publicValue, new byte[publicValueLength], false, true);
						secretValue = (byte[])ArrayHelper.resize(secretValue, new byte[secretValueLength], false, true);
						dsaMaterial = (TElDSAKeyMaterial)material;
						secretLength = TSBInteger.assign(secretSize);
						primePOut = new byte[1][];
						ArrayHelper.allocateAt(primePOut, 0);
						primePOut[0] = primeP;
						primePSize = new int[]{primePLength};
						primeQOut = new byte[1][];
						ArrayHelper.allocateAt(primeQOut, 0);
						primeQOut[0] = primeQ;
						primeQSize = new int[]{primeQLength};
						generatorOut = new byte[1][];
						ArrayHelper.allocateAt(generatorOut, 0);
						generatorOut[0] = generator;
						generatorSize = new int[]{generatorLength};
						publicValueOut = new byte[1][];
						ArrayHelper.allocateAt(publicValueOut, 0);
						publicValueOut[0] = publicValue;
						publicValueSize = new int[]{publicValueLength};
						secretValueOut = new byte[1][];
						ArrayHelper.allocateAt(secretValueOut, 0);
						secretValueOut[0] = secretValue;
						secretValueSize = new int[]{secretValueLength};
						dsaMaterial.decodePrivateKey(secret, 0, secretLength,
							primePOut, 0, primePSize, primeQOut, 0, primeQSize,
							generatorOut, 0, generatorSize, publicValueOut, 0, publicValueSize,
							secretValueOut, 0, secretValueSize);
						primeP = primePOut[0];
						primePLength = primePSize[0];
						primeQ = primeQOut[0];
						primeQLength = primeQSize[0];
						generator = generatorOut[0];
						generatorLength = generatorSize[0];
						publicValue = publicValueOut[0];
						publicValueLength = publicValueSize[0];
						secretValue = secretValueOut[0];
						secretValueLength = secretValueSize[0];
						primeP = (byte[])ArrayHelper.resize(primeP, new byte[primePLength], false, true);
						primeQ = (byte[])ArrayHelper.resize(primeQ, new byte[primeQLength], false, true);
						generator = (byte[])ArrayHelper.resize(generator, new byte[generatorLength], false, true);
						publicValue = (byte[])ArrayHelper.resize(publicValue, new byte[publicValueLength], false, true);
						secretValue = (byte[])ArrayHelper.resize(secretValue, new byte[secretValueLength], false, true);
						// The material is imported before the public MPIs are written; the DSA
						// public fields set here overwrite any copied during the import.
						importKeyMaterial(material);
						if (FGenerationKM == null)
						{
							Object[] freed = {material};
							SBUtils.freeAndNil(freed);
						}
						else
						{
							Object[] freed = {FGenerationKM};
							SBUtils.freeAndNil(freed);
							FGenerationKM = (TElPublicKeyMaterial)freed[0];
						}
						FKey.setDSAPublicPrime(SBPGPUtils.writeMPInt2(primeP));
						FKey.setDSAPublicGroupOrder(SBPGPUtils.writeMPInt2(primeQ));
						FKey.setDSAPublicGroupGenerator(SBPGPUtils.writeMPInt2(generator));
						FKey.setDSAPublicKeyValue(SBPGPUtils.writeMPInt2(publicValue));
						// The public key packet receives copies of the four DSA public MPIs just
						// stored in FKey.
						FPublicKey.FKey.setDSAPublicPrime(SBStrUtils.copy(FKey.getDSAPublicPrime()));
						FPublicKey.FKey.setDSAPublicGroupOrder(SBStrUtils.copy(FKey.getDSAPublicGroupOrder()));
						FPublicKey.FKey.setDSAPublicGroupGenerator(SBStrUtils.copy(FKey.getDSAPublicGroupGenerator()));
						FPublicKey.FKey.setDSAPublicKeyValue(SBStrUtils.copy(FKey.getDSAPublicKeyValue()));
						// The DSA secret is the single secret-value MPI, followed by a checksum
						// for versions below 6.
						keyData = SBPGPUtils.writeMPInt2(secretValue);
						int length = (keyData != null) ? keyData.length : 0;
						if (keyVersion < 6)
						{
							short checksum = SBPGPUtils.calculateChecksum(keyData);
							keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
							keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
							keyData[length + 1] = (byte)(checksum & 255);
						}
						curve = 0;
					}
					else
					{
						throw new EElPGPUserException("Invalid key size");
					}
				}
				else if (algorithm == 18 || algorithm == 19)
				{
					// ECDH / ECDSA
					curve = FCurve;
					// An explicit FCurve wins; otherwise the curve is chosen from the bit size.
					if (curve == 0)
					{
						curve = SBPGPUtils.pgpCurveByBits(keySize);
					}
					if (keyVersion < 4)
					{
						keyVersion = 6;
					}
					TElPublicKeyMaterial material = FGenerationKM;
					if (material != null)
					{
						if (!(material instanceof TElECKeyMaterial))
						{
							throw new EElPGPKeyException("Invalid data");
						}
						((TElECKeyMaterial)material).endGenerate();
					}
					else
					{
						TElECKeyMaterial ecMaterial = new TElECKeyMaterial();
						material = ecMaterial;
						ecMaterial.setCurveOID(SBPGPUtils.oidByPGPCurve(curve));
						// Curve 5 uses the dedicated pgpc25519Generate routine instead of generic
						// EC generation.
						if (curve != 5)
						{
							ecMaterial.generate();
						}
						else
						{
							SBPGPKeys.pgpc25519Generate(ecMaterial, true);
						}
					}
					importKeyMaterial(material);
					byte[] q = ((TElECKeyMaterial)material).getQ();
					// Curve 5 public points get a 0x40 prefix byte before being written as an MPI.
					if (curve == 5 && q != null && q.length > 0)
					{
						q = SBBufferUtils.sbConcatArrays((byte)64, q);
					}
					byte[] publicPoint = SBPGPUtils.writeMPInt2(q);
					FKey.setECPublicKey(publicPoint);
					FPublicKey.FKey.setECPublicKey(publicPoint);
					FKey.setCurveOID(SBPGPUtils.oidByPGPCurve(curve));
					FPublicKey.FKey.setCurveOID(FKey.getCurveOID());
					// Only algorithm 18 stores a KDF hash and a KEK cipher, both chosen from the
					// curve and copied to the public key.
					if (algorithm == 18)
					{
						FKey.setKDFHashAlgorithm((byte)(SBPGPUtils.hashAlgorithmByPGPCurve(curve) & 255));
						FKey.setKEKSymmetricAlgorithm((byte)(SBPGPUtils.symmetricAlgorithmByPGPCurve(curve) & 255));
						FPublicKey.FKey.setKDFHashAlgorithm((byte)(FKey.getKDFHashAlgorithm() & 255));
						FPublicKey.FKey.setKEKSymmetricAlgorithm((byte)(FKey.getKEKSymmetricAlgorithm() & 255));
					}
					// The EC secret is D written as an MPI.
					keyData = SBPGPUtils.writeMPInt2(((TElECKeyMaterial)material).getD());
					int length = (keyData != null) ? keyData.length : 0;
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
						keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[length + 1] = (byte)(checksum & 255);
					}
					if (FGenerationKM == null)
					{
						Object[] freed = {material};
						SBUtils.freeAndNil(freed);
					}
					else
					{
						Object[] freed = {FGenerationKM};
						SBUtils.freeAndNil(freed);
						FGenerationKM = (TElPublicKeyMaterial)freed[0];
					}
				}
				else if (algorithm == 22)
				{
					// EdDSA
					curve = FCurve;
					// Algorithm 22 defaults to curve 4 when FCurve is 0.
					if (curve == 0)
					{
						curve = 4;
					}
					if (keyVersion < 4)
					{
						keyVersion = 6;
					}
					TElPublicKeyMaterial material = FGenerationKM;
					if (material != null)
					{
						if (!(material instanceof TElEdDSAKeyMaterial))
						{
							throw new EElPGPKeyException("Invalid data");
						}
						((TElEdDSAKeyMaterial)material).endGenerate();
					}
					else
					{
						material = new TElEdDSAKeyMaterial();
						material.generate(0);
					}
					importKeyMaterial(material);
					// The public share is wrapped by createPoint and framed as an MPI; 27 and 28
					// below store it raw.
					FKey.setEDDSAPublicKey(SBPGPUtils.writeMPInt2(SBPGPUtils.createPoint(((TElEdDSAKeyMaterial)material).getPublicShare())));
					FPublicKey.FKey.setEDDSAPublicKey(SBPGPUtils.writeMPInt2(SBPGPUtils.createPoint(((TElEdDSAKeyMaterial)material).getPublicShare())));
					FKey.setCurveOID(SBPGPUtils.oidByPGPCurve(curve));
					FPublicKey.FKey.setCurveOID(FKey.getCurveOID());
					keyData = SBPGPUtils.writeMPInt2(((TElEdDSAKeyMaterial)material).getSecretShare());
					int length = (keyData != null) ? keyData.length : 0;
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
						keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[length + 1] = (byte)(checksum & 255);
					}
					if (FGenerationKM == null)
					{
						Object[] freed = {material};
						SBUtils.freeAndNil(freed);
					}
					else
					{
						Object[] freed = {FGenerationKM};
						SBUtils.freeAndNil(freed);
						FGenerationKM = (TElPublicKeyMaterial)freed[0];
					}
				}
				else if (algorithm == 25)
				{
					// X25519
					if (keyVersion < 6)
					{
						keyVersion = 6;
					}
					// X25519 raises any version below 6 to 6, so the checksum branch further down
					// is never taken for it; the same holds for X448.
					TElECKeyMaterial ecMaterial = new TElECKeyMaterial();
					SBPGPKeys.pgpc25519Generate(ecMaterial, false);
					importKeyMaterial(ecMaterial);
					// Raw Q and D are stored with no MPI framing, and curve 4's OID is recorded.
					FKey.setECPublicKey(ecMaterial.getQ());
					FPublicKey.FKey.setECPublicKey(ecMaterial.getQ());
					FKey.setCurveOID(SBPGPUtils.oidByPGPCurve(4));
					FPublicKey.FKey.setCurveOID(FKey.getCurveOID());
					keyData = ecMaterial.getD();
					int length = (keyData != null) ? keyData.length : 0;
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
						keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[length + 1] = (byte)(checksum & 255);
					}
					Object[] freed = {ecMaterial};
					SBUtils.freeAndNil(freed);
					curve = 4;
				}
				else if (algorithm == 26)
				{
					// X448
					if (keyVersion < 6)
					{
						keyVersion = 6;
					}
					TElECKeyMaterial ecMaterial = new TElECKeyMaterial();
					SBPGPKeys.pgpc448Generate(ecMaterial);
					importKeyMaterial(ecMaterial);
					FKey.setECPublicKey(ecMaterial.getQ());
					FPublicKey.FKey.setECPublicKey(ecMaterial.getQ());
					// X448 mirrors X25519 with pgpc448Generate and curve 8's OID.
					FKey.setCurveOID(SBPGPUtils.oidByPGPCurve(8));
					FPublicKey.FKey.setCurveOID(FKey.getCurveOID());
					keyData = ecMaterial.getD();
					int length = (keyData != null) ? keyData.length : 0;
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
						keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[length + 1] = (byte)(checksum & 255);
					}
					Object[] freed = {ecMaterial};
					SBUtils.freeAndNil(freed);
					curve = 8;
				}
				else if (algorithm == 27 || algorithm == 28)
				{
					// Ed25519 / Ed448
					if (keyVersion < 6)
					{
						keyVersion = 6;
					}
					TElPublicKeyMaterial material = FGenerationKM;
					if (material != null)
					{
						if (!(material instanceof TElEdDSAKeyMaterial))
						{
							throw new EElPGPKeyException("Invalid data");
						}
						((TElEdDSAKeyMaterial)material).endGenerate();
					}
					else
					{
						TElEdDSAKeyMaterial edMaterial = new TElEdDSAKeyMaterial();
						material = edMaterial;
						if (algorithm == 27)
						{
							edMaterial.setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
						}
						else
						{
							edMaterial.setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
						}
						material.generate(0);
					}
					importKeyMaterial(material);
					// Raw public and secret shares, with curve 4 for 27 and curve 8 for 28.
					FKey.setEDDSAPublicKey(((TElEdDSAKeyMaterial)material).getPublicShare());
					FPublicKey.FKey.setEDDSAPublicKey(((TElEdDSAKeyMaterial)material).getPublicShare());
					FKey.setCurveOID(SBPGPUtils.oidByPGPCurve(algorithm == 27 ? 4 : 8));
					FPublicKey.FKey.setCurveOID(FKey.getCurveOID());
					keyData = ((TElEdDSAKeyMaterial)material).getSecretShare();
					int length = (keyData != null) ? keyData.length : 0;
					if (keyVersion < 6)
					{
						short checksum = SBPGPUtils.calculateChecksum(keyData);
						keyData = (byte[])ArrayHelper.resize(keyData, new byte[length + 2], false, true);
						keyData[length] = (byte)((checksum & 65535) >>> 8 & 255);
						keyData[length + 1] = (byte)(checksum & 255);
					}
					if (FGenerationKM == null)
					{
						Object[] freed = {material};
						SBUtils.freeAndNil(freed);
					}
					else
					{
						Object[] freed = {FGenerationKM};
						SBUtils.freeAndNil(freed);
						FGenerationKM = (TElPublicKeyMaterial)freed[0];
					}
					curve = (algorithm == 27) ? 4 : 8;
				}
				else
				{
					throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
				}
				// Shared tail: no protection yet, the current UTC time on both packets, expiry and
				// algorithm on both.
				FKey.setS2KUsage((byte)0);
				FKey.setIV(null);
				FKey.setSymmetricAlgorithm((byte)0);
				FKey.setTimestamp(SBPGPUtils.utcTime());
				FPublicKey.setTimeStamp(FKey.getTimestamp());
				FKey.setExpires(expires);
				FPublicKey.setExpires(expires);
				byte algorithmByte = (byte)(algorithm & 255);
				FKey.setPublicKeyAlgorithm(algorithmByte);
				FPublicKey.FKey.setPublicKeyAlgorithm(algorithmByte);
				int symmetricAlgorithm;
				int hashAlgorithm;
				// v4+ pick the protection cipher and S2K hash: cipher 7 for v6 or 3 otherwise with
				// hash 8 for RSA, DSA and ElGamal, or the curve's defaults for the curve-based
				// algorithms.
				if (keyVersion >= 4)
				{
					FKey.setVersion(keyVersion);
					FPublicKey.FKey.setVersion(keyVersion);
					if (algorithm != 19 && algorithm != 18 && algorithm != 22 && algorithm != 27 && algorithm != 28
						&& algorithm != 25 && algorithm != 26)
					{
						symmetricAlgorithm = keyVersion >= 6 ? 7 : 3;
						hashAlgorithm = 8;
					}
					else
					{
						hashAlgorithm = SBPGPUtils.hashAlgorithmByPGPCurve(curve);
						symmetricAlgorithm = SBPGPUtils.symmetricAlgorithmByPGPCurve(curve);
					}
				}
				else
				{
					// Only RSA keys can arrive here, since every other algorithm raised its
					// version; they use old-format packets with cipher 1 and hash 1.
					FKey.setVersion(3);
					FPublicKey.FKey.setVersion(3);
					FKey.setOldPacket(true);
					FPublicKey.FKey.setOldPacket(true);
					symmetricAlgorithm = 1;
					hashAlgorithm = 1;
				}
				// The plain secret is stored as the encrypted key; changeProtection reads it back
				// through getSecretData with cipher 0 and re-encrypts it under the passphrase.
				FKey.setEncryptedKey(keyData);
				FReadOnly = true;
				FPublicKey.FReadOnly = true;
				// Always requests ptNormal; changeProtection turns that into no protection when
				// passphrase is null or empty.
				changeProtection(passphrase, TSBPGPProtectionType.ptNormal, symmetricAlgorithm, hashAlgorithm);
			}
			finally
			{
				// The lock is released first, then every intermediate buffer is wiped.
				releaseLock();
				byte[][] keyDataHolder = new byte[1][];
				ArrayHelper.allocateAt(keyDataHolder, 0);
				keyDataHolder[0] = keyData;
				byte[][] mpiValueHolder = new byte[1][];
				ArrayHelper.allocateAt(mpiValueHolder, 0);
				mpiValueHolder[0] = mpiValue;
				byte[][] secretHolder = new byte[1][];
				ArrayHelper.allocateAt(secretHolder, 0);
				secretHolder[0] = secret;
				SBUtils.releaseArrays(keyDataHolder, mpiValueHolder, secretHolder);
				byte[][] publicExponentHolder = new byte[1][];
				ArrayHelper.allocateAt(publicExponentHolder, 0);
				publicExponentHolder[0] = publicExponent;
				byte[][] modulusHolder = new byte[1][];
				ArrayHelper.allocateAt(modulusHolder, 0);
				modulusHolder[0] = modulus;
				byte[][] privateExponentHolder = new byte[1][];
				ArrayHelper.allocateAt(privateExponentHolder, 0);
				privateExponentHolder[0] = privateExponent;
				byte[][] primePHolder = new byte[1][];
				ArrayHelper.allocateAt(primePHolder, 0);
				primePHolder[0] = primeP;
				byte[][] primeQHolder = new byte[1][];
				ArrayHelper.allocateAt(primeQHolder, 0);
				primeQHolder[0] = primeQ;
				byte[][] generatorHolder = new byte[1][];
				ArrayHelper.allocateAt(generatorHolder, 0);
				generatorHolder[0] = generator;
				SBUtils.releaseArrays(publicExponentHolder, modulusHolder, privateExponentHolder, primePHolder, primeQHolder, generatorHolder);
				byte[][] exponent1Holder = new byte[1][];
				ArrayHelper.allocateAt(exponent1Holder, 0);
				exponent1Holder[0] = exponent1;
				byte[][] exponent2Holder = new byte[1][];
				ArrayHelper.allocateAt(exponent2Holder, 0);
				exponent2Holder[0] = exponent2;
				byte[][] coefficientHolder = new byte[1][];
				ArrayHelper.allocateAt(coefficientHolder, 0);
				coefficientHolder[0] = coefficient;
				byte[][] secretValueHolder = new byte[1][];
				ArrayHelper.allocateAt(secretValueHolder, 0);
				secretValueHolder[0] = secretValue;
				byte[][] publicValueHolder = new byte[1][];
				ArrayHelper.allocateAt(publicValueHolder, 0);
				publicValueHolder[0] = publicValue;
				SBUtils.releaseArrays(exponent1Holder, exponent2Holder, coefficientHolder, secretValueHolder, publicValueHolder);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}
	public final int getKeyHashAlgorithm() 
	{
		// An explicit value from setKeyHashAlgorithm wins; otherwise a value is derived on each
		// call and never stored. Algorithms other than those listed below, such as RSA and 18,
		// return -1.
		if (FKeyHashAlgorithm == -1)
		{
			// try to guess hash algorithm to use
			if ((FKey.getPublicKeyAlgorithm() & 0xff) == 17)
			{
				// DSA uses one of SHA 1, 224, 256, 384 or 512. check it's size
				int qbits;
				byte[] grOrder = FKey.getDSAPublicGroupOrder();
				// The value compared is the group order's length in bytes, the MPI size minus its
				// prefix. Example: a 32-byte order returns 8, a 20-byte one returns 2.
				qbits = SBPGPUtils.mpIntSize(FKey.getDSAPublicGroupOrder(), 0, (grOrder != null ? grOrder.length : 0)) - 2;
				if (qbits == 20)
					// original DSA 160bit key
					return 2;
				else
					if (qbits <= 28)
						// 224
						return 11;
					else
						if (qbits <= 32)
							// 256
							return 8;
						else
							if (qbits <= 48)
								// 384
								return 9;
							else
								if (qbits <= 64)
									// 512
									return 10;
								else
									return FKeyHashAlgorithm;
			}
			else
				if ((FKey.getPublicKeyAlgorithm() & 0xff) == 19)
					return SBPGPUtils.hashAlgorithmByPGPCurve(SBPGPUtils.pgpCurveByOID(FKey.getCurveOID()));
				else
					if (((FKey.getPublicKeyAlgorithm() & 0xff) == 22) || ((FKey.getPublicKeyAlgorithm() & 0xff) == 27) || ((FKey.getPublicKeyAlgorithm() & 0xff) == 25))
						return 10;
					else
						if (((FKey.getPublicKeyAlgorithm() & 0xff) == 28) || ((FKey.getPublicKeyAlgorithm() & 0xff) == 26))
							return 12;
						else
							return FKeyHashAlgorithm;
		}
		else
			return FKeyHashAlgorithm;
	}
	
	public final int getExpires() 
	{
		return FKey.getExpires();
	}
	
	public final int getHashAlgorithm() 
	{
		// This is the S2K hash used for passphrase protection, not the signature hash chosen by
		// getKeyHashAlgorithm.
		return FKey.getS2K().getHashAlgorithm();
	}
	
	public final byte[] getInfoBuf() 
	{
		byte[] ius;
		int tag;
		
		// Four bytes used as HKDF info for AEAD protection: packet tag byte, key version, cipher
		// and AEAD algorithm.
		ius = (byte[]) ArrayHelper.resize((new byte[0]), new byte[4], false, true);

        tag = FKey.getPacketType() & 0xff | 0x40;
		
		// Since & binds tighter than |, this ORs 0x80 onto a tag that already has 0x40. Example:
		// packet type 5 gives 0xC5.
		ius[0] = (byte) (tag | 0x80 & 0xff);

		ius[1] = (byte) (FKey.getVersion() & 0xff);
		ius[2] = (byte) (FKey.getSymmetricAlgorithm() & 0xff);
		ius[3] = (byte) (FKey.getAEADAlgorithm() & 0xff);
		
		return ius;
	}
	
	public String getPassphrase() 
	{
		return FPassphrase;
	}
	
	public final int getQBits() 
	{
		// For DSA with FQBits unset, the bit count is read from the stored group order.
		if (FQBits == 0 && getPublicKeyAlgorithm() == 17)
			return SBPGPUtils.mpIntBitCount(FKey.getDSAPublicGroupOrder());
		else
			return FQBits;
	}
	
	public boolean getEnabled() 
	{
		return FEnabled;
	}
	
	public final int getEncryptionAlgorithm() 
	{
		return FKey.getSymmetricAlgorithm() & 0xff;
	}
	
	public final int getCurve() 
	{
		// FCurve is consulted for 18 and 19 only when non-zero; 22, 27 and 25 always give 4, 28
		// and 26 always give 8, and other algorithms return FCurve.
		if (FCurve == 0 && (getPublicKeyAlgorithm() == 19 || getPublicKeyAlgorithm() == 18))
			return SBPGPUtils.pgpCurveByOID(FKey.getCurveOID());
		else
			if (getPublicKeyAlgorithm() == 22 || getPublicKeyAlgorithm() == 27 || getPublicKeyAlgorithm() == 25)
				return 4;
			else
				if (getPublicKeyAlgorithm() == 28 || getPublicKeyAlgorithm() == 26)
					return 8;
				else
					return FCurve;
	}
	public final byte[] generateSalt(int packetType) 
	{
		int slen;
		
		// Only v6 keys get a salt, its length set by the packet type and its bytes random; the new
		// salt replaces FSalt and is returned.
		if (FKey.getVersion() != 6)
			FSalt = SBUtils.emptyArray();
		else
		{
			slen = SBPGPUtils.getSaltLength(packetType);
			FSalt = (byte[]) ArrayHelper.resize((byte[])FSalt, new byte[slen], false, true);
			SBRandom.sbRndGenerate(FSalt, 0, slen);
		}
		return FSalt;
	}
	
	/**
	 * Returns the secret key data.
	 * @return An array of bytes containing secret data.
	 */
	public final byte[] getSecretData() 
	{
		// Decrypts FKey's encrypted key with the passphrase and verifies it: old v2/v3 keys
		// decrypt each MPI separately and check a 2-byte checksum; newer keys decrypt the whole
		// block and check a checksum, a 20-byte SHA-1 hash or an AEAD tag, according to S2K usage.
		// A failed check throws "Invalid password".
		byte[] result;
		byte[] emptyBuf;
		byte[] encryptedKey;
		byte[] key;
		byte[] buf;
		byte[] iv;
		byte[] s;
		byte[] storedHash;
		byte[] computedHash;
		
		int packetLen;
		String password;
		int nskeys;
		int cnt;
		int check;
		int chlen;
		
		int j;
		int k;
		
		TSBPGPWriteEvent sbpgpEvent;
		
		sbpgpEvent = new TSBPGPWriteEvent();
		emptyBuf = (new byte[0]);
		encryptedKey = (new byte[0]);
		key = (new byte[0]);
		buf = (new byte[0]);
		s = (new byte[0]);
		storedHash = (new byte[0]);
		computedHash = (new byte[0]);
		iv = (new byte[0]);
		password = "";
		try 
		{
			s = SBUtils.emptyArray();
			computedHash = SBUtils.emptyArray();
			iv = SBUtils.emptyArray();
			// Works on a copy, so FKey's stored bytes are never changed here.
			encryptedKey = SBStrUtils.copy(FKey.getEncryptedKey());
			key = (new byte[0]);

			if (FKey.getVersion() == 3 || FKey.getVersion() == 2)
			{
				packetLen = (encryptedKey != null) ? encryptedKey.length : 0;
				// two-octet checksum at the end of the data
				if (packetLen < 2)
					throw new EElPGPInvalidKeyException("Invalid PGP key data");
				// v2/v3 layout: the encrypted MPIs, then a 2-byte plaintext checksum.
				int dataLen = packetLen - 2;
				buf = (byte[]) ArrayHelper.resize((byte[])buf, new byte[dataLen], false, true);
				SBBufferUtils.sbMove(encryptedKey, 0, buf, 0, dataLen);
				check = ((encryptedKey[dataLen] & 0xff) << 8) + (encryptedKey[packetLen - 1] & 0xff) & 0xffff;
				result = (byte[]) ArrayHelper.resize(emptyBuf, new byte[dataLen], false, true);

				int algo = FKey.getSymmetricAlgorithm() & 0xff;
				// unknownAlgo starts true for any value of 2 or more (XOR with 0x80000000 turns
				// the test into a signed compare), and the switch clears it for 3, 4, 7 and 9; so
				// 0, 1, 3, 4, 7 and 9 are accepted.
				boolean unknownAlgo = ((algo ^ 0x80000000) >= -2147483646);
				switch (algo - 3)
				{
					case 0:
					case 1:
					case 4:
					case 6:
						unknownAlgo = false;
						break;
					default:
						break;
				}
				if (unknownAlgo)
					throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{FKey.getSymmetricAlgorithm() & 0xff}));

				// The key is filled 16 bytes per step from hash-algorithm-1 digests of the
				// passphrase. Example: a 32-byte key takes two steps.
				nskeys = SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 0xff);
				if ((FKey.getSymmetricAlgorithm() & 0xff) != 0)
				{
					key = (byte[]) ArrayHelper.resize((byte[])key, new byte[nskeys], false, true);
					password = getPassphrase();
					cnt = 0;
					while (nskeys > cnt)
					{
						chlen = nskeys - cnt;
						if (chlen > 16)
							chlen = 16;
						s = SBPGPMD.mdHash(1, SBUtils.bytesOfString(password), password == null ? 0 : password.length());
						SBBufferUtils.sbMove(s, 0, key, cnt, chlen);
						String[] passwordRef = new String[1];
						ArrayHelper.initStringSlot(passwordRef, 0);
						passwordRef[0] = password;
						ArrayHelper.replaceChars("\0", password, passwordRef);
						password = passwordRef[0];
						cnt += chlen;
					}
				}

				TElSymmetricCrypto[] cryptoParams = new TElSymmetricCrypto[1];
				SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 0xff, cryptoParams, key, FKey.getIV());
				TElSymmetricCrypto crypto = cryptoParams[0];
				byte[] keyIV = FKey.getIV();
				int ivLen = (keyIV != null) ? keyIV.length : 0;
				// A working IV copy is chained from MPI to MPI below.
				iv = SBStrUtils.copy(FKey.getIV(), 0, ivLen);

				cnt = -1;
				j = 0;
				// each of the four MPIs is decrypted separately
				do
				{
					cnt++;
					// Each MPI starts from the current IV: the stored IV for the first, the
					// chained value afterwards.
					crypto.getKeyMaterial().setIV(iv);

					// Each MPI's prefix and body must fit in the data; otherwise the key is
					// reported as damaged.
					if (j < 0 || j + 2 > dataLen)
						throw new EElPGPInvalidKeyException("Invalid PGP key data");
					chlen = SBPGPUtils.mpIntSize(buf, j, dataLen) - 2;
					int start = j + 2;
					if (chlen < 0 || chlen > dataLen - start)
						throw new EElPGPInvalidKeyException("Invalid PGP key data");
					byte[][] resultRef = new byte[1][];
					ArrayHelper.initArraySlot(resultRef, 0);
					resultRef[0] = result;
					int decrypted = crypto.decrypt(buf, start, chlen, resultRef, start, chlen);
					result = resultRef[0];

					// The 2-byte length prefixes are stored in clear and copied over unchanged.
					SBBufferUtils.sbMove(buf, j, result, j, 2);
					// the next MPI continues with the last full ciphertext block as IV
					if (ivLen <= decrypted && ivLen > 0)
						iv = SBStrUtils.copy(buf, (decrypted - ivLen) / ivLen * ivLen + start, ivLen);
					// Example of the IV choice above: with a 16-byte IV and 50 decrypted bytes,
					// (50-16)/16*16 = 32, so ciphertext bytes 32..47 of this MPI become the next
					// IV.
					j += decrypted + 2;
				}
				while (!(cnt >= 3));
				SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[]{crypto});

				// The checksum covers all four MPIs with their prefixes and must match the stored
				// value.
				if ((SBPGPUtils.calculateChecksum(result) & 0xffff) != check)
					throw new EElPGPUserException("Invalid password");
			}
			else
			{
				packetLen = (encryptedKey != null) ? encryptedKey.length : 0;
				buf = SBStrUtils.copy(encryptedKey);
				nskeys = SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 0xff);
				// Usages 253 and above derive the key through the S2K specifier; lower usages with
				// a cipher hash the passphrase as in the old format.
				if ((FKey.getS2KUsage() & 0xff) >= 0xFD)
					key = FKey.getS2K().getSymmetricKey(getPassphrase(), nskeys);
				else
					if ((FKey.getSymmetricAlgorithm() & 0xff) != 0)
					{
						key = (byte[]) ArrayHelper.resize((byte[])key, new byte[nskeys], false, true);
						password = getPassphrase();
						cnt = 0;
						while (nskeys > cnt)
						{
							chlen = nskeys - cnt;
							if (chlen > 16)
								chlen = 16;
							s = SBPGPMD.mdHash(1, SBUtils.bytesOfString(password), password == null ? 0 : password.length());
							SBBufferUtils.sbMove(s, 0, key, cnt, chlen);
							String[] passwordRef = new String[1];
							ArrayHelper.initStringSlot(passwordRef, 0);
							passwordRef[0] = password;
							ArrayHelper.replaceChars("\0", password, passwordRef);
							password = passwordRef[0];
							cnt += chlen;
						}
					}

				// Every usage but 253 decrypts the whole block in one pass from FKey's IV.
				if ((FKey.getS2KUsage() & 0xff) != 0xFD)
				{
					byte[] plain = (byte[]) ArrayHelper.resize(emptyBuf, new byte[packetLen], false, true);
					TElSymmetricCrypto[] cryptoParams = new TElSymmetricCrypto[1];
					SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 0xff, cryptoParams, key, FKey.getIV());
					TElSymmetricCrypto crypto = cryptoParams[0];
					byte[][] resultRef = new byte[1][];
					ArrayHelper.initArraySlot(resultRef, 0);
					resultRef[0] = plain;
					crypto.decrypt(buf, 0, packetLen, resultRef, 0, packetLen);
					result = resultRef[0];
					SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[]{crypto});

					if ((FKey.getS2KUsage() & 0xff) != 0xFE)
					{
						// v6 keys without a cipher carry no checksum; otherwise the trailing 2
						// bytes are checked and removed.
						if (!(FKey.getVersion() >= 6 && (FKey.getSymmetricAlgorithm() & 0xff) <= 0))
						{
							// two-octet checksum at the end of the data
							if (buf == null || buf.length < 2)
								throw new EElPGPInvalidKeyException("Invalid PGP key data");
							int dataLen = packetLen - 2;
							check = ((result[dataLen] & 0xff) << 8) + (result[packetLen - 1] & 0xff) & 0xffff;
							result = (byte[]) ArrayHelper.resize(result, new byte[dataLen], false, true);
							if ((SBPGPUtils.calculateChecksum(result) & 0xffff) != check)
								throw new EElPGPUserException("Invalid password");
						}
					}
					else
					{
						// SHA-1 hash at the end of the data
						if (buf == null || buf.length < 20)
							throw new EElPGPInvalidKeyException("Invalid PGP key data");
						// Usage 254 keeps a 20-byte SHA-1 digest of the plaintext at the end,
						// which is split off and recomputed here.
						storedHash = (byte[]) ArrayHelper.resize((byte[])storedHash, new byte[20], false, true);
						int dataLen = packetLen - 20;
						SBBufferUtils.sbMove(result, dataLen, storedHash, 0, 20);
						result = (byte[]) ArrayHelper.resize(result, new byte[dataLen], false, true);
						computedHash = SBPGPMD.mdHash(2, result, dataLen);
						if (!SBBufferUtils.compareMem(storedHash, computedHash))
							throw new EElPGPUserException("Invalid password");
					}
				}
				else
				{
					// HKDF algorithm
					key = SBPGPUtils.hkdf(key, getInfoBuf(), SBUtils.emptyArray(), SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 0xff));
					// The associated data is one tag byte (packet type with 0xC0) followed by the
					// public key packet written with flags 1, captured through writePacketData.
					FPacketData = (byte[]) ArrayHelper.resize((byte[])FPacketData, new byte[1], false, true);
					FPacketData[0] = (byte)((FKey.getPacketType() & 0xff | 0xc0) & 0xff);

					FPublicKey.FKey.getOnWrite().fpcDeepCopy(sbpgpEvent);

					FPublicKey.FKey.setOnWrite(new obnorix.PGP.TSBPGPWriteEvent(this, "writePacketData", new java.lang.Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
					FPublicKey.FKey.setWriteFlags(1);
					FPublicKey.FKey.save(null, null);
					FPublicKey.FKey.setWriteFlags(0);
					FPublicKey.FKey.setOnWrite(sbpgpEvent);

					byte[] ius = SBBufferUtils.cloneArray(FPacketData);

					// The AEAD tag sits at the end of the ciphertext, so the plaintext is shorter
					// by the tag size.
					k = packetLen - SBPGPUtils.aeadGetTagSize(FKey.getAEADAlgorithm() & 0xff);
					byte[] plain = (byte[]) ArrayHelper.resize(emptyBuf, new byte[k], false, true);

					TElSymmetricCrypto[] cryptoParams = new TElSymmetricCrypto[1];
					SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 0xff, FKey.getAEADAlgorithm() & 0xff, cryptoParams, key, FKey.getIV());
					TElSymmetricCrypto crypto = cryptoParams[0];
					try 
					{
						byte[][] resultRef = new byte[1][];
						ArrayHelper.initArraySlot(resultRef, 0);
						resultRef[0] = plain;
						crypto.decryptAEAD(ius, 0, (ius != null) ? ius.length : 0, buf, 0, packetLen, resultRef, 0, k);
						result = resultRef[0];
					}
					catch (Throwable e)
					{
						// Any AEAD failure, tag mismatch included, is reported as a wrong
						// password.
						throw new EElPGPUserException("Invalid password");
					}
					finally 
					{
						SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[]{crypto});
					}
				}
			}

			return result;
		}
		finally 
		{
			// The password copy and every intermediate buffer are wiped on every exit path; the
			// returned result is not.
			String[] passwordRef = new String[1];
			ArrayHelper.initStringSlot(passwordRef, 0);
			passwordRef[0] = password;
			SBUtils.releaseString(passwordRef);
			byte[][] encryptedKeyRef = new byte[1][];
			ArrayHelper.initArraySlot(encryptedKeyRef, 0);
			encryptedKeyRef[0] = encryptedKey;
			byte[][] keyRef = new byte[1][];
			ArrayHelper.initArraySlot(keyRef, 0);
			keyRef[0] = key;
			byte[][] bufRef = new byte[1][];
			ArrayHelper.initArraySlot(bufRef, 0);
			bufRef[0] = buf;
			byte[][] sRef = new byte[1][];
			ArrayHelper.initArraySlot(sRef, 0);
			sRef[0] = s;
			byte[][] storedHashRef = new byte[1][];
			ArrayHelper.initArraySlot(storedHashRef, 0);
			storedHashRef[0] = storedHash;
			byte[][] computedHashRef = new byte[1][];
			ArrayHelper.initArraySlot(computedHashRef, 0);
			computedHashRef[0] = computedHash;
			byte[][] ivRef = new byte[1][];
			ArrayHelper.initArraySlot(ivRef, 0);
			ivRef[0] = iv;
			SBUtils.releaseArrays(encryptedKeyRef, keyRef, bufRef, sRef, storedHashRef, computedHashRef, ivRef);
		}
	}
	
	/**
	 * Indicates the type of secret key protection used.
	 * @return A value indicating secret key protection type.
	 */
	public final obnorix.PGP.TSBPGPProtectionType getProtection() 
	{
		// Classifies protection from the stored fields: old keys are ptLow with a cipher and
		// ptNone without; newer keys give ptNone for cipher 0, ptLow for usage 0 or S2K type 0,
		// ptNormal for type 3 (ptHigh for v4 with usage 254) and ptHigh for type 4. Usages 1 to
		// 252 with a cipher throw, and unknown S2K types fall through to ptNone.
		if ((FKey.getVersion()==0x03 ) || (FKey.getVersion()==0x2) )
		{
			if ((FKey.getSymmetricAlgorithm() & 0xff) != 0)
			return obnorix.PGP.TSBPGPProtectionType.ptLow;
		    else
			return obnorix.PGP.TSBPGPProtectionType.ptNone;
		}
		else
		if ((FKey.getVersion()==0x04 ) || (FKey.getVersion()==0x05 ) || (FKey.getVersion()==0x06 ) )
		{
			if ((FKey.getSymmetricAlgorithm() & 0xff) == 0)
				return obnorix.PGP.TSBPGPProtectionType.ptNone;
			else if ((FKey.getS2KUsage() & 0xff)==0 )
				return obnorix.PGP.TSBPGPProtectionType.ptLow;
			else {
				if ((FKey.getS2KUsage() & 0xff) < 0xFD)
					throw new EElPGPInvalidS2KException("Invalid S2K: Not enough data to calculate key material.");
				switch (FKey.getS2K().getS2KType() & 0xff) {
				case 0:
					return obnorix.PGP.TSBPGPProtectionType.ptLow;
				case 3:
					if ((getVersion()==4) && ((FKey.getS2KUsage() & 0xff)==254))
						return obnorix.PGP.TSBPGPProtectionType.ptHigh;
					else
						return obnorix.PGP.TSBPGPProtectionType.ptNormal;
				case 4:
					return obnorix.PGP.TSBPGPProtectionType.ptHigh;
				default:
					break;
				}
			}
		}
		else
			throw new EElPGPInvalidKeyException("Unknown PGP key version");

		return obnorix.PGP.TSBPGPProtectionType.ptNone;
	}
	public final int getPublicKeyAlgorithm() 
	{
		return FKey.getPublicKeyAlgorithm() & 0xff;
	}
	
	public final byte[] getSalt() 
	{
		return FKey.getVersion() != 6 ? SBUtils.emptyArray() : FSalt;
	}
	
	public final int getBitsInKey() 
	{
		return FPublicKey.getBitsInKey();
	}
	
	
	public final Date getTimeStamp()
	{
	  return FKey.getTimestamp();
	}

    public final TElPGPTrust getTrust()
    {
        return FPublicKey.FTrust;
    }


    public boolean getUseOldPackets()
    {
        return FUseOldPackets;
    }
    
    public final int getVersion()
	{
	  return FKey.getVersion();
	}

	public final boolean isEncryptingKey(boolean checkFingerprint)
	{
		return FPublicKey == null ? false : FPublicKey.isEncryptingKey(checkFingerprint);
	}

	public final boolean isSigningKey(boolean checkFingerprint)
	{
		return FPublicKey == null ? false : FPublicKey.isSigningKey(checkFingerprint);
	}

	public final byte[] keyFP()
	{
	  return FPublicKey.keyFP();
	}
	
	public final byte[] keyID()
	{
		// Callers get their own 8-byte array, not the public key's.
		byte[] res = new byte[8];
		ArrayHelper.copyArray(FPublicKey.keyID(), res);
	    return res; 
	}
	
	public final boolean passphraseValid()
	{
		try
		{
		    // Checks the passphrase by repeating getSecretData's decryption and returning false on
		    // a checksum, hash or AEAD mismatch instead of throwing. A key with no encrypted data
		    // counts as valid.
		    TSBPGPWriteEvent writeEvent = new TSBPGPWriteEvent();	
		    String oldPass = "";
		    byte[] initIV = new byte[0];
		    byte[] sk = new byte[0];
			byte[] mpSK = new byte[0];
			byte[] digest = new byte[0];
			byte[] sha1 = new byte[0];
			byte[] sha1Compare = new byte[0];
			byte[] localIV = new byte[0];
			byte[] decrData = new byte[0];
	        try 
	        {
	            digest = SBUtils.emptyArray();
	            sha1Compare = SBUtils.emptyArray();
	            localIV = SBUtils.emptyArray();
	            initIV = SBStrUtils.copy(FKey.getEncryptedKey());
	            oldPass = "";
	            sk = new byte[0];
	            byte[] encryptedKey = FKey.getEncryptedKey();
	            // a key without encrypted material has nothing to check
	            if (encryptedKey == null || encryptedKey.length == 0)
	                return true;

	            // v4+ keys decrypt the whole block; v2 and v3 are handled in the else branch.
	            if (FKey.getVersion() != 3 && FKey.getVersion() != 2)
	            {
	                int size = initIV == null ? 0 : initIV.length;
	                mpSK = SBStrUtils.copy(initIV);
	                int mpKeySize = SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 255);
	                if ((FKey.getS2KUsage() & 255) < 253) 
	                {
	                    // the usage octet is the cipher itself; the key is the MD5 of the passphrase
	                    if ((FKey.getSymmetricAlgorithm() & 255) != 0)
	                    {
	                        int off = 0;
	                        sk = (byte[])ArrayHelper.setLength(sk, new byte[mpKeySize], false, true);
	                        oldPass = getPassphrase();
	                        while (mpKeySize > off)
							{
	                            int useLen = mpKeySize - off;
	                            if (useLen > 16)
	                                useLen = 16;
	                            
	                            TElHashFunction[] hsa = new TElHashFunction[1];
	                            SBPGPMD.mdInitialize(hsa, 1); 
	                            
	                            TElHashFunction hh = hsa[0];
	                            
	                            byte[] pp = SBUtils.bytesOfString(oldPass);
	                            hh.update(pp, 0, pp == null ? 0 : pp.length);
	                            SBUtils.releaseArray(new byte[][] { pp });
	                            digest = SBPGPMD.mdFinalize(new TElHashFunction[] { hh });
	                            
	                            SBBufferUtils.sbMove(digest, 0, sk, off, useLen);
	                            String[] passRef = new String[] { oldPass };
	                            ArrayHelper.concat("\0", oldPass, passRef);
	                            oldPass = passRef[0];
	                            off += useLen;
	                        }
	                    }
	                }
	                else
	                {
	                    // Usages 253 and above derive the key through the S2K specifier.
	                    sk = FKey.getS2K().getSymmetricKey(getPassphrase(), mpKeySize);
	                    oldPass = "";
	                }
	                // Every usage but 253 decrypts in one pass.
	                if ((FKey.getS2KUsage() & 255) != 253)
	                {
	                    decrData = (byte[])ArrayHelper.setLength(decrData, new byte[size], false, true);
	                    TElSymmetricCrypto[] crt = new TElSymmetricCrypto[1];
						SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 255, crt, sk, FKey.getIV());
						TElSymmetricCrypto cr = crt[0];
	                    byte[][] decrRef = new byte[][] { decrData };
	                    cr.decrypt(mpSK, 0, size, decrRef, 0, size);
	                    decrData = decrRef[0];
	                    SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] { cr });
	                    if ((FKey.getS2KUsage() & 255) == 254)
						{
	                        // the secret data ends with its SHA-1 hash
	                        if (mpSK == null || mpSK.length < 20)
	                            throw new EElPGPInvalidKeyException("Invalid PGP key data");
	                        
	                        sha1 = (byte[])ArrayHelper.setLength(sha1, new byte[20], false, true);
	                        SBBufferUtils.sbMove(decrData, size - 20, sha1, 0, 20);
	                        decrData = (byte[])ArrayHelper.setLength(decrData, new byte[size - 20], false, true);
	                        sha1Compare = SBPGPMD.mdHash(2, decrData, size - 20);
	                        return SBBufferUtils.compareMem(sha1, sha1Compare);
	                    }
						else
						{
	                        // v6 keys with no cipher have no checksum to verify.
	                        if(FKey.getVersion() >= 6 && (FKey.getSymmetricAlgorithm() & 255) <= 0)
	                            return true;
	                        if (mpSK == null || mpSK.length < 2)
	                            throw new EElPGPInvalidKeyException("Invalid PGP key data");
	                        // the secret data ends with a two-octet checksum
							int realCS = ((decrData[size - 2]& 255) << 8) + (decrData[size - 1] & 255) & 0xffff;
	                        decrData = (byte[])ArrayHelper.setLength(decrData, new byte[size - 2], false, true);
	                        int calcCS = SBPGPUtils.calculateChecksum(decrData) & 0xffff;
	                        return realCS == calcCS;
	                    }
					}
					else
					{
	                    // AEAD protection: the public key packet is the associated data
	                    sk = SBPGPUtils.hkdf(sk, getInfoBuf(), SBUtils.emptyArray(), SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 255));
	                                           
	                    // The AEAD associated data is built exactly as in getSecretData.
	                    FPacketData = (byte[])ArrayHelper.setLength(FPacketData, new byte[1], false, true);
	                    FPacketData[0] = (byte)((FKey.getPacketType() & 0xFF | 0xC0) & 255);
	                    FPublicKey.FKey.getOnWrite().fpcDeepCopy(writeEvent);
	                    TSBPGPWriteEvent e = new TSBPGPWriteEvent(this, "writePacketData", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class });       
	                    FPublicKey.FKey.setOnWrite(e);
	                    FPublicKey.FKey.setWriteFlags(1);
	                    FPublicKey.FKey.save(null, null);
	                    FPublicKey.FKey.setWriteFlags(0);
	                    FPublicKey.FKey.setOnWrite(writeEvent);
	                    byte[] adata = SBBufferUtils.cloneArray(FPacketData);
	                    
	                    // A positive size from decryptAEAD counts as success; any exception counts
	                    // as failure.
	                    int len = (size - SBPGPUtils.aeadGetTagSize(FKey.getAEADAlgorithm() & 255));
	                    decrData = (byte[])ArrayHelper.setLength(decrData, new byte[len], false, true);
	                    TElSymmetricCrypto[] crt = new TElSymmetricCrypto[1];
						SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 255, FKey.getAEADAlgorithm() & 255, crt, sk, FKey.getIV());
						TElSymmetricCrypto cr = crt[0];
	                    boolean result;
	                    try
	                    {                                
	                        byte[][] decrRef = new byte[][] { decrData };
						    int	resultSize = cr.decryptAEAD(adata, 0, adata == null ? 0 : adata.length, mpSK, 0, size, decrRef, 0, len);
	                        decrData = decrRef[0];
	                        result = resultSize > 0;
	                    }
	                    catch(Throwable ex)
	                    {
	                        result = false;
	                    }
	                    SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] {  cr });
	                    return result;
	                }
				}
				else
				{
	                // Old keys: the last two bytes are the checksum and the rest is decrypted MPI
	                // by MPI, with chained IVs, as in getSecretData.
	                int size = (initIV == null ? 0 : initIV.length) - 2;
	                mpSK = (byte[])ArrayHelper.setLength(mpSK, new byte[size], false, true);
	                SBBufferUtils.sbMove(initIV, 0, mpSK, 0, size);
					int csum = ((initIV[initIV.length - 1]& 255) + (((int)(initIV[initIV.length - 2]& 255)) << 8)) & 0xffff;
	                decrData = (byte[])ArrayHelper.setLength(decrData, new byte[size], false, true);
	                // The same cipher list as getSecretData and changeProtection; other ciphers
	                // throw instead of returning false.
	                switch(FKey.getSymmetricAlgorithm() & 0xFF)
					{
	                  case 0 :
	                  case 1 :
	                  case 3 :
	                  case 4 :
	                  case 7 :
	                  case 9 :break;
	                  default: 
						throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d",new Object[] { (FKey.getSymmetricAlgorithm() & 255) }));          
					}
	                
					int mpKeySize = SBPGPUtils.skGetKeySize(FKey.getSymmetricAlgorithm() & 255);
					if ((FKey.getSymmetricAlgorithm() & 255) != 0)
					{
						int off = 0;
						sk = (byte[])ArrayHelper.setLength(sk, new byte[mpKeySize], false, true);
						oldPass = getPassphrase();
						while (mpKeySize > off)
					    {
							int useLen = mpKeySize - off;
							if (useLen > 16)
							{
								useLen = 16;
							}
							TElHashFunction[] hsa = new TElHashFunction[1];
	                        SBPGPMD.mdInitialize(hsa, 1); 						  
							TElHashFunction hh = hsa[0];
							byte[] pp = SBUtils.bytesOfString(oldPass);
							hh.update(pp, 0, pp == null ? 0 : pp.length);
							SBUtils.releaseArray(new byte[][] { pp });
							digest = SBPGPMD.mdFinalize(new TElHashFunction[] { hh });							  
							SBBufferUtils.sbMove(digest, 0, sk, off, useLen);
							String[] passRef = new String[] { oldPass };
							ArrayHelper.concat("\0", oldPass, passRef);
							oldPass = passRef[0];
							off += useLen;
						}
					}
					else
						oldPass = "";
					TElSymmetricCrypto[] crt = new TElSymmetricCrypto[1];
				    SBPGPUtils.symmetricInitialize(FKey.getSymmetricAlgorithm() & 255, crt, sk, FKey.getIV());
					TElSymmetricCrypto cr = crt[0];
					byte[] iv = FKey.getIV();
					int ivLen = iv == null ? 0 : iv.length;
					localIV = SBStrUtils.copy(FKey.getIV(), 0, ivLen);
					int off = 0;
					// four MPIs, each encrypted on its own; their length prefixes stay in clear
	                for(int i = 0; i < 4; i++)
	                {
	                    cr.getKeyMaterial().setIV(localIV); 
	                    int curlen = SBPGPUtils.mpIntSize(mpSK, off, size) - 2;
	                    int dataOff = off + 2;
	                    byte[][] decrRef = new byte[][] { decrData };
	                    int mpsklen = cr.decrypt(mpSK, dataOff, curlen, decrRef, dataOff, curlen);
	                    decrData = decrRef[0];
	                    SBBufferUtils.sbMove(mpSK, off, decrData, off, 2);
	                    if (ivLen <= mpsklen && ivLen > 0)
						{
						    localIV = SBStrUtils.copy(mpSK, (mpsklen - ivLen) / ivLen * ivLen + dataOff, ivLen);
						}
	                    off += mpsklen + 2;
	                }
	                SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] {  cr });
					// The checksum covers the decrypted MPIs including their clear prefixes.
					int calcCS = SBPGPUtils.calculateChecksum(decrData) & 0xFFFF;
					return calcCS == csum;
				}
			}
			finally
			{
				// The passphrase copy and all buffers are wiped whether the check passed or not.
				String[] passRef = new String[] { oldPass };
				SBUtils.releaseString(passRef);
				SBUtils.releaseArrays(new byte[][] { initIV }, new byte[][] { sk }, new byte[][] { mpSK },
						new byte[][] { digest }, new byte[][] { sha1 }, new byte[][] { sha1Compare },
						new byte[][] { decrData }, new byte[][] { localIV });
			}
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	public void prepareForSigning(boolean keepOnDestroy)
	{  
	  // Only for signing keys of algorithm 17 or 20: exports the public part into FPreparedKM and
	  // lets it prepare ahead, so the core sign only has to add the secret part. keepOnDestroy
	  // false marks the material for freeing after the next signature; other algorithms do
	  // nothing.
	  if (isSigningKey(false))
	  {
	      final int alg = getPublicKeyAlgorithm();	    
	  		if (alg == 17 ||
	  				alg == 20)
	  		{
	  			// A second preparation before the first is used or cancelled throws.
	  			if (FPreparedKM != null)
	  			{
	  				throw new EElPGPInvalidOperationException("Key is already prepared for the cryptographic operation");
	  			}
	  			else
	  			{
	  				FPreparedKM = exportKeyMaterial(true);
					FPreparedKM.prepareForSigning(keepOnDestroy);
					if (!keepOnDestroy)
						FDestroyPreparedKM = true;
					else
						FDestroyPreparedKM = false;
	  			}
	  		}
	  }
    }
	
	public final void refreshKeyExpirationTime(TElPGPSignature signature)
	{
		// A zero expiration in the signature leaves the key unchanged; otherwise seconds are
		// converted to days and written to both packets without a read-only check.
		if (signature.getKeyExpirationTime() != 0)
		{
			doSetExpires(SBPGPUtils.convertSecondsToDays(signature.getKeyExpirationTime()));
		}
	}
	
	public final void releaseLock()
	{
		FLock.done();
	}


	public final void setCurve(int value)
	{
		FCurve = value;
	}
	
	public void setEnabled(boolean value)
	{
		FEnabled = value;
	}
	public final void setExpires(int daysToStart)
	{
		// Expiry may change only while neither packet is read-only.
		if (FReadOnly || FPublicKey.FReadOnly)
		{
			throw new EElPGPKeyException("Cannot modify key");
		}
		else
			doSetExpires(daysToStart);

	}

	public final void setKeyHashAlgorithm(int value)
	{
		FKeyHashAlgorithm = value;
	}

    public void setPassphrase(String value)
    {
        FPassphrase = value;
    }

	
	public void setQBits(int value)
	{
		FQBits = value;
	}

  /**
   * Sets secret key data. The data is encrypted before storage.
   * 
   * @param value
   *          Data that contains secret key material encoded in the standard way.
   */
  public final void setSecretData(byte[] value)
  {
    // Encrypts value (the plain secret MPIs) into FKey's encrypted key with the current passphrase
    // and protection fields, mirroring getSecretData: a checksum, SHA-1 hash or AEAD tag is added
    // according to S2K usage. The do/while(true) only provides a block that break leaves.
    TSBPGPWriteEvent old_ev = new TSBPGPWriteEvent();
    byte[] k = SBUtils.emptyArray();
    byte[] dec = SBUtils.emptyArray();
    byte[] enc = SBUtils.emptyArray();
    byte[] iv_copy = SBUtils.emptyArray();
    byte[] digest = SBUtils.emptyArray();
    String pass = "";
    acquireLock();
    try
    {
      do
      {
        // Versions 4 to 6 take this branch; any other version falls through to the v2/v3 code.
        if (FKey.getVersion() == 4 
        	|| FKey.getVersion() == 5 
        	|| FKey.getVersion() == 6)
        {
          int keylen = SBPGPUtils.skGetKeySize((int)(FKey.getSymmetricAlgorithm() & 0xff));

          // With a cipher and usage 0 the key comes from hashing the passphrase in 16-byte steps;
          // with a cipher and any other usage it comes from the S2K specifier; with cipher 0 the
          // key stays empty.
          if ((int)(FKey.getSymmetricAlgorithm() & 0xff) != 0)
	        if ((int)(FKey.getS2KUsage() & 0xff) == 0)
	        {
	          k = (byte[]) ArrayHelper.setLength(k, new byte[keylen], false, true);
	          // calc original key via iterated hashing
	          pass = getPassphrase();
	          int pos = 0;
	          while (keylen > pos)
	          {
	            int hc = keylen - pos;
	            if (hc > 16)
	              hc = 16;
	            digest = SBPGPMD.mdHash(1, SBUtils.bytesOfString(pass), pass == null ? 0 : pass.length());
	            SBBufferUtils.sbMove(digest, 0, k, pos, hc);
	            pos += hc;
	            String[] passRef = new String[] { pass };
	            ArrayHelper.concatStrings("\0", pass, passRef);
	            pass = passRef[0];
	          }
	        }
	        else
	        {
	          k = FKey.getS2K().getSymmetricKey(getPassphrase(), keylen);
	        }
          int plainlen = value != null ? value.length : 0;
          dec = SBStrUtils.copy(value);
          // Usage 254 appends a SHA-1 digest of the plaintext; usage 253 and cipherless v6 keys
          // append nothing; every other usage appends a 2-byte checksum.
          if (((int)(FKey.getS2KUsage() & 0xff)) != 254)
          {
        	if ((FKey.getVersion() >= 6 && (int)(FKey.getSymmetricAlgorithm() & 0xff) <= 0) || (int)(FKey.getS2KUsage() & 0xff) == 253)
        	{
        	  // no checksum is appended
        	}
        	else
        	{
              int p = (int)plainlen;
              dec = (byte[]) ArrayHelper.setLength(dec, new byte[p + 2], false, true);
              // The checksum is taken over value before the 2 extra bytes are written big-endian.
              // Example: a 300-byte value becomes 302 bytes.
              int cs = SBPGPUtils.calculateChecksum(value);
              dec[p] = (byte)(short)( ((int)((int)0xffff & cs) >>> 8) & 0xff);
              dec[p + 1] = (byte)(cs & 0xff);
              plainlen = plainlen + 2;
            }
          }
          else
          {
            // a 20-byte SHA-1 digest follows the key material
            int p = (int)plainlen;
            dec = (byte[]) ArrayHelper.setLength(dec, new byte[p + 20], false, true);
            // Only the first p bytes are hashed; the 20 new bytes are then overwritten with the
            // digest.
            digest = SBPGPMD.mdHash(2, dec, p);
            SBBufferUtils.sbMove(digest, 0, dec, p, 20);
            plainlen = plainlen + 20;
          }
          byte[] enc_ = (byte[]) ArrayHelper.setLength(enc, new byte[plainlen], false, true);
          enc = enc_;
          // Non-AEAD usages encrypt plaintext and trailer together in one pass from FKey's IV.
          if (((int)(FKey.getS2KUsage() & 0xff)) != 253)
  		  {
	          TElSymmetricCrypto[] cryptoRef = new TElSymmetricCrypto[1];
	          SBPGPUtils.symmetricInitialize((int)(FKey.getSymmetricAlgorithm() & 0xff), cryptoRef, k, FKey.getIV());
	          TElSymmetricCrypto crypto = cryptoRef[0];
	          byte[][] encRef = new byte[][] { enc };
	          crypto.encrypt(dec, 0, plainlen, encRef, 0, plainlen);
	          enc = encRef[0];
	          SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] { crypto });
  		  }
  		  else
  	      {
  		    // AEAD: the key goes through HKDF with getInfoBuf as info, the associated data is the
  		    // tag byte plus the public key packet, and the ciphertext grows by the tag size.
  		    k = SBPGPUtils.hkdf(k, getInfoBuf(), SBUtils.emptyArray(), SBPGPUtils.skGetKeySize((int)(FKey.getSymmetricAlgorithm() & 0xff)));
            FPacketData = (byte[]) ArrayHelper.setLength(FPacketData, new byte[1], false, true);

	        FPacketData[0] = (byte)(
	        		((int)(FKey.getPacketType() & 0xff) | 0xc0) & 0xff);
	        FPublicKey.FKey.getOnWrite().fpcDeepCopy(old_ev);
	        FPublicKey.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] { DestructibleObject.class, DestructibleObject.class, 
				     	byte[].class, int.class, int.class}));
	        FPublicKey.FKey.setWriteFlags(1);
	        FPublicKey.FKey.save(null, null);
	        FPublicKey.FKey.setWriteFlags(0);
	        FPublicKey.FKey.setOnWrite(old_ev);
	        byte[] ad = SBBufferUtils.cloneArray(FPacketData);
	        int tLen = SBPGPUtils.aeadGetTagSize((int)(FKey.getAEADAlgorithm() & 0xff));
	        enc = (byte[]) ArrayHelper.setLength(enc, new byte[plainlen + tLen], false, true);
	        TElSymmetricCrypto[] cryptoRef = new TElSymmetricCrypto[1];
	        SBPGPUtils.symmetricInitialize((int)(FKey.getSymmetricAlgorithm() & 0xff), (int)(FKey.getAEADAlgorithm() & 0xff), cryptoRef, k, FKey.getIV());
	        TElSymmetricCrypto crypto = cryptoRef[0];
	        byte[][] encRef = new byte[][] { enc };
	        crypto.encryptAEAD(ad, 0, ad != null ? ad.length : 0, dec, 0, plainlen, encRef, 0, plainlen + tLen);
	        enc = encRef[0];
	        SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] { crypto });
	      }
          FKey.setEncryptedKey(enc);
          break;
        }
        if (FKey.getVersion() != 3 && FKey.getVersion() != 2)
        {
          throw new EElPGPInvalidKeyException("Unknown PGP key version");
        }
        // v2/v3 keys allow the same cipher list as the other protection methods.
        switch ((int)(FKey.getSymmetricAlgorithm() & 0xff))
        {
	        case 0:
	        case 1:
	        case 3:
	        case 4:
	        case 7:
	        case 9:
	            break;
	        default:
	            throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[] {Integer.valueOf(FKey.getSymmetricAlgorithm() & 0xff)}));
        }
        int keylen = SBPGPUtils.skGetKeySize(this.getEncryptionAlgorithm());
        if ((int)(FKey.getSymmetricAlgorithm() & 0xff) != 0)
	    {
	        k = (byte[]) ArrayHelper.setLength(k, new byte[keylen], false, true);
	        pass = getPassphrase();
	        int pos = 0;
	        while (keylen > pos)
	        {
	          int hc = keylen - pos;
	          if (hc > 16)
	            hc = 16;
	          digest = SBPGPMD.mdHash(1, SBUtils.bytesOfString(pass), pass == null ? 0 : pass.length());
	          SBBufferUtils.sbMove(digest, 0, k, pos, hc);
	          pos += hc;
	          String[] passRef = new String[] { pass };
	          ArrayHelper.concatStrings("\0", pass, passRef);
	          pass = passRef[0];
	        }
        }
        int plainlen = value != null ? value.length : 0;
        // The output is value plus 2 checksum bytes; each MPI's prefix is copied in clear and its
        // body encrypted with a chained IV.
        enc = (byte[]) ArrayHelper.setLength(enc, new byte[2 + (value != null ? value.length : 0)], false, true);
        TElSymmetricCrypto[] cryptoRef = new TElSymmetricCrypto[1];
        SBPGPUtils.symmetricInitialize((int)(FKey.getSymmetricAlgorithm() & 0xff), cryptoRef, k, FKey.getIV());
        TElSymmetricCrypto crypto = cryptoRef[0];
        int ivLen = FKey.getIV() != null ? FKey.getIV().length : 0;
        iv_copy = SBStrUtils.copy(FKey.getIV(), 0, ivLen);
        for (int pos = 0, i = 0; i <= 3; i++)
        {
          crypto.getKeyMaterial().setIV(iv_copy);
          // Example: an MPI with prefix 01 00 (256 bits) gives mpIntSize 34 and cipherLen 32.
          int cipherLen = SBPGPUtils.mpIntSize(value, pos, plainlen) - 2;
          byte[][] encRef = new byte[][] { enc };
          int encrypted = crypto.encrypt(value, 2 + pos, cipherLen, encRef, 2 + pos, cipherLen);
          enc = encRef[0];
          SBBufferUtils.sbMove(value, pos, enc, pos, 2);
          // the next MPI is encrypted with the last full cipher block as IV
          if (ivLen <= encrypted && ivLen > 0)
          {
            // The next IV is the last full cipher block of this MPI's ciphertext, matching the
            // chaining getSecretData uses to decrypt.
            iv_copy = SBStrUtils.copy(enc, ((encrypted - ivLen) / ivLen * ivLen) + 2 + pos, ivLen);
          }
          pos = (pos + encrypted + 2);
        }
        SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[] { crypto });
        // Unlike the v4+ path, the checksum is written after the MPIs without being encrypted.
        int cs = SBPGPUtils.calculateChecksum(value);
        enc[plainlen] = (byte)(short)( ((int)((int)0xffff & cs) >>> 8) & 0xff);
        enc[plainlen + 1] = (byte)(cs & 0xff);
        FKey.setEncryptedKey(enc);
        break;
      }
      while (true);
    }
    finally
    {
      // The lock is released first, then the derived key, the plaintext copy, the ciphertext
      // buffer, the IV copy and the passphrase copy are wiped.
      releaseLock();
      SBUtils.releaseArrays(new byte[][] { k }, new byte[][] { dec }, new byte[][] { enc },
          new byte[][] { iv_copy }, new byte[][] { digest });
      SBUtils.releaseString(new String[] { pass });
    }
  }

  public final void setSignatureFields(TElPGPSignature sig)
  {
    // Read-only signatures are left untouched. v4+ get a UTC creation time if none is set and an
    // issuer subpacket: fingerprint for v5 and v6, key ID for v4. v2 and v3 copy time and key ID
    // into the packet and drop all subpackets.
    if (!sig.FReadOnly)
    {
      if ((int)(sig.getVersion() & 0xff) == 4 || (int)(sig.getVersion() & 0xff) == 5
    		  || (int)(sig.getVersion() & 0xff) == 6)
      {
        if (SBDateUtils.isEmptyDateTime(sig.getCreationTime()))
        {
          sig.setCreationTime(SBPGPUtils.utcTime());
        }
        // v5 and v6 name the issuer by fingerprint, v4 by key ID; an existing subpacket is reused
        // and updated.
        if ((int)(sig.getVersion() & 0xff) != 4)
        {
          TSBPGPSignatureExtension eType = TSBPGPSignatureExtension.seIssuerFingerprint;
          if (sig.getExtensionCount(eType) == 0)
          {
            sig.addExtension(eType, true, false);
          }
          ((TElPGPIssuerFPRSignatureSubpacket)sig.getExtensionByType(eType, 0)).setFingerprint(keyFP());
        }
        else
        {
          TSBPGPSignatureExtension eType = TSBPGPSignatureExtension.seIssuerKeyID;
          if (sig.getExtensionCount(eType) == 0)
          {
            sig.addExtension(eType, true, false);
          }
          ((TElPGPIssuerKeyIDSignatureSubpacket)sig.getExtensionByType(eType, 0)).setKeyID(keyID());

        }
      }
      else if ((int)(sig.FSignature.getVersion() & 0xff) == 3 || (int)(sig.FSignature.getVersion() & 0xff) == 2)
      {
        if (SBDateUtils.isEmptyDateTime(sig.getCreationTime()))
        {
          sig.setCreationTime(SBPGPUtils.utcTime());
        }
        sig.FSignature.setCreationTime(sig.getCreationTime());
        sig.FSignature.setKeyID(keyID());
        // v3 packets carry issuer and time in fixed fields, so every subpacket is removed.
        sig.clearExtensions();
      }
      else
      {
        throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
      }
      // The key algorithm is set for every accepted version.
      sig.FSignature.setPublicKeyAlgorithm((int)(FKey.getPublicKeyAlgorithm() & 0xff));
    }
  }

  public final void setTimeStamp(Date value)
  {
    // The timestamp changes on both packets, and only while neither is read-only.
    if (FReadOnly || FPublicKey.FReadOnly)
    {
      throw new EElPGPKeyException("Cannot modify key");
    }
    FKey.setTimestamp(value);
    FPublicKey.FKey.setTimestamp(value);
  }

  public final void setUseOldPackets(boolean value)
  {
    FUseOldPackets = value;
    FKey.setOldPacket(value);
  }

  public void syncImplicitProps()
  {
    // A zero expiry is filled in from the public key packet; a non-zero one is kept.
    if (getExpires() == 0)
    {
      FKey.setExpires(FPublicKey.FKey.getExpires());
    }
  }

  public void update(TElPGPCustomSecretKey other)
  {
    // first update the public part
    FPublicKey.update(other.FPublicKey);
    // then update all the implicit properties (e.g. Expires etc.)
    syncImplicitProps();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast lets checked exceptions leave methods that do not declare them; the
    // declared return value is never produced, since this method always throws.
    throw (T) thrown;
  }
}
