package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SignerOptions;
import app.signing.ValueUtils;

/**
 * Wraps one SignerOptions record; each getter and setter reads or writes one field of it directly.
 */
public class KMIPObject implements Cloneable
{
  /**
   * Each type is a distinct bit (1, 2, 4, 8), so otCertificate | otPrivateKey gives 9; 0 means
   * unknown.
   */
  public static final int otUnknown = 0;
  public static final int otCertificate = 1;
  public static final int otSymmetricKey = 2;
  public static final int otPublicKey = 4;
  public static final int otPrivateKey = 8;

  private SignerOptions record = null;

  public KMIPObject()
  {
    record = new SignerOptions();
  }

  /**
   * A failure creating the named record is rethrown as ObnoRixException.
   */
  public KMIPObject(String name) throws ObnoRixException
  {
    try
    {
      record = new SignerOptions(name);
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Wraps the given record without copying, so changes made through either side are shared.
   */
  public KMIPObject(SignerOptions record)
  {
    this.record = record;
  }

  public SignerOptions getRecord()
  {
    return record;
  }

  public Object clone()
  {
    SignerOptions source = this.record;
    // createNew plus assign give the clone its own record, so edits to the clone never reach this
    // object.
    CloneableState copy = source.createNew();
    copy.assign(source);
    return new KMIPObject((SignerOptions)copy);
  }

  /**
   * Returns the stored array itself, not a copy, so changes to it alter the record.
   */
  public byte[] getBytes()
  {
    return record.certificateBytes;
  }

  public boolean getExtractable()
  {
    return record.embedded;
  }

  public byte[] getFingerprint()
  {
    return record.imageBytes;
  }

  public String getKeyAlgorithm()
  {
    return record.location;
  }

  public int getKeyBits()
  {
    return record.pageIndex;
  }

  public int getKeyUsage()
  {
    return record.rotation;
  }

  public String getObjectGroup()
  {
    return record.reason;
  }

  public String getObjectId()
  {
    return record.name;
  }

  public int getObjectType()
  {
    return record.flags;
  }

  public boolean getSensitive()
  {
    return record.visible;
  }

  public int getSize()
  {
    return record.level;
  }

  public String getSubject()
  {
    return record.contact;
  }

  public String getTimestamp()
  {
    return record.fontName;
  }

  /**
   * Like every setter here, an OperationException is rethrown wrapped in ObnoRixException.
   */
  public void setBytes(byte[] bytes) throws ObnoRixException
  {
    try
    {
      // The input is cloned first so later writes to the caller's array cannot reach the record;
      // null goes to normalizeBytes as null.
      record.certificateBytes = ValueUtils.normalizeBytes(bytes != null ? (byte[])bytes.clone() : null);
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }

  public void setExtractable(boolean extractable) throws ObnoRixException
  {
    try
    {
      record.embedded = extractable;
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }

  public void setFingerprint(byte[] fingerprint) throws ObnoRixException
  {
    try
    {
      record.imageBytes = ValueUtils.normalizeBytes(fingerprint != null ? (byte[])fingerprint.clone() : null);
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }

  public void setKeyAlgorithm(String keyAlgorithm) throws ObnoRixException
  {
    try
    {
      record.location = keyAlgorithm;
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }

  public void setKeyUsage(int keyUsage) throws ObnoRixException
  {
    try
    {
      record.rotation = keyUsage;
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }

  public void setObjectGroup(String objectGroup) throws ObnoRixException
  {
    try
    {
      record.reason = objectGroup;
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }

  public void setObjectType(int objectType) throws ObnoRixException
  {
    try
    {
      record.flags = objectType;
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }

  public void setSensitive(boolean sensitive) throws ObnoRixException
  {
    try
    {
      record.visible = sensitive;
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }

  public void setSubject(String subject) throws ObnoRixException
  {
    try
    {
      record.contact = subject;
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }
}
