/*
 * Maps region names to rectangles within one shared base texture and hands out textures and
 * sprites cut from those rectangles. Regions come from an optional JSON object whose "SubTexture"
 * array lists entries with string-valued name, x, y, width and height, plus optional frameX and
 * frameY. createImage builds on createTexture, and the createTextures overloads build one texture
 * per name that getNames returns for a prefix. dispose releases the base texture and drops the
 * region map, so no other method should be called afterwards.
 */
package rs.lib.texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.util.RsUtil;

public class TextureAtlas {
	private BaseTexture myTexture;
	private HashMap<String, Rectangle> myRegions;
	
	public TextureAtlas(BaseTexture baseTexture) {
		this(baseTexture, null);
	}
	
	public TextureAtlas(BaseTexture baseTexture, JSONObject json) {
		myTexture = baseTexture;
		myRegions = new HashMap<String, Rectangle>();
		if (json != null) parseJson(json);
	}
	
	public void dispose() {
		myTexture.dispose();
		myTexture = null;
		myRegions = null;
	}
	
	private void parseJson(JSONObject json) {
		JSONArray a;
		try {
			// Without a "SubTexture" entry the stack trace is printed and the atlas keeps an empty
			// region map.
			a = (JSONArray) json.get("SubTexture");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		int n = a.length();
		// Each entry has its own try, so a malformed entry is logged and skipped while the rest
		// still load.
		for (int i = 0; i < n; i++) try {
			JSONObject o = (JSONObject) a.get(i);
			String name = o.getString("name");
			Rectangle r = new Rectangle(
					RsUtil.parseInt(o.getString("x")),
					RsUtil.parseInt(o.getString("y")),
					RsUtil.parseInt(o.getString("width")),
					RsUtil.parseInt(o.getString("height"))
			);
			String sx = null;
			String sy = null;
			if (o.has("frameX"))  sx = o.getString("frameX");
			if (o.has("frameY")) sy = o.getString("frameY");
			// Frame offsets are set only when both frameX and frameY are present; one alone is
			// ignored.
			if (sx != null && sy != null) {
				r.frameX = RsUtil.parseInt(sx);
				r.frameY = RsUtil.parseInt(sy);
			}
			// A repeated name replaces the earlier region.
			myRegions.put(name, r);
		} catch (JSONException e) {
			D.severe("TextureAtlas.parseJson(), error, skipped");
			e.printStackTrace();
		}
	}
	
	public Sprite createImage(String name) {
		Texture t = createTexture(name);
		if (t == null) return null;
		Sprite s = new Sprite(t);
		s.name = name;
		return s;
	}
	
	public Texture createTexture(String name) {
		Rectangle r = myRegions.get(name);
		if (r == null) {
			// In beta builds a missing region throws, elsewhere the caller gets null and
			// createImage passes that null on.
			if (D.beta) throw new RuntimeException("BETA, region not found, name=" + name);
			return null;
		}
		return new Texture(myTexture, r);
	}

	public Texture[] createTextures() {
		return createTextures("");
	}

	public Texture[] createTextures(String matching) {
		return createTextures(matching, null);
	}

	/**
	 * Textures are appended to the given list, so the returned array also holds whatever the list
	 * held before.
	 */
	public Texture[] createTextures(String matching, ArrayList<Texture> a) {
		if (a == null) a = new ArrayList<Texture>();
		ArrayList<String> names = getNames(matching);
		for (String n : names) {
			Texture t = createTexture(n);
			a.add(t);
		}
		return a.toArray(new Texture[0]);
	}
	
	public ArrayList<String> getNames(String matching) {
		ArrayList<String> a = new ArrayList<String>();
		Set<String> keys = myRegions.keySet();
		// indexOf equal to 0 is a prefix test: "walk" matches "walk1" and "walk10" but not
		// "runwalk", and the empty string matches every name.
		for (String n : keys) if (n.indexOf(matching) == 0) a.add(n);
		// The order is case-insensitive and character by character, so "walk10" comes before
		// "walk2" and "Walk3".
		Collections.sort(a, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				if (s1 == null && s2 == null) return 0;
				if (s1 == null) return -1;
				if (s2 == null) return 1;
				return s1.compareToIgnoreCase(s2);
			}
		});
		return a;
	}

	public BaseTexture getTexture() {
		return myTexture;
	}
	
	public Rectangle getRegion(String name) {
		return myRegions.get(name);
	}
}
