package util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Puts a font from the assets in place of one of Typeface's static default faces (such as
 * MONOSPACE), so every view that asks for that face gets the app's font.
 */
public class FontOverride {

    public static final FontOverride instance = new FontOverride();

    /**
     * Throws ReflectiveOperationException when typefaceField names no declared field of Typeface.
     */
    public void setDefaultFont(Context context, String typefaceField, String assetName) throws ReflectiveOperationException {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetName);
        Field field = Typeface.class.getDeclaredField(typefaceField);
        field.setAccessible(true);
        // The receiver is null because the field is static, so every later read of that face gets
        // the asset font.
        field.set(null, typeface);
    }
}
