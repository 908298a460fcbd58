/*
 * Converts KS X 1001 row/column pairs to Johab lead/trail bytes and back, in place in one-element
 * arrays: sVal holds the row or lead byte, and dVal holds the column or trail byte. Each lead byte
 * covers two rows. mapFrom and mapTo place the column in the lower or upper trail range by row
 * parity. Setting sVal[0] to -1 marks an input that cannot be mapped.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlJohabNonHangul extends TPlConvertingCharset {

	// Converts a KS X 1001 row/column pair into a Johab lead/trail byte pair
	@Override
	public void convertFrom(int[] sVal,int[] dVal) {
		// The column is checked before any mapping, so on this failure dVal is left unchanged.
		if (dVal[0] < 33 || dVal[0] > 126) {
			sVal[0] = -1;
			return;
		}
		switch (sVal[0]) {
			// Rows 0x49 and 0x7e share lead 0xd8, as its lower and upper halves.
			case 0x49 : {
				mapFrom(dVal, false);
				sVal[0] = 0xd8;
				break;
			}
			case 0x7e : {
				mapFrom(dVal, true);
				sVal[0] = 0xd8;
				break;
			}
			default: {
				// Rows 33..44 pair up onto leads 0xd9..0xde, and odd rows take the lower trail
				// range. For example, row 34 with column 40 gives lead 0xd9 and trail 168.
				if (sVal[0] >= 33 && sVal[0] <= 44) {
					mapFrom(dVal, sVal[0]%2 == 0);
					sVal[0] = 0xd9 + (sVal[0] - 33 >>> 1);
				} else if (sVal[0] >= 74 && sVal[0] <= 125) {
					mapFrom(dVal, sVal[0]%2 > 0);
					sVal[0] = 0xe0 + (sVal[0] - 74 >>> 1);
				}else sVal[0] = -1;
			}
		}
	} 

	// Converts a Johab lead/trail byte pair back into a KS X 1001 row/column pair
	@Override
	public void convertTo(int[] sVal,int[] dVal) {
		// Accepts only trails 49..126 and 145..254, which are exactly the values mapFrom can
		// produce.
		if ( dVal[0] < 49 || 
			 dVal[0] > 126 && dVal[0] < 145 || 
			 dVal[0] > 254 
		) {
			sVal[0] = -1;
			return;
		}
		switch ( sVal[0] ) {
			case 0xd8: {
				// 0x29 and 0x5e are rows 0x49 and 0x7e minus the 32 that mapTo adds back.
				sVal[0] = 0x29;
				mapTo(sVal, dVal, 0x5e);
				break;
			}
			default: {
				if ( sVal[0] >= 0xd9 && sVal[0] <= 0xde ) {
					// Sets the lower row of the pair minus 32 and passes the next row as the
					// offset. For example, lead 0xd9 with trail 168 gives base 1 and offset 2; the
					// trail is above 160, so the row becomes 2+32=34 and the column 40.
					sVal[0] = 1 + ((sVal[0] - 0xd9) << 1);
					mapTo(sVal, dVal, sVal[0]+1);
				} else if ( sVal[0] >= 0xe0 && sVal[0] <= 0xf9 ) {
					sVal[0] = 0x2a + ((sVal[0] - 0xe0) << 1);
					mapTo(sVal, dVal, sVal[0]+1);
				} else sVal[0] = -1;
			}
		}
	} 

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlJohabNonHangul() {
		super();
	} 

	// Dispatches by reflection to the class-specific virtual constructor
	public static TPlJohabNonHangul create(final Class aClass) {
		ClassMethodCall classMethod;
	    TPlJohabNonHangul result;
	    classMethod = new ClassMethodCall();
	    new ClassMethodCall(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(classMethod);
	    result = classMethod.invoke();
	    return result;
	} 

	public static TPlJohabNonHangul create__fpcvirtualclassmethod__(final Class aClass) {
		return new TPlJohabNonHangul();
	} 

	public static boolean allowSerializationData(final Class aClass) {
		return TPlConvertingCharset.allowSerializationData(aClass);
	} 

	public static boolean allowSerializationData__fpcvirtualclassmethod__(final Class aClass) {
		return TPlConvertingCharset.allowSerializationData__fpcvirtualclassmethod__(aClass);
	} 

	public static void fpc_init_typed_consts_helper() {
	} 

	@Override
    public Class getBaseCharsetClass() {
		return TPlKS_X_1001.class;
	} 

	@Override
    public String getClassNameStr() {
		return "TPlJohabNonHangul";
	} 

	/**
	 * The upper half adds 128, taking 33..126 to 161..254. The lower half adds 16 up to column 110
	 * and 34 above it, which skips trails 127..144.
	 */
	public final void mapFrom(final int[] cp,
	                     final boolean upper) {
		if (upper)
			cp[0] += 128;
		else if (cp[0] <= 110)
			cp[0] += 16;
		else
			cp[0] += 34;
	}

	/**
	 * Undoes mapFrom. base must hold the lower row minus 32 and offset the upper row minus 32,
	 * because 32 is added to whichever value ends up in base.
	 */
	public final void mapTo(final int[] base,
	                   final int[] cp,
	                   final int offset) {
		if (cp[0] > 160) {
			base[0] = offset;
			cp[0] -= 128;
		} else if (cp[0] > 144)
			cp[0] -= 34;
		else
			cp[0] -= 16;
		base[0] += 32;
	}

	public static final class ClassMethodCall extends VirtualClassMethodInvoker {
		public ClassMethodCall(final MethodRecord aRecord) {
			super(aRecord);
		}

		public ClassMethodCall(final Object aTarget, final String aName, final Class[] aParamTypes) {
			super(aTarget, aName, aParamTypes);
		}

		public ClassMethodCall() {
		}

		public TPlJohabNonHangul invoke() {
			return ((TPlJohabNonHangul) this.invokeObjectFunc(new Object[0]));
		}
	}
}
