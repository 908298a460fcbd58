/*
 * Runs the client side of DIGEST-MD5 authentication, either as SASL or as HTTP Digest, chosen by
 * the HTTPMode value. processChallenge routes each server message. The first non-empty challenge
 * goes to getInitialMessage, which parses the server parameters, builds the comma-separated reply
 * in a DigestState builder, computes the MD5 response-value and stores the expected server
 * signature in FRspAuth. A later non-empty challenge is checked against FRspAuth by verifyRspAuth,
 * which sets FComplete. User name, password, URI and HTTP mode are kept through getValue and
 * setValue, while the request method is kept in fields.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElSASLDigestMD5Client extends TElSASLClient
{
  /**
   * Set by verifyRspAuth, or directly by getInitialMessage in HTTP mode, where no rspauth round
   * follows; cleared by getSubsequentMessage.
   */
  protected boolean FComplete;

  /**
   * Method text used in the HTTP A2 only while FRequestMethod is 0; setRequestMethod blanks it
   * whenever a nonzero method is set.
   */
  protected String FCustomRequest;

  /**
   * 0 selects FCustomRequest; any other value minus 1 indexes SBHTTPSConstants.HTTPCommandStrings,
   * so the default 1 picks entry 0.
   */
  protected int FRequestMethod;

  /**
   * Expected server signature from getInitialMessage; while it is empty, processChallenge treats a
   * non-empty challenge as the first one.
   */
  protected byte[] FRspAuth;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Writes name=value, or name="value" when quoted, then ", " unless last, e.g. ("nc", "00000001",
   * false, false) appends nc=00000001, so only the final parameter may pass last as true.
   */
  public static final void addToResponse(DigestState state, String name, String value, boolean quoted, boolean last)
  {
    state.SB.append(name);
    if (!quoted)
      state.SB.append('=');
    else
      state.SB.append("=\"");
    state.SB.append(value);
    if (quoted)
      state.SB.append('"');
    if (!last)
      state.SB.append(", ");
  }
  
  /**
   * val[0] receives the parsed value, or the empty string when the name is absent; the return
   * value tells the two apart, so a present but empty parameter still returns true.
   */
  public static final boolean getServerParam(DigestState state, String name, String[] val)
  {
    boolean found;
    val[0] = null;
    int i = state.ServerParams.indexOfName(name);
    found = (i >= 0);
    if (!found)
      val[0] = SBStrUtils.EmptyString;
    else
      val[0] = state.ServerParams.value(i);
    return found;
  }
  
  /**
   * Feeds the string's bytes into the running hash and releases the temporary buffer; callers
   * build each digest input by chaining these calls.
   */
  public static final void hashString(DigestState state, TElHashFunction hasher, String toHash)
  {
	  byte[] buffer = SBUtils.bytesOfString(toHash);
	  hasher.update(buffer);
	  SBUtils.releaseArray(new byte[][] { buffer });
  }
  
  /**
   * Binds an invoker to the method named create__fpcvirtualclassmethod__ with a Class parameter on
   * cls, copies that binding into invoker and calls it, casting the result.
   */
  public static TElSASLDigestMD5Client create(Class cls)
  {
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElSASLDigestMD5Client create__fpcvirtualclassmethod__(Class cls)
  {
	  return new TElSASLDigestMD5Client();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
   * Defaults: not complete, request method 1 (HTTPCommandStrings entry 0), no custom method and an
   * empty signature, so the first challenge takes the initial path.
   */
  public TElSASLDigestMD5Client()
  {
    super();
	FComplete = false;
	FCustomRequest = SBStrUtils.EmptyString;
	FRequestMethod = 1;
	FRspAuth = SBUtils.emptyArray();
  }
  
  @Override
  public void Destroy()
  {
	byte[][] buffer = new byte[][] { FRspAuth };
	SBUtils.releaseArray(buffer);
	FRspAuth = buffer[0];
    super.Destroy();
  }
  
  @Override
  public boolean getComplete()
  {
	return FComplete;
  }
  
  public String getCustomRequestMethod()
  {
	return FCustomRequest;
  }
  
  public final boolean getHTTPAuth()
  {
    return getHttpMode();
  }

  /**
   * Only "0", and "false" or "no" in any case, turn HTTP mode off; any other value, such as the
   * "yes" written by setHttpMode, turns it on.
   */
  public final boolean getHttpMode()
  {
    boolean result;

    String s = getValue("HTTPMode");
    result = !SBStrUtils.stringEquals(s, "0") && !SBStrUtils.stringEqualsIgnoreCase(s, "false") && !SBStrUtils.stringEqualsIgnoreCase(s, "no");

    return result;
  }

  public final byte[] getInitialMessage(byte[] aChallenge)
  {
	  DigestState mthis = new DigestState();
	  String algorithm = null;
	  String realm = null;
	  String nonce = null;
	  String cnonce = null;
	  String opaque = null;
	  String qop = null;
	  String ha1 = null;
	  String ha2 = null;
	  String rspha2 = null;
	  String a2 = null;
	  byte[] hash1 = null, hash2 = null;
	  String hash1str = null, hash2str = null;
	  String zeros, resp = null;
	  // Colon plus 32 zero characters; it is appended to A2 for auth-int and auth-conf.
	  zeros = ":00000000000000000000000000000000";
	  TElHashFunction ha1_md5 = null;
	  TElHashFunction ha2_md5 = null;
	  String[] strHolder;
	  mthis.hiddenServerParams = null;
	  mthis.hiddenSB = null;
	  mthis.SB = new StringBuilder();
	  byte[] colon = SBUtils.bytesOfString(":");
	  String challengestr = SBUtils.stringOfBytes(aChallenge);
	  mthis.ServerParams = SBSASL.digestMD5Parse(challengestr);
	  SBUtils.releaseString(new String[] { challengestr });
	  try {
		  // Construct and add username
		  addToResponse(mthis, "username", getUserName(), true, false);

		  // Add realm (mandatory)
		  String[] realmTemp = new String[1];
		  // A missing realm or nonce aborts with error 47699; the outer finally still frees
		  // ServerParams.
		  if (!getServerParam(mthis, "realm", realmTemp)) {
			  realm = realmTemp[0];
			  throw new EElSASLError(47699, "Invalid server parameter: %s", "realm");
		  }
		  else
		  {
			  realm = realmTemp[0];
		  }
		  addToResponse(mthis, "realm", realm, true, false);

		  // Add nonce (mandatory)
		  String[] nonceTemp = new String[1];
		  if (!getServerParam(mthis, "nonce", nonceTemp)) {
			  nonce = nonceTemp[0];
			  throw new EElSASLError(47699, "Invalid server parameter: %s", "nonce");
		  }
		  else
		  {
			  nonce = nonceTemp[0];
		  }
		  addToResponse(mthis, "nonce", nonce, true, false);

		  // Generate cnonce if none is configured
		  cnonce = getValue("cnonce");
		  // When no cnonce is configured, the lowercased text of 4 random bytes is used; it is
		  // sent only later, in the qop block.
		  if (SBStrUtils.stringIsEmpty(cnonce)) {
			  byte[] rndbytes = SBBufferUtils.newByteArray(4);
			  SBRandom.sbRndGenerate(rndbytes, 0, 4);
			  String rnd = SBBufferUtils.binaryToString(rndbytes);
			  SBUtils.releaseArray(new byte[][] { rndbytes });
			  cnonce = SBStrUtils.stringToLower(rnd);
			  SBUtils.releaseString(new String[] { rnd });
		  }
		  // The URI parameter is called uri in HTTP mode and digest-uri in SASL mode.
		  addToResponse(mthis, (getHTTPAuth() ? "uri" : "digest-uri"), getRequestURI(), true, false);

		  // Read and add opaque (optional)
		  String[] opaqueTemp = new String[1];
		  if (getServerParam(mthis, "opaque", opaqueTemp)) {
			  opaque = opaqueTemp[0];
			  addToResponse(mthis, "opaque", opaque, true, false);
			  SBUtils.releaseString(new String[] { opaque });
		  }

		  // Read qop (optional); prefer "auth" if the server offers it, else take the first value
		  boolean good_qop = false;
		  String[] qopTemp = new String[1];
		  boolean qop_found = getServerParam(mthis, "qop", qopTemp);
		  qop = qopTemp[0];
		  // Example: "auth-int,auth" splits, the loop stops at "auth" and qop becomes auth;
		  // "auth-conf" alone has no match, so qop becomes qops[0].
		  if (qop_found && !SBStrUtils.stringIsEmpty(qop)) {
			  String[] qops = SBStrUtils.stringSplit(qop, ',', true);
			  if (!(qops == null || qops.length == 0)) {
				  int i;
				  for (i = 0; i < qops.length && !good_qop; i++) {
					  if (SBStrUtils.stringEquals(qops[i], "auth")) {
						  good_qop = true;
						  qop = "auth";
					  }
				  }
				  if (!SBStrUtils.stringEquals(qop, "auth"))
					  qop = qops[0];
				  SBUtils.releaseArray(new String[][] { qops });
			  }
		  }

		  // Calculate the response-value
		  // Create hashing algorithm (always MD5)
		  ha1_md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
		  ha2_md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
		  try {
			  // The HA1 hash
			  String txt = getUserName() + ":" + realm + ":" + getPassword();
			  SBUtils.releaseString(new String[] { realm });
			  hashString(mthis, ha1_md5, txt);
			  SBUtils.releaseString(new String[] { txt });
			  hash1 = ha1_md5.finish();
			  hash1str = SBBufferUtils.binaryToString(hash1);
			  ha1 = SBStrUtils.stringToLower(hash1str);

			  // Check the algorithm value
			  String[] algnameTemp = new String[1];
			  boolean algname_found = getServerParam(mthis, "algorithm", algnameTemp);
			  algorithm = algnameTemp[0];
			  // For md5-sess, HA1 is redone as MD5 over the raw first digest bytes, not their
			  // text, followed by :nonce:cnonce; only HTTP mode echoes the algorithm.
			  if (algname_found && SBStrUtils.stringEquals(algorithm, "md5-sess")) {
				  if (getHTTPAuth()) {
					  addToResponse(mthis, "algorithm", "md5-sess", true, false);
				  }
				  txt = ":" + nonce + ":" + cnonce;
				  ha1_md5.reset();
				  ha1_md5.update(hash1);
				  hashString(mthis, ha1_md5, txt);
				  SBUtils.releaseString(new String[] { txt });
				  hash2 = ha1_md5.finish();
				  hash2str = SBBufferUtils.binaryToString(hash2);
				  ha1 = SBStrUtils.stringToLower(hash2str);
				  SBUtils.releaseArray(new byte[][] { hash2 });
			  }
			  SBUtils.releaseArray(new byte[][] { hash1 });

			  // The A2 value; ha2_md5 collects the A2 used for the server's rspauth
			  if (getHTTPAuth()) {
				  if (getRequestMethod() == 0) {
					  if (SBStrUtils.stringIsEmpty(FCustomRequest))
						  throw new EElSASLError(47708, "Custom request command cannot be empty");
					  a2 = FCustomRequest + ":" + getRequestURI();
				  }
				  else
					  a2 = SBHTTPSConstants.HTTPCommandStrings[getRequestMethod() - 1] + ":" + getRequestURI();
			  }
			  else {
				  // An empty qop is treated as auth. ha2_md5 gets ":" + uri, plus the zeros for
				  // auth-int and auth-conf, which is the A2 without the AUTHENTICATE prefix used
				  // for rspauth. Any other qop leaves a2 empty and ha2_md5 unfed.
				  if (SBStrUtils.stringIsEmpty(qop) || SBStrUtils.stringEquals(qop, "auth")) {
					  qop = "auth";
					  a2 = "AUTHENTICATE:" + getRequestURI();
					  ha2_md5.update(colon);
					  hashString(mthis, ha2_md5, getRequestURI());
				  }
				  else if (SBStrUtils.stringEquals(qop, "auth-int") || 
						  SBStrUtils.stringEquals(qop, "auth-conf")) {
					  a2 = "AUTHENTICATE:" + getRequestURI() + zeros;
					  ha2_md5.update(colon);
					  hashString(mthis, ha2_md5, getRequestURI());
					  hashString(mthis, ha2_md5, zeros);
				  }
				  else {
					  a2 = SBStrUtils.EmptyString;
				  }
			  }
			  // Reusing ha1_md5 after reset: ha2 is the lowercase text of MD5(a2), and rspha2 is
			  // the matching digest from ha2_md5.
			  ha1_md5.reset();
			  hashString(mthis, ha1_md5, a2);
			  strHolder = new String[] { a2 };
			  SBUtils.releaseString(strHolder);
			  a2 = strHolder[0];

			  hash1 = ha1_md5.finish();
			  ha2 = SBStrUtils.stringToLower(SBBufferUtils.binaryToString(hash1));
			  SBUtils.releaseArray(new byte[][] { hash1 });

			  hash2 = ha2_md5.finish();
			  rspha2 = SBStrUtils.stringToLower(SBBufferUtils.binaryToString(hash2));
			  SBUtils.releaseArray(new byte[][] { hash2 });

			  // Both hashers now take HA1:nonce:, then with a qop 00000001:cnonce:qop:, then their
			  // own A2 hash. So response = MD5(HA1:nonce:nc:cnonce:qop:HA2), and FRspAuth is the
			  // same with rspha2; without a qop it is MD5(HA1:nonce:HA2).
			  ha1_md5.reset();
			  ha2_md5.reset();
			  hashString(mthis, ha1_md5, ha1);
			  hashString(mthis, ha2_md5, ha1);
			  SBUtils.releaseString(new String[] { ha1 });

			  ha1_md5.update(colon);
			  ha2_md5.update(colon);
			  hashString(mthis, ha1_md5, nonce);
			  hashString(mthis, ha2_md5, nonce);
			  SBUtils.releaseString(new String[] { nonce });

			  ha1_md5.update(colon);
			  ha2_md5.update(colon);
			  if(!SBStrUtils.stringIsEmpty(qop))
			  {
				  // We will always send nonce count = 1
				  hashString(mthis, ha1_md5, "00000001");
				  hashString(mthis, ha2_md5, "00000001");
				  ha1_md5.update(colon);
				  ha2_md5.update(colon);
				  hashString(mthis, ha1_md5, cnonce);
				  hashString(mthis, ha2_md5, cnonce);
				  ha1_md5.update(colon);
				  ha2_md5.update(colon);
				  hashString(mthis, ha1_md5, qop);
				  hashString(mthis, ha2_md5, qop);
				  ha1_md5.update(colon);
				  ha2_md5.update(colon);
				  // The qop, cnonce and nc parameters are added only when a qop is in use; qop and
				  // nc go unquoted.
				  addToResponse(mthis, "qop", qop, false, false);
				  SBUtils.releaseString(new String[] { qop });
				  addToResponse(mthis, "cnonce", cnonce, true, false);
				  addToResponse(mthis, "nc", "00000001", false, false);
				  SBUtils.releaseString(new String[] { a2 });
			  }
			  SBUtils.releaseArray(new byte[][] { colon });

			  hashString(mthis, ha1_md5, ha2);
			  SBUtils.releaseString(new String[] { ha2 });
			  hash1 = ha1_md5.finish();

			  // The expected server signature
			  hashString(mthis, ha2_md5, rspha2);
			  SBUtils.releaseString(new String[] { rspha2 });
			  // Raw digest bytes; verifyRspAuth compares them with the base16-decoded value the
			  // server sends.
			  FRspAuth = ha2_md5.finish();
		  } finally {
			  // Both hashers are freed even when an error is thrown above.
			  Object[] holder = { ha1_md5 };
			  SBUtils.freeAndNil(holder);
			  ha1_md5 = (TElHashFunction) holder[0];
			  holder = new Object[] { ha2_md5 };
			  SBUtils.freeAndNil(holder);
			  ha2_md5 = (TElHashFunction) holder[0];
		  }
	  } finally {
		  Object[] paramsHolder = { mthis.ServerParams };
		  SBUtils.freeAndNil(paramsHolder);
		  mthis.ServerParams = (TElStringList) paramsHolder[0];
	  }
	  // Add the final response-value parameter
	  resp = SBStrUtils.stringToLower(SBBufferUtils.binaryToString(hash1));
	  SBUtils.releaseArray(new byte[][] { hash1 });
	  addToResponse(mthis, "response", resp, getHTTPAuth(), true);
	  SBUtils.releaseString(new String[] { resp });

	  // Combine and return the final SB
	  String response = mthis.SB.toString();
	  Object[] sbHolder = { mthis.SB };
	  SBUtils.freeAndNil(sbHolder);
	  mthis.SB = (StringBuilder) sbHolder[0];
	  byte[] retarray = SBUtils.bytesOfString(response);
	  SBUtils.releaseString(new String[] { response });
      // HTTP mode finishes here; SASL stays incomplete until verifyRspAuth checks the server's
      // rspauth.
      FComplete = getHTTPAuth();
      return retarray;
  }
  
  @Override
  public String getMechanismName()
  {
    return "DIGEST-MD5";
  }
  
  public final String getPassword()
  {
    return getValue("Password");
  }
  
  public int getRequestMethod()
  {
    return FRequestMethod;
  }
  
  public final String getRequestURI()
  {
    return getURI();
  }
  
  /**
   * Clears the signature and completion, so a later non-empty challenge starts a new exchange
   * through getInitialMessage.
   */
  public final byte[] getSubsequentMessage()
  {
    FComplete = false;
    byte[][] buffer = new byte[][] { FRspAuth };
    SBUtils.releaseArray(buffer);
    FRspAuth = buffer[0];
    return SBUtils.emptyArray();
  }
  
  public final String getURI()
  {
    return getValue("URI");
  }
  
  public final String getUserName()
  {
    return getValue("UserName");
  }
  
  @Override
  public void processChallenge(byte[] aChallenge, byte[][] aResponse)
  {
     // An empty challenge yields an empty reply, or the reset of getSubsequentMessage when
     // complete. A non-empty one builds the first reply while no signature is held, and afterwards
     // is checked as the server's rspauth.
     aResponse[0] = null;
     if(aChallenge == null || aChallenge.length == 0)
     {
        if(!FComplete)
		   aResponse[0] = SBUtils.emptyArray();
		else
		   aResponse[0] = getSubsequentMessage();
     }
     else if(FRspAuth == null || FRspAuth.length == 0)
		aResponse[0] = getInitialMessage(aChallenge);
     else
     {
        verifyRspAuth(aChallenge);
        aResponse[0] = SBUtils.emptyArray();
     }
  }    
  
  /**
   * A non-empty value switches to custom method 0. An empty value is ignored unless the custom
   * method is already selected, which raises error 47708.
   */
  public final void setCustomRequest(String value)
  {
    if (!SBStrUtils.stringIsEmpty(value))
    {
      FCustomRequest = value;
      FRequestMethod = 0;
    }
    else if (FRequestMethod == 0)
      throw new EElSASLError(47708, "Custom request command cannot be empty");
  }
  
  public final void setCustomRequestMethod(String value)
  {
    setCustomRequest(value);
  }

  public final void setHTTPAuth(boolean value)
  {
    setHttpMode(value);
  }

  public final void setHttpMode(boolean value)
  {
	  setValue("HTTPMode", (!value ? "no" : "yes"));
  }
  
  public final void setPassword(String value)
  {
    setValue("Password", value);
  }
  
  /**
   * A nonzero value drops any custom text. Setting 0 keeps the current FCustomRequest, which must
   * be non-empty once getInitialMessage runs in HTTP mode.
   */
  public final void setRequestMethod(int value)
  {
    FRequestMethod = value;
    if (FRequestMethod != 0)
      FCustomRequest = SBStrUtils.EmptyString;
  }
  
  public final void setRequestURI(String value)
  {
    setURI(value);
  }
  
  public final void setURI(String value)
  {
    setValue("URI", value);
  }
  
  public final void setUserName(String value)
  {
    setValue("UserName", value);
  }
  
  public final void verifyRspAuth(byte[] aChallenge)
  {
    // Only SASL mode checks the signature; HTTP mode just marks the exchange complete.
    if (!getHTTPAuth())
    {
      String data = SBUtils.stringOfBytes(aChallenge);
	  String[] nameresult = new String[1];
      String[] valresult = new String[1]; 
      // The challenge is expected as a single name and value pair whose trimmed name must be
      // rspauth in any case, or error 47701 names what was found.
      SBStrUtils.stringSplitPV(data, nameresult, valresult);
      String s = nameresult[0];
      String value = valresult[0];
      SBUtils.releaseString(new String[] { data });
      s = SBStrUtils.stringTrim(s);
      value = SBStrUtils.stringTrim(value);
      if (!SBStrUtils.stringEqualsIgnoreCase(s,"rspauth"))
        throw new EElSASLError(47701, "Required parameter not specified: %s", s);
      SBUtils.releaseString(new String[] { s });
      byte[] rspauth;
      try
      {
    	  // A value that fails base16 decoding raises error 47699; a decoded value that differs
    	  // from FRspAuth raises 47705 and leaves FComplete unset.
    	  rspauth = SBEncoding.base16DecodeString(value);
      }
      catch (Throwable e) {
		throw new EElSASLError(47699, "Invalid server parameter: %s", "rspauth");
      }
      SBUtils.releaseString(new String[] { value });
      if(!SBBufferUtils.compareContent(rspauth, FRspAuth))
        throw new EElSASLError(47705, "Received server signature does not match the calculated one");
    }
    FComplete = true;
  }

  /**
   * Wraps the call that create resolves by name; invoke runs it with no arguments and casts the
   * result to this client type.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord mr) {
      super(mr);
    }
  
    public CreateInvoker(Object o,String s,Class[] cl) {
      super(o,s,cl);
    }
  
    public CreateInvoker() {
    }
  
    public final TElSASLDigestMD5Client invoke()
    {
      return (TElSASLDigestMD5Client)invokeObjectFunc(new Object[0]);
    }
  }
}
