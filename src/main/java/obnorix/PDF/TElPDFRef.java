package obnorix.PDF;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * An indirect reference "N G R". The indirect object is looked up in the file when first asked
 * for: the file's root holds one reference per object, which loads it from the file's stream.
 */
public class TElPDFRef extends TElPDFObject
{
	protected int fObjN;
	protected int fGenN;
	protected TElPDFIndirect fObj;

	public TElPDFRef(TElPDFFile file)
	{
		super(file);
		fObjN = 0;
		fGenN = 0;
		fObj = null;
	}

	public TElPDFRef()
	{
	}

	@Override
	public void Destroy()
	{
		fObj = null;
		super.Destroy();
	}

	public int getObjNumber()
	{
		return fObjN;
	}

	public int getGenNumber()
	{
		return fGenN;
	}

	public final void setNumbers(int objN, int genN)
	{
		fObjN = objN;
		fGenN = genN;
		refresh();
	}

	/**
	 * Null when the file has no such object.
	 */
	public TElPDFIndirect getObj()
	{
		if (fObj == null)
			loadObj();
		return fObj;
	}

	/**
	 * A reference inside the body takes the object of the file's own reference; the file's
	 * reference reads it from the file's stream.
	 */
	public final void loadObj()
	{
		if ((fObj != null) || (FFile == null))
			return;
		TElPDFRef rootRef = FFile.findObj(fObjN, fGenN);
		if ((rootRef != null) && (rootRef != this))
			fObj = rootRef.getObj();
		else if (FFile.fStream != null)
		{
			fObj = FFile.loadObjByRef(FFile.fStream, fObjN, fGenN);
			if ((fObj != null) && (fObj.getObj() != null))
				fObj.getObj().FParent = fObj;
		}
	}

	@Override
	public TElPDFObject createCopy()
	{
		TElPDFRef result = new TElPDFRef(FFile);
		copyBaseProps(result);
		result.fObj = fObj;
		result.setNumbers(fObjN, fGenN);
		return result;
	}

	/**
	 * FData becomes the two numbers and "R", separated by sp_between.
	 */
	@Override
	public void refresh()
	{
		String between = SBUtils.stringOfBytes(sp_between);
		if (between.length() == 0)
			between = " ";
		FData = SBUtils.bytesOfString(SBStrUtils.intToStr(fObjN) + between + SBStrUtils.intToStr(fGenN) + between + "R");
	}
}
