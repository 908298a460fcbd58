/*
 * SASL LOGIN client: three processChallenge calls answer with an empty response, then the UserName
 * bytes, then the Password bytes, and getComplete turns true after the third. The challenge
 * contents are never examined, so each call is matched to a prompt only by its order.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElSASLLoginClient extends TElSASLClient
{
	
	/**
	 * Counts answered rounds, from 0 up to 3.
	 */
	int FStep;
	public TElSASLLoginClient()
	{
			
			this.FStep = 0;
	}


	static {
		
		fpc_init_typed_consts_helper();
	}


	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord _record)
		{
			super(_record);
		}
		
		
		public CreateInvoker(Object _instance, String _methodName, Class[] _paramClasses)
		{
			super(_instance, _methodName, _paramClasses);
		}
		
		
		public CreateInvoker()
		{
			super();
		}
		
		
		public final TElSASLLoginClient invoke()
		{
			return (TElSASLLoginClient)(this.invokeObjectFunc(new Object[]{}));
		}
		
		
	}
	
	
	public static TElSASLLoginClient create(java.lang.Class vClass)
	{
		CreateInvoker _invoker = new CreateInvoker();
		(new CreateInvoker(vClass, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(_invoker);
		return _invoker.invoke();
	}
	
	
	public static TElSASLLoginClient create__fpcvirtualclassmethod__(java.lang.Class vClass)
	{
		return new TElSASLLoginClient();
	}
	
	
	public static void  fpc_init_typed_consts_helper(){
	
	}
	
	/**
	 * FStep reaches 3 only after the password round.
	 */
	public boolean  getComplete()
	{
			return this.FStep > 2;
	}
	
	public String  getMechanismName()
	{
			return "LOGIN";
	}
	
	public final String  getPassword()
	{
			return this.getValue("Password");
	}
	
	public final String  getUserName()
	{
			return this.getValue("UserName");
	}
	
	/**
	 * Values come from requestValue, so a name that was never set is sent as an empty response.
	 * Calls after the third, or with a negative step, return an empty response.
	 */
	public void  processChallenge(byte[] Challenge, byte[][] Response)
	{
		Response[0] = null;
		Response[0] = new byte[0];
		if (FStep < 0)
			return;
		switch (this.FStep)
		{
			case 0: 
				FStep++;
				break;
			case 1: 
				Response[0] = SBUtils.bytesOfString(this.requestValue("UserName"));
				FStep++;
				break;
			case 2: 
				Response[0] = SBUtils.bytesOfString(this.requestValue("Password"));
				FStep++;
				break;
			default: 
				break;
		}
	}
	
	public final void  setPassword(String AValue)
	{
		this.setValue("Password", AValue);
	}
	
	public final void  setUserName(String AValue)
	{
		this.setValue("UserName", AValue);
	}
	
}
