package obnorix.XML.Security;

import obnorix.Base.SBStrUtils;

/**
 * Raised when a trusted list's XML does not have the expected structure.
 */
public class EElTSLXMLError extends EElTSLError
{
	public EElTSLXMLError(int errorClass, String errorText)
	{
		super(errorClass, errorText);
	}

	public EElTSLXMLError(int errorClass, String errorText, String arg1, String arg2)
	{
		super(errorClass, errorText, arg1, arg2);
	}

	/**
	 * errorText is a format pattern for SBStrUtils.format, filled from args.
	 */
	public EElTSLXMLError(int errorClass, String errorText, Object[] args)
	{
		super(errorClass, SBStrUtils.format(errorText, args));
	}
}
