package unnamed;

import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;

public final class PhoneNumberValidator {

    /**
     * Non-digit characters that are not separators are kept; separators such as spaces and dashes
     * are dropped. Characters from other scripts that Character.digit reads as base-10 digits are
     * turned into ASCII digits.
     */
    public static boolean isDialableNumber(@Nullable String num) {
        String validated = null;
        if (num == null) {
            validated = "";
        } else {
            // remove all non-standard dialable characters
            char[] vals = num.toCharArray();
            StringBuilder retVal = new StringBuilder(vals.length);
            for (char c : vals) {
                int digit = Character.digit(c, 10);
                if (digit != -1) {
                    retVal.append(digit);
                } else if (PhoneNumberUtils.isNonSeparator(c)) {
                    retVal.append(c);
                }
            }
            validated = retVal.toString();
        }

        // Null input, empty input, or input made only of separators is not dialable.
        if (StringUtils2.equals("", validated)) {
            return false;
        }

        // now check if its dialable
        for (char c : validated.toCharArray()) {
            // Every remaining character must be really dialable, so letters make the number fail.
            if (!PhoneNumberUtils.isReallyDialable(c)) {
                return false;
            }
        }

        return true;
    }
}
