package galmelio.handy.stuff;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small working replacement for the maker's helper class (not in this repository): rounding.
 */
public class Stuff {

    /** Rounds half away from zero to the given number of decimals. */
    public static double round(double value, long decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale((int) decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static float round(float value, long decimals) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Float.toString(value)).setScale((int) decimals, RoundingMode.HALF_UP).floatValue();
    }
}
