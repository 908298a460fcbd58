/*
 * Holds bit constants for certificate storage options and lookups, two shared byte constants, and
 * an issuer test between two certificates. The byte constants are set up at class load and cleared
 * by internalFinalize. isIssuerCertificate first matches distinguished names attribute by
 * attribute. When asked, and when both certificates carry the needed extensions, it also compares
 * key identifiers.
 */
package obnorix.Base;

public final class SBCustomCertStorage
{
    final static String SNoSignedData = "No signed data found";
    final static String SUnableToMountStorage = "Unable to mount file storage";
    public final static short csoIgnoreInvalidCertificates = (short)2;
    public final static short csoStrictChainBuilding = (short)1;
    public final static short dloAfter = (short)2;
    public final static short dloBefore = (short)1;
    public final static short dloBetween = (short)4;
    public final static byte fcsoSaveOnChange = (byte)0x04;
    public final static byte fcsoSaveOnDestroy = (byte)0x01;
    public final static byte fcsoSaveOnFilenameChange = (byte)0x02;
    public final static short kuloMatchAll = (short)1;
    /**
     * The lc* lookup criteria are each a distinct single bit from 0x0001 to 0x1000, so callers can
     * OR them together; for example lcIssuer | lcSubject = 0x0003.
     */
    public final static short lcAuthorityKeyIdentifier = (short)0x0040;
    public final static short lcCertificateHash = (short)0x1000;
    public final static short lcEmail = (short)0x0200;
    public final static short lcIssuer = (short)0x0001;
    public final static short lcKeyUsage = (short)0x0100;
    public final static short lcPublicKeyAlgorithm = (short)0x0008;
    public final static short lcPublicKeyHash = (short)0x0800;
    public final static short lcPublicKeySize = (short)0x0020;
    public final static short lcSerialNumber = (short)0x0400;
    public final static short lcSignatureAlgorithm = (short)0x0010;
    public final static short lcSubject = (short)0x0002;
    public final static short lcSubjectKeyIdentifier = (short)0x0080;
    public final static short lcValidity = (short)0x0004;
    public final static short loCompareRDNAsStrings = (short)0x0004;
    public final static short loExactMatch = (short)0x0001;
    public final static short loMatchAll = (short)0x0002;

    static TByteArrayConst PKCS7OID = new TByteArrayConst();
    static TByteArrayConst PKCS7Data = new TByteArrayConst();

    static {
        // Runs at class load, so PKCS7OID and PKCS7Data are filled before any static method of
        // this class is used.
        internalInitialize();
    }


    public final static void internalInitialize()
    {
        ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstFactory.createConst(""), SBCustomCertStorage.PKCS7OID, "").fpcDeepCopy(SBCustomCertStorage.PKCS7Data);
    }

    private final static void SBCUSTOMCERTSTORAGE_$$_finalize_implicit()
    {
    }

    public final static void internalFinalize()
    {
        // Both fields are overwritten with a const built from a null array, and internalInitialize
        // has to run again before they hold data.
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBCustomCertStorage.PKCS7OID);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SBCustomCertStorage.PKCS7Data);
    }

    public final static boolean isIssuerCertificate(TElX509Certificate CA, TElX509Certificate cert, boolean checkExtensions)
    {
        Object[] holder = new Object[1];
        TElRelativeDistinguishedName cdn = cert.getSubjectRDN();
        TElRelativeDistinguishedName cadn = CA.getIssuerRDN();

        // The two names must have the same number of attributes, so a 2-attribute name against a
        // 3-attribute name returns false before any value is compared.
        if (cdn.getCount() != cadn.getCount())
        {
            return false;
        }

        TElByteArrayList lst = new TElByteArrayList();

        try
        {
            // For each attribute of CA's issuer name, cert's subject values with the same OID are
            // gathered into lst, and CA's value must be one of them. Attribute order therefore
            // does not matter.
            for (int i = 0, stop = (cadn.getCount() - 1); i <= stop; i++)
            {
                byte[] oid = cadn.getOID(i);

                cdn.getValuesByOID(oid, lst);

                if (lst.indexOf(cadn.getValue(i)) == -1)
                {
                    return false;
                }
            }
        }
        finally
        {
            // Runs on every exit, including the early false return, so the list is always handed
            // to freeAndNil through a one-slot holder.
            holder[0] = lst;
            SBUtils.freeAndNil(holder);
            lst = (TElByteArrayList)holder[0];
        }

        // flag 2 on the subject's extensions, flag 1 on the issuer's extensions
        if ((checkExtensions) && ((cert.getExtensions().getIncluded() & 2) ==
            2) && ((CA.getExtensions().getIncluded() & 1)
            == 1))
        {
            // Only reached when all three conditions hold, and then the result is the byte
            // comparison of cert's subject key identifier with CA's authority key identifier.
            // Otherwise the name match alone decides.
            return SBBufferUtils.compareContent(cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier(),
                CA.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
        }

        return true;
    }


}
