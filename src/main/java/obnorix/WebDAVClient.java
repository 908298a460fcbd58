/*
 * Exposes a WebDAV client API over one WebDAVComponent built in the constructor: accessors read
 * and write settings held on that component or its HTTPS client, and each remote operation
 * forwards to it after a first-call license check. The component reports back through the fire
 * methods, which pack the arguments into event objects for the single registered listener and copy
 * flags the handler changed back into one-element arrays. State shared across calls is core, the
 * licenseChecked flag, the runtime license pushed to NeoOuterLayerEndpoint, and context, which is
 * cleared after the first check so the evaluation dialog can appear only then.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.LicenseChecker;
import app.signing.ConnectionSettings;
import app.signing.CertificateSpecList;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.WebDAVComponent;
import app.signing.WebDAVClientEvents;
import app.signing.DavEntry;
import app.signing.OcspResponseList;
import app.signing.CodeUtils;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.NetworkSettings;
import app.signing.ProxySettingsData;
import app.signing.CrlStore;

import obnorix.DAV.Client.TElWebDAVLockList;

/**
 * Wraps a WebDAVComponent ("core") and turns its OperationException into ObnoRixException.
 * The event listener and status message are transient, so a deserialized instance has no listener
 * until one is added again.
 */
public class WebDAVClient implements Serializable, SupercoreListener, WebDAVClientEvents {
  
  /**
   * Discards the value, so getAbout keeps returning the text supplied by AboutPropertyEditor
   * whatever is set here.
   */
  public void setAbout(String value) {
    
  }
  
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  
  /**
   * Writes to the request parameters of the HTTPS client inside core; getUsername reads the same
   * object, and the password is stored alongside it there.
   */
  public void setUsername(String value) throws ObnoRixException {
    try {
      core.webDAVClient.getHTTPSWebDAVClient().getRequestParameters().setUsername(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public String getUsername()  {
    return core.webDAVClient.getHTTPSWebDAVClient().getRequestParameters().getUsername();
  }
  
  public void setPassword(String value) throws ObnoRixException {
    try {
      core.webDAVClient.getHTTPSWebDAVClient().getRequestParameters().setPassword(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public String getPassword() {
    return core.webDAVClient.getHTTPSWebDAVClient().getRequestParameters().getPassword();
  }
  
  /**
   * The owner is kept on core's WebDAV client itself, not on the request parameters that hold
   * username and password.
   */
  public void setResourceOwner(String value) throws ObnoRixException {
    try {
      core.webDAVClient.setOwner(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public String getResourceOwner() {
    return core.webDAVClient.getOwner();
  }
  
  /**
   * Builds a bit mask from four flags on the HTTPS client: bit 1 is set in every case, digest adds
   * 2, NTLM 4, Kerberos 8 and OAuth2 16. For example, digest and NTLM on with the rest off gives
   * 1|2|4 = 7, and everything off gives 1. The mask is read back from the client flags, not from
   * the value last given to setAuthTypes.
   */
  public int getAuthTypes() {
    int ret = 0;
    
    if (core.webDAVClient.getHTTPSWebDAVClient().getUseDigestAuth())
      ret |= 1 | 2;
    else
      ret |= 1;

    if (core.webDAVClient.getHTTPSWebDAVClient().getUseNTLMAuth())
      ret |= 4;

    if (core.webDAVClient.getHTTPSWebDAVClient().getUseKerberosAuth())
      ret |= 8;

    if (core.webDAVClient.getHTTPSWebDAVClient().getUseOAuth2())
      ret |= 16;
    
    return ret;
  }
  
  public void setAuthTypes(int value) throws ObnoRixException {
    try {
      // The whole mask goes to core.setAuthMethods; the constructor passes 0 here, yet
      // getAuthTypes never reports less than 1 because it adds bit 1 unconditionally.
      core.setAuthMethods(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public int getLockTimeout() {
    return core.lockTimeout;
  }
  
  public void setLockTimeout(int value) throws ObnoRixException {
    try {
      core.lockTimeout = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Always 0, the value of cwddZero, whatever locks are held; no setter exists in this class.
   */
  public int getLockDepth() {
    return 0;
  }
  
  /**
   * Always 0, the value of cwlsExclusive.
   */
  public int getLockScope() {
    return 0;
  }
  
  /**
   * Builds a new ProxySettings wrapper on every call, or returns null when core holds no proxy
   * data; getExternalCrypto, getSocketSettings, getTLSSettings and getConnectionInfo follow the
   * same pattern.
   */
  public ProxySettings getProxy() {
    ProxySettingsData proxy = core.proxy;
    if (proxy != null)
      return new ProxySettings(proxy);
    else
      return null;
  }
  
  /**
   * Goes straight to core's WebDAV client, which isEncodeURL also reads; the constructor turns
   * encoding on through core.setEncodeUrl(true).
   */
  public void setEncodeURL(boolean value) throws ObnoRixException {
    try {
      core.webDAVClient.setEncodeURL(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
    
  }
  
  public boolean isEncodeURL() {
    return core.webDAVClient.getEncodeURL();
  }
  
  public String getBaseURL()  {
    return core.webDAVClient.getBaseURL();    
  }
  
  /**
   * Plain field on core; the constructor starts it at false, the same as overwriteOnMove, while
   * moveToRename starts at true.
   */
  public boolean isOverwriteOnCopy() {
    return core.overwriteOnCopy;
  }
  
  public void setOverwriteOnCopy(boolean value) throws ObnoRixException {
    try {
      core.overwriteOnCopy = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public boolean isOverwriteOnMove() {
    return core.overwriteOnMove;
  }
  
  public void setOverwriteOnMove(boolean value) throws ObnoRixException {
    try {
      core.overwriteOnMove = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public boolean isMoveToRename() {
    return core.moveToRename;
  }
  
  public void setMoveToRename(boolean value) throws ObnoRixException {
    try {
      core.moveToRename = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public ExternalCrypto getExternalCrypto() {
    ExternalCryptoData externalCrypto = core.externalCrypto;
    if (externalCrypto != null)
      return new ExternalCrypto(externalCrypto);
    else
      return null;
  }
  
  public boolean isFIPSMode() {
    return core.fipsMode;
  }
  
  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
      core.fipsMode = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public SocketSettings getSocketSettings() {
    NetworkSettings socketSettings = core.socketSettings;
    if (socketSettings != null)
      return new SocketSettings(socketSettings);
    else
      return null;
  }
  
  public TLSSettings getTLSSettings() {
    SslConfigBase tlsSettings = core.tlsSettings;
    if (tlsSettings != null)
      return new TLSSettings(tlsSettings);
    else
      return null;
  }
  
  /**
   * Reads the active flag of the HTTPS WebDAV client; disconnect instead checks
   * core.httpsClient.getActive before closing.
   */
  public boolean isConnected() {
    return core.webDAVClient.getHTTPSWebDAVClient().getActive();
  }
  
  public TLSConnectionInfo getConnectionInfo() {
    ConnectionSettings info = core.connectionInfo;
    if (info != null)
      return new TLSConnectionInfo(info);
    else
      return null;
  }
  
  /**
   * Wraps core's CRL store in a new CRLList on each call, passing false, as getKnownOCSPs and
   * every certificate getter except getTLSServerChain also do.
   */
  public CRLList getKnownCRLs() {
    return new CRLList(core.knownCRLs, false);
  }
  
  public void setKnownCRLs(CRLList value) {
    // A null list is handed to core as null rather than rejected; otherwise the underlying
    // CrlStore is unwrapped with a cast. The OCSP and certificate setters below apply the same
    // rule through getList and getStore.
    core.setKnownCRLs(value != null ? (CrlStore)value.getBackingList() : null);
  }
  
  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(core.knownOCSPs, false);
  }
  
  public void setKnownOCSPs(OCSPResponseList value) {
    core.setKnownOCSPs(value != null ? (OcspResponseList)value.getList() : null);
  }

  public CertificateList getKnownCertificates() {
    return new CertificateList(core.knownCertificates, false);
  }
  
  public void setKnownCertificates(CertificateList value) {
    core.setKnownCertificates(value != null ? (CertificateSpecList) value.getStore() : null);
  }
  
  public CertificateList getTrustedCertificates() {
    return new CertificateList(core.trustedCertificates, false);
  }
  
  public void setTrustedCertificates(CertificateList value) {
    core.setTrustedCertificates(value != null ? (CertificateSpecList) value.getStore() : null);
  }
  
  public CertificateList getTLSClientChain() {
    return new CertificateList(core.tlsClientChain, false);
  }
  
  public void setTLSClientChain(CertificateList value) {
    core.setTLSClientChain(value != null ? (CertificateSpecList) value.getStore() : null);
  }
  
  public CertificateList getTLSServerChain() {
    // The only certificate getter that passes true to CertificateList, and it has no setter in
    // this class.
    return new CertificateList(core.tlsServerChain, true);
  }
  
  public String config(String command) throws ObnoRixException {
    try {
      // Each remote operation opens with this block: on the first call checkLicense runs, then
      // licenseChecked is set and the runtime license is pushed to NeoOuterLayerEndpoint. If
      // checkLicense throws, the flag stays false and the next call checks again, but context has
      // been cleared by then, so the evaluation dialog cannot appear a second time.
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      return core.configure(command);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void connect(String serverURL) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      // Same first-call check as config must pass before core.connect receives the URL.
      core.connect(serverURL);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void copy(String sourceFileName, String destinationFileName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      core.copyFile(sourceFileName, destinationFileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public String customRequest(String requestMethod, String resourceName, String propertyName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      // The three arguments go to core.runPropertyOperation in the same order, and its string is
      // returned as is.
      return core.runPropertyOperation(requestMethod, resourceName, propertyName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void deleteDir(String path) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      core.deleteDir(path);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void deleteFile(String fileName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      core.deleteFile(fileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public boolean dirExists(String path) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      // Returns core's boolean directly; a failed query only surfaces here if core throws an
      // OperationException.
      return core.dirExists(path);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void disconnect() {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        
        // This local shadows the field for the rest of the method.
        WebDAVComponent core = this.core;
        try {
          // The running request is cancelled before the HTTPS client is closed; when the client is
          // not active, both steps are skipped.
          if (core.httpsClient.getActive()) {
            try {
              core.webDAVClient.cancelRequest();
              core.httpsClient.close(true);
            } catch (Exception ex) {
              // throwWrapped never returns normally
              CodeUtils.throwWrapped(ex, "Disconnect failed");
              // Needed so the compiler sees that the catch block cannot complete normally.
              throw null;
            }
          }
        } finally {
          // Runs whether or not the client was active and even when closing fails, so core's
          // connection state is cleared on every path that gets past the license check.
          core.clearConnectionState();
        }
      } catch (OperationException ex) {
        throw new ObnoRixException(ex);
      }
    } catch (Throwable t) {
      // Rethrows without wrapping, because disconnect declares no checked exceptions. A
      // ObnoRixException built above therefore reaches the caller undeclared.
      throw sneakyThrow(t);
    }
  }
  
  public void dispose() throws ObnoRixException {
    // nothing to release
  }
  
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      // Action ID and parameters go through unchanged, and core's reply string is returned.
      return core.doAction(actionID, actionParams);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void downloadFile(String remoteFileName, String localFileName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      core.downloadFile(remoteFileName, localFileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void downloadStream(String remoteFileName, OutputStream outputStream) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      // core.downloadStream takes the stream first and the name second, the reverse of this
      // method's parameter order.
      core.downloadStream(outputStream, remoteFileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public boolean fileExists(String fileName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      return core.fileExists(fileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  @Override
  @SuppressWarnings("deprecation")
  public void finalize() throws Throwable {
    // dispose releases nothing, so finalization comes down to Object.finalize; the finally keeps
    // that call even if dispose throws.
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }
  
  public long getFileSize(String fileName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      // The size comes from core.fetchFileSize as a long.
      return core.fetchFileSize(fileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Serializes each held lock to XML and joins them with CRLF, with no separator after the last.
   * For example, two locks A and B give "A\r\nB", one lock gives just its XML, and no lock list or
   * an empty one gives the empty string. A lock whose XML is null adds nothing but still receives
   * its separator.
   */
  public String getCurrentLocks() {
    String ret = "";
    TElWebDAVLockList locks = core.locks;
    if (locks != null) {
      int lockCount = locks.getCount();
      for (int i = 0; i < lockCount; i++) {
        String s = core.locks.getLockByIndex(i).toXML(true, "", true, core.webDAVClient.getAllowHashSignInURL());            
        if (ret != null) {
          if (s != null)
            ret += s;
        } else
          ret = s;
          
        if (i < core.locks.getCount() - 1) {
          if (ret != null)
            ret += "\r\n";
          else
            ret = "\r\n";
        }
      }
    }
    return ret;
  }
  
  public void setCurrentLocks(String value) throws ObnoRixException {
    try {
      // The whole string is handed to core.setCurrentLocks; the constructor also calls it, passing
      // the empty string.
      core.setCurrentLocks(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public WebDAVListEntry getCurrentListEntry() {
    // Wrapped in a new WebDAVListEntry on each call, or null when core holds no current entry.
    DavEntry ret = core.currentListEntry;
    
    if (ret != null)
      return new WebDAVListEntry(ret);
    else
      return null;
  }
  
  public String listDir(String path, boolean append, boolean raiseExceptions) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      // Both listing methods call the same core.listDir; the second argument is false here and
      // true in listDirRecursive, which is the only difference between them, while append and
      // raiseExceptions pass through unchanged.
      return core.listDir(path, false, append, raiseExceptions);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public String listDirRecursive(String path, boolean append, boolean raiseExceptions) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      return core.listDir(path, true, append, raiseExceptions);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public String lock(String fileName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      // Returns the string produced by core.lockFile; refreshLock and unlock each take a lock
      // token together with the file name.
      return core.lockFile(fileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void makeDir(String path) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      core.makeDir(path);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void moveFile(String sourceFileName, String destinationFileName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      core.moveFile(sourceFileName, destinationFileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void refreshLock(String fileName, String lockToken) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      core.refreshLock(fileName, lockToken);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public synchronized void addWebDAVClientEventListener(WebDAVClientEventListener Listener) {
    // Holds one listener only, so adding replaces any earlier one.
    eventListener = Listener;
  }
  
  public synchronized void removeWebDAVClientEventListener(WebDAVClientEventListener Listener) {
    // Clears the listener whatever argument is passed, even one that was never added.
    eventListener = null;
  }
  
  public void rename(String sourceFileName, String destinationFileName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      core.renameFile(sourceFileName, destinationFileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      // ClassNotFoundException is declared but not caught here, so it reaches the caller as
      // thrown.
      core.reset();
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void unlock(String fileName, String lockToken) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      core.unlock(fileName, lockToken);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void uploadFile(String localFileName, String remoteFileName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      core.uploadFile(localFileName, remoteFileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void uploadStream(InputStream inputStream, String remoteFileName) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      
      // Unlike downloadStream, the stream and name reach core in the same order as this method's
      // parameters.
      core.uploadStream(inputStream, remoteFileName);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public String getRuntimeLicense() {
    // A null or empty license triggers a lookup through LicenseChecker.checkMachineKey.
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      
      try {
        // A failing lookup is swallowed and leaves the field as it was; the method then returns
        // the empty string, because the field was null, or returns the field itself if it was
        // empty.
        runtimeLicense = LicenseChecker.checkMachineKey(704, WebDAVClient.class, new int[1]);
      } catch (Exception ex) {
      }
      
      // A key that was found is also pushed to NeoOuterLayerEndpoint, as setRuntimeLicense does.
      if (runtimeLicense != null)
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      
      if (runtimeLicense == null)
        return "";
    }
    
    return runtimeLicense;
  }
  
  public void setRuntimeLicense(String value) {
    // "-" is non-empty, so it is first stored and pushed, then the second check replaces it with
    // null and pushes the empty string. A null or empty value leaves the current license
    // unchanged.
    if (value != null && value.length() > 0) {
      runtimeLicense = value;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    
    if ("-".equals(value)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }
  
  /**
   * Lock scope codes; getLockScope reports the value of cwlsExclusive.
   */
  public static final int cwlsExclusive = 0;
  
  public static final int cwlsShared = 1;
  
  /**
   * Lock depth codes; getLockDepth reports the value of cwddZero.
   */
  public static final int cwddZero = 0;
  
  public static final int cwddOne = 1;
  
  public static final int cwddInfinity = 2;
  
  /**
   * Every fire method returns without effect while this is null.
   */
  private transient WebDAVClientEventListener eventListener;
  
  /**
   * Monitor object handed to WebDAVComponent at construction, so the component and this instance
   * share it.
   */
  private Object lock;
  
  private transient String statusMessage = null;
  
  /**
   * Key passed to LicenseChecker.checkRuntimeKey and NeoOuterLayerEndpoint.setRtk; it may be null.
   */
  private String runtimeLicense;
  
  /**
   * Set after the first license check passes or the evaluation dialog is shown, and never cleared
   * in this class.
   */
  private boolean licenseChecked = false;
  
  /**
   * Used by nearly every accessor; if WebDAVComponent's constructor throws, the exception is
   * swallowed below and this stays null.
   */
  private WebDAVComponent core = null;
  
  /**
   * Read by checkLicense to decide whether the evaluation dialog can be shown, and cleared in its
   * finally block, so only the first check can show it.
   */
  private Context context;
  
  public WebDAVClient(Context ctx, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = ctx;
    
    // The endpoint is connected and given the license before the native library is loaded and core
    // is created.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    
    try {
        // A failure to load the native library is ignored here.
        JNIExtractor.loadLib();
    }
    catch (Exception e) {
    }
    
    try {
      lock = new Object();
      // core receives this instance as its listener, so its callbacks arrive through the fire
      // methods below, along with the shared lock object.
      core = new WebDAVComponent(this, lock);
      core.setAuthMethods(0);
      core.setCurrentLocks("");
      core.setEncodeUrl(true);
      core.setupDefaults();
      
      // These four settings are applied after setupDefaults has run.
      core.setLockTimeout(1000000);
      core.setMoveToRename(true);
      core.setOverwriteOnCopy(false);
      core.setOverwriteOnMove(false);
      
      // Username, password and owner are cleared last; any OperationException in this block is
      // swallowed, so settings after the failing call are left as core set them.
      core.clearPassword("");
      core.clearOwner("");
      core.clearUsername("");
    } catch (OperationException ex) {
    }
  }
  
  public WebDAVClient(Context ctx) {
    this(ctx, null);
  }
  
  /**
   * Without a Context no evaluation dialog can be shown, so a failed license check throws to the
   * caller instead.
   */
  public WebDAVClient(String runtimeLicense) {
    this(null, runtimeLicense);
  }
  
  public WebDAVClient() {
    this(null, null);
  }
  
  private void checkLicense() {
    try {
      try {
        // The same key and class are passed here as in getRuntimeLicense's machine-key lookup.
        LicenseChecker.checkRuntimeKey(704, WebDAVClient.class, runtimeLicense);
      } catch (RuntimeException e) {
        Log.e("ObnoRix 2024", e.getMessage());
        
        // The failure is tolerated and the dialog shown only when a Context exists and the message
        // contains neither "code: N" nor "code: O"; any other failure is rethrown to the operation
        // that triggered the check.
        if (context != null && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
          showEvaluationDialog("ObnoRix 2024 (WebDAVClient component).\r\n" +
            "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
          licenseChecked = true;
        } else
          throw e;
      }
    } finally {
      // Runs on success and on failure alike, so after the first check the dialog path is closed
      // for good.
      context = null;
    }
  }
  
  private void showEvaluationDialog(String message) {
    // A thread without a Looper gets one prepared here, because Handler's no-argument constructor
    // and the dialog both need a Looper on the current thread.
    boolean mustLoop = Looper.myLooper() == null;
    if (mustLoop)
      Looper.prepare();

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();

    builder.setMessage(
        message)
        .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The OK button posts a quit to the temporary looper, which ends the Looper.loop call
            // below; on a thread that already had a Looper, nothing is quit.
            if (mustLoop)
              handler.post(new Runnable() {
                @Override
                public void run() {
                  Looper.myLooper().quit();
                }
              });
          }
        });

    // show is posted and the loop run, so this call blocks until OK is pressed; on a thread with
    // its own looper, show returns at once and the operation continues while the dialog is open.
    if (mustLoop) {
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
  //Fire methods for events
  
  public void fireError(int errorCode, String description) {
    // Unlike the other fire methods, a throw from the error handler is not passed back to error,
    // which would recurse; it goes only to core.reportError.
    if (eventListener != null) {
      WebDAVClientErrorEvent event = new WebDAVClientErrorEvent(this);
      event.errorCode = errorCode;
      event.description = description;
      try {
        eventListener.error(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        core.reportError(ex);
      }
    }
  }
  
  /**
   * signedHash is an in-out holder: its first element seeds event.signedData and receives the
   * handler's value afterwards, even when the handler threw, so it needs at least one element.
   */
  public void fireExternalSign(String operationId, String hashAlgorithm, String args, String hash, String[] signedHash) {
    if (eventListener != null) {
      WebDAVClientExternalSignEvent event = new WebDAVClientExternalSignEvent(this);
      event.operationId = operationId;
      event.hashAlgorithm = hashAlgorithm;
      event.pars = args;
      event.data = hash;
      event.signedData = signedHash[0];
      try {
        eventListener.externalSign(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
        // A handler failure is first reported to the same listener's error handler, then to core;
        // if error itself throws, reportError is skipped and the throwable leaves this method. The
        // fire methods below handle failures the same way.
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
      signedHash[0] = event.signedData;
    }
  }
  
  public void fireListEntry(String entryInfo) {
    if (eventListener != null) {
      WebDAVClientListEntryEvent event = new WebDAVClientListEntryEvent(this);
      // The entry text is delivered in the event's fileName field.
      event.fileName = entryInfo;
      try {
        eventListener.listEntry(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the ListEntry event handler: " + t.getMessage());
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
    }
  }
  
  public void fireNotification(String notificationID, String description) {
    if (eventListener != null) {
      WebDAVClientNotificationEvent event = new WebDAVClientNotificationEvent(this);
      // The ID and description arrive as eventID and eventParam.
      event.eventID = notificationID;
      event.eventParam = description;
      try {
        eventListener.notification(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
    }
  }
  
  public void fireOperationError(String requestMethod, String URL, String errorResponse, String errorXML) {
    if (eventListener != null) {
      WebDAVClientOperationErrorEvent event = new WebDAVClientOperationErrorEvent(this);
      event.URL = requestMethod;
      event.status = URL;
      event.error = errorResponse;
      event.description = errorXML;
      try {
        // Nothing is copied back from this event after the handler returns.
        eventListener.operationError(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the OperationError event handler: " + t.getMessage());
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
    }
  }
  
  public void fireProgress(long total, long current, boolean[] abort) {
    if (eventListener != null) {
      WebDAVClientProgressEvent event = new WebDAVClientProgressEvent(this);
      event.total = total;
      event.current = current;
      // abort is an in-out flag: for example, abort[0] false and a handler that sets event.cancel
      // to true leaves abort[0] true for the caller to act on, and this copy-back also happens
      // after a handler failure.
      event.cancel = abort[0];
      try {
        eventListener.progress(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the Progress event handler: " + t.getMessage());
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
      abort[0] = event.cancel;
    }
  }
  
  public void fireSupercoreIntercept(int requestType, String socketId, Object data) {
    if (eventListener != null) {
      WebDAVClientSupercoreInterceptEvent event = new WebDAVClientSupercoreInterceptEvent(this);
      event.opId = requestType;
      event.id = socketId;
      // data is handed over as the same object reference, so changes the handler makes to it are
      // visible to the caller.
      event.obj = data;
      try {
        eventListener.supercoreIntercept(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
    }
  }
  
  public void fireTLSCertNeeded(String serverHost, String CA_DN) {
    if (eventListener != null) {
      WebDAVClientTLSCertNeededEvent event = new WebDAVClientTLSCertNeededEvent(this);
      event.host = serverHost;
      event.CANames = CA_DN;
      try {
        // Unlike fireTLSCertValidate, no value is copied back from this event after the handler
        // runs.
        eventListener.TLSCertNeeded(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
    }
  }
  
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    if (eventListener != null) {
      WebDAVClientTLSCertValidateEvent event = new WebDAVClientTLSCertValidateEvent(this);
      event.serverHost = serverHost;
      event.serverIP = serverIP;
      // The event starts from the caller's decision, so a handler that leaves event.accept
      // untouched keeps it; for example, accept[0] false with no change still yields false.
      event.accept = accept[0];
      try {
        eventListener.TLSCertValidate(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
      accept[0] = event.accept;
    }
  }
  
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] sessionId, boolean[] abort) {
    if (eventListener != null) {
      WebDAVClientTLSEstablishedEvent event = new WebDAVClientTLSEstablishedEvent(this);
      event.host = host;
      event.version = version;
      event.ciphersuite = ciphersuite;
      // The sessionId array is shared by reference rather than copied, while abort follows the
      // same in-out rule as in fireProgress.
      event.connectionId = sessionId;
      event.abort = abort[0];
      try {
        eventListener.TLSEstablished(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
      abort[0] = event.abort;
    }
  }
  
  public void fireTLSHandshake(String serverHost, boolean[] abort) {
    if (eventListener != null) {
      WebDAVClientTLSHandshakeEvent event = new WebDAVClientTLSHandshakeEvent(this);
      event.host = serverHost;
      // abort needs at least one element, since it is read before the handler runs and written
      // after.
      event.abort = abort[0];
      try {
        eventListener.TLSHandshake(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
      abort[0] = event.abort;
    }
  }
  
  public void fireTLSPSK(String serverHost, String hint) {
    if (eventListener != null) {
      WebDAVClientTLSPSKEvent event = new WebDAVClientTLSPSKEvent(this);
      event.host = serverHost;
      // The server's hint is passed as received, and nothing is read back from the event.
      event.hint = hint;
      try {
        eventListener.TLSPSK(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
    }
  }
  
  public void fireTLSShutdown(String host) {
    if (eventListener != null) {
      WebDAVClientTLSShutdownEvent event = new WebDAVClientTLSShutdownEvent(this);
      // Only the host is delivered, and nothing is read back from the event.
      event.host = host;
      try {
        eventListener.TLSShutdown(event);
      } catch (Throwable t) {
        OperationException ex = null;
        ex = new OperationException(t, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
        WebDAVClientErrorEvent errEvent = new WebDAVClientErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        core.reportError(ex);
      }
    }
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so the original throwable is thrown unchanged while
    // callers see T inferred as an unchecked type. The RuntimeException return type lets a caller
    // write "throw sneakyThrow(t)" so the compiler knows control ends there.
    throw (T) thrown;
  }

}
