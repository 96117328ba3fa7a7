/*
 * Reads the chosen student's name, id, parent and guardian names and four photo URLs from the
 * application object and fills the profile screen. Each text has a fixed label, so an empty
 * guardian name shows as "Guardian: ". Every photo goes through one helper that chooses between a
 * circle-cropped download and the bundled default image. Back starts the student list anew and
 * finishes this screen.
 */
package com.dalsalin.imagecapture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Shows the student that StudentNewActivity stored in the shared application object. Back returns
 * to the student list.
 */
public class StudentProfileOptraActivity extends AppCompatActivity {
    SharedPreferenceClass msharedepreference;
    /**
     * Only the text views are kept as fields; the four image views are looked up once and passed
     * straight to loadPhoto.
     */
    TextView mstudentname, mstudentid, mfathername, mmothername, mguardianname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_profile_layout);
        msharedepreference = (SharedPreferenceClass) getApplicationContext();
        mstudentname = (TextView) findViewById(R.id.student_name);
        mstudentid = (TextView) findViewById(R.id.student_id);
        mfathername = (TextView) findViewById(R.id.father_name);
        mmothername = (TextView) findViewById(R.id.mother_name);
        mguardianname = (TextView) findViewById(R.id.guardian_name);

        // Every value must already be stored before this screen opens; apart from the photos,
        // nothing is fetched here.
        mstudentname.setText(msharedepreference.getStudentName());
        mstudentid.setText("ID: " + msharedepreference.getStudentID());
        mfathername.setText("Father: " + msharedepreference.getFatherName());
        mmothername.setText("Mother: " + msharedepreference.getMotherName());
        mguardianname.setText("Guardian: " + msharedepreference.getGaurdianName());

        loadPhoto(msharedepreference.getstudentUrl(), (ImageView) findViewById(R.id.student_photo));
        loadPhoto(msharedepreference.getFatherUrl(), (ImageView) findViewById(R.id.father_photo));
        loadPhoto(msharedepreference.getMotherUrl(), (ImageView) findViewById(R.id.mother_photo));
        loadPhoto(msharedepreference.getGaurdianUrl(), (ImageView) findViewById(R.id.guardian_photo));
    }

    /**
     * The list rows' rule: a URL over five characters loads with a circle crop, anything shorter
     * shows the default profile image.
     */
    private void loadPhoto(String url, ImageView imageView) {
        // An empty string or the four-letter text "null" falls through to the default image, while
        // a full https URL passes.
        if (url.length() > 5) {
            // The progress drawable shows while loading, and a failed download shows the errors
            // drawable rather than the default profile image.
            Picasso.with(this)
                    .load(url)
                    .placeholder(R.drawable.progress)
                    .error(R.drawable.errors)
                    .transform(new CircleTransform())
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.user_profile);
        }
    }

    @Override
    public void onBackPressed() {
        // The list finishes itself when a row is tapped, so Back starts it again rather than
        // relying on the back stack.
        Intent intent = new Intent(this, StudentNewActivity.class);
        startActivity(intent);
        finish();
    }
}
