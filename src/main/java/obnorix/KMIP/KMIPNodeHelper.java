package obnorix.KMIP;

/**
 * Picks a child node of a KMIP node by index, for the payload writers that save a structure into
 * a child they have just added.
 */
public abstract class KMIPNodeHelper {

	public static TElKMIPNode resolveChildNode(TElKMIPNode parent, int index, TElKMIPNode fallback, TElKMIPNode child) {
		TElKMIPNode result = child != null ? child : parent.getChildNode(index);
		return result != null ? result : fallback;
	}
}
