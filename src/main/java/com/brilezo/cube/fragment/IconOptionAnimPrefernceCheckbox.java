/*
 * Renders a preference row whose right-hand check view shows one of two AnimationDrawables, one
 * for checked and one for unchecked, with an optional left icon and a background picked from XML
 * attributes. The checked flag is kept in an RmsStore opened under "cube@set_prefernce" and keyed
 * by the preference key. isChecked reads it and falls back to the defcheckvalue attribute, while
 * toggleChecked, onSaveInstanceState and onSetInitialValue write it. onCreateView picks the layout
 * by whether an icon is set and attaches a touch listener. onBindView then fills that layout and
 * gives the check view a pre-draw listener and a click listener, both built from this preference.
 */
package com.brilezo.cube.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilezo.cube.animation.RmsStore;
import com.telmerex.androidcube.R;

// 双模式选择框，带icon，选中后用动画，
public class IconOptionAnimPrefernceCheckbox extends Preference {
	/**
	 * Check view found in the most recently bound layout; it is reassigned on every onBindView
	 * call.
	 */
	private ImageView checkView;
	/**
	 * Fallback for isChecked when the store has no value under the key; it comes from
	 * defcheckvalue and is false when that attribute is absent.
	 */
	private boolean defaultChecked;
	
	/**
	 * Background shape selector: values 1 to 10 pick a built-in drawable in onBindView, and 0 or
	 * any other value leaves the background as the layout sets it. It is ignored when backDrawable
	 * is set.
	 */
	private int backMode=0;
	private Drawable icon;
	
	/**
	 * Drawn on the check view for the checked state, and started by toggleChecked when the state
	 * becomes true; uncheckedAnim serves the false state the same way.
	 */
	AnimationDrawable checkedAnim;
	AnimationDrawable uncheckedAnim;
	/**
	 * Optional background from the selector attribute; when it is non-null it takes precedence
	 * over backMode.
	 */
	Drawable backDrawable;
	public IconOptionAnimPrefernceCheckbox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconOptionAnimPrefernceCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionIconPreference);
		backMode = typedArray.getInt(R.styleable.OptionIconPreference_backgroundmode, 0);
		defaultChecked = typedArray.getBoolean(R.styleable.OptionIconPreference_defcheckvalue, false);
		icon = typedArray.getDrawable(R.styleable.OptionIconPreference_iconleft);
		
		// getDrawable returns null when the attribute is absent, and a drawable of any other type
		// fails this cast with ClassCastException at construction.
		checkedAnim = (AnimationDrawable) typedArray.getDrawable(R.styleable.OptionIconPreference_animchecked);
		uncheckedAnim = (AnimationDrawable) typedArray.getDrawable(R.styleable.OptionIconPreference_animunchecked);
		backDrawable = typedArray.getDrawable(R.styleable.OptionIconPreference_selector);
		Log.i("Cube.Prefers", "checkbox "+"mBackMode = "+backMode+", mDefcheck: "+defaultChecked);
		// Recycling hands the array back, so every value is copied into fields before this call.
		typedArray.recycle();
	}
	
	/**
	 * From SDK 17 upward this uses setBackground, and on 16 and below it falls back to
	 * setBackgroundDrawable. Passing null clears the background.
	 */
	@SuppressLint("NewApi") static void setViewBackground(View v, Drawable d){
		int vsdk=Build.VERSION.SDK_INT;
		if(vsdk>16){
			v.setBackground(d);
		}else{
			v.setBackgroundDrawable(d);
		}
	}
	
	// flips the stored state, notifies the change listener and plays the matching animation
	static void toggleChecked(IconOptionAnimPrefernceCheckbox checkbox, View view) {
		// The new state is the negation of what the store holds now, so a missing value starts
		// from defaultChecked. For example, with defcheckvalue false the first toggle stores true.
		boolean checked = !checkbox.isChecked();
		RmsStore store = new RmsStore(checkbox.getContext(), "cube@set_prefernce");
		store.putBoolean(checkbox.getKey(), checked);
		store.clear();
		// The change listener is told only after the new value has been written, and its return
		// value is ignored, so it cannot veto the change.
		if (checkbox.getOnPreferenceChangeListener() != null) {
			checkbox.getOnPreferenceChangeListener().onPreferenceChange(checkbox, checked);
		}
		// The animation for the new state replaces whatever background the passed view had.
		AnimationDrawable anim = checked ? checkbox.checkedAnim : checkbox.uncheckedAnim;
		setViewBackground(view, anim);
		// Both animations are stopped before the chosen one starts, so the other is not left
		// running and the chosen one begins again from its first frame.
		checkbox.uncheckedAnim.stop();
		checkbox.checkedAnim.stop();
		anim.start();
	}
	
	/**
	 * Reads the flag from the store on every call instead of caching it, so the result reflects
	 * the latest write by toggleChecked or onSetInitialValue.
	 */
	protected final boolean isChecked() {
		RmsStore store = new RmsStore(getContext(), "cube@set_prefernce"); 
        boolean state = store.getBoolean(getKey(), defaultChecked);
        store.clear();
		return state;
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);

        // The background frame is optional; a layout without widget_frame_rl keeps its own
        // background.
        RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.widget_frame_rl);
        if(ll!=null){
            if(backDrawable!=null){
	           	 setViewBackground(ll,backDrawable);
	            }else if(backMode==1){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(R.drawable.white_round_top));
	            }else if(backMode==2){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(R.drawable.white_round_bottom));
	            }else if(backMode==3){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(R.drawable.white_round));
	            }else if(backMode==4){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(R.drawable.white_rect));
	            }else if(backMode==5){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(R.drawable.white_rect_border));
	            }else if(backMode==6){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(R.drawable.white_round_board));
	            }else if(backMode==7){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(R.drawable.white_rect_border_notop));
	            }else if(backMode==8){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(R.drawable.white_rect_border_nobottom));
	            }else if(backMode==9){
	            	 setViewBackground(ll,getContext().getResources().getDrawable(R.drawable.white_round_top_board));
	            }else if(backMode==10){
	            	 setViewBackground(ll,getContext().getResources().getDrawable(R.drawable.white_round_bottom_board));
	            }
        }
        // The icon layout is always inflated when icon is non-null, which is why iconleft can be
        // used here without a null check.
        if(icon!=null){
       	 	ImageView imageView = (ImageView) view.findViewById(R.id.iconleft);
         	imageView.setImageDrawable(icon);
         	imageView.setClickable(false);
        }
        checkView = (ImageView) view.findViewById(R.id.iconright);
        if(checkView!=null){
            // Only the drawable matching the stored state is set, and it is not started here, so a
            // rebind shows it without playing it.
            if (isChecked()) {
                if(checkedAnim!=null){
               	 	setViewBackground(checkView,checkedAnim);
                }
            }else{
                if(uncheckedAnim!=null){
               	 	setViewBackground(checkView,uncheckedAnim);
                }
            }
            
            ViewTreeObserver obs=checkView.getViewTreeObserver();
            // Each listener gets a reference to this preference, so it can reach the stored state
            // and both animations.
            obs.addOnPreDrawListener(new IconCheckboxPreDrawListener(this));
         	
         	checkView.setOnClickListener(new IconCheckboxClickListener(this));
        }
	}

	@Override
	protected void onClick() {
		super.onClick();
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
	    LayoutInflater inflater = LayoutInflater.from(getContext());
	    // \u7ef4\u6301\u5bf9\u65e0\u56fe\u6807\u7684\u4f7f\u7528\u65b9\u5f0f\uff0c\u9009\u62e9\u5e26\u56fe\u6807\u7684\u5e03\u5c40
	    View rootView = inflater.inflate(
	    		(icon==null)?R.layout.prefernce_animation_checkbox:R.layout.prefernce_iconanimation_checkbox, parent, false);
	    
	    // When a summary is shown, both icons get CENTER_VERTICAL, so they sit centred in the
	    // row's height instead of where the layout alone puts them.
	    CharSequence summary = getSummary();
		if(!TextUtils.isEmpty(summary)){
			// Both layouts must contain iconright, and iconleft when an icon is set.
			// Otherwise a non-empty summary throws NullPointerException here.
			ViewGroup.LayoutParams rightParams=((ImageView) rootView.findViewById(R.id.iconright)).getLayoutParams();
			if(rightParams instanceof RelativeLayout.LayoutParams){
				RelativeLayout.LayoutParams rightRelativeParams=(RelativeLayout.LayoutParams)rightParams;
				rightRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			}
			
			if(icon!=null){
				ViewGroup.LayoutParams leftParams=((ImageView) rootView.findViewById(R.id.iconleft)).getLayoutParams();
				if(leftParams instanceof RelativeLayout.LayoutParams){
					RelativeLayout.LayoutParams leftRelativeParams=(RelativeLayout.LayoutParams)leftParams;
					leftRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
				}
			}
		}
		// The touch listener covers the whole row, not just the check view.
		rootView.setOnTouchListener(new IconCheckboxTouchListener(this));
		return rootView;
	}

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcel = super.onSaveInstanceState();
		// Writes the stored value back under the same key. The framework parcel is returned
		// untouched, so the check state does not travel in it.
		RmsStore store = new RmsStore(getContext(), "cube@set_prefernce"); 
        boolean state = isChecked();
		store.putBoolean(getKey(), state);
        store.clear();
        return parcel;
    }
    
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    	super.onSetInitialValue(restoreValue, defaultValue);
    	// When no persisted value is being restored, the XML default is written to the store;
    	// defaultValue must then be a Boolean, or the cast throws ClassCastException.
    	if (!restoreValue) {
    		RmsStore store = new RmsStore(getContext(), "cube@set_prefernce"); 
            store.putBoolean(getKey(), (Boolean) defaultValue);
            store.clear();
        }
    }
}
