/*
 * Wraps an XML signing engine (XAdESSignerPlugin, held in signingCore) behind a
 * property-and-method API for Android callers. Most getters and setters read or write core fields
 * directly and convert the core's OperationException into ObnoRixException, while collection
 * getters wrap core lists in new CertificateList, CRLList and similar objects on every call. The
 * operations (not the plain property accessors) first run a one-time runtime-key check guarded by
 * licenseChecked, which also hands runtimeLicense to NeoOuterLayerEndpoint. The core reports
 * progress back through the fire methods: each builds an event object, passes it to the single
 * registered listener, copies any in/out values back into the one-element arrays the core
 * supplied, and turns a failing handler into an error event plus signingCore.reportError.
 * addReference and addDataReference need a signature under construction, and signAsyncBegin is
 * paired with a later signAsyncEnd.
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

import app.signing.CertificateSpecList;
import app.signing.CodeUtils;
import app.signing.CrlStore;
import app.signing.XAdESSignatureData;
import app.signing.LicenseChecker;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.SignatureCollection;
import app.signing.XAdESSignerEvents;
import app.signing.SignatureReference;
import app.signing.StringPair;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;
import app.signing.XAdESSignerPlugin;
import app.signing.XmlSignatureBase;
import app.signing.XmlSignatureJob;
import app.signing.XmlSignatureUtils;

import obnorix.Base.SBBufferUtils;

/**
 * Serializable, but licenseMessage and eventListener are transient, so a deserialized instance has
 * no listener and every fire method then does nothing until one is added again.
 */
public class XAdESSigner implements Serializable, SupercoreListener, XAdESSignerEvents
{
    private transient String licenseMessage = null;
    /**
     * Every property and operation delegates to this object; the constructor creates it and passes
     * this instance as its listener, which is how the fire methods below get called.
     */
    private XAdESSignerPlugin signingCore = null;
    /**
     * Handed to the core at construction; nothing in this class synchronizes on it.
     */
    private Object  lock = null; 
    /**
     * Holds at most one listener: adding replaces the previous one, and each fire method checks it
     * for null before building an event.
     */
    private transient XAdESSignerEventListener eventListener = null;
    /**
     * Once true, the guarded operations skip checkLicense; it stays false when checkLicense
     * throws, so the next guarded call checks again.
     */
    private boolean licenseChecked = false;
    /**
     * Key passed to LicenseChecker.checkRuntimeKey and to NeoOuterLayerEndpoint.setRtk; set by the
     * constructor, setRuntimeLicense or getRuntimeLicense.
     */
    private String runtimeLicense;
    /**
     * Used only to build the evaluation dialog in showEvaluationMessage; checkLicense clears it in
     * its finally block, so it serves at most one check.
     */
    private Context context;

    
    /**
     * Codes for setDataType/getDataType; the constructor starts the core at 0, the same value as
     * cxdtXML.
     */
    public final static int cxdtXML = 0;
    public final static int cxdtBinary = 1;
    public final static int cxdtBase64 = 2;

    /**
     * Codes for setRevocationCheck/getRevocationCheck; the setter stores the int as given, with no
     * range check here.
     */
    public final static int crcNone = 0;
    public final static int crcAuto = 1;
    public final static int crcAllCRL = 2;
    public final static int crcAllOCSP = 3;
    public final static int crcAllCRLAndOCSP = 4;
    public final static int crcAnyCRL = 5;
    public final static int crcAnyOCSP = 6;
    public final static int crcAnyCRLOrOCSP = 7;
    public final static int crcAnyOCSPOrCRL = 8;
    
    /**
     * The value is ignored; the About text comes only from getAbout.
     */
    public void setAbout(String value) {
       return;
   
     }
    public int getDataType() {
       return signingCore.getDataTypeCode();
   
     }
    /**
     * The code is forwarded unchanged, so any range check happens in the core, whose
     * OperationException reaches the caller as ObnoRixException.
     */
    public void setDataType(int value) throws ObnoRixException{
    try {
       signingCore.setDataTypeCode(value);
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public String getAbout() {
       return AboutPropertyEditor.getAboutText();
   
     }
    /**
     * Builds a reference bound to the context of the signature under construction, so
     * signingCore.newSignature must already be non-null, and returns the index that
     * pendingReferences.addReference reports for it.
     */
    public int addDataReference(String URI,byte[] valObj) throws ObnoRixException{
        try{
        // One-time guard repeated in each operation: checkLicense throws RuntimeException rather
        // than OperationException, so a failed check escapes unwrapped and the flag stays false,
        // while a passed check sets the flag and pushes the current key to the endpoint.
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        SignatureReference reference = new SignatureReference();
        reference.setSignatureContext(signingCore.newSignature.context);
        reference.settings = signingCore.referenceSettings;
        reference.source.setURI(URI);
        // The bytes are copied with cloneArray, so changes the caller makes to valObj afterwards
        // do not alter the queued reference.
        reference.source.setURIData(SBBufferUtils.cloneArray(valObj));
        return signingCore.pendingReferences.addReference(reference);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * Passes its flag unchanged to finishEdit; it is the counterpart of open(), which starts the
     * core's editXMLSignatures step.
     */
    public void close(boolean valObj) throws ObnoRixException{
    try {
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
       signingCore.finishEdit(valObj);
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    /**
     * Unwraps the list's store and casts it to CertificateSpecList, so a list whose store is
     * another type fails with ClassCastException; null clears the core setting.
     */
    public void setBlockedCertificates(CertificateList value) {
       signingCore.setBlockedCertificates(value == null ? null : 
            (CertificateSpecList) value.getStore());
   
     }
    /**
     * Returns a new wrapper over the core's list on each call; the second argument is false for
     * the blocked, known, trusted, signing and TLS client lists and true for CRLs, OCSPs,
     * signatures, timestamps and the TLS server chain.
     */
    public CertificateList getBlockedCertificates() {
       return new CertificateList( 
            signingCore.blockedCertificates, false);
   
     }
    public String getDataFile() {
       return signingCore.dataFile;
   
     }
    public void setDataFile(String value) throws ObnoRixException{
    try {
       // A plain field assignment; the path is used only when the core later reads its input.
       signingCore.dataFile = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public void setDataStream(InputStream value) throws ObnoRixException{
    try {
       signingCore.dataStream = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public InputStream getDataStream() {
       return signingCore.dataStream;
   
     }
    /**
     * Returns the core's array reference itself, while setDataBytes stores a clone.
     */
    public byte[] getDataBytes() {
       return signingCore.dataBytes;
   
     }
    public void setDataBytes(byte[] value) throws ObnoRixException{
    try {
       // Cloning keeps later edits of the caller's array out of the core; null stays null and is
       // still passed to normalizeBytes.
       byte[] copy = value != null ? value.clone() : null;
       signingCore.dataBytes = ValueUtils.normalizeBytes(copy);
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public String getDataURI() {
       return signingCore.dataURI;
   
     }
    public void setDataURI(String value) throws ObnoRixException{
    try {
       signingCore.dataURI = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public void setEncoding(String value) throws ObnoRixException{
    try {
       signingCore.encoding = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public String getEncoding() {
       return signingCore.encoding;
   
     }
    /**
     * Wraps the pending signature in a fresh XAdESSignature each time, casting it to
     * XAdESSignatureData; returns null when no signature is being built.
     */
    public XAdESSignature getNewSignature() {
       XAdESSignature dataJavaObject;
       dataJavaObject =( signingCore.newSignature == null ? 
            null : new XAdESSignature((XAdESSignatureData) signingCore.newSignature));
       return dataJavaObject;
   
     }
    public CRLList getCRLs() {
       return new CRLList( signingCore.crls, true);
   
     }
    /**
     * Returns null rather than an empty wrapper when the core has no external crypto object;
     * getProxy, getSigningCertificate, getSocketSettings and getTLSSettings follow the same
     * pattern.
     */
    public ExternalCrypto getExternalCrypto() {
       ExternalCrypto dataJavaObject;
       dataJavaObject =( signingCore.externalCrypto == null ? 
            null : new ExternalCrypto(signingCore.externalCrypto));
       return dataJavaObject;
    }
    public OCSPResponseList getOCSPs() {
       return new OCSPResponseList( signingCore.ocsps, true);
   
     }
    public CRLList getKnownCRLs() {
       return new CRLList( signingCore.knownCRLs, false);
   
     }
    public CertificateList getKnownCertificates() {
       return new CertificateList( signingCore.knownCertificates, false);
   
     }
    public OCSPResponseList getKnownOCSPs() {
       return new OCSPResponseList( signingCore.knownOCSPs, false);
   
     }
    public String getOutputFile() {
       return signingCore.outputFile;
   
     }
    public void setOutputFile(String value) throws ObnoRixException{
    try {
       signingCore.outputFile = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public OutputStream getOutputStream() {
       return signingCore.outputStream;
   
     }
    public void setOutputStream(OutputStream value) throws ObnoRixException{
    try {
       signingCore.outputStream = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    /**
     * Output bytes have a getter only; the core fills them during signing or editing.
     */
    public byte[] getOutputBytes() {
       return signingCore.outputBytes;
   
     }
    public String getProfile() {
       return signingCore.profile;
   
     }
    public void setProfile(String value) throws ObnoRixException{
    try {
       signingCore.profile = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public ProxySettings getProxy() {
       ProxySettings dataJavaObject;
       dataJavaObject =( signingCore.proxy == null ? 
            null : new ProxySettings(signingCore.proxy));
       return dataJavaObject;
    }
    public int getRevocationCheck() {
       return signingCore.revocationCheck;
   
     }
    /**
     * Expected values are the crc constants above, from crcNone (0) to crcAnyOCSPOrCRL (8).
     */
    public void setRevocationCheck(int value) throws ObnoRixException{
    try {
       signingCore.revocationCheck = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public XMLReferenceList getReferences() {
       return new XMLReferenceList( signingCore.references, false);
   
     }
    public XAdESSignatureList getSignatures() {
       return new XAdESSignatureList( (SignatureCollection) signingCore.signatures, true);
   
     }
    public Certificate getSigningCertificate() {
       Certificate dataJavaObject;
       dataJavaObject =( signingCore.signingCertificate == null ? 
            null : new Certificate(signingCore.signingCertificate));
       return dataJavaObject;
    }
    /**
     * Passes the certificate's data object to the core, or null to clear the signing certificate.
     */
    public void setSigningCertificate(Certificate value) throws ObnoRixException{
    try {
       signingCore.setSigningCertificate(value == null ? null : 
            value.getData());
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public CertificateList getSigningChain() {
       return new CertificateList( 
            signingCore.signingChain, false);
   
     }
    /**
     * Same unwrapping as setBlockedCertificates: the store is cast to CertificateSpecList and null
     * clears the chain.
     */
    public void setSigningChain(CertificateList value) {
       signingCore.setSigningChain(value == null ? null : 
            (CertificateSpecList) value.getStore());
   
     }
    public SocketSettings getSocketSettings() {
       SocketSettings dataJavaObject;
       dataJavaObject =( signingCore.socketSettings == null ? 
            null : new SocketSettings(signingCore.socketSettings));
       return dataJavaObject;
    }
    public CertificateList getTLSClientChain() {
       return new CertificateList( 
            signingCore.tlsClientChain, false);
   
     }
    public void setTLSClientChain(CertificateList value) {
       signingCore.setTLSClientChain(value == null ? null : 
            (CertificateSpecList) value.getStore());
   
     }
    public CertificateList getTLSServerChain() {
       return new CertificateList( 
            signingCore.tlsServerChain, true);
   
     }
    public TLSSettings getTLSSettings() {
       TLSSettings dataJavaObject;
       dataJavaObject =( signingCore.tlsSettings == null ? 
            null : new TLSSettings(signingCore.tlsSettings));
       return dataJavaObject;
    }
    public String getTimestampServer() {
       return signingCore.timestampServer;
   
     }
    public void setTimestampServer(String value) throws ObnoRixException{
    try {
       signingCore.timestampServer = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public void setTrustedCertificates(CertificateList value) {
       signingCore.setTrustedCertificates(value == null ? null : 
            (CertificateSpecList) value.getStore());
   
     }
    public CertificateList getTrustedCertificates() {
       return new CertificateList( 
            signingCore.trustedCertificates, false);
   
     }
    /**
     * The string is parsed by ValueUtils.parseDate, and getValidationMoment formats the stored
     * value back with ValueUtils.dateToString, so the text read back is in that formatter's layout
     * rather than the caller's.
     */
    public void setValidationMoment(String valObj) throws ObnoRixException{
    try {
       signingCore.validationMoment = ValueUtils.parseDate(valObj);
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public String getValidationMoment() {
       return ValueUtils.dateToString(signingCore.validationMoment);
   
     }
    public boolean isFIPSMode() {
       return signingCore.fipsMode;
   
     }
    public void setFIPSMode(boolean value) throws ObnoRixException{
    try {
       signingCore.fipsMode = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public boolean isAutoValidateSignatures() {
       return signingCore.autoValidateSignatures;
   
     }
    public void setAutoValidateSignatures(boolean value) throws ObnoRixException{
    try {
       signingCore.autoValidateSignatures = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public boolean isOfflineMode() {
       return signingCore.offlineMode;
   
     }
    public void setOfflineMode(boolean value) throws ObnoRixException{
    try {
       signingCore.offlineMode = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public boolean isCheckTrustedLists() {
       return signingCore.checkTrustedLists;
   
     }
    public void setCheckTrustedLists(boolean value) throws ObnoRixException{
    try {
       signingCore.checkTrustedLists = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public boolean isIgnoreChainValidationErrors() {
       return signingCore.ignoreChainValidationErrors;
   
     }
    public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException{
    try {
       signingCore.ignoreChainValidationErrors = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public byte[] getInputBytes() {
       return signingCore.inputBytes;
   
     }
    /**
     * Same copy-then-normalize handling as setDataBytes, applied to the input document bytes.
     */
    public void setInputBytes(byte[] value) throws ObnoRixException{
    try {
       byte[] copy = value != null ? value.clone() : null;
       signingCore.inputBytes = ValueUtils.normalizeBytes(copy);
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public void setInputFile(String value) throws ObnoRixException{
    try {
       signingCore.inputFile = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public void setInputStream(InputStream value) throws ObnoRixException{
    try {
       signingCore.inputStream = value;
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    public String getInputFile() {
       return signingCore.inputFile;
   
     }
    public InputStream getInputStream() {
       return signingCore.inputStream;
   
     }
    /**
     * A new wrapper over the core's timestamp list on each call, with the true flag.
     */
    public TimestampInfoList getTimestamps() {
       return new TimestampInfoList( signingCore.timestamps, true);
   
     }
    /**
     * CRL lists expose their backing store through getBackingList, cast to CrlStore, unlike the
     * getStore call used for certificate lists.
     */
    public void setKnownCRLs(CRLList value) {
       signingCore.setKnownCRLs(value == null ? null : (CrlStore) value.getBackingList());
   
     }
    public void setKnownCertificates(CertificateList value) {
       signingCore.setKnownCertificates(value == null ? null : 
            (CertificateSpecList) value.getStore());
   
     }
    /**
     * OCSP lists expose their store through getList, cast to OcspResponseList.
     */
    public void setKnownOCSPs(OCSPResponseList value) {
       signingCore.setKnownOCSPs(value == null ? null : 
            (OcspResponseList) value.getList());
   
     }
    /**
     * Appends the prefix/URI pair to the core's namespace list; this method does not check
     * duplicates or empty values.
     */
    public void addKnownNamespace(String prefix, String URI) throws ObnoRixException{
    try {
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
       StringPair item;
       item = new StringPair(prefix,URI);
       signingCore.knownNamespaces.addNamespace(item);
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    /**
     * Queues a reference without URI data, taking its digest method from the hash algorithm of the
     * signature under construction, so newSignature must be set first; returns the index given by
     * pendingReferences.
     */
    public int addReference(String ContentType,String Extension,boolean PlaceSignature) throws ObnoRixException{
    try {
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
       SignatureReference reference = new SignatureReference();
       reference.setSignatureContext(signingCore.newSignature.context);
       reference.settings = signingCore.referenceSettings;
       // the reference uses the digest algorithm of the signature being created
       reference.setDigestMethod(XmlSignatureUtils.digestMethodFor(
            (short) ((XmlSignatureBase) signingCore.newSignature).hashAlgorithm));
       reference.contentType = ContentType;
       reference.extension = Extension;
       reference.placeSignature = PlaceSignature;
       return signingCore.pendingReferences.addReference(reference);
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    /**
     * Has an empty body, so both explicit calls and finalize have no effect.
     */
    public void dispose() throws ObnoRixException{
       // the core holds nothing that has to be released here
     }
    /**
     * Clears the core's state through signingCore.clear(); listener, license fields and context
     * are kept.
     */
    public void reset() throws java.lang.ClassNotFoundException, ObnoRixException{
    try {
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
       signingCore.clear();
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    /**
     * Begins the core's signature-editing session; close() ends it.
     */
    public void open() throws ObnoRixException{
    try {
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
       signingCore.editXMLSignatures();
        }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
        }

     }
    /**
     * Sends a configuration string to the core and returns the core's reply text.
     */
    public String config( String configurationString) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return signingCore.getConfig(configurationString);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * Runs a named core action with its parameter string and returns the core's result text.
     */
    public String doAction( String actionID, String actionParams) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return signingCore.executeCommand(actionID,actionParams);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * Returns additional data the core holds for the given request ID.
     */
    public String extractAsyncData( String requestID) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return signingCore.extractAdditionalData(requestID);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * dispose runs inside try so super.finalize still runs in finally if dispose throws.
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
     * Returns the inner XML of the node the core finds at xPath; getOuterXML and getTextContent
     * work the same way for the other views.
     */
    public String getInnerXML( String xPath) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return signingCore.getElementInnerXml(xPath);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    public String getOuterXML( String xPath) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return signingCore.getOuterXml(xPath);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * Returns a non-empty cached key at once; otherwise asks LicenseChecker.checkMachineKey,
     * ignoring any exception it throws. Example: with runtimeLicense null and a throwing check,
     * the result is "" and the field stays null, so the next call asks again.
     */
    public String getRuntimeLicense(){
    if ((runtimeLicense != null) &&(runtimeLicense.length()>0))
        return runtimeLicense;
    try{
    runtimeLicense  = LicenseChecker.checkMachineKey(782,XAdESSigner.class,new int[]{0});
    }
    catch(Exception e){
    }
    // Only a non-null key is pushed to the endpoint; the method itself never returns null.
    if (runtimeLicense  != null)
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    return (runtimeLicense  == null ? "" : runtimeLicense);
  }

    public String getTextContent( String xPath) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return signingCore.getElementText(xPath);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * Asks the core to verify the signature with the given label, passing the flag through
     * unchanged.
     */
    public void revalidate( String Label, boolean UseInternalResources) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
         signingCore.verifySignatureByLabel(Label,UseInternalResources);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * The core's selectInfo takes the index first, so Index and Label swap places on the way
     * through.
     */
    public void selectInfo( String Label, int Index, boolean FullTree) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
         signingCore.selectInfo(Index,Label,FullTree);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * Replaces the inner XML of the node at xPath; setTextContent does the same for text content.
     */
    public void setInnerXML( String xPath, String xData) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
         signingCore.setElementInnerXml(xPath,xData);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * Null or empty input changes nothing. Example: "-" is non-empty, so the first branch briefly
     * stores "-" and pushes it, then the second branch resets the field to null and pushes an
     * empty key.
     */
    public void setRuntimeLicense(String value){
    if ((value != null) &&(value.length()>0)){
       runtimeLicense=value;
  NeoOuterLayerEndpoint.setRtk(runtimeLicense);
  }
  if ("-".equals(value)){
    runtimeLicense=null;
    NeoOuterLayerEndpoint.setRtk("");
  }
  }

    public void setTextContent( String xPath, String xData) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
         signingCore.setElementText(xPath,xData);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * First half of a two-step signature: returns the core's string form of the pending request,
     * and signAsyncEnd must later receive the PKCS7 result.
     */
    public String signAsyncBegin() throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return signingCore.signToString();
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * Hands the externally produced PKCS7 string to the core to finish the signing begun by
     * signAsyncBegin.
     */
    public void signAsyncEnd( String PKCS7) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
         signingCore.completeAsyncSign(PKCS7);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * Passes the TSA address and the Valid value to the core's addTimestamp.
     */
    public void timestamp( String TSA, int Valid) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
         signingCore.addTimestamp(TSA,Valid);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }
    /**
     * Passes Label and Valid to the core's verifySignature method.
     */
    public void upgrade( String Label, int Valid) throws ObnoRixException{
        try{
        if (!licenseChecked){
            checkLicense();
            licenseChecked=true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
         signingCore.verifySignature(Label,Valid);
    }catch(OperationException e){    throw new obnorix.ObnoRixException(e);
    }

     }

    
    /**
     * Calls LicenseChecker.checkRuntimeKey with runtimeLicense; on success nothing else happens
     * here except clearing context, and the caller sets licenseChecked.
     */
    private void checkLicense() {
         try{
         LicenseChecker.checkRuntimeKey(782,XAdESSigner.class,this.runtimeLicense);
         }catch(RuntimeException e){
           Log.e("ObnoRix 2024",e.getMessage());
           // The failure is rethrown when there is no context for a dialog or the message contains
           // either of the two listed codes; in all other cases the evaluation notice is shown and
           // the failure is absorbed.
           if ((context ==null)||(e.getMessage().contains("code: N"))||(e.getMessage().contains("code: O")))
             throw e;
           showEvaluationMessage("ObnoRix 2024 (XAdESSigner component).\r\nThis application uses an "+
             "evaluation version of the component. You may test it for a period of 30 "+
             "days as specified in the Licensing Agreement. "+
             " Further use requires a license.  For more information, please visit www.vendor.example.");
         // Set here too because this path returns normally, so later guarded calls do not show the
         // notice again.
         licenseChecked = true;
         }finally{
           // Runs on success and failure alike, so any later check with a failing key has no
           // context and throws.
           context =null;
         }
  }

  /**
   * Shows the notice as a modal dialog built on context, so the calling thread must be able to
   * host one.
   */
  private void showEvaluationMessage(String text){
    boolean ownLooper = Looper.myLooper() == null;
    // A thread without a Looper gets one here, because on Android new Handler() below throws on a
    // thread that has not called Looper.prepare().
    if (ownLooper) { Looper.prepare();}
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      // Created after prepare, so it is bound to the current thread's looper.
      Handler handler = new Handler();
        DialogInterface.OnClickListener dialogClickListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // the dialog only has to be dismissed
                }
            };

// Not cancelable, so back presses and outside taps do not close it; only the OK button does.
builder.setMessage(text)
  .setCancelable(false)
  .setPositiveButton("OK", dialogClickListener);
        
// On the thread that owns the new looper the show call is posted and Looper.loop() then runs that
// thread's queue; loop() blocks until the looper quits, and the log line runs only after that.
if (ownLooper)
{
  handler.post(new Runnable() {
    public void run() { builder.show();}
});
Looper.loop();
    Log.d("SSL","Out of looper!");
} else {
      // A thread that already has a Looper shows the dialog directly.
      builder.show();
  }

  }

    
    /**
     * The three shorter constructors each call the two-argument one, with null for whatever is not
     * supplied.
     */
    public XAdESSigner() {
            this(null, null);
    }
    public XAdESSigner(String runtimeLicense1) {
            this(null, runtimeLicense1);
    }
    public XAdESSigner(Context context1) {
            this(context1,null);
    }
    /**
     * Stores the key and context, connects the endpoint and pushes the key, possibly null, then
     * builds and seeds the core.
     */
    public XAdESSigner(Context context1,String runtimeLicense1) {

      runtimeLicense = runtimeLicense1;
    context = context1;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        try{
        // Exceptions from loading the native library are ignored and construction carries on.
        JNIExtractor.loadLib();
    }catch(Exception e){
    }
        try {
            lock = new Object();

            // The core receives this instance as its listener, so its callbacks arrive in the fire
            // methods, along with the shared lock.
            signingCore = new XAdESSignerPlugin(this, lock);
            // Defaults set in this order: strict mode off, data type 0, signature format 1, and
            // empty label, namespace, prefix, element, output and option.
            signingCore.setStrictMode(false);
            signingCore.initialize();
            signingCore.setLabel("");
            signingCore.setDataTypeCode(0);
            signingCore.clearDetachedUri("");
            signingCore.clearKeyName();
            signingCore.clearSignatures();
            signingCore.clearTimestamps();
            signingCore.resetElement("");
            signingCore.disableCaching();
            signingCore.resetOutput("");
            signingCore.resetOption("");
            signingCore.setSignatureFormat(1);
            signingCore.setNamespace("");
            signingCore.setPrefix("");
        }catch(OperationException e){
        }
    }

    
    /**
     * Clears the single listener slot, after which every fire method returns without building an
     * event.
     */
    public synchronized void removeXAdESSignerEventListener(XAdESSignerEventListener ae)
    {
      eventListener = null;
    }

    /**
     * Replaces whatever listener was set before; only one receives events at a time.
     */
    public synchronized void addXAdESSignerEventListener(XAdESSignerEventListener ae)
    {
      eventListener = ae;
    }
    /**
     * Runs the core's signing job with true as its first flag, the only difference from sign().
     * OperationException becomes ObnoRixException, other exceptions go to
     * CodeUtils.throwWithMessage, and the outer catch rethrows whatever escapes through
     * sneakyThrow even though no exception is declared.
     */
    public void signExternal() {
      try {
      try {
    if (!licenseChecked){
        // A failed check throws RuntimeException, which passes through the inner catch and is
        // rethrown unchanged by the outer one.
        checkLicense();
        licenseChecked=true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
XmlSignatureJob job = signingCore;

        // OperationException is rethrown so the outer catch wraps it in ObnoRixException.
        // Any other exception is handed to CodeUtils.throwWithMessage with a fixed message.
        try {
            job.runSign(true, false);
        } catch (OperationException ex) {
            throw ex;
        } catch (Exception ex) {
            CodeUtils.throwWithMessage(ex, "Failed to sign data");
            // Reached only if throwWithMessage returns normally, in which case the method ends
            // without signalling an error.
            return;
        }
      }catch(OperationException e){
          throw new obnorix.ObnoRixException(e);
      }
      } catch (Throwable thrown) {
          // Also rethrows the ObnoRixException built just above, which the method's signature does
          // not declare.
          throw sneakyThrow(thrown);
      }

     }

    /**
     * Same flow as signExternal, but runSign gets false as its first flag.
     */
    public void sign() {
      try {
      try {
    if (!licenseChecked){
        checkLicense();
        licenseChecked=true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
XmlSignatureJob job = signingCore;

        try {
            job.runSign(false, false);
        } catch (OperationException ex) {
            throw ex;
        } catch (Exception ex) {
            CodeUtils.throwWithMessage(ex, "Failed to sign data");
            return;
        }
      }catch(OperationException e){
          throw new obnorix.ObnoRixException(e);
      }
      } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
      }

     }

    // Rethrows any exception, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing at run time and the original Throwable leaves as
        // is; the RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
    
/**
 * Copies the core's proposed action into the event and, after the handler runs, writes ev.action
 * back into action[0], which is how the handler's choice reaches the core.
 */
@Override
public void fireChainElementDownload(int kind,String certRDN,String caCertRDN,String location,int[] action){
      // Without a listener action[0] keeps the core's own value.
      if (eventListener != null) {
        XAdESSignerChainElementDownloadEvent ev = new XAdESSignerChainElementDownloadEvent(this);
        ev.kind = kind;
        ev.certRDN = certRDN;
        ev.CACertRDN = caCertRDN;
        ev.location = location;
    ev.action = action[0];
  try {
        eventListener.chainElementDownload(ev);

        }catch(Throwable exc){
           // A throwing handler is wrapped with a message naming the event, sent to the same
           // listener's error handler and reported to the core; an exception from that error
           // handler is not caught here.
           OperationException e = new OperationException(exc, "An unhandled error occurred in the ChainElementDownload event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
    // Written back even after a failed handler, so any value it set before throwing is kept.
    action[0] = ev.action;
      }
    }
		
/**
 * Carries the certificate and CA names to the listener and reads nothing back.
 */
@Override
public void fireChainElementNeeded(int kind,String certRDN,String caCertRDN){
      if (eventListener != null) {
        XAdESSignerChainElementNeededEvent ev = new XAdESSignerChainElementNeededEvent(this);
        ev.kind = kind;
        ev.certRDN = certRDN;
        ev.CACertRDN = caCertRDN;
  try {
        eventListener.chainElementNeeded(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the ChainElementNeeded event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
      }
    }
		
/**
 * Only the first URI slot is shown to the handler, and the handler's URI replaces it afterwards.
 */
@Override
public void fireChainElementStore(int kind,byte[] body,String[] URI){
      if (eventListener != null) {
        XAdESSignerChainElementStoreEvent ev = new XAdESSignerChainElementStoreEvent(this);
        ev.kind = kind;
        ev.body = body;
        ev.URI = URI[0];
  try {
        eventListener.chainElementStore(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the ChainElementStore event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        URI[0]  = ev.URI;
      }
    }
		
/**
 * Cancel[0] goes in as the event's cancel flag and whatever the handler leaves there is copied
 * back for the core to read.
 */
@Override
public void fireChainValidated(int index,String entityLabel,String subjectRDN,int validationResult,int validationDetails,boolean[] Cancel){
      if (eventListener != null) {
        XAdESSignerChainValidatedEvent ev = new XAdESSignerChainValidatedEvent(this);
        ev.index = index;
        ev.entityLabel = entityLabel;
        ev.subjectRDN = subjectRDN;
        ev.validationResult = validationResult;
        ev.validationDetails = validationDetails;
        ev.cancel = Cancel[0];
  try {
        eventListener.chainValidated(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the ChainValidated event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        Cancel[0] = ev.cancel;
      }
    }
		
/**
 * Same in/out handling of action[0] as fireChainElementDownload, with a string event kind instead
 * of an int.
 */
@Override
public void fireChainValidationProgress(String eventKind,String certRDN,String caCertRDN,int[] action){
      if (eventListener != null) {
        XAdESSignerChainValidationProgressEvent ev = new XAdESSignerChainValidationProgressEvent(this);
        ev.eventKind= eventKind;
        ev.certRDN = certRDN;
        ev.CACertRDN = caCertRDN;
    ev.action = action[0];
  try {
        eventListener.chainValidationProgress(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the ChainValidationProgress event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
    action[0] = ev.action;
      }
    }
		
/**
 * The handler can set cancel, which is copied back to Cancel[0].
 */
@Override
public void fireDocumentLoaded(boolean[] Cancel){
      if (eventListener != null) {
        XAdESSignerDocumentLoadedEvent ev = new XAdESSignerDocumentLoadedEvent(this);
        ev.cancel = Cancel[0];
  try {
        eventListener.documentLoaded(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the DocumentLoaded event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        Cancel[0] = ev.cancel;
      }
    }
		
/**
 * A failing error handler is only reported to the core and raises no second error event, so the
 * error handler is never re-entered from here.
 */
@Override
public void fireError(int errorCode,String description){
      if (eventListener != null) {
        XAdESSignerErrorEvent ev = new XAdESSignerErrorEvent(this);
        ev.errorCode = errorCode;
        ev.description = description;
  try {
        eventListener.error(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the Error event handler: " + exc.getMessage());
          signingCore.reportError(e);
        }
      }
    }
		
/**
 * signedData[0] seeds the event and receives whatever the handler puts in ev.signedData, which is
 * where the core reads the externally produced result.
 */
@Override
public void fireExternalSign(String operationId,String hashAlgorithm,String pars,String data,String[] signedData){
      if (eventListener != null) {
        XAdESSignerExternalSignEvent ev = new XAdESSignerExternalSignEvent(this);
        ev.operationId = operationId;
        ev.hashAlgorithm = hashAlgorithm;
        ev.pars = pars;
        ev.data = data;
        ev.signedData = signedData[0];
  try {
        eventListener.externalSign(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the ExternalSign event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        signedData[0] = ev.signedData;
      }
    }
		
/**
 * Both whitespace strings are in/out: the handler sees the core's values and its replacements are
 * copied back into the arrays.
 */
@Override
public void fireFormatElement(String[] startTagWhitespace,String[] endTagWhitespace,int level,String path,boolean hasChildElements){
      if (eventListener != null) {
        XAdESSignerFormatElementEvent ev = new XAdESSignerFormatElementEvent(this);
        ev.startTagWhitespace = startTagWhitespace[0];
        ev.endTagWhitespace = endTagWhitespace[0];
        ev.level = level;
        ev.path = path;
        ev.hasChildElements = hasChildElements;
  try {
        eventListener.formatElement(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the FormatElement event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        startTagWhitespace[0]  = ev.startTagWhitespace;
        endTagWhitespace[0]  = ev.endTagWhitespace;
      }
    }
		
/**
 * text[0] is in/out, so the handler can rewrite the text before the core writes it.
 */
@Override
public void fireFormatText(String[] text,int textType,int level,String path){
      if (eventListener != null) {
        XAdESSignerFormatTextEvent ev = new XAdESSignerFormatTextEvent(this);
        ev.text = text[0];
        ev.textType = textType;
        ev.level = level;
        ev.path = path;
  try {
        eventListener.formatText(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the FormatText event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        text[0]  = ev.text;
      }
    }
		
/**
 * One-way notice: the ID and parameter go to the listener and nothing returns.
 */
@Override
public void fireNotification(String eventID,String eventParam){
      if (eventListener != null) {
        XAdESSignerNotificationEvent ev = new XAdESSignerNotificationEvent(this);
        ev.eventID = eventID;
        ev.eventParam = eventParam;
  try {
        eventListener.notification(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the Notification event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
      }
    }
		
/**
 * Reports one reference's digest result; nothing is read back.
 */
@Override
public void fireReferenceValidated(int referenceIndex,String ID,String URI,String refType,boolean digestValid){
      if (eventListener != null) {
        XAdESSignerReferenceValidatedEvent ev = new XAdESSignerReferenceValidatedEvent(this);
        ev.referenceIndex = referenceIndex;
        ev.ID = ID;
        ev.URI = URI;
        ev.refType =  refType;
        ev.digestValid = digestValid;
  try {
        eventListener.referenceValidated(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the ReferenceValidated event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
      }
    }
		
/**
 * Gives the handler the reference index and URI; nothing is copied back through this method.
 */
@Override
public void fireResolveReference(int referenceIndex,String URI){
      if (eventListener != null) {
        XAdESSignerResolveReferenceEvent ev = new XAdESSignerResolveReferenceEvent(this);
        ev.referenceIndex = referenceIndex;
        ev.URI = URI;
  try {
        eventListener.resolveReference(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the ResolveReference event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
      }
    }
		
/**
 * The handler decides through validateSignature and validateChain, both copied back into the
 * core's arrays.
 */
@Override
public void fireSignatureFound(int index,String entityLabel,String issuerRDN,byte[] serialNumber,byte[] subjectKeyID,boolean certFound,boolean[] validateSignature,boolean[] validateChain){
      if (eventListener != null) {
        XAdESSignerSignatureFoundEvent ev = new XAdESSignerSignatureFoundEvent(this);
        ev.index = index;
        ev.entityLabel = entityLabel;
        ev.issuerRDN = issuerRDN;
        ev.serialNumber = serialNumber;
        ev.subjectKeyID = subjectKeyID;
        ev.certFound = certFound;
        ev.validateSignature = validateSignature[0];
        ev.validateChain = validateChain[0];
  try {
        eventListener.signatureFound(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the SignatureFound event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        validateSignature[0] = ev.validateSignature;
        validateChain[0]  = ev.validateChain;
      }
    }
		
/**
 * Parameters map onto event fields as written: label to entityLabel, subject to issuerRDN and
 * keyIdentifier to subjectKeyID.
 */
@Override
public void fireSignatureValidated(int index,String label,String subject,byte[] serialNumber,byte[] keyIdentifier,int validationResult,boolean[] Cancel){
      if (eventListener != null) {
        XAdESSignerSignatureValidatedEvent ev = new XAdESSignerSignatureValidatedEvent(this);
        ev.index = index;
        ev.entityLabel = label;
        ev.issuerRDN = subject;
        ev.serialNumber = serialNumber;
        ev.subjectKeyID = keyIdentifier;
        ev.validationResult = validationResult;
        ev.cancel = Cancel[0];
  try {
        eventListener.signatureValidated(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the SignatureValidated event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        Cancel[0] = ev.cancel;
      }
    }
		
/**
 * The object reference is passed through as is, so the handler sees the core's own instance.
 */
@Override
public void fireSupercoreIntercept(int opId,String id,Object obj){
      if (eventListener != null) {
        XAdESSignerSupercoreInterceptEvent ev = new XAdESSignerSupercoreInterceptEvent(this);
        ev.opId = opId;
        ev.id = id;
        ev.obj = obj;
  try {
        eventListener.supercoreIntercept(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the SupercoreIntercept event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
      }
    }
		
/**
 * The handler gets the host and CA names; nothing is read back here.
 */
@Override
public void fireTLSCertNeeded(String host,String caNames){
      if (eventListener != null) {
        XAdESSignerTLSCertNeededEvent ev = new XAdESSignerTLSCertNeededEvent(this);
        ev.host = host;
        ev.CANames = caNames;
  try {
        eventListener.TLSCertNeeded(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the TLSCertNeeded event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
      }
    }
		
/**
 * accept[0] carries the core's decision in and the handler's decision back out.
 */
@Override
public void fireTLSCertValidate(String serverHost,String serverIP,boolean[] accept){
      if (eventListener != null) {
        XAdESSignerTLSCertValidateEvent ev = new XAdESSignerTLSCertValidateEvent(this);
        ev.serverHost = serverHost;
        ev.serverIP = serverIP;
        ev.accept = accept[0];
  try {
        eventListener.TLSCertValidate(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the TLSCertValidate event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        accept[0] = ev.accept;
      }
    }
		
/**
 * Abort[0] is in/out, letting the handler abort after the connection details are shown.
 */
@Override
public void fireTLSEstablished(String host,String version,String ciphersuite,byte[] connectionId,boolean[] Abort){
      if (eventListener != null) {
        XAdESSignerTLSEstablishedEvent ev = new XAdESSignerTLSEstablishedEvent(this);
        ev.host = host;
        ev.version = version;
        ev.ciphersuite = ciphersuite;
        ev.connectionId = connectionId;
        ev.abort = Abort[0];
  try {
        eventListener.TLSEstablished(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the TLSEstablished event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        Abort[0] = ev.abort;
      }
    }
		
/**
 * Same in/out use of Abort[0] as fireTLSEstablished, with only the host known.
 */
@Override
public void fireTLSHandshake(String host,boolean[] Abort){
      if (eventListener != null) {
        XAdESSignerTLSHandshakeEvent ev = new XAdESSignerTLSHandshakeEvent(this);
        ev.host = host;
        ev.abort = Abort[0];
  try {
        eventListener.TLSHandshake(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the TLSHandshake event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        Abort[0] = ev.abort;
      }
    }
		
@Override
public void fireTLSShutdown(String host){
      if (eventListener != null) {
        XAdESSignerTLSShutdownEvent ev = new XAdESSignerTLSShutdownEvent(this);
        ev.host = host;
  try {
        eventListener.TLSShutdown(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the TLSShutdown event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
      }
    }
		
/**
 * Mirrors fireSignatureFound: the validateTimestamp and validateChain answers are copied back into
 * the core's arrays.
 */
@Override
public void fireTimestampFound(int index,String entityLabel,String issuerRDN,byte[] serialNumber,byte[] subjectKeyID,boolean certFound,boolean[] validateTimestamp,boolean[] validateChain){
      if (eventListener != null) {
        XAdESSignerTimestampFoundEvent ev = new XAdESSignerTimestampFoundEvent(this);
        ev.index = index;
        ev.entityLabel = entityLabel;
        ev.issuerRDN = issuerRDN;
        ev.serialNumber = serialNumber;
        ev.subjectKeyID = subjectKeyID;
        ev.certFound = certFound;
        ev.validateTimestamp = validateTimestamp[0];
        ev.validateChain = validateChain[0];
  try {
        eventListener.timestampFound(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the TimestampFound event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        validateTimestamp[0] = ev.validateTimestamp;
        validateChain[0]  = ev.validateChain;
      }
    }
		
/**
 * The handler can supply timestampResponse and set suppressDefault; both are copied back for the
 * core to read.
 */
@Override
public void fireTimestampRequest(String TSA,String timestampRequest,String[] timestampResponse,boolean[] suppressDefault){
      if (eventListener != null) {
        XAdESSignerTimestampRequestEvent ev = new XAdESSignerTimestampRequestEvent(this);
        ev.TSA = TSA;
        ev.timestampRequest = timestampRequest;
        ev.timestampResponse = timestampResponse[0];
        ev.suppressDefault = suppressDefault[0];
  try {
        eventListener.timestampRequest(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the TimestampRequest event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        timestampResponse[0]  = ev.timestampResponse;
        suppressDefault[0] = ev.suppressDefault;
      }
    }
		
/**
 * Passes the timestamp time, its result and both chain values; only the cancel flag comes back
 * through Cancel[0].
 */
@Override
public void fireTimestampValidated(int index,String entityLabel,String issuerRDN,byte[] serialNumber,byte[] subjectKeyID,String time,int validationResult,int chainValidationResult, int chainValidationDetails, boolean[] Cancel){
      if (eventListener != null) {
        XAdESSignerTimestampValidatedEvent ev = new XAdESSignerTimestampValidatedEvent(this);
        ev.index = index;
        ev.entityLabel = entityLabel;
        ev.issuerRDN = issuerRDN;
        ev.serialNumber = serialNumber;
        ev.subjectKeyID = subjectKeyID;
        ev.time = time;
        ev.validationResult = validationResult;
        ev.chainValidationResult = chainValidationResult;
        ev.chainValidationDetails = chainValidationDetails;
        ev.cancel = Cancel[0];
  try {
        eventListener.timestampValidated(ev);

        }catch(Throwable exc){
           OperationException e = new OperationException(exc, "An unhandled error occurred in the TimestampValidated event handler: " + exc.getMessage());
          XAdESSignerErrorEvent errEv = new XAdESSignerErrorEvent(this);
          errEv.errorCode = e.code;
          errEv.description = e.getMessage();
          eventListener.error(errEv);
          signingCore.reportError(e);
        }
        Cancel[0] = ev.cancel;
      }
    }
		
}
