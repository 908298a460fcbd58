package obnorix.PDF;

import support.ArrayHelper;
import java.util.Date;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

/**
 * Static helpers that fill a SignatureRenderState and a signature dictionary from a
 * TElPDFSignature.
 */
public class TElPDFDocument extends TSBBaseObject
{
	// Reason text put into signatures made by a time-limited build
	static String EVAL_CONTENT_TEMPLATE = "This signature was generated with a TIME-LIMITED version of ObnoRix that will expire in %d days.";
	protected TElPDFFile FPDFFile = new TElPDFFile(null);
	public static final void prepareWidgetText(SignatureRenderState state, TElPDFSignature signature)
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

	public static final String preprocessWidgetText(SignatureRenderState state, String value, TElPDFSignatureWidgetProps props)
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

	public static final short processAutoMdpHashAlgorithm(SignatureRenderState state, short hashAlgorithm)
	{
		short retVal;
		retVal = hashAlgorithm;
		// 253 is resolved by document version: below 160 gives 1, otherwise 254. Every other value
		// passes through unchanged.
		if (retVal == 253)
		{
			if (state.document.getDocumentVersion() < 160)
				retVal = 1;
			else
				retVal = 254;
		}
		return retVal;
	}

	public static final void setupAcrobatWorkaroundForSignature(SignatureRenderState state, TElPDFDictionary acroForm)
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
			encoding = new TElPDFDictionary(state.document.FPDFFile);
			SBPDFCore.addNameObjectToDictionary(encoding, "Type", "Encoding");
			diffs = new TElPDFArray(state.document.FPDFFile);
			diffs.setRender(true);
			encoding.add(SBUtils.bytesOfString("Differences"), diffs);
			encoding.setRender(true);
			{
				int[] objNumber_ref = {0};
				int[] genNumber_ref = {0};
				state.document.createIndirectObject(encoding, objNumber_ref, genNumber_ref);
				encodingObjNumber = objNumber_ref[0];
				encodingGenNumber = genNumber_ref[0];
			}
			font = new TElPDFDictionary(state.document.FPDFFile);
			SBPDFCore.addNameObjectToDictionary(font, "Subtype", "Type1");
			SBPDFCore.addNameObjectToDictionary(font, "Name", "Helv");
			SBPDFCore.addNameObjectToDictionary(font, "BaseFont", "Helvetica");
			SBPDFCore.addNameObjectToDictionary(font, "Type", "Font");
			font.add(SBUtils.bytesOfString("Encoding"), state.document.createReference(encodingObjNumber, encodingGenNumber));
			font.setRender(true);
			{
				int[] objNumber_ref = {0};
				int[] genNumber_ref = {0};
				state.document.createIndirectObject(font, objNumber_ref, genNumber_ref);
				helvFontObjNumber = objNumber_ref[0];
				helvFontGenNumber = genNumber_ref[0];
			}
			// The ZapfDingbats font gets no Encoding reference, unlike Helv.
			font = new TElPDFDictionary(state.document.FPDFFile);
			SBPDFCore.addNameObjectToDictionary(font, "Subtype", "Type1");
			SBPDFCore.addNameObjectToDictionary(font, "Name", "ZaDb");
			SBPDFCore.addNameObjectToDictionary(font, "BaseFont", "ZapfDingbats");
			SBPDFCore.addNameObjectToDictionary(font, "Type", "Font");
			font.setRender(true);
			{
				int[] objNumber_ref = {0};
				int[] genNumber_ref = {0};
				state.document.createIndirectObject(font, objNumber_ref, genNumber_ref);
				dingbatsFontObjNumber = objNumber_ref[0];
				dingbatsFontGenNumber = genNumber_ref[0];
			}
			dr = new TElPDFDictionary(state.document.FPDFFile);
			fonts = new TElPDFDictionary(state.document.FPDFFile);
			SBPDFCore.addReferenceToDictionary(fonts, "Helv", state.document.createReference(helvFontObjNumber, helvFontGenNumber));
			SBPDFCore.addReferenceToDictionary(fonts, "ZaDb", state.document.createReference(dingbatsFontObjNumber, dingbatsFontGenNumber));
			fonts.setRender(true);
			dr.add(SBUtils.bytesOfString("Font"), fonts);
			encoding = new TElPDFDictionary(state.document.FPDFFile);
			SBPDFCore.addReferenceToDictionary(encoding, "PDFDocEncoding", state.document.createReference(encodingObjNumber, encodingGenNumber));
			encoding.setRender(true);
			dr.add(SBUtils.bytesOfString("Encoding"), encoding);
			dr.setRender(true);
			((TElPDFDictionary) state.AcroForm).add(SBUtils.bytesOfString("DR"), dr);
		}
	}

	public static final void setupMdpInfo(SignatureRenderState state, TElPDFSignature signature, TElPDFDictionary sigDict)
	{
		TElPDFSigRefEntry mdpChangesEntry;
		TElPDFArray refArray = new TElPDFArray(state.document.FPDFFile);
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
			refArray.add(mdpChangesEntry.createDict(state.document));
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
		refArray.add(mdpChangesEntry.createDict(state.document));
		refArray.setRender(true);
		sigDict.add(SBUtils.bytesOfString("Reference"), refArray);
	}

	public static final void setupSignatureInfo(SignatureRenderState state, TElPDFSignature signature, TElPDFDictionary sigDict)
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
			sigLen = signature.getHandler().getEstimatedSignatureSize(state.document.FAsyncMode);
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
			SBPDFCore.addStringObjectToDictionary(sigDict, "M", SBUtils.bytesOfString(SBPDFCore.encodePDFDate(signature.getSigningTime(), (state.document.FAssemblyOptions & 2) == 2)), TPDFStringEncoding.seBinary);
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
				sigDict.add("Prop_Build", signature.getBuildProperties().createDict(state.document));
			byte[] scData = signature.getCustomData();
			if ((scData != null) && (scData.length > 0))
				SBPDFCore.addStringObjectToDictionary(sigDict, state.document.FSignatureCustomDataName, signature.getCustomData(), signature.getCustomDataEncoding());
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

	public static final void setupSignatureLockInfo(SignatureRenderState state, TElPDFSignature signature, TElPDFDictionary sigDict)
	{
		TElPDFArray refArray;
		TElPDFSigRefEntry mdpChangesEntry;
		// With lock action 255, no Reference array is written at all.
		if (signature.getLockAction() != 255)
		{
			refArray = new TElPDFArray(state.document.FPDFFile);
			mdpChangesEntry = signature.addEntry();
			mdpChangesEntry.FTransformMethod = 3;
			mdpChangesEntry.FDigestMethod = processAutoMdpHashAlgorithm(state, signature.FMDPHashAlgorithm);
			mdpChangesEntry.FData = signature.FExplicitElement;
			mdpChangesEntry.FAction = signature.getLockAction();
			mdpChangesEntry.FFields.setText(signature.getLockFields().getText());
			mdpChangesEntry.FP = signatureAllowedChangesToInt(state, signature.getLockAllowedChanges());
			refArray.add(mdpChangesEntry.createDict(state.document));
			refArray.setRender(true);
			sigDict.add(SBUtils.bytesOfString("Reference"), refArray);
		}
	}

	/**
	 * Bit 2 wins over bit 1. For example, changes 3 gives 3, 1 gives 2, and 0 gives 1.
	 */
	public static final int signatureAllowedChangesToInt(SignatureRenderState state, short changes)
	{
		int retVal;
		retVal = 1;
		if ((short) (changes & 2) == 2)
			retVal = 3;
		else if ((short) (changes & 1) == 1)
			retVal = 2;
		return retVal;
	}

}
