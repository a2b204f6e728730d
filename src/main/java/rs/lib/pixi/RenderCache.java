/*
 * Each frame render() sets up GL on first use, clears, and walks the tree through renderObject()
 * and draw(). addSprite() appends quads to myData until a batch key changes or the array is full,
 * and flush() uploads them and issues one glDrawElements. Masks and CustomRenderables force
 * flushes around their own GL work, and setState() restores this class's state after a
 * CustomRenderable. Draw and quad counts gather during the frame and are published at its end.
 */
package rs.lib.pixi;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import rs.lib.D;

/**
 * Draws the display tree through GLES20. Sprite quads are put in stage coordinates from their
 * world transforms and drawn in batches, one draw call while the texture, filtering, blend mode
 * and clip rect stay the same. Each vertex multiplies the texture colour by its light and adds its
 * cover, as the colour transforms give them. GL objects are made at the first render, so one
 * RenderCache serves one GL context.
 */
public class RenderCache {
    /**
     * 1000 quads make 4000 vertices, so every index fits in an unsigned short.
     */
    private static final int MAX_QUADS = 1000;
    /** x, y, u, v, light RGBA, cover RGBA. */
    private static final int FLOATS = 12;
    /**
     * Positions are already in stage coordinates; only the projection is applied here.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uProj;"
        + "attribute vec2 aPos; attribute vec2 aUv; attribute vec4 aLight; attribute vec4 aCover;"
        + "varying vec2 vUv; varying vec4 vLight; varying vec4 vCover;"
        + "void main() { gl_Position = uProj * vec4(aPos, 0.0, 1.0); vUv = aUv; vLight = aLight; vCover = aCover; }";
    private static final String FRAGMENT_SHADER = "precision mediump float; uniform sampler2D uTex;"
        + "varying vec2 vUv; varying vec4 vLight; varying vec4 vCover;"
        + "void main() { gl_FragColor = texture2D(uTex, vUv) * vLight + vCover; }";

    private final PixiRenderer myRenderer;
    /**
     * 1000 quads × 4 vertices × 12 floats = 48000 floats, filled by addSprite and copied out by
     * flush.
     */
    private final float[] myData = new float[MAX_QUADS * 4 * FLOATS];
    private FloatBuffer myVertices;
    private ShortBuffer myIndices;
    private int myProgram;
    private int myProjLocation;
    private int myWhiteTexture;
    /**
     * Kept so setState() can restore the projection and CustomRenderables can receive it.
     */
    private float[] myProjection;

    /**
     * The pending batch: how many quads wait in myData, and the texture, filtering, blend mode and
     * clip they all share.
     */
    private int myQuadCount;
    private BaseTexture myTexture;
    private int myFiltering;
    private int myBlendMode;
    private final Rectangle myClip = new Rectangle(0, 0, 0, 0);

    /**
     * The counts for the frame being drawn; the getters return the last finished frame, so they
     * never show half a frame.
     */
    private int myDrawCount;
    private int myQuadTotal;
    private int myLastDrawCount;
    private int myLastQuadTotal;

    public RenderCache(PixiRenderer renderer) {
        myRenderer = renderer;
    }

    /** GL objects die with their context, so none are deleted here. */
    public void dispose() {
    }

    public int getDrawCount() {
        return myLastDrawCount;
    }

    public int getTotalQuadCount() {
        return myLastQuadTotal;
    }

    /** Clears with the stage's background colour and draws the stage. */
    public void render(Stage stage, float[] projection) {
        // glCreateProgram gives nonzero names, so zero means init() has not run yet.
        if (myProgram == 0) init();
        myProjection = projection;
        float[] bg = stage.myBackgroundColor;
        GLES20.glClearColor(bg[0], bg[1], bg[2], 1);
        // The stencil is cleared as well because masks draw into it.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        setState();
        myDrawCount = 0;
        myQuadTotal = 0;
        renderObject(stage);
        // Quads still pending after the walk are drawn here.
        flush();
        // The last batch may have left a scissor on; it is switched off so later GL work is not
        // clipped.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        myLastDrawCount = myDrawCount;
        myLastQuadTotal = myQuadTotal;
    }

    private void init() {
        myProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(myProgram, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(myProgram, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        String[] attributes = {"aPos", "aUv", "aLight", "aCover"};
        for (int i = 0; i < attributes.length; i++) {
            // Binding before linking fixes the attributes at indices 0 to 3, which setState() uses
            // directly.
            GLES20.glBindAttribLocation(myProgram, i, attributes[i]);
        }
        GLES20.glLinkProgram(myProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(myProgram, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged; rendering carries on with the program as it is.
        if (status[0] == 0) D.severe("RenderCache, link failed, " + GLES20.glGetProgramInfoLog(myProgram));
        myProjLocation = GLES20.glGetUniformLocation(myProgram, "uProj");

        // GL reads this buffer directly, so it must be direct and in native byte order; 4 bytes
        // per float.
        myVertices = ByteBuffer.allocateDirect(myData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        short[] indices = new short[MAX_QUADS * 6];
        // Quad q uses vertices 4q..4q+3 as two triangles (0,1,2) and (0,2,3); for q=2 that is
        // 8,9,10,8,10,11. The table is built once and shared by all draws.
        for (int q = 0; q < MAX_QUADS; q++) {
            int v = q * 4;
            int i = q * 6;
            indices[i] = (short) v;
            indices[i + 1] = (short) (v + 1);
            indices[i + 2] = (short) (v + 2);
            indices[i + 3] = (short) v;
            indices[i + 4] = (short) (v + 2);
            indices[i + 5] = (short) (v + 3);
        }
        myIndices = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        myIndices.put(indices).position(0);

        // Quads without a texture sample this white pixel.
        int[] name = new int[1];
        GLES20.glGenTextures(1, name, 0);
        myWhiteTexture = name[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, myWhiteTexture);
        ByteBuffer white = ByteBuffer.allocateDirect(4).put(new byte[]{-1, -1, -1, -1});
        white.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 1, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, white);
        // Only level 0 is given, so a minification filter without mipmaps is needed for the
        // texture to be sampled.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
    }

    private int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile is only logged; the shader is still returned and attached.
        if (status[0] == 0) D.severe("RenderCache, shader failed, " + GLES20.glGetShaderInfoLog(shader));
        return shader;
    }

    /** Sets the program, projection and vertex arrays, also again after a CustomRenderable. */
    private void setState() {
        GLES20.glUseProgram(myProgram);
        GLES20.glUniformMatrix4fv(myProjLocation, 1, false, myProjection, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The four attributes are interleaved in each 48-byte vertex at float offsets 0, 2, 4 and
        // 8; each pointer takes the buffer position at the time of its call.
        int[] sizes = {2, 2, 4, 4};
        int offset = 0;
        for (int i = 0; i < 4; i++) {
            myVertices.position(offset);
            GLES20.glEnableVertexAttribArray(i);
            GLES20.glVertexAttribPointer(i, sizes[i], GLES20.GL_FLOAT, false, FLOATS * 4, myVertices);
            offset += sizes[i];
        }
        // flush() writes from position 0, so the position is reset after the pointers are set.
        myVertices.position(0);
    }

    private void renderObject(DisplayObject o) {
        // An invisible object skips its whole subtree and its mask.
        if (!o.isVisible()) return;
        if (o.mask == null) {
            draw(o);
            return;
        }
        // The mask's shape is written to the stencil, then o draws where maskStencilFunction
        // passes against it.
        flush();
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        // Each mask starts from an empty stencil.
        GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
        // The mask writes only to the stencil, never to colour.
        GLES20.glColorMask(false, false, false, false);
        // Every fragment the mask draws sets the stencil to 1.
        GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);
        draw(o.mask);
        // The mask's quads must reach GL before the stencil function changes.
        flush();
        GLES20.glColorMask(true, true, true, true);
        // Fragments of o are kept where maskStencilFunction passes against reference 1, for
        // example GL_EQUAL inside the mask and GL_NOTEQUAL outside it.
        GLES20.glStencilFunc(o.maskStencilFunction, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
        // draw() rather than renderObject() so o does not enter this mask branch again.
        draw(o);
        flush();
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
    }

    private void draw(DisplayObject o) {
        if (o instanceof CustomRenderable) {
            CustomRenderable c = (CustomRenderable) o;
            // Pending quads are drawn first so they stay below the custom drawing.
            flush();
            if (!myRenderer.isRenderableInitialized(c)) myRenderer.initializeRenderable(c);
            c.render(myProjection);
            // The custom code may change the program, texture or vertex arrays, so this class's
            // state is set again.
            setState();
        } else if (o instanceof Sprite) {
            addSprite((Sprite) o);
        }
        // An object that is both sprite and container draws itself first, then its children on
        // top.
        if (o instanceof DisplayObjectContainer) {
            DisplayObjectContainer container = (DisplayObjectContainer) o;
            for (int i = 0; i < container.children.size(); i++) {
                renderObject(container.children.get(i));
            }
        }
    }

    private void addSprite(Sprite s) {
        Texture texture = s.getTexture();
        BaseTexture base = null;
        Rectangle frame = null;
        if (texture != null) {
            base = texture.getBaseTexture();
            frame = texture.getFrame();
            // A textured sprite whose texture has no frame is not drawn.
            if (frame == null) return;
        }
        int filtering = s.getFiltering();
        Rectangle clip = s.getWorldClipRect();
        // A full array, or any batch key differing from the pending batch, ends the batch; the
        // clip is compared by value.
        if (myQuadCount == MAX_QUADS || myQuadCount != 0 && (base != myTexture || filtering != myFiltering
            || s.blendMode != myBlendMode || clip.x != myClip.x || clip.y != myClip.y
            || clip.width != myClip.width || clip.height != myClip.height)) {
            flush();
        }
        if (myQuadCount == 0) {
            if (base == null) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, myWhiteTexture);
            } else if (!myRenderer.bindTexture(base, filtering)) {
                // If the texture cannot be bound the sprite is dropped; myQuadCount stays 0, so
                // the next sprite starts a batch again.
                return;
            }
            myTexture = base;
            myFiltering = filtering;
            myBlendMode = s.blendMode;
            // Screen blending uses one minus the source colour; every other mode uses one minus
            // the source alpha.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, s.blendMode == Sprite.BLEND_SCREEN ? GLES20.GL_ONE_MINUS_SRC_COLOR : GLES20.GL_ONE_MINUS_SRC_ALPHA);
            myClip.x = clip.x;
            myClip.y = clip.y;
            myClip.width = clip.width;
            myClip.height = clip.height;
            if (clip.width > 0 && clip.height > 0) {
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                // GL's scissor origin is bottom-left, so y is flipped: with height 800 and a clip
                // at y=100, height 200, the scissor starts at 800−100−200 = 500. A zero width or
                // height means no clip.
                GLES20.glScissor((int) clip.x, (int) (myRenderer.getHeight() - clip.y - clip.height), (int) clip.width, (int) clip.height);
            } else {
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            }
        }

        // Without a texture the whole white pixel is sampled and the quad has zero size unless
        // myVertices gives corners.
        float u0 = 0, v0 = 0, u1 = 1, v1 = 1, x0 = 0, y0 = 0, w = 0, h = 0;
        if (frame != null) {
            float bw = base.getWidth();
            float bh = base.getHeight();
            // UVs are the frame's share of the base texture: a frame at x=128, 64 wide, in a
            // 512-wide base gives u0 = 0.25, u1 = 0.375.
            u0 = frame.x / bw;
            u1 = (frame.x + frame.width) / bw;
            v0 = frame.y / bh;
            v1 = (frame.y + frame.height) / bh;
            // frameX and frameY are zero or negative, so negating them moves the trimmed region
            // back to its place in the untrimmed frame.
            x0 = -frame.frameX;
            y0 = -frame.frameY;
            w = frame.width;
            h = frame.height;
        }
        // The world transform is applied as a 2×3 affine: x' = t0·x + t1·y + t2, y' = t3·x + t4·y
        // + t5.
        float[] t = s.getWorldTransform();
        float alpha = s.getWorldAlpha();
        float[] vertices = s.myVertices;
        // Vertices go clockwise from the top left.
        for (int i = 0; i < 4; i++) {
            // Index 0 is top left, 1 top right, 2 bottom right, 3 bottom left.
            boolean right = i == 1 || i == 2;
            boolean bottom = i >= 2;
            float x = vertices != null ? vertices[i * 2] : x0 + (right ? w : 0);
            float y = vertices != null ? vertices[i * 2 + 1] : y0 + (bottom ? h : 0);
            int p = (myQuadCount * 4 + i) * FLOATS;
            myData[p] = t[0] * x + t[1] * y + t[2];
            myData[p + 1] = t[3] * x + t[4] * y + t[5];
            myData[p + 2] = right ? u1 : u0;
            myData[p + 3] = bottom ? v1 : v0;
            for (int k = 0; k < 4; k++) {
                // World alpha scales only the alpha channel of light and cover; their RGB values
                // are written as they are.
                float a = k == 3 ? alpha : 1;
                myData[p + 4 + k] = s.myLights[i * 4 + k] * a;
                myData[p + 8 + k] = s.myCovers[i * 4 + k] * a;
            }
        }
        myQuadCount++;
    }

    private void flush() {
        // An empty batch issues no draw call and is not counted.
        if (myQuadCount == 0) return;
        myVertices.position(0);
        // Only the floats of the pending quads are uploaded.
        myVertices.put(myData, 0, myQuadCount * 4 * FLOATS);
        myVertices.position(0);
        // Indices are read from the start of the shared table, six per quad.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, myQuadCount * 6, GLES20.GL_UNSIGNED_SHORT, myIndices);
        myDrawCount++;
        myQuadTotal += myQuadCount;
        myQuadCount = 0;
    }
}
