/*
 * Runs the main screen of a two-player game clock: it shows each side's remaining time, its
 * extra-time value and the move counts, and lets the user pick the background, bar color and text
 * color. Timing itself is handed to Counting through startActivityForResult, and the remaining
 * times and counts come back in onActivityResult. Most state is static, so it lasts as long as the
 * process rather than one activity instance. onResume re-reads Settings and restarts the game when
 * a value changed, unless pauseCount says a count just returned. A picked picture is decoded on
 * the UI thread, and run() saves it as a JPEG on a worker thread while a progress dialog is shown.
 */
package jp.obtetia.fireworks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements Runnable so that run() can write the picture backup on a separate Thread started from
 * onActivityResult.
 */
public class ChessCloidActivity extends Activity implements Runnable{
		
	/**
	 * Request codes that let onActivityResult tell a return from Counting apart from a return from
	 * the image picker.
	 */
	private static final int COUNTING_ACTIVITY = 1;
	private static final int PICTURE_ACTIVITY = 2;
	
	/**
	 * The dialog stores its chosen index straight into item_background, so these values must
	 * follow the order of entries_menu_background.
	 */
	public static final int BG_PICTURE = 0;
	public static final int BG_BandW = 1;
	public static final int BG_WandB = 2;
	public static final int BG_BLACK = 3;
	public static final int BG_WHITE = 4;
	
	private static final String KEY_MENU_BACKGROUND = "key_menu_background";
	private static final String KEY_MENU_BAR_COLOR = "key_menu_bar_color";	
	private static final String KEY_MENU_TEXT_COLOR = "key_menu_text_color";
	
	/**
	 * Index into every two-element per-player array in this class.
	 */
	private static final int RIGHT = 1;
	private static final int LEFT = 0;	
	
	public static final int BAR_GRAY = 0;
	public static final int BAR_RED = 1;
	public static final int BAR_GREEN = 2;
	public static final int BAR_BLUE = 3;
	
	public static final int TEXT_GRAY = 0;
	public static final int TEXT_WHITE = 1;
	public static final int TEXT_BLACK = 2;
	public static final int TEXT_RED = 3;
	public static final int TEXT_GREEN = 4;
	public static final int TEXT_BLUE = 5;
		
	/**
	 * Side whose clock Counting should run first; the button handlers set it just before
	 * startCount.
	 */
	private static int teban = LEFT; 
	/**
	 * Set after Counting returns so the next onResume keeps the returned times instead of
	 * comparing settings; onResume clears it at its end.
	 */
	private static boolean pauseCount = false;
	/**
	 * Live per-side values in seconds that are sent to Counting and updated from it; the
	 * *_settings arrays hold the last values read from Settings.
	 */
	private static int[] mochiTime = {60, 60};
	private static int[] byoYomi = {10, 10};
	private static int[] delayTime = {10, 10};
	/**
	 * Compared against "shogi", "fischer", "bronstein", "simpledelay" and "hourglass" by drawTime
	 * and startCount.
	 */
	private static String rule_settings = "fischer";
	private static int[] mochiTime_settings = {60, 60};
	private static int[] byoYomi_settings = {10, 10};
	private static int[] delayTime_settings = {10, 10};
	private static String move_settings = "chess";
	/**
	 * Move counts per side, sent to Counting and replaced with the array it returns.
	 */
	private static int[] number = new int[2];
	private ImageView mImageView;
	/**
	 * Static so that getBitmap can return it; drawBackground sets it to null for any background
	 * other than the picture.
	 */
	private static Bitmap mBitmap = null;
	private static String[] items_background = new String[5];
	private static int item_background = BG_BandW;	
	private static String[] items_bar_color = new String[4];
	private static int item_bar_color = BAR_BLUE;	
	private static String[] items_text_color = new String[3];
	private static int item_text_color = TEXT_GRAY;
	/**
	 * Last colors computed by drawBarColor and drawTextColor, cached for the static _get
	 * accessors.
	 */
	private static int bar_color_resource;
	private static int text_color_resource;
	private static int text_color_shadow_resource;
	private ProgressDialog mProgressDialog;

	/**
	 * Root view of the inflated layout, whose background drawBackground changes.
	 */
	View bgV;
		
	TextView tv_number;
	/**
	 * Each shadow view gets the same text as its main view but a separate color from
	 * getTextColorShadowResource.
	 */
	TextView tv_number_shadow;
	TextView[] tm_M1 = new TextView[2];
	TextView[] tm_M2 = new TextView[2]; 
    TextView[] tm_S1 = new TextView[2];
    TextView[] tm_S2 = new TextView[2];
    TextView[] tm_M1_shadow = new TextView[2];
	TextView[] tm_M2_shadow = new TextView[2]; 
    TextView[] tm_S1_shadow = new TextView[2];
    TextView[] tm_S2_shadow = new TextView[2];        
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every view lookup and every preference read happens before the draw calls at the end,
		// which use those fields.
		super.onCreate(savedInstanceState);
        bgV = getLayoutInflater().inflate(R.layout.main, null);
		this.setContentView(bgV);

        setPushButtonSettings();
        setPushButtonReset();
        setPushButtonLeft();
        setPushButtonRight();
                
        tm_M1[LEFT] = (TextView)this.findViewById(R.id.TextView_L_M1);
        tm_M2[LEFT] = (TextView)this.findViewById(R.id.TextView_L_M2);
        tm_S1[LEFT] = (TextView)this.findViewById(R.id.TextView_L_S1);
        tm_S2[LEFT] = (TextView)this.findViewById(R.id.TextView_L_S2);
        tm_M1[RIGHT] = (TextView)this.findViewById(R.id.TextView_R_M1);
        tm_M2[RIGHT] = (TextView)this.findViewById(R.id.TextView_R_M2);
        tm_S1[RIGHT] = (TextView)this.findViewById(R.id.TextView_R_S1);
        tm_S2[RIGHT] = (TextView)this.findViewById(R.id.TextView_R_S2);

        tm_M1_shadow[LEFT] = (TextView)this.findViewById(R.id.TextView_L_M1_shadow);
        tm_M2_shadow[LEFT] = (TextView)this.findViewById(R.id.TextView_L_M2_shadow);
        tm_S1_shadow[LEFT] = (TextView)this.findViewById(R.id.TextView_L_S1_shadow);
        tm_S2_shadow[LEFT] = (TextView)this.findViewById(R.id.TextView_L_S2_shadow);
        tm_M1_shadow[RIGHT] = (TextView)this.findViewById(R.id.TextView_R_M1_shadow);
        tm_M2_shadow[RIGHT] = (TextView)this.findViewById(R.id.TextView_R_M2_shadow);
        tm_S1_shadow[RIGHT] = (TextView)this.findViewById(R.id.TextView_R_S1_shadow);
        tm_S2_shadow[RIGHT] = (TextView)this.findViewById(R.id.TextView_R_S2_shadow);
        
        tv_number = (TextView)this.findViewById(R.id.Tesuu);
        tv_number_shadow = (TextView)this.findViewById(R.id.Tesuu_shadow);

        mImageView = (ImageView)findViewById(R.id.choice_image);
		item_background = getPreferences(MODE_PRIVATE).getInt(KEY_MENU_BACKGROUND, BG_BandW);
		item_bar_color = getPreferences(MODE_PRIVATE).getInt(KEY_MENU_BAR_COLOR, BAR_BLUE);
		item_text_color = getPreferences(MODE_PRIVATE).getInt(KEY_MENU_TEXT_COLOR, TEXT_GRAY);
		items_background = getResources().getStringArray(R.array.entries_menu_background);
		items_bar_color = getResources().getStringArray(R.array.entries_menu_bar_color);
		items_text_color = getResources().getStringArray(R.array.entries_menu_text_color);
        // With the picture background the saved copy is reloaded. If the file is missing, the
        // exception is only logged.
        if ( item_background == BG_PICTURE ) {
	        InputStream in = null;
	        try {                        	
	        	in = openFileInput("image_backup.jpg");
	        	// If the stream cannot be decoded, mBitmap is null and drawBackground leaves the
	        	// image view alone.
	        	mBitmap = BitmapFactory.decodeStream(in);
	        	mImageView.setImageBitmap( mBitmap );
	        	in.close();
            }
	        catch (IOException e1) {
	        	e1.printStackTrace();
	        }
		}
		
		// rule_settings still holds its last static value here; onResume, which runs next,
		// compares it with Settings.
		drawTime();
		drawNumber();		
		drawBackground();
		drawTextColor();
		drawBarColor();
	}
	
	@Override
	public void onResume() {
		super.onResume();
			
		boolean isChange = false;
		String s;
		
		if ( !pauseCount ) {
			for( int i = 0; i <= 1; i++) {
				s = Settings.getRule( this );
				if ( !s.equals( rule_settings ) ) {
					rule_settings = s; 
					isChange = true;		
			    }
				
				s = Settings.getMochiTime( this, i );
				if ( Integer.parseInt( s.substring(1) )*60 != mochiTime_settings[i] ) {
					mochiTime_settings[i] = Integer.parseInt( s.substring(1) )*60; 
					isChange = true;		
			    }
				
				s = Settings.getByoYomi( this, i );			
				if ( Integer.parseInt( s.substring(1) ) != byoYomi_settings[i] ) {
					byoYomi_settings[i] = Integer.parseInt( s.substring(1) ); 
					isChange = true;		
			    }
				
				s = Settings.getDelayTime( this, i );			
				if ( Integer.parseInt( s.substring(1) ) != delayTime_settings[i] ) {
					delayTime_settings[i] = Integer.parseInt( s.substring(1) ); 
					isChange = true;		
			    }
								
				if ( !Settings.getMove( this ).equals( move_settings ) ) {
					move_settings = Settings.getMove( this ); 
					isChange = true;		
				}
			}
			
			// Any changed setting restarts the game: live times are reset from the settings arrays
			// and both move counts go to zero.
			if ( isChange ) {
				copyTimeFromSettings();
				drawTime();
				number[LEFT] = 0;
				number[RIGHT] = 0;
				drawNumber();
			}
		}
		pauseCount = false;
	}
	
	/**
	 * Copies element by element into the live arrays. onActivityResult may have replaced those
	 * arrays with the ones from Counting, so this does not write into the settings arrays.
	 */
	private void copyTimeFromSettings() {
		for( int i = 0; i <= 1; i++) {
			mochiTime[i] = mochiTime_settings[i];
			byoYomi[i] = byoYomi_settings[i];
			delayTime[i] = delayTime_settings[i];
		}		
	}

	private void setPushButtonSettings() {
		Button b = (Button) findViewById(R.id.Setting);
        b.setOnClickListener( new View.OnClickListener(){  
            public void onClick(View v) {
     			startActivity( new Intent(getApplicationContext(), Settings.class) );
            }
        });	
	}
	
	private void setPushButtonReset() {
		// Resets times and counts to the current settings values without reading Settings again.
		Button b = (Button) findViewById(R.id.Reset);
        b.setOnClickListener( new View.OnClickListener(){  
            public void onClick(View v) {
            	copyTimeFromSettings();
    			drawTime();
    			number[LEFT] = 0;
    			number[RIGHT] = 0;
    			drawNumber();
            }
        });			
	}
	
	private void setPushButtonLeft() {
		Button b = (Button) findViewById(R.id.ButtonLeft);
        b.setOnClickListener(  new View.OnClickListener(){  
            public void onClick(View v) {
            	// The left button hands the turn to RIGHT, and the right button to LEFT.
            	teban = RIGHT;
    			startCount();
            }
        });		
	}
	
	private void setPushButtonRight() {
		Button b = (Button) findViewById(R.id.ButtonRight);
        b.setOnClickListener( new View.OnClickListener(){  
            public void onClick(View v) {
            	teban = LEFT;
    			startCount();
            }
        });						
	}

	private void drawTime() {
		// Builds the text for both sides: main time as minutes:seconds, then the label and the
		// extra-time value that belong to the current rule.
		for( int i = 0; i <= 1; i++) {
			String s1 = null, s2 = null;
			// adding 100 and dropping the first digit pads values to two digits
			if ( (mochiTime[i]/60) >= 100 ) {
				s1 = Integer.toString(	mochiTime[i]/60 );
				s2 = Integer.toString(	(mochiTime[i]%60)+100 );
				tm_M2[i].setText( s1+":"+s2.substring(1) );
				tm_M2_shadow[i].setText( tm_M2[i].getText() );
			}
			else {
				// Example: mochiTime 3725 gives 62 minutes and 5 seconds, so "162" and "105"
				// become "62:05"; at 100 minutes or more the minutes are shown unpadded, so 6000
				// gives "100:00".
				s1 = Integer.toString(	(mochiTime[i]/60)+100 );
				s2 = Integer.toString(	(mochiTime[i]%60)+100 );
				tm_M2[i].setText( s1.substring(1)+":"+s2.substring(1) );
				tm_M2_shadow[i].setText( tm_M2[i].getText() );
			}
			
			// Shogi shows the byoyomi value, the three delay rules show delayTime, and hourglass
			// always shows "00". For example, byoYomi 10 gives "110" and then "10".
			if ( rule_settings.equals("shogi") ) {
				s1 = getResources().getString(R.string.byoYomi);
				s2 = Integer.toString( byoYomi[i]+100 );
			}
			else if ( rule_settings.equals("fischer") ) {
				s1 = getResources().getString(R.string.delay);
				s2 = Integer.toString( delayTime[i]+100 );
			}
			else if ( rule_settings.equals("bronstein") ) {
				s1 = getResources().getString(R.string.delay);
				s2 = Integer.toString( delayTime[i]+100 );
			}
			else if ( rule_settings.equals("simpledelay") ) {
				s1 = getResources().getString(R.string.delay);
				s2 = Integer.toString( delayTime[i]+100 );
			}
			else if ( rule_settings.equals("hourglass") ) {
				s1 = getResources().getString(R.string.delay);
				s2 = Integer.toString( 100 );
			}
			tm_S1[i].setText( s1 );
			tm_S1_shadow[i].setText( tm_S1[i].getText() );
			tm_S2[i].setText( s2.substring(1) + getResources().getString(R.string.second) );
			tm_S2_shadow[i].setText( tm_S2[i].getText() );
		}
	}

	private void drawNumber() {
		// Shogi move counting shows only number[LEFT]; the other modes show both counts.
		if ( Settings.getMove(this).equals("shogi") )
			tv_number.setText( " " + getResources().getString(R.string.moveCount)
	    			+ " " + number[LEFT] + getResources().getString(R.string.hand));
		else
			tv_number.setText( " " + getResources().getString(R.string.moveCount)
					+ " " + number[LEFT] + getResources().getString(R.string.hand)
					+ " / " + number[RIGHT] + getResources().getString(R.string.hand));
		
		tv_number_shadow.setText( tv_number.getText() );
	}
	
	private void drawBackground() {
		// The picture case uses a color_alpha background so the image view behind it shows
		// through; every other case hides the image with alpha 0 and drops the bitmap reference.
		// BG_WHITE and any unknown value fall to the default vs4 drawable.
		switch ( item_background ) {
		case BG_PICTURE:
			// With no bitmap loaded, only the root background changes and the image view keeps
			// whatever it showed before.
			if ( mBitmap != null ) {
				mImageView.setImageBitmap(mBitmap);
				mImageView.setAlpha(0xff);
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageView.setAdjustViewBounds(true);
			}
			bgV.setBackgroundColor(getResources().getColor(R.color.color_alpha));			
			break;
			
		case BG_BandW:
			bgV.setBackgroundResource(R.drawable.vs1);
			if ( mBitmap != null ) {
				mImageView.setAlpha(0x00);
				mBitmap = null;
			}
			break;
			
		case BG_WandB:
			bgV.setBackgroundResource(R.drawable.vs2);
			if ( mBitmap != null ) {
				mImageView.setAlpha(0x00);
				mBitmap = null;
			}
			break;
			
		case BG_BLACK:
			bgV.setBackgroundResource(R.drawable.vs3);
			if ( mBitmap != null ) {
				mImageView.setAlpha(0x00);
				mBitmap = null;
			}
			break;
			
		default:
			bgV.setBackgroundResource(R.drawable.vs4);
			if ( mBitmap != null ) {
				mImageView.setAlpha(0x00);
				mBitmap = null;
			}
			break;
		}
	}
	
	private void drawTextColor() {
		// Results are kept in static fields so that _getTextColorResource and
		// _getTextColorShadowResource return what was last drawn.
		text_color_resource = getTextColorResource();
		text_color_shadow_resource = getTextColorShadowResource();
		
		tm_M1[LEFT].setTextColor(text_color_resource);
		tm_M2[LEFT].setTextColor(text_color_resource);
		tm_S1[LEFT].setTextColor(text_color_resource);
		tm_S2[LEFT].setTextColor(text_color_resource);
		tm_M1[RIGHT].setTextColor(text_color_resource);
		tm_M2[RIGHT].setTextColor(text_color_resource);
		tm_S1[RIGHT].setTextColor(text_color_resource);
		tm_S2[RIGHT].setTextColor(text_color_resource);

		tm_M1_shadow[LEFT].setTextColor(text_color_shadow_resource);
		tm_M2_shadow[LEFT].setTextColor(text_color_shadow_resource);
		tm_S1_shadow[LEFT].setTextColor(text_color_shadow_resource);
		tm_S2_shadow[LEFT].setTextColor(text_color_shadow_resource);
		tm_M1_shadow[RIGHT].setTextColor(text_color_shadow_resource);
		tm_M2_shadow[RIGHT].setTextColor(text_color_shadow_resource);
		tm_S1_shadow[RIGHT].setTextColor(text_color_shadow_resource);
		tm_S2_shadow[RIGHT].setTextColor(text_color_shadow_resource);
	}
	
	private void drawBarColor() {
		// The color depends on item_background as well, so callers redraw the bar after the
		// background changes.
		bar_color_resource = getBarColorResource();
		
		tv_number.setBackgroundColor( bar_color_resource );
	}

	private void startCount() {
		// Refuses to start while a side has no time left. Under shogi a side is out only when both
		// its main time and its byoyomi are zero. Under the other four rules either side's main
		// time at zero is enough.
		if ( rule_settings.equals("shogi") 
				&& ( (byoYomi[LEFT]==0 && mochiTime[LEFT]==0) || (byoYomi[RIGHT]==0 && mochiTime[RIGHT]==0) ) ) {
			Toast toast = Toast.makeText( getApplicationContext(), getResources().getString(R.string.noTime), Toast.LENGTH_SHORT );
			toast.show();
		}		
		else if ( ( rule_settings.equals("fischer")
				|| rule_settings.equals("bronstein")
				|| rule_settings.equals("simpledelay")
				|| rule_settings.equals("hourglass") )
				&& (mochiTime[LEFT]==0 || mochiTime[RIGHT]==0) ) {
			Toast toast = Toast.makeText( getApplicationContext(), getResources().getString(R.string.noTime), Toast.LENGTH_SHORT );
			toast.show();
		}		
		else {
			int i;
			// Clears the extra time the rule does not use, in the live arrays only. Hourglass
			// clears both, so it has no byoyomi and no delay. The cleared values stay zero until
			// the live arrays are reset from the settings arrays.
			if ( rule_settings.equals("shogi") 
					|| rule_settings.equals("hourglass") ) {
				for( i = 0; i <= 1; i++) {
					delayTime[i] = 0;		
				}
			}
			if ( rule_settings.equals("fischer") 
					|| rule_settings.equals("bronstein") 
					|| rule_settings.equals("simpledelay")
					|| rule_settings.equals("hourglass")) {
				for( i = 0; i <= 1; i++) {
					byoYomi[i] = 0;		
				}
			}
			// These keys must match what Counting reads; the reply is read back under MOCHITIME,
			// BYOYOMI and NUMBER.
			Bundle bundle = new Bundle();
			bundle.putIntArray("MOCHITIME", mochiTime);
			bundle.putIntArray("BYOYOMI", byoYomi);
			bundle.putIntArray("BYO_SETTINGS", byoYomi_settings);
			bundle.putIntArray("DELAYTIME", delayTime);
			bundle.putInt("TEBAN", teban);
			bundle.putIntArray("NUMBER", number);
		    Intent intent = new Intent(this, Counting.class);
		    if (bundle != null){
		        intent.putExtras(bundle);
		    }
	        this.startActivityForResult( intent, COUNTING_ACTIVITY );
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PICTURE_ACTIVITY) {
            if (resultCode != RESULT_OK)	return;
            // The old bitmap is taken off the view and recycled before the new one is decoded into
            // the same field, so a failed read leaves no picture rather than a recycled one.
            if ( mBitmap != null ) {
            	mImageView.setImageBitmap(null);
            	mBitmap.recycle();
            	mBitmap = null;
            }
            InputStream in = null;
            try {   
            	// The background choice is saved before the image is opened, so it is stored even
            	// when the open or decode throws.
            	item_background = BG_PICTURE;
            	getPreferences(MODE_PRIVATE).edit().putInt(KEY_MENU_BACKGROUND, item_background).commit();
            	Uri uri = data.getData();
            	in = getContentResolver().openInputStream(uri);
            	mBitmap = BitmapFactory.decodeStream(in);
            	
            	// The dialog stays up while run() writes the file. drawBackground and drawBarColor
            	// run at once on the UI thread while the worker is still compressing the same
            	// bitmap.
            	mProgressDialog = new ProgressDialog(this);
            	mProgressDialog.setTitle(getResources().getString(R.string.now_loading));
            	mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
            	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            	mProgressDialog.show();
            	Thread thread = new Thread(this);
            	thread.start();

        		drawBackground();
        		drawBarColor();
            }
            catch (IOException e) {
            	e.printStackTrace();
            }
            finally {
            	if (in != null) {
            		try {
            			in.close();
            		} catch (IOException e) {
            			e.printStackTrace();
            		}
            	}
            }

            return;
        }
        else if ( requestCode == COUNTING_ACTIVITY ) {
        	// Only MOCHITIME, BYOYOMI and NUMBER come back; delayTime and teban keep the values
        	// they had when the count started.
        	if (resultCode != RESULT_OK)	return;
    		mochiTime = data.getExtras().getIntArray("MOCHITIME");
    		byoYomi = data.getExtras().getIntArray("BYOYOMI");
    		drawTime();
    		
    		number = data.getExtras().getIntArray("NUMBER");
    		drawNumber();
    		    		
    		// Stops the onResume that follows this return from re-reading Settings, so the
    		// returned times are kept.
    		pauseCount = true;
    		
            return;        	
        }
        else { 
            super.onActivityResult(requestCode, resultCode, data);
            return;        	
        }
    }
	
    /**
     * Created during construction on the main thread, so handleMessage runs there and may dismiss
     * the dialog; the message contents are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	mProgressDialog.dismiss();
        }
    };
    
	@Override
	public void run() {
		FileOutputStream out = null;
		try {
			out = openFileOutput("image_backup.jpg", MODE_PRIVATE);
			mBitmap.compress( Bitmap.CompressFormat.JPEG, 100, out );
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}	
		finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mHandler.sendEmptyMessage(0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu item opens a single-choice dialog that is pre-selected with the current value.
		// The dialog closes at once, and the choice is stored in preferences and then applied.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (item.getItemId()) {		
		case R.id.menu_background:
			builder.setTitle( this.getResources().getString(R.string.dialog_menu_background) );
			builder.setSingleChoiceItems(items_background, item_background, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
			        switch (item) {
			        // The picture is not applied here: the picker's result arrives in
			        // onActivityResult under PICTURE_ACTIVITY, and a cancelled pick changes
			        // nothing.
			        case BG_PICTURE:
						Intent intent = new Intent();			        	
			            intent.setType("image/*");
			            intent.setAction(Intent.ACTION_GET_CONTENT);			            
			            startActivityForResult( intent , PICTURE_ACTIVITY);
			            break;
			        default:
			        	// Backup files are deleted only when leaving the picture background. The
			        	// bar is redrawn too, because its color switches between opaque and
			        	// translucent with the background.
			        	if ( item_background == BG_PICTURE ) {			        	
				        	deleteFile("image_backup.png");
				        	deleteFile("image_backup.jpg");
			        	}			        	
			        	item_background = item;
			        	getPreferences(MODE_PRIVATE).edit().putInt(KEY_MENU_BACKGROUND, item_background).commit();
			        	drawBackground();
			        	drawBarColor();
			            break;
			        }
			    }
			}).show();
			break;
		case R.id.menu_bar_color:
			builder.setTitle( this.getResources().getString(R.string.dialog_menu_bar_color) );
			builder.setSingleChoiceItems(items_bar_color, item_bar_color, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
			        item_bar_color = item;
		        	getPreferences(MODE_PRIVATE).edit().putInt(KEY_MENU_BAR_COLOR, item_bar_color).commit();
		        	drawBarColor();
			    }
			}).show();
			break;
		case R.id.menu_text_color:
			builder.setTitle( this.getResources().getString(R.string.dialog_menu_text_color) );
			builder.setSingleChoiceItems(items_text_color, item_text_color, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
					dialog.cancel();
			        item_text_color = item;
		        	getPreferences(MODE_PRIVATE).edit().putInt(KEY_MENU_TEXT_COLOR, item_text_color).commit();		        	
		        	drawTextColor();
			    }
			}).show();
			break;
		default : 
			break;
		}
		return true;
	}
	
	/**
	 * Static accessor for the shared bitmap; it returns null after any background other than the
	 * picture has been drawn.
	 */
	public static Bitmap getBitmap(){
		return mBitmap;
	}
	
	public static int getBackgroundItem(){
		return item_background;
	}

	/**
	 * TEXT_GRAY and any unlisted value fall to light gray.
	 */
	private int getTextColorResource(){
		int col;
		switch ( item_text_color ) {
		case TEXT_WHITE:
			col = getResources().getColor(R.color.color_white);
			break;
		case TEXT_BLACK:
			col = getResources().getColor(R.color.color_black);
			break;
		case TEXT_RED:
			col = getResources().getColor(R.color.color_red);
			break;
		case TEXT_GREEN:
			col = getResources().getColor(R.color.color_green);
			break;
		case TEXT_BLUE:
			col = getResources().getColor(R.color.color_blue);
			break;
		default:
			col = getResources().getColor(R.color.color_light_gray);
			break;
		}
		return col;		
	}

	/**
	 * Returns the value cached by the last drawTextColor call, or 0 before the first one.
	 */
	public static int _getTextColorResource(){
		return text_color_resource;
	}

	/**
	 * Black text gets a light gray shadow; every other choice gets dark gray.
	 */
	private int getTextColorShadowResource(){
		int col_shadow;
		switch ( item_text_color ) {
		case TEXT_WHITE:
			col_shadow = getResources().getColor(R.color.color_dark_gray);
			break;
		case TEXT_BLACK:
			col_shadow = getResources().getColor(R.color.color_light_gray);
			break;
		case TEXT_RED:
		case TEXT_GREEN:
		case TEXT_BLUE:
			col_shadow = getResources().getColor(R.color.color_dark_gray);
			break;
		default:
			col_shadow = getResources().getColor(R.color.color_dark_gray);
			break;
		}
		return col_shadow;		
	}
	
	public static int _getTextColorShadowResource(){
		return text_color_shadow_resource;
	}

	/**
	 * With the picture background each bar color uses its alpha variant so the image shows
	 * through; BAR_GRAY and unlisted values fall to gray.
	 */
	private int getBarColorResource(){
		int col;
		switch ( item_bar_color ) {
		case BAR_RED:
			if (item_background != BG_PICTURE) {
				col = getResources().getColor(R.color.color_red);
			} else {
				col = getResources().getColor(R.color.color_red_alpha);
			}
			break;
		case BAR_GREEN:
			if (item_background != BG_PICTURE) {
				col = getResources().getColor(R.color.color_green);
			} else {
				col = getResources().getColor(R.color.color_green_alpha);
			}
			break;
		case BAR_BLUE:
			if (item_background != BG_PICTURE) {
				col = getResources().getColor(R.color.color_blue);
			} else {
				col = getResources().getColor(R.color.color_blue_alpha);
			}
			break;
		default:
			if (item_background != BG_PICTURE) {
				col = getResources().getColor(R.color.color_gray);
			} else {
				col = getResources().getColor(R.color.color_gray_alpha);
			}
	        break;
		}
		return col;		
	}

	/**
	 * Returns the value cached by the last drawBarColor call, or 0 before the first one.
	 */
	public static int _getBarColorResource(){
		return bar_color_resource;
	}

}
