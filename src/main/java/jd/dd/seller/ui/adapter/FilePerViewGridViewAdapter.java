/*
 * Shows one file per grid cell as an icon picked from the file's extension above the file's name.
 * createItemView inflates the cell layout, createViewHolder supplies a VHGroupInfo, its
 * setupViewItem looks up the image and text views, and its fillViewItem reads the bound item as a
 * File and fills them. The icon comes from setExtensionIcon, which maps the extension to a
 * FileType category and falls back to the unknown-file drawable.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import jd.dd.seller.R;
import jd.dd.seller.util.FileType;

/**
 * 文件浏览的GridView的adapter
 *
 */
public class FilePerViewGridViewAdapter extends VHAdapter implements View.OnClickListener{
	public FilePerViewGridViewAdapter(Activity c) {
		super(c);
	}
	@Override
	protected View createItemView(int position, ViewGroup viewGroup) {
		return LayoutInflater.from(mContext).inflate(R.layout.item_fileview, null);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected VHAdapter.VH createViewHolder(int position) {
		return new VHGroupInfo();
	}
	
	
	class VHGroupInfo extends VHAdapter.VH implements View.OnClickListener {
		private ImageView imageView;
		private TextView fileName;

		@Override
		public void setupViewItem(View v, int position) {
			imageView = (ImageView) v.findViewById(R.id.item_file_image);
			// CENTER scaling draws the icon at its own size in the middle of the cell instead of
			// stretching it.
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			fileName = (TextView) v.findViewById(R.id.item_file_name);
		}

		@Override
		public void fillViewItem(Object obj, int position) {
			// Every item added to this adapter must be a File, or this cast throws
			// ClassCastException.
			File info = (File) obj;
			// An empty name leaves whatever text the view already held.
			if (!TextUtils.isEmpty(info.getName())) {
				fileName.setText(info.getName());
			}
			setExtensionIcon(FileType.getExtension(info.getName()), imageView);
		}

		@Override
		public void onClick(View v) {
			v.getId();
		}
	}
	
	/**
	 * The first matching category wins, so a type that satisfies several checks gets the earliest
	 * icon in this chain.
	 */
	private void setExtensionIcon(String extension, ImageView file_msg_fileicon) {
		int type = FileType.getTypeIntByExtension(extension);
		// A negative type means the extension was not recognised, so it gets the same unknown icon
		// as an unmatched category.
		if (type>-1) {
			if(FileType.isExcel(type)){
				file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_xls);
			}else if(FileType.isWord(type)){
				file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_doc);
			}else if(FileType.isExe(type)){
				file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_exe);
			}else if(FileType.isAudio(type)){
				file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_mp3);
			}else if(FileType.isPowerPoint(type)){
				file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_ppt);
			}else if(FileType.isTxt(type)){
				file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_txt);
			}else{
				file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_unkown);
			}
		}else{
			file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_unkown);
		}
	}
}
