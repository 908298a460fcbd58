/*
 * Holds a GOST2001 public key as written in a KeyValue/GOSTKeyValue XML element and moves it
 * between that XML and a TElGOST2001KeyMaterial object. loadFromXML parses the element into the
 * byte and string fields, then pushes them into the key material. update goes the other way,
 * filling the fields from the key material, while saveToXML writes only the fields. After the key
 * material changes, update must therefore run before saveToXML for the output to match it. The
 * parameter-set strings use "urn:oid:" text, which update builds with SBStrUtils.oidToStr and
 * loadFromXML turns back into OIDs with SBXMLSec.urnStrToOID.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoGOST2001Data extends TElXMLKeyInfoAsymmetricData {
   /**
    * Key material held by this object; the two argument-taking constructors create it and Destroy
    * passes it to SBUtils.freeAndNil.
    */
   protected TElGOST2001KeyMaterial FGOST2001KeyMaterial;
   /**
    * Public key bytes, either decoded from the base64 PublicKey text or taken from the key
    * material's Q by update; an empty array means no key has been read.
    */
   protected byte[] FPublicKey;
   /**
    * "urn:oid:" text of the public-key parameter set; when empty, saveToXML omits the element and
    * loadFromXML leaves the key material's own value alone.
    */
   protected String FPublicKeyParamSet;
   /**
    * Same empty-means-absent convention as FPublicKeyParamSet, for the digest set here and the
    * encryption set below.
    */
   protected String FDigestParamSet;
   protected String FEncryptionParamSet;

   public TElXMLKeyInfoGOST2001Data(boolean ownsData) {
      super(ownsData);
      this.FGOST2001KeyMaterial = new TElGOST2001KeyMaterial();
      // Fields start as empty values rather than null, so a fresh object saved right away takes
      // saveToXML's path with no PublicKeyParameters element.
      this.FPublicKey = new byte[0];
      this.FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
      this.FDigestParamSet = SBXMLDefs.EmptyXMLString;
      this.FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
   }

   // dispatches to create__fpcvirtualclassmethod__ of the given class
   public static TElXMLKeyInfoGOST2001Data create(Class cls, boolean ownsData) {
      // The inner invoker is resolved against cls by method name and parameter list, copied into
      // the fresh invoker through fpcDeepCopy and then called, so the class passed in decides
      // which static create__fpcvirtualclassmethod__ builds the object.
      TElXMLKeyInfoGOST2001Data.CreateInvoker invoker = new TElXMLKeyInfoGOST2001Data.CreateInvoker();
      (new TElXMLKeyInfoGOST2001Data.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE})).fpcDeepCopy(invoker);
      return invoker.invoke(ownsData);
   }

   /**
    * Ignores cls and always constructs this class, so a subclass needs its own method of this name
    * and signature to be built through create.
    */
   public static TElXMLKeyInfoGOST2001Data create__fpcvirtualclassmethod__(Class cls, boolean ownsData) {
      return new TElXMLKeyInfoGOST2001Data(ownsData);
   }

   @Override
   public void loadFromXML(TElXMLDOMNode node) {
      // Clears all four fields before parsing so values from an earlier load never carry over; the
      // key material itself is not reset here.
      this.FPublicKey = new byte[0];
      this.FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
      this.FDigestParamSet = SBXMLDefs.EmptyXMLString;
      this.FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
      if (node != null) {
         // Accepts the node when it is an element with local name KeyValue and either the
         // signature namespace or the prefix "ds"; anything else ends in the 725009 error below.
         if (node instanceof TElXMLDOMElement && node.getLocalName().equals("KeyValue") && (node.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || node.getPrefix().equals("ds"))) {
            // GOSTKeyValue is searched among KeyValue's children in the cpxmlsec namespace, and
            // its absence is an error rather than an empty key.
            TElXMLDOMElement keyValue = SBXMLUtils.findChildElement((TElXMLDOMElement)node, "GOSTKeyValue", "urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec");
            if (keyValue == null) {
               throw new EElXMLError(725010, "XML element '%s' not found.", "GOSTKeyValue");
            } else {
               // Walks GOSTKeyValue's children once: cpxmlsec elements named PublicKey or
               // PublicKeyParameters are read, DOM text (3) and comment (8) nodes are skipped, and
               // any other node throws. An element in another namespace also throws 725008, since
               // type 1 is neither 3 nor 8.
               for(TElXMLDOMNode child = keyValue.getFirstChild(); child != null; child = child.getNextSibling()) {
                  if (child.getNodeType() == 1 && child.getNamespaceURI().equals("urn:ietf:params:xml:ns:cpxmlsec")) {
                     if (child.getLocalName().equals("PublicKey")) {
                        // A repeated PublicKey element overwrites the earlier value, so the last
                        // one wins.
                        this.FPublicKey = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)child));
                     } else {
                        if (!child.getLocalName().equals("PublicKeyParameters")) {
                           throw new EElXMLError(725012, "Unexpected XML element: %s", child.getNodeName());
                        }

                        // Same walk one level down: publicKeyParamSet, digestParamSet and
                        // encryptionParamSet are trimmed into their fields, other cpxmlsec names
                        // throw 725012, and other non-text, non-comment nodes throw 725008. Later
                        // duplicates overwrite earlier ones.
                        for(TElXMLDOMNode paramChild = child.getFirstChild(); paramChild != null; paramChild = paramChild.getNextSibling()) {
                           if (paramChild.getNodeType() == 1 && paramChild.getNamespaceURI().equals("urn:ietf:params:xml:ns:cpxmlsec")) {
                              if (paramChild.getLocalName().equals("publicKeyParamSet")) {
                                 this.FPublicKeyParamSet = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)paramChild));
                              } else if (paramChild.getLocalName().equals("digestParamSet")) {
                                 this.FDigestParamSet = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)paramChild));
                              } else {
                                 if (!paramChild.getLocalName().equals("encryptionParamSet")) {
                                    throw new EElXMLError(725012, "Unexpected XML element: %s", paramChild.getNodeName());
                                 }

                                 this.FEncryptionParamSet = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)paramChild));
                              }
                           } else if (paramChild.getNodeType() != 3 && paramChild.getNodeType() != 8) {
                              throw new EElXMLError(725008, "Invalid XML node.");
                           }
                        }
                     }
                  } else if (child.getNodeType() != 3 && child.getNodeType() != 8) {
                     throw new EElXMLError(725008, "Invalid XML node.");
                  }
               }

               // The key material is touched only after the whole walk succeeds, so a malformed
               // document throws before loadPublic runs. A missing or empty PublicKey throws
               // 725009 even when parameter elements are present.
               byte[] publicKey = this.FPublicKey;
               if (publicKey != null && publicKey.length > 0) {
                  this.FGOST2001KeyMaterial.loadPublic(publicKey, 0, publicKey != null ? publicKey.length : 0);
                  // Each parameter set is applied only when its text is non-empty, so an omitted
                  // element keeps whatever the key material already had. For example, input with
                  // only digestParamSet changes just the digest set after the key is loaded.
                  if (this.FPublicKeyParamSet != null && this.FPublicKeyParamSet.length() > 0) {
                     this.FGOST2001KeyMaterial.setParamSet(SBXMLSec.urnStrToOID(this.FPublicKeyParamSet));
                  }

                  if (this.FDigestParamSet != null && this.FDigestParamSet.length() > 0) {
                     this.FGOST2001KeyMaterial.setDigestParamSet(SBXMLSec.urnStrToOID(this.FDigestParamSet));
                  }

                  if (this.FEncryptionParamSet != null && this.FEncryptionParamSet.length() > 0) {
                     this.FGOST2001KeyMaterial.setEncryptionParamSet(SBXMLSec.urnStrToOID(this.FEncryptionParamSet));
                  }

               } else {
                  throw new EElXMLError(725009, "Invalid XML element.");
               }
            }
         } else {
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");
         }
      } else {
         throw new EElXMLError(725003, "No XML element available.");
      }
   }

   /**
    * Variant that gives the crypto provider manager and provider to both the base class and the
    * new key material.
    */
   public TElXMLKeyInfoGOST2001Data(boolean ownsData, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      super(ownsData, manager, provider);
      this.FGOST2001KeyMaterial = new TElGOST2001KeyMaterial(manager, provider);
      this.FPublicKey = new byte[0];
      this.FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
      this.FDigestParamSet = SBXMLDefs.EmptyXMLString;
      this.FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
   }

   /**
    * Same dispatch as the other create, with the provider pair added to the looked-up parameter
    * list and passed on to invoke.
    */
   public static TElXMLKeyInfoGOST2001Data create(Class cls, boolean ownsData, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      TElXMLKeyInfoGOST2001Data.CreateWithProviderInvoker invoker = new TElXMLKeyInfoGOST2001Data.CreateWithProviderInvoker();
      (new TElXMLKeyInfoGOST2001Data.CreateWithProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
      return invoker.invoke(ownsData, manager, provider);
   }

   public static TElXMLKeyInfoGOST2001Data create__fpcvirtualclassmethod__(Class cls, boolean ownsData, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return new TElXMLKeyInfoGOST2001Data(ownsData, manager, provider);
   }

   /**
    * Leaves every field null, unlike the other two constructors, which set empty strings and
    * arrays and create the key material.
    */
   public TElXMLKeyInfoGOST2001Data() {
   }

   /**
    * Typed wrapper that boxes ownsData into the argument array and casts the looked-up method's
    * result to this class.
    */
   public static final class CreateInvoker extends VirtualClassMethodInvoker {
      public CreateInvoker(MethodRecord method) {
         super(method);
      }

      public CreateInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public CreateInvoker() {
      }

      public final TElXMLKeyInfoGOST2001Data invoke(boolean ownsData) {
         return (TElXMLKeyInfoGOST2001Data)this.invokeObjectFunc(new Object[]{ownsData});
      }
   }

   /**
    * Same as CreateInvoker, but for the four-parameter factory that also takes the manager and
    * provider.
    */
   public static final class CreateWithProviderInvoker extends VirtualClassMethodInvoker {
      public CreateWithProviderInvoker(MethodRecord method) {
         super(method);
      }

      public CreateWithProviderInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public CreateWithProviderInvoker() {
      }

      public final TElXMLKeyInfoGOST2001Data invoke(boolean ownsData, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
         return (TElXMLKeyInfoGOST2001Data)this.invokeObjectFunc(new Object[]{ownsData, manager, provider});
      }
   }

   static {
      // Runs the typed-constant setup when the class loads; the helper's body is empty in this
      // class.
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }

   @Override
   public void Destroy() {
      // Each field goes through a one-element array so the SBUtils helper can replace the
      // reference, and the field is then reassigned from slot 0. The key material goes first, then
      // the byte array and the three strings, and the base Destroy runs last.
      Object[] keyMaterial = {this.FGOST2001KeyMaterial};
      SBUtils.freeAndNil(keyMaterial);
      this.FGOST2001KeyMaterial = (TElGOST2001KeyMaterial)keyMaterial[0];
      byte[][] publicKey = new byte[1][];
      ArrayHelper.initByteArrays(publicKey, 0);
      publicKey[0] = this.FPublicKey;
      SBUtils.releaseArray(publicKey);
      this.FPublicKey = publicKey[0];
      String[] publicKeyParamSet = new String[1];
      ArrayHelper.initStrings(publicKeyParamSet, 0);
      publicKeyParamSet[0] = this.FPublicKeyParamSet;
      SBUtils.releaseString(publicKeyParamSet);
      this.FPublicKeyParamSet = publicKeyParamSet[0];
      String[] digestParamSet = new String[1];
      ArrayHelper.initStrings(digestParamSet, 0);
      digestParamSet[0] = this.FDigestParamSet;
      SBUtils.releaseString(digestParamSet);
      this.FDigestParamSet = digestParamSet[0];
      String[] encryptionParamSet = new String[1];
      ArrayHelper.initStrings(encryptionParamSet, 0);
      encryptionParamSet[0] = this.FEncryptionParamSet;
      SBUtils.releaseString(encryptionParamSet);
      this.FEncryptionParamSet = encryptionParamSet[0];
      super.Destroy();
   }

   public String getDigestParamSet() {
      return this.FDigestParamSet;
   }

   public String getEncryptionParamSet() {
      return this.FEncryptionParamSet;
   }

   public TElGOST2001KeyMaterial getGOST2001KeyMaterial() {
      return this.FGOST2001KeyMaterial;
   }

   public byte[] getPublicKey() {
      return this.FPublicKey;
   }

   public String getPublicKeyParamSet() {
      return this.FPublicKeyParamSet;
   }

   @Override
   public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
      if (document != null) {
         // Builds KeyValue > GOSTKeyValue > PublicKey, with PublicKey holding FPublicKey as base64
         // text. Each push on the formatter is matched by a pop before the element it opened is
         // appended to its parent.
         TElXMLDOMElement keyValue = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
         TElXMLDOMElement gostKeyValue = document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:GOSTKeyValue");
         TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, keyValue);
         TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, gostKeyValue, document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:PublicKey"), SBXMLUtils.convertToBase64String(this.FPublicKey), (short)1);
         // When all three parameter strings are empty, no PublicKeyParameters element is written:
         // the KeyValue push is popped and GOSTKeyValue goes straight into KeyValue.
         if (this.FPublicKeyParamSet == null || this.FPublicKeyParamSet.length() <= 0) {
            if (this.FDigestParamSet == null || this.FDigestParamSet.length() <= 0) {
               if (this.FEncryptionParamSet == null || this.FEncryptionParamSet.length() <= 0) {
                  TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
                  TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, keyValue, gostKeyValue);
                  return keyValue;
               }
            }
         }

         // Otherwise a PublicKeyParameters element is opened and only the non-empty strings become
         // children, in the fixed order publicKeyParamSet, digestParamSet, encryptionParamSet. For
         // example, after update on a key whose only non-default set is the curve, the first two
         // appear and encryptionParamSet does not.
         TElXMLDOMElement parameters = document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:PublicKeyParameters");
         TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, parameters);
         if (this.FPublicKeyParamSet != null && this.FPublicKeyParamSet.length() > 0) {
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, parameters, document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:publicKeyParamSet"), this.FPublicKeyParamSet, (short)0);
         }

         if (this.FDigestParamSet != null && this.FDigestParamSet.length() > 0) {
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, parameters, document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:digestParamSet"), this.FDigestParamSet, (short)0);
         }

         if (this.FEncryptionParamSet != null && this.FEncryptionParamSet.length() > 0) {
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, parameters, document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:encryptionParamSet"), this.FEncryptionParamSet, (short)0);
         }

         // The first pop closes PublicKeyParameters and the second closes the KeyValue push made
         // at the start.
         TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
         TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, gostKeyValue, parameters);
         TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
         TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, keyValue, gostKeyValue);
         return keyValue;
      } else {
         throw new EElXMLError(725002, "No XML document available.");
      }
   }

   public final void update() {
      try {
         // Rebuilds every field from the key material: Q becomes the public key, and the three
         // strings are cleared first so they remain empty unless the check below finds a
         // non-default set.
         this.FPublicKey = SBBufferUtils.cloneArray(this.FGOST2001KeyMaterial.getQ());
         this.FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
         this.FDigestParamSet = SBXMLDefs.EmptyXMLString;
         this.FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
         // parameter sets stay empty when all of them are the defaults
         if (!SBBufferUtils.compareContent(this.FGOST2001KeyMaterial.getParamSet(), SBConstants.SB_OID_EC_GOST_CP_A) || !SBBufferUtils.compareContent(this.FGOST2001KeyMaterial.getDigestParamSet(), SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP) || !SBBufferUtils.compareContent(this.FGOST2001KeyMaterial.getEncryptionParamSet(), SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A)) {
            String[] publicKeyParamSet = new String[1];
            ArrayHelper.initStrings(publicKeyParamSet, 0);
            publicKeyParamSet[0] = this.FPublicKeyParamSet;
            // concat receives the "urn:oid:" prefix and the OID's text, and the joined result is
            // read back from slot 0 into the field.
            ArrayHelper.concat("urn:oid:", SBStrUtils.oidToStr(this.FGOST2001KeyMaterial.getParamSet()), publicKeyParamSet);
            this.FPublicKeyParamSet = publicKeyParamSet[0];
            String[] digestParamSet = new String[1];
            ArrayHelper.initStrings(digestParamSet, 0);
            digestParamSet[0] = this.FDigestParamSet;
            ArrayHelper.concat("urn:oid:", SBStrUtils.oidToStr(this.FGOST2001KeyMaterial.getDigestParamSet()), digestParamSet);
            this.FDigestParamSet = digestParamSet[0];
            if (!SBBufferUtils.compareContent(this.FGOST2001KeyMaterial.getEncryptionParamSet(), SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A)) {
               String[] encryptionParamSet = new String[1];
               ArrayHelper.initStrings(encryptionParamSet, 0);
               encryptionParamSet[0] = this.FEncryptionParamSet;
               ArrayHelper.concat("urn:oid:", SBStrUtils.oidToStr(this.FGOST2001KeyMaterial.getEncryptionParamSet()), encryptionParamSet);
               this.FEncryptionParamSet = encryptionParamSet[0];
            }
         }

      } catch (Throwable e) {
         // On any failure the fields are reset to empty before rethrowing, so a partial update
         // never pairs a new public key with stale parameter strings.
         this.FPublicKey = new byte[0];
         this.FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
         this.FDigestParamSet = SBXMLDefs.EmptyXMLString;
         this.FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
         throw e;
      }
   }
}
