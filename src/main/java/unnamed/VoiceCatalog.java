package unnamed;

import java.util.Locale;

/**
 * Declared final and holds only static members, so callers read its fields directly; the implicit
 * public constructor still allows instances, but they carry no state of their own.
 */
public final class VoiceCatalog {
    /**
     * Base of the three priority levels; the other two are computed from it at class
     * initialization, so as written they are 1, 2 and 3, and changing this initializer shifts all
     * three while keeping them consecutive.
     */
    public static int PRIORITY_LOW = 1;
    /**
     * Java rejects reading a static field by its simple name above its declaration, so this line
     * must stay below PRIORITY_LOW; the sum is fixed once at initialization and does not follow
     * any later assignment to PRIORITY_LOW.
     */
    public static int PRIORITY_NORMAL = PRIORITY_LOW + 1;
    /**
     * Computed from PRIORITY_NORMAL in the same way and under the same ordering rule, which gives
     * 3 as written.
     */
    public static int PRIORITY_HIGH = PRIORITY_NORMAL + 1;
    /**
     * Every row has exactly four strings, with the name at index 0, the description at 1, the
     * market URI at 2 and the mp3 URL at 3. The description uses the language's name in that same
     * language, because the display locale is passed explicitly, so it does not depend on the
     * device's UI language. For example, the "de" rows give "Deutsch female" and "Deutsch male",
     * and "UK %s male" on an "en" row gives "UK English male". In each row, the token after
     * "langpack." in the URI matches the mp3 file's base name. The percent-encoded %3D and %26
     * keep the referrer's inner pairs inside one query parameter.
     */
    public static String[][] voices = {{"Malik", String.format("%s male", new Locale("ar").getDisplayLanguage(new Locale("ar"))), "market://details?id=com.svox.classic.langpack.ar_xa_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/ar_xa_male.mp3"},
        {"Iveta", String.format("%s female", new Locale("cs").getDisplayLanguage(new Locale("cs"))), "market://details?id=com.svox.classic.langpack.ces_cze_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/ces_cze_fem.mp3"},
        {"Sara", String.format("%s female", new Locale("da").getDisplayLanguage(new Locale("da"))), "market://details?id=com.svox.classic.langpack.dan_dnk_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/dan_dnk_fem.mp3"}, {"Petra", String.format("%s female", new Locale("de").getDisplayLanguage(new Locale("de"))), "market://details?id=com.svox.classic.langpack.deu_deu_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/deu_deu_fem.mp3"},
        {"Markus", String.format("%s male", new Locale("de").getDisplayLanguage(new Locale("de"))), "market://details?id=com.svox.classic.langpack.deu_deu_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/deu_deu_male.mp3"}, {"Ariadne", String.format("%s female", new Locale("el").getDisplayLanguage(new Locale("el"))), "market://details?id=com.svox.classic.langpack.ell_grc_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/ell_grc_fem.mp3"},
        {"Olivia", String.format("Australian %s female", new Locale("en").getDisplayLanguage(new Locale("en"))), "market://details?id=com.svox.classic.langpack.eng_aus_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/eng_aus_fem.mp3"},
        {"Victoria", String.format("UK %s female", new Locale("en").getDisplayLanguage(new Locale("en"))), "market://details?id=com.svox.classic.langpack.eng_gbr_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/eng_gbr_fem.mp3"},
        {"Oliver", String.format("UK %s male", new Locale("en").getDisplayLanguage(new Locale("en"))), "market://details?id=com.svox.classic.langpack.eng_gbr_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/eng_gbr_male.mp3"},
        {"Grace", String.format("US %s female", new Locale("en").getDisplayLanguage(new Locale("en"))), "market://details?id=com.svox.classic.langpack.eng_usa_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/eng_usa_fem.mp3"},
        {"Benny", String.format("US %s child", new Locale("en").getDisplayLanguage(new Locale("en"))), "market://details?id=com.svox.classic.langpack.eng_usa_child&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/eng_usa_child.mp3"},
        {"Michael", String.format("US %s male", new Locale("en").getDisplayLanguage(new Locale("en"))), "market://details?id=com.svox.classic.langpack.eng_usa_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/eng_usa_male.mp3"},
        {"Dark Lord", String.format("US %s dark", new Locale("en").getDisplayLanguage(new Locale("en"))), "market://details?id=com.svox.classic.langpack.eng_usa_dark&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/eng_usa_dark.mp3"},
        {"Ghost", String.format("US %s", new Locale("en").getDisplayLanguage(new Locale("en"))), "market://details?id=com.svox.classic.langpack.eng_usa_ghost&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/eng_usa_ghost.mp3"},
        {"Pablo", String.format("Euro %s male", new Locale("es").getDisplayLanguage(new Locale("es"))), "market://details?id=com.svox.classic.langpack.spa_esp_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/spa_esp_male.mp3"},
        {"Noelia", String.format("Euro %s female", new Locale("es").getDisplayLanguage(new Locale("es"))), "market://details?id=com.svox.classic.langpack.es_es_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/es_es_fem.mp3"},
        {"Angelica", String.format("Mexican %s female", new Locale("es").getDisplayLanguage(new Locale("es"))), "market://details?id=com.svox.classic.langpack.spa_mex_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/spa_mex_fem.mp3"},
        {"Juan", String.format("Mexican %s male", new Locale("es").getDisplayLanguage(new Locale("es"))), "market://details?id=com.svox.classic.langpack.spa_mex_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/spa_mex_male.mp3"},
        {"Satu", String.format("%s female", new Locale("fi").getDisplayLanguage(new Locale("fi"))), "market://details?id=com.svox.classic.langpack.fin_fin_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/fin_fin_fem.mp3"},
        {"Nicolas", String.format("Canadian %s male", new Locale("fr").getDisplayLanguage(new Locale("fr"))), "market://details?id=com.svox.classic.langpack.fra_can_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/fra_can_male.mp3"},
        {"Chantal", String.format("Canadian %s female", new Locale("fr").getDisplayLanguage(new Locale("fr"))), "market://details?id=com.svox.classic.langpack.fra_can_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/fra_can_fem.mp3"},
        {"Luc", String.format("%s male", new Locale("fr").getDisplayLanguage(new Locale("fr"))), "market://details?id=com.svox.classic.langpack.fr_fr_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/fr_fr_male.mp3"},
        {"Aurelie", String.format("%s female", new Locale("fr").getDisplayLanguage(new Locale("fr"))), "market://details?id=com.svox.classic.langpack.fr_fr_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/fr_fr_fem.mp3"},
        {"Mariska", String.format("%s female", new Locale("hu").getDisplayLanguage(new Locale("hu"))), "market://details?id=com.svox.classic.langpack.hun_hun_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/hun_hun_fem.mp3"},
        {"Bianca", String.format("%s female", new Locale("it").getDisplayLanguage(new Locale("it"))), "market://details?id=com.svox.classic.langpack.ita_ita_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/ita_ita_fem.mp3"},
        {"Marco", String.format("%s male", new Locale("it").getDisplayLanguage(new Locale("it"))), "market://details?id=com.svox.classic.langpack.ita_ita_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/ita_ita_male.mp3"},
        {"Misaki", String.format("%s female", new Locale("ja").getDisplayLanguage(new Locale("ja"))), "market://details?id=com.svox.classic.langpack.jpn_jpn_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/jpn_jpn_fem.mp3"},
        {"Sora", String.format("%s female", new Locale("ko").getDisplayLanguage(new Locale("ko"))), "market://details?id=com.svox.classic.langpack.kor_kor_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/kor_kor_fem.mp3"},
        {"Lena", String.format("%s female", new Locale("nl").getDisplayLanguage(new Locale("nl"))), "market://details?id=com.svox.classic.langpack.nl_nl_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/nl_nl_fem.mp3"},
        {"Jan", String.format("%s male", new Locale("nl").getDisplayLanguage(new Locale("nl"))), "market://details?id=com.svox.classic.langpack.nld_nld_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/nld_nld_male.mp3"},
        {"Nora", String.format("%s female", new Locale("no").getDisplayLanguage(new Locale("no"))), "market://details?id=com.svox.classic.langpack.nor_nor_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/nor_nor_fem.mp3"},
        {"Eva", String.format("%s female", new Locale("pl").getDisplayLanguage(new Locale("pl"))), "market://details?id=com.svox.classic.langpack.pol_pol_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/pol_pol_fem.mp3"},
        {"Luciana", String.format("Brazilian %s female", new Locale("pt").getDisplayLanguage(new Locale("pt"))), "market://details?id=com.svox.classic.langpack.por_bra_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/por_bra_fem.mp3"},
        {"Catarina", String.format("%s female", new Locale("pt").getDisplayLanguage(new Locale("pt"))), "market://details?id=com.svox.classic.langpack.por_prt_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/por_prt_fem.mp3"},
        {"Joaquim", String.format("%s male", new Locale("pt").getDisplayLanguage(new Locale("pt"))), "market://details?id=com.svox.classic.langpack.por_prt_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/por_prt_male.mp3"},
        {"Elena", String.format("%s female", new Locale("sk").getDisplayLanguage(new Locale("sk"))), "market://details?id=com.svox.classic.langpack.slk_svk_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/slk_svk_fem.mp3"},
        {"Katja", String.format("%s female", new Locale("ru").getDisplayLanguage(new Locale("ru"))), "market://details?id=com.svox.classic.langpack.rus_rus_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/rus_rus_fem.mp3"},
        {"Yuri", String.format("%s male", new Locale("ru").getDisplayLanguage(new Locale("ru"))), "market://details?id=com.svox.classic.langpack.rus_rus_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/rus_rus_male.mp3"},
        {"Klara", String.format("%s female", new Locale("sv").getDisplayLanguage(new Locale("sv"))), "market://details?id=com.svox.classic.langpack.swe_swe_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/swe_swe_fem.mp3"},
        {"Cem", String.format("%s male", new Locale("tr").getDisplayLanguage(new Locale("tr"))), "market://details?id=com.svox.classic.langpack.tur_tur_male&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/tur_tur_male.mp3"},
        {"Leyla", String.format("%s female", new Locale("tr").getDisplayLanguage(new Locale("tr"))), "market://details?id=com.svox.classic.langpack.tur_tur_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/tur_tur_fem.mp3"},
        {"Hei Wan", String.format("%s female", new Locale("yue").getDisplayLanguage(new Locale("yue"))), "market://details?id=com.svox.classic.langpack.yue_chn_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/yue_chn_fem.mp3"},
        {"Yun", String.format("%s female", new Locale("zh").getDisplayLanguage(new Locale("zh"))), "market://details?id=com.svox.classic.langpack.cmn_chn_fem&referrer=utm_source%3Dvoiceapp.example%26utm_medium%3Dandroid%26utm_campaign%3Dvoiceapp.example", "http://www.speechfeedback.com/~svox/extra/mp3/cmn_chn_fem.mp3"}};
    /**
     * Has no initializer, so it holds 0 until something assigns it; nothing in this class writes
     * to it.
     */
    public static int count;
}
