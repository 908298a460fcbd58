package obnorix.Base;

import app.crypto.support.Copyable;

public final class config_s extends Copyable   {
    public short good_length; /* reduce lazy search above this match length */
    public short max_lazy;    /* do not perform lazy search above this match length */
    public short nice_length; /* quit search above this match length */
    public short max_chain;
    public compress_func func;
    @Override
    public final void fpcDeepCopy(Copyable __Dest) {
	// __Dest must be a config_s; the short masks below copy each value unchanged.
	config_s __DestTyped = (config_s) __Dest;
	__DestTyped.good_length = (short) (this.good_length & 0xffff);
	__DestTyped.max_lazy = (short) (this.max_lazy & 0xffff);
	__DestTyped.nice_length = (short) (this.nice_length & 0xffff);
	__DestTyped.max_chain = (short) (this.max_chain & 0xffff);
	// Only the reference is copied, so both configs share one compress_func instance.
	__DestTyped.func = this.func;
     }
     public static void fpc_init_typed_consts_helper() {
     }
     static {
	  fpc_init_typed_consts_helper();
     }
}
