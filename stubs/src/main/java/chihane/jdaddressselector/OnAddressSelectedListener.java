// Stand-in for JDAddressSelector (chihane.jdaddressselector): a small ListView-based replacement.
package chihane.jdaddressselector;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

/**
 * The levels not reached are null.
 */
public interface OnAddressSelectedListener {

    void onAddressSelected(Province province, City city, County county, Street street);
}
