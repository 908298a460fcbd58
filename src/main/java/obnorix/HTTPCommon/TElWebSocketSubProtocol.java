/*
 * A prioritised option that passes incoming messages to a handler and remembers the WebSocket base
 * that owns it; the owner is set when the option is added to a subprotocol collection.
 */
package obnorix.HTTPCommon;

public class TElWebSocketSubProtocol extends TElWebSocketOption 
{
    static 
	{
        fpc_init_typed_consts_helper();
    }

    protected TElWebSocketBase FOwner;
    protected TSBWSMsgReceivedEvent FOnMsgReceived = new TSBWSMsgReceivedEvent();

    public TElWebSocketSubProtocol()
	{
		super();
	}

	public TElWebSocketSubProtocol(int priority)
	{
		super(priority);
	}

    public final void doMsgReceived(TElWebSocketMessage Msg)
    {
        // The handler is invoked only when a method is bound, so with no handler set the message
        // is silently dropped.
        if (FOnMsgReceived.method.method != null)
            FOnMsgReceived.invoke(this, Msg);
    }

    public TSBWSMsgReceivedEvent getOnMessageReceived() 
    {
    	TSBWSMsgReceivedEvent result = new TSBWSMsgReceivedEvent();
    	FOnMsgReceived.fpcDeepCopy(result);
    	return result; 
    }
    
    public void setOnMessageReceived(TSBWSMsgReceivedEvent value) {	value.fpcDeepCopy(FOnMsgReceived); }
	
    public TElWebSocketBase getOwner() { return this.FOwner; }
	
    public TElWebSocketSubProtocol clone_3()
    {
        TElWebSocketSubProtocol result;
        result = null;
        result = new TElWebSocketSubProtocol();
        result.assign(this);
        // The clone shares the owner reference, but the message handler is not carried over.
        result.FOwner = FOwner;
        return result;
    }
    public static void fpc_init_typed_consts_helper() 
	{
	}


}
