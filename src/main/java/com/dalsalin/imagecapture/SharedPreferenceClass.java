/*
 * Serves as the application object and as the app's shared store: string values for login and
 * student details live in a private "login" preferences file, and a Volley request queue is kept
 * for tagged requests. onCreate opens the preference files, builds the queue, initialises
 * AndroidNetworking and records the static instance, so each getter and setter depends on it
 * having run first. Getters return "0" or "" when a key was never written; setters write with
 * apply(), which updates memory at once and saves to disk in the background. getConnection hands
 * out a new OkHttp client with 120-second timeouts on each call.
 */
package com.dalsalin.imagecapture;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class SharedPreferenceClass extends Application {

    public static final String TAG = SharedPreferenceClass.class.getSimpleName();
    /**
     * Created in onCreate; getRequestQueue builds it again if it is ever null.
     */
    private RequestQueue mRequestQueue;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences welcomescreenpref;

    /**
     * Static, set at the end of onCreate; getInstance returns null before that point.
     */
    private static SharedPreferenceClass singleton;

    public SharedPreferenceClass getInstance() {
        return singleton;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * A null or empty tag falls back to TAG, the same tag the one-argument overload uses, so
     * cancelPendingRequests(TAG) cancels both kinds together.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing when no queue exists; otherwise cancels every queued request whose tag equals
     * the argument.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every getter and setter below uses this "login" file.
        mSharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        welcomescreenpref = getSharedPreferences("Welcomescreenpref", MODE_PRIVATE);  // Shared Preferences for welcome screen.
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        AndroidNetworking.initialize(getApplicationContext());

        singleton = this;
    }

    /**
     * Returns a separate client on every call rather than a shared one, with connect, read and
     * write timeouts of 120 seconds each.
     */
    public OkHttpClient getConnection() {
        return new OkHttpClient().newBuilder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
    }


    /**
     * The "0" default is the value LoginActivity reads as logged out.
     */
    public String getInstID() {
        return mSharedPreferences.getString("instid", "0");
    }

    public void setInstId(String instId) {
        mSharedPreferences.edit().putString("instid", instId).apply();
    }

    /**
     * Batch, student name, class and student ID default to "0", while the URL and name keys below
     * default to "".
     */
    public String getBatchID() {
        return mSharedPreferences.getString("batchid", "0");
    }

    public void setBatchid(String batchId) {
        mSharedPreferences.edit().putString("batchid", batchId).apply();
    }

    public String getStudentName() {
        return mSharedPreferences.getString("studentname", "0");
    }

    public void setStudentName(String studentName) {
        mSharedPreferences.edit().putString("studentname", studentName).apply();
    }

    public String getClassName() {
        return mSharedPreferences.getString("classname", "0");
    }

    public void setClassName(String className) {
        mSharedPreferences.edit().putString("classname", className).apply();
    }

    public String getStudentID() {
        return mSharedPreferences.getString("studentID", "0");
    }

    public void setStudentID(String studentId) {
        mSharedPreferences.edit().putString("studentID", studentId).apply();
    }

    public void setFatherUrl(String fatherUrl) {
        mSharedPreferences.edit().putString("fatherurl", fatherUrl).apply();
    }

    public String getFatherUrl() {
        return mSharedPreferences.getString("fatherurl", "");
    }


    public void setMotherUrl(String motherUrl) {
        mSharedPreferences.edit().putString("motherurl", motherUrl).apply();
    }

    public String getMotherUrl() {
        return mSharedPreferences.getString("motherurl", "");
    }


    /**
     * The key is spelled "gaurdianurl" in both setter and getter; changing one spelling alone
     * would stop saved values from being found.
     */
    public void setGaurdianUrl(String guardianUrl) {
        mSharedPreferences.edit().putString("gaurdianurl", guardianUrl).apply();
    }

    public String getGaurdianUrl() {
        return mSharedPreferences.getString("gaurdianurl", "");
    }


    public String getstudentUrl() {
        return mSharedPreferences.getString("studentUrl", "");
    }

    public void setstudentUrl(String studentUrl) {
        mSharedPreferences.edit().putString("studentUrl", studentUrl).apply();
    }


    public void setFatherName(String fatherName) {
        mSharedPreferences.edit().putString("fathername", fatherName).apply();
    }

    public String getFatherName() {
        return mSharedPreferences.getString("fathername", "");
    }


    public void setMotherName(String motherName) {
        mSharedPreferences.edit().putString("mothername", motherName).apply();
    }

    public String getMotherName() {
        return mSharedPreferences.getString("mothername", "");
    }


    public void setGaurdianName(String guardianName) {
        mSharedPreferences.edit().putString("gaurdianname", guardianName).apply();
    }

    public String getGaurdianName() {
        return mSharedPreferences.getString("gaurdianname", "");
    }

    public String getusername() {
        return mSharedPreferences.getString("username", "");
    }

    public void setusername(String username) {
        mSharedPreferences.edit().putString("username", username).apply();
    }
    public String getstaff_name() {
       return mSharedPreferences.getString("staff_name", "");
    }

    public void setstaff_name(String staff_name) {
        mSharedPreferences.edit().putString("staff_name", staff_name).apply();
    }
    /**
     * Logs the stored name on every call; the "" default makes LoginActivity show its fallback
     * label.
     */
    public String getinstitutename() {
        Log.e("patientid", mSharedPreferences.getString("institutename", "") + "");
       return mSharedPreferences.getString("institutename", "");
     }

    public void setinstitutename(String institutename) {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("institutename", institutename);
        editor.apply();
    }

    public String getlogo() {
        // The log line reads with a null default, so a missing logo logs as "null" while the
        // method itself returns "".
        Log.e("patientid", mSharedPreferences.getString("logo", null) + "");
        return mSharedPreferences.getString("logo", "" );
    }

    public void setlogo(String logo) {

        // Editing through a separate editor and then calling apply() has the same effect as the
        // chained calls in the setters above.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("logo", logo);
        editor.apply();
    }

    public String getaddress() {
        Log.e("patientid", mSharedPreferences.getString("address", null) + "");
        return mSharedPreferences.getString("address", "" );
    }

    public void setaddress(String address) {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("address", address);
        editor.apply();
    }



}
