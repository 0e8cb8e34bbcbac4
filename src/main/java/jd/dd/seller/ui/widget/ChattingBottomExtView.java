/*
 * Stacks four panels, each inflated from its own layout resource, as GONE children of one
 * FrameLayout. Only the two-argument constructor, the one used when inflating from XML, builds
 * them, so the other constructors leave the panel fields null. setUid only stores the current chat
 * id in a package-visible field.
 */
package jd.dd.seller.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jd.dd.seller.R;

public class ChattingBottomExtView extends FrameLayout {
	

	private View audioRecordPanalview;
	private View fileExtensionPanalView;
	private View smileyPanalView ;
	private View quickReplyView ;
    private Context mContext;
	private LayoutInflater inflater;

	public ChattingBottomExtView(Context context) {
		super(context);
		this.mContext = context;
	}
	public ChattingBottomExtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
		
	}
	//聊天底部的功能面板开始 
		private void initView(Context context) {
			// Inflating with a null root means the layout_ attributes on each panel's root element
			// are not applied; addView then gives each panel FrameLayout's default layout params.
			inflater =LayoutInflater.from(context);
			audioRecordPanalview  = inflater.inflate(R.layout.chatting_bottom_ext_audio_record,null);
			// Each panel starts GONE; they are added in this order, so a later one draws on top if
			// several are made visible.
			audioRecordPanalview.setVisibility(View.GONE);
			this.addView(audioRecordPanalview);
			
			fileExtensionPanalView =  inflater.inflate(R.layout.chatting_bottom_ext_file_etc,null);
			fileExtensionPanalView.setVisibility(View.GONE);
			this.addView(fileExtensionPanalView);
			
			smileyPanalView =  inflater.inflate(R.layout.chatting_bottom_ext_smiley,null);
			smileyPanalView.setVisibility(View.GONE);
			this.addView(smileyPanalView);
			
			quickReplyView = inflater.inflate(R.layout.chatting_bottom_quick_reply,null);
			quickReplyView.setVisibility(View.GONE);
			this.addView(quickReplyView);
			
		}
	public ChattingBottomExtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		
	}

	public void initData() {
	}

	public void setUid(String currentChattingUID) {
		this.currentChattingUID = currentChattingUID;
	}

	String currentChattingUID;

	public void cancelTasker() {
		
	}




}
