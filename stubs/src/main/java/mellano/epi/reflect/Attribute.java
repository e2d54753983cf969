// Stand-in for the ePI application server (host): an attribute of a business object, by name.
package mellano.epi.reflect;

public class Attribute {
    private final String name;

    public Attribute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
