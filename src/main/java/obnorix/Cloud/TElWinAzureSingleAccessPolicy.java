/*
 * Models one signed-identifier access policy with an ID, a start time, an expiry time and a
 * permission string. reset() puts all four back to their defaults, and the constructor calls it.
 * prepareID() fills an empty ID with random hex. loadFromXml() checks that the element is a
 * SignedIdentifier, resets the object and then reads the ID and the optional AccessPolicy child.
 * As a result, a loaded object never keeps values from an earlier load.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWinAzureSingleAccessPolicy extends TSBBaseObject {
    protected String FID;
    protected java.util.Date FStartTime;
    protected java.util.Date FExpiryTime;
    protected String FPermissions;

    /**
     * Calling reset here means no field is null right after construction.
     */
    public TElWinAzureSingleAccessPolicy()
    {
        reset();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {

        super.Destroy();
    }

    public final void reset()
    {
        FID = "";
        // Both times default to the date that SBDateUtils produces for OA value 0.0. Code that
        // tests for an unset time has to compare against this same value.
        FStartTime = SBDateUtils.dateTimeFromOADate(0.0);
        FExpiryTime = SBDateUtils.dateTimeFromOADate(0.0);
        FPermissions = "";
    }

    /**
     * Does nothing when FID already holds text. Otherwise it generates 16 random bytes and appends
     * two hex digits per byte, so the new ID is 32 characters long.
     */
    public final void prepareID()
    {
        byte[] bytes;

        String s;
        int i;

        bytes = new byte[0];
        s = FID;
        if ((s == null) || (s.length() == 0))
        {

            // Grows the empty array to 16 bytes, which then receive the random values.
            bytes = (byte[])ArrayHelper.setLength(bytes, new byte[16], false, true);
            SBRandom.sbRndGenerate(bytes, 0, bytes != null ? bytes.length : 0);

            // the ID is the hex form of 16 random bytes
            i = -1;
            // i starts at -1 and is incremented before use, so the body runs for i = 0 through 15.
            while (i < (bytes != null ? bytes.length : 0) - 1) {
                i++;

                {
                    String[] idRef = new String[1];
                    ArrayHelper.initStrings(idRef, 0);

                    idRef[0] = FID;
                    // Masking with 0xff turns a negative byte into 0..255 before the hex
                    // conversion. For example, byte -1 becomes 255 and gives two digits, not a
                    // negative value.
                    ArrayHelper.concat(idRef[0], SBUtils.intToHex((int)bytes[i] & 0xff, 2), idRef);
                    FID = idRef[0];
                }

            }
        }
    }

    public final void loadFromXml(TElXMLDOMElement ANode)
    {
        TElXMLDOMNode node;
        TElDumper dumper;

        // Logs the element's text only when a global dumper exists and its level ordinal is not 0.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            {
                dumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;

                {
                    String[] message = new String[1];
                    ArrayHelper.initStrings(message, 0);

                    message[0] = "";
                    ArrayHelper.concat("Elem: ", ANode.getTextContent(), message);
                    dumper.writeString(level, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureSingleAccessPolicy", "LoadFromXml", message[0]);
                }
            }
        }

        // compareStr returns 0 on a match, so any local name other than exactly "SignedIdentifier"
        // throws error 129035 before any field changes.
        if (0 != SBStrUtils.compareStr(ANode.getLocalName(), "SignedIdentifier"))
            throw new EElWinAzureDataStorageError(129035, "Unexpected message");

        // Resetting first makes sure that fields missing from this element keep their defaults and
        // do not carry over values from an earlier load.
        reset();

        FID = SBWinAzureDataStorage.getNodeText(ANode.findNode("Id"));

        // Without an AccessPolicy child, only the ID is read, and the times and permissions stay
        // at their reset values.
        node = ANode.findNode("AccessPolicy");
        if (node != null)
        {
            // Start and Expiry text is URL-decoded before the ISO 8601 parsing.
            FStartTime = SBDateUtils.iso8601TimeToDateTime(SBEncoding.urlDecode(SBWinAzureDataStorage.getNodeText(node.findNode("Start")), false));
            FExpiryTime = SBDateUtils.iso8601TimeToDateTime(SBEncoding.urlDecode(SBWinAzureDataStorage.getNodeText(node.findNode("Expiry")), false));
            FPermissions = SBWinAzureDataStorage.getNodeText(node.findNode("Permission"));
        }

    }

    public String getID()
    {
        return FID;
    }

    public void setID(String value)
    {
        FID = value;
    }

    public java.util.Date getStartTime()
    {
        return FStartTime;
    }

    public void setStartTime(java.util.Date value)
    {
        FStartTime = value;
    }

    public java.util.Date getExpiryTime()
    {
        return FExpiryTime;
    }

    public void setExpiryTime(java.util.Date value)
    {
        FExpiryTime = value;
    }

    public String getPermissions()
    {
        return FPermissions;
    }

    public void setPermissions(String value)
    {
        FPermissions = value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
