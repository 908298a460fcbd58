package obnorix.XML.Security;

/**
 * A property of an XML transform: whether its output may be concatenated with the next
 * transform's input, and whether it commutes with canonicalization.
 */
public enum TransformProperty {
	tpConcatenate, tpC14NCommutative
}
