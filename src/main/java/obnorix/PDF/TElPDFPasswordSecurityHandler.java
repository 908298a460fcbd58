/*
 * Implements the PDF password security handler. It reads and writes the encryption dictionary
 * entries R, O, U, OE, UE, Perms, P, Length and V, checks owner and user passwords against them,
 * and derives the document encryption key. Revisions 5 and 6 salt-hash the password, unwrap a
 * random 32-byte file key with AES-CBC and check an AES-ECB encrypted permissions block. Lower
 * revisions hash a 32-byte padded password with O, P and the document ID, then run repeated passes
 * of the factory cipher 28673 with keys XORed by the pass number. All methods share the loaded
 * entries through instance fields, and the static helpers reach them through a frame whose owner
 * field points back at the handler.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSHA2;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TMessageDigest256;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TSHA256Context;

public class TElPDFPasswordSecurityHandler extends TElPDFSecurityHandler
{
/**
 * Fixed 32-byte fill that addPadding appends after the password bytes; addPadding copies up to 32
 * minus n bytes from it, so it must stay exactly 32 bytes long.
 */
static byte[] PADDING;

/**
 * The V value of the encryption dictionary. initializeEncryption maps it to a revision, and
 * loadCustomCipherInfo throws when it is below 4.
 */
int FAlgorithm;

/**
 * Cached file key. When it is non-empty, generateEncryptionKey returns a copy of it without
 * checking any password. For revisions 5 and 6 it comes either from 32 random bytes in
 * recalculatePasswordInfos or from the AES unwrap of UE or OE.
 */
byte[] FEncryptionKey;

/**
 * O value computed from the current passwords for revisions below 5. generatePasswordBasedKey uses
 * it only when no O entry was loaded.
 */
byte[] FGenOwnerUserPasswordInfo;

/**
 * U value that recalculatePasswordInfos computes from the current user password for revisions
 * below 5.
 */
byte[] FGenUserPasswordInfo;

/**
 * Key length in bits; shifting right by 3 gives bytes, so 128 gives 16 and 40 gives 5. Revision 2
 * ignores it and always uses 5 bytes.
 */
int FLength;

String FOwnerPassword;

/**
 * Padded user password that isOwnerPasswordValid recovers from O for revisions below 5.
 * generateEncryptionKey pads it and derives the key from it when only the owner password matches.
 */
byte[] FOwnerUserPassword;

/**
 * The O entry: 32 bytes for lower revisions, and for revisions 5 and 6 at least 48 bytes laid out
 * as a 32-byte hash, an 8-byte validation salt and an 8-byte key salt.
 */
byte[] FOwnerUserPasswordInfo;

/**
 * The OE entry: the 32-byte file key encrypted under a key derived from the owner password, the
 * key salt of O and the U entry.
 */
byte[] FOwnerUserPasswordInfoEncryptionKey;

TElPDFFile FPDFFile;

int FPermissions;

/**
 * The Perms entry. verifyPermissions requires exactly 16 bytes and otherwise reports failure.
 */
byte[] FPermissionsEncrypted;

TElPDFPermissions FPerms;

/**
 * The R value. Values 5 and 6 select the salted SHA-based path in every method; any other value
 * takes the padded-password path.
 */
int FRevNumber;

String FUserPassword;

/**
 * The U entry: 32 bytes for lower revisions (only the first 16 are compared for revision 3 and
 * up), and at least 48 bytes with the same layout as O for revisions 5 and 6.
 */
byte[] FUserPasswordInfo;

/**
 * The UE entry: the file key encrypted under a key derived from the user password and the key salt
 * of U.
 */
byte[] FUserPasswordInfoEncryptionKey;

/**
 * Converts the string with bytesOfString and pads the result to 32 bytes. The intermediate byte
 * copy is released in the finally block even when padding throws.
 */
public final byte[] addPadding(String s)
{
  byte[] result;
  byte[] tmpBuf = SBUtils.bytesOfString(s);
  try {
    result = addPadding(tmpBuf);
  }
  finally {
    byte[][] tmpRef = new byte[1][];
    ArrayHelper.initArrayElement(tmpRef, 0);
    tmpRef[0] = tmpBuf;
    SBUtils.releaseArray(tmpRef);
  }
  return result;
}

/**
 * Password bytes for revisions 5 and 6: the string is encoded as UTF-8 and cut to its first 127
 * bytes. A null or empty string yields the empty array, which the hash functions accept as a
 * zero-length password.
 */
public final byte[] encodePassword(String password)
{
  byte[] btPassword;
  if (!SBStrUtils.stringIsEmpty(password))
  {
    btPassword = SBUtils.getBytesUTF8Str(password);
  }
  else
  {
    btPassword = SBUtils.emptyArray();
  }
  // A 200-byte UTF-8 password keeps bytes 0 through 126 only; shorter input is returned unchanged.
  if ((btPassword != null) && (btPassword.length > 127))
    btPassword =  (( byte[] ) ArrayHelper.setLength( btPassword, new byte[127], false, true ));
  return btPassword;
}

/**
 * Builds a new 32-byte array holding up to 32 input bytes followed by the first 32 minus n bytes
 * of PADDING. For example, a 10-byte password gives its 10 bytes followed by PADDING[0..21]. Null
 * or empty input gives a copy of PADDING, and input longer than 32 bytes is cut to 32.
 */
public final byte[] addPadding(byte[] inpBuf)
{
  byte[] result = null;

  result =  (( byte[] ) ArrayHelper.setLength( new byte[0], new byte[32], false, true ));

  int attached = (int) SBUtils.min( (inpBuf != null ? inpBuf.length : 0), 32L );

  SBBufferUtils.sbMove(inpBuf, 0, result, 0, attached );

  SBBufferUtils.sbMove(PADDING, 0, result, attached, 32 - attached );

  return result;
}

/**
 * Copies the bytes and cuts the copy to 127 bytes. isOwnerPasswordValid passes the recovered
 * padded user password here through altIsUserPasswordValid.
 */
public final byte[] encodePassword(byte[] password)
{
  byte[] result;
  result = SBBufferUtils.cloneArray(password);
  if ((result != null) && (result.length > 127))
    result =  (( byte[] ) ArrayHelper.setLength( result, new byte[127], false, true ));
  return result;
}

/**
 * Unwraps the file key for revisions 5 and 6 into the owner's FEncryptionKey. The AES key is the
 * password hash over the key salt at offset 40 of the 48-byte info. okpi is mixed in as extra
 * input: it is the U entry when unwrapping OE and empty when unwrapping UE. The 32 encrypted bytes
 * are then decrypted in CBC mode with a 16-byte zero IV and no padding.
 */
public static final void decryptEncryptionKey(SecurityPasswordGenerateEncryptionKeyFrame vars, byte[] password, byte[] userPasswordInfo, byte[] encryptedKey, byte[] okpi) {
  byte[] hash;
  byte[] tmpIV = new byte [0];
  if ((vars.owner.FRevNumber != 5) && (vars.owner.FRevNumber != 6))
    throw new EElPDFPasswordSecurityHandlerError( 721196, "Unsupported revision: %d", vars.owner.FRevNumber );
  // Throws unless the info has at least 48 bytes, the encrypted key has exactly 32 bytes, and okpi
  // is either empty or at least 48 bytes long.
  if ((userPasswordInfo == null) || (userPasswordInfo.length < 48) || ((encryptedKey == null) || (encryptedKey.length != 32)) || ((okpi != null) && (okpi.length > 0) && ((okpi == null) || (okpi.length < 48))))
    throw new EElPDFPasswordSecurityHandlerError( 721192, "Invalid password info" );
  // Revision 6 uses the iterated hash and revision 5 a single SHA-256. Offset 40 selects the key
  // salt rather than the validation salt at 32.
  if (vars.owner.FRevNumber != 5)
    hash = vars.owner.hashPasswordRev6(password, userPasswordInfo, 40, okpi);
  else
    hash = vars.owner.hashPasswordRev5(password, userPasswordInfo, 40, okpi);
  TElSymmetricCrypto aes = new TElAESSymmetricCrypto(28679, TSBSymmetricCryptoMode.cmCBC, vars.owner.FCryptoProviderManager,  null );
  TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial( null );
  try
  {
    keyMaterial.setKey(hash);
    tmpIV =  (( byte[] ) ArrayHelper.setLength( tmpIV, new byte[16], false, true ));
    keyMaterial.setIV(tmpIV);
    aes.setKeyMaterial(keyMaterial);
    aes.setPadding(TSBSymmetricCipherPadding.cpNone);
    // The output buffer is sized to the input, 32 bytes, because without padding decryption does
    // not change the length.
    vars.owner.FEncryptionKey =  (( byte[] ) ArrayHelper.setLength( vars.owner.FEncryptionKey, new byte[encryptedKey != null ? encryptedKey.length : 0], false, true ));
    int encLength = encryptedKey != null ? encryptedKey.length : 0;
    int decLength = encryptedKey != null ? encryptedKey.length : 0;

    // decrypt writes through a one-element holder, so the key is read back from keyRef afterwards.
    byte[][] keyRef = new byte[1][];
    ArrayHelper.initArrayElement(keyRef, 0);
    keyRef[0] = vars.owner.FEncryptionKey;
    aes.decrypt(encryptedKey, 0, decLength, keyRef, 0, encLength);
    vars.owner.FEncryptionKey = keyRef[0];
  }
  finally
  {
    // The cipher objects are freed and the hash and IV released even if decryption throws.
    Object[] materialRef = { keyMaterial };
    SBUtils.freeAndNil(materialRef);
    Object[] aesRef = { aes };
    SBUtils.freeAndNil(aesRef);
    byte[][] hashRef = new byte[1][];
    ArrayHelper.initArrayElement(hashRef, 0);
    hashRef[0] = hash;
    SBUtils.releaseArray(hashRef);
    byte[][] ivRef = new byte[1][];
    ArrayHelper.initArrayElement(ivRef, 0);
    ivRef[0] = tmpIV;
    SBUtils.releaseArray(ivRef);
  }
}

/**
 * Decrypts Perms with the 32-byte file key in AES-ECB without padding and checks the result
 * against P and EncryptMetadata. It returns false without decrypting when Perms is not 16 bytes or
 * the key is not 32 bytes.
 */
public static final boolean verifyPermissions(SecurityPasswordGenerateEncryptionKeyFrame vars) {
  boolean result;
  result = false;
  byte[] decryptedPerms = new byte [0];
  byte[] tmpIV = new byte [0];
  if (((vars.owner.FPermissionsEncrypted == null) || (vars.owner.FPermissionsEncrypted.length != 16)) || ((vars.owner.FEncryptionKey == null) || (vars.owner.FEncryptionKey.length != 32)))
    return result;
  TElSymmetricCrypto aes = new TElAESSymmetricCrypto(28679, TSBSymmetricCryptoMode.cmECB, vars.owner.FCryptoProviderManager,  null );
  TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial( null );
  try
  {
    keyMaterial.setKey(vars.owner.FEncryptionKey);
    tmpIV =  (( byte[] ) ArrayHelper.setLength( tmpIV, new byte[16], false, true ));
    keyMaterial.setIV(tmpIV);
    aes.setKeyMaterial(keyMaterial);
    aes.setPadding(TSBSymmetricCipherPadding.cpNone);

    byte[][] permsRef = new byte[1][];
    ArrayHelper.initArrayElement(permsRef, 0);
    permsRef[0] =  (( byte[] ) ArrayHelper.setLength( decryptedPerms, new byte[vars.owner.FPermissionsEncrypted != null ? vars.owner.FPermissionsEncrypted.length : 0], false, true ));

    int encLength = vars.owner.FPermissionsEncrypted != null ? vars.owner.FPermissionsEncrypted.length : 0;
    int decLength = vars.owner.FPermissionsEncrypted != null ? vars.owner.FPermissionsEncrypted.length : 0;
    aes.decrypt(vars.owner.FPermissionsEncrypted, 0, decLength, permsRef, 0, encLength);
    decryptedPerms = permsRef[0];
  }
  finally
  {
    Object[] materialRef = { keyMaterial };
    SBUtils.freeAndNil(materialRef);
    Object[] aesRef = { aes };
    SBUtils.freeAndNil(aesRef);
    byte[][] ivRef = new byte[1][];
    ArrayHelper.initArrayElement(ivRef, 0);
    ivRef[0] = tmpIV;
    SBUtils.releaseArray(ivRef);
  }
  // The first four decrypted bytes must equal P as laid out by intToByteArray, the same call
  // encryptPermissions uses to build them.
  result = SBBufferUtils.compareMem(SBPDFUtils.intToByteArray(vars.owner.FPermissions, true), 0, decryptedPerms, 0, 4 );
  // byte 8 holds 'T' or 'F' for the EncryptMetadata flag, bytes 9..11 hold "adb"
  if (((vars.owner.FMetadata != null) && (vars.owner.FEncryptMetadata) && ((decryptedPerms[8] & 0xFF) != 84)) || ((!vars.owner.FEncryptMetadata) && ((decryptedPerms[8] & 0xFF) != 70)))
    result = false;
  // The marker test runs regardless of the earlier checks, so a mismatch in any of bytes 9 to 11
  // forces false.
  if (((decryptedPerms[9] & 0xFF) != 97) || ((decryptedPerms[10] & 0xFF) != 100) || ((decryptedPerms[11] & 0xFF) != 98))
    result = false;
  // The decrypted plaintext is released before returning, whatever the outcome.
  byte[][] permsRef = new byte[1][];
  ArrayHelper.initArrayElement(permsRef, 0);
  permsRef[0] = decryptedPerms;
  SBUtils.releaseArray(permsRef);
  return result;
}

/**
 * Checks whether okpi, the padded user password recovered from O, opens the U entry. For revisions
 * 5 and 6 it is cut to 127 bytes and validated against U with no extra input. Otherwise it is
 * padded again, which changes nothing for 32 bytes, and turned into a U value whose first 16 bytes
 * are compared with the stored U. An empty stored U leaves the result true.
 */
public static final boolean altIsUserPasswordValid(SecurityIsOwnerPasswordValidFrame vars, byte[] okpi) {
  boolean result;
  result = true;
  if ((vars.owner.FRevNumber == 5) || (vars.owner.FRevNumber == 6))
  {
    byte[] tmpPwd = vars.owner.encodePassword(okpi);
    result = vars.owner.validatePasswordExt(tmpPwd, vars.owner.FUserPasswordInfo, SBUtils.emptyArray());
  }
  else
  {
    byte[] embPwd = vars.owner.addPadding(okpi);
    byte[] tmpPwd = vars.owner.generateUserPasswordInfo(embPwd);

    if ((vars.owner.FUserPasswordInfo != null) && (vars.owner.FUserPasswordInfo.length > 0))
      result = SBBufferUtils.compareMem(tmpPwd, 0, vars.owner.FUserPasswordInfo, 0, 16 );

    byte[][] tmpRef = new byte[1][];
    ArrayHelper.initArrayElement(tmpRef, 0);
    tmpRef[0] = tmpPwd;
    SBUtils.releaseArray(tmpRef);
  }
  return result;
}

/**
 * Builds the 16-byte Perms plaintext and encrypts it in AES-ECB without padding, using the cached
 * file key as it stands. Bytes 0 to 3 hold P, bytes 4 to 7 are 0xFF, byte 8 holds the
 * EncryptMetadata flag, bytes 9 to 11 hold a fixed marker, and bytes 12 to 15 are random.
 */
public static final byte[] encryptPermissions(SecuritySaveCustomEncryptionPropsFrame vars) {
  byte[] tmpIV = new byte [0];

  // setLength extends the bytes of P to 16, and the remaining positions are then overwritten
  // below.
  byte[] prms =  (( byte[] ) ArrayHelper.setLength( SBPDFUtils.intToByteArray(vars.owner.FPermissions, true), new byte[16], false, true ));
  prms[4] = (byte) 0xFF;
  prms[5] = (byte) 0xFF;
  prms[6] = (byte) 0xFF;
  prms[7] = (byte) 0xFF;
  if (!vars.owner.FEncryptMetadata)
    prms[8] = 70;
  else
    prms[8] = 84;
  prms[9] = 97;
  prms[10] = 100;
  prms[11] = 98;
  // The random tail makes two saves with identical permissions produce different Perms values.
  SBRandom.sbRndGenerate(prms, 12, 4 );

  TElSymmetricCrypto aes = new TElAESSymmetricCrypto(28679, TSBSymmetricCryptoMode.cmECB, vars.owner.FCryptoProviderManager,  null );
  TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial( null );
  try
  {
    keyMaterial.setKey(vars.owner.FEncryptionKey);
    tmpIV =  (( byte[] ) ArrayHelper.setLength( tmpIV, new byte[16], false, true ));
    keyMaterial.setIV(tmpIV);
    aes.setKeyMaterial(keyMaterial);
    aes.setPadding(TSBSymmetricCipherPadding.cpNone);

    // The output is the same size as the 16-byte plaintext, so a single ECB block results.
    byte[] encryptedPerms =  (( byte[] ) ArrayHelper.setLength( new byte[0], new byte[prms.length], false, true ));
    int encLength = prms.length;

    byte[][] permsRef = new byte[1][];
    ArrayHelper.initArrayElement(permsRef, 0);
    permsRef[0] = encryptedPerms;
    aes.encrypt(prms, 0, encLength, permsRef, 0, encLength);
    encryptedPerms = permsRef[0];
    return encryptedPerms;
  }
  finally
  {
    Object[] materialRef = { keyMaterial };
    SBUtils.freeAndNil(materialRef);
    Object[] aesRef = { aes };
    SBUtils.freeAndNil(aesRef);
    byte[][] prmsRef = new byte[1][];
    ArrayHelper.initArrayElement(prmsRef, 0);
    prmsRef[0] = prms;
    SBUtils.releaseArray(prmsRef);
    byte[][] ivRef = new byte[1][];
    ArrayHelper.initArrayElement(ivRef, 0);
    ivRef[0] = tmpIV;
    SBUtils.releaseArray(ivRef);
  }
}

/**
 * Creates a 48-byte U or O value for revisions 5 and 6 and wraps the file key into key[0] as UE or
 * OE. Two independent 8-byte random salts are drawn. The password hash over the validation salt
 * fills bytes 0 to 31, and the two salts fill bytes 32 to 39 and 40 to 47. The hash over the key
 * salt is the AES-CBC key, used with a zero IV and no padding, that encrypts FEncryptionKey.
 * userPasswordInfo is empty for U and is the new U for O.
 */
public static final byte[] generatePasswordInfoExt(SecuritySaveCustomEncryptionPropsFrame vars, byte[] password, byte[] userPasswordInfo, byte[][] key) {
  byte[] result = new byte [0];
  byte[] hash = new byte [0];
  byte[] validationSalt = new byte [0];
  byte[] keySalt = new byte [0];
  byte[] ekv = new byte [0];
  if (vars.owner.getDocument() ==  null )
    throw new EElPDFPasswordSecurityHandlerError( 721155, "Security handler is not bound to PDF document" );
  // Only revisions 5 and 6 are accepted; any other value throws before any random bytes are drawn.
  if ((vars.owner.FRevNumber != 5) && (vars.owner.FRevNumber != 6))
    throw new EElPDFPasswordSecurityHandlerError( 721196, "Unsupported revision: %d", vars.owner.FRevNumber );
  validationSalt =  (( byte[] ) ArrayHelper.setLength( validationSalt, new byte[8], false, true ));
  keySalt =  (( byte[] ) ArrayHelper.setLength( keySalt, new byte[8], false, true ));
  try
  {
    SBRandom.sbRndGenerate(validationSalt, 0, 8 );
    SBRandom.sbRndGenerate(keySalt, 0, 8 );
    // startOff is 0 here because each salt is its own 8-byte array, unlike validation, which reads
    // the salts at offsets 32 and 40 of the stored entry.
    if (vars.owner.FRevNumber != 5)
      hash = vars.owner.hashPasswordRev6(password, validationSalt, 0, userPasswordInfo);
    else
      hash = vars.owner.hashPasswordRev5(password, validationSalt, 0, userPasswordInfo);
    result =  (( byte[] ) ArrayHelper.setLength( result, new byte[48], false, true ));
    SBBufferUtils.sbMove(hash, 0, result, 0, 32 );

    SBBufferUtils.sbMove(validationSalt, 0, result, 32, 8 );

    SBBufferUtils.sbMove(keySalt, 0, result, 40, 8 );
    // The same password and extra input are hashed again over the key salt, so the wrap key
    // differs from the validation hash stored in bytes 0 to 31.
    if (vars.owner.FRevNumber != 5)
      hash = vars.owner.hashPasswordRev6(password, keySalt, 0, userPasswordInfo);
    else
      hash = vars.owner.hashPasswordRev5(password, keySalt, 0, userPasswordInfo);
    TElSymmetricCrypto aes = new TElAESSymmetricCrypto(28679, TSBSymmetricCryptoMode.cmCBC, vars.owner.FCryptoProviderManager,  null );
    TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial( null );
    try
    {
      keyMaterial.setKey(hash);
      ekv =  (( byte[] ) ArrayHelper.setLength( ekv, new byte[16], false, true ));
      keyMaterial.setIV(ekv);
      aes.setKeyMaterial(keyMaterial);
      aes.setPadding(TSBSymmetricCipherPadding.cpNone);
      // key[0] is resized to the file key length, which makes the output 32 bytes when the cached
      // key is 32 bytes.
      byte[] encBuf =  (( byte[] ) ArrayHelper.setLength( key[ 0 ], new byte[vars.owner.FEncryptionKey != null ? vars.owner.FEncryptionKey.length : 0], false, true ));
      key[ 0 ] = encBuf;

      int encLength = encBuf != null ? encBuf.length : 0;
      int decLength = vars.owner.FEncryptionKey != null ? vars.owner.FEncryptionKey.length : 0;
      byte[][] keyRef = new byte[1][];
      ArrayHelper.initArrayElement(keyRef, 0);
      keyRef[0] = key[ 0 ];
      // With no padding the input must be a whole number of 16-byte blocks; a 32-byte key encrypts
      // to 32 bytes.
      aes.encrypt(vars.owner.FEncryptionKey, 0, decLength, keyRef, 0, encLength);
      key[ 0 ] = keyRef[0];
    }
    finally
    {
      Object[] materialRef = { keyMaterial };
      SBUtils.freeAndNil(materialRef);
      Object[] aesRef = { aes };
      SBUtils.freeAndNil(aesRef);
    }
  }
  finally
  {
    // The salts, the last hash and the IV are released whether or not encryption succeeded.
    byte[][] validationSaltRef = new byte[1][];
    ArrayHelper.initArrayElement(validationSaltRef, 0);
    validationSaltRef[0] = validationSalt;
    SBUtils.releaseArray(validationSaltRef);
    byte[][] keySaltRef = new byte[1][];
    ArrayHelper.initArrayElement(keySaltRef, 0);
    keySaltRef[0] = keySalt;
    SBUtils.releaseArray(keySaltRef);
    byte[][] hashRef = new byte[1][];
    ArrayHelper.initArrayElement(hashRef, 0);
    hashRef[0] = hash;
    SBUtils.releaseArray(hashRef);
    byte[][] ekvRef = new byte[1][];
    ArrayHelper.initArrayElement(ekvRef, 0);
    ekvRef[0] = ekv;
    SBUtils.releaseArray(ekvRef);
  }
  return result;
}

/**
 * Returns a copy of the cached file key when one exists. Otherwise, for revisions 5 and 6 it
 * unwraps UE when the user password is valid, or OE when only the owner password is, and then
 * requires Perms to verify. For lower revisions it derives the key from the padded user password,
 * or from the user password recovered from O, and caches it. It throws "Invalid password" when
 * neither password validates.
 */
@Override
public byte[] generateEncryptionKey()
{
  SecurityPasswordGenerateEncryptionKeyFrame vars = new SecurityPasswordGenerateEncryptionKeyFrame();
  vars.owner = this;
  byte[] result = null;
  if ((FEncryptionKey != null) && (FEncryptionKey.length > 0))
  {
    result = SBBufferUtils.cloneArray(FEncryptionKey);
  }
  else
  {
    if ((FRevNumber == 5) || (FRevNumber == 6))
    {
      // The user password is tried first, so when both passwords match, the key always comes from
      // UE.
      if (!isUserPasswordValid())
      {
        if (vars.owner.isOwnerPasswordValid())
        {

          byte[] upassword = vars.owner.encodePassword(vars.owner.FOwnerPassword);

          byte[] inpk = vars.owner.FOwnerUserPasswordInfo;
          byte[] encryptedKey = vars.owner.FOwnerUserPasswordInfoEncryptionKey;

          // U is hashed in together with the owner password, mirroring how
          // saveCustomEncryptionProps builds O and OE with the new U as extra input.
          byte[] okpi = vars.owner.FUserPasswordInfo;

          decryptEncryptionKey(vars, upassword, inpk, encryptedKey, okpi);
        }
        else
          throw new EElPDFPasswordSecurityHandlerError( 721191, "Invalid password" );
      }
      else
      {

        byte[] upassword = vars.owner.encodePassword(vars.owner.FUserPassword);

        byte[] inpk = vars.owner.FUserPasswordInfo;
        byte[] encryptedKey = vars.owner.FUserPasswordInfoEncryptionKey;

        byte[] okpi = SBUtils.emptyArray();

        decryptEncryptionKey(vars, upassword, inpk, encryptedKey, okpi);
      }

      // The Perms check runs after either unwrap, so a wrong key or a changed P makes key
      // generation throw.
      if (!verifyPermissions(vars))
        throw new EElPDFPasswordSecurityHandlerError( 721195, "Failed to verify permissions" );
      result = SBBufferUtils.cloneArray(vars.owner.FEncryptionKey);
    }
    else
    {
      if (!isUserPasswordValid())
      {
        // isOwnerPasswordValid also fills FOwnerUserPassword for these revisions, and the next
        // line depends on that side effect.
        if (vars.owner.isOwnerPasswordValid())
        {
          byte[] mmt = vars.owner.addPadding(vars.owner.FOwnerUserPassword);
          result = vars.owner.generatePasswordBasedKey(mmt);
        }
        else
          throw new EElPDFPasswordSecurityHandlerError( 721191, "Invalid password" );
      }
      else
      {
        byte[] mmt = vars.owner.addPadding(vars.owner.FUserPassword);
        result = vars.owner.generatePasswordBasedKey(mmt);
      }

      // Caches the derived key so later calls return it without validating passwords again.
      vars.owner.FEncryptionKey = SBBufferUtils.cloneArray(result);
    }
  }

  return result;
}

/**
 * Computes the O entry for revisions below 5. The owner password, or the user password when no
 * owner password is set, is padded and hashed with hash 28930. For revision 3 and up the result is
 * rehashed 50 times over its first min(Length/8, 16) bytes. The first Length/8 bytes, or 5 for
 * revision 2, key the factory cipher 28673, which encrypts the padded user password. Revision 3
 * and up then run 19 more passes with the key XORed by the pass number.
 */
public final byte[] generateOwnerUserPasswordInfo()
{
  byte[] result = null;
  byte[] hashedString = new byte [0];
  byte[] ekv = new byte [0];
  byte[] opassword = new byte [0];

  byte[] upassword;
  if ((FOwnerPassword ==  null ) || (FOwnerPassword.length() == 0))
    upassword = addPadding(FUserPassword);
  else
    upassword = addPadding(FOwnerPassword);
  TElHashFunction hash = new TElHashFunction(28930, (TElCustomCryptoProvider)  null );
  try
  {
    hash.update(upassword);
    byte[] hashed = hash.finish();
    if (FRevNumber >= 3)
    {
      // With Length 128 the value is 16 and with 40 it is 5, so only the key-sized prefix of each
      // hash is fed to the next one.
      int j = (int) (FLength >>> 3 );
      j = (int) SBUtils.min(j, 16L);
      // Runs 50 times, for i from 0 to 49; each round replaces the whole hash.
      for (int i=0; i<=49; i++)
      {
        hash.reset();
        hash.update(hashed, 0, j);
        byte[][] hashedRef = new byte[1][];
        ArrayHelper.initArrayElement(hashedRef, 0);
        hashedRef[0] = hashed;
        SBUtils.releaseArray(hashedRef);

        hashed = hash.finish();
      }
    }
    int keyLength;

    if (FRevNumber != 2)
    {
      keyLength = (int) (FLength >>> 3 );
    }
    else
    {
      keyLength = 5;
    }
    opassword =  (( byte[] ) ArrayHelper.setLength( opassword, new byte[keyLength], false, true ));

    SBBufferUtils.sbMove(hashed, 0, opassword, 0, keyLength );

    // The factory is freed as soon as the cipher is created; the cipher itself lives until the
    // inner finally block.
    TElSymmetricCryptoFactory c = new TElSymmetricCryptoFactory();
    TElSymmetricCrypto crypto;
    try
    {
      c.setCryptoProviderManager(FCryptoProviderManager);
      crypto = c.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
    }
    finally
    {
      Object[] factoryRef = { c };
      SBUtils.freeAndNil(factoryRef);
    }
    TElSymmetricKeyMaterial skm = new TElSymmetricKeyMaterial(FCryptoProviderManager,  null );
    try
    {
      skm.setKey(opassword);
      crypto.setKeyMaterial(skm);
      // The cipher always encrypts the padded user password, whichever password produced the key.
      upassword = addPadding(FUserPassword);
      int encLength;

      if (upassword != null)
      {
        encLength = upassword.length;
      }
      else
      {
        encLength = 0;
      }
      ekv =  (( byte[] ) ArrayHelper.setLength( ekv, new byte[encLength], false, true ));
      byte[][] ekvRef = new byte[1][];
      ArrayHelper.initArrayElement(ekvRef, 0);
      ekvRef[0] = ekv;
      crypto.encrypt(upassword, 0, encLength, ekvRef, 0, encLength);
      ekv = ekvRef[0];
      if (FRevNumber >= 3)
      {
        for (int i=1; i<=19; i++)
        {
          // Each pass feeds the previous 32-byte output back in as input.
          SBBufferUtils.sbMove(ekv, 0, upassword, 0,  (( ekv != null ) ? ekv.length : 0) );

          int keyLength2 = opassword != null ? opassword.length : 0;
          byte[] eKey =  (( byte[] ) ArrayHelper.setLength( hashedString, new byte[keyLength2], false, true ));
          int j = (eKey != null ? eKey.length : 0) - 1;
          if (j >= 0)
          {
            int k = -1;
            do
            {
              k++;
              // Pass key byte k is owner key byte k XOR i; for example, pass 3 turns key byte 0x10
              // into 0x13.
              eKey[ k ] = (byte) (((i & 0xFF) ^ (opassword[ k ] & 0xFF)) & 0xFF);
            }
            while (!(j <= k));
          }
          skm.setKey(eKey);
          byte[][] eKeyRef = new byte[1][];
          ArrayHelper.initArrayElement(eKeyRef, 0);
          eKeyRef[0] = eKey;
          SBUtils.releaseArray(eKeyRef);
          hashedString = eKeyRef[0];
          int encLength2 = upassword != null ? upassword.length : 0;
          byte[][] stepRef = new byte[1][];
          ArrayHelper.initArrayElement(stepRef, 0);
          stepRef[0] = ekv;
          crypto.encrypt(upassword, 0, encLength2, stepRef, 0, encLength2);
          ekv = stepRef[0];
        }
      }
      // Returns a copy because ekv is released in the finally block.
      result = SBStrUtils.sbCopy(ekv);
    }
    finally
    {
      Object[] cryptoRef = { crypto };
      SBUtils.freeAndNil(cryptoRef);
      Object[] skmRef = { skm };
      SBUtils.freeAndNil(skmRef);
    }
  }
  finally
  {
    Object[] hashRef = { hash };
    SBUtils.freeAndNil(hashRef);
    byte[][] upasswordRef = new byte[1][];
    ArrayHelper.initArrayElement(upasswordRef, 0);
    upasswordRef[0] = upassword;
    SBUtils.releaseArray(upasswordRef);
    byte[][] ekvRef = new byte[1][];
    ArrayHelper.initArrayElement(ekvRef, 0);
    ekvRef[0] = ekv;
    SBUtils.releaseArray(ekvRef);
    byte[][] opasswordRef = new byte[1][];
    ArrayHelper.initArrayElement(opasswordRef, 0);
    opasswordRef[0] = opassword;
    SBUtils.releaseArray(opasswordRef);
    byte[][] hashedStringRef = new byte[1][];
    ArrayHelper.initArrayElement(hashedStringRef, 0);
    hashedStringRef[0] = hashedString;
    SBUtils.releaseArray(hashedStringRef);
  }
  return result;
}

/**
 * Derives the file key for revisions below 5 from the padded password ownerPwdInfo. It hashes that
 * password with O (loaded, or else generated), P, the first document ID element and, for revision
 * 4 and up without metadata encryption, four 0xFF bytes. Revision 3 and up rehash the prefix 50
 * times, and the first Length/8 bytes (5 for revision 2) are returned.
 */
public final byte[] generatePasswordBasedKey(byte[] ownerPwdInfo)
{
  byte[] result = new byte [0];
  if (getDocument() ==  null )
    throw new EElPDFPasswordSecurityHandlerError( 721155, "Security handler is not bound to PDF document" );
  byte[] opk;
  if ((FOwnerUserPasswordInfo ==  null ) || (FOwnerUserPasswordInfo.length == 0))
  {
    if ((FGenOwnerUserPasswordInfo ==  null ) || (FGenOwnerUserPasswordInfo.length == 0))
    {
      // recalculatePasswordInfos stores the generated O before it computes U, so its nested call
      // back into this method finds O set and does not recurse again.
      recalculatePasswordInfos();
    }
    opk = SBStrUtils.sbCopy(FGenOwnerUserPasswordInfo);
  }
  else
    opk = SBStrUtils.sbCopy(FOwnerUserPasswordInfo);
  TElHashFunction hash = new TElHashFunction(28930, (TElCustomCryptoProvider)  null );
  byte[] hashed;
  try
  {
    hash.update(ownerPwdInfo);
    hash.update(opk);
    byte[] b = SBPDFUtils.intToByteArray(FPermissions, true);
    hash.update(b);

    byte[][] bRef = new byte[1][];
    ArrayHelper.initArrayElement(bRef, 0);
    bRef[0] = b;
    SBUtils.releaseArray(bRef);
    // The document ID is optional; when it is absent or empty, no ID bytes are hashed. A string
    // element contributes its binary value, and any other element contributes its raw data.
    if ((getDocument().getDocumentID() !=  null ) && (getDocument().getDocumentID().getCount() > 0))
    {
      TElPDFObject item = getDocument().getDocumentID() .getItem( 0 );
      byte[] b1 = item instanceof TElPDFString ? ((TElPDFString)item).getBinaryValue() : getDocument().getDocumentID() .getItem( 0).getData();
      hash.update(b1);
    }
    // The four 0xFF bytes are added only for revision 4 and up when metadata stays unencrypted.
    if ((FRevNumber >= 4) && (!FEncryptMetadata))
    {
      b = SBPDFUtils.intToByteArray(0xFFFFFFFF, true);
      hash.update(b);

      byte[][] flagRef = new byte[1][];
      ArrayHelper.initArrayElement(flagRef, 0);
      flagRef[0] = b;
      SBUtils.releaseArray(flagRef);
    }
    hashed = hash.finish();
    if (FRevNumber >= 3)
    {
      int j = (int) (FLength >>> 3 );
      j = (int) SBUtils.min(j, 16L);
      for (int i=0; i<=49; i++)
      {
        hash.reset();
        hash.update(hashed, 0, j);
        byte[][] hashedRef = new byte[1][];
        ArrayHelper.initArrayElement(hashedRef, 0);
        hashedRef[0] = hashed;
        SBUtils.releaseArray(hashedRef);
        hashed = hash.finish();
      }
    }
  }
  finally
  {
    Object[] hashRef = { hash };
    SBUtils.freeAndNil(hashRef);
  }
  int keyLength;
  // Key length: Length 128 gives 16 bytes and 40 gives 5, while revision 2 always takes 5.
  if (FRevNumber != 2)
  {
    keyLength = (int) (FLength >>> 3 );
  }
  else
  {
    keyLength = 5;
  }
  result =  (( byte[] ) ArrayHelper.setLength( result, new byte[keyLength], false, true ));
  SBBufferUtils.sbMove(hashed,
                        0,
                        result,
                        0,
                        keyLength );
  return result;
}

/**
 * Computes a U value from the padded password upwd, using the key from generatePasswordBasedKey.
 * Revision 2 encrypts the 32 fixed padding bytes once. Revision 3 and up instead hash the padding
 * with the first document ID element, encrypt the first 16 hash bytes, and run 19 more passes with
 * the key XORed by 1 through 19. The result is 32 bytes: 16 result bytes followed by 16 random
 * bytes.
 */
public final byte[] generateUserPasswordInfo(byte[] upwd)
{
  byte[] result = new byte [0];
  byte[] eKey = new byte [0];
  byte[] encBuf = new byte [0];
  byte[] pi = SBUtils.emptyArray();
  byte[] rv = SBUtils.emptyArray();
  if (getDocument() ==  null )
    throw new EElPDFPasswordSecurityHandlerError( 721155, "Security handler is not bound to PDF document" );
  byte[] baseKey = generatePasswordBasedKey(upwd);
  try
  {
    // addPadding of an empty string yields the 32 fixed padding bytes, which form the plaintext
    // for every revision.
    pi = addPadding("");
    TElSymmetricCryptoFactory c = new TElSymmetricCryptoFactory();
    TElSymmetricCrypto crypto;
    try
    {
      c.setCryptoProviderManager(FCryptoProviderManager);
      crypto = c.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
    }
    finally
    {
      Object[] factoryRef = { c };
      SBUtils.freeAndNil(factoryRef);
    }
    TElSymmetricKeyMaterial skm = null;
    try
    {
      skm = new TElSymmetricKeyMaterial(FCryptoProviderManager,  null );
      skm.setKey(baseKey);
      crypto.setKeyMaterial(skm);
      int encLength;
      if (FRevNumber != 2)
      {
        // Revisions below 2 reach this branch and are rejected here.
        if (FRevNumber < 3)
          throw new EElPDFPasswordSecurityHandlerError( 721196, "Unsupported revision: %d", FRevNumber );
        TElHashFunction hash = new TElHashFunction(28930, (TElCustomCryptoProvider)  null );
        byte[] hashedString;
        try
        {
          hash.update(pi);
          if ((getDocument().getDocumentID() !=  null ) && (getDocument().getDocumentID().getCount() > 0))
          {
            TElPDFObject item = getDocument().getDocumentID() .getItem( 0);
            byte[] b1 = item instanceof TElPDFString ? ((TElPDFString)item).getBinaryValue() : getDocument().getDocumentID() .getItem( 0).getData();
            hash.update(b1);
          }
          hashedString = hash.finish();
        }
        finally
        {
          Object[] hashRef = { hash };
          SBUtils.freeAndNil(hashRef);
        }
        encBuf =  (( byte[] ) ArrayHelper.setLength( encBuf, new byte[16], false, true ));
        byte[][] rvRef = new byte[1][];
        ArrayHelper.initArrayElement(rvRef, 0);
        rvRef[0] = encBuf;
        // Only the first 16 hash bytes are encrypted, so every later pass works on 16 bytes.
        crypto.encrypt(hashedString, 0, 16, rvRef, 0, 16);
        rv = rvRef[0];
        // pi is resized to the 16-byte output, so each pass encrypts exactly the previous result.
        pi =  (( byte[] ) ArrayHelper.setLength( pi, new byte[rv != null ? rv.length : 0], false, true ));
        for (int i=1; i<=19; i++)
        {
          SBBufferUtils.sbMove(rv, 0, pi, 0,  (( pi != null ) ? pi.length : 0) );

          int keyLength = baseKey != null ? baseKey.length : 0;
          byte[] stepKey =  (( byte[] ) ArrayHelper.setLength( eKey, new byte[keyLength], false, true ));
          int j = (stepKey != null ? stepKey.length : 0) - 1;
          if (j >= 0)
          {
            int k = -1;
            do
            {
              k++;
              // Pass key byte k is base key byte k XOR i, the same scheme
              // generateOwnerUserPasswordInfo uses.
              stepKey[ k ] = (byte) (((i & 0xFF) ^ (baseKey[ k ] & 0xFF)) & 0xFF);
            }
            while (!(j <= k));
          }
          skm.setKey(stepKey);
          byte[][] stepKeyRef = new byte[1][];
          ArrayHelper.initArrayElement(stepKeyRef, 0);
          stepKeyRef[0] = stepKey;
          SBUtils.releaseArray(stepKeyRef);
          eKey = stepKeyRef[0];
          encLength = pi != null ? pi.length : 0;
          byte[][] stepRef = new byte[1][];
          ArrayHelper.initArrayElement(stepRef, 0);
          stepRef[0] = rv;
          crypto.encrypt(pi, 0, encLength, stepRef, 0, encLength);
          rv = stepRef[0];
        }
        result =  (( byte[] ) ArrayHelper.setLength( result, new byte[32], false, true ));
        SBBufferUtils.sbMove(rv, 0, result, 0, 16 );
        // The random tail makes two calls with the same password differ in bytes 16 to 31, which
        // is why the validators compare only the first 16.
        SBRandom.sbRndGenerate(result, 16, 16 );
      }
      else
      {
        // Revision 2 performs a single pass, and its whole 32-byte result is compared by the
        // validators.
        encLength = pi != null ? pi.length : 0;
        encBuf =  (( byte[] ) ArrayHelper.setLength( encBuf, new byte[encLength], false, true ));
        byte[][] encRef = new byte[1][];
        ArrayHelper.initArrayElement(encRef, 0);
        encRef[0] = encBuf;
        crypto.encrypt(pi, 0, encLength, encRef, 0, encLength);
        result = SBStrUtils.sbCopy(encRef[0]);
      }
    }
    finally
    {
      Object[] cryptoRef = { crypto };
      SBUtils.freeAndNil(cryptoRef);
      Object[] skmRef = { skm };
      SBUtils.freeAndNil(skmRef);
    }
  }
  finally
  {
    byte[][] baseKeyRef = new byte[1][];
    ArrayHelper.initArrayElement(baseKeyRef, 0);
    baseKeyRef[0] = baseKey;
    SBUtils.releaseArray(baseKeyRef);
    byte[][] eKeyRef = new byte[1][];
    ArrayHelper.initArrayElement(eKeyRef, 0);
    eKeyRef[0] = eKey;
    SBUtils.releaseArray(eKeyRef);
    byte[][] piRef = new byte[1][];
    ArrayHelper.initArrayElement(piRef, 0);
    piRef[0] = pi;
    SBUtils.releaseArray(piRef);
  }
  return result;
}

@Override
public String getDescription()
{
  return "Adobe password-based encryption";
}

/**
 * FPerms must exist before reset runs, because reset calls disableAll on it.
 */
@Override
public void initialize()
{
  super.initialize();
  FPerms = new TElPDFPermissions();
  reset();
}

@Override
public void reset()
{
  super.reset();
  // Defaults are revision 3, a 128-bit key, V 2, encrypted metadata, empty passwords and entries,
  // and all permissions disabled.
  FRevNumber = 3;
  FOwnerUserPasswordInfo = SBUtils.emptyArray();
  FUserPasswordInfo = SBUtils.emptyArray();
  FOwnerUserPasswordInfoEncryptionKey = SBUtils.emptyArray();
  FUserPasswordInfoEncryptionKey = SBUtils.emptyArray();
  FEncryptionKey = SBUtils.emptyArray();
  FPermissionsEncrypted = SBUtils.emptyArray();
  FGenOwnerUserPasswordInfo = SBUtils.emptyArray();
  FGenUserPasswordInfo = SBUtils.emptyArray();
  FPermissions = 0;
  FLength = 128;
  FAlgorithm = 2;
  FPerms.disableAll();
  FOwnerPassword = SBStrUtils.EmptyString;
  FUserPassword = SBStrUtils.EmptyString;
  FOwnerUserPassword = SBUtils.emptyArray();
  FEncryptMetadata = true;
}

@Override
public boolean isEncryptionHandler()
{
  return true;
}

@Override
public boolean isSignatureHandler()
{
  return false;
}

/**
 * Returns -1 unless streams use algorithm 28679, the one the V 5 branch of initializeEncryption
 * requires. In that case it returns 8 for revision 6 and 3 for any other revision.
 */
@Override
public int getEncryptionAdobeExtensionLevel()
{
  int encLevel;
  if (FStreamEncryptionAlgorithm != 28679)
    encLevel = - 1;
  else
    if (FRevNumber != 6)
      encLevel = 3;
    else
      encLevel = 8;
  return encLevel;
}

@Override
public String getName()
{
  return "Standard";
}

public String getOwnerPassword()
{
  return FOwnerPassword;
}

/**
 * Stores the password. Only while neither an O nor a U entry is present does it regenerate the
 * password-derived data; once entries are loaded, the value is just the candidate that
 * isOwnerPasswordValid checks.
 */
public final void setOwnerPassword(String value)
{
  FOwnerPassword = value;
  if (((FOwnerUserPasswordInfo == null ) || (FOwnerUserPasswordInfo.length == 0)) && ((FUserPasswordInfo == null ) || (FUserPasswordInfo.length == 0)))
    recalculatePasswordInfos();
}

public TElPDFPermissions getPermissions()
{
  return FPerms;
}

/**
 * For revisions 5 and 6 this draws a new random 32-byte file key, replacing any cached one. For
 * lower revisions it computes O and then U from the current passwords. In both cases P is
 * refreshed from FPerms for the current revision.
 */
public final void recalculatePasswordInfos()
{
  if ((FRevNumber == 5) || (FRevNumber == 6))
  {
    FEncryptionKey =  (( byte[] ) ArrayHelper.setLength( FEncryptionKey, new byte[32], false, true ));
    SBRandom.sbRndGenerate(FEncryptionKey, 0, 32 );
  }
  else
  {
    // O must be stored before U is computed because generatePasswordBasedKey reads it.
    FGenOwnerUserPasswordInfo = generateOwnerUserPasswordInfo();
    byte[] mmt = addPadding(FUserPassword);
    FGenUserPasswordInfo = generateUserPasswordInfo(mmt);
  }

  FPermissions = FPerms.save(FRevNumber, false);
}

public int getRevisionNumber()
{
  return FRevNumber;
}

/**
 * Only stores R and regenerates nothing, so the password setters should run after it to recompute
 * entries for the new revision.
 */
public final void setRevisionNumber(int value)
{
  FRevNumber = value;
}

public String getUserPassword()
{
  return FUserPassword;
}

/**
 * Same rule as setOwnerPassword: derived data is regenerated only while no O or U entry is
 * present.
 */
public final void setUserPassword(String value)
{
  FUserPassword = value;
  if (((FOwnerUserPasswordInfo == null ) || (FOwnerUserPasswordInfo.length == 0)) && ((FUserPasswordInfo == null ) || (FUserPasswordInfo.length == 0)))
    recalculatePasswordInfos();
}

@Override
public boolean isEncryptionFormatSupported(String format)
{
  return false;
}

@Override
public boolean isSignatureFormatSupported(String format)
{
  return false;
}

/**
 * Takes V and Length from the filter settings and maps V to a revision: 1 becomes 2, 2 becomes 3,
 * and 4 becomes 4 provided both algorithms are 28677 or 28673. V 5 becomes revision 5 unless
 * revision 6 is already set, provided both algorithms are 28679. Any other V keeps the current
 * revision.
 */
@Override
public void initializeEncryption(TElPDFFile file)
{
  super.initializeEncryption(file);
  FPDFFile = file;
  FAlgorithm = FFilterV;
  FLength = FFilterLength;
  if (FAlgorithm == 1)
    FRevNumber = 2;
  else
    if (FAlgorithm == 2)
      FRevNumber = 3;
    else
      if (FAlgorithm == 4)
      {
        if ((FStreamEncryptionAlgorithm != 28677) && (FStreamEncryptionAlgorithm != 28673))
          throw new EElPDFPasswordSecurityHandlerError( 721159, "Unsupported algorithm: %d", FStreamEncryptionAlgorithm );
        if ((FStringEncryptionAlgorithm != 28677) && (FStringEncryptionAlgorithm != 28673))
          throw new EElPDFPasswordSecurityHandlerError( 721159, "Unsupported algorithm: %d", FStringEncryptionAlgorithm );
        FRevNumber = 4;
      }
      else
        if (FAlgorithm == 5)
        {
          if (FStreamEncryptionAlgorithm != 28679)
            throw new EElPDFPasswordSecurityHandlerError( 721159, "Unsupported algorithm: %d", FStreamEncryptionAlgorithm );
          if (FStringEncryptionAlgorithm != 28679)
            throw new EElPDFPasswordSecurityHandlerError( 721159, "Unsupported algorithm: %d", FStringEncryptionAlgorithm );
          if (FRevNumber != 6)
            FRevNumber = 5;
        }

  // User then owner: each setter may recalculate, so with no loaded entries the data is computed
  // twice and the second result is kept. For revisions 5 and 6 that means two random keys are
  // drawn, and the second one wins.
  setUserPassword(FUserPassword);
  setOwnerPassword(FOwnerPassword);
}

/**
 * Returns true when no O entry is loaded. For revisions 5 and 6 it validates the encoded owner
 * password against O with U as extra input. Otherwise it derives the owner key as
 * generateOwnerUserPasswordInfo does and reverses the encryption of O to recover the padded user
 * password. It stores that value in FOwnerUserPassword and accepts only if the recovered value
 * opens U.
 */
public final boolean isOwnerPasswordValid()
{
  SecurityIsOwnerPasswordValidFrame vars = new SecurityIsOwnerPasswordValidFrame();
  boolean result;
  byte[] hashedString = new byte [0];
  byte[] eKeyBuf = new byte [0];
  byte[] k = new byte [0];
  byte[] b = new byte [0];
  result = true;
  vars.owner = this;
  if ((FOwnerUserPasswordInfo ==  null ) || (FOwnerUserPasswordInfo.length == 0))
    return result;
  if ((FRevNumber == 5) || (FRevNumber == 6))
  {
    byte[] encoded = encodePassword(FOwnerPassword);
    result = validatePasswordExt(encoded, vars.owner.FOwnerUserPasswordInfo, vars.owner.FUserPasswordInfo);
    return result;
  }

  byte[] opassword;
  // An empty owner password falls back to the user password, matching how O is generated.
  if ((FOwnerPassword ==  null ) || (FOwnerPassword.length() == 0))
    opassword = vars.owner.addPadding(vars.owner.FUserPassword);
  else
    opassword = vars.owner.addPadding(vars.owner.FOwnerPassword);
  TElHashFunction hash = new TElHashFunction(28930, (TElCustomCryptoProvider)  null );
  try
  {
    hash.update(opassword);
    byte[] upassword = hash.finish();
    if (vars.owner.FRevNumber >= 3)
    {
      int j = (int) (vars.owner.FLength >>> 3 );
      j = (int) SBUtils.min(j, 16L);
      for (int i=0; i<=49; i++)
      {
        hash.reset();
        hash.update(upassword, 0, j);
        byte[][] upasswordRef = new byte[1][];
        ArrayHelper.initArrayElement(upasswordRef, 0);
        upasswordRef[0] = upassword;
        SBUtils.releaseArray(upasswordRef);
        upassword = hash.finish();
      }
    }
    int keyLength;
    if (vars.owner.FRevNumber != 2)
    {
      keyLength = (int) (vars.owner.FLength >>> 3 );
    }
    else
    {
      keyLength = 5;
    }
    hashedString =  (( byte[] ) ArrayHelper.setLength( hashedString, new byte[keyLength], false, true ));
    SBBufferUtils.sbMove(upassword,
                          0,
                          hashedString,
                          0,
                          keyLength );
    TElSymmetricCryptoFactory c = new TElSymmetricCryptoFactory();
    TElSymmetricCrypto crypto;
    try
    {
      c.setCryptoProviderManager(vars.owner.FCryptoProviderManager);
      crypto = c.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
    }
    finally
    {
      Object[] factoryRef = { c };
      SBUtils.freeAndNil(factoryRef);
    }
    TElSymmetricKeyMaterial skm = new TElSymmetricKeyMaterial(vars.owner.FCryptoProviderManager,  null );
    try
    {
      skm.setKey(hashedString);
      crypto.setKeyMaterial(skm);
      // Revision 2 used a single encryption pass, so a single decryption recovers the padded user
      // password.
      if (vars.owner.FRevNumber == 2)
      {
        byte[] info = vars.owner.FOwnerUserPasswordInfo;
        int length = info != null ? info.length : 0;
        byte[][] outRef = new byte[1][];
        ArrayHelper.initArrayElement(outRef, 0);
        outRef[0] =  (( byte[] ) ArrayHelper.setLength( k, new byte[length], false, true ));
        crypto.decrypt(info, 0, length, outRef, 0, length);
        k = outRef[0];
      }
      else
      {
        // Revisions below 2 return false here, and the enclosing finally blocks still free
        // everything.
        if (vars.owner.FRevNumber < 3)
          return false;
        byte[] info = vars.owner.FOwnerUserPasswordInfo;
        k =  (( byte[] ) ArrayHelper.setLength( k, new byte[info != null ? info.length : 0], false, true ));
        SBBufferUtils.sbMove(info, 0, k, 0, k != null ? k.length : 0 );
        b =  (( byte[] ) ArrayHelper.setLength( b, new byte[k != null ? k.length : 0], false, true ));

        // undo the 20 RC4 rounds, key XORed with the round number from 19 down to 0
        for (int i=19; i>=0; i--)
        {
          // Pass key byte m is owner key byte m XOR i, run from 19 down to 0, which reverses the
          // forward passes; the final XOR with 0 uses the plain key.
          byte[] eKey =  (( byte[] ) ArrayHelper.setLength( eKeyBuf, new byte[hashedString != null ? hashedString.length : 0], false, true ));
          int l = (eKey != null ? eKey.length : 0) - 1;
          if (l >= 0)
          {
            int m = -1;
            do
            {
              m++;
              eKey[ m ] = (byte) (((hashedString[ m ] & 0xFF) ^ (i & 0xFF)) & 0xFF );
            }
            while (!(l <= m));
          }
          skm.setKey(eKey);

          byte[][] eKeyRef = new byte[1][];
          ArrayHelper.initArrayElement(eKeyRef, 0);
          eKeyRef[0] = eKey;
          SBUtils.releaseArray(eKeyRef);
          eKeyBuf = eKeyRef[0];
          int length = k != null ? k.length : 0;
          byte[][] outRef = new byte[1][];
          ArrayHelper.initArrayElement(outRef, 0);
          outRef[0] = b;
          crypto.decrypt(k, 0, length, outRef, 0, length);
          b = outRef[0];
          // The output is copied back into k so the next pass decrypts it.
          SBBufferUtils.sbMove(b,
                                0,
                                k,
                                0,
                                k != null ? k.length : 0 );
        }
      }
    }
    finally
    {
      Object[] cryptoRef = { crypto };
      SBUtils.freeAndNil(cryptoRef);
      Object[] skmRef = { skm };
      SBUtils.freeAndNil(skmRef);
    }

    // The recovered value is stored before the validation result is known, so it is kept even when
    // the check fails.
    vars.owner.FOwnerUserPassword = SBBufferUtils.cloneArray(k);
    result = altIsUserPasswordValid(vars, k);
  }
  finally
  {
    Object[] hashRef = { hash };
    SBUtils.freeAndNil(hashRef);
    byte[][] hashedStringRef = new byte[1][];
    ArrayHelper.initArrayElement(hashedStringRef, 0);
    hashedStringRef[0] = hashedString;
    SBUtils.releaseArray(hashedStringRef);
    byte[][] eKeyBufRef = new byte[1][];
    ArrayHelper.initArrayElement(eKeyBufRef, 0);
    eKeyBufRef[0] = eKeyBuf;
    SBUtils.releaseArray(eKeyBufRef);
    byte[][] kRef = new byte[1][];
    ArrayHelper.initArrayElement(kRef, 0);
    kRef[0] = k;
    SBUtils.releaseArray(kRef);
    byte[][] bRef = new byte[1][];
    ArrayHelper.initArrayElement(bRef, 0);
    bRef[0] = b;
    SBUtils.releaseArray(bRef);
  }
  return result;
}

/**
 * For revisions 5 and 6 this validates the encoded user password against U, so a U shorter than 48
 * bytes gives false. Otherwise it regenerates a U value from the padded user password and compares
 * the first 16 bytes, and an empty stored U gives true.
 */
public final boolean isUserPasswordValid()
{
  boolean result;
  result = true;
  if ((FRevNumber == 5) || (FRevNumber == 6))
  {
    byte[] tmpPwd = encodePassword(FUserPassword);
    result = validatePasswordExt(tmpPwd, FUserPasswordInfo, SBUtils.emptyArray());
  }
  else
  {
    byte[] embPwd = addPadding(FUserPassword);
    // generateUserPasswordInfo throws when the handler is not bound to a document, so this check
    // needs one for revisions below 5.
    byte[] tmpPwd = generateUserPasswordInfo(embPwd);

    if ((FUserPasswordInfo != null) && (FUserPasswordInfo.length > 0))
      result = SBBufferUtils.compareMem(tmpPwd, 0, FUserPasswordInfo, 0, 16 );

    byte[][] tmpRef = new byte[1][];
    ArrayHelper.initArrayElement(tmpRef, 0);
    tmpRef[0] = tmpPwd;
    SBUtils.releaseArray(tmpRef);
  }
  return result;
}

/**
 * This handler does not process data blocks itself: the block and end methods report false, and
 * beginEncryption throws.
 */
@Override
public boolean decryptBlock(byte[] inBuf, int startIndex, int inSize, byte[][] outBuf, int startOIndex, int[] outSize)
{
  return false;
}

@Override
public boolean encryptBlock(byte[] inBuf, int startIndex, int inSize, byte[][] outBuf, int startOIndex, int[] outSize)
{
  return false;
}

@Override
public void beginDecryption(TElPDFObject dict1)
{
}

@Override
public void beginEncryption(TElPDFObject dict)
{
  throw new EElPDFPasswordSecurityHandlerError( 720898, "Not implemented" );
}

@Override
public boolean endDecryption(byte[][] outBuf, int startOIndex, int[] outSize)
{
  return false;
}

@Override
public boolean endEncryption(byte[][] outBuf, int startOIndex, int[] outSize)
{
  return false;
}

/**
 * Frees FPerms and releases every key, entry and password buffer, writing each released reference
 * back into its field before the base class finalizes.
 */
@Override
public void finalizeHandler()
{
  Object[] permsRef = { FPerms };
  SBUtils.freeAndNil(permsRef);
  FPerms = (TElPDFPermissions) permsRef[0];
  byte[][] ownerInfoRef = new byte[1][];
  ArrayHelper.initArrayElement(ownerInfoRef, 0);
  ownerInfoRef[0] = FOwnerUserPasswordInfo;
  SBUtils.releaseArray(ownerInfoRef);
  FOwnerUserPasswordInfo = ownerInfoRef[0];
  byte[][] userInfoRef = new byte[1][];
  ArrayHelper.initArrayElement(userInfoRef, 0);
  userInfoRef[0] = FUserPasswordInfo;
  SBUtils.releaseArray(userInfoRef);
  FUserPasswordInfo = userInfoRef[0];
  byte[][] ownerKeyRef = new byte[1][];
  ArrayHelper.initArrayElement(ownerKeyRef, 0);
  ownerKeyRef[0] = FOwnerUserPasswordInfoEncryptionKey;
  SBUtils.releaseArray(ownerKeyRef);
  FOwnerUserPasswordInfoEncryptionKey = ownerKeyRef[0];
  byte[][] userKeyRef = new byte[1][];
  ArrayHelper.initArrayElement(userKeyRef, 0);
  userKeyRef[0] = FUserPasswordInfoEncryptionKey;
  SBUtils.releaseArray(userKeyRef);
  FUserPasswordInfoEncryptionKey = userKeyRef[0];
  byte[][] encryptionKeyRef = new byte[1][];
  ArrayHelper.initArrayElement(encryptionKeyRef, 0);
  encryptionKeyRef[0] = FEncryptionKey;
  SBUtils.releaseArray(encryptionKeyRef);
  FEncryptionKey = encryptionKeyRef[0];
  byte[][] permsEncryptedRef = new byte[1][];
  ArrayHelper.initArrayElement(permsEncryptedRef, 0);
  permsEncryptedRef[0] = FPermissionsEncrypted;
  SBUtils.releaseArray(permsEncryptedRef);
  FPermissionsEncrypted = permsEncryptedRef[0];
  byte[][] genOwnerRef = new byte[1][];
  ArrayHelper.initArrayElement(genOwnerRef, 0);
  genOwnerRef[0] = FGenOwnerUserPasswordInfo;
  SBUtils.releaseArray(genOwnerRef);
  FGenOwnerUserPasswordInfo = genOwnerRef[0];
  byte[][] genUserRef = new byte[1][];
  ArrayHelper.initArrayElement(genUserRef, 0);
  genUserRef[0] = FGenUserPasswordInfo;
  SBUtils.releaseArray(genUserRef);
  FGenUserPasswordInfo = genUserRef[0];

  String[] userPasswordRef = new String[1];
  ArrayHelper.initStringElement(userPasswordRef, 0);
  userPasswordRef[0] = FUserPassword;
  SBUtils.releaseString(userPasswordRef);
  FUserPassword = userPasswordRef[0];

  String[] ownerPasswordRef = new String[1];
  ArrayHelper.initStringElement(ownerPasswordRef, 0);
  ownerPasswordRef[0] = FOwnerPassword;
  SBUtils.releaseString(ownerPasswordRef);
  FOwnerPassword = ownerPasswordRef[0];

  byte[][] ownerUserPasswordRef = new byte[1][];
  ArrayHelper.initArrayElement(ownerUserPasswordRef, 0);
  ownerUserPasswordRef[0] = FOwnerUserPassword;
  SBUtils.releaseArray(ownerUserPasswordRef);
  FOwnerUserPassword = ownerUserPasswordRef[0];
  super.finalizeHandler();
}

/**
 * Cipher info is accepted only for V 4 and up; for lower V this method throws.
 */
@Override
public void loadCustomCipherInfo(TElPDFDictionary cfInfo, String algoKey, String keyLengthKey)
{
  if (FAlgorithm < 4)
    throw new EElPDFPasswordSecurityHandlerError( 721194, "Unexpected cipher info" );
}

/**
 * Computes SHA-256 over the password, the 8 salt bytes at startOff and, when vuk is non-empty, its
 * first 48 bytes, and returns the 32-byte digest. With a 48-byte entry, offset 32 selects the
 * validation salt and offset 40 the key salt.
 */
public final byte[] hashPasswordRev5(byte[] password, byte[] salt, int startOff, byte[] vuk)
{
  byte[] result = null;
  TSHA256Context hash = new TSHA256Context();
  TMessageDigest256 digest = new TMessageDigest256();
  // salt must hold at least startOff plus 8 bytes, for example 40 for offset 32, and vuk must be
  // empty or at least 48 bytes long.
  if (((salt != null ? salt.length : 0) < startOff + 8) || ((vuk != null) && (vuk.length > 0) && ((vuk == null) || (vuk.length < 48))))
    throw new EElPDFPasswordSecurityHandlerError( 721192, "Invalid password info" );
  SBSHA2.initializeSHA256(hash);

  SBSHA2.hashSHA256(hash, password, 0, password != null ? password.length : 0 );
  SBSHA2.hashSHA256(hash, salt, startOff, 8 );
  if ((vuk != null) && (vuk.length > 0))
  {
    SBSHA2.hashSHA256(hash, vuk, 0, 48 );
  }
  SBSHA2.finalizeSHA256(hash).fpcDeepCopy(digest);

  result = SBBufferUtils.digestToByteArray256(digest);
  return result;
}

/**
 * Iterated hash. It starts from the hashPasswordRev5 value. Each round builds a block of password,
 * current hash and optional 48-byte ksalt, repeats it 64 times, and encrypts it with AES-CBC keyed
 * by the first 16 hash bytes with the next 16 as IV. It then hashes the ciphertext with one of
 * three functions, chosen by the sum of its first 16 bytes mod 3. The first 32 bytes of the last
 * hash are returned.
 */
public final byte[] hashPasswordRev6(byte[] password, byte[] salt, int startOff, byte[] ksalt)
{
  byte[] result = null;
  byte[] K1 = new byte [0];
  byte[] K2 = new byte [0];
  byte[] E = new byte [0];
  byte[] AESIV = new byte [0];
  // Same preconditions as hashPasswordRev5: at least startOff plus 8 salt bytes, and ksalt either
  // empty or at least 48 bytes.
  if (((salt != null ? salt.length : 0) < startOff + 8) || ((ksalt != null) && (ksalt.length > 0) && ((ksalt == null) || (ksalt.length < 48))))
    throw new EElPDFPasswordSecurityHandlerError( 721192, "Invalid password info" );
  int saltLength = 48;
  byte[] k = hashPasswordRev5(password, salt, startOff, ksalt);
  K1 =  (( byte[] ) ArrayHelper.setLength( K1, new byte[16], false, true ));
  AESIV =  (( byte[] ) ArrayHelper.setLength( AESIV, new byte[16], false, true ));

  SBBufferUtils.sbMove(k,
                        0,
                        K1,
                        0,
                        16 );

  SBBufferUtils.sbMove(k,
                        16,
                        AESIV,
                        0,
                        16 );

  // Without ksalt no salt bytes join the block.
  if ((ksalt == null) || (ksalt.length <= 0))
    saltLength = 0;
  int testLength = saltLength + 64;
  // + binds tighter than <<, so E holds 64 copies of the largest block, whose hash is 64 bytes. A
  // 10-byte password with ksalt gives (10 + 64 + 48) << 6 = 7808 bytes.
  E =  (( byte[] ) ArrayHelper.setLength( E, new byte[(password != null ? password.length : 0) + testLength << 6], false, true ));
  K2 =  (( byte[] ) ArrayHelper.setLength( K2, new byte[E != null ? E.length : 0], false, true ));
  TElHashFunction hash256 = new TElHashFunction(28932, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null );
  TElHashFunction hash384 = new TElHashFunction(28933, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null );
  TElHashFunction hash512 = new TElHashFunction(28934, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null );
  TElSymmetricCrypto crypto = new TElAESSymmetricCrypto(28677, TSBSymmetricCryptoMode.cmCBC, FCryptoProviderManager,  null );
  TElSymmetricKeyMaterial skm = new TElSymmetricKeyMaterial(null );
  try
  {
    crypto.setKeyMaterial(skm);
    crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
    // Seeds testLength so the loop condition has a valid index; while r is below 64 the second
    // test is not evaluated.
    testLength = 32;
    // at least 64 rounds, then continue until the last output byte + 32 is not above the round number
    for (int r = 0; (r < 64) || (r < (K2[testLength - 1] & 0xFF) + 32); r++)
    {
      int kLength = k != null ? k.length : 0;
      skm.setKey(K1);
      skm.setIV(AESIV);
      // Restarts encryption so each round uses the newly set key and IV rather than continuing the
      // previous CBC chain.
      crypto.initializeEncryption();
      int pwdLength = 0;
      if ((password != null) && (password.length > 0))
      {
        SBBufferUtils.sbMove(password, 0, E, 0, password.length );
        pwdLength = password.length;
      }

      SBBufferUtils.sbMove(k, 0, E, pwdLength, kLength );

      testLength = pwdLength + kLength;
      if (saltLength > 0)
      {
        SBBufferUtils.sbMove(ksalt, 0, E, testLength, saltLength );
        testLength = testLength + saltLength;
      }

      // Six doublings turn one block into 64 copies; a 10-byte password with a 32-byte hash and no
      // ksalt gives 42 × 64 = 2688 bytes.
      for (int i1=0; i1<=5; i1++)
      {
        SBBufferUtils.sbMove(E, 0, E, testLength, testLength );
        testLength = testLength << 1;
      }
      byte[][] k2Ref = new byte[1][];
      ArrayHelper.initArrayElement(k2Ref, 0);
      k2Ref[0] = K2;
      // No padding is used, but the length is the block size times 64 and therefore always a
      // multiple of 16.
      crypto.encryptUpdate(E, 0, testLength,  k2Ref, 0, testLength);
      K2 = k2Ref[0];
      int bln = 0;
      int i1 = -1;
      do
      {
        i1++;
        // The first 16 ciphertext bytes are summed as unsigned values; a sum of 1000 gives 1000
        // mod 3 = 1, which selects hash384.
        bln = bln + (K2[ i1 ] & 0xFF);
      }
      while (!(i1 >= 15));
      bln = bln % 3;
      TElHashFunction hashFunction;
      switch(bln)
      {
        case 0:
          hashFunction = hash256;
          break;
        case 1:
          hashFunction = hash384;
          break;
        default:
          hashFunction = hash512;
          break;
      }
      hashFunction.reset();
      // The hash covers all testLength ciphertext bytes, not just the first block.
      hashFunction.update(K2, 0, testLength);
      k = hashFunction.finish();
      // The next round's key and IV come from hash bytes 0 to 15 and 16 to 31.
      SBBufferUtils.sbMove(k, 0, K1, 0, 16 );

      SBBufferUtils.sbMove(k, 16, AESIV, 0, 16 );

    }
    // The final hash may be 32, 48 or 64 bytes, and only the first 32 are returned.
    result = (byte[])ArrayHelper.setLength( k, new byte[32], false, true );
  }
  finally
  {
    Object[] cryptoRef = { crypto };
    SBUtils.freeAndNil(cryptoRef);
    Object[] skmRef = { skm };
    SBUtils.freeAndNil(skmRef);
    Object[] hash512Ref = { hash512 };
    SBUtils.freeAndNil(hash512Ref);
    Object[] hash384Ref = { hash384 };
    SBUtils.freeAndNil(hash384Ref);
    Object[] hash256Ref = { hash256 };
    SBUtils.freeAndNil(hash256Ref);
    byte[][] k1Ref = new byte[1][];
    ArrayHelper.initArrayElement(k1Ref, 0);
    k1Ref[0] = K1;
    SBUtils.releaseArray(k1Ref);
    byte[][] ivRef = new byte[1][];
    ArrayHelper.initArrayElement(ivRef, 0);
    ivRef[0] = AESIV;
    SBUtils.releaseArray(ivRef);
    byte[][] k2Ref = new byte[1][];
    ArrayHelper.initArrayElement(k2Ref, 0);
    k2Ref[0] = K2;
    SBUtils.releaseArray(k2Ref);
    byte[][] eRef = new byte[1][];
    ArrayHelper.initArrayElement(eRef, 0);
    eRef[0] = E;
    SBUtils.releaseArray(eRef);
  }
  return result;
}

@Override
public void loadCustomDocumentInfo(TElPDFFile document)
{
  FPDFFile = document;
}

@Override
public void saveCustomCipherInfo(TElPDFDictionary cfInfo, TSBPDFEncryptionSubject subject, String[] algoKey)
{
}

/**
 * Reads R, O and U; for revisions 5 and 6 also OE, UE and Perms; then P, Length (default 40) and
 * V; and for V 4 or 5, EncryptMetadata (default true). Exceptions the default handler claims are
 * rethrown, and any other failure becomes "Invalid security handler information". FPerms is loaded
 * from P only after a successful read.
 */
@Override
public void loadCustomEncryptionProps(TElPDFDictionary encRoot)
{
  try
  {
    FRevNumber = SBPDFCore.getIntObjectFromDictionary(encRoot, "R", 0, true);
    if ((FRevNumber == 5) || (FRevNumber == 6))
    {
      FOwnerUserPasswordInfo = SBPDFCore.getStringObjectFromDictionary(encRoot, "O", true);
      FUserPasswordInfo = SBPDFCore.getStringObjectFromDictionary(encRoot, "U", true);
      FOwnerUserPasswordInfoEncryptionKey = SBPDFCore.getStringObjectFromDictionary(encRoot, "OE", true);
      FUserPasswordInfoEncryptionKey = SBPDFCore.getStringObjectFromDictionary(encRoot, "UE", true);
      FPermissionsEncrypted = SBPDFCore.getStringObjectFromDictionary(encRoot, "Perms", true);
    }
    else
    {
      FOwnerUserPasswordInfo = SBPDFCore.getStringObjectFromDictionary(encRoot, "O", true);
      FUserPasswordInfo = SBPDFCore.getStringObjectFromDictionary(encRoot, "U", true);
    }
    FPermissions = SBPDFCore.getIntObjectFromDictionary(encRoot, "P", 0, true);
    FLength = SBPDFCore.getIntObjectFromDictionary(encRoot, "Length", 40, false);
    FAlgorithm = SBPDFCore.getIntObjectFromDictionary(encRoot, "V", 0, false);
    if ((FAlgorithm == 4) || (FAlgorithm == 5))
    {
      FEncryptMetadata = SBPDFCore.getBooleanObjectFromDictionary(encRoot, "EncryptMetadata", true, false);
    }
  }
  catch(Exception e)
  {
    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
    {
      throw e;
    }
    else
      throw new EElPDFPasswordSecurityHandlerError( 721187, "Invalid security handler information" );
  }
  FPerms.load(FPermissions, FRevNumber, false);
}

/**
 * For revisions 5 and 6, hashes the password with the validation salt at offset 32 of customPI and
 * the optional 48-byte customUIP, then compares the result with the first 32 bytes of customPI. It
 * returns false when customPI is shorter than 48 bytes, when customUIP has 1 to 47 bytes, and when
 * hashing fails and the default handler does not rethrow.
 */
public final boolean validatePasswordExt(byte[] password, byte[] customPI, byte[] customUIP)
{
  boolean result = false;
  byte[] k = new byte [0];
  if ((FRevNumber != 5) && (FRevNumber != 6))
  {
    throw new EElPDFPasswordSecurityHandlerError( 721196, "Unsupported revision: %d", FRevNumber );
  }
  if (((customPI == null) || (customPI.length < 48)) || (((customUIP != null) && (customUIP.length > 0)) && ((customUIP == null) || (customUIP.length < 48))))
    return result;
  try
  {

    if (FRevNumber != 5)
      k = hashPasswordRev6(password, customPI, 32, customUIP);
    else
      k = hashPasswordRev5(password, customPI, 32, customUIP);
    result = SBBufferUtils.compareMem(k, 0, customPI, 0, 32 );
  }
  catch(Exception e)
  {
    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
    {
      throw e;
    }
    else
      result = false;
  }
  byte[][] kRef = new byte[1][];
  ArrayHelper.initArrayElement(kRef, 0);
  kRef[0] = k;
  SBUtils.releaseArray(kRef);
  return result;
}

/**
 * Clears s and writes the encryption dictionary from the current state. Revisions 5 and 6 build U
 * and UE first, then O and OE with the new U as extra input, then Perms; that order is required
 * because O depends on U. Lower revisions compute O from the passwords and then U from the padded
 * user password. P, Length and V follow, and EncryptMetadata is written only for filter V 4 or 5.
 */
@Override
public void saveCustomEncryptionProps(TElPDFDictionary s)
{
  SecuritySaveCustomEncryptionPropsFrame vars = new SecuritySaveCustomEncryptionPropsFrame();
  vars.owner = this;
  byte[] userPassword;
  byte[] calFob;
  s.clear();
  SBPDFCore.addIntObjectToDictionary(s, "R", vars.owner.FRevNumber);
  if ((vars.owner.FRevNumber == 5) || (vars.owner.FRevNumber == 6))
  {
    byte[] upw = vars.owner.encodePassword(vars.owner.FUserPassword);
    byte[] opw = SBUtils.emptyArray();

    byte[][] userKeyRef = new byte[1][];
    ArrayHelper.initArrayElement(userKeyRef, 0);
    userKeyRef[0] = vars.owner.FUserPasswordInfoEncryptionKey;
    userPassword = generatePasswordInfoExt(vars, upw, opw, userKeyRef);
    vars.owner.FUserPasswordInfoEncryptionKey = userKeyRef[0];

    // The new U is stored in the field before it is read back below as extra input for O.
    vars.owner.FUserPasswordInfo = userPassword;
    SBPDFCore.addStringObjectToDictionary(s, "U", userPassword, TPDFStringEncoding.seBinary);
    SBPDFCore.addStringObjectToDictionary(s, "UE", vars.owner.FUserPasswordInfoEncryptionKey, TPDFStringEncoding.seBinary);
    upw = vars.owner.encodePassword(vars.owner.FOwnerPassword);
    opw = vars.owner.FUserPasswordInfo;

    byte[][] ownerKeyRef = new byte[1][];
    ArrayHelper.initArrayElement(ownerKeyRef, 0);
    ownerKeyRef[0] = vars.owner.FOwnerUserPasswordInfoEncryptionKey;
    calFob = generatePasswordInfoExt(vars, upw, opw, ownerKeyRef);
    vars.owner.FOwnerUserPasswordInfoEncryptionKey = ownerKeyRef[0];

    vars.owner.FOwnerUserPasswordInfo = calFob;
    SBPDFCore.addStringObjectToDictionary(s, "O", calFob, TPDFStringEncoding.seBinary);
    SBPDFCore.addStringObjectToDictionary(s, "OE", vars.owner.FOwnerUserPasswordInfoEncryptionKey, TPDFStringEncoding.seBinary);
    // Perms is encrypted with the same cached file key that UE and OE wrap.
    byte[] encryptedPerms = encryptPermissions(vars);
    vars.owner.FPermissionsEncrypted = encryptedPerms;
    SBPDFCore.addStringObjectToDictionary(s, "Perms", encryptedPerms, TPDFStringEncoding.seBinary);
  }
  else
  {
    calFob = vars.owner.generateOwnerUserPasswordInfo();
    vars.owner.FOwnerUserPasswordInfo = calFob;
    SBPDFCore.addStringObjectToDictionary(s, "O", calFob, TPDFStringEncoding.seBinary);
    // For lower revisions U is computed after O is stored, because generatePasswordBasedKey reads
    // FOwnerUserPasswordInfo.
    byte[] mmt = vars.owner.addPadding(vars.owner.FUserPassword);
    userPassword = vars.owner.generateUserPasswordInfo(mmt);
    vars.owner.FUserPasswordInfo = userPassword;
    SBPDFCore.addStringObjectToDictionary(s, "U", userPassword, TPDFStringEncoding.seBinary);
  }
  SBPDFCore.addIntObjectToDictionary(s, "P", vars.owner.FPermissions);
  SBPDFCore.addIntObjectToDictionary(s, "Length", vars.owner.FLength);
  SBPDFCore.addIntObjectToDictionary(s, "V", vars.owner.FAlgorithm);
  if ((vars.owner.FFilterV == 4) || (vars.owner.FFilterV == 5))
  {
    TElPDFBoolean enc = new TElPDFBoolean(vars.owner.FPDFFile);
    enc.setBool(vars.owner.FEncryptMetadata);
    s.add(SBUtils.bytesOfString("EncryptMetadata"), enc);
  }
}

/**
 * Invoker wrapper that create uses to call a static method by name on a given handler class and
 * cast its result.
 */
public static final class VirtualClassMethod extends VirtualClassMethodInvoker
{
  public VirtualClassMethod(MethodRecord record)
  {
    super (record);
  }

  public VirtualClassMethod(Object target, String methodName, Class[] argumentTypes)
  {
    super (target, methodName, argumentTypes);
  }

  public VirtualClassMethod()
  {
  }

  public final TElPDFPasswordSecurityHandler invoke()
  {
    return (TElPDFPasswordSecurityHandler) invokeObjectFunc(new Object[] {
    });
  }
}

/**
 * Resolves the static method named create__fpcvirtualclassmethod__ with a Class parameter on
 * handlerClass, then returns the handler that method yields.
 */
public static TElPDFPasswordSecurityHandler create(Class handlerClass)
{
  VirtualClassMethod virtualMethod = new VirtualClassMethod();
  new VirtualClassMethod(handlerClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(virtualMethod);
  return virtualMethod.invoke();
}

/**
 * This implementation ignores handlerClass and returns a new handler of this class.
 */
public static TElPDFPasswordSecurityHandler create__fpcvirtualclassmethod__(Class handlerClass)
{
  return new TElPDFPasswordSecurityHandler();
}

public static void initTypedConstsHelper()
{
}
static
{
  // the padding string of ISO 32000-1 7.6.3.3, algorithm 2
  PADDING = new byte[] {0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56, (byte) 0xFF, (byte) 0xFA, 0x01, 0x08,
    0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68, 0x3E, (byte) 0x80, 0x2F, 0x0C, (byte) 0xA9, (byte) 0xFE, 0x64, 0x53, 0x69, 0x7A};
  TElPDFPasswordSecurityHandler.initTypedConstsHelper();
}
}
