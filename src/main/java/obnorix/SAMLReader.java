/*
 * Reads SAML messages by delegating to a SamlMessageProcessor engine built in the constructor,
 * which also makes this object the engine's callback target. Each engine operation runs a one-time
 * license check on its first call, then calls the engine and rewraps OperationException as
 * ObnoRixException. Getters wrap the engine's current fields in new wrapper objects and return
 * null where a field is null. Setters write engine fields directly. The fire callbacks build event
 * objects for the single registered listener and copy any answer back through one-element arrays.
 * They report handler failures to the listener's error method and to the engine.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;

import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.CryptoEventListener;
import app.signing.KeyMaterialRecord;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.SamlIdParser;
import app.signing.SamlIdentifierData;
import app.signing.SamlMessageProcessor;
import app.signing.SupercoreListener;

public class SAMLReader implements Serializable, CryptoEventListener, SupercoreListener {

	private transient String licenseInfo = null;

	/**
	 * Only one listener is kept. It is transient, so a deserialized reader has none until one is
	 * added, and every fire method does nothing while it is null.
	 */
	private transient SAMLReaderEventListener eventListener = null;

	/**
	 * Created in the constructor with this reader as its callback target; getters and setters read
	 * and write its fields directly, without locking.
	 */
	private SamlMessageProcessor engine = null;
	/**
	 * Passed to the engine at construction; this class never locks on it itself.
	 */
	private Object engineLock = null;
	/**
	 * License key given to LicenseChecker and pushed to NeoOuterLayerEndpoint; it may be null, and
	 * getRuntimeLicense fills it from the machine key when it is empty.
	 */
	private String runtimeKey;

	/**
	 * Replaces any listener added earlier instead of keeping a second one.
	 */
	public synchronized void addSAMLReaderEventListener(SAMLReaderEventListener listener) {
		eventListener = listener;
	}

	/**
	 * Passes the configuration string to the engine and returns whatever the engine reports for
	 * it.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			// First-use gate repeated in every engine operation: check the license once, then push
			// the current key to the endpoint again, since setRuntimeLicense may have changed it
			// after construction. The flag stays false when checkLicense throws, so the check runs
			// again on the next call.
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
			}

			return engine.getConfig(configurationString);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Parses both identifiers into SamlIdentifierData and compares them with equals; engine state
	 * is not read or changed.
	 */
	public boolean compareIDs(String n1, String n2) {
		try {
			try {
				if (!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
				}
				SamlIdentifierData id1 = new SamlIdentifierData();
				SamlIdentifierData id2 = new SamlIdentifierData();
				SamlIdParser.parse(n1, id1);
				SamlIdParser.parse(n2, id2);
				return id1.equals(id2);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch (Throwable t) {
			// Rethrows ObnoRixException and any other failure unchecked, because this method
			// declares no exceptions.
			throw sneakyThrow(t);
		}
	}

	public void dispose() throws ObnoRixException {
		// nothing to release
	}

	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
			}

			return engine.performAction(actionID, actionParams);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Runs the superclass finalizer even when dispose throws.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Checks the runtime key against the constant 0x313 and this class. Suppose a failure's
	 * message contains neither "code: N" nor "code: O" and a context is present: the evaluation
	 * dialog is shown and the reader carries on. Any other failure reaches the caller. The finally
	 * block clears context on every outcome, so the dialog can only appear during the first check,
	 * and a later failing check rethrows.
	 */
	private void checkLicense() {
		try
	    {
			LicenseChecker.checkRuntimeKey(0x313, SAMLReader.class, this.runtimeKey);
	    }
	    catch (RuntimeException e) {
	        Log.e("ObnoRix 2024",e.getMessage());

	        // Example: a message containing "code: O" is rethrown even with a context; a message
	        // with any other code and a non-null context shows the dialog instead.
	        if ((context!=null) && !( (e.getMessage().contains("code: N") || (e.getMessage().contains("code: O")) ))) {
	            // Otherwise show the dialog.
	            showEvaluationDialog("ObnoRix 2024 (SAMLReader component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
	            // Marks the reader usable, so later calls skip the check even though the license
	            // check failed.
	            initialized = true;
	            return;
	        }

	        throw e;

	    } finally { context = null; }

	} /* CheckLicense */

	/**
	 * Copies the engine's skipThis choice into the event, lets the handler change it, and writes
	 * the event's value back to skipThis[0], which is how the answer reaches the engine. A handler
	 * exception becomes an OperationException, goes to the error handler and is recorded on the
	 * engine, and the copy-back still runs. An exception thrown by the error handler itself is not
	 * caught and skips the recording and copy-back.
	 */
	@Override
	public void fireEncrypted(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean[] skipThis) {
		if (eventListener != null) {
			SAMLReaderEncryptedEvent event = new SAMLReaderEncryptedEvent(this);
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.needCredential = needCredential;
			event.skipThis = skipThis[0];
			try {
				eventListener.encrypted(event);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Encrypted event handler: ")));
				SAMLReaderErrorEvent errorEvent = new SAMLReaderErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.recordException(ex);
			}
			skipThis[0] = event.skipThis;
		}
	}

	/**
	 * A failing error handler is only recorded on the engine and not reported to the error
	 * handler, which would run the same failing code again.
	 */
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {
			SAMLReaderErrorEvent event = new SAMLReaderErrorEvent(this);
			event.errorCode = errorCode;
			event.description = description;
			try {
				eventListener.error(event);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				engine.recordException(ex);
			}
		}
	}

	/**
	 * Handler failures take the same path as in the other fire methods: error event first, then
	 * recording on the engine.
	 */
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) {
			SAMLReaderNotificationEvent event = new SAMLReaderNotificationEvent(this);
			event.eventID = eventID;
			event.eventParam = eventParam;
			try {
				eventListener.notification(event);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				SAMLReaderErrorEvent errorEvent = new SAMLReaderErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.recordException(ex);
			}
		}
	}

	/**
	 * validate[0] is input and output: the handler sees it as event.validate, and its change is
	 * written back after the call, also when the handler threw.
	 */
	@Override
	public void fireSignatureFound(int scope, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validate) {
		if (eventListener != null) {
			SAMLReaderSignatureFoundEvent event = new SAMLReaderSignatureFoundEvent(this);
			event.scope = scope;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.certFound = certFound;
			event.validate = validate[0];
			try {
				eventListener.signatureFound(event);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
				SAMLReaderErrorEvent errorEvent = new SAMLReaderErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.recordException(ex);
			}
			validate[0] = event.validate;
		}
	}

	/**
	 * Same in-out pattern with an int: validationResult[0] is offered to the handler and then
	 * replaced by event.validationResult.
	 */
	@Override
	public void fireSignatureValidated(int scope, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int[] validationResult) {
		if (eventListener != null) {
			SAMLReaderSignatureValidatedEvent event = new SAMLReaderSignatureValidatedEvent(this);
			event.scope = scope;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.validationResult = validationResult[0];
			try {
				eventListener.signatureValidated(event);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
				SAMLReaderErrorEvent errorEvent = new SAMLReaderErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.recordException(ex);
			}
			validationResult[0] = event.validationResult;
		}
	}

	/**
	 * Passes the operation id, identifier and object through unchanged; nothing is copied back.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			SAMLReaderSupercoreInterceptEvent event = new SAMLReaderSupercoreInterceptEvent(this);
			event.opId = opId;
			event.id = id;
			event.obj = obj;
			try {
				eventListener.supercoreIntercept(event);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				SAMLReaderErrorEvent errorEvent = new SAMLReaderErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.recordException(ex);
			}
		}
	}

	/**
	 * Each call builds a new wrapper around the engine's data, or returns null when there is none;
	 * the other single-object getters follow the same pattern.
	 */
	public SAMLArtifact getArtifact() {
		return engine.artifactInfo != null ? new SAMLArtifact(engine.artifactInfo): null;
	}

	/**
	 * Returns the engine's string field as it is, which may be null.
	 */
	public String getArtifactResolveQuery() {
		return engine.artifact;
	}

	public int getAssertionCount() {
		return engine.assertionCount;
	}

	/**
	 * List getters always return a list object, even when the engine's alias field is null; only
	 * getCertificates passes false as the second argument.
	 */
	public SAMLAttributeList getAttributes() {
		return new SAMLAttributeList(engine.attributesAlias, true);
	}

	public SAMLAuthnQuery getAuthnQuery() {
		return engine.authnQueryInfo != null ? new SAMLAuthnQuery(engine.authnQueryInfo): null;
	}

	public SAMLAuthnRequest getAuthnRequest() {
		return engine.authnRequestInfo != null ? new SAMLAuthnRequest(engine.authnRequestInfo): null;
	}

	public SAMLAuthzDecisionQuery getAuthzDecisionQuery() {
		return engine.authzDecisionInfo != null ? new SAMLAuthzDecisionQuery(engine.authzDecisionInfo): null;
	}

	public SAMLBinding getBinding() {
		return engine.bindingInfo != null ? new SAMLBinding(engine.bindingInfo): null;
	}

	public CryptoKey getBindingKey() {
		return engine.keyMaterialHolder != null ? new CryptoKey(engine.keyMaterialHolder): null;
	}

	public CertificateList getCertificates() {
		return new CertificateList(engine.certificatesAlias, false);
	}

	public SAMLConditionList getConditions() {
		return new SAMLConditionList(engine.conditionsAlias, true);
	}

	public Certificate getDecryptionCertificate() {
		return engine.encryptionCertHolder != null ? new Certificate(engine.encryptionCertHolder): null;
	}

	/**
	 * Reads the property from the given identifier string with a static helper; the engine takes
	 * no part beyond the shared license gate.
	 */
	public String getIDProp(String id, String name) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
			}

			return SamlIdentifierData.extractNameIdProperty(id, name);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public SAMLLogoutRequest getLogoutRequest() {
		return engine.logoutInfo != null ? new SAMLLogoutRequest(engine.logoutInfo): null;
	}

	public SAMLManageNameIDRequest getManageNameIDRequest() {
		return engine.nameIdManageInfo != null ? new SAMLManageNameIDRequest(engine.nameIdManageInfo): null;
	}

	public SAMLMessage getMessage() {
		return engine.requestInfo != null ? new SAMLMessage(engine.requestInfo): null;
	}

	public SAMLNameIDMappingRequest getNameIDMappingRequest() {
		return engine.nameIdMappingInfo != null ? new SAMLNameIDMappingRequest(engine.nameIdMappingInfo): null;
	}

	public SAMLAssertion getPinnedAssertion() {
		return engine.assertionRefInfo != null ? new SAMLAssertion(engine.assertionRefInfo): null;
	}

	public String getProfile() {
		return engine.profile;
	}

	public ProxySettings getProxy() {
		return engine.relayInfo != null ? new ProxySettings(engine.relayInfo): null;
	}

	public String getReferences() {
		return engine.referenceText;
	}

	public SAMLResponse getResponse() {
		return engine.statusInfo != null ? new SAMLResponse(engine.statusInfo): null;
	}

	public SAMLIDPEntryList getScopingIDPs() {
		return new SAMLIDPEntryList(engine.scopingIdps, true);
	}

	public SAMLSecuritySettings getSecurity() {
		return engine.securitySettings != null ? new SAMLSecuritySettings(engine.securitySettings): null;
	}

	public Certificate getSigningCertificate() {
		return engine.signingCert != null ? new Certificate(engine.signingCert): null;
	}

	public SocketSettings getSocketSettings() {
		return engine.signatureInfo != null ? new SocketSettings(engine.signatureInfo): null;
	}

	public SAMLAssertionStatementList getStatements() {
		return new SAMLAssertionStatementList(engine.assertionRefsAlias, true);
	}

	public SAMLSubjectConfirmationList getSubjectConfirmations() {
		return new SAMLSubjectConfirmationList(engine.subjectConfirmationsAlias, true);
	}

	public TLSSettings getTLSSettings() {
		return engine.keyInfo != null ? new TLSSettings(engine.keyInfo): null;
	}

	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

	public boolean isUseBinding() {
		return engine.isRedirectBinding;
	}

	public boolean isValidateSignatures() {
		return engine.validateSignatures;
	}

	public void open(String messageString) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
			}

			engine.loadFromString(messageString);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Wraps the array in a ByteArrayInputStream; a null array fails in that constructor with
	 * NullPointerException before the engine is reached.
	 */
	public void openBytes(byte[] messageData) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
			}

			engine.loadFromStream(new ByteArrayInputStream(messageData));
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Opens the file itself and closes it in finally, even when loading fails. File and IO errors
	 * and ObnoRixException are rethrown unchecked, since the method declares none.
	 */
	public void openFile(String filePath) {
		try {
			try {
				if (!initialized) {
					checkLicense();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
				}

				InputStream msgStream = new FileInputStream(filePath);
				try {
					engine.loadFromStream(msgStream);
				} finally {
					msgStream.close();
				}
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The stream is read but not closed here; the caller keeps ownership of it.
	 */
	public void openStream(InputStream msgStream) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
			}

			engine.loadFromStream(msgStream);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The index goes to the engine without a range check here.
	 */
	public void pinAssertion(int index) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
			}

			engine.loadAssertion(index);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Ignores its argument and clears whichever listener is set.
	 */
	public synchronized void removeSAMLReaderEventListener(SAMLReaderEventListener listener) {
		eventListener = null;
	}

	/**
	 * Goes through the license gate like the other operations, so a reset can trigger the first
	 * license check.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
			}

			engine.reset5();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The engine gets a fresh KeyMaterialRecord filled by copyFrom, not the caller's record. The
	 * field is cleared first, so a null key, or a key whose holder is null, leaves the engine with
	 * no binding key.
	 */
	public void setBindingKey(CryptoKey aBindingKey) throws ObnoRixException {
		try {
			KeyMaterialRecord newKey = (aBindingKey != null) ? aBindingKey.getHolder() : null;
			engine.keyMaterialHolder = null;
			if (newKey != null) {
				engine.keyMaterialHolder = new KeyMaterialRecord();
				engine.keyMaterialHolder.copyFrom(newKey);
			}
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Compares by reference, so passing the engine's current store again does nothing. A non-null
	 * list is copied into the engine's own certificates list and the alias points there. Null
	 * empties that list and sets the alias to null, so getCertificates then wraps null.
	 */
	public void setCertificates(CertificateList certificates) {
		CertificateSpecList newCerts = (certificates != null) ? (CertificateSpecList) certificates.getStore() : null;
		/* nothing to do when the given list is already the current one */
		if (newCerts != engine.certificatesAlias) {
			if (newCerts != null) {
				engine.certificates.copyFrom(newCerts);
				engine.certificatesAlias = engine.certificates;
			} else {
				engine.certificates.onClear();
				engine.certificates.clearElements();
				engine.certificatesAlias = null;
			}
		}
	}

	/**
	 * Same clear-then-copy pattern as setBindingKey: the engine holds its own CertificateSpec, and
	 * null removes the decryption certificate.
	 */
	public void setDecryptionCertificate(Certificate aDecryptionCertificate) throws ObnoRixException {
		try {
			CertificateSpec newCert = (aDecryptionCertificate != null) ? aDecryptionCertificate.getData() : null;
			engine.encryptionCertHolder = null;
			if (newCert != null) {
				engine.encryptionCertHolder = new CertificateSpec();
				engine.encryptionCertHolder.copyFrom(newCert);
			}
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setFIPSMode(boolean aFIPSMode) throws ObnoRixException {
		try {
			engine.fipsMode = aFIPSMode;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setProfile(String aProfile) throws ObnoRixException {
		try {
			engine.profile = aProfile;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Writes the engine's isRedirectBinding flag, which isUseBinding reads back.
	 */
	public void setUseBinding(boolean aIsRedirectBinding) throws ObnoRixException {
		try {
			engine.isRedirectBinding = aIsRedirectBinding;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setValidateSignatures(boolean aValidateSignatures) throws ObnoRixException {
		try {
			engine.validateSignatures = aValidateSignatures;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The shorter constructors delegate to the two-argument one with null for whatever they omit.
	 */
	public SAMLReader() {
		this (null,null);
	}

	public SAMLReader(String runtimeKey) {
		this(null,runtimeKey);
	}

	/**
	 * Used only by the evaluation dialog; checkLicense sets it to null after the first check.
	 */
	private Context context=null;
	/**
	 * Set after the first successful or tolerated license check; every operation's gate reads it.
	 */
	private boolean initialized = false;
	public SAMLReader(Context context) {
		this(context,null);
	}

	/**
	 * Shows the message in a dialog that cannot be cancelled. On a thread without a Looper it
	 * prepares one, posts the show call through a Handler and runs Looper.loop, blocking until OK
	 * quits that looper. On a thread that already has a Looper it shows the dialog and returns at
	 * once.
	 */
	private void showEvaluationDialog(final String msg) {
        boolean showLooper = false;

        if (Looper.myLooper() == null)
        {
            showLooper = true;
            Looper.prepare();
        }

        // Needs context, which is why checkLicense calls this before its finally block clears the
        // field.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Handler h = new Handler();
        final boolean showLooperInner = showLooper;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (showLooperInner) {
                    Looper.myLooper().quit();
                    Log.d("SSL","Calling Quit()!");
                }
                dialogInterface.dismiss();
                Log.d("SSL","Ok pressed!");
            }
        };
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", listener);

        if ( showLooper ) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            } );

            // Blocks here until the OK listener quits this thread's looper.
            Looper.loop();
            Log.d("SSL","Out of looper!");
        }else builder.show();
    }

    /**
     * Stores the key and context, connects the endpoint and pushes the key before any engine work.
     * A failure to load the native library is ignored. An OperationException while creating,
     * initializing or configuring the engine with an empty string is ignored too.
     */
    public SAMLReader(Context context, String runtimeKey) {
        super();

        String value = runtimeKey;
        this.runtimeKey = value;
        this.context = context;
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
        try {
            JNIExtractor.loadLib();
        } catch (Exception ex) {}
        try {
            engineLock = new Object();
            engine = new SamlMessageProcessor(this, engineLock);
            engine.initialize();
            engine.configure("");
        } catch (OperationException ex) {
            // initialization errors are ignored here
        }
    } /* SAMLReader constructor */

    /**
     * Discards the value; getAbout always returns the shared about text.
     */
    public void setAbout(String about) {
    }

    public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }

    /**
     * A stored non-empty key is returned as it is. Otherwise LicenseChecker is asked for a machine
     * key, which is stored and pushed to the endpoint when it is not null. Example: no key is set
     * and the lookup throws, so the key stays null and an empty string is returned.
     */
    public String getRuntimeLicense() {
        if ((this.runtimeKey != null) && (this.runtimeKey.length() > 0)) {
            return this.runtimeKey;
        }
        try {
            this.runtimeKey = LicenseChecker.checkMachineKey(0x313, SAMLReader.class, new int[1]);
        } catch(Exception ex) { }
        if (this.runtimeKey != null) {
            NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
        }
        return (this.runtimeKey == null) ? "" : this.runtimeKey;
    }

    /**
     * Null is ignored, and so is an empty string. A non-empty value is stored and pushed. The
     * value "-" is first stored that way, then replaced by null, and an empty key is sent to the
     * endpoint.
     */
    public void setRuntimeLicense(String license) {
        if (license != null) {
            if (license.length() > 0) {
                this.runtimeKey = license;
                NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
            }
            if (license.equals("-")) {
                this.runtimeKey = null;
                NeoOuterLayerEndpoint.setRtk("");
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable is thrown unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
