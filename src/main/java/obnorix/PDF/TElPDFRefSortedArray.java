package obnorix.PDF;

/**
 * The file's root list: references to its indirect objects, kept in order of object and
 * generation number so that findObj can search it. Items that are not references (such as
 * comments) stand after all the references.
 */
public class TElPDFRefSortedArray extends TElPDFArray
{
	public TElPDFRefSortedArray(TElPDFFile file)
	{
		super(file);
	}

	private static int compare(TElPDFObject item, int objN, int genN)
	{
		if (!(item instanceof TElPDFRef))
			return 1;
		TElPDFRef ref = (TElPDFRef)item;
		if (ref.getObjNumber() != objN)
			return (ref.getObjNumber() < objN) ? -1 : 1;
		if (ref.getGenNumber() != genN)
			return (ref.getGenNumber() < genN) ? -1 : 1;
		return 0;
	}

	/** Index of the first item not less than (objN, genN). */
	private int lowerBound(int objN, int genN)
	{
		int lo = 0, hi = (int)getCount();
		while (lo < hi)
		{
			int mid = (lo + hi) >>> 1;
			if (compare(getItem(mid), objN, genN) < 0)
				lo = mid + 1;
			else
				hi = mid;
		}
		return lo;
	}

	@Override
	public int add(TElPDFObject obj)
	{
		if (!(obj instanceof TElPDFRef))
			return super.add(obj);
		TElPDFRef ref = (TElPDFRef)obj;
		// After any references with the same numbers, so the first one added is found.
		int index = lowerBound(ref.getObjNumber(), ref.getGenNumber());
		while ((index < getCount()) && (compare(getItem(index), ref.getObjNumber(), ref.getGenNumber()) == 0))
			index++;
		flist.insertObject(index, "", obj);
		obj.FParent = this;
		refresh();
		return index;
	}

	/** The reference to object objN of generation genN, or null. */
	public final TElPDFRef find(int objN, int genN)
	{
		int index = lowerBound(objN, genN);
		if ((index < getCount()) && (compare(getItem(index), objN, genN) == 0))
			return (TElPDFRef)getItem(index);
		return null;
	}
}
