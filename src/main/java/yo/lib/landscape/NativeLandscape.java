package yo.lib.landscape;

import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.sky.ClassicSkyLandscapePart;

/**
 * A native landscape drawn under the sky from one sprite tree per season, found in its folder
 * of the assets, with a placeholder for the shake effect. It serves the native ids that have no
 * landscape class of their own.
 */
public class NativeLandscape extends Landscape {
    @Override
    protected void doInit() {
        getRootPart().add(new ClassicSkyLandscapePart("sky", "land"));
        LandSeasonBook book = new LandSeasonBook("landSeasonBook");
        book.setParallaxDistance(500);
        getLand().add(book);
        getLand().add(new AmeliePart());
    }
}
