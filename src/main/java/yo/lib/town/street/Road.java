package yo.lib.town.street;

/** A way that creatures walk along: a Street across the scene or an Avenue into its depth. */
public class Road {
}
