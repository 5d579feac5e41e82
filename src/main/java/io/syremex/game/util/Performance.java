/*
 * Counts calls to next; once 1000 ms or more pass since the window start, fps becomes that count
 * and a new window begins.
 */
package io.syremex.game.util;

public class Performance  {
	
	long last   	= System.currentTimeMillis();
	int frames 		= 0;
	
	int fps;
	double ms;
	
	public void next(){
		long now = System.currentTimeMillis();
		ms	= (now - last);
		frames++;
		
		if(ms >= 1000) {
			fps = frames;
			frames = 0;
			last += ms;
		}
	}

	public int fps(){
		return fps;
	}
	
	public double ms(){
		return ms;
	}
	
	
}
