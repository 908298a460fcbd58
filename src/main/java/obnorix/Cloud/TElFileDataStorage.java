/*
 * Stores named objects as files through a file-system adapter: each name maps to a data file under
 * the configured directory and, outside embedded metadata mode, to a sibling file of security
 * metadata bytes. Public wrappers pack names and an optional ETag into a TElFileDataStorageParams,
 * pass it to a ds* member and free it in a finally block. The ds* overrides resolve paths with
 * getFilenames and compare a supplied ETag with one built from modification time and size. The raw
 * read and write overrides copy bytes through a 64 KiB buffer and report progress, and the writes
 * store a refreshed ETag. The adapter is resolved on each call, with an owned disk adapter as the
 * default.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSFileTimes;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBLong;

public class TElFileDataStorage extends TElCustomDataStorage
{
  /**
   * Adapter supplied through setFileSystemAdapter; while it is null, currentFSAdapter returns
   * FDefaultFSAdapter instead. It is stored as given, and Destroy frees it along with the default
   * one.
   */
  protected TElCustomFileSystemAdapter FFileSystemAdapter;
  /**
   * Disk adapter created with each instance and used whenever no adapter has been set; Destroy
   * frees it even if it was never used.
   */
  protected TElCustomFileSystemAdapter FDefaultFSAdapter = new TElDiskFileSystemAdapter();
  /**
   * Root for all object paths. getFilenames and dsList append the adapter's path separator when it
   * is missing, and an empty value leaves each path as the bare object name plus suffix.
   */
  protected String FDirectory = SBStrUtils.EmptyString;
  /**
   * Suffix of data files. getFilenames adds a leading dot when it is missing, so "d" and ".d" both
   * give "report.d", and an empty value gives a file named just "report". dsList builds its search
   * pattern by the same rule.
   */
  protected String FDataFileExtention = ".d";
  /**
   * Suffix of metadata files, with the same dot rule as the data suffix. Outside embedded mode
   * getFilenames throws when this suffix makes the metadata path equal the data path, so the two
   * suffixes must differ.
   */
  protected String FMedataFileExtension = ".md";

  static
  {
    // The hook called here has an empty body, so loading the class does no further setup.
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Stores the reference only; passing null sends later calls back to the owned disk adapter.
   * Destroy frees whatever is stored here, so the storage ends the adapter's lifetime.
   */
  public final void setFileSystemAdapter(TElCustomFileSystemAdapter Value)
  {
    FFileSystemAdapter = Value;
  }
  
  /**
   * Every file operation in the class calls this at the point of use rather than caching the
   * adapter, so a change made through setFileSystemAdapter between operations takes effect on the
   * next one.
   */
  public final TElCustomFileSystemAdapter currentFSAdapter() 
  {
    TElCustomFileSystemAdapter result;
    result = (FFileSystemAdapter == null) ? FDefaultFSAdapter : FFileSystemAdapter;
    return result;
  }

  /**
   * Opens the file, asks the adapter for its size through the handle, then closes it again,
   * logging the path and the result when dumping is on. Each ETag computation and each secured
   * check goes through here, so each one costs an open and a close of the file.
   */
  public final long getFileSystemAdapterFileSize(String path) 
  {
    long result = 0;
    TElVFSOutputFileHandle fi = null;
    int ec = 0;
    TElCustomFileSystemAdapter FSA = null;
    // Debug output runs only when a global dumper exists and its level has a nonzero ordinal. The
    // same guard comes before every dump in the class, so with no dumper these blocks cost one
    // comparison.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("Path: ", path, out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "GetFileSystemAdapterFileSize", out_dump[0]);
    }
    
    FSA = currentFSAdapter();
    fi = new TElVFSOutputFileHandle();
    // The return code is checked before the handle is read, so any nonzero code raises
    // EElFileDataStorageError and the try block below is entered only for an opened handle.
    ec = FSA.fileOpen(path, 1, TSBFileShareMode.ssmDenyWrite, fi);
    checkFileSystemAdapterError(ec);
    DestructibleObject handle = fi.Handle;
    try
    {
      result = FSA.fileGetSize(handle);
    }
    finally
    {
      // Closing in finally releases the handle even when fileGetSize throws, so the file is not
      // left held open.
      FSA.fileClose(handle);
    }
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "GetFileSystemAdapterFileSize", out_dump[0]);
    }
    return result;
  }

  /**
   * Builds the ETag from the file's modification time and a fresh size lookup. composeETag is
   * given only these two values, so a write that leaves both unchanged yields the same tag. The
   * raw read, write and delete paths compare or store tags made this way.
   */
  public final byte[] recalculateETag(String filename) 
  {
    byte[] result = new byte[0];
    TElVFSFileTimes times = null;
    TElCustomFileSystemAdapter FSA = null;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("Filename: ", filename, out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "RecalculateETag", out_dump[0]);
    }
    
    FSA = currentFSAdapter();
    times = new TElVFSFileTimes();
    // Fills times from the adapter; the size is then read through a separate open in
    // getFileSystemAdapterFileSize, so the two values come from two separate adapter calls.
    FSA.fileGetTimes(filename, times);
    long sz = getFileSystemAdapterFileSize(filename);
    result = SBFileDataStorage.composeETag(times.ModificationTime, sz);
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "RecalculateETag", "Result:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "RecalculateETag", result, 0, (result != null) ? result.length : 0);
    }
    return result;
  }

  /**
   * Zero is the only value treated as success. Any other value raises EElFileDataStorageError with
   * one fixed code and message, so the adapter's own code is visible only in the debug dump above.
   * Every adapter result passed through here becomes an exception on failure.
   */
  public final void checkFileSystemAdapterError(int ErrCode)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("ErrCode: ", SBStrUtils.intToStr(ErrCode), out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "CheckFileSystemAdapterError", out_dump[0]);
    }
    switch (ErrCode)
    {
    	case 0:
    		break;
    	default:
    		throw new EElFileDataStorageError(129055, "Storage file is inaccessible");
    }
  }

  // Builds the name of a copy: "<name>.copy" for the first one, "<name>.copy.<n>" afterwards
  public static final String getNextObjName(FileDataStorageDsRawCopyObjectVars nestedVars, String ObjName, int Counter) 
  {
    String result = null;
    // Counter 0 gives "report.copy", 1 gives "report.copy.1" and 2 gives "report.copy.2"; no name
    // ends in ".copy.0". The counter comes from the name search in dsRawCopyObject.
    if (Counter != 0)
    {
      String[] out_result = new String[1];
      ArrayHelper.initStrings(out_result, 0);
      out_result[0] = "";
      ArrayHelper.concatAll(out_result, new String[] {ObjName, ".copy.", SBStrUtils.intToStr(Counter)});
      result = out_result[0];
    }
    else
    {
      String[] out_result = new String[1];
      ArrayHelper.initStrings(out_result, 0);
      out_result[0] = "";
      ArrayHelper.concat(ObjName, ".copy", out_result);
      result = out_result[0];
    }
    
    return result;
  }

  /** Whether the storage holds a file for the object name (the copy's name search asks). */
  final boolean objectExists(String ObjName)
  {
    String[] objFile = {""};
    String[] metadataFile = {""};
    // Only the data file path is tested, so a metadata file left without its data file does not
    // block the name. In embedded mode the metadata path comes back empty anyway.
    getFilenames(ObjName, objFile, metadataFile);
    return currentFSAdapter().fileExists(objFile[0]);
  }

  /**
   * Frees both adapters and releases the directory string before the base destructor runs. The
   * adapter set by the caller is freed here too, so it must not be used or freed elsewhere once
   * the storage is destroyed.
   */
  @Override
  public void Destroy()
  {
    // freeAndNil takes a one-element array so that it can clear the reference. The field is read
    // back from the array, which leaves it null afterwards.
    Object[] out_default = {FDefaultFSAdapter};
    SBUtils.freeAndNil(out_default);
    FDefaultFSAdapter = (TElCustomFileSystemAdapter)out_default[0];
    
    Object[] out_adapter = {FFileSystemAdapter};
    SBUtils.freeAndNil(out_adapter);
    FFileSystemAdapter = (TElCustomFileSystemAdapter)out_adapter[0];
    String[] out_dir = new String[1];
    ArrayHelper.initStrings(out_dir, 0);
    out_dir[0] = FDirectory;
    SBUtils.releaseString(out_dir);
    FDirectory = out_dir[0];
    // The base Destroy runs last, after this class has dropped its own fields.
    super.Destroy();
  }
  
  /**
   * Returns a new object describing the named data file, or null when that file does not exist.
   * The temporary params are freed in finally whether or not dsAcquireObject throws, and the
   * returned object does not refer to them.
   */
  public final TElFileDataStorageObject acquireObject(String name) 
  {
    TElFileDataStorageObject result = null;
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams(name);
    try
    {
      // The cast holds because dsAcquireObject as written in this class creates only
      // TElFileDataStorageObject instances or returns null.
      result = (TElFileDataStorageObject)dsAcquireObject(fileParams);
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
    return result;
  }

  /**
   * Copies srcObjName to destObjName through the inherited dsCopyObject and keeps nothing. The new
   * object, and any handler reported back through the slot, are both freed before returning. The
   * handler argument is passed in unchanged.
   */
  public final void copyObject(String srcObjName, String destObjName, TElCustomDataStorageSecurityHandler handler) 
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams(srcObjName, destObjName);
    try
    {
      TElCustomDataStorageObject[] out = {null};
      TElCustomDataStorageSecurityHandler[] out_Handler = {null};
      // The first argument is null, so the source is identified by the name in the params; the
      // second name in the params gives the destination.
      out[0] = dsCopyObject(null, fileParams, out_Handler, handler);
      // Only a handler actually returned through the slot is freed; the caller's own handler
      // argument is not touched here.
      if (out_Handler[0] != null)
      {
        Object[] out_h = {out_Handler[0]};
        SBUtils.freeAndNil(out_h);
        out_Handler[0] = (TElCustomDataStorageSecurityHandler)out_h[0];
      }
      Object[] out_obj = {out[0]};
      SBUtils.freeAndNil(out_obj);
      out[0] = (TElCustomDataStorageObject)out_obj[0];
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }
  
  /**
   * With no ETag in the params, dsDeleteObject skips the precondition check. It removes the data
   * file and, outside embedded mode, the metadata file. A missing object is not an error.
   */
  public final void deleteObject(String name)
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams(name);
    try
    {
      TElCustomDataStorageObject[] out = {null};
      // The slot is null, so dsDeleteObject takes the name from the params and leaves the slot
      // alone.
      dsDeleteObject(out, fileParams);
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }

  /**
   * Deletes only if the stored object still matches ETag. When the data file exists and ETag is
   * non-empty, a mismatch throws EElPreconditionFailedFileDataStorageError carrying the current
   * tag, and nothing is deleted. A null or empty ETag behaves like the name-only overload.
   */
  public final void deleteObject(String objID, byte[] ETag) 
  {
    // The empty second argument fills the other-name slot, which deletion does not read.
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams(objID, "", ETag);
    try
    {
      TElCustomDataStorageObject[] out = {null};
      dsDeleteObject(out, fileParams);
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }

  /**
   * Reads the named object into output through the inherited dsReadObject, with no object and no
   * expected tag. A handler returned through the slot is not handed to the caller; it is freed
   * once the read finishes.
   */
  public final void readObject(String objID, TElStream output) 
      throws ClassNotFoundException 
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams(objID);
    try
    {
      TElCustomDataStorageSecurityHandler[] out_Handler = {null};
      dsReadObject(output, null, fileParams, out_Handler);
      if (out_Handler[0] != null)
      {
        Object[] out_h = {out_Handler[0]};
        SBUtils.freeAndNil(out_h);
        out_Handler[0] = (TElCustomDataStorageSecurityHandler)out_h[0];
      }
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }

  /**
   * Same as the two-argument read, but ETag goes into the params so the read can be refused when
   * the stored object has changed.
   */
  public final void readObject(String objID, TElStream output, byte[] ETag) 
      throws ClassNotFoundException 
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams(objID, "", ETag);
    try
    {
      TElCustomDataStorageSecurityHandler[] out_Handler = {null};
      dsReadObject(output, null, fileParams, out_Handler);
      if (out_Handler[0] != null)
      {
        Object[] out_h = {out_Handler[0]};
        SBUtils.freeAndNil(out_h);
        out_Handler[0] = (TElCustomDataStorageSecurityHandler)out_h[0];
      }
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }
  
  /**
   * The object supplies the name, so the params carry an empty one. Its handler seeds the slot. If
   * dsReadObject places a different non-null handler there, the old handler is freed and the
   * object takes ownership of the new one.
   */
  public final void readObject(TElFileDataStorageObject object, TElStream output) 
      throws ClassNotFoundException 
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams("");
    try
    {
      TElCustomDataStorageSecurityHandler[] out_Handler = {object.FHandler};
      dsReadObject(output, object, fileParams, out_Handler);
      // Both tests are needed: a null slot keeps the object's handler, and the same reference
      // coming back must not be freed because the object still holds it.
      if (out_Handler[0] != null)
        if (out_Handler[0] != object.FHandler)
        {
          Object[] out_old = {object.FHandler};
          SBUtils.freeAndNil(out_old);
          object.FHandler = out_Handler[0];
        }
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }

  /**
   * Encodes StrValue as UTF-8 into a memory stream and writes that as the object's content. A null
   * byte array writes nothing, which gives an empty object.
   */
  public final void writeObject(String objID, String StrValue, TElCustomDataStorageSecurityHandler sHandler) 
      throws ClassNotFoundException 
  {
    TElMemoryStream strm = new TElMemoryStream();
    try
    {
      byte[] strVal = SBStrUtils.strToUTF8(StrValue);
      strm.write(strVal, 0, (strVal != null) ? strVal.length : 0);
      // Rewinds after filling; without this the stream overload would start reading at the end and
      // find nothing.
      strm.setPosition(0L);
      writeObject(objID, strm, sHandler);
    }
    finally
    {
      Object[] out_strm = {strm};
      // The memory stream is freed even when the write throws.
      SBUtils.freeAndNil(out_strm);
      strm = (TElMemoryStream)out_strm[0];
    }
  }

  /**
   * Writes the stream's content under objID through the inherited dsWriteObject, without an ETag
   * precondition.
   */
  public final void writeObject(String objID, TElStream input, TElCustomDataStorageSecurityHandler sHandler) 
      throws ClassNotFoundException 
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams(objID);
    try
    {
      dsWriteObject(input, 0L, null, fileParams, sHandler);
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }

  /**
   * Like the stream overload, but ETag goes into the params so the write can be refused when the
   * stored object no longer matches it.
   */
  public final void writeObject(String objID, TElStream input, byte[] ETag, TElCustomDataStorageSecurityHandler sHandler) 
      throws ClassNotFoundException 
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams(objID, "", ETag);
    try
    {
      dsWriteObject(input, 0L, null, fileParams, sHandler);
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }

  /**
   * After the write, copies the new tag that the write left in the params into result, so callers
   * can use it as the expected tag of their next call. A null result just skips the copy.
   */
  public final void writeObject(String objID, TElStream input, byte[] ETag, TElCustomDataStorageSecurityHandler sHandler, TElFileDataStorageWriteObjectResult result) 
      throws ClassNotFoundException 
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams(objID, "", ETag);
    try
    {
      dsWriteObject(input, 0L, null, fileParams, sHandler);
      // The tag must be read here, before the finally block frees the params. The raw write
      // overrides in this class set FNewETag from recalculateETag.
      if (result != null)
        result.FETag = fileParams.getNewETag();
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }

  /**
   * Writes to the file of an existing object; the object supplies the name, so the params carry an
   * empty one.
   */
  public final void writeObject(TElFileDataStorageObject object, TElStream input, TElCustomDataStorageSecurityHandler sHandler) 
      throws ClassNotFoundException 
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams("");
    try
    {
      dsWriteObject(input, 0L, object, fileParams, sHandler);
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }
  
  /**
   * Object-based write with an expected tag in the params, so the write can be refused when the
   * object's file no longer matches it.
   */
  public final void writeObject(TElFileDataStorageObject object, TElStream input, byte[] ETag, TElCustomDataStorageSecurityHandler sHandler) 
      throws ClassNotFoundException 
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams("", "", ETag);
    try
    {
      dsWriteObject(input, 0L, object, fileParams, sHandler);
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }

  /**
   * Writes a block of input to the named object through the inherited dsWriteBlock. The caller's
   * TSBLong is copied into a one-element array and back, so its starting value goes in and the
   * final count comes out. If dsWriteBlock throws, written keeps its old value.
   */
  public final void writeBlock(String objID, TElStream input, TElCustomDataStorageSecurityHandler sHandler, long size, TSBLong written) 
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams(objID);
    try
    {
      // The full size of input is measured here and passed on next to the caller's size.
      long streamSize = SBStreams.streamSize(input);
      long[] out_written = new long[] {written.value};
      dsWriteBlock(input, streamSize, size, out_written, null, fileParams, sHandler);
      written.value = out_written[0];
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }
  
  /**
   * Returns a security handler rebuilt from the object's stored metadata, or null when the object
   * has none. Outside embedded mode the metadata comes from the sibling file via dsGetSecMetadata;
   * in embedded mode the inherited dsGetEmbSecMetadata reads it.
   */
  public final TElCustomDataStorageSecurityHandler getProtectionInfo(String ObjName) 
  {
    TElCustomDataStorageSecurityHandler result = null;
    byte[] custMetadata = new byte[0];
    boolean exists = false;
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams(ObjName);
    try
    {
      if (!FEmbeddedMetadataMode)
      {
        byte[][] out_SecMetadata = {custMetadata};
        exists = dsGetSecMetadata(null, fileParams, out_SecMetadata);
        custMetadata = out_SecMetadata[0];
      }
      else
      {
        byte[][] out_SecMetadata = {custMetadata};
        exists = dsGetEmbSecMetadata(null, fileParams, out_SecMetadata);
        custMetadata = out_SecMetadata[0];
      }
      
      // For dsGetSecMetadata, a false result means the data file is absent. Either way a false
      // result is raised as "Object does not exist", so a null return means an existing object
      // with empty metadata.
      if (!exists)
        throw new EElDataStorageError("Object does not exist");
      
      // Empty metadata bytes give a null handler; only non-empty bytes reach the factory.
      if (custMetadata != null && custMetadata.length > 0)
        result = SBDataStorage.dataStorageSecurityHandlersFactory().createInstanceFromMetadata(custMetadata);
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
    
    return result;
  }
  
  /**
   * Returns only the explicitly set adapter, so null here means the default disk adapter is in
   * use; currentFSAdapter gives the adapter actually used.
   */
  public TElCustomFileSystemAdapter getFileSystemAdapter()
  {
    return FFileSystemAdapter;
  }
  
  public String getDataFileExtension()
  {
    return FDataFileExtention;
  }
  
  /**
   * Applies to all later path computations. Files stored under the old suffix are not renamed and
   * are no longer found under their names.
   */
  public void setDataFileExtension(String Value)
  {
    FDataFileExtention = Value;
  }
  
  public String getDirectory()
  {
    return FDirectory;
  }
  
  /**
   * A trailing separator is optional, since path building appends one when it is missing. Existing
   * files are not moved.
   */
  public void setDirectory(String Value)
  {
    FDirectory = Value;
  }
  
  @Override
  public boolean getEmbeddedMetadataMode()
  {
    return super.getEmbeddedMetadataMode();
  }
  
  @Override
  public void setEmbeddedMetadataMode(boolean Value)
  {
    super.setEmbeddedMetadataMode(Value);
  }
  
  public String getMedataFileExtension()
  {
    return FMedataFileExtension;
  }
  
  /**
   * The clash with the data suffix is checked only in getFilenames, so a bad value surfaces as an
   * exception at the next operation rather than here.
   */
  public void setMedataFileExtension(String Value)
  {
    FMedataFileExtension = Value;
  }

  public static void fpc_init_typed_consts_helper() 
  {
  }

  /**
   * Builds a TElFileDataStorageObject for the named data file, filling size, name, modification
   * time, ETag and the secured flag. It returns null when the data file is absent. The name always
   * comes from params here, because no object is passed in.
   */
  @Override
  public TElCustomDataStorageObject dsAcquireObject(DestructibleObject params) 
  {
    TElCustomDataStorageObject result = null;
    TElFileDataStorageParams o_params = null;
    String objName = "";
    String objFile = "";
    String metadataFile = "";
    int ec = 0;
    TElCustomFileSystemAdapter FSA = null;
    TElFileDataStorageObject item = null;
    TElVFSFileTimes times = null;
    
    FSA = currentFSAdapter();
    dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
    if (params == null)
      throw new EElFileDataStorageError(129030, "Bad parameters");
    
    o_params = (TElFileDataStorageParams)params;
    objName = o_params.getObjName();
    String[] out_ObjFile = new String[1];
    ArrayHelper.initStrings(out_ObjFile, 0);
    out_ObjFile[0] = "";
    String[] out_ObjMetadataFile = new String[1];
    ArrayHelper.initStrings(out_ObjMetadataFile, 0);
    out_ObjMetadataFile[0] = "";
    getFilenames(objName, out_ObjFile, out_ObjMetadataFile);
    objFile = out_ObjFile[0];
    metadataFile = out_ObjMetadataFile[0];
    // A missing data file is not an error here: the result is null and dsFinishOperation still
    // runs.
    if (!FSA.fileExists(objFile))
    {
      result = null;
    }
    else
    {
      item = new TElFileDataStorageObject();
      // The size comes from opening the file, so an unreadable file throws through
      // checkFileSystemAdapterError even though fileExists returned true.
      item.FSize = getFileSystemAdapterFileSize(objFile);
      item.FName = o_params.getObjName();
      item.FSecured = false;
      times = new TElVFSFileTimes();
      ec = FSA.fileGetTimes(objFile, times);
      // When the adapter cannot report times, the empty date is used instead, and the ETag is
      // still built from it and the size.
      if (ec == 0)
        item.FModificationTime = times.ModificationTime;
      else
      	item.FModificationTime = SBDateUtils.emptyDateTime();
      
      item.FETag = SBFileDataStorage.composeETag(item.FModificationTime, item.FSize);
      // Secured means a separate metadata file exists with a nonzero size, so an empty metadata
      // file counts as unsecured. In embedded mode the flag stays false here.
      if (!FEmbeddedMetadataMode)
        if (FSA.fileExists(metadataFile) && getFileSystemAdapterFileSize(metadataFile) > 0)
          item.FSecured = true;
      
      result = item;
    }
    
    
    dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
    // Dumps only a found object; a null result logs nothing.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("Result Name: ", result.getName(), out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSAcquireObject", out_dump[0]);
      String[] out_dump1 = new String[1];
      ArrayHelper.initStrings(out_dump1, 0);
      out_dump1[0] = "";
      ArrayHelper.concat("Result Secured: ", SBUtils.sbBoolToStr(result.getSecured()), out_dump1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSAcquireObject", out_dump1[0]);
      String[] out_dump2 = new String[1];
      ArrayHelper.initStrings(out_dump2, 0);
      out_dump2[0] = "";
      ArrayHelper.concat("Result RawSize: ", SBStrUtils.intToStr(result.getRawSize()), out_dump2);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSAcquireObject", out_dump2[0]);
    }
    
    return result;
  }

  /**
   * Deletes the data file and, outside embedded mode, the metadata file, after an optional ETag
   * check. A name that matches no files completes without error.
   */
  @Override
  public void dsDeleteObject(TElCustomDataStorageObject[] object, DestructibleObject params) 
  {
    TElFileDataStorageParams o_params = null;
    String objName = "";
    String objFile = "";
    String metadataFile = "";
    byte[] curFSETag = new byte[0];
    TElVFSFileTimes times = null;
    long dataSize = 0;
    TElCustomFileSystemAdapter FSA = null;
    
    FSA = currentFSAdapter();
    SBUtils.emptyArray();
    dsStartOperation(TSBDataStorageOperation.dsoDelete);
    // A given object takes priority: its name is used, and params are needed only when the slot is
    // empty.
    if (object[0] == null)
    {
      if (params == null)
        throw new EElFileDataStorageError(129030, "Bad parameters");
      
      o_params = (TElFileDataStorageParams)params;
      objName = o_params.getObjName();
    }
    else
    	objName = object[0].getName();
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("ObjName: ", objName, out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSDeleteObject", out_dump[0]);
    }
    
    String[] out_ObjFile = new String[1];
    ArrayHelper.initStrings(out_ObjFile, 0);
    out_ObjFile[0] = "";
    String[] out_ObjMetadataFile = new String[1];
    ArrayHelper.initStrings(out_ObjMetadataFile, 0);
    out_ObjMetadataFile[0] = "";
    getFilenames(objName, out_ObjFile, out_ObjMetadataFile);
    objFile = out_ObjFile[0];
    metadataFile = out_ObjMetadataFile[0];
    // The ETag check needs both an existing data file and params. A non-empty tag is compared by
    // content with one rebuilt from the current time and size, and a mismatch throws before
    // anything is removed.
    if (FSA.fileExists(objFile) && params != null)
    {
      o_params = (TElFileDataStorageParams)params;
      byte[] eTag = o_params.getETag();
      if (eTag != null && eTag.length > 0)
      {
        times = new TElVFSFileTimes();
        FSA.fileGetTimes(objFile, times);
        dataSize = getFileSystemAdapterFileSize(objFile);
        curFSETag = SBFileDataStorage.composeETag(times.ModificationTime, dataSize);
        if (!SBBufferUtils.compareContent(o_params.getETag(), curFSETag))
          throw new EElPreconditionFailedFileDataStorageError("Precondition failed", curFSETag);
      }
    }
    
    // The data file goes first and the metadata file second, so an exception between the two
    // leaves metadata without data.
    if (FSA.fileExists(objFile))
      FSA.fileDelete(objFile);
    
    // In embedded mode getFilenames returns an empty metadata path, so this step is skipped rather
    // than testing that path.
    if (!FEmbeddedMetadataMode)
    {
      if (FSA.fileExists(metadataFile))
        FSA.fileDelete(metadataFile);
    }
    
    // The caller's object is freed and its slot cleared even though the object was only used for
    // its name, so the caller must not use it afterwards.
    if (object[0] != null)
    {
      Object[] out_obj = {object[0]};
      SBUtils.freeAndNil(out_obj);
      object[0] = (TElCustomDataStorageObject)out_obj[0];
    }
    
    dsFinishOperation(TSBDataStorageOperation.dsoDelete);
  }

  /**
   * Lists the files in the directory that match the data suffix and adds one
   * TElFileDataStorageObject per file to objList. Each carries the size from the listing, a fresh
   * ETag and the secured flag. The method itself never clears objList; it only appends.
   */
  @Override
  public void dsList(DestructibleObject params, TElDataStorageObjectList objList) 
  {
    int i = 0;
    String fname = "";
    String objFile = "";
    String metadataFile = "";
    TElCustomFileSystemAdapter FSA = null;
    String dir = "";
    TElFileDataStorageObject item = null;
    TElVFSEntryInformationList ld = null;
    
    // The entry list is freed in finally, after the loop.
    ld = new TElVFSEntryInformationList();
    FSA = currentFSAdapter();
    dsStartOperation(TSBDataStorageOperation.dsoList);
    // dir is a local copy, so the separator appended in the loop changes only the copy. After the
    // first append the last character is already the separator, so the separator is added once.
    dir = FDirectory;
    String ext = SBStrUtils.stringIsEmpty(FDataFileExtention) ? "" : (SBStrUtils.stringStartsWith(FDataFileExtention, ".") ? FDataFileExtention : "." + FDataFileExtention);
    // The pattern follows FDataFileExtention, with a leading dot added as getFilenames does. The
    // trimming of listed names further down relies on that suffix.
    checkFileSystemAdapterError(FSA.enumDirectoryEntries(dir, "*" + ext, false, ld));
    try
    {
      // With an empty data suffix the pattern is "*", nothing is trimmed below, and every entry
      // the adapter returns becomes an item, whatever its name.
      for (int stop = ld.getCount() - 1, i_ = 0; i_ <= stop; i_++)
      {
        i = i_;
        if (dir != null && dir.length() > 0 && FSA.getPathSeparator() != dir.charAt(((dir == null) ? 0 : dir.length()) - 1))
        {
          String[] out_dir = new String[1];
          ArrayHelper.initStrings(out_dir, 0);
          out_dir[0] = dir;
          ArrayHelper.concat(dir, new String(new char[] {FSA.getPathSeparator()}), out_dir);
          dir = out_dir[0];
        }
        
        String[] out_fname = new String[1];
        ArrayHelper.initStrings(out_fname, 0);
        out_fname[0] = dir;
        ArrayHelper.concat(dir, ld.getItem(i).getName(), out_fname);
        fname = out_fname[0];
        item = new TElFileDataStorageObject();
        // The size comes from the directory entry, while the ETag below reopens the file, so the
        // two sizes are read at different moments.
        item.FSize = ld.getItem(i).getSize();
        item.FName = ld.getItem(i).getName();
        // The ETag is computed from the listed path itself, before the name is trimmed.
        item.FETag = recalculateETag(fname);
        // The enumeration pattern above ends in the data file suffix, so listed names end in it.
        // Keeping length minus the suffix length drops it, so "report.d" becomes "report". The bare
        // name is then fed back into getFilenames.
        item.FName = SBStrUtils.stringSubstring(item.FName, 1, ((item.FName == null) ? 0 : item.FName.length()) - ext.length());
        String[] out_ObjFile1 = new String[1];
        ArrayHelper.initStrings(out_ObjFile1, 0);
        out_ObjFile1[0] = objFile;
        String[] out_ObjMetadataFile1 = new String[1];
        ArrayHelper.initStrings(out_ObjMetadataFile1, 0);
        out_ObjMetadataFile1[0] = metadataFile;
        // The trimmed name is mapped back to paths here to find the object's metadata file.
        getFilenames(item.FName, out_ObjFile1, out_ObjMetadataFile1);
        objFile = out_ObjFile1[0];
        metadataFile = out_ObjMetadataFile1[0];
        // The secured flag follows the same rule as dsAcquireObject: an existing, non-empty
        // metadata file outside embedded mode.
        item.FSecured = false;
        if (!FEmbeddedMetadataMode)
          if (FSA.fileExists(metadataFile))
            if (getFileSystemAdapterFileSize(metadataFile) > 0)
              item.FSecured = true;
        
        item.addToList(objList);
      }
    }
    finally
    {
      Object[] out_ld = {ld};
      SBUtils.freeAndNil(out_ld);
      ld = (TElVFSEntryInformationList)out_ld[0];
    }
    
    dsFinishOperation(TSBDataStorageOperation.dsoList);
    // The dump covers the whole objList, including entries that were already there before this
    // call.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && objList != null)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSList", "ObjList:");
      for (int stop = objList.getCount() - 1, i_ = 0; i_ <= stop; i_++)
      {
        i = i_;
        String[] out_dump = new String[1];
        ArrayHelper.initStrings(out_dump, 0);
        out_dump[0] = "";
        ArrayHelper.concat("Name: ", objList.getObject(i).getName(), out_dump);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSList", out_dump[0]);
        String[] out_dump1 = new String[1];
        ArrayHelper.initStrings(out_dump1, 0);
        out_dump1[0] = "";
        ArrayHelper.concat("Secured: ", SBUtils.sbBoolToStr(objList.getObject(i).getSecured()), out_dump1);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSList", out_dump1[0]);
        String[] out_dump2 = new String[1];
        ArrayHelper.initStrings(out_dump2, 0);
        out_dump2[0] = "";
        ArrayHelper.concat("RawSize: ", SBStrUtils.intToStr(objList.getObject(i).getRawSize()), out_dump2);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSList", out_dump2[0]);
      }
    }
  }

  /**
   * Copies an object's data file to a new name. It then either writes SecMetadata as the copy's
   * metadata or copies the source metadata file, and returns a freshly acquired object for the
   * copy. With params null the destination name is searched for; otherwise it comes from the
   * params' other name.
   */
  @Override
  public TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject Source, DestructibleObject params, byte[] SecMetadata, boolean preserveAdditionalInfo, TSBDataStorageProgressFunc progressFunc) 
  {
    TElCustomDataStorageObject result = null;
    String srcObjName = "";
    String destObjName = "";
    String srcObjFile = "";
    String srcObjMetadataFile = "";
    String destObjFile = "";
    String destObjMetadataFile = "";
    TElCustomFileSystemAdapter FSA = null;
    TElVFSOutputFileStream fs = null;
    int i = 0;
    boolean written = false;
    
    FileDataStorageDsRawCopyObjectVars nestedVars = new FileDataStorageDsRawCopyObjectVars();
    progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", "SecMetadata:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", SecMetadata, 0, (SecMetadata != null) ? SecMetadata.length : 0);
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("PreserveMetadata: ", SBUtils.sbBoolToStr(preserveAdditionalInfo), out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", out_dump[0]);
    }
    
    // Rejected before any file is touched: embedded mode keeps no metadata file, so non-empty
    // SecMetadata has nowhere to go.
    if (FEmbeddedMetadataMode && SecMetadata != null && SecMetadata.length > 0)
    {
      throw new EElFileDataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
    }
    FSA = currentFSAdapter();
    fs = new TElVFSOutputFileStream();
    dsStartOperation(TSBDataStorageOperation.dsoCopy);
    // When Source is null the name comes from params, so the name search below, which needs params
    // null, is reached only with a Source object.
    if (Source == null)
    {
      if (params == null)
        throw new EElFileDataStorageError(129030, "Bad parameters");
      
      srcObjName = ((TElFileDataStorageParams)params).getObjName();
    }
    else
    	srcObjName = Source.getName();
    
    // Tries "x.copy", then "x.copy.1", "x.copy.2" and so on, stopping at the first name whose data
    // file is missing. For example, with "report.copy" and "report.copy.1" present, counters 0 and
    // 1 fail the test and destObjName becomes "report.copy.2". The loop ends only when a free name
    // is found.
    if (params == null)
    {
      i = 0;
      do
      {
        destObjName = getNextObjName(nestedVars, srcObjName, i);
        if (!objectExists(destObjName))
          written = true;
        else
        	i++;
      }
      while (!written);
    }
    else
    	destObjName = ((TElFileDataStorageParams)params).getOtherObjName();
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("SrcObjName: ", srcObjName, out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", out_dump[0]);
      String[] out_dump1 = new String[1];
      ArrayHelper.initStrings(out_dump1, 0);
      out_dump1[0] = "";
      ArrayHelper.concat("DestObjName: ", destObjName, out_dump1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", out_dump1[0]);
    }
    
    String[] out_ObjFile = new String[1];
    ArrayHelper.initStrings(out_ObjFile, 0);
    out_ObjFile[0] = srcObjFile;
    String[] out_ObjMetadataFile = new String[1];
    ArrayHelper.initStrings(out_ObjMetadataFile, 0);
    out_ObjMetadataFile[0] = srcObjMetadataFile;
    getFilenames(srcObjName, out_ObjFile, out_ObjMetadataFile);
    srcObjFile = out_ObjFile[0];
    srcObjMetadataFile = out_ObjMetadataFile[0];
    String[] out_ObjFile1 = new String[1];
    ArrayHelper.initStrings(out_ObjFile1, 0);
    out_ObjFile1[0] = destObjFile;
    String[] out_ObjMetadataFile1 = new String[1];
    ArrayHelper.initStrings(out_ObjMetadataFile1, 0);
    out_ObjMetadataFile1[0] = destObjMetadataFile;
    getFilenames(destObjName, out_ObjFile1, out_ObjMetadataFile1);
    destObjFile = out_ObjFile1[0];
    destObjMetadataFile = out_ObjMetadataFile1[0];
    // Any nonzero code from the adapter aborts with "Failed to copy object" before metadata is
    // handled. What happens to an existing destination file is up to the adapter's fileCopy.
    if (FSA.fileCopy(srcObjFile, destObjFile) != 0)
      throw new EElFileDataStorageError("Failed to copy object");
    
    if (!FEmbeddedMetadataMode)
    {
      // When not preserving, the given SecMetadata becomes the copy's metadata. A null or empty
      // value writes zero bytes, and dsAcquireObject treats a zero-size metadata file as
      // unsecured.
      if (!preserveAdditionalInfo)
      {
        // The metadata stream is opened with the same mode and share setting that dsSetSecMetadata
        // uses, and the adapter's code is checked before the stream is touched.
        checkFileSystemAdapterError(FSA.getFileStream(destObjMetadataFile, 4, TSBFileShareMode.ssmDenyWrite, fs));
        TElStream s = fs.Stream;
        try
        {
          s.write(SecMetadata, 0, (SecMetadata != null) ? SecMetadata.length : 0);
        }
        finally
        {
          Object[] out_s = {s};
          SBUtils.freeAndNil(out_s);
          s = (TElStream)out_s[0];
        }
      }
      else if (FSA.fileCopy(srcObjMetadataFile, destObjMetadataFile) != 0)
      {
        throw new EElFileDataStorageError("Failed to copy object");
      }
    }
    
    // The result is read back through acquireObject, so it reflects the copied files' size, time
    // and secured state. It is null if the copy's data file is not found.
    result = acquireObject(destObjName);
    dsFinishOperation(TSBDataStorageOperation.dsoCopy);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("Result Name: ", result.getName(), out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", out_dump[0]);
      String[] out_dump1 = new String[1];
      ArrayHelper.initStrings(out_dump1, 0);
      out_dump1[0] = "";
      ArrayHelper.concat("Result Secured: ", SBUtils.sbBoolToStr(result.getSecured()), out_dump1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", out_dump1[0]);
      String[] out_dump2 = new String[1];
      ArrayHelper.initStrings(out_dump2, 0);
      out_dump2[0] = "";
      ArrayHelper.concat("Result RawSize: ", SBStrUtils.intToStr(result.getRawSize()), out_dump2);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawCopyObject", out_dump2[0]);
    }
    
    return result;
  }
  
  /**
   * Copies Count bytes starting at Start from the object's data file into output, reporting
   * progress and storing the planned amount in BytesRead[0]. The name comes from object when one
   * is given, otherwise from params.
   */
  @Override
  public void dsRawReadBlock(long Start, long Count, TElStream output, long[] BytesRead, TElCustomDataStorageObject object, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) 
  {
    TSBDataStorageProgressFunc pfunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
    byte[] fileCustomMetadata = new byte[0];
    TElFileDataStorageParams o_params = null;
    String objName = "";
    String objFile = "";
    String objMetadataFile = "";
    byte[] curFSETag = new byte[0];
    TElCustomFileSystemAdapter FSA = null;
    TElStream s = null;
    TElVFSOutputFileStream fs = null;
    byte[] buf = null;
    long left = 0;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("Offset: ", SBStrUtils.intToStr(Start), out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", out_dump[0]);
      String[] out_dump1 = new String[1];
      ArrayHelper.initStrings(out_dump1, 0);
      out_dump1[0] = "";
      ArrayHelper.concat("Size: ", SBStrUtils.intToStr(Count), out_dump1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", out_dump1[0]);
    }
    
    FSA = currentFSAdapter();
    SBUtils.emptyArray();
    fs = new TElVFSOutputFileStream();
    dsStartOperation(TSBDataStorageOperation.dsoRead);
    if (object == null)
    {
      if (params == null)
        throw new EElFileDataStorageError(129030, "Bad parameters");
      
      o_params = (TElFileDataStorageParams)params;
      objName = o_params.getObjName();
    }
    else
    	objName = object.getName();
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("ObjName: ", objName, out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", out_dump[0]);
    }
    String[] out_ObjFile = new String[1];
    ArrayHelper.initStrings(out_ObjFile, 0);
    out_ObjFile[0] = objFile;
    String[] out_ObjMetadataFile = new String[1];
    ArrayHelper.initStrings(out_ObjMetadataFile, 0);
    out_ObjMetadataFile[0] = objMetadataFile;
    getFilenames(objName, out_ObjFile, out_ObjMetadataFile);
    objFile = out_ObjFile[0];
    objMetadataFile = out_ObjMetadataFile[0];
    // The tag check runs only for an existing file when params are given. A given
    // TElFileDataStorageObject gets its ETag refreshed even without an expected tag. A non-empty
    // expected tag that differs from the current one throws
    // EElPreconditionFailedFileDataStorageError with the current tag.
    if (FSA.fileExists(objFile))
    {
      if (params != null)
      {
        o_params = (TElFileDataStorageParams)params;
        byte[] eTag = o_params.getETag();
        if ((eTag != null && eTag.length > 0) || object != null)
        {
          curFSETag = recalculateETag(objFile);
          if (object instanceof TElFileDataStorageObject)
            ((TElFileDataStorageObject)object).FETag = curFSETag;
          
          if (eTag != null && eTag.length > 0 && !SBBufferUtils.compareContent(o_params.getETag(), curFSETag))
            throw new EElPreconditionFailedFileDataStorageError("Precondition failed", curFSETag);
        }
      }
    }
    
    // A missing data file skips the tag step and is left to getFileStream, whose nonzero code
    // becomes the storage error here.
    checkFileSystemAdapterError(FSA.getFileStream(objFile, 1, TSBFileShareMode.ssmDenyWrite, fs));
    s = fs.Stream;
    // The 65536-byte buffer bounds each chunk; it is released in the finally block.
    buf = (byte[])ArrayHelper.resizeArray(fileCustomMetadata, new byte[65536], false, true);
    try
    {
      // A negative Start reads from the beginning; a Start of zero needs no seek.
      if (Start < 0)
        Start = 0;
      
      if (Start > 0)
        s.setPosition(Start);
      
      // A Count above zero is capped by what remains after Start; zero or less reads to the end.
      // For example, a 102400-byte file with Start 100000 and Count 5000 leaves 2400 bytes, so
      // left is 2400.
      if (Count > 0)
        left = SBUtils.min(Count, SBStreams.streamBytesRemaining(s));
      else
      	left = SBStreams.streamBytesRemaining(s);
      
      // Clamps a negative remaining count to zero, so that nothing is read and BytesRead[0] is 0.
      if (left < 0)
        left = 0;
      
      // BytesRead[0] holds the planned total before copying starts, and progress is reported
      // against it.
      BytesRead[0] = left;
      long readCount = left;
      reportProgress(pfunc, TSBDataStorageOperation.dsoRead, left, 0L);
      while (readCount > 0)
      {
        // Each chunk is the smaller of the buffer size and what is left. For example, left 150000
        // reads 65536, 65536 and then 18928, reporting 65536, 131072 and 150000 as processed.
        int readTotal = s.read(buf, 0, (int)SBUtils.min((long)((buf != null) ? buf.length : 0), (long)readCount));
        output.write(buf, 0, readTotal);
        readCount -= readTotal;
        reportProgress(pfunc, TSBDataStorageOperation.dsoRead, BytesRead[0], BytesRead[0] - readCount);
      }
    }
    finally
    {
      // Frees the file stream and releases the buffer even when output.write or a progress
      // callback throws.
      Object[] out_s = {s};
      SBUtils.freeAndNil(out_s);
      s = (TElStream)out_s[0];
      byte[][] out_buf = new byte[1][];
      ArrayHelper.initByteArrays(out_buf, 0);
      out_buf[0] = buf;
      SBUtils.releaseArray(out_buf);
    }
    
    dsFinishOperation(TSBDataStorageOperation.dsoRead);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (output != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", output);
      }
      
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("Read: ", SBStrUtils.intToStr(BytesRead[0]), out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadBlock", out_dump[0]);
    }
  }

  /**
   * Copies the whole data file into output in buffer-sized chunks, with the same name resolution
   * and ETag check as the block read. Unlike the block read it has no range: it loops until the
   * stream position reaches the stream size.
   */
  @Override
  public void dsRawReadObject(TElStream output, TElCustomDataStorageObject object, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) 
  {
    TSBDataStorageProgressFunc pfunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
    byte[] fileCustomMetadata = new byte[0];
    TElFileDataStorageParams o_params = null;
    byte[] curFSETag = new byte[0];
    String objName = "";
    String objFile = "";
    String objMetadataFile = "";
    byte[] buf = null;
    TElStream s = null;
    TElCustomFileSystemAdapter FSA = null;
    TElVFSOutputFileStream fs = null;
    
    FSA = currentFSAdapter();
    SBUtils.emptyArray();
    fs = new TElVFSOutputFileStream();
    dsStartOperation(TSBDataStorageOperation.dsoRead);
    if (object == null)
    {
      if (params == null)
        throw new EElFileDataStorageError(129030, "Bad parameters");
      
      o_params = (TElFileDataStorageParams)params;
      objName = o_params.getObjName();
    }
    else
    	objName = object.getName();
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("ObjName: ", objName, out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadObject", out_dump[0]);
    }
    String[] out_ObjFile = new String[1];
    ArrayHelper.initStrings(out_ObjFile, 0);
    out_ObjFile[0] = objFile;
    String[] out_ObjMetadataFile = new String[1];
    ArrayHelper.initStrings(out_ObjMetadataFile, 0);
    out_ObjMetadataFile[0] = objMetadataFile;
    getFilenames(objName, out_ObjFile, out_ObjMetadataFile);
    objFile = out_ObjFile[0];
    objMetadataFile = out_ObjMetadataFile[0];
    // Same rule as the block read. With params, an expected tag or a given object triggers
    // recalculation, the object's ETag is refreshed, and a differing non-empty expected tag throws
    // before the file is opened.
    if (FSA.fileExists(objFile))
    {
      if (params != null)
      {
        o_params = (TElFileDataStorageParams)params;
        byte[] eTag = o_params.getETag();
        if ((eTag != null && eTag.length > 0) || object != null)
        {
          curFSETag = recalculateETag(objFile);
          if (object instanceof TElFileDataStorageObject)
            ((TElFileDataStorageObject)object).FETag = curFSETag;
          
          byte[] eTag1 = o_params.getETag();
          if (eTag1 != null && eTag1.length > 0 && !SBBufferUtils.compareContent(o_params.getETag(), curFSETag))
            throw new EElPreconditionFailedFileDataStorageError("Precondition failed", curFSETag);
        }
      }
    }
    
    checkFileSystemAdapterError(FSA.getFileStream(objFile, 1, TSBFileShareMode.ssmDenyWrite, fs));
    s = fs.Stream;
    buf = (byte[])ArrayHelper.resizeArray(fileCustomMetadata, new byte[65536], false, true);
    try
    {
      // Progress totals come from the source stream size, and each step reports the current
      // position, so a 70000-byte file reports 65536 and then 70000.
      reportProgress(pfunc, TSBDataStorageOperation.dsoRead, SBStreams.streamSize(s), 0L);
      while (SBStreams.streamSize(s) > s.getPosition())
      {
        // Each pass writes exactly what read returned, which may be less than the buffer.
        output.write(buf, 0, s.read(buf, 0, ((buf != null) ? buf.length : 0)));
        reportProgress(pfunc, TSBDataStorageOperation.dsoRead, SBStreams.streamSize(s), s.getPosition());
      }
    }
    finally
    {
      Object[] out_s = {s};
      SBUtils.freeAndNil(out_s);
      s = (TElStream)out_s[0];
      byte[][] out_buf = new byte[1][];
      ArrayHelper.initByteArrays(out_buf, 0);
      out_buf[0] = buf;
      SBUtils.releaseArray(out_buf);
    }
    
    dsFinishOperation(TSBDataStorageOperation.dsoRead);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && output != null)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadObject", "Stream:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawReadObject", output);
    }
  }
  
  /**
   * Writes input into the object's data file starting at Offset, first padding the file when
   * Offset lies beyond its end. It then refreshes the ETag and, if asked, replaces the metadata
   * file. BytesWritten[0] counts padding plus data.
   */
  @Override
  public void dsRawWriteBlock(TElStream input, long bytesToWrite, long Offset, byte[] SecMetadata, boolean overwriteSecMetadata, long[] BytesWritten, TElCustomDataStorageObject object, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) 
  {
    TSBDataStorageProgressFunc pfunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
    byte[] fileCustomMetadata = new byte[0];
    long operationSize = 0;
    long left = 0;
    long ctpos = 0;
    TElFileDataStorageParams o_params = null;
    String objName = "";
    String objFile = "";
    String objMetadataFile = "";
    byte[] curFSETag = new byte[0];
    TElCustomFileSystemAdapter FSA = null;
    TElVFSOutputFileStream fs = null;
    TElStream s = null;
    byte[] buf = null;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (input != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", input);
      }
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("Count: ", SBStrUtils.intToStr(bytesToWrite), out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", out_dump[0]);
      String[] out_dump1 = new String[1];
      ArrayHelper.initStrings(out_dump1, 0);
      out_dump1[0] = "";
      ArrayHelper.concat("Offset: ", SBStrUtils.intToStr(Offset), out_dump1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", out_dump1[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", "SecMetadata:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", SecMetadata, 0, (SecMetadata != null) ? SecMetadata.length : 0);
      String[] out_dump2 = new String[1];
      ArrayHelper.initStrings(out_dump2, 0);
      out_dump2[0] = "";
      ArrayHelper.concat("OverwriteMetadata: ", SBUtils.sbBoolToStr(overwriteSecMetadata), out_dump2);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", out_dump2[0]);
    }
    
    // Non-empty metadata is refused up front in embedded mode, since there is no metadata file to
    // replace.
    if (FEmbeddedMetadataMode && SecMetadata != null && SecMetadata.length > 0)
    {
      throw new EElFileDataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
    }
    FSA = currentFSAdapter();
    fs = new TElVFSOutputFileStream();
    dsStartOperation(TSBDataStorageOperation.dsoWrite);
    if (object == null)
    {
      if (params == null)
        throw new EElFileDataStorageError(129030, "Bad parameters");
      
      o_params = (TElFileDataStorageParams)params;
      objName = o_params.getObjName();
    }
    else
    	objName = object.getName();
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("ObjName: ", objName, out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", out_dump[0]);
    }
    String[] out_ObjFile = new String[1];
    ArrayHelper.initStrings(out_ObjFile, 0);
    out_ObjFile[0] = objFile;
    String[] out_ObjMetadataFile = new String[1];
    ArrayHelper.initStrings(out_ObjMetadataFile, 0);
    out_ObjMetadataFile[0] = objMetadataFile;
    getFilenames(objName, out_ObjFile, out_ObjMetadataFile);
    objFile = out_ObjFile[0];
    objMetadataFile = out_ObjMetadataFile[0];
    // A new file needs no tag check: its parent directory is created if absent, and then the file
    // is opened. An existing file gets the tag check first and is then opened with no sharing
    // allowed.
    if (!FSA.fileExists(objFile))
    {
      String path = SBStrUtils.sbExtractFilePath(objFile);
      if (!FSA.directoryExists(path))
        FSA.directoryMake(path);
      
      checkFileSystemAdapterError(FSA.getFileStream(objFile, 4, TSBFileShareMode.ssmDenyWrite, fs));
    }
    else
    {
      if (params != null)
      {
        o_params = (TElFileDataStorageParams)params;
        byte[] eTag = o_params.getETag();
        if ((eTag != null && eTag.length > 0) || object != null)
        {
          curFSETag = recalculateETag(objFile);
          if (object instanceof TElFileDataStorageObject)
            ((TElFileDataStorageObject)object).FETag = curFSETag;
          
          if (eTag != null && eTag.length > 0 && !SBBufferUtils.compareContent(o_params.getETag(), curFSETag))
            throw new EElPreconditionFailedFileDataStorageError("Precondition failed", curFSETag);
        }
      }
      
      checkFileSystemAdapterError(FSA.getFileStream(objFile, 2, TSBFileShareMode.ssmNone, fs));
    }
    
    s = fs.Stream;
    buf = (byte[])ArrayHelper.resizeArray(fileCustomMetadata, new byte[65536], false, true);
    try
    {
      // A bytesToWrite above zero is capped by the input still unread. Zero or less sets left to
      // -1, which means copy until input returns 0 bytes.
      if (bytesToWrite > 0)
        left = SBUtils.min(bytesToWrite, SBStreams.streamBytesRemaining(input));
      else
      	left = -1;
      
      // operationSize is the progress total. An unknown length uses tryGetStreamSize, which can
      // give -1. A known length adds any gap that must be filled: a 1000-byte file with Offset
      // 1500 and left 200 gives 200 + 1500 - 1000 = 700.
      if (left == -1)
        operationSize = tryGetStreamSize(input);
      else if (SBStreams.streamSize(s) >= Offset)
        operationSize = left;
      else
      	operationSize = left + Offset - SBStreams.streamSize(s);
      
      reportProgress(pfunc, TSBDataStorageOperation.dsoWrite, operationSize, 0L);
      // When Offset lies past the end, the gap from the current end up to Offset is written from
      // buf in chunks of at most 65536 bytes, and ctpos counts those bytes. In the example above,
      // 500 bytes are written before the data.
      if (SBStreams.streamSize(s) < Offset)
      {
        SBBufferUtils.fillChar(buf, 0, (byte)((int)SBUtils.min(Offset - SBStreams.streamSize(s), ((buf != null) ? buf.length : 0)) & 0xff), 0);
        s.setPosition(SBStreams.streamSize(s));
        ctpos = 0;
        while (s.getPosition() < Offset)
        {
          int toWriteToOffset = (int)SBUtils.min(((buf != null) ? buf.length : 0), Offset - s.getPosition());
          s.write(buf, 0, toWriteToOffset);
          ctpos += toWriteToOffset;
          reportProgress(pfunc, TSBDataStorageOperation.dsoWrite, operationSize, ctpos);
        }
      }
      else
      {
        // An Offset inside the file or at its end positions the stream there, so the data
        // overwrites from Offset onward.
        s.setPosition(Offset);
        ctpos = 0;
      }
      
      // Set before the data loop, so if the loop throws, the slot holds the padding written so
      // far; it is set again after the loop.
      BytesWritten[0] = ctpos;
      int readCount;
      do
      {
        // A known length asks for at most left bytes; an unknown one asks for a full buffer. The
        // loop stops when left reaches 0 or input returns 0 bytes. With the example's 200 bytes,
        // one read of 200 ends the loop and ctpos becomes 700.
        readCount = input.read(buf, 0, (left < 0) ? ((buf != null) ? buf.length : 0) : (int)SBUtils.min(left, ((buf != null) ? buf.length : 0)));
        s.write(buf, 0, readCount);
        if (left >= 0)
          left -= readCount;
        
        ctpos += readCount;
        reportProgress(pfunc, TSBDataStorageOperation.dsoWrite, operationSize, ctpos);
      }
      while (!(left == 0 || readCount == 0));
      BytesWritten[0] = ctpos;
    }
    finally
    {
      Object[] out_s = {s};
      SBUtils.freeAndNil(out_s);
      s = (TElStream)out_s[0];
      byte[][] out_buf = new byte[1][];
      ArrayHelper.initByteArrays(out_buf, 0);
      out_buf[0] = buf;
      SBUtils.releaseArray(out_buf);
    }
    
    // Built after the write stream is released. It is stored both on the object and in the params,
    // so callers such as the five-argument writeObject can pick it up.
    curFSETag = recalculateETag(objFile);
    if (object instanceof TElFileDataStorageObject)
      ((TElFileDataStorageObject)object).FETag = curFSETag;
    
    if (params != null)
      ((TElFileDataStorageParams)params).FNewETag = curFSETag;
    
    // The metadata file is replaced only when asked and outside embedded mode; otherwise it is
    // left as it was. An empty SecMetadata writes zero bytes.
    if (overwriteSecMetadata)
      if (!FEmbeddedMetadataMode)
      {
        checkFileSystemAdapterError(FSA.getFileStream(objMetadataFile, 4, TSBFileShareMode.ssmDenyWrite, fs));
        TElStream ms = fs.Stream;
        try
        {
          ms.write(SecMetadata, 0, (SecMetadata != null) ? SecMetadata.length : 0);
        }
        finally
        {
          Object[] out_ms = {ms};
          SBUtils.freeAndNil(out_ms);
          ms = (TElStream)out_ms[0];
        }
      }
    
    dsFinishOperation(TSBDataStorageOperation.dsoWrite);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("Written: ", SBStrUtils.intToStr(BytesWritten[0]), out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteBlock", out_dump[0]);
    }
  }
  
  /**
   * Writes the whole input, or its first Count bytes, as the object's data file. It then writes or
   * removes the metadata file to match SecMetadata and refreshes the ETag. Existing files are
   * refused unless FOverwrite is set.
   */
  @Override
  public void dsRawWriteObject(TElStream inputStream, long Count, byte[] SecMetadata, TElCustomDataStorageObject object, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) 
  {
    TSBDataStorageProgressFunc pfunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
    byte[] fileCustomMetadata = new byte[0];
    long operationSize = 0;
    long writtenTotal = 0;
    long left = 0;
    TElFileDataStorageParams o_params = null;
    String objName = "";
    String objFile = "";
    String objMetadataFile = "";
    byte[] curFSETag = new byte[0];
    TElCustomFileSystemAdapter FSA = null;
    TElVFSOutputFileStream fs = null;
    TElStream s = null;
    byte[] buf = null;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (inputStream != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", inputStream);
      }
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("Count: ", SBStrUtils.intToStr(Count), out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", out_dump[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", "SecMetadata:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", SecMetadata, 0, (SecMetadata != null) ? SecMetadata.length : 0);
    }
    
    if (FEmbeddedMetadataMode && SecMetadata != null && SecMetadata.length > 0)
    {
      throw new EElFileDataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
    }
    
    FSA = currentFSAdapter();
    fs = new TElVFSOutputFileStream();
    dsStartOperation(TSBDataStorageOperation.dsoWrite);
    if (object == null)
    {
      if (params == null)
        throw new EElFileDataStorageError(129030, "Bad parameters");
      
      o_params = (TElFileDataStorageParams)params;
      objName = o_params.getObjName();
    }
    else
    	objName = object.getName();
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("ObjName: ", objName, out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSRawWriteObject", out_dump[0]);
    }
    String[] out_ObjFile = new String[1];
    ArrayHelper.initStrings(out_ObjFile, 0);
    out_ObjFile[0] = objFile;
    String[] out_ObjMetadataFile = new String[1];
    ArrayHelper.initStrings(out_ObjMetadataFile, 0);
    out_ObjMetadataFile[0] = objMetadataFile;
    getFilenames(objName, out_ObjFile, out_ObjMetadataFile);
    objFile = out_ObjFile[0];
    objMetadataFile = out_ObjMetadataFile[0];
    
    // With overwriting off, either file existing aborts the call before anything is opened, so a
    // stray metadata file also blocks the name.
    if (!FOverwrite)
      if (FSA.fileExists(objFile) || FSA.fileExists(objMetadataFile))
        throw new EElFileDataStorageError("Object already exists");
    
    // A new file only needs its parent directory. An existing file goes through the ETag check
    // first, so a stale expected tag stops the overwrite.
    if (!FSA.fileExists(objFile))
    {
      String path = SBStrUtils.sbExtractFilePath(objFile);
      if (!FSA.directoryExists(path))
        FSA.directoryMake(path);
    }
    else
    {
      if (params != null)
      {
        o_params = (TElFileDataStorageParams)params;
        byte[] eTag = o_params.getETag();
        if ((eTag != null && eTag.length > 0) || object != null)
        {
          curFSETag = recalculateETag(objFile);
          if (object instanceof TElFileDataStorageObject)
            ((TElFileDataStorageObject)object).FETag = curFSETag;
          
          byte[] eTag1 = o_params.getETag();
          if (eTag1 != null && eTag1.length > 0 && !SBBufferUtils.compareContent(o_params.getETag(), curFSETag))
            throw new EElPreconditionFailedFileDataStorageError("Precondition failed", curFSETag);
        }
      }
    }
    
    // New and existing files are opened the same way here, unlike dsRawWriteBlock, which picks a
    // mode for each case.
    checkFileSystemAdapterError(FSA.getFileStream(objFile, 20, TSBFileShareMode.ssmDenyWrite, fs));
    s = fs.Stream;
    buf = (byte[])ArrayHelper.resizeArray(fileCustomMetadata, new byte[65536], false, true);
    try
    {
      // A Count above zero is capped by the unread input. Zero or less means copy until the input
      // is exhausted, with the progress total taken from tryGetStreamSize.
      if (Count > 0)
        left = SBUtils.min(Count, SBStreams.streamBytesRemaining(inputStream));
      else
      	left = -1;
      
      if (left == -1)
        operationSize = tryGetStreamSize(inputStream);
      else
        operationSize = left;
      
      reportProgress(pfunc, TSBDataStorageOperation.dsoWrite, operationSize, 0L);
      writtenTotal = 0;
      int readCount;
      // Example with Count 0 and 150000 bytes of input: reads return 65536, 65536, 18928 and then
      // 0, which ends the loop with writtenTotal 150000. A known Count ends the loop as soon as
      // left reaches 0, without an extra read.
      do
      {
        readCount = (left < 0) ? ((buf != null) ? buf.length : 0) : (int)SBUtils.min(left, ((buf != null) ? buf.length : 0));
        readCount = inputStream.read(buf, 0, readCount);
        s.write(buf, 0, readCount);
        writtenTotal += readCount;
        if (left >= 0)
          left -= readCount;
        
        reportProgress(pfunc, TSBDataStorageOperation.dsoWrite, operationSize, writtenTotal);
      }
      while (!(left == 0 || readCount == 0));
    }
    finally
    {
      Object[] out_s = {s};
      SBUtils.freeAndNil(out_s);
      s = (TElStream)out_s[0];
      byte[][] out_buf = new byte[1][];
      ArrayHelper.initByteArrays(out_buf, 0);
      out_buf[0] = buf;
      SBUtils.releaseArray(out_buf);
    }
    
    // The tag is built after the stream is released and goes to both the object and the params,
    // where the five-argument writeObject reads it.
    curFSETag = recalculateETag(objFile);
    if (object instanceof TElFileDataStorageObject)
      ((TElFileDataStorageObject)object).FETag = curFSETag;
    
    if (params != null)
      ((TElFileDataStorageParams)params).FNewETag = curFSETag;
    
    // Non-empty metadata is written to the metadata file. Empty or null metadata deletes an
    // existing metadata file outside embedded mode, so a rewritten object without metadata is
    // reported as unsecured.
    if (SecMetadata != null && SecMetadata.length > 0)
    {
      checkFileSystemAdapterError(FSA.getFileStream(objMetadataFile, 20, TSBFileShareMode.ssmDenyWrite, fs));
      TElStream ms = fs.Stream;
      try
      {
        ms.write(SecMetadata, 0, (SecMetadata != null) ? SecMetadata.length : 0);
      }
      finally
      {
        Object[] out_ms = {ms};
        SBUtils.freeAndNil(out_ms);
        ms = (TElStream)out_ms[0];
      }
    }
    else
    {
      if (!FEmbeddedMetadataMode)
      {
        if (FSA.fileExists(objMetadataFile))
        {
          // A failed delete raises the storage error after the data has already been written.
          checkFileSystemAdapterError(FSA.fileDelete(objMetadataFile));
        }
      }
    }
    
    dsFinishOperation(TSBDataStorageOperation.dsoWrite);
  }

  /**
   * Frees the object and clears the caller's slot; the params play no part.
   */
  @Override
  public void dsReleaseObject(TElCustomDataStorageObject[] object, DestructibleObject params) 
  {
    Object[] out_obj = {object[0]};
    SBUtils.freeAndNil(out_obj);
    object[0] = (TElCustomDataStorageObject)out_obj[0];
  }

  /**
   * Reads the sibling metadata file into SecMetadata[0]. It returns false when the data file is
   * missing, and true with empty bytes when the data file exists without a metadata file. Calling
   * it in embedded mode throws.
   */
  @Override
  public boolean dsGetSecMetadata(TElCustomDataStorageObject object, DestructibleObject params, byte[][] SecMetadata) 
  {
    boolean result = false;
    String objName = "";
    String objFile = "";
    String objMetadataFile = "";
    TElCustomFileSystemAdapter FSA = null;
    TElVFSOutputFileStream fs = null;
    TElStream s = null;
    
    if (FEmbeddedMetadataMode)
    {
      throw new EElFileDataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
    }
    FSA = currentFSAdapter();
    fs = new TElVFSOutputFileStream();
    dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
    if (object == null)
    {
      if (params == null)
        throw new EElFileDataStorageError(129030, "Bad parameters");
      
      objName = ((TElFileDataStorageParams)params).getObjName();
    }
    else
    	objName = object.getName();
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("ObjName: ", objName, out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSGetSecMetadata", out_dump[0]);
    }
    result = true;
    // The output starts empty, so every path that returns true without reading leaves an empty
    // array rather than the caller's old value.
    SecMetadata[0] = SBUtils.emptyArray();
    String[] out_ObjFile = new String[1];
    ArrayHelper.initStrings(out_ObjFile, 0);
    out_ObjFile[0] = objFile;
    String[] out_ObjMetadataFile = new String[1];
    ArrayHelper.initStrings(out_ObjMetadataFile, 0);
    out_ObjMetadataFile[0] = objMetadataFile;
    getFilenames(objName, out_ObjFile, out_ObjMetadataFile);
    objFile = out_ObjFile[0];
    objMetadataFile = out_ObjMetadataFile[0];
    // Errors in this block go to the default exception handler. If the handler asks for a rethrow,
    // the error propagates; otherwise it is dropped, the metadata is reset to empty and the result
    // stays true.
    try
    {
      if (!FSA.fileExists(objFile))
      {
        result = false;
        return result;
      }
      
      if (FSA.fileExists(objMetadataFile))
      {
        checkFileSystemAdapterError(FSA.getFileStream(objMetadataFile, 1, TSBFileShareMode.ssmDenyWrite, fs));
        s = fs.Stream;
        try
        {
          // The array is sized to the whole stream length, cast to int, and filled by a single
          // read call.
          SecMetadata[0] = (byte[])ArrayHelper.resizeArray(SecMetadata[0], new byte[(int)SBStreams.streamSize(s)], false, true);
          s.read(SecMetadata[0], 0, SecMetadata[0] != null ? SecMetadata[0].length : 0);
        }
        finally
        {
          Object[] out_s = {s};
          SBUtils.freeAndNil(out_s);
          s = (TElStream)out_s[0];
        }
      }
    }
    catch(Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
        throw e;
    
     SecMetadata[0] = SBUtils.emptyArray();
    }
    dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSGetSecMetadata", "SecMetadata:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSGetSecMetadata", SecMetadata[0], 0, (SecMetadata[0] != null) ? SecMetadata[0].length : 0);
    }
    
    return result;
  }

  /**
   * Writes SecMetadata to the object's metadata file, creating or replacing it; the data file's
   * existence is not checked. Empty metadata is allowed in embedded mode, where only non-empty
   * bytes are refused.
   */
  @Override
  public void dsSetSecMetadata(byte[] SecMetadata, TElCustomDataStorageObject object, DestructibleObject params) 
  {
    TElFileDataStorageParams o_params = null;
    String objName = "";
    String objFile = "";
    String objMetadataFile = "";
    TElCustomFileSystemAdapter FSA = null;
    TElVFSOutputFileStream fs = null;
    TElStream s = null;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSSetSecMetadata", "SecMetadata:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSSetSecMetadata", SecMetadata, 0, (SecMetadata != null) ? SecMetadata.length : 0);
    }
    if (FEmbeddedMetadataMode && SecMetadata != null && SecMetadata.length > 0)
    {
      throw new EElFileDataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
    }
    FSA = currentFSAdapter();
    fs = new TElVFSOutputFileStream();
    dsStartOperation(TSBDataStorageOperation.dsoWriteInfo);
    if (object == null)
    {
      if (params == null)
        throw new EElFileDataStorageError(129030, "Bad parameters");
      
      o_params = (TElFileDataStorageParams)params;
      objName = o_params.getObjName();
    }
    else
    	objName = object.getName();
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("ObjName: ", objName, out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSSetSecMetadata", out_dump[0]);
    }
    String[] out_ObjFile = new String[1];
    ArrayHelper.initStrings(out_ObjFile, 0);
    out_ObjFile[0] = objFile;
    String[] out_ObjMetadataFile = new String[1];
    ArrayHelper.initStrings(out_ObjMetadataFile, 0);
    out_ObjMetadataFile[0] = objMetadataFile;
    getFilenames(objName, out_ObjFile, out_ObjMetadataFile);
    objFile = out_ObjFile[0];
    objMetadataFile = out_ObjMetadataFile[0];
    // Errors go through the default exception handler, which either rethrows them or lets the call
    // finish as if it had succeeded.
    try
    {
      checkFileSystemAdapterError(FSA.getFileStream(objMetadataFile, 4, TSBFileShareMode.ssmDenyWrite, fs));
      s = fs.Stream;
      try
      {
        s.write(SecMetadata, 0, (SecMetadata != null) ? SecMetadata.length : 0);
      }
      finally
      {
        Object[] out_s = {s};
        SBUtils.freeAndNil(out_s);
        s = (TElStream)out_s[0];
      }
    }
    catch(Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
        throw e;
    
    }
    dsFinishOperation(TSBDataStorageOperation.dsoWriteInfo);
  }
  
  /**
   * Answers true for every feature; the argument is only logged.
   */
  @Override
  public boolean dsIsFeatureSupported(TSBDSDataStorageFeature feat) 
  {
    boolean result = false;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("Feat: ", SBStrUtils.intToStr(feat.fpcOrdinal()), out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "DSIsFeatureSupported", out_dump[0]);
    }
    result = true;
    return result;
  }

  /**
   * Builds both paths for objName from the directory, a separator, the name and the suffix,
   * turning both separator kinds into the adapter's. For example, with directory "store", adapter
   * separator "/", name "a\report" and suffixes "d" and "md", the paths are "store/a/report.d" and
   * "store/a/report.md". In embedded mode the metadata path comes back empty.
   */
  public final void getFilenames(String objName, String[] objFile, String[] objMetadataFile) 
  {
    TElCustomFileSystemAdapter FSA = null;
    char pathSep = 0;
    String dir = "";
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("ObjName: ", objName, out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "GetFilenames", out_dump[0]);
    }
    FSA = currentFSAdapter();
    pathSep = FSA.getPathSeparator();
    dir = FDirectory;
    // The separator is added only when the directory is non-empty and does not already end with
    // it, so "store" and "store/" give the same paths.
    if (dir != null && dir.length() > 0 && dir.charAt(((dir == null) ? 0 : dir.length()) - 1) != pathSep)
    {
      String[] out_dir = new String[1];
      ArrayHelper.initStrings(out_dir, 0);
      out_dir[0] = dir;
      ArrayHelper.concat(dir, new String(new char[] {pathSep}), out_dir);
      dir = out_dir[0];
    }
    
    // A suffix without a leading dot gets one, so "d" and ".d" both give "report.d"; an empty
    // suffix leaves the bare name.
    if (!SBStrUtils.stringIsEmpty(FDataFileExtention))
    {
    	if (!SBStrUtils.stringStartsWith(FDataFileExtention, ".")) 
    	{
      		String[] out_objFile1 = new String[1];
      		ArrayHelper.initStrings(out_objFile1, 0);
      		out_objFile1[0] = objFile[0];
      		ArrayHelper.concatAll(out_objFile1, new String[] {dir, objName, ".", FDataFileExtention});
      		objFile[0] = out_objFile1[0];
    	}
    	else 
    	{
      		String[] out_objFile1 = new String[1];
      		ArrayHelper.initStrings(out_objFile1, 0);
      		out_objFile1[0] = objFile[0];
      		ArrayHelper.concatAll(out_objFile1, new String[] {dir, objName, FDataFileExtention});
      		objFile[0] = out_objFile1[0];
    	}
    }
    else
    {
      String[] out_objFile1 = new String[1];
      ArrayHelper.initStrings(out_objFile1, 0);
      out_objFile1[0] = objFile[0];
      ArrayHelper.concat(dir, objName, out_objFile1);
      objFile[0] = out_objFile1[0];
    }
    
    // The metadata suffix follows the same dot and empty-value rule as the data suffix.
    if (!SBStrUtils.stringIsEmpty(FMedataFileExtension))
    {
    	if (!SBStrUtils.stringStartsWith(FMedataFileExtension, ".")) 
    	{
      		String[] out_objMetadataFile1 = new String[1];
      		ArrayHelper.initStrings(out_objMetadataFile1, 0);
      		out_objMetadataFile1[0] = objMetadataFile[0];
      		ArrayHelper.concatAll(out_objMetadataFile1, new String[] {dir, objName, ".", FMedataFileExtension});
      		objMetadataFile[0] = out_objMetadataFile1[0];
    	}
    	else 
    	{
      		String[] out_objMetadataFile1 = new String[1];
      		ArrayHelper.initStrings(out_objMetadataFile1, 0);
      		out_objMetadataFile1[0] = objMetadataFile[0];
      		ArrayHelper.concatAll(out_objMetadataFile1, new String[] {dir, objName, FMedataFileExtension});
      		objMetadataFile[0] = out_objMetadataFile1[0];
    	}
    }
    else
    {
      String[] out_objMetadataFile1 = new String[1];
      ArrayHelper.initStrings(out_objMetadataFile1, 0);
      out_objMetadataFile1[0] = objMetadataFile[0];
      ArrayHelper.concat(dir, objName, out_objMetadataFile1);
      objMetadataFile[0] = out_objMetadataFile1[0];
    }
    
    // Normalize both kinds of separators to the adapter's one
    objFile[0] = SBStrUtils.stringReplace(objFile[0], "/", new String(new char[] {FSA.getPathSeparator()}));
    objFile[0] = SBStrUtils.stringReplace(objFile[0], "\\", new String(new char[] {FSA.getPathSeparator()}));
    objMetadataFile[0] = SBStrUtils.stringReplace(objMetadataFile[0], "/", new String(new char[] {FSA.getPathSeparator()}));
    objMetadataFile[0] = SBStrUtils.stringReplace(objMetadataFile[0], "\\", new String(new char[] {FSA.getPathSeparator()}));
    // Outside embedded mode, equal paths are refused, since writing metadata would overwrite the
    // data. For example, data suffix "d" and metadata suffix ".d" both give "report.d" and throw.
    if (!FEmbeddedMetadataMode)
    {
      if (SBStrUtils.stringEquals(objFile[0], objMetadataFile[0], true))
        throw new EElFileDataStorageError(129030, "Data file extension cannot equal metadata file extension");
    }
    else
    	objMetadataFile[0] = "";
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] out_dump = new String[1];
      ArrayHelper.initStrings(out_dump, 0);
      out_dump[0] = "";
      ArrayHelper.concat("ObjFile: ", objFile[0], out_dump);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "GetFilenames", out_dump[0]);
      String[] out_dump1 = new String[1];
      ArrayHelper.initStrings(out_dump1, 0);
      out_dump1[0] = "";
      ArrayHelper.concat("ObjMetadataFile: ", objMetadataFile[0], out_dump1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBFileDataStorage", "TElFileDataStorage", "GetFilenames", out_dump1[0]);
    }
  }
  
  /**
   * Invokes the callback only when it has a method set, passing an interrupt flag reset to false.
   * If the callback sets the flag to true, the operation is aborted with EElFileDataStorageError.
   * The read and write loops call this inside their try blocks, so an abort still frees their
   * stream and buffer.
   */
  public final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long bytesTotal, long bytesProcessed) 
  {
    TSBDataStorageProgressFunc callback = null;
    TSBBoolean interrupt = new TSBBoolean();
    callback = ProgressFuncCopier.copyProgressFunc(progressFunc);
    if (callback.method.method != null)
    {
      TSBBoolean.assign(false).fpcDeepCopy(interrupt);
      callback.invoke(operation, bytesTotal, bytesProcessed, null, interrupt);
      if (TSBBoolean.assign(interrupt))
        throw new EElFileDataStorageError(129042, "Operation interrupted by user");
    }
  }
  
  /**
   * Unlike the two-argument object read, the handler slot starts empty, and any handler returned
   * is freed instead of being stored on the object. ETag goes into the params as the expected tag.
   */
  public final void readObject(TElFileDataStorageObject object, TElStream output, byte[] ETag) 
      throws ClassNotFoundException 
  {
    TElFileDataStorageParams fileParams = new TElFileDataStorageParams("", "", ETag);
    try
    {
      TElCustomDataStorageSecurityHandler[] out_Handler = {null};
      dsReadObject(output, object, fileParams, out_Handler);
      if (out_Handler[0] != null)
      {
        Object[] out_h = {out_Handler[0]};
        SBUtils.freeAndNil(out_h);
        out_Handler[0] = (TElCustomDataStorageSecurityHandler)out_h[0];
      }
    }
    finally
    {
      Object[] out_fileParams = {fileParams};
      SBUtils.freeAndNil(out_fileParams);
      fileParams = (TElFileDataStorageParams)out_fileParams[0];
    }
  }
  
  /**
   * Returns the stream size, or -1 when measuring throws and the default handler does not ask for
   * a rethrow. The write methods use it only as a progress total for inputs of unknown length.
   */
  public final long tryGetStreamSize(TElStream input) 
  {
    long result = 0;
    try
    {
      result = SBStreams.streamSize(input);
    }
    catch (Exception E)
    {
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
    
      result = -1;
    }
    return result;
  }
}
