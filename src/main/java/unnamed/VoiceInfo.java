/*
 * Holds a package name, a display name and a growable language list that starts empty; toString
 * prints them, for example, as "Name [pkg] - langs([en, de])".
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class VoiceInfo {
    public String packageName;
    public String displayName;
    public List<String> languages;
    
    public VoiceInfo() {
        packageName = null;
        displayName = null;
        languages = new ArrayList<String>();
    }
    
    public void addLanguage(String language) {
        if (languages != null) {
            languages.add(language);
        }
    }

    
    @Override
    public String toString() {
        return String.format("%s [%s] - langs(%s)", displayName, packageName, languages);
    }
}
