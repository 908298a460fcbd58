/*
 * Turns message parts into PGP/MIME form and back. On parse, decodePGPMime detects a two-part
 * multipart/signed or multipart/encrypted body and runs a TElPGPReader whose events come back to
 * the handle* methods; these gather signature results in FErrors and capture decrypted output in
 * FReaderOutputStream, which is then reparsed as a MIME part. On assemble, onAssemble runs per
 * state: state 0 picks FType from Sign and Encrypt and makes a boundary, state 1 signs and/or
 * encrypts the body already in Destination and rewrites it as a two-part body, and state 8
 * rewrites header fields. clear() resets this per-message state, so Sign or Encrypt must be set
 * after it.
 */
package obnorix.PGPMIME;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;
import app.crypto.support.TextTransform;

import obnorix.Base.SBConstants;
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
	 * The four keyrings are references handed in by the caller and are never created or freed
	 * here. The reader gets the decrypting and verifying rings. The writer gets the encrypting and
	 * signing rings directly, or keys picked from them per mail address when the matching
	 * IgnoreHeader flag is false.
	 */
	protected TElPGPKeyring FDecryptingKeys;
	protected TElPGPKeyring FVerifyingKeys;
	protected TElPGPKeyring FEncryptingKeys;
	protected TElPGPKeyring FSigningKeys;
	/**
	 * FEncrypt and FSign request actions for assembly. FSigned and FEncrypted report what parsing
	 * found.
	 */
	protected boolean FEncrypt;
	protected boolean FSign;
	protected boolean FSigned;
	protected boolean FEncrypted;
	/**
	 * 1 means no action. clear() sets it, and onAssemble then skips every state after 0. State 0
	 * sets 2 for sign only, 4 for encrypt only and 8 for both, and state 1 dispatches on that
	 * value.
	 */
	protected int FType = 0;
	/**
	 * True only while the part header is assembled inside signInternal, encryptInternal or
	 * encryptAndSign. States 8 and 4 of onAssemble test it to tell the outer header pass from the
	 * normal one.
	 */
	protected boolean FAssemblingOuterHeaders;
	/**
	 * A bit mask of the flags listed on getErrors. Flags are only ORed in and are reset to 0 only
	 * by clear(), so one failure stays visible for the rest of the message.
	 */
	protected int FErrors = 0;
	protected TSBPGPEncryptedEvent FOnEncrypted = new TSBPGPEncryptedEvent();
	protected TSBPGPSignedEvent FOnSigned = new TSBPGPSignedEvent();
	protected TSBPGPKeyPassphraseEvent FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();
	protected TSBPGPPassphraseEvent FOnPassphrase = new TSBPGPPassphraseEvent();
	protected TSBPGPSignaturesEvent FOnSignatures = new TSBPGPSignaturesEvent();
	protected TSBPGPKeyNotFoundEvent FOnEncryptingKeyNotFound = new TSBPGPKeyNotFoundEvent();
	protected TSBPGPKeyNotFoundEvent FOnSigningKeyNotFound = new TSBPGPKeyNotFoundEvent();
	protected boolean FIgnoreHeaderRecipients;
	protected boolean FIgnoreHeaderSigners;
	protected TElMessagePart FDecryptedPart;
	/**
	 * Owned by the handler. handleReaderCreateOutputStream hands it to the reader as its output,
	 * so after decryption it holds the plaintext that decryptPart reparses as a MIME part.
	 */
	protected TElMemoryStream FReaderOutputStream;
	/**
	 * Slot 0 collects recipients' public keys in the encrypt paths, and the signers' secret keys
	 * in signInternal. Slot 1 collects the signers' keys in encryptAndSign. Each slot is cleared
	 * before it is filled, so keys from an earlier message do not leak in.
	 */
	protected TElPGPKeyring[] FInternalKeyrings = new TElPGPKeyring[2];
	protected TElStringList FPassphrases;
	protected TElStringList FArmorHeaders;
	protected TSBPGPEncryptionType FEncryptionType;
	protected boolean FCompress;
	protected TSBPGPProtectionType FProtection;
	protected int FSymmetricKeyAlgorithm;
	protected int FCompressionAlgorithm;
	protected int FCompressionLevel;
	protected int FHashAlgorithm;
	/**
	 * State 0 of onAssemble generates a new boundary for each assembly. The string form goes into
	 * the Content-Type boundary parameter, and FBoundaryBuf, its byte form, builds the delimiter
	 * lines in the body.
	 */
	protected String FBoundary;
	protected byte[] FBoundaryBuf;
	protected boolean FUseNewFeatures;
	protected boolean FUseOldPackets;

	/**
	 * Decrypts the armored data of the encrypted subpart and rebuilds a MIME part from the result.
	 * The data is copied into a memory stream and decrypted, with the reader writing its plaintext
	 * into FReaderOutputStream. A header is then read from that stream, a part is created for it,
	 * and the part parses the rest. The return value is true only when that parse returns 0; the
	 * earlier true is overwritten.
	 */
	public static final boolean decryptPart(final $SBPGPMIME$$_fpc_nestedvars$34 vars, TElMessagePart part, TElMessagePart[] EncryptedPart)
	{
		boolean result;
		TAnsiStringMIMEStream s;
		s = new TAnsiStringMIMEStream();
		try
		{
			result = true;
			s.write(part.getData(), 0, part.getDataSize());
			s.setPosition(0);
			TElPGPReader r;
			r = new TElPGPReader(null);
			try
			{
				setupReader(vars, r);
				// The reader's events, bound in setupReader, run during this call, so FErrors,
				// FSigned and the user events can change before it returns.
				r.decryptAndVerify(s, 0);
			}
			finally
			{
				Object [] stdVarargTemp0 = new Object[] { r };
				SBUtils.freeAndNil(stdVarargTemp0);
				r = (TElPGPReader)(stdVarargTemp0[0]);
			}
		}
		finally
		{
			Object [] stdVarargTemp1 = new Object[] { s };
			SBUtils.freeAndNil(stdVarargTemp1);
			s = (TAnsiStringMIMEStream)(stdVarargTemp1[0]);
		}
		// The reader leaves the stream at its end, so it must be rewound before the header can be
		// read from the start.
		vars.$self.FReaderOutputStream.setPosition(0);
		TextTransform s1;
		s1 = SBMIME.getHeaderFromStream(vars.$self.FReaderOutputStream);
		TElMessageHeader h;
		h = new TElMessageHeader();
		String [] stdVarargTemp2 = new String[1];
		ArrayHelper.initStringArray(stdVarargTemp2, 0);
		stdVarargTemp2[0] = vars.HeaderCharset;
		h.parse(s1, stdVarargTemp2, vars.IgnoreHeaderNativeCharset);
		TextTransform [] stdVarargTemp3 = new TextTransform[1];
		ArrayHelper.initObjectArray((Object[]) stdVarargTemp3, 0);
		stdVarargTemp3[0] = s1;
		SBUtils.releaseString(stdVarargTemp3);
		// When bit 1 of the options is set, the header records offset 0 as its start. Its length
		// becomes the stream position reached after reading it, which is the size in bytes of the
		// header block.
		if ((short)(vars.AOptions & 1) == 1)
		{
			h.setStreamPosBegin(0);
			h.setBodyLen((int)(vars.$self.FReaderOutputStream.getPosition()));
		}
		// The new part is attached to the same parent message and parent as the part this handler
		// serves, so it sits where the encrypted container was.
		EncryptedPart[0] = TElMessagePart.createPartForHeader(h, vars.$self.fElMessagePart.getParentMessage(), vars.$self.fElMessagePart.getParent());
		// Bit 2 is added to the caller's options for this nested parse. The parse continues from
		// the stream position left after the header, so the body is read right after it.
		result = EncryptedPart[0].parse(h, vars.$self.FReaderOutputStream, "", vars.HeaderCharset, vars.BodyCharset, (short)(vars.AOptions | 2), vars.IgnoreHeaderNativeCharset, vars.IgnoreBodyNativeCharset, vars.bActivatePartHandlers) == 0;
		return result;
	}

	/**
	 * Needs a multipart part with exactly two subparts whose own Content-Type is
	 * multipart/encrypted; anything else returns false before the protocol check.
	 */
	public static final boolean isEncryptedInternal(final $SBPGPMIME$$_fpc_nestedvars$34 vars, TElMessagePart part)
	{
		boolean result;
		result = false;
		if ((part == null) || (!part.isMultipart()) || (part.getPartsCount() != 2))
			return result;
		TElMessageHeaderField f;
		f = part.getHeader().getField("Content-Type", 0);
		if ((f == null) || !SBMIME.wideSameText(f.getValue(), "multipart/encrypted"))
			return result;
		// only the protocol parameter decides the result; the content types of the parts are looked at but not enforced
		result = SBMIME.wideSameText(f.getParamValue("protocol"), "application/pgp-encrypted");
		f = part.getPart(0).getHeader().getField("Content-Type", 0);
		if ((f == null) || !SBMIME.wideSameText(f.getValue(), "application/pgp-encrypted"))
			return result;
		f = part.getPart(1).getHeader().getField("Content-Type", 0);
		if (f != null)
			SBMIME.wideSameText(f.getValue(), "application/octet-stream");
		return result;
	}

	/**
	 * Needs exactly two subparts, a Content-Type of multipart/signed with a non-empty micalg
	 * parameter, a protocol of application/pgp-signature, and a second subpart typed
	 * application/pgp-signature. The first subpart, the signed content, is not checked. For
	 * example, "multipart/signed; protocol=\"application/pgp-signature\"" without micalg returns
	 * false.
	 */
	public static final boolean isSignedInternal(final $SBPGPMIME$$_fpc_nestedvars$34 vars, TElMessagePart part)
	{
		boolean result;
		String protocol;
		result = false;
		if ((part == null) || (!part.isMultipart()) || (part.getPartsCount() != 2))
			return result;
		TElMessageHeaderField f;
		f = part.getHeader().getField("Content-Type", 0);
		if ((f == null) || !SBMIME.wideSameText(f.getValue(), "multipart/signed"))
			return result;
		// The variable holds the micalg value, not the protocol. A null value counts as length 0
		// and fails the check.
		protocol = f.getParamValue("micalg");
		if (((protocol == null ? 0 : protocol.length()) == 0) || !SBMIME.wideSameText(f.getParamValue("protocol"), "application/pgp-signature"))
			return result;
		f = part.getPart(1).getHeader().getField("Content-Type", 0);
		if ((f == null) || !SBMIME.wideSameText(f.getValue(), "application/pgp-signature"))
			return result;
		result = true;
		return result;
	}

	/**
	 * Binds six reader events to this handler's handle* methods, then passes on the decrypting and
	 * verifying keyrings as references. Class.forName("[[B") gives the JVM class of byte[][],
	 * needed to match the byte[][] parameters. Its checked ClassNotFoundException is rethrown
	 * unchecked through rethrow.
	 */
	public static final void setupReader(final $SBPGPMIME$$_fpc_nestedvars$34 vars, TElPGPReader Reader)
	{
		try
		{
			// Each handler is found by this method name and parameter list, so renaming a
			// handleReader* method or changing its parameters breaks the binding at runtime, not
			// at compile time.
			Reader.setOnEncrypted((TSBPGPEncryptedEvent)(new TSBPGPEncryptedEvent(vars.$self, "handleReaderEncrypted", new Class[] {EventSender.class, Class.forName("[[B"), boolean.class, boolean.class})));
			Reader.setOnCreateOutputStream((TSBPGPCreateOutputStreamEvent)(new TSBPGPCreateOutputStreamEvent(vars.$self, "handleReaderCreateOutputStream", new Class[] {EventSender.class, String.class, java.util.Date.class, obnorix.PGP.TElPGPCreateStreamEventParams.class})));
			Reader.setOnKeyPassphrase((TSBPGPKeyPassphraseEvent)(new TSBPGPKeyPassphraseEvent(vars.$self, "handleReaderKeyPassphrase", new Class[] {EventSender.class, obnorix.PGP.TElPGPCustomSecretKey.class, obnorix.Base.TSBString.class, obnorix.Base.TSBBoolean.class})));
			Reader.setOnPassphrase((TSBPGPPassphraseEvent)(new TSBPGPPassphraseEvent(vars.$self, "handleReaderPassphrase", new Class[] {EventSender.class, obnorix.Base.TSBString.class, obnorix.Base.TSBBoolean.class})));
			Reader.setOnSigned((TSBPGPSignedEvent)(new TSBPGPSignedEvent(vars.$self, "handleReaderSigned", new Class[] {EventSender.class, Class.forName("[[B"), obnorix.PGP.TSBPGPSignatureType.class})));
			Reader.setOnSignatures((TSBPGPSignaturesEvent)(new TSBPGPSignaturesEvent(vars.$self, "handleReaderSignatures", new Class[] {EventSender.class, obnorix.PGP.TElPGPSignature[].class, obnorix.PGP.TSBPGPSignatureValidity[].class})));
			Reader.setDecryptingKeys(vars.$self.FDecryptingKeys);
			Reader.setVerifyingKeys(vars.$self.FVerifyingKeys);
		}
		catch (ClassNotFoundException e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Checks a detached signature: source is the first subpart with the signed content, part is
	 * the second subpart holding the signature. The outcome reaches FErrors and FSigned only
	 * through handleReaderSignatures, because the result set here stays true whenever no exception
	 * escapes.
	 */
	public static final boolean verifyPart(final $SBPGPMIME$$_fpc_nestedvars$34 vars, TElMessagePart source, TElMessagePart part)
	{
		boolean result;
		TAnsiStringMIMEStream s;
		TAnsiStringMIMEStream sign;
		result = true;
		s = new TAnsiStringMIMEStream();
		try
		{
			// Copying starts at the header start and covers the header length plus the body
			// length, so the bytes verified include the subpart's own header lines as well as its
			// body.
			source.getStream().setPosition(source.getHeader().getStreamPosBegin());
			SBMIMEStream.writeStreamToStream(source.getStream(), s, source.getBodyLen() + source.getHeader().getBodyLen());
			s.setPosition(0);
			sign = new TAnsiStringMIMEStream();
			try
			{
				sign.write(part.getData(), 0, part.getDataSize());
				sign.setPosition(0);
				TElPGPReader r;
				r = new TElPGPReader(null);
				try
				{
					setupReader(vars, r);
					r.verifyDetached(s, sign, 0, 0);
				}
				finally
				{
					Object [] stdVarargTemp0 = new Object[] { r };
					SBUtils.freeAndNil(stdVarargTemp0);
					r = (TElPGPReader)(stdVarargTemp0[0]);
				}
			}
			finally
			{
				Object [] stdVarargTemp1 = new Object[] { sign };
				SBUtils.freeAndNil(stdVarargTemp1);
				sign = (TAnsiStringMIMEStream)(stdVarargTemp1[0]);
			}
		}
		finally
		{
			Object [] stdVarargTemp2 = new Object[] { s };
			SBUtils.freeAndNil(stdVarargTemp2);
			s = (TAnsiStringMIMEStream)(stdVarargTemp2[0]);
		}
		return result;
	}

	/**
	 * For each address in the list, the first usable encrypting key from FEncryptingKeys is added
	 * to Keyring. A missing key fires OnEncryptingKeyNotFound; if the handler leaves the flag
	 * false, or no handler is set, the loop stops and returns false. An empty list returns true.
	 * Example: To holds a, with a key, and b, without one and with no handler: a's key is added
	 * and false is returned, so the caller sets flag 16.
	 */
	public static final boolean checkRecipientKeysForAvailability(final $SBPGPMIME$$_fpc_nestedvars$31 vars, TElMailAddressList RecipientList, TElPGPKeyring Keyring)
	{
		boolean result;
		int i;
		TElPGPPublicKey k;
		TSBBoolean silent;
		silent = new TSBBoolean();
		result = true;
		i = 0;
		while (i <= (RecipientList.getCount() - 1))
		{
			k = findEncryptingKeyByAddress(vars, RecipientList.getAddress(i).getAddress());
			if (k != null)
			{
				Keyring.addPublicKey(k);
			}
			else
			{
				// The flag is reset before each missing address so that an earlier address's
				// answer does not carry over to this one.
				TSBBoolean.assign(false).fpcDeepCopy(silent);
				if (vars.$self.FOnEncryptingKeyNotFound.method.method != null)
				{
					vars.$self.FOnEncryptingKeyNotFound.invoke(vars.$self, RecipientList.getAddress(i), silent);
				}
				if (TSBBoolean.not(silent))
				{
					result = false;
					break;
				}
			}
			i++;
		}
		return result;
	}

	/**
	 * Mirrors the recipient check for secret signing keys taken from FSigningKeys.
	 * OnSigningKeyNotFound decides whether a sender without a key may be skipped. A false result
	 * makes the callers set flag 32.
	 */
	public static final boolean checkSenderKeysForAvailability(final $SBPGPMIME$$_fpc_nestedvars$31 vars, TElMailAddressList SenderList, TElPGPKeyring Keyring)
	{
		boolean result;
		int i;
		TElPGPSecretKey k;
		TSBBoolean silent;
		silent = new TSBBoolean();
		result = true;
		i = 0;
		while (i <= (SenderList.getCount() - 1))
		{
			k = findSigningKeyByAddress(vars, SenderList.getAddress(i).getAddress());
			if (k != null)
			{
				Keyring.addSecretKey(k);
			}
			else
			{
				TSBBoolean.assign(false).fpcDeepCopy(silent);
				if (vars.$self.FOnSigningKeyNotFound.method.method != null)
				{
					vars.$self.FOnSigningKeyNotFound.invoke(vars.$self, SenderList.getAddress(i), silent);
				}
				if (TSBBoolean.not(silent))
				{
					result = false;
					break;
				}
			}
			i++;
		}
		return result;
	}

	/**
	 * Builds a signed and encrypted body. The encrypting ring comes from To, CC and BCC, or from
	 * EncryptingKeys, and the signing ring from From, or from SigningKeys. A missing parent
	 * message sets flag 64 or 128, and a missing key sets flag 16 or 32; in both cases it returns
	 * with Destination unchanged. Unlike encryptInternal, the encryption type is fixed to public
	 * key, no passphrases are passed, and the compression, hash, symmetric algorithm and packet
	 * settings go to the writer.
	 */
	public static final void encryptAndSign(final $SBPGPMIME$$_fpc_nestedvars$31 vars)
	{
		TElPGPWriter w;
		TextTransform s;
		TElCustomMemoryMIMEStream so;
		TElPGPKeyring Encrypting;
		TElPGPKeyring Signing;
		if (!vars.$self.FIgnoreHeaderRecipients)
		{
			if (vars.$self.fElMessagePart.getParentMessage() == null)
			{
				vars.$self.FErrors |= 64;
				return;
			}
			vars.$self.FInternalKeyrings[0].clear();
			// Because of the short-circuit, CC and BCC are not checked once an earlier list fails.
			// Keys already added stay in slot 0 until the next clear.
			if (!(checkRecipientKeysForAvailability(vars, vars.$self.fElMessagePart.getParentMessage().getTo_(), vars.$self.FInternalKeyrings[0])) || !(checkRecipientKeysForAvailability(vars, vars.$self.fElMessagePart.getParentMessage().getCC(), vars.$self.FInternalKeyrings[0])) || !(checkRecipientKeysForAvailability(vars, vars.$self.fElMessagePart.getParentMessage().getBCC(), vars.$self.FInternalKeyrings[0])))
			{
				vars.$self.FErrors |= 16;
				return;
			}
			Encrypting = vars.$self.FInternalKeyrings[0];
		}
		else
		{
			Encrypting = vars.$self.FEncryptingKeys;
		}
		if (!vars.$self.FIgnoreHeaderSigners)
		{
			if (vars.$self.fElMessagePart.getParentMessage() == null)
			{
				vars.$self.FErrors |= 128;
				return;
			}
			vars.$self.FInternalKeyrings[1].clear();
			if (!(checkSenderKeysForAvailability(vars, vars.$self.fElMessagePart.getParentMessage().getFrom(), vars.$self.FInternalKeyrings[1])))
			{
				vars.$self.FErrors |= 32;
				return;
			}
			Signing = vars.$self.FInternalKeyrings[1];
		}
		else
		{
			Signing = vars.$self.FSigningKeys;
		}
		w = new TElPGPWriter(null);
		try
		{
			w.setEncryptingKeys(Encrypting);
			w.setSigningKeys(Signing);
			w.setTimestamp(SBUtils.utcNow());
			w.setArmor(true);
			w.setCompress(vars.$self.FCompress);
			w.setEncryptionType(TSBPGPEncryptionType.etPublicKey);
			w.setArmorBoundary("PGP MESSAGE");
			w.getArmorHeaders().assign(vars.$self.getArmorHeaders());
			w.setFilename("");
			w.setOnKeyPassphrase((TSBPGPKeyPassphraseEvent)(new TSBPGPKeyPassphraseEvent(vars.$self, "handleWriterKeyPassphrase", new Class[] {EventSender.class, obnorix.PGP.TElPGPCustomSecretKey.class, obnorix.Base.TSBString.class, obnorix.Base.TSBBoolean.class})));
			w.setCompressionAlgorithm(vars.$self.getCompressionAlgorithm());
			w.setHashAlgorithm(vars.$self.getHashAlgorithm());
			w.setSymmetricKeyAlgorithm(vars.$self.getSymmetricKeyAlgorithm());
			w.setUseNewFeatures(vars.$self.getUseNewFeatures());
			w.setUseOldPackets(vars.$self.getUseOldPackets());
			// Destination holds the part body assembled so far. It is rewound so the writer reads
			// all of it as plaintext.
			vars.Destination.setPosition(0);
			so = new TAnsiStringMIMEStream();
			try
			{
				// The armored output goes to so and not to Destination, because Destination is
				// still the input here and is rewritten only afterwards.
				w.encryptAndSign(vars.Destination, so, 0);
				// The flag is reset in finally so that an exception in header assembly cannot
				// leave later header callbacks in outer mode.
				vars.$self.FAssemblingOuterHeaders = true;
				try
				{
					TextTransform [] tempRef_s = new TextTransform[1];
					ArrayHelper.initObjectArray((Object[]) tempRef_s, 0);
					tempRef_s[0] = null;
					vars.$self.fElMessagePart.getHeader().assemble(tempRef_s, vars.Charset, vars.HeaderEncoding,  vars.$self);
					s = tempRef_s[0];
				}
				finally
				{
					vars.$self.FAssemblingOuterHeaders = false;
				}
				byte [] ss = SBUtils.bytesOfAnsiString(s);
				// An extra CRLF follows the assembled header text, before the preamble line.
				byte [] sss = SBUtils.sbConcatArrays(ss, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				byte [][] tempRef_ss = new byte[1][];
				ArrayHelper.initByteArrays(tempRef_ss, 0);
				tempRef_ss[0] = ss;
				SBUtils.releaseArray(tempRef_ss);
				// Destination is cleared only now, after the writer has read it and the header is
				// built. Clearing it earlier would encrypt an empty body.
				vars.Destination.clear(0);
				// The opening delimiter is "--", the boundary, then CRLF. For boundary abc it is
				// "--abc\r\n", written before each of the two subparts.
				byte [] Boundary = SBUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), vars.$self.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				SBMIMEStream.writeStringToStream(sss, vars.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("This is an OpenPGP/MIME encrypted message (RFC 2440 and 3156)\r\n"), vars.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(Boundary, vars.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/pgp-encrypted\r\nContent-Description: PGP/MIME version identification\r\n\r\nVersion: 1\r\n\r\n"), vars.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(Boundary, vars.Destination, 0, -1);
				// The second subpart's header is followed by a blank line, so the armored data
				// copied from so forms its body.
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/octet-stream; name=\"encrypted.asc\"\r\nContent-Description: OpenPGP encrypted message\r\nContent-Disposition: inline; filename=\"encrypted.asc\"\r\n\r\n"), vars.Destination, 0, -1);
				so.setPosition(0);
				SBMIMEStream.writeStreamToStream(so, vars.Destination, -1);
				byte [][] tempRef_Boundary = new byte[1][];
				ArrayHelper.initByteArrays(tempRef_Boundary, 0);
				tempRef_Boundary[0] = Boundary;
				SBUtils.releaseArray(tempRef_Boundary);
				// The closing delimiter is CRLF CRLF "--" boundary "--" CRLF. For boundary abc it
				// is "\r\n\r\n--abc--\r\n", which ends the multipart body.
				Boundary = SBUtils.sbConcatMultipleArrays(new byte[][]{TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), vars.$self.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray),TByteArrayConst.assign_2(SBConstants.CRLFByteArray)});
				SBMIMEStream.writeStringToStream(Boundary, vars.Destination, 0, -1);
				byte [][] tempRef_Boundary1 = new byte[1][];
				ArrayHelper.initByteArrays(tempRef_Boundary1, 0);
				tempRef_Boundary1[0] = Boundary;
				SBUtils.releaseArray(tempRef_Boundary1);
				byte [][] tempRef_sss = new byte[1][];
				ArrayHelper.initByteArrays(tempRef_sss, 0);
				tempRef_sss[0] = sss;
				SBUtils.releaseArray(tempRef_sss);
			}
			finally
			{
				Object [] stdVarargTemp0 = new Object[] { so };
				SBUtils.freeAndNil(stdVarargTemp0);
				so = (TElCustomMemoryMIMEStream)(stdVarargTemp0[0]);
			}
		}
		finally
		{
			Object [] stdVarargTemp1 = new Object[] { w };
			SBUtils.freeAndNil(stdVarargTemp1);
			w = (TElPGPWriter)(stdVarargTemp1[0]);
		}
	}

	/**
	 * Encrypts the assembled body and writes the same two-part multipart/encrypted layout as
	 * encryptAndSign, without signing. When the encryption type's ordinal is 1, no recipient ring
	 * is gathered and the writer gets null. Otherwise the keys come from EncryptingKeys, or from
	 * the To, CC and BCC lists, with the same error flags as encryptAndSign.
	 */
	public static final void encryptInternal(final $SBPGPMIME$$_fpc_nestedvars$31 vars)
	{
		TElPGPWriter w;
		TextTransform s;
		TElCustomMemoryMIMEStream so;
		TElPGPKeyring Recipients;
		if (vars.$self.FEncryptionType.fpcOrdinal() == 1)
		{
			Recipients = null;
		}
		else if (vars.$self.FIgnoreHeaderRecipients)
		{
			Recipients = vars.$self.FEncryptingKeys;
		}
		else
		{
			if (vars.$self.fElMessagePart.getParentMessage() == null)
			{
				vars.$self.FErrors |= 64;
				return;
			}
			vars.$self.FInternalKeyrings[0].clear();
			if (!(checkRecipientKeysForAvailability(vars, vars.$self.fElMessagePart.getParentMessage().getTo_(), vars.$self.FInternalKeyrings[0])) || !(checkRecipientKeysForAvailability(vars, vars.$self.fElMessagePart.getParentMessage().getCC(), vars.$self.FInternalKeyrings[0])) || !(checkRecipientKeysForAvailability(vars, vars.$self.fElMessagePart.getParentMessage().getBCC(), vars.$self.FInternalKeyrings[0])))
			{
				vars.$self.FErrors |= 16;
				return;
			}
			Recipients = vars.$self.FInternalKeyrings[0];
		}
		w = new TElPGPWriter(null);
		try
		{
			w.setEncryptingKeys(Recipients);
			w.setTimestamp(SBUtils.utcNow());
			w.setArmor(true);
			// The encryption type, protection and passphrases go to the writer here. The algorithm
			// and packet settings that encryptAndSign passes are not set on this writer.
			w.setEncryptionType(vars.$self.getEncryptionType());
			w.setProtection(vars.$self.getProtection());
			w.getPassphrases().assign(vars.$self.getPassphrases());
			w.setArmorBoundary("PGP MESSAGE");
			w.getArmorHeaders().assign(vars.$self.getArmorHeaders());
			w.setFilename("");
			w.setCompress(vars.$self.FCompress);
			w.setOnKeyPassphrase((TSBPGPKeyPassphraseEvent)(new TSBPGPKeyPassphraseEvent(vars.$self, "handleWriterKeyPassphrase", new Class[] {EventSender.class, obnorix.PGP.TElPGPCustomSecretKey.class, obnorix.Base.TSBString.class, obnorix.Base.TSBBoolean.class})));
			vars.Destination.setPosition(0);
			so = new TAnsiStringMIMEStream();
			try
			{
				w.encrypt(vars.Destination, so, 0);
				vars.$self.FAssemblingOuterHeaders = true;
				try
				{
					TextTransform [] tempRef_s = new TextTransform[1];
					ArrayHelper.initObjectArray((Object[]) tempRef_s, 0);
					tempRef_s[0] = null;
					vars.$self.fElMessagePart.getHeader().assemble(tempRef_s, vars.Charset, vars.HeaderEncoding,  vars.$self);
					s = tempRef_s[0];
				}
				finally
				{
					vars.$self.FAssemblingOuterHeaders = false;
				}
				// The header text and the CRLF are joined into one array here; the layout written
				// afterwards matches encryptAndSign byte for byte.
				byte [] ss = SBUtils.sbConcatArrays(SBUtils.bytesOfAnsiString(s), TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				TextTransform [] tempRef_s1 = new TextTransform[1];
				ArrayHelper.initObjectArray((Object[]) tempRef_s1, 0);
				tempRef_s1[0] = s;
				SBUtils.releaseString(tempRef_s1);
				vars.Destination.clear(0);
				byte [] Boundary = SBUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), vars.$self.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				SBMIMEStream.writeStringToStream(ss, vars.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("This is an OpenPGP/MIME encrypted message (RFC 2440 and 3156)\r\n"), vars.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(Boundary, vars.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/pgp-encrypted\r\nContent-Description: PGP/MIME version identification\r\n\r\nVersion: 1\r\n\r\n"), vars.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(Boundary, vars.Destination, 0, -1);
				SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/octet-stream; name=\"encrypted.asc\"\r\nContent-Description: OpenPGP encrypted message\r\nContent-Disposition: inline; filename=\"encrypted.asc\"\r\n\r\n"), vars.Destination, 0, -1);
				so.setPosition(0);
				SBMIMEStream.writeStreamToStream(so, vars.Destination, -1);
				byte [][] tempRef_Boundary = new byte[1][];
				ArrayHelper.initByteArrays(tempRef_Boundary, 0);
				tempRef_Boundary[0] = Boundary;
				SBUtils.releaseArray(tempRef_Boundary);
				Boundary = SBUtils.sbConcatMultipleArrays(new byte[][]{TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), vars.$self.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), TByteArrayConst.assign_2(SBConstants.CRLFByteArray)});
				SBMIMEStream.writeStringToStream(Boundary, vars.Destination, 0, -1);
				byte [][] tempRef_Boundary1 = new byte[1][];
				ArrayHelper.initByteArrays(tempRef_Boundary1, 0);
				tempRef_Boundary1[0] = Boundary;
				SBUtils.releaseArray(tempRef_Boundary1);
				byte [][] tempRef_ss = new byte[1][];
				ArrayHelper.initByteArrays(tempRef_ss, 0);
				tempRef_ss[0] = ss;
				SBUtils.releaseArray(tempRef_ss);
			}
			finally
			{
				Object [] stdVarargTemp2 = new Object[] { so };
				SBUtils.freeAndNil(stdVarargTemp2);
				so = (TElCustomMemoryMIMEStream)(stdVarargTemp2[0]);
			}
		}
		finally
		{
			Object [] stdVarargTemp3 = new Object[] { w };
			SBUtils.freeAndNil(stdVarargTemp3);
			w = (TElPGPWriter)(stdVarargTemp3[0]);
		}
	}

	/**
	 * Searches FEncryptingKeys repeatedly, each time from just after the last hit, and returns the
	 * first key for the address that passes isEncryptingKey(true). It stops when the search
	 * returns -1. Example: index 2 matches but cannot encrypt and index 5 can, so the second pass
	 * returns index 5. FEncryptingKeys must be set whenever header recipients are used.
	 */
	public static final TElPGPPublicKey findEncryptingKeyByAddress(final $SBPGPMIME$$_fpc_nestedvars$31 vars, String Address)
	{
		TElPGPPublicKey result;
		int i;
		i = -1;
		do
		{
			i = vars.$self.FEncryptingKeys.findPublicKeyByEmailAddress(Address, i + 1);
			if ((i >= 0) && (vars.$self.FEncryptingKeys.getPublicKeys(i).isEncryptingKey(true)))
			{
				result = vars.$self.FEncryptingKeys.getPublicKeys(i);
				return result;
			}
		} while (!(i == -1));
		result = null;
		return result;
	}

	/**
	 * The same search over FSigningKeys for secret keys that pass isSigningKey(true). A null
	 * result makes checkSenderKeysForAvailability ask OnSigningKeyNotFound.
	 */
	public static final TElPGPSecretKey findSigningKeyByAddress(final $SBPGPMIME$$_fpc_nestedvars$31 vars, String Address)
	{
		TElPGPSecretKey result;
		int i;
		i = -1;
		do
		{
			i = vars.$self.FSigningKeys.findSecretKeyByEmailAddress(Address, i + 1);
			if ((i >= 0) && (vars.$self.FSigningKeys.getSecretKeys(i).isSigningKey(true)))
			{
				result = vars.$self.FSigningKeys.getSecretKeys(i);
				return result;
			}
		} while (!(i == -1));
		result = null;
		return result;
	}

	/**
	 * Builds a multipart/signed body. The signers come from the From list, collected into slot 0,
	 * or from SigningKeys. The writer signs Destination as text into so with the PGP SIGNATURE
	 * armor. The original body is then copied to so1, Destination is cleared, and the result is
	 * written in this order: outer headers, preamble, opening delimiter, original body, CRLF and
	 * delimiter, signature subpart header, armored signature, closing delimiter.
	 */
	public static final void signInternal(final $SBPGPMIME$$_fpc_nestedvars$31 vars)
	{
		TElPGPWriter w;
		TextTransform s;
		TElCustomMemoryMIMEStream so;
		TElPGPKeyring Signers;
		if (!vars.$self.FIgnoreHeaderSigners)
		{
			if (vars.$self.fElMessagePart.getParentMessage() == null)
			{
				vars.$self.FErrors |= 128;
				return;
			}
			vars.$self.FInternalKeyrings[0].clear();
			if (!(checkSenderKeysForAvailability(vars, vars.$self.fElMessagePart.getParentMessage().getFrom(), vars.$self.FInternalKeyrings[0])))
			{
				vars.$self.FErrors |= 32;
				return;
			}
			Signers = vars.$self.FInternalKeyrings[0];
		}
		else
		{
			Signers = vars.$self.FSigningKeys;
		}
		w = new TElPGPWriter(null);
		try
		{
			w.setSigningKeys(Signers);
			w.setTimestamp(SBUtils.utcNow());
			w.setArmor(true);
			w.setArmorBoundary("PGP SIGNATURE");
			w.getArmorHeaders().assign(vars.$self.getArmorHeaders());
			w.setFilename("");
			// The body is signed as text.
			w.setInputIsText(true);
			w.setOnKeyPassphrase((TSBPGPKeyPassphraseEvent)(new TSBPGPKeyPassphraseEvent(vars.$self, "handleWriterKeyPassphrase", new Class[] {EventSender.class, obnorix.PGP.TElPGPCustomSecretKey.class, obnorix.Base.TSBString.class, obnorix.Base.TSBBoolean.class})));
			vars.Destination.setPosition(0);
			so = new TAnsiStringMIMEStream();
			try
			{
				w.sign(vars.Destination, so, true, 0);
				vars.$self.FAssemblingOuterHeaders = true;
				try
				{
					TextTransform [] tempRef_s = new TextTransform[1];
					ArrayHelper.initObjectArray((Object[]) tempRef_s, 0);
					tempRef_s[0] = null;
					vars.$self.fElMessagePart.getHeader().assemble(tempRef_s, vars.Charset, vars.HeaderEncoding,  vars.$self);
					s = tempRef_s[0];
				}
				finally
				{
					vars.$self.FAssemblingOuterHeaders = false;
				}
				byte [] s1 = SBUtils.bytesOfAnsiString(s);
				byte [] sc = SBUtils.sbConcatArrays(s1, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
				byte [][] tempRef_s11 = new byte[1][];
				ArrayHelper.initByteArrays(tempRef_s11, 0);
				tempRef_s11[0] = s1;
				SBUtils.releaseArray(tempRef_s11);
				TElCustomMemoryMIMEStream so1 = new TAnsiStringMIMEStream();
				try
				{
					// The original body is saved to so1 before Destination is cleared, because it
					// must reappear unchanged as the first subpart. Otherwise the signed bytes
					// would be lost.
					vars.Destination.setPosition(0);
					SBMIMEStream.writeStreamToStream(vars.Destination, so1, -1);
					so1.setPosition(0);
					vars.Destination.clear(0);
					SBMIMEStream.writeStringToStream(sc, vars.Destination, 0, -1);
					s1 = SBUtils.bytesOfString("This is an OpenPGP/MIME signed message (RFC 2440 and 3156)\r\n");
					SBMIMEStream.writeStringToStream(s1, vars.Destination, 0, -1);
					byte [][] tempRef_s12 = new byte[1][];
					ArrayHelper.initByteArrays(tempRef_s12, 0);
					tempRef_s12[0] = s1;
					SBUtils.releaseArray(tempRef_s12);
					byte [] Boundary = SBUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), vars.$self.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
					SBMIMEStream.writeStringToStream(Boundary, vars.Destination, 0, -1);
					SBMIMEStream.writeStreamToStream(so1, vars.Destination, -1);
					// The delimiter before the signature subpart starts with CRLF, so the signed
					// body keeps its own last line. For boundary abc it is "\r\n--abc\r\n".
					byte [] EndBoundary = SBUtils.sbConcatArrays(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), Boundary);
					byte [][] tempRef_Boundary = new byte[1][];
					ArrayHelper.initByteArrays(tempRef_Boundary, 0);
					tempRef_Boundary[0] = Boundary;
					SBUtils.releaseArray(tempRef_Boundary);
					SBMIMEStream.writeStringToStream(EndBoundary, vars.Destination, 0, -1);
					byte [][] tempRef_EndBoundary = new byte[1][];
					ArrayHelper.initByteArrays(tempRef_EndBoundary, 0);
					tempRef_EndBoundary[0] = EndBoundary;
					SBUtils.releaseArray(tempRef_EndBoundary);
					s1 = SBUtils.bytesOfString("Content-Type: application/pgp-signature; name=\"signature.asc\"\r\nContent-Description: OpenPGP digital signature\r\nContent-Disposition: attachment; filename=\"signature.asc\"\r\n\r\n");
					SBMIMEStream.writeStringToStream(s1, vars.Destination, 0, -1);
					byte [][] tempRef_s13 = new byte[1][];
					ArrayHelper.initByteArrays(tempRef_s13, 0);
					tempRef_s13[0] = s1;
					SBUtils.releaseArray(tempRef_s13);
					so.setPosition(0);
					SBMIMEStream.writeStreamToStream(so, vars.Destination, -1);
					EndBoundary = SBUtils.sbConcatMultipleArrays(new byte[][]{TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), vars.$self.FBoundaryBuf, TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray),TByteArrayConst.assign_2(SBConstants.CRLFByteArray)});
					SBMIMEStream.writeStringToStream(EndBoundary, vars.Destination, 0, -1);
					byte [][] tempRef_EndBoundary1 = new byte[1][];
					ArrayHelper.initByteArrays(tempRef_EndBoundary1, 0);
					tempRef_EndBoundary1[0] = EndBoundary;
					SBUtils.releaseArray(tempRef_EndBoundary1);
					byte [][] tempRef_sc = new byte[1][];
					ArrayHelper.initByteArrays(tempRef_sc, 0);
					tempRef_sc[0] = sc;
					SBUtils.releaseArray(tempRef_sc);
				}
				finally
				{
					Object [] stdVarargTemp0 = new Object[] { so1 };
					SBUtils.freeAndNil(stdVarargTemp0);
					so1 = (TElCustomMemoryMIMEStream)(stdVarargTemp0[0]);
				}
			}
			finally
			{
				Object [] stdVarargTemp1 = new Object[] { so };
				SBUtils.freeAndNil(stdVarargTemp1);
				so = (TElCustomMemoryMIMEStream)(stdVarargTemp1[0]);
			}
		}
		finally
		{
			Object [] stdVarargTemp2 = new Object[] { w };
			SBUtils.freeAndNil(stdVarargTemp2);
			w = (TElPGPWriter)(stdVarargTemp2[0]);
		}
	}

	public TElMessagePartHandlerPGPMime()
	{
		super();
	}

	/**
	 * Creates the objects the handler owns: the reader output stream, both internal keyrings and
	 * the passphrase and armor header lists. It then sets the defaults for encryption type,
	 * protection and symmetric algorithm. clear() must come last, since it empties the stream and
	 * keyrings created just before it.
	 */
	public TElMessagePartHandlerPGPMime(EventSender aOwner)
	{
		super(aOwner);
		FReaderOutputStream = new TElMemoryStream();
		FInternalKeyrings[0] = new TElPGPKeyring(null);
		FInternalKeyrings[1] = new TElPGPKeyring(null);
		FPassphrases = new TElStringList();
		FArmorHeaders = new TElStringList();
		FArmorHeaders.add("Version: ObnoRix 20.0.7919.0");
		FEncryptionType = TSBPGPEncryptionType.etPublicKey;
		FProtection = TSBPGPProtectionType.ptNormal;
		FSymmetricKeyAlgorithm = 3;
		clear();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * This static method and the ones after it, down to isSupportedThisContentType, only forward
	 * to the base class's method of the same name with the same arguments.
	 */
	public static String getDescription(Class cls)
	{
		String result;
		result = TElMessagePartHandler.getDescription(cls);
		return result;
	}

	public static boolean isAttachment(Class cls, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isAttachment(cls, ContentType, ContentEncoding, header);
		return result;
	}

	public static boolean isAudio(Class cls, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isAudio(cls, ContentType, ContentEncoding, header);
		return result;
	}

	public static boolean isImage(Class cls, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isImage(cls, ContentType, ContentEncoding, header);
		return result;
	}

	public static boolean isInline(Class cls, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isInline(cls, ContentType, ContentEncoding, header);
		return result;
	}

	public static boolean isMessage(Class cls, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader h)
	{
		boolean result;
		result = TElMessagePartHandler.isMessage(cls, ContentType, ContentEncoding, h);
		return result;
	}

	public static boolean isMultipart(Class cls, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader h)
	{
		boolean result;
		result = TElMessagePartHandler.isMultipart(cls, ContentType, ContentEncoding, h);
		return result;
	}

	public static boolean isTextPlain(Class cls, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isTextPlain(cls, ContentType, ContentEncoding, header);
		return result;
	}

	public static boolean isText(Class cls, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader h)
	{
		boolean result;
		result = TElMessagePartHandler.isText(cls, ContentType, ContentEncoding, h);
		return result;
	}

	public static boolean isVideo(Class cls, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isVideo(cls, ContentType, ContentEncoding, header);
		return result;
	}

	/**
	 * The one-element array lets the base method hand back a value. The slot is copied into a
	 * fresh array and the result copied back into the caller's array.
	 */
	public static boolean isSupportedThisBody(Class cls, TElMessagePart part, EventSender[] stdVarargTemp2)
	{
		boolean result;
		EventSender[] stdVarargTemp = new EventSender[] { stdVarargTemp2[0] };
		result = TElMessagePartHandler.isSupportedThisBody(cls, part, stdVarargTemp);
		stdVarargTemp2[0] = stdVarargTemp[0];
		return result;
	}

	public static boolean isSupportedThisContentType(Class cls, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isSupportedThisContentType(cls, ContentType, ContentEncoding, header);
		return result;
	}

	/**
	 * Returns false for any input, so this handler never reports a part as plain text.
	 */
	public static boolean isTextPlain__fpcvirtualclassmethod__(Class self, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = false;
		return result;
	}

	/**
	 * Returns false for any input, so this handler never reports a part as text.
	 */
	public static boolean isText__fpcvirtualclassmethod__(Class self, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader h)
	{
		boolean result;
		result = false;
		return result;
	}

	public static String getDescription__fpcvirtualclassmethod__(Class self)
	{
		String result;
		result = "PGP/MIME";
		return result;
	}

	public static boolean isMessage__fpcvirtualclassmethod__(Class self, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader h)
	{
		boolean result;
		result = TElMessagePartHandler.isMessage__fpcvirtualclassmethod__(self, ContentType, ContentEncoding, h);
		return result;
	}

	public static boolean isAudio__fpcvirtualclassmethod__(Class self, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isAudio__fpcvirtualclassmethod__(self, ContentType, ContentEncoding, header);
		return result;
	}

	public static boolean isImage__fpcvirtualclassmethod__(Class self, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isImage__fpcvirtualclassmethod__(self, ContentType, ContentEncoding, header);
		return result;
	}

	public static boolean isInline__fpcvirtualclassmethod__(Class self, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isInline__fpcvirtualclassmethod__(self, ContentType, ContentEncoding, header);
		return result;
	}

	public static boolean isVideo__fpcvirtualclassmethod__(Class self, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isVideo__fpcvirtualclassmethod__(self, ContentType, ContentEncoding, header);
		return result;
	}

	/**
	 * Either PGP/MIME container type counts as multipart, whatever its protocol parameter says.
	 */
	public static boolean isMultipart__fpcvirtualclassmethod__(Class self, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader h)
	{
		boolean result;
		result = (SBMIME.wideSameText(ContentType, "multipart/encrypted") || SBMIME.wideSameText(ContentType, "multipart/signed"));
		return result;
	}

	public static boolean isAttachment__fpcvirtualclassmethod__(Class self, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = TElMessagePartHandler.isAttachment__fpcvirtualclassmethod__(self, ContentType, ContentEncoding, header);
		return result;
	}

	public static boolean isSupportedThisBody__fpcvirtualclassmethod__(Class self, TElMessagePart part, EventSender[] stdVarargTemp4)
	{
		boolean result;
		EventSender[] stdVarargTemp = new EventSender[] { stdVarargTemp4[0] };
		result = TElMessagePartHandler.isSupportedThisBody__fpcvirtualclassmethod__(self, part, stdVarargTemp);
		stdVarargTemp4[0] = stdVarargTemp[0];
		return result;
	}

	/**
	 * The type must come with the matching protocol parameter of ContentEncoding, which is read
	 * directly and so must not be null. Example: multipart/signed with protocol
	 * application/pkcs7-signature returns false, while multipart/signed with
	 * application/pgp-signature returns true.
	 */
	public static boolean isSupportedThisContentType__fpcvirtualclassmethod__(Class self, String ContentType, TElMessageHeaderField ContentEncoding, TElMessageHeader header)
	{
		boolean result;
		result = ((SBMIME.wideSameText(ContentType, "multipart/encrypted") && SBMIME.wideSameText(ContentEncoding.getParamValue("protocol"), "application/pgp-encrypted")) || (SBMIME.wideSameText(ContentType, "multipart/signed") && SBMIME.wideSameText(ContentEncoding.getParamValue("protocol"), "application/pgp-signature")));
		return result;
	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ on the given class by name and parameter types and
	 * calls it with aOwner, so the class passed in chooses which factory runs.
	 */
	public static TElMessagePartHandlerPGPMime create(Class cls, EventSender aOwner)
	{
		TElMessagePartHandlerPGPMime result;
		__fpc_virtualclassmethod_pv_t175 m = new __fpc_virtualclassmethod_pv_t175();
		new __fpc_virtualclassmethod_pv_t175(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, EventSender.class }).fpcDeepCopy(m);
		result = m.invoke(aOwner);
		return result;
	}

	public static TElMessagePartHandlerPGPMime create__fpcvirtualclassmethod__(Class self, EventSender aOwner)
	{
		TElMessagePartHandlerPGPMime result;
		result = new TElMessagePartHandlerPGPMime(aOwner);
		return result;
	}

	public static final class __fpc_virtualclassmethod_pv_t175 extends MethodPointer
	{
		/**
		 * Invokes the bound factory and casts its object result to this handler type.
		 */
		public TElMessagePartHandlerPGPMime invoke(EventSender aOwner)
		{
			TElMessagePartHandlerPGPMime result;
			result = (TElMessagePartHandlerPGPMime)(invokeObjectFunc(new Object[] { aOwner }));
			return result;
		}
		
		public __fpc_virtualclassmethod_pv_t175()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t175(Object pcls, String mthname, Class[] params)
		{
			super(pcls, mthname, params);
		}
		
		public __fpc_virtualclassmethod_pv_t175(ClassTypeDescriptor pcls)
		{
			super(pcls);
		}
	}


	@Override
	public void clear()
	{
		// Resets only per-message state: the action (FType 1), error flags, parse results, the
		// Sign, Encrypt and Compress requests, the ignore flags, the reader output and both
		// internal keyrings. Keyrings, events, algorithm settings, passphrases and armor headers
		// are kept.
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

	@Override
	public void Destroy()
	{
		// clear() runs first because it uses the stream and internal keyrings that are freed just
		// after. The caller's keyrings are not freed here.
		clear();
		Object [] stdVarargTemp5 = new Object[] { FReaderOutputStream };
		SBUtils.freeAndNil(stdVarargTemp5);
		FReaderOutputStream = (TElMemoryStream)(stdVarargTemp5[0]);
		Object [] stdVarargTemp6 = new Object[] { FInternalKeyrings[0] };
		SBUtils.freeAndNil(stdVarargTemp6);
		FInternalKeyrings[0] = (TElPGPKeyring)(stdVarargTemp6[0]);
		Object [] stdVarargTemp7 = new Object[] { FInternalKeyrings[1] };
		SBUtils.freeAndNil(stdVarargTemp7);
		FInternalKeyrings[1] = (TElPGPKeyring)(stdVarargTemp7[0]);
		Object [] stdVarargTemp8 = new Object[] { FPassphrases };
		SBUtils.freeAndNil(stdVarargTemp8);
		FPassphrases = (TElStringList)(stdVarargTemp8[0]);
		Object [] stdVarargTemp9 = new Object[] { FArmorHeaders };
		SBUtils.freeAndNil(stdVarargTemp9);
		FArmorHeaders = (TElStringList)(stdVarargTemp9[0]);
		super.Destroy();
	}

	@Override
	public int onParse(TElStream Input, String ContentType, String CharSet, String MessageBoundary, short Options, boolean bCheckIfFilenameIsAttachment, boolean IgnoreHeaderNativeCharset, boolean IgnoreBodyNativeCharset, TElOnParseState ParseState, int MessagePartType, TSBBoolean SkipPart, TSBBoolean IsMessageAttachment)
	{
		int result;
		result = 0;
		// Only parse state 15 does any work; every other state returns 0. The part is skipped when
		// SkipPart and IsMessageAttachment are both true. A failed decode returns 9. Otherwise
		// FErrors equal to exactly 8 returns 1, and flag 4 returns 9. Example: FErrors 12 is not 8
		// but has bit 4 set, so 9 is returned; FErrors 0 returns 0.
		switch (ParseState.fpcOrdinal())
		{
			case 15: 
				if (TSBBoolean.and(SkipPart, IsMessageAttachment))
					break;
				if (!decodePGPMime(CharSet, MessageBoundary, Options, bCheckIfFilenameIsAttachment, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, null))
					result = 9;
				else
				{
					if (FErrors == 8)
					{
						result = 1;
						break;
					}
					if ((FErrors & 4) == 4)
					{
						result = 9;
					}
				}
				break;
		}
		return result;
	}

	@Override
	public int onAssemble(TAnsiStringMIMEStream Destination, String CharSet, TElHeaderEncoding HeaderEncoding, String MessageBoundary, String HeadersDelimiter, TElOnAssembleState State, int MessagePartType, String HeaderFieldName, TSBBoolean PassToDefaultHandler, TSBBoolean SkipHeader)
	{
		int result;
		$SBPGPMIME$$_fpc_nestedvars$31 vars;
		result = 0;
		// Destination, charset and header encoding are stored in vars so the sign and encrypt
		// routines can reach them.
		vars = new $SBPGPMIME$$_fpc_nestedvars$31();
		vars.$self = this;
		byte [] s = new byte[0];
		vars.HeaderEncoding = HeaderEncoding;
		vars.Charset = CharSet;
		vars.Destination = Destination;
		// PassToDefaultHandler starts false on every call; only the branches below set it true.
		TSBBoolean.assign(false).fpcDeepCopy(PassToDefaultHandler);
		// nothing to do for a skipped header, or after the start when no action was chosen
		if ((TSBBoolean.assign(SkipHeader) && (State.fpcOrdinal() == 1)) || (State.fpcOrdinal() != 0) && (vars.$self.FType == 1))
		{
			return result;
		}
		switch (State.fpcOrdinal())
		{
			// If neither Sign nor Encrypt is set, or the part has no parent message, FType keeps
			// the value 1 set by clear(), so the guard above makes every later state return at
			// once.
			case 0: 
				vars.$self.FAssemblingOuterHeaders = false;
				if ((!(vars.$self.FSign) && !(vars.$self.FEncrypt)) || (vars.$self.fElMessagePart.getParentMessage() == null))
					return result;
				if (vars.$self.FSign && vars.$self.FEncrypt)
					vars.$self.FType = 8;
				else if (vars.$self.FSign)
					vars.$self.FType = 2;
				else if (vars.$self.FEncrypt)
					vars.$self.FType = 4;
				else
				{
					vars.$self.FErrors |= 256;
					result = 9;
					return result;
				}
				// The boundary made here is used by both state 8, in the Content-Type parameter,
				// and state 1, in the body delimiters. Both must run after this state for the two
				// to agree.
				vars.$self.FBoundary = TElMultiPartList.generateBoundary();
				vars.$self.FBoundaryBuf = SBUtils.bytesOfString(vars.$self.FBoundary);
				break;
			case 1: 
				if (TSBBoolean.or(PassToDefaultHandler, SkipHeader))
					break;
				// The chosen routine rewrites Destination in place. Any error flag, including one
				// set earlier during this message, makes the result 9.
				switch (vars.$self.FType)
				{
					case 2: 
						signInternal(vars);
						break;
					case 8: 
						encryptAndSign(vars);
						break;
					case 4: 
						encryptInternal(vars);
						break;
					default: 
						vars.$self.FErrors |= 256;
						break;
				}
				if (vars.$self.FErrors != 0)
					result = 9;
				else
					result = 0;
				break;
			// In the normal header pass, the content fields Content-Type,
			// Content-Transfer-Encoding, Content-Disposition, Content-Description, Content-ID and
			// Content-Location are withheld from the default handler and all other fields are
			// passed on. In the outer pass, run by the sign or encrypt routine, Content-Type is
			// replaced, Content-Transfer-Encoding and Content-Disposition are passed on, and other
			// fields are dropped.
			case 8: 
				if (!(vars.$self.FAssemblingOuterHeaders))
				{
					TElMessageHeaderField f = vars.$self.fElMessagePart.getHeader().getField(MessagePartType);
					if (f == null)
					{
						return result;
					}
					if ((SBMIME.wideSameText(f.getName(), "Content-Type")) || (SBMIME.wideSameText(f.getName(), "Content-Transfer-Encoding")) || (SBMIME.wideSameText(f.getName(), "Content-Disposition")) || (SBMIME.wideSameText(f.getName(), "Content-Description")) || (SBMIME.wideSameText(f.getName(), "Content-ID")) || (SBMIME.wideSameText(f.getName(), "Content-Location")))
						TSBBoolean.assign(false).fpcDeepCopy(PassToDefaultHandler);
					else
						TSBBoolean.assign(true).fpcDeepCopy(PassToDefaultHandler);
					return result;
				}
				TElMessageHeaderField h = vars.$self.fElMessagePart.getHeader().getField(MessagePartType);
				if (h == null)
				{
					return result;
				}
				// Writes a folded Content-Type line. For signing with header encoding ordinal 1,
				// charset x and boundary abc, the output is "Content-Type: multipart/signed;
				// micalg=pgp-sha1;\r\n\tprotocol=\"application/pgp-signature\";\r\n\tcharset=\"x\";\r\n\tboundary=\"abc\"\r\n".
				// Encryption and encrypt-and-sign both write multipart/encrypted.
				if (SBMIME.wideSameText(h.getName(), "Content-Type"))
				{
					TSBBoolean.assign(true).fpcDeepCopy(PassToDefaultHandler);
					boolean Handled = false;
					if (vars.$self.FType >= 2)
						switch (vars.$self.FType)
					{
						case 2: 
							s = SBUtils.bytesOfString("Content-Type: multipart/signed; micalg=pgp-sha1;\r\n\tprotocol=\"application/pgp-signature\";\r\n\t");
							SBMIMEStream.writeStringToStream(s, vars.Destination, 0, -1);
							Handled = true;
							break;
						case 8: 
						case 4: 
							s = SBUtils.bytesOfString("Content-Type: multipart/encrypted;\r\n\tprotocol=\"application/pgp-encrypted\";\r\n\t");
							SBMIMEStream.writeStringToStream(s, vars.Destination, 0, -1);
							Handled = true;
							break;
					}
					// With FType still 1 no line is written and the call returns with
					// PassToDefaultHandler set true.
					if (!Handled)
					{
						return result;
					}
					byte [][] tempRef_s = new byte[1][];
					ArrayHelper.initByteArrays(tempRef_s, 0);
					tempRef_s[0] = s;
					SBUtils.releaseArray(tempRef_s);
					if (vars.HeaderEncoding.fpcOrdinal() == 1)
					{
						String [] tempRef_hs = new String[1];
						ArrayHelper.initStringArray(tempRef_hs, 0);
						tempRef_hs[0] = "";
						String [] stdVarargTemp0 = new String[3];
						ArrayHelper.initStringArray(stdVarargTemp0, 0);
						stdVarargTemp0[0] = "charset=\"";
						stdVarargTemp0[1] = vars.Charset;
						stdVarargTemp0[2] = "\";\r\n\t";
						ArrayHelper.concatStrings(tempRef_hs, stdVarargTemp0);
						s = SBUtils.bytesOfString(tempRef_hs[0]);
						SBMIMEStream.writeStringToStream(s, vars.Destination, 0, -1);
						byte [][] tempRef_s1 = new byte[1][];
						ArrayHelper.initByteArrays(tempRef_s1, 0);
						tempRef_s1[0] = s;
						SBUtils.releaseArray(tempRef_s1);
					}
					String [] tempRef_hs1 = new String[1];
					ArrayHelper.initStringArray(tempRef_hs1, 0);
					tempRef_hs1[0] = "";
					String [] stdVarargTemp1 = new String[3];
					ArrayHelper.initStringArray(stdVarargTemp1, 0);
					stdVarargTemp1[0] = "boundary=\"";
					stdVarargTemp1[1] = vars.$self.FBoundary;
					stdVarargTemp1[2] = "\"\r\n";
					ArrayHelper.concatStrings(tempRef_hs1, stdVarargTemp1);
					s = SBUtils.bytesOfString(tempRef_hs1[0]);
					SBMIMEStream.writeStringToStream(s, vars.Destination, 0, -1);
					byte [][] tempRef_s2 = new byte[1][];
					ArrayHelper.initByteArrays(tempRef_s2, 0);
					tempRef_s2[0] = s;
					SBUtils.releaseArray(tempRef_s2);
					return result;
				}
				if ((!(SBMIME.wideSameText(h.getName(), "Content-Transfer-Encoding"))) && (!(SBMIME.wideSameText(h.getName(), "Content-Disposition"))))
				{
					return result;
				}
				TSBBoolean.assign(true).fpcDeepCopy(PassToDefaultHandler);
				break;
			case 4: 
				// During the outer pass the default handler is left out in this state; otherwise
				// it is asked to go on.
				if (vars.$self.FAssemblingOuterHeaders)
					break;
				TSBBoolean.assign(true).fpcDeepCopy(PassToDefaultHandler);
				break;
			case 2: 
			case 5: 
			case 6: 
				return result;
		}
		return result;
	}

	/**
	 * Returns the owned list itself, so editing it changes the armor headers every later writer
	 * receives.
	 */
	public TElStringList getArmorHeaders()
	{
		TElStringList result;
		result = FArmorHeaders;
		return result;
	}

	/**
	 * Specifies whether the handler does compress message parts prior to
	 * encryption. The default value is False.
	 */
	public boolean getCompress()
	{
		boolean result;
		result = FCompress;
		return result;
	}

	/**
	 * 
	 * Specifies the algorithm that should be used to compress data during
	 * encryption and signing.
	 * 
	 */
	public int getCompressionAlgorithm()
	{
		int result;
		result = FCompressionAlgorithm;
		return result;
	}

	/**
	 * 
	 * Specifies the compression level that should be used to compress data during
	 * encryption and signing.
	 * 
	 */
	public int getCompressionLevel()
	{
		int result;
		result = FCompressionLevel;
		return result;
	}

	/**
	 * Specifies the set of keys to use for decryption of the encrypted parts.
	 * 
	 * The set of keys in the DecryptingKeys is used when decrypting the signed and
	 * encrypted PGP/MIME encoded e-mail messages. When encrypting or signing the
	 * parts, the EncryptingKeys and SigningKeys are used.
	 */
	public TElPGPKeyring getDecryptingKeys()
	{
		TElPGPKeyring result;
		result = FDecryptingKeys;
		return result;
	}

	/**
	 * Determines whether the contents of the part being assembled is
	 * encrypted. The default value of Encrypt is False.
	 */
	public boolean getEncrypt()
	{
		boolean result;
		result = FEncrypt;
		return result;
	}

	/**
	 * Specifies the set of keys to use for encryption of the parts.
	 * 
	 *  The set of keys in the EncryptingKeys is used when encrypting the e-mail
	 *  message part by part. When decrypting or verifying the parts, the
	 *  DecryptingKeys and VerifyingKeys are used.
	 */
	public TElPGPKeyring getEncryptingKeys()
	{
		TElPGPKeyring result;
		result = FEncryptingKeys;
		return result;
	}

	/**
	 * Specifies whether to use public key or symmetric encryption.
	 */
	public TSBPGPEncryptionType getEncryptionType()
	{
		TSBPGPEncryptionType result;
		result = FEncryptionType;
		return result;
	}

	/**
	 * Holds different binary flags describing what went wrong during the handler
	 * operations.
	 * 
	 * Binary flags are: <ul> <li>$01 unknown error <li>$02 PGP part not found
	 * <li>$04 some signatures can not be verified <li>$08 invalid signature
	 * <li>$10 recipient's key not found <li>$20 sender's key not found
	 * <li>$40 no recipients <li>$80 no signers <li>$100 no action selected </ul>
	 */
	public int getErrors()
	{
		int result;
		result = FErrors;
		return result;
	}

	/**
	 * 
	 * Specifies the hash algorithm that should be used to sign the messages and
	 * parts.
	 * 
	 */
	public int getHashAlgorithm()
	{
		int result;
		result = FHashAlgorithm;
		return result;
	}

	/**
	 * Determines whether the handler should ignore the recipients specified in the
	 * headers, using the EncryptingKeys only.
	 * 
	 * By default the handler tries to find the corresponding keys for every
	 * recipient specified in the To, CC and BCC headers. If any key is not found,
	 * an OnEncryptingKeyNotFound event is fired. If the event does not set its
	 * flag to TRUE, the encryption is aborted.
	 * 
	 * You can suppress this behavior when the IgnoreHeaderRecipients is set to
	 * TRUE. In this case only keys stored in the EncryptingKeys will be used for
	 * encryption.
	 * 
	 * The default value of IgnoreHeaderRecipients is FALSE.
	 */
	public boolean getIgnoreHeaderRecipients()
	{
		boolean result;
		result = FIgnoreHeaderRecipients;
		return result;
	}

	/**
	 * Determines whether the handler should ignore the senders specified in the
	 * headers, using the SigningKeys only.
	 * 
	 * By default the handler tries to find the corresponding keys for every sender
	 * specified in the From header field. If a key is not found, an
	 * OnSigningKeyNotFound event is fired. If the event does not set its flag to
	 * TRUE, the signing is aborted.
	 * 
	 * You can suppress this behavior when the IgnoreHeaderSigners is set to TRUE.
	 * In this case only keys stored in SigningKeys will be used for signing.
	 * 
	 * The default value of IgnoreHeaderSigners is FALSE.
	 */
	public boolean getIgnoreHeaderSigners()
	{
		boolean result;
		result = FIgnoreHeaderSigners;
		return result;
	}

	/**
	 * 
	 * Fires upon completing decryption of a part and specifies the list of
	 * recipients the part was encrypted with.
	 * 
	 */
	public TSBPGPEncryptedEvent getOnEncrypted()
	{
		TSBPGPEncryptedEvent result;
		result = new TSBPGPEncryptedEvent();
		FOnEncrypted.fpcDeepCopy(result);
		return result;
	}

	/**
	 * 
	 * Fires when the key to encrypt a parts with is not found in the user-supplied
	 * EncryptingKeys collection.
	 * 
	 */
	public TSBPGPKeyNotFoundEvent getOnEncryptingKeyNotFound()
	{
		TSBPGPKeyNotFoundEvent result;
		result = new TSBPGPKeyNotFoundEvent();
		FOnEncryptingKeyNotFound.fpcDeepCopy(result);
		return result;
	}

	/**
	 * 
	 * Fires when a passphrase is required to unlock a key.
	 * 
	 */
	public TSBPGPKeyPassphraseEvent getOnKeyPassphrase()
	{
		TSBPGPKeyPassphraseEvent result;
		result = new TSBPGPKeyPassphraseEvent();
		FOnKeyPassphrase.fpcDeepCopy(result);
		return result;
	}

	/**
	 * 
	 * Fires during decryption when a symmetrically encrypted message part is
	 * encountered.
	 * 
	 */
	public TSBPGPPassphraseEvent getOnPassphrase()
	{
		TSBPGPPassphraseEvent result;
		result = new TSBPGPPassphraseEvent();
		FOnPassphrase.fpcDeepCopy(result);
		return result;
	}

	/**
	 * 
	 * Fires upon completing verification of a part and specifies the list of
	 * signers and signature validation status.
	 * 
	 */
	public TSBPGPSignaturesEvent getOnSignatures()
	{
		TSBPGPSignaturesEvent result;
		result = new TSBPGPSignaturesEvent();
		FOnSignatures.fpcDeepCopy(result);
		return result;
	}

	/**
	 * 
	 * Fires when a signed part is read and specifies the list of signers.
	 * 
	 */
	public TSBPGPSignedEvent getOnSigned()
	{
		TSBPGPSignedEvent result;
		result = new TSBPGPSignedEvent();
		FOnSigned.fpcDeepCopy(result);
		return result;
	}

	/**
	 * 
	 * Fires when the key to sign a part with is not found in the user-supplied
	 * SigningKeys collection.
	 * 
	 */
	public TSBPGPKeyNotFoundEvent getOnSigningKeyNotFound()
	{
		TSBPGPKeyNotFoundEvent result;
		result = new TSBPGPKeyNotFoundEvent();
		FOnSigningKeyNotFound.fpcDeepCopy(result);
		return result;
	}

	/**
	 * 
	 * Contains the passphrases to symmetrically encrypt parts with.
	 * 
	 */
	public TElStringList getPassphrases()
	{
		TElStringList result;
		result = FPassphrases;
		return result;
	}

	/**
	 * 
	 * Specifies the protection type to use for symmetric encryption.
	 * 
	 */
	public TSBPGPProtectionType getProtection()
	{
		TSBPGPProtectionType result;
		result = FProtection;
		return result;
	}

	/**
	 * Determines whether the contents of the part being assembled is
	 * signed. The default value of Sign is False.
	 */
	public boolean getSign()
	{
		boolean result;
		result = FSign;
		return result;
	}

	/**
	 * Specifies the set of keys to use for signing of the parts.
	 * 
	 *  When verifying the signatures, the DecryptingKeys and VerifyingKeys
	 *  are used.
	 */
	public TElPGPKeyring getSigningKeys()
	{
		TElPGPKeyring result;
		result = FSigningKeys;
		return result;
	}

	/**
	 * 
	 * Specifies the type of symmetric key algorithm that should be used to encrypt
	 * the parts with.
	 * 
	 */
	public int getSymmetricKeyAlgorithm()
	{
		int result;
		result = FSymmetricKeyAlgorithm;
		return result;
	}

	/**
	 * 
	 * Specifies whether the writer uses new PGP features.
	 * 
	 */
	public boolean getUseNewFeatures()
	{
		boolean result;
		result = FUseNewFeatures;
		return result;
	}

	/**
	 * 
	 * Specifies whether the writer uses old format packets.
	 * 
	 */
	public boolean getUseOldPackets()
	{
		boolean result;
		result = FUseOldPackets;
		return result;
	}

	/**
	 * Specifies the set of keys to use for signature verification of the parts.
	 * 
	 * The set of keys in the VerifyingKeys is used when verifying the signed
	 * PGP/MIME encoded e-mail messages. When encrypting or signing the parts, the 
	 * EncryptingKeys and SigningKeys are used.
	 */
	public TElPGPKeyring getVerifyingKeys()
	{
		TElPGPKeyring result;
		result = FVerifyingKeys;
		return result;
	}

	/**
	 * Clone method for the part handler.
	 */
	@Override
	public TElMessagePartHandler clone_2()
	{
		// The four keyrings and the boundary bytes are shared with the clone by reference, not
		// copied. Events, algorithm and packet settings, passphrases and armor headers are not
		// transferred, so the clone keeps the values its constructor sets.
		TElMessagePartHandlerPGPMime result2;
		result2 = new TElMessagePartHandlerPGPMime(null);
		result2.FDecryptingKeys = FDecryptingKeys;
		result2.FVerifyingKeys = FVerifyingKeys;
		result2.FEncryptingKeys = FEncryptingKeys;
		result2.FSigningKeys = FSigningKeys;
		result2.FEncrypt = FEncrypt;
		result2.FSign = FSign;
		result2.FCompress = FCompress;
		result2.FSigned = FSigned;
		result2.FEncrypted = FEncrypted;
		result2.FType = FType;
		result2.FBoundary = FBoundary;
		result2.FBoundaryBuf = FBoundaryBuf;
		result2.FErrors = FErrors;
		result2.FIgnoreHeaderRecipients = FIgnoreHeaderRecipients;
		result2.FIgnoreHeaderSigners = FIgnoreHeaderSigners;
		if (FDecryptedPart != null)
		{
			// Only the decrypted part is cloned deeply, so the two handlers never share it.
			result2.FDecryptedPart = FDecryptedPart.clone_2();
		}
		return result2;
	}

	/**
	 * Fills vars with the parse options for decryptPart and verifyPart, then tests for the signed
	 * form first. For signed content, the decoded part becomes a clone of the first subpart after
	 * verification. For encrypted content, the decoded part is what decryptPart builds from the
	 * second subpart. Otherwise flag 2 is set and false is returned. FSigned can also turn true
	 * while decrypting when handleReaderSignatures reports signatures.
	 */
	public final boolean decodePGPMime(String headerCharset, String bodyCharset, short AOptions, boolean IgnoreHeaderNativeCharset, boolean IgnoreBodyNativeCharset, boolean bActivatePartHandlers, obnorix.PGPMIME.TElMessagePartHandlerPGPMime cls)
	{
		boolean result;
		$SBPGPMIME$$_fpc_nestedvars$34 vars;
		vars = new $SBPGPMIME$$_fpc_nestedvars$34();
		vars.bActivatePartHandlers = bActivatePartHandlers;
		vars.IgnoreBodyNativeCharset = IgnoreBodyNativeCharset;
		vars.BodyCharset = bodyCharset;
		vars.AOptions = AOptions;
		vars.IgnoreHeaderNativeCharset = IgnoreHeaderNativeCharset;
		vars.HeaderCharset = headerCharset;
		vars.$self = this;
		result = false;
		if (isSignedInternal(vars, fElMessagePart))
		{
			FSigned = true;
			FEncrypted = false;
			result = verifyPart(vars, fElMessagePart.getPart(0), fElMessagePart.getPart(1));
			fDecodedPart = fElMessagePart.getPart(0).clone_2();
		}
		else if (isEncryptedInternal(vars, fElMessagePart))
		{
			FSigned = false;
			FEncrypted = true;
			TElMessagePart [] stdVarargTemp10 = new TElMessagePart[] { fDecodedPart };
			result = decryptPart(vars, fElMessagePart.getPart(1), stdVarargTemp10);
			fDecodedPart = stdVarargTemp10[0];
		}
		else
		{
			FErrors |= 2;
		}
		return result;
	}

	public final boolean isEncrypted()
	{
		boolean result;
		result = FEncrypted;
		return result;
	}

	public final boolean isSigned()
	{
		boolean result;
		result = FSigned;
		return result;
	}

	public final void handleReaderEncrypted(EventSender Sender, byte [][] EncryptedFor, boolean IsSymmetricallyEncrypted, boolean IsPasswordProtected)
	{
		// The reader's event is forwarded only when the user bound a handler; this handler is
		// given as sender in place of the reader.
		if (FOnEncrypted.method.method != null)
			FOnEncrypted.invoke(this, EncryptedFor, IsSymmetricallyEncrypted, IsPasswordProtected);
	}

	public final void handleReaderCreateOutputStream(EventSender Sender, String FileName, java.util.Date ModificationTime, TElPGPCreateStreamEventParams StreamParams)
	{
		// Each request truncates the shared stream, so only the last output the reader writes
		// remains. FreeOnFinish is false because the handler owns the stream and reads it after
		// the reader is freed.
		FReaderOutputStream.setLength(0);
		StreamParams.Stream = FReaderOutputStream;
		StreamParams.FreeOnFinish = false;
	}

	public final void handleReaderKeyPassphrase(EventSender Sender, TElPGPCustomSecretKey Key, TSBString Passphrase, TSBBoolean Cancel)
	{
		// With no user handler, Cancel is set true, so the reader stops asking rather than waiting
		// for a passphrase.
		if (FOnKeyPassphrase.method.method == null)
			TSBBoolean.assign(true).fpcDeepCopy(Cancel);
		else
			FOnKeyPassphrase.invoke(this, Key, Passphrase, Cancel);
	}

	public final void handleReaderPassphrase(EventSender Sender, TSBString Passphrase, TSBBoolean Cancel)
	{
		// Same rule for the symmetric passphrase: no user handler means cancel.
		if (FOnPassphrase.method.method == null)
			TSBBoolean.assign(true).fpcDeepCopy(Cancel);
		else
			FOnPassphrase.invoke(this, Passphrase, Cancel);
	}

	public final void handleReaderSignatures(EventSender Sender, TElPGPSignature [] Signatures, TSBPGPSignatureValidity [] Validities)
	{
		TElPGPSignature [] sigs;
		int i;
		TSBPGPSignatureValidity [] vals;
		// The event gets copies of both arrays, so a user handler that changes them cannot alter
		// the validities checked below. A null input gives an empty array. FSigned is set true
		// whenever signatures are reported, also during decryption.
		vals = new TSBPGPSignatureValidity[(Validities != null ? Validities.length : 0)];
		ArrayHelper.fillArray(vals, 0, TSBPGPSignatureValidity.svValid);
		sigs = new TElPGPSignature[(Signatures != null ? Signatures.length : 0)];
		ArrayHelper.copyArray(Signatures, sigs);
		ArrayHelper.copyArray(Validities, vals);
		FSigned = true;
		if (FOnSignatures.method.method != null)
			FOnSignatures.invoke(this, sigs, vals);
		i = 0;
		while (i <= (vals.length - 1))
		{
			// validity ordinal 1 sets flag 4, ordinals 2 and 3 set flag 8
			if (vals[i].fpcOrdinal() == 1)
				FErrors |= 4;
			else if ((vals[i].fpcOrdinal() == 2) || (vals[i].fpcOrdinal() == 3))
				FErrors |= 8;
			i++;
		}
	}

	public final void handleReaderSigned(EventSender Sender, byte [][] SignedBy, TSBPGPSignatureType SignatureType)
	{
		// Forwarded only when bound, with this handler as the sender.
		if (FOnSigned.method.method != null)
			FOnSigned.invoke(this, SignedBy, SignatureType);
	}

	public final void handleWriterKeyPassphrase(EventSender Sender, TElPGPCustomSecretKey Key, TSBString Passphrase, TSBBoolean Cancel)
	{
		// The writer path follows the reader path: no user handler cancels the key passphrase
		// request.
		if (FOnKeyPassphrase.method.method == null)
			TSBBoolean.assign(true).fpcDeepCopy(Cancel);
		else
			FOnKeyPassphrase.invoke(this, Key, Passphrase, Cancel);
	}

	public final void setArmorHeaders(TElStringList value)
	{
		// The values are copied into the owned list, so later changes to value do not reach the
		// handler.
		FArmorHeaders.assign(value);
	}

	public void setCompress(boolean value)
	{
		FCompress = value;
	}

	public void setCompressionAlgorithm(int value)
	{
		FCompressionAlgorithm = value;
	}

	public void setCompressionLevel(int value)
	{
		FCompressionLevel = value;
	}

	public final void setDecryptingKeys(TElPGPKeyring value)
	{
		FDecryptingKeys = value;
	}

	public void setEncrypt(boolean value)
	{
		FEncrypt = value;
	}

	public final void setEncryptingKeys(TElPGPKeyring value)
	{
		FEncryptingKeys = value;
	}

	public void setEncryptionType(TSBPGPEncryptionType value)
	{
		FEncryptionType = value;
	}

	/**
	 * Provides textual description for the error codes for this handler.
	 */
	@Override
	public void setError()
	{
		// Rebuilds fErrorText from FErrors by trying each errcode from 256 down to 1 and appending
		// the text for each flag whose bits are all set. Values that are not listed, such as 3,
		// match nothing. Texts appear from the highest flag to the lowest. Example: FErrors 48
		// gives " Sender's key not found. Recipient's key not found." and FErrors 0 leaves it
		// empty.
		fErrorText = "";
		int errcode = 257;
		do
		{
			errcode--;
			if (errcode != (FErrors & errcode))
			{
				continue;
			}
			switch ((int)errcode)
			{
				case 1 : 
					String [] stdVarargTemp0 = new String[1];
					ArrayHelper.initStringArray(stdVarargTemp0, 0);
					stdVarargTemp0[0] = fErrorText;
					ArrayHelper.concatPair(stdVarargTemp0, stdVarargTemp0[0], " Unknown error.");
					fErrorText = stdVarargTemp0[0];
					break;
				case 2 : 
					String [] stdVarargTemp1 = new String[1];
					ArrayHelper.initStringArray(stdVarargTemp1, 0);
					stdVarargTemp1[0] = fErrorText;
					ArrayHelper.concatPair(stdVarargTemp1, stdVarargTemp1[0], " PGP part not found.");
					fErrorText = stdVarargTemp1[0];
					break;
				case 4 : 
					String [] stdVarargTemp2 = new String[1];
					ArrayHelper.initStringArray(stdVarargTemp2, 0);
					stdVarargTemp2[0] = fErrorText;
					ArrayHelper.concatPair(stdVarargTemp2, stdVarargTemp2[0], " Invalid signature.");
					fErrorText = stdVarargTemp2[0];
					break;
				case 8 : 
					String [] stdVarargTemp3 = new String[1];
					ArrayHelper.initStringArray(stdVarargTemp3, 0);
					stdVarargTemp3[0] = fErrorText;
					ArrayHelper.concatPair(stdVarargTemp3, stdVarargTemp3[0], " Some signatures can not be verified. ");
					fErrorText = stdVarargTemp3[0];
					break;
				case 16 : 
					String [] stdVarargTemp4 = new String[1];
					ArrayHelper.initStringArray(stdVarargTemp4, 0);
					stdVarargTemp4[0] = fErrorText;
					ArrayHelper.concatPair(stdVarargTemp4, stdVarargTemp4[0], " Recipient's key not found.");
					fErrorText = stdVarargTemp4[0];
					break;
				case 32 : 
					String [] stdVarargTemp5 = new String[1];
					ArrayHelper.initStringArray(stdVarargTemp5, 0);
					stdVarargTemp5[0] = fErrorText;
					ArrayHelper.concatPair(stdVarargTemp5, stdVarargTemp5[0], " Sender's key not found.");
					fErrorText = stdVarargTemp5[0];
					break;
				case 64 : 
					String [] stdVarargTemp6 = new String[1];
					ArrayHelper.initStringArray(stdVarargTemp6, 0);
					stdVarargTemp6[0] = fErrorText;
					ArrayHelper.concatPair(stdVarargTemp6, stdVarargTemp6[0], " No recipients.");
					fErrorText = stdVarargTemp6[0];
					break;
				case 128 : 
					String [] stdVarargTemp7 = new String[1];
					ArrayHelper.initStringArray(stdVarargTemp7, 0);
					stdVarargTemp7[0] = fErrorText;
					ArrayHelper.concatPair(stdVarargTemp7, stdVarargTemp7[0], " No signers.");
					fErrorText = stdVarargTemp7[0];
					break;
				case 256 : 
					String [] stdVarargTemp8 = new String[1];
					ArrayHelper.initStringArray(stdVarargTemp8, 0);
					stdVarargTemp8[0] = fErrorText;
					ArrayHelper.concatPair(stdVarargTemp8, stdVarargTemp8[0], " Action (encryption/signing) not selected.");
					fErrorText = stdVarargTemp8[0];
					break;
			}
		} while (!(errcode <= 1));
	}

	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}

	public void setIgnoreHeaderRecipients(boolean value)
	{
		FIgnoreHeaderRecipients = value;
	}

	public void setIgnoreHeaderSigners(boolean value)
	{
		FIgnoreHeaderSigners = value;
	}

	public void setOnEncrypted(TSBPGPEncryptedEvent value)
	{
		// The stored event is overwritten from value, which therefore must not be null; the same
		// holds for the other event setters.
		value.fpcDeepCopy(FOnEncrypted);
	}

	public void setOnEncryptingKeyNotFound(TSBPGPKeyNotFoundEvent value)
	{
		value.fpcDeepCopy(FOnEncryptingKeyNotFound);
	}

	public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent value)
	{
		value.fpcDeepCopy(FOnKeyPassphrase);
	}

	public void setOnPassphrase(TSBPGPPassphraseEvent value)
	{
		value.fpcDeepCopy(FOnPassphrase);
	}

	public void setOnSignatures(TSBPGPSignaturesEvent value)
	{
		value.fpcDeepCopy(FOnSignatures);
	}

	public void setOnSigned(TSBPGPSignedEvent value)
	{
		value.fpcDeepCopy(FOnSigned);
	}

	public void setOnSigningKeyNotFound(TSBPGPKeyNotFoundEvent value)
	{
		value.fpcDeepCopy(FOnSigningKeyNotFound);
	}

	public final void setPassphrases(TElStringList value)
	{
		// Copied into the owned list, which encryptInternal later copies into the writer.
		FPassphrases.assign(value);
	}

	public void setProtection(TSBPGPProtectionType value)
	{
		FProtection = value;
	}

	public void setSign(boolean value)
	{
		FSign = value;
	}

	public final void setSigningKeys(TElPGPKeyring value)
	{
		FSigningKeys = value;
	}

	public void setSymmetricKeyAlgorithm(int value)
	{
		FSymmetricKeyAlgorithm = value;
	}

	public void setUseNewFeatures(boolean value)
	{
		FUseNewFeatures = value;
	}

	public void setUseOldPackets(boolean value)
	{
		FUseOldPackets = value;
	}

	public final void setVerifyingKeys(TElPGPKeyring value)
	{
		FVerifyingKeys = value;
	}

	// passes a checked exception on without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
