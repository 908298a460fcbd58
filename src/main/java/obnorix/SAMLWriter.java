/*
 * Wraps a SamlRequestBuilder engine in a public API for building SAML messages and assertions. The
 * constructor connects NeoOuterLayerEndpoint, loads the native library, and creates and configures
 * the engine, with this writer as its callback target. Operation methods run the license check on
 * first use, delegate to the engine, its stores or SamlIdFormatter, and rethrow any
 * OperationException wrapped in ObnoRixException. Getters wrap engine fields in new public
 * objects, while setters either fill fresh native instances or load list contents into the
 * engine's own stores. The engine reports back through fireError, fireNotification and
 * fireSupercoreIntercept, which forward to the single registered SAMLWriterEventListener.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Serializable;


import app.signing.ArtifactData;
import app.signing.AttributeCollection;
import app.signing.CertificateData;
import app.signing.CertificateSpecList;
import app.signing.ConditionData;
import app.signing.SamlIdpEntryList;
import app.signing.IdpEntryData;
import app.signing.KeyData;
import app.signing.SAMLIDPEntryData;
import app.signing.LicenseChecker;
import app.signing.SAMLWriterEvents;
import app.signing.OperationException;
import app.signing.SamlIdFormatter;
import app.signing.SamlRequestBuilder;
import app.signing.SAMLAssertionStatementStore;
import app.signing.StatementData;
import app.signing.SubjectConfirmationCollection;
import app.signing.SupercoreListener;

import obnorix.Base.SBStrUtils;

/**
 * Thin facade over SamlRequestBuilder. Every operation method runs the one-time license check
 * before it delegates, and turns OperationException into ObnoRixException. Property getters
 * and setters skip the check and work directly on engine fields.
 */
public class SAMLWriter implements Serializable, SAMLWriterEvents, SupercoreListener {
    private transient String runtimeKey = null;
    /**
     * Engine that every operation and property delegates to; it is assigned only in the
     * constructor.
     */
    private SamlRequestBuilder engine = null;

    /**
     * Monitor object handed to the engine at construction; this class never synchronizes on it
     * itself.
     */
    private Object lock = null;
    /**
     * Transient, so a deserialized writer has no listener until one is added again; the fire
     * methods return early while this is null.
     */
    private transient SAMLWriterEventListener eventListener = null;
    /**
     * Set after the license check passes or the evaluation dialog is shown; until then, each
     * operation method calls checkLicense first.
     */
    private boolean initialized = false;

    /**
     * License string given to LicenseChecker and NeoOuterLayerEndpoint; when it is null or empty,
     * getRuntimeLicense tries checkMachineKey instead.
     */
    private String runtimeLicense;
    /**
     * Needed only to show the evaluation dialog; checkLicense clears it in its finally block, so
     * at most one check can use it.
     */
    private Context context;

    /**
     * Creates a writer with neither a context nor a license string.
     */
    public SAMLWriter() {
        this(null, null);
    }

    /**
     * On failure, the message is logged first. If a context is still held and the message contains
     * neither "code: N" nor "code: O", the evaluation dialog is shown and initialized is set, so
     * later calls skip the check. Any other failure is rethrown to the calling operation.
     */
    private void checkLicense() {
        try {
            // getRuntimeLicense passes the same fixed number 788, so both license calls use one
            // value.
            LicenseChecker.checkRuntimeKey(788, SAMLWriter.class, runtimeLicense);
        } catch (RuntimeException e){
            Log.e("ObnoRix 2024", e.getMessage());

            if (this.context != null && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
                showEvaluationDialog("ObnoRix 2024 (SAMLWriter component).\r\n" +
                        "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
                initialized = true;
            } else {
                throw e;
            }
        } finally {
            // Runs on success and failure alike, so the context is dropped after the first check;
            // any later failing check can only rethrow.
            this.context = null;
        }
    }

    /**
     * With no context, a failed license check here always throws rather than showing the dialog.
     */
    public SAMLWriter(String runtimeLicense) {
        this(null, runtimeLicense);
    }

    /**
     * Creates a writer whose context is used for the evaluation dialog; no license string is set.
     */
    public SAMLWriter(Context context) {
        this(context, null);
    }

    /**
     * Builds a non-cancelable alert whose OK handler does nothing beyond the button's default
     * dismissal.
     */
    private void showEvaluationDialog(String message) {
        // A thread without a Looper cannot create a Handler or show a dialog, so one is prepared
        // here; a thread that already has a looper takes the plain show path.
        boolean needToCallLooperLooper = (Looper.myLooper() == null);

        if (needToCallLooperLooper)
            Looper.prepare();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        // Created after Looper.prepare so it binds to this thread's looper; on a looper-less
        // thread, creating it earlier would throw.
        final Handler handler = new Handler();

        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
            }
        };

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", onClickListener);

        // The show is posted rather than called directly, so it runs inside Looper.loop; that call
        // blocks this thread processing messages and returns only when the looper quits.
        if (needToCallLooperLooper) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        } else
            builder.show();
    }

    /**
     * The other three constructors delegate here. The license string reaches NeoOuterLayerEndpoint
     * before the native library is loaded and before the engine exists.
     */
    public SAMLWriter(Context context, String runtimeLicense) {
        this.runtimeLicense = runtimeLicense;
        this.context = context;

        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

        try {
            JNIExtractor.loadLib();
        } catch (Exception e) {
        }

        try {
            this.lock = new Object();
            // The engine receives this writer, which implements SAMLWriterEvents and
            // SupercoreListener, plus the shared lock; initialize runs before configure is given
            // an empty string.
            this.engine = new SamlRequestBuilder(this, this.lock);
            this.engine.initialize();

            this.engine.configure("");
        } catch (OperationException e) {
        }
    }

    /**
     * super.finalize still runs even if dispose throws.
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
     * Engine callback that builds an error event and passes it to the listener, doing nothing when
     * none is registered. If the listener throws, the throwable is wrapped with a message built by
     * a_2.a and recorded on the engine through recordError, instead of being thrown back to the
     * engine.
     */
    public void fireError(int errorCode, String description) {
        if (eventListener == null) return;
        SAMLWriterErrorEvent event = new SAMLWriterErrorEvent(this);
        event.errorCode = errorCode;
        event.description = description;

        try {
            eventListener.error(event);
        } catch (Throwable e) {
            OperationException exc = new OperationException(e,
                    a_2.a(e, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
            engine.recordError(exc);
        }
    }

    /**
     * Forwards a notification to the listener. If the handler throws, the throwable is wrapped,
     * its code and message are sent to the listener's error method, and then it is recorded on the
     * engine.
     */
    public void fireNotification(String eventID, String eventParam) {
        if (eventListener == null) return;
        SAMLWriterNotificationEvent event = new SAMLWriterNotificationEvent(this);
        event.eventID = eventID;
        event.eventParam = eventParam;

        try {
            eventListener.notification(event);
        } catch (Throwable e) {
            OperationException exc = new OperationException(e,
                    a_2.a(e, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));

            SAMLWriterErrorEvent errorEvent = new SAMLWriterErrorEvent(this);
            errorEvent.errorCode = exc.code;
            errorEvent.description = exc.getMessage();

            eventListener.error(errorEvent);
            engine.recordError(exc);
        }
    }

    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if (eventListener == null) return;
        SAMLWriterSupercoreInterceptEvent event = new SAMLWriterSupercoreInterceptEvent(this);
        event.opId = opId;
        event.id = id;
        event.obj = obj;

        try {
            eventListener.supercoreIntercept(event);
        } catch (Throwable e) {
            OperationException exc = new OperationException(e,
                    a_2.a(e, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));

            SAMLWriterErrorEvent errorEvent = new SAMLWriterErrorEvent(this);
            errorEvent.errorCode = exc.code;
            errorEvent.description = exc.getMessage();

            eventListener.error(errorEvent);
            engine.recordError(exc);
        }
    }

    /**
     * Only one listener is held, so adding a listener replaces any earlier one.
     */
    public synchronized void addSAMLWriterEventListener(
            SAMLWriterEventListener eventListener
    ) {
        this.eventListener = eventListener;
    }

    /**
     * Clears the single listener slot, whichever listener is passed in.
     */
    public synchronized void removeSAMLWriterEventListener(
            SAMLWriterEventListener eventListener
    ) {
        this.eventListener = null;
    }

    // methods
    public int addAttribute(String name, String friendlyName, String nameFormat, String value, int index) throws ObnoRixException {
        // License guard repeated in every operation method. The first call runs checkLicense,
        // marks the writer initialized and pushes the license string to NeoOuterLayerEndpoint
        // again; later calls go straight to the engine. A rethrown license failure leaves
        // initialized false, so the next call checks again.
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The engine takes the index first, ahead of the attribute fields, unlike this
            // method's own parameter order.
            return this.engine.addAttributeValue(index, name, friendlyName, nameFormat, value);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public int addAttributeStatement() throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Returns whatever the engine's addStatement returns; any OperationException arrives
            // as ObnoRixException.
            return this.engine.addStatement();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Declares no checked exception, so failures leave through sneakyThrow; callers still receive
     * an ObnoRixException at run time.
     */
    public int addAuthnStatement(String authnInstant, String sessionIndex, String authnContextClass, String subjectLocality) {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            StatementData statement = new StatementData();
            // This method uses type code 0 and addAuthzDecisionStatement uses 2; only the fields
            // for that type are filled in.
            statement.statementType = 0;
            statement.authnInstant = authnInstant;
            statement.sessionIndex = sessionIndex;
            statement.authnContextClass = authnContextClass;
            statement.subjectLocality = subjectLocality;
            // Added straight to the engine's statement store, the same store that setStatements
            // and beginAssertion work on.
            return this.engine.statementStore.add(statement);
        } catch (OperationException ex) {
            throw sneakyThrow(new ObnoRixException(ex));
        }
    }

    /**
     * Same pattern as addAuthnStatement with type code 2; decision is stored as given, without a
     * range check.
     */
    public int addAuthzDecisionStatement(int decision, String resource, String action, String actionNamespace) {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            StatementData statement = new StatementData();
            statement.statementType = 2;
            statement.resource = resource;
            statement.decision = decision;
            statement.action = action;
            statement.actionNamespace = actionNamespace;
            return this.engine.statementStore.add(statement);
        } catch (OperationException ex) {
            throw sneakyThrow(new ObnoRixException(ex));
        }
    }

    /**
     * Stores a ConditionData directly in the engine's condition store; conditionType is not
     * range-checked here.
     */
    public int addCondition(int conditionType, String data) {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            ConditionData condition = new ConditionData();
            condition.conditionType = conditionType;
            condition.data = data;
            return this.engine.conditionStore.add(condition);
        } catch (OperationException ex) {
            throw sneakyThrow(new ObnoRixException(ex));
        }
    }

    /**
     * Adds an IdpEntryData to the scoping IdP store; the ID argument fills the entry's id field.
     */
    public int addScopingIDP(String loc, String name, String ID) {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            IdpEntryData entry = new IdpEntryData();
            entry.loc = loc;
            entry.name = name;
            entry.id = ID;
            return this.engine.scopingIDPStore.add(entry);
        } catch (OperationException ex) {
            throw sneakyThrow(new ObnoRixException(ex));
        }
    }

    // the last argument is not passed on to the engine
    public int addSubjectConfirmation(String method, String recipient, String NameQualifier, String SPNameQualifier, String address, String subjectID, String spProvidedID, String conf, String reserved) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return this.engine.addSubjectConfirmation(method, recipient, NameQualifier, SPNameQualifier, address, subjectID, spProvidedID, conf);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Starts a fresh assertion by resetting the engine's current assertion and emptying the
     * condition, statement and attribute stores, calling onClear before clearElements on each.
     * Subject confirmations, scoping IdPs and the signing chain are left as they are.
     */
    public void beginAssertion() throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            SamlRequestBuilder engine = this.engine;
            engine.assertion.reset();
            engine.conditionStore.onClear();
            engine.conditionStore.clearElements();
            engine.statementStore.onClear();
            engine.statementStore.clearElements();
            engine.attributeStore.onClear();
            engine.attributeStore.clearElements();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public int completeAssertion() throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Returns the engine's completeAssertion result unchanged.
            return this.engine.completeAssertion();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Passes the whole string to the engine's getConfigValue and returns its answer.
     */
    public String config(String configurationString) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return this.engine.getConfigValue(configurationString);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void createNew(int format) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Hands the format code to the engine's setOutputType without checking it.
            this.engine.setOutputType(format);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void dispose() throws ObnoRixException {
        // nothing to release
    }

    public String doAction(String actionID, String extraParams) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Passes the action ID and extra parameters to the engine's executeAction and returns
            // its string.
            return this.engine.executeAction(actionID, extraParams);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Calls the static SamlIdFormatter.formatID with the arguments in the same order; the license
     * guard still runs first, even though the engine is not used.
     */
    public String formatID(String accountName, String spNameQualifier, String spProvidedID, String nameQualifier, String nameFormat, String IDToFormat) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return SamlIdFormatter.formatID(accountName, spNameQualifier, spProvidedID, nameQualifier, nameFormat, IDToFormat);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Reads the about text without any license check; setAbout below ignores its argument, so this
     * text cannot be changed through the writer.
     */
    public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }

    /**
     * Object getters build a new wrapper around the engine's current object on each call, or
     * return null when the engine field is null; none of them runs the license check.
     */
    public SAMLArtifact getArtifact() {
        return (this.engine.artifact != null) ? new SAMLArtifact(this.engine.artifact) : null;
    }

    public String getArtifactResolveQuery() {
        return this.engine.artifactResolveQuery;
    }

    public SAMLAssertion getAssertion() {
        return (this.engine.assertion != null) ? new SAMLAssertion(this.engine.assertion) : null;
    }

    /**
     * Counts the engine's assertions collection and returns 0 when that collection is null.
     */
    public int getAssertionCount() {
        return (this.engine.assertions != null) ? this.engine.assertions.getCount() : 0;
    }

    public SAMLAttributeList getAttributes() {
        // List getters return a new wrapper around the engine's list field on every call, with no
        // null test on that field.
        return new SAMLAttributeList(this.engine.attributes, false);
    }

    public SAMLAuthnQuery getAuthnQuery() {
        return (this.engine.authnQuery != null) ? new SAMLAuthnQuery(this.engine.authnQuery) : null;
    }

    public SAMLAuthnRequest getAuthnRequest() {
        return (this.engine.authnRequest != null) ? new SAMLAuthnRequest(this.engine.authnRequest) : null;
    }

    public SAMLAuthzDecisionQuery getAuthzDecisionQuery() {
        return (this.engine.authzDecisionQuery != null) ? new SAMLAuthzDecisionQuery(this.engine.authzDecisionQuery) : null;
    }

    public SAMLBinding getBinding() {
        return (this.engine.binding != null) ? new SAMLBinding(this.engine.binding) : null;
    }

    public CryptoKey getBindingKey() {
        return (this.engine.bindingKey != null) ? new CryptoKey(this.engine.bindingKey) : null;
    }

    public SAMLConditionList getConditions() {
        return new SAMLConditionList(this.engine.conditions, false);
    }

    public Certificate getEncryptionCertificate() {
        return (this.engine.encryptionCertificate != null) ? new Certificate(this.engine.encryptionCertificate) : null;
    }

    public SAMLLogoutRequest getLogoutRequest() {
        return (this.engine.logoutRequest != null) ? new SAMLLogoutRequest(this.engine.logoutRequest) : null;
    }

    public SAMLManageNameIDRequest getManageNameIDRequest() {
        return (this.engine.manageNameIDRequest != null) ? new SAMLManageNameIDRequest(this.engine.manageNameIDRequest) : null;
    }

    public SAMLMessage getMessage() {
        return (this.engine.message != null) ? new SAMLMessage(this.engine.message) : null;
    }

    public SAMLNameIDMappingRequest getNameIDMappingRequest() {
        return (this.engine.nameIDMappingRequest != null) ? new SAMLNameIDMappingRequest(this.engine.nameIDMappingRequest) : null;
    }

    public String getProfile() {
        return this.engine.profile;
    }

    public String getReferences() {
        return this.engine.references;
    }

    public SAMLResponse getResponse() {
        return (this.engine.response != null) ? new SAMLResponse(this.engine.response) : null;
    }

    public SAMLIDPEntryList getScopingIDPs() {
        return new SAMLIDPEntryList(this.engine.scopingIDPs, false);
    }

    public SAMLSecuritySettings getSecurity() {
        return (this.engine.security != null) ? new SAMLSecuritySettings(this.engine.security) : null;
    }

    public Certificate getSigningCertificate() {
        return (this.engine.signingCertificate != null) ? new Certificate(this.engine.signingCertificate) : null;
    }

    public CertificateList getSigningChain() {
        return new CertificateList(this.engine.signingChain, false);
    }

    public SAMLAssertionStatementList getStatements() {
        return new SAMLAssertionStatementList(this.engine.statements, false);
    }

    public SAMLSubjectConfirmationList getSubjectConfirmations() {
        return new SAMLSubjectConfirmationList(this.engine.subjectConfirmations, false);
    }

    public boolean isFIPSMode() {
        return this.engine.fipsMode;
    }

    /**
     * Returns the stored license if it is non-empty. Otherwise it asks
     * LicenseChecker.checkMachineKey, stores and publishes any non-null result, and returns an
     * empty string rather than null when nothing is found.
     */
    public String getRuntimeLicense() {
        if (runtimeLicense != null && runtimeLicense.length() > 0)
            return runtimeLicense;

        try {
            // Exceptions from this lookup are not passed on, so runtimeLicense keeps its previous
            // value; the one-element array is created for this call only.
            runtimeLicense = LicenseChecker.checkMachineKey(788, SAMLWriter.class, new int[1]);
        } catch (Exception ex) {
        }

        if (runtimeLicense != null)
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);

        return runtimeLicense == null ? "" : runtimeLicense;
    }

    /**
     * A non-empty value is stored and published. "-" is itself non-empty, so it is first stored,
     * then the second test sets the field to null and publishes an empty string. Null or empty
     * input changes nothing.
     */
    public void setRuntimeLicense(String runtimeLicense) {
        if (runtimeLicense != null && runtimeLicense.length() > 0) {
            this.runtimeLicense = runtimeLicense;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        if ("-".equals(runtimeLicense)) {
            this.runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }

    public void reset() throws ClassNotFoundException, ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.reset();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void saveFile(String path) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.saveToFile(path);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void saveStream(OutputStream stream) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.saveToStream(stream);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Renders into an in-memory buffer and converts the bytes with SBStrUtils.utf8ToStr; saveBytes
     * returns the same bytes unconverted.
     */
    public String save() throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            this.engine.saveToStream(stream);
            return SBStrUtils.utf8ToStr(stream.toByteArray());
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public byte[] saveBytes() throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            this.engine.saveToStream(stream);
            return stream.toByteArray();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void setAbout(String argValue) {
    }

    /**
     * Object setters skip the license check. If the argument is null or yields no native data, the
     * field stays null; otherwise the engine gets a new ArtifactData filled by assign, rather than
     * the caller's object.
     */
    public void setArtifact(SAMLArtifact artifact) throws ObnoRixException {
        try {
            SamlRequestBuilder engine = this.engine;
            ArtifactData data = (artifact != null) ? artifact.getNativeArtifact() : null;
            // Cleared first, so a null input ends with no artifact instead of the previous one.
            engine.artifact = null;
            if (data != null) {
                (engine.artifact = new ArtifactData()).assign(data);
            }
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void setArtifactResolveQuery(String query) throws ObnoRixException {
        this.engine.artifactResolveQuery = query;
    }

    /**
     * All list setters share one rule. Passing the list the engine already uses does nothing. Any
     * other list has its contents appended into the engine's own store through appendIndex, and
     * the engine's list field is pointed at that store. Null empties the store and sets the field
     * to null.
     */
    public void setAttributes(SAMLAttributeList attrs) {
        SamlRequestBuilder engine = this.engine;
        // If the wrapper is not backed by an AttributeCollection, this cast throws
        // ClassCastException.
        AttributeCollection nativeStore = (attrs != null) ? (AttributeCollection) attrs.getBackingList() : null;
        if (nativeStore != engine.attributes) {
            if (nativeStore != null) {
                engine.attributeStore.appendIndex(nativeStore);
                engine.attributes = engine.attributeStore;
            } else {
                engine.attributeStore.onClear();
                engine.attributeStore.clearElements();
                engine.attributes = null;
            }
        }
    }

    /**
     * Same copy rule as setArtifact, applied to the binding key's KeyData.
     */
    public void setBindingKey(CryptoKey key) throws ObnoRixException {
        try {
            SamlRequestBuilder engine = this.engine;
            KeyData data = (key != null) ? key.getHolder() : null;
            engine.bindingKey = null;
            if (data != null) {
                (engine.bindingKey = new KeyData()).assign(data);
            }
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Same rule as setAttributes, using the condition store; the wrapper's store must be a
     * SAMLIDPEntryData or the cast throws.
     */
    public void setConditions(SAMLConditionList conditions) {
        SamlRequestBuilder engine = this.engine;
        SAMLIDPEntryData nativeStore = (conditions != null) ? (SAMLIDPEntryData) conditions.getStore() : null;
        if (nativeStore != engine.conditions) {
            if (nativeStore != null) {
                engine.conditionStore.appendIndex(nativeStore);
                engine.conditions = engine.conditionStore;
            } else {
                engine.conditionStore.onClear();
                engine.conditionStore.clearElements();
                engine.conditions = null;
            }
        }
    }

    /**
     * Same copy rule as setArtifact, applied to the encryption certificate.
     */
    public void setEncryptionCertificate(Certificate cert) throws ObnoRixException {
        try {
            SamlRequestBuilder engine = this.engine;
            CertificateData data = (cert != null) ? cert.getData() : null;
            engine.encryptionCertificate = null;
            if (data != null) {
                (engine.encryptionCertificate = new CertificateData()).assign(data);
            }
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * This setter and the two below are plain field writes on the engine, with no license check or
     * validation.
     */
    public void setFIPSMode(boolean mode) throws ObnoRixException {
        this.engine.fipsMode = mode;
    }

    public void setProfile(String profile) throws ObnoRixException {
        this.engine.profile = profile;
    }

    public void setReferences(String references) throws ObnoRixException {
        this.engine.references = references;
    }

    /**
     * Same rule as setAttributes, applied to the scoping IdP store.
     */
    public void setScopingIDPs(SAMLIDPEntryList idps) {
        SamlRequestBuilder engine = this.engine;
        SamlIdpEntryList nativeStore = (idps != null) ? (SamlIdpEntryList) idps.getStore() : null;
        if (nativeStore != engine.scopingIDPs) {
            if (nativeStore != null) {
                engine.scopingIDPStore.appendIndex(nativeStore);
                engine.scopingIDPs = engine.scopingIDPStore;
            } else {
                engine.scopingIDPStore.onClear();
                engine.scopingIDPStore.clearElements();
                engine.scopingIDPs = null;
            }
        }
    }

    /**
     * Same copy rule as setArtifact, applied to the signing certificate.
     */
    public void setSigningCertificate(Certificate cert) throws ObnoRixException {
        try {
            SamlRequestBuilder engine = this.engine;
            CertificateData data = (cert != null) ? cert.getData() : null;
            engine.signingCertificate = null;
            if (data != null) {
                (engine.signingCertificate = new CertificateData()).assign(data);
            }
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Same rule as setAttributes, applied to the signing chain store.
     */
    public void setSigningChain(CertificateList certs) {
        SamlRequestBuilder engine = this.engine;
        CertificateSpecList nativeStore = (certs != null) ? (CertificateSpecList) certs.getStore() : null;
        if (nativeStore != engine.signingChain) {
            if (nativeStore != null) {
                engine.signingChainStore.appendIndex(nativeStore);
                engine.signingChain = engine.signingChainStore;
            } else {
                engine.signingChainStore.onClear();
                engine.signingChainStore.clearElements();
                engine.signingChain = null;
            }
        }
    }

    /**
     * Same rule as setAttributes, applied to statements; addAuthnStatement and
     * addAuthzDecisionStatement write into this same statementStore.
     */
    public void setStatements(SAMLAssertionStatementList stmts) {
        SamlRequestBuilder engine = this.engine;
        SAMLAssertionStatementStore nativeStore = (stmts != null) ? (SAMLAssertionStatementStore) stmts.getBackingList() : null;
        if (nativeStore != engine.statements) {
            if (nativeStore != null) {
                engine.statementStore.appendIndex(nativeStore);
                engine.statements = engine.statementStore;
            } else {
                engine.statementStore.onClear();
                engine.statementStore.clearElements();
                engine.statements = null;
            }
        }
    }

    /**
     * Same rule as setAttributes, applied to subject confirmations; beginAssertion does not clear
     * this store, while passing null here does.
     */
    public void setSubjectConfirmations(SAMLSubjectConfirmationList confs) {
        SamlRequestBuilder engine = this.engine;
        SubjectConfirmationCollection nativeStore = (confs != null) ? (SubjectConfirmationCollection) confs.getWrapped() : null;
        if (nativeStore != engine.subjectConfirmations) {
            if (nativeStore != null) {
                engine.subjectConfirmationStore.appendIndex(nativeStore);
                engine.subjectConfirmations = engine.subjectConfirmationStore;
            } else {
                engine.subjectConfirmationStore.onClear();
                engine.subjectConfirmationStore.clearElements();
                engine.subjectConfirmations = null;
            }
        }
    }

  // Throws a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is erased, so the cast goes unchecked and the original throwable leaves unchanged. The
    // RuntimeException return type lets callers write throw sneakyThrow(...), which the compiler
    // accepts as ending the method, although the call never returns normally.
    throw (T) thrown;
  }
}
