/*
 * Checks string lookup, placeholder formatting and the right-to-left flags of RsLocale, and how
 * UnitManager formats values under the russia, metric and us unit systems. Both are process-wide
 * singletons, so the test loads a Russian table, switches systems in turn, and tearDown puts
 * English and metric back for whatever runs next.
 */
package rs.lib.locale;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsSystemContext;

import rs.lib.unit.UnitConverter;
import rs.lib.unit.UnitManager;
import rs.lib.unit.Units;

@RunWith(RobolectricTestRunner.class)
public class LocaleTest {
    @After
    public void tearDown() {
        // RsLocale and UnitManager keep their state across tests, so a failing assertion must not
        // leave Russian or us units selected.
        RsLocale.setLocale("en");
        UnitManager.geti().selectUnitSystem("metric");
    }

    @Test
    public void lookupAndUnits() {
        // The context comes first because the locale table is loaded from the app's files through
        // it.
        RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        RsLocale.syncLoadLocale("lang/ru.js", "ru");
        RsLocale.setLocale("ru");
        assertEquals("О программе", RsLocale.get("About"));
        // A key the Russian table does not hold comes back as the key itself.
        assertEquals("Landscape", RsLocale.get("Landscape"));
        assertEquals("По запросу \"Oxford\" ничего не найдено", RsLocale.format("Nothing was found for \"{0}\"", "Oxford"));
        assertEquals("ru", RsLocale.getLocaleLang("ru_RU"));
        assertFalse(RsLocale.rtl);

        UnitManager units = UnitManager.geti();
        units.selectUnitSystem("russia");
        assertEquals("5 м/с", units.formatAspect("wind_speed", 5, true));
        units.selectUnitSystem("metric");
        // The same input of 5 prints as м/с under russia, while 18 equals 5 × 3.6 and 11 is 5 ×
        // 2.237 rounded down.
        assertEquals("18", units.formatAspect("wind_speed", 5, false));
        units.selectUnitSystem("us");
        assertEquals("11", units.formatAspect("wind_speed", 5, false));
        assertEquals("°F", Units.getPostfix(units.getUnitSystem().getUnit("temperature")));
        // -40 is the one value where Celsius and Fahrenheit agree, so the conversion must return
        // it unchanged.
        assertEquals(-40, UnitConverter.geti().convert("c", "f", -40), 0.001);
        // 20 × 9 / 5 + 32 = 68.
        assertEquals("68", units.formatAspect("temperature", 20, false));

        RsLocale.setLocale("ar");
        assertTrue(RsLocale.rtl && RsLocale.arabic);
        // No Arabic table was loaded, so the lookup falls back to the key while the script flags
        // still switch on.
        assertEquals("About", RsLocale.get("About"));
    }
}
