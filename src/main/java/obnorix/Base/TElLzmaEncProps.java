/*
 * Bundle of encoder settings held as public fields, with an empty constructor and a copying one.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElLzmaEncProps extends DestructibleObject {
	public int level;
	public int dictSize;
	public long reduceSize;
	public int lc;
	public int lp;
	public int pb;
	public int algo;
	public int fb;
	public int btMode;
	public int numHashBytes;
	public int mc;
	public boolean writeEndMark;
	public int numThreads;
	
	/**
	 * Copies all 13 fields one by one. Every field is primitive, so the new object shares no state
	 * with props. A null props throws NullPointerException on the first read.
	 */
	public TElLzmaEncProps(TElLzmaEncProps props) {
		this.level = props.level;
		this.dictSize = props.dictSize;
		this.reduceSize = props.reduceSize;
		this.lc = props.lc;
		this.lp = props.lp;
		this.pb = props.pb;
		this.algo = props.algo;
		this.fb = props.fb;
		this.btMode = props.btMode;
		this.numHashBytes = props.numHashBytes;
		this.mc = props.mc;
		this.writeEndMark = props.writeEndMark;
		this.numThreads = props.numThreads;
	}
	
	public TElLzmaEncProps() {
	}
	
	
    static {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper() {
    }

}
