/*
 * A tappable man on a street life, moved by one script at a time. randomise picks his speed, his
 * size and an armature through his body, so setBody must come before it. selectStreetLocation puts
 * him on a road and onto the street life, and each tick passes the elapsed time on to the running
 * script. A tap calls doTap, which toasts when a cafe script is running and otherwise plays a
 * random tap sound. dispose unhooks the tap and cancels the script.
 */
package yo.lib.town.man;

import rs.lib.display.TapListener;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.script.Script;
import rs.lib.sound.RsSoundPool;
import rs.lib.util.RandomUtil;

import yo.lib.model.weather.model.Weather;
import yo.lib.town.cafe.ManCafeScript;
import yo.lib.town.creature.Creature;
import yo.lib.town.creature.CreatureContext;
import yo.lib.town.street.Street;
import yo.lib.town.street.StreetLocation;

/**
 * A man of a street life: a role, a body, a place on a road and one script at a time, which
 * his ticks drive. A tap makes him laugh, or toast when he sits in the cafe.
 */
public class Man extends Creature {
    public static final int NO = 0;
    public String[] tapSoundNames;
    public int role = NO;
    public boolean randomHeight = true;
    public boolean profileProjection;
    public boolean canHoldUmbrella = true;
    public boolean requireSit;
    public boolean canBeBig = true;
    public StreetLocation streetLocation;
    protected Script myScript;
    private ManBody myBody;
    private final TapListener myTapListener = new TapListener();

    private TapListener.Handler onTap = new TapListener.Handler() {
        @Override
        public void handle(RsMotionEvent e) {
            doTap(e);
        }
    };

    public Man(CreatureContext context) {
        super(context);
        setInteractive(true);
        myTapListener.add(this, onTap);
    }

    public void setBody(ManBody body) {
        myBody = body;
    }

    public ManBody getBody() {
        return myBody;
    }

    public ManBody getManBody() {
        return myBody;
    }

    public Weather getWeather() {
        return getLandscape().getStageModel().getWeather();
    }

    @Override
    public void randomise() {
        super.randomise();
        // On average one man in twenty grows by 1.3; for example, an identity scale of 1 becomes
        // 1.3.
        if (canBeBig && Math.random() < 0.05) setIdentityScale(getIdentityScale() * 1.3f);
        // Sitting wins over the umbrella, and the umbrella wins over walking.
        myBody.selectArmature(requireSit ? "Sit" : doNeedUmbrellaHand() ? "Umbrella" : "Walk");
    }

    /** Places the man at the location, on the street life if he is not there yet. */
    public void selectStreetLocation(StreetLocation location) {
        streetLocation = location;
        if (location.direction != 0) setDirection(location.direction);
        // A NaN x or z keeps the current value, except that a NaN z on a Street is drawn at random
        // from its depth band.
        if (!Float.isNaN(location.x)) setX(location.x);
        float z = location.z;
        if (Float.isNaN(z) && location.road instanceof Street) z = ((Street) location.road).randomiseZ();
        if (!Float.isNaN(z)) setZ(z);
        if (parent == null) getStreetLife().addActor(this);
    }

    public void runScript(Script script) {
        // Cancelling the previous script first leaves only one script driving the man.
        if (myScript != null) myScript.cancel();
        myScript = script;
        script.start();
    }

    @Override
    public void tick(float dt) {
        super.tick(dt);
        if (myScript != null) myScript.tick(dt);
    }

    /** The man has left the scene. */
    public void exited() {
        dispose();
    }

    @Override
    public void dispose() {
        // A repeated dispose does nothing.
        if (isDisposed()) return;
        myTapListener.remove();
        if (myScript != null) myScript.cancel();
        super.dispose();
    }

    public void makeTapSound() {
        RsSoundPool pool = getLandscape().getYoStage().getSoundPool();
        // Without a sound pool or sound names the tap is silent; a name n is requested as "yolib/"
        // + n.
        if (pool == null || tapSoundNames == null) return;
        pool.requestSound("yolib/" + RandomUtil.arrayValue(tapSoundNames)).start();
    }

    protected void doTap(RsMotionEvent e) {
        if (myScript instanceof ManCafeScript) doToast();
        else makeTapSound();
    }

    protected void doToast() {
    }

    protected boolean doNeedUmbrellaHand() {
        return false;
    }
}
