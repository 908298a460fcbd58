/*
 * Stands for a PGP packet of any type, since its type check accepts every packet type byte;
 * construction goes through the same invoker-based factory as other entities.
 */
package obnorix.PGP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPStubEntity extends TElPGPEntity
{
	@Override
	public boolean isValidType(byte PacketType)
	{
		boolean result;
		result = true;
		return result;
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord arg)
		{
			super(arg);
		}
		public CreateInvoker() {
			super();
		}
		public CreateInvoker(Object o, String methodName, Class[] classParams) {
			super(o, methodName, classParams);
		}




		public final TElPGPStubEntity invoke()
		{
			return (TElPGPStubEntity)invokeObjectFunc(new Object[]
					{});
		}
	}

	/**
	 * Builds an invoker for the named factory method on the given type and returns the entity it
	 * produces.
	 */
	public static TElPGPStubEntity create(Class type)
	{
		CreateInvoker result = new CreateInvoker();
		new CreateInvoker(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(result);
		return result.invoke();
	}

	public static TElPGPStubEntity create__fpcvirtualclassmethod__(Class type)
	{
		TElPGPStubEntity result;
		result = new TElPGPStubEntity();
		return result;
	}

  public static void fpc_init_typed_consts_helper() {}
  static
  {
    fpc_init_typed_consts_helper();
  }

}
