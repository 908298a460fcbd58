package obnorix.PDF;

import app.crypto.support.DestructibleObject;

/**
 * One part of a signature's /ByteRange: where it starts in the file and how many bytes it
 * covers.
 */
public class TElPDFByteRange extends DestructibleObject
{
	protected int FStartOffset;
	protected int FCount;

	public int getStartOffset()
	{
		return FStartOffset;
	}

	public void setStartOffset(int value)
	{
		FStartOffset = value;
	}

	public int getCount()
	{
		return FCount;
	}

	public void setCount(int value)
	{
		FCount = value;
	}
}
