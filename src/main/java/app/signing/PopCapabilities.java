/*
 * Takes a snapshot of the extensions a POP3 client reports, as a bit set plus expire value, login
 * delay, implementation text and SASL mechanism list. loadCapabilities resets the snapshot and
 * then fills it from the client, marking it loaded only when a client is given. copyFrom copies
 * another snapshot field by field, or resets when given null.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Mail.TElPOP3Client;

public final class PopCapabilities extends CloneableState {

  public boolean loaded;
  /**
   * Bits set by loadCapabilities: 0x1 APOP, 0x2 EXPIRE, 0x4 IMPLEMENTATION, 0x8 LOGIN-DELAY, 0x10
   * RESP-CODES, 0x20 SASL, 0x40 TOP, 0x80 UIDL, 0x100 USER; for example, APOP and TOP together
   * give 0x41.
   */
  public long extFlags;
  public int expire;
  public int loginDelay;
  public String implementation;
  public String saslMechanisms;

  @Override
  public CloneableState newInstance(){
    return new PopCapabilities();
  }

  @Override
  public void copyFrom(CloneableState old) {

    if (old == null) {
      reset();
    } else {
      if (!(old instanceof PopCapabilities)) {
        ValueUtils.raiseTypeMismatch();
        // raiseTypeMismatch reports the error; the throw ends this path for the compiler.
        throw null;
      }
      var right = (PopCapabilities) old;

      this.loaded = right.loaded;
      this.expire = right.expire;
      this.extFlags = right.extFlags;
      this.loginDelay = right.loginDelay;
      this.implementation = right.implementation;
      this.saslMechanisms = right.saslMechanisms;
    }
  }

  public void loadCapabilities(TElPOP3Client cln) {

    // Resetting first means a null client yields an empty, unloaded snapshot and no bits survive
    // from an earlier load.
    reset();

    if (cln == null) return;
    loaded = true;

    if (cln.getExtAPOPSupported()) extFlags |= 0x00000001L;

    if (cln.getExtEXPIRESupported()) extFlags |= 0x00000002L;

    if (cln.getExtIMPLEMENTATIONSupported()) extFlags |= 0x00000004L;

    if (cln.getExtLOGIN_DELAYSupported()) extFlags |= 0x00000008L;

    if (cln.getExtRESP_CODESSupported()) extFlags |= 0x00000010L;

    if (cln.getExtSASLSupported()) {
      extFlags |= 0x00000020L;
      var mech = cln.getExtSASLMechanisms();
      // Mechanisms are joined with commas; without SASL the field keeps its empty value from
      // reset.
      this.saslMechanisms = SBStrUtils.stringJoin(',', mech);
    }

    if (cln.getExtTOPSupported()) extFlags |= 0x00000040L;

    if (cln.getExtUIDLSupported()) extFlags |= 0x00000080L;

    if (cln.getExtUSERSupported()) extFlags |= 0x00000100L;

    // These three values are read whatever the flags say, overwriting the reset defaults.
    expire = cln.getExtExpire();

    loginDelay = cln.getExtLoginDelay();

    implementation = cln.getExtImplementation();
  }

  public PopCapabilities() {
    reset();
  }

  public void reset() {
    loaded = false;
    // Expire starts at -1, unlike loginDelay, which starts at 0.
    expire = -1;
    extFlags = 0x00000000L;
    loginDelay = 0;
    implementation = "";
    saslMechanisms = "";
  }
}
