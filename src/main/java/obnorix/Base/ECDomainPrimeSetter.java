/*
 * Sets a domain's field type from order and its P from string p, converted using the hex flag and
 * length.
 */
package obnorix.Base;

public abstract class ECDomainPrimeSetter
{
	public static void setPrimeDomain(TElECDomainParameters domain, int order, String p, boolean seedIsHex, int seedLength)
	{
		domain.setFieldType(order);
		domain.setP(SBECCommon.hexStrToFieldElement(p, seedIsHex, seedLength));
	}
}
