/*
 * A thread that shows recording volume on a button. While Constant.ANIM_PLAYING is true, it reads
 * the recorder's peak amplitude every 200 ms, maps it to a level from 0 to 6 and posts that level
 * to a Handler. The Handler sets one of seven amp drawables as the button's background. The loop
 * stops only when that shared flag is cleared.
 */
package com.welviren.mkx.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;

public class RecordAnim extends Thread {
    
	   private ImageButton animView;
	   private MediaRecorder recorder;
	    
	   public RecordAnim(MediaRecorder recorder,ImageButton mAnimView){   
	       this.recorder = recorder;   
	       animView = mAnimView;
	   }   
	    
		/**
		 * Created during construction without an explicit Looper, so it binds to the constructing
		 * thread's Looper; build RecordAnim on the UI thread so the view updates run there.
		 */
		private Handler handler = new Handler(){
	    	 
	        @Override 
	        public void handleMessage(Message msg) {
	        	int index = (Integer)msg.obj;
	        	switch(index){
	        	case 0:
	        		animView.setBackgroundResource(R.drawable.amp1);
	                break;
	        	case 1:
	        		animView.setBackgroundResource(R.drawable.amp2);
	                break;
	        	case 2:
	        		animView.setBackgroundResource(R.drawable.amp3);
	                break;
	        	case 3:
	        		animView.setBackgroundResource(R.drawable.amp4);
	                break;
	        	case 4:
	        		animView.setBackgroundResource(R.drawable.amp5);
	                break;
	        	case 5:
	        		animView.setBackgroundResource(R.drawable.amp6);
	                break;
	        	case 6:
	        		animView.setBackgroundResource(R.drawable.amp7);
	                break;
	        	default:
	                break;
	        	}
	        } 
	    };
	    
	    @Override
	    public void run() {   
	        super.run();   
	        while(Constant.ANIM_PLAYING ) {
	        	// 将最大振幅映射到 0~6 的等级
	        	int level = Math.min(recorder.getMaxAmplitude() * 10 / 32768, 6);
	        	handler.obtainMessage(0, Integer.valueOf(level)).sendToTarget();
	            
                try {   
                     // An interrupt is only printed and the loop carries on, so only clearing
                     // ANIM_PLAYING ends the thread.
                     Thread.sleep(200);   
                 } catch (InterruptedException e) {   
                     e.printStackTrace();   
                 }   
	        }   
	    } 
}
