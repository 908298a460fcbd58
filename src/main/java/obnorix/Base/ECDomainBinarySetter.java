/*
 * Writes the field type, field, m and k1 onto a domain object, in that order.
 */
package obnorix.Base;

public abstract class ECDomainBinarySetter
{
	public static void setBinaryDomain(TElECDomainParameters domain, int orderType, int field, int m, int k1)
	{
		domain.setFieldType(orderType);
		domain.setField(field);
		domain.setM(m);
		domain.setK1(k1);
	}
}
