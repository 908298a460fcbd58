/*
 * Abstract base that declares IElTransport's open, close, dataAvailable and getActive without
 * implementing any of them, leaving all transport behaviour to subclasses.
 */
package obnorix.Base;

public abstract class TElTransportControlBase extends TSBBaseObject implements IElTransport
{
    @Override
    public abstract void close(boolean force);
    
    @Override
    public abstract void dataAvailable();
    
    @Override
    public abstract boolean getActive();
    
    @Override
    public abstract void open();
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
        
    }
}


// IElTransport
//
//  Base class for objects implementing IElTransport interface
