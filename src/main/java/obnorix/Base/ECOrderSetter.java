/*
 * Stores byte array a as the domain's B and sets N from the converted order string.
 */
package obnorix.Base;

public abstract class ECOrderSetter
{
	public static void setCurveB(TElECDomainParameters domain, byte[] a, String order, boolean hex, int cnt)
	{
		domain.setB(a);
		domain.setN(SBECCommon.hexStrToFieldElement(order, hex, cnt));
	}
}
