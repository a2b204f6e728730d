package yo.host.model;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import yo.host.Host;
import yo.stubs.billing.StoreBilling;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class LicenseManagerTest {
    private int myChangeCount;

    private EventListener onChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myChangeCount++;
        }
    };

    @After
    public void tearDown() {
        HostModel.EDITION = Version.EDITION;
        StoreBilling.setPurchased(LicenseManager.UNLIMITED, false);
    }

    @Test
    public void freeEditionIsLimitedUntilUnlimitedIsBought() {
        LicenseManager lm = Host.geti().getModel().getLicenseManager();
        lm.onChange.add(onChange);
        assertFalse(lm.isFree());
        assertEquals(-1, lm.getLimitedDaysCount());

        // What a free build's BuildConfig.FLAVOR_edition gives.
        HostModel.EDITION = HostModel.Edition.valueOf("FREE");
        assertFalse(lm.isUnlimitedPurchased());
        assertTrue(lm.isFree());
        assertEquals(3, lm.getLimitedDaysCount());

        StoreBilling.setPurchased(LicenseManager.UNLIMITED, true);
        assertEquals(1, myChangeCount);
        assertTrue(lm.isUnlimitedPurchased());
        assertFalse(lm.isFree());
        assertEquals(-1, lm.getLimitedDaysCount());
    }
}
