/*
 * Bundles what one idle notification carries: a token, a mailbox state, a list of changed messages
 * and a list of expunged messages. The two lists are created with opposite modes. add merges
 * another update into this one, and clear empties the state and both lists but keeps the token.
 * Destroy frees the three owned objects before the base Destroy.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TElIMAPIdleUpdate extends DestructibleObject 
{
	protected TSBIMAPToken FToken;
	protected TElIMAPMailBoxState FMailBoxState;
	protected TElIMAPFetchResponse FChangedMessages;
	protected TElIMAPFetchResponse FExpungedMessages;

	public TElIMAPIdleUpdate()
	{
		this.FMailBoxState = new TElIMAPMailBoxState();
		// These modes are what append compares against; a source list in the other mode makes
		// append clear this list first.
		this.FChangedMessages = new TElIMAPFetchResponse(true);
		this.FExpungedMessages = new TElIMAPFetchResponse(false);
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() 
	{
		Object[] refObj = {this.FMailBoxState};
		SBUtils.freeAndNil(refObj);
		this.FMailBoxState = (TElIMAPMailBoxState)refObj[0];
		
		Object[] refObj0 = {this.FChangedMessages};
		SBUtils.freeAndNil(refObj0);
		this.FChangedMessages = (TElIMAPFetchResponse)refObj0[0];
		
		Object[] refObj1 = {this.FExpungedMessages};
		SBUtils.freeAndNil(refObj1);
		this.FExpungedMessages = (TElIMAPFetchResponse)refObj1[0];
		
		super.Destroy();
	}

	public final void add(TElIMAPIdleUpdate update) 
	{
		// Token and mailbox state are overwritten by the incoming update, while both message lists
		// are merged by ID through append.
		this.FToken = update.getToken();
		this.FMailBoxState.copyFrom(update.getMailBoxState());
		this.FChangedMessages.append(update.getChangedMessages());
		this.FExpungedMessages.append(update.getExpungedMessages());
	}

	public final void clear() 
	{
		// FToken is left as it is; only setToken or add change it.
		this.FMailBoxState.clear();
		this.FChangedMessages.clear();
		this.FExpungedMessages.clear();
	}

	public TElIMAPFetchResponse getChangedMessages() 
	{
		return this.FChangedMessages;
	}

	public TElIMAPFetchResponse getExpungedMessages() 
	{
		return this.FExpungedMessages;
	}

	public TElIMAPMailBoxState getMailBoxState() 
	{
		return this.FMailBoxState;
	}

	public TSBIMAPToken getToken() 
	{
		TSBIMAPToken result = TSBIMAPToken.imapUnknownToken;
		result = this.FToken;
		return result;
	}

	public void setToken(TSBIMAPToken value) 
	{
		this.FToken = value;
	}

}
