/*
 * Suggests entries for the typed text by asking a web service for them. The constructor fixes the
 * URL once and installs the adapter and a click listener. While the user types, the adapter's
 * filter runs performFiltering off the main thread, and that calls fetchSuggestions to download
 * the URL plus the encoded text and hand the body to the parser. publishResults then swaps the
 * shown list on the main thread. A tap passes the item at that position to the selection listener.
 * Until setParser is called, every filter pass yields no values and the dropdown stays empty.
 */
package com.cylatra.android.autocompleteview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalvitia.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A text field that suggests what a web service answers for the typed text. The service's URL
 * comes from the layout's autoCompleteUrl, or from the setting dalvitia.places; the typed text
 * is appended to it. The parser turns each answer into the suggested items.
 */
public class AutoCompleteView extends AutoCompleteTextView {

    public interface AutoCompleteResponseParser {
        ArrayList<? extends Object> parseAutoCompleteResponse(String response);
    }

    public interface AutoCompleteItemSelectionListener {
        void onItemSelection(Object obj);
    }

    private final String mUrl;
    private AutoCompleteResponseParser mParser = null;
    private AutoCompleteItemSelectionListener mSelectionListener = null;
    private final SuggestionAdapter mAdapter = new SuggestionAdapter();

    public AutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AutoCompleteView);
        // The system property wins, and the layout attribute is only the fallback used when that
        // property is unset.
        mUrl = System.getProperty("dalvitia.places", attributes.getString(R.styleable.AutoCompleteView_autoCompleteUrl));
        // The TypedArray is read before recycle, because it must not be used after being recycled.
        attributes.recycle();

        setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSelectionListener != null) {
                    // The position indexes the list that publishResults last installed, which is
                    // the one the dropdown is showing.
                    mSelectionListener.onItemSelection(mAdapter.getItem(position));
                }
            }
        });
    }

    public void setParser(AutoCompleteResponseParser parser) {
        mParser = parser;
    }

    public void setSelectionListener(AutoCompleteItemSelectionListener selectionListener) {
        mSelectionListener = selectionListener;
    }

    /**
     * Runs on the filter's background thread.
     */
    private ArrayList<? extends Object> fetchSuggestions(String text) throws Exception {
        // URLEncoder uses form encoding, so spaces become "+". Replacing "+" sends them as %20
        // instead: "new york" becomes "new+york" and then "new%20york". A typed "+" is already
        // "%2B" by then, so the replace leaves it alone.
        try (InputStream in = new URL(mUrl + URLEncoder.encode(text, "UTF-8").replace("+", "%20")).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // The response is read in 4096-byte chunks until read returns -1 at the end of the
            // stream, and only the bytes actually read are copied.
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            // The whole body is decoded as UTF-8 before parsing. The parser may return null, and
            // performFiltering treats that as no suggestions.
            return mParser.parseAutoCompleteResponse(body.toString("UTF-8"));
        }
    }

    private class SuggestionAdapter extends BaseAdapter implements Filterable {

        /**
         * Only publishResults reassigns this list, on the main thread. The background filter
         * builds a separate list and never touches this one.
         */
        private ArrayList<? extends Object> mItems = new ArrayList<>();

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it comes. The cast holds because this method is the only
            // one that creates rows, and each is a single-line TextView.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) View.inflate(getContext(), android.R.layout.simple_dropdown_item_1line, null);
            }
            // Each item is shown through toString, so parsed items need a readable toString.
            textView.setText(getItem(position).toString());
            return textView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // A null constraint or a missing parser leaves the results empty, with no
                    // values and a count of 0.
                    if (constraint != null && mParser != null) {
                        try {
                            ArrayList<? extends Object> items = fetchSuggestions(constraint.toString());
                            if (items != null) {
                                results.values = items;
                                results.count = items.size();
                            }
                        } catch (Exception e) {
                            // A network or parse failure is only logged, and the results stay
                            // empty, just as when there is nothing to suggest.
                            e.printStackTrace();
                        }
                    }
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Null values clear the list rather than keeping the previous suggestions.
                    // They arrive when there is no parser, when a fetch fails or when the parser
                    // returned null.
                    mItems = results.values != null ? (ArrayList<? extends Object>) results.values
                            : new ArrayList<>();
                    // The adapter must be notified after the swap, or the dropdown keeps its old
                    // count and rows.
                    notifyDataSetChanged();
                }
            };
        }
    }
}
