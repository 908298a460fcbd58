/*
 * Empty Copyable subclass whose only member is a no-argument constructor.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class WinAzureDataStorageVars314 extends Copyable
{
    public WinAzureDataStorageVars314() { }
}
