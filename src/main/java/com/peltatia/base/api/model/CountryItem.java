/*
 * An immutable country entry holding an id, a cname and a countryId.
 */
package com.peltatia.base.api.model;

public class CountryItem {
    public final int id, countryId;
    public final String cname;

    public CountryItem(int id, String cname, int countryId) {
        this.id = id;
        this.cname = cname;
        this.countryId = countryId;
    }
}
