/*
 * Wraps one MailAddressEntry and exposes its address, display name and group name as strings.
 * Setters trim, normalize through ObnoRixHelper and trim again before storing, and only the
 * address setter rejects an empty result. clone copies the entry's state into a fresh entry, while
 * the entry constructor and getDelegate share the same entry with the caller.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.MailAddressEntry;
import app.signing.OperationException;
import app.signing.ObnoRixHelper;
import app.signing.ValueUtils;

import obnorix.Base.SBStrUtils;

public class MailAddress implements Cloneable {
  /**
   * Shared with the caller when passed to the entry constructor or read via getDelegate, so writes
   * through either side are visible to both.
   */
  private MailAddressEntry delegate;

  public MailAddress(String address) {
    delegate = new MailAddressEntry(address);
  }

  @Override public Object clone() {
    CloneableState copy = delegate.newInstance();
    copy.assign(delegate);
    return new MailAddress((MailAddressEntry) copy);
  }

  public String getAddress() {
    return delegate.address;
  }

  public String getDisplayName() {
    return delegate.displayName;
  }

  public String getGroupName() {
    return delegate.groupName;
  }

  /**
   * This declares no throws, so failures leave as an undeclared ObnoRixException via
   * sneakyThrow.
   */
  public void setAddress(String value) {
    try {
      String address = SBStrUtils.stringTrim(ObnoRixHelper.normalizeAddress(SBStrUtils.stringTrim(value)));
      if (ValueUtils.isEmpty(address)) {
        // raiseError always throws
        ValueUtils.raiseError(1048577, "A mail address is required");
        throw null;
      }
      // Reached only when the normalized address is non-empty, so a rejected value leaves the
      // previous address in place.
      delegate.address = address;
    } catch (OperationException e) { throw sneakyThrow(
        new ObnoRixException(e)); }
  }

  public void setDisplayName(String value) throws ObnoRixException {
    try { delegate.displayName = SBStrUtils.stringTrim(ObnoRixHelper.normalizeName(SBStrUtils.stringTrim(value))); } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setGroupName(String value) throws ObnoRixException {
    try { delegate.groupName = SBStrUtils.stringTrim(ObnoRixHelper.normalizeName(SBStrUtils.stringTrim(value))); } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public MailAddress(String address, String displayName) {
    delegate = new MailAddressEntry(address, displayName);
  }

  public MailAddress(MailAddressEntry delegate) {
    this.delegate = delegate;
  }

  public MailAddressEntry getDelegate() {
    return delegate;
  }

  /**
   * T is inferred as RuntimeException at each call, so the checked ObnoRixException escapes
   * without a throws clause; the RuntimeException return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
    throw (T) exception;
  }
}
