/*
 * Shows projects in a grid whose column count and source come from the fragment arguments: either
 * a JSON list given at creation, or a category whose projects are fetched over the API when the
 * view is made. Both paths end in show, which replaces the one list the adapter reads and then
 * refreshes it. A tap looks up the project under the tapped row and hands its position and the
 * project to the host activity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solnolio.arsenalforandroid.api.interfaces.ApiService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list of projects in the given number of columns: given ones, or a category's fetched from the
 * API. A tap goes to the host activity, which implements OnItemClickListener.
 */
public class ProjectListFragment extends Fragment {
    public interface OnItemClickListener {
        void onItemClick(int position, Project item);
    }

    private static final JsonMapper serializer = new JsonMapper();
    /**
     * Changed only by show, on the main thread, with the adapter notified right after.
     */
    private final List<Project> projects = new ArrayList<>();
    private final ProjectAdapter adapter = new ProjectAdapter();

    public static ProjectListFragment forCategory(int columns, String category) {
        return create(columns, "category", category);
    }

    public static ProjectListFragment forProjects(int columns, List<Project> projects) {
        // The list travels as JSON in the arguments, so it survives the fragment being recreated
        // from its Bundle.
        return create(columns, "projects", serializer.toJson(projects));
    }

    /**
     * Only one of the keys projects or category is set; onCreateView tells them apart by whether
     * projects parses.
     */
    private static ProjectListFragment create(int columns, String key, String value) {
        Bundle args = new Bundle();
        args.putInt("columns", columns);
        args.putString(key, value);
        ProjectListFragment fragment = new ProjectListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), getArguments().getInt("columns")));
        list.setAdapter(adapter);
        // For a category fragment the projects key is absent, so getString gives null, the mapper
        // gives null, and the category branch runs.
        Project[] given = serializer.fromJson(getArguments().getString("projects"), Project[].class);
        if (given != null) {
            show(Arrays.asList(given));
        } else {
            load(getArguments().getString("category"));
        }
        return list;
    }

    /**
     * The request runs in the background and ApiClient posts its callback to the main thread, so
     * show can touch the adapter there. A failed HTTP status shows nothing; a network failure is
     * only logged.
     */
    private void load(String category) {
        ApiClient.create(ApiService.class).getProjects(category).enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                if (response.isSuccessful()) {
                    show(response.body().results);
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                Crashlytics.logException(t);
            }
        });
    }

    private void show(List<Project> items) {
        projects.clear();
        projects.addAll(items);
        adapter.notifyDataSetChanged();
    }

    private class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // simple_list_item_1 is a bare TextView, which is why binding casts itemView to
            // TextView.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(projects.get(position).name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than captured at bind time, so the position
                    // follows rows that moved after binding; the host must implement
                    // OnItemClickListener or the cast throws.
                    int position = holder.getAdapterPosition();
                    ((OnItemClickListener) getActivity()).onItemClick(position, projects.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return projects.size();
        }
    }
}
