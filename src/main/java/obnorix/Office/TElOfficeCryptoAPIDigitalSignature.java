/*
 * Models a signature structure that pairs a serialized store of intermediate certificates with a
 * list of TElOfficeCertificateInfo records. The object owns every record in the list: clear,
 * deleteCertificateInfo and Destroy call Free on them, so callers must not free a record after
 * adding or inserting it. loadFromStream reads a size-prefixed store, a zero reserved value, then
 * size-prefixed records until it meets a size of 0. saveToStream writes the same layout by
 * emitting zero placeholders and patching them with measured sizes.
 */
package obnorix.Office;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElOfficeCryptoAPIDigitalSignature extends TElOfficeBinaryObject 
{ 
    ArrayList FCertificateInfoList = new ArrayList();
    TElOfficeDocSigSerializedCertStore FIntermediateCertificatesStore = new TElOfficeDocSigSerializedCertStore();
   
    static {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // clear must run first, because it frees the records and empties the store, and both
        // containers are freed right after.
        clear();
        Object[] FIntermediateCertificatesStore_copy = new Object[1];
        FIntermediateCertificatesStore_copy[0] = FIntermediateCertificatesStore;
        SBUtils.freeAndNil(FIntermediateCertificatesStore_copy);
        FIntermediateCertificatesStore = ((TElOfficeDocSigSerializedCertStore)FIntermediateCertificatesStore_copy[0]);
        Object[] FCertificateInfoList_copy = new Object[1];
        FCertificateInfoList_copy[0] = FCertificateInfoList;
        SBUtils.freeAndNil(FCertificateInfoList_copy);
        FCertificateInfoList = ((ArrayList)FCertificateInfoList_copy[0]);
        super.Destroy();
    }

    /**
     * A null record is not added and yields -1; otherwise the result comes from add_2.
     */
    public final int addCertificateInfo(TElOfficeCertificateInfo AInfo)
    {
        int result = 0;
    
        if (AInfo != null)
            result = FCertificateInfoList.add_2(AInfo);
        else
            result = -1;
        return result;
    }
    
    public final void clear()
    {
        int i = 0;
    
        // Each slot is nulled after Free, so the list does not hold a freed record before clear()
        // empties it.
        for (int stop = FCertificateInfoList.getCount() - 1, i_ = 0; i_ <= stop; i_++)
        {
            i = i_;
            ((TElOfficeCertificateInfo)FCertificateInfoList.getItem(i)).Free();
            FCertificateInfoList.setItem(i,null);
        }
        FCertificateInfoList.clear();
        FIntermediateCertificatesStore.clear();
    }

    public final void deleteCertificateInfo(int Index)
    {
        if ((Index < 0) || (FCertificateInfoList.getCount() <= Index))
            throw new EElOfficeError(0xB3003, "Index out of bounds (%d)", Index);
        ((TElOfficeCertificateInfo)FCertificateInfoList.getItem(Index)).Free();
        FCertificateInfoList.removeAt(Index);
    }
    
    public final TElOfficeCertificateInfo getCertificateInfo(int Index)
    {
        TElOfficeCertificateInfo result = null;
    
        if ((Index < 0) || (FCertificateInfoList.getCount() <= Index))
            throw new EElOfficeError(0xB3003, "Index out of bounds (%d)", Index);
        result = (TElOfficeCertificateInfo)FCertificateInfoList.getItem(Index);
        return result;
    } 
    
    public final int getCertificateInfoCount()
    {
        return FCertificateInfoList.getCount();
    } 
    
    public TElOfficeDocSigSerializedCertStore getIntermediateCertificatesStore() {
        return FIntermediateCertificatesStore;
    }

    public final void insertCertificateInfo(int Index, TElOfficeCertificateInfo AInfo)
    { 
        // A null record is ignored without any error, unlike in addCertificateInfo, which returns
        // -1; Index is passed through unchecked.
        if (AInfo != null)
            FCertificateInfoList.insert(Index, AInfo);
    }

    @Override
    public void loadFromStream(obnorix.Base.TElStream Stream)
    {
        long Offset = 0;
        TElOfficeCertificateInfo Info = null;
        int Size = 0;
        int Reserved1 = 0;
        int IntermediateStoreSize = 0;
 
        // Earlier contents are released before reading, even when the null-stream check below then
        // throws.
        clear();
        if (Stream == null)
            throw new EElOfficeReadError(0xB3304, "No Stream Available");
        IntermediateStoreSize = (int)readUInt32(Stream);
        if (IntermediateStoreSize != 0)
        {
            Offset = Stream.getPosition();
            FIntermediateCertificatesStore.loadFromStream(Stream);
            // The store must consume exactly the declared size; e.g. a size of 40 read at position
            // 4 must leave the stream at 44.
            if (((long)IntermediateStoreSize & 0xffffffffL) != Stream.getPosition() - Offset)
                throw new EElOfficeReadError(0xB3315, "Invalid IntermediateCertificatesStore size");
        }
        Reserved1 = (int)readUInt32(Stream);
        if (Reserved1 != 0)
            throw new EElOfficeReadError(0xB3305, "Invalid reserved value");
        // The record sequence ends at the first size of 0, which saveToStream always writes as its
        // final placeholder; records read before a failure stay in the list.
        do {
            Size = (int)readUInt32(Stream);
            if (Size == 0)
                break;
            Offset = Stream.getPosition();
            Info = new TElOfficeCertificateInfo();
            try
            {
                Info.loadFromStream(Stream);
                if (((long)Size & 0xffffffffL) != Stream.getPosition() - Offset)
                    throw new EElOfficeReadError(0xB330F, "Invalid CertificateInfo size");
                FCertificateInfoList.add(Info);
            }
            catch (Throwable e)
            {
            	// On any failure the unfinished record is freed here, since it has not yet been
            	// added to the list, and the error is then rethrown.
            	Object[] Info_copy = new Object[1];
                Info_copy[0] = Info;
                obnorix.Base.SBUtils.freeAndNil(Info_copy);
                Info = ((TElOfficeCertificateInfo)Info_copy[0]);
                throw e;
            }
        }
        while (true);
    }

    @Override
    public void saveToStream(obnorix.Base.TElStream Stream)
    {
        int i = 0;
        long TempPos = 0;
        long ResultPos = 0;
        long InnerStructPos = 0;
        long InternalPos = 0;
    
        if (Stream == null)
            throw new EElOfficeWriteError(0xB3304, "No Stream Available");
        ResultPos = Stream.getPosition();
        // Placeholder for the store size, patched once the store has been written; e.g. starting
        // at 100 with a 40-byte store, the stream ends at 144, and 144-100-4 = 40 is written back
        // at 100.
        getBytes32(Stream, 0);
        FIntermediateCertificatesStore.saveToStream(Stream);
        InnerStructPos = Stream.getPosition();
        Stream.setPosition(ResultPos);
        getBytes32(Stream, (int)(InnerStructPos - ResultPos - 4));
        Stream.setPosition(InnerStructPos);
        getBytes32(Stream, 0);
        TempPos = Stream.getPosition();
        // Size placeholder for the first record; with no records it stays 0 and acts as the
        // terminator.
        getBytes32(Stream, 0);
        // each certificate info is preceded by its size; patched after it is written
        for (int stop = getCertificateInfoCount() - 1, i_ = 0; i_ <= stop; i_++)
        {
            i = i_;
            getCertificateInfo(i).saveToStream(Stream);
            InternalPos = Stream.getPosition();
            Stream.setPosition(TempPos);
            // Patches the slot with the record's length, e.g. TempPos 150 and InternalPos 214 give
            // 60. It then writes a new 0 slot, which the next record patches or which ends the
            // list.
            getBytes32(Stream, (int)(InternalPos - TempPos - 4));
            Stream.setPosition(InternalPos);
            getBytes32(Stream, 0);
            TempPos = InternalPos;
        }
    }
    
}
