package com.project.islamap.rest;

/**
 * Holds no keys; callers only construct it.
 */
public class JsonKey {

	public JsonKey() {
	}
}
