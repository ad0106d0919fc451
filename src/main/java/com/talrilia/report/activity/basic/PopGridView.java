/*
 * Shows a popup window with a title, a grid of image-and-text items and a cancel button at the
 * bottom. The constructor inflates the layout, makes both item taps and the button dismiss the
 * popup, then loads the item list into an inner adapter. Later calls to setGridData reuse that
 * adapter rather than replacing it. A night-mode change recolours the root view, title and button,
 * then passes the flag to the adapter so every visible cell is bound again. Each item map must
 * hold an Integer under "item_image" and a non-null value under "item_text".
 */
package com.talrilia.report.activity.basic;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrilia.report.R;
import com.talrilia.report.util.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网格形式的POP列表
 */
public class PopGridView {
    private Context mContext;
    /**
     * Created once in the constructor and used by the show, dismiss and isShowing methods.
     */
    private PopupWindow mPopWindow;
    private View mRootView;
    private TextView mTextView;
    private GridView mGridView;
    private Button mButton;

    public PopGridView(Context mContext) {
        // With a null list no adapter is attached, so the grid stays empty until setGridData
        // receives a non-null list.
        this(mContext, null);
    }

    public PopGridView(Context mContext, List<HashMap<String, Object>> data) {
        this.mContext = mContext;
        createView();
        setViewClickListener();
        setGridData(data);
    }

    public boolean isShowing() {
        return mPopWindow == null ? false : mPopWindow.isShowing();
    }

    public void dismiss() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopWindow != null) {
            mPopWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    private void createView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.pop_grid, null);
        mTextView = (TextView) mRootView.findViewById(R.id.pop_grid_title);
        mGridView = (GridView) mRootView.findViewById(R.id.pop_grid_gridView);
        mButton = (Button) mRootView.findViewById(R.id.pop_grid_bottom_button);
        // The window spans the full parent width and only takes the height its content needs.
        mPopWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        // A non-null background is set together with outside-touchable, so touches outside the
        // window can dismiss it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
    }

    private void setViewClickListener() {
        // This default listener only dismisses the popup; setOnItemClickListener replaces it
        // entirely.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public View getRootView() {
        return mRootView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public GridView getGridView() {
        return mGridView;
    }

    public Button getButton() {
        return mButton;
    }

    public void setTitle(CharSequence str) {
        mTextView.setText(str);
    }

    /**
     * A null list is ignored. The first non-null list is kept by reference in a new adapter. Any
     * later list is copied into that same list object.
     */
    public void setGridData(List<HashMap<String, Object>> data) {
        if (data != null) {
            PopGridAdapter adapter = (PopGridAdapter) mGridView.getAdapter();
            if (adapter == null) {
                adapter = new PopGridAdapter(mContext, data);
                mGridView.setAdapter(adapter);
            } else {
                adapter.setData(data);
            }
        }
    }

    public void setCancelTitle(CharSequence str) {
        mButton.setText(str);
    }

    /**
     * Replaces the default dismiss-on-tap, so a caller that still wants the popup to close must
     * call dismiss itself.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mGridView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * For example, passing true sets the night background and text colours right away. The grid
     * cells pick up the new colour when the adapter binds them again.
     */
    public void onNightModeChange(boolean isNight) {
        mRootView.setBackgroundColor(ThemeUtils.getColor(mContext, ThemeUtils.COLOR_KEY_APP_BG, isNight));
        mTextView.setTextColor(ThemeUtils.getColor(mContext, ThemeUtils.COLOR_KEY_LISTVIEW_TEXT, isNight));
        mButton.setTextColor(ThemeUtils.getColor(mContext, ThemeUtils.COLOR_KEY_LISTVIEW_TEXT, isNight));
        mButton.setBackgroundResource(ThemeUtils.getDrawableRes(ThemeUtils.IMAGE_KEY_SHARE_CANCEL_BTN, isNight));
        PopGridAdapter adapter = (PopGridAdapter) mGridView.getAdapter();
        if (adapter != null) {
            adapter.onNightModeChange(isNight);
        }
    }

    public class PopGridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<HashMap<String, Object>> mData;
        /**
         * Read only in bindView, so a change shows up only when cells are bound again.
         */
        private boolean isNight = false;

        public PopGridAdapter(Context mContext, List<HashMap<String, Object>> data) {
            mData = data;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids change whenever items are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, R.layout.pop_grid_item);
        }

        public void setData(List<HashMap<String, Object>> data) {
            // Makes sure there is a list to fill. Otherwise, after a null initial list, clear and
            // addAll would throw.
            if (mData == null) {
                mData = new ArrayList<HashMap<String, Object>>();
            }
            // The adapter's own list, passed back after the caller changed it, already holds
            // the items; clearing it first would empty both.
            if (mData != data) {
                mData.clear();
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
            View view;

            // Inflates a new cell only when the grid has no recycled one to reuse.
            if (convertView == null) {
                view = mInflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }
            bindView(position, view);
            return view;
        }

        private void bindView(int position, View view) {
            // The holder is stored in the view's tag, so each inflated cell runs findViewById only
            // once.
            GridItemHolder itemHolder = (GridItemHolder) view.getTag();
            if (itemHolder == null) {
                itemHolder = new GridItemHolder();
                itemHolder.itemImage = (ImageView) view.findViewById(R.id.pop_gird_item_image);
                itemHolder.itemText = (TextView) view.findViewById(R.id.pop_gird_item_text);
                view.setTag(itemHolder);
            }
            Map<String, ?> dataSet = mData.get(position);
            // A null entry leaves the cell as it is and skips colouring and binding.
            if (dataSet == null) {
                return;
            }
            itemHolder.itemText.setTextColor(ThemeUtils.getColor(mContext, ThemeUtils.COLOR_KEY_LISTVIEW_TEXT, isNight));
            // The cast needs an Integer resource id. A missing key gives null, and unboxing it
            // throws a NullPointerException.
            itemHolder.itemImage.setImageResource((Integer) dataSet.get("item_image"));
            itemHolder.itemText.setText(dataSet.get("item_text").toString());
        }

        public void onNightModeChange(boolean isNight) {
            this.isNight = isNight;
            // Calling notifyDataSetChanged makes the grid bind its visible cells again, which
            // applies the new text colour.
            notifyDataSetChanged();
        }

        class GridItemHolder {
            ImageView itemImage;
            TextView itemText;
        }
    }

}
