package yo.lib.landscape.airport;

import yo.lib.landscape.AmeliePart;
import yo.lib.landscape.airport.runaway.PlanesPart;
import yo.lib.landscape.airport.terminal.LocationName;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.sky.ClassicSkyLandscapePart;

/**
 * The airport: planes on the runway and a terminal that shows the location's name, drawn from
 * the "airport" tree in every season.
 */
public class AirportLandscape extends Landscape {
    @Override
    protected void doInit() {
        getRootPart().add(new ClassicSkyLandscapePart("sky", "land"));
        LandSeasonBook book = new LandSeasonBook("landSeasonBook");
        book.delegateSeasonToUrl = season -> getTextureDir() + "/airport";
        book.setParallaxDistance(500);
        getLand().add(book);
        // The tree's picture is a container, which gives the land no size.
        getLand().setSize(1000, 600);
        book.add(new PlanesPart("planes", null));
        book.add(new LocationName());
        getLand().add(new AmeliePart());
    }
}
