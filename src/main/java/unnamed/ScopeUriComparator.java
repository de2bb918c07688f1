package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * Orders Scope objects by scope URI string, using String's case-sensitive natural order.
 */
public final class ScopeUriComparator implements Comparator
{

    @Override
    public final int compare(final Object a, final Object b)
    {
        final Scope first = (Scope)a;
        final Scope second = (Scope)b;
        return first.getScopeUri().compareTo(second.getScopeUri());
    }
}
