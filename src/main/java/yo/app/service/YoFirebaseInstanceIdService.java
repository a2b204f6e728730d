/*
 * Logs the Firebase instance ID token through D.p whenever Firebase reports a refreshed token; the
 * token is not stored or sent anywhere here.
 */
package yo.app.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import rs.lib.D;

public class YoFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        D.p("YoFirebaseInstanceIdService.onTokenRefresh(), token=" + FirebaseInstanceId.getInstance().getToken());
    }
}
