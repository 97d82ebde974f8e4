package unnamed;

/**
 * Stand-in for the tab bar library's item: an icon and a title.
 */
public class TabItem {
    final int icon;
    final String title;

    public TabItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
