/*
 * Shows the app's home screen: a grid of buttons over a background image, where each tap opens the
 * activity named at that position in a string-array resource. onCreate sets things up in order:
 * action bar, texture-size probe, a downsampled background bitmap, grid and adapter, root view,
 * then app initialisation. The adapter created there is refreshed in onResume and cleaned up in
 * onDestroy, and onDestroy also drops the bitmap. Lifecycle callbacks forward to
 * ActivityLifecycleHelper.
 */
package com.mivorio.dev378700.app462095;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Serves as the grid's click listener and, as a ClassListProvider, exposes the same class-name
 * array that onItemClick launches from.
 */
public class Dashboard_000 extends SherlockActivity implements AdapterView.OnItemClickListener, ClassListProvider {

	/**
	 * Theme id for the action bar, where -1 means not yet resolved. onCreate fills it from
	 * ActionBarHelper.getThemeId only in that case, and onStart reuses it.
	 */
	int actionBarMode = -1;

	/**
	 * Selects the action bar setup in onCreate and onStart: true gives the titled bar with the
	 * home button disabled, false the themed grid bar.
	 */
	private boolean isHomeMode = true;
	private boolean showRootView = true;
	private boolean showShareMenu = true;

	private ImageView backgroundImageView;
	private ButtonGridAdapter gridAdapter = null;
	private static ThemeHelper resourceLookup = new ThemeHelper();
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing dashboard in the task forward and finishes the
	 * activities above it, rather than stacking a second copy.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, Dashboard_000.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public String[] getClassNamesArray(Context context) {
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}

	public int getClassNamesArrayResId() {
		return R.array.activity_000_classes;
	}
	
	@Override
	public void onBackPressed() {
		// The helper runs before super, because super finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set our main content view
        setContentView(R.layout.dashboard_000_layout);

        if (android.os.Build.VERSION.SDK_INT <= 10) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	if (isHomeMode) {
                ActionBarHelper.setHomeOptions(actionBar, true, false);
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
                actionBar.setHomeButtonEnabled(false);
            } else {
                if (actionBarMode == -1) {
                    actionBarMode = ActionBarHelper.getThemeId(this);
            	}
                ActionBarHelper.setupActionBar(actionBar, false, resourceLookup.getResourceId(this, "button_grid"));
                ActionBarHelper.applyTheme(this, actionBar, actionBarMode);
            }
        }

        // Determine the maximum texture size (canvas.getMaximumBitmapWidth and Height).
        backgroundImageView = (ImageView)findViewById(R.id.background_image);
        if (backgroundImageView != null) {
            if (android.os.Build.VERSION.SDK_INT >= 14) {
            	// The probed sizes live in static fields, so a measurement made by any instance is
            	// reused. Until both are positive, a MaxTextureSizeView is added to the content
            	// root on each creation.
            	boolean isMaxTextureSizeInitialized = (TextureSizeHelper.maxTextureWidth > 0 && TextureSizeHelper.maxTextureHeight > 0);
                if (isMaxTextureSizeInitialized) {
                    String message = "Max texture size previously determined: " + TextureSizeHelper.maxTextureWidth + " x " + TextureSizeHelper.maxTextureHeight;
                } else {
                    ViewGroup layout = (ViewGroup)findViewById(android.R.id.content);
                    if(layout != null) {
                        layout.addView(new MaxTextureSizeView(this));
                    }
                }
            } else {
        		// Below API 14 no probe is attempted, and a fixed 1024 x 1024 limit is stored
        		// instead.
        		String message = "No access to canvas.getMaximumBitmapWidth on API " + android.os.Build.VERSION.SDK_INT + ", using 1024 x 1024";
        		TextureSizeHelper.maxTextureWidth = 1024;
        		TextureSizeHelper.maxTextureHeight = 1024;
        	}

            // Decode the background image scaled down to fit within 1024 x 1024.
            ImageView imageView = this.backgroundImageView;
            Resources resources = getResources();
            if (imageView != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass decodes only the bounds, which fills the options' width and
                // height without allocating pixels, so the sample size can be chosen from them.
                // The target is a fixed 1024 x 1024, not the probed size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, R.drawable.dashboard_000_background_image, options);
                options.inSampleSize = TextureSizeHelper.calculateInSampleSize(options, 1024, 1024);
                String sampleSizeMessage = "Using sample size: " + options.inSampleSize;
                // The second pass decodes the pixels at that sample size. If decoding returns
                // null, the view is left untouched.
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.dashboard_000_background_image, options);
                if (bitmap != null) {
                    String loadedMessage = "Loaded bitmap: " + bitmap;
                    imageView.setImageBitmap(bitmap);
                }
            }
        }


        GridView gridView = (GridView)findViewById(R.id.gridview);
        if (gridView != null) {
        	Resources resources = getResources();
            if (resources != null) {
                // The column count comes from an integer resource, so it can differ per screen
                // configuration. The layout listener is registered only when no Resources object
                // is available.
                int columns = resources.getInteger(R.integer.dashboard_button_columns);
                gridView.setNumColumns(columns);

                String message = "columns are " + columns;
            } else {
                gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
            }

            // Kept in a field because onResume refreshes it and onDestroy cleans it up; both rely
            // on the grid view having been found here.
            gridAdapter = new ButtonGridAdapter(this);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(this);
        }

        if (showRootView) {
            ActivityLifecycleHelper.setupRootView(this, (LinearLayout)findViewById(R.id.RootView));
        }

        AppInitializer.initialize(this);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog id 0 builds the about dialog; any other id goes to the platform implementation.
        switch(id) {
		case 0:
			dialog = AboutDialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	
    	// The share menu is inflated before the default menu, so its items are added first. Its
    	// provider keeps history in share_history.xml and shares the intent built by
    	// ShareIntentHelper.
    	if (showShareMenu) {
	    	inflater.inflate(R.menu.dashboard_options_menu, menu);
	    	MenuItem item = menu.findItem(R.id.share);
	    	if (item != null) {
		    	ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
		    	if (provider != null) {
			    	provider.setShareHistoryFileName("share_history.xml");
	                Intent shareIntent = ShareIntentHelper.createShareIntent(this);
	                provider.setShareIntent(shareIntent);
		    	}
	    	}
    	}
    	
    	inflater.inflate(R.menu.default_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        gridAdapter.cleanup();
        // Clearing both drawables and the field drops this activity's references to the decoded
        // bitmap, so its memory can be reclaimed.
        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        String message = "onListItemClick: " + position;
        
        // Titles and class names are parallel arrays indexed by grid position. A position past the
        // end of the class array launches nothing.
        String[] titleArray = getResources().getStringArray(R.array.activity_000_titles);
        String[] classArray = getResources().getStringArray(R.array.activity_000_classes);
        String title = titleArray[position];
        if (position < classArray.length) {
        	String className = classArray[position];
        	ActivityLauncher.launchActivity(this, className, title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int itemId = item.getItemId();
    	
    	// ActionBarHelper gets the first chance at each item; super sees only the items the helper
    	// declines.
    	return ActionBarHelper.handleOptionsItem(this, item)
              || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        

        gridAdapter.refresh(this);

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        

        // Outside home mode, the action bar is reapplied on every start with the theme resolved in
        // onCreate.
        if (!isHomeMode) {
            ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarMode);
        }

        ActivityLifecycleHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        ActivityLifecycleHelper.onStop(this);
    }
}
