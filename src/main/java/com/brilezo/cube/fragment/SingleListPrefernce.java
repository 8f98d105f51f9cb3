/*
 * Extends ListPreference with the same row styling as the other rows: a background shape or
 * selector, an optional left icon, and centred icons when a summary exists. The chosen entry's
 * label is shown as the summary; it is set on each bind and again when the dialog closes with a
 * positive result. When no value is restored at start, the XML default string is written to an
 * RmsStore under the preference key.
 */
package com.brilezo.cube.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilezo.cube.animation.RmsStore;
import com.telmerex.androidcube.R;

@SuppressLint("NewApi")
public class SingleListPrefernce extends ListPreference{
	private int backMode=0;
	private Drawable icon;
	Drawable imageDrawable;
	Drawable backDrawable;

	/**
	 * This constructor reads no attributes, so icon and both drawables stay null, backMode stays
	 * 0, and the plain layout is used.
	 */
	public SingleListPrefernce(Context context) {
		super(context);
	}
	public SingleListPrefernce(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Only the two-argument constructor reads the custom attributes.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionIconPreference);
		backMode = typedArray.getInt(R.styleable.OptionIconPreference_backgroundmode, 0);
		icon = typedArray.getDrawable(R.styleable.OptionIconPreference_iconleft);
		imageDrawable = typedArray.getDrawable(R.styleable.OptionIconPreference_iconright);
		backDrawable = typedArray.getDrawable(R.styleable.OptionIconPreference_selector);
		typedArray.recycle();
	}
	
	@SuppressLint("NewApi")
	private static void setViewBackground(View v, Drawable d){
		int vsdk=Build.VERSION.SDK_INT;
		if(vsdk>16){
			v.setBackground(d);
		}else{
			v.setBackgroundDrawable(d);
		}
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
        RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.widget_frame_rl);
        if(ll!=null){
            // An explicit selector drawable takes precedence over backMode.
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
        
        // findIndexOfValue returns -1 when the value is null or not among the entry values, which
        // leaves the summary unchanged. For example, entry values a and b with entries Small and
        // Large and value b give index 1, so the summary becomes Large.
        int position = findIndexOfValue(getValue());
        if (position >= 0) {
        	CharSequence text= getEntries()[position];
        	// setSummary keeps the label for later binds, and setText puts it into the view being
        	// bound right now.
        	setSummary(text);
	   		 TextView summaryTv = (TextView) view.findViewById(android.R.id.summary);
	   		 summaryTv.setText(text);
        }
        
        // The icon view is used only when an icon is set, so a layout without iconleft
        // works when there is no icon.
        ImageView imageView = (ImageView) view.findViewById(R.id.iconleft);
        if(icon!=null){
	         imageView.setImageDrawable(icon);
	         imageView.setClickable(false);
        }
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
	    LayoutInflater inflater = LayoutInflater.from(getContext());
	    // 维持对无图标的使用方式，选择带图标的布局
	    View view = inflater.inflate(
	    		(icon==null)?R.layout.prefernce_screen:R.layout.prefernce_iconoptionscreen, parent, false);
	    
	    CharSequence summary = getSummary();
		if(!TextUtils.isEmpty(summary)){
			// The right view must exist in both layouts whenever a summary is set, because it is
			// dereferenced without a check.
			ViewGroup.LayoutParams rightParams=((ImageView) view.findViewById(R.id.iconright)).getLayoutParams();
			if(rightParams instanceof RelativeLayout.LayoutParams){
				RelativeLayout.LayoutParams rightRelativeParams=(RelativeLayout.LayoutParams)rightParams;
				rightRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			}
			
			if(icon!=null){
				ViewGroup.LayoutParams leftParams=((ImageView) view.findViewById(R.id.iconleft)).getLayoutParams();
				if(leftParams instanceof RelativeLayout.LayoutParams){
					RelativeLayout.LayoutParams leftRelativeParams=(RelativeLayout.LayoutParams)leftParams;
					leftRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
				}
			}
		}
		// The touch listener covers the whole row.
		view.setOnTouchListener(new SingleListTouchListener(this));
		return view;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// By the time this runs, super has stored the picked value on a positive result, so
		// getValue returns the new choice.
		if(positiveResult){
			String value=getValue();
        	Log.d("Cube.Set", "save data  key:"+getKey()+",value "+value);
        	// An empty value, or one not among the entry values, leaves the old summary in place.
        	if(!TextUtils.isEmpty(value)){
	        	int index=findIndexOfValue(getValue());
	        	if(index>=0){
		        	setSummary(getEntries()[index]);
	        	}
        	}
		}
	}
	
	@Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    	super.onSetInitialValue(restoreValue, defaultValue);
    	// The XML default is copied to the store only when nothing is restored; defaultValue must
    	// then be a String, or the cast throws ClassCastException.
    	if (!restoreValue) {
    		RmsStore store = new RmsStore(getContext(), "cube@set_prefernce"); 
    		store.putString(getKey(), (String) defaultValue);
            store.clear();
        }
    }
}
