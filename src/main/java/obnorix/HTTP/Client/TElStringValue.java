/*
 * Wraps one string in a TSBBaseObject so it can be held or passed as an object; Destroy releases
 * the string through SBUtils.releaseString and keeps whatever that call leaves in the array.
 */
package obnorix.HTTP.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElStringValue extends TSBBaseObject 
{
	String FValue;
	
	public String getValue() 
	{
		return FValue;
	}
	
	public void setValue(String value) 
	{
		FValue = value;
	}

	@Override
	public void Destroy()
	{
		String[] stringTempArr = new String[1];
		ArrayHelper.initStrings(stringTempArr, 0);
		stringTempArr[0] = FValue;
		SBUtils.releaseString(stringTempArr);
		FValue = stringTempArr[0];
	}
	
	public TElStringValue()
	{
		super();
	}
	
	public TElStringValue(String initValue)
	{
		this();
		FValue = initValue;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
