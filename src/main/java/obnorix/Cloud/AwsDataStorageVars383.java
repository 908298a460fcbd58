package obnorix.Cloud;

import app.crypto.support.Copyable;

/**
 * Empty holder; everything an instance carries comes from the Copyable base.
 */
final class AwsDataStorageVars383 extends Copyable
{
    public AwsDataStorageVars383() { }
}
