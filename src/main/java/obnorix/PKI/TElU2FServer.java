package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;

/**
 *
 * <p>
 * The class implements the server parts of a U2F authentication process.
 * </p>
 */
public class TElU2FServer extends TSBBaseObject
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  protected String FApplicationID;
  protected TElU2FUsers FUsers;
  protected TSBCertificateValidateEvent FOnCertificateValidate;

  /**
   *
   * <p>
   * An application ID registered with a U2F device.
   * </p>
   */
  public String getApplicationID()
  {
    return this.FApplicationID;
  }

  /**
   *
   * <p>
   * An event which is called in the course of certificate validation.
   * </p>
   */
  public TSBCertificateValidateEvent getOnCertificateValidate()
  {
    // Returns a deep copy, so changing the returned event does not alter the handler held here.
    TSBCertificateValidateEvent result = new TSBCertificateValidateEvent();
    this.FOnCertificateValidate.fpcDeepCopy(result);
    return result;
  }

  /**
   *
   * <p>
   * A collection of U2F users.
   * </p>
   */
  public TElU2FUsers getUsers()
  {
    return this.FUsers;
  }

  /**
   *
   * <p>
   * An application ID registered with a U2F device.
   * </p>
   */
  public void setApplicationID(String Value)
  {
    this.FApplicationID = Value;
  }

  /**
   *
   * <p>
   * An event which is called in the course of certificate validation.
   * </p>
   */
  public void setOnCertificateValidate(TSBCertificateValidateEvent Value)
  {
    // Copies into the held event rather than keeping Value. Value must not be null.
    Value.fpcDeepCopy(this.FOnCertificateValidate);
  }

  /**
   *
   * <p>
   * Generates an authentication request for the specified user.
   * </p>
   */
  public final String generateAuthRequest(final TElU2FUser User)
  {
    // Shorthand using Format 0x0002, the same value the registration overload passes.
    String result = null;
    result = this.generateAuthRequest(User, (short)(0x0002));
    return result;
  }

  /**
   *
   * <p>
   * Generates an authentication request for the specified user.
   * </p>
   */
  public final String generateAuthRequest(TElU2FUser User, short Format)
  {
    String result = null;
    // A null user yields "" without touching any state.
    if( User != null)
    {
      String challenge = null;
      // This replaces the user's stored challenge, so only a response to the latest request or
      // challenge can verify.
      challenge = this.generateChallenge(User);
      result = SBU2FCommon.u2FJSONSaveU2FSignRequest(challenge, this.getApplicationID(), User.getKeys(), 0, 0, Format);
    }
    else
      result = "";
    return result;
  }

  /**
   *
   * <p>
   * Generates a registration request for the specified user.
   * </p>
   */
  public final String generateRegisterRequest(final TElU2FUser User)
  {
    String result = null;
    result = this.generateRegisterRequest(User, (short)(0x0002));
    return result;
  }

  /**
   *
   * <p>
   * Generates a registration request for the specified user.
   * </p>
   */
  public final String generateRegisterRequest(TElU2FUser User, short Format)
  {
    String result = null;
    if( User != null)
    {
      TElU2FJSRegisterRequests r = new TElU2FJSRegisterRequests();

      try
      {
        // The request is added to the list before its fields are set. The list is freed in finally
        // even if saving throws.
        TElU2FJSRegisterRequest rr = new TElU2FJSRegisterRequest();
        r.add(rr);
        rr.setApplicationID(this.getApplicationID());
        String challenge = null;
        challenge = this.generateChallenge(User);
        rr.setChallenge(challenge);
        rr.setVersion("U2F_V2");
        result = SBU2FCommon.u2FJSONSaveU2FRegisterRequest(this.getApplicationID(), r, User.getKeys(), 0, 0, Format);
      }
      finally
      {
        Object[] p = { r };
        SBUtils.freeAndNil(p);
        r = (TElU2FJSRegisterRequests) (p[0]);
      }
    }
    else
      result = "";
    return result;
  }

  /**
   *
   * <p>
   * Verifies a signature response.
   * </p>
   * <p>
   * The VerifyAuthResponse method accepts a JSON data structure returned by Web
   * API as a response to an authentication request and verifies it against the
   * keys registered for the user.
   * </p>
   * @param User User being authenticated.
   * @param SignResponse A JSON data structure returned by Web API.
   * @returns Returns 0 on success, or an error code on failure.
   */
  public final int verifyAuthResponse(TElU2FUser User, String SignResponse)
  {
    int result = 0;
    byte[] KeyHandle = new byte[0];
    byte[] Signature = new byte[0];
    String ClientData;
    int ErrorCode;
    try
    {
      // Out parameters come back through one-element arrays. The error message and the last out
      // value are not used here.
      byte[][] p = new byte[1][];
      ArrayHelper.initByteArrays(p, 0);
      p[0] = KeyHandle;
      byte[][] p1 = new byte[1][];
      ArrayHelper.initByteArrays(p1, 0);
      p1[0] = Signature;
      String[] p2 = new String[1];
      ArrayHelper.initStrings(p2, 0);
      p2[0] = "";
      int[] p3 = { 0 };
      String[] ErrorMessage = new String[1];
      ArrayHelper.initStrings(ErrorMessage, 0);
      ErrorMessage[0] = "";
      SBU2FCommon.u2FJSONLoadU2FSignResponse(SignResponse, p, p1, p2, p3, ErrorMessage, new int[] { 0 });
      KeyHandle = p[0];
      Signature = p1[0];
      ClientData = p2[0];
      ErrorCode = p3[0];
    }
    catch(java.lang.Exception e)
    {
      TElDumper dumper = SBDumper.Dumper;
      if(dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", 
          "VerifyAuthResponse", e);
      // Any exception while reading the JSON maps to 141579. It is logged only when a dumper
      // exists and its level ordinal is not 0.
      result = 141579;
      return result;
    }
    // A non-zero ErrorCode is an error reported by the client side. It is translated, and no
    // verification is attempted.
    if(ErrorCode != 0)
      result = SBU2FCommon.u2FJSAPIErrorToServerError(ErrorCode);
    else
      result = this.verifyAuthResponse(User, ClientData, Signature, KeyHandle);
    return result;
  }

  /**
   *
   * <p>
   * Verifies a registration response.
   * </p>
   * <p>
   * The VerifyRegistrationResponse method is used to verify a response to a
   * registration request. VerifyRegistrationResponse checks the
   * response received against the original request both cryptographically and
   * conceptually and adds new records to the key registry of the User in
   * case the verification succeeds. After the method finishes, a user will be
   * able to authenticate trough a U2F API with the new just registered
   * device.
   * </p>
   */
  public final int verifyRegistrationResponse(TElU2FUser User, String RegResponse)
  {
    int result = 0;
    String Version;
    String ClientData;
    byte[] CertificateOrPublicKey = SBUtils.emptyArray();
    int ErrorCode;
    try
    {
      String[] p = new String[1];
      ArrayHelper.initStrings(p, 0);
      p[0] = "";
      String[] p1 = new String[1];
      ArrayHelper.initStrings(p1, 0);
      p1[0] = "";
      byte[][] p2 = new byte[1][];
      ArrayHelper.initByteArrays(p2, 0);
      p2[0] = CertificateOrPublicKey;
      int[] p3 = { 0 };
      String[] ErrorMessage = new String[1];
      ArrayHelper.initStrings(ErrorMessage, 0);
      ErrorMessage[0] = "";
      SBU2FCommon.u2FJSONLoadU2FRegisterResponse(RegResponse, p, p1, p2, p3, ErrorMessage, new int[] { 0 });
      Version = p[0];
      ClientData = p1[0];
      CertificateOrPublicKey = p2[0];
      ErrorCode = p3[0];
    }
    catch(java.lang.Exception e)
    {
      TElDumper dumper = SBDumper.Dumper;
      if(dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", 
          "VerifyRegistrationResponse", e);
      // As in the sign-response overload, a JSON read failure maps to 141579.
      result = 141579;
      return result;
    }
    if(ErrorCode != 0)
      result = SBU2FCommon.u2FJSAPIErrorToServerError(ErrorCode);
    else
      result = this.verifyRegistrationResponse(User, Version, ClientData, CertificateOrPublicKey);
    return result;
  }

  @Override
  public void Destroy()
  {
    Object[] p = { this.FUsers };
    SBUtils.freeAndNil(p);
    this.FUsers = (TElU2FUsers) (p[0]);
    super.Destroy();
  }

  public TElU2FServer()
  {
    super();
    this.FUsers = new TElU2FUsers();
    this.FOnCertificateValidate = new TSBCertificateValidateEvent();
  }

  /**
   *
   * <p>
   * Invoked in the course of certificate validation.
   * </p>
   */
  public void doCertificateValidate(TElX509Certificate Sender, TSBBoolean Valid)
  {
    // Valid starts false, so with no handler every certificate is refused and registration ends
    // with 141575.
    TSBBoolean.assign(false).fpcDeepCopy(Valid);
    if(this.FOnCertificateValidate.method.method != null)
    {
      TElX509CertificateValidateResult vr = new TElX509CertificateValidateResult();
      // The handler starts from an invalid result and must change it. Only a Validity with ordinal
      // 0 counts as accepted, and Reason is not read back.
      vr.Validity = TSBCertificateValidity.cvInvalid;
      vr.Reason = 0;
      this.FOnCertificateValidate.invoke(this, Sender, vr);
      TSBBoolean.assign(vr.Validity.fpcOrdinal() == 0).fpcDeepCopy(Valid);
    }
  }

  /**
   *
   * <p>
   * Generates an authentication challenge for the specified user and saves it
   * into a string variable.
   * </p>
   */
  public final String generateAuthChallenge(TElU2FUser User)
  {
    String result = "";
    if(User != null)
    {
      String challenge = null;
      challenge = this.generateChallenge(User);
      result = SBU2FCommon.u2FJSONFormatAuthenticationChallenge(challenge, this.getApplicationID(), "U2F_V2");
    }
    return result;
  }

  /**
   *
   * <p>
   * Generates a random challenge and registers it with the user object
   * specified.
   * </p>
   * <p>
   * Be aware that every next call to GenerateChallenge will override the
   * original challenge of the user.
   * </p>
   */
  public final String generateChallenge(TElU2FUser User)
  {
    String result = null;
    // Each challenge uses 16 random bytes, base64url-encoded before being stored.
    byte[] c = (byte[])(ArrayHelper.resize(new byte[0], new byte[16], false, true));
    SBRandom.sbRndGenerate(c, (0) + ((c != null )?(c.length):(0)));
    result = SBU2FCommon.u2FBase64UrlEncodeBytes(c);
    // User must not be null here, unlike in the callers that check. The encoded string is what
    // later responses are compared against.
    User.setChallenge(result);
    byte[][] p = new byte[1][];
    ArrayHelper.initByteArrays(p, 0);
    p[0] = c;
    // The raw bytes are released once encoded, and only the string form is kept.
    SBUtils.releaseArray(p);
    return result;
  }

  /**
   *
   * <p>
   * Generates registration request data structure and saves it into a string
   * variable.
   * </p>
   * <p>
   * It is done by internally calling the GenerateChallenge method, which
   * generates a new challenge and registers it with the user object
   * specified. Be aware that every next call to
   * GenerateRegistrationChallenge will override the original challenge.
   * </p>
   */
  public final String generateRegistrationChallenge(TElU2FUser User)
  {
    String result = "";
    if(User != null)
    {
      String challenge = null;
      challenge = this.generateChallenge(User);
      result = SBU2FCommon.u2FJSONFormatRegistrationChallenge(challenge, this.getApplicationID(), "U2F_V2");
    }
    return result;
  }

  /**
   *
   * <p>
   * Verifies a signature response.
   * </p>
   * <p>
   * The VerifyAuthResponse method verifies the parts of a response to an
   * authentication request against the key registered for the user with the
   * given key handle.
   * </p>
   * @param User User being authenticated.
   * @param ClientData clientData parameter from the response.
   * @param Signature signatureData parameter from the response, converted from
   *                  base64 to binary format.
   * @param KeyHandle KeyHandle received from the U2F device during key
   *                  registration.
   * @returns Returns 0 on success, or an error code on failure.
   */
  public final int verifyAuthResponse(TElU2FUser User, String ClientData, byte[] Signature, byte[] KeyHandle)
  {
    // Checks run in a fixed order and the first failure sets the code: null user 141569, unknown
    // key handle 141577, unreadable client data 141580, wrong type 141570, challenge mismatch
    // 141571, origin not equal to ApplicationID 141572, unreadable signature data 141583, counter
    // not above the stored one 141578, verifier exception 141581, bad signature 141573.
    int result = 0;
    int UserPresence;
    int Counter;
    byte[] SignatureBytes = new byte[0];
    if(User != null)
    {
      // Lookup is by key handle only; the empty array leaves the public key out of the match.
      TElU2FUserKey k = User.getKeys().lookup(KeyHandle, SBUtils.emptyArray());
      if(k != null)
      {
        String Type;
        String Challenge;
        String Origin;
        try
        {
          String[] p = new String[1];
          ArrayHelper.initStrings(p, 0);
          p[0] = "";
          String[] p1 = new String[1];
          ArrayHelper.initStrings(p1, 0);
          p1[0] = "";
          String[] p2 = new String[1];
          ArrayHelper.initStrings(p2, 0);
          p2[0] = "";
          String[] TokenBinding = new String[1];
          ArrayHelper.initStrings(TokenBinding, 0);
          TokenBinding[0] = "";
          SBU2FCommon.u2FJSONParseClientData(ClientData, p, p1, p2, TokenBinding);
          Type = p[0];
          Challenge = p1[0];
          Origin = p2[0];
        }
        catch(java.lang.Exception e)
        {
          TElDumper dumper = SBDumper.Dumper;
          if(dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", 
              "VerifyAuthResponse", e);
          result = 141580;
          return result;
        }
        // Only an assertion is accepted here. Client data of type finishEnrollment gives 141570.
        if(Type.equals("navigator.id.getAssertion"))
        {
          if(User.getChallenge().equals(Challenge))
          {
            if(Origin.equals(this.getApplicationID()))
            {
              try
              {
                int l = 0;
                // A null Signature is parsed with length 0 rather than dereferenced.
                if(Signature != null)
                  l = (0) + (Signature.length);
                else
                  l = 0;
                byte[] p = new byte[1];
                p[0] = 0;
                int[] p1 = new int[1];
                p1[0] = 0;
                byte[][] p2 = new byte[1][];
                ArrayHelper.initByteArrays(p2, 0);
                p2[0] = SignatureBytes;
                SBU2FCommon.u2FParseAuthResponseMessage(Signature, l, p, p1, p2);
                // Masked to 0..255 because Java bytes are signed; a byte 0x81 becomes 129, not
                // -127.
                UserPresence = p[0] & 0xff;
                Counter = p1[0];
                SignatureBytes = p2[0];
              }
              catch(java.lang.Exception e)
              {
                TElDumper dumper = SBDumper.Dumper;
                if(dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                  SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", 
                    "VerifyAuthResponse", e);
                result = 141583;
                return result;
              }
              // Flipping the top bit orders the counters as unsigned 32-bit values: 0xFFFFFFFF
              // becomes Integer.MAX_VALUE and 0 becomes Integer.MIN_VALUE. An equal counter, as in
              // a replayed response, fails with 141578.
              try
              {
                // unsigned comparison: the counter must grow
                if((k.getCounter() ^ 0x80000000) < (Counter ^ 0x80000000))
                {
                  int u2fErrorCode;
                  try
                  {
                    // The signature is checked over the UTF-8 bytes of the client data and origin,
                    // together with the presence byte and the counter.
                    u2fErrorCode = SBU2FCommon.u2FVerifyAuthenticationSignature(SBStrUtils.strToUTF8(ClientData), SBStrUtils.strToUTF8(Origin), k.getPublicKey(), SignatureBytes, (byte)(UserPresence), Counter).fpcOrdinal();
                  }
                  catch(java.lang.Exception e)
                  {
                    TElDumper dumper = SBDumper.Dumper;
                    if(dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                      SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", 
                        "VerifyAuthResponse", e);
                    result = 141581;
                    return result;
                  }
                  if(u2fErrorCode == 0)
                  {
                    // The counter is stored only after the signature checks out, so a forged
                    // response cannot push it forward.
                    k.setCounter(Counter);
                    result = 0;
                  }
                  else
                  {
                    result = 141573;
                  }
                }
                else
                  result = 141578;
              }
              finally
              {
                // SignatureBytes is released on every exit from this block, including the early
                // return after a verifier exception.
                byte[][] p2 = new byte[1][];
                ArrayHelper.initByteArrays(p2, 0);
                p2[0] = SignatureBytes;
                SBUtils.releaseArray(p2);
              }
            }
            else
              result = 141572;
          }
          else
            result = 141571;
        }
        else
          result = 141570;
      }
      else
        result = 141577;
    }
    else
      result = 141569;
    return result;
  }

  /**
   *
   * <p>
   * Verifies a registration response.
   * </p>
   * <p>
   * The VerifyRegistrationResponse method is used to verify a response to a
   * registration request. VerifyRegistrationResponse checks the
   * response received against the original request both cryptographically and
   * conceptually and adds new records to the key registry of the User in
   * case the verification succeeds. After the method finishes, a user will be
   * able to authenticate trough a U2F API with the new just registered
   * device.
   * </p>
   * @param User User being registered.
   * @param Version Version stored with the new key, if not empty.
   * @param ClientData clientData parameter of the registration request passed
   *                   to the U2F device.
   * @param CertificateOrPublicKey Registration data returned by the U2F device,
   *                               in binary form.
   */
  public final int verifyRegistrationResponse(TElU2FUser User, String Version, String ClientData, byte[] CertificateOrPublicKey)
  {
    try
    {
    int result = 0;
    String ClientType;
    String ClientChallenge;
    String Hostname;
    byte[] PublicKey = new byte[0];
    byte[] KeyHandle = new byte[0];
    byte[] Certificate = new byte[0];
    byte[] Signature = new byte[0];
    TElX509Certificate c = null;
    TSBBoolean vr = new TSBBoolean();
    // The licence check runs before any argument is looked at. A set key without the required
    // package throws EElLicenseError instead of returning a code.
    SBUtils.checkLicenseKey();
    if(!SBUtils.swSLicenseKeySet() || SBUtils.swSPackageIncluded(1))
    {
    if(User != null)
    {
      try
      {
        String[] p = new String[1];
        ArrayHelper.initStrings(p, 0);
        p[0] = "";
        String[] p1 = new String[1];
        ArrayHelper.initStrings(p1, 0);
        p1[0] = "";
        String[] p2 = new String[1];
        ArrayHelper.initStrings(p2, 0);
        p2[0] = "";
        String[] TokenBinding = new String[1];
        ArrayHelper.initStrings(TokenBinding, 0);
        TokenBinding[0] = "";
        // This is the same client-data parse as for authentication; a parse failure gives 141580.
        SBU2FCommon.u2FJSONParseClientData(ClientData, p, p1, p2, TokenBinding);
        ClientType = p[0];
        ClientChallenge = p1[0];
        Hostname = p2[0];
      }
      catch(java.lang.Exception e)
      {
        TElDumper dumper = SBDumper.Dumper;
        if(dumper != null && dumper.getLevel().fpcOrdinal() != 0)
          SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", 
            "VerifyRegistrationResponse", e);
        result = 141580;
        return result;
      }
      // Only enrollment client data is accepted here. An assertion gives 141570.
      if(ClientType.equals("navigator.id.finishEnrollment"))
      {
        if(User.getChallenge().equals(ClientChallenge))
        {
          // The origin in the client data must equal ApplicationID exactly, else 141572.
          if(Hostname.equals(this.getApplicationID()))
          {
            try
            {
              int l = 0;
              if(CertificateOrPublicKey != null)
                l = (0) + (CertificateOrPublicKey.length);
              else
                l = 0;
              byte[][] p = new byte[1][];
              ArrayHelper.initByteArrays(p, 0);
              p[0] = PublicKey;
              byte[][] p1 = new byte[1][];
              ArrayHelper.initByteArrays(p1, 0);
              p1[0] = KeyHandle;
              byte[][] p2 = new byte[1][];
              ArrayHelper.initByteArrays(p2, 0);
              p2[0] = Certificate;
              byte[][] p3 = new byte[1][];
              ArrayHelper.initByteArrays(p3, 0);
              p3[0] = Signature;
              // Splits the device reply into public key, key handle, certificate and signature.
              // Any exception gives 141582.
              SBU2FCommon.u2FParseRegistrationResponseMessage(CertificateOrPublicKey, l, p, p1, p2, p3);
              PublicKey = p[0];
              KeyHandle = p1[0];
              Certificate = p2[0];
              Signature = p3[0];
            }
            catch(java.lang.Exception e)
            {
              TElDumper dumper = SBDumper.Dumper;
              if(dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", 
                  "VerifyRegistrationResponse", e);
              result = 141582;
              return result;
            }
            try
            {
              // Both the public key and the key handle must be new to this user. Either one
              // already registered gives 141576.
              if(User.getKeys().lookup(SBUtils.emptyArray(), PublicKey) == null && User.getKeys().lookup(KeyHandle, SBUtils.emptyArray()) == null)
              {
                c = new TElX509Certificate(null);
                try
                {
                  // A non-zero load result is replaced by 141574 below rather than returned as is.
                  result = c.loadFromBufferAuto(Certificate, 0, (0) + ((Certificate != null )?(Certificate.length):(0)), "");
                  if(result == 0)
                  {
                    TSBBoolean.assign(false).fpcDeepCopy(vr);
                    // The certificate must be accepted by the OnCertificateValidate handler before
                    // the signature is checked.
                    this.doCertificateValidate(c, vr);
                    if(!TSBBoolean.not(vr))
                    {
                      int u2fErrorCode;
                      try
                      {
                        u2fErrorCode = SBU2FCommon.u2FVerifyRegistrationSignature(SBStrUtils.strToUTF8(ClientData), SBStrUtils.strToUTF8(Hostname), KeyHandle, PublicKey, Signature, c).fpcOrdinal();
                      }
                      catch(java.lang.Exception e)
                      {
                        TElDumper dumper = SBDumper.Dumper;
                        if(dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                          SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", 
                            "VerifyRegistrationResponse", e);
                        result = 141581;
                        return result;
                      }
                      if(u2fErrorCode == 0)
                      {
                        // New keys start with counter 0, so a first authentication passes the
                        // increase check with any counter above 0. Version is attached only when
                        // non-empty.
                        if(Version == null || Version.length() <= 0)
                          User.getKeys().add(KeyHandle, PublicKey, 0);
                        else
                          User.getKeys().add(KeyHandle, PublicKey, 0, Version);
                        result = 0;
                      }
                      else
                        result = 141573;
                    }
                    else
                      result = 141575;
                  }
                  else
                    result = 141574;
                }
                finally
                {
                  // The certificate is freed on every path, including the early return after a
                  // verifier exception.
                  Object[] p = { c };
                  SBUtils.freeAndNil(p);
                  c = (TElX509Certificate) (p[0]);
                }
              }
              else
                result = 141576;
            }
            finally
            {
              byte[][] p = new byte[1][];
              ArrayHelper.initByteArrays(p, 0);
              p[0] = PublicKey;
              byte[][] p1 = new byte[1][];
              ArrayHelper.initByteArrays(p1, 0);
              p1[0] = KeyHandle;
              byte[][] p2 = new byte[1][];
              ArrayHelper.initByteArrays(p2, 0);
              p2[0] = Certificate;
              byte[][] p3 = new byte[1][];
              ArrayHelper.initByteArrays(p3, 0);
              p3[0] = Signature;
              // All four parsed buffers are released together, whatever the outcome.
              SBUtils.releaseArrays(p, p1, p2, p3);
            }
          }
          else
            result = 141572;
        }
        else
          result = 141571;
      }
      else
        result = 141570;
    }
    else
      result = 141569;
    }
    else
    {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. " +
        "Please check if you have a license for the components that you are trying to use.");
    }
    return result;
    }
    catch(Throwable thrown)
    {
      // Any Throwable is passed on unchanged, so a checked exception from inside needs no throws
      // clause.
      throw rethrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // T is inferred as an unchecked type at the call site and the cast is erased, so this compiles
    // without declaring checked exceptions. It never returns normally.
    throw (T) thrown;
  }
}
