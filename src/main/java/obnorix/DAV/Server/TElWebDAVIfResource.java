/*
 * Represents one resource entry of a parsed If header: a URI path and an ordered list of
 * TElWebDAVIfState conditions added by TElWebDAVIfHeader.process. The resource owns its states and
 * frees each one in Destroy before freeing the list.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebDAVIfResource extends DestructibleObject
{
	protected String FURI;
	protected ArrayList FList;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
		{
			Object[] stateRef = {(TElWebDAVIfState) FList.getItem(i)};
			SBUtils.freeAndNil(stateRef);
		}
		Object[] listRef = {FList};
		SBUtils.freeAndNil(listRef);
		FList = (ArrayList) listRef[0];
		super.Destroy();
	}
	
	public final void add(TElWebDAVIfState value)
	{
		FList.add_2(value);
	}
	
	public final int getCount()
	{
		return getStatesCount();
	}
	
	public final TElWebDAVIfState getStateByIndex(int i)
	{
		return (TElWebDAVIfState) FList.getItem(i);
	}
	
	public final int getStatesCount()
	{
		return FList.getCount();
	}
	
	public String getURI()
	{
		return FURI;
	}
	
	/**
	 * Only this constructor creates FList. The no-argument one leaves it null, so add, the counts
	 * and Destroy depend on this constructor having run.
	 */
	public TElWebDAVIfResource(String URI)
	{
		FURI = URI;
		FList = new ArrayList();
	}
	
	public TElWebDAVIfResource()
	{
	}
}
