/*
 * The categories call's answer; in the tests a cached showAds of 0 hides the banner.
 */
package unnamed;

import java.util.List;

public class CategoriesResponse {
    public List<Category> categories;
    public int showAds;
}
