/*
 * One project's full entry as Gson fills it from nested JSON: the title, the HTML content, its
 * link and the related projects.
 */
package unnamed;

import java.util.List;

public class ProjectResponse {
    public String id;
    public Details details;

    public static class Details {
        public String title;
        /** HTML. */
        public String content;
        public Links links;
    }

    public static class Links {
        public String url;
        public List<Project> related;
    }
}
