/*
 * Orders TElDTLSFlightItem objects by ascending FFragmentOffset for sorting. compare returns the
 * offset difference, which is negative when the first item starts earlier.
 */
package obnorix.SSLCommon;

import java.util.Comparator;

import app.crypto.support.EventSender;

class TFlightItemFragmentOffsetSortFunc extends EventSender implements Comparator
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TFlightItemFragmentOffsetSortFunc()
	{
	}
	
	@Override
	public final int compare(Object AItem1, Object AItem2)
	{
		int result = 0;
		result = ((TElDTLSFlightItem) (AItem1)).FFragmentOffset - ((TElDTLSFlightItem) (AItem2)).FFragmentOffset;
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
