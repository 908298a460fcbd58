/*
 * Reads ZIP archives from a named file or a caller's stream and extracts their entries. Opening
 * wires a TElZipProcessor to callbacks on this reader. Those callbacks turn local and central
 * headers into a tree of TElZipArchiveDirectoryEntry objects under the root entry. When the
 * central directory is compressed or encrypted, they also pass it through a chain of processing
 * units whose output is spooled back to the processor. Extraction walks that tree: for each file
 * it gets an output stream, seeks to the data, builds a unit chain (decryptor, decompressor or
 * stored unit, optional hashing unit), feeds it blocks of up to 64 KiB and compares CRCs. Because
 * the per-entry state (FProcessingUnits, FBuffer, FProcessed, FExtractionStream) is shared, open
 * must come before extraction, and entries are extracted one at a time through begin, update and
 * finish in that order.
 */
package obnorix.ZIP;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBString;

/**
 * Archive reader whose public extract, check and signature methods all funnel into internalExtract
 * or the begin/update/finish trio. User-facing events are held as copies in the event fields
 * below.
 */
public class TElZipReader extends TElBaseArchive
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Taken from the end-of-central-directory record when the central directory is found; it is
	 * not written back anywhere by this class.
	 */
	protected String FArchiveComment;
	/**
	 * Read buffer for compressed data, sized to 65536 bytes in internalBeginExtraction and filled
	 * by internalUpdateExtraction.
	 */
	protected byte[]  FBuffer;
	/**
	 * Holds bytes emitted by the central-directory unit chain until zipProcessCentralDirectory
	 * hands them to the processor and shifts out what was delivered.
	 */
	protected byte[]  FCentralDirectorySpool;
	/**
	 * CRC taken by internalFinishExtraction from the last non-hashing unit and compared with the
	 * entry's stored CRC in internalExtract.
	 */
	protected int  FExtractionCRC;
	protected String FExtractionMask;
	protected String FFilenamesCharset;
	/**
	 * Sum of compressed sizes of entries already finished in the current extract call; added to
	 * per-entry progress in doProgress.
	 */
	protected long  FOverallProcessed;
	/**
	 * Compressed bytes expected for the whole extract call; reduced whenever an entry or subtree
	 * is skipped or declined.
	 */
	protected long  FOverallTotal;
	/**
	 * True when the reader created the current output stream (a file), so internalExtract frees it
	 * after the entry; false for streams from the entry or the event handler.
	 */
	protected boolean FOwnExtractionStream;
	/**
	 * Compressed bytes already read for the current entry; the update loop runs until it reaches
	 * the entry's compressed size.
	 */
	protected long  FProcessed;
	/**
	 * Set when the user chooses to skip an entry while a file or directory is being created;
	 * cleared at the start of each internalExtract call.
	 */
	protected boolean FSkipCurrentEntry;
	/**
	 * Created in internalOpen and freed in close or when opening fails.
	 */
	protected TElZipProcessor FZipProcessor;
	protected TSBZipExtractionStreamNeededEvent FOnExtractionStreamNeeded =
	new TSBZipExtractionStreamNeededEvent();
	protected TSBZipProgressEvent FOnProgress =
	new TSBZipProgressEvent();
	protected TSBZipExtractionStartEvent FOnExtractionStart =
	new TSBZipExtractionStartEvent();
	protected TSBZipExtractionFinishedEvent FOnExtractionFinished =
	new TSBZipExtractionFinishedEvent();
	protected TSBZipExtractionMakeDirectoryEvent FOnExtractionMakeDirectory =
	new TSBZipExtractionMakeDirectoryEvent();
	protected TSBZipUserActionNeededEvent FOnUserActionNeeded =
	new TSBZipUserActionNeededEvent();
	protected TSBZipPasswordNeededEvent FOnPasswordNeeded =
	new TSBZipPasswordNeededEvent();
	protected TSBZipPrivateKeyNeededEvent FOnPrivateKeyNeeded =
	new TSBZipPrivateKeyNeededEvent();
	protected TSBZipArchiveErrorEvent FOnArchiveError =
	new TSBZipArchiveErrorEvent();
	/**
	 * When null, currentFSAdapter falls back to FDefaultFSAdapter; a non-null adapter is freed by
	 * Destroy.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter = null;

	protected String FExtractionPath;
	protected boolean FExtractingToPath;
	protected TElStream FExtractionStream;
	protected String FPassword;
	/**
	 * Ordered chain of units: item 0 takes raw input and each unit feeds the next, so only the
	 * last writes to the output stream or spool.
	 */
	protected ArrayList FProcessingUnits;
	/**
	 * Makes certificate and signature handling in zipCentralFileHeaderLoaded run only for the
	 * first central header after each open.
	 */
	protected boolean FFirstCentralHeaderLoaded;
	protected boolean FDirectoryCompressed;
	protected boolean FDirectoryEncrypted;
	/**
	 * Password most recently handed out by doPasswordNeeded; reset per entry so the same
	 * candidates can be offered again.
	 */
	protected String FLastTriedPassword;
	/**
	 * Copied from FLastTriedPassword after an encrypted entry or central directory is processed
	 * without error, so later entries try it first.
	 */
	protected String FLastSucceededPassword;
	/**
	 * File and directory parts of the mask; set only inside extract(mask, path) and cleared in its
	 * finally block, empty meaning no filtering.
	 */
	protected String FFileMask;
	protected String FDirectoryMask;
	protected String FMimeType;
	protected boolean FIgnorePasswordCheck;
	protected TElCustomCertStorage FSigningCertificates;
	protected TElCustomCertStorage FEncryptingCertificates;
	/**
	 * Becomes true once the central-directory unit chain has been finalized; afterwards only
	 * leftover spool bytes are delivered.
	 */
	protected boolean FCentralDirectoryProcessed;
	/**
	 * Hashes the central directory record by record when a signature is present; finished into
	 * signature 0 in zipCentralDirectoryProcessed.
	 */
	protected TElHashFunction FCentralDirHashFunction;
	/**
	 * Flat list of entries maintained through doEntryAdded and doEntryRemoved alongside the
	 * directory tree.
	 */
	protected ArrayList FArchiveEntries;
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TPlConverter FFilenameToArchiveConverter;
	protected TPlConverter FFilenameFromArchiveConverter;
	protected boolean FRestoreAttributes;
	protected boolean FIgnoreArchiveErrors;
	protected boolean FCaseSensitiveFilenames;
	/**
	 * When true, no output stream is requested and the last unit writes nowhere; checkEntry uses
	 * this to verify CRCs only.
	 */
	protected boolean FDiscardOutput;
	/**
	 * Both flags are used by checkEntry: while checking, a CRC mismatch sets the failed flag and
	 * stops extraction instead of prompting.
	 */
	protected boolean FCheckingArchive;
	protected boolean FArchiveCheckFailed;
	/**
	 * Chooses how a name is decoded when the header lacks the UTF-8 flag: header bytes, the UTF-8
	 * name extension only, or the extension with a fallback.
	 */
	protected TSBZipFilenameOriginPreference FFilenameOriginPreference;
	/**
	 * When true, central headers are added with addUnparsedEntry instead of addNewEntry.
	 */
	protected boolean FFlatFoldersMode;

	protected boolean FTryAltPasswordEncoding;
	
	/**
	 * Supplies a password for an archive entry: the last succeeded one, the preset one, or one from the user code.
	 *
	 * @param sender Entry which needs the password.
	 * @param password Receives the password to try.
	 * @param cancel Tells whether the operation is cancelled.
	 */
	public final void doPasswordNeeded(DestructibleObject sender,
			TSBString password,
			TSBBoolean cancel)
	{
		// The last succeeded password is offered first, but not if it was the one just tried, so a
		// failing candidate is not handed straight back.
		if (FLastSucceededPassword != null && FLastSucceededPassword.length() > 0 &&
				SBStrUtils.compareStr(FLastSucceededPassword, FLastTriedPassword) != 0)
		{
			TSBString.assign(FLastSucceededPassword).fpcDeepCopy(password);
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			FLastTriedPassword = FLastSucceededPassword;
			return;
		}
		// The preset password comes next under the same rule of not repeating the last tried
		// value.
		if (FPassword != null && FPassword.length() > 0 &&
				SBStrUtils.compareStr(FPassword, FLastTriedPassword) != 0)
		{
			TSBString.assign(FPassword).fpcDeepCopy(password);
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			FLastTriedPassword = FPassword;
			return;
		}
		// Only when neither stored password is usable is the handler asked; whatever it returns is
		// remembered as the last tried value.
		if (FOnPasswordNeeded.method.method != null)
		{
			FOnPasswordNeeded.invoke(this, sender, password, cancel);
			FLastTriedPassword = TSBString.assign(password);
			return;
		}
		// With no usable password and no handler, an empty password with cancel set is returned.
		TSBString.assign("").fpcDeepCopy(password);
		TSBBoolean.assign(true).fpcDeepCopy(cancel);
	}

	public final void doPrivateKeyNeeded(
			DestructibleObject sender,
			TElByteArrayList certificateFilter,
			TElX509Certificate certificate)
	{
		if (FOnPrivateKeyNeeded.method.method != null)
		{
			FOnPrivateKeyNeeded.invoke(this,
			sender,
			certificateFilter,
			certificate);
		}
	}

	/**
	 * Extracts all entries matched by a mask into a specified directory.
	 *
	 * @param mask Archive entry mask.
	 * @param path Destination path.
	 */
	public final void extract(
			String mask,
			String path)
	{
		// A non-empty path switches to path mode and sets the root's extraction path, from which
		// internalExtract derives child paths.
		if (path != null && path.length() > 0)
		{
			FExtractingToPath = true;
			FExtractionPath = path;
			this.getDirectory().setExtractionPath(FExtractionPath);
		}
		else
			FExtractingToPath = false;
		FFileMask = SBStrUtils.sbExtractFileName(mask);
		FDirectoryMask = SBStrUtils.sbExtractFilePath(mask);
		FOverallProcessed = 0;
		// The total is computed after the masks are set because calculateTotalExtractionSize
		// filters files by them.
		FOverallTotal = calculateTotalExtractionSize(
						this.getDirectory());
		try
		{
			internalExtract(this.getDirectory());
		}
		finally
		{
			// Clearing the masks in finally keeps them from filtering later extract or check
			// calls, even when extraction fails.
			FFileMask = "";
			FDirectoryMask = "";
		}
	}

	public final void internalBeginExtraction(
			TElZipArchiveDirectoryEntry entry,
			boolean discard)
	{
		BeginExtractionScope __s = new BeginExtractionScope();
		__s.owner = this;
		// Resetting the last tried password lets doPasswordNeeded offer the succeeded and preset
		// passwords again for this entry.
		FLastTriedPassword = "";

		// In discard mode no stream is requested; the chain still runs so the CRC can be computed.
		if (!discard)
		{
			// The one-element array acts as an out parameter for the static helper.
			TElStream[] streamRef = { FExtractionStream };
			doExtractionStreamNeeded(__s, entry, streamRef);
			FExtractionStream = streamRef[0];

			// The user skipped the entry while its file was being created; the caller sees
			// FSkipCurrentEntry and leaves it.
			if (FSkipCurrentEntry)
				return;

			// Reached when no stream came from the entry, the path settings or the handler, for
			// example with no extraction path and no handler assigned.
			if (FExtractionStream == null)
				throw new EElZipError(124935, "No output stream");
		}

		// Seeking must happen before the units are built so the first read in
		// internalUpdateExtraction starts at the entry's data.
		seekToEntryData(__s,
		entry);

		createExtractionProcessingUnits(
				entry);

		// With discard the last unit of the chain, which may be the hashing unit, gets a null
		// output stream.
		if (discard)
			((TElZipProcessingUnit)
			ListEndAccessor.getItemFromEnd(FProcessingUnits, 1)).setOutputStream(null);

		// FProcessed is reset per entry because the update loop compares it with the entry's
		// compressed size.
		FProcessed = 0;

		// One 65536-byte buffer matches the largest block internalUpdateExtraction reads.
		FBuffer = (byte[]) ArrayHelper.resizeArray(FBuffer, new byte[65536], false, true);
	}

	@Override
	public void open(String fileName, boolean openAsReadOnly)
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		// File streams come from the custom adapter when one is set, otherwise from the disk
		// adapter.
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		int errorCode = 0;
		if (1 - SBUtils.getTimeLen() != 0)
			SBArcBase.tickCounter();
		// Writable opens use the reader's share mode, read-only opens use deny-write sharing; both
		// take the stream out of the holder before freeing it.
		if (!openAsReadOnly)
		{
			TElVFSOutputFileStream stream2 = new TElVFSOutputFileStream();
			try
			{
				errorCode =
					adapter.getFileStream(
							fileName,
							3, FFileShareMode, stream2);
				FWorkStream = stream2.Stream;
			}
			finally
			{
				Object[] os = { stream2 };
				SBUtils.freeAndNil(os);
			}
			// Adapter errors are turned into exceptions only after the holder has been freed.
			if (errorCode != 0)
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, errorCode, fileName);
		}
		else
		{
			TElVFSOutputFileStream stream2 = new TElVFSOutputFileStream();
			try
			{
				errorCode =
					adapter.getFileStream(
							fileName,
							1, TSBFileShareMode.ssmDenyWrite, stream2);
				FWorkStream = stream2.Stream;
			}
			finally
			{
				Object[] os = { stream2 };
				SBUtils.freeAndNil(os);
			}
			if (errorCode != 0)
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, errorCode, fileName);
		}

		// The reader owns streams it opened by name, so close frees them.
		FIsReadOnly = openAsReadOnly;
		FOwnStream = true;
		FFirstCentralHeaderLoaded = false;
		try
		{
			// If parsing fails the just-opened stream is freed and nulled before the error
			// propagates, leaving no owned stream behind.
			internalOpen();
		}
		catch (Throwable e)
		{
			Object[] os = { FWorkStream };
			SBUtils.freeAndNil(os);
			FWorkStream = (TElStream) os[0];
			throw e;
		}

	}

	public final void processingUnitPasswordNeeded(DestructibleObject sender, DestructibleObject entry, TSBString password, TSBBoolean cancel)
	{
		// The entry passed to the handler is the one the sending unit is processing, not the entry
		// argument.
		doPasswordNeeded(((TElZipProcessingUnit) sender).getProcessingEntry(), password, cancel);
	}

	public final void processingUnitPrivateKeyNeeded(
			DestructibleObject sender,
			DestructibleObject entry,
			TElByteArrayList certificateFilter,
			TElX509Certificate certificate)
	{
		// Unlike the password path, the entry argument is forwarded as is.
		doPrivateKeyNeeded(entry, certificateFilter, certificate);
	}

	public final void zipArchiveError(
			DestructibleObject sender,
			int operation,
			String message,
			TSBBoolean ignoreError)
	{
		// Without a handler the IgnoreArchiveErrors setting alone decides whether the processor
		// carries on.
		if (FOnArchiveError.method.method == null)
			TSBBoolean.assign(FIgnoreArchiveErrors).fpcDeepCopy(ignoreError);
		else
			FOnArchiveError.invoke(sender, operation, message, ignoreError);
	}

	public final void zipCentralDirectoryFound(
			DestructibleObject sender) throws ClassNotFoundException
	{
		CentralDirectoryScope __s = new CentralDirectoryScope();
		__s.owner = this;
		// The archive comment comes from the end-of-central-directory record.
		FArchiveComment = SBUtils.stringOfBytes(FZipProcessor.getEndOfCentralDir().getComment());

		setDirectoryCompressed(FZipProcessor.getCentralDirectoryCompressed());
		setDirectoryEncrypted(FZipProcessor.getCentralDirectoryEncrypted());

		// Only a compressed or encrypted central directory needs a unit chain; the spool is
		// emptied and the processed flag cleared before it is built.
		if ((getDirectoryCompressed() || getDirectoryEncrypted()))
		{
			FCentralDirectoryProcessed = false;
			FCentralDirectorySpool = new byte[0];
			createCentralDirectoryProcessingUnits(__s);
		}
	}

	public final void zipCentralDirectoryOutput(
			DestructibleObject sender,
			byte[] buffer,
			int index,
			int count)
	{
		// Appends unit output to the spool; for example a 10-byte spool receiving 4 bytes grows to
		// 14 with the new bytes at offsets 10 to 13.
		if (count > 0)
		{
			int oldLen = (FCentralDirectorySpool != null ? FCentralDirectorySpool.length : 0);
			FCentralDirectorySpool = (byte[]) ArrayHelper.resizeArray(FCentralDirectorySpool, new byte[(oldLen + count)], false, true);
			SBBufferUtils.sbMove(buffer, index, FCentralDirectorySpool, oldLen, count);
		}
	}

	public final void zipCentralDirectoryProcessed(
			DestructibleObject sender)
	{
		// The hash built over the central headers becomes signature 0's content hash, which
		// validateDirectorySignature later needs; the function is then freed.
		if ((FCentralDirHashFunction != null && getDirectory().getSigned()))
		{
			getDirectory().getSignature(0).setContentHash(FCentralDirHashFunction.finish());
			Object[] os = { FCentralDirHashFunction };
			SBUtils.freeAndNil(os);
			FCentralDirHashFunction = (TElHashFunction) os[0];
		}

		if ((getDirectory().getSigned() && FZipProcessor.getCentralDirectorySignature() != null))
		{
			// The stored signature bytes are reversed before being kept as the signature data.
			getDirectory().getSignature(0).FSignatureData =
			SBZipUtils.reverseBuffer(
					FZipProcessor.getCentralDirectorySignature().getCentralSignature());
		}

		// Reaching this callback for an encrypted directory means the last tried password worked.
		if (FZipProcessor.getCentralDirectoryEncrypted())
			FLastSucceededPassword = FLastTriedPassword;
	}

	public final void zipCentralFileHeaderLoaded(
			DestructibleObject sender,
			TElZipCentralFileHeader header)
	{
		byte[] certStore = new byte[0];
		int formatIdx = 0;

		String path = "";
		// A header flagged for UTF-8 names is decoded as UTF-8 whatever the origin preference is.
		if ((header.getGeneralBitFlag() & SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES) != 0)
			path = SBStrUtils.utf8ToStr(header.getFileName());
		else
			switch (getFilenameOriginPreference().fpcOrdinal())
			{
				// Header bytes are converted from the configured filenames charset.
				case 0:
				{
					path = filenameFromBytes(header.getFileName());
					break;
				}

				// This preference requires the UTF-8 file name extension with a valid CRC and
				// fails the archive without one.
				case 1:
				{
					TElZipEntityExtension ext =
						header.getExtensions().extensionByType(28789, 0);
					if ((ext == null || !((TElZipEntityUTF8FileNameExtension) ext).getCRC32Valid()))
						throw new EElZipFatalError(124934, "Invalid local file header");

					path = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension) ext).getFileName());
					break;
				}

				// This preference uses the extension when valid and otherwise falls back to the
				// header bytes.
				case 2:
				{
					TElZipEntityExtension ext =
						header.getExtensions().extensionByType(28789, 0);
					if ((ext == null || !((TElZipEntityUTF8FileNameExtension) ext).getCRC32Valid()))
						path = filenameFromBytes(header.getFileName());
					else
						path = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension) ext).getFileName());
					break;
				}

			}

		// An existing entry is reused only while neither of its headers has been loaded, for
		// example a folder created earlier for a nested path; otherwise a new entry is added.
		TElZipArchiveDirectoryEntry entry = getDirectory().entryWithPath(path);

		if ((entry == null || entry.getCentralHeaderLoaded() || entry.getLocalHeaderLoaded()))
			if (!FFlatFoldersMode)
				entry = getDirectory().addNewEntry(path);
			else
				entry = getDirectory().addUnparsedEntry(path);

		// Both add methods are expected to return an entry; null is reported as an internal error.
		if (entry == null)
			throw new EElZipFatalError(124929, "Internal error");

		entry.loadFromCentralFileHeader(header);
		// Entries read from the archive are marked as already compressed.
		entry.FAlreadyCompressed = true;

		// The certificate store and signature extensions are read once, from the first central
		// header only.
		if (!FFirstCentralHeaderLoaded)
		{
			FFirstCentralHeaderLoaded = true;

			if ((header.getExtensions().getCertificateStore() != null))
			{
				certStore =
				header.getExtensions().getCertificateStore().getStoreData();

				// A non-zero result from loading the PKCS7 store is treated as a corrupt store.
				formatIdx = FSigningCertificates.loadFromBufferPKCS7(certStore);
				if (formatIdx != 0)
					throw new EElZipError(124944, "Invalid certificate storage");
			}

			// A signature extension adds a signature record to the root and starts a fresh hash
			// with its algorithm, freeing any earlier one.
			if ((header.getExtensions().getCentralDirectorySignature() != null))
			{
				TElZipStrongEncryptionSignatureInfo info = new TElZipStrongEncryptionSignatureInfo();

				info.FSignatureExtension.assign(
						header.getExtensions().getCentralDirectorySignature());
				info.loadFromExtension();
				getDirectory().FSignatures.add_2(info);
				if (FCentralDirHashFunction != null)
				{
					Object[] os = { FCentralDirHashFunction };
					SBUtils.freeAndNil(os);
					FCentralDirHashFunction = (TElHashFunction) os[0];
				}

				FCentralDirHashFunction =
					new TElHashFunction(
							SBZipUtils.zipHashAlgorithmToSBB(
									info.getHashAlgorithm()), (TElCustomCryptoProvider) null);
			}

			// For a compressed or encrypted directory, the archive extra data record may carry its
			// own signature and certificate store.
			if (((FZipProcessor.getCentralDirectoryCompressed() || FZipProcessor.getCentralDirectoryEncrypted()) && (FZipProcessor.getArchiveExtraData() != null)))
			{
				if ((FZipProcessor.getArchiveExtraData().getExtensions().getCentralDirectorySignature() != null))
				{
					TElZipStrongEncryptionSignatureInfo info = new TElZipStrongEncryptionSignatureInfo();

					info.FSignatureExtension.assign(
							FZipProcessor.getArchiveExtraData().getExtensions().getCentralDirectorySignature());
					info.loadFromExtension();
					getDirectory().FSignatures.add_2(info);
					if (FCentralDirHashFunction != null)
					{
						Object[] os = { FCentralDirHashFunction };
						SBUtils.freeAndNil(os);
						FCentralDirHashFunction = (TElHashFunction) os[0];
					}

					FCentralDirHashFunction =
						new TElHashFunction(
								SBZipUtils.zipHashAlgorithmToSBB(
										info.getHashAlgorithm()), (TElCustomCryptoProvider) null);

					// The record's 4-byte signature is written into a buffer and hashed before the
					// record body, matching how each central header is hashed below.
					byte[][] signatureRef = new byte[1][];
					signatureRef[0] = (byte[]) ArrayHelper.resizeArray(certStore, new byte[4], false, true);
					SBZipUtils.uint32ToBuffer(signatureRef,
					0, SBZipUtils.ZIP_SIGNATURE_ARCHIVE_EXTRA_DATA);
					certStore = signatureRef[0];

					FCentralDirHashFunction.update(certStore, 0, 4);
					FCentralDirHashFunction.update(
							FZipProcessor.getArchiveExtraData().getBody(),
							0, (FZipProcessor.getArchiveExtraData().getBody() != null ? FZipProcessor.getArchiveExtraData().getBody().length : 0));
					byte[][] releaseRef = { certStore };
					SBUtils.releaseArray(releaseRef);
					certStore = releaseRef[0];
				}

				// Certificates from the extra data record go into the same signing storage as
				// those from the first header.
				if ((FZipProcessor.getArchiveExtraData().getExtensions().getCertificateStore() != null))
				{
					certStore =
					FZipProcessor.getArchiveExtraData().getExtensions().getCertificateStore().getStoreData();

					formatIdx = FSigningCertificates.loadFromBufferPKCS7(certStore);
					if (formatIdx != 0)
						throw new EElZipError(124944, "Invalid certificate storage");
				}

			}

		}

		// Every central header, including the first, is hashed as its 4-byte signature followed by
		// its body, so the final hash covers the whole directory.
		if (FCentralDirHashFunction != null)
		{
			byte[][] signatureRef = new byte[1][];
			signatureRef[0] = (byte[]) ArrayHelper.resizeArray(certStore, new byte[4], false, true);
			SBZipUtils.uint32ToBuffer(signatureRef, 0, SBZipUtils.ZIP_SIGNATURE_CENTRAL_FILE_HEADER);
			certStore = signatureRef[0];

			FCentralDirHashFunction.update(certStore, 0, 4);
			FCentralDirHashFunction.update(header.getBody(),
			0, (header.getBody() != null ? header.getBody().length : 0));
			byte[][] releaseRef = { certStore };
			SBUtils.releaseArray(releaseRef);
		}

	}

	public final void zipFileData(
			DestructibleObject sender,
			TElZipLocalFileHeader header)
	{
		// The compressed size is masked to an unsigned 32-bit value, so a stored int of -1 skips
		// 4294967295 bytes instead of seeking backwards.
		FWorkStream.seek(header.getCompressedSize() & 0xFFFFFFFFL, TSBSeekOrigin.soFromCurrent);
	}

	public final void zipLocalFileHeaderLoaded(
			DestructibleObject sender,
			TElZipLocalFileHeader header)
	{
		String path = "";
		// Names follow the same decoding rules as for central headers.
		if ((header.getGeneralBitFlag() & SBZipUtils.ZIP_GENERAL_FLAG_UTF8_FILENAMES) != 0)
			path = SBStrUtils.utf8ToStr(header.getFileName());
		else
			switch (getFilenameOriginPreference().fpcOrdinal())
			{
				case 0:
				{
					path = filenameFromBytes(header.getFileName());
					break;
				}

				case 1:
				{
					TElZipEntityExtension ext =
						header.getExtensions().extensionByType(28789, 0);
					if ((ext == null || !((TElZipEntityUTF8FileNameExtension) ext).getCRC32Valid()))
						throw new EElZipFatalError(124934, "Invalid local file header");

					path = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension) ext).getFileName());
					break;
				}

				case 2:
				{
					TElZipEntityExtension ext =
						header.getExtensions().extensionByType(28789, 0);
					if ((ext == null || !((TElZipEntityUTF8FileNameExtension) ext).getCRC32Valid()))
						path = filenameFromBytes(header.getFileName());
					else
						path = SBStrUtils.utf8ToStr(((TElZipEntityUTF8FileNameExtension) ext).getFileName());
					break;
				}

			}

		// Local headers always create a new entry; a later central header can reuse it only while
		// its headers are still unloaded.
		TElZipArchiveDirectoryEntry entry = getDirectory().addNewEntry(path);

		if (entry == null)
			throw new EElZipFatalError(124929, "Internal error");

		entry.loadFromLocalFileHeader(header);
		entry.FAlreadyCompressed = true;
	}

	public final void zipProcessCentralDirectory(
			DestructibleObject sender,
			byte[] buffer,
			int offset,
			int size,
			byte[][] outBuffer,
			int outOffset,
			int[] outSize)
	{
		// Once the chain is finalized and the spool is empty, the processor is told there is no
		// more output.
		if (FCentralDirectoryProcessed && ((FCentralDirectorySpool == null || FCentralDirectorySpool.length <= 0)))
		{
			outSize[0] = 0;
			return;
		}

		// Until the chain is finalized, input goes to unit 0 and the count it reports replaces
		// size.
		if (!FCentralDirectoryProcessed)
		{
			int[] processed = { size };
			((TElZipProcessingUnit)
			FProcessingUnits.getItem(0)).processBlock(buffer, offset, processed);
			size = processed[0];
		}

		// A zero size marks the end: every unit is finalized in order so remaining output flushes
		// into the spool, then the chain is freed.
		if (size == 0)
		{
			for (int last = FProcessingUnits.getCount() - 1, i = -1;
					last > i;)
			{
				i++;
				((TElZipProcessingUnit)
				FProcessingUnits.getItem(i)).finalizeProcessing();
			}

			clearProcessingUnits();
			FCentralDirectoryProcessed = true;
		}

		// Output is capped by the caller's room; with a 100-byte spool and room for 40, 40 bytes
		// are copied, 60 moved to the front and the spool shrunk to 60.
		outSize[0] =
				(int) (SBUtils.min(outSize[0], FCentralDirectorySpool != null ? FCentralDirectorySpool.length : 0));
		if (outSize[0] > 0)
		{
			SBBufferUtils.sbMove(FCentralDirectorySpool,
			0, outBuffer[0], outOffset, outSize[0]);
			SBBufferUtils.sbMove(FCentralDirectorySpool,
			outSize[0],
			FCentralDirectorySpool,
			0,
			(FCentralDirectorySpool != null ? FCentralDirectorySpool.length : 0) - outSize[0]);
			FCentralDirectorySpool = (byte[]) ArrayHelper.resizeArray(FCentralDirectorySpool,
					new byte[(FCentralDirectorySpool != null ? FCentralDirectorySpool.length : 0) - outSize[0]], false, true);
		}
	}

	/**
	 * The root entry has an empty file name and is a directory; calculateEntries and
	 * internalExtract rely on the empty name to treat it as the unnamed root.
	 */
	public TElZipReader()
	{
		this.FWorkStream = null;
		FOpened = false;
		FIsReadOnly = false;
		FDirectory = new TElZipArchiveDirectoryEntry(this);
		FDirectory.setFileName("");
		FDirectory.setIsDirectory(true);
		FOwnStream = false;
		FExtractionPath = "";
		FExtractingToPath = false;
		FExtractionStream = null;
		new TSBZipExtractionStreamNeededEvent().fpcDeepCopy(FOnExtractionStreamNeeded);
		new TSBZipProgressEvent().fpcDeepCopy(FOnProgress);
		new TSBZipUserActionNeededEvent().fpcDeepCopy(FOnUserActionNeeded);
		new TSBZipExtractionFinishedEvent().fpcDeepCopy(FOnExtractionFinished);
		new TSBZipPasswordNeededEvent().fpcDeepCopy(FOnPasswordNeeded);
		FPassword = "";
		FProcessingUnits = new ArrayList();
		FFirstCentralHeaderLoaded = false;
		FDirectoryCompressed = false;
		FDirectoryEncrypted = false;
		FLastTriedPassword = "";
		FLastSucceededPassword = "";
		FFileMask = "";
		FDirectoryMask = "";
		FMimeType = "";
		FIgnorePasswordCheck = false;
		new TSBZipPrivateKeyNeededEvent().fpcDeepCopy(FOnPrivateKeyNeeded);
		FSigningCertificates = new TElMemoryCertStorage();
		FEncryptingCertificates = new TElMemoryCertStorage();
		FCentralDirectoryProcessed = false;
		FCentralDirHashFunction = null;
		FArchiveEntries = new ArrayList();
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FCryptoProviderManager = null;
		FFilenameToArchiveConverter = new TPlConverter();
		FFilenameFromArchiveConverter = new TPlConverter();
		// File names default to the OEM charset, which also configures both converters.
		setFilenamesCharset(SBZipUtils.oemEncodingName());
		FRestoreAttributes = true;
		// By default archive errors are ignored and names are taken from the header bytes.
		FIgnoreArchiveErrors = true;
		FCaseSensitiveFilenames = false;
		FDiscardOutput = false;
		FCheckingArchive = false;
		FArchiveCheckFailed = false;
		FFilenameOriginPreference = TSBZipFilenameOriginPreference.fopHeader;
		FFlatFoldersMode = false;
	}

	/**
	 * Same defaults as the parameterless constructor; the owner argument is not used.
	 */
	public TElZipReader(TSBBaseObject owner)
	{
		this.FWorkStream = null;
		FOpened = false;
		FIsReadOnly = false;
		FDirectory = new TElZipArchiveDirectoryEntry(this);
		FDirectory.setFileName("");
		FDirectory.setIsDirectory(true);
		FOwnStream = false;
		FExtractionPath = "";
		FExtractingToPath = false;
		FExtractionStream = null;
		new TSBZipExtractionStreamNeededEvent().fpcDeepCopy(FOnExtractionStreamNeeded);
		new TSBZipProgressEvent().fpcDeepCopy(FOnProgress);
		new TSBZipUserActionNeededEvent().fpcDeepCopy(FOnUserActionNeeded);
		new TSBZipExtractionFinishedEvent().fpcDeepCopy(FOnExtractionFinished);
		new TSBZipPasswordNeededEvent().fpcDeepCopy(FOnPasswordNeeded);
		FPassword = "";
		FProcessingUnits = new ArrayList();
		FFirstCentralHeaderLoaded = false;
		FDirectoryCompressed = false;
		FDirectoryEncrypted = false;
		FLastTriedPassword = "";
		FLastSucceededPassword = "";
		FFileMask = "";
		FDirectoryMask = "";
		FMimeType = "";
		FIgnorePasswordCheck = false;
		FTryAltPasswordEncoding = false;
		new TSBZipPrivateKeyNeededEvent().fpcDeepCopy(FOnPrivateKeyNeeded);
		FSigningCertificates = new TElMemoryCertStorage();
		FEncryptingCertificates = new TElMemoryCertStorage();
		FCentralDirectoryProcessed = false;
		FCentralDirHashFunction = null;
		FArchiveEntries = new ArrayList();
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FCryptoProviderManager = null;
		FFilenameToArchiveConverter = new TPlConverter();
		FFilenameFromArchiveConverter = new TPlConverter();
		setFilenamesCharset(SBZipUtils.oemEncodingName());
		FRestoreAttributes = true;
		FIgnoreArchiveErrors = true;
		FCaseSensitiveFilenames = false;
		FDiscardOutput = false;
		FCheckingArchive = false;
		FArchiveCheckFailed = false;
		FFilenameOriginPreference = TSBZipFilenameOriginPreference.fopHeader;
		FFlatFoldersMode = false;
	}

	public final void extract(
			ArrayList entries,
			String path)
	{
		// Setting the path here does not touch the root; each listed entry gets its own extraction
		// path below.
		if (path != null && path.length() > 0)
		{
			FExtractingToPath = true;
			FExtractionPath = path;
		}
		else
			FExtractingToPath = false;
		FOverallProcessed = 0;
		FOverallTotal = 0;

		// All totals are summed first so progress reports have the full total from the first entry
		// on.
		for (int last = entries.getCount() - 1, i = -1;
				last > i;)
		{
			i++;
			FOverallTotal +=
			calculateTotalExtractionSize(
					(TElZipArchiveDirectoryEntry)
					entries.getItem(i));
		}

		for (int last = entries.getCount() - 1, i = -1;
				last > i;)
		{
			i++;
			// Each listed entry lands directly under the path using only its own file name, for
			// example "a/b/c.txt" with path "out" goes to "out/c.txt".
			if (FExtractingToPath)
				((TElZipArchiveDirectoryEntry)
				entries.getItem(i)).setExtractionPath(
						SBStrUtils.pathConcatenate(
								FExtractionPath, ((TElZipArchiveDirectoryEntry)
								entries.getItem(i))
								.getFileName()));

			internalExtract(
					(TElZipArchiveDirectoryEntry)
					entries.getItem(i));
		}

	}

	@Override
	public void open(TElStream inStream)
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		if (1 - SBUtils.getTimeLen() != 0)
			SBArcBase.tickCounter();
		// The caller owns this stream, so close leaves it open.
		FWorkStream = inStream;
		FIsReadOnly = false;
		FOwnStream = false;

		internalOpen();
	}

	public final void extract(
			TElZipArchiveDirectoryEntry entry,
			String path)
	{
		long workPos = 0;
		// The work stream position is saved and restored afterwards, so this extraction leaves the
		// archive stream where it was.
		workPos = (FWorkStream == null) ? 0 : FWorkStream.getPosition();
		if (path != null && path.length() > 0)
		{
			FExtractingToPath = true;
			FExtractionPath = path;
			// The entry's target is the path plus its file name; children derive theirs from it in
			// internalExtract.
			entry.setExtractionPath(
					SBStrUtils.pathConcatenate(path, entry.getFileName()));
		}
		else
			FExtractingToPath = false;
		FOverallProcessed = 0;
		FOverallTotal = calculateTotalExtractionSize(
						entry);
		internalExtract(entry);
		if (FWorkStream != null)
			FWorkStream.seek(workPos, TSBSeekOrigin.soFromBeginning);
	}

	public static final void doExtractionStreamNeeded(BeginExtractionScope __s,
			TElZipArchiveDirectoryEntry entry,
			TElStream[] stream)
	{
		// The stream stays null in discard mode, and also when no source below applies.
		stream[0] = null;
		if (!__s.owner.FDiscardOutput)
		{
			// A stream already set on the entry wins and is not owned, so it is not freed after
			// extraction.
			if (entry.getExtractionStream() == null)
			{
				// In path mode names containing ".." segments are rejected before any file is
				// created.
				if (__s.owner.FExtractingToPath)
					checkEntryPathInsideBase(entry);

				// An explicit extraction path on the entry takes precedence over the base path
				// plus the entry's archive path.
				if ((entry.getExtractionPath() != null && entry.getExtractionPath().length() > 0))
				{
					stream[0] = __s.owner.createExtractionFile(entry,
					entry.getExtractionPath());
					if (__s.owner.FSkipCurrentEntry)
						return;

					__s.owner.FOwnExtractionStream = true;
				}
				else if (__s.owner.FExtractingToPath)
				{
					stream[0] = __s.owner.createExtractionFile(entry,
					SBStrUtils.pathConcatenate(__s.owner.FExtractionPath,
					entry.getPath()));
					if (__s.owner.FSkipCurrentEntry)
						return;

					__s.owner.FOwnExtractionStream = true;
				}
				else if (__s.owner.FOnExtractionStreamNeeded.method.method != null)
				{
					__s.owner.FOwnExtractionStream = false;
					stream[0] = __s.owner.FOnExtractionStreamNeeded.invoke(__s.owner, entry);
					entry.setExtractionStream(stream[0]);
				}

			}
			else
			{
				__s.owner.FOwnExtractionStream = false;
				stream[0] = entry.getExtractionStream();
			}

		}

	}

	public static final void seekToEntryData(BeginExtractionScope __s, TElZipArchiveDirectoryEntry entry)
	{
		// Entries known only from the central directory need their local header read to learn
		// where the data starts.
		if (!entry.getLocalHeaderLoaded())
		{
			if (!entry.getCentralHeaderLoaded())
				throw new EElZipFatalError(124929, "Internal error");

			long localHeaderOffset = 0 ;

			// The original local header offset is used when defined, otherwise the current one.
			localHeaderOffset = entry.getOrigLocalHeaderOffset() != SBArcZip.ZIP_OFFSET_UNDEFINED ? entry.
			getOrigLocalHeaderOffset() : entry.getLocalHeaderOffset();

			__s.owner.FWorkStream.seek(localHeaderOffset, TSBSeekOrigin.soFromBeginning);
			TElZipLocalFileHeader header = new TElZipLocalFileHeader();
			try
			{
				TElZipLocalFileHeader[] headerRef = { header };
				boolean headerValid =
					__s.owner.FZipProcessor.processLocalHeader(
							__s.owner.FWorkStream, headerRef);
				header = headerRef[0];
				if (!headerValid)
					throw new EElZipFatalError(124934, "Invalid local file header");

				entry.loadFromLocalFileHeader(header);
			}
			finally
			{
				Object[] os = { header };
				SBUtils.freeAndNil(os);
			}

		}

		long dataOffset = 0 ;

		dataOffset = entry.getDataOffset();
		// Unsigned comparison: the data offset must lie before the end of the stream, so with
		// length 1000 an offset of 1000 is rejected.
		if ((__s.owner.FWorkStream.getLength() ^ Long.MIN_VALUE) <= (dataOffset ^ Long.MIN_VALUE))
			throw new EElZipFatalError(124934, "Invalid file data offset");

		__s.owner.FWorkStream.seek(dataOffset, TSBSeekOrigin.soFromBeginning);
	}

	public static final void doExtractionFinished(ExtractScope __s,
			TElZipArchiveDirectoryEntry entry)
	{
		if (__s.owner.FOnExtractionFinished.method.method != null)
			__s.owner.FOnExtractionFinished.invoke(__s.owner, entry);
	}

	public static final void doExtractionMakeDirectory(ExtractScope __s,
			TElZipArchiveDirectoryEntry entry)
	{
		TSBInteger shouldContinue = new TSBInteger();
		TSBInteger.assign(0).fpcDeepCopy(shouldContinue);

		// Discard mode creates no directories.
		if (__s.owner.FDiscardOutput)
			return;

		// Without a base path, directory creation is left to the handler.
		if (!__s.owner.FExtractingToPath)
		{
			if (__s.owner.FOnExtractionMakeDirectory.method.method != null)
				__s.owner.FOnExtractionMakeDirectory.invoke(__s.owner, entry);
		}
		else
		{
			checkEntryPathInsideBase(entry);
			String path = entry.getExtractionPath();
			// A new directory gets its attributes and times when attribute restoring is on.
			if (!__s.owner.currentFSAdapter().directoryExists(path))
			{
				__s.owner.currentFSAdapter().directoryMake(path);
				if (__s.owner.FRestoreAttributes)
					__s.owner.doSetEntryAttributes(entry, "");
			}
			else
			{
				// For an existing directory the user chooses: 4100 skips it and its subtree, 4097
				// continues into it, anything else, including the 4098 default, fails.
				__s.owner.doUserActionNeeded(4102, "Directory already exists", entry, path,
				shouldContinue);
				if (TSBInteger.equal(shouldContinue, 4100))
					__s.owner.FSkipCurrentEntry = true;
				else if (TSBInteger.not_equal(shouldContinue, 4097))
					throw new EElZipFatalError(124951, "Directory already exists");
			}
		}
	}

	public static final void doExtractionStart(ExtractScope __s, TElZipArchiveDirectoryEntry entry, TSBBoolean cancel)
	{
		// The flag starts true, meaning extract; a handler sets it false to skip the entry.
		TSBBoolean.assign(true).fpcDeepCopy(cancel);
		if (__s.owner.FOnExtractionStart.method.method != null)
			__s.owner.FOnExtractionStart.invoke(__s.owner, entry, cancel);
	}

	public static final long getArchiveBegin(OpenScope __s, TElZipArchiveDirectoryEntry entry, long initialValue)
	{
		// An entry with no children returns 0, not the initial value.
		if (entry.getEntriesCount() <= 0)
			return 0;

		// Finds the smallest local header offset among central-loaded entries in the subtree,
		// comparing unsigned; with initial 500 and offsets 300 and 120 it returns 120, stopping
		// early at 0.
		for (int last = entry.getEntriesCount() - 1, i = -1; last > i;)
		{
			i++;
			if (entry.getEntries(i).getCentralHeaderLoaded() && ((entry.getEntries(i).getLocalHeaderOffset() ^ Long.MIN_VALUE) < (initialValue ^ Long.MIN_VALUE)))
				initialValue = entry.getEntries(i).getLocalHeaderOffset();

			if (initialValue == 0)
				return initialValue;

			if (entry.getEntries(i).getIsDirectory())
				initialValue =
				getArchiveBegin(__s,
						entry.getEntries(i), initialValue);

			if (initialValue == 0)
				return initialValue;

		}

		return initialValue;
	}

	public static final void createCentralDirectoryProcessingUnits(CentralDirectoryScope __s) throws ClassNotFoundException
	{
		// Any previous chain is freed first, since the central directory reuses FProcessingUnits.
		__s.owner.clearProcessingUnits();
		// Methods 8 and 9 share the deflate unit with a deflate64 switch, 12 uses bzip2 and 14
		// LZMA; any other method raises.
		switch (__s.owner.FZipProcessor.getZip64EndOfCentralDir().getCompressionMethod())
		{
			case 9:

			case 8:
			{
				// A null slot is added and then filled, so the decompressor sits at index 0 and
				// writes into the spool callback.
				__s.owner.FProcessingUnits.add((byte[])null);
				__s.owner.FProcessingUnits.setItem(0, new TElZipDeflateDecompressingUnit());
				((TElZipDeflateDecompressingUnit)
				__s.owner.FProcessingUnits.getItem(0)).setOutputEvent(new TSBArcWriteEvent(__s.owner, "zipCentralDirectoryOutput",
				new Class[] { 
						DestructibleObject.class,
						Class.forName("[B"),
						Integer.TYPE,
						Integer.TYPE }));
				(((TElZipDeflateDecompressingUnit)
				__s.owner.FProcessingUnits.getItem(0))).setProcessingEntry(null);
				((TElZipDeflateDecompressingUnit) __s.owner.FProcessingUnits.getItem(0)).setDeflate64(__s.owner.FZipProcessor.getZip64EndOfCentralDir().getCompressionMethod() ==
				9);
				break;
			}

			case 12:
			{
				__s.owner.FProcessingUnits.add((byte[])null);
				__s.owner.FProcessingUnits.setItem(0, new TElZipBZip2DecompressingUnit());
				((TElZipBZip2DecompressingUnit)
				__s.owner.FProcessingUnits.getItem(0)).setOutputEvent(new TSBArcWriteEvent(__s.owner, "zipCentralDirectoryOutput",
				new Class[] { 
						DestructibleObject.class,
						Class.forName("[B"),
						Integer.TYPE,
						Integer.TYPE }));
				(((TElZipBZip2DecompressingUnit)
				__s.owner.FProcessingUnits.getItem(0))).setProcessingEntry(null);
				break;
			}

			case 14:
			{
				__s.owner.FProcessingUnits.add((byte[])null);
				__s.owner.FProcessingUnits.setItem(0, new TElZipLzmaDecompressingUnit());
				((TElZipLzmaDecompressingUnit)
				__s.owner.FProcessingUnits.getItem(0)).setOutputEvent(new TSBArcWriteEvent(__s.owner, "zipCentralDirectoryOutput",
				new Class[] { 
						DestructibleObject.class,
						Class.forName("[B"),
						Integer.TYPE,
						Integer.TYPE }));
				(((TElZipLzmaDecompressingUnit)
				__s.owner.FProcessingUnits.getItem(0))).setProcessingEntry(null);
				break;
			}

			default:
			{
				throw new EElZipFatalError(124933, "Compression algorithm is not supported");
			}

		}

		// An encrypted directory puts the decryptor in front: [inflate] becomes [decrypt,
		// inflate], with the decryptor writing into the unit moved to the new slot.
		if (__s.owner.FZipProcessor.getZip64EndOfCentralDir().getEncryptionAlgorithm() != 0)
		{
			int idx = 0;
			idx = __s.owner.FProcessingUnits.add((byte[])null);
			if (idx > 0)
				__s.owner.FProcessingUnits.setItem(idx,
				__s.owner.FProcessingUnits.getItem(idx - 1));

			__s.owner.FProcessingUnits.setItem(0, new TElZipStrongEncryptionDecryptingUnit());
			if (idx <= 0)
				((TElZipStrongEncryptionDecryptingUnit)
				__s.owner.FProcessingUnits.getItem(0)).setOutputEvent(new TSBArcWriteEvent(__s.owner, "zipCentralDirectoryOutput",
				new Class[] { 
						DestructibleObject.class,
						Class.forName("[B"),
						Integer.TYPE,
						Integer.TYPE }));
			else
				((TElZipStrongEncryptionDecryptingUnit)
				__s.owner.FProcessingUnits.getItem(0)).setOutputProcessingUnit((TElZipProcessingUnit)
				__s.owner.FProcessingUnits.getItem(idx));

			(((TElZipStrongEncryptionDecryptingUnit)
			__s.owner.FProcessingUnits.getItem(0))).setProcessingEntry(null);
			(((TElZipStrongEncryptionDecryptingUnit)
			__s.owner.FProcessingUnits.getItem(0))).setPassword(__s.owner.FPassword);
			(((TElZipStrongEncryptionBaseUnit)
			__s.owner.FProcessingUnits.getItem(0))).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(__s.owner, "processingUnitPasswordNeeded",
			new Class[] { 
					DestructibleObject.class,
					DestructibleObject.class,
					TSBString.class,
					TSBBoolean.class }));
			(((TElZipStrongEncryptionDecryptingUnit)
			__s.owner.FProcessingUnits.getItem(0))).setOnPrivateKeyNeeded(new TSBZipPrivateKeyNeededEvent(__s.owner, "processingUnitPrivateKeyNeeded",
			new Class[] { 
					DestructibleObject.class,
					DestructibleObject.class,
					TElByteArrayList.class,
					TElX509Certificate.class }));
		}

		// A hashing unit is appended last; the unit before it stops using the spool callback and
		// feeds it, and it writes the spool instead.
		if (__s.owner.FZipProcessor.getZip64EndOfCentralDir().getHashAlgortihm() != 0)
		{
			int idx = 0;
			idx = __s.owner.FProcessingUnits.add_2(new TElZipStrongEncryptionHashingUnit());
			(((TElZipStrongEncryptionHashingUnit)
			__s.owner.FProcessingUnits.getItem(idx))).setProcessingEntry(null);
			((TElZipProcessingUnit)
			__s.owner.FProcessingUnits.getItem(idx - 1)).setOutputEvent(new TSBArcWriteEvent());
			((TElZipProcessingUnit)
			__s.owner.FProcessingUnits.getItem(idx - 1)).setOutputProcessingUnit((TElZipProcessingUnit)
			__s.owner.FProcessingUnits.getItem(idx));
			((TElZipStrongEncryptionHashingUnit)
			__s.owner.FProcessingUnits.getItem(idx)).setOutputEvent(new TSBArcWriteEvent(__s.owner, "zipCentralDirectoryOutput",
			new Class[] { 
					DestructibleObject.class,
					Class.forName("[B"),
					Integer.TYPE,
					Integer.TYPE }));
		}

		// Every unit gets the crypto provider manager and is initialized in chain order before any
		// data arrives.
		for (int last = __s.owner.FProcessingUnits.getCount() - 1, i = -1;
				last > i;)
		{
			i++;
			((TElZipProcessingUnit)
			__s.owner.FProcessingUnits.getItem(i)).setCryptoProviderManager(__s.owner.FCryptoProviderManager);
			((TElZipProcessingUnit)
			__s.owner.FProcessingUnits.getItem(i)).initializeProcessing();
		}

	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// Closing first frees the processor and any owned work stream.
		if (getOpened())
			close();

		Object[] os = { FDirectory };
		SBUtils.freeAndNil(os);
		FDirectory = (TElArchiveDirectoryEntry) os[0];
		os = new Object[] { FProcessingUnits };
		SBUtils.freeAndNil(os);
		FProcessingUnits = (ArrayList) os[0];
		os = new Object[] { FEncryptingCertificates };
		SBUtils.freeAndNil(os);
		FEncryptingCertificates = (TElCustomCertStorage) os[0];
		os = new Object[] { FSigningCertificates };
		SBUtils.freeAndNil(os);
		FSigningCertificates = (TElCustomCertStorage) os[0];
		// The hash function may already have been freed in zipCentralDirectoryProcessed, hence the
		// null check.
		if (FCentralDirHashFunction != null)
		{
			os = new Object[] { FCentralDirHashFunction };
			SBUtils.freeAndNil(os);
			FCentralDirHashFunction = (TElHashFunction) os[0];
		}

		os = new Object[] { FDefaultFSAdapter };
		SBUtils.freeAndNil(os);
		FDefaultFSAdapter = (TElCustomFileSystemAdapter) os[0];
		os = new Object[] { FArchiveEntries };
		SBUtils.freeAndNil(os);
		FArchiveEntries = (ArrayList) os[0];

		os = new Object[] { FFilenameToArchiveConverter };
		SBUtils.freeAndNil(os);
		FFilenameToArchiveConverter = (TPlConverter) os[0];
		os = new Object[] { FFilenameFromArchiveConverter };
		SBUtils.freeAndNil(os);
		FFilenameFromArchiveConverter = (TPlConverter) os[0];

		String[] ss = { FFileMask };
		SBUtils.releaseString(ss);
		FFileMask = ss[0];
		ss = new String[] { FDirectoryMask };
		SBUtils.releaseString(ss);
		FDirectoryMask = ss[0];
		ss = new String[] { FExtractionPath };
		SBUtils.releaseString(ss);
		FExtractionPath = ss[0];
		ss = new String[] { FExtractionMask };
		SBUtils.releaseString(ss);
		FExtractionMask = ss[0];
		ss = new String[] { FPassword };
		SBUtils.releaseString(ss, true);
		FPassword = ss[0];
		ss = new String[] { FArchiveComment };
		SBUtils.releaseString(ss);
		FArchiveComment = ss[0];
		ss = new String[] { FLastTriedPassword };
		SBUtils.releaseString(ss, true);
		FLastTriedPassword = ss[0];
		ss = new String[] { FLastSucceededPassword };
		SBUtils.releaseString(ss, true);
		FLastSucceededPassword = ss[0];
		ss = new String[] { FFilenamesCharset };
		SBUtils.releaseString(ss);
		FFilenamesCharset = ss[0];

		byte[][] bs = { FBuffer };
		SBUtils.releaseArray(bs);
		FBuffer = bs[0];
		bs = new byte[][] { FCentralDirectorySpool };
		SBUtils.releaseArray(bs);
		FCentralDirectorySpool = bs[0];

		FExtractionStream  = null;
		FSigningCertificates  = null;
		FEncryptingCertificates  = null;
		FCentralDirHashFunction  = null;
		FCryptoProviderManager  = null;
		// The adapter set through setFileSystemAdapter is freed here, so the reader takes
		// ownership of it.
		os = new Object[] { FFileSystemAdapter };
		SBUtils.freeAndNil(os);
		FFileSystemAdapter = (TElCustomFileSystemAdapter) os[0];
		super.Destroy();
	}

	public final long calculateEntries(TElZipArchiveDirectoryEntry entry)
	{
		// Counts entries marked for processing: a file counts 1, a named directory 1 plus its
		// children, the unnamed root only its children; root with folder "a" holding two files
		// gives 3.
		if (!entry.getProcess())
			return 0;

		if (!entry.getIsDirectory())
			return 1;
		else
		{
			long count = 0;
			if (entry.getFileName() != null && entry.getFileName().length() > 0)
				count = 1;

			for (int last = entry.getEntriesCount() - 1, i = -1;
					last > i;)
			{
				i++;
				count +=
				calculateEntries(entry.getEntries(i));
			}

			return count;
		}

	}

	public final long calculateTotalExtractionSize(TElZipArchiveDirectoryEntry entry)
	{
		long size = 0;
		// Only files contribute compressed sizes, and only those matching the current masks;
		// directories just sum their children.
		if (!entry.getIsDirectory())
		{
			if ((FFileMask == null || FFileMask.length() <= 0))
			{
				// With both masks empty every file counts; with only a directory mask the path is
				// matched against that mask joined with the empty file mask.
				if ((FDirectoryMask == null || FDirectoryMask.length() <= 0))
				{
				}
				else if (!SBStrUtils.pathMatchesMask(
						entry.getPath(),
						SBStrUtils.pathConcatenate(
								FDirectoryMask, FFileMask), FCaseSensitiveFilenames))
					return size;

			}
			else if (!SBStrUtils.pathMatchesMask(
					entry.getPath(),
					SBStrUtils.pathConcatenate(
							FDirectoryMask, FFileMask), FCaseSensitiveFilenames))
				return size;

			// Compressed size is used because progress counts compressed bytes read.
			size = entry.getCompressedSize();
		}
		else
		{
			for (int last = entry.getEntriesCount() - 1, i = -1;
					last > i;)
			{
				i++;
				size +=
				calculateTotalExtractionSize(
						entry.getEntries(i));
			}

		}

		return size;
	}

	public final boolean checkArchive()
	{
		return checkEntry(this.getDirectory());
	}

	public final boolean checkEntry(TElZipArchiveDirectoryEntry entry)
	{
		boolean result = false;
		// Checking extracts with output discarded and no path; the result is true only if no CRC
		// mismatch set the failed flag.
		FCheckingArchive = true;
		FArchiveCheckFailed = false;
		boolean oldDiscardOutput = false ;

		oldDiscardOutput = FDiscardOutput;
		FDiscardOutput = true;
		try
		{
			extract(entry, "");
			result = !FArchiveCheckFailed;
		}
		catch (Exception e)
		{
			// Exceptions that the default handler does not rethrow leave the result false.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
		finally
		{
			// The discard setting is restored whatever happened, so checking never changes later
			// extractions.
			FDiscardOutput = oldDiscardOutput;
			FCheckingArchive = false;
		}

		return result;
	}

	/**
	 * Units are freed in order and the list emptied, so a new chain always starts at index 0.
	 */
	public final void clearProcessingUnits()
	{
		for (int last = FProcessingUnits.getCount() - 1, i = -1;
				last > i;)
		{
			i++;
			((TElZipProcessingUnit)
			FProcessingUnits.getItem(i)).Free();
		}

		FProcessingUnits.clear();
	}

	@Override
	public void close()
	{

		if (FOpened)
		{
			if (1 - SBUtils.getTimeLen() != 0)
				SBArcBase.tickCounter();
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			Object[] os = { FZipProcessor };
			SBUtils.freeAndNil(os);
			FZipProcessor = (TElZipProcessor) os[0];
			// Only streams opened by name are freed; a caller's stream stays open.
			if (FOwnStream)
			{
				Object[] streamRef = { FWorkStream };
				SBUtils.freeAndNil(streamRef);
				FWorkStream = (TElStream) streamRef[0];
				FOwnStream = false;
			}

			// The tree, entry list and remembered passwords are cleared so reopening starts fresh.
			getDirectory().clear();
			FArchiveEntries.clear();
			FOpened = false;
			FLastSucceededPassword = "";
			FLastTriedPassword = "";

			TElCustomFileSystemAdapter ioAdapter;
			ioAdapter = currentFSAdapter();
			// Files the adapter still has open are closed as part of closing the archive.
			if (ioAdapter != null)
				ioAdapter.closeAllFiles();
		}

	}

	public final TElStream createExtractionFile(TElZipArchiveDirectoryEntry entry, String path)
	{
		TSBInteger shouldContinue = new TSBInteger();
		TSBInteger.assign(0).fpcDeepCopy(shouldContinue);

		TElCustomFileSystemAdapter adapter = null;
		adapter = currentFSAdapter();
		// An existing target asks the user: 4098 (the default without a handler) fails, 4100
		// skips, 4097 overwrites, anything else is invalid.
		if (adapter.fileExists(path))
		{
			doUserActionNeeded(4100, "File already exists", entry, path, shouldContinue);
			if (TSBInteger.equal(shouldContinue, 4098))
				throw new EElZipFatalError(124946, "File already exists");

			if (TSBInteger.equal(shouldContinue, 4100))
			{
				FSkipCurrentEntry = true;
				return null;
			}

			if (TSBInteger.not_equal(shouldContinue, 4097))
				throw new EElZipFatalError(124945, "Invalid action requested");
		}

		TElStream stream = null;

		boolean stopRetrying = false;

		// Creation is retried while the user answers 4099; 4098 stops retrying and ends in the
		// cannot-create error, and 4100 skips the entry.
		do
		{
			int errorCode = 0;
			try
			{
				TElVFSOutputFileStream stream2 = new TElVFSOutputFileStream();
				try
				{
					errorCode =
						adapter.getFileStream(
								path,
								4, FFileShareMode, stream2);
					stream = stream2.Stream;
				}
				finally
				{
					Object[] os = { stream2 };
					SBUtils.freeAndNil(os);
				}
				if (errorCode != 0)
					SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, errorCode, path);
			}
			catch (Exception e)
			{
				// The default handler may rethrow first, in which case no prompt is shown.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
				doUserActionNeeded(4101, "Cannot create file", entry, path,
				shouldContinue);
				if (TSBInteger.equal(shouldContinue, 4098))
					stopRetrying = true;
				else if (TSBInteger.equal(shouldContinue, 4100))
				{
					FSkipCurrentEntry = true;
					return null;
				}
				else if (TSBInteger.not_equal(shouldContinue, 4099))
					throw new EElZipFatalError(124945, "Invalid action requested");
			}

		}
		while (!(stream != null || stopRetrying));
		if (stream != null)
			return stream;
		else
			throw new EElZipFatalError(124947, "Cannot create file");
	}

	public void createExtractionProcessingUnits(TElZipArchiveDirectoryEntry entry)
	{
		// The chain always starts with the decompressor, or the stored unit for method 0, writing
		// straight into the extraction stream.
		clearProcessingUnits();
		if (entry.getCompressionMethod() != 0)
			switch (entry.getCompressionMethod())
			{
				// Methods 8 and 9 share the deflate unit, 12 uses bzip2, 14 LZMA, and any other
				// method raises.
				case 9:

				case 8:
				{
					FProcessingUnits.add((byte[])null);
					FProcessingUnits.setItem(0, new TElZipDeflateDecompressingUnit());
					(((TElZipDeflateDecompressingUnit) FProcessingUnits.getItem(0))).setOutputStream(FExtractionStream);
					(((TElZipDeflateDecompressingUnit) FProcessingUnits.getItem(0))).setProcessingEntry(entry);
					((TElZipDeflateDecompressingUnit) FProcessingUnits.getItem(0)).setDeflate64(entry.getCompressionMethod() ==
					9);
					break;
				}

				case 12:
				{
					FProcessingUnits.add((byte[])null);
					FProcessingUnits.setItem(0, new TElZipBZip2DecompressingUnit());
					(((TElZipBZip2DecompressingUnit) FProcessingUnits.getItem(0))).setOutputStream(FExtractionStream);
					(((TElZipBZip2DecompressingUnit) FProcessingUnits.getItem(0))).setProcessingEntry(entry);
					break;
				}

				case 14:
				{
					FProcessingUnits.add((byte[])null);
					FProcessingUnits.setItem(0, new TElZipLzmaDecompressingUnit());
					(((TElZipLzmaDecompressingUnit) FProcessingUnits.getItem(0))).setOutputStream(FExtractionStream);
					(((TElZipLzmaDecompressingUnit) FProcessingUnits.getItem(0))).setProcessingEntry(entry);
					break;
				}

				default:
				{
					throw new EElZipFatalError(124933, "Compression algorithm is not supported");
				}

			}
		else
		{
			FProcessingUnits.add((byte[])null);
			FProcessingUnits.setItem(0, new TElZipStoredProcessingUnit());
			(((TElZipStoredProcessingUnit) FProcessingUnits.getItem(0))).setOutputStream(FExtractionStream);
			(((TElZipStoredProcessingUnit) FProcessingUnits.getItem(0))).setProcessingEntry(entry);
		}

		// For an encrypted entry the existing unit moves to index 1 and a decryptor at index 0
		// feeds it, giving for example [AES decrypt, inflate].
		if (entry.getEncrypted())
		{
			FProcessingUnits.add((byte[])null);
			FProcessingUnits.setItem(1,
			FProcessingUnits.getItem(0));

			// Old-style decryption is used unless the entry has WinZip or strong encryption; only
			// it gets the password-check and alternative-encoding settings.
			if (!entry.getWinZipEncryption())
			{
				if (!entry.getStrongEncryption())
				{
					FProcessingUnits.setItem(0, new TElZipOldStyleDecryptingUnit());
					(((TElZipOldStyleDecryptingUnit) FProcessingUnits.getItem(0))).setOutputProcessingUnit((TElZipProcessingUnit) FProcessingUnits.getItem(1));
					(((TElZipOldStyleDecryptingUnit) FProcessingUnits.getItem(0))).setProcessingEntry(entry);
					(((TElZipOldStyleDecryptingUnit) FProcessingUnits.getItem(0))).setPassword(FPassword);
					(((TElZipOldStyleDecryptingUnit) FProcessingUnits.getItem(0))).setIgnorePasswordCheck(FIgnorePasswordCheck);
					(((TElZipOldStyleDecryptingUnit) FProcessingUnits.getItem(0))).setTryAltPasswordEncoding(FTryAltPasswordEncoding);
					(((TElZipOldStyleDecryptingUnit) FProcessingUnits.getItem(0))).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this, "processingUnitPasswordNeeded",
					new Class[] { 
							DestructibleObject.class,
							DestructibleObject.class,
							TSBString.class,
							TSBBoolean.class }));
				}
				else
				{
					// Strong encryption also gets the entry CRC and size, plus a private key
					// callback for certificate-based keys.
					FProcessingUnits.setItem(0, new TElZipStrongEncryptionDecryptingUnit());
					(((TElZipStrongEncryptionDecryptingUnit) FProcessingUnits.getItem(0))).setOutputProcessingUnit((TElZipProcessingUnit) FProcessingUnits.getItem(1));
					(((TElZipStrongEncryptionDecryptingUnit) FProcessingUnits.getItem(0))).setProcessingEntry(entry);
					(((TElZipStrongEncryptionDecryptingUnit) FProcessingUnits.getItem(0))).setPassword(FPassword);
					(((TElZipStrongEncryptionDecryptingUnit) FProcessingUnits.getItem(0))).setFileCRC32(entry.getCRC32());
					(((TElZipStrongEncryptionDecryptingUnit) FProcessingUnits.getItem(0))).setFileSize(entry.getFileSize());
					(((TElZipStrongEncryptionDecryptingUnit) FProcessingUnits.getItem(0))).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this,
					"processingUnitPasswordNeeded",
					new Class[] { 
							DestructibleObject.class,
							DestructibleObject.class,
							TSBString.class,
							TSBBoolean.class }));
					(((TElZipStrongEncryptionDecryptingUnit) FProcessingUnits.getItem(0))).setOnPrivateKeyNeeded(new TSBZipPrivateKeyNeededEvent(this,
					"processingUnitPrivateKeyNeeded",
					new Class[] { 
							DestructibleObject.class,
							DestructibleObject.class,
							TElByteArrayList.class,
							TElX509Certificate.class }));
				}

			}
			else
			{
				FProcessingUnits.setItem(0, new TElZipWinZipAesDecryptingUnit());
				(((TElZipWinZipAesDecryptingUnit) FProcessingUnits.getItem(0))).setOutputProcessingUnit((TElZipProcessingUnit) FProcessingUnits.getItem(1));
				(((TElZipWinZipAesDecryptingUnit) FProcessingUnits.getItem(0))).setProcessingEntry(entry);
				(((TElZipWinZipAesDecryptingUnit) FProcessingUnits.getItem(0))).setPassword(FPassword);
				(((TElZipWinZipAesDecryptingUnit) FProcessingUnits.getItem(0))).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this, "processingUnitPasswordNeeded",
				new Class[] { 
						DestructibleObject.class,
						DestructibleObject.class,
						TSBString.class,
						TSBBoolean.class }));
			}

		}

		// For a signed entry a hashing unit is appended: the former last unit stops writing the
		// stream and feeds it, so [decrypt, inflate] becomes [decrypt, inflate, hash].
		if (entry.getSigned())
		{
			int idx = 0;
			idx = FProcessingUnits.add_2(new TElZipStrongEncryptionHashingUnit());
			(((TElZipStrongEncryptionHashingUnit) FProcessingUnits.getItem(idx))).setProcessingEntry(entry);
			((TElZipProcessingUnit) FProcessingUnits.getItem(idx - 1)).setOutputStream(null);
			((TElZipProcessingUnit) FProcessingUnits.getItem(idx - 1)).setOutputProcessingUnit((TElZipProcessingUnit) FProcessingUnits.getItem(idx));
			(((TElZipStrongEncryptionHashingUnit) FProcessingUnits.getItem(idx))).setOutputStream(FExtractionStream);
			(((TElZipStrongEncryptionHashingUnit) FProcessingUnits.getItem(idx))).setHashAlgorithm(0);
		}

		// All units are initialized only after the chain is linked.
		for (int last = FProcessingUnits.getCount() - 1, i = -1;
				last > i;)
		{
			i++;
			((TElZipProcessingUnit)
			FProcessingUnits.getItem(i)).setCryptoProviderManager(FCryptoProviderManager);
			((TElZipProcessingUnit)
			FProcessingUnits.getItem(i)).initializeProcessing();
		}

	}

	public final TElCustomFileSystemAdapter currentFSAdapter()
	{
		return ((FFileSystemAdapter == null)) ? FDefaultFSAdapter : FFileSystemAdapter;
	}

	/**
	 * These keep the flat entry list in step with the tree.
	 */
	public void doEntryAdded(TElZipArchiveDirectoryEntry entry)
	{
		FArchiveEntries.add_2(entry);
	}

	public void doEntryRemoved(TElZipArchiveDirectoryEntry entry)
	{
		FArchiveEntries.remove(entry);
	}

	public final void doProgress(long processed, long total, TSBBoolean cancel)
	{
		// The handler gets entry progress and overall progress; 30 of 100 bytes after 200 finished
		// bytes of 500 is reported as 30, 100, 230, 500.
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		if (FOnProgress.method.method != null)
			FOnProgress.invoke(this,
			processed,
			total,
			processed + FOverallProcessed, FOverallTotal, cancel);
	}

	public final void doSetEntryAttributes(TElZipArchiveDirectoryEntry entry, String path)
	{
		TElVFSEntryInformation entryInfo = null;
		// Nothing is set when no target path can be known: not in path mode, no entry path and no
		// explicit path.
		if ((!FExtractingToPath && ((entry.getExtractionPath() == null || entry.getExtractionPath().length() <= 0)) && ((path == null || path.length() <= 0))))
			return;

		// Without an explicit path the entry's extraction path is used.
		if ((path == null || path.length() <= 0))
			path = ((entry.getExtractionPath() == null || entry.getExtractionPath().length() <= 0)) ? "" : entry.getExtractionPath();

		// The low byte of the attributes compatibility picks the branch: 0 and values other than 3
		// only set times, 3 also applies the Unix permissions.
		if ((path != null && path.length() != 0))
			if ((entry.getFileAttributesCompatibility() & 255) != 0)
				if ((entry.getFileAttributesCompatibility() & 255) == 3)
				{
					entryInfo = new TElVFSEntryInformation();
					try
					{
						// Times are converted from local to UTC; the Unix modify time overrides
						// the basic one, and missing access or create times fall back to the
						// modify time.
						entryInfo.setAttributes(
								entry.getUnixAttributes().getPermissions());
						entryInfo.setDateModified(
								SBDateUtils.localTimeToUTCTime(
										entry.getAttributes().getModTime()));
						if (entry.getUnixAttributes().getModifyTimeAvailable())
							entryInfo.setDateModified(
									SBDateUtils.localTimeToUTCTime(
											entry.getUnixAttributes().getModifyTime()));
						if (!entry.getUnixAttributes().getAccessTimeAvailable())
							entryInfo.setDateAccessed(entryInfo.getDateModified());
						else
							entryInfo.setDateAccessed(
									SBDateUtils.localTimeToUTCTime(
											entry.getUnixAttributes().getAccessTime()));
						if (!entry.getUnixAttributes().getCreateTimeAvailable())
							entryInfo.setDateCreated(entryInfo.getDateModified());
						else
							entryInfo.setDateCreated(
									SBDateUtils.localTimeToUTCTime(
											entry.getUnixAttributes().getCreateTime()));
						currentFSAdapter().setEntryInformation(path, entryInfo, 0xF);
					}
					finally
					{
						Object[] os = { entryInfo };
						SBUtils.freeAndNil(os);
					}
				}
				else
				{
					entryInfo = new TElVFSEntryInformation();
					try
					{
						entryInfo.setDateModified(
								SBDateUtils.localTimeToUTCTime(
										entry.getAttributes().getModTime()));
						entryInfo.setDateAccessed(entryInfo.getDateModified());
						entryInfo.setDateCreated(entryInfo.getDateModified());
						currentFSAdapter().setEntryInformation(path, entryInfo, 0xE);
					}
					finally
					{
						Object[] os = { entryInfo };
						SBUtils.freeAndNil(os);
					}
				}
			else
			{
				entryInfo = new TElVFSEntryInformation();
				try
				{
					entryInfo.setDateModified(
							SBDateUtils.localTimeToUTCTime(
									entry.getAttributes().getModTime()));
					entryInfo.setDateAccessed(entryInfo.getDateModified());
					entryInfo.setDateCreated(entryInfo.getDateModified());
					currentFSAdapter().setEntryInformation(path, entryInfo, 0xE);
				}
				finally
				{
					Object[] os = { entryInfo };
					SBUtils.freeAndNil(os);
				}
			}

	}

	public final void doUserActionNeeded(int operation,
			String message,
			TElZipArchiveDirectoryEntry entry,
			String path,
			TSBInteger action)
	{
		// The answer defaults to 4098; every caller in this class ends in an exception on 4098, so
		// without a handler each prompt aborts.
		TSBInteger.assign(4098).fpcDeepCopy(action);
		if (FOnUserActionNeeded.method.method != null)
			FOnUserActionNeeded.invoke(
					this,
					operation,
					message,
					entry,
					path,
					action);
	}

	public final byte[]  extractContents(TElZipArchiveDirectoryEntry entry)
	{
		byte[] result = new byte[0];
		// Directories have no contents to return.
		if (entry.getIsDirectory())
			throw new EElZipError(124957, "Invalid parameter");

		FExtractingToPath = false;
		FOverallProcessed = 0;
		FOverallTotal = calculateTotalExtractionSize(
						entry);
		// A memory stream set on the entry is picked up by doExtractionStreamNeeded ahead of any
		// path or handler, and path mode is switched off.
		TElMemoryStream str = new TElMemoryStream();
		entry.setExtractionStream(str);
		try
		{
			internalExtract(entry);
			str.setPosition(0);
			// The stream size is cast to int, so the result must fit in an array.
			result = (byte[]) ArrayHelper.resizeArray(result, new byte[(int) SBStreams.streamSize(str)], false, true);
			str.read(result,
			0, (result != null ? result.length : 0));
		}
		finally
		{
			// The entry's stream is cleared and freed even if extraction fails, so later
			// extractions do not reuse it.
			entry.setExtractionStream(null);
			Object[] os = { str };
			SBUtils.freeAndNil(os);
		}

		return result;
	}

	public final String filenameFromBytes(byte[] src)
	{
		String result = "";
		AnsiString tmp = null;

		// Null or empty input gives an empty name.
		if ((src == null || src.length == 0))
			return result;

		AnsiString[] outRef = new AnsiString[1];
		// Bytes are converted from the archive charset to "unicode" and the result decoded as
		// UTF-16LE.
		FFilenameFromArchiveConverter.convert(SBUtils.ansiStringOfBytes(src), outRef, (short) 0);
		AnsiString outp = outRef[0];

		result =
		SBUtils.getStringUTF16LE(SBUtils.bytesOfAnsiString(outp), 0, (outp == null ? 0 : outp.length()));
		AnsiString[] outReleaseRef = { outp };
		SBUtils.releaseString(outReleaseRef);
		AnsiString[] tmpReleaseRef = { tmp };
		SBUtils.releaseString(tmpReleaseRef);
		return result;
	}

	public final byte[]  filenameToBytes(String path)
	{
		byte[] result = new byte[0];
		AnsiString inp = null;

		if ((path == null || path.length() == 0))
			return SBUtils.emptyArray();

		// The reverse of filenameFromBytes: UTF-16LE bytes of the name are converted into the
		// archive charset.
		inp = SBUtils.ansiStringOfBytes(
						SBUtils.getBytesUTF16LEStr(path));
		AnsiString[] outRef = new AnsiString[1];
		FFilenameToArchiveConverter.convert(inp, outRef, (short) 0);
		AnsiString outp = outRef[0];

		result =
		SBUtils.bytesOfAnsiString(outp);
		AnsiString[] outReleaseRef = { outp };
		SBUtils.releaseString(outReleaseRef);
		AnsiString[] inReleaseRef = { inp };
		SBUtils.releaseString(inReleaseRef);
		return result;
	}

	public String getArchiveComment()
	{
		return FArchiveComment;
	}

	public boolean getCaseSensitiveFilenames()
	{
		return FCaseSensitiveFilenames;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public final TElZipArchiveDirectoryEntry getDirectory()
	{
		return (TElZipArchiveDirectoryEntry)
		FDirectory;
	}

	public boolean getDirectoryCompressed()
	{
		return FDirectoryCompressed;
	}

	public boolean getDirectoryEncrypted()
	{
		return FDirectoryEncrypted;
	}

	public TElCustomCertStorage getEncryptingCertificates()
	{
		return FEncryptingCertificates;
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	public TSBZipFilenameOriginPreference getFilenameOriginPreference()
	{
		return FFilenameOriginPreference;
	}

	public String getFilenamesCharset()
	{
		return FFilenamesCharset;
	}

	public boolean getFlatFoldersMode()
	{
		return FFlatFoldersMode;
	}

	public boolean getIgnoreArchiveErrors()
	{
		return FIgnoreArchiveErrors;
	}

	public boolean getIgnorePasswordCheck()
	{
		return FIgnorePasswordCheck;
	}

	public String getMimeType()
	{
		// The value is extracted lazily from an entry named "mimetype" and cached; without such an
		// entry it stays empty and is looked up again on each call.
		if ((FMimeType == null || FMimeType.length() == 0))
		{
			TElZipArchiveDirectoryEntry entry = getDirectory().entryWithPath("mimetype");
			if (entry != null)
				FMimeType =
				SBStrUtils.utf8ToStr(extractContents(entry));

		}

		return FMimeType;
	}

	/**
	 * Event getters hand out copies, so changing the returned object does not affect the reader;
	 * the setters copy into the held event in the same way.
	 */
	public TSBZipArchiveErrorEvent getOnArchiveError()
	{
		TSBZipArchiveErrorEvent V = new TSBZipArchiveErrorEvent();
		FOnArchiveError.fpcDeepCopy(V);
		return V;
	}

	public TSBZipExtractionFinishedEvent getOnExtractionFinished()
	{
		TSBZipExtractionFinishedEvent V = new TSBZipExtractionFinishedEvent();
		FOnExtractionFinished.fpcDeepCopy(V);
		return V;
	}

	public TSBZipExtractionMakeDirectoryEvent getOnExtractionMakeDirectory()
	{
		TSBZipExtractionMakeDirectoryEvent V = new TSBZipExtractionMakeDirectoryEvent();
		FOnExtractionMakeDirectory.fpcDeepCopy(V);
		return V;
	}

	public TSBZipExtractionStartEvent getOnExtractionStart()
	{
		TSBZipExtractionStartEvent V = new TSBZipExtractionStartEvent();
		FOnExtractionStart.fpcDeepCopy(V);
		return V;
	}

	public TSBZipExtractionStreamNeededEvent getOnExtractionStreamNeeded()
	{
		TSBZipExtractionStreamNeededEvent V = new TSBZipExtractionStreamNeededEvent();
		FOnExtractionStreamNeeded.fpcDeepCopy(V);
		return V;
	}

	public TSBZipPasswordNeededEvent getOnPasswordNeeded()
	{
		TSBZipPasswordNeededEvent V = new TSBZipPasswordNeededEvent();
		FOnPasswordNeeded.fpcDeepCopy(V);
		return V;
	}

	public TSBZipPrivateKeyNeededEvent getOnPrivateKeyNeeded()
	{
		TSBZipPrivateKeyNeededEvent V = new TSBZipPrivateKeyNeededEvent();
		FOnPrivateKeyNeeded.fpcDeepCopy(V);
		return V;
	}

	public final TSBZipProgressEvent getOnProgress_2()
	{
		TSBZipProgressEvent V = new TSBZipProgressEvent();
		FOnProgress.fpcDeepCopy(V);
		return V;
	}

	public TSBZipUserActionNeededEvent getOnUserActionNeeded()
	{
		TSBZipUserActionNeededEvent V = new TSBZipUserActionNeededEvent();
		FOnUserActionNeeded.fpcDeepCopy(V);
		return V;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public boolean getRestoreAttributes()
	{
		return FRestoreAttributes;
	}

	public TElCustomCertStorage getSigningCertificates()
	{
		return FSigningCertificates;
	}

	public boolean getTryAltPasswordEncoding()
	{
		return FTryAltPasswordEncoding;
	}

	public void internalExtract(TElZipArchiveDirectoryEntry entry)
	{
		ExtractScope __s = new ExtractScope();
		TSBInteger shouldContinue = new TSBInteger();
		TSBBoolean actionTaken = new TSBBoolean();
		__s.owner = this;
		TSBBoolean.assign(false).fpcDeepCopy(actionTaken);
		// The skip flag is reset per entry, including directory entries on recursion.
		FSkipCurrentEntry = false;
		// Once a check has failed, no further entries are visited.
		if ((FCheckingArchive && FArchiveCheckFailed))
			return;

		if (!entry.getIsDirectory())
		{
			// The loop repeats an entry while actionTaken is true, which only the retry answer
			// 4099 produces.
			do
			{
				try
				{
					doExtractionStart(__s,
							entry,
							actionTaken);
					// A declined entry leaves the overall total.
					if (TSBBoolean.not(actionTaken))
					{
						FOverallTotal -= entry.getCompressedSize();
						return;
					}

					int exitCode = 0;
					try
					{
						internalBeginExtraction(
								entry,
								FDiscardOutput);
						if (!FSkipCurrentEntry)
						{
							// Unsigned comparison of processed bytes against the compressed size
							// drives block reads until the whole entry is consumed.
							while ((entry.getCompressedSize() ^ Long.MIN_VALUE) > (FProcessed ^ Long.MIN_VALUE))
								internalUpdateExtraction(
										entry);

							internalFinishExtraction(entry);

							exitCode = 0;
						}
						else
						{
							// Skipped entries return code 2 so the code after the finally block
							// leaves without a CRC check.
							FOverallTotal -= entry.getCompressedSize();
							exitCode = 2;
						}
					}
					finally
					{
						// Units and owned streams are freed even if extraction throws, so a retry
						// starts with a fresh chain and stream.
						clearProcessingUnits();
						if (FOwnExtractionStream)
						{
							if ((FExtractionStream != null))
							{
								Object[] os = { FExtractionStream };
								SBUtils.freeAndNil(os);
								FExtractionStream = (TElStream) os[0];
							}

						}

					}
					switch (exitCode)
					{
						case 2:
						{
							return;
						}

						case 0:
						{
							break;
						}

					}

					// Attributes are applied only for real output with a known target, after the
					// owned stream has been freed.
					if (!FDiscardOutput)
					{
						if ((FExtractingToPath || ((entry.getExtractionPath() != null && entry.getExtractionPath().length() > 0))))
						{
							if (FRestoreAttributes)
								doSetEntryAttributes(entry, "");

						}

					}

					TSBBoolean.assign(false).fpcDeepCopy(actionTaken);
					// the CRC is checked unless the entry uses WinZip encryption of a version above 1
					if (!(entry.getWinZipEncryption() && ((entry.getWinZipEncryptionVersion() ^ Integer.MIN_VALUE) > (1 ^ Integer.MIN_VALUE))) && ((entry.getCRC32()) != FExtractionCRC))
					{
						// Outside a check the user decides: 4099 retries the entry, 4097 leaves it
						// without counting it finished, anything else fails.
						if (!FCheckingArchive)
						{
							doUserActionNeeded(4098, "CRC mismatch", entry, "", shouldContinue);
							if (TSBInteger.equal(shouldContinue, 4099))
								TSBBoolean.assign(true).fpcDeepCopy(actionTaken);
							else if (TSBInteger.not_equal(shouldContinue, 4097))
								throw new EElZipFatalError(124934, "CRC mismatch");

							// This continue jumps to the loop condition, so 4099 repeats the entry
							// and 4097 exits to the return below.
							continue;
						}
						else
						{
							// During a check the first mismatch fails the check and stops.
							FArchiveCheckFailed = true;
							return;
						}

					}

					doExtractionFinished(__s,
					entry);

					// Only fully verified entries advance overall progress.
					FOverallProcessed += entry.getCompressedSize();
					// A decrypted entry with a matching CRC proves the password, which later
					// entries then try first.
					if (entry.getEncrypted())
						FLastSucceededPassword = FLastTriedPassword;
				}
				catch (EElZipOperationCancelledError e)
				{
					// Cancellation and fatal errors always propagate without a prompt.
					throw e;
				}
				catch (EElZipFatalError e)
				{
					throw e;
				}
				catch (Exception e)
				{
					// Other errors ask the user: 4099 retries, 4097 skips the entry and removes it
					// from the total, anything else rethrows.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						throw e;
					doUserActionNeeded(4097, e.getMessage(), entry, "", shouldContinue);
					if (TSBInteger.equal(shouldContinue, 4099))
						TSBBoolean.assign(true).fpcDeepCopy(actionTaken);
					else if (TSBInteger.equal(shouldContinue, 4097))
					{
						FOverallTotal -= entry.getCompressedSize();
						TSBBoolean.assign(false).fpcDeepCopy(actionTaken);
					}
					else
						throw e;
				}

			}
			while (!TSBBoolean.not(actionTaken));
			return;
		}

		// Only named directories go through start and creation; the unnamed root goes straight to
		// its children.
		if (entry.getFileName() != null && entry.getFileName().length() > 0)
			do
			{
				try
				{
					doExtractionStart(__s,
							entry,
							actionTaken);
					if (!TSBBoolean.not(actionTaken))
					{
						// The directory is created when no masks are set, when it matches the
						// directory mask, or when something below it matches.
						if ((FDirectoryMask == null || FDirectoryMask.length() == 0) && ((FFileMask == null || FFileMask.length() == 0)) || (FDirectoryMask != null && FDirectoryMask.length() > 0 && SBStrUtils.pathMatchesMask(
								entry.getPath(),
								FDirectoryMask, FCaseSensitiveFilenames)) || subentriesMatchingExtractionMask(entry))
						{
							doExtractionMakeDirectory(__s, entry);
							if (!FSkipCurrentEntry)
							{
								doExtractionFinished(__s,
								entry);
								TSBBoolean.assign(false).fpcDeepCopy(actionTaken);
								// After success the flag is false, so this continue leaves the
								// loop and falls through to the children.
								continue;
							}

							// A skipped directory drops its whole subtree from the total, and its
							// children are not visited.
							FOverallTotal -= calculateTotalExtractionSize(
									entry);
							return;
						}

						// A directory that matches nothing and has no matching descendants is left
						// without visiting children.
						return;
					}

					// A declined directory removes its whole subtree's size from the total.
					FOverallTotal -= calculateTotalExtractionSize(
							entry);
					return;
				}
				catch (EElZipOperationCancelledError e)
				{
					throw e;
				}
				catch (Exception e)
				{
					// Errors on directories ask the user: 4099 retries, 4097 goes on to the
					// children, anything else rethrows.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						throw e;
					doUserActionNeeded(4097, e.getMessage(), entry, "", shouldContinue);
					if (TSBInteger.equal(shouldContinue, 4099))
						TSBBoolean.assign(true).fpcDeepCopy(actionTaken);
					else if (TSBInteger.equal(shouldContinue, 4097))
						TSBBoolean.assign(false).fpcDeepCopy(actionTaken);
					else
						throw e;
				}

			}
			while (!TSBBoolean.not(actionTaken));

		for (int last = entry.getEntriesCount() - 1, i = -1;
				last > i;)
		{
			i++;
			// In path mode each child's target is its parent's target plus the child's name, so
			// the tree is rebuilt under the base path.
			if (FExtractingToPath)
				entry.getEntries(i).setExtractionPath(
						SBStrUtils.pathConcatenate(
								entry.getExtractionPath(),
								entry.getEntries(i).getFileName()));

			// Files failing the mask are skipped here; directories are always recursed and filter
			// themselves.
			if (!entry.getEntries(i).getIsDirectory() && (FFileMask != null && FFileMask.length() > 0) && !SBStrUtils.pathMatchesMask(
					entry.getEntries(i).getPath(),
					SBStrUtils.pathConcatenate(FDirectoryMask, FFileMask), FCaseSensitiveFilenames))
				continue;

			// if Directory or match applies, recurse
			internalExtract(entry.getEntries(i));
		}

	}

	public void internalFinishExtraction(TElZipArchiveDirectoryEntry entry)
	{
		// Finalizing in chain order flushes each unit into the next before the CRC is read.
		for (int last = FProcessingUnits.getCount() - 1, i = -1;
				last > i;)
		{
			i++;
			((TElZipProcessingUnit)
			FProcessingUnits.getItem(i)).finalizeProcessing();
		}

		int idx = 0;
		idx = FProcessingUnits.getCount() - 1;
		// The hashing unit is skipped, so the CRC comes from the unit before it; with [decrypt,
		// inflate, hash] it is read from inflate.
		if (FProcessingUnits.getItem(idx) instanceof TElZipStrongEncryptionHashingUnit)
			idx--;

		FExtractionCRC = ((TElZipProcessingUnit)
		FProcessingUnits.getItem(idx)).getCRC32();
	}

	public final void internalOpen()
	{
		try
		{
			// All per-archive state is reset so a reader can be reopened.
			getDirectory().clear();
			FArchiveEntries.clear();
			FDirectoryCompressed = false;
			FDirectoryEncrypted = false;
			FLastSucceededPassword = "";
			FLastTriedPassword = "";
			FCentralDirectoryProcessed = false;
			FZipProcessor = new TElZipProcessor();

			// Callbacks are bound by method name and parameter types, so renaming or changing the
			// signature of the zip* methods breaks the binding.
			FZipProcessor.setOnLocalFileHeaderLoaded(new TSBZipLocalFileHeaderLoadedEvent(this, "zipLocalFileHeaderLoaded",
			new Class[] { 
					DestructibleObject.class,
					TElZipLocalFileHeader.class }));
			FZipProcessor.setOnCentralFileHeaderLoaded(new TSBZipCentralFileHeaderLoadedEvent(this, "zipCentralFileHeaderLoaded",
			new Class[] { 
					DestructibleObject.class,
					TElZipCentralFileHeader.class }));
			FZipProcessor.setOnDataDescriptorLoaded(new TSBZipDataDescriptorLoadedEvent(this, "zipDataDescriptorLoaded",
			new Class[] { 
					DestructibleObject.class,
					TElZipLocalFileHeader.class }));
			FZipProcessor.setOnFileData(new TSBZipFileDataEvent(this, "zipFileData",
			new Class[] { 
					DestructibleObject.class,
					TElZipLocalFileHeader.class }));
			FZipProcessor.setOnFileHeadersLoaded(new TNotifyEvent(this, "zipFileHeadersLoaded", 
					new Class[] { DestructibleObject.class }));
			FZipProcessor.setOnCentralDirectoryFound(new TNotifyEvent(this, "zipCentralDirectoryFound", 
					new Class[] { DestructibleObject.class }));
			FZipProcessor.setOnProcessCentralDirectory(new TSBZipCentralDirectoryProcessEvent(this, "zipProcessCentralDirectory",
			new Class[] { 
					DestructibleObject.class,
					Class.forName("[B"),
					Integer.TYPE,
					Integer.TYPE,
					Class.forName("[[B"),
					Integer.TYPE,
					Class.forName("[I") }));
			FZipProcessor.setOnCentralDirectoryProcessed(new TNotifyEvent(this, "zipCentralDirectoryProcessed", 
					new Class[] { DestructibleObject.class }));
			FZipProcessor.setOnArchiveError(new TSBZipArchiveErrorEvent(this, "zipArchiveError",
			new Class[] { 
					DestructibleObject.class,
					Integer.TYPE,
					String.class,
					TSBBoolean.class }));

			// The processor is told to use the central directory.
			FZipProcessor.setUseCentralDirectory(true);
			try
			{
				SBRandom.sbRndSeed(SBUtils.emptyArray());
				// After process starts parsing, dataAvailable is called until the processor
				// reports completion; only then is the reader marked open.
				FZipProcessor.process(FWorkStream);
				while (!FZipProcessor.getProcessed())
					FZipProcessor.dataAvailable();

				FOpened = true;
			}
			catch (Throwable e)
			{
				// On failure the processor is freed and the partial tree cleared, so the reader is
				// left closed.
				Object[] os = { FZipProcessor };
				SBUtils.freeAndNil(os);
				FZipProcessor = (TElZipProcessor) os[0];
				getDirectory().clear();
				FArchiveEntries.clear();
				throw e;
			}
		}
		catch (Throwable e)
		{
			// Checked exceptions such as those from Class.forName pass through as is, without
			// wrapping or a throws clause.
			throw rethrowUnchecked(e);
		}

	}

	public final void internalUpdateExtraction(TElZipArchiveDirectoryEntry entry)
	{
		TSBBoolean cancel = new TSBBoolean();
		int toProc = 0;
		// Each read takes at most 65536 bytes; with 150000 compressed bytes and 131072 done, the
		// unsigned comparison gives 18928.
		toProc = 65536;
		if ((65536 ^ Long.MIN_VALUE) > ((entry.getCompressedSize() - FProcessed) ^ Long.MIN_VALUE))
			toProc = (int) (entry.getCompressedSize() - FProcessed);

		int[] processed = new int[1];
		processed[0] = toProc;
		processed[0] = FWorkStream.read(FBuffer,
		0, processed[0]);
		int readCount = processed[0];
		// A read returning nothing before the entry's compressed size is reached means a truncated
		// archive.
		if (readCount <= 0)
			throw new EElZipFatalError(124934, "Unexpected end of archive");
		try
		{
			((TElZipProcessingUnit)
			FProcessingUnits.getItem(0)).processBlock(FBuffer, 0, processed);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			// When password checking is skipped, a failing encrypted block is reported as a wrong
			// password.
			if (entry.getEncrypted() && FIgnorePasswordCheck)
				throw new EElZipFatalError(124937, "Invalid password");
			throw e;
		}

		// Progress advances by bytes read, not by what the unit reported.
		FProcessed += readCount;
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		doProgress(FProcessed, entry.getCompressedSize(), cancel);
		// A cancel from the progress handler becomes a cancellation error, which internalExtract
		// always rethrows.
		if (TSBBoolean.assign(cancel))
			throw new EElZipOperationCancelledError(124968, "Synchronous operation has been cancelled");
	}

	public void setArchiveComment(String value)
	{
		FArchiveComment = value;
	}

	public void setCaseSensitiveFilenames(boolean value)
	{
		FCaseSensitiveFilenames = value;
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	public void setDirectoryCompressed(boolean value)
	{
		FDirectoryCompressed = value;
	}

	public void setDirectoryEncrypted(boolean value)
	{
		FDirectoryEncrypted = value;
	}

	public final void setEntryAttributes(TElZipArchiveDirectoryEntry entry, String path)
	{
		doSetEntryAttributes(entry, path);
	}

	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		FFileSystemAdapter = value;
	}

	public void setFilenameOriginPreference(TSBZipFilenameOriginPreference value)
	{
		FFilenameOriginPreference = value;
	}

	public final void setFilenamesCharset(String value)
	{
		// An empty charset is ignored; otherwise both converters are pointed between "unicode" and
		// the new charset.
		if ((value != null && value.length() > 0))
		{
			FFilenamesCharset = value;
			FFilenameToArchiveConverter.setSrcCharsetName("unicode");
			FFilenameToArchiveConverter.setDstCharsetName(value);
			FFilenameFromArchiveConverter.setSrcCharsetName(value);
			FFilenameFromArchiveConverter.setDstCharsetName("unicode");
		}

	}

	public void setFlatFoldersMode(boolean value)
	{
		FFlatFoldersMode = value;
	}

	public void setIgnoreArchiveErrors(boolean value)
	{
		FIgnoreArchiveErrors = value;
	}

	public void setIgnorePasswordCheck(boolean value)
	{
		FIgnorePasswordCheck = value;
	}

	public void setOnArchiveError(TSBZipArchiveErrorEvent value)
	{
		value.fpcDeepCopy(FOnArchiveError);
	}

	public void setOnExtractionFinished(TSBZipExtractionFinishedEvent value)
	{
		value.fpcDeepCopy(FOnExtractionFinished);
	}

	public void setOnExtractionMakeDirectory(TSBZipExtractionMakeDirectoryEvent value)
	{
		value.fpcDeepCopy(FOnExtractionMakeDirectory);
	}

	public void setOnExtractionStart(TSBZipExtractionStartEvent value)
	{
		value.fpcDeepCopy(FOnExtractionStart);
	}

	public void setOnExtractionStreamNeeded(TSBZipExtractionStreamNeededEvent value)
	{
		value.fpcDeepCopy(FOnExtractionStreamNeeded);
	}

	public void setOnPasswordNeeded(TSBZipPasswordNeededEvent value)
	{
		value.fpcDeepCopy(FOnPasswordNeeded);
	}

	public void setOnPrivateKeyNeeded(TSBZipPrivateKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnPrivateKeyNeeded);
	}

	public final void setOnProgress(TSBZipProgressEvent value)
	{
		TSBZipProgressEvent V = new TSBZipProgressEvent();
		value.fpcDeepCopy(V);
		V.fpcDeepCopy(FOnProgress);
	}

	public void setOnUserActionNeeded(TSBZipUserActionNeededEvent value)
	{
		value.fpcDeepCopy(FOnUserActionNeeded);
	}

	public void setPassword(String value)
	{
		FPassword = value;
	}

	public void setRestoreAttributes(boolean value)
	{
		FRestoreAttributes = value;
	}

	public void setTryAltPasswordEncoding(boolean value)
	{
		FTryAltPasswordEncoding = value;
	}

	public final boolean subentriesMatchingExtractionMask(TElZipArchiveDirectoryEntry entry)
	{
		// A non-directory returns false.
		boolean matches = false;
		if (entry.getIsDirectory())
		{
			for (int last = entry.getEntriesCount() - 1, i = -1;
					last > i;)
			{
				i++;
				if (!entry.getEntries(i).getIsDirectory())
				{
					// A file sets the result when it matches the directory and file masks joined;
					// once true, the result stays true.
					if (!(!matches && !SBStrUtils.pathMatchesMask(entry.getEntries(i).getPath(),
					SBStrUtils.pathConcatenate(FDirectoryMask, FFileMask),
					FCaseSensitiveFilenames)))
						matches = true;
				}
				else
				{
					// A subdirectory counts when it matches the directory mask or, failing that,
					// when something below it matches.
					if (!matches && !SBStrUtils.pathMatchesMask(entry.getEntries(i).getPath(), FDirectoryMask, FCaseSensitiveFilenames))
						matches = false;
					else
						matches = true;

					if ((!matches && !subentriesMatchingExtractionMask(entry.getEntries(i))))
						continue;

					matches = true;
				}

			}

		}

		return matches;
	}

	public final boolean validateDirectorySignature()
	{
		boolean result = false;
		byte[] contentHash = new byte[0];

		// The root's signature can only be checked once its content hash has been filled in while
		// the central directory was read; otherwise the result is false.
		if (getDirectory().getSignatureCount() > 0)
		{
			contentHash = getDirectory().getSignature(0).getContentHash();
			if ((contentHash != null && contentHash.length > 0))
				result = validateSignature(this.getDirectory(),
				0);

		}

		return result;
	}

	public final boolean validateSignature(TElZipArchiveDirectoryEntry entry, int idx)
	{
		boolean result = false;
		TElZipStrongEncryptionSignatureInfo si = null;
		TElRSAPublicKeyCrypto crypto = null;

		// The index must name an existing signature of the entry.
		if (idx < 0 || entry.getSignatureCount() <= idx)
			throw new EElZipError(124950, "Invalid index");

		si = entry.getSignature(idx);
		// Without a certificate the signer is sought in the signing storage by issuer and serial
		// number, and the first match is kept.
		if (si.getSigningCertificate() == null)
			for (int last = FSigningCertificates.getCount() - 1, i = -1;
					last > i;)
			{
				i++;
				if ((FSigningCertificates.getCertificate(i).getIssuerRDN().contains(si.getIssuer(), false) && SBBufferUtils.compareContent(FSigningCertificates.getCertificate(i).getSerialNumber(), si.getSerialNumber())))
				{
					si.setSigningCertificate(
							FSigningCertificates.getCertificate(i));
					break;
				}

			}

		if (si.getSigningCertificate() == null)
			throw new EElZipError(124949, "Signer certificate not found");

		// Only RSA signer keys are accepted.
		if (!(si.getSigningCertificate().getPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier))
				throw new EElZipError(124944, "Invalid certificate algorithm");

		// An entry with no content hash yet is run through a discarding extraction first; the root
		// is never extracted here.
		if (si.getContentHash() == null || si.getContentHash().length == 0)
			if (getDirectory() != entry)
			{
				FOverallTotal = entry.getCompressedSize();
				internalBeginExtraction(entry, true);
				while ((entry.getCompressedSize() ^ Long.MIN_VALUE) > (FProcessed ^ Long.MIN_VALUE))
					internalUpdateExtraction(entry);

				internalFinishExtraction(entry);
			}

		if (si.getContentHash() != null && si.getContentHash().length != 0)
		{
			int hashAlg = 0;
			// The archive's hash algorithm id is mapped to the library's id; unknown ids raise.
			switch (si.getHashAlgorithm())
			{
				case 32772:
				{
					hashAlg = 3;
					break;
				}

				case 32771:
				{
					hashAlg = 2;
					break;
				}

				case 32780:
				{
					hashAlg = 8;
					break;
				}

				case 32781:
				{
					hashAlg = 9;
					break;
				}

				case 32782:
				{
					hashAlg = 10;
					break;
				}

				default:
				{
					throw new EElZipError(124944, "Invalid hash algorithm");
				}

			}

			// The content hash is verified as a precomputed hash against the signature data; the
			// result is true only when verifyDetached returns the first enum value.
			crypto = new TElRSAPublicKeyCrypto(hashAlg, FCryptoProviderManager, null);
			try
			{
				crypto.setKeyMaterial(si.getSigningCertificate().getKeyMaterial());

				crypto.setInputIsHash(true);

				result =
				(crypto.verifyDetached(
						si.getContentHash(), 0, (si.getContentHash() != null ? si.getContentHash().length : 0), si.getSignatureData(), 0, (si.getSignatureData() != null ? si.getSignatureData().length : 0)).fpcOrdinal() == 0);
			}
			finally
			{
				// The crypto object is freed even if verification throws.
				Object[] os = { crypto };
				SBUtils.freeAndNil(os);
			}

		}

		return result;
	}

	/**
	 * These do nothing but must exist, since internalOpen binds processor callbacks to them by
	 * name.
	 */
	public final void zipDataDescriptorLoaded(DestructibleObject sender, TElZipLocalFileHeader header)
	{
	}

	public final void zipFileHeadersLoaded(DestructibleObject sender)
	{
	}

	// Rejects entries whose names would lead outside the extraction folder.
	private static void checkEntryPathInsideBase(TElZipArchiveDirectoryEntry entry)
	{
		// Both the full path and the file name are checked, so "a/../../x" is rejected for its
		// ".." segment.
		if (containsParentReference(entry.getPath()) || containsParentReference(entry.getFileName()))
			throw new EElZipFatalError(124934, "Invalid entry path");
	}

	private static boolean containsParentReference(String path)
	{
		// A null path counts as having no parent reference.
		if (path == null)
			return false;
		// Both slash kinds split segments and only an exact ".." matches, so "..foo" passes.
		for (String part : path.split("[/\\\\]"))
			if (part.equals(".."))
				return true;
		return false;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// Generic type erasure turns the cast into a no-op, so the original exception is rethrown
		// unchanged; the return type lets callers write "throw".
		throw (T) thrown;
	}

}
