package obnorix.SAML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * SAML element backed by a stored XML DOM element. FOwnHandler decides whether Destroy also frees
 * FHandler.
 */
public class TElSAMLElement extends TElXMLCustomElement {
    protected TElSAMLSecurityHandler FHandler = null;
    protected boolean FOwnHandler = false;
    protected String FCustomPrefix = "";
    protected DestructibleObject FTag;

    static {
        fpc_init_typed_consts_helper();
    }

    public DestructibleObject getTag() {
        return FTag;
    }

    /**
     * Stores the SAML element in a stream.
     * @param stream The stream to store the SAML data to.
     */
    public final void saveToStream(TElStream stream) {
        saveToStream(stream, true);
    }

    public void setTag(DestructibleObject newValue) {
        FTag = newValue;
    }

    /**
     * Stores the SAML element in a stream.
     * @param stream The stream to store the SAML data to.
     * @param writeBom Will add a UTF bom in the stream if true is passed.
     */
    public final void saveToStream(TElStream stream, boolean writeBom) {
        // A new document is built for every call and is released in the finally block, even when
        // serialization throws.
        TElXMLDOMDocument Doc = new TElXMLDOMDocument();
        try {
            Doc.setWriteBOM(writeBom);
            // The element returned by saveToXML becomes the document root.
            Doc.appendChild(saveToXML(Doc));
            Doc.saveToStream(stream);
        } finally {
            {
                // The array slot lets freeAndNil replace the reference, and reading it back keeps
                // the local variable in step.
                Object[] stemp = {Doc};
                SBUtils.freeAndNil(stemp);
                Doc = (TElXMLDOMDocument) stemp[0];
            }
        }
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Clean up.
     */
    @Override
    public void Destroy() {
        // The handler is freed only when this element owns it. A handler that is shared through
        // setHandler is left alone.
        if (FOwnHandler) {
            if (FHandler != null) {
                Object[] stemp = {FHandler};
                SBUtils.freeAndNil(stemp);
                FHandler = (TElSAMLSecurityHandler) stemp[0];
            }
        }

        super.Destroy();
    }

    /**
     * Assigns data from another TElSAMLElement instance.
     * @param source The instance of the {@link TElSAMLElement TElSAMLElement} to assign data from.
     */
    public void assign(TElSAMLElement source) {
        // Handler and XML element are shared by reference, not copied. FOwnHandler keeps this
        // instance's own value.
        FHandler = source.FHandler;
        FXMLElement = source.getXMLElement();
        FCustomPrefix = source.getCustomPrefix();
    }

    public String getCustomPrefix() {
        return FCustomPrefix;
    }

    public TElSAMLSecurityHandler getHandler() {
        return FHandler;
    }

    public boolean getOwnHandler() {
        return FOwnHandler;
    }

    public final String getTextValue() {
        // Returns an empty string when no XML element is loaded.
        if (FXMLElement == null) {
            return SBStrUtils.EmptyString;
        } else {
            return FXMLElement.getInnerXML();
        }
    }

    /**
     * Sets the source XML structure for the SAML element.
     * @param element The XML element containing the SAML element data.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        // Tracing happens only when a dumper exists at a nonzero level. The null check keeps
        // getInnerXML off a null element.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLElement", "LoadFromXML", "Element: " + element.getInnerXML());
        }

        // A null element throws 725003 before clear(), so the current state is kept.
        if (element == null) {
            throw new EElSAMLError(725003, "No XML element available.");

        }
        // clear() is overridden in subclasses, so it runs before the new element is stored.
        clear();
        FXMLElement = element;
    }

    /**
     * Converts a TElSAMLElement instance to an XML structure.
     * @param doc The original XML document.
     * @param formatter The custom formatter used to convert SAML to XML.
     * @return The XML element of this instance.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result = null;
        // Returns the stored element as is, or null if none was loaded. doc and formatter are not
        // used here.
        result = FXMLElement;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLElement", "SaveToXML", "Result: " + result.getInnerXML());
        }

        return result;
    }

    /**
     * Sets the prefix used to serialize an inherited SAML element.
     * @param value The prefix.
     */
    public void setCustomPrefix(String value) {
        FCustomPrefix = value;
    }

    public void setHandler(TElSAMLSecurityHandler value) {
        FHandler = value;
    }

    public void setOwnHandler(boolean value) {
        FOwnHandler = value;
    }

    public final void setTextValue(String value) {
        // With no XML element loaded, the new text is silently ignored.
        if (FXMLElement != null) {
            FXMLElement.setInnerXML(value);
        }
    }

}
