/*
 * Declares the POP3 failure type of the Mail package. Its overloads are grouped by leading
 * parameters: a code followed by the subsystem name, a code and sub-code followed by the
 * subsystem, and message, cause or no-argument forms. A static initializer calls the empty
 * initTypedConsts when the class loads.
 */
package obnorix.Mail;

import obnorix.Base.EObnoRixError;

/**
 * POP3 error that derives directly from EObnoRixError, so a handler for that base type also
 * catches it. Every constructor passes its arguments unchanged to the matching superclass
 * constructor. Code, subsystem and message handling therefore live only in the base class, and
 * this class adds no fields or checks.
 */
public class EElPOP3Error extends EObnoRixError
{
	public EElPOP3Error(int _code, String subsystem)
	{
		super(_code, subsystem);
	}
	/**
	 * Adds an inner exception to the code and subsystem.
	 */
	public EElPOP3Error(int _code, String subsystem, Exception inner_exception)
	{
		super(_code, subsystem, inner_exception);
	}
	public EElPOP3Error(int _code, String subsystem, int code)
	{
		super(_code, subsystem, code);
	}
	public EElPOP3Error(int _code, String subsystem, int code, String subcode)
	{
		super(_code, subsystem, code, subcode);
	}
	public EElPOP3Error(int _code, String subsystem, boolean flag)
	{
		super(_code, subsystem, flag);
	}
	public EElPOP3Error(int _code, String subsystem, String code, String message)
	{
		super(_code, subsystem, code, message);
	}
	public EElPOP3Error(int _code, String subsystem, String code)
	{
		super(_code, subsystem, code);
	}
	public EElPOP3Error(int _code, String subsystem, String code, int subcode)
	{
		super(_code, subsystem, code, subcode);
	}
	public EElPOP3Error(int _code, String subsystem, String code, int subcode, int ecc)
	{
		super(_code, subsystem, code, subcode, ecc);
	}
	/**
	 * These overloads place the sub-code ahead of the subsystem name.
	 */
	public EElPOP3Error(int _code, int sub_code, String subsystem)
	{
		super(_code, sub_code, subsystem);
	}
	public EElPOP3Error(int _code, int sub_code, String subsystem, int code)
	{
		super(_code, sub_code, subsystem, code);
	}
	public EElPOP3Error(int _code, int sub_code, String subsystem, int code, int subcode)
	{
		super(_code, sub_code, subsystem, code, subcode);
	}
	public EElPOP3Error(int _code, int sub_code, String subsystem, int code, String message)
	{
		super(_code, sub_code, subsystem, code, message);
	}
	public EElPOP3Error(int _code, int sub_code, String subsystem, String code)
	{
		super(_code, sub_code, subsystem, code);
	}
	public EElPOP3Error(int _code, int sub_code, String subsystem, String code, String message)
	{
		super(_code, sub_code, subsystem, code, message);
	}
	public EElPOP3Error(int _code, String subsystem, int code, int subcode)
	{
		super(_code, subsystem, code, subcode);
	}
	public EElPOP3Error(int _code, String subsystem, int code, int subcode, int ecc)
	{
		super(_code, subsystem, code, subcode, ecc);
	}
	/**
	 * Accepts the most values of any overload, five integers after the subsystem, and passes all
	 * of them on unchanged.
	 */
	public EElPOP3Error(int _code, String subsystem, int code, int subcode, int ecc, int facility)
	{
		super(_code, subsystem, code, subcode, ecc, facility);
	}
	/**
	 * The forms from here on take a message, message arguments or a cause instead of numeric
	 * codes.
	 */
	public EElPOP3Error(String message, Object[] arguments)
	{
		super(message, arguments);
	}
	public EElPOP3Error(String message)
	{
		super(message);
	}
	public EElPOP3Error(String message, Throwable cause)
	{
		super(message, cause);
	}
	public EElPOP3Error(Throwable cause)
	{
		super(cause);
	}
	/**
	 * Uses the superclass no-argument constructor.
	 */
	public EElPOP3Error()
	{
	}
	/**
	 * Does nothing, yet it is still invoked once from the static block below.
	 */
	public static void initTypedConsts()
	{
	}
	static
	{
		initTypedConsts();
	}

}
