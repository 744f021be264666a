/*
 * Sends a user's feedback text by SOAP email off the UI thread and reports the outcome on it. The
 * constructor points SoapEmailSender at the "email_service_url" string resource. doInBackground
 * calls sendFeedback, which stores the service's status in resultCode, and onPostExecute hands
 * over to onFeedbackResult, which reads that field. A result of 0 shows a thank-you toast and
 * replaces the current activity with InformationActivity; any other value shows a failure toast
 * and leaves the user where they are.
 */
package com.rallarex.idverification.hz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarex.idverification.hz.activity.InformationActivity;

public class FeedbackTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private EditText contentInput;
	private EditText contactInput;
    private Activity activity;
    /**
     * Starts at 1 (failure) and is overwritten in the background step; only 0 means the mail was
     * accepted.
     */
    private int resultCode=1;
    
	public FeedbackTask(Context context,EditText contentInput,EditText contactInput,Activity activity) {
		this.context=context;
		this.contactInput=contactInput;
		this.contentInput=contentInput;
        this.activity = activity;
		// Set here so the URL is in place before execute() starts the background send.
		SoapEmailSender.setServiceUrl(context.getString(ResourceHelper.getInstance(context).getStringResId("email_service_url")));
	}
	protected String sendFeedback(String...params) {
		// The subject is always the app_name string and the fourth argument is always empty; only
		// the contact argument differs between the branches.
		if (contactInput.getText().length() > 0) {
			resultCode = SoapEmailSender.sendFeedbackEmail(context.getString(context.getResources()
							.getIdentifier("app_name", "string", context.getPackageName())), contentInput.getText()
					.toString(), contactInput.getText().toString(), "");
		}else {
			resultCode=SoapEmailSender.sendFeedbackEmail(
					context.getString(context.getResources().getIdentifier("app_name",
							"string", context.getPackageName())),
					contentInput.getText().toString(),
					"",
					"");
		}
		System.out.println("responeFeedbackFlag:"+resultCode);

        // The return value carries nothing; the outcome travels through resultCode.
        return null;
	}

    protected void onFeedbackResult(String s) {
        super.onPostExecute(s);
        // resultCode was written in doInBackground, which AsyncTask finishes before it calls
        // onPostExecute.
        if (resultCode == 0) {
            Toast toast = new Toast(context);
            View layout = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("toast_layout", "layout", context.getPackageName()), null);
            TextView tv = (TextView) layout.findViewById(context.getResources().getIdentifier("showToastInformation", "id", context.getPackageName()));
            tv.setText(context.getString(context.getResources().getIdentifier("thank_you", "string", context.getPackageName())));
            tv.setTextColor(Color.WHITE);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layout);
            toast.show();
            // finish() is called before startActivity so the feedback screen leaves the back
            // stack, and the new screen slides in from the right.
            Intent intent = new Intent(context, InformationActivity.class);
            activity.finish();
            activity.startActivity(intent);
            activity.overridePendingTransition(ResourceHelper.getInstance(activity).getAnimId(
                    "in_from_right"), ResourceHelper.getInstance(activity).getAnimId(
                    "out_to_left"));

        } else {
            Toast toast = new Toast(context);
            View layout = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("toast_layout", "layout", context.getPackageName()), null);
            TextView tv = (TextView) layout.findViewById(context.getResources().getIdentifier("showToastInformation", "id", context.getPackageName()));
            tv.setText(context.getString(context.getResources().getIdentifier("feedback_failed", "string", context.getPackageName())));
            tv.setTextColor(Color.WHITE);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layout);
            toast.show();
        }

    }

	@Override
	protected String doInBackground(String... params) {
		return sendFeedback(params);
	}

    @Override
    protected void onPostExecute(String s) {
        onFeedbackResult(s);
    }
}
