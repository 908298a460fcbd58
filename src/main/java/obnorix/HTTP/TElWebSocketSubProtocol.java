/*
 * Adds an owner reference and a message-received event to an option. doMsgReceived fires the event
 * only when a handler method is bound.
 */
package obnorix.HTTP;

public class TElWebSocketSubProtocol extends TElWebSocketOption
{
	protected TElWebSocketBase FOwner;
	protected TSBWSMsgReceivedEvent FOnMsgReceived = new TSBWSMsgReceivedEvent();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElWebSocketSubProtocol()
	{
		super();
	}
	public TElWebSocketSubProtocol(String name, int priority)
	{
		super(name, priority);
	}
	public static void fpc_init_typed_consts_helper()
	{

	}
	public TElWebSocketSubProtocol clone_3()
	{
		TElWebSocketSubProtocol result = new TElWebSocketSubProtocol();
		result.assign(this);
		// The owner is shared, not copied, and the event handler is not carried into the clone.
		result.FOwner = this.FOwner;
		return result;
	}

	public final void doMsgReceived(TElWebSocketMessage Msg)
	{
		if(FOnMsgReceived.method.method != null)
		{
			FOnMsgReceived.invoke((TElWebSocketSubProtocol)this,Msg);
		}
	}

	public TSBWSMsgReceivedEvent getOnMessageReceived()
	{
		TSBWSMsgReceivedEvent result = new TSBWSMsgReceivedEvent();
		// Returns a deep copy, so changing the result does not rebind this protocol;
		// setOnMessageReceived copies into the existing field in the same way.
		FOnMsgReceived.fpcDeepCopy(result);
		return result;
	}

	public TElWebSocketBase getOwner()
	{
		return FOwner;
	}

	public void setOnMessageReceived(TSBWSMsgReceivedEvent value)
	{
		value.fpcDeepCopy(FOnMsgReceived);
	}

}
