/*
 * Runs the client side of a SCRAM exchange over successive calls to processChallenge, chosen by
 * the challenge and by FSignature. An empty challenge yields the client-first message and records
 * its bare part in FBareMessage. A non-empty challenge while FSignature is empty is taken as the
 * server-first message; getFinalMessage derives the client proof from it and stores the expected
 * server signature in FSignature. Once FSignature is set, a non-empty challenge goes to
 * verifySignature, which sets FComplete only if the server's v= value matches. Hash and HMAC are
 * selected by two algorithm identifiers set in the constructor, which subclasses replace.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/*
 * Partial implementation for SCRAM-* SASL mechanisms.
 */
public class TElSASLScramSHA1Client extends TElSASLClient
{
	/**
	 * Client-first message without its "n,," prefix, reused as the start of the authentication
	 * message in getFinalMessage.
	 */
	protected String FBareMessage;
	protected boolean FComplete;
	protected int FHashAlgorithm;
	protected int FMacAlgorithm;
	protected int FNonceSize;
	/**
	 * Expected server signature; while it is empty, processChallenge treats a non-empty challenge
	 * as the server-first message rather than the server-final one.
	 */
	protected byte[] FSignature;

	/**
	 * Creates the implementation of this SASL mechanism.
	 * Used internally.
	 *
	 * @return The new client instance.
	 */
	public static TElSASLScramSHA1Client create(Class clazz)
	{
		ScramSha1ClientCreateInvoker invoker = new ScramSha1ClientCreateInvoker();
		(new ScramSha1ClientCreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class})).fpcDeepCopy(invoker);
		return invoker.invoke();
	}


	public static TElSASLScramSHA1Client create__fpcvirtualclassmethod__(Class clazz)
	{
		return new TElSASLScramSHA1Client();
	}

	public TElSASLScramSHA1Client()
	{
		super();
		FBareMessage = SBStrUtils.EmptyString;
		FComplete = false;
		// Algorithm identifiers handed unchanged to the SBSASL hash, HMAC and scramHi helpers; a
		// subclass constructor overwrites them after this one runs.
		FHashAlgorithm = 28929;
		FMacAlgorithm = 29441;
		FNonceSize = 16;
		FSignature = SBUtils.emptyArray();
	}

	/**
	 * Generates new nonce.
	 * @return New nonce.
	 */
	public final String generateNonce()
	{
		String result;
		byte[] buf;

		// FNonceSize random bytes, 16 unless changed, are Base64-encoded so the nonce can be
		// placed in the text message.
		buf = SBBufferUtils.newByteArray(FNonceSize);
		SBRandom.sbRndGenerate(buf, 0, FNonceSize);
		result = SBEncoding.base64EncodeArray(buf, false);
		return result;
	}

	/**
	 * Indicates that authentication process is complete.
	 */
	@Override
	public boolean getComplete()
	{
		boolean result;

		result = FComplete;
		return result;
	}

	/**
	 * Returns the final client message.
	 * Used internally.
	 *
	 * @param serverFirst First server message.
	 * @return Final client message.
	 */
	public final byte[] getFinalMessage(byte[] serverFirst)
	{
		byte[] result;
		String serverMsg;
		byte[] noncePW;
		String salt;
		String nonce;
		byte[] saltedPassword;
		byte[] clientKey;
		byte[] storedKey;
		byte[] clientSignature;
		String clientProof;
		byte[] serverKey;
		String channelBinding;
		String buf;
		String finalMessage;
		String[] concatOut;
		int ic = 0;

		serverMsg = SBUtils.stringOfBytes(serverFirst);
		
		String[] parameterNonce = new String[1];
		ArrayHelper.fillEmptyStrings(parameterNonce, 0);
		String[] parameterSalt = new String[1];
		ArrayHelper.fillEmptyStrings(parameterSalt, 0);
		int[] parameterIC = new int[1];
		// Splits the server-first message into the nonce, the salt and the iteration count that
		// scramHi needs.
		SBSASL.scramSplitServerMessage(serverMsg, parameterNonce, parameterSalt, parameterIC);
		nonce = parameterNonce[0];
		salt = parameterSalt[0];
		ic = parameterIC[0];

		// Normalizing password
		noncePW = SBSASL.scramNormalize(getPassword());
		// Calculating salted password
		saltedPassword = SBSASL.scramHi(FMacAlgorithm, noncePW, salt, ic);

		// Each intermediate is released right after its last use; saltedPassword and buf must
		// survive until the server key and FSignature are computed at the end.
		SBUtils.releaseArray(new byte[][]{noncePW});
		// Calculating client key
		clientKey = SBSASL.scramCalculateHMAC(FMacAlgorithm, "Client Key", saltedPassword);
		// Calculating stored key
		storedKey = SBSASL.scramCalculateHash(FHashAlgorithm, clientKey);
		// Constructing authentication message
		concatOut = new String[1];
		ArrayHelper.fillEmptyStrings(concatOut, 0);
		concatOut[0] = "";
		// Without-proof part: for nonce "abc" it is "c=biws,r=abc". It opens both the
		// authentication message and the final message.
		ArrayHelper.concatPairInto("c=biws,r=", nonce, concatOut);
		channelBinding = concatOut[0];
		SBUtils.releaseString(new String[]{nonce});
		
		concatOut = new String[1];
		ArrayHelper.fillEmptyStrings(concatOut, 0);
		concatOut[0] = "";
		// Authentication message: FBareMessage, the raw server-first text and channelBinding
		// joined by commas. The client signature here and FSignature below are both HMACs over it.
		ArrayHelper.concatInto(concatOut, new String[]{FBareMessage, ",", serverMsg, ",", channelBinding});
		buf = concatOut[0];
		SBUtils.releaseString(new String[]{serverMsg});
		// Calculating client signature
		clientSignature = SBSASL.scramCalculateHMAC(FMacAlgorithm, buf, storedKey);
		SBUtils.releaseArray(new byte[][]{storedKey});
		// Calculating client proof
		clientProof = SBSASL.scramCalculateClientProof(clientKey, clientSignature);
		SBUtils.releaseArray(new byte[][]{clientKey});
		SBUtils.releaseArray(new byte[][]{clientSignature});
		// Constructing final message
		concatOut = new String[1];
		ArrayHelper.fillEmptyStrings(concatOut, 0);
		concatOut[0] = "";
		ArrayHelper.concatInto(concatOut, new String[]{channelBinding, ",p=", clientProof});
		finalMessage = concatOut[0];
		SBUtils.releaseString(new String[]{channelBinding});
		SBUtils.releaseString(new String[]{clientProof});
		result = SBUtils.bytesOfString(finalMessage);
		SBUtils.releaseString(new String[]{finalMessage});
		// Retaining signature
		serverKey = SBSASL.scramCalculateHMAC(FMacAlgorithm, "Server Key", saltedPassword);
		SBUtils.releaseArray(new byte[][]{saltedPassword});
		FSignature = SBSASL.scramCalculateHMAC(FMacAlgorithm, buf, serverKey);
		SBUtils.releaseArray(new byte[][]{serverKey});
		SBUtils.releaseString(new String[]{buf});
		return result;
	}

	/**
	 * Returns the initial client message.
	 * Used internally.
	 *
	 * @return Initial client message.
	 */
	public final byte[] getFirstMessage()
	{
		byte[] result;
		String nonce;
		String buf;
		String[] concatOut;

		// A preset "nonce" value takes precedence over a random one, so a fixed value gives a
		// fixed first message.
		nonce = getValue("nonce");
		if (SBStrUtils.stringIsEmpty(nonce))
			nonce = generateNonce();

		// Appends to the current bare message
		concatOut = new String[1];
		ArrayHelper.fillEmptyStrings(concatOut, 0);
		concatOut[0] = FBareMessage;
		// Appends to whatever FBareMessage already holds. With it empty, user "u" and nonce "abc"
		// give "n=u,r=abc", and the message sent is "n,,n=u,r=abc".
		ArrayHelper.concatInto(concatOut, new String[]{"n=", getUsername(), ",r=", nonce});
		FBareMessage = concatOut[0];
		concatOut = new String[1];
		ArrayHelper.fillEmptyStrings(concatOut, 0);
		concatOut[0] = "";
		ArrayHelper.concatPairInto("n,,", FBareMessage, concatOut);
		buf = concatOut[0];
		result = SBUtils.bytesOfString(buf);
		SBUtils.releaseString(new String[]{buf});

		return result;
	}

	@Override
	public String getMechanismName()
	{
		return "SCRAM-SHA-1";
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
	 * Username for authentication.
	 */
	public final String getUsername()
	{
		String result;

		result = getValue("UserName");
		return result;
	}

	@Override
	public void processChallenge(byte[] chalData, byte[][] response)
	{
		response[0] = null;
		// A null or empty challenge starts the exchange, so the first call must pass no data.
		if (chalData != null && chalData.length != 0)
		{
			if  (FSignature == null || FSignature.length == 0)
				response[0] = getFinalMessage(chalData);
			else
			{
				verifySignature(chalData);
				// The signature has been verified; the empty response ends the exchange, and
				// getComplete now returns true.
				response[0] = SBUtils.emptyArray();
			}
		}
		else
			response[0] = getFirstMessage();
	}


	/**
	 * Password for authentication.
	 */
	public final void setPassword(String value)
	{
		setValue("Password", value);
	}

	/**
	 * Username for authentication.
	 */
	public final void setUsername(String value)
	{
		setValue("UserName", value);
	}

	/**
	 * Verifies the server final message.
	 * Used internally.
	 *
	 * @param serverFinal Final server message.
	 */
	public final void verifySignature(byte[] serverFinal)
	{
		String serverMsg;
		String v;
		String value;
		byte[] sg;

		serverMsg = SBUtils.stringOfBytes(serverFinal);
		String[] parameterKey = new String[1];
		ArrayHelper.fillEmptyStrings(parameterKey, 0);
		String[] parameterValue = new String[1];
		ArrayHelper.fillEmptyStrings(parameterValue, 0);
		// The server-final message is split into a name and a value, and both are trimmed; the
		// name must be "v" in any letter case, otherwise error 47704 is thrown.
		SBStrUtils.stringSplitPV(serverMsg, parameterKey, parameterValue);
		v = parameterKey[0];
		value = parameterValue[0];
		SBUtils.releaseString(new String[]{serverMsg});
		v = SBStrUtils.stringTrim(v);
		value = SBStrUtils.stringTrim(value);
		if (!SBStrUtils.stringEqualsIgnoreCase(v, "v"))
			throw new EElSASLError(
				47704, "Invalid server parameter: %s", v);
		SBUtils.releaseString(new String[]{v});
		try
		{
			// Undecodable Base64 is reported with the same error code 47704 as a wrong parameter
			// name.
			sg = SBEncoding.base64DecodeArray(value);
		}
		catch (Throwable e)
		{
			throw new EElSASLError(47704,
				"Invalid server parameter: %s", "v");
		}
		
		SBUtils.releaseString(new String[]{value});
		// Verifying server signature
		if (!SBBufferUtils.compareContent(sg, FSignature))
			throw new EElSASLError(
				47705,
				"Received server signature does not match the calculated one");
		// Reached only when the decoded bytes equal FSignature; a mismatch throws 47705 and leaves
		// FComplete false.
		FComplete = true;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}


	public static final class ScramSha1ClientCreateInvoker extends VirtualClassMethodInvoker 
	{
		public ScramSha1ClientCreateInvoker() {
			super();
		}

		public ScramSha1ClientCreateInvoker(MethodRecord method) {
			super(method);
		}

		public ScramSha1ClientCreateInvoker(Object invocationTarget, String invokeMethodName, Class<?>[] argClasses) {
			super(invocationTarget, invokeMethodName, argClasses);
		}

		/**
		 * Runs the bound create__fpcvirtualclassmethod__ through invokeObjectFunc and casts the
		 * result to this class.
		 */
		public final TElSASLScramSHA1Client invoke() 
		{
			return (TElSASLScramSHA1Client)invokeObjectFunc(new Object[0]);
		}

	}

}
