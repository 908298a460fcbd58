/*
 * Represents a resource record whose data is a single domain name, held in FDomain. read parses
 * the name after the base record read, saveRData writes it, calcRData gives its encoded length,
 * and assign copies it between records of this type. create builds an instance through a
 * reflective lookup of create__fpcvirtualclassmethod__ on the given class.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 Resource record of dnsCanonicalName type
 
 */
public class TElDNSCanonicalNameRecord extends TElDNSResourceRecord
{
	protected String FDomain = SBStrUtils.EmptyString;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElDNSCanonicalNameRecord() {
		super();
		setResourceType(TSBDNSResourceType.dnsCanonicalName);
	}
	
	public static TElDNSCanonicalNameRecord create(Class cls)
	{
		// looks up the virtual class constructor of cls by name and invokes it
		__fpc_virtualclassmethod_pv_t158 method = new __fpc_virtualclassmethod_pv_t158();
		new __fpc_virtualclassmethod_pv_t158(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(method);
		return method.invoke();
	}
	
	public static TElDNSCanonicalNameRecord create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElDNSCanonicalNameRecord();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public void assign(TElDNSResourceRecord source)
	{
		super.assign(source);
		if (source instanceof TElDNSCanonicalNameRecord)
			FDomain = ((TElDNSCanonicalNameRecord)source).FDomain;
	}
	
	@Override
	public int calcRData()
	{
		int length = FDomain == null ? 0 : FDomain.length();
		return length + 2;
	}
	
	public String getDomain() {
		return FDomain;
	}
	
	@Override
	public void read(byte[] buffer, int[] position)
	{
		int[] pos = new int[1];
		int start = position[0];
		int[] tmpPosition = new int[]{position[0]}; 
		// The base read advances the caller's position. The domain is parsed afterwards with a
		// separate cursor starting two bytes past the original position, after a bounds check, so
		// reading it does not move position.
		super.read(buffer, tmpPosition);
		position[0] = tmpPosition[0];
		pos[0] = start + 2;
		SBDNSSECUtils.checkBufferBounds(buffer, pos[0]);
		FDomain = SBDNSSECUtils.readDomainName(buffer, pos);
	}
	
	@Override
	public void saveRData(byte[][] buffer, int[] position)
	{
		SBDNSSECUtils.writeDomainName(FDomain, buffer, position);
	}
	
	public void setDomain(String value) {
		FDomain = value;
	}
	
	/**
	 * Wraps a looked-up static method; invoke calls it with no arguments and casts the result.
	 */
	public static final class __fpc_virtualclassmethod_pv_t158 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t158(MethodRecord record)
		{
			super(record);
		}
		
		public __fpc_virtualclassmethod_pv_t158(Object impl, String name, Class[] params)
		{
			super(impl, name, params);
		}
		
		public __fpc_virtualclassmethod_pv_t158()
		{
			super();
		}
		
		public final TElDNSCanonicalNameRecord invoke()
		{
			return (TElDNSCanonicalNameRecord)invokeObjectFunc(new Object[]{});
		}
	}
	
}
