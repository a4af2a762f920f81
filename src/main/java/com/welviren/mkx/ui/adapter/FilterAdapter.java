/*
 * Lists the image filters offered by an editor as thumbnail cells with a title. The constructor
 * builds filterList from the parallel images, fileNames and displayNames arrays, and getView binds
 * the entry at position. Each cell carries a selection flag under the filter_tag key. getView
 * colours the cell red when that flag is 1 and then clears it, so the flag must be set on the view
 * again before each bind for the highlight to stay.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviren.mkx.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private List<Filter> filterList;
	private String[] allNames = { "contrast", "grayscale", "sharpen", "sepia",
			"sobel_edge_detection", "three_x_three_convolution", "filter_group",
			"emboss", "posterize", "gamma", "brightness", "invert", "hue",
			"pixelation", "saturation", "exposure", "highlight_shadow",
			"monochrome", "opacity", "rgb", "white_balance", "vignette",
			"tone_curve", "blend_color_burn", "blend_color_dodge",
			"blend_darken", "blend_difference", "blend_dissolve",
			"blend_exclusion", "blend_source_over", "blend_hard_light",
			"blend_lighten","blend_add","blend_divide","blend_multiply","blend_overlay","blend_screen","blend_alpha","blend_color",
			"blend_hue","blend_saturation","blend_luminosity","blend_linear_burn","blend_soft_light","blend_subtract","blend_chroma_key",
			"blend_normal", "lookup_amatorka", "gaussian_blur", "crosshatch",
			"box_blur", "cga_colorspace", "dilation", "kuwahara",
			"rgb_dilation", "sketch", "toon", "smooth_toon",
			"bulge_distortion", "glass_sphere", "haze", "laplacian",
			"non_maximum_suppression", "sphere_refraction", "swirl",
			"weak_pixel_inclusion", "false_color", "color_balance",
			"levels_filter_min" };

	private enum FilterType {
		CONTRAST, GRAYSCALE, SHARPEN, SEPIA, SOBEL_EDGE_DETECTION, THREE_X_THREE_CONVOLUTION, FILTER_GROUP, EMBOSS, POSTERIZE, GAMMA, BRIGHTNESS, INVERT, HUE, PIXELATION, SATURATION, EXPOSURE, HIGHLIGHT_SHADOW, MONOCHROME, OPACITY, RGB, WHITE_BALANCE, VIGNETTE, TONE_CURVE,
		// blend
		BLEND_COLOR_BURN, BLEND_COLOR_DODGE, BLEND_DARKEN, BLEND_DIFFERENCE, BLEND_DISSOLVE, BLEND_EXCLUSION, BLEND_SOURCE_OVER, BLEND_HARD_LIGHT, BLEND_LIGHTEN,
		BLEND_ADD,BLEND_DIVIDE,BLEND_MULTIPLY,BLEND_OVERLAY,BLEND_SCREEN,BLEND_ALPHA,BLEND_COLOR,BLEND_HUE,BLEND_SATURATION,BLEND_LUMINOSITY,BLEND_LINEAR_BURN,
		BLEND_SOFT_LIGHT,BLEND_SUBTRACT,BLEND_CHROMA_KEY,BLEND_NORMAL,

		LOOKUP_AMATORKA, GAUSSIAN_BLUR, CROSSHATCH, BOX_BLUR, CGA_COLORSPACE, DILATION, KUWAHARA, RGB_DILATION, SKETCH, TOON, SMOOTH_TOON,
		BULGE_DISTORTION, GLASS_SPHERE, HAZE,
		LAPLACIAN, NON_MAXIMUM_SUPPRESSION, SPHERE_REFRACTION, SWIRL,
		// weak pixel inclusion
		WEAK_PIXEL_INCLUSION,
		// False color
		FALSE_COLOR,
		// Color balance
		COLOR_BALANCE,
		// Levels Min
		LEVELS_FILTER_MIN,
	}

	public FilterAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		initFilterData();
	}

	private int[] images = { R.drawable.f1, R.drawable.f3, R.drawable.f4,
			R.drawable.f6, R.drawable.f7,
			R.drawable.f8, R.drawable.f9 };
	/**
	 * Entry i of images, fileNames and displayNames together describe one filter, so the three
	 * arrays must stay in the same order.
	 */
	private String[] fileNames = { "", "crossprocess.acv", "02.acv",
			"17.acv", "aqua.acv",
			"yello_red.acv", "06.acv" };
	private String[] displayNames = { "无", "胶片", "日出", "明亮", "古铜", "复古", "候鸟" };

	private void initFilterData() {
		filterList = new ArrayList<Filter>();
		// The loop runs over images and stops at the end of fileNames, so the filter count is the
		// shorter of the two lengths. displayNames is read at the same i with no check, so it must
		// be at least that long. With seven entries in each array, seven filters result.
		for (int i = 0; i < images.length; i++) {
			if (i >= fileNames.length) {
				break;
			}
			Filter filter = new Filter(fileNames[i], displayNames[i], images[i]);
			filterList.add(filter);
		}
	}

	@Override
	public int getCount() {
		// The null checks cover filterList before initFilterData has run; the constructor fills
		// it.
		return filterList == null ? 0 : filterList.size();
	}

	@Override
	public Object getItem(int position) {
		return filterList == null ? null : filterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return filterList == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_editor_filter_item,
					null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.filter_item_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.filter_item_title);
			holder.filter_item_image_layout = (RelativeLayout) convertView
					.findViewById(R.id.filter_item_image_layout);
			convertView.setTag(holder);
			// A newly inflated cell starts unselected. The tag below is cast to Integer and
			// unboxed, so it must never be null.
			convertView.setTag(R.id.filter_tag, 0);// 选中标志
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.image.setImageResource(filterList.get(position).pic);
		holder.title.setText(filterList.get(position).displayName);
		holder.title.setVisibility(View.VISIBLE);

		// Only a flag of exactly 1 turns the background red. Any other value gives a transparent
		// background.
		if ((Integer) convertView.getTag(R.id.filter_tag) == 1) {
			holder.filter_item_image_layout.setBackgroundResource(R.color.red);
		} else {
			holder.filter_item_image_layout
					.setBackgroundResource(android.R.color.transparent);
		}
		// The flag is cleared after it is read, so a red highlight lasts for this bind only.
		convertView.setTag(R.id.filter_tag, 0);// 每次都重设选中标志

		return convertView;
	}

	/**
	 * One selectable filter: displayName is the title and pic is the thumbnail drawable, and
	 * getView reads only these two. fileName is carried along for callers.
	 */
	public class Filter {
		public String fileName;
		public String displayName;
		public int pic;

		public Filter(String fileName, String displayName, int pic) {
			this.fileName = fileName;
			this.displayName = displayName;
			this.pic = pic;
		}
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
		RelativeLayout filter_item_image_layout;
	}
}
