/*
 * Signed-assertion element whose content handling is all inherited from TElXMLAnyType. The class
 * itself adds only constructors that default the node name to "SignedAssertion" with createNodes
 * false, a createInstance override, and the static create, which builds a CreateInvoker aimed at
 * create__fpcvirtualclassmethod__ on the given class and invokes it so that class picks the
 * factory.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElXMLSignedAssertion extends TElXMLAnyType {
	static {
		fpc_init_typed_consts_helper();
	}

	public TElXMLSignedAssertion( short selfAllocation )  {
		super( selfAllocation, "SignedAssertion", false );
	}

	/**
	 * Same as the one-argument form but with a caller-chosen node name; createNodes stays false.
	 */
	public TElXMLSignedAssertion( short selfAllocation, String nodeName )  {
		super( selfAllocation, nodeName, false );
	}

	public TElXMLSignedAssertion( short selfAllocation, String nodeName, boolean createNodes )  {
		super( selfAllocation, nodeName, createNodes );
	}

	public TElXMLSignedAssertion()  {
		super();
	}

	/**
	 * Built with the one-argument constructor, so the copy always uses the default node name
	 * "SignedAssertion".
	 */
	public TElXMLAdESElement createInstance( short ASelfAllocation )  {
		return new TElXMLSignedAssertion( ASelfAllocation );
	}
	public static TElXMLSignedAssertion create( Class cls, short ASelfAllocation, String nodeName, boolean createNodes )  {
		TElXMLSignedAssertion.CreateInvoker invoker = new TElXMLSignedAssertion.CreateInvoker();
		new TElXMLSignedAssertion.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class,Short.TYPE,java.lang.String.class,Boolean.TYPE}).fpcDeepCopy(invoker);
		return invoker.invoke(ASelfAllocation, nodeName, createNodes);
	}
	/**
	 * This class's factory body: it calls the three-argument constructor and does not use cls.
	 */
	public static TElXMLSignedAssertion create__fpcvirtualclassmethod__( Class cls, short ASelfAllocation, String nodeName, boolean createNodes )  {
		return new TElXMLSignedAssertion( ASelfAllocation, nodeName, createNodes );
	}
	public static void fpc_init_typed_consts_helper() {
	} // fpc_init_typed_consts_helper

	/**
	 * Typed wrapper that packs the three arguments into an Object array and casts the result to
	 * TElXMLSignedAssertion.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker { 
		public  CreateInvoker( ) { super(); }
		public  CreateInvoker( MethodRecord copyFrom ) { super(copyFrom); }
		public  CreateInvoker( Object obj, String methodName, Class[] argTypes ) { super( obj, methodName, argTypes); }
		public final TElXMLSignedAssertion invoke( short ASelfAllocation, String nodeName, boolean createNodes ) { return (TElXMLSignedAssertion)invokeObjectFunc(new Object[]{ASelfAllocation, nodeName, createNodes}); }
	} // CreateInvoker class
	
} // TElXMLSignedAssertion class
