/*
 * Reads and writes a ZIP record made of a 4-byte length followed by that many bytes of extension
 * fields, which are kept in FExtensions. Reading is incremental: load asks for the 4-byte length,
 * dataAvailable grows the request once the length has arrived, and bodyLoaded parses the bytes
 * into FExtensions in 32-bit size mode. save serializes FExtensions, puts the length in front and
 * writes the whole record in one doWrite call.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

// Archive Extra Data Record
public class TElZipArchiveExtraData extends TElZipEntity
{
	// typedef struct
	// {
	//   uint32_t size;
	//   char *extraField;
	// } TArchiveExtraData;

	protected TElZipEntityExtensions FExtensions = new TElZipEntityExtensions();

	public TElZipArchiveExtraData()
	{
		super();
	}

	public void load(DestructibleObject target)
	{
		super.load(target);
		// Only the length prefix is requested first; dataAvailable extends the request once it
		// arrives.
		FBytesNeeded = 4;
	}

	public void save(DestructibleObject target)
	{
		byte[] buffer = new byte[0];

		buffer = FExtensions.save();
		// The spool is sized to the serialized extensions plus the 4-byte length, and a null
		// result from save counts as zero length.
		FInputSpool = (byte[])ArrayHelper.resize(FInputSpool, new byte[Math.max(0, buffer != null ? buffer.length : 0) + 4], false, true);
		byte[][] refTmp0 = new byte[1][];
		ArrayHelper.clearRef(refTmp0, 0);
		refTmp0[0] = FInputSpool;
		SBZipUtils.uint32ToBuffer(refTmp0, 0, Math.max(0, buffer != null ? buffer.length : 0));
		FInputSpool = refTmp0[0];
		SBBufferUtils.sbMove(buffer, 0, FInputSpool, 4, Math.max(0, buffer != null ? buffer.length : 0));
		doWrite(FInputSpool, 0, Math.max(0, FInputSpool != null ? FInputSpool.length : 0));
		// The spool is emptied so the written record does not stay in it.
		FInputSpool = new byte[0];
		byte[][] refTmp1 = new byte[1][];
		ArrayHelper.clearRef(refTmp1, 0);
		refTmp1[0] = buffer;
		SBUtils.releaseArray(refTmp1);
	}

	public void Destroy()
	{
		Object[] refTmp2 = new Object[1];
		refTmp2[0] = FExtensions;
		SBUtils.freeAndNil(refTmp2);
		FExtensions = (TElZipEntityExtensions)refTmp2[0];
		super.Destroy();
	}

	public void assign(TElZipEntity source)
	{
		super.assign(source);
		if (!(source instanceof TElZipArchiveExtraData))
			throw new EElZipError("Invalid type cast");
		FExtensions.assign(((TElZipArchiveExtraData)source).FExtensions);
	}

	public void assignTo(TElZipEntity target)
	{
		if (!(target instanceof TElZipArchiveExtraData))
			throw new EElZipError("Invalid type cast");
		((TElZipArchiveExtraData)target).assign(this);
	}

	public void bodyLoaded()
	{
		byte[] fieldData = new byte[0];
		int fieldDataSz = 0;

		// Example: a length of 10 gives fieldDataSz 10, and those bytes are copied from spool
		// offsets 4 through 13.
		fieldDataSz = SBZipUtils.bufferToUINT32(FInputSpool, 0);
		fieldData = (byte[])ArrayHelper.resize(fieldData, new byte[fieldDataSz], false, true);
		SBBufferUtils.sbMove(FInputSpool, 4, fieldData, 0, fieldDataSz);
		FExtensions.setSize32Bit(true);
		FExtensions.loadFromBuffer(fieldData, 0, fieldDataSz);
		byte[][] refTmp3 = new byte[1][];
		ArrayHelper.clearRef(refTmp3, 0);
		refTmp3[0] = fieldData;
		SBUtils.releaseArray(refTmp3);
		super.bodyLoaded();
	}

	public void dataAvailable()
	{
		int fieldSz = 0;

		super.dataAvailable();
		if (FBytesNeeded == FDataInSpool)
		{
			// the size field is unsigned; only a non-zero size extends the record
			if (FBytesNeeded == 4 && SBZipUtils.bufferToUINT32(FInputSpool, 0) != 0)
			{
				fieldSz = SBZipUtils.bufferToUINT32(FInputSpool, 0);
				// Rejects negative sizes and sizes that would push FBytesNeeded past
				// Integer.MAX_VALUE.
				if (fieldSz < 0 || fieldSz > Integer.MAX_VALUE - FBytesNeeded)
					throw new EElZipError("Invalid archive extra data size");
				FBytesNeeded += fieldSz;
			}
			// With a zero length FBytesNeeded stays 4 and the body loads at once; with a length of
			// 10 it becomes 14 and the record waits for more data.
			if (FDataInSpool == FBytesNeeded)
				bodyLoaded();
		}
	}

	public int getBodySize()
	{
		// Adds the 4-byte length prefix to the extensions' own size.
		return FExtensions.getBodySize() + 4;
	}

	public TElZipEntityExtensions getExtensions()
	{
		return FExtensions;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
