package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
* The class represents the list of the storage objects.
**/
public class TElDataStorageObjectList extends obnorix.Base.TSBBaseObject
{
	protected ArrayList FList;
	/**
	 * Objects taken out of view by hide. They are still owned here and freed by clear and Destroy.
	 */
	protected ArrayList FHiddenList;
	
	
	
	/**
	* Adds an object to the list.
	* @param obj The object to be added.
	**/
	public final void add(TElCustomDataStorageObject obj)
	{
		// The list takes ownership: clear and Destroy free every added object.
		FList.add_2(obj);
	}
	
	/**
	* Empties the list.
	**/
	public final void clear()
	{
		int i = 0;
		for (int stop = FList.getCount() - 1; i <= stop; i++)
			((TElCustomDataStorageObject)(FList.getItem(i))).Free();
		FList.clear();
		for (int i1 = 0, stop1 = FHiddenList.getCount() - 1; i1 <= stop1; i1++)
			((TElCustomDataStorageObject)(FHiddenList.getItem(i1))).Free();
		FHiddenList.clear();
	}
	
	/**
	* The number of objects in the list.
	**/
	public final int getCount()
	{
		return FList.getCount();
	}
	
	/**
	* Returns a reference to the object specified by Index from list.
	**/
	public final TElCustomDataStorageObject getObject(int index)
	{
		return ((TElCustomDataStorageObject)(FList.getItem(index)));
	}
	
	/**
	* Hides the object specified by Index parameter.
	**/
	public final void hide(int index)
	{
		// Moves the object rather than freeing it. getCount and getObject stop seeing it, and
		// later indexes shift down by one.
		FHiddenList.add_2(FList.getItem(index));
		FList.removeAt(index);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	* The class destructor.
	**/
	@Override
	public void Destroy()
	{
		// Frees every object, visible and hidden, before the lists holding them are freed.
		clear();
		Object[] listHolder = {FList};
		SBUtils.freeAndNil(listHolder);
		FList = (ArrayList)(listHolder[0]);
		Object[] hiddenListHolder = {FHiddenList};
		SBUtils.freeAndNil(hiddenListHolder);
		FHiddenList = (ArrayList)(hiddenListHolder[0]);
		super.Destroy();
	}
	
	public TElDataStorageObjectList()
	{
		super();
		FList = new ArrayList();
		FHiddenList = new ArrayList();
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
}
