/*
 * Checks that the about screen's web view loads a help page chosen by the default locale: English
 * for the US, traditional Chinese for Taiwan and simplified Chinese for mainland China.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AboutWebActivityTest {
    /**
     * Saved before any test changes it, then put back after each test so later tests start from
     * the original default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private String pageAskedFor() {
        // Builds a new activity on each call, and the test sets the locale before each call.
        AboutWebActivity activity = Robolectric.buildActivity(AboutWebActivity.class).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.about_webview)).getLastLoadedUrl();
    }

    @Test
    public void opensTheHelpPageOfTheLanguage() {
        Locale.setDefault(Locale.US);
        assertEquals("https://help.example/app/doc/eng/", pageAskedFor());
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("https://help.example/app/doc/cht/", pageAskedFor());
        Locale.setDefault(Locale.CHINA);
        assertEquals("https://help.example/app/doc/chs/", pageAskedFor());
    }
}
