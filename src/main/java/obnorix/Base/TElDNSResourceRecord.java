/*
 * Holds one DNS resource record: owner name, type and its numeric code, class, time to live and a
 * raw byte block FData. prepare serializes the record into FData as owner name, type code, class,
 * TTL and RDATA length, then lets saveRData append the type-specific RDATA, whose length calcRData
 * supplies. Here both calcRData and saveRData throw, so a record can be prepared only through a
 * subclass that overrides them. read fills FData with just the length-prefixed RDATA block from a
 * buffer, and write sends FData to a stream. setType and setCode keep FType and FTypeCode
 * consistent with each other.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSResourceRecord extends TSBBaseObject {
  protected int FClass = 0;
  /**
   * Raw bytes: the full serialized record after prepare, or only the RDATA after read.
   */
  protected byte[] FData = new byte[0];
  protected String FName = SBStrUtils.EmptyString;
  protected int FTimeToLive = 0;
  protected TSBDNSResourceType FType = TSBDNSResourceType.dnsUnknownResource;
  protected int FTypeCode = 0;
  
  public static TElDNSResourceRecord create(Class objType) {
    TElDNSResourceRecord.CreateInvoker newInst = new CreateInvoker();
    TElDNSResourceRecord.CreateInvoker methodRef = new CreateInvoker(objType, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    methodRef.fpcDeepCopy(newInst);
    return newInst.invoke();
  }
  
  public static TElDNSResourceRecord create__fpcvirtualclassmethod__(Class objType) {
    return new TElDNSResourceRecord();
  }
  
  /**
   * Copies header fields only; FData is not copied, so the target keeps its own bytes.
   */
  public void assign(TElDNSResourceRecord value) {
    FName = value.FName;
    FTimeToLive = value.FTimeToLive;
    FType = value.FType;
    FTypeCode = value.FTypeCode;
    FClass = value.FClass;
  }
  
  public int calcRData() {
    String[] copyOfargs = new String[1];
    ArrayHelper.initStrings(copyOfargs, 0);
    copyOfargs[0] = "";
    // The message names the runtime class, which points at the subclass that did not override
    // this.
    ArrayHelper.concat("\"CalcRData\" is not implemented in class ", getClass().getName(), copyOfargs);
    String copyOfStringBuilder = copyOfargs[0];
    throw new EElNotImplementedError(copyOfStringBuilder);
  }
  
  public byte[] getData() {
    byte[] result = new byte[0];
    result = FData;
    return result;
  }
  
  public String getName() {
    String result = SBStrUtils.EmptyString;
    result = FName;
    return result;
  }
  
  public int getResourceClass() {
    int result = 0;
    result = FClass;
    return result;
  }
  
  public int getResourceCode() {
    int result = 0;
    result = FTypeCode;
    return result;
  }
  
  public TSBDNSResourceType getResourceType() {
    TSBDNSResourceType result = TSBDNSResourceType.dnsUnknownResource;
    result = FType;
    return result;
  }
  
  public int getTimeToLive() {
    int result = 0;
    result = FTimeToLive;
    return result;
  }
  
  public void prepare(String dName, int timeToLive) {
    int rdlen = 0;
    rdlen = calcRData();
    // Sizes the buffer as 12 bytes plus the RDATA length plus the name's character count; e.g. a
    // 5-character name with rdlen 8 gives 25 bytes.
    FData = (byte[]) (ArrayHelper.resize(FData, new byte[12 + rdlen + (dName == null ? 0 : dName.length())], false, true));
    // Each writer receives the buffer through a one-element holder and the position through a
    // one-element int array. FData is read back from the holder after every call because the
    // writer may replace the array. Each writer's ending position is copied into the next writer's
    // array, so the fields are laid end to end from offset 0.
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = FData;
    int[] offset = new int[1];
    int[] copyOfoffset = new int[1];
    int[] copyOfoffset1 = new int[1];
    int[] copyOfoffset2 = new int[1];
    int[] copyOfoffset3 = new int[1];
    copyOfoffset3[0] = 0;
    SBDNSSECUtils.writeDomainName(dName, dataRef, copyOfoffset3);
    FData = dataRef[0];
    copyOfoffset2[0] = copyOfoffset3[0];
    short src = (short) (FTypeCode & 0xFFFF);
    byte[][] dataRef1 = new byte[1][];
    ArrayHelper.initByteArrays(dataRef1, 0);
    dataRef1[0] = FData;
    SBUtils.swapUInt16(src, dataRef1, copyOfoffset2);
    FData = dataRef1[0];
    copyOfoffset1[0] = copyOfoffset2[0];
    short src1 = (short) (FClass & 0xFFFF);
    byte[][] dataRef2 = new byte[1][];
    ArrayHelper.initByteArrays(dataRef2, 0);
    dataRef2[0] = FData;
    SBUtils.swapUInt16(src1, dataRef2, copyOfoffset1);
    FData = dataRef2[0];
    copyOfoffset[0] = copyOfoffset1[0];
    byte[][] dataRef3 = new byte[1][];
    ArrayHelper.initByteArrays(dataRef3, 0);
    dataRef3[0] = FData;
    // Writes the timeToLive argument, not FTimeToLive, just as the name written is dName rather
    // than FName.
    SBUtils.swapUInt32(timeToLive, dataRef3, copyOfoffset);
    FData = dataRef3[0];
    copyOfoffset3[0] = copyOfoffset[0];
    // Only the low 16 bits of the RDATA length are kept.
    short src2 = (short) (rdlen & 0xFFFF);
    byte[][] dataRef4 = new byte[1][];
    ArrayHelper.initByteArrays(dataRef4, 0);
    dataRef4[0] = FData;
    SBUtils.swapUInt16(src2, dataRef4, copyOfoffset3);
    FData = dataRef4[0];
    offset[0] = copyOfoffset3[0];
    byte[][] dataRef5 = new byte[1][];
    ArrayHelper.initByteArrays(dataRef5, 0);
    dataRef5[0] = FData;
    // Subclass RDATA starts directly after the length field.
    saveRData(dataRef5, offset);
    FData = dataRef5[0];
  }
  
  public void read(byte[] buffer, int[] pOffset) {
    int rdlen = 0;
    int ofs = 0;
    FData = new byte[0];
    ofs = pOffset[0];
    SBDNSSECUtils.checkBufferBounds(buffer, ofs);
    // pOffset must point at the 16-bit RDATA length field; the value is masked to 0..65535 and the
    // offset is moved past it.
    rdlen = SBUtils.swapUInt16(buffer, pOffset[0]) & 0xFFFF;
    pOffset[0] += 2;
    // A zero length leaves FData empty and pOffset just past the length field.
    if (rdlen > 0) {
      ofs = pOffset[0];
      SBDNSSECUtils.checkBufferBounds(buffer, ofs);
      FData = (byte[]) (ArrayHelper.resize(FData, new byte[rdlen], false, true));
      // Copies rdlen bytes and moves pOffset past them, leaving it at whatever follows this
      // record's RDATA.
      SBBufferUtils.sbMove(buffer, pOffset[0], FData, 0, rdlen);
      pOffset[0] += rdlen;
    }
  }
  
  public void saveRData(byte[][] pBuffer, int[] pOffset) {
    throw new EElNotImplementedError("Not implemented");
  }
  
  public final void setCode(int value) {
    // Only a changed code is applied, and the matching FType is then derived from it.
    if (FTypeCode != value) {
      FTypeCode = value;
      FType = SBDNSSECUtils.resourceCodeToType(value);
    }
  }
  
  public void setName(String value) {
    FName = value;
  }
  
  public void setResourceClass(int value) {
    FClass = value;
  }
  
  public final void setResourceCode(int value) {
    setCode(value);
  }
  
  public final void setResourceType(TSBDNSResourceType value) {
    setType(value);
  }
  
  public void setTimeToLive(int value) {
    FTimeToLive = value;
  }
  
  public final void setType(TSBDNSResourceType value) {
    if (value.fpcOrdinal() != FType.fpcOrdinal()) {
      FType = value;
      // The enum constant with ordinal 0 maps to code 0; every other constant goes through
      // resourceTypeToCode.
      FTypeCode = value.fpcOrdinal() != 0 ? SBDNSSECUtils.resourceTypeToCode(value) : 0;
    }
  }
  
  public void write(TElStream stream) {
    {
      byte[] _localVar0 = FData;
      // A null or empty FData writes nothing.
      if ((_localVar0 != null) && (_localVar0.length > 0)) {
        stream.write(FData, 0, FData != null ? FData.length : 0);
      }
    }
  }
  
  public static void fpc_init_typed_consts_helper() {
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
    
    public final TElDNSResourceRecord invoke() {
      return (TElDNSResourceRecord) invokeObjectFunc(new Object[] {});
    }
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
