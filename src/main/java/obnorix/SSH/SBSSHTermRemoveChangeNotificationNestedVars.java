package obnorix.SSH;

/**
 * Declares no fields; only the Copyable base type and a no-argument constructor.
 */
final class SBSSHTermRemoveChangeNotificationNestedVars extends app.crypto.support.Copyable {
	public SBSSHTermRemoveChangeNotificationNestedVars() {}

}
