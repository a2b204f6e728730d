package yo.lib.stage.landscape.parts;

/**
 * A stretch of ground from a near to a far distance: it takes the light of its far end and
 * moves with the parallax half way between its far and near parallax distances.
 */
public class AirCoveredPart extends StaticObjectPart {
    private float myFarParallaxDistance;

    public AirCoveredPart(String name, float near, float far) {
        super(name, far);
    }

    @Override
    public void setParallaxDistance(float distance) {
        myFarParallaxDistance = distance;
        super.setParallaxDistance(distance);
    }

    public void setNearParallaxDistance(float distance) {
        super.setParallaxDistance((myFarParallaxDistance + distance) / 2);
    }
}
