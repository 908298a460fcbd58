package app.crypto.support;

/**
 * Declares no members beyond what Copyable provides.
 */
public abstract class BaseRecord extends Copyable {
}
