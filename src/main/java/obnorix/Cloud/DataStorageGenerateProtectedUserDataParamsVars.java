package obnorix.Cloud;

import app.crypto.support.Copyable;

/**
 * Carries no fields; it exists only as a Copyable subtype.
 */
final class DataStorageGenerateProtectedUserDataParamsVars extends Copyable
{
    public DataStorageGenerateProtectedUserDataParamsVars() { }
}
