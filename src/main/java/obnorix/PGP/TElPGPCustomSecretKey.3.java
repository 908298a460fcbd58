package obnorix.PGP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;
import java.util.Objects;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;

/**
 * Secret key holding key material, an optional attached public key and secret key packet fields.
 * It produces subkey binding, user certification and confirmation signatures.
 */
public class TElPGPCustomSecretKey extends DestructibleObject {

	/**
	 * Scratch buffer for bytes produced while saving a packet. Each signing path empties it before
	 * saving and again after hashing.
	 */
	byte[] FPacketData;

	public static final class CreateInvoker extends VirtualClassMethodInvoker {

		public CreateInvoker(MethodRecord method) {
			super(method);
		}

		public CreateInvoker(Object instance, String name, Class[] params) {
			super(instance, name, params);
		}

		public CreateInvoker() {
		}

		public final TElPGPCustomSecretKey invoke() {
			return (TElPGPCustomSecretKey) ((Object) invokeObjectFunc(
				(new Object[] {  })));
		}
	}

	/**
	 * Dispatches by name to create__fpcvirtualclassmethod__ through a copied invoker.
	 */
	public static TElPGPCustomSecretKey create(Class<? extends TElPGPCustomSecretKey> clazz) {
		CreateInvoker invoker = new CreateInvoker();
		(new CreateInvoker(clazz, "create__fpcvirtualclassmethod__", (new Class[] { Class.class })))
			.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPGPCustomSecretKey create__fpcvirtualclassmethod__(Class<? extends TElPGPCustomSecretKey> clazz) {
		return new TElPGPCustomSecretKey();
	}

	boolean FReadOnly;

	protected TElPGPCustomPublicKey FPublicKey;

	String FPassphrase;
	protected TElPGPSecretKeyEntity FKey;
	boolean FEnabled;
	int FKeyHashAlgorithm;

	protected int FCurve;
	protected int FQBits;

	protected TElPublicKeyMaterial FKeyMaterial;
	byte[] FSalt;

	// keyMaterial - secret data
	// publicKeyMaterial - public data
	public final void importKeyMaterial(TElPublicKeyMaterial keyMaterial, TElPublicKeyMaterial publicKeyMaterial) {
		// Both materials must have the exact same runtime class; a subclass does not match.
		if (publicKeyMaterial.getClass() != keyMaterial.getClass()) {
			throw new EElPGPKeyException("Inconsistent public and secret keys");
		}

		if (!(keyMaterial instanceof TElRSAKeyMaterial) && !(keyMaterial instanceof TElDSAKeyMaterial)
			&& !(keyMaterial instanceof TElElGamalKeyMaterial) && !(keyMaterial instanceof TElECKeyMaterial)
			&& !(keyMaterial instanceof TElEdDSAKeyMaterial)) {
			throw new EElPGPKeyException("Unsupported key material");
		}

		// When a public key is attached, the public material must actually carry the public part.
		if ((FPublicKey != null) && (!publicKeyMaterial.getPublicKey()))
			throw new EElPGPKeyException("No public key found");

		acquireLock();
		try {
			// The existing material is released before the clone replaces it, so the key always
			// holds its own clone of keyMaterial.
			TElPublicKeyMaterial oldMaterial = FKeyMaterial;
			if (oldMaterial != null) {
				Object[] refs = new Object[] { oldMaterial };
				SBUtils.freeAndNil(refs);
				FKeyMaterial = (TElPublicKeyMaterial) refs[0];
			}

			FKeyMaterial = (TElPublicKeyMaterial) keyMaterial.clone();

			TElPGPCustomPublicKey publicKey = FPublicKey;
			if ((publicKey != null)) {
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

	public final void sign(TElPGPCustomPublicKey targetPublicKey, TElPGPSignature sig, TElPGPSignature embeddedSig) {

		TSBPGPWriteEvent onWrite = new TSBPGPWriteEvent();

		// Signing needs FReadOnly. In this class only the five-argument importKeyMaterial sets it,
		// and only when keyPacketVersion is not -2; the two-argument import leaves it unchanged.
		if (!FReadOnly) {
			throw new EElPGPKeyException("Key data not set");
		}

		if (((FKey.getVersion() < 4 || FKey.getVersion() > 6))) {
			throw new EElPGPInvalidKeyException("Invalid key version");
		}

		// The signature version follows the key version, so a version 6 key yields a version 6
		// signature with a salt prefix.
		sig.setVersion((byte) FKey.getVersion());

		// 0x18 is used when the primary secret key binds a public subkey, and 0x19 when a secret
		// subkey signs the primary public key. Any other pairing is rejected before the lock is
		// taken.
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
			int hashAlgorithm = calculateSignatureHashAlgorithm(sig);
			sig.setHashAlgorithm(hashAlgorithm);

			TElHashFunction[] hashes = new TElHashFunction[1];
			SBPGPMD.mdInitialize(hashes, sig.getHashAlgorithm());
			TElHashFunction hash = hashes[0];

			FPacketData = new byte[0];

			if ((sig.getVersion() == 6)) {
				byte[] salt = sig.getSalt();
				// For version 6 the salt comes first in the hashed data, ahead of any packet
				// bytes. A null salt adds nothing.
				FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData,
					new byte[salt != null ? salt.length : 0], false, true);
				SBBufferUtils.sbMove(salt, /*SrcIndex*/0,
					FPacketData, /*DestIndex*/0, /*Size*/salt != null ? salt.length : 0);
			}

			// own public key packet, collected through writePacketData
			TElPGPEntity ownKeyPacket = FPublicKey.FKey;
			// The packet's current write handler is kept in onWrite and put back after save, so
			// output goes through writePacketData only for this hash.
			ownKeyPacket.getOnWrite().fpcDeepCopy(onWrite);
			ownKeyPacket.setOnWrite((new TSBPGPWriteEvent(this, "writePacketData",
				(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class,
						int.class }))));
			// Write flags are 3 only for this save and reset to 0 right after.
			ownKeyPacket.setWriteFlags(3);
			ownKeyPacket.save(/*MinVersion*/null, /*MaxVersion*/null);
			ownKeyPacket.setWriteFlags(0);
			ownKeyPacket.setOnWrite(onWrite);
			// The own key packet is hashed before the target key packet, and swapping them changes
			// the digest.
			hash.update(/*Buffer*/FPacketData, /*Index*/0, /*Size*/FPacketData != null ? FPacketData.length : 0);
			// FPacketData is emptied between packets so each packet's output is hashed exactly
			// once.
			FPacketData = new byte[0];

			TElPGPEntity targetKeyPacket = targetPublicKey.FKey;
			targetKeyPacket.getOnWrite().fpcDeepCopy(onWrite);
			targetKeyPacket.setOnWrite((new TSBPGPWriteEvent(this, "writePacketData",
				(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class,
						int.class }))));
			targetKeyPacket.setWriteFlags(3);
			targetKeyPacket.save(/*MinVersion*/null, /*MaxVersion*/null);
			targetKeyPacket.setWriteFlags(0);
			targetKeyPacket.setOnWrite(onWrite);
			hash.update(/*Buffer*/FPacketData, /*Index*/0, /*Size*/FPacketData != null ? FPacketData.length : 0);
			FPacketData = new byte[0];

			// The embedded signature is added only for a 0x18 binding, only when the subkey
			// algorithm can sign and one is supplied. It is added as critical and non-persistent.
			if (((int)sig.FSignature.getSignatureClass() == 0x18&& (SBPGPUtils.algorithmCanSign(targetPublicKey.getPublicKeyAlgorithm())))&&  embeddedSig != null){
				TElPGPEmbeddedSignatureSignatureSubpacket embeddedSigSubpacket =
					(TElPGPEmbeddedSignatureSignatureSubpacket) (sig.getExtensions(sig.addExtension
						(TSBPGPSignatureExtension.seEmbeddedSig, /*Critical*/true, /*Persistent*/false)));
				embeddedSigSubpacket.getSignature().assign(embeddedSig.FSignature);
			}
			sign(hash, sig, 0xff);
		} finally {
			releaseLock();
		}

	}

	// keyMaterial - secret data
	// publicKeyMaterial - public data
	public final void importKeyMaterial(TElPublicKeyMaterial keyMaterial, TElPublicKeyMaterial publicKeyMaterial,
		java.util.Date creationTime, int keyPacketVersion, int expires) {
		int publicKeyAlgorithm;
		boolean needWriteKeyFields;

		if (publicKeyMaterial.getClass() != keyMaterial.getClass()) {
			throw new EElPGPKeyException("Inconsistent public and secret keys");
		}

		// RSA maps to 1, DSA to 17 and ElGamal to 20. EC maps to 19, except that version 6 keys
		// with curve 25167 or 25168 map to 25 or 26. EdDSA maps to 22, or for version 6 to 28 when
		// the variant ordinal is 1 and 27 otherwise.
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

		if ((FPublicKey != null) && (!publicKeyMaterial.getPublicKey()))
			throw new EElPGPKeyException("No public key found");

		acquireLock();

		// a key packet version of -2 leaves the key packet fields untouched
		needWriteKeyFields = keyPacketVersion != -2;
		try {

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
				// -1 selects version 6. Any other value is stored as given, with no range check
				// here.
				if ((keyPacketVersion == -1)) {
					FKey.setVersion(6);
				} else {
					FKey.setVersion(keyPacketVersion);
				}
				FKey.setPublicKeyAlgorithm((byte) (publicKeyAlgorithm & 0xff));
				// The secret part is stored without protection: S2K usage 0 and type 0, with an
				// empty IV and encrypted key.
				FKey.setSymmetricAlgorithm((byte) 3);
				FKey.getS2K().setS2KType((byte) 0);
				FKey.setS2KUsage((byte) 0);
				FKey.setIV(SBUtils.emptyArray());
				FKey.setEncryptedKey(SBUtils.emptyArray());
				// A creation time equal to OLE date 0.0 means unset and is replaced by the current
				// UTC time.
				if (Objects.equals(SBDateUtils.dateTimeFromOADate(0.0), creationTime)) {
					FKey.setTimestamp(SBDateUtils.utcNow());
				} else {
					FKey.setTimestamp(creationTime);
				}
				FKey.setExpires(expires);
				// This is the only place the key becomes ready for signing.
				FReadOnly = true;
			}
		} finally {
			releaseLock();
		}
	}

	public final void sign(TElPGPPublicKey targetPublicKey, TElPGPCustomUser signedUserID, TElPGPSignature sig,
		int signatureType) {

		TSBPGPWriteEvent onWrite = new TSBPGPWriteEvent();
		if (!FReadOnly) {
			throw new EElPGPKeyException("Key data not set");
		}
		if (((signatureType < 0))) {
			throw new EElPGPInvalidArgException("Invalid parameter");
		}

		TElHashFunction hash = null;

		int userIDClass = 0;

		// signatureType 0 to 3 maps to classes 0x10 to 0x13. Anything else is rejected.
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

		// The version and hash algorithm are fixed before the lock is taken.
		int hashAlgorithm = calculateSignatureHashAlgorithm(sig);
		sig.setHashAlgorithm(hashAlgorithm);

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
				// Version 4 to 6 signatures accept a user ID or a user attribute; version 3
				// accepts only a user ID.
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

					if (!(signedUserID instanceof TElPGPUserID)) {
						throw new EElPGPUserException("Invalid parameter");
					}
					TElPGPEntity userPacket = ((TElPGPUserID) signedUserID).FPacket;
					userPacket.getOnWrite().fpcDeepCopy(onWrite);
					userPacket.setOnWrite(
						(new TSBPGPWriteEvent(this, "writePacketData",
							(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class,
									int.class, int.class }))));
					// For version 3 the user packet is saved with flags 1 rather than 3.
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

		// The user is marked read-only after its data is hashed and before the signature is
		// computed.
		signedUserID.FReadOnly = true;

		sign(hash, sig, 0xff);
	}

	public final void sign(TElPGPSignature confirmedSig, TElPGPSignature sig) throws ClassNotFoundException {

		TSBPGPWriteEvent onWrite = new TSBPGPWriteEvent();
		if (!FReadOnly) {
			throw new EElPGPKeyException("Key data not set");
		}

		acquireLock();
		try {
			sig.setVersion((byte) calculateSignatureVersion(sig));
			// Class 0x50 confirms the given signature. For version 4 to 6 a copy of it is also
			// embedded as a critical subpacket.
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

				confirmedSig.FSignature.getOnWrite().fpcDeepCopy(onWrite);
				confirmedSig.FSignature.setOnWrite(
					(new TSBPGPWriteEvent(this, "writePacketData",
						(new Class[] { DestructibleObject.class, DestructibleObject.class, byte[].class, int.class,
								int.class }))));
				// The confirmed signature is saved with flags 7 for version 4 to 6 and with flags
				// 3 for version 3.
				confirmedSig.FSignature.setWriteFlags(7);
				confirmedSig.FSignature.save(/*MinVersion*/null, /*MaxVersion*/null);
				confirmedSig.FSignature.setWriteFlags(0);
				confirmedSig.FSignature.setOnWrite(onWrite);

				hash.update(/*Buffer*/FPacketData, /*Index*/0, /*Size*/FPacketData != null ? FPacketData.length : 0);
				FPacketData = new byte[0];

				TElPGPEmbeddedSignatureSignatureSubpacket embeddedSigSubpacket =
					(TElPGPEmbeddedSignatureSignatureSubpacket) (sig.getExtensions(sig.addExtension
						(TSBPGPSignatureExtension.seEmbeddedSig, /*Critical*/true, /*Persistent*/false)));
				embeddedSigSubpacket.getSignature().assign(confirmedSig);
			} else {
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

	public TElPGPCustomSecretKey() {
		super();

		byte[] seed = new byte[0];
		try {
			// seeds the random generator with tick counts, each chunk followed by a checksum
			int i = 0;
			// The seed is built in chunks until its length reaches at least 1024 bytes. Each chunk
			// is a tick count followed by a 2-byte checksum over everything written so far. For
			// example, i=0, 10 and 20 take 8 bytes and i=30 takes only 4, giving lengths 10, 20,
			// 30 and 36.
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
						SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromDWordLE((int) SBDateUtils.getTickCount()),
							0, seed, i, 4);
						// The array was grown by 8 here, but its length is then set to next + 2,
						// so the checksum follows the 4-byte chunk directly.
						next = i + 4;
					}
				}
				int checksum = SBPGPUtils.calculateChecksum(seed) & 0xffff;

				i = next + 2;
				seed = (byte[]) ArrayHelper.resizeArray(seed, new byte[i], false, true);
				SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromWordLE((short) checksum), 0, seed, next, 2);
			}
			// After the loop i always equals the seed length, so the whole buffer is used. That is
			// at most 1033 bytes, since the last chunk starts below 1024 and adds at most 10.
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
			// The seed buffer goes to releaseArray even when seeding or field setup throws.
			byte[][] refs = new byte[1][];
			ArrayHelper.initArrays(refs, 0);
			refs[0] = seed;
			SBUtils.releaseArray(refs);
		}
	}

	public static void initTypedConstants() {
	}

}
