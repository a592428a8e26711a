/*
 * Holds one shared, mutable list of CountryItem entries for the whole process.
 */
package com.peltatia.base.api.utils;

import com.peltatia.base.api.model.CountryItem;

import java.util.ArrayList;
import java.util.List;

public class CountryCache {
    public static final List<CountryItem> countries = new ArrayList<>();
}
