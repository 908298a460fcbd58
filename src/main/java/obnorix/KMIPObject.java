/*
 * Wraps a single KMIPObjectData record behind getters and setters. The wrapper holds no state
 * apart from that one record reference, so every read and write goes straight to the record. A
 * record can come from a fresh default, a named creation that may fail, or a record supplied by
 * the caller and then shared with them. Byte-array setters copy their input and pass it through
 * ValueUtils.normalizeBytes. Other setters assign directly, and every setter turns
 * OperationException into ObnoRixException. clone copies the record via createNew and assign, so
 * the copy gets its own record object.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.KMIPObjectData;
import app.signing.ValueUtils;

/**
 * Wraps one KMIPObjectData record; each getter and setter reads or writes one field of it directly.
 */
public class KMIPObject implements Cloneable
{
  /**
   * Object-type codes stored through setObjectType and returned by getObjectType; the nonzero
   * values 1, 2, 4 and 8 each occupy a different bit.
   */
  public static final int otUnknown = 0;
  public static final int otCertificate = 1;
  public static final int otSymmetricKey = 2;
  public static final int otPublicKey = 4;
  public static final int otPrivateKey = 8;

  /**
   * The single shared state of this wrapper; each getter reads it and each setter writes it.
   */
  private KMIPObjectData record = null;

  public KMIPObject()
  {
    record = new KMIPObjectData();
  }

  /**
   * A failure creating the named record is rethrown as ObnoRixException.
   */
  public KMIPObject(String name) throws ObnoRixException
  {
    try
    {
      record = new KMIPObjectData(name);
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Stores the given reference without copying, so the caller and this wrapper share one record
   * and each side sees the other's changes.
   */
  public KMIPObject(KMIPObjectData record)
  {
    this.record = record;
  }

  /**
   * Returns the live record rather than a copy; KMIPObjectList uses this to store the record
   * itself.
   */
  public KMIPObjectData getRecord()
  {
    return record;
  }

  /**
   * createNew supplies a blank record of the same kind and assign fills it from this one. The
   * result wraps that new object, so assigning fields on the clone's record leaves this wrapper's
   * record in place.
   */
  public Object clone()
  {
    KMIPObjectData source = this.record;
    CloneableState copy = source.createNew();
    copy.assign(source);
    return new KMIPObject((KMIPObjectData)copy);
  }

  /**
   * Returns the stored array reference itself, so changing its elements changes the record.
   */
  public byte[] getBytes()
  {
    return record.bytes;
  }

  public boolean getExtractable()
  {
    return record.extractable;
  }

  public byte[] getFingerprint()
  {
    return record.fingerprint;
  }

  public String getKeyAlgorithm()
  {
    return record.keyAlgorithm;
  }

  public int getKeyBits()
  {
    return record.keyBits;
  }

  public int getKeyUsage()
  {
    return record.keyUsage;
  }

  public String getObjectGroup()
  {
    return record.objectGroup;
  }

  public String getObjectId()
  {
    return record.objectId;
  }

  public int getObjectType()
  {
    return record.objectType;
  }

  public boolean getSensitive()
  {
    return record.sensitive;
  }

  public int getSize()
  {
    return record.size;
  }

  public String getSubject()
  {
    return record.subject;
  }

  public String getTimestamp()
  {
    return record.timestamp;
  }

  /**
   * Like every setter here, an OperationException is rethrown wrapped in ObnoRixException.
   */
  public void setBytes(byte[] bytes) throws ObnoRixException
  {
    try
    {
      // Cloning first means the caller's own array is never handed to normalizeBytes or stored. A
      // null argument skips the clone and passes null through.
      record.bytes = ValueUtils.normalizeBytes(bytes != null ? (byte[])bytes.clone() : null);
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
      record.extractable = extractable;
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
      // Same copy-then-normalize path as setBytes, including the null pass-through.
      record.fingerprint = ValueUtils.normalizeBytes(fingerprint != null ? (byte[])fingerprint.clone() : null);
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
      record.keyAlgorithm = keyAlgorithm;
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
      record.keyUsage = keyUsage;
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
      record.objectGroup = objectGroup;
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
      record.objectType = objectType;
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
      record.sensitive = sensitive;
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
      record.subject = subject;
    }
    catch (OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }
}
