/*
 * Fills a BaseTexture's pixel buffer from a bitmap. doStart finishes at once if the texture
 * already has pixels. If BitmapManager already holds the bitmap, it requests it again to count
 * this user and selects it. Otherwise it starts a BitmapRequestLoadTask and waits for that task's
 * finish signal. Cancelling detaches the listener and cancels the pending request, and Builder
 * creates a task for a fixed texture.
 */
package rs.lib.pixi;

import rs.lib.D;
import rs.lib.bitmap.BitmapManager;
import rs.lib.bitmap.BitmapRequestLoadTask;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.task.TaskEvent;

public class SimpleTextureLoadTask extends BaseTextureLoadTask {



	public static class Builder extends BaseTextureLoadTask.Builder {
		private final BaseTexture myTexture;
		
		public Builder (BaseTexture texture) {
			myTexture = texture;
		}
		
		@Override
		public BaseTextureLoadTask create () {
			return new SimpleTextureLoadTask(myTexture);
		}
		
	}
	
	public SimpleTextureLoadTask(PixiRenderer renderer, String path) {
		this(renderer, path, true);
	}

	public SimpleTextureLoadTask(PixiRenderer renderer, String path, boolean isAssetsPath) {
		super(renderer.createTexture(path, isAssetsPath));
		setName(path);
	}
	
	public SimpleTextureLoadTask(BaseTexture texture) {
		super(texture);
		setName(texture.getPath());
	}

	/**
	 * Non-null only while a request is in flight; the finish listener and doCancel both clear it.
	 */
	private BitmapRequestLoadTask myBitmapRequestTask;

	private final EventListener onBitmapLoadFinish = new EventListener() {

		@Override
		public void onEvent (Event e) {
			// The listener removes itself from the request, so each request reports to this task
			// once.
			myBitmapRequestTask = null;
			BitmapRequestLoadTask bt = (BitmapRequestLoadTask)((TaskEvent)e).getTask();
			bt.onFinishSignal.remove(this);

			// A cancelled request cancels this task rather than failing it.
			if (bt.isCancelled()) {
				cancel();
			} else {
				PixelBuffer bitmap = bt.getBitmap();
				if (bitmap == null) {
					String message = "BaseTextureLoadTask.onBitmapLoadFinish(), bitmap missing, path=" + myBaseTexture.getPath() + ", error=" + bt.getError() + ", cancelled=" + bt.isCancelled() + ", finished=" + bt.isFinished();
					D.severe(message);
					// The request is released so it does not stay counted after this error finish.
					bt.releaseBitmap();
					errorFinish(new Exception(message));
				} else {
					// If the texture was disposed, or got pixels meanwhile, the loaded bitmap is
					// released so its request count drops, and the task still finishes
					// successfully.
					if (!myBaseTexture.isDisposed() && myBaseTexture.getPixelBuffer() == null) {
						myBaseTexture.selectPixelBuffer(bitmap);
						done();
					} else {
						bt.releaseBitmap();
						done();
					}
				}
			}

		}
	};
	
	@Override
	protected void doStart(){
		if(D.TRACE_TEXTURE_MANAGEMENT) D.p("BaseTextureLoadTask.doStart(), path=" + myBaseTexture.getPath());
		
		if(myBaseTexture.getPixelBuffer() != null){
			done();
		}else{
			String path = myBaseTexture.getPath();
			boolean isAssetsPath = myBaseTexture.isAssetsPath();
			BitmapManager bitmapManager = BitmapManager.geti();
			PixelBuffer bitmap = bitmapManager.getBitmap(path, isAssetsPath);
			
			if(bitmap != null){
				bitmapManager.requestBitmap(path, isAssetsPath);//so we advance counter for the one who will call releaseBitmap()
				myBaseTexture.selectPixelBuffer(bitmap);
				done();
			}else{
				myBitmapRequestTask = new BitmapRequestLoadTask(path, isAssetsPath);
				myBitmapRequestTask.onFinishSignal.add(onBitmapLoadFinish);
				myBitmapRequestTask.start();
				
			}
		}
		
	}
	
	@Override
	protected void doFinish (TaskEvent e) {
		
	}

	/**
	 * Only a pending request needs undoing; the listener is removed first so the request's
	 * cancellation does not re-enter onBitmapLoadFinish.
	 */
	@Override
	protected void doCancel () {
		if(myBitmapRequestTask != null){
			myBitmapRequestTask.onFinishSignal.remove(onBitmapLoadFinish);
			myBitmapRequestTask.cancel();
			myBitmapRequestTask = null;
		}
		
	}

}
