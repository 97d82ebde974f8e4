package unnamed;

/**
 * Stand-in for the tab bar library's listener.
 */
public interface OnTabClickListener {
    void onTabSelected(int position);

    void onTabReselected(int position);
}
