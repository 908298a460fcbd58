/*
 * Tests the built-in expression evaluator by setting an expression and reading its result:
 * operator precedence, logic, string and math functions, DateDiff against a day count made with
 * java.time, and the exceptions for malformed or wrongly called expressions. The last test hands
 * an expression mask to the disk file system adapter and checks that only the matching entry is
 * listed.
 */
package obnorix.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExpressionEvaluatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A fresh evaluator per call, read right after setting the expression, so errors from parsing
     * or evaluating reach the caller's assertThrows.
     */
    private static Object evaluate(String expression) {
        TElBuiltinExpressionEvaluator evaluator = new TElBuiltinExpressionEvaluator();
        evaluator.setExpression(expression);
        return evaluator.getResult();
    }

    @Test
    public void evaluatesArithmeticLogicAndFunctionsByPrecedence() {
        // Results are compared through doubleValue, since only Number is assumed; 2 * 3 binds
        // first, giving 7.
        assertEquals(7.0, ((Number) evaluate("1 + 2 * 3")).doubleValue(), 0);
        assertEquals(9.0, ((Number) evaluate("(1 + 2) * 3")).doubleValue(), 0);
        // Subtraction runs left to right, (10 - 4) - 3 = 3, so the comparison is true.
        assertEquals(true, evaluate("10 - 4 - 3 == 3 and 2 < 3 || false"));
        assertEquals(true, evaluate("StringContains('signed pdf', 'pdf') && Abs(-2) >= 2"));
        // The index is zero-based and comes back as a Long: c is at index 2.
        assertEquals(2L, evaluate("StringIndexOf('abc', 'c')"));
    }

    @Test
    public void dateDiffGivesTheDaysBetweenTwoDates() {
        // The span is 70 days and 12 hours, so the expected value is 70.5.
        double days = Duration.between(Instant.parse("2024-01-01T00:00:00Z"), Instant.parse("2024-03-11T12:00:00Z")).toMinutes() / 1440.0;
        // DateDiff takes the later date first and returns a fractional day count.
        assertEquals(days, ((Number) evaluate("DateDiff('20240311120000Z', '20240101000000Z')")).doubleValue(), 1e-6);
    }

    @Test
    public void reportsParsingAndCallErrors() {
        // A dangling operator at either end fails to parse, while Trunc with two arguments parses
        // and fails only when called.
        assertThrows(EElExprParsingError.class, () -> evaluate("1 +"));
        assertThrows(EElExprParsingError.class, () -> evaluate("* 2"));
        assertThrows(EElExprCalcError.class, () -> evaluate("Trunc(1, 2)"));
    }

    @Test
    public void anExpressionMaskFiltersADirectoryListing() throws Exception {
        Files.write(folder.newFile("small.txt").toPath(), new byte[5]);
        Files.write(folder.newFile("large.txt").toPath(), new byte[50]);
        TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
        // The expr: prefix makes the mask an expression over each entry's FileSize and FileName; 0
        // is the success code, and only the 50-byte file passes FileSize > 10.
        assertEquals(0, new TElDiskFileSystemAdapter().enumDirectoryEntries(folder.getRoot().getPath(), "expr:FileSize > 10 && FileName != 'x'", false, entries));
        assertEquals(1, entries.getCount());
        assertEquals("large.txt", entries.getItem(0).getName());
    }
}
