package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSharedResource;

/**
 * Secret key that signs and revokes. Every signing method here throws EElPGPKeyException unless
 * FReadOnly is true. FPacketData is a scratch buffer that is filled by writePacketData and emptied
 * again after each use.
 */
public class TElPGPCustomSecretKey extends DestructibleObject {
	protected boolean FDestroyPreparedKM;

	protected int FGenerationAlgorithm;
	protected int FGenerationBits;

	byte[] FPacketData;

	protected TElPublicKeyMaterial FPreparedKM = null;
	protected TElPublicKeyMaterial FGenerationKM = null;
	protected TElPGPCustomPublicKey FPublicKey;
	TElSharedResource FLock = new TElSharedResource();

	String FPassphrase;
	boolean FReadOnly;

	boolean FUseOldPackets;

	protected TElPGPSecretKeyEntity FKey;
	boolean FEnabled;
	int FKeyHashAlgorithm;

	protected int FQBits;
	protected int FCurve;

	protected TElPublicKeyMaterial FKeyMaterial;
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
		// The same material fills both arguments of the two-argument overload.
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
			TSBPGPWriteEvent ev = new TSBPGPWriteEvent();
			TElHashFunction Hasher = null;
			TElHashFunction[] hasher = new TElHashFunction[1];

			if (!FReadOnly)
				throw new EElPGPKeyException("Key data not set");
			acquireLock();
			try {
				// The version is fixed first because the hash algorithm and the branch taken below
				// both depend on it.
				signature.setVersion((byte)(calculateSignatureVersion(signature) & 0xff));
				if (key instanceof TElPGPPublicKey) {
					signature.FSignature.setSignatureClass((byte)32); // key revocation
				} else if (key instanceof TElPGPPublicSubkey) {
					signature.FSignature.setSignatureClass((byte)40); // subkey revocation
				} else {
					throw new EElPGPUserException("Invalid parameter");
				}
				signature.setHashAlgorithm(calculateSignatureHashAlgorithm(signature));

				// Versions 4, 5 and 6 hash the same way. Any other version except 3 skips hashing.
				if (signature.getVersion() == 4 || (signature.getVersion()&0xff) == 5 || signature.getVersion() == 6) {
					SBPGPMD.mdInitialize(hasher, signature.getHashAlgorithm());
					Hasher = hasher[0];
					FPacketData = new byte[0];

					if ((signature.getVersion()&0xff) == 6)
					{
						// For version 6 the signature salt goes into the buffer before any packet,
						// so it is hashed first. A null salt adds nothing.
						FPacketData = (byte[])ArrayHelper.resize(FPacketData, new byte[signature.getSalt() == null?0:signature.getSalt().length], false, true);
						SBBufferUtils.sbMove(signature.getSalt(), 0, FPacketData, 0, signature.getSalt() == null?0:signature.getSalt().length);
					}

					// write all the info

					if (key instanceof TElPGPPublicSubkey) {
						// For a subkey, the primary key packet is serialized before the subkey
						// packet. This order is part of the hashed data, so it must not be
						// swapped.
						TElPGPEntity supkey = ((TElPGPPublicSubkey) key).getSupkey().FKey;

						supkey.getOnWrite().fpcDeepCopy(ev);
						// The entity's write handler is saved in ev, then pointed at
						// writePacketData, so save(null, null) appends the serialized packet to
						// FPacketData. The handler and the write flags are restored right after,
						// on the normal path only.
						supkey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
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

					// All collected bytes go into the hash in one update. The buffer is then
					// cleared so the next packet starts empty.
					Hasher.update(FPacketData, 0, FPacketData == null ? 0 : FPacketData.length);
					FPacketData = new byte[0];

					TSBPGPSignatureExtension n;
					TElPGPSignatureSubpacket obj;
					int Index;

					n = TSBPGPSignatureExtension.seReasonForRevocation;
					// A reason-for-revocation subpacket is added only if the caller supplied none.
					// Its comment is empty and its reason is 0.
					if (signature.getExtensionByType(n, 0) == null) {
						Index = signature.addExtension(n, true, false);
						obj = signature.getExtensions(Index);
						((TElPGPReasonForRevocationSignatureSubpacket) obj).setComment("");
						((TElPGPReasonForRevocationSignatureSubpacket) obj).setReason(0);
					}
				} else if ((signature.getVersion()&0xff) == 3) {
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

				// Hasher stays null for versions other than 3 to 6.
				sign(Hasher, signature, 255);

			} finally {
				releaseLock();
			}
		} catch (Throwable error) {
			// This wraps every failure, including the checked ClassNotFoundException from
			// Class.forName, into one unchecked rethrow.
			throw rethrow$(error);
		}
	}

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
				// A certification revocation hashes the primary key packet followed by the user ID
				// or attribute packet.
				signature.FSignature.setSignatureClass((byte)48); // certification revocation
				signature.setHashAlgorithm(calculateSignatureHashAlgorithm(signature));

				if (signature.getVersion() == 4 || (signature.getVersion()&0xff) == 5 || signature.getVersion() == 6) {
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
					publicKey.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
					publicKey.FKey.setWriteFlags(3);
					publicKey.FKey.save(null, null);
					publicKey.FKey.setWriteFlags(0);
					publicKey.FKey.setOnWrite(ev);

					TElPGPEntity obj2;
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
					if (signature.getExtensionByType(n, 0) == null) {
						Index = signature.addExtension(n, true, false);
						obj = signature.getExtensions(Index);
						((TElPGPReasonForRevocationSignatureSubpacket) obj).setComment("");
						((TElPGPReasonForRevocationSignatureSubpacket) obj).setReason(0);
					}

					if (targetSignature != null) {
						TSBPGPSignatureExtension en;
						int eIndex;

						en = TSBPGPSignatureExtension.seTarget;
						// A target subpacket is created only when none exists. The first one, at
						// index 0, is then always overwritten.
						if (signature.getExtensionCount(en) == 0) {
							signature.addExtension(en, true, false);
						}

						TElPGPTargetSignatureSubpacket SigTarget;
						eIndex = 0;
						SigTarget = (TElPGPTargetSignatureSubpacket) signature.getExtensionByType(en, eIndex);
						SigTarget.setPublicKeyAlgorithm((byte)(targetSignature.FSignature.getPublicKeyAlgorithm()&0xff));
						// The algorithm id written here must match the one passed to mdHash below.
						SigTarget.setHashAlgorithm((byte)8);
						targetSignature.FSignature.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
						targetSignature.FSignature.setWriteFlags(3);
						targetSignature.FSignature.save(null, null);
						targetSignature.FSignature.setWriteFlags(0);
						targetSignature.FSignature.setOnWrite(ev);
						// The target signature is digested on its own and stored in the subpacket.
						// It is not fed into Hasher.
						SigTarget.setHash(SBPGPMD.mdHash(8, FPacketData, FPacketData == null ? 0 : FPacketData.length));
						FPacketData = new byte[0];
					}
				} else if ((signature.getVersion()&0xff) == 3) {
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
					// Version 3 writes the user packet with flags 1, where the other paths use 3.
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
			throw rethrow$(error);
		}
	}

	/**
	 * Unlike revoke, this method does not take the lock. It sets the creation time only for
	 * versions 3 to 6.
	 */
	public final void sign(Date when, TElPGPSignature signature) {
		TElHashFunction Hasher = null;
		TElHashFunction[] hasher = new TElHashFunction[1];

		if (!FReadOnly)
			throw new EElPGPKeyException("Key data not set");

		signature.setVersion((byte)(calculateSignatureVersion(signature) & 0xff));
		signature.FSignature.setSignatureClass((byte)64);
		signature.setHashAlgorithm(calculateSignatureHashAlgorithm(signature));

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
		// During revoke this runs inside save, while revoke already holds the lock.
		acquireLock();
		try {
			int Temp;
			Temp = (FPacketData == null) ? 0 : FPacketData.length;

			// The buffer grows by size and the new bytes land after the old ones. For example,
			// with 10 bytes held and size 5, the buffer becomes 15 bytes and the new data starts
			// at offset 10.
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
		importKeyMaterial(keyMaterial, keyMaterial, creationTime, validityPeriod, hashAlgorithm);
	}
}
