/*
 * Robolectric tests of the student list and the profile screen. The @Before step stores a
 * signed-in institute profile, and openClass5A goes through HomeActivity, taps the first batch and
 * builds the list from the intent it started, waiting for three rows. awaitPhoto proves a circle
 * crop by pixel alpha, and assertDefaultPhoto checks for the bundled default image. The tests
 * cover the header and rows, an empty batch, search filtering, opening a profile and going Back
 * from it, and leaving the list by Back or logout.
 */
package com.dalsalin.imagecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudentNewActivityTest {
    /**
     * The application object shared with the activities, through which tests seed and read stored
     * values.
     */
    SharedPreferenceClass app;

    @Before
    public void login() {
        // Each test starts with the server running and a stored login, so the screens proceed
        // without a sign-in.
        Portal.start();
        app = (SharedPreferenceClass) RuntimeEnvironment.getApplication();
        app.setInstId("7");
        app.setstaff_name("Asha Rao");
        app.setinstitutename("Green Valley School");
        app.setaddress("12 Lake Road, Pune");
        app.setlogo("https://portal.example/photos/logo.png");
    }

    /** Picks Class 5 A on HomeActivity and opens the list it starts, once its rows are shown. */
    StudentNewActivity openClass5A() throws InterruptedException {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ListView batches = (ListView) home.findViewById(R.id.batch_list);
        // Batches load asynchronously; two rows mean the reply has been applied.
        Portal.await(() -> batches.getCount() == 2);
        shadowOf(batches).performItemClick(0);
        // Building from the started intent reproduces the launch HomeActivity made.
        StudentNewActivity list = Robolectric.buildActivity(StudentNewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // getChildCount counts the rows laid out on screen, so three means the student reply has
        // been bound.
        Portal.await(() -> rows(list).getChildCount() == 3);
        return list;
    }

    static RecyclerView rows(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until Picasso has put its circle-cropped photo into the view. */
    static void awaitPhoto(ImageView view) throws InterruptedException {
        Portal.await(() -> view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        Bitmap photo = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // >>> 24 keeps only the alpha byte of the ARGB pixel; 0xFF336699 gives 255. The corner
        // lies outside the circle and stays transparent, while the centre lies inside and is
        // opaque.
        assertEquals(0, photo.getPixel(0, 0) >>> 24);
        assertEquals(255, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2) >>> 24);
    }

    static void assertDefaultPhoto(ImageView view) {
        // Robolectric records the resource a drawable was created from, which identifies the
        // default profile image.
        assertEquals(R.drawable.user_profile, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listShowsTheBatchStudentsAndTheirPhotos() throws InterruptedException {
        StudentNewActivity list = openClass5A();
        assertEquals("Hi, Asha Rao", text(list.getWindow().getDecorView(), R.id.username));
        assertEquals("Class 5 A", text(list.getWindow().getDecorView(), R.id.t_message));
        // The title joins institute name and address with a newline.
        assertEquals("Green Valley School\n12 Lake Road, Pune", text(list.getWindow().getDecorView(), R.id.texttitle));
        RecyclerView rows = rows(list);
        assertEquals("Ravi Kumar", text(rows.getChildAt(0), R.id.t_message));
        assertEquals("Kiran Das", text(rows.getChildAt(2), R.id.t_message));
        awaitPhoto((ImageView) rows.getChildAt(0).findViewById(R.id.myimage));
        awaitPhoto((ImageView) rows.getChildAt(2).findViewById(R.id.father));
        // The third student has no photo URL of their own and none for the mother, so those views
        // show the default while the father's photo loads.
        assertDefaultPhoto((ImageView) rows.getChildAt(2).findViewById(R.id.myimage));
        assertDefaultPhoto((ImageView) rows.getChildAt(2).findViewById(R.id.mother));
        assertDefaultPhoto((ImageView) rows.getChildAt(1).findViewById(R.id.others)); // sent as null
        TextView title = (TextView) list.findViewById(R.id.texttitle);
        // The logo arrives as the title's left compound drawable once Picasso has loaded it.
        Portal.await(() -> title.getCompoundDrawables()[0] != null); // the institute's logo
        assertTrue(rows.getItemDecorationAt(0) instanceof MyDividerItemDecoration);
        // A gap between consecutive rows shows the decoration's bottom offsets are applied.
        assertTrue(rows.getChildAt(1).getTop() > rows.getChildAt(0).getBottom());
    }

    @Test
    public void batchWithoutStudentsSaysSo() throws InterruptedException {
        // A batch id with no students, stored directly instead of going through HomeActivity.
        app.setBatchid("999");
        StudentNewActivity list = Robolectric.setupActivity(StudentNewActivity.class);
        TextView none = (TextView) list.findViewById(R.id.no_emails);
        Portal.await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No Students", none.getText().toString());
    }

    @Test
    public void searchFiltersByStudentOrClassName() throws InterruptedException {
        StudentNewActivity list = openClass5A();
        SearchView search = (SearchView) list.findViewById(R.id.searchView);
        View none = list.findViewById(R.id.no_emails);
        // setQuery with submit false still fires the text-change listener; an upper-case query
        // finding one student shows matching ignores case.
        search.setQuery("ANITA", false);
        Portal.await(() -> rows(list).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, none.getVisibility());
        // A class name matches every row of that batch.
        search.setQuery("Class 5", false);
        Portal.await(() -> rows(list).getAdapter().getItemCount() == 3);
        search.setQuery("zzz", false);
        Portal.await(() -> rows(list).getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, none.getVisibility());
        // An empty query restores the full list and hides the no-results view.
        search.setQuery("", false);
        Portal.await(() -> rows(list).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void rowTapOpensTheStudentsProfile() throws InterruptedException {
        StudentNewActivity list = openClass5A();
        // Tapping a row opens the profile and finishes the list.
        rows(list).getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        StudentProfileOptraActivity profile = Robolectric.buildActivity(StudentProfileOptraActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        View screen = profile.getWindow().getDecorView();
        assertEquals("Anita Sharma", text(screen, R.id.student_name));
        assertEquals("ID: S502", text(screen, R.id.student_id));
        assertEquals("Father: Vijay Sharma", text(screen, R.id.father_name));
        assertEquals("Mother: Meena Sharma", text(screen, R.id.mother_name));
        // An empty guardian name leaves only the label.
        assertEquals("Guardian: ", text(screen, R.id.guardian_name));
        awaitPhoto((ImageView) profile.findViewById(R.id.student_photo));
        awaitPhoto((ImageView) profile.findViewById(R.id.mother_photo));
        assertDefaultPhoto((ImageView) profile.findViewById(R.id.guardian_photo));

        profile.onBackPressed();
        assertEquals(StudentNewActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void logoutAndBackLeaveTheList() throws InterruptedException {
        StudentNewActivity list = openClass5A();
        rows(list).getChildAt(0).performClick(); // stores a selection for back to clear
        // Back clears the stored batch, student id and photo URL and starts HomeActivity.
        list.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", app.getBatchID());
        assertEquals("", app.getStudentID());
        assertEquals("", app.getstudentUrl());

        // A fresh list, opened with no batch stored, is enough to reach the logout button.
        list = Robolectric.setupActivity(StudentNewActivity.class);
        list.findViewById(R.id.logout).performClick();
        assertEquals("LoggedOut Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
        // Logout empties the stored institute id and staff name.
        assertEquals("", app.getInstID());
        assertEquals("", app.getstaff_name());
    }
}
