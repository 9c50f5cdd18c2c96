/*
 * Formats doubles with %g, either one at a time or as a column whose entries share one precision.
 * The array form adds significant digits while adjacent entries still print alike, and it prints
 * integral values as whole numbers when the set allows. main prints sample arrays with their
 * results.
 */
package lantenor;

import java.util.Arrays;
import java.util.Locale;

public class WindowUtils
{
   /*
        Formats a list of values with a common number of significant digits,
        adding digits while neighbouring values would print the same.
    */
   
   public
   static
   String fmtdec(double x, int nsig)
   {
      // Uses the default locale, so nsig 6 turns 0.125 into 0.125000.
      return String.format("%." + nsig + "g", x);
   }
   
   /**
    * Starts at 6 significant digits and allows retries up to 15.
    */
   public
   static
   String[] fmtdec(Double[] x)
   {
      return fmtdec(x, 6, 15);
   }
   
   /**
    * The first pass formats each value with ndig digits and classifies it; the second reprints all
    * values by one rule for the set. min ends as the most digits any fractional value needs, ndig
    * minus its trailing zeros. Example at ndig 6: 0.125 prints 0.125000 and needs 3, and 0.5 needs
    * 1. Since 0.0 and 1.0 print whole, the set {0, 0.125, 0.5, 1} becomes 0.00, 0.125, 0.500,
    * 1.00.
    */
   public
   static
   String[] fmtdec(Double[] x, int ndig, int max)
   {
      String[] strs = new String[x.length];
      Boolean[] decimal = new Boolean[x.length];
      int min = 0;
      boolean someDecimal = false;
      boolean someExp = false;
      boolean someFractional = false;
      for ( int i = 0; i < x.length; ++i )
      {
         decimal[i] = false;
         strs[i] = String.format(Locale.ROOT, "%." + ndig + "g", x[i]);
         
	      int dot = strs[i].lastIndexOf('.');
         if ( dot > 0 )
         {
            int nz = 0;
            for ( int j = dot+1; j < strs[i].length(); ++j )
            {
               char c = strs[i].charAt(j);
               if ( c == 'e' )
               {
                  someExp = true;
                  break;
               }
               
               if ( c == '0' )
                  nz++;
               else
                  nz = 0;
            }
            // True only when the fraction is all zeros and no exponent follows, so the value
            // printed as a whole number.
            if ( dot + nz + 1 == strs[i].length())
            {
               decimal[i] = true;
            }
            else
            {
               min = Math.max(min, ndig - nz);
               someFractional = true;
            }
         }
         else
         {
            someDecimal = true;
            decimal[i] = true;
         }
      }
      for ( int i = 0; i < x.length; ++i )
      {
         // Whole values become rounded integers unless fractional values are present with no
         // exponent anywhere; all others share min digits.
         if ( decimal[i] && (someExp || !someFractional) )
         {
            strs[i] = String.format("%d", Math.round(x[i]));
         }
         else
         {
            strs[i] = String.format("%." + min + "g", x[i]);
         }
      }

      // see if we can do better
      if ( 1 < ndig && ndig < max )
      {
         // Equal neighbours mean too few digits, so the whole set is redone with one more digit,
         // up to max.
         for ( int i = 1; i < strs.length; i++ )
         {
            if ( strs[i].equals(strs[i-1]) )
               return fmtdec(x, ndig+1, max);
         }
      }
      if ( someDecimal && someExp && ndig < max )
      {
         // Passing max equal to ndig stops that call from retrying; its result replaces this one
         // only if no entry has an exponent.
         String [] strs2 = fmtdec(x, ndig+1, ndig);
         for ( String s : strs2 )
         {
            if ( s.contains("e") )
               return strs;
         }
         return strs2;
      }
      return strs;
   }
   
   public static void dump(Double[] x)
   {
      System.out.println( Arrays.toString(x) + " -> \n" + Arrays.toString(fmtdec(x)) + "\n");
   }
   public static void dump(Double[] x, String[] y)
   {
      System.out.println( Arrays.toString(x) + " -> \n" + Arrays.toString(y) + "\n");
   }
   
   /**
    * Prints sample arrays with the strings the array form produces for them.
    */
   public
   static
   void main(String[] args)
   {
      dump(new Double[] {-10.0, -5.0, 0.0, 5.0, 10.0});
      dump(new Double[] {9.0, 98.0, 987.0, 9876.0, 98765.0, 987654.0, 9876543.0, 98765432.0, 987654321.0});
      dump(new Double[] {1.0, 12.0, 123.0, 1234.0, 12345.0, 123456.0, 1234567.0, 12345678.0, 123456789.0});
      
      dump(new Double[] {0.0, 1.0, 2.0, 3.0, 4.0, 5.0});
      dump(new Double[] {1.0, 10.0, 100.0, 1000.0, 10000.0, 100000.0, 1000000.0, 10000000.0, 100000000.0});
      dump(new Double[] {0.0, 0.125, 0.25, 0.5, 1.0});
      dump(new Double[] {-1.0, 0.125, 0.25, 0.5, 1.0, 10.0});
      dump(new Double[] {0.0, 0.500, 1.0, 1.5999, 1.99999999});
      
      dump(new Double[] {1e-20D, 1.23e-20D, 2e-20D, 5.5e-20D, 1e-21D});
      dump(new Double[] {1e-20D, 1e-08D, 0.01D, 1.0D, 1000.0D, 100000.0D, 1E09D, 1E14D});
      dump(new Double[] {1.5e-20D, 2.3e-08D, 0.011D, 4.0D, 1200.0D, 160000.0D, 3.8E09D, 8.8E14D});
      dump(new Double[] {1.00000001D, 1.00000002D, 1.00000003D, 1.000000033D, 1.00000004D});
      dump(new Double[] {1.00000001D, 1.00000002D, 1.00000003D, 1.000000033D, 1.0000000333D});
      dump(new Double[] {1.000000001E22D, 1.000000002E22D, 1.000000003E22D, 1.0000000033E22D, 1.00000000333E22D});
   }
}
