/*
 * Empty Copyable subclass declaring just a no-argument constructor.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class WinAzureDataStorageVars3484 extends Copyable
{
    public WinAzureDataStorageVars3484() { }
}
