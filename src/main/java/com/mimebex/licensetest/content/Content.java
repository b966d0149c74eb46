/*
 * Common contract each exercise content implements: setup, per-call control, deducted points,
 * start and end.
 */
package com.mimebex.licensetest.content;

import android.os.Handler;

public interface Content {

	public void Init(Handler _handler);
	public int GetContentNo();
	public void Control();
	public int GetMinusJumsu();
	public void Start();
	public void End();
}
