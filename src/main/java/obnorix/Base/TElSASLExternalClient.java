/*
 * SASL EXTERNAL client: when an AuthID value is set, the first processChallenge call sends it as
 * UTF-8 and completes at once. Without one, the first call sends an empty response and the second
 * call completes the exchange, again with an empty response. getComplete reads FComplete rather
 * than the step count.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElSASLExternalClient extends TElSASLClient
{
	
	/**
	 * Set by whichever round finishes the exchange, and false until then.
	 */
	boolean FComplete;
	int FStep;
	public TElSASLExternalClient()
	{
			
			this.FComplete = false;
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
		
		
		public final TElSASLExternalClient invoke()
		{
			return (TElSASLExternalClient)(this.invokeObjectFunc(new Object[]{}));
		}
		
		
	}
	
	
	public static TElSASLExternalClient create(java.lang.Class vClass)
	{
		CreateInvoker _invoker = new CreateInvoker();
		(new CreateInvoker(vClass, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(_invoker);
		return _invoker.invoke();
	}
	
	
	public static TElSASLExternalClient create__fpcvirtualclassmethod__(java.lang.Class vClass)
	{
		return new TElSASLExternalClient();
	}
	
	
	public static void  fpc_init_typed_consts_helper(){
	
	}
	
	public final String  getAuthID()
	{
			return this.getValue("AuthID");
	}
	
	public boolean  getComplete()
	{
			return this.FComplete;
	}
	
	public String  getMechanismName()
	{
			return "EXTERNAL";
	}
	
	public void  processChallenge(byte[] Challenge, byte[][] Response)
	{
		String s = SBStrUtils.EmptyString;
		byte[] data = new byte[0];
		int size = 0;
		Response[0] = null;
		Response[0] = new byte[0];
		if (FStep < 0)
			return;
		switch (this.FStep)
		{
			case 0: 
				s = this.requestValue("AuthID");
				// A null or empty AuthID skips the response and leaves FComplete false, so
				// completion waits for the next call.
				if (s != null && s.length() > 0)
				{
					data = SBStrUtils.strToUTF8(s);
					size = (data != null) ? data.length : 0;
					if (size > 0)
					{
						Response[0] = (byte[])(ArrayHelper.resize((byte[])(Response[0]), new byte[(size)], false, true));
						SBBufferUtils.sbMove((byte[])(data), 0, (byte[])(Response[0]), 0, size);
					}
					
					this.FComplete = true;
				}
				
				this.FStep++;
				
				break;
			case 1: 
				// Also reached by a second call after an AuthID was already sent; there it only
				// advances the step, since FComplete is already true.
				FStep++;
				this.FComplete = true;
				
				break;
			default: 
				break;
		}
	}
	
	public final void  setAuthID(String AValue)
	{
		this.setValue("AuthID", AValue);
	}
	
}
