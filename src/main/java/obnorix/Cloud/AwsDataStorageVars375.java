package obnorix.Cloud;

import app.crypto.support.Copyable;

/**
 * Declares no fields, so copies carry only whatever Copyable itself holds.
 */
final class AwsDataStorageVars375 extends Copyable
{
    public AwsDataStorageVars375() { }
}
