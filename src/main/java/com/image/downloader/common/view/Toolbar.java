/*
 * Custom toolbar view that inflates a fixed layout of back, title, two right-hand and more buttons
 * into a vertical LinearLayout and routes every tap through one click handler. Back and the two
 * right buttons are reported to an optional ActionListener, while the more button opens a
 * drop-down popup built from the moreItems list, where each row dismisses the popup and then runs
 * its own click listener.
 */
package com.image.downloader.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.image.downloader.R;

import java.util.ArrayList;

public class Toolbar extends LinearLayout implements View.OnClickListener {
	
	private final ImageView backButton;
	private final TextView titleView;
	private final ImageView rightButton;
	private final ImageView rightButton2;
	private final ImageView moreButton;
	
	private ActionListener actionListener;
	
	public Toolbar(Context context) {
		this(context, null);
	}
	
	public Toolbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
		// attachToRoot true adds the layout's views to this toolbar directly, so the findViewById
		// calls below search this view's own children.
		LayoutInflater.from(context).inflate(R.layout.common_toolbar, this, true);
		
		backButton = findViewById(R.id.btn_back);
		titleView = findViewById(R.id.tv_title);
		rightButton = findViewById(R.id.btn_right);
		rightButton2 = findViewById(R.id.btn_right2);
		moreButton = findViewById(R.id.btn_more);
		
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightButton2.setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}
	
	public void setRightVisible(boolean show) {
		rightButton.setVisibility(show ? VISIBLE : GONE);
	}
	
	public void setRightButton2Visible(boolean show) {
		rightButton2.setVisibility(show ? VISIBLE : GONE);
	}
	
	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// With no listener set every tap is ignored, the more button included, so the popup only
		// opens once an ActionListener has been set.
		if (actionListener == null) return;
		if (v == backButton) {
			actionListener.onBackClick();
		}else if (v == rightButton) {
			actionListener.onRightClick();
		}else if (v == rightButton2) {
			actionListener.onRightButton2Click();
		}else if (v == moreButton) {
			showMoreOptions();
		}
	}
	
	private void showMoreOptions() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A new popup and fresh row views are built on each tap of the more button; focusable plus
		// outside-touchable lets touches outside the popup close it.
		View contentView = inflater.inflate(R.layout.common_layout_more_options_popup, null);
		PopupWindow popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		
		LinearLayout llContainer = contentView.findViewById(R.id.ll_item_container);
		for (int i = 0; i < moreItems.size(); i++) {
			final MoreItem item = moreItems.get(i);
			View itemView = inflater.inflate(R.layout.layout_more_options_popup_item, llContainer, false);
			TextView tvItem = itemView.findViewById(R.id.tv_item);
			ImageView ivItem = itemView.findViewById(R.id.iv_item);
			// A titleRes above zero wins over the plain title string; zero means no resource was
			// given.
			if (item.titleRes > 0) {
				tvItem.setText(item.titleRes);
			}else {
				tvItem.setText(item.title);
			}
			ivItem.setImageResource(item.iconRes);
			llContainer.addView(itemView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the item's listener runs, and that listener
					// receives the tapped row view.
					popup.dismiss();
					OnClickListener listener = item.listener;
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
		}
		
		popup.showAsDropDown(moreButton);
	}
	
	private final ArrayList<MoreItem> moreItems = new ArrayList<>();
	
	/**
	 * A class with empty default bodies, so callers override only the callbacks they need.
	 */
	public static class ActionListener {
		
		public void onBackClick() {}
		
		public void onRightClick() {}
		
		public void onRightButton2Click() {}
	}
	
	public static class MoreItem {
		
		//resources id
		private int titleRes;
		private String title;
		private int iconRes;
		private OnClickListener listener;
	}
}
