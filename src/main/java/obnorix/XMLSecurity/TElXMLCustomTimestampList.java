/*
 * Owns an ordered list of timestamp objects under the same rules as the counter-signature list.
 * add skips null, delete and clear free items, and Destroy frees every item and then the backing
 * list.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

/**
 * Represents a list of `TElXMLCustomTimestamp` objects.
 */
public class TElXMLCustomTimestampList extends EventSender
	{
	protected ArrayList FTimestamps;
	

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	  /**
	   * Returns -1 for null and otherwise the new index; unlike clear and delete, this method is
	   * not final and can be overridden.
	   */
	  public int add(TElXMLCustomTimestamp timestamp) {
	    return timestamp == null ? -1 : this.FTimestamps.add_2(timestamp);
	  }

	  /**
	   * Each item is freed and its slot nulled before the list is emptied.
	   */
	  public final void clear() {
	    final int stop$0 = this.FTimestamps.getCount() - 1;
	    if (stop$0 >= 0) {
	      int i = -1;
	      do {
	        i = (i) + (1);
	        ((TElXMLCustomTimestamp)this.FTimestamps.getItem(i)).Free();
	        this.FTimestamps.setItem(i, null);
	      } while (stop$0 > i);
	    }
	    this.FTimestamps.clear();
	  }

	  public final void delete(int index) {
	    // The index is checked against 0..getCount()-1 before freeing, so a bad index frees
	    // nothing.
	    if (index < 0 || this.getCount() <= index) {
	      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
	    }
	    ((TElXMLCustomTimestamp)this.FTimestamps.getItem(index)).Free();
	    this.FTimestamps.removeAt(index);
	  }

	public TElXMLCustomTimestampList() {
	    super();
	    this.FTimestamps = new ArrayList();
	  }

	@Override
	public void Destroy() {
	    this.clear();
	    Object[] os = {this.FTimestamps};
	    SBUtils.freeAndNil(os);
	    this.FTimestamps = (ArrayList)os[0];
	    super.Destroy();
	  }

	  public final int getCount() {
	    return this.FTimestamps.getCount();
	  }

	  public TElXMLCustomTimestamp getTimestamp(int Index) {
	    if (Index < 0 || this.getCount() <= Index) {
	      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
	    }
	    return (TElXMLCustomTimestamp)this.FTimestamps.getItem(Index);
	  }

	  /**
	   * No null filter as in add; the index range is left to the backing list.
	   */
	  public void insert(int index,TElXMLCustomTimestamp timestamp) {
	    this.FTimestamps.insert(index, timestamp);
	  }

	}
