/*
 * Models a SpotLocation element in the OXPS signature-definitions namespace, made of a page URI
 * and a starting X and Y coordinate stored as attributes. loadFromXML clears the object, validates
 * the element, then reads the three attributes. saveToXML writes them back, formatting the numbers
 * as text. The namespace is checked through a shared namespace object in SBOfficeXMLCore, and
 * saveToXML writes that object's default version.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLSpotLocation extends TElXMLCustomElement {

    String FPageURI;
    double FStartX;
    double FStartY;

    static {
        fpc_init_typed_consts_helper();

    }

    {

        // Defaults match clear: an empty URI and both coordinates at zero.
        FPageURI = SBXMLDefs.EmptyXMLString;
        FStartX = 0.0;
        FStartY = 0.0;
    }

    @Override
    public void loadFromXML(final TElXMLDOMElement elem) {
        // Clearing first means a rejected element leaves the URI empty and both coordinates at
        // zero.
        clear();

        if (elem == null) {
            throw new EElOfficeXMLParseError(734211, "No XML element available");
        }
        // The namespace is tested with isEqual on the shared namespace object rather than compared
        // against a literal URI.
        if (!(elem.getLocalName().equals("SpotLocation") && SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.isEqual(elem.getNamespaceURI()))) {
            throw new EElOfficeXMLParseError(734210, "Invalid XML element");
        }

        FXMLElement = elem;

        // The PageURI attribute text is stored as returned, with no further check.
        FPageURI = elem.getAttribStrings("PageURI");
        // The second argument is a fresh one-element array whose content is never read afterwards;
        // only the parsed number is kept.
        FStartX = ArrayHelper.parseDouble(elem.getAttribStrings("StartX"), new int[1]);
        FStartY = ArrayHelper.parseDouble(elem.getAttribStrings("StartY"), new int[1]);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        String[] holder = new String[1];
        ArrayHelper.clearElement(holder, 0);
        holder[0] = FPageURI;
        SBUtils.releaseString(holder);
        FPageURI = holder[0];
        super.Destroy();
    }

    @Override
    public void clear() {
        super.clear();
        FPageURI = SBXMLDefs.EmptyXMLString;
        FStartX = ((double) (0));
        FStartY = ((double) (0));
    }

    public String getPageURI() {
        return FPageURI;
    }

    public double getStartX() {
        return FStartX;
    }

    public double getStartY() {
        return FStartY;
    }

    @Override
    public TElXMLDOMElement saveToXML(final TElXMLDOMDocument doc, final TElXMLCustomFormatter formatter) {

        if (doc == null) {
            throw new EElOfficeXMLError(734212, "No XML document available");
        }
        // The element is created under the namespace object's default version, which loadFromXML
        // accepts through the same object.
        final TElXMLDOMElement result = doc.createElementNS(SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.getDefaultVersion(), "SpotLocation");
        FXMLElement = result;

        result.setAttribStrings("PageURI", FPageURI);
        // Coordinates are written as text using the %g pattern and read back by loadFromXML
        // through parseDouble.
        result.setAttribStrings("StartX", SBStrUtils.format("%g", new Object[]{new Float(FStartX)}));
        result.setAttribStrings("StartY", SBStrUtils.format("%g", new Object[]{new Float(FStartY)}));
        return result;

    }

    public void setPageURI(String value) {
        FPageURI = value;
    }

    public void setStartX(double value) {
        FStartX = value;
    }

    public void setStartY(double value) {
        FStartY = value;
    }
} // class TElOfficeXMLSpotLocation
