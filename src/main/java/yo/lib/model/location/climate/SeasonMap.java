package yo.lib.model.location.climate;

/**
 * The seasons, and which one a place has in a month: the north has winter from December to
 * February, the south six months later, and the tropics summer all year.
 */
public class SeasonMap {
    public static final String SEASON_SPRING = "spring";
    public static final String SEASON_SUMMER = "summer";
    public static final String SEASON_AUTUMN = "autumn";
    public static final String SEASON_WINTER = "winter";

    private static final String[] NORTH = {SEASON_WINTER, SEASON_WINTER, SEASON_SPRING, SEASON_SPRING, SEASON_SPRING,
            SEASON_SUMMER, SEASON_SUMMER, SEASON_SUMMER, SEASON_AUTUMN, SEASON_AUTUMN, SEASON_AUTUMN, SEASON_WINTER};

    /** The month counts from 0 for January. */
    public static String getSeasonId(double latitude, int month) {
        if (!(Math.abs(latitude) >= 23.5)) return SEASON_SUMMER;
        return NORTH[latitude < 0 ? (month + 6) % 12 : month];
    }
}
