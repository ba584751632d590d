/*
 * Shows the Builder's items as a tappable list under an optional title. The dialog window is
 * placed using the builder's gravity, which defaults to centered. A tap passes the row position
 * and its Item to the builder's callback, then closes the dialog. All state lives in the Builder:
 * build attaches it to a new instance, and onCreateView and onItemClick read it through
 * getBuilder.
 */
package com.yy.androidlib.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.sdk.BaseAdapter;
import com.yy.androidlib.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * It's a dialog for showing context menu
 * 
 */
public class ContextMenuDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_context_menu_dialog_fragment, container, false);
        ListView lvMenu = (ListView) root.findViewById(R.id.lv_menus);
        TextView title = (TextView) root.findViewById(R.id.tv_title);
        // A null title removes the title view entirely rather than leaving an empty line.
        if (getBuilder().getTitle() != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(getBuilder().getTitle());
        } else {
            title.setVisibility(View.GONE);
        }

        BaseAdapter<Item> adapter = new BaseAdapter<Item>() {

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row view is reused, and a new row is inflated only when none is
                // offered.
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_context_menu, parent, false);
                }
                Item item = getItem(position);
                TextView tvItem = (TextView) view.findViewById(R.id.tv_item);
                tvItem.setText(item.getTitle());
                return view;
            }
        };
        // The adapter receives the builder's list itself, not a copy taken here.
        adapter.setItems(getBuilder().items);
        lvMenu.setAdapter(adapter);

        lvMenu.setOnItemClickListener(this);
        // getDialog can be null when the fragment is not shown as a dialog, so gravity is applied
        // only when a window exists.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(getBuilder().gravity);
        }
        return root;
    }

    public Builder getBuilder() {
        return (Builder) builder;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The callback gets the list position, not the value stored by Item.getPosition.
        Item item = (Item) adapterView.getAdapter().getItem(position);
        if (getBuilder().itemClick != null) {
            getBuilder().itemClick.onContextMenuDialogItemClick(position, item);
        }
        // dismissAllowingStateLoss avoids the exception that dismiss raises when the click arrives
        // after the host has saved its state.
        dismissAllowingStateLoss();
    }

    public static class Item {
        private String title;
        private int position;

        public Item(String title) {
            this.title = title;
        }

        public Item(String title, int position) {
            this.title = title;
            this.position = position;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    public static interface OnContextMenuDialogItemClick {
        public void onContextMenuDialogItemClick(int id, Item item);
    }

    public static class Builder extends BaseDialog.Builder {
        /**
         * setItems replaces this reference, so a later addItem appends to the caller's list.
         */
        private List<Item> items = new ArrayList<Item>();
        private OnContextMenuDialogItemClick itemClick;
        private int gravity = Gravity.CENTER;

        public void addItem(Item item) {
            items.add(item);
        }

        public ContextMenuDialog build() {
            ContextMenuDialog dialog = new ContextMenuDialog();
            dialog.builder = this;
            return dialog;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }

        public void setItemClick(OnContextMenuDialogItemClick itemClick) {
            this.itemClick = itemClick;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }
    }
}
