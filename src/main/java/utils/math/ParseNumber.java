/*
 * Parses text to double, mapping several placeholder strings to NaN and signed infinity; other
 * text goes to Double.valueOf.
 */
package utils.math;

public class ParseNumber{
 
   public static double parseDoubleValue(String str){
       switch(str){
          case "?":
          case "NaN":
          case "\uFFFD":
             return Double.NaN;
          case "\u221E":
             return Double.POSITIVE_INFINITY;
          case "-\u221E" :
             return Double.NEGATIVE_INFINITY;
          default:
             return Double.valueOf(str);
       }
   }
}
