/*
 * Holds the encrypted-content part of a PKCS#7 structure: content type, content-encryption
 * algorithm and its parameters, a flag for implicit content encoding, and the encrypted bytes as
 * an ordered list of owned TElASN1DataSource parts. Parts come from an empty source, a clone or a
 * buffer; getEncryptedContent joins them, and clearContentParts and Destroy free them. The
 * byte-array fields stay null until set, and the flag starts false.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7EncryptedContent  extends   DestructibleObject 
{
  byte[] FContentType;
  byte[] FContentEncryptionAlgorithm;
  byte[] FContentEncryptionAlgorithmParams;
  ArrayList FEncryptedContentParts;
  boolean FUseImplicitContentEncoding;
  /**
   * Appends an empty source that the caller fills afterwards, for example through getDataSource or
   * getEncryptedContentPart.
   */
  public final int addContentPart() 
{
int Result = 0;
  Result = FEncryptedContentParts.add_2(new TElASN1DataSource());
  return Result;
}

  /**
   * Adds a new source filled by clone from aPart rather than aPart itself.
   */
  public final int addContentPart(TElASN1DataSource aPart) 
{
int Result = 0;
  TElASN1DataSource APart2;
  APart2 = new TElASN1DataSource();
  aPart.clone(APart2);
  Result = FEncryptedContentParts.add_2(APart2);
  return Result;
}

  public final int addContentPart(byte[] aBuffer) 
{
int Result = 0;
  TElASN1DataSource APart;

  APart = new TElASN1DataSource();
  APart.init(aBuffer);
  Result = FEncryptedContentParts.add_2(APart);
  return Result;
}

  @Override
  public void Destroy() 
{
  // Parts are freed before the list, while it still refers to them.
  clearContentParts();
{Object[] parts = {FEncryptedContentParts}; SBUtils.freeAndNil(parts); FEncryptedContentParts = (ArrayList)parts[0];}
  
  // The three byte arrays go through one-slot holders so that releaseArrays can process them
  // together; afterwards each field takes back what its slot holds.
  byte[][] __temp_array1 = new byte[1][];
  ArrayHelper.initArray(__temp_array1, 0);
  __temp_array1[0] = FContentType;
  byte[][] __temp_array2 = new byte[1][];
  ArrayHelper.initArray(__temp_array2, 0);
  __temp_array2[0] = FContentEncryptionAlgorithm;
  byte[][] __temp_array3 = new byte[1][];
  ArrayHelper.initArray(__temp_array3, 0);
  __temp_array3[0] = FContentEncryptionAlgorithmParams;
  SBUtils.releaseArrays(__temp_array1,__temp_array2,__temp_array3);
  FContentType = __temp_array1[0];
  FContentEncryptionAlgorithm = __temp_array2[0];
  FContentEncryptionAlgorithmParams = __temp_array3[0];

  super.Destroy();
}

  public final void clearContentParts() 
{
int i;

  for(i = 0; i <=  FEncryptedContentParts.getCount() - 1; i ++)
    {
{Object[] part = {(TElASN1DataSource)FEncryptedContentParts.getItem(i)}; SBUtils.freeAndNil(part);}
}

  FEncryptedContentParts.clear();
}

  /**
   * Adds an empty part if none exists, then returns part 0.
   */
  public final TElASN1DataSource getDataSource() 
{
TElASN1DataSource Result=null;
  if (getEncryptedContentPartCount() == 0)
    FEncryptedContentParts.add(new TElASN1DataSource());
  Result = getEncryptedContentPart(0);

  return Result;
}

  public final byte[] getEncryptedContent() 
{
byte[] Result = SBUtils.emptyArray();
int i;

  // Joins all parts in list order; with no parts the result is the empty array.
  for(i = 0; i <=  FEncryptedContentParts.getCount() - 1; i ++)
    {
    	 Result = SBBufferUtils.sbConcatArrays(Result,((TElASN1DataSource)FEncryptedContentParts.getItem(i)).toBuffer());
}

  return Result;
}

  public final TElASN1DataSource getEncryptedContentPart(int aIndex) 
{
TElASN1DataSource Result=null;
  // Unlike getDataSource, this has no range check: the index goes straight to getItem.
  Result = (TElASN1DataSource)FEncryptedContentParts.getItem(aIndex);

  return Result;
}

  public final int getEncryptedContentPartCount() 
{
int Result = 0;
  Result = FEncryptedContentParts.getCount();
  return Result;
}

  public final void setContentType(byte[] value) 
{
FContentType = SBBufferUtils.cloneArray(value);
}

  public final void setContentEncryptionAlgorithm(byte[] value) 
{
FContentEncryptionAlgorithm = SBBufferUtils.cloneArray(value);
}

  public final void setContentEncryptionAlgorithmParams(byte[] value) 
{
FContentEncryptionAlgorithmParams = SBBufferUtils.cloneArray(value);
}

  /**
   * Replaces all parts with a single part over value.
   */
  public final void setEncryptedContent(byte[] value) 
{
clearContentParts();
  addContentPart(value);
}

  public byte[] getContentType(){ return FContentType; }
  public byte[] getContentEncryptionAlgorithm(){ return FContentEncryptionAlgorithm; }
  public byte[] getContentEncryptionAlgorithmParams(){ return FContentEncryptionAlgorithmParams; }
  public boolean getUseImplicitContentEncoding(){ return FUseImplicitContentEncoding; }
  public void setUseImplicitContentEncoding(boolean value){ FUseImplicitContentEncoding = value; }

public TElPKCS7EncryptedContent() 
{
  super();

  FEncryptedContentParts = new ArrayList();
  FUseImplicitContentEncoding = false;
}

static 
{
fpc_init_typed_consts_helper();
}

public static 	void fpc_init_typed_consts_helper() {}
			
		}
