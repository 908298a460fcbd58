/*
 * Declares the contract for encoding a TElKMIPNode tree to a byte array or stream, and for
 * decoding a buffer or stream into a caller-supplied node.
 */
package obnorix.KMIP;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

abstract public class TElKMIPEncoder extends TSBBaseObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public abstract byte[] encode(TElKMIPNode Node);
    
    public abstract void encode(TElKMIPNode Node, TElStream OutStream);
    
    public abstract void decode(byte[] Buffer, TElKMIPNode OutNode);
    
    public abstract void decode(TElStream InStream, TElKMIPNode OutNode);
    
    public static void fpc_init_typed_consts_helper(){}

}
