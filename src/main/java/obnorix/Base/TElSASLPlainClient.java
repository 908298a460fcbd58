/*
 * Produces the single client response of the PLAIN SASL mechanism from the UserName and Password
 * values kept by the base client. processChallenge ignores the challenge bytes. On its first call
 * it builds the response and sets FComplete, which getComplete reports, and every later call
 * answers with an empty array. The static create method goes through an invoker bound to the given
 * class and create__fpcvirtualclassmethod__, which constructs the instance.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Implementation of the <i>plain</i> SASL mechanism.
 */
public class TElSASLPlainClient extends TElSASLClient
{
	/**
	 * Internal completion flag.
	 */
	boolean FComplete;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates the implementation of this SASL mechanism.
	 * Used internally.
	 *
	 * @return The new client instance.
	 */
	public static TElSASLPlainClient create(Class clazz)
	{
		// Binds a second invoker to the create__fpcvirtualclassmethod__ method of clazz and passes
		// it to fpcDeepCopy together with this one; invoke then casts what invokeObjectFunc
		// returns.
		PlainClientCreateInvoker invoker = new PlainClientCreateInvoker();
		(new PlainClientCreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class})).fpcDeepCopy(invoker);
		return invoker.invoke();
	}


	public static TElSASLPlainClient create__fpcvirtualclassmethod__(Class clazz)
	{
		return new TElSASLPlainClient();
	}

	public TElSASLPlainClient()
	{
		super();
		FComplete = false;
	}

	@Override
	public boolean getComplete()
	{
		return FComplete;
	}

	@Override
	public String getMechanismName()
	{
		return "PLAIN";
	}

	/**
	 * Password for authentication.
	 */
	public final String getPassword()
	{
		String result;

		result = getValue("Password");
		return result;
	}

	/**
	 * Login information.
	 */
	public final String getUserName()
	{
		String result;

		result = getValue("UserName");
		return result;
	}

	@Override
	public void processChallenge(byte[] chalData, byte[][] response)
	{
		byte[] un;
		byte[] pw;
		int pos;

		response[0] = null;
		un = SBUtils.emptyArray();
		pw = SBUtils.emptyArray();
		pos = 1;
		if (!FComplete)
		{
			un = SBUtils.bytesOfString(requestValue("UserName"));
			pw = SBUtils.bytesOfString(requestValue("Password"));
			// The buffer holds a zero byte, the user name, a zero byte and the password, which is
			// why it has two extra bytes; for user "ab" and password "xyz" it is 7 bytes:
			// 0,a,b,0,x,y,z.
			response[0] = (byte[]) ArrayHelper.resizeArray(response[0], new byte[((un != null ? un.length : 0) + (pw != null ? pw.length : 0) + 2)], false, true);
			response[0][0] = (byte)(0);
			if ((un != null ? un.length : 0) > 0)
			{
				SBBufferUtils.sbMove(un, 0, response[0], 1, (un != null ? un.length : 0));
				pos = pos + ((un != null ? un.length : 0));
			}
			// pos is still 1 when the user name is empty, so the separator then directly follows
			// the leading zero byte.
			response[0][pos] = (byte)(0);
			pos = pos + 1;
			if ((pw != null ? pw.length : 0) > 0)
				SBBufferUtils.sbMove(pw, 0, response[0], pos, (pw != null ? pw.length : 0));
			FComplete = true;
		}
		else
			response[0] = new byte[0];
	}

	/**
	 * Password for authentication.
	 */
	public final void setPassword(String value)
	{
		setValue("Password", value);
	}

	/**
	 * Login information.
	 */
	public final void setUserName(String value)
	{
		setValue("UserName", value);
	}

	public static void fpc_init_typed_consts_helper() {
	}


	public static final class PlainClientCreateInvoker extends VirtualClassMethodInvoker 
	{
		public PlainClientCreateInvoker() {
			super();
		}

		public PlainClientCreateInvoker(MethodRecord method) {
			super(method);
		}

		public PlainClientCreateInvoker(Object invocationTarget, String invokeMethodName, Class<?>[] argClasses) {
			super(invocationTarget, invokeMethodName, argClasses);
		}

		public final TElSASLPlainClient invoke() 
		{
			return (TElSASLPlainClient)invokeObjectFunc(new Object[0]);
		}

	}

}
