/*
 * Keeps sub-protocols in a list sorted by TElOptionsSortFunc, frees them in Destroy, and gives
 * each added item the collection's owner.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebSocketSubProtocols extends DestructibleObject
{
	protected TElWebSocketBase FOwner;
	ArrayList FList;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElWebSocketSubProtocols()
	{
		super();
		FList = new ArrayList();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	@Override
	public void Destroy() 
	{
		for(int i = 0; i < FList.getCount(); i++)
		{
			((TElWebSocketSubProtocol)FList.getItem(i)).Free();
			
		}
		Object[] listObj = {FList};
		SBUtils.freeAndNil(listObj);
		FList = (ArrayList)listObj[0];
		super.Destroy();
	}

	public final int add(TElWebSocketSubProtocol newOption)
	{
		// The owner is stamped at add time only, so a later owner change does not reach items
		// already in the list.
		newOption.FOwner = FOwner;
		FList.add_2(newOption);
		sort();
		// Sorting happens first, so the returned index is the item's position after re-ordering.
		return FList.indexOf(newOption);
		
	}

	public final void copyTo(TElWebSocketSubProtocols dest)
	{
		for(int i = 0; i < FList.getCount(); i++)
		{
			// clone_3 copies the source owner, but dest.add then replaces it with dest's owner.
			dest.add(((TElWebSocketSubProtocol)FList.getItem(i)).clone_3());
		}
	}

	public final int getCount()
	{
		return FList.getCount();
	}

	public final TElWebSocketSubProtocol getItem(int index)
	{
		return (TElWebSocketSubProtocol)FList.getItem(index);
	}

	public TElWebSocketBase getOwner()
	{
		return FOwner;
	}

	public final void remove(int index)
	{
		FList.removeAt(index);
	}

	public final void sort()
	{
		Collections.sort(FList, new TElOptionsSortFunc());
	}

}
