package rs.lib.texture;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;

/**
 * Builds display objects from a JSON tree over one texture. A node has "name", "x" and "y";
 * an image node has "type":"image", its "region" of the texture and its "width" and
 * "height", and any other node is a container of its "children". Numbers may be strings.
 */
public class SpriteTree {
    private BaseTexture myTexture;
    private HashMap<String, JSONObject> myNodes = new HashMap<>();

    public SpriteTree(BaseTexture texture, JSONObject json) {
        myTexture = texture;
        index(json);
    }

    private void index(JSONObject node) {
        String name = node.optString("name", null);
        // The first node of a name in document order is the one found by the name.
        if (name != null && !myNodes.containsKey(name)) myNodes.put(name, node);
        JSONArray children = node.optJSONArray("children");
        if (children == null) return;
        for (int i = 0; i < children.length(); i++) index(children.optJSONObject(i));
    }

    /** Builds a new display object for the node of that name, or returns null if none. */
    public DisplayObject buildDobForKey(String key) {
        JSONObject node = myNodes.get(key);
        return node == null ? null : build(node);
    }

    private DisplayObject build(JSONObject node) {
        DisplayObject dob;
        if ("image".equals(node.optString("type"))) {
            JSONObject r = node.optJSONObject("region");
            Rectangle region = new Rectangle(number(r, "x"), number(r, "y"), number(r, "width"), number(r, "height"));
            Sprite sprite = new Sprite(new Texture(myTexture, region));
            if (node.has("width")) sprite.setScaleX(number(node, "width") / region.width);
            if (node.has("height")) sprite.setScaleY(number(node, "height") / region.height);
            dob = sprite;
        } else {
            DisplayObjectContainer c = new DisplayObjectContainer();
            JSONArray children = node.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) c.addChild(build(children.optJSONObject(i)));
            dob = c;
        }
        dob.name = node.optString("name", null);
        dob.setX(number(node, "x"));
        dob.setY(number(node, "y"));
        return dob;
    }

    private static float number(JSONObject json, String key) {
        return (float) json.optDouble(key, 0);
    }

    /** Disposes the texture too, so objects built earlier lose their source. */
    public void dispose() {
        myTexture.dispose();
        myTexture = null;
        myNodes = null;
    }
}
