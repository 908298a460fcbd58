/*
 * Holds a named option with an active flag, a priority and a parameter string; new options start
 * active with an empty parameter string. assign copies those four fields, and clone_2 builds a new
 * instance through assign, so fields added by subclasses are not carried over.
 */
package obnorix.HTTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TElWebSocketOption extends DestructibleObject
{
	String FName;
	boolean FActive;
	int FPriority;
	String FParamStr;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElWebSocketOption()
	{
		super();
		FName = "";
		FActive = true;
		FPriority = 0;
		FParamStr = "";
	}

	public TElWebSocketOption(String name, int priority)
	{
		super();
		FName = name;
		FActive = true;
		FPriority = priority;
		FParamStr = "";
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	@Override
	public void Destroy() 
	{
		String[] tempRefFParamStr = new String[1];
		// SBUtils.releaseString works on a one-element holder, and the field takes back whatever
		// value it leaves there.
		ArrayHelper.initStrings(tempRefFParamStr, 0);
		tempRefFParamStr[0] = FParamStr;
		SBUtils.releaseString(tempRefFParamStr);
		FParamStr = tempRefFParamStr[0];
		super.Destroy();
	}

	public void assign(TElWebSocketOption ext)
	{
		FName = ext.FName;
		FActive = ext.FActive;
		FPriority = ext.FPriority;
		// The strings are shared references, which is fine because Java strings are immutable.
		FParamStr = ext.FParamStr;
	}

	public TElWebSocketOption clone_2()
	{
		TElWebSocketOption result = new TElWebSocketOption();
		result.assign(this);


		return result;
	}

	public boolean getActive()
	{
		return FActive;
	}

	public String getName()
	{
		return FName;
	}

	public String getParamStr()
	{
		return FParamStr;
	}

	public int getPriority()
	{
		return FPriority;
	}

	public void setActive(boolean value)
	{
		FActive = value;
	}

	public final void setName(String value)
	{
		FName = value;
	}

	public void setParamStr(String value)
	{
		FParamStr = value;
	}


	public void setPriority(int value)
	{
		FPriority = value;
	}

}
