/*
 * Wraps a TransferConnection engine as a TLS client. Operation methods such as connect, sendData
 * and startTLS run a one-time runtime license check and then hand the work to the engine or its
 * socket, turning any OperationException into an ObnoRixException. The engine calls back through
 * the fire* methods, each of which copies its arguments into an event object and passes it to the
 * single registered TLSClientEventListener; for in/out values (signedData, accept, abort) it
 * copies the handler's result back into a one-element array. Getters wrap engine state in new
 * wrapper objects, and setters pass unwrapped handles back to the engine. The licenseChecked flag
 * is shared by all checking methods, so only the first of them pays for the check.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.Serializable;

import app.signing.ByteArrayUtils;
import app.signing.CertificateSpecList;
import app.signing.CrlStore;
import app.signing.ErrorUtils;
import app.signing.LicenseChecker;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.SecurityEventListener;
import app.signing.SupercoreListener;
import app.signing.TransferConnection;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TLSClient implements Serializable, SupercoreListener, SecurityEventListener
{

    private transient String lastMessage = null;
    /**
     * Does all network and TLS work; created in the three-argument constructor with this object as
     * its callback listener, which is how the fire* methods get called.
     */
    private TransferConnection engine = null;
    /**
     * Monitor object handed to the engine at construction; the shown methods never synchronize on
     * it directly.
     */
    private Object lock = null;
    /**
     * Only one listener is held: add replaces it and remove clears it. Every fire* method does
     * nothing while it is null.
     */
    private transient TLSClientEventListener eventListener = null;
    /**
     * Becomes true once the check passes or the evaluation dialog has been shown; later calls then
     * skip LicenseChecker entirely.
     */
    private boolean licenseChecked = false;
    private String runtimeLicense;
    /**
     * Used only to build the evaluation dialog, and cleared after the first check, so at most one
     * dialog can appear per instance.
     */
    private Context context;


    //-----------------------------------------------------------------------------
    public TLSClient() {
        // With no context, a failed license check cannot show a dialog, so it is always rethrown
        // to the caller.
        this(null, null);
    }

    /**
     * On success nothing happens here and the caller marks the check done. On failure the message
     * is logged, and then either the evaluation dialog is shown and the method returns normally,
     * or the exception is rethrown.
     */
    private void checkRuntimeLicense() {
        try {
            LicenseChecker.checkRuntimeKey(859, TLSClient.class, this.runtimeLicense);
        } catch (RuntimeException e) {
            Log.e("ObnoRix 2024", e.getMessage());

            // Messages carrying the "code: N" or "code: O" markers are never softened into a
            // dialog. They propagate even when a context is available.
            if (context != null && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
                showEvaluationMessage("ObnoRix 2024 (TLSClient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
                // Setting the flag here too means returning through the dialog path counts as a
                // completed check, so callers go on to use the engine.
                licenseChecked=true;
                return;
            } else {
                throw e;
            }
        }
        finally {
            // Runs on every path. Example: the first check fails with a rethrow, so licenseChecked
            // stays false; the next call checks again, but context is now null, so it rethrows
            // rather than showing a dialog.
            this.context=null;
        }

    }

    //-----------------------------------------------------------------------------
    public void disconnect()
    {
        try
        {
            // The same guard opens every operation method: check once, then push the license to
            // NeoOuterLayerEndpoint so the native side uses the same key.
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }

            try
            {
                // Any failure from close is raised as an OperationException, which the outer catch
                // turns into ObnoRixException.
                engine.socket.close(false);
            }
            catch (Exception e)
            {
                // The outer handler turns an OperationException into ObnoRixException.
                ErrorUtils.raise(e, "Disconnect failed");
            }
            finally
            {
                // Runs even when close throws, so the engine's disconnected state is updated on
                // both paths.
                engine.onDisconnected();
            }
        }
        catch(OperationException ex)
        {
            // sneakyThrow lets the ObnoRixException escape although disconnect declares no
            // throws clause.
            throw sneakyThrow(new ObnoRixException(ex));
        }
    }
    //-----------------------------------------------------------------------------
    public byte[] exportKeyMaterial(String label, byte[] context, int length) throws ObnoRixException
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The label is sent as UTF-8 bytes. The context parameter here is the byte array
            // argument, which shadows the Android Context field.
            return engine.socket.getClient().generateExporter(SBStrUtils.strToUTF8(label), context, length);
        }
        catch(OperationException ex)
        {
            throw new ObnoRixException(ex);
        }
    }
    //-----------------------------------------------------------------------------
    @Override
    public void fireError(int errorCode, boolean fatal, boolean remote, String description)
    {
            // A failure inside the error handler itself is only recorded on the engine, never
            // passed to error again, so a throwing handler cannot recurse.
            if(eventListener != null)
        {
            TLSClientErrorEvent event = new TLSClientErrorEvent(this);
            event.errorCode=errorCode;
            event.fatal=fatal;
            event.remote=remote;
            event.description=description;
            try
            {
                eventListener.error(event);
            }
            catch (final Throwable e)
            {
                OperationException ex = new OperationException(e, "An unhandled error occurred in the Error event handler: "+e.getMessage());
                engine.recordException(ex);
            }
        }
    }
    @Override
    public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData)
    {
            if(eventListener != null)
        {
            TLSClientExternalSignEvent event = new TLSClientExternalSignEvent(this);
            event.operationId=operationId;
            event.hashAlgorithm=hashAlgorithm;
            event.pars=pars;
            event.data=data;
            // signedData is in/out: the engine's current value seeds the event, and the handler is
            // expected to replace it.
            event.signedData=signedData[0];
            try
            {
                eventListener.externalSign(event);
            }
            catch (final Throwable e)
            {
                OperationException ex = new OperationException(e, "An unhandled error occurred in the ExternalSign event handler: "+e.getMessage());
                TLSClientErrorEvent event1 = new TLSClientErrorEvent(this);
                event1.errorCode=ex.code;
                event1.description=ex.getMessage();
                // This call sits outside the try, so an exception thrown by the error handler
                // leaves this method and skips recordException.
                eventListener.error(event1);
                engine.recordException(ex);
            }
            // Runs even when the handler threw, so whatever the event holds at that point becomes
            // the engine's result.
            signedData[0] = event.signedData;
        }
    }
    @Override
    public void fireNotification(String eventID, String eventParam)
    {
            if(eventListener != null)
        {
            TLSClientNotificationEvent event = new TLSClientNotificationEvent(this);
            event.eventID=eventID;
            event.eventParam=eventParam;
            try
            {
                eventListener.notification(event);
            }
            catch (final Throwable e)
            {
                OperationException ex = new OperationException(e, "An unhandled error occurred in the Notification event handler: "+e.getMessage());
                TLSClientErrorEvent event1 = new TLSClientErrorEvent(this);
                event1.errorCode=ex.code;
                event1.description=ex.getMessage();
                eventListener.error(event1);
                engine.recordException(ex);
            }
        }
    }
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj)
    {
            if(eventListener != null)
        {
            TLSClientSupercoreInterceptEvent event = new TLSClientSupercoreInterceptEvent(this);
            event.opId=opId;
            event.id=id;
            event.obj=obj;
            try
            {
                eventListener.supercoreIntercept(event);
            }
            catch (final Throwable e)
            {
                OperationException ex = new OperationException(e, "An unhandled error occurred in the SupercoreIntercept event handler: "+e.getMessage());
                TLSClientErrorEvent event1 = new TLSClientErrorEvent(this);
                event1.errorCode=ex.code;
                event1.description=ex.getMessage();
                eventListener.error(event1);
                engine.recordException(ex);
            }
        }
    }
    @Override
    public void fireTLSCertNeeded(String host, String CANames)
    {
            if(eventListener != null)
        {
            TLSClientTLSCertNeededEvent event = new TLSClientTLSCertNeededEvent(this);
            event.host=host;
            event.CANames=CANames;
            try
            {
                eventListener.TLSCertNeeded(event);
            }
            catch (final Throwable e)
            {
                OperationException ex = new OperationException(e, "An unhandled error occurred in the TLSCertNeeded event handler: "+e.getMessage());
                TLSClientErrorEvent event1 = new TLSClientErrorEvent(this);
                event1.errorCode=ex.code;
                event1.description=ex.getMessage();
                eventListener.error(event1);
                engine.recordException(ex);
            }
        }
    }
    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean accept[])
    {
            if(eventListener != null)
        {
            TLSClientTLSCertValidateEvent event = new TLSClientTLSCertValidateEvent(this);
            event.serverHost=serverHost;
            event.serverIP=serverIP;
            // accept[0] seeds the event. Example: the engine passes false, the handler sets
            // event.accept = true, and the write-back below hands true to the engine.
            event.accept=accept[0];
            try
            {
                eventListener.TLSCertValidate(event);
            }
            catch (final Throwable e)
            {
                OperationException ex = new OperationException(e, "An unhandled error occurred in the TLSCertValidate event handler: "+e.getMessage());
                TLSClientErrorEvent event1 = new TLSClientErrorEvent(this);
                event1.errorCode=ex.code;
                event1.description=ex.getMessage();
                eventListener.error(event1);
                engine.recordException(ex);
            }
            accept[0] = event.accept;
        }
    }
    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean abort[])
    {
            if(eventListener != null)
        {
            TLSClientTLSEstablishedEvent event = new TLSClientTLSEstablishedEvent(this);
            event.host=host;
            event.version=version;
            event.ciphersuite=ciphersuite;
            event.connectionId=connectionId;
            // abort works like accept in fireTLSCertValidate: the value goes in through abort[0]
            // and comes back out of it.
            event.abort=abort[0];
            try
            {
                eventListener.TLSEstablished(event);
            }
            catch (final Throwable e)
            {
                OperationException ex = new OperationException(e, "An unhandled error occurred in the TLSEstablished event handler: "+e.getMessage());
                TLSClientErrorEvent event1 = new TLSClientErrorEvent(this);
                event1.errorCode=ex.code;
                event1.description=ex.getMessage();
                eventListener.error(event1);
                engine.recordException(ex);
            }
            // Copied back even after a handler failure, leaving the abort value the handler last
            // set or the one it started with.
            abort[0] = event.abort;
        }
    }
    @Override
    public void fireTLSHandshake(String host, boolean abort[])
    {
            if(eventListener != null)
        {
            TLSClientTLSHandshakeEvent event = new TLSClientTLSHandshakeEvent(this);
            event.host=host;
            event.abort=abort[0];
            try
            {
                eventListener.TLSHandshake(event);
            }
            catch (final Throwable e)
            {
                OperationException ex = new OperationException(e, "An unhandled error occurred in the TLSHandshake event handler: "+e.getMessage());
                TLSClientErrorEvent event1 = new TLSClientErrorEvent(this);
                event1.errorCode=ex.code;
                event1.description=ex.getMessage();
                eventListener.error(event1);
                engine.recordException(ex);
            }
            // The engine sees the handler's abort decision only through this write-back into the
            // caller's array.
            abort[0] = event.abort;
        }
    }
    @Override
    public void fireTLSPSK(String host, String hint)
    {
            if(eventListener != null)
        {
            TLSClientTLSPSKEvent event = new TLSClientTLSPSKEvent(this);
            event.host=host;
            event.hint=hint;
            try
            {
                eventListener.TLSPSK(event);
            }
            catch (final Throwable e)
            {
                OperationException ex = new OperationException(e, "An unhandled error occurred in the TLSPSK event handler: "+e.getMessage());
                TLSClientErrorEvent event1 = new TLSClientErrorEvent(this);
                event1.errorCode=ex.code;
                event1.description=ex.getMessage();
                eventListener.error(event1);
                engine.recordException(ex);
            }
        }
    }
    @Override
    public void fireTLSShutdown(String host)
    {
            if(eventListener != null)
        {
            TLSClientTLSShutdownEvent event = new TLSClientTLSShutdownEvent(this);
            event.host=host;
            try
            {
                eventListener.TLSShutdown(event);
            }
            catch (final Throwable e)
            {
                OperationException ex = new OperationException(e, "An unhandled error occurred in the TLSShutdown event handler: "+e.getMessage());
                TLSClientErrorEvent event1 = new TLSClientErrorEvent(this);
                event1.errorCode=ex.code;
                event1.description=ex.getMessage();
                eventListener.error(event1);
                engine.recordException(ex);
            }
        }
    }
    //-----------------------------------------------------------------------------
    public CertificateList getBlockedCertificates()
    {
        // Builds a new wrapper over the engine's list on each call. The list itself is not copied
        // here, so changes made through the wrapper reach the engine.
        return (new CertificateList(engine.blockedCertificates, false));
    }
    //-----------------------------------------------------------------------------
    public TLSConnectionInfo getConnectionInfo()
    {
        // Returns null until the engine has connection settings. The other nullable getters below
        // follow the same pattern.
        TLSConnectionInfo connInfo = null;
        if (engine.connectionSettings != null)
        {
            connInfo = new TLSConnectionInfo(engine.connectionSettings);
        }
        return connInfo;
    }
    //-----------------------------------------------------------------------------
    public ExternalCrypto getExternalCrypto()
    {
        ExternalCrypto externalCrypto = null;
        if (engine.externalCrypto != null)
        {
            externalCrypto = new ExternalCrypto(engine.externalCrypto);
        }
        return externalCrypto;
    }
    //-----------------------------------------------------------------------------
    public CRLList getKnownCRLs()
    {
        return (new CRLList(engine.knownCrls, false));
    }
    //-----------------------------------------------------------------------------
    public CertificateList getKnownCertificates()
    {
        return (new CertificateList(engine.knownCertificates, false));
    }
    //-----------------------------------------------------------------------------
    public OCSPResponseList getKnownOCSPs()
    {
        return (new OCSPResponseList(engine.knownOcsps, false));
    }
    //-----------------------------------------------------------------------------
    public byte[] getOutputBytes()
    {
        // getOutputBytes and getOutputString both read the same engine receivedData buffer, as
        // bytes and as a string.
        return (SBBufferUtils.cloneArray(engine.receivedData));
    }
    //-----------------------------------------------------------------------------
    public String getOutputString()
    {
        return (SBUtils.stringOfBytes(engine.receivedData));
    }
    //-----------------------------------------------------------------------------
    public ProxySettings getProxy()
    {
        ProxySettings proxy = null;
        if (engine.proxySettings != null)
        {
            proxy = new ProxySettings(engine.proxySettings);
        }
        return proxy;
    }
    //-----------------------------------------------------------------------------
    public SocketSettings getSocketSettings()
    {
        SocketSettings socketSettings = null;
        if (engine.socketSettings != null)
        {
            socketSettings = new SocketSettings(engine.socketSettings);
        }
        return socketSettings;
    }
    //-----------------------------------------------------------------------------
    public CertificateList getTLSClientChain()
    {
        return (new CertificateList(engine.tlsClientChain, false));
    }
    //-----------------------------------------------------------------------------
    public CertificateList getTLSServerChain()
    {
        return (new CertificateList(engine.tlsServerChain, true));
    }
    //-----------------------------------------------------------------------------
    public TLSSettings getTLSSettings()
    {
        TLSSettings tlsSettings = null;
        if (engine.tlsSettings != null)
        {
            tlsSettings = new TLSSettings(engine.tlsSettings);
        }
        return tlsSettings;
    }
    //-----------------------------------------------------------------------------
    public CertificateList getTrustedCertificates()
    {
        return (new CertificateList(engine.trustedCertificates, false));
    }
    //-----------------------------------------------------------------------------
    public boolean isConnected()
    {
        return engine.socket.getActive();
    }
    //-----------------------------------------------------------------------------
    public boolean isFIPSMode()
    {
        return engine.fipsMode;
    }
    //-----------------------------------------------------------------------------
    public void receiveAllData(int timeout) throws ObnoRixException
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Differs from receiveData only in passing true rather than false as performReceive's
            // second argument.
            engine.performReceive(timeout, true);
        }
        catch(OperationException ex)
        {
            throw new ObnoRixException(ex);
        }
    }
    //-----------------------------------------------------------------------------
    public void receiveData(int timeout) throws ObnoRixException
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.performReceive(timeout, false);
        }
        catch(OperationException ex)
        {
            throw new ObnoRixException(ex);
        }
    }
    //-----------------------------------------------------------------------------
    public void reset() throws ClassNotFoundException, ObnoRixException
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The throws clause also declares ClassNotFoundException, which engine.reset may
            // surface unwrapped.
            engine.reset();
        }
        catch(OperationException ex)
        {
            throw new ObnoRixException(ex);
        }
    }
    //-----------------------------------------------------------------------------
    public void sendData(byte[] data)
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            try
            {
                // A null array is passed through with length 0.
                engine.socket.sendData(data, data != null ? data.length : 0);
            }
            catch (Exception e)
            {
                ErrorUtils.raise(e, "Failed to send data");
            }
        }
        catch(OperationException ex)
        {
            // sendData declares no checked exceptions, so sneakyThrow is what lets
            // ObnoRixException reach the caller.
            throw sneakyThrow(new ObnoRixException(ex));
        }
    }
    //-----------------------------------------------------------------------------
    public void sendKeepAlive()
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            try
            {
                engine.socket.sendKeepAlive();
            }
            catch (Exception e)
            {
                ErrorUtils.raise(e, "Operation failed");
            }
        }
        catch(OperationException ex)
        {
            throw sneakyThrow(new ObnoRixException(ex));
        }
    }
    //-----------------------------------------------------------------------------
    public void sendStream(InputStream input)
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            try
            {
                // Copy the stream to the connection in 100 KB chunks
                byte[] buffer = ByteArrayUtils.setLength(102400, (byte[]) null);
                // Each pass sends only the bytes actually read. Example: a 250000-byte stream is
                // sent as 102400, 102400 and 45200 bytes, and then read returns -1 and the loop
                // ends. The stream is not closed here.
                int read;
                do {
                    // A read of 0 also ends the loop, so a stream that returns 0 before its end
                    // stops the copy early.
                    read = input.read(buffer, 0, buffer != null ? buffer.length : 0);
                    if (read > 0) {
                        engine.socket.sendData(buffer, read);
                    }
                } while (read > 0);
            }
            catch (Exception e)
            {
                ErrorUtils.raise(e, "Failed to send data");
            }
        }
        catch(OperationException ex)
        {
            throw sneakyThrow(new ObnoRixException(ex));
        }
    }
    //-----------------------------------------------------------------------------
    public void sendText(String data)
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            try
            {
                engine.socket.sendText(data);
            }
            catch (Exception e)
            {
                ErrorUtils.raise(e, "Failed to send data");
            }
        }
        catch(OperationException ex)
        {
            throw sneakyThrow(new ObnoRixException(ex));
        }
    }
    //-----------------------------------------------------------------------------
    public void setFIPSMode(boolean mode) throws ObnoRixException
    {
        try
        {
            // Unlike the operation methods, this runs no license check.
            engine.fipsMode = mode;
        }
        catch(OperationException ex)
        {
            throw new ObnoRixException(ex);
        }
    }
    //-----------------------------------------------------------------------------
    public void startTLS()
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            try
            {
                engine.socket.startTLS();
                // Refreshes connectionSettings from the socket after the switch to TLS, so
                // getConnectionInfo reports the new session. A failure here is raised as a TLS
                // connection error, like a failure of startTLS itself.
                engine.connectionSettings.update(engine.socket.getConnectionInfo());
            }
            catch (Exception e)
            {
                ErrorUtils.raise(e, "TLS connection error");
            }
        }
        catch(OperationException ex)
        {
            throw sneakyThrow(new ObnoRixException(ex));
        }
    }
    //-----------------------------------------------------------------------------
    public void stopTLS(boolean sendShutdown)
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            try
            {
                // sendShutdown is passed straight to the socket, which decides whether to send a
                // shutdown before leaving TLS.
                engine.socket.stopTLS(sendShutdown);
            }
            catch (Exception e)
            {
                ErrorUtils.raise(e, "TLS connection error");
            }
        }
        catch(OperationException ex)
        {
            throw sneakyThrow(new ObnoRixException(ex));
        }
    }

    public TLSClient(Context context) {
        this(context, null);
    }

    /**
     * Shows a modal OK-only dialog with the given text. On a thread without a Looper it first
     * prepares one, because a Handler and the dialog both need one.
     */
    private void showEvaluationMessage(final String message) {
        boolean doPrepare = Looper.myLooper() == null;
        if (doPrepare) {
            Looper.prepare();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Bound to the current thread's looper, which exists at this point because of the prepare
        // above.
        Handler h = new Handler();
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        };
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", onClickListener);
        if (doPrepare) {
            // The show is posted rather than called directly so that it runs inside the loop
            // started below.
            h.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
            // Looper.loop runs this thread's message queue and does not return until that looper
            // quits, so the calling method blocks here.
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        }
        else {
            // On a thread that already has a looper the dialog is shown directly, and the method
            // returns at once.
            builder.show();
        }
    }

    /**
     * Registers with NeoOuterLayerEndpoint and sets the license before loading the native library
     * and creating the engine.
     */
    public TLSClient(Context context, String runtimeLicense){
        this.runtimeLicense = runtimeLicense;
        this.context = context;
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
        try {
            // Exceptions from loadLib are ignored, and construction continues either way.
            JNIExtractor.loadLib();
        } catch (final Exception e) {
        }
        try {
            lock = new Object();
            engine = new TransferConnection(this, lock);
            // An OperationException from init is ignored too, so the object is still built and any
            // failure only shows up in later engine calls.
            engine.init();
        }
        catch (OperationException ex) {
        }
    }

    public TLSClient(String runtimeLicense) {
        this(null, runtimeLicense);
    }

    //-----------------------------------------------------------------------------
    public synchronized void addTLSClientEventListener(TLSClientEventListener event)
    {
        // Replaces any earlier listener, since only one is kept.
        this.eventListener = event;
    }
    //-----------------------------------------------------------------------------
    public String config(String configurationString) throws ObnoRixException
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Returns the engine's reply to the configuration string unchanged.
            return engine.configure(configurationString);
        }
        catch(OperationException ex)
        {
            throw new ObnoRixException(ex);
        }
    }
    //-----------------------------------------------------------------------------
    public void connect(String serverHost, int serverPort) throws ObnoRixException
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // An OperationException from connecting is rethrown as a checked ObnoRixException,
            // which this method declares.
            engine.performConnect(serverHost, serverPort);
        }
        catch(OperationException ex)
        {
            throw new ObnoRixException(ex);
        }
    }
    //-----------------------------------------------------------------------------
    public void dispose() throws ObnoRixException
    {
    }
    //-----------------------------------------------------------------------------
    public String doAction(String actionID, String actionParams) throws ObnoRixException
    {
        try
        {
            if (!licenseChecked) {
                checkRuntimeLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Passes the action id and parameters to the engine and returns its result string.
            return engine.runAction(actionID, actionParams);
        }
        catch(OperationException ex)
        {
            throw new ObnoRixException(ex);
        }
    }
    //-----------------------------------------------------------------------------
   @Override
   public void finalize() throws Throwable
   {
    try
    {
      // The finally makes sure super.finalize runs even if dispose throws.
      dispose();
    }
    finally
    {
      super.finalize();
    }
   }
    //-----------------------------------------------------------------------------
    public String getAbout()
    {
        return AboutPropertyEditor.getAboutText();
    }
    //-----------------------------------------------------------------------------
    public String getRuntimeLicense()
    {
        // When no license is set, tries a machine key instead. Any exception is ignored, which
        // leaves the field as it was.
        if (runtimeLicense == null || runtimeLicense.length() <= 0) {
            try {
                runtimeLicense = LicenseChecker.checkMachineKey(859, TLSClient.class, new int[1]);
            } catch (final Exception e) {
            }
            if (runtimeLicense != null) {
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
        }
        // Never returns null: a missing license comes back as "".
        return runtimeLicense == null ? "" : runtimeLicense;
    }
    //-----------------------------------------------------------------------------
    public synchronized void removeTLSClientEventListener(TLSClientEventListener event)
    {
        // Clears the listener whatever the argument is, even if it is not the one registered.
        this.eventListener = null;
    }
    //-----------------------------------------------------------------------------
    public void setAbout(String aboutText)
    {
    }
    //-----------------------------------------------------------------------------
    public void setBlockedCertificates(CertificateList blockedCertificates)
    {
        // A null list passes null to the engine. Otherwise the wrapper's handle is cast to the
        // engine's list type. The other setters follow the same pattern.
        engine.setBlockedCerts((blockedCertificates != null) ? (CertificateSpecList) blockedCertificates.getHandle() : null);
    }
    //-----------------------------------------------------------------------------
    public void setKnownCRLs(CRLList knownCRLs)
    {
        engine.setKnownCrls((knownCRLs != null) ? (CrlStore) knownCRLs.getHandle() : null);
    }
    //-----------------------------------------------------------------------------
    public void setKnownCertificates(CertificateList knownCertificates)
    {
        engine.setKnownCerts((knownCertificates != null) ? (CertificateSpecList) knownCertificates.getHandle() : null);
    }
    //-----------------------------------------------------------------------------
    public void setKnownOCSPs(OCSPResponseList knownOCSPs)
    {
        engine.setKnownOcsps((knownOCSPs != null) ? (OcspResponseList) knownOCSPs.getHandle() : null);
    }
    //-----------------------------------------------------------------------------
    public void setRuntimeLicense(String license)
    {
        // A null or empty license is ignored and keeps the current one.
        if (license != null && license.length() > 0) {
            runtimeLicense = license;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // "-" also passes the check above, so it is stored and pushed first, and then both are
        // cleared here. The endpoint ends up with "".
        if ("-".equals(license)) {
            runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }
    //-----------------------------------------------------------------------------
    public void setTLSClientChain(CertificateList tlsClientChain)
    {
        engine.setTlsClientChain((tlsClientChain != null) ? (CertificateSpecList) tlsClientChain.getHandle() : null);
    }
    //-----------------------------------------------------------------------------
    public void setTrustedCertificates(CertificateList trustedCertificates)
    {
        engine.setTrustedCerts((trustedCertificates != null) ? (CertificateSpecList) trustedCertificates.getHandle() : null);
    }
    //-----------------------------------------------------------------------------
    // Throws the given exception without requiring a throws clause on the caller
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is unchecked and erased at runtime, so the original exception is thrown as is.
        // The RuntimeException return type lets callers write throw sneakyThrow(...), but the
        // method never returns.
        throw (T) thrown;
    }
}
