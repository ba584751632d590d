/*
 * Lists the Builder's items with check marks, preselects the builder's choice and reports taps to
 * its OnItemChooseListener. The dialog stays open after a tap, and the ListView's single-choice
 * mode moves the check mark. All settings live in the Builder that build attaches to the new
 * instance.
 */
package com.yy.androidlib.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.sdk.BaseAdapter;
import com.yy.androidlib.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选对话框<br/>
 * 用法：
 * 1. 构造SingleChoiceDialog.Builder实例<br/>
 * 2. setItems()设置选项内容<br/>
 * 3. setItemClick()设置选项点击回调<br/>
 * 4. 创建并显示dialog<br/>
 */
public class SingleChoiceDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_single_choice, container, false);
        ListView lvMenu = (ListView) root.findViewById(R.id.lv_menus);
        TextView title = (TextView) root.findViewById(R.id.tv_title);
        if (getBuilder().getTitle() != null) {
            title.setText(getBuilder().getTitle());
        }

        BaseAdapter<Item> adapter = new BaseAdapter<Item>() {

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled view is reused only when it is a CheckedTextView. Otherwise,
                // including null, a new row is inflated.
                if (!(view instanceof CheckedTextView)) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_choice,
                            parent,
                            false);
                }
                Item item = getItem(position);
                CheckedTextView crtv = (CheckedTextView) view;
                crtv.setText(item.getTitle());
                // checkMark defaults to 0 when never set.
                crtv.setCheckMarkDrawable(getBuilder().getCheckMark());
                return view;
            }
        };
        adapter.setItems(getBuilder().items);
        // Single-choice mode makes each setItemChecked or tap clear the previous check.
        lvMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvMenu.setAdapter(adapter);

        lvMenu.setOnItemClickListener(this);
        // choice defaults to 0, so the first row is checked unless setChoice was called.
        lvMenu.setItemChecked(getBuilder().getChoice(), true);
        return root;
    }

    public Builder getBuilder() {
        return (Builder) builder;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Item item = (Item) adapterView.getAdapter().getItem(position);
        if (getBuilder().itemClick != null) {
            getBuilder().itemClick.onItemChoose(position, item);
        }
    }

    public static class Item {
        private String title;

        public Item(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static interface OnItemChooseListener {
        public void onItemChoose(int id, Item item);
    }

    public static class Builder extends BaseDialog.Builder {
        private List<Item> items = new ArrayList<Item>();
        private OnItemChooseListener itemClick;
        private int checkMark;
        private int choice = 0;

        public void addItem(Item item) {
            items.add(item);
        }

        public SingleChoiceDialog build() {
            SingleChoiceDialog dialog = new SingleChoiceDialog();
            dialog.builder = this;
            return dialog;
        }

        /**
         * This stores the caller's list itself. A later addItem appends to it.
         */
        public void setItems(List<Item> items) {
            this.items = items;
        }

        public void setItemClick(OnItemChooseListener itemClick) {
            this.itemClick = itemClick;
        }

        public int getCheckMark() {
            return checkMark;
        }

        public void setCheckMark(int icon) {
            this.checkMark = icon;
        }

        public int getChoice() {
            return choice;
        }

        public void setChoice(int choice) {
            this.choice = choice;
        }
    }
}
