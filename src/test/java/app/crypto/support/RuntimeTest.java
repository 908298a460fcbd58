/*
 * Unit tests for the support runtime classes. They check the bit order of set constants, array
 * resizing with fill, method pointers bound to an object, class-method dispatch to a subclass, and
 * deep copies of records. Small nested classes serve as targets for the reflective calls and the
 * copying, and each test checks exact values.
 */
package app.crypto.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class RuntimeTest {
    public static class Shape {
        /**
         * Both classes declare a static method with the same name and a Class first parameter, so
         * the text that comes back shows which one was dispatched.
         */
        public static String create__fpcvirtualclassmethod__(Class c, int size) {
            return "shape " + size;
        }
    }

    public static class Circle extends Shape {
        public static String create__fpcvirtualclassmethod__(Class c, int size) {
            return "circle " + size + " of " + ((Class<?>) c).getSimpleName();
        }
    }

    public static class Counter {
        int total;

        public int add(int n) {
            return total += n;
        }
    }

    /**
     * A Copyable holding a nested record and a String, used to check that clone() gives the copy
     * its own record.
     */
    static final class Holder extends Copyable {
        public LongShortRecord pair = new LongShortRecord();
        public String name;
    }

    @Test
    public void setConstantIsReadHighestBitFirst() {
        // The char 0x1248 is 0001 0010 0100 1000 in binary. Counting bit 0 as the top bit
        // (0x8000), the set bits are 3, 6, 9 and 12.
        assertEquals("{3, 6, 9, 12}", ArrayHelper.toBitSet("\u1248").toString());
    }

    @Test
    public void resizeKeepsContentAndFillsTheRest() {
        byte[] grown = (byte[]) ArrayHelper.resizeArray(new byte[] {1, 2}, new byte[4], false, true);
        assertArrayEquals(new byte[] {1, 2, 0, 0}, grown);
        // Shrinking to two slots keeps the first two elements unchanged, the null included.
        String[] strings = (String[]) ArrayHelper.setLength(new String[] {"a", null, "c"}, new String[2], false, true);
        assertArrayEquals(new String[] {"a", null}, strings);
        // New rows of a byte[][] are filled with empty arrays, not with null.
        byte[][] rows = (byte[][]) ArrayHelper.resize(new byte[][] {{7}}, new byte[3][], false, true);
        assertArrayEquals(new byte[][] {{7}, {}, {}}, rows);
        String[] ref = {"abc"};
        // With only a length given, the String held in a one-element array is cut short in place.
        ArrayHelper.setLength(ref, 2);
        assertEquals("ab", ref[0]);
        assertEquals("hello", ShortString.fromString("hello").toString());
    }

    @Test
    public void methodPointerInvokesItsBoundMethod() {
        Counter counter = new Counter();
        MethodPointer pointer = new MethodPointer(counter, "add", new Class[] {int.class});
        MethodPointer copy = new MethodPointer();
        // The copy is bound to the same Counter. It returns 5, and the original then returns 5 + 3
        // = 8, which shows both pointers add to one total.
        pointer.fpcDeepCopy(copy);
        assertEquals(5, copy.invokeObjectFunc(new Object[] {5}));
        assertEquals(8, pointer.invokeObjectFunc(new Object[] {3}));
    }

    @Test
    public void classMethodDispatchesToTheSubclass() {
        Class[] params = {Class.class, int.class};
        VirtualClassMethodInvoker invoker = new VirtualClassMethodInvoker();
        // The answer names Circle, so the invoker passes the bound class as the first argument and
        // runs Circle's method.
        new VirtualClassMethodInvoker(Circle.class, "create__fpcvirtualclassmethod__", params).fpcDeepCopy(invoker);
        assertEquals("circle 3 of Circle", invoker.invokeObjectFunc(new Object[] {3}));
        assertEquals("shape 3", new VirtualClassMethodInvoker(Shape.class, "create__fpcvirtualclassmethod__", params).invokeObjectFunc(new Object[] {3}));
    }

    @Test
    public void recordDeepCopyIsIndependent() {
        NestedRecord record = new NestedRecord();
        record.nested.value = 42;
        NestedRecord copy = (NestedRecord) record.clone();
        // The original keeps 42, so clone copied the nested record instead of sharing it.
        copy.nested.value = 7;
        assertEquals(42, record.nested.value);

        Holder holder = new Holder();
        holder.pair.value = 1;
        holder.name = "x";
        Holder other = (Holder) holder.clone();
        other.pair.value = 2;
        assertNotSame(holder.pair, other.pair);
        assertEquals(1, holder.pair.value);
        assertEquals("x", other.name);
    }
}
