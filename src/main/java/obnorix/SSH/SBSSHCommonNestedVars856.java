package obnorix.SSH;

/**
 * Holds one TElSSHClass reference in a public field and nothing else.
 */
final class SBSSHCommonNestedVars856 extends app.crypto.support.Copyable {
	public TElSSHClass $self;

	public SBSSHCommonNestedVars856() {}

}
