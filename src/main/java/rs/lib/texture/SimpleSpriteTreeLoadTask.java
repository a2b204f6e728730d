/*
 * Loads a sprite tree from two files sharing one base path: an image at the path plus ".png" and a
 * JSON description at the path plus ".js". doInit registers one load task for each with add(),
 * passing both the assets flag, and doFinish joins the loaded texture and JSON into the SpriteTree
 * that getSpriteTree returns.
 */
package rs.lib.texture;

import org.json.JSONObject;

import rs.lib.json.JsonDiskLoadTask;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.BaseTextureLoadTask;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.SimpleTextureLoadTask;
import rs.lib.task.TaskEvent;

public class SimpleSpriteTreeLoadTask extends SpriteTreeLoadTask {
	private String myPath;
	private boolean myIsAssetsPath;
	private JsonDiskLoadTask myJsonTask;
	private BaseTextureLoadTask myTextureLoadTask;

	public SimpleSpriteTreeLoadTask(PixiRenderer renderer, String path) {
		this(renderer, path, true);
	}

	public SimpleSpriteTreeLoadTask(PixiRenderer renderer, String path, boolean isAssetsPath) {
		super(renderer);
		if (renderer == null) throw new RuntimeException("renderer missing");
		myPath = path;
		myIsAssetsPath = isAssetsPath;
	}

	@Override
	protected void doInit() {
		if (myRenderer.isDisposed()) return;
		String name = myPath + ".png";
		String jsonPath = myPath + ".js";
		myTextureLoadTask = new SimpleTextureLoadTask(myRenderer, name, myIsAssetsPath);
		add(myTextureLoadTask);
		myJsonTask = new JsonDiskLoadTask(jsonPath, myIsAssetsPath);
		add(myJsonTask);
	}

	@Override
	public void doFinish(TaskEvent event) {
		super.doFinish(event);
		JSONObject json;
		// A null JSON task means doInit returned early because the renderer was already disposed,
		// so the load is marked cancelled instead of reading data that never loaded.
		if (myJsonTask == null) {
			myIsCancelled = true;
			json = null;
		} else {
			json = myJsonTask.getJson();
			remove(myJsonTask);
			myJsonTask = null;
		}
		if (isCancelled()) return;
		if (myError != null) return;
		// Reached only when neither cancelled nor failed; the texture task reference is dropped
		// once the tree holds its texture.
		BaseTexture baseTexture = myTextureLoadTask.getTexture();
		mySpriteTree = new SpriteTree(baseTexture, json);
		myTextureLoadTask = null;
	}

	@Override
	public SpriteTree getSpriteTree() {
		return mySpriteTree;
	}
	
	public String toString() {
		return super.toString() + ", path=" + myPath;
	}
}
