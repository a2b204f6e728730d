package yo.lib.stage.landscape;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.json.JsonUtil;
import rs.lib.util.FileUtil;

import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.picture.PictureLandscape;
import yo.lib.stage.model.YoStageModel;

public class LandscapeFileLoadTask extends LandscapeLoadTask {
	private String myLandscapeFilePath;
    private YoStageModel myStageModel;

	public LandscapeFileLoadTask(YoStage stage, String landscapeFilePath) {
		super(stage, landscapeFilePath);
		myLandscapeFilePath = landscapeFilePath;
		myName = "LandscapeFileLoadTask, landscape path:" + landscapeFilePath;
	}

	@Override
	protected void doInit() {
		super.doInit();
		String path = myLandscapeFilePath;
		File landscapeFile = new File(path);
		LandscapeInfo landscapeInfo = null;
		
		// A .yla file is a zip archive. The first entry whose name ends in ywlj is read as the
		// landscape JSON, and later entries are skipped. If no entry matches, the task fails.
		if (path.endsWith(".yla")) {
			// zip archive (.yla)
			ZipInputStream in = null;
			try {
				in = new ZipInputStream(new FileInputStream(landscapeFile));

				// get first "file" that has .ywlj extension
				ZipEntry entry;
				while((entry = in.getNextEntry()) != null) {
					String entryPath = entry.getName();
					if (entryPath.endsWith("ywlj")) {
						// This reads straight from the current zip entry. The archive path becomes
						// the dir url.
						landscapeInfo = LandscapeInfo.loadJson(path, in);
						// The info goes by the path, the landscape string that callers look it up by.
						landscapeInfo.setId(path);
						LandscapeInfoCollection.geti().put(landscapeInfo);
						break;
					}
					in.closeEntry();
				}				
			} catch (IOException e) {
				errorFinish(e);
				return;
			} catch (JSONException e) {
				errorFinish(e);
				return;
			} finally {
				FileUtil.closeSilently(in);
			}
			if (landscapeInfo == null) {
				errorFinish(new Exception("no ywlj entry in " + path));
				return;
			}
		} else {
			JSONObject json;

			try {
				 json = JsonUtil.load(landscapeFile);
			} catch (IOException e) {
	            D.severe(e);
	            errorFinish(new Exception("file not found"));
	            return;
			} catch (JSONException e) {
	            D.severe(e);
	            errorFinish(new Exception("json load error"));
	            return;
			}
			landscapeInfo = new LandscapeInfo();
			landscapeInfo.readJson(json);
			// A plain JSON file gets its parent directory as dir url, replacing any "url" read
			// from the JSON, so photo and mask paths resolve next to the file.
			landscapeInfo.setUrl(landscapeFile.getAbsolutePath());
			landscapeInfo.setDirUrl(landscapeFile.getParent());
			landscapeInfo.setId(path);
			LandscapeInfoCollection.geti().put(landscapeInfo);
		}

		// Every file-loaded landscape is shown as a PictureLandscape, whatever its type field
		// says.
		landscape = new PictureLandscape();

		landscape.init(myYoStage, landscapeInfo);
		add(landscape.createPreloadTask(myYoStage), true);
	}
}
