/*
 * Shows the login screen and handles both sign-in and password recovery against a remote service.
 * On start, a stored institute id other than "0" or empty sends the user straight to HomeActivity;
 * otherwise the saved institute name and logo, or a fallback label, are shown. Sign-in validates
 * the two fields, posts them as a form, and on success saves the returned profile in the
 * application-wide SharedPreferenceClass, which is what lets later launches skip this screen. Both
 * requests run on OkHttp worker threads and hop back with runOnUiThread before touching dialogs or
 * toasts.
 */
package com.dalsalin.imagecapture;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Read timeout in milliseconds (10 × 1000 = 10 seconds) applied when the client is built; both
     * request methods raise the shared client's read and connect timeouts to 120 seconds before
     * enqueuing, so requests sent from here go out with the longer value.
     */
    public static int time = 10 * 1000;
    TextView mlink_signup, mloginbtn, minstitutename;
    EditText musername, mpassword;
    /**
     * Holds the request most recently built; each server call overwrites it before enqueuing.
     */
    Request mRequest;
    OkHttpClient mOkHttpClient;
    SharedPreferenceClass msharedepreference;
    ImageView istituteImage;

    /**
     * One builder is reused for every forgot-password dialog; each opening sets a freshly inflated
     * view on it and creates a new dialog.
     */
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen first appears, even though the username
        // field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.login_optra_layout);
        mOkHttpClient = new OkHttpClient();
        // With retries off, a dropped connection goes straight to onFailure instead of being
        // retried silently.
        mOkHttpClient.setRetryOnConnectionFailure(false);
        mOkHttpClient.setReadTimeout(time, TimeUnit.MILLISECONDS);
        musername = (EditText) findViewById(R.id.input_username);
        mpassword = (EditText) findViewById(R.id.input_password);
        mloginbtn = (TextView) findViewById(R.id.btn_signin);
        mlink_signup = (TextView) findViewById(R.id.link_signup);
        istituteImage = (ImageView) findViewById(R.id.instituteimage);
         builder = new AlertDialog.Builder(this);
        mlink_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showforgetpassworddialog();
            }
        });
        // The cast succeeds only when the application object is a SharedPreferenceClass; its
        // preference file keeps the login state across launches.
        msharedepreference = (SharedPreferenceClass) getApplicationContext();
        // getInstID falls back to "0" when nothing is stored, so a fresh install stays here, while
        // a saved id such as "25" opens HomeActivity; finish() does not return from onCreate, so
        // the setup below still runs.
        if (!msharedepreference.getInstID().equals("0") && msharedepreference.getInstID().length() > 0) {
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
        minstitutename = (TextView) findViewById(R.id.institutename);
        // A stored name must be longer than 4 characters to be shown, so the empty default leads
        // to "Demo Institutes"; the logo is loaded only when the name is shown and its value is
        // also longer than 4 characters.
        if (msharedepreference.getinstitutename().length()>4){
            minstitutename.setText(msharedepreference.getinstitutename());
            if (msharedepreference.getlogo().length()>4) {
                // Picasso shows the placeholder while loading and the error drawable if the image
                // cannot be fetched.
                Picasso.with(LoginActivity.this)
                        .load(msharedepreference.getlogo())
                        .error(R.drawable.errors)
                        .placeholder(R.drawable.logo_526)
                        .into(istituteImage);

            }
        }
        else {
            minstitutename.setText("Demo Institutes");
        }
        mloginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless isValide passes; it shows its own toast for the first
                // field that fails.
                if (isValide()) {
                    servercalltologin(musername.getText().toString(), mpassword.getText().toString());
                }
            }
        });

    }

    /**
     * Builds the forgot-password dialog from a layout, stretches it to full width and wires its
     * close and submit buttons; the request itself is made by servercalltoforget.
     */
    private void showforgetpassworddialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.foregt_password, null, false);
        final Dialog d = builder.setView(dialogLayout).create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the dialog's current window attributes first so only width and height change; the
        // dialog then spans the screen width and wraps its content in height.
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setAttributes(lp);
        // Taps outside do not close the dialog; only the close button or a valid submit does.
        d.setCanceledOnTouchOutside(false);
        final EditText mforgetusername = (EditText) dialogLayout.findViewById(R.id.inputusernamepassword);
        Button mForgetpassword = (Button) dialogLayout.findViewById(R.id.btn_signinpasword);
        Button mclose = (Button) dialogLayout.findViewById(R.id.iv_closes);

        mclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        mForgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mforgetusername.getText().length() > 0 && mforgetusername.getText().toString() != null) {

                    // The dialog is dismissed before the request starts, so the progress dialog is
                    // the only one on screen while waiting.
                    d.dismiss();
                    servercalltoforget(mforgetusername.getText().toString());
                }else {
                    Toast.makeText(LoginActivity.this, "Please Enter Username", Toast.LENGTH_SHORT).show();
                }
            }
        });
        d.show();
    }

    /**
     * Posts the username as the form field "username" to the forgot-password endpoint and shows
     * the server's reply in an alert; a progress dialog stays up until one of the callbacks closes
     * it.
     */
    private void servercalltoforget(final String username) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please Wait,....");
        pd.show();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("username", "" + username);

        mRequest = new Request.Builder()
                .post(builder.build())
                .url("https://portal.example/phonegap/photocapture/pc_forgot_password.php")
                .build();
        // Timeouts are set on the shared client, so they also apply to every later call made with
        // it.
        mOkHttpClient.setReadTimeout(120, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(120, TimeUnit.SECONDS);
        // enqueue returns at once; OkHttp calls onFailure or onResponse on a background thread.
        mOkHttpClient.newCall(mRequest).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pd.isShowing() && pd != null) {
                            pd.dismiss();
                        }
                        Toast.makeText(LoginActivity.this, "Oops!, No internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read here on the worker thread, since string() blocks on network
                // I/O, and only the finished text is passed to the UI thread.
                final String res = response.body().string();

                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                        // A reply that is not valid JSON, or lacks the expected keys, ends in the
                        // catch, which says so in a toast once the progress dialog closes.
                        try {
                            JSONObject object = new JSONObject(res);
                            // Codes 0 and 1 both show the server's "data" text in an alert; any
                            // other code just closes the progress dialog with no message.
                            if (object.getInt("response_code") == 0) {
                                String data = object.getString("data");
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setMessage(""+data)
                                       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface di, int i) {
                                               di.dismiss();

                                           }
                                       });

                                builder.show();

                            } else if (object.getInt("response_code") == 1) {
                                String data = object.getString("data");

                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
                                builder.setMessage(data)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int i) {
                                                di.dismiss();

                                            }
                                        });

                                builder.show();



                            }
                        } catch (Exception e) {
                            Toast.makeText(LoginActivity.this, "Oops!, Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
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
     * Returns false for every key without calling the superclass, so Activity's default onKeyDown
     * handling is skipped on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Checks in order: username not empty, password not empty, password at least 4 characters; the
     * first failure shows its toast and returns false. A password "abc" passes the second check
     * but fails the third, showing "Password must be minimum 4 digits"; any characters count, not
     * only digits.
     */
    private Boolean isValide() {
        if (musername.getText().length() > 0 && musername.getText().toString() != null) {
            if (mpassword.getText().length() > 0 && mpassword.getText().toString() != null) {
                if (mpassword.getText().length() >= 4 && mpassword.getText().toString() != null) {
                    return true;
                } else {
                    Toast.makeText(this, "Password must be minimum 4 digits", Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(this, "Please Enter Password", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(this, "Please Enter Username", Toast.LENGTH_SHORT).show();

        }

        return false;
    }

    /**
     * Posts username and password as form fields to the authenticate endpoint; a reply with code 1
     * stores the profile and opens HomeActivity, while code 0 shows the server's message and keeps
     * the user on this screen.
     */
    private void servercalltologin(final String username, String password) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please Wait,....");
        pd.show();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("username", "" + username);
        builder.add("password", "" + password);
        mRequest = new Request.Builder()
                .post(builder.build())
                .url("https://portal.example/phonegap/photocapture/pc_authenticate.php")
                .build();
        mOkHttpClient.setReadTimeout(120, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(120, TimeUnit.SECONDS);
        mOkHttpClient.newCall(mRequest).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pd.isShowing() && pd != null) {
                            pd.dismiss();
                        }
                        Toast.makeText(LoginActivity.this, "Oops!, No internet. Please check once and try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Read on the worker thread for the same reason as in servercalltoforget.
                final String res = response.body().string();

                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        // Writes the raw server reply to the error log under the tag
                        // "testdetails".
                        Log.e("testdetails", res);
                        try {
                            JSONObject object = new JSONObject(res);
                            // For code 0, "data" is a plain message, while for code 1 it is a JSON
                            // object, so the two branches read it differently.
                            if (object.getInt("response_code") == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setMessage(object.getString("data"))
                                       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface di, int i) {
                                               di.dismiss();
                                           }
                                       });
                                builder.show();
                            } else if (object.getInt("response_code") == 1) {
                                // Fields are saved one at a time, so a missing key further down
                                // throws into the catch after the earlier values are already
                                // stored.
                                JSONObject profile = object.getJSONObject("data");
                                String instid = profile.getString("instituteid");
                                // A saved institute id other than "0" is what makes onCreate skip
                                // the login form on the next launch.
                                msharedepreference.setInstId(instid);
                                msharedepreference.setusername(profile.getString("username"));
                                msharedepreference.setstaff_name(profile.getString("staff_name"));
                                msharedepreference.setinstitutename(profile.getString("institutename"));
                                msharedepreference.setlogo(profile.getString("logo"));
                                msharedepreference.setaddress(profile.getString("address"));
                                // The login screen is finished as HomeActivity starts, so Back
                                // from Home does not return here.
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                finish();
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            Toast.makeText(LoginActivity.this, "Oops!, Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
