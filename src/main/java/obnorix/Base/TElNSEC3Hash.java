/*
 * Keeps an NSEC3 hash of a name in a zone together with its text form and hashed domain name.
 * recalc recomputes all three whenever the name, salt or iteration count changes.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

class TElNSEC3Hash extends DestructibleObject
{
	String FName;
	byte[] FSalt;
	short FIterations;
	byte[] FValue;
	String FZone;
	String FText;
	String FDomain;

	static {
		fpc_init_typed_consts_helper();
	}
	
	public final void recalc()
	{
		// Iterations are masked to 0..65535, so a negative short such as -1 is hashed as 65535.
		FValue = SBDNSSEC .hashNSEC3ToBuffer(FName, FSalt, FIterations & 0xFFFF);
		FText = SBDNSSEC .nsec3HashToString(FValue, true);
		FDomain = SBDNSSEC .nsec3HashToDomainName(FValue, FZone, true);
	}

	public final void setName(String value)
	{
		if (!SBStrUtils.sameText(FName, value))
		{
			FName = value;
			recalc();
		}
	}

	/**
	 * Recalculates only when the iteration count or the salt bytes differ from the stored ones, so
	 * repeated calls with the same parameters do no hashing.
	 */
	public final void validate(byte[] salt, short iterations)
	{
		if (((FIterations & 0xFFFF) != (iterations & 0xFFFF)) ||
				(!SBBufferUtils.compareMem(FSalt, salt)))
		{
			FIterations = (short) (iterations & 0xFFFF);
			FSalt = SBBufferUtils.cloneArray(salt);
			recalc();
		}
	}

	public byte[] getValue()
	{
		return FValue;
	}

	public String getText()
	{
		return FText;
	}

	public String getDomain()
	{
		return FDomain;
	}

	public byte[] getSalt()
	{
		return FSalt;
	}

	public short getIterations()
	{
		return (short) (FIterations & 0xFFFF);
	}

	public String getName()
	{
		return FName;
	}

	public String getZone()
	{
		return FZone;
	}

	public TElNSEC3Hash(String name, String zone, byte[] salt, short iterations)
	{
		super();
		FIterations = (short) (iterations & 0xFFFF);
		FName = name;
		FSalt = SBBufferUtils.cloneArray(salt);
		FZone = zone;
		recalc();
	}

	/**
	 * Computes no hash; value, text and domain stay null until a later call reaches recalc.
	 */
	public TElNSEC3Hash()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
