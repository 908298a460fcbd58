/*
 * Central-directory variant of the signature extension: it differs only in its type 22 (0x16, the
 * value createByType maps to it), and assign adds a type check after the base copy.
 */
package obnorix.ZIP;

public class TElZipEntityCentralDirSignatureExtension extends TElZipEntitySignatureExtension
{
	
	public TElZipEntityCentralDirSignatureExtension()
	{
		this.FExtensionType = 22;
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
		if (!(extension instanceof TElZipEntityCentralDirSignatureExtension))
			throw new EElZipError("Invalid type cast");
	}
}
