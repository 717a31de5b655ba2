/* Stand-in for the com.lipo helper library (not served on Maven Central): only the members this app calls, written from its callers. */
package com.lipo.utils;

import java.math.BigDecimal;

public class Arith {

    /** 精确加法 */
    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
