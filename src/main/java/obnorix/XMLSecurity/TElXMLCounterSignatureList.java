/*
 * Owns an ordered list of counter-signature objects. add and insert store references, delete and
 * clear free the stored objects, and Destroy frees every item and then the backing list, so
 * callers must not free items they have added.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

/**
 * Represents a list of `TElXMLCounterSignature` objects.
 */
public class TElXMLCounterSignatureList extends EventSender
{
	protected ArrayList FCounterSignatures;
    public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final int add(TElXMLCounterSignature counterSignature) {
	    // A null argument is refused with -1; otherwise the call returns the new item's index.
	    return counterSignature == null ? -1 : this.FCounterSignatures.add_2(counterSignature);
	  }

	  /**
	   * Frees each item and nulls its slot before emptying the list, so no slot still points at a
	   * freed object.
	   */
	  public final void clear() {
	    final int stop$0 = this.FCounterSignatures.getCount() - 1;
	    if (stop$0 >= 0) {
	      int i = -1;
	      do {
	        i = (i) + (1);
	        ((TElXMLCounterSignature)this.FCounterSignatures.getItem(i)).Free();
	        this.FCounterSignatures.setItem(i, null);
	      } while (stop$0 > i);
	    }
	    this.FCounterSignatures.clear();
	  }

	  public final void delete(int index) {
	    // Valid indices are 0 to getCount()-1; with three items, index 3 throws before anything is
	    // freed.
	    if (index < 0 || this.getCount() <= index) {
	      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
	    }
	    ((TElXMLCounterSignature)this.FCounterSignatures.getItem(index)).Free();
	    this.FCounterSignatures.removeAt(index);
	  }

	public TElXMLCounterSignatureList() {
	    super();
	    this.FCounterSignatures = new ArrayList();
	  }

	@Override
	public void Destroy() {
	    this.clear();
	    Object[] os = {this.FCounterSignatures};
	    SBUtils.freeAndNil(os);
	    this.FCounterSignatures = (ArrayList)os[0];
	    super.Destroy();
	  }

	  public final int getCount() {
	    return this.FCounterSignatures.getCount();
	  }

	  public final TElXMLCounterSignature getCounterSignature(int Index) {
	    if (Index < 0 || this.getCount() <= Index) {
	      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
	    }
	    return (TElXMLCounterSignature)this.FCounterSignatures.getItem(Index);
	  }

	  /**
	   * No null filter as in add; the index range is left to the backing list's insert.
	   */
	  public final void insert(int index,TElXMLCounterSignature counterSignature) {
	    this.FCounterSignatures.insert(index, counterSignature);
	  }

}
