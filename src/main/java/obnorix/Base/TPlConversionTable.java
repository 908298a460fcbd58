/*
 * Bundles the data of one conversion table: a direct-mapping limit, an array of conversion pages
 * with its count, a back-item count and a single-byte lookup array.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import app.crypto.support.EventSender;

public class TPlConversionTable extends EventSender {
    public int MaxDirectMapped;
    public int PagesCount;
    public TPlConversionPage[] Pages;
    public int BackItemsCount;
    public byte[] ToSingleByte;

    /**
     * Default state is zero counts with empty page and single-byte arrays.
     */
    public TPlConversionTable() {
        super();
        MaxDirectMapped = 0;
        PagesCount = 0;
        TPlConversionPage[] destParams1 = new TPlConversionPage[0];
        ArrayHelper.setArrayLength(destParams1, 0, new TPlConversionPage());
        Pages = destParams1;
        BackItemsCount = 0;
        ToSingleByte = new byte[0];
    }

    /**
     * Stores the arrays as given, so the caller and the table share them; PagesCount is not
     * checked against the length of APages.
     */
    public TPlConversionTable(final int AMaxDirectMapped, final int APagesCount, final TPlConversionPage[] APages,
                              final int ABackItemsCount, final byte[] AToSingleByte) {
        super();
        MaxDirectMapped = AMaxDirectMapped;
        PagesCount = APagesCount;
        Pages = APages;
        BackItemsCount = ABackItemsCount;
        ToSingleByte = AToSingleByte;
    }

    static {
        TPlConversionTable.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
        
    }
}
