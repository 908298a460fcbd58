/*
 * Turns an XML DOM element into a prefixed qualified name while keeping a list of
 * prefix-to-namespace bindings consistent. getQualifiedName keeps the element's own prefix when it
 * fits, and otherwise reuses or generates one. New bindings are recorded in namespaces, so later
 * calls on the same list resolve the same way. Both fields must be set before use.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public final class XmlNamespaceResolver {

    public TElXMLDOMElement element;
    public NamespaceList namespaces;

    /**
     * Linear search that returns the URI of the first pair whose prefix matches. An unknown prefix
     * gives "", which the caller treats as unbound.
     */
    public final String getNamespaceUri(String prefix) {
        int count = namespaces.items.size();
        for (int i = 0; i < count; i++) {
            StringPair current = (StringPair) namespaces.items.get(i);
            if (SBStrUtils.stringEquals(current.first, prefix)) {
                return current.second;
            }
        }

        return "";
    }

    /**
     * Gets the qualified name.
     * @return The value of type String.
     */
    public final String getQualifiedName() {
        String localName;
        String prefix = SBXMLUtils.xmlStringToString(element.getPrefix());
        String namespace = SBXMLUtils.xmlStringToString(element.getNamespaceURI());
        // Without a namespace the bare local name is returned, even if the element has a prefix.
        if (ValueUtils.isNullOrEmpty(namespace)) {
            prefix = "";
        } else {
            boolean resolved = false;
            // The element's prefix is kept if it is already bound to this namespace, or is bound
            // to it now if it is unbound. A prefix bound to another namespace falls through to
            // reuse or generation.
            if (!ValueUtils.isNullOrEmpty(prefix)) {
                String ns = getNamespaceUri(prefix);
                if (SBStrUtils.stringEquals(ns, namespace)) {
                    resolved = true;
                } else if (ValueUtils.isNullOrEmpty(ns)) {
                    namespaces.add(new StringPair(prefix, namespace));
                    resolved = true;
                }
            }

            if (!resolved) {
                // Reuse a prefix that is already bound to this namespace
                int nsCount = namespaces.items.size();
                prefix = "";
                for (int i = 0; i < nsCount; i++) {
                    StringPair current = (StringPair) namespaces.items.get(i);
                    if (SBStrUtils.stringEquals(current.second, namespace)) {
                        prefix = current.first;
                        break;
                    }
                }

                if (ValueUtils.isNullOrEmpty(prefix)) {
                    // Generate the first unused prefix of the form x1, x2, ...
                    String baseName = "x";
                    int index = 1;

                    // For example, with x1 and x2 already bound, the loop stops at index 3 and the
                    // new binding is x3.
                    while (true) {
                        String key = baseName + Integer.toString(index);
                        if (ValueUtils.isNullOrEmpty(getNamespaceUri(key))) {
                            break;
                        } else {
                            index++;
                        }
                    }

                    prefix = baseName + Integer.toString(index);
                    namespaces.add(new StringPair(prefix, namespace));
                }
            }
        }

        localName = SBXMLUtils.xmlStringToString(element.getLocalName());
        // For example, prefix x1 and local name Signature give "x1:Signature"; an empty prefix
        // leaves the local name as it is.
        if (!ValueUtils.isNullOrEmpty(prefix)) {
            localName = prefix + ":" + (localName == null ? "" : localName);
        }

        return localName;
    }

}
