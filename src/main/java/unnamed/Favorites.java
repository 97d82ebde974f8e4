/*
 * Stores the favorites as one JSON array under the key all in private preferences. Every call
 * reads and parses the whole list again, changes it in memory and writes all of it back, so no
 * list is held in a field between calls.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The favorite projects, kept on the device in the order they were added.
 */
public class Favorites {
    private static final JsonMapper serializer = new JsonMapper();

    /**
     * A missing key gives the empty string, which the mapper turns into null and so into an empty
     * list; the array is copied into an ArrayList because Arrays.asList is fixed-size, and add and
     * remove change the result.
     */
    public static List<Project> getAll(Context context) {
        Project[] all = serializer.fromJson(prefs(context).getString("all", ""), Project[].class);
        return all == null ? new ArrayList<Project>() : new ArrayList<>(Arrays.asList(all));
    }

    public static boolean contains(Context context, String id) {
        return indexOf(getAll(context), id) >= 0;
    }

    public static void add(Context context, Project project) {
        List<Project> all = getAll(context);
        // Projects are matched by id, so adding one already present leaves the stored list
        // untouched.
        if (indexOf(all, project.id) < 0) {
            all.add(project);
            save(context, all);
        }
    }

    public static void remove(Context context, String id) {
        List<Project> all = getAll(context);
        int index = indexOf(all, id);
        if (index >= 0) {
            all.remove(index);
            save(context, all);
        }
    }

    private static int indexOf(List<Project> projects, String id) {
        for (int i = 0; i < projects.size(); i++) {
            if (projects.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static void save(Context context, List<Project> projects) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the next getAll already sees the new list.
        prefs(context).edit().putString("all", serializer.toJson(projects)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }
}
