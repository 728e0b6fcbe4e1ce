/*
 * Shows the help screen. It inflates the help_view layout, puts the shared GameRes background and
 * help title bitmaps into it, and fills its text view with help.txt rendered as HTML. The bitmaps
 * are only present if GameRes.loadResources has already run.
 */
package net.ixtalio.quiz.naughties;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.ixtalio.api.IxtalioTools;

public class HelpViewActivity extends Activity
{
	private View mHelpView;
	private TextView mHelpTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        LayoutInflater li = getLayoutInflater();
        mHelpView = li.inflate(R.layout.help_view, null);
        
        mHelpView.setBackgroundDrawable(new BitmapDrawable(GameRes.mBackgroundBitmap));
        mHelpTextView = (TextView)mHelpView.findViewById(R.id.help_text);
          
        ImageView titleBar = (ImageView)mHelpView.findViewById(R.id.page_banner);
        
        // The banner is looked up by id and only filled in if the layout contains it.
        if (titleBar != null)
        {
        	titleBar.setImageBitmap(GameRes.mHelpTitleBitmap);
        }
        
        
        String htmlText = IxtalioTools.loadText(this, "help.txt");
        
		// Replacing a null result with the literal "Null" keeps trim and fromHtml from failing,
		// and shows a visible marker instead of the help text.
		if (htmlText == null) 
		{
			htmlText = "Null";
		}
		htmlText = htmlText.trim();
		
		Log.d(getClass().getName(), htmlText);
		
		// Turns the HTML tags into styled spans, so the text view shows formatting instead of raw
		// markup.
		Spanned spanned = Html.fromHtml(htmlText);
		mHelpTextView.setText(spanned);
        
        setContentView(mHelpView);
		
	}//onCreate()
}//class HelpViewActivity
