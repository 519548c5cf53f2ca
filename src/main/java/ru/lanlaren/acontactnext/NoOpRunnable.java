/*
 * A Runnable whose run does nothing; its constructor arguments are discarded.
 */
package ru.lanlaren.acontactnext;

public class NoOpRunnable implements Runnable {
    @Override
    public void run() {
    	
    	}
   
    public NoOpRunnable(MainActivity.RunCounterTask task, Long dbContactID2) {
    }
}
