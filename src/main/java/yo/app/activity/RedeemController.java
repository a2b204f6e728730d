/*
 * Asks the user for a redemption code in a dialog and passes the trimmed code, with a listener, to
 * an external redeem call. A second dialog reports the result. On success, the listener looks
 * through the result for an element whose reference equals "UNLIMITED" and, if it finds one, marks
 * unlimited as purchased in the license manager. A failure and a success without that reference
 * both show "Unexpected code". Both dialogs restore immersive mode when dismissed.
 */
package yo.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.b.a.b_2;
import com.b.a.c_2;
import com.b.a.g;
import com.b.a.j;
import com.b.a.k;
import com.b.a.m;

import java.util.Iterator;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.app.R;
import yo.host.Host;

public class RedeemController {
	/**
	 * Receives the outcome of asyncRedeemCode(); both callbacks end in displayResult().
	 */
	private c_2 myBatchCodeListener = new c_2() {
		@Override
		public void onRedeemCodeSuccess(String code, m result)
		{
			D.p("onRedeemCodeSuccess(), code=" + code);
			// Each element's b() value is logged, and the grant happens only if one of them equals
			// "UNLIMITED". Any number of matches gives the same single grant.
			Iterator<k> it = result.c().iterator();
			boolean purchased = false;
			while (it.hasNext()) {
				k item = it.next();
				String ref = item.b();
				D.p("featureRef=" + ref    + ", value=" + item.a());
				if ("UNLIMITED".equals(ref)) {
					purchased = true;
				}
			}
			if (purchased) {
				Host.geti().getModel().getLicenseManager().setUnlimitedPurchased(true);
			}
			RedeemController.this.displayResult(purchased);
		}

		@Override
		public void onRedeemCodeFailed(String code, j failure, g error)
		{
			D.p("onRedeemCodeFailed(), code=" + code + ", reason=" + failure);
			RedeemController.this.displayResult(false);
		}
	};

	private MobileFragment myFragment;

	public RedeemController(MobileFragment fragment) {
		this.myFragment = fragment;
	}

	@SuppressLint("InflateParams")
	public void start() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.myFragment.getActivity());

		final View root = LayoutInflater.from(this.myFragment.getActivity()).inflate(R.layout.redeem_code_layout, null);
		dialogBuilder.setView(root);

		final EditText editText = (EditText)root.findViewById(R.id.editText);
		// Cleared on each start(), so no earlier code carries over.
		editText.setText("");

		dialogBuilder.setPositiveButton(RsLocale.get("OK"), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String code = editText.getText().toString();
					code = code.trim();
					RedeemController.this.asyncRedeemCode(code);
				}
			});
		// A null listener means Cancel only closes the dialog, and no redeem call is made.
		dialogBuilder.setNegativeButton(RsLocale.get("Cancel"), null);
		AlertDialog dialog = dialogBuilder.create();
		dialog.setTitle(RsLocale.get("Redeem code"));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				RedeemController.this.myFragment.updateImmersiveMode();
			}
		});
		dialog.show();
	}

	private void asyncRedeemCode(String code) {
		D.p("asyncRedeemCode(), code: \"" + code + "\"");
		// The code is passed even when empty after trimming.
		b_2.a_2.a(code, this.myBatchCodeListener);
	}
	/**
	 * Used for both outcomes. The OK button is absent, so the dialog closes only by back press or
	 * an outside touch, and either one triggers the immersive-mode refresh.
	 */
	private void displayResult(boolean success) {
		String message;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.myFragment.getActivity());
		if (success)
		{
			message = RsLocale.get("Full Version privilege granted.") + "\n" + RsLocale.get("Advertising removed, no limitations.");
		} else {
			message = RsLocale.get("Unexpected code");
		}
		builder.setMessage(message);
		builder.setTitle("YoWindow");
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				RedeemController.this.myFragment.updateImmersiveMode();
			}
		});
		dialog.show();
	}
}
