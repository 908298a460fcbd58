package obnorix.DAVClient;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * Owns its principals: clear and Destroy free every item, so a principal passed to add must not be
 * freed by the caller.
 */
public class TElWebDAVPrincipalList extends EventSender 
{
	protected ArrayList FList = new ArrayList();

	/**
	 * Destroys the instance and all its sub-components.
	 */
	public void Destroy() {
		clear();
		Object[] o;
		o = new Object[]{FList};
		SBUtils.freeAndNil(o);
FList = (ArrayList)o[0];
		super.Destroy();
	}

	public final void clear()
	{
		int i;
		int count = FList.getCount();

	    for (i = 0; i < count; i++ ) {
	        TElWebDAVPrincipal o;
	        o = (TElWebDAVPrincipal)FList.getItem(i);
	        Object[] refs = {o};
	SBUtils.freeAndNil(refs);
		}

	    FList.clear();
	}

	/**
	 * Ownership of p passes to the list; it is freed on the next clear or Destroy.
	 */
	public final void add(TElWebDAVPrincipal p)
	
	{
	    FList.add_2(p);
	}

	/**
	 * Returns the number of elements in the collection.
	 */
	public final int getCount() {
		return FList.getCount();
	}

	/**
	 * Returns a specified WebDAV principal object.
	 */
	public final TElWebDAVPrincipal getObject(int Index) {
		return (TElWebDAVPrincipal)FList.getItem(Index);
	}

}
