/*
 * Runnable that moves the splash screen on by calling openNextScreen.
 */
package com.fenneLin.activityOff;

final class SplashRunnable implements Runnable
{
	final Splash splash;
	SplashRunnable(Splash s)
	{
		super();
		splash=s;
	}
	@Override
	public final void run()
	{
		splash.openNextScreen();
	}
}
