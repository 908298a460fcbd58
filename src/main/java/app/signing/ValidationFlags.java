/*
 * Plain pair of boolean flags named verbose and strict, both false by default.
 */
package app.signing;

public final class ValidationFlags {
		public boolean verbose;
		public boolean strict;
	}
