/*
 * Models a user/group ID extra-field record in which each ID follows its own byte count.
 * loadFromBuffer accepts version 1 with a UID and GID of variable length, read little-endian.
 * saveToBuffer always writes both IDs with a length of 4.
 */
package obnorix.ZIP;

public class TElZipEntityUIDAndGIDExtension extends  TElZipEntityExtension
{
	protected byte FVersion;
	protected int FUID;
	protected int FGID;
	public TElZipEntityUIDAndGIDExtension()
	{
		super();
		FExtensionType = 0x7875;
		FVersion = 1;
		FUID = 0;
		FGID = 0;
	}
	
	public void assign(TElZipEntityExtension source)
	{
		super.assign(source);
		if (!(source instanceof TElZipEntityUIDAndGIDExtension))
		{
			throw new EElZipError("Invalid type cast");
		}
		TElZipEntityUIDAndGIDExtension ext = ((TElZipEntityUIDAndGIDExtension) (source));
		FVersion = (byte) (ext.FVersion & 0xFF);
		FUID = ext.FUID;
		FGID = ext.FGID;
	}
	
	/**
	 * 1 version byte, then a length byte and 4 bytes for each ID: 1 + 5 + 5 = 11.
	 */
	public int getBodySize()
	{
		return 11;
	}
	
	public int getGID()
	{
		return FGID;
	}
	
	public int getUID()
	{
		return FUID;
	}
	
	public byte getVersion()
	{
		return (byte) (FVersion & 0xFF);
	}
	
	public void loadFromBuffer(byte[] buffer, int bufferOffset, int size)
	{
		int i = 0;
		int l = 0;
		int startOffset = bufferOffset;
		if (size < 3)
		{
			throw new EElZipError("Extensions parsing error");
		}
		FVersion = (byte) (buffer[bufferOffset] & 0xFF);
		bufferOffset += 1;
		if (FVersion != 1)
		{
			throw new EElZipError("Extensions parsing error");
		}
		l = buffer[bufferOffset] & 0xFF;
		bufferOffset += 1;
		// The UID may take at most 4 bytes, and the header, the UID and the GID length byte must
		// all fit in size.
		if ((l > 4)
			|| (l + 3 > size))
		{
			throw new EElZipError("Extensions parsing error");
		}
		FUID = 0;
		i = 0;
		int i1 = l - 1;
		if (i <= i1)
		{
			do
			{
				// Byte i is shifted by 8 × i, so E8 03 with l = 2 gives 0x03E8 = 1000.
				FUID |= (buffer[bufferOffset + i] & 0xFF) << (i << 3);
				i++;
			}
			while (i <= i1);
		}
		bufferOffset += l;
		l = buffer[bufferOffset] & 0xFF;
		bufferOffset += 1;
		// The GID length is checked against size using the offset consumed so far from
		// startOffset.
		if (bufferOffset - 1 - startOffset + l > size)
		{
			throw new EElZipError("Extensions parsing error");
		}
		FGID = 0;
		i = 0;
		int i2 = l - 1;
		if (i <= i2)
		{
			do
			{
				FGID |= (buffer[bufferOffset + i] & 0xFF) << (i << 3);
				i++;
			}
			while (i <= i2);
		}
	}
	
	/**
	 * If the space is too small, the method only reports the needed 11 bytes and returns false.
	 */
	public boolean saveToBuffer(byte[][] buffer, int bufferOffset, int[] size)
	{
		boolean result = false;
		if (getBodySize() <= size[0])
		{
			result = true;
			buffer[0][bufferOffset] = (byte) (FVersion & 0xFF);
			buffer[0][bufferOffset + 1] = 4;
			SBZipUtils.uint32ToBuffer(buffer, bufferOffset + 2, FUID);
			buffer[0][bufferOffset + 6] = 4;
			SBZipUtils.uint32ToBuffer(buffer, bufferOffset + 7, FGID);
			size[0] = 11;
		}
		else
		{
			size[0] = getBodySize();
		}
		return result;
	}
	
	public void setGID(int value)
	{
		FGID = value;
	}
	
	public void setUID(int value)
	{
		FUID = value;
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
