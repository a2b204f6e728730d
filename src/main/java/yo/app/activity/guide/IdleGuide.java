package yo.app.activity.guide;

/**
 * A guide that launches as soon as it starts and waits for the user's action.
 */
public abstract class IdleGuide extends Guide {
    public IdleGuide(GuideController c) {
        super(c);
    }

    @Override
    protected void doStart() {
        launch();
    }

    protected abstract void launch();
}
