package obnorix.Cloud;

import app.crypto.support.Copyable;

final class DropboxDataStorageVars752 extends Copyable
{
    /**
     * No fields declared; instances hold only what Copyable provides.
     */
    public DropboxDataStorageVars752() { }
}
