/*
 * Handles MIME parts of type application/pgp-keys. On parse it copies the part's body into memory
 * and loads it into a PGP keyring. On assemble it writes that keyring back out under a matching
 * Content-Type header. The keyring FKeys and the error bit set FErrors are the shared state:
 * onParse and onAssemble set bits in FErrors, clear resets both, and setError turns the bits into
 * text. The static class-level predicates tell the MIME framework which parts this handler
 * accepts.
 */
package obnorix.PGPMIME;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.MIME.SBMIME;
import obnorix.MIME.SBMIMEStream;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElCustomMemoryMIMEStream;
import obnorix.MIME.TElHeaderEncoding;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMessagePartHandler;
import obnorix.MIME.TElOnAssembleState;
import obnorix.MIME.TElOnParseState;
import obnorix.PGP.TElPGPKeyring;

public class TElMessagePartHandlerPGPKeys extends TElMessagePartHandler {
	/**
	 * Owned keyring. The owner constructor creates it, clear empties it and Destroy frees it; the
	 * no-argument constructor leaves it null.
	 */
	protected TElPGPKeyring FKeys;
	/**
	 * Bit set of failures: bit 2 is set when decodeKeys finds no pgp-keys body during parsing, and
	 * bit 4 when assembling with no public keys. setError reports bits 4, 2 and 1.
	 */
	protected int FErrors;

	public static final class VirtualClassMethodInvoker extends MethodPointer {
		public VirtualClassMethodInvoker() {
		}

		public VirtualClassMethodInvoker(Object methodOwner, String methodName,
				Class[] params) {
			super(methodOwner, methodName, params);
		}

		public VirtualClassMethodInvoker(
				ClassTypeDescriptor staticMethodOwner) {
			super(staticMethodOwner);
		}

		public final TElMessagePartHandlerPGPKeys invoke(EventSender sender) {
			return (TElMessagePartHandlerPGPKeys) invokeObjectFunc(new Object[] { sender });
		}
	}

	/**
	 * Looks up the static method named create__fpcvirtualclassmethod__ on cls through a method
	 * pointer and calls it with sender, so the class passed in decides which handler is built. For
	 * this class it yields a new handler owned by sender.
	 */
	public static TElMessagePartHandlerPGPKeys create(
			Class cls, EventSender sender) {
		VirtualClassMethodInvoker invoker = new VirtualClassMethodInvoker();
		new VirtualClassMethodInvoker(
				cls,
				"create__fpcvirtualclassmethod__",
				new Class[] {
						Class.class, EventSender.class })
				.fpcDeepCopy(invoker);
		return invoker.invoke(sender);

	}

	public static TElMessagePartHandlerPGPKeys create__fpcvirtualclassmethod__(
			Class cls, EventSender sender) {
		return new TElMessagePartHandlerPGPKeys(sender);
	}

	public TElMessagePartHandlerPGPKeys() {
	}

	public TElMessagePartHandlerPGPKeys(EventSender Owner) {
		super(Owner);

		FKeys = new TElPGPKeyring(null);
	}

	@Override
	public void Destroy() {
		// freeAndNil works on a one-element holder, so the field is read back from it to pick up
		// the cleared reference before the base class is destroyed.
		Object[] tempVar = { FKeys };
		SBUtils.freeAndNil(tempVar);
		FKeys = (TElPGPKeyring) tempVar[0];
		super.Destroy();
	}

	@Override
	public void clear() {
		super.clear();

		FErrors = 0;

		FKeys.clear();
	}

	@Override
	public TElMessagePartHandler clone_2() {
		// The copy has no owner and builds its own keyring in its constructor; it receives the
		// keys through exportTo, so the two handlers hold distinct keyring objects.
		TElMessagePartHandlerPGPKeys result = new TElMessagePartHandlerPGPKeys(
				null);
		result.FErrors = FErrors;
		FKeys.exportTo(result.FKeys);
		return result;
	}

	public static String getDescription(
			Class cls) {
		return TElMessagePartHandler.getDescription(cls);
	}

	public static boolean isAttachment(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isAttachment(cls, ContentType, field, h);
	}

	public static boolean isAudio(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isAudio(cls, ContentType, field, h);
	}

	public static boolean isImage(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isImage(cls, ContentType, field, h);
	}

	public static boolean isInline(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isInline(cls, ContentType, field, h);
	}

	public static boolean isMessage(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isMessage(cls, ContentType, field, h);
	}

	public static boolean isMultipart(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isMultipart(cls, ContentType, field, h);
	}

	public static boolean isSupportedThisBody(
			Class cls,
			TElMessagePart MessagePart, EventSender[] baton) {
		// The incoming baton is copied into a fresh one-element array and the base result is
		// copied back, which keeps baton an in/out value.
		EventSender[] batonRef = new EventSender[] { baton[0] };
		boolean result = TElMessagePartHandler.isSupportedThisBody(cls,
				MessagePart, batonRef);
		baton[0] = batonRef[0];
		return result;
	}

	public static boolean isSupportedThisContentType(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isSupportedThisContentType(cls, ContentType,
				field, h);
	}

	public static boolean isText(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isText(cls, ContentType, field, h);
	}

	public static boolean isTextPlain(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isTextPlain(cls, ContentType, field, h);
	}

	public static boolean isVideo(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isVideo(cls, ContentType, field, h);
	}

	/**
	 * Parts handled here are never reported as multipart, text or plain text, whatever the content
	 * type.
	 */
	public static boolean isMultipart__fpcvirtualclassmethod__(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return false;
	}

	public static boolean isTextPlain__fpcvirtualclassmethod__(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return false;
	}

	public static boolean isText__fpcvirtualclassmethod__(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return false;
	}

	public static String getDescription__fpcvirtualclassmethod__(
			Class cls) {
		return "PGP/Keys";
	}

	public static boolean isAttachment__fpcvirtualclassmethod__(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isAttachment__fpcvirtualclassmethod__(
				cls, ContentType, field, h);
	}

	public static boolean isAudio__fpcvirtualclassmethod__(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isAudio__fpcvirtualclassmethod__(cls,
				ContentType, field, h);
	}

	public static boolean isImage__fpcvirtualclassmethod__(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isImage__fpcvirtualclassmethod__(cls,
				ContentType, field, h);
	}

	public static boolean isInline__fpcvirtualclassmethod__(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isInline__fpcvirtualclassmethod__(cls,
				ContentType, field, h);
	}

	public static boolean isMessage__fpcvirtualclassmethod__(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isMessage__fpcvirtualclassmethod__(cls,
				ContentType, field, h);
	}

	public static boolean isSupportedThisBody__fpcvirtualclassmethod__(
			Class cls,
			TElMessagePart MessagePart, EventSender[] baton) {
		EventSender[] batonRef = new EventSender[] { baton[0] };
		boolean result = TElMessagePartHandler
				.isSupportedThisBody__fpcvirtualclassmethod__(cls, MessagePart,
				batonRef);
		baton[0] = batonRef[0];
		return result;
	}

	public static boolean isSupportedThisContentType__fpcvirtualclassmethod__(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		// This is a case-insensitive match on the type string only, and field and header are
		// ignored, so "Application/PGP-Keys" is accepted.
		return SBMIME.wideSameText(ContentType, "application/pgp-keys");
	}

	public static boolean isVideo__fpcvirtualclassmethod__(
			Class cls,
			String ContentType, TElMessageHeaderField field, TElMessageHeader h) {
		return TElMessagePartHandler.isVideo__fpcvirtualclassmethod__(cls,
				ContentType, field, h);
	}

	/**
	 * Returns false and leaves FKeys untouched unless the part is single-part and its first
	 * Content-Type field equals application/pgp-keys, ignoring case.
	 */
	public final boolean decodeKeys() {
		boolean result = false;
		TElCustomMemoryMIMEStream stream = null;
		TElMessageHeaderField field = null;
		field = fElMessagePart.getHeader().getField("Content-Type", 0);
		if (!fElMessagePart.isMultipart()
				&& field != null
				&& SBMIME.wideSameText(field.getValue(),
						"application/pgp-keys")) {
			stream = new TAnsiStringMIMEStream();
			try {
				// The body is copied from the part's body offset for getBodyLen bytes, so the
				// source stream must be repositioned first. The copy is then rewound to 0 so that
				// load reads it from the start.
				fElMessagePart.getStream().setPosition(
						fElMessagePart.getStreamPosBegin());
				SBMIMEStream.writeStreamToStream(fElMessagePart.getStream(),
						stream, fElMessagePart.getBodyLen());
				stream.setPosition(0);
				FKeys.load(stream, null, true);
			} finally {
				Object[] tempVar = { stream };
				SBUtils.freeAndNil(tempVar);
				stream = (TAnsiStringMIMEStream) tempVar[0];
			}
			fDecodedPart = fElMessagePart;
			result = true;
		}

		return result;
	}

	public TElPGPKeyring getKeys() {
		return FKeys;
	}

	@Override
	public int onAssemble(TAnsiStringMIMEStream Output,
			String header_field_name, TElHeaderEncoding charset,
			String header_field_value, String boundary,
			TElOnAssembleState State, int Flags, String Charset,
			TSBBoolean Handled, TSBBoolean IsLast) {
		int result = 0;
		byte[] buf = null;
		TElMessageHeaderField f = null;
		// With no public keys there is nothing to write, so bit 4 is recorded and 9 is returned
		// before Handled is touched.
		if (FKeys.getPublicCount() == 0) {
			FErrors |= 4;
			result = 9;
			return result;
		}
		// Writes false into the caller's Handled holder; only the Content-Type branch below sets
		// it back to true.
		TSBBoolean.assign(false).fpcDeepCopy(Handled);
		// On the last call in state 1 nothing is written, so the keyring and the trailing CRLF are
		// emitted only on earlier state-1 calls.
		if (TSBBoolean.assign(IsLast) && State.fpcOrdinal() == 1) {
			return result;
		}
		if (State.fpcOrdinal() != 0 && FKeys.getPublicCount() == 0) {
			return result;
		}
		switch (State.fpcOrdinal()) {
		case 0: {
			// A placeholder value guarantees that a Content-Type field exists. The state-8 branch
			// writes the real pgp-keys line for whatever field has that name and marks it handled.
			if (fElMessagePart.getHeader().getField("Content-Type", 0) == null) {
				fElMessagePart.getHeader().setField("Content-Type", "dummy", 0,
						false);
			}
			break;
		}
		case 1: {
			// Handled was just set false, and the last-call case already returned above, so this
			// branch saves the keyring to Output. A CRLF then ends the body.
			if (!TSBBoolean.or(Handled, IsLast)) {
				FKeys.save(Output, null, true);
			}
			SBMIMEStream.writeStringToStream(
					TByteArrayConst.assign_2(SBConstants.CRLFByteArray),
					Output, 0, -1);
			break;
		}
		case 8: {
			// Flags is used as the field index. When that field is named Content-Type, the fixed
			// line "Content-Type: application/pgp-keys" plus CRLF is written and Handled is set
			// true.
			f = fElMessagePart.getHeader().getField(Flags);
			if (f != null && SBMIME.wideSameText(f.getName(), "Content-Type")) {
				TSBBoolean.assign(true).fpcDeepCopy(Handled);
				buf = SBUtils
						.bytesOfString("Content-Type: application/pgp-keys\r\n");
				SBMIMEStream.writeStringToStream(buf, Output, 0, -1);
				byte[][] bufRef = new byte[1][];
				ArrayHelper.initByteArrays(bufRef, 0);
				bufRef[0] = buf;
				SBUtils.releaseArray(bufRef);
			}
			break;
		}
		default:
			break;
		}

		return result;
	}

	@Override
	public int onParse(TElStream Stream, String header_field_name,
			String header_field_value, String boundary_field_value,
			short boundary_type, boolean last_boundary, boolean parts_follow,
			boolean has_headers, TElOnParseState State, int Flags,
			TSBBoolean Handled, TSBBoolean IsLast) {
		int result = 0;
		// Keys are decoded once parsing reaches state 15, unless Handled and IsLast are both set.
		// A failed decode sets bit 2 and returns 9, and an error bit already set turns a
		// successful decode into result 1.
		if (State.fpcOrdinal() == 15 && !TSBBoolean.and(Handled, IsLast)) {
			if (!decodeKeys()) {
				FErrors |= 2;
				result = 9;
				return result;
			}

			if (FErrors != 0) {
				result = 1;
				return result;
			}
		}
		return result;
	}

	@Override
	public void setError() {
		int i;
		String[] text;

		// Rebuilds the text from scratch. i steps through 4, 3, 2 and 1 and stops after 1. Each
		// code whose bits all lie in FErrors appends its message, and 3 matches no case. For
		// example, FErrors = 6 gives " No public keys. Keys not found.".
		fErrorText = "";
		i = 5;
		do {
			i--;
			// only error codes fully contained in FErrors are reported
			if (i != (FErrors & i)) {
				continue;
			}

			if (i < 1) {
				continue;
			}

			text = new String[1];
			ArrayHelper.initStrings(text, 0);
			switch (i) {
			case 1:
				ArrayHelper.concat(text, text[0] = fErrorText, " Unknown error.");
				break;
			case 2:
				ArrayHelper.concat(text, text[0] = fErrorText, " Keys not found.");
				break;
			case 4:
				ArrayHelper.concat(text, text[0] = fErrorText, " No public keys.");
				break;
			default:
				continue;
			}
			fErrorText = text[0];
		} while (i > 1);

	}

	static public void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
