package obnorix.Cloud;

import app.crypto.support.Copyable;

final class FileDataStorageVars30 extends Copyable
{
    /**
     * Empty holder with a public constructor; it adds nothing to Copyable.
     */
    public FileDataStorageVars30() { }
}
