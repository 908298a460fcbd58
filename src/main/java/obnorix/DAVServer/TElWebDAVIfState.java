package obnorix.DAVServer;

import app.crypto.support.EventSender;

/**
 * Represents a single If-header resource check state
 */
public class TElWebDAVIfState extends EventSender
{
	protected TSBWebDAVIfStateType FType;
	protected boolean FCondition;
	protected String FValue;

	/**
	 * Creates an instance of TElWebDAVIfState
	 */
	public TElWebDAVIfState()
	{
		super();
	}

	/**
	 * aType says whether value is an entity tag or a lock token. The If parser passes condition
	 * false for states that follow Not.
	 */
	public TElWebDAVIfState(TSBWebDAVIfStateType aType, boolean condition, String value)
	{
		FType = aType;
		FCondition = condition;
		FValue = value;
	}
	@Override
	public void Destroy()
	{
		FValue = "";
		super.Destroy();
	}

	/**
	 * The state type
	 */
	public TSBWebDAVIfStateType getAType()
	{
		return FType;
	}

	/**
	 * The target TRUE/FALSE value (TRUE = should/must match the value, FALSE = should/must not match the value)
	 */
	public boolean getCondition()
	{
		return FCondition;
	}

	/**
	 * The check value
	 */
	public String getValue()
	{
		return FValue;
	}


}
