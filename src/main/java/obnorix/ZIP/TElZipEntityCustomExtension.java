/*
 * Holds an extra field of any type without a dedicated class as opaque bytes; createByType falls
 * back to it for unknown ids. The type is settable, and loading and saving copy the body verbatim
 * with no parsing.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipEntityCustomExtension extends TElZipEntityExtension
{
	protected byte[] FExtensionData;
	
	public TElZipEntityCustomExtension()
	{
		FExtensionType = 0;
		FExtensionData = new byte[0];
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public void Destroy()
	{
		byte[][] extensionDataRef = {this.FExtensionData};
		SBUtils.releaseArray(extensionDataRef);
		this.FExtensionData = extensionDataRef[0];
		
		super.Destroy();
	}
	
	@Override
	public void assign(TElZipEntityExtension source)
	{
		super.assign(source);
		if (!(source instanceof TElZipEntityCustomExtension))
			throw new EElZipError("Invalid type cast");
		
		TElZipEntityCustomExtension customExtensionSource = (TElZipEntityCustomExtension) source;
		this.FExtensionType = customExtensionSource.getExtensionType();
		// The type is copied too, because this class has no fixed type of its own.
		this.FExtensionData = SBBufferUtils.cloneArray(customExtensionSource.getExtensionData());
	}
	
	@Override
	public int getBodySize()
	{
		return FExtensionData != null ? FExtensionData.length : 0;
	}	
	
	public byte[] getExtensionData()
	{
		return FExtensionData;
	}	
	
	@Override
	public void loadFromBuffer(byte[] buffer, int offset, int length)
	{
		// Takes exactly length bytes with no checks on the content.
		FExtensionData = (byte[]) ArrayHelper.resizeArray(FExtensionData, new byte[length], false, true);
		SBBufferUtils.sbMove(buffer, offset, FExtensionData, 0, length);
	}
	
	@Override
	public boolean saveToBuffer(byte[][] buffer, int offset, int[] size)
	{
		boolean result;

		int len = this.FExtensionData != null ? this.FExtensionData.length : 0;
		// Example: capacity 3 and 5 data bytes set size[0] to 5, write nothing and return false.
		if (size[0] >= len)
		{
			size[0] = len;
			SBBufferUtils.sbMove(this.FExtensionData, 0, buffer[0], offset, len);
			result = true;
		}
		else
		{
			size[0] = len;
			result = false;
		}

		return result;
	}	
	
	public void setExtensionData(byte[] value)
	{
		this.FExtensionData = value;
	}
	
	/**
	 * Unlike the base class, which ignores the value, this stores the type.
	 */
	@Override
	public void setExtensionType(int value)
	{
		this.FExtensionType = value;
	}
}
