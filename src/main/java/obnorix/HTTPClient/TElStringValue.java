/*
 * Holds a single string as a base object with plain get and set access. Destroy releases the
 * string through SBUtils.releaseString and stores back whatever that call leaves in the holder.
 */
package obnorix.HTTPClient;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElStringValue extends TSBBaseObject
{
	public TElStringValue()
	{
		super();
	}
	String FValue;
	
	public TElStringValue(String AValue)
	{
		super();
		
		FValue = AValue;
	}
	
	public String getValue()
	{
		return FValue;
	}
	
	public void setValue(String newValue)
	{
		FValue = newValue;
	}
	
	@Override public void Destroy()
	{
		String[] valueHolder = { FValue };
		SBUtils.releaseString(valueHolder);
		FValue = valueHolder[0];
	}
	
	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
		
	}
	
}
