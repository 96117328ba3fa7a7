/*
 * Robolectric tests of the batch screen against the local test server. One test signs in fully,
 * expects a list of two batches and taps the second; the other stores an institute whose reply is
 * a message. Replies arrive on background threads, so each step waits through Portal.await.
 */
package com.dalsalin.imagecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void startPortal() {
        // Started before every test so each screen's requests get an answer.
        Portal.start();
    }

    @Test
    public void loginListsTheBatchesAndATapOpensItsStudents() throws InterruptedException {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        LoginActivityTest.signIn(login, "asha", "asha1234");
        // The sign-in reply is asynchronous, so the next activity is started only after the main
        // looper has run its callback.
        Portal.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Built from the intent the login screen started, so HomeActivity sees what that launch
        // carried.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView batches = (ListView) home.findViewById(R.id.batch_list);
        Portal.await(() -> batches.getCount() == 2);
        assertEquals("Class 5 A", batches.getItemAtPosition(0));
        assertEquals("Class 6 B", batches.getItemAtPosition(1));

        // Position 1 is the second batch, whose id the test expects to be "102".
        shadowOf(batches).performItemClick(1);
        SharedPreferenceClass app = (SharedPreferenceClass) home.getApplication();
        assertEquals("102", app.getBatchID());
        assertEquals("Class 6 B", app.getClassName());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(StudentNewActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows the screen called finish() after starting the list.
        assertTrue(home.isFinishing());
    }

    @Test
    public void instituteWithoutBatchesShowsThePortalsMessage() throws InterruptedException {
        ((SharedPreferenceClass) RuntimeEnvironment.getApplication()).setInstId("99");
        Robolectric.setupActivity(HomeActivity.class);
        assertEquals("No batches are set up for this institute", LoginActivityTest.awaitMessage());
    }
}
