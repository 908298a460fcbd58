/*
 * Holds two public int fields, Size and savedSize, both zero until assigned.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class DataStorageSaveUnsignedTrailerContentVars extends Copyable
{
    public int savedSize;
    
    public int Size;
    
    public DataStorageSaveUnsignedTrailerContentVars() { }
}
