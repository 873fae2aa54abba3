/*
 * Lets the user pick a country from a CountryListView on a page built by CountryListPageLayout,
 * with a search mode that swaps the title for a text box. onCreate finds its views by fixed ids
 * and marks the country passed to setCountryId, so setCountryId has to be called before the page
 * is shown. Each change in the search box refilters the list. Tapping a row hands back the id at
 * that shown position and finishes the page.
 */
package com.ralneria.zz.smslayout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mob.tools.FakeActivity;
import com.ralneria.zz.smslayout.layout.CountryListPageLayout;

import java.util.HashMap;

/**
 * Country chooser: a searchable list of countries. Choosing one finishes the page with the result
 * {"page": 1, "id": country id}.
 */
public class CountryPage extends FakeActivity implements View.OnClickListener, TextWatcher {
    // Ids the SMS title bar and CountryListPageLayout give their views.
    private static final int ID_BACK = 117506049;
    private static final int ID_TITLE = 117506050;
    private static final int ID_SEARCH = 117506052;
    private static final int ID_EDIT = 117506054;
    private static final int ID_CANCEL = 117571589;
    private static final int ID_LIST = 1881145362;

    /**
     * The id to mark as chosen; it is read only in onCreate, so setting it on a page that is
     * already open changes nothing.
     */
    private String countryId;
    private CountryListView listView;
    private EditText etSearch;

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    @Override
    public void onCreate() {
        activity.setContentView(new CountryListPageLayout(activity).getLayout());
        activity.findViewById(ID_BACK).setOnClickListener(this);
        activity.findViewById(ID_SEARCH).setOnClickListener(this);
        activity.findViewById(ID_CANCEL).setOnClickListener(this);
        etSearch = (EditText) activity.findViewById(ID_EDIT);
        etSearch.addTextChangedListener(this);
        listView = (CountryListView) activity.findViewById(ID_LIST);
        // setChosen also scrolls to the row; a null id, or one not in the list, leaves no row
        // checked.
        listView.setChosen(countryId);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put("page", 1);
                // The position indexes the filtered rows, so getCountryId maps it through the ids
                // shown now rather than through all countries.
                result.put("id", listView.getCountryId(position));
                setResult(result);
                finish();
            }
        });
    }

    /** Shows or hides the search box in place of the title and search icon. */
    private void setSearching(boolean searching) {
        activity.findViewById(ID_TITLE).setVisibility(searching ? View.GONE : View.VISIBLE);
        activity.findViewById(ID_SEARCH).setVisibility(searching ? View.GONE : View.VISIBLE);
        activity.findViewById(ID_CANCEL).setVisibility(searching ? View.VISIBLE : View.GONE);
        etSearch.setVisibility(searching ? View.VISIBLE : View.GONE);
        if (searching) {
            etSearch.requestFocus();
        } else {
            // Clearing the text fires onTextChanged with an empty box, which brings the full list
            // back.
            etSearch.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ID_BACK) {
            finish();
        } else {
            // Only back, search and cancel have this listener, so any other click is search (enter
            // search mode) or cancel (leave it).
            setSearching(v.getId() == ID_SEARCH);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty box passes null, which onSearch treats as no filter.
        listView.onSearch(s.length() == 0 ? null : s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
