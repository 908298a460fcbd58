/*
 * Models a strong-encryption extra-field record: format, algorithm ID, key length, flags and an
 * optional list of recipient hashes under one hash algorithm. loadFromBuffer checks the full body
 * length before it allocates the list. saveToBuffer writes the same layout, and getBodySize
 * derives the length from the count and getHashSize. Stored hashes are sized by the hash algorithm
 * ID, so that ID must be set before any hash is stored.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipEntityStrongEncryptionExtension extends  TElZipEntityExtension
{
	protected int FAlgorithmID;
	protected int FFlags;
	protected int FKeyLength;
	protected int FHashAlgorithmID;
	protected int FFormat;
	protected byte[][] FRecipientHashes;
	public TElZipEntityStrongEncryptionExtension()
	{
		super();
		// Format 2 is the only format loadFromBuffer accepts. 32772 is the only algorithm that
		// getHashSize gives a nonzero size for.
		FExtensionType = 23;
		FHashAlgorithmID = 32772;
		FFormat = 2;
		FRecipientHashes = new byte[0][];
	}
	
	/**
	 * Releases each hash from last to first and leaves an empty list rather than null.
	 */
	public void Destroy()
	{
		int i = 0;
		i = FRecipientHashes != null ? FRecipientHashes.length : 0;
		while (--i >= 0)
		{
			byte[][] t = new byte[1][]; t[0] = FRecipientHashes[i]; SBUtils.releaseArray(t);  FRecipientHashes[i] = t[0];
		}
		FRecipientHashes = new byte[0][];
		super.Destroy();
	}
	
	/**
	 * The hash algorithm is copied before the hashes, so each copy is sized with the source's hash
	 * size.
	 */
	public void assign(TElZipEntityExtension source)
	{
		super.assign(source);
		int i = 0;
		if (!(source instanceof TElZipEntityStrongEncryptionExtension))
		{
			throw new EElZipError("Invalid type cast");
		}
		TElZipEntityStrongEncryptionExtension ext = ((TElZipEntityStrongEncryptionExtension) (source));
		FFormat = ext.getFormat();
		FAlgorithmID = ext.getAlgorithmID();
		FKeyLength = ext.getKeyLength();
		FFlags = ext.getFlags();
		FHashAlgorithmID = ext.getHashAlgorithmID();
		setRecipientCount(ext.getRecipientCount());
		i = getRecipientCount();
		while (--i >= 0)
		{
			setRecipientHashes(i, ext.getRecipientHashes(i));
		}
	}
	
	public int getAlgorithmID()
	{
		return FAlgorithmID;
	}
	
	/**
	 * There are 12 fixed bytes, and recipients add 4 more plus one hash each. For example, 3
	 * recipients of 20 bytes give 16 + 60 = 76.
	 */
	public int getBodySize()
	{
		int result = 0;
		if (getRecipientCount() <= 0)
		{
			result = 12;
		}
		else
		{
			result = 16 + getHashSize() * getRecipientCount();
		}
		return result;
	}
	
	public int getFlags()
	{
		return FFlags;
	}
	
	public int getFormat()
	{
		return FFormat;
	}
	
	public int getHashAlgorithmID()
	{
		return FHashAlgorithmID;
	}
	
	/**
	 * Only 32772 has a known size, 20. Any other ID yields 0, and getBodySize and saveToBuffer
	 * then use 0 as the size of each hash.
	 */
	public final int getHashSize()
	{
		int result = 0;
		switch (FHashAlgorithmID)
		{
			case 32772:
				result = 20;
				break;
			default:
				result = 0;
				break;
		}
		return result;
	}
	
	public int getKeyLength()
	{
		return FKeyLength;
	}
	
	public final int getRecipientCount()
	{
		return FRecipientHashes != null ? FRecipientHashes.length : 0;
	}
	
	/**
	 * An out-of-range index returns an empty array instead of throwing.
	 */
	public final byte[] getRecipientHashes(int index)
	{
		byte[] result = null;
		if ((index >= 0)
			&& ((FRecipientHashes != null ? FRecipientHashes.length : 0) > index))
		{
			(result) = FRecipientHashes[index];
		}
		else
		{
			(result) = SBUtils.emptyArray();
		}
		return result;
	}
	
	/**
	 * size must be exactly 12 with no recipients, or otherwise 16 + hash size × count.
	 */
	public void loadFromBuffer(byte[] buffer, int bufferOffset, int size)
	{
		int d = 0;
		int count = 0;
		byte[] p = new byte[0];
		if (size < 12)
		{
			throw new EElZipError("Extensions parsing error");
		}
		FFormat = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
		bufferOffset += 2;
		if (FFormat != 2)
		{
			throw new EElZipError("Extensions parsing error");
		}
		FAlgorithmID = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
		bufferOffset += 2;
		FKeyLength = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
		bufferOffset += 2;
		FFlags = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
		bufferOffset += 2;
		count = SBZipUtils.bufferToUINT32(buffer, bufferOffset);
		bufferOffset += 4;
		// A zero count means there is no hash block. A negative count is rejected.
		if (count <= 0)
		{
			if ((count < 0)
				|| (size != 12))
			{
				throw new EElZipError("Extensions parsing error");
			}
			setRecipientCount(0);
		}
		else
		{
			if (size < 16)
			{
				throw new EElZipError("Extensions parsing error");
			}
			// hash size follows the hash algorithm ID
			d = SBZipUtils.bufferToUINT16(buffer, bufferOffset + 2);
			// The product is taken in long so that a large count cannot overflow int and pass the
			// check.
			if ((d <= 0)
				|| (16 + (long) d * (long) count != (long) size))
			{
				throw new EElZipError("Extensions parsing error");
			}
			setRecipientCount(count);
			// This is stored before the loop because setRecipientHashes sizes each entry with
			// getHashSize(), which reads it.
			FHashAlgorithmID = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
			bufferOffset += 2;
			d = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
			bufferOffset += 2;
			int i = 0;
			int i1 = getRecipientCount() - 1;
			if (i <= i1)
			{
				do
				{
					// p is a scratch array. The slot keeps whatever cloneArray and resizeArray
					// return inside setRecipientHashes.
					p = ((byte[]) ArrayHelper.resizeArray(p, new byte[d],false, true));
					SBBufferUtils.sbMove(buffer, bufferOffset + i * d, p, 0, d);
					setRecipientHashes(i, p);
					i++;
				}
				while (i <= i1);
			}
		}
	}
	
	/**
	 * Hashes are written at 16 + i × size only when there are recipients. If the space is too
	 * small, nothing is written and the needed size is reported in size[0].
	 */
	public boolean saveToBuffer(byte[][] buffer, int bufferOffset, int[] size)
	{
		boolean result = false;
		int i = 0;
		int gamma2048 = 0;
		if (size[0] >= getBodySize())
		{
			result = true;
			SBZipUtils.uint16ToBuffer(buffer, bufferOffset, FFormat);
			SBZipUtils.uint16ToBuffer(buffer, bufferOffset + 2, FAlgorithmID);
			SBZipUtils.uint16ToBuffer(buffer, bufferOffset + 4, FKeyLength);
			SBZipUtils.uint16ToBuffer(buffer, bufferOffset + 6, FFlags);
			gamma2048 = getHashSize();
			SBZipUtils.uint32ToBuffer(buffer, bufferOffset + 8, getRecipientCount());
			if (getRecipientCount() > 0)
			{
				SBZipUtils.uint16ToBuffer(buffer, bufferOffset + 12, FHashAlgorithmID);
				SBZipUtils.uint16ToBuffer(buffer, bufferOffset + 14, gamma2048);
				i = 0;
				int i1 = getRecipientCount() - 1;
				if (i <= i1)
				{
					do
					{
						SBBufferUtils.sbMove(getRecipientHashes(i), 0, buffer[0], bufferOffset + 16 + i * gamma2048, gamma2048);
						i++;
					}
					while (i <= i1);
				}
			}
		}
		else
		{
			size[0] = getBodySize();
		}
		return result;
	}
	
	public final void setAlgorithmID(int value)
	{
		FAlgorithmID = value;
	}
	
	public void setFlags(int value)
	{
		FFlags = value;
	}
	
	public void setFormat(int value)
	{
		FFormat = value;
	}
	
	public final void setHashAlgorithmID(int value)
	{
	}
	
	public void setKeyLength(int value)
	{
		FKeyLength = value;
	}
	
	/**
	 * A negative value throws NegativeArraySizeException when t is created.
	 */
	public final void setRecipientCount(int value)
	{
		byte[][] t = new byte[value][];
		ArrayHelper.initArray(t, 0);
		FRecipientHashes = ((byte[][]) ArrayHelper.resizeArray(FRecipientHashes, t,false, true));
	}
	
	/**
	 * An out-of-range index is ignored.
	 */
	public final void setRecipientHashes(int index, byte[] value)
	{
		if ((index >= 0)
			&& ((FRecipientHashes != null ? FRecipientHashes.length : 0) > index))
		{
			(FRecipientHashes[index]) = SBBufferUtils.cloneArray(value);
			(FRecipientHashes[index]) = ((byte[]) ArrayHelper.resizeArray(FRecipientHashes[index], new byte[getHashSize()],false, true));
		}
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
