package obnorix.SSH.Server;

public enum TSSHChannelType {
	ctShell, ctCommand, ctSubsystem, ctClientPortForwarding, ctServerPortForwarding, ctX11Forwarding, ctNone;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSSHChannelType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
