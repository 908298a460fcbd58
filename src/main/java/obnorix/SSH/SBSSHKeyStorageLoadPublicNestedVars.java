package obnorix.SSH;

/**
 * Declares no fields; only the Copyable base type and a no-argument constructor.
 */
final class SBSSHKeyStorageLoadPublicNestedVars extends app.crypto.support.Copyable {
	public SBSSHKeyStorageLoadPublicNestedVars() {}

}
