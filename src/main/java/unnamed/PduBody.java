package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of an MMS message, in order.
 */
public final class PduBody {

    public final List<PduPart> parts = new ArrayList<PduPart>();
}
