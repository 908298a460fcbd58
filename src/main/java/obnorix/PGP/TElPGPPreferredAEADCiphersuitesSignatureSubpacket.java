/*
 * Holds a preferred AEAD ciphersuites signature subpacket (type 39) as a list of
 * TElPGPAEADCiphersuite objects, each a pair of symmetric-algorithm and AEAD-algorithm numbers.
 * loadFromBuffer reads the body as consecutive byte pairs and adds each through addCiphersuite, so
 * parsed entries and hand-added entries pass the same validation. saveToBuffer writes the pairs
 * back using a two-call size protocol. The list owns its items: clear, removeCiphersuite and
 * Destroy free them. The constructor must create the list before any other member is used.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPPreferredAEADCiphersuitesSignatureSubpacket extends TElPGPSignatureSubpacket
{
    /**
     * Owned list of TElPGPAEADCiphersuite objects; each entry takes two bytes in the subpacket
     * body.
     */
    ArrayList FCiphersuites;

    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateInvoker(Object Instance, String MethodName, Class[] Params)
        {
            super(Instance, MethodName, Params);
        }

        public CreateInvoker()
        {
            super();
        }

        public final TElPGPPreferredAEADCiphersuitesSignatureSubpacket invoke()
        {
            return (TElPGPPreferredAEADCiphersuitesSignatureSubpacket) invokeObjectFunc(new Object[0]);
        }
    } /* class CreateInvoker */

//===================== FPC specific definitions starts here =====================

    public static TElPGPPreferredAEADCiphersuitesSignatureSubpacket create(Class CreateObjectClass_Entity)
    {
        CreateInvoker temp = new CreateInvoker();
        new CreateInvoker(CreateObjectClass_Entity, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(temp);
        return temp.invoke();
    }

    public static TElPGPPreferredAEADCiphersuitesSignatureSubpacket create__fpcvirtualclassmethod__(Class CreateObjectClass_Entity)
    {
        return new TElPGPPreferredAEADCiphersuitesSignatureSubpacket();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


//===================== FPC specific definitions ends here =====================

    @Override
    public void Destroy()
    {
        // Items are freed first by clear. The list itself then goes through freeAndNil via a
        // one-element array, and the result is written back to the field.
        clear();
        Object[] listRef = {FCiphersuites};
        SBUtils.freeAndNil(listRef);
        FCiphersuites = (ArrayList) listRef[0];
        super.Destroy();
    }    /* Destroy() */

    @Override
    public void assign(DestructibleObject source)
    {
        super.assign(source);
        if (!(source instanceof TElPGPPreferredAEADCiphersuitesSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        // The list is emptied and refilled with the result of clone() on each of the source's
        // items, in the source's order.
        FCiphersuites.clear();
        for (int i = 0; i <= ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) source).FCiphersuites.getCount() - 1; i++)
            FCiphersuites.add_2(((TElPGPAEADCiphersuite) ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) source).FCiphersuites.getItem(i)).clone());
    } /* Assign() */

    @Override
    public void assignTo(DestructibleObject dest)
    {
        if (!(dest instanceof TElPGPPreferredAEADCiphersuitesSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPPreferredAEADCiphersuitesSignatureSubpacket) dest).assign(this);
    } /* AssignTo() */

    @Override
    public void loadFromBuffer(byte[] Value, int bindex) {
        super.loadFromBuffer(Value, bindex);

        // bindex serves as the body length in bytes and must be even, since each entry is two
        // bytes. Entries are appended to whatever the list already holds; for example, bindex 4
        // with bytes a, b, c, d adds (a, b) and then (c, d).
        if (bindex % 2 != 0)
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        if (bindex > 0)
        {
            for (int i = 0; i <= (bindex >>> 1) - 1; i++)
                addCiphersuite(Value[2 * i] & 0xFF, Value[2 * i + 1] & 0xFF);
        }
    }

    @Override
    public byte getPacketType() {
        return (byte) 39;
    }

    @Override
    public void saveToBuffer(byte[][] buffer, int[] blength) {
        // Two bytes per entry, so 3 ciphersuites need 6 bytes. If blength[0] is smaller than that
        // or no buffer is given, only the required length is reported; otherwise the pairs are
        // written starting at index 0.
        int Len = FCiphersuites.getCount() << 1;
        if (blength[0] < Len
                || buffer[0] == null
                || buffer[0].length == 0)
            blength[0] = (Len);
        else
        {
            for (int i = 0; i <= FCiphersuites.getCount() - 1; i++)
            {
                buffer[0][2 * i] = (byte) (((TElPGPAEADCiphersuite) FCiphersuites.getItem(i)).getSymmetricKeyAlgorithm() & 0xFF);
                buffer[0][2 * i + 1] = (byte) (((TElPGPAEADCiphersuite) FCiphersuites.getItem(i)).getAEADAlgorithm() & 0xFF);
            }
            blength[0] = (Len);
        }
    }

    public final int getCount()
    {
        return FCiphersuites.getCount();
    }

    /**
     * Returns the list's own object. clear and removeCiphersuite free it, so it must not be used
     * after either call.
     */
    public final TElPGPAEADCiphersuite getCiphersuite(int index)
    {
        return (TElPGPAEADCiphersuite) FCiphersuites.getItem(index);
    }

    /**
     * Only AEAD algorithm numbers 2 and 3 are accepted. A rejected symmetric or AEAD value throws
     * before anything is added. The return value is the index that add_2 gives the new entry.
     */
    public final int addCiphersuite(int symmetricAlgorithm, int AEADAlgorithm)
    {
        if (!SBPGPUtils.isCorrectSymmetricAlgorithm(symmetricAlgorithm))
            throw new EElPGPInvalidSignatureSubpacketException("Unsupported symmetric algorithm");

        if (AEADAlgorithm != 2
                && AEADAlgorithm != 3)
            throw new EElPGPInvalidSignatureSubpacketException(SBStrUtils.format("Unsupported AEAD cipher algorithm : %d", new Object[] {Integer.valueOf(AEADAlgorithm)}));

        return FCiphersuites.add_2(new TElPGPAEADCiphersuite(symmetricAlgorithm, AEADAlgorithm));
    }

    public final void removeCiphersuite(int index)
    {
        ((TElPGPAEADCiphersuite) FCiphersuites.getItem(index)).Free();
        FCiphersuites.removeAt(index);
    }

    public final void clear()
    {
        for (int i = 0; i <= FCiphersuites.getCount() - 1; i++)
            ((TElPGPAEADCiphersuite) FCiphersuites.getItem(i)).Free();
        FCiphersuites.clear();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates the empty list that every other member dereferences.
     */
    public TElPGPPreferredAEADCiphersuitesSignatureSubpacket() {
        super();
        FCiphersuites = new ArrayList();
    } /* Create() */
}
