package org.apache.poi.hssf.usermodel;

/**
 * A fraction as the fraction number formats of a sheet show a value: the denominator is the one
 * the format fixes, or the one of at most so many digits that comes nearest the value.
 */
public final class HSSFFraction {

    public static final HSSFFraction ONE = new HSSFFraction(1, 1);

    private final long numerator;
    private final long denominator;

    private HSSFFraction(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * @return the denominator of at most the given number of digits whose fraction comes nearest
     *         the value; the smallest such one on a tie
     */
    public static int decideDenominator(double value, int digits) {
        int max = (int) Math.pow(10, digits) - 1;
        double fractionalPart = Math.abs(value) - Math.floor(Math.abs(value));
        int best = 1;
        double bestError = Double.MAX_VALUE;
        for (int d = 1; d <= max; d++) {
            double error = Math.abs(fractionalPart - (double) Math.round(fractionalPart * d) / d);
            if (error < bestError - 1e-12) {
                best = d;
                bestError = error;
            }
        }
        return best;
    }

    /**
     * @return the value as a fraction with the given denominator, the numerator rounded
     */
    public static HSSFFraction getFraction(double value, int denominator) {
        return getFraction(value, (long) denominator);
    }

    /**
     * @return the value as a fraction with the given denominator, the numerator rounded
     */
    public static HSSFFraction getFraction(double value, long denominator) {
        return new HSSFFraction(Math.round(value * denominator), denominator);
    }

    /**
     * @return the fraction as a mixed number: "1 1/4", "3/8", "-2 1/2", or only the whole part
     *         when no fraction is left ("2", "0")
     */
    public String toProperString() {
        long whole = Math.abs(numerator) / denominator;
        long rest = Math.abs(numerator) % denominator;
        String sign = numerator < 0 ? "-" : "";
        if (rest == 0) {
            return sign + whole;
        }
        if (whole == 0) {
            return sign + rest + "/" + denominator;
        }
        return sign + whole + " " + rest + "/" + denominator;
    }
}
