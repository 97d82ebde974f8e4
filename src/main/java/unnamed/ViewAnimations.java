package unnamed;

import android.view.View;

public class ViewAnimations {
    /**
     * Fades the view in.
     */
    public static void show(View view) {
        // Alpha is set to 0 first so the fade always starts fully transparent, even on a view that
        // was already showing.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate().alpha(1f);
    }

    public static void hide(View view) {
        // Cancelling stops a fade-in that is still running before the view is hidden.
        view.animate().cancel();
        view.setVisibility(View.GONE);
    }
}
