/*
 * Exception type whose constructors hold no logic of their own: each one that takes arguments
 * hands them, in the same order, to the EObnoRixError constructor of the same signature, and the
 * no-argument one relies on the parent's no-argument constructor. Message text, codes and causes
 * are therefore stored and formatted wholly by EObnoRixError.
 */
package obnorix.Base;

/**
 * Parent of EElASN1PathError and EElASN1RestrictionViolationError, so catching it catches both;
 * each constructor passes its arguments to EObnoRixError in the same order.
 */
public class EElASN1Error extends EObnoRixError
{
	
	public EElASN1Error(int code, int content, String message)
	{
		super(code, content, message);
	}
	
	/**
	 * Here content comes first and code comes last; because all three are ints, passing (code,
	 * pos, msg, content) out of habit would silently swap the values.
	 */
	public EElASN1Error(int content, int bytePos, String message, int code)
	{
		super(content, bytePos, message, code);
	}
	
	/**
	 * This overload and the next differ only in the last argument: an int selects this one and a
	 * String selects the next, so (1, 2, "v", 3, 4) lands here.
	 */
	public EElASN1Error(int tagEnum, int tagClass, String tagValue, int tagConstructed, int classNo)
	{
		super(tagEnum, tagClass, tagValue, tagConstructed, classNo);
	}
	
	public EElASN1Error(int tag, int tagclass, String tagvalue, int tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElASN1Error(int Code, int Content, String message, String argMessage)
	{
		super(Code, Content, message, argMessage);
	}
	
	/**
	 * tagconstructed is a String here, against an int in the two overloads above; Java picks among
	 * them by the static argument types.
	 */
	public EElASN1Error(int tag, int tagclass, String tagvalue, String tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElASN1Error(int Code, String Message)
	{
		super(Code, Message);
	}
	
	public EElASN1Error(int code, String id, int extCode)
	{
		super(code, id, extCode);
	}
	
	public EElASN1Error(int code, String id, int extCode, int extData)
	{
		super(code, id, extCode, extData);
	}
	
	public EElASN1Error(int code, String id, int extCode, int extData1, int extData2)
	{
		super(code, id, extCode, extData1, extData2);
	}
	
	public EElASN1Error(int Code, String Message, int ExtCode, int ExtData1, int ExtData2, int ExtClass)
	{
		super(Code, Message, ExtCode, ExtData1, ExtData2, ExtClass);
	}
	
	public EElASN1Error(int Code, String Message, int ExtCode, String ExtMessage)
	{
		super(Code, Message, ExtCode, ExtMessage);
	}
	
	/**
	 * Takes Exception rather than Throwable, so a cause typed only as Throwable must use the
	 * (String, Throwable) form instead.
	 */
	public EElASN1Error(int code, String s, Exception ex)
	{
		super(code, s, ex);
	}
	
	public EElASN1Error(int Code, String Message, String ExtName)
	{
		super(Code, Message, ExtName);
	}
	
	public EElASN1Error(int Code, String Message, String ExtName, int ExtCode)
	{
		super(Code, Message, ExtName, ExtCode);
	}
	
	public EElASN1Error(int Code, String Message, String ExtName, int errorPos, int length)
	{
		super(Code, Message, ExtName, errorPos, length);
	}
	
	public EElASN1Error(int Code, String Message, String ExtName, String ExtMessage)
	{
		super(Code, Message, ExtName, ExtMessage);
	}
	
	public EElASN1Error(int code, String message, boolean explanation)
	{
		super(code, message, explanation);
	}
	
	public EElASN1Error(String Msg)
	{
		super(Msg);
	}
	
	public EElASN1Error(String Msg, java.lang.Throwable E)
	{
		super(Msg, E);
	}
	
	public EElASN1Error(String FormatStr, Object [] ArrayArgs)
	{
		super(FormatStr, ArrayArgs);
	}
	
	public EElASN1Error(java.lang.Throwable E)
	{
		super(E);
	}
	
	public EElASN1Error()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
