package obnorix.PDF;

import runtime.AnsiString;
import runtime.ArrayHelper;
import runtime.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

/**
 * Represents a PDF document.
 */
public class TElPDFDocument extends TSBBaseObject 
{
	protected TSBPDFCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();
	protected TSBPDFBeforeSignDocumentEvent FOnBeforeSign = new TSBPDFBeforeSignDocumentEvent();
	protected TSBBoolean FDestroyTempStream = new TSBBoolean();
	protected ArrayList FSignatureEntries = new ArrayList();
	protected ArrayList FRemovedSignatures = new ArrayList();
	protected TElPDFFile FPDFFile = new TElPDFFile(null);
	protected TElStream FStream = null;
	protected TElPDFSecurityHandler FHandler = null;
	protected boolean FDecrypted = false;
	protected int FDecryptedObjectsCount = 0;
	protected boolean FSignAndEncrypt = false;
	protected boolean FOpened = false;
	protected TElStream FRealStream = null;
	protected TElStream FTempStream = null;
	protected boolean FSignatureUpdatePerformed;
	protected boolean FDocChangedBySecHandler;
	protected short FDecryptionMode;
	protected int FLastObjectNum;

	/**
	 * Closes the document.
	 * @param reassemble Determines whether the document should be reassembled.
	 */
	public final void close(boolean reassemble)
	{
		CloseVars vars = new CloseVars();
		vars.owner = this;
		// A closed document skips everything below, so calling close a second time does nothing.
		if (vars.owner.FOpened)
		{
			SBUtils.checkLicenseKey();
			if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5))
			{
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
			}
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			if (reassemble)
			{
				if ((vars.owner.getAssemblyOptions() & 4) == 4)
				{
					vars.owner.FPDFFile.setSplitHybridReferenceSection(true);
				}
				if (!vars.owner.FSignatureUpdatePerformed)
				{
					vars.owner.FPDFFile.setOnProgress(new TSBPDFProgressEvent(vars.owner, "handlePDFFileProgress", new Class[]{DestructibleObject.class, int.class}));
					boolean calculated = false;
					boolean toSign = false;
					if ((vars.owner.FSignatureEntries.getCount() > 0) || (vars.owner.FRemovedSignatures.getCount() > 0))
					{
						for (int i = 0, stop = vars.owner.FSignatureEntries.getCount() - 1; i <= stop; i++)
						{
							if (((TElPDFSignature)vars.owner.FSignatureEntries.getItem(i)).FCalculated)
							{
								calculated = true;
								break;
							}
						}
						// If any signature is already calculated, the changes are appended so the
						// signed bytes stay as they are; otherwise the whole file is rebuilt.
						vars.owner.FPDFFile.setAssembleType(calculated ? TPDFAssembleType.atAppendChanges : TPDFAssembleType.atReassemble);
						for (int i = 0, stop = vars.owner.FSignatureEntries.getCount() - 1; i <= stop; i++)
						{
							if (!((TElPDFSignature)vars.owner.FSignatureEntries.getItem(i)).FCalculated)
							{
								toSign = true;
								break;
							}
						}
						// Only the first entry's signature type is checked; type 2 requires the
						// document to pass the MDP check and be normalized before signing.
						if (toSign && ((TElPDFSignature)vars.owner.FSignatureEntries.getItem(0)).getSignatureType() == 2)
						{
							if (!vars.owner.documentSupportsMDP())
							{
								throw new EElPDFDocumentError(720968, "Unsupported document format");
							}
							vars.owner.normalizeDocumentForMDP();
						}
						// Unless signing together with encryption, any signature entry forces
						// appending, which overrides the choice made above.
						if ((!vars.owner.FSignAndEncrypt) && (vars.owner.FSignatureEntries.getCount() > 0))
						{
							vars.owner.FPDFFile.setAssembleType(TPDFAssembleType.atAppendChanges);
						}
					}
					else
					{
						vars.owner.FPDFFile.setAssembleType(TPDFAssembleType.atReassemble);
					}
					boolean refreshed = vars.owner.refreshAttachedFiles();
					// Re-encryption is needed only for a decrypted document that still has an
					// uncalculated signature, or when the decryption mode is 2.
					boolean needEncrypt = vars.owner.FDecrypted;
					if (needEncrypt)
					{
						needEncrypt = false;
						for (int i = 0, stop = vars.owner.FSignatureEntries.getCount() - 1; i <= stop; i++)
						{
							if (!((TElPDFSignature)vars.owner.FSignatureEntries.getItem(i)).FCalculated)
							{
								needEncrypt = true;
								break;
							}
						}
						if ((!needEncrypt) && (vars.owner.FDecryptionMode == 2))
						{
							needEncrypt = true;
						}
					}
					if (needEncrypt)
					{
						// Re-encryption only goes ahead in decryption mode 2; any other mode fails
						// here.
						if (vars.owner.FDecryptionMode != 2)
						{
							throw new EElPDFDocumentError(721173, "Invalid decryption mode");
						}
						vars.owner.enumerateStringsAndStreams(new TSBPDFCallbackFunc(vars.owner, "encryptCallback", new Class[]{TElPDFObject.class}), true, false, 0, false, null, false);
						vars.owner.enumerateStringsAndStreams(new TSBPDFCallbackFunc(vars.owner, "encryptCallback", new Class[]{TElPDFObject.class}), false, true, vars.owner.FDecryptedObjectsCount, true, null, false);
					}
					TElPDFObject o;
					do
					{
						if (vars.owner.FPDFFile.getAssembleType().fpcOrdinal() == 1)
						{
							// Drops the Prev entry so the saved trailer does not point back to an
							// earlier cross-reference section.
							o = vars.owner.FPDFFile.getTrailer().getItemByName("Prev");
							if (o != null)
							{
								vars.owner.FPDFFile.getTrailer().remove(o);
							}
							// With no signatures to add or remove, this is the only save performed
							// on this branch.
							if ((vars.owner.FSignatureEntries.getCount() == 0) && (vars.owner.FRemovedSignatures.getCount() == 0))
							{
								if (needEncrypt)
								{
									vars.owner.FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc());
								}
								vars.owner.FPDFFile.save();
							}
							break;
						}
					}
					while (false);
					// Each single-pass block can reload the file, so the file may be reloaded more
					// than once.
					do
					{
						if ((vars.owner.FPDFFile.getAssembleType().fpcOrdinal() == 0) && refreshed)
						{
							reloadPDFFile(vars, true, needEncrypt);
						}
					}
					while (false);
					do
					{
						if ((vars.owner.FPDFFile.getAssembleType().fpcOrdinal() == 0) && vars.owner.FDocChangedBySecHandler)
						{
							reloadPDFFile(vars, true, needEncrypt);
						}
					}
					while (false);
					// True only when the first signature entry is already calculated.
					boolean firstSig = (vars.owner.FSignatureEntries.getCount()) > 0 && ((TElPDFSignature)vars.owner.FSignatureEntries.getItem(0)).FCalculated;
					do
					{
						// Switches to a full rebuild when the encryption state changes without
						// re-encryption, or when a rebuild is prompted and the first signature is
						// still uncalculated.
						if (((((vars.owner.FSignAndEncrypt || vars.owner.FDecrypted) && (!needEncrypt)) || (vars.owner.FPDFFile.getPromptReassemble() && (firstSig == false))) && (vars.owner.FPDFFile.getAssembleType().fpcOrdinal() == 0)))
						{
							if (needEncrypt)
							{
								vars.owner.FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc());
							}
							vars.owner.FPDFFile.setAssembleType(TPDFAssembleType.atReassemble);
							o = vars.owner.FPDFFile.getTrailer().getItemByName("Prev");
							if (o != null)
							{
								vars.owner.FPDFFile.getTrailer().remove(o);
							}
							reloadPDFFile(vars, true, needEncrypt);
						}
					}
					while (false);
					// Deleted signatures are removed before the signing loop, so they are not
					// written again.
					vars.owner.removeDeletedSignatures();
					ArrayList signatures = new ArrayList();
					ArrayList buf = null;
					try
					{
						// Only uncalculated signatures are signed, one save each, in list order.
						for (int i = 0, stop = vars.owner.FSignatureEntries.getCount() - 1; i <= stop; i++)
						{
							if (!((TElPDFSignature)vars.owner.FSignatureEntries.getItem(i)).FCalculated)
							{
								signatures.add(vars.owner.FSignatureEntries.getItem(i));
							}
						}
						for (int i = 0, stop = signatures.getCount() - 1; i <= stop; i++)
						{
							if (toSign)
							{
								// The root count is taken before precalculation so the decrypt and
								// encrypt passes cover the same objects.
								int rootCount = (int)vars.owner.getDocumentRoot().getCount();
								if (vars.owner.FSignAndEncrypt || needEncrypt)
								{
									o = vars.owner.FPDFFile.getTrailer().getItemByName("Root");
									if (o != null)
									{
										if (buf == null)
										{
											// objects that must stay decrypted while the signature is prepared
											buf = new ArrayList();
											// Resolves the reference so the Root dictionary itself
											// is kept, together with its AcroForm dictionary and
											// Fields array when they are references.
											if ((o instanceof TElPDFRef) && (((TElPDFRef)o).getObj() != null))
											{
												o = ((TElPDFRef)o).getObj().getObj();
											}
											buf.add(o);
											if (o instanceof TElPDFDictionary)
											{
												TElPDFObject acroForm = ((TElPDFDictionary)o).getItemByName("AcroForm");
												if ((acroForm instanceof TElPDFRef) && (((TElPDFRef)acroForm).getObj() != null) && (((TElPDFRef)acroForm).getObj().getObj() instanceof TElPDFDictionary))
												{
													acroForm = ((TElPDFRef)acroForm).getObj().getObj();
													buf.add(acroForm);
												}
												if (acroForm instanceof TElPDFDictionary)
												{
													TElPDFObject fields = ((TElPDFDictionary)acroForm).getItemByName("Fields");
													if ((fields instanceof TElPDFRef) && (((TElPDFRef)fields).getObj() != null) && (((TElPDFRef)fields).getObj().getObj() instanceof TElPDFArray))
													{
														buf.add(((TElPDFRef)fields).getObj().getObj());
													}
												}
											}
										}
										// These objects are decrypted before the signature is
										// prepared and encrypted again after the event handler
										// runs.
										vars.owner.enumerateStringsAndStreams(new TSBPDFCallbackFunc(vars.owner, "decryptCallback", new Class[]{TElPDFObject.class}), true, true, rootCount, false, buf, false);
									}
								}
								vars.owner.preCalculateSignatures(calculated);
								if (vars.owner.FOnBeforeSign.method.target != null)
								{
									vars.owner.FOnBeforeSign.invoke(vars.owner, (TElPDFSignature)signatures.getItem(i));
								}
								if (vars.owner.FSignAndEncrypt || needEncrypt)
								{
									vars.owner.enumerateStringsAndStreams(new TSBPDFCallbackFunc(vars.owner, "encryptCallback", new Class[]{TElPDFObject.class}), true, true, rootCount, needEncrypt, buf, false);
									Object[] tmp = new Object[]{buf};
									// Freeing the list here makes the next signature collect the
									// objects again.
									SBUtils.freeAndNil(tmp);
									buf = (ArrayList)tmp[0];
								}
							}
							vars.owner.FPDFFile.save();
							if (toSign)
							{
								vars.owner.insertActualSignatureInformation(calculated);
							}
							((TElPDFSignature)signatures.getItem(i)).FCalculated = true;
							// The file is reloaded between signatures but not after the last one.
							if (signatures.getCount() - 1 > i)
							{
								reloadPDFFile(vars, false, false);
							}
						}
					}
					finally
					{
						Object[] tmp1 = new Object[]{buf};
						SBUtils.freeAndNil(tmp1);
						buf = (ArrayList)tmp1[0];
						Object[] tmp = new Object[]{signatures};
						SBUtils.freeAndNil(tmp);
						signatures = (ArrayList)tmp[0];
					}
				}
				else
				{
					vars.owner.refreshUpdatedSignatures();
				}
				// The real stream is truncated before the copy so no bytes of its old, longer
				// content remain after the new data.
				SBStreams.streamSetSize(vars.owner.FRealStream, 0);
				SBStreams.streamSetPosition(vars.owner.FRealStream, 0);
				SBStreams.copyStream(vars.owner.FTempStream, vars.owner.FRealStream, 0, SBStreams.streamSize(vars.owner.FTempStream), true);
			}
			// The temporary stream is freed only when this object owns it.
			if (TSBBoolean.assign(vars.owner.FDestroyTempStream))
			{
				Object[] tmp2 = new Object[]{vars.owner.FTempStream};
				SBUtils.freeAndNil(tmp2);
				vars.owner.FTempStream = (TElStream)tmp2[0];
			}
			vars.owner.FRealStream = null;
			vars.owner.FPDFFile.setOnProgress(new TSBPDFProgressEvent());
			vars.owner.FStream = null;
			vars.owner.FOpened = false;
		}
	}

	/**
	 * Completes an asynchronous operation.
	 * @param stream The document stream holding the signature placeholder.
	 * @param operationState The asynchronous operation state.
	 * @param handler The security handler associated with the operation.
	 */
	public final void completeAsyncOperation(TElStream stream, TElDCAsyncState operationState, TElPDFSecurityHandler handler)
	{
		long sigOffset;
		int sigLen;
		byte[] inBuffer;
		byte[] outBuffer;
		byte[] outBuffer2;
		String sig;
		byte[] extractedData;
		TElRelativeDistinguishedName inData;

		outBuffer = new byte[0];
		outBuffer2 = new byte[0];

		if (handler == null)
		{
			throw new EElPDFError(721154, "Security handler not found");
		}

		extractedData = handler.extractAsyncData(operationState);

		inBuffer = extractedData;
		inData = new TElRelativeDistinguishedName();
		sig = "";
		try
		{
			// Empty data leaves the offset and length at -1, which fails the check below.
			if ((extractedData != null) && (extractedData.length > 0))
			{
				inData.loadFromBuffer(extractedData, 0, extractedData != null ? extractedData.length : 0, false);
			}
			try
			{
				sigOffset = -1;
				sigLen = -1;
				int stop1 = inData.getCount() - 1;
				if (stop1 >= 0)
				{
					int i = -1;
					do
					{
						i++;
						// If an attribute appears more than once, the last value wins.
						if (SBBufferUtils.compareContent(inData.getOID(i), SBPDF.SB_OID_DC_PDF_SIGNATURE_OFFSET))
						{
							sigOffset = SBStrUtils.strToInt64(SBUtils.stringOfBytes(inData.getValue(i)));
						}
						else if (SBBufferUtils.compareContent(inData.getOID(i), SBPDF.SB_OID_DC_PDF_SIGNATURE_LENGTH))
						{
							sigLen = SBStrUtils.strToInt(SBUtils.stringOfBytes(inData.getValue(i)));
						}
					}
					while (stop1 > i);
				}
				// The placeholder must lie inside the stream; for example offset 1000 and length
				// 200 fail on a stream of 1150 bytes.
				if ((sigOffset < 0) || (sigLen < 0) || (sigOffset + sigLen > SBStreams.streamSize(stream)))
				{
					throw new EElPDFError(721211, "Bad asynchronous operation state");
				}
				// The byte at the offset is skipped, so reading starts one byte after it.
				stream.setPosition(sigOffset + 1);
				inBuffer = (byte[])ArrayHelper.copyArray(inBuffer, new byte[sigLen], false, true);
				byte[][] tmp = new byte[1][];
				ArrayHelper.initArray(tmp, 0);
				tmp[0] = inBuffer;
				SBStreams.streamRead(stream, tmp);
				inBuffer = tmp[0];
				// The placeholder holds hex text, so sigLen characters decode to sigLen / 2 bytes.
				outBuffer = SBEncoding.base16DecodeString(SBUtils.stringOfBytes(inBuffer));
			}
			catch (Exception e)
			{
				// A parse failure becomes the bad-state error unless the default handler accepts
				// it, in which case the original exception is rethrown.
				if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				{
					throw new EElPDFError(721211, "Bad asynchronous operation state");
				}
				throw e;
			}
			outBuffer2 = handler.completeAsyncSign(outBuffer, operationState);
			sig = SBBufferUtils.binaryToString(outBuffer2);
			// The encoded signature must fit in the placeholder; a shorter one overwrites only the
			// start of it, leaving the remaining bytes as they were.
			if ((sig == null ? 0 : sig.length()) > sigLen)
			{
				throw new EElPDFError(721176, "No enough space for signature");
			}
			outBuffer2 = SBUtils.bytesOfString(sig);
			stream.setPosition(sigOffset + 1);
			SBStreams.streamWrite(stream, outBuffer2);
		}
		finally
		{
			{
				Object[] tmp = new Object[]{inData};
				SBUtils.freeAndNil(tmp);
				inData = (TElRelativeDistinguishedName)tmp[0];
			}
			{
				byte[][] tmp = new byte[1][];
				ArrayHelper.initArray(tmp, 0);
				tmp[0] = inBuffer;
				SBUtils.releaseArray(tmp);
			}
			{
				byte[][] tmp = new byte[1][];
				ArrayHelper.initArray(tmp, 0);
				tmp[0] = outBuffer;
				SBUtils.releaseArray(tmp);
			}
			{
				byte[][] tmp = new byte[1][];
				ArrayHelper.initArray(tmp, 0);
				tmp[0] = outBuffer2;
				SBUtils.releaseArray(tmp);
			}
			{
				String[] tmp = new String[1];
				ArrayHelper.initStringArray(tmp, 0);
				tmp[0] = sig;
				SBUtils.releaseString(tmp);
			}
		}
	}

	/**
	 * Creates a new indirect object holding the given object and adds it to the file.
	 * @param object The object to hold.
	 * @param objNumber Receives the number of the new object.
	 * @param genNumber Receives the generation number of the new object.
	 * @return The newly created indirect object.
	 */
	public final TElPDFIndirect createIndirectObject(TElPDFObject object, int[] objNumber, int[] genNumber)
	{
		byte[] after = object.getAfter();
		// Adds a trailing newline only if the object has none yet.
		if ((after == null) || (after.length == 0))
		{
			object.setAfter(SBUtils.bytesOfString(FPDFFile.getNewLine()));
		}
		TElPDFIndirect result = new TElPDFIndirect(FPDFFile);
		result.setObj(object);
		result.setObjNumber(FLastObjectNum + 1);
		result.setGenNumber(0);
		objNumber[0] = result.getObjNumber();
		genNumber[0] = result.getGenNumber();
		FPDFFile.add(result);
		result.xrefAdd();
		// The count is one more than the highest number; for example, with FLastObjectNum 10 the
		// new object is 11 and the count becomes 12. This uses the old value, so it must run
		// before the increment.
		setObjectCount(FLastObjectNum + 2);
		FLastObjectNum++;
		return result;
	}

	/**
	 * Creates a reference to an object.
	 * @param objectNumber Object number.
	 * @param genNumber Generation number.
	 * @return The newly created reference.
	 */
	public final TElPDFRef createReference(int objectNumber, int genNumber)
	{
		TElPDFRef result = new TElPDFRef(FPDFFile);
		// Separates the two numbers with a space, as in "5 0".
		result.setBetween(SBUtils.bytesOfString(AnsiString.toAnsi(" ")));
		result.setNumbers(objectNumber, genNumber);
		return result;
	}
	
	/**
	 * Creates a temporary stream.
	 * @return The newly created temporary stream.
	 */
	public final TElStream createTemporaryStream()
	{
		TElStream result;
		// Clears ownership first, so a stream supplied by the event is freed on close only if the
		// event asks for it.
		TSBBoolean.assign(false).fpcDeepCopy(FDestroyTempStream);
		FTempStream = null;
		if (FOnCreateTemporaryStream.method.target != null)
		{
			TElPDFCreateTemporaryStreamEventParams e = new TElPDFCreateTemporaryStreamEventParams();
			try
			{
				FOnCreateTemporaryStream.invoke(this, e);
				result = biodata.Stream;
				FTempStream = result;
				TSBBoolean.assign(biodata.FreeOnClose).fpcDeepCopy(FDestroyTempStream);
			}
			finally
			{
				Object[] tmp = new Object[]{e};
				SBUtils.freeAndNil(tmp);
				e = (TElPDFCreateTemporaryStreamEventParams)tmp[0];
			}
		}
		// If no stream is supplied, a memory stream is created and owned by this object.
		if (FTempStream == null)
		{
			FTempStream = new TElMemoryStream();
			TSBBoolean.assign(true).fpcDeepCopy(FDestroyTempStream);
		}
		result = FTempStream;
		return result;
	}
	
	/**
	 * Decrypts the document and extracts its signature and attached file information.
	 */
	public final void decrypt()
	{
		// Decryption must finish before signatures and attachments are read, since their data may
		// be encrypted.
		internalDecrypt();
		extractFileSignatureInformation();
		extractAttachedFilesInformation();
	}
	
	/**
	 * Decrypts the given object if it is a stream or a string.
	 * @param potentialString The object to decrypt.
	 * @return true if the object was decrypted.
	 */
	public final boolean decryptCallback(TElPDFObject potentialString)
	{
		boolean result = false;
		
		if (potentialString instanceof TElPDFStream)
		{
			if (FHandler == null)
			{
				return result;
			}
			FHandler.decryptObject(potentialString);
			// Outside mode 2, the containing indirect object is added back to the cross-reference
			// table so it is written again.
			if ((((TElPDFStream)potentialString).getParent() instanceof TElPDFIndirect) && (FDecryptionMode != 2))
			{
				((TElPDFIndirect)((TElPDFStream)potentialString).getParent()).xrefAdd();
			}
		}
		else if (potentialString instanceof TElPDFString)
		{
			if (FHandler == null)
			{
				return result;
			}
			FHandler.decryptObject(potentialString);
			if ((((TElPDFString)potentialString).getParent() instanceof TElPDFIndirect))
			{
				if (FDecryptionMode != 2)
				{
					((TElPDFIndirect)((TElPDFString)potentialString).getParent()).xrefAdd();
				}
			}
		}
		else
		{
			// Objects other than streams and strings are left as they are, and false is returned.
			return result;
		}
		result = true;
		return result;
	}
}
