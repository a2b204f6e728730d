/*
 * Holds a static table of per-locale settings: language, unit system, hemisphere flag and seven
 * location names. The table is built once, on the first call to getLocaleInfos, and then reused.
 * findInfoForLocale turns a locale id into one entry, and selectLocale applies that entry to the
 * app. selectLocale loads the language file, sets the locale, resets TimeLocale, picks the unit
 * system and sets the clock pattern.
 */
package yo.app;

import java.util.ArrayList;

import rs.lib.RsSystemContext;
import rs.lib.locale.RsLocale;
import rs.lib.locale.TimeLocale;
import rs.lib.time.TimeFormat;
import rs.lib.unit.UnitManager;
import rs.lib.util.RsUtil;

public class ScreenshotLocale {
    /**
     * Null until the first getLocaleInfos call, then holds the same list for every later call.
     * Entry 0 is the fallback that findInfoForLocale returns when nothing matches.
     */
    private static ArrayList<Info> ourLocaleInfos;

    /**
     * Describes one locale. id is lowercase with underscores, and when lang is null,
     * findInfoForLocale and selectLocale use id in its place.
     */
    public static class Info {
        /**
         * Default name for each slot, used when a locale leaves that slot null. The indexes line
         * up with locationNames, so both arrays need seven entries.
         */
        private static String[] DEFAULT_LOCATION_NAMES = new String[]{"Oxford", "Oxford", "New York", "Bali", "Tokyo","Prague", "Innsbruck"};
        public String id;
        public String lang;
        public String unitSystemId;
        /**
         * Most slots stay null, and a null slot reads as the default name at the same index.
         */
        public String[] locationNames = new String[7];
        public boolean southernHemisphere;

        /**
         * index must be 0 to 6, or the array access throws. Example: ja sets no slot 2, so
         * getLocationName(2) returns "New York".
         */
        public String getLocationName(int index) {
            String result = this.locationNames[index];
            if (result == null) {
                result = DEFAULT_LOCATION_NAMES[index];
            }
            return result;
        }
    }

    public static ArrayList<Info> getLocaleInfos() {
        if (ourLocaleInfos == null) {
            ourLocaleInfos = createLocaleInfos();
        }
        return ourLocaleInfos;
    }

    /**
     * A null id means the app's current locale, as reported by RsLocale.
     */
    public static Info findInfoForLocale(String id) {
        if (id == null) {
            id = RsLocale.getLocale();
        }
        // Example: "en-US" becomes "en_us", which is the id stored for the US entry.
        String normalizedId = id.replace("-", "_").toLowerCase();
        String lang = RsLocale.getLocaleLang(id);
        ArrayList<Info> infos = getLocaleInfos();
        int n = infos.size();
        Info result = null;
        for (int i = 0; i < n; i++) {
            Info info = infos.get(i);
            // An exact id match ends the search at once, ahead of any language match.
            if (RsUtil.equal(info.id, normalizedId)) {
                result = info;
                break;
            }
            String langId = info.lang;
            if (langId == null) {
                langId = info.id;
            }
            // A language match does not stop the loop, so a later match replaces an earlier one.
            // Example: if lang is "en", then en, en_us, en_australia and en_canada all match, and
            // en_canada, the last of them, is returned.
            if (RsUtil.equal(langId, lang)) {
                result = info;
            }
        }
        if (result == null) {
            // With no id or language match, the first entry (en) is returned, so the result is
            // never null.
            result = infos.get(0);
        }
        return result;
    }

    /**
     * List order matters: the first entry is the fallback, and among entries with the same
     * language the later one wins a language-only lookup.
     */
    private static ArrayList<Info> createLocaleInfos() {
        ArrayList<Info> list = new ArrayList();
        Info en = new Info();
        en.id = "en";
        en.lang = en.id;
        en.locationNames[0] = "Oxford";
        list.add(en);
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
        Info ja = new Info();
        ja.id = "ja";
        ja.locationNames[0] = "京";
        ja.locationNames[3] = "バリ";
        ja.locationNames[4] = "東京都";
        ja.locationNames[5] = "プラハ";
        list.add(ja);
        Info enUs = new Info();
        // Besides its units, this id is the only one that selectLocale gives the lowercase-h time
        // pattern.
        enUs.id = "en_us";
        enUs.lang = "en";
        enUs.locationNames[0] = "Harward";
        enUs.locationNames[3] = "Hawaii";
        enUs.unitSystemId = "us";
        list.add(enUs);
        Info enAustralia = new Info();
        enAustralia.id = "en_australia";
        // lang points back to "en", so findInfoForLocale's language match also reaches this entry
        // and selectLocale loads lang/en.js for it.
        enAustralia.lang = "en";
        enAustralia.locationNames[0] = "Sydney";
        enAustralia.locationNames[3] = "Perth";
        enAustralia.southernHemisphere = true;
        list.add(enAustralia);
        Info enCanada = new Info();
        enCanada.id = "en_canada";
        enCanada.lang = "en";
        enCanada.locationNames[0] = "Osoyoos";
        list.add(enCanada);
        Info frCanada = new Info();
        frCanada.id = "fr_canada";
        // Language is "fr" while the id is fr_canada, so selectLocale loads lang/fr.js for this
        // entry as well as for fr.
        frCanada.lang = "fr";
        frCanada.locationNames[0] = "Quebec";
        list.add(frCanada);
        Info de = new Info();
        de.id = "de";
        de.locationNames[0] = "München";
        de.locationNames[3] = "Palma de Mallorca";
        de.locationNames[5] = "Prag";
        list.add(de);
        Info fr = new Info();
        fr.id = "fr";
        fr.locationNames[0] = "Bordeaux";
        list.add(fr);
        Info it = new Info();
        it.id = "it";
        it.locationNames[0] = "Bolzano";
        it.locationNames[5] = "Praga";
        list.add(it);
        Info da = new Info();
        da.id = "da";
        da.locationNames[0] = "København";
        da.locationNames[5] = "Prag";
        list.add(da);
        Info fi = new Info();
        fi.id = "fi";
        fi.locationNames[0] = "Lappeenranta";
        fi.locationNames[5] = "Praha";
        list.add(fi);
        Info no = new Info();
        no.id = "no";
        no.locationNames[0] = "Tromsø";
        no.locationNames[5] = "Praha";
        list.add(no);
        Info sv = new Info();
        sv.id = "sv";
        sv.locationNames[0] = "Vettershaga";
        sv.locationNames[5] = "Prag";
        list.add(sv);
        Info pt = new Info();
        pt.id = "pt";
        pt.locationNames[4] = "Tóquio";
        pt.locationNames[5] = "Praga";
        list.add(pt);
        Info ptBr = new Info();
        ptBr.id = "pt_br";
        ptBr.lang = "pt";
        ptBr.locationNames[0] = "Gramado";
        ptBr.locationNames[3] = "Bonito";
        ptBr.locationNames[5] = "Praga";
        list.add(ptBr);
        Info nl = new Info();
        nl.id = "nl";
        nl.locationNames[0] = "De Bilt";
        nl.locationNames[4] = "Tokio";
        nl.locationNames[5] = "Praag";
        list.add(nl);
        Info es = new Info();
        es.id = "es";
        es.locationNames[0] = "Huesca. Pirineo Aragonés";
        es.locationNames[5] = "Praga";
        list.add(es);
        Info tr = new Info();
        tr.id = "tr";
        tr.locationNames[0] = "İstanbul";
        tr.locationNames[3] = "Antalya";
        tr.locationNames[5] = "Prag";
        list.add(tr);
        Info chs = new Info();
        chs.id = "chs";
        chs.locationNames[0] = "北京";
        chs.locationNames[3] = "上海";
        chs.locationNames[5] = "布拉格";
        list.add(chs);
        Info ko = new Info();
        ko.id = "ko";
        ko.locationNames[0] = "서울";
        ko.locationNames[5] = "프라하";
        list.add(ko);
        Info el = new Info();
        el.id = "el";
        el.locationNames[0] = "Αθήνα";
        el.locationNames[3] = "Κρήτης";
        el.locationNames[5] = "Πράγα";
        list.add(el);
        Info cs = new Info();
        cs.id = "cs";
        cs.locationNames[0] = "Karlovy Vary";
        cs.locationNames[5] = "Praha";
        list.add(cs);
        Info sk = new Info();
        sk.id = "sk";
        sk.locationNames[0] = "Bratislava";
        sk.locationNames[3] = "Bali";
        sk.locationNames[5] = "Praha";
        list.add(sk);
        Info pl = new Info();
        pl.id = "pl";
        pl.locationNames[0] = "Warszawa";
        pl.locationNames[3] = "Bali";
        pl.locationNames[5] = "Kraków";
        list.add(pl);
        Info bg = new Info();
        bg.id = "bg";
        bg.locationNames[0] = "София";
        bg.locationNames[3] = "Варна";
        bg.locationNames[5] = "Прага";
        list.add(bg);
        Info hu = new Info();
        hu.id = "hu";
        hu.locationNames[0] = "Budapest";
        hu.locationNames[3] = "Bali";
        hu.locationNames[5] = "Prága";
        list.add(hu);
        Info uk = new Info();
        uk.id = "uk";
        uk.locationNames[0] = "Николаев";
        uk.locationNames[3] = "Одеса";
        uk.locationNames[4] = "Токіо";
        uk.locationNames[5] = "Прага";
        uk.locationNames[6] = "Иннсбрук";
        list.add(uk);
        Info ar = new Info();
        ar.id = "ar";
        ar.locationNames[0] = "أكسفورد";
        ar.locationNames[3] = "شرم الشيخ";
        ar.locationNames[4] = "طوكيو";
        ar.locationNames[5] = "براغ";
        ar.locationNames[6] = "انسبروك";
        list.add(ar);
        return list;
    }

    /**
     * The language file is named after lang, or after id when lang is null. Example: pt_br loads
     * "lang/pt.js", and ru loads "lang/ru.js" and selects the "russia" unit system. TimeLocale is
     * reset only after setLocale has run.
     */
    public static void selectLocale(Info info) {
        String locale = info.lang;
        if (locale == null) {
            locale = info.id;
        }
        RsLocale.syncLoadLocale("lang/" + locale + ".js", locale);
        RsLocale.setLocale(locale);
        TimeLocale.resetLocales();
        String unitSystemId = info.unitSystemId;
        if (unitSystemId == null) {
            // An entry without a unit system gets "metric", so only ru and en_us change units.
            unitSystemId = "metric";
        }
        UnitManager.geti().selectUnitSystem(unitSystemId);
        TimeFormat format = TimeFormat.parse("H:mm:ss");
        // The check is by id, not language, so en_australia and en_canada keep "H:mm:ss".
        if (RsUtil.equal(info.id, "en_us")) {
            format = TimeFormat.parse("h:mm:ss");
        }
        RsSystemContext.geti().setTimeFormat(format);
    }
}
