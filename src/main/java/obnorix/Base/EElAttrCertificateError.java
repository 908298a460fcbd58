/*
 * Exception type with no fields or methods beyond forwarding constructors: each one passes its
 * arguments, in unchanged order, to the EObnoRixError constructor that shares its parameter list.
 * Its only effect is a distinct runtime type that catch clauses can match on.
 */
package obnorix.Base;

/**
 * Direct subclass of EObnoRixError; catching it does not catch the EElASN1 error types,
 * which are its siblings or their subclasses.
 */
public class EElAttrCertificateError extends EObnoRixError
{
	
	public EElAttrCertificateError(int code, int content, String message)
	{
		super(code, content, message);
	}
	
	/**
	 * The order here is content, bytePos, message, then code; callers using the three-argument
	 * form above put code first instead.
	 */
	public EElAttrCertificateError(int content, int bytePos, String message, int code)
	{
		super(content, bytePos, message, code);
	}
	
	public EElAttrCertificateError(int tagEnum, int tagClass, String tagValue, int tagConstructed, int classNo)
	{
		super(tagEnum, tagClass, tagValue, tagConstructed, classNo);
	}
	
	/**
	 * Here tagconstructed is an int and the last argument is a String message; with an int last
	 * argument, the classNo form above is used.
	 */
	public EElAttrCertificateError(int tag, int tagclass, String tagvalue, int tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElAttrCertificateError(int Code, int Content, String message, String argMessage)
	{
		super(Code, Content, message, argMessage);
	}
	
	public EElAttrCertificateError(int tag, int tagclass, String tagvalue, String tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElAttrCertificateError(int Code, String Message)
	{
		super(Code, Message);
	}
	
	public EElAttrCertificateError(int code, String id, int extCode)
	{
		super(code, id, extCode);
	}
	
	public EElAttrCertificateError(int code, String id, int extCode, int extData)
	{
		super(code, id, extCode, extData);
	}
	
	public EElAttrCertificateError(int code, String id, int extCode, int extData1, int extData2)
	{
		super(code, id, extCode, extData1, extData2);
	}
	
	/**
	 * Code and Message come first, followed by four ints ending in ExtClass.
	 */
	public EElAttrCertificateError(int Code, String Message, int ExtCode, int ExtData1, int ExtData2, int ExtClass)
	{
		super(Code, Message, ExtCode, ExtData1, ExtData2, ExtClass);
	}
	
	public EElAttrCertificateError(int Code, String Message, int ExtCode, String ExtMessage)
	{
		super(Code, Message, ExtCode, ExtMessage);
	}
	
	public EElAttrCertificateError(int code, String s, Exception ex)
	{
		super(code, s, ex);
	}
	
	public EElAttrCertificateError(int Code, String Message, String ExtName)
	{
		super(Code, Message, ExtName);
	}
	
	public EElAttrCertificateError(int Code, String Message, String ExtName, int ExtCode)
	{
		super(Code, Message, ExtName, ExtCode);
	}
	
	/**
	 * errorPos and length are passed up without checks, so negative or out-of-range values reach
	 * EObnoRixError as given.
	 */
	public EElAttrCertificateError(int Code, String Message, String ExtName, int errorPos, int length)
	{
		super(Code, Message, ExtName, errorPos, length);
	}
	
	public EElAttrCertificateError(int Code, String Message, String ExtName, String ExtMessage)
	{
		super(Code, Message, ExtName, ExtMessage);
	}
	
	/**
	 * The boolean explanation flag alone tells this form apart from the (int, String, String) and
	 * (int, String, int) forms.
	 */
	public EElAttrCertificateError(int code, String message, boolean explanation)
	{
		super(code, message, explanation);
	}
	
	public EElAttrCertificateError(String Msg)
	{
		super(Msg);
	}
	
	public EElAttrCertificateError(String Msg, java.lang.Throwable E)
	{
		super(Msg, E);
	}
	
	public EElAttrCertificateError(String FormatStr, Object [] ArrayArgs)
	{
		super(FormatStr, ArrayArgs);
	}
	
	/**
	 * In this cause-only form, any message or code that results is set by EObnoRixError.
	 */
	public EElAttrCertificateError(java.lang.Throwable E)
	{
		super(E);
	}
	
	public EElAttrCertificateError()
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
