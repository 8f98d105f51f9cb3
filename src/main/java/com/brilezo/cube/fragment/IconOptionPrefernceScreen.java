/*
 * Renders a navigation-style preference row with an optional left icon, an optional clickable
 * right image and a background from XML attributes, plus a title that can be filled from a runtime
 * argument. onCreateView inflates the layout, remembers it in rootView, adjusts icon placement and
 * attaches a touch listener. onBindView applies the background and icons, then formats the title
 * with titleArg. setTitleArg may be called before or after the view exists: a non-empty argument
 * is always kept for the next bind, and once rootView is set an update is also posted to the main
 * thread.
 */
package com.brilezo.cube.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.androidcube.R;

public class IconOptionPrefernceScreen extends Preference {
	private int backMode=0;
	private Drawable icon;
	/**
	 * This is set in onCreateView. setTitleArg stores the argument for the next bind and, once a
	 * view exists, also posts an update.
	 */
	View rootView;
	/**
	 * Argument for the title format. It stays set across binds and is never cleared, because
	 * setTitleArg ignores empty values.
	 */
	private String titleArg;
	
	/**
	 * Right-hand image; when it is null and a summary exists, onCreateView shrinks the right view
	 * to almost nothing.
	 */
	Drawable imageDrawable;
	Drawable backDrawable;

	public IconOptionPrefernceScreen(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public IconOptionPrefernceScreen(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
	
	public final void setTitleArg(String s){
		// Null or empty input leaves the previous argument in place.
		if(TextUtils.isEmpty(s)) return ;
		if(rootView==null){
			this.titleArg=s;
		}else{
			this.titleArg=s;
	    	// Posting to the main looper lets callers on any thread request the update, because
	    	// views must be touched on the main thread.
	    	new Handler(Looper.getMainLooper()).post(new IconScreenTitleUpdater(this,s));
		}
	}

	@Override
	public void onBindView(View view) {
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
        if(icon!=null){
       	 ImageView imageView = (ImageView) view.findViewById(R.id.iconleft);
         imageView.setImageDrawable(icon);
         imageView.setClickable(false);
        }
        ImageView iconButton = (ImageView) view.findViewById(R.id.iconright);
        // With no right image the view becomes INVISIBLE, keeping its space, and gets no click
        // listener.
        if(iconButton!=null){
           if(imageDrawable!=null){
              		iconButton.setImageDrawable(imageDrawable);
              		iconButton.setOnClickListener(new IconScreenClickListener(this));
           }else{
              		iconButton.setVisibility(View.INVISIBLE);
           }
           
		   // The title is used as a format string. For example, title "Level %s" with argument "3"
		   // shows "Level 3". This step runs only when iconright exists.
		   if(titleArg!=null){
			   TextView tv=(TextView)view.findViewById(android.R.id.title);
			   // getTitle must be non-null here. String.format ignores extra arguments, so a title
			   // without %s shows unchanged, while a conversion such as %d throws
			   // IllegalFormatConversionException because the argument is a String.
			   tv.setText(String.format(getTitle().toString(), titleArg));
		   }
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
	    LayoutInflater inflater = LayoutInflater.from(getContext());
	    // 维持对无图标的使用方式，选择带图标的布局
	    View view = inflater.inflate(
	    		(icon==null)?R.layout.prefernce_screen:R.layout.prefernce_iconoptionscreen, parent, false);
	    // Remembered here so setTitleArg can tell that a view has been created.
	    rootView=view;
	    
	    CharSequence summary = getSummary();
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
			
		    // With a summary but no right image, the right view is shrunk to 1 by 1 pixel with no
		    // side margins, so it takes almost no width.
		    if(imageDrawable==null){
		    	    ImageView valueView=(ImageView) view.findViewById(R.id.iconright);
		    	    ViewGroup.LayoutParams lp=valueView.getLayoutParams();
			        if(lp instanceof RelativeLayout.LayoutParams){
			        	 RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)lp;
			             rlp.setMargins(0, rlp.topMargin, 0, rlp.bottomMargin);
			             rlp.width=1;
			             rlp.height=1;
			             // Reassigning the parameters makes the view request a new layout with the
			             // changed size.
			             valueView.setLayoutParams(rlp);
			        }
		    }
		}
		
		// The touch listener covers the whole row.
		view.setOnTouchListener(new IconScreenTouchListener(this));
		return view;
	}
}
