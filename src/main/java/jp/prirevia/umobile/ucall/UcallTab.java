/*
 * Builds a horizontal tab bar. addItem appends equal-width tab buttons into a LinearLayout, and a
 * single indicator view behind them slides to the selected tab. A tap goes through onClick, which
 * animates the indicator, cross-fades the old and new tabs' icons and titles, updates
 * selectedIndex and then notifies the listener with the new and previous indices. onLayout
 * computes each tab's size and posts updateIndicatorLayout, which sizes and places the indicator
 * and only then marks the view initialized; before that, moveIndicator does nothing. Items must be
 * added before the first layout, because the first addItem creates the handler and the indicator
 * that onLayout uses.
 */
package jp.prirevia.umobile.ucall;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.prirevia.umobile.ucall.util.Utils;

public class UcallTab extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
	private static final int SELECTION_DELAY = 250;
	private static final int ANIMATION_DURATION = 200;
	/**
	 * Short aliases used for the container's layout params.
	 */
	private static final int LAYOUT_MP = LayoutParams.MATCH_PARENT;
	private static final int LAYOUT_WC = LayoutParams.WRAP_CONTENT;

	public interface OnTabSelectedListener {
	    public void onTabSelected(int current, int previous);
	}

    /**
     * Each tab inflates tab_item, which holds overlapping normal and selected copies of the title
     * and icon. Selection cross-fades their alpha instead of swapping images.
     */
    public class UcallTabItem {
        public int title;
        public int icon;
        public int selectedIcon;
        Context context;
        View view;
        TextView textView;
        TextView selectedTextView;
        ImageView imageView;
        ImageView selectedImageView;
        Button button;

    	
    	public UcallTabItem(Context context, int title, int icon, int selectedIcon, int i) {
            this.context = context;
    		this.title = title;
    		this.icon = icon;
    		this.selectedIcon = selectedIcon;
            view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);     
            // Zero width with weight 1 makes the tabs share the container width equally, which
            // matches itemWidth = width / count in onLayout.
            view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            
            textView = (TextView) view.findViewById(R.id.title);
            textView.setText(title);
            
            selectedTextView = (TextView) view.findViewById(R.id.titleSelected);
            selectedTextView.setText(title);
            
            imageView = (ImageView) view.findViewById(R.id.icon);
            imageView.setImageResource(icon);
            
            selectedImageView = (ImageView) view.findViewById(R.id.iconSelected);
            selectedImageView.setImageResource(selectedIcon);
            
            button = (Button) view.findViewById(R.id.button);
	        button.setOnClickListener(UcallTab.this);
	        button.setOnTouchListener(UcallTab.this);
            // The tag is the tab's position in items, and onClick reads it back as an Integer.
            button.setTag(i);
    	}
    	
    	public void selected() {
			// Each start alpha is forced first, so the fade runs over the full range whatever
			// state the view was in.
			imageView.setAlpha(1.0f);
			imageView.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
            selectedImageView.setAlpha(0.0f);
            selectedImageView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();

            textView.setAlpha(1.0f);
            textView.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
            selectedTextView.setAlpha(0.0f);
            selectedTextView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
    	}
    	
    	public void unselected() {
            imageView.setAlpha(0.0f);
            imageView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
            selectedImageView.setAlpha(1.0f);
            selectedImageView.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
            
            textView.setAlpha(0.0f);
            textView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
            selectedTextView.setAlpha(1.0f);
            selectedTextView.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
    	}
    	
    	public View getView() {
    		return view;
    	}
    }
	
	/**
	 * marginPx is the horizontal inset given to both the container and the indicator, and onLayout
	 * subtracts it twice from the width.
	 */
	int marginDp, marginPx;
	/**
	 * Set true only by updateIndicatorLayout; until then, moveIndicator skips the animation.
	 */
	boolean isViewInitialized;
	int itemHeight, itemWidth;
	final ArrayList<UcallTabItem> items = new ArrayList<UcallTabItem>();
	OnTabSelectedListener listener;
	LinearLayout tabItemsContainer;
	View indicator;
	Handler handler;
	Runnable indicatorLayoutRunnable;
	/**
	 * Starts at 0, so the first tab is selected by default.
	 */
	int selectedIndex;
	

	public UcallTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMargin(context);
	}

	public UcallTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMargin(context);
	}

	public UcallTab(Context context) {
		super(context);
		initMargin(context);
	}
	
	void initMargin(Context context){
		marginDp = 4;
		// marginPx is Utils' pixel conversion of 4 dp for this context.
		marginPx = (int) Utils.convertDpToPixel(marginDp, context);
	}
	
    @Override
    public void onClick(View v) {
        int i = (Integer) v.getTag();
        // moveIndicator uses selectedIndex as the starting position, so it must run before
        // selectedIndex is updated below.
        moveIndicator(i);
        tabBackgroundMove(i);
        
        int old = selectedIndex;
        selectedIndex = i;
        // Tapping the already selected tab skips unselected(), so that tab only replays its
        // selected fade; the listener is still called, with equal indices.
        if(i!=old) {
            items.get(old).unselected();
        }
        if(listener!=null) {
            listener.onTabSelected(i,old);
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the button's click still fires.
        return false;
    }
    
    public void moveIndicator(int i) {
    	if (isViewInitialized) {
			// Example: with itemWidth 200, moving from tab 0 to tab 2 animates x from 0 to 400.
			int fx = itemWidth * selectedIndex;
			int tx = itemWidth * i;
			int y = indicator.getTop();
			
			TranslateAnimation animation = new TranslateAnimation(fx, tx, y, y);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setDuration(ANIMATION_DURATION);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			// The translationX set by updateIndicatorLayout is cleared so the animation's absolute
			// offsets are not added on top of it; setFillAfter keeps the indicator at tx after the
			// animation ends.
			indicator.setTranslationX(0);
			indicator.startAnimation(animation);
		
			// This sits inside the initialized check, so a tab selected before the first layout
			// does not fade here; onLayout calls selected() for selectedIndex instead.
			UcallTabItem item = items.get(i);
            item.selected();
		}
    }
    
    public void tabBackgroundMove(int i) {
    }
       
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
    
    /**
     * Going through onClick fires the listener just as a user tap would; an out-of-range index
     * throws from items.get.
     */
    public void selectTab(int index) {
        UcallTabItem item = items.get(index);  
        onClick(item.button);
    }
    
    public UcallTabItem addItem(int title, int icon, int selectedIcon) {
    	// Setup happens on the first add only. The indicator is added before the container, so the
    	// FrameLayout draws it underneath the tab buttons.
    	if (items.size()==0) {
	    	handler = new Handler();
	
			indicatorLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					updateIndicatorLayout();
				}
			};
			
			indicator = new View(getContext());
			indicator.setBackgroundResource(R.drawable.tab_selected_bg);
			// It stays hidden until updateIndicatorLayout gives it a size.
			indicator.setVisibility(GONE);
			addView(indicator);
	
			tabItemsContainer = new LinearLayout(getContext());
			LayoutParams lp = new LayoutParams(LAYOUT_MP, LAYOUT_MP);
		    lp.gravity = Gravity.START|Gravity.TOP;
			lp.setMargins(marginPx, 0, marginPx, 0);
			tabItemsContainer.setLayoutParams(lp);
			addView(tabItemsContainer);
    	}
    	
        UcallTabItem item = new UcallTabItem(getContext(), title, icon, selectedIcon, items.size());
        items.add(item);
        tabItemsContainer.addView(item.getView());
        return item;
    }
    
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	if(changed && items.size()>0) {
    		// Example: 1080 px wide with marginPx 8 and 4 tabs gives width 1064 and itemWidth 266.
    		int width = right - left - 2*marginPx;
    		int height = bottom - top;
    		
    		itemWidth = width / items.size();
    		itemHeight = height;
    		
    		// Posted so the indicator's layout params change after this layout pass finishes.
    		handler.post(indicatorLayoutRunnable);
    		
    		if(items.size()>0) {
    			UcallTabItem item = items.get(selectedIndex);
            	item.selected();
            }
    	}
    	super.onLayout(changed, left, top, right, bottom);
    }
    
    void updateIndicatorLayout() {
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		lp.gravity = Gravity.START|Gravity.TOP;
		lp.setMargins(marginPx, 0, marginPx, 0);
		// Given the same margins as the container, the indicator's origin lines up with the first
		// tab, and translationX then shifts it by whole tab widths.
		lp.width = itemWidth;
		lp.height = itemHeight;
		indicator.setLayoutParams(lp);
		
		indicator.setTranslationX(itemWidth * selectedIndex);
		indicator.setVisibility(VISIBLE);
		
		// From now on, moveIndicator animates and onClick slides the indicator.
		isViewInitialized = true;
    }
}
