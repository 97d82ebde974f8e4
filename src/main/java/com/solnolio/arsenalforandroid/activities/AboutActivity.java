/*
 * Shows the about screen: it sets up a toolbar with an Up arrow and a fixed title, records a
 * screen view, and puts the about fragment into the content container.
 */
package com.solnolio.arsenalforandroid.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.solnolio.arsenalforandroid.R;
import com.solnolio.arsenalforandroid.core.MyApp;

import unnamed.AboutFragment;
import unnamed.Navigator;

public class AboutActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("About this app");
        MyApp.trackScreen(this, "About");

        // replace swaps out whatever the container already holds, including a fragment restored
        // after recreation, so only one about fragment is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, AboutFragment.newInstance()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes back through Navigator, and the item is still passed to super, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            Navigator.goBack(this);
        }
        return super.onOptionsItemSelected(item);
    }

}
