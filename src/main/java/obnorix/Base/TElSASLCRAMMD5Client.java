/*
 * SASL CRAM-MD5 client: the first processChallenge call yields an empty response. The second
 * computes HMAC-MD5 over the server challenge, keyed with the Password value, and answers with the
 * UserName, a space and the digest text. FStep counts the rounds, and getComplete turns true after
 * the second.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElSASLCRAMMD5Client extends TElSASLClient
{
	
	/**
	 * 0 before the first call, 1 while waiting for the server challenge, and 2 after the response
	 * has been built.
	 */
	int FStep;
	public TElSASLCRAMMD5Client()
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
		
		
		public final TElSASLCRAMMD5Client invoke()
		{
			return (TElSASLCRAMMD5Client)(this.invokeObjectFunc(new Object[]{}));
		}
		
		
	}
	
	
	public static TElSASLCRAMMD5Client create(java.lang.Class vClass)
	{
		CreateInvoker _invoker = new CreateInvoker();
		(new CreateInvoker(vClass, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(_invoker);
		return _invoker.invoke();
	}
	
	
	public static TElSASLCRAMMD5Client create__fpcvirtualclassmethod__(java.lang.Class vClass)
	{
		return new TElSASLCRAMMD5Client();
	}
	
	
	public static void  fpc_init_typed_consts_helper(){
	
	}
	
	public boolean  getComplete()
	{
			return this.FStep > 1;
	}
	
	public String  getMechanismName()
	{
			return "CRAM-MD5";
	}
	
	public final String  getPassword()
	{
			return this.getValue("Password");
	}
	
	public final String  getUserName()
	{
			return this.getValue("UserName");
	}
	
	public void  processChallenge(byte[] Challenge, byte[][] Response)
	{
		byte[] _bUser = new byte[0];
		int _bUserLen = 0;
		TMessageDigest128 _digest = new TMessageDigest128();
		byte[] _hmacdigest = new byte[0];
		byte[] _digestStr = new byte[0];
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
				// Only the digest round needs challenge data. A null or empty challenge here
				// raises an error and leaves FStep at 1, so the call can be repeated.
				if ((Challenge == null) || (((Challenge != null) ? Challenge.length : 0) == 0))
					throw new EElSASLError(47697, "Server challenge cannot be empty");
				
				_hmacdigest = SBUtils.bytesOfString(this.requestValue("Password"));
				SBHMAC.hashMACMD5(Challenge, ((Challenge != null) ? Challenge.length : 0), _hmacdigest).fpcDeepCopy(_digest);
				_bUser = SBUtils.bytesOfString(this.requestValue("UserName"));
				_bUserLen = (_bUser != null) ? _bUser.length : 0;
				// Sized as the user bytes, one separator byte and 32 bytes for the text form of
				// the 16-byte digest. Example: user name "user" gives 37 bytes: indices 0-3 hold
				// the name, 4 the space (byte 32), and 5-36 the digest.
				Response[0] = (byte[])(ArrayHelper.resize((byte[])(Response[0]), new byte[(_bUserLen + 32 + 1)], false, true));
				// With an empty user name the separator lands at index 0, so the response starts
				// with the space.
				if (_bUserLen <= 0)
					_bUserLen = 0;
				else
					SBBufferUtils.sbMove((byte[])(_bUser), 0, (byte[])(Response[0]), 0, _bUserLen);
				Response[0][_bUserLen] = 32;
				_digestStr = SBUtils.bytesOfString(SBBufferUtils.digestToStr128(_digest, true));
				SBBufferUtils.sbMove((byte[])(_digestStr), 0, (byte[])(Response[0]), _bUserLen + 1, (_digestStr != null) ? _digestStr.length : 0);
				++FStep;
				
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
