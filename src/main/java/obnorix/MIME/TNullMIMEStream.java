/*
 * Models a stream that holds no data. Reads and writes never touch the buffer; they only advance a
 * position counter, grow the recorded size to cover it, and report the full requested count. Seek,
 * setPosition and setSize keep those two counters in step, while setLength does nothing. The
 * static create goes through a CreateInvoker bound to create__fpcvirtualclassmethod__ on the
 * passed class, which returns an empty instance.
 */
package obnorix.MIME;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBSeekOrigin;

public class TNullMIMEStream extends TElCustomMIMEStream
{
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		public CreateInvoker(Object instance, String methodName, Class[] argTypes)
		{
			super(instance, methodName, argTypes);
		}
		public CreateInvoker()
		{
		}
		public final TNullMIMEStream invoke()
		{
			return (TNullMIMEStream) this.invokeObjectFunc(new Object[] {});
		}
	}

	protected long fPosition;
	protected long fSize;
	
	/**
	 *  TNullMIMEStream constructor
	 */
	public TNullMIMEStream(long length)
	{
		super();
		fPosition = 0L;
		// A zero or negative length yields an empty stream, so a length of -5 gives size 0.
		if (length > 0L)
		{
			fSize = length;
		}
		else
		{
			fSize = 0L;
		}
	}

	public TNullMIMEStream()
	{
	}

	/**
	 *  Class method
	 */
	public static TNullMIMEStream create(Class t)
	{
		CreateInvoker createInvoker = new CreateInvoker();
		CreateInvoker createInvokerCopy = new CreateInvoker(t, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
		// The invoker bound to the named method on t is deep-copied into the blank one, which then
		// invokes it with no arguments.
		createInvokerCopy.fpcDeepCopy(createInvoker);
		return createInvoker.invoke();
	}

	/**
	 *  Class method
	 */
	public static TNullMIMEStream create__fpcvirtualclassmethod__(Class t)
	{
		TNullMIMEStream result = new TNullMIMEStream((long) 0);
		return result;
	}

	@Override
	public long getLength()
	{
		return fSize;
	}

	@Override
	public long getPosition()
	{
		return fPosition;
	}

	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		// Nothing is copied into buffer: position 10, size 12 and count 5 leave both position and
		// size at 15 and return 5.
		fPosition = fPosition + count;
		if (fSize < fPosition)
		{
			fSize = fPosition;
		}
		return count;
	}

	@Override
	public long seek(long offset, TSeekOrigin origin)
	{
		long result = 0;
		{
			// Ordinal 0 sets the position absolutely; 1 adds the offset to the current position and 2
			// to the size; any other origin leaves it unchanged.
			switch (origin.fpcOrdinal()) {
				case 0:
					fPosition = offset;
					break;
				case 1:
					fPosition = fPosition + offset;
					break;
				case 2:
					fPosition = fSize + offset;
					break;
			}
		}
		result = fPosition;
		return result;
	}

	@Override
	public void setLength(long newValue)
	{
	}

	@Override
	public void setPosition(long newValue)
	{
		seek(newValue, TSBSeekOrigin.soFromBeginning);
	}

	@Override
	public void setSize(long newValue)
	{
		fSize = newValue;
		// Shrinking below the position pulls the position back, so position 30 followed by
		// setSize(8) ends with position 8.
		if (fSize < fPosition)
		{
			fPosition = fSize;
		}
	}

	@Override
	public int writeEx(byte[] buffer, int offset, int count)
	{
		fPosition = fPosition + count;
		if (fSize < fPosition)
		{
			fSize = fPosition;
		}
		return count;
	}

	/**
	 * Empty hook that the static initializer below runs once when the class is loaded.
	 */
	public static void initTypedConsts()
	{
	}

	static
	{
		initTypedConsts();
	}

}
