/*
 * Checks that the JSON reader parses an object holding strings with escapes, numbers, a boolean,
 * null, an array and an empty object; that typed getters read each value; that write reproduces
 * the input text exactly; and that malformed text throws.
 */
package obnorix.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JsonTest {
    @Test
    public void parsesAndWritesBackEveryValueType() {
        // An exact match after write shows escaped quotes and the newline are written back the
        // same way.
        String text = "{\"name\":\"doc \\\"a\\\"\\n\",\"pages\":12,\"signed\":true,\"tags\":[\"a\",null,2.5],\"meta\":{}}";
        TElJsonObject doc = (TElJsonObject) TElJsonEntity.read(text);
        assertEquals("doc \"a\"\n", doc.getStringValue("name"));
        assertEquals(12, doc.getIntegerValue("pages"));
        assertTrue(doc.getBooleanValue("signed"));
        assertEquals(3, doc.getArray("tags").getLength());
        assertEquals(2.5, doc.getArray("tags").getDoubleValue(2), 0);
        assertEquals(text, doc.write());
    }

    @Test
    public void rejectsMalformedText() {
        assertThrows(RuntimeException.class, () -> TElJsonEntity.read("{\"name\" \"x\"}"));
    }
}
