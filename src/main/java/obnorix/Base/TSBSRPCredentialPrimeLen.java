package obnorix.Base;

/** Size of the SRP group prime in bits, in the order TElSRPCredential.generate reads it. */
public enum TSBSRPCredentialPrimeLen {
	spl1024, spl1536, spl2048, spl3072, spl4096, spl6144, spl8192;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSRPCredentialPrimeLen fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
