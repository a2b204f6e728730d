package yo.app.debug;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A list adapter for the debug menus: each row shows an item's label.
 */
public class DummyAdapter extends ArrayAdapter<DummyAdapter.Item> {
    public DummyAdapter(Context context, int rowLayout, int textId, Item[] items) {
        super(context, rowLayout, textId, items);
    }

    /** A menu row: the label shown and the id the menu acts on. */
    public static class Item {
        public String label;
        public String id;

        public Item(String label, String id) {
            this.label = label;
            this.id = id;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
