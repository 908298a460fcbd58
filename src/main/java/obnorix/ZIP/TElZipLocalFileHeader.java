/*
 * Reads and writes a ZIP local file header. Loading happens in steps: load asks the base for the
 * 26 fixed bytes that follow the signature, dataAvailable then enlarges the request by the name
 * and extra-field lengths, and bodyLoaded decodes everything from FInputSpool and passes the extra
 * field to FExtensions. save works the other way: it rebuilds the extra field from FExtensions and
 * writes the whole 30-byte header, signature included, through the same spool. assign copies
 * another header, and Destroy frees the data descriptor and extension list this header owns.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipLocalFileHeader extends TElZipEntity
{
	protected int FVersionToExtract;
	protected int FGeneralBitFlag;
	protected int FCompressionMethod;
	protected int FLastModFileTime;
	protected int FLastModFileDate;
	protected int FCRC32;
	protected int FCompressedSize;
	protected int FOriginalSize;
	protected byte [] FFileName;
	protected byte [] FExtraField;
	/**
	 * Start of the entry's data. This class never reads it from or writes it to the header bytes;
	 * it is only stored and copied.
	 */
	protected long FDataOffset;
	/**
	 * Owned by this header: Destroy frees whatever descriptor is set here, including one passed to
	 * setDataDescriptor.
	 */
	protected TElZipDataDescriptor FDataDescriptor;
	/**
	 * Parsed from the extra field and written back into it; the owner link gives the extensions a
	 * reference back to this header.
	 */
	protected TElZipEntityExtensions FExtensions;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElZipLocalFileHeader()
	{
		super();
		// The version needed to extract stays 20 until it is set or loaded.
		FVersionToExtract = 20;
		FGeneralBitFlag = 0;
		FCompressionMethod = 0;
		FLastModFileTime = 0;
		FLastModFileDate = 0;
		FCRC32 = 0;
		FCompressedSize = 0;
		FOriginalSize = 0;
		FFileName = new byte[0];
		FExtraField = new byte[0];
		FDataOffset = 0;
		FDataDescriptor = null;
		
		FExtensions = new TElZipEntityExtensions();
		FExtensions.setOwner(this);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public void load(DestructibleObject source)
	{
		super.load(source);
		// fixed part of the local file header after the signature
		FBytesNeeded = 26;
	}
	
	public void Destroy()
	{
		if (FDataDescriptor != null)
		{
			Object[] descriptorRef = {FDataDescriptor};
			SBUtils.freeAndNil(descriptorRef);
			FDataDescriptor = (TElZipDataDescriptor)descriptorRef[0];
		}

		Object[] extensionsRef = {FExtensions};
		SBUtils.freeAndNil(extensionsRef);
		FExtensions = (TElZipEntityExtensions)extensionsRef[0];
		
		// The release helper takes each array through a one-element holder, so the fields are read
		// back from the holders afterwards.
		byte[][] fileNameRef = new byte[1][];
		ArrayHelper.initArray(fileNameRef, 0);
		fileNameRef[0] = FFileName;
		byte[][] extraFieldRef = new byte[1][];
		ArrayHelper.initArray(extraFieldRef, 0);
		extraFieldRef[0] = FExtraField;
		SBUtils.releaseArrays(fileNameRef, extraFieldRef);
		FFileName = fileNameRef[0];
		FExtraField = extraFieldRef[0];
		// The base is destroyed last, after the objects this header owns.
		super.Destroy();
	}
	
	public void assign(TElZipEntity anEntity)
	{
		super.assign(anEntity);
		// The base part is assigned before the type is checked.
		if (!(anEntity instanceof TElZipLocalFileHeader))
			throw new EElZipError("Invalid type cast");

		TElZipLocalFileHeader entity = (TElZipLocalFileHeader)anEntity;
		FVersionToExtract = entity.FVersionToExtract;
		FGeneralBitFlag = entity.FGeneralBitFlag;
		FCompressionMethod = entity.FCompressionMethod;
		FLastModFileTime = entity.FLastModFileTime;
		FLastModFileDate = entity.FLastModFileDate;
		FCRC32 = entity.FCRC32;
		FCompressedSize = entity.FCompressedSize;
		FOriginalSize = entity.FOriginalSize;
		FFileName = SBBufferUtils.cloneArray(entity.FFileName);
		FExtraField = SBBufferUtils.cloneArray(entity.FExtraField);
		FDataOffset = entity.FDataOffset;
		// If the source has no descriptor, this header keeps its own unchanged. Otherwise the
		// source's descriptor is assigned into the existing one, or into a new one when there is
		// none.
		if (entity.FDataDescriptor != null)
		{
			if (FDataDescriptor == null)
				FDataDescriptor = new TElZipDataDescriptor();

			FDataDescriptor.assign(entity.FDataDescriptor);
		}

		// Extensions are assigned last, from the source's parsed list and not from its raw
		// extra-field bytes.
		FExtensions.assign(entity.getExtensions());
	}
	
	public void assignTo(TElZipEntity anEntity)
	{
		if (!(anEntity instanceof TElZipLocalFileHeader))
			throw new EElZipError("Invalid type cast");

		((TElZipLocalFileHeader)anEntity).assign(this);
	}
	
	public void bodyLoaded()
	{
		// Offsets count from the byte after the signature. Version, flags, method, time and date
		// take two bytes each (0 to 8). CRC, compressed size and original size take four bytes
		// each (10 to 18). The name length sits at 22 and the extra-field length at 24.
		FVersionToExtract = SBZipUtils.bufferToUINT16(FInputSpool, 0);
		FGeneralBitFlag = SBZipUtils.bufferToUINT16(FInputSpool, 2);
		FCompressionMethod = SBZipUtils.bufferToUINT16(FInputSpool, 4);
		FLastModFileTime = SBZipUtils.bufferToUINT16(FInputSpool, 6);
		FLastModFileDate = SBZipUtils.bufferToUINT16(FInputSpool, 8);
		FCRC32 = SBZipUtils.bufferToUINT32(FInputSpool, 10);
		FCompressedSize = SBZipUtils.bufferToUINT32(FInputSpool, 14);
		FOriginalSize = SBZipUtils.bufferToUINT32(FInputSpool, 18);
		int filenameLength = SBZipUtils.bufferToUINT16(FInputSpool, 22);
		int extraFieldLength = SBZipUtils.bufferToUINT16(FInputSpool, 24);
		
		{
			// The name is sized to the stored length; a zero length leaves an empty array.
			byte[] fileNameBuffer = new byte[filenameLength];
			FFileName = (byte[])ArrayHelper.setLength(FFileName, fileNameBuffer, false, true);
		}
		SBBufferUtils.sbMove(FInputSpool, 26, FFileName, 0, filenameLength);
		
		{
			byte[] extraFieldBuffer = new byte[extraFieldLength];
			FExtraField = (byte[])ArrayHelper.setLength(FExtraField, extraFieldBuffer, false, true);
		}
		// The extra field starts right after the name, e.g. at 26 + 12 = 38 for a 12-byte name.
		SBBufferUtils.sbMove(FInputSpool, 26 + filenameLength, FExtraField, 0, extraFieldLength);
		
		// The extensions are parsed before the base is told the body is complete.
		FExtensions.loadFromBuffer(FExtraField, 0, extraFieldLength);
		super.bodyLoaded();
	}
	
	public void dataAvailable()
	{
		super.dataAvailable();
		// Acts only once the spool holds exactly the number of bytes requested.
		if (FBytesNeeded == FDataInSpool)
		{
			// Only the 26-byte fixed part has arrived so far, so the variable lengths are added.
			// For example, a 12-byte name and an 8-byte extra field raise the request to 46.
			if (FBytesNeeded == 26)
			{
				int extraFieldLength = SBZipUtils.bufferToUINT16(FInputSpool, 24);
				int filenameLength = SBZipUtils.bufferToUINT16(FInputSpool, 22);
				FBytesNeeded += filenameLength + extraFieldLength;
			}

			// When both lengths are zero the request stays at 26 and the body is decoded at once.
			// Otherwise decoding waits for a later call that fills the larger request.
			if (FDataInSpool == FBytesNeeded)
				bodyLoaded();
		}
	}
	
	public int getBodySize()
	{
		int result;
		
		// Refreshes FExtraField from the extensions, replacing any bytes given to setExtraField,
		// so the size matches what save writes.
		byte [] extraField = FExtensions.save();
		FExtraField = extraField;
		// 30 is the fixed header including its 4-byte signature; a 12-byte name and an 8-byte
		// extra field give 50.
		result = (FFileName != null ? FFileName.length : 0) + 30 + 
			(FExtraField != null ? FExtraField.length : 0);
		return result;
	}
	
	public int getCRC32()
	{
		return FCRC32;
	}
	
	public int getCompressedSize()
	{
		return FCompressedSize;
	}
	
	public int getCompressionMethod()
	{
		return FCompressionMethod;
	}
	
	public TElZipDataDescriptor getDataDescriptor()
	{
		return FDataDescriptor;
	}
	
	/**
	 * True when the data-descriptor bit of the general flags is set.
	 */
	public final boolean getDataDescriptorUsed()
	{
		boolean result;
		result = (FGeneralBitFlag & SBZipUtils.ZIP_GENERAL_FLAG_DATA_DESCRIPTOR) != 0;
		return result;
	}
	
	public long getDataOffset()
	{
		return FDataOffset;
	}
	
	public TElZipEntityExtensions getExtensions()
	{
		return FExtensions;
	}
	
	public byte[] getExtraField()
	{
		return FExtraField;
	}
	
	public byte[] getFileName()
	{
		return FFileName;
	}
	
	public int getGeneralBitFlag()
	{
		return FGeneralBitFlag;
	}
	
	public int getLastModFileDate()
	{
		return FLastModFileDate;
	}
	
	public int getLastModFileTime()
	{
		return FLastModFileTime;
	}
	
	public int getOriginalSize()
	{
		return FOriginalSize;
	}
	
	public int getVersionToExtract()
	{
		return FVersionToExtract;
	}
	
	public void save(DestructibleObject dest)
	{
		// Same refresh as in getBodySize: the extra field written here always comes from
		// FExtensions.
		byte [] extraField = FExtensions.save();
		FExtraField = extraField;
		// FInputSpool serves as the output buffer, sized to exactly the header length.
		FInputSpool = (byte[])ArrayHelper.setLength(FInputSpool, new byte [30 + (FFileName != null ? FFileName.length : 0) + (FExtraField != null ? FExtraField.length : 0)], false, true);
		
		// The buffer helpers take the spool through a one-element holder, so the spool is read
		// back from the holder after each write.
		byte[][] signatureRef = new byte[1][];
		ArrayHelper.initArray(signatureRef, 0);
		signatureRef[0] = FInputSpool;
		// Field offsets here are the load offsets plus 4, because the signature occupies bytes 0
		// to 3.
		SBZipUtils.uint32ToBuffer(signatureRef, 0, SBZipUtils.ZIP_SIGNATURE_LOCAL_FILE_HEADER);
		FInputSpool = signatureRef[0];
		
		byte[][] versionRef = new byte[1][];
		ArrayHelper.initArray(versionRef, 0);
		versionRef[0] = FInputSpool;
		SBZipUtils.uint16ToBuffer(versionRef, 4, FVersionToExtract);
		FInputSpool = versionRef[0];
		
		byte[][] flagRef = new byte[1][];
		ArrayHelper.initArray(flagRef, 0);
		flagRef[0] = FInputSpool;
		SBZipUtils.uint16ToBuffer(flagRef, 6, FGeneralBitFlag);
		FInputSpool = flagRef[0];

		byte[][] methodRef = new byte[1][];
		ArrayHelper.initArray(methodRef, 0);
		methodRef[0] = FInputSpool;
		SBZipUtils.uint16ToBuffer(methodRef, 8, FCompressionMethod);
		FInputSpool = methodRef[0];

		byte[][] timeRef = new byte[1][];
		ArrayHelper.initArray(timeRef, 0);
		timeRef[0] = FInputSpool;
		SBZipUtils.uint16ToBuffer(timeRef, 10, FLastModFileTime);
		FInputSpool = timeRef[0];

		byte[][] dateRef = new byte[1][];
		ArrayHelper.initArray(dateRef, 0);
		dateRef[0] = FInputSpool;
		SBZipUtils.uint16ToBuffer(dateRef, 12, FLastModFileDate);
		FInputSpool = dateRef[0];

		byte[][] crcRef = new byte[1][];
		ArrayHelper.initArray(crcRef, 0);
		crcRef[0] = FInputSpool;
		SBZipUtils.uint32ToBuffer(crcRef, 14, FCRC32);
		FInputSpool = crcRef[0];

		byte[][] compressedSizeRef = new byte[1][];
		ArrayHelper.initArray(compressedSizeRef, 0);
		compressedSizeRef[0] = FInputSpool;
		SBZipUtils.uint32ToBuffer(compressedSizeRef, 18, FCompressedSize);
		FInputSpool = compressedSizeRef[0];

		byte[][] originalSizeRef = new byte[1][];
		ArrayHelper.initArray(originalSizeRef, 0);
		originalSizeRef[0] = FInputSpool;
		SBZipUtils.uint32ToBuffer(originalSizeRef, 22, FOriginalSize);
		FInputSpool = originalSizeRef[0];

		byte[][] fileNameLengthRef = new byte[1][];
		ArrayHelper.initArray(fileNameLengthRef, 0);
		fileNameLengthRef[0] = FInputSpool;
		SBZipUtils.uint16ToBuffer(fileNameLengthRef, 26, (FFileName != null ? FFileName.length : 0));
		FInputSpool = fileNameLengthRef[0];

		byte[][] extraFieldLengthRef = new byte[1][];
		ArrayHelper.initArray(extraFieldLengthRef, 0);
		extraFieldLengthRef[0] = FInputSpool;
		SBZipUtils.uint16ToBuffer(extraFieldLengthRef, 28, (FExtraField != null ? FExtraField.length : 0));
		FInputSpool = extraFieldLengthRef[0];
		if ((FFileName != null) && ((FFileName != null ? FFileName.length : 0) > 0))
			SBBufferUtils.sbMove(FFileName, 0, FInputSpool, 30, (FFileName != null ? FFileName.length : 0));

		if ((FExtraField != null) && ((FExtraField != null ? FExtraField.length : 0) > 0))
			SBBufferUtils.sbMove(FExtraField, 0, FInputSpool, 30 + (FFileName != null ? FFileName.length : 0), (FExtraField != null ? FExtraField.length : 0));

		// Writes the whole header in one call, then empties the spool.
		doWrite(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
		FInputSpool = new byte [0];
	}
	
	public void setCRC32(int value)
	{
		FCRC32 = value;
	}
	
	public void setCompressedSize(int value)
	{
		FCompressedSize = value;
	}
	
	public void setCompressionMethod(int value)
	{
		FCompressionMethod = value;
	}
	
	public void setDataDescriptor(TElZipDataDescriptor value)
	{
		FDataDescriptor = value;
	}
	
	/**
	 * Sets or clears only the data-descriptor bit and leaves the other flags as they were.
	 */
	public final void setDataDescriptorUsed(boolean value)
	{
		FGeneralBitFlag = (!value) ? FGeneralBitFlag & ~SBZipUtils.ZIP_GENERAL_FLAG_DATA_DESCRIPTOR : FGeneralBitFlag | SBZipUtils.ZIP_GENERAL_FLAG_DATA_DESCRIPTOR;
	}
	
	public void setDataOffset(long value)
	{
		FDataOffset = value;
	}
	
	/**
	 * save and getBodySize overwrite this value with bytes built from the extensions.
	 */
	public void setExtraField(byte [] value)
	{
		FExtraField = value;
	}
	
	public void setFileName(byte [] value)
	{
		FFileName = value;
	}
	
	public void setGeneralBitFlag(int value)
	{
		FGeneralBitFlag = value;
	}
	
	public void setLastModFileDate(int value)
	{
		FLastModFileDate = value;
	}
	
	public void setLastModFileTime(int value)
	{
		FLastModFileTime = value;
	}
	
	public void setOriginalSize(int value)
	{
		FOriginalSize = value;
	}
	
	public void setVersionToExtract(int value)
	{
		FVersionToExtract = value;
	}
	
}
