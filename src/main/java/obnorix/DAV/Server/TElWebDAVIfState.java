/*
 * Represents a condition from an If header list: a lock token or entity tag value, with FCondition
 * false when Not preceded it. The fields are set only through the three-argument constructor, and
 * Destroy clears the value string.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

public class TElWebDAVIfState extends DestructibleObject
{
	/**
	 State type
	*/
	protected TSBWebDAVIfStateType FType;
	/**
	 Negated or not?
	*/
	protected boolean FCondition;
	/**
	 State value (either locktoken or entitytag)
	*/
	protected String FValue;
	
	public TElWebDAVIfState(TSBWebDAVIfStateType AType, boolean ACondition, String AValue)
	{
		FType = AType;
		FCondition = ACondition;
		FValue = AValue;
	}
	
	public TElWebDAVIfState()
	{
	}
	
	
	@Override
	public void Destroy()
	{
		FValue = "";
		super.Destroy();
	}
	
	public TSBWebDAVIfStateType getAType()
	{
		TSBWebDAVIfStateType result = TSBWebDAVIfStateType.stLockToken;
		return FType;
	}
	
	public boolean getCondition()
	{
		return FCondition;
	}
	
	public String getValue()
	{
		return FValue;
	}
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
