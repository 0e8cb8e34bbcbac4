/*
 * Fills the cells of a grid of File objects. Each cell shows the file name and an icon chosen from
 * the file's extension. createItemView inflates item_fileview and each holder caches its image and
 * name views. fillViewItem casts the bound object to File and passes the extension to
 * setExtensionIcon, which maps the FileType category to a drawable.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import jd.dd.waiter.R;
import jd.dd.waiter.util.FileType;

public class FilePerViewGridViewAdapter extends VHAdapter implements
        View.OnClickListener
{

    public FilePerViewGridViewAdapter(Activity context)
    {
        super(context);
    }

    @Override
    public void onClick(View arg0)
    {

    }

    @Override
    protected View createItemView(int viewType, ViewGroup parent)
    {
        // Uses an inflater built from mContext rather than the shared one, and passes no parent.
        return LayoutInflater.from(mContext).inflate(R.layout.item_fileview, null);
    }

    @Override
    protected VHAdapter.VH createViewHolder(int type)
    {
        return new VHGroupInfo();
    }

    class VHGroupInfo extends VHAdapter.VH implements View.OnClickListener
    {
        private ImageView imageView;
        private TextView fileName;

        @Override
        public void setupViewItem(View view, int position)
        {
            imageView = (ImageView)view.findViewById(R.id.item_file_image);
            // CENTER scale type draws the icon at its own size without scaling it to the cell.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            fileName = (TextView)view.findViewById(R.id.item_file_name);
        }

        @Override
        public void fillViewItem(final Object obj, int position)
        {
            File info = (File)obj;
            // The name label is set only when the name is non-empty, so an empty name leaves the
            // label unchanged.
            if (!TextUtils.isEmpty(info.getName()))
            {
                fileName.setText(info.getName());
            }
            // 设置图标
            setExtensionIcon(FileType.getExtension(info.getName()), imageView);
        }

        @Override
        public void onClick(View view)
        {
            view.getId();
        }
    }

    /**
     * Picks one drawable for the extension's category. When a type matches more than one FileType
     * check, the branch order decides: Excel, Word, executable, audio, PowerPoint, then text.
     */
    private void setExtensionIcon(String extension, ImageView file_msg_fileicon)
    {
        // A negative result means the extension has no known type, and the else branch below shows
        // the unknown icon.
        int type = FileType.getTypeIntByExtension(extension);
        if (type > -1)
        {
            if (FileType.isExcel(type))
            {
                file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_xls);
            }
            else if (FileType.isWord(type))
            {
                file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_doc);
            }
            else if (FileType.isExe(type))
            {
                file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_exe);
            }
            else if (FileType.isAudio(type))
            {
                file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_mp3);
            }
            else if (FileType.isPowerPoint(type))
            {
                file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_ppt);
            }
            else if (FileType.isTxt(type))
            {
                file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_txt);
            }
            else
            {
                // A known type that fits none of the six checks also falls back to the unknown
                // icon.
                file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_unkown);
            }
        }
        else
        {
            file_msg_fileicon.setImageResource(R.drawable.chatting_file_msg_unkown);
        }
    }
}
