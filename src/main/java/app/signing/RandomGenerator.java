/*
 * Generates random strings from chosen character classes and selects the random source that
 * SBRandom uses. The constructor clears text and makes sure the retriever registry is initialized.
 * The configuration accessors simply delegate to the base class.
 */
package app.signing;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;

public final class RandomGenerator extends ConfigPropertyHandler
{

	// Instance fields

	public String text;
	/**
	 * Stays null unless the creator implements RndEvents.
	 */
	public RndEvents handler;
	
	public RandomGenerator(
		Object sbCr,
		Object sbTx)
	{
		super(sbCr, sbTx);
		// handler stays null unless the creator is a RndEvents.
		if (sbCr instanceof RndEvents)
		{
			handler = (RndEvents) sbCr;
		}
		reset21();
		RetrieverRegistry.getInstance().ensureInitialized();
	}

	
	/**
	 * The character set is built in a fixed order: lowercase, uppercase, digits, then special
	 * characters. For example, digits plus special gives the 10 digits followed by the 15 symbols,
	 * 25 characters in all. With no class selected the set is empty and error 1048577 is raised.
	 * length is passed unchanged to SBRandom.sbRndString.
	 */
	public static String generateRandomString(boolean useLatin,boolean useCapital,boolean useDigits,boolean useSpecial,int length)
	{
		
		String charset = "";
		if(useLatin)
		{
			charset = charset.concat("abcdefghijklmnopqrstuvwxyz");
		}

		if(useCapital)
		{
			if(charset == null)
			{
				charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			}
			else
			{
				charset = charset.concat("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			}
		}
		if(useDigits)
		{
			if(charset == null)
			{
				charset = "0123456789";
			}
			else
			{
				charset = charset.concat("0123456789");
			}
		}
		if(useSpecial)
		{
			if(charset == null)
			{
				charset = "#!_&$%()?*^[]{}";
			}
			else
			{
				charset = charset.concat("#!_&$%()?*^[]{}");
			}
		}

		if(SBStrUtils.stringIsEmpty(charset)) ValueUtils.throwHexError(1048577, "Need set at least one mask option");

		return SBRandom.sbRndString(length, charset);
	}
	
	
	@Override
	public final void reset5
		()
		throws ClassNotFoundException
	{
		// Runs the base reset, then clears text.
		super.reset5();
		text = "";
	}
	
	/* 
	 * Clears the 'text' field; the value is ignored. */
	public final void resetText
		(String value)
	{
		text = "";
	}
	
	public final void reset21
		()
	{
		text = "";
	}
	
	public final void setRndSrc
		(int value)
	{
		// Changes static SBRandom flags, so the choice affects every SBRandom user in the process,
		// not just this instance. 1 means internal only, 2 system only, and 3 both. Other values
		// raise error 1048580 with the flags unchanged.
		switch (value)
		{
			case 1:
			{
				SBRandom.G_UseInternalRandom = true;
				SBRandom.G_UseSystemRandom = false;
			}
			break;

			case 2:
			{
				SBRandom.G_UseInternalRandom = false;
				SBRandom.G_UseSystemRandom = true;
			}
			break;

			case 3:
			{
				SBRandom.G_UseInternalRandom = true;
				SBRandom.G_UseSystemRandom = true;
			}
			break;

			default:
			{
				ValueUtils.throwHexError(1048580, "Invalid source of random data");
			}
		}
	}
	
	@Override
	public final void setConfigValue
		(String name, String value)
	{
		super.setConfigValue(name, value);
	}
	
	@Override
	public final String getConfigValue
		(String name)
	{
		return super.getConfigValue(name);
	}

}
