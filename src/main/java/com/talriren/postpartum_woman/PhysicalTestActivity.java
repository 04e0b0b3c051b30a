/*
 * Runs a six-step physical test inside one fragment container. setSelect hides every step, then
 * adds or shows the requested one, and for the first five it registers a callback that moves on to
 * the next step when called with true. Values gathered along the way are kept in one
 * FragmentArguments object that the steps can reach through the activity. Page start and end are
 * reported to the analytics agent, and the back key returns to MainActivity.
 */
package com.talriren.postpartum_woman;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.tendcloud.tenddata.TCAgent;
import com.talriren.fragment.BreathTestFragment;
import com.talriren.fragment.FirstTestFragment;
import com.talriren.fragment.HeartTestFragment;
import com.talriren.fragment.LastTestFragment;
import com.talriren.fragment.PowerTestFragment;
import com.talriren.fragment.WeightTestFragment;

/**
 * 体测Activity
 */
public class PhysicalTestActivity extends FragmentActivity {

	private FragmentArguments arguments = new FragmentArguments();
	
	/**
	 * Copies only non-null values, so a step that supplies just value2 leaves value0, value1,
	 * value3 and value4 as they were set before.
	 */
	public void setFragmentArguments(Bundle bundle) {
		if (bundle.getString("value0") != null) {
			arguments.value0 = bundle.getString("value0");
		}
		if (bundle.getString("value1") != null) {
			arguments.value1 = bundle.getString("value1");
		}
		if (bundle.getString("value2") != null) {
			arguments.value2 = bundle.getString("value2");
		}
		if (bundle.getString("value3") != null) {
			arguments.value3 = bundle.getString("value3");
		}
		if (bundle.getString("value4") != null) {
			arguments.value4 = bundle.getString("value4");
		}
	}

	/**
	 * The shared arguments instance.
	 */
	public FragmentArguments getFragmentArguments() {
		return arguments;
	}

	private FirstTestFragment mTab01;
	private WeightTestFragment mTab02;
	private HeartTestFragment mTab03;
	private BreathTestFragment mTab04;
	private PowerTestFragment mTab05;
	private LastTestFragment mTab06;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps are not restored: the values collected so far are not kept either, so a
		// recreated wizard starts over with its first step alone.
		super.onCreate(null);
		setContentView(R.layout.activity_test_room);

		// The wizard always begins at the first step.
		setSelect(0);
		// Page start here and page end in onDestroy bracket the same page name for the analytics
		// agent.
		TCAgent.onPageStart(this, "数据填写页面");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TCAgent.onPageEnd(this, "数据填写页面");
	}
	
	// 选择的页面
	private void setSelect(int i) {
		// 开启一个Fragment事务
		FragmentManager fm = getSupportFragmentManager();
		// Steps are created lazily and each is added to the container once; returning to a step
		// shows the existing instance.
		FragmentTransaction transaction = fm.beginTransaction();

		hideFragment(transaction);

		switch (i) {
		case 0:
			if (mTab01 == null) {
				mTab01 = new FirstTestFragment();
				transaction.add(R.id.id_content, mTab01);
			} else {
				transaction.show(mTab01);
			}
			// The callback is set again each time the step is shown; true moves on to step 1, and
			// false keeps the user on this step.
			mTab01.setCallBack(new FirstTestFragment.CallBackToMain() {
				 public void callBackMain(boolean is) {
				 if(is){
				 setSelect(1);
				 }
				 }
			});
			break;

		 case 1:
			 
			 if (mTab02 == null) {
					mTab02 = new WeightTestFragment();
					transaction.add(R.id.id_content, mTab02);
				} else {
					transaction.show(mTab02);
				}
		 mTab02.setCallBack(new WeightTestFragment.CallBackToMain() {
				 public void callBackMain(boolean is) {
				 if(is){
				 setSelect(2);
				 }
				 }
			});
		 break;

		 case 2:
			 if (mTab03 == null) {
					mTab03 = new HeartTestFragment();
					transaction.add(R.id.id_content, mTab03);
				} else {
					transaction.show(mTab03);
				}
		 mTab03.setCallBack(new HeartTestFragment.CallBackToMain() {
				 public void callBackMain(boolean is) {
				 if(is){
				 setSelect(3);
				 }
				 }
			});
		 break;
		 case 3:

			 if (mTab04 == null) {
					mTab04 = new BreathTestFragment();
					transaction.add(R.id.id_content, mTab04);
				} else {
					transaction.show(mTab04);
				}
		 mTab04.setCallBack(new BreathTestFragment.CallBackToMain() {
				 public void callBackMain(boolean is) {
				 if(is){
				 setSelect(4);
				 }
				 }
			});
		 break;
		 
		 case 4:
			 if (mTab05 == null) {
					mTab05 = new PowerTestFragment();
					transaction.add(R.id.id_content, mTab05);
				} else {
					transaction.show(mTab05);
				}
		 mTab05.setCallBack(new PowerTestFragment.CallBackToMain() {
				 public void callBackMain(boolean is) {
				 if(is){
				 setSelect(5);
				 }
				 }
			});
		 break;
		 // The last step registers no callback, so the chain of steps ends here.
		 case 5:
			 if (mTab06 == null) {
					mTab06 = new LastTestFragment();
					transaction.add(R.id.id_content, mTab06);
				} else {
					transaction.show(mTab06);
				}
		 break;
		// Indices outside 0 to 5 leave every step hidden.
		default:
			break;
		}
		transaction.commit();
	}

	// 隐藏所有的Fragment
	private void hideFragment(FragmentTransaction transaction) {
		if (mTab01 != null) {
			transaction.hide(mTab01);
		}
		if (mTab02 != null) {
			transaction.hide(mTab02);
		}
		if (mTab03 != null) {
			transaction.hide(mTab03);
		}
		if (mTab04 != null) {
			transaction.hide(mTab04);
		}
		if (mTab05 != null) {
			transaction.hide(mTab05);
		}
		if (mTab06 != null) {
			transaction.hide(mTab06);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back opens MainActivity explicitly and finishes this wizard, which drops the values
			// collected so far.
			Intent i = new Intent(PhysicalTestActivity.this, MainActivity.class);
			startActivity(i);

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each field stays null until setFragmentArguments receives a non-null value for it.
	 */
	public class FragmentArguments {
		public String value0;
		public String value1;
		public String value2;
		public String value3;
		public String value4;
	}
}
