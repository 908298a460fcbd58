package obnorix.Base;

import app.crypto.support.Copyable;

public final class code extends Copyable   {
    public byte op;		/* operation, extra bits, table bits */
    public byte bits;	/* bits in this part of the code */
    public int val;	/* offset in table or code value */
    @Override
    public final void fpcDeepCopy(Copyable __Dest) {
	// __Dest must be a code instance, otherwise this cast throws ClassCastException.
	code __DestTyped = (code) __Dest;
	// Masking a byte and casting it back leaves its value unchanged, so this is a plain field
	// copy.
	__DestTyped.op = (byte) (this.op & 0xff);
	__DestTyped.bits = (byte) (this.bits & 0xff);
	__DestTyped.val = (int) (this.val);
     }
     public static void fpc_init_typed_consts_helper() {
     }
     static {
	  fpc_init_typed_consts_helper();
     }
}
