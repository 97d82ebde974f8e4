package unnamed;

/**
 * A catalogue entry as lists, searches and favorites hold it.
 */
public class Project {
    public String id;
    public String name;
}
