package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.TElThread;

public class TElSimpleFTPSServerSessionThread extends TElThread
{

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord mr)
		{
			super(mr);
		}
		
		public CreateInvoker(Object target, String name, Class[] argTypes)
		{
			super(target, name, argTypes);
		}
		
		public CreateInvoker()
		{
		}
		
		public final TElSimpleFTPSServerSessionThread invoke(boolean flag)
		{
			return (TElSimpleFTPSServerSessionThread)invokeObjectFunc(new Object[] { flag});
		}
	}
	
	// Resolves the virtual class method on the given class by name and invokes it.
	public static TElSimpleFTPSServerSessionThread create(java.lang.Class<? extends TElSimpleFTPSServerSessionThread> cls, boolean flag)
	{
		CreateInvoker invoker = new CreateInvoker();
		// The lookup is by this name and the exact (Class, boolean) signature on cls, so a
		// subclass's replacement must match both to be picked up.
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(invoker);
		return invoker.invoke(flag);
	}
	
	public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(java.lang.Class<? extends TElSimpleFTPSServerSessionThread> cls, boolean flag) throws ClassNotFoundException
	{
		// cls is ignored here, so this always builds this exact class; a subclass must declare its
		// own method to return its own type.
		return new TElSimpleFTPSServerSessionThread(flag);
	}

}
