package obnorix.Cloud;

import app.crypto.support.Copyable;

/**
 * No fields here; all copyable state comes from the Copyable base class.
 */
final class AzureFileServiceDataStorageGetCanonicalizedHeadersStringVars extends Copyable
{
    public AzureFileServiceDataStorageGetCanonicalizedHeadersStringVars() { }
}
