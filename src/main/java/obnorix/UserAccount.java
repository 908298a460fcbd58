/*
 * Presents a UserCredentials record as an editable user account. Getters read account.rawData or
 * account.user, and convert the hash algorithm id to a name. Setters write through to the same
 * record and rethrow OperationException as ObnoRixException. Array arguments are copied before
 * they are stored. setBasePath, setEmail, both speed limits, setPassword, setSSHKey and
 * setSharedSecret also notify the listeners of the owning UserCollection when it has notifyChanges
 * set. The other setters store silently, and setUsername refuses a rename while the owning
 * collection is not initialized.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.CryptoMappings;
import app.signing.EventNotifier;
import app.signing.OperationException;
import app.signing.UserCollection;
import app.signing.UserCredentials;
import app.signing.ValueUtils;

import obnorix.Base.SBBufferUtils;

public class UserAccount implements Cloneable {

  /**
   * account.user backs most accessors, and account.userSource is the owning collection or null.
   */
  private UserCredentials account = null;
  
  public UserAccount() {
    account = new UserCredentials();
  }
  
  public UserAccount(UserCredentials user) {
    // The record is shared rather than copied, so setters on this wrapper change the caller's
    // UserCredentials.
    account = user;
  }

  public UserCredentials getAccount() { return account; }
  
  public String getPassword() {
    // The password is read through getCredentials on the record itself, not through account.user
    // like the other getters.
    return account.getCredentials();
  }
  
  @Override
  public Object clone() {
    // createNew plus assign gives the new wrapper its own UserCredentials object filled from this
    // one.
    CloneableState copy = account.createNew();
    copy.assign(account);
    return new UserAccount((UserCredentials) copy);
  }
  
public byte[] getAssociatedData() {
  // The stored array itself is returned, so changes to it alter the account without going through
  // setAssociatedData.
  return account.rawData; 
}


public String getBasePath() {
  return account.user.getBasePath();
}


public byte[] getCertificate() {
  return account.user.getCert();
}


public String getData() {
  return account.user.getComment();
}


public String getEmail() {
  return account.user.getEmail();
}


public String getHashAlgorithm() {
  // The algorithm is stored as an id and mapped to a name on every read. setHashAlgorithm does the
  // reverse mapping.
  return CryptoMappings.hashAlgorithmNameFromId(account.user.getHashAlgorithm());
}


public int getIncomingSpeedLimit() {
  return account.user.getIncomingSpeedLimit();
}


public int getOTPLen() {
  // OTP length reads the record's password-length field. setOTPLen writes that same field.
  return account.user.getPasswordLen();
}


public int getOtpAlgorithm() {
  return account.user.getOTPAlgorithm();
}


public int getOtpValue() {
  return account.user.getOTPValue();
}


public int getOutgoingSpeedLimit() {
  return account.user.getOutgoingSpeedLimit();
}


public byte[] getSSHKey() {
  return account.user.getSSHKey();
}


public byte[] getSharedSecret() {
  return account.user.getKeySecret();
}


public String getUsername() {
  return account.user.getName();
}


public void setAssociatedData(byte[] value) throws ObnoRixException {
  try {
    // The caller's array is copied first, so later changes to it do not reach the account. A null
    // argument is passed on to cloneArray as null.
    account.rawData = SBBufferUtils.cloneArray(value != null ? value.clone() : null);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setBasePath(String value) throws ObnoRixException {
  try {
    account.user.setBasePath(value);
    // tell the owning collection's listeners that this user changed
    UserCollection source = account.userSource;
    if (source != null && source.notifyChanges) {
      // The listener count is taken once before the loop. Each listener receives the record, the
      // current user name and the fixed arguments shown.
      int count = source.listeners.size();
      for (int i = 0; i < count; i++) {
        ((EventNotifier) account.userSource.listeners.get(i)).userChanged(account, -1, account.user.getName(), 3);
      }
    }
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setCertificate(byte[] value) throws ObnoRixException {
  try {
    // The certificate is copied like the other arrays, but no listener is notified.
    account.user.setCert(value != null ? value.clone() : null);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setData(String value) throws ObnoRixException {
  try {
    // Unlike setBasePath, this setter stores the value without notifying listeners.
    account.user.setComment(value);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setEmail(String value) throws ObnoRixException {
  try {
    account.user.setEmail(value);
    UserCollection source = account.userSource;
    if (source != null && source.notifyChanges) {
      int count = source.listeners.size();
      for (int i = 0; i < count; i++) {
        ((EventNotifier) account.userSource.listeners.get(i)).userChanged(account, -1, account.user.getName(), 3);
      }
    }
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setHashAlgorithm(String value) throws ObnoRixException {
  try {
    // The name is mapped to an id before it is stored, so getHashAlgorithm returns the mapped name
    // rather than the exact string passed in.
    account.user.setHashAlgorithm(CryptoMappings.hashIdFromName(value));
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setIncomingSpeedLimit(int value) throws ObnoRixException {
  try {
    account.user.setIncomingSpeedLimit(value);
    UserCollection source = account.userSource;
    if (source != null && source.notifyChanges) {
      int count = source.listeners.size();
      for (int i = 0; i < count; i++) {
        ((EventNotifier) account.userSource.listeners.get(i)).userChanged(account, -1, account.user.getName(), 3);
      }
    }
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setOTPLen(int value) throws ObnoRixException {
  try {
    // No listener notification, and the same holds for the two OTP setters below.
    account.user.setPasswordLen(value);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setOtpAlgorithm(int value) throws ObnoRixException {
  try {
    account.user.setOTPAlgorithm(value);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setOtpValue(int value) throws ObnoRixException {
  try {
    account.user.setOTPValue(value);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setOutgoingSpeedLimit(int value) throws ObnoRixException {
  try {
    account.user.setOutgoingSpeedLimit(value);
    UserCollection source = account.userSource;
    if (source != null && source.notifyChanges) {
      int count = source.listeners.size();
      for (int i = 0; i < count; i++) {
        ((EventNotifier) account.userSource.listeners.get(i)).userChanged(account, -1, account.user.getName(), 3);
      }
    }
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setPassword(String value) throws ObnoRixException {
  try {
    // The password is written to account.user, while getPassword reads through
    // account.getCredentials.
    account.user.setPassword(value);
    UserCollection source = account.userSource;
    if (source != null && source.notifyChanges) {
      int count = source.listeners.size();
      for (int i = 0; i < count; i++) {
        ((EventNotifier) account.userSource.listeners.get(i)).userChanged(account, -1, account.user.getName(), 3);
      }
    }
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setSSHKey(byte[] value) throws ObnoRixException {
  try {
    // The key is copied before it is stored, then listeners are notified like the other notifying
    // setters.
    account.user.setSSHKey(value != null ? value.clone() : null);
    UserCollection source = account.userSource;
    if (source != null && source.notifyChanges) {
      int count = source.listeners.size();
      for (int i = 0; i < count; i++) {
        ((EventNotifier) account.userSource.listeners.get(i)).userChanged(account, -1, account.user.getName(), 3);
      }
    }
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


public void setSharedSecret(byte[] value) throws ObnoRixException {
  try {
    // The secret is copied in the same way before listeners are notified.
    account.user.setKeySecret(value != null ? value.clone() : null);
    UserCollection source = account.userSource;
    if (source != null && source.notifyChanges) {
      int count = source.listeners.size();
      for (int i = 0; i < count; i++) {
        ((EventNotifier) account.userSource.listeners.get(i)).userChanged(account, -1, account.user.getName(), 3);
      }
    }
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
}


/**
 * Declares no exceptions, but a ObnoRixException from setName or from a refused rename
 * still reaches the caller through rethrow.
 */
public void setUsername(String value) {
  try {
    try {
      UserCollection source = account.userSource;
      // A rename is refused only when an owning collection exists and is not initialized. An
      // account with no userSource can always be renamed.
      if (source != null && !source.initialized) {
        ValueUtils.throwError(0x00100008, "Cannot change username");
        // This return stops the rename if throwError comes back without throwing.
        return;
      }
      
      // A successful rename notifies no listeners.
      account.user.setName(value);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  } catch (Throwable thrown) {
    // rethrows checked exceptions without declaring them
    throw rethrow(thrown);
  }
}


@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
  // Because of erasure, the cast does nothing at run time and the original throwable is thrown
  // unchanged. The RuntimeException return type lets callers write throw rethrow(...).
  throw (T) thrown;
}


/**
 * Plain int codes. setOtpAlgorithm passes its argument on without checking it against them here.
 */
public static final int oaNone = 0;
public static final int oaHmac = 1;
public static final int oaTime = 2;
  
}
