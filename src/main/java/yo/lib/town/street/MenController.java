package yo.lib.town.street;

import java.util.ArrayList;

import rs.lib.pixi.DisplayObject;
import rs.lib.util.RandomUtil;

import yo.lib.stage.landscape.ParticleManager;
import yo.lib.stage.landscape.monitors.NewYearMonitor;
import yo.lib.town.cafe.CafeChairLocation;
import yo.lib.town.cafe.ManCafeScript;
import yo.lib.town.car.CarStreet;
import yo.lib.town.man.ClassicCreatureFactory;
import yo.lib.town.man.Man;
import yo.lib.town.man.ManRouteScript;
import yo.lib.town.man.moroz.Moroz;

/**
 * Brings men into a street life: every few seconds, while there are fewer than the limit, a
 * man walks in at one end of a footway street and out at the other. In the New Year period one
 * of them at a time is a Moroz.
 */
public class MenController {
    public int maxCount = 8;
    /** Tells the New Year period; without it no Moroz comes. */
    public NewYearMonitor newYearMonitor;
    private final ParticleManager myParticleManager = new ParticleManager();
    private Moroz myMoroz;
    private final StreetLife myStreetLife;
    private ClassicCreatureFactory myFactory;
    private float myWaitMs = 1000;

    public MenController(StreetLife streetLife) {
        myStreetLife = streetLife;
    }

    public ClassicCreatureFactory getFactory() {
        if (myFactory == null) myFactory = new ClassicCreatureFactory(myStreetLife.getCreatureContext());
        return myFactory;
    }

    public void tick(float dt) {
        myWaitMs -= dt;
        if (myWaitMs > 0) return;
        myWaitMs = RandomUtil.rangeFloat(3000, 8000);
        if (countMen() < maxCount) spawnWalker(false);
    }

    /** Adds men walking at random places until there are count of them. */
    public void saturate(int count) {
        while (countMen() < count && spawnWalker(true)) {
        }
    }

    private int countMen() {
        int n = 0;
        for (DisplayObject dob : myStreetLife.getActorsContainer().children) {
            if (dob instanceof Man) n++;
        }
        return n;
    }

    /** Starts a man on a footway street, at its end or anywhere on it, walking to an end. */
    private boolean spawnWalker(boolean anywhere) {
        ArrayList<Street> ways = new ArrayList<>();
        for (Street street : myStreetLife.streets) {
            if (!(street instanceof CarStreet)) ways.add(street);
        }
        if (ways.isEmpty()) return false;
        Street street = ways.get(RandomUtil.rangeInt(0, ways.size() - 1));
        int direction = Math.random() < 0.5 ? 1 : 2;
        StreetLocation start = new StreetLocation();
        start.road = street;
        start.direction = direction;
        start.x = anywhere ? RandomUtil.rangeFloat(street.x1, street.x2) : direction == 1 ? street.x1 : street.x2;
        ArrayList<StreetLocation> route = new ArrayList<>();
        route.add(start);
        route.add(randomiseStreetEntrance(street, direction));
        boolean moroz = newYearMonitor != null && newYearMonitor.toShowGarlands() && (myMoroz == null || myMoroz.isDisposed());
        Man man = getFactory().createMan(moroz ? "moroz" : "new_man");
        if (moroz) {
            myMoroz = (Moroz) man;
            myMoroz.getParticleHost().particleManager = myParticleManager;
        }
        man.randomise();
        man.runScript(new ManRouteScript(man, route));
        return true;
    }

    /** The end of the street that a walker to that side (1 right, 2 left) leaves by. */
    public StreetLocation randomiseStreetEntrance(Street street, int side) {
        StreetLocation location = new StreetLocation();
        location.road = street;
        location.direction = side;
        location.x = side == 1 ? street.x2 : street.x1;
        return location;
    }

    /** Seats a new man on the chair. */
    public Man spawnManInChair(CafeChairLocation chair) {
        Man man = getFactory().createMan("new_man");
        man.requireSit = true;
        man.randomise();
        man.selectStreetLocation(chair);
        man.getBody().selectArmature("Sit");
        man.runScript(new ManCafeScript(man));
        return man;
    }
}
