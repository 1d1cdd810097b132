package unnamed;

import java.math.BigDecimal;

public final class NumberParsing {
    /** The exact value of a JSON number's text. */
    public static BigDecimal parseBigDecimal(String text) {
        return new BigDecimal(text);
    }
}
