package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBUtils;

/**
 * A stored file object with size, ETag and modification time on top of the common storage object
 * fields.
 */
public class TElFileDataStorageObject extends TElCustomDataStorageObject
{
  protected long FSize;
  
  
  public long getSize()
  {
    return FSize;
  }
  
  
  protected byte[] FETag;
  
  
  public byte[] getETag()
  {
    return FETag;
  }
  
  
  protected Date FModificationTime;
  
  
  public Date getModificationTime()
  {
    return FModificationTime;
  }
  
  
  /**
   * Starts with no security handler, zero size and an empty name.
   */
  public TElFileDataStorageObject()
  {
    super();
    FHandler = null;
    FSize = 0L;
    FName = "";
    FSecured = false;
  }
  
  
  /**
   * Destroys the object. This method should not be called directly.
   * Use TElFileDataStorageObject.Free (from TObject)in stead.
   */
  @Override
  public void Destroy()
  {
    // The handler is owned by this object and freed with it.
    Object[] os = {FHandler};
    SBUtils.freeAndNil(os);
    FHandler = (TElCustomDataStorageSecurityHandler) os[0];
    // Name and ETag are released through SBUtils before the base class is destroyed.
    String[] ss = new String[] {FName};
    SBUtils.releaseString(ss);
    FName = ss[0];
    byte[][] bs = new byte[][] {FETag};
    SBUtils.releaseArray(bs);
    FETag = bs[0];
    super.Destroy();
  }
  
  
  /**
   * Assigns the given file data storage object to the current one.
   * The object to assign must be of type <link TElFileDataStorageObject>
   * accessible through AObject parameter.
   * 
   * @param aObject The object to assign to the current one.
   * 			 
   */
  @Override
  public void assign(TElCustomDataStorageObject aObject)
  {
    // Only another TElFileDataStorageObject is accepted; any other type throws 129030.
    if (!(aObject instanceof TElFileDataStorageObject))
      throw new EElFileDataStorageError(129030, "Bad parameters");
    
    super.assign(aObject);
    TElFileDataStorageObject aObjectT = (TElFileDataStorageObject) aObject;
    FSize = aObjectT.FSize;
    FName = aObjectT.FName;
    FETag = (aObjectT.FETag == null) ? null : aObjectT.FETag.clone();
    FModificationTime = (aObjectT.FModificationTime == null) ? null : (Date) aObjectT.FModificationTime.clone();
  }
  
  
  @Override
  public TElCustomDataStorageObject clone()
  {
    // The copy gets exactly what assign copies from this object.
    TElFileDataStorageObject result = new TElFileDataStorageObject();
    result.assign(this);
    return result;
  }
  
  
}
