package ru.lanlaren.acontactnext.ui;

public class SwipeEndListener implements t0.b_2.i_2 {
	public final SwipeGestureListener2 owner;
	public final int actionCode;
	public final int subCode;
	public final t0.c_2 firstAnimator;
	public final t0.c_2 secondAnimator;

	public SwipeEndListener(
			SwipeGestureListener2 owner,
			int actionCode,
			int subCode,
			t0.c_2 firstAnimator,
			t0.c_2 secondAnimator) {
		this.owner = owner;
		this.actionCode = actionCode;
		this.subCode = subCode;
		this.firstAnimator = firstAnimator;
		this.secondAnimator = secondAnimator;
	}

	@Override
	public void a(t0.b_2 springAnimation, boolean canceled, float finalValue, float finalVelocity) {
		owner.state.mainActivity.uiHandler.post(new ButtonActionRunnable(this));
	}
}
