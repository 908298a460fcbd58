/*
 * Builds and edits Zip, GZip, BZip2 and Tar archives (plain, GZip- or BZip2-compressed) by keeping
 * a pending list of ArchiveEntry records and replaying it into an archive writer on save. An open
 * or create method first builds the writer through setArchiveType. For an opened archive,
 * finishEntries then fills the list from the archive's own directory. The add, update and remove
 * methods only change that list, marking each record with a source mode and an operation.
 * saveArchive or saveToStream applies Zip encryption, lets writeEntries turn the list into writer
 * calls, compresses and reloads the list, while the writer calls back into the event methods here
 * for progress, questions and stream or byte content.
 */
package app.signing;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.ZIP.TElArchiveDirectoryEntry;
import obnorix.ZIP.TElBZip2Writer;
import obnorix.ZIP.TElBaseArchive;
import obnorix.ZIP.TElGZipFileAttributes;
import obnorix.ZIP.TElGZipReader;
import obnorix.ZIP.TElGZipWriter;
import obnorix.ZIP.TElTarArchiveDirectoryEntry;
import obnorix.ZIP.TElTarReader;
import obnorix.ZIP.TElTarWriter;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipReader;
import obnorix.ZIP.TElZipWriter;
import obnorix.ZIP.TSBBzip2ProgressEvent;
import obnorix.ZIP.TSBBzip2UserActionNeededEvent;
import obnorix.ZIP.TSBGZipProgressEvent;
import obnorix.ZIP.TSBGZipUserActionNeededEvent;
import obnorix.ZIP.TSBTarCompressMethod;
import obnorix.ZIP.TSBTarCompressionFinishedEvent;
import obnorix.ZIP.TSBTarCompressionStartEvent;
import obnorix.ZIP.TSBTarProgressEvent;
import obnorix.ZIP.TSBTarUserActionNeededEvent;
import obnorix.ZIP.TSBZipCompressionFinishedEvent;
import obnorix.ZIP.TSBZipCompressionStartEvent;
import obnorix.ZIP.TSBZipPasswordNeededEvent;
import obnorix.ZIP.TSBZipPrivateKeyNeededEvent;
import obnorix.ZIP.TSBZipProgressEvent;
import obnorix.ZIP.TSBZipUserActionNeededEvent;
import app.crypto.support.EventSender;

/**
 * Implementing every writer event interface lets setArchiveType hand this object to each event
 * wrapper; the progress, user-action, password, key and finished callbacks do nothing without a
 * listener, while the compression-start callbacks still supply entry content.
 */
public final class ArchiveWriter extends ConfigPropertyHandler implements TSBBzip2ProgressEvent.Callback, TSBBzip2UserActionNeededEvent.Callback, TSBGZipProgressEvent.Callback, TSBGZipUserActionNeededEvent.Callback, TSBTarCompressionFinishedEvent.Callback, TSBTarCompressionStartEvent.Callback, TSBTarProgressEvent.Callback, TSBTarUserActionNeededEvent.Callback, TSBZipCompressionFinishedEvent.Callback, TSBZipCompressionStartEvent.Callback, TSBZipPasswordNeededEvent.Callback, TSBZipPrivateKeyNeededEvent.Callback, TSBZipProgressEvent.Callback, TSBZipUserActionNeededEvent.Callback {
	/**
	 * Set only when the owner passed to the constructor implements OperationListener; every
	 * callback and writeEntries check it for null before firing.
	 */
	public OperationListener listener;

	/**
	 * Copied onto each Tar writer in setArchiveType, so changing these three flags after the
	 * archive is open does not reach that writer; they are also settable as the UsePax, UseUStar
	 * and ForceUStar properties.
	 */
	public boolean usePax;

	public boolean useUStar;

	public boolean forceUStar;

	/**
	 * Chooses the starting answer offered to the listener in every user-action callback: 1 when
	 * false, 0 when true.
	 */
	public boolean useWinZipKey;

	/**
	 * The current writer, built by setArchiveType; null means no archive is open, which the add
	 * methods reject and the open and create methods require.
	 */
	public TElBaseArchive archive;

	/**
	 * Buffer made around the caller's stream or bytes by openFromStream and openFromBytes;
	 * closeArchive closes and clears it, while file-opened and newly created archives leave it
	 * null.
	 */
	public TElStream archiveStream;

	/**
	 * Empty means stream data is buffered in memory; otherwise TElTempFileStream wrappers are
	 * created with this path.
	 */
	public String tempPath;

	/**
	 * Pending view of the archive that writeEntries acts on; records loaded from the archive carry
	 * operation 1 and new ones operation 0, and finishEntries rebuilds it after each save.
	 */
	public final ArchiveEntryList entries;

	/**
	 * Each alias starts out pointing at the list made in the constructor; resetState clears the
	 * final lists, not whatever an alias is later set to.
	 */
	public final CertificateSpecList fileBuffer;
	public CertificateSpecList fileBufferAlias;
	public final CertificateSpecList certBuffer;
	public CertificateSpecList certBufferAlias;

	/**
	 * Following setArchiveType: 1 Zip, 2 GZip, 3 BZip2, 4 Tar, 5 Tar with GZip, 6 Tar with BZip2;
	 * types 2 and 3 hold one file and cannot be opened for changes.
	 */
	public int archiveType;

	/**
	 * Read only when setArchiveType builds a writer; resetState and setDefaultCompressionLevel put
	 * it at 6.
	 */
	public int compressionLevel;

	/**
	 * Limited to 0 to 4 by setEncryptionType; only Zip acts on 2 to 4 in applyEncryption, and
	 * other archive types reject those values on save.
	 */
	public int encryptionType;

	/**
	 * 0 lets applyEncryption derive the WinZip AES key size from encryptionAlgorithm and leaves
	 * the strong-encryption key length as the writer has it.
	 */
	public int keyLength;

	/**
	 * Turned into a numeric code by CipherCodes.cipherCodeOf for Zip WinZip and strong encryption.
	 */
	public String encryptionAlgorithm;

	public String comment;

	/**
	 * Path the archive was opened from, or empty for stream, byte and new archives; saving to a
	 * name equal to it, ignoring case, compresses in place.
	 */
	public String archivePath;

	/** Filenames character set for Zip, Tar and GZip streams */
	public String filenamesCharset;

	public CertificateSpec signer;

	/**
	 * Content source for entries whose source mode or output kind is 1; buffered through a memory
	 * or temp-file wrapper before the writer reads it.
	 */
	public InputStream inputStream;

	/**
	 * Content for entries whose source mode or output kind is 2; resetState puts an empty array
	 * here.
	 */
	public byte[] inputData;

	/**
	 * Handed to the Zip writer by applyEncryption for encryption types 2 to 4.
	 */
	public String password;

	/**
	 * Set on each new Zip writer and returned to the writer by the password-needed callback.
	 */
	public String decryptionPassword;

	/**
	 * Passed to each new Zip writer; resetState and resetCompressionAlgorithm put it at 8.
	 */
	public int compressionAlgorithm;

	/** Rethrows any throwable unchanged, without declaring it. */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at run time, so any Throwable, checked or not, is thrown as it is;
		// callers write throw rethrow(x) so the compiler sees that the statement cannot complete
		// normally.
		throw (T) thrown;
	}

	/**
	 * The fields are set up before resetState runs; archive is still null at that point, so
	 * resetState skips closeArchive.
	 */
	public ArchiveWriter(Object owner, Object opaque) {
		super(owner, opaque);
		if (owner instanceof OperationListener) {
			listener = (OperationListener) owner;
		}

		archive = null;
		archiveStream = null;
		entries = new ArchiveEntryList();
		entries.finished = false;
		signer = null;
		fileBuffer = new CertificateSpecList();
		fileBufferAlias = fileBuffer;
		certBuffer = new CertificateSpecList();
		certBufferAlias = certBuffer;
		resetState();
	}

	public final void clearEncryptionAlgorithm(String id /* unused */) {
		encryptionAlgorithm = "";
	}

	public final void clearPassword(String id /* unused */) {
		password = "";
	}

	public final void clearWinZipKey(boolean id /* unused */) {
		useWinZipKey = false;
	}

	public final void clearZipPassword(String id /* unused */) {
		decryptionPassword = "";
	}

	public final void setArchiveType(int value) {
		// Cleared first; the new type is stored only after the switch, once a writer for it has
		// been built.
		archiveType = 0;
		switch (value) {
			case 1:
				// Each case replaces archive with a fresh writer configured from the current field
				// values, so compression, password, Tar flags and charset must be set before
				// opening or creating.
				TElZipWriter tmpVar = new TElZipWriter(null);
				archive = tmpVar;
				((TElZipWriter) (archive)).setCompressionLevel(compressionLevel);
				((TElZipWriter) (archive)).setCompressionAlgorithm(compressionAlgorithm);
				((TElZipWriter) (archive)).setPassword(decryptionPassword);
				((TElZipWriter) (archive)).setOnCompressionStart(new TSBZipCompressionStartEvent(this));
				((TElZipWriter) (archive)).setOnCompressionFinished(new TSBZipCompressionFinishedEvent(this));
				((TElZipWriter) (archive)).setOnProgress(new TSBZipProgressEvent(this));
				((TElZipWriter) (archive)).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this));
				((TElZipWriter) (archive)).setOnPrivateKeyNeeded(new TSBZipPrivateKeyNeededEvent(this));
				((TElZipWriter) (archive)).setOnUserActionNeeded(new TSBZipUserActionNeededEvent(this));
				// An empty charset leaves the writer's own default in place.
				if (filenamesCharset != null && filenamesCharset.length() > 0) {
					((TElZipWriter) (archive)).setFilenamesCharset(filenamesCharset);
				}

				break;
			case 2:
				// The GZip and BZip2 writers get only progress and user-action events, so
				// writeEntries fires the listener's before and after compress calls for these
				// types itself.
				TElGZipWriter tmpVar2 = new TElGZipWriter(null);
				archive = tmpVar2;
				((TElGZipWriter) (archive)).setCompressionLevel(compressionLevel);
				((TElGZipWriter) (archive)).setOnProgress(new TSBGZipProgressEvent(this));
				((TElGZipWriter) (archive)).setOnUserActionNeeded(new TSBGZipUserActionNeededEvent(this));
				if (filenamesCharset != null && filenamesCharset.length() > 0) {
					((TElGZipWriter) (archive)).setFilenamesCharset(filenamesCharset);
				}

				break;
			case 3:
				TElBZip2Writer tmpVar3 = new TElBZip2Writer(null);
				archive = tmpVar3;
				((TElBZip2Writer) (archive)).setCompressionLevel(compressionLevel);
				((TElBZip2Writer) (archive)).setOnProgress(new TSBBzip2ProgressEvent(this));
				((TElBZip2Writer) (archive)).setOnUserActionNeeded(new TSBBzip2UserActionNeededEvent(this));
				break;
			case 4:
				// Cases 4 to 6 differ only in the compression method applied around the tar data.
				TElTarWriter tmpVar4 = new TElTarWriter(null);
				archive = tmpVar4;
				((TElTarWriter) (archive)).setCompressionMethod(TSBTarCompressMethod.cmNone);
				((TElTarWriter) (archive)).setCompressionLevel(compressionLevel);
				((TElTarWriter) (archive)).setUsePax(usePax);
				((TElTarWriter) (archive)).setUseUStar(useUStar);
				((TElTarWriter) (archive)).setForceUStar(forceUStar);
				((TElTarWriter) (archive)).setOnCompressionStart(new TSBTarCompressionStartEvent(this));
				((TElTarWriter) (archive)).setOnCompressionFinished(new TSBTarCompressionFinishedEvent(this));
				((TElTarWriter) (archive)).setOnProgress(new TSBTarProgressEvent(this));
				((TElTarWriter) (archive)).setOnUserActionNeeded(new TSBTarUserActionNeededEvent(this));
				if (filenamesCharset != null && filenamesCharset.length() > 0) {
					((TElTarWriter) (archive)).setFilenamesCharset(filenamesCharset);
				}

				break;
			case 5:
				TElTarWriter tmpVar5 = new TElTarWriter(null);
				archive = tmpVar5;
				((TElTarWriter) (archive)).setCompressionMethod(TSBTarCompressMethod.cmGZip);
				((TElTarWriter) (archive)).setCompressionLevel(compressionLevel);
				((TElTarWriter) (archive)).setUsePax(usePax);
				((TElTarWriter) (archive)).setUseUStar(useUStar);
				((TElTarWriter) (archive)).setForceUStar(forceUStar);
				((TElTarWriter) (archive)).setOnCompressionStart(new TSBTarCompressionStartEvent(this));
				((TElTarWriter) (archive)).setOnCompressionFinished(new TSBTarCompressionFinishedEvent(this));
				((TElTarWriter) (archive)).setOnProgress(new TSBTarProgressEvent(this));
				((TElTarWriter) (archive)).setOnUserActionNeeded(new TSBTarUserActionNeededEvent(this));
				if (filenamesCharset != null && filenamesCharset.length() > 0) {
					((TElTarWriter) (archive)).setFilenamesCharset(filenamesCharset);
				}

				break;
			case 6:
				TElTarWriter tmpVar6 = new TElTarWriter(null);
				archive = tmpVar6;
				((TElTarWriter) (archive)).setCompressionMethod(TSBTarCompressMethod.cmBZip2);
				((TElTarWriter) (archive)).setCompressionLevel(compressionLevel);
				((TElTarWriter) (archive)).setUsePax(usePax);
				((TElTarWriter) (archive)).setUseUStar(useUStar);
				((TElTarWriter) (archive)).setForceUStar(forceUStar);
				((TElTarWriter) (archive)).setOnCompressionStart(new TSBTarCompressionStartEvent(this));
				((TElTarWriter) (archive)).setOnCompressionFinished(new TSBTarCompressionFinishedEvent(this));
				((TElTarWriter) (archive)).setOnProgress(new TSBTarProgressEvent(this));
				((TElTarWriter) (archive)).setOnUserActionNeeded(new TSBTarUserActionNeededEvent(this));
				if (filenamesCharset != null && filenamesCharset.length() > 0) {
					((TElTarWriter) (archive)).setFilenamesCharset(filenamesCharset);
				}

				break;
			default:
				// Any other value is rejected with the unsupported-type error.
				ValueUtils.raiseError(40894467, "Unsupported archive type");
		}

		archiveType = value;
	}

	public final void setDefaultCompressionLevel(int noname /* unused */) {
		compressionLevel = 6;
	}

	/**
	 * Queues a file from disk: an archive must be open and the source must exist, GZip and BZip2
	 * allow only one entry, and missing parent folders are queued first.
	 */
	public final int addFile(String archiveFilename, String filename) {
		if (archive == null) {
			ValueUtils.raiseError(1048579, "The archive is not opened");
		}

		if (!(SBUtils.fileExists(filename))) {
			ValueUtils.raiseError(40894465, "The source file does not exist");
		}

		// Any existing record blocks a second one here, including the single record that
		// finishEntries reloads after a save.
		if (((archiveType == 2) || (archiveType == 3))) {
			if ((entries.items.size() > 0)) {
				ValueUtils.raiseError(40894474, "This type of archive can contain only one file");
			}

		}

		if ((archiveType != 2 && archiveType != 3)) {
			// ensureDirectory queues a folder record for the parent path and each ancestor not yet
			// listed.
			ensureDirectory(SBStrUtils.zipPathCutLastComponent(archiveFilename));
		}

		ArchiveEntry entry = new ArchiveEntry();
		entry.entryName = SBStrUtils.zipPathNormalizeSlashes(archiveFilename);
		entry.sourceFile = filename;
		// Source mode 0 makes writeEntries read the content from sourceFile; operation 0 marks a
		// new record.
		entry.setSourceMode(0);
		entry.setOperation(0);
		entry.dirty = true;
		// Returns whatever entries.addEntry reports for the new record.
		return entries.addEntry(entry);
	}

	/**
	 * Rebuilds the list from the writer's directory after an open or a save, giving the records it
	 * creates operation 1.
	 */
	public final void finishEntries() {
		try {
			// readOnly is raised while clearing and lowered in finally, even if onClear throws.
			entries.readOnly = true;
			try {
				entries.onClear();
				entries.clearElements();
			}
			finally {
				entries.readOnly = false;
			}

			switch (archiveType) {
				case 6:
				case 5:
				case 4:
					// All Tar variants walk the directory tree recursively through addTarEntries.
					addTarEntries(((TElTarWriter) (archive)).getDirectory());
					break;
				case 2:
					// The GZip writer is read through its reader type to get the stored header
					// attributes; without them the archive counts as invalid.
					TElGZipReader gzh = (TElGZipWriter) (archive);
					if (gzh.getAttributes() == null) {
						ValueUtils.raiseError(40894477, "Invalid archive");
					}

					ArchiveEntry entry = new ArchiveEntry();
					TElGZipFileAttributes attributes = gzh.getAttributes();
					entry.entryName = attributes.getFileName();
					entry.modifiedDate = attributes.getModifyTime();
					entry.size = attributes.getFileSize();
					// Compressed size, type code and flags are fixed values here rather than read
					// from the archive.
					entry.compressedSize = 0L;
					entry.directory = false;
					entry.typeCode = 1;
					entry.linkTarget = "";
					entry.attributes = 0;
					entry.protectedFlag = false;
					entry.extraFlags = 0;
					entry.fromArchive = true;
					entry.setOperation(1);
					entry.dirty = true;
					entries.add(entry);
					break;
				case 1:
					addZipEntries(((TElZipWriter) (archive)).getDirectory());
					break;
				case 3:
					TElBZip2Writer bzh = (TElBZip2Writer) (archive);
					ArchiveEntry entry2 = new ArchiveEntry();
					// The record's name is the last component of archivePath.
					entry2.addBzip2Entry(bzh, SBStrUtils.pathLastComponent(archivePath));
					entry2.setOperation(1);
					entry2.dirty = true;
					entries.add(entry2);
					break;
				default:
			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Copies the encryption fields onto a Zip writer before saving; other archive types are left
	 * alone, and the save methods reject encryption types 2 to 4 for them beforehand.
	 */
	public final void applyEncryption() {
		if (archiveType == 1) {
			switch (encryptionType) {
				// Types 0 and 1 both save without encryption.
				case 0:
				case 1:
					((TElZipWriter) (archive)).setEncrypt(false);
					break;
				// Type 2 is classic Zip encryption: neither the WinZip nor the strong variant.
				case 2:
					((TElZipWriter) (archive)).setEncrypt(true);
					((TElZipWriter) (archive)).setWinZipEncryption(false);
					((TElZipWriter) (archive)).setStrongEncryption(false);
					((TElZipWriter) (archive)).setPassword(password);
					break;
				case 3:
					((TElZipWriter) (archive)).setEncrypt(true);
					((TElZipWriter) (archive)).setWinZipEncryption(true);
					((TElZipWriter) (archive)).setStrongEncryption(false);
					// An explicit key length takes priority over the algorithm.
					if (keyLength > 0) {
						((TElZipWriter) (archive)).setWinZipAesKeySize(keyLength);
					}
					else {
						// without an explicit key length the key size follows the algorithm code
						int keySize = 0;
						// Example: keyLength 0 and an algorithm whose code is 26128 give a key
						// size of 256; a code not listed leaves keySize at 0.
						switch (CipherCodes.cipherCodeOf(encryptionAlgorithm)) {
							case 26113:
							case 26114:
							case 26370:
							case 26625:
								keySize = 64;
								break;
							case 26121:
							case 26126:
							case 26400:
							case 26401:
								keySize = 128;
								break;
							case 26115:
							case 26127:
								keySize = 192;
								break;
							case 26128:
								keySize = 256;
								break;
							default:
						}

						((TElZipWriter) (archive)).setWinZipAesKeySize(keySize);
					}

					((TElZipWriter) (archive)).setPassword(password);
					break;
				// Type 4 is strong encryption with the algorithm's code; keyLength 0 leaves the
				// writer's key length unchanged.
				case 4:
					((TElZipWriter) (archive)).setEncrypt(true);
					((TElZipWriter) (archive)).setWinZipEncryption(false);
					((TElZipWriter) (archive)).setStrongEncryption(true);
					((TElZipWriter) (archive)).getStrongEncryptionInfo().setEncryptionAlgorithm(CipherCodes.cipherCodeOf(encryptionAlgorithm));
					if (keyLength > 0) {
						((TElZipWriter) (archive)).getStrongEncryptionInfo().setKeyLength(keyLength);
					}

					((TElZipWriter) (archive)).setPassword(password);
					break;
				default:
			}
		}
	}

	/**
	 * Queues a new record whose content comes from inputStream (source mode 1) rather than from
	 * disk, so no source file is recorded.
	 */
	public final int moveFile(String archiveFilename) {
		if (archive == null) {
			ValueUtils.raiseError(1048579, "The archive is not opened");
		}

		if (ValueUtils.isNullOrEmpty(archiveFilename)) {
			ValueUtils.raiseError(1048578, "The source filename is empty");
		}

		if (((archiveType == 2) || (archiveType == 3))) {
			if ((entries.items.size() > 0)) {
				ValueUtils.raiseError(40894474, "This type of archive can contain only one file");
			}

		}

		if ((archiveType != 2 && archiveType != 3)) {
			ensureDirectory(SBStrUtils.zipPathCutLastComponent(archiveFilename));
		}

		ArchiveEntry entry = new ArchiveEntry();
		entry.entryName = SBStrUtils.zipPathNormalizeSlashes(archiveFilename);
		entry.setSourceMode(1);
		entry.setOperation(0);
		entry.dirty = true;
		return entries.addEntry(entry);
	}

	/**
	 * Matching records are dropped at once when they are new, or given operation 3 when they came
	 * from the archive, so writeEntries removes them from it.
	 */
	public final void removeFiles(String mask) {
		if (archive == null) {
			ValueUtils.raiseError(1048579, "The archive is not opened");
		}

		if (ValueUtils.isNullOrEmpty(mask)) {
			ValueUtils.raiseError(1048578, "The source filename is empty");
		}

		int i = 0;
		while ((i < entries.items.size())) {
			// Records are matched on entryName against the mask.
			if (SBStrUtils.pathMatchesMask(entries.getFile(i).entryName, mask, false)) {
				if (!(entries.getFile(i).fromArchive)) {
					entries.deleteAt(i);
					// The next record has shifted into index i, so the index is not advanced.
					continue;
				}

				entries.getFile(i).setOperation(3);
			}

			i++;
		}
	}

	public final void saveArchive(String filename) {
		if (signer != null) {
			throw new OperationException(0, "Archive signing not yet implemented", null);
		}

		if (ValueUtils.isNullOrEmpty(filename)) {
			ValueUtils.raiseError(1048577, "The filename is not set");
		}

		// Only Zip supports encryption types 2 to 4.
		if (archiveType != 1) {
			if (((encryptionType != 0) && (encryptionType != 1))) {
				ValueUtils.raiseError(1048577, "Unsupported encryption type");
			}

		}

		applyEncryption();
		// For GZip and BZip2, writeEntries already compresses to filename, which is why neither
		// switch below has cases for types 2 and 3.
		writeEntries(null, filename);
		// Example: an archive opened from a.zip and saved as A.ZIP takes the in-place branch;
		// stream, byte and new archives have an empty archivePath, so they take the other branch.
		if (SBStrUtils.stringEquals(filename, archivePath, true)) {
			switch (archiveType) {
				case 1:
					((TElZipWriter) (archive)).compress();
					break;
				case 6:
				case 5:
				case 4:
					((TElTarWriter) (archive)).compress();
					break;
				default:
			}

		}
		else {
			switch (archiveType) {
				case 1:
					((TElZipWriter) (archive)).compress(filename);
					break;
				case 6:
				case 5:
				case 4:
					((TElTarWriter) (archive)).compress(filename);
					break;
				default:
			}

		}

		// Reloading from what the writer now holds keeps pending operations from being applied
		// again on the next save.
		finishEntries();
	}

	/**
	 * BZip2 reports one position pair, which is passed as both the file and the archive progress;
	 * the listener's cancel answer is copied back into cancel.
	 */
	@Override
	public final void tsbBzip2ProgressEventCallback(EventSender from, long progress, long progressMax, TSBBoolean cancel) {
		if (listener != null) {
			boolean[] cancel2 = new boolean[]{cancel.value};
			listener.fireProgress(progress, progressMax, progress, progressMax, cancel2);
			cancel.value = ValueUtils.unpackBoolRef(cancel2);
		}
	}

	/**
	 * The listener starts from 1, or 0 when useWinZipKey is set, and may change it; its answers 0,
	 * 2 and 3 become 4097, 4099 and 4100, and any other answer becomes 4098.
	 */
	@Override
	public final void tsbBzip2UserActionNeededEventCallback(EventSender from, int reason, String path, String password, TSBInteger action) {
		if (listener != null) {
			int[] action2 = new int[]{(!useWinZipKey ? 1 : 0)};
			listener.fireActionNeeded(reason, "", password, path, action2);
			switch (ValueUtils.unpackIntRef(action2)) {
				case 0:
					action.value = 4097;
					break;
				case 2:
					action.value = 4099;
					break;
				case 3:
					action.value = 4100;
					break;
				default:
					action.value = 4098;
					break;
			}
		}
	}

	/**
	 * Directories are skipped; size and kind come from the list record matched by path ignoring
	 * case, and nothing is reported when no record matches.
	 */
	@Override
	public final void tsbTarCompressionFinishedEventCallback(EventSender from, TElTarArchiveDirectoryEntry entry) {
		if (entry.getIsDirectory()) {
			return;
		}

		if (listener != null) {
			ArchiveEntry entry2 = null;
			int count = entries.items.size();
			int i = 0;
			for (; i <= (count - 1); i++) {
				if (SBStrUtils.stringEquals(entries.getFile(i).entryName, entry.getPath(), true)) {
					entry2 = entries.getFile(i);
					break;
				}

			}

			if (entry2 != null) {
				listener.fireAfterCompressFile(entry.getPath(), entry2.size, entry2.outputKind);
			}
		}

	}

	/**
	 * Supplies content for tar entries that writeEntries added without data: the list record
	 * matched by path ignoring case decides, by its outputKind, whether inputData or inputStream
	 * fills the writer entry.
	 */
	@Override
	public final void tsbTarCompressionStartEventCallback(EventSender from, TElTarArchiveDirectoryEntry entry, TSBBoolean found) {
		try {
			if (entry.getIsDirectory()) {
				return;
			}

			ArchiveEntry entry2 = null;
			int count = entries.items.size();
			int i = 0;
			for (; i <= (count - 1); i++) {
				if (SBStrUtils.stringEquals(entries.getFile(i).entryName, entry.getPath(), true)) {
					entry2 = entries.getFile(i);
					break;
				}

			}

			if (entry2 == null) {
				// A path with no list record is reported back to the writer through found.
				found.value = false;
				return;
			}

			if (listener != null) {
				listener.fireBeforeCompressFile(entry.getPath(), entry.getFileSize(), entry2.outputKind);
			}

			// Other kinds leave the entry's content untouched.
			switch (entry2.outputKind) {
				case 2:
					entry.getInputStream().write(inputData, 0, (inputData != null ? inputData.length : 0));
					// Null inputData counts as zero bytes.
					entry.setFileSize((inputData != null ? inputData.length : 0));
					break;
				case 1:
					if (inputStream == null) {
						// Kind 1 needs inputStream; without it the error is raised before any
						// wrapper is made.
						ValueUtils.raiseError(1048578, "Neither output filename nor output stream have been provided");
					}

					TElStream fs;
					if (SBStrUtils.stringIsEmpty(tempPath)) {
						fs = new TElMemoryStream(inputStream);
					}
					else {
						fs = new TElTempFileStream(tempPath, inputStream);
					}

					try {
						// The data is copied into a fresh memory stream owned by the entry so the
						// wrapper can be closed here; rewinding to position 0 lets the writer read
						// it from the start.
						entry.setInputStream(new TElMemoryStream());
						SBStreams.copyStream(fs, entry.getInputStream(), 0L, fs.getLength(), false);
						entry.getInputStream().setPosition(0L);
						entry.setFileSize(entry.getInputStream().getLength());
					}
					finally {
						fs.close();
					}

					break;
				default:
			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Tar reports archive and per-file progress separately, and both pairs are forwarded.
	 */
	@Override
	public final void tsbTarProgressEventCallback(EventSender from, long archiveProgress, long archiveProgressMax, long progress, long progressMax, TSBBoolean cancel) {
		if (listener != null) {
			boolean[] cancel2 = new boolean[]{cancel.value};
			listener.fireProgress(archiveProgress, archiveProgressMax, progress, progressMax, cancel2);
			cancel.value = ValueUtils.unpackBoolRef(cancel2);
		}
	}

	/**
	 * Uses the same answer mapping as the BZip2 callback; an entry path is sent only when the
	 * sender is a Tar directory entry.
	 */
	@Override
	public final void tsbTarUserActionNeededEventCallback(EventSender from, int reason, String archivePath2, EventSender entry, String currentPassword, TSBInteger action) {
		if (listener != null) {
			int[] action2 = new int[]{(!useWinZipKey ? 1 : 0)};
			listener.fireActionNeeded(reason, ((entry instanceof TElTarArchiveDirectoryEntry) ? ((TElTarArchiveDirectoryEntry) (entry)).getPath() : ""), currentPassword, archivePath2, action2);
			switch (ValueUtils.unpackIntRef(action2)) {
				case 0:
					action.value = 4097;
					break;
				case 2:
					action.value = 4099;
					break;
				case 3:
					action.value = 4100;
					break;
				default:
					action.value = 4098;
					break;
			}
		}
	}

	/**
	 * The kind is taken from the entry itself: 0 when it has an input path, otherwise 1 when an
	 * input stream is attached and 2 when not.
	 */
	@Override
	public final void tsbZipCompressionFinishedEventCallback(EventSender from, TElZipArchiveDirectoryEntry entry) {
		if (entry.getIsDirectory()) {
			return;
		}

		if (listener != null) {
			int k = 0;
			if ((SBStrUtils.stringIsEmpty(entry.getInputPath()))) {
				if ((entry.getInputStream() != null)) {
					k = 1;
				}
				else {
					k = 2;
				}

			}

			listener.fireAfterCompressFile(entry.getPath(), entry.getFileSize(), k);
		}

	}

	/**
	 * Entries with an input path are read from disk by the writer and get kind 0 with no list
	 * lookup; others take outputKind from the list record matched by path ignoring case.
	 */
	@Override
	public final void tsbZipCompressionStartEventCallback(EventSender from, TElZipArchiveDirectoryEntry entry, TSBBoolean found) {
		if (entry.getIsDirectory()) {
			return;
		}

		int k = 0;
		if (SBStrUtils.stringIsEmpty(entry.getInputPath())) {
			ArchiveEntry entry2 = null;
			int count = entries.items.size();
			int i = 0;
			for (; i <= (count - 1); i++) {
				if (SBStrUtils.stringEquals(entries.getFile(i).entryName, entry.getPath(), true)) {
					entry2 = entries.getFile(i);
					break;
				}

			}

			if (entry2 == null) {
				found.value = false;
				return;
			}

			k = entry2.outputKind;
		}

		if (listener != null) {
			listener.fireBeforeCompressFile(entry.getPath(), entry.getFileSize(), k);
		}

		switch (k) {
			case 1:
				if (inputStream == null) {
					ValueUtils.raiseError(1048578, "Neither output filename nor output stream have been provided");
				}

				// The wrapper goes to the entry with setFreeInputStream(true), so it is not closed
				// here; its length becomes the file size.
				entry.setInputStream(SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream));
				entry.setFileSize(entry.getInputStream().getLength());
				entry.setFreeInputStream(true);
				break;
			case 2:
				// Kind 2 hands inputData to the entry directly, with null counting as zero length.
				entry.setInputData(inputData);
				entry.setFileSize((inputData != null ? inputData.length : 0));
				break;
			default:
		}

	}

	@Override
	public final void tsbZipPasswordNeededEventCallback(EventSender from, EventSender archiveDirEntry, TSBString password2, TSBBoolean skipPassword) {
		if (listener != null) {
			String path;
			// An entry path is sent only when the sender is a Zip directory entry.
			if ((archiveDirEntry instanceof TElZipArchiveDirectoryEntry)) {
				path = ((TElZipArchiveDirectoryEntry) (archiveDirEntry)).getPath();
			}
			else {
				path = "";
			}

			// The listener's answer is copied into skipPassword. The password passed on is whatever
			// decryptionPassword holds after the listener returns.
			boolean[] cancel = new boolean[]{skipPassword.value};
			listener.fireDecryptionPasswordNeeded(path, cancel);
			password2.value = decryptionPassword;
			skipPassword.value = ValueUtils.unpackBoolRef(cancel);
		}
	}

	/**
	 * Walks the recipient identifiers in order, reports each with whether certBuffer holds a
	 * matching certificate, and clones the first match into decryptionKey; the method returns
	 * there, so recipients after it are not reported.
	 */
	@Override
	public final void tsbZipPrivateKeyNeededEventCallback(EventSender from, EventSender archiveDirEntry, TElByteArrayList recipients, TElX509Certificate decryptionKey) {
		if (listener != null) {
			int recipientCount = recipients.getCount();
			int i = 0;
			for (; i <= (recipientCount - 1); i++) {
				boolean f = false;
				int certCount = certBuffer.items.size();
				int j = 0;
				for (; j <= (certCount - 1); j++) {
					// A certificate matches when its ZIP identifier bytes equal the recipient
					// item.
					if (SBBufferUtils.compareMem(certBuffer.getFile(j).certificate.getZIPCertIdentifier(), recipients.getItem(i))) {
						f = true;
						break;
					}

				}

				// The found flag is reported before the second loop repeats the same search to do
				// the clone.
				listener.fireRecipientFound(SBBufferUtils.binaryToString(recipients.getItem(i)), f);
				int certCount2 = certBuffer.items.size();
				int k = 0;
				for (; k <= (certCount2 - 1); k++) {
					if (SBBufferUtils.compareMem(certBuffer.getFile(k).certificate.getZIPCertIdentifier(), recipients.getItem(i))) {
						certBuffer.getFile(k).certificate.clone(decryptionKey, true);
						return;
					}

				}

			}

		}
	}

	/**
	 * Zip passes file and archive progress; the listener's cancel answer is written back to abort.
	 */
	@Override
	public final void tsbZipProgressEventCallback(EventSender Sender, long currentFilePosition, long currentFileSize, long archivePosition, long archiveSize, TSBBoolean abort) {
		if (listener != null) {
			boolean[] cancel = new boolean[]{abort.value};
			listener.fireProgress(currentFilePosition, currentFileSize, archivePosition, archiveSize, cancel);
			abort.value = ValueUtils.unpackBoolRef(cancel);
		}
	}

	/**
	 * Same answer mapping as the other user-action callbacks; a null entry gives an empty path.
	 */
	@Override
	public final void tsbZipUserActionNeededEventCallback(EventSender from, int reason, String archivePath2, TElZipArchiveDirectoryEntry entry, String currentPassword, TSBInteger action) {
		if (listener != null) {
			int[] action2 = new int[]{(!useWinZipKey ? 1 : 0)};
			listener.fireActionNeeded(reason, ((entry != null) ? entry.getPath() : ""), currentPassword, archivePath2, action2);
			switch (ValueUtils.unpackIntRef(action2)) {
				case 0:
					action.value = 4097;
					break;
				case 2:
					action.value = 4099;
					break;
				case 3:
					action.value = 4100;
					break;
				default:
					action.value = 4098;
					break;
			}
		}
	}

	/**
	 * GZip reports one position pair, sent as both the file and the archive progress.
	 */
	@Override
	public final void tsbgZipProgressEventCallback(EventSender from, long Position, long Count, TSBBoolean Abort) {
		if (listener != null) {
			boolean[] cancel = new boolean[]{Abort.value};
			listener.fireProgress(Position, Count, Position, Count, cancel);
			Abort.value = ValueUtils.unpackBoolRef(cancel);
		}
	}

	/**
	 * Same answer mapping as the other user-action callbacks; no entry path is available here.
	 */
	@Override
	public final void tsbgZipUserActionNeededEventCallback(EventSender from, int reason, String archivePath2, String currentPassword, TSBInteger action) {
		if (listener != null) {
			int[] action2 = new int[]{(!useWinZipKey ? 1 : 0)};
			listener.fireActionNeeded(reason, "", currentPassword, archivePath2, action2);
			switch (ValueUtils.unpackIntRef(action2)) {
				case 0:
					action.value = 4097;
					break;
				case 2:
					action.value = 4099;
					break;
				case 3:
					action.value = 4100;
					break;
				default:
					action.value = 4098;
					break;
			}
		}
	}

	/**
	 * Opens Zip or Tar from a stream; types 2 and 3 are refused because they cannot be modified.
	 * The stream is buffered into archiveStream by tempPath, and archivePath is cleared so later
	 * saves never compress in place.
	 */
	public final void openFromStream(int importType, InputStream strm) {
		if (archive != null) {
			ValueUtils.raiseError(1048579, "The archive is already open");
		}

		if (((importType == 2) || (importType == 3))) {
			ValueUtils.raiseError(40894473, "This type of archive is not modifying");
		}

		if (strm == null) {
			ValueUtils.raiseError(1048577, "No input stream provided");
		}

		setArchiveType(importType);
		archiveStream = ((TElStream) (SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(strm) : new TElTempFileStream(tempPath, strm)));
		try {
			archive.open(archiveStream);
			archivePath = "";
			finishEntries();
		}
		catch (Exception e) {
			// On any failure the writer is closed and archive reset to null, so another open can
			// be tried; the error is rethrown with a message.
			closeArchive();
			CodeUtils.throwWithMessage(e, "Failed to open the archive");
		}

	}

	/**
	 * Resets inherited state first, then this object's, closing any open archive.
	 */
	@Override
	public final void reset5() throws ClassNotFoundException {
		super.reset5();
		resetState();
	}

	/**
	 * Linear search with the two-argument stringEquals, unlike the case-insensitive lookups in the
	 * callbacks; returns the first match or null.
	 */
	public final ArchiveEntry findEntry(String path) {
		int count = entries.items.size();
		int i = 0;
		for (; i <= (count - 1); i++) {
			if (SBStrUtils.stringEquals(entries.getFile(i).entryName, path)) {
				return entries.getFile(i);
			}

		}

		return null;
	}

	/**
	 * Starts an empty archive of the given type, GZip and BZip2 included; fails if one is already
	 * open, clears the list, and closes the new writer again if createArchive throws.
	 */
	public final void createArchive2(int importType) {
		try {
			if (archive != null) {
				ValueUtils.raiseError(1048579, "The archive is already open");
			}

			setArchiveType(importType);
			entries.readOnly = true;
			try {
				entries.onClear();
				entries.clearElements();
			}
			finally {
				entries.readOnly = false;
			}

			try {
				switch (archiveType) {
					case 1:
						((TElZipWriter) (archive)).createArchive();
						break;
					case 2:
						((TElGZipWriter) (archive)).createArchive();
						break;
					case 3:
						((TElBZip2Writer) (archive)).createArchive();
						break;
					case 6:
					case 5:
					case 4:
						((TElTarWriter) (archive)).createArchive();
						break;
					default:
				}

				archivePath = "";
			}
			catch (Exception e) {
				closeArchive();
				CodeUtils.throwWithMessage(e, "Failed to create the archive");
			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}

	}

	/**
	 * Closes any open archive and restores every option to its default: no encryption, compression
	 * algorithm 8 at level 6, Pax and UStar on, and memory buffering.
	 */
	public final void resetState() {
		if (archive != null) {
			closeArchive();
		}

		signer = null;
		inputStream = null;
		fileBuffer.clearElements();
		certBuffer.clearElements();
		archiveType = 0;
		encryptionType = 0;
		compressionAlgorithm = 8;
		compressionLevel = 6;
		keyLength = 0;
		archivePath = "";
		encryptionAlgorithm = "";
		comment = "";
		password = "";
		decryptionPassword = "";
		useWinZipKey = false;
		tempPath = "";
		inputData = SBUtils.emptyArray();
		usePax = true;
		useUStar = true;
		forceUStar = false;
		filenamesCharset = "";
	}

	/**
	 * Like openFromStream, but the writer opens the file itself and archivePath keeps the name, so
	 * a later saveArchive to the same name compresses in place.
	 */
	public final void openFile(int importType, String filename) {
		if (archive != null) {
			ValueUtils.raiseError(1048579, "The archive is already open");
		}

		if (((importType == 2) || (importType == 3))) {
			ValueUtils.raiseError(40894473, "This type of archive is not modifying");
		}

		if (ValueUtils.isNullOrEmpty(filename)) {
			ValueUtils.raiseError(1048577, "The filename is not set");
		}

		if (!(SBUtils.fileExists(filename))) {
			ValueUtils.raiseError(40894465, "The archive file does not exist");
		}

		setArchiveType(importType);
		try {
			archive.open(filename, false);
			archivePath = filename;
			finishEntries();
		}
		catch (Exception e) {
			closeArchive();
			CodeUtils.throwWithMessage(e, "Failed to open the archive");
		}

	}

	/**
	 * Null or empty data is rejected; the bytes become archiveStream through
	 * CodeUtils.toMemoryStream.
	 */
	public final void openFromBytes(int importType, byte[] data) {
		if (archive != null) {
			ValueUtils.raiseError(1048579, "The archive is already open");
		}

		if (((importType == 2) || (importType == 3))) {
			ValueUtils.raiseError(40894473, "This type of archive is not modifying");
		}

		if (((data == null) || (data.length == 0))) {
			ValueUtils.raiseError(1048577, "No input stream provided");
		}

		setArchiveType(importType);
		archiveStream = (TElStream) (CodeUtils.toMemoryStream(data));
		try {
			archive.open(archiveStream);
			archivePath = "";
			finishEntries();
		}
		catch (Exception e) {
			closeArchive();
			CodeUtils.throwWithMessage(e, "Failed to open the archive");
		}

	}

	/**
	 * Same steps as saveArchive, but Zip and Tar compress into a memory or temp-file wrapper
	 * around strm that is closed in finally; GZip and BZip2 were already written to strm inside
	 * writeEntries, which gets an empty path for that.
	 */
	public final void saveToStream(OutputStream strm) {
		try {
			if (signer != null) {
				throw new OperationException(0, "Archive signing not yet implemented");
			}

			if (archiveType != 1) {
				if (((encryptionType != 0) && (encryptionType != 1))) {
					ValueUtils.raiseError(1048577, "Unsupported encryption type");
				}

			}

			applyEncryption();
			writeEntries(strm, "");
			TElStream tempStream;
			if (ValueUtils.isNullOrEmpty(tempPath)) {
				tempStream = new TElMemoryStream(null, strm);
			}
			else {
				tempStream = new TElTempFileStream(tempPath, strm);
			}

			try {
				switch (archiveType) {
					case 1:
						((TElZipWriter) (archive)).compress(tempStream);
						break;
					case 6:
					case 5:
					case 4:
						((TElTarWriter) (archive)).compress(tempStream);
						break;
					default:
				}

			}
			finally {
				tempStream.close();
			}

			finishEntries();
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Clears the list, closes any stream buffer, then closes the writer and sets archive to null;
	 * archive must be non-null here, which resetState checks before calling.
	 */
	public final void closeArchive() {
		try {
			entries.readOnly = true;
			try {
				entries.onClear();
				entries.clearElements();
			}
			finally {
				entries.readOnly = false;
			}

			if (archiveStream != null) {
				archiveStream.close();
				archiveStream = null;
			}

			archive.close();
			archive = null;
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Accepts 0 to 4 whatever the archive type; the type limits are applied on save.
	 */
	public final void setEncryptionType(int value) {
		switch (value) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				break;
			default:
				ValueUtils.raiseError(40894479, "Unsupported encryption type");
		}

		encryptionType = value;
	}

	/**
	 * Turns the pending list into writer calls. strm and archivePath2 matter only for GZip and
	 * BZip2, which are compressed here: a non-empty archivePath2 writes to that file, and an empty
	 * one writes to strm.
	 */
	public final void writeEntries(OutputStream strm, String archivePath2) {
		try {
			if (archive == null) {
				ValueUtils.raiseError(1048579, "The archive is not opened");
			}

			// An empty list is an error, so a save with no records fails before anything is
			// written.
			if ((entries.items.size() == 0)) {
				ValueUtils.raiseError(40894472, "Not set files for archive");
			}

			// A sorted copy is processed, so the list itself keeps its order; the processing order
			// comes from DescendingByNameComparator.
			ArrayList sorted = new ArrayList();
			int entryCount = entries.items.size();
			int i = 0;
			for (; i <= (entryCount - 1); i++) {
				sorted.add_2(entries.getFile(i));
			}

			Collections.sort(sorted, new DescendingByNameComparator());
			int sortedCount = sorted.getCount();
			int j = 0;
			for (; j <= (sortedCount - 1); j++) {
				ArchiveEntry afentry = (ArchiveEntry) (sorted.get(j));
				// The listener may change the source mode, source file and operation of each
				// record before it is applied; the values come back through one-element arrays.
				if (listener != null) {
					int[] sourceMode = new int[]{afentry.getSourceMode()};
					String[] sourceFile = new String[]{afentry.getSourceFile()};
					int[] operation = new int[]{afentry.operation};
					listener.firePrepareFile(afentry.getFullPath(), afentry.size, sourceMode, sourceFile, operation);
					afentry.setSourceMode(ValueUtils.unpackIntRef(sourceMode));
					afentry.sourceFile = ValueUtils.unpackStringRef(sourceFile);
					afentry.setOperation(ValueUtils.unpackIntRef(operation));
				}

				if (afentry.fromArchive) {
					// entries already in the archive are only removed or replaced
					if (afentry.operation == 3) {
						// Zip and Tar remove by full path; a directory is removed only when the
						// writer still has it and it has no children, otherwise the record is
						// skipped.
						switch (archiveType) {
							case 1:
								if (afentry.directory) {
									TElArchiveDirectoryEntry e2 = ((TElZipWriter) (archive)).getDirectory().entryWithPath(afentry.getFullPath());
									if ((e2 == null) || (e2.getEntriesCount() != 0)) {
										continue;
									}

									((TElZipWriter) (archive)).remove(afentry.getFullPath());
								}
								else {
									((TElZipWriter) (archive)).remove(afentry.getFullPath());
								}

								break;
							case 6:
							case 5:
							case 4:
								if (afentry.directory) {
									TElArchiveDirectoryEntry e = ((TElTarWriter) (archive)).getDirectory().entryWithPath(afentry.getFullPath());
									if ((e == null) || (e.getEntriesCount() != 0)) {
										continue;
									}

									((TElTarWriter) (archive)).remove(afentry.getFullPath());
								}
								else {
									((TElTarWriter) (archive)).remove(afentry.getFullPath());
								}

								break;
							default:
						}

					}
					else if (afentry.operation == 2 && !(afentry.directory) && afentry.hasData()) {
						switch (archiveType) {
							case 1: {
								((TElZipWriter) (archive)).remove(afentry.getFullPath());
								TElZipArchiveDirectoryEntry e2;
								if (SBStrUtils.stringIsEmpty(afentry.getParentPath())) {
									e2 = ((TElZipWriter) (archive)).getDirectory();
								}
								else {
									e2 = ((TElZipWriter) (archive)).makeDir(afentry.getParentPath());
								}

								TElZipArchiveDirectoryEntry ze;
								switch (afentry.getSourceMode()) {
									// Stream and byte sources are added with an empty stream or
									// array and the declared data size; the compression-start
									// callbacks then attach content by the record's outputKind.
									case 1: {
										TElMemoryStream s = new TElMemoryStream();
										ze = ((TElZipWriter) (archive)).add(e2, s, afentry.getDataSize());
										break;
									}
									case 2:
										ze = ((TElZipWriter) (archive)).add(e2, SBUtils.emptyArray(), 0, 0, afentry.getDataSize());
										break;
									default:
										// A file source is added from disk and renamed to the
										// record's last path component.
										ze = ((TElZipWriter) (archive)).add(e2, afentry.getSourceFile());
										ze.setFileName(SBStrUtils.zipPathLastComponent(afentry.getFullPath()));
								}

								if (ze != null) {
									afentry.bindEntry(ze);
								}

								break;
							}
							case 6:
							case 5:
							case 4: {
								((TElTarWriter) (archive)).remove(afentry.getFullPath());
								TElTarArchiveDirectoryEntry e;
								if (SBStrUtils.stringIsEmpty(afentry.getParentPath())) {
									e = ((TElTarWriter) (archive)).getDirectory();
								}
								else {
									e = ((TElTarWriter) (archive)).makeDir(afentry.getParentPath());
								}

								switch (afentry.getSourceMode()) {
									case 1: {
										TElMemoryStream s = new TElMemoryStream();
										((TElTarWriter) (archive)).add(e, s, afentry.getDataSize(), 0, null);
										break;
									}
									case 2:
										((TElTarWriter) (archive)).add(e, SBUtils.emptyArray(), 0, 0, afentry.getDataSize(), 0, null);
										break;
									default:
										((TElTarWriter) (archive)).add(e, afentry.getSourceFile(), 0, null);
								}

								break;
							}
							default:
						}

					}

				}
				else if (((afentry.operation == 5) || (afentry.operation == 3))) {
					// new entries that are already marked as removed are skipped
				}
				else if (afentry.directory) {
					// New directories are made by full path; only the Zip case records the
					// modified date and binds the record to the writer entry.
					switch (archiveType) {
						case 1: {
							TElZipArchiveDirectoryEntry ze = ((TElZipWriter) (archive)).makeDir(afentry.getFullPath());
							// A date that formats to an empty string counts as unset and is not
							// applied.
							if (!(SBStrUtils.stringIsEmpty(ValueUtils.dateToString(afentry.modifiedDate)))) {
								ze.setFileDateModified(afentry.modifiedDate);
							}

							if (ze != null) {
								afentry.bindEntry(ze);
							}

							break;
						}
						case 6:
						case 5:
						case 4:
							((TElTarWriter) (archive)).makeDir(afentry.getFullPath());
							break;
						default:
					}

				}
				else {
					switch (archiveType) {
						// A new Zip file goes under its parent folder, made on demand, with the
						// same source-mode handling as a replaced entry.
						case 1: {
							TElZipArchiveDirectoryEntry e2;
							if (SBStrUtils.stringIsEmpty(afentry.getParentPath())) {
								e2 = ((TElZipWriter) (archive)).getDirectory();
							}
							else {
								e2 = ((TElZipWriter) (archive)).makeDir(afentry.getParentPath());
							}

							TElZipArchiveDirectoryEntry ze;
							switch (afentry.getSourceMode()) {
								case 1: {
									TElMemoryStream s = new TElMemoryStream();
									ze = ((TElZipWriter) (archive)).add(e2, s, afentry.getDataSize());
									break;
								}
								case 2:
									ze = ((TElZipWriter) (archive)).add(e2, SBUtils.emptyArray(), 0, 0, afentry.getDataSize());
									break;
								default:
									ze = ((TElZipWriter) (archive)).add(e2, afentry.getSourceFile());
							}

							if (!(SBStrUtils.stringIsEmpty(ValueUtils.dateToString(afentry.modifiedDate)))) {
								ze.setFileDateModified(afentry.modifiedDate);
							}

							if (ze != null) {
								afentry.bindEntry(ze);
							}

							break;
						}
						// GZip takes its one file and is compressed at once; the listener's before
						// and after calls receive the source mode as the kind.
						case 2: {
							if (listener != null) {
								listener.fireBeforeCompressFile(afentry.getFullPath(), afentry.size, afentry.getSourceMode());
							}

							switch (afentry.getSourceMode()) {
								case 1: {
									if (inputStream == null) {
										ValueUtils.raiseError(1048577, "No file stream provided");
									}

									TElStream s = (SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream));
									try {
										((TElGZipWriter) (archive)).add(s, afentry.getFullPath());
									}
									finally {
										s.close();
									}

									break;
								}
								case 2: {
									TElMemoryStream s = new TElMemoryStream();
									SBStreams.streamWrite(s, inputData);
									SBStreams.setStreamPosition(s, 0L);
									((TElGZipWriter) (archive)).add(s, afentry.getFullPath());
									break;
								}
								default:
									((TElGZipWriter) (archive)).add(afentry.getSourceFile());
							}

							// The modified date goes into the GZip header attributes.
							if (!(SBStrUtils.stringIsEmpty(ValueUtils.dateToString(afentry.modifiedDate)))) {
								((TElGZipWriter) (archive)).getAttributes().setModifyTime(afentry.modifiedDate);
							}

							// A target equal to the opened path, ignoring case, compresses in
							// place; any other non-empty path gets a new file, and an empty one
							// sends the output to strm.
							if (!(SBStrUtils.stringIsEmpty(archivePath2))) {
								if (SBStrUtils.stringEquals(archivePath2, archivePath, true)) {
									((TElGZipWriter) (archive)).compress();
								}
								else {
									((TElGZipWriter) (archive)).compress(archivePath2);
								}

							}
							else {
								TElStream tempStream;
								if (ValueUtils.isNullOrEmpty(tempPath)) {
									tempStream = new TElMemoryStream(null, strm);
								}
								else {
									tempStream = new TElTempFileStream(tempPath, strm);
								}

								try {
									((TElGZipWriter) (archive)).compress(tempStream);
								}
								finally {
									tempStream.close();
								}

							}

							if (listener != null) {
								listener.fireAfterCompressFile(afentry.getFullPath(), afentry.size, afentry.getSourceMode());
							}

							break;
						}
						// BZip2 follows the GZip steps but sets no entry name or date.
						case 3: {
							if (listener != null) {
								listener.fireBeforeCompressFile(afentry.getFullPath(), afentry.size, afentry.getSourceMode());
							}

							switch (afentry.getSourceMode()) {
								case 1: {
									if (inputStream == null) {
										ValueUtils.raiseError(1048577, "No file stream provided");
									}

									TElStream s = (SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(inputStream) : new TElTempFileStream(tempPath, inputStream));
									try {
										((TElBZip2Writer) (archive)).add(s);
									}
									finally {
										s.close();
									}

									break;
								}
								case 2: {
									TElMemoryStream s = new TElMemoryStream();
									SBStreams.streamWrite(s, inputData);
									SBStreams.setStreamPosition(s, 0L);
									((TElBZip2Writer) (archive)).add(s);
									break;
								}
								default:
									((TElBZip2Writer) (archive)).add(afentry.getSourceFile());
							}

							if (!(SBStrUtils.stringIsEmpty(archivePath2))) {
								if (SBStrUtils.stringEquals(archivePath2, archivePath, true)) {
									((TElBZip2Writer) (archive)).compress();
								}
								else {
									((TElBZip2Writer) (archive)).compress(archivePath2);
								}

							}
							else {
								TElStream tempStream;
								if (ValueUtils.isNullOrEmpty(tempPath)) {
									tempStream = new TElMemoryStream(null, strm);
								}
								else {
									tempStream = new TElTempFileStream(tempPath, strm);
								}

								try {
									((TElBZip2Writer) (archive)).compress(tempStream);
								}
								finally {
									tempStream.close();
								}

							}

							if (listener != null) {
								listener.fireAfterCompressFile(afentry.getFullPath(), afentry.size, afentry.getSourceMode());
							}

							break;
						}
						case 6:
						case 5:
						// The Tar add call returns the new entry, which then receives the modified
						// date.
						case 4: {
							TElTarArchiveDirectoryEntry e;
							if (SBStrUtils.stringIsEmpty(afentry.getParentPath())) {
								e = ((TElTarWriter) (archive)).getDirectory();
							}
							else {
								e = ((TElTarWriter) (archive)).makeDir(afentry.getParentPath());
							}

							switch (afentry.getSourceMode()) {
								case 1: {
									TElMemoryStream s = new TElMemoryStream();
									e = ((TElTarWriter) (archive)).add(e, s, afentry.getDataSize(), 0, null);
									break;
								}
								case 2:
									e = ((TElTarWriter) (archive)).add(e, SBUtils.emptyArray(), 0, 0, afentry.getDataSize(), 0, null);
									break;
								default:
									e = ((TElTarWriter) (archive)).add(e, afentry.getSourceFile(), 0, null);
							}

							if (!(SBStrUtils.stringIsEmpty(ValueUtils.dateToString(afentry.modifiedDate)))) {
								e.setFileDateModified(afentry.modifiedDate);
							}

							break;
						}
						default:
					}

				}

			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}

	}

	public final void setEncryptionKeyLength(int value /* unused */) {
		keyLength = 0;
	}

	/**
	 * Queues a folder record for archivePath2 and then, recursively, for each shorter path
	 * pathCutLastComponent yields, stopping at an empty path or a name already listed (compared
	 * ignoring case). Example: with docs listed, docs/img/raw adds docs/img/raw and docs/img, then
	 * stops at docs.
	 */
	public final void ensureDirectory(String archivePath2) {
		try {
			if ((!(SBStrUtils.stringIsEmpty(archivePath2)))) {
				int count = entries.items.size();
				int i = 0;
				for (; i <= (count - 1); i++) {
					if (SBStrUtils.stringEquals(entries.getFile(i).entryName, archivePath2, true)) {
						return;
					}

				}

				ArchiveEntry entry = new ArchiveEntry();
				entry.entryName = archivePath2;
				entry.setSourceMode(0);
				entry.setOperation(0);
				entry.directory = true;
				entry.dirty = true;
				entries.add(entry);
				ensureDirectory(SBStrUtils.pathCutLastComponent(archivePath2));
			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}

	}

	/**
	 * Replaces the content of a record loaded from the archive with a disk file: the record must
	 * exist and come from the archive, and it gets source mode 0 and operation 2 for writeEntries.
	 */
	public final void addFileToDirectory(String archiveFilename, String filename) {
		if (archive == null) {
			ValueUtils.raiseError(1048579, "The archive is not opened");
		}

		if (!(SBUtils.fileExists(filename))) {
			ValueUtils.raiseError(40894465, "The source file does not exist");
		}

		if (((archiveType == 2) || (archiveType == 3))) {
			ValueUtils.raiseError(40894473, "This type of archive is not modifying");
		}

		ArchiveEntry fe = findEntry(SBStrUtils.zipPathNormalizeSlashes(archiveFilename));
		if (fe == null) {
			ValueUtils.raiseError(40894475, "The specified file was not found in archive");
		}

		if (!(fe.fromArchive)) {
			ValueUtils.raiseError(40894476, "Cannot update new file in archive");
		}

		fe.sourceFile = filename;
		fe.setSourceMode(0);
		fe.setOperation(2);
	}

	public final void resetCompressionAlgorithm(int value /* unused */) {
		compressionAlgorithm = 8;
	}

	/**
	 * Handles this class's keys ignoring case and passes any other key to the superclass.
	 */
	@Override
	public final void setProperty(String propKey2, String propVal2) {
		if (ValueUtils.equalsIgnoreCaseNullable(propKey2, "EncryptionKeyLength")) {
			try {
				// The value is parsed as a long and narrowed to int; a parse failure becomes a
				// formatted error naming the value.
				keyLength = ((int) (ValueUtils.parseLongValue(propVal2)));
			}
			catch (Throwable e) {
				ValueUtils.raiseFormattedError("Invalid Int32 value (%s)", new Object[]{propVal2});
			}
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(propKey2, "UsePax")) {
			usePax = TypeConverter.parseBoolean(propVal2);
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(propKey2, "UseUStar")) {
			useUStar = TypeConverter.parseBoolean(propVal2);
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(propKey2, "ForceUStar")) {
			forceUStar = TypeConverter.parseBoolean(propVal2);
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(propKey2, "TempPath")) {
			tempPath = propVal2;
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(propKey2, "FilenamesCharset")) {
			filenamesCharset = propVal2;
			// When the open archive is of a matching reader type the charset applies to it at
			// once; otherwise the stored value is used by the next setArchiveType.
			if (archive instanceof TElZipReader) {
				((TElZipReader) (archive)).setFilenamesCharset(propVal2);
			}
			else if (archive instanceof TElTarReader) {
				((TElTarReader) (archive)).setFilenamesCharset(propVal2);
			}
			else if (archive instanceof TElGZipReader) {
				((TElGZipReader) (archive)).setFilenamesCharset(propVal2);
			}

		}
		else {
			super.setProperty(propKey2, propVal2);
		}

	}

	/**
	 * Queues files from disk, found by a path with a mask or by a directory path, under
	 * archivePath2 with its leading slash trimmed.
	 */
	public final void addDirectoryContents(String archivePath2, String fileMask, boolean includeSubDirs) {
		try {
			if (archive == null) {
				ValueUtils.raiseError(1048579, "The archive is not opened");
			}

			if (((archiveType == 2) || (archiveType == 3))) {
				if ((entries.items.size() > 0)) {
					ValueUtils.raiseError(40894474, "This type of archive can contain only one file");
				}

			}

			String archivePath3 = SBStrUtils.zipTrimLeadingSlash(archivePath2);
			TElDiskFileSystemAdapter fsa = new TElDiskFileSystemAdapter();
			TElVFSEntryInformationList vfsResults = new TElVFSEntryInformationList();
			String baseDir, fileMask2;
			// A wildcard splits fileMask at its last separator into a base directory and a mask;
			// without a separator the whole string is the mask and the base directory is empty.
			if (SBStrUtils.stringIndexOf(fileMask, '*') >= 1 || SBStrUtils.stringIndexOf(fileMask, '?') >= 1) {
				int separatorIndex = SBStrUtils.stringLastIndexOf(fileMask, File.separatorChar);
				if (separatorIndex >= 1) {
					baseDir = SBStrUtils.stringSubstring(fileMask, 1, separatorIndex);
					fileMask2 = SBStrUtils.stringSubstring(fileMask, separatorIndex + 1);
				}
				else {
					baseDir = "";
					fileMask2 = fileMask;
				}

			}
			else {
				// Without wildcards fileMask names a directory: for folder-capable types an
				// existing directory is itself queued under archivePath2 and becomes the target
				// path, and all of its content is matched with *.
				if (((archiveType != 2) && (archiveType != 3)) && fsa.directoryExists(fileMask)) {
					archivePath3 = SBStrUtils.zipPathConcatenate(SBStrUtils.zipTrimLeadingSlash(archivePath2), SBStrUtils.pathLastComponent(fileMask));
					ArchiveEntry entry = new ArchiveEntry();
					entry.entryName = archivePath3;
					entry.sourceFile = null;
					entry.setSourceMode(0);
					entry.setOperation(0);
					entry.directory = true;
					entry.dirty = true;
					entries.add(entry);
				}

				baseDir = fileMask;
				fileMask2 = "*";
			}

			// A nonzero result from the enumeration is raised as the error code.
			int err = fsa.enumDirectoryEntries(baseDir, fileMask2, includeSubDirs, vfsResults);
			if (err != 0) {
				ValueUtils.raiseError(err, "Failed to enumerate directory");
			}

			int resultCount = vfsResults.getCount();
			int i = 0;
			for (; i <= (resultCount - 1); i++) {
				// Files always qualify; directories qualify only for folder-capable types and only
				// with includeSubDirs.
				if (((vfsResults.getItem(i).getFileType() == TSBFileType.sftFile) || ((vfsResults.getItem(i).getFileType() == TSBFileType.sftDirectory) && (archiveType != 2 && archiveType != 3)))) {
					if ((includeSubDirs || (vfsResults.getItem(i).getFileType() != TSBFileType.sftDirectory))) {
						// For masks other than * and *.*, the parent folders of each match are
						// queued explicitly.
						if (!((fileMask2 != null && fileMask2.equals(Character.toString('*'))) || (fileMask2 != null && fileMask2.equals("*.*")))) {
							if ((archiveType != 2 && archiveType != 3)) {
								ensureDirectory(SBStrUtils.zipPathConcatenate(archivePath3, SBStrUtils.pathCutLastComponent(vfsResults.getItem(i).getFullName())));
							}

						}

						ArchiveEntry entry = new ArchiveEntry();
						// Example: target backup and match sub/a.txt give the record
						// backup/sub/a.txt, read from the base directory joined with sub/a.txt.
						entry.entryName = SBStrUtils.zipPathConcatenate(archivePath3, vfsResults.getItem(i).getFullName());
						entry.sourceFile = SBStrUtils.pathConcatenate(baseDir, vfsResults.getItem(i).getFullName());
						entry.setSourceMode(0);
						entry.setOperation(0);
						entry.dirty = true;
						if (vfsResults.getItem(i).getFileType() == TSBFileType.sftDirectory) {
							entry.directory = true;
						}

						entries.add(entry);
						// single-file archives take only the first match
						if (((archiveType == 2) || (archiveType == 3))) {
							break;
						}

					}

				}

			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}

	}

	/**
	 * Syncs an archive folder with disk: matched records from the archive get the disk file as new
	 * content, unmatched disk files are queued when includeNewFiles is set, and with
	 * deleteMissingFiles unmatched archive records under the target path are marked for removal.
	 */
	public final void updateDirectoryContents(String archivePath2, String fileMask, boolean includeNewFiles, boolean deleteMissingFiles, boolean includeSubDirs) {
		try {
			if (archive == null) {
				ValueUtils.raiseError(1048579, "The archive is not opened");
			}

			if (((archiveType == 2) || (archiveType == 3))) {
				ValueUtils.raiseError(40894473, "This type of archive is not modifying");
			}

			String archivePath3 = SBStrUtils.zipTrimLeadingSlash(archivePath2);
			TElDiskFileSystemAdapter fsa = new TElDiskFileSystemAdapter();
			TElVFSEntryInformationList vfsResults = new TElVFSEntryInformationList();
			String baseDir, fileMask2;
			// Path and mask are split as in addDirectoryContents, but a bare directory only
			// changes the target path and queues no record for it.
			if (SBStrUtils.stringIndexOf(fileMask, '*') >= 1 || SBStrUtils.stringIndexOf(fileMask, '?') >= 1) {
				fileMask2 = fileMask;
				int separatorIndex = SBStrUtils.stringLastIndexOf(fileMask, File.separatorChar);
				if (separatorIndex >= 1) {
					baseDir = SBStrUtils.stringSubstring(fileMask, 1, separatorIndex);
					fileMask2 = SBStrUtils.stringSubstring(fileMask, separatorIndex + 1);
				}
				else {
					baseDir = "";
				}

			}
			else {
				if (((archiveType != 2) && (archiveType != 3)) && fsa.directoryExists(fileMask)) {
					archivePath3 = SBStrUtils.zipPathConcatenate(SBStrUtils.zipTrimLeadingSlash(archivePath2), SBStrUtils.pathLastComponent(fileMask));
				}

				baseDir = fileMask;
				fileMask2 = "*";
			}

			int err = fsa.enumDirectoryEntries(baseDir, fileMask2, includeSubDirs, vfsResults);
			if (err != 0) {
				ValueUtils.raiseError(err, "Failed to enumerate directory");
			}

			int resultCount = vfsResults.getCount();
			int i = 0;
			for (; i <= (resultCount - 1); i++) {
				if (((vfsResults.getItem(i).getFileType() == TSBFileType.sftFile) || vfsResults.getItem(i).getFileType() == TSBFileType.sftDirectory)) {
					if ((includeSubDirs || (vfsResults.getItem(i).getFileType() != TSBFileType.sftDirectory))) {
						ArchiveEntry afentry = findEntry(SBStrUtils.pathConcatenate(archivePath3, vfsResults.getItem(i).getFullName()));
						// A matching record that was queued in this session, not loaded from the
						// archive, is left as it is.
						if (afentry != null) {
							if (afentry.fromArchive) {
								afentry.sourceFile = SBStrUtils.pathConcatenate(baseDir, vfsResults.getItem(i).getFullName());
								afentry.setSourceMode(0);
								afentry.setOperation(2);
								// The disk file's modified date is kept on the record as
								// sourceDateModified.
								afentry.sourceDateModified = vfsResults.getItem(i).getDateModified();
							}

						}
						else if (includeNewFiles) {
							if (!((fileMask2 != null && fileMask2.equals(Character.toString('*'))) || (fileMask2 != null && fileMask2.equals("*.*")))) {
								ensureDirectory(SBStrUtils.zipPathConcatenate(archivePath3, SBStrUtils.pathCutLastComponent(vfsResults.getItem(i).getFullName())));
							}

							ArchiveEntry entry = new ArchiveEntry();
							entry.entryName = SBStrUtils.zipPathConcatenate(archivePath3, vfsResults.getItem(i).getFullName());
							entry.sourceFile = SBStrUtils.pathConcatenate(baseDir, vfsResults.getItem(i).getFullName());
							entry.setSourceMode(0);
							entry.setOperation(0);
							entry.dirty = true;
							entries.add(entry);
						}

					}

				}

			}

			// Records matched by the scan above moved to operation 2, so any still at operation 1
			// were not found on disk.
			if (deleteMissingFiles) {
				entries.readOnly = true;
				try {
					int count = entries.items.size();
					int j = 0;
					for (; j <= (count - 1); j++) {
						// only untouched entries from the archive are candidates for removal
						if (entries.getFile(j).operation == 1) {
							boolean needDelete = false;
							if (entries.getFile(j).directory) {
								// Without includeSubDirs only the folder equal to the target path
								// is marked; with it, any folder whose name starts with the target
								// path and a separator, ignoring case.
								if (!(includeSubDirs) && SBStrUtils.stringEquals(entries.getFile(j).entryName, archivePath3, true)) {
									needDelete = true;
								}
								else if (includeSubDirs) {
									if (SBStrUtils.stringStartsWith(entries.getFile(j).entryName, SBStrUtils.zipPathNormalizeSlashes(((archivePath3 == null) ? "\\" : archivePath3.concat("\\"))), true)) {
										needDelete = true;
									}

								}

							}
							else {
								String fileArchivePath = SBStrUtils.zipPathCutLastComponent(entries.getFile(j).entryName);
								// Without includeSubDirs, files directly in the target folder are
								// marked; with it, files whose folder starts with the target path
								// and a separator and whose name matches the mask.
								if (!(includeSubDirs) && SBStrUtils.stringEquals(fileArchivePath, archivePath3, false)) {
									needDelete = true;
								}
								else if (includeSubDirs) {
									String fileArchivePath2 = archivePath3.concat("\\");
									if (SBStrUtils.stringStartsWith(fileArchivePath, SBStrUtils.zipPathNormalizeSlashes(fileArchivePath2), false)) {
										if (SBStrUtils.zipPathMatchesMask(SBStrUtils.zipPathLastComponent(entries.getFile(j).entryName), fileMask2, false)) {
											needDelete = true;
										}

									}

								}

							}

							if (needDelete) {
								entries.getFile(j).setOperation(3);
							}

						}

					}
				}
				finally {
					entries.readOnly = false;
				}

			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}

	}

	/**
	 * Queues a record for each entry of the tar directory depth-first, recursing into a
	 * subdirectory right after its own record, so a folder always comes before its content.
	 */
	public final void addTarEntries(TElTarArchiveDirectoryEntry aTarDir) {
		try {
			int count = aTarDir.getEntriesCount();
			int i = 0;
			for (; i <= (count - 1); i++) {
				ArchiveEntry aentry = new ArchiveEntry();
				TElTarArchiveDirectoryEntry aentry2 = aTarDir.getEntry(i);
				aentry.entryName = aentry2.getPath();
				aentry.modifiedDate = aentry2.getFileDateModified();
				aentry.size = aentry2.getFileSize();
				aentry.compressedSize = aentry2.getCompressedSize();
				aentry.directory = aentry2.getIsDirectory();
				aentry.typeCode = 1;
				aentry.linkTarget = "";
				aentry.attributes = 0;
				aentry.protectedFlag = false;
				aentry.extraFlags = 0;
				aentry.fromArchive = true;
				aentry.setOperation(1);
				aentry.dirty = true;
				entries.add(aentry);
				if (aTarDir.getEntry(i).getIsDirectory()) {
					addTarEntries(aTarDir.getEntry(i));
				}

			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Same depth-first walk as addTarEntries, with the fields taken through copyFromEntry.
	 */
	public final void addZipEntries(TElZipArchiveDirectoryEntry aZipDir) {
		try {
			int count = aZipDir.getEntriesCount();
			int i = 0;
			for (; i <= (count - 1); i++) {
				ArchiveEntry aentry = new ArchiveEntry();
				aentry.copyFromEntry(aZipDir.getEntry(i));
				aentry.setOperation(1);
				aentry.dirty = true;
				entries.add(aentry);
				if (aZipDir.getEntry(i).getIsDirectory()) {
					addZipEntries(aZipDir.getEntry(i));
				}

			}
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Mirrors setProperty: booleans read back as True or False, and the charset is read from an
	 * open archive of a matching reader type before falling back to the stored field.
	 */
	@Override
	public final String getProperty(String propKey) {
		String result = null;
		if (ValueUtils.equalsIgnoreCaseNullable(propKey, "EncryptionKeyLength")) {
			result = Long.toString(keyLength);
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(propKey, "UsePax")) {
			if (usePax) {
				result = "True";
			}
			else {
				result = "False";
			}

		}
		else if (ValueUtils.equalsIgnoreCaseNullable(propKey, "UseUStar")) {
			if (useUStar) {
				result = "True";
			}
			else {
				result = "False";
			}

		}
		else if (ValueUtils.equalsIgnoreCaseNullable(propKey, "ForceUStar")) {
			if (forceUStar) {
				result = "True";
			}
			else {
				result = "False";
			}

		}
		else if (ValueUtils.equalsIgnoreCaseNullable(propKey, "TempPath")) {
			result = tempPath;
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(propKey, "FilenamesCharset")) {
			if (archive instanceof TElZipReader) {
				result = ((TElZipReader) (archive)).getFilenamesCharset();
			}
			else if (archive instanceof TElTarReader) {
				result = ((TElTarReader) (archive)).getFilenamesCharset();
			}
			else if (archive instanceof TElGZipReader) {
				result = ((TElGZipReader) (archive)).getFilenamesCharset();
			}
			else {
				result = filenamesCharset;
			}

		}
		else {
			result = super.getProperty(propKey);
		}

		return result;
	}

	/**
	 * Queues a new folder record and its missing parents; GZip and BZip2 refuse folders.
	 */
	public final int addFolder(String archiveFolderName) {
		if (archive == null) {
			ValueUtils.raiseError(1048579, "The archive is not opened");
		}

		if (ValueUtils.isNullOrEmpty(archiveFolderName)) {
			ValueUtils.raiseError(1048578, "The source folder name is empty");
		}

		if (((archiveType == 2) || (archiveType == 3))) {
			ValueUtils.raiseError(40894480, "This type of archive cannot contain folders");
		}

		if ((archiveType != 2 && archiveType != 3)) {
			ensureDirectory(SBStrUtils.zipPathCutLastComponent(archiveFolderName));
		}

		ArchiveEntry entry = new ArchiveEntry();
		entry.entryName = SBStrUtils.zipPathNormalizeSlashes(archiveFolderName);
		entry.setSourceMode(0);
		entry.setOperation(0);
		entry.directory = true;
		entry.dirty = true;
		return entries.addEntry(entry);
	}

	/**
	 * Marks a record loaded from the archive for replacement with content from inputStream (source
	 * mode 1, operation 2); records queued in this session cannot be updated this way.
	 */
	public final void updateFileFromStream(String archiveFilename) {
		if (archive == null) {
			ValueUtils.raiseError(1048579, "The archive is not opened");
		}

		if (((archiveType == 2) || (archiveType == 3))) {
			ValueUtils.raiseError(40894473, "This type of archive is not modifying");
		}

		ArchiveEntry fe = findEntry(SBStrUtils.zipPathNormalizeSlashes(archiveFilename));
		if (fe == null) {
			ValueUtils.raiseError(40894475, "The specified file was not found in archive");
		}

		if (!(fe.fromArchive)) {
			ValueUtils.raiseError(40894476, "Cannot update new file in archive");
		}

		fe.setSourceMode(1);
		fe.setOperation(2);
	}

}
