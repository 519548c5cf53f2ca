package app.cis;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggests earlier comments while one is typed: with mode 1 every comment that contains the text,
 * otherwise those that start with it, ignoring case.
 */
public class CommentAdapter extends ArrayAdapter<String> {
    public final List<String> all;
    public final int mode;

    public CommentAdapter(Context context, int resource, List<String> values, int mode) {
        super(context, resource, new ArrayList<>(values));
        this.all = new ArrayList<>(values);
        this.mode = mode;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> found = new ArrayList<>();
                String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                for (String comment : all) {
                    String c = comment.toLowerCase(Locale.ROOT);
                    if (mode == 1 ? c.contains(typed) : c.startsWith(typed)) {
                        found.add(comment);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                addAll((List<String>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
