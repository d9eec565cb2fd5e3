/*
 * Builds the help overlay's content by inflating one of two layouts into itself according to a
 * FloatingHelpService type constant. The three lettered text types and the talk type reuse the
 * basic layout and replace its help text with a type-specific string. A type that matches no case
 * leaves the view empty.
 */
package com.telsarix.v3esandroid.antivirus;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;

public class FloatingHelpView extends RelativeLayout {

	private Context context = null;
	
	/**
	 * Defaults to the basic layout with the text it was inflated with.
	 */
	public FloatingHelpView( Context context )
	{
		this( context, FloatingHelpService.TYPE_BASIC );
	}

	public FloatingHelpView( Context context, int type )
	{
		super( context );
		
		this.context = context;

		switch( type )
		{
			case FloatingHelpService.TYPE_BASIC:
				// Passing this as the root attaches the inflated layout directly under this
				// RelativeLayout.
				inflate( context, AppResources.LayoutIds.floating_help, this );
				break;
			
			case FloatingHelpService.TYPE_LAYOUT_ALT:
				inflate( context, AppResources.LayoutIds.floating_help_alt, this );
				break;
			// The text types differ only in which string is written into floating_help_text.
			case FloatingHelpService.TYPE_TEXT_A:
				inflate( context, AppResources.LayoutIds.floating_help, this );

				((TextView)findViewById( AppResources.ViewIds.floating_help_text ))
						.setText( getResources().getString( AppResources.StringIds.floating_help_text_a ) );
				break;

			case FloatingHelpService.TYPE_TEXT_B:
				inflate( context, AppResources.LayoutIds.floating_help, this );

				((TextView)findViewById( AppResources.ViewIds.floating_help_text ))
						.setText( getResources().getString( AppResources.StringIds.floating_help_text_b ) );
				break;

			case FloatingHelpService.TYPE_TEXT_C:
				inflate( context, AppResources.LayoutIds.floating_help, this );

				((TextView)findViewById( AppResources.ViewIds.floating_help_text ))
						.setText( getResources().getString( AppResources.StringIds.floating_help_text_c ) );
				break;

			case FloatingHelpService.TYPE_TEXT_TALK:
				inflate( context, AppResources.LayoutIds.floating_help, this );

				((TextView)findViewById( AppResources.ViewIds.floating_help_text ))
						.setText( context.getResources().getString( AppResources.StringIds.floating_help_text_talk ) );
				break;

		}
	}
	
	
}
