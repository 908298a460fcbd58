package obnorix.Cloud;

import app.crypto.support.Copyable;

final class AzureFileServiceDataStorageUnfoldCanonicalizedHeaderValueVars extends Copyable
{
    /**
     * Empty subclass of Copyable with a public no-argument constructor and no state.
     */
    public AzureFileServiceDataStorageUnfoldCanonicalizedHeaderValueVars() { }
}
