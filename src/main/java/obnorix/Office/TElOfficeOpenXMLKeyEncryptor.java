/*
 * Abstract base for key encryptors tied to an agile encryption handler. Subclasses decrypt and
 * encrypt the encryption key and convert to and from an XML key-encryptor element. Each instance
 * keeps a back-reference to its handler and two user-info flags, which are both false after
 * construction.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;

public abstract class TElOfficeOpenXMLKeyEncryptor extends DestructibleObject
{
  protected TElOfficeOpenXMLAgileEncryptionHandler FHandler;
  protected boolean FUserInfoValid;
  protected boolean FUserInfoChecked;

  public void Destroy()
  {
    {
      // Only the reference to the handler is dropped, and the handler itself is not destroyed
      // here.
      FHandler = null;
      super.Destroy();
    }
  }


  public abstract byte[] decryptEncryptionKey();

  public abstract void encryptEncryptionKey(byte[] key);

  public abstract void loadFromXMLKeyEncryptor(TElOfficeXMLKeyEncryptor encryptor);

  public abstract TElOfficeXMLKeyEncryptor createXMLKeyEncryptor();

  public TElOfficeOpenXMLKeyEncryptor()
  {
    super();
    FHandler = null;
    FUserInfoValid = false;
    FUserInfoChecked = false;
  }

  public TElOfficeOpenXMLKeyEncryptor(TElOfficeOpenXMLAgileEncryptionHandler encHandler)
  {
    super();
    FHandler = encHandler;
    FUserInfoValid = false;
    FUserInfoChecked = false;
  }

  public  static void fpc_init_typed_consts_helper()
  {
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
}
