/*
 * Lets the user pick a country and hands it back to the calling activity. onCreate attaches
 * CountryAdapter to a RecyclerView, then fills the shared countries list from the device's
 * available locales, keeping only those whose country code is listed in the R.array.country_codes
 * resource and whose display name is not blank, skipping equal entries and sorting by name without
 * regard to case. Tapping a row stores that Country in selectedCountry and finishes with RESULT_OK
 * and an intent carrying it as the "COUNTRY" extra; the toolbar's back icon finishes without
 * setting a result.
 */
package com.jalnomex.android.app.register.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.annotations.ActivityMarker;
import com.jalnomex.android.app.register.registerform.model.Country;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@ActivityMarker
public class RegistrationCountryActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    private CountryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Assigned in onCreate after the adapter is attached; the notifyDataSetChanged at the end of
     * onCreate makes the adapter read it.
     */
    private ArrayList<Country> countries;
    /**
     * Set only by a row tap, just before it is returned as the result.
     */
    private Country selectedCountry = null;

    /**
     * Adds nothing to the bundle; the country list is rebuilt from the locales on every onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_country);
        // Recycler view initialise
        recyclerView = (RecyclerView) findViewById(R.id.country_recycler_view);
        recyclerView.setHasFixedSize(true);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turning off change animations keeps notifyDataSetChanged from cross-fading every row.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CountryAdapter();
        recyclerView.setAdapter(adapter);

        NeatoToolbar toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        toolbar.setTitle(getString(R.string.title_activity_change_country));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState != null) {
            restoreState();
        }
        countries = new ArrayList<>();
        List<String> countryCodes = Arrays
                .asList(getApplicationContext().getResources().getStringArray(R.array.country_codes));
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            // A language-only locale such as "fr" has an empty country and blank display name and
            // is dropped here. For "fr_FR" the country "FR" is kept only if the resource array
            // lists "FR"; the upper-casing matches entries written in capitals.
            if (!locale.getDisplayCountry().trim().equalsIgnoreCase("")
                    && countryCodes.contains(locale.getCountry().toUpperCase())) {
                Country country = new Country(locale.getDisplayCountry(), locale.getCountry());
                // Several locales share one country, such as "en_CA" and "fr_CA";
                // getDisplayCountry uses the default locale, so both give the same name, and a
                // second entry is skipped as far as Country's equality treats them as equal.
                if (!countries.contains(country)) {
                    countries.add(country);
                }
            }
        }
        // Sorting after collection gives the user an alphabetical list whatever order the locales
        // came in.
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a1, Country a2) {
                return a1.getName().compareToIgnoreCase(a2.getName());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void restoreState() {

    }

    public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

        public class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public RelativeLayout itemLayout;
            public TextView label;

            public CountryViewHolder(RelativeLayout v) {
                super(v);
                v.setOnClickListener(this);
                itemLayout = v;
                label = (TextView) v.findViewById(R.id.itemText);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 when the row is no longer bound, which the next
                // check rejects along with positions past the list end.
                int position = getAdapterPosition();
                Logger.log("RegistrationCountryActivity","clicked position "+position);
                if (position < 0 || countries.size() <= position ) return;
                selectedCountry  = countries.get(position);
                adapter.notifyDataSetChanged();
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                // The extra goes onto the same Intent passed to setResult, before finish returns
                // the result.
                resultIntent.putExtra("COUNTRY",selectedCountry);
                finish();
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.item_country_select_list, parent, false);
            CountryViewHolder vh = new CountryViewHolder((RelativeLayout) v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(CountryViewHolder holder, int position) {
            // Skips positions beyond the list so a stale bind cannot index out of range.
            if (countries.size() <= position) return;
            holder.label.setText(countries.get(position).getName());
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return countries.size();
        }

    }

}
