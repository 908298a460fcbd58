package obnorix.Base;

/** An object the memory manager may keep in a per-class cache instead of freeing it. */
public interface TElICachableObject {
}
