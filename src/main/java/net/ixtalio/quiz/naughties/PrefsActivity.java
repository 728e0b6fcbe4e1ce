/*
 * Settings screen that loads preference definitions from XML into the named shared preferences
 * file and shows them inside a custom layout with the game banner and background. The PREF_ keys
 * name values other activities read from the same file.
 */
package net.ixtalio.quiz.naughties;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

public class PrefsActivity extends PreferenceActivity {
	
	/**
	 * Also the file where QuestionsDB records the copied question database version.
	 */
	public static final String PREFS_NAME				= "quiz_prefs";
	
	public static final String PREF_COUNTDOWN 			= "countdown";
	public static final String PREF_YOUTUBE_LINKS		= "weblinks";
	
	public static final String PREF_VIBRATION 			= "vibration";
	public static final String PREF_SOUND				= "sound";
	public static final String PREF_SHOW_ANSWERS		= "show_answers";
	
	private ListView mPreferenceListView;
	private PreferenceScreen mPreferenceScreen;
	
	private View mPreferenceView;
	private Resources mRes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mRes = getResources();
		
		// Inflate the view from an XML file
	    mPreferenceView = getLayoutInflater().inflate(R.layout.preference_view, null);
	    
	    // Load lists, adapters, listeners
		mPreferenceListView = (ListView)mPreferenceView.findViewById(android.R.id.list);
		
		// Set up background
		mPreferenceView.setBackgroundDrawable(new BitmapDrawable(GameRes.mBackgroundBitmap));
		
		// Load image
		ImageView titleBar = (ImageView)mPreferenceView.findViewById(R.id.page_banner);
		if (titleBar != null) {
			titleBar.setImageBitmap(GameRes.mSettingsTitleBitmap);
		}
		
		mPreferenceListView.setDivider(mRes.getDrawable(android.R.drawable.divider_horizontal_dark));
		
		
		// Must be set before addPreferencesFromResource so values are stored in the file other
		// activities open by this name.
		getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
		addPreferencesFromResource(R.xml.setting_preference);
		
		
		mPreferenceScreen = getPreferenceScreen();
		// Binding to the layout's own list makes the preferences appear inside the custom view.
		mPreferenceScreen.bind(mPreferenceListView);
		
		mPreferenceListView.setAdapter(mPreferenceScreen.getRootAdapter());
        setContentView(mPreferenceView);
	}

}
