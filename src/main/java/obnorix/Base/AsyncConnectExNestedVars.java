package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElSocket.asyncConnectEx for its nested set test; it holds no locals.
 */
final class AsyncConnectExNestedVars extends Copyable {

	public AsyncConnectExNestedVars() { }
}
