/*
 * Carries no fields; its public no-argument constructor is its only member.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class AwsDataStorageDsRawCopyObjectVars extends Copyable
{
    public AwsDataStorageDsRawCopyObjectVars() { }
}
