/*
 * Fetches the batches of the institute stored at login and shows their class names in a ListView.
 * The reply fills two parallel lists, and a tap writes that row's batch id and class name into the
 * application object, starts StudentNewActivity and finishes this screen. A progress dialog covers
 * the request and is dismissed in both the reply and the error callback. Failures end in a dialog
 * or a toast, with no retry.
 */
package com.dalsalin.imagecapture;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the batches of the logged-in institute. A tap stores the batch id and class name that
 * StudentNewActivity reads and opens that list.
 */
public class HomeActivity extends AppCompatActivity {
    SharedPreferenceClass msharedepreference;
    ListView mbatchlist;
    /**
     * Parallel to classnames: index i of both lists belongs to the same batch, and the reply loop
     * appends to them together.
     */
    List<String> batchids = new ArrayList<>();
    List<String> classnames = new ArrayList<>();
    /**
     * The adapter wraps classnames itself, so after the lists change only notifyDataSetChanged is
     * needed to redraw.
     */
    ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        // The application object holds the stored values and the request queue; the cast throws
        // ClassCastException unless SharedPreferenceClass is the app's application class.
        msharedepreference = (SharedPreferenceClass) getApplicationContext();
        mbatchlist = (ListView) findViewById(R.id.batch_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, classnames);
        mbatchlist.setAdapter(mAdapter);
        mbatchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both lists, so a tap on the second row stores the second batch
                // id together with the second class name.
                msharedepreference.setBatchid(batchids.get(position));
                msharedepreference.setClassName(classnames.get(position));
                Intent intent = new Intent(HomeActivity.this, StudentNewActivity.class);
                startActivity(intent);
                // Finishing drops this screen from the back stack once the list has been started.
                finish();
            }
        });
        fetchBatches();
    }

    /**
     * Posts the stored institute id as "instituteid". Code 1 lists "data"; code 0 shows it as a
     * message.
     */
    private void fetchBatches() {
        // A new dialog is made for each request and captured by both callbacks, which dismiss it
        // only if it is still showing.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please Wait,....");
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://school-portal.example/phonegap/photocapture/pc_batch_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        // Volley delivers both callbacks on the main thread, so the dialog and the
                        // views can be touched here.
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        try {
                            JSONObject object = new JSONObject(res);
                            // Code 0 means "data" is a plain message shown in an alert; code 1
                            // means "data" is an array of objects with batchid and classname. Any
                            // other code changes nothing and shows nothing.
                            if (object.getInt("response_code") == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                builder.setMessage(object.getString("data"))
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int i) {
                                                di.dismiss();
                                            }
                                        });
                                builder.show();
                            } else if (object.getInt("response_code") == 1) {
                                JSONArray batches = object.getJSONArray("data");
                                // Rows are appended to whatever the lists hold; they start empty
                                // for each new instance of this activity.
                                for (int i = 0; i < batches.length(); i++) {
                                    batchids.add(batches.getJSONObject(i).getString("batchid"));
                                    classnames.add(batches.getJSONObject(i).getString("classname"));
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Malformed JSON, a missing key or a wrongly typed field all end here
                            // as a toast.
                            Toast.makeText(HomeActivity.this, "Oops!, Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        // Volley reports timeouts, failed connections and non-2xx statuses all
                        // through this callback, so each gets the same no-internet toast.
                        Toast.makeText(HomeActivity.this, "Oops!, No internet. Please check once and try again", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body; the institute id is the value
                // stored at login.
                Map<String, String> params = new HashMap<>();
                params.put("instituteid", msharedepreference.getInstID());
                return params;
            }
        };
        // The request goes onto the application's shared queue without a tag argument.
        msharedepreference.addToRequestQueue(request);
    }
}
