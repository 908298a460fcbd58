/*
 * Models a service location record whose owner name has the form _SERVICE._PROTOCOL.DOMAIN and
 * whose RDATA holds priority, weight, port and a target domain name. read lets the base class load
 * the raw RDATA into FData, then splits FName into service, protocol and domain and decodes the
 * RDATA fields. saveRData writes the same four fields in the same order for the base prepare,
 * which sizes its buffer with calcRData. The constructor fixes the record type, so the type code
 * is set from the start.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSServiceLocationRecord extends TElDNSResourceRecord {
  
  protected String FDomain = "";
  
  protected int FPort = 0;
  
  protected int FPriority = 0;
  
  protected String FProtocol = "";
  
  protected String FService = "";
  
  protected String FTarget = "";
  
  protected int FWeight = 0;
  
  public TElDNSServiceLocationRecord() {
    super();
    // setResourceType also sets the matching numeric code through setType.
    setResourceType(TSBDNSResourceType.dnsServiceLocation);
  }
  
  public static TElDNSServiceLocationRecord create(Class objType) {
    TElDNSServiceLocationRecord.CreateInvoker newInst = new CreateInvoker();
    TElDNSServiceLocationRecord.CreateInvoker methodRef = new CreateInvoker(objType, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    methodRef.fpcDeepCopy(newInst);
    return newInst.invoke();
  }
  
  public static TElDNSServiceLocationRecord create__fpcvirtualclassmethod__(Class objType) {
    return new TElDNSServiceLocationRecord();
  }
  
  @Override
  public void assign(TElDNSResourceRecord value) {
    super.assign(value);
    // Header fields are always copied; the service-location fields are copied only when the source
    // is of this class, and otherwise they keep their current values.
    if (value instanceof TElDNSServiceLocationRecord) {
      TElDNSServiceLocationRecord src = (TElDNSServiceLocationRecord) value;
      FDomain = src.FDomain;
      FPort = src.FPort;
      FPriority = src.FPriority;
      FProtocol = src.FProtocol;
      FService = src.FService;
      FTarget = src.FTarget;
      FWeight = src.FWeight;
    }
  }
  
  @Override
  public int calcRData() {
    int result = 0;
    // Eight plus the target's character count; e.g. the target "host.example" (12 characters)
    // gives 20.
    result = (FTarget == null ? 0 : FTarget.length()) + 8;
    return result;
  }
  
  public String getDomain() {
    String result = "";
    result = FDomain;
    return result;
  }
  
  public int getPort() {
    int result = 0;
    result = FPort;
    return result;
  }
  
  public int getPriority() {
    int result = 0;
    result = FPriority;
    return result;
  }
  
  public String getProtocol() {
    String result = "";
    result = FProtocol;
    return result;
  }
  
  public String getService() {
    String result = "";
    result = FService;
    return result;
  }
  
  public String getTarget() {
    String result = "";
    result = FTarget;
    return result;
  }
  
  public int getWeight() {
    int result = 0;
    result = FWeight;
    return result;
  }
  
  @Override
  public void read(byte[] buffer, int[] pOffset) {
    int p = 0;
    String[] copyOfargs = new String[1];
    ArrayHelper.initStrings(copyOfargs, 0);
    String svc = "";
    String domain = "";
    int[] offset = new int[1];
    // The base read advances a local copy of the offset, which is then passed back so the caller
    // resumes after this record's RDATA.
    offset[0] = pOffset[0];
    super.read(buffer, offset);
    pOffset[0] = offset[0];
    FDomain = "";
    FProtocol = "";
    FService = "";
    // The name must have at least two characters and start with an underscore; otherwise error
    // 42813 is raised before any part is split out.
    if ((FName == null) || (FName.length() < 2) || (FName.charAt(0) != '_'))
      throw new EElDNSSECError(42813, "Invalid Service Location name format: %s (expected _SERVICE._PROTOCOL.DOMAIN.NAME)", FName);
    p = SBStrUtils.stringIndexOf(FName, '.');
    if (p >= 1) {
      // Positions here are 1-based. For "_http._tcp.example.com" the first dot is at 6, so the
      // service is the 4 characters from position 2, "http", and removing the first 6 characters
      // leaves "_tcp.example.com".
      FService = SBStrUtils.stringSubstring(FName, 2, p - 2);
      svc = SBStrUtils.stringRemove(FName, 1, p);
      if ((svc == null) || (svc.length() < 2) || (svc.charAt(0) != '_'))
        throw new EElDNSSECError(42813, "Invalid Service Location name format: %s (expected _SERVICE._PROTOCOL.DOMAIN.NAME)", FName);
      p = SBStrUtils.stringIndexOf(svc, '.');
      if (p >= 1) {
        // Same split on the remainder: for "_tcp.example.com" the dot is at 5, which gives
        // protocol "tcp" and domain "example.com".
        FProtocol = SBStrUtils.stringSubstring(svc, 2, p - 2);
        FDomain = SBStrUtils.stringRemove(svc, 1, p);
        domain = FDomain;
        copyOfargs[0] = domain;
        SBUtils.releaseString(copyOfargs);
        // RDATA layout: priority, weight, port (16 bits each), then the target name
        SBDNSSECUtils.checkBufferBounds(FData, 6);
        // Each field is masked to 0..65535 so it reads as unsigned.
        FPriority = SBUtils.swapUInt16(FData, 0) & 0xFFFF;
        FWeight = SBUtils.swapUInt16(FData, 2) & 0xFFFF;
        FPort = SBUtils.swapUInt16(FData, 4) & 0xFFFF;
        // The target is read from offset 6 with a fresh offset array, so how far it extended is
        // not kept.
        FTarget = SBDNSSECUtils.readDomainName(FData, new int[] {6});
      } else {
        // Without a second dot, the whole remainder, underscore included, becomes the protocol and
        // the domain stays empty. The RDATA is not decoded, so priority, weight, port and target
        // keep their previous values.
        FProtocol = svc;
      }
    } else {
      // Without any dot, the whole name, underscore included, is the service; protocol and domain
      // stay empty and the RDATA is not decoded.
      FService = FName;
    }
  }
  
  @Override
  public void saveRData(byte[][] pBuffer, int[] pOffset) {
    // Only the low 16 bits are written; e.g. a priority of 70000 is written as 4464.
    short src = (short) (FPriority & 0xFFFF);
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = pBuffer[0];
    int[] offset = new int[1];
    offset[0] = pOffset[0];
    // Each write starts where the previous one stopped. After every call, the advanced offset and
    // the possibly replaced buffer are copied back to pOffset and pBuffer so the next field
    // follows directly.
    SBUtils.swapUInt16(src, dataRef, offset);
    pBuffer[0] = dataRef[0];
    pOffset[0] = offset[0];
    short src1 = (short) (FWeight & 0xFFFF);
    byte[][] dataRef1 = new byte[1][];
    ArrayHelper.initByteArrays(dataRef1, 0);
    dataRef1[0] = pBuffer[0];
    int[] offset1 = new int[1];
    offset1[0] = pOffset[0];
    SBUtils.swapUInt16(src1, dataRef1, offset1);
    pBuffer[0] = dataRef1[0];
    pOffset[0] = offset1[0];
    short src2 = (short) (FPort & 0xFFFF);
    byte[][] dataRef2 = new byte[1][];
    ArrayHelper.initByteArrays(dataRef2, 0);
    dataRef2[0] = pBuffer[0];
    int[] offset2 = new int[1];
    offset2[0] = pOffset[0];
    SBUtils.swapUInt16(src2, dataRef2, offset2);
    pBuffer[0] = dataRef2[0];
    pOffset[0] = offset2[0];
    {
      String data = FTarget;
      byte[][] dataRef3 = new byte[1][];
      ArrayHelper.initByteArrays(dataRef3, 0);
      dataRef3[0] = pBuffer[0];
      int[] offset3 = new int[1];
      offset3[0] = pOffset[0];
      // The target is written last, matching the order in which read decodes it.
      SBDNSSECUtils.writeDomainName(data, dataRef3, offset3);
      pBuffer[0] = dataRef3[0];
      pOffset[0] = offset3[0];
    }
  }
  
  public void setDomain(String value) {
    FDomain = value;
  }
  
  public void setPort(int value) {
    FPort = value;
  }
  
  public void setPriority(int value) {
    FPriority = value;
  }
  
  public void setProtocol(String value) {
    FProtocol = value;
  }
  
  public void setService(String value) {
    FService = value;
  }
  
  public void setTarget(String value) {
    FTarget = value;
  }
  
  public void setWeight(int value) {
    FWeight = value;
  }
  
  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord p) {
      super(p);
    }
    
    public CreateInvoker(Object p, String methodName, Class[] parameterTypes) {
      super(p, methodName, parameterTypes);
    }
    
    public CreateInvoker() {
      super();
    }
    
    public final TElDNSServiceLocationRecord invoke() {
      return (TElDNSServiceLocationRecord) invokeObjectFunc(new Object[] {});
    }
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
