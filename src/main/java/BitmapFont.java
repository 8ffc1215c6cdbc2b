/*
 * Loads a proportional bitmap font from one resource holding glyph records followed by a PNG
 * atlas, and draws or measures strings with it. The constructor fills a 256-entry table indexed by
 * character code. drawText works out the anchored origin from textWidth and the font size.
 * drawGlyphs then copies each glyph out of the atlas by clipping the graphics context to the glyph
 * box and drawing the whole image shifted so the glyph lands inside it. Characters without an
 * entry are skipped, because the NullPointerException each one raises is caught per character.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * Atlas holding every glyph; drawGlyphs draws it whole under a per-glyph clip.
     */
    private Image image;
    /**
     * Indexed by character code; each entry is {atlas x, atlas y, width, height, vertical offset}
     * as drawGlyphs uses them, and codes with no record stay null.
     */
    private int[][] glyphMetrics;
    /**
     * spacing is the gap in pixels added after each glyph; fontSize is the line height used for
     * vertical anchoring and as the fallback width.
     */
    private int spacing = 1,
            fontSize;

    /**
     * Throws IOException only when the resource is not found; read errors after that are just
     * printed.
     */
    public BitmapFont(String resource, int fontSize) throws IOException {
        this.fontSize = fontSize;
        InputStream in;
        if ((in = this.getClass().getResourceAsStream(resource)) == null) {
            throw new IOException();
        } else {
            byte[] data;
            int length = 0;
            try {
                length = in.available();
            } catch (IOException e) {
                e.printStackTrace();
            }
            data = new byte[length];
            try {
                in.read(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.glyphMetrics = new int[256][];
            int pos;
            // 6-byte glyph records run up to the PNG signature of the embedded image
            for (pos = 0; (data[pos] & 255) != 137 || (data[pos + 1] & 255) != 80 || (data[pos + 2] & 255) != 78 || (data[pos + 3] & 255) != 71; pos += 6) {
                // Byte 0 of the record picks the table slot and the next five bytes, read
                // unsigned, become the five metrics; a repeated code overwrites the earlier entry.
                this.glyphMetrics[data[pos] & 255] = new int[5];
                this.glyphMetrics[data[pos] & 255][0] = data[pos + 1] & 255;
                this.glyphMetrics[data[pos] & 255][1] = data[pos + 2] & 255;
                this.glyphMetrics[data[pos] & 255][2] = data[pos + 3] & 255;
                this.glyphMetrics[data[pos] & 255][3] = data[pos + 4] & 255;
                this.glyphMetrics[data[pos] & 255][4] = data[pos + 5] & 255;
            }

            // Everything from the signature to the end goes to createImage as the PNG; pos is the
            // number of record bytes before it, a multiple of 6.
            byte[] png = new byte[length - pos];
            System.arraycopy(data, pos, png, 0, length - pos);
            this.image = Image.createImage(png, 0, png.length);
        }
    }

    /**
     * Accepts exactly one horizontal flag (LEFT, HCENTER, RIGHT) and one vertical flag (TOP,
     * VCENTER, BOTTOM). Any other horizontal value, including 0, throws and is swallowed. Any
     * other vertical value falls to the default return. In both cases nothing is drawn.
     */
    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        int charSpacing = this.spacing;
        try {
            switch (anchor & Graphics.RIGHT | anchor & Graphics.LEFT | anchor & Graphics.HCENTER) {
                case Graphics.HCENTER:
                case Graphics.LEFT:
                case Graphics.RIGHT: {
                    switch (anchor & Graphics.TOP | anchor & Graphics.BOTTOM | anchor & Graphics.VCENTER) {
                        case Graphics.VCENTER:
                        case Graphics.TOP:
                        case Graphics.BOTTOM: {
                            // Example: a text width of 50 with HCENTER|BOTTOM at (120, 200) and
                            // fontSize 14 starts the glyphs at (95, 186).
                            int width = this.textWidth(text);
                            int dx = 0;
                            if ((anchor & Graphics.RIGHT) != 0) {
                                dx = -width;
                            } else if ((anchor & Graphics.HCENTER) != 0) {
                                dx = -(width >> 1);
                            }

                            int height = this.fontSize;
                            int dy = 0;
                            if ((anchor & Graphics.BOTTOM) != 0) {
                                dy = -height;
                            } else if ((anchor & Graphics.VCENTER) != 0) {
                                dy = -(height >> 1);
                            }

                            this.drawGlyphs(g, text, x + dx, y + dy, charSpacing);
                        }

                        // Also reached by fall-through after drawing, so every valid call ends
                        // here.
                        default: {
                            return;
                        }
                    }
                }
                default:
                    throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Saves the caller's clip first and restores it after the loop, since every glyph narrows it.
     */
    private void drawGlyphs(Graphics g, String text, int x, int y, int charSpacing) {
        int[] clip = new int[4];
        clip[0] = g.getClipX();
        clip[1] = g.getClipY();
        clip[2] = g.getClipWidth();
        clip[3] = g.getClipHeight();
        int offset = 0;

        for (int i = 0; i < text.length(); ++i) {
            int code = text.charAt(i);

            try {
                // Four code points above 255 are folded onto the glyphs for codes 39, 45 and 34;
                // every other code above 255 is skipped.
                if (code > 255) {
                    if (code == 8217) {
                        code = 39;
                    } else if (code == 8211) {
                        code = 45;
                    } else if (code == 8220) {
                        code = 34;
                    } else {
                        if (code != 8221) {
                            continue;
                        }

                        code = 34;
                    }
                }

                // A space adds 5 pixels here; if the table has no entry for code 32, the lookup
                // below throws and those 5 pixels are all the space advances.
                if (code == 32) {
                    offset += 5;
                }

                int glyphTop = y + this.glyphMetrics[code][4];
                int glyphWidth = this.glyphMetrics[code][2];
                int glyphHeight = this.glyphMetrics[code][3];
                int glyphLeft = x + offset;
                // clip to the intersection of the glyph box and the original clip
                int[] glyphClip = new int[4];
                // Example: clip (0,0,240,320) and a glyph at left 10, top 5, size 8x12 give the
                // clip (10,5,8,12); a glyph crossing the right edge is cut at clipRight.
                glyphClip[0] = clip[0] > glyphLeft ? clip[0] : glyphLeft;
                glyphClip[1] = clip[1] > glyphTop ? clip[1] : glyphTop;
                int clipRight = clip[0] + clip[2];
                int glyphRight = glyphLeft + glyphWidth;
                glyphClip[2] = (clipRight < glyphRight ? clipRight : glyphRight) - glyphClip[0];
                int clipBottom = clip[1] + clip[3];
                int glyphBottom = glyphTop + glyphHeight;
                glyphClip[3] = (clipBottom < glyphBottom ? clipBottom : glyphBottom) - glyphClip[1];
                g.setClip(glyphClip[0], glyphClip[1], glyphClip[2], glyphClip[3]);
                // Shifting the atlas back by the glyph's atlas position puts that glyph's top-left
                // exactly at (glyphLeft, glyphTop), inside the clip just set.
                g.drawImage(this.image, x + offset - this.glyphMetrics[code][0], y - this.glyphMetrics[code][1] + this.glyphMetrics[code][4], Graphics.TOP | Graphics.LEFT);
                // Advances by the glyph width plus the spacing, so a 6-pixel glyph with spacing 1
                // moves the pen 7.
                offset += this.glyphMetrics[code][2] + charSpacing;
                g.drawString(String.valueOf(code), 0, 0, Graphics.TOP | Graphics.LEFT);
            } catch (NullPointerException ignored) {
            }
        }

        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Returns the glyph width plus spacing, plus 3 more for a space. A char with no entry, or
     * above 255, lands in the catch and yields half the font size, which is 7 for the 14-pixel
     * font.
     */
    public final int charWidth(char c) {
        try {
            if (c == 32) {
                return this.glyphMetrics[c][2] + this.spacing + 3;
            }

            return this.glyphMetrics[c][2] + this.spacing;
        } catch (Exception e) {
            return this.fontSize / 2;
        }
    }

    /**
     * Sums per-character advances and drops the trailing spacing. Any character above 127 makes
     * the whole result fontSize, and characters with no entry add nothing. Example: glyphs of
     * width 5 and 6 with spacing 1 give 6 + 7 - 1 = 12.
     */
    private int textWidth(String text) {
        int width = 0;

        for (int i = 0; i < text.length(); ++i) {
            try {
                if (text.charAt(i) > 127) {
                    return this.fontSize;
                }

                if (text.charAt(i) == 32) {
                    width += 3 + this.spacing;
                } else {
                    width += this.glyphMetrics[text.charAt(i)][2] + this.spacing;
                }
            } catch (NullPointerException ignored) {
            }
        }

        return width - this.spacing;
    }
}
