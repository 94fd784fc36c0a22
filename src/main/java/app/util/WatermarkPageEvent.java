/*
 * Stamps one text phrase at the centre of every page as iText finishes it; setStyle must run
 * before the first page ends, since onEndPage reads both style and phrase.
 */
package app.util;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import model.WatermarkOptions;

public class WatermarkPageEvent extends PdfPageEventHelper {
    public WatermarkOptions style;
    public Phrase phrase;

    /**
     * The Phrase is built once from the style's text, font family, size, style and colour, so text
     * or font changes need a new setStyle call, while rotation is read from style on every page.
     */
    public void setStyle(WatermarkOptions style) {
        this.style = style;
        this.phrase = new Phrase(this.style.getText(),
                new Font(this.style.getFontFamily(),
                        this.style.getFontSize(),
                        this.style.getFontStyle(),
                        this.style.getColor()));

    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        PdfContentByte canvas = writer.getDirectContent();
        final float x = (document.getPageSize().getLeft() +
                document.getPageSize().getRight()) / 2;
        final float y = (document.getPageSize().getTop() +
                document.getPageSize().getBottom()) / 2;
        final float rotation = style.getRotation();
        ColumnText.showTextAligned(canvas, Element.ALIGN_CENTER, phrase, x, y, rotation);
    }
}
