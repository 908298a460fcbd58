/*
 * Fills a namespace map with the URIs for a space-separated prefix list, resolved against the
 * namespaces built from the context field. The target map is cleared first, so it ends up holding
 * only resolved prefixes. Blank entries and prefixes the context does not define are skipped
 * silently; for example, "ds xs" with only ds known yields one entry.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLNamespaceMap;

public final class NamespaceResolver {
   public V2Copy context;
   public SignatureReference signatureReference;

   public final void resolveNamespaces(String prefixes, TElXMLNamespaceMap namespaces) {
      try {
         namespaces.clear();
         String[] parts = SBStrUtils.stringSplit(prefixes, ' ', true);
         if (parts != null && parts.length != 0) {
            // Look up each listed prefix among the namespaces known to the context
            TElXMLNamespaceMap knownNamespaces = XmlSignatureUtils.buildNamespaceMap(this.context);
            for (int index = 0; index < parts.length; index++) {
               String prefix = SBStrUtils.stringTrim(parts[index]);
               if (!ValueUtils.isNullOrEmpty(prefix)) {
                  String uri = knownNamespaces.findNamespace(prefix);
                  if (!ValueUtils.isNullOrEmpty(uri)) {
                     namespaces.addNamespace(prefix, uri);
                  }
               }
            }
         }
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * Throws the given throwable as is, checked ones included, through an unchecked cast to T; the
    * RuntimeException return type only lets callers write throw.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
