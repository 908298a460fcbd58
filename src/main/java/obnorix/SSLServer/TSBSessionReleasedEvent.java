/*
 * Binds a session-released handler to a delegate and forwards calls to it. invoke packs the
 * sender, session ID bytes and session into one array for invokeObjectFunc. Here the ID comes
 * before the session, which is the reverse of the session-created event.
 */
package obnorix.SSLServer;

import app.crypto.support.BaseObject;
import app.crypto.support.DelegateBase;
import app.crypto.support.MethodDescriptor;

public final class TSBSessionReleasedEvent extends DelegateBase {
	public interface Callback {
		void tsbSessionReleasedEventCallback(BaseObject _sender, byte[] _sessionID, BaseObject _session);
	}

	public TSBSessionReleasedEvent() {
		super();
	}

	public TSBSessionReleasedEvent(Object aReceiver, String aMethod, Class[] aParamTypes) {
		super(aReceiver, aMethod, aParamTypes);
	}

	public TSBSessionReleasedEvent(MethodDescriptor aDescr) {
		super(aDescr);
	}

	/**
	 * The Class array mirrors the Callback parameters in order, with "[B" naming byte[].
	 */
	public TSBSessionReleasedEvent(Callback aCallback) throws ClassNotFoundException {
		// binds a temporary delegate to the callback and copies its method into this one
		new DelegateBase(aCallback, "tsbSessionReleasedEventCallback", new Class[] { BaseObject.class, Class.forName("[B"), BaseObject.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(BaseObject _sender, byte[] _sessionID, BaseObject _session) {
		invokeObjectFunc(new Object[] { _sender, _sessionID, _session } );
	}

}
