package obnorix.Cloud;

import app.crypto.support.Copyable;

/**
 * No fields here; all copyable state comes from the Copyable base class.
 */
final class AzureFileServiceDataStorageVars264 extends Copyable
{
    public AzureFileServiceDataStorageVars264() { }
}
