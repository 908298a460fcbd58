package obnorix.PGP;

/**
 * Creates the entity class that reads a given packet type, and copies entities.
 */
public final class SBPGPEntities {

	private SBPGPEntities() {
	}

	/**
	 * Packet types without an entity class of their own get a TElPGPStubEntity, which keeps the
	 * body as read.
	 */
	public static final TElPGPEntity createEntity(byte packetType) {
		TElPGPEntity result;
		switch (packetType & 0xFF) {
			case 1: result = new TElPGPPublicKeyEncryptedSessionKeyEntity(); break;
			case 2: result = new TElPGPSignatureEntity(); break;
			case 3: result = new TElPGPSymmetricKeyEncryptedSessionKeyEntity(); break;
			case 4: result = new TElPGPOnePassSignatureEntity(); break;
			case 5: result = new TElPGPSecretKeyEntity(false); break;
			case 6: case 14: result = new TElPGPPublicKeyEntity(); break;
			case 7: result = new TElPGPSecretKeyEntity(true); break;
			case 8: result = new TElPGPCompressed(); break;
			case 9: case 18: case 20: result = new TElPGPSymmetricallyEncrypted(); break;
			case 11: result = new TElPGPLiteral(); break;
			case 12: result = new TElPGPTrustEntity(); break;
			case 13: result = new TElPGPUserIDEntity(); break;
			case 17: result = new TElPGPUserAttrEntity(); break;
			case 21: result = new TElPGPPaddingEntity(); break;
			default: result = new TElPGPStubEntity(); break;
		}
		result.FPacketType = packetType;
		return result;
	}

	/**
	 * A new entity of the source's packet type, with the source's content assigned to it.
	 */
	public static final TElPGPEntity cloneEntity(TElPGPEntity source) {
		TElPGPEntity result = createEntity(source.FPacketType);
		result.assign(source);
		return result;
	}

}
