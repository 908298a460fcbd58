package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import support.StrConcat;

/**
 * Wraps the Dropbox sharing endpoints. Each method builds a JSON argument object, posts it,
 * requires a JSON object in reply and loads that reply into a TElDropboxDataStorageSharedLink.
 * Temporary JSON objects are freed in finally blocks on every path.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage {

    //
    // Creates a shared link to the given path.
    //
    public final TElDropboxDataStorageSharedLink sharingCreateSharedLinkWithSettings(String APath, TSBDropboxSharedObjectVisibility AVisibility, String APassword, Date AExpires) {
        try {
            TElDropboxDataStorageSharedLink result;
            TElJsonObject data;
            TElJsonObject settings;
            TElJsonEntity response;
            String[] line;

            // The debug dump runs only when a dumper exists and its level is not zero. None of
            // these calls changes the request.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Path: ", APath, line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                		getInternalObjectID(), 
                		"Cloud", 
                		"SBDropboxDataStorage", 
                		"TElDropboxDataStorage", 
                		"SharingCreateSharedLinkWithSettings", 
                		line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Visibility: ", SBStrUtils.intToStr(AVisibility.fpcOrdinal()), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                		getInternalObjectID(), 
                		"Cloud", 
                		"SBDropboxDataStorage", 
                		"TElDropboxDataStorage", 
                		"SharingCreateSharedLinkWithSettings", 
                		line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                // The password is dumped only as asterisks of the same length. A null password
                // dumps as an empty string.
                StrConcat.concat("Password: ", SBUtils.stringOfChar('*', APassword == null ? 0 : APassword.length()), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                		getInternalObjectID(), 
                		"Cloud", 
                		"SBDropboxDataStorage", 
                		"TElDropboxDataStorage", 
                		"SharingCreateSharedLinkWithSettings", 
                		line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Expires: ", SBDateUtils.dateTimeToString(AExpires), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                		getInternalObjectID(), 
                		"Cloud", 
                		"SBDropboxDataStorage", 
                		"TElDropboxDataStorage", 
                		"SharingCreateSharedLinkWithSettings", 
                		line[0]);
            }

            // only visibility ordinals 1 to 3 are accepted
            if (AVisibility.fpcOrdinal() < 1 || AVisibility.fpcOrdinal() > 3)
                throw new EElDropboxDataStorageError(129030, "Unsupported object visibility value");

            data = new TElJsonObject();
            try {
                data.setStringValue("path", APath);
                settings = new TElJsonObject();
                try {
                    // Only ordinals 1 to 3 can reach this conversion, because of the check above.
                    settings.setStringValue("requested_visibility", SBDropboxDataStorage.sharedObjectVisibilityToStr(AVisibility));
                    // A null or empty password leaves link_password out of the settings.
                    if (APassword != null && APassword.length() > 0)
                        settings.setStringValue("link_password", APassword);
                    // An empty expiry date leaves expires out of the settings.
                    if (!SBDateUtils.isEmptyDateTime(AExpires))
                        settings.setStringValue("expires", SBDateUtils.dateTimeToISO8601Time(AExpires, false));
                    // settings is attached to data before the finally below frees the local
                    // settings object.
                    data.setObject("settings", settings);
                } finally {
                    SBUtils.freeAndNil(new Object[]{settings});
                }

        		// Only HTTP status 200 is passed as the accepted status.
        		response = performPost("https://api.dropboxapi.com/2/sharing/create_shared_link_with_settings", data, "application/json", 200, false);
        		try {
        			// A null or non-object reply fails this check too, since instanceof is false
        			// for null, and raises error 129060.
        			if (!(response instanceof TElJsonObject))
                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                    result = new TElDropboxDataStorageSharedLink(this);
                    try {
                    	result.loadFromJSON((TElJsonObject) response);
                    }
                    catch(Exception e) {
                        // The object is freed through a one-slot array, and result is read back
                        // from that slot. In liberal mode the method then returns that slot's
                        // value rather than a loaded link.
                        Object[] os = {result};
                        SBUtils.freeAndNil(os);
                        result = (TElDropboxDataStorageSharedLink) os[0];
                        // Outside liberal mode the load error propagates. In liberal mode it is
                        // only dumped, and the method goes on to return.
                        if (!getLiberalMode())
                            throw e;
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCreateSharedLinkWithSettings", e);
                    }
        		} finally {
        			// The parsed response is freed whether or not loading succeeds. The returned
        			// link does not hold onto it.
        			SBUtils.freeAndNil(new Object[]{response});
        		}
    		} finally {
    			// data is freed even if the post or the parse throws.
    			SBUtils.freeAndNil(new Object[]{data});
    		}

            // The null check matters here because a swallowed load error in liberal mode leaves
            // result cleared.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result ID: ", result.getID(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCreateSharedLinkWithSettings", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result PathLower: ", result.getPathLower(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCreateSharedLinkWithSettings", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result Expires: ", SBDateUtils.dateTimeToString(result.getExpires()), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingCreateSharedLinkWithSettings", line[0]);
            }

            return result;
        } catch (Throwable undeclared$) {
            // Any throwable, checked or not, is passed on through rethrow$, since the method
            // declares no exceptions.
            throw rethrow$(undeclared$);
        }
    }

    //
    // Download the shared link's file from a user's Dropbox.
    //
    public final TElDropboxDataStorageSharedLink sharingGetSharedLinkFile(String ALink, String ASubPath, String APassword, TElStream AStream, TElDropboxDataStorageSharedLink AFileMetadata) {
        try {
        	TElDropboxDataStorageSharedLink result;
        	TElJsonObject headersArg;
        	TElJsonEntity response;
        	String[] line;
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Link: ", ALink, line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("SubPath: ", ASubPath, line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Password: ", SBUtils.stringOfChar('*', APassword == null ? 0 : APassword.length()), line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);

                // The stream is dumped at trace level as passed in, before the download call
                // below.
                if (AStream != null) {
                	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", "Stream:");
                	SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", AStream);
                }
            }

            headersArg = new TElJsonObject();
            try {
            	headersArg.setStringValue("url", ALink);
                // A null or empty sub-path or password leaves the matching key out of the JSON
                // arguments.
                if (ASubPath != null && ASubPath.length() > 0)
                	headersArg.setStringValue("path", ASubPath);
                if (APassword != null && APassword.length() > 0)
                	headersArg.setStringValue("link_password", APassword);
        		// The JSON arguments go in the second parameter, with a null third argument and
        		// AStream passed last. Only status 200 is passed in the accepted-status array.
        		response = performContentPost("https://content.dropboxapi.com/2/sharing/get_shared_link_file", headersArg, null, new int[]{200}, null, AStream);
        		try {
        			if (!(response instanceof TElJsonObject))
                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                    // When the caller passes AFileMetadata, it is filled in place and returned.
                    // Otherwise a new object is created, and the caller takes ownership of it on
                    // success.
                    if (AFileMetadata == null)
                    	result = new TElDropboxDataStorageSharedLink(this);
                    else
                    	result = AFileMetadata;
                    try {
                    	result.loadFromJSON((TElJsonObject) response);
                    }
                    catch(Exception e) {
                        // Only an object created in this method is freed. A caller-supplied
                        // AFileMetadata is never freed, even when loading into it fails.
                        if (AFileMetadata == null) {
                            Object[] os = {result};
                            SBUtils.freeAndNil(os);
                            result = (TElDropboxDataStorageSharedLink) os[0];
                        }
                        // In liberal mode with a caller-supplied AFileMetadata, that same object
                        // is returned even though loading into it failed part way.
                        if (!getLiberalMode())
                            throw e;
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        	SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", e);
                    }
        		} finally {
        			SBUtils.freeAndNil(new Object[]{response});
        		}
            } finally {
                SBUtils.freeAndNil(new Object[]{headersArg});
            }

            // result can be null here only when a swallowed error freed an object created in this
            // method.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result ID: ", result.getID(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result PathLower: ", result.getPathLower(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result Expires: ", SBDateUtils.dateTimeToString(result.getExpires()), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkFile", line[0]);
            }

            return result;
        } catch (Throwable undeclared$) {
            // Any throwable, checked or not, is passed on through rethrow$, since the method
            // declares no exceptions.
            throw rethrow$(undeclared$);
        }
    }

    //
    // Get the shared link's metadata.
    //
    public final TElDropboxDataStorageSharedLink sharingGetSharedLinkMetadata(String ALink, String ASubPath, String APassword, TElDropboxDataStorageSharedLink ASharedLinkMetadata)
    {
        try {
            TElJsonObject headersArg;

            TElJsonEntity response;
            TElDropboxDataStorageSharedLink result;
            String[] line;
        	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Link: ", ALink, line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("SubPath: ", ASubPath, line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Password: ", SBUtils.stringOfChar('*', APassword == null ? 0 : APassword.length()), line);
            	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
            }

            headersArg = new TElJsonObject();
            try {
            	headersArg.setStringValue("url", ALink);
                if (ASubPath != null && ASubPath.length() > 0)
                	headersArg.setStringValue("path", ASubPath);
                if (APassword != null && APassword.length() > 0)
                	headersArg.setStringValue("link_password", APassword);
        		response = performPost("https://api.dropboxapi.com/2/sharing/get_shared_link_metadata", headersArg, "application/json", 200, false);
        		try {
        			if (!(response instanceof TElJsonObject))
        				throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
    				// Same ownership rule as in sharingGetSharedLinkFile: a caller-supplied object
    				// is reused, otherwise a new one is created.
    				if (ASharedLinkMetadata == null)
    					result = new TElDropboxDataStorageSharedLink(this);
    				else
    					result = ASharedLinkMetadata;
    				try {
    					result.loadFromJSON((TElJsonObject) response);
    				} catch(Throwable e) {
    					if (ASharedLinkMetadata == null)
    						SBUtils.freeAndNil(new Object[]{result});
    					throw e;
    				}
        		} finally {
        			SBUtils.freeAndNil(new Object[]{response});
        		}
    		} finally {
    			SBUtils.freeAndNil(new Object[]{headersArg});
    		}


            // No null check is needed here, since every path that reaches this point has assigned
            // result.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result ID: ", result.getID(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result PathLower: ", result.getPathLower(), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
                line = new String[1];
                StrConcat.setLength(line, 0);
                line[0] = "";
                StrConcat.concat("Result Expires: ", SBDateUtils.dateTimeToString(result.getExpires()), line);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetSharedLinkMetadata", line[0]);
            }

            return result;
        } catch (Throwable undeclared$) {
            // Any throwable, checked or not, is passed on through rethrow$, since the method
            // declares no exceptions.
            throw rethrow$(undeclared$);
        }
    }

}
