/*
 * Holds one resource URI and the If-header states checked against it, in the order they were
 * added; TElWebDAVIfHeader.process creates one per parenthesized list. The object owns its states,
 * and Destroy frees each one before the list.
 */
package obnorix.DAVServer;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebDAVIfResource extends EventSender
{
	protected String FURI;
	protected ArrayList FList;

	public TElWebDAVIfResource()
	{
		super();
	}

	public TElWebDAVIfResource(String uri)
	{
		FURI = uri;
		FList = new ArrayList();
	}
	@Override
	public void Destroy()
	{
		for (int i = 0, stop_ = FList.getCount() - 1; i <= stop_; i++)
		{
			SBUtils.freeAndNil(new Object[]{(TElWebDAVIfState)(FList.getItem(i))});
		}
		Object[] listRef = {FList};
		SBUtils.freeAndNil(listRef);
		FList = (ArrayList) listRef[0];
		super.Destroy();
	}

	public final void add(TElWebDAVIfState state)
	{
				FList.add_2(state);
	}

	public final int getCount()
	{
		return getStatesCount();
	}

	public final TElWebDAVIfState getStateByIndex(int index)
	{
				return (TElWebDAVIfState)(FList.getItem(index));
		

	}

	public final int getStatesCount()
	{
		return FList.getCount();
	}

	public String getURI()
	{
		return FURI;
	}


}
