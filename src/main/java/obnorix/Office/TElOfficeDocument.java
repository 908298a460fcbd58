/*
 * Wraps one opened office document behind a single facade. open reads the stream's first bytes to
 * find the container type and builds one of four format-specific documents. Every later call
 * (signing, encryption, flushing, queries) is forwarded to whichever of them is non-null, checked
 * in the order binary, OpenXML, XPS, OpenDocument. ZIP containers are sorted by their content: a
 * content-types part means an OPC package, which becomes XPS if its relationships carry the
 * fixed-representation type and OpenXML otherwise, while a manifest part means OpenDocument.
 * Temporary-stream requests from the inner documents come back through this object's two events.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.ZIP.SBZipUtils;
import obnorix.ZIP.TElZipReader;

public class TElOfficeDocument extends TSBBaseObject
{
	/**
	 * The four format documents are mutually exclusive: close nils all of them, and a successful
	 * open assigns exactly one, so the dispatch chains below never see two set at once.
	 */
	TElOfficeBinaryDocument FBinaryDocument;
	TElOpenOfficeDocument FOpenDocument;
	TElOfficeOpenXMLDocument FOpenXMLDocument;
	TElOfficeOpenXPSDocument FOpenXPSDocument;

	/**
	 * Caller-supplied callbacks for temporary streams; the inner documents reach them only through
	 * handleCreateTemporaryStream and handleCloseTemporaryStream.
	 */
	TSBOfficeCloseTemporaryStreamEvent FOnCloseTemporaryStream = new TSBOfficeCloseTemporaryStreamEvent();
	TSBOfficeCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBOfficeCreateTemporaryStreamEvent();
	
	public final int addSignature(TElOfficeCustomSignatureHandler signatureHandler)
	{
		return addSignature(signatureHandler, false);
	}

    /**
     * Each format accepts only its own handler type: binary needs a binary handler, OpenDocument
     * an OpenOffice handler, and both OpenXML and XPS take the OpenXML handler. A mismatch raises
     * the 733201 error, and no open document raises 733197. The inner document's return value is
     * passed through unchanged.
     */
    public final int addSignature(TElOfficeCustomSignatureHandler signatureHandler, boolean visible)
    {
        int result = 0;
        if (FBinaryDocument == null)
        {
            if (FOpenXMLDocument == null)
            {
                if (FOpenXPSDocument == null)
                {
                    if (FOpenDocument == null)
                        throw new EElOfficeDocumentError(733197,
                                "Operation is not supported for this document format");
                    else if (signatureHandler instanceof TElOpenOfficeCustomSignatureHandler)
                        result = FOpenDocument.addSignature((TElOpenOfficeCustomSignatureHandler) signatureHandler,
                                visible);
                    else
                        throw new EElOfficeDocumentError(733201, "Invalid signature handler");
                }
                else if (signatureHandler instanceof TElOfficeOpenXMLCustomSignatureHandler)
                    result = FOpenXPSDocument.addSignature((TElOfficeOpenXMLCustomSignatureHandler) signatureHandler,
                            visible);
                else
                    throw new EElOfficeDocumentError(733201, "Invalid signature handler");
            }
            else if (signatureHandler instanceof TElOfficeOpenXMLCustomSignatureHandler)
                result = FOpenXMLDocument.addSignature((TElOfficeOpenXMLCustomSignatureHandler) signatureHandler,
                        visible);
            else
                throw new EElOfficeDocumentError(733201, "Invalid signature handler");
        }
        else if (signatureHandler instanceof TElOfficeBinaryCustomSignatureHandler)
            result = FBinaryDocument.addSignature((TElOfficeBinaryCustomSignatureHandler) signatureHandler, visible);
        else
            throw new EElOfficeDocumentError(733201, "Invalid signature handler");

        return result;
    }

     /**
      * Forwarded to by the inner documents; when no caller method is assigned the request is
      * silently dropped.
      */
     public final void handleCloseTemporaryStream(DestructibleObject sender, TElStream streamToClose)
     {
         if (FOnCloseTemporaryStream.method.method != null)
             FOnCloseTemporaryStream.invoke(sender, streamToClose);
     }

     /**
      * Lets the caller supply a temporary stream of at least requiredSize through eventParams;
      * without an assigned method nothing is invoked and eventParams is left as the inner document
      * built it.
      */
     public final void handleCreateTemporaryStream(DestructibleObject sender, long requiredSize,
        TElOfficeCreateTemporaryStreamEventParams eventParams)
    {
        if (FOnCreateTemporaryStream.method.method != null)
            FOnCreateTemporaryStream.invoke(sender, requiredSize, eventParams);
    }

    /**
     * The stream is buffered in memory and opened as immutable, so the result can be read and
     * queried but not changed in place.
     */
    public final void open(InputStream input)
    {
        open(new TElMemoryStream(input), true, true);
    }

    /**
     * Input is buffered in memory with output attached, and the document is opened as mutable.
     */
    public final void open(InputStream input, OutputStream output)
    {
        open(new TElMemoryStream(input, output), true, false);
    }

    public final void open(String fileName)
    {
        open(fileName, false);
    }

    /**
     * readOnly picks the file mode ("r" or "rw") and is also passed as the immutable flag.
     * freeStreamOnError is true because this object created the file stream and must release it if
     * opening fails.
     */
    public final void open(String fileName, boolean readOnly)
    {
        close();
        open((readOnly == false) ? new TElFileStream(fileName, "rw", false) : new TElFileStream(fileName, "r", false),
                true, readOnly);
    }

    public final void open(TElStream input)
    {
        open(input, false, false);
    }

    public final void open(TElStream input, boolean freeStreamOnError)
    {
        open(input, freeStreamOnError, false);
    }

    /**
     * Any previously open document is released first, so a failed open leaves this object with no
     * document rather than the old one.
     */
    public final void open(TElStream input, boolean freeStreamOnError, boolean immutable)
    {
        OfficeNestedVars nestedVars = new OfficeNestedVars();
        TSBOfficeDocumentFormat format = TSBOfficeDocumentFormat.dfUnknown;
        close();
        // Detection restores the stream position, so each reader below starts from the same offset
        // the caller supplied.
        format = detectDocumentFormat(nestedVars, input);
        switch (format.fpcOrdinal())
        {
            // This ordinal is handled as a compound binary file; the binary document receives the
            // caller's stream and ownership flags directly.
            case 1:
                FBinaryDocument = new TElOfficeBinaryDocument();
                FBinaryDocument.open(input, freeStreamOnError, immutable);
                break;

            case 2:
            {
                // The offset is saved before the ZIP reader moves the stream so the package or
                // OpenDocument reader can be told where the archive begins.
                long startPos = input.getPosition();
                TElZipReader preopenedPackage = new TElZipReader(null);
                try
                {
                    // The archive directory is parsed once here, and the same reader is handed on
                    // below so the content checks and the final document share it.
                    preopenedPackage.open(input);
                }
                catch (Throwable e)
                {
                    // On a ZIP parse failure the reader is released, the caller's stream too when
                    // freeStreamOnError is set, and the original exception is rethrown.
                    Object[] tempVar = new Object[]{preopenedPackage};
                    SBUtils.freeAndNil(tempVar);
                    preopenedPackage = (TElZipReader) tempVar[0];
                    if (freeStreamOnError)
                    {
                        Object[] tempVar2 = new Object[]{input};
                        SBUtils.freeAndNil(tempVar2);
                        input = (TElStream) tempVar2[0];
                    }
                    throw e;
                }
                // An OPC package is recognised by its content-types part; otherwise the archive is
                // only accepted if it holds an OpenDocument manifest.
                if (preopenedPackage.getDirectory().entryWithPath("[Content_Types].xml") != null)
                {
                    TElOfficeZipPackage openXMLPackage = new TElOfficeZipPackage();
                    // The event objects name the handler methods by string and parameter types, so
                    // these must keep matching the signatures of handleCreateTemporaryStream and
                    // handleCloseTemporaryStream.
                    openXMLPackage.setOnCreateTemporaryStream(
                            new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream",
                                    new Class[]{DestructibleObject.class, long.class,
                                            TElOfficeCreateTemporaryStreamEventParams.class}));
                    openXMLPackage.setOnCloseTemporaryStream(
                            new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream",
                                    new Class[]{DestructibleObject.class, TElStream.class}));
                    try
                    {
                        openXMLPackage.open(input, startPos, freeStreamOnError, immutable, preopenedPackage);
                    }
                    catch (Throwable e)
                    {
                        // If the package fails to open, the half-built package is released before
                        // rethrowing.
                        Object[] tempVar = new Object[]{openXMLPackage};
                        SBUtils.freeAndNil(tempVar);
                        openXMLPackage = (TElOfficeZipPackage) tempVar[0];
                        throw e;
                    }
                    // Once the package is open its events are reset to empty ones, so later
                    // temporary-stream traffic goes through the document objects wired below
                    // instead.
                    openXMLPackage.setOnCreateTemporaryStream(new TSBOfficeCreateTemporaryStreamEvent());
                    openXMLPackage.setOnCloseTemporaryStream(new TSBOfficeCloseTemporaryStreamEvent());
                    // A root relationship of the XPS fixed-representation type marks the package
                    // as XPS; without it the package is treated as OpenXML.
                    if (openXMLPackage.getRelationships().getRelationshipByType(
                            "http://schemas.microsoft.com/xps/2005/06/fixedrepresentation") == null)
                    {
                        FOpenXMLDocument = new TElOfficeOpenXMLDocument();
                        FOpenXMLDocument.setOnCreateTemporaryStream(
                                new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream",
                                        new Class[]{DestructibleObject.class, long.class,
                                                TElOfficeCreateTemporaryStreamEventParams.class}));
                        FOpenXMLDocument.setOnCloseTemporaryStream(
                                new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream",
                                        new Class[]{DestructibleObject.class, TElStream.class}));
                        FOpenXMLDocument.open(openXMLPackage);
                    }
                    else
                    {
                        FOpenXPSDocument = new TElOfficeOpenXPSDocument();
                        FOpenXPSDocument.setOnCreateTemporaryStream(
                                new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream",
                                        new Class[]{DestructibleObject.class, long.class,
                                                TElOfficeCreateTemporaryStreamEventParams.class}));
                        FOpenXPSDocument.setOnCloseTemporaryStream(
                                new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream",
                                        new Class[]{DestructibleObject.class, TElStream.class}));
                        FOpenXPSDocument.open(openXMLPackage);
                    }
                }
                else
                {
                    // With neither a content-types part nor a manifest, the archive is rejected.
                    // The reader is freed, and the stream too when freeStreamOnError is set,
                    // before the 733199 error is thrown.
                    if (preopenedPackage.getDirectory().entryWithPath("/META-INF/manifest.xml") == null)
                    {
                        Object[] tempVar = new Object[]{preopenedPackage};
                        SBUtils.freeAndNil(tempVar);
                        preopenedPackage = (TElZipReader) tempVar[0];
                        if (freeStreamOnError)
                        {
                            Object[] tempVar2 = new Object[]{input};
                            SBUtils.freeAndNil(tempVar2);
                            input = (TElStream) tempVar2[0];
                        }
                        throw new EElOfficeDocumentError(733199, "Invalid document format");
                    }
                    FOpenDocument = new TElOpenOfficeDocument();
                    FOpenDocument.setOnCreateTemporaryStream(
                            new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream",
                                    new Class[]{DestructibleObject.class, long.class,
                                            TElOfficeCreateTemporaryStreamEventParams.class}));
                    FOpenDocument.setOnCloseTemporaryStream(
                            new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream",
                                    new Class[]{DestructibleObject.class, TElStream.class}));
                    // The OpenDocument reader gets the raw stream, the archive start offset and
                    // the already parsed reader.
                    FOpenDocument.open(input, startPos, freeStreamOnError, immutable, preopenedPackage);
                }
                break;
            }

            default:
                // Any other ordinal, including an undetected format, is rejected. The stream is
                // released only when the caller passed ownership through freeStreamOnError.
                if (freeStreamOnError)
                {
                    Object[] tempVar3 = new Object[]{input};
                    SBUtils.freeAndNil(tempVar3);
                    input = (TElStream) tempVar3[0];
                }
                throw new EElOfficeDocumentError(733199, "Invalid document format");
        }

    }

	// Peeks at the first 8 bytes to tell compound binary files from ZIP-based packages
	public static final TSBOfficeDocumentFormat detectDocumentFormat(OfficeNestedVars nestedVars, TElStream input)
	{
		TSBOfficeDocumentFormat result;

		int temp = 0;
		byte[] signatureBuffer = new byte[0];
		long startPosition = 0;

		result = TSBOfficeDocumentFormat.dfUnknown;
		// The signature buffer is sized to 8 bytes; the null guards below only matter if
		// ensureSize returns null.
		signatureBuffer = (byte[]) ArrayHelper.ensureSize(signatureBuffer, new byte[8], false, true);
		startPosition = input.getPosition();
		try
		{
			// A short read leaves the result unknown: a 5-byte stream gives temp 5, which differs
			// from 8, so neither signature is tested and open rejects the input.
			temp = input.read(signatureBuffer, 0, (signatureBuffer != null ? signatureBuffer.length : 0));
			if ((signatureBuffer != null ? signatureBuffer.length : 0) == temp)
			{
				// Either the release or the beta compound-file signature counts as binary; both
				// comparisons cover the whole 8-byte buffer.
				if (SBBufferUtils.compareMem(signatureBuffer, SBCompoundFile.CompoundFileSignature) ||
						SBBufferUtils.compareMem(signatureBuffer, SBCompoundFile.CompoundFileSignatureBeta))
					result = TSBOfficeDocumentFormat.dfBinary;
				else
				{
					// Only the first four bytes are read as a little-endian word for the ZIP
					// local-header check. Every ZIP-based format is reported as dfOpenXML here and
					// sorted out later in open.
					if (SBZipUtils.bufferToUINT32(signatureBuffer, 0) == SBZipUtils.ZIP_SIGNATURE_LOCAL_FILE_HEADER)
						result = TSBOfficeDocumentFormat.dfOpenXML;
				}
			}
		}
		finally
		{
			// Runs even when read throws, so the caller's stream is rewound to where detection
			// began.
			input.setPosition(startPosition);

			// The buffer is wrapped in a one-slot array so the shared release helper can dispose
			// of it.
			byte[][] signatureBuffers = new byte[1][];
			ArrayHelper.clearSlot(signatureBuffers, 0);
			signatureBuffers[0] = signatureBuffer;
			SBUtils.releaseArray(signatureBuffers);
		}
		return result;
	}

    /**
     * Static and independent of any open document; it only asks the default request factory to
     * pull the extra data out of an async state.
     */
    public static byte[] extractAdditionalDataFromAsyncState(TElDCAsyncState state)
    {
        return SBDCDef.defaultDCRequestFactory().extractAdditionalData(state);
    }


    public TElOfficeDocument()  {
	}

    /**
     * The argument is ignored, and this behaves exactly like the no-argument constructor.
     */
    public TElOfficeDocument(TSBBaseObject baseObject)  {
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
    public static void fpc_init_typed_consts_helper()  {
	}

    /**
     * The inner documents are released before the base teardown runs.
     */
    @Override
    public void Destroy() {
		close();
		super.Destroy();
	}
	
	/**
	 * Each field passes through a one-element array because Java cannot pass a field by reference.
	 * freeAndNil releases the object and nils the slot, which is written back, so all four fields
	 * end up null.
	 */
	public final void close()
	{
		Object[] tempVar = new Object[]{FBinaryDocument};
		SBUtils.freeAndNil(tempVar);
		FBinaryDocument = (TElOfficeBinaryDocument) tempVar[0];
		Object[] tempVar2 = new Object[]{FOpenXMLDocument};
		SBUtils.freeAndNil(tempVar2);
		FOpenXMLDocument = (TElOfficeOpenXMLDocument) tempVar2[0];
		Object[] tempVar3 = new Object[]{FOpenXPSDocument};
		SBUtils.freeAndNil(tempVar3);
		FOpenXPSDocument = (TElOfficeOpenXPSDocument) tempVar3[0];
		Object[] tempVar4 = new Object[]{FOpenDocument};
		SBUtils.freeAndNil(tempVar4);
		FOpenDocument = (TElOpenOfficeDocument) tempVar4[0];
		
	}
	
	/**
	 * Uses the same handler-type pairing and error codes as addSignature. It goes to whichever
	 * document is open now, so it expects the same document that started the asynchronous signing.
	 */
	public final void completeAsyncSign(TElOfficeCustomSignatureHandler signatureHandler, TElDCAsyncState state)
	{
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
						throw new EElOfficeDocumentError(733197,
								"Operation is not supported for this document format");
					else
					{
						if (signatureHandler instanceof TElOpenOfficeCustomSignatureHandler)
							FOpenDocument.completeAsyncSign((TElOpenOfficeCustomSignatureHandler) signatureHandler,
									state);
						else
							throw new EElOfficeDocumentError(733201, "Invalid signature handler");
					}
				}
				else
				{
					if (signatureHandler instanceof TElOfficeOpenXMLCustomSignatureHandler)
						FOpenXPSDocument.completeAsyncSign((TElOfficeOpenXMLCustomSignatureHandler) signatureHandler,
								state);
					else
						throw new EElOfficeDocumentError(733201, "Invalid signature handler");
				}
			}
			else
			{
				if (signatureHandler instanceof TElOfficeOpenXMLCustomSignatureHandler)
					FOpenXMLDocument.completeAsyncSign((TElOfficeOpenXMLCustomSignatureHandler) signatureHandler,
							state);
				else
					throw new EElOfficeDocumentError(733201, "Invalid signature handler");
			}
		}
		else
		{
			if (signatureHandler instanceof TElOfficeBinaryCustomSignatureHandler)
				FBinaryDocument.completeAsyncSign((TElOfficeBinaryCustomSignatureHandler) signatureHandler, state);
			else
				throw new EElOfficeDocumentError(733201, "Invalid signature handler");
		}
		
	}
	
	public final void decryptTo(TElStream output)
	{
		// getIsEncrypted only reports true for binary or OpenDocument content. For an OpenXML or
		// XPS document, or none at all, this check throws the 733196 error before the format
		// dispatch is reached.
		if (getIsEncrypted() == false)
			throw new EElOfficeDocumentError(733196,
					"Document is not encrypted");
		if (FBinaryDocument == null)
		{
			if (FOpenDocument == null)
				throw new EElOfficeDocumentError(733197,
						"Operation is not supported for this document format");
			else
				FOpenDocument.decryptTo(output);
		}
		else
			FBinaryDocument.decryptTo(output);
		
	}
	
	/**
	 * Only binary, OpenXML and OpenDocument are served; an XPS document or no document raises the
	 * 733197 error.
	 */
	public final void encryptTo(TElStream output)
	{
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenDocument == null)
					throw new EElOfficeDocumentError(733197,
							"Operation is not supported for this document format");
				else
					FOpenDocument.encryptTo(output);
			}
			else
				FOpenXMLDocument.encryptTo(output);
		}
		else
			FBinaryDocument.encryptTo(output);
		
	}
	
	/**
	 * All four formats are served; with nothing open the 733197 error is raised.
	 */
	public final void flush()
	{
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
						throw new EElOfficeDocumentError(733197,
								"Operation is not supported for this document format");
					else
						FOpenDocument.flush();
				}
				else
					FOpenXPSDocument.flush();
			}
			else
				FOpenXMLDocument.flush();
		}
		else
			FBinaryDocument.flush();
		
	}
	
	public TElOfficeBinaryDocument getBinaryDocument()
	{
		return FBinaryDocument;
	}
	
	/**
	 * A binary document reports its own format value, while the three package formats map to fixed
	 * constants. With nothing open the result stays dfUnknown.
	 */
	public final TSBOfficeDocumentFormat getDocumentFormat()
	{
		TSBOfficeDocumentFormat result;
		result = TSBOfficeDocumentFormat.dfUnknown;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
						result = TSBOfficeDocumentFormat.dfUnknown;
					else
						result = TSBOfficeDocumentFormat.dfOpenDocument;
				}
				else
					result = TSBOfficeDocumentFormat.dfOpenXPS;
			}
			else
				result = TSBOfficeDocumentFormat.dfOpenXML;
		}
		else
			result = FBinaryDocument.getDocumentFormat();
		return result;
	}
	
	/**
	 * Returns false rather than throwing when nothing is open.
	 */
	public final boolean getEncryptable()
	{
		boolean result = false;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
						result = false;
					else
						result = FOpenDocument.getEncryptable();
				}
				else
					result = FOpenXPSDocument.getEncryptable();
			}
			else
				result = FOpenXMLDocument.getEncryptable();
		}
		else
			result = FBinaryDocument.getEncryptable();
		return result;
	}
	
	/**
	 * XPS is not consulted, so an XPS document or no document yields null.
	 */
	public final TElOfficeCustomEncryptionHandler getEncryptionHandler()
	{
		TElOfficeCustomEncryptionHandler result = null;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenDocument == null)
					result = null;
				else
					result = FOpenDocument.getEncryptionHandler();
			}
			else
				result = FOpenXMLDocument.getEncryptionHandler();
		}
		else
			result = FBinaryDocument.getEncryptionHandler();
		return result;
	}
	
	/**
	 * Only binary and OpenDocument are asked; OpenXML, XPS or no document give false.
	 */
	public final boolean getIsEncrypted()
	{
		boolean result = false;
		if (FBinaryDocument == null)
		{
			if (FOpenDocument == null)
				result = false;
			else
				result = FOpenDocument.getIsEncrypted();
		}
		else
			result = FBinaryDocument.getIsEncrypted();
		return result;
	}
	
	/**
	 * True exactly when the active document reports at least one signature handler; with nothing
	 * open the count is 0, so the result is false.
	 */
	public final boolean getIsSigned()
	{
		boolean result = false;
		result = getSignatureHandlerCount() > 0;
		return result;
	}
	
	/**
	 * A new event object is returned, filled from the stored one through fpcDeepCopy, so the
	 * caller never holds the field object itself.
	 */
	public TSBOfficeCloseTemporaryStreamEvent getOnCloseTemporaryStream()
	{
		TSBOfficeCloseTemporaryStreamEvent result = null;
		result = new TSBOfficeCloseTemporaryStreamEvent();
		FOnCloseTemporaryStream.fpcDeepCopy(result);
		return result;
	}
	
	public TSBOfficeCreateTemporaryStreamEvent getOnCreateTemporaryStream()
	{
		TSBOfficeCreateTemporaryStreamEvent result = null;
		result = new TSBOfficeCreateTemporaryStreamEvent();
		FOnCreateTemporaryStream.fpcDeepCopy(result);
		return result;
	}
	
	public TElOpenOfficeDocument getOpenDocument()
	{
		return FOpenDocument;
	}
	
	public TElOfficeOpenXMLDocument getOpenXMLDocument()
	{
		return FOpenXMLDocument;
	}
	
	public TElOfficeOpenXPSDocument getOpenXPSDocument()
	{
		return FOpenXPSDocument;
	}
	
	public final boolean getSignable()
	{
		boolean result = false;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
						result = false;
					else
						result = FOpenDocument.getSignable();
				}
				else
					result = FOpenXPSDocument.getSignable();
			}
			else
				result = FOpenXMLDocument.getSignable();
		}
		else
			result = FBinaryDocument.getSignable();
		return result;
	}
	
	/**
	 * Unlike the other operations, having no document raises the out-of-bounds error 733187 with
	 * the index, not the unsupported-format error. Range checks for an open document are left to
	 * that document's accessor.
	 */
	public final TElOfficeCustomSignatureHandler getSignatureHandler(int signatureIndex)
	{
		TElOfficeCustomSignatureHandler result = null;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
						throw new EElOfficeDocumentError(733187,
								"Index out of bounds (%d)", signatureIndex);
					else
						result = FOpenDocument.getSignatureHandler(signatureIndex);
				}
				else
					result = FOpenXPSDocument.getSignatureHandlers(signatureIndex);
			}
			else
				result = FOpenXMLDocument.getSignatureHandlers(signatureIndex);
		}
		else
			result = FBinaryDocument.getSignatureHandler(signatureIndex);
		return result;
	}
	
	/**
	 * Returns 0 rather than throwing when nothing is open, which is what getIsSigned relies on.
	 */
	public final int getSignatureHandlerCount()
	{
		int result = 0;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
						result = 0;
					else
						result = FOpenDocument.getSignatureHandlerCount();
				}
				else
					result = FOpenXPSDocument.getSignatureHandlerCount();
			}
			else
				result = FOpenXMLDocument.getSignatureHandlerCount();
		}
		else
			result = FBinaryDocument.getSignatureHandlerCount();
		return result;
	}
	
	/**
	 * The index is passed through unchecked; the active document validates it.
	 */
	public final void removeSignature(int signatureIndex)
	{
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
						throw new EElOfficeDocumentError(733197,
								"Operation is not supported for this document format");
					else
						FOpenDocument.removeSignature(signatureIndex);
				}
				else
					FOpenXPSDocument.removeSignature(signatureIndex);
			}
			else
				FOpenXMLDocument.removeSignature(signatureIndex);
		}
		else
			FBinaryDocument.removeSignature(signatureIndex);
		
	}
	
	/**
	 * Only binary, OpenXML and OpenDocument accept a handler; with XPS open or nothing open the
	 * 733197 error is raised.
	 */
	public final void setEncryptionHandler(TElOfficeCustomEncryptionHandler value)
	{
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenDocument == null)
					throw new EElOfficeDocumentError(733197,
							"Operation is not supported for this document format");
				else
					FOpenDocument.setEncryptionHandler(value);
			}
			else
				FOpenXMLDocument.setEncryptionHandler(value);
		}
		else
			FBinaryDocument.setEncryptionHandler(value);
		
	}
	
	/**
	 * The stored event object is kept and filled from the argument through fpcDeepCopy, so a null
	 * argument raises NullPointerException.
	 */
	public void setOnCloseTemporaryStream(TSBOfficeCloseTemporaryStreamEvent newOnCloseTemporaryStream)
	{
		newOnCloseTemporaryStream.fpcDeepCopy(FOnCloseTemporaryStream);
		
	}
	
	/**
	 * Same fill-in-place pattern as the close-stream setter. The new callback is read by
	 * handleCreateTemporaryStream the next time it is invoked.
	 */
	public void setOnCreateTemporaryStream(TSBOfficeCreateTemporaryStreamEvent newOnCreateTemporaryStream)
	{
		newOnCreateTemporaryStream.fpcDeepCopy(FOnCreateTemporaryStream);
		
	}
}
