/*
 * Hosts a WebViewFragment in R.id.frame_container and passes it a chat page address and a title
 * through the fragment's arguments bundle.
 */
package com.garrivia.germanrecipes.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import com.garrivia.germanrecipes.OtherFragments.WebViewFragment;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

public class ChatActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppSettings utils = new AppSettings(getApplicationContext(), null);
        Fragment webViewFragment = new WebViewFragment();
        Bundle b = new Bundle();
        // The address joins a Base64-decoded prefix, the static AppSettings.email and whatever
        // buildQueryParams appends; the fragment reads it back under the "url" key.
        b.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9jaGF0LnBocD9zZW5kZXI9", 0))
                + AppSettings.email + utils.buildQueryParams());
        b.putString("title", getString(R.string.helpCenterChatTitle));
        webViewFragment.setArguments(b);
        setTitle(getString(R.string.feedback));
        // The feedback string is also the fragment's tag, so findFragmentByTag can locate this
        // fragment later.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_container, webViewFragment, getString(R.string.feedback)).commit();
    }


}
