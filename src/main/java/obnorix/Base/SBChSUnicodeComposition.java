package obnorix.Base;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The canonical compositions SBChSUnicode composes with: CompositionD holds each pair as hex code
 * points ("0041 0300"), CompositionC the character the pair composes to, CompositionE whether the
 * composition is excluded. Built from the platform's Unicode normalization data on first use;
 * excluded compositions are left out, so every CompositionE is false.
 */
public final class SBChSUnicodeComposition {
	public static String[] CompositionD;
	public static String[] CompositionC;
	public static boolean[] CompositionE;
	/** The first code point of each pair. */
	static int[] CompositionFirst;

	static {
		ArrayList<int[]> pairs = new ArrayList<int[]>();
		for (int cp = 0; cp < 0x30000; cp++) {
			if ((cp >= 0xD800 && cp <= 0xDFFF) || (cp >= 0xAC00 && cp <= 0xD7A3))
				continue;
			String s = new String(Character.toChars(cp));
			String nfd = Normalizer.normalize(s, Normalizer.Form.NFD);
			if (nfd.equals(s) || !Normalizer.normalize(s, Normalizer.Form.NFC).equals(s))
				continue;
			int last = nfd.offsetByCodePoints(nfd.length(), -1);
			String first = Normalizer.normalize(nfd.substring(0, last), Normalizer.Form.NFC);
			String second = nfd.substring(last);
			if (first.codePointCount(0, first.length()) != 1 || !Normalizer.normalize(first + second, Normalizer.Form.NFC).equals(s))
				continue;
			pairs.add(new int[] {first.codePointAt(0), second.codePointAt(0), cp});
		}
		// SBChSUnicode.getComposition reads entries 0..1024
		int n = Math.max(pairs.size(), 1025);
		CompositionD = new String[n];
		CompositionC = new String[n];
		CompositionE = new boolean[n];
		CompositionFirst = new int[pairs.size()];
		Arrays.fill(CompositionD, "");
		Arrays.fill(CompositionC, "");
		for (int i = 0; i < pairs.size(); i++) {
			int[] p = pairs.get(i);
			CompositionD[i] = String.format("%04X %04X", p[0], p[1]);
			CompositionC[i] = String.format("%04X", p[2]);
			CompositionFirst[i] = p[0];
		}
	}
}
