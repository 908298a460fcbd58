package obnorix.SSH;

/**
 * Holds one TElSSHUsers reference in a public field and nothing else.
 */
final class SBSSHCommonUpdateUniversalUserNestedVars extends app.crypto.support.Copyable {
	public TElSSHUsers owner;

	public SBSSHCommonUpdateUniversalUserNestedVars() {}

}
