/*
 * Wraps an OcspManager engine. The constructor first publishes the runtime key to
 * NeoOuterLayerEndpoint, then loads the native library, then builds and initialises the engine
 * with this object as its callback target and a fresh lock object. After that, every getter and
 * setter reads or writes engine fields directly. Each operation method apart from dispose passes a
 * license gate before it delegates. The gate calls checkLicense until the check first returns
 * normally, then publishes the key again. Engine callbacks arrive through the fire methods. Each
 * one copies its arguments into an event, calls the single listener, and writes any one-element
 * array out-values back for the engine to read.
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.CodeUtils;
import app.signing.ConnectionSettings;
import app.signing.CrlStore;
import app.signing.LicenseChecker;
import app.signing.LockableList;
import app.signing.NetworkSettings;
import app.signing.OcspManager;
import app.signing.OcspResponseHolder;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.CertStatusList;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.OCSPManagerEvents;
import app.signing.ProxySettingsData;
import app.signing.ValueUtils;

/**
 * Wraps an OcspManager engine. Each operation method runs the license check once and then
 * delegates. Engine failures (OperationException) come out as ObnoRixException. Engine
 * callbacks become events for the one registered listener.
 */
public class OCSPManager implements Serializable, OCSPManagerEvents, SupercoreListener {
        
    /**
     * Used only to build the evaluation dialog. checkLicense sets it to null in its finally block,
     * so after the first check no dialog can appear again, and any later failed check rethrows.
     */
    private Context context;
    /**
     * Null or empty means no key has been given; getRuntimeLicense then tries the machine key and
     * stores the result here.
     */
    private String runtimeLicense;
    private transient String cachedLicenseKey = null;
    /**
     * Holds all of the component's state; almost every member dereferences it without a null
     * check, so it must be built by the constructor.
     */
    private OcspManager engine = null;
    /**
     * Created once per instance and shared with the engine; this class never synchronises on it
     * itself.
     */
    private Object engineLock = null;
    /**
     * Becomes true once checkLicense returns normally. If checkLicense throws, it stays false and
     * the next operation runs the check again.
     */
    private boolean licenseChecked = false;

    /**
     * The order is significant: the key reaches NeoOuterLayerEndpoint before the native library
     * loads and before the engine exists. Exceptions from loadLib and from engine.init are
     * swallowed, so the constructor completes even when either one fails.
     */
    public OCSPManager (Context context, String runtimeLicense)
    {
        
        this.runtimeLicense = runtimeLicense;
        this.context = context;
        NeoOuterLayerEndpoint.connectToSupercore();
        // runtimeLicense may be null here, as it is for the no-argument and Context-only
        // constructors.
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
               
        try {
            JNIExtractor.loadLib();
        } catch (Exception x)
        {
        }
               
        try{
           engineLock = new Object();
           // Passing this makes the fire methods below the receivers of the engine's callbacks.
           engine = new OcspManager(this,engineLock);
           engine.init();
        } catch (OperationException ex)
        {
           
        }    
        engine.getClass();
    }
    
    /**
     * With a null context, checkLicense can never show the evaluation dialog and rethrows every
     * license error instead.
     */
    public OCSPManager ()
    {
        this (null, null);
    }

    public OCSPManager (Context context)
    {
        this(context, null);
    }

    public OCSPManager (String runtimeLicense)
    {
        this(null, runtimeLicense);
    }

    
    /**
     * Shows msg in a dialog with a single OK button. If the calling thread has no Looper, this
     * method prepares one, posts the show to it, and blocks in Looper.loop until OK quits that
     * looper. If the thread already has a Looper, such as the main thread, it shows the dialog and
     * returns at once.
     */
    private void showEvaluationDialog(String msg)
    {
        final String FMsg = msg;

        
        boolean firstLooper = false;
        if (Looper.myLooper() == null)
        {
          firstLooper = true;
          // Must run before new Handler(), which binds to the current thread's Looper and cannot
          // be created without one.
          Looper.prepare();
        }
        // A final copy of the flag, so the anonymous click listener can read it.
        final boolean ownsLooper = firstLooper;
                
        final AlertDialog.Builder adb = new AlertDialog.Builder(context);
        final Handler handler = new Handler();   
        
        DialogInterface.OnClickListener plis = new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {  
                   dialog.cancel();
                   // Only a looper prepared by this method is quit; quitting one the thread
                   // already had would end that thread's own message loop.
                   if (ownsLooper)
                   {
                      Thread.currentThread().interrupt();
                      handler.removeCallbacksAndMessages(null);
                      // Quitting makes the Looper.loop call below return, which unblocks the
                      // thread that called this method.
                      handler.getLooper().quit(); 
                   }
            }  
        };
        
        adb.setMessage(FMsg).setCancelable(false).setPositiveButton("OK", plis);
        
        if (firstLooper)
        {
           // The show is posted rather than called directly, so it runs inside the loop that
           // starts on the next line.
           handler.post(new Runnable(){
              @Override
              public void run()
              {
                adb.show();
              } 
           });
           // Blocks here until the OK handler quits the looper.
           Looper.loop();
           Log.d("SSL", "Out of looper!");
        }else{         
          adb.show();
        }
        
    }
    
    private void checkLicense()
    {
        try {
            // Any RuntimeException is rethrown when there is no context or its message contains
            // "code: N" or "code: O". Any other failure shows the evaluation notice and counts as
            // checked. For example, with a context set and a message containing "code: X", the
            // dialog appears and the method returns normally.
            LicenseChecker.checkRuntimeKey(267,
                    OCSPManager.class, runtimeLicense);
        } catch (RuntimeException ex){
            Log.e("ObnoRix 2024", ex.getMessage());
            if (context == null || ex.getMessage().contains("code: N") ||
                    ex.getMessage().contains("code: O"))
            {
                throw ex;
            }
            else {
              showEvaluationDialog ("ObnoRix 2024 (OCSPManager component).\r\n" +  "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
              // This branch returns normally, so the flag is set here as well as by each caller's
              // gate.
              licenseChecked = true;
            }
        }  finally {
                           
            // Runs on every outcome, so the context is dropped after the first check. A second
            // check after a failure therefore takes the context == null branch and rethrows.
            context = null;
        }
        
    }
    public String getRuntimeLicense()
    {
        // Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a
        // machine key, ignoring any exception, and publishes and keeps a non-null result. It
        // returns "" instead of null when no key is found.
        if (this.runtimeLicense != null && this.runtimeLicense.length() > 0) {
            return this.runtimeLicense;
        }

        try {
            // The new int[1] is a scratch argument; its contents are not read afterwards.
            this.runtimeLicense = LicenseChecker.checkMachineKey(
                    267, OCSPManager.class, new int[1]);
        } catch (Exception ex) {
        }

        if (this.runtimeLicense != null) {
            NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
        }
        if (this.runtimeLicense == null) {
            // For example, with no key set and no machine key found, runtimeLicense stays null and
            // the caller receives "".
            return "";
        } else {
            return this.runtimeLicense;
        }
    }

    
     public void setRuntimeLicense(String licenseStr)
    {
        // A null or empty value is ignored and keeps the current key.
        if (licenseStr != null && licenseStr.length() > 0) {
            runtimeLicense = licenseStr;
            NeoOuterLayerEndpoint.setRtk(licenseStr);
        }
        // "-" clears the key. It first passes the non-empty test above, so runtimeLicense briefly
        // becomes "-" and is published. This test then resets it to null and publishes "".
        if ("-".equals(licenseStr)) {
            runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
        
    }
    
    public String getAbout()
    {
        return AboutPropertyEditor.getAboutText();
    }
    
    /**
     * The value is discarded; getAbout always returns AboutPropertyEditor's text.
     */
    public void setAbout(String value)
    {
    }
    
    
    // Property accessors.
    public void clear()
    {
        try {
            // The same gate is repeated in the operation methods below. It republishes
            // runtimeLicense, which may have changed through getRuntimeLicense or
            // setRuntimeLicense, after the first check that passes.
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            OcspResponseHolder response = engine.response;
            // clear needs a response to exist; with none, it raises error 1048578 through
            // CodeUtils instead of clearing.
            if (response == null) {
                CodeUtils.raiseError(1048578, "No OCSP response has been provided");
                // Ends this branch for the compiler's flow analysis; reaching it throws
                // NullPointerException.
                throw null;
            }
            response.items.clear();
            LockableList ownEntries = engine.deviceEntries;
            // onClear runs before clearElements, the same order setEntries uses when it receives
            // null.
            ownEntries.onClear();
            ownEntries.clearElements();
        } catch (OperationException ex) {
            throw rethrowUnchecked(new ObnoRixException(ex));
        }
    }
        
    public void createNew() throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // Replaces any previous response with an empty holder; the entry lists are not
            // touched.
            engine.response = new OcspResponseHolder();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }
        
    public byte[] exportBytes()
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // The inner try separates errors. Engine OperationExceptions go straight to the outer
            // catch. Any other exception goes to ValueUtils.wrapFailure with the message
            // "Operation failed".
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                engine.exportToStream(stream);
                // The whole export is buffered in memory before it becomes an array.
                return ValueUtils.toByteArray(stream);
            } catch (OperationException ex) {
                throw ex;
            } catch (Exception ex) {
                ValueUtils.wrapFailure(ex, "Operation failed");
                throw null;
            }
        } catch (OperationException ex) {
            // This method declares no checked exception, so rethrowUnchecked is what lets the
            // checked ObnoRixException out.
            throw rethrowUnchecked(new ObnoRixException(ex));
        }
    }
        
    public void exportToFile(String filePath)
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            try {
                // FileOutputStream creates or truncates the file. The finally block closes it even
                // when the export fails, and I/O errors from opening or closing go to wrapFailure.
                OutputStream stream = new FileOutputStream(filePath);
                try {
                    engine.exportToStream(stream);
                } finally {
                    stream.close();
                }
            } catch (OperationException ex) {
                throw ex;
            } catch (Exception ex) {
                ValueUtils.wrapFailure(ex, "Operation failed");
                throw null;
            }
        } catch (OperationException ex) {
            throw rethrowUnchecked(new ObnoRixException(ex));
        }
    }

    public void reset() throws ClassNotFoundException, ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            engine.reset();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }
        
    public CertificateList getBlockedCertificates ()
    {
        // Each call builds a new CertificateList over the engine's blockedCerts. The second
        // constructor argument is false here and in every list getter except getTLSServerChain.
        return new CertificateList(engine.blockedCerts, false);
    }

    public void setBlockedCertificates (CertificateList value)
    {
        // Unwraps the caller's list to its backing list; null is handed to the engine's setter as
        // null.
        engine.setBlockedCerts(value != null ? (CertificateSpecList) value.getBackingList() : null);
    }

    public Certificate getCACertificate ()
    {
        CertificateSpec nativeValue = engine.ca;
        // A null engine value maps to null, not to an empty wrapper.
        return nativeValue != null ? new Certificate(nativeValue) : null;
    }

    public void setCACertificate (Certificate value) throws ObnoRixException
    {
        try {
            CertificateSpec nValue = value != null ? value.getNative() : null;
            // Compared by reference, so setting the object the engine already holds does nothing.
            // Otherwise the old value is dropped, and a non-null value is used to fill a new
            // CertificateSpec through copyFrom.
            if (nValue != engine.ca) {
                if (engine.ca != null) {
                    engine.ca = null;
                }
                if (nValue != null) {
                    engine.ca = new CertificateSpec();
                    engine.ca.copyFrom(nValue);
                }
            }
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public Certificate getCertificate ()
    {
        CertificateSpec nativeValue = engine.cert;
        return nativeValue != null ? new Certificate(nativeValue) : null;
    }

    public void setCertificate (Certificate value) throws ObnoRixException
    {
        try {
            CertificateSpec nValue = value != null ? value.getNative() : null;
            // Same replace-by-reference rule as setCACertificate, applied to engine.cert.
            if (nValue != engine.cert) {
                if (engine.cert != null) {
                    engine.cert = null;
                }
                if (nValue != null) {
                    engine.cert = new CertificateSpec();
                    engine.cert.copyFrom(nValue);
                }
            }
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

     /**
     * Provides access to the TLS connection information.
     */
    public TLSConnectionInfo getConnectionInfo ()
    {
        // Read-only property: there is no setter, and a null engine value gives null.
        ConnectionSettings nativeValue = engine.connection;
        return nativeValue != null ? new TLSConnectionInfo(nativeValue) : null;
    }

    public CRLEntryInfoList getEntries ()
    {
        return new CRLEntryInfoList(engine.entries, false);
    }

    public void setEntries (CRLEntryInfoList value)
    {
        CertStatusList nValue = value != null ? (CertStatusList) value.getBackingList() : null;
        // Passing either list the engine already uses is ignored. Otherwise a non-null list is
        // copied into the engine's own deviceEntries, which then also becomes entries. Null
        // empties deviceEntries and sets entries to null.
        if (nValue != engine.entries && nValue != engine.deviceEntries) {
            if (nValue != null) {
                engine.deviceEntries.copyFrom(nValue);
                engine.entries = engine.deviceEntries;
            }
            else {
                engine.deviceEntries.onClear();
                engine.deviceEntries.clearElements();

                engine.entries = null;
            }
        }
    }

    public ExternalCrypto getExternalCrypto ()
    {
        ExternalCryptoData nativeValue = engine.extCrypto;
        return nativeValue != null ? new ExternalCrypto(nativeValue) : null;
    }

    public boolean isFIPSMode()
    {
      
      return engine.fips;

    }
   
     public void setFIPSMode(boolean value) throws ObnoRixException
    {
        try {
            // Stores the flag on the engine; nothing else happens at this point.
            engine.fips = value;
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }
   
    public CRLList getKnownCRLs ()
    {
        // Builds a new wrapper over the engine's knownCrls on every call.
        return new CRLList(engine.knownCrls, false);
    }

    public void setKnownCRLs (CRLList value)
    {
        engine.setKnownCrls(value != null ? (CrlStore) value.getBackingList() : null);
    }

    public CertificateList getKnownCertificates ()
    {
        return new CertificateList(engine.knownCerts, false);
    }

    public void setKnownCertificates (CertificateList value)
    {
        engine.setKnownCerts(value != null ? (CertificateSpecList) value.getBackingList() : null);
    }

    public OCSPResponseList getKnownOCSPs ()
    {
        return new OCSPResponseList(engine.knownOcsps, false);
    }

    public void setKnownOCSPs (OCSPResponseList value)
    {
        // Null is passed to setKnownOcsps as null.
        engine.setKnownOcsps(value != null ? (OcspResponseList) value.getBackingList() : null);
    }

    public OCSPResponse getOCSPResponse ()
    {
        OcspResponseHolder nativeValue = engine.response;
        return nativeValue != null ? new OCSPResponse(nativeValue) : null;
    }

    public void setOCSPResponse (OCSPResponse value) throws ObnoRixException
    {
        try {
            OcspResponseHolder nValue = value != null ? value.getNative() : null;
            // The same reference rule as the certificate setters applies. In addition,
            // populateEntries runs only after a non-null response is installed; setting null
            // leaves the entry lists as they were.
            if (nValue != engine.response) {
                if (engine.response != null) {
                    engine.response = null;
                }
                if (nValue != null) {
                    engine.response = new OcspResponseHolder();
                    engine.response.copyFrom(nValue);
                    engine.populateEntries();
                }
            }
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public ProxySettings getProxy ()
    {
        ProxySettingsData nativeValue = engine.proxy;
        // ProxySettings, SocketSettings, and TLSSettings have getters only; callers change them
        // through the returned wrappers.
        return nativeValue != null ? new ProxySettings(nativeValue) : null;
    }

    public SocketSettings getSocketSettings ()
    {
        NetworkSettings nativeValue = engine.socketSettings;
        return nativeValue != null ? new SocketSettings(nativeValue) : null;
    }

    public CertificateList getTLSClientChain ()
    {
        return new CertificateList(engine.tlsClientChain, false);
    }

    public void setTLSClientChain (CertificateList value)
    {
        engine.setTlsClientChain(value != null ? (CertificateSpecList) value.getBackingList() : null);
    }

    public CertificateList getTLSServerChain ()
    {
        // The only list getter that passes true as the second constructor argument.
        return new CertificateList(engine.tlsServerChain, true);
    }

    public TLSSettings getTLSSettings ()
    {
        SslConfigBase nativeValue = engine.tlsConfig;
        return nativeValue != null ? new TLSSettings(nativeValue) : null;
    }

    public CertificateList getTrustedCertificates ()
    {
        return new CertificateList(engine.trustedCerts, false);
    }

    public void setTrustedCertificates (CertificateList value)
    {
        engine.setTrustedCerts(value != null ? (CertificateSpecList) value.getBackingList() : null);
    }

    // Methods.
    public int addCertificate(int certType, String cRLName, int version) throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // The engine takes version before cRLName, the reverse of this method's parameter
            // order.
            return engine.addCertificateBytes(certType, version, cRLName);

        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public synchronized void addOCSPManagerEventListener(OCSPManagerEventListener value)
    {
        // Only one listener is held; adding replaces any earlier listener.
        eventListener = value;
    }
        
    public synchronized void removeOCSPManagerEventListener(OCSPManagerEventListener value)
    {
        // Clears the listener whatever value is passed.
        eventListener = null;
    }

    /**
     * Transient, so a deserialised instance has no listener until one is added again.
     */
    private transient OCSPManagerEventListener eventListener = null;

    @Override
    public void fireError(int errorCode, String description)
    {
        // Each fire method drops its event when no listener is set; array out-values then keep the
        // engine's values.
        if (eventListener != null) {
                
            OCSPManagerErrorEvent e = new OCSPManagerErrorEvent(this);
            e.errorCode = errorCode;
            e.description = description;
            try {
                // A Throwable from this handler is wrapped and passed only to engine.reportError.
                // The other fire methods also send an error event to the listener; this one does
                // not, since the error handler is the one that just failed.
                eventListener.error(e);
            } catch (Throwable t) {

            	OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));

                engine.reportError(ex);
            }
        }
    }

    public void fireExternalSign(
            String operationId, String hashAlgorithm, String pars, String data, String[] signedData)
    {
        if (eventListener != null) {
                
            OCSPManagerExternalSignEvent e = new OCSPManagerExternalSignEvent(this);
            e.operationId = operationId;
            e.hashAlgorithm = hashAlgorithm;
            e.pars = pars;
            e.data = data;

            // signedData must have at least one element. Slot 0 seeds the event and, after the
            // handler, receives e.signedData, even when the handler threw.
            e.signedData = signedData[0];

            try {
                eventListener.externalSign(e);
            } catch (Throwable t) {

            	OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
                    
                // The error event carries the wrapped exception's code and message. The listener
                // sees it before the engine gets the exception through reportError.
                OCSPManagerErrorEvent ee = new OCSPManagerErrorEvent(this);
                ee.errorCode = ex.code;
                ee.description = ex.getMessage();

                eventListener.error(ee);

                engine.reportError(ex);
            }

            signedData[0] = e.signedData;
        }
    }

    @Override
    public void fireNotification(String eventID, String eventParam)
    {
        if (eventListener != null) {
                
            // Same pattern as fireExternalSign, without out-values.
            OCSPManagerNotificationEvent e = new OCSPManagerNotificationEvent(this);
            e.eventID = eventID;
            e.eventParam = eventParam;

            try {
                eventListener.notification(e);
            } catch (Throwable t) {

            	OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
                    
                OCSPManagerErrorEvent ee = new OCSPManagerErrorEvent(this);
                ee.errorCode = ex.code;
                ee.description = ex.getMessage();

                eventListener.error(ee);


                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireSupercoreIntercept(int opId, String id, Object map)
    {
        if (eventListener != null) {
                
            OCSPManagerSupercoreInterceptEvent e = new OCSPManagerSupercoreInterceptEvent(this);
            e.opId = opId;
            e.id = id;
            // The map argument is passed on as a plain Object, with no conversion.
            e.obj = map;

            try {
                eventListener.supercoreIntercept(e);
            } catch (Throwable t) {

            	OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
                OCSPManagerErrorEvent ee = new OCSPManagerErrorEvent(this);
                ee.errorCode = ex.code;
                ee.description = ex.getMessage();

                eventListener.error(ee);

                engine.reportError(ex);
            }

        }
    }

    @Override
    public void fireTLSCertNeeded(String host, String CANames)
    {
        if (eventListener != null) {
                
            // No out-values; the handler's changes to the event are not read back.
            OCSPManagerTLSCertNeededEvent e = new OCSPManagerTLSCertNeededEvent(this);
            e.host = host;
            e.CANames = CANames;

            try {
                eventListener.TLSCertNeeded(e);
            } catch (Throwable t) {

            	OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
                    
                OCSPManagerErrorEvent ee = new OCSPManagerErrorEvent(this);
                ee.errorCode = ex.code;
                ee.description = ex.getMessage();

                eventListener.error(ee);


                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept)
    {
        if (eventListener != null) {
                
            OCSPManagerTLSCertValidateEvent e = new OCSPManagerTLSCertValidateEvent(this);
            e.serverHost = serverHost;
            e.serverIP = serverIP;

            // accept[0] seeds the event and is written back after the handler. A listener that
            // leaves e.accept alone therefore keeps the engine's original value.
            e.accept = accept[0];

            try {
                eventListener.TLSCertValidate(e);
            } catch (Throwable t) {

            	OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
                    
                OCSPManagerErrorEvent ee = new OCSPManagerErrorEvent(this);
                ee.errorCode = ex.code;
                ee.description = ex.getMessage();

                eventListener.error(ee);

                engine.reportError(ex);
            }

            accept[0] = e.accept;
        }
    }

    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] session, boolean[] abort)
    {
        if (eventListener != null) {
                
            OCSPManagerTLSEstablishedEvent e = new OCSPManagerTLSEstablishedEvent(this);
            e.host = host;
            e.version = version;
            e.ciphersuite = ciphersuite;
            // The session bytes reach the listener as connectionId.
            e.connectionId = session;

            e.abort = abort[0];

            try {
                eventListener.TLSEstablished(e);
            } catch (Throwable t) {

            	OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
                    
                OCSPManagerErrorEvent ee = new OCSPManagerErrorEvent(this);
                ee.errorCode = ex.code;
                ee.description = ex.getMessage();

                eventListener.error(ee);


                engine.reportError(ex);
            }

            // Copied back whether or not the handler threw; the abort array must have at least one
            // element.
            abort[0] = e.abort;
        }
    }

    @Override
    public void fireTLSHandshake(String host, boolean[] abort)
    {
        if (eventListener != null) {
                
            OCSPManagerTLSHandshakeEvent e = new OCSPManagerTLSHandshakeEvent(this);
            e.host = host;

            // Same seed-and-copy-back rule as fireTLSEstablished, for abort[0].
            e.abort = abort[0];

            try {
                eventListener.TLSHandshake(e);
            } catch (Throwable t) {

            	OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
                    
                OCSPManagerErrorEvent ee = new OCSPManagerErrorEvent(this);
                ee.errorCode = ex.code;
                ee.description = ex.getMessage();

                eventListener.error(ee);

                engine.reportError(ex);
            }

            abort[0] = e.abort;
        }
    }

    @Override
    public void fireTLSPSK(String host, String hint)
    {
        if (eventListener != null) {
                
            // No out-values; host and hint are only passed to the listener.
            OCSPManagerTLSPSKEvent e = new OCSPManagerTLSPSKEvent(this);
            e.host = host;
            e.hint = hint;

            try {
                eventListener.TLSPSK(e);
            } catch (Throwable t) {

            	OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
                    
                OCSPManagerErrorEvent ee = new OCSPManagerErrorEvent(this);
                ee.errorCode = ex.code;
                ee.description = ex.getMessage();

                eventListener.error(ee);


                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireTLSShutdown(String host)
    {
        if (eventListener != null) {
                
            // Only the host is reported; nothing is returned to the engine.
            OCSPManagerTLSShutdownEvent e = new OCSPManagerTLSShutdownEvent(this);
            e.host = host;

            try {
                eventListener.TLSShutdown(e);
            } catch (Throwable t) {

            	OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
                    
                OCSPManagerErrorEvent ee = new OCSPManagerErrorEvent(this);
                ee.errorCode = ex.code;
                ee.description = ex.getMessage();

                eventListener.error(ee);


                engine.reportError(ex);
            }
        }
    }

    public String config(String configurationString) throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // Returns whatever string the engine's applyConfig produces for configurationString.
            return engine.applyConfig(configurationString);

        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void dispose() throws ObnoRixException
    {
        try {
            // Called both by users and from finalize; a null engine is skipped.
            if (engine != null) {
                engine.getClass();
                
            }
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public String doAction(String actionID, String actionParams) throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // The result string comes straight from the engine's executeAction.
            return engine.executeAction(actionID, actionParams);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public boolean download(String ResponderURL) throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // Returns the engine's boolean result for the given responder URL.
            return engine.retrieveResponse(ResponderURL);

        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void exportToStream(OutputStream stream) throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // Unlike exportToFile, the caller owns the stream; it is neither opened nor closed
            // here.
            engine.exportToStream(stream);

        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    @Override
    public void finalize() throws Throwable
    {
        try {
            // super.finalize still runs if dispose throws.
            this.dispose();
        } finally {
            super.finalize();
        }
    }

    public void generate() throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            engine.requestResponse();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public int getCertEntryIndex(byte[] content) throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // The index comes straight from the engine's indexOfEntry for content.
            return engine.indexOfEntry(content);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public int validate() throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // Returns the engine's integer result from validateResponse unchanged.
            return engine.validateResponse();

        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public int getStatus() throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // Returns the engine's integer result from checkCertStatus unchanged.
            return engine.checkCertStatus();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void importBytes(byte[] content) throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // Passes the caller's array to the engine as it is.
            engine.importBytes(content);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void importFromFile(String inFile) throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // The engine opens inFile itself.
            engine.importFromFile(inFile);

        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void importFromStream(InputStream stream) throws ObnoRixException
    {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
            // The caller keeps ownership of the stream; it is not closed here.
            engine.importFromStream(stream);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    // Lets methods without a throws clause raise ObnoRixException.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is erased, so nothing is checked at run time. At each call site T is
        // inferred as RuntimeException, so no throws clause is needed, yet the object actually
        // thrown is the one passed in. The RuntimeException return type lets callers write throw
        // rethrowUnchecked(...) so the compiler sees the branch end.
        throw (T) thrown;
    }

}
