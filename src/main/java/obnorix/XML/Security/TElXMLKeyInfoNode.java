/*
 * Wraps a single DOM node as a key-info item. loadFromXML stores the given node by reference,
 * saveToXML emits a deep clone of it into the target document, and Destroy frees the node only
 * when FOwnNode is set. The static create call goes through CreateNodeInvoker, which binds
 * create__fpcvirtualclassmethod__ on the class passed in, so construction runs through that named
 * factory rather than a direct constructor call.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public  class TElXMLKeyInfoNode extends TElXMLKeyInfoItem
{
    
    /**
     * Resolves the factory by name and parameter types against cls, copies that binding into vmt
     * with fpcDeepCopy, then invokes it with AOwnNode.
     */
    public static TElXMLKeyInfoNode create(Class cls, boolean AOwnNode)
    {
        
        CreateNodeInvoker vmt = new CreateNodeInvoker();
        new CreateNodeInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(vmt);
        return vmt.invoke(AOwnNode);
    }
    
    public static TElXMLKeyInfoNode create__fpcvirtualclassmethod__(Class cls, boolean AOwnNode)
    {
        return new TElXMLKeyInfoNode(AOwnNode);
    }
    /**
     * When true, Destroy frees FValue, so a node set by loadFromXML or setValue becomes owned by
     * this item.
     */
    boolean FOwnNode;
    TElXMLDOMNode FValue;
    public TElXMLKeyInfoNode(boolean AOwnNode)
    {
        super();
        this.FOwnNode = AOwnNode;
        this.FValue = null;
    }
    
    public TElXMLKeyInfoNode()
    {
        super();
    }
    
    /**
     * FValue ends as null when the node is not owned; when owned it takes whatever freeAndNil
     * leaves in the one-slot array, which lets the helper overwrite the reference.
     */
    public void Destroy()
    {
        TElXMLDOMNode n;
        if (!this.FOwnNode)
            n = null;
        else
        {
            Object[] arNode = new Object[]{ this.FValue };
            SBUtils.freeAndNil(arNode);
            n = (TElXMLDOMNode)arNode[0];
        }
        this.FValue = n;
        super.Destroy();
    }
    
    public boolean getOwnNode()
    {
        return FOwnNode;
    }
    
    public TElXMLDOMNode getValue()
    {
        return FValue;
    }
    
    public void loadFromXML(TElXMLDOMNode Node)
    {
        this.FValue = Node;
    }
    
    public TElXMLDOMNode saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
    {
        // A null FValue yields null; otherwise the deep clone belongs to Doc and the stored node
        // stays where it is.
        if (this.FValue == null)
            return null;
        else
            return this.FValue.cloneNode(true, Doc);
    }
    
    public void setOwnNode(boolean Value)
    {
        FOwnNode = Value;
    }
    
    public void setValue(TElXMLDOMNode Value)
    {
        FValue = Value;
    }
    
    public  static final class CreateNodeInvoker extends VirtualClassMethodInvoker
    {
        
        public CreateNodeInvoker(MethodRecord methodRef)
        {
            super(methodRef);
        }
        
        public CreateNodeInvoker(Object obj, String methodName, Class[] parameterTypes)
        {
            super(obj, methodName, parameterTypes);
        }
        
        public CreateNodeInvoker()
        {
            super();
        }
        
        public final TElXMLKeyInfoNode invoke(boolean AOwnNode)
        {
            return ((TElXMLKeyInfoNode)(TElXMLKeyInfoNode)this.invokeObjectFunc(new Object[]{ AOwnNode }));
        }
    }

    public static void fpc_init_typed_consts_helper()
    {

    }

    static
    {
        fpc_init_typed_consts_helper();
    }
}
