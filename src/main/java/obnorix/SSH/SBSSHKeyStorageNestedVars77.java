/*
 * Groups a key reference, a byte buffer and a TSBInteger size in public, mutable fields.
 */
package obnorix.SSH;

final class SBSSHKeyStorageNestedVars77 extends app.crypto.support.Copyable
{
    public obnorix.SSH.TElSSHKey self;
    public byte[] Buffer;
    public obnorix.Base.TSBInteger Size;

    public SBSSHKeyStorageNestedVars77() {}
}
