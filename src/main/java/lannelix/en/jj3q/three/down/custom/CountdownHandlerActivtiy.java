/*
 * Countdown timer that writes the remaining seconds into a TextView and, when time runs out,
 * restores it as an enabled retry button.
 */
package lannelix.en.jj3q.three.down.custom;

import android.os.CountDownTimer;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;

/**
 * 定制一个倒计时工具类
 */

public class CountdownHandlerActivtiy extends CountDownTimer {
	private TextView btnCode;
	public CountdownHandlerActivtiy(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	

	/**
	 * Must be called before the timer starts, since onTick and onFinish write to this view.
	 */
	public   void  whitchView (TextView btnCode)
	{
		this.btnCode = btnCode;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		  // Integer division truncates, e.g. 59800 ms left shows 59.
		  btnCode.setText(millisUntilFinished / 1000 + "s重新获取");

	}

	@Override
	public void onFinish() {
		btnCode.setBackgroundResource(R.drawable.round_button);
		btnCode.setEnabled(true);
		btnCode.setText("重新获取");
	}
}
