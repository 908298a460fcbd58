/*
 * Opens a ZIP, GZip, BZip2 or TAR archive (TAR plain, GZip- or BZip2-compressed) from a file, byte
 * array or stream, lists its entries into one flat entry list, and extracts them to disk, to a
 * caller-supplied stream or into an in-memory byte array. An open call must come before any
 * extraction, and only one archive can be open at a time; the reader, its input stream and the
 * per-entry extraction stream live in fields that every method shares, and closeArchive or reset
 * releases them. For ZIP and TAR the reader drives extraction and calls back into this object for
 * each entry, where the output path and mode are chosen and the listener is consulted. GZip and
 * BZip2 are extracted directly, with the same listener calls around them. ZIP entry signatures are
 * checked after each entry, and recipient certificates supply decryption keys.
 */
package app.signing;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.ZIP.TElBZip2Reader;
import obnorix.ZIP.TElBaseArchive;
import obnorix.ZIP.TElGZipFileAttributes;
import obnorix.ZIP.TElGZipReader;
import obnorix.ZIP.TElTarArchiveDirectoryEntry;
import obnorix.ZIP.TElTarReader;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipReader;
import obnorix.ZIP.TElZipStrongEncryptionSignatureInfo;
import obnorix.ZIP.TSBBzip2ProgressEvent;
import obnorix.ZIP.TSBBzip2UserActionNeededEvent;
import obnorix.ZIP.TSBGZipProgressEvent;
import obnorix.ZIP.TSBGZipUserActionNeededEvent;
import obnorix.ZIP.TSBTarCompressMethod;
import obnorix.ZIP.TSBTarExtractionFinishedEvent;
import obnorix.ZIP.TSBTarExtractionStartEvent;
import obnorix.ZIP.TSBTarProgressEvent;
import obnorix.ZIP.TSBTarUserActionNeededEvent;
import obnorix.ZIP.TSBZipExtractionFinishedEvent;
import obnorix.ZIP.TSBZipExtractionStartEvent;
import obnorix.ZIP.TSBZipPasswordNeededEvent;
import obnorix.ZIP.TSBZipPrivateKeyNeededEvent;
import obnorix.ZIP.TSBZipProgressEvent;
import obnorix.ZIP.TSBZipUserActionNeededEvent;
import app.crypto.support.EventSender;

/**
 * Implements every reader callback interface itself, so each event object created in createArchive
 * is simply handed this instance.
 */
public final class ArchiveExtractor extends ConfigPropertyHandler
	implements TSBBzip2ProgressEvent.Callback, TSBBzip2UserActionNeededEvent.Callback,
		TSBGZipProgressEvent.Callback, TSBGZipUserActionNeededEvent.Callback,
		TSBTarExtractionFinishedEvent.Callback, TSBTarExtractionStartEvent.Callback,
		TSBTarProgressEvent.Callback, TSBTarUserActionNeededEvent.Callback,
		TSBZipExtractionFinishedEvent.Callback, TSBZipExtractionStartEvent.Callback,
		TSBZipPasswordNeededEvent.Callback, TSBZipPrivateKeyNeededEvent.Callback,
		TSBZipProgressEvent.Callback, TSBZipUserActionNeededEvent.Callback {
	/**
	 * Receives all user-facing events (progress, questions, per-file hooks); every callback checks
	 * it for null and then falls back to default behaviour.
	 */
	public ArchiveEventListener listener;
	/**
	 * The reader for the open archive, or null when nothing is open; its runtime class decides
	 * which branch each method takes.
	 */
	public TElBaseArchive archive;
	/**
	 * 0 while createArchive builds a reader, otherwise the archive type code (1 to 6) that the
	 * open and extract methods switch on; reset puts it back to 1.
	 */
	public int state;
	/**
	 * Flat list of every entry in the archive, filled depth-first by the add methods; callbacks
	 * look entries up in it by path.
	 */
	public final ArchiveEntryList entries;
	/**
	 * Buffered copy of the archive source for byte-array and stream opens; closeArchive closes it.
	 */
	public TElStream inputStream;
	public final CertificateSpecList recipientCerts;
	/**
	 * Aliases of the certificate lists; the constructor points them at the same list objects.
	 */
	public CertificateSpecList recipientCertsView;
	public final CertificateSpecList signingCerts;
	public CertificateSpecList signingCertsView;
	/**
	 * Certificate of the last signature checked in tsbZipExtractionFinishedEventCallback, or null
	 * if that signature had none or was not validated.
	 */
	public CertificateSpec signingCertificate;
	/**
	 * Given to a new ZIP reader and returned from the password callback; reset empties it.
	 */
	public String password;
	public String tempPath;
	/**
	 * Stream for the entry currently being extracted in mode 1 or 2; the finish callback drains it
	 * into extractedData and sets it back to null.
	 */
	public TElStream extractStream;
	/**
	 * Extraction mode last chosen by the listener: 0 writes a file, 1 writes to outputStream, 2
	 * collects the bytes into extractedData; without a listener it keeps its previous value.
	 */
	public int extractAction;
	public boolean extractFullPaths;
	public OutputStream outputStream;
	public byte[] extractedData;
	/**
	 * 1 before or without validation, 0 when validateSignature returned true, 2 when it returned
	 * false, 4 when validation threw.
	 */
	public int signatureStatus;
	public String signatureHashName;
	/**
	 * Root directory and optional directory-entry prefix that the start callbacks use to build
	 * disk paths; the extract methods set them before extracting.
	 */
	public String extractRoot;
	public String entryPathPrefix;
	public boolean overwriteExisting;
	public String filenamesCharset;

	/**
	 * The listener is only set when the owner implements ArchiveEventListener; any other owner
	 * gets no events and default decisions.
	 */
	public ArchiveExtractor(Object owner, Object param) {
		super(owner, param);
		if (owner instanceof ArchiveEventListener)
			listener = (ArchiveEventListener)(owner);
		archive = null;
		// The entry list and both certificate lists are final and reused for the life of the
		// object; only their contents are cleared.
		entries = new ArchiveEntryList(); entries.lockOnAdd = true;
		recipientCerts = new CertificateSpecList();
		recipientCertsView = recipientCerts;
		signingCerts = new CertificateSpecList();
		signingCertsView = signingCerts;
		signingCertificate = null;
		// reset also closes any open archive, though none can be open at this point.
		reset();
	}

	@Override
	public final void reinitialize() throws ClassNotFoundException {
		super.reinitialize();
		reset();
	}

	/**
	 * Returns the object to its not-opened defaults: archive closed, certificate lists emptied
	 * with change notifications, modes and status back to their initial codes, and the password,
	 * charset and temp path emptied.
	 */
	public final void reset() {
		// closeArchive calls archive.close() without a null check, so it is only called when a
		// reader exists.
		if (null != (archive)) closeArchive();
		recipientCerts.clearItems();
		recipientCerts.notifyChanged();
		signingCerts.clearItems();
		signingCerts.notifyChanged();
		signingCertificate = null;
		outputStream = null;
		this.state = 1;
		this.extractAction = 0;
		this.signatureStatus = 1;
		this.password = "";
		this.signatureHashName = "";
		this.tempPath = "";
		this.extractedData = SBUtils.emptyArray();
		this.overwriteExisting = false;
		this.filenamesCharset = "";
	}

	/**
	 * Handles three names case-insensitively and passes any other name to the base class.
	 */
	@Override
	public final void setProperty(String name, String value) {
		// An empty TempPath makes the open and extract methods buffer in memory; a non-empty one
		// makes them use temp-file streams there.
		if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath"))
			tempPath = value;
		else if (ValueUtils.equalsIgnoreCaseNullable(name, "RestoreAttributes")) {
			// RestoreAttributes is not stored anywhere: it only reaches a ZIP reader that is
			// already open, and createArchive sets it back to false on every new ZIP reader.
			if (archive instanceof TElZipReader)
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setRestoreAttributes(TypeConverter.parseBoolean(value));
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(name, "FilenamesCharset")) {
			// The charset is stored so createArchive can pass it to a reader built later, and is
			// also applied at once to whichever reader is open; BZip2 readers get nothing.
			filenamesCharset = value;
			if (archive instanceof TElZipReader)
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setFilenamesCharset(value);
			else if (archive instanceof TElTarReader)
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setFilenamesCharset(value);
			else if (archive instanceof TElGZipReader)
				(archive instanceof TElGZipReader ? (TElGZipReader)(archive) : (TElGZipReader)(null)).setFilenamesCharset(value);
		}
		else
			super.setProperty(name, value);
	}

	/**
	 * Values come from the open reader when there is one, so they reflect what the library
	 * actually uses; with no reader the stored values or defaults are returned.
	 */
	@Override
	public final String getProperty(String name) {
		String result;
		if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath"))
			result = tempPath;
		else if (ValueUtils.equalsIgnoreCaseNullable(name, "RestoreAttributes")) {
			// With no ZIP reader open the answer is always "False", whatever was set before.
			if (archive instanceof TElZipReader)
				result = (archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).getRestoreAttributes() ? "True" : "False";
			else result = "False";
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(name, "FilenamesCharset")) {
			if (archive instanceof TElZipReader)
				result = (archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).getFilenamesCharset();
			else if (archive instanceof TElTarReader)
				result = (archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).getFilenamesCharset();
			else if (archive instanceof TElGZipReader)
				result = (archive instanceof TElGZipReader ? (TElGZipReader)(archive) : (TElGZipReader)(null)).getFilenamesCharset();
			else
				result = filenamesCharset;
		}
		else result = super.getProperty(name);
		return result;
	}

	/**
	 * Empties the stored password; the argument is not used.
	 */
	public final void clearPassword(String password) {
		this.password = "";
	}

	// Archive types: 1 = ZIP, 2 = GZip, 3 = BZip2, 4 = TAR, 5 = TAR + GZip, 6 = TAR + BZip2
	public final void createArchive(int archiveType) {
		// State is held at 0 while the reader is being built and set to the type code only after
		// the switch completes.
		this.state = 0;
		
		switch (archiveType)
		{
			case 1:
				// The ZIP reader is the only one that gets the password, the password and
				// private-key callbacks and the extraction start and finish callbacks, which carry
				// the per-entry path logic and signature checks.
				archive = new TElZipReader(null);
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setPassword(password);
				
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setOnExtractionStart(new TSBZipExtractionStartEvent(this));
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setOnExtractionFinished(new TSBZipExtractionFinishedEvent(this));
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setOnProgress(new TSBZipProgressEvent(this));
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this));
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setOnPrivateKeyNeeded(new TSBZipPrivateKeyNeededEvent(this));
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setOnUserActionNeeded(new TSBZipUserActionNeededEvent(this));
				
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setRestoreAttributes(false);
				
				// A charset is only applied when non-empty, so the reader keeps its own default
				// otherwise.
				if (filenamesCharset != null && filenamesCharset.length() > 0)
					(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setFilenamesCharset(filenamesCharset);
				break;
				
			case 2:
				// GZip and BZip2 readers only report progress and user questions; their single
				// entry is extracted by extractGZipEntry and extractBZip2Entry instead of
				// callbacks.
				archive = new TElGZipReader(null);
				(archive instanceof TElGZipReader ? (TElGZipReader)(archive) : (TElGZipReader)(null)).setOnProgress(new TSBGZipProgressEvent(this));
				(archive instanceof TElGZipReader ? (TElGZipReader)(archive) : (TElGZipReader)(null)).setOnUserActionNeeded(new TSBGZipUserActionNeededEvent(this));
				
				if (filenamesCharset != null && filenamesCharset.length() > 0)
					(archive instanceof TElGZipReader ? (TElGZipReader)(archive) : (TElGZipReader)(null)).setFilenamesCharset(filenamesCharset);
				break;
				
			case 3:
				archive = new TElBZip2Reader(null);
				(archive instanceof TElBZip2Reader ? (TElBZip2Reader)(archive) : (TElBZip2Reader)(null)).setOnProgress(new TSBBzip2ProgressEvent(this));
				(archive instanceof TElBZip2Reader ? (TElBZip2Reader)(archive) : (TElBZip2Reader)(null)).setOnUserActionNeeded(new TSBBzip2UserActionNeededEvent(this));
				break;
				
			case 4:
				// Cases 4, 5 and 6 build the same TAR reader and differ only in the compression
				// method: none, GZip or BZip2.
				archive = new TElTarReader(null);
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setCompressionMethod(TSBTarCompressMethod.cmNone);
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnExtractionStart(new TSBTarExtractionStartEvent(this));
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnExtractionFinished(new TSBTarExtractionFinishedEvent(this));
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnProgress(new TSBTarProgressEvent(this));
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnUserActionNeeded(new TSBTarUserActionNeededEvent(this));
				
				if (filenamesCharset != null && filenamesCharset.length() > 0)
					(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setFilenamesCharset(filenamesCharset);
				break;
				
			case 5:
				archive = new TElTarReader(null);
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setCompressionMethod(TSBTarCompressMethod.cmGZip);
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnExtractionStart(new TSBTarExtractionStartEvent(this));
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnExtractionFinished(new TSBTarExtractionFinishedEvent(this));
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnProgress(new TSBTarProgressEvent(this));
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnUserActionNeeded(new TSBTarUserActionNeededEvent(this));
				
				if (filenamesCharset != null && filenamesCharset.length() > 0)
					(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setFilenamesCharset(filenamesCharset);
				break;
				
			case 6:
				archive = new TElTarReader(null);
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setCompressionMethod(TSBTarCompressMethod.cmBZip2);
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnExtractionStart(new TSBTarExtractionStartEvent(this));
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnExtractionFinished(new TSBTarExtractionFinishedEvent(this));
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnProgress(new TSBTarProgressEvent(this));
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setOnUserActionNeeded(new TSBTarUserActionNeededEvent(this));
				
				if (filenamesCharset != null && filenamesCharset.length() > 0)
					(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).setFilenamesCharset(filenamesCharset);
				break;
				
			default:
				// Any code outside 1 to 6 is reported as an unsupported archive type before any
				// state is set to it.
				ValueUtils.throwError(40894467, "Unsupported archive type");
		}
		
		this.state = archiveType;
		// The updating flag is raised around the clear and the change notification and always
		// lowered in finally, even if a listener throws.
		this.entries.updating = true;
		try {
			entries.clearItems();
			entries.notifyChanged();
		}
		finally {
			this.entries.updating = false;
		}
	}

	@Override
	public final void tsbgZipUserActionNeededEventCallback(EventSender sender, int actionCode, String filename, String description, TSBInteger action) {
		if (null != (listener))
			{
			int[] actionRef = new int[] { (!overwriteExisting) ? 1 : 0 };
			listener.fireActionNeeded(actionCode, "", description, filename, actionRef);
			int userAction = ValueUtils.firstInt(actionRef);
			// map the listener's answer to the library's user action code
			action.value = userAction != 0 ? userAction != 2 ? userAction != 3 ? 4098 : 4100 : 4099 : 4097;
		}
	}

	@Override
	public final void tsbZipPrivateKeyNeededEventCallback(EventSender sender, EventSender entry, final TElByteArrayList keyIdentifier, final TElX509Certificate key) {
		if (null != (listener))
		{
			int cnt = keyIdentifier.getCount();
			for (int i = 0; i < cnt; i++)
			{
				boolean exists = false;
				final int cnt2 = recipientCerts.items.size(); 
				// Matching compares the raw identifier bytes of each recipient certificate with
				// the identifier from the archive.
				for (int j = 0; j < cnt2; j++)
					if (SBBufferUtils.compareMem(recipientCerts.getItem(j).certificate.getZIPCertIdentifier(), keyIdentifier.getItem(i)))
					{
						exists = true;
						break;
					}
				listener.fireRecipientFound(SBBufferUtils.binaryToString(keyIdentifier.getItem(i)), exists);
				final int cnt3 = recipientCerts.items.size();
				for (int j  = 0; j < cnt3; j++)
					if (SBBufferUtils.compareMem(recipientCerts.getItem(j).certificate.getZIPCertIdentifier(), keyIdentifier.getItem(i)))
					{
						recipientCerts.getItem(j).certificate.clone(key, true);
						return;
					}
			}
		}
	}

	@Override
	public final void tsbgZipProgressEventCallback(EventSender sender, long finished, long total, TSBBoolean abort) {
		if (null != (listener))
		{
			boolean[] abortRef = new boolean[] { abort.value };
			listener.fireProgress(finished, total, finished, total, abortRef);
			abort.value = ValueUtils.firstBoolean(abortRef);
		}
	}

	@Override
	public final void tsbBzip2ProgressEventCallback(EventSender sender, long finished, long total, TSBBoolean abort) {
		if (null != (listener))
		{
			boolean[] abortRef = new boolean[] { abort.value };
			listener.fireProgress(finished, total, finished, total, abortRef);
			abort.value = ValueUtils.firstBoolean(abortRef);
		}
	}

	@Override
	public final void tsbZipExtractionStartEventCallback(EventSender sender, TElZipArchiveDirectoryEntry entry, TSBBoolean doExtract) {
		ArchiveEntry archiveEntry;
		String physPath;
		
		// Directories return with doExtract still true and get no path or listener handling.
		doExtract.value = true;
		if (entry.getIsDirectory())
			return;
		archiveEntry = null;
		final int cnt = this.entries.items.size();
		for (int i = 0; i < cnt; i++)
		{
			if (SBStrUtils.stringEquals(this.entries.getItem(i).path, entry.getPath(), true))
			{
				archiveEntry = this.entries.getItem(i);
				break;
			}
		}
		// An entry missing from the list is skipped.
		if (null == (archiveEntry))
		{
			doExtract.value = false;
			return;
		}
		// An outputPath set on the list entry is used as given; the path building and root check
		// below run only when it is empty.
		if (SBStrUtils.stringIsEmpty(archiveEntry.outputPath))
		{
			// Example with root /out and entry docs/a/b.txt: full paths give /out/docs/a/b.txt,
			// and without full paths or a prefix only the last component is kept, giving
			// /out/b.txt.
			if (extractFullPaths)
				physPath = SBStrUtils.pathConcatenate(extractRoot, entry.getPath());
			else if (SBStrUtils.stringIsEmpty(entryPathPrefix))
				physPath = SBStrUtils.pathConcatenate(extractRoot, SBStrUtils.zipPathLastComponent(entry.getPath()));
			else
			{
				// When a directory was chosen in extractByPath, characters starting at position 1
				// of the entry path are removed, as many as the prefix's parent component is long,
				// and the rest is placed under the root.
				String prefixDir = SBStrUtils.zipPathCutLastComponent(entryPathPrefix);
				physPath = SBStrUtils.pathConcatenate(extractRoot, SBStrUtils.stringRemove(entry.getPath(), 1, prefixDir != null ? prefixDir.length() : 0));
			}
			// A built path whose canonical form lies outside extractRoot, for example one produced
			// by .. segments in the entry name, is skipped instead of written.
			if (!isWithinRoot(extractRoot, physPath))
			{
				doExtract.value = false;
				return;
			}
		}
		else
			physPath = archiveEntry.outputPath;
		
		if (null != (listener))
		{
			// The boolean passed to the listener acts as a skip flag: extraction happens when it
			// comes back false. Entries added by the add methods carry action 4, so they start as
			// false and are extracted unless the listener sets it to true.
			boolean[] doProcessRef = new boolean[] { (archiveEntry.action == 4) ? false : true };
			int[] actionRef = new int[] { archiveEntry.extractMode };
			String[] physPathRef = new String[] { physPath };
			listener.fireBeforeExtractFile(archiveEntry.path, archiveEntry.size, actionRef, physPathRef, doProcessRef);
			
			extractAction = ValueUtils.firstInt(actionRef);
			physPath = ValueUtils.firstString(physPathRef);
			doExtract.value = !ValueUtils.firstBoolean(doProcessRef);
		}
		
		// Mode 0 first handles an existing file and the parent directory; the extraction path and
		// stream are then cleared so settings from an earlier extraction of this entry do not
		// carry over.
		if (doExtract.value) {
			if (extractAction == 0) {
				// An existing file is skipped when overwriting is off and deleted beforehand when
				// it is on.
				if (SBUtils.fileExists(physPath)) {
					if (!overwriteExisting) {
						doExtract.value = false;
						return;
					}
					SBUtils.deleteFile(physPath);
				}
				
				TElDiskFileSystemAdapter fileSystem = new TElDiskFileSystemAdapter();
				String dirPath = SBStrUtils.pathCutLastComponent(physPath);
				if (!fileSystem.directoryExists(dirPath))
				{
					// Attributes are copied onto the new directory only when it was just made, the
					// entry's parent is a directory and the reader restores attributes.
					if (fileSystem.directoryMake(dirPath) == 0)
					{
						if (null != (entry.getParent()))
							if (entry.getParent().getIsDirectory())
								if ((archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).getRestoreAttributes())
									(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).setEntryAttributes(entry.getParent(), dirPath);
					}
				}
			}
			entry.setExtractionPath("");
			entry.setExtractionStream((TElStream)(null));
			switch (extractAction)
			{
				// Mode 1 requires outputStream; the data passes through a memory stream, or a
				// temp-file stream when tempPath is set, both built around outputStream.
				case 1:
					if (null == (outputStream))
						ValueUtils.throwError(1048578, "Neither output filename nor output stream have been provided");
					if (SBStrUtils.stringIsEmpty(tempPath))
						extractStream = new TElMemoryStream(null, outputStream);
					else
						extractStream = new TElTempFileStream(tempPath, outputStream);
					entry.setExtractionStream(extractStream);
					break;
					
				// Mode 2 collects the entry in a memory stream that the finish callback reads into
				// extractedData.
				case 2:
					extractStream = new TElMemoryStream();
					entry.setExtractionStream(extractStream);
					break;
					
				default:
					entry.setExtractionPath(physPath);
					break;
			}
		}
	}

	@Override
	public final void tsbTarUserActionNeededEventCallback(EventSender sender, int actionCode, String filename, EventSender entry, String description, TSBInteger action) {
		if (null != (listener))
			{
			int[] actionRef = new int[] { (!overwriteExisting) ? 1 : 0 };
			listener.fireActionNeeded(actionCode, (entry instanceof TElTarArchiveDirectoryEntry) ? ((TElTarArchiveDirectoryEntry)(entry)).getPath() : "", description, filename, actionRef);
			int userAction = ValueUtils.firstInt(actionRef);
			action.value = userAction != 0 ? userAction != 2 ? userAction != 3 ? 4098 : 4100 : 4099 : 4097;
		}
	}

	@Override
	public final void tsbZipUserActionNeededEventCallback(EventSender sender, int actionCode, String filename, TElZipArchiveDirectoryEntry entry, String description, TSBInteger action) {
		if (null != (listener))
			{
			int[] actionRef = new int[] { (!overwriteExisting) ? 1 : 0 };
			listener.fireActionNeeded(actionCode, (entry != null) ? entry.getPath() : "", description, filename, actionRef);
			int userAction = ValueUtils.firstInt(actionRef);
			action.value = userAction != 0 ? userAction != 2 ? userAction != 3 ? 4098 : 4100 : 4099 : 4097;
		}
	}

	@Override
	public final void tsbBzip2UserActionNeededEventCallback(EventSender sender, int actionCode, String filename, String description, TSBInteger action) {
		if (null != (listener))
			{
			int[] actionRef = new int[] { (!overwriteExisting) ? 1 : 0 };
			listener.fireActionNeeded(actionCode, "", description, filename, actionRef);
			int userAction = ValueUtils.firstInt(actionRef);
			action.value = userAction != 0 ? userAction != 2 ? userAction != 3 ? 4098 : 4100 : 4099 : 4097;
		}
	}

	@Override
	public final void tsbTarExtractionStartEventCallback(EventSender sender, TElTarArchiveDirectoryEntry entry, TSBBoolean doExtract) {
		ArchiveEntry archiveEntry;
		String physPath;
		
		doExtract.value = true;
		
		if (entry.getIsDirectory())
			return;
		
		archiveEntry = null;
		
		final int cnt = this.entries.items.size();
		for (int i = 0; i < cnt; i++)
			if (SBStrUtils.stringEquals(this.entries.getItem(i).path, entry.getPath(), true))
			{
				archiveEntry = this.entries.getItem(i);
				break;
			}
		
		if (null == (archiveEntry))
		{
			doExtract.value = false;
			return;
		}
		
		if (SBStrUtils.stringIsEmpty(archiveEntry.outputPath))
		{
			if (extractFullPaths)
				physPath = SBStrUtils.pathConcatenate(extractRoot, entry.getPath());
			else if (SBStrUtils.stringIsEmpty(entryPathPrefix))
				physPath = SBStrUtils.pathConcatenate(extractRoot, SBStrUtils.zipPathLastComponent(entry.getPath()));
			else
			{
				String prefixDir = SBStrUtils.zipPathCutLastComponent(entryPathPrefix);
				physPath = SBStrUtils.pathConcatenate(extractRoot, SBStrUtils.stringRemove(entry.getPath(), 1, prefixDir != null ? prefixDir.length() : 0));
			}
			if (!isWithinRoot(extractRoot, physPath))
			{
				doExtract.value = false;
				return;
			}
		}
		else
			physPath = archiveEntry.outputPath;
		
		if (null != (listener))
		{
			boolean[] doProcessRef = new boolean[] { (archiveEntry.action == 4) ? false : true };
			int[] actionRef = new int[] { archiveEntry.extractMode };
			String[] physPathRef = new String[] { physPath };
			listener.fireBeforeExtractFile(archiveEntry.path, archiveEntry.size, actionRef, physPathRef, doProcessRef);
			
			extractAction = ValueUtils.firstInt(actionRef);
			physPath = ValueUtils.firstString(physPathRef);
			doExtract.value = !ValueUtils.firstBoolean(doProcessRef);
		}
		if (doExtract.value)
		{
			if (extractAction == 0)
			{
				// Here an existing file with overwriting off is skipped, and no file is deleted
				// beforehand.
				if ((SBUtils.fileExists(physPath)) && (!overwriteExisting))
				{
					doExtract.value = false;
					return;
				}
				
				TElDiskFileSystemAdapter fileSystem = new TElDiskFileSystemAdapter();
				// Unlike the ZIP branch, the parent directory is created without any attribute
				// restore.
				if(!fileSystem.directoryExists(SBStrUtils.pathCutLastComponent(physPath)))
					fileSystem.directoryMake(SBStrUtils.pathCutLastComponent(physPath));
			}
			entry.setExtractionPath("");
			entry.setExtractionStream((TElStream)(null));
			switch (extractAction)
			{
				case 1:
					if (null == (outputStream))
						ValueUtils.throwError(1048578, "Neither output filename nor output stream have been provided");
					
					if (SBStrUtils.stringIsEmpty(tempPath))
						extractStream = new TElMemoryStream(null, outputStream);
					else
						extractStream = new TElTempFileStream(tempPath, outputStream);
					entry.setExtractionStream(extractStream);
					break;
					
				case 2:
					extractStream = new TElMemoryStream();
					entry.setExtractionStream(extractStream);
					break;
					
				default:
					entry.setExtractionPath(physPath);
					break;
			}
		}
	}

	@Override
	public final void tsbZipExtractionFinishedEventCallback(EventSender sender, TElZipArchiveDirectoryEntry entry) {
		if (entry.getIsDirectory())
			return;
		if (null != (extractStream))
		{
			// The whole stream is read into extractedData, so for mode 2 this array holds the
			// entry's bytes once extraction returns.
			extractedData = SBStreams.streamReadAll(extractStream);
			extractStream.close();
			extractStream = (TElStream)(null);
		}
		if (entry.getSigned())
		{
			final int cnt = entry.getSignatureCount();
			// Status and signing certificate are reset per signature, so after the loop they
			// describe only the last signature of the entry.
			for (int i = 0; i < cnt; i++)
			{
				signatureStatus = 1;
				signingCertificate = null;
				TElZipStrongEncryptionSignatureInfo signature = entry.getSignature(i);
				signatureHashName = CryptoMappings.hashAlgorithmNameFromId(signature.getHashAlgorithm());
				
				boolean doValidate;
				if (null != (listener))
				{
					boolean[] validateRef = new boolean[] { true };
					boolean[] doProcessRef = new boolean[] { true };
					// The listener sees the issuer name, serial number, an empty byte array and
					// whether a signing certificate is present, and may turn validation off;
					// without a listener every signature is validated.
					listener.fireSignatureFound(signature.getIssuer().saveToDNString(), signature.getSerialNumber(), ValueUtils.bytesOrEmpty(0, (byte[]) null), signature.getSigningCertificate() != null, validateRef, doProcessRef);
					doValidate = ValueUtils.firstBoolean(validateRef);
				}
				else
					doValidate = true;
				
				// The reader's signing certificates are copied into signingCerts for each
				// signature, before any validation.
				CertificateListUtils.copyItems(signingCerts, (archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).getSigningCertificates(), true, true, false);
				if (doValidate)
				{
					try
					{
						if ((archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).validateSignature(entry, i))
							signatureStatus = 0;
						else
							signatureStatus = 2;
						
						if (signature.getSigningCertificate() != null)
						{
							signingCertificate = new CertificateSpec();
							signature.getSigningCertificate().clone(signingCertificate.certificate, false);
						}
					}
					catch (Throwable ee)
					{
						signatureStatus = 4;
					}
				}
			}
		}
		// The size passed to the listener comes from the first list entry whose path matches; if
		// none matches, no finish event is fired.
		if (null != (listener))
		{
			final int cnt = this.entries.items.size();
			for (int i = 0; i < cnt; i++)
				if (SBStrUtils.stringEquals(this.entries.getItem(i).path, entry.getPath(), true))
				{
					listener.fireAfterExtractFile(entry.getPath(), this.entries.getItem(i).size, extractAction);
					return;
				}
		}
	}

	@Override
	public final void tsbTarExtractionFinishedEventCallback(EventSender sender, TElTarArchiveDirectoryEntry entry) {
		if (entry.getIsDirectory())
			return;
		if (null != (extractStream))
		{
			extractedData = SBStreams.streamReadAll(extractStream);
			extractStream.close();
			extractStream = (TElStream)(null);
		}
		if (null != (listener))
		{
			final int cnt = this.entries.items.size();
			for (int i = 0; i < cnt; i++)
				if (SBStrUtils.stringEquals(this.entries.getItem(i).path, entry.getPath(), true))
				{
					listener.fireAfterExtractFile(entry.getPath(), this.entries.getItem(i).size, extractAction);
					return;
				}
		}
	}

	@Override
	public final void tsbZipProgressEventCallback(EventSender sender, long finished, long total, long bytesItemFinished, long bytesItemTotal, TSBBoolean abort) {
		if (null != (listener))
		{
			boolean[] abortRef = new boolean[] { abort.value };
			listener.fireProgress(finished, total, bytesItemFinished, bytesItemTotal, abortRef);
			abort.value = ValueUtils.firstBoolean(abortRef);
		}
	}

	@Override
	public final void tsbTarProgressEventCallback(EventSender sender, long finished, long total, long bytesItemFinished, long bytesItemTotal, TSBBoolean abort) {
		if (null != (listener))
		{
			boolean[] abortRef = new boolean[] { abort.value };
			listener.fireProgress(finished, total, bytesItemFinished, bytesItemTotal, abortRef);
			abort.value = ValueUtils.firstBoolean(abortRef);
		}
	}

	@Override
	public final void tsbZipPasswordNeededEventCallback(EventSender sender, EventSender entry, TSBString newPassword, TSBBoolean abort) {
		if (null != (listener))
			{
			boolean[] abortRef = new boolean[] { abort.value };
			listener.fireDecryptionPasswordNeeded((entry instanceof TElZipArchiveDirectoryEntry) ? ((TElZipArchiveDirectoryEntry)(entry)).getPath() : "", abortRef);
			newPassword.value = password;
			abort.value = ValueUtils.firstBoolean(abortRef);
		}
	}

	/**
	 * Opens an archive from a file and lists its entries. The file must exist and no archive may
	 * be open; the list is filled by the add method for the type, with updating raised around the
	 * fill. Any exception while opening or listing is passed to CodeUtils.throwWrapped with a
	 * common message.
	 */
	public final void openFromFile(int archiveType, String fileName) {
		TElZipArchiveDirectoryEntry zipRoot;
		TElTarArchiveDirectoryEntry tarRoot;
		
		if (null != (archive))
			ValueUtils.throwError(1048579, "The archive is already open");
		if (!SBUtils.fileExists(fileName))
			ValueUtils.throwError(40894465, "The archive file does not exist");
		createArchive(archiveType);
		try
		{
			archive.open(fileName, true);
			
			this.entries.updating = true;
			try
			{
				// The switch uses state, which createArchive has just set to the archive type.
				switch (state)
				{
					case 1:
						zipRoot = (archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).getDirectory();
						addZipEntries(zipRoot);
						break;
						
					case 4:
					case 5:
					case 6:
						tarRoot = (archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).getDirectory();
						addTarEntries(tarRoot);
						break;
						
					case 2:
						addGZipEntry((archive instanceof TElGZipReader ? (TElGZipReader)(archive) : (TElGZipReader)(null)));
						break;
						
					case 3:
						// A BZip2 stream stores no file name, so the entry is named after the
						// archive file's last path component.
						addBZip2Entry((archive instanceof TElBZip2Reader ? (TElBZip2Reader)(archive) : (TElBZip2Reader)(null)), fileName);
						break;
				}
			}
			finally
			{
				this.entries.updating = false;
			}
		}
		catch (Exception ee)
		{
			CodeUtils.throwWrapped(ee, "Failed to open the archive");
		}
	}

	/**
	 * Like openFromFile, but the bytes are first wrapped in a memory stream kept in inputStream
	 * until closeArchive.
	 */
	public final void openFromBytes(int archiveType, byte[] data) {
		TElZipArchiveDirectoryEntry zipRoot;
		TElTarArchiveDirectoryEntry tarRoot;
		
		if (null != (archive))
			ValueUtils.throwError(1048579, "The archive is already open");
		createArchive(archiveType);
		inputStream = CodeUtils.toMemoryStream(data);
		try
		{
			archive.open(inputStream);
			
			this.entries.updating = true;
			try
			{
				switch (state)
				{
					case 1:
						zipRoot = (archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).getDirectory();
						addZipEntries(zipRoot);
						break;
						
					case 4:
					case 5:
					case 6:
						tarRoot = (archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).getDirectory();
						addTarEntries(tarRoot);
						break;
						
					case 2:
						addGZipEntry((archive instanceof TElGZipReader ? (TElGZipReader)(archive) : (TElGZipReader)(null)));
						break;
						
					case 3:
						// With no file name available, the BZip2 entry gets an empty name.
						addBZip2Entry((archive instanceof TElBZip2Reader ? (TElBZip2Reader)(archive) : (TElBZip2Reader)(null)), "");
						break;
				}
			}
			finally
			{
				this.entries.updating = false;
			}
		}
		catch (Exception ee)
		{
			CodeUtils.throwWrapped(ee, "Failed to open the archive");
		}
	}

	/**
	 * Like openFromBytes, but the source is first copied into a memory stream, or a temp-file
	 * stream under tempPath when that is set.
	 */
	public final void openFromStream(int archiveType, InputStream source) {
		TElZipArchiveDirectoryEntry zipRoot;
		TElTarArchiveDirectoryEntry tarRoot;
		
		if (null != (archive))
			ValueUtils.throwError(1048579, "The archive is already open");
		createArchive(archiveType);
		
		if (SBStrUtils.stringIsEmpty(tempPath))
			inputStream = new TElMemoryStream(source);
		else
			inputStream = new TElTempFileStream(tempPath, source);
		
		try
		{
			archive.open(inputStream);
			
			this.entries.updating = true;
			try
			{
				switch (state)
				{
					case 1:
						zipRoot = (archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).getDirectory();
						addZipEntries(zipRoot);
						break;
						
					case 4:
					case 5:
					case 6:
						tarRoot = (archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).getDirectory();
						addTarEntries(tarRoot);
						break;
						
					case 2:
						addGZipEntry((archive instanceof TElGZipReader ? (TElGZipReader)(archive) : (TElGZipReader)(null)));
						break;
						
					case 3:
						addBZip2Entry((archive instanceof TElBZip2Reader ? (TElBZip2Reader)(archive) : (TElBZip2Reader)(null)), "");
						break;
				}
			}
			finally
			{
				this.entries.updating = false;
			}
		}
		catch (Exception ee)
		{
			CodeUtils.throwWrapped(ee, "Failed to open the archive");
		}
	}

	/**
	 * Expects an open archive: it empties the list, closes the input and extraction streams if
	 * present, then closes the reader and sets archive to null so a new open is allowed.
	 */
	public final void closeArchive() {
		this.entries.updating = true;
		try
		{
			this.entries.clearItems();
			this.entries.notifyChanged();
		}
		finally {
			this.entries.updating = false;
		}
		if (inputStream != (TElStream)(null))
		{
			inputStream.close();
			inputStream = (TElStream)(null);
		}
		if (extractStream != (TElStream)(null))
		{
			extractStream.close();
			extractStream = (TElStream)(null);
		}
		archive.close();
		archive = (TElBaseArchive)(null);
	}

	/**
	 * Adds every child of a ZIP directory entry, each followed at once by its own children, so a
	 * parent always comes before its contents in the flat list. Each new entry gets action 4 and
	 * is selected.
	 */
	public final void addZipEntries(final TElZipArchiveDirectoryEntry zipEntry) {
		ArchiveEntry archiveEntry;
		
		final int cnt = zipEntry.getEntriesCount();
		for (int i = 0; i < cnt; i++)
		{
			archiveEntry = new ArchiveEntry();
			archiveEntry.fromZipEntry(zipEntry.getEntry(i));
			archiveEntry.setAction(4);
			archiveEntry.selected = true;
			this.entries.add(archiveEntry);
			if (zipEntry.getEntry(i).getIsDirectory())
				addZipEntries(zipEntry.getEntry(i));
		}
	}

	/**
	 * Same depth-first walk for TAR, copying the fields by hand; TAR entries are marked
	 * unencrypted with a zero checksum and compression method 1.
	 */
	public final void addTarEntries(final TElTarArchiveDirectoryEntry tarEntry) {
		ArchiveEntry archiveEntry;
		
		final int cnt = tarEntry.getEntriesCount();
		for (int i = 0; i < cnt; i++)
		{
			archiveEntry = new ArchiveEntry();
			archiveEntry.path = tarEntry.getEntry(i).getPath();
			archiveEntry.modifiedTime = tarEntry.getEntry(i).getFileDateModified();
			archiveEntry.size = tarEntry.getEntry(i).getFileSize();
			archiveEntry.compressedSize = tarEntry.getEntry(i).getCompressedSize();
			archiveEntry.directory = tarEntry.getEntry(i).getIsDirectory();
			archiveEntry.compressionMethod = 1;
			archiveEntry.comment = "";
			archiveEntry.flags = 0;
			archiveEntry.encrypted = false;
			archiveEntry.checksum = 0;
			archiveEntry.prepared = true;
			archiveEntry.setAction(4);
			archiveEntry.selected = true;
			this.entries.add(archiveEntry);
			if (tarEntry.getEntry(i).getIsDirectory())
				addTarEntries(tarEntry.getEntry(i));
		}
	}

	/**
	 * A GZip archive has one entry built from its header attributes; a missing header is reported
	 * as an invalid archive. The compressed size is set to 0.
	 */
	public final void addGZipEntry(TElGZipReader gzipEntry) {
		ArchiveEntry archiveEntry;
		
		if (null == (gzipEntry.getAttributes()))
			ValueUtils.throwError(40894477, "Invalid archive");
		archiveEntry = new ArchiveEntry();
		TElGZipFileAttributes attributes = gzipEntry.getAttributes();
		archiveEntry.path = attributes.getFileName();
		archiveEntry.modifiedTime = attributes.getModifyTime();
		archiveEntry.size = attributes.getFileSize();
		archiveEntry.compressedSize = 0L;
		archiveEntry.directory = false;
		archiveEntry.compressionMethod = 1;
		archiveEntry.comment = "";
		archiveEntry.flags = 0;
		archiveEntry.encrypted = false;
		archiveEntry.checksum = 0;
		archiveEntry.prepared = true;
		archiveEntry.setAction(4);
		archiveEntry.selected = true;
		this.entries.add(archiveEntry);
	}

	/**
	 * The single BZip2 entry is filled from the reader and the given name, which is empty when the
	 * archive came from bytes or a stream.
	 */
	public final void addBZip2Entry(TElBZip2Reader bzip2Entry, String fileName) {
		ArchiveEntry archiveEntry;
		
		archiveEntry = new ArchiveEntry();
		archiveEntry.setBZip2Source(bzip2Entry, SBStrUtils.pathLastComponent(fileName));
		archiveEntry.setAction(4);
		archiveEntry.selected = true;
		this.entries.add(archiveEntry);
	}

	/**
	 * Extracts every entry under basePath with full paths kept. For GZip and BZip2 the single
	 * entry is extracted directly; for TAR and ZIP the reader walks from the root directory and
	 * the start callback decides each file.
	 */
	public final void extractAll(String basePath) {
		if (null == (archive))
			ValueUtils.throwError(1048579, "The archive is not opened");
		extractRoot = basePath;
		entryPathPrefix = "";
		this.extractFullPaths = true;
		switch (state)
		{
			case 2:
			{
				// The GZip entry name comes from the archive header, so the built path is checked
				// against the root unless an explicit outputPath was set on the entry.
				String gzipPath = SBStrUtils.pathConcatenate(basePath, entries.getItem(0).path);
				if (SBStrUtils.stringIsEmpty(entries.getItem(0).outputPath) && !isWithinRoot(basePath, gzipPath))
					ValueUtils.throwError(40894477, "Invalid archive");
				extractGZipEntry(entries.getItem(0), gzipPath);
				break;
			}
				
			case 3:
				extractBZip2Entry(entries.getItem(0), SBStrUtils.pathConcatenate(basePath, entries.getItem(0).path));
				break;
				
			case 4:
			case 5:
			case 6:
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).getDirectory().setExtractionPath("");
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).getDirectory().setExtractionStream((TElStream)(null));
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).extract((archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).getDirectory(), "");
				break;
				
			case 1:
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).getDirectory().setExtractionPath("");
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).getDirectory().setExtractionStream((TElStream)(null));
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).extract((archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).getDirectory(), "");
				break;
		}
	}

	/**
	 * Extracts one entry, or a directory and its contents, found by entryPath. For GZip and BZip2
	 * entryPath is used only as the file name under physPath, since there is one entry; for TAR
	 * and ZIP it must name an entry or an invalid-path error is reported.
	 */
	public final void extractByPath(String entryPath, String physPath, boolean extractFullPaths) {
		TElTarArchiveDirectoryEntry tarEntry;
		TElZipArchiveDirectoryEntry zipEntry;
		
		if (null == (archive))
			ValueUtils.throwError(1048579, "The archive is not opened");
		extractRoot = physPath;
		entryPathPrefix = "";
		this.extractFullPaths = extractFullPaths;
		switch (state)
		{
			case 2:
				extractGZipEntry(entries.getItem(0), SBStrUtils.pathConcatenate(physPath, entryPath));
				break;
				
			case 3:
				extractBZip2Entry(entries.getItem(0), SBStrUtils.pathConcatenate(physPath, entryPath));
				break;
				
			case 4:
			case 5:
			case 6:
				tarEntry = ((archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).getDirectory()).entryWithPath(entryPath);
				
				if (tarEntry == null)
					ValueUtils.throwError(1048579, "Invalid path");
				// Choosing a directory sets entryPathPrefix, which the start callback uses to
				// shorten paths when full paths are off.
				if (tarEntry.getIsDirectory())
					entryPathPrefix = tarEntry.getPath();
				tarEntry.setExtractionPath("");
				tarEntry.setExtractionStream((TElStream)(null));
				(archive instanceof TElTarReader ? (TElTarReader)(archive) : (TElTarReader)(null)).extract(tarEntry, "");
				break;
				
			case 1:
				zipEntry = ((archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).getDirectory()).entryWithPath(entryPath);
				
				if (zipEntry == null)
					ValueUtils.throwError(1048579, "Invalid path");
				if (zipEntry.getIsDirectory())
					entryPathPrefix = zipEntry.getPath();
				zipEntry.setExtractionPath("");
				zipEntry.setExtractionStream((TElStream)(null));
				(archive instanceof TElZipReader ? (TElZipReader)(archive) : (TElZipReader)(null)).extract(zipEntry, "");
				break;
		}
	}

	/**
	 * Extracts the GZip entry with the same listener handshake as the start callbacks, but
	 * synchronously: mode 1 goes to outputStream, mode 2 into extractedData, otherwise a file at
	 * physPath.
	 */
	public final void extractGZipEntry(ArchiveEntry fileEntry, String physPath) {
		boolean doProcess;
		
		// An explicit outputPath on the entry replaces the path built by the caller.
		if (!SBStrUtils.stringIsEmpty(fileEntry.outputPath))
			physPath = fileEntry.outputPath;
		if (null != (listener))
		{
			// The flag is again a skip flag; entries with action 4 start at false and are
			// extracted unless the listener returns true.
			boolean[] doProcessRef = new boolean[] { (fileEntry.action == 4) ? false : true };
			int[] actionRef = new int[] { fileEntry.extractMode };
			String[] physPathRef = new String[] { physPath };
			listener.fireBeforeExtractFile(fileEntry.path, fileEntry.size, actionRef, physPathRef, doProcessRef);
			
			extractAction = ValueUtils.firstInt(actionRef);
			physPath = ValueUtils.firstString(physPathRef);
			doProcess = !ValueUtils.firstBoolean(doProcessRef);
		}
		else
			doProcess = true;
		
		if (!doProcess)
			return;
		
		switch (extractAction)
		{
			case 1:
			{
				if (null == (outputStream))
					ValueUtils.throwError(1048578, "Neither output filename nor output stream have been provided");
				TElStream stream;
				if (SBStrUtils.stringIsEmpty(tempPath))
					stream = new TElMemoryStream(null, outputStream);
				else
					stream = new TElTempFileStream(tempPath, outputStream);
				try
				{
					(archive instanceof TElGZipReader ? (TElGZipReader)(archive) : (TElGZipReader)(null)).extract(stream);
				}
				finally {
					// The wrapping stream is closed in finally, so its contents reach outputStream
					// even when extraction fails.
					stream.close();
				}
				break;
			}
			
			case 2:
			{
				TElMemoryStream memoryStream = new TElMemoryStream();
				(archive instanceof TElGZipReader ? (TElGZipReader)(archive) : (TElGZipReader)(null)).extract(memoryStream);
				extractedData = SBStreams.streamReadAll(memoryStream);
				break;
			}
			
			default:
				(archive instanceof TElGZipReader ? (TElGZipReader)(archive) : (TElGZipReader)(null)).extract(SBStrUtils.pathCutLastComponent(physPath), SBStrUtils.pathLastComponent(physPath));
				break;
		}
		
		if (null != (listener))
			listener.fireAfterExtractFile(fileEntry.path, fileEntry.size, extractAction);
	}

	/**
	 * Same flow as extractGZipEntry for a BZip2 stream, except that file mode passes the full path
	 * to the reader in one piece.
	 */
	public final void extractBZip2Entry(ArchiveEntry fileEntry, String physPath) {
		boolean doProcess;
		
		if (!SBStrUtils.stringIsEmpty(fileEntry.outputPath))
			physPath = fileEntry.outputPath;
		if (null != (listener))
		{
			boolean[] doProcessRef = new boolean[] { (fileEntry.action == 4) ? false : true };
			int[] actionRef = new int[] { fileEntry.extractMode };
			String[] physPathRef = new String[] { physPath };
			listener.fireBeforeExtractFile(fileEntry.path, fileEntry.size, actionRef, physPathRef, doProcessRef);
			
			extractAction = ValueUtils.firstInt(actionRef);
			physPath = ValueUtils.firstString(physPathRef);
			doProcess = !ValueUtils.firstBoolean(doProcessRef);
		}
		else
			doProcess = true;
		
		if (!doProcess)
			return;
		
		switch (extractAction)
		{
			case 1:
			{
				if (null == (outputStream))
					ValueUtils.throwError(1048578, "Neither output filename nor output stream have been provided");
				TElStream stream;
				if (SBStrUtils.stringIsEmpty(tempPath))
					stream = new TElMemoryStream(null, outputStream);
				else
					stream = new TElTempFileStream(tempPath, outputStream);
				try
				{
					(archive instanceof TElBZip2Reader ? (TElBZip2Reader)(archive) : (TElBZip2Reader)(null)).extract(stream);
				}
				finally {
					stream.close();
				}
				break;
			}
			
			case 2:
			{
				TElMemoryStream memoryStream = new TElMemoryStream();
				(archive instanceof TElBZip2Reader ? (TElBZip2Reader)(archive) : (TElBZip2Reader)(null)).extract(memoryStream);
				extractedData = SBStreams.streamReadAll(memoryStream);
				break;
			}
			
			default:
				(archive instanceof TElBZip2Reader ? (TElBZip2Reader)(archive) : (TElBZip2Reader)(null)).extract(physPath);
				break;
		}
		
		if (null != (listener))
			listener.fireAfterExtractFile(fileEntry.path, fileEntry.size, extractAction);
	}

	/**
	 * Read by the start callbacks for existing files and used as the proposed answer in every
	 * question callback.
	 */
	public final void setOverwrite(boolean overwrite) {
		overwriteExisting = overwrite;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The
	 * separator is added to the root before the prefix test so that /outside/x is not taken as
	 * inside /out; the root itself counts as inside. A null argument is treated as an empty path,
	 * and an IOException gives false, which makes the caller skip the entry.
	 */
	private static boolean isWithinRoot(String root, String path) {
		try {
			String base = new File(root == null ? "" : root).getCanonicalPath();
			String target = new File(path == null ? "" : path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		}
		catch (IOException e) {
			return false;
		}
	}
}
