/*
 * Ordered collection of TElVFSEntryInformation objects backed by an ArrayList: add appends,
 * getItem reads by index, remove takes out by index, and Destroy frees the list itself.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElVFSEntryInformationList extends DestructibleObject
{
	
	protected ArrayList FList;
	
	public final void add(TElVFSEntryInformation info)
	{
		FList.add(info);
	}
	
	@Override
	public void Destroy()
	{
		Object[] o0 = {FList};
		SBUtils.freeAndNil(o0);
		FList = (ArrayList) o0[0];
		super.Destroy();
	}
	
	public final int getCount()
	{
		return (FList.getCount());
	}
	
	public final TElVFSEntryInformation getItem(int index)
	{
		return (TElVFSEntryInformation) FList.getItem(index);
	}
	
	public final void remove(int index)
	{
		FList.removeAt(index);
	}
	
	public TElVFSEntryInformationList()
	{
		super();
		FList = new ArrayList();
	}
}
