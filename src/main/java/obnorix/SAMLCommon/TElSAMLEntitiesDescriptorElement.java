/*
 * Models a SAML 2.0 metadata EntitiesDescriptor, a group of entity descriptors with optional
 * validity, cache duration, ID, Name, extensions and an XML signature. loadFromXML validates the
 * element name and clears earlier state. It then loads any Signature child and verifies it through
 * the handler, reads the optional attributes, and wraps foreign-namespace Extensions children.
 * Finally it collects EntityDescriptor and nested EntitiesDescriptor children into the single
 * FEntities list, loading nested groups recursively. saveToXML reverses this, asking the handler
 * to protect the element when FSigned is set, and both directions require at least one entity.
 * cleanup, shared by clear and Destroy, resets the fields; only Destroy frees the two lists
 * themselves.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.TElXMLSignature;

public class TElSAMLEntitiesDescriptorElement extends TElSAMLMetadataRootElement {
    protected String FElementName;
    /**
     * Set to true when a Signature child is found on load; on save it makes a
     * TElSAMLSignatureHandler protect the output element.
     */
    protected boolean FSigned;
    /**
     * The date from SBUtils.emptyDateTime marks this field as not set, and saveToXML compares
     * against that date.
     */
    protected Date FValidUntil;
    protected String FCacheDuration;
    protected String FName;
    protected String FID;
    protected TElXMLSignature FSignature;
    protected ArrayList FExtensions;
    /**
     * Holds both TElSAMLEntityDescriptorElement and nested TElSAMLEntitiesDescriptorElement items;
     * save and load both require at least one.
     */
    protected ArrayList FEntities;

    // Fields are released through one-element holders and read back from them.
    private void cleanup() {
        String[] sTempLoc;
        String[] sTempVar;
        Date dt;
        sTempLoc = new String[1];
        ArrayHelper.initArray(sTempLoc, 0);
        sTempLoc[0] = FName;
        SBUtils.releaseString(sTempLoc);
        FName = sTempLoc[0];
        sTempVar = new String[1];
        ArrayHelper.initArray(sTempVar, 0);
        sTempVar[0] = FID;
        SBUtils.releaseString(sTempVar);
        FID = sTempVar[0];
        // Resets to the empty date rather than null, because saveToXML tests the field against
        // that value.
        dt = SBUtils.emptyDateTime();
        FValidUntil = dt;
        sTempVar = new String[1];
        ArrayHelper.initArray(sTempVar, 0);
        sTempVar[0] = FCacheDuration;
        SBUtils.releaseString(sTempVar);
        FCacheDuration = sTempVar[0];
        Object[] objTempLoc;
        objTempLoc = new Object[] { FSignature };
        SBUtils.freeAndNil(objTempLoc);
        FSignature = (TElXMLSignature) objTempLoc[0];
        FSigned = false;
        // The lists are passed to freeList but stay assigned, since loadFromXML adds to them
        // straight after clear; only Destroy frees the list objects.
        SBXMLSAMLCore.freeList(FExtensions);
        SBXMLSAMLCore.freeList(FEntities);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSAMLEntitiesDescriptorElement() {
        // This type sets its own expected element name, which both loadFromXML and saveToXML use.
        FElementName = "EntitiesDescriptor";
        FID = SBStrUtils.EmptyString;
        FValidUntil = SBUtils.emptyDateTime();
        FCacheDuration = SBStrUtils.EmptyString;
        FSignature = null;
        FExtensions = new ArrayList();
        FName = SBStrUtils.EmptyString;
        FEntities = new ArrayList();
    }

    @Override
    public void Destroy() {
        // cleanup must run first so freeList still receives the lists before freeAndNil sets them
        // to null.
        cleanup();
        String[] sTempVar = new String[1];
        ArrayHelper.initArray(sTempVar, 0);
        sTempVar[0] = FElementName;
        SBUtils.releaseString(sTempVar);
        FElementName = sTempVar[0];
        Object[] objTempVar = new Object[] { FExtensions };
        SBUtils.freeAndNil(objTempVar);
        FExtensions = (ArrayList) objTempVar[0];
        objTempVar = new Object[] { FEntities };
        SBUtils.freeAndNil(objTempVar);
        FEntities = (ArrayList) objTempVar[0];
        super.Destroy();
    }

    @Override
    public void clear() {
        cleanup();
        super.clear();
    }

    public String getCacheDuration() {
        return FCacheDuration;
    }

    public ArrayList getEntities() {
        return FEntities;
    }

    public ArrayList getExtensions() {
        return FExtensions;
    }

    public String getID() {
        return FID;
    }

    public String getName() {
        return FName;
    }

    public TElXMLSignature getSignature() {
        return FSignature;
    }

    public boolean getSigned() {
        return FSigned;
    }

    public Date getValidUntil() {
        return FValidUntil;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        if (null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (null != element) {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel detailLevel = TSBDumperDetailLevel.ddlTrace;
                String[] message = new String[1];
                ArrayHelper.initArray(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "Element: ", element.getInnerXML());
                dumper.writeString(detailLevel, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEntitiesDescriptorElement", "LoadFromXML", message[0]);
            }

        }

        if (null == element) {
            throw new EElSAMLError(725003, "No XML element available.");
        }

        if (0 != ArrayHelper.compare(element.getLocalName(), FElementName)) {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }

        // Clears only after the null and name checks. Later failures, such as a bad signature or
        // no entities, leave the object partly loaded.
        clear();
        FXMLElement = element;
        TElXMLDOMElement signatureElement = SBXMLSAMLCore.samlFindChildElement(element, "Signature", "http://www.w3.org/2000/09/xmldsig#");
        if (null != signatureElement) {
            FSigned = true;
            FSignature = new TElXMLSignature();
            FSignature.loadFromXML(signatureElement);
            // Verification runs only when the handler is a TElSAMLSignatureHandler; otherwise the
            // signature is loaded and FSigned is set, but unprotect is not called. A false result
            // from unprotect aborts the load.
            if (null != FHandler && FHandler instanceof TElSAMLSignatureHandler) {
                TElXMLDOMElement[] signedElement = new TElXMLDOMElement[]{ null };
                boolean valid = FHandler.unprotect(element.getOwnerDocument(), element, signedElement);

                if (!valid) {
                    throw new EElSAMLError("Element signature is invalid");
                }
            }

        }

        TElXMLDOMNode node = element.getAttributes().getNamedItem("validUntil");
        if (null != node) {
            // The attribute text is converted by SBXMLUtils.xmlStringToDateTime. Absent attributes
            // keep the values that clear reset.
            FValidUntil = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr) node).getValue());
        }

        node = element.getAttributes().getNamedItem("cacheDuration");
        if (null != node) {
            FCacheDuration = ((TElXMLDOMAttr) node).getValue();
        }

        node = element.getAttributes().getNamedItem("ID");
        if (null != node) {
            FID = ((TElXMLDOMAttr) node).getValue();
        }

        node = element.getAttributes().getNamedItem("Name");
        if (null != node) {
            FName = ((TElXMLDOMAttr) node).getValue();
        }

        TElXMLDOMElement extensionsDOMElement = SBXMLSAMLCore.samlFindChildElement(element, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata");
        if (null != extensionsDOMElement) {
            for(TElXMLDOMNode child = extensionsDOMElement.getFirstChild(); null != child; child = child.getNextSibling()) {
                // Only element children outside the SAML metadata namespace become extensions,
                // each wrapped in a generic TElSAMLElement. Text nodes and metadata-namespace
                // elements inside Extensions are skipped.
                if (child instanceof TElXMLDOMElement && 0 != ArrayHelper.compare(child.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:metadata")) {
                    TElSAMLElement extension = new TElSAMLElement();
                    extension.loadFromXML((TElXMLDOMElement) child);
                    FExtensions.add_2(extension);
                }

            }

        }

        // The md prefix must be registered for the md:EntityDescriptor query to match namespaced
        // elements.
        TElXMLNamespaceMap namespacemap = new TElXMLNamespaceMap();
        TElXMLNodeSet nodeSet = null;
        Object[] objTempVar;
        try {
            namespacemap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            nodeSet = element.selectNodes("md:EntityDescriptor", namespacemap);
            if (null != nodeSet) {
                int lastIndex = nodeSet.getCount() - 1;
                int firstIndex = 0;
                // With no matches lastIndex is -1 and the loop body never runs; otherwise it
                // visits indexes 0 through lastIndex.
                if (firstIndex <= lastIndex) {
                    int i = 0;

                    for(;; ) {
                        int index = i;
                        TElSAMLEntityDescriptorElement entity = new TElSAMLEntityDescriptorElement();
                        entity.loadFromXML((TElXMLDOMElement) nodeSet.getNode(index));
                        FEntities.add_2(entity);
                        ++i;
                        if (i > lastIndex) {
                            break;
                        }
                    }

                }

            }

        } finally {
            // Runs even when a nested load throws, freeing the node set and the map through
            // one-element holders that come back null.
            objTempVar = new Object[] { nodeSet };
            SBUtils.freeAndNil(objTempVar);
            nodeSet = (TElXMLNodeSet) objTempVar[0];
            objTempVar = new Object[] { namespacemap };
            SBUtils.freeAndNil(objTempVar);
            namespacemap = (TElXMLNamespaceMap) objTempVar[0];
        }

        // A fresh map is needed because the previous one was freed and set to null in the finally
        // block.
        namespacemap = new TElXMLNamespaceMap();

        try {
            namespacemap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            nodeSet = element.selectNodes("md:EntitiesDescriptor", namespacemap);
            if (null != nodeSet) {
                int lastIndex = nodeSet.getCount() - 1;
                int firstIndex = 0;
                if (firstIndex <= lastIndex) {
                    int i = 0;

                    for(;; ) {
                        int index = i;
                        TElSAMLEntitiesDescriptorElement entities = new TElSAMLEntitiesDescriptorElement();
                        entities.loadFromXML((TElXMLDOMElement) nodeSet.getNode(index));
                        // Nested groups are appended after all EntityDescriptor items, so document
                        // order is not kept. Children Group, Entity, Group end up as Entity,
                        // Group, Group, and saveToXML writes them in that order.
                        FEntities.add_2(entities);
                        ++i;
                        if (i > lastIndex) {
                            break;
                        }
                    }

                }

            }

        } finally {
            objTempVar = new Object[] { nodeSet };
            SBUtils.freeAndNil(objTempVar);
            nodeSet = (TElXMLNodeSet) objTempVar[0];
            objTempVar = new Object[] { namespacemap };
            SBUtils.freeAndNil(objTempVar);
            namespacemap = (TElXMLNamespaceMap) objTempVar[0];
        }

        // A group holding no entities, for example one with only Extensions, fails here with
        // 725009 after its attributes are already set.
        if (FEntities.getCount() < 1) {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }

    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDoc, TElXMLCustomFormatter formatter) {
        if (null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (null != xmlDoc) {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel detailLevel = TSBDumperDetailLevel.ddlTrace;
                String[] message = new String[1];
                ArrayHelper.initArray(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "Document: ", xmlDoc.getInnerXML());
                dumper.writeString(detailLevel, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEntitiesDescriptorElement", "SaveToXML", message[0]);
            }

        }

        TElXMLDOMElement element = SBXMLSAMLCore.createElementNS(xmlDoc, "urn:oasis:names:tc:SAML:2.0:metadata", FElementName);
        // validUntil takes precedence: when both are set only validUntil is written. cacheDuration
        // is written only when validUntil is the empty date and the string is non-empty.
        if (! SBUtils.dateTimeEquals(FValidUntil, SBUtils.emptyDateTime())) {
            element.setAttribute("validUntil", SBXMLUtils.dateTimeToXMLString(FValidUntil));
        } else if ((FCacheDuration != null ? FCacheDuration.length() : 0) > 0) {
            element.setAttribute("cacheDuration", FCacheDuration);
        }

        // A null or empty ID is left out, and the same rule applies to Name below.
        if ((FID != null ? FID.length() : 0) > 0) {
            element.setAttribute("ID", FID);
        }

        if ((FName != null ? FName.length() : 0) > 0) {
            element.setAttribute("Name", FName);
        }

        // The Extensions wrapper is created only for a non-empty list, and each item is saved with
        // the one-argument saveToXML.
        if (FExtensions.getCount() > 0) {
            TElXMLDOMNode extensions = SBXMLSAMLCore.createElementNS(xmlDoc, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions");
            element.appendChild(extensions);
            int lastIndex = FExtensions.getCount() - 1;
            int firstIndex = 0;
            if (firstIndex <= lastIndex) {
                int i = 0;

                for(;; ) {
                    int index = i;
                    extensions.appendChild(((TElSAMLElement) FExtensions.getItem(index)).saveToXML(xmlDoc));
                    ++i;
                    if (i > lastIndex) {
                        break;
                    }
                }

            }

        }

        // Applies the same rule as loadFromXML: with zero entities no children are appended and an
        // error is thrown.
        if (FEntities.getCount() < 1) {
            throw new EElSAMLError(725009, "Invalid XML element.");
        } else {
            int lastIndex = FEntities.getCount() - 1;
            int firstIndex = 0;
            if (firstIndex <= lastIndex) {
                int i = 0;

                for(;; ) {
                    int index = i;
                    element.appendChild(((TElSAMLElement) FEntities.getItem(index)).saveToXML(xmlDoc));
                    ++i;
                    if (i > lastIndex) {
                        break;
                    }
                }

            }

            // protect is called after all children are appended, so it receives the complete
            // element. Setting FSigned without a TElSAMLSignatureHandler leads to no protect call.
            if (FSigned && null != FHandler && FHandler instanceof TElSAMLSignatureHandler) {
                FHandler.protect(xmlDoc, element);
            }

            if (null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && null != element) {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel detailLevel = TSBDumperDetailLevel.ddlTrace;
                String[] message = new String[1];
                ArrayHelper.initArray(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "Result: ", element.getInnerXML());
                dumper.writeString(detailLevel, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEntitiesDescriptorElement", "SaveToXML", message[0]);
            }

            return element;
        }
    }

    /**
     * The setters store values as given. An empty cache duration, ID or Name is simply omitted on
     * save.
     */
    public void setCacheDuration(String value) {
        FCacheDuration = value;
    }

    public void setID(String value) {
        FID = value;
    }

    public void setName(String value) {
        FName = value;
    }

    public void setSigned(boolean value) {
        FSigned = value;
    }

    public void setValidUntil(Date value) {
        FValidUntil = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
