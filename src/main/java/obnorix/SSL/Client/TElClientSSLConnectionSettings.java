/*
 * Changes which cipher suites the owning TElSSLClient allows by walking suite indices and calling
 * the owner's setCipherSuite for each one. Each index is checked against the shared per-suite
 * tables of security level, digest, encryption, key exchange or signature algorithm. Disable
 * methods only switch suites off and enable methods only switch suites on, except
 * enableAllCiphers, which sets every suite. The aBetter overloads invert the match and switch off
 * every suite whose algorithm differs from the given one. Protocol versions are read and written
 * straight through to the owner.
 */
package obnorix.SSL.Client;

import obnorix.Base.TSBBaseObject;
import obnorix.SSL.EElSSLError;
import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.SBSSLConstants;
import obnorix.SSL.TSBDigestAlgorithm;
import obnorix.SSL.TSBEncryptAlgorithm;
import obnorix.SSL.TSBKeyExchangeAlgorithm;
import obnorix.SSL.TSBSSLPredefinedConfiguration;
import obnorix.SSL.TSBSignatureAlgorithm;

public class TElClientSSLConnectionSettings extends TSBBaseObject {
  static { fpc_init_typed_consts_helper(); }
  protected TElSSLClient FOwner;


  /**
   * A null owner is rejected with EElSSLError because every method works through FOwner.
   */
  public  TElClientSSLConnectionSettings(TElSSLClient Owner) {
    super();
    if (Owner == null)  
      throw new EElSSLError("The owning object should not be empty");
    FOwner = Owner;
  }

  public  TElClientSSLConnectionSettings() {
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public final void activatePredefinedConfiguration(TSBSSLPredefinedConfiguration ASecurityProfile) {
  }

   /**
    * The do-while covers i from 0 through 241 inclusive, 242 indices in all, so every table
    * indexed this way needs at least 242 entries.
    */
   public final void disableAllCiphers() {
    int i = -1;
    do {
      i ++;
      FOwner.setCipherSuite((short) i, false);
    } while (!(i >= 241));
  }

  /**
   * Both bounds are inclusive: with min 1 and max 2, suites at levels 1 and 2 are disabled and all
   * others keep their current state.
   */
  public final void disableCiphers(int aMinSecurityLevel, int aMaxSecurityLevel) {
    int i = -1;
    do {
      i ++;
      {
        int aCipherSuite = SBSSLConstants.SSLCipherSuiteSecurityLevels[i];
        if (aCipherSuite >= aMinSecurityLevel && aCipherSuite <= aMaxSecurityLevel) 
        FOwner.setCipherSuite((short) i, false);
      }
    } while (!(i >= 241));
  }

   public final void disableDigestAlgorithm(TSBDigestAlgorithm anType) {
    int i = -1;
    do {
      i ++;
      // Algorithms are compared by ordinal, so each suite whose digest ordinal equals anType's is
      // switched off.
      if (anType.fpcOrdinal() == SBSSLCommon.SSLCipherSuiteDigestAlgorithms[i].fpcOrdinal()) 
      FOwner.setCipherSuite((short) i, false);
    } while (!(i >= 241));
  }

  /**
   * With aBetter set, every suite whose digest differs from anType is disabled, while suites using
   * anType keep their current state rather than being enabled.
   */
  public final void disableDigestAlgorithm(TSBDigestAlgorithm anType, boolean aBetter) {
    if (!aBetter)  {
      disableDigestAlgorithm(anType);
    }
    else {
      int i = -1;
      do {
        i ++;
        if (anType.fpcOrdinal() != SBSSLCommon.SSLCipherSuiteDigestAlgorithms[i].fpcOrdinal()) 
        FOwner.setCipherSuite((short) i, false);
      } while (!(i >= 241));
    }
  }

   public final void disableEncryptionAlgorithm(TSBEncryptAlgorithm anType) {
    int i = -1;
    do {
      i ++;
      if (anType.fpcOrdinal() == SBSSLCommon.SSLCipherSuiteEncryptionAlgorithms[i].fpcOrdinal()) 
      FOwner.setCipherSuite((short) i, false);
    } while (!(i >= 241));
  }

  public final void disableEncryptionAlgorithm(TSBEncryptAlgorithm anType, boolean aBetter) {
    if (!aBetter)  {
      disableEncryptionAlgorithm(anType);
    }
    else {
      int i = -1;
      do {
        i ++;
        if (anType.fpcOrdinal() != SBSSLCommon.SSLCipherSuiteEncryptionAlgorithms[i].fpcOrdinal()) 
        FOwner.setCipherSuite((short) i, false);
      } while (!(i >= 241));
    }
  }

   public final void disableKeyExchangeAlgorithm(TSBKeyExchangeAlgorithm anType) {
    int i = -1;
    do {
      i ++;
      if (anType.fpcOrdinal() == SBSSLCommon.SSLCipherSuiteKeyExchangeAlgorithms[i].fpcOrdinal()) 
      FOwner.setCipherSuite((short) i, false);
    } while (!(i >= 241));
  }

  public final void disableKeyExchangeAlgorithm(TSBKeyExchangeAlgorithm anType, boolean aBetter) {
    if (!aBetter)  {
      disableKeyExchangeAlgorithm(anType);
    }
    else {
      int i = -1;
      do {
        i ++;
        if (anType.fpcOrdinal() != SBSSLCommon.SSLCipherSuiteKeyExchangeAlgorithms[i].fpcOrdinal()) 
        FOwner.setCipherSuite((short) i, false);
      } while (!(i >= 241));
    }
  }

   public final void disableSignatureAlgorithm(TSBSignatureAlgorithm anType) {
    int i = -1;
    do {
      i ++;
      if (anType.fpcOrdinal() == SBSSLCommon.SSLCipherSuiteSignatureAlgorithms[i].fpcOrdinal()) 
      FOwner.setCipherSuite((short) i, false);
    } while (!(i >= 241));
  }

  public final void disableSignatureAlgorithm(TSBSignatureAlgorithm anType, boolean aBetter) {
    if (!aBetter)  {
      disableSignatureAlgorithm(anType);
    }
    else {
      int i = -1;
      do {
        i ++;
        if (anType.fpcOrdinal() != SBSSLCommon.SSLCipherSuiteSignatureAlgorithms[i].fpcOrdinal()) 
        FOwner.setCipherSuite((short) i, false);
      } while (!(i >= 241));
    }
  }

   public final void enableAllCiphers() {
    enableAllCiphers(true);
  }

  /**
   * With UseSecure every suite is set explicitly: a suite is enabled unless its security level is
   * 1, so level-1 suites end up disabled even if they were on before. Without UseSecure all 242
   * suites are enabled.
   */
  public final void enableAllCiphers(boolean UseSecure) {
    if (!UseSecure)  {
      int i = -1;
      do {
        i ++;
        FOwner.setCipherSuite((short) i, true);
      } while (!(i >= 241));
    }
    else {
      int i = -1;
      do {
        i ++;
        FOwner.setCipherSuite((short) i, SBSSLConstants.SSLCipherSuiteSecurityLevels[i] != 1);
      } while (!(i >= 241));
    }
  }

  /**
   * The bounds are inclusive, and suites outside the range are left as they are rather than
   * disabled.
   */
  public final void enableCiphers(int aMinSecurityLevel, int aMaxSecurityLevel) {
    int i = -1;
    do {
      i ++;
      {
        int aCipherSuite = SBSSLConstants.SSLCipherSuiteSecurityLevels[i];
        if (aCipherSuite >= aMinSecurityLevel && aCipherSuite <= aMaxSecurityLevel) 
        FOwner.setCipherSuite((short) i, true);
      }
    } while (!(i >= 241));
  }

  public final short getVersions() {
    return FOwner.getVersions();
  }

  public final void load(String Value) {
  }

  public final String save() {
    return "";
  }

  public final void setVersions(short Value) {
    FOwner.setVersions(Value);
  }

}
