/*
 * On any button click, cancels the dialog and then executes a new DeleteReviewTask belonging to
 * the held CISReviewActivity.
 */
package ru.lanlaren.acontactnext.cis;

import android.content.DialogInterface;

public class ReviewSecondClickListener implements DialogInterface.OnClickListener 
{
	public final CISReviewActivity activity;
	
	public ReviewSecondClickListener(CISReviewActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
		activity.new DeleteReviewTask().execute();
	}
}
