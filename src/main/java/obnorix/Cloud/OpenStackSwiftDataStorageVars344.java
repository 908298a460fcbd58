/*
 * No fields; only a public no-argument constructor is declared.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class OpenStackSwiftDataStorageVars344 extends Copyable
{
    public OpenStackSwiftDataStorageVars344() { }
}
