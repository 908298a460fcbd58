/*
 * Binds a handler that takes a connection ID, key material, a crypto object and data bytes and
 * returns bytes. The Callback constructor rethrows any binding failure without declaring it.
 * invoke casts the delegate's result to byte[].
 */
package obnorix.SSLServer;

import app.crypto.support.BaseObject;
import app.crypto.support.DelegateBase;
import app.crypto.support.MethodDescriptor;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBSimpleSSLServerRemoteDecryptEvent extends DelegateBase {
	public interface Callback {
		byte[] tsbSimpleSSLServerRemoteDecryptEventCallback(BaseObject _sender, long _connectionID, TElPublicKeyMaterial _publicKey, TElPublicKeyCrypto _crypto, byte[] _data);
	}

	public TSBSimpleSSLServerRemoteDecryptEvent() {
		super();
	}

	public TSBSimpleSSLServerRemoteDecryptEvent(Object aReceiver, String aMethod, Class[] aParamTypes) {
		super(aReceiver, aMethod, aParamTypes);
	}

	public TSBSimpleSSLServerRemoteDecryptEvent(MethodDescriptor aDescr) {
		super(aDescr);
	}

	public TSBSimpleSSLServerRemoteDecryptEvent(Callback aCallback) {
		try {
			// binds a temporary delegate to the callback and copies its method into this one
			new DelegateBase(aCallback, "tsbSimpleSSLServerRemoteDecryptEventCallback", new Class[] { BaseObject.class, long.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B") }).method.fpcDeepCopy(method);
		} catch (Throwable t) {
			// sneakyThrow never returns, and the throw keyword in front lets the compiler treat
			// this path as ending the constructor.
			throw sneakyThrow(t);
		}
	}

	public final byte[] invoke(BaseObject _sender, long _connectionID, TElPublicKeyMaterial _publicKey, TElPublicKeyCrypto _crypto, byte[] _data) {
		// A null result passes the cast, but a result of any other type throws ClassCastException
		// here.
		return (byte[])invokeObjectFunc(new Object[] { _sender, _connectionID, _publicKey, _crypto, _data } );
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is erased, so the
		// original throwable propagates unchanged.
		throw (T) thrown;
	}

}
