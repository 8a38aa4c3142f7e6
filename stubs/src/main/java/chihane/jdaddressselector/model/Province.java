// Stand-in for JDAddressSelector (chihane.jdaddressselector): a small ListView-based replacement.
package chihane.jdaddressselector.model;

public class Province {
    public int id;
    public String name;
}
