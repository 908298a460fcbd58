/*
 * Mutable holder for one TElHTTPEncodingProcessor, passed to handlers so they can replace the
 * value.
 */
package obnorix.HTTP.Client;

import app.crypto.support.Copyable;

import obnorix.HTTP.TElHTTPEncodingProcessor;

public final class TSBHTTPEncodingProcessorRef extends Copyable {
	public TElHTTPEncodingProcessor Value;

	/**
	 * Copies this holder's Value into the argument, despite its name source.
	 */
	@Override
	public final void fpcDeepCopy(Copyable source) {
		((TSBHTTPEncodingProcessorRef)source).Value = this.Value;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
