package yo.lib.landscape.americana.street;

import yo.lib.landscape.americana.AmericanaProjector;
import yo.lib.town.cafe.Cafe;
import yo.lib.town.cafe.CafeChairLocation;
import yo.lib.town.car.CarStreet;
import yo.lib.town.car.Lane;
import yo.lib.town.street.Avenue;
import yo.lib.town.street.Street;
import yo.lib.town.street.StreetLife;

/**
 * The street life of the americana landscape. Streets: 0 the road (two lanes), 1 the near
 * footway, 2 the far footway, 3 the back road (one lane). Roads: 0 the road, 1 the avenue, 2
 * the near footway, 3 the back road, 4 the far footway. A cafe of two tables stands on the
 * near footway.
 */
public class AmericanaStreetLife extends StreetLife {
    private Cafe myCafe;

    public AmericanaStreetLife(String name) {
        super(name);
    }

    @Override
    protected void doInit() {
        float s = getVectorScale();
        float w = 1280 * s;
        projector = new AmericanaProjector(myLandscape);
        CarStreet road = new CarStreet(0, w, new Lane[]{new Lane(1085 * s, 2), new Lane(1105 * s, 1)});
        Street near = new Street(0, w, 1125 * s, 1150 * s);
        Street far = new Street(0, w, 1040 * s, 1060 * s);
        CarStreet back = new CarStreet(0, w, new Lane[]{new Lane(1000 * s, 1)});
        streets.add(road);
        streets.add(near);
        streets.add(far);
        streets.add(back);
        roads.add(road);
        roads.add(new Avenue(640 * s, 1000 * s, 700 * s, 1150 * s));
        roads.add(near);
        roads.add(back);
        roads.add(far);
        myCafe = new Cafe(new CafeChairLocation[][]{
            {new CafeChairLocation(280 * s, 1135 * s, 1), new CafeChairLocation(320 * s, 1135 * s, 2)},
            {new CafeChairLocation(360 * s, 1135 * s, 1), new CafeChairLocation(400 * s, 1135 * s, 2)}});
    }

    /** The season tree's picture is a container, which gives the land no size: the street gives it. */
    @Override
    protected void doAttach() {
        super.doAttach();
        float s = getVectorScale();
        if (myLandscape.getLand().getWidth() == 0) myLandscape.getLand().setSize(1280 * s, 1200 * s);
    }

    @Override
    protected void doDispose() {
        super.doDispose();
        ((AmericanaProjector) projector).dispose();
    }

    public Cafe getCafe() {
        return myCafe;
    }
}
