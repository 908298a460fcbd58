/*
 * Base of the entry extra-field extensions. createByType maps numeric ids to concrete subclasses
 * and falls back to a custom extension holding raw bytes. The defaults here are an empty body, a
 * loadFromBuffer that ignores its input, and a saveToBuffer that reports 0 bytes and false.
 * Subclasses override these to parse and emit their own layouts. The owner link is cleared on
 * Destroy.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

public class TElZipEntityExtension extends DestructibleObject
{
	protected int FExtensionType = 0;
	protected TElZipEntityExtensions FOwner = null;

	/**
	 * Example: 0x5455 gives the extended timestamp extension, and 0x1234 gives a custom extension
	 * with type 0x1234.
	 */
	public static TElZipEntityExtension createByType(Class type, int extensionType)
	{
		switch (extensionType)
		{
			case 0x0001: return new TElZipEntityZip64InfoExtension();
			case 0x000A: return new TElZipEntityNTFSExtension();
			case 0x0014: return new TElZipEntityCertificateStoreExtension();
			case 0x0015: return new TElZipEntitySignatureExtension();
			case 0x0016: return new TElZipEntityCentralDirSignatureExtension();
			case 0x0017: return new TElZipEntityStrongEncryptionExtension();
			case 0x5455: return new TElZipEntityExtendedTimestampExtension();
			case 0x5855: return new TElZipEntityUnix1Extension();
			case 0x7075: return new TElZipEntityUTF8FileNameExtension();
			case 0x7855: return new TElZipEntityUnix2Extension();
			case 0x7875: return new TElZipEntityUIDAndGIDExtension();
			case 0x9901: return new TElZipEntityWinZipAESExtension();
			default:
			{
				TElZipEntityCustomExtension result = new TElZipEntityCustomExtension();
				result.setExtensionType(extensionType);
				return result;
			}
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}

	@Override
	public void Destroy()
	{
		this.FOwner = null;
		super.Destroy();
	}

	/**
	 * Only a null argument fails, since the parameter is already typed.
	 */
	public void assign(TElZipEntityExtension extension)
	{
		if (!(extension instanceof TElZipEntityExtension))
			throw new EElZipError("Invalid type cast");
	}

	public void assignTo(TElZipEntityExtension extension)
	{
		// Copies this extension into the argument, so the argument's assign and checks apply.
		extension.assign(this);
	}

	public int getBodySize()
	{
		return 0;
	}

	public int getExtensionType()
	{
		return this.FExtensionType;
	}

	public TElZipEntityExtensions getOwner()
	{
		return this.FOwner;
	}

	public void loadFromBuffer(byte[] buffer, int offset, int length)
	{
	}

	/**
	 * Same size contract as the subclasses: size[0] returns the bytes needed or written.
	 */
	public boolean saveToBuffer(byte[][] buffer, int offset, int[] size)
	{
		size[0] = 0;
		return false;
	}

	/**
	 * Ignores the value, so fixed-type subclasses keep the type set in their constructor.
	 */
	public void setExtensionType(int value)
	{
	}

	public void setOwner(TElZipEntityExtensions value)
	{
		this.FOwner = value;
	}

}
