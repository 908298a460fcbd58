/*
 * Collects directory entries from an XML list file into the directories list, in document order.
 * Only the direct children of the root element are examined: each element child whose local name
 * is "dir" contributes its text, and nested elements and other node kinds are ignored.
 */
package app.signing;

import obnorix.Base.TElStringList;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class DirectoryListReader {
    public TElStringList directories;

    public final void loadDirectories(String fileName) {
        // A missing file leaves the list untouched, and a parse or read failure ends the walk
        // without an error, so any entries appended before the failure stay in the list.
        if (ValueUtils.isExistingFile(fileName)) {
            try {
                TElXMLDOMDocument document = new TElXMLDOMDocument();
                document.loadFromFile(fileName);
                if (document.getDocumentElement() != null) {
                    TElXMLDOMNode node = document.getDocumentElement().getFirstChild();

                    while (node != null) {
                        // Node type 1 selects element nodes, so text, comment and similar siblings
                        // are skipped.
                        if (node.getNodeType() == 1) {
                            String localName = node.getLocalName();
                            if (localName != null && localName.equals("dir")) {
                                this.directories.add(SBXMLUtils.getTextFromXMLElement(!(node instanceof TElXMLDOMElement) ? null : (TElXMLDOMElement) node));
                            }
                        }

                        node = node.getNextSibling();
                    }
                }
            } catch (Throwable ignored) {
                // an unreadable list file is skipped
            }
        }
    }
}
