/*
 * An empty final class with no fields or methods, which nothing can subclass.
 */
package obnorix.Mail;

public final class MAILBBoxJava
{
}
