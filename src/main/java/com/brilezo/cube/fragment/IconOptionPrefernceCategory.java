/*
 * Renders a preference category header with an optional icon, a configurable line, a background
 * shape and an extra top margin, all read from XML attributes. onCreateView always inflates the
 * same layout and applies the margin once per created view. onBindView applies the background, the
 * line style and the icon each time the view is bound.
 */
package com.brilezo.cube.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmerex.androidcube.R;

@TargetApi(16)
public class IconOptionPrefernceCategory extends PreferenceCategory{
	/**
	 * topMode comes from linetype: 0 leaves the line view as laid out, 1 hides it with GONE so it
	 * takes no space, and 2 and 3 paint it gray or green. backMode values 1 to 10 choose a
	 * background shape, and other values change nothing.
	 */
	private int topMode=0,backMode=0;
	private Drawable icon;
	/**
	 * Top margin in pixels. It is -1 when the attribute is absent, and only values above zero are
	 * applied.
	 */
	private int marginTop;
	public IconOptionPrefernceCategory(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconOptionPrefernceCategory(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconCategoryPreference);
		topMode = typedArray.getInt(R.styleable.IconCategoryPreference_linetype, 0);
		backMode = typedArray.getInt(R.styleable.IconCategoryPreference_parentbackgroundmode, 0);
		marginTop = typedArray.getDimensionPixelSize(R.styleable.IconCategoryPreference_margintop,-1);
		icon = typedArray.getDrawable(R.styleable.IconCategoryPreference_icon);
		typedArray.recycle();
	}

	/**
	 * From SDK 17 upward this uses setBackground, otherwise setBackgroundDrawable.
	 */
	private static void setViewBackground(View v, Drawable d){
		int vsdk=Build.VERSION.SDK_INT;
		if(vsdk>16){
			v.setBackground(d);
		}else{
			v.setBackgroundDrawable(d);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onBindView(View view) {
		super.onBindView(view);

        RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.widget_frame_rl);
        if(ll!=null){
            // Unlike the other rows there is no selector override here, so backMode alone picks
            // the background.
            if(backMode==1){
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
        // For topMode 1 to 3 this view is used without a null check. The layout must therefore
        // contain line.
        RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.line);
        if(topMode==0){
            
        }else if(topMode==1){
	           // The background is cleared as well, so the line stays empty even if the view is
	           // made visible again later.
	           setViewBackground(imageLayout,null);
	           imageLayout.setVisibility(View.GONE);
        }else if(topMode==2){
	           setViewBackground(imageLayout,getContext().getResources().getDrawable(R.drawable.line_gray));
        }else if(topMode==3){
	           setViewBackground(imageLayout,getContext().getResources().getDrawable(R.drawable.line_green));
        }
        
        // icon must exist in both branches. Without an icon it is made INVISIBLE, so
        // its space stays reserved.
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        if(icon!=null){
	         imageView.setImageDrawable(icon);
	         imageView.setClickable(false);
        }else{
        	 // INVISIBLE rather than GONE keeps the header text where it would be with an icon.
        	 imageView.setVisibility(View.INVISIBLE);
        }
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
	    LayoutInflater inflater = LayoutInflater.from(getContext());
	    View view = inflater.inflate(
	    		R.layout.prefernce_iconcategory, parent, false);
	    // Any failure here, such as a missing r2 or parameters that are not
	    // RelativeLayout.LayoutParams, is printed and skipped, so the view is still returned
	    // without the margin.
	    try{
		    if(marginTop>0){
		    	RelativeLayout rl=(RelativeLayout)view.findViewById(R.id.r2);
		    	// Only the top margin changes and the other three keep their layout values. For
		    	// example, a margintop of 12dp at a density of 2 becomes 24 pixels.
		    	RelativeLayout.LayoutParams mc=(RelativeLayout.LayoutParams)rl.getLayoutParams();
		    	mc.setMargins(mc.leftMargin, marginTop, mc.rightMargin, mc.bottomMargin);
		    	// Setting the parameters again makes the view pick up the changed margin.
		    	rl.setLayoutParams(mc);
		    }
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    
		return view;
	}
}
