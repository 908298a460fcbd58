package app.crypto.support;

/**
 * Base of the frames that hold a routine's variables for its nested routines.
 */
public class NestedVariables extends Copyable {
}
