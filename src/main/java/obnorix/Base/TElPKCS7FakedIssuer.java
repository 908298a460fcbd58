/*
 * An issuer subtype that adds no fields or behaviour, deferring construction and destruction to
 * TElPKCS7Issuer.
 */
package obnorix.Base;

class TElPKCS7FakedIssuer extends TElPKCS7Issuer
{
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElPKCS7FakedIssuer()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}
}
