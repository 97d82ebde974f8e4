/*
 * Shows one project, passed as JSON in the "item" extra, with a Description tab and a Related tab.
 * loadProject gets the project details from the cache or the API and posts them as what=1 messages
 * to ProjectHandler. The handler stores the response, shows the description and, on first arrival,
 * starts one fetchSearchResult per related name. Each search answer, whether cached, fetched or
 * failed, increments requestedRelatedCount once. Successful answers arrive as what=2 messages that
 * append the first hit to relatedProjects. The Related tab polls every 500 ms until
 * requestedRelatedCount equals totalRelatedCount, then shows the collected list.
 */
package com.solnolio.arsenalforandroid.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.solnolio.arsenalforandroid.R;
import com.solnolio.arsenalforandroid.api.interfaces.ApiService;
import com.solnolio.arsenalforandroid.core.MyApp;
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CacheStore;
import unnamed.DebugLog;
import unnamed.DescriptionFragment;
import unnamed.Favorites;
import unnamed.HashUtils;
import unnamed.JsonMapper;
import unnamed.Navigator;
import unnamed.OnTabClickListener;
import unnamed.Project;
import unnamed.ProjectListFragment;
import unnamed.ProjectResponse;
import unnamed.SearchResponse;
import unnamed.TabBar;
import unnamed.TabItem;
import unnamed.ViewAnimations;

public class ProjectViewActivity extends AppCompatActivity implements ProjectListFragment.OnItemClickListener, DescriptionFragment.OnLoadFinishedListener {
    private static JsonMapper serializer = new JsonMapper();
    /**
     * Related searches answered so far, counted on success and on failure alike. selectTab
     * compares it with totalRelatedCount to decide when the list can render.
     */
    private int requestedRelatedCount = 0;
    /**
     * Set from the size of the related list when details first arrive. It stays 0 until then,
     * which also gates the fan-out in ProjectHandler.
     */
    private int totalRelatedCount = 0;
    private Project project;
    private CacheStore cache;
    private TabBar tabBar;
    private Handler tabHandler = new Handler();
    private Toolbar toolbar;
    private ProjectHandler messageHandler;
    /**
     * Filled in the order the search answers arrive, not the order of the related list, with at
     * most one project per answered name.
     */
    private ArrayList<Project> relatedProjects = new ArrayList<>();
    /**
     * Null until the first what=1 message. The menu hides share and open-in-browser while this or
     * its URL chain is null.
     */
    private ProjectResponse projectResponse = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);

        // The tab bar is given the saved state, and onSaveInstanceState fills it back through
        // tabBar.saveState.
        tabBar = TabBar.attach(findViewById(R.id.coordinator), findViewById(R.id.layoutContent),
                savedInstanceState);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        cache = CacheStore.getInstance(getApplicationContext());
        messageHandler = new ProjectHandler(this);

        Bundle bundle = getIntent().getExtras();
        project = serializer.fromJson(bundle.getString("item", ""), Project.class);
        // If the extra does not yield a project, the activity finishes before the menu or tabs can
        // read project.
        if (project == null) {
            finish();
            return;
        }
        MyApp.trackScreen(this, "Project: " + project.name);
        DebugLog.debug("Project", project.id);

        getSupportActionBar().setTitle(project.name);

        setupTabs();
    }

    /**
     * Re-enters selectTab(1), forming the poll loop while related searches are outstanding.
     */
    Runnable selectTabRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.debug("tabSelection", "handler");
            selectTab(1);
        }
    };

    private void selectTab(int position) {
        // Dropping any pending poll first keeps at most one queued, whether the tab bar or the
        // poll itself made this call.
        tabHandler.removeCallbacks(selectTabRunnable);
        switch (position) {
            case 0:
                MyApp.trackScreen(this, "Tab info: " + project.name);
                // Details load only when no description fragment is present, so reselecting the
                // tab does not reload them.
                if (getSupportFragmentManager().findFragmentByTag("description") == null) {
                    loadProject(project.id, 1);
                }
                break;
            case 1:
                ViewAnimations.show(findViewById(R.id.loader));
                // When the related list is not showing yet, any description fragment is removed so
                // the loader stands over an empty container. Any exception is logged and the tab
                // logic goes on.
                if (getSupportFragmentManager().findFragmentByTag("related") == null) {
                    try {
                        List<Fragment> fragments = getSupportFragmentManager().getFragments();
                        if (fragments != null) {
                            for (Fragment fragment : fragments) {
                                if (fragment.getTag().equals("description")) {
                                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                                }
                            }
                        }

                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }

                DebugLog.debug("tabSelection", "totalRelatedProjects " + totalRelatedCount + ", totalRelatedRequestedProjects " + requestedRelatedCount);
                // Example: with 3 total and 2 answered, the poll reposts in 500 ms, and the first
                // poll after the third answer builds the list. The related fragment is created
                // only once and later visits find it by tag.
                if (requestedRelatedCount == totalRelatedCount) {

                    if (getSupportFragmentManager().findFragmentByTag("related") == null) {
                        MyApp.trackScreen(this, "Tab related: " + project.name);
                        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent,
                                ProjectListFragment.forProjects(1, relatedProjects), "related").commitAllowingStateLoss();
                        ViewAnimations.hide(findViewById(R.id.loader));
                    }
                } else {
                    // Related projects are still loading; check again shortly
                    tabHandler.postDelayed(selectTabRunnable, 500);
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position, Project item) {
        Navigator.openProject(this, item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project, menu);

        if (Favorites.contains(this, project.id)) {
            markFavorite(menu.findItem(R.id.action_favorites));
        } else {
            unmarkFavorite(menu.findItem(R.id.action_favorites));
        }

        // Every link in the chain must be non-null. Until details arrive, share and
        // open-in-browser stay hidden.
        Boolean hasLink = projectResponse != null && projectResponse.details != null && projectResponse.details.links != null && projectResponse.details.links.url != null;
        menu.findItem(R.id.action_open_in_browser).setVisible(hasLink);
        menu.findItem(R.id.action_share).setVisible(hasLink);

        if (hasLink) {
            // A URL containing github.com/ gets the GitHub icon, and any other URL gets the
            // generic browser icon.
            if (projectResponse.details.links.url.contains("github.com/")) {
                menu.findItem(R.id.action_open_in_browser).setIcon(R.drawable.ic_github_circle);
            } else {
                menu.findItem(R.id.action_open_in_browser).setIcon(R.drawable.ic_open_in_browser_white_24dp);
            }
        }
        return true;
    }

    private void markFavorite(MenuItem item) {
        item.setIcon(R.drawable.ic_favorite_white_24dp);
        item.setTitle("Remove from favorites");
    }

    private void unmarkFavorite(MenuItem item) {
        item.setIcon(R.drawable.ic_favorite_border_white_24dp);
        item.setTitle("Add to favorites");
    }

    /**
     * Return the local cache key of a project's content
     */
    private String projectCacheKey(String id) {
        return "cache_project_html_" + id;
    }

    private String projectSearchKey(String name) {
        return "search_project_" + HashUtils.hash(name);
    }

    /**
     * Static and holding the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity reachable. Messages that arrive after the activity is collected are
     * dropped. what 1 carries a ProjectResponse, and any other what carries a SearchResponse.
     */
    static class ProjectHandler extends Handler {
        WeakReference<ProjectViewActivity> activityRef;

        public ProjectHandler(ProjectViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ProjectViewActivity activity = activityRef.get();
            if (activity != null) {
                String content = null;

                if (msg.what == 1) {
                    activity.projectResponse = (ProjectResponse) msg.obj;
                    content = activity.projectResponse.details.content;

                    try {
                        // The fan-out runs only while totalRelatedCount is still 0, so a second
                        // delivery of details does not restart the searches. A missing links or
                        // related list throws here and is logged, and the description is still
                        // shown.
                        if (activity.totalRelatedCount == 0) {
                            activity.totalRelatedCount = activity.projectResponse.details.links.related.size();
                            for (Project related : activity.projectResponse.details.links.related) {
                                activity.fetchSearchResult(related.name);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                    activity.showDescription(content);
                    // Invalidating reruns onCreateOptionsMenu, so share and open-in-browser appear
                    // once the URL is known.
                    activity.supportInvalidateOptionsMenu();
                } else {
                    SearchResponse result = (SearchResponse) msg.obj;
                    // Only the first hit is kept. A null or empty result list adds nothing, so
                    // relatedProjects can end up shorter than totalRelatedCount.
                    if (result.results != null && result.results.size() > 0) {
                        activity.relatedProjects.add(result.results.get(0));
                    }
                }
            }
        }
    }

    /**
     * Resolves one related name to a search result from the cache or the API. Every outcome
     * increments requestedRelatedCount exactly once, so the Related poll can finish.
     */
    private void fetchSearchResult(String relatedName) {
        String cacheKey = projectSearchKey(relatedName);

        String cachedItem = cache.get(cacheKey);

        final Message message = messageHandler.obtainMessage();
        message.what = 2;

        if (!TextUtils.isEmpty(cachedItem)) {
            message.obj = serializer.fromJson(cachedItem, SearchResponse.class);
            // The cached path counts first and then queues the message at the back, behind any
            // messages already waiting.
            ++requestedRelatedCount;
            messageHandler.sendMessage(message);
        } else {

            ApiService service = ApiClient.create(ApiService.class);

            Call<SearchResponse> call = service.searchProject(relatedName);

            call.enqueue(new Callback<SearchResponse>() {
                @Override
                public void onResponse(final Call<SearchResponse> call, final Response<SearchResponse> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    message.obj = response.body();
                    ++requestedRelatedCount;
                    // At the front, so no poll sees the count first.
                    messageHandler.sendMessageAtFrontOfQueue(message);
                    // Stored for 60 * 60 * 24 * 8 = 691200 seconds, which is eight days, under the
                    // same key read above.
                    cache.put(projectSearchKey(relatedName),
                            serializer.toJson(response.body()),
                            60 * 60 * 24 * 8);
                }

                @Override
                public void onFailure(final Call<SearchResponse> call, final Throwable t) {
                    // Failures, including a null body routed here, are counted too, so a failed
                    // search cannot stall the poll. Nothing is added to the list.
                    ++requestedRelatedCount;
                }
            });
        }
    }

    /**
     * Read a project from cache key or fetch via API by project id
     */
    private void loadProject(final String projectId, final int what) {
        String cacheKey = projectCacheKey(projectId);

        String cachedItem = cache.get(cacheKey);

        final Message message = messageHandler.obtainMessage();
        message.what = what;

        if (!TextUtils.isEmpty(cachedItem)) {
            ProjectResponse fetchedResponse = serializer.fromJson(cachedItem, ProjectResponse.class);
            // The requested id is stamped on the response, whether cached or fetched, so it always
            // matches projectId.
            fetchedResponse.id = projectId;
            message.obj = fetchedResponse;
            messageHandler.sendMessage(message);
            if (what == 2) {
                ++requestedRelatedCount;
            }
        } else {

            ApiService service = ApiClient.create(ApiService.class);

            Call<ProjectResponse> call = service.getProject(projectId);

            call.enqueue(new Callback<ProjectResponse>() {
                @Override
                public void onResponse(final Call<ProjectResponse> call, final Response<ProjectResponse> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    ProjectResponse fetchedResponse = response.body();
                    fetchedResponse.id = projectId;
                    message.obj = fetchedResponse;
                    // Cached for 60 * 60 * 24 * 5 = 432000 seconds, which is five days. The stored
                    // JSON already includes the stamped id.
                    cache.put(projectCacheKey(projectId),
                            serializer.toJson(fetchedResponse),
                            60 * 60 * 24 * 5);
                    if (what == 2) {
                        ++requestedRelatedCount;
                    }
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onFailure(final Call<ProjectResponse> call, final Throwable t) {
                    // For what 1 an error heading is shown as the description so the tab is not
                    // left empty. For what 2 the failure is counted like a related search. Other
                    // values are only printed.
                    if (what == 1) {
                        showDescription("<h1>Error loading content</h1>");
                        DebugLog.error("Content", t.getMessage());
                        t.printStackTrace();
                    } else if (what == 2) {
                        ++requestedRelatedCount;
                        t.printStackTrace();
                    } else {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending poll so selectTab does not run after the activity is destroyed.
        tabHandler.removeCallbacks(selectTabRunnable);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        tabBar.saveState(outState);
    }

    private void showDescription(String content) {
        // Skipped while the activity is finishing. commitAllowingStateLoss lets the replace run
        // from async callbacks after state has been saved.
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent,
                    DescriptionFragment.newInstance(content, this), "description").commitAllowingStateLoss();
        }
    }

    /**
     * Sets up the tabs.
     */
    private void setupTabs() {
        tabBar.setMaxFixedTabs(1);
        tabBar.setItems(
                new TabItem(R.drawable.ic_description_white_18dp, "Description"),
                new TabItem(R.drawable.ic_more_horiz_white_18dp, "Related")
        );
        // Selecting and reselecting both go to selectTab, which handles positions 0 and 1.
        tabBar.setOnTabClickListener(new OnTabClickListener() {

            @Override
            public void onTabSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onTabReselected(int position) {
                selectTab(position);
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_favorites) {

            // The icon and title change at once, the store is updated, and the menu is then
            // invalidated so onCreateOptionsMenu rebuilds it from Favorites.
            if (Favorites.contains(this, project.id)) {
                unmarkFavorite(item);
                Favorites.remove(this, project.id);
            } else {
                markFavorite(item);
                Favorites.add(this, project);
            }
            supportInvalidateOptionsMenu();
        } else if (id == android.R.id.home) {
            Navigator.goBack(this);
        } else if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // Share is visible only when hasLink was true, so projectResponse and its URL are set
            // here. The title goes in the subject and the URL in the text.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, projectResponse.details.title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, projectResponse.details.links.url);
            startActivity(Intent.createChooser(sendIntent, "Share link!"));

        } else if (id == R.id.action_open_in_browser) {
            // Any exception from parsing or launching, such as no app able to handle the URL, is
            // dropped. The item counts as handled either way.
            try {
                Intent openInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(projectResponse.details.links.url));
                openInBrowser.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(openInBrowser);
            } catch (Exception ex) {
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadFinished() {
        // Called by the description fragment when its content has loaded, and hides the loader
        // view.
        ViewAnimations.hide(findViewById(R.id.loader));
    }
}
