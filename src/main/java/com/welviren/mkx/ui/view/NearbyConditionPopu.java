/*
 * Shows a popup for choosing a "nearby" filter: sex, one of four login-time options, and a
 * province and city picked on two wheels. The constructor inflates the layout once into mMenuView,
 * and each setup method finds its views there and pre-selects them from the given condition, or
 * from sexType and defaults when condition is null. Choices are held in the views' selected flags
 * and in the index and id fields that the wheel listeners update. On the confirm button,
 * getCondition writes these into the condition, saveCondition stores it as JSON on a background
 * thread, and the caller's callback receives it before the popup closes.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class NearbyConditionPopu extends PopupWindow implements View.OnClickListener{

	
	/**
	 * The caller's filter object, or null; on confirm it is filled in place, or created first if
	 * null, then saved and handed back.
	 */
	private NearbyCondition condition;
	private View mMenuView;
	private ConditionPopuI nearbyPopuI;
	public static final int GOTO_DETAIL = 1;
	public static final int CHANGE_DEPUTYMASTER = 2;
	public static final int DEL_DEPUTYMASTER = 3;
	
	//性别
	private int sexType;
	private ImageView femaleView;
	private ImageView maleView;
	private View fifteenLayout;
	private ImageView fifteenView;
	private View thirtyLayout;
	private ImageView thirtyView;
	private View onedayLayout;
	private ImageView onedayView;
	private View threedayLayout;
	private ImageView threedayView;
	private WheelView country;
	private WheelView city;
	private List<Province> provinceLst;
	private List<Citys> citysLst;
	/**
	 * Province wheel position reported by its changing listener; position 0 is read as "no
	 * province" when scrolling finishes.
	 */
	private int newIndex;
	/**
	 * City wheel position; getCondition uses it to choose the Citys entry.
	 */
	private int cityNewIndex;
	/**
	 * Province id to filter on, or -1 for no province filter.
	 */
	private int selectedProID;
	private String selectedCitysName;
	private TextView cancelBtn;
	private TextView sureBtn;
	
	
	public NearbyConditionPopu(Context context,ConditionPopuI nearbyPopuI,NearbyCondition condition,int sexType) {
		super(context);
		this.nearbyPopuI = nearbyPopuI;
		this.condition = condition;
		this.sexType = sexType;
		// Inflated with no parent; every setup call below looks its views up in mMenuView, so this
		// must run first.
		mMenuView =((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.nearby_condition_popu_ui, null);
		setSex();
		setLoginTime();
		setCitysView();
		setPopu();
		setSureOrCancel();
	}

	/**
	 * 选择性别
	 */
	private void setSex() {
		femaleView = (ImageView) mMenuView.findViewById(R.id.femaleView);
		maleView = (ImageView) mMenuView.findViewById(R.id.maleView);
		femaleView.setOnClickListener(this);
		maleView.setOnClickListener(this);
		// A sex of 1 selects male and any other value selects female; sexType follows the same
		// rule when no condition was given.
		if (condition != null) {
			if (condition.sex == 1) {
				maleView.setSelected(true);				
			} else {
				femaleView.setSelected(true);
			}
		} else {
			if (sexType == 1) {
				maleView.setSelected(true);
			} else {
				femaleView.setSelected(true);
			}
		}
	}
	/**
	 * 选择登录时间
	 */
	private void setLoginTime() {
		fifteenView = (ImageView) mMenuView.findViewById(R.id.fifteenView);
		fifteenLayout = mMenuView.findViewById(R.id.fifteenLayout);
		thirtyView = (ImageView) mMenuView.findViewById(R.id.thirtyView);
		thirtyLayout = mMenuView.findViewById(R.id.thirtyLayout);
		onedayView = (ImageView) mMenuView.findViewById(R.id.onedayView);
		onedayLayout = mMenuView.findViewById(R.id.onedayLayout);
		threedayView = (ImageView) mMenuView.findViewById(R.id.threedayView);
		threedayLayout = mMenuView.findViewById(R.id.threedayLayout);
		fifteenView.setOnClickListener(this);
		fifteenLayout.setOnClickListener(this);
		thirtyView.setOnClickListener(this);
		thirtyLayout.setOnClickListener(this);
		onedayView.setOnClickListener(this);
		onedayLayout.setOnClickListener(this);
		threedayView.setOnClickListener(this);
		threedayLayout.setOnClickListener(this);
		// Codes 1, 2 and 4 select the fifteen, thirty and three-day icons, and any other code
		// selects one-day; with no condition, three-day (code 4) is the default.
		if (condition != null) {
			if (condition.loginTime == 4) {
				threedayView.setSelected(true);
			} else {
				if (condition.loginTime == 1) {
					fifteenView.setSelected(true);
				} else if (condition.loginTime == 2){
					thirtyView.setSelected(true);
				} else {
					onedayView.setSelected(true);
				}
			}
		} else {
			threedayView.setSelected(true);
		}
		
	}
	/**
	 * 选择地址
	 */
	private void setCitysView() {
		country = (WheelView) mMenuView.findViewById(R.id.country);
		city = (WheelView) mMenuView.findViewById(R.id.city);
		// Entry 0 of this list stands for "no province", because the scroll listener maps position
		// 0 to selectedProID -1.
		provinceLst = CitysUtils.getProcLst();
		country.setVisibleItems(5);
		country.setCyclic(false);
		country.setAdapter(new ArrayWheelAdapter<Province>(provinceLst, 1));
		city.setVisibleItems(5);
		if (condition != null) {
			// A provinceid of -1 means no province was chosen, so both wheels keep their first
			// position.
			if (condition.provinceid != -1) {
				selectedProID  = condition.provinceid;
				selectedCitysName = condition.cityname;
				// Position of the first province whose id equals condition.provinceid; its cities
				// are then loaded so the city wheel can be restored too.
				int proIndex = getProIndex(provinceLst);
				country.setCurrentItem(proIndex);
				newIndex = proIndex;
				citysLst = CitysUtils.getCitys(provinceLst.get(proIndex).id);
				city.setAdapter(new ArrayWheelAdapter<Citys>(citysLst,2));
				int cityIndex = getCitysIndex(citysLst);
				city.setCurrentItem(cityIndex);
				// 监听尚未注册，需手动同步已选城市的下标
				if (cityIndex < citysLst.size()) {
					cityNewIndex = cityIndex;
				}
			} else {
				selectedProID = -1;
				country.setCurrentItem(0);
			}
		} else {
			selectedProID = -1;
			country.setCurrentItem(0);
		}
		
		country.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newIndex = newValue;
			}
		});
		country.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Returning to position 0 drops the province filter; the city list is emptied and
				// re-bound so the city wheel shows nothing, and the null check covers the case
				// where no province was loaded yet.
				if (newIndex == 0) {
					selectedProID =  -1;
					if (citysLst != null) {
						citysLst.clear();
						city.setAdapter(new ArrayWheelAdapter<Citys>(citysLst,2));
						city.setCurrentItem(0);
					}
				} else {
					// Any other province reloads its cities, resets the city wheel to its first
					// entry and takes that city's name as the default choice until the city wheel
					// is scrolled.
					Province province = provinceLst.get(newIndex);
					citysLst = CitysUtils.getCitys(province.id);
					selectedProID = province.id;
					selectedCitysName = citysLst.get(0).cityname;
					city.setAdapter(new ArrayWheelAdapter<Citys>(citysLst,2));
					city.setCurrentItem(0);
				}
			}
		});
		
		city.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityNewIndex = newValue;
			}
		});
		city.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The index can be past the end after the list was reloaded or emptied, so the
				// name is read only when the index lies within the list.
				if (cityNewIndex < citysLst.size()) {
					selectedCitysName = citysLst.get(cityNewIndex).cityname;
				}
			}
		});
	}
	/**
	 * Linear scan that returns the position of the first id matching condition.provinceid, or the
	 * list size when none matches; condition must not be null.
	 */
	private int getProIndex(List<Province> provinceLst) {
		int index = 0;
		for (Province province : provinceLst) {
			if (condition.provinceid == province.id) {
				break;
			}
			index++;
		}
		return index;
	}
	/**
	 * Same scan by name: it calls equals on condition.cityname, so that name must not be null, and
	 * it returns the list size when nothing matches.
	 */
	private int getCitysIndex(List<Citys> citysLst) {
		int index = 0;
		for (Citys citys : citysLst) {
			if (condition.cityname.equals(citys.cityname)) {
				break;
			}
			index++;
		}
		return index;
	}
	/**
	 * 设置确定取消
	 */
	private void setSureOrCancel() {
		cancelBtn = (TextView) mMenuView.findViewById(R.id.cancelBtn);
		sureBtn =  (TextView) mMenuView.findViewById(R.id.sureBtn);
	    cancelBtn.setOnClickListener(this);
	    sureBtn.setOnClickListener(this);
	}
	
	private void setPopu() {
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Looks up views in the inflated content, so callers can reach the popup's own views.
	 */
	public View findViewById(int id) {
		return mMenuView.findViewById(id);
	}
	
	/**
	 * Callback for the confirmed condition; it runs on the click thread right after the save
	 * thread starts, so the saved copy may not be committed yet.
	 */
	public static interface ConditionPopuI {
		public void HandCondtion(NearbyCondition condition);
	}

	/**
	 * Every login-time row, whether its layout or its icon is tapped, selects its own icon and
	 * clears the other three, so exactly one stays selected, as getCondition expects.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.femaleView:
			femaleView.setSelected(true);
			maleView.setSelected(false);
			break;
		case R.id.maleView:
			femaleView.setSelected(false);
			maleView.setSelected(true);
			break;
		case R.id.fifteenLayout:
		case R.id.fifteenView:
			fifteenView.setSelected(true);
			thirtyView.setSelected(false);
			onedayView.setSelected(false);
			threedayView.setSelected(false);
			break;
		case R.id.thirtyLayout:
		case R.id.thirtyView:
			fifteenView.setSelected(false);
			thirtyView.setSelected(true);
			onedayView.setSelected(false);
			threedayView.setSelected(false);
			break;
		case R.id.onedayLayout:
		case R.id.onedayView:
			fifteenView.setSelected(false);
			thirtyView.setSelected(false);
			onedayView.setSelected(true);
			threedayView.setSelected(false);
			break;
		case R.id.threedayLayout:
		case R.id.threedayView:
			fifteenView.setSelected(false);
			thirtyView.setSelected(false);
			onedayView.setSelected(false);
			threedayView.setSelected(true);
			break;
		case R.id.cancelBtn:
			dismiss();
			break;
		case R.id.sureBtn:
			if (condition == null) {
				condition = new NearbyCondition();
			}
			// The fields are filled before they are saved and passed on, so both see the user's
			// current choice.
			getCondition();
			saveCondition(condition);
			nearbyPopuI.HandCondtion(condition);
			dismiss();
			break;
		}
	}
	
	/**
	 * Reads the selection back into codes: female gives sex 2, otherwise 1; fifteen, thirty and
	 * one-day give 1, 2 and 3, and anything else gives 4, so three-day is selected, for example,
	 * gives 4.
	 */
	private void getCondition(){
		if (femaleView.isSelected()) {
			condition.sex = 2;
		} else {
			condition.sex = 1;
		}
		if (fifteenView.isSelected()) {
			condition.loginTime = 1;
		} else if (thirtyView.isSelected()) {
			condition.loginTime = 2;
		} else if (onedayView.isSelected()) {
			condition.loginTime = 3;
		} else {
			condition.loginTime = 4;
		}
		
		// With no province, only provinceid is reset, and cityname, lat and lon keep their
		// previous values.
		if (selectedProID == -1) {
			condition.provinceid = -1;
		} else {
			condition.provinceid = selectedProID;
			// The city comes from the index tracked by the city wheel listener, and its
			// coordinates are copied along with its name.
			Citys citys = citysLst.get(cityNewIndex);
			condition.cityname = citys.cityname;
			condition.lat = citys.latitude;
			condition.lon = citys.longitude;
		}
		
	}
	/**
	 * Serializes the condition with fastjson on a new thread and commits it under "conditionStr_"
	 * plus the current user's id, so each user keeps a separate saved filter; commit blocks only
	 * that thread.
	 */
	private void saveCondition(final NearbyCondition condition){
		new Thread() {
			@Override
			public void run() {
				String jsonStr = JSON.toJSONString(condition);
				SharedPreferences preferences = MbmApplication.getInstance().getSettings();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("conditionStr_"+MbmApplication.getInstance().getUser_2().getUserID(), jsonStr);
				editor.commit();
			}
		}.start();
	}
}
