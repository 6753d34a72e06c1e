/*
 * Gives fragments helpers that act through the hosting BaseActivity. onCreate caches the host, and
 * replace, back, finish and showToast use it, so they work only after onCreate. onCreate throws
 * ClassCastException when the host is not a BaseActivity.
 */
package kr.co.tf.starwars;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseFragment extends Fragment {
		
	protected BaseActivity mParent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParent = (BaseActivity) getActivity();
	}
	
	/**
	 * lifecycle onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
	}	
		
	
	protected void replace(int resId, Fragment fragment, String tag, boolean addBackStack) {
		// Uses the activity's fragment manager, not this fragment's child manager, so resId must
		// be a container in the activity's layout.
		FragmentTransaction transaction = mParent.getSupportFragmentManager().beginTransaction();
		
		transaction.replace(resId, fragment, tag); 
		
		if(addBackStack) {
			transaction.addToBackStack(null);
		}		
		
		transaction.commit();
	}
	
	/**
	 * Back Stack 되돌아 가기
	 */
	protected void back() {
		mParent.getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * Activity 종료
	 */
	protected void finish() {
		mParent.finish();
	}
	
	/**
	 * show some toast
	 * @param str Message
	 */
	protected void showToast(String str) {
		Toast.makeText(mParent, str, Toast.LENGTH_SHORT).show();
	}
}
