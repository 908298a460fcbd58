/*
 * Binds a handler that takes a connection ID, key material, a crypto object and data bytes and
 * returns bytes. It has the same parameter list as the remote decrypt event and differs only in
 * the callback method name. invoke casts the delegate's result to byte[].
 */
package obnorix.SSLServer;

import app.crypto.support.BaseObject;
import app.crypto.support.DelegateBase;
import app.crypto.support.MethodDescriptor;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBSimpleSSLServerRemoteSignEvent extends DelegateBase {
	public interface Callback {
		byte[] tsbSimpleSSLServerRemoteSignEventCallback(BaseObject _sender, long _connectionID, TElPublicKeyMaterial _publicKey, TElPublicKeyCrypto _crypto, byte[] _data);
	}

	public TSBSimpleSSLServerRemoteSignEvent() {
		super();
	}

	public TSBSimpleSSLServerRemoteSignEvent(Object aReceiver, String aMethod, Class[] aParamTypes) {
		super(aReceiver, aMethod, aParamTypes);
	}

	public TSBSimpleSSLServerRemoteSignEvent(MethodDescriptor aDescr) {
		super(aDescr);
	}

	public TSBSimpleSSLServerRemoteSignEvent(Callback aCallback) {
		try {
			// binds a temporary delegate to the callback and copies its method into this one
			new DelegateBase(aCallback, "tsbSimpleSSLServerRemoteSignEventCallback", new Class[] { BaseObject.class, long.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B") }).method.fpcDeepCopy(method);
		} catch (Throwable t) {
			// Any Throwable, including ClassNotFoundException from Class.forName, leaves the
			// constructor as it is, and the throw keyword only marks this path as terminal for the
			// compiler.
			throw sneakyThrow(t);
		}
	}

	public final byte[] invoke(BaseObject _sender, long _connectionID, TElPublicKeyMaterial _publicKey, TElPublicKeyCrypto _crypto, byte[] _data) {
		// null passes the cast, while a result of another type raises ClassCastException.
		return (byte[])invokeObjectFunc(new Object[] { _sender, _connectionID, _publicKey, _crypto, _data } );
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
