package obnorix.Base;

/**
 * Checked exception outside the EObnoRixError types; every constructor only forwards to
 * Exception.
 */
public class EConvertError extends java.lang.Exception
{
	
	public EConvertError(String Msg)
	{
		super(Msg);
	}
	
	public EConvertError(String Msg, java.lang.Throwable E)
	{
		super(Msg, E);
	}
	
	public EConvertError(java.lang.Throwable E)
	{
		super(E);
	}
	
	public EConvertError()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
