package rs.lib.pixi;

/**
 * A rectangular region (frame) of a BaseTexture.
 */
public class Texture {
    protected BaseTexture myBaseTexture;
    private Rectangle myFrame;

    public Texture(BaseTexture baseTexture, Rectangle frame) {
        myBaseTexture = baseTexture;
        myFrame = frame;

    }

    public Texture(BaseTexture baseTexture) {
        myBaseTexture = baseTexture;
        myFrame = null;
    }

    public void setFrame(Rectangle frame) {
        myFrame = frame;
    }

    public Rectangle getFrame() {
        if (myFrame == null) {
            // -1 means the size is not known yet. Until it is known this returns null and nothing
            // is cached.
            if (myBaseTexture.myWidth != -1 && myBaseTexture.myHeight != -1) {
                myFrame = new Rectangle(0, 0, myBaseTexture.myWidth, myBaseTexture.myHeight);
            }
        }
        return myFrame;
    }

    /**
     * x,y are relative to the frame. Example: a frame at (32,16) and pixel (5,5) read base pixel
     * (37,21). Without a frame, the whole texture is the frame.
     */
    public long readPixel(int x, int y) {
        Rectangle frame = getFrame();
        int tx = (int) (x + frame.x);
        int ty = (int) (y + frame.y);
        return myBaseTexture.readPixel(tx, ty);
    }

    public BaseTexture getBaseTexture() {
        return myBaseTexture;
    }

}
