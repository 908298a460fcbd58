/*
 * Holds a single public owner field of type TElProtectedObjectReader, null until assigned.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class DataStorageUtilsReadBlockVars extends Copyable
{
    public TElProtectedObjectReader owner;
    
    public DataStorageUtilsReadBlockVars() { }
}
