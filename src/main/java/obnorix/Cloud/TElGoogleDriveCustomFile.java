/*
 * Represents a file-type storage object and adds a static create factory that dispatches by class.
 * create builds an invoker for the static method named create__fpcvirtualclassmethod__, looked up
 * on the class passed in, and calls it with the storage. The base version of that method returns a
 * plain TElGoogleDriveCustomFile bound to the storage.
 */
package obnorix.Cloud;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElGoogleDriveCustomFile extends TElGoogleDriveDataStorageObject 
{
	

	public TElGoogleDriveCustomFile(TElGoogleDriveDataStorage anOwner) 
	{
		super(anOwner);
	}	

	public TElGoogleDriveCustomFile() 
	{
		super();
	}
	
	// Dispatches to the class-specific create__fpcvirtualclassmethod__ of the given class
	public static TElGoogleDriveCustomFile create( Class cls, TElGoogleDriveDataStorage storage) 
	{
		CreateInvoker invoker = new CreateInvoker();
		// Fills the empty invoker by deep-copying a lookup-built one into it.
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElGoogleDriveDataStorage.class}).fpcDeepCopy(invoker);
		return invoker.invoke(storage);
	}
	
	public static TElGoogleDriveCustomFile create__fpcvirtualclassmethod__( Class cls, TElGoogleDriveDataStorage storage) 
	{
		return new TElGoogleDriveCustomFile(storage);
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		
		public CreateInvoker(MethodRecord methodRecord) {
			super(methodRecord);
		}
		
		public CreateInvoker(Object instance, String methodName, Class[] argumentTypes) {
			super(instance, methodName, argumentTypes);
		}

		public CreateInvoker() {
			super();
		}
		
		public final TElGoogleDriveCustomFile invoke(TElGoogleDriveDataStorage storage) {
			// The invoked method's result is cast, so a method returning an unrelated type throws
			// ClassCastException.
			return (TElGoogleDriveCustomFile) invokeObjectFunc(new Object[]{storage});
		}
		
	}
	
}
