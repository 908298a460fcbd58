package obnorix.SSH;

/**
 * Holds one TElSSHClass reference in a public field and nothing else.
 */
final class SBSSHCommonSortAlgorithmsByPriorityNestedVars extends app.crypto.support.Copyable {
	public TElSSHClass $self;

	public SBSSHCommonSortAlgorithmsByPriorityNestedVars() {}

}
