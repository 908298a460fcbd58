/*
 * Stores one registered key: its handle bytes, public key bytes, counter, version string and
 * transports value. The setters store the given arrays and string directly. Destroy releases the
 * two arrays and the version string. A new key starts with empty arrays and the version "U2F_V2".
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

/**
*  TElU2FUserKey represents a user's key on token.
**/
public class TElU2FUserKey extends DestructibleObject
{

  static
  {
    TElU2FUserKey.fpc_init_typed_consts_helper();
  }

  protected byte[] FKeyHandle;
  protected byte[] FPublicKey;
  protected int FCounter;
  protected String FVersion;
  protected short FTransports;

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    // releaseArray receives a one-element holder so it can replace the reference, and the result
    // is written back to the field.
    byte[][] keyHandleRef = new byte[][] { FKeyHandle };
    SBUtils.releaseArray(keyHandleRef);
    FKeyHandle = keyHandleRef[0];
    byte[][] publicKeyRef = new byte[][] { FPublicKey };
    SBUtils.releaseArray(publicKeyRef);
    FPublicKey = publicKeyRef[0];
    String[] versionRef = new String[] { FVersion };
    SBUtils.releaseString(versionRef);
    FVersion = versionRef[0];
    super.Destroy();
    return;
  }

  /**
  *  Indicates current counter value of the key.
  **/
  public int getCounter()
  {
    return FCounter;
  }

  /**
  *  Indicates key's ID.
  **/
  public byte[] getKeyHandle()
  {
    return FKeyHandle;
  }

  /**
  *  Contains the public key of the user key.
  **/
  public byte[] getPublicKey()
  {
    return FPublicKey;
  }

  /**
  *  Contains transports for the current key.
  **/
  public short getTransports()
  {
    return FTransports;
  }

  /**
  *  Specifies version of the key.
  **/
  public String getVersion()
  {
    return FVersion;
  }

  public void setCounter(int Value)
  {
    FCounter = Value;
  }

  public void setKeyHandle(byte[] Value)
  {
    FKeyHandle = Value;
  }

  public void setPublicKey(byte[] Value)
  {
    FPublicKey = Value;
  }

  public void setTransports(short Value)
  {
    FTransports = Value;
  }

  public void setVersion(String Value)
  {
    FVersion = Value;
  }

  public TElU2FUserKey()
  {
    // The arrays start empty rather than null, so a key created by add() and never filled can
    // still be measured and written by TElU2FUser.getData.
    FKeyHandle = SBUtils.emptyArray();
    FPublicKey = SBUtils.emptyArray();
    FVersion = "U2F_V2";
  }

}
