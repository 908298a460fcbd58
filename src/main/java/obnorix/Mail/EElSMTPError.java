/*
 * Declares the SMTP failure type of the Mail package. Like the IMAP and POP3 types, its overloads
 * are grouped as a code then the subsystem, a code and sub-code then the subsystem, and message,
 * cause or no-argument forms. An empty initTypedConsts runs from its static initializer.
 */
package obnorix.Mail;

import obnorix.SSL.Client.EElSSLCmdClientError;

/**
 * SMTP error that derives from EElSSLCmdClientError rather than EObnoRixError directly, so
 * a handler for EElSSLCmdClientError also catches it. Each constructor only forwards its arguments
 * to the matching superclass constructor, and this class adds no fields or checks.
 */
public class EElSMTPError extends EElSSLCmdClientError
{
	public EElSMTPError(int _code, String subsystem)
	{
		super(_code, subsystem);
	}
	/**
	 * Keeps an inner exception alongside the code and subsystem.
	 */
	public EElSMTPError(int _code, String subsystem, Exception inner_exception)
	{
		super(_code, subsystem, inner_exception);
	}
	public EElSMTPError(int _code, String subsystem, int code)
	{
		super(_code, subsystem, code);
	}
	public EElSMTPError(int _code, String subsystem, int code, String subcode)
	{
		super(_code, subsystem, code, subcode);
	}
	public EElSMTPError(int _code, String subsystem, boolean flag)
	{
		super(_code, subsystem, flag);
	}
	public EElSMTPError(int _code, String subsystem, String code, String message)
	{
		super(_code, subsystem, code, message);
	}
	public EElSMTPError(int _code, String subsystem, String code)
	{
		super(_code, subsystem, code);
	}
	public EElSMTPError(int _code, String subsystem, String code, int subcode)
	{
		super(_code, subsystem, code, subcode);
	}
	public EElSMTPError(int _code, String subsystem, String code, int subcode, int ecc)
	{
		super(_code, subsystem, code, subcode, ecc);
	}
	/**
	 * In these overloads the sub-code precedes the subsystem name.
	 */
	public EElSMTPError(int _code, int sub_code, String subsystem)
	{
		super(_code, sub_code, subsystem);
	}
	public EElSMTPError(int _code, int sub_code, String subsystem, int code)
	{
		super(_code, sub_code, subsystem, code);
	}
	public EElSMTPError(int _code, int sub_code, String subsystem, int code, int subcode)
	{
		super(_code, sub_code, subsystem, code, subcode);
	}
	public EElSMTPError(int _code, int sub_code, String subsystem, int code, String message)
	{
		super(_code, sub_code, subsystem, code, message);
	}
	public EElSMTPError(int _code, int sub_code, String subsystem, String code)
	{
		super(_code, sub_code, subsystem, code);
	}
	public EElSMTPError(int _code, int sub_code, String subsystem, String code, String message)
	{
		super(_code, sub_code, subsystem, code, message);
	}
	public EElSMTPError(int _code, String subsystem, int code, int subcode)
	{
		super(_code, subsystem, code, subcode);
	}
	public EElSMTPError(int _code, String subsystem, int code, int subcode, int ecc)
	{
		super(_code, subsystem, code, subcode, ecc);
	}
	/**
	 * Has the longest parameter list of the overloads, five integers after the subsystem, all
	 * forwarded as given.
	 */
	public EElSMTPError(int _code, String subsystem, int code, int subcode, int ecc, int facility)
	{
		super(_code, subsystem, code, subcode, ecc, facility);
	}
	/**
	 * The remaining forms take a message, message arguments or a cause without numeric codes.
	 */
	public EElSMTPError(String message, Object[] arguments)
	{
		super(message, arguments);
	}
	public EElSMTPError(String message)
	{
		super(message);
	}
	public EElSMTPError(String message, Throwable cause)
	{
		super(message, cause);
	}
	public EElSMTPError(Throwable cause)
	{
		super(cause);
	}
	/**
	 * Depends on the superclass no-argument constructor.
	 */
	public EElSMTPError()
	{
	}
	/**
	 * Empty, but called once from the static initializer when the class loads.
	 */
	public static void initTypedConsts()
	{
	}
	static
	{
		initTypedConsts();
	}

}
