/*
 * Holds one U2F sign request: application ID, challenge and version strings plus a key handle byte
 * array, each read and written through plain getters and setters that store the given reference.
 * The constructor starts every field empty, and Destroy hands each field to the SBUtils release
 * helpers before the base class cleans up.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public class TElU2FJSSignRequest extends DestructibleObject
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  String FApplicationID;
  String FChallenge;
  String FVersion;
  byte[] FKeyHandle;

  public String getApplicationID()
  {
    return this.FApplicationID;
  }

  public String getChallenge()
  {
    return this.FChallenge;
  }

  public byte[] getKeyHandle()
  {
    return this.FKeyHandle;
  }

  public String getVersion()
  {
    return this.FVersion;
  }

  public void setApplicationID(String Value)
  {
    this.FApplicationID = Value;
  }

  public void setChallenge(String Value)
  {
    this.FChallenge = Value;
  }

  public void setKeyHandle(byte[] Value)
  {
    this.FKeyHandle = Value;
  }

  public void setVersion(String Value)
  {
    this.FVersion = Value;
  }

  @Override
  public void Destroy()
  {
    // Each field is wrapped in a one-element array so the release helper can replace the
    // reference, and whatever it leaves is copied back into the field.
    String[] p = new String[1];
    ArrayHelper.initStrings(p, 0);
    p[0] = this.FApplicationID;
    SBUtils.releaseString(p);
    this.FApplicationID = p[0];
    String[] p1 = new String[1];
    ArrayHelper.initStrings(p1, 0);
    p1[0] = this.FChallenge;
    SBUtils.releaseString(p1);
    this.FChallenge = p1[0];
    String[] p2 = new String[1];
    ArrayHelper.initStrings(p2, 0);
    p2[0] = this.FVersion;
    SBUtils.releaseString(p2);
    this.FVersion = p2[0];
    byte[][] p3 = new byte[1][];
    ArrayHelper.initByteArrays(p3, 0);
    p3[0] = this.FKeyHandle;
    SBUtils.releaseArray(p3);
    this.FKeyHandle = p3[0];
    // The base Destroy runs only after all four fields are released.
    super.Destroy();
  }

  public TElU2FJSSignRequest()
  {
    super();
    this.FApplicationID = "";
    this.FChallenge = "";
    this.FVersion = "";
    // The key handle starts as an empty array, not null, matching the strings, which start as "".
    this.FKeyHandle = SBUtils.emptyArray();
  }
}
