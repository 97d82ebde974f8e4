package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows HTML in a WebView and tells its listener when the page has loaded.
 */
public class DescriptionFragment extends Fragment {
    public interface OnLoadFinishedListener {
        void onLoadFinished();
    }

    private OnLoadFinishedListener listener;

    public static DescriptionFragment newInstance(String html, OnLoadFinishedListener listener) {
        Bundle args = new Bundle();
        args.putString("html", html);
        DescriptionFragment fragment = new DescriptionFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A fragment that the system restored has lost its listener; its host is one.
                (listener != null ? listener : (OnLoadFinishedListener) getActivity()).onLoadFinished();
            }
        });
        webView.loadDataWithBaseURL(null, getArguments().getString("html"), "text/html", "UTF-8", null);
        return webView;
    }
}
