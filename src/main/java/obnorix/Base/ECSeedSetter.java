/*
 * Stores y as the domain's Y and sets Seed from string s, converted by hexStrToFieldElement.
 */
package obnorix.Base;

public abstract class ECSeedSetter
{
	public static void setCurveY(TElECDomainParameters domain, byte[] y, String s, boolean hex, int cnt)
	{
		domain.setY(y);
		domain.setSeed(SBECCommon.hexStrToFieldElement(s, hex, cnt));
	}
}
