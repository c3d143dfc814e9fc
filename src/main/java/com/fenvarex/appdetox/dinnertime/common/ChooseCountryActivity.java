/*
 * Shows every region that has a calling code as a searchable list and returns the chosen one to
 * the caller. onCreate builds labels of the form name (+code) and sorts them. It keeps the full
 * list in countries and a label-to-region map in regionCodes, and gives the adapter its own copy
 * of the labels. Search text goes through the adapter's CountryFilter, which reads countries and
 * refills the adapter. A tap maps the label back to its region and finishes with the label,
 * "+code" and region as extras.
 */
package com.fenvarex.appdetox.dinnertime.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.util.CountryDialCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An activity that enables searching a list of countries together with their calling codes.
 */
public class ChooseCountryActivity extends Activity implements OnItemClickListener {

    ListView countriesList;
    /**
     * Full sorted label list; filtering never changes it, and CountryFilter reads it as the source
     * for every query.
     */
    List<CharSequence> countries;
    /**
     * Maps each label to its two-letter region code; a later region with an identical label
     * replaces the earlier entry.
     */
    private final Map<String, String> regionCodes = new HashMap<String, String>();
    /**
     * Rows shown at the moment; CountryFilter clears and refills it with each result.
     */
    ArrayAdapter<CharSequence> adapter;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_choose_country_);

        countriesList = (ListView) findViewById(R.id.countries_list);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        int toSelectIndex = 0;
        String toSelectLabel = null;

        String[] isoCountries = Locale.getISOCountries();
        List<CharSequence> countryStrings = new ArrayList<CharSequence>(isoCountries.length);

        // The row whose ISO3 code equals this locale's (USA) is preselected; the device locale
        // plays no part in that choice.
        Locale currentLocale = Locale.US;

        final String localeCode = currentLocale.getISO3Country();

        for (int i = 0; i < isoCountries.length; i++) {
            String twoLetterCode = isoCountries[i];
            // Regions for which CountryDialCodes gives null are left out of the list entirely.
            String callingCode = CountryDialCodes.getCallingCode(twoLetterCode);
            if (callingCode != null) {
                Locale locale = new Locale("", twoLetterCode);
                // getDisplayCountry uses the default locale, so the names and therefore the sort
                // order follow the device language.
                final String label = locale.getDisplayCountry() + " (+" + callingCode + ")";
                countryStrings.add(label);

                regionCodes.put(label, twoLetterCode);

                final String countryCode = locale.getISO3Country();
                if (countryCode.equals(localeCode)) {
                    toSelectLabel = label;
                }
            }
        }

        Collections.sort(countryStrings, new Comparator<CharSequence>() {
            @Override
            public int compare(CharSequence s1, CharSequence s2) {
                // Sorts by label ignoring case, which in effect orders the rows by country name.
                return s1.toString().compareToIgnoreCase(s2.toString());
            }
        });

        // The preselected row is looked up in the sorted list.
        toSelectIndex = Math.max(0, countryStrings.indexOf(toSelectLabel));
        countriesList.setTextFilterEnabled(true);
        countries = countryStrings;
        // The adapter gets a copy because ArrayAdapter.clear() empties its backing list; sharing
        // countries would let CountryFilter wipe the master list on its first publish.
        adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, new ArrayList<CharSequence>(countryStrings)) {
            @Override
            public void clear() {
                super.clear();
            }

            @Override
            public Filter getFilter() {
                // A new filter on each call, and each one reads countries, so no filter state
                // carries over between searches.
                return new CountryFilter(ChooseCountryActivity.this);
            }
        };
        countriesList.setAdapter(adapter);
        countriesList.setOnItemClickListener(this);

        // Scrolls to the preselected row; an unmatched or null label gave indexOf -1, which the
        // max above turned into row 0.
        countriesList.setSelection(toSelectIndex);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.choose_country_action_bar, menu);

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        final ComponentName cn = getComponentName();
        final SearchableInfo searchableInfo = searchManager.getSearchableInfo(cn);
        searchView.setSearchableInfo(searchableInfo);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view restores the full list and clears any ListView text
                // filter.
                adapter.getFilter().filter("");
                countriesList.clearTextFilter();
                return false; // must be false to action indeed
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //Here u can get the value "query"  which is entered in the search box.
                ArrayAdapter<?> adapter = (ArrayAdapter<?>) countriesList.getAdapter();
                adapter.getFilter().filter(query);
                // True marks the query as handled, so the SearchView does not launch a search
                // intent of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // An emptied box restores every row, because an empty constraint makes
                // CountryFilter return countries itself.
                if (TextUtils.isEmpty(newText)) {
                    adapter.getFilter().filter("");
                    countriesList.clearTextFilter();
                } else {
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex, long id) {
        // The item is the label shown in the row, which is also the key used in regionCodes.
        Object item = adapterView.getItemAtPosition(itemIndex);

        String fullString = String.valueOf(item);

        String twoLetterCode = regionCodes.get(fullString);

        // 0 for a region libphonenumber does not know.
        int callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(twoLetterCode.toUpperCase());

        Intent resultIntent = new Intent();

        resultIntent.putExtra("full_string", fullString);
        // For example, region "DE" gives 49 and is sent as "+49"; a region libphonenumber does not
        // know is sent as "+0".
        resultIntent.putExtra("country_code", "+" + callingCode);
        resultIntent.putExtra("region", twoLetterCode);

        setResult(RESULT_OK, resultIntent);

        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back and finishes with the default cancelled result, since only
                // onItemClick sets RESULT_OK.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
