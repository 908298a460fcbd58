/*
 * Runs a background loop that reads server responses through the client into a shared update
 * object, one round per start signal. Each response is handed to the client's doOnIdle until a
 * stopping token ends the round. Two manual-reset events coordinate with the caller: start sets
 * FStart to begin a round, and waitStop blocks on FStop, which execute sets when the round ends.
 * destroy terminates the thread and sets FStart so a waiting loop wakes and exits. execute then
 * frees both events and the update itself.
 */
package obnorix.Mail;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBUtils;
import obnorix.Base.TElThread;

public class TElIMAPIdleThread extends TElThread 
{
	protected TElIMAPClient FClient;
	protected ManualResetEvent FStart;
	protected ManualResetEvent FStop;
	protected TElIMAPIdleUpdate FUpdate;

	public TElIMAPIdleThread(TElIMAPClient client)
	{
		// The base constructor gets true and resume runs only after the events, update and client
		// are assigned, so execute never starts with them unset.
		super(true);
		this.FStart = new ManualResetEvent(false);
		this.FStop = new ManualResetEvent(false);
		this.FUpdate = new TElIMAPIdleUpdate();

		this.FClient = client;

		this.resume();
	}

	public static TElIMAPIdleThread create(Class typ, boolean createSuspended) 
	{
    	CreateInvoker invoker = new CreateInvoker();
    	// Resolves the static method named below on typ through CreateInvoker and invokes it with
    	// createSuspended.
    	new CreateInvoker(typ, "create__fpcvirtualclassmethod__", // NOI18N
    			new Class<?>[] {Class.class, Boolean.TYPE}).fpcDeepCopy(invoker);
    	return invoker.invoke(createSuspended);
    }

    public static TElIMAPIdleThread create__fpcvirtualclassmethod__(Class typ, boolean createSuspended) 
	{
		// This constructor creates neither event nor the update, so start and waitStop do nothing
		// on such a thread, since both check for null.
		return new TElIMAPIdleThread(createSuspended);
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public final void destroy() 
	{
		this.terminate();
		// Setting FStart after terminate wakes an execute loop blocked in waitOne so it can see
		// getTerminated and leave.
		this.start();
	}

	@Override
	public void execute() 
	{
		TSBIMAPToken token0 = TSBIMAPToken.imapUnknownToken;

		while (!this.getTerminated())
		{
			this.FStart.waitOne();
			// Resetting right after waking means each start call releases exactly one round.
			this.FStart.reset();
			try 
			{
				while (!this.getTerminated())
				{
					token0 = this.FClient.receiveResponse(this.FUpdate);
					// token ordinal 9 is skipped; ordinals 0, 2, 4, 6 and 8 end the idle wait
					if (token0.fpcOrdinal() == 9)
						continue;
					if (token0.fpcOrdinal() == 0 || token0.fpcOrdinal() == 2 || token0.fpcOrdinal() == 6
							|| token0.fpcOrdinal() == 4 || token0.fpcOrdinal() == 8)
						break;
					// The client's current mailbox state is copied into the update before the
					// handler runs, so the handler sees it alongside the parsed response.
					this.FUpdate.getMailBoxState().copyFrom(this.FClient.getMailBoxState());
					this.tryCallEvents();
				}
			} finally {
				// FStop is set however the round ends, including by an exception, so a caller in
				// waitStop is released.
				this.FStop.set();
			}
		} 		
		// Both events are set once more before being freed below, releasing any thread still
		// waiting on either.
		this.FStop.set();
		this.FStart.set();
		
		Object[] refObj = {this.FStop};
		SBUtils.freeAndNil(refObj);
		this.FStop = (ManualResetEvent)refObj[0];
		
		Object[] refObj0 = {this.FStart};
		SBUtils.freeAndNil(refObj0);
		this.FStart = (ManualResetEvent)refObj0[0];
		
		Object[] refObj1 = {this.FUpdate};
		SBUtils.freeAndNil(refObj1);
		this.FUpdate = (TElIMAPIdleUpdate)refObj1[0];
		
	}

	public final void start() 
	{
		if (this.FStart != null)
			this.FStart.set();	
	}

	public final void tryCallEvents() 
	{
		this.FClient.doOnIdle(this.FUpdate);
		// Emptying the update after the handler keeps the next response from being merged onto
		// data already delivered; the token is not reset by clear.
		this.FUpdate.clear();
	}

	public final void waitStop() 
	{
		if (this.FStop != null)
		{
			this.FStop.waitOne();
			// The reset after waking makes the next waitStop block until the following round ends.
			this.FStop.reset();
		}
	}

	public TElIMAPIdleThread(boolean cs)
	{
		super(cs);
	}

	public TElIMAPIdleThread()
	{
		super();
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker 
	{
		public CreateInvoker(MethodRecord __fpc_methodrecord_param) 
		{
			super(__fpc_methodrecord_param);
		}

		public CreateInvoker(Object __fpc_self_param, String __fpc_realmethodname_param, Class<?>[] __fpc_parameters_array) 
		{
			super(__fpc_self_param, __fpc_realmethodname_param, __fpc_parameters_array);
		}

		public CreateInvoker() 
		{
		}

		public final TElIMAPIdleThread invoke(boolean eventcheck) 
		{
			return (TElIMAPIdleThread)this.invokeObjectFunc(new Object[] {eventcheck});
		}
	}

}
