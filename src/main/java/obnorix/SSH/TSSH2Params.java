/*
 * Holds int algorithm fields in CS and SC pairs, two block sizes and a hash algorithm, plus MAC
 * keys and a session ID as byte arrays. fpcInitializeRec gives the three arrays zero-length
 * values, and fpcDeepCopy assigns every field to the target record.
 */
package obnorix.SSH;

import app.crypto.support.Copyable;

public final class TSSH2Params extends Copyable {

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Until this runs, the three byte-array fields are null, because their declarations have no
   * initializer. Afterwards each one is a zero-length array.
   */
  public final void fpcInitializeRec()
  {
    MacKeyCS = new byte [0];
    MacKeySC = new byte [0];
    SessionID = new byte [0];
  }

  // Copies this record's fields into the given record.
  @Override
  public final void fpcDeepCopy(Copyable DestObject)
  {
      TSSH2Params dest = (TSSH2Params) DestObject;
      dest.KexAlgorithm = this.KexAlgorithm;
      dest.ServerHostKeyAlgorithm = this.ServerHostKeyAlgorithm;
      dest.EncryptionAlgorithmCS = this.EncryptionAlgorithmCS;
      dest.EncryptionAlgorithmSC = this.EncryptionAlgorithmSC;
      dest.EncCSBlockSize = this.EncCSBlockSize;
      dest.EncSCBlockSize = this.EncSCBlockSize;
      dest.MacAlgorithmCS = this.MacAlgorithmCS;
      dest.MacAlgorithmSC = this.MacAlgorithmSC;
      // Array references are assigned, not copied, so after this call both records share the same
      // MacKeyCS, MacKeySC and SessionID arrays. TSSH1Params differs here, because it routes its
      // arrays through ArrayHelper.copyBytes.
      dest.MacKeyCS = this.MacKeyCS;
      dest.MacKeySC = this.MacKeySC;
      dest.CompAlgorithmCS = this.CompAlgorithmCS;
      dest.CompAlgorithmSC = this.CompAlgorithmSC;
      dest.LanguageCS = this.LanguageCS;
      dest.LanguageSC = this.LanguageSC;
      dest.HashAlgorithm = this.HashAlgorithm;
      dest.SessionID = this.SessionID;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public int KexAlgorithm;

  public int ServerHostKeyAlgorithm;

  public int EncryptionAlgorithmCS;

  public int EncryptionAlgorithmSC;

  public int EncCSBlockSize;

  public int EncSCBlockSize;

  public int MacAlgorithmCS;

  public int MacAlgorithmSC;

  public byte[] MacKeyCS;

  public byte[] MacKeySC;

  public int CompAlgorithmCS;

  public int CompAlgorithmSC;

  public int LanguageCS;

  public int LanguageSC;

  public int HashAlgorithm;

  public byte[] SessionID;
}
