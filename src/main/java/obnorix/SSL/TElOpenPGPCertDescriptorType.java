package obnorix.SSL;

/** Descriptor of an OpenPGP certificate in TLS (RFC 5081): a key fingerprint (0) or a serialized key (1). */
public enum TElOpenPGPCertDescriptorType {
	ocdtKeyFingerprint, ocdtKey;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElOpenPGPCertDescriptorType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
