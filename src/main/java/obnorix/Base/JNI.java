/*
 * Declares the Java side of a native bridge: marshalling types that turn Java objects into C-style
 * struct bytes and back, a Pointer handle for native memory, library loading, and many native
 * entry points. A Structure subclass passes a list of "TYPE name" strings to its constructor.
 * serialize walks that list in order, reads each public field by reflection, pads it to the
 * struct's alignment and writes it little-endian; strings, byte arrays, nested pointed-to structs
 * and counted arrays go into separate native blocks kept in the instance's pointers list until
 * free(). deserialize walks the same list to read the bytes back, resolving counted arrays in a
 * second pass. initialize must load the native library before any Structure class is first used,
 * because Structure's static X64 flag calls a native method.
 */
package obnorix.Base;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;

/**
 * Native library bindings and support routines
 */

public class JNI
{
    /**
     * Base of every marshalled struct. The subclass declares one public field for each layout
     * entry, with the same name, because entries are found through getClass().getField, which sees
     * public fields only (inherited ones included). The type words it handles are BYTE, CHAR,
     * WORD, WCHAR, DWORD, INT, BOOL, INT64, HANDLE, POINTER, ARRAY, STRUCT, STRUCT[], HANDLE[],
     * POINTER[], STRUCT*, BYTE*, STR* and WSTR*, all compared ignoring case. Field order in the
     * layout is byte order in memory.
     */
    public static class Structure
    {
		/**
		 * Set at the end of free(), so a second call, including the one made from finalize,
		 * returns at once.
		 */
		private boolean freed;

        /**
         * This struct's own serialized bytes in native memory, made by getPointer or adopted by
         * deserialize(Pointer). Each time a new one is made, the old one is freed first.
         */
        protected Pointer selfPtr = null;
		/**
		 * Native blocks created while serializing pointer and counted-array fields. Native code
		 * may read them through the struct's pointer fields, so they stay alive until free()
		 * releases them all.
		 */
		protected java.util.ArrayList<Pointer> pointers = new java.util.ArrayList<Pointer>();
		/**
		 * When true, serializeInt and deserialize use alignment 1, so seek never moves the
		 * position and fields sit back to back.
		 */
		protected boolean packed = false;

        /**
         * Evaluated once, by a native call, when the class is initialized. It decides whether
         * "x64" layout entries are kept and whether pointers take 4 or 8 bytes.
         */
        public static final boolean X64 = (Pointer.getPlatformSize() == 8);
		/**
		 * Computed once, the same way as X64, from the native long-int width.
		 */
		public static final boolean LI64 = (Pointer.getPlatformLongIntSize() == 8);

		/**
		 * Parallel to types: fields[k] is the Java field name of the k-th kept layout entry, and
		 * types[k] its type word.
		 */
		protected String [] fields;
		protected String [] types;
		/**
		 * Maps a counted field (STRUCT[], HANDLE[], POINTER[] or BYTE*) to the name of the int
		 * field that holds its element count. It stays null when no pairs were given.
		 */
		protected HashMap<String, String> helpers;

		/**
		 * Each entry must be "TYPE name" or "TYPE name x64". An entry with a single word makes
		 * v[1] throw ArrayIndexOutOfBoundsException.
		 */
		public Structure(String[] fieldTypes)
        {
			String[] v = new String[3];
            int j = 0;

            this.fields = new String[fieldTypes.length];
            this.types = new String[fieldTypes.length];
			
            for (int i = 0; i < fieldTypes.length; i++)
            {
                // The test below keeps an entry unless it has exactly three words, the third is
                // "x64", and the platform is 32-bit. A third word other than "x64" is kept and
                // ignored. j counts the kept entries, so they end up packed at the front of both
                // arrays.
                v = fieldTypes[i].split(" ");
                // fields marked "x64" exist on 64-bit platforms only
                if (v.length != 3 || !(v[2].equals("x64") && !X64))
                {
                    this.types[j] = v[0];
                    this.fields[j] = v[1];
					j++;
                }
            }

            // Trims both arrays when entries were dropped. For example,
            // SP_DEVICE_INTERFACE_DETAIL_DATA lists 3 entries; on a 32-bit platform it keeps 2, so
            // both arrays are cut to length 2.
            if (fieldTypes.length > j)
            {
                this.fields = copyOf(fields, j);
                this.types = copyOf(types, j);
			}
        }

        /**
         * The layout is parsed first by the one-argument constructor, and then packing is switched
         * on.
         */
        public Structure(String[] fieldTypes, boolean packed)
        {
            this(fieldTypes);
            this.packed = packed;
        }

        /**
         * Returns a new array of newLength that keeps the leading bytes and pads with zeros or
         * truncates. getPointer(int) uses it to extend serialized bytes to a minimum size.
         */
        private static byte[] copyOf(byte[] original, int newLength)
        {
            byte[] copy = new byte[newLength];
            System.arraycopy(original, 0, copy, 0, 
                Math.min(original.length, newLength));
            return copy;
        }

        /**
         * Same as the byte version. Here it trims the fields and types arrays once "x64" entries
         * have been dropped.
         */
        private static String[] copyOf(String[] original, int newLength)
        {
            String[] copy = new String[newLength];
            System.arraycopy(original, 0, copy, 0, 
                Math.min(original.length, newLength));
            return copy;
        }

        /**
         * Each pair has the form "arrayField=countField". A pair without "=" makes indexOf return
         * -1, and substring then throws. Names are not checked against the layout here: a misspelt
         * array name is caught only when getFieldLengthByHelper looks it up during
         * deserialization, and a misspelt count name shows up as NoSuchFieldException at that
         * point.
         */
        public Structure(String[] fieldTypes, String[] fieldHelperPairs)
        {
            this(fieldTypes);

            if (fieldHelperPairs != null && fieldHelperPairs.length > 0)
            {
                helpers = new HashMap<String, String>(); 

                for (int i = 0; i < fieldHelperPairs.length; i++)
                {
                    int pos = fieldHelperPairs[i].indexOf("=");
                    String fn = fieldHelperPairs[i].substring(0, pos);
                    String an = fieldHelperPairs[i].substring(pos+1);

                    addHelper(fn, an);
                }

            }
        }

        /**
         * Parses the layout and helper pairs first, then switches on packing.
         */
        public Structure(String[] fieldTypes, String[] fieldHelperPairs, boolean packed)
        {
            this(fieldTypes, fieldHelperPairs);
            this.packed = packed;
        }

		/**
		 * Byte width of a scalar or pointer-sized type word. Any word with "*" or "[]" after its
		 * first character counts as one pointer, so STR*, STRUCT[] and HANDLE[] all give the
		 * platform pointer size. STRUCT and ARRAY match nothing and throw, so callers branch on
		 * them before calling this.
		 */
		private int getSimpleTypeLength(String type)
        {
            if (type.equalsIgnoreCase("BYTE") || type.equalsIgnoreCase("CHAR"))
                return 1;
            else if (type.equalsIgnoreCase("WORD") || type.equalsIgnoreCase("WCHAR"))
                return 2;
            else if (type.equalsIgnoreCase("DWORD") || type.equalsIgnoreCase("INT")
                || type.equalsIgnoreCase("BOOL"))
                return 4;
            else if (type.equalsIgnoreCase("INT64"))
                return 8;
            else if (type.equalsIgnoreCase("HANDLE") || type.equalsIgnoreCase("POINTER")
                || type.indexOf("*") > 0 || type.indexOf("[]") > 0)
                return Pointer.getPlatformSize();
            else
                throw new RuntimeException("Unknown type");
        }

		/**
		 * Alignment used to pad this struct's own fields: the largest width among its non-STRUCT
		 * entries. An ARRAY contributes its length modulo the pointer size, so a 20-byte array
		 * gives 4 on an 8-byte platform and a 256-byte array gives 0. If nothing contributed but
		 * entries exist, the pointer size is used; this happens in CERT_PUBLIC_KEY_INFO, whose two
		 * entries are both STRUCT. An empty layout yields 0.
		 */
		private int getAlignment() throws IllegalAccessException, NoSuchFieldException
        {
            int r = 0;
            for (int i = 0; i < this.types.length; i++)
            {
                if (!this.types[i].equalsIgnoreCase("STRUCT"))
                {
                    int l;

                    if (!this.types[i].equalsIgnoreCase("ARRAY"))
                        l = getSimpleTypeLength(this.types[i]);
                    else
                    {
                        // The ARRAY field must already hold its array; a null value throws
                        // NullPointerException at v.length.
                        byte[] v = (byte[])getClass().getField(this.fields[i]).get(this);
                        l = v.length % Pointer.getPlatformSize();
                    }

                    if (l > r)
                        r = l;
                }
            }

            if (r == 0 && this.types.length > 0)
                r = Pointer.getPlatformSize();

            return r;
        }

		/**
		 * Largest per-entry width, used only to size the scratch buffer in serializeInt. A nested
		 * STRUCT contributes its own getAlignment, an ARRAY its full length, and anything else its
		 * simple width. For OSVERSIONINFO the 256-byte array dominates, so the result is 256.
		 */
		private int getMaxAlignment() throws IllegalAccessException, NoSuchFieldException
		{
			int r = 0;
			for (int i = 0; i < this.types.length; i++)
                if (this.types[i].equalsIgnoreCase("STRUCT"))
                {
					Structure v = (Structure)getClass().getField(fields[i]).get(this);
					int l = v.getAlignment();
				    if (l > r)
					    r = l;
                }
                else if (this.types[i].equalsIgnoreCase("ARRAY"))
                {
                    byte[] v = (byte[])getClass().getField(fields[i]).get(this);
                    if (v.length > r)
                        r = v.length;
                }
                else
                {
                    if (this.getSimpleTypeLength(this.types[i]) > r)
                        r = this.getSimpleTypeLength(this.types[i]);
                }
            return r;
		}

		/**
		 * Counts leaf entries. It descends into STRUCT entries and counts each ARRAY, pointer and
		 * counted-array entry once. For OSVERSIONINFO the count is 6, so serializeInt's scratch
		 * buffer is 6 × 256 = 1536 bytes.
		 */
		public int getFieldsCount() throws IllegalAccessException, NoSuchFieldException
		{
			int c = 0;
			for (int i = 0; i < this.types.length; i++)
				if (!this.types[i].equalsIgnoreCase("STRUCT"))
					c++;
				else
				{
					Structure v = (Structure)getClass().getField(fields[i]).get(this);
					c += v.getFieldsCount();
				}
			return c;
		}

		private boolean getPacked()
		{
			return packed;
		}

        /**
         * Sum of the elements' serialized sizes, with nothing added between them; this is the size
         * of the native block a STRUCT[] field points to. A null array gives 0, and a null element
         * throws.
         */
        private static int structuresSize(Structure[] a) throws IllegalAccessException, NoSuchFieldException
        {
            if (a == null)
                return 0;

            int s = 0;
            for (int i = 0; i < a.length; i++)
                s += a[i].getSize();
            return s;
        }

        private static int seek(int len, int alignment, int pos)
        {
            // fields shorter than the alignment are not padded
            if (len != 0 && len < alignment)
                return pos;

            // Otherwise pos rounds up to the next multiple of alignment: seek(8, 8, 5) returns 8,
            // while seek(4, 8, 5) stays at 5 because of the check above. len 0 always rounds, so
            // seek(0, 8, 13) gives 16 as trailing padding. alignment must be positive, or % throws
            // ArithmeticException.
            while ((pos % alignment) != 0)
                pos++;

            return pos;
        }

        /**
         * All writers store val little-endian at pos, lowest byte first, and return the position
         * just past it. With sizeOnly true nothing is stored and only the position advances;
         * getSize measures a struct this way.
         */
        private static int writeByte(byte val, byte[] buf, int pos, boolean sizeOnly)
        {
            if (!sizeOnly)
                buf[pos] = val;
            return pos + 1;
        }

        /**
         * For 0x1234 the bytes written are 34 then 12. The cast to byte keeps only the low 8 bits,
         * so the sign bits from >> do not matter.
         */
        private static int writeShort(short val, byte[] buf, int pos, boolean sizeOnly)
        {
            if (!sizeOnly)
            {
                buf[pos  ] = (byte)((val & 0xFF)        );
                buf[pos+1] = (byte)((val       ) >> 8);
            }
            return pos+2;
        }

        /**
         * Each byte is isolated by shifting it to the top of the int and arithmetic-shifting it
         * back down; the byte cast drops everything above bit 7. For 0x12345678 the bytes written
         * are 78 56 34 12.
         */
        private static int writeInt(int val, byte[] buf, int pos, boolean sizeOnly)
        {
            if (!sizeOnly)
            {
                buf[pos  ] = (byte)((val & 0xFF)          );
                buf[pos+1] = (byte)((val << 0x10) >> 0x18);
                buf[pos+2] = (byte)((val << 0x08) >> 0x18);
                buf[pos+3] = (byte)((val       )       >> 0x18);
            }
            return pos+4;
        }

        /**
         * Same shifting scheme over a long. For 0x0102030405060708 the bytes are 08 07 06 05 04 03
         * 02 01.
         */
        private static int writeInt64(long val, byte[] buf, int pos, boolean sizeOnly)
        {
            if (!sizeOnly)
            {
                buf[pos  ] = (byte)((val & 0xFF)      );
                buf[pos+1] = (byte)((val << 0x30) >> 0x38);
                buf[pos+2] = (byte)((val << 0x28) >> 0x38);
                buf[pos+3] = (byte)((val << 0x20) >> 0x38);
                buf[pos+4] = (byte)((val << 0x18) >> 0x38);
                buf[pos+5] = (byte)((val << 0x10) >> 0x38);
                buf[pos+6] = (byte)((val << 0x08) >> 0x38);
                buf[pos+7] = (byte)((val)       >> 0x38);
            }
            return pos+8;
        }

        /**
         * On a 32-bit platform only the low 4 bytes of val are stored. The return value always
         * advances by the platform pointer size, 4 or 8.
         */
        private static int writePointer(long val, byte[] buf, int pos, boolean sizeOnly)
        {
            byte pl = Pointer.getPlatformSize();
            if (!sizeOnly)
            {
                buf[pos  ] = (byte)((val & 0xFF)      );
                buf[pos+1] = (byte)((val << 0x30) >> 0x38);
                buf[pos+2] = (byte)((val << 0x28) >> 0x38);
                buf[pos+3] = (byte)((val << 0x20) >> 0x38);
                if (X64)
                {
                    buf[pos + 4] = (byte)((val << 0x18) >> 0x38);
                    buf[pos + 5] = (byte)((val << 0x10) >> 0x38);
                    buf[pos + 6] = (byte)((val << 0x08) >> 0x38);
                    buf[pos + 7] = (byte)((val) >> 0x38);
                }
            }
            return pos + pl;
        }

        /**
         * Readers return the value through a one-element array and return the new position, so one
         * call both yields a value and advances pos.
         */
        private static int readByte(byte[] r, byte[] buf, int pos)
        {
            r[0] = buf[pos];
            return pos+1;
        }

        /**
         * Bytes are masked with 0xFF before combining, so they act as unsigned. For bytes 34 12
         * the result is 0x1234; values above 0x7FFF come out negative after the short cast.
         */
        private static int readShort(short[] r, byte[] buf, int pos)
        {
            int v = ((buf[pos+1]&0xFF)<<8);
            r[0] = (short)((buf[pos ]&0xFF) | v);
            return pos+2;
        }

        /**
         * Builds the int from four unsigned bytes, lowest address lowest. Bytes 78 56 34 12 give
         * 0x12345678.
         */
        private static int readInt(int[] r, byte[] buf, int pos)
        {
            int v = ((buf[pos+3]&0xFF)<<0x18) | ((buf[pos+2]&0xFF)<<0x10) | ((buf[pos+1]&0xFF)<<8);
            r[0] = ((buf[pos]&0xFF) | v);
            return pos+4;
        }

        /**
         * Each byte is widened to long before shifting, so shifts of 32 and more land in the high
         * half instead of wrapping within an int.
         */
        private static int readInt64(long[] r, byte[] buf, int pos)
        {
            long v = 
                 (((long)(0xFF&buf[pos+3]))<<0x18) | (((long)(0xFF&buf[pos+2]))<<0x10) | (((long)(0xFF&buf[pos+1]))<<8);
            r[0] = (((long)(0xFF&buf[pos])) | v
                | (((long)(0xFF&buf[pos+7])))<<0x38 | (((long)(0xFF&buf[pos + 6])))<<0x30 
                | (((long)(0xFF&buf[pos+5])))<<0x28 | (((long)(0xFF&buf[pos + 4])))<<0x20);
            return pos + 8;
        }

        /**
         * Reads 8 bytes when X64, otherwise 4 bytes zero-extended to a long. On 32-bit an address
         * with the top bit set therefore stays positive.
         */
        private static int readPointer(long[] r, byte[] buf, int pos)
        {
            byte plt = Pointer.getPlatformSize();
            if (X64)
                r[0] = (((long)(0xFF&buf[pos+3]))<<0x18) | (((long)(0xFF&buf[pos+2]))<<0x10) | (((long)(0xFF&buf[pos + 1]))<<8)
                    | (((long)(0xFF&buf[pos])))
                    | ((((long)(0xFF&buf[pos + 7])))<<0x38 | (((long)(0xFF&buf[pos + 6])))<<0x30 | (((long)(0xFF&buf[pos + 5])))<<0x28
                        | (((long)(0xFF&buf[pos + 4])))<<0x20);
            else
                r[0] = (long)((((long)(0xFF&buf[pos + 3]))<<0x18) | (((long)(0xFF&buf[pos + 2]))<<0x10) | (((long)(0xFF&buf[pos + 1]))<<8)
                    | (((long)(0xFF&buf[pos]))));
            return pos + plt;
        }

        /**
         * Lays out data's fields in a fresh scratch buffer starting at 0, copies the used bytes
         * into buf at offset s, and returns s plus the padded length. A null buf only measures:
         * the call reports the scratch size through BufferTooSmallException. In sizeOnly mode no
         * values or native blocks are produced, but positions advance exactly as in a real write,
         * so the returned length is the same. In a real write, each pointer or array field
         * allocates native memory that is appended to data.pointers.
         */
        private static int serializeInt(Structure data, byte[] buf, int s, boolean sizeOnly)throws IllegalAccessException, NoSuchFieldException, BufferTooSmallException
        {
            String vl = "";
            int pos = 0;

            // In packed mode alignment 1 makes every seek a no-op, because every position is a
            // multiple of 1.
            int alignment = data.getPacked() ? 1 : data.getAlignment();
            int structAlignment = data.getMaxAlignment();
            // Every level of nesting uses its own scratch buffer; a nested call copies its bytes
            // into this one at its position.
            byte[] buffer = new byte[data.getFieldsCount()*structAlignment];

            // size probe: report the needed scratch buffer size
            if (buf == null)
                throw new BufferTooSmallException(buffer.length);

            // Alignment is 0 only for an empty, unpacked layout. Returning here writes nothing and
            // keeps seek from taking % 0.
            if (alignment == 0)
                return s;

            for (int i = 0; i < data.types.length; i++)
            {
                // The layout name must match a public field of the subclass exactly, or
                // NoSuchFieldException is thrown.
                Field field = data.getClass().getField(data.fields[i]);

                if (data.types[i].equalsIgnoreCase("BYTE")
                    || data.types[i].equalsIgnoreCase("CHAR"))
                {
                    // len 1 is shorter than any alignment above 1, so neither seek pads. Single
                    // bytes pack tightly: two CHARs after a DWORD sit at offsets 4 and 5.
                    pos = seek(1, alignment, pos);
                    pos = writeByte(field.getByte(data), buffer, pos, sizeOnly);
                    pos = seek(1, alignment, pos);
                }
                else if (data.types[i].equalsIgnoreCase("ARRAY"))
                {
                    // Every element of the field's existing array is written as a separate byte,
                    // so the array's current length is its length on the wire. No padding goes
                    // before the array, and a null array throws NullPointerException.
                    byte[] a = (byte[])field.get(data);

                    for (int j = 0; j < a.length; j++)
                    {
                        pos = seek(1, alignment, pos);	
                        pos = writeByte(a[j], buffer, pos, sizeOnly);
                        pos = seek(1, alignment, pos);	
                    }
                }
                else if (data.types[i].equalsIgnoreCase("WORD")
                    || data.types[i].equalsIgnoreCase("WCHAR"))
                {
                    pos = seek(2, alignment, pos);
                    short v2 = 0;
                    // A WORD may be declared int or short in Java. An int keeps only its low 16
                    // bits, so 0x12345 writes 0x2345.
                    if (field.getType() == int.class)
                        v2 = (short)field.getInt(data);
                    else
                        v2 = field.getShort(data);
                    pos = writeShort(v2, buffer, pos, sizeOnly);
                    pos = seek(2, alignment, pos);
                }
                else if (data.types[i].equalsIgnoreCase("BOOL"))
                {
                    pos = seek(4, alignment, pos);
                    // BOOL takes 4 bytes and holds 1 or 0.
                    int b = field.getBoolean(data) ? 1 : 0;
                    pos = writeInt(b, buffer, pos, sizeOnly);
                    pos = seek(4, alignment, pos);
                }
                else if (data.types[i].equalsIgnoreCase("DWORD")
                    || data.types[i].equalsIgnoreCase("INT"))
                {
                    pos = seek(4, alignment, pos);
                    int l = 0;
                    // A DWORD held in a long keeps only its low 32 bits.
                    if (field.getType() == long.class)
                        l = (int)field.getLong(data);
                    else
                        l = field.getInt(data);
                    pos = writeInt(l, buffer, pos, sizeOnly);
                    pos = seek(4, alignment, pos);
                }
                else if (data.types[i].equalsIgnoreCase("INT64"))
                {
                    // INT64 always takes 8 bytes; in an 8-aligned struct it starts on a multiple
                    // of 8.
                    pos = seek(8, alignment, pos);
                    long l = field.getLong(data);
                    pos = writeInt64(l, buffer, pos, sizeOnly);
                    pos = seek(8, alignment, pos);
                }
                else if (data.types[i].equalsIgnoreCase("HANDLE") ||
                    data.types[i].equalsIgnoreCase("POINTER"))
                {
                    // HANDLE and POINTER values come from long fields and take the platform
                    // pointer width.
                    pos = seek(Pointer.getPlatformSize(), alignment, pos);
                    long l = field.getLong(data);
                    pos = writePointer(l, buffer, pos, sizeOnly);
                    pos = seek(Pointer.getPlatformSize(), alignment, pos);
                }
                else if (data.types[i].equalsIgnoreCase("STRUCT"))
                {
                    // A nested struct starts at a multiple of its own alignment, unless its whole
                    // size is smaller than that alignment. A recursive call writes it into this
                    // call's scratch buffer at pos, and the returned end already includes the
                    // child's trailing padding. The child field must be non-null, because getSize
                    // is called on it.
                    Structure v2 = (Structure)field.get(data);
                    pos = seek(v2.getSize(), v2.getAlignment(), pos);
                    pos = serializeInt(v2, buffer, pos, sizeOnly);
                }
                else if (data.types[i].equalsIgnoreCase("STRUCT[]") ||
						 data.types[i].equalsIgnoreCase("HANDLE[]") ||
						 data.types[i].equalsIgnoreCase("POINTER[]"))
                {
                    // Counted arrays are not inlined. Their elements go into a separate native
                    // block, and only the block's address takes a pointer-sized slot here. The
                    // element count is a separate field that this code never sets, so callers must
                    // keep it equal to the array length themselves.
                    Pointer ptr = null;

                    long l = 0;
                    if (!data.types[i].equalsIgnoreCase("STRUCT[]"))
                    {
                        if (!sizeOnly)
                        {
                            long[] v2 = (long[])field.get(data);

                            if (v2 != null)
                            {
                                // Each handle takes one pointer width, so three handles on x64
                                // make a 24-byte block.
                                byte[] b = new byte[v2.length * Pointer.getPlatformSize()];
                                int l2 = 0;

                                for (int j = 0; j < v2.length; j++)
                                    l2 = writePointer(v2[j], b, l2, sizeOnly);

                                ptr = Pointer.getInstance(b);
                                // Registered so that free() releases the block; the block must
                                // outlive any native call that reads this struct.
                                data.pointers.add(ptr);
                            }
                        }
                    }
                    else
                    {
                        Structure[] v2 = (Structure[])field.get(data);
					
                        if (!sizeOnly && v2 != null)
                        {
                            // Elements are serialized back to back with no gap. Each element's own
                            // serializeInt result already includes its trailing padding, so the
                            // next element starts at an aligned offset.
                            byte[] b = new byte[structuresSize(v2)];
                            int l2 = 0;

                            for (int j = 0; j < v2.length; j++)
                                l2 = serialize(v2[j], b, l2);

                            ptr = Pointer.getInstance(b);
                            data.pointers.add(ptr);
                        }
                    }

                    pos = seek(Pointer.getPlatformSize(), alignment, pos);
                    // A null array, or any sizeOnly pass, stores a zero address.
                    l = ptr != null ? ptr.getValue() : 0;
                    pos = writePointer(l, buffer, pos, sizeOnly);
                    pos = seek(Pointer.getPlatformSize(), alignment, pos);											
                }
                else if (data.types[i].indexOf("*") > 0)
                {
                    Pointer ptr = null;

                    if (!sizeOnly)
                    {
                        if (data.types[i].equalsIgnoreCase("STRUCT*"))
                        {
                            Structure v2 = (Structure)field.get(data);
                            if (v2 != null)
                            {
                                try 
                                {
                                    // STRUCT* reuses the child's getPointer, which re-serializes
                                    // the child into its own selfPtr and frees the child's earlier
                                    // one. If that throws, the exception is dropped and a zero
                                    // address is written.
                                    ptr = v2.getPointer();
                                }
                                catch (Exception ex)
                                {

                                }
                            }
                        }
                        else if (data.types[i].equalsIgnoreCase("BYTE*"))
                        {
                            byte[] v2 = (byte[])field.get(data);
                            if (v2 != null)
                                ptr = Pointer.getInstance(v2);
                        }
                        else if (data.types[i].equalsIgnoreCase("STR*"))
                        {
                            // STR* sends the string as single-byte characters and WSTR* (below) as
                            // wide characters. A null String leaves ptr null, so the slot gets
                            // address 0.
                            vl = (String)field.get(data);
                            if (vl != null)
                                ptr = Pointer.getInstance(vl, false);	// ANSI string
                        }
                        else if (data.types[i].equalsIgnoreCase("WSTR*"))
                        {
                            vl = (String)field.get(data);
                            if (vl != null)
                                ptr = Pointer.getInstance(vl, true);	// Wide-char string
                        }

                        // Only the blocks built above are tracked. Any other type word containing
                        // "*" gets no block and address 0.
                        if (ptr != null)
                            data.pointers.add(ptr);
                    }

                    pos = seek(Pointer.getPlatformSize(), alignment, pos);	
                    long l = ptr != null ? ptr.getValue() : 0;
                    pos = writePointer(l, buffer, pos, sizeOnly);
                    pos = seek(Pointer.getPlatformSize(), alignment, pos);											
                }
            }

            // Only the pos bytes actually laid out are copied, so buf needs at least s + pos
            // bytes. getSize reports that figure, and serialize() allocates exactly that much.
            System.arraycopy(buffer, 0, buf, s, pos);
            // Trailing padding counts in the returned size but is not copied, so those bytes keep
            // whatever buf held (zero in a fresh array). For INT64 then DWORD with alignment 8, 12
            // bytes are copied and 16 are returned.
            pos = seek(0, alignment, pos);

            return s + pos;
        }


		// ---

		private int getFieldLengthByHelper(String fieldName)throws IllegalAccessException, NoSuchFieldException 
		{
			// Reads the count field paired with fieldName as an int, so that field must be a
			// public int. It throws RuntimeException when the struct was built without helper
			// pairs, or when fieldName has no pair. As a result, every STRUCT[], HANDLE[],
			// POINTER[] or BYTE* field reached by deserialize needs a pair.
			if (helpers == null)
			    throw new RuntimeException("Internal error: helpers hash-map is not initialized");

			String helperName = helpers.get(fieldName);
			if (helperName == null)
			    throw new RuntimeException("Internal error: helper not found");

			Field field = getClass().getField(helperName);
			return field.getInt(this);
		}

		private void addHelper(String fieldName, String helperFieldName)
		{
			// helpers must already exist; only the pair-taking constructor calls this, right after
			// creating the map.
			helpers.put(fieldName, helperFieldName);
		}


		// ---

		public Pointer getPointer() throws IllegalAccessException, NoSuchFieldException, BufferTooSmallException 
        {
            // Every call serializes the current field values into a new native block owned by this
            // struct, after freeing the previous selfPtr. An address handed out by an earlier call
            // must no longer be used. Blocks created for pointer fields keep piling up in pointers
            // until free().
            if (selfPtr != null)
                selfPtr.free();
            selfPtr = Pointer.getInstance(serialize());
            return selfPtr;
        }

        /**
         * Like getPointer, but zero-pads the bytes up to minSize when the struct is shorter. A
         * 6-byte struct with minSize 16 gets 10 trailing zeros; a minSize no larger than the
         * struct has no effect.
         */
        public Pointer getPointer(int minSize) throws IllegalAccessException, NoSuchFieldException, BufferTooSmallException 
        {
            if (selfPtr != null)
                selfPtr.free();
            byte[] b = serialize();
            selfPtr = Pointer.getInstance(minSize > b.length ? copyOf(b, minSize) : b);
            return selfPtr;
        }

		/**
		 * Builds a new selfPtr and returns its raw address. The address stays valid only until the
		 * next getPointer call or free().
		 */
		public long getPointerValue() throws IllegalAccessException, NoSuchFieldException, BufferTooSmallException 
        {
            return getPointer().getValue();
        }
		
		/**
		 * Measures the serialized length in two passes. The first passes a null buffer, so
		 * serializeInt throws BufferTooSmallException carrying the scratch size. The second runs
		 * in sizeOnly mode into a buffer of that size and returns the padded end position. Any
		 * BufferTooSmallException from the second pass becomes a RuntimeException.
		 */
		public int getSize() throws IllegalAccessException, NoSuchFieldException 
        {
            try 
            {
                serializeInt(this, null, 0, true);
            }
            catch (BufferTooSmallException ex)
            {
                byte[] b = new byte[ex.getNeededSize()];
                try
                {
                    return serializeInt(this, b, 0, true);
                }
                catch (BufferTooSmallException ex2)
                {
                    throw new RuntimeException("Internal error");
                }
            }
            return 0;
        }

		// ---

        public static int sizeOf(Class cls)
        {
            // Instantiates cls through its public no-argument constructor and measures that
            // default instance, so ARRAY fields count with the lengths the constructor allocates.
            // Any failure, such as a class without such a constructor, yields 0 instead of an
            // exception.
            try
            {
                Structure s = (Structure)cls.newInstance();
                return s.getSize();
            }
            catch (Exception ex)
            {
                return 0;
            }
        }

		// ---

        public static int deserialize(Structure data, byte[] buf, int s) throws IllegalAccessException, InstantiationException, NoSuchFieldException 
        {
            // Reads data's fields from buf starting at s, using the same alignment and seek
            // sequence as serializeInt, and returns the end position rounded up by trailing
            // padding. The first pass fills scalar, ARRAY, nested STRUCT, STR*, WSTR* and STRUCT*
            // fields. The addresses of STRUCT[], HANDLE[], POINTER[] and BYTE* fields are queued
            // in pts and resolved in a second pass, once every count field has been read,
            // including counts declared after their array.
            int alignment;
            int pos;
            java.util.ArrayList<Long> pts = new java.util.ArrayList<Long>();

            // Must match the alignment used to serialize, or every later field is read at the
            // wrong offset.
            alignment = data.getPacked() ? 1 : data.getAlignment();

            pos = s;
            for (int i = 0; i < data.types.length; i++)
            {
                Field field = data.getClass().getField(data.fields[i]);

                if (data.types[i].equalsIgnoreCase("BYTE")
                    || data.types[i].equalsIgnoreCase("CHAR"))
                {
                    byte[] v = new byte[1];
                    pos = seek(1, alignment, pos);
                    pos = readByte(v, buf, pos);
                    pos = seek(1, alignment, pos);
                    field.setByte(data, v[0]);
                }
                else if (data.types[i].equalsIgnoreCase("ARRAY"))
                {
                    // ARRAY fills the field's existing array in place, and its current length
                    // decides how many bytes are read. The array must therefore be allocated
                    // beforehand, as the OSVERSIONINFO and GUID constructors do.
                    byte[] v = (byte[])field.get(data);
                    byte[] b = new byte[1];

                    for (int j = 0; j < v.length; j++)
                    {
                        pos = seek(1, alignment, pos);	
                        pos = readByte(b, buf, pos);
                        pos = seek(1, alignment, pos);
                        v[j] = b[0];
                    }

                    field.set(data, v);
                }	
                else if (data.types[i].equalsIgnoreCase("WORD")
                    || data.types[i].equalsIgnoreCase("WCHAR"))
                {
                    short[] v = new short[1];
                    pos = seek(2, alignment, pos);
                    pos = readShort(v, buf, pos);
                    pos = seek(2, alignment, pos);
                    // A WORD stored into an int field is sign-extended from the short, so bytes FF
                    // FF give -1, not 65535.
                    if (field.getType() == int.class)
                        field.setInt(data, v[0]);
                    else
                        field.setShort(data, v[0]);
                }
                else if (data.types[i].equalsIgnoreCase("BOOL"))
                {
                    int[] v = new int[1];
                    pos = seek(4, alignment, pos);
                    pos = readInt(v, buf, pos);
                    pos = seek(4, alignment, pos);
                    // BOOL is true only for a positive 32-bit value; a value with the top bit set
                    // reads as negative, and so as false.
                    field.setBoolean(data, v[0] > 0);
                }
                else if (data.types[i].equalsIgnoreCase("DWORD")
                    || data.types[i].equalsIgnoreCase("INT"))
                {
                    int[] v = new int[1];
                    pos = seek(4, alignment, pos);
                    pos = readInt(v, buf, pos);
                    pos = seek(4, alignment, pos);
                    // A DWORD stored into a long is sign-extended from the int, so bytes FF FF FF
                    // FF give -1.
                    if (field.getType() == long.class)
                        field.setLong(data, v[0]);
                    else
                        field.setInt(data, v[0]);
                }
                else if (data.types[i].equalsIgnoreCase("INT64"))
                {
                    long[] v = new long[1];
                    pos = seek(8, alignment, pos);
                    pos = readInt64(v, buf, pos);
                    pos = seek(8, alignment, pos);
                    field.setLong(data, v[0]);
                }
                else if (data.types[i].equalsIgnoreCase("HANDLE")
                    || data.types[i].equalsIgnoreCase("POINTER"))
                {
                    long[] v = new long[1];
                    pos = seek(Pointer.getPlatformSize(), alignment, pos);	
                    pos = readPointer(v, buf, pos);
                    pos = seek(Pointer.getPlatformSize(), alignment, pos);

                    field.setLong(data, v[0]);
                }
                else if (data.types[i].equalsIgnoreCase("STRUCT"))
                {
                    // The nested instance must already exist. Its current size and alignment
                    // choose the start offset, and it is filled in place.
                    Structure v = (Structure)field.get(data);
                    pos = seek(v.getSize(), v.getAlignment(), pos);
                    pos = deserialize(v, buf, pos);
                    field.set(data, v);
                }
                else if (data.types[i].equalsIgnoreCase("STRUCT[]") ||
					     data.types[i].equalsIgnoreCase("HANDLE[]") ||
					     data.types[i].equalsIgnoreCase("POINTER[]"))
                {
                    // Only the address is read now; the count that sizes the block may not have
                    // been read yet.
                    long[] pt = new long[1];
                    pos = seek(Pointer.getPlatformSize(), alignment, pos);	
                    pos = readPointer(pt, buf, pos);
                    pos = seek(Pointer.getPlatformSize(), alignment, pos);// We will fill it later						
                    pts.add(pt[0]);
                }
                else if (data.types[i].indexOf("*") > 0)
                {
                    long[] pt = new long[1];
                    pos = seek(Pointer.getPlatformSize(), alignment, pos);	
                    pos = readPointer(pt, buf, pos);
                    pos = seek(Pointer.getPlatformSize(), alignment, pos);

                    if (data.types[i].equalsIgnoreCase("STRUCT*"))
                    {						
                        // The child object must exist. Its getSize gives the number of bytes
                        // copied from the address, and the copy is parsed from offset 0.
                        Structure v = (Structure)field.get(data);
                        deserialize(v, Pointer.getInstance(pt[0], v.getSize()).getContent(), 0);
                    }
                    else if (data.types[i].equalsIgnoreCase("STR*"))
                    {
                        // Strings are read straight from the address: false selects single-byte
                        // characters and true wide characters, the same flag serialization used.
                        field.set(data, Pointer.getInstance(pt[0]).getContentAsString(false));
                    }
                    else if (data.types[i].equalsIgnoreCase("WSTR*"))
                    {
                        field.set(data, Pointer.getInstance(pt[0]).getContentAsString(true));
                    }
                    else if (data.types[i].equalsIgnoreCase("BYTE*"))
                    {
                        // A BYTE* block is sized by a count field, so it is queued like the
                        // arrays.
                        pts.add(pt[0]);
                    }
                }
            }
            pos = seek(0, alignment, pos);

            // Now parse the arrays
            int j = 0;
            // Walks types in the same order and takes an address from pts for exactly the type
            // words the first pass queued (STRUCT[], HANDLE[] or POINTER[], and BYTE*). The j-th
            // queued address therefore belongs to the j-th such field.
            for (int i = 0; i < data.types.length; i++)
            {
                Field field = data.getClass().getField(data.fields[i]);

                if (data.types[i].equalsIgnoreCase("STRUCT[]"))
                {
                    long pt = pts.get(j++);
                    // The element class comes from the Java field's declared array type, so it
                    // must be a concrete Structure with a public no-argument constructor.
                    Class cls = field.getType().getComponentType();
                    Structure v = (Structure)cls.newInstance();
                    // The helper value times the element size is the length of the native region to copy.
                    byte[] b = Pointer.getInstance(pt, data.getFieldLengthByHelper(data.fields[i]) * v.getSize()).getContent();
                    // With cExtension 3 and an element size of 24, 72 bytes are fetched and 72 /
                    // 24 = 3 elements are created. A count of 0 gives an empty array.
                    Structure [] a = (Structure [])Array.newInstance(cls, b.length / v.getSize());
                    int p = 0;
                                    
                    for (int k = 0; k < a.length; k++)
                    {
                        a[k] = (Structure)cls.newInstance();
                        // Elements are parsed back to back from the copied block; each starts
                        // where the previous one's returned end left off.
                        p = deserialize(a[k], b, p);
                    }

                    field.set(data, a);
                }
                else if (data.types[i].equalsIgnoreCase("HANDLE[]") ||
						 data.types[i].equalsIgnoreCase("POINTER[]"))
                {
                    long pt = pts.get(j++);
                    // Reads count × pointer-width bytes, so 2 handles on x64 read 16 bytes. Each
                    // entry is decoded with readPointer into the long[] field.
                    Pointer p = Pointer.getInstance(pt, data.getFieldLengthByHelper(data.fields[i]) * Pointer.getPlatformSize());

                    long[] d = new long[1];
                    byte[] b = p.getContent();
                    long[] a = new long[b.length / Pointer.getPlatformSize()];
                    int d2 = 0;

                    for (int k = 0; k < a.length; k++)
                    {
                        d2 = readPointer(d, b, d2);
                        a[k] = d[0];
                    }

                    field.set(data, a);
                }
                else if (data.types[i].equalsIgnoreCase("BYTE*"))
                {
                    long pt = pts.get(j++);
                    // Copies exactly the count-field number of bytes from the address into a new
                    // byte[].
                    field.set(data, Pointer.getInstance(pt, data.getFieldLengthByHelper(data.fields[i])).getContent());
                }
            }

            return pos;
        }

        public void deserialize() throws IllegalAccessException, InstantiationException, NoSuchFieldException 
        {
            // Re-reads this struct from its own selfPtr, so values that native code wrote into the
            // block returned by getPointer appear in the fields.
            if (selfPtr == null)
                throw new IllegalStateException("No internal pointer initialized");

            deserialize(this, selfPtr.getContent(), 0);
        }

        public void deserialize(Pointer source) throws IllegalAccessException, InstantiationException, NoSuchFieldException 
        {
            // Parses source first, then adopts it as selfPtr. Any other previous selfPtr is freed,
            // and source.clone() adds a native reference and returns the same object. Passing the
            // current selfPtr only re-reads it.
            deserialize(this, source.getContent(), 0);

            if (selfPtr != source)
            {
                if (selfPtr != null)
                    selfPtr.free();
                selfPtr = source.clone();
            }
        }

        public void deserialize(byte[] content) throws IllegalAccessException, InstantiationException, NoSuchFieldException 
        {
            deserialize(this, content, 0);
        }

        public void deserialize(long pointerValue, int size) throws IllegalAccessException, InstantiationException, NoSuchFieldException 
        {
            // Wraps the raw address with the given length and continues as deserialize(Pointer),
            // so the new wrapper becomes selfPtr.
            deserialize(Pointer.getInstance(pointerValue, size));
        }

		// ---

        public static int serialize(Structure data, byte[] buf, int s)throws IllegalAccessException, NoSuchFieldException, BufferTooSmallException
        {
            // Real write without size probing: buf must hold s plus this struct's getSize bytes.
            return serializeInt(data, buf, s, false);
        }
		
        public byte[] serialize()throws IllegalAccessException, NoSuchFieldException, BufferTooSmallException
        {
            // getSize runs a measuring pass first; the native blocks for pointer fields are
            // allocated only in the second, real pass.
            byte[] r = new byte[this.getSize()];
            serialize(this, r, 0);
            return r;
        }

        public void free() 
        {
            // Releases everything this struct allocated, once. The order is: inline children, then
            // the blocks collected in pointers, then selfPtr.
            if (freed)
                return;

            try 
            {
                // Only inline STRUCT children are freed from here. STRUCT* and STRUCT[] children
                // are separate objects that release their own selfPtr when they are freed. Any
                // exception in this loop, such as a null child, is swallowed so that the pointer
                // cleanup below still runs.
                for (int i = 0; i < this.types.length; i++)
                {
                    if (this.types[i].equalsIgnoreCase("STRUCT"))
                    {
                        Structure v = (Structure)this.getClass().getField(this.fields[i]).get(this);
                        v.free();
                    }
                }
            }
            catch (Exception ex) 
            {
                
            }

            for (int i = 0; i < pointers.size(); i++)
                pointers.get(i).free();

            pointers.clear();
            // With the layout cleared, any later serialize, deserialize or getSize on this
            // instance throws NullPointerException when it reads types.
            fields = null;
            types = null;
            helpers = null;

            if (selfPtr != null)
                selfPtr.free();

            freed = true;
        }

		/**
		 * Garbage collection calls free as a fallback. Because of the freed check, this does
		 * nothing if free() was already called.
		 */
		@Override
		public void finalize() throws Throwable
        {
            try 
            {
                free();
            }
            finally
            {
                super.finalize();
            }
        }
    }

    /**
     * Five DWORDs followed by an inline 256-byte array. Alignment is 4, because 256 modulo the
     * pointer size is 0, so the struct is 20 + 256 = 276 bytes. The constructor must allocate the
     * array, because ARRAY takes its length from the existing array.
     */
    public static class OSVERSIONINFO extends Structure
    {
        public OSVERSIONINFO()
        {
            super(new String[]
                {
                    "DWORD dwOSVersionInfoSize",
                    "DWORD dwMajorVersion",
                    "DWORD dwMinorVersion",
                    "DWORD dwBuildNumber",
                    "DWORD dwPlatformId",
                    "ARRAY szCSDVersion"
                });
            this.szCSDVersion = new byte[256];
        }

        public int dwOSVersionInfoSize;
        public int dwMajorVersion;
        public int dwMinorVersion;
        public int dwBuildNumber;
        public int dwPlatformId;
        public byte[] szCSDVersion;
    }

    /**
     * On x64 the layout is cbSize at 0, the provider string's address at 8, two DWORDs at 16 and
     * 20, a 16-byte inline CRYPT_DATA_BLOB at 24, and two more DWORDs, 48 bytes in total. The
     * inline blob is created here because serialization reads its size.
     */
    public static class CERT_PHYSICAL_STORE_INFO extends Structure
    {
        public CERT_PHYSICAL_STORE_INFO()
        {
            super(new String[]
                {
                    "DWORD cbSize",
                    "STR* pszOpenStoreProvider",
                    "DWORD dwOpenEncodingType",
                    "DWORD dwOpenFlags",
                    "STRUCT OpenParameters",
                    "DWORD dwFlags",
                    "DWORD dwPriority"
                });
            OpenParameters = new CRYPT_DATA_BLOB();
            // Preset so the field is non-null; a null String would be sent as a zero address.
            pszOpenStoreProvider = "";
        }

        public int cbSize;
        public String pszOpenStoreProvider;
        public int dwOpenEncodingType;
        public int dwOpenFlags;
        public CRYPT_DATA_BLOB OpenParameters;
        public int dwFlags;
        public int dwPriority;
    }

    /**
     * A single DWORD, 4 bytes. Instances of it are the type of the pStoreInfo parameter in both
     * enumeration callbacks further down.
     */
    public static class CERT_SYSTEM_STORE_INFO extends Structure
    {
        public CERT_SYSTEM_STORE_INFO()
        {
            super(new String[]
                {
                    "DWORD cbSize"
                });
        }

        public int cbSize;
    }

    /**
     * These subclasses add no fields, so each one serializes exactly like CRYPTOAPI_BLOB.
     */
    public static class CRYPT_DATA_BLOB extends CRYPTOAPI_BLOB { }
    public static class CRL_BLOB extends CRYPTOAPI_BLOB { }
    public static class CERT_BLOB extends CRYPTOAPI_BLOB { }
    public static class CERT_RDN_VALUE_BLOB extends CRYPTOAPI_BLOB { }
    public static class CRYPT_HASH_BLOB extends CRYPTOAPI_BLOB { }
    public static class CRYPT_DIGEST_BLOB extends CRYPTOAPI_BLOB { }
    public static class CRYPT_DER_BLOB extends CRYPTOAPI_BLOB { }
    public static class CERT_NAME_BLOB extends CRYPTOAPI_BLOB { }
    public static class DATA_BLOB extends CRYPTOAPI_BLOB { }
    public static class CRYPT_OBJID_BLOB extends CRYPTOAPI_BLOB { }
    public static class CRYPT_ATTR_BLOB extends CRYPTOAPI_BLOB { }
    public static class CRYPT_UINT_BLOB extends CRYPTOAPI_BLOB { }
    public static class CRYPT_INTEGER_BLOB extends CRYPTOAPI_BLOB { }

    /**
     * A count and a byte pointer. On x64, cbData sits at 0 followed by 4 bytes of padding, and the
     * address at 8, 16 bytes in all; on 32-bit it is 8 bytes. The helper pair makes deserialize
     * copy cbData bytes into pbData. Serialization writes cbData as set and sends all of pbData,
     * so the two must be kept consistent.
     */
    public static class CRYPTOAPI_BLOB extends Structure
    {
        public CRYPTOAPI_BLOB()
        {
            super(new String[]
                {
                    "DWORD cbData",
                    "BYTE* pbData"
                },
                new String[]
                {
                    "pbData=cbData"
                });
        }

        public int cbData;
        public byte[] pbData;
    }

    /**
     * Like CRYPTOAPI_BLOB plus cUnusedBits. On x64: 0–4, pointer at 8–16, DWORD at 16–20, trailing
     * padding to 24. On 32-bit the total is 12 bytes.
     */
    public static class CRYPT_BIT_BLOB extends Structure
    {
        public CRYPT_BIT_BLOB()
        {
            super(new String[]
                {
                    "DWORD cbData",
                    "BYTE* pbData",
                    "DWORD cUnusedBits"
                },
                new String[]
                {
                    "pbData=cbData"
                });
        }

        public int cbData;
        public byte[] pbData;
        public int cUnusedBits;
    }

    /**
     * Both entries are STRUCT, so getAlignment falls back to the pointer size. Both children are
     * created here because serialization needs them non-null.
     */
    public static class CERT_PUBLIC_KEY_INFO extends Structure
    {
        public CERT_PUBLIC_KEY_INFO()
        {
            super(new String[]
                {
                    "STRUCT Algorithm",
                    "STRUCT PublicKey"
                });
            this.Algorithm = new CRYPT_ALGORITHM_IDENTIFIER();
            this.PublicKey = new CRYPT_BIT_BLOB();
        }

        public CRYPT_ALGORITHM_IDENTIFIER Algorithm;
        public CRYPT_BIT_BLOB PublicKey;
    }

    /**
     * The inline Parameters blob is created and pszObjId is preset, so neither is null when
     * serialized.
     */
    public static class CRYPT_ALGORITHM_IDENTIFIER extends Structure
    {
        public CRYPT_ALGORITHM_IDENTIFIER()
        {
            super(new String[]
                {
                    "STR* pszObjId",
                    "STRUCT Parameters"
                });
            this.Parameters = new CRYPT_OBJID_BLOB();
            this.pszObjId = "";
        }

        public String pszObjId;
        public CRYPT_OBJID_BLOB Parameters;
    }

    /**
     * On x64: address 0–8, BOOL 8–12, then the 16-byte blob aligned up to 16, 32 bytes total. On
     * 32-bit: 4, 4–8, then the blob at 8–16, 16 bytes total.
     */
    public static class CERT_EXTENSION extends Structure
    {
        public CERT_EXTENSION()
        {
            super(new String[]
                {
                    "STR* pszObjId",
                    "BOOL fCritical",
                    "STRUCT Value"
                });
            this.Value = new CRYPT_OBJID_BLOB();
            this.fCritical = false;
            this.pszObjId = "";
        }

        public String pszObjId;
        public boolean fCritical;
        public CRYPT_OBJID_BLOB Value;
    }

    /**
     * Two DWORDs, 8 bytes with alignment 4.
     */
    public static class FILETIME extends Structure
    {
        public FILETIME()
        {
            super(new String[]
                {
                    "DWORD dwLowDateTime",
                    "DWORD dwHighDateTime"
                });
        }

        public int dwLowDateTime;
        public int dwHighDateTime;
    }

    /**
     * Every entry up to cExtension is inline. Only rgExtension is reached through an address, and
     * it is resolved with cExtension after the whole struct has been read. All inline children are
     * created here because serialization dereferences them; rgExtension starts null and is then
     * sent as address 0.
     */
    public static class CERT_INFO extends Structure
    {
        public CERT_INFO()
        {
            super(new String[]
                {
                    "DWORD dwVersion",
                    "STRUCT SerialNumber",
                    "STRUCT SignatureAlgorithm",
                    "STRUCT Issuer",
                    "STRUCT NotBefore",
                    "STRUCT NotAfter",
                    "STRUCT Subject",
                    "STRUCT SubjectPublicKeyInfo",
                    "STRUCT IssuerUniqueId",
                    "STRUCT SubjectUniqueId",
                    "DWORD cExtension",
                    "STRUCT[] rgExtension"
                },
                new String[]
                {
                    "rgExtension=cExtension"
                });
            this.SerialNumber = new CRYPT_INTEGER_BLOB();
            this.SignatureAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
            this.Issuer = new CERT_NAME_BLOB();
            this.NotBefore = new FILETIME();
            this.NotAfter = new FILETIME();
            this.Subject = new CERT_NAME_BLOB();
            this.SubjectPublicKeyInfo = new CERT_PUBLIC_KEY_INFO();
            this.IssuerUniqueId = new CRYPT_BIT_BLOB();
            this.SubjectUniqueId = new CRYPT_BIT_BLOB();
        }

        public int dwVersion;
        public CRYPT_INTEGER_BLOB SerialNumber;
        public CRYPT_ALGORITHM_IDENTIFIER SignatureAlgorithm;
        public CERT_NAME_BLOB Issuer;
        public FILETIME NotBefore;
        public FILETIME NotAfter;
        public CERT_NAME_BLOB Subject;
        public CERT_PUBLIC_KEY_INFO SubjectPublicKeyInfo;
        public CRYPT_BIT_BLOB IssuerUniqueId;
        public CRYPT_BIT_BLOB SubjectUniqueId;
        public int cExtension;
        public CERT_EXTENSION[] rgExtension;
    }

    /**
     * Two counted arrays, resolved in the order listed, each by its own count field. rgCRLEntry
     * and rgExtension start null, so serializing a fresh instance writes zero addresses for both.
     */
    public static class CRL_INFO extends Structure
    {
        public CRL_INFO()
        {
            super(new String[]
                {
                    "DWORD dwVersion",
                    "STRUCT SignatureAlgorithm",
                    "STRUCT Issuer",
                    "STRUCT ThisUpdate",
                    "STRUCT NextUpdate",
                    "DWORD cCRLEntry",
                    "STRUCT[] rgCRLEntry",
                    "DWORD cExtension",
                    "STRUCT[] rgExtension"
                },
                new String[]
                {
                    "rgCRLEntry=cCRLEntry",
                    "rgExtension=cExtension"
                });
            this.SignatureAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
            this.Issuer = new CERT_NAME_BLOB();
            this.ThisUpdate = new FILETIME();
            this.NextUpdate = new FILETIME();
        }

        public int dwVersion;
        public CRYPT_ALGORITHM_IDENTIFIER SignatureAlgorithm;
        public CERT_NAME_BLOB Issuer;
        public FILETIME ThisUpdate;
        public FILETIME NextUpdate;
        public int cCRLEntry;
        public CRL_ENTRY[] rgCRLEntry;
        public int cExtension;
        public CERT_EXTENSION[] rgExtension;
    }

    /**
     * Element type of CRL_INFO.rgCRLEntry. Each element resolves its own counted extension array
     * during its own deserialize call, while CRL_INFO processes its entry block.
     */
    public static class CRL_ENTRY extends Structure
    {
        public CRL_ENTRY()
        {
            super(new String[]
                {
                    "STRUCT SerialNumber",
                    "STRUCT RevocationDate",
                    "DWORD cExtension",
                    "STRUCT[] rgExtension"
                },
                new String[]
                {
                    "rgExtension=cExtension"
                });
            this.SerialNumber = new CRYPT_INTEGER_BLOB();
            this.RevocationDate = new FILETIME();
        }

        public CRYPT_INTEGER_BLOB SerialNumber;
        public FILETIME RevocationDate;
        public int cExtension;
        public CERT_EXTENSION[] rgExtension;
    }

    /**
     * POINTER[] is kept as raw long addresses, so deserialization yields cUsageIdentifier
     * addresses, not strings.
     */
    public static class CTL_USAGE extends Structure
    {
        public CTL_USAGE()
        {
            super(new String[]
                {
                    "DWORD cUsageIdentifier",
                    "POINTER[] rgpszUsageIdentifier"
                },
                new String[]
                {
                    "rgpszUsageIdentifier=cUsageIdentifier"
                });
        }

        public int cUsageIdentifier;
        public long[] rgpszUsageIdentifier;
    }

    /**
     * Adds nothing, so it has the same layout as CTL_USAGE.
     */
    public static class CERT_ENHKEY_USAGE extends CTL_USAGE { }

    /**
     * Two inline blobs, both created here so that serialization can measure them.
     */
    public static class CERT_ISSUER_SERIAL_NUMBER extends Structure
    {
        public CERT_ISSUER_SERIAL_NUMBER()
        {
            super(new String[]
                {
                    "STRUCT Issuer",
                    "STRUCT SerialNumber"
                });
            this.Issuer = new CERT_NAME_BLOB();
            this.SerialNumber = new CRYPT_INTEGER_BLOB();
        }

        public CERT_NAME_BLOB Issuer;
        public CRYPT_INTEGER_BLOB SerialNumber;
    }

    /**
     * rgRDNAttr is resolved from cRDNAttr in the second deserialization pass; each element carries
     * its own string pointer and inline blob.
     */
    public static class CERT_RDN extends Structure
    {
        public CERT_RDN()
        {
            super(new String[]
                {
                    "DWORD cRDNAttr",
                    "STRUCT[] rgRDNAttr"
                },
                new String[]
                {
                    "rgRDNAttr=cRDNAttr"
                });
        }

        public int cRDNAttr;
        public CERT_RDN_ATTR[] rgRDNAttr;
    }

    /**
     * pszObjId is preset and Value is created so that neither is null when serialized.
     */
    public static class CERT_RDN_ATTR extends Structure
    {
        public CERT_RDN_ATTR()
        {
            super(new String[]
                {"STR* pszObjId",
                    "DWORD dwValueType",
                    "STRUCT Value"
                });
            this.Value = new CERT_RDN_VALUE_BLOB();
            this.pszObjId = "";
        }

        public String pszObjId;
        public int dwValueType;
        public CERT_RDN_VALUE_BLOB Value;
    }

    /**
     * pbCertEncoded is sized by cbCertEncoded, which is declared after it; the second
     * deserialization pass is what lets this order work. pCertInfo is a STRUCT*: serialization
     * sends the child's own native copy, and deserialization reads a CERT_INFO-sized block from
     * the stored address into the existing child.
     */
    public static class CERT_CONTEXT extends Structure
    {
        public CERT_CONTEXT()
        {
            super(new String[]
                {
                    "DWORD dwCertEncodingType",
                    "BYTE* pbCertEncoded",
                    "DWORD cbCertEncoded",
                    "STRUCT* pCertInfo",
                    "HANDLE hCertStore"
                },
                new String[]
                {
                    "pbCertEncoded=cbCertEncoded"
                });
            this.pCertInfo = new CERT_INFO();
        }

        public int dwCertEncodingType;
        public byte[] pbCertEncoded;
        public int cbCertEncoded;
        public CERT_INFO pCertInfo;
        public long hCertStore;
    }

    /**
     * Same shape as CERT_CONTEXT, with a CRL_INFO behind the STRUCT* entry.
     */
    public static class CRL_CONTEXT extends Structure
    {
        public CRL_CONTEXT()
        {
            super(new String[]
                {
                    "DWORD dwCertEncodingType",
                    "BYTE* pbCrlEncoded",
                    "DWORD cbCrlEncoded",
                    "STRUCT* pCrlInfo",
                    "HANDLE hCertStore"
                },
                new String[]
                {
                    "pbCrlEncoded=cbCrlEncoded"
                });
            this.pCrlInfo = new CRL_INFO();
        }

        public int dwCertEncodingType;
        public byte[] pbCrlEncoded;
        public int cbCrlEncoded;
        public CRL_INFO pCrlInfo;
        public long hCertStore;
    }

    /**
     * pSigningCert is a STRUCT*, so serializing this struct re-serializes the CERT_CONTEXT child,
     * and with it that child's CERT_INFO, into fresh native blocks. The certificate and CRL lists
     * are arrays of raw addresses, and the two attribute lists are STRUCT[] blocks, each paired
     * with its count.
     */
    public static class CRYPT_SIGN_MESSAGE_PARA extends Structure
    {
        public CRYPT_SIGN_MESSAGE_PARA()
        {
            super(new String[]
                {
                    "DWORD cbSize",
                    "DWORD dwMsgEncodingType",
                    "STRUCT* pSigningCert",
                    "STRUCT HashAlgorithm",
                    "POINTER pvHashAuxInfo",
                    "DWORD cMsgCert",
                    "POINTER[] rgpMsgCert",
                    "DWORD cMsgCrl",
                    "POINTER[] rgpMsgCrl",
                    "DWORD cAuthAttr",
                    "STRUCT[] rgAuthAttr",
                    "DWORD cUnauthAttr",
                    "STRUCT[] rgUnauthAttr",
                    "DWORD dwFlags",
                    "DWORD dwInnerContentType",
                    "STRUCT HashEncryptionAlgorithm",
                    "POINTER pvHashEncryptionAuxInfo"
                },
                new String[]
                {
                    "rgpMsgCert=cMsgCert",
                    "rgpMsgCrl=cMsgCrl",
                    "rgAuthAttr=cAuthAttr",
                    "rgUnauthAttr=cUnauthAttr"
                });
            this.pSigningCert = new CERT_CONTEXT();
            this.HashAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
            this.HashEncryptionAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
        }

        public int cbSize;
        public int dwMsgEncodingType;
        public CERT_CONTEXT pSigningCert;
        public CRYPT_ALGORITHM_IDENTIFIER HashAlgorithm;
        public long pvHashAuxInfo;
        public int cMsgCert;
        public long[] rgpMsgCert;
        public int cMsgCrl;
        public long[] rgpMsgCrl;
        public int cAuthAttr;
        public CRYPT_ATTRIBUTE[] rgAuthAttr;
        public int cUnauthAttr;
        public CRYPT_ATTRIBUTE[] rgUnauthAttr;
        public int dwFlags;
        public int dwInnerContentType;
        public CRYPT_ALGORITHM_IDENTIFIER HashEncryptionAlgorithm;
        public long pvHashEncryptionAuxInfo;
    }

    /**
     * rgValue is resolved from cValue; each element is a count-and-pointer blob.
     */
    public static class CRYPT_ATTRIBUTE extends Structure
    {
        public CRYPT_ATTRIBUTE()
        {
            super(new String[]
                {
                    "STR* pszObjId",
                    "DWORD cValue",
                    "STRUCT[] rgValue"
                },
                new String[]
                {
                    "rgValue=cValue"
                });
            this.pszObjId = "";
        }

        public String pszObjId;
        public int cValue;
        public CRYPT_ATTR_BLOB[] rgValue;
    }

    /**
     * pvFuncAddr is a raw address sent as a POINTER.
     */
    public static class CRYPT_OID_FUNC_ENTRY extends Structure
    {
        public CRYPT_OID_FUNC_ENTRY()
        {
            super(new String[]
                {
                    "STR* pszOID",
                    "POINTER pvFuncAddr"
                });

            pszOID = "";
            pvFuncAddr = 0;
        }

        public String pszOID;
        public long pvFuncAddr;
    }

    /**
     * Its single STRUCT[] entry turns the whole struct into one pointer-sized slot that holds the
     * address of the serialized element block.
     */
    public static class PCRYPT_OID_FUNC_ENTRY extends Structure
    {
        public PCRYPT_OID_FUNC_ENTRY()
        {
            super(new String[]
                {
                    "STRUCT[] rgFuncEntry"
                });
        }

        public CRYPT_OID_FUNC_ENTRY[] rgFuncEntry;
    }

    /**
     * Two raw addresses, one pointer width each.
     */
    public static class CERT_SYSTEM_STORE_RELOCATE_PARA extends Structure
    {
        public CERT_SYSTEM_STORE_RELOCATE_PARA()
        {
            super(new String[]
                {
                    "POINTER pvBase",
                    "POINTER pvSystemStore"
                });
        }

        public long pvBase;
        public long pvSystemStore;
    }

    /**
     * rghCertStore is sent as a native block of cCertStore handles, and read back using
     * cCertStore.
     */
    public static class CRYPT_DECRYPT_MESSAGE_PARA extends Structure
    {
        public CRYPT_DECRYPT_MESSAGE_PARA()
        {
            super(new String[]
                {
                    "DWORD cbSize",
                    "DWORD dwMsgAndCertEncodingType",
                    "DWORD cCertStore",
                    "HANDLE[] rghCertStore",
                    "DWORD dwFlags"
                },
                new String[]
                {
                    "rghCertStore=cCertStore"
                });
        }

        public int cbSize;
        public int dwMsgAndCertEncodingType;
        public int cCertStore;
        public long[] rghCertStore;
        public int dwFlags;
    }

    /**
     * No helper pairs are given. Serialization sends each long[] as its own block, but deserialize
     * throws RuntimeException when it reaches the first counted-array field.
     */
    public static class CRYPTUI_SELECTCERTIFICATE_STRUCT extends Structure
    {
        public CRYPTUI_SELECTCERTIFICATE_STRUCT()
        {
            super(new String[]
                {
                    "DWORD dwSize",
                    "HANDLE hwndParent",
                    "DWORD dwFlags",
                    "WSTR* szTitle",
                    "DWORD dwDontUseColumn",
                    "WSTR* szDisplayString",
                    "POINTER pFilterCallback",
                    "POINTER pDisplayCallback",
                    "POINTER pvCallbackData",
                    "DWORD cDisplayStores",
                    "HANDLE[] rghDisplayStores",
                    "DWORD cStores",
                    "HANDLE[] rghStores",
                    "DWORD cPropSheetPages",
                    "POINTER[] rgPropSheetPages",
                    "HANDLE hSelectedCertStore"
                });
        }

        public int dwSize;
        public long hwndParent;
        public int dwFlags;
        public String szTitle;
        public int dwDontUseColumn;
        public String szDisplayString;
        public long pFilterCallback;
        public long pDisplayCallback;
        public long pvCallbackData;
        public int cDisplayStores;
        public long[] rghDisplayStores;
        public int cStores;
        public long[] rghStores;
        public int cPropSheetPages;
        public long[] rgPropSheetPages;
        public long hSelectedCertStore;
    }

    /**
     * pCertContext and Union are raw addresses supplied by the caller, not nested structs.
     * rgszPurposes comes before cPurposes, and no helper pairs are given.
     */
    public static class CRYPTUI_VIEWCERTIFICATE_STRUCT extends Structure
    {
        public CRYPTUI_VIEWCERTIFICATE_STRUCT()
        {
            super(new String[]
                {
                    "DWORD dwSize",
                    "HANDLE hwndParent",
                    "DWORD dwFlags",
                    "WSTR* szTitle",
                    "POINTER pCertContext",
                    "POINTER[] rgszPurposes",
                    "DWORD cPurposes",
                    "POINTER Union",
                    "BOOL fpCryptProviderDataTrustedUsage",
                    "DWORD idxSigner",
                    "DWORD idxCert",
                    "BOOL fCounterSigner",
                    "DWORD idxCounterSigner",
                    "DWORD cStores",
                    "HANDLE[] rghStores",
                    "DWORD cPropSheetPages",
                    "POINTER[] rgPropSheetPages",
                    "DWORD nStartPage"
                });
        }

        public int dwSize;
        public long hwndParent;
        public int dwFlags;
        public String szTitle;
        public long pCertContext;
        public long[] rgszPurposes;
        public int cPurposes;
        public long Union;
        public boolean fpCryptProviderDataTrustedUsage;
        public int idxSigner;
        public int idxCert;
        public boolean fCounterSigner;
        public int idxCounterSigner;
        public int cStores;
        public long[] rghStores;
        public int cPropSheetPages;
        public long[] rgPropSheetPages;
        public int nStartPage;
    }

    /**
     * Two BYTE* entries, each sized on read by the DWORD that follows it.
     */
    public static class HMAC_INFO extends Structure
    {
        public HMAC_INFO()
        {
            super(new String[]
                {
                    "DWORD HashAlgid",
                    "BYTE* pbInnerString",
                    "DWORD cbInnerString",
                    "BYTE* pbOuterString",
                    "DWORD cbOuterString"
                },
                new String[]
                {
                    "pbInnerString=cbInnerString",
                    "pbOuterString=cbOuterString"
                });
        }

        public int HashAlgid;
        public byte[] pbInnerString;
        public int cbInnerString;
        public byte[] pbOuterString;
        public int cbOuterString;
    }

    /**
     * On x64 the 20-byte name contributes 20 % 8 = 4 to the alignment, which stays 4 in any case;
     * the struct is 12 + 20 = 32 bytes. The array must be allocated here.
     */
    public static class PROV_ENUMALGS extends Structure
    {
        public PROV_ENUMALGS()
        {
            super(new String[]
                {
                    "DWORD aiAlgid",
                    "DWORD dwBitLen",
                    "DWORD dwNameLen",
                    "ARRAY szName"
                });
            this.szName = new byte[20];
        }

        public int aiAlgid;
        public int dwBitLen;
        public int dwNameLen;
        public byte[] szName;
    }

    /**
     * Both wide-string entries are preset so neither is null when serialized; rgProvParam is
     * resolved from cProvParam.
     */
    public static class CRYPT_KEY_PROV_INFO extends Structure
    {
        public CRYPT_KEY_PROV_INFO()
        {
            super(new String[]
                {
                    "WSTR* pwszContainerName",
                    "WSTR* pwszProvName",
                    "DWORD dwProvType",
                    "DWORD dwFlags",
                    "DWORD cProvParam",
                    "STRUCT[] rgProvParam",
                    "DWORD dwKeySpec"
                },
                new String[]
                {
                    "rgProvParam=cProvParam"
                });
            pwszContainerName = "";
            pwszProvName = "";
        }

        public String pwszContainerName;
        public String pwszProvName;
        public int dwProvType;
        public int dwFlags;
        public int cProvParam;
        public CRYPT_KEY_PROV_PARAM[] rgProvParam;
        public int dwKeySpec;
    }

    /**
     * pbData is sized on read by cbData, which follows it.
     */
    public static class CRYPT_KEY_PROV_PARAM extends Structure
    {
        public CRYPT_KEY_PROV_PARAM()
        {
            super(new String[]
                {
                    "DWORD dwParam",
                    "BYTE* pbData",
                    "DWORD cbData",
                    "DWORD dwFlags"
                },
                new String[]
                {
                    "pbData=cbData"
                });
        }

        public int dwParam;
        public byte[] pbData;
        public int cbData;
        public int dwFlags;
    }

    /**
     * Packed, so there is no padding. On x64 it is 8 + 8 + 4 + 4 + 8 = 32 bytes; on 32-bit, 5 × 4
     * = 20.
     */
    public static class OVERLAPPED extends Structure
    {
        /**
         * Shared by all instances; the constructor only reads it.
         */
        static final String[] S_INFO =
            {
                "POINTER internal",
                "POINTER internalHigh",
                "DWORD offset",
                "DWORD offsetHigh",
                "HANDLE hEvent"
            };

        public OVERLAPPED() { super(S_INFO, true); }

        public long internal;
        public long internalHigh;
        public int offset;
        public int offsetHigh;
        public long hEvent;
    }

    /**
     * Packed: one DWORD and three WORDs, 10 bytes with no trailing padding.
     */
    public static class HIDD_ATTRIBUTES extends Structure
    {
        static final String[] S_INFO =
            {
                "DWORD size",
                "WORD vendorID",
                "WORD productID",
                "WORD versionNumber"
            };

        public HIDD_ATTRIBUTES() { super(S_INFO, true); }

        public int size;
        public short vendorID;
        public short productID;
        public short versionNumber;
    }

    /**
     * Packed: 15 WORD entries plus a 34-byte reserved array, 30 + 34 = 64 bytes. The WORD fields
     * are Java ints, so serialization keeps their low 16 bits and deserialization sign-extends
     * them.
     */
    public static class HIDP_CAPS extends Structure
    {
        static final String[] S_INFO =
            {
                "WORD usage",
                "WORD usagePage",
                "WORD inputReportByteLength",
                "WORD outputReportByteLength",
                "WORD featureReportByteLength",
                "ARRAY reserved",
                "WORD numberLinkCollectionNodes",

                "WORD numberInputButtonCaps",
                "WORD numberInputValueCaps",
                "WORD numberInputDataIndices",

                "WORD numberOutputButtonCaps",
                "WORD numberOutputValueCaps",
                "WORD numberOutputDataIndices",

                "WORD numberFeatureButtonCaps",
                "WORD numberFeatureValueCaps",
                "WORD numberFeatureDataIndices"
            };

        public HIDP_CAPS()
        {
            super(S_INFO, true);
            this.reserved = new byte[17*2];
        }

        public int usage;
        public int usagePage;
        public int inputReportByteLength;
        public int outputReportByteLength;
        public int featureReportByteLength;
        public byte[] reserved;
        public int numberLinkCollectionNodes;

        public int numberInputButtonCaps;
        public int numberInputValueCaps;
        public int numberInputDataIndices;
        public int numberOutputButtonCaps;
        public int numberOutputValueCaps;
        public int numberOutputDataIndices;
        public int numberFeatureButtonCaps;
        public int numberFeatureValueCaps;
        public int numberFeatureDataIndices;
    }

    /**
     * Packed, but the nested GUID keeps its own alignment. cbSize takes 0–4; the 16-byte GUID
     * starts at 4, since 4 is a multiple of its alignment 4; devInst takes 20–24; the pointer
     * follows at 24. That gives 32 bytes on x64 and 28 on 32-bit.
     */
    public static class SP_DEVINFO_DATA extends Structure
    {
        static final String[] S_INFO =
            {
                "DWORD cbSize",
                "STRUCT classGuid",
                "DWORD devInst",
                "POINTER reserved"
            };

        public SP_DEVINFO_DATA()
        {
            super(S_INFO, true);
            this.classGuid = new GUID();
        }

        public int cbSize;
        public GUID classGuid;
        public int devInst;
        public long reserved;
    }

    /**
     * Same layout arithmetic as SP_DEVINFO_DATA: 32 bytes on x64, 28 on 32-bit.
     */
    public static class SP_DEVICE_INTERFACE_DATA extends Structure
    {
        static final String[] S_INFO =
            {
                "DWORD cbSize",
                "STRUCT interfaceClassGuid",
                "DWORD flags",
                "POINTER reserved"
            };

        public SP_DEVICE_INTERFACE_DATA()
        {
            super(S_INFO, true);
            this.interfaceClassGuid = new GUID();
        }

        public int cbSize;
        public GUID interfaceClassGuid;
        public int flags;
        public long reserved;
    }

    /**
     * Packed: 4 + 2 = 6 bytes on 32-bit, where the "x64" entry is dropped, and 8 bytes on x64.
     */
    public static class SP_DEVICE_INTERFACE_DETAIL_DATA extends Structure
    {
        static final String[] S_INFO =
            {
                "DWORD cbSize",
                "WCHAR devicePath",
                "WCHAR reserved x64"
            };

        public SP_DEVICE_INTERFACE_DETAIL_DATA() { super(S_INFO, true); }

        public int cbSize;
        public short devicePath;
        public short reserved; // present on x64 only
    }

    /**
     * Two DWORDs, 8 bytes.
     */
    public static class SCARD_IO_REQUEST extends Structure
    {
        public SCARD_IO_REQUEST()
        {
            super(new String[]
                {
                    "DWORD dwProtocol",
                    "DWORD cbPciLength"
                });
        }

        public int dwProtocol;
        public int cbPciLength;
    }

    /**
     * On x64 the alignment is 8: two addresses take 0–16, three DWORDs 16–28, and the 36-byte
     * array runs to 64. On 32-bit, 5 × 4 + 36 = 56. The array must be allocated here.
     */
    public static class SCARD_READERSTATE extends Structure
    {
        public SCARD_READERSTATE()
        {
            super(new String[]
                {
                    "WSTR* szReader",
                    "POINTER pvUserData",
                    "DWORD dwCurrentState",
                    "DWORD dwEventState",
                    "DWORD cbAtr",
                    "ARRAY rgbAtr"
                });
            this.szReader = "";
            this.rgbAtr = new byte[36];
        }

        public String szReader;
        public long pvUserData;
        public int dwCurrentState;
        public int dwEventState;
        public int cbAtr;
        public byte[] rgbAtr;
    }

    /**
     * Data1 at 0–4, Data2 at 4–6, Data3 at 6–8, the 8-byte array at 8–16: 16 bytes with alignment
     * 4. Data4 must be allocated here.
     */
    public static class GUID extends Structure
    {
        public GUID()
        {
            super(new String[]
                {
                    "DWORD Data1",
                    "WORD Data2",
                    "WORD Data3",
                    "ARRAY Data4"
                });
            this.Data4 = new byte[8];
        }

        public int Data1;
        public short Data2, Data3;
        public byte[] Data4;
    }

    /**
     * On x64, two DWORDs and a pointer make 16 bytes; on 32-bit, 12.
     */
    public static class NCryptBuffer extends Structure
    {
        public NCryptBuffer()
        {
            super(new String[]
                {
                    "DWORD cbBuffer",
                    "DWORD BufferType",
                    "POINTER pvBuffer"
                });
        }

        public int cbBuffer;
        public int BufferType;
        public long pvBuffer;
    }
	
    /**
     * pBuffers is sent as a block of serialized NCryptBuffer elements and resolved from cBuffers
     * on read.
     */
    public static class NCryptBufferDesc extends Structure
    {
        public NCryptBufferDesc()
        {
            super(new String[]
                {
                    "DWORD ulVersion",
                    "DWORD cBuffers",
                    "STRUCT[] pBuffers"
                },
                new String[]
                {
                    "pBuffers=cBuffers"
                });
        }

        public int ulVersion;
        public int cBuffers;
        public NCryptBuffer[] pBuffers;
    }

    /**
     * A null pszName is sent as address 0, because the constructor leaves it unset.
     */
    public static class NCryptAlgorithmName extends Structure
    {
        public NCryptAlgorithmName()
        {
            super(new String[]
                {
                    "WSTR* pszName",
                    "DWORD dwClass",
                    "DWORD dwAlgOperations",
                    "DWORD dwFlags"
                });
        }

        public String pszName;
        public int dwClass;
        public int dwAlgOperations;
        public int dwFlags;
    }

    /**
     * Both names are wide-string pointers; unset names are sent as address 0.
     */
    public static class NCryptKeyName extends Structure
    {
        public NCryptKeyName()
        {
            super(new String[]
                {
                    "WSTR* pszName",
                    "WSTR* pszAlgid",
                    "DWORD dwLegacyKeySpec",
                    "DWORD dwFlags"
                });
        }

        public String pszName;
        public String pszAlgid;
        public int dwLegacyKeySpec;
        public int dwFlags;
    }

    /**
     * One wide-string pointer, a single pointer width in size.
     */
    public static class BCRYPT_PKCS1_PADDING_INFO extends Structure
    {
        public BCRYPT_PKCS1_PADDING_INFO()
        {
            super(new String[]
                {
                    "WSTR* pszAlgId"
                });
        }

        public String pszAlgId;
    }

    /**
     * pbLabel is a raw address supplied by the caller, not a block this struct builds.
     */
    public static class BCRYPT_OAEP_PADDING_INFO extends Structure
    {
        public BCRYPT_OAEP_PADDING_INFO()
        {
            super(new String[]
                {
                    "WSTR* pszAlgId",
                    "POINTER pbLabel",
                    "DWORD cbLabel"
                });
        }

        public String pszAlgId;
        public long pbLabel;
        public int cbLabel;
    }

    /**
     * On x64, a pointer and a DWORD with trailing padding to 16 bytes; on 32-bit, 8.
     */
    public static class BCRYPT_PSS_PADDING_INFO extends Structure
    {
        public BCRYPT_PSS_PADDING_INFO()
        {
            super(new String[]
                {
                    "WSTR* pszAlgId",
                    "DWORD cbSalt"
                });
        }

        public String pszAlgId;
        public int cbSalt;
    }


    /**
     * Not a Structure: instances are passed as objects to c_Initialize, and nothing in this
     * marshaller reads their fields.
     */
    public static class CK_C_INITIALIZE_ARGS
    {
        public long flags;
        public boolean useMutexes = false;
        public long pReserved;
    }

    /**
     * Adds a String field to the base argument object.
     */
    public static class CK_C_INITIALIZE_ARGS_NSS extends CK_C_INITIALIZE_ARGS
    {
        public String LibraryParams;
    }




    /**
     * Layout of one STRUCT[] entry named values, with no helper pair; the constructor stores vals
     * there.
     */
    public static class StructArray extends Structure
    {
        private Structure[] values;

        public StructArray(Structure[] vals)
        {
            super(new String[]{"STRUCT[] values"});
            values = vals;
        }
    }

    /**
     * Java handle on a native address, paired with an optional reference object and a byte size.
     * Allocation, copying and release are done by native methods. The Java side only holds values
     * fixed at construction.
     */
    public static class Pointer
    {
        /**
         * Size used when the length is not known, as in getInstance(long) and getNull.
         */
        public static final int UNKNOWN_SIZE = -1;
        private long address;
        private Object reference;
        private int size;
        /**
         * Set only in finalize, after its own call to free.
         */
        private boolean freed;

        public Pointer()
        {
            address = 0;
            reference = null;
            size = UNKNOWN_SIZE;
        }

        /**
         * Releases native memory when the wrapper is collected, unless finalize already did so.
         */
        @Override
        public void finalize() throws Throwable
        {
            try 
            {
                if (!freed)
                {
                    free();
                    freed = true;
                }
            } 
            finally
            {
                super.finalize();
            }
        }

        public native void free();

        /**
         * All factories except the native ones go through this constructor.
         */
        public Pointer(long value, Object refObject, int length)
        {
            address = value;
            reference = refObject;
            size = length;
        }

        /**
         * Returns this same object after adding a native reference, not a new Pointer.
         * deserialize(Pointer) relies on this to share the source block as selfPtr.
         */
        @Override
        public Pointer clone()
        {
            addReference();
            return this;
        }

        /**
         * Wraps an address with no reference object and unknown size.
         */
        public static Pointer getInstance(long address)
        {
            return new Pointer(address, null, UNKNOWN_SIZE);
        }

        public static Pointer getNull()
        {
            return new Pointer(0, null, UNKNOWN_SIZE);
        }

        /**
         * Wraps an address with a known byte length. deserialize uses this before getContent to
         * read a block of that many bytes.
         */
        public static Pointer getInstance(long address, int length)
        {
            return new Pointer(address, null, length);
        }

        public long getValue()
        {
            return address;
        }

        public boolean isNull()
        {
            return address == 0;
        }

        public int getSize()
        {
            return size;
        }

        /**
         * Passes a byte count to the native getInstance(int) overload: size items of the platform
         * long-int width, so 4 items with an 8-byte long give 32.
         */
        public static Pointer allocateNativeArray(int size)
        {
            return getInstance(size*getPlatformLongIntSize());
        }

        /**
         * Platform pointer and long-int widths in bytes; Structure's layout arithmetic depends on
         * the first.
         */
        public static native byte getPlatformSize();
        public static native byte getPlatformLongIntSize();

        public static native Pointer getInstance(int[] items);
        public static native Pointer getInstance(long[] items);
        public static native Pointer getInstance(byte[] n, int b);
        /**
         * Serialization hands byte arrays to this overload and registers the result in a struct's
         * pointers list.
         */
        public static native Pointer getInstance(byte[] n);
        /**
         * unicode selects wide characters; Structure passes false for STR* and true for WSTR*.
         */
        public static native Pointer getInstance(String n, boolean unicode);
        public static native Pointer getInstance(int value);

        /**
         * deserialize reads native blocks into Java through this.
         */
        public native byte[] getContent();
        public native String getContentAsString(boolean unicode);

        /**
         * Each copies length bytes between a Java array offset and an offset inside the native
         * block.
         */
        public native static void copyFromPtr(Pointer p, int psrc, byte[] d, int pdest, int length);
        public native static void copyToPtr(byte[] phsr, int psrc, Pointer p, int pdest, int length);

        // For direct manipulation of integer, int64 and pointer arrays (without encapsulation)
        public native long[] getNativeArrayAsLongs();

        public native void addReference();
    }


    /**
     * Thrown by initialize when detectOS returns OS_UNKNOWN.
     */
    public static class UnknownOSException extends RuntimeException { }
    /**
     * Checked exception carrying a byte count. serializeInt throws it when given a null buffer,
     * and getSize catches it to learn the scratch size.
     */
    public static class BufferTooSmallException extends Exception
    {
        private final int size;

        public BufferTooSmallException(int size)
        {
            this.size = size;
        }

        public int getNeededSize()
        {
            return size;
        }
    }

    /**
     * Codes returned by detectOS; initialize uses them only to choose which library to load.
     */
    private static final int OS_UNKNOWN = -1;
    private static final int OS_WINDOWS = 0;
    private static final int OS_MAC = 1;
    private static final int OS_LINUX = 2;
    private static final int OS_ANDROID = 3;

    // native libraries
    private static final String LIBRARY_WIN_64 = "sbbjni64";
    private static final String LIBRARY_WIN_32 = "sbbjni32";
    /**
     * The macOS, Linux and Android names keep a "lib" prefix that initialize strips before
     * System.loadLibrary, which adds the platform's own prefix and suffix.
     */
    private static final String LIBRARY_OSX_64 = "libsbbjni64";
    private static final String LIBRARY_LINUX_64 = "libsbbjni64";
    private static final String LIBRARY_LINUX_32 = "libsbbjni32";
    private static final String LIBRARY_ANDROID = "libsbbjni";

    /**
     * volatile so that the unsynchronized first check in initialize sees a true written by another
     * thread inside the synchronized block.
     */
    private volatile static boolean inited;

    public static boolean isInitialized()
    {
        return inited;
    }

    /**
     * Sets the flag directly. true makes both initialize methods skip loading; false lets them
     * load again.
     */
    public static void setInitialized(boolean curInited)
    {
        inited = curInited;
    }

    /**
     * Reads sun.arch.data.model, which not every JVM sets. null gives -1, any value containing
     * "32" gives 32, and every other value gives 64. In initialize only 32 is tested, so -1
     * selects the 64-bit library.
     */
    private static int detectBitness()
    {
        int r = -1;

        String s = System.getProperty("sun.arch.data.model");
        if (s == null)
            return r;

        if (s.indexOf("32") >= 0)
            r = 32;
        else 
            r = 64;

        return r;
    }

    /**
     * Classifies os.name by substring after lowercasing it. "win" is tested first, then "mac",
     * then "nix", "nux" or "aix"; the first match wins. A name matching none returns OS_UNKNOWN at
     * once.
     */
    private static int detectOS()
    {
        int r = OS_UNKNOWN;
        String os = System.getProperty("os.name").toLowerCase();
        if (os == null)
            return r;

        if (os.indexOf("win") >= 0)
            r = OS_WINDOWS;
        else if (os.indexOf("mac") >= 0)
            r = OS_MAC;
        else if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0 || os.indexOf("aix") > 0 )
            r = OS_LINUX;
        else
            return r;

        // correct Linux for Android
        if (r == OS_LINUX)
        {
            // Android reports a Linux-like os.name, so the VM name ("dalvik") or vendor
            // ("android") is checked to tell the two apart.
            String vmName = System.getProperty("java.vm.name").toLowerCase();
            String vmVendor = System.getProperty("java.vm.vendor").toLowerCase();
            if ((vmName != null && vmName.indexOf("dalvik") >= 0)
                || (vmVendor != null && vmVendor.indexOf("android") >= 0))
            {
                r = OS_ANDROID;
                return r;
            }
        }

        return r;
    }

    /**
     * Double-checked locking: an unsynchronized fast check, then a recheck under the class lock,
     * so concurrent callers load the library once. Loading runs inside doPrivileged, with this
     * code's own permissions when a security manager is active. inited is set only after loading
     * returns, so an UnsatisfiedLinkError or UnknownOSException leaves it false and a later call
     * tries again.
     */
    public static void initialize()
    {
        if (inited)
            return;

        synchronized (JNI.class)
        {
            if (inited)
                return;

            AccessController.doPrivileged(new PrivilegedAction<Object>() 
            {
                public Object run()
                { 
                    int bits = detectBitness();
                    int os = detectOS();

                    switch (os)
                    {
				        case OS_WINDOWS:
					        // Only a detected 32 picks the 32-bit library; 64 and -1 both pick the
					        // 64-bit one.
					        if (bits == 32)
                                System.loadLibrary(LIBRARY_WIN_32);
                            else
                                System.loadLibrary(LIBRARY_WIN_64);
					        break;

				        case OS_MAC:
					        // Only a 64-bit name exists for macOS, whatever the detected bitness.
					        System.loadLibrary(LIBRARY_OSX_64.substring("lib".length()));
					        break;

				        case OS_LINUX:
					        // Linux defaults to the 64-bit name and switches only when 32 was
					        // detected.
					        String l = LIBRARY_LINUX_64;
					        if (bits == 32)
                                l = LIBRARY_LINUX_32;

					        System.loadLibrary(l.substring("lib".length()));
					        break;

				        case OS_ANDROID:
					        System.loadLibrary(LIBRARY_ANDROID.substring("lib".length()));
					        break;

                        default:
                            // Propagates out of doPrivileged unchanged, since it is a
                            // RuntimeException.
                            throw new UnknownOSException();
                    }

                    inited = true;
                    return null;
                }
            });
        }
    }

    /**
     * System.load needs an absolute path to the library file, unlike loadLibrary. The same
     * double-checked locking applies, so if a library was already loaded, this call does nothing
     * and overrideLibName is ignored.
     */
    public static void initialize(String overrideLibName)
    {
        if (inited)
            return;

        synchronized (JNI.class)
        {
            if (inited)
                return;

            AccessController.doPrivileged(new PrivilegedAction<Object>() 
            {
                public Object run()
                { 
                    System.load(overrideLibName);
                    inited = true;
                    return null;
                }
            });
        }
    }

    /**
     * Returns the module as a long handle; that handle is what unloadExternalModule takes.
     */
    public static native long loadExternalModule(String fileName, boolean throwException, int loadFlags);
    public static native void unloadExternalModule(long moduleHandle);

    /**
     * Windows handles travel as long values and structs as Pointer objects. A Structure's
     * getPointer yields such a Pointer, and its deserialize() reads back whatever native code
     * wrote into that block. Counts come back through one-element int arrays such as bytesCount.
     */
    public static native long createEvent(Pointer eventAttr, boolean manualReset, boolean initialState, String name);
    public static native boolean resetEvent(long eventHandle);
    public static native boolean getOverlappedResult(long fileHandle, Pointer ptrOverlapped, int[] bytesCount, boolean wait);
    public static native long waitForSingleObject(long objectHandle, long millis);
    public static native int getLastError();
    public static native boolean getVersionEx(Pointer versionInfo);
    public static native boolean closeHandle(long handle);
    public static native long createFile(String fileName, int desiredAccess, int shareMode, Pointer fileAttributes,
        int creationDisposition, int flagsAndAttributes, long templateFile);
    /**
     * HID calls take a device handle as long. Buffers and struct outputs go through Pointer, with
     * the buffer length passed beside it.
     */
    public static native boolean hidD_GetHidGuid(Pointer hidGuid);
    public static native boolean hidD_FreePreparsedData(Pointer preparsedData);
    public static native boolean hidD_GetAttributes(long deviceHandle, Pointer attributes);
    public static native boolean hidD_GetFeature(long deviceHandle, Pointer reportBuffer, int reportBufferLength);
    public static native boolean hidD_GetIndexedString(long deviceHandle, int stringIndex, Pointer buffer, int bufferLength);
    public static native boolean hidD_GetManufacturerString(long deviceHandle, Pointer buffer, int bufferLength);
    public static native boolean hidD_GetPreparsedData(long deviceHandle, Pointer preparsedData);
    public static native boolean hidD_GetProductString(long deviceHandle, Pointer buffer, int bufferLength);
    public static native boolean hidD_GetSerialNumberString(long deviceHandle, Pointer buffer, int bufferLength);
    public static native boolean hidD_SetFeature(long deviceHandle, Pointer reportBuffer, int reportBufferLength);
    public static native boolean hidD_SetNumInputBuffers(long deviceHandle, long numberBuffers);
    public static native long hidP_GetCaps(Pointer preparsedData, Pointer capabilities);
    public static native boolean cancelIo(long deviceInfo);
    public static native boolean isHardwareCRC32Supported();
    /**
     * The device-information set comes back as a long and is passed to the following calls.
     * requiredSize is a one-element out array.
     */
    public static native long setupDiGetClassDevs(Pointer hidGuid, Pointer deviceId, Pointer handle, int params);
    public static native boolean setupDiEnumDeviceInterfaces(long deviceInfo, Pointer deviceInfoData,  Pointer hidGuid, int index, Pointer deviceInterfaceData);
    public static native boolean setupDiGetDeviceInterfaceDetail(long deviceInfo, Pointer deviceInterfaceData, Pointer deviceInterfaceDetailData, int deviceInterfaceDetailDataSize, int[] requiredSize, Pointer deviceInfoData);
    public static native boolean setupDiDestroyDeviceInfoList(long deviceInfo);
    public static native boolean setupDiGetDeviceRegistryProperty(long deviceInfo, Pointer deviceInfoData,  int property, Pointer propertyRegDataType, Pointer propertyBuffer, int propertyBufferSize, int[] requiredSize);
    /**
     * Transfer counts are returned through the one-element writtenCount array.
     */
    public static native boolean writeFile(long fileHandle, Pointer buffer, int length, int[] writtenCount, Pointer overlapped);
    public static native boolean readFile(long fileHandle, Pointer buffer, int length, int[] writtenCount, Pointer overlapped);

    /**
     * Passed as pfnEnum to certEnumSystemStore.
     */
    public static interface PFN_CERT_ENUM_SYSTEM_STORE
    {
        boolean callback(Pointer lpwszStoreName, int dwFlags, CERT_SYSTEM_STORE_INFO pStoreInfo, Object dwReserved, Object pvArg);
    }

    /**
     * Passed as pfnEnum to certEnumPhysicalStore.
     */
    public static interface PFN_CERT_ENUM_PHYSICAL_STORE
    {
        boolean callback(Pointer pvSystemStore, int dwFlags, String pwszStoreName, CERT_SYSTEM_STORE_INFO pStoreInfo, Object pvReserved, Object pvArg);
    }

    /**
     * Stores are long handles, while certificate contexts are exchanged as Pointer objects.
     */
    public static native long certOpenStore(String lpszStoreProvider, int dwEncodingType, long hCryptProv, int dwFlags, Pointer pvParam);
    public static native boolean certCloseStore(long hStore, int dwFlags);
    public static native Pointer certDuplicateCertificateContext(Pointer pCertContext);
    public static native Pointer certCreateCertificateContext(int dwCertEncodingType, Pointer pbCertEncoded, int cbCertEncoded);
    public static native boolean certAddEncodedCertificateToStore(long hCertStore, int dwCertEncodingType, Pointer pbCertEncoded, int cbCertEncoded, int dwAddDisposition, Pointer ppCertContext);
    public static native boolean certEnumPhysicalStore(Pointer pvSystemStore, int dwFlags, Object pvReserved, PFN_CERT_ENUM_PHYSICAL_STORE pfnEnum);
    public static native long certOpenSystemStore(long hProv, String location);
    public static native boolean certSetCertificateContextProperty(Pointer pCertContext, int dwPropIds, int dwFlags, Pointer pvData);
    public static native boolean certDeleteCertificateFromStore(Pointer pCertContext);
    public static native Pointer certEnumCertificatesInStore(long hCertStore, Pointer pPreviousCertContext);
    public static native boolean certEnumSystemStore(int dwFlags, Pointer pvSystemStoreLocationPara, Object pvReserved, PFN_CERT_ENUM_SYSTEM_STORE pfnEnum);
    public static native boolean certFreeCertificateContext(Pointer pCertContext);
    public static native Pointer certFindCertificateInStore(long hCertStore, int dwCertEncodingType, int dwFlags,  int dwType, Pointer pvPara, Pointer pPrevCertContext);

    /**
     * pcbData is a one-element in/out length array.
     */
    public static native boolean certGetCertificateContextProperty(Pointer pCertContext, int dwPropIds, Pointer pvData, int[] pcbData);

    /**
     * Smart-card calls return int status codes. Context and card handles come back through
     * one-element long arrays such as phContext and phCard.
     */
    public static native int sCardEstablishContext(int dwScope, Pointer pvReserved1, Pointer pvReserved2, long[] phContext);
    public static native int sCardReleaseContext(long hContext);
    public static native int sCardFreeMemory(long hContext, Pointer pvMem);
    public static native int sCardGetAttrib(long hCard, int dwAttrId, Pointer pbAttr, int[] pcbAttrLen);
    /**
     * rgReaderStates points to cReaders serialized reader-state records.
     */
    public static native int sCardGetStatusChange(long hContext, int dwTimeout, Pointer rgReaderStates, int cReaders);
    public static native int sCardListReaders(long hContext, String mszGroups, Pointer mszReaders, int[] pcchReaders);

    public static native int sCardConnect(long hContext, String szReader, int dwShareMode, int dwPreferredProtocols,
        long[] phCard, int[] pdwActiveProtocol);
    public static native int sCardReconnect(long hCard, int dwShareMode, int dwPreferredProtocols, int dwInitialization, int[] pdwActiveProtocol);
    public static native int sCardDisconnect(long hCard, int dwDisposition);
    public static native int sCardTransmit(long hCard,  Pointer pioSendPci, Pointer pbSendBuffer, int cbSendLength,
        Pointer pioRecvPci, Pointer pbRecvBuffer, int[] pcbRecvLength);

    public static native int sCardControl(long hCard, int dwControlCode, Pointer pbSendBuffer,
        int nSendBufferLen, Pointer pbRecvBuffer, int nRecvBufferLen, int[] pcbRecvBuffer);

    /**
     * The opened key handle comes back in the one-element phkResult array.
     */
    public static native int regCloseKey(long lpKeyHandle);
    public static native int regOpenKeyEx(long lpKeyHandle, String subKey, int samDesired, int options, long[] phkResult);
    
    public static native boolean cryptUIWizImport(int dwFlags, long hwndParent, String pwszWizardTitle, Pointer pImportSrc, long hDestCertStore);
    public static native boolean cryptReleaseContext(long hProv, int dwFlags);
    public static native String cryptFindLocalizedName(String pwszCryptName);
    public static native boolean cryptVerifySignature(long hHash, Pointer pbSignature, int cbSignature, long hPubKey, String szDescription, int dwFlags);

    /**
     * These calls return int status codes. New provider, key and secret handles arrive through
     * one-element long arrays, and output sizes through one-element int arrays such as pcbResult.
     */
    public static native int nCryptOpenStorageProvider(long[] hProvider, String pszProviderName, int dwFlags);
    public static native int nCryptOpenKey(long hProvider, long[] phKey, String szKeyName, int dwKeySpec, int dwFlags );
    public static native int nCryptFinalizeKey(long hKey, int dwFlags);
    public static native int nCryptDeleteKey(long hKey, int dwFlags);
    public static native int nCryptDecrypt(long hKey, Pointer pbInput, int cbInput, Pointer pPaddingInfo, Pointer pbOutput, int cbOutput, int[] pcbResult, int dwFlags);
    public static native int nCryptEncrypt(long hKey, Pointer pbInput, int cbInput, Pointer pPaddingInfo,Pointer pbOutput, int cbOutput, int[] pcbResult, int dwFlags);
    public static native int nCryptIsAlgSupported(long hProvider, String pszAlgId, int dwFlags);
    public static native int nCryptImportKey(long hProvider, long hImportKey, String pszBlobType, Pointer pParameterList, long[] phKey, Pointer pbData, int cbData, int dwFlags);
    public static native int nCryptCreatePersistedKey(long hProvider, long[] phKey, String pszAlgId, String pszKeyName, int dwLegacyKeySpec, int dwFlags);
    public static native int nCryptExportKey(long hKey, long hExportKey, String pszBlobType, Pointer pParameterList, Pointer pbOutput, int cbOutput, int[] pcbResult, int dwFlags);
    public static native int nCryptSetProperty(long hObject, String pszProperty, Pointer pbInput, int cbInput, int dwFlags);
    public static native int nCryptGetProperty(long hObject, String pszProperty, Pointer pbOutput, int cbOutput, int[] pcbResult, int dwFlags);
    public static native int nCryptFreeObject(long hObject);

    public static native int nCryptFreeBuffer(Pointer pvInput);
    public static native int nCryptSignHash(long hKey, Pointer pPaddingInfo, Pointer pbHashValue, int cbHashValue, Pointer pbSignature, int cbSignature, int[] pcbResult, int dwFlags);
    public static native int nCryptVerifySignature(long hKey, Pointer pPaddingInfo, Pointer pbHashValue, int cbHashValue, Pointer pbSignature, int cbSignature, int dwFlags);
    public static native int nCryptNotifyChangeKey(long hKey, long[] phEvent, int dwFlags);
    public static native boolean nCryptIsKeyHandle(long hKey);
    public static native int nCryptDeriveKey(long hSharedSecret, String pwszKDF, Pointer pParameterList, Pointer pbDerivedKey, 
        int cbDerivedKey, int[] pcbResult, int dwFlags);
    public static native int nCryptSecretAgreement(long hPubKey, long hPrivKey, long[] phAgreedSecret, int dwFlags);
    public static native int nCryptTranslateHandle(long[] phProvider, long[] phCryptHandle, long hLegacyHandle, long dwLegacyKeySpec, 
        int hLegacyProvider, int dwFlags);

    /**
     * All encrypt and decrypt entries share one signature: a key pointer and byte count, pbIV as a
     * raw long address rather than a Pointer, input and output pointers with an input length, and
     * a round-data pointer with its length.
     */
    public static native void encryptECB8(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void encryptECB16(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void encryptCBC8(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void encryptCBC16(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void encryptCFB88(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void encryptCFB816(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void encryptCTR8(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void encryptCTR16(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void encryptCCM(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void encryptGCM(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);

    public static native void decryptECB8(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void decryptECB16(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void decryptCBC8(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void decryptCBC16(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void decryptCFB88(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void decryptCFB816(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void decryptCCM(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);
    public static native void decryptGCM(Pointer pbKey, long cbKeyBytes, long pbIV, Pointer pbInput, long cbInput, Pointer pbOutput, Pointer pbRounds, long cbRounds);

    public static native boolean isAESNISupported();
    public static native void sha2Block256(Pointer state, Pointer nextBlock, long numBlocks);
    public static native void sha2Block512(Pointer state, Pointer nextBlock, long numBlocks);
    public static native boolean isHardwareSHA2Supported();

    public static native long crc32(Pointer dataPtr, long dataLen, long initialValue);
    public static native long crc32c(Pointer dataPtr, long dataLen, long initialValue);

    /**
     * Legacy crypto calls return boolean. Handles come out through one-element long arrays, and
     * variable-length data through a Pointer plus a one-element int length.
     */
    public static native boolean cryptGetUserKey(long hProv, int dwKeySpec, long[] phUserKey);
    public static native boolean cryptAcquireContext(long[] phProv, String container, String provider, int provType, int flags);

    public static native boolean cryptContextAddRef(long hProv, long reserved, int flags);
    public static native boolean cryptGetHashParam(long hHash, int dwParam, Pointer pbData, int[] pdwDataLen, int dwFlags);
    public static native boolean cryptSetHashParam(long hHash, int dwParam, Pointer pbData, int dwFlags);
    public static native boolean cryptDestroyHash(long hHash);
    public static native boolean cryptEnumProviders(int dwIndex, int[] pdwReserved, int dwFlags, int[] pdwProvType, Pointer pszProvName, int[] pcbProvName);

    public static native boolean cryptGetProvParam(long hProv, int dwParam, Pointer pbData, int[] pdwDataLen, int dwFlags);
    public static native boolean cryptSetProvParam(long hProv, int dwParam, Pointer pbData, int dwFlags);
    public static native boolean cryptGetKeyParam(long hKey, int dwParam, Pointer pbData, int[] pdwDataLen, int dwFlags);
    public static native boolean cryptSetKeyParam(long hKey, int dwParam, Pointer pbData, int dwFlags);
    public static native boolean cryptDuplicateKey(long hKey, long pdwReserved, int dwFlags, long[] phKey);
    public static native boolean cryptDestroyKey(long hKey);
    public static native boolean cryptEncrypt(long hKey, long hHash, boolean Final, int dwFlags, Pointer pbData, int[] pdwDataLen, int dwBufLen);
    public static native boolean cryptDecrypt(long hKey, long hHash, boolean Final, int dwFlags, Pointer pbData, int[] pdwDataLen);

    public static native boolean cryptCreateHash(long hProv, int Algid, long hKey, int dwFlags, long[] phHash);
    public static native boolean cryptHashData(long hHash, Pointer pbData, int dwDataLen, int dwFlags);

    public static native boolean cryptDeriveKey(long hProv, int Algid, long hBaseData, int dwFlags, long[] phKey);
    public static native boolean cryptGenKey(long hProv, int Algid, int dwFlags, long[] phKey);
    public static native boolean cryptExportKey(long hKey, long hExpKey, int dwBlobType, int dwFlags, Pointer pbData, int[] pdwDataLen);
    public static native boolean cryptImportKey(long hProv, Pointer pbData, int dwDataLen, long hPubKey, int dwFlags, long[] phKey);
    public static native boolean cryptSignHash(long hHash, int dwKeySpec, String sDescription, int dwFlags, Pointer pbSignature, int[] pdwSigLen);

    public static native boolean cryptInstallOIDFunctionAddress(long hModule, int dwEncodingType, String szFuncName, int rgFuncEntryCnt, Pointer rgFuncEntry, int dwFlags);
    public static native Pointer cryptUIDlgSelectCertificate(Pointer pCryptUISelectCertificateStruct);
    public static native boolean cryptUIDlgViewCertificate(Pointer pCryptUIViewCertificateStruct, boolean[] fPropertiesChanged);
    public static native boolean cryptUnregisterOIDFunction(int dwEncodingType, String szFuncName, String pszOID);
    /**
     * rgpbToBeSigned and rgcbToBeSigned are parallel arrays, with cToBeSigned entries passed
     * beside them.
     */
    public static native boolean cryptSignMessage(Pointer pSignPara, boolean fDetachedSignature, int cToBeSigned, Pointer[] rgpbToBeSigned, int[] rgcbToBeSigned, Pointer pbSignedBlob,  int[] pcbSignedBlob);
    public static native boolean cryptDecryptMessage(Pointer pDecryptPara, Pointer pbEncryptedBlob, int cbEncryptedBlob, Pointer pbDecrypted, int[] pcbDecrypted, Pointer ppXchgCert);
    public static native boolean cryptRegisterOIDFunction(int dwEncodingType, String szFuncName, String pszOID, String pwszDll, String szOverrideFuncName);
    /**
     * The acquired handle, key spec and free flag each come back through a one-element array.
     */
    public static native boolean cryptAcquireCertificatePrivateKey(Pointer pCert, int dwFlags, long pvReserved, long[] phCryptProvOrNCryptKey, int[] dwKeySpec, boolean[] pfCallerFreeProvOrNCryptKey);

    public static native long coCreateGuid(Pointer guid);

    // PKCS#11; the first argument is the handle of the loaded module
    public static interface PKCS11NotifyProc
    {
        /**
         * Passed as notify to c_OpenSession along with pApplication. The callback receives a
         * session handle, an event value and an application object, and returns a long.
         */
        long callback(long hSession, long event, Object pApplication);
    }

    /**
     * The init arguments go in as a CK_C_INITIALIZE_ARGS object, not a Pointer. Every c_ function
     * returns a long status, and counts and handles come back through one-element long arrays.
     */
    public static native long c_Initialize(long hModule, CK_C_INITIALIZE_ARGS pInitArgs);
    public static native long c_Finalize(long hModule, long pReserved);
    public static native long c_GetInfo(long hModule, Pointer pInfo);
    public static native long c_GetSlotList(long hModule, boolean tokenPresent, Pointer pSlotList, long[] pulCount);
    public static native long c_GetSlotInfo(long hModule, long slotID, Pointer pInfo);
    public static native long c_GetTokenInfo(long hModule, long slotID, Pointer pInfo);
    public static native long c_GetMechanismList(long hModule, long slotID, Pointer pMechanismList, long[] pulCount);
    public static native long c_GetMechanismInfo(long hModule, long slotID, long type, Pointer pInfo);
    public static native long c_InitToken(long hModule, long slotID, Pointer pPin, long ulPinLen, Pointer pLabel);
    public static native long c_InitPIN(long hModule, long hSession, Pointer pPin, long ulPinLen);
    public static native long c_SetPIN(long hModule, long hSession, Pointer pOldPin, long ulOldLen, Pointer pNewPin, long ulNewLen);
    /**
     * The new session handle is returned in the one-element phSession array.
     */
    public static native long c_OpenSession(long hModule, long slotID, long flags, Object pApplication, PKCS11NotifyProc notify, long[] phSession);
    public static native long c_CloseSession(long hModule, long hSession);
    public static native long c_CloseAllSessions(long hModule, long slotID);
    public static native long c_GetSessionInfo(long hModule, long hSession, Pointer pInfo);
    public static native long c_GetOperationState(long hModule, long hSession, Pointer pOperationState, long[] pulOperationStateLen);
    public static native long c_SetOperationState(long hModule, long hSession, Pointer pOperationState, long ulOperationStateLen,
        long hEncryptionKey, long hAuthenticationKey);
    public static native long c_Login(long hModule, long hSession, long userType, Pointer pPin, long ulPinLen);
    public static native long c_Logout(long hModule, long hSession);
    public static native long c_CreateObject(long hModule, long hSession, Pointer pTemplate, long ulCount, long[] phObject);
    public static native long c_CopyObject(long hModule, long hSession, long hObject, Pointer pTemplate, long ulCount, long[] phNewObject);
    public static native long c_DestroyObject(long hModule, long hSession, long hObject);
    public static native long c_GetObjectSize(long hModule, long hSession, long hObject, long[] pulSize);
    public static native long c_GetAttributeValue(long hModule, long hSession, long hObject, Pointer pTemplate, long ulCount);
    public static native long c_SetAttributeValue(long hModule, long hSession, long hObject, Pointer pTemplate, long ulCount);
    public static native long c_FindObjectsInit(long hModule, long hSession, Pointer pTemplate, long ulCount);
    /**
     * Found object handles are written through phObject, up to ulMaxObjectCount of them; the
     * number found comes back in pulObjectCount.
     */
    public static native long c_FindObjects(long hModule, long hSession, Pointer phObject, long ulMaxObjectCount, long[] pulObjectCount);
    public static native long c_FindObjectsFinal(long hModule, long hSession);
    public static native long c_EncryptInit(long hModule, long hSession, Pointer pMechanism, long hKey);
    public static native long c_Encrypt(long hModule, long hSession, Pointer pData, long ulDataLen, Pointer pEncryptedData, long[] pulEncryptedDataLen);
    public static native long c_EncryptUpdate(long hModule, long hSession, Pointer pPart, long ulPartLen, Pointer pEncryptedPart, long[] pulEncryptedPartLen);
    public static native long c_EncryptFinal(long hModule, long hSession, Pointer pLastEncryptedPart, long[] pulLastEncryptedPartLen);
    public static native long c_DecryptInit(long hModule, long hSession, Pointer pMechanism, long hKey);
    public static native long c_Decrypt(long hModule, long hSession, Pointer pEncryptedData, long ulEncryptedDataLen, Pointer pData, long[] pulDataLen);
    public static native long c_DecryptUpdate(long hModule, long hSession, Pointer pEncryptedPart, long ulEncryptedPartLen, Pointer pPart, long[] pulPartLen);
    public static native long c_DecryptFinal(long hModule, long hSession, Pointer pLastPart, long[] pulLastPartLen);
    public static native long c_DigestInit(long hModule, long hSession, Pointer pMechanism);
    public static native long c_Digest(long hModule, long hSession, Pointer pData, long ulDataLen, Pointer pDigest, long[] pulDigestLen);
    public static native long c_DigestUpdate(long hModule, long hSession, Pointer pPart, long ulPartLen);
    public static native long c_DigestKey(long hModule, long hSession, long hKey);
    public static native long c_DigestFinal(long hModule, long hSession, Pointer pDigest, long[] pulDigestLen);
    public static native long c_SignInit(long hModule, long hSession, Pointer pMechanism, long hKey);
    public static native long c_Sign(long hModule, long hSession, Pointer pData, long ulDataLen, Pointer pSignature, long[] pulSignatureLen);
    public static native long c_SignUpdate(long hModule, long hSession, Pointer pPart, long ulPartLen);
    public static native long c_SignFinal(long hModule, long hSession, Pointer pSignature, long[] pulSignatureLen);
    public static native long c_SignRecoverInit(long hModule, long hSession, Pointer pMechanism, long hKey);
    public static native long c_SignRecover(long hModule, long hSession, Pointer pData, long ulDataLen, Pointer pSignature, long[] pulSignatureLen);
    public static native long c_VerifyInit(long hModule, long hSession, Pointer pMechanism, long hKey);
    public static native long c_Verify(long hModule, long hSession, Pointer pData, long ulDataLen, Pointer pSignature, long ulSignatureLen);
    public static native long c_VerifyUpdate(long hModule, long hSession, Pointer pPart, long ulPartLen);
    public static native long c_VerifyFinal(long hModule, long hSession, Pointer pSignature, long ulSignatureLen);
    public static native long c_VerifyRecoverInit(long hModule, long hSession, Pointer pMechanism, long hKey);
    public static native long c_VerifyRecover(long hModule, long hSession, Pointer pSignature, long ulSignatureLen, Pointer pData, long[] pulDataLen);
    public static native long c_DigestEncryptUpdate(long hModule, long hSession, Pointer pPart, long ulPartLen, Pointer pEncryptedPart, long[] pulEncryptedPartLen);
    public static native long c_DecryptDigestUpdate(long hModule, long hSession, Pointer pEncryptedPart, long ulEncryptedPartLen, Pointer pPart, long[] pulPartLen);
    public static native long c_SignEncryptUpdate(long hModule, long hSession, Pointer pPart, long ulPartLen, Pointer pEncryptedPart, long[] pulEncryptedPartLen);
    public static native long c_DecryptVerifyUpdate(long hModule, long hSession, Pointer pEncryptedPart, long ulEncryptedPartLen, Pointer pPart, long[] pulPartLen);
    public static native long c_GenerateKey(long hModule, long hSession, Pointer pMechanism, Pointer pTemplate, long ulCount, long[] phKey);
    /**
     * Public and private key handles come back through separate one-element arrays.
     */
    public static native long c_GenerateKeyPair(long hModule, long hSession, Pointer pMechanism, Pointer pPublicKeyTemplate, long ulPublicKeyAttributeCount,
        Pointer pPrivateKeyTemplate, long ulPrivateKeyAttributeCount, long[] phPublicKey, long[] phPrivateKey);
    public static native long c_WrapKey(long hModule, long hSession, Pointer pMechanism, long hWrappingKey, long hKey, Pointer pWrappedKey, long[] pulWrappedKeyLen);
    public static native long c_UnwrapKey(long hModule, long hSession, Pointer pMechanism, long hUnwrappingKey, Pointer pWrappedKey, long ulWrappedKeyLen,
        Pointer pTemplate, long ulAttributeCount, long[] phKey);
    public static native long c_DeriveKey(long hModule, long hSession, Pointer pMechanism, long hBaseKey, Pointer pTemplate, long ulAttributeCount, long[] phKey);
    public static native long c_SeedRandom(long hModule, long hSession, Pointer pSeed, long ulSeedLen);
    public static native long c_GenerateRandom(long hModule, long hSession, Pointer pRandomData, long ulRandomLen);
    public static native long c_GetFunctionStatus(long hModule, long hSession);
    public static native long c_CancelFunction(long hModule, long hSession);
    public static native long c_WaitForSlotEvent(long hModule, long flags, long[] pSlot, long pReserved);
}
