/*
 * Verifies, decrypts, signs and encrypts PGP/MIME message parts for the MIME framework. When a
 * message is parsed, onParse calls decodePGPMime, which detects a multipart/signed or
 * multipart/encrypted body and hands it to verifyPart or decryptPart; both drive a TElPGPReader
 * whose callbacks (the handleReader* methods) record signature state in FSigned and FErrors and
 * steer decrypted output into the shared FReaderOutputStream. When a message is assembled, the
 * framework calls onAssemble once per state: state 0 picks FType and a boundary, state 1 runs
 * signInternal, encryptInternal or encryptAndSign, and states 4 and 8 decide header-field
 * handling. While a writer path rebuilds the outer header, FAssemblingOuterHeaders is set. Error
 * bits gather in FErrors until clear resets them, and setError turns them into text.
 */
package obnorix.PGP.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.MIME.SBMIME;
import obnorix.MIME.SBMIMEStream;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElCustomMemoryMIMEStream;
import obnorix.MIME.TElHeaderEncoding;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMessagePartHandler;
import obnorix.MIME.TElMultiPartList;
import obnorix.MIME.TElOnAssembleState;
import obnorix.MIME.TElOnParseState;
import obnorix.PGP.TElPGPCreateStreamEventParams;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPReader;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSignature;
import obnorix.PGP.TElPGPWriter;
import obnorix.PGP.TSBPGPCreateOutputStreamEvent;
import obnorix.PGP.TSBPGPEncryptedEvent;
import obnorix.PGP.TSBPGPEncryptionType;
import obnorix.PGP.TSBPGPKeyPassphraseEvent;
import obnorix.PGP.TSBPGPPassphraseEvent;
import obnorix.PGP.TSBPGPProtectionType;
import obnorix.PGP.TSBPGPSignatureType;
import obnorix.PGP.TSBPGPSignatureValidity;
import obnorix.PGP.TSBPGPSignaturesEvent;
import obnorix.PGP.TSBPGPSignedEvent;

public class TElMessagePartHandlerPGPMime extends TElMessagePartHandler
{
	/**
	 * Only encryptAndSign passes this to the writer; the sign-only and encrypt-only paths do not
	 * read it.
	 */
	protected boolean FUseNewFeatures;
	/**
	 * Reader callback for a message passphrase. It forwards to the user's FOnPassphrase with this
	 * handler as sender. When no handler is assigned, it sets Continue to true and leaves
	 * Passphrase as it came.
	 */
	public final void handleReaderPassphrase(DestructibleObject _sender, TSBString Passphrase, TSBBoolean Continue)
	{
		TSBPGPPassphraseEvent tempVar = FOnPassphrase;
		if (tempVar.method.method != null)
		{
			FOnPassphrase.invoke(this, Passphrase, Continue);
		}
		else
		{
			TSBBoolean.assign(true).fpcDeepCopy(Continue);
		}
	}
	/**
	 * Reader callback for a secret key's passphrase. It follows the same rule as
	 * handleReaderPassphrase but uses FOnKeyPassphrase, so one user event serves both reading and
	 * writing.
	 */
	public final void handleReaderKeyPassphrase(DestructibleObject _sender, TElPGPCustomSecretKey Key, TSBString KeyPassphrase, TSBBoolean Continue)
	{
		TSBPGPKeyPassphraseEvent tempVar = FOnKeyPassphrase;
		if (tempVar.method.method != null)
		{
			FOnKeyPassphrase.invoke(this, Key, KeyPassphrase, Continue);
		}
		else
		{
			TSBBoolean.assign(true).fpcDeepCopy(Continue);
		}
	}
	/**
	 * Writer-side twin of handleReaderKeyPassphrase. signInternal, encryptInternal and
	 * encryptAndSign each bind their writer's key passphrase event to this method by name.
	 */
	public final void handleWriterKeyPassphrase(DestructibleObject _sender, TElPGPCustomSecretKey Key, TSBString KeyPassphrase, TSBBoolean Continue)
	{
		TSBPGPKeyPassphraseEvent tempVar = FOnKeyPassphrase;
		if (tempVar.method.method != null)
		{
			FOnKeyPassphrase.invoke(this, Key, KeyPassphrase, Continue);
		}
		else
		{
			TSBBoolean.assign(true).fpcDeepCopy(Continue);
		}
	}

	/**
	 * Reader callback that supplies the destination for decrypted data. The handler's single
	 * stream is emptied first, so output from an earlier decryption cannot leak into this one.
	 */
	public final void handleReaderCreateOutputStream(DestructibleObject _sender, String OriginalFileName, java.util.Date OriginalFileTime, TElPGPCreateStreamEventParams Params)
	{
		FReaderOutputStream.setLength(0);
		Params.Stream = FReaderOutputStream;
		// The stream belongs to the handler, and decryptPart reads it after the reader has been
		// freed, so it must not be handed over for release.
		Params.FreeOnFinish = false;
	}

	/**
	 * Passes the reader's encryption report to FOnEncrypted when that event is assigned; otherwise
	 * it does nothing.
	 */
	public final void handleReaderEncrypted(DestructibleObject _sender, byte[][] KeyIds, short EncAlgorithm, boolean IsPKI)
	{
		if (FOnEncrypted.method.method != null)
		{
			FOnEncrypted.invoke(this, KeyIds, EncAlgorithm, IsPKI);
		}
	}

	/**
	 * Passes the reader's signed-message report to FOnSigned when that event is assigned; it sets
	 * no state itself.
	 */
	public final void handleReaderSigned(DestructibleObject _sender, byte[][] KeyIds, TSBPGPSignatureType SignType)
	{
		if (FOnSigned.method.method != null)
		{
			FOnSigned.invoke(this, KeyIds, SignType);
		}
	}

	/**
	 * Reader callback that receives the checked signatures. It works on local copies, marks the
	 * handler as signed (verifyPart returns that mark), and turns each validity result into error
	 * bits that onParse later maps to a return code.
	 */
	public final void handleReaderSignatures(DestructibleObject _sender, TElPGPSignature[] Signatures, TSBPGPSignatureValidity[] Results)
	{
		TElPGPSignature[] X = new TElPGPSignature[Signatures != null ? Signatures.length : 0];
		ArrayHelper.copyArray(Signatures, X);
		TSBPGPSignatureValidity[] Y = new TSBPGPSignatureValidity[Results != null ? Results.length : 0];
		ArrayHelper.fillArray(Y,0,TSBPGPSignatureValidity.svValid);
		ArrayHelper.copyArray(Results, Y);
		// verifyPart clears FSigned before verifying and reads it afterwards, so this assignment
		// is how a verification reports success.
		FSigned = true;
		// A report with no signatures or no results counts as an invalid signature (bit 4), which
		// onParse turns into result 9.
		if (X.length == 0 || Y.length == 0)
		{
			FErrors = (FErrors | 4);
		}
		// The user event gets the local arrays. Because the loop below reads Y afterwards, any
		// element the event changes in Y alters the error bits that are set.
		if (FOnSignatures.method.method != null)
		{
			FOnSignatures.invoke(this, X, Y);
		}

		int i = 0;
		int ihigh = Y.length - 1;
		if (ihigh >= i)
		{
			final int tmp = ihigh;
			while (true)
			{
				// Ordinal 1 sets bit 4 and ordinals 2 and 3 set bit 8; any other ordinal adds
				// nothing. For example, results with ordinals 0 and 2 add only bit 8, and onParse
				// then returns 1 if no other bit is set.
				switch (Y[i].fpcOrdinal())
				{
					case 1:
						FErrors = (FErrors | 4);
						break;
					case 2:
					case 3:
						FErrors = (FErrors | 8);
						break;
				}

				if (tmp == i)
				{
					break;
				}

				i++;
			}
		}

	}

	/**
	 * Scratch keyrings filled from message headers. Slot 0 holds recipient keys in encryptInternal
	 * and encryptAndSign, and signer keys in signInternal. Slot 1 holds signer keys in
	 * encryptAndSign. clear empties both.
	 */
	protected TElPGPKeyring[] FInternalKeyrings = new TElPGPKeyring[2];
	protected TSBPGPEncryptedEvent FOnEncrypted = new TSBPGPEncryptedEvent();
	protected TSBPGPSignedEvent FOnSigned = new TSBPGPSignedEvent();
	protected TSBPGPKeyPassphraseEvent FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();
	protected TSBPGPPassphraseEvent FOnPassphrase = new TSBPGPPassphraseEvent();
	protected TSBPGPSignaturesEvent FOnSignatures = new TSBPGPSignaturesEvent();
	/**
	 * Asked when no usable public key matches a recipient address. Its Continue result decides
	 * whether assembly goes on without that recipient.
	 */
	protected TSBPGPKeyNotFoundEvent FOnEncryptingKeyNotFound = new TSBPGPKeyNotFoundEvent();
	/**
	 * Asked when no usable secret key matches a From address, with the same Continue rule as the
	 * encrypting-key event.
	 */
	protected TSBPGPKeyNotFoundEvent FOnSigningKeyNotFound = new TSBPGPKeyNotFoundEvent();
	/**
	 * Owned by the handler, created in the constructor and freed in Destroy. It receives every
	 * decryption's output through handleReaderCreateOutputStream.
	 */
	protected TElMemoryStream FReaderOutputStream;
	/**
	 * Set only while a writer path assembles the part header. onAssemble states 4 and 8 check it
	 * to tell outer-header assembly from ordinary assembly.
	 */
	protected boolean FAssemblingOuterHeaders;
	protected boolean FIgnoreHeaderSigners;
	protected boolean FIgnoreHeaderRecipients;
	/**
	 * User keyring handed to every reader by setupReader. The handler stores only the reference
	 * and Destroy does not free it.
	 */
	protected TElPGPKeyring FVerifyingKeys;
	protected TElPGPKeyring FDecryptingKeys;
	/**
	 * User keyring searched for recipient keys, or used directly when FIgnoreHeaderRecipients is
	 * set.
	 */
	protected TElPGPKeyring FEncryptingKeys;
	/**
	 * User keyring searched for signer keys, or used directly when FIgnoreHeaderSigners is set.
	 */
	protected TElPGPKeyring FSigningKeys;
	protected boolean FEncrypt;
	protected boolean FSign;
	protected boolean FCompress;
	/**
	 * Deep-copied by clone_2 when present.
	 */
	protected TElMessagePart FDecryptedPart;
	protected boolean FSigned;
	protected boolean FEncrypted;
	/**
	 * Assembly mode. clear sets it to 1, meaning no action. onAssemble state 0 sets 2 for sign
	 * only, 4 for encrypt only and 8 for both, and state 1 dispatches on it.
	 */
	protected int FType;
	/**
	 * Boundary text generated in onAssemble state 0. FBoundaryBuf holds the same text as bytes for
	 * the writer paths' delimiters.
	 */
	protected String FBoundary;
	protected byte[] FBoundaryBuf;
	/**
	 * Bit set of problems. setError gives each bit its meaning: 2 PGP part not found, 4 invalid
	 * signature, 8 unverifiable signatures, 16 and 32 missing recipient and sender keys, 64 no
	 * recipients, 128 no signers, 256 no action.
	 */
	protected int FErrors;
	//PGP writer parameters begin
	protected TElStringList FPassphrases;
	/**
	 * Copied into every writer's armor headers.
	 */
	protected TElStringList FArmorHeaders;
	/**
	 * Read only by encryptInternal; encryptAndSign always uses public-key encryption.
	 */
	protected TSBPGPEncryptionType FEncryptionType;
	/**
	 * Forwarded to the writer only by encryptAndSign, as are the compression and symmetric
	 * algorithm settings.
	 */
	protected int FHashAlgorithm;
	protected boolean FUseOldPackets;
	/**
	 * Forwarded only by encryptInternal.
	 */
	protected TSBPGPProtectionType FProtection;
	protected int FSymmetricKeyAlgorithm;
	protected int FCompressionAlgorithm;
	protected int FCompressionLevel;
	//PGP writer parameters end

	public static final boolean decryptPart(DecodeContext o, TElMessagePart BodyPart, TElMessagePart[] Result)
	{
		// decryptPart runs the reader over the encrypted part, then parses the decrypted output as
		// a MIME entity to build Result[0]. It returns true only when that parse reports 0.
		boolean result = false;
		// The reader takes a stream, so the body bytes are first copied into a memory stream
		// rewound to its start.
		TAnsiStringMIMEStream Ms = new TAnsiStringMIMEStream();
		try
		{
			Ms.write(BodyPart.getData(), 0, BodyPart.getDataSize());
			Ms.setPosition(0);
			TElPGPReader dec = new TElPGPReader(null);
			try
			{
				// The callbacks must be wired before decrypting, or the output would not reach
				// FReaderOutputStream and the signature results would not reach FErrors.
				setupReader(o, dec);
				dec.decryptAndVerify(Ms, 0);
			}
			finally
			{
				Object[] tempObj6 = new Object[1];
				tempObj6[0] = dec;
				// freeAndNil takes a one-element array so it can null the reference; copying the
				// element back leaves the local variable null as well.
				SBUtils.freeAndNil(tempObj6);
				dec = (TElPGPReader)tempObj6[0];
			}

		}
		finally
		{
			Object[] tempObj7 = new Object[1];
			tempObj7[0] = Ms;
			SBUtils.freeAndNil(tempObj7);
			Ms = (TAnsiStringMIMEStream)tempObj7[0];
		}

		// The reader leaves the stream positioned at its end, so it is rewound before the header
		// is read from the decrypted data.
		o.handler.FReaderOutputStream.setPosition(0);
		AnsiString MimeBuf = SBMIME.getHeaderFromStream(o.handler.FReaderOutputStream);
		TElMessageHeader h = new TElMessageHeader();
		String[] tempStr = new String[1];
		ArrayHelper.initStringArray(tempStr,0);
		tempStr[0] = o.HeaderCharset;
		// The header charset travels in a one-element array, matching the by-reference parameter
		// of parse.
		h.parse(MimeBuf, tempStr, o.IgnoreHeaderNativeCharset);
		AnsiString[] tempAnsiStr = new AnsiString[1];
		ArrayHelper.initObjectArray(tempAnsiStr,0);
		tempAnsiStr[0] = MimeBuf;
		SBUtils.releaseString(tempAnsiStr);
		// When option bit 1 is set, the header is told it starts at offset 0 and that its body
		// length is the stream position reached after the header was read.
		if ((((short)(o.AOptions & 1)) == 1) )
		{
			h.setStreamPosBegin(0);
			h.setBodyLen((int)(o.handler.FReaderOutputStream.getPosition()));
		}

		// The new part takes the type its parsed header calls for and hangs under the same parent
		// message and parent as this handler's part.
		Result[0] = TElMessagePart.createPartForHeader(h, o.handler.fElMessagePart.getParentMessage(), o.handler.fElMessagePart.getParent());
		// Option bit 2 is added for the nested parse, and the same stream is parsed from where
		// header reading left it.
		if (Result[0].parse(h, o.handler.FReaderOutputStream, "", o.HeaderCharset, o.BodyCharset, (short)(o.AOptions | 2), o.IgnoreHeaderNativeCharset, o.IgnoreBodyNativeCharset, o.bActivatePartHandlers) == 0 )
		{
			result = true;
		}

		return result;
	}


	/**
	 * Recognises a PGP/MIME encrypted body. It requires a multipart part with exactly two children
	 * and an outer Content-Type of multipart/encrypted; a null part, a missing Content-Type or any
	 * other type returns false.
	 */
	public static final boolean isEncryptedInternal(DecodeContext o, TElMessagePart BodyPart)
	{
		boolean result = false;
		if (BodyPart == null)
		{
			return false;
		}

		if (!BodyPart.isMultipart())
		{
			return false;
		}

		if (BodyPart.getPartsCount() != 2)
		{
			return false;
		}

		TElMessageHeaderField Field = BodyPart.getHeader().getField("Content-Type", 0);
		if (Field != null)
		{
			if (SBMIME.wideSameText(Field.getValue(), "multipart/encrypted"))
			{
				// only the protocol parameter decides the result, the part checks below do not change it
				result = SBMIME.wideSameText(Field.getParamValue("protocol"), "application/pgp-encrypted");
			}
			else
			{
				return false;
			}

		}
		else
		{
			return false;
		}

		Field = BodyPart.getPart(0).getHeader().getField("Content-Type", 0);
		if (Field != null)
		{
			if (SBMIME.wideSameText(Field.getValue(), "application/pgp-encrypted"))
			{
				Field = BodyPart.getPart(1).getHeader().getField("Content-Type", 0);
				if (Field != null)
				{
					SBMIME.wideSameText(Field.getValue(), "application/octet-stream");
				}

			}

		}

		return result;
	}


	/**
	 * Recognises a PGP/MIME signed body. It needs exactly two children, an outer multipart/signed
	 * type with a non-empty micalg and protocol application/pgp-signature, and a second child
	 * typed application/pgp-signature. The first child's type is not examined.
	 */
	public static final boolean isSignedInternal(DecodeContext o, TElMessagePart BodyPart)
	{
		if (BodyPart == null)
		{
			return false;
		}

		if (!BodyPart.isMultipart())
		{
			return false;
		}

		if (BodyPart.getPartsCount() != 2)
		{
			return false;
		}

		TElMessageHeaderField Field = BodyPart.getHeader().getField("Content-Type", 0);
		if (Field != null)
		{
			if (SBMIME.wideSameText(Field.getValue(), "multipart/signed"))
			{
				String S = Field.getParamValue("micalg");
				// A missing micalg parameter and an empty one are treated alike: both reject the
				// body.
				if (S == null || S.length() == 0)
				{
					return false;
				}

				if (!SBMIME.wideSameText(Field.getParamValue("protocol"), "application/pgp-signature"))
				{
					return false;
				}

			}
			else
			{
				return false;
			}

		}
		else
		{
			return false;
		}

		Field = BodyPart.getPart(1).getHeader().getField("Content-Type", 0);
		if (Field != null && SBMIME.wideSameText(Field.getValue(), "application/pgp-signature"))
		{
			return true;
		}

		return false;
	}


	/**
	 * Binds six reader events to this handler's handleReader* methods and gives the reader the
	 * decrypting and verifying keyrings. The method name and parameter classes given for each
	 * event must stay in step with those method signatures.
	 */
	public static final void setupReader(DecodeContext o, TElPGPReader dec)
	{
		try
		{
			// The class name "[[B" is the Java runtime name for byte[][], which matches the KeyIds
			// parameter.
			dec.setOnEncrypted(new TSBPGPEncryptedEvent(o.handler, "handleReaderEncrypted", new Class[] { DestructibleObject.class, Class.forName("[[B"), Short.TYPE, Boolean.TYPE }));
			dec.setOnCreateOutputStream(new TSBPGPCreateOutputStreamEvent(o.handler, "handleReaderCreateOutputStream", new Class[] { DestructibleObject.class, String.class, java.util.Date.class, TElPGPCreateStreamEventParams.class }));
			dec.setOnKeyPassphrase(new TSBPGPKeyPassphraseEvent(o.handler, "handleReaderKeyPassphrase", new Class[] { DestructibleObject.class, TElPGPCustomSecretKey.class, TSBString.class, TSBBoolean.class }));
			dec.setOnPassphrase(new TSBPGPPassphraseEvent(o.handler, "handleReaderPassphrase", new Class[] { DestructibleObject.class, TSBString.class, TSBBoolean.class }));
			dec.setOnSigned(new TSBPGPSignedEvent(o.handler, "handleReaderSigned", new Class[] { DestructibleObject.class, Class.forName("[[B"), TSBPGPSignatureType.class }));
			dec.setOnSignatures(new TSBPGPSignaturesEvent(o.handler, "handleReaderSignatures", new Class[] { DestructibleObject.class, TElPGPSignature[].class, TSBPGPSignatureValidity[].class }));
			dec.setDecryptingKeys(o.handler.FDecryptingKeys);
			dec.setVerifyingKeys(o.handler.FVerifyingKeys);
		}
		catch (Throwable e)
		{
			// Class.forName declares a checked exception. rethrow passes it on without this method
			// declaring it.
			throw rethrow(e);
		}
	}

	/**
	 * Checks a detached signature and returns FSigned as the signatures callback leaves it.
	 * decodePGPMime passes the first child as SignaturePart and the second as BodyPart. So Ms
	 * holds the first child's raw bytes, header lines included, and Ms2 holds the second child's
	 * decoded data.
	 */
	public static final boolean verifyPart(DecodeContext o, TElMessagePart SignaturePart, TElMessagePart BodyPart)
	{
		boolean result = false;
		TElCustomMemoryMIMEStream Ms = new TAnsiStringMIMEStream();
		try
		{
			// Copying starts at the recorded header offset in the part's source stream. That way
			// the header lines are fed to the verifier together with the body.
			SignaturePart.getStream().setPosition(SignaturePart.getHeader().getStreamPosBegin());
			// The header's body length and the part's body length are added to give the copy
			// length, so the header lines and the body are read in one pass.
			SBMIMEStream.writeStreamToStream(SignaturePart.getStream(), Ms, SignaturePart.getHeader().getBodyLen() + SignaturePart.getBodyLen());
			Ms.setPosition(0);
			TElCustomMemoryMIMEStream Ms2 = new TAnsiStringMIMEStream();
			try
			{
				Ms2.write(BodyPart.getData(), 0, BodyPart.getDataSize());
				Ms2.setPosition(0);
				TElPGPReader dec = new TElPGPReader(null);
				try
				{
					setupReader(o, dec);
					// Clearing the flag first ensures that only a signatures callback from this
					// verifyDetached call can make the result true.
					o.handler.FSigned = false;
					try
					{
						dec.verifyDetached(Ms, Ms2, 0, 0);
						// the signatures event reports the checked signatures and marks the part as signed
						result = o.handler.FSigned;
					}
					finally
					{
						// Whatever the outcome, the handler is left marked as signed, which agrees
						// with the flag decodePGPMime set before calling.
						o.handler.FSigned = true;
					}
				}
				finally
				{
					Object[] tempObj10 = new Object[1];
					tempObj10[0] = dec;
					SBUtils.freeAndNil(tempObj10);
					dec = (TElPGPReader)tempObj10[0];
				}

			}
			finally
			{
				Object[] tempObj11 = new Object[1];
				tempObj11[0] = Ms2;
				SBUtils.freeAndNil(tempObj11);
				Ms2 = (TElCustomMemoryMIMEStream)tempObj11[0];
			}

		}
		finally
		{
			Object[] tempObj12 = new Object[1];
			tempObj12[0] = Ms;
			SBUtils.freeAndNil(tempObj12);
			Ms = (TElCustomMemoryMIMEStream)tempObj12[0];
		}

		return result;
	}


	/**
	 * Collects one encrypting public key per address into Keys. An empty address list returns true
	 * at once.
	 */
	public static final boolean checkRecipientKeysForAvailability(AssembleContext o, TElMailAddressList Addresses, TElPGPKeyring Keys)
	{
		TSBBoolean Continue = new TSBBoolean();
		for (int i = 0, stop = Addresses.getCount() - 1; i <= stop; i++)
		{
			TElPGPPublicKey Key = findEncryptingKeyByAddress(o, Addresses.getAddress(i).getAddress());
			if (Key != null)
			{
				Keys.addPublicKey(Key);
			}
			else
			{
				// Continue starts false, so a missing key stops the check unless
				// FOnEncryptingKeyNotFound sets it to true. An address skipped that way adds no
				// key.
				TSBBoolean.assign(false).fpcDeepCopy(Continue);
				if (o.handler.FOnEncryptingKeyNotFound.method.method != null)
				{
					o.handler.FOnEncryptingKeyNotFound.invoke(o.handler, Addresses.getAddress(i), Continue);
				}

				if (TSBBoolean.not(Continue))
				{
					return false;
				}

			}

		}

		return true;
	}


	/**
	 * Counterpart for senders: secret signing keys from FSigningKeys go into Keys, and
	 * FOnSigningKeyNotFound decides whether a missing key is tolerated.
	 */
	public static final boolean checkSenderKeysForAvailability(AssembleContext o, TElMailAddressList Addresses, TElPGPKeyring Keys)
	{
		TSBBoolean Continue = new TSBBoolean();
		for (int i = 0, stop = Addresses.getCount() - 1; i <= stop; i++)
		{
			TElPGPSecretKey Key = findSigningKeyByAddress(o, Addresses.getAddress(i).getAddress());
			if (Key != null)
			{
				Keys.addSecretKey(Key);
			}
			else
			{
				TSBBoolean.assign(false).fpcDeepCopy(Continue);
				if (o.handler.FOnSigningKeyNotFound.method.method != null)
				{
					o.handler.FOnSigningKeyNotFound.invoke(o.handler, Addresses.getAddress(i), Continue);
				}

				if (TSBBoolean.not(Continue))
				{
					return false;
				}

			}

		}

		return true;
	}


	/**
	 * Signs and encrypts the assembled body in one pass and replaces Destination with a complete
	 * multipart/encrypted entity. Key or signer problems set error bits and return before anything
	 * is written.
	 */
	public static final void encryptAndSign(AssembleContext o)
	{
		TElPGPKeyring EncryptingKeys = null;
		TElPGPKeyring SigningKeys = null;
		// Keys come from the message's To, CC and BCC lists, searched in FEncryptingKeys. The ||
		// chain stops at the first list that fails, so later lists are not checked.
		if (!o.handler.FIgnoreHeaderRecipients)
		{
			// Header-driven recipients need the owning message. Without it, bit 64 (No recipients)
			// is set and Destination is left untouched.
			if (o.handler.fElMessagePart.getParentMessage() == null)
			{
				o.handler.FErrors = (o.handler.FErrors | 64);
				return;
			}

			// The scratch keyring is emptied so keys from a previous assembly do not become extra
			// recipients.
			o.handler.FInternalKeyrings[0].clear();
			if (!checkRecipientKeysForAvailability(o, o.handler.fElMessagePart.getParentMessage().getTo_(),o.handler.FInternalKeyrings[0]) || !checkRecipientKeysForAvailability(o, o.handler.fElMessagePart.getParentMessage().getCC(),o.handler.FInternalKeyrings[0]) || !checkRecipientKeysForAvailability(o, o.handler.fElMessagePart.getParentMessage().getBCC(),o.handler.FInternalKeyrings[0]) )
			{
				o.handler.FErrors = (o.handler.FErrors | 16);
				return;
			}

			EncryptingKeys = o.handler.FInternalKeyrings[0];
		}
		else
		{
			EncryptingKeys = o.handler.FEncryptingKeys;
		}

		if (!o.handler.FIgnoreHeaderSigners)
		{
			if (o.handler.fElMessagePart.getParentMessage() == null)
			{
				o.handler.FErrors = (o.handler.FErrors | 128);
				return;
			}

			// Signer keys go into slot 1 so they do not mix with the recipient keys already
			// gathered in slot 0.
			o.handler.FInternalKeyrings[1].clear();
			if (!checkSenderKeysForAvailability(o, o.handler.fElMessagePart.getParentMessage().getFrom(),o.handler.FInternalKeyrings[1]) )
			{
				o.handler.FErrors = (o.handler.FErrors | 32);
				return;
			}

			SigningKeys = o.handler.FInternalKeyrings[1];
		}
		else
		{
			SigningKeys = o.handler.FSigningKeys;
		}

		TElPGPWriter enc = new TElPGPWriter(null);
		try
		{
			enc.setEncryptingKeys(EncryptingKeys);
			enc.setSigningKeys(SigningKeys);
			enc.setTimestamp(SBDateUtils.utcNow());
			enc.setArmor(true);
			enc.setCompress(o.handler.FCompress);
			// The encryption type is fixed to public key here; FEncryptionType, FProtection and
			// FPassphrases are not applied on this path.
			enc.setEncryptionType(TSBPGPEncryptionType.etPublicKey);
			enc.setArmorBoundary("PGP MESSAGE");
			enc.getArmorHeaders().assign(o.handler.getArmorHeaders());
			enc.setFilename("");
			enc.setOnKeyPassphrase((TSBPGPKeyPassphraseEvent)new TSBPGPKeyPassphraseEvent(o.handler, "handleWriterKeyPassphrase", new Class[] { DestructibleObject.class, TElPGPCustomSecretKey.class, TSBString.class, TSBBoolean.class }));
			enc.setCompressionAlgorithm(o.handler.getCompressionAlgorithm());
			enc.setHashAlgorithm(o.handler.getHashAlgorithm());
			enc.setSymmetricKeyAlgorithm(o.handler.getSymmetricKeyAlgorithm());
			enc.setUseNewFeatures(o.handler.getUseNewFeatures());
			enc.setUseOldPackets(o.handler.getUseOldPackets());
			// Destination still holds the inner body the framework has assembled. It is rewound so
			// the writer reads all of it as plaintext.
			o.Destination.setPosition(0);
			TElCustomMemoryMIMEStream Ms = new TAnsiStringMIMEStream();
			try
			{
				// The armored PGP message goes to Ms. Destination cannot be cleared until this
				// call has consumed it.
				enc.encryptAndSign(o.Destination, Ms, 0);
				// The flag makes onAssemble states 4 and 8 treat this header assembly as the outer
				// PGP/MIME header. The finally block resets it even if assembly throws.
				o.handler.FAssemblingOuterHeaders = true;
				AnsiString S = null;
				try
				{
					AnsiString[] tempAnsiStr1 = new AnsiString[1];
					ArrayHelper.initObjectArray(tempAnsiStr1,0);
					tempAnsiStr1[0] = S;
					// assemble writes the header text into the one-element array, which is then
					// copied back into S.
					o.handler.fElMessagePart.getHeader().assemble(tempAnsiStr1, o.Charset, o.HeaderEncoding, o.handler);
					S = tempAnsiStr1[0];
				}
				finally
				{
					o.handler.FAssemblingOuterHeaders = false;
				}

				byte[] HdrBytes = SBUtils.bytesOfAnsiString(S);
				// An extra CRLF is appended after the assembled header text before it is written.
				byte[] HdrBuf = SBBufferUtils.sbConcatArrays(HdrBytes, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				byte[][] tempArr1 = new byte[1][];
				ArrayHelper.initByteArrays(tempArr1,0);
				tempArr1[0] = HdrBytes;
				SBUtils.releaseArray(tempArr1);
				o.Destination.clear(0);
				// A part delimiter is two dashes, the boundary and CRLF. For boundary B it is
				// "--B\r\n".
				byte[] Delimiter = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), o.handler.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				// The output is written in order: outer header, preamble line, first part with the
				// version identification, then the second part with the octet-stream header
				// followed by the armored message.
				SBMIMEStream.writeStringToStream(HdrBuf, o.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("This is an OpenPGP/MIME encrypted message (RFC 2440 and 3156)\r\n"), o.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(Delimiter, o.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/pgp-encrypted\r\nContent-Description: PGP/MIME version identification\r\n\r\nVersion: 1\r\n\r\n"), o.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(Delimiter, o.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/octet-stream; name=\"encrypted.asc\"\r\nContent-Description: OpenPGP encrypted message\r\nContent-Disposition: inline; filename=\"encrypted.asc\"\r\n\r\n"), o.Destination, 0, -1);
				Ms.setPosition(0);
				SBMIMEStream.writeStreamToStream(Ms, o.Destination, -1);
				byte[][] tempArr2 = new byte[1][];
				ArrayHelper.initByteArrays(tempArr2,0);
				tempArr2[0] = Delimiter;
				SBUtils.releaseArray(tempArr2);
				// The closing delimiter puts CRLFCRLF before the final boundary. For boundary B
				// the entity ends with "\r\n\r\n--B--\r\n".
				Delimiter = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), o.handler.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				SBMIMEStream.writeStringToStream(Delimiter, o.Destination, 0, -1);
				byte[][] tempArr3 = new byte[1][];
				ArrayHelper.initByteArrays(tempArr3,0);
				tempArr3[0] = Delimiter;
				SBUtils.releaseArray(tempArr3);
				byte[][] tempArr4 = new byte[1][];
				ArrayHelper.initByteArrays(tempArr4,0);
				tempArr4[0] = HdrBuf;
				SBUtils.releaseArray(tempArr4);
			}
			finally
			{
				Object[] tempObj23 = new Object[1];
				tempObj23[0] = Ms;
				SBUtils.freeAndNil(tempObj23);
				Ms = (TElCustomMemoryMIMEStream)tempObj23[0];
			}

		}
		finally
		{
			Object[] tempObj24 = new Object[1];
			tempObj24[0] = enc;
			SBUtils.freeAndNil(tempObj24);
			enc = (TElPGPWriter)tempObj24[0];
		}

	}


	/**
	 * Encrypts the assembled body and rewrites Destination in the same two-part
	 * multipart/encrypted layout as encryptAndSign, but without signing.
	 */
	public static final void encryptInternal(AssembleContext o)
	{
		TElPGPKeyring EncryptingKeys = null;
		// Recipient keys are gathered for every encryption type except ordinal 1. For ordinal 1
		// the writer gets a null keyring. The passphrases and protection below are passed in every
		// case.
		if (o.handler.FEncryptionType.fpcOrdinal() != 1)
		{
			if (!o.handler.FIgnoreHeaderRecipients)
			{
				if (o.handler.fElMessagePart.getParentMessage() == null)
				{
					o.handler.FErrors = (o.handler.FErrors | 64);
					return;
				}

				o.handler.FInternalKeyrings[0].clear();
				if (!checkRecipientKeysForAvailability(o, o.handler.fElMessagePart.getParentMessage().getTo_(),o.handler.FInternalKeyrings[0]) || !checkRecipientKeysForAvailability(o, o.handler.fElMessagePart.getParentMessage().getCC(),o.handler.FInternalKeyrings[0]) || !checkRecipientKeysForAvailability(o, o.handler.fElMessagePart.getParentMessage().getBCC(),o.handler.FInternalKeyrings[0]) )
				{
					o.handler.FErrors = (o.handler.FErrors | 16);
					return;
				}

				EncryptingKeys = o.handler.FInternalKeyrings[0];
			}
			else
			{
				EncryptingKeys = o.handler.FEncryptingKeys;
			}

		}

		TElPGPWriter enc = new TElPGPWriter(null);
		try
		{
			enc.setEncryptingKeys(EncryptingKeys);
			enc.setTimestamp(SBDateUtils.utcNow());
			enc.setArmor(true);
			// Unlike encryptAndSign, this path takes the encryption type, protection and
			// passphrase list from the handler.
			enc.setEncryptionType(o.handler.getEncryptionType());
			enc.setProtection(o.handler.getProtection());
			enc.getPassphrases().assign(o.handler.getPassphrases());
			enc.setArmorBoundary("PGP MESSAGE");
			enc.getArmorHeaders().assign(o.handler.getArmorHeaders());
			enc.setFilename("");
			enc.setCompress(o.handler.FCompress);
			enc.setOnKeyPassphrase((TSBPGPKeyPassphraseEvent)new TSBPGPKeyPassphraseEvent(o.handler, "handleWriterKeyPassphrase", new Class[] { DestructibleObject.class, TElPGPCustomSecretKey.class, TSBString.class, TSBBoolean.class }));
			o.Destination.setPosition(0);
			TElCustomMemoryMIMEStream Ms = new TAnsiStringMIMEStream();
			try
			{
				// The writer reads the rewound Destination and writes the armored result to Ms,
				// before Destination is cleared below.
				enc.encrypt(o.Destination, Ms, 0);
				// The outer header is built with the flag set so onAssemble emits the
				// multipart/encrypted Content-Type.
				o.handler.FAssemblingOuterHeaders = true;
				AnsiString S = null;
				try
				{
					AnsiString[] tempAnsiStr2 = new AnsiString[1];
					ArrayHelper.initObjectArray(tempAnsiStr2,0);
					tempAnsiStr2[0] = S;
					o.handler.fElMessagePart.getHeader().assemble(tempAnsiStr2, o.Charset, o.HeaderEncoding, o.handler);
					S = tempAnsiStr2[0];
				}
				finally
				{
					o.handler.FAssemblingOuterHeaders = false;
				}

				byte[] HdrBuf = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfAnsiString(S), TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				AnsiString[] tempAnsiStr3 = new AnsiString[1];
				ArrayHelper.initObjectArray(tempAnsiStr3,0);
				tempAnsiStr3[0] = S;
				SBUtils.releaseString(tempAnsiStr3);
				// Destination is cleared only after the ciphertext and the outer header exist. Its
				// content is then rebuilt from the header, the parts and Ms.
				o.Destination.clear(0);
				byte[] Delimiter = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), o.handler.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				SBMIMEStream.writeStringToStream(HdrBuf, o.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("This is an OpenPGP/MIME encrypted message (RFC 2440 and 3156)\r\n"), o.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(Delimiter, o.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/pgp-encrypted\r\nContent-Description: PGP/MIME version identification\r\n\r\nVersion: 1\r\n\r\n"), o.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(Delimiter, o.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/octet-stream; name=\"encrypted.asc\"\r\nContent-Description: OpenPGP encrypted message\r\nContent-Disposition: inline; filename=\"encrypted.asc\"\r\n\r\n"), o.Destination, 0, -1);
				Ms.setPosition(0);
				SBMIMEStream.writeStreamToStream(Ms, o.Destination, -1);
				byte[][] tempArr5 = new byte[1][];
				ArrayHelper.initByteArrays(tempArr5,0);
				tempArr5[0] = Delimiter;
				SBUtils.releaseArray(tempArr5);
				Delimiter = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), o.handler.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				SBMIMEStream.writeStringToStream(Delimiter, o.Destination, 0, -1);
				byte[][] tempArr6 = new byte[1][];
				ArrayHelper.initByteArrays(tempArr6,0);
				tempArr6[0] = Delimiter;
				SBUtils.releaseArray(tempArr6);
				byte[][] tempArr7 = new byte[1][];
				ArrayHelper.initByteArrays(tempArr7,0);
				tempArr7[0] = HdrBuf;
				SBUtils.releaseArray(tempArr7);
			}
			finally
			{
				Object[] tempObj25 = new Object[1];
				tempObj25[0] = Ms;
				SBUtils.freeAndNil(tempObj25);
				Ms = (TElCustomMemoryMIMEStream)tempObj25[0];
			}

		}
		finally
		{
			Object[] tempObj26 = new Object[1];
			tempObj26[0] = enc;
			SBUtils.freeAndNil(tempObj26);
			enc = (TElPGPWriter)tempObj26[0];
		}

	}


	/**
	 * Returns the first key in FEncryptingKeys that matches Address and passes
	 * isEncryptingKey(true), or null. Each search resumes after the previous hit and ends when the
	 * lookup returns -1. For example, with matches at 2 and 5 where key 2 fails the test, the
	 * second search from index 3 finds 5.
	 */
	public static final TElPGPPublicKey findEncryptingKeyByAddress(AssembleContext o, String Address)
	{
		TElPGPPublicKey result;
		int i = -1;
		do
		{
			i = o.handler.FEncryptingKeys.findPublicKeyByEmailAddress(Address, i + 1);
			if (i >= 0)
			{
				if ( o.handler.FEncryptingKeys.getPublicKeys(i).isEncryptingKey(true))
				{
					result = o.handler.FEncryptingKeys.getPublicKeys(i);
					return result;
				}

			}

		}
		while( !(i == -1) );
		result = null;
		return result;
	}

	/**
	 * Same scan over secret keys in FSigningKeys, accepting the first match that passes
	 * isSigningKey(true).
	 */
	public static final TElPGPSecretKey findSigningKeyByAddress(AssembleContext o, String Address)
	{
		TElPGPSecretKey result;
		int i = -1;
		do
		{
			i = o.handler.FSigningKeys.findSecretKeyByEmailAddress(Address, i + 1);
			if (i >= 0)
			{
				if ( o.handler.FSigningKeys.getSecretKeys(i).isSigningKey(true))
				{
					result = o.handler.FSigningKeys.getSecretKeys(i);
					return result;
				}

			}

		}
		while( !(i == -1) );
		result = null;
		return result;
	}

	/**
	 * Signs the assembled body and rewrites Destination as a multipart/signed entity: first the
	 * original body, unchanged, then an application/pgp-signature part holding the armored
	 * signature.
	 */
	public static final void signInternal(AssembleContext o)
	{
		TElPGPKeyring SigningKeys = null;
		if (!o.handler.FIgnoreHeaderSigners)
		{
			if (o.handler.fElMessagePart.getParentMessage() == null)
			{
				o.handler.FErrors = (o.handler.FErrors | 128);
				return;
			}

			// Signer keys use slot 0 here, since no recipient keys are gathered on this path.
			o.handler.FInternalKeyrings[0].clear();
			if (!checkSenderKeysForAvailability(o, o.handler.fElMessagePart.getParentMessage().getFrom(),o.handler.FInternalKeyrings[0]) )
			{
				o.handler.FErrors = (o.handler.FErrors | 32);
				return;
			}

			SigningKeys = o.handler.FInternalKeyrings[0];
		}
		else
		{
			SigningKeys = o.handler.FSigningKeys;
		}

		TElPGPWriter enc = new TElPGPWriter(null);
		try
		{
			enc.setSigningKeys(SigningKeys);
			enc.setTimestamp(SBDateUtils.utcNow());
			enc.setArmor(true);
			enc.setArmorBoundary("PGP SIGNATURE");
			enc.getArmorHeaders().assign(o.handler.getArmorHeaders());
			enc.setFilename("");
			enc.setInputIsText(true); /*Set to false if binary data input is to be signed*/
			enc.setOnKeyPassphrase((TSBPGPKeyPassphraseEvent)new TSBPGPKeyPassphraseEvent(o.handler, "handleWriterKeyPassphrase", new Class[] { DestructibleObject.class, TElPGPCustomSecretKey.class, TSBString.class, TSBBoolean.class }));
			o.Destination.setPosition(0);
			TElCustomMemoryMIMEStream Ms = new TAnsiStringMIMEStream();
			try
			{
				// The signature is computed over Destination from position 0, so it covers exactly
				// the bytes re-emitted as the first part below.
				enc.sign(o.Destination, Ms, true, 0);
				o.handler.FAssemblingOuterHeaders = true;
				AnsiString S = null;
				try
				{
					AnsiString[] tempAnsiStr4 = new AnsiString[1];
					ArrayHelper.initObjectArray(tempAnsiStr4,0);
					tempAnsiStr4[0] = S;
					o.handler.fElMessagePart.getHeader().assemble(tempAnsiStr4, o.Charset, o.HeaderEncoding, o.handler);
					S = tempAnsiStr4[0];
				}
				finally
				{
					o.handler.FAssemblingOuterHeaders = false;
				}

				byte[] HdrBytes = SBUtils.bytesOfAnsiString(S);
				byte[] HdrBuf = SBBufferUtils.sbConcatArrays(HdrBytes, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				byte[][] tempArr8 = new byte[1][];
				ArrayHelper.initByteArrays(tempArr8,0);
				tempArr8[0] = HdrBytes;
				SBUtils.releaseArray(tempArr8);
				TElCustomMemoryMIMEStream Ms2 = new TAnsiStringMIMEStream();
				try
				{
					// The body is copied out to Ms2 before Destination is cleared. It must reach
					// the output unchanged, or the signature would no longer match it.
					o.Destination.setPosition(0);
					SBMIMEStream.writeStreamToStream(o.Destination, Ms2, -1);
					Ms2.setPosition(0);
					o.Destination.clear(0);
					SBMIMEStream.writeStringToStream(HdrBuf, o.Destination, 0, -1);
					byte[] tmpBuf = new byte[0];
					tmpBuf = SBUtils.bytesOfString("This is an OpenPGP/MIME signed message (RFC 2440 and 3156)\r\n");
					SBMIMEStream.writeStringToStream(tmpBuf, o.Destination, 0, -1);
					byte[][] tempArr9 = new byte[1][];
					ArrayHelper.initByteArrays(tempArr9,0);
					tempArr9[0] = tmpBuf;
					SBUtils.releaseArray(tempArr9);
					byte[] Delim = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), o.handler.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
					SBMIMEStream.writeStringToStream(Delim, o.Destination, 0, -1);
					SBMIMEStream.writeStreamToStream(Ms2, o.Destination, -1);
					// The CRLF before the second delimiter separates the signed content from the
					// boundary, so the delimiter's line break is not part of the signed bytes.
					byte[] CrlfDelim = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), Delim);
					byte[][] tempArr10 = new byte[1][];
					ArrayHelper.initByteArrays(tempArr10,0);
					tempArr10[0] = Delim;
					SBUtils.releaseArray(tempArr10);
					SBMIMEStream.writeStringToStream(CrlfDelim, o.Destination, 0, -1);
					byte[][] tempArr11 = new byte[1][];
					ArrayHelper.initByteArrays(tempArr11,0);
					tempArr11[0] = CrlfDelim;
					SBUtils.releaseArray(tempArr11);
					byte[] tmpBuf2 = new byte[0];
					// Header lines of the signature part. The armored signature from Ms follows
					// immediately after them.
					tmpBuf2 = SBUtils.bytesOfString("Content-Type: application/pgp-signature; name=\"signature.asc\"\r\nContent-Description: OpenPGP digital signature\r\nContent-Disposition: attachment; filename=\"signature.asc\"\r\n\r\n");
					SBMIMEStream.writeStringToStream(tmpBuf2, o.Destination, 0, -1);
					byte[][] tempArr12 = new byte[1][];
					ArrayHelper.initByteArrays(tempArr12,0);
					tempArr12[0] = tmpBuf2;
					SBUtils.releaseArray(tempArr12);
					Ms.setPosition(0);
					SBMIMEStream.writeStreamToStream(Ms, o.Destination, -1);
					// The closing delimiter has the same form as in the encrypt paths: CRLFCRLF,
					// two dashes, the boundary, two dashes and CRLF.
					tmpBuf2 = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), o.handler.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
					SBMIMEStream.writeStringToStream(tmpBuf2, o.Destination, 0, -1);
					byte[][] tempArr13 = new byte[1][];
					ArrayHelper.initByteArrays(tempArr13,0);
					tempArr13[0] = tmpBuf2;
					SBUtils.releaseArray(tempArr13);
					byte[][] tempArr14 = new byte[1][];
					ArrayHelper.initByteArrays(tempArr14,0);
					tempArr14[0] = HdrBuf;
					SBUtils.releaseArray(tempArr14);
				}
				finally
				{
					Object[] tempObj39 = new Object[1];
					tempObj39[0] = Ms2;
					SBUtils.freeAndNil(tempObj39);
					Ms2 = (TElCustomMemoryMIMEStream)tempObj39[0];
				}

			}
			finally
			{
				Object[] tempObj40 = new Object[1];
				tempObj40[0] = Ms;
				SBUtils.freeAndNil(tempObj40);
				Ms = (TElCustomMemoryMIMEStream)tempObj40[0];
			}

		}
		finally
		{
			Object[] tempObj41 = new Object[1];
			tempObj41[0] = enc;
			SBUtils.freeAndNil(tempObj41);
			enc = (TElPGPWriter)tempObj41[0];
		}

	}

	/**
	 * Virtual class constructor. The invoker is bound to create__fpcvirtualclassmethod__ as found
	 * on cls, so a subclass passed as cls can supply its own creation, and AOwner is forwarded to
	 * it.
	 */
	public static TElMessagePartHandlerPGPMime create(Class cls, DestructibleObject AOwner)
	{
		TElMessagePartHandlerPGPMime.CreateInvoker invoker = new TElMessagePartHandlerPGPMime.CreateInvoker();
		TElMessagePartHandlerPGPMime.CreateInvoker createInvoker = new TElMessagePartHandlerPGPMime.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, DestructibleObject.class});
		createInvoker.fpcDeepCopy(invoker);
		return invoker.invoke(AOwner);
	}
	/**
	 * Implementation used when cls is this class. It runs the owner constructor, which creates the
	 * owned stream, keyrings and lists.
	 */
	public static TElMessagePartHandlerPGPMime create__fpcvirtualclassmethod__(Class cls, DestructibleObject AOwner)
	{
		return new TElMessagePartHandlerPGPMime(AOwner);
	}
	/**
	 * Typed invoker that casts the reflected call's result to this handler class.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {

		public final TElMessagePartHandlerPGPMime invoke(DestructibleObject AOwner)
		{
			return (TElMessagePartHandlerPGPMime)invokeObjectFunc(new Object[]{AOwner});
		}

		public CreateInvoker(Object _owner, String _methodName, Class<?>[] _params)
		{
			super(_owner, _methodName, _params);
		}
		public CreateInvoker(MethodRecord _rec)
		{
			super(_rec);
		}
		public CreateInvoker()
		{
			super();
		}
	}

	/**
	 * ReplyingMessage is passed through a fresh one-element array and copied back, so any
	 * replacement made by the base class reaches the caller.
	 */
	public static  boolean isSupportedThisBody(Class cls, TElMessagePart BodyPart, DestructibleObject[] ReplyingMessage)
	{
		DestructibleObject[] tempArr1 = new DestructibleObject[1];
		tempArr1[0] = ReplyingMessage[0];
		boolean result = TElMessagePartHandler.isSupportedThisBody(cls, BodyPart, tempArr1);
		ReplyingMessage[0] = tempArr1[0];
		return result;
	}
	public static  boolean isSupportedThisBody__fpcvirtualclassmethod__(Class cls, TElMessagePart BodyPart, DestructibleObject[] ReplyingMessage)
	{
		DestructibleObject[] tempArr2 = new DestructibleObject[1];
		tempArr2[0] = ReplyingMessage[0];
		boolean result = TElMessagePartHandler.isSupportedThisBody__fpcvirtualclassmethod__(cls, BodyPart, tempArr2);
		ReplyingMessage[0] = tempArr2[0];
		return result;
	}
	public static  String getDescription(Class cls)
	{
		return TElMessagePartHandler.getDescription(cls);
	}
	/**
	 * The description this handler reports for itself.
	 */
	public static  String getDescription__fpcvirtualclassmethod__(Class cls)
	{
		return "PGP/MIME";
	}
	public static  boolean isAttachment(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isAttachment(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isAttachment__fpcvirtualclassmethod__(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isAttachment__fpcvirtualclassmethod__(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isAudio(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isAudio(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isAudio__fpcvirtualclassmethod__(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isAudio__fpcvirtualclassmethod__(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isImage(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isImage(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isImage__fpcvirtualclassmethod__(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isImage__fpcvirtualclassmethod__(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isInline(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isInline(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isInline__fpcvirtualclassmethod__(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isInline__fpcvirtualclassmethod__(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isMessage(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isMessage(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isMessage__fpcvirtualclassmethod__(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isMessage__fpcvirtualclassmethod__(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isMultipart(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isMultipart(cls, ContentType, DispositionField, MultipartHeader);
	}
	/**
	 * Both PGP/MIME container types count as multipart; the disposition field and the multipart
	 * header are not consulted.
	 */
	public static  boolean isMultipart__fpcvirtualclassmethod__(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return (SBMIME.wideSameText(ContentType, "multipart/encrypted") || SBMIME.wideSameText(ContentType, "multipart/signed"));
	}
	public static  boolean isSupportedThisContentType(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isSupportedThisContentType(cls, ContentType, DispositionField, MultipartHeader);
	}
	/**
	 * The protocol parameter is read from the field passed as DispositionField, and the type and
	 * protocol must agree. For example, multipart/signed with protocol application/pgp-signature
	 * is supported, while multipart/signed with application/pgp-encrypted is not.
	 */
	public static  boolean isSupportedThisContentType__fpcvirtualclassmethod__(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return (SBMIME.wideSameText( ContentType, "multipart/encrypted") && SBMIME.wideSameText(DispositionField.getParamValue("protocol"), "application/pgp-encrypted")) || (SBMIME.wideSameText( ContentType, "multipart/signed") && SBMIME.wideSameText(DispositionField.getParamValue("protocol"), "application/pgp-signature"));
	}
	public static  boolean isText(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isText(cls, ContentType, DispositionField, MultipartHeader);
	}
	/**
	 * PGP/MIME containers are never reported as text.
	 */
	public static  boolean isText__fpcvirtualclassmethod__(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return false;
	}
	public static  boolean isTextPlain(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isTextPlain(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isTextPlain__fpcvirtualclassmethod__(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return false;
	}
	public static  boolean isVideo(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isVideo(cls, ContentType, DispositionField, MultipartHeader);
	}
	public static  boolean isVideo__fpcvirtualclassmethod__(Class cls, String ContentType, TElMessageHeaderField DispositionField, TElMessageHeader MultipartHeader)
	{
		return TElMessagePartHandler.isVideo__fpcvirtualclassmethod__(cls, ContentType, DispositionField, MultipartHeader);
	}
	/**
	 * Creates none of the owned objects: the reader stream, the internal keyrings and both string
	 * lists stay null.
	 */
	public TElMessagePartHandlerPGPMime()
	{
	}
	public TElMessagePartHandlerPGPMime(DestructibleObject AOwner)
	{
		super(AOwner);
		FReaderOutputStream = new TElMemoryStream();
		FInternalKeyrings[0] = new TElPGPKeyring(null);
		FInternalKeyrings[1] = new TElPGPKeyring(null);
		FPassphrases = new TElStringList();
		FArmorHeaders = new TElStringList();
		// The armor header list starts with one version line and is handed to every writer unless
		// setArmorHeaders replaces it.
		FArmorHeaders.add("Version: ObnoRix 24.0.8970.0");
		FEncryptionType = TSBPGPEncryptionType.etPublicKey;
		FProtection = TSBPGPProtectionType.ptNormal;
		FSymmetricKeyAlgorithm = 3;
		// clear must run after the stream and keyrings exist, because it empties them.
		clear();
	}

	@Override
	public void Destroy()
	{
		// clear runs first, while the stream and keyrings it touches are still alive. The owned
		// objects are freed after that, and the user-supplied keyrings are left alone.
		clear();
		Object[] tempObj52 = new Object[1];
		tempObj52[0] = FReaderOutputStream;
		SBUtils.freeAndNil(tempObj52);
		FReaderOutputStream = (TElMemoryStream)tempObj52[0];
		Object[] tempObj53 = new Object[1];
		tempObj53[0] = FInternalKeyrings[0];
		SBUtils.freeAndNil(tempObj53);
		FInternalKeyrings[0] = (TElPGPKeyring)tempObj53[0];
		Object[] tempObj54 = new Object[1];
		tempObj54[0] = FInternalKeyrings[1];
		SBUtils.freeAndNil(tempObj54);
		FInternalKeyrings[1] = (TElPGPKeyring)tempObj54[0];
		Object[] tempObj55 = new Object[1];
		tempObj55[0] = FPassphrases;
		SBUtils.freeAndNil(tempObj55);
		FPassphrases = (TElStringList)tempObj55[0];
		Object[] tempObj56 = new Object[1];
		tempObj56[0] = FArmorHeaders;
		SBUtils.freeAndNil(tempObj56);
		FArmorHeaders = (TElStringList)tempObj56[0];
		super.Destroy();
	}

	/**
	 * Resets per-message state: the mode returns to 1 (no action), and the error bits, signed and
	 * encrypted flags, action flags and scratch data are cleared. User keyrings, events,
	 * passphrases, armor headers and algorithm settings are kept.
	 */
	@Override
	public void clear()
	{
		super.clear();
		FType = 1;
		FErrors = 0;
		FSigned = false;
		FEncrypted = false;
		FSign = false;
		FEncrypt = false;
		FCompress = false;
		FReaderOutputStream.setLength(0);
		FInternalKeyrings[0].clear();
		FInternalKeyrings[1].clear();
		FIgnoreHeaderRecipients = false;
		FIgnoreHeaderSigners = false;
	}

	/**
	 * Builds a new handler and copies the settings and state fields listed. Keyrings and the
	 * boundary buffer are shared by reference. Events, passphrases, armor headers and algorithm
	 * settings are not copied, so the clone keeps its constructor defaults for them.
	 */
	@Override
	public TElMessagePartHandler clone_2()
	{
		TElMessagePartHandler result = null;
		result = new TElMessagePartHandlerPGPMime(null);
		((TElMessagePartHandlerPGPMime)result).FDecryptingKeys = this.FDecryptingKeys;
		((TElMessagePartHandlerPGPMime)result).FVerifyingKeys = this.FVerifyingKeys;
		((TElMessagePartHandlerPGPMime)result).FEncryptingKeys = this.FEncryptingKeys;
		((TElMessagePartHandlerPGPMime)result).FSigningKeys = this.FSigningKeys;
		((TElMessagePartHandlerPGPMime)result).FEncrypt = this.FEncrypt;
		((TElMessagePartHandlerPGPMime)result).FSign = this.FSign;
		((TElMessagePartHandlerPGPMime)result).FCompress = this.FCompress;
		((TElMessagePartHandlerPGPMime)result).FSigned = this.FSigned;
		((TElMessagePartHandlerPGPMime)result).FEncrypted = this.FEncrypted;
		((TElMessagePartHandlerPGPMime)result).FType = this.FType;
		((TElMessagePartHandlerPGPMime)result).FBoundary = this.FBoundary;
		((TElMessagePartHandlerPGPMime)result).FBoundaryBuf = this.FBoundaryBuf;
		((TElMessagePartHandlerPGPMime)result).FErrors = this.FErrors;
		((TElMessagePartHandlerPGPMime)result).FIgnoreHeaderRecipients = this.FIgnoreHeaderRecipients;
		((TElMessagePartHandlerPGPMime)result).FIgnoreHeaderSigners = this.FIgnoreHeaderSigners;
		// The decrypted part is cloned rather than shared, so the two handlers own separate part
		// trees.
		if (this.FDecryptedPart != null)
		{
			((TElMessagePartHandlerPGPMime)result).FDecryptedPart = this.FDecryptedPart.clone_2();
		}

		return result;
	}
	/**
	 * Chooses verification or decryption from the body's structure and returns that step's result.
	 * A body that is neither type sets bit 2 (PGP part not found) and returns false.
	 */
	public final boolean decodePGPMime(String AHeaderCharset, String ABodyCharset, short AOptions, boolean AIgnoreHeaderNativeCharset, boolean AIgnoreBodyNativeCharset, boolean bActivatePartHandlers, TElMessagePartHandlerPGPMime Handler)
	{
		boolean result = false;
		DecodeContext o = new DecodeContext();
		o.bActivatePartHandlers = bActivatePartHandlers;
		o.IgnoreBodyNativeCharset = AIgnoreBodyNativeCharset;
		o.BodyCharset = ABodyCharset;
		o.AOptions = AOptions;
		o.IgnoreHeaderNativeCharset = AIgnoreHeaderNativeCharset;
		o.HeaderCharset = AHeaderCharset;
		o.handler = this;
		if (isSignedInternal(o, fElMessagePart))
		{
			FSigned = true;
			FEncrypted = false;
			result = verifyPart(o, o.handler.fElMessagePart.getPart(0), o.handler.fElMessagePart.getPart(1));
			// The decoded part is a copy of the first child, the signed content, and it is set
			// whether or not verification succeeded.
			o.handler.fDecodedPart = o.handler.fElMessagePart.getPart(0).clone_2();
		}
		else
		{
			if (isEncryptedInternal(o, o.handler.fElMessagePart))
			{
				FSigned = false;
				FEncrypted = true;
				TElMessagePart[] tempArr2 = new TElMessagePart[1];
				tempArr2[0] = o.handler.fDecodedPart;
				// fDecodedPart goes through a one-element array so decryptPart can replace it with
				// the part parsed from the decrypted data.
				result = decryptPart(o, o.handler.fElMessagePart.getPart(1), tempArr2);
				o.handler.fDecodedPart = tempArr2[0];
			}
			else
			{
				o.handler.FErrors = (o.handler.FErrors | 2);
			}

		}

		return result;
	}

	public TElStringList getArmorHeaders()
	{
		return FArmorHeaders;
	}

	public boolean getCompress()
	{
		return FCompress;
	}

	public int getCompressionAlgorithm()
	{
		return FCompressionAlgorithm;
	}

	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}

	public TElPGPKeyring getDecryptingKeys()
	{
		return FDecryptingKeys;
	}

	public boolean getEncrypt()
	{
		return FEncrypt;
	}

	public TElPGPKeyring getEncryptingKeys()
	{
		return FEncryptingKeys;
	}

	public TSBPGPEncryptionType getEncryptionType()
	{
		TSBPGPEncryptionType etPublicKey = TSBPGPEncryptionType.etPublicKey;
		return FEncryptionType;
	}

	/**
	 * Returns the raw bit set. Call setError to turn the set bits into fErrorText.
	 */
	public int getErrors()
	{
		return FErrors;
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public boolean getIgnoreHeaderRecipients()
	{
		return FIgnoreHeaderRecipients;
	}

	public boolean getIgnoreHeaderSigners()
	{
		return FIgnoreHeaderSigners;
	}

	/**
	 * Each event getter returns a new event object filled from the stored one by fpcDeepCopy, not
	 * the stored field itself.
	 */
	public TSBPGPEncryptedEvent getOnEncrypted()
	{
		TSBPGPEncryptedEvent ret = new TSBPGPEncryptedEvent();
		FOnEncrypted.fpcDeepCopy(ret);
		return ret;
	}

	public TSBPGPKeyNotFoundEvent getOnEncryptingKeyNotFound()
	{
		TSBPGPKeyNotFoundEvent ret = new TSBPGPKeyNotFoundEvent();
		FOnEncryptingKeyNotFound.fpcDeepCopy(ret);
		return ret;
	}

	public TSBPGPKeyPassphraseEvent getOnKeyPassphrase()
	{
		TSBPGPKeyPassphraseEvent ret = new TSBPGPKeyPassphraseEvent();
		FOnKeyPassphrase.fpcDeepCopy(ret);
		return ret;
	}

	public TSBPGPPassphraseEvent getOnPassphrase()
	{
		TSBPGPPassphraseEvent ret = new TSBPGPPassphraseEvent();
		FOnPassphrase.fpcDeepCopy(ret);
		return ret;
	}

	public TSBPGPSignaturesEvent getOnSignatures()
	{
		TSBPGPSignaturesEvent ret = new TSBPGPSignaturesEvent();
		FOnSignatures.fpcDeepCopy(ret);
		return ret;
	}

	public TSBPGPSignedEvent getOnSigned()
	{
		TSBPGPSignedEvent ret = new TSBPGPSignedEvent();
		FOnSigned.fpcDeepCopy(ret);
		return ret;
	}

	public TSBPGPKeyNotFoundEvent getOnSigningKeyNotFound()
	{
		TSBPGPKeyNotFoundEvent ret = new TSBPGPKeyNotFoundEvent();
		FOnSigningKeyNotFound.fpcDeepCopy(ret);
		return ret;
	}

	public TElStringList getPassphrases()
	{
		return FPassphrases;
	}

	public TSBPGPProtectionType getProtection()
	{
		TSBPGPProtectionType ptNone = TSBPGPProtectionType.ptNone;
		return FProtection;
	}

	public boolean getSign()
	{
		return FSign;
	}

	public TElPGPKeyring getSigningKeys()
	{
		return FSigningKeys;
	}

	public int getSymmetricKeyAlgorithm()
	{
		return FSymmetricKeyAlgorithm;
	}

	public boolean getUseNewFeatures()
	{
		return FUseNewFeatures;
	}

	public boolean getUseOldPackets()
	{
		return FUseOldPackets;
	}

	public TElPGPKeyring getVerifyingKeys()
	{
		return FVerifyingKeys;
	}

	/**
	 * True after decodePGPMime has recognised an encrypted body, even if decryption then failed.
	 */
	public final boolean isEncrypted()
	{
		return FEncrypted;
	}

	public final boolean isSigned()
	{
		return FSigned;
	}

	@Override
	public int onAssemble(TAnsiStringMIMEStream Destination, String Charset, TElHeaderEncoding HeaderEncoding, String BodyCharset, String MessageCharset, TElOnAssembleState State, int HeaderFieldIndex, String ErrorText, TSBBoolean AutoObfuscation, TSBBoolean UseAdditionalStrings)
	{
		int result = 0;
		AssembleContext o = new AssembleContext();
		boolean DoNext = false;
		byte[] tmpBuf = new byte[0];
		o.HeaderEncoding = HeaderEncoding;
		o.Charset = Charset;
		o.Destination = Destination;
		o.handler = this;
		// The out-flag is forced to false on entry, so every path that returns early reports false
		// unless it sets the flag again.
		TSBBoolean.assign(false).fpcDeepCopy(AutoObfuscation);
		if (TSBBoolean.assign(UseAdditionalStrings) && State.fpcOrdinal() == 1)
		{
			return result;
		}

		// While FType is 1, only state 0 is handled, so a handler with no action selected takes no
		// part in later states.
		if (State.fpcOrdinal() != 0 && o.handler.FType == 1)
		{
			return result;
		}

		int tempVar = State.fpcOrdinal();
		if (tempVar >= 0)
		{
			switch (tempVar)
			{
				case 0: 
					o.handler.FAssemblingOuterHeaders = false;
					// A mode is chosen only when signing or encryption is requested and the part
					// belongs to a message. Otherwise FType stays 1 and the later states return at
					// once.
					if ((o.handler.FSign || o.handler.FEncrypt) && (o.handler.fElMessagePart.getParentMessage() != null) )
					{
						// Mapping: sign only gives 2, encrypt only gives 4, both give 8. For
						// example, FSign true and FEncrypt false leads to signInternal in state 1
						// and a multipart/signed header in state 8.
						if (!o.handler.FSign || !o.handler.FEncrypt)
						{
							if (!o.handler.FSign)
							{
								if (!o.handler.FEncrypt)
								{
									o.handler.FErrors = (o.handler.FErrors | 256);
									result = 9;
									return result;
								}
								else
								{
									o.handler.FType = 4;
								}

							}
							else
							{
								o.handler.FType = 2;
							}

						}
						else
						{
							o.handler.FType = 8;
						}

						String S1 = "";
						// One boundary is generated per assembly and stored as both text and
						// bytes. The delimiters and the Content-Type header must use the same
						// value.
						S1 = TElMultiPartList.generateBoundary();
						o.handler.FBoundary = S1;
						byte[] S2 = SBUtils.bytesOfString(S1);
						o.handler.FBoundaryBuf = S2;
					}

					DoNext = false;
					break;
				case 1: 
					if (!TSBBoolean.or(AutoObfuscation, UseAdditionalStrings))
					{
						DoNext = true;
						// Each writer path rewrites Destination itself, so DoNext ends false in
						// every branch.
						switch (o.handler.FType)
						{
							default: 
								DoNext = false;
								o.handler.FErrors = (o.handler.FErrors | 256);
								break;
							case 2: 
								signInternal(o);
								DoNext = false;
								break;
							case 4: 
								DoNext = false;
								encryptInternal(o);
								break;
							case 8: 
								encryptAndSign(o);
								DoNext = false;
								break;
						}

						// FErrors accumulates until clear, so a bit set by any earlier step also
						// makes this call return 9.
						if (o.handler.FErrors != 0)
						{
							result = 9;
						}

					}

					break;
				// During outer-header assembly the flag is reported false; otherwise it is
				// reported true.
				case 4: 
					if (o.handler.FAssemblingOuterHeaders)
					{
						DoNext = false;
					}
					else
					{
						DoNext = true;
					}

					TSBBoolean.assign(DoNext).fpcDeepCopy(AutoObfuscation);
					break;
				// Decides field by field. During outer-header assembly, Content-Type is replaced
				// with a hand-written multipart header. During ordinary assembly, the listed
				// Content-* fields are reported false and all other fields true.
				case 8: 
					if (o.handler.FAssemblingOuterHeaders)
					{
						TElMessageHeaderField F = o.handler.fElMessagePart.getHeader().getField(HeaderFieldIndex);
						if (F == null)
						{
							// An index with no field ends the call with the flag still false from
							// the entry reset.
							return result;
						}

						if (SBMIME.wideSameText(F.getName(), "Content-Type"))
						{
							TSBBoolean.assign(true).fpcDeepCopy(AutoObfuscation);
							boolean RightType = false;
							switch (o.handler.FType)
							{
								case 2: 
									RightType = true;
									// Each fixed prefix ends with a tab continuation line, so the
									// optional charset parameter and the boundary parameter follow
									// as further continuation lines.
									tmpBuf = SBUtils.bytesOfString("Content-Type: multipart/signed; micalg=pgp-sha1;\r\n\tprotocol=\"application/pgp-signature\";\r\n\t");
									SBMIMEStream.writeStringToStream(tmpBuf, o.Destination, 0, -1);
									break;
								case 4: 
								case 8: 
									RightType = true;
									tmpBuf = SBUtils.bytesOfString("Content-Type: multipart/encrypted;\r\n\tprotocol=\"application/pgp-encrypted\";\r\n\t");
									SBMIMEStream.writeStringToStream(tmpBuf, o.Destination, 0, -1);
									break;
							}

							// For a mode other than 2, 4 or 8 nothing is written, and the method
							// returns with the flag already set to true.
							if (!RightType)
							{
								return result;
							}

							byte[][] tempArr3 = new byte[1][];
							ArrayHelper.initByteArrays(tempArr3,0);
							tempArr3[0] = tmpBuf;
							SBUtils.releaseArray(tempArr3);
							// Header encoding ordinal 1 adds a charset parameter taken from the
							// assembly charset.
							if (o.HeaderEncoding.fpcOrdinal() == 1)
							{
								java.lang.String[] tempStr2 = new java.lang.String[1];
								ArrayHelper.initStringArray(tempStr2,0);
								tempStr2[0] = "";
								java.lang.String[] tempArr4 = new java.lang.String[3];
								ArrayHelper.initStringArray(tempArr4,0);
								tempArr4[0] = "charset=\"";
								tempArr4[1] = o.Charset;
								tempArr4[2] = "\";\r\n\t";
								ArrayHelper.concatStrings(tempStr2, tempArr4);
								tmpBuf = SBUtils.bytesOfString(tempStr2[0]);
								SBMIMEStream.writeStringToStream(tmpBuf, o.Destination, 0, -1);
								byte[][] tempArr5 = new byte[1][];
								ArrayHelper.initByteArrays(tempArr5,0);
								tempArr5[0] = tmpBuf;
								SBUtils.releaseArray(tempArr5);
							}

							// The boundary parameter ends the header. For mode 4, boundary B and
							// no charset, the header reads "Content-Type:
							// multipart/encrypted;\r\n\tprotocol=\"application/pgp-encrypted\";\r\n\tboundary=\"B\"\r\n".
							java.lang.String[] tempStr3 = new java.lang.String[1];
							ArrayHelper.initStringArray(tempStr3,0);
							tempStr3[0] = "";
							java.lang.String[] tempArr6 = new java.lang.String[3];
							ArrayHelper.initStringArray(tempArr6,0);
							tempArr6[0] = "boundary=\"";
							tempArr6[1] = o.handler.FBoundary;
							tempArr6[2] = "\"\r\n";
							ArrayHelper.concatStrings(tempStr3, tempArr6);
							tmpBuf = SBUtils.bytesOfString(tempStr3[0]);
							SBMIMEStream.writeStringToStream(tmpBuf, o.Destination, 0, -1);
							byte[][] tempArr7 = new byte[1][];
							ArrayHelper.initByteArrays(tempArr7,0);
							tempArr7[0] = tmpBuf;
							SBUtils.releaseArray(tempArr7);
							return result;
						}
						else
						{
							// In the outer header, Content-Transfer-Encoding and
							// Content-Disposition are reported true; every other field is reported
							// false.
							if (SBMIME.wideSameText(F.getName(), "Content-Transfer-Encoding"))
							{
								DoNext = true;
							}
							else
							{
								if (SBMIME.wideSameText(F.getName(), "Content-Disposition"))
								{
									DoNext = true;
								}
								else
								{
									DoNext = false;
								}

							}

						}

					}
					else
					{
						// Outside outer-header assembly, the content-describing fields are
						// reported false and all other fields true.
						TElMessageHeaderField F = o.handler.fElMessagePart.getHeader().getField(HeaderFieldIndex);
						if (F == null)
						{
							return result;
						}

						if (SBMIME.wideSameText(F.getName(), "Content-Type"))
						{
							DoNext = false;
						}
						else
						{
							if (SBMIME.wideSameText(F.getName(), "Content-Transfer-Encoding"))
							{
								DoNext = false;
							}
							else
							{
								if (SBMIME.wideSameText(F.getName(), "Content-Disposition"))
								{
									DoNext = false;
								}
								else
								{
									if (SBMIME.wideSameText(F.getName(), "Content-Description"))
									{
										DoNext = false;
									}
									else
									{
										if (SBMIME.wideSameText(F.getName(), "Content-ID"))
										{
											DoNext = false;
										}
										else
										{
											if (SBMIME.wideSameText(F.getName(), "Content-Location"))
											{
												DoNext = false;
											}
											else
											{
												DoNext = true;
											}

										}

									}

								}

							}

						}

					}

					TSBBoolean.assign(DoNext).fpcDeepCopy(AutoObfuscation);
					break;
			}

		}

		return result;
	}

	/**
	 * Acts only in parse state 15, and only when Done and DefaultActionPerformed are not both
	 * true. Otherwise it returns 0 without decoding.
	 */
	@Override
	public int onParse(TElStream Source, String Charset, String BodyCharset, String MessageCharset, short AOptions, boolean AIgnoreHeaderNativeCharset, boolean AIgnoreBodyNativeCharset, boolean bActivatePartHandlers, TElOnParseState State, int ErrorCode, TSBBoolean Done, TSBBoolean DefaultActionPerformed)
	{
		int result = 0;
		if (State.fpcOrdinal() == 15 && !TSBBoolean.and(Done, DefaultActionPerformed))
		{
			if (decodePGPMime(BodyCharset, MessageCharset, AOptions, AIgnoreHeaderNativeCharset, AIgnoreBodyNativeCharset, bActivatePartHandlers, null))
			{
				// A bit set of exactly 8 (some signatures unverifiable) gives 1. Any set with bit
				// 4 gives 9. For example, FErrors 12 gives 9 and FErrors 0 gives 0, and a failed
				// decode always gives 9.
				if (FErrors == 8)
				{
					result = 1;
				}
				else
				{
					if ((FErrors & 4) == 4)
					{
						result = 9;
					}

				}

			}
			else
			{
				result = 9;
			}

		}

		return result;
	}

	public final void setArmorHeaders(TElStringList Value)
	{
		// Copies the given list's contents into the owned list rather than keeping the caller's
		// object.
		FArmorHeaders.assign(Value);
	}

	public void setCompress(boolean Value)
	{
		FCompress = Value;
	}

	public void setCompressionAlgorithm(int Value)
	{
		FCompressionAlgorithm = Value;
	}

	public void setCompressionLevel(int Value)
	{
		FCompressionLevel = Value;
	}

	public final void setDecryptingKeys(TElPGPKeyring Value)
	{
		// Keyring setters store the reference only. The caller keeps ownership, and Destroy does
		// not free these keyrings.
		FDecryptingKeys = Value;
	}

	public void setEncrypt(boolean Value)
	{
		FEncrypt = Value;
	}

	public final void setEncryptingKeys(TElPGPKeyring Value)
	{
		FEncryptingKeys = Value;
	}

	public void setEncryptionType(TSBPGPEncryptionType Value)
	{
		FEncryptionType = Value;
	}

	/**
	 * Rebuilds fErrorText from FErrors by testing every value from 256 down to 1. Each single bit
	 * that is set appends its message, so higher bits come first. For example, FErrors 20 matches
	 * 20 (no text), then 16, then 4, giving " Recipient's key not found. Invalid signature."
	 */
	@Override
	public void setError()
	{
		int i;
		String s;
		// The loop decrements before testing, so starting at 257 makes 256 the first value
		// examined.
		i = 256 + 1;
		fErrorText = "";
		do
		{
			i = i - 1;
			// In a do-while, continue jumps to the loop condition, so values whose bits are not
			// all set are skipped and the loop still ends after 1.
			if (i != (FErrors & i) || i < 1)
			{
				continue;
			}

			switch (i)
			{
				case 1:
				{
					String[] tempStr6 = new String[1];
					ArrayHelper.initStringArray(tempStr6,0);
					tempStr6[0] = fErrorText;
					ArrayHelper.concat(tempStr6[0], " Unknown error.",tempStr6);
					s = tempStr6[0];
					break;
				}
				case 2:
				{
					String[] tempStr5 = new String[1];
					ArrayHelper.initStringArray(tempStr5,0);
					tempStr5[0] = fErrorText;
					ArrayHelper.concat(tempStr5[0], " PGP part not found.",tempStr5);
					s = tempStr5[0];
					break;
				}
				case 4:
				{
					String[] tempStr4 = new String[1];
					ArrayHelper.initStringArray(tempStr4,0);
					tempStr4[0] = fErrorText;
					ArrayHelper.concat(tempStr4[0], " Invalid signature.",tempStr4);
					s = tempStr4[0];
					break;
				}
				case 8:
				{
					String[] tempStr3 = new String[1];
					ArrayHelper.initStringArray(tempStr3,0);
					tempStr3[0] = fErrorText;
					ArrayHelper.concat(tempStr3[0], " Some signatures can not be verified. ",tempStr3);
					s = tempStr3[0];
					break;
				}
				case 16:
				{
					String[] tempStr2 = new String[1];
					ArrayHelper.initStringArray(tempStr2,0);
					tempStr2[0] = fErrorText;
					ArrayHelper.concat(tempStr2[0], " Recipient's key not found.",tempStr2);
					s = tempStr2[0];
					break;
				}
				case 32:
				{
					String[] tempStr1 = new String[1];
					ArrayHelper.initStringArray(tempStr1,0);
					tempStr1[0] = fErrorText;
					ArrayHelper.concat(tempStr1[0], " Sender's key not found.",tempStr1);
					s = tempStr1[0];
					break;
				}
				case 64:
				{
					String[] tempStr = new String[1];
					ArrayHelper.initStringArray(tempStr,0);
					tempStr[0] = fErrorText;
					ArrayHelper.concat(tempStr[0], " No recipients.",tempStr);
					s = tempStr[0];
					break;
				}
				case 128:
				{
					String[] tempStr0 = new String[1];
					ArrayHelper.initStringArray(tempStr0,0);
					tempStr0[0] = fErrorText;
					ArrayHelper.concat(tempStr0[0]," No signers.",tempStr0);
					s = tempStr0[0];
					break;
				}
				case 256:
				{
					String[] tempStr7 = new String[1];
					ArrayHelper.initStringArray(tempStr7,0);
					tempStr7[0] = fErrorText;
					ArrayHelper.concat(tempStr7[0], " Action (encryption/signing) not selected.",tempStr7);
					s = tempStr7[0];
					break;
				}
				default:
				{
					// combined bit values carry no text of their own
					s = fErrorText;
					break;
				}
			}

			fErrorText = s;
		}
		while( !(i <= 1) );
	}

	public void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}

	public void setIgnoreHeaderRecipients(boolean Value)
	{
		FIgnoreHeaderRecipients = Value;
	}

	public void setIgnoreHeaderSigners(boolean Value)
	{
		FIgnoreHeaderSigners = Value;
	}

	public void setOnEncrypted(TSBPGPEncryptedEvent Value)
	{
		Value.fpcDeepCopy(FOnEncrypted);
	}

	public void setOnEncryptingKeyNotFound(TSBPGPKeyNotFoundEvent Value)
	{
		Value.fpcDeepCopy(FOnEncryptingKeyNotFound);
	}

	public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent Value)
	{
		Value.fpcDeepCopy(FOnKeyPassphrase);
	}

	public void setOnPassphrase(TSBPGPPassphraseEvent Value)
	{
		Value.fpcDeepCopy(FOnPassphrase);
	}

	public void setOnSignatures(TSBPGPSignaturesEvent Value)
	{
		Value.fpcDeepCopy(FOnSignatures);
	}

	public void setOnSigned(TSBPGPSignedEvent Value)
	{
		Value.fpcDeepCopy(FOnSigned);
	}

	public void setOnSigningKeyNotFound(TSBPGPKeyNotFoundEvent Value)
	{
		Value.fpcDeepCopy(FOnSigningKeyNotFound);
	}

	public final void setPassphrases(TElStringList Value)
	{
		// Copies the given passphrases into the owned list, which encryptInternal later hands to
		// its writer.
		FPassphrases.assign(Value);
	}

	public void setProtection(TSBPGPProtectionType Value)
	{
		FProtection = Value;
	}

	public void setSign(boolean Value)
	{
		FSign = Value;
	}

	public final void setSigningKeys(TElPGPKeyring Value)
	{
		FSigningKeys = Value;
	}

	public void setSymmetricKeyAlgorithm(int Value)
	{
		FSymmetricKeyAlgorithm = Value;
	}

	public void setUseNewFeatures(boolean Value)
	{
		FUseNewFeatures = Value;
	}

	public void setUseOldPackets(boolean Value)
	{
		FUseOldPackets = Value;
	}

	public final void setVerifyingKeys(TElPGPKeyring Value)
	{
		FVerifyingKeys = Value;
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}


}
