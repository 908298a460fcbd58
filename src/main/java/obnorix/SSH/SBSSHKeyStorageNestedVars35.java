/*
 * Carries one TElSSHKey reference, named self, in a public mutable field.
 */
package obnorix.SSH;

final class SBSSHKeyStorageNestedVars35 extends app.crypto.support.Copyable {
	public TElSSHKey self;

	public SBSSHKeyStorageNestedVars35() {}

}
