/*
 * Copyable holder that groups the handler reference with a PDF object and a PDF dictionary, each
 * paired with a $hidden field of the same type.
 */
package obnorix.PDF.AdES;

import app.crypto.support.Copyable;

import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFObject;

final class PAdESSaveCustomSignaturePropsNestedVars extends Copyable {
   public TElPDFAdvancedPublicKeySecurityHandler $self;
   public TElPDFObject Obj;
   public TElPDFDictionary Exts;
   public TElPDFObject $hiddenObj;
   public TElPDFDictionary $hiddenExts;

   public PAdESSaveCustomSignaturePropsNestedVars() {
   }
}
