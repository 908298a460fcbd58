package obnorix.PDF;
import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;

public class TElPDFDocument extends TSBBaseObject
{
//events
  protected TSBPDFProgressEvent FOnProgress = new TSBPDFProgressEvent();
  
  protected TSBPDFCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();

  protected TSBPDFDecryptionInfoNeededEvent FOnDecryptionInfoNeeded = new TSBPDFDecryptionInfoNeededEvent();
  
  protected TSBPDFPrepareSignatureWidgetEvent FOnPrepareSignatureWidget = new TSBPDFPrepareSignatureWidgetEvent();

  protected ArrayList FSignatureEntries = new ArrayList();

  protected TElPDFFile FPDFFile = new TElPDFFile(null);
  protected TElStream FStream = null;
  
  protected boolean FOwnActivatedSecurityHandlers = true;
  
  protected boolean FOpened = false;
  
  protected ArrayList FPageInfos;
  
  protected java.lang.String FSignatureCustomDataName;

  protected boolean FAsyncMode;   
  protected TSBDCAsyncSignMethod FAsyncSignMethod; 
  protected TElDCParameters FAsyncPars; 
  protected TElDCAsyncState FAsyncState; 
  protected byte[] FAsyncUserData;  
  
  /**
   * Returns a deep copy of the stored event, so assigning to the result does not change the
   * handler held by this document.
   */
  public TSBPDFCreateTemporaryStreamEvent getOnCreateTemporaryStream()
  {
    TSBPDFCreateTemporaryStreamEvent tmp = new TSBPDFCreateTemporaryStreamEvent();
    FOnCreateTemporaryStream.fpcDeepCopy(tmp);
    return tmp;
  }

  public TSBPDFDecryptionInfoNeededEvent getOnDecryptionInfoNeeded()
  {
    TSBPDFDecryptionInfoNeededEvent tmp = new TSBPDFDecryptionInfoNeededEvent();
    FOnDecryptionInfoNeeded.fpcDeepCopy(tmp);
    
    return tmp;
  }
   
  public TSBPDFPrepareSignatureWidgetEvent getOnPrepareSignatureWidget()
  {
    TSBPDFPrepareSignatureWidgetEvent tmp = new TSBPDFPrepareSignatureWidgetEvent();
    FOnPrepareSignatureWidget.fpcDeepCopy(tmp);
    
    return tmp;    
  }
           
  public TSBPDFProgressEvent getOnProgress()
  {
    TSBPDFProgressEvent tmp = new TSBPDFProgressEvent();
    FOnProgress.fpcDeepCopy(tmp);
  	
    return tmp;
  }

  public boolean getOpened() { return FOpened; }
  
  public boolean getOwnActivatedSecurityHandlers() { return FOwnActivatedSecurityHandlers; }
  
  public TElPDFFile getPDFFile() { return FPDFFile; }

  /**
   * Throws EElPDFError for an index below 0 or at or beyond the page count.
   */
  public final TElPDFPageInfo getPageInfo(int Index) 
  {
    if ((Index < 0) || (FPageInfos.getCount() <= Index)) 
      throw new EElPDFError(720899, "Index out of bounds (%d)", Index);

    return (TElPDFPageInfo)FPageInfos.getItem(Index);    
  }

  public final int getPageInfoCount() { return FPageInfos.getCount(); }
  
  public final int getSignatureCount() { return getSignatureEntryCount(); }
  
  public java.lang.String getSignatureCustomDataName() { return FSignatureCustomDataName; }
  
  public final TElPDFSignature getSignatureEntry(int Index)
  {
    if ((Index < 0) || (FSignatureEntries.getCount() <= Index)) 
      throw new EElPDFError(720899, "Index out of bounds (%d)", Index);

    return (TElPDFSignature)FSignatureEntries.getItem(Index);        
  }

  public final int getSignatureEntryCount() { return FSignatureEntries.getCount(); }
   
  /**
   * Counts every signature entry, including ones flagged as empty fields.
   */
  public final boolean getSigned() { return FSignatureEntries.getCount() > 0; }  

  /**
   * Returns an empty array unless the catalog's Metadata entry is an indirect reference that
   * resolves to a stream.
   */
  public final byte[] getXMPMetadataContent()
  {
    byte[] result = SBUtils.emptyArray();
    
    TElPDFDictionary Catalog = getDocumentCatalog();
    if (Catalog != null)
    {
      TElPDFObject ChunkObject = Catalog.getItemByName("Metadata");
      if (ChunkObject instanceof TElPDFRef)
      {
        TElPDFRef Cont = (TElPDFRef)ChunkObject;     
        if (Cont.getObj() != null)
        {          
          TElPDFObject MetadataStreamObject = Cont.getObj().getObj();
          if (MetadataStreamObject instanceof TElPDFStream)
          {
            TElPDFStream MetadataStream = (TElPDFStream)MetadataStreamObject;              
            result = MetadataStream.getStream();
          }     
        }           
      }     
    }  
    
    return result;      
  }

  /**
   * Completes the first pending signature in place. It writes the reference digests, the ByteRange
   * and the signed Contents hex into FStream at fixed offsets, never changing the stream length.
   */
  public final void insertActualSignatureInformation(boolean base)
  {
    $SBPDF$$_fpc_nestedvars$1663 nestedVars = new $SBPDF$$_fpc_nestedvars$1663();
    byte[] signature = new byte[0];
    char[] emptyHex = new char[0];
    nestedVars.$self = this;
    try
    {
      // only the first signature that is neither calculated nor an empty field is processed
      TElPDFSignature sig = null;
      for (int i = 0, stop = FSignatureEntries.getCount() - 1; i <= stop; i++)
      {
        if (!((TElPDFSignature)FSignatureEntries.getItem(i)).FCalculated && !((TElPDFSignature)FSignatureEntries.getItem(i)).FEmptyField)
        {
          sig = (TElPDFSignature)FSignatureEntries.getItem(i);
          break;
        }
      }

      if (sig == null)
      {
        return;
      }

      if (sig.getHandler() == null)
      {
        throw new EElPDFDocumentError(721157, "Security handler is not assigned");
      }

      //now we need to rewrite initial-state hashes and digests
      if ((sig.getSignatureType() == 2) || (sig.getSignatureType() == 1))
      {
        TElPDFObject val = sig.FObject;
        if (val instanceof TElPDFDictionary)
        {
          TElPDFDictionary sigValueDict = SBPDFCore.getDictionaryObjectFromDictionary((TElPDFDictionary)val, "V", false);
          if (sigValueDict != null)
          {
            TElPDFArray refs = SBPDFCore.getArrayObjectFromDictionary(sigValueDict, "Reference", false);
            // Only signature types 1 and 2 with one or two Reference entries are rewritten. Any
            // other shape is left as it is.
            if ((refs != null) && ((refs.getCount() == 2) || (refs.getCount() == 1)))
            {
              int DigestValueLen = 0;

              for (int j = 0, stop = (int)(refs.getCount() - 1); j <= stop; j++)
              {
                TElPDFSigRefEntry SREntry = new TElPDFSigRefEntry(); 
                try
                {                  
                  TElPDFObject element = refs.getItem((long)j);
                  if (element instanceof TElPDFRef && (((TElPDFRef)element).getObj() != null))
                  {
                    element = ((TElPDFRef)element).getObj().getObj();
                  }

                  if (element instanceof TElPDFDictionary)
                  {
                    TElPDFDictionary dict = (TElPDFDictionary)element;

                    SREntry.loadFromDictionary(dict);

                    // Entries with digest method 254 get no DigestValue or DigestLocation rewrite.
                    if (SREntry.getDigestMethod() == 254)
                      continue;

                    // When the digest value is disabled for this transform, a single 0xAA byte is
                    // written instead of the object hash.
                    if (((SREntry.getTransformMethod() == 1) && sig.getDisableDocMDPTransformDigestValue()) ||
                        ((SREntry.getTransformMethod() == 3) && sig.getDisableFieldMDPTransformDigestValue()))
                    {
                      signature = (byte[])ArrayHelper.resize(signature, new byte[1], false, true);            
                      signature[0] = (byte)0xAA;
                    }
                    else
                    {
                      signature = sig.getHandler().calculateObjectHash(sig, SREntry);
                    }

                    TElPDFObject ChunkObject = dict.getItemByName("DigestValue");

                    long digestOffset;
                    if (ChunkObject != null)
                    {
                      java.lang.String signatureStr = "<";
                      for (int k = 0, stop2 = (signature != null ? signature.length : 0) - 1; k <= stop2; k++)
                      {
                        java.lang.String[] ss = {signatureStr};
                        ArrayHelper.concat(signatureStr, SBUtils.intToHex(signature[k] & 0xFF, 2), ss);
                        signatureStr = ss[0];
                      }

                      java.lang.String[] ss = {signatureStr};
                      ArrayHelper.concat(signatureStr, ">", ss);
                      signatureStr = ss[0];

                      DigestValueLen = (signatureStr == null ? 0 : signatureStr.length());
                      // Pads with spaces to the original object size so the rewritten value
                      // occupies the same bytes and later offsets stay valid.
                      signatureStr = SBStrUtils.suffixString(signatureStr, (int)(ChunkObject.getSize() - DigestValueLen), ' ');
                      digestOffset = ChunkObject.getOffset();
                      // The absolute offset is the chunk's own offset plus that of every ancestor,
                      // walked up to the root.
                      TElPDFObject parentObject = ChunkObject.getParent();
                      while (parentObject != null)
                      {
                        digestOffset += parentObject.getOffset();
                        parentObject = parentObject.getParent();
                      }

                      byte[] buffer = SBUtils.bytesOfString(signatureStr);
                      writeChunkToStream(FStream, digestOffset, buffer, 0, (buffer != null? buffer.length: 0));
                      byte[][] o = {buffer};
                      SBUtils.releaseArray(o);
                      
                      java.lang.String[] oo = {signatureStr};
                      SBUtils.releaseString(oo);
                    }
                    else
                    {
                      digestOffset = 0;
                    }

                    byte[][] oo = {signature};
                    SBUtils.releaseArray(oo);
                    signature = oo[0];

                    TElPDFObject DigestLocationObject = dict.getItemByName("DigestLocation");

                    if (DigestLocationObject != null)
                    {
                      java.lang.String ByteRangeStr;

                      long DigestLocationOffset = DigestLocationObject.getOffset();
                      int DigestLocationSize = (int)DigestLocationObject.getSize();

                      TElPDFObject parentObject = DigestLocationObject.getParent();
                      while (parentObject != null)
                      {
                        DigestLocationOffset += parentObject.getOffset();
                        parentObject = parentObject.getParent();
                      }

                      ByteRangeStr = "";

                      java.lang.String[] ss = {ByteRangeStr};
                      // Records where the DigestValue text starts and its length including
                      // delimiters, padded to the DigestLocation's original size. digestOffset is
                      // 0 when the entry has no DigestValue.
                      ArrayHelper.concatAll(ss, new java.lang.String[] {"[", SBStrUtils.intToStr(digestOffset), " ", SBStrUtils.intToStr(DigestValueLen), "]"});
                      ByteRangeStr = ss[0];

                      ByteRangeStr = SBStrUtils.suffixString(ByteRangeStr, DigestLocationSize - (int)((ByteRangeStr == null ? 0 : ByteRangeStr.length())), ' ');
                      byte[] buffer = SBUtils.bytesOfString(ByteRangeStr);
                      writeChunkToStream(FStream, DigestLocationOffset, buffer, 0, (buffer != null? buffer.length: 0));

                      byte[][] o = {buffer};
                      SBUtils.releaseArray(o);

                      java.lang.String[] strs = {ByteRangeStr};
                      SBUtils.releaseString(strs);
                    }
                  }
                }
                finally
                {
                  Object[] o = {SREntry};
                  SBUtils.freeAndNil(o);
                  SREntry = (TElPDFSigRefEntry)o[0];
                }
              }
            }
          }
        }
      }

      // now, do the calculations
      long UnsignedContentBytesLen = sig.FContentsObj.getOffset();
      int SignatureSize = (int)sig.FContentsObj.getSize();
      // Offsets are relative to the parent object. The absolute position adds the parent's and
      // grandparent's offsets; only two levels are walked here.
      if (sig.FContentsObj.getParent() != null)
      {
        UnsignedContentBytesLen += sig.FContentsObj.getParent().getOffset();
        if (sig.FContentsObj.getParent().getParent() != null)
          UnsignedContentBytesLen += sig.FContentsObj.getParent().getParent().getOffset();
      }

      long ByteRangeOffset = sig.FByteRangeObj.getOffset();
      int ByteRangeSize = (int)sig.FByteRangeObj.getSize();

      // The ByteRange placeholder must be exactly 46 bytes wide. The computed array is
      // space-padded to that width so that no byte after it moves.
      if (ByteRangeSize != 46)
      {
        throw new EElPDFDocumentError(720897, "Internal error %s", "ElPDFDocument.InsertActualSignatureInformation.1");
      }

      if (sig.FByteRangeObj.getParent() != null)
      {
        ByteRangeOffset += sig.FByteRangeObj.getParent().getOffset();
        if (sig.FByteRangeObj.getParent().getParent() != null)
          ByteRangeOffset += sig.FByteRangeObj.getParent().getParent().getOffset();
      }

      //signed content
      long firstRangeEnd = UnsignedContentBytesLen;

      // The signed content is everything except the Contents window. For example, Contents at
      // absolute offset 1000 with size 8194 gives signatureEnd 9194, and a 12000-byte document
      // gives "[0 1000 9194 2806]".
      long signatureEnd = SignatureSize + UnsignedContentBytesLen;

      long FDocumentLength;
      // When a hybrid xref position lies beyond the signature window, the second range ends there
      // instead of at the end of the stream.
      if ((FPDFFile.getLastHybridXrefPosition() > 0) && (FPDFFile.getLastHybridXrefPosition() > signatureEnd))
        FDocumentLength = FPDFFile.getLastHybridXrefPosition();
      else
        FDocumentLength = SBStreams.streamSize(FStream);

      long secondRangeLen =  (FDocumentLength - signatureEnd);

      java.lang.String ByteRange = "";
      java.lang.String[] rangeParts = {ByteRange};
      ArrayHelper.concatAll(rangeParts, new java.lang.String[] {"[", SBStrUtils.intToStr(0L), " ", SBStrUtils.intToStr(firstRangeEnd), " ",
          SBStrUtils.intToStr(signatureEnd), " ", SBStrUtils.intToStr(secondRangeLen), "]"});
      ByteRange = rangeParts[0];

      ByteRange = SBStrUtils.suffixString( ByteRange, (int)(ByteRangeSize - (int)((ByteRange == null ? 0 : ByteRange.length()))), ' ' );                  
      byte[] buffer = SBUtils.bytesOfString(ByteRange);
      
      writeChunkToStream(FStream, ByteRangeOffset, buffer, 0, (buffer != null? buffer.length: 0));
      byte[][] o = {buffer};
      SBUtils.releaseArray(o);

      java.lang.String[] oo = {ByteRange};
      SBUtils.releaseString(oo);

      // init hash calculation
      sig.getHandler().initializeSigning(FPDFFile);
      // calc hash of first part
      sig.getHandler().beginHashCalculation();
      $insertActualSignatureInformation$4354$hashStreamChunk(nestedVars, sig.getHandler(), (int)0L, (int)UnsignedContentBytesLen);
      // calc hash of second part
      $insertActualSignatureInformation$4354$hashStreamChunk(nestedVars, sig.getHandler(), (int)signatureEnd, (int)secondRangeLen);

      signature = sig.getHandler().endHashCalculation();
      // sign the hash
      if (!FAsyncMode)
      {
        signature = sig.getHandler().signHash(signature, 0, (signature != null? signature.length: 0));
      }
      else
      {
        // process async signing scenario
        byte[] extra;
        TElRelativeDistinguishedName aux = new TElRelativeDistinguishedName();
        try
        {
          // The Contents offset and size, plus the user data when non-empty, travel as extra data
          // alongside the async request.
          aux.add(TByteArrayConst.assign_2(SBPDF.SB_OID_DC_PDF_SIGNATURE_OFFSET), 
              SBUtils.bytesOfString(SBStrUtils.intToStr(UnsignedContentBytesLen)), (byte)0);
              
          aux.add(TByteArrayConst.assign_2(SBPDF.SB_OID_DC_PDF_SIGNATURE_LENGTH), 
              SBUtils.bytesOfString(SBStrUtils.intToStr(SignatureSize)), (byte)0);

          if ((FAsyncUserData != null) && (FAsyncUserData.length > 0))
            aux.add(TByteArrayConst.assign_2(SBPDF.SB_OID_DC_PDF_USER_DATA), 
              FAsyncUserData, (byte)0);

          extra = aux.saveToBuffer();
        }
        finally
        {                               
          Object[] auxRef = {aux};
          SBUtils.freeAndNil(auxRef);
          aux = (TElRelativeDistinguishedName)auxRef[0];                              
        }

        TElDCAsyncState[] state = { FAsyncState };
        signature =
          sig.getHandler().initiateAsyncSign(
            signature, 0, (signature != null? signature.length: 0),
            FAsyncSignMethod, FAsyncPars, extra, state);
        FAsyncState = state[0];
      }

      //original Contents value 
      byte[] contentsValue = sig.FContentsObj.getBinaryValue();
      int ContentsLen = (contentsValue == null ? 0 : contentsValue.length);

      // The signature may not exceed the decoded length of the reserved Contents value. A shorter
      // one is zero-padded to fill it exactly.
      if ((signature == null ? 0 : signature.length) > ContentsLen)
      {
        throw new EElPDFDocumentError(721180, "Signature is too large to fit in the allocated window. Please consider extending the window by assigning the number of bytes to add to the TElPDFSignature.ExtraSpace property before closing the document.");
      }

      if ((signature == null ? 0 : signature.length) < ContentsLen)
      {
        int cpl = (signature == null ? 0 : signature.length);
        signature = (byte[])ArrayHelper.resize(signature, new byte[ContentsLen], false, true);
        // zero-pad the tail of the signature up to the Contents size
        SBBufferUtils.fillChar(signature, ContentsLen - cpl, (byte)0, cpl);
      }

      char[] signatureHex = (char[])ArrayHelper.resize(emptyHex, new char[ContentsLen << 1], false, true);
      // Each byte becomes two hex characters, the high nibble at the even index and the low nibble
      // at the odd one.
      for (int k = 0, stop = ContentsLen - 1; k <= stop; k++)
      {
        signatureHex[k << 1] = SBConstants.HexChars[(int)(signature[k] & 0xFF) >>> 4];
        signatureHex[(k << 1) + 1] = SBConstants.HexChars[(int)(short)((short)(signature[k] & 0xFF) & 0xF)];
      }

      java.lang.String signatureStr = "<";
      java.lang.String[] hexParts = {signatureStr};
      ArrayHelper.concatAll(hexParts, new java.lang.String[] {"<", new String(signatureHex), ">"});
      signatureStr = hexParts[0];

      byte[][] sigRef = {signature};
      SBUtils.releaseArray(sigRef);
      signature = sigRef[0];

      //insert calculated values: Object content
      if ((signatureStr == null ? 0 : signatureStr.length()) != SignatureSize)
      {
        throw new EElPDFDocumentError(720897, "Internal error %s",
            "ElPDFDocument.InsertActualSignatureInformation.3");
      }

      buffer = SBUtils.bytesOfString(signatureStr);
      writeChunkToStream(FStream, UnsignedContentBytesLen, buffer, 0, (buffer != null? buffer.length: 0));
      o = new byte[][] {buffer};
      SBUtils.releaseArray(o);

      java.lang.String[] uu = {signatureStr};
      SBUtils.releaseString(uu);

      // The handler is notified only after the signature bytes have been written into the stream.
      sig.getHandler().signingCompleted(sig.FContentsObj.getParent());
    }
    finally
    {
      byte[][] o = {signature};
      SBUtils.releaseArray(o);
    }
  }

}
