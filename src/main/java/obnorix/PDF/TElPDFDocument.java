package obnorix.PDF;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBMD;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TMessageDigest128;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBInteger;
import obnorix.DC.TElDCParameters;
import app.crypto.support.StringArrays;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.AnsiString;
import java.util.Date;
import app.crypto.support.StringConcat;
import java.util.Collections;
import app.crypto.support.RuntimeSupport;
import java.util.IdentityHashMap;

/**
 * Document object whose attachment list FAttachedFiles is filled from the EmbeddedFiles name tree.
 *
 * A PDF document being signed. It keeps the signature entries, the empty signature fields and a
 * record of every removed signature or field. Once FSignatureUpdatePerformed is set, the add and
 * remove methods refuse any further change.
 *
 * Document holding the PDF file and its signature entries. The number of entries also feeds the
 * subset numbering when widget appearances are built.
 *
 * The class represents PDF Document.
 *
 * The class <b>TElPDFDocument</b> represents a PDF document loaded into the TElPDFDocument object.
 *
 * Static helpers that fill a PdfPreCalculateSignaturesFrame and a signature dictionary from a
 * TElPDFSignature.
 *
 * Represents a PDF document.
 *
 * Reads the signature structures of the loaded PDF file into FSignatureEntries,
 * FUsedSignatureNames and FEmptySigFields; FPageInfos and FEmptySigFields are used here without a
 * null check, so they must already be assigned.
 *
 * Document-level signing state: the signature entries, the backing file, and the encryption flags
 * consulted when new strings are added.
 */
public class TElPDFDocument extends TSBBaseObject {
  static String timeLimitedNoticeTemplate = "This signature was generated with a TIME-LIMITED version of ObnoRix that will expire in %d days.";
  protected ArrayList FDocumentRequirements;
//events
  protected TSBPDFProgressEvent FOnProgress = new TSBPDFProgressEvent();
  protected TSBPDFCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();
  protected TSBPDFDecryptionInfoNeededEvent FOnDecryptionInfoNeeded = new TSBPDFDecryptionInfoNeededEvent();
  protected ArrayList FPageInfos;
  protected boolean FCompress;
  protected TSBPDFBeforeSignDocumentEvent FOnBeforeSign = new TSBPDFBeforeSignDocumentEvent();
  protected TSBPDFPrepareSignatureWidgetEvent FOnPrepareSignatureWidget = new TSBPDFPrepareSignatureWidgetEvent();
  protected TSBBoolean FDestroyTempStream = new TSBBoolean();
  protected ArrayList FSignatureEntries = new ArrayList(); //of TElPDFSignature
  protected ArrayList FEmptySigFields;
	/**
	 * Attachments written on refresh when they are modified or not yet placed in a names tree.
	 */
  protected ArrayList FAttachedFiles;
  protected ArrayList FRemovedSignatures = new ArrayList();
	/**
	 * Attachments whose filespec, stream and name-tree entry are deleted on refresh.
	 */
  protected ArrayList FRemovedAttachedFiles;
  protected int FAssemblyOptions;
  protected TElPDFFile FPDFFile = new TElPDFFile(null);
  protected TElStream FStream = null;
  protected TElPDFSecurityHandler FHandler = null;
  protected TElStringList FUsedSignatureNames = new TElStringList();
  protected boolean FLinearized = false;
  protected boolean FSignatureUpdatePerformed;
  protected boolean FDocChangedBySecHandler;
  protected boolean FActivateSecurityHandlers = true;
  protected boolean FOwnActivatedSecurityHandlers = true;
  protected ArrayList FActivatedSecurityHandlers = new ArrayList();
  protected short FDecryptionMode;
  protected boolean FEncrypted = false;
  protected boolean FDecrypted = false;
  protected int FDecryptedObjectsCount = 0;
  protected boolean FSignAndEncrypt = false;
  protected boolean FOpened = false;
  protected boolean FAdobe8Compatibility;
  protected boolean FExtractSignaturesFromPages;
  protected TElStream FRealStream = null;
  protected TElStream FTempStream = null;
  protected TElPDFLegalContentAttestation FLegalContentAttestation;
  protected String FSignatureCustomDataName;
  protected int FLastObjectNum;
  protected boolean FAsyncMode;
  protected TSBDCAsyncSignMethod FAsyncSignMethod;
  protected TElDCParameters FAsyncPars;
  protected TElDCAsyncState FAsyncState;
  protected byte[] FAsyncUserData;
  protected TElPDFPublicKeyRevocationInfo FDSSRevocationInfo;

  static{
    fpc_init_typed_consts_helper();
  }

  public static final String convertTextToPDFString(PdfPreCalculateSignaturesFrame state, String text, TElPDFSignatureWidgetProps props, TElPDFSignatureWidgetText mct) {
    TSBPDFStandardType1Font fl;
    TElOTFSubset font;
    String res;
    int i;
    int cp;
    int ctr;
    String tempStr;
    TSBInteger pos = new TSBInteger();
    res = text;
    fl = TSBPDFStandardType1Font.psfUnknown;
    tempStr = SBStrUtils.EmptyString ;
    if (mct != null) 
      {
        fl = mct.getStandardFont();
        font = mct.FFontSubset;
      }
    else 
      {
        fl = props.getStandardFont();
        font = props.FFontSubset;
      }
    if (font == null) 
      {
        // This branch applies only with automatic encoding adjustment off and a standard font
        // ordinal of 0.
        if ( ( ( !props.getAutoAdjustEncoding()) && ( fl.fpcOrdinal() == 0) ) )
          {
            if (!props.FSaveStringsInUnicodeEncoding) 
              {
                // If no ANSI conversion handler is set, the text is used unchanged.
                res = props.FOnConvertStringToAnsi.method.method == null ? res : SBUtils.stringOfBytes(props.FOnConvertStringToAnsi.invoke(state.owner, text));
                // Parentheses are escaped so the PDF literal string stays balanced.
                res = SBStrUtils.stringReplace(res, "(", "\\(");
                res = SBStrUtils.stringReplace(res, ")", "\\)");
                res = new StringBuilder().append( "(").append(res).append(")").toString();
              }
            else 
              {
                ctr = text == null ? 0 : text.length();
                if (ctr < 1) 
                  {
                  }
                else 
                  {
                    i = 0;
                    do 
                      {
                        // Each UTF-16 unit becomes four hex digits, so "AB" gives <00410042>.
                        tempStr = new StringBuilder().append( tempStr).append(SBUtils.intToHex((text.charAt((i))),4)).toString();
                        i++;
                      }
                    while (!(i >= ctr));
                  }
                res = new StringBuilder().append( "<").append(tempStr).append(">").toString();
              }
          }
        else 
          {
            // The position is 1-based and passed by reference, so utf16ToUCS can step over
            // surrogate pairs.
            TSBInteger.assign(1).fpcDeepCopy(pos);
            while (TSBInteger.lower_or_equal(pos ,text == null ? 0 : text.length()))
              {
                ctr = 0;
                if (state.EncodingDiff != null) 
                  {
                    ctr = state.EncodingDiff.length;
                  }
                // Conversion goes on only while EncodingDiff has more entries than EncodingCount.
                // Otherwise the loop stops and only the text gathered so far is emitted.
                if (ctr <= state.EncodingCount)  break;
                cp = SBStrUtils.utf16ToUCS(text, pos);
                // Code points that come back as 65535 are dropped from the output.
                if (cp == 65535) continue;
                // XOR with 0x80000000 makes this an unsigned comparison, so negative values also
                // take the table path. Code points from 128 up are mapped through EncodingDiff,
                // and 0 to 127 pass through unchanged.
                if ((0x80000000 ^ cp) >= (0x80000000 ^ 128) ) 
                  {
                    /* using a slow direct lookup here */
                    {
                      for (i = 0; i<=(state.EncodingCount-1); i++)
                        {
                          if (state.EncodingDiff[i] == cp) 
                            {
                              // The output byte is the table index plus 128, so EncodingDiff[0]
                              // becomes byte 128. A code point matching several entries emits
                              // several bytes, and one with no match emits nothing.
                              tempStr += (char)((i+128));
                            }
                        }
                    }
                  }
                else 
                  {
                    tempStr += (char)(cp);
                  }
              }
            tempStr = SBStrUtils.stringReplace(tempStr, "(", "\\(");
            tempStr = SBStrUtils.stringReplace(tempStr, ")", "\\)");
            res = new StringBuilder().append( "(").append(tempStr).append(")").toString();
          }
      }
 else 
      {
        // A font subset handles all encoding itself, and the standard-font settings are ignored.
        res = font.encodeText(text);
      }

    return res;
  }

  public final int addSignature()
  {
    int result = 0;
    // Signing is refused on encrypted input, on a document decrypted in any mode other than 2, and
    // after a signature update.
    if (getEncrypted())
    {
      throw new EElPDFDocumentError(721169,"Cannot sign encrypted document");
    }
    if (FDecrypted && FDecryptionMode != 2)
    {
      throw new EElPDFDocumentError(721174,"Cannot sign encrypted document. Invalid decryption mode.");
    }
    if (FSignatureUpdatePerformed)
    {
      throw new EElPDFSignatureError(721175,"Cannot modify document after signature update");
    }
    TElPDFSignature sig = new TElPDFSignature(this);
    // The signing time is set to the current UTC time when the signature is added.
    sig.setSigningTime(SBDateUtils.dateTimeUtcNow());
    result = FSignatureEntries.add_2(sig);
    return result;
  }


    // Reads the embedded file attachments listed in the document's name tree and records each one.
    public final void extractAttachedFilesInformation() {
        try {
            String fname = "";
            String funame = "";
            String Type = "";
            String fdesc = "";
            String frname = "";
            String fdate = "";

            TElPDFDictionary dict = getDocumentNameDictionary();
            // Without a name dictionary nothing is recorded and FAttachedFiles is left as it was.
            if (dict != null) {
                try {
                    TElPDFObject obj = dict.getItemByName("EmbeddedFiles");
                    if (obj != null) {
                        // Follows a chain of references to the object it ends at. A reference
                        // whose target is not loaded stays a TElPDFRef and fails the dictionary
                        // check below.
                        while ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null))
                            obj = ((TElPDFRef)obj).getObj().getObj();

                        TElPDFObject embeddedFiles = obj;
                        // An EmbeddedFiles entry that is not a dictionary ends the method. The
                        // outer finally still releases the working strings.
                        if (!(embeddedFiles instanceof TElPDFDictionary))
                            return;

                        ArrayList kids = expandKids(obj);
                        try {
                            frname = "";
                            funame = "";
                            Type = "";
                            fname = "";
                            fdesc = "";
                            fdate = "";

                            // Each kid is cast to TElPDFDictionary without a check, so a kid of
                            // another type throws.
                            for (int kidIndex = 0, lastKid = kids.getCount() - 1; kidIndex <= lastKid; kidIndex++) {
                                int i = kidIndex;
                                TElPDFArray names = SBPDFCore.getArrayObjectFromDictionary(
                                    (TElPDFDictionary)kids.getItem(i), "Names", false);
                                if (names != null) {
                                    // the Names array holds pairs of (name, file specification)
                                    for (int pairIndex = 0, lastPair = (int)((names.getCount() >>> 1) - 1); pairIndex <= lastPair; pairIndex++) {
                                        int j = pairIndex;
                                        // Pair j uses items 2j and 2j+1, so j = 1 reads items 2
                                        // and 3.
                                        TElPDFObject name = names.getItem(((long)2 * j));
                                        obj = names.getItem(((long)2 * j + 1));

                                        while ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null))
                                            obj = ((TElPDFRef)obj).getObj().getObj();

                                        TElPDFObject fileSpec = obj;
                                        // A value that is not a dictionary, or is an unloaded
                                        // reference, is skipped without a record.
                                        if (!(fileSpec instanceof TElPDFDictionary))
                                            continue;

                                        Type = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj, "Type", "", false);

                                        int filespecCmp = SBStrUtils.compareStr(Type, "Filespec");
                                        // A missing Type defaults to "", so the entry is skipped.
                                        // Only "Filespec" or "F" is accepted.
                                        if ((filespecCmp == 0) || (SBStrUtils.compareStr(Type, "F") == 0)) {
                                            fname = SBPDFCore.decodeTextString(
                                                SBPDFCore.getStringObjectFromDictionary((TElPDFDictionary)obj, "F", false));
                                            funame = SBPDFCore.decodeTextString(
                                                SBPDFCore.getStringObjectFromDictionary((TElPDFDictionary)obj, "UF", false));
                                            TElPDFDictionary efDict = SBPDFCore.getDictionaryObjectFromDictionary(
                                                (TElPDFDictionary)obj, "EF", false);
                                            fdesc = SBPDFCore.decodeTextString(
                                                SBPDFCore.getStringObjectFromDictionary((TElPDFDictionary)obj, "Desc", false));
                                            frname = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj, "AFRelationship", "", false);

                                            if (efDict != null) {
                                                TElPDFObject contObj = null;
                                                // The UF stream is tried only when a Unicode
                                                // filename was found. Otherwise, or if UF is absent,
                                                // the F stream is used.
                                                if ((funame != null) && (funame.length() > 0))
                                                    contObj = efDict.getItemByName("UF");
                                                if (contObj == null)
                                                    contObj = efDict.getItemByName("F");

                                                if (contObj != null) {
                                                    while ((contObj instanceof TElPDFRef) && (((TElPDFRef)contObj).getObj() != null))
                                                        contObj = ((TElPDFRef)contObj).getObj().getObj();

                                                    TElPDFObject content = contObj;
                                                    if (!(content instanceof TElPDFStream))
                                                        continue;

                                                    TElPDFFileAttachment att = new TElPDFFileAttachment();
                                                    // A key that is not a string gives an empty object
                                                    // name. The attachment is still recorded.
                                                    if (!(name instanceof TElPDFString))
                                                        att.FObjectName = SBStrUtils.EmptyString;
                                                    else
                                                        att.FObjectName = SBPDFCore.decodeTextString(
                                                            ((TElPDFString)name).getBinaryValue());

                                                    att.FFilename = fname;
                                                    att.FUnicodeFilename = funame;
                                                    att.FDescription = fdesc;
                                                    att.FStreamObj = (TElPDFStream)contObj;
                                                    att.FAttObj = (TElPDFDictionary)obj;
                                                    att.FAssociatedFileRelationshipName = frname;

                                                    // 0 = none given, 1..4 = known relationships, 5 = any other name
                                                    if ((frname == null) || (frname.length() == 0))
                                                        att.FAssociatedFileRelationship = 0;
                                                    else
                                                        if (frname.equals("Source"))
                                                            att.FAssociatedFileRelationship = 1;
                                                        else
                                                            if (frname.equals("Data"))
                                                                att.FAssociatedFileRelationship = 2;
                                                            else
                                                                if (frname.equals("Alternative"))
                                                                    att.FAssociatedFileRelationship = 3;
                                                                else
                                                                    if (frname.equals("Supplement"))
                                                                        att.FAssociatedFileRelationship = 4;
                                                                    else
                                                                        att.FAssociatedFileRelationship = 5;

                                                    att.FNamesObj = names;
                                                    att.FSubType = SBPDFCore.getNameObjectFromDictionary(
                                                        ((TElPDFStream)contObj).getDict(), "Subtype", "", false);

                                                    TElPDFDictionary paramsObj = SBPDFCore.getDictionaryObjectFromDictionary(
                                                        ((TElPDFStream)contObj).getDict(), "Params", false);

                                                    if (paramsObj == null) {
                                                        // -1 and empty dates mark values that were not
                                                        // given, because the Params dictionary is missing.
                                                        att.FSize = -1;
                                                        att.FCreationDate = SBDateUtils.emptyDateTime();
                                                        att.FModificationDate = att.FCreationDate;
                                                    } else {
                                                        // A missing Size also gives -1, so -1 never tells
                                                        // which of the two cases applied.
                                                        att.FSize = SBPDFCore.getIntObjectFromDictionary(
                                                            paramsObj, "Size", -1, false);
                                                        String dateStr = SBPDFCore.decodeTextString(
                                                            SBPDFCore.getStringObjectFromDictionary(
                                                            paramsObj, "CreationDate", false));
                                                        fdate = dateStr;
                                                        // An empty or missing date string becomes an empty
                                                        // date instead of being passed to decodePDFDate.
                                                        if ((fdate == null) || (fdate.length() <= 0))
                                                            att.FCreationDate = SBDateUtils.emptyDateTime();
                                                        else
                                                            att.FCreationDate = SBPDFCore.decodePDFDate(fdate);

                                                        dateStr = SBPDFCore.decodeTextString(
                                                            SBPDFCore.getStringObjectFromDictionary(
                                                            paramsObj, "ModDate", false));
                                                        fdate = dateStr;
                                                        if ((fdate == null) || (fdate.length() <= 0))
                                                            att.FModificationDate = SBDateUtils.emptyDateTime();
                                                        else
                                                            att.FModificationDate = SBPDFCore.decodePDFDate(fdate);

                                                        // The checksum is kept as it is returned. It is not
                                                        // passed through decodeTextString like the text
                                                        // fields.
                                                        att.FMD5Checksum = SBPDFCore.getStringObjectFromDictionary(paramsObj, "CheckSum", false);
                                                    }

                                                    // Nothing here clears FAttachedFiles or checks for
                                                    // duplicates, so a second call appends the same
                                                    // attachments again.
                                                    FAttachedFiles.add_2(att);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } finally {
                            // The one-element array lets freeAndNil take kids by reference. It
                            // runs even when a pair throws.
                            Object[] kidsRef = {kids};
                            SBUtils.freeAndNil(kidsRef);
                        }
                    }
                } finally {
                    // Releases the last values held by the working strings on every exit,
                    // including early return and exceptions.
                    for (String str : new String[] {fname, funame, Type, fdesc, frname, fdate}) {
                        String[] strRef = new String[1];
                        StringArrays.prepare(strRef, 0);
                        strRef[0] = str;
                        SBUtils.releaseString(strRef);
                    }
                }
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

public final void extractSignatureInformation(TElPDFDictionary acroFormDict, TElPDFDictionary dict, TElPDFSignature pdfSignature)
{
	try
	{
		PdfExtractSignatureInformationFrame nv = new PdfExtractSignatureInformationFrame();
		String type = "";
		byte[] contents = new byte[0];
		byte[] name = new byte[0];
		byte[] location = new byte[0];
		byte[] reason = new byte[0];
		byte[] contactInfo = new byte[0];
		byte[] cert = new byte[0];
		nv.hiddenProcessed = null;
		nv.owner = this;
		nv.Dictionary = acroFormDict;
		String subFilter = "";
		String filter = "";
		
		try
		{	
			type = SBPDFCore.getNameObjectFromDictionary(nv.Dictionary, "Type", "Sig", false);
			
			filter = SBPDFCore.getNameObjectFromDictionary(nv.Dictionary, "Filter", "", true);
			subFilter = SBPDFCore.getNameObjectFromDictionary(nv.Dictionary, "SubFilter", "", false);
			
			contents = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "Contents", true);
			// Contents must resolve to a string, following at most one indirect reference. A
			// dangling reference, or any other object type, throws before anything is stored in
			// pdfSignature.
			TElPDFObject ci = nv.Dictionary.getItemByName("Contents");
			if (ci instanceof TElPDFRef)
			{
				if (((TElPDFRef)ci).getObj() != null)
				{
					ci = ((TElPDFRef)ci).getObj().getObj();
				}
			}
			
			boolean isStringContents = (ci instanceof TElPDFString);
			if (isStringContents)
			{ 
				pdfSignature.FContentsObj = (TElPDFString)ci;
			}
			else
			{
				throw new EElPDFDocumentError(721186, "Invalid signature information");
			}
			
			// Passed only for the array form of Cert, which is read when Cert is not a non-empty
			// string. Its result is discarded.
			boolean convertNull = subFilter.equals("adbe.x509.rsa_sha1");
			cert = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "Cert", false);
			if (cert == null || cert.length == 0)
			{
				SBPDFCore.getArrayObjectFromDictionary(nv.Dictionary, "Cert", convertNull);
			}
			
			// byte range array
			TElPDFArray byteRangeArray = SBPDFCore.getArrayObjectFromDictionary(nv.Dictionary, "ByteRange", true);
			
			TElPDFObject referenceObj = nv.Dictionary.getItemByName("Reference");
			if (referenceObj instanceof TElPDFRef)
			{
				if (((TElPDFRef)referenceObj).getObj() != null)
				{
					referenceObj = ((TElPDFRef)referenceObj).getObj().getObj();
				}
			}
			
			if (referenceObj instanceof TElPDFArray)
			{
				TElPDFArray referenceArray = (TElPDFArray)referenceObj;
				extractSignatureReferenceInformation(nv, referenceArray, pdfSignature);       	
			}
			
			// An explicitly supplied widget dictionary takes precedence over searching for one.
			TElPDFDictionary widgetDictionary = dict != null ? dict : findSignatureWidget(nv);
			// signature type follows the transform method of the first reference
			int signatureType = 1;
			if (pdfSignature.getSigRefEntryCount() != 0)
			{				                	
				if (pdfSignature.getSigRefEntries(0).FTransformMethod == 1
				|| pdfSignature.getSigRefEntries(0).FTransformMethod == 3)
				{
					signatureType = 2;
				}
				else
				if (pdfSignature.getSigRefEntries(0).FTransformMethod == 2
				|| pdfSignature.getSigRefEntries(0).FTransformMethod == 5)
				{
					signatureType = 3;
				}
				else
				if (pdfSignature.getSigRefEntries(0).FTransformMethod == 4)
				{
					signatureType = 4;
				}
				else
				{
					signatureType = 0xFF;
				}
			}
			
			// check whether this is an explicit element signature
			pdfSignature.FExplicitElementSignature = false;
			if (signatureType == 2)
			{
				// indices of the references with transform methods 3 and 1
				int expl = -1;
				int imm = -1;
				int cxRef = pdfSignature.getSigRefEntryCount();
				for (int i = 0; i <= cxRef - 1; i++)
				{
					if (pdfSignature.getSigRefEntries(i).FTransformMethod == 3)
					{
						expl = i;
					}
					else
					if (pdfSignature.getSigRefEntries(i).FTransformMethod == 1)
					{
						imm = i;
					}
					
				}
				
				// This is an explicit element signature only when some reference uses transform
				// method 3 and none uses method 1. The loop keeps the last index of each, so with
				// several method-3 entries the last one supplies the data and lock settings. The
				// type then drops back to 1.
				if (expl >= 0 && imm == -1)
				{
					pdfSignature.FExplicitElementSignature = true;
					pdfSignature.FExplicitElement = pdfSignature.getSigRefEntries(expl).FData;			            	
					pdfSignature.setLockAction( pdfSignature.getSigRefEntries(expl).getFieldMDPAction());
					pdfSignature.getLockFields().setText( pdfSignature.getSigRefEntries(expl).getFieldMDPFields().getText());
					
					if (widgetDictionary != null)
					{
						TElPDFObject lockDictObj = widgetDictionary.getItemByName("Lock");
						if (lockDictObj instanceof TElPDFRef)
						{
							if (((TElPDFRef)lockDictObj).getObj() != null)
							{
								lockDictObj = ((TElPDFRef)lockDictObj).getObj().getObj();
							}
						}
						
						if (lockDictObj instanceof TElPDFDictionary)
						{
							TElPDFDictionary lockDict = (TElPDFDictionary)lockDictObj;
							// When the Lock dictionary has no P entry, the value 3 is used.
							int ar = SBPDFCore.getIntObjectFromDictionary(lockDict, "P", 3, false);
							pdfSignature.setLockAllowedChanges(signatureAllowedChangesFromInt(nv, ar));
						}
					}
					
					signatureType = 1;
				}
			}
			
			// list of changes
			SBPDFCore.getArrayObjectFromDictionary(nv.Dictionary, "Changes", false);
			
			name = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "Name", false);
			byte[] m = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "M", false);
			pdfSignature.FSigningTime = SBPDFCore.decodePDFDate(SBPDFCore.decodeTextString(m));
			location = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "Location", false);
			reason = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "Reason", false);
			contactInfo = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "ContactInfo", false);
			
			// get signature custom data value, if available
			byte[] customData = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, nv.owner.FSignatureCustomDataName, false);
			pdfSignature.setCustomData(customData);
			
			SBPDFCore.getIntObjectFromDictionary(nv.Dictionary, "R", 0, false);
			SBPDFCore.getIntObjectFromDictionary(nv.Dictionary, "V", 0, false);
			
			// build info dictionary
			TElPDFDictionary buildDict = SBPDFCore.getDictionaryObjectFromDictionary(nv.Dictionary, "Prop_Build", false);
			
			// auth time
			SBPDFCore.getIntObjectFromDictionary(nv.Dictionary, "Prop_AuthTime", 0, false);
			
			// auth type
			SBPDFCore.getNameObjectFromDictionary(nv.Dictionary, "Prop_AuthType", "", false);
			
			// we assume that signature is invisible when we are not able to find the signature widget
			boolean invisible = true;
			int pageIndex = -1;
			// find the page this signature is referenced in
			if (widgetDictionary != null)
			{
				if (SBPDFCore.getDictionaryObjectFromDictionary(widgetDictionary, "AP", false) != null)
				{
					invisible = false;
				}
				
				// get page information, if available
				TElPDFDictionary widgetPage = SBPDFCore.getDictionaryObjectFromDictionary(widgetDictionary, "P", false);
				int cxPages = nv.owner.FPageInfos.getCount();
				for (int pageNum = 0; pageNum <= cxPages - 1; pageNum++)
				{
					// The page is matched by object identity, not by content. pageIndex stays -1
					// when the widget has no P entry or the entry matches no known page.
					if (((TElPDFPageInfo)nv.owner.FPageInfos.getItem(pageNum)).FPageObj == widgetPage)
					{
						pageIndex = pageNum;
						break;
					}
					
				}
				
				// default rect array
				TElPDFArray defaultRect = SBPDFCore.getArrayObjectFromDictionary(widgetDictionary, "Rect", false);
				// Rect is used only when it has exactly four real entries. It is read as x1 y1 x2
				// y2, so [100 200 300 250] gives offset (100, 200), width 200 and height 50.
				if (defaultRect != null && defaultRect.getCount() == 4 && defaultRect.getItem(0) instanceof TElPDFReal && defaultRect.getItem(1) instanceof TElPDFReal && defaultRect.getItem(2) instanceof TElPDFReal && defaultRect.getItem(3) instanceof TElPDFReal)
				{
					pdfSignature.getWidgetProps().setAutoSize(false);
					pdfSignature.getWidgetProps().setAutoPos(false);
					pdfSignature.getWidgetProps().setOffsetXReal(((TElPDFReal)(defaultRect.getItem(0))).getRealValue());
					pdfSignature.getWidgetProps().setOffsetYReal(((TElPDFReal)(defaultRect.getItem(1))).getRealValue());
					pdfSignature.getWidgetProps().setWidthReal(((TElPDFReal)(defaultRect.getItem(2))).getRealValue() - pdfSignature.getWidgetProps().getOffsetXReal());
					pdfSignature.getWidgetProps().setHeightReal(((TElPDFReal)(defaultRect.getItem(3))).getRealValue() - pdfSignature.getWidgetProps().getOffsetYReal());
					// A zero width or height marks the signature invisible even when an appearance
					// dictionary exists.
					if (pdfSignature.getWidgetProps().getWidthReal() == 0 || pdfSignature.getWidgetProps().getHeightReal() == 0)
					{
						invisible = true;
					}
					
				}
				
			}
			
			pdfSignature.FAuthorName = SBPDFCore.decodeTextString(name);
			pdfSignature.FContactInfo = SBPDFCore.decodeTextString(contactInfo);
			pdfSignature.FLocation = SBPDFCore.decodeTextString(location);
			pdfSignature.FReason = SBPDFCore.decodeTextString(reason);
			pdfSignature.FSignatureType = (short)signatureType;
			pdfSignature.FInvisible = invisible;
			pdfSignature.setPage(pageIndex);
			
			if (buildDict != null)
			{
				pdfSignature.getBuildProperties().loadFromDict(buildDict);
			}
			
			// byte range
			if ((byteRangeArray.getCount() % 2) != 0)
			{
				throw new EElPDFDocumentError(721186, "Invalid signature information");
			}
			
			for (long i = 0; i < byteRangeArray.getCount(); i += 2)
			{
				TElPDFObject start = byteRangeArray.getItem(i);
				TElPDFObject length = byteRangeArray.getItem(i + 1);
				if (!(start instanceof TElPDFReal) || !(length instanceof TElPDFReal))
				{
					throw new EElPDFDocumentError(721186, "Invalid signature information");
				}
				
				
				// Both values are truncated to int by the cast.
				pdfSignature.addByteRange((int)((TElPDFReal)start).getIntValue(), (int)((TElPDFReal)length).getIntValue());
			}
			
			// initializing security handler appropriate for this signature
			if (nv.owner.FActivateSecurityHandlers)
			{
				TElPDFSecurityHandler handler = null;		     
				// Lookup failures are swallowed unless the default handler asks for a rethrow. In
				// that case the signature is left without a handler.
				try
				{
					handler = SBPDF.getSignatureSecurityHandler(filter, subFilter);
					if (handler != null)
					{
						// The handler is registered before its properties are loaded, so a load
						// failure swallowed below leaves it registered and attached.
						nv.owner.FActivatedSecurityHandlers.add(handler);
					}
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, nv.owner.getInternalObjectID()))
					{
						throw e;
					}
					handler = null;
				}
				
				
				pdfSignature.setHandler(handler);
				if (handler != null)
				{
					// The handler is bound to this document before its property loaders run.
					handler.FDocument = nv.owner;
					try
					{
						handler.loadBaseSignatureProps(nv.Dictionary, (short)signatureType);
						handler.loadCustomSignatureProps(nv.Dictionary, (short)signatureType);
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, nv.owner.getInternalObjectID()))
						{
							throw e;
						}
					}
					
				}
				
			}
			else
			{
				// With security handlers inactive, any previously set handler is cleared.
				pdfSignature.setHandler(null);
			}
			
		}
		finally
		{
			// The working buffers are released on every exit path, including the error paths
			// above.
			SBUtils.releaseString(new String[] { type });
			SBUtils.releaseString(new String[] { filter });
			SBUtils.releaseString(new String[] { subFilter });
			SBUtils.releaseArray(new byte[][] { contents });
			SBUtils.releaseArray(new byte[][] { name });
			SBUtils.releaseArray(new byte[][] { location });
			SBUtils.releaseArray(new byte[][] { reason });
			SBUtils.releaseArray(new byte[][] { contactInfo });
			SBUtils.releaseArray(new byte[][] { cert });
		}
	}
	catch (Throwable undeclared)
	{
		throw rethrow(undeclared);
	}
}

    // Collects the /Contents strings of all signatures, followed by the DigestValue strings of their references
    public final void getSignatureContentsObj(ArrayList list)
    {
        try
        {
            // Whatever the caller's list held is discarded. On return it holds only the strings
            // found in this document.
            list.clear();
            if (!FEncrypted)
            {
                // Only the catalog tree is followed here: Perms/UR3 first, then AcroForm/Fields.
                // Signatures that are not reachable from those entries are not reported.
                TElPDFObject obj = FPDFFile.getTrailer().getItemByName("Root");
                if (obj != null && (obj instanceof TElPDFRef))
                {
                    TElPDFRef objRef = (TElPDFRef)obj;

                    if (objRef.getObj().getObj() instanceof TElPDFDictionary)
                    {
                        TElPDFObject obj1 = ((TElPDFDictionary)objRef.getObj().getObj()).getItemByName("Perms");

                        if (obj1 instanceof TElPDFRef)
                            obj1 = ((TElPDFRef)obj1).getObj().getObj();

                        if (obj1 != null)
                        {
                            if (obj1 instanceof TElPDFDictionary)
                            {
                                obj1 = ((TElPDFDictionary)obj1).getItemByName("UR3");

                                if (obj1 instanceof TElPDFRef)
                                    obj1 = ((TElPDFRef)obj1).getObj().getObj();

                                if (obj1 instanceof TElPDFDictionary)
                                {
                                    TElPDFObject obj2 = ((TElPDFDictionary)obj1).getItemByName("Contents");

                                    if (obj2 instanceof TElPDFString)
                                    {
                                        list.add(obj2);
                                    }
                                }
                            }
                        }

                        TElPDFObject obj3 = ((TElPDFDictionary)objRef.getObj().getObj()).getItemByName("AcroForm");
                        if (obj3 instanceof TElPDFRef)
                            obj3 = ((TElPDFRef)obj3).getObj().getObj();

                        if (obj3 != null)
                        {
                            if (obj3 instanceof TElPDFDictionary)
                            {
                                obj3 = ((TElPDFDictionary)obj3).getItemByName("Fields");

                                if (obj3 != null)
                                {
                                    if (obj3 instanceof TElPDFRef)
                                    {
                                        TElPDFRef fieldsRef = (TElPDFRef)obj3;

                                        if (fieldsRef.getObj().getObj() instanceof TElPDFArray)
                                            obj3 = fieldsRef.getObj().getObj();
                                    }
                                }

                                if (obj3 != null && (obj3 instanceof TElPDFArray))
                                {
                                    TElPDFArray fields = (TElPDFArray)obj3;

                                    ArrayList fieldsToCheck = new ArrayList();
                                    try
                                    {

                                        // An empty Fields array gives lastField = -1, and the loop
                                        // body is skipped. With 3 fields, lastField = 2 and
                                        // indices 0, 1, 2 are visited.
                                        int lastField = (int)(fields.getCount() - 1);
                                        int firstField = 0;
                                        if (firstField <= lastField)
                                        {
                                            int fieldIndex = firstField;
                                            do
                                            {
                                                TElPDFObject val;
                                                if (!(fields.getItem(fieldIndex) instanceof TElPDFRef))
                                                    val = fields.getItem(fieldIndex);
                                                else
                                                    val = ((TElPDFRef)fields.getItem(fieldIndex)).getObj().getObj();

                                                // Only field dictionaries are kept. Array items of
                                                // any other type are dropped before expandFields
                                                // sees the list.
                                                if (val instanceof TElPDFDictionary)
                                                    fieldsToCheck.add(val);

                                                ++fieldIndex;
                                            } while (lastField > fieldIndex - 1);

                                        }

                                        expandFields(fieldsToCheck);

                                        int lastCheck = fieldsToCheck.getCount() - 1;
                                        int firstCheck = 0;
                                        if (firstCheck <= lastCheck)
                                        {
                                            int checkIndex = firstCheck;
                                            do
                                            {
                                                TElPDFObject fval = (TElPDFObject)fieldsToCheck.getItem(checkIndex);
                                                if (fval instanceof TElPDFRef)
                                                    fval = ((TElPDFRef)fval).getObj().getObj();

                                                if (fval instanceof TElPDFDictionary)
                                                {
                                                    TElPDFObject obj4 = ((TElPDFDictionary)fval).getItemByName("FT");
                                                    // The field type is lower-cased before comparison,
                                                    // so "Sig", "SIG" and "sig" all match.
                                                    if (obj4 instanceof TElPDFName
                                                            && SBStrUtils.stringToLowerInvariant(((TElPDFName)obj4).getName()).equals("sig"))
                                                    {
                                                        TElPDFObject obj5 = ((TElPDFDictionary)fval).getItemByName("V");
                                                        if (obj5 instanceof TElPDFRef)
                                                            obj5 = ((TElPDFRef)obj5).getObj().getObj();

                                                        if (obj5 instanceof TElPDFDictionary)
                                                        {
                                                            TElPDFObject obj6 = ((TElPDFDictionary)obj5).getItemByName("Contents");
                                                            // Fields with a V value but no Contents string, or
                                                            // with V missing, add nothing.
                                                            if (obj6 instanceof TElPDFString)
                                                            {
                                                                list.add(obj6);
                                                            }
                                                        }
                                                    }
                                                }
                                                ++checkIndex;
                                            } while (lastCheck > checkIndex - 1);

                                        }
                                    }
                                    finally
                                    {
                                        {
                                            // freeAndNil takes its argument by reference
                                            Object[] holder = {fieldsToCheck};
                                            SBUtils.freeAndNil(holder);
                                            fieldsToCheck = (ArrayList)holder[0];
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                String typeName = "";
                try
                {
                    int lastObject = (int)(FPDFFile.getRoot().getCount() - 1);

                    // Encrypted documents are not walked from the catalog. Every object in the
                    // file root is examined instead, and signature dictionaries are picked out by
                    // their keys.
                    int objectIndex = -1;
                    if (lastObject >= 0)
                    {
                        typeName = "";
                        do
                        {
                            // objectIndex starts at -1 and is advanced at the top of the loop. The
                            // continue statements below then jump to the while test with the index
                            // already moved on. Moving the increment to the bottom would turn
                            // every continue into an endless loop.
                            ++objectIndex;
                            TElPDFObject obj10 = FPDFFile.getRoot().getItem(objectIndex);

                            if (!(obj10 instanceof TElPDFRef))
                            {
                                if (obj10 instanceof TElPDFIndirect)
                                    obj10 = ((TElPDFIndirect)obj10).getObj();
                            }
                            else
                            {
                                try
                                {
                                    if (((TElPDFRef)obj10).getObj() != null)
                                        obj10 = ((TElPDFRef)obj10).getObj().getObj();
                                    else
                                        obj10 = null;
                                }
                                catch (Exception e2)
                                {
                                    // When the default handler returns true the exception is
                                    // rethrown. Otherwise an unreadable reference counts as
                                    // absent, and the scan goes on with the next object.
                                    if (SBBaseClasses.defaultExceptionHandler(e2, getInternalObjectID()))
                                        throw e2;

                                    obj10 = null;
                                }
                            }

                            if (obj10 instanceof TElPDFDictionary)
                            {
                                // Type is tried first and FT only as a fallback, so a field
                                // dictionary with FT but no Type still gets a name to test.
                                typeName = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj10, "Type", "", false);
                                if (typeName == null || typeName.length() == 0)
                                    typeName = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj10, "FT", "", false);

                                // The catalog is swapped for its Perms entry and handled like any
                                // other dictionary. Perms must be a direct dictionary here; a
                                // reference to one is skipped.
                                if (SBStrUtils.compareStr(typeName, "Catalog") == 0)
                                {
                                    obj10 = ((TElPDFDictionary)obj10).getItemByName("Perms");
                                    if (!(obj10 instanceof TElPDFDictionary))
                                        continue;

                                    // typeName is cleared so that the UR3 lookup below runs on the
                                    // Perms dictionary.
                                    typeName = "";
                                }

                                if (typeName == null || typeName.length() == 0)
                                {
                                    TElPDFObject obj12 = ((TElPDFDictionary)obj10).getItemByName("UR3");
                                    if (obj12 != null)
                                    {
                                        // UR3 must be a direct dictionary here. When it is, its
                                        // own Type replaces typeName and UR3 becomes the object
                                        // whose Contents is taken.
                                        if (!(obj12 instanceof TElPDFDictionary))
                                            continue;

                                        typeName = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj12, "Type", "", false);
                                        obj10 = obj12;
                                    }
                                }

                                // Sig and DocTimeStamp dictionaries qualify. So does any
                                // dictionary that has both SubFilter and ByteRange, whatever its
                                // type name.
                                if ((SBStrUtils.compareStr(typeName, "Sig") == 0)
                                        || ((SBStrUtils.compareStr(typeName, "DocTimeStamp") == 0))
                                        || (((TElPDFDictionary)obj10).getItemByName("SubFilter") != null && ((TElPDFDictionary)obj10).getItemByName("ByteRange") != null))
                                {
                                    obj10 = ((TElPDFDictionary)obj10).getItemByName("Contents");
                                    if (obj10 instanceof TElPDFString)
                                    {
                                        list.add(obj10);
                                    }
                                }
                            }
                        } while (lastObject > objectIndex);

                    }

                }
                finally
                {
                    {
                        // releaseString takes its argument by reference
                        String[] holder = new String[1];
                        ArrayHelper.initialize(holder, 0);
                        holder[0] = typeName;
                        SBUtils.releaseString(holder);
                    }
                }
            }

            // Digests are gathered in a separate list and appended only after the scan. The result
            // is all Contents strings first, then all DigestValue strings. lastContents is fixed
            // before the loop, so appended digests are never scanned for further references.
            ArrayList hashList = new ArrayList();
            try
            {
                int lastContents = list.getCount() - 1;

                int contentsIndex = 0;
                if (contentsIndex <= lastContents)
                {
                    do
                    {
                        if ((DestructibleObject)list.getItem(contentsIndex) instanceof TElPDFString)
                        {
                            // A Contents string's parent is the signature dictionary that holds
                            // it. Its Reference array lists the signature reference dictionaries.
                            TElPDFObject obj18 = ((TElPDFString)list.getItem(contentsIndex)).getParent();
                            if (obj18 instanceof TElPDFDictionary)
                            {
                                TElPDFArray referenceArr = SBPDFCore.getArrayObjectFromDictionary((TElPDFDictionary)obj18, "Reference", false);
                                if (referenceArr instanceof TElPDFArray)
                                {
                                    int lastReference = (int)(referenceArr.getCount() - 1);

                                    int referenceIndex = 0;
                                    if (referenceIndex <= lastReference)
                                    {
                                        do
                                        {
                                            TElPDFObject obj20 = referenceArr.getItem(referenceIndex);

                                            if (obj20 instanceof TElPDFRef)
                                                obj20 = ((TElPDFRef)obj20).getObj().getObj();

                                            if (obj20 instanceof TElPDFDictionary)
                                            {
                                                TElPDFObject obj21 = ((TElPDFDictionary)obj20).getItemByName("DigestValue");
                                                if (obj21 instanceof TElPDFString)
                                                {
                                                    hashList.add(obj21);
                                                }
                                            }
                                            ++referenceIndex;
                                        } while (lastReference > referenceIndex - 1);

                                    }
                                }
                            }
                        }
                        ++contentsIndex;
                    } while (lastContents > contentsIndex - 1);

                }

                int lastHash = hashList.getCount() - 1;

                int hashIndex = 0;
                if (hashIndex <= lastHash)
                {
                    do
                    {
                        list.add(hashList.getItem(hashIndex));
                        ++hashIndex;
                    } while (lastHash > hashIndex - 1);

                }

            }
            finally
            {
                {
                    Object[] holder = {hashList};
                    SBUtils.freeAndNil(holder);
                    hashList = (ArrayList)holder[0];
                }
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }

    }

    public final boolean handlePDFFileProgress(DestructibleObject sender, int progressType)
    {
        // With no progress handler assigned, the result is false. Otherwise the handler's own
        // result is returned. sender is not used.
        if (FOnProgress.method.method == null)
            return false;
        else
            return FOnProgress.invoke(this, progressType);
    }

    public final TElDCAsyncState initiateAsyncOperation()
    {
        // This overload defaults to the PKCS#1 method, no DC parameters and an empty attribute
        // digest.
        Object signMethod = TSBDCAsyncSignMethod.asmPKCS1;
        Object params = null;
        return internalInitiateAsyncOperation((TSBDCAsyncSignMethod)signMethod, (TElDCParameters)params, SBUtils.emptyArray());
    }

    public final void removeEmptySignatureField(int index)
    {
        // Removal with a reason code of 0.
        short reason = 0;
        removeEmptySignatureField(index, reason);
    }

    public final void removeSignature(int index)
    {
        short reason = 0;
        removeSignature(index, reason);
    }

    public final int addSignature(int index)
    {
        // Checks run in this order. Encrypted documents are refused. A decrypted one is allowed
        // only in decryption mode 2. No change is allowed after a signature update.
        if (getEncrypted())
            throw new EElPDFDocumentError(721169, "Cannot sign encrypted document");

        if (FDecrypted)
            if (FDecryptionMode != 2)
                throw new EElPDFDocumentError(721174, "Cannot sign encrypted document. Invalid decryption mode.");

        if (FSignatureUpdatePerformed)
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");

        int lastEntry = FSignatureEntries.getCount() - 1;

        int entryIndex = 0;
        if (entryIndex <= lastEntry)
        {
            do
            {
                // Any signature entry that is not yet calculated blocks a new one, so at most one
                // pending signature exists at a time.
                if (!((TElPDFSignature)FSignatureEntries.getItem(entryIndex)).FCalculated)
                {
                    throw new EElPDFDocumentError(721185, "Cannot add more than one signature");
                }
                ++entryIndex;
            } while (lastEntry > entryIndex - 1);

        }

        // An index outside the empty-field range returns -1 rather than throwing, unlike the
        // remove methods.
        int result = -1;
        if (index >= 0 && getEmptySignatureFieldCount() > index)
        {
            // The field's data is copied into the new signature. The field itself stays in
            // FEmptySigFields.
            TElPDFSignatureInfo info = getEmptySignatureField(index);

            TElPDFSignature signature = new TElPDFSignature(this);
            // Signing time is taken as the current UTC time when the signature is added, not when
            // it is computed.
            signature.setSigningTime(SBDateUtils.dateTimeUtcNow());

            // The returned value is the new signature's position in FSignatureEntries.
            result = FSignatureEntries.add_2(signature);
            // The new signature reuses the empty field's annotation object and keeps its field
            // names, page and lock settings.
            signature.FObject = info.FAnnotObject;
            signature.FPreserveFieldInfo = true;
            signature.setInvisible(false);
            signature.FSignatureName = info.FFieldName;
            signature.FAlternateName = info.FAlternateName;
            signature.FMappingName = info.FMappingName;
            signature.setPage(info.getPage());
            signature.setLockAction(info.getRequiredLockAction());
            signature.getLockFields().setText(info.getRequiredLockFields().getText());
            signature.setLockAllowedChanges(info.getRequiredAllowedChanges());
        }
        return result;
    }

    public final TElDCAsyncState initiateAsyncOperation(TSBDCAsyncSignMethod method)
    {
        Object params = null;
        return internalInitiateAsyncOperation(method, (TElDCParameters)params, SBUtils.emptyArray());
    }

    public final void removeEmptySignatureField(int index, short reason)
    {
        if (FSignatureUpdatePerformed)
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");

        // An out-of-range index throws, and neither list is changed.
        if (index < 0 || FEmptySigFields.getCount() <= index)
            throw new EElPDFError(720899, "Index out of bounds (%d)", index);

        // The field is recorded in FRemovedSignatures, with its reason, before it is taken out of
        // the list. The removal is therefore still known after the index is gone.
        TElPDFRemovedSignatureInfo removedInfo = new TElPDFRemovedSignatureInfo((TElPDFSignatureInfo)FEmptySigFields.getItem(index), reason);
        FRemovedSignatures.add(removedInfo);

        FEmptySigFields.removeAt(index);
    }

    public final void removeSignature(int index, short reason)
    {
        if (FSignatureUpdatePerformed)
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");

        if (index < 0 || FSignatureEntries.getCount() <= index)
            throw new EElPDFError(720899, "Index out of bounds (%d)", index);

        // A removed signature is recorded with its reason before it leaves FSignatureEntries.
        TElPDFRemovedSignatureInfo removedInfo = new TElPDFRemovedSignatureInfo((TElPDFSignature)FSignatureEntries.getItem(index), reason);
        FRemovedSignatures.add(removedInfo);

        FSignatureEntries.removeAt(index);
    }

    public final TElDCAsyncState initiateAsyncOperation(TSBDCAsyncSignMethod method, byte[] cadesAttrDigest)
    {
        Object params = null;
        return internalInitiateAsyncOperation(method, (TElDCParameters)params, cadesAttrDigest);
    }

    public final TElDCAsyncState initiateAsyncOperation(TElDCParameters DCParams)
    {
        TSBDCAsyncSignMethod signMethod = TSBDCAsyncSignMethod.asmPKCS1;
        return internalInitiateAsyncOperation(signMethod, DCParams, SBUtils.emptyArray());
    }

    public final TElDCAsyncState initiateAsyncOperation(TElDCParameters DCParams, byte[] cadesAttrDigest)
    {
        TSBDCAsyncSignMethod signMethod = TSBDCAsyncSignMethod.asmPKCS1;

        return internalInitiateAsyncOperation(signMethod, DCParams, cadesAttrDigest);
    }

    public final TElDCAsyncState initiateAsyncOperation(byte[] cadesAttrDigest)
    {
        Object params = null;
        TSBDCAsyncSignMethod signMethod = TSBDCAsyncSignMethod.asmPKCS1;
        return internalInitiateAsyncOperation(signMethod, (TElDCParameters)params, cadesAttrDigest);
    }

    // Re-reads the file information and rebinds the annotation objects of empty fields and signatures to the reloaded file
    public static final void reloadInfo(PdfCloseFrame frame)
    {
        // The used signature names are saved before extractFileInformation and set back after it.
        // Names recorded before the reload therefore survive it.
        String currentName = frame.owner.FUsedSignatureNames.getText();
        try
        {
            frame.owner.extractFileInformation();
            frame.owner.FUsedSignatureNames.setText(currentName);
        }
        finally
        {
            {
                String[] holder = new String[1];
                ArrayHelper.initialize(holder, 0);
                holder[0] = currentName;
                SBUtils.releaseString(holder);
            }
        }

        // Cached annotation objects still belong to the previous parse. Each one is looked up
        // again by object and generation number in the reloaded file.
        int lastField = frame.owner.FEmptySigFields.getCount() - 1;

        int fieldIndex = 0;
        if (fieldIndex <= lastField)
        {
            do
            {
                if (((TElPDFSignatureInfo)frame.owner.FEmptySigFields.getItem(fieldIndex)).FAnnotObject != null)
                {
                    TElPDFObject obj1 = ((TElPDFSignatureInfo)frame.owner.FEmptySigFields.getItem(fieldIndex)).FAnnotObject;

                    // Objects whose parent is not an indirect object have no number to look up,
                    // and they are left as they are.
                    if (obj1.getParent() instanceof TElPDFIndirect)
                    {
                        TElPDFRef objRef = frame.owner.getPDFFile().findObj(((TElPDFIndirect)obj1.getParent()).getObjNumber(), ((TElPDFIndirect)obj1.getParent()).getGenNumber());
                        if (objRef != null)
                            ((TElPDFSignatureInfo)frame.owner.FEmptySigFields.getItem(fieldIndex)).FAnnotObject = objRef.getObj().getObj();
                        else
                        {
                            // An object missing from the reloaded file is an error. Keeping the
                            // stale object would point the field at a discarded tree.
                            throw  new EElPDFSignatureError(721179, "Failed to reload a signature");
                        }
                    }

                }
                ++fieldIndex;
            } while (lastField > fieldIndex - 1);

        }

        int lastSignature = frame.owner.FSignatureEntries.getCount() - 1;

        int signatureIndex = 0;
        if (signatureIndex <= lastSignature)
        {
            do
            {
                // Signatures go through the same rebinding as empty fields, with the same failure
                // when the object is gone.
                if (((TElPDFSignature)frame.owner.FSignatureEntries.getItem(signatureIndex)).FObject != null)
                {
                    TElPDFObject obj3 = ((TElPDFSignature)frame.owner.FSignatureEntries.getItem(signatureIndex)).FObject;

                    if (obj3.getParent() instanceof TElPDFIndirect)
                    {
                        TElPDFRef objRef = frame.owner.getPDFFile().findObj(((TElPDFIndirect)obj3.getParent()).getObjNumber(), ((TElPDFIndirect)obj3.getParent()).getGenNumber());
                        if (objRef != null)
                            ((TElPDFSignature)frame.owner.FSignatureEntries.getItem(signatureIndex)).FObject = objRef.getObj().getObj();
                        else
                        {
                            throw  new EElPDFSignatureError(721179, "Failed to reload a signature");
                        }
                    }
                }
                ++signatureIndex;
            } while (lastSignature > signatureIndex - 1);

        }

    }

    public static final void reloadPDFFile(PdfCloseFrame frame, boolean saveModifiedFile, boolean decryptContent)
    {
        // The stream is rewound before both the save and the load, so each starts at offset 0.
        frame.owner.FTempStream.setPosition(0L);

        if (saveModifiedFile)
            frame.owner.FPDFFile.save();

        // The parsed tree is cleared and loaded again from the stream. References obtained earlier
        // are stale until reloadInfo rebinds them.
        frame.owner.FPDFFile.clear(false);
        frame.owner.FPDFFile.load();
        // After the reload, the file is set to append changes rather than rewrite the body.
        frame.owner.FPDFFile.setAssembleType(TPDFAssembleType.atAppendChanges);

        // For an encrypted file, the information is read only after decryption, inside the
        // decryptContent branch. With an encrypted file and decryptContent false, reloadInfo is
        // not called at all.
        if (!frame.owner.FPDFFile.getEncrypted())
        {
            reloadInfo(frame);

        }

        if (decryptContent)
        {
            frame.owner.extractSecurityInformation(false);
            frame.owner.FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc(frame.owner, "decryptCallback", new Class[]{TElPDFObject.class}));
            frame.owner.enumerateStringsAndStreams(new TSBPDFCallbackFunc(frame.owner, "decryptCallback", new Class[]{TElPDFObject.class}), true, false, 0, false, null, true);
            frame.owner.FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc(frame.owner, "decryptCallback", new Class[]{TElPDFObject.class}));
            // The number of objects present after decryption is recorded here.
            frame.owner.FDecryptedObjectsCount = (int)frame.owner.getDocumentRoot().getCount();

            reloadInfo(frame);
            // After the information is reloaded from the decrypted content, strings and streams
            // are passed through the encrypt callback.
            frame.owner.enumerateStringsAndStreams(new TSBPDFCallbackFunc(frame.owner, "encryptCallback", new Class[]{TElPDFObject.class}), true, false, 0, false, null, false);
        }
    }

    public static final TElPDFStream createNStream(PdfCreateSignatureWidgetAppearanceFrame frame)
    {
        // A form XObject with an identity matrix [1 0 0 1 0 0] and a 100 by 100 bounding box from
        // the origin. FormType is 1, and the only entry in ProcSet is /PDF.
        TElPDFStream stream = SBPDFCore.createStream(frame.parent.owner.FPDFFile);
        TElPDFStream result = stream;

        SBPDFCore.addNameObjectToDictionary(result.getDict(), "Subtype", "Form");

        TElPDFArray mtx = new TElPDFArray(frame.parent.owner.FPDFFile);

        SBPDFCore.addRealObjectToArray(mtx, 1.0);
        SBPDFCore.addRealObjectToArray(mtx, 0.0);
        SBPDFCore.addRealObjectToArray(mtx, 0.0);
        SBPDFCore.addRealObjectToArray(mtx, 1.0);

        SBPDFCore.addRealObjectToArray(mtx, 0.0);
        SBPDFCore.addRealObjectToArray(mtx, 0.0);

        result.getDict().add(SBUtils.bytesOfString("Matrix"), mtx);

        SBPDFCore.addNameObjectToDictionary(result.getDict(), "Type", "XObject");

        TElPDFArray bb = new TElPDFArray(frame.parent.owner.FPDFFile);

        SBPDFCore.addRealObjectToArray(bb, 0.0);
        SBPDFCore.addRealObjectToArray(bb, 0.0);
        SBPDFCore.addRealObjectToArray(bb, 100.0);
        SBPDFCore.addRealObjectToArray(bb, 100.0);
        result.getDict().add(SBUtils.bytesOfString("BBox"), bb);

        SBPDFCore.addIntObjectToDictionary(result.getDict(), "FormType", 1);

        TElPDFDictionary rs = new TElPDFDictionary(frame.parent.owner.FPDFFile);
        rs.setRender(true);
        result.getDict().add(SBUtils.bytesOfString("Resources"), rs);
        TElPDFArray procs = new TElPDFArray(frame.parent.owner.FPDFFile);


        SBPDFCore.addNameObjectToArray(procs, "PDF");
        rs.add(SBUtils.bytesOfString("ProcSet"), procs);

        return result;
    }

    // Removes the object and, recursively, everything it contains from the list
    public static final void excludeObjects(PdfEnumerateStringsAndStreamsFrame frame, ArrayList appearances, TElPDFObject obj)
    {
        // Only the first occurrence of the object is removed from the list.
        int foundIndex = appearances.indexOf(obj);
        if (foundIndex >= 0)
        {
            appearances.removeAt(foundIndex);
        }

        // Stream dictionaries, dictionaries and arrays are walked recursively. References are not
        // followed, so objects reached only through a reference stay in the list.
        if (obj instanceof TElPDFStream)
        {
            TElPDFArray dict = ((TElPDFStream)obj).getDict();

            int lastItem = (int)(dict.getCount() - 1);

            int itemIndex = 0;
            if (itemIndex <= lastItem)
            {
                do
                {
                    excludeObjects(frame, appearances, dict.getItem(itemIndex));
                    ++itemIndex;
                } while (lastItem > itemIndex - 1);

            }

        }
        else
            if (obj instanceof TElPDFDictionary)
            {
                TElPDFDictionary dict = (TElPDFDictionary)obj;

                int lastItem = (int)(dict.getCount() - 1);

                int itemIndex = 0;
                if (itemIndex <= lastItem)
                {
                    do
                    {
                        excludeObjects(frame, appearances, dict.getItem(itemIndex));
                        ++itemIndex;
                    } while (lastItem > itemIndex - 1);

                }

            }
            else
                if (obj instanceof TElPDFArray)
                {
                    TElPDFArray dict = (TElPDFArray)obj;

                    int lastItem = (int)(dict.getCount() - 1);

                    int itemIndex = 0;
                    if (itemIndex <= lastItem)
                    {
                        do
                        {
                            excludeObjects(frame, appearances, dict.getItem(itemIndex));
                            ++itemIndex;
                        } while (lastItem > itemIndex - 1);

                    }

                }

    }

    /**
     * Walks the list breadth-first while appending the children of each container to the same
     * list, so the count is re-read on every pass. Strings and streams are collected into list1
     * only once each, and only when the matching Include flag is set.
     */
    public static final void unwindComplexObjects(PdfEnumerateStringsAndStreamsFrame o, ArrayList list, ArrayList list1) {
        int i = 0;
        int j = 0;
        do {
            if (list.getCount() <= i) {
                return;
            }
            TElPDFObject obj = (TElPDFObject) list.getItem(i);
            if ((obj instanceof TElPDFString) && o.IncludeStrings && list1.indexOf(obj) < 0) {
                list1.add_2(obj);
            } else {
                TElPDFStream tElPDFStream;
                TElPDFDictionary tElPDFDictionary;
                TElPDFArray tElPDFArray;
                if ((obj instanceof TElPDFStream) && (tElPDFStream = (TElPDFStream) obj) != null) {
                    if (o.IncludeStreams && (list1.indexOf(tElPDFStream) < 0)) {
                        list1.add_2(tElPDFStream);
                    }
                    tElPDFArray = tElPDFStream.getDict();
                    for (int k = -1, l = (int) (tElPDFArray.getCount() - 1L); l > k; )
                        list.add_2(tElPDFArray.getItem(++k));
                } else if ((obj instanceof TElPDFDictionary) && (tElPDFDictionary = (TElPDFDictionary) obj) != null) {
                    for (int i1 = -1, j1 = (int) (tElPDFDictionary.getCount() - 1L); j1 > i1; )
                        list.add_2(tElPDFDictionary.getItem(++i1));

                } else if ((obj instanceof TElPDFArray) && (tElPDFArray = (TElPDFArray) obj) != null) {
                    for (int j2 = -1, k2 = (int) (tElPDFArray.getCount() - 1L); k2 > j2; )
                        list.add_2(tElPDFArray.getItem(++j2));

                }
            }
            i++;
            // The multiply is done in long so a large index cannot overflow. The percentage can
            // drop as the list grows, so j keeps the highest value seen and progress never moves
            // backwards.
            int l1 = (int) (((long) i * 100L) / (long) list.getCount());
            j = j >= l1 ? j : l1;
        } while (o.owner.doProgress((j * 39) / 100 + 45));
        throw new EElPDFDocumentError(720901, "Operation was interrupted by user");
    }

    /**
     * Builds a dotted full field name by prepending the T name of each Parent up the chain. For
     * example, a parent named "form" and s = "sig" give "form.sig".
     */
    public static final String composeFullSigName(PdfExtractFileSignatureInformationFrame o, TElPDFDictionary tElPDFDictionary, String s) {
        while (tElPDFDictionary != null)  {
            Object obj = tElPDFDictionary.getItemByName("Parent");
            TElPDFDictionary tElPDFDictionary1 = null;
            if ((obj instanceof TElPDFRef)
                    && ((TElPDFRef) obj).getObj().getObj() instanceof TElPDFDictionary)
                tElPDFDictionary1 = (TElPDFDictionary) ((TElPDFRef) obj).getObj().getObj();
            else if (obj instanceof TElPDFDictionary)
                tElPDFDictionary1 = (TElPDFDictionary) obj;
            // A dictionary that names itself as its Parent stops the walk instead of looping
            // forever.
            if (tElPDFDictionary1 != tElPDFDictionary)
                tElPDFDictionary = tElPDFDictionary1;
            else
                tElPDFDictionary = null;
            if (tElPDFDictionary != null) {
                String s1 = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(tElPDFDictionary, "T", false));
                // A parent with an empty or missing T is skipped, so no empty segment or extra dot
                // is added.
                if (s1 != null && s1.length() > 0) {
                    // strings are passed by reference through one-element arrays
                    String[] ss = new String[1];
                    ArrayHelper.initStrings(ss, 0);
                    ss[0] = s;
                    String[] parts = new String[3];
                    ArrayHelper.initStrings(parts, 0);
                    parts[0] = s1;
                    parts[1] = ".";
                    parts[2] = s;
                    ArrayHelper.concatAll(ss, parts);
                    s = ss[0];
                }
            } else {
                return s;
            }
        }
        return s;
    }

    public static final boolean isSignatureProcessed(PdfExtractFileSignatureInformationFrame o, TElPDFObject obj) {
        for(int i = -1, j = o.owner.FSignatureEntries.getCount() - 1; j > i; )
            if (((TElPDFSignature) o.owner.FSignatureEntries.getItem(++i)).FObject == obj)
                return true;
        return false;
    }

    /**
     * Returns null when there is no catalog or no Requirements entry. Throws when the entry
     * resolves to anything but an array.
     */
    public static final TElPDFArray getDocumentRequirementsArray(PdfExtractRequirementsInformationFrame o) {
        TElPDFArray tElPDFArray = null;
        TElPDFDictionary tElPDFDictionary = o.owner.getDocumentCatalog();
        if (tElPDFDictionary != null) {
            Object obj = tElPDFDictionary.getItemByName("Requirements");
            if (obj != null) {
                // Follows a chain of references until it reaches a non-reference or a reference
                // that does not resolve. An unresolved reference is left as a TElPDFRef and fails
                // the array check below.
                do {
                    if (!(obj instanceof TElPDFRef))
                        break;
                    TElPDFRef tElPDFRef = (TElPDFRef) obj;
                    if (tElPDFRef.getObj() == null)
                        break;
                    obj = tElPDFRef.getObj().getObj();
                } while (true);
                if (obj instanceof TElPDFArray)
                    tElPDFArray = (TElPDFArray) obj;
                else
                    throw new EElPDFDocumentError(720976, "Invalid document (%s)", "Invalid requirements dictionary");
            }
        }
        return tElPDFArray;
    }

    /**
     * Every entry must resolve, through at most one reference, to a dictionary, or the whole call
     * throws. When there are several entries, the last one's digest method is the one kept.
     */
    public static final void extractSignatureReferenceInformation(PdfExtractSignatureInformationFrame o, TElPDFArray tElPDFArray, TElPDFSignature tElPDFSignature) {
        TElPDFSigRefEntry tElPDFSigRefEntry = null;
        int i = -1;
        for(int j = (int) (tElPDFArray.getCount() - 1L); j > i;) {
            Object obj = tElPDFArray.getItem(++i);
            if ((obj instanceof TElPDFRef) && ((TElPDFRef) obj).getObj() != null)
                obj = ((TElPDFRef) obj).getObj().getObj();
            if (obj instanceof TElPDFDictionary) {
                TElPDFDictionary dictionary = (TElPDFDictionary) obj;
                tElPDFSigRefEntry = tElPDFSignature.addEntry();
                tElPDFSigRefEntry.loadFromDictionary(dictionary);
                tElPDFSignature.FMDPHashAlgorithm = tElPDFSigRefEntry.getDigestMethod();
                // Only transform method 1 carries the P value used for the allowed-changes level.
                if (tElPDFSigRefEntry.getTransformMethod() == 1)
                    tElPDFSignature.setAllowedChanges(signatureAllowedChangesFromInt(o, tElPDFSigRefEntry.FP));
            } else {
                throw new EElPDFDocumentError(721186, "Invalid signature information");
            }
        }

    }

    /**
     * Goes Root, then AcroForm, then Fields, and returns null as soon as any link is missing or
     * has the wrong type.
     */
    public static final TElPDFDictionary findSignatureWidget(PdfExtractSignatureInformationFrame o) {
        TElPDFDictionary tElPDFDictionary = null;
        Object obj = o.owner.FPDFFile.getTrailer().getItemByName("Root");
        if (obj != null && (obj instanceof TElPDFRef)) {
            TElPDFRef tElPDFRef = (TElPDFRef) obj;
            if (tElPDFRef.getObj() != null && (tElPDFRef.getObj().getObj() instanceof TElPDFDictionary)) {
                obj = ((TElPDFDictionary) tElPDFRef.getObj().getObj()).getItemByName("AcroForm");
                if ((obj instanceof TElPDFRef)
                        && ((TElPDFRef) obj).getObj() != null
                        && (((TElPDFRef) obj).getObj().getObj() instanceof TElPDFDictionary)) {
                    obj = ((TElPDFRef) obj).getObj().getObj();
                } else if (!(obj instanceof TElPDFDictionary)) {
                    return tElPDFDictionary;
                }
                obj = ((TElPDFDictionary) obj).getItemByName("Fields");
                if ((obj instanceof TElPDFRef)
                        && ((TElPDFRef) obj).getObj() != null
                        && (((TElPDFRef) obj).getObj().getObj() instanceof TElPDFArray)) {
                    obj = ((TElPDFRef) obj).getObj().getObj();
                } else if (!(obj instanceof TElPDFArray)) {
                     return tElPDFDictionary;
                 }
                // Processed records visited field dictionaries so that cyclic Kids links cannot
                // recurse endlessly. It is freed in finally, even when the search throws.
                o.Processed = new ArrayList();
                try {
                    // fields are searched from the last one to the first
                    for(int i = (int) (((TElPDFArray) obj).getCount() - 1L) + 1; i-- > 0 && tElPDFDictionary == null; )
                        tElPDFDictionary = processFields(o, ((TElPDFArray) obj).getItem(i), (TElPDFArray) obj);
                } finally {
                    Object[] __temp = {o.Processed};
                    SBUtils.freeAndNil(__temp);
                    o.Processed = (ArrayList) __temp[0];
                }
            }
            return tElPDFDictionary;
        } else {
            return tElPDFDictionary;
        }
    }

    /**
     * Descends into Kids before checking the field's own V. The first match wins, and a field
     * counts as a match only when its V is the very same object as o.Dictionary.
     */
    public static final TElPDFDictionary processFields(PdfExtractSignatureInformationFrame o, TElPDFObject obj, TElPDFArray tElPDFArray) {
        TElPDFDictionary tElPDFDictionary = null;
        Object obj1 = null;
        TElPDFRef tElPDFRef;
        if (obj instanceof TElPDFRef && (tElPDFRef = (TElPDFRef) obj) != null)
            obj = tElPDFRef.getObj() == null ? null : tElPDFRef.getObj().getObj();
        if ((obj instanceof TElPDFDictionary) && o.Processed.indexOf(obj) < 0) {
            TElPDFDictionary dictionary = (TElPDFDictionary) obj;
            o.Processed.add_2(obj);
            obj1 = dictionary.getItemByName("Kids");
            if (obj1 instanceof TElPDFRef)
                if ((tElPDFRef = (TElPDFRef) obj1) != null && tElPDFRef.getObj() != null)
                    obj1 = tElPDFRef.getObj().getObj();
            if (obj1 instanceof TElPDFArray) {
                TElPDFArray array = (TElPDFArray) obj1;
                for (int i = (int) (array.getCount() - 1L) + 1; i-- > 0; )
                    if ((tElPDFDictionary = processFields(o, array.getItem(i), array)) != null)
                        return tElPDFDictionary;
            }
            obj1 = dictionary.getItemByName("V");
            if (obj1 instanceof TElPDFRef)
                if ((tElPDFRef = (TElPDFRef) obj1) != null && tElPDFRef.getObj() != null)
                    obj1 = tElPDFRef.getObj().getObj();
            if ((obj1 instanceof TElPDFDictionary) && o.Dictionary == obj1)
                tElPDFDictionary = dictionary;
        }
        return tElPDFDictionary;
    }

    /**
     * P = 2 maps to 1 and P = 3 maps to 3. Every other value, including 1, maps to 0.
     */
    public static final short signatureAllowedChangesFromInt(PdfExtractSignatureInformationFrame o, int i) {
        short word0 = 0;
        switch (i) {
            case 2:
                word0 = 1;
                break;

            case 3:
                word0 = 3;
                break;
        }
        return word0;
    }

    /**
     * Seeds MD5 with the current time, the stream size and the tick count as 8 hex digits. Both ID
     * elements get the same 16-byte digest, written as hex strings.
     */
    public static final void generateDocumentID(PdfGetDocumentIDFrame o, TElPDFArray tELPDFArray) {
        TMessageDigest128 tMessageDigest128 = new TMessageDigest128();
        String s = "";
        byte abyte0[] = new byte[0];
        Object obj1 = new TElPDFString(o.owner.FPDFFile);
        Object obj2 = new TElPDFString(o.owner.FPDFFile);
        try {
            s = SBDateUtils.dateTimeToString(SBDateUtils.dateTimeNow());
            // strings are passed by reference through one-element arrays
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = s;
            ArrayHelper.concat(s, SBStrUtils.intToStr(SBStreams.streamSize(o.owner.FStream)), ss);
            s = ss[0];
            int i = (int) SBDateUtils.getTickCount();
            String[] ss1 = new String[1];
            ArrayHelper.initStrings(ss1, 0);
            ss1[0] = s;
            ArrayHelper.concat(s, SBUtils.intToHex(i, 8), ss1);
            s = ss1[0];
            SBMD.hashMD5(SBUtils.bytesOfString(s)).fpcDeepCopy(tMessageDigest128);
            abyte0 = (byte[]) ArrayHelper.resizeArray(abyte0, new byte[16], false, true);
            SBBufferUtils.sbMove(SBBufferUtils.digestToByteArray128(tMessageDigest128), 0, abyte0, 0, 16);
            ((TElPDFString) (obj1)).setEncoding(TPDFStringEncoding.seHexadecimal);
            ((TElPDFString) (obj2)).setEncoding(TPDFStringEncoding.seHexadecimal);
            ((TElPDFString) (obj1)).setBinaryValue(abyte0);
            ((TElPDFString) (obj2)).setBinaryValue(abyte0);
            tELPDFArray.setRender(true);
            tELPDFArray.add(((TElPDFObject) (obj1)));
            tELPDFArray.add(((TElPDFObject) (obj2)));
        } finally {
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = s;
            SBUtils.releaseString(ss);
            byte[][] bs1 = new byte[1][];
            ArrayHelper.initByteArrays(bs1, 0);
            bs1[0] = abyte0;
            SBUtils.releaseArray(bs1);
        }
    }

    public static final void hashStreamChunk(PdfInsertActualSignatureInformationFrame o, TElPDFSecurityHandler tElPDFSecurityHandler, int i, int i1) {
        byte abyte0[] = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[8192], false, true);
        try {
            o.owner.FStream.setPosition(i);
            int read;
            do {
                // A non-positive length hashes nothing.
                if (i1 <= 0)
                    return;
                // Reads at most the 8192-byte buffer size or the bytes still owed, whichever is
                // smaller.
                int j = (int) SBUtils.min((long) i1, (long) (abyte0 == null ? 0 : abyte0.length));
                TElStream stream = o.owner.FStream;
                byte[][] buffer = new byte[1][];
                ArrayHelper.initByteArrays(buffer, 0);
                buffer[0] = abyte0;
                read = SBStreams.streamReadAvailable(stream, buffer, 0, j);
                abyte0 = buffer[0];
                // Only the bytes actually read are hashed, because a read may return fewer than
                // requested.
                tElPDFSecurityHandler.hashBlock(abyte0, 0, read);
                i1 -= read;
            } while (read != 0);
        } finally {
            byte[][] bs1 = new byte[1][];
            ArrayHelper.initByteArrays(bs1, 0);
            bs1[0] = abyte0;
            SBUtils.releaseArray(bs1);
        }
    }

    public static final void createInvisibleSignatureWidgetAppearance(PdfPreCalculateSignaturesFrame o, TElPDFDictionary tElPDFDictionary) {
        TElPDFArray tElPDFDictionary1 = new TElPDFDictionary(o.owner.FPDFFile);
        tElPDFDictionary1.setRender(true);
        // Any existing AP entry is removed first, so the new empty dictionary takes its place.
        if (tElPDFDictionary.getItemByName("AP") != null)
            tElPDFDictionary.removeItemByName("AP");
        tElPDFDictionary.add(SBUtils.bytesOfString("AP"), tElPDFDictionary1);
    }

	/**
	 * Builds the normal appearance of a signature widget and stores it under /AP in the given
	 * field dictionary. The /N stream draws the form FRM, FRM stacks the layers n0 to n3, and only
	 * n2 carries the visible content; n1 and n3 exist only when the visual status is shown.
	 * Besides the dictionary, the call writes objects into the owner's file, may raise the file
	 * version, and changes font settings on the widget properties and their custom text.
	 */
	public static final void createSignatureWidgetAppearance(PdfPreCalculateSignaturesFrame state, 
		TElPDFSignature signature, TElPDFDictionary dictionary)
	{
		PdfCreateSignatureWidgetAppearanceFrame frame = new PdfCreateSignatureWidgetAppearanceFrame();
		frame.parent = state;
		ArrayList subsets;
		TElPDFDictionary dict;
		TElPDFStream p;
		int objnum;
		int gennum;
		int[] objnumRef;
		int[] gennumRef;
		TElPDFStream pn;
		TElPDFStream pn1;
		TElPDFDictionary xobjs;
		TElPDFDictionary res;
		TElPDFArray arr;
		String str;
		boolean b;
		boolean encode;
		TElPDFDictionary fonts;
		String t;
		TElPDFCustomFont f;
		TElPDFSimpleFont Font;
		TElPDFSignatureWidgetText w;
		TElOTFSubset s;
		TElPDFCustomFont t1;
		TElPDFEncoding enc;
		TElPDFCustomFont fnt;
		TElPDFCustomFontObject fntobj;
		subsets = null;
		// Both counts must be taken before anything is added. The finally block trims the lists
		// back to these lengths, even on an exception, so fonts the caller supplied survive and
		// everything added during this call is dropped.
		int fntCount = signature.getWidgetProps().FFontList.getCount();
		int fntObjCount = signature.getWidgetProps().FFontObjectList.getCount();
		// Captions are cleared before the try so that a failure before they are filled leaves
		// nothing from an earlier widget, and the finally block always sees this call's values.
		frame.parent.SignerCaption = "";
		frame.parent.AlgorithmCaption = "";
		frame.parent.Header = "";
		frame.parent.SignerInfoLines = new String[]{};
		frame.parent.AlgorithmInfo = "";
		frame.parent.DateValue = "";
		try
		{
			dict = new TElPDFDictionary(frame.parent.owner.FPDFFile);
			dict.setRender(true);
			// An existing /AP entry is removed first, so the widget ends up with only the
			// appearance built here.
			if (dictionary.getItemByName("AP") != null)
				dictionary.removeItemByName("AP");

			dictionary.add(SBUtils.bytesOfString("AP"), dict);
			p = SBPDFCore.createStream(frame.parent.owner.FPDFFile);
			objnumRef = new int[1];
			gennumRef = new int[1];
			// The object and generation numbers come back through the one-element arrays.
			frame.parent.owner.createIndirectObject(p, objnumRef, gennumRef);
			objnum = objnumRef[0];
			gennum = gennumRef[0];
			dict.add(SBUtils.bytesOfString(AnsiString.of("N").toString()), frame.parent.owner.createReference(objnum, gennum));
			SBPDFCore.addNameObjectToDictionary(p.getDict(), "Subtype", "Form");
			arr = new TElPDFArray(frame.parent.owner.FPDFFile);
			SBPDFCore.addRealObjectToArray(arr, 1);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 1);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);

			p.getDict().add(SBUtils.bytesOfString("Matrix"), arr);
			SBPDFCore.addNameObjectToDictionary(p.getDict(), "Type", "XObject");
			arr = new TElPDFArray(frame.parent.owner.FPDFFile);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetWidth);
			SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetHeight);
			p.getDict().add(SBUtils.bytesOfString("BBox"), arr);
			SBPDFCore.addIntObjectToDictionary(p.getDict(), "FormType", 1);
			res = new TElPDFDictionary(frame.parent.owner.FPDFFile);
			res.setRender(true);
			p.getDict().add(SBUtils.bytesOfString("Resources"), res);
			xobjs = new TElPDFDictionary(frame.parent.owner.FPDFFile);
			pn = SBPDFCore.createStream(frame.parent.owner.FPDFFile);
			objnumRef = new int[]
				{
					objnum
				};
			gennumRef = new int[]
				{
					gennum
				};
			frame.parent.owner.createIndirectObject(pn, objnumRef, gennumRef);
			objnum = objnumRef[0];
			gennum = gennumRef[0];
			xobjs.add(SBUtils.bytesOfString("FRM"), frame.parent.owner.createReference(objnum, gennum));
			xobjs.setRender(true);
			res.add(SBUtils.bytesOfString("XObject"), xobjs);
			arr = new TElPDFArray(frame.parent.owner.FPDFFile);
			SBPDFCore.addNameObjectToArray(arr, "PDF");
			res.add(SBUtils.bytesOfString("ProcSet"), arr);
			// The outer form only draws FRM with the identity matrix; the layering lives in FRM.
			str = "q 1 0 0 1 0 0 cm /FRM Do Q\r\n";
			p.setStream(SBUtils.bytesOfString(str));
			SBPDFCore.addNameObjectToDictionary(pn.getDict(), "Subtype", "Form");
			arr = new TElPDFArray(frame.parent.owner.FPDFFile);
			SBPDFCore.addRealObjectToArray(arr, 1);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 1);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);
			pn.getDict().add(SBUtils.bytesOfString("Matrix"), arr);
			SBPDFCore.addNameObjectToDictionary(pn.getDict(), "Type", "XObject");
			arr = new TElPDFArray(frame.parent.owner.FPDFFile);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, 0);
			SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetWidth);
			SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetHeight);
			pn.getDict().add(SBUtils.bytesOfString("BBox"), arr);
			SBPDFCore.addIntObjectToDictionary(pn.getDict(), "FormType", 1);
			res = new TElPDFDictionary(frame.parent.owner.FPDFFile);
			res.setRender(true);
			pn.getDict().add(SBUtils.bytesOfString("Resources"), res);
			xobjs = new TElPDFDictionary(frame.parent.owner.FPDFFile);
			pn1 = createNStream(frame);
			objnumRef = new int[]
				{
					objnum
				};
			gennumRef = new int[]
				{
					gennum
				};
			frame.parent.owner.createIndirectObject(pn1, objnumRef, gennumRef);
			objnum = objnumRef[0];
			gennum = gennumRef[0];
			xobjs.add(SBUtils.bytesOfString("n0"), frame.parent.owner.createReference(objnum, gennum));
			if (signature.getWidgetProps().getShowVisualStatus())
			{
				TElPDFStream pn2 = createNStream(frame);
				objnumRef = new int[]
					{
						objnum
					};
				gennumRef = new int[]
					{
						gennum
					};
				frame.parent.owner.createIndirectObject(pn2, objnumRef, gennumRef);
				objnum = objnumRef[0];
				gennum = gennumRef[0];
				xobjs.add(SBUtils.bytesOfString("n1"), frame.parent.owner.createReference(objnum, gennum));
				// This layer holds only a comment line, so it draws nothing; n0 is set the same
				// way further down.
				pn2.setStream(SBUtils.bytesOfString("% DSBlank\r\n\r\n"));
			}

			TElPDFStream pn1b;
			pn1b = SBPDFCore.createStream(frame.parent.owner.FPDFFile);
			objnumRef = new int[]
				{
					objnum
				};
			gennumRef = new int[]
				{
					gennum
				};
			frame.parent.owner.createIndirectObject(pn1b, objnumRef, gennumRef);
			objnum = objnumRef[0];
			gennum = gennumRef[0];
			xobjs.add(SBUtils.bytesOfString("n2"), frame.parent.owner.createReference(objnum, gennum));
			TElPDFStream pn2b;
			if (signature.getWidgetProps().getShowVisualStatus())
			{
				pn2b = createNStream(frame);
				objnumRef = new int[]
					{
						objnum
					};
				gennumRef = new int[]
					{
						gennum
					};
				frame.parent.owner.createIndirectObject(pn2b, objnumRef, gennumRef);
				objnum = objnumRef[0];
				gennum = gennumRef[0];
				xobjs.add(SBUtils.bytesOfString("n3"), frame.parent.owner.createReference(objnum, gennum));
				pn2b.setStream(SBUtils.bytesOfString("% DSUnknown\r\n\r\n"));
			}

			xobjs.setRender(true);
			res.add(SBUtils.bytesOfString("XObject"), xobjs);
			arr = new TElPDFArray(frame.parent.owner.FPDFFile);
			SBPDFCore.addNameObjectToArray(arr, "PDF");
			res.add(SBUtils.bytesOfString("ProcSet"), arr);
			if (signature.getWidgetProps().getShowVisualStatus())
			{
				// A custom matrix is inserted verbatim into the content stream, so it must hold
				// six numbers. The default scales the status layers n1 and n3 to a quarter, drawn
				// from the lower left corner.
				String matrix = signature.getWidgetProps().getCustomVisualStatusMatrix();
				if (matrix != null && matrix.length() > 0)
					str = signature.getWidgetProps().getCustomVisualStatusMatrix();
				else
					str = "0.25 0 0 0.25 0 0";
				String[] joined = new String[1];
				ArrayHelper.initStrings(joined, 0);
				joined[0] = "";
				String[] parts = new String[7];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = "q 1 0 0 1 0 0 cm /n0 Do Q\r\nq ";
				parts[1] = str;
				parts[2] = " cm /n1 Do Q\r\n";
				parts[3] = "q 1 0 0 1 0 0 cm /n2 Do Q\r\n";
				parts[4] = "q ";
				parts[5] = str;
				parts[6] = " cm /n3 Do Q\r\n\r\n";
				ArrayHelper.concatStrings(joined, parts);
				str = joined[0];
				pn.setStream(SBUtils.bytesOfString(str));
			}
			else
			{
				// Without the visual status only n0 and n2 are registered, so only they may be
				// drawn.
				pn.setStream(SBUtils.bytesOfString("q 1 0 0 1 0 0 cm /n0 Do Q\r\nq 1 0 0 1 0 0 cm /n2 Do Q\r\n\r\n"));
			}

			pn1.setStream(SBUtils.bytesOfString("% DSBlank\r\n\r\n"));
			SBPDFCore.addNameObjectToDictionary(pn1b.getDict(), "Subtype", "Form");
			arr = new TElPDFArray(frame.parent.owner.FPDFFile);
			// The matrix turns the content back for a rotated widget. PDF maps (x, y) to (a*x +
			// c*y + e, b*x + d*y + f). For 90 with W = 200 and H = 50 that is (y, H - x), so the
			// corner (50, 0) of the swapped box lands at (0, 0) and (0, 200) lands at (200, 50).
			// Any value other than 90, 180 and 270, including 0, gets the identity.
			switch (frame.parent.WidgetRotate)
			{
				case 90:
				{
					{
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, -1);
						SBPDFCore.addRealObjectToArray(arr, 1);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetHeight);
					}
				}
				break;

				case 180:
				{
					{
						SBPDFCore.addRealObjectToArray(arr, -1);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, -1);
						SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetWidth);
						SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetHeight);
					}
				}
				break;

				case 270:
				{
					{
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 1);
						SBPDFCore.addRealObjectToArray(arr, -1);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetWidth);
						SBPDFCore.addRealObjectToArray(arr, 0);
					}
				}
				break;

				default:
				{
					// rotate==0, for example
					{
						SBPDFCore.addRealObjectToArray(arr, 1);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 1);
						SBPDFCore.addRealObjectToArray(arr, 0);
						SBPDFCore.addRealObjectToArray(arr, 0);
					}
				}
				break;
			}

			pn1b.getDict().add(SBUtils.bytesOfString("Matrix"), arr);
			SBPDFCore.addNameObjectToDictionary(pn1b.getDict(), "Type", "XObject");
			arr = new TElPDFArray(frame.parent.owner.FPDFFile);
			// With rotation 90 or 270 the box is given as height by width so the rotated content
			// fills the widget: W = 200 and H = 50 give [0 0 50 200]. The legacy style insets the
			// box by one unit on each side, giving [1 1 199 49] when unrotated.
			if (!signature.getWidgetProps().getUseLegacyVisualStyle())
			{
				SBPDFCore.addRealObjectToArray(arr, 0);
				SBPDFCore.addRealObjectToArray(arr, 0);
				if (frame.parent.WidgetRotate % 180 != 90)
				{
					SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetWidth);
					SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetHeight);
				}
				else
				{
					SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetHeight);
					SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetWidth);
				}
			}
			else
			{
				SBPDFCore.addRealObjectToArray(arr, 1);
				SBPDFCore.addRealObjectToArray(arr, 1);
				if (frame.parent.WidgetRotate % 180 == 90)
				{
					SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetHeight - 1.0);
					SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetWidth - 1.0);
				}
				else
				{
					SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetWidth - 1.0);
					SBPDFCore.addRealObjectToArray(arr, frame.parent.WidgetHeight - 1.0);
				}
			}

			pn1b.getDict().add(SBUtils.bytesOfString("BBox"), arr);
			SBPDFCore.addIntObjectToDictionary(pn1b.getDict(), "FormType", 1);
			res = new TElPDFDictionary(frame.parent.owner.FPDFFile);
			res.setRender(true);
			pn1b.getDict().add(SBUtils.bytesOfString("Resources"), res);
			// Clearing the object numbers makes the loops further down add every font and font
			// object to this document again, instead of referring to numbers left over from an
			// earlier widget.
			for (int stop6 = signature.getWidgetProps().FFontObjectList.getCount() - 1, i6 = 0; i6 <= stop6; i6++)
			{
				((TElPDFCustomFontObject) signature.getWidgetProps().FFontObjectList.getItem(i6)).FObjNum = 0;
			}

			for (int stop7 = signature.getWidgetProps().FFontList.getCount() - 1, i7 = 0; i7 <= stop7; i7++)
			{
				((TElPDFCustomFont) signature.getWidgetProps().FFontList.getItem(i7)).FObjNum = 0;
			}

			prepareWidgetText(frame.parent, signature);
			// Ordinal 0 with no TrueType font means the widget has no default font. Nothing then
			// needs a font or an encoding unless a custom text item brings one.
			if (signature.getWidgetProps().getStandardFont().fpcOrdinal() == 0 && signature.getWidgetProps().getTrueTypeFont() == null)
			{
				b = false;
				encode = false;
			}
			else
			{
				// A TrueType font takes precedence: the standard font is cleared so the widget
				// text goes through a subset instead.
				if (signature.getWidgetProps().getTrueTypeFont() != null)
					signature.getWidgetProps().setStandardFont(TSBPDFStandardType1Font.psfUnknown);

				b = !signature.getWidgetProps().getHideDefaultText();
				for (int stop8 = signature.getWidgetProps().getCustomText().getCount() - 1, i8 = 0; i8 <= stop8; i8++)
				{
					w = signature.getWidgetProps().getCustomText().getTextData(i8);
					if (w.getStandardFont().fpcOrdinal() == 0 && w.getTrueTypeFont() == null)
					{
						if (!SBStrUtils.stringIsEmpty(w.getText()))
						{
							// Inheritance applies only when the resource name is empty or T1_0. It
							// runs before HideDefaultText clears the widget font, so custom text
							// keeps the font even when the default text is hidden.
							if (SBStrUtils.stringIsEmpty(w.getFontResourceName()) || ArrayHelper.compareStrings(w.getFontResourceName(), "T1_0") == 0)
							{
								// Text without a font of its own takes the widget's default font.
								w.setStandardFont(signature.getWidgetProps().getStandardFont());
								w.setTrueTypeFont(signature.getWidgetProps().getTrueTypeFont());
							}

						}

					}

				}

				// Hiding the default text clears the widget font only after custom text has
				// inherited it above. Swapping these steps would leave that text without a font.
				if (signature.getWidgetProps().getHideDefaultText())
				{
					signature.getWidgetProps().setTrueTypeFont(null);
					signature.getWidgetProps().setStandardFont(TSBPDFStandardType1Font.psfUnknown);
				}

				encode = signature.getWidgetProps().getStandardFont().fpcOrdinal() != 0;
			}

			for (int stop9 = signature.getWidgetProps().getCustomText().getCount() - 1, i9 = 0; i9 <= stop9; i9++)
			{
				w = signature.getWidgetProps().getCustomText().getTextData(i9);
				if (w.getTrueTypeFont() != null)
					w.setStandardFont(TSBPDFStandardType1Font.psfUnknown);

				if (!SBStrUtils.stringIsEmpty(w.getText()))
				{
					if (w.getStandardFont().fpcOrdinal() != 0 || w.getTrueTypeFont() != null)
						b = true;

					if (w.getStandardFont().fpcOrdinal() != 0)
						encode = true;

				}
				else
				{
					// Custom text with no characters has its fonts cleared, so it produces no font
					// resource, subset or encoding entry.
					w.setTrueTypeFont(null);
					w.setStandardFont(TSBPDFStandardType1Font.psfUnknown);
				}

			}

			if (!b)
			{
				subsets = null;
			}
			else
			{
				if (signature.getWidgetProps().getStandardFont().fpcOrdinal() != 0)
				{
					f = new TElPDFSimpleFont();
					f.setBaseFont(SBPDF.getPDFStandardType1FontName(signature.getWidgetProps().getStandardFont()));
					f.setResourceName("T1_0");
					signature.getWidgetProps().addFont(f);
				}

				for (int stop10 = signature.getWidgetProps().getCustomText().getCount() - 1, i10 = 0; i10 <= stop10; i10++)
				{
					w = signature.getWidgetProps().getCustomText().getTextData(i10);
					if (w.getStandardFont().fpcOrdinal() == 0 || SBStrUtils.stringIsEmpty(w.getText()))
						continue;

					b = false;
					if (signature.getWidgetProps().getStandardFont().fpcOrdinal() == w.getStandardFont().fpcOrdinal())
					{
						w.setFontResourceName("T1_0");
						b = true;
					}

					if (!b && i10 >= 0)
					{
						for (int stop11 = i10 - 1, i11 = 0; i11 <= stop11; i11++)
						{
							if (w.getStandardFont().fpcOrdinal() == signature.getWidgetProps().getCustomText().getTextData(i11).getStandardFont().fpcOrdinal())
							{
								w.setFontResourceName(signature.getWidgetProps().getCustomText().getTextData(i11).getFontResourceName());
								b = true;
							}

						}

					}

					if (!b)
					{
						String[] resourceName = new String[1];
						ArrayHelper.initStrings(resourceName, 0);
						resourceName[0] = "";
						// Resource names come from the one-based item index, so names cannot
						// collide between items. A new standard font for the third item (index 2)
						// is named TS_3. Items sharing the widget's font use T1_0, and items
						// sharing an earlier item's font reuse that item's name.
						ArrayHelper.concatPair("TS_", SBStrUtils.intToStr(i10 + 1), resourceName);
						w.setFontResourceName(resourceName[0]);
						t1 = new TElPDFSimpleFont();
						t1.setBaseFont(SBPDF.getPDFStandardType1FontName(w.getStandardFont()));
						t1.setResourceName(w.getFontResourceName());
						signature.getWidgetProps().addFont(t1);
					}

				}

				subsets = new ArrayList();
				if (signature.getWidgetProps().getTrueTypeFont() != null)
				{
					s = new TElOTFSubset(signature.getWidgetProps().getTrueTypeFont());
					s.setResourceName("T1_0");
					signature.getWidgetProps().FFontSubset = s;
					subsets.add_2(s);
				}

				for (int stop12 = signature.getWidgetProps().getCustomText().getCount() - 1, i12 = 0; i12 <= stop12; i12++)
				{
					w = signature.getWidgetProps().getCustomText().getTextData(i12);
					if (w.getTrueTypeFont() == null || SBStrUtils.stringIsEmpty(w.getText()))
						continue;

					b = false;
					// TrueType fonts match by object identity only. Two separately loaded copies
					// of one font get separate subsets and separate TT_ names.
					if (signature.getWidgetProps().getTrueTypeFont() == w.getTrueTypeFont())
					{
						w.setFontResourceName("T1_0");
						w.FFontSubset = signature.getWidgetProps().FFontSubset;
						b = true;
					}

					if (!b && i12 >= 0)
					{
						for (int stop13 = i12 - 1, i13 = 0; i13 <= stop13; i13++)
						{
							if (w.getTrueTypeFont() == signature.getWidgetProps().getCustomText().getTextData(i13).getTrueTypeFont())
							{
								w.setFontResourceName(signature.getWidgetProps().getCustomText().getTextData(i13).getFontResourceName());
								w.FFontSubset = signature.getWidgetProps().getCustomText().getTextData(i13).FFontSubset;
								b = true;
							}

						}

					}

					if (!b)
					{
						String[] resourceName = new String[1];
						ArrayHelper.initStrings(resourceName, 0);
						resourceName[0] = "";
						ArrayHelper.concatPair("TT_", SBStrUtils.intToStr(i12 + 1), resourceName);
						w.setFontResourceName(resourceName[0]);
						s = new TElOTFSubset(w.getTrueTypeFont());
						s.setResourceName(w.getFontResourceName());
						w.FFontSubset = s;
						subsets.add_2(s);
					}

				}

			}

			// This case means no font and no subset was produced, yet text will still be drawn.
			// Helvetica is added without a resource name; as the only font, it is named T1_0
			// below, which the content templates select.
			if (signature.getWidgetProps().FFontList.getCount() == 0 && (subsets == null || subsets.getCount() == 0))
			{
				if (!signature.getWidgetProps().getHideDefaultText() || signature.getWidgetProps().getCustomText().getCount() > 0)
				{
					fnt = new TElPDFSimpleFont();
					fnt.setBaseFont("Helvetica");
					signature.getWidgetProps().addFont(fnt);
				}

			}

			// Auto adjust stays on only when the first font is a simple font without its own
			// encoding. In every other case the setting is switched off on the widget properties,
			// and that change outlasts this call.
			if (signature.getWidgetProps().getAutoAdjustEncoding() && signature.getWidgetProps().FFontList.getCount() > 0 && (signature.getWidgetProps().FFontList.getItem(0) instanceof TElPDFSimpleFont) && (((TElPDFSimpleFont) signature.getWidgetProps().FFontList.getItem(0)).getEncodingObject() == null))
				encode = true;
			else
				signature.getWidgetProps().setAutoAdjustEncoding(false);

			frame.parent.EncodingCount = 0;
			// EncodingCount starts at 0 for each call. Nothing is collected when no standard font
			// is used, auto adjust is off and no subsets exist.
			if (encode || subsets != null && subsets.getCount() > 0)
			{
				// When the widget has a TrueType subset, the built-in strings are collected into
				// that subset. Otherwise they are collected for the Differences encoding. Custom
				// text follows its own subset in the same way.
				if (signature.getWidgetProps().FFontSubset != null)
				{
					signature.getWidgetProps().FFontSubset.appendText(frame.parent.SignerCaption);
					signature.getWidgetProps().FFontSubset.appendText(frame.parent.AlgorithmCaption);
					signature.getWidgetProps().FFontSubset.appendText(frame.parent.Header);
					signature.getWidgetProps().FFontSubset.appendText(frame.parent.DateValue);
					signature.getWidgetProps().FFontSubset.appendText(frame.parent.AlgorithmInfo);
					// SignerInfoLines may be null; the loop then runs zero times.
					for (int stop14 = (frame.parent.SignerInfoLines != null ? frame.parent.SignerInfoLines.length : 0) - 1, i14 = 0; i14 <= stop14; i14++)
					{
						signature.getWidgetProps().FFontSubset.appendText(frame.parent.SignerInfoLines[i14]);
					}

				}
				else
				{
					prepareEncoding(frame.parent, frame.parent.SignerCaption, signature.getWidgetProps());
					prepareEncoding(frame.parent, frame.parent.AlgorithmCaption, signature.getWidgetProps());
					prepareEncoding(frame.parent, frame.parent.Header, signature.getWidgetProps());
					prepareEncoding(frame.parent, frame.parent.DateValue, signature.getWidgetProps());
					prepareEncoding(frame.parent, frame.parent.AlgorithmInfo, signature.getWidgetProps());
					for (int stop15 = (frame.parent.SignerInfoLines != null ? frame.parent.SignerInfoLines.length : 0) - 1, i15 = 0; i15 <= stop15; i15++)
					{
						prepareEncoding(frame.parent, frame.parent.SignerInfoLines[i15], signature.getWidgetProps());
					}

				}

				for (int stop16 = signature.getWidgetProps().getCustomText().getCount() - 1, i16 = 0; i16 <= stop16; i16++)
				{
					w = signature.getWidgetProps().getCustomText().getTextData(i16);
					if (SBStrUtils.stringIsEmpty(w.getText()))
						continue;

					if (w.FFontSubset != null)
						w.FFontSubset.appendText(preprocessWidgetText(frame.parent, w.getText(), signature.getWidgetProps()));
					else
						prepareEncoding(frame.parent, preprocessWidgetText(frame.parent, w.getText(), signature.getWidgetProps()), signature.getWidgetProps());

				}

				if (frame.parent.EncodingCount > 0)
				{
					enc = new TElPDFEncoding();
					signature.getWidgetProps().addFontObject(enc);
					enc.setBaseEncoding("WinAnsiEncoding");
					for (int stop17 = frame.parent.EncodingCount - 1, i17 = 0; i17 <= stop17; i17++)
					{
						if (signature.getWidgetProps().FOnLookupGlyphName.method.method != null)
							t = signature.getWidgetProps().FOnLookupGlyphName.invoke(frame.parent.owner, frame.parent.EncodingDiff[i17]);
						else
							t = "";

						if (t == null || t.length() == 0)
							t = SBPDF.getGlyphNameByUCS(frame.parent.EncodingDiff[i17]);

						if (t == null || t.length() == 0)
						{
							String[] glyphName = new String[1];
							ArrayHelper.initStrings(glyphName, 0);
							glyphName[0] = t;
							ArrayHelper.concatPair("uni", SBUtils.intToHex(frame.parent.EncodingDiff[i17], 4), glyphName);
							t = glyphName[0];
						}

						// Entry i of EncodingDiff gets code 128 + i over the WinAnsiEncoding base,
						// so with EncodingCount 3 the codes are 128, 129 and 130. The glyph name
						// comes from the lookup handler first, then from the name table, and last
						// from "uni" followed by the code point in hex.
						enc.setDifference(128 + i17, t);
					}

					for (int stop18 = signature.getWidgetProps().FFontList.getCount() - 1, i18 = 0; i18 <= stop18; i18++)
					{
						if (signature.getWidgetProps().FFontList.getItem(i18) instanceof TElPDFSimpleFont)
						{
							Font = (TElPDFSimpleFont) signature.getWidgetProps().FFontList.getItem(i18);
							// Only simple fonts without an encoding of their own receive this one,
							// and only those get widths generated here.
							if (Font.getEncodingObject() == null)
							{
								Font.setEncodingObject(enc);
								generateSimpleFontGlyphWidths(frame.parent, signature, Font);
							}

						}

					}

				}

				if (subsets != null)
				{
					for (int stop19 = subsets.getCount() - 1, i19 = 0; i19 <= stop19; i19++)
					{
						s = (TElOTFSubset) subsets.getItem(i19);
						s.prepareGlyphs();
						// The number passed is 26 times the count of signature entries plus the
						// subset index, so with 2 entries the third subset gets 54. Values stay
						// distinct between entry counts as long as a widget has fewer than 26
						// subsets.
						s.createTrueTypeFont(signature.getWidgetProps().FFontList, signature.getWidgetProps().FFontObjectList, 26 * frame.parent.owner.FSignatureEntries.getCount() + i19);
					}

				}

			}

			if (signature.getWidgetProps().FFontList.getCount() > 0)
			{
				for (int stop20 = signature.getWidgetProps().FFontObjectList.getCount() - 1, i20 = 0; i20 <= stop20; i20++)
				{
					if (((TElPDFCustomFontObject) signature.getWidgetProps().FFontObjectList.getItem(i20)).FObjNum == 0)
						((TElPDFCustomFontObject) signature.getWidgetProps().FFontObjectList.getItem(i20)).addToDocument(frame.parent.owner);

				}

				fonts = new TElPDFDictionary(frame.parent.owner.FPDFFile);
				fonts.setRender(true);
				boolean bb = false;
				for (int stop21 = signature.getWidgetProps().FFontList.getCount() - 1, i21 = 0; i21 <= stop21; i21++)
				{
					t1 = (TElPDFCustomFont) signature.getWidgetProps().FFontList.getItem(i21);
					if (t1.FObjNum == 0)
						t1.addToDocument(frame.parent.owner);

					if (t1 instanceof TElPDFCIDFont)
						frame.parent.owner.FPDFFile.setVersion((int) SBUtils.max(frame.parent.owner.FPDFFile.getVersion(), 130L));

					// Only fonts with a resource name are placed in the Font dictionary.
					if (t1.FResourceName != null && t1.FResourceName.length() > 0)
					{
						SBPDFCore.addReferenceToDictionary(fonts, t1.getResourceName(), frame.parent.owner.createReference(t1.FObjNum, t1.FGenNum));
						bb = true;
					}

				}

				// Every generated content template selects /T1_0, so when no font carries a
				// resource name the first one is given that name.
				if (!bb)
				{
					t1 = (TElPDFCustomFont) signature.getWidgetProps().FFontList.getItem(0);
					t1.FResourceName = "T1_0";
					SBPDFCore.addReferenceToDictionary(fonts, t1.getResourceName(), frame.parent.owner.createReference(t1.FObjNum, t1.FGenNum));
				}

				res.add(SBUtils.bytesOfString("Font"), fonts);
			}

			arr = new TElPDFArray(frame.parent.owner.FPDFFile);
			SBPDFCore.addNameObjectToArray(arr, "PDF");
			SBPDFCore.addNameObjectToArray(arr, "Text");
			res.add(SBUtils.bytesOfString("ProcSet"), arr);
			if (signature.getWidgetProps().FImageList.getCount() > 0 || signature.getWidgetProps().getBackgroundStyle().fpcOrdinal() == 2)
			{
				xobjs = new TElPDFDictionary(frame.parent.owner.FPDFFile);
				// Background style ordinal 2 adds the background to the document and references it
				// as SBBgImg in the XObject resources of n2.
				if (signature.getWidgetProps().getBackgroundStyle().fpcOrdinal() == 2)
				{
					TElPDFIndirect indirect = signature.getWidgetProps().getBackground().addToDocument(frame.parent.owner);
					SBPDFCore.addReferenceToDictionary(xobjs, "SBBgImg", frame.parent.owner.createReference(indirect.getObjNumber(), indirect.getGenNumber()));
				}

				// Every image is written to the document, but only images with a resource name are
				// referenced.
				for (int stop22 = signature.getWidgetProps().FImageList.getCount() - 1, i22 = 0; i22 <= stop22; i22++)
				{
					TElPDFImage selectedImage = (TElPDFImage) signature.getWidgetProps().FImageList.getItem(i22);
					selectedImage.addToDocument(frame.parent.owner);
					String name = selectedImage.getResourceName();
					if (name != null && name.length() > 0)
						SBPDFCore.addReferenceToDictionary(xobjs, selectedImage.getResourceName(), frame.parent.owner.createReference(selectedImage.FObjNum, selectedImage.FGenNum));

				}

				xobjs.setRender(true);
				res.add(SBUtils.bytesOfString("XObject"), xobjs);
			}

			// Custom appearance bytes replace the generated content of n2. Fonts and resources
			// above are still built for it.
			if (signature.getWidgetProps().getCustomAppearance() != null && signature.getWidgetProps().getCustomAppearance().length != 0)
				pn1b.setStream(signature.getWidgetProps().getCustomAppearance());
			else if (!signature.getWidgetProps().getUseLegacyVisualStyle())
			{
				pn1b.setStream(SBUtils.bytesOfString(insertCustomSignatureStringsV20(frame.parent, signature,
					"q\r\n%s 0 0 %s %s %s cm\r\n%sQ\r\nq\r\n1 0 0 1 0 0 cm\r\n0 0 %s %s re\r\nW* n\r\nq\r\n1 0 0 1 1 1 cm\r\n0 0 %s %s re\r\nW n\r\n1 0 0 1 -1 -1 cm\r\n0 g\r\n1 i\r\n",
					"Q\r\nQ\r\n\r\n",
					"q\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n0 -1.2 TD\r\n%sET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\n",
					"q\r\nBT\r\n/%s 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\n")));
			}
			else
			{
				// The legacy templates translate by 1 1, which matches the box inset by one unit.
				pn1b.setStream(SBUtils.bytesOfString(insertCustomSignatureStringsLegacy(frame.parent, signature,
					"q\r\n%s 0 0 %s 1 1 cm\r\n%sQ\r\nq\r\n%s 0 0 %s 1 1 cm\r\n1 1 %s %s re\r\nW* n\r\nq\r\n1 0 0 1 1 1 cm\r\n0 0 %s %s re\r\nW n\r\n1 0 0 1 -1 -1 cm\r\n0 g\r\n1 i\r\n",
					"Q\r\nQ\r\n\r\n",
					"q\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n0 -1.2 TD\r\n%sET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\nq\r\nBT\r\n/T1_0 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\n",
					"q\r\nBT\r\n/%s 1 Tf\r\n0 Tc 0 Tw 0 Ts 100 Tz 0 Tr %s Tm\r\n%sTj\r\nET\r\nQ\r\n")));
			}

			// Only n2 is compressed; the other layer streams are left as they are.
			if (signature.getWidgetProps().getCompressWidgetData())
				SBPDFCore.compressStream(pn1b, false);

		}
		finally
		{
			// Subsets, fonts and font objects added for this widget are released again.
			if (subsets != null)
			{
				// The shared subset references are cleared before the subsets are freed, so no
				// widget or custom text entry still points to a freed subset.
				signature.getWidgetProps().FFontSubset = null;
				for (int stop24 = signature.getWidgetProps().getCustomText().getCount() - 1, i24 = 0; i24 <= stop24; i24++)
				{
					signature.getWidgetProps().getCustomText().getTextData(i24).FFontSubset = null;
				}

				for (int stop25 = subsets.getCount() - 1, i25 = 0; i25 <= stop25; i25++)
				{
					s = (TElOTFSubset) subsets.getItem(i25);
					subsets.setItem(i25, null);
					Object[] subsetRef = { s };
					SBUtils.freeAndNil(subsetRef);
					s = (TElOTFSubset) subsetRef[0];
				}

				Object[] subsetsRef = { subsets };
				SBUtils.freeAndNil(subsetsRef);
				subsets = (ArrayList) subsetsRef[0];
			}

			int i5;
			// Removal runs from the end, so only entries appended after the counts were taken are
			// freed. Font settings changed above on the widget properties and on custom text are
			// not restored.
			while (signature.getWidgetProps().FFontList.getCount() > fntCount)
			{
				i5 = signature.getWidgetProps().FFontList.getCount() - 1;
				fnt = (TElPDFCustomFont) signature.getWidgetProps().FFontList.getItem(i5);
				signature.getWidgetProps().FFontList.removeAt(i5);
				Object[] fntRef = { fnt };
				SBUtils.freeAndNil(fntRef);
				fnt = (TElPDFCustomFont) fntRef[0];
			}

			while (signature.getWidgetProps().FFontObjectList.getCount() > fntObjCount)
			{
				i5 = signature.getWidgetProps().FFontObjectList.getCount() - 1;
				fntobj = (TElPDFCustomFontObject) signature.getWidgetProps().FFontObjectList.getItem(i5);
				signature.getWidgetProps().FFontObjectList.removeAt(i5);
				Object[] fntobjRef = { fntobj };
				SBUtils.freeAndNil(fntobjRef);
				fntobj = (TElPDFCustomFontObject) fntobjRef[0];
			}

			String[] signerCaptionRef = new String[1];
			ArrayHelper.initStrings(signerCaptionRef, 0);
			signerCaptionRef[0] = frame.parent.SignerCaption;
			SBUtils.releaseString(signerCaptionRef);
			frame.parent.SignerCaption = signerCaptionRef[0];
			String[] algorithmCaptionRef = new String[1];
			ArrayHelper.initStrings(algorithmCaptionRef, 0);
			algorithmCaptionRef[0] = frame.parent.AlgorithmCaption;
			SBUtils.releaseString(algorithmCaptionRef);
			frame.parent.AlgorithmCaption = algorithmCaptionRef[0];
			String[] headerRef = new String[1];
			ArrayHelper.initStrings(headerRef, 0);
			headerRef[0] = frame.parent.Header;
			SBUtils.releaseString(headerRef);
			frame.parent.Header = headerRef[0];
			String[][] signerInfoLinesRef = new String[1][];
			ArrayHelper.initStringArrays(signerInfoLinesRef, 0);
			signerInfoLinesRef[0] = frame.parent.SignerInfoLines;
			SBUtils.releaseArray(signerInfoLinesRef);
			frame.parent.SignerInfoLines = signerInfoLinesRef[0];
			String[] algorithmInfoRef = new String[1];
			ArrayHelper.initStrings(algorithmInfoRef, 0);
			algorithmInfoRef[0] = frame.parent.AlgorithmInfo;
			SBUtils.releaseString(algorithmInfoRef);
			frame.parent.AlgorithmInfo = algorithmInfoRef[0];
			String[] dateValueRef = new String[1];
			ArrayHelper.initStrings(dateValueRef, 0);
			dateValueRef[0] = frame.parent.DateValue;
			SBUtils.releaseString(dateValueRef);
			frame.parent.DateValue = dateValueRef[0];
		}

	}
    
    public static final String encodeWidgetDate(PdfPreCalculateSignaturesFrame state, Date date) {
        int Year;
        int Month;
        int Day;
        int Hours;
        int Minutes;
        int Seconds;
        String EncodedDate = "";
        String Result = SBStrUtils.EmptyString;
        String[] holder;
    
        // Date's getters return year minus 1900 and a zero-based month, so both are corrected here
        // before formatting.
        Year = ((date.getYear() + 1900) & 0xFFFF);
        Month = ((date.getMonth() + 1) & 0xFFFF);
        Day = (date.getDate() & 0xFFFF);
        Hours = (date.getHours() & 0xFFFF);
        Minutes = (date.getMinutes() & 0xFFFF);
        Seconds = (date.getSeconds() & 0xFFFF);
        // Date can report a seconds value of 60 or 61, which is clamped so the field never goes
        // past 59.
        if (Seconds > 59) {
            Seconds = 59;
        }
    
        EncodedDate = SBStrUtils.intToStr(Year);
        // Each field is left-padded with zeros, e.g. year 987 becomes "0987" and month 3 becomes
        // "03"; the result reads "YYYY.MM.DD hh:mm:ss".
        while ((EncodedDate == null || EncodedDate.length() < 4)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
    
        Result = EncodedDate + ".";
    
        EncodedDate = SBStrUtils.intToStr(Month);
        while ((EncodedDate == null || EncodedDate.length() < 2)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
        holder = new String[]{Result};
        ArrayHelper.concatMany(holder, new String[]{Result, EncodedDate, "."});
        Result = holder[0];
    
        EncodedDate = SBStrUtils.intToStr(Day);
        while ((EncodedDate == null || EncodedDate.length() < 2)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
        holder = new String[]{Result};
        ArrayHelper.concatMany(holder, new String[]{Result, EncodedDate, " "});
        Result = holder[0];
    
        EncodedDate = SBStrUtils.intToStr(Hours);
        while ((EncodedDate == null || EncodedDate.length() < 2)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
        holder = new String[]{Result};
        ArrayHelper.concatMany(holder, new String[]{Result, EncodedDate, ":"});
        Result = holder[0];
    
        EncodedDate = SBStrUtils.intToStr(Minutes);
        while ((EncodedDate == null || EncodedDate.length() < 2)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
        holder = new String[]{Result};
        ArrayHelper.concatMany(holder, new String[]{Result, EncodedDate, ":"});
        Result = holder[0];
    
        EncodedDate = SBStrUtils.intToStr(Seconds);
        while ((EncodedDate == null || EncodedDate.length() < 2)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
        holder = new String[]{Result};
        ArrayHelper.concat(Result, EncodedDate, holder);
        Result = holder[0];
    
        return Result;

    }

    /**
     * Each property sets one bit of the PDF annotation flags: Print 4, NoZoom 8, NoRotate 16,
     * NoView 32, ReadOnly 64, Locked 128, ToggleNoView 256, LockedContents 512.
     */
    public static final int encodeWidgetProps(PdfPreCalculateSignaturesFrame state, TElPDFSignatureWidgetProps widgetProps) {
        int Result;
        if (!(widgetProps.getPrint())) {
            Result = 0;
        } else {
            Result = 4;
        }
        if (widgetProps.getNoZoom()) {
            Result |= 8;
        }
        if (widgetProps.getNoRotate()) {
            Result |= 16;
        }
    
        if (widgetProps.getNoView()) {
            Result |= 32;
        }
    
        if (widgetProps.getReadOnly()) {
            Result |= 64;
        }
    
        if (widgetProps.getLocked()) {
            Result |= 128;
        }
    
        if (widgetProps.getLockedContents()) {
            Result |= 512;
        }
        if (widgetProps.getToggleNoView()) {
            Result |= 256;
        }
        return Result;
    }


    /**
     * Any page other than state.Page whose Annots entry points to the same indirect array as the
     * signature's gets its own array. Nothing happens unless signatureObject is indirect and its
     * Annots entry is a reference to an indirect array.
     */
    public static final void excludeDuplicateAnnotsReferences(PdfPreCalculateSignaturesFrame state, TElPDFObject signatureObject) {
        TElPDFIndirect prevInd;
        TElPDFObject prevAnnotsObj;
        TElPDFObject parentObj;
        TElPDFArray newAnnotsArr;
        TElPDFIndirect annotsInd;
        int pi;
        TElPDFObject annotsObj;
        int ai;
        int w;
        int s;

        s = 0;
        w = 0;
        if (!(signatureObject instanceof TElPDFIndirect)) {
            return;
        }
        // The indirect's object is cast to a dictionary without a check, so any other type throws
        // here.
        annotsObj = ((TElPDFDictionary)((TElPDFIndirect)signatureObject).getObj()).getItemByName("Annots");
        if (annotsObj == null || !(annotsObj instanceof TElPDFRef)) {
            return;
        }
        annotsInd = ((TElPDFRef)annotsObj).getObj();
        if (annotsInd == null || !(annotsInd.getObj() instanceof TElPDFArray)) {
            return;
        }
        for (pi = 0; pi <= state.owner.getPageInfoCount() - 1; pi++) {
            parentObj = state.owner.getPageInfo(pi).FPageObj.getParent();
            if (state.Page != parentObj && parentObj instanceof TElPDFIndirect) {
                prevInd = (TElPDFIndirect)parentObj;
                prevAnnotsObj = ((TElPDFDictionary)prevInd.getObj()).getItemByName("Annots");
                if (prevAnnotsObj != null && (prevAnnotsObj instanceof TElPDFRef) && ((TElPDFRef)prevAnnotsObj).getObj() == annotsInd) {
                    // the page shares the Annots array: give it its own copy of the references
                    newAnnotsArr = new TElPDFArray(state.owner.FPDFFile);
                    for (ai = 0; ai <= ((TElPDFArray)annotsInd.getObj()).getCount() - 1; ai++) {
                        // Only reference items are copied; any direct item in the shared array is
                        // left out of the new one.
                        if (((TElPDFArray)annotsInd.getObj()).getItem((long)ai) instanceof TElPDFRef) {
                            newAnnotsArr.add(state.owner.createReference(((TElPDFRef)((TElPDFArray)annotsInd.getObj()).getItem((long)ai)).getObjNumber(), ((TElPDFRef)((TElPDFArray)annotsInd.getObj()).getItem((long)ai)).getGenNumber()));
                        }
                    }
                    newAnnotsArr.setRender(true);
                    int[] objNumber = {s};
                    int[] genNumber = {w};
                    // s and w are out parameters that receive the object and generation numbers of
                    // the new indirect array.
                    state.owner.createIndirectObject(newAnnotsArr, objNumber, genNumber);
                    s = objNumber[0];
                    w = genNumber[0];
                    ((TElPDFDictionary)prevInd.getObj()).setItemByName("Annots", state.owner.createReference(s, w));
                    // The page dictionary changed, so the page is added to the cross-reference
                    // update.
                    prevInd.xrefAdd();
                }
            }
        }
    }


    /**
     * Matching is by object identity, not by content. Items that are references are resolved to
     * their target first. Anything other than an array gives false.
     */
    public static final boolean fieldIsPresentInFields(PdfPreCalculateSignaturesFrame state, TElPDFObject fieldsObj, TElPDFObject fieldObj) {
        ArrayList annotsList;
        TElPDFArray annots;
        int i;
        TElPDFObject annot;
        if (fieldsObj instanceof TElPDFArray) {
            annotsList = new ArrayList();
            try {
                annots = (TElPDFArray)fieldsObj;
                for (i = 0; i <= annots.getCount() - 1; i++) {
                    annot = annots.getItem(i);
                    if (annot instanceof TElPDFRef) {
                        annot = (((TElPDFRef)annot).getObj() == null) ? null : ((TElPDFRef)annot).getObj().getObj();
                    }
                    if (fieldObj == annot) {
                        return true;
                    }
                    if (annot instanceof TElPDFDictionary) {
                        annotsList.add_2(annot);
                    }
                }

                // Only dictionary items go to expandFields, and the whole list is searched again
                // after it returns.
                state.owner.expandFields(annotsList);
                for (i = 0; i <= annotsList.getCount() - 1; i++) {
                    annot = (TElPDFObject)annotsList.getItem(i);
                    if (fieldObj == annot) {
                        return true;
                    }
                }

                return false;
            } finally
            {
                // The finally block frees the temporary list on every exit, including the early
                // true returns.
                Object[] os = {annotsList};
                SBUtils.freeAndNil(os);
                annotsList = (ArrayList)os[0];
            }

        } else {
            return false;
        }
    }

    /**
     * Returns the first "SignatureN", counting N up from 1, that is not in FUsedSignatureNames,
     * e.g. Signature3 when 1 and 2 are taken. The name is recorded so the next call moves on.
     */
    public static final String generateSignatureName(PdfPreCalculateSignaturesFrame state) {
        String Result = "";
        int Suffix;
        Suffix = 1;
        for (; ; ) {
            String[] holder = {Result};
            ArrayHelper.concat("Signature", SBStrUtils.intToStr(Suffix), holder);
            Result = holder[0];
            if (state.owner.FUsedSignatureNames.indexOf(Result) == -1) {
                break;
            }
            Suffix++;
        }
        state.owner.FUsedSignatureNames.add(Result);
        return Result;
    }


    public static final void generateSimpleFontGlyphWidths(PdfPreCalculateSignaturesFrame state, TElPDFSignature signature, TElPDFSimpleFont font) {
        TSBInteger tiWidth = new TSBInteger();
        TSBPDFStandardType1Font pft;
        final int[] emptyInts = new int[0];
        int[] wdts;
        int i;
        final short[] emptyShorts2 = new short[0];
        pft = TSBPDFStandardType1Font.psfUnknown;
        pft = SBPDF.getPDFStandardType1Font(font.getBaseFont());

        // standard Type 1 fonts except ordinals 13 and 14
        if (pft.fpcOrdinal() != 0 && (pft.fpcOrdinal() < 13 || pft.fpcOrdinal() > 14)) {
            font.setFirstChar(state.FirstChar);
            font.setLastChar(state.EncodingCount + 127);
            // Widths cover codes FirstChar..127, then one slot per encoding difference from 128 up
            // to LastChar; e.g. FirstChar 32 and EncodingCount 3 give LastChar 130 and 99 slots,
            // with code 128 at index 96.
            wdts = (int[])ArrayHelper.setLength(emptyInts, new int[state.EncodingCount + 128 - state.FirstChar], false, true);
            short[] gw;
            // Fonts in this set get a flat default width of 600 per code instead of values from a
            // glyph width table.
            if (!ArrayHelper.enumSetOf(TSBPDFStandardType1Font.psfUnknown, "\u1248").contains(pft)) {
                switch (pft.fpcOrdinal()) {
                    case 1:
                        gw = SBPDF.Helvetica_FontGlyphWidths;
                        break;
                    case 2:
                        gw = SBPDF.TimesRoman_FontGlyphWidths;
                        break;
                    case 4:
                        gw = SBPDF.HelveticaBold_FontGlyphWidths;
                        break;
                    case 5:
                        gw = SBPDF.TimesBold_FontGlyphWidths;
                        break;
                    case 7:
                        gw = SBPDF.HelveticaOblique_FontGlyphWidths;
                        break;
                    case 8:
                        gw = SBPDF.TimesItalic_FontGlyphWidths;
                        break;
                    case 10:
                        gw = SBPDF.HelveticaBoldOblique_FontGlyphWidths;
                        break;
                    case 11:
                        gw = SBPDF.TimesBoldItalic_FontGlyphWidths;
                        break;
                    default:
                        gw = emptyShorts2;
                        break;
                }
                for (i = state.FirstChar; i <= 127; i++) {
                    // Table widths are masked to 16 bits, so they reach the handler as
                    // non-negative values.
                    TSBInteger.assign(SBPDF.getFontGlyphWidth(gw, i) & 0xFFFF).fpcDeepCopy(tiWidth);
                    // The handler may replace the default width in tiWidth; the stored value is
                    // whatever tiWidth holds after the call.
                    if (signature.getWidgetProps().FOnLookupGlyphWidth.method.method != null) {
                        signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, i, tiWidth);
                    }
                    wdts[i - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
                for (i = 0; i <= state.EncodingCount - 1; i++) {
                    // The width for code 128 + i is looked up by the glyph code EncodingDiff[i],
                    // not by the slot's own code.
                    TSBInteger.assign(SBPDF.getFontGlyphWidth(gw, state.EncodingDiff[i]) & 0xFFFF).fpcDeepCopy(tiWidth);
                    if (signature.getWidgetProps().FOnLookupGlyphWidth.method.method != null) {
                        signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, state.EncodingDiff[i], tiWidth);
                    }
                    wdts[i + 128 - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
            } else {
                for (i = state.FirstChar; i <= 127; i++) {
                    TSBInteger.assign(600).fpcDeepCopy(tiWidth);
                    if (signature.getWidgetProps().FOnLookupGlyphWidth.method.method != null) {
                        signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, i, tiWidth);
                    }
                    wdts[i - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
                for (i = 0; i <= state.EncodingCount - 1; i++) {
                    TSBInteger.assign(600).fpcDeepCopy(tiWidth);
                    if (signature.getWidgetProps().FOnLookupGlyphWidth.method.method != null) {
                        signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, state.EncodingDiff[i], tiWidth);
                    }
                    wdts[i + 128 - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
            }
            font.setWidths(wdts);
        } else {
            if (signature.getWidgetProps().FOnLookupGlyphWidth.method.method != null) {
                font.setFirstChar(state.FirstChar);
                font.setLastChar(state.EncodingCount + 127);
                wdts = (int[])ArrayHelper.setLength(emptyInts, new int[state.EncodingCount + 128 - state.FirstChar], false, true);
                for (i = state.FirstChar; i <= 127; i++) {
                    // With no table to fall back on, 0 is the default and the handler is expected
                    // to supply every width.
                    TSBInteger.assign(0).fpcDeepCopy(tiWidth);
                    signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, i, tiWidth);
                    wdts[i - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
                for (i = 0; i <= state.EncodingCount - 1; i++) {
                    TSBInteger.assign(0).fpcDeepCopy(tiWidth);
                    signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, state.EncodingDiff[i], tiWidth);
                    wdts[i + 128 - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
                font.setWidths(wdts);
            }
        }
    }
  /**
   * Builds the signature widget's appearance stream by filling the given patterns: the frame,
   * optional default text, custom text items, then sbNoObjMask last. Width and height are swapped
   * for a sideways widget.
   */
  public static final String insertCustomSignatureStringsLegacy(PdfPreCalculateSignaturesFrame ctx, TElPDFSignature signature,  String contentStreamPatternConst, String sbNoObjMask, String sbBackgroundMask, String sbTextMainMask)
  {
    String res;
    String txt;
    String timestampString;
    String header, timestampText, algorithmCaption, algorithmText, signerString;
    String sCurY;
    double scrx, scry;
    double sFontSize2, sFontSize3, sFontSize4, sFontSize6; 
    double[] stretchX = new double[1], stretchY = new double[1], h = new double[1], w = new double[1];
    String sBackgroundMask;
    String[] concatRes;
    int[] curY = new int[1], emWidth = new int[1], x = new int[1]; 
    int lineHeight;
    int i;
    int count;

    header = SBStrUtils.EmptyString;
    timestampString = SBStrUtils.EmptyString;
    timestampText = SBStrUtils.EmptyString;
    algorithmCaption = SBStrUtils.EmptyString;
    algorithmText = SBStrUtils.EmptyString;
    signerString = SBStrUtils.EmptyString;
    sCurY = SBStrUtils.EmptyString;
    sBackgroundMask = SBStrUtils.EmptyString;
    
    try
    {
      // A rotation of 90 or 270 (remainder 90) turns the widget sideways, so width and height swap
      // before any layout.
      if ((ctx.WidgetRotate % 180) == 90)
      {
        w[0] = ctx.WidgetHeight;
        h[0] = ctx.WidgetWidth;
      }
      else
      {
        w[0] = ctx.WidgetWidth;
        h[0] = ctx.WidgetHeight;
      }

      // Fixed font sizes: the layout uses the real widget size, with defaults for any size left
      // unset.
      if (!signature.getWidgetProps().getAutoFontSize())
      {
        sFontSize2 = 8.77;
        sFontSize6 = 4.89;
        sFontSize3 = 7;
        
        // A size of 0.00001 or less, including zero or negative, counts as unset and keeps the
        // default.
        if (signature.getWidgetProps().getTitleFontSize() > 0.00001)
          sFontSize2 = signature.getWidgetProps().getTitleFontSize();
        if (signature.getWidgetProps().getTimestampFontSize() > 0.00001)
          sFontSize6 = signature.getWidgetProps().getTimestampFontSize();
        if (signature.getWidgetProps().getSectionTitleFontSize() > 0.00001)
          sFontSize3 = signature.getWidgetProps().getSectionTitleFontSize();
        if (signature.getWidgetProps().getSectionTextFontSize() > 0.00001)
          sFontSize4 = signature.getWidgetProps().getSectionTextFontSize();
        else
          sFontSize4 = 5;

        if (!signature.getWidgetProps().getAutoStretchBackground())
        {
          // Stretch is relative to the 70-unit design box: a StretchX of 140 gives 2.0.
          stretchX[0] = signature.getWidgetProps().getStretchX() / 70.0;
          stretchY[0] = signature.getWidgetProps().getStretchY() / 70.0;
        }
        else
        {
          stretchX[0] = w[0] * 1.0 / 70.0;
          stretchY[0] = h[0] * 1.0 / 70.0;
        }

        scrx = 1.0;
        scry = 1.0;
        // Keeps a margin. A 134 x 140 widget gives w = h = 132, so emWidth = lineHeight = 132.
        w[0] = w[0] * 66 / 67;
        h[0] = h[0] * 66 / 70;
        emWidth[0] = new Double(Math.floor(w[0])).intValue();
        lineHeight = new Double(Math.floor(h[0])).intValue();
      }
      else
      {
        // Automatic font size: text is laid out in a fixed 70-unit box and scaled by scrx/scry.
        // For example, 134 x 140 against the 67 x 70 design box gives 2.0 and 2.0.
        if (!signature.getWidgetProps().getAutoSize())
        {
          scry = h[0] * 1.0 / 70;
          scrx = w[0] * 1.0 / 67;
        }
        else
        {
          scry = 1.0;
          scrx = 1.0;
        }
        
        if (!signature.getWidgetProps().getAutoStretchBackground())
        {
          stretchX[0] = signature.getWidgetProps().getStretchX() / 70.0;
          stretchY[0] = signature.getWidgetProps().getStretchY() / 70.0;
        }
        else
        {
          stretchX[0] = scrx;
          stretchY[0] = scry;
        }

        sFontSize2 = 8.77;
        sFontSize6 = 4.89;
        sFontSize3 = 7;
        sFontSize4 = 5;
        
        emWidth[0] = lineHeight = 70;

        w[0] = 66.0;
        h[0] = 66.0;
      }

      // The title baseline sits one unit below the title height. With lineHeight 70 and size 8.77:
      // 70 - 9 - 1 = 60.
      curY[0] = lineHeight - new Double(Math.ceil(sFontSize2)).intValue() - 1;

      sCurY = SBPDF.formatTransformationMatrix(sFontSize2, 
        sFontSize2, 1, curY[0]);

      // An all-zero matrix scales the date to nothing, but still fills the pattern's slot.
      if (!signature.getWidgetProps().getShowTimestamp())
        timestampString = "0 0 0 0 0 0";
      else
        timestampString = SBPDF.formatTransformationMatrix(sFontSize6, 
          sFontSize6, 
          emWidth[0] - (10 * sFontSize6), 
          curY[0] - sFontSize6 - 1.1);

      x[0] = new Double(Math.ceil(sFontSize3)).intValue();
      // Drops below the title and the section caption: 60 - 9 - 7 = 44, so the header is drawn at
      // 43.
      curY[0] = curY[0] - new Double(Math.ceil(sFontSize2)).intValue() - x[0];
      header = SBPDF.formatTransformationMatrix(sFontSize3, 
        sFontSize3, 1, curY[0] - 1);

      curY[0] = curY[0] - 3;
      timestampText = SBPDF.formatTransformationMatrix(sFontSize4, 
        sFontSize4, 
        sFontSize4, 
        curY[0]);

      // signer info lines, separated by line breaks
      signerString = SBStrUtils.EmptyString;
      // A null list gives -1, so the loop below never indexes it.
      count = (ctx.SignerInfoLines != null ? ctx.SignerInfoLines.length : 0) - 1;
      for (i = 0; i <= count; i++)
      {
        // The line break is added even for empty entries, so a blank entry still takes up one
        // line.
        if (i > 0)
        {
          concatRes = new String[] { signerString };
          StringConcat.concat(signerString, "T*\r\n", concatRes);
          signerString = concatRes[0];
        }
        if (!SBStrUtils.stringIsEmpty(ctx.SignerInfoLines[i]))
        {
          concatRes = new String[] { signerString };
          StringConcat.concatAll(concatRes, new String[] { signerString, 
            convertTextToPDFString(ctx, ctx.SignerInfoLines[i], signature.getWidgetProps(), null), "Tj\r\n" });
          signerString = concatRes[0];
        }
      }

      // background style ordinal: 1 - none, 2 - custom content stream, otherwise the default sign drawing
      switch (signature.getWidgetProps().getBackgroundStyle().fpcOrdinal())
      {
        case 1: 
          sBackgroundMask = SBStrUtils.EmptyString;
          break;
        case 2: 
        {
          sBackgroundMask = signature.getWidgetProps().getCustomBackgroundContentStream();
          // A null or empty custom stream falls back to drawing the /SBBgImg resource scaled to
          // the 66-unit box.
          if ((sBackgroundMask != null) && (sBackgroundMask.length() > 0))
            sBackgroundMask = signature.getWidgetProps().getCustomBackgroundContentStream();
          else
            sBackgroundMask = "q 66 0 0 66 0 0 cm /SBBgImg Do Q\r\n";

          break;
        }
        default: 
          sBackgroundMask = "q\r\n1.5 1 66.001 66.001 re\r\nW* n\r\nq\r\n0.6666718 0 0 0.6666718 1.4997559 0.3330841 cm\r\n0.83 0.9 0.9 rg\r\n0 i\r\n48.0 1.0 m\r\n96.0 48.0 l\r\n48.0 96.0 l\r\n1.0 48.0 l\r\n48.0 1.0 l\r\n55.0 16.0 m\r\n87.0 48.0 l\r\n55.0 80.0 l\r\n24.0 48.0 l\r\n55.0 16.0 l\r\nh\r\nf*\r\n55.0 26.0 m\r\n77.0 48.0 l\r\n55.0 70.0 l\r\n47.0 62.0 l\r\n61.5 48.0 l\r\n47.0 34.0 l\r\n55.0 26.0 l\r\nh\r\nf\r\nQ\r\nQ\r\n\r\n";
          break;
      }

      x[0] = new Double(Math.ceil(sFontSize3)).intValue();
      // Reserves five signer text lines. With defaults: 41 - 25 - 7 - 1 = 8, and the algorithm
      // text then sits at 8 - 5 - 2 = 1.
      curY[0] = curY[0] - new Double(Math.ceil(sFontSize4) * 5.0).intValue() - x[0] - 1; 
      algorithmCaption = SBPDF.formatTransformationMatrix(sFontSize3, 
        sFontSize3, 1, curY[0]);

      algorithmText = SBPDF.formatTransformationMatrix(sFontSize4, 
        sFontSize4, 
        sFontSize4, 
        curY[0] - new Double(Math.ceil(sFontSize4)).intValue() - 2); 
      
      // Set up result
      res = SBStrUtils.format(contentStreamPatternConst, new Object[] { SBPDFCore.formatPDFDouble(stretchX[0]), SBPDFCore.formatPDFDouble(stretchY[0]), sBackgroundMask, 
        SBPDFCore.formatPDFDouble(scrx), SBPDFCore.formatPDFDouble(scry), SBPDFCore.formatPDFDouble(w[0]), SBPDFCore.formatPDFDouble(h[0]), SBPDFCore.formatPDFDouble(w[0]), SBPDFCore.formatPDFDouble(h[0]) } );

      if (!signature.getWidgetProps().getHideDefaultText())
      {
        // Argument order must match the placeholders in sbBackgroundMask; all twelve slots are
        // filled even when a value is empty.
        txt = SBStrUtils.format(sbBackgroundMask, new Object[] { sCurY, convertTextToPDFString(ctx, ctx.Header, signature.getWidgetProps(), null), timestampString, convertTextToPDFString(ctx, ctx.DateValue, signature.getWidgetProps(), null), header, 
          convertTextToPDFString(ctx, ctx.SignerCaption, signature.getWidgetProps(), null), timestampText, signerString, algorithmCaption, 
          convertTextToPDFString(ctx, ctx.AlgorithmCaption, signature.getWidgetProps(), null), algorithmText, convertTextToPDFString(ctx, ctx.AlgorithmInfo, signature.getWidgetProps(), null) });

        concatRes = new String[] { res };
        StringConcat.concat(res, txt, concatRes);
        res = concatRes[0];
      }

      // Add Custom Text elements
      count = signature.getWidgetProps().getCustomText().getCount() - 1;
      for (i = 0; i <= count; i++)
      {
        TElPDFSignatureWidgetText tElPDFCustomText = signature.getWidgetProps().getCustomText().getTextData(i);
        
        String customData = tElPDFCustomText.getCustomData();
        // Raw custom content goes in before that item's text, so it can set state for it.
        if (customData != null && (customData.length() > 0))
        {
          concatRes = new String[] { res };
          StringConcat.concat(res, tElPDFCustomText.getCustomData(), concatRes);
          res = concatRes[0];
        }
        String text = tElPDFCustomText.getText();
        if (text != null && (text.length() > 0))
        {
          txt = SBStrUtils.format(sbTextMainMask, new Object[] { tElPDFCustomText.getFontResourceName(), SBPDF.formatTransformationMatrix(tElPDFCustomText.getFontSizeX(), tElPDFCustomText.getFontSizeY(), 
            tElPDFCustomText.getX(), tElPDFCustomText.getY()), convertTextToPDFString(ctx, preprocessWidgetText(ctx, tElPDFCustomText.getText(), signature.getWidgetProps()), signature.getWidgetProps(), tElPDFCustomText) } );

          concatRes = new String[] { res };
          StringConcat.concat(res, txt, concatRes);
          res = concatRes[0];
        }
      }

      // Appended last so it closes whatever the patterns opened.
      concatRes = new String[] { res };
      StringConcat.concat(res, sbNoObjMask, concatRes);
      res = concatRes[0];
    }
    finally
    {
      // Only the intermediate strings are released; res is returned to the caller.
      SBUtils.releaseString(new String[] { signerString });
      SBUtils.releaseString(new String[] { sBackgroundMask });
      SBUtils.releaseString(new String[] { sCurY });
      SBUtils.releaseString(new String[] { timestampString });
      SBUtils.releaseString(new String[] { header });
      SBUtils.releaseString(new String[] { timestampText });
      SBUtils.releaseString(new String[] { algorithmCaption });
      SBUtils.releaseString(new String[] { algorithmText });
    }
    
    return res;
  }

    /**
     * Builds the widget appearance stream in this order: background from textTemplate, the default
     * text object, each custom text entry, then contentTemplate. Any local string still set is
     * released even if a step throws.
     */
    public static final String insertCustomSignatureStringsV20(PdfPreCalculateSignaturesFrame state, TElPDFSignature signature, String textTemplate, String contentTemplate, String textObjectTemplate, String customTextTemplate) {
        String AlgInfoMatrix = "";
        String AlgCaptionMatrix = "";
        String CaptionMatrix = "";
        String DateMatrix = "";
        String HeaderMatrix = "";
        String SignerText = "";
        String signers = "";
        String bg = "";
        double bgDx;
        double bgDy;
        double w;
        double h;
        double Nw;
        double Nh;
        double fs;
        double fs2;
        double fs1;
        double fs3;
        double s;
        double y;
        String result;

        try {
            // a widget rotated by 90 or 270 degrees is laid out with width and height swapped
            if (state.WidgetRotate % 180 == 90) {
                w = state.WidgetHeight;
                h = state.WidgetWidth;
            } else {
                w = state.WidgetWidth;
                h = state.WidgetHeight;
            }

            // Base unit for the default font sizes and gaps; a widget 70 units high gives s = 1,
            // so the title is 8.4 units.
            s = (h - 4.0) * 1.0 / 66.0;

            if (!signature.getWidgetProps().getAutoFontSize()) {
                // A size of 0.00001 or less counts as unset and falls back to the size derived
                // from s.
                if (signature.getWidgetProps().getTitleFontSize() <= 0.00001) {
                    fs = 8.4 * s;
                } else {
                    fs = signature.getWidgetProps().getTitleFontSize();
                }
                if (signature.getWidgetProps().getTimestampFontSize() <= 0.00001) {
                    fs1 = 4.7 * s;
                } else {
                    fs1 = signature.getWidgetProps().getTimestampFontSize();
                }
                if (signature.getWidgetProps().getSectionTitleFontSize() <= 0.00001) {
                    fs2 = 6.7 * s;
                } else {
                    fs2 = signature.getWidgetProps().getSectionTitleFontSize();
                }
                if (signature.getWidgetProps().getSectionTextFontSize() <= 0.00001) {
                    fs3 = 4.8 * s;
                } else {
                    fs3 = signature.getWidgetProps().getSectionTextFontSize();
                }
            } else {
                // With automatic font size, any explicit sizes are ignored.
                fs = 8.4 * s;
                fs1 = 4.7 * s;
                fs2 = 6.7 * s;
                fs3 = 4.8 * s;
            }

            // scale and offset of the background drawing
            switch (signature.getWidgetProps().getBackgroundStyle().fpcOrdinal()) {
                case 0:
                    // The default drawing fills a 97 by 97 box, so it is scaled to the widget less
                    // a 2-unit margin on each side; w = 101 gives Nw = 1.
                    Nw = (w - 4.0) * 1.0 / 97.0;
                    Nh = (h - 4.0) * 1.0 / 97.0;
                    bgDx = 2.0;
                    bgDy = 2.0;
                    break;
                // A custom image is drawn at its pixel size, so Nw and Nh convert that size to the
                // target size. bgDy starts at 0 because the auto-stretch path never sets it.
                case 2:
                    bgDy = 0.0;
                    if (!signature.getWidgetProps().getAutoStretchBackground()) {
                        if (signature.getWidgetProps().getBackgroundPosition().fpcOrdinal() != 0) {
                            bgDx = signature.getWidgetProps().getBackgroundOffsetX();
                            bgDy = signature.getWidgetProps().getBackgroundOffsetY();
                        } else {
                            // Background position 0 centres the StretchX by StretchY area inside
                            // the widget.
                            bgDx = (w * 1.0 - signature.getWidgetProps().getStretchX()) * 0.5;
                            bgDy = (h * 1.0 - signature.getWidgetProps().getStretchY()) * 0.5;
                        }
                        Nw = signature.getWidgetProps().getStretchX() / (double) signature.getWidgetProps().getBackground().getWidth();
                        Nh = signature.getWidgetProps().getStretchY() / (double) signature.getWidgetProps().getBackground().getHeight();
                    } else {
                        // An image with a non-positive size is drawn unscaled at the origin.
                        if ((signature.getWidgetProps().getBackground().getWidth() <= 0) || (signature.getWidgetProps().getBackground().getHeight() <= 0)) {
                            bgDx = 0.0;
                            Nw = 1.0;
                            Nh = 1.0;
                        } else {
                            Nw = w * 1.0 / signature.getWidgetProps().getBackground().getWidth();
                            Nh = h * 1.0 / signature.getWidgetProps().getBackground().getHeight();
                            bgDx = 0.0;
                        }
                    }
                    break;
                default:
                    bgDx = 0.0;
                    bgDy = 0.0;
                    Nw = 1.0;
                    Nh = 1.0;
                    break;
            }

            HeaderMatrix = SBPDF.formatTransformationMatrix(fs, fs, 2, h - fs - 2);

            if (signature.getWidgetProps().getShowTimestamp()) {
                // Right-aligns the date by assuming each character is about half the font size
                // wide; a 20-character date at fs1 = 4.7 starts 21 * 2.35 = 49.35 units left of
                // the right margin. A null date counts as length 0.
                DateMatrix = SBPDF.formatTransformationMatrix(fs1, fs1, w - 2 - ((state.DateValue == null ? 0 :
                        state.DateValue.length()) + 1) * fs1 * 0.5, h - fs - 2 - fs1 - 1.1 * s);
            } else {
                // An all-zero matrix scales the date text to nothing when the timestamp is hidden.
                DateMatrix = "0 0 0 0 0 0";
            }
            // y runs from the top down: below the header, a gap of one more title height, then the
            // caption height and s.
            y = h - fs - 2.0 - fs - fs2 - s;

            CaptionMatrix = SBPDF.formatTransformationMatrix(fs2, fs2, 2.0, y);
            y -= 2.0 * s;
            SignerText = SBPDF.formatTransformationMatrix(fs3, fs3, fs3 + 2.0, y);

            signers = SBStrUtils.EmptyString;

            int signerCount = (state.SignerInfoLines == null) ? 0 : state.SignerInfoLines.length;
            for (int j = 0; j <= signerCount - 1; j++) {
                // T* goes before every line after the first, even an empty one, so a blank entry
                // still advances the text line.
                if (j > 0) {
                    String[] temp_array = new String[1];
                    ArrayHelper.initStrings(temp_array, 0);
                    temp_array[0] = signers;
                    ArrayHelper.concat(signers, "T*\r\n", temp_array);
                    signers = temp_array[0];
                }
                if (!SBStrUtils.stringIsEmpty(state.SignerInfoLines[j])) {
                    String[] temp_array2 = new String[1];
                    ArrayHelper.initStrings(temp_array2, 0);
                    temp_array2[0] = signers;
                    String[] temp_array3 = new String[3];
                    ArrayHelper.initStrings(temp_array3, 0);
                    temp_array3[0] = signers;
                    temp_array3[1] = convertTextToPDFString(state, state.SignerInfoLines[j], signature.getWidgetProps(), null);
                    temp_array3[2] = "Tj\r\n";
                    ArrayHelper.concatAll(temp_array2, temp_array3);
                    signers = temp_array2[0];
                }
            }

            switch (signature.getWidgetProps().getBackgroundStyle().fpcOrdinal()) {
                // Style 1 draws no background; style 0 reaches the default branch and gets the
                // drawing scaled in the first switch.
                case 1:
                    bg = SBStrUtils.EmptyString;
                    break;
                case 2:
                    // Without a custom content stream, the image is scaled to its pixel size here
                    // and to its target size by Nw and Nh.
                    if ((signature.getWidgetProps().getCustomBackgroundContentStream() == null) || (signature.getWidgetProps().getCustomBackgroundContentStream().length() <= 0)) {
                        bg = SBStrUtils.format("q %d 0 0 %d 0 0 cm /SBBgImg Do Q\r\n", new Object[]{
                                Integer.valueOf(signature.getWidgetProps().getBackground().getWidth()),
                                Integer.valueOf(signature.getWidgetProps().getBackground().getHeight())});
                    } else {
                        bg = signature.getWidgetProps().getCustomBackgroundContentStream();
                    }
                    break;

                default:
                    bg = "q\r\n0 0 97.0 97.0 re\r\nW* n\r\nq\r\n0.83 0.9 0.9 rg\r\n0 i\r\n48.0 1.0 m\r\n96.0 48.0 l\r\n48.0 96.0 l\r\n1.0 48.0 l\r\n48.0 1.0 l\r\n55.0 16.0 m\r\n87.0 48.0 l\r\n55.0 80.0 l\r\n24.0 48.0 l\r\n55.0 16.0 l\r\nh\r\nf*\r\n55.0 26.0 m\r\n77.0 48.0 l\r\n55.0 70.0 l\r\n47.0 62.0 l\r\n61.5 48.0 l\r\n47.0 34.0 l\r\n55.0 26.0 l\r\nh\r\nf\r\nQ\r\nQ\r\n\r\n";
                    break;
            }

            // The algorithm caption sits five signer-text lines below the first signer line, so
            // room for five lines is kept whatever the actual signer count.
            y = y - 5.0 * fs3 - fs2 - s;
            AlgCaptionMatrix = SBPDF.formatTransformationMatrix(fs2, fs2, 2.0, y);
            y = y - fs3 - 2.0 * s;
            AlgInfoMatrix = SBPDF.formatTransformationMatrix(fs3, fs3, fs3 + 2.0, y);

            double boxWidth = w * 1.0;
            double boxHeight = 1.0 * h;
            // textTemplate takes nine arguments in this order: scale X/Y, offset X/Y, background
            // content, then the box width and height twice.
            result = SBStrUtils.format(textTemplate, new Object[]{
                    SBPDFCore.formatPDFDouble(Nw),
                    SBPDFCore.formatPDFDouble(Nh),
                    SBPDFCore.formatPDFDouble(bgDx),
                    SBPDFCore.formatPDFDouble(bgDy),
                    bg,
                    SBPDFCore.formatPDFDouble(boxWidth),
                    SBPDFCore.formatPDFDouble(boxHeight),
                    SBPDFCore.formatPDFDouble(boxWidth),
                    SBPDFCore.formatPDFDouble(boxHeight)});

            // Hiding the default text skips the whole text object, but custom text entries are
            // still appended.
            if (!signature.getWidgetProps().getHideDefaultText()) {
                String[] temp_array4 = new String[1];
                ArrayHelper.initStrings(temp_array4, 0);
                temp_array4[0] = result;
                ArrayHelper.concat(result, SBStrUtils.format(textObjectTemplate, new Object[]{
                        HeaderMatrix,
                        convertTextToPDFString(state, state.Header, signature.getWidgetProps(), null),
                        DateMatrix,
                        convertTextToPDFString(state, state.DateValue, signature.getWidgetProps(), null),
                        CaptionMatrix,
                        convertTextToPDFString(state, state.SignerCaption, signature.getWidgetProps(), null),
                        SignerText,
                        signers,
                        AlgCaptionMatrix,
                        convertTextToPDFString(state, state.AlgorithmCaption, signature.getWidgetProps(), null),
                        AlgInfoMatrix,
                        convertTextToPDFString(state, state.AlgorithmInfo, signature.getWidgetProps(), null)}), temp_array4);
                result = temp_array4[0];
            }

            // An empty collection gives -1 here, so the loop does not run.
            int lastCustomText = signature.getWidgetProps().getCustomText().getCount() - 1;
            for (int ii1 = 0; ii1 <= lastCustomText; ii1++) {
                TElPDFSignatureWidgetText objFldValue = signature.getWidgetProps().getCustomText().getTextData(ii1);
                String objSubvalue = objFldValue.getCustomData();

                // Raw custom data goes in ahead of the same entry's text.
                if (objSubvalue != null && (objSubvalue.length() > 0)) {
                    String[] temp_array5 = new String[1];
                    ArrayHelper.initStrings(temp_array5, 0);
                    temp_array5[0] = result;
                    ArrayHelper.concat(result, objFldValue.getCustomData(), temp_array5);
                    result = temp_array5[0];
                }

                objSubvalue = objFldValue.getText();
                if (objSubvalue != null && objSubvalue.length() > 0) {
                    String customDataValue = SBStrUtils.format(customTextTemplate, new Object[]{
                            objFldValue.getFontResourceName(),
                            SBPDF.formatTransformationMatrix(objFldValue.getFontSizeX(), objFldValue.getFontSizeY(), objFldValue.getX(),
                                    objFldValue.getY()),
                            convertTextToPDFString(state, preprocessWidgetText(state, objFldValue.getText(),
                                            signature.getWidgetProps()),
                                    signature.getWidgetProps(), objFldValue)});

                    String[] temp_array6 = new String[1];
                    ArrayHelper.initStrings(temp_array6, 0);
                    temp_array6[0] = result;
                    ArrayHelper.concat(result, customDataValue, temp_array6);
                    result = temp_array6[0];
                }
            }

            String[] temp_array7 = new String[1];
            ArrayHelper.initStrings(temp_array7, 0);
            temp_array7[0] = result;
            ArrayHelper.concat(result, contentTemplate, temp_array7);
            result = temp_array7[0];
        } finally {
            // Only the local strings are released; result is returned.
            String[] releaseSigners = new String[1];
            ArrayHelper.initStrings(releaseSigners, 0);
            releaseSigners[0] = signers;
            SBUtils.releaseString(releaseSigners);
            String[] releaseBg = new String[1];
            ArrayHelper.initStrings(releaseBg, 0);
            releaseBg[0] = bg;
            SBUtils.releaseString(releaseBg);
            String[] releaseHeader = new String[1];
            ArrayHelper.initStrings(releaseHeader, 0);
            releaseHeader[0] = HeaderMatrix;
            SBUtils.releaseString(releaseHeader);
            String[] releaseDate = new String[1];
            ArrayHelper.initStrings(releaseDate, 0);
            releaseDate[0] = DateMatrix;
            SBUtils.releaseString(releaseDate);
            String[] releaseCaption = new String[1];
            ArrayHelper.initStrings(releaseCaption, 0);
            releaseCaption[0] = CaptionMatrix;
            SBUtils.releaseString(releaseCaption);
            String[] releaseSignerText = new String[1];
            ArrayHelper.initStrings(releaseSignerText, 0);
            releaseSignerText[0] = SignerText;
            SBUtils.releaseString(releaseSignerText);
            String[] releaseAlgCaption = new String[1];
            ArrayHelper.initStrings(releaseAlgCaption, 0);
            releaseAlgCaption[0] = AlgCaptionMatrix;
            SBUtils.releaseString(releaseAlgCaption);
            String[] releaseAlgInfo = new String[1];
            ArrayHelper.initStrings(releaseAlgInfo, 0);
            releaseAlgInfo[0] = AlgInfoMatrix;
            SBUtils.releaseString(releaseAlgInfo);
        }

        return result;
    }

    /**
     * Adds each distinct non-ASCII code point of text to state.EncodingDiff, up to its capacity,
     * and lowers state.FirstChar to the smallest other code point.
     */
    public static final void prepareEncoding(PdfPreCalculateSignaturesFrame state, String text, TElPDFSignatureWidgetProps props) {

        int c;
        TSBInteger ii = new TSBInteger();

        try {
            // The index is 1-based, so the loop runs while ii is at most the length.
            TSBInteger.assign(1).fpcDeepCopy(ii);
            // ii is advanced by utf16ToUCS
            nextChar:
            while (TSBInteger.lower_or_equal(ii, (text == null) ? 0 : text.length())) {
                // Stops collecting once EncodingDiff is full; the remaining characters then do not
                // lower FirstChar either. A null array holds nothing.
                if ((state.EncodingDiff == null ? 0 : state.EncodingDiff.length) <= state.EncodingCount) {
                    break;
                }

                c = SBStrUtils.utf16ToUCS(text, ii);
                // non-ASCII characters (compared unsigned) go into the differences list once
                if ((Integer.compareUnsigned(c, 0x80) >= 0) && (c != 0xFFFF)) {
                    for (int ai = 0; ai < state.EncodingCount; ai++) {
                        if (state.EncodingDiff[ai] == c) {
                            // Skips a code point that is already listed; ii has already moved past
                            // it, so the outer loop still advances.
                            continue nextChar;
                        }
                    }
                    state.EncodingDiff[state.EncodingCount] = c;
                    state.EncodingCount = state.EncodingCount + 1;
                } else {
                    if (c < state.FirstChar) {
                        state.FirstChar = c;
                    }
                }
            }

        } finally {
            String[] _TempObject = new String[1];
            ArrayHelper.initStrings(_TempObject, 0);
            _TempObject[0] = text;
            SBUtils.releaseString(_TempObject);
        }
    }
	// Reason text put into signatures made by a time-limited build
	static String EVAL_CONTENT_TEMPLATE = "This signature was generated with a TIME-LIMITED version of ObnoRix that will expire in %d days.";
	public static final void prepareWidgetText(PdfPreCalculateSignaturesFrame state, TElPDFSignature signature)
	{
		state.SignerCaption = preprocessWidgetText(state, signature.getWidgetProps().getSignerCaption(), signature.getWidgetProps());
		state.AlgorithmCaption = preprocessWidgetText(state, signature.getWidgetProps().getAlgorithmCaption(), signature.getWidgetProps());
		state.Header = signature.getWidgetProps().getHeader();
		String signerInfo = signature.getWidgetProps().getSignerInfo();
		state.AlgorithmInfo = signature.getWidgetProps().getAlgorithmInfo();
		// Any "#auto" among Header, SignerInfo and AlgorithmInfo is replaced from the handler's
		// signature info. Fixed fallback text is used when there is no handler or getSignatureInfo
		// returns false.
		if ((SBStrUtils.stringEquals("#auto", state.Header)) || (SBStrUtils.stringEquals("#auto", signerInfo)) || (SBStrUtils.stringEquals("#auto", state.AlgorithmInfo)))
		{
			String sigHdr;
			String sigInfo;
			String sigAlg;
			if (signature.getHandler() != null)
			{
				TElPDFSecurityHandler handler = signature.getHandler();
				String[] sigHdr_ref = new String[]{""};
				String[] sigInfo_ref = new String[]{""};
				String[] sigAlg_ref = new String[]{""};
				boolean signatureInfo = handler.getSignatureInfo(sigHdr_ref, sigInfo_ref, sigAlg_ref);
				sigInfo = sigInfo_ref[0];
				sigAlg = sigAlg_ref[0];
				sigHdr = sigHdr_ref[0];
				if (!signatureInfo)
				{
					sigHdr = "UNKNOWN SIGNER";
					sigInfo = "Not available";
					sigAlg = "Unknown";
				}
			}
			else
			{
				sigHdr = "UNKNOWN SIGNER";
				sigInfo = "Not available";
				sigAlg = "Unknown";
			}
			if (SBStrUtils.stringEquals("#auto", state.Header))
				state.Header = sigHdr;
			if (SBStrUtils.stringEquals("#auto", signerInfo))
				signerInfo = sigInfo;
			if (SBStrUtils.stringEquals("#auto", state.AlgorithmInfo))
				state.AlgorithmInfo = sigAlg;
		}
		// at most four signer info lines are shown
		String[] maxLines = new String[4];
		ArrayHelper.initStrings(maxLines, 0);
		state.SignerInfoLines = (String[]) (ArrayHelper.copyArray(state.SignerInfoLines, maxLines, false, true));
		int infoLineIndex = 0;
		String nextLinesStr;
		while ((signerInfo != null) && (signerInfo.length() > 0))
		{
			int EOLPos = SBStrUtils.stringIndexOf(signerInfo, "\r\n");
			String curLine;
			// An EOLPos below 1 takes the whole remaining text as the last line.
			if (EOLPos < 1)
			{
				curLine = signerInfo;
				nextLinesStr = SBStrUtils.EmptyString;
			}
			else
			{
				// Indices are 1-based. For "ab\r\ncd", EOLPos is 3, so curLine is
				// stringSubstring(s, 1, 2) = "ab" and the rest is stringSubstring(s, 5, 6 - 3 - 1
				// = 2) = "cd".
				curLine = SBStrUtils.stringSubstring(signerInfo, 1, EOLPos - 1);
				nextLinesStr = SBStrUtils.stringSubstring(signerInfo, EOLPos + 2, ((signerInfo == null) ? 0 : signerInfo.length()) - EOLPos - 1);
			}
			state.SignerInfoLines[infoLineIndex] = preprocessWidgetText(state, curLine, signature.getWidgetProps());
			infoLineIndex += 1;
			// Lines past the fourth are dropped without notice.
			if (infoLineIndex >= 4)
				break;
			if ((nextLinesStr == null) || (nextLinesStr.length() == 0))
				break;
			signerInfo = nextLinesStr;
		}
		// Shrinks the array to the lines actually filled, so an empty signerInfo leaves a
		// zero-length array.
		String[] usedLines = new String[infoLineIndex];
		ArrayHelper.initStrings(usedLines, 0);
		state.SignerInfoLines = (String[]) (ArrayHelper.copyArray(state.SignerInfoLines, usedLines, false, true));
		state.Header = preprocessWidgetText(state, state.Header, signature.getWidgetProps());
		state.AlgorithmInfo = preprocessWidgetText(state, state.AlgorithmInfo, signature.getWidgetProps());
		if (!signature.getWidgetProps().getShowTimestamp())
			state.DateValue = SBStrUtils.EmptyString;
		else
		{
			Date dt;
			String sDateFormat;
			// Time precedence: the widget's signing time, then the signature's, then the current
			// UTC time.
			if (!SBDateUtils.isEmptyDateTime(signature.getWidgetProps().getSigningTime()))
				dt = signature.getWidgetProps().getSigningTime();
			else if (!SBDateUtils.isEmptyDateTime(signature.getSigningTime()))
				dt = signature.getSigningTime();
			else
				dt = SBDateUtils.dateTimeUtcNow();
			sDateFormat = signature.getWidgetProps().getDateCaptionFormat();
			// "L" and the "L:" prefix request local time
			if (SBStrUtils.stringEquals(sDateFormat, "L", true))
			{
				sDateFormat = SBStrUtils.EmptyString;
				dt = SBDateUtils.utcTimeToLocalTime(dt);
			}
			else if (SBStrUtils.stringStartsWith(sDateFormat, "L:", true))
			{
				dt = SBDateUtils.utcTimeToLocalTime(dt);
				// Drops the two-character "L:" prefix, so "L:dd.mm" leaves "dd.mm". An empty
				// remainder falls back to encodeWidgetDate.
				sDateFormat = SBStrUtils.stringSubstring(sDateFormat, 3);
			}
			if ((sDateFormat == null) || (sDateFormat.length() == 0))
				state.DateValue = encodeWidgetDate(state, dt);
			else
			{
				String[] ds_ref = new String[]{""};
				SBDateUtils.dateTimeToString(ds_ref, sDateFormat, dt);
				state.DateValue = ds_ref[0];
			}
			state.DateValue = preprocessWidgetText(state, state.DateValue, signature.getWidgetProps());
		}
	}

	public static final String preprocessWidgetText(PdfPreCalculateSignaturesFrame state, String value, TElPDFSignatureWidgetProps props)
	{
		String retVal;
		retVal = value;
		// Reversal runs first and only on RTL text. Arabic reshaping then applies to the possibly
		// reversed result.
		if (props.getAutoReverseRTLText() && SBStrUtils.isRTLText(value))
			retVal = SBStrUtils.reverseRTLText(value);
		if (props.getAutoReshapeArabicSymbols())
			retVal = SBStrUtils.reshapeArabicSymbols(retVal);
		return retVal;
	}

	public static final short processAutoMdpHashAlgorithm(PdfPreCalculateSignaturesFrame state, short hashAlgorithm)
	{
		short retVal;
		retVal = hashAlgorithm;
		// 253 is resolved by document version: below 160 gives 1, otherwise 254. Every other value
		// passes through unchanged.
		if (retVal == 253)
		{
			if (state.owner.getDocumentVersion() < 160)
				retVal = 1;
			else
				retVal = 254;
		}
		return retVal;
	}

	public static final void setupAcrobatWorkaroundForSignature(PdfPreCalculateSignaturesFrame state, TElPDFDictionary acroForm)
	{
		byte[] da;
		TElPDFDictionary dr;
		TElPDFDictionary encoding;
		TElPDFArray diffs;
		TElPDFDictionary font;
		int encodingObjNumber = 0;
		int encodingGenNumber = 0;
		int helvFontObjNumber = 0;
		int helvFontGenNumber = 0;
		int dingbatsFontObjNumber = 0;
		int dingbatsFontGenNumber = 0;
		TElPDFDictionary fonts;
		// A missing or empty DA gets a default. An existing DR is left untouched, so the fonts
		// below are only added when DR is absent.
		da = SBPDFCore.getStringObjectFromDictionary(acroForm, "DA", false);
		if ((da == null) || (da.length == 0))
			SBPDFCore.addStringObjectToDictionary(acroForm, "DA", SBUtils.bytesOfString("/Helv 0 Tf 0 g "), TPDFStringEncoding.seBinary);
		if (SBPDFCore.getDictionaryObjectFromDictionary(acroForm, "DR", false) == null)
		{
			// The encoding object is made indirect first because the Helv font and DR/Encoding
			// both refer to it by its object number.
			encoding = new TElPDFDictionary(state.owner.FPDFFile);
			SBPDFCore.addNameObjectToDictionary(encoding, "Type", "Encoding");
			diffs = new TElPDFArray(state.owner.FPDFFile);
			diffs.setRender(true);
			encoding.add(SBUtils.bytesOfString("Differences"), diffs);
			encoding.setRender(true);
			{
				int[] objNumber_ref = {0};
				int[] genNumber_ref = {0};
				state.owner.createIndirectObject(encoding, objNumber_ref, genNumber_ref);
				encodingObjNumber = objNumber_ref[0];
				encodingGenNumber = genNumber_ref[0];
			}
			font = new TElPDFDictionary(state.owner.FPDFFile);
			SBPDFCore.addNameObjectToDictionary(font, "Subtype", "Type1");
			SBPDFCore.addNameObjectToDictionary(font, "Name", "Helv");
			SBPDFCore.addNameObjectToDictionary(font, "BaseFont", "Helvetica");
			SBPDFCore.addNameObjectToDictionary(font, "Type", "Font");
			font.add(SBUtils.bytesOfString("Encoding"), state.owner.createReference(encodingObjNumber, encodingGenNumber));
			font.setRender(true);
			{
				int[] objNumber_ref = {0};
				int[] genNumber_ref = {0};
				state.owner.createIndirectObject(font, objNumber_ref, genNumber_ref);
				helvFontObjNumber = objNumber_ref[0];
				helvFontGenNumber = genNumber_ref[0];
			}
			// The ZapfDingbats font gets no Encoding reference, unlike Helv.
			font = new TElPDFDictionary(state.owner.FPDFFile);
			SBPDFCore.addNameObjectToDictionary(font, "Subtype", "Type1");
			SBPDFCore.addNameObjectToDictionary(font, "Name", "ZaDb");
			SBPDFCore.addNameObjectToDictionary(font, "BaseFont", "ZapfDingbats");
			SBPDFCore.addNameObjectToDictionary(font, "Type", "Font");
			font.setRender(true);
			{
				int[] objNumber_ref = {0};
				int[] genNumber_ref = {0};
				state.owner.createIndirectObject(font, objNumber_ref, genNumber_ref);
				dingbatsFontObjNumber = objNumber_ref[0];
				dingbatsFontGenNumber = genNumber_ref[0];
			}
			dr = new TElPDFDictionary(state.owner.FPDFFile);
			fonts = new TElPDFDictionary(state.owner.FPDFFile);
			SBPDFCore.addReferenceToDictionary(fonts, "Helv", state.owner.createReference(helvFontObjNumber, helvFontGenNumber));
			SBPDFCore.addReferenceToDictionary(fonts, "ZaDb", state.owner.createReference(dingbatsFontObjNumber, dingbatsFontGenNumber));
			fonts.setRender(true);
			dr.add(SBUtils.bytesOfString("Font"), fonts);
			encoding = new TElPDFDictionary(state.owner.FPDFFile);
			SBPDFCore.addReferenceToDictionary(encoding, "PDFDocEncoding", state.owner.createReference(encodingObjNumber, encodingGenNumber));
			encoding.setRender(true);
			dr.add(SBUtils.bytesOfString("Encoding"), encoding);
			dr.setRender(true);
			((TElPDFDictionary) state.AcroForm).add(SBUtils.bytesOfString("DR"), dr);
		}
	}

	public static final void setupMdpInfo(PdfPreCalculateSignaturesFrame state, TElPDFSignature signature, TElPDFDictionary sigDict)
	{
		TElPDFSigRefEntry mdpChangesEntry;
		TElPDFArray refArray = new TElPDFArray(state.owner.FPDFFile);
		// An explicit element yields one Reference entry (transform 3, action 1). Otherwise there
		// are two: a transform-1 entry carrying P, then a transform-3 field lock.
		if (signature.FExplicitElementSignature)
		{
			mdpChangesEntry = signature.addEntry();
			mdpChangesEntry.FTransformMethod = 3;
			mdpChangesEntry.FDigestMethod = processAutoMdpHashAlgorithm(state, signature.FMDPHashAlgorithm);
			mdpChangesEntry.FAction = 1;
			mdpChangesEntry.FData = signature.FExplicitElement;
		}
		else
		{
			mdpChangesEntry = signature.addEntry();
			mdpChangesEntry.FTransformMethod = 1;
			mdpChangesEntry.FDigestMethod = processAutoMdpHashAlgorithm(state, signature.FMDPHashAlgorithm);
			mdpChangesEntry.FP = signatureAllowedChangesToInt(state, signature.getAllowedChanges());
			refArray.add(mdpChangesEntry.createDict(state.owner));
			mdpChangesEntry = signature.addEntry();
			mdpChangesEntry.FTransformMethod = 3;
			mdpChangesEntry.FDigestMethod = processAutoMdpHashAlgorithm(state, signature.FMDPHashAlgorithm);
			// 255 means no lock action was set. The default is action 2 over this signature's own
			// field name only.
			if (signature.getLockAction() != 255)
			{
				mdpChangesEntry.FAction = signature.getLockAction();
				mdpChangesEntry.FFields.setText(signature.getLockFields().getText());
			}
			else
			{
				mdpChangesEntry.FAction = 2;
				mdpChangesEntry.FFields.add(signature.FSignatureName);
			}
		}
		// Adds the last entry built in either branch, so the explicit case ends with one entry and
		// the other case with two.
		refArray.add(mdpChangesEntry.createDict(state.owner));
		refArray.setRender(true);
		sigDict.add(SBUtils.bytesOfString("Reference"), refArray);
	}

	public static final void setupSignatureInfo(PdfPreCalculateSignaturesFrame state, TElPDFSignature signature, TElPDFDictionary sigDict)
	{
		int sigLen;
		TPDFStringEncoding encoding;
		byte[] sigName = new byte[0];
		String sigAuthor = "";
		String sReason;
		String sLocation;
		String sContactInfo;
		TPDFStringEncoding contentsStringEncoding = TPDFStringEncoding.seBinary;
		String strEvalPrefix;
		int i;
		try {
			// Fills in the signature's own signing time when it is empty, so "M" and later readers
			// see the same value.
			if (SBDateUtils.isEmptyDateTime(signature.getSigningTime()))
				signature.setSigningTime(SBDateUtils.dateTimeUtcNow());
			signature.getHandler().saveCustomSignatureProps(sigDict);
			signature.getHandler().saveBaseSignatureProps(sigDict);
			if (sigDict.getItemByName("Type") == null)
				SBPDFCore.addNameObjectToDictionary(sigDict, "Type", "Sig");
			sigLen = signature.getHandler().getEstimatedSignatureSize(state.owner.FAsyncMode);
			sigLen += signature.FExtraSpace;
			// zero-filled placeholder for the signature contents
			sigName = (byte[]) (ArrayHelper.copyArray(sigName, new byte[sigLen], false, true));
			ArrayHelper.fillBytes(sigName, sigLen, (byte) 0);
			signature.FContentsObj = SBPDFCore.addStringObjectToDictionary(sigDict, "Contents", sigName, TPDFStringEncoding.seHexadecimal);
			// ByteRange starts as four zeros. Each is followed by ten spaces, so the values
			// written later have room to fit.
			signature.FByteRangeObj = SBPDFCore.addRectangleObjectToDictionary(sigDict, "ByteRange", 0, 0, 0, 0);
			signature.FByteRangeObj.setBefore(SBUtils.emptyArray());
			signature.FByteRangeObj.setAfter(TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
			for (i = 0; i <= signature.FByteRangeObj.getCount() - 1; i++)
				signature.FByteRangeObj.getItem(i).setAfter(SBUtils.bytesOfString("          "));
			signature.FByteRangeObj.setRender(true);
			if (!signature.FUseHexEncoding)
				encoding = TPDFStringEncoding.seBinary;
			else
				encoding = TPDFStringEncoding.seHexadecimal;
			sigAuthor = signature.getAuthorName();
			if ((sigAuthor != null) && (sigAuthor.length() > 0))
				sigAuthor = signature.getAuthorName();
			else
			{
				// With option bit 1 set, an empty author stays empty and "Name" is omitted.
				// Without it, "Not specified" is written.
				if ((signature.getOptions() & 1) != 1)
					sigAuthor = "Not specified";
				else
					sigAuthor = SBStrUtils.EmptyString;
			}
			if ((sigAuthor != null) && (sigAuthor.length() > 0))
			{
				SBPDFCore.addStringObjectToDictionary(sigDict, "Name", SBPDFCore.encodeTextString(sigAuthor), encoding);
			}
			SBPDFCore.addStringObjectToDictionary(sigDict, "M", SBUtils.bytesOfString(SBPDFCore.encodePDFDate(signature.getSigningTime(), (state.owner.FAssemblyOptions & 2) == 2)), TPDFStringEncoding.seBinary);
			sLocation = signature.getLocation();
			if ((sLocation != null) && (sLocation.length() > 0))
			{
					SBPDFCore.addStringObjectToDictionary(sigDict, "Location", SBPDFCore.encodeTextString(signature.getLocation()), encoding);
			}
			// When getTimeLen is not 1, the caller's Reason is overwritten with the time-limited
			// text. This also changes the signature object itself.
			if (1 != SBUtils.getTimeLen())
			{
				strEvalPrefix = String.format(EVAL_CONTENT_TEMPLATE, SBUtils.getRemainingDays());
				signature.setReason(strEvalPrefix);
			}
			sReason = signature.getReason();
			if ((sReason != null) && (sReason.length() > 0))
			{
				SBPDFCore.addStringObjectToDictionary(sigDict, "Reason", SBPDFCore.encodeTextString(signature.getReason()), encoding);
			}
			sContactInfo = signature.getContactInfo();
			if ((sContactInfo != null) && (sContactInfo.length() > 0))
				SBPDFCore.addStringObjectToDictionary(sigDict, "ContactInfo", SBPDFCore.encodeTextString(signature.getContactInfo()), encoding);
			// Signature types other than 1 and 2 get no Reference entries.
			if (signature.getSignatureType() == 2)
				setupMdpInfo(state, signature, sigDict);
			else if (signature.getSignatureType() == 1)
				setupSignatureLockInfo(state, signature, sigDict);
			if (!signature.getBuildProperties().isEmpty())
				sigDict.add("Prop_Build", signature.getBuildProperties().createDict(state.owner));
			byte[] scData = signature.getCustomData();
			if ((scData != null) && (scData.length > 0))
				SBPDFCore.addStringObjectToDictionary(sigDict, state.owner.FSignatureCustomDataName, signature.getCustomData(), signature.getCustomDataEncoding());
		}
		finally {
			// The placeholder buffer and author string are released even when building the
			// dictionary throws.
			byte[][] sigName_ref = new byte[][]{sigName};
			SBUtils.releaseArray(sigName_ref);
			String[] sigAuthor_ref = new String[]{sigAuthor};
			SBUtils.releaseString(sigAuthor_ref);
		}
	}

	public static final void setupSignatureLockInfo(PdfPreCalculateSignaturesFrame state, TElPDFSignature signature, TElPDFDictionary sigDict)
	{
		TElPDFArray refArray;
		TElPDFSigRefEntry mdpChangesEntry;
		// With lock action 255, no Reference array is written at all.
		if (signature.getLockAction() != 255)
		{
			refArray = new TElPDFArray(state.owner.FPDFFile);
			mdpChangesEntry = signature.addEntry();
			mdpChangesEntry.FTransformMethod = 3;
			mdpChangesEntry.FDigestMethod = processAutoMdpHashAlgorithm(state, signature.FMDPHashAlgorithm);
			mdpChangesEntry.FData = signature.FExplicitElement;
			mdpChangesEntry.FAction = signature.getLockAction();
			mdpChangesEntry.FFields.setText(signature.getLockFields().getText());
			mdpChangesEntry.FP = signatureAllowedChangesToInt(state, signature.getLockAllowedChanges());
			refArray.add(mdpChangesEntry.createDict(state.owner));
			refArray.setRender(true);
			sigDict.add(SBUtils.bytesOfString("Reference"), refArray);
		}
	}

	/**
	 * Bit 2 wins over bit 1. For example, changes 3 gives 3, 1 gives 2, and 0 gives 1.
	 */
	public static final int signatureAllowedChangesToInt(PdfPreCalculateSignaturesFrame state, short changes)
	{
		int retVal;
		retVal = 1;
		if ((short) (changes & 2) == 2)
			retVal = 3;
		else if ((short) (changes & 1) == 1)
			retVal = 2;
		return retVal;
	}
	
	/**
	 * Returns a copy of the first attribute value stored under SB_OID_DC_PDF_USER_DATA in the
	 * handler's async data, or an empty array when that data is empty or has no such attribute.
	 */
	public static byte[] extractAdditionalDataFromAsyncState(TElPDFSecurityHandler secHandler, TElDCAsyncState asyncState) {	
		byte[] Result;
		byte[] tmp = null;
		TElRelativeDistinguishedName attributes;
		Result = SBUtils.emptyArray();
		tmp = secHandler.extractAsyncData(asyncState);
		attributes = new TElRelativeDistinguishedName();
		try {
			if ((tmp != null) && (tmp.length > 0)) {
				attributes.loadFromBuffer(tmp, 0, tmp != null ? tmp.length : 0, false);
			}
			// Only lookup failures are mapped to error 721211; a parse failure in loadFromBuffer
			// is outside this block and passes through unchanged.
			try {
				for (int i = 0, stop = attributes.getCount() - 1; i <= stop; i++) {
					if (SBBufferUtils.compareContent(attributes.getOID(i),SBPDF.SB_OID_DC_PDF_USER_DATA)) {
						// Cloned because attributes is freed in the finally block below.
						Result = SBBufferUtils.cloneArray(attributes.getValue(i));
						break;
					}
				}
				return Result;
			} catch (java.lang.Exception e) {
				if (!SBBaseClasses.defaultExceptionHandler(e, ""))
					throw new EElPDFError(721211,
					"Bad asynchronous operation state");
				throw e;
			}
		} finally {
			Object[] os = {attributes};
			SBUtils.freeAndNil(os);
			attributes = (TElRelativeDistinguishedName) os[0];
			byte[][] tmpHolder = new byte[1][];
			ArrayHelper.initByteArrayItem(tmpHolder, 0);
			tmpHolder[0] = tmp;
			SBUtils.releaseArray(tmpHolder);
		}
	}
	
	// Removes form fields bound to deleted signatures from the field tree under Root;
	// returns true when Parent was changed and has to be written out again.
	public final static boolean processFields(PdfRemoveDeletedSignaturesFrame State, TElPDFObject Root, TElPDFArray Parent) {
		boolean result;
		TElPDFObject fieldObj;
		TElPDFArray fields;
		TElPDFObject obj;
		TElPDFObject fprop;
		TElPDFObject sigContents;
		TElPDFObject fieldContents;
		TElPDFRef aRef;
		int i;
		boolean Remove;
		boolean Matched;
		result = false;
		if (Root instanceof TElPDFRef) {
			aRef = ((TElPDFRef) Root);
			if (aRef.getObj() != null)
				fprop = aRef.getObj().getObj();
			else
				fprop = Root;
		} else
			fprop = Root;
		// Processed keeps shared or cyclic field dictionaries from being visited twice.
		if ((fprop instanceof TElPDFDictionary) && State.Processed.indexOf(fprop) < 0) {
			State.Processed.add(fprop);
			fieldObj = ((TElPDFDictionary) fprop).getItemByName("Kids");
			if (fieldObj instanceof TElPDFRef) {
				aRef = ((TElPDFRef) fieldObj);
				if (aRef.getObj() != null)
					fieldObj = aRef.getObj().getObj();
			}
			if (fieldObj instanceof TElPDFArray) {
				fields = ((TElPDFArray) fieldObj);
				Remove = false;
				// Walks backwards because a recursive call can remove its child from fields, which
				// would shift the later indices. Once one child reports a change, the lower-index
				// kids are not visited in this pass.
				for (i = (int) (fields.getCount() - 1); i >= 0; i--)
					if (Remove || processFields(State, fields.getItem(i), fields)) {
						Remove = true;
					}
				// The change is absorbed at the nearest indirect object, which gets re-added to
				// the xref. Only when Kids and the field are both direct does it propagate,
				// through Parent.setRender and a true result.
				if (Remove) {
					fieldObj = ((TElPDFDictionary) fprop).getItemByName("Kids");
					if ((fieldObj instanceof TElPDFRef) && (((TElPDFRef) fieldObj).getObj() != null)) {
						((TElPDFRef) fieldObj).getObj().xrefAdd();
						Remove = false;
					} else {
						((TElPDFDictionary) fprop).setRender(true);
						if (Root instanceof TElPDFRef) {
							aRef = ((TElPDFRef) Root);
							if (aRef.getObj() != null) {
								aRef.getObj().xrefAdd();
								Remove = false;
							} else
								Parent.setRender(true);
						} else
							Parent.setRender(true);
					}
				}
				result = Remove;
			}
			fieldObj = ((TElPDFDictionary) fprop).getItemByName("V");
			if (fieldObj instanceof TElPDFRef) {
				aRef = ((TElPDFRef) fieldObj);
				if (aRef.getObj() != null)
					fieldObj = aRef.getObj().getObj();
			}
			for (i = 0; i <= State.owner.FRemovedSignatures.getCount() - 1; i++) {
				Matched = false;
				if ((fieldObj instanceof TElPDFDictionary) && (((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getSignature() != null)) {
					sigContents = ((TElPDFDictionary) ((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures
							.getItem(i)).getSignature().FObject).getItemByName("Contents");
					fieldContents = ((TElPDFDictionary) fieldObj).getItemByName("Contents");
					// A field matches a removed signature by the same signature object, or by
					// byte-equal Contents when the objects differ.
					if ((((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getSignature().FObject == fieldObj)
							|| ((sigContents != null) && (fieldContents != null) && SBBufferUtils.compareMem(sigContents.getData(), fieldContents.getData()))) {
						obj = ((TElPDFDictionary) fprop).getItemByName("V");
						if (obj instanceof TElPDFRef) {
							aRef = ((TElPDFRef) obj);
							if (aRef.getObj() != null) aRef.getObj().xrefFree();
						}
						Matched = true;
					}
				} else
					Matched = (((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getSignatureInfo() != null) && (((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getSignatureInfo().FAnnotObject == fprop);
				if (Matched) {
					switch(((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getRemoveOption())
					{
						// Options 0 and 1 both strip the appearance dictionary and free its
						// indirect objects. Other values keep AP.
						case 0:
						case 1:
							obj = ((TElPDFDictionary) fprop).getItemByName("AP");
							if (obj != null) {
								if (obj instanceof TElPDFRef) {
									aRef = ((TElPDFRef) obj);
									if (aRef.getObj() != null) {
										aRef.getObj().xrefFree();
										obj = aRef.getObj().getObj();
									}
								}
								if (obj instanceof TElPDFDictionary) {
									fieldObj = ((TElPDFDictionary) obj).getItemByName("N");
									if (fieldObj instanceof TElPDFRef) {
										aRef = ((TElPDFRef) fieldObj);
										if (aRef.getObj() != null) aRef.getObj().xrefFree();
									}
								}
								((TElPDFDictionary) fprop).removeItemByName("AP");
							}
							break;
					}
					// Option 0 also frees the field object itself and records its reference in
					// State.Removed, so removeReferences can later drop pointers to it.
					if (((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getRemoveOption() == 0) {
						if (Root instanceof TElPDFRef) {
							aRef = ((TElPDFRef) Root);
							if (aRef.getObj() != null) {
								aRef.getObj().xrefFree();
								State.Removed.add(Root);
							}
						}
					}
					Parent.setRender(true);
					Parent.remove(Root);
					// Each matched entry is freed and dropped from FRemovedSignatures, so one
					// removal is applied to at most one field. The break keeps removeAt from
					// disturbing the loop index.
					Object[] os = {(TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)};
					SBUtils.freeAndNil(os);
					State.owner.FRemovedSignatures.removeAt(i);
					State.Changed = true;
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	// Drops references to removed objects below Container; returns true when the caller
	// has to write Container out again.
	public final static boolean removeReferences(PdfRemoveDeletedSignaturesFrame State, TElPDFObject Container) {
		boolean result;
		TElPDFObject LinkObj;
		TElPDFArray ContContent;
		int i, j;
		TElPDFObject item;
		boolean Remove;
		boolean Found;
		TElPDFObject dict;
		TElPDFRef aRef;
		result = false;
		if (!(Container instanceof TElPDFRef)) {
			LinkObj = Container;
		} else {
			aRef = ((TElPDFRef) Container);
			if (aRef.getObj() == null)
				LinkObj = null;
			else
				LinkObj = aRef.getObj().getObj();
		}
		// May add null when the reference is not resolved. This still marks it processed.
		State.Processed.add(LinkObj);
		if (LinkObj instanceof TElPDFArray) {
			ContContent = ((TElPDFArray) LinkObj);
			Remove = false;
			// Backwards for the same reason as in processFields: matched items are removed from
			// the array in place.
			for (i = (int) (ContContent.getCount() - 1); i >= 0; i--) {
				item = ContContent.getItem(i);
				if (item instanceof TElPDFRef)
					aRef = (TElPDFRef) item;
				else
					aRef = null;
				Found = false;
				if (aRef != null) {
					// References match on both object and generation number.
					for (j = 0; j <= State.Removed.getCount() - 1; j++) {
						if (((TElPDFRef) State.Removed.getItem(j)).getObjNumber() == aRef.getObjNumber()
								&& ((TElPDFRef) State.Removed.getItem(j)).getGenNumber() == aRef.getGenNumber()) {
							Found = true;
							break;
						}
					}
				}
				if (Found) {
					dict = LinkObj;
					if ((LinkObj instanceof TElPDFDictionary) && (SBStrUtils.compareStr(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) dict, "Type", "", false), "OBJR") == 0)) {
						((TElPDFArray) dict).clear();
						if (dict.getParent() == null || !(dict.getParent() instanceof TElPDFArray)) {
							if (Container instanceof TElPDFRef)
								State.Removed.add(Container);
						} else
							((TElPDFArray) dict.getParent()).remove(dict);
						Remove = true;
						break;
					} else {
						// A reference to a removed object is dropped from the array.
						ContContent.remove(item);
						Remove = true;
					}
				} else {
					try {
						// Recurses only into items not yet processed, following a reference only
						// when its object is loaded.
						if ((item instanceof TElPDFRef) && ((TElPDFRef) item).getObj() != null && State.Processed.indexOf(((TElPDFRef) item).getObj().getObj()) < 0 || (!(item instanceof TElPDFRef) && State.Processed.indexOf(item) < 0)) {
							if (Remove || removeReferences(State, item)) {
								Remove = true;
							}
						}
					} 
					catch (Exception E) {
						// The exception propagates only when the default handler returns true.
						// Otherwise the failing branch is skipped and scanning continues.
						if (SBBaseClasses.defaultExceptionHandler(E, State.owner.getInternalObjectID()))
							throw E;
					}
				}
			}
			if (Remove)
				ContContent.setRender(true);
		} else {
			// For a stream, only its dictionary is searched.
			if ((LinkObj instanceof TElPDFStream)) {
				Remove = removeReferences(State, ((TElPDFStream) LinkObj).getDict());
			} else
				Remove = false;
		}
		// Remove is true only when LinkObj was resolved, so getObj() is non-null here for a
		// reference. An indirect container absorbs the change; a direct one reports it to the
		// caller.
		if (Remove && (Container instanceof TElPDFRef))
			((TElPDFRef) Container).getObj().xrefAdd();
		else
			result = Remove;
		return result;
	}
	
	public TElPDFDocument() {
		TSBBoolean.assign(false).fpcDeepCopy(FDestroyTempStream);
		FOwnActivatedSecurityHandlers = true;
		FDocumentRequirements = new ArrayList();
		FPageInfos = new ArrayList();
		FCompress = false;
		FEmptySigFields = new ArrayList();
		FAttachedFiles = new ArrayList();
		FRemovedAttachedFiles = new ArrayList();
		FAssemblyOptions = 1;
		FSignatureUpdatePerformed = false;
		FDocChangedBySecHandler = false;
		FDecryptionMode = 0;
		FAdobe8Compatibility = false;
		FExtractSignaturesFromPages = true;
		FLegalContentAttestation = new TElPDFLegalContentAttestation();
		FSignatureCustomDataName = "EldoS.ObnoRix.AttachedData";
		FLastObjectNum = 0;
		FAsyncMode = false;
		FAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
		FAsyncPars = null;
		FAsyncState = null;
		FAsyncUserData = SBUtils.emptyArray();
		FDSSRevocationInfo = new TElPDFPublicKeyRevocationInfo();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public void Destroy() {
		// The document is closed before the file object and owned lists are freed.
		close(false);
		Object[] os = {FPDFFile};
		SBUtils.freeAndNil(os);
		FPDFFile = (TElPDFFile) os[0];
		// Each clear call frees the items before the list itself is freed.
		clearSignatures();
		Object[] os1 = {FSignatureEntries};
		SBUtils.freeAndNil(os1);
		FSignatureEntries = (ArrayList) os1[0];
		clearRemovedSignatures();
		Object[] os2 = {FRemovedSignatures};
		SBUtils.freeAndNil(os2);
		FRemovedSignatures = (ArrayList) os2[0];
		Object[] os3 = {FUsedSignatureNames};
		SBUtils.freeAndNil(os3);
		FUsedSignatureNames = (TElStringList) os3[0];
		clearActivatedSecurityHandlers();
		Object[] os4 = {FActivatedSecurityHandlers};
		SBUtils.freeAndNil(os4);
		FActivatedSecurityHandlers = (ArrayList) os4[0];
		clearDocumentRequirements();
		Object[] os5 = {FDocumentRequirements};
		SBUtils.freeAndNil(os5);
		FDocumentRequirements = (ArrayList) os5[0];
		clearPageInfos();
		Object[] os6 = {FPageInfos};
		SBUtils.freeAndNil(os6);
		FPageInfos = (ArrayList) os6[0];
		clearEmptySignatureFields();
		Object[] os7 = {FEmptySigFields};
		SBUtils.freeAndNil(os7);
		FEmptySigFields = (ArrayList) os7[0];
		clearAttachedFiles();
		Object[] os8 = {FAttachedFiles};
		SBUtils.freeAndNil(os8);
		FAttachedFiles = (ArrayList) os8[0];
		Object[] os9 = {FRemovedAttachedFiles};
		SBUtils.freeAndNil(os9);
		FRemovedAttachedFiles = (ArrayList) os9[0];
		Object[] os10 = {FLegalContentAttestation};
		SBUtils.freeAndNil(os10);
		FLegalContentAttestation = (TElPDFLegalContentAttestation) os10[0];
		Object[] os11 = {FDSSRevocationInfo};
		SBUtils.freeAndNil(os11);
		FDSSRevocationInfo = (TElPDFPublicKeyRevocationInfo) os11[0];
		String[] nameHolder = new String[1];
		ArrayHelper.initStringItem(nameHolder, 0);
		nameHolder[0] = FSignatureCustomDataName;
		SBUtils.releaseString(nameHolder);
		FSignatureCustomDataName = nameHolder[0];
		// Only the reference is dropped; the async state is not freed here.
		FAsyncState = null;
		super.Destroy();
	}
	
	/**
	 * Returns the index of the new attachment. Adding fails once a signature update has been
	 * performed.
	 */
	public final int addAttachedFile() {
		int result;
		if (FSignatureUpdatePerformed)
			throw new EElPDFSignatureError(721175,
				"Cannot modify document after signature update");
		result = FAttachedFiles.add_2(new TElPDFFileAttachment());
		return result;
	}
	
	public final void clearActivatedSecurityHandlers() {
		// Handlers are freed only when owned. Otherwise the list is just emptied.
		if (FOwnActivatedSecurityHandlers) {
			// Cleared first so FHandler never points at a handler freed below.
			FHandler = null;
			for (int i = 0, stop = FActivatedSecurityHandlers.getCount() - 1; i <= stop; i++) {
				TElPDFSecurityHandler cached = (TElPDFSecurityHandler)FActivatedSecurityHandlers.getItem(i);
				// The slot is nulled before freeing so the list never holds a freed object.
				FActivatedSecurityHandlers.setItem(i, null);
				Object[] os = {cached};
				SBUtils.freeAndNil(os);
			}
		}
		FActivatedSecurityHandlers.clear();
	}
	
	public final void clearAttachedFiles() {
		int i;
		for (i = 0; i <= FAttachedFiles.getCount() - 1; i++) {
			TElPDFFileAttachment cached = (TElPDFFileAttachment)FAttachedFiles.getItem(i);
			FAttachedFiles.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		// Attachments queued for removal are freed as well.
		for (i = 0; i <= FRemovedAttachedFiles.getCount() - 1; i++) {
			TElPDFFileAttachment cached = (TElPDFFileAttachment)FRemovedAttachedFiles.getItem(i);
			FRemovedAttachedFiles.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FAttachedFiles.clear();
		FRemovedAttachedFiles.clear();
	}
	
	public final void clearDocumentRequirements() {
		for (int i = 0, stop = FDocumentRequirements.getCount() - 1; i <= stop; i++) {
			TElPDFRequirement cached = (TElPDFRequirement)FDocumentRequirements.getItem(i);
			FDocumentRequirements.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FDocumentRequirements.clear();
	}
	
	public final void clearEmptySignatureFields() {
		int i;
		for (i = 0; i <= FEmptySigFields.getCount() - 1; i++) {
			TElPDFSignatureInfo cached = (TElPDFSignatureInfo)FEmptySigFields.getItem(i);
			FEmptySigFields.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FEmptySigFields.clear();
	}
	
	public final void clearPageInfos() {
		for (int i = 0, stop = FPageInfos.getCount() - 1; i <= stop; i++) {
			TElPDFPageInfo cached = (TElPDFPageInfo)FPageInfos.getItem(i);
			FPageInfos.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FPageInfos.clear();
	}
	
	public final void clearRemovedSignatures() {
		int i;
		for (i = 0; i <= FRemovedSignatures.getCount() - 1; i++) {
			TElPDFRemovedSignatureInfo cached = (TElPDFRemovedSignatureInfo)FRemovedSignatures.getItem(i);
			FRemovedSignatures.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FRemovedSignatures.clear();
	}
	
	public final void clearSecurityInformation() {
		int i;
		if (FHandler != null) {
			// Removed from the activated list before freeing, so the list never holds the freed
			// handler. It is freed whether or not the handlers are owned.
			i = FActivatedSecurityHandlers.indexOf(FHandler);
			if (i >= 0) {
				FActivatedSecurityHandlers.removeAt(i);
			}
			Object[] os = {FHandler};
			SBUtils.freeAndNil(os);
			FHandler = (TElPDFSecurityHandler) os[0];
		}
	}
	
	public final void clearSignatures() {
		for (int i = 0, stop = FSignatureEntries.getCount() - 1; i <= stop; i++) {
			TElPDFSignature cached = (TElPDFSignature)FSignatureEntries.getItem(i);
			FSignatureEntries.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FSignatureEntries.clear();
	}

	/**
	 * Closes the document.
	 * @param reassemble Determines whether the document should be reassembled.
	 */
	public final void close(boolean reassemble)
	{
		PdfCloseFrame vars = new PdfCloseFrame();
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
								if (vars.owner.FOnBeforeSign.method.method != null)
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
		result.setBetween(SBUtils.bytesOfString(AnsiString.toAnsi(" ").toString()));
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
		if (FOnCreateTemporaryStream.method.method != null)
		{
			TElPDFCreateTemporaryStreamEventParams e = new TElPDFCreateTemporaryStreamEventParams();
			try
			{
				FOnCreateTemporaryStream.invoke(this, e);
				result = e.Stream;
				FTempStream = result;
				TSBBoolean.assign(e.FreeOnClose).fpcDeepCopy(FDestroyTempStream);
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

    /**
    * Reports progress to the progress handler; returns false when the handler asks to cancel.
    */
    public final boolean doProgress(int progress)
    {
        // Cancel defaults to false, so with no handler the call always returns true.
        TSBBoolean cancel = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        TSBPDFProgressEvent event = FOnProgress;
        if (event.method.method != null)
        {
            TSBBoolean.assign(event.invoke(this, progress)).fpcDeepCopy(cancel);
        }
        return TSBBoolean.not(cancel);
    }

    /**
    * Returns false when the catalog's Names/Templates entry holds a non-empty Names array.
    */
    public final boolean documentSupportsMDP()
    {
        TElPDFDictionary catalog = getDocumentCatalog();
        if (catalog != null)
        {
            TElPDFObject names = catalog.getItemByName("Names");
            // Names, Templates and the inner Names entry may each be indirect and are resolved one
            // level.
            if (names instanceof TElPDFRef)
                names = ((TElPDFRef)names).getObj().getObj();
            if (names instanceof TElPDFDictionary)
            {
                TElPDFObject templates = ((TElPDFDictionary)names).getItemByName("Templates");
                if (templates instanceof TElPDFRef)
                    templates = ((TElPDFRef)templates).getObj().getObj();
                if (templates instanceof TElPDFDictionary)
                {
                    TElPDFObject templateNames = ((TElPDFDictionary)templates).getItemByName("Names");
                    if (templateNames instanceof TElPDFRef)
                        templateNames = ((TElPDFRef)templateNames).getObj().getObj();
                    // An empty Names array still counts as supporting MDP.
                    if ((templateNames instanceof TElPDFArray) && ((TElPDFArray)templateNames).getCount() > 0L)
                        return false;
                }
            }
        }
        return true;
    }

    public final void encrypt()
    {
        // Signed documents are refused before the signature-update check.
        if (getSigned())
            throw new EElPDFDocumentError(721167, "Cannot encrypt signed document");
        if (FSignatureUpdatePerformed)
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");
        internalEncrypt();
    }

    /**
    * Encrypts a string or stream with the current security handler and marks its indirect parent
    * for the cross-reference table.
    */
    public final boolean encryptCallback(TElPDFObject obj)
    {
        // Other object types and a missing handler return false without touching the object.
        if (!(obj instanceof TElPDFStream) && !(obj instanceof TElPDFString))
            return false;

        TElPDFSecurityHandler handler = FHandler;
        if (handler == null)
            return false;

        handler.encryptObject(obj);
        // The indirect parent is marked so the encrypted object is written to the cross-reference
        // table.
        if (obj.getParent() instanceof TElPDFIndirect)
            ((TElPDFIndirect)obj.getParent()).xrefAdd();
        return true;
    }
    
    public final void enumerateStringsAndStreams(
    		TSBPDFCallbackFunc callback,
    		boolean includeStrings, boolean includeStreams,
    		int manual, boolean isSigEnum,
    		ArrayList addedRefs,
    		boolean files)
    {
    	PdfEnumerateStringsAndStreamsFrame o = new PdfEnumerateStringsAndStreamsFrame();
    	ArrayList objs;
    	ArrayList fields;
    	int i;
    	TSBPDFCallbackFunc getDecryptedStream;
    	TElPDFObject obj, item;
        int j;
        
        getDecryptedStream = new TSBPDFCallbackFunc();
        callback.fpcDeepCopy(getDecryptedStream);

    	o.owner = this;
    	o.IncludeStreams = includeStreams;
    	o.IncludeStrings = includeStrings;

		objs = new ArrayList();
		fields = new ArrayList();
		try
		{
			for (i = manual; i <= o.owner.getDocumentRoot().getCount() - 1; i++)
			{
				if (o.owner.getDocumentRoot().getItem(i) instanceof TElPDFRef)
				{
					if (((TElPDFRef)o.owner.getDocumentRoot().getItem(i)).getObj() != null)
						objs.add_2(((TElPDFRef)o.owner.getDocumentRoot().getItem(i)).getObj().getObj());
				}
				// The loop only runs when count exceeds manual, so the divisor is never zero; with
				// manual 0 and 10 items, i = 9 reports 45*9/10 = 40.
				if (!o.owner.doProgress((int)(45 * i / (o.owner.getDocumentRoot().getCount() - manual))))
					throw new EElPDFDocumentError(720901, "Operation was interrupted by user");
			}

			if (addedRefs != null)
			{
				for (j = 0; j <= addedRefs.getCount() - 1; j++)
				{
					obj = (TElPDFObject) addedRefs.getItem(j);
					if (obj instanceof TElPDFRef)
					{
	    				if (((TElPDFRef)obj).getObj() != null)
	    					obj = ((TElPDFRef)obj).getObj().getObj();
					}
					// Added references are resolved first so the same object is not listed twice.
					if (objs.indexOf(obj) < 0)
						objs.add_2(obj);
				}
			}

			if (files)
			{
	            for (i = 0; i <= (int)(o.owner.FPDFFile.getRoot().getCount() - 1); i++)
	            {
					if (o.owner.FPDFFile.getRoot().getItem(i) instanceof TElPDFRef)
					{
						if (((TElPDFRef)o.owner.FPDFFile.getRoot().getItem(i)).getObj() != null)
						{
	                        // Only objects already marked for the cross-reference table are taken
	                        // from the file root.
	                        if (((TElPDFRef)o.owner.FPDFFile.getRoot().getItem(i)).getObj().xrefAdded())
							{
								item = ((TElPDFRef)o.owner.FPDFFile.getRoot().getItem(i)).getObj().getObj();
								if (objs.indexOf(item) < 0)
									objs.add_2(item);
							}
						}
					}
				}
			}
					
    		// Exclusion below removes objects from fields, so it has to run after unwinding fills
    		// it.
    		unwindComplexObjects(o, objs, fields);
						
			if (isSigEnum)
			{
				for (i = 0; i <= (int)(o.owner.getDocumentRoot().getCount() - 1); i++)
				{
					if (o.owner.getDocumentRoot().getItem(i) instanceof TElPDFRef)
					{
						TElPDFRef ref = (TElPDFRef)o.owner.getDocumentRoot().getItem(i);
						if (ref.getObj() != null)
						{
	                        TElPDFXrefEntry entry = o.owner.getPDFFile().getXRefEntry(ref.getObjNumber(), ref.getGenNumber());
	                        if ((entry != null) && (entry.getEntryType().fpcOrdinal() == 1))
	                        	excludeObjects(o, fields, ref.getObj().getObj());
						}
					}
				}
				    			
    			// replaces the file's stream decryption callback with an empty one
                o.owner.FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc());
			}
				
			for (i = 0; i <= fields.getCount() - 1; i++)
			{
				if ((fields.getItem(i) instanceof TElPDFStream) || (fields.getItem(i) instanceof TElPDFString))
				{
					if (getDecryptedStream.method.method != null)
					{
						// A callback returning false on a string or stream is treated as an
						// internal error.
						if (!getDecryptedStream.invoke((TElPDFObject) fields.getItem(i)))
							throw new EElPDFDocumentError(720897, "Internal error %s", "ElPDFDocument.EnumerateStringsAndStreams.1");
						// Reports 84 to 99; with 4 fields, i = 3 gives 84 + 48/4 = 96.
						if (!o.owner.doProgress(84 + (i << 4) / fields.getCount()))
		                    throw new EElPDFDocumentError(720901, "Operation was interrupted by user");
					}
				}
			}				
		}
		finally
		{
			// Both lists are freed even when the user cancels through doProgress.
			Object[] o2 = new Object[]{objs};
			SBUtils.freeAndNil(o2);
			objs = (ArrayList)o2[0];
			
			o2 = new Object[]{fields};
			SBUtils.freeAndNil(o2);
			fields = (ArrayList)o2[0];
		}
    }
    
    /**
     * Replaces the contents of fields with those fields and all their Kids dictionaries, each
     * once, depth-first; every entry must be a dictionary.
     */
    public final void expandFields(ArrayList fields)
    {
    	ArrayList Proceed;
    	TElPDFObject obj, item;
        int i;
        
      Proceed = new ArrayList();
      try
      {
      	for (i = 0; i <= fields.getCount() - 1; i++)
      		Proceed.add_2(fields.getItem(i));
      	fields.clear();
      	
        i = 0;
        while (Proceed.getCount() > i)
        {
			obj = (TElPDFObject)((TElPDFDictionary)Proceed.getItem(i)).getItemByName("Kids");
			if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null))
				obj = ((TElPDFRef)obj).getObj().getObj();
        	if (obj instanceof TElPDFArray)
        	{
	            for (int k = 0; k <= ((TElPDFArray)obj).getCount() - 1; k++)
	            {
					item = ((TElPDFArray)obj).getItem(k);
					if ((item instanceof TElPDFRef) && (((TElPDFRef)item).getObj() != null))
						item = ((TElPDFRef)item).getObj().getObj();
					
	                // Duplicates are checked against fields, which only gains an entry once it has
	                // been processed, so an item may be queued twice but is emitted once.
	                if ((item instanceof TElPDFDictionary) && fields.indexOf(item) < 0)
	                {
    					// Insert right after the parent while the position is inside the queue, so
    					// kids follow their parent depth-first; otherwise append to avoid
    					// inserting past the end.
    					if (k + 1 <= Proceed.getCount() - i)
    						Proceed.insert(i + 1 + k, item);  // depth-first order: kids follow their parent
    					else
    						Proceed.add_2(item);
	                }
	            }
        	}
            if (fields.indexOf(Proceed.getItem(i)) < 0)
                fields.add_2(Proceed.getItem(i));

            i++;
        }
      }
      finally
      {
		Object[] t1 = new Object[] { Proceed };
		SBUtils.freeAndNil(t1);
		Proceed = (ArrayList)t1[0];
      }
    }

    /**
    * Expands a dictionary and its Kids, depth-first, into a list; returns null if the object is no dictionary.
    */
    public final ArrayList expandKids(TElPDFObject root)
    {
    	TElPDFObject obj, item;
        
        if (root instanceof TElPDFRef)
        {
        	if (((TElPDFRef)root).getObj() != null)
        		root = ((TElPDFRef)root).getObj().getObj();
        }
        
        if (!(root instanceof TElPDFDictionary))
            return null;
        
      ArrayList kids = new ArrayList();
      try
      {
		kids.add_2(root);
        int i = 0;
        
        while (kids.getCount() > i)
        {
			obj = (TElPDFObject)((TElPDFDictionary)kids.getItem(i)).getItemByName("Kids");
			if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null))
				obj = ((TElPDFRef)obj).getObj().getObj();
        	if (obj instanceof TElPDFArray)
        	{
        		for (int j = 0; j <= ((TElPDFArray)obj).getCount() - 1; j++)
        		{
					item = ((TElPDFArray)obj).getItem(j);
                    if ((item instanceof TElPDFRef) && (((TElPDFRef)item).getObj() != null))
                    {
                    	item = ((TElPDFRef)item).getObj().getObj();
                    }
                    
                    if ((item instanceof TElPDFDictionary) && kids.indexOf(item) < 0)
                    {
                        // Kids go in right after their parent, keeping depth-first order; the
                        // indexOf check stops a Kids cycle from looping forever.
                        kids.insert(i + 1 + j, item);
                    }
        		}
        	}
        	
            i++;
        }
      }
      catch (Throwable e)
      {
		Object[] t1 = new Object[] { kids };
		SBUtils.freeAndNil(t1);
		kids = (ArrayList)t1[0];
		throw e;
      }
      // The caller owns the returned list; on an exception it is freed before rethrowing.
      return kids;
    }
    
    public final void extractEncryptionInformation(TElPDFDictionary encDict, TElPDFSecurityHandler handler)
    {
    	TElPDFDictionary cfDict;
    	String Filter = "", SubFilter = "", StmF = "", StrF = "";
		int V, Length;
		TElPDFObject obj;
		
		try
		{
			try
			{
				Filter = SBPDFCore.getNameObjectFromDictionary(encDict, "Filter", "", true);
				SubFilter = SBPDFCore.getNameObjectFromDictionary(encDict, "SubFilter", "", false);
				// Absent StmF and StrF default to Identity.
				StmF = SBPDFCore.getNameObjectFromDictionary(encDict, "StmF", "Identity", false);
				StrF = SBPDFCore.getNameObjectFromDictionary(encDict, "StrF", "Identity", false);
				V = SBPDFCore.getIntObjectFromDictionary(encDict, "V", 0, false);
				Length = SBPDFCore.getIntObjectFromDictionary(encDict, "Length", 40, false);
				
				obj = encDict.getItemByName("CF");
				if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null))
					obj = ((TElPDFRef)obj).getObj().getObj();
				if (obj instanceof TElPDFDictionary)
					cfDict = (TElPDFDictionary)obj;
				else
					cfDict = null;
			}
			catch (Exception E)
			{
				// A read error either propagates or returns quietly, leaving FHandler as it was.
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
					throw E;
				return;
			}
				
			// with no handler given, one is looked up by Filter and SubFilter and remembered as activated
			if ((handler == null) && (FActivateSecurityHandlers))
			{
				try
				{
					handler = SBPDF.getEncryptionSecurityHandler(Filter, SubFilter);
					if (handler != null)
						FActivatedSecurityHandlers.add_2(handler);
				}
				catch (Exception E)
				{
					throw E;
				}
			}
			
			if (handler != null)
			{
				// The handler must know its document before any load call below.
				handler.FDocument = this;
				handler.loadBaseEncryptionProps(encDict);
				handler.loadCustomEncryptionProps(encDict);
				
				// Objects inside object streams are not loaded while document info is read; the
				// flag is cleared in finally even if a load throws.
				FPDFFile.setSkipObjLoadingFromObjStream(true);
				try
				{
					handler.loadBaseDocumentInfo(FPDFFile);
					handler.loadCustomDocumentInfo(FPDFFile);
				}
				finally
				{
					FPDFFile.setSkipObjLoadingFromObjStream(false);
				}
				
				if (cfDict == null)
				{
					handler.FStreamEncryptionAlgorithm = 28673;
					handler.FStringEncryptionAlgorithm = 28673;
					// V 1 always uses 40-bit keys whatever Length says; otherwise Length is used,
					// which defaults to 40 when absent.
					if (V != 1)
						handler.FStreamEncryptionKeyBits = Length;
					else
						handler.FStreamEncryptionKeyBits = 40;
					// String and stream keys share one length when there is no CF dictionary.
					handler.FStringEncryptionKeyBits = handler.FStreamEncryptionKeyBits;
				}
				else
				{
					handler.loadBaseCipherInfo(cfDict, StmF, StrF);
					handler.loadCustomCipherInfo(cfDict, StmF, StrF);
				}
				
				FHandler = handler;
				return;
			}
			else
			{
				// No matching handler leaves the document with no security handler.
				FHandler = null;
				return;
			}
		}
		finally
		{
			String[] t1 = new String[] { Filter };
			SBUtils.releaseString(t1);
			Filter = t1[0];
			
			String[] t2 = new String[] { SubFilter };
			SBUtils.releaseString(t2);
			SubFilter = t2[0];
			
			String[] t3 = new String[] { StmF };
			SBUtils.releaseString(t3);
			StmF = t3[0];
			
			String[] t4 = new String[] { StrF };
			SBUtils.releaseString(t4);
			StrF = t4[0];
		}
    }
    
    /**
    * Reads linearization, the last object number, pages, requirements and attachments of the loaded file.
    */
    public final void extractFileInformation()
    {
    	TElPDFObject itemSize;
    	
    	itemSize = null;
        FLinearized = false;

		int i = 0;
		// Skips leading comments but stops at the last item, so i stays a valid index on a
		// non-empty root.
		while ((FPDFFile.getRoot().getCount() - 1 > i) && 
				(FPDFFile.getRoot().getItem(i) instanceof TElPDFComment))
		{
			i++;
		}
		
		if (i < FPDFFile.getRoot().getCount() && 
				(FPDFFile.getRoot().getItem(i) instanceof TElPDFRef) && 
				(((TElPDFRef)FPDFFile.getRoot().getItem(i)).getObj() instanceof TElPDFIndirect) &&
                (((TElPDFRef)FPDFFile.getRoot().getItem(i)).getObj().getObj() instanceof TElPDFDictionary))
        {
        	TElPDFDictionary dict = (TElPDFDictionary) ((TElPDFRef)FPDFFile.getRoot().getItem(i)).getObj().getObj();
            // Linearized counts only when its value rounds to 1, e.g. 1.0 or 0.6.
            if (Math.round(SBPDFCore.getRealObjectFromDictionary(dict, "Linearized", 0.0, false)) != 1)
            {
                FLinearized = false;
            }
            else
            {
                try
                {
                	// L, O, E, N and T are required and throw when missing; P is optional.
                	SBPDFCore.getIntObjectFromDictionary(dict, "L", 0, true);
                	SBPDFCore.getIntObjectFromDictionary(dict, "O", 0, true);
                	SBPDFCore.getIntObjectFromDictionary(dict, "E", 0, true);
                	SBPDFCore.getIntObjectFromDictionary(dict, "N", 0, true);
                	SBPDFCore.getIntObjectFromDictionary(dict, "T", 0, true);
                	SBPDFCore.getIntObjectFromDictionary(dict, "P", 0, false);
                	
                	// H must be an array; the silent error is routed through the handler below.
                	if (!(dict.getItemByName("H") instanceof TElPDFArray))
                	{
                		throw new EElPDFSilentError(720902, "");
                	}
                    
                    FLinearized = true;
                }
                catch (Exception e)
                {
                    // If the default handler does not ask to rethrow, the failure becomes an
                    // invalid linearization error; FLinearized stays false either way.
                    if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw new EElPDFDocumentError(720971, "Invalid linearization dictionary");
                    throw e;
                }
            }
        }
        
		itemSize = FPDFFile.getTrailer().getItemByName("Size");
		// Size counts objects from 0, so Size 25 gives a last object number of 24; a missing or
		// non-numeric Size gives 0.
		if ((itemSize != null) && (itemSize instanceof TElPDFReal))
			FLastObjectNum = (int)(((TElPDFReal)itemSize).getIntValue() - 1);
		else
			FLastObjectNum = 0;
		
		i = FPDFFile.getLastObjectNum();
		// The number actually parsed from the file wins when it is larger than the trailer's Size.
		if (FLastObjectNum < i)
			FLastObjectNum = i;
		
		extractPagesInformation();
		extractRequirementsInformation();
		// Attachments are read only from unencrypted files.
		if (!FPDFFile.getEncrypted())
			extractAttachedFilesInformation();
    }

  /**
   * <p>Collects the signatures of the document: the usage rights signature from the
   * /Perms dictionary and the signature fields from /AcroForm and, if enabled, from the
   * page annotations. Signature fields without a value are added to the empty
   * signature fields.</p>
   */
  public final void extractFileSignatureInformation() {
    try {
      PdfExtractFileSignatureInformationFrame cbd = new PdfExtractFileSignatureInformationFrame();
      cbd.owner = this;
      // The revocation data from the DSS is read before the signatures, and this happens even when
      // the trailer has no usable /Root.
      extractRevocationInfoFromDSS(FDSSRevocationInfo);
      TElPDFObject rootobj = cbd.owner.FPDFFile.getTrailer().getItemByName("Root");
      if (rootobj instanceof TElPDFRef) {
        TElPDFRef rootRef = (TElPDFRef) rootobj;
        if ((rootRef.getObj() != null) && (rootRef.getObj().getObj() instanceof TElPDFDictionary)) {
          // usage rights signature
          TElPDFObject permElem = ((TElPDFDictionary) rootRef.getObj().getObj()).getItemByName("Perms");
          if (permElem instanceof TElPDFRef) {
            if (((TElPDFRef) permElem).getObj() != null) {
              // /Perms may be direct or indirect; a reference whose object is not loaded stays a
              // reference and fails the dictionary check below.
              permElem = ((TElPDFRef) permElem).getObj().getObj();
            }
          }
          if ((permElem != null) && (permElem instanceof TElPDFDictionary)) {
            TElPDFObject ur3 = ((TElPDFDictionary) permElem).getItemByName("UR3");
            if (ur3 instanceof TElPDFRef) {
              if (((TElPDFRef) ur3).getObj() != null) {
                ur3 = ((TElPDFRef) ur3).getObj().getObj();
              }
            }
            if (ur3 instanceof TElPDFDictionary) {
              TElPDFSignature sig = new TElPDFSignature(cbd.owner);
              try {
                cbd.owner.extractSignatureInformation((TElPDFDictionary) ur3, null, sig);
                // These fields are set only after extraction has returned, and the add to the list
                // comes last, so a failure leaves FSignatureEntries unchanged.
                sig.FCalculated = true;
                sig.FObject = ur3;
                String[] ss = new String[1];
                RuntimeSupport.initString(ss, 0);
                ss[0] = sig.FSignatureName;
                // The name is the prefix followed by a random decimal below 1,000,000,000, for
                // example "UsageRightsSignature-48213907". The mask keeps the value non-negative.
                RuntimeSupport.concatStrings("UsageRightsSignature-",
                    SBStrUtils.intToStr(SBRandom.sbRndGenerate(1000000000) & 0xffffffffL), ss);
                sig.FSignatureName = ss[0];
                cbd.owner.FSignatureEntries.add_2(sig);
              }
              catch (Exception __dummyCatchVar0) {
                // The handler decides whether the exception propagates. Otherwise the partly
                // filled signature is freed and extraction goes on with the rest of the document.
                if (SBBaseClasses.defaultExceptionHandler(__dummyCatchVar0, cbd.owner.getInternalObjectID())) {
                  throw __dummyCatchVar0;
                }
                Object[] os = {sig};
                SBUtils.freeAndNil(os);
              }
            }
          }
          // holds found fields
          ArrayList vfields = new ArrayList();
          try {
            TElPDFObject acroform = ((TElPDFDictionary) ((TElPDFRef) rootobj).getObj().getObj()).getItemByName("AcroForm");
            if ((acroform instanceof TElPDFRef) && (((TElPDFRef) acroform).getObj() != null)) {
              acroform = ((TElPDFRef) acroform).getObj().getObj();
            }
            if ((acroform != null) && (acroform instanceof TElPDFDictionary)) {
              acroform = ((TElPDFDictionary) acroform).getItemByName("Fields");
              if ((acroform instanceof TElPDFRef) && (((TElPDFRef) acroform).getObj() != null)) {
                acroform = ((TElPDFRef) acroform).getObj().getObj();
              }
              if (acroform instanceof TElPDFArray) {
                TElPDFArray fields = (TElPDFArray) acroform;
                // With an empty array this is -1 and the loop does not run; the same pattern is
                // used for every array loop below.
                int lastField = (int) (fields.getCount() - 1L);
                for (int i = 0; i <= lastField; i++) {
                  if (!(fields.getItem((long) i) instanceof TElPDFRef)) {
                    acroform = fields.getItem((long) i);
                  }
                  else if (((TElPDFRef) fields.getItem((long) i)).getObj() == null) {
                    acroform = null;
                  }
                  else {
                    acroform = ((TElPDFRef) fields.getItem((long) i)).getObj().getObj();
                  }
                  if (acroform instanceof TElPDFDictionary) {
                    vfields.add_2(acroform);
                  }
                }
              }
            }
            if (cbd.owner.FExtractSignaturesFromPages) {
              TElPDFDictionary root = cbd.owner.getDocumentCatalog();
              if (root != null) {
                acroform = root.getItemByName("Pages");
              }
              if ((acroform instanceof TElPDFRef) && (((TElPDFRef) acroform).getObj() != null)) {
                acroform = ((TElPDFRef) acroform).getObj().getObj();
              }
              if (acroform instanceof TElPDFDictionary) {
                ArrayList pages = new ArrayList();
                try {
                  // Page infos that are already built take precedence over walking the /Pages tree
                  // again.
                  if (cbd.owner.FPageInfos.getCount() > 0) {
                    int lastPage = cbd.owner.FPageInfos.getCount() - 1;
                    for (int i = 0; i <= lastPage; i++) {
                      pages.add_2(((TElPDFPageInfo) cbd.owner.FPageInfos.getItem(i)).getPageObject());
                    }
                  }
                  else {
                    pages.add_2(acroform);
                    String nodeType = "";
                    int i = 0;
                    try {
                      // The page tree is flattened in place: a /Pages node at index i gets its
                      // kids inserted right after it and is then removed, and i is not advanced,
                      // so the first kid is examined next. For example [Pages(A, Pages(B, C))]
                      // becomes [A, Pages(B, C)] and then [A, B, C]. Leaf pages only advance i.
                      while (pages.getCount() > i) {
                        // The cast holds because only dictionaries are ever inserted into the
                        // list: the tree root and dictionary kids.
                        TElPDFDictionary node = (TElPDFDictionary) pages.getItem(i);
                        // The default is "Pages", so a node without /Type is expanded as an
                        // intermediate node rather than kept as a page.
                        nodeType = SBPDFCore.getNameObjectFromDictionary(node, "Type", "Pages", false);
                        if (SBStrUtils.compareStr(nodeType, "Pages") != 0) {
                          i++;
                          continue;
                        }
                        // contains list of child pages, replace it and iterate to child pages
                        TElPDFObject kids = SBPDFCore.getArrayObjectFromDictionary(node, "Kids", false);
                        if ((kids instanceof TElPDFRef) && (((TElPDFRef) kids).getObj() != null)) {
                          kids = ((TElPDFRef) kids).getObj().getObj();
                        }
                        if (kids instanceof TElPDFArray) {
                          // t keeps the insertion point moving, so the kids stay in /Kids order
                          // right after their parent.
                          int t = i + 1;
                          int lastKid = (int) (((TElPDFArray) kids).getCount() - 1L);
                          for (int j = 0; j <= lastKid; j++) {
                            TElPDFObject kid = ((TElPDFArray) kids).getItem(j);
                            if ((kid instanceof TElPDFRef) && (((TElPDFRef) kid).getObj() != null)) {
                              kid = ((TElPDFRef) kid).getObj().getObj();
                            }
                            if (kid instanceof TElPDFDictionary) {
                              pages.insert(t, kid);
                              t++;
                            }
                          }
                        }
                        // The parent is removed only after its kids are inserted, which puts the
                        // first kid at index i.
                        pages.removeAt(i);
                      }
                    }
                    finally {
                      String[] ss = new String[1];
                      RuntimeSupport.initString(ss, 0);
                      ss[0] = nodeType;
                      SBUtils.releaseString(ss);
                    }
                  }
                  // collect signature fields from the page annotations
                  int lastPageObj = pages.getCount() - 1;
                  for (int i = 0; i <= lastPageObj; i++) {
                    TElPDFObject annots = ((TElPDFDictionary) pages.getItem(i)).getItemByName("Annots");
                    if ((annots instanceof TElPDFRef) && (((TElPDFRef) annots).getObj() != null)) {
                      annots = ((TElPDFRef) annots).getObj().getObj();
                    }
                    if (!(annots instanceof TElPDFArray)) {
                      continue;
                    }
                    TElPDFArray annotArray = (TElPDFArray) annots;
                    int lastAnnot = (int) (annotArray.getCount() - 1L);
                    for (int j = 0; j <= lastAnnot; j++) {
                      TElPDFObject annot = annotArray.getItem((long) j);
                      if (annot instanceof TElPDFRef) {
                        if (((TElPDFRef) annot).getObj() == null) {
                          annot = null;
                        }
                        else {
                          annot = ((TElPDFRef) annot).getObj().getObj();
                        }
                      }
                      if (!(annot instanceof TElPDFDictionary)) {
                        continue;
                      }
                      // An annotation with /Kids is kept whatever its /FT; a leaf annotation is
                      // kept only if /FT is the name "sig", compared case-insensitively. A field
                      // may therefore be listed both from /AcroForm and from a page.
                      if (((TElPDFDictionary) annot).getItemByName("Kids") == null) {
                        TElPDFObject fieldType = ((TElPDFDictionary) annot).getItemByName("FT");
                        if (!(fieldType instanceof TElPDFName)) {
                          continue;
                        }
                        if (RuntimeSupport.compareStrings(SBStrUtils.stringToLowerInvariant(((TElPDFName) fieldType).getName()), "sig") != 0) {
                          continue;
                        }
                      }
                      vfields.add_2(annot);
                    }
                  }
                }
                finally {
                  // The page list is freed on every exit path.
                  Object[] os = {pages};
                  SBUtils.freeAndNil(os);
                }
              }
            }
            cbd.owner.expandFields(vfields);
            int lastVField = vfields.getCount() - 1;
            String r = "";
            for (int i = 0; i <= lastVField; i++) {
              permElem = (TElPDFObject) vfields.getItem(i);
              if ((permElem instanceof TElPDFRef) && (((TElPDFRef) permElem).getObj() != null)) {
                permElem = ((TElPDFRef) permElem).getObj().getObj();
              }
              if (!(permElem instanceof TElPDFDictionary)) {
                continue;
              }
              // /FT is checked again here because the /AcroForm fields and annotations with /Kids
              // were collected without any type filter.
              TElPDFObject fieldType = ((TElPDFDictionary) permElem).getItemByName("FT");
              if (!(fieldType instanceof TElPDFName)
                  || RuntimeSupport.compareStrings(SBStrUtils.stringToLowerInvariant(((TElPDFName) fieldType).getName()), "sig") != 0) {
                continue;
              }
              // We have found signature
              TElPDFDictionary field = (TElPDFDictionary) permElem;
              String fsigname = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "T", false));
              try {
                // /T may be absent or empty; only a non-empty name is recorded as used.
                if (fsigname != null) {
                  if (fsigname.length() > 0) {
                    cbd.owner.FUsedSignatureNames.add(fsigname);
                  }
                }
                // check if the signature is empty
                TElPDFObject value = field.getItemByName("V");
                // Only an indirect /V that resolves to a dictionary is treated as a signed field,
                // and a missing /V as an empty field. A direct dictionary or a reference to
                // anything else matches neither branch, and the field is skipped.
                if ((value instanceof TElPDFRef) && (((TElPDFRef) value).getObj() != null) && (((TElPDFRef) value).getObj().getObj() instanceof TElPDFDictionary)) {
                  TElPDFObject sigObj = ((TElPDFRef) value).getObj().getObj();
                  // Only value dictionaries for which isSignatureProcessed returns false are
                  // extracted, so a field reached from both /AcroForm and a page annotation
                  // produces a signature entry only once.
                  if (!isSignatureProcessed(cbd, sigObj)) {
                    // signature that has not been processed yet
                    TElPDFSignature sig = new TElPDFSignature(cbd.owner);
                    try {
                      cbd.owner.extractSignatureInformation((TElPDFDictionary) sigObj, field, sig);
                      sig.FCalculated = true;
                      sig.FObject = sigObj;
                      sig.FSignatureName = fsigname;
                      // The full name is built by composeFullSigName, separate from the partial /T
                      // name stored just above.
                      sig.FFullSignatureName = composeFullSigName(cbd, (TElPDFDictionary) sigObj, fsigname);
                      sig.FMappingName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "TM", false));
                      sig.FAlternateName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "TU", false));
                      cbd.owner.FSignatureEntries.add_2(sig);
                    }
                    catch (Exception __dummyCatchVar1) {
                      // Same rule as for the usage rights signature: either rethrow, or drop this
                      // one signature and continue with the next field.
                      if (SBBaseClasses.defaultExceptionHandler(__dummyCatchVar1, cbd.owner.getInternalObjectID())) {
                        throw __dummyCatchVar1;
                      }
                      Object[] os = {sig};
                      SBUtils.freeAndNil(os);
                    }
                  }
                }
                else if (value == null) {
                  // add to the list of empty signature fields
                  TElPDFSignatureInfo info = new TElPDFSignatureInfo();
                  info.FFieldName = fsigname;
                  info.FFullFieldName = composeFullSigName(cbd, field, fsigname);
                  info.FMappingName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "TM", false));
                  info.FAlternateName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "TU", false));
                  info.FAnnotObject = field;
                  // Only the three lowest /Ff bits (1, 2 and 4) are copied; for example Ff = 15
                  // gives 7.
                  info.FFieldFlags = 0;
                  int fieldFlags = SBPDFCore.getIntObjectFromDictionary(field, "Ff", 0, false);
                  if ((fieldFlags & 1) == 1) {
                    info.FFieldFlags |= 1;
                  }
                  if ((fieldFlags & 2) == 2) {
                    info.FFieldFlags |= 2;
                  }
                  if ((fieldFlags & 4) == 4) {
                    info.FFieldFlags |= 4;
                  }
                  // determine information from /SeedValue dictionary
                  info.FRequiredConstraints = 0;
                  TElPDFDictionary seedValue = SBPDFCore.getDictionaryObjectFromDictionary(field, "SV", false);
                  if (seedValue != null) {
                    int constraints = SBPDFCore.getIntObjectFromDictionary(seedValue, "Ff", 0, false);
                    if ((constraints & 1) == 1) {
                      info.FRequiredConstraints |= 1;
                    }
                    if ((constraints & 2) == 2) {
                      info.FRequiredConstraints |= 2;
                    }
                    if ((constraints & 4) == 4) {
                      info.FRequiredConstraints |= 4;
                    }
                    if ((constraints & 8) == 8) {
                      info.FRequiredConstraints |= 8;
                    }
                    if ((constraints & 16) == 16) {
                      info.FRequiredConstraints |= 16;
                    }
                    if ((constraints & 32) == 32) {
                      info.FRequiredConstraints |= 32;
                    }
                    if ((constraints & 64) == 64) {
                      info.FRequiredConstraints |= 64;
                    }
                    if ((constraints & 128) == 128) {
                      info.FRequiredConstraints |= 128;
                    }
                    if ((constraints & 256) == 256) {
                      info.FRequiredConstraints |= 256;
                    }
                    info.FRequiredFilter = SBPDFCore.getNameObjectFromDictionary(seedValue, "Filter", "", false);
                    TElPDFArray subFilters = SBPDFCore.getArrayObjectFromDictionary(seedValue, "SubFilter", false);
                    if (subFilters != null) {
                      int lastSubFilter = (int) (subFilters.getCount() - 1L);
                      for (int j = 0; j <= lastSubFilter; j++) {
                        TElPDFObject entry = subFilters.getItem((long) j);
                        if ((entry instanceof TElPDFRef) && (((TElPDFRef) entry).getObj() != null)) {
                          entry = ((TElPDFRef) entry).getObj().getObj();
                        }
                        if (entry instanceof TElPDFName) {
                          info.FRequiredSubfilters.add(((TElPDFName) entry).getName());
                        }
                      }
                    }
                    TElPDFArray digestMethods = SBPDFCore.getArrayObjectFromDictionary(seedValue, "DigestMethod", false);
                    if (digestMethods != null) {
                      int lastDigest = (int) (digestMethods.getCount() - 1L);
                      for (int j = 0; j <= lastDigest; j++) {
                        TElPDFObject entry = digestMethods.getItem((long) j);
                        if ((entry instanceof TElPDFRef) && (((TElPDFRef) entry).getObj() != null)) {
                          entry = ((TElPDFRef) entry).getObj().getObj();
                        }
                        if (!(entry instanceof TElPDFName)) {
                          continue;
                        }
                        String digestName = ((TElPDFName) entry).getName();
                        // digest algorithm identifiers; 32767 marks an unknown name
                        int algo;
                        try {
                          if (RuntimeSupport.compareStrings(digestName, "SHA1") == 0) {
                            algo = 28929;
                          }
                          else if (RuntimeSupport.compareStrings(digestName, "SHA256") == 0) {
                            algo = 28932;
                          }
                          else if (RuntimeSupport.compareStrings(digestName, "SHA384") == 0) {
                            algo = 28933;
                          }
                          else if (RuntimeSupport.compareStrings(digestName, "SHA512") == 0) {
                            algo = 28934;
                          }
                          else if (RuntimeSupport.compareStrings(digestName, "RIPEMD160") == 0) {
                            algo = 28937;
                          }
                          else {
                            algo = 32767;
                          }
                        }
                        finally {
                          String[] ss = new String[1];
                          RuntimeSupport.initString(ss, 0);
                          ss[0] = digestName;
                          SBUtils.releaseString(ss);
                        }
                        // The array grows by one slot for each recognised digest and keeps the
                        // order of /DigestMethod. For example [/SHA256 /MD5 /SHA1] gives {28932,
                        // 28929}.
                        if (algo != 32767) {
                          int[] algos = info.FRequiredDigestAlgorithms;
                          int length = (algos != null) ? algos.length : 0;
                          int[] grown = new int[length + 1];
                          info.FRequiredDigestAlgorithms = (int[]) RuntimeSupport.copyArray(algos, grown, false, true);
                          info.FRequiredDigestAlgorithms[length] = algo;
                        }
                      }
                    }
                    TElPDFArray reasons = SBPDFCore.getArrayObjectFromDictionary(seedValue, "Reasons", false);
                    if (reasons != null) {
                      int lastReason = (int) (reasons.getCount() - 1L);
                      for (int j = 0; j <= lastReason; j++) {
                        TElPDFObject entry = reasons.getItem(j);
                        if ((entry instanceof TElPDFRef) && (((TElPDFRef) entry).getObj() != null)) {
                          entry = ((TElPDFRef) entry).getObj().getObj();
                        }
                        if (entry instanceof TElPDFString) {
                          info.FRequiredReasons.add(((TElPDFString) entry).getStr());
                        }
                      }
                    }
                    TElPDFDictionary timestamp = SBPDFCore.getDictionaryObjectFromDictionary(seedValue, "TimeStamp", false);
                    if (timestamp == null) {
                      info.FTSPURL = SBStrUtils.EmptyString;
                      info.FTimestampRequired = false;
                    }
                    else {
                      info.FTSPURL = SBUtils.stringOfBytes(SBPDFCore.getStringObjectFromDictionary(timestamp, "URL", false));
                      // A timestamp is required only when /Ff equals exactly 1; any other value,
                      // including 3, counts as not required.
                      if (SBPDFCore.getIntObjectFromDictionary(timestamp, "Ff", 0, false) == 1) {
                        info.FTimestampRequired = true;
                      }
                      else {
                        info.FTimestampRequired = false;
                      }
                    }
                    TElPDFArray attestations = SBPDFCore.getArrayObjectFromDictionary(seedValue, "LegalAttestation", false);
                    if (attestations != null) {
                      int lastAttestation = (int) (attestations.getCount() - 1L);
                      for (int j = 0; j <= lastAttestation; j++) {
                        TElPDFObject entry = attestations.getItem(j);
                        if ((entry instanceof TElPDFRef) && (((TElPDFRef) entry).getObj() != null)) {
                          entry = ((TElPDFRef) entry).getObj().getObj();
                        }
                        if (entry instanceof TElPDFName) {
                          info.FLegalAttestations.add(((TElPDFName) entry).getName());
                        }
                      }
                    }
                    info.FAddRevInfo = SBPDFCore.getBooleanObjectFromDictionary(seedValue, "AddRevInfo", false, false);
                  }
                  // determine information from the /Lock dictionary
                  info.FRequiredLockAction = 255;
                  TElPDFDictionary lock = SBPDFCore.getDictionaryObjectFromDictionary(field, "Lock", false);
                  if (lock != null) {
                    // /P 3 maps to 3 and /P 2 to 1. Anything else, including 1 and an absent entry
                    // (the -1 default), maps to 0.
                    int permission = SBPDFCore.getIntObjectFromDictionary(lock, "P", -1, false);
                    if (permission == 3) {
                      info.FRequiredAllowedChanges = 3;
                    }
                    else if (permission == 2) {
                      info.FRequiredAllowedChanges = 1;
                    }
                    else {
                      info.FRequiredAllowedChanges = 0;
                    }
                    r = SBPDFCore.getNameObjectFromDictionary(lock, "Action", "", false);
                    // /Fields of the lock is read only when /Action is present and not empty; an
                    // unrecognised action still has its fields read.
                    if ((r != null) && (r.length() > 0)) {
                      if (RuntimeSupport.compareStrings(r, "All") == 0) {
                        info.FRequiredLockAction = 1;
                      }
                      else if (RuntimeSupport.compareStrings(r, "Include") == 0) {
                        info.FRequiredLockAction = 2;
                      }
                      else if (RuntimeSupport.compareStrings(r, "Exclude") == 0) {
                        info.FRequiredLockAction = 3;
                      }
                      TElPDFArray lockFields = SBPDFCore.getArrayObjectFromDictionary(lock, "Fields", false);
                      if (lockFields != null) {
                        int lastLockField = (int) (lockFields.getCount() - 1L);
                        for (int j = 0; j <= lastLockField; j++) {
                          TElPDFObject entry = lockFields.getItem(j);
                          if ((entry instanceof TElPDFRef) && (((TElPDFRef) entry).getObj() != null)) {
                            entry = ((TElPDFRef) entry).getObj().getObj();
                          }
                          if (entry instanceof TElPDFString) {
                            info.FRequiredLockFields.add(((TElPDFString) entry).getStr());
                          }
                        }
                      }
                    }
                  }
                  // extract information about annotation
                  TElPDFDictionary annot = field;
                  // looking for annotation: the field itself or one of its kids
                  if ((annot != null) && (RuntimeSupport.compareStrings(SBPDFCore.getNameObjectFromDictionary(annot, "Type", "", false), "Annot") != 0)) {
                    TElPDFDictionary found = null;
                    TElPDFObject kids = SBPDFCore.getArrayObjectFromDictionary(annot, "Kids", false);
                    if ((kids instanceof TElPDFRef) && (((TElPDFRef) kids).getObj() != null)) {
                      kids = ((TElPDFRef) kids).getObj().getObj();
                    }
                    if (kids instanceof TElPDFArray) {
                      int lastKid = (int) (((TElPDFArray) kids).getCount() - 1L);
                      for (int j = 0; j <= lastKid; j++) {
                        TElPDFObject kid = ((TElPDFArray) kids).getItem(j);
                        if ((kid instanceof TElPDFRef) && (((TElPDFRef) kid).getObj() != null)) {
                          kid = ((TElPDFRef) kid).getObj().getObj();
                        }
                        if ((kid instanceof TElPDFDictionary)
                            && (RuntimeSupport.compareStrings(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) kid, "Type", "", false), "Annot") == 0)) {
                          found = (TElPDFDictionary) kid;
                          break;
                        }
                      }
                    }
                    annot = found;
                  }
                  if (annot != null) {
                    // Without an appearance dictionary the field counts as invisible.
                    if (SBPDFCore.getDictionaryObjectFromDictionary(annot, "AP", false) != null) {
                      info.FInvisible = false;
                    }
                    else {
                      info.FInvisible = true;
                    }
                    TElPDFDictionary page = SBPDFCore.getDictionaryObjectFromDictionary(annot, "P", false);
                    int lastPageInfo = cbd.owner.FPageInfos.getCount() - 1;
                    for (int j = 0; j <= lastPageInfo; j++) {
                      // Pages are matched by object identity with the /P dictionary. With no
                      // match, FPage keeps its default.
                      if (((TElPDFPageInfo) cbd.owner.FPageInfos.getItem(j)).FPageObj == page) {
                        info.FPage = j;
                        break;
                      }
                    }
                    TElPDFArray rect = SBPDFCore.getArrayObjectFromDictionary(annot, "Rect", false);
                    // The rectangle is used only when it has exactly four reals. The values are
                    // truncated to integers and normalised, so the corner order does not matter:
                    // [100 50 20 10] gives offset (20, 10), width 80 and height 40.
                    if ((rect != null) && (rect.getCount() == 4L) && (rect.getItem(0L) instanceof TElPDFReal) && (rect.getItem(1L) instanceof TElPDFReal)
                        && (rect.getItem(2L) instanceof TElPDFReal) && (rect.getItem(3L) instanceof TElPDFReal)) {
                      int s1 = (int) (((TElPDFReal) rect.getItem(0L)).getIntValue());
                      int s2 = (int) (((TElPDFReal) rect.getItem(1L)).getIntValue());
                      int s3 = (int) (((TElPDFReal) rect.getItem(2L)).getIntValue());
                      int s4 = (int) (((TElPDFReal) rect.getItem(3L)).getIntValue());
                      info.FOffsetX = (int) SBUtils.min((long) s1, (long) s3);
                      info.FOffsetY = (int) SBUtils.min((long) s2, (long) s4);
                      info.FWidth = (int) (SBUtils.max((long) s1, (long) s3) - info.getOffsetX());
                      info.FHeight = (int) (SBUtils.max((long) s2, (long) s4) - info.getOffsetY());
                      // A zero-area widget counts as invisible even when it has an /AP entry.
                      if ((info.getWidth() == 0) || (info.getHeight() == 0)) {
                        info.FInvisible = true;
                      }
                    }
                  }
                  cbd.owner.FEmptySigFields.add_2(info);
                }
              }
              finally {
                // The per-field strings are released in finally, so this also runs when a field is
                // skipped or an exception propagates.
                String[] ss = new String[1];
                RuntimeSupport.initString(ss, 0);
                ss[0] = fsigname;
                SBUtils.releaseString(ss);
                String[] ss1 = new String[1];
                RuntimeSupport.initString(ss1, 0);
                ss1[0] = r;
                SBUtils.releaseString(ss1);
                // r is reset here so the next field does not see the previous field's lock action.
                r = ss1[0];
              }
            }
          }
          finally {
            // The field list is freed even when extraction of a field propagates an exception.
            Object[] os = {vfields};
            SBUtils.freeAndNil(os);
          }
        }
      }
      // The list is sorted only when there are at least two entries; the usage rights signature is
      // sorted together with the field signatures.
      if (cbd.owner.FSignatureEntries.getCount() > 1) {
        TSignatureSortFunc sorter_func = new TSignatureSortFunc();
        Collections.sort(cbd.owner.FSignatureEntries, sorter_func);
      }
    }
    catch (Throwable undeclared) {
      // Any Throwable, checked or not, leaves through rethrow, so this method needs no throws
      // clause.
      throw rethrow(undeclared);
    }
  }

	public final void extractPagesInformation() {
		TElPDFDictionary dict = null;
		TElPDFObject obj = null;
		TElPDFObject kid = null;
		TElPDFArray mbox = null;
		TElPDFArray cbox = null;
		TElPDFArray arr = null;
		String type = "";
		int i = 0;
		int j = 0;
		int rotate = 0;
		ArrayList candidates = null;
		TElPDFPageInfo pi = null;
		IdentityHashMap<Object, Object> expanded = new IdentityHashMap<Object, Object>();
		IdentityHashMap<Object, Object> chain = new IdentityHashMap<Object, Object>();
		clearPageInfos();
		dict = getDocumentCatalog();
		if (dict == null) {
			return;
		}
		obj = dict.getItemByName("Pages");
		if (obj instanceof TElPDFRef) {
			if (((TElPDFRef) obj).getObj() != null) {
				obj = ((TElPDFRef) obj).getObj().getObj();
			}
		}
		if (!(obj instanceof TElPDFDictionary)) {
			return;
		}
		candidates = new ArrayList();
		try
		{
			candidates.add_2(obj);
			i = 0;
			// Flatten the page tree: each Pages node is replaced by its kids
			while (candidates.getCount() > i) {
				dict = (TElPDFDictionary)candidates.getItem(i);
				// A node with no Type defaults to "Pages", so it is expanded as an intermediate
				// node rather than kept as a page.
				type = SBPDFCore.getNameObjectFromDictionary(dict, "Type", "Pages", false);
				if (SBStrUtils.compareStr(type, "Pages") == 0) {
					// A Pages node reached a second time (listed twice or in a Kids cycle) gets
					// null here instead of its Kids, so it is only removed and cannot be expanded
					// again without end.
					obj = (expanded.put(dict, dict) == null) ? SBPDFCore.getArrayObjectFromDictionary(dict, "Kids", false) : null;
					if (obj instanceof TElPDFRef) {
						if (((TElPDFRef) obj).getObj() != null) {
							obj = ((TElPDFRef) obj).getObj().getObj();
						}
					}
					if (obj instanceof TElPDFArray) {
						arr = (TElPDFArray)obj;
						// Kids are inserted right after position i, in their array order, and the
						// parent is then removed. For example, [A] where A has Kids [P1, B, P2]
						// becomes [P1, B, P2], with i still 0. The flattened list therefore keeps
						// document page order.
						j = i + 1;
						int stop1 = (int)(arr.getCount() - 1L);
						for (int idx1 = 0; idx1 <= stop1; idx1++) {
							kid = arr.getItem(idx1);
							if (kid instanceof TElPDFRef) {
								if (((TElPDFRef) kid).getObj() != null) {
									kid = ((TElPDFRef) kid).getObj().getObj();
								}
							}
							// Kids that do not resolve to a dictionary, such as dangling
							// references, are dropped and never become pages.
							if (kid instanceof TElPDFDictionary) {
								candidates.insert(j, kid);
								j++;
							}
						}
					}
					// The Pages node is removed even when it has no usable Kids, so each pass
					// either shrinks the list or advances i.
					candidates.removeAt(i);
				}
				else {
					// Only non-Pages entries advance i, so everything left in candidates when the
					// loop ends is a leaf page.
					i++;
				}
			}
			int stop2 = candidates.getCount() - 1;
			for (int idx2 = 0; idx2 <= stop2; idx2++) {
				pi = new TElPDFPageInfo();
				pi.FPageObj = (TElPDFDictionary)candidates.getItem(idx2);
				// The walk starts at the page itself, so the page's own MediaBox wins over an
				// inherited one.
				obj = (TElPDFObject)candidates.getItem(idx2);
				pi.FUserUnit = SBPDFCore.getRealObjectFromDictionary(pi.FPageObj, "UserUnit", 1.0, false);
				mbox = null;
				cbox = null;
				rotate = 0;
				// Walk up the Parent chain until a MediaBox is found
				chain.clear();
				// The walk climbs Parent links until a node has a MediaBox, or until a node's Type
				// is neither Page nor Pages. CropBox and Rotate are taken from the node where the
				// walk stops.
				while (obj != null) {
					if (chain.put(obj, obj) != null) {
						break;
					}
					if (obj instanceof TElPDFDictionary) {
						type = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj, "Type", "", false);
						mbox = SBPDFCore.getArrayObjectFromDictionary((TElPDFDictionary)obj, "MediaBox", false);
						cbox = SBPDFCore.getArrayObjectFromDictionary((TElPDFDictionary)obj, "CropBox", false);
						rotate = SBPDFCore.getIntObjectFromDictionary((TElPDFDictionary)obj, "Rotate", (int)0, false);
						if ((mbox == null) && ((SBStrUtils.compareStr(type, "Page") == 0) || (SBStrUtils.compareStr(type, "Pages") == 0))) {
							obj = ((TElPDFDictionary)obj).getItemByName("Parent");
							continue;
						}
						break;
					}
					// Parent values that are not dictionaries are followed only while they are
					// resolvable references. Anything else ends the walk.
					if (!(obj instanceof TElPDFRef) || (((TElPDFRef) obj).getObj() == null)) {
						break;
					}
					obj = ((TElPDFRef) obj).getObj().getObj();
				}
				// Java's % keeps the sign, so negative values are shifted up: -90 becomes 270, and
				// 450 becomes 90.
				rotate = rotate % 360;
				if (rotate < 0) {
					rotate += 360;
				}
				// The box is used only when it has exactly four TElPDFReal items. Otherwise the
				// media fields, the size and the rotation keep their defaults.
				if ((mbox != null) && (mbox.getCount() == 4) && (mbox.getItem(0) instanceof TElPDFReal) && (mbox.getItem(1) instanceof TElPDFReal) && (mbox.getItem(2) instanceof TElPDFReal) && (mbox.getItem(3) instanceof TElPDFReal)) {
					pi.FMediaLLX = ((TElPDFReal)mbox.getItem(0)).getRealValue();
					pi.FMediaLLY = ((TElPDFReal)mbox.getItem(1)).getRealValue();
					pi.FMediaURX = ((TElPDFReal)mbox.getItem(2)).getRealValue();
					pi.FMediaURY = ((TElPDFReal)mbox.getItem(3)).getRealValue();
					// abs makes the size independent of corner order. [0 0 612 792] and [612 0 0
					// 792] both give 612 x 792. The size uses the integer values, so fractional
					// parts are not kept.
					pi.FWidth = (int)Math.abs(((TElPDFReal)mbox.getItem(2)).getIntValue() - ((TElPDFReal)mbox.getItem(0)).getIntValue());
					pi.FHeight = (int)Math.abs(((TElPDFReal)mbox.getItem(3)).getIntValue() - ((TElPDFReal)mbox.getItem(1)).getIntValue());
					pi.FRotate = rotate;
				}
				if ((cbox != null) && (cbox.getCount() == 4) && (cbox.getItem(0) instanceof TElPDFReal) && (cbox.getItem(1) instanceof TElPDFReal) && (cbox.getItem(2) instanceof TElPDFReal) && (cbox.getItem(3) instanceof TElPDFReal)) {
					pi.FCropLLX = ((TElPDFReal)cbox.getItem(0)).getRealValue();
					pi.FCropLLY = ((TElPDFReal)cbox.getItem(1)).getRealValue();
					pi.FCropURX = ((TElPDFReal)cbox.getItem(2)).getRealValue();
					pi.FCropURY = ((TElPDFReal)cbox.getItem(3)).getRealValue();
				}
				FPageInfos.add_2(pi);
			}
		}
		finally
		{
			Object[] tempVar = new Object[1];
			tempVar[0] = candidates;
			SBUtils.freeAndNil(tempVar);
			candidates = (ArrayList)tempVar[0];
			String[] tempVar_1 = new String[1];
			tempVar_1[0] = type;
			SBUtils.releaseString(tempVar_1);
		}
	}

	public final void extractRequirementsInformation() {
		PdfExtractRequirementsInformationFrame vars = new PdfExtractRequirementsInformationFrame();
		TElPDFArray reqarr = null;
		TElPDFDictionary dict = null;
		TElPDFObject obj = null;
		TElPDFObject obj2 = null;
		TElPDFArray arr = null;
		String type = "";
		TElPDFRequirement len = null;
		TElPDFRequirementHandler i = null;
		vars.owner = this;
		clearDocumentRequirements();
		reqarr = getDocumentRequirementsArray(vars);
		if (reqarr != null) {
			try
			{
				int stop1 = (int)(reqarr.getCount() - 1L);
				for (int idx1 = 0; idx1 <= stop1; idx1++) {
					obj = reqarr.getItem(idx1);
					if (obj instanceof TElPDFRef) {
						if (((TElPDFRef) obj).getObj() != null) {
							obj = ((TElPDFRef) obj).getObj().getObj();
						}
					}
					if (obj instanceof TElPDFDictionary) {
						dict = (TElPDFDictionary)obj;
						type = SBPDFCore.getNameObjectFromDictionary(dict, "S", "", false);
						// A requirement without an S name is skipped, together with all of its
						// handlers.
						if ((type != null) && (type.length() > 0)) {
							len = new TElPDFRequirement();
							len.FReqType = type;
							// The requirement is added to the list before its handlers are filled
							// in; the handlers are appended to that same object.
							vars.owner.FDocumentRequirements.add_2(len);
							obj2 = null;
							arr = SBPDFCore.getArrayObjectFromDictionary(dict, "RH", false);
							if (arr != null) {
								int stop2 = (int)(arr.getCount() - 1L);
								for (int idx2 = 0; idx2 <= stop2; idx2++) {
									obj2 = arr.getItem(idx2);
									if (obj2 instanceof TElPDFRef) {
										if (((TElPDFRef) obj2).getObj() != null) {
											obj2 = ((TElPDFRef) obj2).getObj().getObj();
										}
									}
									if (obj2 instanceof TElPDFDictionary) {
										i = new TElPDFRequirementHandler();
										i.FHandlerType = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj2, "S", "", false);
										i.FScriptName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary((TElPDFDictionary)obj2, "Script", false));
										len.FReqHandlers.add_2(i);
									}
								}
							}
						}
					}
				}
			}
			finally
			{
				String[] tempVar = new String[1];
				tempVar[0] = type;
				SBUtils.releaseString(tempVar);
			}
		}
	}

	public final void extractRevocationInfoFromDSS(TElPDFPublicKeyRevocationInfo info) {
		TElPDFDictionary dssDict = null;
		TElPDFArray arr = null;
		TElPDFStream strm = null;
		byte[] data = {};
		TElX509Certificate cert = null;
		int l = 0;
		try
		{
			// The info is cleared first, so a document without a DSS leaves it empty.
			info.clear();
			dssDict = SBPDFCore.getDictionaryObjectFromDictionary(getDocumentCatalog(), "DSS", false);
			if (dssDict != null) {
				arr = SBPDFCore.getArrayObjectFromDictionary(dssDict, "Certs", false);
				if (arr != null) {
					int stop1 = (int)(arr.getCount() - 1L);
					for (int idx1 = 0; idx1 <= stop1; idx1++) {
						// Only indirect references that resolve to streams are read; any other
						// entry is skipped silently.
						if (!(arr.getItem(idx1) instanceof TElPDFRef) || (((TElPDFRef) arr.getItem(idx1)).getObj() == null) || !(((TElPDFRef) arr.getItem(idx1)).getObj().getObj() instanceof TElPDFStream)) {
							continue;
						}
						strm = (TElPDFStream)((TElPDFRef) arr.getItem(idx1)).getObj().getObj();
						data = strm.getDecompressedStream();
						cert = new TElX509Certificate(null);
						try
						{
							// A null stream result is passed on as a zero-length buffer.
							cert.loadFromBuffer(data, 0, (data != null) ? data.length : 0);
							info.getCertificates().add(cert, true);
						}
						catch (Exception e)
						{
							// The exception is rethrown only if the default handler asks for it.
							// Otherwise this certificate is skipped and the loop goes on.
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
								throw e;
							}
						}
						finally
						{
							// The local certificate is freed whether or not loading succeeded.
							Object[] tempVar = new Object[1];
							tempVar[0] = cert;
							SBUtils.freeAndNil(tempVar);
							cert = (TElX509Certificate)tempVar[0];
						}
					}
				}
				arr = SBPDFCore.getArrayObjectFromDictionary(dssDict, "OCSPs", false);
				if (arr != null) {
					int stop2 = (int)(arr.getCount() - 1L);
					for (int idx2 = 0; idx2 <= stop2; idx2++) {
						if (!(arr.getItem(idx2) instanceof TElPDFRef) || (((TElPDFRef) arr.getItem(idx2)).getObj() == null) || !(((TElPDFRef) arr.getItem(idx2)).getObj().getObj() instanceof TElPDFStream)) {
							continue;
						}
						strm = (TElPDFStream)((TElPDFRef) arr.getItem(idx2)).getObj().getObj();
						data = strm.getDecompressedStream();
						// The OCSP bytes are stored as read, without being parsed here.
						info.setOCSPResponse(info.addOCSPResponse(), data);
					}
				}
				arr = SBPDFCore.getArrayObjectFromDictionary(dssDict, "CRLs", false);
				if (arr != null) {
					int stop3 = (int)(arr.getCount() - 1L);
					for (int idx3 = 0; idx3 <= stop3; idx3++) {
						if (!(arr.getItem(idx3) instanceof TElPDFRef) || (((TElPDFRef) arr.getItem(idx3)).getObj() == null) || !(((TElPDFRef) arr.getItem(idx3)).getObj().getObj() instanceof TElPDFStream)) {
							continue;
						}
						strm = (TElPDFStream)((TElPDFRef) arr.getItem(idx3)).getObj().getObj();
						data = strm.getDecompressedStream();
						l = info.addCRL();
						try
						{
							// A result of 0 keeps the new CRL slot. Any other result, or an
							// exception that is swallowed, falls through to the removal below, so
							// only CRLs that load cleanly remain.
							if (info.getCRL(l).loadFromBuffer(data) == 0) {
								continue;
							}
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
								// The slot is removed before rethrowing, so a failed CRL never
								// stays in the info.
								info.removeCRL(l);
								throw e;
							}
						}
						info.removeCRL(l);
					}
				}
			}
		}
		finally
		{
			byte[][] tempVar = new byte[1][];
			tempVar[0] = data;
			SBUtils.releaseArray(tempVar);
		}
	}

	public final void extractSecurityInformation(boolean force) {
		TElPDFDictionary dict = null;
		TElPDFObject obj = null;
		// Without force, previously extracted security state is kept and only added to.
		if (force) {
			clearSecurityInformation();
		}
		obj = FPDFFile.getTrailer().getItemByName("Encrypt");
		if (obj != null) {
			// A reference to Encrypt that does not resolve does not mark the document as
			// encrypted.
			if (((obj instanceof TElPDFRef) && (((TElPDFRef) obj).getObj() != null)) || (obj instanceof TElPDFDictionary)) {
				FEncrypted = true;
				if (obj instanceof TElPDFRef) {
					if (((TElPDFRef) obj).getObj() != null) {
						obj = ((TElPDFRef) obj).getObj().getObj();
					}
				}
				if ((obj != null) && (obj instanceof TElPDFDictionary)) {
					dict = (TElPDFDictionary)obj;
					extractEncryptionInformation(dict, FHandler);
				}
			}
		}
		// File signature information is extracted only for documents that are not encrypted.
		if (!FEncrypted) {
			extractFileSignatureInformation();
		}
	}
	
	public boolean getActivateSecurityHandlers() {
        return FActivateSecurityHandlers;
    }
	
	public boolean getAdobe8Compatibility() {
        return FAdobe8Compatibility;
    }
	
	public int getAssemblyOptions() {
        return FAssemblyOptions;
    }

	/**
	 * Valid indexes run from 0 to getAttachedFileCount() - 1; anything else throws EElPDFError.
	 */
	public final TElPDFFileAttachment getAttachedFile(int index) {
		if ((index < 0) || (FAttachedFiles.getCount() <= index)) {
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		}
		return (TElPDFFileAttachment)FAttachedFiles.getItem(index);
	}

	public final int getAttachedFileCount() {
		return FAttachedFiles.getCount();
	}
	
	public boolean getCompress() {
        return FCompress;
    }

	public TElPDFPublicKeyRevocationInfo getDSSRevocationInfo() {
        return FDSSRevocationInfo;
    }
	
	public boolean getDecrypted() {
        return FDecrypted;
    }

	public short getDecryptionMode() {
		return FDecryptionMode;
	}

	public final TElPDFDictionary getDocumentCatalog() {
		TElPDFObject obj = null;
		obj = FPDFFile.getTrailer().getItemByName("Root");
		// A missing Root gives null, but a Root that resolves to anything other than a dictionary,
		// including a dangling reference, throws.
		if (obj == null) {
			return null;
		}
		while (obj instanceof TElPDFRef) {
			if (((TElPDFRef) obj).getObj() == null) {
				break;
			}
			obj = ((TElPDFRef) obj).getObj().getObj();
		}
		if (obj instanceof TElPDFDictionary) {
			return (TElPDFDictionary)obj;
		}
		else {
			throw new EElPDFDocumentError(720973, "Invalid document (%s)", "Bad document catalog");
		}
	}

	public final TElPDFArray getDocumentID() {
		PdfGetDocumentIDFrame vars = new PdfGetDocumentIDFrame();
		TElPDFArray result = null;
		TElPDFDictionary trailer = null;
		TElPDFObject idObj = null;
		vars.owner = this;
		trailer = FPDFFile.getTrailer();
		idObj = trailer.getItemByName("ID");
		// An ID that exists but is not an array throws. A missing ID is generated and written into
		// the trailer, but only for unencrypted documents. An encrypted document with no ID
		// returns null.
		if ((idObj == null) || !(idObj instanceof TElPDFArray)) {
			if (idObj != null) {
				throw new EElPDFDocumentError(720972, "Invalid document ID");
			}
			if (!vars.owner.FEncrypted) {
				result = new TElPDFArray(vars.owner.FPDFFile);
				generateDocumentID(vars, result);
				trailer.setItemByName("ID", result);
			}
		}
		else {
			result = (TElPDFArray)idObj;
		}
		return result;
	}

	public final TElPDFDictionary getDocumentInfoDictionary() {
		TElPDFObject obj = null;
		obj = FPDFFile.getTrailer().getItemByName("Info");
		// A missing Info gives null; an Info that is not a dictionary throws.
		if (obj == null) {
			return null;
		}
		while (obj instanceof TElPDFRef) {
			if (((TElPDFRef) obj).getObj() == null) {
				break;
			}
			obj = ((TElPDFRef) obj).getObj().getObj();
		}
		if (obj instanceof TElPDFDictionary) {
			return (TElPDFDictionary)obj;
		}
		else {
			throw new EElPDFDocumentError(720974, "Invalid document (%s)", "Bad information dictionary");
		}
	}

	/**
	 * Unlike the catalog getter, a Names entry that is not a dictionary gives null instead of
	 * throwing.
	 */
	public final TElPDFDictionary getDocumentNameDictionary() {
		TElPDFDictionary result = null;
		TElPDFDictionary root = null;
		TElPDFObject obj = null;
		root = getDocumentCatalog();
		if (root != null) {
			obj = SBPDFCore.getDictionaryObjectFromDictionary(root, "Names", false);
			if (obj != null) {
				while (obj instanceof TElPDFRef) {
					if (((TElPDFRef) obj).getObj() == null) {
						break;
					}
					obj = ((TElPDFRef) obj).getObj().getObj();
				}
				if (obj instanceof TElPDFDictionary) {
					result = (TElPDFDictionary)obj;
				}
			}
		}
		return result;
	}

	public final TElPDFRequirement getDocumentRequirement(int index) {
		if ((index < 0) || (FDocumentRequirements.getCount() <= index)) {
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		}
		return (TElPDFRequirement)FDocumentRequirements.getItem(index);
	}

	public final int getDocumentRequirementCount() {
		return FDocumentRequirements.getCount();
	}

	public final TElPDFArray getDocumentRoot() {
		return FPDFFile.getRoot();
	}

	public final int getDocumentVersion() {
		return FPDFFile.getVersion();
	}

	public final TElPDFSignatureInfo getEmptySignatureField(int index) {
		if ((index < 0) || (FEmptySigFields.getCount() <= index)) {
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		}
		return (TElPDFSignatureInfo)FEmptySigFields.getItem(index);
	}

	public final int getEmptySignatureFieldCount() {
		return FEmptySigFields.getCount();
	}

	public final boolean getEncrypted() {
		return FEncrypted;
	}

	public TElPDFSecurityHandler getEncryptionHandler() {
		return FHandler;
	}

	public boolean getExtractSignaturesFromPages() {
		return FExtractSignaturesFromPages;
	}

	public TElPDFLegalContentAttestation getLegalContentAttestation() {
		return FLegalContentAttestation;
	}

	public TSBPDFBeforeSignDocumentEvent getOnBeforeSign() {
		// A copy is returned, so changing the result does not change the handler stored in the
		// document.
		TSBPDFBeforeSignDocumentEvent result = new TSBPDFBeforeSignDocumentEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}
  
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
    PdfInsertActualSignatureInformationFrame nestedVars = new PdfInsertActualSignatureInformationFrame();
    byte[] signature = new byte[0];
    char[] emptyHex = new char[0];
    nestedVars.owner = this;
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
      hashStreamChunk(nestedVars, sig.getHandler(), (int)0L, (int)UnsignedContentBytesLen);
      // calc hash of second part
      hashStreamChunk(nestedVars, sig.getHandler(), (int)signatureEnd, (int)secondRangeLen);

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

    /**
     * Adds a new signature at the given position in the signature list and returns it. Refused for
     * a document that is still encrypted, for a decrypted one unless the decryption mode was 2,
     * and once a signature update has been performed.
     */
    public final TElPDFSignature insertSignature(int index) {
        if (getEncrypted()) {
            throw new EElPDFDocumentError(721169, "Cannot sign encrypted document");
        }
        if (FDecrypted && (FDecryptionMode != 2)) {
            throw new EElPDFDocumentError(721174, "Cannot sign encrypted document. Invalid decryption mode.");
        }
        if (FSignatureUpdatePerformed) {
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");
        }
        TElPDFSignature res = new TElPDFSignature(this);
        FSignatureEntries.insert(index, res);
        return res;
    }

    /**
     * Decrypts all strings and streams in place. Requires an encrypted document, no prior
     * signature update, and a security handler that is an encryption handler.
     */
    public final void internalDecrypt() {
        TElPDFObject objObjStm = null;
        TElPDFRef o = null;

        if (!getEncrypted()) {
            throw new EElPDFDocumentError(721166, "Document is not encrypted");
        }

        if (FSignatureUpdatePerformed) {
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");
        }

        if ((FHandler == null) || !(FHandler.isEncryptionHandler())) {
            throw new EElPDFDocumentError(721154, "Security handler not found");
        }

        FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc(this, "decryptCallback", new Class[]{TElPDFObject.class}));

        if (FDecryptionMode != 0) {
            enumerateStringsAndStreams(new TSBPDFCallbackFunc(this, "decryptCallback", new Class[]{TElPDFObject.class}), true, false, 0, false, null, true);
            FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc(this, "decryptCallback", new Class[]{TElPDFObject.class}));
        } else {
            // Mode 0 decrypts every stream here, so reading one must not decrypt it a second time.
            FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc());
            enumerateStringsAndStreams(new TSBPDFCallbackFunc(this, "decryptCallback", new Class[]{TElPDFObject.class}), true, true, 0, false, null, true);
        }

        // In mode 2 the Encrypt entry stays in the trailer. Otherwise it is detached from the
        // trailer before the object it references is freed, so the trailer never points at a freed
        // object.
        if (FDecryptionMode != 2) {
            objObjStm = FPDFFile.getTrailer().getItemByName("Encrypt");
            if (objObjStm != null) {
                FPDFFile.getTrailer().remove(objObjStm);
            }

            if (objObjStm instanceof TElPDFRef) {
                o = (TElPDFRef) objObjStm;
                if (o.getObj() != null) {
                    o.getObj().xrefFree();
                }
            }
        }
        FEncrypted = false;
        FDecrypted = true;
        // Records how many objects the document root held right after decryption.
        FDecryptedObjectsCount = (int) getDocumentRoot().getCount();
    }

    /**
     * Encrypts all strings and streams, then adds the encryption dictionary as a new indirect
     * object referenced from the trailer's Encrypt entry.
     */
    public final void internalEncrypt() {
        if (getEncrypted()) {
            throw new EElPDFDocumentError(721168, "Cannot encrypt encrypted document");
        }

        if ((FHandler == null) || !(FHandler.isEncryptionHandler())) {
            throw new EElPDFDocumentError(721154, "Security handler not found");
        }

        refreshAttachedFiles();

        FHandler.initializeEncryption(FPDFFile);

        enumerateStringsAndStreams(new TSBPDFCallbackFunc(this, "encryptCallback", new Class[]{TElPDFObject.class}), true, true, 0, false, null, false);

        /* Write the encrypt dictionary as a new indirect object. */
        TElPDFDictionary encryptDict = new TElPDFDictionary(FPDFFile);
        encryptDict.setBetween(TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
        encryptDict.setAfter(TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
        saveEncryptionInformation(encryptDict);

        // The indirect object and the trailer reference must both use FLastObjectNum + 1, so
        // neither may be built after the increment below.
        TElPDFIndirect indObj = new TElPDFIndirect(FPDFFile);
        indObj.setObj(encryptDict);
        indObj.setObjNumber(FLastObjectNum + 1);
        indObj.setGenNumber(0);
        FPDFFile.add(indObj);

        TElPDFRef encryptRef = new TElPDFRef(FPDFFile);
        encryptRef.setBetween(SBUtils.bytesOfString(AnsiString.toAnsi(" ").toString()));
        encryptRef.setNumbers(FLastObjectNum + 1, 0);
        FPDFFile.getTrailer().setRender(true);
        FPDFFile.getTrailer().add(SBUtils.bytesOfString("Encrypt"), encryptRef);

        // Account for the new Encrypt dictionary object in the object count.
        setObjectCount(FLastObjectNum + 2);
        FLastObjectNum++;
    }

    /**
     * Runs close(true) with the async fields set and returns the state it leaves in FAsyncState.
     */
    public final TElDCAsyncState internalInitiateAsyncOperation(TSBDCAsyncSignMethod signMethod,
                                                                TElDCParameters pars, byte[] userData) {
        FAsyncMode = true;
        FAsyncSignMethod = signMethod;
        FAsyncPars = pars;
        FAsyncUserData = SBBufferUtils.cloneArray(userData);
        try {
            close(true);
            return FAsyncState;
        } finally {
            FAsyncMode = false;
            byte[][] tempRefArray_0 = new byte[1][];
            ArrayHelper.clearArrayElement(tempRefArray_0, 0);
            tempRefArray_0[0] = FAsyncUserData;
            SBUtils.releaseArray(tempRefArray_0);
            FAsyncUserData = tempRefArray_0[0];
        }
    }

    /**
     * Clears the file, loads it from the stream, and extracts document and security information.
     */
    public final void loadFromStream(TElStream stream, int inputFlags) {
        FPDFFile.clear(true);

        // Load the main part of the file from the specified stream.
        FPDFFile.setStream(stream);
        FPDFFile.setOnProgress(new TSBPDFProgressEvent(this, "handlePDFFileProgress", new Class[]{DestructibleObject.class, int.class}));

        try {
            FPDFFile.load();
        } finally {
            FPDFFile.setOnProgress(new TSBPDFProgressEvent());
        }

        if ((!FPDFFile.getEncrypted()) || (!FPDFFile.getContainsObjectStreams())) {
            // File is not encrypted, or file is encrypted but does not contain object streams, so simply
            // extract file information.
            extractFileInformation();
            extractSecurityInformation(true);
        } else {
            // File is encrypted and does contain object streams, so we need to first decrypt the file.
            extractSecurityInformation(true);
            TSBPDFDecryptionInfoNeededEvent event = FOnDecryptionInfoNeeded;
            // The event fires only when a handler is assigned. internalDecrypt runs either way and
            // throws if no encryption handler is present.
            if (event.method.method != null) {
                event.invoke(this);
            }
            internalDecrypt();
            extractFileInformation();
            extractFileSignatureInformation();
        }
    }

    /**
     * Gives the AcroForm DR entry its own resource object when it shares one with a page, and
     * writes the legal content attestation into the catalog.
     */
    public final void normalizeDocumentForMDP() {
        // object and generation numbers of the last created indirect object
        int[] objNumber = new int[]{0}, genNumber = new int[]{0};
        ArrayList formResources = new ArrayList();
        try {
            /* Get all form resources locations */
            for (int i = 0, stop_1 = getPageInfoCount() - 1; i <= stop_1; i++) {
                TElPDFDictionary page = getPageInfo(i).FPageObj;

                TElPDFObject resourceObj = page.getItemByName("Resources");

                // Without its own Resources, a page inherits them from the nearest ancestor that
                // has them. The walk stops at a missing Parent or at a parent that is not a
                // dictionary.
                if (resourceObj == null) {
                    // look up inherited resources in the parent chain
                    while (true) {
                        TElPDFObject obj = page.getItemByName("Parent");
                        if (obj == null) {
                            break;
                        }
                        if (obj instanceof TElPDFRef) {
                            obj = ((TElPDFRef) obj).getObj().getObj();
                        }
                        if (!(obj instanceof TElPDFDictionary)) {
                            break;
                        }
                        TElPDFObject resObj = ((TElPDFDictionary) obj).getItemByName("Resources");
                        if (resObj != null) {
                            resourceObj = resObj;
                            break;
                        }
                        page = (TElPDFDictionary) obj;
                    }
                }

                // Only indirect resources are collected. Inline dictionaries cannot be shared by
                // reference.
                if (resourceObj instanceof TElPDFRef) {
                    formResources.add_2(resourceObj);
                }
            }

            TElPDFObject rootObj = FPDFFile.getTrailer().getItemByName("Root");
            if (rootObj != null) {
                if ((rootObj instanceof TElPDFRef)) {
                    if (((TElPDFRef) rootObj).getObj().getObj() instanceof TElPDFDictionary) {
                        TElPDFDictionary rootDict = ((TElPDFDictionary) ((TElPDFRef) rootObj).getObj().getObj());
                        TElPDFObject acroformObj = rootDict.getItemByName("AcroForm");
                        if (acroformObj instanceof TElPDFRef) {
                            acroformObj = ((TElPDFRef) acroformObj).getObj().getObj();
                        }
                        if (acroformObj instanceof TElPDFDictionary) {
                            TElPDFDictionary acroForm = (TElPDFDictionary) acroformObj;

                            TElPDFObject docResObj = acroForm.getItemByName("DR");
                            if (docResObj instanceof TElPDFRef) {
                                boolean cleanUpResources = false;
                                // DR counts as shared only when both object and generation numbers
                                // match a page's resources.
                                for (int i = 0, stop_2 = formResources.getCount() - 1; i <= stop_2; i++) {
                                    if (((TElPDFRef) docResObj).getObjNumber() == ((TElPDFRef) formResources.getItem(i)).getObjNumber()
                                            && ((TElPDFRef) docResObj).getGenNumber() == ((TElPDFRef) formResources.getItem(i)).getGenNumber()) {
                                        cleanUpResources = true;
                                        break;
                                    }
                                }

                                if (cleanUpResources) {
                                    if (docResObj instanceof TElPDFRef) {
                                        docResObj = ((TElPDFRef) docResObj).getObj().getObj();
                                    }
                                    if (docResObj instanceof TElPDFDictionary) {
                                        // give the AcroForm its own copy of the shared resources
                                        TElPDFDictionary drResources = (TElPDFDictionary) ((TElPDFDictionary) docResObj).createCopy();
                                        drResources.setRender(true);

                                        createIndirectObject(drResources, objNumber, genNumber);
                                        acroForm.setItemByName("DR", createReference(objNumber[0], genNumber[0]));
                                    }
                                }
                            }

                        }
                    }
                }
            }

        } finally {
            Object[] tempVar_0 = new Object[]{formResources};
            SBUtils.freeAndNil(tempVar_0);
            formResources = (ArrayList) tempVar_0[0];
        }

        if (FLegalContentAttestation.FInclude) {
            TElPDFDictionary docCatalog = getDocumentCatalog();
            if (docCatalog != null) {
                TElPDFDictionary legalContentDict = SBPDFCore.getDictionaryObjectFromDictionary(docCatalog, "Legal", false);

                // An existing Legal dictionary is updated in place. Otherwise a new indirect one
                // is created and linked from the catalog.
                if (legalContentDict == null) {
                    // insert legal content attestation dictionary
                    legalContentDict = new TElPDFDictionary(FPDFFile);
                    legalContentDict.setRender(true);
                    createIndirectObject(legalContentDict, objNumber, genNumber);

                    TElPDFRef acrofomRef = createReference(objNumber[0], genNumber[0]);
                    docCatalog.setItemByName("Legal", acrofomRef);
                }

                // A negative count means the entry is left out. Zero is written.
                if (FLegalContentAttestation.FJavascriptActions >= 0)
                    legalContentDict.addInt("JavaScriptActions", FLegalContentAttestation.FJavascriptActions, true);

                if (FLegalContentAttestation.FLaunchActions >= 0)
                    legalContentDict.addInt("LaunchActions", FLegalContentAttestation.FLaunchActions, true);

                if (FLegalContentAttestation.FURIActions >= 0)
                    legalContentDict.addInt("URIActions", FLegalContentAttestation.FURIActions, true);

                if (FLegalContentAttestation.FMovieActions >= 0)
                    legalContentDict.addInt("MovieActions", FLegalContentAttestation.FMovieActions, true);

                if (FLegalContentAttestation.FSoundActions >= 0)
                    legalContentDict.addInt("SoundActions", FLegalContentAttestation.FSoundActions, true);

                if (FLegalContentAttestation.FHideAnnotationActions >= 0)
                    legalContentDict.addInt("HideAnnotationActions", FLegalContentAttestation.FHideAnnotationActions, true);

                if (FLegalContentAttestation.FGoToRemoteActions >= 0)
                    legalContentDict.addInt("GoToRemoteActions", FLegalContentAttestation.FGoToRemoteActions, true);

                if (FLegalContentAttestation.FAlternateImages >= 0)
                    legalContentDict.addInt("AlternateImages", FLegalContentAttestation.FAlternateImages, true);

                if (FLegalContentAttestation.FExternalStreams >= 0)
                    legalContentDict.addInt("ExternalStreams", FLegalContentAttestation.FExternalStreams, true);

                if (FLegalContentAttestation.FTrueTypeFonts >= 0)
                    legalContentDict.addInt("TrueTypeFonts", FLegalContentAttestation.FTrueTypeFonts, true);

                if (FLegalContentAttestation.FExternalRefXObjects >= 0)
                    legalContentDict.addInt("ExternalRefXobjects", FLegalContentAttestation.FExternalRefXObjects, true);

                if (FLegalContentAttestation.FExternalOPIDicts >= 0)
                    legalContentDict.addInt("ExternalOPIdicts", FLegalContentAttestation.FExternalOPIDicts, true);

                if (FLegalContentAttestation.FNonEmbeddedFonts >= 0)
                    legalContentDict.addInt("NonEmbeddedFonts", FLegalContentAttestation.FNonEmbeddedFonts, true);

                if (FLegalContentAttestation.FDevDepGSOP >= 0)
                    legalContentDict.addInt("DevDepGS_OP", FLegalContentAttestation.FDevDepGSOP, true);

                if (FLegalContentAttestation.FDevDepGSHT >= 0)
                    legalContentDict.addInt("DevDepGS_HT", FLegalContentAttestation.FDevDepGSHT, true);

                if (FLegalContentAttestation.FDevDepGSTR >= 0)
                    legalContentDict.addInt("DevDepGS_TR", FLegalContentAttestation.FDevDepGSTR, true);

                if (FLegalContentAttestation.FDevDepGSUCR >= 0)
                    legalContentDict.addInt("DevDepGS_UCR", FLegalContentAttestation.FDevDepGSUCR, true);

                if (FLegalContentAttestation.FDevDepGSBG >= 0)
                    legalContentDict.addInt("DevDepGS_BG", FLegalContentAttestation.FDevDepGSBG, true);

                if (FLegalContentAttestation.FDevDepGSFL >= 0)
                    legalContentDict.addInt("DevDepGS_FL", FLegalContentAttestation.FDevDepGSFL, true);

                if (FLegalContentAttestation.FAnnotations >= 0)
                    legalContentDict.addInt("Annotations", FLegalContentAttestation.FAnnotations, true);

                // OptionalContent is written only when true.
                if (FLegalContentAttestation.FOptionalContent)
                    legalContentDict.addBoolean("OptionalContent", FLegalContentAttestation.FOptionalContent, true);

                // Attestation is written only when it is non-null and non-empty.
                if ((FLegalContentAttestation.FAttestation != null) && (FLegalContentAttestation.FAttestation.length() > 0)) {
                    legalContentDict.addString("Attestation",
                            FLegalContentAttestation.FAttestation,
                            TPDFStringEncoding.seBinary,
                            true);
                }
            }
        }
    }

    /**
     * Checks the license, copies the stream into a temporary stream, and loads the document from
     * that copy.
     */
    public final void open(TElStream stream) {
        // initialize licensing
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        // initialize RNG
        if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0) {
            SBPDFUtils.tickCounter();
        }
        SBRandom.sbRndSeed(SBUtils.emptyArray());

        reset();
        createTemporaryStream();

        // Clone source stream's contents to the temporary stream.
        SBStreams.copyStreamNoSeek(stream, FTempStream, 0L);

        FStream = FTempStream;

        // If the load procedure fails, FStream is reset to null.
        try {
            loadFromStream(FStream, 0);
        } catch (Throwable e) {
            FStream = null;
            throw e;
        }

        // The caller's stream and the opened flag are set only after a successful load.
        FRealStream = stream;
        FOpened = true;
    }

    /*
     * Prepares the AcroForm, the signature field and its widget annotation for the
     * first signature entry that has not been calculated yet.
     */
    public final void preCalculateSignatures(boolean reCalculate) {
        // All render state starts empty, so nothing carries over from a previous call.
        try {
            PdfPreCalculateSignaturesFrame state = new PdfPreCalculateSignaturesFrame();
            TSBBoolean signatureValueExists = new TSBBoolean();
            state.SignerCaption = "";
            state.AlgorithmCaption = "";
            state.Header = "";
            state.AlgorithmInfo = "";
            state.DateValue = "";
            String[] sa0 = new String[0];
            ArrayHelper.initStrings(sa0, 0);
            state.SignerInfoLines = sa0;
            state.EncodingDiff = new int[0];
            TElPDFObject[] widgets = new TElPDFObject[0];
            state.AcroForm = null;
            state.Page = null;
            state.WidgetWidth = 0;
            state.WidgetHeight = 0;
            state.WidgetRotate = 0;
            state.EncodingCount = 0;
            state.FirstChar = 0;
            TSBPDFWidgetPositionAnchor positionAnchorCache = TSBPDFWidgetPositionAnchor.ppaDefault;
            state.owner = this;
            state.FirstChar = 0x20;
            // EncodingDiff gets 128 entries, and the finally block releases it.
            state.EncodingDiff = (int[]) ArrayHelper.resizeArray(state.EncodingDiff, new int[128], false, true);
            ArrayList signatureObjects = new ArrayList();
            String sigName = "";
            try {
                TElPDFObject obj;
                TElPDFObject fieldsObj;
                TElPDFObject sigFlagsObj;
                TElPDFDictionary signature;
                TElPDFSignature currentSig = null;
                TElPDFObject annots;
                TElPDFDictionary fieldLock;
                int N;
                int i;
                int objNumber = 0;
                int genNumber = 0;
                // Lines written through FPDFFile end with CR LF.
                FPDFFile.setNewLine("\r\n");
                i = 0;
                // This finds the first entry of type 1 or 2. i equals the count when there is
                // none.
                while ((FSignatureEntries.getCount() > i) && (((TElPDFSignature) FSignatureEntries.getItem(i)).getSignatureType()
                        != 2) && (((TElPDFSignature) FSignatureEntries.getItem(i)).getSignatureType() != 1)) {
                    i++;
                }
                N = FSignatureEntries.getCount() - 1;
                // An uncalculated type 2 entry is allowed only as the first entry of type 1 or 2.
                // One found later raises 721181. The loop runs only when at least one entry
                // follows.
                if (N >= i + 1) do {                /* There could be only one MDP signature */
                    i = i + 1;
                    if (((TElPDFSignature) FSignatureEntries.getItem(i)).getSignatureType() == 2) {
                        if (!(((TElPDFSignature) FSignatureEntries.getItem(i)).FCalculated)) {
                            String emsg = "There is only one MDP signature allowed (it should be a first signature over a document)";
                            throw new EElPDFError(721181, emsg);
                        }
                    }
                } while (!(N <= i));
                // Root must be a reference to a dictionary. Anything else fails with 720970 before
                // AcroForm is touched.
                obj = FPDFFile.getTrailer().getItemByName("Root");
                if ((obj != null) && (obj instanceof TElPDFRef) && (((TElPDFRef) obj).getObj() != null) && (((TElPDFRef) obj).getObj().getObj() instanceof TElPDFDictionary)) {
                    /* Read the contents of the Root dictionary reference */
                    ((TElPDFRef) obj).getObj().xrefAdd();
                    obj = ((TElPDFRef) obj).getObj().getObj();
                    ((TElPDFDictionary) obj).setRender(true);
                } else {
                    throw new EElPDFDocumentError(720970, "Invalid ROOT entry");
                }
                state.AcroForm = ((TElPDFDictionary) obj).getItemByName("AcroForm");
                // AcroForm is accepted as a direct dictionary or a reference to one, and a
                // reference to anything else raises 720969. A missing entry, or a reference with
                // no object, gets a new indirect dictionary linked from Root.
                if ((state.AcroForm != null) && (!(state.AcroForm instanceof TElPDFRef)
                        || (((TElPDFRef) state.AcroForm).getObj() != null))) {
                    if ((state.AcroForm instanceof TElPDFRef) && (((TElPDFRef) state.AcroForm).getObj() != null)
                            && (((TElPDFRef) state.AcroForm).getObj().getObj() instanceof TElPDFDictionary)) {
                        ((TElPDFRef) state.AcroForm).getObj().xrefAdd();
                        state.AcroForm = ((TElPDFRef) state.AcroForm).getObj().getObj();
                    } else if (!(state.AcroForm instanceof TElPDFDictionary)) {
                        /* unsupported format, throw exception */
                        throw new EElPDFDocumentError(720969, "Invalid AcroForm entry");
                    }
                } else {
                    /* If AcroForm is a reference without contents - remove it */
                    if (((state.AcroForm) instanceof TElPDFRef) && (
                            ((TElPDFRef) state.AcroForm).getObj() == null)) {
                        ((TElPDFDictionary) obj).removeItemByName("AcroForm");
                    }
                    /* Create Dictionary */
                    state.AcroForm = new TElPDFDictionary(FPDFFile);
                    /* And assign reference from Root to the AcroForm dictionary */
                    int[] objNumbers = {objNumber};
                    int[] genNumbers = {genNumber};
                    // createIndirectObject returns the new object and generation numbers through
                    // the one-element arrays. objNumber and genNumber always hold those of the
                    // last object created.
                    createIndirectObject(state.AcroForm, objNumbers, genNumbers);
                    objNumber = objNumbers[0];
                    genNumber = genNumbers[0];
                    ((TElPDFDictionary) obj).add(SBUtils.bytesOfString("AcroForm"), createReference(objNumber, genNumber));
                    ((TElPDFDictionary) obj).setRender(true);
                }
                ((TElPDFDictionary) state.AcroForm).setRender(true);
                // DA is added only when it is missing or not a string.
                boolean daEntryExist = ((TElPDFDictionary) state.AcroForm).getItemByName("DA") instanceof TElPDFString;
                if (!daEntryExist) {
                    SBPDFCore.addStringObjectToDictionary(((TElPDFDictionary) state.AcroForm),
                            "DA", SBUtils.bytesOfString("/Helv 0 Tf 0 g "), TPDFStringEncoding.seBinary);
                }
                /* Fields is an array entry, create it if necessary */
                fieldsObj = ((TElPDFDictionary) state.AcroForm).getItemByName("Fields");
                // A missing Fields entry becomes a new indirect array referenced from AcroForm.
                if (fieldsObj == null) {
                    /* Add an empty array and a reference */
                    fieldsObj = new TElPDFArray(FPDFFile);
                    int[] objNumbers = {objNumber};
                    int[] genNumbers = {genNumber};
                    createIndirectObject(fieldsObj, objNumbers, genNumbers);
                    objNumber = objNumbers[0];
                    genNumber = genNumbers[0];
                    ((TElPDFDictionary) state.AcroForm).add(SBUtils.bytesOfString("Fields"), createReference(objNumber, genNumber));
                } else {
                    /* Read the contents of the Fields array reference */
                    if ((((fieldsObj) instanceof TElPDFRef) && (
                            ((TElPDFRef) fieldsObj).getObj() != null) && (
                            ((TElPDFRef) fieldsObj).getObj().getObj() instanceof TElPDFArray))) {
                        ((TElPDFRef) fieldsObj).getObj().xrefAdd();
                        fieldsObj = ((TElPDFRef) fieldsObj).getObj().getObj();
                    } else {
                        /* Direct array object in the dictionary? assure it's marked as OK for render */
                        if ((fieldsObj instanceof TElPDFArray)) {
                            ((TElPDFArray) fieldsObj).setRender(true);
                        } else {
                            // A Fields entry that is neither an array nor a reference to one fails
                            // with the same code as a bad AcroForm.
                            throw new EElPDFDocumentError(720969, "Invalid AcroForm entry");
                        }
                    }
                }
                ((TElPDFArray) fieldsObj).setBetween(SBUtils.bytesOfString(AnsiString.of(" ").toString()));
                ((TElPDFArray) fieldsObj).setRender(true);
                // SigFlags must be a number if present, and any other type fails. It is always set
                // to 3, the SignaturesExist and AppendOnly bits of the PDF SigFlags entry.
                sigFlagsObj = ((TElPDFDictionary) state.AcroForm).getItemByName("SigFlags");
                if (sigFlagsObj instanceof TElPDFObject) {
                    if (!((sigFlagsObj) instanceof TElPDFReal)) {
                        throw new EElPDFDocumentError(720969, "Invalid AcroForm entry");
                    } else {
                        ((TElPDFReal) sigFlagsObj).setIntValue(3L);
                    }
                } else {
                    sigFlagsObj = new TElPDFReal(FPDFFile);
                    ((TElPDFReal) sigFlagsObj).setIntValue(3L);
                    ((TElPDFDictionary) state.AcroForm).add(SBUtils.bytesOfString("SigFlags"), sigFlagsObj);
                }
                // The Acrobat workaround runs only when bit 1 of the assembly options is set.
                if ((state.owner.getAssemblyOptions() & 1) == 1) {
                    setupAcrobatWorkaroundForSignature(state, (TElPDFDictionary) state.AcroForm);
                }
                /* Take the first signature that is not calculated yet */
                N = FSignatureEntries.getCount() - 1;
                // i is reused and now holds the index of the first entry not calculated yet, which
                // is currentSig.
                for (i = 0; i <= N; i++) {
                    if (!(((TElPDFSignature) FSignatureEntries.getItem(i)).FCalculated)) {
                        currentSig = (TElPDFSignature) FSignatureEntries.getItem(i);
                        break;
                    }
                }
                // With nothing left to calculate, AcroForm, Fields and SigFlags have still been
                // prepared above, and the finally block still runs.
                if (currentSig == null) {
                    return;
                }
                // Empty fields need no handler. All others must have a signing handler, which is
                // prepared before any field is built.
                if (!(currentSig.FEmptyField)) {
                    if (currentSig.getHandler() == null) {
                        throw new EElPDFDocumentError(721157, "Security handler is not assigned");
                    }
                    if (!(currentSig.getHandler().isSignatureHandler())) {
                        throw new EElPDFDocumentError(721162, "Security handler not intended for signing");
                    }
                    currentSig.getHandler().preInitializeSigning(FPDFFile);
                }
                /* Repeated while the OnPrepareSignatureWidget handler clears the flag; each pass adds
                   another field that refers to the same signature value */
                while (true) {
                    // On every pass after the first, the field object and the name are dropped.
                    // The handler may then supply a field; otherwise a new field with a generated
                    // name is made.
                    if (signatureObjects.getCount() > 0) {
                        currentSig.FObject = null;
                        currentSig.setSignatureName("");
                    }
                    // The flag is reset to true before each call, so a handler that does nothing
                    // ends the loop after one field.
                    TSBBoolean.assign(true).fpcDeepCopy(signatureValueExists);
                    if (state.owner.getOnPrepareSignatureWidget().method.method != null) {
                        state.owner.getOnPrepareSignatureWidget().invoke(state.owner,
                                currentSig, signatureValueExists);
                    }
                    // A second pass is refused for MDP signatures, so they always have exactly one
                    // field.
                    if ((signatureObjects.getCount() > 0) && (currentSig.getSignatureType() == 2)) {
                        throw new EElPDFError(721181,
                                "There is only one MDP signature allowed (it should be a first signature over a document)");
                    }
                    TElPDFRef ref;
                    if (currentSig.FObject != null) {
                        /* If signature field exists, use it */
                        signature = ((TElPDFDictionary) currentSig.FObject);
                        // An existing indirect field is added to Fields only if not listed yet,
                        // which keeps Fields free of duplicates. ref stays null, so no Annots
                        // entry is added for it.
                        if ((signature.getParent() instanceof TElPDFIndirect)
                                && !fieldIsPresentInFields(state, fieldsObj, signature)) {
                            ((TElPDFArray) fieldsObj).add(createReference(((TElPDFIndirect) signature.getParent()).getObjNumber(),
                                    ((TElPDFIndirect) signature.getParent()).getGenNumber()));
                        }
                        if (signature.getParent() instanceof TElPDFIndirect) {
                            ((TElPDFIndirect) signature.getParent()).xrefAdd();
                        }
                        ref = null;
                    } else {
                        /* Create a "signature" object in PDF */
                        signature = new TElPDFDictionary(FPDFFile);
                        signature.setRender(true);
                        int[] objNumbers = {objNumber};
                        int[] genNumbers = {genNumber};
                        createIndirectObject(signature, objNumbers, genNumbers);
                        objNumber = objNumbers[0];
                        genNumber = genNumbers[0];
                        ((TElPDFArray) fieldsObj).add(createReference(objNumber, genNumber));
                        // Each new field is listed in Fields and, through ref, later in the page's
                        // Annots. These are two separate references to the same object.
                        int length = (widgets != null) ? widgets.length : 0;
                        widgets = (TElPDFObject[]) ArrayHelper.resizeArray(widgets, new TElPDFObject[length + 1], false, true);
                        ref = createReference(objNumber, genNumber);
                        widgets[length] = ref;
                        currentSig.FObject = signature;
                    }
                    signature.setRender(true);
                    /* If the signature already has a name, use it. If not, generate a new one. */
                    sigName = currentSig.FSignatureName;
                    // For a preserved field, a differing non-empty name overwrites T. An empty
                    // name takes the field's T for this pass without storing it in currentSig.
                    // Matching empty names get a generated name written to both.
                    if (currentSig.FPreserveFieldInfo) {
                        String fieldName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(
                                signature, "T", false));
                        if (ArrayHelper.compareStrings(fieldName, sigName) != 0) {
                            if ((sigName != null) && (sigName.length() > 0)) {
                                SBPDFCore.addStringObjectToDictionary(signature, "T",
                                        SBPDFCore.encodeTextString(sigName),
                                        TPDFStringEncoding.seBinary, true);
                            } else {
                                sigName = fieldName;
                            }
                        } else if ((sigName == null) || (sigName.length() == 0)) {
                            sigName = generateSignatureName(state);
                            currentSig.FSignatureName = sigName;
                            SBPDFCore.addStringObjectToDictionary(signature, "T",
                                    SBPDFCore.encodeTextString(sigName),
                                    TPDFStringEncoding.seBinary, true);
                        }
                    } else {
                        // Without preservation, every existing entry of the field is dropped
                        // before FT, T, TM and TU are written.
                        signature.clear();
                        SBPDFCore.addNameObjectToDictionary(signature, "FT", "Sig");
                        if ((sigName == null) || (sigName.length() == 0)) {
                            sigName = generateSignatureName(state);
                            currentSig.FSignatureName = sigName;
                        }
                        byte[] bs = SBPDFCore.encodeTextString(sigName);
                        TPDFStringEncoding seBinary = TPDFStringEncoding.seBinary;
                        SBPDFCore.addStringObjectToDictionary(signature, "T", bs, seBinary);
                        if (!SBStrUtils.stringIsEmpty(currentSig.FMappingName)) {
                            SBPDFCore.addStringObjectToDictionary(signature, "TM",
                                    SBPDFCore.encodeTextString(currentSig.FMappingName), seBinary);
                        }
                        if (!SBStrUtils.stringIsEmpty(currentSig.FAlternateName)) {
                            SBPDFCore.addStringObjectToDictionary(signature, "TU",
                                    SBPDFCore.encodeTextString(currentSig.FAlternateName), seBinary);
                        }
                    }
                    /* Fill the first empty lock field entry with the signature name */
                    N = currentSig.getLockFields().getCount() - 1;
                    for (int j = 0; j <= N; j++) {
                        String lockField = currentSig.getLockFields().getString(j);
                        if ((lockField == null) || (lockField.length() == 0)) {
                            currentSig.getLockFields().setString(j, sigName);
                            break;
                        }
                    }
                    fieldLock = null;
                    if (currentSig.getSignatureType() == 2) {
                        fieldLock = new TElPDFDictionary(FPDFFile);
                        // An MDP signature always gets a lock entry. An explicit element signature
                        // gets action 1 with P 1. A lock action other than 0xFF is used with the
                        // lock fields. Otherwise action 2 names only this signature's own field.
                        if (currentSig.FExplicitElementSignature) {
                            SBPDF.addFieldMDPActionToDictionary(fieldLock, (short) 1);
                            SBPDFCore.addIntObjectToDictionary(fieldLock, "P", 1);
                        } else if (currentSig.getLockAction() != 0xFF) {
                            SBPDF.addFieldMDPActionToDictionary(fieldLock, currentSig.getLockAction());
                            SBPDF.addFieldMDPFieldsToDictionary(state.owner, fieldLock, currentSig.getLockFields());
                        } else {
                            SBPDF.addFieldMDPActionToDictionary(fieldLock, (short) 2);
                            SBPDF.addFieldMDPFieldsToDictionary(state.owner, fieldLock, currentSig.FSignatureName);
                        }
                    } else if ((currentSig.getSignatureType() == 1) && (currentSig.getLockAction() != 0xFF)) {
                        fieldLock = new TElPDFDictionary(FPDFFile);
                        SBPDF.addFieldMDPActionToDictionary(fieldLock, currentSig.getLockAction());
                        SBPDF.addFieldMDPFieldsToDictionary(state.owner, fieldLock, currentSig.getLockFields());
                        SBPDFCore.addIntObjectToDictionary(fieldLock, "P",
                                signatureAllowedChangesToInt(state, currentSig.getLockAllowedChanges()));
                    }
                    if (fieldLock != null) {
                        SBPDFCore.addNameObjectToDictionary(fieldLock, "Type", "SigFieldLock");
                        fieldLock.setRender(true);
                        int[] objNumbers = {objNumber};
                        int[] genNumbers = {genNumber};
                        createIndirectObject(fieldLock, objNumbers, genNumbers);
                        objNumber = objNumbers[0];
                        genNumber = genNumbers[0];
                        // Any previous Lock entry is removed before the reference to the new lock
                        // dictionary is added.
                        TElPDFObject lockItem = signature.getItemByName("Lock");
                        if (lockItem != null) {
                            signature.remove(lockItem);
                        }
                        SBPDFCore.addReferenceToDictionary(signature, "Lock",
                                createReference(objNumber, genNumber));
                    }
                    /* Preserve the page of the existing field */
                    if (currentSig.FPreserveFieldInfo) {
                        N = state.owner.getEmptySignatureFieldCount() - 1;
                        for (int j = 0; j <= N; j++) {
                            if (state.owner.getEmptySignatureField(j).FAnnotObject == currentSig.FObject) {
                                currentSig.setPage(state.owner.getEmptySignatureField(j).getPage());
                                break;
                            }
                        }
                    }
                    /* No page? Just add it on page 1. */
                    if (currentSig.getPage() < 0) {
                        currentSig.setPage(0);
                    }
                    // An out-of-range page moves to the last one, so page 7 of a 3-page document
                    // becomes page 2. With no pages the index becomes -1, pageInfo and state.Page
                    // end up null, and the widget part is skipped.
                    if (state.owner.getPageInfoCount() <= currentSig.getPage()) {
                        currentSig.setPage(state.owner.getPageInfoCount() - 1);
                    }
                    TElPDFPageInfo pageInfo;
                    if ((currentSig.getPage() >= 0) && (currentSig.getPage() < state.owner.getPageInfoCount())) {
                        pageInfo = state.owner.getPageInfo(currentSig.getPage());
                        state.Page = pageInfo.FPageObj;
                        state.Page = state.Page.getParent();
                        // state.Page is the indirect object holding the page dictionary. A page
                        // stored as a direct object gets no widget, Annots or P entry.
                        if (!(state.Page instanceof TElPDFIndirect)) {
                            state.Page = null;
                        }
                    } else {
                        pageInfo = null;
                        state.Page = null;
                    }
                    // Duplicate Annots references on the page are excluded unless the widget is
                    // placed on several pages. For MDP signatures they are always excluded.
                    if (!(currentSig.getWidgetProps().showOnMoreThanOnePage())
                            || (currentSig.getSignatureType() == 2)) {
                        excludeDuplicateAnnotsReferences(state, state.Page);
                    }
                    // Widget setup needs a page. A preserved field that keeps its existing
                    // appearance is left as it is.
                    if ((state.Page != null) && !((currentSig.FPreserveFieldInfo)
                            && !currentSig.getWidgetProps().FIgnoreExistingAppearance)) {
                        /* An existing field that is not an annotation itself: use its first widget kid */
                        if (currentSig.FPreserveFieldInfo && (ArrayHelper.compareStrings(SBPDFCore.getNameObjectFromDictionary(
                                signature, "Type", "", false), "Annot") != 0)) {
                            // Kids may be a direct array or a reference to one. Only the first kid
                            // of Type Annot is used.
                            TElPDFObject kids = SBPDFCore.getArrayObjectFromDictionary(signature, "Kids", false);
                            if ((kids instanceof TElPDFRef) && (((TElPDFRef) kids).getObj() != null)) {
                                kids = ((TElPDFRef) kids).getObj().getObj();
                            }
                            if (kids instanceof TElPDFArray) {
                                int last = (int) (((TElPDFArray) kids).getCount() - 1L);
                                for (int j = 0; j <= last; j++) {
                                    TElPDFObject kid = ((TElPDFArray) kids).getItem(j);
                                    if ((kid instanceof TElPDFRef) && (((TElPDFRef) kid).getObj() != null)) {
                                        kid = ((TElPDFRef) kid).getObj().getObj();
                                    }
                                    if ((kid instanceof TElPDFDictionary) && (ArrayHelper.compareStrings(
                                            SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) kid, "Type", "", false),
                                            "Annot") == 0)) {
                                        // From here on signature is the widget kid, while
                                        // currentSig.FObject and signatureObjects still hold the
                                        // field. The widget gets Type, F, P, the appearance and
                                        // Rect, and the field gets V.
                                        signature = (TElPDFDictionary) kid;
                                        if (kid.getParent() instanceof TElPDFIndirect) {
                                            ((TElPDFIndirect) kid.getParent()).xrefAdd();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        SBPDFCore.addNameObjectToDictionary(signature, "Type", "Annot", true);
                        SBPDFCore.addNameObjectToDictionary(signature, "Subtype", "Widget", true);
                        // i is the index of currentSig here, set by the search for the first
                        // uncalculated entry, not by the MDP check. This branch applies when a
                        // type 2 signature sits first in the list and the current one comes after
                        // it.
                        if ((i > 0) && (((TElPDFSignature) FSignatureEntries.getItem(0)).FSignatureType == 2)) {
                            if (!(currentSig.FPreserveFieldInfo)) {
                                if (!state.owner.FAdobe8Compatibility) {
                                    SBPDFCore.addIntObjectToDictionary(signature, "F",
                                            encodeWidgetProps(state, currentSig.getWidgetProps()), true);
                                } else {
                                    if (!currentSig.getInvisible()) {
                                        throw new EElPDFSignatureError(721182,
                                                "Current signature settings will make existent MDP signature invalid in Adobe Acrobat 8 and lower. Please either disable compatibility mode (Adobe8Compatibility property) or make signature invisible.");
                                    }
                                    /* Hidden widget for the existing MDP signature */
                                    SBPDFCore.addIntObjectToDictionary(signature, "F", 128, true);
                                }
                            }
                        } else if ((i == 0) || !(currentSig.FPreserveFieldInfo)) {
                            SBPDFCore.addIntObjectToDictionary(signature, "F",
                                    encodeWidgetProps(state, currentSig.getWidgetProps()), true);
                        }
                        // state.Page is non-null here because of the check guarding this block.
                        SBPDFCore.addReferenceToDictionary(signature, "P",
                                createReference(((TElPDFIndirect) state.Page).getObjNumber(),
                                        ((TElPDFIndirect) state.Page).getGenNumber()), true);
                        double offsetX;
                        double offsetY;
                        double right;
                        double top;
                        /* Generate the signature image data. Note, it is only required if the signature is to be shown */
                        if (currentSig.getInvisible()) {
                            createInvisibleSignatureWidgetAppearance(state, signature);
                            offsetX = 0.0;
                            offsetY = 0.0;
                            right = 0.0;
                            top = 0.0;
                        } else {
                            // The widget size is either the explicit values, a fixed 70x70 for
                            // auto size with auto font size, or a square derived from the font
                            // sizes.
                            if (!(currentSig.getWidgetProps().getAutoSize())) {
                                state.WidgetWidth = (double) currentSig.getWidgetProps().getWidthReal();
                                state.WidgetHeight = (double) currentSig.getWidgetProps().getHeightReal();
                            } else if (currentSig.getWidgetProps().getAutoFontSize()) {
                                state.WidgetWidth = 70.0;
                                state.WidgetHeight = 70.0;
                            } else {
                                /* Compute the signature height from the font sizes */
                                int height;
                                if (!(currentSig.getWidgetProps().getUseLegacyVisualStyle())) {
                                    // Example: section text 7.5, title 10 and section title 9 give
                                    // (45 + 20 + 18) * 66 / 59 + 4 = 96.85, rounded up to 97.
                                    height = (int) Math.ceil((currentSig.getWidgetProps().getSectionTextFontSize() * 6.0
                                            + (currentSig.getWidgetProps().getTitleFontSize() * 2.0
                                            + currentSig.getWidgetProps().getSectionTitleFontSize() * 2.0)) * 66.0 / 59.0 + 4.0);
                                } else {
                                    // Legacy style rounds each size up first and adds 8. The same
                                    // sizes give 8*6 + 10*2 + 9*2 + 8 = 94.
                                    height = (int) (Math.ceil(currentSig.getWidgetProps().getSectionTextFontSize()) * 6.0
                                            + (Math.ceil(currentSig.getWidgetProps().getTitleFontSize()) * 2.0
                                            + Math.ceil(currentSig.getWidgetProps().getSectionTitleFontSize()) * 2.0)) + 8;
                                }
                                state.WidgetHeight = height;
                                state.WidgetWidth = state.WidgetHeight;
                            }
                            state.WidgetRotate = currentSig.getWidgetProps().getRotate();
                            if (currentSig.getWidgetProps().getAutoRotate()) {
                                // AutoRotate cancels the page rotation. Rotate 0 on a page turned
                                // by 90 gives 270, and rotate 90 on a page turned by 270 gives
                                // 180.
                                state.WidgetRotate = (state.WidgetRotate + (360 - pageInfo.getRotate())) % 360;
                            }
                            // At 90 or 270 degrees the widget's width and height trade places.
                            if (state.WidgetRotate % 180 == 90) {
                                double swap = state.WidgetWidth;
                                state.WidgetWidth = state.WidgetHeight;
                                state.WidgetHeight = swap;
                            }
                            // The existing field's size is applied after the swap, so it is used
                            // as stored, unrotated.
                            if ((currentSig.FPreserveFieldInfo)
                                    && (currentSig.getWidgetProps().getAutoSize() && (currentSig.getWidgetProps().getUseExistingSize()))) {
                                N = state.owner.getEmptySignatureFieldCount() - 1;
                                for (int j = 0; j <= N; j++) {
                                    if (state.owner.getEmptySignatureField(j).FAnnotObject == currentSig.FObject) {
                                        state.WidgetWidth = state.owner.getEmptySignatureField(j).getWidth();
                                        state.WidgetHeight = state.owner.getEmptySignatureField(j).getHeight();
                                        break;
                                    }
                                }
                            }
                            // pageURX and pageURY bound the anchored positions. They come from the
                            // crop box when one is set, else from the page size.
                            double pageURX;
                            double pageURY;
                            if (!pageInfo.cropBoxEmpty()) {
                                pageURX = pageInfo.getCropURX();
                                pageURY = pageInfo.getCropURY();
                            } else {
                                pageURX = pageInfo.getWidth();
                                pageURY = pageInfo.getHeight();
                            }
                            /* Until the swap below, offsetX holds the vertical offset and offsetY the horizontal one */
                            TSBPDFWidgetPositionAnchor a;
                            if (!currentSig.getWidgetProps().getAutoPos()) {
                                a = currentSig.getWidgetProps().getPositionAnchor();
                                // The user X offset goes into offsetY and the user Y offset into
                                // offsetX. The swap further down puts them back, except for a
                                // non-default anchor on a page turned by 90 or 270 degrees.
                                offsetY = currentSig.getWidgetProps().getOffsetXReal();
                                offsetX = currentSig.getWidgetProps().getOffsetYReal();
                            } else if (!currentSig.getWidgetProps().getAutoRotate()) {
                                a = TSBPDFWidgetPositionAnchor.ppaDefault;
                                double pageTop;
                                if (!pageInfo.cropBoxEmpty()) {
                                    // Automatic placement without AutoRotate computes lower-left
                                    // coordinates directly, 55 units from the right edge and 45
                                    // from the top. For example, a 612x792 page and a 100x100
                                    // widget give x = 457, y = 647. A page smaller than the widget
                                    // plus margins clamps to 0.
                                    offsetY = SBUtils.max(0.0,
                                            (int) ArrayHelper.round(pageInfo.getCropURX()) - state.WidgetWidth - 55.0);
                                    pageTop = (int) ArrayHelper.round(pageInfo.getCropURY());
                                } else {
                                    offsetY = SBUtils.max(0.0, pageInfo.getWidth() - state.WidgetWidth - 55.0);
                                    pageTop = pageInfo.getHeight();
                                }
                                offsetX = SBUtils.max(0.0, pageTop - state.WidgetHeight - 45.0);
                            } else {
                                // With AutoRotate the same 55 and 45 margins are given as offsets
                                // from the top-right anchor, which the rotation switch then
                                // remaps.
                                a = TSBPDFWidgetPositionAnchor.ppaTopRight;
                                offsetX = 45.0;
                                offsetY = 55.0;
                            }
                            /* Adjust the anchor, or the offsets, to the page rotation */
                            switch (a.fpcOrdinal()) {
                                case 1:
                                    switch (pageInfo.getRotate()) {
                                        case 90:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomRight;
                                            break;
                                        case 180:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopRight;
                                            break;
                                        case 270:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopLeft;
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (pageInfo.getRotate()) {
                                        case 90:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopRight;
                                            break;
                                        case 180:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopLeft;
                                            break;
                                        case 270:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomLeft;
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (pageInfo.getRotate()) {
                                        case 90:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomLeft;
                                            break;
                                        case 180:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomRight;
                                            break;
                                        case 270:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopRight;
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (pageInfo.getRotate()) {
                                        case 90:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopLeft;
                                            break;
                                        case 180:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomLeft;
                                            break;
                                        case 270:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomRight;
                                            break;
                                    }
                                    break;
                                case 5:
                                    switch (pageInfo.getRotate()) {
                                        case 90:
                                            offsetX = -offsetX;
                                            break;
                                        case 180:
                                            offsetY = -offsetY;
                                            offsetX = -offsetX;
                                            break;
                                        case 270:
                                            offsetY = -offsetY;
                                            break;
                                    }
                                    break;
                            }
                            /* The offsets stay swapped only for a non-default anchor on a page turned by 90 or 270 degrees */
                            if ((a.fpcOrdinal() == 0) || (pageInfo.getRotate() % 180 != 90)) {
                                double swap = offsetX;
                                offsetX = offsetY;
                                offsetY = swap;
                            }
                            /* Turn the offsets into a position relative to the page's lower left corner */
                            switch (a.fpcOrdinal()) {
                                case 2:
                                    offsetX = SBUtils.max(0.0, pageURX - state.WidgetWidth - offsetX);
                                    break;
                                case 3:
                                    offsetY = SBUtils.max(0.0, pageURY - state.WidgetHeight - offsetY);
                                    break;
                                case 4:
                                    offsetX = SBUtils.max(0.0, pageURX - state.WidgetWidth - offsetX);
                                    offsetY = SBUtils.max(0.0, pageURY - state.WidgetHeight - offsetY);
                                    break;
                                case 5:
                                    // For example, pageURX 612, width 100 and offsetX 10 give (612
                                    // - 100) * 0.5 + 10 = 266.
                                    offsetX = SBUtils.max(0.0, (pageURX - state.WidgetWidth) * 0.5 + offsetX);
                                    offsetY = SBUtils.max(0.0, (pageURY - state.WidgetHeight) * 0.5 + offsetY);
                                    break;
                            }
                            // Rect is given as lower-left and upper-right corners. For an
                            // invisible signature all four values are 0.
                            right = state.WidgetWidth + offsetX;
                            top = state.WidgetHeight + offsetY;
                            createSignatureWidgetAppearance(state, currentSig, signature);
                            if (!(currentSig.FPreserveFieldInfo)) {
                                SBPDFCore.addStringObjectToDictionary(signature, "DA",
                                        SBUtils.bytesOfString("/Helv 0 Tf 0 g "), TPDFStringEncoding.seBinary);
                            }
                            if (signature.getItemByName("MK") == null) {
                                TElPDFDictionary mk = new TElPDFDictionary(FPDFFile);
                                mk.setRender(true);
                                signature.add(SBUtils.bytesOfString("MK"), mk);
                            }
                        }
                        /* Add the widget to its page. An invisible signature gets no widget there
                           unless option 2 is set. */
                        if ((!currentSig.getInvisible()) || ((currentSig.getOptions() & 2) == 2)) {
                            // Only a newly created field, the one with ref set, is appended to the
                            // page's Annots. An existing field is not appended.
                            if ((ref != null) && (state.Page != null)) {
                                annots = ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).getItemByName("Annots");
                                // An Annots reference with no object behind it is dropped, and a
                                // new direct array is created.
                                if ((annots instanceof TElPDFRef) && (((TElPDFRef) annots).getObj() == null)) {
                                    ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).removeItemByName("Annots");
                                    annots = null;
                                }
                                if (annots == null) {
                                    annots = new TElPDFArray(FPDFFile);
                                    ((TElPDFArray) annots).add(ref);
                                    ((TElPDFArray) annots).setRender(true);
                                    ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).add(SBUtils.bytesOfString("Annots"), annots);
                                } else {
                                    /* The page gets a direct copy of a referenced Annots array */
                                    if ((annots instanceof TElPDFRef) && (((TElPDFRef) annots).getObj() != null)) {
                                        // An Annots reference to something other than an array is
                                        // replaced by a new empty array before the widget is
                                        // added.
                                        TElPDFObject annotsObj = ((TElPDFRef) annots).getObj().getObj();
                                        if (!(annotsObj instanceof TElPDFArray)) {
                                            annots = new TElPDFArray(FPDFFile);
                                        } else {
                                            annots = ((TElPDFArray) annotsObj).createCopy();
                                        }
                                        ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).removeItemByName("Annots");
                                        ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).add(SBUtils.bytesOfString("Annots"), annots);
                                    }
                                    if (annots instanceof TElPDFArray) {
                                        ((TElPDFArray) annots).add(ref);
                                        ((TElPDFArray) annots).setRender(true);
                                        if ((annots.getParent() != null) && (annots.getParent() instanceof TElPDFIndirect)) {
                                            ((TElPDFIndirect) ((TElPDFArray) annots).getParent()).xrefAdd();
                                        }
                                    }
                                }
                                if (annots instanceof TElPDFArray) {
                                    ((TElPDFArray) annots).setBetween(SBUtils.bytesOfString(AnsiString.of(" ").toString()));
                                }
                            } else if (state.Page != null) {
                                annots = ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).getItemByName("Annots");
                                if ((annots instanceof TElPDFRef) && (((TElPDFRef) annots).getObj() != null)) {
                                    TElPDFObject annotsObj = ((TElPDFRef) annots).getObj().getObj();
                                    TElPDFObject annotsCopy;
                                    if (!(annotsObj instanceof TElPDFArray)) {
                                        annotsCopy = new TElPDFArray(FPDFFile);
                                    } else {
                                        annotsCopy = ((TElPDFArray) annotsObj).createCopy();
                                    }
                                    ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).removeItemByName("Annots");
                                    ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).add(SBUtils.bytesOfString("Annots"), annotsCopy);
                                    ((TElPDFArray) annotsCopy).setBetween(SBUtils.bytesOfString(AnsiString.of(" ").toString()));
                                }
                            }
                        }
                        // A preserved field with automatic position keeps its Rect. Every other
                        // widget gets a fresh Rect, with the old one removed first.
                        if (!(currentSig.FPreserveFieldInfo) || !(currentSig.getWidgetProps().getAutoPos())) {
                            if (signature.getItemByName("Rect") != null) {
                                signature.removeItemByName("Rect");
                            }
                            SBPDFCore.addRealRectangleObjectToDictionary(signature, "Rect", offsetX, offsetY, right, top);
                        }
                        ((TElPDFIndirect) state.Page).xrefAdd();
                    }
                    /* Add the widget to the pages mentioned in PagesToPlaceOn */
                    if (currentSig.getWidgetProps().showOnMoreThanOnePage()) {
                        // annotsArrays records the arrays already given the widget, so an array
                        // reached from several pages gets it only once.
                        ArrayList annotsArrays = new ArrayList();
                        try {
                            annots = ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).getItemByName("Annots");
                            if ((annots instanceof TElPDFRef) && (((TElPDFRef) annots).getObj() != null)) {
                                annotsArrays.add(((TElPDFRef) annots).getObj().getObj());
                            }
                            N = state.owner.getPageInfoCount() - 1;
                            for (int j = 0; j <= N; j++) {
                                if (currentSig.getWidgetProps().getPagesToPlaceOn(j)) {
                                    TElPDFObject page = state.owner.getPageInfo(j).FPageObj.getParent();
                                    if ((state.Page != page) && (page instanceof TElPDFIndirect)) {
                                        // Only a new field is added to other pages. Every listed
                                        // page other than the main one is still passed to xrefAdd.
                                        if (ref != null) {
                                            TElPDFObject pageAnnots = ((TElPDFDictionary) ((TElPDFIndirect) page).getObj()).getItemByName("Annots");
                                            if (pageAnnots != null) {
                                                if ((pageAnnots instanceof TElPDFRef) && (((TElPDFRef) pageAnnots).getObj() != null)) {
                                                    TElPDFObject annotsObj = ((TElPDFRef) pageAnnots).getObj().getObj();
                                                    if (!(annotsObj instanceof TElPDFArray)) {
                                                        pageAnnots = new TElPDFArray(FPDFFile);
                                                    } else {
                                                        pageAnnots = ((TElPDFArray) annotsObj).createCopy();
                                                    }
                                                    ((TElPDFDictionary) ((TElPDFIndirect) page).getObj()).removeItemByName("Annots");
                                                    ((TElPDFDictionary) ((TElPDFIndirect) page).getObj()).add(SBUtils.bytesOfString("Annots"), pageAnnots);
                                                }
                                                /* An Annots array shared between pages gets the widget only once */
                                                int index = annotsArrays.indexOf(pageAnnots);
                                                if ((pageAnnots instanceof TElPDFArray) && (index < 0)) {
                                                    ((TElPDFArray) pageAnnots).add(ref);
                                                    ((TElPDFArray) pageAnnots).setRender(true);
                                                    if ((pageAnnots.getParent() != null) && (pageAnnots.getParent() instanceof TElPDFIndirect)) {
                                                        ((TElPDFIndirect) ((TElPDFArray) pageAnnots).getParent()).xrefAdd();
                                                    }
                                                    annotsArrays.add(pageAnnots);
                                                }
                                            } else {
                                                /* Add a fresh new array to the page */
                                                pageAnnots = new TElPDFArray(FPDFFile);
                                                ((TElPDFArray) pageAnnots).add(ref);
                                                ((TElPDFArray) pageAnnots).setRender(true);
                                                ((TElPDFDictionary) ((TElPDFIndirect) page).getObj()).add(SBUtils.bytesOfString("Annots"), pageAnnots);
                                            }
                                            if (pageAnnots instanceof TElPDFArray) {
                                                ((TElPDFArray) pageAnnots).setBetween(SBUtils.bytesOfString(AnsiString.of(" ").toString()));
                                            }
                                        }
                                        ((TElPDFIndirect) page).xrefAdd();
                                    }
                                }
                            }
                        } finally {
                            Object[] os = {annotsArrays};
                            SBUtils.freeAndNil(os);
                        }
                    }
                    // Every pass adds its field here, including passes that continue the loop.
                    signatureObjects.add(currentSig.FObject);
                    // A non-MDP signature whose handler cleared the flag goes round again. Its
                    // field is already in signatureObjects, so the value created on the final pass
                    // is referenced from every field. MDP signatures always stop after one pass.
                    if ((currentSig.getSignatureType() != 2) && !TSBBoolean.assign(signatureValueExists)) {
                        continue;
                    }
                    // A signature created as an empty field gets no signature value.
                    if (!currentSig.FEmptyField) {
                        /* The signature value dictionary, referenced from every field collected above */
                        TElPDFDictionary signatureValue = new TElPDFDictionary(FPDFFile);
                        signatureValue.setRender(true);
                        setupSignatureInfo(state, currentSig, signatureValue);
                        int[] objNumbers = {objNumber};
                        int[] genNumbers = {genNumber};
                        createIndirectObject(signatureValue, objNumbers, genNumbers);
                        int valueObjNumber = objNumbers[0];
                        int valueGenNumber = genNumbers[0];
                        // All fields from all passes refer to the same value object.
                        N = signatureObjects.getCount() - 1;
                        for (int j = 0; j <= N; j++) {
                            ((TElPDFDictionary) signatureObjects.getItem(j)).add(SBUtils.bytesOfString(AnsiString.of("V").toString()),
                                    createReference(valueObjNumber, valueGenNumber));
                        }
                        if (currentSig.getSignatureType() == 1) {
                            currentSig.clearByteRanges();
                        } else if (currentSig.getSignatureType() == 2) {
                            // obj still holds the Root dictionary taken at the start, and nothing
                            // in between reassigns it. DocMDP lands in Root's Perms only because
                            // of that, so keep obj untouched in the code above.
                            TElPDFDictionary perms = SBPDFCore.getDictionaryObjectFromDictionary((TElPDFDictionary) obj,
                                    "Perms", false);
                            if (perms == null) {
                                TElPDFDictionary newPerms = new TElPDFDictionary(FPDFFile);
                                newPerms.add(SBUtils.bytesOfString("DocMDP"), createReference(valueObjNumber, valueGenNumber));
                                newPerms.setRender(true);
                                ((TElPDFDictionary) obj).add(SBUtils.bytesOfString("Perms"), newPerms);
                            } else {
                                perms.add(SBUtils.bytesOfString("DocMDP"), createReference(valueObjNumber, valueGenNumber));
                                perms.setRender(true);
                            }
                            /* Some annotations could be unnamed. Name them. */
                            N = state.owner.getPageInfoCount() - 1;
                            for (int j = 0; j <= N; j++) {
                                TElPDFObject pageAnnots = state.owner.getPageInfo(j).FPageObj.getItemByName("Annots");
                                if ((pageAnnots instanceof TElPDFRef) && (((TElPDFRef) pageAnnots).getObj() != null)) {
                                    pageAnnots = ((TElPDFRef) pageAnnots).getObj().getObj();
                                }
                                if (pageAnnots instanceof TElPDFArray) {
                                    int last = (int) (((TElPDFArray) pageAnnots).getCount() - 1L);
                                    for (int k = 0; k <= last; k++) {
                                        TElPDFObject annot = ((TElPDFArray) pageAnnots).getItem(k);
                                        if ((annot instanceof TElPDFRef) && (((TElPDFRef) annot).getObj() != null)) {
                                            annot = ((TElPDFRef) annot).getObj().getObj();
                                        }
                                        if ((annot instanceof TElPDFDictionary)
                                                && (ArrayHelper.compareStrings(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) annot,
                                                "FT", "", false), "Sig") != 0)) {
                                            byte[] annotName = SBPDFCore.getStringObjectFromDictionary((TElPDFDictionary) annot,
                                                    "NM", false);
                                            if ((annotName != null) && (annotName.length != 0)) {
                                                continue;
                                            }
                                            TElPDFString nameString = SBPDFCore.addStringObjectToDictionary((TElPDFDictionary) annot,
                                                    "NM", SBUtils.bytesOfString(SBUtils.generateGUID()),
                                                    TPDFStringEncoding.seBinary);
                                            if (((TElPDFDictionary) annot).getParent() instanceof TElPDFIndirect) {
                                                ((TElPDFIndirect) ((TElPDFDictionary) annot).getParent()).xrefAdd();
                                            }
                                            // The new NM string goes through encryptCallback only
                                            // when the document is signed and encrypted, or was
                                            // decrypted.
                                            if (state.owner.FSignAndEncrypt || state.owner.FDecrypted) {
                                                state.owner.encryptCallback(nameString);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            } finally {
                // signatureObjects, the encoding table and sigName are released on normal exit, on
                // early return and on exceptions.
                Object[] os = {signatureObjects};
                SBUtils.freeAndNil(os);
                int[][] encodingDiff = new int[1][];
                ArrayHelper.initIntArrays(encodingDiff, 0);
                encodingDiff[0] = state.EncodingDiff;
                SBUtils.releaseArray(encodingDiff, 0);
                state.EncodingDiff = encodingDiff[0];
                String[] names = new String[1];
                ArrayHelper.initStrings(names, 0);
                names[0] = sigName;
                SBUtils.releaseString(names);
            }
        } catch (Throwable e) {
            // Every throwable, checked or not, leaves through rethrow.
            throw rethrow(e);
        }
    }
    
	/**
	 * Writes pending removals and updates of attached files into the PDF structures. Returns true
	 * when any attachment was removed or rewritten, or when the catalog is missing.
	 */
	public final boolean refreshAttachedFiles() 
	{
		try
		{
		boolean refreshAttachedFiles = false;
		byte[] buffer = new byte[0];
		int I;
		int I2;
		int Pos;
		int ObjNum = 0, ObjGen = 0;
		boolean IsCreated;
		ArrayList Kids;
		TElPDFArray _NameArr;
		TElPDFDictionary NewNames;
		TElPDFObject TempObj;
		TElPDFObject TempObj2;
		int T;
		String CurName = "";

		TElPDFDictionary EF;
		int EFObjNum = 0, EFObjGen = 0;
		boolean IsEFCreated;
		boolean IsEFDictCreated;
		TElPDFDictionary CurEF;

		short Relationship;
		String RelationshipStr = "";

		TElPDFStream Stream;
		boolean IsStreamCreated;
		TElPDFDictionary Params;
		boolean IsParamsCreated;

		try
		{
			for (I2 = 0; (I2 <= (FRemovedAttachedFiles.getCount() - 1)); ++I2)
			{
                _NameArr = ((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj;
				if (_NameArr != null)
				{
					// The names array holds key/value pairs, so Pos counts pairs: with 6 items,
					// Pos runs 0..2 and Pos 2 reads the key at 4 and the value at 5.
					for (Pos = 0; Pos <= (_NameArr.getCount() / 2 - 1); ++Pos)
					{
                        TempObj2 = ((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj.getItem((Pos << 1) + 1);
                        
						if (TempObj2 instanceof TElPDFRef)
                        	TempObj = ((TElPDFRef)TempObj2).getObj() != null ? ((TElPDFRef)TempObj2).getObj().getObj() : null;
                        else
                        	TempObj = TempObj2;

						if (((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FAttObj == TempObj)
						{
							// Removing the corresponding embedded file first
							TempObj = ((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FAttObj.getItemByName("EF");
							// The EF entry is dropped only when it is a reference; a direct EF
							// dictionary stays in the filespec.
							if (TempObj instanceof TElPDFRef)
								((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FAttObj.remove(TempObj);

							// The stream and the filespec are removed from the file's root list
							// only if they are found there.
							int tempIndex = FPDFFile.getRootObjectIndex(((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FStreamObj);
							if (tempIndex >= 0)
                            {
                                try
                                {
                                    FPDFFile.getRoot().remove(FPDFFile.getRoot().getItem(tempIndex));
                                }
                                catch (Exception ex)
                                {
                                    // The handler decides whether the error propagates; otherwise
                                    // a failed root removal is ignored and cleanup continues.
                                    if (SBBaseClasses.defaultExceptionHandler(ex, this.getInternalObjectID()))
                                        throw ex;
                                }
                            }

							// The key is fetched while the value is still at index (Pos << 1) + 1,
							// before either removal can shift the array; both are removed by
							// object, never by index.
							TempObj = ((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj.getItem(Pos << 1);
							((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj.remove(TempObj);
							((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj.remove(TempObj2);
							((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj.setRender(true);
					
							TempObj2 = ((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FNamesObj;

							// Walk up to the enclosing indirect object and re-add it to the xref,
							// so the changed names array is written again.
							while (TempObj2.getParent() != null && !(TempObj2 instanceof TElPDFIndirect))
								TempObj2 = TempObj2.getParent();

							if (TempObj2 instanceof TElPDFIndirect)
								((TElPDFIndirect)TempObj2).xrefAdd();

							tempIndex = FPDFFile.getRootObjectIndex(((TElPDFFileAttachment)FRemovedAttachedFiles.getItem(I2)).FAttObj);
							if (tempIndex >= 0)
                            {
                                try
                                {
                                    FPDFFile.getRoot().remove(FPDFFile.getRoot().getItem(tempIndex));
                                }
                                catch (Exception ex)
                                {
                                    if (SBBaseClasses.defaultExceptionHandler(ex, this.getInternalObjectID()))
                                        throw ex;
                                }
                            }
							refreshAttachedFiles = true;
							// A removed attachment is matched at most once; the scan of its names
							// array stops at the first hit.
							break;
						}
					}
				}
			}
		for (I = 0; I <= (FAttachedFiles.getCount() - 1); ++I)
		{
			// An attachment is rewritten when it is marked modified or has never been placed in a
			// names tree.
			if (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FModified ||
				(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FNamesObj == null))
			{
				// Updating the embedded file first
				Stream = ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FStreamObj;
				if (Stream != null)
				{
					// The stream body is replaced with raw bytes and compressed again below, so
					// the old filter, length and decode entries would describe data that is no
					// longer there.
					Stream.getDict().removeItemByName("Filter");
					Stream.getDict().removeItemByName("DL");
					Stream.getDict().removeItemByName("DecodeParms");
					IsStreamCreated = true;
				}
				else
				{
					IsStreamCreated = false;
					Stream = SBPDFCore.createStream(FPDFFile);
					Stream.getDict().setRender(true);
					((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FStreamObj = Stream;
				}
				// The buffer is sized to the whole data stream, and the position is reset so the
				// read starts at the beginning.
				buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[(int)SBStreams.streamSize(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FDataStream)], false, true);
				((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FDataStream.setPosition(0);
                
                // Single-element holder acting as an out parameter, since streamRead may hand back
                // a different array.
                byte[][] holder = new byte[1][];
                ArrayHelper.initBytesElement(holder, 0);
                holder[0] = buffer;
                
				SBStreams.streamRead(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FDataStream, holder);
                buffer = holder[0];
                
				Stream.setCR2(SBUtils.bytesOfString(FPDFFile.getNewLine()));
				Stream.setStream(buffer);
				Stream.getDict().addName("Subtype", ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FSubType, true);
				TempObj = Stream.getDict().getItemByName("Params");
				if (TempObj instanceof TElPDFRef && ((TElPDFRef)TempObj).getObj() != null)
				{
					TempObj = ((TElPDFRef) TempObj).getObj().getObj();
				}

				if (!(TempObj instanceof TElPDFDictionary))
				{
					IsParamsCreated = false;
					Params = new TElPDFDictionary(FPDFFile);
					Params.setRender(true);
				}
				else
				{
					IsParamsCreated = true;
					Params = (TElPDFDictionary)TempObj;
				}

				Params.addInt("Size", ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getSize(), true);
				// Bit 2 of FAssemblyOptions is passed to encodePDFDate for both dates.
				Params.addString("CreationDate", SBPDFCore.encodePDFDate(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getCreationDate(), (((FAssemblyOptions) & (2)) == 2)), TPDFStringEncoding.seBinary, true);
				Params.addString("ModDate", SBPDFCore.encodePDFDate(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getModificationDate(), (((FAssemblyOptions) & (2)) == 2)), TPDFStringEncoding.seBinary, true);
				Params.addString("CheckSum", ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getMD5Checksum(), TPDFStringEncoding.seHexadecimal, true);
				if (Params.getParent() instanceof TElPDFIndirect)
				{
					((TElPDFIndirect)Params.getParent()).xrefAdd();
				}

				// A Params dictionary that already existed is already linked from the stream and
				// is not added again.
				if (!IsParamsCreated)
				{
					Stream.getDict().add(SBUtils.bytesOfString("Params"), Params);
				}

				// Writing the stream
				SBPDFCore.compressStream(Stream, false);

				// A new stream gets a fresh indirect object, and its numbers are used for the EF
				// references below.
				if (!IsStreamCreated)
				{
                    int[] ObjNumHolder = new int[]{ObjNum};
                    int[] ObjGenHolder = new int[]{ObjGen}; 
					createIndirectObject(Stream, ObjNumHolder, ObjGenHolder);
                    ObjNum = ObjNumHolder[0];
                    ObjGen = ObjGenHolder[0];
				}
				else if (!(Stream.getParent() instanceof TElPDFIndirect))
				{
					// -1 marks a stream that is not an indirect object, so no reference can be
					// built; the EF dictionary then gets no F or UF entry.
					ObjNum = -1;
					ObjGen = -1;
				}
				else
				{
					ObjNum = ((TElPDFIndirect)Stream.getParent()).getObjNumber();
					ObjGen = ((TElPDFIndirect)Stream.getParent()).getGenNumber();
					((TElPDFIndirect)Stream.getParent()).xrefAdd();
				}

				// Here is the embedded file

				CurEF = ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FAttObj;
				if (CurEF != null)
				{
					IsEFCreated = true;
				}
				else
				{
					IsEFCreated = false;
					CurEF = new TElPDFDictionary(FPDFFile);
					CurEF.setRender(true);
				}

				if ((((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FFilename != null) && (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FFilename.length() > 0))
				{
					CurEF.addString("F", ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FFilename, TPDFStringEncoding.seBinary, true);
				}

				if ((((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename != null) && (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename.length() > 0))
				{
					// Without a plain filename, the Unicode name, encoded as a text string, also
					// fills F.
					if ((((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FFilename == null) || (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FFilename.length() == 0))
					{
						CurEF.addString("F", SBPDFCore.encodeTextString(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename), TPDFStringEncoding.seBinary, true);
					}

					CurEF.addString("UF", SBPDFCore.encodeTextString(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename), TPDFStringEncoding.seBinary, true);
				}

				Relationship = ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getAssociatedFileRelationship();
                
                // Codes 1 to 4 map to fixed relationship names and 5 takes the custom name. Any
                // other value yields an empty string, which removes AFRelationship from an
                // existing filespec.
                if (Relationship >= 1)
                {
                    if (Relationship == 1)
                    {
                        RelationshipStr = "Source";
                    }
                    else if (Relationship == 2)
                    {
                        RelationshipStr = "Data";
                    }
                    else if (Relationship == 3)
                    {
                        RelationshipStr = "Alternative";
                    }
                    else if (Relationship == 4)
                    {
                        RelationshipStr = "Supplement";
                    }
                    else if (Relationship == 5)
                    {
                        RelationshipStr =
                            ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getAssociatedFileRelationshipName();
                    }
                    else
                    {
                        RelationshipStr = "";
                    }
                }
                else
                {
                    RelationshipStr = "";
                }

				if ((RelationshipStr != null) && (RelationshipStr.length() > 0))
				{
					CurEF.addName("AFRelationship", RelationshipStr, true);
				}
				else if (IsEFCreated)
				{
					CurEF.removeItemByName("AFRelationship");
				}
					
				CurEF.addString("Desc", SBPDFCore.encodeTextString(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FDescription), TPDFStringEncoding.seBinary, true);

				CurEF.addName("Type", "Filespec", true);
				
				EF = CurEF;
				TempObj = EF.getItemByName("EF");
				if (TempObj instanceof TElPDFRef && ((TElPDFRef)TempObj).getObj() != null)
				{
					TempObj = ((TElPDFRef)TempObj).getObj().getObj();
				}
				if (!(TempObj instanceof TElPDFDictionary))
				{
					IsEFDictCreated = false;
					EF = new TElPDFDictionary(FPDFFile);
					EF.setRender(true);
				}
				else
				{
					IsEFDictCreated = true;
					EF = (TElPDFDictionary)TempObj;
				}
				// F and UF in the EF dictionary are added only when absent, and both point at the
				// same stream object; existing entries are kept as they are.
				if ((ObjNum >= 0) && (ObjGen >= 0))
				{
                    TempObj = EF.getItemByName("F");

                    if (TempObj == null)
					{
						SBPDFCore.addReferenceToDictionary(EF, "F", createReference(ObjNum, ObjGen));
					}

                    TempObj = EF.getItemByName("UF");
					if (TempObj == null)
					{
						if ((((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename != null) && (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FUnicodeFilename.length() > 0))
						{
							SBPDFCore.addReferenceToDictionary(EF, "UF", createReference(ObjNum, ObjGen));
						}
					}
				}

				if (!IsEFDictCreated)
				{
					CurEF.add(SBUtils.bytesOfString("EF"), EF);
				}

				if (!IsEFCreated)
				{
                    int[] EFObjNumHolder = new int[]{EFObjNum};
                    int[] EFObjGenHolder = new int[]{EFObjGen}; 
					createIndirectObject(CurEF, EFObjNumHolder, EFObjGenHolder);
                    EFObjNum = EFObjNumHolder[0];
                    EFObjGen = EFObjGenHolder[0];
				}
				else if (!(CurEF.getParent() instanceof TElPDFIndirect))
				{
					EFObjNum = -1;
					EFObjGen = -1;
				}
				else
				{
					EFObjNum = ((TElPDFIndirect)CurEF.getParent()).getObjNumber();
					EFObjGen = ((TElPDFIndirect)CurEF.getParent()).getGenNumber();
					((TElPDFIndirect)CurEF.getParent()).xrefAdd();
				}

                // The filespec reference is appended to the AF array of the associated object,
                // creating the array when it is missing or is not an array.
                if (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).
                    getAssociatedFilePDFObject() != null)
   	        	{
					TempObj = ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).
                        getAssociatedFilePDFObject().getItemByName("AF");
					if (TempObj instanceof TElPDFRef &&
						((TElPDFRef)TempObj).getObj() != null)
					{
						TempObj = ((TElPDFRef)TempObj).getObj().getObj();
					}

					TElPDFArray afArray;
					
					if (!(TempObj instanceof TElPDFArray))
					{
						afArray = new TElPDFArray(FPDFFile);
                        afArray.setRender(true);
						((TElPDFFileAttachment)FAttachedFiles.getItem(I)).
							getAssociatedFilePDFObject().add("AF", afArray);
					}
					else
					{
						afArray = (TElPDFArray)TempObj;
					}

					if ((EFObjNum >= 0) && (EFObjGen >= 0))
					{
						afArray.add(createReference(EFObjNum, EFObjGen));	
					}

					if (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).
                        getAssociatedFilePDFObject().getParent() instanceof TElPDFIndirect)
					{
						((TElPDFIndirect)((TElPDFFileAttachment)
                            FAttachedFiles.getItem(I)).getAssociatedFilePDFObject().getParent()).xrefAdd();
					}
                }

				// Here is the name registry, it is managed in the Document object

				TempObj = getDocumentNameDictionary();
				// With no Names dictionary, one is created as an indirect object and linked from
				// the catalog. With no catalog, the remaining attachments are left unprocessed and
				// the method still returns true.
				if (TempObj == null)
				{
					TempObj2 = getDocumentCatalog();

					if (TempObj2 == null)
					{
						refreshAttachedFiles = true;
						break;
					}

					NewNames = new TElPDFDictionary(FPDFFile);
					NewNames.setRender(true);

                    int[] ObjNumHolder = new int[]{ObjNum};
                    int[] ObjGenHolder = new int[]{ObjGen}; 
                    
					createIndirectObject(NewNames, ObjNumHolder, ObjGenHolder);
                    ObjNum = ObjNumHolder[0];
                    ObjGen = ObjGenHolder[0];

					TempObj = NewNames;

					((TElPDFDictionary)TempObj2).add(SBUtils.bytesOfString("Names"), createReference(ObjNum, ObjGen));
					if (TempObj2.getParent() instanceof TElPDFIndirect)
					{
						((TElPDFIndirect)TempObj2.getParent()).xrefAdd();
					}
				}


				// EmbeddedFiles may be a direct dictionary or a reference to one; anything else
				// leaves NewNames null and the attachment is not registered in the tree.
				TempObj2 = ((TElPDFDictionary)TempObj).getItemByName("EmbeddedFiles");
				if (TempObj2 != null)
				{
					IsCreated = false;
                    if (TempObj2 instanceof TElPDFRef &&
						((TElPDFRef)TempObj2).getObj() != null)
					{
						TempObj2 = ((TElPDFRef)TempObj2).getObj().getObj();
                        if (TempObj2 instanceof TElPDFDictionary)
                        {
                            NewNames = (TElPDFDictionary)TempObj2;
                        }
                        else
                        {
                            NewNames = null;
                        }
					}
					else if (TempObj2 instanceof TElPDFDictionary)
					{
						NewNames = (TElPDFDictionary)TempObj2;
					}
					else
					{
						NewNames = null;
					}
				}
				else
				{
					NewNames = new TElPDFDictionary(FPDFFile);
					NewNames.setRender(true);

                    int[] ObjNumHolder = new int[]{ObjNum};
                    int[] ObjGenHolder = new int[]{ObjGen}; 
                    
					createIndirectObject(NewNames, ObjNumHolder, ObjGenHolder);
                    ObjNum = ObjNumHolder[0];
                    ObjGen = ObjGenHolder[0];

					SBPDFCore.addReferenceToDictionary((TElPDFDictionary)TempObj, "EmbeddedFiles", createReference(ObjNum, ObjGen));
					((TElPDFDictionary)TempObj).setRender(true);
                    
					if (((TElPDFDictionary)TempObj).getParent() instanceof TElPDFIndirect)
					{
						((TElPDFIndirect)((TElPDFDictionary)TempObj).getParent()).xrefAdd();
					}
					IsCreated = true;
				}

				if (NewNames != null)
				{
                    // In the flattened tree, prefer the last leaf that already has a Names array,
                    // then the last leaf without Kids, and finally the first node.
                    Kids = expandKids(NewNames);
                    try
                    {
                        NewNames = null;
                        for (T = Kids.getCount() - 1; T >= 0; --T)
                        {
                            if (((TElPDFDictionary)Kids.getItem(T)).
                                getItemByName("Kids") == null &&
                                SBPDFCore.
                                    getArrayObjectFromDictionary(
                                        (TElPDFDictionary)Kids.getItem(T),
                                        "Names", 
                                        false) != null)
                            {
                                NewNames = (TElPDFDictionary)Kids.getItem(T);
                                break;
                            }
                        }
                   
                        if (NewNames == null)
                        {
                            for (T = Kids.getCount() - 1; T >= 0; --T)
                            {
                                if (((TElPDFDictionary)Kids.getItem(
                                    T)).getItemByName("Kids") == null)
                                {
                                    NewNames = (TElPDFDictionary)Kids.getItem(T); 
                                    break;
                                }
                            }                
                            if (NewNames == null && Kids.getCount() > 0)
                            {
                                NewNames = (TElPDFDictionary)Kids.getItem(0);
                            }                    
                        }
                    }
                    finally
                    {
                        // The flattened Kids list is freed even if the search throws.
                        Object[] kidsHolder = new Object[]{Kids};
                        SBUtils.freeAndNil(kidsHolder);
                        Kids = (ArrayList)kidsHolder[0]; 
                    }

                 // now TElPDFDictionary(NewNames) will have object name tree

					if (NewNames != null)
					{
						_NameArr = SBPDFCore.getArrayObjectFromDictionary(NewNames, "Names", false);
						if (_NameArr == null)
						{
							_NameArr = new TElPDFArray(FPDFFile);
							_NameArr.setRender(true);
							NewNames.setItemByName("Names", _NameArr);
						}
						// Only attachments without a filespec get a new name-tree entry; an
						// existing filespec is already listed.
						if (((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FAttObj == null)
						{
							CurName = ((TElPDFFileAttachment)FAttachedFiles.getItem(I)).getObjectName();
							// An empty name becomes the greatest name among earlier attachments
							// followed by a random number, e.g. "Doc2" and "Doc1" before it give
							// "Doc2" plus the generated digits.
							if ((CurName == null) || (CurName.length() == 0))
							{
								CurName = SBStrUtils.EmptyString;
								if (I - 1 >= 0)
								{
									for (T = 0; T <= I - 1; ++T)
									{
										if (SBStrUtils.compareStr(CurName, ((TElPDFFileAttachment)FAttachedFiles.getItem(T)).getObjectName()) < 0)
										{
											CurName = ((TElPDFFileAttachment)FAttachedFiles.getItem(T)).getObjectName();
										}
									}
								}

                                // new name: the greatest existing name followed by a random number
                                String[] holder2 = new String[1];
                                ArrayHelper.initStringElement(holder2, 0);
                                holder2[0] = "";
								ArrayHelper.concat(CurName, SBStrUtils.intToStr(SBRandom.sbRndGenerate(10) & 0xffffffffL), holder2);
								((TElPDFFileAttachment)FAttachedFiles.getItem(I)).setObjectName(holder2[0]);
							}
							SBPDFCore.addStringObjectToArray(_NameArr, SBPDFCore.encodeTextStringUnicode(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FObjectName), TPDFStringEncoding.seBinary);
							if ((EFObjNum >= 0) && (EFObjGen >= 0))
							{
								_NameArr.add(createReference(EFObjNum, EFObjGen));
							}
							// The attachment now stands in this names array (removal looks it up there).
							((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FNamesObj = _NameArr;

							// Limits is widened to cover the new key, but only when it is a
							// two-string array: limits ("b","d") and new key "a" give ("a","d").
							_NameArr = SBPDFCore.getArrayObjectFromDictionary(NewNames, "Limits", false);
							if (_NameArr != null && _NameArr.getCount() == 2)
							{
								if ((_NameArr.getItem(0) instanceof TElPDFString) &&
									(_NameArr.getItem(1) instanceof TElPDFString))
								{
									CurName = SBUtils.stringOfBytes(SBPDFCore.encodeTextStringUnicode(((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FObjectName));
									if (SBStrUtils.compareStr(((TElPDFString)_NameArr.getItem(0)).getStr(), CurName) > 0)
									{
										((TElPDFString)_NameArr.getItem(0)).setStr(CurName);
									}
									if (SBStrUtils.compareStr(CurName, ((TElPDFString)_NameArr.getItem(1)).getStr()) > 0)
									{
										((TElPDFString)_NameArr.getItem(1)).setStr(CurName);
									}
								}
							}

							((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FAttObj = CurEF;
						}
						// A names dictionary created above is already a fresh indirect object, so
						// only an existing one is re-added to the xref.
						if ((!IsCreated) && (NewNames.getParent() instanceof TElPDFIndirect))
						{
							((TElPDFIndirect)NewNames.getParent()).xrefAdd();
						}
					}
				}
				((TElPDFFileAttachment)FAttachedFiles.getItem(I)).FModified = false;
				refreshAttachedFiles = true;
			}
		}
		}
		finally
		{
			// CurName is released through a holder whether or not the method throws.
			String[] nameHolder = new String[1];
			ArrayHelper.initStringElement(nameHolder, 0);
			nameHolder[0] = CurName;
			SBUtils.releaseString(nameHolder);
		}

		return refreshAttachedFiles;
		}
		catch (Throwable undeclared)
		{
			// Any Throwable, checked ones included, passes through rethrow$ so the signature needs
			// no throws clause.
			throw rethrow(undeclared);
		}
	}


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
		PdfRemoveDeletedSignaturesFrame opts = new PdfRemoveDeletedSignaturesFrame();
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
					processFields(opts, descrarr.getItem(idx), descrarr);
				} while(idx > 0);
			}
			
			opts.Processed.clear();
			removedCount = 0;
			// Reference removal repeats until a pass adds nothing to Removed, because each pass
			// can expose more objects to drop.
			while(opts.Removed.getCount() != removedCount) {
				removeReferences(opts, opts.owner.FPDFFile.getTrailer());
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

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
