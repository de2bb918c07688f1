package unnamed;

import java.io.File;

public final class StoragePaths
{
    /**
     * This is a relative path that contains a double separator; it is not resolved against any
     * storage root here.
     */
    public static final String langProfilesDir = "Android/data/belvevan.blogspot.com/"
            + File.separator + "lang_profiles";
}
