/*
 * Produces the SpriteTree for one season of a picture landscape. doInit creates a texture on the
 * renderer and adds a PictureLandscapeTextureLoadTask for it as a subtask. doFinish then describes
 * that texture as a single image sprite. Failed or cancelled texture loads are logged and leave no
 * sprite tree.
 */
package yo.lib.stage.landscape.picture;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.TaskEvent;
import rs.lib.texture.SpriteTree;
import rs.lib.texture.SpriteTreeLoadTask;

import yo.lib.stage.landscape.LandscapeInfo;

public class PictureSeasonLoadTask extends SpriteTreeLoadTask {

    private PictureLandscapeTextureLoadTask myTextureLoadTask;
    private BaseTexture myBaseTexture;
    private LandscapeInfo myLandscapeInfo;

    public PictureSeasonLoadTask(PixiRenderer renderer, LandscapeInfo landscapeInfo) {
        super(renderer);
        myLandscapeInfo = landscapeInfo;
    }

    @Override
    protected void doInit() {
        // With a disposed renderer no texture or subtask is created. doFinish then sees a null
        // texture task and returns without building a tree.
        if (myRenderer.isDisposed()) return;
        myBaseTexture = myRenderer.createTexture();
        myBaseTexture.loadTaskBuilder = new PictureLandscapeTextureLoadTask.Builder(myBaseTexture, myLandscapeInfo);
        myTextureLoadTask = (PictureLandscapeTextureLoadTask) myBaseTexture.loadTaskBuilder.create();
        add(myTextureLoadTask);
    }

    @Override
    protected void doFinish(TaskEvent event) {
        super.doFinish(event);
        // Null only when doInit returned early for a disposed renderer.
        if (myTextureLoadTask == null) return;

        if (!myTextureLoadTask.isSuccess()) {
            D.severeStackTrace("PictureSeasonLoadTask was not successfull, cancelled=" + myTextureLoadTask.isCancelled()
                    + "\nerror=" + myTextureLoadTask.getError() + "\nlandscapeInfo...\n" + myLandscapeInfo);
            return;
        }

        JSONObject seasonHolderJson;
        try {
            // A single "image" sprite at (0, 0) with a region covering the whole texture, its
            // numbers written as strings. Example: a 1920x1080 texture gives width "1920" and
            // height "1080" for both the sprite and its region.
            seasonHolderJson = new JSONObject(
                    "{\"name\":\"picture\", "
                            + "\"type\":\"image\","
                            + "\"x\":\"0\","
                            + "\"y\":\"0\", "
                            + "\"width\":\"" + myBaseTexture.getWidth() + "\", "
                            + "\"height\":\"" + myBaseTexture.getHeight() + "\", "
                            + "\"region\": {\"x\":\"0\", "
                            + "\"y\":\"0\", "
                            + "\"width\":\"" + myBaseTexture.getWidth() + "\", "
                            + "\"height\":\"" + myBaseTexture.getHeight() + "\"}"
                            + "}"
            );
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        mySpriteTree = new SpriteTree(myBaseTexture, seasonHolderJson);
    }
}
