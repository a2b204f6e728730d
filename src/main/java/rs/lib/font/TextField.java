/*
 * Lays out a string as one sprite per glyph from a font atlas, wrapping at an optional maximum
 * width, aligning each line and optionally drawing offset shadow copies beneath. Setters only mark
 * the field dirty. Layout runs lazily from getWidth, getHeight or doUpdateTransform, which then
 * clear the flag. Glyph sprites are pooled: this class's layout reuses the first ones, creates
 * more as needed and hides the rest, so visible glyphs form a prefix of the pool, which
 * updateShadow relies on. A listener on the atlas re-dirties the field when fonts reload, and
 * doDispose unsubscribes it.
 */
package rs.lib.font;

import java.util.Vector;

import rs.lib.D;
import rs.lib.display.RsShadow;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.pixi.Texture;
import rs.lib.util.RsUtil;

public class TextField extends DisplayObjectContainer {
	static private final int CODE_SPACE = ' ';
	static private final int CODE_DASH = '-';
	
	static public final int DIRECTION_DEFAULT = 0;
	static public final int DIRECTION_RTL = 1;
	
	static public final int LEFT = 0;
	
	static public final int CENTER = 1;
	
	static public final int RIGHT = 2;	
	
	/**
	 * Marks the layout dirty when the atlas reloads its fonts, so the next layout fetches fresh
	 * glyph textures.
	 */
	private EventListener myReloadFontListener = new EventListener() {
		public void onEvent(Event event) {
			makeDirty();
		}
	};

	/**
	 * Half-open range [first, last) of myText for one line, filled in by getLine.
	 */
	protected static class LineIndex {
		public int first, last;
	}

	private boolean myIsDirty;
	private String myText;
	public FontStyle style;
	/**
	 * if not set uses style.align
	 */
	public int align = -1;
	/**
	 * Pooled glyph sprites. myLines holds the pool index of each line's first glyph, and
	 * myLineWidths holds each line's width in the same order.
	 */
	private final Vector<Sprite>     mySprites    = new Vector<Sprite>();
	private final Vector<Integer>    myLines      = new Vector<Integer>();
	private final Vector<Float>      myLineWidths = new Vector<Float>();
	protected boolean myShadowIsDirty = false;
	private final Vector<Sprite>     myShadowSprites = new Vector<Sprite>();
	private DisplayObjectContainer myShadowsRoot;
	private RsShadow               myShadow = null;
	private final LineIndex          myLineIndex  = new LineIndex();
	protected float                  myWidth  = 0;
	protected float                  myHeight = 0;
	/**
	 * NaN disables wrapping in getLine.
	 */
	private float myMaxWidth  = Float.NaN;
	private float myLetterSpacing = 0;
	protected int				 myFiltering = Sprite.FILTER_DEFAULT;
	private int myTextDirection = DIRECTION_DEFAULT;
	/**
	 * setColor writes red, green and blue as 0..1 fractions into indices 4 to 6, and getColor
	 * reads them back. The defaults of 1 there give white.
	 */
	protected final float[] myColorTransform = new float[] {0, 0, 0, 1, 1, 1, 1, 0};	
	private TextFieldArabPart myTextFieldArabicPart = null;
	private FontAtlas myFontAtlas;
	private final DisplayObjectContainer mySpritesRoot;
	
	public TextField(FontAtlas fontAtlas, FontStyle style) {
		this(fontAtlas, "", style);
	}

	public TextField(FontAtlas fontAtlas, String text, FontStyle style) {
		// Rejected here because setStyle and layout read the style without checks.
		if (style == null) throw new RuntimeException("style is null");
		myFontAtlas = fontAtlas;
		myUpdateIsEnable = true;
		mySpritesRoot = new DisplayObjectContainer();
		addChild(mySpritesRoot);
		setText(text);
		setStyle(style);
	}
	
	/**
	 * Uses the font atlas of the stage of the current thread.
	 */
	public TextField(FontStyle style) {
		this(threadFontAtlas(), style);
	}

	private static FontAtlas threadFontAtlas() {
		Stage stage = Stage.getThreadInstance();
		if (stage == null) throw new RuntimeException("No Stage on thread " + Thread.currentThread() + ", pass a FontAtlas");
		return stage.getFontAtlas();
	}

	public void setText(String text) {
		// A null text is logged with a stack trace and treated as empty instead of throwing.
		if (text == null) {
			text = "";
			D.severeStackTrace("text is null");
		}
		if (!RsUtil.equal(myText, text)){
			myText = text;
			makeDirty();
		}
	}
	
	public String getText() {
		return myText;
	}

	public void setStyle(FontStyle style) {
		// The constructor's first call has no earlier subscription to remove, so removal happens
		// only when replacing a style.
		if (this.style != null) myFontAtlas.onReloadFonts.remove(myReloadFontListener);
		this.style = style;
		myFontAtlas.onReloadFonts.add(myReloadFontListener);
		makeDirty();
	}

	protected void doDispose() {
		myFontAtlas.onReloadFonts.remove(myReloadFontListener);
		super.doDispose();
	}

	private void makeDirty() {
	   myIsDirty = true;
	}
	
	/**
	 * Does not mark the field dirty, so the value lasts only until the next layout overwrites
	 * myWidth with the widest line.
	 */
	public void setWidth(float width) {
		if (myWidth != width) {
			myWidth = width;
		}
	}

	/**
	 * Lays out first if anything changed, so the result is the current widest line rather than a
	 * stale value.
	 */
	public float getWidth() {
		if (myIsDirty) {
			update();
			myIsDirty = false;
		}
		return myWidth;
	}
	
	public void setHeight(float height) {
		if (myHeight != height) {
			myHeight = height;
		}
	}
	
	public float getHeight() {
		if (myIsDirty) {
			update();
			myIsDirty = false;
		}
		return myHeight;
	}

	/**
	 * For example, a transform of 1, 0.5, 0 gives 255 << 16 | 127 << 8 | 0 = 0xff7f00.
	 */
	public int getColor() {
		return  myColorTransform == null ? 0xffffff : (
			((((int) (myColorTransform[4] * 255f)) & 0xff) << 16) |
			((((int) (myColorTransform[5] * 255f)) & 0xff) << 8) |
			(((int) (myColorTransform[6] * 255f)) & 0xff));
	}

	public void setShadow(RsShadow shadow) {
		if (!RsUtil.equal(shadow, myShadow)){
			myShadow = shadow;
			myShadowIsDirty = true;
		}
	}
	
	/**
	 * For example, 0xff8000 stores 1, 128/255 ≈ 0.502 and 0. Only visible sprites are recoloured
	 * here; hidden pooled sprites get the transform when layout places them again.
	 */
	public void setColor(int color) {
		super.setColor(color);
		myColorTransform[4] = ((color >>> 16) & 0xff) / 255f;
		myColorTransform[5] = ((color >> 8) & 0xff) / 255f;
		myColorTransform[6] = (color & 0xff) / 255f;

		int size = mySprites.size();
		for (int i = 0; i < size; i++) {
			Sprite sprite = mySprites.get(i);
			if (sprite.isVisible()) sprite.setColorTransform(myColorTransform);
		}
	}

	/**
	 * Layout runs before the shadow pass because layout sets myShadowIsDirty and the shadows copy
	 * glyph positions and textures.
	 */
	protected void doUpdateTransform() {
		if (myIsDirty) {
			update();
			myIsDirty = false;
		}
		if (myShadowIsDirty) {
			updateShadow();
			myShadowIsDirty = false;
		}
	}

	/**
	 * Skips leading spaces and newlines, returning false when nothing else remains. A newline ends
	 * the line with trailing \r, spaces and newlines trimmed. Past maxWidth, the line breaks at
	 * the last space or dash after the first character. With none, scanning goes on, so one long
	 * word stays whole. Example: glyph advance 10, maxWidth 50, text "aaa bbb": width hits 60 at
	 * index 5, the space at index 3 is found, and the line is [0, 3).
	 */
	private boolean getLine(int from, int to, Font font, LineIndex index) {
		int first = to;
		
		for (int i = from; i < to; i++) {
			char c = myText.charAt(i);
			if (c != ' ' && c != '\n') {
				first = i; 
				break;
			}
		}
		if (first >= to) return false;
		
		float w = 0;
		float maxWidth = myMaxWidth;
		
		for (int i = first; i < to; i++) {
			char c = myText.charAt(i);
			if ('\n' == c) {
				for (int k = i; k >= first; k--) {
					c = myText.charAt(k);
					if ('\r' == c || ' ' == c || '\n' == c) continue;
					index.first = first;
					index.last = k+1;
					return true;
				}
			}
			CharInfo info = font.getCharInfo(c);
			// Characters without a glyph add no width.
			if (info == null) continue;
			w += info.xAdvance + myLetterSpacing;
			if (!Float.isNaN(maxWidth) && w > maxWidth) {
				for (int k = i - 1; k > first; k--) {
					if (CODE_SPACE == myText.charAt(k) || CODE_DASH == myText.charAt(k)) {
						index.first = first;
						// A dash stays at the end of the line; a space is dropped.
						index.last = myText.charAt(k) == CODE_DASH ? k + 1 : k;
						return true;
					}
				}
			}
		}
		index.first = first;
		index.last = to;
		return true;
	}
	
	private boolean isRtl() {
		return myTextDirection == DIRECTION_RTL; 
	}

	private void update() {
		layout(isRtl());
	}

	/**
	 * Lays the glyphs out line by line, right to left when rtl is set. Arabic text goes through
	 * the Arabic part, which lays it out right to left.
	 */
	void layout(boolean rtl) {
		// In an Arabic locale, left-to-right layout is handed to a helper built once and kept for
		// reuse.
		if (RsLocale.arabic && !rtl) {
			if (myTextFieldArabicPart == null) myTextFieldArabicPart = new TextFieldArabPart(this);
			myTextFieldArabicPart.update();
		}
		else {
			Font font = myFontAtlas.getFont(style);
			// With no font for the style, sprites and sizes stay as they were, yet the caller
			// still clears the dirty flag, so nothing retries until another change or a font
			// reload.
			if (font == null) return;

			int visIndex = 0;
			int to = myText.length();
			myLines.clear();
			myLineWidths.clear();
			int spritesCount = mySprites.size();			
			float lineHeight = font.getLineHeight();
			
			float maxLineWidth = 0;
			float y = 0;
			int currLineFrom = 0;
			while (getLine(currLineFrom, to, font, myLineIndex)) {
				myLines.add(visIndex);
				float lineWidth = 0;
				
				for (int i = myLineIndex.first; i < myLineIndex.last; i++) {
					char c = myText.charAt(i);
					CharInfo info = font.getCharInfo(c);
					if (info == null) continue;
					// Reuses a pooled sprite when one exists at this index and creates and
					// attaches one only past the pool's end.
					boolean isNew = visIndex >= spritesCount;
					if (isNew) {
						Sprite sprite = new Sprite(info.texture, true);
						sprite.filtering = myFiltering;
						mySprites.add(sprite);
						mySpritesRoot.addChild(sprite);
					}
					Sprite sprite = mySprites.get(visIndex);
					if (!isNew) sprite.setTexture(info.texture);
					float x = info.xOffset + lineWidth;
					// Right to left, the pen moves left from 0; the line is shifted right below.
					sprite.setX((int)(rtl ? -x - info.xAdvance : x));
					sprite.setY((int)(y - info.yOffset));
					sprite.setColorTransform(myColorTransform);
					sprite.setVisible(true);
					
					lineWidth += info.xAdvance + myLetterSpacing;
					visIndex++;
				}
				y += lineHeight;
				lineWidth = Math.abs(lineWidth);
				// Example: two glyphs with advance 10 and offset 0 sit at -10 and -20, and adding
				// the line width of 20 moves them to 10 and 0, so the first character ends up
				// rightmost.
				if (rtl) {
					for (int i = myLines.lastElement(); i < visIndex; i++) mySprites.get(i).setX((int)(mySprites.get(i).getX() + lineWidth));
				}
				myLineWidths.add(lineWidth);
				if (lineWidth > maxLineWidth) maxLineWidth = lineWidth; 

				currLineFrom = myLineIndex.last;
				// Consumes the space a line broke on. getLine skips leading spaces anyway.
				if (currLineFrom < myText.length() && myText.charAt(currLineFrom) == CODE_SPACE) currLineFrom++;
			}
			
			// Leftover pooled sprites from a longer earlier text are hidden, not removed.
			if (spritesCount > visIndex) {
                for (int i = visIndex; i < spritesCount; i++) mySprites.get(i).setVisible(false);
			}
			
			myWidth = maxLineWidth;
			myHeight = y;
			myShadowIsDirty = true;
			
			// Appending visIndex as an end marker lets line a span pool indices [myLines[a],
			// myLines[a+1]). Centring shifts a line by half its width, so a line of width 80 moves
			// by -40 and straddles x = 0; RIGHT shifts it by the full width. myLines then keeps
			// this extra entry.
			int align = this.align == -1 ? style.align : this.align;
            if (align != LEFT) {
            	myLines.add(visIndex);
            	int linesCount = myLines.size() - 1;
            	for (int a = 0; a < linesCount; a++) {
            		int first = myLines.get(a);
            		int last = myLines.get(a + 1);
            		float lineWidth = myLineWidths.get(a);
            		float offset = align == RIGHT ? -lineWidth : -lineWidth / 2f;
            		for (int i = first; i < last; i++) {
						Sprite sprite = mySprites.get(i);
						sprite.setX((int)(sprite.getX() + offset));
					}
            	}
            }
		}
	}
	
	private void updateShadow() {
		if (myShadow == null) {
			int size = myShadowSprites.size();
			for (int i = 0; i < size; i++) {
				myShadowSprites.get(i).setVisible(false);
			}
		}
		else {
            // Counts the visible prefix of the pool, which holds exactly the glyphs placed by the
            // last layout.
            int size = mySprites.size();
            int visibleCount = 0;
            for (int n = size; visibleCount < n; visibleCount++) {
                Sprite sprite = mySprites.get(visibleCount);
                if (!sprite.isVisible()) break;
            }
            
            int shadowsSize = myShadowSprites.size();
            for (int i = 0; i < visibleCount; i++) {
                Sprite sprite = mySprites.get(i);
                Texture texture = sprite.getTexture();
                boolean isNew = i >= shadowsSize;
                if (isNew) {
                    Sprite shadow = new Sprite(texture);
                    myShadowSprites.add(shadow);
        			// The shadow container is created on first need and inserted at child index 0,
        			// ahead of the glyph container.
        			if (myShadowsRoot == null) {
        				myShadowsRoot = new DisplayObjectContainer();
        				addChildAt(myShadowsRoot, 0);
        			}
                    myShadowsRoot.addChild(shadow);
                }
                
                Sprite shadow = myShadowSprites.get(i);
                if (!isNew) shadow.setTexture(texture);
                // Each shadow copies its glyph's position and scale, plus the shadow offset.
                shadow.setX(sprite.getX() + myShadow.x);
                shadow.setY(sprite.getY() + myShadow.y);
                shadow.setScaleX(sprite.getScaleX());
                shadow.setScaleY(sprite.getScaleY());
                shadow.setColor(myShadow.color);
                shadow.setAlpha(myShadow.alpha);
                shadow.setVisible(true);
            }
            
            // Shadows beyond the visible glyph count are hidden, not removed.
            if (shadowsSize > visibleCount) {
            	int i = visibleCount;
            	while (i < shadowsSize) myShadowSprites.get(i++).setVisible(false);
            }
		}
	}

	/**
	 * Because NaN != NaN, setting NaN again always re-dirties the layout.
	 */
	public void setMaxWidth(float maxWidth) {
		if (myMaxWidth != maxWidth) {
			myMaxWidth = maxWidth;
			makeDirty();
		}
	}

	public void setLetterSpacing(float letterSpacing) {
		if (myLetterSpacing != letterSpacing){
			myLetterSpacing = letterSpacing;
			makeDirty();
		}
	}

	public FontAtlas getFontAtlas() {
		return myFontAtlas;
	}

	/**
	 * Returns the live pooled vector, not a copy. The same holds for the line vectors and line
	 * index below.
	 */
	public Vector<Sprite> getSprites() {
		return mySprites;
	}
	
	public Vector<Integer> getLines() {
		return myLines;
	}

	public Vector<Float> getLineWidths() {
		return myLineWidths;
	}
	
	public LineIndex getLineIndex() {
		return myLineIndex;
	}

	public DisplayObjectContainer getSpritesRoot() {
		return mySpritesRoot;
	}

	public float getMaxWidth() {
		return myMaxWidth;
	}

	public void setTextDirection(int textDirection) {
		if (myTextDirection != textDirection) {
			myTextDirection = textDirection;
			makeDirty();
		}
	}
	
	/**
	 * Applies only to sprites created later; existing pooled sprites keep their filtering, and no
	 * relayout is triggered.
	 */
	public void setFiltering(int filtering) {
		myFiltering = filtering;
	}
}
