/*
 * Builds a mail intent from the support address, the app name and the typed text each time the
 * send button is tapped.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.torteren.clean.phoneclean.delete.apps.R;

/**
 * Feedback form: hands the typed message to a mail app addressed to the developers.
 */
public class DevelopersSupport extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developers_support);
        final EditText message = findViewById(R.id.feedback_message);

        findViewById(R.id.send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI lets only mail apps take the intent; the address
                // comes from the support_email string resource.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The field is read on each tap, so an empty field sends an empty body.
                intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                startActivity(intent);
            }
        });
    }
}
