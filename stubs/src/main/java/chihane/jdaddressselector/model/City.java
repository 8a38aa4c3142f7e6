// Stand-in for JDAddressSelector (chihane.jdaddressselector): a small ListView-based replacement.
package chihane.jdaddressselector.model;

public class City {
    public int id;
    public String name;
}
