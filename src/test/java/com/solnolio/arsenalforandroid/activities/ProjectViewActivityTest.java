/*
 * Drives the project screen through Robolectric against the server AppTest starts. Each test opens
 * it with project JSON in the item extra, then checks the description tab and its loader, the
 * cache that lets a second start work with the server stopped, the related tab built from searches
 * and its polling, the tab kept across recreation, the favorite toggle seen from the favorites
 * screen, and the share and browser items.
 */
package com.solnolio.arsenalforandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solnolio.arsenalforandroid.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unnamed.CacheStore;
import unnamed.HashUtils;

public class ProjectViewActivityTest extends AppTest {
    /**
     * The JSON is built by concatenation, so the id and name must not contain quotes or
     * backslashes.
     */
    private static ActivityController<ProjectViewActivity> start(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectViewActivity.class)
                .putExtra("item", "{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}");
        return Robolectric.buildActivity(ProjectViewActivity.class, intent).setup();
    }

    private static WebView description(ProjectViewActivity activity) throws InterruptedException {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The description fragment appears only after the project answer arrives, so the test
        // polls for it.
        waitFor(() -> fragments.findFragmentByTag("description") != null);
        return (WebView) fragments.findFragmentByTag("description").getView();
    }

    private static Menu menu(ProjectViewActivity activity) {
        // Idles the looper first so that a pending menu rebuild has run before the toolbar menu is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static void selectTab(ProjectViewActivity activity, int position) {
        ViewGroup coordinator = activity.findViewById(R.id.coordinator);
        ((ViewGroup) coordinator.getChildAt(coordinator.getChildCount() - 1)).getChildAt(position).performClick();
    }

    @Test
    public void descriptionShowsTheProjectHtmlThenHidesTheLoader() throws Exception {
        ProjectViewActivity activity = start("101", "Retrofit").get();
        WebView webView = description(activity);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Retrofit</h1>"));
        View loader = activity.findViewById(R.id.loader);
        // The loader stays visible until the WebView reports the page finished, and the test calls
        // onPageFinished itself.
        assertEquals(View.VISIBLE, loader.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        assertEquals(View.GONE, loader.getVisibility());

        // A second start takes the description from the cache, not from the stopped server.
        stopServer();
        webView = description(start("101", "Retrofit").get());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Retrofit</h1>"));
    }

    @Test
    public void descriptionShowsAnErrorWhenTheServerFails() throws Exception {
        // Context paths match by prefix, so /projects/ also covers /projects/101 and the project
        // request fails after a second.
        fail("/projects/");
        // The activity is already paused and stopped when the late failure lands, yet the error
        // page still appears.
        WebView webView = description(start("101", "Retrofit").pause().stop().get());
        assertEquals("<h1>Error loading content</h1>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void relatedListsTheFirstHitOfEachSearchAndTapOpensIt() throws Exception {
        ProjectViewActivity activity = start("201", "Shimmer View").get();
        description(activity);
        selectTab(activity, 1);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("related") != null);
        assertEquals("Circle Image;", rows(list(activity)));
        // Each related name's search is cached under search_project_ followed by the SHA-256 hex
        // of the name.
        assertNotNull(CacheStore.getInstance(activity).get("search_project_" + HashUtils.hash("Circle Image")));

        list(activity).getChildAt(0).performClick();
        assertEquals("{\"id\":\"202\",\"name\":\"Circle Image\"}",
                shadowOf(activity).getNextStartedActivity().getStringExtra("item"));
    }

    @Test
    public void failedSearchesEndPollingAndLeavingStopsIt() throws Exception {
        fail("/search");
        ActivityController<ProjectViewActivity> controller = start("201", "Shimmer View");
        description(controller.get());
        selectTab(controller.get(), 1);
        // Stopped before the failing searches come back; the related fragment still appears, and
        // after a restart it shows no rows and nothing was cached.
        controller.pause().stop();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("related") != null);
        assertEquals("", rows(list(controller.restart().get())));
        assertNull(CacheStore.getInstance(controller.get()).get("search_project_" + HashUtils.hash("Circle Image")));

        ActivityController<ProjectViewActivity> left = start("201", "Shimmer View");
        selectTab(left.get(), 1);
        // After destroy, a second of looper time logs nothing under tabSelection, so the screen's
        // polling has ended.
        left.pause().stop().destroy();
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowLog.getLogsForTag("tabSelection").isEmpty());
    }

    @Test
    public void selectedTabSurvivesRecreation() throws Exception {
        ActivityController<ProjectViewActivity> controller = start("201", "Shimmer View");
        description(controller.get());
        selectTab(controller.get(), 1);
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("related") != null);
        // Recreating with tab 1 selected must bring tab 1 back: no description fragment and the
        // same related row.
        controller.recreate();
        // Tab 0 would take the description from the cache at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("description"));
        assertEquals("Circle Image;", rows(list(controller.get())));
    }

    @Test
    public void heartAddsAndRemovesTheFavorite() throws Exception {
        ProjectViewActivity activity = start("101", "Retrofit").get();
        Menu menu = menu(activity);
        assertEquals("Add to favorites", menu.findItem(R.id.action_favorites).getTitle());
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        assertEquals("Remove from favorites", menu(activity).findItem(R.id.action_favorites).getTitle());

        // A new favorites screen lists it, and the next resume after removing it does not.
        ActivityController<MyFavoritesActivity> favorites = Robolectric.buildActivity(MyFavoritesActivity.class).setup();
        assertEquals("Retrofit;", rows(list(favorites.get())));
        list(favorites.get()).getChildAt(0).performClick();
        assertEquals("{\"id\":\"101\",\"name\":\"Retrofit\"}",
                shadowOf(favorites.get()).getNextStartedActivity().getStringExtra("item"));
        // Paused while the favorite is removed, so the list can only turn empty through the reload
        // on the next resume.
        favorites.pause();
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        assertEquals("Add to favorites", menu(activity).findItem(R.id.action_favorites).getTitle());
        favorites.resume();
        assertEquals("", rows(list(favorites.get())));
    }

    @Test
    public void shareAndBrowserFollowTheLink() throws Exception {
        ProjectViewActivity activity = start("101", "Retrofit").get();
        description(activity);
        Menu menu = menu(activity);
        // For project 101 share is visible, the browser item carries its icon, and both pass on
        // the project's link.
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        assertEquals(R.drawable.ic_github_circle,
                shadowOf(menu.findItem(R.id.action_open_in_browser).getIcon()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://github.com/example/retrofit", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_open_in_browser);
        assertEquals("https://github.com/example/retrofit", shadowOf(activity).getNextStartedActivity().getDataString());

        // The served answer for project 103 leaves the share item hidden.
        activity = start("103", "Gson").get();
        description(activity);
        assertFalse(menu(activity).findItem(R.id.action_share).isVisible());
    }
}
