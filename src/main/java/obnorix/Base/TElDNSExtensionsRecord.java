/*
 * Models the EDNS extensions record, whose header fields carry other meanings: the class field
 * holds the UDP payload size, and the time-to-live holds the extended response code, the version
 * and the flags. read turns the header values already in FClass and FTimeToLive into these fields
 * before the base read runs, and write emits the whole record itself with an empty owner name. The
 * DNSSEC OK setting is the top bit of the flags.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSExtensionsRecord extends TElDNSResourceRecord {
   
   protected byte FVersion;
   protected int FPayloadSize;
   /**
    * Holds the top byte of the time-to-live times 16: read takes (ttl >>> 20) & 0xFF0, and write
    * sends (value >>> 4) & 0xFF.
    */
   protected int FResponseCode;
   protected int FFlags;
   
   public TElDNSExtensionsRecord()
   {
      super();
      
      setResourceType(TSBDNSResourceType.dnsExtensions);
      FFlags = 0;
      FPayloadSize = 0;
      FResponseCode = 0;
      FVersion = 0;
      
   }
   
   static 
   {
      fpc_init_typed_consts_helper();
   }
   
   public static void fpc_init_typed_consts_helper()
   { 
   }
   
   public static TElDNSExtensionsRecord create(Class cls)
   {
      ExtensionsRecordCreator creator = new ExtensionsRecordCreator();
      // bind the class-specific factory method of cls and copy it into creator
      new ExtensionsRecordCreator(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(creator);
      return creator.invoke();
   }
   
   public static TElDNSExtensionsRecord create__fpcvirtualclassmethod__(Class cls)
   {
      return new TElDNSExtensionsRecord();
   }
   
   @Override
   public void assign(TElDNSResourceRecord record)
   {
      super.assign(record);
      if (record instanceof TElDNSExtensionsRecord)
      {
         TElDNSExtensionsRecord extRecord;
         
         extRecord = ((TElDNSExtensionsRecord)record);
         FFlags = extRecord.FFlags;
         FPayloadSize = extRecord.FPayloadSize;
         FResponseCode = extRecord.FResponseCode;
         FVersion = (byte)extRecord.FVersion;
      }
   }
   
   public final boolean getDNSSECOK()
   {
      boolean result;
      
      result = (FFlags & 0x8000) != 0;
      return result;
   }
   
   public int getFlags()
   {
      return FFlags;
   }
   
   public int getPayloadSize()
   {
      return FPayloadSize;
   }
   
   public int getResponseCode()
   {
      return FResponseCode;
   }
   
   public byte getVersion()
   {
      return (byte)FVersion;
   }
   
   @Override
   public void read(byte[] data, int[] offset)
   {
      int i = 0;
      
      // The owner name is forced empty, and the class and time-to-live are moved into their own
      // fields and zeroed before super.read, so both must already hold the header values when this
      // is called.
      FName = "";
      FPayloadSize = FClass;
      FClass = 0;
      i = FTimeToLive;
      // A time-to-live of 0x01008000 gives response code 16, version 0 and flags 0x8000, which has
      // DNSSEC OK set.
      FResponseCode = (int)((i >>> 20) & 0xFF0);
      FVersion = (byte)((i >>> 16) & 0xFF);
      FFlags = (int)(i & 0xFFFF);
      FTimeToLive = 0;
      super.read(data, offset);
   }
   
   public final void setDNSSECOK(boolean newDNSSECOK)
   {
      if (!newDNSSECOK)
         FFlags &= 0x7FFF;
      else
         FFlags |= 0x8000;
   }
   
   public void setFlags(int newFlags)
   {
      FFlags = newFlags;
   }
   
   public void setPayloadSize(int newPayloadSize)
   {
      FPayloadSize = newPayloadSize;
   }
   
   public void setResponseCode(int newResponseCode)
   {
      FResponseCode = newResponseCode;
   }
   
   public void setVersion(byte newVersion)
   {
      FVersion = (byte)newVersion;
   }
   
   @Override
   public void write(TElStream stream)
   {
      byte[] buf = null;
      
      byte[][] spareHolder = new byte[1][];
      ArrayHelper.initByteArrays(spareHolder, 0);
      
      byte[][] holder = new byte[1][];
      ArrayHelper.initByteArrays(holder, 0);
      
      // A two-byte scratch buffer reused for every 16-bit field; its first byte first serves as
      // the zero-length root name.
      buf = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[2], false, true);
      buf[0] = 0;// always empty domain name
      // Fields go out in this order: name, type code, payload size, response code byte and
      // version, flags, data length, then data.
      stream.write(buf, 0, 1);
      holder[0] = buf;
      
      buf = holder[0];
      
      SBUtils.swapUInt16((short)FTypeCode, holder);
      
      buf = holder[0];
      stream.write(buf, 0, 2);
      spareHolder[0] = buf;
      
      buf = spareHolder[0];
      
      SBUtils.swapUInt16((short)FPayloadSize, spareHolder);
      
      buf = spareHolder[0];
      stream.write(buf, 0, 2);
      // Undoes the shift that read applied, so a stored 16 goes out as 1.
      buf[0] = (byte)((FResponseCode >>> 4) & 0xFF);
      buf[1] = (byte)FVersion;
      stream.write(buf, 0, 2);
      holder[0] = buf;
      
      buf = holder[0];
      SBUtils.swapUInt16((short)FFlags, holder);
      
      buf = holder[0];
      stream.write(buf, 0, 2);
      spareHolder[0] = buf;
      
      buf = spareHolder[0];
      
      // The length of FData is written even when it is zero; the data follows only when present.
      SBUtils.swapUInt16((short)((short)((FData != null) ? FData.length : 0)), spareHolder);
      
      buf = spareHolder[0];
      stream.write(buf, 0, 2);
      if ((FData != null) && (FData.length > 0))
         stream.write(FData, 0, ((FData != null) ? FData.length : 0));
      
      holder[0] = buf;
      SBUtils.releaseArray(holder);
   }
   
   public static final class ExtensionsRecordCreator extends VirtualClassMethodInvoker {
      
      public ExtensionsRecordCreator(MethodRecord method)
      {
         super(method);
      }
      
      public ExtensionsRecordCreator(Object target, String methodName, Class[] paramTypes)
      {
         super(target, methodName, paramTypes);
      }
      
      public ExtensionsRecordCreator()
      {
         super();
      }
      
      public final TElDNSExtensionsRecord invoke()
      {
         return (TElDNSExtensionsRecord)invokeObjectFunc(new Object[0]);
      }
   }
}
