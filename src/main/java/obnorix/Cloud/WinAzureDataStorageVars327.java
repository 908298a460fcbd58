/*
 * No fields and no logic beyond a public no-argument constructor.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class WinAzureDataStorageVars327 extends Copyable
{
    public WinAzureDataStorageVars327() { }
}
