/*
 * Holds a user ID string as a PGP signature subpacket and converts it to and from UTF-8 bytes.
 * loadFromBuffer decodes incoming bytes into FUserID, and saveToBuffer encodes it back using a
 * size-query pattern: a missing or undersized buffer only receives the required length. assign and
 * assignTo copy the user ID between instances of this kind, and create builds instances through a
 * reflective class-method invoker.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPSignersUserIDSignatureSubpacket extends TElPGPSignatureSubpacket 
{
  /**
   * Starts as an empty string rather than null until a load or set replaces it.
   */
  String FUserID = "";
  
  @Override
  public void assign(DestructibleObject source)
  {
    super.assign(source);
    // The base state is copied before this type check, so a source of the wrong type still has its
    // base fields applied before the exception is thrown.
    if (source instanceof TElPGPSignersUserIDSignatureSubpacket)
    {
      TElPGPSignersUserIDSignatureSubpacket src = (TElPGPSignersUserIDSignatureSubpacket) source;
      FUserID = SBStrUtils.copy(src.FUserID);
    }
    else
      throw new EElPGPInvalidTypeCastException("Invalid type cast");
  }
  @Override
  public void assignTo(DestructibleObject source)
  {
    if (source instanceof TElPGPSignersUserIDSignatureSubpacket)
    {
      TElPGPSignersUserIDSignatureSubpacket src = (TElPGPSignersUserIDSignatureSubpacket) source;
      // Reverses the direction by calling the target's assign, so the copying rules live in one
      // method.
      src.assign(this);
    }
    else
      throw new EElPGPInvalidTypeCastException("Invalid type cast");
  }
  
  public final static class CreateInvoker extends VirtualClassMethodInvoker
  {

    public TElPGPSignersUserIDSignatureSubpacket invoke()
    {
      return (TElPGPSignersUserIDSignatureSubpacket) invokeObjectFunc(new Object[0]);
    }
    public CreateInvoker(MethodRecord virtCall)
    {
      super(virtCall);
    }

    public CreateInvoker(Object source, String methodName, Class[] argsClasses)
    {
      super(source, methodName, argsClasses);
    }

    public CreateInvoker()
    {
    }
  };
  
  public static TElPGPSignersUserIDSignatureSubpacket create(Class classRef)
  {
    CreateInvoker acls = new CreateInvoker();
    // Binds by name to the static create__fpcvirtualclassmethod__ on classRef with one Class
    // parameter; that binding is copied into acls, which is what gets invoked.
    CreateInvoker bcls = new CreateInvoker(classRef, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    bcls.fpcDeepCopy(acls);
    return acls.invoke();
  }
  
  public static TElPGPSignersUserIDSignatureSubpacket create__fpcvirtualclassmethod__(Class classRef)
  {
    return new TElPGPSignersUserIDSignatureSubpacket();
  }
  
  @Override
  public byte getPacketType()
  {
    // The same constant for every instance, whatever user ID is stored.
    return (byte) 28;
  }
  
  @Override
  public void Destroy()
  {
    // The string goes into a one-element array so releaseString can replace the reference, which
    // is read back before the base destructor runs.
    String vFUserID_ua[] = new String[1];
    ArrayHelper.initStringElement(vFUserID_ua, 0);
    vFUserID_ua[0] = FUserID;
    SBUtils.releaseString(vFUserID_ua);
    FUserID = vFUserID_ua[0];
    
    super.Destroy();
  }
  
  public String getUserID()
  {
    return FUserID;
  }
  
  public void setUserID(String value)
  {
    FUserID = value;
  }
  
  @Override
  public void loadFromBuffer(byte[] buffer, int length)
  { 
    FUserID = SBStrUtils.utf8ToStr(buffer);
  }

  @Override
  public void saveToBuffer(byte[][] buffer, int[] length)
  {
    byte[] tmpsuname_ua = new byte[0];
    try
{
      int L = 0;
      tmpsuname_ua = SBStrUtils.strToUTF8(FUserID);

      L = (tmpsuname_ua != null) ? tmpsuname_ua.length: 0;

      // Size query: with no buffer, an empty one, or a declared length below the encoded size,
      // only the needed length is reported and nothing is copied. For example, a 3-byte ID with
      // length[0] of 2 returns 3 and leaves the buffer untouched.
      if ((buffer[0] == null) || (buffer[0].length == 0) || (length[0] < L))
      {
        length[0] = L;
        return;
      }
      else
      {
        SBBufferUtils.sbMove(tmpsuname_ua, 0, buffer[0], 0, L);
        length[0] = L;
      }
    }
    finally
    {
      // The temporary UTF-8 bytes are released on every exit path, including the early size-query
      // return.
      byte vtmpsuname_ua[][] = new byte[1][];
      ArrayHelper.initByteArrayElement(vtmpsuname_ua, 0);
      vtmpsuname_ua[0] = tmpsuname_ua;
      SBUtils.releaseArray(vtmpsuname_ua);
    }
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}
