// Stand-in for JDAddressSelector (chihane.jdaddressselector): a small ListView-based replacement.
package chihane.jdaddressselector;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

/**
 * A list of the provinces; tapping one lists its cities, then the city's counties, then the
 * county's streets. When the next level comes back empty or null, or a street is tapped, the
 * selection so far goes to the listener. Each time the view is shown again it starts at the
 * provinces.
 */
public class AddressSelector {

    private static final int PROVINCE = 0;
    private static final int CITY = 1;
    private static final int COUNTY = 2;
    private static final int STREET = 3;

    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    private AddressProvider addressProvider;
    private OnAddressSelectedListener listener;

    private List<?> provinces;
    private List<?> items = new ArrayList<>();
    private int level;
    private Province province;
    private City city;
    private County county;

    public AddressSelector(Context context) {
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView = new ListView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (provinces == null) {
                    addressProvider.provideProvinces(new LevelReceiver<Province>(PROVINCE));
                } else {
                    show(PROVINCE, provinces);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = items.get(position);
                switch (level) {
                    case PROVINCE:
                        province = (Province) item;
                        addressProvider.provideCitiesWith(province.id, new LevelReceiver<City>(CITY));
                        break;
                    case CITY:
                        city = (City) item;
                        addressProvider.provideCountiesWith(city.id, new LevelReceiver<County>(COUNTY));
                        break;
                    case COUNTY:
                        county = (County) item;
                        addressProvider.provideStreetsWith(county.id, new LevelReceiver<Street>(STREET));
                        break;
                    default:
                        report((Street) item);
                        break;
                }
            }
        });
    }

    public void setAddressProvider(AddressProvider addressProvider) {
        this.addressProvider = addressProvider;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return listView;
    }

    /**
     * Only the current level is listed, with no tabs for going back to an earlier level as the
     * library's selector has, so a wrong choice can only be undone by showing the view again,
     * which restarts at the provinces.
     */
    private void show(int level, List<?> levelItems) {
        this.level = level;
        items = levelItems;
        adapter.clear();
        for (Object item : levelItems) {
            if (item instanceof Province) {
                adapter.add(((Province) item).name);
            } else if (item instanceof City) {
                adapter.add(((City) item).name);
            } else if (item instanceof County) {
                adapter.add(((County) item).name);
            } else {
                adapter.add(((Street) item).name);
            }
        }
        listView.setSelection(0);
    }

    private void report(Street street) {
        listener.onAddressSelected(province, level >= CITY ? city : null,
                level >= COUNTY ? county : null, street);
    }

    private class LevelReceiver<T> implements AddressProvider.AddressReceiver<T> {
        private final int level;

        LevelReceiver(int level) {
            this.level = level;
        }

        @Override
        public void send(List<T> data) {
            if (data != null && !data.isEmpty()) {
                if (level == PROVINCE) {
                    provinces = data;
                }
                show(level, data);
            } else if (level != PROVINCE) {
                report(null);
            }
        }
    }
}
