/*
 * Empty Copyable subclass declaring only a public no-argument constructor.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class BackBlazeDataStorageValidateBucketNameVars extends Copyable
{
    public BackBlazeDataStorageValidateBucketNameVars() { }
}
