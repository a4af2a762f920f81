/*
 * Holds two static lookup tables that turn codes stored by the server into the app's resource ids.
 * The static block fills them once, when the class is first used. logoIconMap maps a car brand
 * code to a two-element array: index 0 is the logo drawable and index 1 is the name string. As a
 * LinkedHashMap, it iterates in the order the block puts its entries. markIconMap maps a user mark
 * to a single icon drawable. Both maps are public, static and mutable, so any code that puts into
 * them changes what every later lookup sees.
 */
package com.welviren.mkx.data;

import com.welviren.mkx.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本地图片对照表 between the codes the server stores and the app's resources.
 */
public class ImageMappingTable {

	/**
	 * 座驾: car brand code (the user's "car", a chat user's "brand") to { logo drawable, brand name
	 * string }. The code's first letter is its index letter in the brand list.
	 */
	public static Map<String, Integer[]> logoIconMap = new LinkedHashMap<String, Integer[]>();

	/**
	 * 用户标签: mark name (BaseUserInfo.getMark()) to its icon.
	 */
	public static Map<String, Integer> markIconMap = new HashMap<String, Integer>();

	static {
		// The 59 brand codes are put in alphabetical order, so iterating logoIconMap walks the
		// brand list from A to Z, and the codes for each index letter come out as one unbroken
		// run. A new brand must go in at its sorted place, not at the end, to keep that. Only the
		// letters A, B, D, F, H, J, K, L, M, N, O, R, S, W, X, Y and Z have brands, so an index
		// letter such as C finds no entry.
		logoIconMap.put("Aodi", new Integer[] { R.drawable.mbm_aodi, R.string.car_aodi });
		logoIconMap.put("Asidunmading", new Integer[] { R.drawable.mbm_asidunmading, R.string.car_asidunmading });
		logoIconMap.put("Baoma", new Integer[] { R.drawable.mbm_baoma, R.string.car_baoma });
		logoIconMap.put("Baoshijie", new Integer[] { R.drawable.mbm_baoshijie, R.string.car_baoshijie });
		logoIconMap.put("Benchi", new Integer[] { R.drawable.mbm_benchi, R.string.car_benchi });
		logoIconMap.put("Bentian", new Integer[] { R.drawable.mbm_bentian, R.string.car_bentian });
		logoIconMap.put("Biaozhi", new Integer[] { R.drawable.mbm_biaozhi, R.string.car_biaozhi });
		logoIconMap.put("Bieke", new Integer[] { R.drawable.mbm_bieke, R.string.car_bieke });
		logoIconMap.put("Binli", new Integer[] { R.drawable.mbm_binli, R.string.car_binli });
		logoIconMap.put("Biyadi", new Integer[] { R.drawable.mbm_biyadi, R.string.car_biyadi });
		logoIconMap.put("Bujiadi", new Integer[] { R.drawable.mbm_bujiadi, R.string.car_bujiadi });
		logoIconMap.put("Daoqi", new Integer[] { R.drawable.mbm_daoqi, R.string.car_daoqi });
		logoIconMap.put("Dazhong", new Integer[] { R.drawable.mbm_dazhong, R.string.car_dazhong });
		logoIconMap.put("Falali", new Integer[] { R.drawable.mbm_falali, R.string.car_falali });
		logoIconMap.put("Feiyate", new Integer[] { R.drawable.mbm_feiyate, R.string.car_feiyate });
		logoIconMap.put("Fengtian", new Integer[] { R.drawable.mbm_fengtian, R.string.car_fengtian });
		logoIconMap.put("Fute", new Integer[] { R.drawable.mbm_fute, R.string.car_fute });
		logoIconMap.put("Haima", new Integer[] { R.drawable.mbm_haima, R.string.car_haima });
		logoIconMap.put("Hanma", new Integer[] { R.drawable.mbm_hanma, R.string.car_hanma });
		logoIconMap.put("Hongqi", new Integer[] { R.drawable.mbm_hongqi, R.string.car_hongqi });
		logoIconMap.put("Jeep", new Integer[] { R.drawable.mbm_jeep, R.string.car_jeep });
		logoIconMap.put("Jiangling", new Integer[] { R.drawable.mbm_jiangling, R.string.car_jiangling });
		logoIconMap.put("Jiliyinglun", new Integer[] { R.drawable.mbm_jiliyinglun, R.string.car_jiliyinglun });
		logoIconMap.put("Jinbei", new Integer[] { R.drawable.mbm_jinbei, R.string.car_jinbei });
		logoIconMap.put("Kaidilake", new Integer[] { R.drawable.mbm_kaidilake, R.string.car_kaidilake });
		logoIconMap.put("Kelaisile", new Integer[] { R.drawable.mbm_kelaisile, R.string.car_kelaisile });
		logoIconMap.put("Kenisaike", new Integer[] { R.drawable.mbm_kenisaike, R.string.car_kenisaike });
		logoIconMap.put("Lanbojini", new Integer[] { R.drawable.mbm_lanbojini, R.string.car_lanbojini });
		logoIconMap.put("Laosilaisi", new Integer[] { R.drawable.mbm_laosilaisi, R.string.car_laosilaisi });
		logoIconMap.put("Leikesasi", new Integer[] { R.drawable.mbm_leikesasi, R.string.car_leikesasi });
		logoIconMap.put("Leinuo", new Integer[] { R.drawable.mbm_leinuo, R.string.car_leinuo });
		logoIconMap.put("Lingmu", new Integer[] { R.drawable.mbm_lingmu, R.string.car_lingmu });
		logoIconMap.put("Linken", new Integer[] { R.drawable.mbm_linken, R.string.car_linken });
		logoIconMap.put("Luhu", new Integer[] { R.drawable.mbm_luhu, R.string.car_luhu });
		logoIconMap.put("Luxgen", new Integer[] { R.drawable.mbm_luxgen, R.string.car_luxgen });
		logoIconMap.put("Maibahe", new Integer[] { R.drawable.mbm_maibahe, R.string.car_maibahe });
		logoIconMap.put("Mashaladi", new Integer[] { R.drawable.mbm_mashaladi, R.string.car_mashaladi });
		logoIconMap.put("Mazida", new Integer[] { R.drawable.mbm_mazida, R.string.car_mazida });
		// Keys match exactly and are case-sensitive, so a code sent as "MG" or "mg" misses this
		// entry and get returns null. The same holds for every code in both maps.
		logoIconMap.put("Mg", new Integer[] { R.drawable.mbm_mg, R.string.car_mg });
		logoIconMap.put("Mini", new Integer[] { R.drawable.mbm_mini, R.string.car_mini });
		logoIconMap.put("Nazhijie", new Integer[] { R.drawable.mbm_nazhijie, R.string.car_nazhijie });
		logoIconMap.put("Oubao", new Integer[] { R.drawable.mbm_oubao, R.string.car_oubao });
		logoIconMap.put("Ouge", new Integer[] { R.drawable.mbm_ouge, R.string.car_ouge });
		logoIconMap.put("Richan", new Integer[] { R.drawable.mbm_richan, R.string.car_richan });
		logoIconMap.put("Rongwei", new Integer[] { R.drawable.mbm_rongwei, R.string.car_rongwei });
		logoIconMap.put("Sabo", new Integer[] { R.drawable.mbm_sabo, R.string.car_sabo });
		logoIconMap.put("Sanling", new Integer[] { R.drawable.mbm_sanling, R.string.car_sanling });
		logoIconMap.put("Scion", new Integer[] { R.drawable.mbm_scion, R.string.car_scion });
		logoIconMap.put("Sibalu", new Integer[] { R.drawable.mbm_sibalu, R.string.car_sibalu });
		logoIconMap.put("Sikeda", new Integer[] { R.drawable.mbm_sikeda, R.string.car_sikeda });
		logoIconMap.put("Smart", new Integer[] { R.drawable.mbm_smart, R.string.car_smart });
		logoIconMap.put("Spirrt", new Integer[] { R.drawable.mbm_spirrt, R.string.car_spirrt });
		logoIconMap.put("Ssc", new Integer[] { R.drawable.mbm_ssc, R.string.car_ssc });
		logoIconMap.put("Woerwo", new Integer[] { R.drawable.mbm_woerwo, R.string.car_woerwo });
		logoIconMap.put("Xiandai", new Integer[] { R.drawable.mbm_xiandai, R.string.car_xiandai });
		logoIconMap.put("Xuefulan", new Integer[] { R.drawable.mbm_xuefulan, R.string.car_xuefulan });
		logoIconMap.put("Xuetielong", new Integer[] { R.drawable.mbm_xuetielong, R.string.car_xuetielong });
		logoIconMap.put("Yingfeinidi", new Integer[] { R.drawable.mbm_yingfeinidi, R.string.car_yingfeinidi });
		logoIconMap.put("Zhonghua", new Integer[] { R.drawable.mbm_zhonghua, R.string.car_zhonghua });

		// markIconMap is a HashMap, so its iteration order is not the order of these puts. A mark
		// missing from it, such as an empty mark or "vip_2", makes get return null. Unboxing that
		// null into an int throws NullPointerException, so the result must be checked before it is
		// used as a resource id.
		markIconMap.put("vip_1", R.drawable.mbm_diamond_member_icon);
		markIconMap.put("goddess", R.drawable.mbm_goddess_icon);
		// The star marks go up to level three only, so "star_lv4" has no icon. A key put twice
		// keeps only the icon from its later put.
		markIconMap.put("star_lv1", R.drawable.mbm_star_lv1_icon);
		markIconMap.put("star_lv2", R.drawable.mbm_star_lv2_icon);
		markIconMap.put("star_lv3", R.drawable.mbm_star_lv3_icon);
	}
}
