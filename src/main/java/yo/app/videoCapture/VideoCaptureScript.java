/*
 * Base class for scripted video-capture runs. start() pauses the timer, calls the doInit hook,
 * then waits through five deferred invocations before stamping myStartMs and resuming playback.
 * Subclasses call selectLandscapeAndSeason from their setup. It switches landscape through a task
 * when one is returned, forces any pending debug season, and waits for a running season load to
 * end. It then prepares the landscape for "daySwipe" capture and calls the doSeasonReady hook.
 */
package yo.app.videoCapture;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.script.TimerScript;
import rs.lib.task.Task;
import rs.lib.thread.Deferrer;
import rs.lib.thread.RsThreadManager;

import yo.app.App;
import yo.app.model.AppModel;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;

public class VideoCaptureScript extends TimerScript {
	protected long myStartMs;
	protected VideoCaptureController myHost;
	/**
	 * Season id held between selectLandscapeAndSeason and the landscape-ready step; null leaves
	 * the season unforced.
	 */
	private String myPendingSeasonId;

	public VideoCaptureScript(VideoCaptureController host) {
		myHost = host;
	}
	
	public void start() {
		super.start();
		setPlay(false);
		
		doInit();
		
		// Let several deferrer cycles pass before playback starts
		Deferrer d = RsThreadManager.getCurrentThreadController().getDeferrer();
		d.apply();
		d.invokeLater(new Runnable(){

			@Override
			public void run() {
				d.apply();
				d.invokeLater(new Runnable(){

					@Override
					public void run() {
						d.invokeLater(new Runnable(){

							@Override
							public void run() {
								d.invokeLater(new Runnable(){

									@Override
									public void run() {
										d.invokeLater(new Runnable(){

											@Override
											public void run() {
												// Stamped only when play resumes, so time measured
												// from it leaves out doInit and the deferred cycles.
												myStartMs = System.currentTimeMillis();
												setPlay(true);
											}});
									}});
							}});
					}});
			}});
	}
	
	

	protected void doInit() {
		
	}
	
	protected void selectLandscapeAndSeason(String landscapeId, String seasonId) {
		App app = myHost.getApp();
		myPendingSeasonId = seasonId;
		Task task = null;
		if (landscapeId != null) {
			task = app.atomicSelectLandscape(landscapeId, true);
		}
		// A null task, from a null landscapeId or from atomicSelectLandscape itself, means no
		// wait: the season step runs synchronously inside this call.
		if (task != null) {
			task.onFinishSignal.add(onLandscapeSelectFinish);
		}
		else {
			onLandscapeReady();
		}
	}

	private EventListener onLandscapeSelectFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			onLandscapeReady();
		}
	};
	private void onLandscapeReady() {
		App app = myHost.getApp();
		if (myPendingSeasonId != null) {
			AppModel model = app.getModel();
			model.getLocation();
			MomentModel momentModel = model.getMomentModel();
			momentModel.day.setDebugSeasonId(myPendingSeasonId);
		}
		YoStage stage = app.getView().screen.yostage;
		stage.getStageModel().apply();
		Landscape landscape = stage.getLandscape();
		if (landscape.isSeasonLoading()) {
			landscape.onSeasonLoadFinish.add(new EventListener(){

				@Override
				public void onEvent(Event event) {
					// Removed before continuing, so onSeasonReady runs once per wait rather than
					// on every later season load.
					landscape.onSeasonLoadFinish.remove(this);
					onSeasonReady();
				}});
		}
		else {
			onSeasonReady();
		}
	}

	private void onSeasonReady() {
		myHost.getApp().getView().screen.yostage.getLandscape().setupVideoCapture("daySwipe");
		doSeasonReady();
	}
	
	protected void doSeasonReady() {
		
	}
}
