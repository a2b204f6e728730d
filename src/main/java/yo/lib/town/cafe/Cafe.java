package yo.lib.town.cafe;

/** A street cafe: tables, each with a pair of chairs facing each other. */
public class Cafe {
    private final CafeChairLocation[][] myPairs;

    public Cafe(CafeChairLocation[][] pairs) {
        myPairs = pairs;
    }

    /** The chairs of a random table. */
    public CafeChairLocation[] getChairPair() {
        return myPairs[(int) (Math.random() * myPairs.length)];
    }
}
