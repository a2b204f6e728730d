/*
 * Loads a texture atlas from a PNG and a JSON file derived from one path, optionally inside a
 * DPI-named folder, and builds the TextureAtlas on the renderer thread. doInit groups both loads
 * in an inner composite task; when it finishes cleanly, onMainFinish adds a ManualTask and queues
 * a runnable that builds the atlas and then marks that task done. requestAtlas can build the atlas
 * earlier on the caller's thread, and both routes lock this object and check myAtlas, so it is
 * created once.
 */
package rs.lib.texture;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.json.JsonDiskLoadTask;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.BaseTextureLoadTask;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.SimpleTextureLoadTask;
import rs.lib.pixi.Sprite;
import rs.lib.task.CompositeTask;
import rs.lib.task.ManualTask;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;

public class TextureAtlasLoadTask extends CompositeTask {
	private String myPath;
	private CompositeTask myMainTask;
	private JsonDiskLoadTask myJsonTask;
	private TextureAtlas myAtlas;
	private boolean myIsAssetsPath;
	private PixiRenderer myRenderer;
	private BaseTextureLoadTask myBaseTextureTask;
	private String myPngPath;
	private Task.OnFinishListener onMainFinish = new Task.OnFinishListener() {
		@Override
		public void onFinish(TaskEvent event) {
			if (myMainTask.isCancelled() || myMainTask.getError() != null) return;
			// glTask is added before the runnable is queued and completed only after the atlas
			// exists.
			final ManualTask glTask = new ManualTask();
			glTask.setName("glTask");
			add(glTask);
			// the atlas is created on the renderer thread
			myRenderer.getThreadController().queueEvent(new Runnable() {							
				@Override
				public void run() {
					if (myIsDisposed) {
						return;
					}
					// requestAtlas() may have built the atlas already.
					synchronized (TextureAtlasLoadTask.this) {
						if (myAtlas == null) {
							JSONObject json = myJsonTask.getJson();
							myAtlas = createAtlas(myPngPath, json);
							myMainTask.remove(myJsonTask);
							myJsonTask = null;
						}
					}
					glTask.done();
					myRenderer = null;
				}
			});
		}
	};
	public static final String FORMAT_PNG = "png";
	/**
	 * Applied to the base texture unless generateMipMaps is set, which forces trilinear filtering.
	 */
	public int filtering = 0;
	/**
	 * -1 if no dpi adjustment needed
	 */
	public int dpiId = -1;
	public float hackScale = 1;
	public String format = FORMAT_PNG;
	public boolean generateMipMaps = false;


	public TextureAtlasLoadTask(PixiRenderer renderer, String path) {
		this(renderer, path, true);
	}

	public TextureAtlasLoadTask(PixiRenderer renderer, String path, boolean isAssetsPath) {
		setPath(path);
		myIsAssetsPath = isAssetsPath;
		myRenderer = renderer;
	}

	public void setPath(String path) {
		myPath = path;
		setName("TextureAtlasLoadTask, path=" + path);
	}
	
	@Override
	protected void doInit() {
		myPngPath = null;
		// With no path nothing is loaded and myMainTask stays null.
		if (myPath == null) return;
		if (myRenderer.isDisposed()) {
			cancel();
			return;
		}
		String path = myPath;
		myMainTask = new CompositeTask();
		// For "ui/icons" and dpiId k the path becomes "ui/" + UI_DPI_NAMES[k] + "/icons"; a path
		// without a slash just gets the DPI folder prefixed.
		if (dpiId != -1) {
			String dir = null;
			int i = path.lastIndexOf("/");
			if (i != -1) {
				dir = path.substring(0, i);
				path = path.substring(i + 1);
			}
			path = DeviceProfile.UI_DPI_NAMES[dpiId] + "/" + path;
			if (dir != null) path = dir + "/" + path;
		}
		// Only the png format sets myPngPath; any other format loads the JSON alone.
		if (FORMAT_PNG.equals(format)) {
			myPngPath = path + ".png";
		}
		String jsonPath = path + ".js";
		if (myPngPath != null) {
			myBaseTextureTask = new SimpleTextureLoadTask(myRenderer, myPngPath, myIsAssetsPath);
			myMainTask.add(myBaseTextureTask);
		}
		if (jsonPath != null) {
			myJsonTask = new JsonDiskLoadTask(jsonPath, myIsAssetsPath);
			myMainTask.add(myJsonTask);
		}
		// onMainFinish takes over once both inner loads end.
		myMainTask.onFinishCallback = onMainFinish;
		add(myMainTask);
	}

	@Override
	protected void doFinish(TaskEvent event) {
		super.doFinish(event);
		if (D.TRACE_TEXTURE_MANAGEMENT) D.p("TextureAtlasLoadTask.doFinish(), path=" + myPath + ", name=" + myName);
	}

	private synchronized void produceAtlas(Callback callback) {
		if (myAtlas != null) {
			callback.onReady(myAtlas);
			return;
		}
		// A null path loads nothing.
		if (myBaseTextureTask == null || !myBaseTextureTask.isSuccess()) {
			callback.onReady(null);
			return;
		}
		myAtlas = createAtlas(myPath + ".png", myJsonTask.getJson());
		myMainTask.remove(myJsonTask);
		myJsonTask = null;
		callback.onReady(myAtlas);
	}

	/**
	 * Copies filtering, dpiId and hackScale onto the loaded base texture, so these fields must be
	 * set before the atlas is built.
	 */
	private TextureAtlas createAtlas(String path, JSONObject json) {
		BaseTexture baseTexture = myBaseTextureTask.getTexture();
		if (baseTexture == null) D.severe("baseTexture is null, path=" + path);
		baseTexture.filtering = generateMipMaps ? Sprite.FILTER_TRILINEAR : filtering;
		baseTexture.dpiId = dpiId;
		baseTexture.hackScale = hackScale;
		return new TextureAtlas(baseTexture, json);
	}

	/**
	 * Answers on the caller's thread: the existing atlas, one built now if the image has loaded,
	 * or null while the image load has not succeeded.
	 */
	public void requestAtlas(Callback callback) {
		produceAtlas(callback);
	}

	public TextureAtlas getAtlas() {
		return myAtlas;
	}

	/**
	 * Receives the atlas, or null when it cannot be built yet.
	 */
	public interface Callback {
		public void onReady(TextureAtlas atlas);
	}
}
