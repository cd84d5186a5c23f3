package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
    public ScrollingTextView(Context context)
    { 
    	super(context); 
    }

    public ScrollingTextView(Context context, AttributeSet attrs)
    { 
    	super(context, attrs); 
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
    { 
    	super(context, attrs, defStyle); 
    }

    // We always want the marquee to run
    public boolean isFocused()
    { 
    	// TextView runs its marquee only while focused, so reporting focus at all times keeps it
    	// scrolling.
    	return true; 
    }

    // Ignore focus loss so the marquee keeps running
    protected void onFocusChanged(boolean focused, int direction, Rect rect)
    {
    	// Focus loss is not passed on, since TextView would stop the marquee on it.
    	if (focused)
    	{
    		super.onFocusChanged(focused, direction, rect);
    	}
    }

    // Only pass on window focus gain so the animation is not stopped
    public void onWindowFocusChanged(boolean focused)
    {
    	if (focused)
    	{
    		super.onWindowFocusChanged(focused);
    	}
    }
}
