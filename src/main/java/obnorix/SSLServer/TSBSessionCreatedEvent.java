/*
 * Binds a session-created handler to a delegate and forwards calls to it. The receiver is set by
 * object, method name and parameter types, by a method descriptor, or by a Callback
 * implementation. invoke then hands the sender, session, session ID bytes, certificates and accept
 * flag to invokeObjectFunc in that order.
 */
package obnorix.SSLServer;

import app.crypto.support.BaseObject;
import app.crypto.support.DelegateBase;
import app.crypto.support.MethodDescriptor;

import obnorix.Base.TSBBoolean;

public final class TSBSessionCreatedEvent extends DelegateBase {
	public interface Callback {
		void tsbSessionCreatedEventCallback(BaseObject _sender, BaseObject _session, byte[] _sessionID, BaseObject[] _certificates, TSBBoolean _accept);
	}

	public TSBSessionCreatedEvent() {
		super();
	}

	public TSBSessionCreatedEvent(Object aReceiver, String aMethod, Class[] aParamTypes) {
		super(aReceiver, aMethod, aParamTypes);
	}

	public TSBSessionCreatedEvent(MethodDescriptor aDescr) {
		super(aDescr);
	}

	/**
	 * Class.forName("[B") yields byte[].class, and the type array has to list the Callback
	 * method's parameters in the same order.
	 */
	public TSBSessionCreatedEvent(Callback aCallback) throws ClassNotFoundException {
		// binds a temporary delegate to the callback and copies its method into this one
		new DelegateBase(aCallback, "tsbSessionCreatedEventCallback", new Class[] { BaseObject.class, BaseObject.class, Class.forName("[B"), BaseObject[].class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(BaseObject _sender, BaseObject _session, byte[] _sessionID, BaseObject[] _certificates, TSBBoolean _accept) {
		invokeObjectFunc(new Object[] { _sender, _session, _sessionID, _certificates, _accept } );
	}

}
