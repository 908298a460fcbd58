/*
 * Holds the message used when a knock rule cannot be parsed.
 */
package obnorix.Base;

public final class SBPortKnock 
{
  
  final static String SErrorParsingKnockRules = "Error occured when trying to parse the knock rule";

}
