/*
 * Collects the distinct non-empty comments of blocked numbers in the background, then attaches
 * them as sorted suggestions to a text field on the UI thread. When no list is passed in, it is
 * read from an XML file in app storage. A missing or unreadable file, or a list with no comments,
 * yields null and leaves the field's adapter unchanged.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.AutoCompleteTextView;

import app.cis.CommentAdapter;
import app.settings.ContactUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class CommentsLoader extends AsyncTask<Void, Void, List<String>> {
        public final AutoCompleteTextView suggestionView;
        public final Context context;
        public BlockedNumberList blockedList;
        public CommentsLoader(Context context, final AutoCompleteTextView suggestionView, BlockedNumberList blockedList) {
            this.suggestionView = suggestionView;
            this.context = context;
            this.blockedList = blockedList;
        }
        @Override
        public List<String> doInBackground(Void... params) {
            // A read failure is swallowed. blockedList then stays null, and the method returns
            // null.
            if (blockedList == null) {
                File file = new File(ContactUtils.getStorageFilePath(context, "ru.lanlaren.acontactnext_blockednumbers.xml"));
                if (file.exists()) {
                    Serializer serializer = new Persister();
                    try {
                        blockedList = serializer.read(BlockedNumberList.class, file);
                    } catch (Exception e) {
                    }
                }
            }
            if ((blockedList != null) && (blockedList.list != null) && (blockedList.list.size() > 0)) {
                // The set drops repeated comments and skips null entries. Sorting the copied list
                // gives the suggestions alphabetical order.
                HashSet<String> comments = new HashSet<>();
                for (BlockedNumber blockedNumber : blockedList.list) {
                    if ((blockedNumber != null) && (!TextUtils.isEmpty(blockedNumber.comment))) {
                        comments.add(blockedNumber.comment);
                    }
                }
                if (comments.size() > 0) {
                    List<String> list = new ArrayList<>(comments);
                    Collections.sort(list);
                    return list;
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, which is why the adapter is attached here rather than in
         * doInBackground.
         */
        @Override
        public void onPostExecute(final List<String> values) {
            super.onPostExecute(values);
            // An empty or null result leaves any existing adapter on the view in place.
            if ((values != null) && (values.size() > 0)) {
                suggestionView.setAdapter(new CommentAdapter(context, android.R.layout.simple_list_item_1, values, 1));
                suggestionView.setThreshold(0);
            }
        }
    }
