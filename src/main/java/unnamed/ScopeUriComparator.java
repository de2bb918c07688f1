package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * Orders Scope objects by scope URI string, using String's case-sensitive natural order.
 */
public final class ScopeUriComparator implements Comparator
{

    @Override
    public final int compare(final Object obj, final Object obj1)
    {
        final Scope first = (Scope)obj;
        final Scope second = (Scope)obj1;
        return first.getScopeUri().compareTo(second.getScopeUri());
    }
}
