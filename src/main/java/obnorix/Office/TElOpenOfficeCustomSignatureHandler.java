package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * <p>TElOpenOfficeCustomSignatureHandler class provides a basic functionality for
 * handling signatures used to sign OpenOffice documents.</p>
 */
public class TElOpenOfficeCustomSignatureHandler extends TElOfficeCustomSignatureHandler 
{
    protected TElXMLDOMElement FXMLElement;
    protected boolean FOwnXMLDocument;
    protected TElOpenOfficePackage FPackage;
    protected TElXMLDOMDocument FXMLDocument;
    protected String FSignaturePath;

    static {
        fpc_init_typed_consts_helper(); 
    }

    /**
     * Creates a new OpenOffice signature handler object.
     */
    public TElOpenOfficeCustomSignatureHandler(final TSBBaseObject teil) {
        super(teil);
    }

    public TElOpenOfficeCustomSignatureHandler() {}

    /**
     * <p>Creates a custom openoffice signature handler of a specific type.</p>
     * <p>The instance is created by the create__fpcvirtualclassmethod__ method
     * of the class given by the classRef parameter.</p>
     * 
     * @param classRef a custom signature handler type
     * 
     * @return  a TElOpenOfficeCustomSignatureHandler instance of a desired class.
     */
    public static TElOpenOfficeCustomSignatureHandler create(final Class classRef) {
        TElOpenOfficeCustomSignatureHandler result;
        CreateInvoker invoker;
        CreateInvoker __test = new CreateInvoker();
        invoker = new CreateInvoker(classRef, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        // The configured invoker is copied into __test and never called itself.
        invoker.fpcDeepCopy(__test);
        result = (TElOpenOfficeCustomSignatureHandler)__test.invoke();
        return result;
    }

    public static TElOpenOfficeCustomSignatureHandler create__fpcvirtualclassmethod__(final Class classRef) {
        // Always returns a base-class instance, whatever classRef is. A subclass must declare its
        // own method with this name to get its own type from create().
        return new TElOpenOfficeCustomSignatureHandler();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        Object[] skip;
        String[] holder;

        // The document is freed only when this handler owns it. A borrowed document belongs to the
        // loaded element, so only the reference is dropped.
        if (!FOwnXMLDocument) {
            FXMLDocument = null;
        } else {
            skip = new Object[1];
            skip[0] = FXMLDocument;
            SBUtils.freeAndNil(skip);
            FXMLDocument = (TElXMLDOMDocument)skip[0];
        }

        holder = new String[1];
        ArrayHelper.clearElement(holder, 0);
        holder[0] = FSignaturePath;
        SBUtils.releaseString(holder);
        FSignaturePath = holder[0];
        FPackage = null;
        FXMLElement = null;
        super.Destroy();
    }

    public TElOpenOfficePackage getPackage() {
        return FPackage;
    }

    public String getSignaturePath() {
        return FSignaturePath;
    }

    /**
     * Provides access to the signature's XML element.
     */
    public TElXMLDOMElement getXMLElement() {
        return FXMLElement;
    }

    /**
     * <p>Loads the current handler from the signature's XML element.</p>
     * <p>The element's owner document is used but not owned by the handler.</p>
     */
    public void loadFromXML(final TElXMLDOMElement xmlElement, final TElOpenOfficePackage pkg, final String fileName) {
        // reset() runs first, so any document this handler owned is freed before the field is
        // pointed at a borrowed one.
        reset();
        FXMLElement = xmlElement;
        // With a null element, FXMLDocument stays null as reset() left it.
        if (xmlElement != null) {
            FXMLDocument = xmlElement.getOwnerDocument();
        }
        FPackage = pkg;
        FSignaturePath = fileName;
        // Marking the document as not owned keeps Destroy and reset from freeing the element's
        // owner document.
        FOwnXMLDocument = false;
        // A loaded signature is marked as already calculated.
        FCalculated = true;
    }

    @Override
    public void reset() {
        Object[] holder;

        super.reset();
        FPackage = null;
        FSignaturePath = "";
        FXMLElement = null;
        // The owned flag must be read before it is cleared below, or an owned document would be
        // dropped without being freed.
        if (FOwnXMLDocument) {
            holder = new Object[1];
            holder[0] = FXMLDocument;
            SBUtils.freeAndNil(holder);
            FXMLDocument = (TElXMLDOMDocument)holder[0];
        } else {
            FXMLDocument = null;
        }
        FOwnXMLDocument = false;
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        
        public CreateInvoker() {}

        public CreateInvoker(final MethodRecord record) {
            super(record);
        }

        public CreateInvoker(final Object obj, final String staticName, final Class preDefs[]) {
            super(obj, staticName, preDefs);
        }
        
        public final TElOpenOfficeCustomSignatureHandler invoke() {
            return (TElOpenOfficeCustomSignatureHandler)invokeObjectFunc(new Object[0]);
        }
    }
    
} // class TElOpenOfficeCustomSignatureHandler
