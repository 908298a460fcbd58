/*
 * Exception type whose constructors only relay: each one calls the EElASN1Error constructor with
 * the same parameter list, and that class passes the values on to EObnoRixError. Because every
 * constructor calls a matching parent signature, any change to a parent signature must be mirrored
 * here, or this class will fail to compile.
 */
package obnorix.Base;

/**
 * Subclass of EElASN1Error; catching that parent, or EObnoRixError, also catches this.
 * Constructors add no state and only forward.
 */
public class EElASN1RestrictionViolationError extends EElASN1Error
{
	
	/**
	 * content and code are both ints, so the compiler cannot catch a swapped pair; the order here
	 * is code, content, then message.
	 */
	public EElASN1RestrictionViolationError(int code, int content, String message)
	{
		super(code, content, message);
	}
	
	public EElASN1RestrictionViolationError(int content, int bytePos, String message, int code)
	{
		super(content, bytePos, message, code);
	}
	
	public EElASN1RestrictionViolationError(int tagEnum, int tagClass, String tagValue, int tagConstructed, int classNo)
	{
		super(tagEnum, tagClass, tagValue, tagConstructed, classNo);
	}
	
	/**
	 * Chosen when the last argument is a String; an int last argument selects the classNo overload
	 * above instead.
	 */
	public EElASN1RestrictionViolationError(int tag, int tagclass, String tagvalue, int tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElASN1RestrictionViolationError(int Code, int Content, String message, String argMessage)
	{
		super(Code, Content, message, argMessage);
	}
	
	public EElASN1RestrictionViolationError(int tag, int tagclass, String tagvalue, String tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElASN1RestrictionViolationError(int Code, String Message)
	{
		super(Code, Message);
	}
	
	public EElASN1RestrictionViolationError(int code, String id, int extCode)
	{
		super(code, id, extCode);
	}
	
	public EElASN1RestrictionViolationError(int code, String id, int extCode, int extData)
	{
		super(code, id, extCode, extData);
	}
	
	public EElASN1RestrictionViolationError(int code, String id, int extCode, int extData1, int extData2)
	{
		super(code, id, extCode, extData1, extData2);
	}
	
	/**
	 * In this six-argument form, four ints follow Code and Message, and the last of them is
	 * ExtClass; (1, "m", 2, 3, 4, 5) passes 5 as ExtClass.
	 */
	public EElASN1RestrictionViolationError(int Code, String Message, int ExtCode, int ExtData1, int ExtData2, int ExtClass)
	{
		super(Code, Message, ExtCode, ExtData1, ExtData2, ExtClass);
	}
	
	public EElASN1RestrictionViolationError(int Code, String Message, int ExtCode, String ExtMessage)
	{
		super(Code, Message, ExtCode, ExtMessage);
	}
	
	/**
	 * The cause is typed Exception, so this overload cannot take an Error; such a cause must go
	 * through the (String, Throwable) constructor.
	 */
	public EElASN1RestrictionViolationError(int code, String s, Exception ex)
	{
		super(code, s, ex);
	}
	
	public EElASN1RestrictionViolationError(int Code, String Message, String ExtName)
	{
		super(Code, Message, ExtName);
	}
	
	public EElASN1RestrictionViolationError(int Code, String Message, String ExtName, int ExtCode)
	{
		super(Code, Message, ExtName, ExtCode);
	}
	
	public EElASN1RestrictionViolationError(int Code, String Message, String ExtName, int errorPos, int length)
	{
		super(Code, Message, ExtName, errorPos, length);
	}
	
	public EElASN1RestrictionViolationError(int Code, String Message, String ExtName, String ExtMessage)
	{
		super(Code, Message, ExtName, ExtMessage);
	}
	
	public EElASN1RestrictionViolationError(int code, String message, boolean explanation)
	{
		super(code, message, explanation);
	}
	
	public EElASN1RestrictionViolationError(String Msg)
	{
		super(Msg);
	}
	
	public EElASN1RestrictionViolationError(String Msg, java.lang.Throwable E)
	{
		super(Msg, E);
	}
	
	public EElASN1RestrictionViolationError(String FormatStr, Object [] ArrayArgs)
	{
		super(FormatStr, ArrayArgs);
	}
	
	public EElASN1RestrictionViolationError(java.lang.Throwable E)
	{
		super(E);
	}
	
	/**
	 * The empty body still runs EElASN1Error's no-argument constructor through the implicit
	 * super().
	 */
	public EElASN1RestrictionViolationError()
	{
	}
	
	/**
	 * Calls the empty static helper once, when the class is first initialised.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
