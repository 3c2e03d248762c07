/*
 * Lists ContentItems by title and filters them by a case-insensitive substring of the title. The
 * list handed to the constructor becomes the ArrayAdapter's backing list, and visibleItems and
 * unfilteredItems point to that same list, while allItems keeps a separate copy of every item for
 * filtering. ItemFilter builds results off the UI thread. Publishing them clears the backing list
 * and refills it, which getView then reads through unfilteredItems.
 */
package com.evvimex.baymot.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evvimex.baymot.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ItemListAdapter extends ArrayAdapter<ContentItem> implements SectionIndexer {
    /**
     * Full item set, copied once in the constructor; filtering always starts from this list and
     * never changes it.
     */
    public ArrayList<ContentItem> allItems;
    private HashMap<String, Integer> sectionPositions;
    private String[] sections;

    /**
     * Items to be displayed, it can be original items or filtered items
     */
    public ArrayList<ContentItem> visibleItems;

    public ArrayList<ContentItem> unfilteredItems;

    private Filter filter;
    private Context context;

    public ItemListAdapter(Context context, ArrayList<ContentItem> items) {
        super(context, R.layout.im_l, items);
        this.sections = new String[0];
        this.allItems = new ArrayList(200);
        // Both fields share the list passed to super, so ArrayAdapter's clear() and add() change
        // what they hold.
        this.visibleItems = items;
        this.unfilteredItems = visibleItems;
        for (int i = 0; i < items.size(); i++) {
            this.allItems.add(items.get(i));
        }
        this.context = context;
        this.filter = new ItemFilter();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup viewgroup) {
        // Rows are inflated only when no recycled view is offered.
        if (convertView == null)
            convertView = ((LayoutInflater)
                    this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.im_tk, null);
        // Reads the shared backing list, so after filtering, position indexes the filtered items.
        final ContentItem contentItem = unfilteredItems.get(position);
        if (contentItem != null) {
            TextView tagView = (TextView) convertView.findViewById(R.id.tv_tag);
            if (tagView != null) {
                // An empty subtitle shows the title alone; otherwise the row reads "Title -
                // Subtitle".
                if (contentItem.getSubtitle().equals("")) {
                    tagView.setText(contentItem.getTitle());
                } else {
                    tagView.setText(contentItem.getTitle() + " - " + contentItem.getSubtitle());
                }
            }
        }
        return convertView;
    }

    @Override
    public final int getPositionForSection(int section) {
        return this.sectionPositions.get(sections[section]);
    }

    @Override
    public final int getSectionForPosition(int position) {
        // prev holds the last section index visited, not a position. With no sections the loop is
        // skipped and 0 is returned.
        int prev = 0;
        for (int i = 0; i < sections.length; i++) {
            if (getPositionForSection(i) > position && prev <= position) {
                return i;
            }
            prev = i;
        }
        return prev;
    }

    @Override
    public final Object[] getSections() {
        return sections;
    }

    @Override
    public final String toString() {
        return "sffdsfs";
    }

    @Override
    public final Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ItemFilter();
        }
        return this.filter;
    }

    private final class ItemFilter extends Filter {
        @Override
        protected final FilterResults performFiltering(CharSequence
                                                               constraint) {
            // Both the query and each title are lowercased, so "Rock" matches a title containing
            // "rock".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if ((constraint != null) && (constraint.toString().length() > 0)) {
                ArrayList<ContentItem> filteredItems = new ArrayList();

                // Copying allItems under the lock lets the match loop run over a list that cannot
                // change mid-loop.
                ArrayList<ContentItem> snapshot = new ArrayList<ContentItem>();
                synchronized (this) {
                    snapshot.addAll(allItems);
                }
                int count = snapshot.size();
                for (int i = 0; i < count; i++) {
                    String title = snapshot.get(i).getTitle().toLowerCase();
                    if (title.contains(constraint)) {
                        filteredItems.add(snapshot.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    // A copy, as the adapter's own list is cleared when results are published
                    result.values = new ArrayList<ContentItem>(allItems);
                    result.count = allItems.size();
                }
            }
            return result;
        }

        @Override
        protected final void publishResults(CharSequence
                                                    constraint, FilterResults results) {
            if ((constraint != null) && (results != null)) {
                visibleItems = (ArrayList<ContentItem>) results.values;
                notifyDataSetChanged();
                // Clearing also empties visibleItems if it is the backing list, which is why
                // results are always a fresh list. The items are then added back one at a time.
                clear();
                int count = visibleItems.size();
                for (int i = 0; i < count; i++) {
                    add(visibleItems.get(i));
                }
                // Tells attached views to rebuild, since the backing list now holds different
                // items.
                notifyDataSetInvalidated();
            }
        }
    }
}
