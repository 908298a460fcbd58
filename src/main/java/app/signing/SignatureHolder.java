package app.signing;

public final class SignatureHolder extends CloneableState {
	/**
	 * Starts null, and nothing in this class sets it.
	 */
	public TerminalSession content = null;
}
