/*
 * Holds a mutable record of integer price, state and previous-position fields plus one boolean
 * flag, with no behaviour of its own. Each instance starts with backs as a four-element int array.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

class TElOptimal extends DestructibleObject {

    public int price;
    public int state;
    public boolean prev1IsChar;
    public int posPrev2;
    public int backPrev2;
    public int backPrev;
    public int posPrev;
    public int[] backs = new int[4];
    public int prev2;

    public TElOptimal() {
        super();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
