/*
 * Extended timestamp extra field, type 21589 (0x5455). A flag byte says which 32-bit Unix times
 * follow: bit 0 modify, bit 1 access, bit 2 create. When a loaded body ends right after the modify
 * time, FCentralHeader is set and access and create count as unavailable. In that case getBodySize
 * and saveToBuffer cover only the flags and the modify time. The "other" time is loaded but never
 * written.
 */
package obnorix.ZIP;

import obnorix.Base.SBDateUtils;

public class TElZipEntityExtendedTimestampExtension extends TElZipEntityExtension
{
	protected byte FFlags;
	protected int FModifyTime;
	protected int FAccessTime;
	protected int FCreateTime;
	protected int FOtherTime;
	protected boolean FCentralHeader;
	
	public TElZipEntityExtendedTimestampExtension()
	{
		FExtensionType = 21589;

		// Bits 0 to 2 set: all three times are present.
		FFlags = 0x7;
		// All three times are taken from the local or the UTC clock, depending on the archive-wide
		// setting, and truncated to int.
		if (!SBArcBase.getUseUTCTimeInNewEntries())
		{
			FModifyTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeNow());
			FAccessTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeNow());
			FCreateTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeNow());						
		}
		else
		{
			FModifyTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeUtcNow());
			FAccessTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeUtcNow());
			FCreateTime = (int) SBDateUtils.dateTimeToUnixTime(SBDateUtils.dateTimeUtcNow());
		}

		FCentralHeader = false;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public void assign(TElZipEntityExtension extension)
	{
		super.assign(extension);
		if (!(extension instanceof TElZipEntityExtendedTimestampExtension))
			throw new EElZipError("Invalid type cast");
		
		TElZipEntityExtendedTimestampExtension ts = (TElZipEntityExtendedTimestampExtension) extension;
		FFlags = (byte) ts.FFlags;
		FModifyTime = ts.FModifyTime;
		FAccessTime = ts.FAccessTime;
		FCreateTime = ts.FCreateTime;
		FCentralHeader = ts.FCentralHeader;
	}
	
	public int getAccessTime()
	{
		return FAccessTime;
	}
	
	public final boolean getAccessTimeAvailable()
	{
		// Requires the flag bit and a non-central form.
		return (short)(FFlags & (short) 0x02) == 2 && !FCentralHeader;
	}
	
	@Override
	public int getBodySize()
	{
		// Example: flags 0x7 give 1 + 12 = 13 in the local form, but 1 + 4 = 5 when central. The
		// flag byte is counted in every case.
		int result = 0;
		if (getModifyTimeAvailable())
			result+= 4;
		if (getAccessTimeAvailable())
			result+= 4;
		if (getCreateTimeAvailable())
			result+= 4;

		if (result == 0)
			result = 1;
		else
			result+= 1;
		return result;
	}
	
	public boolean getCentralHeader()
	{
		return FCentralHeader;
	}
	
	public int getCreateTime()
	{
		return FCreateTime;
	}
	
	public final boolean getCreateTimeAvailable()
	{
		return (short)(FFlags & (short) 0x04) == 4 && !FCentralHeader;
	}
	
	public int getModifyTime()
	{
		return FModifyTime;
	}
	
	public final boolean getModifyTimeAvailable()
	{
		return (short)(FFlags & (short) 0x01) == 1;
	}
	
	public int getOtherTime()
	{
		return FOtherTime;
	}
	
	public final boolean getOtherTimeAvailable()
	{
		// True when any of bits 3 to 7 are set.
		return (FFlags & 0xf8) != 0 && !FCentralHeader;
	}
	
	@Override
	public void loadFromBuffer(byte[] buffer, int offset, int length)
	{
		if (length < 1)
			throw new EElZipError("Extensions parsing error");

		int pos = offset;
		// The flag byte is read first. Example: length 5 with flags 0x7 reads the modify time,
		// finds no bytes left and marks the body as central, so the access and create values keep
		// their earlier contents.
		FFlags = buffer[pos++];
		if ((short)(FFlags & (short) 0x01) == 1)
		{
			if (length < 5)
				throw new EElZipError("Extensions parsing error");

			FModifyTime = SBZipUtils.bufferToUINT32(buffer, pos);
			pos+= 4;
		}
		
		// Bytes beyond the modify time mean the local form, so the access and create times follow
		// in flag order, each bounds-checked.
		if (pos - offset != length)
		{
			FCentralHeader = false;
			if ((short)(FFlags & (short) 0x02) == 2)
			{
				if (pos + 4 - offset > length)
					throw new EElZipError("Extensions parsing error");												
				FAccessTime = SBZipUtils.bufferToUINT32(buffer, pos);
				pos+= 4;
			}
			if ((short)(FFlags & (short) 0x04) == 4)
			{
				if (pos + 4 - offset > length)
					throw new EElZipError("Extensions parsing error");
				FCreateTime = SBZipUtils.bufferToUINT32(buffer, pos);
				pos+= 4;
			}
			if ((FFlags & 0xF8) != 0)
			{
				// An incomplete trailing value yields 0 instead of an error, and pos is not
				// advanced.
				if (pos + 4 - offset > length)
					FOtherTime = 0;
				else
					FOtherTime = SBZipUtils.bufferToUINT32(buffer, pos);
			}
		}
		else
			FCentralHeader = true;
	}
	
	@Override
	public boolean saveToBuffer(byte[][] buffer, int offset, int[] size)
	{
		boolean result;

		if (getBodySize() <= size[0])
		{
			int pos = offset;
			buffer[0][pos] = FFlags;
			pos++;

			if (getModifyTimeAvailable())
			{
				SBZipUtils.uint32ToBuffer(buffer, pos, FModifyTime);
				pos+= 4;
			}
			if (getAccessTimeAvailable())
			{
				SBZipUtils.uint32ToBuffer(buffer, pos, FAccessTime);
				pos+= 4;
			}
			if (getCreateTimeAvailable())
			{
				SBZipUtils.uint32ToBuffer(buffer, pos, FCreateTime);
				pos+= 4;
			}

			// size[0] is taken from the write position, so it equals the bytes actually written.
			size[0] = pos - offset;
			result = true;
		}
		else
		{
			size[0] = getBodySize();
			result = false;
		}

		return result;
	}	
	
	public void setAccessTime(int value)
	{
		FAccessTime = value;
	}
	
	public final void setAccessTimeavailable(boolean value)
	{
		// Sets or clears the bit by OR or AND-NOT, then narrows the result back to a byte.
		FFlags = (byte) (value ? FFlags | (short) 0x02 : FFlags & ~(short) 0x02);
	}
	
	public void setCreateTime(int value)
	{
		FCreateTime = value;
	}
	
	public final void setCreateTimeavailable(boolean value)
	{
		FFlags = (byte) (value ? FFlags | (short) 0x04 : FFlags & ~(short) 0x04);
	}
	
	public void setModifyTime(int value)
	{
		FModifyTime = value;
	}
	
	public final void setModifyTimeAvailable(boolean value)
	{
		FFlags = (byte) (value ? FFlags | (short) 0x01 : FFlags & ~(short) 0x01);
	}
	
	public void setOtherTime(int value)
	{
		FOtherTime = value;
	}
}
