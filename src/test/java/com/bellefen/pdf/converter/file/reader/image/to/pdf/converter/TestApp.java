package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Field;
import java.util.Map;

import app.data.AppDatabase;

/**
 * The app as every test runs it (robolectric.properties), starting as a new process would, though
 * Robolectric keeps the JVM's statics from test to test: FileProvider's cache of storage roots (each
 * test has a new storage folder), lifecycle's view-model factory and the app's database (they hold an
 * earlier test's app) start empty.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            // These are private static fields, found by name. A rename in the library gives a
            // ReflectiveOperationException, rethrown below.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            // With no factory, the next one is built for this test's application.
            factory.set(null, null);
            Field database = AppDatabase.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Cleared before App's own onCreate, so whatever it sets up is built for this application.
        super.onCreate();
    }
}
