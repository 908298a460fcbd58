/*
 * Holds one XML-signature reference and the settings used to build it, and edits the reference's
 * transform chain in place. addTransform places selection transforms (XPath, XPath Filter 2,
 * enveloped signature) ahead of the others. Every setter that adds a transform goes through
 * addTransform, and the setters for canonicalization, inclusive namespaces and XPath first try to
 * adjust a transform already in the chain. copyFrom takes a clone_2 of the source reference rather
 * than the source object, and setObjectIdentifier fills the data object format from a string.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXMLC14NTransform;
import obnorix.XML.Security.TElXMLDataObjectFormat;
import obnorix.XML.Security.TElXMLEnvelopedSignatureTransform;
import obnorix.XML.Security.TElXMLObjectIdentifier;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLTransform;
import obnorix.XML.Security.TElXMLXPathFilter2Transform;
import obnorix.XML.Security.TElXMLXPathTransform;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public final class SignatureReference extends CloneableState {
   public String label;
   public TElXMLReference reference;
   public int flags;
   /**
    * Fallback that getXPath2 returns when the chain has no XPath transform, and so the expression
    * a newly enabled XPath transform receives.
    */
   public String defaultXPath;
   public String defaultNamespace;
   public String defaultId;
   public String defaultDescription;
   public String defaultType;
   /**
    * Passed through normalizeSpecifier as the exclusive-canonicalization prefix whenever
    * setInclusiveNamespaces sets a prefix list; it defaults to ec.
    */
   public String exclusivePrefix;
   public String defaultEncoding;
   public String defaultMimeType;
   public boolean autoInsert;
   public boolean hasDigest;
   public final TElXMLDataObjectFormat dataObjectFormat;
   public boolean includeComments;

   @Override
   public final CloneableState newInstance() {
      return new SignatureReference();
   }

   /**
    * Only the last C14N transform is examined. Methods 3 and 4 take the list and prefix, while any
    * other method ends with throwHexError 1048580 when the list is non-empty. Either way the
    * search stops at that transform.
    */
   public final void setInclusiveNamespaces(String prefixList) {
      // The last canonicalization transform in the chain receives the prefix list
      for (int index = this.reference.getTransformChain().getCount() - 1; index >= 0; index--) {
         TElXMLTransform transform = this.reference.getTransformChain().getTransform(index);
         if (transform instanceof TElXMLC14NTransform) {
            TElXMLC14NTransform c14nTransform = (TElXMLC14NTransform)transform;
            if (c14nTransform.getCanonicalizationMethod() == 3 || c14nTransform.getCanonicalizationMethod() == 4) {
               c14nTransform.setInclusiveNamespacesPrefixList(prefixList);
               c14nTransform.setExclusiveCanonicalizationPrefix(XmlSignatureUtils.normalizeSpecifier(this.exclusivePrefix));
            } else if (!ValueUtils.isNullOrEmpty(prefixList)) {
               ValueUtils.throwHexError(1048580, "Canonicalization method doesn't support InclusiveNamespaces PrefixList.");
               throw null;
            }
            return;
         }
      }

      // Reached only when the chain has no C14N transform. An empty list then changes nothing,
      // while a non-empty one adds a method-3 transform, which addTransform appends.
      if (!ValueUtils.isNullOrEmpty(prefixList)) {
         TElXMLC14NTransform transform = new TElXMLC14NTransform((short)3);
         transform.setInclusiveNamespacesPrefixList(prefixList);
         transform.setExclusiveCanonicalizationPrefix(XmlSignatureUtils.normalizeSpecifier(this.exclusivePrefix));
         this.addTransform(transform);
      }

   }

   /**
    * Starts with digest method 3, ec as the exclusive prefix, empty defaults and the given
    * reference ID; the no-argument constructor sets the same values but no ID.
    */
   public SignatureReference(String id) {
      this.reference = new TElXMLReference();
      this.reference.setID(id);
      this.reference.setDigestMethod((short)3);
      this.flags = 0;
      this.defaultXPath = "";
      this.defaultNamespace = "";
      this.defaultId = "";
      this.defaultDescription = "";
      this.defaultType = "";
      this.exclusivePrefix = "ec";
      this.defaultEncoding = "";
      this.defaultMimeType = "";
      this.autoInsert = false;
      this.hasDigest = false;
      this.dataObjectFormat = new TElXMLDataObjectFormat((short)3);
      this.includeComments = false;
   }

   @Override
   public final void copyFrom(CloneableState other) {
      if (!(other instanceof SignatureReference)) {
         ValueUtils.throwInvalidObjectType();
         throw null;
      }

      SignatureReference source = (SignatureReference)other;
      TElXMLReference sourceReference = source.reference;
      if (this.reference != null) {
         this.reference = null;
      }

      this.reference = sourceReference.clone_2();
      this.label = source.label;
      this.flags = source.flags;
      this.defaultXPath = source.defaultXPath;
      this.defaultNamespace = source.defaultNamespace;
      this.defaultId = source.defaultId;
      this.defaultDescription = source.defaultDescription;
      this.defaultType = source.defaultType;
      this.exclusivePrefix = source.exclusivePrefix;
      this.defaultEncoding = source.defaultEncoding;
      this.defaultMimeType = source.defaultMimeType;
      this.autoInsert = source.autoInsert;
      this.hasDigest = source.hasDigest;
      this.includeComments = source.includeComments;
      this.dataObjectFormat.assign(source.dataObjectFormat);
   }

   /**
    * Returns the expression of the first TElXMLXPathTransform found from the front of the chain,
    * or defaultXPath when there is none.
    */
   public final String getXPath2() {
      int count = this.reference.getTransformChain().getCount();
      for (int index = 0; index < count; index++) {
         TElXMLTransform transform = this.reference.getTransformChain().getTransform(index);
         if (transform instanceof TElXMLXPathTransform) {
            return ((TElXMLXPathTransform)transform).getXPath();
         }
      }

      return this.defaultXPath;
   }

   public SignatureReference(String id, String uri) {
      this(id);
      this.reference.setURI(uri);
   }

   /**
    * Other transforms are appended. For example, with the chain [enveloped, C14N], adding an XPath
    * transform gives [enveloped, XPath, C14N] and adding a C14N gives [enveloped, C14N, C14N].
    * When only selection transforms are present, a new one goes last.
    */
   public final void addTransform(TElXMLTransform transform) {
      if (!(transform instanceof TElXMLXPathFilter2Transform) && !(transform instanceof TElXMLXPathTransform) && !(transform instanceof TElXMLEnvelopedSignatureTransform)) {
         this.reference.getTransformChain().add(transform);
      } else {
         // Selection transforms go in front of the first transform that is not one
         int count = this.reference.getTransformChain().getCount();
         for (int index = 0; index < count; index++) {
            TElXMLTransform existing = this.reference.getTransformChain().getTransform(index);
            if (!(existing instanceof TElXMLXPathFilter2Transform) && !(existing instanceof TElXMLXPathTransform) && !(existing instanceof TElXMLEnvelopedSignatureTransform)) {
               this.reference.getTransformChain().insert(index, transform);
               return;
            }
         }

         this.reference.getTransformChain().add(transform);
      }
   }

   /**
    * Scans from the end. A non-zero method is mapped through mapCanonicalMethodId into the last
    * C14N transform, while 0 deletes every C14N transform; scanning backwards keeps the unvisited
    * indexes valid after each delete. A new transform is added only when a non-zero method finds
    * none.
    */
   public final void setCanonicalizationMethod2(int method) {
      for (int index = this.reference.getTransformChain().getCount() - 1; index >= 0; index--) {
         TElXMLTransform transform = this.reference.getTransformChain().getTransform(index);
         if (transform instanceof TElXMLC14NTransform) {
            if (method != 0) {
               ((TElXMLC14NTransform)transform).setCanonicalizationMethod((short)XmlSignatureUtils.mapCanonicalMethodId(method));
               return;
            }

            this.reference.getTransformChain().delete(index);
         }
      }

      if (method != 0) {
         this.addTransform(new TElXMLC14NTransform((short)XmlSignatureUtils.mapCanonicalMethodId(method)));
      }

   }

   /**
    * Null or empty names restore the constructor's digest method 3; any exception while mapping a
    * name is replaced by throwHexError 1048580.
    */
   public final void setDigestAlgorithm(String algorithm) {
      try {
         if (ValueUtils.isNullOrEmpty(algorithm)) {
            this.reference.setDigestMethod((short)3);
         } else {
            this.reference.setDigestMethod((short)SBXMLSec.hashAlgorithmToDigestMethod(CryptoMappings.hashIdFromName(algorithm)));
         }
      } catch (Throwable e) {
         ValueUtils.throwHexError(1048580, "Unsupported hash algorithm");
         throw null;
      }
   }

   /**
    * Enabling leaves the chain alone if an XPath transform exists, and otherwise adds one built
    * from getXPath2, which then returns defaultXPath. Disabling deletes every XPath transform.
    */
   public final void setXPathEnabled(boolean enabled) {
      for (int index = this.reference.getTransformChain().getCount() - 1; index >= 0; index--) {
         if (this.reference.getTransformChain().getTransform(index) instanceof TElXMLXPathTransform) {
            if (enabled) {
               return;
            }

            this.reference.getTransformChain().delete(index);
         }
      }

      if (!enabled) {
         return;
      }

      TElXMLXPathTransform transform = new TElXMLXPathTransform();
      transform.setXPath(this.getXPath2());
      this.addTransform(transform);
   }

   /**
    * Empty input clears the identifier, and text starting with < is loaded through loadFromXML.
    * Any other text becomes the identifier, with qualifier 2 after a urn: prefix and 3 otherwise.
    * Exceptions propagate unwrapped through rethrowUnchecked.
    */
   public final void setObjectIdentifier(String identifier) {
      try {
         if (ValueUtils.isNullOrEmpty(identifier)) {
            this.dataObjectFormat.getObjectIdentifier().clear();
         } else if (identifier.charAt(0) == '<') {
            // A full XML element describing the data object format
            TElXMLDOMDocument document = new TElXMLDOMDocument();
            TElXMLDOMElement element = SBXMLUtils.parseElementFromXMLString(SBXMLUtils.stringToXMLString(identifier), document);
            this.dataObjectFormat.loadFromXML(element);
         } else {
            TElXMLObjectIdentifier objectIdentifier = this.dataObjectFormat.getObjectIdentifier();
            if (SBStrUtils.stringStartsWith(identifier, "urn:", false)) {
               objectIdentifier.setIdentifierQualifier((short)2);
            } else {
               objectIdentifier.setIdentifierQualifier((short)3);
            }

            this.dataObjectFormat.getObjectIdentifier().setIdentifier(SBXMLUtils.stringToXMLString(identifier));
         }
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * Throws the given throwable as is, checked ones included, through an unchecked cast to T; the
    * RuntimeException return type lets callers write throw to end the branch.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   public SignatureReference() {
      this.reference = new TElXMLReference();
      this.reference.setDigestMethod((short)3);
      this.flags = 0;
      this.defaultXPath = "";
      this.defaultNamespace = "";
      this.defaultId = "";
      this.defaultDescription = "";
      this.defaultType = "";
      this.exclusivePrefix = "ec";
      this.defaultEncoding = "";
      this.defaultMimeType = "";
      this.autoInsert = false;
      this.hasDigest = false;
      this.dataObjectFormat = new TElXMLDataObjectFormat((short)3);
      this.includeComments = false;
   }
}
