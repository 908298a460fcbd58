/*
 * SASL ANONYMOUS client: processChallenge moves FStep through two rounds, answering first with an
 * empty response and then with the AuthID value encoded as UTF-8. getComplete reports true once
 * both rounds have run. Later calls return an empty response and change nothing.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElSASLAnonymousClient extends TElSASLClient
{
	
	/**
	 * 0 before the first call, 1 after the empty initial response, and 2 once the AuthID has been
	 * sent.
	 */
	int FStep;
	public TElSASLAnonymousClient()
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
		
		
		public final TElSASLAnonymousClient invoke()
		{
			return (TElSASLAnonymousClient)(this.invokeObjectFunc(new Object[]{}));
		}
		
		
	}
	
	
	public static TElSASLAnonymousClient create(java.lang.Class vClass)
	{
		CreateInvoker _invoker = new CreateInvoker();
		(new CreateInvoker(vClass, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(_invoker);
		return _invoker.invoke();
	}
	
	
	public static TElSASLAnonymousClient create__fpcvirtualclassmethod__(java.lang.Class vClass)
	{
		return new TElSASLAnonymousClient();
	}
	
	
	public static void  fpc_init_typed_consts_helper(){
	
	}
	
	public final String  getAuthID()
	{
			return this.getValue("AuthID");
	}
	
	public boolean  getComplete()
	{
			return this.FStep > 1;
	}
	
	public String  getMechanismName()
	{
			return "ANONYMOUS";
	}
	
	/**
	 * Response is a one-element holder that is reset to an empty array on every call, and the
	 * Challenge content is never read. Example: AuthID "guest" gives a 5-byte response on the
	 * second call, while an unset AuthID gives an empty one.
	 */
	public void  processChallenge(byte[] Challenge, byte[][] Response)
	{
		String _authID = SBStrUtils.EmptyString;
		byte[] _responseBuffer = new byte[0];
		int _responseBufferSize = 0;
		Response[0] = null;
		Response[0] = new byte[0];
		// A negative step ends the call with the empty response already in place.
		if (FStep < 0)
			return;
		switch (this.FStep)
		{
			case 0: 
				FStep++;
				
				break;
			case 1: 
				_authID = this.requestValue("AuthID");
				_responseBuffer = SBStrUtils.strToUTF8(_authID);
				_responseBufferSize = (_responseBuffer != null) ? _responseBuffer.length : 0;
				if (_responseBufferSize > 0)
{
					Response[0] = (byte[])(ArrayHelper.resize((byte[])(Response[0]), new byte[(_responseBufferSize)], false, true));
					SBBufferUtils.sbMove((byte[])(_responseBuffer), 0, (byte[])(Response[0]), 0, _responseBufferSize);
}
				
				FStep++;
				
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
