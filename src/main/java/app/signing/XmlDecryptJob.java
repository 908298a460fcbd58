/*
 * Decrypts XML Encryption content in a document read from a file, stream or byte array, and writes
 * the result to a file, stream or outputBytes. decryptDocument checks the inputs, loads through
 * loadDocument, selects EncryptedData elements, and for each one records its algorithm and key
 * details, gathers KeyInfo hints via collectKeyInfo, asks the listener for key material and puts
 * the decrypted content in place of the element. saveDocument then writes the document if a root
 * element remains. reset restores all job state to defaults and is called by the constructor and
 * reset5, while WriteBOM, EncryptedKeyXMLElement and TempPath are exposed through setProperty and
 * getProperty.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.Security.TElXMLDecryptor;
import obnorix.XML.Security.TElXMLKeyInfo;
import obnorix.XML.Security.TElXMLKeyInfoData;
import obnorix.XML.Security.TElXMLKeyInfoItem;
import obnorix.XML.Security.TElXMLKeyInfoSymmetricData;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public final class XmlDecryptJob extends ConfigPropertyHandler {
  /**
   * Type reported by the decryptor for the last processed element; 1 and 2 select node-list and
   * external-data handling in decryptDocument.
   */
  public short encryptedDataType;
  /**
   * True when the last element's algorithm is a GCM URI; together with algorithmCode it separates
   * CBC and GCM of the same key size.
   */
  public boolean usesGcm;
  /**
   * Whether the data key itself is encrypted; decides which KeyInfo is collected and which key
   * material is supplied.
   */
  public boolean encryptKey;
  public short keyEncryptionType;
  public short keyTransportMethod;
  public short keyWrapMethod;
  /**
   * Data key used directly when encryptKey is false.
   */
  public byte[] symmetricKey;
  /**
   * Key-encryption key used when encryptKey is true and keyEncryptionType is non-zero.
   */
  public byte[] keyEncryptionKey;
  /**
   * Name of an element holding the encrypted key; when empty, load is called with the
   * EncryptedData element alone.
   */
  public String encryptedKeyElementName;
  public String inputFileName;
  public String outputFileName;
  public InputStream inputStream;
  public OutputStream outputStream;
  /**
   * inputBytes is the last-resort source when no file name or stream is set; outputBytes receives
   * the serialized document only when neither output file nor stream is set.
   */
  public byte[] inputBytes;
  public byte[] outputBytes;
  public String keyName;
  public String mimeType;
  public boolean writeBom;
  /**
   * Directory for temporary file streams; when empty, streams are buffered in memory.
   */
  public String tempPath;
  public String password;
  /**
   * Plaintext of the last external-data (type 2) element; emptied before each element.
   */
  public byte[] decryptedData;
  /**
   * Custom node selector; empty means //xenc:EncryptedData.
   */
  public String xpathSelector;
  public int algorithmCode;
  /**
   * Receives key-info and external-data callbacks; set from the owner when it implements
   * DecryptionListener.
   */
  public DecryptionListener listener;
  /**
   * Certificate cloned into the key-encryption key data when keyEncryptionType is 0.
   */
  public CertificateSpec certificateSpec;
  public final NamespaceMapList namespaceMap;
  public TElXMLDOMDocument document;
  /**
   * Issuer/serial, subject and SKI hints rebuilt by collectKeyInfo for each element.
   */
  public final XMLKeyInfoItemStore keyInfoEntries;
  /**
   * Certificates found in the current element's KeyInfo.
   */
  public final CertificateSpecList certificates;
  public final ExternalCryptoData settings;

  @Override
  public final void setProperty(String name, String value) {
      // Names match case-insensitively; unrecognised names go to the base handler.
      if(ValueUtils.equalsIgnoreCaseNullable(name, "WriteBOM")) {
         this.writeBom = TypeConverter.parseBoolean(value);
      } else if(ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyXMLElement")) {
         this.encryptedKeyElementName = value;
      } else if(ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
         this.tempPath = value;
      } else {
         super.setProperty(name, value);
      }
   }

  /**
   * Requires document to be non-null, since it is passed to the intercept hooks and loaded into;
   * decryptDocument creates it first.
   */
  public final void loadDocument() {
      try {
         fireIntercept(0, "XMLDecryptor.BeforeOpenDocument.XMLDocument", this.document);
         // A non-empty file name wins over any stream or bytes; otherwise the stream is wrapped,
         // spooling to tempPath when set or else held in memory, and inputBytes is used only when
         // no stream is given.
         if(!ValueUtils.isNullOrEmpty(this.inputFileName)) {
            this.document.loadFromFile(this.inputFileName, this.password, true);
         } else {
            TElStream stream;
            if(this.inputStream == null) {
               stream = CodeUtils.toMemoryStream(this.inputBytes);
            } else if(ValueUtils.isNullOrEmpty(this.tempPath)) {
               stream = new TElMemoryStream(this.inputStream);
            } else {
               stream = new TElTempFileStream(this.tempPath, this.inputStream);
            }

            // The wrapper is closed even if parsing fails.
            try {
               this.document.loadFromStream(stream, this.password, true);
            } finally {
               stream.close();
            }
         }

         fireIntercept(0, "XMLDecryptor.AfterLoadDocument.XMLDocument", this.document);
      } catch (Exception e) {
         // Any failure, including one from the intercept hooks, is rethrown with a generic load
         // message.
         throw CodeUtils.throwWithMessage(e, "Failed to load the file");
      }
   }

  public final void saveDocument() {
      try {
         fireIntercept(0, "XMLDecryptor.BeforeSaveDocument.XMLDocument", this.document);
         // The BOM setting has to be applied before serialisation to take effect.
         this.document.setWriteBOM(this.writeBom);
         if(!ValueUtils.isNullOrEmpty(this.outputFileName)) {
            this.document.saveToFile(this.outputFileName, (short)0, this.password);
         } else {
            TElStream stream;
            // With no destination at all, the document goes to a memory stream and is read back
            // into outputBytes before the stream is closed.
            if(this.outputStream == null) {
               stream = new TElMemoryStream();
            } else if(ValueUtils.isNullOrEmpty(this.tempPath)) {
               stream = new TElMemoryStream(null, this.outputStream);
            } else {
               stream = new TElTempFileStream(this.tempPath, this.outputStream);
            }

            try {
               this.document.saveToStream(stream, (short)0, this.password);
               if(this.outputStream == null) {
                  this.outputBytes = CodeUtils.readAll(stream);
               }
            } finally {
               stream.close();
            }
         }
      } catch (Exception e) {
         throw CodeUtils.throwWithMessage(e, "Failed to save the file");
      }
   }

  /**
   * Returns every option and result to its default so the object can run a fresh job; the final
   * collections are emptied in place rather than replaced.
   */
  public final void reset() {
      if(this.certificateSpec != null) {
         this.certificateSpec = null;
      }

      if(this.document != null) {
         this.document = null;
      }

      this.namespaceMap.clearElements();
      this.keyInfoEntries.clearElements();
      this.certificates.clearElements();
      this.settings.resetFields();
      this.inputFileName = "";
      this.outputFileName = "";
      this.inputStream = null;
      this.outputStream = null;
      // Byte fields become zero-length arrays.
      this.decryptedData = ValueUtils.resizeBytes(0, (byte[])null);
      this.xpathSelector = "";
      this.password = "";
      this.keyName = "";
      this.mimeType = "";
      this.writeBom = true;
      this.tempPath = "";
      // The default algorithmCode is the same value the aes256 URIs map to in decryptDocument.
      this.algorithmCode = 28679;
      this.usesGcm = false;
      this.encryptedDataType = (short)0;
      this.encryptKey = false;
      this.keyEncryptionType = (short)0;
      this.keyTransportMethod = (short)0;
      this.keyWrapMethod = (short)6;
      this.symmetricKey = ValueUtils.resizeBytes(0, (byte[])null);
      this.keyEncryptionKey = ValueUtils.resizeBytes(0, (byte[])null);
      this.encryptedKeyElementName = "";
   }

  /**
   * Restoring the empty selector makes decryptDocument fall back to //xenc:EncryptedData.
   */
  public final void resetXPath(String value) {
      this.xpathSelector = "";
   }

  /**
   * Rebuilds keyInfoEntries and certificates from one KeyInfo in two passes; only X509Data items
   * contribute and others are skipped.
   */
  public final void collectKeyInfo(TElXMLKeyInfo keyInfo) {
      this.keyInfoEntries.clearElements();
      int count = keyInfo.getCount();
      for(int i = 0; i < count; i++) {
         TElXMLKeyInfoItem item = keyInfo.getItem(i);
         if(item instanceof TElXMLKeyInfoX509Data) {
            TElXMLKeyInfoX509Data data = (TElXMLKeyInfoX509Data)item;

            // Each issuer/serial pair becomes one entry with the issuer DN as title and a copy of
            // the serial as payload; e.g. 2 pairs, 1 subject name and no SKI give 3 entries.
            int issuerSerialCount = data.getIssuerSerialCount();
            for(int j = 0; j < issuerSerialCount; j++) {
               XMLKeyInfoItemData entry = new XMLKeyInfoItemData();
               entry.title = data.getIssuerRDN(j).saveToDNString();
               entry.payload = ByteArrayUtils.copyBytes(data.getSerialNumber(j));
               this.keyInfoEntries.appendItem(entry);
            }

            int subjectRDNCount = data.getSubjectRDNCount();
            for(int j = 0; j < subjectRDNCount; j++) {
               XMLKeyInfoItemData entry = new XMLKeyInfoItemData();
               // Subject names go into comment, leaving title and payload unset.
               entry.comment = data.getSubjectRDN(j).saveToDNString();
               this.keyInfoEntries.appendItem(entry);
            }

            int skiCount = data.getSKICount();
            for(int j = 0; j < skiCount; j++) {
               XMLKeyInfoItemData entry = new XMLKeyInfoItemData();
               // SKI values are copied into extra.
               entry.extra = ByteArrayUtils.copyBytes(data.getSKI(j));
               this.keyInfoEntries.appendItem(entry);
            }
         }
      }

      // The second pass gathers both a single embedded certificate and any certificate storage
      // into certificates.
      this.certificates.clearElements();
      int certCount = keyInfo.getCount();
      for(int i = 0; i < certCount; i++) {
         TElXMLKeyInfoItem item = keyInfo.getItem(i);
         if(item instanceof TElXMLKeyInfoX509Data) {
            TElXMLKeyInfoX509Data data = (TElXMLKeyInfoX509Data)item;
            if(data.getCertificate() != null) {
               StorageCopyUtils.addCertificate(data.getCertificate(), this.certificates, true, false);
            }

            if(data.getCertStorage() != null) {
               StorageCopyUtils.addCertificatesFrom(data.getCertStorage(), this.certificates, false, true);
            }
         }
      }
   }

  /**
   * Validates sources, decrypts each selected element in node-set order and saves; the state
   * fields afterwards describe the last element processed.
   */
  public final void decryptDocument() {
      // At least one source is required: a file name, a stream, or non-empty inputBytes.
      if(ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream == null
            && (this.inputBytes == null || this.inputBytes.length == 0)) {
         throw ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
      }

      // File name and stream are exclusive; inputBytes may coexist with a file name, which then
      // takes priority in loadDocument.
      if(!ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
         throw ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
      }

      if(!ValueUtils.isNullOrEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName)) {
         throw ValueUtils.throwHexError(39845889, "The input file does not exist");
      }

      // Output file and stream are likewise exclusive; setting neither sends output to
      // outputBytes.
      if(!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
         throw ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
      }

      // outputBytes is emptied up front so a run that saves nothing leaves no stale output.
      this.outputBytes = ValueUtils.resizeBytes(0, (byte[])null);
      this.document = new TElXMLDOMDocument();
      this.loadDocument();

      try {
         TElXMLNodeSet nodes;
         // Default selection binds the xenc prefix to the XML Encryption namespace and matches
         // every EncryptedData anywhere in the document.
         if(ValueUtils.isNullOrEmpty(this.xpathSelector)) {
            TElXMLNamespaceMap map = new TElXMLNamespaceMap();
            map.addNamespace("xenc", "http://www.w3.org/2001/04/xmlenc#");
            nodes = this.document.selectNodes("//xenc:EncryptedData", map);
         } else {
            nodes = XmlSignatureUtils.selectNodeSet(this.document, this.xpathSelector, this.namespaceMap);
         }

         // A null or empty node set is an error rather than a no-op.
         if(nodes == null || nodes.getCount() == 0) {
            throw ValueUtils.throwHexError(39845896, "XML document contains no xenc:EncryptedData element");
         }

         int count = nodes.getCount();
         for(int i = 0; i < count; i++) {
            TElXMLDOMNode node = nodes.getNode(i);
            // Non-element nodes returned by the selector are skipped.
            if(!(node instanceof TElXMLDOMElement)) {
               continue;
            }

            TElXMLDOMElement element = (TElXMLDOMElement)node;
            TElXMLDecryptor decryptor = new TElXMLDecryptor(null);
            // The named key element is looked up in the whole document each time, so every
            // EncryptedData is loaded with the same key element.
            if(!ValueUtils.isNullOrEmpty(this.encryptedKeyElementName)) {
               TElXMLDOMElement keyElement = XmlSignatureUtils.selectElement(this.document, this.encryptedKeyElementName, this.namespaceMap);
               if(keyElement == null) {
                  String message = "XML element not found: ";
                  String elementName = this.encryptedKeyElementName;
                  // The name is appended to the message only when non-null.
                  if(elementName != null) {
                     message = "XML element not found: ".concat(elementName);
                  }

                  throw ValueUtils.throwHexError(39845896, message);
               }

               decryptor.load(element, keyElement);
            } else {
               decryptor.load(element);
            }

            // Per-element results overwrite the previous element's values.
            this.decryptedData = ValueUtils.resizeBytes(0, (byte[])null);
            this.encryptedDataType = (short)decryptor.getEncryptedDataType();
            this.keyName = decryptor.getKeyName();
            this.mimeType = decryptor.getMimeType();
            this.encryptKey = decryptor.getEncryptKey();
            this.keyEncryptionType = (short)decryptor.getKeyEncryptionType();
            this.keyTransportMethod = (short)decryptor.getKeyTransportMethod();
            this.keyWrapMethod = (short)decryptor.getKeyWrapMethod();
            String algorithm = decryptor.getEncryptedData().getEncryptionMethod().getAlgorithm();
            this.usesGcm = false;
            // Maps the EncryptionMethod URI to algorithmCode, e.g. aes192-cbc gives 28678 with
            // usesGcm false and aes192-gcm gives 28678 with usesGcm true; a null or unlisted URI
            // raises an unsupported-algorithm error.
            if(algorithm == null || !algorithm.equals("http://www.w3.org/2001/04/xmlenc#tripledes-cbc")) {
               if(algorithm == null || !algorithm.equals("http://www.w3.org/2001/04/xmlenc#aes128-cbc")) {
                  if(algorithm == null || !algorithm.equals("http://www.w3.org/2001/04/xmlenc#aes192-cbc")) {
                     if(algorithm == null || !algorithm.equals("http://www.w3.org/2001/04/xmlenc#aes256-cbc")) {
                        if(algorithm == null || !algorithm.equals("http://www.w3.org/2009/xmlenc11#aes128-gcm")) {
                           if(algorithm == null || !algorithm.equals("http://www.w3.org/2009/xmlenc11#aes192-gcm")) {
                              if(algorithm == null || !algorithm.equals("http://www.w3.org/2009/xmlenc11#aes256-gcm")) {
                                 if(algorithm == null || !algorithm.equals("http://www.w3.org/2001/04/xmlenc#des-cbc")) {
                                    if(algorithm == null || !algorithm.equals("http://www.w3.org/2001/04/xmldsig-more#camellia128-cbc")) {
                                       if(algorithm == null || !algorithm.equals("http://www.w3.org/2001/04/xmldsig-more#camellia192-cbc")) {
                                          if(algorithm == null || !algorithm.equals("http://www.w3.org/2001/04/xmldsig-more#camellia256-cbc")) {
                                             if(algorithm == null || !algorithm.equals("http://www.w3.org/2001/04/xmldsig-more#arcfour")) {
                                                if(algorithm == null || !algorithm.equals("http://www.w3.org/2007/05/xmldsig-more#seed128-cbc")) {
                                                   throw ValueUtils.throwHexError(39845895, "Unsupported encryption algorithm");
                                                }

                                                this.algorithmCode = 28704;
                                             } else {
                                                this.algorithmCode = 28673;
                                             }
                                          } else {
                                             this.algorithmCode = 28699;
                                          }
                                       } else {
                                          this.algorithmCode = 28698;
                                       }
                                    } else {
                                       this.algorithmCode = 28697;
                                    }
                                 } else {
                                    this.algorithmCode = 28674;
                                 }
                              } else {
                                 this.algorithmCode = 28679;
                                 this.usesGcm = true;
                              }
                           } else {
                              this.algorithmCode = 28678;
                              this.usesGcm = true;
                           }
                        } else {
                           this.algorithmCode = 28677;
                           this.usesGcm = true;
                        }
                     } else {
                        this.algorithmCode = 28679;
                     }
                  } else {
                     this.algorithmCode = 28678;
                  }
               } else {
                  this.algorithmCode = 28677;
               }
            } else {
               this.algorithmCode = 28675;
            }

            // KeyInfo comes from the EncryptedKey when the data key is encrypted, else from
            // EncryptedData, and is gathered before the listener is asked so it can inspect
            // keyInfoEntries and certificates.
            this.collectKeyInfo((this.encryptKey ? decryptor.getEncryptedData().getEncryptedKey() : decryptor.getEncryptedData()).getKeyInfo());

            // Ask the listener for key material and retry until decryption succeeds or the listener gives up
            while(true) {
               boolean cancel;
               DecryptionListener currentListener = this.listener;
               if(currentListener != null) {
                  // cancel starts true, so a listener must clear it to allow another attempt;
                  // without a listener the first failure ends the job.
                  boolean[] cancelRef = new boolean[]{true};
                  currentListener.fireDecryptionInfoNeeded(cancelRef);
                  cancel = ValueUtils.unpackBoolRef(cancelRef);
               } else {
                  cancel = true;
               }

               if(this.encryptKey) {
                  TElXMLKeyInfoData keyData;
                  // Type 0 supplies the certificate from certificateSpec as key-encryption data;
                  // other types supply keyEncryptionKey as a symmetric key.
                  if(this.keyEncryptionType == 0) {
                     TElXMLKeyInfoX509Data x509Data = new TElXMLKeyInfoX509Data(true);
                     keyData = x509Data;
                     x509Data.setCertificate(new TElX509Certificate(null));
                     this.certificateSpec.certificate.clone(x509Data.getCertificate(), true);
                  } else {
                     TElXMLKeyInfoSymmetricData symmetricData = new TElXMLKeyInfoSymmetricData(true);
                     keyData = symmetricData;
                     symmetricData.getKey().setKey(this.keyEncryptionKey);
                  }

                  decryptor.setKeyEncryptionKeyData(keyData);
               } else {
                  // Without key encryption, symmetricKey is used directly as the data key.
                  TElXMLKeyInfoSymmetricData symmetricData = new TElXMLKeyInfoSymmetricData(true);
                  symmetricData.getKey().setKey(this.symmetricKey);
                  decryptor.setKeyData(symmetricData);
               }

               int result = decryptor.decrypt(this.document);
               if(result == 0) {
                  // Type 2 content is not placed in the tree: its bytes go to decryptedData and
                  // the listener, and the EncryptedData element is removed.
                  if(decryptor.getEncryptedDataType() == 2) {
                     this.decryptedData = decryptor.getDecryptedData();
                     DecryptionListener dataListener = this.listener;
                     if(dataListener != null) {
                        dataListener.fireSaveExternalData(decryptor.getDecryptedData());
                     }

                     element.getParentNode().removeChild(element);
                  } else if(decryptor.getDecryptedNode() != null) {
                     element.getParentNode().replaceChild(decryptor.getDecryptedNode(), element);
                     decryptor.setDecryptedNode(null);
                  } else if(decryptor.getEncryptedDataType() == 1 && decryptor.getDecryptedNodeList() != null) {
                     TElXMLDOMNode parentNode = element.getParentNode();
                     int length = decryptor.getDecryptedNodeList().getLength();
                     for(int j = 0; j < length; j++) {
                        parentNode.insertBefore(decryptor.getDecryptedNodeList().getItem(j).cloneNode(true), element);
                     }

                     parentNode.removeChild(element);
                  }

                  break;
               }

               // Retries only when the listener cleared cancel and the code is 34096 without key
               // encryption or 34128 with it; e.g. encryptKey true with result 34096 throws at
               // once.
               if(cancel || (decryptor.getEncryptKey() || result != 34096)
                     && (!decryptor.getEncryptKey() || result != 34128)) {
                  throw ValueUtils.throwHexError(result, "Failed to decrypt data");
               }
            }
         }
      } catch (OperationException e) {
         // OperationException passes through as thrown; any other exception is wrapped with a
         // generic decrypt message.
         throw e;
      } catch (Exception e) {
         throw CodeUtils.throwWithMessage(e, "Failed to decrypt data");
      }

      // A document left with no root element is not saved, e.g. when the root itself was an
      // external-data EncryptedData that got removed, and outputBytes then stays empty.
      if(this.document.getDocumentElement() != null) {
         this.saveDocument();
      }
   }

  /**
   * An empty output name routes saveDocument to outputStream or outputBytes.
   */
  public final void resetOutputFileName(String value) {
      this.outputFileName = "";
   }

  /**
   * An empty input name makes loadDocument read from inputStream or inputBytes.
   */
  public final void resetInputFileName(String value) {
      this.inputFileName = "";
   }

  @Override
  public final String getProperty(String name) {
      String result;
      // KeyName and MimeType are readable only here; decryptDocument fills them from the last
      // element.
      if(ValueUtils.equalsIgnoreCaseNullable(name, "KeyName")) {
         result = this.keyName;
      } else if(ValueUtils.equalsIgnoreCaseNullable(name, "MimeType")) {
         result = this.mimeType;
      } else if(ValueUtils.equalsIgnoreCaseNullable(name, "WriteBOM")) {
         // WriteBOM is returned as "True" or "False".
         if(this.writeBom) {
            result = "True";
         } else {
            result = "False";
         }
      } else if(ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyXMLElement")) {
         result = this.encryptedKeyElementName;
      } else if(ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
         result = this.tempPath;
      } else {
         result = super.getProperty(name);
      }

      return result;
   }

  /**
   * The empty password is what load and save then receive.
   */
  public final void resetPassword(String value) {
      this.password = "";
   }

  public XmlDecryptJob(Object owner, Object context) {
      super(owner, context);
      // The owner doubles as the listener when it implements DecryptionListener.
      if(owner instanceof DecryptionListener) {
         this.listener = (DecryptionListener)owner;
      }

      this.certificateSpec = null;
      this.namespaceMap = new NamespaceMapList();
      this.document = null;
      this.keyInfoEntries = new XMLKeyInfoItemStore();
      this.certificates = new CertificateSpecList();
      this.settings = new ExternalCryptoData();
      // reset runs after the final collections are created because it clears them.
      this.reset();
      RetrieverRegistry.getInstance().ensureInitialized();
   }

  @Override
  public final void reset5() throws ClassNotFoundException {
      // Base state is reset first, then this job's fields.
      super.reset5();
      this.reset();
   }

}
