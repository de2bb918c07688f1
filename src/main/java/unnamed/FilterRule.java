/*
 * A serializable text rule made of a label, a pattern and a case flag. Rules order with
 * case-insensitive ones first, then by pattern, then by label.
 */
package unnamed;

import java.io.Serializable;

public final class FilterRule implements Serializable, Comparable {
    public String label = "";

    public String pattern = "";

    public boolean caseSensitive = false;

    @Override
    public final int compareTo(Object rhsObj) {
        // The unchecked cast means any argument that is not a FilterRule throws ClassCastException
        // instead of returning an order.
        FilterRule rhs = (FilterRule) rhsObj;
        if (rhs == this) {
            return 0;
        } else if (!caseSensitive && rhs.caseSensitive) {
            // insensitive ones come first
            return -1;
        } else if (caseSensitive && !rhs.caseSensitive) {
            return 1;
        }

        int cmp = pattern.compareTo(rhs.pattern);
        if (cmp != 0) {
            return cmp;
        }

        return label.compareTo(rhs.label);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || !(o instanceof FilterRule)) {
            return false;
        }
        FilterRule rhs = (FilterRule) o;
        if (StringUtils2.equals(rhs.pattern, pattern) &&
            StringUtils2.equals(rhs.label, label) &&
            caseSensitive == rhs.caseSensitive) {
            return true;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // A blank pattern or label adds 0 instead of its hash. For example, with both blank and
        // the flag false: 413*59 = 24367, then 24367*59 = 1437653, plus Boolean false's hash 1237
        // gives 1438890.
        int n = 413 + (StringUtils2.isBlank(pattern) ? 0 : pattern.hashCode());
        n = n * 59 + (StringUtils2.isBlank(label) ? 0 : label.hashCode());
        n = n * 59 + Boolean.valueOf(caseSensitive).hashCode();

        return n;
    }

    @Override
    public final String toString() {
        return String.format("%s (%s) -> %s", label, caseSensitive, pattern);
    }
}
