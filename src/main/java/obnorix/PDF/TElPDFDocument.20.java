package obnorix.PDF;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import support.ArrayHelper;

public class TElPDFDocument extends TSBBaseObject {
	
	protected TSBPDFProgressEvent FOnProgress
		=  new TSBPDFProgressEvent();
	protected TSBPDFCreateTemporaryStreamEvent FOnCreateTemporaryStream
		=  new TSBPDFCreateTemporaryStreamEvent();

    protected TSBPDFDecryptionInfoNeededEvent FOnDecryptionInfoNeeded
    	= new TSBPDFDecryptionInfoNeededEvent();
    protected TSBPDFBeforeSignDocumentEvent FOnBeforeSign
    	= new TSBPDFBeforeSignDocumentEvent();
    protected TSBPDFPrepareSignatureWidgetEvent FOnPrepareSignatureWidget
    	= new TSBPDFPrepareSignatureWidgetEvent();
    
    protected ArrayList FSignatureEntries = new ArrayList(); //of TElPDFSignature
    protected ArrayList FRemovedSignatures = new ArrayList();
    protected TElPDFFile FPDFFile = new TElPDFFile(null);
    protected TElStream FStream = null;
    protected TElPDFSecurityHandler FHandler = null;
    protected TElStringList FUsedSignatureNames = new TElStringList();
    protected boolean FActivateSecurityHandlers = true;
    protected boolean FOwnActivatedSecurityHandlers = true;
    protected boolean FEncrypted = false;
    protected boolean FDecrypted = false;
    protected int FDecryptedObjectsCount = 0;
    protected boolean FSignAndEncrypt = false;
    protected boolean FOpened = false;
    protected boolean FCompress;
    protected ArrayList FAttachedFiles;
    protected ArrayList FRemovedAttachedFiles;
    protected int FAssemblyOptions;
    protected boolean FSignatureUpdatePerformed;
    protected boolean FDocChangedBySecHandler;
    protected short FDecryptionMode;
    protected boolean FAdobe8Compatibility;
    protected boolean FExtractSignaturesFromPages;
    protected String FSignatureCustomDataName;
    protected int FLastObjectNum;
    protected TElPDFPublicKeyRevocationInfo FDSSRevocationInfo;


	public final void refreshUpdatedSignatures() 
	{
		byte[] sigVal = null;
		int fcount;
		int lastIndex;
		int byteIndex;
		int lastByte;
		TElPDFSignature currentSignature = null;
		int contentsOfs;
		int contentsSize;
		byte[] sigTemp = null;
		String chunk = null;
		byte[] txtChunk = null;
		int oldLen;

		lastIndex = FSignatureEntries.getCount() - 1;
		if (lastIndex >= 0)
		{
			byteIndex = -1;
			fcount = -1;
			do
			{
				fcount = fcount + 1;
				sigVal = ((TElPDFSignature)FSignatureEntries.getItem(fcount)).FUpdatedSigValue;
				if (((sigVal != null)  && (sigVal.length > 0) ) )
				{
					// Overwrite the reserved /Contents hex string in place with the
					// updated signature value, zero-padded to the reserved size
					currentSignature = ((TElPDFSignature)FSignatureEntries.getItem(fcount));
					// Only the first entry with a non-empty updated value is written; the method
					// returns right after it.
					contentsOfs = (int) currentSignature.FContentsObj.getOrigOffset();
					contentsSize = (int) currentSignature.FContentsObj.getSize();
					sigTemp = currentSignature.FContentsObj.getBinaryValue();
					int sigTempLen = 0;
					if(sigTemp != null)
						sigTempLen = sigTemp.length;
					// The value is patched over bytes already in the stream, so it cannot outgrow
					// the reserved space.
					if (((sigVal != null)  ? sigVal.length : 0)   > sigTempLen)
						throw new EElPDFDocumentError(720897, "Internal error %s",
								"ElPDFDocument.RefreshUpdatedSignatures");
					// A shorter value is padded with trailing zero bytes. For example, 4 reserved
					// bytes and a 2-byte value give the value plus 2 zero bytes.
					if (((sigVal != null)  ? sigVal.length : 0)   < sigTempLen)
					{
						oldLen = (sigVal != null)  ? sigVal.length : 0;
						byte[] tmpBuffer;
						tmpBuffer = (byte[])ArrayHelper.resizeArray(sigVal, new byte[sigTempLen], false, true);
						SBBufferUtils.fillChar(tmpBuffer, (sigTempLen - oldLen), (byte)0, oldLen);
						sigVal = tmpBuffer;
					}
					// Each byte becomes two hex digits inside angle brackets. With 4 reserved
					// bytes the chunk is 1 + 8 + 1 = 10 characters, and it must match the stored
					// size exactly.
					lastByte = sigTempLen - 1;
					chunk = "<";
					if (lastByte >= 0)
						do
						{
							byteIndex = byteIndex + 1;
							chunk = chunk + SBUtils.intToHex(((int)sigVal[byteIndex] & 0xff  ), 2);
						} while(lastByte > byteIndex);
					chunk = chunk + ">";
					if (((chunk == null)  ? 0 : chunk.length()) != contentsSize)
						throw new EElPDFDocumentError(720897, "Internal error %s",
								"ElPDFDocument.InsertActualSignatureInformation.3");
					txtChunk = SBUtils.bytesOfString(chunk);
					// The write is done at the original offset of /Contents, so nothing else in
					// the stream moves.
					writeChunkToStream(FStream, contentsOfs, txtChunk, 0, (txtChunk != null)  ? txtChunk.length : 0);
					byte[][] txtChunkRef = new byte[1][];
					txtChunkRef[0] = txtChunk;
					SBUtils.releaseArray(txtChunkRef);
					String[] chunkRef = new String[1];
					chunkRef[0] = chunk;
					SBUtils.releaseString(chunkRef);
					return;
				}
			} while(lastIndex > fcount);
		}
	}



	public final void reloadRevocationInfoFromDSS()
	{
		TElPDFPublicKeyRevocationInfo info;
		info = FDSSRevocationInfo;
		extractRevocationInfoFromDSS(info);
	}

    public final void removeAttachedFile(int index){
    	// Once a signature update has been performed, attachments can no longer change. A removed
    	// file is kept in the removed list, not discarded.
    	if (FSignatureUpdatePerformed)
    		throw new EElPDFSignatureError(721175,
    				"Cannot modify document after signature update");
    	FRemovedAttachedFiles.add_2(FAttachedFiles.getItem(index));
    	FAttachedFiles.removeAt(index);
    }


	public final void removeDeletedSignatures() 
	{
		RemoveSignaturesVars opts = new RemoveSignaturesVars();
		TElPDFObject descr;
		TElPDFRef ref;
		TElPDFDictionary descrroot;
		TElPDFDictionary dictObj;
		TElPDFArray descrarr;
		int lastIndex;
		int idx;
		int removedCount;

		opts.hiddenProcessed = null;
		opts.hiddenRemoved = null;
		opts.hiddenChanged = false;
		opts.owner = this;

		// With nothing queued for removal, the catalog is left unmarked and no save happens.
		if (FRemovedSignatures.getCount() <= 0)
			return;
		descr = opts.owner.FPDFFile.getTrailer().getItemByName("Root");
		opts.Changed = false;
		if ((descr == null)  ||  !(descr instanceof TElPDFRef) )
			return;
		
		ref = (TElPDFRef)descr;
		if ((ref.getObj() == null)  ||  !(ref.getObj().getObj() instanceof TElPDFDictionary) )
			return;
		ref.getObj().xrefAdd();
		descrroot = (TElPDFDictionary)ref.getObj().getObj();
		descrroot.setRender(true);

		// AcroForm may be a direct dictionary or a reference to one. A missing entry, or one of
		// any other type, throws.
		descr = descrroot.getItemByName("AcroForm");
		if ((descr instanceof TElPDFRef) && (((TElPDFRef)descr).getObj() != null)
				&& (((TElPDFRef)descr).getObj().getObj() instanceof TElPDFDictionary)) 
		{
			((TElPDFRef)descr).getObj().xrefAdd();
			descr = ((TElPDFRef)descr).getObj().getObj();
		} 
		else if (!(descr instanceof TElPDFDictionary))
			throw new EElPDFDocumentError(720969, "Invalid AcroForm entry");

		dictObj = (TElPDFDictionary)descr;
		dictObj.setRender(true);
		// Fields follows the same rule: a direct array or a reference to an array, otherwise it
		// throws.
		descr = dictObj.getItemByName("Fields");

		if ((descr instanceof TElPDFRef) && (((TElPDFRef)descr).getObj() != null)
				&& (((TElPDFRef)descr).getObj().getObj() instanceof TElPDFArray)) 
		{
			((TElPDFRef)descr).getObj().xrefAdd();
			descr = ((TElPDFRef)descr).getObj().getObj();
		}
		else
		{
			if (!(descr instanceof TElPDFArray))
				throw new EElPDFDocumentError(720969, "Invalid AcroForm entry");
			((TElPDFArray)descr).setRender(true);
		}
		descrarr = (TElPDFArray)descr;
		descrarr.setRender(true);

		opts.Processed = new ArrayList(); 
		opts.Removed = new ArrayList();
		try 
		{
			lastIndex = (int)(descrarr.getCount() - 1L);
			if (lastIndex >= 0)
			{
				// Fields are walked from the end, so that if the callee drops the current entry
				// from this array, the indices still to be visited stay valid.
				idx = lastIndex + 1;
				do
				{
					idx = idx - 1;
					removeDeletedSignaturesProcessFields(opts, descrarr.getItem(idx), descrarr);
				} while(idx > 0);
			}
			
			opts.Processed.clear();
			removedCount = 0;
			// Reference removal repeats until a pass adds nothing to Removed, because each pass
			// can expose more objects to drop.
			while(opts.Removed.getCount() != removedCount) {
				removeDeletedSignaturesRemoveReferences(opts, opts.owner.FPDFFile.getTrailer());
				removedCount = opts.Removed.getCount();
			}

		} 
		finally 
		{
			// Both lists are freed and set to null even when processing throws.
			Object[] processedRef = {opts.Processed};
			SBUtils.freeAndNil(processedRef);
			opts.Processed = (ArrayList)processedRef[0];
			Object[] removedRef = {opts.Removed};
			SBUtils.freeAndNil(removedRef);
			opts.Removed = (ArrayList)removedRef[0];
		}

		// The file is saved only if a callback reported a change.
		if (opts.Changed)
			opts.owner.FPDFFile.save();

	}

	public final void reset() {
	    // The document is closed first, and only then is its state cleared.
	    close(false);
	    clearSignatures();
	    clearRemovedSignatures();
	    FLastObjectNum = 0;
	    FUsedSignatureNames.clear();
	    FEncrypted = false;
	    FDecrypted = false;
	    FDecryptedObjectsCount = 0;
	    FSignAndEncrypt = false;
	    FOpened = false;
	    FSignatureUpdatePerformed = false;
	    FDocChangedBySecHandler = false;
	    clearActivatedSecurityHandlers();
	    clearDocumentRequirements();
	    clearPageInfos();
	    clearEmptySignatureFields();
	    clearAttachedFiles();
	    FRemovedAttachedFiles.clear();
	    FDSSRevocationInfo.clear();
	}

	/**
	 * Without a handler, the dictionary is left untouched.
	 */
	public final void saveEncryptionInformation(TElPDFDictionary dict) {
	    if (FHandler != null) {
	      dict.setRender(true);
	      dict.setBetween(TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
	      FHandler.saveCustomEncryptionProps(dict);
	      FHandler.saveBaseEncryptionProps(dict);
	    } 
	}

	public void setActivateSecurityHandlers(boolean value) {
	    FActivateSecurityHandlers = value;
	}

	public void setAdobe8Compatibility(boolean value) {
	    FAdobe8Compatibility = value;
	}

	public void setAssemblyOptions(int value) {
	    FAssemblyOptions = value;
	}

	public void setCompress(boolean value) {
	    FCompress = value;
	}

	public final void setDecryptionMode(short value) {
	    // The mode can only be changed before the document is opened.
	    if (FOpened) {
	      throw new EElPDFDocumentError(720980,
	          "Cannot change DecryptionMode property for opened document");
	    }
		FDecryptionMode = value;
	}

	public final void setDocumentVersion(int version) {
	    // The version is locked once any signature entry has been calculated.
	    for (int i = 0; i <= FSignatureEntries.getCount() - 1; i++) {
	      if (((TElPDFSignature) FSignatureEntries.getItem(i)).FCalculated) {
	        throw new EElPDFDocumentError(720979,
	            "Cannot modify version in signed document");
	      }
	    }
	    FPDFFile.setVersion(version);
	}

	public final void setEncryptionHandler(TElPDFSecurityHandler value) {
	    setHandler(value);
	}

	public void setExtractSignaturesFromPages(boolean value) {
	    FExtractSignaturesFromPages = value;
	}
	
	public final void setHandler(TElPDFSecurityHandler value) 
	{
		TElPDFObject encryptObj;
		TElPDFRef refObj;
		TElPDFObject dictObj;

		// For an already-encrypted file, the existing /Encrypt dictionary is read into the new
		// handler before it replaces the old one.
		if (getEncrypted()) 
		{
			encryptObj = FPDFFile.getTrailer().getItemByName("Encrypt");
			if (encryptObj instanceof TElPDFRef) 
			{
				refObj = (TElPDFRef)encryptObj;
				if ((refObj.getObj() != null))
				{
					dictObj = refObj.getObj().getObj();
					if ((dictObj != null) &&(dictObj instanceof TElPDFDictionary))
						extractEncryptionInformation((TElPDFDictionary)dictObj, value);
				}
			}
		}
		FHandler = value;
		// The value must not be null, because it is dereferenced here.
		value.FDocument = this;
	}

	public final void setObjectCount(int value) 
	{
		TElPDFObject o = FPDFFile.getTrailer().getItemByName("Size");
			
		// /Size is created when absent. If it exists but is not a TElPDFReal, it is left
		// unchanged.
		if (o == null)
		{
			o = new TElPDFReal(FPDFFile);
			FPDFFile.getTrailer().add(SBUtils.bytesOfString("Size"), o);
		}
		if ((o instanceof TElPDFReal))
			((TElPDFReal)o).setIntValue(value);
	}

	public void setOnBeforeSign(TSBPDFBeforeSignDocumentEvent value)
	{
		value.fpcDeepCopy(FOnBeforeSign);
	}

	public void setOnCreateTemporaryStream(TSBPDFCreateTemporaryStreamEvent value)  
	{
		value.fpcDeepCopy(FOnCreateTemporaryStream);
	}
	
	public void setOnDecryptionInfoNeeded(TSBPDFDecryptionInfoNeededEvent value)  
	{
		value.fpcDeepCopy(FOnDecryptionInfoNeeded);
	}

	public void setOnPrepareSignatureWidget(TSBPDFPrepareSignatureWidgetEvent value)  
	{
		value.fpcDeepCopy(FOnPrepareSignatureWidget);
	}

	public void setOnProgress(TSBPDFProgressEvent value)  
	{
		value.fpcDeepCopy(FOnProgress);
	}

	public void setOwnActivatedSecurityHandlers(boolean value) {
	    FOwnActivatedSecurityHandlers = value;
	}

	public void setSignatureCustomDataName(String value) {
	    FSignatureCustomDataName = value;
	  }

	public final void setXMPMetadataContent(byte[] value) 
	{
		TElPDFObject metadataObj;
		
		TElPDFDictionary dict = null;
		TElPDFRef mdRef = null;
		TElPDFStream mdStrm = null;
		TElPDFIndirect obj;
		int objNum[] = new int[1];
    	int objGen[] = new int[1];

		dict = getDocumentCatalog();
    	
    	if (dict == null) 
    		throw new EElPDFDocumentError(720973, "Invalid document (%s)", "Bad document catalog");

    	metadataObj = dict.getItemByName("Metadata");
		if (metadataObj != null) 
		{
			// An existing Metadata entry is reused only when it is a reference to a stream.
			// Anything else is removed and replaced by a new stream.
			if ((!(metadataObj instanceof TElPDFRef)) || 
					((TElPDFRef)metadataObj).getObj() == null || 
					(!(((TElPDFRef)metadataObj).getObj().getObj() instanceof TElPDFStream))) 
			{
				dict.removeItemByName("Metadata");
				metadataObj = null;
			}
		}
		
		if (metadataObj != null) 
		{
			mdRef = (TElPDFRef)metadataObj;
			mdStrm = (TElPDFStream)mdRef.getObj().getObj();
			mdStrm.setStream(value);
			obj = mdRef.getObj();
		} 
		else 
		{
			mdStrm = SBPDFCore.createStream(FPDFFile);
			mdStrm.setStream(value);
			SBPDFCore.addNameObjectToDictionary(mdStrm.getDict(), "Type", "Metadata");
			SBPDFCore.addNameObjectToDictionary(mdStrm.getDict(), "Subtype", "XML");
			objNum[0] = 0;
			objGen[0] = 0;
			createIndirectObject(mdStrm, objNum, objGen);
			SBPDFCore.addReferenceToDictionary(dict, "Metadata", createReference(objNum[0], objGen[0]));
			
			// If the catalog is not held by an indirect object, there is nothing to mark, and the
			// method returns.
			if (!(dict.getParent() instanceof TElPDFIndirect)) 
				return;
			
			obj = (TElPDFIndirect)dict.getParent();
		}
		
		obj.xrefAdd();
	}

	public final void signAndEncrypt() 
	{
		// Sign-and-encrypt is refused when any signature is already calculated, after a signature
		// update, or when more than one signature entry exists.
		for(int i = 0; i <= FSignatureEntries.getCount() - 1; i++)
		{
			if(((TElPDFSignature)FSignatureEntries.getItem(i)).FCalculated)
				throw new EElPDFDocumentError(721167, 
						"Cannot encrypt signed document");
		}
		
		if (FSignatureUpdatePerformed)
    		throw new EElPDFSignatureError(721175,
    				"Cannot modify document after signature update");
		
		if (FSignatureEntries.getCount() > 1)
			throw new EElPDFDocumentError(721172, 
					"Cannot sign and encrypt document with more than one signature.");
		
		// The flag is set before encryption, so internalEncrypt sees the combined mode.
		FSignAndEncrypt = true;
		
		internalEncrypt();
	}

	/**
	 * The caller's stream position is restored after the write, so a chunk can be patched in the
	 * middle of sequential output.
	 */
	public final void writeChunkToStream(TElStream stream, long offset, byte[] data, int index, int dataSize) 
	{
		long currentStrmPos;
    	currentStrmPos = stream.getPosition();
    	stream.setPosition(offset);
    	SBStreams.streamWrite(stream, data, index, dataSize);
    	stream.setPosition(currentStrmPos);
	}

}
