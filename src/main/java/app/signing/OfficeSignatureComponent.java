/*
 * Wraps an Office document opened through the obnorix Office library and exposes its signatures as
 * entries of the XAdES-based signer base. openDocument and endEdit/refreshDocument share a nesting
 * counter, openDepth. Only the first open loads the document, from a file, a byte array or a
 * stream, copying it into memory or a temporary file when editing. loadSignatures then builds one
 * SignatureInfoProperties per signature handler, together with its signed parts. validateAll,
 * validateEntity and validateSignature walk the handlers by index, so the entry list and the
 * document's handler list must stay aligned. Releasing the last level saves the document to the
 * output or just closes it, and drops the working stream and temp file.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Office.SBOfficeSecurity;
import obnorix.Office.TElOfficeBinaryCryptoAPISignatureHandler;
import obnorix.Office.TElOfficeBinaryInvalidSignatureHandler;
import obnorix.Office.TElOfficeBinarySignedEntry;
import obnorix.Office.TElOfficeBinaryXMLSignatureHandler;
import obnorix.Office.TElOfficeCustomSignatureHandler;
import obnorix.Office.TElOfficeDocument;
import obnorix.Office.TElOfficeOpenXMLBaseSignatureHandler;
import obnorix.Office.TElOfficeOpenXMLInvalidSignatureHandler;
import obnorix.Office.TElOfficeOpenXMLSignatureHandler;
import obnorix.Office.TElOfficeOpenXMLSignedPart;
import obnorix.Office.TElOfficeOpenXPSSignatureHandler;
import obnorix.Office.TElOpenOfficeSignatureHandler;
import obnorix.Office.TElOpenOfficeSignedEntry;
import obnorix.Office.TSBOfficeBinaryEntryValidationStatus;
import obnorix.Office.TSBOfficeOpenXMLPartValidationStatus;
import obnorix.Office.TSBOfficeOpenXMLSignatureValidationStatus;
import obnorix.Office.TSBOpenOfficeEntryValidationStatus;
import obnorix.Office.TSBOpenOfficeSignatureValidationStatus;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLVerifier;

/**
 * Abstract; subclasses supply the hooks used by XAdESSignerBase, and checkCancel can be overridden
 * to abort processing after a document has loaded.
 */
public abstract class OfficeSignatureComponent extends XAdESSignerBase {
	/**
	 * Live document; it is non-null only between a successful outermost open and the matching
	 * close, save or failure cleanup.
	 */
	public TElOfficeDocument document;
	/**
	 * Part list used when no signature entity is selected; it is final, so currentPartList can
	 * always fall back to it.
	 */
	public final OfficeSignedPartStore mainPartList;
	/**
	 * Part list chosen by applyOptions with flag 0x40000: either mainPartList or the extras list
	 * of one signature entry.
	 */
	public OfficeSignedPartStore currentPartList;
	/**
	 * Working copy of the input in edit mode, or the stream wrapping inputData or sourceStream in
	 * read-only mode. It is not set when a read-only document is opened by file name, and
	 * refreshDocument uses that to decide how to reopen.
	 */
	public TElStream inputStream;
	/**
	 * Path of the temp copy made when editing from a file with tempPath set; it is empty
	 * otherwise, and finishStream deletes the file only when the path is non-empty.
	 */
	public String tempFilePath;
	/**
	 * Count of openDocument calls not yet matched by endEdit or refreshDocument. Only the 0-to-1
	 * step loads the document, and only the 1-to-0 step saves or closes it.
	 */
	public int openDepth;
	/**
	 * Fixed by the outermost openDocument call; nested calls may not ask for editing once it is
	 * false.
	 */
	public boolean editMode;

	/**
	 * Starts with the main part list selected and no document. resetState zeroes the depth and
	 * clears that list, and the Office security layer is initialized before any document can be
	 * opened.
	 */
	public OfficeSignatureComponent(Object owner, Object ownerData) {
		super(owner, ownerData);

		this.document = null;
		this.mainPartList = new OfficeSignedPartStore();
		this.currentPartList = this.mainPartList;
		this.resetState();
		SBOfficeSecurity.initialize();
	}

	// Raises the DocumentLoaded event and lets the user cancel processing
	public final void notifyDocumentLoaded() {
		// Listeners are told first, then checkCancel may veto. A veto is raised as an error, which
		// stops the load sequence before validation runs.
		notifyEvent("DocumentLoaded", "");

		// A one-element array acts as an out parameter that the override can set.
		boolean[] cancelRef = { false };
		checkCancel(cancelRef);
		if (ValueUtils.unpackBoolRef(cancelRef)) {
			ValueUtils.throwHexError(1048582, "Cancelled by the user");
		}
	}

	// Intended for overriding; setting the flag cancels processing
	public void checkCancel(boolean[] cancelRef) {
	}

	/**
	 * Builds a free file name in tempPath from the input file's name with its extension replaced.
	 * For example, an input named report.docx is tried as report.tmp, then report.tmp1,
	 * report.tmp2 and so on, until a name that does not exist is found. Without an input file the
	 * base name is temp.tmp.
	 */
	public final void generateTempFileName() {
		String baseName;
		if (!ValueUtils.isNullOrEmpty(this.inputFile)) {
			baseName = SBStrUtils.sbExtractFileName(this.inputFile);
		} else {
			baseName = "temp.tmp";
		}
		this.tempFilePath = SBStrUtils.pathConcatenate(this.tempPath, SBStrUtils.replaceExt(baseName, "tmp"));
		int idx = 0;
		while (SBUtils.fileExists(this.tempFilePath)) {
			idx++;
			this.tempFilePath = SBStrUtils.pathConcatenate(this.tempPath, SBStrUtils.replaceExt(baseName, "tmp".concat(Integer.toString(idx))));
		}
	}

	/**
	 * Ends use of the working stream. It optionally writes the stream to the output file or stream
	 * through CodeUtils.saveStream and keeps the returned bytes in outputBuffer. It then closes
	 * the stream and removes any temp copy.
	 */
	public final void finishStream(boolean generateOutput) {
		if (generateOutput) {
			byte[] outputData = CodeUtils.saveStream(this.inputStream, this.outputFile, this.outputStream, this.tempPath);
			this.outputBuffer = outputData;
		}
		// inputStream must be set when this runs; the read-only failure path checks for null
		// before calling finishStream.
		this.inputStream.close();
		this.inputStream = null;

		// Deleting the temporary file, if any
		if (!ValueUtils.isNullOrEmpty(this.tempFilePath)) {
			SBUtils.deleteFile(this.tempFilePath);
		}
	}

	// Prepare component and state to (re)store a digital signature
	// If intendToEdit parameter is true, this function assumes that
	// user is going to add a signature or embedded object to an existing document
	// that is why input a document must be specified
	public final void openDocument(boolean intendToEdit) {
		// Only the outermost call loads the document; nested calls just increment openDepth at the
		// end.
		if (this.openDepth == 0) {
			// Edit mode is fixed by this outer call and kept until openDepth returns to zero.
			this.editMode = intendToEdit;
			if (intendToEdit) {
				if (this.openDepth > 0) {
					ValueUtils.throwHexError(1048579, "Invalid component state");
				}

				// Checking the parameters
				if (ValueUtils.isNullOrEmpty(this.inputFile) && sourceStream == null && (this.inputData == null || this.inputData.length == 0)) {
					ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
				}
				// A file name and a stream are mutually exclusive. inputData given alongside a
				// file name is not rejected; it is ignored because the file branch below takes
				// precedence.
				if (!ValueUtils.isNullOrEmpty(this.inputFile) && sourceStream != null) {
					ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
				}
				if (!ValueUtils.isNullOrEmpty(this.inputFile) && !SBUtils.fileExists(this.inputFile)) {
					ValueUtils.throwHexError(24117249, "The input file does not exist");
				}

				// The output destination is checked only in edit mode, since only edit mode writes
				// output.
				if (!ValueUtils.isNullOrEmpty(outputFile) && outputStream != null) {
					ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
				}

				// Cleared so that finishStream deletes nothing unless a temp copy is made below.
				this.tempFilePath = "";

				// Reading input stream data to a temporary buffer
				if (!ValueUtils.isNullOrEmpty(this.inputFile)) {
					// Reading from a file
					if (ValueUtils.isNullOrEmpty(this.tempPath)) {
						// Saving to a MemoryStream
						String inputFileName = this.inputFile;
						// Without tempPath the whole file is copied into a memory stream, so the
						// document works on that copy rather than on the input file.
						TElFileStream inputFS = new TElFileStream(inputFileName, 66);
						try {
							this.inputStream = new TElMemoryStream();
							// Holds the file size, so copying from offset 0 for that many bytes
							// takes the whole file.
							long streamPos = SBStreams.streamSize(inputFS);
							SBStreams.copyStream(inputFS, this.inputStream, 0, streamPos, false);
						} finally {
							inputFS.close();
						}
						// Rewinds after the copy so the document reads from the start.
						SBStreams.setStreamPosition(this.inputStream, 0);
					} else {
						// Saving to a temp file
						try {
							// With tempPath set, the file is copied to a fresh temp name and
							// opened from there. A failure in naming or copying is rethrown with
							// its own message.
							this.generateTempFileName();
							SBUtils.copyFile(this.inputFile, this.tempFilePath, false);
						} catch (Exception ex) {
							CodeUtils.throwWithMessage(ex, "Failed to create a temporary file");
						}
						// The temp copy becomes the working stream; finishStream later closes it
						// and deletes the file.
						this.inputStream = new TElFileStream(this.tempFilePath, 72);
					}
				} else {
					// Reading from a stream
					this.inputStream = sourceStream == null ? CodeUtils.toMemoryStream(this.inputData) :
						(ValueUtils.isNullOrEmpty(this.tempPath) ? new TElMemoryStream(sourceStream) :
							(TElStream)(new TElTempFileStream(this.tempPath, sourceStream)));
				}

				// Opening the document from the temporary buffer
				this.document = new TElOfficeDocument();
				try {
					// The editable document is opened over the working stream, which finishStream
					// later hands to saveStream for output.
					this.document.open(this.inputStream);
					// Listeners receive the opened document under the event prefix before
					// signatures are read.
					this.raiseEvent(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterOpenDocument.OfficeDocument") : ".AfterOpenDocument.OfficeDocument", this.document);
				} catch (Exception ex) {
					// On a failed open, the working stream is closed and any temp copy removed
					// without producing output. openDepth is still 0, so the component stays
					// closed.
					this.document = null;
					this.finishStream(false);
					CodeUtils.throwWithMessage(ex, "Failed to load the Office file");
				}

				// Loading supported data from the source document
				try {
					// Loading, the DocumentLoaded notification and optional validation run in this
					// order; validation is skipped when no signature entries were found.
					this.loadSignatures();
					this.notifyDocumentLoaded();
					if (this.validateOnLoad && this.signatureEntries.items.size() > 0) {
						this.validateAll();
					}
				} catch (OperationException ex) {
					this.document = null;
					this.finishStream(false);
					throw ex;
				} catch (Exception ex) {
					this.document = null;
					this.finishStream(false);
					CodeUtils.throwWithMessage(ex, "Failed to load the file");
				}
			} else {
				if (this.openDepth > 0) {
					ValueUtils.throwHexError(1048579, "Invalid component state");
				}

				// Checking the parameters
				if (ValueUtils.isNullOrEmpty(this.inputFile) && sourceStream == null && (this.inputData == null || this.inputData.length == 0)) {
					ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
				}
				if (!ValueUtils.isNullOrEmpty(this.inputFile) && sourceStream != null) {
					ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
				}
				if (!ValueUtils.isNullOrEmpty(this.inputFile) && !SBUtils.fileExists(this.inputFile)) {
					ValueUtils.throwHexError(24117249, "The input file does not exist");
				}

				// Opening the document from the source
				this.document = new TElOfficeDocument();
				try {
					// Opening by file name lets the library read the file directly; no working
					// stream is created on this branch.
					if (!ValueUtils.isNullOrEmpty(this.inputFile)) {
						this.document.open(this.inputFile, true);
					} else {
						// Byte input or a source stream is wrapped in memory or, when tempPath is
						// set, in a temp-file stream.
						this.inputStream = sourceStream == null ? CodeUtils.toMemoryStream(this.inputData) :
							(ValueUtils.isNullOrEmpty(this.tempPath) ? new TElMemoryStream(sourceStream) :
							    (new TElTempFileStream(this.tempPath, sourceStream)));
						this.document.open(this.inputStream, false, true);
					}
				} catch (Exception ex) {
					// Only a stream created above needs closing; on this path the input file was
					// never copied.
					this.document = null;
					if (this.inputStream != null) {
						this.inputStream.close();
						this.inputStream = null;
					}
					CodeUtils.throwWithMessage(ex, "Failed to load the Office file");
				}

				// Loading supported data from the source document
				try {
					this.loadSignatures();
					this.notifyDocumentLoaded();
					if (this.validateOnLoad && this.signatureEntries.items.size() > 0) {
						this.validateAll();
					}
				} catch (OperationException ex) {
					// Here the document itself is closed before the stream is dropped; openDepth
					// is still 0, which closeDocumentAndStream requires.
					this.closeDocumentAndStream();
					throw ex;
				} catch (Exception ex) {
					this.closeDocumentAndStream();
					CodeUtils.throwWithMessage(ex, "Failed to load the file");
				}
			}
		} else if ((!this.editMode) && (intendToEdit)) {
			ValueUtils.throwHexError(1048579, "The component is not in edit mode");
		}

		// Incremented only after a successful load, so a failed outermost open leaves openDepth at
		// 0.
		this.openDepth++;
	}

	/**
	 * Drops the document and stream references without closing them, returns depth and edit mode
	 * to their initial values, and empties the main part list. It is called by the constructor and
	 * by reset5.
	 */
	public final void resetState() {
		if (this.document != null) {
			this.document = null;
		}
		this.inputStream = null;
		this.tempFilePath = "";
		this.openDepth = 0;
		this.editMode = false;
		this.mainPartList.onClear();
		this.mainPartList.clearElements();
	}

	@Override
	public final void reset5() throws ClassNotFoundException {
		super.reset5();
		this.resetState();
	}

	/**
	 * Closes the document without writing output and releases the working stream. It refuses to
	 * run while openDepth is above zero, so callers decrement first. The document and stream
	 * references are cleared even when the close throws.
	 */
	public final void closeDocumentAndStream() {
		if (this.openDepth > 0) {
			ValueUtils.throwHexError(1048579, "Invalid component state");
		}
		try {
			this.document.close();
		} finally {
			this.document = null;
			if (this.inputStream != null) {
				this.inputStream.close();
				this.inputStream = null;
			}
		}
	}

	@Override
	public final IndexedList createSignatureList() {
		return new OfficeSignatureStore();
	}

	// Updates the signature of the handlers that support it
	public static void updateSignature(TElOfficeCustomSignatureHandler handler) {
		// Other handler kinds, such as the CryptoAPI and invalid-signature handlers, are left
		// untouched.
		if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
			((TElOfficeOpenXMLBaseSignatureHandler)handler).updateSignature();
		} else if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
			((TElOfficeBinaryXMLSignatureHandler)handler).updateSignature();
		} else if (handler instanceof TElOpenOfficeSignatureHandler) {
			((TElOpenOfficeSignatureHandler)handler).updateSignature();
		}
	}

	// Returns the XAdES verifier of XML-based signature handlers, or null for other handlers
	public static TElXAdESVerifier getXAdESVerifier(TElOfficeCustomSignatureHandler handler) {
		// Callers use a null result to skip the XAdES steps, as loadSignatures,
		// updateVerifierState and validateSignature do.
		if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
			return (TElXAdESVerifier)((TElOfficeOpenXMLBaseSignatureHandler)handler).getXAdESProcessor();
		} else if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
			return (TElXAdESVerifier)((TElOfficeBinaryXMLSignatureHandler)handler).getXAdESProcessor();
		} else if (handler instanceof TElOpenOfficeSignatureHandler) {
			return (TElXAdESVerifier)((TElOpenOfficeSignatureHandler)handler).getXAdESProcessor();
		}

		return null;
	}

	// Closes the current document and, if forceStore is set, writes the result to the output
	public final void saveDocument(boolean forceStore) {
		// Only callable at depth zero, that is, after endEdit or refreshDocument has released the
		// last level.
		if (this.openDepth > 0) {
			ValueUtils.throwHexError(1048579, "Invalid component state");
		}

		try {
			try {
				// The document is closed before finishStream reads the working stream. A close
				// failure clears forceStore, so nothing is written.
				this.document.close();
			} catch (Exception ex) {
				forceStore = false;
				CodeUtils.throwWithMessage(ex, "Failed to save the file");
			}
			if (forceStore) {
				if (ValueUtils.isNullOrEmpty(this.outputFile) || (this.outputStream == null)) {
					if (!this.editMode) {
						ValueUtils.throwHexError(1048579, "The component is not in edit mode");
					}
				} else {
					ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
				}
			}
		} finally {
			// Whatever happens, the document reference is dropped and finishStream runs. It writes
			// output only if forceStore is still set, then closes the stream and deletes any temp
			// copy.
			this.document = null;
			this.finishStream(forceStore);
		}
	}

	// Leaves one level of document use; while still in use, the document is stored and reopened
	public final void refreshDocument(boolean forceStore) {
		// One level is released first, and the remaining depth picks the branch.
		this.openDepth--;
		// At the last level this behaves like endEdit, except that a store request in read-only
		// mode is reported after the document has been closed.
		if (this.openDepth == 0) {
			if (this.editMode) {
				this.saveDocument(forceStore);
			} else {
				this.closeDocumentAndStream();
				if (forceStore && (!this.editMode)) {
					ValueUtils.throwHexError(1048579, "The component is not in edit mode");
				}
			}
		} else if (this.openDepth > 0) {
			if (forceStore && (!this.editMode)) {
				ValueUtils.throwHexError(1048579, "The component is not in edit mode");
			}
			try {
				this.document.close();
			} catch (Exception ex) {
				// A close failure abandons the whole nesting: depth goes to zero and the working
				// stream is discarded without output.
				this.openDepth = 0;
				this.document = null;
				this.finishStream(false);
				CodeUtils.throwWithMessage(ex, "Failed to save the file");
			}
			try {
				if (this.inputStream != null) {
					// The stream is rewound so the document is read again from the start.
					this.inputStream.setPosition(0);
					this.document.open(this.inputStream);
				} else {
					// A read-only document opened by name is reopened from the file.
					this.document.open(this.inputFile, true);
				}
				this.raiseEvent(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterOpenDocument.OfficeDocument") : ".AfterOpenDocument.OfficeDocument", this.document);
			} catch (Exception ex) {
				// A reopen failure also resets the nesting; finishStream is called only when a
				// working stream exists.
				this.openDepth = 0;
				this.document = null;
				if (this.inputStream != null) {
					this.finishStream(false);
				}
				CodeUtils.throwWithMessage(ex, "Failed to load the Office file");
			}

			// Reloading the list of signatures
			try {
				// Unlike openDocument, validation is not rerun here, and a load failure does not
				// reset the nesting.
				this.loadSignatures();
				this.notifyDocumentLoaded();
			} catch (OperationException ex) {
				throw ex;
			} catch (Exception ex) {
				CodeUtils.throwWithMessage(ex, "Failed to load the file");
			}
		}

		// Guards against more releases than opens. For example, calling this with nothing open
		// takes depth to -1, skips both branches and is clamped back to 0.
		if (this.openDepth < 0) {
			this.openDepth = 0;
		}
	}

	/**
	 * Releases one level. At zero the document is saved in edit mode or closed in read-only mode.
	 * Extra calls with nothing open only clamp the depth back to 0.
	 */
	public final void endEdit(boolean forceStore) {
		this.openDepth--;
		if (this.openDepth == 0) {
			if (this.editMode) {
				this.saveDocument(forceStore);
			} else {
				this.closeDocumentAndStream();
			}
		}

		if (this.openDepth < 0) {
			this.openDepth = 0;
		}
	}

	/**
	 * Re-reads the XAdES state of the signature at index into its pending entry. The state and
	 * validation data are loaded, the entry's old timestamp records are removed by their joined
	 * tag and label key, timestamps are processed again, and the verifier state is saved back.
	 * Handlers without a XAdES verifier are skipped.
	 */
	public final void updateVerifierState(int index) {
		if ((index < 0) ||(index >= this.document.getSignatureHandlerCount())) {
			ValueUtils.throwError("Index out of bounds");
		}
		TElOfficeCustomSignatureHandler handler = this.document.getSignatureHandler(index);
		TElXAdESVerifier verifier = getXAdESVerifier(handler);
		if (verifier != null) {
			SignatureInfoProperties entry = (SignatureInfoProperties)((OfficeSignatureStore)this.pendingSignatures).items.get(index);
			XAdESSignerBase.loadVerifierState(verifier, entry);
			extractValidationData(verifier, entry);
			String qualifiedId = CodecUtils.joinWithColon(entry.tag, entry.label);
			// Iterating backwards keeps the remaining indexes valid while items are deleted.
			for (int i = timestampEntries.items.size() - 1; i >= 0; i--) {
				if (SBStrUtils.stringEquals(timestampEntries.getItem(i).tag, qualifiedId)) {
					timestampEntries.deleteAt(i);
				}
			}
			this.processTimestamps(index, verifier);
			XAdESSignerBase.saveVerifierState(verifier, entry);
		}
	}

	@Override
	final public String getProperty(String propertyName) {
		// Names with the SignatureLine prefix are answered by OfficeDocs from the document.
		// SignatureOriginPartURI is read from the document's OpenXML part, and is empty when no
		// document is open or it has no OpenXML document. Every other name goes to the base class.
		if (SBStrUtils.stringStartsWith(propertyName, "SignatureLine", true)) {
			return OfficeDocs.getProperty(this.document, propertyName);
		} else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SignatureOriginPartURI")) {
			return (this.document != null) && (this.document.getOpenXMLDocument() != null) ? 
				this.document.getOpenXMLDocument().getSignatureOriginPartURI() : "";
		} else {
			return super.getProperty(propertyName);
		}
	}

	@Override
	final public void setProperty(String propertyName, String propertyValue) {
		// Setting SignatureOriginPartURI without an open OpenXML document is silently ignored.
		if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SignatureOriginPartURI")) {
			if ((this.document != null) && (this.document.getOpenXMLDocument() != null)) {
				this.document.getOpenXMLDocument().setSignatureOriginPartURI(propertyValue);
			}
		} else {
			super.setProperty(propertyName, propertyValue);
		}
	}

	@Override
	public final void applyOptions(String entityName, int optionFlags) {
		super.applyOptions(entityName, optionFlags);

		// Flag 0x40000 selects currentPartList. An empty name means the main list, a known entity
		// name means that signature's part list, and the root entry's label also means the main
		// list. Any other name is an error.
		if ((optionFlags & 0x40000) > 0) {
			// Selecting the part list of the addressed signature entity
			if (ValueUtils.isNullOrEmpty(entityName)) {
				this.currentPartList = this.mainPartList;
			} else {
				// Names are normalized with toSequenceName before lookup, the same way
				// validateEntity looks them up.
				String normalizedName = CodecUtils.toSequenceName(entityName);
				int index = this.signatureEntries.indexOfName(normalizedName);
				if (index >= 0) {
					this.currentPartList = ((SignatureInfoProperties)((OfficeSignatureStore)this.signatureEntries).items.get(index)).extras;
				} else if (SBStrUtils.stringEquals(normalizedName, ((SignatureInfoProperties)this.rootEntry).label)) {
					this.currentPartList = this.mainPartList;
				} else {
					ValueUtils.throwHexError(1048577, "Invalid entity label");
				}
			}
		}
	}

	@Override
	public final void resetSelection() {
		// The base selection is cleared and the part list returns to the main list.
		super.resetSelection();

		this.currentPartList = this.mainPartList;
	}

	// Loads all digital signatures (in form of custom signature handlers) from the provided given document
	public final void loadSignatures() {
		// All derived lists are emptied so the entries are rebuilt from scratch. Entry i is
		// appended for handler i in order, which the index-based validation methods rely on.
		this.resetSelection();
		this.certEntries.clearElements();
		this.crlEntries.clearElements();
		this.ocspEntries.clearElements();
		this.signatureEntries.clearElements();
		this.currentEntry = this.rootEntry;
		this.timestampEntries.clearElements();
		this.mainPartList.clearElements();

		// These hold the last handler seen of each XML kind. The branches below use them only
		// after an instanceof test on the current handler has just set them.
		TElOfficeBinaryXMLSignatureHandler binHandler = null;
		TElOpenOfficeSignatureHandler ooHandler = null;
		TElOfficeOpenXMLBaseSignatureHandler ooxmlHandler = null;

		int count = this.document.getSignatureHandlerCount();
		for (int i = 0; i < count; i++) {
			if ((i < 0) || (i >= this.document.getSignatureHandlerCount())) {
				ValueUtils.throwError("Index out of bounds");
			}
			TElOfficeCustomSignatureHandler handler = this.document.getSignatureHandler(i);
			SignatureInfoProperties sigInfo = new SignatureInfoProperties();
			// The entry is appended before it is filled, so its position equals i even if the
			// handler yields no data.
			this.signatureEntries.appendItem(sigInfo);
			sigInfo.owner = this;
			
			TElXMLVerifier xmlVerifier = null;
			if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
			    ooxmlHandler = ((TElOfficeOpenXMLBaseSignatureHandler)handler);
				xmlVerifier = ooxmlHandler.getVerifier();
			} else if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
			    binHandler = ((TElOfficeBinaryXMLSignatureHandler)handler);
			    xmlVerifier = binHandler.getVerifier();
			} else if (handler instanceof TElOpenOfficeSignatureHandler) {
			    ooHandler = ((TElOpenOfficeSignatureHandler)handler);
			    xmlVerifier = ooHandler.getVerifier();
			}
			
			// Plain XML verifier state is loaded first. When the handler also has a XAdES
			// verifier, its events are hooked, then its state, validation data and timestamps are
			// loaded.
			if (xmlVerifier != null) {
				XAdESSignerBase.loadVerifierState(xmlVerifier, sigInfo);
			}

			TElXAdESVerifier xv = getXAdESVerifier(handler);

			if (xv != null) {
				this.attachVerifierEvents(xv);

				XAdESSignerBase.loadVerifierState(xv, sigInfo);
				extractValidationData(xv, sigInfo);
				this.processTimestamps(i, xv);
			}

			// Defaults
			if (handler instanceof TElOfficeOpenXMLInvalidSignatureHandler) {
				sigInfo.flags = 0x00000003;
				sigInfo.resultCode = 4;
				TElOfficeOpenXMLInvalidSignatureHandler invalidHandler = ((TElOfficeOpenXMLInvalidSignatureHandler)handler);
				sigInfo.validationLog = invalidHandler.getErrorMessage();
			} else if (handler instanceof TElOfficeBinaryInvalidSignatureHandler) {
				sigInfo.flags = 0x00000001;
				sigInfo.resultCode = 4;
				TElOfficeBinaryInvalidSignatureHandler invalidHandler = ((TElOfficeBinaryInvalidSignatureHandler)handler);
				sigInfo.validationLog = invalidHandler.getErrorMessage();
			} else {
				// Several of these checks can apply to one handler. For example, an OpenXML
				// signature gets its flags and signature info from the OpenXML branch, and its
				// digest, id and part name from the common base branch below.
				if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
					sigInfo.signingTime = ooxmlHandler.getSignatureTime().getValueUTC();
				}

				if (handler instanceof TElOfficeOpenXMLSignatureHandler) {
					TElOfficeOpenXMLSignatureHandler openXmlHandler = ((TElOfficeOpenXMLSignatureHandler)handler);
					sigInfo.flags = 0x00000003;
					sigInfo.signatureInfo.assign(openXmlHandler.getSignatureInfoV1());
				} else if (handler instanceof TElOfficeOpenXPSSignatureHandler) {
					TElOfficeOpenXPSSignatureHandler xpsHandler = ((TElOfficeOpenXPSSignatureHandler)handler);
					sigInfo.flags = 0x00000004;
					sigInfo.locked = xpsHandler.isSignatureOriginSigned();
				}

				if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
					// The digest method id is mapped to a library hash algorithm and then to its
					// name.
					sigInfo.hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(SBXMLSec.digestMethodToHashAlgorithm((short)ooxmlHandler.getDigestMethod()));
					sigInfo.modified = ooxmlHandler.isCorePropertiesSigned();
					sigInfo.visible = ooxmlHandler.isDocumentSigned();
					sigInfo.signatureId2 = ooxmlHandler.getSignatureId();
					sigInfo.partName = ooxmlHandler.getSignaturePartName();
				} else if (handler instanceof TElOfficeBinaryCryptoAPISignatureHandler) {
					TElOfficeBinaryCryptoAPISignatureHandler cryptoApiHandler = ((TElOfficeBinaryCryptoAPISignatureHandler)handler);
					sigInfo.flags = 0x00000001;
					sigInfo.signingTime = cryptoApiHandler.getSignTime();
					sigInfo.expireTime = cryptoApiHandler.getExpireTime();
				} else if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
					sigInfo.flags = 0x00000002;
					sigInfo.signatureInfo.assign(binHandler.getSignatureInfoV1());
					sigInfo.signingTime = binHandler.getSignatureTime().getValueUTC();
					sigInfo.hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(SBXMLSec.digestMethodToHashAlgorithm((short)binHandler.getDigestMethod()));
				} else if (handler instanceof TElOpenOfficeSignatureHandler) {
					sigInfo.flags = 0x00000005;
					sigInfo.signingTime = ooHandler.getSignatureTime().getValueUTC();
					sigInfo.hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(SBXMLSec.digestMethodToHashAlgorithm((short)ooHandler.getDigestMethod()));
					sigInfo.visible = ooHandler.isDocumentSigned();
					sigInfo.signatureId2 = ooHandler.getSignatureId();
				}
			}

			// Updating list with parts
			if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
				TElOfficeOpenXMLBaseSignatureHandler openXmlHandler = ((TElOfficeOpenXMLBaseSignatureHandler)handler);
				int j = 0, m = openXmlHandler.getSignedPartCount();
				while (j < m) {
					OfficeSignedPartData part = new OfficeSignedPartData();
					TElOfficeOpenXMLSignedPart applet = openXmlHandler.getSignedPart(j);
					part.reset();
					applet.getCanonicalizationMethod();
					// level receives the digest method, label the URI or path, tag the content
					// type, and enabled whether it is a relationship part.
					part.level = applet.getDigestMethod();
					part.label = applet.getURI();
					part.tag = applet.getContentType();
					part.enabled = applet.getIsRelationshipPart();
					sigInfo.extras.appendItem(part);
					j++;
				}
			} else if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
				int j = 0, m = binHandler.getSignedEntryCount();
				while (j < m) {
					OfficeSignedPartData part = new OfficeSignedPartData();
					TElOfficeBinarySignedEntry applet = binHandler.getSignedEntry(j);
					part.reset();
					part.level = applet.getDigestMethod();
					part.label = applet.getPath();
					part.tag = applet.getContentType();
					sigInfo.extras.appendItem(part);
					j++;
				}
			} else if (handler instanceof TElOpenOfficeSignatureHandler) {
				int j = 0, m = ooHandler.getSignedEntryCount();
				while (j < m) {
					OfficeSignedPartData part = new OfficeSignedPartData();
					TElOpenOfficeSignedEntry applet = ooHandler.getSignedEntry(j);
					part.reset();
					part.level = applet.getDigestMethod();
					part.label = applet.getPath();
					sigInfo.extras.appendItem(part);
					j++;
				}
			}
		}

		// Finalizing
		this.batchMode = false;
		// Batch mode is cleared before listeners learn that the list is ready.
		this.notifyEvent("SignaturesLoaded", "");
	}

	// Performs validation of all supported signatures in the given document
	public final void validateAll() {
		// Preparing for batch operation
		this.batchMode = true;
		// A fresh certificate validator is registered for the batch and is unregistered even when
		// a signature's validation throws. The loop reads the handler count on each pass.
		this.certificateValidator = new TElX509CertificateValidator();
		try {
			ValidatorRegistry.register(this.certificateValidator);
			for (int i = 0; i < this.document.getSignatureHandlerCount(); i++) {
				this.validateSignature(i);
			}
		} finally {
			// The current entry and selection return to the root after the batch.
			this.currentEntry = this.rootEntry;
			ValidatorRegistry.unregister(this.certificateValidator);
			this.certificateValidator = null;
			this.resetSelection();
		}
	}

	/**
	 * Validates one signature by label inside its own read-only openDocument/endEdit pair, so with
	 * no document open it loads and closes the document itself. outputBuffer is emptied first.
	 */
	public final void validateEntity(String label) {
		try {
			this.outputBuffer = ValueUtils.resizeBytes(0, (byte[])null);
			this.resetSelection();
			this.openDocument(false);
			try {
				int index = this.signatureEntries.indexOfName(CodecUtils.toSequenceName(label));
				// An unknown label is an error; the second check also rejects an index beyond the
				// document's handler count.
				if (index < 0) {
					ValueUtils.throwHexError(1048577, "Invalid entity label");
				}
				if ((index < 0) || (index >= this.document.getSignatureHandlerCount())) {
					ValueUtils.throwError("Failed to load signature data");
				}
				this.validateSignature(index);
			} finally {
				this.currentEntry = this.rootEntry;
				// endEdit runs even on failure, releasing the level this method opened.
				this.endEdit(false);
			}
		} catch (OperationException ex) {
			// OperationException passes through unchanged; other errors get a generic message.
			throw ex;
		} catch (Exception ex) {
			CodeUtils.throwWithMessage(ex, "Operation failed");
		}
	}

	/**
	 * Validation runs in stages. It collects the signer certificate and store, lets
	 * prepareSignature decline, and validates cryptographically inside a critical section, mapping
	 * the library status to a result code. It then checks XAdES properties and lets
	 * finishSignature cancel. For valid signatures it finally verifies XAdES, or the signer
	 * certificate, as verifyTimestamp allows.
	 */
	public final void validateSignature(int index) {
		// Prepares the controls and runs validation of an individual signature
		TElOfficeCustomSignatureHandler handler = this.document.getSignatureHandler(index);
		// Relies on entry index matching handler index, as built by loadSignatures.
		SignatureInfoProperties sigInfo = (SignatureInfoProperties)((OfficeSignatureStore)this.signatureEntries).items.get(index);
		this.currentEntry = sigInfo;
		// The entry is reset and its part list selected, so later callbacks see this signature as
		// the current one.
		sigInfo.reset();
		this.resetSelection();
		this.applyOptions(CodecUtils.joinWithColon(sigInfo.tag, sigInfo.label), 0x00040000);

		// Verifying the entity
		TElX509Certificate signingCert = null;
		TElCustomCertStorage certStore = null;
		if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
			TElOfficeOpenXMLBaseSignatureHandler ooxmlHandler = ((TElOfficeOpenXMLBaseSignatureHandler)handler);
			// The first certificate in the handler's store is taken as the signing certificate; an
			// empty store gives null.
			signingCert = (ooxmlHandler.getCertificates().getCount() > 0) ? ooxmlHandler.getCertificates().getCertificate(0) : null;
			certStore = ooxmlHandler.getCertificates();
		} else if (handler instanceof TElOfficeBinaryCryptoAPISignatureHandler) {
			TElOfficeBinaryCryptoAPISignatureHandler cryptoApiHandler = ((TElOfficeBinaryCryptoAPISignatureHandler)handler);
			signingCert = (cryptoApiHandler.getCertificate() != null) ? cryptoApiHandler.getCertificate() : null;
			certStore = cryptoApiHandler.getIntermediateCertificatesStorage();
		} else if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
			TElOfficeBinaryXMLSignatureHandler binXmlHandler = ((TElOfficeBinaryXMLSignatureHandler)handler);
			signingCert = (binXmlHandler.getCertificates().getCount() > 0) ? binXmlHandler.getCertificates().getCertificate(0) : null;
			certStore = binXmlHandler.getCertificates();
		} else if (handler instanceof TElOpenOfficeSignatureHandler) {
			TElOpenOfficeSignatureHandler ooHandler = ((TElOpenOfficeSignatureHandler)handler);
			signingCert = (ooHandler.getCertificates().getCount() > 0) ? ooHandler.getCertificates().getCertificate(0) : null;
			certStore = ooHandler.getCertificates();
		} else {
			return;
		}

		if (certStore != null) {
			// The store's text form is joined onto any certificate indexes already recorded.
			sigInfo.certIndexes = CodecUtils.joinWithColon(sigInfo.certIndexes, this.storageToText(certStore));
		}
		this.applySignerCertificate(sigInfo, signingCert);

		boolean processSignature[] = { true };
		boolean verifyTimestamp[] = { true };
		// 'The new signature entity is to be validated, do you want to do any specific processing?'
		this.prepareSignature(index, CodecUtils.joinWithColon(sigInfo.tag, sigInfo.label), sigInfo.errorText, sigInfo.signatureValue, sigInfo.digestValue, sigInfo.index >= 0, processSignature, verifyTimestamp);

		// If prepareSignature declines, the entry gets 3 when its index is below 0 and 1
		// otherwise, and nothing is validated.
		if (!ValueUtils.unpackBoolRef(processSignature)) {
			if (sigInfo.index < 0) {
				sigInfo.resultCode = 3;
			} else {
				sigInfo.resultCode = 1;
			}
			return;
		}
		
		boolean v = ValueUtils.unpackBoolRef(verifyTimestamp);

		// Obtaining validation result; a missing certificate keeps the initial code
		int res = 3;

		// 'BeforeValidateSignature': getting information about the signature
		this.raiseEvent(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeValidateSignature.Signature") : ".BeforeValidateSignature.Signature", handler);
		TElX509Certificate signerCertificate = null;
		this.enterCriticalSection();
		try {
			if (handler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
				TElOfficeOpenXMLBaseSignatureHandler ooxmlHandler = ((TElOfficeOpenXMLBaseSignatureHandler)handler);
				this.prepareVerifier((TElXAdESVerifier)ooxmlHandler.getXAdESProcessor());
				ooxmlHandler.setCertStorage(this.certStorage);
				// Status mapping: valid gives 0. Reference-digest, digest and signature failures,
				// and valid-but-not-parts, give 2. No certificate keeps 3, and any other status or
				// null gives 4. For example, svsInvalidReferenceDigest yields 2.
				TSBOfficeOpenXMLSignatureValidationStatus ooxmlStatus = ooxmlHandler.validate();
				if (ooxmlStatus != null) {
					if (ooxmlStatus == TSBOfficeOpenXMLSignatureValidationStatus.svsValid) {
						res = 0;
					} else if (ooxmlStatus == TSBOfficeOpenXMLSignatureValidationStatus.svsValidButNotParts
							|| ooxmlStatus == TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidSignature
							|| ooxmlStatus == TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidPackageObjectReferenceDigest
							|| ooxmlStatus == TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidApplicationObjectReferenceDigest
							|| ooxmlStatus == TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidReferenceDigest) {
						res = 2;
					} else if (ooxmlStatus != TSBOfficeOpenXMLSignatureValidationStatus.svsNoCertificate) {
						res = 4;
					}
				} else {
					res = 4;
				}
				sigInfo.resultCode = res;
				signerCertificate = ooxmlHandler.getSignerCertificate();

				// Detailed validation result
				int k = 0, n = ooxmlHandler.getSignedPartCount();
				while (k < n) {
					OfficeSignedPartData part = (OfficeSignedPartData)sigInfo.extras.items.get(k);
					TSBOfficeOpenXMLPartValidationStatus ooxmlPartStatus = ooxmlHandler.getSignedPart(k).getValidationStatus();
					int code;
					if (ooxmlPartStatus != null) {
						if (ooxmlPartStatus == TSBOfficeOpenXMLPartValidationStatus.pvsValid) {
							code = 0;
						} else if (ooxmlPartStatus == TSBOfficeOpenXMLPartValidationStatus.pvsInvalidSignature
								|| ooxmlPartStatus == TSBOfficeOpenXMLPartValidationStatus.pvsInvalidDigest
								|| ooxmlPartStatus == TSBOfficeOpenXMLPartValidationStatus.pvsInvalidContentType
								|| ooxmlPartStatus == TSBOfficeOpenXMLPartValidationStatus.pvsPartIsMissing) {
							code = 2;
						} else {
							code = 4;
						}
					} else {
						code = 4;
					}
					part.version = code;
					k++;
				}
			} else if (handler instanceof TElOfficeBinaryCryptoAPISignatureHandler) {
				TElOfficeBinaryCryptoAPISignatureHandler cryptoApiHandler = ((TElOfficeBinaryCryptoAPISignatureHandler)handler);
				cryptoApiHandler.setCertStorage(this.certStorage);
				// CryptoAPI and binary XML statuses are mapped to codes by
				// OfficeDocs.validationStatusCode.
				sigInfo.resultCode = OfficeDocs.validationStatusCode(cryptoApiHandler.validate());
				signerCertificate = cryptoApiHandler.getSignerCertificate();
			} else if (handler instanceof TElOfficeBinaryXMLSignatureHandler) {
				TElOfficeBinaryXMLSignatureHandler binXmlHandler = ((TElOfficeBinaryXMLSignatureHandler)handler);
				this.prepareVerifier((TElXAdESVerifier)binXmlHandler.getXAdESProcessor());
				binXmlHandler.setCertStorage(this.certStorage);
				sigInfo.resultCode = OfficeDocs.validationStatusCode(binXmlHandler.validate());
				signerCertificate = binXmlHandler.getSignerCertificate();

				// Detailed validation result
				int k = 0, n = binXmlHandler.getSignedEntryCount();
				while (k < n) {
					OfficeSignedPartData part = (OfficeSignedPartData)sigInfo.extras.items.get(k);
					TSBOfficeBinaryEntryValidationStatus partBinStatus = binXmlHandler.getSignedEntry(k).getValidationStatus();
					int code;
					if (partBinStatus != null) {
						if (partBinStatus == TSBOfficeBinaryEntryValidationStatus.bevsValid) {
							code = 0;
						} else if (partBinStatus == TSBOfficeBinaryEntryValidationStatus.bevsInvalidSignature
								|| partBinStatus == TSBOfficeBinaryEntryValidationStatus.bevsInvalidDigest
								|| partBinStatus == TSBOfficeBinaryEntryValidationStatus.bevsEntryIsMissing) {
							code = 2;
						} else {
							code = 4;
						}
					} else {
						code = 4;
					}
					part.version = code;
					k++;
				}
			} else if (handler instanceof TElOpenOfficeSignatureHandler) {
				TElOpenOfficeSignatureHandler ooHandler = ((TElOpenOfficeSignatureHandler)handler);
				this.prepareVerifier((TElXAdESVerifier)ooHandler.getXAdESProcessor());
				ooHandler.setCertStorage(this.certStorage);
				TSBOpenOfficeSignatureValidationStatus ooStatus = ooHandler.validate();
				if (ooStatus != null) {
					if (ooStatus == TSBOpenOfficeSignatureValidationStatus.osvsValid) {
						res = 0;
					} else if (ooStatus == TSBOpenOfficeSignatureValidationStatus.osvsValidButNotEntries
							|| ooStatus == TSBOpenOfficeSignatureValidationStatus.osvsInvalidSignature
							|| ooStatus == TSBOpenOfficeSignatureValidationStatus.osvsInvalidReferenceDigest) {
						res = 2;
					} else if (ooStatus != TSBOpenOfficeSignatureValidationStatus.osvsNoCertificate) {
						res = 4;
					}
				} else {
					res = 4;
				}
				sigInfo.resultCode = res;
				signerCertificate = ooHandler.getSignerCertificate();

				// Detailed validation result
				int k = 0, n = ooHandler.getSignedEntryCount();
				while (k < n) {
					OfficeSignedPartData part = (OfficeSignedPartData)sigInfo.extras.items.get(k);
					TSBOpenOfficeEntryValidationStatus partOoStatus = ooHandler.getSignedEntry(k).getValidationStatus();
					int code;
					if (partOoStatus != null) {
						if (partOoStatus == TSBOpenOfficeEntryValidationStatus.oevsValid) {
							code = 0;
						} else if (partOoStatus == TSBOpenOfficeEntryValidationStatus.oevsInvalidSignature
								|| partOoStatus == TSBOpenOfficeEntryValidationStatus.oevsInvalidDigest
								|| partOoStatus == TSBOpenOfficeEntryValidationStatus.oevsEntryIsMissing) {
							code = 2;
						} else {
							code = 4;
						}
					} else {
						code = 4;
					}
					part.version = code;
					k++;
				}
			} else {
				signerCertificate = null;
			}
		} catch (Throwable ex) {
			// Any exception or error thrown during validation, including from the part loops, sets
			// result 4 instead of propagating.
			sigInfo.resultCode = 4;
		} finally {
			this.leaveCriticalSection();
		}
		// The certificate reported by the library after validation is applied over the one taken
		// from the store earlier.
		this.applySignerCertificate(sigInfo, signerCertificate);

		// Validating the XAdES properties
		TElXAdESVerifier verifier = getXAdESVerifier(handler);
		if (verifier != null) {
			this.raiseEvent(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterPrepareVerifier.XAdESVerifier") : ".AfterPrepareVerifier.XAdESVerifier", verifier);
			// XAdES properties are checked only for cryptographically valid signatures at a
			// supported level; failing that check downgrades the result to 2.
			if (sigInfo.resultCode == 0) {
				XAdESSignerBase.loadVerifierState(verifier, sigInfo);
				if (CodecUtils.isSupportedCode(sigInfo.level)) {
					if (!this.verifyXAdES(verifier, index, sigInfo, false, false)) {
						sigInfo.resultCode = 2;
					}
				}
			}
		} else {
			XAdESSignerBase.loadVerifierState(verifier, sigInfo);
		}

		// Letting the user cancel the operation once the signature has been validated
		this.resetSelection();
		this.applyOptions(CodecUtils.joinWithColon(sigInfo.tag, sigInfo.label), 0x00040000);

		boolean cancel[] = { false };
		this.finishSignature(index, CodecUtils.joinWithColon(sigInfo.tag, sigInfo.label), sigInfo.errorText, sigInfo.signatureValue, sigInfo.digestValue, sigInfo.resultCode, cancel);
		// A cancel request aborts with SpecificOperationException. validateAll does not catch it,
		// so the batch stops after the cleanup in its finally block.
		if (ValueUtils.unpackBoolRef(cancel)) {
			throw new SpecificOperationException(); // Operation cancelled
		}

		if (sigInfo.resultCode == 0) {
			// Signature is cryptographically valid
			this.resetSelection();
			this.applyOptions(CodecUtils.joinWithColon(sigInfo.tag, sigInfo.label), 0x00040000);

			// 'BeforeVerifyXAdES': getting information about the signature
			if (CodecUtils.isSupportedCode(sigInfo.level)) {
				this.raiseEvent(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeVerifyXAdES.Signature") : ".BeforeVerifyXAdES.Signature", handler);
				this.raiseEvent(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeVerifyXAdES.XAdESVerifier") : ".BeforeVerifyXAdES.XAdESVerifier", verifier);

				this.enterCriticalSection();
				try {
					this.verifyXAdES(verifier, index, sigInfo, v, true);
				} finally {
					this.leaveCriticalSection();
				}
			} else if (v) {
				this.enterCriticalSection();
				try {
					this.validateSignerCertificate(index, sigInfo, signerCertificate, certStore);
				} finally {
					this.leaveCriticalSection();
				}
			}
		}

		// Leaving batch mode when both the signature and its certificate failed validation
		if ((sigInfo.resultCode != 0) && (sigInfo.validityCode != 0)) {
			this.batchMode = false;
		}
	}
}
