/*
 * Bottom input panel of the chat screen: it inflates a layout holding the input control view, a
 * smiley grid, a quick-reply list and a file extension bar, and switches which of them is visible
 * as its buttons are clicked. Picking a smiley inserts its span at the caret or hands it to the
 * chat handler, while the last grid cell deletes what sits before the caret. Picking a quick reply
 * replaces the input text. Several actions post MSG_SMLIY_UP to the handler kept by AppConfig so
 * the chat list is scrolled. Every method reads views found in initView, so the panel must be
 * built through the two-argument constructor first.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import jd.cdyjy.jimcore.http.entities.IeqAllPhases;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.QuickReplyAdapter;
import jd.dd.waiter.ui.adapter.SmilyPageAdapter;
import jd.dd.waiter.ui.fragment.FragmentChatting;
import jd.dd.waiter.ui.util.SmilyParser;
import jd.dd.waiter.util.jss.StringUtils;

public class ChattingBottomPanal extends LinearLayout implements View.OnClickListener
{
    private String                       TAG                                 = ChattingBottomPanal.class.getSimpleName();

    // keyboard edit text
    private ImageView                    smileyLeftImageButton;                                                        // 左侧表情
    private ImageView                    quickReplyLeftImageButton;                                                    // 左侧快捷短语
    private ImageView                    keyboardLeftImageButton;                                                      // 左侧键盘
    private ImageView                    extRightImageButton;                                                          // 右侧扩展按钮
    private ImageView                    sendRightImageButton;                                                         // 右侧发送按钮
    /**
     * Wraps the edit text and the send and ext buttons; the panel only subscribes to its
     * focus-driven hide callback.
     */
    private ChattingInputControlView chattingInputControlView;
    private EditeTextWithParseSmily      editeTextWithPastSmily;

    private Context                      mContext;                                                                     // 上下文

    /**
     * Toggled only by the ext button case of onClick, where it decides whether that click shows or
     * hides the file extension bar.
     */
    public Boolean                       isExtensionBarShowBoolean           = false;                                  // 扩展按钮条幅展示
    public boolean                       isKeySoftOut                        = false;                                  // 键盘是否打开

    /**
     * Found by chatting_bottom_ext_file_ext_ll; every mode switch in this class hides it, and only
     * the ext button can show it.
     */
    private View fileExtensionPanalView;
    private SmilyView                    mSmilyView;                                                                   //表情界面
    private QuickReplayView mQuickReplyView;
    /**
     * Receives taps on the smiley grid. subList holds the current page's items, and its last cell
     * acts as the delete key; every other cell is cast to SmilyParser.SmilyEntry without a check.
     */
    private SmilyPageAdapter.GridViewItemSelected mSmilyPageGridViewItemSelectedListener = new SmilyPageAdapter.GridViewItemSelected()
    {
                                                                                              @Override
                                                                                              public void onGridViewItemSelected(AdapterView<?> parent, View v, int position, long id, List<Object> subList)
                                                                                              {

                                                                                                  //删除按钮
                                                                                                  if(position == subList.size()-1)
                                                                                                  {
                                                                                                      // The text is edited on a new Editable and then
                                                                                                      // written back with setText, rather than changed in
                                                                                                      // place inside the widget.
                                                                                                      Editable editable = Editable.Factory.getInstance().newEditable(editeTextWithPastSmily.getEditableText());
                                                                                                      int index = editeTextWithPastSmily.getSelectionStart();
                                                                                                      // cp is whatever getSmileyLastMacher matches in the
                                                                                                      // text before the caret; when there is a match, that
                                                                                                      // many characters right before the caret are
                                                                                                      // deleted. Example: caret at 6 and a 4-character
                                                                                                      // match removes characters 2 to 6 and puts the caret
                                                                                                      // at 2. With no match only one character goes, and
                                                                                                      // at index 0 nothing is removed.
                                                                                                      CharSequence cp = mSmilyView.getSmileyLastMacher(editable.subSequence(0, index));
                                                                                                      if(cp != null && index > 0)
                                                                                                      {
                                                                                                          editable.delete(index - cp.length(), index);

                                                                                                      }
                                                                                                      else if(index > 0)
                                                                                                      {
                                                                                                          editable.delete(index - 1, index);
                                                                                                      }
                                                                                                      // setText resets the caret, so it is set again
                                                                                                      // below; when the caret was at 0 the text is
                                                                                                      // rewritten unchanged and no selection is set.
                                                                                                      editeTextWithPastSmily.setText(editable);

                                                                                                      if(index > 0 && cp !=null)
                                                                                                      {
                                                                                                          editeTextWithPastSmily.setSelection(index - cp.length(), index - cp.length());
                                                                                                      }
                                                                                                      else if(index > 0)
                                                                                                      {
                                                                                                          editeTextWithPastSmily.setSelection(index - 1, index - 1);
                                                                                                      }
                                                                                                  }
                                                                                                  else
                                                                                                  {
                                                                                                      // mText is the entry's text code; addSmileySpans
                                                                                                      // turns it into the displayable span that is
                                                                                                      // inserted below.
                                                                                                      SmilyParser.SmilyEntry smilyEntry = (SmilyParser.SmilyEntry) subList.get(position);
                                                                                                      String smileyEntrytext = smilyEntry.mText;
                                                                                                      Editable editable = Editable.Factory.getInstance().newEditable(editeTextWithPastSmily.getEditableText());
                                                                                                      int start = editeTextWithPastSmily.getSelectionStart();
                                                                                                      // With no selection, start and end are both the
                                                                                                      // caret position; a larger end means a range is
                                                                                                      // selected.
                                                                                                      int end = editeTextWithPastSmily.getSelectionEnd();
                                                                                                      
                                                                                                      
                                                                                                      CharSequence cs = SmilyParser.getInstance().addSmileySpans(smileyEntrytext);
                                                                                                      
                                                                                                      // Entries whose span text contains "#E-j" or "#E-b"
                                                                                                      // are not inserted: their text goes to the chat
                                                                                                      // handler as message 11, and nothing is sent when no
                                                                                                      // handler is registered. These entries are also kept
                                                                                                      // out of the recent list.
                                                                                                      if(cs != null && cs.toString().contains("#E-j") || cs.toString().contains("#E-b"))
                                                                                                      {
                                                                                                          Message msg = new Message();
                                                                                                          msg.what = 11;
                                                                                                          msg.obj = cs.toString();
                                                                                                          Handler mHandler = AppConfig.getInst().getChatHandler();
                                                                                                          if(mHandler != null)
                                                                                                          {
                                                                                                              mHandler.sendMessage(msg);
                                                                                                          }
                                                                                                      }
                                                                                                      else
                                                                                                      {
                                                                                                          // When the selection ends before the end of the
                                                                                                          // text, the selected range is replaced and end is
                                                                                                          // moved to start so the caret below counts from the
                                                                                                          // insert point. When it ends at the text's end, the
                                                                                                          // span is appended and end already equals the old
                                                                                                          // length, so the caret lands at the new end.
                                                                                                          if(start >= 0 && end < editeTextWithPastSmily.length())
                                                                                                          {
                                                                                                              editable.replace(start, end, cs);
                                                                                                              end = start;
                                                                                                          }
                                                                                                          else
                                                                                                          {
                                                                                                              editable.append(cs);
                                                                                                          }
                                                                                                          
                                                                                                          editeTextWithPastSmily.setText(editable);
                                                                                                          // The caret is placed after the inserted smiley,
                                                                                                          // counted from where it was inserted. For example,
                                                                                                          // with end = 5 and a 3-character span, the caret
                                                                                                          // goes to 8.
                                                                                                          editeTextWithPastSmily.setSelection(cs.length() + end, cs.length() + end);
                                                                                                          
                                                                                                          // Keeps a recent-smiley list without duplicates
                                                                                                          // (contains compares with equals), capped at the
                                                                                                          // recent page size: when full, the oldest entry at
                                                                                                          // index 0 is dropped first. Example: cap 21 and 21
                                                                                                          // entries, so a new smiley removes the first and the
                                                                                                          // list stays at 21.
                                                                                                          if(!AppConfig.getInst().mSmilyRecentList.contains(smilyEntry))
                                                                                                          {
                                                                                                              int listsize = mSmilyView.getRecentSmilyPageSize();
                                                                                                              if(AppConfig.getInst().mSmilyRecentList.size() >= listsize)
                                                                                                              {
                                                                                                                  AppConfig.getInst().mSmilyRecentList.remove(0);
                                                                                                              }
                                                                                                              AppConfig.getInst().mSmilyRecentList.add(smilyEntry);
                                                                                                             
                                                                                                          }
                                                                                                      }
                                                                                                  }
                                                                                              }
                                                                                          };
    /**
     * Receives taps on the quick-reply list; groupPosition picks the group in AppConfig's
     * mQuickReplylist and childPosition the phrase inside it, so both must match that list's
     * current contents.
     */
    public QuickReplyAdapter.OnPhaseItemClickListener onQuickReplyItemClickListener = new QuickReplyAdapter.OnPhaseItemClickListener()
                                                                                     {

                                                                                         @Override
                                                                                         public void onItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id)
                                                                                         {
                                                                                             IeqAllPhases.Sp sp = AppConfig.getInst().mQuickReplylist.get(groupPosition).sps.get(childPosition);
                                                                                             Editable editable = Editable.Factory.getInstance().newEditable(editeTextWithPastSmily.getEditableText());
                                                                                             final int index = editeTextWithPastSmily.getSelectionStart();
                                                                                             final CharSequence cp = mSmilyView.getSmileyLastMacher(editable.subSequence(0, index));
                                                                                             if(index > 0)
                                                                                             {
                                                                                                 if(cp != null)
                                                                                                 {
                                                                                                     editable.delete(index - cp.length(), index);
                                                                                                     
                                                                                                 }
                                                                                                 else
                                                                                                 {
                                                                                                     editable.delete(index - 1, index);
                                                                                                 }
                                                                                             }
                                                                                             String smileyEntrytext = sp.content;
                                                                                             // The whole input is replaced by the phrase content,
                                                                                             // with smiley codes turned into spans by
                                                                                             // StringUtils.parseSmily; the caret is then set from
                                                                                             // the length of the raw content string.
                                                                                             editeTextWithPastSmily.setText(StringUtils.parseSmily(smileyEntrytext));
                                                                                             editeTextWithPastSmily.setSelection(smileyEntrytext.length());
                                                                                         }
                                                                                     };

    /**
     * Constructor used when the panel is inflated from XML. It inflates chatting_bottom_panal,
     * adds it as a child and only then wires the children, because initView's edit-text lookup
     * searches this panel's own tree.
     */
    public ChattingBottomPanal(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.chatting_bottom_panal, null);
        addView(view);
        initView(view);
    }

    /**
     * Stores the context only; no layout is inflated and no child view is looked up.
     */
    public ChattingBottomPanal(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Stores the context only; no layout is inflated and no child view is looked up.
     */
    public ChattingBottomPanal(Context context)
    {
        super(context);
        mContext = context;
    }

    /**
     * 初始化View
     * 
     * @param view
     */
    private void initView(View view)
    {
        fileExtensionPanalView = view.findViewById(R.id.chatting_bottom_ext_file_ext_ll);

        // smily
        mSmilyView = (SmilyView) view.findViewById(R.id.smily_view);
        // The grid listener above is handed to the smiley view, which calls it on each tap.
        mSmilyView.setmSmilyPageGridViewItemSelectedListener(mSmilyPageGridViewItemSelectedListener);

        //快捷回复
        mQuickReplyView = (QuickReplayView)view.findViewById(R.id.quick_reply_view);
        // Taps on phrases go to onQuickReplyItemClickListener, and editing of the list is turned
        // off for this panel.
        mQuickReplyView.setOnChildClickListener(onQuickReplyItemClickListener);
        mQuickReplyView.setCanEdit(false);

        // keyboard
        smileyLeftImageButton = (ImageView) view.findViewById(R.id.chatting_bar_left_smily_ib);
        smileyLeftImageButton.setOnClickListener(this);
        quickReplyLeftImageButton = (ImageView)view.findViewById(R.id.chatting_bar_left_quick_reply_ib);
        quickReplyLeftImageButton.setOnClickListener(this);
        keyboardLeftImageButton = (ImageView) view.findViewById(R.id.chatting_bar_left_keyboard_ib);
        keyboardLeftImageButton.setOnClickListener(this);

        // The ext and send buttons are looked up by the same ids that ChattingInputControlView
        // uses for its own buttons, so the ext clicks handled in onClick come from that bar. The
        // send button gets no listener here.
        extRightImageButton = (ImageView) view.findViewById(R.id.chatting_bar_ext_ib);
        extRightImageButton.setOnClickListener(this);
        sendRightImageButton = (ImageView) view.findViewById(R.id.chatting_bar_send_ib);

        chattingInputControlView = (ChattingInputControlView)view.findViewById(R.id.chatting_bottom_input_control_view);

        // When the edit text gains focus, the input control view calls onHide: all three panels
        // close and the smiley button is shown again, so a panel does not stay open while typing.
        chattingInputControlView.setOnTextEditHideExtViewLinstener(new ChattingInputControlView.OnTextEditHideExtViewLinstener() {
            @Override
            public void onHide() {
                fileExtensionPanalView.setVisibility(View.GONE);
                mSmilyView.setVisibility(View.GONE);
                mQuickReplyView.setVisibility(View.GONE);
                smileyLeftImageButton.setVisibility(View.VISIBLE);
                AppConfig.getInst().getChatHandler();
            }
        });

        // Searched from the panel itself; the constructor added the inflated layout before calling
        // initView, so the nested edit text is reachable. Its clicks close any open panel in
        // onClick.
        editeTextWithPastSmily = (EditeTextWithParseSmily) findViewById(R.id.chatting_custom_et);
        editeTextWithPastSmily.setOnClickListener(this);

    }

    /**
     * Switches to voice input: clears edit-text focus, hides the soft keyboard from v's window,
     * then hides the edit text and all panels. v is used only for its context and window token.
     */
    public void showAudioUI(View v)
    {
        if(editeTextWithPastSmily.isFocused())
        {
            editeTextWithPastSmily.clearFocus();
        }
        hideImm(v.getContext(), v);

        fileExtensionPanalView.setVisibility(View.GONE);
        mSmilyView.setVisibility(View.GONE);
        editeTextWithPastSmily.setVisibility(View.GONE);
        mQuickReplyView.setVisibility(View.GONE);
    }

    /**
     * 显示键盘界面
     */
    public void showKeyboardUI()
    {

        // Leaves text input as the only visible part: the panels are hidden and the edit text is
        // shown. The soft keyboard itself is not opened here.
        fileExtensionPanalView.setVisibility(View.GONE);
        mSmilyView.setVisibility(View.GONE);
        mQuickReplyView.setVisibility(View.GONE);
        editeTextWithPastSmily.setVisibility(View.VISIBLE);

        if(mSmilyView.isShown())
        {
            smileyLeftImageButton.setVisibility(View.GONE);
        }

    }

    /**
     * Handles clicks from the left toggles, the ext button and the edit text. The handler is
     * fetched once per click and may be null; scrollListView and the ext case both skip sending
     * then.
     */
    @Override
    public void onClick(View v)
    {
        Handler mHandler = AppConfig.getInst().getChatHandler();
        switch(v.getId())
        {
            // Opens the smiley panel. The edit text loses focus and the keyboard is hidden first
            // so the two do not overlap, the other panels close, and the left toggle is reset to
            // show the quick-reply button.
            case R.id.chatting_bar_left_smily_ib:
            {
                if(editeTextWithPastSmily.isFocused())
                {
                    editeTextWithPastSmily.clearFocus();
                }
                hideImm(v.getContext(), v);
                fileExtensionPanalView.setVisibility(View.GONE);
                mSmilyView.setVisibility(View.VISIBLE);
                mQuickReplyView.setVisibility(View.GONE);
                quickReplyLeftImageButton.setVisibility(View.VISIBLE);
                keyboardLeftImageButton.setVisibility(View.GONE);
                scrollListView(mHandler);
            }
                break;

            // Returns to text input without hiding the keyboard: focus is cleared, the smiley,
            // extension and quick-reply panels close and the smiley button is shown.
            case R.id.chatting_bar_right_keyboard_ib:
            {
                if(editeTextWithPastSmily.isFocused())
                {
                    editeTextWithPastSmily.clearFocus();
                }

                fileExtensionPanalView.setVisibility(View.GONE);
                mSmilyView.setVisibility(View.GONE);
                smileyLeftImageButton.setVisibility(View.VISIBLE);
                editeTextWithPastSmily.setVisibility(View.VISIBLE);
                mQuickReplyView.setVisibility(View.GONE);
                scrollListView(mHandler);
            }
                break;

            // Toggles the extension bar from isExtensionBarShowBoolean. Only opening it sends
            // MSG_SMLIY_UP; closing sends nothing. In both cases the smiley and quick-reply panels
            // close and the left toggle goes back to the quick-reply button.
            case R.id.chatting_bar_ext_ib:
            {
                if(editeTextWithPastSmily.isFocused())
                {
                    editeTextWithPastSmily.clearFocus();
                }
                hideImm(v.getContext(), v);
                if(isExtensionBarShowBoolean)
                {
                    fileExtensionPanalView.setVisibility(View.GONE);
                    isExtensionBarShowBoolean = false;
                }
                else
                {
                    fileExtensionPanalView.setVisibility(View.VISIBLE);
                    isExtensionBarShowBoolean = true;
                    if(mHandler != null)
                    {
                        mHandler.sendEmptyMessage(FragmentChatting.MSG_SMLIY_UP);
                    }

                }
                mSmilyView.setVisibility(View.GONE);
                mQuickReplyView.setVisibility(View.GONE);
                quickReplyLeftImageButton.setVisibility(View.VISIBLE);
                keyboardLeftImageButton.setVisibility(View.GONE);
            }
                break;
            // A tap in the edit text closes whichever panel is open; the left toggle is reset only
            // when the quick-reply panel was the one showing.
            case R.id.chatting_custom_et:
                if(mQuickReplyView.isShown())
                {
                    quickReplyLeftImageButton.setVisibility(View.VISIBLE);
                    keyboardLeftImageButton.setVisibility(View.GONE);
                    mQuickReplyView.setVisibility(View.GONE);
                }
                if(mSmilyView.isShown())
                {
                    mSmilyView.setVisibility(View.GONE);
                }
                if(fileExtensionPanalView.isShown())
                {
                    fileExtensionPanalView.setVisibility(View.GONE);
                }
                break;
            // Opens the quick-reply panel and swaps the left toggle: the quick-reply button hides
            // and the keyboard button appears, which the next case reverses.
            case R.id.chatting_bar_left_quick_reply_ib:
                if(editeTextWithPastSmily.isFocused())
                {
                    editeTextWithPastSmily.clearFocus();
                }
                hideImm(v.getContext(),v);

                fileExtensionPanalView.setVisibility(View.GONE);
                mSmilyView.setVisibility(View.GONE);
                smileyLeftImageButton.setVisibility(View.VISIBLE);
                editeTextWithPastSmily.setVisibility(View.VISIBLE);

                quickReplyLeftImageButton.setVisibility(View.GONE);
                keyboardLeftImageButton.setVisibility(View.VISIBLE);
                mQuickReplyView.setVisibility(View.VISIBLE);
                scrollListView(mHandler);

                break;
            // Closes the quick-reply and other panels and swaps the toggle back, but does not open
            // the soft keyboard itself.
            case R.id.chatting_bar_left_keyboard_ib:
                fileExtensionPanalView.setVisibility(View.GONE);
                mSmilyView.setVisibility(View.GONE);
                quickReplyLeftImageButton.setVisibility(View.VISIBLE);
                keyboardLeftImageButton.setVisibility(View.GONE);
                editeTextWithPastSmily.setVisibility(View.VISIBLE);
                mQuickReplyView.setVisibility(View.GONE);
                scrollListView(mHandler);
                break;
            default:
                break;
        }
    }

    /**
     * With a view, the keyboard is hidden from that view's window; HIDE_NOT_ALWAYS leaves a
     * keyboard that was forced open in place. With null, the keyboard is toggled instead, which
     * opens it if it was closed.
     */
    private void hideImm(Context context, View view)
    {

        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(view != null)
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        else
            im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Resets the bar to text mode: the edit text and the smiley and ext buttons are shown, send is
     * hidden and the hint is cleared.
     */
    public void initViewState( boolean isSystemChatting)
    {
        editeTextWithPastSmily.setVisibility(View.VISIBLE);
        smileyLeftImageButton.setVisibility(View.VISIBLE);
        extRightImageButton.setVisibility(View.VISIBLE);
        sendRightImageButton.setVisibility(View.GONE);
        editeTextWithPastSmily.setHint("");

    }

    /**
     * 滚动listview
     * 
     * @param handler
     */
    public void scrollListView(Handler handler)
    {
        // Asks the chat screen to scroll its list by sending MSG_SMLIY_UP; it does nothing when
        // there is no handler.
        if(handler != null)
        {
            handler.sendEmptyMessage(FragmentChatting.MSG_SMLIY_UP);
        }
    }

}
