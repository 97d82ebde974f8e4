package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnolio.arsenalforandroid.R;

/**
 * Stand-in for the bottom tab bar library, which no registry serves: a row of tabs at the bottom
 * of a CoordinatorLayout. With more items than the fixed tabs, only the selected one shows its
 * title.
 */
public class TabBar extends LinearLayout {
    private static final String SELECTED = "TabBar.selected";
    private int selected;
    private int maxFixedTabs = Integer.MAX_VALUE;
    private TabItem[] items = {};
    private OnTabClickListener listener;

    private TabBar(CoordinatorLayout coordinator) {
        super(coordinator.getContext());
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    /**
     * Adds a bar to the bottom of the coordinator, keeps the content clear of it, and selects the
     * tab that saveState kept in the bundle.
     */
    public static TabBar attach(CoordinatorLayout coordinator, View content, Bundle savedInstanceState) {
        TabBar bar = new TabBar(coordinator);
        if (savedInstanceState != null) {
            bar.selected = savedInstanceState.getInt(SELECTED);
        }
        int height = (int) (56 * coordinator.getResources().getDisplayMetrics().density);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.BOTTOM;
        coordinator.addView(bar, params);
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), height);
        return bar;
    }

    public void saveState(Bundle outState) {
        outState.putInt(SELECTED, selected);
    }

    public void setMaxFixedTabs(int maxFixedTabs) {
        this.maxFixedTabs = maxFixedTabs;
        showItems();
    }

    public void setItems(TabItem... items) {
        this.items = items;
        showItems();
    }

    /**
     * Reports the current tab at once, then each tap.
     */
    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
        listener.onTabSelected(selected);
    }

    private void select(int position) {
        boolean reselected = position == selected;
        selected = position;
        showItems();
        if (reselected) {
            listener.onTabReselected(position);
        } else {
            listener.onTabSelected(position);
        }
    }

    private void showItems() {
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setAlpha(i == selected ? 1f : 0.6f);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, items[i].icon, 0, 0);
            tab.setText(items.length <= maxFixedTabs || i == selected ? items[i].title : "");
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
