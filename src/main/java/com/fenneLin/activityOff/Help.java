/*
 * Shows the help text read from the help.txt asset under a themed title bar, with a button that
 * closes the screen.
 */
package com.fenneLin.activityOff;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenneLin.application.SkinManager;

import java.io.IOException;
import java.io.InputStream;

public class Help extends BaseActivity implements OnClickListener
{
	private Button closeButton;
	/**
	 * Uses closeButton, so onCreate calls this only after finding that button.
	 */
	@Override
	public final void applyTheme() 
	{
		View titlecontainer = findViewById(R.id.title_text_container);
		titlecontainer.setBackgroundDrawable(SkinManager.getInstance().getDrawable(0));
		((TextView)titlecontainer.findViewById(R.id.title_tv)).setTextColor(SkinManager.getInstance().colors[0]);
		
		closeButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
		closeButton.setTextColor(SkinManager.getInstance().colors[1]);
	}
	
	public void onClick(View v) 
	{
		if(v == closeButton)
		{
			finish();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but still before setContentView, which is the point where
		// Android requires it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		((TextView)findViewById(R.id.title_tv)).setText("使用帮助");
		
		closeButton = (Button)findViewById(R.id.toolbar_left_btn);
		closeButton.setOnClickListener(this);
		applyTheme();
		
		AssetManager asset = getAssets();
		InputStream in;
		try 
		{
			in = asset.open("help.txt");
			// The whole asset is read into one buffer sized by available() with a single read.
			int len = in.available();
			if(len >= 0)
			{
				byte []bytes = new byte[len];
				in.read(bytes);
				in.close();
				// Decoded as UTF-16LE, so the asset must be stored in that encoding or the text
				// comes out garbled.
				String content = new String(bytes,"UTF-16LE");
				((TextView)findViewById(R.id.contentTv)).setText(content);
			}
		}catch (IOException e){
			e.printStackTrace();
		}
	}
}
