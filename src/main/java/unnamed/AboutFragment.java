/*
 * Builds the About screen as a single padded TextView holding the app name, the installed version
 * name and the about text, with no layout file behind it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solnolio.arsenalforandroid.R;

/**
 * The app's name and version, and what it does.
 */
public class AboutFragment extends Fragment {
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Stays empty if the package manager can't find this package, so the first line then reads
        // just the name and a space; that failure goes to Crashlytics instead of stopping the
        // screen.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Crashlytics.logException(ex);
        }
        TextView text = new TextView(context);
        // 16 dp turned into pixels: on a screen of density 2.0 this gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getString(R.string.app_name) + " " + version + "\n\n" + getString(R.string.about_text));
        return text;
    }
}
