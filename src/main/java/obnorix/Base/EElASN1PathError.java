/*
 * Exception type reached by a two-step chain: each constructor passes its arguments unchanged to
 * the same-signature EElASN1Error constructor, which forwards them in turn to EObnoRixError. No
 * field or message logic lives here. The type adds only its class identity, which lets handlers
 * single it out.
 */
package obnorix.Base;

/**
 * Subclass of EElASN1Error, so handlers for that type or for EObnoRixError also catch it;
 * constructors only pass arguments up.
 */
public class EElASN1PathError extends EElASN1Error
{
	
	/**
	 * Three-argument form with code first; compare the four-argument form below, where code moves
	 * to the end.
	 */
	public EElASN1PathError(int code, int content, String message)
	{
		super(code, content, message);
	}
	
	public EElASN1PathError(int content, int bytePos, String message, int code)
	{
		super(content, bytePos, message, code);
	}
	
	public EElASN1PathError(int tagEnum, int tagClass, String tagValue, int tagConstructed, int classNo)
	{
		super(tagEnum, tagClass, tagValue, tagConstructed, classNo);
	}
	
	public EElASN1PathError(int tag, int tagclass, String tagvalue, int tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElASN1PathError(int Code, int Content, String message, String argMessage)
	{
		super(Code, Content, message, argMessage);
	}
	
	public EElASN1PathError(int tag, int tagclass, String tagvalue, String tagconstructed, String AMessage)
	{
		super(tag, tagclass, tagvalue, tagconstructed, AMessage);
	}
	
	public EElASN1PathError(int Code, String Message)
	{
		super(Code, Message);
	}
	
	public EElASN1PathError(int code, String id, int extCode)
	{
		super(code, id, extCode);
	}
	
	public EElASN1PathError(int code, String id, int extCode, int extData)
	{
		super(code, id, extCode, extData);
	}
	
	public EElASN1PathError(int code, String id, int extCode, int extData1, int extData2)
	{
		super(code, id, extCode, extData1, extData2);
	}
	
	public EElASN1PathError(int Code, String Message, int ExtCode, int ExtData1, int ExtData2, int ExtClass)
	{
		super(Code, Message, ExtCode, ExtData1, ExtData2, ExtClass);
	}
	
	public EElASN1PathError(int Code, String Message, int ExtCode, String ExtMessage)
	{
		super(Code, Message, ExtCode, ExtMessage);
	}
	
	public EElASN1PathError(int code, String s, Exception ex)
	{
		super(code, s, ex);
	}
	
	public EElASN1PathError(int Code, String Message, String ExtName)
	{
		super(Code, Message, ExtName);
	}
	
	public EElASN1PathError(int Code, String Message, String ExtName, int ExtCode)
	{
		super(Code, Message, ExtName, ExtCode);
	}
	
	public EElASN1PathError(int Code, String Message, String ExtName, int errorPos, int length)
	{
		super(Code, Message, ExtName, errorPos, length);
	}
	
	public EElASN1PathError(int Code, String Message, String ExtName, String ExtMessage)
	{
		super(Code, Message, ExtName, ExtMessage);
	}
	
	/**
	 * The boolean selects this overload over (int, String, String) and (int, String, int); what it
	 * does is decided in EObnoRixError.
	 */
	public EElASN1PathError(int code, String message, boolean explanation)
	{
		super(code, message, explanation);
	}
	
	public EElASN1PathError(String Msg)
	{
		super(Msg);
	}
	
	public EElASN1PathError(String Msg, java.lang.Throwable E)
	{
		super(Msg, E);
	}
	
	/**
	 * ArrayArgs is a plain array parameter, not varargs, so callers build the Object[] themselves,
	 * for example new Object[] {name, 5}.
	 */
	public EElASN1PathError(String FormatStr, Object [] ArrayArgs)
	{
		super(FormatStr, ArrayArgs);
	}
	
	public EElASN1PathError(java.lang.Throwable E)
	{
		super(E);
	}
	
	/**
	 * In this no-argument form, the implicit super() reaches EElASN1Error's no-argument
	 * constructor, which itself has an empty body.
	 */
	public EElASN1PathError()
	{
	}
	
	/**
	 * Runs the empty helper once at class load; nothing is initialised.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
