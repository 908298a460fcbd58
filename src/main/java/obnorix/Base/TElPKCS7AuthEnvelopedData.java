/*
 * Holds the parts of a PKCS#7 authenticated-enveloped-data structure: recipients, encrypted
 * content, authenticated and unauthenticated attribute sets, originator certificates and CRLs,
 * version and MAC. Encoding is handed to the owning TElPKCS7Message, which fills an ASN.1 tag; the
 * first field of that tag is copied into the caller's buffer at an offset. The encoded
 * authenticated attributes are cached and are rebuilt only while the cache is empty, which
 * recalculateAuthenticatedAttributes forces. Recipients are owned here and freed on removal and in
 * Destroy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7AuthEnvelopedData extends DestructibleObject
{
  /**
   * Does the encoding in saveToBuffer; the constructor leaves it null, so it must be assigned
   * before saving.
   */
  TElPKCS7Message FOwner;
  ArrayList FRecipientList;
  TElPKCS7EncryptedContent FAuthEncryptedContent;	
  TElPKCS7Attributes FAuthenticatedAttributes;
  TElPKCS7Attributes FUnauthenticatedAttributes;
  TElMemoryCertStorage FOriginatorCertificates;
  TElMemoryCRLStorage FOriginatorCRLs;
  int FVersion;
  byte[] FMac;
  /**
   * Created on the first getMacDataSource call.
   */
  TElASN1DataSource FMacDataSource;
  /**
   * Cached SET encoding of FAuthenticatedAttributes; empty means it has not been built yet.
   */
  byte[] FAuthenticatedAttributesPlain;
  
  /**
   * Lets callers that hold the size in a TSBInteger use the int[] overload, copying the size in
   * and back out.
   */
  public final boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size)
  {
    boolean result;
    int[] i_size = new int[1]; 
    i_size[0] = size.value; 
    byte[][] i_buffer = new byte[1][]; 
    ArrayHelper.initElement(i_buffer, 0); 
    i_buffer[0] = buffer; 
    result = saveToBuffer(i_buffer, offset, i_size); 
    size.value = i_size[0]; 
    return result;
  };
    
  /**
   * Writes the encoding at buffer[0] starting at offset. size[0] gives the capacity in and the
   * reported length out, and is updated whether or not the save succeeds. Returns false if the
   * owner added no field to the tag.
   */
  public final boolean saveToBuffer(byte[][] buffer, int offset, int[] size)
  {
    boolean result;
    TElASN1ConstrainedTag tag;
    byte[] buf;
    int realSize;
    final byte[] preBuf = new byte[0];
   
    tag = TElASN1ConstrainedTag.createInstance();
    try {
      FOwner.saveAuthEnvelopedData(tag);
      if (tag.getCount() <= 0)
          return false;
      // Encodes into a scratch array of the given capacity, so only a successful result is moved
      // into the caller's buffer.
      buf = new byte[size[0]];
      buf = (byte[]) ArrayHelper.resizeArray(preBuf, buf, false, true);
      byte[][] i_buf = new byte[1][];
      ArrayHelper.initElement(i_buf, 0);
      i_buf[0] = buf;
      int[] i_realSize = new int[1];
      i_realSize[0] = size[0];
      result = tag.getField(0).saveToBuffer(i_buf, i_realSize);
      buf = i_buf[0];
      realSize = i_realSize[0];
      size[0] = realSize;
      if (result)
        SBBufferUtils.sbMove(buf, 0, buffer[0], offset, realSize);
      byte[][] i_preBuf = new byte[1][];
      ArrayHelper.initElement(i_preBuf, 0); 
      i_preBuf[0] = buf; 
      SBUtils.releaseArray(i_preBuf); 
    } finally {
      Object [] tempBuf = new Object[] {tag}; 
      SBUtils.freeAndNil(tempBuf); 
      tag = (TElASN1ConstrainedTag)tempBuf[0];
    }
    return result;
  }

  public TElPKCS7AuthEnvelopedData()
  {
	  super();
      FRecipientList = new ArrayList();
      FAuthEncryptedContent = new TElPKCS7EncryptedContent();	
      FAuthenticatedAttributes = new TElPKCS7Attributes();
      FUnauthenticatedAttributes = new TElPKCS7Attributes();
      FOriginatorCertificates = new TElMemoryCertStorage(null);
      FOriginatorCRLs = new TElMemoryCRLStorage();
      FVersion = 0;
      FMac = SBUtils.emptyArray();
      FMacDataSource = null;
      FAuthenticatedAttributesPlain = SBUtils.emptyArray();
    
  }
  
  static
  {
	  fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  };

  @Override
  public void Destroy()
  {
    Object [] tempObj;
    // Each recipient is freed through removeRecipient before the list itself is freed.
    while (getRecipientCount() > 0)
      removeRecipient(0);
    tempObj = new Object[] {FRecipientList}; 
    SBUtils.freeAndNil(tempObj); 
    FRecipientList = (ArrayList)tempObj[0];
    tempObj = new Object[] {FAuthEncryptedContent}; 
    SBUtils.freeAndNil(tempObj); 
    FAuthEncryptedContent = (TElPKCS7EncryptedContent)tempObj[0];
    tempObj = new Object[] {FAuthenticatedAttributes} ;
    SBUtils.freeAndNil(tempObj); 
    FAuthenticatedAttributes = (TElPKCS7Attributes)tempObj[0];
    tempObj = new Object[] {FUnauthenticatedAttributes} ;
    SBUtils.freeAndNil(tempObj); 
    FUnauthenticatedAttributes = (TElPKCS7Attributes)tempObj[0];
    tempObj = new Object[] {FOriginatorCertificates} ;
    SBUtils.freeAndNil(tempObj); 
    FOriginatorCertificates = (TElMemoryCertStorage)tempObj[0];
    tempObj = new Object[] {FOriginatorCRLs} ;
    SBUtils.freeAndNil(tempObj); 
    FOriginatorCRLs = (TElMemoryCRLStorage)tempObj[0];
    tempObj = new Object[] {FMacDataSource} ;
    SBUtils.freeAndNil(tempObj); 
    FMacDataSource = (TElASN1DataSource)tempObj[0];
    byte[] [] buf = new byte[1][] ;
    ArrayHelper.initElement(buf, 0); 
    buf[0] = FMac; 
    byte[] [] buf2 = new byte[1][];
    ArrayHelper.initElement(buf2, 0); 
    buf2[0] = FAuthenticatedAttributesPlain; 
    SBUtils.releaseArrays(buf,buf2); 
    FMac = buf[0];
    FAuthenticatedAttributesPlain = buf2[0];
    super.Destroy();
  }

  /**
   * Appends a new empty recipient and returns what add_2 reports for it.
   */
  public final int addRecipient()
  {
    int result;
    result = FRecipientList.add_2(new TElPKCS7Recipient()); 
    return result;
  }
    
  public TElPKCS7EncryptedContent getAuthEncryptedContent()
  {
    TElPKCS7EncryptedContent result;
    result =  FAuthEncryptedContent; 
    return result;
  }
             
  public TElPKCS7Attributes getAuthenticatedAttributes()
  {
    TElPKCS7Attributes result;
    result =  FAuthenticatedAttributes; 
    return result;
  }
    
  /**
   * Returns a copy of the cached encoding. When the cache is empty, it encodes
   * FAuthenticatedAttributes as a SET (0x31) in two passes and caches the result. Later changes to
   * the attributes are not seen until recalculateAuthenticatedAttributes clears the cache.
   */
  public final byte[] getAuthenticatedAttributesPlain()
  {
    byte[] result;
    TElASN1ConstrainedTag tag;
    int[] size = new int[1]; 	
    byte[] [] buf; 
    
    if ((FAuthenticatedAttributesPlain != null) && (FAuthenticatedAttributesPlain.length > 0))
      result = SBBufferUtils.cloneArray(FAuthenticatedAttributesPlain);
    else
    {
      tag = TElASN1ConstrainedTag.createInstance();
      try {
        SBPKCS7Utils.saveAttributes(tag, FAuthenticatedAttributes, (byte)0x31); 
        FAuthenticatedAttributesPlain = (byte[]) ArrayHelper.resizeArray(FAuthenticatedAttributesPlain, new byte[0], false, true); 
        buf = new byte [1][];
        ArrayHelper.initElement(buf, 0);
        buf[0] = FAuthenticatedAttributesPlain; 
        // first pass only determines the required size
        size[0] = 0; 
        tag.saveToBuffer(buf, size);
        FAuthenticatedAttributesPlain = buf[0];
        byte[] buf2 = new byte[size[0]];
        buf2 = (byte[]) ArrayHelper.resizeArray(buf[0], buf2, false, true);
        FAuthenticatedAttributesPlain = buf2; 
        ArrayHelper.initElement(buf, 0);
        buf[0] = FAuthenticatedAttributesPlain; 	
        // The second pass writes into the array sized from the length the first pass reported.
        tag.saveToBuffer(buf, size);
        FAuthenticatedAttributesPlain = buf[0];
      }
      finally {
        Object [] tempBuf = new Object[] {tag}; 
        SBUtils.freeAndNil(tempBuf); 
        tag = (TElASN1ConstrainedTag)tempBuf[0];
      }
      result = SBBufferUtils.cloneArray(FAuthenticatedAttributesPlain); 
    }
    return result;
  }
  
  /**
   * Returns the stored array itself, while setMac stores a copy.
   */
  public byte[] getMac()
  {
    byte[] result;
    result =  FMac; 
    return result;
  }
    
  /**
   * Creates the data source on first use, so this never returns null.
   */
  public final TElASN1DataSource getMacDataSource()
  {
    TElASN1DataSource result;
    if (FMacDataSource == null)
      FMacDataSource = new TElASN1DataSource();
    result = FMacDataSource;
    return result;
  }
    
  public TElMemoryCRLStorage getOriginatorCRLs()
  {
    TElMemoryCRLStorage result;
    result =  FOriginatorCRLs; 
    return result;
  }
    
  public TElMemoryCertStorage getOriginatorCertificates()
  {
    TElMemoryCertStorage result;
    result =  FOriginatorCertificates; 
    return result;
  }
    
  /**
   * Any out-of-range index, negative included, gives null.
   */
  public final TElPKCS7Recipient getRecipient(int index)
  {
    TElPKCS7Recipient result;
    if (index < 0 || FRecipientList.getCount() <= index)
      result = null;
    else
      result = (TElPKCS7Recipient)FRecipientList.getItem(index); 
    return result;
  }
    
  public final int getRecipientCount()
  {
    int result;
    result = FRecipientList.getCount(); 
    return result;
  }

  public TElPKCS7Attributes getUnauthenticatedAttributes()
  {
    TElPKCS7Attributes result;
    result =  FUnauthenticatedAttributes; 
    return result; 
  }
    
    
  public int getVersion()
  {
    int result;
    result =  FVersion; 
    return result;
  }
    
  /**
   * Empties the cache so that the next read re-encodes the current attributes.
   */
  public final void recalculateAuthenticatedAttributes()
  {
    FAuthenticatedAttributesPlain = new byte[0];
    getAuthenticatedAttributesPlain();
  }
    
  /**
   * Frees the recipient and then removes its slot; an out-of-range index returns false.
   */
  public final boolean removeRecipient(int index)
  {
    boolean result;
    TElPKCS7Recipient rec;
    
    result = false;
    if ((index >= 0) && (FRecipientList.getCount() > index))
    {  
      rec = (TElPKCS7Recipient) FRecipientList.getItem(index); 
      Object [] tempObj = new Object [] {rec}; 
      SBUtils.freeAndNil(tempObj); 
      rec = (TElPKCS7Recipient)tempObj[0];
      FRecipientList.removeAt(index); 
      result = true;
    }
    return result;
    
  }
    
  public final void setMac(byte[] value)
  {
    FMac = SBBufferUtils.cloneArray(value); 
  }
    
  public void setVersion(int value)
  {
    FVersion = value;
  }

}
