package codestream;

/** One tile's marker segment as the tile dump keeps it. */
public final class ComponentCodingStyle {
}
