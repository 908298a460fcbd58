package obnorix.Cloud;

import app.crypto.support.Copyable;

/**
 * Declares nothing beyond Copyable; the constructor leaves all base state untouched.
 */
final class AzureFileServiceDataStorageVars288 extends Copyable
{
    public AzureFileServiceDataStorageVars288() { }
}
