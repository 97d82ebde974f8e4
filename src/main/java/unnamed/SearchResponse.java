package unnamed;

import java.util.List;

/**
 * The answer of a search, and of a category's project list.
 */
public class SearchResponse {
    public List<Project> results;
}
