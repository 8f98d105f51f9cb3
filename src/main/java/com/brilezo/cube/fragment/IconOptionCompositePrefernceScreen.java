/*
 * Renders a preference row with an optional left icon, an optional right image that responds to
 * clicks, a background chosen from XML attributes, and a summary that can turn text into links.
 * The constructor reads every attribute into fields. onCreateView inflates the icon or plain
 * layout, centres the icons when a summary exists, sets up summary linking and attaches a row
 * touch listener. onBindView then applies the background, the icons and the right image's click
 * listener to the bound view.
 */
package com.brilezo.cube.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.Preference;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.androidcube.R;

public class IconOptionCompositePrefernceScreen extends Preference {
	/**
	 * backMode values 1 to 10 choose a built-in background shape, and anything else leaves the
	 * background alone. linkMode comes from summaryautolink: 0 means no linking, 1 means web URLs
	 * only, 4 means nothing, and any other value means every link type.
	 */
	private int backMode=0,linkMode=0;
	private Drawable icon;
	/**
	 * Image for the right-hand view; when it is null that view is hidden but keeps its space.
	 */
	Drawable imageDrawable;
	Drawable backDrawable;
	public IconOptionCompositePrefernceScreen(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public IconOptionCompositePrefernceScreen(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionIconPreference);
		backMode = typedArray.getInt(R.styleable.OptionIconPreference_backgroundmode, 0);
		icon = typedArray.getDrawable(R.styleable.OptionIconPreference_iconleft);
		imageDrawable = typedArray.getDrawable(R.styleable.OptionIconPreference_iconright);
		backDrawable = typedArray.getDrawable(R.styleable.OptionIconPreference_selector);
		linkMode= typedArray.getInt(R.styleable.OptionIconPreference_summaryautolink, 0);
		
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
	public void onBindView(View view) {
		super.onBindView(view);

        RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.widget_frame_rl);
        if(ll!=null){
            // An explicit selector drawable takes precedence, so backMode only matters when
            // selector is unset.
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
        // The icon layout is always inflated when icon is non-null, which lets iconleft be used
        // here without a null check.
        if(icon!=null){
       	 	ImageView imageView = (ImageView) view.findViewById(R.id.iconleft);
         	imageView.setImageDrawable(icon);
         	imageView.setClickable(false);
        }
        
        ImageView iconButton = (ImageView) view.findViewById(R.id.iconright);

        // With no right image the view becomes INVISIBLE rather than GONE, so its space in the
        // layout stays reserved.
        if(iconButton!=null){
           if(imageDrawable!=null){
              		iconButton.setImageDrawable(imageDrawable);
              		// Only a right image that is shown gets the click listener.
              		iconButton.setOnClickListener(new IconCompositeClickListener(this));
              		Log.i("Cube.Prefers", "[onBindView](1)");
           }else{
              		iconButton.setVisibility(View.INVISIBLE);
           }
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
	    LayoutInflater inflater = LayoutInflater.from(getContext());
	    // 维持对无图标的使用方式，选择带图标的布局
	    View view = inflater.inflate(
	    		(icon==null)?R.layout.prefernce_screen:R.layout.prefernce_iconoptionscreen, parent, false);
	    
	    CharSequence summary = getSummary();
		// Centring applies only when a summary is present. The right view must exist in both
		// layouts, because it is dereferenced without a check.
		if(!TextUtils.isEmpty(summary)){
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
		
		// The summary view must exist whenever linkMode is non-zero. For example, linkMode 2 falls
		// through to Linkify.ALL, which links web addresses, email addresses, phone numbers and
		// map addresses.
		if(linkMode!=0){
	        TextView txt=((TextView)view.findViewById(android.R.id.summary));
			if(linkMode==1){
                txt.setAutoLinkMask(Linkify.WEB_URLS);
                // LinkMovementMethod makes the detected links respond to taps; the mask alone only
                // marks them.
                txt.setMovementMethod(LinkMovementMethod.getInstance());
			}else if(linkMode==4){
			}else{
                txt.setAutoLinkMask(Linkify.ALL);
                txt.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
		// The touch listener covers the whole row, not only the right image.
		view.setOnTouchListener(new IconCompositeTouchListener(this));
		return view;
	}

}
