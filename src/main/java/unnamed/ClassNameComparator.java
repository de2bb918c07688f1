package unnamed;

import com.google.android.gms.analytics.zzi;

import java.util.Comparator;

/**
 * Orders zzi objects by their runtime class's canonical name; other types throw
 * ClassCastException.
 */
public final class ClassNameComparator implements Comparator
{

    @Override
    public final int compare(final Object a, final Object b)
    {
        final zzi first = (zzi)a;
        final zzi second = (zzi)b;
        return first.getClass().getCanonicalName().compareTo(second.getClass().getCanonicalName());
    }
}
