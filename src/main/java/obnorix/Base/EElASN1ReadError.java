/*
 * Exception type with no state or behaviour of its own: each constructor that takes arguments
 * passes its values in order to the EObnoRixError constructor of the same shape. Code, message,
 * position and cause are all handled there. The no-argument constructor relies on the parent's
 * no-argument constructor.
 */
package obnorix.Base;

/**
 * Extends EObnoRixError directly, not EElASN1Error, so a catch for EElASN1Error does not
 * catch this type.
 */
public class EElASN1ReadError extends EObnoRixError
{
	
	public EElASN1ReadError(int code, int content, String message)
	{
		super(code, content, message);
	}
	
	/**
	 * Of the two int-int-String overloads, this four-argument one ends with code, while the
	 * three-argument one above starts with it, so the argument order must follow the chosen form.
	 */
	public EElASN1ReadError(int content, int bytePos, String message, int code)
	{
		super(content, bytePos, message, code);
	}
	
	public EElASN1ReadError(int tagEnum, int tagClass, String tagValue, int tagConstructed, int classNo)
	{
		super(tagEnum, tagClass, tagValue, tagConstructed, classNo);
	}
	
	public EElASN1ReadError(int tag, int tagclass, String tagvalue, int tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElASN1ReadError(int Code, int Content, String message, String argMessage)
	{
		super(Code, Content, message, argMessage);
	}
	
	public EElASN1ReadError(int tag, int tagclass, String tagvalue, String tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElASN1ReadError(int Code, String Message)
	{
		super(Code, Message);
	}
	
	/**
	 * This form and the next two share (code, id, extCode) and append zero, one or two extData
	 * ints.
	 */
	public EElASN1ReadError(int code, String id, int extCode)
	{
		super(code, id, extCode);
	}
	
	public EElASN1ReadError(int code, String id, int extCode, int extData)
	{
		super(code, id, extCode, extData);
	}
	
	public EElASN1ReadError(int code, String id, int extCode, int extData1, int extData2)
	{
		super(code, id, extCode, extData1, extData2);
	}
	
	public EElASN1ReadError(int Code, String Message, int ExtCode, int ExtData1, int ExtData2, int ExtClass)
	{
		super(Code, Message, ExtCode, ExtData1, ExtData2, ExtClass);
	}
	
	public EElASN1ReadError(int Code, String Message, int ExtCode, String ExtMessage)
	{
		super(Code, Message, ExtCode, ExtMessage);
	}
	
	public EElASN1ReadError(int code, String s, Exception ex)
	{
		super(code, s, ex);
	}
	
	public EElASN1ReadError(int Code, String Message, String ExtName)
	{
		super(Code, Message, ExtName);
	}
	
	public EElASN1ReadError(int Code, String Message, String ExtName, int ExtCode)
	{
		super(Code, Message, ExtName, ExtCode);
	}
	
	/**
	 * The two trailing ints, errorPos and length, go up unchanged; (5, "bad", "x", 12, 4) passes
	 * 12 and 4 as given.
	 */
	public EElASN1ReadError(int Code, String Message, String ExtName, int errorPos, int length)
	{
		super(Code, Message, ExtName, errorPos, length);
	}
	
	public EElASN1ReadError(int Code, String Message, String ExtName, String ExtMessage)
	{
		super(Code, Message, ExtName, ExtMessage);
	}
	
	public EElASN1ReadError(int code, String message, boolean explanation)
	{
		super(code, message, explanation);
	}
	
	public EElASN1ReadError(String Msg)
	{
		super(Msg);
	}
	
	public EElASN1ReadError(String Msg, java.lang.Throwable E)
	{
		super(Msg, E);
	}
	
	/**
	 * The arguments arrive as an Object[], not varargs, and a null array is passed up as it is.
	 */
	public EElASN1ReadError(String FormatStr, Object [] ArrayArgs)
	{
		super(FormatStr, ArrayArgs);
	}
	
	public EElASN1ReadError(java.lang.Throwable E)
	{
		super(E);
	}
	
	public EElASN1ReadError()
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
