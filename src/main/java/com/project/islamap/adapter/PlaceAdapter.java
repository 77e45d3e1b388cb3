package com.project.islamap.adapter;

/**
 * Only the type of unused fields in the profile activities; never constructed.
 */
public class PlaceAdapter {
}
