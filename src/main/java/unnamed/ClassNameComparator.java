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
    public final int compare(final Object obj, final Object obj1)
    {
        final zzi first = (zzi)obj;
        final zzi second = (zzi)obj1;
        return first.getClass().getCanonicalName().compareTo(second.getClass().getCanonicalName());
    }
}
