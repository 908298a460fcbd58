package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDropboxDataStorage extends obnorix.Cloud.TElCustomDataStorage
{
    /**
     * Downloads the file at path into resultStream and returns its metadata. Offset and length use
     * -1 to mean "not given". If fileSystemObject is non-null it is filled in and returned;
     * otherwise a new file object is created.
     */
    public final TElDropboxDataStorageFileSystemObject filesDownload(String path, long offset, long length, TElStream resultStream, TElDropboxDataStorageFileSystemObject fileSystemObject)
    {
        try
        {
            TElDropboxDataStorageFileSystemObject result;
            result = null;
            TElJsonObject httpRequestData;
            TElStringList httpExtraHeaders;

            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Path: " + path);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Offset: " + SBStrUtils.intToStr(offset));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Size: " + SBStrUtils.intToStr(length));
                if (resultStream!= null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Stream:");
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", resultStream);
                }

            }

            httpRequestData = new TElJsonObject();
            try
            {
                httpRequestData.setStringValue("path", path);
                httpExtraHeaders = new TElStringList();
                try
                {
                    // With neither offset nor length given, no Range header is sent and the whole
                    // file is requested.
                    if (length != -1 || offset != -1)
                    {
                        // A length without an offset counts from the start of the file.
                        if (offset == -1)
                        {
                            offset = 0;
                        }

                        if (length != -1)
                        {
                            // The range end is inclusive, so offset 100 and length 50 give
                            // "bytes=100-149".
                            httpExtraHeaders.add("Range:" + "bytes=" + SBStrUtils.intToStr(offset) + "-" + SBStrUtils.intToStr(offset + length - 1));
                        }
                        else
                        {
                            // Offset 100 with no length gives "bytes=100-", which reads through to
                            // the end of the file.
                            httpExtraHeaders.add("Range:" + "bytes=" + SBStrUtils.intToStr(offset) + "-");
                        }

                    }

                    // 206 must be accepted alongside 200 because a ranged request is answered with
                    // partial content. The file body goes to resultStream, and the JSON returned
                    // here holds only the metadata.
                    TElJsonEntity httpResponseData = performContentPost("https://content.dropboxapi.com/2/files/download", httpRequestData, httpExtraHeaders, new int[]{200, 206}, null, resultStream);
                    try
                    {
                        if (!(httpResponseData instanceof TElJsonObject))
                        {
                            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                        }

                        // A caller-supplied object is filled in place rather than replaced.
                        if (fileSystemObject == null)
                        {
                            result = new TElDropboxDataStorageFile(this);
                        }
                        else
                        {
                            result = fileSystemObject;
                        }

                        try
                        {
                            result.loadFromJSON((TElJsonObject)httpResponseData);
                        }
                        catch (Exception e)
                        {
                            // Only an object created here is freed on a load failure; the caller's
                            // object is left for the caller to manage.
                            if (fileSystemObject == null)
                            {
                                Object[] os = {result};
                                SBUtils.freeAndNil(os);
                                result = (TElDropboxDataStorageFileSystemObject)os[0];
                            }

                            // In liberal mode the load error is logged and swallowed. The result
                            // is then null if the object was created here, or the caller's object
                            // possibly only partly loaded.
                            if (!getLiberalMode())
                            {
                                throw e;
                            }
                            else
                            {
                                TElDumper exceptionDumper = SBDumper.Dumper;
                                if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0)
                                {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", e);
                                }

                            }

                        }

                    }
                    finally
                    {
                        // Each finally block frees what its matching try created, so the request,
                        // the headers and the response are released in reverse order, also on
                        // error.
                        Object[] os = {httpResponseData};
                        SBUtils.freeAndNil(os);
                        httpResponseData = (TElJsonEntity)os[0];
                    }

                }
                finally
                {
                    Object[] os = {httpExtraHeaders};
                    SBUtils.freeAndNil(os);
                    httpExtraHeaders = (TElStringList)os[0];
                }

            }
            finally
            {
                Object[] os = {httpRequestData};
                SBUtils.freeAndNil(os);
                httpRequestData = (TElJsonObject)os[0];
            }

            TElDumper resultDumper = SBDumper.Dumper;
            if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0)
            {
                // The null check is needed because liberal mode can leave the result null.
                if (result!= null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Result Name: " + result.getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Result PathDisplay: " + result.getPathDisplay());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDownload", "Result SearchMatchType: " + SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()));
                }

            }

            return result;
        }
        catch (Throwable undeclared$)
        {
            // Every throwable, including the storage errors raised above, leaves the method
            // through rethrow$.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Fetches metadata for a path, id or revision. If fsObject is non-null it is filled in and
     * returned; otherwise a new object is built from the response.
     */
    public final TElDropboxDataStorageFileSystemObject filesGetMetadata(String identifier, TSBDropboxDataStorageIdentifierType identifierType, boolean includeMediaInfo, boolean includeDeleted, boolean includeHasExplicitSharedMembers, TElDropboxDataStorageFileSystemObject fsObject)
    {
        try
        {
            TElDropboxDataStorageFileSystemObject result;
            // Starting from fsObject means a caller-supplied object is what gets returned.
            result = fsObject;
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "Identifier: " + identifier);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "IdentifierType: " + SBStrUtils.intToStr(identifierType.fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "IncludeMediaInfo: " + SBUtils.sbBoolToStr(includeMediaInfo));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "IncludeDeleted: " + SBUtils.sbBoolToStr(includeDeleted));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "IncludeHasExplicitSharedMembers: " + SBUtils.sbBoolToStr(includeHasExplicitSharedMembers));
            }

            TElJsonObject httpRequestData = new TElJsonObject();
            try
            {
                switch (identifierType.fpcOrdinal())
                {
                    // The "rev:" prefix is added only when missing, so "abc" and "rev:abc" both
                    // become "rev:abc".
                    case 2:
                    {
                        if (!SBStrUtils.stringStartsWith(identifier, "rev:"))
                        {
                            identifier = "rev:" + identifier;
                        }

                        break;
                    }
                    // Identifiers of this kind are sent unchanged.
                    case 1:
                    {
                        break;
                    }
                    case 0:
                    {
                        // A null or empty identifier passes; any other must start with '/'. Null
                        // is short-circuited before charAt is reached.
                        if (!(identifier!= null && identifier.length() > 0)|| identifier.charAt(0)== (char)47)
                        {
                        }
                        else
                        {
                            throw new EElDropboxDataStorageError(129078, "Invalid object identifier");
                        }

                        break;
                    }
                    default:
                    {
                        throw new EElDropboxDataStorageError(129047, "Unsupported operation");
                    }
                }

                httpRequestData.setStringValue("path", identifier);
                httpRequestData.setBooleanValue("include_media_info", includeMediaInfo);
                httpRequestData.setBooleanValue("include_deleted", includeDeleted);
                httpRequestData.setBooleanValue("include_has_explicit_shared_members", includeHasExplicitSharedMembers);
                // Unlike the download, only status 200 is accepted here.
                TElJsonEntity httpResponseData = performPost("https://api.dropboxapi.com/2/files/get_metadata", httpRequestData, "application/json", 200, false);
                try
                {
                    if (!(httpResponseData instanceof TElJsonObject))
                    {
                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                    }

                    if (fsObject!= null)
                    {
                        // The ".tag" kind in the response must match the caller's object. A
                        // mismatch raises error 129067 before anything is loaded into that object.
                        if (!fsObject.matchesTag(((TElJsonObject)httpResponseData).getStringValue(".tag")))
                        {
                            throw new EElDropboxDataStorageError(129067, "Invalid object kind");
                        }

                        fsObject.loadFromJSON((TElJsonObject)httpResponseData);
                    }
                    else
                    {
                        // Without a caller object, the type of the new object is chosen from the
                        // response metadata.
                        result = createFileSystemObjectFromMetadataJSON(httpResponseData);
                    }

                }
                finally
                {
                    Object[] os = {httpResponseData};
                    SBUtils.freeAndNil(os);
                    httpResponseData = (TElJsonEntity)os[0];
                }

            }
            finally
            {
                Object[] os = {httpRequestData};
                SBUtils.freeAndNil(os);
                httpRequestData = (TElJsonObject)os[0];
            }

            TElDumper resultDumper = SBDumper.Dumper;
            if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0)
            {
                if (result!= null)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "Result Name: " + result.getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "Result PathDisplay: " + result.getPathDisplay());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesGetMetadata", "Result SearchMatchType: " + SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()));
                }

            }

            return result;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

}
