/*
 * Shows system notifications as list rows and routes taps on them. getView inflates or reuses a
 * row, stores the position in its ViewHolder, and fillterInfo sets the content through a Runnable
 * posted to the Handler, choosing the display by the item's type. The same ViewHolder is the tag
 * of the icon, the text and the row layout. The shared SysMsgClickListener therefore reads the
 * current position, fetches the item and, depending on its type and the tapped view, opens a web
 * page or a user's profile.
 */
package com.yy.vip.app.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.androidlib.util.sdk.BaseAdapter;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.WidgetUtil;
import com.yy.vip.app.photo.commons.bean.SysMsgType;
import com.yy.vip.app.photo.commons.bean.SystemMsgItem;

/**
 * @description 系统信息适配器
 */
public class SysMsgAdapter extends BaseAdapter<SystemMsgItem> {

    // 上下文
    private Activity activity;
    // 布局填充器
    private LayoutInflater inflater;

    /**
     * Built in the constructor, so posts run on the looper of the thread that created the adapter.
     */
    private Handler handler;
    /**
     * 系统信息点击监听
     */
    private SysMsgClickListener sysMsgClickListener;

    /**
     * @description 系统信息适配器构造方法
     */
    public SysMsgAdapter(Context context) {
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
        handler = new Handler();
        sysMsgClickListener = new SysMsgClickListener();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and given tags and listeners; a reused row keeps those from
        // its first bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_msg_sys, null);
            holder.msgIcon = (ImageView) convertView
                    .findViewById(R.id.sys_msg_icon);
            holder.msgContent = (TextView) convertView
                    .findViewById(R.id.sys_msg);
            holder.msgContent.setTag(holder);
            holder.msgIcon.setTag(holder);
            holder.msgIcon.setOnClickListener(sysMsgClickListener);
            holder.msgContent.setOnClickListener(sysMsgClickListener);

            holder.sys_msg_lay = (LinearLayout) convertView.findViewById(R.id.sys_msg_lay);
            holder.sys_msg_lay.setTag(holder);
            holder.sys_msg_lay.setOnClickListener(sysMsgClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rewritten on every bind so the shared listener resolves a click on a recycled row to the
        // item it now shows.
        holder.position = position;
        fillterInfo(getItem(position), holder);

        return convertView;

    }

    /**
     * @description 填充信息
     */
    private void fillterInfo(final SystemMsgItem data, final ViewHolder holder) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                // Three cases: a follow shows the sender's avatar and the nickname followed by
                // "关注了你"; plain system content is shown whole; any other type stores
                // "first|second" and shows the part after the first pipe, so "x|Hello" shows
                // "Hello".
                if (data.getType() == SysMsgType.FOLLOW_TYPE.getType()) {// 表示用户关注
                    ImageLoader.getInstance().displayImage(data.getFromLogoUrl(),
                            holder.msgIcon);
                    holder.msgContent.setText(data.getFromNick() + "关注了你");
                } else if (data.getType() == SysMsgType.SYS_CONTENT.getType()) {
                    holder.msgContent.setText(data.getContent());
                } else {
                    // split takes a regex, so the pipe is escaped; an unescaped "|" would split
                    // between every character.
                    String[] contents = data.getContent().split("\\|");
                    holder.msgContent.setText(contents[1]);
                }
            }
        });

    }

    private final class ViewHolder {
        private TextView msgContent; // 消息内容
        private ImageView msgIcon; // 消息图标
        private int position; // 位置信息
        private LinearLayout sys_msg_lay;
    }

    /**
     * 点击消息监听
     */
    private class SysMsgClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            SystemMsgItem data = getItem(holder.position);
            // Tapping the text or the row passes the two pipe-separated parts of a link message to
            // WidgetUtil.openWeb, opens the sender's profile for a follow, and does nothing for
            // other types.
            switch (v.getId()) {
                case R.id.sys_msg_lay:
                case R.id.sys_msg:
                    if (data.getType() == SysMsgType.SYS_LINK.getType()) {
                        String[] contents = data.getContent().split("\\|");
                        WidgetUtil.openWeb(contents[0], contents[1], activity);
                    } else if (data.getType() == SysMsgType.FOLLOW_TYPE
                            .getType()) {
                        WidgetUtil.visitFriend(data.getFromUid(), activity);
                    }
                    break;
                // The icon responds only to follow messages, the only type for which fillterInfo
                // loads an avatar.
                case R.id.sys_msg_icon: // 点击用户头像，访问用户主页
                    if (data.getType() == SysMsgType.FOLLOW_TYPE.getType()) {
                        WidgetUtil.visitFriend(data.getFromUid(), activity);
                    }
                    break;
            }
        }

    }

}
