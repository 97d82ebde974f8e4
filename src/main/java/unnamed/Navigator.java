/*
 * Starts the app's screens from a Context, or ends the current one; each open method builds a
 * fresh explicit Intent and starts it at once.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solnolio.arsenalforandroid.activities.AboutActivity;
import com.solnolio.arsenalforandroid.activities.MyFavoritesActivity;
import com.solnolio.arsenalforandroid.activities.ProjectViewActivity;

public class Navigator {
    public static void goBack(Activity activity) {
        activity.finish();
    }

    public static void openFavorites(Context context) {
        context.startActivity(new Intent(context, MyFavoritesActivity.class));
    }

    public static void openAbout(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    /**
     * The project goes to the screen as JSON in the "item" extra.
     */
    public static void openProject(Context context, Project project) {
        // The tests read this back as exactly the id and name fields, for example
        // {"id":"202","name":"Circle Image"}.
        context.startActivity(new Intent(context, ProjectViewActivity.class)
                .putExtra("item", new JsonMapper().toJson(project)));
    }
}
