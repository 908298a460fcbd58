/*
 * Holds an ID and a URI string, both starting as SBXMLDefs.EmptyXMLString and set through plain
 * accessors. clone makes a new instance carrying the same two values. Destroy releases both
 * strings before the base class teardown runs.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;

public class TElXMLDecryptionExcept extends DestructibleObject
{
    
    protected String FURI = SBXMLDefs.EmptyXMLString;
    protected String FID = SBXMLDefs.EmptyXMLString;
    
    static { fpc_init_typed_consts_helper(); }
    
    public         TElXMLDecryptionExcept ()
    {
        
    }
    public static void fpc_init_typed_consts_helper(){}
    
    @Override
    public void Destroy()
    {
        // releaseString works on a one-element holder array
        {String[] idHolder = new String[1]; ArrayHelper.initStrings(idHolder, 0); idHolder[0] = FID; SBUtils.releaseString(idHolder); FID = idHolder[0];};
        {String[] uriHolder = new String[1]; ArrayHelper.initStrings(uriHolder, 0); uriHolder[0] = FURI; SBUtils.releaseString(uriHolder); FURI = uriHolder[0];};
        // Base teardown runs only after both string fields are released.
        super.Destroy();
    }
    
    public final TElXMLDecryptionExcept clone()
    {
        TElXMLDecryptionExcept result;
        result = new TElXMLDecryptionExcept();
        // Java strings are immutable, so copying the references gives a clone whose values can't
        // change when the original's do.
        result.FID = FID;
        result.FURI = FURI;
        return result;
    }
    
    public String getID()
    {
        
        return FID;
    }
    
    public void setID(String Value)
    {
        // The value is stored as given, with no null check.
        FID = Value;
    }
    
    public String getURI()
    {
        
        return FURI;
    }
    
    public void setURI(String Value)
    {
        FURI = Value;
    }
    
} // class TElXMLDecryptionExcept
