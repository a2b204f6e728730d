package yo.host.model;

import rs.lib.event.Event;
import rs.lib.event.Signal;
import yo.stubs.billing.StoreBilling;

/**
 * The licence. The free edition is limited until the user buys unlimited in the store or is
 * granted it by a code or a restore; the unlimited edition never is. onChange tells of a change.
 */
public class LicenseManager {
    /** The store's product id of unlimited. */
    public static final String UNLIMITED = "unlimited";
    private static final int FREE_FORECAST_DAYS = 3;

    public final Signal onChange = new Signal();
    private boolean myIsGranted;

    private Runnable onBillingChange = new Runnable() {
        @Override
        public void run() {
            onChange.dispatch(new Event("change"));
        }
    };

    public LicenseManager() {
        StoreBilling.setListener(onBillingChange);
    }

    public boolean isFree() {
        return HostModel.isFree() && !isUnlimitedPurchased();
    }

    public boolean isUnlimitedPurchased() {
        return myIsGranted || StoreBilling.isPurchased(UNLIMITED);
    }

    /** A grant from a code or a restore; it lasts while the app runs. */
    public void setUnlimitedPurchased(boolean v) {
        if (myIsGranted == v) return;
        myIsGranted = v;
        onChange.dispatch(new Event("change"));
    }

    /** The count of forecast days shown, or -1 when they are not limited. */
    public int getLimitedDaysCount() {
        return isFree() ? FREE_FORECAST_DAYS : -1;
    }
}
