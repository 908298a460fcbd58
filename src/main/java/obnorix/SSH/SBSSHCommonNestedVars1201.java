package obnorix.SSH;

/**
 * Holds one TElSSHUsers reference in a public field and nothing else.
 */
final class SBSSHCommonNestedVars1201 extends app.crypto.support.Copyable {
	public TElSSHUsers owner;

	public SBSSHCommonNestedVars1201() {}

}
