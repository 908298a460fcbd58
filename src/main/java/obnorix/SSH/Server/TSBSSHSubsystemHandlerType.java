package obnorix.SSH.Server;

public enum TSBSSHSubsystemHandlerType {
	shtSynchronous, shtAsynchronous;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSSHSubsystemHandlerType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
