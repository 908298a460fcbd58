package obnorix.PDF;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;

/**
 * A PDF array "[ ... ]". The items stand in flist (with empty names; TElPDFDictionary keeps its
 * keys there), each with this array as its FParent.
 */
public class TElPDFArray extends TElPDFCpxObj
{
	protected TElStringList flist;

	public TElPDFArray(TElPDFFile file)
	{
		super(file);
		flist = new TElStringList();
	}

	public TElPDFArray()
	{
	}

	@Override
	public void Destroy()
	{
		Object[] listRef = { flist };
		SBUtils.freeAndNil(listRef);
		flist = (TElStringList)listRef[0];
		super.Destroy();
	}

	public final long getCount()
	{
		return flist.getCount();
	}

	public final TElPDFObject getItem(int index)
	{
		return (TElPDFObject)flist.getObject(index);
	}

	public final TElPDFObject getItem(long index)
	{
		return getItem((int)index);
	}

	public int add(TElPDFObject obj)
	{
		int result = flist.addObject("", obj);
		obj.FParent = this;
		refresh();
		return result;
	}

	/**
	 * Removes the item (or, in a dictionary, the entry holding it); the object itself stays with
	 * its file.
	 */
	public final void remove(TElPDFObject obj)
	{
		int i = flist.indexOfObject(obj);
		if (i < 0)
			return;
		flist.removeAt(i);
		if (obj.FParent == this)
			obj.FParent = null;
		refresh();
	}

	public final void clear()
	{
		flist.clear();
		refresh();
	}

	/**
	 * Deep copy through each item's own createCopy.
	 */
	@Override
	public TElPDFObject createCopy()
	{
		TElPDFArray result = new TElPDFArray(FFile);
		copyBaseProps(result);
		result.sp_before = sp_before;
		for (int i = 0, stop = (int)getCount(); i < stop; i++)
		{
			TElPDFObject oc = getItem(i).createCopy();
			result.flist.addObject("", oc);
			oc.FParent = result;
		}
		result.fRender = true;
		result.refresh();
		return result;
	}

	/**
	 * While rendering, FData becomes "[", sp_before, the written items, then "]".
	 */
	@Override
	public void refresh()
	{
		if (!fRender)
			return;
		TElMemoryStream stream = new TElMemoryStream();
		byte[] s;
		try
		{
			writeChildren(stream);
			s = new byte[(int)SBStreams.streamSize(stream)];
			stream.setPosition(0);
			byte[][] buffer = { s };
			SBStreams.streamRead(stream, buffer);
			s = buffer[0];
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { stream });
		}
		byte[][] data = { new byte[128] };
		int pos = SBPDFCore.addB(data, 0, SBUtils.bytesOfString("["));
		pos = SBPDFCore.addB(data, pos, sp_before);
		// item offsets are shifted by the array prefix
		for (int i = 0, stop = flist.getCount() - 1; i <= stop; i++)
			((TElPDFObject)flist.getObject(i)).FOffset += pos;
		pos = SBPDFCore.addB(data, pos, s);
		pos = SBPDFCore.addB(data, pos, SBUtils.bytesOfString("]"));
		FData = (byte[])ArrayHelper.resize(data[0], new byte[pos], false, true);
	}

	/**
	 * Each item is written with its own trailing separator; an item with none is joined to the
	 * next by the array's sp_between.
	 */
	public void writeChildren(TElStream stream)
	{
		for (int i = 0, stop = flist.getCount() - 1; i <= stop; i++)
		{
			TElPDFObject item = (TElPDFObject)flist.getObject(i);
			item.write(stream);
			if ((i < stop) && ((item.getAfter() == null) || (item.getAfter().length == 0)))
				SBStreams.streamWrite(stream, sp_between);
		}
	}
}
