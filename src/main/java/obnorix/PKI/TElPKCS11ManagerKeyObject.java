/*
 * Adds validity dates to the common PKCS#11 object state: loadProperties runs the base load and
 * then reads the start and end dates from attributes 272 and 273 through readDateAttribute.
 */
package obnorix.PKI;

import java.util.Date;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TElPKCS11ManagerKeyObject extends obnorix.PKI.TElPKCS11ManagerObject
{
	public static void fpc_init_typed_consts_helper() {}


    protected Date FValidFrom;
    protected Date FValidTo;

    public Date getValidFrom()
    {
        return FValidFrom;
    }

    public Date getValidTo()
    {
        return FValidTo;
    }

    @Override
    public void loadProperties()
    {
        super.loadProperties();
        Date[] tempArray = new Date[1];
        Date[] tempArray1 = new Date[1];
        // A missing or wrongly sized date leaves the SBDateUtils.dateTimeFromOADate(0) default
        // rather than null.
        readDateAttribute(272, tempArray1);
        tempArray[0] = tempArray1[0];
        FValidFrom = tempArray[0];
        Date[] tempArray2 = new Date[1];
        Date[] tempArray3 = new Date[1];
        readDateAttribute(273, tempArray3);
        tempArray2[0] = tempArray3[0];
        FValidTo = tempArray2[0];
    }

    public void setValidFrom(Date value)
    {
        // Stored as given, without copying.
        FValidFrom = value;
    }

    public void setValidTo(Date value)
    {
        FValidTo = value;
    }

    public TElPKCS11ManagerKeyObject(TElPKCS11Manager owner)
    {
        super(owner);

    }

    public TElPKCS11ManagerKeyObject()
    {

    }

	static {
		fpc_init_typed_consts_helper();
	}
}
