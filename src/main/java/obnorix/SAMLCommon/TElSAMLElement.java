/*
 * Wraps a single DOM element as the base SAML element, which subclasses extend. loadFromXML
 * rejects null with error 725003, calls clear, and then keeps the given element by reference
 * without parsing it. saveToXML hands back that same stored element. The security handler is
 * shared with other objects unless FOwnHandler is set, and Destroy frees it only in that case.
 * Both load and save write the element's inner XML to the dumper at trace level when a dumper with
 * a nonzero level is installed.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLElement extends TElXMLCustomElement
{
    /**
     * Opaque value set and read only through setTag and getTag; nothing else here uses it.
     */
    protected EventSender FTag;
    
    /**
     * Handler that subclasses consult when loading and saving, for example to decrypt or encrypt
     * content; it may be null.
     */
    protected TElSAMLSecurityHandler FHandler;
    /**
     * When true, Destroy frees FHandler; when false, the handler belongs to someone else and is
     * left alone.
     */
    protected boolean FOwnHandler;
    
    /**
     * Returns the empty string instead of failing when nothing has been loaded.
     */
    public final String getTextValue() 
    {
        return (FXMLElement == null) ? SBStrUtils.EmptyString : FXMLElement.getInnerXML();
    }
    
    public final void  setTextValue(String Value) 
    {
        FXMLElement.setInnerXML(Value);
    }
    
    
    public TElSAMLElement() {
        super();
        
        FHandler = null;
        FOwnHandler = false;
    }
    
    @Override
    public void  Destroy() 
    {
        // Passing a one-element array lets freeAndNil reset the reference, and the field is read
        // back from the array so it holds whatever value freeAndNil leaves there.
        if (FOwnHandler && FHandler != null) 
        {
            Object[] handler = {FHandler};
            SBUtils.freeAndNil(handler);
            FHandler = (TElSAMLSecurityHandler) handler[0];
        }
        super.Destroy();
    }
    
    /**
     * Copies only the handler and element references, so both objects then point at the same DOM
     * element; FOwnHandler is not copied, so the target keeps its own flag.
     */
    public void assign(TElSAMLElement source) 
    {
        FHandler = source.FHandler;
        FXMLElement = source.getXMLElement();
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement elem) 
    {
        // Tracing happens before the null check, so a null element is rejected without being
        // logged.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (elem != null)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Element: ", elem.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLElement", "LoadFromXML", msg[0]);
        }
        
        if (elem == null) 
        {
            throw new EElSAMLError(725003, "No XML element available.");
        }
        
        // clear runs before the new element is stored, so subclass overrides can drop state that
        // came from the previous element.
        clear();
        FXMLElement = elem;
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument destDoc, TElXMLCustomFormatter formatter) 
    {
        TElXMLDOMElement result = null;
        // destDoc and formatter are ignored here; the result is the loaded element itself, or null
        // if nothing was loaded.
        result = FXMLElement;
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Result: ", result.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLElement", "SaveToXML", msg[0]);
        }
        
        return result;
    }
    
    public TElSAMLSecurityHandler getHandler() {
        return FHandler;
    }
    
    public void setHandler(TElSAMLSecurityHandler aValue) {
        FHandler = aValue;
    }
    
    public boolean getOwnHandler() {
        return FOwnHandler;
    }
    
    public void setOwnHandler(boolean aValue) {
        FOwnHandler = aValue;
    }
    
    public EventSender getTag() {
        return FTag;
    }
    
    public void setTag(EventSender aValue) {
        FTag = aValue;
    }
    
    
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {}
}
