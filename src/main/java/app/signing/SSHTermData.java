/*
 * Cloneable holder for one TerminalSession reference, null until assigned.
 */
package app.signing;

public final class SSHTermData extends CloneableState {
	public TerminalSession content = null;
}
