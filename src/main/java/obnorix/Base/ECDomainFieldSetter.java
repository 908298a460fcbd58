/*
 * Sets a domain's field, then its P, parsed from the order string by hexStrToFieldElement.
 */
package obnorix.Base;

public abstract class ECDomainFieldSetter
{
	public static void setFieldDomain(TElECDomainParameters domain, int field, String order, boolean hex, int cnt)
	{
		domain.setField(field);
		domain.setP(SBECCommon.hexStrToFieldElement(order, hex, cnt));
	}
}
