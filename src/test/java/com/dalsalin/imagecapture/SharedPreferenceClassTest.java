/*
 * Tests the request queue held by the application object. Requests added with no tag or with an
 * empty tag are both delivered, and cancelPendingRequests removes only the requests carrying the
 * given tag. Each request fetches an image from the test server and records its outcome in
 * replies, so the test can see which callbacks ran.
 */
package com.dalsalin.imagecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceClassTest {
    /**
     * Filled by the callbacks on the main looper and read by the test; cleared between the two
     * phases.
     */
    final List<String> replies = new ArrayList<>();

    @Before
    public void startPortal() {
        Portal.start();
    }

    /** A GET of the portal's logo that notes its name among the replies once the image arrives. */
    StringRequest logoRequest(final String name) {
        return new StringRequest(Request.Method.GET, "https://portal.example/photos/logo.png",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is read as text, and an image is recognised by the PNG
                        // signature at its start; anything else gets a suffix, so a mismatch shows
                        // in the assertion.
                        replies.add(response.startsWith("\u0089PNG") ? name : name + " got no image");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        replies.add(name + " failed");
                    }
                });
    }

    @Test
    public void volleyQueueDeliversAndCancelsByTag() throws InterruptedException {
        SharedPreferenceClass app = (SharedPreferenceClass) RuntimeEnvironment.getApplication();
        StringRequest emptyTag = logoRequest("empty tag");
        app.addToRequestQueue(logoRequest("untagged"));
        app.addToRequestQueue(emptyTag, "");
        // An empty tag is replaced by the class's default TAG.
        assertEquals(SharedPreferenceClass.TAG, emptyTag.getTag());
        Portal.await(() -> replies.size() == 2);
        assertTrue(replies.containsAll(Arrays.asList("untagged", "empty tag")));

        replies.clear();
        StringRequest batches = logoRequest("batches");
        app.addToRequestQueue(batches, "batches");
        app.addToRequestQueue(logoRequest("students"), "students");
        // Cancelled before the looper runs, so Volley drops this request's response and neither of
        // its callbacks runs.
        app.cancelPendingRequests("batches");
        // The first reply can only come from the students request; the equality below fails if the
        // cancelled one reported too.
        Portal.await(() -> !replies.isEmpty());
        assertTrue(batches.isCanceled());
        assertEquals(Arrays.asList("students"), replies);
    }
}
