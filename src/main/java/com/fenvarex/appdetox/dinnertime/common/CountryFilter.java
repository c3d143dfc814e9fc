/*
 * Narrows ChooseCountryActivity's country labels to those that contain the typed text, ignoring
 * case, and loads the matches into that activity's adapter.
 */
package com.fenvarex.appdetox.dinnertime.common;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CountryFilter extends Filter {
    final ChooseCountryActivity activity;

    CountryFilter(ChooseCountryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String filterString = constraint.toString().toLowerCase();

        FilterResults results = new FilterResults();

        // Empty text returns the full list itself rather than a copy.
        if (filterString == null || filterString.length() <= 0) {
            results.values = activity.countries;
            results.count = activity.countries.size();
        } else {
            List<CharSequence> filterList = new ArrayList<CharSequence>();
            for (CharSequence string : activity.countries) {
                String countryString = (String) string;
                // A plain substring match over the whole label, code part included: "ger" matches
                // Algeria, Germany, Niger and Nigeria, and "49" matches any label containing 49.
                if (countryString.toLowerCase().contains(filterString)) {
                    filterList.add(countryString);
                }
            }
            results.values = filterList;
            results.count = filterList.size();
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Filter runs performFiltering off the UI thread and this method on it, so the adapter
        // changes only here.
        activity.adapter.clear();
        //noinspection unchecked
        activity.adapter.addAll((List<CharSequence>) results.values);
    }
}
