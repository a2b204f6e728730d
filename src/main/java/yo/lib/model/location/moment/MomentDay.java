package yo.lib.model.location.moment;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.climate.SeasonMap;

/**
 * The day of a MomentModel's moment: its season, from the SeasonMap or a debug season.
 */
public class MomentDay {
    private final MomentModel myModel;
    private String myDebugSeasonId;
    private String mySeasonId;

    MomentDay(MomentModel model) {
        myModel = model;
    }

    public String getSeasonId() {
        return mySeasonId;
    }

    /** Shows this season whatever the date; null goes back to the real one. */
    public void setDebugSeasonId(String id) {
        myDebugSeasonId = id;
        myModel.invalidate();
    }

    /** Works out the season, and records a change in the model's delta. */
    void update() {
        LocationInfo info = myModel.location.getInfo();
        String id = myDebugSeasonId;
        if (id == null && info != null) {
            id = SeasonMap.getSeasonId(info.getEarthPosition().getLatitude(), myModel.moment.requestLocalTime().getMonth());
        }
        if (id == null ? mySeasonId == null : id.equals(mySeasonId)) return;
        mySeasonId = id;
        myModel.requestDelta().day = true;
    }
}
