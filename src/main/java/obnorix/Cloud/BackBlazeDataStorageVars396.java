package obnorix.Cloud;

import app.crypto.support.Copyable;

/**
 * Holds no fields; any copying behaviour comes entirely from Copyable.
 */
final class BackBlazeDataStorageVars396 extends Copyable
{
    public BackBlazeDataStorageVars396() { }
}
