package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class internal_state_s extends DestructibleObject
{
	public TZStreamRec strm; //stream_pointer (pointer to application' zlib stream)      
	public int status;           // as the name implies
	public byte[] pending_buf    = null;      // output still pending
	public int pending_buf_size;             // size of pending_buf
	public int pending_out_index;   /* next pending byte to output to the stream */
	public int pending;        // number of bytes pending in the buffer
	public int wrap;           // bit 0 true for zlib , bit 1 true for gzip
	public byte data_type;
	public byte method;        // no zlib method , only DEFLATED

	public int level;             // compression level (1..9)
	public byte[] window = null;             // sliding window and its size
	public int window_size;
	public short[] prev = null;               //  link to older string with same  
	public short[] head = null;               // heads of the hash chains or NIL */
	public int ins_h;            // hash index of string to be inserted
	public int hash_size;        // number of elements in hash table
	public int hash_bits;        // log2 of hash size
	/**
	 * Works as a mask only while hash_size is a power of two, e.g. hash_bits 15 gives hash_size
	 * 32768 and hash_mask 0x7FFF.
	 */
	public int hash_mask;        // hash_size-1;
	public int w_size;           // LZ77 window size (32K by default)
	public int w_bits;           // log2 of w_size
	/**
	 * Same power-of-two rule as hash_mask, e.g. w_bits 15 gives w_size 32768 and w_mask 0x7FFF.
	 */
	public int w_mask;           // w_size-1
	public int hash_shift;
	public byte[] pending_out      ;   /* buffer the pending bytes are output from */
	public int block_start      ;   /* start of current block */
	public int match_length;        // length of best match
	public int prev_match;          // previous match
	public int match_available;     // set if previous match exists
	public int strstart;            // start of string to insert
	public int match_start;         // start of matching string
	public int lookahead;           // number of valid bytes ahead in window

	public int prev_length       ;  /* previous match length */
	public int max_chain_length  ;  /* to speed up deflation, hash chains are never searched beyond this length. A higher limit improves compression ratio but degrades the speed. */
	public int max_lazy_match    ;  /* attempt to find a better match only when the current match is strictly smaller than this value. */
	public int good_match;
	public int nice_match        ;  /* Stop searching when current match exceeds this. */
	public int strategy;         // favor or force Huffman coding
	public int last_lit         ;   /* running index in l_buf */
	public int d_buf            ;   /* buffer index */
	public int opt_len          ;   /* bit length of current block with optimal trees */
	public int static_len       ;   /* bit length of current block with static trees */
	public int matches          ;   /* number of string matches in current block */
	public int last_eob_len     ;   /* bit length of EOB code for last block */
	/**
	 * A short holds only 16 bits, which caps the count bi_valid can describe.
	 */
	public short bi_buf           ;   /* Output buffer. bits are inserted starting at the bottom (least significant bits). */
	public int bi_valid         ;   /* Number of valid bits in bi_buf.  All bits above the last valid bit are always zero. */
	public ct_data_s[] dyn_ltree   ; //  literal and length tree
	public ct_data_s[] dyn_dtree   ; //  distance tree
	public ct_data_s[] bl_tree     ; /*  bl_tree is used to store the bit lengths of the Huffman trees. */
	public short[] bl_count = null;       // number of codes at each bit length                                  
	/**
	 * Example: the sons of heap[3] are heap[6] and heap[7].
	 */
	public int[] heap = null;             // The sons of heap[n] are heap[2*n] and heap[2*n+1]. heap[0] is not used. The same heap array is used to build all trees.                  
	public int heap_len       ;   /* number of elements in the heap */
	public int heap_max       ;   /* element of largest frequency */
	/**
	 * Example: if depth[2] is 3 and depth[3] is 1, then depth[1] is 4.
	 */
	public byte[] depth = null;           // Depth is maintained such that:  depth[i] = 1 + max(depth[2*i], depth[2*i+1])  The same depth is used for all trees.                  
	public int l_buf          ;  /* buffer for literals or lengths */
	public int lit_bufsize    ;      /* Size of match buffer for literals/lengths. */
	public int last_flush     ;  /* value of FLUSH, bstate or dstate, for the previous deflate call */
	public tree_desc_s l_desc;
	public tree_desc_s d_desc;
	public tree_desc_s bl_desc;

	/**
	 * Builds the tree tables and descriptors up front. The window, prev, head and pending_buf stay
	 * null here, so they need allocating before use.
	 */
	public internal_state_s()
	{
		dyn_ltree = new ct_data_s[574];
		ArrayHelper.fill(dyn_ltree, 0, new ct_data_s());
	
		dyn_dtree = new ct_data_s[62];
		ArrayHelper.fill(dyn_dtree, 0, new ct_data_s());
	
		bl_tree = new ct_data_s[40];
		ArrayHelper.fill(bl_tree, 0, new ct_data_s());
		
		l_desc = new tree_desc_s();
		d_desc = new tree_desc_s();
		bl_desc = new tree_desc_s();
		// Indexed directly by bit length, so lengths 0 through 16 each get a slot.
		bl_count = new short[17];
		// heap and depth serve all three trees, so they take the largest tree's length, 574, the
		// same as dyn_ltree.
		heap = new int[574];
		depth = new byte[574];
	}	
	
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
	
}
