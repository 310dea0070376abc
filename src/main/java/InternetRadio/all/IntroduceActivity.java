package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Bundle;

import cn.soltetro.utils.FirstRunChecker;

/**
 * Tutorial shown on the first run; opening it ends the first run.
 */
public class IntroduceActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce);
		FirstRunChecker.setFirstRunOver(this, Welcome.getFirstRunKey());
	}
}
