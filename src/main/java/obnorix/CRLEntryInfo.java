/*
 * Wraps one CertStatus record and gives get and set access to its status, this and next update,
 * revocation date and reason, and serial number. Getters and setters work on that same record, not
 * on a copy. clone builds a separate record, so the copy and the original can change without
 * affecting each other.
 */
package obnorix;

import app.signing.CertStatus;
import app.signing.CloneableState;
import app.signing.OperationException;

public class CRLEntryInfo implements Cloneable {

  /**
   * Status codes. getCertStatus and setCertStatus pass a plain int, and nothing in this class
   * checks it against these three values.
   */
  public static final int csUnknown = 0;
  public static final int csGood = 1;
  public static final int csRevoked = 2;

  /**
   * The record every accessor reads and writes. The constructor keeps the given object as is, so
   * whoever built it still shares it.
   */
  private CertStatus entry;

  public CRLEntryInfo(CertStatus entry) {
    this.entry = entry;
  }

  public CertStatus getEntry() {
    return entry;
  }

  @Override
  public Object clone() {
    CertStatus entry = this.entry;
    // A second record comes from newInstance and is filled by copyFrom. Wrapping that second
    // record means setters on the clone never reach this entry.
    CloneableState copy = entry.newInstance();
    copy.copyFrom(entry);
    return new CRLEntryInfo((CertStatus)copy);
  }

  public int getCertStatus() {
    return entry.status;
  }
  public String getNextUpdate() {
    return entry.nextUpdate;
  }
  public String getRevocationDate() {
    return entry.revocationDate;
  }

  public int getRevocationReason() {
    return entry.revocationReason;
  }
  /**
   * Returns the stored array itself, so writing into it changes the entry.
   */
  public byte[] getSerialNumber() {
    return entry.serialNumber;
  }

  public String getThisUpdate() {
    return entry.thisUpdate;
  }

  /**
   * Each setter writes straight into the shared entry and rethrows OperationException as
   * ObnoRixException.
   */
  public void setCertStatus(int certStatus) throws ObnoRixException {
    try {
      entry.status = certStatus;
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setNextUpdate(String nextUpdate) throws ObnoRixException {
    try {
      entry.nextUpdate = nextUpdate;
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setRevocationDate(String revocationDate) throws ObnoRixException {
    try {
      entry.revocationDate = revocationDate;
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setRevocationReason(int revocationReason) throws ObnoRixException {
    try {
      entry.revocationReason = revocationReason;
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setSerialNumber(byte[] serialNumber) throws ObnoRixException {
    try {
      // Stores a clone of the argument, so later edits to the caller's array don't reach the
      // entry. Null stays null.
      entry.serialNumber = (serialNumber != null) ? serialNumber.clone() : null;
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setThisUpdate(String thisUpdate) throws ObnoRixException {
    try {
      entry.thisUpdate = thisUpdate;
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
}
