package obnorix.PDF;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
 * Base of the PDF objects that hold others (arrays, dictionaries, indirect objects, streams,
 * xref sections). sp_before keeps the bytes read after the opening delimiter; FData is rendered
 * from the children by refresh only while fRender is set, so a parsed object keeps its bytes
 * until it is changed through the library.
 */
public class TElPDFCpxObj extends TElPDFObject
{
	protected byte[] sp_before;
	protected boolean fRender;

	public TElPDFCpxObj(TElPDFFile file)
	{
		super(file);
		sp_before = SBUtils.emptyArray();
		fRender = false;
	}

	public TElPDFCpxObj()
	{
	}

	@Override
	public void Destroy()
	{
		byte[][] beforeRef = { sp_before };
		SBUtils.releaseArray(beforeRef);
		sp_before = beforeRef[0];
		super.Destroy();
	}

	public byte[] getBefore()
	{
		return sp_before;
	}

	public final void setBefore(byte[] value)
	{
		sp_before = SBBufferUtils.cloneArray(value);
	}

	public boolean getRender()
	{
		return fRender;
	}

	/**
	 * Turning rendering on renders the object at once from what it holds.
	 */
	public final void setRender(boolean value)
	{
		fRender = value;
		if (value)
			refresh();
	}
}
