package obnorix.Base;

/** An object the memory manager resets and pools per class when it is released. */
public interface TElIManagedObject {
	void reset();
}
