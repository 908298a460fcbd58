/*
 * No fields; the public no-argument constructor is its only member.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class DataStorageInternalLoadTrailerVars extends Copyable
{
    public DataStorageInternalLoadTrailerVars() { }
}
