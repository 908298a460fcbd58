package obnorix.Cloud;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;

/**
 * Storage backed by Dropbox. Whole-object copy and ranged reads are supported, but block writes
 * always fail. Unless passthrough or embedded metadata mode is on, security metadata lives in a
 * separate file whose path constructMetadataPath derives from the object's path.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage {
   protected TElHTTPSClient FHttpClient;

   @Override
   public TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject object, DestructibleObject params, byte[] secMetadata, boolean preserveMetadata, TSBDataStorageProgressFunc progressFunc) {
      DropboxStorageNestedVars vars = new DropboxStorageNestedVars();
      String sourcePath = "";
      String destPath = "";
      String copyRef = "";
      boolean autoRename = false;
      progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
      boolean allowSharedFolder = false;
      TElCustomDataStorageObject result = null;
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", "SecMetadata:");
         SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", secMetadata, 0, secMetadata != null ? secMetadata.length : 0);
         TElDumper preserveDumper = SBDumper.Dumper;
         TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
         String objectId = this.getInternalObjectID();
         String[] preserveText = new String[1];
         ArrayHelper.clearString(preserveText, 0);
         preserveText[0] = "";
         ArrayHelper.concatInto("PreserveMetadata: ", SBUtils.sbBoolToStr(preserveMetadata), preserveText);
         preserveDumper.writeString(level, objectId, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", preserveText[0]);
      }

      // In embedded metadata mode, non-empty metadata is rejected before the copy operation is
      // started. Null or empty metadata is let through.
      if (this.FEmbeddedMetadataMode && secMetadata != null && secMetadata.length > 0) {
         throw new EElDropboxDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
      } else {
         this.dsStartOperation(TSBDataStorageOperation.dsoCopy);
         // Without copy params the source must be a Dropbox file or folder. The destination is
         // then picked from free names next to the source.
         if (!(params instanceof TElDropboxObjectCopyParams)) {
            if (!(object instanceof TElDropboxDataStorageFileSystemObject)) {
               throw new EElDropboxDataStorageError(129030, "Bad parameters");
            }

            TElDropboxDataStorageFileSystemObject source;
            if (object instanceof TElDropboxDataStorageFile) {
               source = (TElDropboxDataStorageFile)object;
            } else {
               if (!(object instanceof TElDropboxDataStorageFolder)) {
                  throw new EElDropboxDataStorageError(129067, "Invalid object kind");
               }

               source = (TElDropboxDataStorageFolder)object;
            }

            sourcePath = source.getPathLower();
            int attempt = 0;
            boolean nameFound = false;

            // Try candidate names until one is not taken yet
            do {
               // The attempt counter rises by one for each name that is already taken, so each
               // pass asks getNextKeyName for a different candidate. The loop ends only when
               // objectExists reports a name as free.
               destPath = getNextKeyName(vars, sourcePath, attempt);
               if (!this.objectExists(destPath)) {
                  nameFound = true;
               } else {
                  ++attempt;
               }
            } while(!nameFound);

            // These stay empty or false, so the default path always ends in a plain filesCopy from
            // the source path.
            copyRef = "";
            autoRename = false;
            allowSharedFolder = false;
         } else {
            TElDropboxObjectCopyParams copyParams = (TElDropboxObjectCopyParams)params;
            sourcePath = copyParams.getIdentifier();
            destPath = copyParams.getDestPath();
            copyRef = copyParams.getCopyRef();
            allowSharedFolder = copyParams.getAllowSharedFolder();
            autoRename = copyParams.getAutoRename();
         }

         TElDumper pathsDumper = SBDumper.Dumper;
         if (pathsDumper != null && pathsDumper.getLevel().fpcOrdinal() != 0) {
            String[] sourceText = new String[1];
            ArrayHelper.clearString(sourceText, 0);
            sourceText[0] = "";
            ArrayHelper.concatInto("SourcePath: ", sourcePath, sourceText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", sourceText[0]);
            String[] destText = new String[1];
            ArrayHelper.clearString(destText, 0);
            destText[0] = "";
            ArrayHelper.concatInto("DestPath: ", destPath, destText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", destText[0]);
            String[] copyRefText = new String[1];
            ArrayHelper.clearString(copyRefText, 0);
            copyRefText[0] = "";
            ArrayHelper.concatInto("CopyRef: ", copyRef, copyRefText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", copyRefText[0]);
            String[] sharedText = new String[1];
            ArrayHelper.clearString(sharedText, 0);
            sharedText[0] = "";
            ArrayHelper.concatInto("AllowSharedFolder: ", SBUtils.sbBoolToStr(allowSharedFolder), sharedText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", sharedText[0]);
            String[] renameText = new String[1];
            ArrayHelper.clearString(renameText, 0);
            renameText[0] = "";
            ArrayHelper.concatInto("AutoRename: ", SBUtils.sbBoolToStr(autoRename), renameText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", renameText[0]);
         }

         // An empty source path here means the copy works only from a copy reference. Then there
         // is no source metadata file to carry over, so preserving metadata in metadata-file mode
         // fails with 129059.
         if ((sourcePath == null || sourcePath.length() == 0) && !this.getPassthroughMode() && !this.FEmbeddedMetadataMode && preserveMetadata) {
            throw new EElDropboxDataStorageError(129059, "Cannot preserve metadata on copy by reference");
         } else {
            // A non-empty copy reference takes priority. The source path is then not used for the
            // copy itself.
            if (copyRef == null || copyRef.length() == 0) {
               result = this.filesCopy(sourcePath, destPath, allowSharedFolder, autoRename);
            } else {
               result = this.filesCopyReferenceSave(copyRef, destPath);
            }

            // Metadata files are only touched when neither passthrough nor embedded mode is on.
            if (!this.getPassthroughMode() && !this.FEmbeddedMetadataMode) {
               String metadataPath = this.constructMetadataPath(destPath);
               // Without preservation, the caller's metadata is written for the new object. Null
               // or empty metadata makes dsSetSecMetadata delete any metadata file at the
               // destination.
               if (!preserveMetadata) {
                  this.dsSetSecMetadata(secMetadata, result, (DestructibleObject)null);
               } else {
                  // With preservation, the source's metadata file is copied to the destination's
                  // metadata path. The object returned for that copy is freed at once.
                  Object[] metadataCopy = {this.filesCopy(this.constructMetadataPath(sourcePath), metadataPath, false, false)};
                  SBUtils.freeAndNil(metadataCopy);
               }
            }

            TElDumper resultDumper = SBDumper.Dumper;
            // The result is only logged when the copy call returned an object.
            if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && result != null) {
               String[] nameText = new String[1];
               ArrayHelper.clearString(nameText, 0);
               nameText[0] = "";
               ArrayHelper.concatInto("Result Name: ", result.getName(), nameText);
               SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", nameText[0]);
               String[] securedText = new String[1];
               ArrayHelper.clearString(securedText, 0);
               securedText[0] = "";
               ArrayHelper.concatInto("Result Secured: ", SBUtils.sbBoolToStr(result.getSecured()), securedText);
               SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", securedText[0]);
               String[] rawSizeText = new String[1];
               ArrayHelper.clearString(rawSizeText, 0);
               rawSizeText[0] = "";
               ArrayHelper.concatInto("Result RawSize: ", SBStrUtils.intToStr(result.getRawSize()), rawSizeText);
               SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawCopyObject", rawSizeText[0]);
            }

            return result;
         }
      }
   }

   @Override
   public void dsRawReadBlock(long offset, long size, TElStream stream, long[] readSize, TElCustomDataStorageObject object, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) {
      try {
         TElDropboxDataStorageFileSystemObject downloaded = null;
         boolean reportOperationProgress = true;
         TElStream targetStream = stream;
         TSBString path = new TSBString();
         TSBDataStorageProgressFunc progress = ProgressFuncCopier.copyProgressFunc(progressFunc);
         TSBDropboxDataStorageIdentifierType pathType = TSBDropboxDataStorageIdentifierType.ditPath;
         TElDumper dumper = SBDumper.Dumper;
         if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] offsetText = new String[1];
            ArrayHelper.clearString(offsetText, 0);
            offsetText[0] = "";
            ArrayHelper.concatInto("Offset: ", SBStrUtils.intToStr(offset), offsetText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", offsetText[0]);
            String[] sizeText = new String[1];
            ArrayHelper.clearString(sizeText, 0);
            sizeText[0] = "";
            ArrayHelper.concatInto("Size: ", SBStrUtils.intToStr(size), sizeText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", sizeText[0]);
            if (stream != null) {
               SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", "Stream:");
               SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", stream);
            }
         }

         SBUtils.emptyArray();
         TElDropboxObjectReadParams readParams = (TElDropboxObjectReadParams)params;
         // Without read params the object must be a Dropbox file. Its path is then taken from
         // getMostAppropriatePath.
         if (readParams == null) {
            if (!(object instanceof TElDropboxDataStorageFile)) {
               throw new EElDropboxDataStorageError(129030, "Bad parameters");
            }

            TElDropboxDataStorageFile file = (TElDropboxDataStorageFile)object;
            TSBDropboxDataStorageIdentifierType[] pathTypes = new TSBDropboxDataStorageIdentifierType[1];
            ArrayHelper.setElement(pathTypes, 0, pathType);
            pathTypes[0] = pathType;
            // If the file yields no usable path, the read fails with 129030 before any download
            // starts.
            if (!file.getMostAppropriatePath(true, true, true, path, pathTypes)) {
               throw new EElDropboxDataStorageError(129030, "Bad parameters");
            }

            reportOperationProgress = true;
         } else {
            TSBString.assign(readParams.getIdentifier()).fpcDeepCopy(path);
            reportOperationProgress = readParams.getReportOperationProgress();
         }

         TElDumper pathDumper = SBDumper.Dumper;
         if (pathDumper != null && pathDumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String objectId = this.getInternalObjectID();
            TSBString pathText = new TSBString();
            logDumper.writeString(level, objectId, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", StringConcatHelper.concatTo("Path: ", path, pathText, pathText));
            String[] progressText = new String[1];
            ArrayHelper.clearString(progressText, 0);
            progressText[0] = "";
            ArrayHelper.concatInto("ReportProgress: ", SBUtils.sbBoolToStr(reportOperationProgress), progressText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", progressText[0]);
         }

         // Progress is reported through a proxy stream of the requested size that wraps the
         // caller's stream. Without reporting, the download writes straight into the caller's
         // stream.
         if (reportOperationProgress) {
            this.dsStartOperation(TSBDataStorageOperation.dsoRead);
            targetStream = this.createProxyStream(stream, size, false, progress);
         }

         try {
            String pathString = TSBString.assign(path);
            TElDropboxDataStorageFileSystemObject target = (TElDropboxDataStorageFileSystemObject)object;
            downloaded = this.filesDownload(pathString, offset, size, targetStream, target);
            // With no object passed in, nothing outside keeps the object returned by
            // filesDownload, so it is freed here.
            if (object == null) {
               Object[] downloadedRef = {downloaded};
               SBUtils.freeAndNil(downloadedRef);
            }
         } finally {
            // This is an identity check, so only the proxy is freed, even if the download throws.
            // The caller's stream is never freed here.
            if (stream != targetStream) {
               Object[] streamRef = {targetStream};
               SBUtils.freeAndNil(streamRef);
            }

         }

         // For a zero-length body the proxy may never report anything. So one 0 of 0 progress call
         // is made so the read still shows progress.
         if (this.FHttpClient.getContentLength() == 0L && reportOperationProgress) {
            this.reportProgress(progress, TSBDataStorageOperation.dsoRead, 0L, 0L);
         }

         // This is the full size of the caller's stream, not just the bytes written by this call.
         // If the stream already held 10 bytes and 5 were read, 15 is reported.
         readSize[0] = SBStreams.streamSize(stream);
         if (reportOperationProgress) {
            this.dsFinishOperation(TSBDataStorageOperation.dsoRead);
         }

         TElDumper readDumper = SBDumper.Dumper;
         if (readDumper != null && readDumper.getLevel().fpcOrdinal() != 0) {
            String[] readText = new String[1];
            ArrayHelper.clearString(readText, 0);
            readText[0] = "";
            ArrayHelper.concatInto("Read: ", SBStrUtils.intToStr(readSize[0]), readText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "DSRawReadBlock", readText[0]);
         }
      } catch (Throwable thrown) {
         // Every failure, checked or not, leaves through rethrow.
         throw rethrow(thrown);
      }

   }

   @Override
   public void dsRawWriteBlock(TElStream source, long offset, long size, byte[] data, boolean flag, long[] written, TElCustomDataStorageObject object, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) {
      progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
      // Block writes are not supported; this always throws 129026.
      throw new EElDropboxDataStorageError(129026, "Unsupported operation");
   }

   @Override
   public void dsSetSecMetadata(byte[] secMetadata, TElCustomDataStorageObject object, DestructibleObject params) {
      String identifier = "";
      TElDropboxDataStorageFileSystemObject storageObject = null;
      if (this.FEmbeddedMetadataMode) {
         throw new EElDropboxDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
      } else {
         // A file object supplies its lower-case path. Anything else needs write params whose
         // identifier type has ordinal 0, or the call fails with 129030.
         if (object instanceof TElDropboxDataStorageFile) {
            TElDropboxDataStorageFile file = (TElDropboxDataStorageFile)object;
            identifier = file.getPathLower();
         } else {
            TElDropboxBaseParams writeParams;
            if (!(params instanceof TElDropboxObjectWriteParams) || (writeParams = (TElDropboxObjectWriteParams)params).getIdentifierType().fpcOrdinal() != 0) {
               throw new EElDropboxDataStorageError(129030, "Bad parameters");
            }

            identifier = writeParams.getIdentifier();
         }

         String metadataPath = this.constructMetadataPath(identifier);
         // Non-empty metadata is uploaded with overwrite, replacing any earlier metadata file.
         // Otherwise the file is deleted.
         if (secMetadata != null && secMetadata.length > 0) {
            TElMemoryStream metadataStream = new TElMemoryStream();

            try {
               SBStreams.streamWrite(metadataStream, secMetadata);
               // Writing left the position at the end, so the stream must be rewound or the upload
               // would send nothing.
               SBStreams.streamRewind(metadataStream);
               storageObject = this.filesUpload(metadataPath, "application/octet-stream", TSBDropboxDataStorageWriteMode.wmOverwrite, "", false, SBDateUtils.utcNow(), true, metadataStream, null);
               if (storageObject != null) {
                  Object[] uploadedRef = {storageObject};
                  SBUtils.freeAndNil(uploadedRef);
               }
            } finally {
               // The memory stream is freed even when the upload throws.
               Object[] streamRef = {metadataStream};
               SBUtils.freeAndNil(streamRef);
            }

            // The old cached buffer is released first. Then a clone is stored, so later changes to
            // the caller's array do not reach the cache.
            if (object != null) {
               byte[][] oldMetadata = new byte[1][];
               ArrayHelper.clearBytes(oldMetadata, 0);
               oldMetadata[0] = ((TElDropboxDataStorageFile)object).FSecMetadata;
               SBUtils.releaseArray(oldMetadata);
               ((TElDropboxDataStorageFile)object).FSecMetadata = oldMetadata[0];
               ((TElDropboxDataStorageFile)object).FSecMetadata = SBBufferUtils.cloneArray(secMetadata);
            }
         } else {
            // The object returned by the delete is freed at once.
            Object[] deletedRef = {this.filesDelete(metadataPath)};
            SBUtils.freeAndNil(deletedRef);
            // After deletion the cache holds an empty array, not null.
            if (object != null) {
               ((TElDropboxDataStorageFile)object).FSecMetadata = new byte[0];
            }
         }

      }
   }
}
