/*
 * Orders strings by the numeric value ParseNumber.parseDoubleValue gives each, compared with
 * Double.compare.
 */
package utils;

import java.util.Comparator;

import utils.math.ParseNumber;

public class StringAsDoubleComparator implements Comparator<String> {
    public int compare(String o1, String o2) {
        double n1 = ParseNumber.parseDoubleValue(o1);
        double n2 = ParseNumber.parseDoubleValue(o2);
        return Double.compare(n1, n2);
    }
}
