/*
 * Declares abstract callbacks that a subclass implements for HTTPS client events (document end,
 * exchange, redirection), for incoming data bytes, and for resetting its state.
 */
package obnorix.HTTP;

import obnorix.Base.TSBBaseObject;

public abstract class TElCustomSAMLAdapter extends TSBBaseObject
{

	public abstract void handleDocumentEnd(TElHTTPSClientParams Sender);

	public abstract void handlePerformExchange(TElHTTPSClientParams Sender);

	public abstract void handleReadyData(byte[] Data);

	public abstract void handleRedirection(TElHTTPSClientParams Sender);

	public abstract void reset();

	static
	{
		// Runs once at class load; the helper's body is empty.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
