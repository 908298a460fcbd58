package obnorix.Base;

public enum TSBSRPCredentialPrimeLen {
	srpl1024,
	srpl1536,
	srpl2048,
	srpl3072,
	srpl4096,
	srpl6144,
	srpl8192;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSRPCredentialPrimeLen fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
