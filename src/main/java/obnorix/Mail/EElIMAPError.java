/*
 * Declares the IMAP failure type of the Mail package. Its constructor overloads are grouped by
 * leading parameters: a code followed by the subsystem, a code and sub-code followed by the
 * subsystem, and message, cause or no-argument forms. The static initializer runs an empty
 * initTypedConsts once when the class loads.
 */
package obnorix.Mail;

import obnorix.Base.EObnoRixError;

/**
 * IMAP error that derives directly from EObnoRixError, so a handler for that base type also
 * catches it. Every constructor passes its arguments unchanged to the matching superclass
 * constructor. Code, subsystem and message handling therefore live only in the base class, and
 * this class adds no fields or checks.
 */
public class EElIMAPError extends EObnoRixError
{
	public EElIMAPError(int _code, String subsystem)
	{
		super(_code, subsystem);
	}
	/**
	 * Carries an inner exception along with the code and subsystem.
	 */
	public EElIMAPError(int _code, String subsystem, Exception inner_exception)
	{
		super(_code, subsystem, inner_exception);
	}
	public EElIMAPError(int _code, String subsystem, int code)
	{
		super(_code, subsystem, code);
	}
	public EElIMAPError(int _code, String subsystem, int code, String subcode)
	{
		super(_code, subsystem, code, subcode);
	}
	public EElIMAPError(int _code, String subsystem, boolean flag)
	{
		super(_code, subsystem, flag);
	}
	public EElIMAPError(int _code, String subsystem, String code, String message)
	{
		super(_code, subsystem, code, message);
	}
	public EElIMAPError(int _code, String subsystem, String code)
	{
		super(_code, subsystem, code);
	}
	public EElIMAPError(int _code, String subsystem, String code, int subcode)
	{
		super(_code, subsystem, code, subcode);
	}
	public EElIMAPError(int _code, String subsystem, String code, int subcode, int ecc)
	{
		super(_code, subsystem, code, subcode, ecc);
	}
	/**
	 * From here the sub-code comes before the subsystem name, the reverse of the overloads that
	 * precede it.
	 */
	public EElIMAPError(int _code, int sub_code, String subsystem)
	{
		super(_code, sub_code, subsystem);
	}
	public EElIMAPError(int _code, int sub_code, String subsystem, int code)
	{
		super(_code, sub_code, subsystem, code);
	}
	public EElIMAPError(int _code, int sub_code, String subsystem, int code, int subcode)
	{
		super(_code, sub_code, subsystem, code, subcode);
	}
	public EElIMAPError(int _code, int sub_code, String subsystem, int code, String message)
	{
		super(_code, sub_code, subsystem, code, message);
	}
	public EElIMAPError(int _code, int sub_code, String subsystem, String code)
	{
		super(_code, sub_code, subsystem, code);
	}
	public EElIMAPError(int _code, int sub_code, String subsystem, String code, String message)
	{
		super(_code, sub_code, subsystem, code, message);
	}
	public EElIMAPError(int _code, String subsystem, int code, int subcode)
	{
		super(_code, subsystem, code, subcode);
	}
	public EElIMAPError(int _code, String subsystem, int code, int subcode, int ecc)
	{
		super(_code, subsystem, code, subcode, ecc);
	}
	/**
	 * The widest overload, with five integers besides the subsystem, all handed on in the same
	 * order.
	 */
	public EElIMAPError(int _code, String subsystem, int code, int subcode, int ecc, int facility)
	{
		super(_code, subsystem, code, subcode, ecc, facility);
	}
	/**
	 * The overloads from here on take no numeric code, only a message, arguments or a cause.
	 */
	public EElIMAPError(String message, Object[] arguments)
	{
		super(message, arguments);
	}
	public EElIMAPError(String message)
	{
		super(message);
	}
	public EElIMAPError(String message, Throwable cause)
	{
		super(message, cause);
	}
	public EElIMAPError(Throwable cause)
	{
		super(cause);
	}
	/**
	 * Relies on the superclass no-argument constructor.
	 */
	public EElIMAPError()
	{
	}
	/**
	 * Empty hook that the static initializer runs once when the class is loaded.
	 */
	public static void initTypedConsts()
	{
	}
	static
	{
		initTypedConsts();
	}

}
