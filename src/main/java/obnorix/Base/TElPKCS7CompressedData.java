/*
 * Holds a PKCS#7 compressed-data structure: version, content type, a fragment size, and the
 * compressed content as an ordered list of owned TElASN1DataSource parts. Parts are added by clone
 * or from a buffer, read back one by one or joined by getCompressedContent, and freed by
 * clearContentParts and Destroy.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElPKCS7CompressedData  extends   DestructibleObject 
{
  int FVersion;
  byte[] FContentType;
  ArrayList FCompressedContentParts;
  int FFragmentSize;
  TElPKCS7Message FOwner;
  /**
   * Appends a new source filled by clone from aPart, so the list does not hold the caller's
   * object.
   */
  public final int addContentPart(TElASN1DataSource aPart) 
{
int Result = 0;
  TElASN1DataSource APart2;
  APart2 = new TElASN1DataSource();
  aPart.clone(APart2);
  Result = FCompressedContentParts.add_2(APart2);
  return Result;
}

  public final int addContentPart(byte[] aBuffer) 
{
int Result = 0;
  TElASN1DataSource APart;
  APart = new TElASN1DataSource();
  APart.init(aBuffer);
  Result = FCompressedContentParts.add_2(APart);
  return Result;
}

  @Override
  public void Destroy() 
{
  // Parts are freed while the list still refers to them, and the list itself is freed after.
  clearContentParts();
{Object[] parts = {FCompressedContentParts}; SBUtils.freeAndNil(parts); FCompressedContentParts = (ArrayList)parts[0];}
  super.Destroy();
}

  public final void clearContentParts() 
{
int i;

  for(i = 0; i <=  FCompressedContentParts.getCount() - 1; i ++)
    {
{Object[] part = {(TElASN1DataSource)FCompressedContentParts.getItem(i)}; SBUtils.freeAndNil(part);}
}

  FCompressedContentParts.clear();
}

  public final byte[] getCompressedContent() 
{
byte[] Result = SBUtils.emptyArray();
int i;

  for(i = 0; i <=  FCompressedContentParts.getCount() - 1; i ++)
    {
    	 // Concatenates every part in list order; with no parts the result is the empty array.
    	 Result = SBBufferUtils.sbConcatArrays(Result,((TElASN1DataSource)FCompressedContentParts.getItem(i)).toBuffer());
}

  return Result;
}

  public final TElASN1DataSource getCompressedContentPart(int aIndex) 
{
TElASN1DataSource Result=null;
  // A negative or too-large index returns null instead of reaching getItem.
  if (aIndex < 0 || FCompressedContentParts.getCount() <= aIndex)
    Result = null;
  else
    Result = (TElASN1DataSource)FCompressedContentParts.getItem(aIndex);

  return Result;
}

  public final int getCompressedContentPartCount() 
{
int Result = 0;
  Result = FCompressedContentParts.getCount();
  return Result;
}

  /**
   * Adds an empty part when there is none, then returns part 0.
   */
  public final TElASN1DataSource getDataSource() 
{
TElASN1DataSource Result=null;
  if (getCompressedContentPartCount() == 0)
    FCompressedContentParts.add(new TElASN1DataSource());
  Result = getCompressedContentPart(0);

  return Result;
}

  public final boolean saveToBuffer(byte[][] ABuffer, int aOffset, int[] ABufferSize) 
{
boolean Result = false;

  return Result;
}

  /**
   * Drops all existing parts and keeps value as the only one.
   */
  public final void setCompressedContent(byte[] value) 
{
clearContentParts();
  addContentPart(value);
}

  public final void setContentType(byte[] value) 
{
FContentType = SBBufferUtils.cloneArray(value);
}

  public int getVersion(){ return FVersion; }
  public void setVersion(int value){ FVersion = value; }
  public byte[] getContentType(){ return FContentType; }
  public int getFragmentSize(){ return FFragmentSize; }
  public void setFragmentSize(int value){ FFragmentSize = value; }

/**
 * Content type starts as the empty array rather than null, and FOwner starts null.
 */
public TElPKCS7CompressedData() 
{
  super();

  FVersion = 0;
  FContentType = SBUtils.emptyArray();
  FCompressedContentParts = new ArrayList();
  // The default fragment size is 0x10000, that is 65536.
  FFragmentSize = 0x10000;
  FOwner = null;
}

static 
{
fpc_init_typed_consts_helper();
}

public static 	void fpc_init_typed_consts_helper() {}
			
		}
