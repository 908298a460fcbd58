/*
 * Plain holder of public mutable fields: a byte buffer, two int counters, saved copies of both,
 * and an owner stream.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class AuthDataStreamReadVars extends Copyable
{
    public int savedDataLeft;
    
    public int savedPtr;
    
    public TElAuthenticatedDataWriteStream owner;
    
    public byte[] Buffer;
    
    public int DataLeft;
    
    public int Ptr;
    
    public AuthDataStreamReadVars() { }
}
