package app.signing;

import obnorix.Base.SBStrUtils;

public final class Credentials2 extends CloneableState {
  public String password;
  public String user;
  public String domain;

  /**
   * Sets every field to the empty string rather than null.
   */
  public final void reset() {
    this.password = "";
    this.user = "";
    this.domain = "";
  }

  public Credentials2() {
    reset();
  }

  /**
   * Trimming both before and after the helper also removes whitespace next to the stripped
   * characters. User and domain stay empty.
   */
  public Credentials2(String passwordText) {
    reset();
    password = SBStrUtils.stringTrim(ObnoRixHelper.stripAngleBrackets(SBStrUtils.stringTrim(passwordText)));
  }

  /**
   * Domain is never set here and stays empty.
   */
  public Credentials2(String userText, String passwordText) {
    reset();
    user = SBStrUtils.stringTrim(ObnoRixHelper.stripQuotes(SBStrUtils.stringTrim(userText)));
    password = SBStrUtils.stringTrim(ObnoRixHelper.stripAngleBrackets(SBStrUtils.stringTrim(passwordText)));
  }

  @Override
  public final void copyFrom(CloneableState obj) {
    // A null source clears the fields instead of throwing. Any other type is rejected.
    if (obj == null) {
      reset();
      return;
    }
    if (!(obj instanceof Credentials2)) {
      ValueUtils.throwInvalidObjectType();
      return;
    }
    password = ((obj instanceof Credentials2) ? (Credentials2) obj : (Credentials2) null).password;
    user = ((obj instanceof Credentials2) ? (Credentials2) obj : (Credentials2) null).user;
    domain = ((obj instanceof Credentials2) ? (Credentials2) obj : (Credentials2) null).domain;
  }

  @Override
  public final CloneableState newInstance() {
    return new Credentials2();
  }

  public final boolean isComplete() {
    return ValueUtils.isNullOrEmpty(password) && ValueUtils.isNullOrEmpty(user);
  }
}
