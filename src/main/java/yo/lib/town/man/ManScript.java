package yo.lib.town.man;

import rs.lib.script.Script;

/** A script that drives a man. */
public class ManScript extends Script {
    protected Man myMan;

    public ManScript(Man man) {
        myMan = man;
    }
}
