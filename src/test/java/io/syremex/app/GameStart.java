package io.syremex.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs GameActivity with the app's assets and plays the script given in
 * -Dstart.script, commands split by ';': "wait SECONDS", "tap X Y" (window pixels) and "back".
 * Prints what shows whenever it changes, then finishes the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	/**
	 * Starts null, so the first print always shows the screen.
	 */
	private String shown;

	@Test
	public void start()
	{
		Host host = new Host();
		print (host);

		for (String command : System.getProperty ("start.script", "wait 5").split (";")) {
			String[] words = command.trim().split ("\\s+");

			switch (words[0]) {
				case "wait": {
					// Seconds may be fractional: "wait 0.5" draws for 500 ms. A "wait" without its
					// number throws.
					long end = System.currentTimeMillis() + (long) (Float.parseFloat (words[1]) * 1000);
					while (System.currentTimeMillis() < end) {
						host.frames (100);
						print (host);
					}
					break;
				}
				case "tap" : host.tap (Float.parseFloat (words[1]), Float.parseFloat (words[2])); break;
				case "back": host.back(); break;
				// An empty command, as between ";;", does nothing.
				case ""    : break;
				default    : System.out.println ("start: unknown command " + command);
			}

			print (host);
		}

		host.finish();
		System.out.println ("start: finished");
	}

	private void print (Host host)
	{
		String screen = host.screen();

		if (!screen.equals (shown)) {
			System.out.println (screen);
			shown = screen;
		}
	}
}
