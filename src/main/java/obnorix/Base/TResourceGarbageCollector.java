package obnorix.Base;

import app.crypto.support.DestructibleObject;

/** The collector that TOnResourceGarbageCollector handlers are handed; no unit calls a member of it. */
public class TResourceGarbageCollector extends DestructibleObject {
}
