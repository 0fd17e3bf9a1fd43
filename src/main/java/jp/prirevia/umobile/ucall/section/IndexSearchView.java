/*
 * Shows a vertical strip of index labels and turns a touch or drag along it into a selection.
 * addIndex appends each IndexInfo to the indexes list and adds an equally weighted label, so list
 * order and child order stay in step. onTouchEvent maps the touch's y position to a slot of that
 * list and hands the chosen IndexInfo to the listener set by setListener.
 */
package jp.prirevia.umobile.ucall.section;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.prirevia.umobile.ucall.R;

public class IndexSearchView extends LinearLayout {
    Context context;
    ArrayList<IndexInfo> indexes;
    OnSelectIndexListener listener;

    public interface OnSelectIndexListener {
        void onSelectIndex(IndexSearchView indexSearchView, IndexInfo info);
    }

    public static class IndexInfo {
        public IndexInfo(String title, int index) {
            this.title = title;
            this.index = index;
        }

        public String title;
        public int index;
    }

    public IndexSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor creates the list before initialize, because addIndex and onTouchEvent
        // use it without a null check.
        indexes = new ArrayList<IndexInfo>();
        initialize(context);
    }

    public IndexSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indexes = new ArrayList<IndexInfo>();
        initialize(context);
    }

    public IndexSearchView(Context context) {
        super(context);
        indexes = new ArrayList<IndexInfo>();
        initialize(context);
    }

    void initialize(Context context) {
        this.context = context;
        this.setOrientation(VERTICAL);

    }

    public void addIndex(IndexInfo info) {
        indexes.add(info);
        TextView text = new TextView(this.getContext());
        text.setText(info.title);

        // The label size is chosen from the view's height at the time of the call. Before the
        // first layout getHeight() returns 0, so labels added then get the smaller bold style.
        if (getHeight() > 310 ){
            text.setTextSize(12);
        }else{
            text.setTextSize(10);
            text.setTypeface(Typeface.DEFAULT_BOLD);
        }
        text.setTextColor(ContextCompat.getColor(context, R.color.index_search_text));
        text.setBackgroundColor(Color.TRANSPARENT);
        // Weight 1 on every label shares the height equally among them, which matches the equal
        // slots that onTouchEvent computes.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        text.setLayoutParams(lp);
        addView(text);
    }

    public void setListener(OnSelectIndexListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // (action | ACTION_MOVE) == ACTION_MOVE holds only for the values 0 and 2, so together
        // this accepts DOWN and MOVE. With no indexes, nothing is selected.
        if (indexes.size() > 0 && (action == MotionEvent.ACTION_DOWN || (action | MotionEvent.ACTION_MOVE) == MotionEvent.ACTION_MOVE)) {
            int height = getHeight();
            int row = (int) ev.getY();
            if (row < 0) row = 0;
            // The height is cut into one slot per index, and anything past the last index is
            // clamped onto it. Example: height 300 with 5 indexes gives 60 px per slot, and
            // y = 260 gives index 4.
            float heightPerRow = height / (float) indexes.size();

            int index = (int) (row / heightPerRow);
            if (index >= indexes.size()) index = indexes.size() - 1;
            if (listener != null) listener.onSelectIndex(this, indexes.get(index));
        }
        // Consuming every event, DOWN included, keeps the following MOVE events coming to this
        // view during a drag.
        return true;
    }

}
