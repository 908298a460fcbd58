/*
 * Carries a key reference and a passphrase string in public, mutable fields.
 */
package obnorix.SSH;

final class SBSSHKeyStorageNestedVars82 extends app.crypto.support.Copyable
{
    public obnorix.SSH.TElSSHKey self;
    public String Passphrase;

    public SBSSHKeyStorageNestedVars82() {}
}
