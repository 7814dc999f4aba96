/*
 * Holds one app entry for the game list and acts on it through the gamebooster_pref preferences.
 * Package lists are kept as single strings joined with "@@". isInIgnoreList reads
 * gamebooster_gamelist to spare packages from Kill, while AddToBlockedList and
 * RemoveFromBlockedList append to and prune admain_blocklist. Launch can first ask the system to
 * stop processes of every running package, then starts this entry's package.
 */
package com.fensator.fcl;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import java.util.List;

public class GameInfoItem 
{
	public String appName = null;
	public String summary = null;
	public Drawable icon = null;
	public String packageName = null;
	public long taskSize = 0;
	public boolean isSelected = true;
	public boolean isAlreadyBoosted = false;
	public boolean isGameBooster = false;
	/**
	 * Context for preferences, the package manager, toasts and starting the launch intent.
	 */
	Context cont = null;
	Activity act = null;
	
	public GameInfoItem(Context con, Activity a, String app, String packname, String summ, Drawable ic, long size, boolean isBooster, boolean isBoosted, boolean isSel)
	{
		cont = con;
		act = a;		
		appName = app;
		packageName = packname;
		summary = summ;
		icon = ic;
		taskSize = size;
		isSelected = isSel;
		isGameBooster = isBooster;
		isAlreadyBoosted = isBoosted;
	}
	
	static boolean isInIgnoreList(Context con, String pack)
    {
    	SharedPreferences pref = con.getSharedPreferences("gamebooster_pref", Context.MODE_PRIVATE);
		String s = pref.getString("gamebooster_gamelist", null);
		if (s != null)
		{
			String[] sa = s.split("@@");
			for (String ss : sa)
			{
				if (ss.equals(pack) == true)
				{
					return true;
				}
			}			
		}
		
		if (isSystemPackage(con, pack) == true) //if it's already a system app, no need to kill it!
		{
			return true;
		}
		else
		{
			return false;
		}
    }
	
	private static boolean isSystemPackage(Context con, String pkgName)
	  {
	    try
	    {
	      return (con.getPackageManager().getApplicationInfo(pkgName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	    }
	    catch (NameNotFoundException e)
	    {
	    	// An uninstalled package counts as a system one, so Kill leaves it alone.
	    	return true; //not likely...
	    }
	  }
	
	public static void Kill(Context con, ActivityManager activityManager, String pack)
	{
		if (isInIgnoreList(con, pack) == false)
		{
			// Three rounds of both calls; each failure is printed and the next call still runs.
			for (int i = 0; i < 3; i++)
			{
				try
				{
					activityManager.killBackgroundProcesses(pack);				 
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					activityManager.restartPackage(pack);
				}				
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public void Launch()
	{
		try
		{
			SharedPreferences pref = cont.getSharedPreferences("gamebooster_pref", Context.MODE_PRIVATE);
			// Opt-in through full_package, off by default. Every package listed by each running
			// process goes through Kill, which skips ignored and system packages.
			if (pref.getBoolean("full_package", false) == true)
			{
				ActivityManager am = (ActivityManager)cont.getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
				for (int i = 0; i < procInfo.size(); i++)
				{
					RunningAppProcessInfo process = procInfo.get(i);
					for (String pack : process.pkgList)
					{
						GameInfoItem.Kill(cont, am, pack);
					}
				}
			}
		}
		catch (Exception ex) {}
		try
		{			
			// getLaunchIntentForPackage returns null when the package has no launcher activity;
			// addFlags then throws, the catch swallows it and nothing is launched.
			Intent intent = cont.getPackageManager().getLaunchIntentForPackage(packageName);			
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    cont.startActivity(intent);
		}
		catch (Exception ex)
		{
		}		
	}
	
	public void AddToBlockedList()
	{
		try
		{
			SharedPreferences pref = cont.getSharedPreferences("gamebooster_pref", Context.MODE_PRIVATE);
			String s = pref.getString("admain_blocklist", null);
			if (s != null)
			{
				// Appends without checking for duplicates, so adding an entry twice stores it
				// twice; RemoveFromBlockedList drops every copy.
				s += "@@";
				s += packageName;
			}
			else
			{
				s = packageName;
			}
			
			pref.edit().putString("admain_blocklist", s).commit();
			 
			Toast.makeText(cont, cont.getResources().getString(R.string.gamelist) + ": " + appName + " " + cont.getResources().getString(R.string.add_suc), Toast.LENGTH_LONG).show();
		}
		catch (Exception ex) {}
	}
	
	public void RemoveFromBlockedList()
	{
		try
		{
			SharedPreferences pref = cont.getSharedPreferences("gamebooster_pref", Context.MODE_PRIVATE);
			String s = pref.getString("admain_blocklist", null);
			String remaining = null;
			if (s != null)
			{
				// Rebuilds the list with a trailing "@@", then strips it; e.g. removing b from
				// "a@@b@@c" gives "a@@c@@", then "a@@c". An empty result becomes null.
				remaining = "";
				String[] sa = s.split("@@");
				for (String ss : sa)
				{
					if (ss.equals(packageName) == false)
					{
						remaining += ss;
						remaining += "@@";
					}
				}
				
				if (remaining.length() >= 2)
				{
					remaining = remaining.substring(0, remaining.length() - 2);
				}
				else remaining = null;
			}
		
			// Writing null removes the key, so a fully emptied list reads back as missing.
			pref.edit().putString("admain_blocklist", remaining).commit();
			 
			Toast.makeText(cont, cont.getResources().getString(R.string.gamelist) + ": " + appName + " " + cont.getResources().getString(R.string.rem_suc), Toast.LENGTH_LONG).show();
		}
		catch (Exception ex) {}
	}
}
