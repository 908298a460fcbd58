/*
 * Binds and calls an encrypted-data notification. The callback receives a sender, an array of key
 * IDs, a short count and a password-request flag. The Callback constructor resolves the byte[][]
 * type at run time. It hides the checked ClassNotFoundException through rethrow instead of
 * declaring it, unlike the byte-array events in this package.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPGPEncryptedEvent extends VirtualClassMethodInvoker {

	public TSBPGPEncryptedEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public TSBPGPEncryptedEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void  tsbpgpEncryptedEventCallback(
				 DestructibleObject Sender,
				final byte[][] KeyIDs, 
				final short KeyIDsCount,
				boolean RequestPassword
			);
	}

	public TSBPGPEncryptedEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		try {
			// "[[B" is the JVM name for byte[][], so Class.forName returns byte[][].class for the
			// KeyIDs parameter.
			new VirtualClassMethodInvoker(
				source, "tsbpgpEncryptedEventCallback", 
				new Class[] {
					DestructibleObject.class, 
					Class.forName("[[B"),
					short.class, 
					boolean.class
				}
			).method.fpcDeepCopy(method);
		} catch (Throwable thrown) {
			// rethrow never returns normally; the leading throw only tells the compiler this path
			// ends. Any failure from Class.forName or from binding still reaches the caller
			// unchanged, even though the constructor has no throws clause.
			throw rethrow(thrown);
		}
	}

	public TSBPGPEncryptedEvent() {
		super();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable object is thrown as-is.
		// At the call site T is inferred as an unchecked type.
		throw (T) thrown;
	}

	public final void invoke(
		 DestructibleObject Sender,
		final byte[][] KeyIDs, 
		final short KeyIDsCount,
		boolean RequestPassword
	) {
		// KeyIDsCount is boxed to Short and RequestPassword to Boolean, matching the short.class
		// and boolean.class entries used at binding.
		invokeObjectFunc(new Object[] { Sender, KeyIDs, KeyIDsCount, RequestPassword });
	}

}
