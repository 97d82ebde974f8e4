/*
 * Lists the user's saved favorite projects in the project layout with the loader hidden, and opens
 * a project through Navigator when one is clicked. The list is rebuilt from Favorites in onResume,
 * so returning from a project page where a favorite was toggled shows the current set.
 */
package com.solnolio.arsenalforandroid.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.solnolio.arsenalforandroid.R;
import com.solnolio.arsenalforandroid.core.MyApp;

import unnamed.Favorites;
import unnamed.Navigator;
import unnamed.Project;
import unnamed.ProjectListFragment;

public class MyFavoritesActivity extends AppCompatActivity implements ProjectListFragment.OnItemClickListener {

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The list comes from local favorites rather than a network load, so the loader is hidden
        // at once.
        findViewById(R.id.loader).setVisibility(View.GONE);
        MyApp.trackScreen(this, "My favorites");
    }

    @Override
    public void onItemClick(int position, Project item) {
        Navigator.openProject(this, item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. replace swaps in a fresh list under the "related" tag instead of
        // stacking fragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, ProjectListFragment.forProjects(1, Favorites.getAll(this)), "related").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Navigator.goBack(this);
        }
        return super.onOptionsItemSelected(item);
    }
}
