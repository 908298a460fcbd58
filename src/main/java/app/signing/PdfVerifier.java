package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;
import obnorix.PDF.TSBPDFDecryptionInfoNeededEvent;

/**
 * Verifies, exports and removes PDF signatures. verify() and a removeSignature call outside view
 * mode each open and close the input themselves. enterViewMode/exitViewMode keep one document open
 * across several calls.
 */
public final class PdfVerifier extends PdfSignatureProcessor
{
    // Determines whether the verifier is in edit (true) or view-only (false) mode

    public boolean editMode;

    /**
     * Creates a new instance of the PdfVerifier class.
     */
    public PdfVerifier(Object _parentObject, Object _mainObject)
    {
        super(_parentObject, _mainObject);

        // Only a parent that implements PDFVerifierEvents becomes the event listener. Otherwise the
        // inherited listener is left as it is.
        if (_parentObject instanceof PDFVerifierEvents)
            eventListener = (PDFVerifierEvents)(_parentObject);

        componentName = "PDFVerifier";
        // Starts with autoValidate true and editMode false.
        this.resetState();
    }

    // Removes the signature with the given label, or all the signatures if the label is empty.
    // In view mode the opened document is changed; otherwise the input document is opened and closed here.
    //
    // Parameters:
    //   signatureLabel
    //     The label of the digital signature to be removed.
    //   removeMode
    //     Determines how to handle signature removal.
    public final void removeSignature(String signatureLabel, int removeMode)
    {
        if (viewMode)
        {
            if (!editMode)
                ValueUtils.throwError(0x190000C, "The component is not in edit mode");

            if (pdfDocument.getSignatureCount() == 0)
                ValueUtils.throwError(0x1900008, "The document is not signed");

            // The index found in the signatures list is used directly on the document, so the two
            // counts must match.
            if (pdfDocument.getSignatureCount() != signatures.items.size())
                ValueUtils.throwError(0x100003, "Inconsistent state");

            // Map the removal mode to the document's removal mode
            int secRemoveMode = 0;
            // removeMode 2 maps to 1 and 3 maps to 2. Any other value, including 0 and 1, maps to
            // 0.
            if (removeMode == 2)
                secRemoveMode = 1;
            else
                if (removeMode == 3)
                    secRemoveMode = 2;

            if (!ValueUtils.isNullOrEmpty(signatureLabel))
            {
                int signatureIndex = signatures.indexOf(CodecUtils.toSequenceName(signatureLabel));

                if (signatureIndex < 0)
                    ValueUtils.throwError(0x100001, "Invalid entity label");
                else
                    if (((signatureIndex >= 0)) &&
                          (pdfDocument.getSignatureCount() <= signatureIndex))
                        ValueUtils.throwError(0x100001, "Index out of bounds");

                // Built before deleteAt because the entry is gone afterwards.
                String policyLabel = CodecUtils.joinWithColon(signatures.getEntry(signatureIndex).policyTag,
                        signatures.getEntry(signatureIndex).policyName);

                pdfDocument.removeSignature(signatureIndex, (short)(secRemoveMode));
                // Keeps the signatures list aligned index for index with the document.
                signatures.deleteAt(signatureIndex);

                // Walks backwards so deleteAt does not shift entries that have not been checked
                // yet.
                for (int i = labelEntries.items.size() - 1; i >= 0; i--)
                {
                    if (SBStrUtils.stringEquals(policyLabel, labelEntries.getEntry(i).policyTag))
                        labelEntries.deleteAt(i);
                }
            }
            else
            {
                // Always removes index 0, because each removal shifts the rest down. An empty
                // label therefore removes every signature.
                while (pdfDocument.getSignatureCount() > 0)
                    pdfDocument.removeSignature(0, (short)(secRemoveMode));

                signatures.clearElements();
                labelEntries.clearElements();
            }
        }
        else
        {
            outputBytes = ValueUtils.createBytes(0, null);
            resetRequired = false;

            // Opened with openMode true so that closeDocument(true) in the finally block writes
            // the changed document. The close uses true even when an earlier step throws.
            openDocument(true);
            try
            {
                decryptAndLoad();
                loadPagesAndAttachments();
                loadSignatures();
                notifyDocumentLoaded();

                if (autoValidate &&
                    (signatures.items.size() > 0))
                    validateSignatures();

                // Checked only after loading and optional validation have run.
                if (pdfDocument.getSignatureCount() == 0)
                    ValueUtils.throwError(0x1900008, "The document is not signed");

                // Map the removal mode to the document's removal mode
                int secRemoveMode = 0;
                if (removeMode == 2)
                    secRemoveMode = 1;
                else
                    if (removeMode == 3)
                        secRemoveMode = 2;

                if (!ValueUtils.isNullOrEmpty(signatureLabel))
                {
                    int signatureIndex = signatures.indexOf(CodecUtils.toSequenceName(signatureLabel));

                    if (signatureIndex < 0)
                        ValueUtils.throwError(0x100001, "Invalid entity label");
                    else
                        if (((signatureIndex >= 0)) &&
                              (pdfDocument.getSignatureCount() <= signatureIndex))
                            ValueUtils.throwError(0x100001, "Index out of bounds");

                    pdfDocument.removeSignature(signatureIndex, (short)(secRemoveMode));
                }
                else
                {
                    while (pdfDocument.getSignatureCount() > 0)
                        pdfDocument.removeSignature(0, (short)(secRemoveMode));
                }
            } finally
            {
                // Resources are released before the document is closed.
                releaseResources();
                closeDocument(true);
            }
        }
    }

    /**
     * Opens the document for processing.
     *
     * Parameters:
     *   openMode
     *     Specifies whether the document is opened for signing (editing). For verification purposes the parameter should be set to false.
     */
    public final void openDocument(boolean openMode)
    {
        // Prepare the input stream for reading
        if (openMode)
        {
            // Edit mode leaves the choice of source and any temporary files to openSourceStream.
            // Files listed in tempFileNames are deleted in closeDocument.
            temporaryStream =
                    PdfUtils.openSourceStream(inputFileName, inputStream,
                            inputData, tempPath, tempFileNames);
            ownsStream = true;
        }
        else
        {
            // Exactly one of filename and stream may be given. inputData is used only when both
            // are absent.
            if ((ValueUtils.isNullOrEmpty(inputFileName)) && (inputStream == null) &&
                  ((inputData == null) || ((inputData.length == 0))))
                ValueUtils.throwError(0x100002, "Neither input filename nor an input stream have been provided");

            if ((!ValueUtils.isNullOrEmpty(inputFileName)) && (inputStream != null))
                ValueUtils.throwError(0x100002, "Either input filename or input stream should be specified, but not both");

            if (!ValueUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
                ValueUtils.throwError(0x1900001, "The input file does not exist");

            // Priority is filename, then stream, then inputData. A filename wins even when
            // inputData is also set.
            if (!ValueUtils.isNullOrEmpty(inputFileName))
                temporaryStream = new TElFileStream(inputFileName, 66);
            else
                if (inputStream != null)
                    temporaryStream =
                            (ValueUtils.isNullOrEmpty(tempPath)) ?
                                    new TElMemoryStream(inputStream)
                                    : new TElTempFileStream(tempPath, inputStream);
                else
                    temporaryStream = CodeUtils.toMemoryStream(inputData);

            ownsStream = true;
        }

        // Load the document
        editMode = openMode;
        pdfDocument = new TElPDFDocument();
        try
        {
            pdfDocument.setDecryptionMode((short)(2));
            pdfDocument.setOwnActivatedSecurityHandlers(true);
            // All handlers are attached before open(), so they are in place while the file is
            // being parsed.
            pdfDocument.setOnDecryptionInfoNeeded(new TSBPDFDecryptionInfoNeededEvent(this));
            pdfDocument.setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            pdfDocument.getPDFFile().setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));

            // A null componentName gives names that start with the dot.
            fireIntercept(0, (componentName != null) ?
                                            componentName + ".BeforeOpenDocument.PDFDocument" :
                                            ".BeforeOpenDocument.PDFDocument", pdfDocument);
            pdfDocument.open(temporaryStream);
            fireIntercept(0, (componentName != null) ?
                                            componentName + ".AfterOpenDocument.PDFDocument" :
                                            ".AfterOpenDocument.PDFDocument", pdfDocument);
        }
        catch (Exception E)
        {
            // On a failed open the document is dropped. The view-mode stream is closed, or the
            // edit-mode stream is finished without saving, and the error is rethrown with a
            // message.
            pdfDocument = null;
            cachedInfo = null;

            if (!openMode)
            {
                if ((ownsStream) && (temporaryStream != null))
                    temporaryStream.close();

                temporaryStream = null;
                ownsStream = false;
            }
            else
                finishStream(false);

            CodeUtils.throwWithMessage(E, "Failed to load the file");
        }
    }

    /**
     * Closes the document.
     *
     * Parameters:
     *   closeMode
     *     Specifies whether the document is closed after editing or viewing. For verification purposes the parameter should be set to false.
     */
    public final void closeDocument(boolean closeMode)
    {
        try
        {
            // The reassemble mode matters only when changes are written.
            if (closeMode)
                updateReassembleMode();

            pdfDocument.close(closeMode);
        }
        catch (Exception E)
        {
            // After a failed close, the finally block finishes the stream without saving.
            closeMode = false;
            CodeUtils.throwWithMessage(E, "Operation failed");
        } finally
        {
            // Runs on every path, so the document is never left half-open after this call.
            pdfDocument = null;
            cachedInfo = null;

            // The cleanup follows editMode, the mode the document was opened in, not closeMode.
            if (editMode)
                finishStream(closeMode);
            else
            {
                if ((ownsStream) && (temporaryStream != null))
                    temporaryStream.close();

                temporaryStream = null;
                ownsStream = false;
            }

            // Temporary files are deleted on success and on failure.
            PdfUtils.deleteListedFiles(tempFileNames);
        }
    }

    /**
     * This method opens and decrypts the document and prepares the component to work on it.
     *
     * Parameters:
     *   editMode
     *     Specifies whether the document is to be opened for editing (true) or for viewing only (false).
     */
    public final void enterViewMode(boolean editMode)
    {
        if (viewMode)
            ValueUtils.throwError(0x100003, "The component is already in view mode");

        boolean opened = false;
        try
        {
            outputBytes = ValueUtils.createBytes(0, null);

            openDocument(editMode);
            opened = true;
            decryptAndLoad();
            loadPagesAndAttachments();
            loadSignatures();
            notifyDocumentLoaded();

            if (autoValidate &&
                (signatures.items.size() > 0))
                validateSignatures();

            // Set only after every load step succeeded, so a failed call leaves the component out
            // of view mode.
            viewMode = true;
        }
        catch (OperationException Ex)
        {
            // OperationException passes through unchanged; other exceptions are wrapped.
            throw Ex;
        }
        catch (Exception E)
        {
            CodeUtils.throwWithMessage(E, "Operation failed");
        }
        finally
        {
            // A document opened here but not taken into view mode is closed without saving.
            if (opened && !viewMode)
            {
                releaseResources();
                closeDocument(false);
            }
        }
    }

    /**
     * This method closes the document opened by enterViewMode and leaves the view mode.
     *
     * Parameters:
     *   saveChanges
     *     Passed on to closeDocument; true is only allowed in edit mode.
     */
    public final void exitViewMode(boolean saveChanges)
    {
        if (pdfDocument == null)
            ValueUtils.throwError(0x100003, "The document is not opened");

        if (!viewMode)
            ValueUtils.throwError(0x100003, "The component is not in view mode");

        // Saving is allowed only for a document opened in edit mode.
        if ((saveChanges) && (!editMode))
            ValueUtils.throwError(0x190000C, "The component is not in edit mode");

        try
        {
            outputBytes = ValueUtils.createBytes(0, null);

            try
            {
                closeDocument(saveChanges);
            } finally
            {
                // viewMode is cleared and resources are released even when closing fails.
                viewMode = false;
                releaseResources();
            }
        }
        catch (OperationException Ex)
        {
            throw Ex;
        }
        catch (Exception E)
        {
            CodeUtils.throwWithMessage(E, "Operation failed");
        }
    }

    /**
     * Exports the signed version of the specified document signature.
     *
     * Parameters:
     *   signatureLabel
     *     The label of the digital signature whose signed version to export.
     */
    public final void exportSignedVersion(String signatureLabel)
    {
        if (pdfDocument == null)
            ValueUtils.throwError(0x100003, "The document is not opened");

        int signatureIndex = signatures.indexOf(CodecUtils.toSequenceName(signatureLabel));
        if (signatureIndex < 0)
            ValueUtils.throwError(0x100001, "Invalid entity label");
        else
            if (((signatureIndex < 0)) || (signatureIndex >= signatures.items.size()))
                ValueUtils.throwError(0x100001, "Index out of bounds");

        if ((signatureIndex < 0) || (signatureIndex >= signatures.items.size()))
            ValueUtils.throwError(0x100001, "Index out of bounds");

        String fileName = null;

        // Write the signed version into memory or into a temporary file
        
        TElStream signedDocumentStream = null;
        // With no tempPath the signed version is kept in memory; otherwise it goes to a unique
        // file under tempPath.
        if (ValueUtils.isNullOrEmpty(tempPath))
            signedDocumentStream = new TElMemoryStream();
        else
        {
            fileName = PdfUtils.createUniqueTempPath(tempPath);
            signedDocumentStream = new TElFileStream(fileName, 65);
        }

        try
        {
            pdfDocument.getSignatureEntry(signatureIndex).getSignedVersion(signedDocumentStream);

            // Copy the signed version to the configured output
            outputBytes = CodeUtils.saveStream(signedDocumentStream, outputFormat, outputStream, tempPath);
        } finally
        {
            // The stream is closed before its file is deleted, and both steps run even when the
            // export fails.
            signedDocumentStream.close();

            if (!ValueUtils.isNullOrEmpty(fileName))
                SBUtils.deleteFile(fileName);
        }
    }

    /**
     * Opens the input document, loads its signatures, validates them if autoValidate is set, and closes the document.
     */
    public final void verify()
    {
        outputBytes = ValueUtils.createBytes(0, null);
        resetRequired = false;

        // Opened with false so the closeDocument(false) below never writes changes.
        openDocument(false);
        try
        {
            decryptAndLoad();
            loadPagesAndAttachments();
            loadSignatures();
            notifyDocumentLoaded();

            if (autoValidate &&
                (signatures.items.size() > 0))
                validateSignatures();
        } finally
        {
            releaseResources();
            closeDocument(false);
        }
    }

    /**
     * Resets the state of the object.
     */
    public final void resetState()
    {
        autoValidate = true;
        editMode = false;
    }

    @Override
    public final String getProperty(String name)
    {
        return super.getProperty(name);
    }

    @Override
    public final void setProperty(String name, String _value)
    {
        super.setProperty(name, _value);
    }

    @Override
    public final void reset5()
        throws ClassNotFoundException
    {
        super.reset5();

        // Restores the same defaults as resetState.
        autoValidate = true;
        editMode = false;
    }
}
