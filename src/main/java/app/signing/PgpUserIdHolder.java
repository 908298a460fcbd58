/*
 * Holds one PGP user ID as cloneable state; copyFrom makes a deep copy by assigning into a fresh
 * user ID rather than sharing the other holder's object.
 */
package app.signing;

import obnorix.PGP.TElPGPUserID;

public final class PgpUserIdHolder extends CloneableState {

  public TElPGPUserID userId;

  @Override
  public final CloneableState newInstance() {
    return new PgpUserIdHolder();
  }

  @Override
  public final void copyFrom(CloneableState other) {
    // Any other type is rejected through throwInvalidObjectType before the field is changed.
    if (!(other instanceof PgpUserIdHolder)) {
      ValueUtils.throwInvalidObjectType();
      return;
    }

    TElPGPUserID otherUserId = (other instanceof PgpUserIdHolder pgpHolder) ? pgpHolder.userId : null;
    userId = null;
    if (otherUserId != null) {
      userId = new TElPGPUserID();
      userId.assign(otherUserId);
    }
  }

  public PgpUserIdHolder() {
    userId = null;
  }
}
