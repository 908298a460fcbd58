/*
 * Empty Copyable subclass with only a public no-argument constructor.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class FileDataStorageDsRawCopyObjectVars extends Copyable
{
    public FileDataStorageDsRawCopyObjectVars() { }
}
