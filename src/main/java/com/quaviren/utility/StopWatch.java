/*
 * Measures elapsed time from a start instant. When started with toRestart, it also runs a
 * repeating Handler tick that updates elapsedTime and calls the application: type 0 calls
 * timerNextLife and type 1 calls timerNextReward. Type 1 ticks every 1000 ms and any other type
 * every 100 ms.
 */
package com.quaviren.utility;

import android.os.Handler;

import com.quaviren.MyApplication;

import java.util.Date;

public class StopWatch {
    long elapsedTime;
    public long startTime;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the stopwatch
     * must be created on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler();
    long  _myinterval=100;
    int _type=-1;
    public StopWatch(int Type){
        _type=Type;
        _myinterval=100;
        if (Type==1) {
            _myinterval=1000;
        }
    }

    public void startTimer(boolean toRestart) {
        startTime = new Date().getTime();
        if(toRestart) {
            handler.postDelayed(runnable, _myinterval);
        }
    }

    public void restartTimer(boolean toRestart,long totalTime) {
       // Moves the start back by totalTime ms so that counting resumes; for example, 5000 makes
       // getElapsedTime return 5 at once.
       startTime =new Date().getTime() -totalTime;
        if(toRestart) {
            handler.postDelayed(runnable, _myinterval);
        }
    }

    public void stopTimer() {
        handler.removeCallbacks(runnable);
        elapsedTime =  new Date().getTime() - startTime;
    }

    public long getElapsedTime() {
        elapsedTime =  new Date().getTime() - startTime;
      // Whole seconds, truncated, so 1999 ms gives 1.
      return   elapsedTime/1000;
    }

    private Runnable runnable = new Runnable() {
        public void run() {
            elapsedTime =  new Date().getTime() - startTime;
            switch (_type){
                case 0:
                    MyApplication.getInstance().timerNextLife();
                    break;
                case 1:
                    MyApplication.getInstance().timerNextReward();
                    break;
                default:
            }
            // The runnable re-posts itself, and only stopTimer ends the chain. Starting twice
            // without stopping runs two chains, which doubles the ticks.
            handler.postDelayed(this, _myinterval);
        }
    };

}
