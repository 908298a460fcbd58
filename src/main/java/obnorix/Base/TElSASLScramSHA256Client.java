/*
 * Reuses the whole SCRAM exchange of TElSASLScramSHA1Client. It differs only in the mechanism name
 * it reports and in the two algorithm identifiers it hands to the hash and HMAC helpers.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Implementation of the <i>SCRAM-SHA-256</i> SASL mechanism.
 */
public class TElSASLScramSHA256Client extends TElSASLScramSHA1Client
{
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates the implementation of this SASL mechanism.
	 * Used internally.
	 *
	 * @return The new client instance.
	 */
	public static TElSASLScramSHA256Client create(Class clazz)
	{
		// Like the base create, but bound to the create__fpcvirtualclassmethod__ of this class, so
		// it returns a TElSASLScramSHA256Client.
		ScramSha256ClientCreateInvoker invoker = new ScramSha256ClientCreateInvoker();
		(new ScramSha256ClientCreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class})).fpcDeepCopy(invoker);
		return invoker.invoke();
	}


	public static TElSASLScramSHA256Client create__fpcvirtualclassmethod__(Class clazz)
	{
		return new TElSASLScramSHA256Client();
	}

	public TElSASLScramSHA256Client()
	{
		super();
		// Runs after the base constructor, so these values replace the inherited identifiers
		// before any message is built; the nonce size and other state keep the base defaults.
		FHashAlgorithm = 28932;
		FMacAlgorithm = 29443;
	}

	@Override
	public String getMechanismName()
	{
		return "SCRAM-SHA-256";
	}

	public static void fpc_init_typed_consts_helper() {
	}


	public static final class ScramSha256ClientCreateInvoker extends VirtualClassMethodInvoker 
	{
		public ScramSha256ClientCreateInvoker() {
			super();
		}

		public ScramSha256ClientCreateInvoker(MethodRecord method) {
			super(method);
		}

		public ScramSha256ClientCreateInvoker(Object invocationTarget, String invokeMethodName, Class<?>[] argClasses) {
			super(invocationTarget, invokeMethodName, argClasses);
		}

		public final TElSASLScramSHA256Client invoke() 
		{
			return (TElSASLScramSHA256Client)invokeObjectFunc(new Object[0]);
		}

	}

}
