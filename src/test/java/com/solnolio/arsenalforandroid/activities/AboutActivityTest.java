/*
 * Checks the About screen's text and that the toolbar's Up item closes the screen.
 */
package com.solnolio.arsenalforandroid.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.solnolio.arsenalforandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTest {
    @Test
    public void aboutShowsNameVersionAndWhatTheAppDoesAndUpLeaves() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The content area's first child is the fragment's single TextView.
        String text = ((TextView) ((ViewGroup) activity.findViewById(R.id.layoutContent)).getChildAt(0)).getText().toString();
        assertTrue(text.startsWith("Arsenal for Android 1.0"));
        assertTrue(text.contains("Browse a catalogue"));
        // The home item click is handled like a tap on the Up arrow, after which the activity
        // should be finishing.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
