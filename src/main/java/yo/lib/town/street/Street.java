package yo.lib.town.street;

/** A road across the scene from x1 to x2, between the depths z1 and z2. */
public class Street extends Road {
    public float x1;
    public float x2;
    public float z1;
    public float z2;

    public Street(float x1, float x2, float z1, float z2) {
        this.x1 = x1;
        this.x2 = x2;
        this.z1 = z1;
        this.z2 = z2;
    }

    public float randomiseZ() {
        return z1 + (float) Math.random() * (z2 - z1);
    }
}
