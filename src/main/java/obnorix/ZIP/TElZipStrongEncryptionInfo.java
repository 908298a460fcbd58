package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

/**
 * Strong-encryption settings of an entry or a writer, kept in the strong encryption header
 * extension (0x0017) that is copied to and from the entry's headers. Flags: 1 password, 2
 * certificates, 0x100 non-OAEP key wrapping.
 */
public class TElZipStrongEncryptionInfo extends DestructibleObject
{
    private static final int FLAG_PASSWORD = 0x0001;
    private static final int FLAG_CERTIFICATES = 0x0002;
    private static final int FLAG_NO_OAEP = 0x0100;

    protected TElZipEntityStrongEncryptionExtension FStrongEncryptionExtension;

    /**
     * A new info asks for AES-128 (0x660E) with a password, in header format 2.
     */
    public TElZipStrongEncryptionInfo()
    {
        super();
        FStrongEncryptionExtension = new TElZipEntityStrongEncryptionExtension();
        FStrongEncryptionExtension.setFormat(2);
        FStrongEncryptionExtension.setAlgorithmID(26126);
        FStrongEncryptionExtension.setKeyLength(128);
        FStrongEncryptionExtension.setFlags(FLAG_PASSWORD);
    }

    @Override
    public void Destroy()
    {
        Object[] holder = {FStrongEncryptionExtension};
        SBUtils.freeAndNil(holder);
        FStrongEncryptionExtension = (TElZipEntityStrongEncryptionExtension) holder[0];
        super.Destroy();
    }

    public void assign(TElZipStrongEncryptionInfo source)
    {
        FStrongEncryptionExtension.assign(source.FStrongEncryptionExtension);
    }

    public int getEncryptionAlgorithm()
    {
        return FStrongEncryptionExtension.getAlgorithmID();
    }

    public void setEncryptionAlgorithm(int value)
    {
        FStrongEncryptionExtension.setAlgorithmID(value);
    }

    public int getKeyLength()
    {
        return FStrongEncryptionExtension.getKeyLength();
    }

    public void setKeyLength(int value)
    {
        FStrongEncryptionExtension.setKeyLength(value);
    }

    /**
     * 3DES-168 (0x6603) and 3DES-112 (0x6609) are the triple-DES algorithm ids.
     */
    public boolean getUse3DES()
    {
        int alg = getEncryptionAlgorithm();
        return (alg == 26115) || (alg == 26121);
    }

    public boolean getUseOAEP()
    {
        return (FStrongEncryptionExtension.getFlags() & FLAG_NO_OAEP) == 0;
    }

    public void setUsePassword(boolean value)
    {
        setFlag(FLAG_PASSWORD, value);
    }

    public void setUseCertificates(boolean value)
    {
        setFlag(FLAG_CERTIFICATES, value);
    }

    private void setFlag(int flag, boolean value)
    {
        int flags = FStrongEncryptionExtension.getFlags();
        FStrongEncryptionExtension.setFlags(value ? (flags | flag) : (flags & ~flag));
    }
}
