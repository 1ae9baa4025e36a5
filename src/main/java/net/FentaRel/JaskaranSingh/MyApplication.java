/*
 * Forces a fixed locale on the app's resources. It builds that locale from a language-COUNTRY
 * alias when the app starts, and applies it again after every system configuration change. It also
 * keeps the application context in a static field for getAppContext, which returns null until
 * onCreate has run.
 */
package net.FentaRel.JaskaranSingh;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class MyApplication extends Application {
private Locale appLocale = null;
private boolean localeApplied = false;
private static Context appContext;
public static Context getAppContext() {
    return MyApplication.appContext;
}
@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// A copy is changed, so the configuration passed in stays as the system sent it.
	Configuration configNew = new Configuration(newConfig);
	if(appLocale != null)
	{
		configNew.locale = appLocale;
		Locale.setDefault(appLocale);
	    getBaseContext().getResources().updateConfiguration(configNew
		,getBaseContext().getResources().getDisplayMetrics());
	}
}

@Override
public void onCreate() {
	super.onCreate();
	appContext = getApplicationContext();
	Configuration configOldLocale = getBaseContext().getResources().getConfiguration();
	Configuration configNewLocale = new Configuration(configOldLocale);
	String localeAlias = "hin-IND";
	// The alias is language-COUNTRY. When the locale's language already matches, appLocale stays
	// null and onConfigurationChanged changes nothing.
	String[] aliasParts = localeAlias.split("-");
	if(!"".equals(localeAlias) && !configNewLocale.locale.getLanguage().equals(aliasParts[0]))
	{
    	appLocale = new Locale(aliasParts[0], aliasParts[1]);
    	// Changing the default locale also affects locale-sensitive formatting across the process,
    	// which is why MainActivity passes its own locale when uppercasing.
    	Locale.setDefault(appLocale);
    	configNewLocale.locale = appLocale;
	    getBaseContext().getResources().updateConfiguration(configNewLocale
		,getBaseContext().getResources().getDisplayMetrics());
	}
}
}
