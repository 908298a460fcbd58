/*
 * Represents a stored file, keeping its SHA-1, version number and a comments collection next to
 * the base object state. Reads and writes go through the owning storage. write wraps id, name,
 * ETag and modify time in a params object that is freed afterwards. create builds an instance
 * through the static create__fpcvirtualclassmethod__ of the class it is given, so a subclass
 * declaring its own copy of that method is built instead. load fills the base fields first, then
 * the file-specific ones.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBLong;

public class TElBoxFile extends TElBoxDataStorageObject
{
  protected String FVersionNumber;
  protected TElBoxComments FComments;
  protected String FSha1;

  /**
   * Typed wrapper that casts the reflected call's result to TElBoxFile.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker
  {
    public CreateInvoker(MethodRecord m)
    {
      super(m);
    }

    public CreateInvoker(Object declarer, String methodName, Class<?>[] args)
    {
      super(declarer, methodName, args);
    }

    public CreateInvoker()
    {
      super();
    }

    public final TElBoxFile invoke(obnorix.Cloud.TElBoxDataStorage storage)
    {
      return (TElBoxFile)invokeObjectFunc(new Object[]{storage});
    }

  } /*CreateInvoker*/

  // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
  public static TElBoxFile create(Class typeOfObject, TElBoxDataStorage storage)
  {
    CreateInvoker cinvoker = new CreateInvoker();
    // The invoker is bound to the target class's method and copied into cinvoker before the call.
    new CreateInvoker(typeOfObject, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElBoxDataStorage.class}).fpcDeepCopy(cinvoker);
    return cinvoker.invoke(storage);
  }

  public static TElBoxFile create__fpcvirtualclassmethod__(Class typeOfObject, TElBoxDataStorage storage)
  {
    return new TElBoxFile(storage);
  }

  /**
   * The comments collection is created here with this file as its owner, and Destroy frees it.
   */
  public TElBoxFile(TElBoxDataStorage storage)
  {
    super(storage);
    FComments = new TElBoxComments(this);
    FSha1 = SBStrUtils.EmptyString;
  }

  public TElBoxFile()
  {
  }

  @Override
  public void Destroy()
  {
    Object[] comments = {FComments};
    SBUtils.freeAndNil(comments);
    FComments = (TElBoxComments)comments[0];
    String[] sha1 = new String[1];
    ArrayHelper.initStringArray(sha1, 0);
    sha1[0] = FSha1;
    SBUtils.releaseString(sha1);
    FSha1 = sha1[0];
    super.Destroy();
  }

  public final void read(TElStream stream) throws ClassNotFoundException
  {
    getStorage().readObject(this, stream);
  }

  /**
   * Returns how many bytes readBlock reports through the out-parameter, which starts at 0.
   * Example: offset 100 and count 50 asks for up to 50 bytes starting at byte 100.
   */
  public final long read(long offset, long count, TElStream stream)
  {
    TSBLong readNow = new TSBLong();
    TSBLong.assign(0L).fpcDeepCopy(readNow);
    getStorage().readBlock(this, stream, offset, count, readNow);
    return readNow.value;
  }

  public final void write(TElStream stream, Date modifyTime, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
  {
    // The current ETag goes with the write; params is freed in finally even if the write throws.
    TElBoxWriteParams params = new TElBoxWriteParams(FID, FName, FETag, modifyTime);
    try
    {
      getStorage().dsWriteObject(stream, 0L, this, params, securityHandler);
    }
    finally
    {
      Object[] holder = {params};
      SBUtils.freeAndNil(holder);
      params = (TElBoxWriteParams)holder[0];
    }
  }

  /**
   * Uses the empty date as the modify time.
   */
  public final void write(TElStream stream, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
  {
    write(stream, SBDateUtils.emptyDateTime(), securityHandler);
  }

  @Override
  public void assign(TElCustomDataStorageObject value)
  {
    super.assign(value);
    // Comments and SHA-1 are copied only from another file; any other object type gets the base
    // copy alone.
    if (value instanceof TElBoxFile)
    {
      FComments.assign(((TElBoxFile)value).FComments);
      FSha1 = ((TElBoxFile)value).FSha1;
    }
  }

  @Override
  public TElCustomDataStorageObject clone()
  {
    TElBoxFile result;
    result = new TElBoxFile(FStorage);
    result.assign(this);
    return result;
  }

  public TElBoxComments getComments()
  {
    return FComments;
  }

  public String getSha1()
  {
    return FSha1;
  }

  public String getVersionNumber()
  {
    return FVersionNumber;
  }

  @Override
  public void load(TElJsonObject obj, boolean refresh)
  {
    super.load(obj, refresh);
    // Unlike the other loaded fields, these take the empty string as their fallback rather than
    // their current value.
    FSha1 = obj.getStringValue("sha1", SBStrUtils.EmptyString);
    FVersionNumber = obj.getStringValue("version_number", SBStrUtils.EmptyString);
    // A refresh keeps the comment items already held; only a full load drops them.
    if (!refresh)
    {
      FComments.clearItems();
    }
    // Only the count is taken from the JSON, defaulting to 0; the long is narrowed to int.
    FComments.FCount = (int)obj.getIntegerValue("comment_count", 0L);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
