/*
 * A DNS resource record of type dnsNameServer whose data is a single domain name. read lets the
 * base class parse the common record fields and then decodes the host name from the buffer.
 * saveRData writes the name with writeDomainName, and calcRData sizes it as the name's characters
 * plus 2.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSNameServerRecord extends TElDNSResourceRecord
{
	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void assign(TElDNSResourceRecord source)
	{
		super.assign(source);
		if (source instanceof TElDNSNameServerRecord) {
			// Strings are immutable, so sharing the source's reference is enough.
			this.FHostName = ((TElDNSNameServerRecord)(source)).FHostName;
		}
	}

	@Override
	public int calcRData()
	{
		// A null name counts as empty and gives 2; "a.b" gives 5.
		return (FHostName == null ? 0 : FHostName.length()) + 2;
	}

	// dispatches to the virtual class constructor of the given class
	public static TElDNSNameServerRecord create(Class type)
	{
		CreateInvoker136 invoker = new CreateInvoker136();
		new CreateInvoker136(type, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElDNSNameServerRecord create__fpcvirtualclassmethod__(Class type)
	{
		return new TElDNSNameServerRecord();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	protected String FHostName;
	public TElDNSNameServerRecord()
	{
		super();
		// Sets the type here so that every new instance reports dnsNameServer without the caller
		// doing so.
		this.FHostName = SBStrUtils.EmptyString;
		setResourceType(TSBDNSResourceType.dnsNameServer);
	}

	public String getHostName()
	{
		return this.FHostName;
	}

	@Override
	public void read(byte[] Buffer, int[] Offset)
	{
		// The starting offset is saved before super.read moves Offset[0], because the name is
		// located relative to where this record began.
		int LOffset = Offset[0];
		super.read(Buffer, Offset);
		int LOldOffs = LOffset;
		SBDNSSECUtils.checkBufferBounds(Buffer, LOldOffs + 2);
		// Decoding uses a fresh offset array, so Offset keeps the position that super.read left.
		this.FHostName = SBDNSSECUtils.readDomainName(Buffer, new int[] { LOldOffs + 2 });
	}

	@Override
	public void saveRData(byte[][] Buffer, int[] Offset)
	{
		SBDNSSECUtils.writeDomainName(this.FHostName, Buffer, Offset);
	}

	public void setHostName(String Value)
	{
		// Null is accepted, and calcRData then treats it as an empty name.
		this.FHostName = Value;
	}

	public static final class CreateInvoker136 extends VirtualClassMethodInvoker
	{
		public CreateInvoker136(MethodRecord methodInfo)
		{
			super(methodInfo);
		}

		public CreateInvoker136(final Object targetObject, final String methodName, final Class[] parameters)
		{
			super(targetObject, methodName, parameters);
		}

		public CreateInvoker136()
		{
			super();
		}

		public final TElDNSNameServerRecord invoke()
		{
			return (TElDNSNameServerRecord)(invokeObjectFunc(new Object[0]));
		}

	}

}
