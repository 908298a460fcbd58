/*
 * Extends the PKI data list with a cache of parsed X509 certificates kept index-aligned with the
 * entries. FCerts may be shorter than the entry list and may hold null slots; a null or missing
 * slot means that entry has not been parsed yet. getCertificate fills the cache on demand, while
 * delete and insert shift it so each cached certificate stays with its entry, and clear frees both
 * lists.
 */
package obnorix.XML.Security;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;

public class TElXMLEncapsulatedX509Certificates extends TElXMLEncapsulatedPKIDataList {
    protected ArrayList FCerts = new ArrayList();

    public final int addCertificate(TElX509Certificate cert, short encoding) {
        byte[] certRaw = cert.getCertificateBinary();
        // createPKIData passes the encoding as the entry's version, so setEncoding below is
        // reached only for a version other than 1 and never hits the version-1 error; the data is
        // then marked as DER.
        TElXMLEncapsulatedPKIData data = this.createPKIData(encoding);
        data.setData(certRaw);
        if (encoding != 1) {
            data.setEncoding((short)1);
        }

        // Appending does not touch FCerts; getCertificate pads the cache when this index is first
        // requested.
        return this.add(data);
    }

    @Override
    public void clear() {
        super.clear();
        if (this.FCerts != null) {
            int i1 = 0;

            for(int i2 = this.FCerts.getCount() - 1; i1 <= i2; ++i1) {
                if (this.FCerts.getItem(i1) != null) {
                    ((TElX509Certificate)this.FCerts.getItem(i1)).Free();
                    this.FCerts.setItem(i1, null);
                }
            }

            this.FCerts.clear();
        }

    }

    public TElXMLEncapsulatedPKIData createPKIData(short encoding) {
        return new TElXMLEncapsulatedPKIData(encoding);
    }

    @Override
    public void delete(int index) {
        super.delete(index);
        // The cached certificates shift with the entries they were parsed from.
        if (index < this.FCerts.getCount()) {
            if (this.FCerts.getItem(index) != null) {
                ((TElX509Certificate)this.FCerts.getItem(index)).Free();
            }

            this.FCerts.removeAt(index);
        }
    }

    @Override
    public void insert(int index, TElXMLEncapsulatedPKIData value) {
        super.insert(index, value);
        // When the cache ends at or before index, no slot is added, since later positions are
        // simply unparsed.
        if (index < this.FCerts.getCount()) {
            this.FCerts.insert(index, (Object)null);
        }
    }

    public final TElX509Certificate getCertificate(int index) {
        if (index < 0 || this.getCount() <= index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Integer.valueOf(index));
        } else {
            TElX509Certificate result;
            if (this.FCerts.getCount() <= index) {
                // Pads with null slots up to index; e.g. with 2 cached slots and index 4, three
                // nulls are added, giving 5.
                while(this.FCerts.getCount() <= index) {
                    this.FCerts.add_2((Object)null);
                }

                result = null;
            } else {
                result = (TElX509Certificate)this.FCerts.getItem(index);
            }

            if (result == null) {
                TElXMLEncapsulatedPKIData data = this.getPKIData(index);
                result = new TElX509Certificate(null);

                try {
                    result.loadFromBuffer(data.getData(), 0, data.getData() != null ? data.getData().length : 0);
                    this.FCerts.setItem(index, result);
                } catch (Throwable t) {
                    Object[] certHolder = new Object[]{result};
                    SBUtils.freeAndNil(certHolder);
                    result = (TElX509Certificate)certHolder[0];
                    throw t;
                }
            }

            return result;
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        this.clear();
        Object[] listHolder = new Object[]{this.FCerts};
        SBUtils.freeAndNil(listHolder);
        this.FCerts = (ArrayList)listHolder[0];
        super.Destroy();
    }
}
