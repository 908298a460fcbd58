package app.signing;

import obnorix.Base.SBStrUtils;

public final class MailAddressEntry extends CloneableState {
  public String address;
  public String displayName;
  public String groupName;

  /**
   * Sets every field to the empty string rather than null.
   */
  public final void reset() {
    this.address = "";
    this.displayName = "";
    this.groupName = "";
  }

  public MailAddressEntry() {
    reset();
  }

  /**
   * Trimming both before and after the helper also removes whitespace next to the stripped
   * characters. Display name and group name stay empty.
   */
  public MailAddressEntry(String addressText) {
    reset();
    address = SBStrUtils.stringTrim(ObnoRixHelper.stripAngleBrackets(SBStrUtils.stringTrim(addressText)));
  }

  /**
   * The group name is never set here and stays empty.
   */
  public MailAddressEntry(String displayNameText, String addressText) {
    reset();
    displayName = SBStrUtils.stringTrim(ObnoRixHelper.stripQuotes(SBStrUtils.stringTrim(displayNameText)));
    address = SBStrUtils.stringTrim(ObnoRixHelper.stripAngleBrackets(SBStrUtils.stringTrim(addressText)));
  }

  @Override
  public final void copyFrom(CloneableState obj) {
    // A null source clears the fields instead of throwing. Any other type is rejected.
    if (obj == null) {
      reset();
      return;
    }
    if (!(obj instanceof MailAddressEntry)) {
      ValueUtils.throwInvalidObjectType();
      return;
    }
    address = ((MailAddressEntry) obj).address;
    displayName = ((MailAddressEntry) obj).displayName;
    groupName = ((MailAddressEntry) obj).groupName;
  }

  @Override
  public final CloneableState newInstance() {
    return new MailAddressEntry();
  }

  public final boolean isComplete() {
    return ValueUtils.isNullOrEmpty(address) && ValueUtils.isNullOrEmpty(displayName);
  }
}
