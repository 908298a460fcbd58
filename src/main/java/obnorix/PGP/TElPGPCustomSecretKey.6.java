package obnorix.PGP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyMaterial;

public class TElPGPCustomSecretKey extends DestructibleObject {
	protected TElPGPCustomPublicKey FPublicKey;

	protected TElPublicKeyMaterial FGenerationKM = null;
	protected TElPGPSecretKeyEntity FKey;
	boolean FReadOnly;
	byte[] FPacketData;
	/**
	 * Directly signs a PGP public key with this secret key.
	 *
	 * @param publicKey Key to sign.
	 * @param signature The signature data
	 */

	public final void directSign(TElPGPCustomPublicKey publicKey, TElPGPSignature signature) {
		try {
			TSBPGPWriteEvent oldWriteEvent = new TSBPGPWriteEvent();

			if (!(FReadOnly))
				throw new EElPGPKeyException("Key data not set");
			signature.setVersion((byte) (publicKey.getVersion() & 0xFF));
			// 0x1F: signature directly on a key
			signature.FSignature.setSignatureClass((byte) 31);
			// The hash algorithm is chosen before the digest is initialised, so the digest must
			// always match the algorithm recorded in the signature.
			signature.setHashAlgorithm(calculateSignatureHashAlgorithm(signature));
			TElHashFunction[] functionLnk = new TElHashFunction[1];
			SBPGPMD.mdInitialize(functionLnk, signature.getHashAlgorithm());
			TElHashFunction HashFunction = functionLnk[0];
			acquireLock();
			try {
				FPacketData = new byte[0];
				// Version 6 signatures hash their salt first, ahead of the key packet bytes.
				if ((signature.getVersion() & 0xFF) == 6) {

					FPacketData = (byte[]) ArrayHelper.copy(FPacketData, new byte[(signature.getSalt() == null) ? 0 : signature.getSalt().length], false, true);
					SBBufferUtils.sbMove(signature.getSalt(), 0, FPacketData, 0, ((signature.getSalt() == null) ? 0 : signature.getSalt().length));
				}
				// The key's current write handler is copied so it can be restored once this
				// object's writePacketData has captured the saved packet.
				publicKey.FKey.getOnWrite().fpcDeepCopy(oldWriteEvent);
				publicKey.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));


				publicKey.FKey.setWriteFlags(0x03);

				// Saving with null streams sends the output only to the writePacketData handler,
				// with write flags 0x03 set for this save alone.
				publicKey.FKey.save(null, null);
				publicKey.FKey.setWriteFlags(0x00);
				publicKey.FKey.setOnWrite(oldWriteEvent);
				// The buffer is hashed and then emptied while the lock is held, because
				// FPacketData is shared by every signing call on this object.
				HashFunction.update((FPacketData), 0, ((FPacketData) == null) ? 0 : FPacketData.length);
				FPacketData = new byte[0];
			} finally {
				releaseLock();
			}
			sign(HashFunction, signature, 255);



		} catch (Throwable e) {
			throw rethrow$(e);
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
		byte[] buf;
		TElPGPSignatureSubpacket target = null;
		TSBPGPWriteEvent oldWriteEvent = new TSBPGPWriteEvent();

		if (!(FReadOnly))
			throw new EElPGPKeyException("Key data not set");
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
			target = revocationReason.getExtensionByType(ext, 0);
			// When no reason-for-revocation subpacket exists, one is added with reason 0 and an
			// empty comment.
			if (target == null) {
				revocationReason.addExtension(ext, true, false);
				target = (TElPGPReasonForRevocationSignatureSubpacket) revocationReason.getExtensionByType(ext, 0);
				((TElPGPReasonForRevocationSignatureSubpacket) target).setComment("");
				((TElPGPReasonForRevocationSignatureSubpacket) target).setReason(0);
				revocationReason.FSignature.getSubpackets().add(target);
			}

			// With no target signature, only the key packet and reason go into the signature.
			if (revocationTarget != null) {
				ext = TSBPGPSignatureExtension.seTarget;
				if (revocationReason.getExtensionCount(ext) == 0)
					revocationReason.addExtension(ext, true, false);
				target = revocationReason.getExtensionByType(ext, 0);
				((TElPGPTargetSignatureSubpacket) target).setPublicKeyAlgorithm((byte) (revocationTarget.FSignature.getPublicKeyAlgorithm() & 0xFF));
				((TElPGPTargetSignatureSubpacket) target).setHashAlgorithm((byte) 8);

				revocationTarget.FSignature.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));

				revocationTarget.FSignature.setWriteFlags(0x03);

				revocationTarget.FSignature.save(null, null);
				revocationTarget.FSignature.setWriteFlags(0x00);
				revocationTarget.FSignature.setOnWrite(oldWriteEvent);
				// This digest covers only the target signature's packet and is kept apart from
				// HashFunction, which already holds the key data.
				buf = SBPGPMD.mdHash(8, FPacketData, ((FPacketData) == null) ? 0 : FPacketData.length);
				((TElPGPTargetSignatureSubpacket) target).setHash(buf);
				FPacketData = new byte[0];
			}

		} finally {
			releaseLock();
		}
		// Signing comes after the subpackets are final, so that they are part of the signed data.
		sign(HashFunction, revocationReason, 255);


	}

	/**
	 * Sets the expiration value on both the secret key and its public key.
	 *
	 * @param value The new expiration value.
	 */

	public final void doSetExpires(int value) {
		// The secret key and its public key always get the same expiration value.
		FKey.setExpires(value);
		FPublicKey.FKey.setExpires(value);
	}

	/**
	 * Completes a PGP key generation started with BeginGenerate().
	 */

	public final void endGenerate(String password, byte primePointer, int primeP) {
		int userName = (int) primePointer & 0xFF;
		// Only valid between BeginGenerate() and this call, while FGenerationKM is set.
		if (FGenerationKM == null)
			throw new EElPGPKeyException("Key is not being generated, use BeginGenerate() method");
		generate(password, 0, 0, (byte) userName, primeP);
	}

}
