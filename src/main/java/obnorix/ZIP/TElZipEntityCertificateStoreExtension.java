/*
 * Certificate store extra field whose body is a 2-byte version followed by the raw store bytes.
 * loadFromBuffer parses that layout and accepts only version 1, saveToBuffer writes it back, and
 * getBodySize gives the total so callers can size the target.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipEntityCertificateStoreExtension extends TElZipEntityExtension
{
	protected int FVersion;
	protected byte[] FStoreData;
	
	public TElZipEntityCertificateStoreExtension()
	{
		FExtensionType = 20;
		FVersion = 1;
		FStoreData = SBUtils.emptyArray();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public void Destroy()
	{
		byte[][] storeDataRef = {FStoreData};
		SBUtils.releaseArray(storeDataRef);
		FStoreData = storeDataRef[0];
		
		super.Destroy();
	}
	
	@Override
	public void assign(TElZipEntityExtension extension)
	{
		super.assign(extension);
		if (!(extension instanceof TElZipEntityCertificateStoreExtension))
			throw new EElZipError("Invalid type cast");
		
		TElZipEntityCertificateStoreExtension certificateStoreExtension = (TElZipEntityCertificateStoreExtension) extension;
		
		this.FVersion = certificateStoreExtension.getVersion();
		this.FStoreData = SBBufferUtils.cloneArray(certificateStoreExtension.getStoreData());
	}
	
	@Override
	public int getBodySize()
	{
		// Example: a 100-byte store gives a body of 102.
		return 2 + (FStoreData != null ? FStoreData.length : 0);
	}	
	
	public byte[] getStoreData()
	{
		return FStoreData;
	}
	
	public int getVersion()
	{
		return FVersion;
	}	
	
	@Override
	public void loadFromBuffer(byte[] buffer, int offset, int length)
	{
		// The version field must be present.
		if (length < 2)
			throw new EElZipError("Extensions parsing error");
		
		FVersion = SBZipUtils.bufferToUINT16(buffer, offset);
		
		if (FVersion != 1)
			throw new EElZipError("Extensions parsing error");
		
		// The remaining length - 2 bytes become the store; a length of exactly 2 yields an empty
		// store.
		FStoreData = (byte[]) ArrayHelper.resizeArray(FStoreData, new byte[length-2], false, true);
		SBBufferUtils.sbMove(buffer, offset + 2, FStoreData, 0, length - 2);
	}
	
	@Override
	public boolean saveToBuffer(byte[][] buffer, int offset, int[] size)
	{
		boolean result;

		// size[0] holds the capacity on entry and the body size on exit. If the body does not fit,
		// nothing is written and false is returned, so the caller can grow the buffer and retry.
		if (getBodySize() <= size[0])
		{
			size[0] = getBodySize();
			SBZipUtils.uint16ToBuffer(buffer, offset, FVersion);					
			SBBufferUtils.sbMove(FStoreData, 0, buffer[0], offset + 2, FStoreData != null ? FStoreData.length : 0);
			result = true;
		}
		else
		{
			size[0] = getBodySize();
			result = false;
		}

		return result;
	}
	
	public void setStoreData(byte[] value)
	{
		// Keeps the caller's array reference rather than a copy.
		FStoreData = value;
	}
}
