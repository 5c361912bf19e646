/*
 * Builds a country picker from the device's available locales, keeping those whose country code
 * appears in the country_codes resource array, and sorts them by display name. It then asks
 * CountryLoader for the account's current country code, so that row is highlighted and scrolled
 * into view. Tapping a row records it as selectedCountry and sends its code through CountryApi.
 * The adapter reads the activity's countries, selectedCountry and selectedCode fields each time it
 * binds, so every change to them is followed by notifyDataSetChanged.
 */
package com.jalnomex.android.app.settings.changecountry;

import android.content.DialogInterface;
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
import com.jalnomex.android.api.ResultCallback;
import com.jalnomex.android.api.services.CountryApi;
import com.jalnomex.android.app.register.registerform.model.Country;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.data.ApiCallback;
import com.jalnomex.android.data.ApiResource;
import com.jalnomex.android.data.loaders.CountryLoader;
import com.jalnomex.android.helpers.dialog.DialogHelper;
import com.jalnomex.android.helpers.http.RobotUrlBuilder;
import com.jalnomex.android.model.CountryInfo;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.utils.StringUtils;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChangeCountryActivity extends BaseActivity {
    protected RecyclerView countryList;
    private CountryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<Country> countries;
    /**
     * Null until the user taps a row; once set, it decides the highlight instead of selectedCode.
     */
    private Country selectedCountry = null;
    /**
     * Current code reported by the loader; null until a successful load with data.
     */
    private String selectedCode;

    CountryLoader countryLoader = new CountryLoader();
    CountryApi countryApi = new CountryApi();

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    /**
     * Makes sure the list jumps to the current country at most once per activity instance; nothing
     * resets it.
     */
    private boolean initialScrollDone = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_country);
		countryList = (RecyclerView)findViewById(R.id.country_recycler_view);
		countryList.setHasFixedSize(true);
		
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		// Without change animations, the background swaps caused by notifyDataSetChanged are not
		// cross-faded.
		itemAnimator.setSupportsChangeAnimations(false);
		countryList.setItemAnimator(itemAnimator);
		
		layoutManager = new LinearLayoutManager(this);
        countryList.setLayoutManager(layoutManager);
        
        adapter = new CountryAdapter();
        countryList.setAdapter(adapter);
		
        NeatoToolbar toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        
        toolbar.setTitle(getString(R.string.title_activity_change_country));
       
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeCountryActivity.this.finish();

            }
        });
        
        if(savedInstanceState!= null ) {
			restoreState();
        }


        countries = new ArrayList<Country>();

        // Leer los country-code de strings.xml
        List<String> country_codes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.country_codes));

        // Obtener la lista de paises
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            if ((!(locale.getDisplayCountry().trim().equalsIgnoreCase("")))
                && (country_codes.contains(locale.getCountry().toUpperCase())))
            {
                Country cou = new Country(locale.getDisplayCountry(), locale.getCountry());
                if (!countries.contains(cou))
                    countries.add(cou);
            }
        }


        // Case-insensitive order on the shown name; compareCountries only holds the comparison
        // that compare delegates to.
        Collections.sort(countries, new Comparator<Country>() {
				@Override
				public int compare(Country country1, Country country2) {
					return compareCountries(country1, country2);
				}

                public int compareCountries(Country country1, Country country2) {
                    return country1.getName().compareToIgnoreCase(country2.getName());
                }
			});

        adapter.notifyDataSetChanged();
        showProgress();
        // On success this hides progress, stores the code and re-binds rows so the current country
        // is highlighted. On error it shows the message and closes the screen.
        countryLoader.loadCountry(new ApiCallback<CountryInfo>() {
            @Override
            public void onResult(ApiResource<CountryInfo> resource) {
                super.onResult(resource);
                if (resource.status == ApiResource.ResponseStatus.SUCCESS) {
                    ChangeCountryActivity.this.hideProgress();

                    if (resource.data != null) {
                        selectedCode = resource.data.getCountryCode();
                        adapter.notifyDataSetChanged();

                        // pos counts the entries before the first code match. For [France,
                        // Germany, Spain] and code "es" the loop breaks at Spain with pos 2. With
                        // no match, pos ends equal to countries.size().
                        if (selectedCode != null && !initialScrollDone) {
                            // Look for selected country
                            int pos = 0;
                            for (Country country : countries) {
                                if (country.getCode().equalsIgnoreCase(selectedCode)) {
                                    break;
                                }
                                pos++;
                            }
                            countryList.scrollToPosition(pos);
                            initialScrollDone = true;
                        }
                    }
                    else {
                        // Progress was already hidden above, so only the missing-data report is
                        // left to do here.
                        DialogHelper.reportMissingData();
                    }
                }
                else if (resource.status == ApiResource.ResponseStatus.ERROR) {
                    ChangeCountryActivity.this.hideProgress();
                    ChangeCountryActivity.this.showMessage(resource.errorMessage);
                    ChangeCountryActivity.this.finish();
                }
            }
        });
	}
	
	private void restoreState() {
		
	}

	/**
	 * Requires selectedCountry to be non-null; the only caller sets it just before calling.
	 */
	private void changeCountry() {
        showProgress();
        countryApi.changeCountry(selectedCountry.getCode(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                super.onSuccess(aBoolean);
                ChangeCountryActivity.this.hideProgress();
                // The URL builder takes the new code only after the server confirms the change.
                RobotUrlBuilder.setCountryCode(selectedCountry.getCode());
                // Pressing OK dismisses the dialog and closes the activity.
                ChangeCountryActivity.this.showDialog(R.string.title_activity_change_country,
                        R.string.country_changed_succesfully,
                        false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ChangeCountryActivity.this.finish();
                            }
                        }
                        , null, null, R.string.ok, -1, -1);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ChangeCountryActivity.this.hideProgress();
                // selectedCountry is not cleared here, so the tapped row keeps its highlight.
                ChangeCountryActivity.this.showGenericError();
            }
        });

	}

	/**
	 * Binds rows from the activity's fields rather than holding its own copy of the data.
	 */
	public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CountryViewHolder vh = null;
            View iView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_country_select_list, parent, false);

            vh = new CountryViewHolder((RelativeLayout) iView);
            return vh;
        }

		@Override
		public void onBindViewHolder(CountryViewHolder viewHolder, int position) {
			
			// Skips binding for a position beyond the current list size.
			if(countries.size() <= position) {
				return;
			}
			
			//1. set the text
            Country country = countries.get(position);
			viewHolder.itemText.setText(country.getName());

			//2. Set background color
			if (selectedCountry != null && selectedCountry.equals(countries.get(position))) {
				viewHolder.container.setBackgroundResource(R.drawable.item_bg_normal_pressed);
			} else if (selectedCountry == null && !StringUtils.isEmpty(selectedCode) && selectedCode.equalsIgnoreCase(countries.get(position).getCode())) {
				viewHolder.container.setBackgroundResource(R.drawable.item_bg_normal_pressed);
			} else {
				viewHolder.container.setBackgroundResource(R.drawable.item_bg_normal);
			}
		}
		
		@Override
		public int getItemCount() {
			return countries.size();
		}

		public class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public RelativeLayout itemRoot;
			public TextView itemText;
			public RelativeLayout container;

			public CountryViewHolder(RelativeLayout v) {
				super(v);

				v.setOnClickListener(this);
				itemRoot = v;
				itemText = (TextView) v.findViewById(R.id.itemText);
				container = (RelativeLayout) v.findViewById(R.id.container);
			}

			@Override
			public void onClick(View v) {
				// getAdapterPosition can be -1 while a layout is pending, so the check below
				// ignores such clicks.
				int position = getAdapterPosition();
				Logger.debug("ChangeCountryActivity", "clicked position " + position);

				if(position >=0 && countries.size() > position) {
					selectedCountry = countries.get(position);

					// A full refresh re-binds both the previously highlighted row and the new one.
					adapter.notifyDataSetChanged();
					
					// Every tap sends a request, including a repeat tap on the same country.
					changeCountry();
				}
			}
		}
	}
}
