/*
 * Models a domain name pointer record whose data is a single domain name. read decodes the name
 * from the message, saveRData encodes it, calcRData gives its encoded size, and assign copies it
 * from another record of this type; create builds an instance through the factory method bound for
 * a class.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSDomainNamePointerRecord extends TElDNSResourceRecord {
   
   protected String FDomain;
   
   public TElDNSDomainNamePointerRecord()
   {
      super();
      
      setResourceType(TSBDNSResourceType.dnsDomainNamePointer);
      FDomain = SBStrUtils.EmptyString;
   }
   
   static 
   {
      fpc_init_typed_consts_helper();
   }
   
   public static void fpc_init_typed_consts_helper()
   { 
   }
   
   public static TElDNSDomainNamePointerRecord create(Class cls)
   {
      DomainNamePointerRecordCreator creator = new DomainNamePointerRecordCreator();
      // bind the class-specific factory method of cls and copy it into creator
      new DomainNamePointerRecordCreator(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(creator);
      return creator.invoke();
   }
   
   public static TElDNSDomainNamePointerRecord create__fpcvirtualclassmethod__(Class cls)
   {
      return new TElDNSDomainNamePointerRecord();
   }
   
   @Override
   public void assign(TElDNSResourceRecord record)
   {
      super.assign(record);
      // Strings are immutable, so sharing the reference needs no copy.
      if (record instanceof TElDNSDomainNamePointerRecord)
         FDomain = ((TElDNSDomainNamePointerRecord)record).FDomain;
   }
   
   @Override
   public int calcRData()
   {
      int result;
      
      // For a non-empty name the encoded labels take the text length plus two bytes, so
      // "example.com" gives 13.
      result = ((FDomain != null) ? FDomain.length() : 0);
      result += 2;
      return result;
   }
   
   public String getDomain()
   {
      return FDomain;
   }
   
   @Override
   public void read(byte[] data, int[] offset)
   {
      int toff = 0;
      
      // The start offset is kept before super.read, which moves offset on; after a bounds check
      // the name is read from two bytes past it, through a separate array, so the caller's offset
      // stays where super.read left it.
      toff = offset[0];
      super.read(data, offset);
      SBDNSSECUtils.checkBufferBounds(data, toff + 2);
      FDomain = SBDNSSECUtils.readDomainName(data, new int[] { toff + 2 });
   }
   
   @Override
   public void saveRData(byte[][] buffer, int[] offset)
   {
      byte[][] holder = new byte[1][];
      ArrayHelper.initByteArrays(holder, 0);
      
      holder[0] = buffer[0];
      
      // writeDomainName writes the encoded name at offset and advances offset.
      SBDNSSECUtils.writeDomainName(FDomain, holder, offset);
      
      buffer[0] = holder[0];
   }
   
   public void setDomain(String newDomain)
   {
      FDomain = newDomain;
   }
   
   public static final class DomainNamePointerRecordCreator extends VirtualClassMethodInvoker {
      
      public DomainNamePointerRecordCreator(MethodRecord method)
      {
         super(method);
      }
      
      public DomainNamePointerRecordCreator(Object target, String methodName, Class[] paramTypes)
      {
         super(target, methodName, paramTypes);
      }
      
      public DomainNamePointerRecordCreator()
      {
         super();
      }
      
      public final TElDNSDomainNamePointerRecord invoke()
      {
         return (TElDNSDomainNamePointerRecord)invokeObjectFunc(new Object[0]);
      }
   }
}
