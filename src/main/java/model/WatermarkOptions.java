/*
 * A mutable bag of settings filled through setters. Until they are set, the text, font family and
 * colour are null, and fontSize and fontStyle are 0.
 */
package model;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;

/** Text, font and colour of a text watermark or a page footer. */
public class WatermarkOptions {
    private String text;
    private Font.FontFamily fontFamily;
    private float fontSize;
    private int fontStyle;
    /**
     * An iText BaseColor, unlike the Android int colours used by the other option classes.
     */
    private BaseColor color;
    private float rotation;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Font.FontFamily getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(Font.FontFamily fontFamily) {
        this.fontFamily = fontFamily;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public BaseColor getColor() {
        return color;
    }

    public void setColor(BaseColor color) {
        this.color = color;
    }

    /**
     * No setter exists, so the rotation is always 0, the float default.
     */
    public float getRotation() {
        return rotation;
    }
}
