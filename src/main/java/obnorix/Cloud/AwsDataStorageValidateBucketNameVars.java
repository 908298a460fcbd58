/*
 * Empty Copyable subclass with no fields beyond its no-argument constructor.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class AwsDataStorageValidateBucketNameVars extends Copyable
{
    public AwsDataStorageValidateBucketNameVars() { }
}
