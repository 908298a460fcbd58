/*
 * Keeps a process-wide registry of security handler prototypes, guarded by a shared read/write
 * resource, and hands out fresh handler instances matched by encryption version or signature type
 * for the binary, Office OpenXML and OpenDocument formats. The lookup methods use the list and its
 * synchronizer without null checks, so initialize must run first; registerSecurityHandler calls it
 * on demand, and finalizeSecurityHandlers frees both objects. Two helpers pack compound-file
 * entries into one encrypted stream, appending each entry as a block and recording a descriptor
 * with its block number, offset and size. The remaining methods map enum ordinals to display names
 * or test a workbook's root streams.
 */
package obnorix.Office;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;

public final class SBOffice
{
	/**
	 * Advanced by one on each tickCounter call.
	 */
	static long G_TickCounter;
	/**
	 * Set by the first initialize call, so later calls keep the existing registry instead of
	 * replacing it.
	 */
	static boolean Initialized;
	/**
	 * Holds one prototype instance per registered handler class, owned by this list. Lookups read
	 * names and capability answers from these prototypes but return new instances of their
	 * classes, never the stored objects.
	 */
	static ArrayList KnownSecurityHandlers;
	/**
	 * Guards KnownSecurityHandlers: lookups take it with waitToRead, register and unregister take
	 * it with waitToWrite, and each acquisition is paired with done in a finally block.
	 */
	static TElSharedResource KnownSecurityHandlersSynchronizer;
	static int tickCounterMaxCount = 24;
	
	// Split payload of a storage onto sequence of blocks and add them to given encrypted stream
	public static final void addStorageEntryToEncryptionStream(TElCompoundFileStorageEntry entry, TElStream stream, ArrayList entries, TSBOfficeBinaryDocumentType dt, TElOfficeCustomEncryptionHandler eh) {
		
		// Appends at the current end so blocks already written are kept; the descriptor offset
		// read below is this end position.
		stream.setPosition(SBStreams.streamSize(stream));
		TElStream tempStream = new TElMemoryStream();
		try {

			// copy entry to memory stream
			{
				// Serializes the storage entry into its own compound file inside tempStream,
				// turning the entry tree into a flat byte sequence that can be encrypted like a
				// plain stream.
				TElCompoundFileStorage storage = new TElCompoundFileStorage();
				try {
					storage.createNew(tempStream, 3);

					SBCompoundFile.copyStorage(entry, storage.getRootEntry());
				}
				finally {
					// Only the storage object is released here; tempStream is freed by the outer
					// finally, so its bytes stay readable for encryption below.
					Object[] lvStorage = {storage };
					SBUtils.freeAndNil(lvStorage);
					storage = (TElCompoundFileStorage)lvStorage[0];


				}
			}

			final TElOfficeEncryptedStreamDescriptor descriptor = new TElOfficeEncryptedStreamDescriptor();
			// The block number is the count of descriptors before this one is added, so the first
			// entry gets 0 and the third gets 2; the 16-bit mask wraps a count of 65536 back to 0.
			descriptor.setBlock((short)(entries.getCount() & (int)0x0FFFF));
			entries.add_2(descriptor);
			// Flags 0 here versus 1 in addStreamEntryToEncryptionStream distinguishes storage
			// payloads from stream payloads in the descriptor.
			descriptor.setFlags((byte)0);
			descriptor.setStreamName(entry.getName());
			descriptor.setStreamOffset((int)stream.getPosition());

			// Rewinds so encryptBlock reads the serialized storage from its first byte.
			tempStream.setPosition(0);
			// eh must be a binary encryption handler; any other handler type fails this cast with
			// a ClassCastException.
			final TElOfficeBinaryCustomEncryptionHandler eh_Bin = (TElOfficeBinaryCustomEncryptionHandler)(eh);
			// Resets the handler to this descriptor's block number, so the payload is encrypted
			// under the same block index that the descriptor records.
			eh_Bin.resetBlock(dt,(int)(descriptor.getBlock() & (int)0x0FFFF),false);
			eh_Bin.encryptBlock(tempStream,stream,SBStreams.streamSize(tempStream),false);

			
			// Reads the stored int back as unsigned, so an offset that went negative when
			// truncated becomes positive again. Size is the new end minus that offset: offset 4096
			// and end 6144 give size 2048.
			final long offset = ((long)(descriptor.getStreamOffset()) & 0xFFFFFFFFL);
			descriptor.setStreamSize((int)(SBStreams.streamSize(stream) - offset));
		}
		finally {
			Object[] lvTempStream = {tempStream };
			SBUtils.freeAndNil(lvTempStream);
			tempStream = (TElStream)lvTempStream[0];


		}
	}

	// Split payload of a stream onto sequence of blocks and add them to given encrypted stream
	public static final void addStreamEntryToEncryptionStream(TElCompoundFileStreamEntry entry, TElStream stream, ArrayList entries, TSBOfficeBinaryDocumentType dt, TElOfficeCustomEncryptionHandler eh) {
		
		TElOfficeEncryptedStreamDescriptor descriptor;

		// Same append-at-end rule as for storages, so this entry's block follows all earlier ones.
		stream.setPosition(SBStreams.streamSize(stream));
		descriptor = new TElOfficeEncryptedStreamDescriptor();
		// Block numbering is shared with storage entries through the same entries list, so mixed
		// calls produce one consecutive sequence.
		descriptor.setBlock((short)(entries.getCount() & (int)0x0FFFF));
		entries.add_2(descriptor);

		descriptor.setFlags((byte)1);
		descriptor.setStreamName(entry.getName());
		descriptor.setStreamOffset((int)stream.getPosition());

		final TElOfficeBinaryCustomEncryptionHandler eh_Bin = (TElOfficeBinaryCustomEncryptionHandler)(eh);
		// The stream's bytes are encrypted directly without a temporary copy, because a stream
		// entry is already a flat byte sequence.
		eh_Bin.resetBlock(dt,(int)(descriptor.getBlock() & (int)0x0FFFF),false);

		// The virtual stream is closed in finally, so it is released even when encryption throws.
		final TElCompoundFileVirtualStream vs = entry.getStream();
		try {
			vs.setPosition(0);
			eh_Bin.encryptBlock(vs,stream,SBStreams.streamSize(vs),false);
		}
		finally {
			vs.close();
		}

		
		// Same unsigned offset and end-minus-offset size calculation as in
		// addStorageEntryToEncryptionStream.
		final long offset = ((long)(descriptor.getStreamOffset()) & 0xFFFFFFFFL);
		descriptor.setStreamSize((int)(SBStreams.streamSize(stream) - offset));
	}

	public static final String binaryDocumentTypeToString(TSBOfficeBinaryDocumentType docType) {
		String retval = "Unknown";
		// Only ordinals 1 to 3 have names; any other ordinal, including 0, yields "Unknown".
		switch (docType.fpcOrdinal()) {
			case 1:
				retval = "Document";
				break;
			case 2:
				retval = "Spreadsheet";
				break;
			case 3:
				retval = "Presentation";
				break;

		}
		return retval;
	}

	public static final String documentFormatToString(TSBOfficeDocumentFormat df) {
		String retval = "Unknown";
		// Only ordinals 1 to 4 have names; any other ordinal yields "Unknown".
		switch (df.fpcOrdinal()) {
			case 1:
				retval = "Binary";
				break;
			case 2:
				retval = "Office Open XML";
				break;
			case 3:
				retval = "Office Open XPS";
				break;
			case 4:
				retval = "OpenDocument";
				break;

		}
		return retval;
	}

	// Releases resources reserved for security handling
	public static final void finalizeSecurityHandlers() {
		
		// The one-element array lets freeAndNil replace the reference. Copying the slot back
		// updates the static field, which unregisterSecurityHandler tests for null before using
		// it.
		Object[] lvKnownSecurityHandlersSynchronizer = {KnownSecurityHandlersSynchronizer };
		SBUtils.freeAndNil(lvKnownSecurityHandlersSynchronizer);
		KnownSecurityHandlersSynchronizer = (TElSharedResource)lvKnownSecurityHandlersSynchronizer[0];

		Object[] lvKnownSecurityHandlers = {KnownSecurityHandlers };
		SBUtils.freeAndNil(lvKnownSecurityHandlers);
		KnownSecurityHandlers = (ArrayList)lvKnownSecurityHandlers[0];

	}

	public static final Class findSecurityHandlerClassByName(String securityHandlerName) {
		
		int i;
		// Scans in registration order under the read lock and returns the class of the first
		// prototype whose name compares equal through compareStr. It returns null when nothing
		// matches, and the finally block releases the lock on either return path.
		KnownSecurityHandlersSynchronizer.waitToRead();
		try {
			for (i = 0; i <= KnownSecurityHandlers.getCount() - 1; i++) {
				if (SBStrUtils.compareStr(securityHandlerName, ((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).getName()) == 0) {
					return ((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).getClass();
				}
			}
			return null;
		}
		finally {
			KnownSecurityHandlersSynchronizer.done();
		}
	}

	// Returns binary encryption handler that can handle the file version
	public static final TElOfficeBinaryCustomEncryptionHandler getBinaryEncryptionHandler(TSBOfficeVersion version) {
		
		TElOfficeBinaryCustomEncryptionHandler retval;
		TElOfficeCustomSecurityHandler h;
		int i;

		// The first prototype, in registration order, that accepts the version for the binary
		// format wins. A new instance of its class is created so the caller owns it, and the lock
		// is released before the cast.
		KnownSecurityHandlersSynchronizer.waitToRead();
		try {
			retval = null;
			h = null;
			for (i = 0; i <= KnownSecurityHandlers.getCount() - 1; i++) {
				if (((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).isEncryptionVersionSupported(version,TSBOfficeDocumentFormat.dfBinary)) {
					h = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).getClass());
					break;
				}
			}
		}
		finally {
			KnownSecurityHandlersSynchronizer.done();
		}

		// If the matched class is not a binary encryption handler, the cast throws; the new
		// instance is freed before rethrowing. When nothing matches, null is returned.
		if (h != null) {
			try {
				retval = (TElOfficeBinaryCustomEncryptionHandler)(h);
			}
			catch (Throwable e) {
				Object[] lvH = {h };
				SBUtils.freeAndNil(lvH);
				h = (TElOfficeCustomSecurityHandler)lvH[0];
				throw e;
			}
		}

		return retval;
	}

	// Returns binary signature handler that can handle the signature type
	public static final TElOfficeBinaryCustomSignatureHandler getBinarySignatureHandler(String signatureType) {
		
		TElOfficeBinaryCustomSignatureHandler retval;
		TElOfficeCustomSecurityHandler h;
		int i;

		// Same pattern as getBinaryEncryptionHandler, matching on the signature type for the
		// binary format instead of an encryption version.
		KnownSecurityHandlersSynchronizer.waitToRead();
		try {
			retval = null;
			h = null;
			for (i = 0; i <= KnownSecurityHandlers.getCount() - 1; i++) {
				if (((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).isSignatureTypeSupported(signatureType,TSBOfficeDocumentFormat.dfBinary)) {
					h = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).getClass());
					break;
				}
			}
		}
		finally {
			KnownSecurityHandlersSynchronizer.done();
		}

		if (h != null) {
			try {
				retval = (TElOfficeBinaryCustomSignatureHandler)(h);
			}
			catch (Throwable e) {
				Object[] lvH = {h };
				SBUtils.freeAndNil(lvH);
				h = (TElOfficeCustomSecurityHandler)lvH[0];
				throw e;
			}
		}

		return retval;
	}

	// Returns OpenDocument encryption handler that can handle the file version
	public static final TElOpenOfficeCustomEncryptionHandler getOpenDocumentEncryptionHandler(TSBOfficeVersion version) {
		
		TElOpenOfficeCustomEncryptionHandler retval;
		TElOfficeCustomSecurityHandler h;
		int i;

		// Same pattern as getBinaryEncryptionHandler, matching the version against the
		// OpenDocument format.
		KnownSecurityHandlersSynchronizer.waitToRead();
		try {
			retval = null;
			h = null;
			for (i = 0; i <= KnownSecurityHandlers.getCount() - 1; i++) {
				if (((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).isEncryptionVersionSupported(version,TSBOfficeDocumentFormat.dfOpenDocument)) {
					h = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).getClass());
					break;
				}
			}
		}
		finally {
			KnownSecurityHandlersSynchronizer.done();
		}

		if (h != null) {
			try {
				retval = (TElOpenOfficeCustomEncryptionHandler)(h);
			}
			catch (Throwable e) {
				Object[] lvH = {h };
				SBUtils.freeAndNil(lvH);
				h = (TElOfficeCustomSecurityHandler)lvH[0];
				throw e;
			}
		}

		return retval;
	}

	// Returns OpenDocument signature handler that can handle the signature type
	public static final TElOpenOfficeCustomSignatureHandler getOpenDocumentSignatureHandler(String signatureType) {
		
		TElOpenOfficeCustomSignatureHandler retval;
		TElOfficeCustomSecurityHandler h;
		int i;

		// Same pattern, matching the signature type against the OpenDocument format.
		KnownSecurityHandlersSynchronizer.waitToRead();
		try {
			retval = null;
			h = null;
			for (i = 0; i <= KnownSecurityHandlers.getCount() - 1; i++) {
				if (((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).isSignatureTypeSupported(signatureType,TSBOfficeDocumentFormat.dfOpenDocument)) {
					h = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).getClass());
					break;
				}
			}
		}
		finally {
			KnownSecurityHandlersSynchronizer.done();
		}

		if (h != null) {
			try {
				retval = (TElOpenOfficeCustomSignatureHandler)(h);
			}
			catch (Throwable e) {
				Object[] lvH = {h };
				SBUtils.freeAndNil(lvH);
				h = (TElOfficeCustomSecurityHandler)lvH[0];
				throw e;
			}
		}
		return retval;
	}

	// Returns Office OpenXML encryption handler that can handle the file version
	public static final TElOfficeOpenXMLCustomEncryptionHandler getOpenXMLEncryptionHandler(TSBOfficeVersion version) {
		
		TElOfficeOpenXMLCustomEncryptionHandler retval;
		TElOfficeCustomSecurityHandler h;
		int i;

		// Same pattern, matching the version against the OpenXML format.
		KnownSecurityHandlersSynchronizer.waitToRead();
		try {
			retval = null;
			h = null;
			for (i = 0; i <= KnownSecurityHandlers.getCount() - 1; i++) {
				if (((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).isEncryptionVersionSupported(version,TSBOfficeDocumentFormat.dfOpenXML)) {
					h = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).getClass());
					break;
				}
			}
		}
		finally {
			KnownSecurityHandlersSynchronizer.done();
		}
		if (h != null) {
			try {
				retval = (TElOfficeOpenXMLCustomEncryptionHandler)(h);
			}
			catch (Throwable e) {
				Object[] lvH = {h };
				SBUtils.freeAndNil(lvH);
				h = (TElOfficeCustomSecurityHandler)lvH[0];
				throw e;
			}
		}

		return retval;
	}

	// Returns Office OpenXML signature handler that can handle the signature type
	public static final TElOfficeOpenXMLCustomSignatureHandler getOpenXMLSignatureHandler(String signatureType, TSBOfficeDocumentFormat docFormat) {
		
		TElOfficeOpenXMLCustomSignatureHandler retval;
		TElOfficeCustomSecurityHandler h;
		int i;

		KnownSecurityHandlersSynchronizer.waitToRead();
		try {
			retval = null;
			h = null;
			for (i = 0; i <= KnownSecurityHandlers.getCount() - 1; i++) {
				// Unlike the other getters, the format passed to the capability check comes from
				// the caller's docFormat rather than a fixed value.
				if (((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).isSignatureTypeSupported(signatureType,docFormat)) {
					h = TElOfficeCustomSecurityHandler.create(((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).getClass());
					break;
				}
			}
		}
		finally {
			KnownSecurityHandlersSynchronizer.done();
		}

		if (h != null) {
			try {
				retval = (TElOfficeOpenXMLCustomSignatureHandler)(h);
			}
			catch (Throwable e) {
				Object[] lvH = {h };
				SBUtils.freeAndNil(lvH);
				h = (TElOfficeCustomSecurityHandler)lvH[0];
				throw e;
			}
		}
		return retval;
	}

	public static final void initialize() {
		
		if (!Initialized) {
			Initialized = true;

			initializeSecurityHandlers();


		}
	}

	// Initializes resources reserved for security handling
	public static final void initializeSecurityHandlers() {
		
		// Always creates a new empty list and synchronizer, so calling this directly after
		// registrations replaces the registry and drops them.
		KnownSecurityHandlers = new ArrayList();
		KnownSecurityHandlersSynchronizer = new TElSharedResource();
	}

	// Check if binary Excel workbook is shared
	public static final boolean isSharedWorkbook(TElCompoundFileStorage storage) {
		
		// True only when the root holds both named streams; a storage with "Workbook" but no "User
		// Names" returns false.
		return ((storage.getRootEntry().streamExists("Workbook")) && (storage.getRootEntry().streamExists("User Names")));
	}

	public static final String openDocumentTypeToString(TSBOpenOfficeDocumentType docType) {
		String retval = "Unknown";
		// Only ordinals 1 to 17 have names; any other ordinal yields "Unknown".
		switch (docType.fpcOrdinal()) {
			case 1:
				retval = "Text";
				break;
			case 2:
				retval = "Text Template";
				break;
			case 3:
				retval = "Text Master";
				break;
			case 4:
				retval = "Text Web";
				break;
			case 5:
				retval = "Spreadsheet";
				break;
			case 6:
				retval = "Spreadsheet Template";
				break;
			case 7:
				retval = "Drawing";
				break;
			case 8:
				retval = "Drawing Template";
				break;
			case 9:
				retval = "Presentation";
				break;
			case 10:
				retval = "Presentation Template";
				break;
			case 11:
				retval = "Chart";
				break;
			case 12:
				retval = "Chart Template";
				break;
			case 13:
				retval = "Image";
				break;
			case 14:
				retval = "Image Template";
				break;
			case 15:
				retval = "Formula";
				break;
			case 16:
				retval = "Formula Template";
				break;
			case 17:
				retval = "Database";
				break;

		}
		return retval;
	}

	public static final String openXMLDocumentTypeToString(TSBOfficeOpenXMLDocumentType docType) {
		String retval = "Unknown";
		// Only ordinals 1 to 10 have names; any other ordinal yields "Unknown".
		switch (docType.fpcOrdinal()) {
			case 1:
				retval = "Document";
				break;
			case 2:
				retval = "Document Template";
				break;
			case 3:
				retval = "Spreadsheet";
				break;
			case 4:
				retval = "Spreadsheet Template";
				break;
			case 5:
				retval = "Spreadsheet Binary";
				break;
			case 6:
				retval = "Spreadsheet Add-In";
				break;
			case 7:
				retval = "Presentation";
				break;
			case 8:
				retval = "Presentation Template";
				break;
			case 9:
				retval = "Presentation Slideshow";
				break;
			case 10:
				retval = "Presentation Add-In";
				break;

		}
		return retval;
	}

	public static final void registerSecurityHandler(Class cls) {
		
		TElOfficeCustomSecurityHandler tmpHandler;

		if (!Initialized)
			initialize();

		// A prototype is created first because the handler name is only available from an
		// instance.
		tmpHandler = TElOfficeCustomSecurityHandler.create(cls);
		// An exactly equal name already in the list raises EElOfficeSecurityError, so each name
		// appears at most once.
		if (findSecurityHandlerClassByName(tmpHandler.getName()) != null)
			throw new EElOfficeSecurityError(733198,"Security handler already registered");

		// On success the prototype is stored and owned by the list until unregisterSecurityHandler
		// or finalizeSecurityHandlers.
		KnownSecurityHandlersSynchronizer.waitToWrite();
		try {
			KnownSecurityHandlers.add_2(tmpHandler);
		}
		finally {
			KnownSecurityHandlersSynchronizer.done();
		}
	}

	// Increments the tick counter
	public static final void tickCounter() {
		
		G_TickCounter++;
	}

	public static final void unregisterSecurityHandler(Class cls) {
		
		int i;
		TElOfficeCustomSecurityHandler tmpHandler;
		String tmpHandlerName;

		// Does nothing before initialization or once finalizeSecurityHandlers has run.
		if ((KnownSecurityHandlers == null) || (KnownSecurityHandlersSynchronizer == null))
			return;

		// A temporary instance is created only to read the handler name and is freed immediately.
		tmpHandler = TElOfficeCustomSecurityHandler.create(cls);
		try {
			tmpHandlerName = tmpHandler.getName();
		}
		finally {
			Object[] lvTmpHandler = {tmpHandler };
			SBUtils.freeAndNil(lvTmpHandler);
			tmpHandler = (TElOfficeCustomSecurityHandler)lvTmpHandler[0];


		}
		KnownSecurityHandlersSynchronizer.waitToWrite();
		try {
			// Removes and frees the first stored prototype with the same name. The break is needed
			// because removeAt shifts later items and shrinks the count the loop bound relies on.
			// An unregistered name leaves the list unchanged.
			for (i = 0; i <= KnownSecurityHandlers.getCount() - 1; i++) {
				if (SBStrUtils.compareStr(tmpHandlerName, ((TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i))).getName()) == 0) {
					tmpHandler = (TElOfficeCustomSecurityHandler)(KnownSecurityHandlers.getItem(i));
					KnownSecurityHandlers.removeAt(i);
					Object[] lvTmpHandler1 = {tmpHandler };
					SBUtils.freeAndNil(lvTmpHandler1);
					tmpHandler = (TElOfficeCustomSecurityHandler)lvTmpHandler1[0];
					break;
				}
			}
		}
		finally {
			KnownSecurityHandlersSynchronizer.done();
		}
	}
}
