/*
 * Declares one no-argument callback, onUpdateFragment, for implementers to provide.
 */
package com.ZenneZo.colorsketch.main;

public interface UpdateFragmenrInterface {

	public void onUpdateFragment();

}
