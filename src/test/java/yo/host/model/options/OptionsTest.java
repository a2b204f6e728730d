package yo.host.model.options;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import yo.host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class OptionsTest {
    private int myChangeCount;

    private EventListener onChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myChangeCount++;
        }
    };

    @Test
    public void appliedOptionsSurviveReload() throws Exception {
        Options options = Options.geti();
        options.onChange.add(onChange);
        OptionsGeneral.setFunEnabled(false);
        options.apply();
        options.apply();
        assertEquals(1, myChangeCount);

        long id = OptionsAlarmClock.getNextAlarmId();
        OptionsAlarmClock.addAlarm(new JSONObject().put("_id", id).put("enabled", 1));
        OptionsGeneral.setTutorialComplete(true);
        options.load();
        options.onChange.remove(onChange);

        assertFalse(OptionsGeneral.isFunEnabled());
        assertFalse(OptionsGeneral.isTutorialComplete());
        assertEquals(1, OptionsAlarmClock.getAlarm(id).getInt("enabled"));
        assertEquals(id + 1, OptionsAlarmClock.getNextAlarmId());
    }
}
