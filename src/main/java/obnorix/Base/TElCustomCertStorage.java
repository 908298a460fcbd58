/*
 * Abstract certificate storage that keeps X.509 certificates, optionally with private keys, behind
 * the abstract add and remove and the getCount and getCertificate accessors. On top of these it
 * offers hash lookup, issuer search, chain building, validation, and import and export in PEM,
 * PKCS #7, PFX, JKS, BKS and PkiPath. Every loader parses its format into certificates and passes
 * each one to add with needClone true. Each save-to-stream method calls its buffer saver twice:
 * first with an empty buffer to learn the size, then with a buffer of that size. Chain start
 * indices are cached in FChains and rebuilt lazily when FRebuildChains is set, and a shared
 * reader/writer resource guards several of these paths.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Defines the base certificate storage class which stores certificates and keys.
 * The crypto provider manager set with <B>setCryptoProviderManager</B> is used when loading PFX data.
 */
public abstract class TElCustomCertStorage extends TElBaseCertStorage {
  
  /**
   * Dirty flag for the cached chain list. The constructor and clear set it, getChain and
   * getChainCount check it and call buildAllChains when it is set, and buildAllChains resets it to
   * false once it has finished.
   */
  protected boolean FRebuildChains;
  
  /**
   * Revocation list consulted by validate: a certificate the CRL reports as present is marked
   * invalid with reason bit 0x02. Destroy only drops this reference and does not free it.
   */
  protected TElAbstractCRL FCRL;
  
  // indices of the certificates that issue no other certificate in the storage
  protected int[] FChains;
  
  /**
   * Provider manager handed to the PKCS #12 message in loadFromBufferPFX when not null; the PFX
   * save path does not pass it on. Destroy drops the reference without freeing it.
   */
  protected TElCustomCryptoProviderManager FCryptoProviderManager;
  
  /**
   * Reader/writer lock created by the constructor and freed in Destroy. beginRead and beginWrite
   * wait on it and both end methods release it with done. buildAllChains, validate,
   * saveToBufferPKCS7 and the add loop of loadFromBufferPKCS7 also take it.
   */
  protected TElSharedResource FSharedResource;
  
  /**
   * Option bits read through getOptions. Bit 1 is passed as the flag argument of
   * isIssuerCertificate. Bit 2, when set, makes loadFromBufferPEM lenient toward blocks it would
   * otherwise reject. The constructor sets 3, so both bits start on.
   */
  short FOptions;

  /**
   * Empty; called once from the static initializer at the end of the class.
   */
  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    // The shared lock goes through freeAndNil and the field takes back whatever is left in the
    // slot. The CRL and provider manager are only unlinked, not freed, before base destruction
    // runs.
    Object[] freed = {FSharedResource};
    SBUtils.freeAndNil(freed);
    FSharedResource = (TElSharedResource) freed[0];
    FCRL = null;
    FCryptoProviderManager = null;
    super.Destroy();
  }
  
  /**
   * Removes all certificates from the storage.
   */
  public void clear() {
    // Removes from the last index downward, so each call targets an index that still exists, until
    // getCount reports zero. The chain cache is then marked stale.
    while (getCount() > 0) {
      remove(getCount() - 1);
    }
    FRebuildChains = true;
  }

/**
 * Copies a chain's certificates into the storage. When includeRoot is false it starts from index
 * 1, so the chain's first certificate (index 0) is skipped. Each certificate is checked with
 * contains first, so ones already stored are not added again, and new ones go to add with
 * needClone true.
 */
public void importFrom(TElX509CertificateChain chain, boolean includeRoot) {
  int idx = !includeRoot ? 1 : 0;
  for (int i = idx; i < chain.getCount(); i++)
  if (!contains(chain.getCertificate(i)))
    add(chain.getCertificate(i), true);
}

/**
 * Builds and returns the certificate chain with the given index.
 * Returns null if the index is not below the chain count.
 */
public final TElX509CertificateChain buildChain(int certIndex, boolean cloneCertificates) {
  TElX509CertificateChain result;
  TElX509CertificateChain chainImpl;
  TElX509Certificate cert;
  
  result = null;
  // getChainCount triggers the lazy chain rebuild when needed, and an index at or above the count
  // yields null. The start certificate comes from getChain, and the chain is built by the
  // certificate overload, which honours cloneCertificates.
  if (certIndex < getChainCount())
  {
    cert = getCertificate(getChain(certIndex));
    chainImpl = buildChain(cert , cloneCertificates);
    
    result = chainImpl;
  }
  
  return result;
  
}

/**
 * Builds and returns the certificate chain with the given index.
 * Returns null if the index is not below the chain count.
 */
public final TElX509CertificateChain buildChain(int certIndex) {
  TElX509CertificateChain result;
  TElX509CertificateChain chainImpl;
  TElX509Certificate cert;
  
  result = null;
  // Same lookup as the overload above, but the chain comes from buildChain(cert), which does not
  // set cloneCertificates on the chain.
  if (certIndex < getChainCount())
  {
    cert = getCertificate(getChain(certIndex));
    chainImpl = buildChain(cert);
    
    result = chainImpl;
  }
  
  return result;
  
}

/**
 * Searches the storage for the first available issuer certificate.
 * If no certificate is found, <B>-1</B> is returned.
 */
public final int getIssuerCertificate(TElX509Certificate certificate, boolean validateSignatures) {
  int result;
  int i;
  TElX509Certificate cert;
  
  result = -1;
  
  // A null certificate yields -1. So does a self-signed certificate, unless signatures are being
  // validated and its self-signature fails. For example, a self-signed root with
  // validateSignatures false returns -1 at once.
  if ((certificate == null) || ((certificate.getSelfSigned()) && ((!validateSignatures) || (certificate.validate()))))
    return result;
  
  for (i = 0; i < getCount() - 0; i++)
  {
    cert = getCertificate(i);
    // The issuer match takes bit 1 of the options as its flag. A candidate that is the same
    // certificate is skipped, and with validateSignatures the candidate must also verify the
    // signature. The first candidate passing both checks wins, so storage order decides among
    // several issuers.
    if (SBCustomCertStorage.isIssuerCertificate(certificate, cert, (short)(getOptions() & 1) == 1))
    {
      if ((!certificate.sameCertificate(cert)) && ((!validateSignatures) || (certificate.validateWithCA(cert))))
      {
        result = i;
        return result;
      }
      
    }
    
  }
  return result;
  
}

/**
 * Searches the storage for the first available issuer certificate.
 * If no certificate is found, <B>-1</B> is returned.
 */
public int getIssuerCertificate(TElX509Certificate certificate) {
	// Matches issuers by name only, without signature checks; buildAllChains relies on this
	// overload.
	return getIssuerCertificate(certificate, false);
}

/**
 * Adds all issuer certificates found in the storage to the given list.
 */
public final void getIssuerCertificates(TElX509Certificate certificate, ArrayList issuers, boolean saveExisting, boolean validateSignatures) {
  int i;
  boolean matchingIssuerFound;
  TElX509Certificate cert;
  
  // The list is required; a null list raises EElCertStorageError.
  if (issuers == null) {
    throw new EElCertStorageError("Invalid parameter");
  }
  
  // Same early exit as getIssuerCertificate: nothing is added for a null certificate, or for a
  // self-signed one whose signature is either not checked or verifies.
  if ((certificate == null) || ((certificate.getSelfSigned()) && ((!validateSignatures) || (certificate.validate()))))
    return;
  
  for (i = 0; i < getCount() - 0; i++)
  {
    cert = getCertificate(i);
    if (!(SBCustomCertStorage.isIssuerCertificate(certificate, cert, (short)(getOptions() & 1) == 1)))
      continue;
    
    if (certificate.sameCertificate(cert))
      continue;
    
    // With saveExisting, candidates already in the list (compared by sameCertificate) are skipped,
    // so repeated calls into the same list add no duplicates. Without it, the same issuer can be
    // appended again.
    if (saveExisting)
    {
      matchingIssuerFound = false;
      for (int j = 0; j < issuers.getCount() - 0; j++)
      if (((TElX509Certificate)issuers.getItem(j)).sameCertificate(cert))
      {
        matchingIssuerFound = true;
        break;
      }
      if (matchingIssuerFound)
        continue;
      
    }
    
    // Signature verification runs only for candidates that passed the name and duplicate checks.
    if ((!validateSignatures) || (certificate.validateWithCA(cert)))
      issuers.add_2(cert);
    
  }
}

/**
 * Adds all issuer certificates found in the storage to the given list.
 */
public void getIssuerCertificates(TElX509Certificate certificate, ArrayList issuers, boolean saveExisting) {
	// Collects issuers without signature checks.
	getIssuerCertificates(certificate, issuers, saveExisting, false);
}

/**
 * Checks whether the certificate is present in the storage.
 */
public final boolean contains(TElX509Certificate certificate) {
  int n;
	// first we try to search it by hash
  n = findByHashSHA1(certificate.getHashSHA1());
  if (n == -1)
    return false;
  return certificate.equals(getCertificate(n));
}

/**
 * Creates a new instance of TElCustomCertStorage class.
 */
public TElCustomCertStorage() {
  super();
  // Chains are computed on first use by getChain or getChainCount.
  FRebuildChains = true;
  FSharedResource = new TElSharedResource();

  // Both option bits start set; see FOptions.
  FOptions = 3;
}

/**
 * Adds all certificates of this storage to the provided storage.
 */
public void exportTo(TElCustomCertStorage storage) {
  int i;

  // Every certificate goes to the target with needClone true, with no duplicate check and no
  // locking. saveToBufferPKCS7 uses this to fill the message's certificate list while it holds the
  // read lock.
  for (i = 0; i < getCount() - 0; i++)
  {
    storage.add(getCertificate(i), true);
  }
}

/**
 * Adds the chain's certificates that are not yet present in the storage.
 */
public void importFrom(TElX509CertificateChain chain) {
	// Includes the chain's first certificate.
	importFrom(chain, true);
}

/**
 * Returns the index of the first stored certificate whose MD5 digest of its encoded binary equals
 * hash, or -1. Each call rehashes the certificates one by one, so the cost grows with the storage
 * size. A certificate with no binary is hashed as zero bytes.
 */
public final int findByHashMD5(final TMessageDigest128 hash) {
  int result;
  int refIdx;
  TMessageDigest128 h1 = new TMessageDigest128();
  TElX509Certificate cert;
  
  result = -1;
  
  for (refIdx = 0; refIdx < getCount(); refIdx++)
  {
    cert = getCertificate(refIdx);
    SBMD.hashMD5(cert.getCertificateBinary(), cert.getCertificateBinary()!=null?cert.getCertificateBinary().length:0).fpcDeepCopy(h1);
    if (SBBufferUtils.compareMD128(h1, hash))
    {
      result = refIdx;
      break;
    }
    
  }
  return result;
  
}

/**
 * Same linear scan as findByHashMD5 but with a SHA-1 digest. contains uses it to find a candidate
 * before comparing with equals.
 */
public final int findByHashSHA1(final TMessageDigest160 hash) {
  int result;
  int refIdx;
  TMessageDigest160 h1 = new TMessageDigest160();
  TElX509Certificate cert;
  
  result = -1;
  
  for (refIdx = 0; refIdx < getCount(); refIdx++)
  {
    cert = getCertificate(refIdx);
    SBSHA.hashSHA1(cert.getCertificateBinary(), cert.getCertificateBinary()!=null?cert.getCertificateBinary().length:0).fpcDeepCopy(h1);
    if (SBBufferUtils.compareMD160(h1, hash))
    {
      result = refIdx;
      break;
    }
    
  }
  
  return result;
}

/**
 * Same linear scan with a SHA-256 digest; this hash routine also takes an explicit start offset of
 * 0.
 */
public final int findByHashSHA256(final TMessageDigest256 hash) {
  int result;
  int refIdx;
  TMessageDigest256 h1 = new TMessageDigest256();
  TElX509Certificate cert;
  
  result = -1;
  
  for (refIdx = 0; refIdx < getCount(); refIdx++)
  {
    cert = getCertificate(refIdx);
    SBSHA2.hashSHA256(cert.getCertificateBinary(), 0, cert.getCertificateBinary()!=null?cert.getCertificateBinary().length:0).fpcDeepCopy(h1);
    if (SBBufferUtils.compareMD256(h1, hash))
    {
      result = refIdx;
      break;
    }
    
  }
  
  return result;
}

/**
 * Starts a search of the certificate store.
 */
public final int findFirst(TElCertificateLookup lookup) {
  // Resetting FLastIndex to -1 restarts the lookup, so findNext begins with the first certificate.
  // buildChain depends on this to search the whole storage again for each link.
  lookup.FLastIndex = -1;
  return findNext(lookup);
}

/**
 * Continues a search of the certificate store.
 */
public final int findNext(TElCertificateLookup lookup) {
	// The lookup object drives the search, keeps its position in FLastIndex between calls, and
	// returns an index into this storage or -1.
	return lookup.findNext(this);
}

/**
 * Locks the storage for exclusive write access.
 */
public final void beginWrite() {
  // Blocks until write access is granted; pair each beginWrite with endWrite. The PKCS #7 loader
  // takes this same lock for its add loop.
  FSharedResource.waitToWrite();

}

/**
 * Unlocks the storage that was locked by a previous call to <A class="el_meth" href="obnorix.Base.TElCustomCertStorage.html#BeginWrite">BeginWrite</A> method.
 */
public final void endWrite() {
  // Releases through the same done call that endRead uses.
  FSharedResource.done();
}

/**
 * Locks the storage for concurrent read access.
 */
public final void beginRead() {
  // Blocks until shared read access is granted; pair it with endRead.
  FSharedResource.waitToRead();

}

/**
 * Unlocks the storage that was locked with a previous call to <A class="el_meth" href="obnorix.Base.TElCustomCertStorage.html#BeginRead">BeginRead</A> method.
 */
public final void endRead() {
  FSharedResource.done();
}

/**
 * Loads certificates and keys from a BKS key store buffer.
 */
public final boolean loadFromBufferBKS(byte[] buffer, String password) throws IOException, KeyStoreException,
  NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
  // The buffer is converted to a Java byte array and parsed by loadFromStreamBKS.
  return loadFromStreamBKS(new ByteArrayInputStream(SBUtils.byteArrayToJByteArray(buffer)), password);
}

/**
 * Loads certificates and keys from a BKS key store stream.
 */
public final boolean loadFromStreamBKS(InputStream stream, String password) throws IOException, KeyStoreException, 
  NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
  boolean result;
  KeyStore ks;
  Enumeration al;
  java.lang.String alias;
  X509Certificate cert;
  PrivateKey ekey;
  TElX509Certificate cert2;
  
  result = false;
  
  try {
    // The BKS key store type must be offered by an installed JCA provider, or KeyStore.getInstance
    // throws. The outer handler then either rethrows or turns the failure into a false result.
    ks = KeyStore.getInstance("BKS");
    ks.load(stream, password.toCharArray());
    al = ks.aliases();
    while (al.hasMoreElements())
    {
      alias = (java.lang.String) al.nextElement();
      cert = (X509Certificate) ks.getCertificate(alias);
      try {
        // Keys are read with a null key password. A failure for one alias goes to
        // defaultExceptionHandler, which either rethrows or lets the loop continue with the next
        // alias.
        ekey = (PrivateKey) ks.getKey(alias, null);
        cert2 = toSBBCertificate(cert, ekey);
        // toSBBCertificate yields null when conversion fails, and such entries are skipped.
        if (cert2 != null)
          add(cert2, true);
        
      } catch (java.lang.Exception e) {
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
          throw e;
      }
      
    }
    
    // Reaching here means the store loaded and every alias was visited, even if some entries were
    // skipped.
    result = true;
  } catch (java.lang.Exception e) {
    // Any failure in getInstance, load or the alias loop ends here. The handler decides whether to
    // rethrow; otherwise false is returned.
    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
      throw e;
    result = false;
  }
  
  return result;
}

/**
 * Converts a Java certificate and its optional private key; returns null if the conversion fails.
 */
public final TElX509Certificate toSBBCertificate(X509Certificate certificate, PrivateKey key)
    throws CertificateEncodingException {
  TElX509Certificate result = new TElX509Certificate();
  try {
    // Without a key, only the certificate is converted and the instance is returned whatever the
    // conversion did. With a key, the instance is returned only when fromX509Certificate reports
    // 0.
    if (key == null) {
      result.fromX509Certificate(certificate);
      return result;
    }
    if (result.fromX509Certificate(certificate, key) == 0)
      return result;
  } catch (java.lang.Exception e) {
    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
      throw e;
  }
  // On a nonzero code or a handled exception, the instance is released with freeAndNil and
  // whatever is left in the slot is returned; the documented contract here is null.
  Object[] freed = {result};
  SBUtils.freeAndNil(freed);
  result = (TElX509Certificate) freed[0];
  return result;
}

/**
 * Loads certificates and keys from JKS data read from the stream.
 */
public final boolean loadFromStreamJKS(InputStream stream, String password, int count, TElJKSPasswordEvent onPasswordNeeded) {
  TElJKSPasswordEvent tempEvent = new TElJKSPasswordEvent();
  // The event is copied into a fresh holder before use, and count is passed to streamToBuffer to
  // bound how much is read.
  onPasswordNeeded.fpcDeepCopy(tempEvent);
  return loadFromBufferJKS(SBUtils.streamToBuffer(stream, count), password, tempEvent);
}

/**
 * Loads certificates and keys from JKS data read from the stream.
 */
public final boolean loadFromStreamJKS(TElStream stream, String password, int count, TElJKSPasswordEvent onPasswordNeeded) {
  boolean result;
  byte[] buf;
  int size;

  TElJKSPasswordEvent tempEvent = new TElJKSPasswordEvent();
  onPasswordNeeded.fpcDeepCopy(tempEvent);
  buf = new byte[0];
  // With count 0 the rest of the stream is read; otherwise at most count bytes. With length 100
  // and position 40, count 0 reads 60 bytes and count 20 reads 20.
  if (count != 0)
    size = (int)(SBUtils.min(count, stream.getLength() - stream.getPosition()));
  else
    size = (int)(stream.getLength() - stream.getPosition());

  buf = (byte[]) ArrayHelper.resize(buf, new byte[size], false, true);
  stream.read(buf, 0, size);
  result = loadFromBufferJKS(buf, password, tempEvent);
  // The temporary buffer is handed to releaseArray after parsing.
  SBUtils.releaseArray(new byte[][]{buf});
  return result;
}

/**
 * Loads certificates and keys from a JKS buffer.
 * If a key cannot be decrypted with the password, the password event is asked for another one.
 */
public final boolean loadFromBufferJKS(byte[] buffer, String password, TElJKSPasswordEvent onPasswordNeeded) {
  boolean result;
  TSBString keyPassword = new TSBString();
  TSBString alias = new TSBString();
  TElJKSPasswordEvent tempEvent = new TElJKSPasswordEvent();
  onPasswordNeeded.fpcDeepCopy(tempEvent);
  byte[] keyBuf = new byte[0];
  TElJKS jks = new TElJKS();
  try {
    // A nonzero code from the JKS parser rejects the whole buffer: nothing is added and false is
    // returned.
    if (jks.loadFromBuffer(buffer, buffer != null ? buffer.length : 0, new int[]{0}, password) != 0)
    {
      result = false;
    }
    else
    {
      result = true;
      for (int i = 0; i < jks.getEntries_Count(); i++)
      {
        // Trusted-certificate entries are added directly. A private-key entry needs at least one
        // certificate; entries with none are skipped.
        if (!jks.getIsPrivateKey(i))
        {
          add(jks.getTrustedCertificate(i), true);
        }
        else if (jks.getPrivateKeyCert_Count(i) > 0)
        {
          TElX509Certificate keyCert = jks.getKeyCertificate(i, 0);
          TSBString.assign(jks.getAlias(i)).fpcDeepCopy(alias);
          TSBString.assign(password).fpcDeepCopy(keyPassword);
          // Retry loop for the key password, starting with the store password. On each failure
          // keyPassword is cleared and the password event is asked; it must return true and write
          // a new password for another attempt. With no handler, or when the handler returns
          // false, the loop ends with result false.
          while (true)
          {
            byte[][] keyHolder = new byte[][]{keyBuf};
            boolean keyFound = jks.getPrivateKey(i, TSBString.assign(keyPassword), keyHolder);
            keyBuf = keyHolder[0];
            if (!keyFound)
            {
              TSBString.assign("").fpcDeepCopy(keyPassword);
              if ((tempEvent.method.method != null) && tempEvent.invoke(TSBString.assign(alias), keyPassword))
                continue;
            }
            else
            {
              // A decrypted key that loadKeyFromBuffer cannot load is not retried. The handler may
              // rethrow; otherwise result becomes false.
              try {
                keyCert.loadKeyFromBuffer(keyBuf);
                break;
              } catch (java.lang.Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                  throw e;
              }
            }
            result = false;
            break;
          }
          // The key certificate is added whether or not its key was loaded, followed by the
          // entry's remaining certificates from index 1.
          add(keyCert, true);
          for (int j = 1; j < jks.getPrivateKeyCert_Count(i); j++)
            add(jks.getKeyCertificate(i, j), true);
        }
      }
    }
  } finally {
    // The parser object is released even when adding throws.
    Object[] freed = {jks};
    SBUtils.freeAndNil(freed);
    jks = (TElJKS) freed[0];
  }
  return result;
}

// Finds the next PEM message starting at start[0]; on success stores its start, length and type label.
public static final boolean findNextMessage(PemScanContext scanContext, int[] start, int[] len, String[] typ) {
  // A PEM message is found as four runs of five dashes, two around the BEGIN label and two around
  // the END label. For "-----BEGIN CERTIFICATE-----" at position 0, label1start is 0 and
  // label2start is 22, so the begin label holds the 17 bytes "BEGIN CERTIFICATE". len spans from
  // label1start to five bytes past label4start, covering the closing dashes. If any run is
  // missing, false is returned with len[0] left at 0.
  boolean result;

  int label1start;
  int label2start;
  int label3start;
  int label4start;

  result = false;
  byte[] typ1 = new byte[0];
  byte[] typ2;
  len[0] = 0;
  label1start = nextFiveDashes(scanContext, start[0] + 0);
  if (label1start > -1)
  {
    label2start = nextFiveDashes(scanContext, label1start + 1);
    if (label2start > -1)
    {
      label3start = nextFiveDashes(scanContext, label2start + 1);
      if (label3start > -1)
      {
        label4start = nextFiveDashes(scanContext, label3start + 1);
        if (label4start > -1)
        {
          // Each label lies between the end of one dash run and the start of the next, hence the
          // subtraction of 5.
          typ1 = (byte[]) ArrayHelper.resize(typ1, new byte[label2start - label1start - 5], false, true);
          SBBufferUtils.sbMove(scanContext.Buf, label1start + 5, typ1, 0, typ1 != null ? typ1.length : 0);
          String beginLabel = SBUtils.stringOfBytes(typ1);
          typ2 = (byte[]) ArrayHelper.resize(typ1, new byte[label4start - label3start - 5], false, true);
          SBBufferUtils.sbMove(scanContext.Buf, label3start + 5, typ2, 0, typ2 != null ? typ2.length : 0);
          String endLabel = SBUtils.stringOfBytes(typ2);
          // The begin label needs at least 7 characters and the end label at least 5. They must
          // start with "BEGIN " and "END " (positions are 1-based), and their type parts must
          // compare equal. Only then are typ, start and len set.
          if (((beginLabel != null) && (beginLabel.length() >= 7) && (endLabel != null) && (endLabel.length() >= 5)) && (SBStrUtils.compareStr(SBStrUtils.stringSubstring(beginLabel, 1, 6), "BEGIN ") == 0) && (SBStrUtils.compareStr(SBStrUtils.stringSubstring(endLabel, 1, 4), "END ") == 0) && (SBStrUtils.compareStr(SBStrUtils.stringSubstring(beginLabel, 7, (beginLabel == null ? 0 : beginLabel.length()) - 6), SBStrUtils.stringSubstring(endLabel, 5, (beginLabel == null ? 0 : beginLabel.length()) - 4)) == 0))
          {
            // The type is the begin label after "BEGIN ", for example "CERTIFICATE".
            typ[0] = SBStrUtils.stringSubstring(beginLabel, 7, (beginLabel == null ? 0 : beginLabel.length()) - 6);
            start[0] = label1start;
            len[0] = label4start - label1start + 5;
            result = true;
          }
          
        }
        
      }
      
    }
    
  }
  
  return result;
  
}

// The routine finds next five consecutive dash symbols. Searches starting from position Start.
// If five dashes were found, returns their absolute first position. Otherwise returns -1.
public static final int nextFiveDashes(PemScanContext scanContext, int start) {
  int result;
  int i;

  result = -1;
  // i starts at start - 1 so that position start itself is tested, and stops at Size - 6 so that i
  // + 5 stays inside the buffer. With Size 10 and start 0, positions 0 through 9 are checked, and
  // a run ending at the last byte is still found.
  for (i = start - 1; i < scanContext.Size - 5; i++)
  {
    if (
      ((scanContext.Buf[i + 1] & 0xFF) == '-') &&
      ((scanContext.Buf[i + 2] & 0xFF) == '-') &&
      ((scanContext.Buf[i + 3] & 0xFF) == '-') &&
      ((scanContext.Buf[i + 4] & 0xFF) == '-') &&
      ((scanContext.Buf[i + 5] & 0xFF) == '-')
      )
    {
      result = i + 1;
      break;
    }
    
  }
  return result;
  
}

// get subsequent alias name
public static final String getSubsequentAlias(AliasScanContext scanContext, TElX509Certificate cert) {
  String result;
  boolean assigned;
  TSBString proposed = new TSBString();

  // With no alias handler, or when the handler returns false, the alias is built from "alias" and
  // the current counter value.
  if (scanContext.OnAliasNeeded.method.method == null)
  {
    result = "";
    assigned = false;
  }
  else
  {
    assigned = scanContext.OnAliasNeeded.invoke(cert, proposed);
    result = TSBString.assign(proposed);
  }
  if (!assigned)
  {
    String[] generated = new String[]{result};
    ArrayHelper.concatStrings("alias", SBStrUtils.intToStr(scanContext.CurrAliasIndex), generated);
    result = generated[0];
  }
  
  // The counter advances on every call, including when the handler supplied the name, so generated
  // names follow the entry's position. saveToBufferJKSEx starts the counter at 1.
  scanContext.CurrAliasIndex = scanContext.CurrAliasIndex + 1;
  return result;
  
}

/**
 * Sets the CRL used by validate to check the certificate's revocation status.
 */
public final void setCRL(TElAbstractCRL crl) {
  // Only a different reference is stored; the CRL is neither copied nor freed here.
  if (FCRL != crl)
    FCRL = crl;
}

/**
 * Loads certificates and keys from a PFX (PKCS #12) buffer.
 */
public final int loadFromBufferPFX(byte[] buffer, String password) {
  int result;
  TElPKCS12Message msg;
  int i;
  
  msg = new TElPKCS12Message();
  // A configured provider manager is handed to the message before the password is set and the data
  // parsed.
  if (FCryptoProviderManager != null)
    msg.setCryptoProviderManager(FCryptoProviderManager);
  
  msg.setPassword(password);
  result = msg.loadFromBuffer(buffer);
  // The message's result code is returned as is. Certificates are added, each with needClone true,
  // only when that code is 0, so a failed load adds nothing.
  if (result == 0)
  {
    for (i = 0; i < msg.getCertificates().getCount(); i++)
    add(msg.getCertificates().getCertificate(i), true);
    
  }
  
  // The message is released after its certificates have been handed to add.
  Object[] freed = {msg};
  SBUtils.freeAndNil(freed);
  msg = (TElPKCS12Message) freed[0];
  return result;
  
}

/**
 * Loads certificates and private keys from a PEM-encoded buffer.
 */
// Certificates and keys are collected first; each loaded certificate then
// takes the first collected key that corresponds to it.
public final int loadFromBufferPEM(byte[] buffer, String password) {
  try {
    int result;
    PemScanContext scanContext = new PemScanContext();
    scanContext.hiddenBuf = new byte[0];
    byte[] dst1 = new byte[0];
    byte[] dst2 = new byte[0];
    scanContext.hiddenSize = 0;
    scanContext.Size = buffer != null ? buffer.length : 0;
    scanContext.Buf = buffer;

    // Strict mode applies only when option bit 2 is clear; with the default options of 3 the
    // loader is lenient.
    boolean failOnIllegal = !((short)(getOptions() & 2) != 0);

    ArrayList certDERs = new ArrayList();
    ArrayList keyDERs = new ArrayList();
    String typ = "";
    int currentStartPos = 0;
    String typ2 = "";
    try {
      while (true)
      {
        int[] startHolder = new int[]{currentStartPos};
        int[] lenHolder = new int[]{0};
        String[] typHolder = new String[]{typ};
        boolean found = findNextMessage(scanContext, startHolder, lenHolder, typHolder);
        int start = startHolder[0];
        int len = lenHolder[0];
        typ = typHolder[0];
        // The scan continues if a message was found, if the mode is lenient, or if something was
        // already collected. A strict scan that finds no message before collecting anything falls
        // through to error 7425. In every case a zero len means there is no further message and
        // ends the scan.
        if (found || !failOnIllegal || (certDERs.getCount() != 0) || (keyDERs.getCount() != 0))
        {
          // no further message: go on with the collected certificates
          if (len == 0)
            break;
          // Certificate blocks are kept as their full PEM text, headers included, and decoded
          // later by the certificate's own PEM loader. The scan then resumes after the block.
          if ((SBStrUtils.compareStr(typ, "CERTIFICATE") == 0) || (SBStrUtils.compareStr(typ, "X509 CERTIFICATE") == 0))
          {
            dst1 = (byte[]) ArrayHelper.resize(dst1, new byte[len], false, true);
            SBBufferUtils.sbMove(scanContext.Buf, start, dst1, 0, len);
            certDERs.add(dst1);
            currentStartPos = start + len;
            byte[][] released = new byte[][]{dst1};
            SBUtils.releaseArray(released);
            dst1 = released[0];
            continue;
          }
          // Any type whose last 11 characters are PRIVATE KEY counts as a key block, so both
          // PRIVATE KEY and RSA PRIVATE KEY match.
          if (SBStrUtils.compareStr(SBStrUtils.stringSubstring(typ, (typ == null ? 0 : typ.length()) - 10, 11), "PRIVATE KEY") == 0)
          {
            dst1 = (byte[]) ArrayHelper.resize(dst1, new byte[len], false, true);
            SBBufferUtils.sbMove(scanContext.Buf, start, dst1, 0, len);
            int keyLen = dst1 != null ? dst1.length : 0;
            byte[][] keyHolder = new byte[][]{(byte[]) ArrayHelper.resize(dst2, new byte[keyLen], false, true)};
            int[] keyLenHolder = new int[]{keyLen};
            String[] keyTypHolder = new String[]{typ2};
            // The block is decoded with the password into a buffer the size of the PEM text, and
            // the key is trimmed to the length the decoder reports. A decode failure aborts with
            // its code in strict mode and is skipped in lenient mode.
            result = SBPEM.decode(dst1, keyHolder, password, keyLenHolder, keyTypHolder);
            byte[] key = keyHolder[0];
            typ2 = keyTypHolder[0];
            if (result != 0)
            {
              if (failOnIllegal)
                return result;
            }
            else
            {
              key = (byte[]) ArrayHelper.resize(key, new byte[keyLenHolder[0]], false, true);
              keyDERs.add(key);
            }
            currentStartPos = start + len;
            byte[][] released = new byte[][]{dst1};
            SBUtils.releaseArray(released);
            dst1 = released[0];
            released = new byte[][]{key};
            SBUtils.releaseArray(released);
            dst2 = released[0];
            continue;
          }
          // EC and DH parameter blocks are always skipped. Other types are skipped only in lenient
          // mode; otherwise control falls through to error 7425.
          if ((SBStrUtils.compareStr(typ, "EC PARAMETERS") == 0) || (SBStrUtils.compareStr(typ, "DH PARAMETERS") == 0) || !failOnIllegal)
          {
            currentStartPos = start + len;
            continue;
          }
        }
        result = 7425;
        return result;
      }

      // Second pass: each collected block is parsed and then given the first collected key for
      // which keyCorresponds is true. Keys are not consumed, so one key can be attached to several
      // certificates. A parse failure returns its code in strict mode and drops the block in
      // lenient mode.
      for (int i = 0; i < certDERs.getCount(); i++)
      {
        TElX509Certificate cert;
        cert = new TElX509Certificate(null);
        try {
          byte[] der = (byte[]) certDERs.getItem(i);
          result = cert.loadFromBufferPEM(der, 0, der != null ? der.length : 0, password);
          if (result != 0)
          {
            if (failOnIllegal)
              return result;
          }
          else
          {
            for (int j = 0; j < keyDERs.getCount(); j++)
            if (cert.keyCorresponds((byte[]) keyDERs.getItem(j)))
            {
              cert.loadKeyFromBuffer(keyDERs.getArrays(j));
              break;
            }
            // The certificate is passed with needClone true before the local instance is freed in
            // the finally block.
            add(cert, true);
          }
        } finally {
          Object[] freed = {cert};
          SBUtils.freeAndNil(freed);
          cert = (TElX509Certificate) freed[0];
        }
      }
      // Reaching here means every block was handled, even if lenient mode skipped some.
      result = 0;
    } finally {
      Object[] freed = {certDERs};
      SBUtils.freeAndNil(freed);
      certDERs = (ArrayList) freed[0];
      Object[] freed1 = {keyDERs};
      SBUtils.freeAndNil(freed1);
      keyDERs = (ArrayList) freed1[0];
    }
    return result;
  } catch (Throwable e) {
    // Checked exceptions are passed on unchanged through rethrow.
    throw rethrow(e);
  }
}

/**
 * Loads certificates and keys from PEM data read from the stream.
 */
public final int loadFromStreamPEM(InputStream stream, String password, int count) {
  byte[] buffer = null;

  // count is passed on to streamToBuffer, which decides how many bytes are read.
  buffer = SBUtils.streamToBuffer(stream, count);
  return loadFromBufferPEM(buffer, password);
}

/**
 * Initializes the certificate storage from the specified PEM-encoded stream.
 */
public final int loadFromStreamPEM(TElStream stream, String password, int count) {
  int result;
  byte[] buf;
  
  buf = new byte[0];
  // A count of 0 means all remaining bytes; a nonzero count is used as given, without clamping to
  // what remains.
  if (count == 0)
    count = (int)(SBStreams.streamBytesRemaining(stream));
  
  buf = (byte[]) ArrayHelper.resize(buf, new byte[count], false, true);
  byte[][] readHolder = new byte[][]{buf};
  SBStreams.streamRead(stream, readHolder, 0, count);
  buf = readHolder[0];
  result = loadFromBufferPEM(buf, password);
  SBUtils.releaseArray(new byte[][]{buf});
  return result;
  
}

// Adds the certificates of a PKCS #7 signed-data message to the certificate storage
public final int loadFromBufferPKCS7(byte[] buffer) {
  int result;
  TElPKCS7Message msg;
  byte [] converted;
  int size;
  int i;
  
  // The work buffer is as large as the input, and each decoding below writes no more bytes than it
  // reads.
  size = buffer != null ? buffer.length : 0;
  converted = new byte[0];
  converted = (byte[]) ArrayHelper.resize(converted, new byte[size], false, true);
  // Input forms are tried in this order: Base64 as detected by isBase64UnicodeSequence, then
  // Base64 as detected by isBase64Sequence, then PEM. Anything else is copied as raw bytes.
  if (SBPEM.isBase64UnicodeSequence(buffer, 0, buffer != null ? buffer.length : 0))
  {
    byte[][] decoded = new byte[][]{converted};
    SBEncoding.base64UnicodeDecode(buffer, decoded, new int[]{size});
    converted = decoded[0];
  }
  else if (SBPEM.isBase64Sequence(buffer, 0, buffer != null ? buffer.length : 0))
  {
    byte[][] decoded = new byte[][]{converted};
    SBEncoding.base64Decode(buffer, decoded, new int[]{size});
    converted = decoded[0];
  }
  else
  {
    // is PEM?
    boolean isPEM = SBPEM.isPEMSequence(buffer);
    SBBufferUtils.sbMove(buffer, 0, converted, 0, size);
    if (isPEM)
    {
      // For PEM, the body is taken by skipping the length of the begin-certificate line at the
      // front and dropping the length of the end-certificate line from the tail. It is then
      // Base64-decoded.
      i = SBUtils.constLength(SBPEM.PEM_BEGIN_CERTIFICATE_LINE);
      int endLength = SBUtils.constLength(SBPEM.PEM_END_CERTIFICATE_LINE);
      byte[] body = SBStrUtils.sbCopy(converted, i, size - SBUtils.constLength(SBPEM.PEM_BEGIN_CERTIFICATE_LINE) - endLength);
      byte[][] decoded = new byte[][]{converted};
      SBEncoding.base64Decode(body, decoded, new int[]{size});
      converted = decoded[0];
    }
  }
  try {
    msg = new TElPKCS7Message();
    try {
      result = msg.loadFromBuffer(converted);
      if (result == 0)
      {
        // Only signed-data content, content type ordinal 1, is accepted; any other type raises
        // EElCertStorageError.
        if (msg.getContentType().fpcOrdinal() != 1)
          throw new EElCertStorageError("No signed data found");
        
        // Certificates are added under the write lock, which is released in finally even if add
        // throws.
        FSharedResource.waitToWrite();
        try {
          for (i = 0; i < msg.getSignedData().getCertificates().getCount(); i++)
          add(msg.getSignedData().getCertificates().getCertificate(i), true);
          
        } finally {
          FSharedResource.done();
        }
      }
      
    } finally {
      Object[] freed = {msg};
      SBUtils.freeAndNil(freed);
      msg = (TElPKCS7Message) freed[0];
    }
  } finally {
    // The decoded copy is released on every path, including the exception above.
    SBUtils.releaseArray(new byte[][]{converted});
  }
  return result;
  
}

// Adds the certificates of a PKCS #7 message read from the stream to the certificate storage
public final int loadFromStreamPKCS7(TElStream stream, int count) {
  int result;
  byte[] buffer;
  
  buffer = new byte[0];
  // count is clamped to the bytes left: with 50 remaining, a count of 80 reads 50, and a count of
  // 0 reads all 50. With nothing to read, 7681 is returned without parsing.
  if (count != 0)
    count = (int)(SBUtils.min((long) count, (long)(int)(SBStreams.streamBytesRemaining(stream))));
  else
    count = (int)(SBStreams.streamBytesRemaining(stream));
  
  buffer = (byte[]) ArrayHelper.resize(buffer, new byte[count], false, true);
  if (count > 0)
  {
    byte[][] readHolder = new byte[][]{buffer};
    SBStreams.streamRead(stream, readHolder, 0, count);
    buffer = readHolder[0];
    result = loadFromBufferPKCS7(buffer);
  }
  else
    result = 7681;
  
  SBUtils.releaseArray(new byte[][]{buffer});
  return result;
}

/**
 * Loads all certificates from the stream specified.
 */
public final int loadFromStreamPKCS7(InputStream stream, int count) {
  byte[] buffer = null;

  buffer = SBUtils.streamToBuffer(stream, count);
  return loadFromBufferPKCS7(buffer);
}

/**
 * Loads certificates from a PkiPath-encoded buffer.
 */
public final boolean loadFromBufferPkiPath(byte[] buffer) {
  boolean result;
  TSBInteger size = new TSBInteger();
  byte[] certBuf = new byte[0];
  TElASN1ConstrainedTag tags = TElASN1ConstrainedTag.createInstance();
  try {
    // The data must parse as exactly one top-level tag, and that tag must be an ASN.1 SEQUENCE
    // (tag 48, constructed). Each child of the sequence is one certificate.
    result = tags.loadFromBuffer(buffer);
    if (result && (tags.getCount() == 1))
    {
      tags = (TElASN1ConstrainedTag) tags.getField(0);
      if (tags.checkType((byte) 48, true))
      {
        for (int i = 0; i < tags.getCount(); i++)
        {
          TElASN1CustomTag tag = (TElASN1ConstrainedTag) tags.getField(i);
          // Each child is serialized twice. The first saveToBuffer into an empty buffer reports
          // the needed size; the buffer is grown to that size, written, and then trimmed to the
          // size actually written. A failed write returns false at once, and certificates added
          // earlier stay in the storage.
          TSBInteger.assign(0).fpcDeepCopy(size);
          certBuf = new byte[0];
          tag.saveToBuffer(certBuf, size);
          certBuf = (byte[]) ArrayHelper.resize(certBuf, new byte[TSBInteger.assign(size)], false, true);
          result = tag.saveToBuffer(certBuf, size);
          certBuf = (byte[]) ArrayHelper.resize(certBuf, new byte[TSBInteger.assign(size)], false, true);
          if (!result)
            return result;
          // Each parsed certificate is added with needClone true, and the local instance is then
          // freed.
          TElX509Certificate cert = new TElX509Certificate(null);
          try {
            cert.loadFromBuffer(certBuf);
            add(cert, true);
          } finally {
            Object[] freed = {cert};
            SBUtils.freeAndNil(freed);
            cert = (TElX509Certificate) freed[0];
          }
        }
        result = true;
      }
    }
  } finally {
    Object[] freed = {tags};
    SBUtils.freeAndNil(freed);
    tags = (TElASN1ConstrainedTag) freed[0];
    SBUtils.releaseArray(new byte[][]{certBuf});
  }
  return result;
}

/**
 * Loads certificates from PkiPath data read from the stream.
 */
public final boolean loadFromStreamPkiPath(InputStream stream, int count) {
  // Reads up to count bytes through streamToBuffer and parses them as PkiPath.
  return loadFromBufferPkiPath(SBUtils.streamToBuffer(stream, count));
}

/**
 * Loads certificates from PkiPath data read from the stream.
 */
public final boolean loadFromStreamPkiPath(TElStream stream, int count) {
  boolean result;
  byte[] buf;

  buf = new byte[0];
  // Same clamping as the PKCS #7 stream loader; an empty read returns false.
  if (count != 0)
    count = (int)(SBUtils.min((long) count, (long)(int)(SBStreams.streamBytesRemaining(stream))));
  else
    count = (int)(SBStreams.streamBytesRemaining(stream));

  buf = (byte[]) ArrayHelper.resize(buf, new byte[count], false, true);
  if (count > 0)
  {
    byte[][] readHolder = new byte[][]{buf};
    SBStreams.streamRead(stream, readHolder, 0, count);
    buf = readHolder[0];
    result = loadFromBufferPkiPath(buf);
  }
  else
    result = false;

  SBUtils.releaseArray(new byte[][]{buf});
  return result;
}

/**
 * Loads certificates and keys from PFX (PKCS #12) data read from the stream.
 */
public final int loadFromStreamPFX(InputStream stream, String password, int count) {
  byte[] buffer = null;

  buffer = SBUtils.streamToBuffer(stream, count);
  return loadFromBufferPFX(buffer, password);
}

/**
 * Initializes the certificate storage from the specified PFX (PKCS #12)-encoded stream.
 */
public final int loadFromStreamPFX(TElStream stream, String password, int count) {
  int result;
  byte[] buf;
  
  buf = new byte[0];
  // count is clamped to the remaining bytes; with nothing to read, 7937 is returned.
  if (count != 0)
    count = (int)(SBUtils.min((long) count, (long)(int)(SBStreams.streamBytesRemaining(stream))));
  else
    count = (int)(SBStreams.streamBytesRemaining(stream));
  
  buf = (byte[]) ArrayHelper.resize(buf, new byte[count], false, true);
  if (count > 0)
  {
    byte[][] readHolder = new byte[][]{buf};
    SBStreams.streamRead(stream, readHolder, 0, count);
    buf = readHolder[0];
    result = loadFromBufferPFX(buf, password);
  }
  else
    result = 7937;
  
  SBUtils.releaseArray(new byte[][]{buf});
  return result;
  
}

/**
 * Saves all certificates and extractable private keys to a buffer in PEM format.
 */
public final boolean saveToBufferPEM(byte[] output, TSBInteger size, String password) {
  // Uses key encryption algorithm 28675 in CBC mode.
  return saveToBufferPEM(output, size, password, 28675, TSBSymmetricCryptoMode.cmCBC);
}

/**
 * Stores all certificates and (optionally) private keys to a memory buffer (bytearray) in JKS format.
 */
public final boolean saveToBufferJKS(byte[] buffer, String password, TSBInteger bufferSize) {
  // An event with no handler makes every alias fall back to the generated name.
  return saveToBufferJKSEx(buffer, password, bufferSize, new TElJKSAliasNeededEvent());
}

/**
 * Stores all certificates and (optionally) private keys to a memory buffer (bytearray) in JKS format.
 */
public final boolean saveToBufferJKSEx(byte[] buffer, String password, TSBInteger bufferSize, TElJKSAliasNeededEvent onAliasNeeded) {
  AliasScanContext scanContext = new AliasScanContext();
  TElJKS jks;
  int i;
  int n;
  byte [] pvkBuf;
  TElX509Certificate aliasCert;

  TElJKSAliasNeededEvent tempEvent = new TElJKSAliasNeededEvent();
  onAliasNeeded.fpcDeepCopy(tempEvent);
  // Generated alias numbering starts at 1.
  scanContext.hiddenCurrAliasIndex = 0;
  tempEvent.fpcDeepCopy(scanContext.OnAliasNeeded);
  scanContext.CurrAliasIndex = 1;
  jks = new TElJKS();
  try {
    for (i = 0; i < getCount(); i++)
    {
      // Certificates without a private key become trusted-certificate entries. Those with a key
      // become key entries: the key is exported with saveKeyToBuffer, stored under password, and
      // the certificate is attached. The add methods return the new entry count, so subtracting 1
      // gives the index used for setAlias.
      if (!getCertificate(i).getPrivateKeyExists())
      {
        n = jks.addTrustedCertificate(getCertificate(i)) - 1;
        aliasCert = getCertificate(i);
      }
      else
      {
        byte[][] pvkHolder = new byte[][]{new byte[0]};
        getCertificate(i).saveKeyToBuffer(pvkHolder);
        pvkBuf = pvkHolder[0];
        n = jks.addPrivateKey(password, pvkBuf) - 1;
        jks.addKeyCertificate(n, getCertificate(i));
        aliasCert = getCertificate(i);
      }
      jks.setAlias(n, getSubsequentAlias(scanContext, aliasCert));
    }
    
    // Size query: an empty buffer, or a bufferSize below what the store needs, writes the needed
    // size to bufferSize and returns false. The JKS object is rebuilt on every call, so both
    // passes of a two-pass save serialize and export keys again.
    if ((buffer == null) || (buffer.length == 0) || (TSBInteger.lower(bufferSize, jks.getSaveBufferSize())))
    {
      TSBInteger.assign(jks.getSaveBufferSize()).fpcDeepCopy(bufferSize);
      return false;
    }
    else
    {
      // On success bufferSize is set to the bytes actually produced; a failed save leaves it
      // unchanged.
      boolean saved = jks.saveToBuffer(new byte[][]{buffer}, TSBInteger.assign(bufferSize), new int[]{0}, password) == 0;
      if (saved)
        TSBInteger.assign(jks.getSaveBufferSize()).fpcDeepCopy(bufferSize);
      return saved;
    }
    
  } finally {
    Object[] freed = {jks};
    SBUtils.freeAndNil(freed);
    jks = (TElJKS) freed[0];
  }
}

/**
 * Saves all certificates and extractable private keys to a buffer in PEM format.
 * With an empty buffer or a zero size only the required size is returned.
 */
public final boolean saveToBufferPEM(byte[] buffer, TSBInteger bufferSize, String password, int keyEncryptionAlgorithm, TSBSymmetricCryptoMode keyEncryptionCryptoMode) {
  boolean result;
  int var_i;
  byte [] dst1 = new byte[0];
  byte [] dst2 = SBUtils.emptyArray();
  byte[][] holder;
  int[] n;
  int size1;
  int size2;
  boolean saved;
  try {
    // Size query: with bufferSize 0 or an empty buffer, each certificate's PEM size is requested
    // with n set to 0. When a key exists and is extractable, its key PEM size is requested too.
    // The sum goes to bufferSize and false is returned.
    if ((TSBInteger.equal(bufferSize, 0)) || (buffer == null) || (buffer.length == 0))
    {
      size1 = 0;
      for (var_i = 0; var_i < getCount(); var_i++)
      {
        holder = new byte[][]{dst2};
        n = new int[]{0};
        getCertificate(var_i).saveToBufferPEM(holder, n, password);
        dst2 = holder[0];
        size1 = size1 + n[0];
        if (getCertificate(var_i).getPrivateKeyExists() && getCertificate(var_i).getPrivateKeyExtractable())
        {
          holder = new byte[][]{dst2};
          n = new int[]{0};
          getCertificate(var_i).saveKeyToBufferPEM(holder, n, keyEncryptionAlgorithm, keyEncryptionCryptoMode, password);
          dst2 = holder[0];
          size1 = size1 + n[0];
        }
        
      }
      TSBInteger.assign(size1).fpcDeepCopy(bufferSize);
      result = false;
    }
    else
    {
      // Fill pass: the whole output is assembled in dst2 first. For each item the encoder is
      // called once with n set to 0 to learn size2, and dst2 is grown to size1 + size2. A second
      // call writes into dst1, which is appended at offset size1 if it succeeded; items that fail
      // to encode are left out.
      size1 = 0;
      for (var_i = 0; var_i < getCount(); var_i++)
      {
        // query the size of the certificate encoding
        holder = new byte[][]{dst2};
        n = new int[]{0};
        getCertificate(var_i).saveToBufferPEM(holder, n, password);
        size2 = n[0];
        dst2 = (byte[]) ArrayHelper.resize(holder[0], new byte[size1 + size2], false, true);
        holder = new byte[][]{(byte[]) ArrayHelper.resize(dst1, new byte[size2], false, true)};
        n = new int[]{size2};
        saved = getCertificate(var_i).saveToBufferPEM(holder, n, password);
        dst1 = holder[0];
        if (saved)
        {
          SBBufferUtils.sbMove(dst1, 0, dst2, size1, n[0]);
          size1 = size1 + n[0];
        }
        
        if (getCertificate(var_i).getPrivateKeyExists() && getCertificate(var_i).getPrivateKeyExtractable())
        {
          // query the size of the key encoding
          holder = new byte[][]{dst2};
          n = new int[]{0};
          getCertificate(var_i).saveKeyToBufferPEM(holder, n, keyEncryptionAlgorithm, keyEncryptionCryptoMode, password);
          size2 = n[0];
          dst2 = (byte[]) ArrayHelper.resize(holder[0], new byte[size1 + size2], false, true);
          holder = new byte[][]{(byte[]) ArrayHelper.resize(dst1, new byte[size2], false, true)};
          n = new int[]{size2};
          saved = getCertificate(var_i).saveKeyToBufferPEM(holder, n, keyEncryptionAlgorithm, keyEncryptionCryptoMode, password);
          dst1 = holder[0];
          if (saved)
          {
            SBBufferUtils.sbMove(dst1, 0, dst2, size1, n[0]);
            size1 = size1 + n[0];
          }
        }
        
      }
      
      // The caller's buffer is filled only if bufferSize can hold the total. Two certificates of
      // 1200 and 1300 bytes give a size1 of 2500. A bufferSize of 2000 then returns false with
      // bufferSize set to 2500, while 3000 copies 2500 bytes and sets bufferSize to 2500.
      if (!TSBInteger.lower(bufferSize, size1))
      {
        SBBufferUtils.sbMove(dst2, 0, buffer, 0, size1);
        TSBInteger.assign(size1).fpcDeepCopy(bufferSize);
        result = true;
      }
      else
      {
        TSBInteger.assign(size1).fpcDeepCopy(bufferSize);
        result = false;
      }
      
    }
    
  } catch (Throwable e) {
    throw rethrow(e);
  } finally {
    // dst2 is handed to releaseArray on every path.
    SBUtils.releaseArray(new byte[][]{dst2});
  }
  return result;
}

/**
 * Saves all certificates and extractable private keys to a stream in PEM format.
 */
public final boolean saveToStreamPEM(OutputStream stream, String password) {
  // Defaults: key encryption algorithm 28675 in CBC mode.
  return saveToStreamPEM(stream, password, 28675, TSBSymmetricCryptoMode.cmCBC);
}

/**
 * Saves all the certificates with the associated keys in PEM format (Base64) to a stream.
 */
public final boolean saveToStreamPEM(OutputStream stream, String password, int keyEncryptionAlgorithm, TSBSymmetricCryptoMode keyEncryptionCryptoMode) {
  try {
    boolean result;
    TSBInteger size = new TSBInteger();
    byte [] buffer = new byte[0];

    // The first pass, with an empty buffer, only fills size. The second pass writes into a buffer
    // of that size, and only when it succeeds are size bytes written to the stream.
    saveToBufferPEM(buffer, size, password, keyEncryptionAlgorithm, keyEncryptionCryptoMode);
    buffer = (byte[]) ArrayHelper.resize(buffer, new byte[TSBInteger.assign(size)], false, true);
    result = saveToBufferPEM(buffer, size, password, keyEncryptionAlgorithm, keyEncryptionCryptoMode);
    if (result)
      stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, TSBInteger.assign(size));
    
    SBUtils.releaseArray(new byte[][]{buffer});
    return result;
  } catch (Throwable e) {
    throw rethrow(e);
  }
}

/**
 * Saves all certificates and extractable private keys to a stream in PEM format.
 */
public final boolean saveToStreamPEM(TElStream stream, String password) {
  return saveToStreamPEM(stream, password, 28675, TSBSymmetricCryptoMode.cmCBC);
}

/**
 * Saves all the certificates with the associated keys in PEM format (Base64) to a stream.
 */
public final boolean saveToStreamPEM(TElStream stream, String password, int keyEncryptionAlgorithm, TSBSymmetricCryptoMode keyEncryptionCryptoMode) {
  boolean result;
  TSBInteger size = new TSBInteger();
  byte [] buffer;

  TSBInteger.assign(0).fpcDeepCopy(size);
  buffer = new byte[0];
  // Same two-pass pattern as the OutputStream overload, writing through SBStreams.
  saveToBufferPEM(buffer, size, password, keyEncryptionAlgorithm, keyEncryptionCryptoMode);
  buffer = (byte[]) ArrayHelper.resize(buffer, new byte[TSBInteger.assign(size)], false, true);
  result = saveToBufferPEM(buffer, size, password, keyEncryptionAlgorithm, keyEncryptionCryptoMode);
  if (result)
    SBStreams.streamWrite(stream, buffer, 0, TSBInteger.assign(size));

  SBUtils.releaseArray(new byte[][]{buffer});
  return result;
}

/**
 * Stores all certificates and (optionally) private keys to a stream in JKS format.
 */
public final boolean saveToStreamJKS(OutputStream stream, String password) throws IOException {
  return saveToStreamJKSEx(stream, password, new TElJKSAliasNeededEvent());
}

/**
 * Stores all certificates and (optionally) private keys to a stream in JKS format.
 */
public final boolean saveToStreamJKSEx(OutputStream stream, String password, TElJKSAliasNeededEvent onAliasNeeded) throws IOException {
  boolean result;
  TSBInteger size = new TSBInteger();
  byte [] buffer;
  
  TElJKSAliasNeededEvent tempEvent = new TElJKSAliasNeededEvent();
  onAliasNeeded.fpcDeepCopy(tempEvent);
  buffer = new byte[0];
  // The sizing pass uses aliasNeededInt, which gives every entry a 64-character alias; the real
  // pass uses the caller's handler. The real pass writes only if its output fits the size measured
  // first. Otherwise it returns false and nothing reaches the stream.
  saveToBufferJKSEx(buffer, password, size, new TElJKSAliasNeededEvent(this, "aliasNeededInt", new Class[]{TElX509Certificate.class, TSBString.class}));
  buffer = (byte[]) ArrayHelper.resize(buffer, new byte[TSBInteger.assign(size)], false, true);
  result = saveToBufferJKSEx(buffer, password, size, tempEvent);
  if (result)
    stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, TSBInteger.assign(size));
  
  SBUtils.releaseArray(new byte[][]{buffer});
  return result;
  
}

/**
 * Alias handler used while computing the size of the JKS output.
 */
public final boolean aliasNeededInt(TElX509Certificate cert, TSBString proposed) {
  boolean result;

  result = true;
  String[] value = new String[]{""};
  // Proposes a string set to length 64 by setStringLength and always returns true, so
  // getSubsequentAlias uses it instead of a generated name.
  ArrayHelper.setStringLength(value, 64);
  proposed.value = value[0];
  return result;
  
}

/**
 * Writes all certificates to a stream in PkiPath format.
 */
public final boolean saveToStreamPkiPath(final OutputStream stream) throws IOException {
	TSBInteger size = new TSBInteger();
	byte[] buffer = new byte[0];
    // The first pass, with an empty buffer, measures the output; the second writes into a buffer
    // of that size.
    saveToBufferPkiPath(buffer, 0, size);
    buffer = (byte[]) ArrayHelper.resize(buffer, new byte[TSBInteger.assign(size)], false, true);
    boolean result = saveToBufferPkiPath(buffer, 0, size);
    if (result) {
    	stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, TSBInteger.assign(size));
    }
	SBUtils.releaseArray(new byte[][] {buffer});
	return result;
}

/**
 * Writes all certificates to a stream in PkiPath format.
 */
public final boolean saveToStreamPkiPath(TElStream stream) {
	TSBInteger size = new TSBInteger();
	TSBInteger.assign(0).fpcDeepCopy(size);
	byte[] buffer = new byte[0];
    saveToBufferPkiPath(buffer, 0, size);
    buffer = (byte[]) ArrayHelper.resize(buffer, new byte[TSBInteger.assign(size)], false, true);
    boolean result = saveToBufferPkiPath(buffer, 0, size);
    if (result) {
    	SBStreams.streamWrite(stream, buffer, 0, TSBInteger.assign(size));
    }
	SBUtils.releaseArray(new byte[][] {buffer});
	return result;
}

/**
 * Writes all certificates to a stream in PKCS #7 format.
 */
public final boolean saveToStreamPKCS7(TElStream stream) {
  TSBInteger size = new TSBInteger();
  byte [] buffer = null;

  boolean result;
  
  TSBInteger.assign(0).fpcDeepCopy(size);
  buffer = new byte[0];
  saveToBufferPKCS7(buffer, size);
  buffer = (byte[]) ArrayHelper.resize(buffer, new byte[TSBInteger.assign(size)], false, true);
  result = saveToBufferPKCS7(buffer, size);
  if (result)
    SBStreams.streamWrite(stream, buffer, 0, TSBInteger.assign(size));
  
  SBUtils.releaseArray(new byte[][]{buffer});
  return result;
  
}

/**
 * Writes all certificates to a memory buffer (bytearray) in PKCS #7 format.
 */
public final boolean saveToBufferPKCS7(byte[] buffer, TSBInteger bufferSize) {
  boolean result;
  TElPKCS7Message message;
  
  // The read lock is held while every certificate is copied into a version 1 signed-data message.
  // The lock and the message are released in finally, and the message's save result is returned.
  FSharedResource.waitToRead();
  message = new TElPKCS7Message();
  message.setContentType(TSBPKCS7ContentType.ctSignedData);
  try {
    message.getSignedData().setVersion(1);
    exportTo(message.getSignedData().getCertificates());
    result = message.saveToBuffer(buffer, bufferSize);
  } finally {
    FSharedResource.done();
    Object[] freed = {message};
    SBUtils.freeAndNil(freed);
    message = (TElPKCS7Message) freed[0];
  }
  return result;
  
}

/**
 * Writes all certificates to a buffer in PkiPath format.
 */
public final boolean saveToBufferPkiPath(final byte[] buffer, final int bufferOffset, final TSBInteger bufferSize) {
	TElASN1ConstrainedTag tags = TElASN1ConstrainedTag.createInstance();
	tags.setTagId((byte) 48);
	try {
		for (int i = 0; i < getCount(); i++) {
			TElX509Certificate cert = getCertificate(i);
			TElASN1SimpleTag tag = (TElASN1SimpleTag) tags.getField(tags.addField(false));
			tag.setWriteHeader(false);
			tag.setContent(cert.getCertificateBinary());
		}
		return tags.saveToBuffer(buffer, bufferOffset, bufferSize);
	} finally {
		Object[] freed = {tags};
		SBUtils.freeAndNil(freed);
		tags = (TElASN1ConstrainedTag) freed[0];
	}
}

/**
 * Writes certificates with (optionally) the associated private keys to a stream in PFX (PKCS #12) format.
 */
public final int saveToStreamPFX(OutputStream stream, String password) {
  // Defaults: key algorithm 29187 and certificate algorithm 29189.
  return saveToStreamPFX(stream, password, 29187, 29189);
}

/**
 * Writes certificates with (optionally) the associated private keys to a buffer at the given offset in PFX (PKCS #12) format.
 */
public final int saveToBufferPFX(byte[] buffer, int bufferOffset, TSBInteger bufferSize, String password) {
  int result;
  byte[] buf;
  
  buf = new byte[0];
  // Encodes into a temporary buffer of bufferSize bytes with the default algorithms. The output is
  // copied to buffer at bufferOffset only when the encoder returns 0.
  buf = (byte[]) ArrayHelper.resize(buf, new byte[TSBInteger.assign(bufferSize)], false, true);
  result = saveToBufferPFX(buf, bufferSize, password, 29187, 29189);
  if (result == 0)
  {
    SBBufferUtils.sbMove(buf, 0, buffer, bufferOffset, TSBInteger.assign(bufferSize));
  }
  SBUtils.releaseArray(new byte[][]{buf});
  return result;
}

/**
 * Writes certificates with (optionally) the associated private keys to a buffer in PFX (PKCS #12) format.
 */
public final int saveToBufferPFX(byte[] buffer, TSBInteger bufferSize, String password, int keyEncryptionAlgorithm, int certEncryptionAlgorithm) {
  int result;
  TElPKCS12Message msg;
  int i;

  msg = new TElPKCS12Message();
  msg.setPassword(password);
  msg.setKeyEncryptionAlgorithm(keyEncryptionAlgorithm);
  msg.setCertEncryptionAlgorithm(certEncryptionAlgorithm);
  // Uses a fixed iteration count of 2048. Each stored certificate is added to the message with
  // needClone true, and the message's result code and size are returned.
  msg.setIterations(2048);
  for (i = 0; i < getCount(); i++)
    msg.getCertificates().add(getCertificate(i), true);

  result = msg.saveToBuffer(buffer, bufferSize);
  Object[] freed = {msg};
  SBUtils.freeAndNil(freed);
  msg = (TElPKCS12Message) freed[0];
  return result;
}

/**
 * Writes all certificates to a stream in PKCS #7 format.
 */
public final boolean saveToStreamPKCS7(OutputStream stream) {
  try {
    boolean result;
    TSBInteger size = new TSBInteger();
    byte [] buffer;
    
    buffer = new byte[0];
    saveToBufferPKCS7(buffer, size);
    buffer = (byte[]) ArrayHelper.resize(buffer, new byte[TSBInteger.assign(size)], false, true);
    result = saveToBufferPKCS7(buffer, size);
    if (result)
    {
      stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, TSBInteger.assign(size));
    }
    SBUtils.releaseArray(new byte[][]{buffer});
    return result;
  } catch (Throwable e) {
    throw rethrow(e);
  }
}

/**
 * Writes certificates with (optionally) the associated private keys to a stream in PFX (PKCS #12) format.
 */
public final int saveToStreamPFX(OutputStream stream, String password, int keyEncryptionAlgorithm, int certEncryptionAlgorithm) {
  try {
    int result;
    TSBInteger size = new TSBInteger();
    byte [] buffer = new byte[0];

    // Two passes as elsewhere: the first call reports the size and the second encodes. Bytes reach
    // the stream only when the second call returns 0.
    saveToBufferPFX(buffer, size, password, keyEncryptionAlgorithm, certEncryptionAlgorithm);
    buffer = (byte[]) ArrayHelper.resize(buffer, new byte[TSBInteger.assign(size)], false, true);
    result = saveToBufferPFX(buffer, size, password, keyEncryptionAlgorithm, certEncryptionAlgorithm);
    if (result == 0)
    {
      stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, TSBInteger.assign(size));
    }
    SBUtils.releaseArray(new byte[][]{buffer});
    return result;
  } catch (Throwable e) {
    throw rethrow(e);
  }
}

/**
 * Saves with key algorithm 29187 and certificate algorithm 29189.
 */
public final int saveToStreamPFX(TElStream stream, String password) {
  return saveToStreamPFX(stream, password, 29187, 29189);
}

/**
 * Writes certificates with (optionally) the associated private keys to a stream in PFX (PKCS #12) format.
 */
public final int saveToStreamPFX(TElStream stream, String password, int keyEncryptionAlgorithm, int certEncryptionAlgorithm) {
  int result;
  TSBInteger size = new TSBInteger();
  byte [] buffer;

  TSBInteger.assign(0).fpcDeepCopy(size);
  buffer = new byte[0];
  saveToBufferPFX(buffer, size, password, keyEncryptionAlgorithm, certEncryptionAlgorithm);
  buffer = (byte[]) ArrayHelper.resize(buffer, new byte[TSBInteger.assign(size)], false, true);
  result = saveToBufferPFX(buffer, size, password, keyEncryptionAlgorithm, certEncryptionAlgorithm);
  if (result == 0)
  {
    SBStreams.streamWrite(stream, buffer, 0, TSBInteger.assign(size));
  }
  SBUtils.releaseArray(new byte[][]{buffer});
  return result;
}

/**
 * Stores all certificates and (optionally) private keys to a stream in JKS format.
 */
public final boolean saveToStreamJKS(TElStream stream, String password) {
  return saveToStreamJKSEx(stream, password, new TElJKSAliasNeededEvent());
}

/**
 * Stores all certificates and (optionally) private keys to a stream in JKS format.
 */
public final boolean saveToStreamJKSEx(TElStream stream, String password, TElJKSAliasNeededEvent onAliasNeeded) {
  boolean result;
  TSBInteger size = new TSBInteger();
  byte [] buffer;
  
  TElJKSAliasNeededEvent tempEvent = new TElJKSAliasNeededEvent();
  onAliasNeeded.fpcDeepCopy(tempEvent);
  TSBInteger.assign(0).fpcDeepCopy(size);
  buffer = new byte[0];
  // Same sizing pass with aliasNeededInt as the OutputStream overload, followed by a write of size
  // bytes to the TElStream.
  saveToBufferJKSEx(buffer, password, size, new TElJKSAliasNeededEvent(this, "aliasNeededInt", new Class[]{TElX509Certificate.class, TSBString.class}));
  buffer = (byte[]) ArrayHelper.resize(buffer, new byte[TSBInteger.assign(size)], false, true);
  result = saveToBufferJKSEx(buffer, password, size, tempEvent);
  if (result)
    stream.write(buffer, 0, TSBInteger.assign(size));
  
  SBUtils.releaseArray(new byte[][]{buffer});
  return result;
  
}

/**
 * Builds and returns a certificate chain using certificate store.
 */
public final TElX509CertificateChain buildChain(TElX509Certificate cert, boolean cloneCertificates) {
  TElX509CertificateChain result;
  ArrayList searchResults;
  TElCertificateLookup lookup;
  TElX509Certificate tmp;
  
  result = new TElX509CertificateChain(null);
  result.setCloneCertificates(cloneCertificates);
  if (cert != null)
  {
    searchResults = new ArrayList();
    try {
      addToChain(result, cert);
      searchResults.add_2(cert);
      lookup = new TElCertificateLookup(null);
      try {
        lookup.getSubjectRDN().assign(cert.getIssuerRDN());
        lookup.setCriteria(2);
        lookup.setOptions((short) 3);
        
        // Only the first match in storage order is used at each step, so among several
        // certificates sharing the issuer's name the earliest one is chained.
        for (int idx = findFirst(lookup); idx != -1; idx = findFirst(lookup))
        {
          tmp = getCertificate(idx);
          if (searchResults.indexOf(tmp) >= 0)
            break;
          
          if (cert != tmp)
          {
            addToChain(result, tmp);
            searchResults.add_2(tmp);
          }
          
          lookup.getSubjectRDN().assign(tmp.getIssuerRDN());
          cert = tmp;
        }
        
      } finally {
        Object[] freed = {lookup};
        SBUtils.freeAndNil(freed);
        lookup = (TElCertificateLookup) freed[0];
      }
    } finally {
      Object[] freed = {searchResults};
      SBUtils.freeAndNil(freed);
      searchResults = (ArrayList) freed[0];
    }
  }
  
  return result;
}

/**
 * Builds and returns a certificate chain using certificate store.
 */
public final TElX509CertificateChain buildChain(TElX509Certificate cert) {
  // Same walk as the overload above, without setting cloneCertificates on the chain.
  TElX509CertificateChain result;
  ArrayList searchResults;
  TElCertificateLookup lookup;
  TElX509Certificate tmp;

  result = new TElX509CertificateChain(null);
  if (cert != null)
  {
    searchResults = new ArrayList();
    try {
      addToChain(result, cert);
      searchResults.add_2(cert);
      lookup = new TElCertificateLookup(null);
      try {
        lookup.getSubjectRDN().assign(cert.getIssuerRDN());
        lookup.setCriteria(2);
        lookup.setOptions((short) 3);

        for (int idx = findFirst(lookup); idx != -1; idx = findFirst(lookup))
        {
          tmp = getCertificate(idx);
          if (searchResults.indexOf(tmp) >= 0)
            break;

          if (cert != tmp)
          {
            addToChain(result, tmp);
            searchResults.add_2(tmp);
          }

          lookup.getSubjectRDN().assign(tmp.getIssuerRDN());
          cert = tmp;
        }

      } finally {
        Object[] freed = {lookup};
        SBUtils.freeAndNil(freed);
        lookup = (TElCertificateLookup) freed[0];
      }
    } finally {
      Object[] freed = {searchResults};
      SBUtils.freeAndNil(freed);
      searchResults = (ArrayList) freed[0];
    }
  }

  return result;
}

public final void buildAllChains() {
  boolean[] rootFlags = new boolean[0];

  FSharedResource.waitToRead();
  try {
    rootFlags = (boolean[]) ArrayHelper.resize(rootFlags, new boolean[getCount()], false, true);

    for (int i = 0; i < getCount(); i++) {
      rootFlags[i] = false;
    }
    for (int i = 0; i < getCount() - 0; i++) {
      TElX509Certificate cert = getCertificate(i);
      int idx = getIssuerCertificate(cert);
      if (idx >= 0)
        rootFlags[idx] = true;
    }
	// The list is rebuilt from empty and grown by one slot per chain start, keeping storage order.
	FChains = new int[]{};
    for (int i = 0; i < getCount() - 0; i++) {
    	
      if (!rootFlags[i]) {
    	  int [] chains = FChains;
    	  int count;
    	  if (chains != null) {
    		  count = chains.length;
    	  } else {
    		  count = 0;
    	  }
		  count++;
		  FChains = (int[]) ArrayHelper.resize(chains, new int[count], false, true);
    	  FChains[count - 1] = i;
      }
    }
    // Cleared only after a full rebuild, so an exception above leaves the cache marked stale.
    FRebuildChains = false;
  } finally {
    FSharedResource.done();
  }
}

/**
 * Returns the index of the certificate that starts the chain with the given index.
 */
public final int getChain(int i) {
  // The chain list is rebuilt first when it is marked stale; an index outside FChains gives -1.
  if (FRebuildChains)
    buildAllChains();
  
  if ((i < 0) || ( (FChains !=null ? FChains.length: 0) <= i))
    return -1;
  
  return FChains[i];
}

/**
 * The total number of chains connected.
 */
public final int getChainCount() {
  // Triggers a rebuild when stale, so the count reflects the storage at the time of the call.
  if (FRebuildChains)
    buildAllChains();
  
  return (FChains !=null ? FChains.length: 0);
}

/**
 * Returns the index of the first stored certificate whose encoded binary matches certificate's
 * byte for byte, or -1. Unlike contains, it uses neither a hash nor equals.
 */
public int indexOf(TElX509Certificate certificate) {
  int result;
  int i;

  result = -1;
  for (i = 0; i < getCount(); i++)
  {
    if (SBBufferUtils.compareMem(getCertificate(i).getCertificateBinary(), certificate.getCertificateBinary()))
    {
      result = i;
      break;
    }
    
  }
  return result;
  
}

/**
 * Checks whether the certificate is present in the storage.
 */
public final boolean isPresent(TElX509Certificate certificate) {
	return indexOf(certificate) >= 0;
}

// Removes duplicate certificates from the storage
public void purify() {
  int i;
  int j;

    // For each position j, later certificates that are sameCertificate as the one at j are
    // removed. i advances only when nothing was removed, so the certificate now at i is checked
    // next. For A, B, A, A, the pass for j = 0 removes both later copies, leaving A, B.
    for (j = 0; j < getCount() - 1; )
    {
      i = j + 1;
      while (getCount() > i)
      {
        if (getCertificate(i).sameCertificate(getCertificate(j)))
          remove(i);
        else
          i = i + 1;
      }
      
      j = j + 1;
    }
  
}

/**
 * Returns number of certificates in the store.
 */
public int getCount() {
	// Returns 0 in this class; every loop here is bounded by this count.
	return 0;
}

/**
 * Returns the certificate with the given index.
 */
public TElX509Certificate getCertificate(int index) {
	// Returns null in this class.
	return null;
}

/**
 * Current option bits; see FOptions.
 */
public short getOptions() {
  return FOptions;
}

public void setOptions(short value) {
  FOptions = value;
}

/**
 * Stores a certificate; every loader in this class passes needClone true.
 */
public abstract void add(TElX509Certificate certificate, boolean needClone);

/**
 * Validates without checking the other stored certificates' validity periods.
 */
public TElCertificateValidityInfo validate(TElX509Certificate cert, Date validationTime) {
  TElCertificateValidityInfo result = new TElCertificateValidityInfo();
  validate(cert, false, validationTime).fpcDeepCopy(result);
  return result;
}

/**
 * Fills a validity record. Validity starts at cvOk and Reason at 0x20, a bit that stays set until
 * an issuer or the certificate itself is found in the storage. If the bit survives, the result
 * becomes invalid. The returned record is the same object the steps below fill in.
 */
public TElCertificateValidityInfo validate(TElX509Certificate cert, boolean checkChain, Date at) {
  TElCertificateValidityInfo result = new TElCertificateValidityInfo();

  int i;
  TElX509Certificate cand;

  TElCertificateValidityInfo validationData = result;

  validationData.Validity = TSBCertificateValidity.cvOk;
  validationData.Reason = 0x20;

  try {
    // A zero date value counts as no time given, and the current UTC time is used instead.
    double validationTime = SBDateUtils.dateTimeToOADate(at);
    if (validationTime == 0)
      validationTime = SBDateUtils.dateTimeToOADate(SBDateUtils.utcNow());

    // A certificate not yet valid sets bit 0x04 and an expired one sets 0x08; either marks the
    // result invalid.
    if ((SBDateUtils.dateTimeToOADate(cert.getValidFrom()) > validationTime)) {
      validationData.Reason = validationData.Reason | 0x04;
      validationData.Validity = TSBCertificateValidity.cvInvalid;
    }


    if ((SBDateUtils.dateTimeToOADate(cert.getValidTo()) < validationTime)) {
      validationData.Reason = validationData.Reason | 0x08;
      validationData.Validity = TSBCertificateValidity.cvInvalid;
    }


    // A self-signed certificate needs no issuer, so 0x20 is cleared. If its own signature
    // verifies, the result is returned at once, skipping the CRL and storage checks, with Validity
    // cvSelfSigned unless its ordinal is already 2. A failing self-signature sets 0x10 and
    // invalid, and the checks continue.
    if (cert.getSelfSigned()) {
      if (validationData.Validity.fpcOrdinal() != 2)
        validationData.Validity = TSBCertificateValidity.cvSelfSigned;
      validationData.Reason = validationData.Reason & ~0x20;

      if (!cert.validate()) {
        validationData.Validity = TSBCertificateValidity.cvInvalid;
        validationData.Reason = validationData.Reason | 0x10;
      } else
        return result;
    }


    // A certificate present in the CRL sets 0x02 and invalid, but the storage search still runs.
    if (FCRL != null)
      if (FCRL.isPresent(cert)) {
        validationData.Validity = TSBCertificateValidity.cvInvalid;
        validationData.Reason = validationData.Reason | 0x02;
      }

    // set when an issuer or the certificate itself was found in the storage
    boolean internalResult = false;
    FSharedResource.waitToRead();
    try {
      // The storage is scanned under the read lock. With checkChain, every stored certificate's
      // validity period is also checked against the same time, and any one out of range marks the
      // result invalid.
      for (i = 0; i < getCount() - 0; i++) {
        cand = getCertificate(i);
        if (checkChain) {
          if ((SBDateUtils.dateTimeToOADate(cand.getValidFrom()) > validationTime)) {
            validationData.Reason = validationData.Reason | 0x04;
            validationData.Validity = TSBCertificateValidity.cvInvalid;
          }


          if ((SBDateUtils.dateTimeToOADate(cand.getValidTo()) < validationTime)) {
            validationData.Reason = validationData.Reason | 0x08;
            validationData.Validity = TSBCertificateValidity.cvInvalid;
          }
        }
        // An issuer whose signature check passes clears 0x10 and 0x20 and ends the scan. One that
        // fails sets 0x10, clears 0x20 and marks the result invalid, but the scan continues in
        // case another issuer verifies. For example, an expired certificate with a verifying
        // issuer goes from 0x20 to 0x28 and ends with Reason 0x08, Validity still invalid.
        if (SBCustomCertStorage.isIssuerCertificate(cert, cand, (short) (getOptions() & 1) == 1)) {
          if (cert.validateWithCA(cand)) {
            validationData.Reason = validationData.Reason & ~(0x10 | 0x20);
            internalResult = true;
            break;
          } else {
            validationData.Reason = validationData.Reason | 0x10;
            validationData.Reason = validationData.Reason & ~0x20;
            validationData.Validity = TSBCertificateValidity.cvInvalid;
            continue;
          }

        }

        // The certificate itself being stored, with the same size and identical bytes, counts like
        // a verified issuer.
        if ((cand.getCertificateSize() == cert.getCertificateSize()) && SBBufferUtils.compareMem(cert.getCertificateBinary(), cand.getCertificateBinary())) {
          validationData.Reason = validationData.Reason & ~(0x10 | 0x20);
          internalResult = true;
          break;
        }

      }

    } finally {
      FSharedResource.done();
    }
    // 0x20 still set means neither an issuer nor the certificate itself was found, so the result
    // is invalid.
    if (!internalResult && ((validationData.Reason & 0x20) == 32)) {
      validationData.Validity = TSBCertificateValidity.cvInvalid;
    }
  } catch (java.lang.Exception ex) {
    // A handled exception leaves Reason as it was and sets Validity to cvStorageError.
    if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
      throw ex;

    validationData.Validity = TSBCertificateValidity.cvStorageError;
  }

  return result;
}

/**
 * Removes the certificate at index; clear and purify rely on it.
 */
public abstract void remove(int index);

public TElAbstractCRL getCRL() {
	return FCRL;
}

public TElCustomCryptoProviderManager getCryptoProviderManager() {
	return FCryptoProviderManager;
}

/**
 * Sets the cryptographic provider manager used when loading PFX data.
 */
public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
  // Only the reference is stored.
  if (!(FCryptoProviderManager == value)) {
    FCryptoProviderManager = value;
  }
}

/**
 * Invoker built from a method record, or from a target, method name and parameter signature.
 * invoke calls it with no arguments and unboxes the result as a Boolean.
 */
public static final class ReadOnlyMethodInvoker extends VirtualClassMethodInvoker
{
  	public ReadOnlyMethodInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }

    public ReadOnlyMethodInvoker(final Object target,  String methodName,
					   final Class[] paramSignature)
    {
    	super(target, methodName, paramSignature);
    }
    
    public ReadOnlyMethodInvoker()
    {
      super();
    } 
  public final boolean invoke() {
    boolean result;
    Object rv = invokeObjectFunc(new Object[]{});
    result = (Boolean) rv;
    
    return result;
  }
}

/**
 * Returns a value indicating whether the storage object is Read-Only. True if the storage object is Read-Only.
 */
public static boolean isReadOnly(final Class cls) {
  // The invoker is set up for cls and the method named isReadOnly__fpcvirtualclassmethod__ with a
  // Class parameter, copied into invoker with fpcDeepCopy, and its Boolean result is returned.
  ReadOnlyMethodInvoker invoker = new ReadOnlyMethodInvoker();
  new ReadOnlyMethodInvoker(cls, "isReadOnly__fpcvirtualclassmethod__", new Class[]{Class.class})
	.fpcDeepCopy(invoker);
  boolean result;
  
  result = invoker.invoke();
  
  return result;
  
}

/**
 * Returns false.
 */
public static boolean isReadOnly__fpcvirtualclassmethod__(final Class cls) {
  boolean result;

  result = false;
  
  return result;
  
}

// Rethrows any throwable without declaring it.
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
  // The unchecked cast to T does nothing at run time, so the original throwable is thrown as is,
  // checked or not, without a throws clause. The return type lets callers write throw rethrow(e).
  throw (T) thrown;
}

static {
	// Runs the empty helper once when the class is loaded.
	fpc_init_typed_consts_helper();
}

  /**
   * The owner argument is ignored; construction is the same as with the no-argument constructor.
   */
  public TElCustomCertStorage(TSBBaseObject owner) {
    this();
  }

}
