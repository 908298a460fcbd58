/*
 * Represents one MIME mail message as a tree of TElMessagePart objects rooted at fMainPart, whose
 * header holds the message-level fields such as From, Subject, Date and Message-ID. Most accessors
 * read or write the first field of a given name on that root header, and they return null, return
 * an empty string or do nothing when no root part or header exists. The attachData overloads turn
 * a single-part message into a multipart one by wrapping the old root and swapping headers, so the
 * message-level fields stay at the top. parseMessage clears the tree and rebuilds it from a
 * stream, while assembleMessage writes it out using the stored charset and encodings. init and
 * initDefaultFields reset those settings and stamp fresh default header fields.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElMessage extends TSBBaseObject {
	/**
	 * Encoding handed to assembly for attachments; initDefaultFields resets it to "base64".
	 */
	protected String FAttachEncoding;

	/**
	 * Body encoding handed to assembly; initDefaultFields resets it to an empty string.
	 */
	protected String FBodyEncoding;

	/**
	 * Charset used when assembleMessage gets none. initDefaultFields resets it to "iso-8859-1",
	 * and parseMessage replaces it with a non-empty charset taken from the parsed header.
	 */
	protected String FCharset;

	protected TElHeaderEncoding FHeaderEncoding;

	/**
	 * Pending Return-Receipt-To request. setRequestDeliveryReceipt stores it only when it wrote no
	 * address into the header, and assembleMessage replays it before writing.
	 */
	protected boolean FRequestDeliveryReceipt;

	/**
	 * Pending Disposition-Notification-To request, kept by the same rules as the delivery flag.
	 */
	protected boolean FRequestReadReceipt;

	/**
	 * Root of the part tree; its header carries the message-level fields. The message owns it:
	 * Destroy, clear(true), init(true, ...) and setMainPart free the current root before replacing
	 * it.
	 */
	protected TElMessagePart fMainPart;

	/**
	 * Options passed to the last parseMessage call; clear sets them back to zero.
	 */
	protected short fOptions;

	protected String FDefaultContentType;

	/**
	 * Upper bound passed to SBMIME.getHeaderFromStream when parseMessage reads the top-level
	 * header; two of the constructors set it to 32768.
	 */
	protected int FMaxHeaderSize;

	protected String FMIMEPrefix;

	/**
	 * Bit flags read by parseMessage: bit value 2 allows long header lines and bit value 4
	 * combines header parameters. The (boolean, String) constructor sets 31, which includes both;
	 * the other constructors leave it at 0.
	 */
	protected short FExtendedOptions;

	/**
	 * Format string for the X-Mailer value that assembleMessage writes when its time-limit
	 * condition holds; %d receives getRemainingDays().
	 */
	static String evalContentTemplate = "ObnoRix (TIME-LIMITED version, expires in %d days)";
	

	/**
	 * Empty; the static initializer calls it, and nothing else happens there.
	 */
	public static void fpc_init_typed_consts_helper() {
		

	}

	/**
	 * Builds an identifier from the current UTC time and two random numbers, with no angle
	 * brackets, which setMessageID adds later. The left part is year, month, day, hour, minute,
	 * second and millisecond, each left-padded with zeros, and the right part follows a single
	 * "@".
	 */
	public static String generateMessageID() {
		Date now;
		short Y;
		short Mo;
		short D;
		short H;
		short Mi;
		short S;
        short Ms;

		now = SBDateUtils.dateTimeUtcNow();

		// One-element arrays act as by-reference outputs for decodeDateTime, which fills them in
		// the order read back below: year, month, day, hour, minute, second, millisecond.
		short[] out_param_1, out_param_2, out_param_3, out_param_4,
				out_param_5, out_param_6, out_param_7;
		out_param_1 = new short[1];
		out_param_2 = new short[1];
		out_param_3 = new short[1];
		out_param_4 = new short[1];
		out_param_5 = new short[1];
		out_param_6 = new short[1];
		out_param_7 = new short[1];

        SBDateUtils.decodeDateTime(now, out_param_1, out_param_2, out_param_3, out_param_4,
        		out_param_5, out_param_6, out_param_7);
        
        Y = out_param_1[0];
        Mo = out_param_2[0];
        D = out_param_3[0];
        H = out_param_4[0];
        Mi = out_param_5[0];
        S = out_param_6[0];
        Ms = out_param_7[0];

		// generate left part
		// [ <4: year><2: month><2: day><2: hours><2: mins><2: secs><4: msecs> ]
		int _Y = Y & 0xFFFF;
		// Like _Y above, each field is masked with 0xFFFF so the short is read as an unsigned
		// 16-bit value before formatting.
		int _Mo = Mo & 0xFFFF;
		int _D = D & 0xFFFF;
		int _H = H & 0xFFFF;
		int _Mi = Mi & 0xFFFF;
		int _S = S & 0xFFFF;
		int _Ms = Ms & 0xFFFF;
		
		String[] out_param_8;
		out_param_8 = new String[1];
		ArrayHelper.initStrings(out_param_8, 0);
		out_param_8[0] = "";
		
		String[] tmp = new String[10];
		
		ArrayHelper.initStrings(tmp, 0);
		// intToStrPadLeft pads to a minimum width with '0', so a minute of 7 gives "07" and 45
		// milliseconds give "0045". The seven time pieces sit next to each other with no
		// separators, giving at least 18 digits.
		tmp[0] = SBStrUtils.intToStrPadLeft(_Y, 4, '0');
		tmp[1] = SBStrUtils.intToStrPadLeft(_Mo, 2, '0');
		tmp[2] = SBStrUtils.intToStrPadLeft(_D, 2, '0');
		tmp[3] = SBStrUtils.intToStrPadLeft(_H, 2, '0');
		tmp[4] = SBStrUtils.intToStrPadLeft(_Mi, 2, '0');
		tmp[5] = SBStrUtils.intToStrPadLeft(_S, 2, '0');
		tmp[6] = SBStrUtils.intToStrPadLeft(_Ms, 4, '0');

		// generate right part
		// [ @<4: random part><4: random part> ]

		tmp[7] = "@";
		// Two separate random values, each padded to at least four digits, form the part after
		// "@".
		tmp[8] = SBStrUtils.intToStrPadLeft(ArrayHelper.random(10000), 4, '0');
		tmp[9] = SBStrUtils.intToStrPadLeft(ArrayHelper.random(10000), 4, '0');
		
		// concatInto joins the ten pieces in order into out_param_8[0], which is the returned
		// value.
		ArrayHelper.concatInto(out_param_8, tmp);

		return out_param_8[0];
	}
	
	/**
	 * Leaves fMainPart null and skips initDefaultFields, so the charset, encodings and limits keep
	 * their Java defaults until they are set or init is called.
	 */
	public TElMessage() {
		
	}

	/**
	 * Delegates to the (boolean, String) constructor with full set, which creates a text/plain
	 * root and default fields. The given charset replaces the "iso-8859-1" default only when it is
	 * not empty.
	 */
	public TElMessage(String charset) {
		this(true, SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(charset))
			FCharset = charset;
	}

	/**
	 * Assembles with the charset, header encoding and encodings stored on this message.
	 */
	public int assembleMessage(TElStream stream, boolean useCrlf) {
		return assembleMessage(stream, FCharset, FHeaderEncoding, FBodyEncoding, FAttachEncoding, useCrlf);
	}

	/**
	 * Adds string data as a new attachment; contentPart is the "type/subtype" and name is the file
	 * name, both handed to setFieldForAttachedData. With no root it creates an empty multipart
	 * root, and with a single-part root it wraps that part in a multipart; either way it then
	 * calls itself once, and that call takes the multipart branch. Returns the new part, or null
	 * when setData added no part.
	 */
	public final TElMessagePart attachData(String contentPart, String name, String data) {
		TElMessagePart attach;
		TElMessagePart result;
		TElMultiPartList multi;
		int prevCount;

		attach = getMainPart();
		if ((attach == null) || !attach.isMultipart()) {
			multi = new TElMultiPartList(this, null);
			fMainPart = multi;
			// A fresh multipart root has no fields yet, so initDefaultFields stamps MIME-Version,
			// the default X-Mailer, Date and Message-ID, and resets the encodings.
			if (attach == null) {
				initDefaultFields("");
			} else {
				try {
					// Moves the old root under the new multipart. If that throws, the old part is
					// freed before the error propagates, because it is no longer the root.
					multi.addPart(attach, false, -1);
				} catch (Throwable e) {
					Object[] objs = new Object[] { attach };
					SBUtils.freeAndNil(objs);
					throw e;
				}
				SBUtils.freeAndNil(new Object[] { null });

				// Exchange the headers of the old main part and the new multipart
				TElMessageHeader oldHeader = attach.fHeader;
				// Swaps the headers so the old root's header, with From, To, Subject and the rest,
				// becomes the multipart's header, and the new multipart's header moves to the
				// wrapped part.
				attach.fHeader = fMainPart.fHeader;
				multi.fHeader = oldHeader;

				// Exchange the Content-Type fields back between the two headers
				TElMessageHeaderField fMultipar = fMainPart.fHeader.getField(SBMIME.cwsContentType, 0);
				// After the swap, fMultipar holds the original part's Content-Type and fAttach
				// holds the multipart's. Setting them crosswise below puts the multipart type back
				// on the root and the original type on the wrapped part.
				TElMessageHeaderField fAttach = attach.fHeader.getField(SBMIME.cwsContentType, 0);

				// Set fields - for attach and for main parts in mime object
				fMainPart.fHeader.setField(fAttach);
				attach.fHeader.setField(fMultipar);
			}
			// This second call finds a multipart root and takes the other branch, so the recursion
			// goes only one level deep.
			result = attachData(contentPart, name, data);
		} else {
			multi = (TElMultiPartList) attach;
			// The part count before setData shows whether a part was appended; with 2 parts before
			// and 3 after, the new part is read at index 2.
			prevCount = multi.getPartsCount();
			attach.setData(data);

			// if part was attached, set its fields
			if (multi.getPartsCount() != prevCount) {
				result = multi.getPart(prevCount);
				setFieldForAttachedData(result, contentPart, name);
			} else {
				// setData added nothing, so no attachment fields are set and null is returned.
				result = null;
			}
		}
		return result;
	}

	/**
	 * Writes the whole part tree to the stream and returns the value from fMainPart.assemble, or 3
	 * when there is no root. Pending receipt flags are turned into header fields first. Any
	 * exception clears the message completely before it propagates, so a failed assembly leaves an
	 * empty message.
	 */
	public int assembleMessage(TElStream stream, String charset, TElHeaderEncoding headerEncoding, String bodyEncoding,
			String attachEncoding, boolean useCrlf) {
		int result;
		// Throws EElLicenseError when a license key is set but does not enable this feature.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(3)))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0)
			SBMIME.tickCounter();
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		result = 3;
		if (fMainPart != null) {
			try {
				// Replays requests that were recorded while no address could be written; each
				// setter picks the Sender address, or else the first From address.
				if (FRequestReadReceipt)
					setRequestReadReceipt(true);
				if (FRequestDeliveryReceipt)
					setRequestDeliveryReceipt(true);

				// If charset is not set, fall back to Charset, then to us-ascii

				String actualCharset;

				// Charset precedence is the argument, then FCharset, then "us-ascii". For example,
				// an empty argument with FCharset "utf-8" assembles with "utf-8".
				if (!SBStrUtils.stringIsEmpty(charset))
					actualCharset = charset;
				else if (!SBStrUtils.stringIsEmpty(FCharset))
					actualCharset = FCharset;
				else
					actualCharset = "us-ascii";
					
				// Under the same condition as the tickCounter call above, the X-Mailer header is
				// overwritten with evalContentTemplate filled with the remaining days.
				if ((1-(SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0)
					setMailer(String.format(evalContentTemplate, SBUtils.getRemainingDays()));

				result = fMainPart.assemble(stream, actualCharset, headerEncoding, bodyEncoding, attachEncoding,
						useCrlf);
			} catch (Exception e) {
				// clear(true) frees the root and re-runs init, so no half-assembled tree stays
				// attached to the message.
				clear(true);
				throw e;
			}
		}
		return result;
	}

	/**
	 * Stream variant of attachData; createCopy is passed through to setData. When there is no
	 * root, it creates the multipart root, stamps default fields and calls itself again at once.
	 */
	public final TElMessagePart attachData(String contentPart, String name, TElStream data, int dataSize,
			boolean createCopy) {
		TElMessagePart result;
		TElMessagePart attach;
		TElMultiPartList multi;
		int prevCount;

		result = null;
		attach = getMainPart();
		if (attach == null) {
			fMainPart = new TElMultiPartList(this, null);
			initDefaultFields("");
			return attachData(contentPart, name, data, dataSize, createCopy);
		}
		// Same wrap as in the string variant: the old root moves into a new multipart, and the two
		// headers and their Content-Type fields are exchanged.
		if (!attach.isMultipart()) {
			multi = new TElMultiPartList(this, null);
			multi.addPart(attach, false, -1);

			fMainPart = multi;

			// Exchange the headers of the old main part and the new multipart
			TElMessageHeader oldHeader = attach.fHeader;
			attach.fHeader = multi.fHeader;
			multi.fHeader = oldHeader;

			// Exchange the Content-Type fields back between the two headers
			TElMessageHeaderField fMultipar = oldHeader.getField(SBMIME.cwsContentType, 0);
			TElMessageHeaderField fAttach = attach.fHeader.getField(SBMIME.cwsContentType, 0);

			// Set fields - for attach and for main parts in mime object

			multi.fHeader.setField(fAttach);
			attach.fHeader.setField(fMultipar);

			result = attachData(contentPart, name, data, dataSize, createCopy);
		} else {
			multi = (TElMultiPartList) attach;
			// A new attachment shows up as one extra part at index prevCount; an unchanged count
			// yields null.
			prevCount = multi.getPartsCount();
			attach.setData(data, dataSize, createCopy);

			// if part was attached, set its fields
			if (multi.getPartsCount() != prevCount) {
				result = multi.getPart(prevCount);

				// set necessary headerfields for attached :
				setFieldForAttachedData(result, contentPart, name);
			} else {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Adopts data as the root without copying. setMainPart already stamps default fields, and init
	 * then runs again with the given mailer, so Date and Message-ID are generated twice; a
	 * text/plain root is built only when data is null. FExtendedOptions stays 0 here.
	 */
	public TElMessage(TElMessagePart data, String mailer) {
		super();
		setMainPart(data, false);
		init((data == null), mailer);
		FDefaultContentType = SBMIME.cwsDefaultContentType;
		FMaxHeaderSize = 32768;
		FMIMEPrefix = SBStrUtils.EmptyString;

	}

	/**
	 * Byte-array variant of attachData for dataSize bytes starting at offset. When it wraps a
	 * single-part root, it copies the Content-Type values as strings instead of moving field
	 * objects; the other branches match the string variant.
	 */
	public final TElMessagePart attachData(String contentPart, String name, byte[] data, int offset, int dataSize) {
		TElMessagePart result;
		TElMessagePart attach;
		TElMultiPartList multi;
		int prevCount;

		attach = getMainPart();
		result = null;
		if ((attach == null) || !attach.isMultipart()) {
			fMainPart = new TElMultiPartList(this, null);

			if (attach == null) {
				// Just attach data

				initDefaultFields("");
			} else {
				try {
					fMainPart.addPart(attach, false, -1); // Move old main part
					// to attached list
				} catch (Throwable e) {
					Object[] objs = new Object[] { attach };
					SBUtils.freeAndNil(objs);
					throw e;
				}
				SBUtils.freeAndNil(new Object[] { null });

				// Exchange the headers of the old main part and the new multipart
				TElMessageHeader oldHeader = attach.fHeader;
				attach.fHeader = fMainPart.fHeader;
				fMainPart.fHeader = oldHeader;

				// After the swap, oldHeader is the root header and still carries the original
				// part's type, while attach holds the multipart header. Both headers must contain
				// a Content-Type field, because getField(...).getValue() is called without a
				// check.
				String oldContentType = oldHeader.getField(SBMIME.cwsContentType, 0).getValue();
				String multipartContentType = attach.fHeader.getField(SBMIME.cwsContentType, 0).getValue();

				// Writing the values crosswise puts the multipart type on the root and the
				// original type on the wrapped part.
				fMainPart.fHeader.setField(SBMIME.cwsContentType, multipartContentType, 0, false);
				attach.fHeader.setField(SBMIME.cwsContentType, oldContentType, 0, false);
			}
			result = attachData(contentPart, name, data, offset, dataSize);
		} else {
			multi = (TElMultiPartList) attach;
			prevCount = multi.getPartsCount();

			// If MainPart is multipart add new Part(Attach)
			attach.setData(data, offset, dataSize);

			// if part was attached, set its fields
			if (multi.getPartsCount() != prevCount) {
				// The appended attachment sits at index prevCount; when no part was added, result
				// stays null from its initialisation.
				result = multi.getPart(prevCount);
				setFieldForAttachedData(result, contentPart, name);
			}
		}
		return result;
	}

	/**
	 * With full true, creates a new text/plain root and default fields. FExtendedOptions 31
	 * includes the bit values 2 and 4 that parseMessage reads for long lines and parameter
	 * combining.
	 */
	public TElMessage(boolean full, String mailer) {
		super();
		init(full, mailer);
		FDefaultContentType = SBMIME.cwsDefaultContentType;
		FMaxHeaderSize = 32768;
		FExtendedOptions = 31;

	}

	/**
	 * Walks the part tree depth first and points fMessage of every descendant at Scope.owner; the
	 * root passed in is not changed here. An empty PartList does nothing.
	 */
	public static final void setMessageOnParts(MessageScope Scope, TElMessagePart PartList) {
		int L_;
		int idx;
		TElMessagePart P;

		L_ = PartList.getPartsCount() - 1;
		if (L_ >= 0) {
			// idx starts at -1 and is incremented before use, so the loop visits indices 0 through
			// count-1; with 3 parts it runs for 0, 1 and 2.
			idx = -1;
			do {
				idx++;
				P = PartList.getPart(idx);
				P.fMessage = Scope.owner;
				// Recurses only into parts that have children of their own.
				if (P.getPartsCount() > 0)
					setMessageOnParts(Scope, P);
			} while (L_ > idx);
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Frees the root part and releases the five string fields before the base class runs. Each
	 * value goes through a one-element array so freeAndNil and releaseString can replace it, and
	 * what comes back is written into the field.
	 */
	@Override
	public void Destroy() {
		Object[] o = new Object[1];
		o[0] = fMainPart;
		SBUtils.freeAndNil(o);
		fMainPart = (TElMessagePart) o[0];
		
		String[] out_param_1; 
		String[] out_param_2;
		String[] out_param_3;
		String[] out_param_4;
		String[] out_param_5;

		out_param_1 = new String[1];
		out_param_2 = new String[1];
		out_param_3 = new String[1];
		out_param_4 = new String[1];
		out_param_5 = new String[1];

		ArrayHelper.initStrings(out_param_1, 0);
		ArrayHelper.initStrings(out_param_2, 0);
		ArrayHelper.initStrings(out_param_3, 0);
		ArrayHelper.initStrings(out_param_4, 0);
		ArrayHelper.initStrings(out_param_5, 0);

		out_param_1[0] = FCharset;
		out_param_2[0] = FBodyEncoding;
		out_param_3[0] = FAttachEncoding;
		out_param_4[0] = FDefaultContentType;
		out_param_5[0] = FMIMEPrefix;
			
		SBUtils.releaseString(out_param_1);
		SBUtils.releaseString(out_param_2);
		SBUtils.releaseString(out_param_3);
		SBUtils.releaseString(out_param_4);
		SBUtils.releaseString(out_param_5);

		FCharset = out_param_1[0];
		FBodyEncoding = out_param_2[0];
		FAttachEncoding = out_param_3[0];
		FDefaultContentType = out_param_4[0];
		FMIMEPrefix = out_param_5[0];

		super.Destroy();
	}

	/**
	 * Works like setCustomHeader but discards the returned field; setCustomHeaders delegates here.
	 */
	public final void _SetCustomHeader(String name, String value) {
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
			fMainPart.getHeader().setField(name, value, 0, false);
	}

	/**
	 * Copies only the part tree through TElMessagePart.assign; the charset, encodings, receipt
	 * flags and options of msg are not copied. Both messages need a root part.
	 */
	public final void assign(TElMessage msg) {
		fMainPart.assign(msg.fMainPart);
	}

	/**
	 * Attaches the file at path data, naming it with the file name taken from the path and typing
	 * it with contentPart as "type/subtype". Returns null for an empty path or an empty file.
	 */
	public final TElMessagePart attachFile(String contentPart, String data) {
		TElMessagePart result;
		TElFileStream F;
		int sz;
		byte[] B;

		result = null;
		if ((data == null) || (data.length() == 0))
			return result;
		F = new TElFileStream(data, "r", false);
		try {
			// The stream size is narrowed to int, and the whole file is read into one byte array
			// of that size.
			sz = (int) (SBStreams.streamSize(F));
			if (sz == 0)
				return result;
			B = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[sz], false, true);
			try {
				// The inner finally releases the buffer and the outer one frees the file stream,
				// on success and on error alike.
				F.read(B, 0, sz);
				result = attachData(contentPart, SBStrUtils.sbExtractFileName(data), B, 0, sz);
			} finally {
				byte[][] out_param_1 = new byte[1][];
				ArrayHelper.initByteArrays(out_param_1, 0);
				out_param_1[0] = B;
				SBUtils.releaseArray(out_param_1);
			}
		} finally {
			Object[] objs = new Object[] { F };
			SBUtils.freeAndNil(objs);
			F = (TElFileStream) objs[0];
		}
		return result;
	}

	/**
	 * With full set, the root and its tree are freed, so init finds no header and only resets the
	 * charset, encodings and receipt flags. Without full, the root stays, and its header gets a
	 * new MIME-Version, the default X-Mailer, a Date and a Message-ID.
	 */
	public void clear(boolean full) {
		Object[] o = new Object[1];

		if (full) {
			o[0] = fMainPart;
			SBUtils.freeAndNil(o);
			fMainPart = (TElMessagePart) o[0];
		}

		fOptions = 0;
		init(false, SBStrUtils.EmptyString);
	}

	public String getAttachEncoding() {
		return FAttachEncoding;
	}

	/**
	 * For a single-part message, the root is returned when it is an attachment, whatever the
	 * index, and null otherwise. For a multipart root, the lookup goes to the root's own
	 * getAttachment.
	 */
	public final TElMessagePart getAttachment(int index) {
		TElMessagePart result = getMainPart();
		if (result != null) {
			if (!result.isMultipart()) {
				if (!result.isAttachment())
					result = null;
			} else
				result = result.getAttachment(index);
		}
		return result;
	}

	/**
	 * Returns 0 with no root, 1 for a single-part root that is an attachment, and otherwise the
	 * multipart root's own count.
	 */
	public final int getAttachmentsCount() {
		int result;
		TElMessagePart main_;

		result = 0;
		main_ = getMainPart();
		if (main_ != null) {
			if (main_.isMultipart())
				result = main_.getAttachmentsCount();
			else if (main_.isAttachment())
				result = 1;
		}
		return result;
	}

	public final TElMailAddressList getBCC() {
		return getMailAddressList(SBMIME.cwsBCC);
	}

	public String getBodyEncoding() {
		return FBodyEncoding;
	}

	public final TElMailAddressList getCC() {
		return getMailAddressList(SBMIME.cwsCC);
	}

	public String getCharset() {
		return FCharset;
	}

	public final String getComments() {
		return getHeaderFieldValue(SBMIME.cwsComments);
	}

	public final String getCustomHeader(String name) {
		return getHeaderFieldValue(name);
	}

	public final String getCustomHeaders(String name) {
		return getCustomHeader(name);
	}

	/**
	 * dt is in/out: the parsed Date header replaces dt[0], and the parser's success flag is
	 * returned. With no Date header, an empty string is parsed.
	 */
	public final boolean getDate(Date[] dt) {
		String temp;

		temp = getHeaderFieldValue(SBMIME.cwsDate);
		Date[] p__ = new Date[1];
		p__[0] = dt[0];
		boolean result = SBDateUtils.parseRFC822TimeString(temp, p__);
		dt[0] = p__[0];
		return result;
	}

	public String getDefaultContentType() {
		return FDefaultContentType;
	}

	public short getExtendedOptions() {
		return FExtendedOptions;
	}

	public final TElMailAddressList getFrom() {
		return getMailAddressList(SBMIME.cwsFrom);
	}

	public TElHeaderEncoding getHeaderEncoding() {
		TElHeaderEncoding result = TElHeaderEncoding.heAutoDetect;
		result = FHeaderEncoding;
		return result;
	}

	/**
	 * Returns only the first field with this name (index 0), or null when it is absent or there is
	 * no root or header.
	 */
	public final TElMessageHeaderField getHeaderField(String name) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
			result = fMainPart.getHeader().getField(name, 0);
		return result;
	}

	/**
	 * Returns the first field's value, or "" when the field is missing. It dereferences fMainPart
	 * without a check, so a root part must exist.
	 */
	public final String getHeaderFieldValue(String name) {
		TElMessageHeader h;

		h = fMainPart.getHeader();
		if (h != null) {
			TElMessageHeaderField hf = h.getField(name, 0);
			if (hf != null)
				return hf.getValue();
		}
		return "";
	}

	public final String getHeaderFieldValues(String name) {
		return getHeaderFieldValue(name);
	}

	public final TElMessageHeaderField getHeaderFields(String name) {
		return getHeaderField(name);
	}

	public final String getInReplyTo() {
		return getHeaderFieldValue(SBMIME.cwsInReplyTo);
	}

	public final String getKeywords() {
		return getHeaderFieldValue(SBMIME.cwsKeywords);
	}

	public String getMIMEPrefix() {
		return FMIMEPrefix;
	}

	/**
	 * Returns the root header's first address list of this name and creates an empty one when none
	 * exists, so even a read such as getTo() adds a To list to the header. Returns null only when
	 * there is no root or header. If registering the new list throws, the list is freed and the
	 * error is rethrown.
	 */
	public final TElMailAddressList getMailAddressList(String name) {
		TElMailAddressList result;
		TElMessageHeader header;

		result = null;
		if (fMainPart == null)
			return result;
		header = fMainPart.getHeader();
		if (header == null)
			return result;

		result = header.getMailAddressList(name, 0);
		if (result != null)
			return result;

		result = new TElMailAddressList();
		try {
			result.setFieldName(name);
			header.addMailAddressList(result);
		} catch (Throwable e) {
			Object[] objs = new Object[] { result };
			SBUtils.freeAndNil(objs);
			throw e;
		}
		return result;
	}

	public TElMessagePart getMainPart() {
		return fMainPart;
	}

	public int getMaxHeaderSize() {
		return FMaxHeaderSize;
	}

	/**
	 * The header value passes through SBMIME.deleteParentheses and then deleteWhitespaces, each
	 * working in place on a one-element array, and the result of both steps is returned.
	 */
	public final String getMessageID() {

		String[] h = new String[1];
		String[] out_param_1; 

		ArrayHelper.initStrings(h, 0);

		h[0] = getHeaderFieldValue(SBMIME.cwsMessageID);
		SBMIME.deleteParentheses(h);

		out_param_1 = new String[1];
		ArrayHelper.initStrings(out_param_1, 0);
		out_param_1[0] = h[0];
		SBMIME.deleteWhitespaces(out_param_1);
		return out_param_1[0];
	}

	/**
	 * Looks only at the first Received field in header order and parses the text after its last
	 * ';' as an RFC 822 date. Returns the empty date when there is no root, no Received field, no
	 * ';' in that field or nothing after it.
	 */
	public final Date getMessageReceivedTime() {
		Date result;
		String receivedStr;
		int colonPos;
		int i;
		TElMessageHeaderField f;

		result = SBDateUtils.emptyDateTime();
		if (fMainPart == null || fMainPart.getHeader() == null)
			return result;

		for (i = 0; i < fMainPart.getHeader().getFieldsCount(); i++) {
			f = fMainPart.getHeader().getField(i);

			if (!SBMIME.wideSameText(f.getName(), SBMIME.cwsReceived))
				continue;

			// widePosLast finds the last ';', because the date follows the final semicolon, as in
			// "from a by b; <date>".
			colonPos = SBStrUtils.widePosLast(";", f.getBody());
			if (colonPos < 0)
				break;

			receivedStr = SBStrUtils.stringSubstring(f.getBody(), colonPos + 1,
					((f.getBody() == null) ? 0 : f.getBody().length()) - colonPos);
			if ((receivedStr == null) || (receivedStr.length() == 0))
				return result;

			Date[] p___ = new Date[1];
			p___[0] = result;
			// The success flag is ignored, so result is whatever the parser leaves in p___[0].
			SBDateUtils.parseRFC822TimeString(receivedStr, p___);
			result = p___[0];

			String[] out_param_1;
			out_param_1 = new String[1];
			ArrayHelper.initStrings(out_param_1, 0);
			out_param_1[0] = receivedStr;
			SBUtils.releaseString(out_param_1);

			break;
		}

		return result;
	}

	/**
	 * With a root header present, looks only at the last Received field in header order. Returns
	 * that field's date when the text after its last ';' parses; in every other case, including no
	 * Received field at all, it falls back to the Date header through getDate.
	 */
	public final Date getMessageSentTime() {
		Date result;
		String receivedStr;
		boolean rslt;
		int colonPos;
		int i;
		TElMessageHeaderField f;

		result = SBDateUtils.emptyDateTime();
		if (fMainPart == null || fMainPart.getHeader() == null)
			return result;

		// Scanning backwards reaches the bottom-most Received field first; the break after the
		// first match means earlier Received fields are never tried.
		for (i = fMainPart.getHeader().getFieldsCount() - 1; i >= 0; i--) {
			f = fMainPart.getHeader().getField(i);

			if (!SBMIME.wideSameText(f.getName(), SBMIME.cwsReceived))
				continue;

			colonPos = SBStrUtils.widePosLast(";", f.getBody());

			if (colonPos >= 0) {
				receivedStr = SBStrUtils.stringSubstring(f.getBody(), colonPos + 1,
						((f.getBody() == null) ? 0 : f.getBody().length()) - colonPos);
				// An empty date part returns the Date header's value at once, the same fallback
				// used after the loop.
				if ((receivedStr == null) || (receivedStr.length() == 0)) {

					String[] out_param_1;
					out_param_1 = new String[1];
					ArrayHelper.initStrings(out_param_1, 0);
					out_param_1[0] = receivedStr;
					SBUtils.releaseString(out_param_1);

					Date[] p___ = new Date[1];
					p___[0] = result;

					rslt = getDate(p___);
					result = p___[0];
					return result;
				}

				Date[] p_ = new Date[1];
				p_[0] = result;
				rslt = SBDateUtils.parseRFC822TimeString(receivedStr, p_);
				result = p_[0];

				String[] out_param_1;
				out_param_1 = new String[1];
				ArrayHelper.initStrings(out_param_1, 0);
				out_param_1[0] = receivedStr;
				SBUtils.releaseString(out_param_1);

				if (rslt)
					return result;
			}
			break;
		}

		Date[] p = new Date[1];
		p[0] = result;
		getDate(p);
		result = p[0];
		return result;
	}

	/**
	 * Maps the first X-Priority field: "1" is highest, "2" high, "4" low and "5" lowest. Any other
	 * value, including "3", an empty string or a missing field, gives normal.
	 */
	public final TElMIMEMessagePriority getPriority() {
		TElMIMEMessagePriority result;
		String temp;
		TElMessageHeaderField hf;
		int p;

		result = TElMIMEMessagePriority.mpNormal;
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) {
			hf = fMainPart.getHeader().getField(SBMIME.cwsXPriority, 0);
			if (hf != null) {
				temp = hf.getValue();
				// A value that contains a space after its start is cut to a leading substring
				// before the comparison.
				p = SBStrUtils.stringIndexOf(temp, ' ');
				if (p >= 1)
					temp = SBStrUtils.stringSubstring(temp, 1, p - 1);

				if (SBStrUtils.stringEquals(temp, "1"))
					result = TElMIMEMessagePriority.mpHighest;
				else if (SBStrUtils.stringEquals(temp, "2"))
					result = TElMIMEMessagePriority.mpHigh;
				else if (SBStrUtils.stringEquals(temp, "4"))
					result = TElMIMEMessagePriority.mpLow;
				else if (SBStrUtils.stringEquals(temp, "5"))
					result = TElMIMEMessagePriority.mpLowest;
			}
		}
		return result;
	}

	/**
	 * Rewrites the References header as angle-bracketed IDs joined by single spaces; returns an
	 * empty string when the header is missing or empty.
	 */
	public final String getReferences() {
		String result;
		String[] refArr;
		String singleRef;
		int i;

		refArr = new String[0];
		ArrayHelper.initStrings(refArr, 0);
		result = SBStrUtils.EmptyString;
		String h = getHeaderFieldValue(SBMIME.cwsReferences);

		if (SBStrUtils.stringIsEmpty(h))
			return result;

		// Splitting on '<' removes the opening brackets, so each piece holds the rest of an ID
		// with its closing '>'.
		refArr = SBStrUtils.stringSplit(h, '<', true);
		if ((refArr != null) && (refArr.length == 1)) {
			// A single piece without a trailing '>' is returned as is; one ending in '>' gets its
			// '<' back, so "<id@host>" comes back unchanged.
			if (!SBStrUtils.stringEndsWith(refArr[0], ">"))
				result = refArr[0];
			else {
				String[] out_param_1;
				out_param_1 = new String[1];
				ArrayHelper.initStrings(out_param_1, 0);
				out_param_1[0] = result;

				ArrayHelper.concatPair("<", refArr[0], out_param_1);
				result = out_param_1[0];
			}
		} else {

			// wrap every reference in angle brackets, without whitespace
			i = 0;
			int L_ = ((refArr != null) ? refArr.length : 0) - 1;

			i -= 1;
			if (L_ >= 0)
				do {
					i += 1;

					// Each piece is trimmed, cut by stringSubstring and stripped of whitespace,
					// then stored back in refArr as "<" + id + ">".
					singleRef = SBStrUtils.stringTrim(refArr[i]);
					singleRef = SBStrUtils.stringSubstring(singleRef, 1,
							((singleRef == null) ? 0 : singleRef.length()) - 1);

					String[] out_param_1 = new String[1];
					ArrayHelper.initStrings(out_param_1, 0);

					out_param_1[0] = singleRef;
					SBMIME.deleteWhitespaces(out_param_1);

					String[] out_param_2 = new String[1];
					ArrayHelper.initStrings(out_param_2, 0);

					out_param_2[0] = refArr[i];

					String[] parts = new String[3];
					ArrayHelper.initStrings(parts, 0);
					parts[0] = "<";
					parts[1] = out_param_1[0];
					parts[2] = ">";
					ArrayHelper.concatInto(out_param_2, parts);

					refArr[i] = out_param_2[0];

				} while (L_ > i);

			// join the references with spaces
			i = 0;
			// The second pass joins the rewrapped IDs: the first one is taken as is, and each
			// later one is appended after one space.
			L_ = ((refArr != null) ? refArr.length : 0) - 1;

			i -= 1;
			if (L_ >= 0)
				do {
					i += 1;

					if (!SBStrUtils.stringIsEmpty(result)) {
						String[] out_param_1;
						out_param_1 = new String[1];
						ArrayHelper.initStrings(out_param_1, 0);
						out_param_1[0] = result;

						String[] out_param_2;
						out_param_2 = new String[3];
						ArrayHelper.initStrings(out_param_2, 0);
						out_param_2[0] = result;
						out_param_2[1] = " ";
						out_param_2[2] = refArr[i];
						ArrayHelper.concatInto(out_param_1, out_param_2);
						result = out_param_1[0];
					} else
						result = refArr[i];
				} while (L_ > i);

		}
		return result;
	}

	public final TElMailAddressList getReplyTo() {
		return getMailAddressList(SBMIME.cwsReplyTo);
	}

	/**
	 * Picks the address a reply should go to: the first Reply-To address, then the first From
	 * address when From holds exactly one address, then the first Sender address. Raw fields met
	 * on the way are parsed into address lists that replace them in the header, so the call can
	 * change the header.
	 */
	public final TElMailAddress getReplyToMailAddress() {
		TElMailAddress result;
		TElMailAddress senderAddress;
		TElMessageHeader header;
		TElMessageHeaderField hf;
		TElMailAddressList l;

		result = null;
		if ((fMainPart == null) || (fMainPart.getHeader() == null))
			return result;
		header = fMainPart.getHeader();

		// reply-to
		hf = header.getField(SBMIME.cwsReplyTo, 0);
		// A field may sit in the header only as raw text or already as a parsed address list; the
		// list is used when present.
		if (hf != null) {
			l = header.getMailAddressList(SBMIME.cwsReplyTo, 0);
			if (l != null) {
				result = l.getAddressFromAll(0);
			} else {
				l = new TElMailAddressList();
				try {
					// The raw field is parsed before it is deleted, so a parse error leaves the
					// header as it was.
					l.parse(hf.getBody());
					header.deleteField(SBMIME.cwsReplyTo, 0);
					l.setFieldName(SBMIME.cwsReplyTo);
					result = l.getAddressFromAll(0);
					header.addMailAddressList(l);
				} catch (Exception e) {
					// defaultExceptionHandler decides whether the error propagates; otherwise the
					// temporary list is freed and this step yields null.
					if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
						throw e;
					Object[] objs = new Object[] { l };

					SBUtils.freeAndNil(objs);
					result = null;
				}
			}
			if (result != null)
				return result;
		}

		// from
		hf = header.getField(SBMIME.cwsFrom, 0);
		if (hf == null) {
			result = null;
		} else {
			l = header.getMailAddressList(SBMIME.cwsFrom, 0);
			if (l != null) {
				result = l.getAddressFromAll(0);
			} else {
				l = new TElMailAddressList();
				try {
					l.parse(hf.getBody());
					header.deleteField(SBMIME.cwsFrom, 0);
					l.setFieldName(SBMIME.cwsFrom);
					result = l.getAddressFromAll(0);
					header.addMailAddressList(l);
				} catch (Exception e) {
					if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
						throw e;
					Object[] objs = new Object[] { l };

					SBUtils.freeAndNil(objs);
					l = (TElMailAddressList) objs[0];
					result = null;
				}
			}
			// When From holds two or more addresses, the lookup moves on to Sender, but result
			// keeps the first From address, which is returned if Sender is missing or yields no
			// address.
			if ((l != null) && (l.getTotalCount() == 1) && (result != null))
				return result;
		}

		// sender
		hf = header.getField(SBMIME.cwsSender, 0);
		if (hf != null) {
			senderAddress = null;
			l = header.getMailAddressList(SBMIME.cwsSender, 0);

			if (l != null) {
				senderAddress = l.getAddressFromAll(0);
			} else {
				l = new TElMailAddressList();
				try {
					l.parse(hf.getBody());
					header.deleteField(SBMIME.cwsSender, 0);
					l.setFieldName(SBMIME.cwsSender);
					TElMailAddress parsedAddress = l.getAddressFromAll(0);
					header.addMailAddressList(l);
					senderAddress = parsedAddress;
				} catch (Exception e) {
					if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
						throw e;
					Object[] objs = new Object[] { l };

					SBUtils.freeAndNil(objs);
				}
			}
			if (senderAddress != null)
				return senderAddress;
		}
		return result;
	}

	/**
	 * True when the pending flag is set or the root header holds Return-Receipt-To, either as an
	 * address list or as a raw field.
	 */
	public final boolean getRequestDeliveryReceipt() {
		boolean result;
		TElMailAddressList addrList;
		TElMessageHeaderField fld;

		result = false;
		if (FRequestDeliveryReceipt)
			return true;
		if ((fMainPart == null) || (fMainPart.getHeader() == null))
			return result;
		addrList = fMainPart.getHeader().getMailAddressList(SBMIME.cwsReturnReceiptTo, 0);
		if (addrList != null)
			result = true;
		else {
			fld = fMainPart.getHeader().getField(SBMIME.cwsReturnReceiptTo, 0);
			if (fld != null)
				result = true;
		}
		return result;
	}

	/**
	 * Same test as getRequestDeliveryReceipt, for Disposition-Notification-To.
	 */
	public final boolean getRequestReadReceipt() {
		boolean result;
		TElMailAddressList addrList;
		TElMessageHeaderField fld;

		result = false;
		if (FRequestReadReceipt)
			return true;
		if ((fMainPart == null) || (fMainPart.getHeader() == null))
			return result;
		addrList = fMainPart.getHeader().getMailAddressList(SBMIME.cwsDispositionNotificationTo, 0);
		if (addrList != null)
			result = true;
		else {
			fld = fMainPart.getHeader().getField(SBMIME.cwsDispositionNotificationTo, 0);

			if (fld != null)
				result = true;
		}
		return result;
	}

	public final TElMailAddressList getResentBCC() {
		return getMailAddressList(SBMIME.cwsResentBCC);
	}

	public final TElMailAddressList getResentCC() {
		return getMailAddressList(SBMIME.cwsResentCC);
	}

	/**
	 * Same in/out contract as getDate, for the Resent-Date field.
	 */
	public final boolean getResentDate(Date[] dt) {
		String temp = getHeaderFieldValue(SBMIME.cwsResentDate);
		Date[] p_ = new Date[1];
		p_[0] = dt[0];
		boolean result = SBDateUtils.parseRFC822TimeString(temp, p_);
		dt[0] = p_[0];
		return result;
	}

	public final TElMailAddressList getResentFrom() {
		return getMailAddressList(SBMIME.cwsResentFrom);
	}

	/**
	 * Cleans the Resent-Message-ID value the same way getMessageID cleans Message-ID.
	 */
	public final String getResentMessageID() {
		String[] out_param_1, out_param_2;

		String h = getHeaderFieldValue(SBMIME.cwsResentMessageID);

		out_param_1 = new String[1];
		ArrayHelper.initStrings(out_param_1, 0);
		out_param_1[0] = h;
		SBMIME.deleteParentheses(out_param_1);

		out_param_2 = new String[1];
		ArrayHelper.initStrings(out_param_2, 0);
		out_param_2[0] = out_param_1[0];
		SBMIME.deleteWhitespaces(out_param_2);

		return out_param_2[0];
	}

	public final TElMailAddressList getResentReplyTo() {
		return getMailAddressList(SBMIME.cwsResentReplyTo);
	}

	public final TElMailAddressList getResentSender() {
		return getMailAddressList(SBMIME.cwsResentSender);
	}

	public final TElMailAddressList getResentTo() {
		return getMailAddressList(SBMIME.cwsResentTo);
	}

	/**
	 * Only parentheses are removed here; whitespace is kept, unlike in getMessageID.
	 */
	public final String getReturnPath() {
		String[] out_param_1;

		out_param_1 = new String[1];
		ArrayHelper.initStrings(out_param_1, 0);
		out_param_1[0] = getHeaderFieldValue(SBMIME.cwsReturnPath);
		SBMIME.deleteParentheses(out_param_1);
		return out_param_1[0];
	}

	public final TElMailAddressList getSender() {
		return getMailAddressList(SBMIME.cwsSender);
	}

	public final String getSubject() {
		return getHeaderFieldValue(SBMIME.cwsSubject);
	}

	public final TElMailAddressList getTo() {
		return getMailAddressList(SBMIME.cwsTo);
	}

	public final TElMailAddressList getTo_() {
		return getTo();
	}

	/**
	 * With full set, the old root is freed and replaced by a new text/plain part; default fields
	 * and settings are applied in both cases.
	 */
	public final void init(boolean full, String mailer) {
		Object[] o = new Object[1];

		if (full) {
			o[0] = fMainPart;
			SBUtils.freeAndNil(o);
			fMainPart = (TElMessagePart) o[0];
			fMainPart = new TElMessagePart(this, null);

			fMainPart.setContentType(SBMIME.cwsText, true);
			fMainPart.setContentSubtype(SBMIME.cwsPlain, true);
		}

		initDefaultFields(mailer);
	}

	/**
	 * Header fields are stamped only when a root header exists, but the charset, encodings, header
	 * encoding and both receipt flags are reset on every call. Each call writes a new Date and a
	 * new Message-ID, and an empty mailer yields the built-in X-Mailer value.
	 */
	public void initDefaultFields(String mailer) {
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) {
			fMainPart.getHeader().setField(SBMIME.cwsMimeVersion, SBMIME.cwsMimeVersionValue10, 0, false);

			setMailer(mailer);
			setDate(SBDateUtils.dateTimeUtcNow());
			setMessageID(generateMessageID());
		}

		FHeaderEncoding = TElHeaderEncoding.heAutoDetect;
		FCharset = "iso-8859-1";
		FBodyEncoding = "";
		FAttachEncoding = "base64";
		FRequestDeliveryReceipt = false;
		FRequestReadReceipt = false;
	}

	/**
	 * Replaces the whole message with one parsed from the stream and returns the root part's parse
	 * result. The top-level header is read first, at most FMaxHeaderSize long, and its parsed form
	 * chooses the class of the root part, which then parses the rest. On an error that
	 * defaultExceptionHandler does not rethrow, the message is cleared; bit value 8 in options
	 * rethrows it, and otherwise the method returns 8.
	 */
	public final int parseMessage(TElStream stream, String charset, String destCharset, short options, boolean strict,
			boolean stripDupRcpts, boolean unwrapOnly) {
		int result;
		TElMessageHeader header;

		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(3)))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0)
			SBMIME.tickCounter();
		SBRandom.sbRndSeed(SBUtils.emptyArray());

		// Clearing first frees any previous tree and resets the settings, so nothing of the old
		// message survives a parse.
		clear(true);
		fOptions = options;
		header = new TElMessageHeader();
		try {
			// Bit values 2 and 4 of FExtendedOptions configure the header parser; with 31 both are
			// on.
			header.setAllowLongLines(((short) (FExtendedOptions & 2)) == 2);
			header.setCombineParameters(((short) (FExtendedOptions & 4)) == 4);
			header.fStreamPosBegin = (int) (stream.getPosition());
			
			AnsiString hdr = SBMIME.getHeaderFromStream(stream, FMaxHeaderSize);
			String detectedCharset;
				
			try {
				// fBodyLen is set to the number of stream bytes the header read consumed, counted
				// from the saved start position.
				header.fBodyLen = (int) (stream.getPosition() - header.fStreamPosBegin);
				String[] out_param_1 = new String[1];
				ArrayHelper.initStrings(out_param_1, 0);
				out_param_1[0] = charset;
				// charset is passed in a one-element array, and the value left there replaces
				// FCharset when it is not empty.
				header.parse(hdr, out_param_1, strict);
				detectedCharset = out_param_1[0];
			} finally {
				// The raw header text is released in finally, whether or not parsing succeeded.
				AnsiString[] out_param_2 = new AnsiString[1];
				ArrayHelper.initObjects(out_param_2, 0);
				out_param_2[0] = hdr;
				SBUtils.releaseString(out_param_2);
			}
			if ((detectedCharset != null) && (detectedCharset.length() != 0))
				FCharset = detectedCharset;
			// createPartForHeader chooses the root part's class from the parsed header.
			fMainPart = TElMessagePart.createPartForHeader(header, this, null);
			result = fMainPart.parse(header, stream, "", charset, destCharset, options, strict, stripDupRcpts,
					unwrapOnly);
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
				throw e;
			// The header is freed here only when the root part does not hold it as its header;
			// clear(true) below frees the root.
			if ((fMainPart != null) && (fMainPart.getHeader() != header)) {
				Object[] objs = new Object[] { header };
				SBUtils.freeAndNil(objs);
				header = (TElMessageHeader) objs[0];
			}
			clear(true);
			if (((short) (options & 8)) != 0)
				throw e;
			result = 8;
		}
		return result;
	}

	public void setAttachEncoding(String value) {
		FAttachEncoding = value;
	}

	public final void setBCC(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsBCC, value);
	}

	public void setBodyEncoding(String value) {
		FBodyEncoding = value;
	}

	public final void setCC(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsCC, value);
	}

	public void setCharset(String value) {
		FCharset = value;
	}

	public final TElMessageHeaderField setComments(String value) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
			result = fMainPart.getHeader().setField(SBMIME.cwsComments, value, 0, false);
		return result;
	}

	public final TElMessageHeaderField setCustomHeader(String name, String value) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
			result = fMainPart.getHeader().setField(name, value, 0, false);
		return result;
	}

	public final void setCustomHeaders(String name, String value) {
		_SetCustomHeader(name, value);
	}

	public final TElMessageHeaderField setDate(Date dt) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
			result = fMainPart.getHeader().setField(SBMIME.cwsDate,
					SBDateUtils.universalDateTimeToRFC822DateTimeString(dt), 0, false);
		return result;
	}

	public void setDefaultContentType(String value) {
		FDefaultContentType = value;
	}

	public void setExtendedOptions(short value) {
		FExtendedOptions = value;
	}

	/**
	 * Sets Content-Type from name, a "type/subtype" string split by SBMIME helpers, or to
	 * application/octet-stream when name is empty. Content-Disposition becomes attachment, and
	 * origFileName is added as the name parameter of Content-Type and the filename parameter of
	 * Content-Disposition. The part's header must hold both fields after these calls.
	 */
	public final void setFieldForAttachedData(TElMessagePart part, String name, String origFileName) {
		String[] out_param_1;
		if ((name == null) || (name.length() == 0)) {
			part.setContentType("application", true);
			part.setContentSubtype("octet-stream", true);
		} else {
			part.setContentType(SBMIME.getContentTypePart(name), true);
			
			String subtype = SBStrUtils.stringTrim(SBMIME.getContentSubTypePart(name));
			part.setContentSubtype(subtype, true);

			out_param_1 = new String[1];
			ArrayHelper.initStrings(out_param_1, 0);
			out_param_1[0] = subtype;
			SBUtils.releaseString(out_param_1);
		}
		part.setContentDisposition(SBMIME.cwsAttachment, true);

		// Set name
		part.getHeader().getField(SBMIME.cwsContentType, 0).addParam(SBMIME.cwsName, origFileName);
		part.setContentDisposition(SBMIME.cwsAttachment, true);
		part.getHeader().getField(SBMIME.cwsContentDisposition, 0).addParam(SBMIME.cwsFileName, origFileName);
	}

	public final void setFrom(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsFrom, value);
	}

	public void setHeaderEncoding(TElHeaderEncoding value) {
		FHeaderEncoding = value;
	}

	public final TElMessageHeaderField setInReplyTo(String value) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
			result = fMainPart.getHeader().setField(SBMIME.cwsInReplyTo, value, 0, false);
		return result;
	}

	public final TElMessageHeaderField setKeywords(String value) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
			result = fMainPart.getHeader().setField(SBMIME.cwsKeywords, value, 0, false);
		return result;
	}

	public void setMIMEPrefix(String value) {
		FMIMEPrefix = value;
	}

	/**
	 * Replaces the first raw field and the first address list of this name with value, renamed to
	 * name. value must not be null; nothing changes when there is no root or header.
	 */
	public final void setMailAddressList(String name, TElMailAddressList value) {
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) {
			fMainPart.getHeader().deleteField(name, 0);
			value.setFieldName(name);
			fMainPart.getHeader().deleteMailAddressList(name, 0);
			fMainPart.getHeader().addMailAddressList(value);
		}
	}

	public final void setMailer(String value) {
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) {
			// A null or empty value writes the built-in default X-Mailer string.
			if ((value == null) || (value.length() <= 0))
				fMainPart.getHeader().setField(SBMIME.cwsXMailer, "ObnoRix, version: 24.0.8970.0", 0, false);
			else
				fMainPart.getHeader().setField(SBMIME.cwsXMailer, value, 0, false);
		}
	}

	/**
	 * Frees the current root, then installs value itself or its clone_2 copy, points it and all
	 * its descendants at this message, and re-runs init(false) with the previous X-Mailer value.
	 * Passing null leaves the message with no root and returns null. The init call also resets the
	 * charset, encodings and receipt flags and writes a new Date and Message-ID.
	 */
	public final TElMessagePart setMainPart(TElMessagePart value, boolean makeCopy) {
		TElMessagePart result;
		MessageScope Scope;
		String oldMailer;

		Scope = new MessageScope();
		Scope.owner = this;
		oldMailer = SBStrUtils.EmptyString;
		// The old X-Mailer is read before the root is freed, so the new root keeps it.
		if (fMainPart != null)
			oldMailer = getHeaderFieldValues(SBMIME.cwsXMailer);

		Object[] objs = new Object[] { Scope.owner.fMainPart };
		SBUtils.freeAndNil(objs);
		Scope.owner.fMainPart = (TElMessagePart) objs[0];
		result = null;
		if (value != null) {
			if (!makeCopy) {
				Scope.owner.fMainPart = value;
			} else {

				Scope.owner.fMainPart = value.clone_2();

			}
			Scope.owner.fMainPart.fMessage = Scope.owner;

			if (Scope.owner.fMainPart.getPartsCount() > 0)
				setMessageOnParts(Scope, Scope.owner.fMainPart);

			// fParent is set to null because the part is now the root.
			Scope.owner.fMainPart.fParent = null;

			Scope.owner.init(false, oldMailer);

			result = Scope.owner.fMainPart;

			String[] out_param_1;
			out_param_1 = new String[1];
			ArrayHelper.initStrings(out_param_1, 0);
			out_param_1[0] = oldMailer;
			SBUtils.releaseString(out_param_1);
		}
		return result;
	}

	public void setMaxHeaderSize(int value) {
		FMaxHeaderSize = value;
	}

	/**
	 * Wraps value in angle brackets unless SBMIME.isInParentheses says it is already enclosed, so
	 * "abc@host" is stored as "<abc@host>". Returns the field, or null when there is no root
	 * header.
	 */
	public final TElMessageHeaderField setMessageID(String value) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) {
			if (!SBMIME.isInParentheses(value)) {
				String[] out_param_1 = new String[1];
				ArrayHelper.initStrings(out_param_1, 0);
				out_param_1[0] = "";
				String[] parts = new String[3];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = "<";
				parts[1] = value;
				parts[2] = ">";
				ArrayHelper.concatInto(out_param_1, parts);
				result = fMainPart.getHeader().setField(SBMIME.cwsMessageID, out_param_1[0], 0, false);
			} else
				result = fMainPart.getHeader().setField(SBMIME.cwsMessageID, value, 0, false);
		}
		return result;
	}

	/**
	 * Writes X-Priority by the enum's ordinal, from 0 for lowest up to 4 for highest; any other
	 * ordinal leaves the header as it was.
	 */
	public final void setPriority(TElMIMEMessagePriority value) {
		String value_;
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) {
			switch (value.fpcOrdinal()) {
				case 0:
					value_ = SBMIME.cwsPriorityLowest;
					break;
				case 1:
					value_ = SBMIME.cwsPriorityLow;
					break;
				case 2:
					value_ = SBMIME.cwsPriorityNormal;
					break;
				case 3:
					value_ = SBMIME.cwsPriorityHigh;
					break;
				case 4:
					value_ = SBMIME.cwsPriorityHighest;
					break;
				default:
					return;
			}

			fMainPart.getHeader().setField(SBMIME.cwsXPriority, value_, 0, false);
		}
	}

	public final TElMessageHeaderField setReferences(String value) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
			result = fMainPart.getHeader().setField(SBMIME.cwsReferences, value, 0, false);
		return result;
	}

	public final void setReplyTo(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsReplyTo, value);
	}

	/**
	 * With value true, picks the Sender's first address, or else the first From address. A
	 * non-empty address makes Return-Receipt-To hold exactly that address and returns without
	 * touching the flag. Otherwise the list or raw field is deleted and the flag records value, so
	 * a true request made before any address exists is kept for assembleMessage. getSender and
	 * getFrom create empty lists as a side effect.
	 */
	public final void setRequestDeliveryReceipt(boolean value) {
		TElMessageHeader a;
		TElMailAddressList b;
		String addr;

		addr = SBStrUtils.EmptyString;
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) {
			// Take the Sender address, or else the first From address
			if (value) {

				if ((getSender() == null) || (getSender().getCount() == 0)) {
					if ((getFrom() != null) && (getFrom().getCount() > 0))
						addr = getFrom().getAddress(0).getAddress();
				} else
					addr = getSender().getAddress(0).getAddress();
			}
			// b is null when the field is absent or present only as raw text, and the delete
			// branch below picks deleteField or deleteMailAddressList on that basis.
			b = fMainPart.getHeader().getMailAddressList(SBMIME.cwsReturnReceiptTo, 0);
			if (!SBStrUtils.stringIsEmpty(addr)) {
				if (b == null) {
					b = new TElMailAddressList();
					b.setFieldName(SBMIME.cwsReturnReceiptTo);
					fMainPart.getHeader().addMailAddressList(b);
				}
				b.clear();
				b.addAddress(SBStrUtils.EmptyString, addr);
				return;
			} else {
				// Delete RRT field
				a = fMainPart.getHeader();
				if (b == null)
					a.deleteField(SBMIME.cwsReturnReceiptTo, 0);
				else
					a.deleteMailAddressList(SBMIME.cwsReturnReceiptTo, 0);
			}
		}
		FRequestDeliveryReceipt = value;
	}

	/**
	 * Same logic as setRequestDeliveryReceipt, applied to Disposition-Notification-To and
	 * FRequestReadReceipt.
	 */
	public final void setRequestReadReceipt(boolean value) {
		TElMessageHeader a;
		TElMailAddressList b;
		String addr;

		addr = SBStrUtils.EmptyString;
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) {
			// Take the Sender address, or else the first From address
			if (value) {
				if ((getSender() == null) || (getSender().getCount() == 0)) {
					if ((getFrom() != null) && (getFrom().getCount() > 0))
						addr = getFrom().getAddress(0).getAddress();
				} else
					addr = getSender().getAddress(0).getAddress();
			}
			b = fMainPart.getHeader().getMailAddressList(SBMIME.cwsDispositionNotificationTo, 0);
			if (!SBStrUtils.stringIsEmpty(addr)) {
				if (b == null) {
					b = new TElMailAddressList();
					b.setFieldName(SBMIME.cwsDispositionNotificationTo);
					fMainPart.getHeader().addMailAddressList(b);
				}

				b.clear();
				b.addAddress(SBStrUtils.EmptyString, addr);
				return;
			} else {
				// Delete MDN field
				a = fMainPart.getHeader();
				if (b == null)
					a.deleteField(SBMIME.cwsDispositionNotificationTo, 0);
				else
					a.deleteMailAddressList(SBMIME.cwsDispositionNotificationTo, 0);
			}
		}
		FRequestReadReceipt = value;
	}

	public final void setResentBCC(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsResentBCC, value);
	}

	public final void setResentCC(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsResentCC, value);
	}

	public final TElMessageHeaderField setResentDate(Date dt) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
			result = fMainPart.getHeader().setField(SBMIME.cwsResentDate,
					SBDateUtils.universalDateTimeToRFC822DateTimeString(dt), 0, false);
		return result;
	}

	public final void setResentFrom(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsResentFrom, value);
	}

	/**
	 * Wraps the value in angle brackets unless it is already enclosed, as setMessageID does.
	 */
	public final TElMessageHeaderField setResentMessageID(String value) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) {
			if (!SBMIME.isInParentheses(value)) {
				String[] out_param_1 = new String[1];
				ArrayHelper.initStrings(out_param_1, 0);
				out_param_1[0] = "";
				String[] parts = new String[3];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = "<";
				parts[1] = value;
				parts[2] = ">";
				ArrayHelper.concatInto(out_param_1, parts);
				result = fMainPart.getHeader().setField(SBMIME.cwsResentMessageID, out_param_1[0], 0, false);
			} else
				result = fMainPart.getHeader().setField(SBMIME.cwsResentMessageID, value, 0, false);
		}
		return result;
	}

	public final void setResentReplyTo(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsResentReplyTo, value);
	}

	public final void setResentSender(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsResentSender, value);
	}

	public final void setResentTo(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsResentTo, value);
	}

	/**
	 * Wraps the value in angle brackets unless it is already enclosed, so getReturnPath later
	 * strips only parentheses from what is stored.
	 */
	public final TElMessageHeaderField setReturnPath(String value) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null)) {
			if (!SBMIME.isInParentheses(value)) {
				String[] out_param_1 = new String[1];
				ArrayHelper.initStrings(out_param_1, 0);
				out_param_1[0] = "";
				String[] parts = new String[3];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = "<";
				parts[1] = value;
				parts[2] = ">";
				ArrayHelper.concatInto(out_param_1, parts);
				result = fMainPart.getHeader().setField(SBMIME.cwsReturnPath, out_param_1[0], 0, false);
			} else
				result = fMainPart.getHeader().setField(SBMIME.cwsReturnPath, value, 0, false);
		}
		return result;
	}

	public final void setSender(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsSender, value);
	}

	public final TElMessageHeaderField setSubject(String value) {
		TElMessageHeaderField result;
		result = null;
		if ((fMainPart != null) && (fMainPart.getHeader() != null))
			result = fMainPart.getHeader().setField(SBMIME.cwsSubject, value, 0, false);
		return result;
	}

	public final void setTo(TElMailAddressList value) {
		setMailAddressList(SBMIME.cwsTo, value);
	}

	public final void setTo_(TElMailAddressList value) {
		setTo(value);
	}
}
