/*
 * Read-only record for an address book: a description, a maximum resource size and an owned list
 * of supported address-data entries. The constructor sets an empty description, zero size and an
 * empty list. Nothing shown here fills them in. Destroy frees every list entry, then the list,
 * then the description string.
 */
package obnorix.DAV.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElCardDavAddressBookInfo extends DestructibleObject {
    protected String FDescription;
    protected int FMaxResourceSize;
    protected ArrayList FSupportedAddressData;

    public TElCardDavAddressBookInfo() {
        super();
        FDescription = SBStrUtils.EmptyString;
        FMaxResourceSize = 0;
        FSupportedAddressData = new ArrayList();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // The do-while visits indexes 0 through count-1 and is skipped entirely for an empty list;
        // each entry is freed before the list itself, because the list owns them.
        int i = FSupportedAddressData.getCount() - 1;
        if (i >= 0) {
            int j = -1;
            do {
                j++;
                ((TElCardDavSupportedAddressData) FSupportedAddressData.getItem(j)).Free();
            }
            while (!(i <= j));
        }
        Object[] t1 = {FSupportedAddressData};
        SBUtils.freeAndNil(t1);
        FSupportedAddressData = (ArrayList) (t1[0]);
        {
            final String[] value = new String[1];
            ArrayHelper.fillEmpty(value, 0);
            value[0] = FDescription;
            SBUtils.releaseString(value);
            FDescription = value[0];
        }
        super.Destroy();
    }

    /**
     * No bounds check of its own: i must lie in 0..count-1.
     */
    public final TElCardDavSupportedAddressData getSupportedAddressData(int i) {
        return (TElCardDavSupportedAddressData) FSupportedAddressData.getItem(i);
    }

    public final int getSupportedAddressDataCount() {
        return FSupportedAddressData.getCount();
    }

    public String getDescription() {
        return FDescription;
    }

    public int getMaxResourceSize() {
        return FMaxResourceSize;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
