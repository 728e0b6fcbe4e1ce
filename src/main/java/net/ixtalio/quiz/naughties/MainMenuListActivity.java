/*
 * Runs the quiz's main menu: on creation it makes sure the shared game bitmaps and both database
 * helpers exist, then fills a list whose entries depend on whether a saved game can be resumed. A
 * tap maps its row to a fixed position and opens another activity or a dialog. A new game may pass
 * through a confirmation dialog and then a game type dialog before QuestionActivity starts with
 * extras. onResume rereads the resume flag and rebuilds the list, and onDestroy closes both
 * helpers and purges GameRes.
 */
package net.ixtalio.quiz.naughties;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.ixtalio.api.IxtalioTools;

public class MainMenuListActivity extends ListActivity {

	/**
	 * QuizDB helper, used here for the resume flag.
	 */
	private QuizDB db;
	
	private ListView mMainMenuListView;
	private View mMainMenuView;
	
	private View mGameTypeView;
	private RadioGroup mGameTypeRadioGroup;

	private DisplayMetrics metrics;

	private MainMenuListAdapter mainMenuListAdapter;

	/**
	 * Blank dialog that displayAbout fills in again on every call; onSaveInstanceState checks it
	 * to record whether the about box was open.
	 */
	private AlertDialog mAlert = null;
	private AlertDialog mNewGameAlert = null;
	private AlertDialog mGameTypeAlert = null;
	
	
	/**
	 * Decides both which title array the adapter shows and how onListItemClick shifts positions,
	 * so both must be refreshed from the same value.
	 */
	private boolean mResumeAvailable = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(this.getClass().getName(), "onCreate");
		
		// Setup the activity
		metrics = new DisplayMetrics();
        // Filled once here and read by the adapter's dp2px and dp2pxHeight, so it must be set
        // before any row is drawn.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Load resources
		if (!GameRes.resourcesLoaded) {
			// The banner and background bitmaps used below come from GameRes, so loading must
			// happen before the view is built.
			GameRes.loadResources(this);
		}
		
		// Load databases
		if (QuizDB.dbHelper == null) {
			Log.w(this.getClass().getName(), "Recreating QuizDB");
			db = new QuizDB(this);
		} else {
			db = QuizDB.dbHelper;
		}
		if (QuestionsDB.dbHelper == null) {
			Log.w(this.getClass().getName(), "Recreating QuestionsDB");
			// The QuestionsDB constructor stores the new instance in QuestionsDB.dbHelper, so the
			// reference need not be kept here.
			new QuestionsDB(this);
		}
		db = QuizDB.dbHelper;
		
		// Load saved state data
		mResumeAvailable = db.getGameCanResume();
		
		{
			// Inflate the view from an XML file
		    mMainMenuView = getLayoutInflater().inflate(R.layout.main_menu_view, null);
		    
		    // The layout may have no banner view, hence the null check.
		    ImageView titleBar = (ImageView)mMainMenuView.findViewById(R.id.page_banner);
			if (titleBar != null) {
				titleBar.setImageBitmap(GameRes.mMainMenuTitleBitmap);
			}
			
			// Load lists, adapters, listeners
			mMainMenuListView = (ListView)mMainMenuView.findViewById(android.R.id.list);
			mMainMenuListView.setDivider(getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
			
			
			// Set up background
			mMainMenuView.setBackgroundDrawable(new BitmapDrawable(GameRes.mBackgroundBitmap));
			
			// Build lists
			mainMenuListAdapter = new MainMenuListAdapter(this);
			// The adapter constructor starts with the no-resume list; this call replaces it with
			// the real flag.
			mainMenuListAdapter.updateMenu(mResumeAvailable);
	        setListAdapter(mainMenuListAdapter);
	        
	        // Dialogs
	        AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        mAlert = alert.create();
	        
	        // Alert - new game
	        AlertDialog.Builder alert2 = new AlertDialog.Builder(this);
	        alert2.setTitle(R.string.ui_new_game_title);
	        alert2.setMessage(R.string.ui_new_game_text);
	        alert2.setIcon(android.R.drawable.ic_dialog_alert);	
	        
	        // Yes chains to the game type dialog; mGameTypeAlert is assigned further down but is
	        // only read when the button is clicked, after onCreate has finished.
	        alert2.setPositiveButton(R.string.cmd_yes, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		mGameTypeAlert.show();
	            }
	        });
	        alert2.setNegativeButton(R.string.cmd_no, null);
	        // Shown only from onListItemClick, when a resumable game exists.
	        mNewGameAlert = alert2.create();
	        
	        
	        // Alert - game type
	        mGameTypeView = LayoutInflater.from(this).inflate(R.layout.game_type_view, null);
	        // startNewGame reads this group when OK is pressed; the same view is reused for every
	        // showing, so the last choice stays checked.
	        mGameTypeRadioGroup = (RadioGroup)mGameTypeView.findViewById(R.id.game_type_radio_group);
	        
	        AlertDialog.Builder alert3 = new AlertDialog.Builder(this);
	        alert3.setTitle(R.string.ui_game_type_title);
	        alert3.setView(mGameTypeView);
	        alert3.setIcon(R.drawable.tick);	
	        alert3.setPositiveButton(R.string.cmd_ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		startNewGame();
	            }
	        });
	        alert3.setNegativeButton(R.string.cmd_cancel, null);
	        mGameTypeAlert = alert3.create();
	        
	        
	        setContentView(mMainMenuView);
	        
	        // display about if it was showing last time
	    	if (savedInstanceState != null) {
	    		// The key is written by onSaveInstanceState, which dismisses the about box before
	    		// saving, so it is rebuilt here.
	    		if (savedInstanceState.containsKey("about_alert")) {
	    			displayAbout();
	    		}
	    	}
		}

	}
	
	/**
	 * Maps the checked radio button to 1 (continuous) or 0 (round); any other id, such as the -1
	 * of no selection, keeps the default of 1. gameAction 1 here versus 0 in resumeGame tells
	 * QuestionActivity which start was asked for.
	 */
	public void startNewGame() {
		// 1 = continuous, 0 = round
		int gameType = 1;
		
    	switch(mGameTypeRadioGroup.getCheckedRadioButtonId()) {
    	case R.id.game_type_continuous:
    		gameType = 1;
    		break;
    	case R.id.game_type_round:
    		gameType = 0;
    		break;
    	default:
    		break;
    	}
    	
    	Intent i = new Intent(this, QuestionActivity.class);
		i.putExtra("gameAction", 1);
		i.putExtra("gameType", gameType);
		startActivity(i);
	}
	
	/**
	 * Sends only gameAction 0 and no game type.
	 */
	public void resumeGame() {
		Intent i = new Intent(this, QuestionActivity.class);
		i.putExtra("gameAction", 0);
		startActivity(i);
	}
	
	private void refreshMainList() {
		mainMenuListAdapter.updateMenu(mResumeAvailable);
		// updateMenu only swaps the array; without this call the list would keep showing the old
		// rows and count.
		mainMenuListAdapter.notifyDataSetChanged();
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Positions: new game, resume game, progress, settings, help, about.
		// 'Resume Game' is left out of the list if no game can be resumed,
		// so shift the position to cater for the excluded item
		if (!mResumeAvailable && position >= 1) {
			position++;
		}
		
		if (position == 0) {
			// New Game
			if (mResumeAvailable) {
				mNewGameAlert.show();
			} else {
				mGameTypeAlert.show();
			}
		} else if (position == 1) {
			// Resume Game
			resumeGame();
		} else if (position == 2) {
			
			// My Progress
			Intent i = new Intent(this, ProgressActivity.class);
			startActivity(i);
			
		} else if (position == 3) {
			
			// Settings
			Intent i = new Intent(this, PrefsActivity.class);
			// Request code 123 is matched in onActivityResult to show a toast on return.
			startActivityForResult(i, 123);
			
		} else if (position == 4) {
			
			// Help
			Intent i = new Intent(this, HelpViewActivity.class);
			startActivity(i);
			
		} else if (position == 5) {
			
			// About
			displayAbout();
		}
	}
	
	/**
	 * Message is the app name, a line with the formatted version, a blank line, then the about
	 * text; the OK listener is empty, so the button only closes the box.
	 */
	public void displayAbout() {
		mAlert.setTitle(R.string.about_title);
		String ver = getString(R.string.app_name) + "\n";
		ver += String.format(getResources().getString(R.string.about_version), IxtalioTools.getVersionNumber(this)) + "\n\n";
		mAlert.setMessage(ver + getResources().getText(R.string.about_text));
		mAlert.setButton(getResources().getString(R.string.cmd_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		mAlert.setIcon(R.drawable.ixtalio_icon_white);
		mAlert.show();
	}

	/**
	 * Reruns on every return to the menu, because another screen can change the resume flag, for
	 * example ProgressActivity's reset sets it to false.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(this.getClass().getName(), "onResume()");
		
		// Load saved state data
		mResumeAvailable = db.getGameCanResume();
		
		// Reload build lists
		refreshMainList();
		
		// Try and set the correct audio stream for this app
		try {
			// Any failure here is only logged and the menu carries on.
			setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Error setting volume control stream: " + e.toString());
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Dismissing first and storing the flag lets onCreate reopen the about box after
			// recreation.
			if (mAlert.isShowing()) {
				mAlert.dismiss();
				outState.putBoolean("about_alert", true);
			}
		} catch (Exception e) {
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (QuizDB.dbHelper != null) {
			QuizDB.dbHelper.close();
		}
		
		if (QuestionsDB.dbHelper != null) {
			QuestionsDB.dbHelper.close();
		}
		GameRes.purgeResources();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Toast shows for any result code of the settings screen.
		if (requestCode == 123) {
			Toast t = Toast.makeText(this, R.string.ui_modified_settings, Toast.LENGTH_SHORT);
			t.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * Backs the menu list with the title array chosen by updateMenu; row count follows that
	 * array's length.
	 */
	private class MainMenuListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private String[] mTitles;
	     
		   public MainMenuListAdapter(Context context) {
		         // Cache the LayoutInflate to avoid asking for a new one each time.
		         mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		         updateMenu(false);
		   }
		   
		   // Without a resumable game, the 'Resume Game' option is left out
		   public void updateMenu(boolean canResume) {
			   if (canResume) {
				   mTitles = getResources().getStringArray(R.array.menu_items);
			   } else {
				   mTitles = getResources().getStringArray(R.array.menu_items_noresume);	   
			   }
		   }
	     
		   @Override
		   public int getCount() {
			   return mTitles.length;
		   }
	
		   @Override
		   public Object getItem(int position) {
			   return mTitles[position];
		   }
	
		   @Override
		   public long getItemId(int position) {
			   // Row ids are positions; onListItemClick works from the position.
			   return position;
		   }
	
		   @Override
		   public View getView(int position, View convertView, ViewGroup parent) {
			   // convertView is ignored and a new row inflated on every call, so all styling below
			   // is applied each time.
			   convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
	
			   ((TextView)convertView).setText(mTitles[position]);
			   ((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(34));
			   ((TextView)convertView).setPadding(dp2px(6), dp2pxHeight(5), dp2px(6), dp2pxHeight(5));

			   ((TextView)convertView).setShadowLayer(3, 1, 1, 0xCC000000);
			   ((TextView)convertView).setGravity(android.view.Gravity.CENTER);
			   
			   return convertView;
		   }
		   
		   private int dp2px(int dp) {
			   // 720 px wide gives ratio 2.25, so 34 becomes 76.
			   double ratio = metrics.widthPixels / 320.0;
			   return (int)(dp * ratio);
		   }
		   
		   /**
		    * Height ratio against 480; e.g. 1280 px high gives 2.667, so padding 5 becomes 13.
		    */
		   private int dp2pxHeight(int dp) {
			   double ratio = metrics.heightPixels / 480.0;
			   return (int)(dp * ratio);
		   }
		   
	}

}
