// Stand-in for the app store's billing service, which tells whether the user has bought a
// product. It answers unpaid: only a test's own call to setPurchased() makes a product paid.
package yo.stubs.billing;

import java.util.HashSet;

/** The products the user has bought, and one listener told when they change. */
public class StoreBilling {
    private static final HashSet<String> ourPurchases = new HashSet<>();
    private static Runnable ourListener;

    public static synchronized boolean isPurchased(String productId) {
        return ourPurchases.contains(productId);
    }

    public static synchronized void setListener(Runnable listener) {
        ourListener = listener;
    }

    /** For tests only: buys the product, or takes it back. */
    public static void setPurchased(String productId, boolean v) {
        Runnable listener;
        synchronized (StoreBilling.class) {
            if (v) ourPurchases.add(productId); else ourPurchases.remove(productId);
            listener = ourListener;
        }
        if (listener != null) listener.run();
    }
}
