/*
 * Exception type that forwards every constructor argument, unchanged and in order, to the
 * EObnoRixError constructor of the same signature, so all stored codes, messages and causes belong
 * to the parent. Its overload list matches those of the EElASN1 and EElAttrCertificateError types,
 * so a throw site can switch among them by changing only the class name.
 */
package obnorix.Base;

/**
 * Extends EObnoRixError directly, outside the EElASN1Error family; all constructors forward
 * their arguments unchanged.
 */
public class EElAlgorithmIdentifierError extends EObnoRixError
{
	
	public EElAlgorithmIdentifierError(int code, int content, String message)
	{
		super(code, content, message);
	}
	
	/**
	 * Unlike the three-argument form, this one puts code last; Java chooses between them by
	 * argument count, so both can exist side by side.
	 */
	public EElAlgorithmIdentifierError(int content, int bytePos, String message, int code)
	{
		super(content, bytePos, message, code);
	}
	
	public EElAlgorithmIdentifierError(int tagEnum, int tagClass, String tagValue, int tagConstructed, int classNo)
	{
		super(tagEnum, tagClass, tagValue, tagConstructed, classNo);
	}
	
	public EElAlgorithmIdentifierError(int tag, int tagclass, String tagvalue, int tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElAlgorithmIdentifierError(int Code, int Content, String message, String argMessage)
	{
		super(Code, Content, message, argMessage);
	}
	
	public EElAlgorithmIdentifierError(int tag, int tagclass, String tagvalue, String tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElAlgorithmIdentifierError(int Code, String Message)
	{
		super(Code, Message);
	}
	
	/**
	 * This form and the next two share (code, id, extCode) and append zero, one or two extData
	 * ints.
	 */
	public EElAlgorithmIdentifierError(int code, String id, int extCode)
	{
		super(code, id, extCode);
	}
	
	public EElAlgorithmIdentifierError(int code, String id, int extCode, int extData)
	{
		super(code, id, extCode, extData);
	}
	
	public EElAlgorithmIdentifierError(int code, String id, int extCode, int extData1, int extData2)
	{
		super(code, id, extCode, extData1, extData2);
	}
	
	public EElAlgorithmIdentifierError(int Code, String Message, int ExtCode, int ExtData1, int ExtData2, int ExtClass)
	{
		super(Code, Message, ExtCode, ExtData1, ExtData2, ExtClass);
	}
	
	public EElAlgorithmIdentifierError(int Code, String Message, int ExtCode, String ExtMessage)
	{
		super(Code, Message, ExtCode, ExtMessage);
	}
	
	public EElAlgorithmIdentifierError(int code, String s, Exception ex)
	{
		super(code, s, ex);
	}
	
	/**
	 * Three-argument String form, told apart from the (int, String, int) overload only by
	 * ExtName's String type.
	 */
	public EElAlgorithmIdentifierError(int Code, String Message, String ExtName)
	{
		super(Code, Message, ExtName);
	}
	
	public EElAlgorithmIdentifierError(int Code, String Message, String ExtName, int ExtCode)
	{
		super(Code, Message, ExtName, ExtCode);
	}
	
	public EElAlgorithmIdentifierError(int Code, String Message, String ExtName, int errorPos, int length)
	{
		super(Code, Message, ExtName, errorPos, length);
	}
	
	/**
	 * Two trailing Strings select this form; with a trailing int, the (int, String, String, int)
	 * overload above applies.
	 */
	public EElAlgorithmIdentifierError(int Code, String Message, String ExtName, String ExtMessage)
	{
		super(Code, Message, ExtName, ExtMessage);
	}
	
	public EElAlgorithmIdentifierError(int code, String message, boolean explanation)
	{
		super(code, message, explanation);
	}
	
	public EElAlgorithmIdentifierError(String Msg)
	{
		super(Msg);
	}
	
	public EElAlgorithmIdentifierError(String Msg, java.lang.Throwable E)
	{
		super(Msg, E);
	}
	
	/**
	 * Not varargs: callers must pass an Object[] explicitly, for example new Object[] {"id"}.
	 */
	public EElAlgorithmIdentifierError(String FormatStr, Object [] ArrayArgs)
	{
		super(FormatStr, ArrayArgs);
	}
	
	public EElAlgorithmIdentifierError(java.lang.Throwable E)
	{
		super(E);
	}
	
	/**
	 * The empty body still invokes EObnoRixError's no-argument constructor implicitly.
	 */
	public EElAlgorithmIdentifierError()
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
