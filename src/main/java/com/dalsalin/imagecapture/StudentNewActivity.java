/*
 * Lists the students of the staff member's current batch, fetched from a server, and lets the user
 * search them by name and pick one. onCreate fills the header from the app-wide
 * SharedPreferenceClass store, starts a background logo download and calls fetchContacts. The
 * OkHttp callback in fetchContacts parses the reply on the main thread into the list it shares
 * with StudentNewAdapter. The adapter reports filtered counts back through onItemChanged and row
 * taps through onContactSelected, which stores the chosen student in the same store and moves on.
 * Logout and back blank parts of that store before leaving for the login or home screen.
 */
package com.dalsalin.imagecapture;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudentNewActivity extends AppCompatActivity implements StudentNewAdapter.StudentAdapterListener, StudentNewAdapter.StudentAdapterSizeListener {
    private static final String TAG = StudentNewActivity.class.getSimpleName();
    /**
     * Created by the activity and handed to the adapter by reference. fetchContacts refills this
     * same object in place, so the adapter sees new rows after notifyDataSetChanged without being
     * given a new list.
     */
    private List<StudentPojoModel> contactList;
    private Toast toast;
    private StudentNewAdapter mAdapter;
    TextView no_emails, texttitle, t_message, username;
    RecyclerView recyclerView;
    SearchView searchView;
    ImageView mmlogout;
    /**
     * The application object cast to SharedPreferenceClass; it carries the staff, institute, batch
     * and selected-student values that this screen reads and writes.
     */
    SharedPreferenceClass msharedepreference;
    OkHttpClient mOkHttpClient;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Request mRequest;
    /**
     * Read timeout in milliseconds, applied to the client in onCreate. fetchContacts later
     * replaces it with 120 seconds on the same client.
     */
    public static int time = 10000;
    private long lastBackPressTime = 0;

    AlertDialog.Builder builder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard down on entry even though the search field below is shown expanded,
        // so the list is what appears first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.student_new_layout);

        msharedepreference = (SharedPreferenceClass) getApplicationContext();
// swipe refresh layout of recycler view
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
// search the loaded students
        searchView = (SearchView) findViewById(R.id.searchView);
// if there is no data to display after search
        no_emails = (TextView) findViewById(R.id.no_emails);
// logout user and change the shared preference data
        mmlogout = (ImageView) findViewById(R.id.logout);
// institute name and address
        texttitle = (TextView) findViewById(R.id.texttitle);
// recycler view listing the students
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
// welcome text for the staff user
        username = (TextView) findViewById(R.id.username);
// class name of the current user
        t_message = (TextView) findViewById(R.id.t_message);


        // Lets content draw under the status bar; together with the transparent color set in
        // changeStatusBarColor, the header shows through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        changeStatusBarColor();
        contactList = new ArrayList<>();
        // The activity passes itself both as the selection listener and as the size listener, so
        // row taps reach onContactSelected and filter results reach onItemChanged.
        mAdapter = new StudentNewAdapter(this, contactList, this, this);

        mOkHttpClient = new OkHttpClient();
        // Connection failures are not retried, so a failed request goes straight to onFailure and
        // its toast.
        mOkHttpClient.setRetryOnConnectionFailure(false);
        mOkHttpClient.setReadTimeout(time, TimeUnit.MILLISECONDS);

        // Blanks any student chosen on an earlier visit, so the next screen only gets values that
        // onContactSelected writes from this list.
        msharedepreference.setStudentID("");
        msharedepreference.setStudentName("");
        msharedepreference.setFatherName("");
        msharedepreference.setMotherName("");
        msharedepreference.setGaurdianName("");
        msharedepreference.setstudentUrl("");
        msharedepreference.setFatherUrl("");
        msharedepreference.setMotherUrl("");
        msharedepreference.setGaurdianUrl("");

// swipe to refresh is disabled
        mSwipeRefreshLayout.setEnabled(false);
        // hide the "no students" message until the list is loaded
        no_emails.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
//  welcome message of the user
        username.setText("Hi, " + msharedepreference.getstaff_name());

        t_message.setText(msharedepreference.getClassName());
// institute name

        texttitle.setText(msharedepreference.getinstitutename() + ("\n") + msharedepreference.getaddress());
// logo of the institute, downloaded off the main thread and shown beside the name
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fetchDrawable returns null on any error, and a null start drawable just leaves
                // the title without a logo.
                final Drawable logo = fetchDrawable(msharedepreference.getlogo());
                // Views may only be changed on the main thread, so the downloaded drawable is
                // posted back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        texttitle.setCompoundDrawables(logo, null, null, null);
                    }
                });
            }
        }).start();

        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 36));
        recyclerView.setAdapter(mAdapter);

        // The list is loaded once per creation; swipe refresh is disabled above, so nothing else
        // here triggers a reload.
        fetchContacts();

        mmlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout blanks the login and institute values and the four photo URLs. It then
                // opens LoginActivity and finishes this screen.
                msharedepreference.setInstId("");
                msharedepreference.setusername("");
                msharedepreference.setstaff_name("");
                msharedepreference.setaddress("");
                msharedepreference.setstudentUrl("");
                msharedepreference.setFatherUrl("");
                msharedepreference.setMotherUrl("");
                msharedepreference.setGaurdianUrl("");
                Toast.makeText(StudentNewActivity.this, "LoggedOut Successfully!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(StudentNewActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // Shows the search field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search by Student Name");
        // The filter runs on every keystroke as well as on submit. The adapter swaps its rows and
        // calls onItemChanged when each result arrives.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    mAdapter.getFilter().filter(query);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Returning false leaves SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    mAdapter.getFilter().filter(newText);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * fetches the students of the selected batch from the server
     */
    private void fetchContacts() {
        // Posts the batch id as a form field and fills contactList from the reply. The dialog
        // stays up until one of the two callbacks dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(StudentNewActivity.this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait loading...");
        progressDialog.show();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("batchid", "" + msharedepreference.getBatchID().toString());
        mRequest = new Request.Builder()
                .post(builder.build())
                .url("https://school-portal.example/phonegap/photocapture/pc_student_list.php")
                .build();
        // These 120-second limits replace the 10-second read timeout from onCreate, because they
        // are set on the same shared client.
        mOkHttpClient.setReadTimeout(120, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(120, TimeUnit.SECONDS);
        // enqueue runs the call on an OkHttp worker thread, so both callbacks hop to the main
        // thread before touching views.
        mOkHttpClient.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        Toast.makeText(StudentNewActivity.this,
                                "Oops!, No internet. Please check once and try again",
                                Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read here, on the worker thread, because string() blocks while it
                // reads from the network; only the finished text is passed to the main thread.
                final String res = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        Log.e("testdetails", res);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // A response_code of 0 means there are no students, and 1 means "data"
                            // holds the student array. Any other code leaves the list and the
                            // message as they were, and a parse error caught below says so in a toast.
                            if (jsonObject.getInt("response_code") == 0) {
                                no_emails.setVisibility(View.VISIBLE);
                                no_emails.setText("No Students");
                            } else if (jsonObject.getInt("response_code") == 1) {
                                JSONArray msgJsonarray = jsonObject.getJSONArray("data");
                                no_emails.setVisibility(View.GONE);

                                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                                no_emails.setVisibility(View.GONE);
                                // The anonymous TypeToken subclass keeps the generic
                                // List<StudentPojoModel> type, which erasure would otherwise lose,
                                // so Gson builds StudentPojoModel objects rather than maps.
                                Type type = new TypeToken<List<StudentPojoModel>>() {
                                }.getType();
                                // The strategy skips no field by name and drops only values whose
                                // class is Field or Method.
                                ExclusionStrategy strategy = new ExclusionStrategy() {
                                    @Override
                                    public boolean shouldSkipField(FieldAttributes f) {
                                        return false;
                                    }

                                    @Override
                                    public boolean shouldSkipClass(Class<?> clazz) {
                                        return clazz == Field.class || clazz == Method.class;
                                    }
                                };
                                final Gson gson = new GsonBuilder()
                                        .addSerializationExclusionStrategy(strategy)
                                        .addDeserializationExclusionStrategy(strategy).create();
                                // The array is turned back into text for Gson, which fills each
                                // object's fields from the JSON keys with the same names.
                                List<StudentPojoModel> posts = gson.fromJson(msgJsonarray.toString(), type);

                               /* adding contacts to contact list*/
                                contactList.clear();
                                // Clearing and refilling keeps the reference the adapter holds.
                                // Assigning posts to contactList instead would leave the adapter
                                // showing the old list.
                                contactList.addAll(posts);
                                // refreshing recycler view
                                mAdapter.notifyDataSetChanged();

                            }
                        } catch (Exception e) {
                            // Malformed JSON, a missing response_code or data key, or a Gson
                            // failure all end here with the same toast.
                            Toast.makeText(StudentNewActivity.this, "Oops!, Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }
        });

    }

    @Override
    public void onItemChanged(int count) {
        // Called by the adapter after each filter pass. For example, a search matching 3 students
        // hides the message, and one matching none shows it with whatever text it last had.
        if (count > 0) {
            no_emails.setVisibility(View.GONE);
        } else {
            no_emails.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContactSelected(StudentPojoModel contact) {

        // Copies the tapped student's id, names and photo URLs into the shared store for the next
        // screen, then finishes this one.
        msharedepreference.setStudentID(contact.getId());
        msharedepreference.setFatherName(contact.getFather_name());
        msharedepreference.setMotherName(contact.getMother_name());
        msharedepreference.setGaurdianName(contact.getGuardian_name());
        msharedepreference.setFatherUrl(contact.getFather_photo());
        msharedepreference.setMotherUrl(contact.getMother_photo());
        msharedepreference.setGaurdianUrl(contact.getGuardian_photo());
        msharedepreference.setstudentUrl(contact.getStudent_photo());
        msharedepreference.setStudentName(contact.getName());
        Intent i = new Intent(StudentNewActivity.this, StudentProfileOptraActivity.class);
        startActivity(i);
        finish();
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from Lollipop, and the status bar color applies only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * This is a blocking download, and it is called only from the background thread in onCreate.
     * Bounds are set from the image's own size because setCompoundDrawables draws a drawable at
     * its existing bounds. Any failure returns null, including a null drawable from an unreadable
     * stream.
     */
    public Drawable fetchDrawable(String url) {
        try {
            InputStream is = fetch(url);
            Drawable d = Drawable.createFromStream(is, "src");
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Executes a plain GET with a new client for each call and returns the open content stream of
     * the response entity.
     */
    private InputStream fetch(String urlString) throws MalformedURLException, IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(urlString);
        HttpResponse response = httpClient.execute(request);
        return response.getEntity().getContent();
    }

    @Override
    public void onBackPressed() {
        // Back blanks the batch id as well as the selected student, which onCreate does not touch.
        // It then opens HomeActivity and finishes instead of running the default back behaviour.
        msharedepreference.setBatchid("");
        msharedepreference.setStudentID("");
        msharedepreference.setStudentName("");
        msharedepreference.setFatherName("");
        msharedepreference.setMotherName("");
        msharedepreference.setGaurdianName("");
        msharedepreference.setstudentUrl("");
        msharedepreference.setFatherUrl("");
        msharedepreference.setMotherUrl("");
        msharedepreference.setGaurdianUrl("");

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

}
