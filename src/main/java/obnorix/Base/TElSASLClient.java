/*
 * Base class for SASL mechanism clients. Each subclass drives its own exchange through
 * processChallenge and reads credentials by name from FValues, a case-insensitive list of
 * name=value entries filled by setValue. The one-argument requestValue reads only that list; the
 * two-argument form asks the OnGetValue handler instead. wrapData and unwrapData copy bytes
 * unchanged, matching the default auth-only security level. create dispatches through an invoker
 * to the given class's create__fpcvirtualclassmethod__, which returns null for this abstract base.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;
import app.crypto.support.VirtualClassMethodInvoker;

public abstract class TElSASLClient extends TSBBaseObject
{
	
	protected TSBSASLChallengeEvent FOnChallenge;
	protected TSBSASLGetValueEvent FOnGetValue;
	protected TElStringList FValues;

	static {
		
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the stored value, or an empty string when the name was never set. An empty or null
	 * name raises an error through valueExists.
	 */
	public String  requestValue(String Name)
	{
			String result = SBStrUtils.EmptyString;
			if (this.valueExists(Name))
{
				result = this.FValues.value(SBStrUtils.lowerCase(Name));
}
			
			return result;
	}
	
	/**
	 * Returns false with an empty Value when no OnGetValue handler is attached. Otherwise it
	 * passes the handler's answer back through Value[0] and returns true.
	 */
	public boolean  requestValue(String Name, String[] Value)
	{
			boolean result = false;
			Value[0] = null;
			Value[0] = "";
			result = this.FOnGetValue.method.method != null;
			if (result)
{
				String[] tempVar1830 = new String[1];
				ArrayHelper.fill(tempVar1830, 0);
				this.FOnGetValue.invoke(Name, tempVar1830);
				Value[0] = tempVar1830[0];
			}
			
			return result;
	}
	
	public TElSASLClient()
	{
			
			this.FOnChallenge = new TSBSASLChallengeEvent();
			this.FOnGetValue = new TSBSASLGetValueEvent();
			this.FValues =new TElStringList();
			this.FValues.setCaseSensitive(false);
	}


	public abstract boolean  getComplete(); 
	
	public abstract String  getMechanismName(); 
	
	public TSBSASLSecurityLevel  getSecurityLevel()
	{
			return TSBSASLSecurityLevel.saslAuthOnly;
	}
	
	public abstract void  processChallenge(byte[] Challenge, byte[][] Response); 
	
	/**
	 * Copies Size bytes only when the caller's OutputSize is at least Size and the output array
	 * holds OutputSize plus OutputOffset bytes. OutputSize is set to Size either way, so a false
	 * result tells the caller how much room is needed. Example: Size 10 with OutputSize 8 returns
	 * false and sets OutputSize to 10.
	 */
	public boolean  unwrapData(byte[] Buffer, int Index, int Size, byte[][] Output, int OutputOffset, int[] OutputSize)
	{
			boolean result = false;
			byte[] _output = new byte[0];
			_output = Output[0];
			result = (OutputSize[0] >= Size) && ((((_output != null) ? _output.length : 0) >= (OutputSize[0] + OutputOffset)));
			if (result)
{
				SBBufferUtils.sbMove((byte[])(Buffer), Index, (byte[])(_output), OutputOffset, Size);
}
			
			Output[0] = _output;
			OutputSize[0] = Size;
			return result;
	}
	
	/**
	 * Same size checks and copy as unwrapData; the data passes through unchanged.
	 */
	public boolean  wrapData(byte[] Buffer, int Index, int Size, byte[][] Output, int OutputOffset, int[] OutputSize)
	{
			boolean result = false;
			byte[] _output = new byte[0];
			_output = Output[0];
			result = (OutputSize[0] >= Size) && ((((_output != null) ? _output.length : 0) >= (OutputSize[0] + OutputOffset)));
			if (result)
{
				SBBufferUtils.sbMove((byte[])(Buffer), Index, (byte[])(_output), OutputOffset, Size);
}
			
			Output[0] = _output;
			OutputSize[0] = Size;
			return result;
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
		
		
		public final TElSASLClient invoke()
		{
			return (TElSASLClient)(this.invokeObjectFunc(new Object[]{}));
		}
		
		
	}
	
	
	public static TElSASLClient create(java.lang.Class vClass)
	{
		CreateInvoker _invoker = new CreateInvoker();
		(new CreateInvoker(vClass, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(_invoker);
		return _invoker.invoke();
	}
	
	
	public static TElSASLClient create__fpcvirtualclassmethod__(java.lang.Class vClass)
	{
		return null;
	}
	
	
	public static void  fpc_init_typed_consts_helper(){
	
	}
	
	public void  Destroy()
	{
		Object[] tempObjs1831 = new Object[]{this.FValues};
		SBUtils.freeAndNil(tempObjs1831);
		this.FValues = (TElStringList)tempObjs1831[0];
		super.Destroy();
	}
	
	public void  doChallenge(TElStringList Challenge)
	{
		if (this.FOnChallenge.method.method != null)
			this.FOnChallenge.invoke(Challenge);
		
	}
	
	public final String  getValue(String Name)
	{
		try
		{
			if (Name == null || Name.length() == 0)
				throw new java.lang.Exception("Value name cannot be empty");
			
			return this.FValues.value(SBStrUtils.lowerCase(Name));
		}
		catch (java.lang.Throwable e)
		{
			throw sneakyThrow(e);
		}
		
	}
	
	/**
	 * Returns a copy of the handler record, so changing the result does not affect this client;
	 * the setters likewise copy into the record held here.
	 */
	public TSBSASLChallengeEvent  getOnChallenge()
	{
			TSBSASLChallengeEvent _temp = new TSBSASLChallengeEvent();
			this.FOnChallenge.fpcDeepCopy(_temp);
			return _temp;
	}
	
	public TSBSASLGetValueEvent  getOnGetValue()
	{
			TSBSASLGetValueEvent _temp = new TSBSASLGetValueEvent();
			this.FOnGetValue.fpcDeepCopy(_temp);
			return _temp;
	}
	
	public void  setOnChallenge(TSBSASLChallengeEvent value)
	{
		value.fpcDeepCopy(this.FOnChallenge);
	}
	
	public void  setOnGetValue(TSBSASLGetValueEvent value)
	{
		value.fpcDeepCopy(this.FOnGetValue);
	}
	
	/**
	 * Removes an existing entry with the same name first, so repeated calls keep one entry per
	 * name. It then appends a new entry built from Name, "=" and Value.
	 */
	public final void  setValue(String Name, String Value)
	{
		try
		{
			if (Name == null || Name.length() == 0)
				throw new java.lang.Exception("Value name cannot be empty");
			
			int idx = this.FValues.indexOfName(SBStrUtils.lowerCase(Name));
			if (idx != -1)
{
				this.FValues.removeAt(idx);
}
			
			String[] tempVar1832 = new String[1];
			ArrayHelper.fill(tempVar1832, 0);
			tempVar1832[0] = "";
			String[] tempVar1833 = new String[]{Name, "=", Value};
			ArrayHelper.append(tempVar1832, tempVar1833);
			this.FValues.add(tempVar1832[0]);
		}
		catch (java.lang.Throwable e)
		{
			throw sneakyThrow(e);
		}
		
	}
	
	public boolean  valueExists(String Name)
	{
		try
		{
			if (Name == null || Name.length() == 0)
				throw new java.lang.Exception("Value name cannot be empty");
			
			return this.FValues.indexOfName(SBStrUtils.lowerCase(Name)) != -1;
		}
		catch (java.lang.Throwable e)
		{
			throw sneakyThrow(e);
		}
		
	}
	
	// Rethrows a checked exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException  sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
	
}
