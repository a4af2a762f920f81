/*
 * Builds a filter popup where the user picks a sex, a last-login window and a province and city
 * from two wheels. The constructor inflates the layout and preselects the widgets from the given
 * NearbyCondition, or from the sexType argument when that is null. Listeners on the wheels keep
 * newIndex, cityNewIndex, selectedProID and selectedCitysName in step with scrolling. The confirm
 * button copies widget state into the condition (creating one if needed), writes it as JSON to
 * shared preferences on a background thread keyed by the current user ID, passes it to the
 * callback and dismisses; cancel only dismisses.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welviren.mkx.R;
import com.welviren.mkx.model.Citys;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.NearbyCondition;
import com.welviren.mkx.model.Province;
import com.welviren.mkx.ui.view.cityselectview.ArrayWheelAdapter;
import com.welviren.mkx.ui.view.cityselectview.OnWheelChangedListener;
import com.welviren.mkx.ui.view.cityselectview.OnWheelScrollListener;
import com.welviren.mkx.ui.view.cityselectview.WheelView;
import com.welviren.mkx.util.CitysUtils;

import java.util.List;

public class AppointmentsConditionPopu extends PopupWindow implements View.OnClickListener{
	
	public static final int GOTO_DETAIL = 1 ;
	public static final int CHANGE_DEPUTYMASTER = 2 ;
	public static final int DEL_DEPUTYMASTER = 3 ;
	
	private AppointConditionPopuI appPopuI ;
	
	/**
	 * Province wheel position as last reported by its change listener; it is read only when a
	 * scroll finishes, to load that province's cities.
	 */
	private int newIndex ;
	private List<Province> provinceLst ;
	private WheelView country ;
	/**
	 * Cities of the chosen province; it stays null until a province is restored or scrolled to,
	 * and is emptied when the wheel returns to index 0.
	 */
	private List<Citys> citysLst ;
	private WheelView city ;
	/**
	 * City wheel position; getCondition uses it to index citysLst, so it has to point inside that
	 * list.
	 */
	private int cityNewIndex ;
	
	private int sexType ;
	
	private TextView cancelBtn ;
	private TextView sureBtn ;
	
	//选择的省市
	private int selectedProID ;
	private String selectedCitysName ;
	//性别选择
	private ImageView femaleView ;
	private ImageView maleView ;
	//登录时间选择
	private ImageView fifteenView ;
	private View fifteenLayout ;
	private ImageView thirtyView ;
	private View thirtyLayout ;
	private ImageView onedayView ;
	private View onedayLayout ;
	private ImageView threedayView ;
	private View threedayLayout ;
	
	private View mMenuView ;  
	
	private NearbyCondition condition ;
	
	/**
	 * mMenuView must be inflated before the setup methods look up views in it, and condition and
	 * sexType must be assigned first because setSex, setLoginTime and setCitysView read them to
	 * preselect.
	 */
	public AppointmentsConditionPopu(Context mContext ,AppointConditionPopuI appPopuI ,NearbyCondition condition ,final int sexType){
		super(mContext);
		this.appPopuI = appPopuI ;
		this.condition = condition ;
		this.sexType = sexType ; 
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		mMenuView = inflater.inflate(R.layout.appointments_condition_popu_ui, null); 
		
		setSex();
		setLoginTime();
		setCitysView();
		setPopu();
		setSureOrCancel(); 
	}
	
	
	/**
	 * A saved condition wins over sexType; the value 1 selects male and any other value selects
	 * female, so condition.sex 2 or sexType 0 both select female.
	 */
	private void setSex(){
		femaleView = (ImageView)mMenuView.findViewById(R.id.femaleView);
		maleView = (ImageView)mMenuView.findViewById(R.id.maleView);
		femaleView.setOnClickListener(this);
		maleView.setOnClickListener(this);
		if(condition != null){
			if(condition.sex == 1){
				maleView.setSelected(true);
			}else{
				femaleView.setSelected(true);
			}
		}else{
			if(sexType == 1){
				maleView.setSelected(true);
			}else{
				femaleView.setSelected(true);
			}
		}
	}
	private void setLoginTime(){
		fifteenView = (ImageView)mMenuView.findViewById(R.id.fifteenView);
		fifteenLayout = mMenuView.findViewById(R.id.fifteenLayout);
		thirtyView = (ImageView)mMenuView.findViewById(R.id.thirtyView);
		thirtyLayout = mMenuView.findViewById(R.id.thirtyLayout);
		onedayView = (ImageView)mMenuView.findViewById(R.id.onedayView);
		onedayLayout = mMenuView.findViewById(R.id.onedayLayout);
		threedayView = (ImageView)mMenuView.findViewById(R.id.threedayView);
		threedayLayout = mMenuView.findViewById(R.id.threedayLayout);
		
		// Each icon and its surrounding layout share the handler, so tapping either one selects
		// the same option.
		fifteenView.setOnClickListener(this);
		fifteenLayout.setOnClickListener(this);
		thirtyView.setOnClickListener(this);
		thirtyLayout.setOnClickListener(this);
		onedayView.setOnClickListener(this);
		onedayLayout.setOnClickListener(this);
		threedayView.setOnClickListener(this);
		threedayLayout.setOnClickListener(this);
		
		// A null condition or code 4 selects three-day; codes 1 and 2 select fifteen and thirty;
		// every other code, such as 3 or 0, selects one-day.
		if(condition != null && condition.loginTime != 4 ){
			if(condition.loginTime == 1){
				fifteenView.setSelected(true);
			}else if(condition.loginTime == 2){
				thirtyView.setSelected(true);
			}else{
				onedayView.setSelected(true);
			}
		}else{
			threedayView.setSelected(true);
		}
	}
	private void setCitysView(){
		country = (WheelView)mMenuView.findViewById(R.id.country);
		city = (WheelView)mMenuView.findViewById(R.id.city);
		
		provinceLst = CitysUtils.getProcLst();
		country.setVisibleItems(5);
		country.setCyclic(false);
		country.setAdapter(new ArrayWheelAdapter<Province>(provinceLst,1));
		city.setVisibleItems(5);
		// Restores a saved province: its index positions the province wheel and seeds newIndex,
		// then that province's cities fill the city wheel and the saved name positions it;
		// otherwise the city wheel gets no adapter and citysLst stays null.
		if(condition != null && condition.provinceid != -1){
			selectedProID = condition.provinceid ;
			selectedCitysName = condition.cityname ;
			int provinceIndex = getProIndex(provinceLst) ;
			country.setCurrentItem(provinceIndex);
			newIndex = provinceIndex ;
			citysLst = CitysUtils.getCitys(provinceLst.get(provinceIndex).id);  
			city.setAdapter(new ArrayWheelAdapter<Citys>(citysLst,2)); 
			cityNewIndex = getCitysIndex(citysLst) ;
			city.setCurrentItem(cityNewIndex);
		}else{
			selectedProID = -1 ;
			country.setCurrentItem(0);
		}
		
		// Only the index is recorded here; the city list is reloaded once scrolling stops, not on
		// every intermediate step.
		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) { 
				newIndex = newValue ;
			}
		});
		
		country.addScrollingListener(new OnWheelScrollListener() { 
			@Override
			public void onScrollingStarted(WheelView wheel) {}  
			@Override
			public void onScrollingFinished(WheelView wheel) {
				//第一项表示不限省份
				if(newIndex == 0){
					selectedProID = -1 ;
					// Clearing the list and resetting the adapter empties the city wheel;
					// selectedProID of -1 makes getCondition skip the city entirely.
					if(citysLst != null){
						citysLst.clear();
						city.setAdapter(new ArrayWheelAdapter<Citys>(citysLst,2)); 
						city.setCurrentItem(0);
					}
				}else{
					// Scrolling to index 3, for example, selects provinceLst.get(3), loads its
					// cities and resets the city wheel and selectedCitysName to its first city.
					Province province = provinceLst.get(newIndex); 
					citysLst = CitysUtils.getCitys(province.id);  
					selectedProID = province.id ;
					selectedCitysName = citysLst.get(0).cityname ;
					city.setAdapter(new ArrayWheelAdapter<Citys>(citysLst,2)); 
					city.setCurrentItem(0);
				}
			}
		});
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityNewIndex = newValue ;
			}
		});
		city.addScrollingListener(new OnWheelScrollListener() { 
			@Override
			public void onScrollingStarted(WheelView wheel) {}  
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The bound check skips the name lookup when the index lies past the list, as
				// after the list was cleared.
				if(cityNewIndex < citysLst.size()){
					selectedCitysName = citysLst.get(cityNewIndex).cityname ;
				}
			}
		});
	}
	/**
	 * Linear search for condition.provinceid that returns the first matching position, or
	 * provinceLst.size() when no id matches; ids [0, 11, 12] with provinceid 12 give 2.
	 */
	private int getProIndex(List<Province> provinceLst){
		int pIndex = 0 ;
		for (Province province : provinceLst) { 
			if(condition.provinceid == province.id){
				break ;
			}else{
				pIndex ++ ;
			}
		} 
		return pIndex ;
	}
	/**
	 * Same search by name; condition.cityname must be non-null, and the size of the list is
	 * returned when no city matches.
	 */
	private int getCitysIndex(List<Citys> citysLst){
		int cIndex = 0 ;
		for (Citys citys : citysLst) { 
			if(condition.cityname.equals(citys.cityname)){
				break ;
			}else{
				cIndex ++ ;
			}
		} 
		return cIndex ;
	}
	private void setSureOrCancel(){
		cancelBtn = (TextView)mMenuView.findViewById(R.id.cancelBtn);
		sureBtn = (TextView)mMenuView.findViewById(R.id.sureBtn);
		cancelBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
	}
	
	/**
	 * Full width, content height, focusable so the popup receives input, and a fully transparent
	 * background drawable.
	 */
	private void setPopu(){
		this.setContentView(mMenuView); 
		this.setWidth(LayoutParams.MATCH_PARENT); 
		this.setHeight(LayoutParams.WRAP_CONTENT); 
		this.setFocusable(true);  
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		this.setBackgroundDrawable(dw);  
	}

	/**
	 * Looks up views in the popup's own inflated content.
	 */
	public View findViewById(int id){
		return mMenuView.findViewById(id) ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.femaleView:{
			femaleView.setSelected(true);
			maleView.setSelected(false);
		}break ;
		case R.id.maleView:{
			femaleView.setSelected(false);
			maleView.setSelected(true);
		}break ;
		// Each login-time case selects one icon and clears the other three, so exactly one stays
		// selected when getCondition reads them.
		case R.id.fifteenLayout:
		case R.id.fifteenView:{
			fifteenView.setSelected(true);
			thirtyView.setSelected(false);
			onedayView.setSelected(false);
			threedayView.setSelected(false);
		}break ;
		case R.id.thirtyLayout:
		case R.id.thirtyView:{
			fifteenView.setSelected(false);
			thirtyView.setSelected(true);
			onedayView.setSelected(false);
			threedayView.setSelected(false);
		}break ;
		case R.id.onedayLayout:
		case R.id.onedayView:{
			fifteenView.setSelected(false);
			thirtyView.setSelected(false);
			onedayView.setSelected(true);
			threedayView.setSelected(false);
		}break ;
		case R.id.threedayLayout:
		case R.id.threedayView:{
			fifteenView.setSelected(false);
			thirtyView.setSelected(false);
			onedayView.setSelected(false);
			threedayView.setSelected(true);
		}break ;
		case R.id.cancelBtn:{
			dismiss();
		}break ;
		case R.id.sureBtn:{
			// The same instance is filled, saved and passed to the callback, so first-time use
			// still yields a complete object.
			if(condition == null){
				condition = new NearbyCondition();
			}
			//取出选择的参数值
			getCondition();
			//保存选择的参数值
			saveCondition(condition);
			appPopuI.HandAppointCondtion(condition);
			dismiss();
		}break ;
		}
	}
	/**
	 * Maps widget state back to codes: female gives 2, otherwise 1; login time gives 1 to 4 in
	 * icon order with three-day as the fallback; province -1 leaves cityname, lat and lon
	 * untouched, otherwise the city at cityNewIndex supplies the name and coordinates.
	 */
	private void getCondition(){
		//性别
		if(femaleView.isSelected()){
			condition.sex = 2 ;
		}else{
			condition.sex = 1 ;
		}
		//登录时间
		if(fifteenView.isSelected()){
			condition.loginTime = 1 ;
		}else if(thirtyView.isSelected()){
			condition.loginTime = 2 ;
		}else if(onedayView.isSelected()){
			condition.loginTime = 3 ;
		}else{
			condition.loginTime = 4 ;
		}
		//城市
		if(selectedProID == -1){
			condition.provinceid = -1 ;
		}else{
			condition.provinceid = selectedProID ;
			Citys citys = citysLst.get(cityNewIndex); 
			condition.cityname = citys.cityname ;
			condition.lat = citys.latitude ;
			condition.lon = citys.longitude ;
		} 
	}
	/**
	 * 保存选择的参数值
	 */
	private void saveCondition(final NearbyCondition condition){
		// The write runs off the UI thread; the key joins a fixed prefix with the logged-in user's
		// ID, so each user keeps a separate condition, for example user 42 uses
		// app_conditionStr_42.
		new Thread(){  
			public void run() {  
				String jsonStr = JSON.toJSONString(condition); 
				//保存
				SharedPreferences preferences = MbmApplication.getInstance().getSettings() ;
				SharedPreferences.Editor editor = preferences.edit() ;
				editor.putString("app_conditionStr_"+MbmApplication.getInstance().getUser_2().getUserID(), jsonStr);
				editor.commit() ;
			};  
		}.start(); 
	}
	
	
	/**
	 * Implemented by the owner to receive the confirmed condition; it is called once per confirm,
	 * before dismiss.
	 */
	public interface AppointConditionPopuI{ 
		public void HandAppointCondtion(NearbyCondition condition) ;
	}
	
}
