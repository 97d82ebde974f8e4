/*
 * Drives the main screen through Robolectric against the server AppTest starts: the category
 * drawer, the recent and per-category project lists, the ad banner, the categories cache and its
 * expiry, back handling and the overflow menu items.
 */
package com.solnolio.arsenalforandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnolio.arsenalforandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CacheStore;

public class MainActivityTest extends AppTest {
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The categories are the submenu of the navigation view's first item, and its first entry is
     * Recent.
     */
    private static SubMenu categories(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(0).getSubMenu();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsRecentProjectsCategoriesAndBanner() throws Exception {
        MainActivity activity = start();
        SubMenu categories = categories(activity);
        // Four entries: Recent plus the three categories the server sends.
        waitFor(() -> categories.size() == 4);
        assertEquals("Recent", categories.getItem(0).getTitle());
        assertTrue(categories.getItem(0).isChecked());
        assertEquals("Networking", categories.getItem(1).getTitle());
        assertEquals("Storage", categories.getItem(3).getTitle());
        ViewGroup adView = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(1, adView.getChildCount());
        // The recent list also comes over the API, so the test waits for its five items before
        // reading the rows in server order.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 5);
        assertEquals("Shimmer View;Retrofit;OkHttp;Gson;Circle Image;", rows(list(activity)));

        // A second start takes the categories from the cache, not from the stopped server.
        stopServer();
        assertEquals(4, categories(start()).size());
    }

    /**
     * Writes categories JSON with one category and showAds 0 under the key the screen reads,
     * expiring the given number of seconds from now.
     */
    private static void cacheCategoriesWithoutAds(long seconds) {
        CacheStore.getInstance(RuntimeEnvironment.getApplication()).put("cache_categories",
                "{\"categories\":[{\"id\":\"7\",\"name\":\"Games\"}],\"showAds\":0}", seconds);
    }

    @Test
    public void cachedCategoriesWithoutAdsHideTheBanner() {
        // With the server gone only the cache can supply Games, and its showAds of 0 leaves the
        // banner gone.
        stopServer();
        cacheCategoriesWithoutAds(60);
        MainActivity activity = start();
        assertEquals("Games", categories(activity).getItem(1).getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void expiredCategoriesAreFetchedAgain() throws Exception {
        // Zero seconds makes the expiry equal to the write time; CacheStore.get needs it to be
        // later than now, so the entry already reads as null and the screen fetches again.
        cacheCategoriesWithoutAds(0);
        SubMenu categories = categories(start());
        waitFor(() -> categories.size() == 4);
        assertEquals("Networking", categories.getItem(1).getTitle());
    }

    @Test
    public void categoriesFailureShowsOneItem() throws Exception {
        // The server now answers 500 after a second, so the failure arrives after start returns
        // and the test has to wait for it.
        fail("/categories");
        MainActivity activity = start();
        SubMenu categories = categories(activity);
        waitFor(() -> "Can't load categories".equals(String.valueOf(categories.getItem(0).getTitle())));
        assertEquals(1, categories.size());
        // A failed fetch leaves nothing in the cache.
        assertEquals(null, CacheStore.getInstance(activity).get("cache_categories"));
    }

    @Test
    public void pickedCategoryListsItsProjectsAndTapOpensOne() throws Exception {
        MainActivity activity = start();
        SubMenu categories = categories(activity);
        waitFor(() -> categories.size() == 4);
        // Item id 2 picks a category from the drawer; its projects replace the recent list and
        // Recent loses its check.
        categories.performIdentifierAction(2, 0);
        waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
        assertFalse(categories.getItem(0).isChecked());
        assertEquals("Shimmer View;Circle Image;", rows(list(activity)));

        // Tapping the second row opens the project screen with that project's JSON as the item
        // extra.
        list(activity).getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"id\":\"202\",\"name\":\"Circle Image\"}", opened.getStringExtra("item"));
    }

    @Test
    public void backClosesTheDrawerFirst() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Back with the drawer open only closes the drawer; once it is closed, back finishes the
        // activity.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuRequestsFeatureAndRates() {
        MainActivity activity = start();
        // Help opens a chooser around a mail intent, whose address is checked.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("If you love this app give us 5 stars!", text(dialog, android.R.id.message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so the work posted by the positive button has run before the dialog
        // and the started market link are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.solnolio.arsenalforandroid",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuShowsLicencesAboutAndFavorites() {
        MainActivity activity = start();
        // Licences shows a dialog, while About and Favorites each start their own activity.
        shadowOf(activity).clickMenuItem(R.id.action_licences);
        assertEquals("Open source licences", text(ShadowDialog.getLatestDialog(), R.id.alertTitle));

        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        assertEquals(MyFavoritesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
