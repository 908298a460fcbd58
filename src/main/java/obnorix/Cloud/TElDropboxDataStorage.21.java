package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import support.ArrayHelper;

/*
 * Dropbox data storage: retrieving file previews and thumbnails, including request building,
 * response parsing and debug tracing.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage {
    
    /**
     * Fetches a preview of the file named by identifier. The preview bytes go into
     * previewDataStream and the JSON metadata is loaded into the returned object. If
     * fileSystemObject is given, it is filled in place and returned; otherwise a new
     * TElDropboxDataStorageFile is created. In liberal mode this can return null when the metadata
     * cannot be loaded into a newly created object.
     */
    public final TElDropboxDataStorageFileSystemObject filesGetPreview(String identifier, TSBDropboxDataStorageIdentifierType identifierType, TElStream previewDataStream, TElDropboxDataStorageFileSystemObject fileSystemObject) {
        try {
            TElJsonObject requestObject = null;
            TElJsonEntity responseObject = null;
            TElDropboxDataStorageFileSystemObject result = null;
            
            TElDumper dumper = SBDumper.Dumper;
            // A level with ordinal 0 means dumping is off, so no log strings are built at all.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                String[] message = new String[1];
                ArrayHelper.initElement(message, 0);
                message[0] = "";
                ArrayHelper.concatInto("Identifier: ", identifier, message);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", message[0]
                );
                String[] typeMessage = new String[1];
                ArrayHelper.initElement(typeMessage, 0);
                typeMessage[0] = "";
                ArrayHelper.concatInto("IdentifierType: ", SBStrUtils.intToStr(identifierType.fpcOrdinal()), typeMessage);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", typeMessage[0]
                );
            }
            
            requestObject = new TElJsonObject();
            try
            {
                // With identifier type ordinal 2, "abc" is sent as "rev:abc", while "rev:abc" is
                // sent unchanged, so the prefix is never doubled.
                String path = identifier;
                // revision identifiers are sent with the "rev:" prefix
                if (identifierType.fpcOrdinal() == 2 && !SBStrUtils.stringStartsWith(identifier, "rev:"))
                {
                    String[] prefixed = new String[1];
                    ArrayHelper.initElement(prefixed, 0);
                    prefixed[0] = identifier;
                    ArrayHelper.concatInto("rev:", identifier, prefixed);
                    path = prefixed[0];
                }
                requestObject.setStringValue("path", path);
                // 0xc8 is 200, the only status listed as accepted. The content goes to
                // previewDataStream, and the returned entity holds the metadata.
                responseObject = performContentPost(
                    "https://content.dropboxapi.com/2/files/get_preview",
                    requestObject, null, new int[] {0xc8}, null, previewDataStream
                );
                
                // Any response other than a JSON object, including null, is rejected with error
                // 129060.
                if (responseObject instanceof TElJsonObject)
                {
                    // parse response JSON
                    
                    {
                        {
                            // A caller-supplied object stays owned by the caller. A new one
                            // belongs to this method until it is returned.
                            if (fileSystemObject == null)
                                result = new TElDropboxDataStorageFile(this);
                            else
                                result = fileSystemObject;
                            try
                            {
                                result.loadFromJSON((TElJsonObject) responseObject);
                            }
                            catch (Exception e)
                            {
                                // Only the object created here is freed, which leaves result null.
                                // A caller's object is never freed and may be left partly loaded.
                                if (fileSystemObject == null)
                                {
                                    Object[] os = {result};
                                    SBUtils.freeAndNil(os);
                                    result = (TElDropboxDataStorageFileSystemObject) os[0];
                                }
                                // Outside liberal mode the load failure propagates. Otherwise it
                                // is only logged, and the method goes on with result as left
                                // above.
                                if (!getLiberalMode())
                                    throw e;
                                TElDumper exceptionDumper = SBDumper.Dumper;
                                if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0)
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                                        "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", e
                                    );
                            }
                        }
                    }
                    
                }
                else
                    throw new EElDropboxDataStorageError(129060,
                                                            "Invalid JSON response"
                    );
            }
            finally
            {
                // This runs on every path, errors included, so both JSON objects are always
                // released. The result object is not touched here.
                SBUtils.freeAndNil(new Object[] {responseObject});
                SBUtils.freeAndNil(new Object[] {requestObject});
                
            }
            
            // The global dumper is read again rather than reusing the earlier local.
            dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                if (previewDataStream != null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", "Stream:"
                    );
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", previewDataStream
                    );
                }
                // Result is null here only after a swallowed load failure on a newly created
                // object.
                if (result != null)
                {
                    String[] nameMessage = new String[1];
                    ArrayHelper.initElement(nameMessage, 0);
                    nameMessage[0] = "";
                    ArrayHelper.concatInto("Result Name: ", result.getName(), nameMessage);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", nameMessage[0]
                    );
                    String[] pathMessage = new String[1];
                    ArrayHelper.initElement(pathMessage, 0);
                    pathMessage[0] = "";
                    ArrayHelper.concatInto("Result PathDisplay: ", result.getPathDisplay(), pathMessage);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", pathMessage[0]
                    );
                    String[] matchMessage = new String[1];
                    ArrayHelper.initElement(matchMessage, 0);
                    matchMessage[0] = "";
                    ArrayHelper.concatInto("Result SearchMatchType: ", SBStrUtils.intToStr(result.getSearchMatchType().
                                                                                              fpcOrdinal()
                        ), matchMessage
                    );
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetPreview", matchMessage[0]
                    );
                }
            }
            
            return result;
        } catch (Throwable undeclared$) {
            // This lets checked exceptions, such as the one rethrown from the load failure, leave
            // a method that declares none.
            throw rethrow$(undeclared$);
        }
    }
    
    /**
     * Fetches a thumbnail of the file named by identifier, with the given format and size. The
     * image bytes go into thumbnailDataStream. Ownership, liberal-mode and null-result rules are
     * the same as in filesGetPreview.
     */
    public final TElDropboxDataStorageFileSystemObject filesGetThumbnail(String identifier, TSBDropboxDataStorageIdentifierType identifierType, String format, TSBDropboxImageSize size, TElStream thumbnailDataStream, TElDropboxDataStorageFileSystemObject fileSystemObject) {
        try {
            TElJsonObject requestObject = null;
            TElJsonEntity responseObject = null;
            TElDropboxDataStorageFileSystemObject result = null;
            
            TElDumper dumper = SBDumper.Dumper;
            // A level with ordinal 0 means dumping is off, so no log strings are built.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                String[] message = new String[1];
                ArrayHelper.initElement(message, 0);
                message[0] = "";
                ArrayHelper.concatInto("Identifier: ", identifier, message);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", message[0]
                );
                String[] typeMessage = new String[1];
                ArrayHelper.initElement(typeMessage, 0);
                typeMessage[0] = "";
                ArrayHelper.concatInto("IdentifierType: ", SBStrUtils.intToStr(identifierType.fpcOrdinal()), typeMessage);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", typeMessage[0]
                );
                String[] formatMessage = new String[1];
                ArrayHelper.initElement(formatMessage, 0);
                formatMessage[0] = "";
                ArrayHelper.concatInto("ImageFormat: ", format, formatMessage);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", formatMessage[0]
                );
                String[] sizeMessage = new String[1];
                ArrayHelper.initElement(sizeMessage, 0);
                sizeMessage[0] = "";
                ArrayHelper.concatInto("Size: ", SBStrUtils.intToStr(size.fpcOrdinal()), sizeMessage);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                    "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", sizeMessage[0]
                );
            }
            
            requestObject = new TElJsonObject();
            try
            {
                // With identifier type ordinal 2, "abc" is sent as "rev:abc", while an already
                // prefixed value is sent unchanged.
                String path = identifier;
                // revision identifiers are sent with the "rev:" prefix
                if (identifierType.fpcOrdinal() == 2 && !SBStrUtils.stringStartsWith(identifier, "rev:"))
                {
                    String[] prefixed = new String[1];
                    ArrayHelper.initElement(prefixed, 0);
                    prefixed[0] = identifier;
                    ArrayHelper.concatInto("rev:", identifier, prefixed);
                    path = prefixed[0];
                }
                requestObject.setStringValue("path", path);
                // The format string is sent exactly as given, with no check against known values.
                requestObject.setStringValue("format", format);
                // The size enum goes through imageSizeToStr, because the request carries a string
                // value, not the ordinal that is logged above.
                requestObject.setStringValue("size", SBDropboxDataStorage.imageSizeToStr(size));
                // 0xc8 is 200, the only status listed as accepted. Image bytes go to
                // thumbnailDataStream, and the returned entity holds the metadata.
                responseObject = performContentPost(
                    "https://content.dropboxapi.com/2/files/get_thumbnail",
                    requestObject, null, new int[] {0xc8}, null, thumbnailDataStream
                );
                
                // A null or non-object response is rejected with error 129060.
                if (responseObject instanceof TElJsonObject)
                {
                    // parse response JSON
                    
                    {
                        {
                            // A caller-supplied object is filled in place and stays the caller's.
                            // A new one is owned here until it is returned.
                            if (fileSystemObject == null)
                                result = new TElDropboxDataStorageFile(this);
                            else
                                result = fileSystemObject;
                            try
                            {
                                result.loadFromJSON((TElJsonObject) responseObject);
                            }
                            catch (Exception e)
                            {
                                // Only the object created here is freed, which sets result to
                                // null. A caller's object may be returned partly loaded.
                                if (fileSystemObject == null)
                                {
                                    Object[] os = {result};
                                    SBUtils.freeAndNil(os);
                                    result = (TElDropboxDataStorageFileSystemObject) os[0];
                                }
                                // Outside liberal mode the failure propagates. In liberal mode it
                                // is only logged.
                                if (!getLiberalMode())
                                    throw e;
                                TElDumper exceptionDumper = SBDumper.Dumper;
                                if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0)
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                                        "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", e
                                    );
                            }
                        }
                    }
                    
                }
                else
                    throw new EElDropboxDataStorageError(129060,
                                                            "Invalid JSON response"
                    );
            }
            finally
            {
                // The request and response JSON are released on every path, including errors and
                // the rethrow above.
                SBUtils.freeAndNil(new Object[] {responseObject});
                SBUtils.freeAndNil(new Object[] {requestObject});
                
            }
            
            dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                if (thumbnailDataStream != null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", "Stream:"
                    );
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", thumbnailDataStream
                    );
                }
                // Result is null here only after a swallowed load failure on a newly created
                // object.
                if (result != null)
                {
                    String[] nameMessage = new String[1];
                    ArrayHelper.initElement(nameMessage, 0);
                    nameMessage[0] = "";
                    ArrayHelper.concatInto("Result Name: ", result.getName(), nameMessage);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", nameMessage[0]
                    );
                    String[] pathMessage = new String[1];
                    ArrayHelper.initElement(pathMessage, 0);
                    pathMessage[0] = "";
                    ArrayHelper.concatInto("Result PathDisplay: ", result.getPathDisplay(), pathMessage);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", pathMessage[0]
                    );
                    String[] matchMessage = new String[1];
                    ArrayHelper.initElement(matchMessage, 0);
                    matchMessage[0] = "";
                    ArrayHelper.concatInto("Result SearchMatchType: ", SBStrUtils.intToStr(result.getSearchMatchType().
                                                                                              fpcOrdinal()
                        ), matchMessage
                    );
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
                        "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetThumbnail", matchMessage[0]
                    );
                }
            }
            
            return result;
        } catch (Throwable undeclared$) {
            // This lets checked exceptions leave a method that declares none.
            throw rethrow$(undeclared$);
        }
    }
}
