/*
 * Listener given the path of an image after it is shown.
 */
package com.fenneLin.image;

public interface LoadCallback{
	public void onImageLoaded(String path);
}
