/*
 * Holds one user account's name, password and salt, and turns plain passwords into their stored
 * form. setPassword makes a fresh salt when salting is on and stores the output of
 * convertPassword. isValidPassword later recomputes that output with the stored salt and compares
 * the two. getData and setData move the three strings to and from a byte buffer through the write
 * and read helpers, which share a position counter passed as a one-element array. Edits through
 * setPassword, and through setHashedPassword outside locked mode, pass through checkLocked, which
 * throws while an owner is set.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * TElCustomUser is a class describing a single user account data.
 *
 */
public class TElCustomUser extends TSBBaseObject {
  /**
   * Owning collection; while it is non-null, checkLocked rejects edits.
   */
  protected TElUsers FOwner;
  protected DestructibleObject FUserData;


  public DestructibleObject getUserData() {
    return FUserData;
  }

  public void setUserData(DestructibleObject value) {
    FUserData = value;
  }

  protected String FName;
  /**
   * Only setPassword acts on this flag, to decide whether a new salt is generated before
   * conversion.
   */
  protected boolean FUseSaltedPasswords;
  protected String FPassword;
  /**
   * An empty salt makes convertPassword take the plain-hash branch instead of key derivation.
   */
  protected String FSalt;

  public TElCustomUser(String AName) {
    super();
    FName = AName;
    FUseSaltedPasswords = true;
    FPassword = "";
    FSalt = "";
  }

  /**
   * Looks up create__fpcvirtualclassmethod__ on withClass with a (Class, String) signature and
   * calls it with AName, so a subclass that declares its own such method builds its own type; this
   * class's version just calls the name constructor.
   */
  public static TElCustomUser create(final Class withClass, final String AName) {
    CreateInvoker returnValue = new CreateInvoker(withClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class});
    return returnValue.invoke(AName);
  }

  public static TElCustomUser create__fpcvirtualclassmethod__(final Class withClass, final String AName) {
    return new TElCustomUser(AName);
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Copies only the password settings; the name and owner of this object are left unchanged.
   */
  public void assign(TElCustomUser user) {
    FUseSaltedPasswords = user.getUseSaltedPasswords();
    FPassword = user.getPassword();
    FSalt = user.FSalt;
  }

  public final void checkLocked() {
    if (FOwner != null)
    {
      throw new EElUserStorageError("Lock user with TElUsers.LockUser before editing");
    }
  }

  /**
   * The name comes from the constructor and the rest from assign, so the copy has no owner set.
   */
  public TElCustomUser clone_2() {
    TElCustomUser res;
    res = new TElCustomUser(getName());
    res.assign(this);
    return res;
  }

  /**
   * An empty pwd always yields an empty string, whatever the salt. With a non-empty salt, a key is
   * derived from pwd through the PKCS#5 object, using the UTF-8 salt, 10000 iterations and key
   * size argument 256. With an empty salt, the UTF-8 bytes of pwd, a colon and the salt are hashed
   * instead. Either binary result becomes a string through binaryToString.
   */
  public final String convertPassword(String pwd) {
    String result;
    TElPKCS5PBE pbe;

    if (!SBStrUtils.stringIsEmpty(pwd)) {
      if (!SBStrUtils.stringIsEmpty(FSalt)) {
        pbe = new TElPKCS5PBE(28677, 28932, true);
        try {
          pbe.setSalt(SBStrUtils.strToUTF8(FSalt));
          pbe.setIterationCount(10000);
          pbe.setPseudoRandomFunction(29443);
          result = SBBufferUtils.binaryToString(pbe.deriveKey(pwd, 256));
        } finally {
          // Runs in finally, so the PBE object is freed even when derivation throws.
          Object[] pbeRef = { pbe };
          SBUtils.freeAndNil(pbeRef);
          pbe = (TElPKCS5PBE) pbeRef[0];
        }
      } else {
        byte[] pwdBuffer = SBStrUtils.strToUTF8(pwd);
        byte[] saltBuffer = SBStrUtils.strToUTF8(FSalt);
        byte[] combined = SBBufferUtils.sbConcatArrays(pwdBuffer, TByteArrayConst.assign_2(SBConstants.ColonByteArray), saltBuffer);
        byte[] digest = TElHashFunction.hash(TElHashFunction.class, 28932, combined, 0, (combined != null) ? (combined.length) : (0));
        result = SBBufferUtils.binaryToString(digest);
        // release the temporary buffers
        byte[][] pwdRef = new byte[1][];
        ArrayHelper.clearSlot(pwdRef, 0);
        pwdRef[0] = pwdBuffer;
        byte[][] saltRef = new byte[1][];
        ArrayHelper.clearSlot(saltRef, 0);
        saltRef[0] = saltBuffer;
        byte[][] combinedRef = new byte[1][];
        ArrayHelper.clearSlot(combinedRef, 0);
        combinedRef[0] = combined;
        byte[][] digestRef = new byte[1][];
        ArrayHelper.clearSlot(digestRef, 0);
        digestRef[0] = digest;
        // Each buffer sits in its own one-element holder so that releaseArrays can release all
        // four in one call.
        SBUtils.releaseArrays(pwdRef, saltRef, combinedRef, digestRef);
      }
    } else {
      result = "";
    }
    return result;
  }

  /**
   * Adds four bytes of length prefix to the payload; a 3-byte buffer needs 7, and null counts as 0
   * + 4.
   */
  public final int estimateBufferSize(final byte[] Buf) {
    int result;

    result = ((Buf != null) ? (Buf.length) : (0));
    result = result + 4;
    return result;
  }

  /**
   * Measures the UTF-8 form rather than the character count, so a non-ASCII character can add more
   * than one byte.
   */
  public final int estimateStringSize(final String S) {
    int result;
    byte[] utf8;
    utf8 = SBStrUtils.strToUTF8(S);
    result = ((utf8 != null) ? (utf8.length) : (0));
    result = result + 4;
    return result;
  }

  /**
   * Layout is name, password, salt, each as a 4-byte little-endian length and then UTF-8 bytes;
   * setData reads the same order. If the buffer is shorter than the required size, only that
   * size is returned in len and nothing is written.
   */
  public void getData(byte[][] bufref, int[] len)
  //Destination buffer
  {
    int ReqSize;
    // Example: name "bob" with an empty password and salt gives 7 + 4 + 4 = 15 bytes.
    ReqSize = estimateStringSize(FSalt) + estimateStringSize(FPassword) + estimateStringSize(FName);
    len[0] = ReqSize;
    if (((bufref[0] != null) ? (bufref[0].length) : (0)) >= ReqSize) {
      int[] iPos;
      byte[][] mutabletempbufref1 = new byte[1][];
      ArrayHelper.clearSlot(mutabletempbufref1, 0);
      mutabletempbufref1[0] = bufref[0];
      iPos = new int[]{ 0 };
      writeStr(mutabletempbufref1, iPos, FName);
      bufref[0] = mutabletempbufref1[0];
      byte[][] mutabletempbufref2 = new byte[1][];
      ArrayHelper.clearSlot(mutabletempbufref2, 0);
      mutabletempbufref2[0] = bufref[0];
      writeStr(mutabletempbufref2, iPos, FPassword);
      bufref[0] = mutabletempbufref2[0];
      byte[][] mutabletempbufref3 = new byte[1][];
      ArrayHelper.clearSlot(mutabletempbufref3, 0);
      mutabletempbufref3[0] = bufref[0];
      writeStr(mutabletempbufref3, iPos, FSalt);
      bufref[0] = mutabletempbufref3[0];
      // Reports the bytes actually written, which equals ReqSize, in place of the required size.
      len[0] = iPos[0];
    }
  }

  public String getName() {
    return FName;
  }

  public TElUsers getOwner() {
    return FOwner;
  }

  public String getPassword() {
    return FPassword;
  }

  public String getSalt() {
    return FSalt;
  }

  public boolean getUseSaltedPasswords() {
    return FUseSaltedPasswords;
  }

  /**
   * This works because convertPassword reuses the stored FSalt. An empty input matches only when
   * the stored password is empty.
   */
  public final boolean isValidPassword(String password) {
    boolean result;
    result = SBStrUtils.stringEquals(convertPassword(password), getPassword());
    return result;
  }

  /**
   * Reads a 4-byte little-endian length, then copies that many bytes from pos. It advances pos
   * past them, so the next read starts at the following field.
   */
  public final byte[] readBuf(byte[] bufref, int[] pos) {
    byte[] result;
    int iSize = 0;
    iSize = readInt(bufref, pos);
    result = new byte[iSize];
    SBBufferUtils.sbMove(bufref, pos[0], result, 0, iSize);
    pos[0] = pos[0] + iSize;
    return result;
  }

  public final int readInt(byte[] bufref, int[] pos) {
    int result;
    result = SBBufferUtils.getDWordFromByteArrayLE(bufref, pos[0]);
    pos[0] += 4;
    return result;
  }

  public final String readStr(byte[] bufref, int[] pos) {
    String result;
    byte[] tmpBuf;
    tmpBuf = readBuf(bufref, pos);
    result = SBStrUtils.utf8ToStr(tmpBuf);
    return result;
  }

  /**
   * Reads name, password and salt in the order getData writes them; msgtype is not read.
   */
  public void setData(byte[] buf, int msgtype)
  //Source buffer
  {
    int[] iPos;
    int[] localpos1 = new int[1];
    iPos = new int[]{ 0 };
    FName = readStr(buf, iPos);
    localpos1[0] = iPos[0];
    FPassword = readStr(buf, localpos1);
    (iPos = localpos1)[0] = iPos[0];
    // iPos now refers to localpos1, which holds the position just past the password, so the salt
    // is read from there.
    FSalt = readStr(buf, iPos);
  }

  /**
   * Stores an already hashed salt and password exactly as given, without convertPassword;
   * lockedMode true skips the owner check.
   */
  public final void setHashedPassword(String hashSalt, String hashPassword, boolean lockedMode) {
    if (!lockedMode)
    {
      checkLocked();
    }
    FSalt = hashSalt;
    FPassword = hashPassword;
  }

  public void setName(String AValue) {
    FName = AValue;
  }

  public void setPassword(String AValue) {
    checkLocked();
    // The salt must change before convertPassword runs, because conversion reads FSalt. With
    // salting off, the previous salt is kept. An empty value keeps the salt and stores an empty
    // password.
    if (FUseSaltedPasswords && !SBStrUtils.stringIsEmpty(AValue))
    {
      FSalt = SBRandom.sbRndString(16);
    }
    FPassword = convertPassword(AValue);
  }

  public void setUseSaltedPasswords(boolean AValue) {
    FUseSaltedPasswords = AValue;
  }

  /**
   * Writes the length prefix, then the bytes at pos; a null Buf writes a zero length and no bytes.
   * getData checks beforehand that the buffer holds the full size.
   */
  public final void writeBuf(byte[][] bufref, int[] pos, final byte[] Buf) {
    int iLen = 0;
    byte[][] mutabletempbufref1 = new byte[1][];
    ArrayHelper.clearSlot(mutabletempbufref1, 0);
    mutabletempbufref1[0] = bufref[0];
    writeInt(mutabletempbufref1, pos, ((Buf != null) ? (Buf.length) : (0)));
    bufref[0] = mutabletempbufref1[0];
    SBBufferUtils.sbMove(Buf, 0, bufref[0], pos[0], (Buf != null) ? (Buf.length) : (0));
    iLen = (Buf != null) ? (Buf.length) : (0);
    pos[0] += iLen;
  }

  public final void writeInt(byte[][] bufref, int[] pos, final int Num) {
    SBBufferUtils.writeDWordToByteArrayLE(Num, bufref[0], pos[0]);
    pos[0] += 4;
  }

  /**
   * The string is stored as UTF-8 bytes, matching the UTF-8 decoding in readStr.
   */
  public final void writeStr(byte[][] bufref, int[] pos, final String S) {
    byte[] utf8;
    utf8 = SBStrUtils.strToUTF8(S);
    byte[][] mutabletempbufref1 = new byte[1][];
    ArrayHelper.clearSlot(mutabletempbufref1, 0);
    mutabletempbufref1[0] = bufref[0];
    writeBuf(mutabletempbufref1, pos, utf8);
    bufref[0] = mutabletempbufref1[0];
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TElCustomUser() {
    super();
  }

  /**
   * invoke passes AName as the only argument and casts the looked-up method's result to
   * TElCustomUser.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord methodRecord) {
      super(methodRecord);
    }

    public CreateInvoker(Object aobject, String s, Class[] aclass) {
      super(aobject, s, aclass);
    }

    public CreateInvoker() {
    }
    public final TElCustomUser invoke(String AName) {
      return ((TElCustomUser) invokeObjectFunc(new Object[]{ AName }));
    }
  };
}
