package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;

/**
 * A requirement handler (/RH entry): its type (/S, e.g. JS) and the name of the script it runs.
 */
public class TElPDFRequirementHandler extends DestructibleObject
{
	protected String FHandlerType;
	protected String FScriptName;

	public TElPDFRequirementHandler()
	{
		super();
		FHandlerType = SBStrUtils.EmptyString;
		FScriptName = SBStrUtils.EmptyString;
	}

	public String getHandlerType()
	{
		return FHandlerType;
	}

	public String getScriptName()
	{
		return FScriptName;
	}
}
