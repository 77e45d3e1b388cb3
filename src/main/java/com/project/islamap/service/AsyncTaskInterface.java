/*
 * Callback that receives AsyncTaskHelper's list of request id, status code and JSON response.
 */
package com.project.islamap.service;

import java.util.ArrayList;

/**
 * 
 * asynctask interface
 *
 */
public interface AsyncTaskInterface 
{
	void onResult(ArrayList<Object> result);
}
