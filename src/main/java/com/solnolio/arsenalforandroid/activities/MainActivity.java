/*
 * Runs the home screen, which has a navigation drawer with a "Categories" submenu, a project list
 * for the chosen category, and an overflow menu with feedback, favorites, rating, licences and
 * about actions. onCreate builds the drawer with a placeholder item. It then either renders the
 * cached category list at once or asks the API and renders when the callback runs. Both paths go
 * through showCategories, which also decides whether the ad banner appears. Picking a drawer item
 * swaps the project list through showProjectList, and clicking a project opens it through
 * Navigator.
 */
package com.solnolio.arsenalforandroid.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.solnolio.arsenalforandroid.R;
import com.solnolio.arsenalforandroid.api.interfaces.ApiService;
import com.solnolio.arsenalforandroid.core.MyApp;
import com.crashlytics.android.Crashlytics;

import de.psdev.licensesdialog.LicensesDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import unnamed.AdsHelper;
import unnamed.ApiClient;
import unnamed.CacheStore;
import unnamed.CategoriesResponse;
import unnamed.Category;
import unnamed.JsonMapper;
import unnamed.Navigator;
import unnamed.Project;
import unnamed.ProjectListFragment;
import unnamed.StandardDialog;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ProjectListFragment.OnItemClickListener {
    private Menu menu;
    private CacheStore cache;
    private JsonMapper serializer = new JsonMapper();
    private NavigationView navigationView;
    /**
     * Rebuilt by showCategories. Item ids double as category ids, with 0 for "Recent" and -1 for
     * the error entry.
     */
    private SubMenu categoriesMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        MyApp.trackScreen(this, "Home");
        cache = CacheStore.getInstance(getApplicationContext());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        menu = navigationView.getMenu();

        categoriesMenu = menu.addSubMenu("Categories");
        // Placeholder until showCategories clears the submenu. It carries id 1 in group1.
        categoriesMenu.add(R.id.group1, 1, 1, "Loading");

        // A non-empty cached value skips the request. Otherwise the response is cached for eight
        // hours.
        String cachedCategories = cache.get("cache_categories");

        if (!TextUtils.isEmpty(cachedCategories)) {
            showCategories(serializer.fromJson(cachedCategories, CategoriesResponse.class), false);
        } else {
            ApiService service = ApiClient.create(ApiService.class);

            Call<CategoriesResponse> call = service.getCategories();

            call.enqueue(new Callback<CategoriesResponse>() {
                @Override
                public void onResponse(final Call<CategoriesResponse> call, final Response<CategoriesResponse> response) {
                    // A null body, as with an error status, is routed to onFailure so the error
                    // entry is shown and the exception is logged.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    // The list is shown first, then its JSON is stored under the same key read
                    // above, so a later launch within the cache period takes the cached path.
                    showCategories(response.body(), false);
                    cache.put("cache_categories", serializer.toJson(response.body()), 60 * 60 * 8);
                }

                @Override
                public void onFailure(final Call<CategoriesResponse> call, final Throwable t) {
                    showCategories(null, true);
                    Crashlytics.logException(t);
                }
            });
        }

        // Starts with the unfiltered list, matching the "Recent" entry that showCategories checks.
        showProjectList("");
    }

    /**
     * An empty string means no category filter. Otherwise it is the numeric category id as text,
     * e.g. "12".
     */
    private void showProjectList(String category) {
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, ProjectListFragment.forCategory(1, category)).commit();
    }

    /**
     * Precondition: categories must be non-null when error is false, because its list and showAds
     * are read without a check. Clearing first drops the placeholder or an earlier list.
     */
    private void showCategories(CategoriesResponse categories, Boolean error) {
        categoriesMenu.clear();

        if (!error) {
            categoriesMenu.add(R.id.group1, 0, 0, "Recent");
            for (Category item : categories.categories) {
                // Each category id is parsed to an int and used as both item id and order, so id
                // "12" becomes item 12 sorted at 12. A non-numeric id makes parseInt throw
                // NumberFormatException.
                categoriesMenu.add(R.id.group1, Integer.parseInt(item.id), Integer.parseInt(item.id), item.name);
            }
            // In an exclusive checkable group only one item stays checked. "Recent", at index 0,
            // starts checked.
            categoriesMenu.setGroupCheckable(R.id.group1, true, true);
            categoriesMenu.getItem(0).setChecked(true);
            // A showAds value of 1 loads the banner into adView. Any other value sets the view to
            // GONE so it takes no space.
            if (categories.showAds == 1) {
                AdsHelper.showBanner(this, findViewById(R.id.adView));
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            // Id -1 lets onNavigationItemSelected map this entry to the unfiltered list.
            categoriesMenu.add(R.id.group1, -1, 0, "Can't load categories");
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only when the drawer is closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_help) {

            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail. The
            // subject is the app name plus a fixed suffix.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","feedback@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" request feature");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "I have an idea!");
            startActivity(Intent.createChooser(emailIntent, "Request feature with..."));
            MyApp.trackEvent(this, "Main Menu", "Click on contact", "", 0);
            return true;

        } else if (id == R.id.action_favorites) {
            MyApp.trackEvent(this, "Main Menu", "Click favorites", "", 0);
            Navigator.openFavorites(this);
        } else if (id == R.id.action_rate) {
            MyApp.trackEvent(this, "Main Menu", "Click on rate", "show menu", 0);
            final String appPackageName = getPackageName();
            new StandardDialog(this)
                    .setTopColor(R.color.colorPrimary)
                    .setButtonsColor(R.color.colorPrimaryDark)
                    .setIcon(R.drawable.ic_star_white_48dp)
                    .setTitle("Rate this app")
                    .setMessage("If you love this app give us 5 stars!")
                    .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the store page for this package. NO_HISTORY keeps it off the
                            // back stack, and NEW_TASK with NEW_DOCUMENT and MULTIPLE_TASK launch
                            // it as a separate task.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
                            MyApp.trackEvent(MainActivity.this, "Main Menu", "Click on rate", "go to play", 0);
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
            return true;
        } else if (id == R.id.action_licences) {
            MyApp.trackEvent(this, "Main Menu", "Show licences", "", 0);
            // Notices are read from the raw notices resource, and the licence library's own
            // licence is appended.
            new LicensesDialog.Builder(this).setTitle("Open source licences").setNotices(R.raw.notices).setIncludeOwnLicense(true).build().show();
            return true;
        } else if (id == R.id.action_about) {
            MyApp.trackEvent(this, "Main Menu", "Click on about", "", 0);
            Navigator.openAbout(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // For any item other than "Recent" (id 0), the check on "Recent" is cleared explicitly.
        if (item.getItemId() != 0) {
            categoriesMenu.getItem(0).setChecked(false);
        }
        // Positive ids become the category filter, e.g. 12 gives "12". "Recent" (0) and the error
        // entry (-1) both show the unfiltered list.
        showProjectList(item.getItemId() > 0 ? String.valueOf(item.getItemId()) : "");
        MyApp.trackScreen(this, "Category: " + item.getTitle());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onItemClick(int position, Project item) {
        // Only the project is needed to open the detail screen; position is not used.
        Navigator.openProject(this, item);
    }
}
