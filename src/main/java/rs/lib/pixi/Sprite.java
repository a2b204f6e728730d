/*
 * Draws a display object as a textured quad with four vertices. Each vertex stores four "lights"
 * values and four "covers" values taken from a color transform vector; the defaults are ones and
 * zeros. updateColorTransform merges the sprite's transform with its parent's and writes the
 * result to all four vertices. Explicit vertex positions replace the texture frame as the local
 * size used for width, height and hit testing. Filtering resolves from the sprite, then the base
 * texture, then nearest.
 */
package rs.lib.pixi;

import rs.lib.color.CtvUtil;

public class Sprite extends DisplayObjectContainer {
	protected float[] myLights;
	protected float[] myCovers;
	
	protected Texture myTexture;
	public int blendMode;
	
	public static final int BLEND_NORMAL=0;
	public static final int BLEND_SCREEN=1;
	
	public static final int FILTER_NEAREST=0;
	public static final int FILTER_BILINEAR=1;
	public static final int FILTER_TRILINEAR=2;
	public static final int FILTER_DEFAULT=-1;
	
	public int filtering = FILTER_DEFAULT;
	public boolean keepAspectRatio = false;
	
	
	protected float[] myVertices=null;
	

	
	public Sprite(Texture texture){
		this(texture, false);
	} 
	
	public Sprite(Texture texture, boolean noHackScale){
		super();
		myLights = new float[]{
				1, 1, 1, 1,
				1, 1, 1, 1,
				1, 1, 1, 1,
				1, 1, 1, 1
		};
		myCovers = new float[]{
				0, 0, 0, 0,
				0, 0, 0, 0,
				0, 0, 0, 0,
				0, 0, 0, 0 
		};
		// Only Quad may pass a null texture; any other sprite throws here.
		if (!(this instanceof Quad)) {
			if (texture == null) throw new RuntimeException("texture is null, name=" + name + ", parent=" + (parent != null ? parent + "/" + parent.name : parent));
		}
		
		myTexture = texture;
		blendMode = BLEND_NORMAL;
		myRenderable = true;
		
		// Scale starts from the base texture's hackScale unless noHackScale is set.
		if(texture != null && !noHackScale){
			float hackScale = texture.getBaseTexture().hackScale;
			setScaleX(hackScale);
			setScaleY(hackScale);
		}
		
		
	}
	
	public void setTexture(Texture texture){
		myTexture = texture;
	}
	
	
	
	
	/**
	 * Vertices 0 to 3 map to offset index times 4; for example, vertex 2 writes lights and covers
	 * entries 8 to 11. ctv[0..3] go to lights and ctv[4..7] to covers.
	 */
	public void setVertexColorTransform(int vertexIndex, float[] ctv){
		vertexIndex *=4;
		myLights[vertexIndex+0] = ctv[0];
		myLights[vertexIndex+1] = ctv[1];
		myLights[vertexIndex+2] = ctv[2];
		myLights[vertexIndex+3] = ctv[3];
		
		myCovers[vertexIndex+0] = ctv[4];
		myCovers[vertexIndex+1] = ctv[5];
		myCovers[vertexIndex+2] = ctv[6];
		myCovers[vertexIndex+3] = ctv[7];
	}
	
	/**
	 * The array holds x and y for four vertices and is created lazily as zeros. Once it exists,
	 * the local width is vertex 1's x and the local height is vertex 2's y.
	 */
	public void setVertexPosition(int id, float x, float y){
		if(myVertices == null)myVertices = new float[8];
		myVertices[id*2+0] = x;
		myVertices[id*2+1] = y;
	}
	
	/**
	 * The corners run (0,0), (w,0), (w,h) and (0,h), in that order.
	 */
	public void setSize(float width, float height){
		setVertexPosition(0, 0, 0);
		setVertexPosition(1, width, 0);
		setVertexPosition(2, width, height);
		setVertexPosition(3, 0, height);
	}
	
	public void setWidth(float width){
		// The height is computed before any write. With keepAspectRatio and a local size of
		// 100x50, setWidth(200) gives 200 / 100 * 50 = 100.
		float height = keepAspectRatio && getLocalWidth() != 0 ? (width / getLocalWidth()) * getLocalHeight() : getLocalHeight();
		setVertexPosition(1, width, 0);
		setVertexPosition(2, width, height);
		setVertexPosition(3, 0, height);
	}

	public float getWidth(){
		// abs keeps the width positive under mirroring negative scales.
		return Math.abs(getScaleX() * getLocalWidth());
	}

	/** The size set with setSize/setWidth/setHeight, else the frame's, before scaling. */
	private float getLocalWidth(){
		if(myVertices != null) return myVertices[2];
		Rectangle r = myTexture == null ? null : myTexture.getFrame();
		return r == null ? 0 : r.width;
	}

	private float getLocalHeight(){
		if(myVertices != null) return myVertices[5];
		Rectangle r = myTexture == null ? null : myTexture.getFrame();
		return r == null ? 0 : r.height;
	}
	
	public void setHeight(float height){
		float width = keepAspectRatio && getLocalHeight() != 0 ? (height / getLocalHeight()) * getLocalWidth() : getLocalWidth();
		setVertexPosition(0, 0, 0);
		setVertexPosition(1, width, 0);
		setVertexPosition(2, width, height);
		setVertexPosition(3, 0, height);
	}

	public float getHeight(){
		return Math.abs(getScaleY() * getLocalHeight());
	}
	
	public Texture getTexture(){
		return myTexture;
	}
	
	/**
	 * Falls back to the local rectangle from 0 to width and from 0 to height. The comparisons are
	 * strict, so the edges miss: with width 100, x 0 misses and x 50 hits.
	 */
	@Override
	public boolean hitTest(float x, float y){
		boolean hit =  super.hitTest(x, y);
		if(!hit){
			float w = getLocalWidth();
			float h = getLocalHeight();
			final float EPSILON = 0;
			return x>-EPSILON && x<w+EPSILON && y >-EPSILON && y < h+EPSILON;
		}
		
		return hit;
	}

	public float[] debugGetLights() {
		return myLights;
	}
	
	public float[] debugGetCovers() {
		return myCovers;
	}

	/**
	 * Reads 0xRRGGBB and ignores the top byte. The lights alpha becomes 1 and the covers are
	 * zeroed. For example, 0xFF8000 gives 1, 128/255 (about 0.502) and 0.
	 */
	public void setVertexColor (int vertexIndex, int color) {
		vertexIndex *= 4;
		myLights[vertexIndex + 0] = ((color >>> 16) & 0x00ff) / 255f;
		myLights[vertexIndex + 1] = ((color >>>  8) & 0x00ff) / 255f;
		myLights[vertexIndex + 2] = ((color       ) & 0x00ff) / 255f;
		myLights[vertexIndex + 3] = 1;
		
		myCovers[vertexIndex + 0] = 0;
		myCovers[vertexIndex + 1] = 0;
		myCovers[vertexIndex + 2] = 0;
		myCovers[vertexIndex + 3] = 0;
		
	}
	/**
	 * An explicit sprite setting wins, then the base texture's setting, then FILTER_NEAREST.
	 */
	public int getFiltering(){
		if(filtering !=  FILTER_DEFAULT) return filtering;
		if(myTexture != null){
			BaseTexture bt = myTexture.getBaseTexture();
			if(bt.filtering != FILTER_DEFAULT) return bt.filtering;
		}
		return FILTER_NEAREST;
	}

	@Override
	public void updateColorTransform () {
		// The composite vector is allocated and reused only when both the parent and the sprite
		// have transforms; otherwise it is dropped and the single existing transform is used.
		float[] parentCtv = parent != null ? parent.getCompositeColorTransform() : null;
		float[] mergedCtv = null;
		if(parentCtv == null){
			mergedCtv = myColorTransform;
			myCompositeColorTransform = null;
		}else if(myColorTransform == null){
			mergedCtv = parentCtv;
			myCompositeColorTransform = null;
		}
		else{
			if(myCompositeColorTransform == null) myCompositeColorTransform = CtvUtil.createVector();
			mergedCtv = CtvUtil.concatTransforms(myColorTransform, parentCtv, myCompositeColorTransform);
		}
		myColorTransformInvalid = false;
		
		// With no transform on either side, the vertex colors keep their previous values.
		if(mergedCtv != null){
			setVertexColorTransform(0, mergedCtv);
			setVertexColorTransform(1, mergedCtv);
			setVertexColorTransform(2, mergedCtv);
			setVertexColorTransform(3, mergedCtv);
		}
	}
	
	public long readPixel(int localX, int localY){
		// Coordinates are local texture pixels, passed through unchanged.
		return myTexture.readPixel(localX, localY);
	}
}
