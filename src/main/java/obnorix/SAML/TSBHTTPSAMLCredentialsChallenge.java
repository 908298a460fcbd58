/*
 * Typed event delegate for checking credentials: invoke packs the sender, user name, credential
 * bytes, a user-name holder and a group list into an argument array for the bound method. It can
 * be bound from a MethodRecord, from an instance with a method name and parameter types, or from a
 * Callback.
 */
package obnorix.SAML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

/**
 * Fires when user credentials need to be verified.
 *
 */
public final class TSBHTTPSAMLCredentialsChallenge extends VirtualClassMethodInvoker {
	public TSBHTTPSAMLCredentialsChallenge(final MethodRecord Method) {
		super(Method);
	}

	/**
	 * The byte array is passed as it is, so the handler receives the caller's array and not a
	 * copy.
	 */
	public final void invoke(DestructibleObject Sender, String User, byte[] CredentialBlob, TSBString UserName, TElStringList Groups) {
		this.invokeObjectFunc(new Object[]{Sender, User, CredentialBlob, UserName, Groups});
	}

	public TSBHTTPSAMLCredentialsChallenge(Object Instance, String MethodName, Class[] ArgTypes) {
		super(Instance, MethodName, ArgTypes);
	}

	public TSBHTTPSAMLCredentialsChallenge(Callback callback) throws ClassNotFoundException {
		// "[B" is the JVM name of the byte[] class; this lookup is why the constructor declares
		// ClassNotFoundException.
		Class ByteArrayClass = Class.forName("[B");
		// Looks up the callback method by name and exact parameter types, then deep-copies that
		// record into this delegate's own method field.
		new VirtualClassMethodInvoker(callback, "tsbhttpsamlCredentialsChallengeCallback", new Class[]{DestructibleObject.class,String.class,ByteArrayClass,TSBString.class,TElStringList.class}).method.fpcDeepCopy(method);
	}

	public TSBHTTPSAMLCredentialsChallenge() {

	}

	public interface Callback {
		void tsbhttpsamlCredentialsChallengeCallback(DestructibleObject Sender, String User, byte[] CredentialBlob, TSBString UserName, TElStringList Groups);
	}
}
