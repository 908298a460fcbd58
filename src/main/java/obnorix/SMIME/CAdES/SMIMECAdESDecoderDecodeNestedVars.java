/*
 * Plain mutable holder of public fields with no behaviour: message part, MIME and Base64 streams,
 * charset options, certificate storages and handler references. Being Copyable, it can be passed
 * by reference and copied.
 */
package obnorix.SMIME.CAdES;

import app.crypto.support.Copyable;

import obnorix.Base.TElCustomCertStorage;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElBase64Stream;
import obnorix.MIME.TElMessagePart;

final class SMIMECAdESDecoderDecodeNestedVars extends Copyable
{
	public SMIMECAdESDecoderDecodeNestedVars() {
		// Both slots start null. addCertificate in this package writes only slot 0 of an array it
		// is given.
		CertStorages = new TElCustomCertStorage[2];
	}

	/**
	 * Each $hidden field has the same type as the plain field of the same name without the prefix,
	 * so the holder keeps two independent copies.
	 */
	public boolean $hiddenbIsCertStorages;
	public byte[] $hiddenTmp;
	public TElMessagePart $hiddenfElMessagePart;
	public TAnsiStringMIMEStream $hiddenmsgBody;
	public TAnsiStringMIMEStream $hiddenmsgBody64;
	public TElBase64Stream $hiddensmBase64Encoder;
	public TElMessagePartHandlerSMimeCAdES $self;
	public short AOptions;
	public String BodyCharset;
	public String HeaderCharset;
	public boolean IgnoreBodyNativeCharset;
	public boolean IgnoreHeaderNativeCharset;
	public TElMessagePartHandlerSMimeCAdES RootHandler;
	public byte[] Tmp;
	public boolean bActivatePartHandlers;
	public boolean bIsCertStorages;
	public TElMessagePart fElMessagePart;
	public TAnsiStringMIMEStream msgBody;
	public TAnsiStringMIMEStream msgBody64;
	public TElBase64Stream smBase64Encoder;
	public TElCustomCertStorage[] CertStorages;
}
