/*
 * Holds the raw bytes of an NTFS extra-field tag whose type has no dedicated class, together with
 * the tag type it was created with. It loads by copying the given slice and saves by copying the
 * bytes back, so its body size is simply the data length.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipNTFSCustomTag extends TElZipNTFSTag
{
	protected byte [] FTagData;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElZipNTFSCustomTag()
	{
		super();
		FTagType = 0;
		FTagData = new byte[0];
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public void Destroy()
	{
		byte[][] tagDataRef = new byte[1][];
		ArrayHelper.initArray(tagDataRef, 0);
		tagDataRef[0] = FTagData;
		SBUtils.releaseArray(tagDataRef);
		FTagData = tagDataRef[0];
		super.Destroy();
	}
	
	public void assign(TElZipNTFSTag tag)
	{
		super.assign(tag);
		if (!(tag instanceof TElZipNTFSCustomTag))
			throw new EElZipError("Invalid type cast");

		FTagType = ((TElZipNTFSCustomTag)tag).getTagType();
		FTagData = SBBufferUtils.cloneArray(((TElZipNTFSCustomTag)tag).getTagData());
	}
	
	public int getBodySize()
	{
		int result;
		result = (FTagData != null) ? FTagData.length : 0;
		return result;
	}
	
	public byte[] getTagData()
	{
		return FTagData;
	}
	
	public void loadFromBuffer(byte [] buffer, int offset, int length)
	{
		// Replaces the data with exactly length bytes, starting at offset.
		byte[] newData = new byte[length];
		FTagData = (byte[])ArrayHelper.setLength(FTagData, newData, false, true);
		SBBufferUtils.sbMove(buffer, offset, FTagData, 0, length);
	}
	
	/**
	 * Saving takes two steps. If size[0] is at least the data length, it copies the data at offset
	 * and returns true. Otherwise it returns false with the needed size in size[0]; for example,
	 * 32 bytes of data and a size of 16 give false and 32.
	 */
	public boolean saveToBuffer(byte [][] buffer, int offset, int [] size)
	{
		boolean result;
		int bodysize;
		byte [] bbody;
		result = false;
		bodysize = (FTagData != null) ? FTagData.length : 0;
		if (size[0] >= bodysize)
		{
			size[0] = bodysize;
			bbody = FTagData;
			SBBufferUtils.sbMove(bbody, 0, buffer[0], offset, bodysize);
			result = true;
		}
		else
			size[0] = bodysize;
		return result;
	}
	
	public void setTagData(byte [] value)
	{
		// Stores the given array itself; assign is the path that copies.
		FTagData = value;
	}
	
	public void setTagType(int value)
	{
		// Overrides the base setter, which ignores the value.
		FTagType = value;
	}
	
}
