package com.jalnomex.android.model;

/** The country the account is registered in. */
public final class CountryInfo {
    private final String countryCode;

    /**
     * The code is kept as given; nothing checks its form.
     */
    public CountryInfo(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
