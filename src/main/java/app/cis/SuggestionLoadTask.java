package app.cis;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

import ru.lanlaren.acontactnext.cis.CISReviewActivity;

// Fills a review input's suggestions: the title input is offered the chosen category's name
public class SuggestionLoadTask extends AsyncTask<Void, Void, ArrayList<String>> {
    public final CISReviewActivity activity;
    public final AutoCompleteTextView input;
    public final String category;
    public final boolean isTitle;

    public SuggestionLoadTask(CISReviewActivity activity, AutoCompleteTextView input, String category, boolean isTitle) {
        this.activity = activity;
        this.input = input;
        this.category = category;
        this.isTitle = isTitle;
    }

    @Override
    public ArrayList<String> doInBackground(Void... args) {
        ArrayList<String> suggestions = new ArrayList<>();
        if (isTitle && !TextUtils.isEmpty(category))
            suggestions.add(category);
        return suggestions;
    }

    @Override
    public void onPostExecute(ArrayList<String> suggestions) {
        input.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, suggestions));
    }
}
