/*
 * Holds a set of DNS message extension values: an enabled switch, 16-bit flags, payload size and
 * response code, and an 8-bit version. assign fills them from another instance or from a
 * TElDNSExtensionsRecord, and clear puts every field back to the constructor's zero, disabled
 * state. The DNSSECOK property is not a separate field but a view of bit 15 of the flags, so
 * setFlags and setDNSSECOK change the same value.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSMessageExtensions extends TSBBaseObject
{
	static {
		fpc_init_typed_consts_helper();
	}

	public void assign(DestructibleObject source)
	{
		// A source of any other type leaves every field as it was.
		if (source instanceof TElDNSMessageExtensions) {
			TElDNSMessageExtensions LExt = (TElDNSMessageExtensions)(source);
			this.FEnabled = LExt.FEnabled;
			this.FFlags = (short)(LExt.FFlags & 65535);
			this.FPayloadSize = (short)(LExt.FPayloadSize & 65535);
			this.FResponseCode = (short)(LExt.FResponseCode & 65535);
			this.FVersion = (byte)(LExt.FVersion & 255);
		}
		else 	if (source instanceof TElDNSExtensionsRecord) {
			// A record source always turns the extensions on, whatever Enabled held before.
			this.FEnabled = true;
			TElDNSExtensionsRecord LExt1 = (TElDNSExtensionsRecord)(source);
			this.FFlags = (short)(LExt1.getFlags() & 65535);
			this.FPayloadSize = (short)(LExt1.getPayloadSize() & 65535);
			this.FResponseCode = (short)(LExt1.getResponseCode() & 65535);
			this.FVersion = (byte)(LExt1.getVersion() & 255);
		}
	}

	// dispatches to the virtual class constructor of the given class
	public static TElDNSMessageExtensions create(Class type)
	{
		CreateInvoker97 invoker = new CreateInvoker97();
		new CreateInvoker97(type, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElDNSMessageExtensions create__fpcvirtualclassmethod__(Class type)
	{
		return new TElDNSMessageExtensions();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	protected boolean FEnabled;
	/**
	 * These are signed shorts. The & 65535 masks in the accessors keep the same 16 bits, so values
	 * of 32768 or more come back negative; for example, 0x8000 reads as -32768.
	 */
	protected short FFlags;
	protected short FPayloadSize;
	protected short FResponseCode;
	protected byte FVersion;
	public TElDNSMessageExtensions()
	{
		super();
		this.FEnabled = false;
		this.FFlags = 0;
		this.FPayloadSize = 0;
		this.FResponseCode = 0;
		this.FVersion = 0;
	}

	public void clear()
	{
		this.FEnabled = false;
		this.FFlags = 0;
		this.FPayloadSize = 0;
		this.FResponseCode = 0;
		this.FVersion = 0;
	}

	public final boolean getDNSSECOK()
	{
		// Tests bit 15 (32768) of the flags.
		return (this.FFlags & 32768) != 0;
	}

	public boolean getEnabled()
	{
		return this.FEnabled;
	}

	public short getFlags()
	{
		return (short)(this.FFlags & 65535);
	}

	public short getPayloadSize()
	{
		return (short)(this.FPayloadSize & 65535);
	}

	public short getResponseCode()
	{
		return (short)(this.FResponseCode & 65535);
	}

	public byte getVersion()
	{
		return (byte)(this.FVersion & 255);
	}

	public final void setDNSSECOK(boolean Value)
	{
		if (Value) {
			// ORs in 32768 and keeps the other bits, so flags 1 becomes 32769, which getFlags then
			// returns as -32767.
			this.FFlags = (short)((this.FFlags & 65535 | 32768) & 65535);
		}
		else {
			// Clears only bit 15 and leaves the other 15 bits alone.
			this.FFlags = (short)(this.FFlags & ~32768);
		}
	}

	public void setEnabled(boolean Value)
	{
		this.FEnabled = Value;
	}

	public void setFlags(short Value)
	{
		this.FFlags = (short)(Value & 65535);
	}

	public void setPayloadSize(short Value)
	{
		this.FPayloadSize = (short)(Value & 65535);
	}

	public void setResponseCode(short Value)
	{
		this.FResponseCode = (short)(Value & 65535);
	}

	public void setVersion(byte Value)
	{
		this.FVersion = (byte)(Value & 255);
	}

	public static final class CreateInvoker97 extends VirtualClassMethodInvoker
	{
		public CreateInvoker97(MethodRecord methodInfo)
		{
			super(methodInfo);
		}

		public CreateInvoker97(final Object targetObject, final String methodName, final Class[] parameters)
		{
			super(targetObject, methodName, parameters);
		}

		public CreateInvoker97()
		{
			super();
		}

		public final TElDNSMessageExtensions invoke()
		{
			return (TElDNSMessageExtensions)(invokeObjectFunc(new Object[0]));
		}

	}

}
