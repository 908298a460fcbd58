/*
 * A claimed role stored as a TElXMLAnyType, with "ClaimedRole" as its default node name. create
 * builds a CreateInvoker for create__fpcvirtualclassmethod__ on the passed class and invokes it.
 * That static method constructs a role from the version, node name and defaults flag, and
 * createInstance returns a new role of the given version.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElXMLClaimedRole 
	extends TElXMLAnyType 
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
 	public static void fpc_init_typed_consts_helper ()
	{
	}
	
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker 
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		
		public CreateInvoker(Object instance, String methodName, Class[] argClasses)
		{ 
			super(instance, methodName, argClasses);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElXMLClaimedRole invoke(short version, String nodeName, boolean initWithDefaults)
		{
			return (TElXMLClaimedRole)invokeObjectFunc(new Object[]{ version, nodeName, initWithDefaults });
		}
	 }
	 
	public static TElXMLClaimedRole create(  Class cls, short version, String nodeName, boolean initWithDefaults)
	{
		CreateInvoker result = new CreateInvoker();
		// The invoker is bound to cls and the method name, then copied into result, which performs
		// the call with the three arguments.
		new CreateInvoker(cls,  "create__fpcvirtualclassmethod__", new Class[]{  Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(result);
		return result.invoke(version, nodeName, initWithDefaults);
	}
	
	// Looked up by name from create()
	public static TElXMLClaimedRole create__fpcvirtualclassmethod__(  Class cls, short version, String nodeName, boolean initWithDefaults)
	{
		return new  TElXMLClaimedRole(version, nodeName, initWithDefaults);
	}
	
	public TElXMLClaimedRole( short version, String nodeName, boolean initWithDefaults) 
	{
		super(version, nodeName, initWithDefaults);
	}
	
	public TElXMLClaimedRole( short version, String nodeName) 
	{
		super(version, nodeName, false);
	}
	
	public TElXMLClaimedRole( short version) 
	{
		// Uses the default node name and does not initialise with defaults.
		super(version, "ClaimedRole", false);
	}
	
	public TElXMLClaimedRole() 
	{
		super();
	}
	
	@Override
	public TElXMLAdESElement createInstance(short version)
	{
		return new TElXMLClaimedRole(version);
	}
		
}
