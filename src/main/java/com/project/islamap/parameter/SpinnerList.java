/*
 * Holds fixed label lists for search category and sort, and for registration religion and
 * strictness choices, each an instance array reached through a new SpinnerList.
 */
package com.project.islamap.parameter;

public class SpinnerList {
	// SEARCH CATEGORY
	public final String[] SEARCH_CATEGORY = {"Restaurant", "Hotel", "Mosques", "Shop", "Attractions"};
	
	// SEARCH SORT
	public final String[] SEARCH_SORT = {"Place Name", "Nearest", "Rangking"};
	
	// REGISTRATION RELIGION
	public final String[] REGISTRATION_RELIGION= {"Non-Moslem", "Moslem"};
	
	// REGISTRATION STRICT
	public final String[] REGISTRATION_STRICT = {"Moslem friendly", "Halal" };
}
