package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * Holds the cross-reference entries kept sorted by generation number and then by object number, so
 * that find and addXRef can use binary search. The owning file also tracks this list.
 */
public class TElPDFXRefs extends DestructibleObject 
{
	
	TElPDFFile FOwner;

	ArrayList /* of TElPDFXrefEntry */ FEntries;
	/**
	 * Orders an entry against another entry's object and generation numbers, using the same key as
	 * the overload below.
	 */
	public final int compare(TElPDFXrefEntry xref, TElPDFXrefEntry aObj) {
		return compare(xref, aObj.ObjN, aObj.GenN);
	}
	public final int compare(TElPDFXrefEntry xref, int obj_n, int gen_n) {
		int result = 0;
		// The generation number goes in the high 32 bits and the object number in the low bits.
		// For example, gen 1 obj 5 gives 0x100000005, which sorts after every gen 0 entry.
		long key = ((long)gen_n << 32) | obj_n;
		long objkey = (((long)xref.GenN << 32) | xref.ObjN);
		if (key < objkey)
			result = -1;
		else
			if (key > objkey)
				result = 1;
		return result;
	}
	/**
	 * Registers with the owner's owned objects, so the owner's lifetime also covers this list.
	 */
	public  TElPDFXRefs(TElPDFFile aOwner) {
		super();
		FOwner = aOwner;
		aOwner.FOwnedObjects.add_2(this);
		FEntries = new ArrayList();
	}
	/**
	* Remove all xrefs
	*/
	public final void clear() {
		FEntries.clear();
	}
	/**
	* Return count of xref
	*/
	public final int getCount() {
		return FEntries.getCount();
	}
	public final TElPDFXrefEntry getXRef(int Index) {
		return (TElPDFXrefEntry)FEntries.getItem(Index);
	}
	// State shared between addXRef and insertEntry
	static final class NestedVars {
		
		TElPDFXRefs xrefs;
	}
	/**
	* Add object xref
	* @param objN Object number
	* @param genN Generation number
	* @param ofs Offset of the object
	* @param failIfExists Fail if xref for this object exists
	* @param updateExisting Update existing record
	* @return index of added or updated entry; -1 if existing already and not updated
	*/
	public final int addXRef(int objN, int genN, long ofs, boolean failIfExists, boolean updateExisting) {
		NestedVars v = new NestedVars();
		v.xrefs = this;
		int left = 0;
		int right = v.xrefs.getCount() - 1;
		int index;
		int order = 0;
		int prev = -1;
		int mid = 0;
		while (right >= left) {
			// The midpoint rounds up. For example, left 0 and right 3 give mid 2.
			mid = (((right - left) +1 /* floordiv */) >>> 1) + left;
			// Clamping can leave mid where it was. Stopping here ends the search when it no longer
			// moves.
			if (mid == prev)
				break;
			order = v.xrefs.compare(v.xrefs.getXRef(mid), objN, genN);
			if (order == 0) {
				index = mid;
				if (failIfExists)
					throw new EElPDFError(720923, "Object [%d, %d] already exists", objN, genN);
				else {
					// Without updateExisting, an existing entry is left alone and -1 is returned.
					// With it, the offset is replaced and the type is reset to generic.
					if (updateExisting) {
						v.xrefs.getXRef(index).Ofs = ofs;
						v.xrefs.getXRef(index).FEntryType = TPDFXrefEntryType.etGeneric;
					}
					else
						index = -1;
				}
				return index;
			}
			else {
				// A result of zero or less means the key sorts before entry mid. The bounds are
				// clamped, so right never drops below left and left never passes right.
				if (order <= 0)
					right = (int)SBUtils.max((long)(mid - 1), (long)left);
				else
					left = (int)SBUtils.min((long)(mid + 1), (long)right);
			}
			prev = mid;
		}
		// The insert position comes from the last comparison. The key goes before mid when it
		// sorts lower, otherwise after it. An empty list inserts at 0.
		if (v.xrefs.getCount() == 0)
			index = 0;
		else{
			if (order <= 0)
				index = mid;
			else
				index = mid + 1;
		}
		index = TElPDFXRefs.insertEntry(v, objN, genN, ofs, index);
		return index;
	} ;
	/**
	 * Inserts a new generic entry at index without checking order, so the caller must pass a
	 * position that keeps the list sorted.
	 */
	public static final int insertEntry(TElPDFXRefs.NestedVars v, int objN, int genN, long ofs, int index) {
		TElPDFXrefEntry xref = new TElPDFXrefEntry(v.xrefs.FOwner);
		xref.ObjN = objN;
		xref.GenN = genN;
		xref.Ofs = ofs;
		v.xrefs.FEntries.insert(index, xref);
		return index;
	}
	/**
	* Add streamed object xref
	* @param objN Object number
	* @param genN Generation number
	* @param streamObj Xref stream object
	* @param streamIndex index in stream
	* @param failIfExists Fail if xref for this object exists
	* @param updateExisting Update existing record
	* @return index of added or updated entry; -1 if existing already and not updated
	*/
	public final int addXRef(int objN, int genN, int streamObj, int streamIndex, boolean failIfExists, boolean updateExisting) {
		int result = 0;
		// Adds or updates with offset 0 and then retypes the entry as an object stream member. A
		// -1 result leaves everything unchanged.
		result = addXRef(objN, genN, 0, failIfExists, updateExisting);
		if (result >= 0) {
			((TElPDFXrefEntry)FEntries.getItem(result)).FEntryType = TPDFXrefEntryType.etObjStream;
			((TElPDFXrefEntry)FEntries.getItem(result)).FStreamObj = streamObj;
			((TElPDFXrefEntry)FEntries.getItem(result)).FStreamIndex = streamIndex;
		}
		return result;
	}
	/**
	* Find index of xref
	* @param objN Object number
	* @param genN Generation number
	* @return Index of xref; -1 if not found
	*/
	public final int find(int objN, int genN) {
		int left = 0;
		int right = getCount() - 1;
		int index;
		int prev = -1;
		index = -1;
		while (right >= left) {
			// Same search as addXRef. It returns -1 when the search stops without an exact match.
			int mid = (((right - left) +1 /* floordiv */) >>> 1) + left;
			if (mid == prev)
				break;
			int order = compare(getXRef(mid), objN, genN);
			if (order == 0) {
				index = mid;
				break;
			}
			else {
				if (order <= 0)
					right = (int)SBUtils.max((long)(mid - 1), (long)left);
				else
					left = (int)SBUtils.min((long)(mid + 1), (long)right);
			}
			prev = mid;
		}
		return index;
	}
	/**
	* Remove xref at index
	*/
	public final void removeXRef(int Index) {
		FEntries.removeAt(Index);
	}
	@Override
	public void Destroy(){
		// Entries are cleared before the list is freed, and the owner link is dropped before the
		// base destroy.
		clear();
		Object[] t={ FEntries};
		SBUtils.freeAndNil(t);
		FEntries=(ArrayList)t[0];
		FOwner = null;
		super.Destroy();
	};
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper(){
	}

	public TElPDFXRefs() {
	}
} // TElPDFXRefs
