/*
 * Wraps a listener that receives raw byte data, three counts, an array of byte-array file names
 * and an int array of their sizes, fired through a typed invoke. The Callback constructor binds an
 * implementation by name and looks up the array parameter classes by their JVM names through
 * Class.forName, which is why it declares ClassNotFoundException. invoke packs all seven arguments
 * in declaration order.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBZipCentralDirectoryProcessEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public void tsbZipCentralDirectoryProcessEventCallback( DestructibleObject sender, byte[] data, int succeeded, int fileCount, byte[][] fileNames, int totalCount, int[] fileNameSizes);
	}
	public final void invoke( DestructibleObject sender, byte[] data, int succeeded, int fileCount, byte[][] fileNames, int totalCount, int[] fileNameSizes)
  {
		// Arrays are passed as references, so the callback sees and can change the caller's arrays
		// in place; the three int values are autoboxed.
		Object _params[] = { sender, data, succeeded, fileCount, fileNames, totalCount, fileNameSizes  };
		super.invokeObjectFunc( _params );

	}

	public TSBZipCentralDirectoryProcessEvent( MethodRecord method ) { super( method ); }
	public TSBZipCentralDirectoryProcessEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBZipCentralDirectoryProcessEvent( Callback cb ) throws ClassNotFoundException { new VirtualClassMethodInvoker( cb, "tsbZipCentralDirectoryProcessEventCallback", new Class[]{DestructibleObject.class, Class.forName("[B"), int.class, int.class, Class.forName("[[B"), int.class, Class.forName("[I")} ).method.fpcDeepCopy( method ); }
	public TSBZipCentralDirectoryProcessEvent() { }
}
