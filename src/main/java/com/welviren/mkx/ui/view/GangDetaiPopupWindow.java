/*
 * Shows a popup of three actions for one member whose user ID is fixed at construction, and
 * reports the tapped action through GangDetailPopuI. The constructor inflates the layout, wires
 * the three buttons to onClick and then configures the window. onClick maps each button to
 * GOTO_DETAIL, CHANGE_DEPUTYMASTER or DEL_DEPUTYMASTER and forwards that code with the ID. It
 * never dismisses on a button tap; the popup closes only on a touch released above its panel or
 * through the caller.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.welviren.mkx.R;

public class GangDetaiPopupWindow extends PopupWindow implements View.OnClickListener{

	public static final int GOTO_DETAIL = 1 ;
	public static final int CHANGE_DEPUTYMASTER = 2 ;
	public static final int DEL_DEPUTYMASTER = 3 ;
	private GangDetailPopuI detailPopuI ;
	
	private int userID ;
	
	private Button gotoDetail ;
	private Button changeDeputyMaster ;
	private Button delDeputyMaster ;
	
	private View mMenuView ;
	
	public GangDetaiPopupWindow(Context mContext ,int userID ,GangDetailPopuI detailPopuI){
		super(mContext);
		this.userID = userID ;
		this.detailPopuI = detailPopuI ;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		mMenuView = inflater.inflate(R.layout.gang_detail_popu_ui, null);
		gotoDetail = (Button)mMenuView.findViewById(R.id.gotoDetail);
		changeDeputyMaster = (Button)mMenuView.findViewById(R.id.changeDeputyMaster);
		delDeputyMaster = (Button)mMenuView.findViewById(R.id.delDeputyMaster);
		gotoDetail.setOnClickListener(this);
		changeDeputyMaster.setOnClickListener(this);
		delDeputyMaster.setOnClickListener(this);
		
		setPopu();
	}
	private void setPopu(){
		
		this.setContentView(mMenuView); 
		this.setWidth(LayoutParams.MATCH_PARENT); 
		this.setHeight(LayoutParams.WRAP_CONTENT); 
		this.setFocusable(true);  
		this.setAnimationStyle(R.style.AnimBottom);  
		// A semi-transparent dark background covers the area around the panel.
		ColorDrawable dw = new ColorDrawable(0xB0000000);  
		this.setBackgroundDrawable(dw);  
		
		//点击弹出框上方区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {  
                   public boolean onTouch(View v, MotionEvent event) {    
                        // Both the touch y and pop_layout's top are measured inside mMenuView, so
                        // a release at y 250 with the panel top at 400 dismisses, while releases
                        // on or below the panel do not; returning true consumes every touch.
                        int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                        int y=(int) event.getY();    
                        if(event.getAction()==MotionEvent.ACTION_UP){    
                            if(y<height){    
                                dismiss();
                            }    
                        }                    
                        return true;    
                 } 
             });
	}

	public View findViewById(int id){
		return mMenuView.findViewById(id) ;
	}
	
	@Override
	public void onClick(View v) {
		// The popup stays open here; the receiver decides what happens next.
		switch (v.getId()) { 
		case R.id.gotoDetail:{
			detailPopuI.HandSelect(GOTO_DETAIL, userID);
		} break ;
		case R.id.changeDeputyMaster:{
			detailPopuI.HandSelect(CHANGE_DEPUTYMASTER, userID);
		} break ;
		case R.id.delDeputyMaster:{
			detailPopuI.HandSelect(DEL_DEPUTYMASTER, userID);
		} break ; 
		}
	}

	
	
	/**
	 * Receives the action code and the user ID passed to the constructor.
	 */
	public interface GangDetailPopuI{ 
		public void HandSelect(int type ,int userID) ;
	}
}
