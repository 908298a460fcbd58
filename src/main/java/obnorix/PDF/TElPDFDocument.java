package obnorix.PDF;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBInteger;
import obnorix.DC.TElDCParameters;

public class TElPDFDocument extends TSBBaseObject {
  static String timeLimitedNoticeTemplate = "This signature was generated with a TIME-LIMITED version of ObnoRix that will expire in %d days.";
  protected ArrayList FDocumentRequirements;
  protected TSBPDFProgressEvent FOnProgress = new TSBPDFProgressEvent();
  protected TSBPDFCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();
  protected TSBPDFDecryptionInfoNeededEvent FOnDecryptionInfoNeeded = new TSBPDFDecryptionInfoNeededEvent();
  protected ArrayList FPageInfos;
  protected boolean FCompress;
  protected TSBPDFBeforeSignDocumentEvent FOnBeforeSign = new TSBPDFBeforeSignDocumentEvent();
  protected TSBPDFPrepareSignatureWidgetEvent FOnPrepareSignatureWidget = new TSBPDFPrepareSignatureWidgetEvent();
  protected TSBBoolean FDestroyTempStream = new TSBBoolean();
  protected ArrayList FSignatureEntries = new ArrayList();
  protected ArrayList FEmptySigFields;
  protected ArrayList FAttachedFiles;
  protected ArrayList FRemovedSignatures = new ArrayList();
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

  public static final String convertTextToPDFString(SignatureRenderState state, String text, TElPDFSignatureWidgetProps props, TElPDFSignatureWidgetText mct) {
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
                res = props.FOnConvertStringToAnsi.method.method == null ? res : SBUtils.stringOfBytes(props.FOnConvertStringToAnsi.invoke(state.self, text));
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
    result = FSignatureEntries.add(sig);
    return result;
  }

}
