/*
 * Task bound to one BaseTexture. A BaseTexture keeps a Builder so that a fresh load task can be
 * created on demand.
 */
package rs.lib.pixi;

import rs.lib.task.Task;

public class BaseTextureLoadTask extends Task {
	public final BaseTexture myBaseTexture;

	protected BaseTextureLoadTask(BaseTexture baseTexture) {
		myBaseTexture = baseTexture;
	}

	public BaseTexture getTexture() {
		return myBaseTexture;
	}

	static public abstract class Builder {
		abstract public BaseTextureLoadTask create();
	}
}
