/*
 * Shows a dialog worded like the platform's "app has stopped" message for the package named in the
 * launching intent, and uses the intent's action to decide what each gesture does. onCreate and
 * onStart build the same dialog, resolving the BlockedPackageName extra to an app label; onStart
 * skips the rebuild while an earlier dialog is still showing. With the PRACTISE action, a long
 * press on the message records that the user has practised and closes, and the button starts a new
 * practice screen. Otherwise, the button, any key on the dialog and the back key go to the home
 * screen and finish. The static cont holds the current instance for the listeners and is cleared
 * in onDestroy.
 */
package com.fensator.fcl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class FCrash extends Activity
{
	/**
	 * Action for the normal blocking mode; this class tests only for PRACTISE, so any other
	 * non-null action takes the normal path.
	 */
	public final static String SHOWFAKE = "com.fensator.fcl.fake.show";
	public final static String PRACTISE = "com.fensator.fcl.fake.practise";
	/**
	 * Key of the intent extra that carries the package name shown in the message.
	 */
	public final static String BlockedPackageName = "blockedPackageName";
	String action = null;
	/**
	 * Set to the running instance in onCreate and onStart so the anonymous listeners can reach a
	 * Context. onDestroy clears it only while it still points at that instance, so a newer
	 * instance's value survives.
	 */
	static Context cont = null;
	/**
	 * The last dialog shown; onStart reads it to avoid building a second one, and onDestroy
	 * dismisses it.
	 */
	AlertDialog dialog = null;
	
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {  
		try 
		{
        super.onCreate(savedInstanceState);
        try
        {
        	// Asks for the system alert window type so the screen can sit above other apps; any
        	// exception is ignored and the activity carries on as a normal window.
        	getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        catch (Exception e){} //nothing to do
        setContentView(R.layout.fc_fake);
        cont = FCrash.this;
        
      
        String appname = "";
        Bundle extras = getIntent().getExtras();
        String packName = "";
        setTitle("");
        if (extras != null)
        {
        	packName = extras.getString(BlockedPackageName);
        	if (packName != null && packName.length() > 0)
        	{
        		PackageManager pm =  getApplicationContext().getPackageManager();
        		try
        		{
        			// An unknown package throws NameNotFoundException, which is swallowed, so
        			// appname stays empty and the message names only the package.
        			ApplicationInfo ai = pm.getApplicationInfo( packName, 0);
            		appname = (ai!=null?pm.getApplicationLabel(ai):"").toString();
        		}
        		catch (NameNotFoundException e)
        		{
        		}
        	}
        }
        
        String buttonText = "Force Close";
        // Older wording with a "Force Close" button; e.g. label Maps and package com.example.maps
        // give "The application Maps (process com.example.maps) has stopped unexpectedly. Please
        // try again."
        String s = "The application " + appname + " (process " + packName + ") has stopped unexpectedly. Please try again.";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	buttonText = "OK";
        	// A label of zero or one character counts as missing; e.g. label "X" gives
        	// "Unfortunately, the process com.example.maps has stopped."
        	if (appname.equals("") || appname.length() <= 1)
        	{
        		s = "Unfortunately, the process " + packName + " has stopped.";
        	}
        	else
        	{
        		s = "Unfortunately, " + appname + " has stopped.";
        	}
        }
        
        
        TextView myMsg = (TextView)getLayoutInflater().inflate(R.layout.fc_tvtemplate, null);
        String action = getIntent().getAction();
        if (action != null)
        {
        	try
        	{
	        	// Practice mode puts an instruction in front of the crash text, so the user learns
	        	// how to leave the screen.
	        	if (action.equals(FCrash.PRACTISE) == true)
	        	{
	        		s = "Fake Crash Locker Practice: Long click here to unlock apps\n\n" + s;
	        		
	        	}
        	}
        	catch (Exception ex) {}
        }
        myMsg.setText(s);
        
        // The long press is the unlock gesture. It closes the screen only when the intent has an
        // action. With a null action the press is consumed and nothing happens, and any exception
        // still finishes.
        myMsg.setOnLongClickListener(new View.OnLongClickListener() 
        {		
			@Override
			public boolean onLongClick(View arg0) 
			{
				try
				{
					if (getIntent().getAction() != null)
					{
						if (getIntent().getAction().equals(FCrash.PRACTISE) == true)
						{
							// Stores admain_haspractised in gamebooster_pref with commit, which
							// writes synchronously, before the screen closes.
							SharedPreferences prefs = FCrash.cont.getSharedPreferences("gamebooster_pref", Context.MODE_PRIVATE);
							prefs.edit().putBoolean("admain_haspractised", true).commit();
							finish();
							
							Toast.makeText(FCrash.cont, R.string.fc_user_passed, Toast.LENGTH_LONG).show();
						}
						else
						{
							finish(); //hopefully we're unlocked.        	
						}
					}
				}
				catch (Exception ex)
				{
					finish();
				}
				return true;
			}
		});
       
        // White "Sorry!" title, applied only in the pre-Honeycomb branch below.
        Spannable WordtoSpan = new SpannableString("Sorry!");        
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
        
        // Icon for the title; it is set on the dialog only in the pre-Honeycomb branch below.
        int icId = R.drawable.ic_dialog_alert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	icId = R.drawable.ic_dialog_alert_holo_dark;
        }
        
        

        
        // setCancelable(false) stops back and outside touches from cancelling the dialog. The key
        // listener returns true for every key event, down or up, so keys go home instead of
        // reaching the activity's onKeyDown while the dialog has focus.
        AlertDialog ad = new AlertDialog.Builder(this)
        .setView(myMsg)       
        .setPositiveButton(buttonText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	try
            	{
            		if (getIntent().getAction() != null)
            		{
                		if (getIntent().getAction().equals(FCrash.PRACTISE) == true)
                		{
                			// The practice button opens a new practice screen that names this
                			// app's own package, and a toast explains that in real use the button
                			// leads home.
                			Intent dialogIntent = new Intent(PRACTISE, null, cont.getApplicationContext(), FCrash.class);
                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                		    bundle.putString(BlockedPackageName, "com.fensator.fcl");
                		    dialogIntent.putExtras(bundle);
                            getApplication().startActivity(dialogIntent);
                            
                            Toast.makeText(FCrash.cont, "Pressing here will direct user to home screen. To unlock apps user, has to long press the center text area.", Toast.LENGTH_LONG).show();
                            
                		}
                		else
                		{
                		    Intent intent = new Intent();
                		    // ACTION_MAIN with CATEGORY_HOME opens the launcher; NEW_TASK is
                		    // needed because the application context used to start it has no task
                		    // of its own.
                		    intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		    cont.getApplicationContext().startActivity(intent);
                		    finish();
                		}
            		}
            		else
            		{
            			try
                    	{
            				Intent intent = new Intent();
                    		intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    		cont.getApplicationContext().startActivity(intent);
                    		finish();
                    	}
                    	catch (Exception e)
                    	{                    	
                    	}
            		}
            	}
            	catch (Exception e1)
            	{
                	// Any failure in the branches above still tries to send the user home.
                	try
                	{
                		Intent intent = new Intent();
                		intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		cont.getApplicationContext().startActivity(intent);
                		finish();
                	}
                	catch (Exception ee)
                	{                    	
                	}
            	}
            }
        }).setCancelable(false)
        .setOnKeyListener(new DialogInterface.OnKeyListener() 
        {            
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) 
            {
            	try
            	{
            		Intent intent = new Intent();
            		intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		cont.getApplicationContext().startActivity(intent);
            		finish();   
            	}
            	catch (Exception ex)
            	{            		
            	}
            	return true;
            }
        }).create();
        
        
        // Before Honeycomb the dialog gets the title and icon; later versions drop the title, so
        // only the message and the OK button show, matching the newer system wording.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
        	ad.setTitle(WordtoSpan);           
        	ad.setIcon(icId);
        	
        }
        else
        {
        	ad.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        }        
        // Kept so onStart can see the dialog is already showing and onDestroy can dismiss it.
        dialog = ad;
        ad.show();
		}
		catch (Exception ex) { ex.printStackTrace(); }
    }
	
	@Override
	public void onStart() 
	{
		super.onStart();
		try
        {
        	// Asked again on every start, with failures ignored as in onCreate.
        	getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        catch (Exception e){} //nothing to do
		
		try
		{
		// Right after onCreate the dialog is already showing, so onStart returns here. The rest
		// rebuilds the same screen only when no dialog is showing.
		if (dialog != null && dialog.isShowing()) return;
        setContentView(R.layout.fc_fake);
        cont = FCrash.this;
        
      
        String appname = "";
        Bundle extras = getIntent().getExtras();
        String packName = "";
        setTitle("");
        if (extras != null)
        {
        	packName = extras.getString(BlockedPackageName);
        	if (packName != null && packName.length() > 0)
        	{
        		PackageManager pm =  getApplicationContext().getPackageManager();
        		try
        		{
        			ApplicationInfo ai = pm.getApplicationInfo( packName, 0);
            		appname = (ai!=null?pm.getApplicationLabel(ai):"").toString();
        		}
        		catch (NameNotFoundException e)
        		{
        		}
        	}
        }
        
        String buttonText = "Force Close";
        // Same message rules as in onCreate: the older wording first, then the shorter newer
        // wording when a usable label exists.
        String s = "The application " + appname + " (process " + packName + ") has stopped unexpectedly. Please try again.";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	buttonText = "OK";
        	if (appname.equals("") || appname.length() <= 1)
        	{
        		s = "Unfortunately, the process " + packName + " has stopped.";
        	}
        	else
        	{
        		s = "Unfortunately, " + appname + " has stopped.";
        	}
        }
        
        
        TextView myMsg = (TextView)getLayoutInflater().inflate(R.layout.fc_tvtemplate, null);
        String action = getIntent().getAction();
        if (action != null)
        {
        	try
        	{
	        	if (action.equals(FCrash.PRACTISE) == true)
	        	{
	        		s = "Fake Crash Locker Practice: Long click here to unlock apps\n\n" + s;
	        		
	        	}
        	}
        	catch (Exception ex) {}
        }
        myMsg.setText(s);
        
        // Same unlock rule as in onCreate; only a long press with an action closes the screen.
        myMsg.setOnLongClickListener(new View.OnLongClickListener() 
        {		
			@Override
			public boolean onLongClick(View arg0) 
			{
				try
				{
					if (getIntent().getAction() != null)
					{
						if (getIntent().getAction().equals(FCrash.PRACTISE) == true)
						{
							SharedPreferences prefs = FCrash.cont.getSharedPreferences("gamebooster_pref", Context.MODE_PRIVATE);
							prefs.edit().putBoolean("admain_haspractised", true).commit();
							finish();
							
							Toast.makeText(FCrash.cont, R.string.fc_user_passed, Toast.LENGTH_LONG).show();
						}
						else
						{
							finish(); //hopefully we're unlocked.        	
						}
					}
				}
				catch (Exception ex)
				{
					finish();
				}
				return true;
			}
		});
       
        Spannable WordtoSpan = new SpannableString("Sorry!");        
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
        
        int icId = R.drawable.ic_dialog_alert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	icId = R.drawable.ic_dialog_alert_holo_dark;
        }
        
        

        
        // Same buttons and key handling as the dialog built in onCreate.
        AlertDialog ad = new AlertDialog.Builder(this)
        .setView(myMsg)       
        .setPositiveButton(buttonText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	try
            	{
            		if (getIntent().getAction() != null)
            		{
                		if (getIntent().getAction().equals(FCrash.PRACTISE) == true)
                		{
                			Intent dialogIntent = new Intent(PRACTISE, null, cont.getApplicationContext(), FCrash.class);
                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                		    bundle.putString(BlockedPackageName, "com.fensator.fcl");
                		    dialogIntent.putExtras(bundle);
                            getApplication().startActivity(dialogIntent);
                            
                            Toast.makeText(FCrash.cont, "Pressing here will direct user to home screen. To unlock apps user, has to long press the center text area.", Toast.LENGTH_LONG).show();
                            
                		}
                		else
                		{
                		    Intent intent = new Intent();
                		    intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		    cont.getApplicationContext().startActivity(intent);
                		    finish();
                		}
            		}
            		else
            		{
            			try
                    	{
            				Intent intent = new Intent();
                    		intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    		cont.getApplicationContext().startActivity(intent);
                    		finish();
                    	}
                    	catch (Exception e)
                    	{                    	
                    	}
            		}
            	}
            	catch (Exception e1)
            	{
                	try
                	{
                		Intent intent = new Intent();
                		intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		cont.getApplicationContext().startActivity(intent);
                		finish();
                	}
                	catch (Exception ee)
                	{                    	
                	}
            	}
            }
        }).setCancelable(false)
        .setOnKeyListener(new DialogInterface.OnKeyListener() 
        {            
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) 
            {
            	try
            	{
            		Intent intent = new Intent();
            		intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		cont.getApplicationContext().startActivity(intent);
            		finish();   
            	}
            	catch (Exception ex)
            	{            		
            	}
            	return true;
            }
        }).create();
        
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
        	ad.setTitle(WordtoSpan);  
        	ad.setIcon(icId);
        	
        }
        else
        {
        	ad.requestWindowFeature(Window.FEATURE_NO_TITLE);      
        }        
        // Replaces the stored dialog so later onStart calls return early.
        dialog = ad;
        ad.show();		
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	@Override
	public void onStop() 
	{
	    // Finishes whenever the screen is hidden, so leaving it by any route ends this instance
	    // and a later block needs a new launch.
	    finish();
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{        
		// Dismisses the dialog before the activity goes, so its window does not outlive the
		// activity.
		if (dialog != null) dialog.dismiss();
		if (cont == this) cont = null;
        super.onDestroy();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Starts as true, so the back key stays consumed even if an exception interrupts its
		// branch; only other keys get the superclass's answer.
		boolean handled = true;
		try
		{
	        if(keyCode == KeyEvent.KEYCODE_BACK) 
	        {
	        	String action = getIntent().getAction();
	    		if (action != null)
	    		{
	    			// In practice mode back simply closes; with any other action, or none, the
	    			// user is sent home first.
	    			if (action.equals(FCrash.PRACTISE) == true)
	    			{
	    				finish();
	    			}
	    			else
	    			{
	    			    Intent intent = new Intent();
	    			    intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			    // Uses the activity's own startActivity; NEW_TASK opens the launcher in
	    			    // its own task.
	    			    startActivity(intent);
	    			    finish();
	    			}
	    		}
	    		else
	    		{
	    		    Intent intent = new Intent();
	    		    intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		    startActivity(intent);
	    		    finish();
	    		}
	        	
	        }
	        else
	        {
	        	handled = super.onKeyDown(keyCode, event);
	        }
		}
		catch (Exception ex) {}
		return handled;
    }
}
