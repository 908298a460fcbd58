package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.OutputStream;
import java.io.Serializable;

import app.signing.NameValuePairList;
import app.signing.MailAddressStore;
import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.CodeUtils;
import app.signing.MailAddressEntry;
import app.signing.EncryptionSettings;
import app.signing.FileEntryList;
import app.signing.MailWriterEvents;
import app.signing.FileEntry;
import app.signing.LicenseChecker;
import app.signing.LockableList;
import app.signing.MailMessageFields;
import app.signing.MailWriterCore;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.TElMemoryStream;

/**
 * MIME message writer and signer/encryptor.
 */
public class MailWriter implements Serializable, MailWriterEvents, SupercoreListener 
{
    /**
     * Automatic encoding
     */
    public static final int meAuto = 0;
    /**
     * 8-bit encoding
     */
    public static final int me8bit = 1;
    /**
     * BASE64 encoding
     */
    public static final int meBase64 = 2;
    /**
     * Quoted-Printable encoding
     */
    public static final int meQuotedPrintable = 3;

    /**
     * Not read or written anywhere in this class.
     */
    private transient String cachedLicense = null;
    
    private MailWriterCore mailCore = null;
    /**
     * Shared with the core as its lock object. Created once per instance in the constructor.
     */
    private Object lock = null;
    /**
     * Transient, so a deserialized instance has no listener until one is added again.
     */
    private transient MailWriterEventListener eventListener = null;
    private boolean initialized = false;
    private String runtimeLicense;
    private Context context;
    
	/**
	 * MailWriter constructor.
	 *
	 * Instantiates and sets up the component
	 */
	public MailWriter() {
		this(null, null);
	}

	// Checks the runtime key; with a context, a failed check shows the evaluation notice instead of throwing.
	private void checkLicense() {
	   	try {
    		LicenseChecker.checkRuntimeKey(300, MailWriter.class, runtimeLicense);
    		
    	} catch (RuntimeException ec) {
    	   	Log.e("ObnoRix 2024", ec.getMessage());
    	   	// Failures always propagate when there is no context, or when the message contains
    	   	// either of these codes. Only other failures fall back to the notice.
    	   	if (context == null || ec.getMessage().contains("code: N")
    				|| ec.getMessage().contains("code: O"))
    	   		throw ec;
    	  		
    	   	showEvaluationDialog("ObnoRix 2024 (MailWriter component).\r\n" +
					"This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
			
			// Set here because the notice path returns normally, and the callers only set it after
			// a successful return.
			initialized = true;
		} finally {
	   		// Cleared on every path, so any later check on this instance has no context and
	   		// rethrows instead of showing the notice again.
	   		context = null;
		}
    }
	
	/**
	 * Attaches a byte array to the message.
	 */
	public int attachBytes(byte[] fileData) throws ObnoRixException {
        try {
    		// The key check runs once per instance, before the first operation. If it throws,
    		// initialized stays false and the next call checks again. Property getters and setters
    		// skip the check.
    		if (!initialized) {
    			checkLicense();
    			initialized = true;
    			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    		}
    		
    		MailMessageFields message = mailCore.mailMessage;
    		
    		FileEntry entry = new FileEntry();
    		entry.payload = ValueUtils.cloneBytes(fileData);
    		// The returned value is the index that appendItem gives the new part.
    		int idx = message.parts.appendItem(entry);
    		
    		return idx;
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * Attaches image data to the message.
	 */
	public int attachImage(String contentId, byte[] image) throws ObnoRixException {
        try {
    		if (!initialized) {
    			checkLicense();
    			initialized = true;
    			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    		}
    		
    		MailMessageFields message = mailCore.mailMessage;
    		
    		FileEntry entry = new FileEntry(0);
    		// The content id is kept in the entry's comment field.
    		entry.comment = contentId;
    		entry.payload = ValueUtils.cloneBytes(image);
    		// The offset holds the image length, or 0 for a null image.
    		entry.offset = image != null ? image.length : 0;
    		entry.setNames("image");
    		int idx = message.parts.appendItem(entry);
    		
    		return idx;
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * Fires the Error event.
	 */
	public void fireError(int errorCode, String description) {
		if(this.eventListener != null) {
			MailWriterErrorEvent event = new MailWriterErrorEvent(this);
			event.errorCode = errorCode;
			event.description = description;
			try {
				this.eventListener.error(event);
			} catch (Throwable t) {
				OperationException ec = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				mailCore.reportError(ec);
			}
		}
	}
	
	/**
	 * Computes signatures for the message.
	 * 
	 * This event is fired when MailWriter needs an external signature. The result
	 * is returned in the SignedData parameter.
	 */
	@Override
	public void fireExternalSign(String OperationID, String HashAlgorithm,
			String Pars, String Data, String[] SignedData) {
		if(this.eventListener != null) {
			MailWriterExternalSignEvent event = new MailWriterExternalSignEvent(this);
			event.operationId = OperationID;
			event.hashAlgorithm = HashAlgorithm;
			event.pars = Pars;
			event.data = Data;
			event.signedData = SignedData[0];
			try {
				this.eventListener.externalSign(event);
			} catch (Throwable t) {
				OperationException ec = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
				MailWriterErrorEvent eventError = new MailWriterErrorEvent(this);
				eventError.errorCode = ec.code;
				eventError.description = ec.getMessage();
				// The Error handler is called outside any try. If it throws, reportError and the
				// write-back below are skipped.
				eventListener.error(eventError);
				mailCore.reportError(ec);
			}
			
			// This also runs after a handler failure that was reported, so the array gets whatever
			// signedData the event holds at that point.
			SignedData[0] = event.signedData;
		}
	}
	
	/**
	 * Notifies the application about events during processing
	 */
	public void fireNotification(String EventID, String EventParam) {
		if(this.eventListener != null) {
			MailWriterNotificationEvent event = new MailWriterNotificationEvent(this);
			event.eventID = EventID;
			event.eventParam = EventParam;
			try {
				this.eventListener.notification(event);
			} catch (Throwable t) {
				OperationException ec = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				MailWriterErrorEvent eventError = new MailWriterErrorEvent(this);
				eventError.errorCode = ec.code;
				eventError.description = ec.getMessage();
				eventListener.error(eventError);
				mailCore.reportError(ec);
			}
		}
	}
	
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if(this.eventListener != null) {
			MailWriterSupercoreInterceptEvent event = new MailWriterSupercoreInterceptEvent(this);
			event.opId = opId;
			event.id = id;
			event.obj = obj;
			try {
				this.eventListener.supercoreIntercept(event);
			} catch (Throwable t) {
				OperationException ec = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				MailWriterErrorEvent eventError = new MailWriterErrorEvent(this);
				eventError.errorCode = ec.code;
				eventError.description = ec.getMessage();
				eventListener.error(eventError);
				mailCore.reportError(ec);
			}
		}
	}
	
	/**
	 * Encoding used for attachments.
	 */
	public int getAttachEncoding() {
		return mailCore.bodyEncoding;
	}
	
	/**
	 * Attachments.
	 * 
	 * Contains the list of message attachments.
	 */
	public MailAttachmentList getAttachments() {
		// The returned list wraps the core's own parts list rather than a separate one.
		return new MailAttachmentList(this.mailCore.mailMessage.parts, false);
	}
	
	/**
	 * Bcc.
	 * 
	 * Bcc address list.
	 */
	public MailAddressList getBcc() {
		return new MailAddressList(this.mailCore.mailMessage.bcc, false);
	}
	
	/**
	 * Cc.
	 * 
	 * Cc address list.
	 */
	public MailAddressList getCc() {
		return new MailAddressList(this.mailCore.mailMessage.cc, false);
	}
	
	/**
	 * Defines the charset for text parts and attachments.
	 */
	public String getCharset() {
		return mailCore.charset;
	}
	
	/**
	 * Encryption certificates.
	 * 
	 * List of certificates used to encrypt the message.
	 */
	public CertificateList getEncryptionCertificates() {
		return new CertificateList(this.mailCore.encryptCerts, false);
	}
	
	/**
	 * External cryptographic settings.
	 */
	public ExternalCrypto getExternalCrypto() {
		ExternalCryptoData handlerSettings = this.mailCore.signingOptions;
		// Null when the core has no signing options.
		return handlerSettings != null ? new ExternalCrypto(handlerSettings) : null;
	}
	
	/**
	 * From.
	 * 
	 * From address list.
	 */
	public MailAddressList getFrom() {
		return new MailAddressList(this.mailCore.mailMessage.from, false);
	}
	
	/**
	 * Defines the encoding scheme to use when encoding the message headers.
	 */
	public int getHeaderEncoding() {
		return mailCore.headerEncoding;
	}
	
	/**
	 * Software signature used in the mailer header.
	 */
	public String getMailer() {
		return mailCore.xMailer;
	}
	
	/**
	 * Mail message.
	 * 
	 * Represents the MailMessage that is being processed by the component.
	 */
	public MailMessage getMessage() {
		MailMessageFields msg = this.mailCore.mailMessage;
		// Null when the core has no message.
		return msg != null ? new MailMessage(msg) : null;
	}
	
	/**
	 * A set of other headers for the message.
	 */
	public StringNameValuePairList getOtherHeaders() {
		return new StringNameValuePairList(this.mailCore.mailMessage.headers, false);
	}
	
	/**
	 * Predefined mixed content profile.
	 */
	public String getProfile() {
		return mailCore.messageSuffix;
	}
	
	/**
	 * Reply-to.
	 * 
	 * Reply-to address list.
	 */
	public MailAddressList getReplyTo() {
		return new MailAddressList(this.mailCore.mailMessage.replyTo, false);
	}
	
	/**
	 * Security settings of the output message and signing operations.
	 */
	public MailSecuritySettings getSecuritySettings() {
		EncryptionSettings securityOptions = this.mailCore.securityOptions;
		return securityOptions != null ? new MailSecuritySettings(securityOptions) : null;
	}
	
	/**
	 * Send-to.
	 * 
	 * Recipient address list.
	 */
	public MailAddressList getSendTo() {
		return new MailAddressList(this.mailCore.mailMessage.sendTo, false);
	}
	
	/**
	 * Sender address.
	 */
	public MailAddress getSender() {
		MailAddressEntry reporter = this.mailCore.mailMessage.sender;
		return reporter != null ? new MailAddress(reporter) : null;
	}
	
	/**
	 * Certificate for signing messages.
	 */
	public Certificate getSigningCertificate() {
		CertificateSpec data = this.mailCore.signingCert;
		return data != null ? new Certificate(data) : null;
	}
	
	/**
	 * Certificates for signing chain.
	 * 
	 * List of additional certificates that should be used
	 * to form a signing chain along with the signing certificate.
	 */
	public CertificateList getSigningChain() {
		return new CertificateList(this.mailCore.extraCerts, false);
	}
	
	/**
	 * Defines the encoding scheme to use for encoding the message body parts.
	 */
	public int getTextEncoding() {
		return mailCore.transferEncoding;
	}
	
	/**
	 * Defines whether the component is operating in FIPS-compliant mode.
	 */
	public boolean isFIPSMode() {
		return this.mailCore.fipsMode;
	}
	
	/**
	 * Resets the component to the default state.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
    		if (!initialized) {
    			checkLicense();
    			initialized = true;
    			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    		}
    		
    		this.mailCore.reset();
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * Assembles and returns the message as a byte array.
	 */
	public byte[] saveToBytes() {
		try {
			try {
	    		if (!initialized) {
	    			checkLicense();
	    			initialized = true;
	    			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	    		}
	    		
	    		// Every failure from writing or converting is caught and held. It is thrown only
	    		// after the stream work is over.
	    		MailWriterCore core = this.mailCore;
	    		TElMemoryStream stream = new TElMemoryStream();
	    		Throwable failure = null;
	    		byte[] bytes = null;
	    		try {
	    			core.writeToStream(stream);
	    			bytes = CodeUtils.streamToBytes(stream);
	    		} catch (Throwable t) {
	    			failure = t;
	    		}
	    		if (failure != null) {
	    			throw failure;
	    		}
	    		return bytes;
	        } catch (OperationException backendExcept) {
	            throw new ObnoRixException(backendExcept);
	        }
		} catch (Throwable undeclared) {
			// rethrow lets checked throwables leave a method that declares none.
			throw rethrow(undeclared);
		}
	}
	
	/**
	 * Attachments.
	 * 
	 * Contains the list of message attachments.
	 */
	public void setAttachments(MailAttachmentList newAttachments) {
		MailWriterCore target = mailCore;
		FileEntryList src = newAttachments != null ? (FileEntryList) newAttachments.getBackingList() : null;
		LockableList tgt = target.mailMessage.parts;
		// Assigning a list to itself does nothing. This prevents clearing the target before
		// copying from it.
		if (src != tgt) {
			// copying elements
			if (src == null) {
				// A null argument empties the core's list. The core keeps its own list object and
				// never stores the argument's list.
				tgt.onClear();
				tgt.clearElements();
			} else
				tgt.copyFrom(src);
		}
	}
	
	/**
	 * Bcc.
	 * 
	 * Bcc address list.
	 */
	public void setBcc(MailAddressList newBcc) {
		MailWriterCore target = mailCore;
		MailAddressStore src = newBcc != null ? (MailAddressStore) newBcc.getBackingList() : null;
		LockableList tgt = target.mailMessage.bcc;
		if (src != tgt) {
			// copying elements
			if (src == null) {
				tgt.onClear();
				tgt.clearElements();
			} else
				tgt.copyFrom(src);
		}
	}
	
	/**
	 * Cc.
	 * 
	 * Cc address list.
	 */
	public void setCc(MailAddressList newCc) {
		MailWriterCore target = mailCore;
		MailAddressStore src = newCc != null ? (MailAddressStore) newCc.getBackingList() : null;
		LockableList tgt = target.mailMessage.cc;
		if (src != tgt) {
			// copying elements
			if (src == null) {
				tgt.onClear();
				tgt.clearElements();
			} else
				tgt.copyFrom(src);
		}
	}
	
	/**
	 * Encryption certificates.
	 * 
	 * List of certificates used to encrypt the message.
	 */
	public void setEncryptionCertificates(CertificateList newEncryptionCertificates) {
		MailWriterCore target = mailCore;
		CertificateSpecList src = newEncryptionCertificates != null ? (CertificateSpecList) newEncryptionCertificates.getStore() : null;
		CertificateSpecList tgt = target.encryptCerts;
		if (src != tgt) {
			// copying elements
			if (src == null) {
				tgt.onClear();
				tgt.clearElements();
			} else
				tgt.copyFrom(src);
		}
	}
	
	/**
	 * Defines whether the component is operating in FIPS-compliant mode.
	 */
	public void setFIPSMode(boolean newFIPSMode) throws ObnoRixException {
        try {
    		this.mailCore.fipsMode = newFIPSMode;
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * From.
	 * 
	 * From address list.
	 */
	public void setFrom(MailAddressList newFrom) {
		MailWriterCore target = mailCore;
		MailAddressStore src = newFrom != null ? (MailAddressStore) newFrom.getBackingList() : null;
		LockableList tgt = target.mailMessage.from;
		if (src != tgt) {
			// copying elements
			if (src == null) {
				tgt.onClear();
				tgt.clearElements();
			} else
				tgt.copyFrom(src);
		}
	}
	
	/**
	 * Software signature used in the mailer header.
	 */
	public void setMailer(String newMailer) throws ObnoRixException {
        try {
    		mailCore.xMailer = newMailer;
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * Mail message.
	 * 
	 * Represents the MailMessage that is being processed by the component.
	 */
	public void setMessage(MailMessage newMessage) throws ObnoRixException {
        try {
    		MailWriterCore target = this.mailCore;
    		MailMessageFields src = newMessage != null ? newMessage.getDelegate() : null;
    		MailMessageFields tgt = target.mailMessage;
    		if (src != tgt) {
    			// copying elements
    			if (src == null) {
    				// A null message resets the existing core message in place, so getMessage
    				// still returns a wrapper afterwards.
    				tgt.reset();
    			} else
    				tgt.copyFrom(src);
    		}
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * A set of other headers for the message.
	 */
	public void setOtherHeaders(StringNameValuePairList newOtherHeaders) {
		MailWriterCore target = mailCore;
		NameValuePairList src = newOtherHeaders != null ? (NameValuePairList) newOtherHeaders.getStore() : null;
		LockableList tgt = target.mailMessage.headers;
		if (src != tgt) {
			// copying elements
			if (src == null) {
				tgt.onClear();
				tgt.clearElements();
			} else
				tgt.copyFrom(src);
		}
	}
	
	/**
	 * Predefined mixed content profile.
	 */
	public void setProfile(String newProfile) throws ObnoRixException {
        try {
    		mailCore.messageSuffix = newProfile;
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * Reply-to.
	 * 
	 * Reply-to address list.
	 */
	public void setReplyTo(MailAddressList newReplyTo) {
		MailWriterCore target = mailCore;
		MailAddressStore src = newReplyTo != null ? (MailAddressStore) newReplyTo.getBackingList() : null;
		LockableList tgt = target.mailMessage.replyTo;
		if (src != tgt) {
			// copying elements
			if (src == null) {
				tgt.onClear();
				tgt.clearElements();
			} else
				tgt.copyFrom(src);
		}
	}
	
	/**
	 * Send-to.
	 * 
	 * Recipient address list.
	 */
	public void setSendTo(MailAddressList newSendTo) {
		MailWriterCore target = mailCore;
		MailAddressStore src = newSendTo != null ? (MailAddressStore) newSendTo.getBackingList() : null;
		LockableList tgt = target.mailMessage.sendTo;
		if (src != tgt) {
			// copying elements
			if (src == null) {
				tgt.onClear();
				tgt.clearElements();
			} else
				tgt.copyFrom(src);
		}
	}
	
	/**
	 * Sender address.
	 */
	public void setSender(MailAddress newSender) throws ObnoRixException {
        try {
    		MailWriterCore target = this.mailCore;
    		MailAddressEntry src = newSender != null ? newSender.getDelegate() : null;
    		MailAddressEntry tgt = target.mailMessage.sender;
    		if (src != tgt) {
    			// copying elements
    			if (src == null) {
    				// A null sender resets the existing sender in place and does not store null.
    				tgt.reset();
    			} else
    				tgt.copyFrom(src);
    		}
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * Certificate for signing messages.
	 */
	public void setSigningCertificate(Certificate newSigningCertificate) throws ObnoRixException {
        try {
    		MailWriterCore target = this.mailCore;
    		CertificateSpec src = newSigningCertificate != null ? newSigningCertificate.getData() : null;
    		if (src != target.signingCert) {
    			// copying elements
    			target.signingCert = null;
    			if (src != null) {
    				// The new spec has only its certificate cloned from the argument. The
    				// argument's spec object is not stored.
    				CertificateSpec copy = target.signingCert = new CertificateSpec();
    				src.certificate.clone(copy.certificate, true);
    			}
    		}
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * Certificates for signing chain.
	 * 
	 * List of additional certificates that should be used
	 * to form a signing chain along with the signing certificate.
	 */
	public void setSigningChain(CertificateList newSigningChain) {
		MailWriterCore target = mailCore;
		CertificateSpecList src = newSigningChain != null ? (CertificateSpecList) newSigningChain.getStore() : null;
		CertificateSpecList tgt = target.extraCerts;
		if (src != tgt) {
			// copying elements
			if (src == null) {
				tgt.onClear();
				tgt.clearElements();
			} else
				tgt.copyFrom(src);
		}
	}
	
	
	
	/**
	 * MailWriter constructor.
	 *
	 * Instantiates and sets up the component
	 */
	public MailWriter(Context context) {
		this(context, null);
	}
	
	private void showEvaluationDialog(String message) {
		final AlertDialog.Builder builder;
		boolean closeLooper = false;
		
		// The Handler and dialog need a Looper on this thread. A thread without one gets a
		// temporary Looper, and this method blocks until OK is pressed.
		if (Looper.myLooper() == null) {
			closeLooper = true;
			Looper.prepare();
		}
		
		builder = new AlertDialog.Builder(context);
		
		final Handler handler = new Handler();
		// Captured for the click listener, which must only quit a Looper that was prepared here.
		final boolean closeLooperF = closeLooper;
		
		final DialogInterface.OnClickListener ocl =
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						if (closeLooperF) {
							// Ends Looper.loop() below, which lets the blocked caller continue.
							Looper.myLooper().quit();
						}
					}
				});
			}
		};

		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", ocl);

		if (closeLooper) {

			// Posted so the dialog is shown once the loop below is running.
			handler.post(new Runnable() {

				@Override
				public void run() {
					builder.show();
				}
			});

			Looper.loop();

			Log.d("SSL", "Out of looper!");
		} else {
			// On a thread that already has a Looper, the dialog is shown and this method returns
			// without waiting.
			builder.show();
		}
	}
	
	/**
	 * MailWriter constructor.
	 *
	 * Instantiates and sets up the component
	 */
	public MailWriter(Context ctx, String key) {
		this.runtimeLicense = key;
		this.context = ctx;
		NeoOuterLayerEndpoint.connectToSupercore();
		// Sends the key given here to the endpoint, even when it is null.
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		try {
			// Failures to load the native library are ignored here.
			JNIExtractor.loadLib();
		} catch (Exception e) {
		}
		
        try {
			lock = new Object();
		    mailCore = new MailWriterCore(this, lock);
		    // 0 is meAuto. Header and text encodings below also start at 0.
		    mailCore.setBodyEncoding(0);
			mailCore.setCharset("utf-8");
			mailCore.initDefaults();
			mailCore.setHeaderEncoding(0);
			mailCore.clearXMailer("");
			mailCore.clearMessageSuffix("");
			mailCore.setTransferEncoding(0);
		} catch (OperationException t) {
        }
	}
	
	
	/**
	 * MailWriter constructor.
	 *
	 * Instantiates and sets up the component
	 */
	public MailWriter(String key) {
		this(null, key);
	}
    public synchronized void addMailWriterEventListener (MailWriterEventListener listener) {
    	// Only one listener is kept. Adding another one replaces the current one.
    	eventListener = listener;
    }

	/**
	 * Attaches a file to the message.
	 */
	public int attachFile(String filename) throws ObnoRixException
	{
        try {
    		if (!initialized) {
    			checkLicense();
    			initialized = true;
    			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    		}
    		
			return mailCore.addAttachment(filename);
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
	}
	
	/**
	 * Sets or retrieves a configuration setting.
	 *
	 * @param configurationString  
	 */
	public String config(String configurationString) throws ObnoRixException {
        try {
    		if (!initialized) {
    			checkLicense();
    			initialized = true;
    			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    		}
    		
			return mailCore.config(configurationString);
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	/**
	 * Creates a new message and clears the state.
	 */
	public void createNew() throws ObnoRixException {
        try {
    		if (!initialized) {
    			checkLicense();
    			initialized = true;
    			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    		}
    		
    		this.mailCore.clearState();
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * Disposes of the component.
	 *
	 * @throws ObnoRixException
	 */
	public void dispose() throws ObnoRixException
	{
    }
	
	/**
	 * Performs a custom action.
	 *
	 * @param actionId
	 * @param actionParams 
	 */
	public String doAction(String actionId, String actionParams) throws ObnoRixException {
        try {
    		if (!initialized) {
    			checkLicense();
    			initialized = true;
    			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    		}
    		
			return mailCore.doAction(actionId, actionParams);
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	@Override
	public void finalize() throws Throwable
	{
		try {
			// dispose has an empty body, so this only runs the superclass finalizer.
			dispose();
		} finally {
			super.finalize();
		}
	}
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	
	/**
	 * A key that enables the component at run time.
	 */
	public String getRuntimeLicense()
	{
		// With no key set, falls back to the machine key. Lookup failures are ignored, and an
		// empty string is returned when no key is found.
		if ((runtimeLicense == null) || (runtimeLicense.length() <= 0)) {
			try {
				this.runtimeLicense = LicenseChecker.checkMachineKey(300, MailWriter.class, new int[1]);
			} catch (Exception ex) {
			}
			if (runtimeLicense != null)
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		return runtimeLicense == null ? "" : runtimeLicense;
	}
	
	public synchronized void removeMailWriterEventListener(MailWriterEventListener listener) {
		// Clears the single listener whatever argument is passed.
		this.eventListener = null;
	}
	
	/**
	 * Saves the message to a file.
	 */
	public void saveToFile(String filename) throws ObnoRixException {
        try {
    		if (!initialized) {
    			checkLicense();
    			initialized = true;
    			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    		}
    		
			mailCore.writeFile(filename);
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
	}
	
	/**
	 * Saves the message to an output stream.
	 */
	public void saveToStream(OutputStream output) throws ObnoRixException {
        try {
    		if (!initialized) {
    			checkLicense();
    			initialized = true;
    			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    		}
    		
			mailCore.writeTo(output);
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
	}
	public void setAbout(String about) {
	}
	
	/**
	 * Encoding used for attachments.
	 */
	public void setAttachEncoding(int attachEncoding) throws ObnoRixException {
        try {
    		mailCore.setBodyEncoding(attachEncoding);
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * Defines the charset for text parts and attachments.
	 */
	public void setCharset(String newCharset) throws ObnoRixException {
        try {
    		mailCore.setCharset(newCharset);
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * Defines the encoding scheme to use when encoding the message headers.
	 */
	public void setHeaderEncoding(int newHeaderEncoding) throws ObnoRixException {
        try {
    		mailCore.setHeaderEncoding(newHeaderEncoding);
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }
	
	/**
	 * A key that enables the component at run time.
	 */
	public void setRuntimeLicense(String key)
	{
		// A null or empty key leaves the current key unchanged.
		if ((key != null) && (key.length() > 0)) {
			this.runtimeLicense = key;
			NeoOuterLayerEndpoint.setRtk(key);
		}
    // "-" passes the branch above and is then cleared here. The endpoint gets an empty key.
    if ("-".equals(key)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
	}
	
	/**
	 * Defines the encoding scheme to use for encoding the message body parts.
	 */
	public void setTextEncoding(int newTextEncoding) throws ObnoRixException {
        try {
    		mailCore.setTransferEncoding(newTextEncoding);
        } catch (OperationException backendExcept) {
            throw new ObnoRixException(backendExcept);
        }
    }

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure turns the cast into a no-op, so the original throwable is thrown without
		// wrapping. The return type allows callers to write "throw rethrow(t)".
		throw (T) thrown;
	}
}
