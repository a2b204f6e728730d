package yo.app;

import java.util.ArrayList;

import rs.lib.RsSystemContext;
import rs.lib.locale.RsLocale;
import rs.lib.locale.TimeLocale;
import rs.lib.time.TimeFormat;
import rs.lib.unit.UnitManager;
import rs.lib.util.RsUtil;

/**
 * Per-locale settings for screenshots: language, unit system, hemisphere and seven location names.
 * The list is built once, on first use.
 */
public class ScreenshotLocale {
    private static ArrayList<Info> ourLocaleInfos;

    public static class Info {
        /**
         * Fallback names by slot, 0 to 6. The array must stay as long as locationNames so every
         * valid index has a fallback.
         */
        private static String[] DEFAULT_LOCATION_NAMES = new String[]{"Oxford", "Oxford", "New York", "Bali", "Tokyo","Prague", "Innsbruck"};
        public String id;
        public String lang;
        public String unitSystemId;
        /**
         * A null slot means "use DEFAULT_LOCATION_NAMES at the same index". Only non-null entries
         * override.
         */
        public String[] locationNames = new String[7];
        public boolean southerHemisphere;

        /**
         * The index must be 0..6. Anything else throws ArrayIndexOutOfBoundsException.
         */
        public String getLocationName(int index) {
            String result = this.locationNames[index];
            if (result == null) {
                result = DEFAULT_LOCATION_NAMES[index];
            }
            return result;
        }
    }

    /**
     * Always returns the same list instance, so a change made by a caller is seen by every later
     * caller.
     */
    public static ArrayList<Info> getLocaleInfos() {
        if (ourLocaleInfos == null) {
            ourLocaleInfos = createLocaleInfos();
        }
        return ourLocaleInfos;
    }

    /**
     * A null id means the current locale. An exact id match wins at once. Otherwise the result is
     * the last entry whose language matches, and with no match at all it is the first entry.
     */
    public static Info findInfoForLocale(String id) {
        if (id == null) {
            id = RsLocale.getLocale();
        }
        // Ids are compared as lowercase with '_', so "pt-BR" matches "pt_br". The language below
        // is taken from the unmodified id.
        String _id = id.replace("-", "_").toLowerCase();
        String lang = RsLocale.getLocaleLang(id);
        ArrayList<Info> infos = getLocaleInfos();
        int n = infos.size();
        Info result = null;
        for (int i = 0; i < n; i++) {
            Info info = infos.get(i);
            if (RsUtil.equal(info.id, _id)) {
                result = info;
                break;
            }
            // Entries without lang use their id as their language. For example, "de" matches
            // language "de".
            String langId = info.lang;
            if (langId == null) {
                langId = info.id;
            }
            // No break here, so later entries override earlier ones. For language "en" with no
            // exact id match, "en_canada" wins over "en", "en_us" and "en_australia".
            if (RsUtil.equal(langId, lang)) {
                result = info;
            }
        }
        // This cannot fail on an empty list, because createLocaleInfos always adds entries. Index
        // 0 is "en".
        if (result == null) {
            result = infos.get(0);
        }
        return result;
    }

    /**
     * Order matters. "en" must stay first as the fallback, and among entries sharing a language
     * the last one wins language-only lookups.
     */
    private static ArrayList<Info> createLocaleInfos() {
        ArrayList<Info> list = new ArrayList();
        Info info = new Info();
        info.id = "en";
        // The language is set explicitly here, although a null would also fall back to the id.
        info.lang = info.id;
        info.locationNames[0] = "Oxford";
        list.add(info);
        Info ru = new Info();
        ru.id = "ru";
        ru.locationNames[0] = "Рязань";
        ru.locationNames[2] = "Нью-Йорк";
        ru.locationNames[3] = "Бали";
        ru.locationNames[4] = "Токио";
        ru.locationNames[5] = "Прага";
        ru.locationNames[6] = "Иннсбрук";
        ru.unitSystemId = "russia";
        list.add(ru);
        Info info2 = new Info();
        info2.id = "ja";
        info2.locationNames[0] = "京";
        info2.locationNames[3] = "バリ";
        info2.locationNames[4] = "東京都";
        info2.locationNames[5] = "プラハ";
        list.add(info2);
        Info info3 = new Info();
        info3.id = "en_us";
        info3.lang = "en";
        info3.locationNames[0] = "Harward";
        info3.locationNames[3] = "Hawaii";
        info3.unitSystemId = "us";
        list.add(info3);
        Info info4 = new Info();
        info4.id = "en_australia";
        info4.lang = "en";
        info4.locationNames[0] = "Sydney";
        info4.locationNames[3] = "Perth";
        info4.southerHemisphere = true;
        list.add(info4);
        Info info5 = new Info();
        info5.id = "en_canada";
        info5.lang = "en";
        info5.locationNames[0] = "Osoyoos";
        list.add(info5);
        Info info6 = new Info();
        info6.id = "fr_canada";
        info6.lang = "fr";
        info6.locationNames[0] = "Quebec";
        list.add(info6);
        Info info7 = new Info();
        info7.id = "de";
        info7.locationNames[0] = "München";
        info7.locationNames[3] = "Palma de Mallorca";
        info7.locationNames[5] = "Prag";
        list.add(info7);
        Info info8 = new Info();
        info8.id = "fr";
        info8.locationNames[0] = "Bordeaux";
        list.add(info8);
        Info info9 = new Info();
        info9.id = "it";
        info9.locationNames[0] = "Bolzano";
        info9.locationNames[5] = "Praga";
        list.add(info9);
        Info info10 = new Info();
        info10.id = "da";
        info10.locationNames[0] = "København";
        info10.locationNames[5] = "Prag";
        list.add(info10);
        Info info11 = new Info();
        info11.id = "fi";
        info11.locationNames[0] = "Lappeenranta";
        info11.locationNames[5] = "Praha";
        list.add(info11);
        Info info12 = new Info();
        info12.id = "no";
        info12.locationNames[0] = "Tromsø";
        info12.locationNames[5] = "Praha";
        list.add(info12);
        Info info13 = new Info();
        info13.id = "sv";
        info13.locationNames[0] = "Vettershaga";
        info13.locationNames[5] = "Prag";
        list.add(info13);
        Info info14 = new Info();
        info14.id = "pt";
        info14.locationNames[4] = "Tóquio";
        info14.locationNames[5] = "Praga";
        list.add(info14);
        Info info15 = new Info();
        info15.id = "pt_br";
        info15.lang = "pt";
        info15.locationNames[0] = "Gramado";
        info15.locationNames[3] = "Bonito";
        info15.locationNames[5] = "Praga";
        list.add(info15);
        Info info16 = new Info();
        info16.id = "nl";
        info16.locationNames[0] = "De Bilt";
        info16.locationNames[4] = "Tokio";
        info16.locationNames[5] = "Praag";
        list.add(info16);
        Info info17 = new Info();
        info17.id = "es";
        info17.locationNames[0] = "Huesca. Pirineo Aragonés";
        info17.locationNames[5] = "Praga";
        list.add(info17);
        Info info18 = new Info();
        info18.id = "tr";
        info18.locationNames[0] = "İstanbul";
        info18.locationNames[3] = "Antalya";
        info18.locationNames[5] = "Prag";
        list.add(info18);
        Info info19 = new Info();
        info19.id = "chs";
        info19.locationNames[0] = "北京";
        info19.locationNames[3] = "上海";
        info19.locationNames[5] = "布拉格";
        list.add(info19);
        Info info20 = new Info();
        info20.id = "ko";
        info20.locationNames[0] = "서울";
        info20.locationNames[5] = "프라하";
        list.add(info20);
        Info info21 = new Info();
        info21.id = "el";
        info21.locationNames[0] = "Αθήνα";
        info21.locationNames[3] = "Κρήτης";
        info21.locationNames[5] = "Πράγα";
        list.add(info21);
        Info info22 = new Info();
        info22.id = "cs";
        info22.locationNames[0] = "Karlovy Vary";
        info22.locationNames[5] = "Praha";
        list.add(info22);
        Info info23 = new Info();
        info23.id = "sk";
        info23.locationNames[0] = "Bratislava";
        info23.locationNames[3] = "Bali";
        info23.locationNames[5] = "Praha";
        list.add(info23);
        Info info24 = new Info();
        info24.id = "pl";
        info24.locationNames[0] = "Warszawa";
        info24.locationNames[3] = "Bali";
        info24.locationNames[5] = "Kraków";
        list.add(info24);
        Info info25 = new Info();
        info25.id = "bg";
        info25.locationNames[0] = "София";
        info25.locationNames[3] = "Варна";
        info25.locationNames[5] = "Прага";
        list.add(info25);
        Info info26 = new Info();
        info26.id = "hu";
        info26.locationNames[0] = "Budapest";
        info26.locationNames[3] = "Bali";
        info26.locationNames[5] = "Prága";
        list.add(info26);
        Info info27 = new Info();
        info27.id = "uk";
        info27.locationNames[0] = "Николаев";
        info27.locationNames[3] = "Одеса";
        info27.locationNames[4] = "Токіо";
        info27.locationNames[5] = "Прага";
        info27.locationNames[6] = "Иннсбрук";
        list.add(info27);
        Info info28 = new Info();
        info28.id = "ar";
        info28.locationNames[0] = "أكسفورد";
        info28.locationNames[3] = "شرم الشيخ";
        info28.locationNames[4] = "طوكيو";
        info28.locationNames[5] = "براغ";
        info28.locationNames[6] = "انسبروك";
        list.add(info28);
        return list;
    }

    /**
     * The language file for info.lang, or the id when lang is null, is loaded synchronously before
     * the locale is switched. "en_australia" therefore loads "lang/en.js".
     */
    public static void selectLocale(Info info) {
        String locale = info.lang;
        if (locale == null) {
            locale = info.id;
        }
        RsLocale.syncLoadLocale("lang/" + locale + ".js", locale);
        RsLocale.setLocale(locale);
        // This runs after setLocale so the time locales are rebuilt against the newly selected
        // locale.
        TimeLocale.resetLocales();
        String unitSystemId = info.unitSystemId;
        // Entries without a unit system get "metric".
        if (unitSystemId == null) {
            unitSystemId = "metric";
        }
        UnitManager.geti().selectUnitSystem(unitSystemId);
        TimeFormat format = TimeFormat.parse("H:mm:ss");
        // Only "en_us" gets the 12-hour "h" pattern. Every other entry keeps the 24-hour "H".
        if (RsUtil.equal(info.id, "en_us")) {
            format = TimeFormat.parse("h:mm:ss");
        }
        RsSystemContext.geti().setTimeFormat(format);
    }
}
