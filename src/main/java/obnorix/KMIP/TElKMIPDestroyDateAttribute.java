/*
 * Date-time attribute named "Destroy Date" and marked read-only; the Date constructor first runs
 * the no-argument one, then stores the value through setValue.
 */
package obnorix.KMIP;

import java.util.Date;

public class TElKMIPDestroyDateAttribute extends TElKMIPDateTimeAttribute
{	// Methods:

	public TElKMIPDestroyDateAttribute(Date ADateTime)
	{
		this();
		setValue(ADateTime);
	}

	public TElKMIPDestroyDateAttribute()
	{
		super();
		FName = "Destroy Date";
		FReadOnly = true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
