/*
 * Shared pieces for SAML protocol bindings: binding URIs and bit flags, byte markers for finding
 * SAML fields inside HTML forms, error messages, a self-submitting POST form template, and small
 * helpers. A static initializer fills the byte markers from their string forms, and
 * internalFinalize clears them, so the markers are only usable between those two calls. The
 * helpers stand alone: one Base64-encodes a stream chunk by chunk, one scans for a zero byte, one
 * decodes a parameter value, and one splits a query string on ampersands into a list.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.KMIPAttributeSaveContext;
import obnorix.Base.KMIPCertificateValueReader;
import obnorix.XML.SBXMLUtils;

public final class SBXMLSAMLBind {
	/**
	 * Attribute-value and query-parameter forms of the SAML field names; the byte constants below
	 * hold the same text.
	 */
	static final String SB_SAML_RESP_STR = "=\"SAMLResponse\"";
	static final String SB_SAML_REQ_STR = "=\"SAMLRequest\"";
	static final String SB_SAML_RESP_P_STR = "SAMLResponse=";
	static final String SB_SAML_REQ_P_STR = "SAMLRequest=";
	static final String SB_FORM_START_L_STR = "<form ";
	static final String SB_FORM_END_L_STR = "</form>";
	static final String SB_FORM_START_H_STR = "<FORM ";
	static final String SB_FORM_END_H_STR = "</FORM>";
	static final String SRelayStateLenExceeded = "Relay state must not exceed 80 bytes";
	public static final String samlBindingPOST = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
	public static final String samlBindingPAOS = "urn:oasis:names:tc:SAML:2.0:bindings:PAOS";
	public static final String samlBindingRedirect = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
	public static final String samlRedirectBindingEncodingDeflate = "urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE";
	public static final String samlBindingSOAP = "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";
	public static final String samlBindingHTTPArtifact = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact";
	/**
	 * Binding type values are distinct powers of two, so several can be combined in one bit set.
	 */
	public static final short sbtNone = 1;
	public static final short sbtSOAP = 2;
	public static final short sbtPAOS = 4;
	public static final short sbtRedirect = 8;
	public static final short sbtPOST = 16;
	public static final short sbtArtifact = 32;
	static TByteArrayConst SB_FORM_START_L = new TByteArrayConst();
	static TByteArrayConst SB_FORM_START_H = new TByteArrayConst();
	static TByteArrayConst SB_FORM_END_L = new TByteArrayConst();
	static TByteArrayConst SB_FORM_END_H = new TByteArrayConst();
	static TByteArrayConst SB_SAML_RESP = new TByteArrayConst();
	static TByteArrayConst SB_SAML_REQ = new TByteArrayConst();
	static TByteArrayConst SB_SAML_RESP_P = new TByteArrayConst();
	static TByteArrayConst SB_SAML_REQ_P = new TByteArrayConst();
	static final String SUnknownSignAlg = "Unknown signing algorithm";
	/**
	 * Bits of a GZIP header flag byte; RESERVED is -32, the byte with its top three bits set.
	 */
	static final byte HEAD_CRC = 2;
	static final byte EXTRA_FIELD = 4;
	static final byte ORIG_NAME = 8;
	static final byte COMMENT = 16;
	static final byte RESERVED = -32;
	static final String SWrongArtifactFormat = "Wrong artifact format";
	static final String SWrongRedirectFormat = "Wrong redirect data format";
	static final String SWrongRedirectSignature = "Wrong redirect signature";
	static final String SNoKeyMaterial = "No key material set for signing procedure";
	static final String SOnParseFormHandlerMissing = "OnParseForm event handler missing";
	static final String SAssignSignerHandler = "You should assign OnRedirectBinderSign event handler";
	static final String SWrongForm = "Wrong HTML form format";
	static final String SArtifactPartLenExceeded = "Artifact part must be 20 bytes long";
	static final String SNotImplemented = "Not implemented";
	public static final String SCannotParseGZHeader = "Invalid GZIP header.";
	public static final String SCannotInflateCompressedData = "Cannot inflate compressed data.";
	/**
	 * Page that submits its form on load; %URL%, %RelayState%, %SAMLType% and %SAML% are
	 * placeholders for the target, relay state, field name and encoded message.
	 */
	static final String SFormTemplate = "<html><head></head><body onload=\"document.createElement('form').submit.call(document.getElementById('sbb'))\"><form id=\"sbb\" name=\"sbb\" action=\"%URL%\" method=\"post\"><input type=\"hidden\" name=\"RelayState\" value=\"%RelayState%\"/><input type=\"hidden\" name=\"%SAMLType%\" value=\"%SAML%\"/><input type=\"submit\" value=\"Continue\"/></form></body></html>";

	static {
		internalInitialize();
	}

	public static final void internalInitialize() {
		// Each string literal is passed next to the byte constant of the matching name, ending
		// with SAMLRequest= into SB_SAML_REQ_P, so a new marker must keep its literal and target
		// paired in the chain.
		KMIPCertificateValueReader.append(KMIPCertificateValueReader.append(KMIPCertificateValueReader.append(KMIPCertificateValueReader.append(KMIPCertificateValueReader.append(KMIPCertificateValueReader.append(KMIPCertificateValueReader.append(KMIPAttributeSaveContext.fromString("<form "), SB_FORM_START_L, "<FORM "), SB_FORM_START_H, "</form>"), SB_FORM_END_L, "</FORM>"), SB_FORM_END_H, "=\"SAMLResponse\""), SB_SAML_RESP, "=\"SAMLRequest\""), SB_SAML_REQ, "SAMLResponse="), SB_SAML_RESP_P,
		        "SAMLRequest=").fpcDeepCopy(SB_SAML_REQ_P);
	}

	private static final void SBXMLSAMLBIND_$$_finalize_implicit() {
	}

	public static final void internalFinalize() {
		// Clears all eight byte constants by copying in a value built from a null array; the
		// markers must not be used after this until internalInitialize runs again.
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_FORM_START_L);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_FORM_START_H);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_FORM_END_L);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_FORM_END_H);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SAML_RESP);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SAML_REQ);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SAML_RESP_P);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_SAML_REQ_P);
	}

	public static final void base64EncodeStream(TElStream InStream, TElStream OutStream) {
		TSBBase64Context ctx = new TSBBase64Context();
		byte[] ib = new byte[0];
		byte[] ob = new byte[0];
		// No end-of-line marker is set, so the output is one unbroken Base64 run.
		SBEncoding.b64InitializeEncoding(ctx, 0, TSBEOLMarker.emNone, false);
		// Input is read in 102400-byte chunks; the encoding context keeps state until
		// finalization, so chunk boundaries need not fall on whole three-byte groups.
		ib = ((byte[]) ArrayHelper.reallocate(ib, new byte[102400], false, true));
		int sz = 0;
		do {
			sz = InStream.read(ib, 0, ib != null ? ib.length : 0);
			if (sz > 0) {
				int[] encodedLen = new int[1];
				// The output buffer is sized from the estimate, but only the length the encoder
				// reports back in encodedLen is written.
				int l = SBEncoding.b64EstimateEncodedSize(ctx, sz);
				byte[] newOb = new byte[l];
				encodedLen[0] = l;
				ob = ((byte[]) ArrayHelper.reallocate(ob, newOb, false, true));
				byte[][] obRef = new byte[1][];
				ArrayHelper.clearElement(obRef, 0);
				obRef[0] = ob;
				SBEncoding.b64Encode(ctx, ib, 0, sz, obRef, 0, encodedLen);
				ob = obRef[0];
				OutStream.write(ob, 0, encodedLen[0]);
				byte[][] releaseRef = new byte[1][];
				ArrayHelper.clearElement(releaseRef, 0);
				releaseRef[0] = ob;
				SBUtils.releaseArray(releaseRef);
				ob = releaseRef[0];
			}
		} while (!(sz == 0));
		// The first finalize call with an empty buffer only queries the required output size
		byte[] emptyBuf = new byte[0];
		byte[][] emptyRef = new byte[1][];
		ArrayHelper.clearElement(emptyRef, 0);
		emptyRef[0] = emptyBuf;
		int[] finalSize = new int[1];
		int[] requiredSize = { 0 };
		SBEncoding.b64FinalizeEncoding(ctx, emptyRef, 0, requiredSize);
		byte[] finalBuf = emptyRef[0];
		int finalLen = requiredSize[0];
		// The second call writes whatever the context still holds, such as a last partial group
		// and its padding, into a buffer of the size the first call reported.
		byte[] newFinalBuf = new byte[finalLen];
		finalSize[0] = finalLen;
		finalBuf = ((byte[]) ArrayHelper.reallocate(finalBuf, newFinalBuf, false, true));
		byte[][] finalRef = new byte[1][];
		ArrayHelper.clearElement(finalRef, 0);
		finalRef[0] = finalBuf;
		SBEncoding.b64FinalizeEncoding(ctx, finalRef, 0, finalSize);
		finalBuf = finalRef[0];
		if (finalSize[0] > 0) {
			OutStream.write(finalBuf, 0, finalSize[0]);
		}
		byte[][] finalReleaseRef = new byte[1][];
		ArrayHelper.clearElement(finalReleaseRef, 0);
		finalReleaseRef[0] = finalBuf;
		SBUtils.releaseArray(finalReleaseRef);
		finalBuf = finalReleaseRef[0];
	}

	/**
	 * Returns the index of the first zero byte at or after at, or the buffer length (0 for null)
	 * when none follows; for buf {5,0,7}, at 0 gives 1 and at 2 gives 3. An at already past the
	 * end is returned unchanged.
	 */
	public static final int findZero(byte[] buf, int at) {
		while (!(((buf != null ? buf.length : 0) <= at) || ((buf[at] & 255 & 255) == 0))) {
			++at;
		}
		return at;
	}

	/**
	 * URL-decodes first, and only when that leaves the text equal to the input are XML entities
	 * decoded instead; so a%26b becomes a&b, while a&amp;b passes URL decoding unchanged and
	 * becomes a&b by entity decoding.
	 */
	public static final String decodeParam(String s) {
		String s2 = SBEncoding.urlDecode(s, false);
		if (SBStrUtils.stringEquals(s, s2)) {
			s2 = SBXMLUtils.decodeXMLEntities(s);
		}
		return s2;
	}

	public static final void parseHTTPParameters(String sURL, TElStringList ql) {
		String ps = "";
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
			TElDumper debugDumper = SBDumper.Dumper;
			String[] message = new String[1];
			ArrayHelper.clearStringElement(message, 0);
			message[0] = "";
			ArrayHelper.appendString(message, "S: ", sURL);
			debugDumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "", "ParseHTTPParameters", message[0]);
		}
		// A leading '?' (code 63) is cut off so the first pair does not carry it.
		if (((sURL != null ? sURL.length() : 0) > 0) && (sURL.charAt(0) == 63)) {
			sURL = SBStrUtils.stringSubstring(sURL, 2);
		}
		TElStringTokenizer sl = new TElStringTokenizer();
		try {
			sl.setDelimiters("&");
			sl.setSourceString(sURL);
			// Each ampersand-separated piece is appended to ql as raw name=value text, without
			// decoding; ql is not cleared, so earlier entries stay ahead of the new ones. The loop
			// ends when the tokenizer reports no further piece.
			while (true) {
				String[] token = new String[1];
				ArrayHelper.clearStringElement(token, 0);
				token[0] = ps;
				boolean hasNext = sl.getNext(token);
				ps = token[0];
				if (!hasNext) {
					return;
				}
				ql.add(ps);
			}
		} finally {
			// Runs in finally, so the tokenizer is freed both on the return inside the loop and
			// when add throws.
			Object[] toFree = { sl };
			SBUtils.freeAndNil(toFree);
			sl = (TElStringTokenizer) toFree[0];
		}
	}
}
