package obnorix.Cloud;

import app.crypto.support.Copyable;

/**
 * Adds no state to Copyable; the constructor does no work either.
 */
final class AwsDataStorageVars391 extends Copyable
{
    public AwsDataStorageVars391() { }
}
