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

/**
 * A navigation-style row with an optional icon and right-hand image. Its title can be a format
 * string filled in by setTitleArg.
 */
public class IconOptionPrefernceScreen extends Preference {
	private int backMode=0;
	private Drawable icon;
	/**
	 * This is set in onCreateView. setTitleArg stores the argument for the next bind and, once a
	 * view exists, also posts an update.
	 */
	View rootView;
	private String titleArg;
	
	Drawable imageDrawable;
	Drawable backDrawable;

	public IconOptionPrefernceScreen(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public IconOptionPrefernceScreen(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionIconPreference);
		backMode = typedArray.getInt(7, 0);
		icon = typedArray.getDrawable(0);
		imageDrawable = typedArray.getDrawable(1);
		backDrawable = typedArray.getDrawable(2);
		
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
		// A null or empty argument is ignored, so a title argument, once given, cannot be cleared
		// through this method.
		if(TextUtils.isEmpty(s)) return ;
		if(rootView==null){
			this.titleArg=s;
		}else{
			this.titleArg=s;
	    	final String s1=s;
	    	// The update goes through the main looper, so this method may be called from any
	    	// thread.
	    	new Handler(Looper.getMainLooper()).post(new IconScreenTitleUpdater(this,s1));
		}
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);

        RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.widget_frame_rl);
        if(ll!=null){
            if(backDrawable!=null){
	           	 setViewBackground(ll,backDrawable);
            }else if(backMode==1){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(2130837574));
            }else if(backMode==2){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(2130837572));
            }else if(backMode==3){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(2130837570));
            }else if(backMode==4){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(2130837566));
            }else if(backMode==5){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(2130837567));
            }else if(backMode==6){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(2130837571));
            }else if(backMode==7){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(2130837569));
            }else if(backMode==8){
	           	 setViewBackground(ll,getContext().getResources().getDrawable(2130837568));
            }else if(backMode==9){
            	 setViewBackground(ll,getContext().getResources().getDrawable(2130837575));
            }else if(backMode==10){
            	 setViewBackground(ll,getContext().getResources().getDrawable(2130837573));
            }
        }
        if(icon!=null){
       	 ImageView imageView = (ImageView) view.findViewById(R.id.iconleft);
         imageView.setImageDrawable(icon);
         imageView.setClickable(false);
        }
        ImageView iconButton = (ImageView) view.findViewById(R.id.iconright);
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
			   tv.setText(String.format(getTitle().toString(), titleArg));
		   }
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
	    LayoutInflater inflater = LayoutInflater.from(getContext());
	    // 维持对无图标的使用方式，选择带图标的布局
	    View view = inflater.inflate(
	    		(icon==null)?2130903055:2130903054, parent, false);
	    rootView=view;
	    
	    CharSequence summary = getSummary();
		if(!TextUtils.isEmpty(summary)){
			ViewGroup.LayoutParams layoutparams=((ImageView) view.findViewById(R.id.iconright)).getLayoutParams();
			if(layoutparams instanceof RelativeLayout.LayoutParams){
				RelativeLayout.LayoutParams layoutparams2=(RelativeLayout.LayoutParams)layoutparams;
				layoutparams2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			}
			
			if(icon!=null){
				ViewGroup.LayoutParams layoutparams1=((ImageView) view.findViewById(R.id.iconleft)).getLayoutParams();
				if(layoutparams1 instanceof RelativeLayout.LayoutParams){
					RelativeLayout.LayoutParams layoutparams3=(RelativeLayout.LayoutParams)layoutparams1;
					layoutparams3.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
				}
			}
			
		    // With a summary but no image, the value view is shrunk to 1x1 px with no side
		    // margins, so it takes almost no width next to the text.
		    if(imageDrawable==null){
		    	    ImageView valueView=(ImageView) view.findViewById(R.id.iconright);
		    	    ViewGroup.LayoutParams lp=valueView.getLayoutParams();
			        if(lp instanceof RelativeLayout.LayoutParams){
			        	 RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)lp;
			             rlp.setMargins(0, rlp.topMargin, 0, rlp.bottomMargin);
			             rlp.width=1;
			             rlp.height=1;
			             valueView.setLayoutParams(rlp);
			        }
		    }
		}
		
		view.setOnTouchListener(new IconScreenTouchListener(this));
		return view;
	}
}
