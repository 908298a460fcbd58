package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.IntMath;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBChSCJK;
import obnorix.Base.SBChSConv;
import obnorix.Base.SBChSConvCharsets;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;

public final class SBMIME
{
	static final short cDefaultMaxHeaderSize = (short)(32768);
	/**
	 * 78 is the RFC 5322 line length limit, counted without CRLF. encode and encode8bit use it for
	 * the final line check.
	 */
	static final byte cLineLimitCount = (byte)(78);
	static final byte cMaxCountAssembleLineSymbol = (byte)(78);


	/** 
	 * <div class="cs"><span title="Ignores the &quot;7bit&quot; part of &quot;Content-Transfer-Encoding: 7bit&quot; header in the MIME message. This may be useful when decoding non-compliant messages from certain senders.">TBD.</span></div>.
	 * <div class="cpp"><span title="Ignores the &quot;7bit&quot; part of &quot;Content-Transfer-Encoding: 7bit&quot; header in the MIME message. This may be useful when decoding non-compliant messages from certain senders.">TBD.</span></div>.
	 * <div class="net"><span title="Ignores the &quot;7bit&quot; part of &quot;Content-Transfer-Encoding: 7bit&quot; header in the MIME message. This may be useful when decoding non-compliant messages from certain senders.">TBD.</span></div>
	 * <div class="java"><span title="Ignores the &quot;7bit&quot; part of &quot;Content-Transfer-Encoding: 7bit&quot; header in the MIME message. This may be useful when decoding non-compliant messages from certain senders.">TBD.</span></div>.
	 */
	public static final short meoIgnore7bit = (short)(1);
	/** 
	 * <div class="cs"><span title="Allows for long header lines (&quot;Subject&quot;, &quot;From&quot; etc.) in the MIME message.">TBD.</span></div>.
	 * <div class="cpp"><span title="Allows for long header lines (&quot;Subject&quot;, &quot;From&quot; etc.) in the MIME message.">TBD.</span></div>.
	 * <div class="net"><span title="Allows for long header lines (&quot;Subject&quot;, &quot;From&quot; etc.) in the MIME message.">TBD.</span></div>
	 * <div class="java"><span title="Allows for long header lines (&quot;Subject&quot;, &quot;From&quot; etc.) in the MIME message.">TBD.</span></div>.
	 */
	public static final short meoAllowLongHeaderLines = (short)(2);
	/** 
	 * <div class="cs"><span title="Combines parameter values of a header field.">TBD.</span></div>.
	 * <div class="cpp"><span title="Combines parameter values of a header field.">TBD.</span></div>.
	 * <div class="net"><span title="Combines parameter values of a header field.">TBD.</span></div>
	 * <div class="java"><span title="Combines parameter values of a header field.">TBD.</span></div>.
	 */
	public static final short meoCombineHeaderParameters = (short)(4);
	/** 
	 * <div class="cs"><span title="Matches MIME parts separation boundaries without regard to their letter case.">TBD.</span></div>.
	 * <div class="cpp"><span title="Matches MIME parts separation boundaries without regard to their letter case.">TBD.</span></div>.
	 * <div class="net"><span title="Matches MIME parts separation boundaries without regard to their letter case.">TBD.</span></div>
	 * <div class="java"><span title="Matches MIME parts separation boundaries without regard to their letter case.">TBD.</span></div>.
	 */
	public static final short meoCaseInsensitiveBoundaries = (short)(8);
	/** 
	 * <div class="cs"><span title="Processes charset parameters present in the &quot;Content-Type&quot; header of a &quot;multipart/*&quot; header. Use with caution.">TBD.</span></div>.
	 * <div class="cpp"><span title="Processes charset parameters present in the &quot;Content-Type&quot; header of a &quot;multipart/*&quot; header. Use with caution.">TBD.</span></div>.
	 * <div class="net"><span title="Processes charset parameters present in the &quot;Content-Type&quot; header of a &quot;multipart/*&quot; header. Use with caution.">TBD.</span></div>
	 * <div class="java"><span title="Processes charset parameters present in the &quot;Content-Type&quot; header of a &quot;multipart/*&quot; header. Use with caution.">TBD.</span></div>.
	 */
	public static final short meoAllowMultipartCharsetParam = (short)(16);

	/** 
	 * <div class="cs"><span title="Stores decoded content of MIME message parts ready for streaming access in an in-memory buffer.">TBD.</span></div>.
	 * <div class="cpp"><span title="Stores decoded content of MIME message parts ready for streaming access in an in-memory buffer.">TBD.</span></div>.
	 * <div class="net"><span title="Stores decoded content of MIME message parts ready for streaming access in an in-memory buffer.">TBD.</span></div>
	 * <div class="java"><span title="Stores decoded content of MIME message parts ready for streaming access in an in-memory buffer.">TBD.</span></div>.
	 */
	public static final short mpoStoreStream = (short)(0x00000001);
	/** 
	 * <div class="cs"><span title="Loads decoded content of MIME message parts into the &quot;Data&quot; property of MIME message part.">TBD.</span></div>.
	 * <div class="cpp"><span title="Loads decoded content of MIME message parts into the &quot;Data&quot; property of MIME message part.">TBD.</span></div>.
	 * <div class="net"><span title="Loads decoded content of MIME message parts into the &quot;Data&quot; property of MIME message part.">TBD.</span></div>
	 * <div class="java"><span title="Loads decoded content of MIME message parts into the &quot;Data&quot; property of MIME message part.">TBD.</span></div>.
	 */
	public static final short mpoLoadData = (short)(0x00000002);
	/** 
	 * <div class="cs"><span title="Calculates the size of a MIME part without loading its content into memory.">TBD.</span></div>.
	 * <div class="cpp"><span title="Calculates the size of a MIME part without loading its content into memory.">TBD.</span></div>.
	 * <div class="net"><span title="Calculates the size of a MIME part without loading its content into memory.">TBD.</span></div>
	 * <div class="java"><span title="Calculates the size of a MIME part without loading its content into memory.">TBD.</span></div>.
	 */
	public static final short mpoCalcDataSize = (short)(0x00000004);
	/** 
	 * <div class="cs"><span title="Raises an error if an exception occurs while parsing a part of the MIME message.">TBD.</span></div>.
	 * <div class="cpp"><span title="Raises an error if an exception occurs while parsing a part of the MIME message.">TBD.</span></div>.
	 * <div class="net"><span title="Raises an error if an exception occurs while parsing a part of the MIME message.">TBD.</span></div>
	 * <div class="java"><span title="Raises an error if an exception occurs while parsing a part of the MIME message.">TBD.</span></div>.
	 */
	public static final short mpoRaiseError = (short)(0x00000008);
	/** 
	 * <div class="cs"><span title="Delay content decoding until its first use.">TBD.</span></div>.
	 * <div class="cpp"><span title="Delay content decoding until its first use.">TBD.</span></div>.
	 * <div class="net"><span title="Delay content decoding until its first use.">TBD.</span></div>
	 * <div class="java"><span title="Delay content decoding until its first use.">TBD.</span></div>.
	 */
	public static final short mpoDelayDataDecode = (short)(0x00000010);


	public static final int ERROR_FACILITY_MIME = 0x00027000;

	/**
	 * Error codes combine this flag, ERROR_FACILITY_MIME and a small number. For example,
	 * SB_MIME_ERROR_FIELD_NOT_SET is 0x0800 | 0x27000 | 1 = 0x27801.
	 */
	public static final short ERROR_MIME_ERROR_FLAG = (short)(0x0800);

	/** 
	 * <div class="cs"><span title="Required object&#39;s property is not set">TBD.</span></div>.
	 * <div class="cpp"><span title="Required object&#39;s property is not set">TBD.</span></div>.
	 * <div class="net"><span title="Required object&#39;s property is not set">TBD.</span></div>
	 * <div class="java"><span title="Required object&#39;s property is not set">TBD.</span></div>.
	 */
	public static final int SB_MIME_ERROR_FIELD_NOT_SET = ERROR_MIME_ERROR_FLAG | ERROR_FACILITY_MIME | 0x0001;

	/**
	 * 0x0800 | 0x27000 | 2 = 0x27802.
	 */
	public static final int SB_MIME_ERROR_ASSEMBLY_FAILED = ERROR_MIME_ERROR_FLAG | ERROR_FACILITY_MIME | 0x0002;

	/** 
	 * <div class="cs"><span title="Invalid MIME header.">TBD.</span></div>.
	 * <div class="cpp"><span title="Invalid MIME header.">TBD.</span></div>.
	 * <div class="net"><span title="Invalid MIME header.">TBD.</span></div>
	 * <div class="java"><span title="Invalid MIME header.">TBD.</span></div>.
	 */
	public static final int SB_MIME_ERROR_INVALID_MIME_HEADER = ERROR_MIME_ERROR_FLAG | ERROR_FACILITY_MIME | 0x0003;

	/** 
	 * <div class="cs"><span title="Property or function argument contains invalid value">TBD.</span></div>.
	 * <div class="cpp"><span title="Property or function argument contains invalid value">TBD.</span></div>.
	 * <div class="net"><span title="Property or function argument contains invalid value">TBD.</span></div>
	 * <div class="java"><span title="Property or function argument contains invalid value">TBD.</span></div>.
	 */
	public static final int SB_MIME_ERROR_WRONG_PARAMETERS = ERROR_MIME_ERROR_FLAG | ERROR_FACILITY_MIME | 0x0005;

	/** 
	 * <div class="cs"><span title="Header parsing failed.">TBD.</span></div>.
	 * <div class="cpp"><span title="Header parsing failed.">TBD.</span></div>.
	 * <div class="net"><span title="Header parsing failed.">TBD.</span></div>
	 * <div class="java"><span title="Header parsing failed.">TBD.</span></div>.
	 */
	public static final int SB_MIME_ERROR_HEADER_PARSING_FAILED = ERROR_MIME_ERROR_FLAG | ERROR_FACILITY_MIME | 0x0004;

	/** 
	 * <div class="cs"><span title="String constant representing the default value of the X-Mailer field.">TBD.</span></div>.
	 * <div class="cpp"><span title="String constant representing the default value of the X-Mailer field.">TBD.</span></div>.
	 * <div class="net"><span title="String constant representing the default value of the X-Mailer field.">TBD.</span></div>
	 * <div class="java"><span title="String constant representing the default value of the X-Mailer field.">TBD.</span></div>.
	 */
	public static final String cXMailerDefaultFieldValue = "ObnoRix, version: 24.0.8970.0";

	/** 
	 * <div class="cs"><span title="String constant representing the default prefix of the X-Mailer field.">TBD.</span></div>.
	 * <div class="cpp"><span title="String constant representing the default prefix of the X-Mailer field.">TBD.</span></div>.
	 * <div class="net"><span title="String constant representing the default prefix of the X-Mailer field.">TBD.</span></div>
	 * <div class="java"><span title="String constant representing the default prefix of the X-Mailer field.">TBD.</span></div>.
	 */
	public static final String cXMailerPrefix = "ObnoRix";


	/** 
	 * <div class="cs"><span title="The list of registered message parts handlers.">TBD.</span></div>.
	 * <div class="cpp"><span title="The list of registered message parts handlers.">TBD.</span></div>.
	 * <div class="net"><span title="The list of registered message parts handlers.">TBD.</span></div>
	 * <div class="java"><span title="The list of registered message parts handlers.">TBD.</span></div>.
	 */
	public static TElRegisteredMessagePartHandlers RegisteredMessagePartHandlers;
	/** 
	 * <div class="cs"><span title="Error code.">TBD.</span></div>.
	 * <div class="cpp"><span title="Error code.">TBD.</span></div>.
	 * <div class="net"><span title="Error code.">TBD.</span></div>
	 * <div class="java"><span title="Error code.">TBD.</span></div>.
	 */
	public static final int EL_OK = (int)(0);
	/** 
	 * <div class="cs"><span title="Error code.">TBD.</span></div>.
	 * <div class="cpp"><span title="Error code.">TBD.</span></div>.
	 * <div class="net"><span title="Error code.">TBD.</span></div>
	 * <div class="java"><span title="Error code.">TBD.</span></div>.
	 */
	public static final int EL_WARNING = (int)(1);
	/** 
	 * <div class="cs"><span title="Error code.">TBD.</span></div>.
	 * <div class="cpp"><span title="Error code.">TBD.</span></div>.
	 * <div class="net"><span title="Error code.">TBD.</span></div>
	 * <div class="java"><span title="Error code.">TBD.</span></div>.
	 */
	public static final int EL_BUFFER_TOO_SMALL = (int)(2);
	/** 
	 * <div class="cs"><span title="Error code.">TBD.</span></div>.
	 * <div class="cpp"><span title="Error code.">TBD.</span></div>.
	 * <div class="net"><span title="Error code.">TBD.</span></div>
	 * <div class="java"><span title="Error code.">TBD.</span></div>.
	 */
	public static final int EL_NULL_POINTER_ERROR = (int)(3);
	/** 
	 * <div class="cs"><span title="Error code.">TBD.</span></div>.
	 * <div class="cpp"><span title="Error code.">TBD.</span></div>.
	 * <div class="net"><span title="Error code.">TBD.</span></div>
	 * <div class="java"><span title="Error code.">TBD.</span></div>.
	 */
	public static final int EL_FILE_ERROR = (int)(4);
	/** 
	 * <div class="cs"><span title="Error code.">TBD.</span></div>.
	 * <div class="cpp"><span title="Error code.">TBD.</span></div>.
	 * <div class="net"><span title="Error code.">TBD.</span></div>
	 * <div class="java"><span title="Error code.">TBD.</span></div>.
	 */
	public static final int EL_ALLOC_MEM_ERROR = (int)(5);
	/** 
	 * <div class="cs"><span title="Error code.">TBD.</span></div>.
	 * <div class="cpp"><span title="Error code.">TBD.</span></div>.
	 * <div class="net"><span title="Error code.">TBD.</span></div>
	 * <div class="java"><span title="Error code.">TBD.</span></div>.
	 */
	public static final int EL_NEXT = (int)(5);
	/** 
	 * <div class="cs"><span title="Error code.">TBD.</span></div>.
	 * <div class="cpp"><span title="Error code.">TBD.</span></div>.
	 * <div class="net"><span title="Error code.">TBD.</span></div>
	 * <div class="java"><span title="Error code.">TBD.</span></div>.
	 */
	public static final int EL_END = (int)(6);
	/** 
	 * <div class="cs"><span title="Error code.">TBD.</span></div>.
	 * <div class="cpp"><span title="Error code.">TBD.</span></div>.
	 * <div class="net"><span title="Error code.">TBD.</span></div>
	 * <div class="java"><span title="Error code.">TBD.</span></div>.
	 */
	public static final int EL_BREAK = (int)(7);
	/** 
	 * <div class="cs"><span title="Error code.">TBD.</span></div>.
	 * <div class="cpp"><span title="Error code.">TBD.</span></div>.
	 * <div class="net"><span title="Error code.">TBD.</span></div>
	 * <div class="java"><span title="Error code.">TBD.</span></div>.
	 */
	public static final int EL_ERROR = (int)(8);
	/** 
	 * <div class="cs"><span title="Error code.">TBD.</span></div>.
	 * <div class="cpp"><span title="Error code.">TBD.</span></div>.
	 * <div class="net"><span title="Error code.">TBD.</span></div>
	 * <div class="java"><span title="Error code.">TBD.</span></div>.
	 */
	public static final int EL_HANDLERR_ERROR = (int)(9);
	/**
	 * The size must match the loop bound in isAddressListField, where 15 is the last index.
	 */
	static String[] addressListFields = new String[16];
	/**
	 * The size must match the loop bound in isMessageScopeField, where 23 is the last index.
	 */
	static String[] messageScopeFields = new String[24];
	/**
	 * internalInitialize fills this with the multipart preamble text, and internalFinalize empties
	 * it.
	 */
	static TByteArrayConst cCapMultiPart = new TByteArrayConst();
	static byte[] cSpecials = new byte[18];
	static String cws7Bit = "7bit";
	static String cws8Bit = "8bit";
	static String cwsApplication = "application";
	static String cwsAttachment = "attachment";
	static String cwsAudio = "audio";
	static String cwsbase64 = "base64";
	static String cwsBinary = "binary";
	static String cwsBCC = "BCC";
	static String cwsBoundary = "boundary";
	static String cwsCharset = "charset";
	static String cwsContentDescription = "Content-Description";
	static String cwsContentID = "Content-ID";
	static String cwsContentLocation = "Content-Location";
	static String cwsContentSubtypePlain = "plain";
	static String cwsContentSubtypeHtml = "html";
	static String cwsContentTransferEncoding = "Content-Transfer-Encoding";
	static String cwsContentType = "Content-Type";
	static String cwsDispositionNotificationTo = "Disposition-Notification-To";
	static String cwsFileName = "filename";
	static String cwsCC = "CC";
	static String cwsComments = "Comments";
	static String cwsContentDisposition = "Content-Disposition";
	static String cwsDate = "Date";
	static String cwsFrom = "From";
	static String cwsHtml = "html";
	static String cwsImage = "image";
	static String cwsInReplyTo = "In-Reply-To";
	static String cwsKeywords = "Keywords";
	static String cwsMessage = "message";
	static String cwsMessageID = "Message-ID";
	static String cwsMimeVersion = "MIME-Version";
	static String cwsMimeVersionValue10 = "1.0";
	static String cwsMixed = "mixed";
	static String cwsMultipart = "multipart";
	static String cwsMultipartRelated = "multipart/related";
	static String cwsName = "name";
	static String cwsOctetStream = "octet-stream";
	static String cwsPlain = "plain";
	static String cwsPriorityHighest = "1 (Highest)";
	static String cwsPriorityHigh = "2 (High)";
	static String cwsPriorityNormal = "3 (Normal)";
	static String cwsPriorityLow = "4 (Low)";
	static String cwsPriorityLowest = "5 (Lowest)";
	static String cwsQuotedPrintable = "quoted-printable";
	static String cwsReceived = "Received";
	static String cwsReferences = "References";
	static String cwsReplyTo = "Reply-To";
	static String cwsResentBCC = "Resent-BCC";
	static String cwsResentCC = "Resent-CC";
	static String cwsResentDate = "Resent-Date";
	static String cwsResentFrom = "Resent-From";
	static String cwsResentMessageID = "Resent-Message-ID";
	static String cwsResentReplyTo = "Resent-Reply-To";
	static String cwsResentSender = "Resent-Sender";
	static String cwsResentTo = "Resent-To";
	static String cwsReturnPath = "Return-path";
	static String cwsReturnReceiptTo = "Return-Receipt-To";
	static String cwsSender = "Sender";
	static String cwsSubject = "Subject";
	static String cwsText = "text";
	static String cwsTextPlain = "text/plain";
	static String cwsTo = "To";
	static String cwsVideo = "video";
	static String cwsXMailer = "X-Mailer";
	static String cwsXMSMailPriority = "X-MSMail-Priority";
	static String cwsXPriority = "X-Priority";
	static String cwsXml = "xml";
	static String cwsTextXml = "text/xml";
	static String cwsApplicationXml = "application/xml";
	static String cwsTextExternalXml = "text/xml-external-parsed-entity";
	static String cwsApplicationExternalXml = "application/xml-external-parsed-entity";
	static String cwsDefaultContentType = "text/plain";
	static char chQuote = (char)('\"');
	static char chBack = (char)('\\');
	static char chLess = (char)('<');
	static char chMore = (char)('>');
	/**
	 * Created on first use by initializeUnstructuredFields.
	 */
	static TElStringList UnstructuredFields = null;
	static long G_TickCounter = 0L;
	static int tickCounterMax = 32;
	/**
	 * Characters that make setInQuotationMarks quote a string.
	 */
	static String specials = "()<>[]:;@\\,.\"=?/";
	static boolean bIsInit = false;

	static
	{
		addressListFields[0] = "From";
		addressListFields[1] = "Sender";
		addressListFields[2] = "To";
		addressListFields[3] = "CC";
		addressListFields[4] = "BCC";
		addressListFields[5] = "Reply-To";
		addressListFields[6] = "Disposition-Notification-To";
		addressListFields[7] = "Resent-BCC";
		addressListFields[8] = "Resent-CC";
		addressListFields[9] = "Resent-From";
		addressListFields[10] = "Resent-Reply-To";
		addressListFields[11] = "Resent-Sender";
		addressListFields[12] = "Resent-To";
		addressListFields[13] = "Return-Path";
		addressListFields[14] = "Return-Receipt-To";
		addressListFields[15] = "Envelope-To";
		messageScopeFields[0] = "Date";
		messageScopeFields[1] = "From";
		messageScopeFields[2] = "Sender";
		messageScopeFields[3] = "Reply-To";
		messageScopeFields[4] = "To";
		messageScopeFields[5] = "Cc";
		messageScopeFields[6] = "Bcc";
		messageScopeFields[7] = "Message-ID";
		messageScopeFields[8] = "In-Reply-To";
		messageScopeFields[9] = "References";
		messageScopeFields[10] = "Subject";
		messageScopeFields[11] = "Resent-Date";
		messageScopeFields[12] = "Resent-From";
		messageScopeFields[13] = "Resent-Sender";
		messageScopeFields[14] = "Resent-To";
		messageScopeFields[15] = "Resent-Cc";
		messageScopeFields[16] = "Resent-Bcc";
		messageScopeFields[17] = "Resent-Message-ID";
		messageScopeFields[18] = "Return-Path";
		messageScopeFields[19] = "Received";
		messageScopeFields[20] = "MIME-Version";
		messageScopeFields[21] = "X-Mailer";
		messageScopeFields[22] = "Disposition-Notification-To";
		messageScopeFields[23] = "Envelope-To";
		cSpecials[0] = (byte)('(');
		cSpecials[1] = (byte)(')');
		cSpecials[2] = (byte)('<');
		cSpecials[3] = (byte)('>');
		cSpecials[4] = (byte)('@');
		cSpecials[5] = (byte)(',');
		cSpecials[6] = (byte)(';');
		cSpecials[7] = (byte)(':');
		cSpecials[8] = (byte)('\\');
		cSpecials[9] = (byte)('\"');
		cSpecials[10] = (byte)('/');
		cSpecials[11] = (byte)('[');
		cSpecials[12] = (byte)(']');
		cSpecials[13] = (byte)('?');
		cSpecials[14] = (byte)('=');
		cSpecials[15] = (byte)(' ');
		cSpecials[16] = (byte)('-');
		cSpecials[17] = (byte)('.');
		initialize();
	}

	/**
	 * Leaves buffer[0] unchanged and returns 0 for an empty source. Ordinal 1 of encoding selects
	 * encode8bit, and every other ordinal selects encode.
	 */
	public static final int assemblePart(TWideStringMIMEStream src, AnsiString[] buffer, String charsetName, TElConverter converter, TElHeaderEncoding encoding, boolean useNoWrap)
	{
		int result = 0;
		if (src.getSize() > 0L)
		{
			AnsiString[] tempBuffer = { buffer[0] };
			if (encoding.fpcOrdinal() != 1)
			{
				result = encode(tempBuffer, src,
					charsetName, converter, encoding, useNoWrap);
			}
			else
			{
				result = encode8bit(tempBuffer, src,
					charsetName, converter, useNoWrap);
			}
			buffer[0] = tempBuffer[0];
		}
		return result;
	}

	/**
	 * Drops the spaces and tabs between two adjacent encoded words, as decoding requires, and
	 * keeps whitespace next to plain text. For example, "=?a?B?x?= =?a?B?y?=" becomes
	 * "=?a?B?x?==?a?B?y?=". Positions are 1-based.
	 */
	public static final AnsiString combineEncodedWords(AnsiString message)
	{
		AnsiString result = SBUtils.emptyAnsiString();
		AnsiString ts;
		AnsiString newResult;
		int symbolsCount = (message == null) ? 0 : message.length();
		// Start of the text not yet copied to result. After a pair of words it moves to the "=?"
		// of the second word.
		int encodedWordsStartPosition = 1;
		boolean parseEncodedWords = false;
		boolean haveEqualSymbol = false;
		boolean haveQuestionSymbol = false;
		boolean symbolsBetweenEncodedWords = false;
		// Length of the pending text from encodedWordsStartPosition through the "?=" of the last
		// closed word. Only this much is copied when another word follows, which is how the
		// whitespace in between is left out.
		int encodedWordsLastSymbolPosition = 0;
		int i = 1;
		// The loop stops before the last byte because every test also reads the byte after
		// position i. The tail copy after the loop covers that byte.
		while (symbolsCount > i)
		{
			// "=?" at positions i and i + 1 opens an encoded word. While a word is open, a later
			// "=?" is not treated as an opening.
			if (!symbolsBetweenEncodedWords && (message.byteAt(i - 1) & 0xFF) == (byte)('=') && (message.byteAt(i) & 0xFF) == (byte)('?'))
			{
				// The previous word has ended and only whitespace followed it, so that whitespace
				// is discarded.
				if (parseEncodedWords)
				{
					ts = SBStrUtils.sbCopy(message, encodedWordsStartPosition,
						(int)(encodedWordsLastSymbolPosition));
					newResult = SBStrUtils.sbConcatAnsiStrings(result, ts);
					SBUtils.releaseString(new AnsiString[] { result });
					SBUtils.releaseString(new AnsiString[] { ts });
					parseEncodedWords = false;
					result = newResult;
					encodedWordsStartPosition = i;
				}
				i++;
				haveEqualSymbol = false;
				haveQuestionSymbol = false;
				symbolsBetweenEncodedWords = true;
				i++;
				continue;
			}
			// Inside a word, the first '?' ends the charset and the second ends the encoding
			// letter. The third closes the word only when '=' follows; otherwise the '?' belongs
			// to the encoded text and is skipped.
			if (symbolsBetweenEncodedWords && (message.byteAt(i - 1) & 0xFF) == (byte)('?'))
			{
				if (!haveEqualSymbol)
				{
					haveEqualSymbol = true;
					i++;
				}
				else if (!haveQuestionSymbol)
				{
					haveQuestionSymbol = true;
					i++;
				}
				else if ((message.byteAt(i) & 0xFF) == (byte)('='))
				{
					// With the word starting at 1 and its closing '?' at 8, the '=' is at 9 and
					// the length is 8 - 1 + 2 = 9.
					encodedWordsLastSymbolPosition = i - encodedWordsStartPosition + 2;
					parseEncodedWords = true;
					symbolsBetweenEncodedWords = false;
					i = i + 2;
				}
				else
				{
					i++;
				}
			}
			else if (parseEncodedWords && ((message.byteAt(i - 1) & 0xFF) == (byte)(' ') || (message.byteAt(i - 1) & 0xFF) == (byte)('\t')))
			{
				// Whitespace after a closed word keeps the pair open, waiting for the next "=?".
				i++;
			}
			else
			{
				// Any other byte means the next word is not adjacent, so the whitespace before it
				// is kept.
				parseEncodedWords = false;
				i++;
			}
		}
		// Copies everything from the last start to the end, including any whitespace that was not
		// dropped.
		ts = SBStrUtils.sbCopy(message, encodedWordsStartPosition, 
			(int)(symbolsCount - encodedWordsStartPosition + 1));
		newResult = SBStrUtils.sbConcatAnsiStrings(result, ts);
		SBUtils.releaseString(new AnsiString[] { result });
		SBUtils.releaseString(new AnsiString[] { ts });
		return newResult;
	}

	public static final String convertString(String message, String convertTo, boolean ignoreCharsets, int[] maxHeaderFieldLineWidth)
	{
		String result = SBStrUtils.EmptyString;
		AnsiString strSrc = SBUtils.ansiStringOfString(message);
		AnsiString strSrcWithClearLinearWhitespaces = combineEncodedWords(strSrc);
		SBUtils.releaseString(new AnsiString[] { strSrc });
		String[] buffer = { result };
		int newMax = convertToWideString(strSrcWithClearLinearWhitespaces, convertTo, 
			ignoreCharsets, buffer);
		result = buffer[0];
		SBUtils.releaseString(new AnsiString[] { strSrcWithClearLinearWhitespaces });
		// The width is only raised, never lowered. It becomes the larger of its current value and
		// the conversion result, which is 1 after a failed token.
		if (maxHeaderFieldLineWidth[0] < newMax)
		{
			maxHeaderFieldLineWidth[0] = newMax;
		}
		return result;
	}

	/**
	 * Decodes each encoded word of the header text, converts each token to a Java string and
	 * appends it to buffer[0]. Returns 1 when any token failed to convert, otherwise 0; buffer[0]
	 * still receives the text.
	 */
	public static final int convertToWideString(AnsiString strSrcWithClearLinearWhitespaces, String convertTo, boolean ignoreCharsets, String[] buffer)
	{
		int result = 0;
		String result0 = "";
		TElEncodingType decodeFrom;
		int i = 1;
		String charsetName;
		AnsiString sourceStr;
		String str;
		AnsiString dstStr;
		buffer[0] = "";
		// One converter serves every token; only its source charset changes.
		TElConverter converter = new TElConverter(SBStrUtils.EmptyString, "utf-16");
		try
		{
			while (true)
			{
				int[] startHolder = { i };
				AnsiString[] tokenHolder = new AnsiString[1];
				TElEncodingType[] encHolder = { TElEncodingType.etNotEncoded };
				boolean hasToken = getNextToken(strSrcWithClearLinearWhitespaces, startHolder, tokenHolder, encHolder);
				i = startHolder[0];
				sourceStr = tokenHolder[0];
				decodeFrom = encHolder[0];
				if (!hasToken)
				{
					return result;
				}
				if (sourceStr == null || sourceStr.length() == 0)
				{
					continue;
				}
				charsetName = SBStrUtils.EmptyString;
				// Only encoded tokens carry their own charset; plain tokens keep charsetName
				// empty.
				if (decodeFrom.fpcOrdinal() != 0)
				{
					String[] charsetHolder = new String[1];
					ArrayHelper.initStrings(charsetHolder, 0);
					AnsiString[] dstHolder = new AnsiString[1];
					ArrayHelper.initObjects(dstHolder, 0);
					SBMIMEEnc.decodeHeader(sourceStr, decodeFrom, charsetHolder, dstHolder);
					charsetName = charsetHolder[0];
					dstStr = dstHolder[0];
					SBUtils.releaseString(new AnsiString[] { sourceStr });
					sourceStr = dstStr;
				}
				// Text without a declared charset, or every token when ignoreCharsets is set, is
				// read as convertTo. When convertTo is empty as well, ISO-8859-1 is assumed.
				if (ignoreCharsets || SBStrUtils.stringIsEmpty(charsetName))
				{
					if (!SBStrUtils.stringIsEmpty(convertTo))
					{
						converter.setSrcCharsetName(convertTo);
					}
					else
					{
						charsetName = "iso-8859-1";
						converter.setSrcCharsetName(charsetName);
					}
				}
				else
				{
					converter.setSrcCharsetName(charsetName);
				}
				String[] convertHolder = { result0 };
				boolean result1 = converter.convert(sourceStr, convertHolder, (short)(0));
				str = convertHolder[0];
				if (!result1)
				{
					result = 1;
				}
				SBUtils.releaseString(new AnsiString[] { sourceStr });
				// In an address field, where buffer[0] starts with a name such as "From:", a
				// decoded display name is quoted. This keeps characters like ',' or '<' in the
				// name from splitting the address list. No quotes are added when the text so far
				// already ends with '"'.
				if (decodeFrom.fpcOrdinal() != 0 && isAddressListField(buffer[0], true) && !SBStrUtils.stringIsEmpty(buffer[0]))
				{
					int str0 = buffer[0] == null ? 0 : buffer[0].length();
					if (buffer[0].charAt(str0 - 1) != (char)('\"'))
					{
						String[] quoteHolder = { str };
						setInQuotationMarks(quoteHolder);
						str = quoteHolder[0];
					}
				}
				String[] concatHolder = { buffer[0] };
				ArrayHelper.concatStrings(buffer[0], str, concatHolder);
				buffer[0] = concatHolder[0];
				String[] releaseHolder = { str };
				SBUtils.releaseString(releaseHolder);
				result0 = releaseHolder[0];
			}
		}
		finally
		{
			Object[] tempObj = { converter };
			SBUtils.freeAndNil(tempObj);
			converter = (TElConverter)(tempObj[0]);
		}
	}

	/**
	 * <p>Auxiliary function, deletes the first and the last byte of the string.
	 * A string of two bytes or less becomes null.</p>
	 * @param fieldHeaderLine String from which the first and the last bytes will be removed.
	 */
	public static final void deleteFirstLastSymbols(AnsiString[] fieldHeaderLine)
	{
		if (fieldHeaderLine[0] == null || fieldHeaderLine[0].length() <= 2)
		{
			fieldHeaderLine[0] = null;
		}
		else
		{
			// The copy starts at 1-based position 2 and takes len - 2 bytes, so "<ab>" becomes
			// "ab".
			fieldHeaderLine[0] = ArrayHelper.copy(fieldHeaderLine[0], 2, fieldHeaderLine[0].length() - 2);
		}
	}

	/**
	 * Appends src (UTF-16, two bytes per character) to resStr[0] as a header value folded with
	 * "\r\n\t". Plain 7-bit text is copied as is until the first non-ASCII character. From there
	 * on, the pending plain text and everything after it go into encoded words, because
	 * encodingStarted is never cleared. Returns 1 when some character failed to convert.
	 */
	public static final int encode(AnsiString[] resStr, TWideStringMIMEStream src, String charsetName, TElConverter converter, TElHeaderEncoding encoding, boolean useNoWrap)
	{
		int result = 0;
		AnsiString rawEncoding;
		AnsiString rawEnd;
		AnsiString rawBase64Mode;
		AnsiString rawQPMode;
		AnsiString rawBufferQP;
		AnsiString encodedBuffer;
		AnsiString alternateEncodedBuffer;
		AnsiString rawBufferBase64;
		AnsiString str;
		AnsiString strAlt;
		AnsiString tempStr;
		AnsiString charsetStr;
		TAnsiStringMIMEStream srcStream;
		int idx;
		int strLastWhiteSymbolNumber;
		boolean encodingStarted;
		boolean useBase64;
		boolean useQP;
		boolean fits;
		int freeLineSize;
		int wordOverhead;
		int lastLinearIndex;
		int lastSpaceIndex;
		char ch;
		rawEncoding = SBUtils.ansiStringOfString("=?");
		rawEnd = SBUtils.ansiStringOfString("?=");
		rawBase64Mode = SBUtils.ansiStringOfString("?B?");
		rawQPMode = SBUtils.ansiStringOfString("?Q?");
		// Q-encoded text collected for the current encoded word
		rawBufferQP = SBUtils.emptyAnsiString();
		// Q encoding of the last converted character
		encodedBuffer = SBUtils.emptyAnsiString();
		// base64 encoding of the raw bytes collected so far
		alternateEncodedBuffer = SBUtils.emptyAnsiString();
		// raw converted bytes collected for the current encoded word
		rawBufferBase64 = SBUtils.emptyAnsiString();
		// plain ASCII text not yet written out
		str = SBUtils.emptyAnsiString();
		// Bytes each encoded word adds besides its payload: the charset name plus 10, which
		// includes the delimiters "=?", "?B?" or "?Q?" and "?=". For "utf-8" the overhead is 15.
		wordOverhead = (charsetName == null ? 0 : charsetName.length()) + 10;
		// freeLineSize becomes the number of bytes already on the current line of resStr. It is
		// measured from the nearer of the last "\r\n\t" and the last "\r\n " fold, and a negative
		// value is clamped to 0.
		lastLinearIndex = SBStrUtils.posLast(AnsiString.fromString("\r\n\t"), resStr[0]);
		freeLineSize = (resStr[0] == null ? 0 : resStr[0].length()) - lastLinearIndex + 1;
		lastSpaceIndex = SBStrUtils.posLast(AnsiString.fromString("\r\n "), resStr[0]);
		idx = (resStr[0] == null ? 0 : resStr[0].length()) - lastSpaceIndex + 1;
		if (idx > 0 && (freeLineSize <= 0 || idx < freeLineSize))
		{
			freeLineSize = idx;
		}
		if (freeLineSize < 0)
		{
			freeLineSize = 0;
		}
		// Ordinals 0 and 3 allow Q encoding, and 0 and 2 allow B encoding. Ordinal 1 allows
		// neither; assemblePart sends it to encode8bit instead.
		useQP = encoding.fpcOrdinal() == 0 || encoding.fpcOrdinal() == 3;
		useBase64 = encoding.fpcOrdinal() == 0 || encoding.fpcOrdinal() == 2;
		srcStream = new TAnsiStringMIMEStream(1L);
		try
		{
			srcStream.setMemoryDelta((int)(3));
			encodingStarted = false;
			strLastWhiteSymbolNumber = 0;
			// The pass that reaches the end of the source always appends "\r\n\t", because both
			// the plain-text continue and fits require remaining source. So the three bytes cut
			// after the loop are always that fold.
			while (src.sizePos() > 0L)
			{
				ch = (char)(src.getCurrentWord());
				// A character equal to its low 7 bits is ASCII and may stay unencoded while no
				// encoded word has started.
				if (!encodingStarted && ch == (ch & 0x7F))
				{
					int chByte = ArrayHelper.charToByte(ch) & 0xFF;
					str = SBStrUtils.sbConcatAnsiStrings(str, ArrayHelper.byteToAnsi((byte)(chByte)));
					if (chByte == 9 || chByte == 32)
					{
						strLastWhiteSymbolNumber = str == null ? 0 : str.length();
					}
					// Advances by one UTF-16 code unit.
					src.setPosition(src.getPosition() + (2L));
					// Keeps collecting until the line would reach 77 bytes or the source ends.
					// With useNoWrap, only the end of the source stops collecting.
					if (src.sizePos() != 0L && ((str == null ? 0 : str.length()) + freeLineSize != 77 || useNoWrap))
					{
						continue;
					}
					// Folds at the last space or tab: the text up to it is written with "\r\n\t",
					// and the rest stays pending.
					if (strLastWhiteSymbolNumber != 0 && src.sizePos() != 0L)
					{
						// wrap at the last whitespace
						AnsiString[] trimHolder = { ArrayHelper.copy(str, 1, strLastWhiteSymbolNumber) };
						SBStrUtils.trimEx(trimHolder, true, false);
						strAlt = trimHolder[0];
						if (strAlt != null && strAlt.length() > 0)
						{
							tempStr = resStr[0];
							resStr[0] = SBStrUtils.sbConcatAnsiStrings(new AnsiString[] { tempStr, strAlt, AnsiString.fromString("\r\n\t") });
							SBUtils.releaseString(new AnsiString[] { tempStr });
						}
						str = ArrayHelper.copy(str, strLastWhiteSymbolNumber + 1, (str == null ? 0 : str.length()) - strLastWhiteSymbolNumber);
						strLastWhiteSymbolNumber = 0;
					}
					else if (freeLineSize > 0 && src.sizePos() > 0L)
					{
						resStr[0] = SBStrUtils.sbConcatAnsiStrings(resStr[0], AnsiString.fromString("\r\n\t"));
					}
					else
					{
						AnsiString[] trimHolder = { str };
						SBStrUtils.trimEx(trimHolder, true, true);
						str = trimHolder[0];
						if (freeLineSize + (str == null ? 0 : str.length()) > cLineLimitCount && !useNoWrap)
						{
							tempStr = resStr[0];
							resStr[0] = SBStrUtils.sbConcatAnsiStrings(tempStr, AnsiString.fromString("\r\n\t"));
							SBUtils.releaseString(new AnsiString[] { tempStr });
						}
						tempStr = resStr[0];
						resStr[0] = SBStrUtils.sbConcatAnsiStrings(new AnsiString[] { tempStr, str, AnsiString.fromString("\r\n\t") });
						SBUtils.releaseString(new AnsiString[] { tempStr });
						str = SBUtils.emptyAnsiString();
					}
					// Whatever was written, the next line starts counting from zero.
					freeLineSize = 0;
					continue;
				}
				if (!encodingStarted)
				{
					// When the current line has no room left for the word overhead, the value
					// folds first so that the encoded word starts on a fresh line.
					if (75 - wordOverhead < freeLineSize && !useNoWrap)
					{
						tempStr = resStr[0];
						resStr[0] = SBStrUtils.sbConcatAnsiStrings(tempStr, AnsiString.fromString("\r\n\t"));
						SBUtils.releaseString(new AnsiString[] { tempStr });
						freeLineSize = 0;
					}
					if (str != null && str.length() > 0)
					{
						// step back so that the pending plain text is encoded as well
						src.setPosition(src.getPosition() - (long)(str.length() << 1));
						// The position moves back two bytes per pending character, and this pass
						// consumes nothing. The next pass, with encodingStarted set, therefore
						// converts that text as well.
						encodingStarted = true;
						str = SBUtils.emptyAnsiString();
					}
					else
					{
						encodingStarted = true;
					}
					continue;
				}
				// srcStream is emptied on each pass, so getAnsiData returns only the bytes
				// converted in this pass.
				srcStream.clear(srcStream.getCapacity());
				if (!converter.tryConvert(src, srcStream, (short)(4), 1))
				{
					result = 1;
				}
				if (useQP)
				{
					encodedBuffer = SBUtils.emptyAnsiString();
					AnsiString ansiData = srcStream.getAnsiData();
					AnsiString[] qpHolder = { encodedBuffer };
					// Q encoding works byte by byte, so each pass's piece can be appended to
					// rawBufferQP as it is.
					SBMIMEEnc.encodeQuotedPrintableBodyForHeader(ansiData, new int[] { 1 }, 1000, qpHolder);
					encodedBuffer = qpHolder[0];
				}
				else if (useBase64)
				{
					// Base64 packs three bytes into four characters across piece boundaries. The
					// whole raw buffer is therefore re-encoded on each pass instead of appending
					// encoded pieces.
					strAlt = SBStrUtils.sbConcatAnsiStrings(rawBufferBase64, srcStream.getAnsiData());
					alternateEncodedBuffer = SBMIMEEnc.toBase64(strAlt, 1000);
					SBUtils.releaseString(new AnsiString[] { strAlt });
				}
				// A word stays open only while source remains and the word, its overhead and the
				// current line still fit in 77 bytes. useNoWrap keeps the word open until the
				// source ends.
				fits = false;
				if (src.sizePos() != 0L)
				{
					if (useQP && (IntMath.sumFour(wordOverhead, freeLineSize, rawBufferQP == null ? 0 : rawBufferQP.length(), encodedBuffer == null ? 0 : encodedBuffer.length()) <= 77 || useNoWrap))
					{
						fits = true;
					}
					else if (useBase64 && (wordOverhead + freeLineSize + (alternateEncodedBuffer == null ? 0 : alternateEncodedBuffer.length()) <= 77 || useNoWrap))
					{
						fits = true;
					}
				}
				if (fits)
				{
					rawBufferBase64 = SBStrUtils.sbConcatAnsiStrings(rawBufferBase64, srcStream.getAnsiData());
					rawBufferQP = SBStrUtils.sbConcatAnsiStrings(rawBufferQP, encodedBuffer);
					continue;
				}
				// the encoded word is complete: write it out in the shorter encoding
				if (useBase64 && (!useQP || (rawBufferQP == null ? 0 : rawBufferQP.length()) > (alternateEncodedBuffer == null ? 0 : alternateEncodedBuffer.length())))
				{
					// With nothing collected, only a fold is written, never an empty encoded word.
					if ((rawBufferBase64 == null || rawBufferBase64.length() <= 0) && srcStream.getSize() <= 0L)
					{
						tempStr = resStr[0];
						resStr[0] = SBStrUtils.sbConcatAnsiStrings(tempStr, AnsiString.fromString("\r\n\t"));
						SBUtils.releaseString(new AnsiString[] { tempStr });
					}
					else
					{
						strAlt = SBStrUtils.sbConcatAnsiStrings(rawBufferBase64, srcStream.getAnsiData());
						SBUtils.releaseString(new AnsiString[] { rawBufferBase64 });
						alternateEncodedBuffer = SBMIMEEnc.toBase64(strAlt, 1000);
						SBUtils.releaseString(new AnsiString[] { strAlt });
						tempStr = resStr[0];
						charsetStr = SBUtils.ansiStringOfString(charsetName);
						resStr[0] = SBStrUtils.sbConcatAnsiStrings(new AnsiString[] { tempStr, rawEncoding, charsetStr, rawBase64Mode, alternateEncodedBuffer, rawEnd, AnsiString.fromString("\r\n\t") });
						SBUtils.releaseString(new AnsiString[] { tempStr });
						SBUtils.releaseString(new AnsiString[] { charsetStr });
						rawBufferBase64 = strAlt;
					}
				}
				else
				{
					// As above: with no Q text, only a fold is written.
					if ((rawBufferQP == null || rawBufferQP.length() <= 0) && (encodedBuffer == null || encodedBuffer.length() <= 0))
					{
						tempStr = resStr[0];
						resStr[0] = SBStrUtils.sbConcatAnsiStrings(tempStr, AnsiString.fromString("\r\n\t"));
						SBUtils.releaseString(new AnsiString[] { tempStr });
					}
					else
					{
						rawBufferQP = SBStrUtils.sbConcatAnsiStrings(rawBufferQP, encodedBuffer);
						tempStr = resStr[0];
						charsetStr = SBUtils.ansiStringOfString(charsetName);
						resStr[0] = SBStrUtils.sbConcatAnsiStrings(new AnsiString[] { tempStr, rawEncoding, charsetStr, rawQPMode, rawBufferQP, rawEnd, AnsiString.fromString("\r\n\t") });
						SBUtils.releaseString(new AnsiString[] { tempStr });
						SBUtils.releaseString(new AnsiString[] { charsetStr });
					}
				}
				// After a word is written, all buffers restart empty and the line count restarts
				// at zero.
				rawBufferQP = SBUtils.emptyAnsiString();
				encodedBuffer = SBUtils.emptyAnsiString();
				alternateEncodedBuffer = SBUtils.emptyAnsiString();
				rawBufferBase64 = SBUtils.emptyAnsiString();
				freeLineSize = 0;
				str = SBUtils.emptyAnsiString();
			}
		}
		finally
		{
			Object[] tempObj = { srcStream };
			SBUtils.freeAndNil(tempObj);
			srcStream = (TAnsiStringMIMEStream)(tempObj[0]);
			SBUtils.releaseString(new AnsiString[] { rawBufferQP });
			SBUtils.releaseString(new AnsiString[] { encodedBuffer });
			SBUtils.releaseString(new AnsiString[] { alternateEncodedBuffer });
			SBUtils.releaseString(new AnsiString[] { rawBufferBase64 });
			SBUtils.releaseString(new AnsiString[] { str });
		}
		// drop the trailing line break
		ArrayHelper.setLength(resStr, (resStr[0] == null ? 0 : resStr[0].length()) - 3);
		return result;
	}

	/**
	 * Appends src as raw bytes in charsetName, without encoded words, folding at the last space or
	 * tab once the current line reaches 77 bytes. A character that fails to convert is written as
	 * '?', and the result becomes 1.
	 */
	public static final int encode8bit(AnsiString[] resStr, TWideStringMIMEStream src, String charsetName, TElConverter converter, boolean useNoWrap)
	{
		int result = 0;
		AnsiString str;
		char ch;
		TAnsiStringMIMEStream srcStream;
		AnsiString tempStr;
		AnsiString ansiData;
		AnsiString headStr;
		// position of the last carriage return
		int curLineSize;
		int freeLineSize;
		// position of the last tab or space
		int idx;
		int lastLinearIndex;
		int lastSpaceIndex;
		lastLinearIndex = SBStrUtils.posLast(AnsiString.fromString("\r\n\t"), resStr[0]);
		freeLineSize = (resStr[0] == null ? 0 : resStr[0].length()) - lastLinearIndex + 1;
		lastSpaceIndex = SBStrUtils.posLast(AnsiString.fromString("\r\n "), resStr[0]);
		idx = (resStr[0] == null ? 0 : resStr[0].length()) - lastSpaceIndex + 1;
		if (idx > 0 && (freeLineSize <= 0 || idx < freeLineSize))
		{
			freeLineSize = idx;
		}
		if (freeLineSize < 0)
		{
			freeLineSize = 0;
		}
		str = SBUtils.emptyAnsiString();
		srcStream = new TAnsiStringMIMEStream(1L);
		try
		{
			// curLineSize holds the position in str of the last CR taken from the source, so the
			// line length is measured only from there. idx holds the position of the last space or
			// tab; 1 means none has been seen yet.
			curLineSize = 1;
			idx = 1;
			while (src.sizePos() > 0L)
			{
				ch = (char)(src.getCurrentWord());
				srcStream.clear(srcStream.getSize());
				if (converter.tryConvert(src, srcStream, (short)(4), 1))
				{
					ansiData = srcStream.getAnsiData();
					tempStr = SBStrUtils.sbConcatAnsiStrings(str, ansiData);
					SBUtils.releaseString(new AnsiString[] { str });
					SBUtils.releaseString(new AnsiString[] { ansiData });
					str = tempStr;
				}
				else
				{
					tempStr = SBStrUtils.sbConcatAnsiStrings(str, AnsiString.fromString("?"));
					SBUtils.releaseString(new AnsiString[] { str });
					str = tempStr;
					result = 1;
				}
				if (ch == (char)(13))
				{
					curLineSize = str == null ? 0 : str.length();
				}
				else if (ch == (char)(9) || ch == (char)(32))
				{
					idx = str == null ? 0 : str.length();
				}
				// The current line length is the length of str plus freeLineSize, minus the part
				// before the CR, plus 1.
				if (((str == null ? 0 : str.length()) + freeLineSize - curLineSize + 1 != 77 || useNoWrap) && src.sizePos() != 0L)
				{
					continue;
				}
				if (idx != 1 && src.sizePos() != 0L)
				{
					tempStr = resStr[0];
					headStr = ArrayHelper.copy(str, 1, idx - 1);
					resStr[0] = SBStrUtils.sbConcatAnsiStrings(tempStr, headStr);
					SBUtils.releaseString(new AnsiString[] { tempStr });
					SBUtils.releaseString(new AnsiString[] { headStr });
					tempStr = resStr[0];
					// Whitespace right after a CR or CRLF from the source already sits at a line
					// start, so only a tab is added to mark the continuation.
					if (curLineSize > 0 && curLineSize < idx && ((idx - 2 == curLineSize && (str.byteAt(idx - 2) & 0xFF) == 10) || idx - 1 == curLineSize))
					{
						resStr[0] = SBStrUtils.sbConcatAnsiStrings(tempStr, AnsiString.fromString("\t"));
					}
					else if ((str.byteAt(idx - 1) & 0xFF) == 32)
					{
						// The fold keeps the kind of whitespace it replaces: a space gives "\r\n "
						// and a tab gives "\r\n\t".
						resStr[0] = SBStrUtils.sbConcatAnsiStrings(tempStr, AnsiString.fromString("\r\n "));
					}
					else
					{
						resStr[0] = SBStrUtils.sbConcatAnsiStrings(tempStr, AnsiString.fromString("\r\n\t"));
					}
					SBUtils.releaseString(new AnsiString[] { tempStr });
					// The whitespace at idx is dropped, and the text after it stays pending.
					str = ArrayHelper.copy(str, idx + 1, (str == null ? 0 : str.length()) - idx);
					idx = 1;
				}
				else if (freeLineSize <= 0 || src.sizePos() <= 0L)
				{
					if (freeLineSize + (str == null ? 0 : str.length()) - curLineSize + 1 > cLineLimitCount && !useNoWrap)
					{
						resStr[0] = SBStrUtils.sbConcatAnsiStrings(resStr[0], AnsiString.fromString("\r\n\t"));
						SBUtils.releaseString(new AnsiString[] { str });
					}
					tempStr = resStr[0];
					resStr[0] = SBStrUtils.sbConcatAnsiStrings(new AnsiString[] { tempStr, str, AnsiString.fromString("\r\n\t") });
					SBUtils.releaseString(new AnsiString[] { tempStr });
					SBUtils.releaseString(new AnsiString[] { str });
					str = SBUtils.emptyAnsiString();
				}
				else
				{
					resStr[0] = SBStrUtils.sbConcatAnsiStrings(resStr[0], AnsiString.fromString("\r\n\t"));
					SBUtils.releaseString(new AnsiString[] { str });
				}
				freeLineSize = 0;
			}
		}
		finally
		{
			Object[] tempObj = { srcStream };
			SBUtils.freeAndNil(tempObj);
			srcStream = (TAnsiStringMIMEStream)(tempObj[0]);
			SBUtils.releaseString(new AnsiString[] { str });
		}
		// drop the trailing line break
		ArrayHelper.setLength(resStr, (resStr[0] == null ? 0 : resStr[0].length()) - 3);
		return result;
	}

	/**
	 * <p>Auxiliary function, returns the text that follows the opening character
	 * up to the closing character, replacing the given escape sequences.</p>
	 * @param str Source string.
	 * @param fldQuoteChar Opening character.
	 * @param escapeChar Closing character.
	 * @param addressBegin Sequence that is replaced with the opening character.
	 * @param addressEnd Sequence that is replaced with the closing character.
	 * @param comment Character that replaces <i>charsetEncodedWordBegin</i>.
	 * @param charsetEncodedWordBegin Optional sequence that is replaced with <i>comment</i>.
	 * @return Extracted text, or an empty string if the source does not start with the opening character.
	 */
	public static final String extractQuotedStr(String str, char fldQuoteChar, char escapeChar, String addressBegin, String addressEnd, char comment, String charsetEncodedWordBegin)
	{
		String result;
		String source;
		StringBuilder sL0;
		boolean end;
		int iRe;
		String sSubStr;
		boolean addAsIs;
		source = SBStrUtils.stringTrim(str);
		if (source == null || source.length() == 0 || source.charAt(0) != fldQuoteChar)
		{
			result = "";
		}
		else
		{
			sL0 = new StringBuilder();
			try
			{
				end = false;
				iRe = (int)(2);
				// Scanning starts at position 2, just after the opening character, and ends at the
				// first closing character, which is dropped. If there is no closing character, the
				// rest of the string is taken.
				while (!end && source.length() >= iRe)
				{
					addAsIs = true;
					// The closing character is tested before the sequences, so a sequence that
					// begins with it is never replaced.
					if (source.charAt(iRe - 1) == escapeChar)
					{
						addAsIs = false;
						end = true;
					}
					else
					{
						// addressBegin and addressEnd must be non-empty, because an empty sequence
						// would match at every position without advancing iRe.
						sSubStr = SBStrUtils.stringSubstring(source, iRe, addressBegin == null ? 0 : addressBegin.length());
						if (sSubStr.equals(addressBegin))
						{
							sL0.append(fldQuoteChar);
							iRe = iRe + ((addressBegin == null) ? 0 : addressBegin.length());
							addAsIs = false;
						}
						else if (SBStrUtils.stringSubstring(source, iRe, addressEnd == null ? 0 : addressEnd.length()).equals(addressEnd))
						{
							sL0.append(escapeChar);
							iRe = iRe + ((addressEnd == null) ? 0 : addressEnd.length());
							addAsIs = false;
						}
						else if ((charsetEncodedWordBegin != null && charsetEncodedWordBegin.length() > 0) && SBStrUtils.stringSubstring(source, iRe, charsetEncodedWordBegin.length()).equals(charsetEncodedWordBegin))
						{
							sL0.append(comment);
							iRe = iRe + charsetEncodedWordBegin.length();
							addAsIs = false;
						}
						if (addAsIs)
						{
							sL0.append(source.charAt(iRe - 1));
							iRe = iRe + 1;
						}
					}
				}
				result = sL0.toString();
			}
			finally
			{
				Object[] tempObj = { sL0 };
				SBUtils.freeAndNil(tempObj);
				sL0 = (StringBuilder)(tempObj[0]);
			}
		}
		return result;
	}

	/**
	 * Counts the bytes from the last "\r\n " fold to the end, or the whole length when there is no
	 * fold.
	 */
	public static final int getCharCount(AnsiString buf)
	{
		int result = 0;
		int idx;
		idx = SBStrUtils.posLast(AnsiString.fromString("\r\n "), buf);
		if (idx <= 0)
		{
			result = buf != null ? buf.length() : 0;
		}
		else
		{
			result = (buf != null ? buf.length() : 0) - idx + 1;
		}
		return result;
	}

	/**
	 * Scans an encoded word that opens at start and returns the position just after its "?=". The
	 * byte before the second '?' selects the encoding: B or b gives base64, Q or q gives
	 * quoted-printable, and any other letter leaves etNotEncoded. For "=?utf-8?Q?a?=" at start 1,
	 * the '?'s are at 8, 10 and 12, the letter is at 9, and the result is 14.
	 */
	public static final int getEncodedWord(AnsiString header, int start, int length, TElEncodingType[] encoding)
	{
		int result = 0;
		boolean firstEqual;
		boolean actualCharset;
		char ch;
		int i = start + 2;
		encoding[0] = TElEncodingType.etNotEncoded;
		firstEqual = false;
		actualCharset = false;
		while (length > i)
		{
			if ((header.byteAt(i - 1) & 0xFF) == (byte)('?'))
			{
				if (!firstEqual)
				{
					firstEqual = true;
				}
				else
				{
					if (!actualCharset)
					{
						ch = (char)(header.byteAt(i - 1 - 1));
						switch ((byte)(ch))
						{
							case (byte)'b': 
							case (byte)'B': 
							{
								encoding[0] = TElEncodingType.etBase64;
								break;
							}
							case (byte)'q': 
							case (byte)'Q': 
							{
								encoding[0] = TElEncodingType.etQuotedPrintable;
								break;
							}
						}
						actualCharset = true;
					}
					else if ((header.byteAt(i) & 0xFF) == (byte)('='))
					{
						result = i + 2;
						return result;
					}
				}
			}
			i++;
		}
		// An unterminated word is reported as not encoded. The result is length, so its last byte
		// is left for the next token.
		encoding[0] = TElEncodingType.etNotEncoded;
		result = i;
		return result;
	}

	/**
	 * Reads at most 32768 bytes of header.
	 */
	public static final AnsiString getHeaderFromStream(TElStream src)
	{
		return getHeaderFromStream(src, 32768);
	}

	/**
	 * Cuts the next token starting at the 1-based start[0]. The token is either a whole encoded
	 * word, with enc set from its letter, or a run of plain text up to the next "=?". start[0] is
	 * moved past the token. Returns false with an empty token once start[0] is outside 1..length,
	 * which ends the loop in convertToWideString.
	 */
	public static final boolean getNextToken(AnsiString message, int[] start, AnsiString[] token, TElEncodingType[] enc)
	{
		boolean result = false;
		int symbolsCount;
		int lastEncodedWordNumber;
		token[0] = null;
		enc[0] = TElEncodingType.etNotEncoded;
		lastEncodedWordNumber = start[0];
		enc[0] = TElEncodingType.etNotEncoded;
		symbolsCount = message == null ? 0 : message.length();
		if (start[0] >= 1 && start[0] <= symbolsCount)
		{
			if (!isEncodedWord(message, start[0], symbolsCount))
			{
				start[0] = getPlainText(message, start[0], symbolsCount);
			}
			else
			{
				start[0] = getEncodedWord(message, start[0], symbolsCount, enc);
			}
			token[0] = SBStrUtils.sbCopy(message, lastEncodedWordNumber, (int)(start[0] - lastEncodedWordNumber));
			result = token[0] != null && token[0].length() != 0;
		}
		else
		{
			token[0] = SBUtils.emptyAnsiString();
		}
		return result;
	}

	/**
	 * Returns the 1-based position of the next "=?" at or after start, or length + 1 when there is
	 * none. For "ab=?x" from 1, the result is 3.
	 */
	public static final int getPlainText(AnsiString message, int start, int length)
	{
		int result = 0;
		int i = start;
		while (length > i)
		{
			if ((message.byteAt(i - 1) & 0xFF) == (byte)('=') && (message.byteAt(i) & 0xFF) == (byte)('?'))
			{
				result = i;
				return result;
			}
			i = i + 1;
		}
		result = i + 1;
		return result;
	}

	/**
	 * i must lie within 1..length, because the byte at i is read before length is compared.
	 */
	public static final boolean isEncodedWord(AnsiString message, int i, int length)
	{
		boolean result = false;
		result = (message.byteAt(i - 1) & 0xFF) == (byte)('=') && length > i && (message.byteAt(i) & 0xFF) == (byte)('?');
		return result;
	}

	/**
	 * The comparison ignores case by upper-casing both strings.
	 */
	public static final boolean wideSameText(String str1, String str2)
	{
		boolean result = false;
		result = SBStrUtils.upperCase(str1).equals(SBStrUtils.upperCase(str2));
		return result;
	}
	/**
	 * <p>Converts the message header from the given charset to a string.</p>
	 * @param str Mail header string.
	 * @param destination Name of the charset the header is converted from.
	 * @param maxHeaderFieldLineWidth Set to 1 if some characters could not be converted and it was 0.
	 * @return Converted header.
	 */
	public static final String convertString(String str, String destination, int[] maxHeaderFieldLineWidth)
	{
		String result;
		String buffer;
		AnsiString strSrc;
		AnsiString strSrcWithClearLinearWhitespaces;
		buffer = SBStrUtils.EmptyString;
		strSrc = SBUtils.ansiStringOfString(str);
		strSrcWithClearLinearWhitespaces = combineEncodedWords(strSrc);
		SBUtils.releaseString(new AnsiString[] { strSrc });
		// The whole combined header is converted in one go from destination, without decoding
		// encoded words.
		TElConverter converter = new TElConverter(destination, "utf-16");
		try
		{
			String[] bufferHolder = { buffer };
			boolean converted = converter.convert(strSrcWithClearLinearWhitespaces, bufferHolder, (short)(0));
			buffer = bufferHolder[0];
			// The flag is set only when the value was 0, so a nonzero value passed in is kept.
			if (!converted && maxHeaderFieldLineWidth[0] == 0)
			{
				maxHeaderFieldLineWidth[0] = 1;
			}
		}
		finally
		{
			SBUtils.releaseString(new AnsiString[] { strSrcWithClearLinearWhitespaces });
			Object[] tempObj = { converter };
			SBUtils.freeAndNil(tempObj);
			converter = (TElConverter)(tempObj[0]);
		}
		result = buffer;
		return result;
	}
	/**
	 * <p>Auxiliary function, delete first/last symbols in header of field.</p>
	 * @param fieldHeaderLine Header of field, with first/last symbols will be removed.
	 */
	public static final void deleteFirstLastSymbols(String[] fieldHeaderLine)
	{
		// Two characters or fewer become "", whereas the byte-string overload gives null.
		if (fieldHeaderLine[0] == null || (fieldHeaderLine[0] == null ? 0 : fieldHeaderLine[0].length()) <= 2)
		{
			fieldHeaderLine[0] = "";
		}
		else
		{
			fieldHeaderLine[0] = SBStrUtils.stringSubstring(fieldHeaderLine[0], 2, fieldHeaderLine[0].length() - 2);
		}
	}

	/**
	 * Reads the header byte by byte, up to and including the empty line that ends it (CR LF CR
	 * LF), and at most fLen bytes. A bare LF is stored as CRLF, and the inserted CR counts towards
	 * fLen. A header that starts with a blank line yields "\r\n". If the limit or the end of the
	 * stream comes first, the stream returns to its starting position and the result is empty.
	 */
	public static final AnsiString getHeaderFromStream(TElStream src, int fLen)
	{
		byte[] ch = new byte[1];
		AnsiString st;
		AnsiString stTemp;
		AnsiString crStr;
		int idx;
		long pos;
		st = SBUtils.emptyAnsiString();
		pos = src.getPosition();
		idx = 0;
		while (fLen > idx && src.read(ch, 0, 1) == 1)
		{
			stTemp = SBStrUtils.sbConcatAnsiStrings(st, ArrayHelper.byteToAnsi((byte)(ch[0] & 0xFF)));
			SBUtils.releaseString(new AnsiString[] { st });
			// A first byte of LF means an empty header.
			if (idx + 1 == 1 && (stTemp.byteAt(0) & 0xFF) == 10)
			{
				SBUtils.releaseString(new AnsiString[] { stTemp });
				st = AnsiString.fromString("\r\n");
				return st;
			}
			if (idx + 1 == 2 && (stTemp.byteAt(0) & 0xFF) == 13 && (stTemp.byteAt(1) & 0xFF) == 10)
			{
				st = stTemp;
				return st;
			}
			if (idx + 1 >= 2 && (stTemp.byteAt(idx) & 0xFF) == 10 && (stTemp.byteAt(idx - 1) & 0xFF) != 13)
			{
				// a bare LF becomes CRLF
				crStr = ArrayHelper.setByteAt(stTemp, idx + 1, (byte)(13));
				stTemp = SBStrUtils.sbConcatAnsiStrings(crStr, AnsiString.fromString("\n"));
				SBUtils.releaseString(new AnsiString[] { crStr });
				idx = idx + 2;
			}
			else
			{
				idx = idx + 1;
			}
			st = stTemp;
			// The last four bytes CR LF CR LF close the header.
			if (idx >= 4 && (st.byteAt(idx - 1) & 0xFF) == 10 && (st.byteAt(idx - 1 - 1) & 0xFF) == 13 && (st.byteAt(idx - 1 - 2) & 0xFF) == 10 && (st.byteAt(idx - 1 - 3) & 0xFF) == 13)
			{
				return st;
			}
		}
		try
		{
			src.setPosition(pos);
			st = SBUtils.emptyAnsiString();
		}
		catch (Exception __expr)
		{
			if (!SBBaseClasses.defaultExceptionHandler(__expr, ""))
			{
				throw new EElMIMEError("Invalid MIME header");
			}
			throw __expr;
		}
		return st;
	}

	private static final void finalizeImplicit()
	{
	}

	/**
	 * Returns the zero-based index of the first occurrence of value within array[startIndex,
	 * startIndex + length), or -1. A negative startIndex is treated as 0, and length is cut at the
	 * array end. For "abcabc", value "ca", start 0 and length 6, the last candidate is 4 and the
	 * result is 2.
	 */
	public static final int arrayIndexOf(byte[] array, byte[] value, int startIndex, 
		int length, boolean caseInsensitive)
	{
		int result = 0;
		int valueLength;
		int arrayLength;
		int lastStartIndex;
		boolean match;
		arrayLength = (array != null) ? array.length : 0;
		valueLength = (value != null) ? value.length : 0;
		if (startIndex < 0)
		{
			startIndex = 0;
		}
		if (startIndex + length > arrayLength)
		{
			length = arrayLength - startIndex;
		}
		result = -1;
		// Empty inputs, and a value longer than the array or the window, never match.
		if (arrayLength == 0 || valueLength == 0 || valueLength > arrayLength || arrayLength <= startIndex || valueLength > length)
		{
			return result;
		}
		lastStartIndex = length + startIndex - valueLength;
		match = false;
		for (; startIndex <= lastStartIndex; startIndex++)
		{
			if (bytesEqual((byte)(array[startIndex] & 0xFF), 
				(byte)(value[0] & 0xFF), caseInsensitive))
			{
				int i = -1;
				do
				{
					i++;
					match = bytesEqual((byte)(array[startIndex + i] & 0xFF), 
						(byte)(value[i] & 0xFF), caseInsensitive);
				}
				while (match && valueLength - 1 > i);
				if (match)
				{
					result = startIndex;
					return result;
				}
			}
		}
		return result;
	}
	/**
	 * <p>Auxiliary function, determines which data encoding is
	 * used by analyzing source data buffer.</p>
	 * @param src The data buffer which needs to be detected.
	 * @param srcLen Size of buffer.
	 * @returns <b>TElDataEnc</b> value, defining which data encoding is
	 * used by analyzing source data buffer.
	 */
	public static final TElDataEnc autodetectEnc(byte[] src, int srcLen)
	{
		// Empty or all-7-bit data stays de7Bit.
		TElDataEnc result = TElDataEnc.de7Bit;
		int i;
		Object[] tempObj;
		// A srcLen larger than the array is cut to the array length, and null counts as length 0.
		if ((src != null ? src.length : 0) < srcLen)
		{
			if (src == null)
			{
				srcLen = (int)(0);
			}
			else
			{
				srcLen = (int)(src.length);
			}
		}
		i = 0;
		while (srcLen > i)
		{
			if ((src[i] & 0xFF) == (src[i] & 0xFF & 0x7F))
			{
				i++;
				continue;
			}
			// non-ASCII data: pick the encoding that produces less output
			TNullMIMEStream mscManaged = new TNullMIMEStream(0L);
			TElQuotedPrintableStream strEnc = null;
			TElBase64Stream base64Enc = null;
			TNullMIMEStream nencManaged = null;
			try
			{
				nencManaged = new TNullMIMEStream(0L);
				strEnc = new TElQuotedPrintableStream(mscManaged, -1, 0);
				base64Enc = new TElBase64Stream(nencManaged, -1, 0);
				// Both encoders run over the whole buffer, not only from the first 8-bit byte.
				// They write to null streams, so only the output sizes are kept.
				strEnc.writeEx(src, 0, srcLen);
				base64Enc.writeEx(src, 0, srcLen);
				// On equal sizes, base64 wins.
				if (nencManaged.getSize() <= mscManaged.getSize())
				{
					result = TElDataEnc.deBase64;
				}
				else
				{
					result = TElDataEnc.deQuotedPrintable;
				}
			}
			finally
			{
				tempObj = new Object[] { strEnc };
				SBUtils.freeAndNil(tempObj);
				strEnc = (TElQuotedPrintableStream)(tempObj[0]);
				tempObj = new Object[] { base64Enc };
				SBUtils.freeAndNil(tempObj);
				base64Enc = (TElBase64Stream)(tempObj[0]);
				tempObj = new Object[] { nencManaged };
				SBUtils.freeAndNil(tempObj);
				nencManaged = (TNullMIMEStream)(tempObj[0]);
				tempObj = new Object[] { mscManaged };
				SBUtils.freeAndNil(tempObj);
				mscManaged = (TNullMIMEStream)(tempObj[0]);
			}
			return result;
		}
		return result;
	}

	/**
	 * Case folding covers only ASCII letters, whose cases differ by 32 ('A' is 65, 'a' is 97). All
	 * other bytes must be equal.
	 */
	public static final boolean bytesEqual(byte valueA, byte valueB, boolean caseInsensitive)
	{
		boolean result = false;
		byte a;
		byte b;
		result = valueB == valueA;
		if (!result && caseInsensitive)
		{
			a = (byte)(valueA);
			b = (byte)(valueB);
			if (a >= 'A' && a <= 'Z' && b >= 'a' && b <= 'z')
			{
				result = a + 32 == valueB;
				if (!result)
				{
					return result;
				}
				else
				{
					return result;
				}
			}
			if (a >= 'a' && a <= 'z' && b >= 'A' && b <= 'Z')
			{
				result = a - 32 == b;
				if (!result)
				{
					return result;
				}
				else
				{
					return result;
				}
			}
		}
		return result;
	}
	/**
	 * <p>Auxiliary function, deletes the angle brackets around a string. If the string is not enclosed in them,
	 * then string does not change. You can apply this function several times for deleting all of them.</p>
	 * @param needRemoveLeftRightBrace String, from which the brackets are removed.
	 */
	public static final void deleteParentheses(String[] needRemoveLeftRightBrace)
	{
		if (isInParentheses(needRemoveLeftRightBrace[0]))
		{
			deleteFirstLastSymbols(needRemoveLeftRightBrace);
		}
	}
	/**
	 * <p>Auxiliary function, delete quotation marks of string. If string has not quotation marks
	 * then string does not change.</p>
	 * @param needRemoveDoubleQuoteMark String, from which quotation marks are removed.
	 */
	public static final void deleteQuotationMarks(String[] needRemoveDoubleQuoteMark)
	{
		if (!SBStrUtils.stringIsEmpty(needRemoveDoubleQuoteMark[0]) && isInQuotationMarks(needRemoveDoubleQuoteMark[0]))
		{
			deleteFirstLastSymbols(needRemoveDoubleQuoteMark);
			// Unescaping runs only when a backslash remains after the quotes are removed. The
			// content a\"b becomes a"b, and a\\b becomes a\b.
			if (SBStrUtils.stringIndexOfU(needRemoveDoubleQuoteMark[0], chBack) >= 1)
			{
				int len;
				int index;
				StringBuilder sb;
				len = needRemoveDoubleQuoteMark[0] == null ? 0 : needRemoveDoubleQuoteMark[0].length();
				sb = new StringBuilder(needRemoveDoubleQuoteMark[0]);
				{
					String[] tempRefStrVar_ = { needRemoveDoubleQuoteMark[0] };
					SBUtils.releaseString(tempRefStrVar_);
					needRemoveDoubleQuoteMark[0] = tempRefStrVar_[0];
				}
				// remove escaping backslashes; the escaped character is skipped
				for (index = 0; len > index; index++)
				{
					if (chBack == sb.charAt(index))
					{
						sb.deleteCharAt(index);
						len--;
					}
				}
				needRemoveDoubleQuoteMark[0] = sb.toString();
				Object[] tempObj = { sb };
				SBUtils.freeAndNil(tempObj);
				sb = (StringBuilder)(tempObj[0]);
			}
		}
	}
	/**
	 * <p>Auxiliary function, removes tabulations and spaces from the line.</p>
	 * @param line Line in which whitespaces are needed be removed.
	 */
	public static final void deleteWhitespaces(String[] line)
	{
		int pos;
		char ch;
		int len;
		len = line[0] == null ? 0 : line[0].length();
		pos = 1;
		while (len >= pos)
		{
			ch = (char)(line[0].charAt(pos - 1));
			if (ch == (char)('\t') || ch == (char)(' '))
			{
				line[0] = SBStrUtils.stringRemove(line[0], pos, 1);
				len = len - 1;
			}
			else
			{
				pos = pos + 1;
			}
		}
	}

	/**
	 * Returns the 1-based position of the first searchedChar that lies outside quoted strings and
	 * parenthesised comments, or 0 when there is none. A '(' inside quotes and a '"' inside a
	 * comment are ordinary characters. Comments are not counted for nesting, so the first ')' ends
	 * a comment.
	 */
	public static final int findChar(String str, char searchedChar)
	{
		int result = 0;
		boolean isInQuotes;
		boolean inComment;
		int i;
		char ch;
		isInQuotes = false;
		inComment = false;
		i = 1;
		while ((str == null ? 0 : str.length()) >= i)
		{
			ch = str.charAt(i - 1);
			// The checks below subtract from the character code step by step. '"' is 34, '(' is 40
			// (34 + 6), ')' is 41 (one more) and '\\' is 92 (41 + 51). A backslash skips the next
			// character in every state, so an escaped quote or parenthesis never changes the
			// state.
			if (ch >= (char)('\"'))
			{
				ch = (char)(ch - (char)('\"'));
				if (ch == 0)
				{
					if (!inComment)
					{
						isInQuotes = !isInQuotes;
					}
					i = i + 1;
					continue;
				}
				else if ((ch = (char)(ch - (char)(6))) == 0)
				{
					if (!isInQuotes)
					{
						inComment = true;
					}
					i = i + 1;
					continue;
				}
				else if ((ch = (char)(ch - (char)(1))) == 0)
				{
					if (!isInQuotes)
					{
						inComment = false;
					}
					i = i + 1;
					continue;
				}
				else if (ch == (char)(51))
				{
					// backslash: skip the escaped character
					i = i + 2;
					continue;
				}
			}
			if (str.charAt(i - 1) == searchedChar && !isInQuotes && !inComment)
			{
				result = i;
				return result;
			}
			i = i + 1;
		}
		result = 0;
		return result;
	}
	/**
	 * <p>Auxiliary function, extract from Content-Type boundary value.
	 * This Content-Type header may have next kind:<br>
	 * Content-Type: type/subtype; boundary=<MyBoundaryField><br>
	 * Content-Type: type/subtype; boundary="<MyBoundaryField>"<br>
	 * Surrounding quotes are removed and the value is prefixed with CRLF and "--",
	 * for using it as boundary.</p>
	 * @param header Mail header.
	 * @returns Extracted boundary.
	 */
	public static final String getBoundaryFromHeader(TElMessageHeader header)
	{
		String result;
		TElMessageHeaderField field;
		String boundary;
		field = header.getField(cwsContentType, 0);
		if (field == null)
		{
			result = "";
		}
		else
		{
			boundary = field.getParamValue(cwsBoundary);
			// Only a trailing quote is checked; the first and last characters are then both
			// removed.
			if (boundary != null && boundary.length() > 0 && boundary.charAt((boundary == null ? 0 : boundary.length()) - 1) == (char)('\"'))
			{
				String[] boundaryHolder = { boundary };
				deleteFirstLastSymbols(boundaryHolder);
				boundary = boundaryHolder[0];
			}
			String[] resultHolder = { boundary };
			// The CRLF before "--" is part of the delimiter, so a match also takes in the line
			// break that ends the preceding part. A boundary of xyz gives "\r\n--xyz".
			ArrayHelper.concatStrings("\r\n--", boundary, resultHolder);
			result = resultHolder[0];
		}
		return result;
	}
	/**
	 * <p>Auxiliary function, returns ContentSubType.
	 * In example,  " text/plain (subtype)" return "plain" String.</p>
	 * @param contentType Content type.
	 * @return Content subtype of string
	 */
	public static final String getContentSubTypePart(String contentType)
	{
		String result = null;
		int pos;
		pos = SBStrUtils.stringIndexOfU(contentType, (char)'/');
		// Positions are 1-based: in "text/plain" the '/' is at 5 and the subtype starts at 6.
		// Without a '/', the subtype is empty.
		result = pos < 1 ? "" : SBStrUtils.stringTrim(SBStrUtils.stringSubstring(contentType, pos + 1));
		return result;
	}
	/**
	 * <p>Auxiliary function, returns ContentType.
	 * In example, "text (maintype)/plain" return "text" String.</p>
	 * @param contentType Content type.
	 * @return Content type part of string
	 */
	public static final String getContentTypePart(String contentType)
	{
		String result = null;
		int pos;
		pos = SBStrUtils.stringIndexOfU(contentType, (char)'/');
		// Without a '/', the whole string is the type. The type part is not trimmed.
		if (pos >= 1)
		{
			result = SBStrUtils.stringSubstring(contentType, 1, pos - 1);
		}
		else
		{
			result = contentType;
		}
		return result;
	}

	public static final void initParseContext(TElParseContext ctx, String source, int sourceOffset)
	{
		ctx.State = TElParseState.psMain;
		ctx.Source = source;
		ctx.SouceOffset = sourceOffset;
		ctx.Offset = 0;
		ctx.Length = source == null ? 0 : source.length();
		ctx.tmpStr = "";
		ctx.FirstBodyIndex = 0;
	}
	/**
	 * <p>Initializes the charset objects and the message part handlers once.</p>
	 */
	public static final void initialize()
	{
		if (!bIsInit)
		{
			internalInitialize();
			// The flag is set only after internalInitialize returns, so a failed initialisation
			// runs again on the next call.
			bIsInit = true;
		}
	}

	public static final void initializeUnstructuredFields()
	{
		if (UnstructuredFields == null)
		{
			// The list must be assigned before registerUnstructuredField runs, because that method
			// calls back here while the list is null. Names are stored and looked up in lower
			// case, so matching ignores case.
			UnstructuredFields = new TElStringList();
			UnstructuredFields.setSorted(true);
			registerUnstructuredField(cwsSubject);
		}
	}

	public static final void internalFinalize()
	{
		Object[] obj;
		obj = new Object[] { RegisteredMessagePartHandlers };
		SBUtils.freeAndNil(obj);
		RegisteredMessagePartHandlers = (TElRegisteredMessagePartHandlers)(obj[0]);
		obj = new Object[] { UnstructuredFields };
		SBUtils.freeAndNil(obj);
		UnstructuredFields = (TElStringList)(obj[0]);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(cCapMultiPart);
	}

	public static final void internalInitialize()
	{
		SBChSConv.initializeCharsetObjects();
		SBChSConvCharsets.initialize();
		SBChSCJK.initialize();
		TByteArrayConst.assign(SBUtils.bytesOfString("This is a multi-part message in MIME format.")).fpcDeepCopy(cCapMultiPart);
		RegisteredMessagePartHandlers = new TElRegisteredMessagePartHandlers();
	}
	/**
	 * <p>Auxiliary function, determined current field is one of "address" fields:<br>
	 * "From", "Sender", "To", "Cc", "Bcc", "Reply-To", "Disposition-Notification-To",
	 * "Resent-BCC", "Resent-CC", "Resent-From", "Resent-Reply-To",
	 * "Resent-Sender", "Resent-To", "Return-Path", "Return-Receipt-To", "Envelope-To";</p>
	 * @param header Field header.
	 * @param isFullHeaderName If 'false' then previous parameter
	 * <i>header</i> contains only field name (without <i>":"</i>), otherwise previous parameter
	 * contains full field header (where <i>"FieldName:"</i> may be).
	 * @returns <b>True</b>, if current field is one of address fields, otherwise <b>False</b>.
	 */
	public static final boolean isAddressListField(String header, boolean isFullHeaderName)
	{
		boolean result = false;
		int i;
		String fieldPrefix = "";
		i = -1;
		// The loop stops at index 15, the last of the 16 entries in addressListFields, so the
		// array size and this bound must change together. With isFullHeaderName, the header must
		// start with the field name followed by ':'. Otherwise the whole header is compared
		// without regard to case.
		do
		{
			i++;
			if (!isFullHeaderName)
			{
				result = wideSameText(header, addressListFields[i]);
				if (result)
				{
					break;
				}
			}
			else
			{
				String[] prefixHolder = { fieldPrefix };
				ArrayHelper.concatStrings(addressListFields[i], ":", prefixHolder);
				fieldPrefix = prefixHolder[0];
				try
				{
					result = SBStrUtils.stringStartsWith(header, fieldPrefix, true);
				}
				finally
				{
					String[] tempRefStrVar_ = { fieldPrefix };
					SBUtils.releaseString(tempRefStrVar_);
					fieldPrefix = tempRefStrVar_[0];
				}
				if (result)
				{
					break;
				}
			}
		}
		while (!(i >= 15));
		return result;
	}
	/**
	 * <p>Auxiliary function, determines if header field it's attachment
	 * field by value of header field.</p>
	 * @param header Header field.
	 * @returns <b>True</b>, if header field it's attachment
	 * field, otherwise <b>False</b>.
	 */
	public static final boolean isAttachmentHeader(TElMessageHeader header)
	{
		boolean result = false;
		TElMessageHeaderField field;
		field = header.getField(cwsContentDisposition, 0);
		result = field != null && wideSameText(field.getValue(), cwsAttachment);
		return result;
	}
	/**
	 * <p>Check if the string at the specified position represents CRLF.</p>
	 * @param text String to check
	 * @param position One-based position of the symbols to check
	 * @param len Length of <i>text</i>
	 * @return True if string at <i>position</i> represents CRLF; False otherwise.
	 */
	public static final boolean isCRLF(String text, int position, int len)
	{
		boolean result = false;
		// Returns false when the CR is preceded by a backslash, because the CR then counts as
		// escaped. position is 1-based, and position + 1 must lie within both len and the text.
		result = (len - position >= 1) && ((text == null ? 0 : text.length()) - position >= 1) && (!(position > 1) || text.charAt(position - 1 - 1) != (char)('\\')) && text.charAt(position - 1) == (char)('\r') && text.charAt(position) == (char)('\n');
		return result;
	}
	/**
	 * <p>Auxiliary function, checks <i>value</i> if it contains characters that should be encoded
	 * according to the MIME specification.</p>
	 * @param value String to check.
	 * @return True if <i>value</i> contains characters that should be encoded; False otherwise.
	 */
	public static final boolean isEncodingRequired(String value)
	{
		// Only characters above 127 require encoding; the 0xff80 mask keeps the bits above the low
		// 7. Specials and control characters do not require it, and null or empty gives false.
		boolean result = false;
		int i;
		result = value != null && value.length() != 0;
		if (result)
		{
			i = 0;
			while (true)
			{
				result = (value == null ? 0 : value.length()) >= 1;
				if (result)
				{
					i = 0;
					while (true)
					{
						if ((value.charAt(i) & 0xff80) != 0)
						{
							result = true;
							break;
						}
						i++;
						if (!((value == null ? 0 : value.length()) > i))
						{
							result = false;
							break;
						}
					}
				}
				break;
			}
		}
		return result;
	}
	/**
	 * <p>Auxiliary function, determined current string of mail is
	 * in angle brackets or not.</p>
	 * @param source String for checking.
	 * @return If the value of string is in angle brackets, then result is <b>True</b>, otherwise <b>False</b>.
	 */
	public static final boolean isInParentheses(String source)
	{
		boolean result = false;
		int currentLevel;
		int index;
		int strLen;
		result = false;
		if (source == null || source.length() < 2)
		{
			return result;
		}
		if (source.charAt(0) != chLess)
		{
			return result;
		}
		// Brackets are counted with nesting, so <<a>> is enclosed and <a is not.
		currentLevel = 1;
		index = 1;
		strLen = source.length();
		while (strLen >= index + 1)
		{
			if (source.charAt(index + 1 - 1) == chLess)
			{
				currentLevel = currentLevel + 1;
			}
			else if (source.charAt(index + 1 - 1) == chMore)
			{
				currentLevel = currentLevel - 1;
				if (currentLevel == 0)
				{
					break;
				}
			}
			index = index + 1;
		}
		if (currentLevel != 0 || index + 1 != strLen)
		{
			return result;
		}
		result = source.charAt(source.length() - 1) == chMore;
		return result;
	}
	/**
	 * <p>Auxiliary function, determined current string of mail is
	 * in quotation marks or not.</p>
	 * @param source String for checking.
	 * @return If the value of string is in quotation marks, then result is True, otherwise False.
	 */
	public static final boolean isInQuotationMarks(String source)
	{
		boolean result = false;
		int valLen;
		int len;
		int index;
		int countDoubleQuoteMarks;
		valLen = source == null ? 0 : source.length();
		// The first and last characters must be quotes, and the last quote must not be escaped.
		result = valLen > 1 && source.charAt(0) == chQuote && source.charAt(valLen - 1) == chQuote && source.charAt(valLen - 1 - 1) != chBack;
		if (!result)
		{
			return result;
		}
		result = false;
		index = 1;
		// Counting starts at 1 for the opening quote, and escaped quotes are not counted. So
		// "a\"b" passes, while "a" "b" fails with four quotes.
		countDoubleQuoteMarks = 1;
		len = source.length();
		while (len >= index + 1)
		{
			if (source.charAt(index + 1 - 1) == chQuote && source.charAt(index + 1 - 1 - 1) != chBack)
			{
				countDoubleQuoteMarks = countDoubleQuoteMarks + 1;
			}
			if (countDoubleQuoteMarks > 2)
			{
				return result;
			}
			index = index + 1;
		}
		result = countDoubleQuoteMarks == 2;
		return result;
	}
	/**
	 * <p>Auxiliary function, determines wheter a header field is message scope field.</p>
	 * @param header Field header.
	 * @returns <b>True</b>, if header field is message scope field, otherwise <b>False</b>.
	 */
	public static final boolean isMessageScopeField(String header)
	{
		boolean result = false;
		int i;
		i = -1;
		// The loop stops at index 23, the last of the 24 entries in messageScopeFields.
		do
		{
			i++;
			result = wideSameText(header, messageScopeFields[i]);
			if (result)
			{
				break;
			}
		}
		while (!(i >= 23));
		return result;
	}

	public static final boolean isTabOrSpace(byte ch)
	{
		boolean result = false;
		result = (ch & 0xFF) == 9 || (ch & 0xFF) == 32;
		return result;
	}

	public static final boolean isTabOrSpace(char ch)
	{
		boolean result = false;
		result = ch == (char)(9) || ch == (char)(32);
		return result;
	}

	public static final boolean isUnstructuredField(String header)
	{
		boolean result = false;
		if (UnstructuredFields == null)
		{
			initializeUnstructuredFields();
		}
		result = UnstructuredFields != null && UnstructuredFields.indexOf(SBStrUtils.stringToLower(header)) >= 0;
		return result;
	}

	public static final void registerUnstructuredField(String header)
	{
		String hh;
		if (UnstructuredFields == null)
		{
			initializeUnstructuredFields();
		}
		hh = SBStrUtils.stringToLower(header);
		// A name already present is not added twice.
		if (UnstructuredFields.indexOf(hh) < 0)
		{
			UnstructuredFields.add(hh);
		}
		{
			String[] tempRefStrVar_ = { hh };
			SBUtils.releaseString(tempRefStrVar_);
		}
	}
	/**
	 * <p>Auxiliary function, encloses the string in quotation marks if it contains special characters.
	 * Quotation marks and backslashes inside are escaped. A string already in quotation marks does not change.</p>
	 * @param needInsertDoubleQuoteMark String, in which quotation marks are added.
	 */
	public static final void setInQuotationMarks(String[] needInsertDoubleQuoteMark)
	{
		int pos;
		int length;
		if (SBStrUtils.stringIsEmpty(needInsertDoubleQuoteMark[0]) || isInQuotationMarks(needInsertDoubleQuoteMark[0]))
		{
			return;
		}
		for (length = (needInsertDoubleQuoteMark[0] == null) ? 0 : needInsertDoubleQuoteMark[0].length(), pos = 0;
		pos < length; pos++)
		{
			// Quoting is needed for a control character or space (code 32 or less), anything above
			// '~' (126), or a character from specials.
			if ((needInsertDoubleQuoteMark[0].charAt(pos) <= (char)(32)) || (needInsertDoubleQuoteMark[0].charAt(pos) > (char)(126)) || 
				(SBStrUtils.stringIndexOfU(specials, needInsertDoubleQuoteMark[0].charAt(pos)) >= 1))
			{
				StringBuilder sb;
				int index;
				sb = new StringBuilder(needInsertDoubleQuoteMark[0]);
				{
					String[] tempRefStrVar_ = { needInsertDoubleQuoteMark[0] };
					SBUtils.releaseString(tempRefStrVar_);
					needInsertDoubleQuoteMark[0] = tempRefStrVar_[0];
				}
				// Each quote or backslash gets a backslash before it, and index then skips past
				// the original character so it is not escaped twice. For a"b the result is "a\"b".
				for (index = 1; length >= index; index++)
				{
					if ((chQuote == sb.charAt(index - 1)) || (chBack == sb.charAt(index - 1)))
					{
						sb.insert(index - 1, chBack);
						length = length + 1;
						index = index + 1;
					}
				}
				sb.insert(0, chQuote);
				sb.append(chQuote);
				needInsertDoubleQuoteMark[0] = sb.toString();
				Object[] tempObj = { sb };
				SBUtils.freeAndNil(tempObj);
				sb = (StringBuilder)(tempObj[0]);
				return;
			}
		}
	}

	public static final void tickCounter()
	{
		G_TickCounter = G_TickCounter + 1;
	}

}
