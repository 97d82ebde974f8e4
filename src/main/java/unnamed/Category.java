/*
 * A category as the categories answer lists it, with field names matching its JSON.
 */
package unnamed;

public class Category {
    public String id;
    public String name;
}
