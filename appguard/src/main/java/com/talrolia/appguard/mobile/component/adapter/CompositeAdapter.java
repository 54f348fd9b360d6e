/*
 * Flattens several adapters into one list in which each section is one header row followed by its
 * adapter's rows. A section with no rows is hidden completely, header included. Every position
 * method walks the sections in insertion order and subtracts each section's size until the
 * position falls inside one. Headers are drawn by a SimpleAdapter over a list of title maps kept
 * in the same order as the sections.
 */
package com.talrolia.appguard.mobile.component.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import com.talrolia.appguard.mobile.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is an adapter that composes other adapters into sections that have headers.
 */
public class CompositeAdapter extends BaseAdapter {
	
	private final Context context;
	/**
	 * Maps each title to its adapter and keeps insertion order, which defines the order of the
	 * sections on screen.
	 */
	private final Map sections;
	/**
	 * Holds one title map per addSection call, in call order; getView indexes it in step with the
	 * sections.
	 */
	private final List headers;
	private final SimpleAdapter headerAdapter;
	
	public CompositeAdapter(Context ctx) {
		context = ctx;
		sections = new LinkedHashMap();
		headers = new LinkedList();
		headerAdapter = new SimpleAdapter(context, headers, R.layout.category_item, new String[] { "title" }, new int[] { R.id.title });
	}
	
	public void addSection(String title, Adapter adapter) {
		Map data = new HashMap();
		data.put("title", title);
		headers.add(data);
		sections.put(title, adapter);
	}

	public Object getItem(int position) {
        for (Object section : sections.keySet()) {
            Adapter adapter = (Adapter) sections.get(section);
            // Example with sections A (2 rows), B (0 rows) and C (3 rows): A spans positions 0 to
            // 2, B is skipped, and C spans 3 to 6. For getItem(4), A's size is 3, so the position
            // becomes 1; B is skipped; in C, 1 is below 4, so C.getItem(0) is returned.
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (size == 1) continue;
            if (position == 0) return section;
            if (position < size) return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        // A position past the last row returns null.
        return null;
    }

    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : (Collection<Adapter>)sections.values()) {
            int count = adapter.getCount() + 1;
            // An empty section adds nothing, not even its header.
            if (count <= 1) count = 0;
			total += count;
        }
        return total;
    }

    @Override
	public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : (Collection<Adapter>)sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
	public int getItemViewType(int position) {
        int type = 1;
        for (Object section : sections.keySet()) {
            Adapter adapter = (Adapter) sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (size == 1) continue;
            if (position == 0) return 0;
            // Each section's types are offset by the types of the sections before it: if A has 2
            // types, A's rows get 1 and 2 and C's rows start at 3.
            if (position < size) return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // -1 is the framework's ignore value, so a view for an out-of-range position is not
        // recycled.
        return -1;
    }

    @Override
	public boolean isEnabled(int position) {
        // headers aren't enabled
        for (Object section : sections.keySet()) {
            Adapter adapter = (Adapter) sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (size == 1) continue;
            if (position == 0) return false;

            if (position < size) {
				boolean enabled;
				// A plain Adapter has no isEnabled, so rows from non-BaseAdapter sections count as
				// enabled.
				if (adapter instanceof BaseAdapter) {
					enabled = ((BaseAdapter)adapter).isEnabled(position - 1);
				}
				else {
					enabled = true;
				}
				return enabled;
			}
			
            // otherwise jump into next section
            position -= size;
        }
        return true;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	int headerPos = 0;
        for (Object section : sections.keySet()) {
            Adapter adapter = (Adapter) sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (size == 1) {
            	// The header index still advances for a skipped section, because the header list
            	// holds one entry per section.
            	headerPos++;
            	continue;
            }
            // The same convertView can reach the header adapter and the sections; the distinct
            // view types keep a recycled view matched to its kind.
            if (position == 0) return headerAdapter.getView(headerPos, convertView, parent);
            if (position < size) return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            headerPos++;
        }
        return null;
    }

    public long getItemId(int position) {
        // The id is just the flat position, so ids shift whenever sections change.
        return position;
    }
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The header adapter and every BaseAdapter section are told about the change along with
		// this adapter.
		headerAdapter.notifyDataSetChanged();
		for (Adapter adapter : (Collection<Adapter>)sections.values()) {
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter)adapter).notifyDataSetChanged();
			}
		}
	}
}
