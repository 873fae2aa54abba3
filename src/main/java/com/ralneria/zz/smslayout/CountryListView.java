package com.ralneria.zz.smslayout;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the countries SMSSDK knows, each shown as "name +code"; a search keeps the countries
 * whose name or code contains the text.
 */
public class CountryListView extends ListView {
    /** SMSSDK numbers its countries from 1; there are fewer than this many. */
    private static final int MAX_COUNTRY_ID = 250;
    private final List<String> mAllIds = new ArrayList<String>();
    private final List<String> mShownIds = new ArrayList<String>();
    private final ArrayAdapter<String> mAdapter;
    private String mChosenId;

    public CountryListView(Context context) {
        super(context);
        for (int i = 1; i <= MAX_COUNTRY_ID; i++) {
            if (SMSSDK.getCountry(String.valueOf(i)) != null) {
                mAllIds.add(String.valueOf(i));
            }
        }
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(mAdapter);
        onSearch(null);
    }

    public void onSearch(String text) {
        mShownIds.clear();
        mAdapter.clear();
        for (String id : mAllIds) {
            String[] country = SMSSDK.getCountry(id);
            String label = country[0] + " +" + country[1];
            if (text == null || label.contains(text)) {
                mShownIds.add(id);
                mAdapter.add(label);
            }
        }
        clearChoices();
        if (mShownIds.contains(mChosenId)) {
            setItemChecked(mShownIds.indexOf(mChosenId), true);
        }
    }

    public String getCountryId(int position) {
        return mShownIds.get(position);
    }

    /** Marks the country with this id as the chosen one, if it is shown. */
    public void setChosen(String id) {
        mChosenId = id;
        if (mShownIds.contains(id)) {
            setItemChecked(mShownIds.indexOf(id), true);
            setSelection(mShownIds.indexOf(id));
        }
    }
}
