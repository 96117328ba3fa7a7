/*
 * Checks the Normal text view in two cases. Inflated from the login layout, its title gets a
 * typeface other than a plain TextView's. Built with an empty attribute set, it keeps the default
 * typeface and logs a message starting "Could not get typeface1" under its tag.
 */
package com.dalsalin.imagecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NormalTest {

    @Test
    public void inflatedTitleGetsItsFontAndAMissingPathIsLogged() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        TextView title = (TextView) inflater.inflate(R.layout.login_optra_layout, null).findViewById(R.id.institutename);
        // A freshly built TextView supplies the default typeface to compare against.
        Typeface plain = new TextView(RuntimeEnvironment.getApplication()).getTypeface();
        assertNotEquals(plain, title.getTypeface());

        Normal untitled = new Normal(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        assertEquals(plain, untitled.getTypeface());
        // The first log entry under Normal.TAG is expected to be the failure for the missing font
        // path.
        assertTrue(ShadowLog.getLogsForTag(Normal.TAG).get(0).msg.startsWith("Could not get typeface1"));
    }
}
