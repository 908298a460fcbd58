/*
 * Wraps a PdfEncryptor core in a component API: the setters and getters read and write the core's
 * fields directly, and encrypt() runs the core over whatever input, output, passwords, certificate
 * and algorithm were set beforehand. The core reports back through the DocumentLoadListener and
 * SupercoreListener callbacks, which this class turns into event objects for the one registered
 * PDFEncryptorEventListener. An exception from a handler is wrapped in an OperationException,
 * passed to the error handler except when the error handler itself failed, and recorded in the
 * core. The first call to reset, config, doAction or encrypt runs the license check.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.CertificateSpec;
import app.signing.CryptoMappings;
import app.signing.DocumentLoadListener;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.PdfEncryptor;
import app.signing.PdfProcessor;
import app.signing.PdfSecurityInfo;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
* PDF file encryption class. Use the PDFEncryption component to encrypt PDF files with public-key or password-based encryption algorithms widepread in the PDF world.
*
* <p>Loading an existing document:
*    <ul>
*    <li>setInputBytes()</li>
*    <li>setInputFile()</li>
*    <li>setInputStream()</li>
*    </ul>
*</p>
* <p>Saving the encrypted document:
*    <ul>
*    <li>getOutputBytes()</li>
*    <li>setOutputFile()</li>
*    <li>setOutputStream()</li>
*    </ul>
*</p>
* <p>Specifying the encryption certificate:
*    <ul>
*    <li>setEncryptionCertificate()</li>
*    </ul>
*</p>
* <p>Choosing the algorithms:
*    <ul>
*    <li>setEncryptionAlgorithm()</li>
*    </ul>
*</p>
* <p>Specify passwords used to protect the document:
*    <ul>
*    <li>setOwnerPassword()</li>
*    <li>setUserPassword()</li>
*    </ul>
*</p>
*/
public class PDFEncryptor implements Serializable, DocumentLoadListener, SupercoreListener {

	private transient String transientKey = null;
    private PdfEncryptor core = null;
    /**
     * Monitor created in the constructor and handed to the core, so both sides use the same
     * object.
     */
    private Object lock = null;
    /**
     * Single listener slot; transient, so it is not serialized with the component.
     */
    private transient PDFEncryptorEventListener listener = null;
    /**
     * Set to true once checkLicense returns normally, so reset, config, doAction and encrypt skip
     * the check afterwards; a check that throws leaves it false and the next call checks again.
     */
    private boolean evalMode = false;
    private String runtimeLicense;
    /**
     * Used only to show the evaluation dialog; checkLicense clears it in its finally block, so it
     * is released after the first check.
     */
    private Context context;

    public PDFEncryptor() {
        this(null, null);
    }

    /**
     * Validates runtimeLicense for this class. A failure is rethrown when no Context was given or
     * when its message contains "code: N" or "code: O"; any other failure shows the evaluation
     * dialog and returns normally.
     */
    private void checkLicense() {
        try {
            LicenseChecker.checkRuntimeKey(793, PDFEncryptor.class, runtimeLicense);
        } catch (RuntimeException e) {
            Log.e("ObnoRix 2024", e.getMessage());
            if(context != null && (!e.getMessage().contains("code: N")) && (!e.getMessage().contains("code: O"))) {
                showEvaluationDialog("ObnoRix 2024 (PDFEncryptor component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.components.example.");
                evalMode = true;
            }
            else {
                throw e;
            }
        }
        finally {
            context = null;
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and has one OK button whose handler does nothing
     * beyond the default dismissal.
     */
    private void showEvaluationDialog(final String msg) {
        boolean needQuit = false;
        // A Handler needs a Looper on the current thread, so a thread without one gets a fresh
        // looper before the Handler is created.
        if (Looper.myLooper() == null) {
            needQuit = true;
            Looper.prepare();
        }
        Handler handler = new Handler();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int i) {}
        };
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", listener);
        if (needQuit) {
            // On such a thread the show is posted, and Looper.loop() runs here so the message gets
            // dispatched; loop() returns only after this looper quits, so the call blocks until
            // then.
            handler.post(new Runnable() {
                public void run() {
                    builder.show();
                }
            });
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        } else {
            builder.show();
        }
    }

    /**
     * cancel is an in/out flag from the core: its first element seeds event.cancel and afterwards
     * receives the handler's choice. For example, cancel = {false} and a handler that sets
     * event.cancel = true leave cancel[0] true. The write-back also runs after a handler
     * exception, keeping whatever the handler set before it threw; with no listener the array is
     * untouched.
     */
    @Override
    public void fireDocumentLoaded(boolean[] cancel) {
        if (listener != null) {
            PDFEncryptorDocumentLoadedEvent event = new PDFEncryptorDocumentLoadedEvent(PDFEncryptor.this);
            event.cancel = cancel[0];
            try {
                listener.documentLoaded(event);
            }
            catch (Throwable t) {
                // The handler's failure is turned into an error event and recorded in the core
                // instead of propagating into the core's call.
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the DocumentLoaded event handler: ")));
                PDFEncryptorErrorEvent errorEvent = new PDFEncryptorErrorEvent(PDFEncryptor.this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                listener.error(errorEvent);
                core.recordException(ex);
            }
            cancel[0] = event.cancel;
        }
    }

    /**
     * An exception from the error handler is only recorded in the core, not sent back to
     * listener.error, which would call the same failing handler again.
     */
    public void fireError(int errorCode, String description) {
        if (listener != null) {
            PDFEncryptorErrorEvent event = new PDFEncryptorErrorEvent(PDFEncryptor.this);
            event.errorCode = errorCode;
            event.description = description;
            try {
                listener.error(event);
            }
            catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
                core.recordException(ex);
            }
        }
    }

    public void fireNotification(String eventID, String eventParam) {
        if (listener != null) {
            PDFEncryptorNotificationEvent event = new PDFEncryptorNotificationEvent(PDFEncryptor.this);
            event.eventID = eventID;
            event.eventParam = eventParam;
            try {
                listener.notification(event);
            }
            catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
                PDFEncryptorErrorEvent errorEvent = new PDFEncryptorErrorEvent(PDFEncryptor.this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                listener.error(errorEvent);
                core.recordException(ex);
            }
        }
    }

    /**
     * Forwards a core interception (operation id, string id, object) to the listener; a handler
     * failure is treated the same way as in fireNotification.
     */
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if (listener != null) {
            PDFEncryptorSupercoreInterceptEvent event = new PDFEncryptorSupercoreInterceptEvent(PDFEncryptor.this);
            event.opId = opId;
            event.id = id;
            event.obj = obj;
            try {
                listener.supercoreIntercept(event);
            }
            catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
                PDFEncryptorErrorEvent errorEvent = new PDFEncryptorErrorEvent(PDFEncryptor.this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                listener.error(errorEvent);
                core.recordException(ex);
            }
        }
    }


    /**
     * Document info object, representing information about the currently loaded PDF document.
     */
    public PDFDocumentInfo getDocumentInfo() {

        // Returns null while the core holds no security info; otherwise it returns a
        // PDFDocumentInfo wrapping the core's object.
        PdfSecurityInfo paramTemp = core.securityInfo;
        return paramTemp != null
                ? new PDFDocumentInfo(paramTemp)
                : null;

    }

    /**
     * An algorithm used to encrypt the document.
     */
    public String getEncryptionAlgorithm() {

        // The core stores the algorithm as an integer id; CryptoMappings turns it back into a
        // name, the reverse of setEncryptionAlgorithm.
        int paramTemp = core.encryptionAlgorithm;
        return CryptoMappings.symmetricAlgorithmNameFromId(paramTemp);

    }

    /**
     * A public encryption certificate used to encrypt the PDF document.
     */
    public Certificate getEncryptionCertificate() {

        CertificateSpec paramTemp = core.recipientInfo;
        return paramTemp != null
                ? new Certificate(paramTemp)
                : null;

    }

    /**
     * A byte array containing the input PDF document.
     */
    public byte[] getInputBytes() {

        // Returns the core's array itself, whereas setInputBytes clones its argument.
        return core.inputBytes;

    }

    /**
     * A file to read document from.
     */
    public String getInputFile() {

        String paramTemp = core.inputFile;
        return paramTemp;

    }

    /**
     * A stream to read document from.
     */
    public InputStream getInputStream() {

        InputStream paramTemp = core.inputStream;
        return paramTemp;

    }

    /**
     * A byte array containing the encrypted PDF document, ready to be sent.
     */
    public byte[] getOutputBytes() {

        return core.outputBytes;

    }

    /**
     * A file to store the encrypted document in.
     */
    public String getOutputFile() {

        String paramTemp = core.outputFile;
        return paramTemp;

    }

    /**
     * A stream to store the document in.
     */
    public OutputStream getOutputStream() {

        OutputStream paramTemp = core.outputStream;
        return paramTemp;

    }

    /**
     * An owner password used to encrypt the document.
     */
    public String getOwnerPassword() {

        String paramTemp = core.ownerPassword;
        return paramTemp;

    }

    /**
     * Permissions to be set on the PDF document to be produced.
     */
    public int getPermissions() {

        int paramTemp = core.permissionFlags;
        return paramTemp;

    }

    /**
     * A user password used to encrypt the document.
     */
    public String getUserPassword() {

        String paramTemp = core.userPassword;
        return paramTemp;

    }

    /**
     * Defines whether metadata contents of the PDF document should also be encrypted.
     */
    public boolean isEncryptMetadata() {

        boolean paramTemp = core.encryptMetadata;
        return paramTemp;

    }

    /**
     * Enables FIPS-compliant mode of operation.
     */
    public boolean isFIPSMode() {

        boolean paramTemp = core.fipsMode;
        return paramTemp;

    }

    /**
     * Resets the component settings.
     */
    public void reset() throws ClassNotFoundException, ObnoRixException {
        // Runs the license guard first, then asks the core to reset its settings through reset5.
        try {

            if (!evalMode) {
                checkLicense();
                evalMode = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }

            core.reset5();
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Defines whether metadata contents of the PDF document should also be encrypted.
     */
    public void setEncryptMetadata(boolean encryptMetadata) throws ObnoRixException {
        try {
            // OperationException must be unchecked, since a field assignment cannot throw a
            // checked exception; each setter rewraps it as ObnoRixException.
            core.encryptMetadata = encryptMetadata;
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * An algorithm used to encrypt the document.
     */
    public void setEncryptionAlgorithm(String encryptionAlgorithm) throws ObnoRixException {
        try {
            PdfEncryptor paramTemp = core;
            // The name is stored as the integer id that CryptoMappings maps it to.
            paramTemp.encryptionAlgorithm = CryptoMappings.symmetricAlgorithmIdFromName(encryptionAlgorithm);
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * A public encryption certificate used to encrypt the PDF document.
     */
    public void setEncryptionCertificate(Certificate encryptionCertificate) throws ObnoRixException {
        try {
            PdfEncryptor paramTemp = core;
            CertificateSpec encryptionCertificate0 = null;
            if (encryptionCertificate != null)  encryptionCertificate0 = ((encryptionCertificate)  .getData());
            // Clearing first means a null certificate, or one whose data is null, leaves the core
            // with no recipient.
            paramTemp.recipientInfo = null;
            if (encryptionCertificate0 != null) {
                // The core receives a new CertificateSpec, and the caller's handle is cloned into
                // that spec's handle.
                CertificateSpec copy = paramTemp.recipientInfo = new CertificateSpec();
                encryptionCertificate0.handle.clone(copy.handle, false);
            }
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Enables FIPS-compliant mode of operation.
     */
    public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
        try {
            core.fipsMode = fipsMode;
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * A byte array containing the input PDF document.
     */
    public void setInputBytes(byte [] inputBytes) throws ObnoRixException {
        try {
            PdfProcessor paramTemp = core;
            // The caller's array is cloned before conversion, so later edits by the caller do not
            // reach the core; null is passed on to ValueUtils.toByteArray as null.
            byte[] inputBytesCopy = inputBytes != null ? inputBytes.clone() : null;
            paramTemp.inputBytes = ValueUtils.toByteArray(inputBytesCopy);
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * A file to read document from.
     */
    public void setInputFile(String inputFile) throws ObnoRixException {
        try {
            core.inputFile = inputFile;
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * A stream to read document from.
     */
    public void setInputStream(InputStream inputStream) throws ObnoRixException {
        try {
            core.inputStream = inputStream;
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * A file to store the encrypted document in.
     */
    public void setOutputFile(String outputFile) throws ObnoRixException {
        try {
            core.outputFile = outputFile;
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * A stream to store the document in.
     */
    public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
        try {
            core.outputStream = outputStream;
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * An owner password used to encrypt the document.
     */
    public void setOwnerPassword(String ownerPassword) throws ObnoRixException {
        try {
            core.ownerPassword = ownerPassword;
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Permissions to be set on the PDF document to be produced.
     */
    public void setPermissions(int permissions) throws ObnoRixException {
        try {
            core.permissionFlags = permissions;
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * A user password used to encrypt the document.
     */
    public void setUserPassword(String userPassword) throws ObnoRixException {
        try {
            core.userPassword = userPassword;
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Loads the component with default parameters.
     */
    public PDFEncryptor(Context ctx) {
        this(ctx, null);
    }

    /**
     * Loads the component with default parameters.
     */
    public PDFEncryptor(Context ctx, String key) {
        // The key and context are stored first because the later license check and
        // getRuntimeLicense read them.
        runtimeLicense = key;
        context = ctx;
        
        // Connects the endpoint and gives it the key, which may be null, before the native library
        // is loaded.
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);

        // A failure to load the native library is swallowed, so construction goes on without it.
        try {
            JNIExtractor.loadLib();
        } catch (Exception e) {
            // a failed extraction is ignored here
        }

        try {
        	lock = new Object();
        	// The core gets this instance for its callbacks and the shared lock.
        	core = new PdfEncryptor(this, lock);
        	PdfEncryptor paramTemp;
        	paramTemp = core;
        	// Defaults: AES256, metadata encryption on, security reset, and empty input path,
        	// output path and passwords. An OperationException in these steps is swallowed, and
        	// only the steps that ran before it take effect.
        	paramTemp.setDefaultAlgorithm("AES256");
        	paramTemp = core;
        	paramTemp.enableMetadataEncryption(true);
        	paramTemp = core;
        	paramTemp.resetSecurity();
        	paramTemp = core;
        	paramTemp.clearInputPath("");
        	paramTemp = core;
        	paramTemp.clearOutputPath("");
        	paramTemp = core;
        	paramTemp.clearOwnerPassword("");
        	paramTemp = core;
        	paramTemp.clearUserPassword("");

        } catch (OperationException e) { }
    }

    /**
     * Loads the component with default parameters.
     */
    public PDFEncryptor(String key) {
        this(null, key);
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public synchronized void addPDFEncryptorEventListener(PDFEncryptorEventListener lsn) {
        listener = lsn;
    }

    /**
     * Uses the same license guard as encrypt, then returns the core's getConfig answer for the
     * given string.
     */
    public String config(String configurationString) throws ObnoRixException { try { if (!evalMode) { checkLicense(); evalMode = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
        return core.getConfig(configurationString);
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Notifies the component that it is no longer needed.
     */
    public void dispose() throws ObnoRixException {
        try {
            if (core != null)  {
            }
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * After the license guard, the action id and parameters go to the core's executeCommand, and
     * its result is returned.
     */
    public String doAction(String actionID, String actionParams) throws ObnoRixException { try { if (!evalMode) { checkLicense(); evalMode = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
        return core.executeCommand(actionID, actionParams);
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * Encrypts the PDF document.
     */
    public void encrypt() throws ObnoRixException { try { if (!evalMode) { checkLicense(); evalMode = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
        // Encrypts using the input, output, algorithm, passwords, permissions and certificate
        // already set on the core, so those setters have to be called first.
        core.encryptFile();
        }
        catch(OperationException e) {
            throw new ObnoRixException(e);
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // dispose runs before the superclass finalizer; the finally block makes sure the
            // superclass finalizer also runs when dispose throws.
            dispose();
        } finally {
            super.finalize();
        }
    }

    public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }

    /**
     * A non-empty stored key is returned as is. Otherwise a key is looked up through
     * checkMachineKey with any exception ignored; a non-null result is kept and pushed to the
     * endpoint. Null is returned as an empty string.
     */
    public String getRuntimeLicense() {
        if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
            return runtimeLicense;
        }
        else {
            try {
                runtimeLicense = LicenseChecker.checkMachineKey(793, PDFEncryptor.class, new int[1]);
            }
            catch(Exception e) {
            }
            if (runtimeLicense != null) {
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
        }
        return runtimeLicense == null ? "" : runtimeLicense;
    }

    public synchronized void removePDFEncryptorEventListener(PDFEncryptorEventListener lsn) {
        // Clears the slot whichever listener is passed.
        listener = null;
    }

    public void setAbout(String about) {}

    /**
     * Null and empty keys are ignored. The key "-" is non-empty, so it is first stored and pushed;
     * the second check then sets runtimeLicense to null and gives the endpoint an empty key.
     */
    public void setRuntimeLicense(String key) {
        if ((key != null) && (key.length() > 0)) {
            runtimeLicense = key;
            NeoOuterLayerEndpoint.setRtk(key);
        }
        if ("-".equals(key))
        {
            runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }
}
