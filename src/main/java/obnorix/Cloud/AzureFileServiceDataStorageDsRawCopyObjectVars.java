/*
 * No fields and no logic; only a public no-argument constructor is declared.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class AzureFileServiceDataStorageDsRawCopyObjectVars extends Copyable
{
    public AzureFileServiceDataStorageDsRawCopyObjectVars() { }
}
