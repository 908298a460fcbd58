/*
 * Binds a handler for a connection's data bytes to a delegate and forwards calls to it. invoke
 * packs the sender, connection ID and data into one array for invokeObjectFunc and returns
 * nothing.
 */
package obnorix.SSLServer;

import app.crypto.support.BaseObject;
import app.crypto.support.DelegateBase;
import app.crypto.support.MethodDescriptor;

public final class TSBSimpleSSLServerDataEvent extends DelegateBase {
	public interface Callback {
		void tsbSimpleSSLServerDataEventCallback(BaseObject _sender, long _connectionID, byte[] _data);
	}

	public TSBSimpleSSLServerDataEvent() {
		super();
	}

	public TSBSimpleSSLServerDataEvent(Object aReceiver, String aMethod, Class[] aParamTypes) {
		super(aReceiver, aMethod, aParamTypes);
	}

	public TSBSimpleSSLServerDataEvent(MethodDescriptor aDescr) {
		super(aDescr);
	}

	/**
	 * long.class, not Long.class, describes the connection ID here, matching the primitive
	 * parameter in Callback.
	 */
	public TSBSimpleSSLServerDataEvent(Callback aCallback) throws ClassNotFoundException {
		// binds a temporary delegate to the callback and copies its method into this one
		new DelegateBase(aCallback, "tsbSimpleSSLServerDataEventCallback", new Class[] { BaseObject.class, long.class, Class.forName("[B") }).method.fpcDeepCopy(method);
	}

	public final void invoke(BaseObject _sender, long _connectionID, byte[] _data) {
		// The long connection ID is autoboxed to a Long when it is placed in the Object array.
		invokeObjectFunc(new Object[] { _sender, _connectionID, _data } );
	}

}
