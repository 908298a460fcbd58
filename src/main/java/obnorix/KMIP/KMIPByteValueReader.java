package obnorix.KMIP;

/**
 * Reads the byte-string value of the child node at an index, for the structures that keep such a
 * value as a field.
 */
public abstract class KMIPByteValueReader {

	public static byte[] readByteValue(TElKMIPNode node, int index) {
		return node.getChildNode(index).getValueAsByteArray();
	}

	public static byte[] readBytes(TElKMIPNode node, int index) {
		return readByteValue(node, index);
	}

	public static byte[] read(TElKMIPNode node, int index) {
		return readByteValue(node, index);
	}
}
