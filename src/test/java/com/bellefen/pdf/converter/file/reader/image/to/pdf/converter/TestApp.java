package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter;

import androidx.core.content.FileProvider;

import app.util.AppUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app as every test runs it (robolectric.properties), starting as a new process would: FileProvider
 * keeps its storage roots in a static cache, while Robolectric gives each test a new storage folder,
 * so that cache starts empty; no Locate result is left over from an earlier test.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppUtils.resultLiveData.setValue(null);
        super.onCreate();
    }
}
