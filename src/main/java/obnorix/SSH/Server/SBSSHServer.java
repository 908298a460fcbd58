/*
 * Holds shared SSH server constants, global settings and helpers. A static block fills the
 * 228-entry SSH_MODULI_SIZES and SSH_GENERATORS tables through ArrayHelper.unpackIntArray, then
 * calls internalInitialize, which sets the three client-name buffers; internalFinalize resets
 * those buffers. lookupAuthMethod maps an authentication method name to a single-bit code.
 * writeInt encodes a byte array as a 4-byte big-endian length followed by the data, adding a zero
 * byte when needed so the value reads as non-negative.
 */
package obnorix.SSH.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.ByteArrayConstFactory;
import obnorix.Base.ByteArrayConstCopier;
import obnorix.SSH.SBSSHConstants;

public final class SBSSHServer  {
  static final String SPrematureAuthUse = "Premature use of 'ssh-userauth'";
  static final String SPrematureConnUse = "Premature use of 'ssh-connection'";
  /**
   * Equal to the code lookupAuthMethod returns for the none method.
   */
  final static byte SSH_AUTH_TYPE_NONE = (byte) (0x00);
  final static byte SSH_OPEN_ADMINISTRATIVELY_PROHIBITED = (byte) (1);
  
  static TByteArrayConst SSH_BUFFER_SECURE_SHELL = new TByteArrayConst();
  static TByteArrayConst SSH_BUFFER_FSECURE_CLIENT = new TByteArrayConst();
  static TByteArrayConst SSH_BUFFER_DROPBEAR_CLIENT = new TByteArrayConst();
  
  static int[]  SSH_MODULI_SIZES = new int[228];
  static int[] SSH_GENERATORS  = new int[228];
  
  public static int G_CustomDHGroupIndex = -1;
  public static boolean G_EnforceStrictServiceOrder = false;
  public static int G_MinDHGroupSize = 2048;
  public static int G_MaxDHGroupSize = 8192;
  public static boolean G_SendSSHServerExtensions = true;
  
  static long G_TickCounter = 0;
  static int tickCounterMaxCount = 16;
  static {
    ArrayHelper.unpackIntArray("",
        SBSSHServer.SSH_MODULI_SIZES, 228);
    ArrayHelper.unpackIntArray("",
        SBSSHServer.SSH_GENERATORS , 228);
    
    internalInitialize();
  }
  
  
  /**
   * After this runs, SSH_BUFFER_SECURE_SHELL holds the first literal, SSH_BUFFER_FSECURE_CLIENT
   * the second and SSH_BUFFER_DROPBEAR_CLIENT the third.
   */
  public static final void internalInitialize() {
    // Each call stores the previous constant into its target buffer and creates the next one
    (ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst("SSH Secure Shell"),
        SBSSHServer.SSH_BUFFER_SECURE_SHELL, "3.2.0 F-Secure SSH Windows Client"),
        SSH_BUFFER_FSECURE_CLIENT, "dropbear")).fpcDeepCopy(SSH_BUFFER_DROPBEAR_CLIENT);
  }
  
  private static final void finalizeImplicit() {  
  }
    
  /**
   * Deep-copies a constant built from a null array into each of the three buffers, replacing what
   * internalInitialize set.
   */
  public static final void internalFinalize() {  
    (TByteArrayConst.assign((byte[])(null))).fpcDeepCopy(SSH_BUFFER_SECURE_SHELL);
    (TByteArrayConst.assign((byte[])(null))).fpcDeepCopy(SSH_BUFFER_FSECURE_CLIENT);
    (TByteArrayConst.assign((byte[])(null))).fpcDeepCopy(SSH_BUFFER_DROPBEAR_CLIENT);
    
  }  
  
  /**
   * Compares autType against each known method name in turn and returns the first match as a
   * power-of-two code (none 0, publickey 2, password 4, hostbased 8, keyboard-interactive 16), or
   * -1 when nothing matches; the nonzero codes occupy separate bits.
   */
  final static public int lookupAuthMethod(byte[] autType)
  {
    int result = -1;
    if (SBBufferUtils.compareContent(autType, SBSSHConstants.SSH_CONST_BUF_NONE)) 
      result = 0;
    else if (SBBufferUtils.compareContent(autType, SBSSHConstants.SSH_CONST_BUF_PUBLICKEY)) 
      result = 2;
    else if (SBBufferUtils.compareContent(autType, SBSSHConstants.SSH_CONST_BUF_PASSWORD))
      result = 4;
    else if (SBBufferUtils.compareContent(autType, SBSSHConstants.SSH_CONST_BUF_HOSTBASED))
      result = 8; 
    else if (SBBufferUtils.compareContent(autType, SBSSHConstants.SSH_CONST_BUF_KEYBOARD_INTERACTIVE))
      result = 16;
    return result;
  }
  
  final static public int max(int i1, int i2)
  {
    int result = 0;
    if (i2 > i1)
      result = i2;
    else
      result = i1;
      
    return result;
  }
  
  final static public void tickCounter()
  {
    G_TickCounter++;
  }
  
  final public static byte[] writeInt(byte[] aData)
  {
    byte[] ds = new byte[0];
    int len,sz;
    boolean trimFlags;
    byte[] z;
    
    // Getting real size of data
    if (aData != null)
      len = aData.length;
    else
      len = 0;
  
    // A leading byte with the high bit set needs an extra zero byte in front
    trimFlags  = aData != null && aData.length > 0 && ((aData[0+ 0] & 0xFF) >= 0x80);
    // Example: aData {0x80, 0x01} gives len 3 and the output 00 00 00 03 00 80 01, while aData
    // {0x7F} gives 00 00 00 01 7F.
    if (trimFlags)
    {
      len += 1;
      sz  = 1;
    } 
    else
      sz = 0;
  
    // Forming size bytes
    z = (byte[]) ArrayHelper.resizeArray(ds, new byte[4], false, true);
    // The length goes out most significant byte first, so a len of 300 becomes 00 00 01 2C.
    z[0] = (byte)((len >>> 24) & 0xff);
    z[1] = (byte)((len >>> 16) & 0xff);
    z[2] = (byte)((len >>> 8) & 0xff);
    z[3] = (byte)((len >>> 0) & 0xff);
  
    byte[] flags, retVal;
    if (sz == 0)
      retVal = SBBufferUtils.sbConcatArrays(z, aData);
    else
    {
      // The zero byte is wrapped in its own array so it can be joined between the length prefix
      // and the data.
      flags = SBBufferUtils.getByteArrayFromByte((byte) 0);
      retVal = SBBufferUtils.sbConcatArrays(z, flags, aData);
      byte[][] holder = new byte[1][];
      ArrayHelper.initArrayElements(holder, 0);
      holder[0] = flags;
      SBUtils.releaseArray(holder);
    }
    
    // Each temporary is wrapped in a one-element array for SBUtils.releaseArray, and is released
    // only after the concatenation has used it.
    byte[][] holder = new byte[1][];
    ArrayHelper.initArrayElements(holder, 0);
    holder[0] = z;
    SBUtils.releaseArray(holder);
    return retVal;
  }
}
