package unnamed;

import android.text.Html;

/**
 * Makes a mail preview speakable: markup and entities out, runs of white space made one space.
 */
public final class TextCleaner {

    private TextCleaner() {
    }

    @SuppressWarnings("deprecation")
    public static String clean(String text) {
        if (StringUtils2.isEmpty(text)) {
            return "";
        }
        return Html.fromHtml(text).toString().replace('\u00a0', ' ').replaceAll("\\s+", " ").trim();
    }
}
