/*
 * Gives each activity shared setup. onCreate stores the activity in the static context, creates a
 * Gson instance and a parser, and initializes BaseVolley, so subclasses must call super.onCreate
 * before using any of them. FragmentAdd and FragmentReplace each wrap one fragment transaction on
 * the support fragment manager. GsonObject turns an object's string form into an instance of a
 * given class.
 */
package kr.co.tf.starwars;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.ArrayList;

import kr.co.tf.starwars.volley.BaseVolley;
import kr.co.tf.starwars.volley.VolleyPasrer;

/**
 * Base for the app's activities. The static context is shared by every subclass, so it holds the
 * activity that last ran onCreate, until that one is destroyed, or whatever bindContext last set.
 */
public abstract class BaseActivity extends AppCompatActivity {	
	protected static Context context;
	public Gson mGson;
	
	public VolleyPasrer VolleyParser ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// 컨텍스트 지정	
		context = this;
		mGson = new Gson();
		
		BaseVolley.init(this);
		VolleyParser = new VolleyPasrer() ;
	}	

	@Override
	protected void onDestroy() {
		// 종료된 액티비티를 static 필드에 붙잡아 두지 않는다
		if (context == this) context = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	/**
	 * With isVisible false, this hides every fragment in alFragment and adds the new one to resId
	 * under a fixed tag. With it true, it shows fragment only if alFragment holds that same
	 * instance and hides the rest, so otherwise nothing is added or shown.
	 */
	public void FragmentAdd(int resId, Fragment fragment, ArrayList<Fragment> alFragment, boolean isVisible, boolean addBackStack ) {		
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if( !isVisible )
        {
        	for( int i = 0; i < alFragment.size(); i++ )
        	{
        		transaction.hide(alFragment.get(i));
        	}
        	
        	transaction.add( resId, fragment, "Kevin");
        }
        else
        {
    		for( int i = 0; i < alFragment.size(); i++ )
        	{
    			if( alFragment.get(i) == fragment ){
    				  transaction.show(fragment);
    			}else{
    				transaction.hide(alFragment.get(i));
    			}
        	}
        }
        
        if(addBackStack)
		{
			transaction.addToBackStack(null);
		}		
		
		transaction.commit();
    }
	
	
	public void FragmentReplace( int resId, Fragment fragment, String tag, boolean addBackStack )
	{		
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();			
        
        transaction.replace(resId, fragment, tag);
        
        if(addBackStack)
		{
			transaction.addToBackStack(null);
		}		
		
		transaction.commit();
	}
	
	/**
	 * Parses obj.toString() as JSON into classname. A null obj or any parse failure is caught and
	 * yields null, so callers must check the result and cast it themselves.
	 */
	public Object GsonObject(Object obj, Class<?> classname) {
		Object gsonobject = null ;
		try {
			gsonobject = mGson.fromJson(obj.toString(), classname);
		} catch (Exception e1) {
			
		}
		return gsonobject ;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	
	
	public Context getContext() {return context;}
	public static void bindContext(Context c) {
		context = c;
	}
	
	
}
